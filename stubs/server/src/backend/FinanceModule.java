/*
 * Stand-in for the company backend (stubs/server): finance applications (expenses and
 * reimbursements) and their approval steps.
 */
package backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * lnwq_financeapp_add, lnwq_finance_query and lnwq_finance_cl over the tables finance (one row an
 * application, function_code a = expense, b = reimbursement) and finance_steps (one row a decision).
 * An application waits for the department manager (a1), the finance manager (b1) or the general
 * manager (c1); a2, b2, c2 and c3 are final.
 */
final class FinanceModule {
    private FinanceModule() {
    }

    /** The text of each status code. */
    private static final Map<String, String> STATUS_NAMES = Map.of(
            "a1", "待部门经理审批", "b1", "待财务经理审批", "c1", "待总经理审批",
            "a2", "部门经理不同意", "b2", "财务经理不同意", "c2", "总经理同意", "c3", "总经理不同意");
    /** Who decides at each waiting code. */
    private static final Map<String, String> DECIDERS = Map.of("a1", "部门经理", "b1", "财务经理", "c1", "总经理");
    /** Agreeing moves a waiting code to one of these (the department manager's by cwjl). */
    private static final Map<String, List<String>> AGREE = Map.of(
            "a1", List.of("b1", "c1"), "b1", List.of("c1"), "c1", List.of("c2"));
    /** Declining moves a waiting code to this final one. */
    private static final Map<String, String> DECLINE = Map.of("a1", "a2", "b1", "b2", "c1", "c3");

    static void register(BackendServer s) {
        s.on("lnwq_financeapp_add", r -> {
            String code = r.text("function_code");
            if (!code.equals("a") && !code.equals("b")) {
                return BackendServer.result("lnwq_financeapp_add", "01", "未知的申请类别");
            }
            Map<String, String> row = new LinkedHashMap<>();
            row.put("function_code", code);
            row.put("session_username", r.user());
            row.put("apply_reason", r.text("apply_reason"));
            row.put("apply_sum", r.text("apply_sum"));
            row.put("need_time", r.text("need_time"));
            row.put("status", r.text("status"));
            row.put("oper_date", now());
            s.store.insert("finance", row);
            return BackendServer.result("lnwq_financeapp_add", "00", "申请成功");
        });
        s.on("lnwq_finance_query", r -> {
            String code = r.text("function_code");
            Map<String, String> user = s.store.find("users", "session_username", r.user());
            if (user == null) {
                return refused("无此用户");
            }
            List<Object> rows = new ArrayList<>();
            if (!r.text("id").isEmpty()) {
                // One application, then its steps.
                Map<String, String> item = s.store.find("finance", "id", r.text("id"));
                if (item == null || !item.get("function_code").equals(code)) {
                    return refused("无此记录");
                }
                rows.add(row(s, item));
                for (Map<String, String> step : s.store.where("finance_steps", "finance_id", item.get("id"))) {
                    Map<String, String> out = person(s, step.get("session_username"));
                    out.put("cl_content", step.get("cl_content"));
                    out.put("status_name", step.get("status_name"));
                    out.put("oper_date", step.get("oper_date"));
                    rows.add(out);
                }
            } else if (r.text("start_time").isEmpty()) {
                // The applications waiting for the user's decision.
                String awaited = awaited(user);
                for (Map<String, String> item : s.store.where("finance", "function_code", code)) {
                    if (!awaited.isEmpty() && item.get("status").equals(awaited)) {
                        rows.add(row(s, item));
                    }
                }
            } else {
                // Applied for within the dates, by a name that holds the one sent; an applicant
                // sees only his own.
                String name = r.text("employee_name");
                for (Map<String, String> item : s.store.where("finance", "function_code", code)) {
                    Map<String, String> out = row(s, item);
                    if (Store.inRange(item.get("oper_date"), r.text("start_time"), r.text("end_time"))
                            && out.get("employee_name").contains(name)
                            && (!user.get("power_code").equals("100")
                                    || item.get("session_username").equals(r.user()))) {
                        rows.add(out);
                    }
                }
            }
            return BackendServer.list("lnwq_finance_query", rows, "查询成功");
        });
        s.on("lnwq_finance_cl", r -> {
            Map<String, String> user = s.store.find("users", "session_username", r.user());
            Map<String, String> item = s.store.find("finance", "id", r.text("dlnwqcwsp_id"));
            String awaited = user == null ? "" : awaited(user);
            if (item == null || awaited.isEmpty() || !awaited.equals(item.get("status"))) {
                return BackendServer.result("lnwq_finance_cl", "01", "该申请不在您的审批之列");
            }
            String from = item.get("status");
            String to = r.text("status");
            boolean agree = AGREE.get(from).contains(to);
            if (!agree && !to.equals(DECLINE.get(from))) {
                return BackendServer.result("lnwq_finance_cl", "01", "审批意见有误");
            }
            Map<String, String> step = new LinkedHashMap<>();
            step.put("finance_id", item.get("id"));
            step.put("session_username", r.user());
            step.put("cl_content", r.text("cl_content"));
            step.put("status", to);
            step.put("status_name", DECIDERS.get(from) + (agree ? "同意" : "不同意"));
            step.put("oper_date", now());
            s.store.insert("finance_steps", step);
            synchronized (s.store) {
                item.put("status", to);
            }
            return BackendServer.result("lnwq_finance_cl", "00", "提交成功");
        });
    }

    /** The waiting code that the user decides on, by role; "" for an applicant. */
    private static String awaited(Map<String, String> user) {
        String power = user.get("power_code");
        String ghgl = user.get("powerflag_ghgl");
        if (power.equals("800")) {
            return ghgl.equals("800") ? "c1" : ghgl.equals("500") ? "b1" : "";
        }
        return power.equals("500") ? "a1" : "";
    }

    /** An application as the screens read it. A reimbursement has no need time: "null". */
    private static Map<String, String> row(BackendServer s, Map<String, String> item) {
        Map<String, String> out = person(s, item.get("session_username"));
        out.put("id", item.get("id"));
        out.put("apply_reason", item.get("apply_reason"));
        out.put("apply_sum", item.get("apply_sum"));
        out.put("need_time", item.get("function_code").equals("a") ? item.get("need_time") : "null");
        out.put("status", item.get("status"));
        out.put("status_name", STATUS_NAMES.getOrDefault(item.get("status"), ""));
        out.put("oper_date", item.get("oper_date"));
        return out;
    }

    /** employee_name and department_name of a user. */
    private static Map<String, String> person(BackendServer s, String username) {
        Map<String, String> user = s.store.find("users", "session_username", username);
        Map<String, String> dep = s.store.find("departments", "id", user.get("department_id"));
        Map<String, String> out = new LinkedHashMap<>();
        out.put("employee_name", user.get("user_name"));
        out.put("department_name", dep == null ? "" : dep.get("department_name"));
        return out;
    }

    /** A query reply with code "01": the screens read its code at the top level. */
    private static Map<String, Object> refused(String msg) {
        Map<String, Object> reply = BackendServer.list("lnwq_finance_query", List.of(), msg);
        reply.put("resultCode", "01");
        return reply;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
