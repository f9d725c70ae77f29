/*
 * Keeps one player role's emoticon albums and emoticons on external storage and in memory, and
 * fetches updates from the network. The constructor reads the app id and unique id from SDK
 * services and takes the server and role ids from the config, then builds resourceBasePath; every
 * later file path is made by appending to it. fetchAlbums and fetchEmoticons do their work in a
 * Task run by TaskRunner and hand results to listeners from its callback. Along the way they fill
 * the albums and emoticons maps that findEmoticon and parseEmoticon read. clearCache empties both
 * maps before each album refresh.
 */
package app.optional.emoticon;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.IGameSdkConfigService;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.module.emoticon.api.EmoticonConfig;
import com.bytedance.ttgame.module.emoticon.api.Result;
import com.bytedance.ttgame.module.emoticon.api.listener.ResultListener;
import com.bytedance.ttgame.module.emoticon.api.model.Album;
import com.bytedance.ttgame.module.emoticon.api.model.Emoticon;
import com.bytedance.ttgame.module.emoticon.model.AlbumInfo;
import com.bytedance.ttgame.module.emoticon.model.AlbumsConfig;
import com.bytedance.ttgame.module.emoticon.model.EmoticonInfo;
import com.bytedance.ttgame.module.emoticon.model.EmoticonsList;
import com.bytedance.ttgame.module.emoticon.net.EmoticonNetManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import static app.optional.emoticon.EmoticonUtils.deleteRecursively;
import static app.optional.emoticon.EmoticonUtils.fromJson;
import static app.optional.emoticon.EmoticonUtils.getDouble;
import static app.optional.emoticon.EmoticonUtils.getInt;
import static app.optional.emoticon.EmoticonUtils.getString;
import static app.optional.emoticon.EmoticonUtils.getStringMap;
import static app.optional.emoticon.EmoticonUtils.md5;
import static app.optional.emoticon.EmoticonUtils.readFile;
import static app.optional.emoticon.EmoticonUtils.toAlbum;
import static app.optional.emoticon.EmoticonUtils.toEmoticon;
import static app.optional.emoticon.EmoticonUtils.toJson;
import static app.optional.emoticon.EmoticonUtils.unZip;
import static app.optional.emoticon.EmoticonUtils.writeFile;

public class EmoticonManager {
    /**
     * Together with the three ids below, passed to every network request; set only through setIds
     * from the constructor.
     */
    private String appId;

    private String uniqueId;

    private String serverId;

    private String roleId;

    /**
     * Ends in a separator and has the shape <external
     * files>/emoticons/md5(uniqueId)/md5(serverId)/md5(roleId)/; album folders, album zips and the
     * saved config sit directly under it.
     */
    private String resourceBasePath;

    /**
     * Album cache keyed by albumId, cleared and refilled from the merged list on every album
     * fetch.
     */
    private Map<String, Album> albums = new HashMap<>();

    /**
     * Emoticon cache keyed by emoticonId alone, so equal ids in two albums share one entry; filled
     * by fetchEmoticons and by findEmoticon's album scan.
     */
    private Map<String, Emoticon> emoticons = new HashMap<>();

    private EmoticonConfig config;

    public EmoticonManager(EmoticonConfig config) {
        EmoticonLogger.debug("EmoticonManager constructor");
        this.config = config;
        // A failure in any service lookup is logged and swallowed, so the object is still built,
        // with the ids and resourceBasePath left null.
        try {
            IMainInternalService runtimeService = ModuleManager.INSTANCE.getService(IMainInternalService.class);
            IGameSdkConfigService gameSdkConfigService = ModuleManager.INSTANCE.getService(IGameSdkConfigService.class);
            Context context = runtimeService.getAppContext();
            String appId = runtimeService.getSdkConfig().appId;
            String uniqueId = gameSdkConfigService.getUniqueId();
            setIds(context, appId, uniqueId, config.serverId, config.roleId);
        }catch (Throwable e){
            EmoticonLogger.error("EmoticonManager "+e);
        }

    }

    private void setIds(Context context, String appId, String uniqueId, String serverId, String roleId) {
        this.appId = appId;
        this.uniqueId = uniqueId;
        this.serverId = serverId;
        this.roleId = roleId;
        updateResourceBasePath(context, uniqueId, serverId, roleId);
    }

    public EmoticonConfig getConfig() {
        return config;
    }

    private void updateResourceBasePath(Context context, String uniqueId, String serverId, String roleId) {
        // md5 gives "" for a null or empty id, so for example an empty role id leaves an empty
        // segment and the path ends in "//".
        resourceBasePath = context.getExternalFilesDir("emoticons").getPath() + File.separator +
                md5(uniqueId) + File.separator +
                md5(serverId) + File.separator +
                md5(roleId) + File.separator;
        EmoticonLogger.debug("updateResourceBasePath mResourceBasePath:" + resourceBasePath);
    }

    /**
     * Compares canonical paths, so an id such as "../x" that resolves above the base returns
     * false. The trailing separator stops a sibling folder like "base_x" from matching "base". An
     * IOException counts as outside.
     */
    private boolean isInsideBase(String path) {
        try {
            String base = new File(String.valueOf(resourceBasePath)).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            EmoticonLogger.error("isInsideBase " + e);
            return false;
        }
    }

    /**
     * True while an album fetch runs; callers arriving meanwhile only add their listener and share
     * that fetch's result.
     */
    private boolean fetching = false;
    /**
     * Copy-on-write set, so the callback can iterate it while new listeners are added; the same
     * listener object is held once.
     */
    private Set<ResultListener<List<Album>>> listeners = new CopyOnWriteArraySet<>();

    public void fetchAlbums(@NonNull ResultListener<List<Album>> listener) {
        listeners.add(listener);
        if (fetching) {// 正在fetching，只是注册listener
            return;
        }
        fetching = true;
        Task<Result<List<Album>>> task = new Task<Result<List<Album>>>() {
            @Override
            public Result<List<Album>> compute() {
                return loadAlbums();
            }

            // Reads the saved config, downloads a fresh one, merges the two, saves the merged list
            // and rebuilds the album cache from it.
            private Result<List<Album>> loadAlbums() {
                List<AlbumInfo> local = null;
                {
                    // readFile returns "" for a missing file, so on a first run parsing is skipped
                    // and local stays null.
                    String localConfig = readFile(resourceBasePath + "config");
                    if (!TextUtils.isEmpty(localConfig)) {
                        try {
                            AlbumsConfig root = fromJson(localConfig, AlbumsConfig.class);
                            if (root != null) {
                                local = root.albums;
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                            EmoticonLogger.error(String.valueOf(t));
                        }
                    }
                }

                AlbumsConfig fetched = null;
                {
                    // The server returns a URL for the current album config. The file is
                    // downloaded to config_temp, parsed, and the temp file is deleted whether or
                    // not parsing worked.
                    String fetchedConfigUrl = EmoticonNetManager.inst().fetchAlbumConfigUrl(
                            appId,
                            uniqueId,
                            serverId,
                            roleId);
                    if (TextUtils.isEmpty(fetchedConfigUrl)) {
                        EmoticonLogger.error("fetchAlbums, url is empty");
                    } else {
                        String tempConfigFile = resourceBasePath + "config_temp";
                        boolean result = EmoticonNetManager.inst().downloadFile(fetchedConfigUrl, tempConfigFile);
                        EmoticonLogger.debug("fetchAlbums, downloadConfigResult:" + result);
                        if (result) {
                            String fetchedConfig = readFile(tempConfigFile);
                            fetched = fromJson(fetchedConfig, AlbumsConfig.class);
                        }
                        deleteRecursively(new File(tempConfigFile));
                    }
                }

                // With neither a saved nor a fetched config there is nothing to show, so listeners
                // get code -9999 and no data.
                if (local == null && fetched == null) {
                    EmoticonLogger.error("fetchAlbums, fetched config empty, and no local data");
                    Result<List<Album>> result = new Result<>();
                    result.code = -9999;
                    result.message = "fetched config empty, and no local data";
                    return result;
                }

                // mergeAlbums returns null for any mode other than 1 or when it throws; the saved
                // list is then used as it is and the config file is not rewritten.
                List<AlbumInfo> merged = null;
                if (fetched != null) {
                    try {
                        merged = mergeAlbums(fetched.mode, local, fetched.albums);
                    } catch (Throwable t) {
                        EmoticonLogger.error("fetchAlbums, onProcessMerge:" + t);
                    }

                    if (merged != null) {
                        local = merged;
                        // The fetched root, with its albums replaced by the merged list, is saved
                        // as the new config and keeps the fetched mode and other root fields.
                        fetched.albums = merged;
                        writeFile(resourceBasePath + "config", toJson(fetched));
                    }
                }
                if (merged == null) {
                    merged = local;
                }
                // Caches are emptied just before refilling, so albums dropped from the list also
                // vanish from findEmoticon's lookups.
                clearCache();
                Result<List<Album>> result = new Result<>();
                List<Album> albumsResult = new ArrayList<>();
                // merged is still null when only a fetched config existed and merging failed;
                // listeners then get an empty list with no error code set.
                if (merged != null) {
                    for (AlbumInfo a : merged) {
                        Album al = toAlbum(EmoticonManager.this, a);
                        albumsResult.add(al);
                        albums.put(al.albumId, al);
                    }
                }
                result.data = albumsResult;
                return result;
            }
        };
        TaskRunner.execute(task, new Callback<Result<List<Album>>>() {
            @Override
            public void onResult(Result<List<Album>> result) {
                // Every listener registered during this fetch gets the same result object, then
                // the set is cleared for the next fetch.
                fetching = false;
                for (ResultListener<List<Album>> listener : listeners) {
                    if (listener != null) {
                        listener.onResult(result);
                    }
                }
                listeners.clear();
            }
        });
    }

    /**
     * In mode 1, brings disk in line with the fetched list. Album folders absent from it are
     * deleted, new albums and albums with a higher fetched albumVersion are downloaded and
     * unzipped, and the rest are kept as fetched. Example: local {a v1, b v1} and fetched {a v2, c
     * v1} delete b's folder, download a and c, and return [a, c] sorted. Any other mode returns
     * null.
     */
    private List<AlbumInfo> mergeAlbums(int mode, List<AlbumInfo> local, List<AlbumInfo> fetched) {
        if (mode == 1) {
            Map<String, AlbumInfo> localMap = new HashMap<>();
            if (local != null) {
                for (AlbumInfo a : local) {
                    if (a != null) {
                        localMap.put(a.albumId, a);
                    }
                }
            }

            Map<String, AlbumInfo> fetchedMap = new HashMap<>();
            if (fetched != null) {
                for (AlbumInfo f : fetched) {
                    if (f != null) {
                        fetchedMap.put(f.albumId, f);
                    }
                }
            }

            // delete
            Set<String> deleteAlbums = new HashSet<>();
            // Ids to download: albums not held locally, and albums whose local version is lower
            // than the fetched one.
            Set<String> updateAlbums = new HashSet<>();
            for (AlbumInfo l : localMap.values()) {
                if (!fetchedMap.containsKey(l.albumId)) {
                    deleteAlbums.add(l.albumId);
                }
            }

            for (AlbumInfo f : fetchedMap.values()) {
                if (!localMap.containsKey(f.albumId)) {
                    updateAlbums.add(f.albumId); //如果相册不存在，就去更新
                    continue;
                }
                AlbumInfo a = localMap.get(f.albumId);
                if (a == null || a.albumVersion < f.albumVersion) {
                    updateAlbums.add(f.albumId); // id相同时，本地版本号较低，就去更新
                }
            }

            for (String a : deleteAlbums) {
                if (isInsideBase(resourceBasePath + a)) {
                    deleteRecursively(new File(resourceBasePath + a));
                } else {
                    EmoticonLogger.error("skip delete album outside resource path: " + a);
                }
            }

            // Built in fetched order. When a download or unzip fails, the local entry is used
            // instead, and a brand-new album is left out entirely.
            List<AlbumInfo> updatedAlbumList = new ArrayList<>();
            if (fetched != null) {
                for (AlbumInfo f : fetched) {
                    boolean needUpdate = updateAlbums.contains(f.albumId);
                    if (needUpdate) {
                        String zipFileLocalPath = resourceBasePath + f.albumId + ".zip";
                        // The album folder must resolve inside the base before anything is
                        // downloaded; the zip lands at <base><albumId>.zip.
                        boolean processResult = isInsideBase(resourceBasePath + f.albumId)
                                && EmoticonNetManager.inst().downloadFile(f.albumUrl, zipFileLocalPath);
                        if (processResult) {
                            // Unpacks into a side folder and swaps it in by rename only after
                            // unzip succeeds, so a failed unzip leaves the previous album files
                            // untouched.
                            String tmpPath = resourceBasePath + f.albumId + "_tmp/";
                            processResult = unZip(zipFileLocalPath, tmpPath);
                            EmoticonLogger.info("unZip file :" + zipFileLocalPath + ", to:" + tmpPath + ", result:" + processResult);
                            if (processResult) {
                                File newFile = new File(resourceBasePath + f.albumId + "/");
                                if (newFile.exists()) {
                                    deleteRecursively(newFile);
                                }
                                File tmpFile = new File(tmpPath);
                                boolean rename = tmpFile.renameTo(newFile);
                                if (!rename) {
                                    EmoticonLogger.error("process rename failed, tmpPath: " + tmpPath);
                                    processResult = false;
                                }
                            }
                        }
                        if (processResult) { //下载成功，就添加
                            updatedAlbumList.add(f);
                        } else { //下载失败，使用老的
                            if (localMap.containsKey(f.albumId)) {
                                updatedAlbumList.add(localMap.get(f.albumId));
                            }
                        }
                    } else {
                        updatedAlbumList.add(f);
                    }
                }
            }

            //sort albums
            Collections.sort(updatedAlbumList, new Comparator<AlbumInfo>() {
                public int compare(AlbumInfo e1, AlbumInfo e2) {
                    return e1.albumOrder - e2.albumOrder;
                }
            });
            return updatedAlbumList;
        }
        return null;
    }

    /**
     * Gives <base><albumId>/<emoticonId>, the same file fetchEmoticons downloads into.
     */
    public String getEmoticonPath(String albumId, String emoticonId, String format) {
        return resourceBasePath + albumId + File.separator + emoticonId;
    }

    /**
     * Requests metadata for all given ids in one call, then downloads each image to its path under
     * the album folder. Only emoticons whose file downloaded are returned and cached. The result
     * carries the request's code and message even when some files failed.
     */
    public void fetchEmoticons(final List<String> emoticonIds,
                               final ResultListener<List<Emoticon>> listener) {
        Task<Result<List<Emoticon>>> task = new Task<Result<List<Emoticon>>>() {
            public Result<List<Emoticon>> compute() {
                return loadEmoticons();
            }

            private Result<List<Emoticon>> loadEmoticons() {
                Result<EmoticonsList> downloadResult = EmoticonNetManager.inst()
                        .downloadEmoticons(appId, uniqueId, serverId, roleId, emoticonIds);
                EmoticonsList responseData = downloadResult.data;

                Result<List<Emoticon>> result = new Result<>();
                result.code = downloadResult.code;
                result.message = downloadResult.message;
                List<EmoticonInfo> emoticonInfos = new ArrayList<>();
                if (responseData != null) {
                    if (responseData.emoticonList != null) {
                        emoticonInfos.addAll(responseData.emoticonList);
                    }
                }
                List<Emoticon> emoticons = new ArrayList<>();
                for (EmoticonInfo emo : emoticonInfos) {
                    String fileName = resourceBasePath + emo.albumId + File.separator + emo.emoticonId;
                    if (!isInsideBase(fileName)) {
                        EmoticonLogger.error("skip emoticon outside resource path: " + emo.emoticonId);
                        continue;
                    }
                    boolean processResult = EmoticonNetManager.inst().downloadFile(emo.emoticonUrl, fileName);
                    if (processResult) {
                        Emoticon emoticon = toEmoticon(EmoticonManager.this, emo);
                        if (emoticon != null) {
                            emoticons.add(emoticon);
                            EmoticonManager.this.emoticons.put(emoticon.emoticonId, emoticon);
                        }
                    }
                }
                result.data = emoticons;
                return result;
            }
        };

        TaskRunner.execute(task, new Callback<Result<List<Emoticon>>>() {
            @Override
            public void onResult(Result<List<Emoticon>> result) {
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });

    }

    /**
     * Builds an Emoticon from a map with keys like emoticon_id and emoticon_album_id and prefers a
     * cached one. A newly built one is filled only from the map and gets no localPath. Returns
     * null for a null map or a missing id; a non-String id value makes the cast throw, which is
     * logged, and then null is returned.
     */
    public Emoticon parseEmoticon(Map emoticonMap) {
        try {
            if (emoticonMap == null) return null;

            String emoticonId = (String) emoticonMap.get("emoticon_id");
            String albumId = (String) emoticonMap.get("emoticon_album_id");
            Emoticon emoticon = findEmoticon(albumId, emoticonId);
            if (emoticon == null) {
                emoticon = new Emoticon();

                emoticon.emoticonId = emoticonId;
                emoticon.albumId = albumId;
                emoticon.emoticonType = getInt(emoticonMap, "emoticon_type");
                emoticon.emoticonFormat = getString(emoticonMap, "emoticon_format");
                emoticon.emoticonWidth = getDouble(emoticonMap, "emoticon_width");
                emoticon.emoticonHeight = getDouble(emoticonMap, "emoticon_height");
                emoticon.emoticonExt = getStringMap(emoticonMap, "emoticon_ext");
            }
            return emoticon;
        } catch (Throwable e) {
            EmoticonLogger.error(String.valueOf(e));
        }
        return null;
    }

    /**
     * Also drops emoticons cached by fetchEmoticons, because each album refresh calls it.
     */
    public void clearCache() {
        albums.clear();
        emoticons.clear();
    }

    public String getResourceBasePath() {
        return resourceBasePath;
    }

    /**
     * Looks in the emoticon cache by id first, then scans that album's emoticons and caches any
     * match. Both ids must be non-null, even though the first lookup uses only emoticonId.
     */
    public Emoticon findEmoticon(String albumId, String emoticonId) {
        if (albumId == null || emoticonId == null){
            return null;
        }
        if (emoticons.containsKey(emoticonId)){
            Emoticon emoticon = emoticons.get(emoticonId);
            if (emoticon != null){
                return emoticon;
            }
        }

        Album album = albums.get(albumId);
        if (album != null && album.albumEmoticons != null){
            for (Emoticon emoticon : album.albumEmoticons){
                if (emoticon != null && TextUtils.equals(emoticon.emoticonId, emoticonId)){
                    emoticons.put(emoticonId, emoticon);
                    return emoticon;
                }
            }
        }
        return null;
    }
}
