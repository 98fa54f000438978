/*
 * Stand-in for the company backend (stubs/server): message_query_tp, which several modules share.
 */
package backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * message_query_tp answers for the module that function_code names: 2933 photos (PhotoModule),
 * 3002 tech questions (the tech module). Each module registers its own handler here; the last
 * server started holds them.
 */
final class MessageQueries {
    private static final Map<String, BackendServer.Handler> BY_CODE = new ConcurrentHashMap<>();

    private MessageQueries() {
    }

    /** Answers message_query_tp with function_code through handler. */
    static void on(BackendServer s, String functionCode, BackendServer.Handler handler) {
        BY_CODE.put(functionCode, handler);
        s.on("message_query_tp", MessageQueries::handle);
    }

    private static Map<String, Object> handle(Request r) throws Exception {
        BackendServer.Handler h = BY_CODE.get(r.text("function_code"));
        if (h == null) {
            return BackendServer.result("message_query_tp", "01", "未知的功能编码");
        }
        return h.handle(r);
    }
}
