/*
 * Implements the emoticon service by handing config, lookup, parsing and fetch calls to one
 * EmoticonManager, which config creates. Until config has run, each of those methods logs an error
 * and returns null, or simply returns if it has no result. The debug flag comes from the main
 * internal service and is stored statically in EmoticonUtils. The four localized getters read the
 * current language from the same service and share one lookup order: an exact language key, then
 * "zh-Hans" when the language is "zh", then "default".
 */
package com.bytedance.ttgame.module.emoticon;

import androidx.annotation.NonNull;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.module.emoticon.api.EmoticonConfig;
import com.bytedance.ttgame.module.emoticon.api.IEmoticonService;
import com.bytedance.ttgame.module.emoticon.api.listener.ResultListener;
import com.bytedance.ttgame.module.emoticon.api.model.Album;
import com.bytedance.ttgame.module.emoticon.api.model.Emoticon;

import app.optional.emoticon.EmoticonLogger;
import app.optional.emoticon.EmoticonManager;
import app.optional.emoticon.EmoticonUtils;

import java.util.List;
import java.util.Map;

public class EmoticonService implements IEmoticonService {
    private static final String TAG = "EmoticonService";
    /**
     * Null until config runs, and every delegating method checks it first. Each config call builds
     * a new manager, so a second call replaces the one used before.
     */
    EmoticonManager mManager;

    /**
     * 表情模块初始化
     *
     * @param config 表情模块配置参数
     */
    @Override
    public void config(@NonNull EmoticonConfig config) {
        mManager = new EmoticonManager(config);
        // The flag is static, so it applies to every reader of EmoticonUtils.debugLog, not just
        // this instance. It is set after the manager is built, so anything the EmoticonManager
        // constructor does still sees the earlier value.
        EmoticonUtils.debugLog = isDebug();
        EmoticonLogger.debug("config, debug:" + EmoticonUtils.debugLog);
    }

    private boolean isDebug() {

        // The service is looked up on every call rather than cached, and its result is used
        // without a null check.
        IMainInternalService mainInternalService = ModuleManager.INSTANCE.getService(IMainInternalService.class);
        return mainInternalService.isDebug();
    }

    /**
     * 获取表情模块配置
     *
     * @return 表情模块配置
     */
    @Override
    public EmoticonConfig getConfig() {

        // config must be called first; a missing manager yields null here rather than an
        // exception.
        if(mManager == null) {
            EmoticonLogger.error("getConfig, mManager null");
            return null;
        }

        EmoticonLogger.debug("getConfig");
        return mManager.getConfig();
    }

    /**
     * 获取sdk表情图片存放的基路径
     *
     * @return String
     */
    @Override
    public String getBasePath() {

        if(mManager == null) {

            EmoticonLogger.error("getBasePath, mManager null");
            return null;
        }

        EmoticonLogger.debug("getBasePath");
        return mManager.getResourceBasePath();
    }

    /**
     * 获取表情
     *
     * @param albumId    图集id
     * @param emoticonId 表情id
     */
    @Override
    public Emoticon getEmoticon(String albumId, String emoticonId) {

        if(mManager == null) {

            EmoticonLogger.error("getEmoticon, mManager null");
            return null;
        }

        // Unlike the other delegates, no debug line is logged before the lookup.
        return mManager.findEmoticon(albumId, emoticonId);
    }

    /**
     * 异步加载图集列表
     *
     * @param listener 回调
     */
    @Override
    public void loadAlbumList(@NonNull ResultListener<List<Album>> listener) {

        if(mManager == null) {

            EmoticonLogger.error("loadAlbumList, mManager null");
            // In this case the listener is never called, so a caller waiting on it gets no
            // callback.
            return;
        }

        EmoticonLogger.debug("loadAlbumList");
        // The result reaches the caller only through the listener.
        mManager.fetchAlbums(listener);
    }

    /**
     * 构造表情并返回
     *
     * @param emoticonMap 文本中的表情信息
     * @return 表情
     */
    @Override
    public Emoticon constructEmoticonWithContent(Map emoticonMap) {

        if(mManager == null) {

            EmoticonLogger.error("constructEmoticonWithContent Map, mManager null");
            return null;
        }

        EmoticonLogger.debug("constructEmoticonWithContent Map");
        return mManager.parseEmoticon(emoticonMap);
    }

    /**
     * 构造表情并返回
     *
     * @param content 文本中的表情信息
     * @return 表情
     */
    @Override
    public Emoticon constructEmoticonWithContent(String content) {

        if(mManager == null) {

            EmoticonLogger.error("constructEmoticonWithContent String, mManager null");
            return null;
        }

        EmoticonLogger.debug("constructEmoticonWithContent String");
        // The JSON text becomes a raw Map and then goes through the same parseEmoticon path as the
        // Map overload, so both overloads give the same result for the same content.
        Map emoticonMap = EmoticonUtils.fromJson(content, Map.class);
        return mManager.parseEmoticon(emoticonMap);
    }

    /**
     * 异步批量下载表情列表
     *
     * @param emoticonIdArray 表情id列表
     * @param listener        回调
     */
    @Override
    public void downloadEmoticonList(List<String> emoticonIdArray, ResultListener<List<Emoticon>> listener) {

        if(mManager == null) {

            EmoticonLogger.error("downloadEmoticonList, mManager null");
            return;
        }

        EmoticonLogger.debug("downloadEmoticonList");
        // The result reaches the caller only through the listener; with no manager the listener
        // above is never called.
        mManager.fetchEmoticons(emoticonIdArray, listener);
    }

    /**
     * 获取图集当前语言名称
     *
     * @param album 图集
     * @return String
     */
    @Override
    public String getAlbumCurrentName(Album album) {

        EmoticonLogger.debug("getAlbumCurrentName");

        if(album == null) {
            return null;
        }

        // Example: with language "zh" and names holding only "zh-Hans" and "default", the second
        // branch returns the "zh-Hans" value. With language "en" and only "default", the "default"
        // value is returned.
        if(album.albumNames != null) {

            IMainInternalService mainInternalService = ModuleManager.INSTANCE.getService(IMainInternalService.class);
            String currentLanguage = mainInternalService.getCurrentLanguage();

            // An exact match on the language string always wins, including a "zh" key when the
            // language is "zh".
            if(album.albumNames.containsKey(currentLanguage)) {
                return album.albumNames.get(currentLanguage);
            }
            else if("zh".equals(currentLanguage) && album.albumNames.containsKey("zh-Hans")) {
                return album.albumNames.get("zh-Hans");
            }
            else {
                // If "default" is absent as well, get returns null, the same result as having no
                // name map at all.
                return album.albumNames.get("default");
            }
        }

        return null;
    }

    /**
     * 获取图集当前语言描述
     *
     * @param album 图集
     * @return String
     */
    @Override
    public String getAlbumCurrentDesc(Album album) {

        EmoticonLogger.debug("getAlbumCurrentDesc");

        if(album == null) {
            return null;
        }

        // Uses the same three-step lookup as getAlbumCurrentName, applied to the description map.
        if(album.albumDescs != null) {

            IMainInternalService mainInternalService = ModuleManager.INSTANCE.getService(IMainInternalService.class);
            String currentLanguage = mainInternalService.getCurrentLanguage();

            if(album.albumDescs.containsKey(currentLanguage)) {
                return album.albumDescs.get(currentLanguage);
            }
            else if("zh".equals(currentLanguage) && album.albumDescs.containsKey("zh-Hans")) {
                return album.albumDescs.get("zh-Hans");
            }
            else {
                return album.albumDescs.get("default");
            }
        }

        return null;
    }

    /**
     * 获取表情当前语言名称
     *
     * @param emoticon 表情
     * @return String
     */
    @Override
    public String getEmoticonCurrentName(Emoticon emoticon) {

        EmoticonLogger.debug("getEmoticonCurrentName");

        if(emoticon == null) {
            return null;
        }

        // Uses the same three-step lookup as getAlbumCurrentName, applied to the emoticon's name
        // map.
        if(emoticon.emoticonNames != null) {

            IMainInternalService mainInternalService = ModuleManager.INSTANCE.getService(IMainInternalService.class);
            String currentLanguage = mainInternalService.getCurrentLanguage();

            if(emoticon.emoticonNames.containsKey(currentLanguage)) {
                return emoticon.emoticonNames.get(currentLanguage);
            }
            else if("zh".equals(currentLanguage) && emoticon.emoticonNames.containsKey("zh-Hans")) {
                return emoticon.emoticonNames.get("zh-Hans");
            }
            else {
                return emoticon.emoticonNames.get("default");
            }
        }
        return null;
    }

    /**
     * 获取表情当前语言描述
     *
     * @param emoticon 表情
     * @return String
     */
    @Override
    public String getEmoticonCurrentDesc(Emoticon emoticon) {

        EmoticonLogger.debug("getEmoticonCurrentDesc");

        if(emoticon == null) {
            return null;
        }

        // Uses the same three-step lookup as getAlbumCurrentName, applied to the emoticon's
        // description map.
        if(emoticon.emoticonDescs != null) {

            IMainInternalService mainInternalService = ModuleManager.INSTANCE.getService(IMainInternalService.class);
            String currentLanguage = mainInternalService.getCurrentLanguage();

            if(emoticon.emoticonDescs.containsKey(currentLanguage)) {
                return emoticon.emoticonDescs.get(currentLanguage);
            }
            else if("zh".equals(currentLanguage) && emoticon.emoticonDescs.containsKey("zh-Hans")) {
                return emoticon.emoticonDescs.get("zh-Hans");
            }
            else {
                return emoticon.emoticonDescs.get("default");
            }
        }
        return null;
    }
}
