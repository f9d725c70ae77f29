/*
 * Carries the url field of the album-config URL reply.
 */
package com.bytedance.ttgame.module.emoticon.net;

import androidx.annotation.Keep;

@Keep
public class UrlData {
    public String url;
}
