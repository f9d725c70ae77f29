/*
 * Drives the emoticon service end to end against a local EmoticonServer that serves files from a
 * temporary folder. album() publishes albums.json and one file per emoticon, config() sets server
 * s1 and role r1, and load() blocks on loadAlbumList through HostLoop. Each test starts the host
 * afresh and stops the server afterwards. Together the tests pin down ordering by albumOrder and
 * how a reload merges with stored albums. They also cover failure codes, sharing of overlapping
 * loads, emoticon look-up and construction, where downloads may write, language fallback and the
 * raw config fetch.
 */
package com.bytedance.ttgame.module.emoticon;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.module.emoticon.api.EmoticonConfig;
import com.bytedance.ttgame.module.emoticon.api.IEmoticonService;
import com.bytedance.ttgame.module.emoticon.api.Result;
import com.bytedance.ttgame.module.emoticon.api.model.Album;
import com.bytedance.ttgame.module.emoticon.api.model.Emoticon;
import com.bytedance.ttgame.module.emoticon.model.AlbumInfo;
import com.bytedance.ttgame.module.emoticon.model.AlbumsConfig;
import com.bytedance.ttgame.module.emoticon.model.EmoticonInfo;
import com.bytedance.ttgame.module.emoticon.net.EmoticonNetManager;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import example.EmoticonExample;
import example.HostLoop;
import sdk.base.ModuleContext;
import stubs.EmoticonHost;
import stubs.EmoticonServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EmoticonServiceTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * Every album published so far. album() rewrites albums.json from this whole list, so a test
     * unpublishes an album by removing it here and publishing again.
     */
    private final List<AlbumInfo> albums = new ArrayList<>();
    private EmoticonServer server;
    private IEmoticonService service;

    @Before
    public void startHost() throws IOException {
        server = new EmoticonServer(data.getRoot());
        // startHost registers a new EmoticonService each time; registration replaces the previous
        // test's service in ModuleManager.
        service = EmoticonExample.startHost(server, "en");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Publishes an album on the server, each emoticon file holding "ID vVERSION". */
    private AlbumInfo album(String id, int version, int order, String... emoticonIds) throws IOException {
        // Republishing an id replaces its entry, so a new version is never listed twice.
        albums.removeIf(album -> album.albumId.equals(id));
        AlbumInfo album = new AlbumInfo();
        album.albumId = id;
        album.albumVersion = version;
        album.albumOrder = order;
        album.albumEmoticons = new ArrayList<>();
        for (String emoticonId : emoticonIds) {
            EmoticonInfo emoticon = new EmoticonInfo();
            emoticon.emoticonId = emoticonId;
            album.albumEmoticons.add(emoticon);
            // Files live at albums/ID/EMOTICON under the served root. For the id "../../escape" in
            // album a, this resolves to the data root itself, outside albums/.
            File file = new File(data.getRoot(), "albums/" + id + "/" + emoticonId);
            file.getParentFile().mkdirs();
            // The content "ID vVERSION" lets a test tell which version's file was actually
            // downloaded, for example "a1 v2".
            Files.write(file.toPath(), (emoticonId + " v" + version).getBytes());
        }
        albums.add(album);
        AlbumsConfig config = new AlbumsConfig();
        config.mode = 1;
        config.albums = albums;
        // Rewritten on every call, so the server always sees the full current list.
        Files.write(new File(data.getRoot(), "albums.json").toPath(), new Gson().toJson(config).getBytes());
        return album;
    }

    private void config() {
        EmoticonConfig config = new EmoticonConfig();
        config.serverId = "s1";
        config.roleId = "r1";
        service.config(config);
    }

    /**
     * Idles the main looper until loadAlbumList calls back; HostLoop fails with an AssertionError
     * if that never happens.
     */
    private Result<List<Album>> load() {
        HostLoop<List<Album>> loaded = new HostLoop<>();
        service.loadAlbumList(loaded);
        return loaded.await();
    }

    /**
     * Formats each album as "ID vVERSION", the same text album() writes into files; album a at
     * version 2 gives "a v2".
     */
    private static List<String> ids(List<Album> albums) {
        List<String> ids = new ArrayList<>();
        for (Album album : albums) {
            ids.add(album.albumId + " v" + album.albumVersion);
        }
        return ids;
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void startsAndConfigures() {
        // onInit must keep the very context it is given in Lifecycle.moduleContext.
        ModuleContext context = new ModuleContext();
        new Lifecycle().onInit(context);
        assertSame(context, Lifecycle.moduleContext);
        // Before config there is no config, no base path and no stored emoticon to find.
        assertNull(service.getConfig());
        assertNull(service.getBasePath());
        assertNull(service.getEmoticon("a", "a1"));

        config();
        assertEquals("r1", service.getConfig().roleId);
        // The expected path is a fixed three-folder path under the app's external "emoticons"
        // folder. It ends in a slash, so callers append "a/a2" directly.
        String external = RuntimeEnvironment.getApplication().getExternalFilesDir("emoticons").getPath();
        assertEquals(external + "/76c9edca7e5a7f8636b9c90bbbb6369d/8ddf878039b70767c4a5bcf4f0c4f65e/"
                + "7c92cf1eee8d99cc85f8355a3d6e4b86/", service.getBasePath());
    }

    @Test
    public void loadsAlbumsSortedAndUnzipped() throws IOException {
        // b is published first with order 2 and a second with order 1, so the a-then-b result
        // comes from albumOrder, not from publish order.
        album("b", 1, 2, "b1");
        album("a", 1, 1, "a1", "a2");
        config();
        Result<List<Album>> result = load();

        assertEquals(0, result.code);
        assertEquals(Arrays.asList("a v1", "b v1"), ids(result.data));
        Emoticon a2 = result.data.get(0).albumEmoticons.get(1);
        assertEquals(service.getBasePath() + "a/a2", a2.localPath);
        // The content "a2 v1" proves that the file came from version 1 of album a.
        assertEquals("a2 v1", read(a2.localPath));
        // The fetched config is kept in a file named config in the base path, and it still lists
        // every album.
        assertTrue(read(service.getBasePath() + "config").contains("\"albumId\":\"b\""));
        // No album zip is left in the base path after unzipping.
        assertFalse(new File(service.getBasePath() + "a.zip").exists());
    }

    @Test
    public void mergesASecondLoadWithWhatIsStored() throws IOException {
        album("a", 1, 1, "a1");
        album("b", 1, 2, "b1");
        album("c", 1, 3, "c1");
        config();
        // The first load stores a, b and c, each at version 1.
        load();

        // b leaves the server's list, but the next album() call republishes the rest.
        albums.removeIf(album -> album.albumId.equals("b"));
        // a and c move to version 2, and then c1's new file is deleted so that c's download fails.
        album("a", 2, 1, "a1");
        album("c", 2, 3, "c1");
        Files.delete(new File(data.getRoot(), "albums/c/c1").toPath());
        // d is new, but its only file is deleted, so it cannot be downloaded.
        album("d", 1, 4, "d1");
        Files.delete(new File(data.getRoot(), "albums/d/d1").toPath());
        Result<List<Album>> result = load();

        // c's download fails and keeps its stored v1; the new d fails and is left out.
        assertEquals(Arrays.asList("a v2", "c v1"), ids(result.data));
        assertEquals("a1 v2", read(service.getBasePath() + "a/a1"));
        // b is gone from the server, so its stored folder is removed instead of being kept the way
        // c's is.
        assertFalse(new File(service.getBasePath() + "b").exists());
        assertEquals("c1 v1", read(service.getBasePath() + "c/c1"));
    }

    @Test
    public void failsWithNoServerConfigAndNothingStored() {
        config();
        // albums.json was never written, so the fetch fails, and with nothing stored the load
        // fails too.
        assertEquals(-9999, load().code);
    }

    @Test
    public void overlappingLoadsShareOneFetch() throws IOException {
        album("a", 1, 1, "a1");
        config();
        HostLoop<List<Album>> first = new HostLoop<>();
        HostLoop<List<Album>> second = new HostLoop<>();
        // Both loads are issued before the main looper is idled, so the second arrives while the
        // first is still running.
        service.loadAlbumList(first);
        service.loadAlbumList(second);
        // assertSame requires one shared Result object, not two results with equal contents.
        assertSame(first.await(), second.await());
    }

    @Test
    public void findsAndConstructsEmoticons() throws IOException {
        album("a", 1, 1, "a1");
        config();
        load();

        Emoticon known = service.getEmoticon("a", "a1");
        assertEquals(service.getBasePath() + "a/a1", known.localPath);
        // Content naming a stored album and emoticon returns the stored instance itself, not a
        // copy.
        assertSame(known, service.constructEmoticonWithContent("{\"emoticon_id\":\"a1\",\"emoticon_album_id\":\"a\"}"));

        Map<String, Object> content = new HashMap<>();
        content.put("emoticon_id", "x1");
        content.put("emoticon_album_id", "x");
        content.put("emoticon_width", 2.5);
        content.put("emoticon_ext", Collections.singletonMap("k", "v"));
        // x1 is in no album, so the Emoticon is built from the map's values alone.
        Emoticon built = service.constructEmoticonWithContent(content);
        // Trace: albumId x and id x1 are copied and width 2.5 is kept. Absent height stays 0.0 and
        // type 0, format becomes an empty string rather than null, and ext is copied as {k=v}.
        assertEquals("x/x1 2.5 0.0 0 '' {k=v}", built.albumId + "/" + built.emoticonId + " " + built.emoticonWidth
                + " " + built.emoticonHeight + " " + built.emoticonType + " '" + built.emoticonFormat + "' " + built.emoticonExt);
        content.remove("emoticon_ext");
        // Without emoticon_ext the field is null, not an empty map.
        assertNull(service.constructEmoticonWithContent(content).emoticonExt);
    }

    @Test
    public void downloadsEmoticonsInsideTheResourceFolder() throws IOException {
        // Album a lists a1, an id that climbs out of the folder, and "missing", whose file is
        // deleted on the next line.
        album("a", 1, 1, "a1", "../../escape", "missing");
        album("b", 1, 2, "b1");
        Files.delete(new File(data.getRoot(), "albums/a/missing").toPath());
        config();
        // A plain file where album b's folder goes, so b1 cannot be written.
        new File(service.getBasePath()).mkdirs();
        Files.write(new File(service.getBasePath() + "b").toPath(), new byte[0]);
        HostLoop<List<Emoticon>> downloaded = new HostLoop<>();
        // Of the four ids, only a1 may succeed: the escape id must not be written outside,
        // "missing" fails on the server, and b1 is blocked by the plain file.
        service.downloadEmoticonList(Arrays.asList("a1", "../../escape", "missing", "b1"), downloaded);
        Result<List<Emoticon>> result = downloaded.await();

        // Individual failures still give code 0; they only shorten the list.
        assertEquals(0, result.code);
        assertEquals(1, result.data.size());
        assertEquals("a1 v1", read(result.data.get(0).localPath));
        // A failed download leaves no file behind at its local path.
        assertFalse(new File(service.getBasePath() + "a/missing").exists());
    }

    @Test
    public void namesInTheCurrentLanguage() {
        // One map serves all four getters, so a single removal affects every one of them.
        Map<String, String> texts = new HashMap<>();
        texts.put("en", "E");
        texts.put("zh-Hans", "Z");
        texts.put("default", "D");
        Album album = new Album();
        album.albumNames = texts;
        album.albumDescs = texts;
        Emoticon emoticon = new Emoticon();
        emoticon.emoticonNames = texts;
        emoticon.emoticonDescs = texts;
        // The registered IMainInternalService is this host object, so setting its language changes
        // what the service reads as the current language.
        EmoticonHost host = (EmoticonHost) ModuleManager.INSTANCE.getService(IMainInternalService.class);

        // Trace: en matches "en"; zh matches "zh-Hans"; fr has no entry and falls back to
        // "default"; for de, "default" is removed first, so all four getters give null.
        for (String[] languageAndText : new String[][]{{"en", "E"}, {"zh", "Z"}, {"fr", "D"}, {"de", null}}) {
            host.language = languageAndText[0];
            if (languageAndText[1] == null) {
                texts.remove("default");
            }
            // The language is the assertion message, so a failure shows which case broke.
            assertEquals(host.language, Collections.nCopies(4, languageAndText[1]), Arrays.asList(
                    service.getAlbumCurrentName(album), service.getAlbumCurrentDesc(album),
                    service.getEmoticonCurrentName(emoticon), service.getEmoticonCurrentDesc(emoticon)));
        }
    }

    @Test
    public void fetchesTheAlbumConfig() throws IOException {
        album("a", 1, 1, "a1");
        // Calls the network layer directly, bypassing the service, with the host's app id and
        // unique id and the same s1 and r1.
        Result<AlbumsConfig> fetched = EmoticonNetManager.inst().fetch("1234", "player-1", "s1", "r1");
        assertEquals(0, fetched.code);
        assertEquals("a", fetched.data.albums.get(0).albumId);

        Files.delete(new File(data.getRoot(), "albums.json").toPath());
        // With albums.json deleted the server answers 404, and fetch turns that into code -9999
        // with a message beginning with the HTTP status.
        fetched = EmoticonNetManager.inst().fetch("1234", "player-1", "s1", "r1");
        assertEquals(-9999, fetched.code);
        assertTrue(fetched.message, fetched.message.startsWith("http code=404"));
    }
}
