// Stand-in for the host's network library (not rebuilt): a streamed response body.
package g.wrapper.baselib.ttnet;

import java.io.InputStream;

public class fs {
    private final InputStream in;

    public fs(InputStream in) {
        this.in = in;
    }

    public InputStream a_() {
        return in;
    }
}
