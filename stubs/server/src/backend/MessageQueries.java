/*
 * Stand-in for the company backend (stubs/server): message_query_tp, which several modules share.
 */
package backend;

/**
 * message_query_tp answers for the module that function_code names: 2933 photos (PhotoModule),
 * 3002 tech questions (WorkModule).
 */
final class MessageQueries {
    private MessageQueries() {
    }

    /** Answers message_query_tp with function_code through handler; other codes go on as before. */
    static void on(BackendServer s, String functionCode, BackendServer.Handler handler) {
        BackendServer.Handler others = s.handler("message_query_tp");
        s.on("message_query_tp", r -> {
            if (functionCode.equals(r.text("function_code"))) {
                return handler.handle(r);
            }
            return others != null ? others.handle(r)
                    : BackendServer.result("message_query_tp", "01", "未知的功能编码");
        });
    }
}
