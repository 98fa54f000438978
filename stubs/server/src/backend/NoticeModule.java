/*
 * Stand-in for the company backend (stubs/server): company notices.
 */
package backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** getnotice (every notice, newest first) and addnotice, over the notices table. */
final class NoticeModule {
    /** The app's lb_notice_no text: a "00" reply holding it means there is no notice. */
    static final String NO_NOTICE = "暂无公告";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private NoticeModule() {
    }

    static void register(BackendServer s) {
        s.on("getnotice", r -> {
            List<Map<String, String>> rows = Store.newestFirst(s.store.table("notices"));
            return BackendServer.list("getnotice", CommonModule.pick(rows, "id", "id", "title", "title",
                    "content", "content", "employee_name", "employee_name", "oper_date", "oper_date"),
                    rows.isEmpty() ? NO_NOTICE : "查询成功");
        });
        s.on("addnotice", r -> {
            Map<String, String> user = s.store.find("users", "session_username", r.user());
            if (user == null) {
                return BackendServer.result("addnotice", "01", "无此用户");
            }
            Map<String, String> row = new LinkedHashMap<>();
            row.put("title", r.text("title"));
            row.put("content", r.text("content"));
            row.put("user_id", r.user());
            row.put("employee_name", user.get("user_name"));
            row.put("oper_date", LocalDateTime.now().format(TIME));
            s.store.insert("notices", row);
            return BackendServer.result("addnotice", "00", "公告发布成功");
        });
    }
}
