/*
 * Stand-in for the company backend (stubs/server): the photo menu, photos with their point and
 * documents, both with the files they carry.
 */
package backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * message_add_gps and message_query_tp (function_code 2933) over the photos table (x latitude,
 * y longitude); wdgl_add and queryWdgl over the documents table. Uploaded files are kept in the
 * store; replies give their absolute URLs.
 */
final class PhotoModule {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private PhotoModule() {
    }

    static void register(BackendServer s) {
        s.on("message_add_gps", r -> {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("user", r.user());
            row.put("title", r.text("title"));
            row.put("content", r.text("content"));
            row.put("address", r.text("ext1"));
            row.put("x", r.text("ext2"));
            row.put("y", r.text("ext3"));
            row.put("oper_date", LocalDateTime.now().format(TIME));
            row.put("file", keep(s.store, r.text("filename"), r.bytes("filedata")));
            s.store.insert("photos", row);
            return BackendServer.result("message_add_gps", "00", "上传成功");
        });
        MessageQueries.on(s, "2933", r -> {
            List<Map<String, String>> rows = new ArrayList<>();
            if (r.has("id")) {
                Map<String, String> photo = s.store.find("photos", "id", r.text("id"));
                if (photo != null) {
                    rows.add(photo(s.store, r, photo));
                }
                return found("message_query_tp", rows, "该记录不存在");
            }
            for (Map<String, String> photo : Store.newestFirst(s.store.table("photos"))) {
                if (Store.inRange(photo.get("oper_date"), r.text("begin_date"), r.text("end_date"))
                        && photo.get("title").contains(r.text("title"))) {
                    rows.add(photo(s.store, r, photo));
                }
            }
            return found("message_query_tp", rows, "该时间段内无数据");
        });
        s.on("wdgl_add", r -> {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("user", r.user());
            row.put("title", r.text("title"));
            row.put("content", r.text("content"));
            row.put("oper_date", LocalDateTime.now().format(TIME));
            row.put("file", keep(s.store, r.text("filename1"), r.bytes("filedata1")));
            s.store.insert("documents", row);
            return BackendServer.result("wdgl_add", "00", "上传成功");
        });
        s.on("queryWdgl", r -> {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> doc : Store.newestFirst(s.store.table("documents"))) {
                if (Store.inRange(doc.get("oper_date"), r.text("begin_date"), r.text("end_date"))
                        && doc.get("title").contains(r.text("title"))) {
                    Map<String, String> user = s.store.find("users", "session_username", doc.get("user"));
                    Map<String, String> dept = user == null ? null
                            : s.store.find("departments", "id", user.get("department_id"));
                    Map<String, String> item = new LinkedHashMap<>();
                    item.put("id", doc.get("id"));
                    item.put("title", doc.get("title"));
                    item.put("content", doc.get("content"));
                    item.put("fileurl", url(r, doc.get("file")));
                    item.put("employee_name", user == null ? doc.get("user") : user.get("user_name"));
                    item.put("department_name", dept == null ? "" : dept.get("department_name"));
                    item.put("oper_date", doc.get("oper_date"));
                    rows.add(item);
                }
            }
            if (rows.isEmpty()) {
                return found("queryWdgl", rows, "没有符合条件的资料");
            }
            return BackendServer.list("queryWdgl", Store.page(rows, r.text("pageInt"), r.text("pageSize")), "查询成功");
        });
    }

    /** A photo as the list and the detail read it. */
    private static Map<String, String> photo(Store store, Request r, Map<String, String> photo) {
        Map<String, String> user = store.find("users", "session_username", photo.get("user"));
        Map<String, String> item = new LinkedHashMap<>();
        item.put("id", photo.get("id"));
        item.put("title", photo.get("title"));
        item.put("content", photo.get("content"));
        item.put("employee_name", user == null ? photo.get("user") : user.get("user_name"));
        item.put("oper_date", photo.get("oper_date"));
        item.put("tp_url", url(r, photo.get("file")));
        return item;
    }

    /** The list reply; "01" with the message when there are no rows (the array still present). */
    private static Map<String, Object> found(String functiontype, List<?> rows, String emptyMsg) {
        Map<String, Object> reply = BackendServer.list(functiontype, rows, "查询成功");
        if (rows.isEmpty()) {
            reply.put("resultCode", "01");
            reply.put("resultMsg", emptyMsg);
        }
        return reply;
    }

    /** Stores a sent file and returns its path; "" when nothing was sent. */
    private static String keep(Store store, String name, byte[] data) {
        return data.length == 0 ? "" : store.putFile(name, data);
    }

    private static String url(Request r, String path) {
        return path.isEmpty() ? "" : r.url(path);
    }
}
