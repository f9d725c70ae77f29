// Stand-in for the host SDK's config (not rebuilt): the module reads only the app id.
package com.bytedance.ttgame.main.internal;

public class SdkConfig {
    public String appId;
}
