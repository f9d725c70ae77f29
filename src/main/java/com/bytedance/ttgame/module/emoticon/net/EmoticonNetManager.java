/*
 * Lazily created singleton that runs the emoticon network calls on the caller's thread and never
 * throws to it. fetch, fetchAlbumConfigUrl and downloadEmoticons each build a new Retrofit client
 * on the GSDK server URL. Each sends the same identity parameters (sdk_open_id, server_id,
 * role_id, aid) and maps the reply into a Result or a URL string. downloadFile splits an arbitrary
 * URL through cs.a and hc.a, then streams the body to a local path. Failures are caught and logged
 * and come back as code -9999, null or false.
 */
package com.bytedance.ttgame.module.emoticon.net;

import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.emoticon.api.Result;
import com.bytedance.ttgame.module.emoticon.model.AlbumsConfig;
import com.bytedance.ttgame.module.emoticon.model.EmoticonsList;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;

import app.optional.emoticon.EmoticonLogger;
import app.optional.emoticon.EmoticonUtils;
import g.wrapper.baselib.ttnet.cs;
import g.wrapper.baselib.ttnet.cw;
import g.wrapper.baselib.ttnet.dt;
import g.wrapper.baselib.ttnet.dx;
import g.wrapper.baselib.ttnet.fs;
import g.wrapper.baselib.ttnet.hc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EmoticonNetManager {

    /**
     * Size of each chunk copied from the download stream to the file: 8192 bytes per read at most.
     */
    public static final int BUFFER_SIZE = 8192; // 8K

    private EmoticonNetManager() {
    }

    /**
     * volatile makes a thread that sees a non-null value also see a fully constructed instance,
     * which the double-checked lock in inst() depends on.
     */
    private volatile static EmoticonNetManager sInstance = null;

    /**
     * The outer check skips locking once the instance exists. The inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static EmoticonNetManager inst() {
        if (sInstance == null) {
            synchronized (EmoticonNetManager.class) {
                if (sInstance == null) {
                    sInstance = new EmoticonNetManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns true only when a body was obtained and copied to path without a thrown error. It
     * returns false if hc.a yields null or if anything throws, including inside cs.a, the call or
     * the copy. An existing file at path is overwritten, because FileOutputStream truncates it.
     */
    public boolean downloadFile(String httpurl, String path) {

        // The same map is given to cs.a and then passed as the headers argument of downloadFile,
        // so any entries cs.a adds go with the request in insertion order.
        Map<String, String> headers = new LinkedHashMap<>();
        try {
            Pair<String, String> ttNetUrlPair = cs.a(httpurl, headers);

            // first is used as the server base for hc.a, and second as the url argument of
            // downloadFile.
            String serverUrl = ttNetUrlPair.first;
            String urlPath = ttNetUrlPair.second;

            IEmoticonApi emoticonApi = hc.a(serverUrl, IEmoticonApi.class);
            if(emoticonApi == null) {
                return false;
            }

            List<dx> partList = new ArrayList<>();
            cw<fs> call = emoticonApi.downloadFile(urlPath, headers, partList);
            dt<fs> response = call.a();
            fs body = response.f();

            InputStream inputStream = null;
            OutputStream outputStream = null;
            if(body != null) {
                try{

                    inputStream = body.a_();

                    File outFile = new File(path);
                    // Missing parent directories are created so FileOutputStream can open the
                    // file. A path with no parent part makes getParentFile() null, and the
                    // resulting exception ends in the inner catch, which returns false.
                    if(!outFile.getParentFile().exists()) {
                        outFile.getParentFile().mkdirs();
                    }

                    outputStream = new FileOutputStream(outFile);

                    byte buffer[] = new byte[BUFFER_SIZE];
                    int len;
                    // read returns -1 only at the end of the stream, and only len bytes are
                    // written because a read may fill the buffer partly. For example, a 10000-byte
                    // body might arrive as reads of 8192 and then 1808.
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    EmoticonLogger.error(String.valueOf(e));
                    // The finally block still runs before this false is returned, so both streams
                    // are closed.
                    return false;
                } finally {

                    // Each close has its own try, so a failure closing the output does not stop
                    // the input from being closed.
                    if(outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                            EmoticonLogger.error(String.valueOf(throwable));
                        }
                    }

                    if(inputStream != null) {

                        try {
                            inputStream.close();
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                            EmoticonLogger.error(String.valueOf(throwable));
                        }
                    }
                }
            }

            // A response without a body (an HTTP error status) wrote no file.
            return body != null;
        } catch (Throwable e) {
            e.printStackTrace();
            EmoticonLogger.error(String.valueOf(e));
            return false;
        }
    }

    private static String getBaseUrl() {
        return ChannelConstants.GSDK_SERVER_URL;
    }

    /**
     * When c() is 200, the body's own code, message and data are copied into the result. Otherwise
     * the code is -9999 and the message starts with "http code=" and the value of c(). For
     * example, 404 gives "http code=404", followed by g()'s text when g() is non-null.
     */
    public Result<AlbumsConfig> fetch(String appId, String openId, String serverId, String roleId) {

        IRetrofitService retrofitService = ModuleManager.INSTANCE.getService(IRetrofitService.class);
        IEmoticonApi emoticonApi = retrofitService.createNewRetrofit(getBaseUrl()).create(IEmoticonApi.class);

        Result<AlbumsConfig> result = new Result<>();

        try {
            Map<String, Object> paramsMap = new HashMap<>();

            paramsMap.put("sdk_open_id", openId);
            paramsMap.put("server_id", serverId);
            paramsMap.put("role_id", roleId);
            paramsMap.put("aid", appId);

            cw<FetchResponse> call = emoticonApi.fetch(paramsMap);
            dt<FetchResponse> response = call.a();

            if (response.c() == 200) {
                // This 0 is replaced on the next lines by the body's code. If f() yields null, the
                // field access throws and the catch reports -9999 instead.
                result.code = 0;
                FetchResponse fetchResponse = response.f();
                result.code = fetchResponse.code;
                result.message = fetchResponse.message;
                result.data = fetchResponse.data;
            } else {
                //网络异常
                result.code = -9999;
                result.message = "http code=" + response.c();

                if (response.g() != null) {
                    result.message += ", " + response.g().toString();
                }
            }

            return result;
        } catch (Throwable e) {
            e.printStackTrace();
            EmoticonLogger.error(String.valueOf(e));
            result.code = -9999;
            // getMessage may be null, so a failed Result can carry a null message.
            result.message = e.getMessage();
            return result;
        }
    }

    /**
     * Returns the url from the reply's data, or null when the reply, its body or its data is null,
     * or when anything throws. This catch only logs and prints no stack trace.
     */
    public String fetchAlbumConfigUrl(String appId, String openId, String serverId, String roleId) {
        IRetrofitService retrofitService = ModuleManager.INSTANCE.getService(IRetrofitService.class);
        IEmoticonApi emoticonApi = retrofitService.createNewRetrofit(getBaseUrl()).create(IEmoticonApi.class);

        try {
            Map<String, Object> paramsMap = new HashMap<>();

            paramsMap.put("sdk_open_id", openId);
            paramsMap.put("server_id", serverId);
            paramsMap.put("role_id", roleId);
            paramsMap.put("aid", appId);

            cw<AlbumConfigUrlResponse> call = emoticonApi.fetchAlbumConfigUrl(paramsMap);
            dt<AlbumConfigUrlResponse> response = call.a();

            if (response == null) {
                EmoticonLogger.error("fetchAlbumConfigUrl, response is null");
                return null;
            }

            AlbumConfigUrlResponse albumConfigUrlResponse = response.f();
            if (albumConfigUrlResponse == null || albumConfigUrlResponse.data == null) {
                EmoticonLogger.error("fetchAlbumConfigUrl, data empty, albumConfigUrlResponse:" + EmoticonUtils.toJson(albumConfigUrlResponse));
                return null;
            }

            String url = albumConfigUrlResponse.data.url;

            if(!TextUtils.isEmpty(url)) {
                return url;
            }
            else {
                EmoticonLogger.error("fetchAlbumConfigUrl, url empty, albumConfigUrlResponse:" + EmoticonUtils.toJson(albumConfigUrlResponse));
                // isEmpty is true for both null and "", so a caller can get "" here rather than
                // null.
                return url;
            }
        } catch (Throwable e) {
            EmoticonLogger.error(String.valueOf(e));
        }

        return null;
    }

    /**
     * Unlike fetch, this does not check c(). A null body gives -9999 with "response is null", and
     * any body has its code, message and data copied as-is.
     */
    public Result<EmoticonsList> downloadEmoticons(String appId, String openId, String serverId, String roleId, List<String> emoticonIdArray) {

        IRetrofitService retrofitService = ModuleManager.INSTANCE.getService(IRetrofitService.class);
        IEmoticonApi emoticonApi = retrofitService.createNewRetrofit(getBaseUrl()).create(IEmoticonApi.class);

        Result<EmoticonsList> result = new Result<>();

        try {
            Map<String, Object> paramsMap = new HashMap<>();

            paramsMap.put("sdk_open_id", openId);
            paramsMap.put("server_id", serverId);
            paramsMap.put("role_id", roleId);
            // The id list goes into the map as a single value under "emoticon_ids", next to the
            // same identity fields fetch sends.
            paramsMap.put("emoticon_ids", emoticonIdArray);
            paramsMap.put("aid", appId);

            cw<EmoticonsByIdsResponse> call = emoticonApi.downloadEmoticons(paramsMap);
            dt<EmoticonsByIdsResponse> response = call.a();

            EmoticonsByIdsResponse emoticonsByIdsResponse = response.f();
            if (emoticonsByIdsResponse == null) {
                result.code = -9999;
                result.message = "response is null";
            } else {
                result.code = emoticonsByIdsResponse.code;
                result.message = emoticonsByIdsResponse.message;
                result.data = emoticonsByIdsResponse.data;
            }

            return result;
        } catch (Throwable e) {
            e.printStackTrace();
            EmoticonLogger.error(String.valueOf(e));
            result.code = -9999;
            result.message = e.getMessage();
            return result;
        }
    }
}
