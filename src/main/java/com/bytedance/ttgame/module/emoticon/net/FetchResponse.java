/*
 * Reply envelope for the album config fetch: a status code, a message and the AlbumsConfig.
 */
package com.bytedance.ttgame.module.emoticon.net;

import androidx.annotation.Keep;

import com.bytedance.ttgame.module.emoticon.model.AlbumsConfig;

@Keep
public class FetchResponse {
    public int code;
    public String message;
    public AlbumsConfig data;
}
