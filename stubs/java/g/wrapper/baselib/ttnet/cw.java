// Stand-in for the host's network library (not rebuilt): one HTTP GET, run by a() through
// HttpURLConnection; a 2xx body is streamed (fs) or read by Gson as the call's type.
package g.wrapper.baselib.ttnet;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class cw<T> {
    private static final Gson GSON = new Gson();

    private final String url;
    private final Map<String, String> headers;
    private final boolean stream;
    private final Type type;

    cw(String url, Map<String, String> headers, boolean stream, Type type) {
        this.url = url;
        this.headers = headers;
        this.stream = stream;
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    public dt<T> a() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        int status = connection.getResponseCode();
        if (status / 100 != 2) {
            InputStream error = connection.getErrorStream();
            String text = error == null ? null : new String(error.readAllBytes(), StandardCharsets.UTF_8);
            connection.disconnect();
            return new dt<>(status, null, text);
        }
        if (stream) {
            return new dt<>(status, (T) new fs(connection.getInputStream()), null);
        }
        try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new dt<>(status, (T) GSON.fromJson(reader, type), null);
        }
    }
}
