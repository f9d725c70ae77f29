/*
 * The outcome a listener receives: the tests expect code 0 on success, plus a message and the
 * data.
 */
package com.bytedance.ttgame.module.emoticon.api;

import androidx.annotation.Keep;

@Keep
public class Result<T> {
    public int code;
    public String message;
    public T data;
}
