// Stand-in for the host SDK's channel constants (not rebuilt). GSDK_SERVER_URL is a setting: the
// server stand-in (stubs.EmoticonServer) points it at its own loopback port when it starts.
package com.bytedance.ttgame.sdk.module.core.internal;

public class ChannelConstants {
    public static String GSDK_SERVER_URL = "http://localhost";
}
