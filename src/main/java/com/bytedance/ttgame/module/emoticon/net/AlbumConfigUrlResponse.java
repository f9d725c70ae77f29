/*
 * Reply to the album-config URL request: code, message and URL payload.
 */
package com.bytedance.ttgame.module.emoticon.net;

import androidx.annotation.Keep;

@Keep
public class AlbumConfigUrlResponse {
    public int code;
    public String message;
    public UrlData data;
}
