/*
 * Stand-in for the company backend (stubs/server): one request to a servlet, its form decoded.
 */
package backend;

import java.nio.charset.Charset;
import java.util.Base64;
import java.util.Map;

/** The app sends functiontype and session_username plain, other values as Base64. */
public final class Request {
    private static final Charset GB2312 = Charset.forName("GB2312");

    public final String servlet;
    public final String functiontype;
    private final Map<String, String> form;
    private final String baseUrl;

    Request(String servlet, Map<String, String> form, String baseUrl) {
        this.servlet = servlet;
        this.functiontype = form.get("functiontype");
        this.form = form;
        this.baseUrl = baseUrl;
    }

    /** A value as sent; empty when absent. */
    public String plain(String key) {
        String v = form.get(key);
        return v == null ? "" : v;
    }

    /** A value sent as Base64 of its GB2312 bytes; empty when absent. */
    public String text(String key) {
        return new String(bytes(key), GB2312);
    }

    /** A value sent as Base64 of raw bytes (a file); empty when absent. */
    public byte[] bytes(String key) {
        return Base64.getMimeDecoder().decode(plain(key));
    }

    public boolean has(String key) {
        return form.containsKey(key);
    }

    /** The user who sent the request. */
    public String user() {
        return plain("session_username");
    }

    /** The absolute URL of a path that this server serves, as the client reached it. */
    public String url(String path) {
        return baseUrl + path;
    }
}
