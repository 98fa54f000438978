/*
 * Stand-in for the company backend (stubs/server): its tables, kept in memory and seeded from
 * one small data file, and the files that the app uploads.
 */
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows are maps of column to text. The data file holds sections: a line "[table]", a line of
 * column names separated by "|", then one row a line; "#" starts a comment line.
 */
public final class Store {
    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final Map<String, Integer> nextId = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    public static Store load(Path seed) throws IOException {
        Store store = new Store();
        String table = null;
        String[] columns = null;
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[")) {
                table = line.substring(1, line.indexOf(']'));
                columns = null;
            } else if (columns == null) {
                columns = line.split("\\|", -1);
            } else {
                String[] values = line.split("\\|", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < columns.length; i++) {
                    row.put(columns[i], i < values.length ? values[i] : "");
                }
                store.insert(table, row);
            }
        }
        return store;
    }

    public synchronized List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Adds a row; a row without an id gets the next one of its table. */
    public synchronized Map<String, String> insert(String table, Map<String, String> row) {
        int next = nextId.getOrDefault(table, 1);
        String id = row.get("id");
        if (id == null || id.isEmpty()) {
            row.put("id", String.valueOf(next));
        } else if (id.matches("\\d+")) {
            next = Math.max(next, Integer.parseInt(id));
        }
        nextId.put(table, next + 1);
        table(table).add(row);
        return row;
    }

    /** The rows of a table whose column key holds value. */
    public synchronized List<Map<String, String>> where(String table, String key, String value) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : table(table)) {
            if (value.equals(row.get(key))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The first row whose column key holds value, or null. */
    public synchronized Map<String, String> find(String table, String key, String value) {
        List<Map<String, String>> rows = where(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Keeps an uploaded file and returns the path under which GET /files/ serves it. */
    public synchronized String putFile(String name, byte[] data) {
        String key = files.size() + 1 + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(key, data);
        return "files/" + key;
    }

    public synchronized byte[] getFile(String key) {
        return files.get(key);
    }

    /** Page pageInt (from 1) of pageSize rows. */
    public static <T> List<T> page(List<T> rows, String pageInt, String pageSize) {
        int size = Integer.parseInt(pageSize);
        int from = (Integer.parseInt(pageInt) - 1) * size;
        return new ArrayList<>(rows.subList(Math.min(from, rows.size()),
                Math.min(from + size, rows.size())));
    }

    /** Whether date (yyyy-MM-dd...) lies within begin and end, either of which may be empty. */
    public static boolean inRange(String date, String begin, String end) {
        String day = date.length() > 10 ? date.substring(0, 10) : date;
        return (begin == null || begin.isEmpty() || day.compareTo(begin) >= 0)
                && (end == null || end.isEmpty() || day.compareTo(end) <= 0);
    }

    /** The rows, latest oper_date first (the later id first within one second). */
    public static List<Map<String, String>> newestFirst(List<Map<String, String>> table) {
        List<Map<String, String>> rows = new ArrayList<>(table);
        rows.sort(Comparator.comparing((Map<String, String> row) -> row.get("oper_date"))
                .thenComparing(row -> Integer.parseInt(row.get("id"))).reversed());
        return rows;
    }
}
