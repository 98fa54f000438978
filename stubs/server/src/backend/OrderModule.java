/*
 * Stand-in for the company backend (stubs/server): products and their specs, orders and sales plans.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * queryProducts, queryProduct_standards, queryOrdermsgs, updateOrdermsg, ddxf_add (an order, one row
 * per product) and xsjh_add (a sales plan).
 */
final class OrderModule {
    private OrderModule() {
    }

    static void register(BackendServer s) {
        Store store = s.store;
        s.on("queryProducts", r -> BackendServer.list("queryProducts",
                CommonModule.pick(store.table("products"), "id", "id", "product_name", "product_name"), "查询成功"));
        s.on("queryProduct_standards", r -> BackendServer.list("queryProduct_standards",
                CommonModule.pick(store.table("product_standards"), "id", "id",
                        "product_standard_name", "product_standard_name"), "查询成功"));
        s.on("queryOrdermsgs", r -> {
            Map<String, String> user = store.find("users", "session_username", r.text("user_id"));
            List<Map<String, String>> rows = new ArrayList<>();
            if (user != null && user.get("department_id").equals(r.text("department_id"))) {
                for (Map<String, String> order : store.where("orders", "session_username", r.text("user_id"))) {
                    if (order.get("order_type").equals(r.text("order_type"))
                            && Store.inRange(order.get("oper_date"), r.text("begin_date"), r.text("end_date"))) {
                        rows.add(0, listRow(store, order, user));
                    }
                }
            }
            return BackendServer.list("queryOrdermsgs", Store.page(rows, r.text("pageInt"), r.text("pageSize")),
                    "查询成功");
        });
        s.on("updateOrdermsg", r -> {
            Map<String, String> order = store.find("orders", "id", r.text("id"));
            if (order == null) {
                return BackendServer.result("updateOrdermsg", "01", "订单不存在");
            }
            if (!ownCustomer(store, r)) {
                return BackendServer.result("updateOrdermsg", "01", "客户不存在");
            }
            for (String key : new String[] {"cust_id", "order_type", "product_id", "product_standard_id",
                    "order_number", "price", "unit", "order_remark"}) {
                order.put(key, r.text(key));
            }
            return BackendServer.result("updateOrdermsg", "00", "修改成功");
        });
        s.on("ddxf_add", r -> {
            if (!ownCustomer(store, r)) {
                return BackendServer.result("ddxf_add", "01", "客户不存在");
            }
            String date = now();
            for (String productId : r.text("product_ids").split(",")) {
                if (productId.isEmpty()) {
                    continue;
                }
                Map<String, String> order = new LinkedHashMap<>();
                order.put("session_username", r.user());
                order.put("cust_id", r.text("cust_id"));
                order.put("order_type", r.text("order_type"));
                order.put("product_id", productId);
                order.put("product_standard_id", r.text("product_standard_id"));
                order.put("order_number", r.text("order_number"));
                order.put("price", r.text("price"));
                order.put("unit", r.text("unit"));
                order.put("order_remark", r.text("order_remark"));
                order.put("oper_addr", r.text("oper_addr"));
                order.put("oper_x", r.text("oper_x"));
                order.put("oper_y", r.text("oper_y"));
                order.put("oper_date", date);
                store.insert("orders", order);
            }
            return BackendServer.result("ddxf_add", "00", "上报成功");
        });
        s.on("xsjh_add", r -> {
            if (!ownCustomer(store, r)) {
                return BackendServer.result("xsjh_add", "01", "客户不存在");
            }
            Map<String, String> plan = new LinkedHashMap<>();
            plan.put("session_username", r.user());
            plan.put("cust_id", r.text("cust_id"));
            plan.put("sales_remark", r.text("sales_remark"));
            plan.put("plancost", r.text("plancost"));
            plan.put("oper_date", now());
            store.insert("sales_plans", plan);
            return BackendServer.result("xsjh_add", "00", "上报成功");
        });
    }

    /** Whether the customer sent as cust_id is one that the caller looks after. */
    private static boolean ownCustomer(Store store, Request r) {
        Map<String, String> customer = store.find("customers", "id", r.text("cust_id"));
        return customer != null && r.user().equals(customer.get("user_id"));
    }

    /** An order as the list shows it, with the names of its product, spec, customer and maker. */
    private static Map<String, String> listRow(Store store, Map<String, String> order, Map<String, String> user) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("id", order.get("id"));
        row.put("product_name", name(store, "products", order.get("product_id"), "product_name"));
        row.put("product_standard_name",
                name(store, "product_standards", order.get("product_standard_id"), "product_standard_name"));
        row.put("price", order.get("price"));
        row.put("order_number", order.get("order_number"));
        row.put("unit", order.get("unit"));
        row.put("item_name", name(store, "customers", order.get("cust_id"), "item_name"));
        row.put("order_remark", order.get("order_remark"));
        row.put("employee_name", user.get("user_name"));
        row.put("department_name", name(store, "departments", user.get("department_id"), "department_name"));
        row.put("oper_addr", order.get("oper_addr"));
        row.put("oper_date", order.get("oper_date"));
        return row;
    }

    /** A column of the row with the given id, or "" when there is none. */
    private static String name(Store store, String table, String id, String column) {
        Map<String, String> row = store.find(table, "id", id);
        return row == null ? "" : row.get(column);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
