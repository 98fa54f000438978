/*
 * Stand-in for the company backend (stubs/server): daily work reports (function_code 2931) and
 * tech questions (3002), kept as messages.
 */
package backend;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** message_add (2931, 3002), message_query (2931) and message_query_tp (3002), over the messages table. */
final class WorkModule {
    private WorkModule() {
    }

    static void register(BackendServer s) {
        s.on("message_add", r -> {
            String code = r.text("function_code");
            if (!code.equals("2931") && !code.equals("3002")) {
                return BackendServer.result("message_add", "01", "未知业务：" + code);
            }
            Map<String, String> user = s.store.find("users", "session_username", r.user());
            if (user == null) {
                return BackendServer.result("message_add", "01", "无此用户");
            }
            Map<String, String> dep = s.store.find("departments", "id", user.get("department_id"));
            Map<String, String> row = new LinkedHashMap<>();
            row.put("function_code", code);
            row.put("title", r.text("title"));
            row.put("content", r.text("content"));
            row.put("user_id", r.user());
            row.put("employee_name", user.get("user_name"));
            row.put("department_name", dep == null ? "" : dep.get("department_name"));
            row.put("oper_date", LocalDateTime.now().format(NoticeModule.TIME));
            byte[] photo = r.bytes("filedata");
            row.put("tp_url", photo.length == 0 ? "" : r.url(s.store.putFile(r.text("filename"), photo)));
            s.store.insert("messages", row);
            return BackendServer.result("message_add", "00", "发表成功");
        });
        s.on("message_query", r -> {
            List<Map<String, String>> rows = find(s, "2931", r);
            return reply("message_query", CommonModule.pick(rows, "title", "title", "content", "content",
                    "employee_name", "employee_name", "department_name", "department_name", "oper_date", "oper_date"),
                    "查询不到符合您查询条件的记录");
        });
        MessageQueries.on(s, "3002", r -> {
            if (r.has("id")) {
                List<Map<String, String>> rows = new ArrayList<>();
                Map<String, String> row = s.store.find("messages", "id", r.text("id"));
                if (row != null && row.get("function_code").equals("3002")) {
                    rows.add(row);
                }
                return reply("message_query_tp", CommonModule.pick(rows, "id", "id", "title", "title",
                        "content", "content", "employee_name", "employee_name", "oper_date", "oper_date",
                        "tp_url", "tp_url"), "无此记录");
            }
            return reply("message_query_tp", CommonModule.pick(find(s, "3002", r), "id", "id", "title", "title",
                    "employee_name", "employee_name", "oper_date", "oper_date", "tp_url", "tp_url"), "该时间段内无数据");
        });
    }

    /** The messages of a function_code within the request's dates whose title holds its title, newest first. */
    private static List<Map<String, String>> find(BackendServer s, String code, Request r) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : s.store.where("messages", "function_code", code)) {
            if (Store.inRange(row.get("oper_date"), r.text("begin_date"), r.text("end_date"))
                    && row.get("title").contains(r.text("title"))) {
                rows.add(row);
            }
        }
        return Store.newestFirst(rows);
    }

    /** The rows with "00", or an empty array with "01" and the message. */
    private static Map<String, Object> reply(String functiontype, List<Map<String, String>> rows, String none) {
        Map<String, Object> reply = BackendServer.list(functiontype, rows, rows.isEmpty() ? none : "查询成功");
        if (rows.isEmpty()) {
            reply.put("resultCode", "01");
        }
        return reply;
    }
}
