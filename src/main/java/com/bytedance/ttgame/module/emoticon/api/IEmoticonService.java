/*
 * The emoticon module's calls as a game makes them. config takes the server and role ids; in the
 * tests, getBasePath and getConfig return null until it is called. loadAlbumList and
 * downloadEmoticonList report later through a ResultListener. getEmoticon and the two
 * constructEmoticonWithContent overloads turn ids, or a message's content as a map or a JSON
 * string, into an Emoticon. The four getters pick a name or description for the current language.
 */
package com.bytedance.ttgame.module.emoticon.api;

import androidx.annotation.NonNull;

import com.bytedance.ttgame.module.emoticon.api.listener.ResultListener;
import com.bytedance.ttgame.module.emoticon.api.model.Album;
import com.bytedance.ttgame.module.emoticon.api.model.Emoticon;

import java.util.List;
import java.util.Map;

/**
 * The emoticon module's service as a game gets it from the host's ModuleManager.
 */
public interface IEmoticonService {
    void config(@NonNull EmoticonConfig config);

    EmoticonConfig getConfig();

    String getBasePath();

    Emoticon getEmoticon(String albumId, String emoticonId);

    void loadAlbumList(@NonNull ResultListener<List<Album>> listener);

    Emoticon constructEmoticonWithContent(Map emoticonMap);

    Emoticon constructEmoticonWithContent(String content);

    void downloadEmoticonList(List<String> emoticonIdArray, ResultListener<List<Emoticon>> listener);

    String getAlbumCurrentName(Album album);

    String getAlbumCurrentDesc(Album album);

    String getEmoticonCurrentName(Emoticon emoticon);

    String getEmoticonCurrentDesc(Emoticon emoticon);
}
