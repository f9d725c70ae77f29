/*
 * The data body of EmoticonsByIdsResponse: the emoticons the server returned.
 */
package com.bytedance.ttgame.module.emoticon.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class EmoticonsList {
    public List<EmoticonInfo> emoticonList;
}
