/*
 * Stand-in for the company backend (stubs/server): the lookups that several screens fill their
 * spinners from.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** department_query, getemployee2 (employees are the users) and queryCust (the user's customers). */
final class CommonModule {
    private CommonModule() {
    }

    static void register(BackendServer s) {
        s.on("department_query", r -> BackendServer.list("department_query",
                pick(s.store.table("departments"), "id", "id", "department_name", "department_name"), "查询成功"));
        s.on("getemployee2", r -> BackendServer.list("getemployee2",
                pick(s.store.where("users", "department_id", r.text("department_id")),
                        "id", "session_username", "employee_name", "user_name"), "查询成功"));
        s.on("queryCust", r -> BackendServer.list("queryCust",
                pick(s.store.where("customers", "user_id", r.user()), "id", "id", "item_name", "item_name"),
                "查询成功"));
    }

    /** Copies of rows with only the named columns: pairs of reply key and column. */
    static List<Map<String, String>> pick(List<Map<String, String>> rows, String... keysAndColumns) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : rows) {
            Map<String, String> item = new LinkedHashMap<>();
            for (int i = 0; i < keysAndColumns.length; i += 2) {
                item.put(keysAndColumns[i], row.get(keysAndColumns[i + 1]));
            }
            out.add(item);
        }
        return out;
    }
}
