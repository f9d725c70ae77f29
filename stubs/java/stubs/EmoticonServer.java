// Stand-in for the emoticon server (not rebuilt): serves a data folder on a free loopback port,
// read anew on every request. albums.json holds {"mode": 1, "albums": [...]} in the module's
// AlbumInfo/EmoticonInfo fields; albums/ALBUM_ID/EMOTICON_ID holds each emoticon's file. Album and
// emoticon URLs are filled in with this server's; anything missing answers 404.
package stubs;

import com.bytedance.ttgame.module.emoticon.model.AlbumInfo;
import com.bytedance.ttgame.module.emoticon.model.AlbumsConfig;
import com.bytedance.ttgame.module.emoticon.model.EmoticonInfo;
import com.bytedance.ttgame.module.emoticon.model.EmoticonsList;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class EmoticonServer {
    private static final Gson GSON = new Gson();

    private final File data;
    private HttpServer server;
    private String base;

    public EmoticonServer(File data) {
        this.data = data;
    }

    /** Starts on a free port and points ChannelConstants.GSDK_SERVER_URL at it. */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
        ChannelConstants.GSDK_SERVER_URL = base;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        byte[] body = answer(uri.getPath(), uri.getRawQuery());
        int status = body == null ? 404 : 200;
        if (body == null) {
            body = ("not found: " + uri.getPath()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] answer(String path, String query) throws IOException {
        if (path.startsWith("/zip/")) {
            return zip(new File(data, "albums/" + path.substring("/zip/".length())));
        }
        if (path.startsWith("/albums/")) {
            File file = new File(data, path.substring(1));
            return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        }
        AlbumsConfig config = readConfig();
        if (config == null) {
            return null;
        }
        switch (path) {
            case "/gimg/api/v2/albums":
                return envelope(Collections.singletonMap("url", base + "/albums.json"));
            case "/albums.json":
                return GSON.toJson(config).getBytes(StandardCharsets.UTF_8);
            case "/gimg/api/v1/albums":
                return envelope(config);
            case "/gimg/api/v1/emoticons-by-ids":
                List<String> ids = queryValues(query, "emoticon_ids");
                EmoticonsList list = new EmoticonsList();
                list.emoticonList = new ArrayList<>();
                for (AlbumInfo album : config.albums) {
                    for (EmoticonInfo emoticon : album.albumEmoticons) {
                        if (ids.contains(emoticon.emoticonId)) {
                            list.emoticonList.add(emoticon);
                        }
                    }
                }
                return envelope(list);
            default:
                return null;
        }
    }

    private AlbumsConfig readConfig() throws IOException {
        File file = new File(data, "albums.json");
        if (!file.isFile()) {
            return null;
        }
        AlbumsConfig config;
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            config = GSON.fromJson(reader, AlbumsConfig.class);
        }
        for (AlbumInfo album : config.albums) {
            album.albumUrl = base + "/zip/" + album.albumId;
            for (EmoticonInfo emoticon : album.albumEmoticons) {
                emoticon.albumId = album.albumId;
                emoticon.emoticonUrl = base + "/albums/" + album.albumId + "/" + emoticon.emoticonId;
            }
        }
        return config;
    }

    private static byte[] envelope(Object payload) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("code", 0);
        response.put("message", "success");
        response.put("data", payload);
        return GSON.toJson(response).getBytes(StandardCharsets.UTF_8);
    }

    private static List<String> queryValues(String query, String name) {
        List<String> values = new ArrayList<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2 && URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8).equals(name)) {
                values.add(URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    /** The album folder's files as zip entries at the root, or null for a missing or empty folder. */
    private static byte[] zip(File folder) throws IOException {
        File[] files = folder.listFiles(File::isFile);
        if (files == null || files.length == 0) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : files) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
