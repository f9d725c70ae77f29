/*
 * An emoticon as games receive it: EmoticonInfo's fields, with localPath in place of emoticonUrl.
 * In the tests localPath is basePath + albumId + "/" + emoticonId.
 */
package com.bytedance.ttgame.module.emoticon.api.model;

import androidx.annotation.Keep;

import java.util.Map;

@Keep
public class Emoticon {
    public String emoticonId;
    public int emoticonOrder;
    public double emoticonWidth;
    public double emoticonHeight;
    public String emoticonFormat;
    public Map<String, String> emoticonExt;
    public Map<String, String> emoticonNames;
    public Map<String, String> emoticonDescs;
    public String emoticonKey;
    public int emoticonType;
    public String albumId;
    public String localPath;
}
