/*
 * Declares the requests EmoticonNetManager sends: the v1 and v2 album paths and the v1
 * emoticons-by-ids path under /gimg/api. The v2 album path returns an AlbumConfigUrlResponse
 * holding a URL rather than album data. emoticons-by-ids is declared twice, once taking a
 * parameter map and once taking four named fields. downloadFile has no fixed path string and takes
 * the url, a header map and a part list as arguments.
 */
package com.bytedance.ttgame.module.emoticon.net;

import g.wrapper.baselib.ttnet.cw;
import g.wrapper.baselib.ttnet.dx;
import g.wrapper.baselib.ttnet.ec;
import g.wrapper.baselib.ttnet.ef;
import g.wrapper.baselib.ttnet.ei;
import g.wrapper.baselib.ttnet.em;
import g.wrapper.baselib.ttnet.eu;
import g.wrapper.baselib.ttnet.fb;
import g.wrapper.baselib.ttnet.fe;
import g.wrapper.baselib.ttnet.fg;
import g.wrapper.baselib.ttnet.fs;

import java.util.List;
import java.util.Map;

public interface IEmoticonApi {

    @eu(a = "/gimg/api/v1/albums")
    cw<FetchResponse> fetch(@ec Map<String, Object> params);

    @eu(a = "/gimg/api/v2/albums")
    cw<AlbumConfigUrlResponse> fetchAlbumConfigUrl(@ec Map<String, Object> params);

    @eu(a = "/gimg/api/v1/emoticons-by-ids")
    cw<EmoticonsByIdsResponse> downloadEmoticons(@ec Map<String, Object> params);

    @eu(a = "/gimg/api/v1/emoticons-by-ids")
    cw<EmoticonsByIdsResponse> downloadEmoticons(@ef(a = "sdk_open_id") String openId,
                                                 @ef(a = "server_id") String serverId,
                                                 @ef(a = "role_id") String roleId,
                                                 @ef(a = "emoticon_ids") List<String> emoticonIds);

    @ei
    @fe
    cw<fs> downloadFile(@fg String url, @fb Map<String, String> headers, @em List<dx> params);
}
