/*
 * An album as the server's config lists it. Gson maps fields by name, so a field's name is its
 * JSON key, and @Keep stops a shrinker from renaming it.
 */
package com.bytedance.ttgame.module.emoticon.model;

import androidx.annotation.Keep;

import java.util.List;
import java.util.Map;

@Keep
public class AlbumInfo {
    public String albumId;
    public int albumVersion;
    public long albumCreateTime;
    public long albumUpdateTime;
    public int albumType;
    public Map<String, String> albumNames;
    public Map<String, String> albumDescs;
    public String albumCoverId;
    public Map<String, String> albumExt;
    public int albumOrder;
    public String albumUrl;
    public List<EmoticonInfo> albumEmoticons;
}
