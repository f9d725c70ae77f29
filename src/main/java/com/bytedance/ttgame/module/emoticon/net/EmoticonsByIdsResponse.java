/*
 * Reply envelope for emoticon look-ups: a status code, a message and an EmoticonsList, read by
 * Gson.
 */
package com.bytedance.ttgame.module.emoticon.net;

import androidx.annotation.Keep;

import com.bytedance.ttgame.module.emoticon.model.EmoticonsList;

@Keep
public class EmoticonsByIdsResponse {
    public int code;
    public String message;
    public EmoticonsList data;
}
