/*
 * Stand-in for the company backend (stubs/server): the servlets ServerServlet and LnwqServlet,
 * the stored files and the SOAP web service, on the JDK's HTTP server at 127.0.0.1. The real backend can't be had; this
 * one keeps its data in memory, seeded from stubs/server/seed.txt.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/** Answers each functiontype that the app sends, with the reply shape its screens read. */
public final class BackendServer {

    /** Answers one functiontype; the returned map is written as the JSON reply. */
    public interface Handler {
        Map<String, Object> handle(Request r) throws Exception;
    }

    /** The key under which text() keeps a plain-text reply. */
    private static final String TEXT = "text/plain";

    public static final Path DEFAULT_SEED = Paths.get("stubs/server/seed.txt");

    public final Store store;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final HttpServer http;

    private BackendServer(int port, Store store) throws IOException {
        this.store = store;
        LoginModule.register(this);
        CommonModule.register(this);
        NoticeModule.register(this);
        WorkModule.register(this);
        VisitModule.register(this);
        CustomerModule.register(this);
        LocateModule.register(this);
        OrderModule.register(this);
        FinanceModule.register(this);
        PhotoModule.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/ServerServlet", this::servlet);
        http.createContext("/LnwqServlet", this::servlet);
        http.createContext("/files/", this::file);
        http.createContext("/wsdl/", new SoapEndpoint(this));
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts a server on port (0: any free one) with the data of the seed file. */
    public static BackendServer start(int port, Path seed) throws IOException {
        return new BackendServer(port, Store.load(seed));
    }

    /** The base URL that the app's lnwqt.server setting takes. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public void on(String functiontype, Handler handler) {
        handlers.put(functiontype, handler);
    }

    /** The handler of a functiontype so far, or null. */
    public Handler handler(String functiontype) {
        return handlers.get(functiontype);
    }

    /** {functiontype: {resultCode, resultMsg}}, the reply to a write. */
    public static Map<String, Object> result(String functiontype, String code, String msg) {
        Map<String, Object> inner = new LinkedHashMap<>();
        inner.put("resultCode", code);
        inner.put("resultMsg", msg);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put(functiontype, inner);
        return reply;
    }

    /** A reply sent as this text instead of JSON (the locate call answers a comma-separated line). */
    public static Map<String, Object> text(String body) {
        return Collections.singletonMap(TEXT, body);
    }

    /** {functiontype: [rows], resultCode: "00", resultMsg}, the reply to a query. */
    public static Map<String, Object> list(String functiontype, List<?> rows, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put(functiontype, rows);
        reply.put("resultCode", "00");
        reply.put("resultMsg", msg);
        return reply;
    }

    private void servlet(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String servlet = ex.getRequestURI().getPath().substring(1);
        Request r = new Request(servlet, form, "http://" + ex.getRequestHeaders().getFirst("Host") + "/");
        Map<String, Object> reply = answer(r);
        if (reply == null) {
            send(ex, 404, "text/plain", ("unknown functiontype " + r.functiontype).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Object text = reply.get(TEXT);
        if (text != null) {
            send(ex, 200, "text/plain; charset=UTF-8", ((String) text).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/json; charset=UTF-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** The reply to a request, or null when no handler knows its functiontype. */
    Map<String, Object> answer(Request r) {
        Handler h = r.functiontype == null ? null : handlers.get(r.functiontype);
        if (h == null) {
            return null;
        }
        try {
            return h.handle(r);
        } catch (Exception e) {
            return result(r.functiontype, "01", "请求有误：" + e);
        }
    }

    private void file(HttpExchange ex) throws IOException {
        byte[] data = store.getFile(ex.getRequestURI().getPath().substring("/files/".length()));
        if (data == null) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, "application/octet-stream", data);
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** java backend.BackendServer [port] [seed file]: serves until stopped. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = args.length > 1 ? Paths.get(args[1]) : DEFAULT_SEED;
        BackendServer s = start(port, seed);
        System.out.println("backend stand-in at " + s.url());
    }
}
