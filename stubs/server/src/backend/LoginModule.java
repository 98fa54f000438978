/*
 * Stand-in for the company backend (stubs/server): logging in and the user's role.
 */
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

/** userlogin and lnwq_role_query, over the users table. */
final class LoginModule {
    private LoginModule() {
    }

    static void register(BackendServer s) {
        s.on("userlogin", r -> {
            Map<String, String> user = s.store.find("users", "session_username", r.user());
            if (user == null || !user.get("password").equals(r.text("password"))) {
                return BackendServer.result("userlogin", "01", "用户名或密码错误");
            }
            Map<String, Object> reply = BackendServer.result("userlogin", "00", "登录成功");
            @SuppressWarnings("unchecked")
            Map<String, Object> inner = (Map<String, Object>) reply.get("userlogin");
            for (String key : new String[] {"companyid", "session_username", "map_type",
                    "location_type", "notice", "sentnum", "power_code"}) {
                inner.put(key, user.get(key));
            }
            return reply;
        });
        s.on("lnwq_role_query", r -> {
            Map<String, String> user = s.store.find("users", "session_username", r.user());
            if (user == null) {
                return BackendServer.result("lnwq_role_query", "01", "无此用户");
            }
            Map<String, Object> role = new LinkedHashMap<>();
            role.put("powerflag", user.get("power_code"));
            role.put("powerflag_ghgl", user.get("powerflag_ghgl"));
            role.put("cwjl", user.get("cwjl"));
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("lnwq_role_query", role);
            reply.put("resultCode", "00");
            reply.put("resultMsg", "查询成功");
            return reply;
        });
    }
}
