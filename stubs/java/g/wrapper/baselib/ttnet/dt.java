// Stand-in for the host's network library (not rebuilt): a response. c() is the HTTP status,
// f() the body (null unless the status is 2xx), g() the error body's text otherwise.
package g.wrapper.baselib.ttnet;

public class dt<T> {
    private final int status;
    private final T body;
    private final String errorBody;

    dt(int status, T body, String errorBody) {
        this.status = status;
        this.body = body;
        this.errorBody = errorBody;
    }

    public int c() {
        return status;
    }

    public T f() {
        return body;
    }

    public String g() {
        return errorBody;
    }
}
