/*
 * Stand-in for the company backend (stubs/server): message_query_tp, which several modules share,
 * told apart by function_code.
 */
package backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The handler of message_query_tp for each function_code (sent as Base64), as modules register them. */
final class MessageQueries {
    static final Map<String, BackendServer.Handler> BY_CODE = new ConcurrentHashMap<>();

    static void register(BackendServer s, String functionCode, BackendServer.Handler h) {
        BY_CODE.put(functionCode, h);
        s.on("message_query_tp", r -> BY_CODE.get(r.text("function_code")).handle(r));
    }
}
