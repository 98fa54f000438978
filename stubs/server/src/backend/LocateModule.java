/*
 * Stand-in for the company backend (stubs/server): sign-ins and where the staff have been.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * userSignIn_Newstand stores a sign-in; getaddress (locate now) and gethisaddress (a day's track)
 * answer from the points that sign-ins, photo uploads and orders carry.
 */
final class LocateModule {
    private LocateModule() {
    }

    static void register(BackendServer s) {
        s.on("userSignIn_Newstand", r -> {
            if (s.store.find("users", "session_username", r.user()) == null) {
                return BackendServer.result("userSignIn_Newstand", "01", "无此用户");
            }
            byte[] photo = r.bytes("filedata");
            Map<String, String> row = new LinkedHashMap<>();
            row.put("user", r.user());
            row.put("timecard_type", r.text("timecard_type"));
            row.put("sign_note", r.text("sign_note"));
            row.put("address", r.text("address"));
            row.put("latitude", r.text("latitude"));
            row.put("longitude", r.text("longitude"));
            row.put("photo", photo.length == 0 ? "" : s.store.putFile(r.text("filename"), photo));
            row.put("oper_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            s.store.insert("signins", row);
            return BackendServer.result("userSignIn_Newstand", "00", "签到成功");
        });
        // The map reads "terminal,latitude,longitude,00,time", or "terminal,code,message".
        s.on("getaddress", r -> {
            String terminal = r.text("terminalCode");
            List<String[]> points = points(s.store, terminal);
            if (points.isEmpty()) {
                return BackendServer.text(terminal + ",01,暂无该人员的位置信息");
            }
            String[] last = points.get(0);
            return BackendServer.text(terminal + "," + last[1] + "," + last[2] + ",00," + last[0]);
        });
        s.on("gethisaddress", r -> {
            String date = r.text("date");
            List<Map<String, String>> rows = new ArrayList<>();
            for (String[] p : points(s.store, r.text("terminalCode"))) {
                if (Store.inRange(p[0], date, date)) {
                    Map<String, String> item = new LinkedHashMap<>();
                    item.put("time", p[0]);
                    item.put("x", p[1]);
                    item.put("y", p[2]);
                    rows.add(item);
                }
            }
            return BackendServer.list("gethisaddress", rows, "查询成功");
        });
    }

    /**
     * The user's located points as {time, latitude, longitude, id}, newest first (the later id first within one
     * second); points at 0 are no fix.
     */
    private static List<String[]> points(Store store, String user) {
        List<String[]> points = new ArrayList<>();
        add(points, store.where("signins", "user", user), "latitude", "longitude");
        add(points, store.where("photos", "user", user), "x", "y");
        add(points, store.where("orders", "session_username", user), "oper_x", "oper_y");
        points.sort(Comparator.comparing((String[] p) -> p[0])
                .thenComparing(p -> Integer.parseInt(p[3])).reversed());
        return points;
    }

    private static void add(List<String[]> points, List<Map<String, String>> rows, String lat, String lon) {
        for (Map<String, String> row : rows) {
            String time = row.get("oper_date");
            try {
                if (time != null && (Double.parseDouble(row.get(lat)) != 0 || Double.parseDouble(row.get(lon)) != 0)) {
                    points.add(new String[] {time, row.get(lat), row.get(lon), row.get("id")});
                }
            } catch (NullPointerException | NumberFormatException e) {
                // the row carries no point
            }
        }
    }
}
