/*
 * Stand-in for the company backend (stubs/server): the customers (functiontypes jtxx_*) that the
 * salesmen look after.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** jtxx_query, jtxx_update and jtxx_add, over the customers table. */
final class CustomerModule {
    private CustomerModule() {
    }

    static void register(BackendServer s) {
        // The caller's customers whose name holds item_name and whose oper_date lies in the range.
        s.on("jtxx_query", r -> {
            String name = r.text("item_name");
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> row : s.store.where("customers", "user_id", r.user())) {
                if (row.get("item_name").contains(name)
                        && Store.inRange(row.get("oper_date"), r.text("begin_date"), r.text("end_date"))) {
                    rows.add(new LinkedHashMap<>(row));
                }
            }
            return BackendServer.list("jtxx_query",
                    Store.page(rows, r.text("pageInt"), r.text("pageSize")), "查询成功");
        });
        s.on("jtxx_update", r -> {
            Map<String, String> row = s.store.find("customers", "id", r.text("jtxx_id"));
            if (row == null) {
                return BackendServer.result("jtxx_update", "01", "客户不存在");
            }
            copy(r, row);
            return BackendServer.result("jtxx_update", "00", "修改成功");
        });
        // A new customer of the caller, refused when one of that name exists.
        s.on("jtxx_add", r -> {
            if (s.store.find("customers", "item_name", r.text("item_name")) != null) {
                return BackendServer.result("jtxx_add", "01", "客户已存在");
            }
            Map<String, String> user = s.store.find("users", "session_username", r.user());
            Map<String, String> row = new LinkedHashMap<>();
            row.put("manager_id", user.get("id"));
            row.put("manager_name", user.get("user_name"));
            row.put("user_id", r.user());
            row.put("user_name", user.get("user_name"));
            row.put("department_name",
                    s.store.find("departments", "id", user.get("department_id")).get("department_name"));
            row.put("oper_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            copy(r, row);
            s.store.insert("customers", row);
            return BackendServer.result("jtxx_add", "00", "添加成功");
        });
    }

    /** The fields that the add and edit forms send. */
    private static void copy(Request r, Map<String, String> row) {
        for (String key : new String[] {"item_name", "item_link", "item_phone", "address", "latitude",
                "longitude"}) {
            row.put(key, r.text(key));
        }
    }
}
