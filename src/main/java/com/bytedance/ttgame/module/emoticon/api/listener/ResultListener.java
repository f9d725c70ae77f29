/*
 * Callback that receives the Result of one asynchronous service call.
 */
package com.bytedance.ttgame.module.emoticon.api.listener;

import com.bytedance.ttgame.module.emoticon.api.Result;

public interface ResultListener<T> {
    void onResult(Result<T> result);
}
