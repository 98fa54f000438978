/*
 * Stand-in for the company backend (stubs/server): visit plans and the feedback on them.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** queryBfjh (filtered, paged plans) and updateBfjhBack (feedback that marks a plan done). */
final class VisitModule {
    private VisitModule() {
    }

    static void register(BackendServer s) {
        s.on("queryBfjh", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, String> plan : s.store.table("visit_plans")) {
                Map<String, String> user = s.store.find("users", "session_username", plan.get("zp_id"));
                // The form sends Y for done plans; any status other than N is done.
                if ("N".equals(r.text("status")) != "N".equals(plan.get("status"))
                        || !matches(r.text("item_name"), plan.get("item_name"))
                        || !matches(r.text("zp_id"), plan.get("zp_id"))
                        || !matches(r.text("department_id"), user.get("department_id"))
                        || !Store.inRange(plan.get("finish_date"), r.text("begin_date"), r.text("end_date"))) {
                    continue;
                }
                Map<String, Object> item = new LinkedHashMap<>();
                for (String key : new String[] {"id", "item_name", "zp_remark", "oper_user_name", "oper_date",
                        "finish_date", "status", "visit_date", "visit_remark"}) {
                    item.put(key, plan.get(key));
                }
                item.put("zp_name", user.get("user_name"));
                item.put("status_info", "N".equals(plan.get("status")) ? "未拜访" : "已拜访");
                item.put("tp1", plan.get("tp1").isEmpty() ? "" : r.url(plan.get("tp1")));
                rows.add(item);
            }
            return BackendServer.list("queryBfjh",
                    Store.page(rows, r.text("pageInt"), r.text("pageSize")), "查询成功");
        });
        s.on("updateBfjhBack", r -> {
            Map<String, String> plan = s.store.find("visit_plans", "id", r.text("id"));
            if (plan == null) {
                return BackendServer.result("updateBfjhBack", "01", "拜访计划不存在");
            }
            byte[] photo = r.bytes("filedata1");
            plan.put("visit_remark", r.text("visit_remark"));
            plan.put("visit_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            plan.put("tp1", photo.length == 0 ? "" : s.store.putFile(r.text("filename1"), photo));
            plan.put("status", "Y");
            return BackendServer.result("updateBfjhBack", "00", "反馈成功");
        });
    }

    /** An empty filter matches every value. */
    private static boolean matches(String filter, String value) {
        return filter.isEmpty() || filter.equals(value);
    }
}
