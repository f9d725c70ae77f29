// Stand-in for the host's network library (not rebuilt): splits a URL into its server and the
// path with its query.
package g.wrapper.baselib.ttnet;

import android.util.Pair;

import java.net.URI;
import java.util.Map;

public class cs {
    public static Pair<String, String> a(String url, Map<String, String> headers) {
        URI uri = URI.create(url);
        String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
        return new Pair<>(uri.getScheme() + "://" + uri.getRawAuthority(), uri.getRawPath() + query);
    }
}
