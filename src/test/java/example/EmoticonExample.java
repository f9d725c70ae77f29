/*
 * Walks the module's whole public API once, as a game would, and prints what each call returns; it
 * asserts nothing, so its output is meant to be read. startHost is shared with
 * EmoticonServiceTest: it starts the server, installs the host, initialises the module and
 * registers the service. play() then configures, loads albums, looks up and builds emoticons,
 * downloads a set of ids and fetches the raw config. System properties choose the data folder,
 * language, server, role and ids.
 */
package example;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.emoticon.EmoticonService;
import com.bytedance.ttgame.module.emoticon.Lifecycle;
import com.bytedance.ttgame.module.emoticon.api.EmoticonConfig;
import com.bytedance.ttgame.module.emoticon.api.IEmoticonService;
import com.bytedance.ttgame.module.emoticon.api.Result;
import com.bytedance.ttgame.module.emoticon.api.model.Album;
import com.bytedance.ttgame.module.emoticon.api.model.Emoticon;
import com.bytedance.ttgame.module.emoticon.model.AlbumInfo;
import com.bytedance.ttgame.module.emoticon.model.AlbumsConfig;
import com.bytedance.ttgame.module.emoticon.net.EmoticonNetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdk.base.ModuleContext;
import stubs.EmoticonHost;
import stubs.EmoticonServer;

/**
 * Runs every job of the module as a game would, with Robolectric as the Android host:
 * mvn -B test -Dtest=EmoticonExample [-Demoticon.data=stubs/data] [-Demoticon.language=en]
 * [-Demoticon.server=s1] [-Demoticon.role=r1] [-Demoticon.ids=id1,id2]
 */
@RunWith(RobolectricTestRunner.class)
public class EmoticonExample {
    /**
     * The same literals appear in the tests' host installs and in fetchesTheAlbumConfig.
     */
    public static final String APP_ID = "1234";
    public static final String UNIQUE_ID = "player-1";

    /**
     * The host's part: starts the server stand-in, installs the host stand-in, starts the module
     * and registers its service. Returns the service as a game gets it from ModuleManager.
     */
    public static IEmoticonService startHost(EmoticonServer server, String language) throws IOException {
        // The server is started before anything else, so that it is already listening when the
        // module makes its first request.
        server.start();
        new EmoticonHost(RuntimeEnvironment.getApplication(), APP_ID, UNIQUE_ID, language, true).install();
        // The module is initialised with a fresh context before its service is registered and
        // handed out.
        new Lifecycle().onInit(new ModuleContext());
        ModuleManager.INSTANCE.registerService(IEmoticonService.class, new EmoticonService());
        // The service is read back from ModuleManager rather than returned directly, so callers
        // get exactly what a game's look-up would give.
        return ModuleManager.INSTANCE.getService(IEmoticonService.class);
    }

    @Test
    public void run() throws IOException {
        EmoticonServer server = new EmoticonServer(new File(System.getProperty("emoticon.data", "stubs/data")));
        IEmoticonService emoticons = startHost(server, System.getProperty("emoticon.language", "en"));
        // finally stops the server even when a call throws, so it never outlives the run.
        try {
            play(emoticons);
        } finally {
            server.stop();
        }
    }

    private static void play(IEmoticonService emoticons) {
        EmoticonConfig config = new EmoticonConfig();
        config.serverId = System.getProperty("emoticon.server", "s1");
        config.roleId = System.getProperty("emoticon.role", "r1");
        emoticons.config(config);
        // getConfig should echo the values that were just passed in.
        System.out.println("config: serverId=" + emoticons.getConfig().serverId + " roleId="
                + emoticons.getConfig().roleId + "\nbasePath: " + emoticons.getBasePath());

        HostLoop<List<Album>> albumsLoaded = new HostLoop<>();
        emoticons.loadAlbumList(albumsLoaded);
        Result<List<Album>> albums = albumsLoaded.await();
        System.out.println("loadAlbumList: code=" + albums.code + " message=" + albums.message);
        // Every emoticon id from every album; this becomes the download list when emoticon.ids is
        // not set.
        List<String> allIds = new ArrayList<>();
        for (Album album : albums.data) {
            System.out.println("  album " + album.albumId + " version=" + album.albumVersion + " order="
                    + album.albumOrder + " name=" + emoticons.getAlbumCurrentName(album)
                    + " desc=" + emoticons.getAlbumCurrentDesc(album));
            for (Emoticon emoticon : album.albumEmoticons) {
                System.out.println("    " + describe(emoticons, emoticon));
                allIds.add(emoticon.emoticonId);
            }
        }

        // Runs only when the first album has an emoticon. That emoticon is looked up by its ids
        // and again through a JSON content string, and both should describe the same stored
        // emoticon.
        if (!albums.data.isEmpty() && !albums.data.get(0).albumEmoticons.isEmpty()) {
            Emoticon first = albums.data.get(0).albumEmoticons.get(0);
            System.out.println("getEmoticon: " + describe(emoticons, emoticons.getEmoticon(first.albumId, first.emoticonId)));
            // Uses the same keys, emoticon_id and emoticon_album_id, that the map overload reads.
            String content = "{\"emoticon_id\":\"" + first.emoticonId + "\",\"emoticon_album_id\":\"" + first.albumId + "\"}";
            System.out.println("constructEmoticonWithContent(" + content + "): "
                    + describe(emoticons, emoticons.constructEmoticonWithContent(content)));
        }
        // An emoticon held by no album, built only from the map; the printed height, type and
        // format show the values filled in for keys that are absent.
        Map<String, Object> unknown = new HashMap<>();
        unknown.put("emoticon_id", "unknown");
        unknown.put("emoticon_album_id", "elsewhere");
        unknown.put("emoticon_width", 48.0);
        Emoticon built = emoticons.constructEmoticonWithContent(unknown);
        System.out.println("constructEmoticonWithContent(" + unknown + "): id=" + built.emoticonId + " album="
                + built.albumId + " width=" + built.emoticonWidth + " height=" + built.emoticonHeight
                + " type=" + built.emoticonType + " format='" + built.emoticonFormat + "' ext=" + built.emoticonExt);

        String ids = System.getProperty("emoticon.ids");
        HostLoop<List<Emoticon>> downloaded = new HostLoop<>();
        // The ids are split on commas with no trimming, so "a1, a2" would ask for "a1" and " a2".
        emoticons.downloadEmoticonList(ids == null ? allIds : Arrays.asList(ids.split(",")), downloaded);
        Result<List<Emoticon>> download = downloaded.await();
        System.out.println("downloadEmoticonList: code=" + download.code + " message=" + download.message);
        for (Emoticon emoticon : download.data) {
            // exists confirms that the file really landed at localPath.
            System.out.println("    " + emoticon.emoticonId + " localPath=" + emoticon.localPath
                    + " exists=" + new File(emoticon.localPath).isFile());
        }

        // Fetches the album config directly through EmoticonNetManager, with the same ids the host
        // and config use.
        Result<AlbumsConfig> fetched = EmoticonNetManager.inst().fetch(APP_ID, UNIQUE_ID, config.serverId, config.roleId);
        List<String> albumIds = new ArrayList<>();
        // A failed fetch may carry no data, so albums are listed only when it does.
        if (fetched.data != null) {
            for (AlbumInfo album : fetched.data.albums) {
                albumIds.add(album.albumId);
            }
        }
        System.out.println("fetch: code=" + fetched.code + " message=" + fetched.message + " albums=" + albumIds);
    }

    private static String describe(IEmoticonService emoticons, Emoticon emoticon) {
        // Prints "null" for a look-up that found nothing, instead of reading that emoticon's
        // fields.
        if (emoticon == null) {
            return "null";
        }
        return emoticon.emoticonId + " name=" + emoticons.getEmoticonCurrentName(emoticon)
                + " desc=" + emoticons.getEmoticonCurrentDesc(emoticon) + " localPath=" + emoticon.localPath
                + " exists=" + new File(emoticon.localPath).isFile();
    }
}
