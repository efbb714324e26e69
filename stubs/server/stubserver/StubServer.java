/*
 * Stand-in for the app's backend, which can't be had: a small HTTP
 * server on loopback serving the /api/v1 endpoints the app calls, with real in-memory state seeded
 * from stubs/server/seed.json (system property stub.seed overrides the path), and the images it
 * hands out under /files/. Tests start it in-process (start(port)); as a process:
 * java -cp <test classes>:<android-all jar> stubserver.StubServer [port]  (0 or none = a free port).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer implements HttpHandler {
    static final String[] GROUP_KEYS = {"id", "groupName", "groupLink", "groupIcon", "groupCategory", "groupDiscription",
            "createTime", "city", "status", "sharedTimes", "viewTimes"};
    static final String[] TREND_KEYS = {"id", "familyName", "photoUrl", "text", "createTime", "commentTimes", "likesTimes",
            "viewTimes", "shareTimes", "status", "refGroupId", "trendData"};
    static final String[] COMMENT_KEYS = {"userName", "userIcon", "familyName", "photoUrl", "comment", "createTime"};
    static final int APPROVED = 2;
    static final Comparator<JSONObject> NEWEST = (a, b) -> a.optString("createTime").equals(b.optString("createTime"))
            ? b.optInt("id") - a.optInt("id") : b.optString("createTime").compareTo(a.optString("createTime"));

    /** Every /api/v1 request received, as "endpoint {param=value, ...}" (params sorted by name). */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public final Map<Integer, JSONObject> groups = new LinkedHashMap<>(), trends = new LinkedHashMap<>();
    public final List<JSONObject> comments = new ArrayList<>(), reports = new ArrayList<>();
    /** Users by contributor id (insertOrUpdateUser fields plus shareTimes); joined group ids by contributor. */
    public final Map<String, JSONObject> users = new HashMap<>();
    public final Map<String, List<Integer>> joins = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    public JSONArray categories;
    public JSONObject config;
    int joinFree, nextId;
    final HttpServer http;
    final String base;

    StubServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + port();
        String seed = new String(Files.readAllBytes(Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json"))),
                StandardCharsets.UTF_8).replace("{base}", base);
        for (Matcher m = Pattern.compile("/files/([\\w.-]+)").matcher(seed); m.find(); ) files.put(m.group(1), png(m.group(1)));
        JSONObject s = new JSONObject(seed);
        joinFree = s.getInt("joinFree");
        config = s.getJSONObject("config");
        categories = s.getJSONArray("categories");
        for (String k : new String[] {"groups", "trends", "comments"}) {
            JSONArray a = s.getJSONArray(k);
            for (int i = 0; i < a.length(); i++) add(k, a.getJSONObject(i));
        }
        http.createContext("/", this);
        http.start();
    }

    public static StubServer start(int port) throws Exception {
        return new StubServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("StubServer listening on " + s.base);
    }

    JSONObject add(String kind, JSONObject o) throws Exception {
        nextId = Math.max(nextId, o.optInt("id")) + 1;
        if (!o.has("id")) o.put("id", nextId - 1);
        if (kind.equals("groups")) groups.put(o.getInt("id"), o.put("groupCategory", category(o.getInt("categoryId")).getString("categoryName")));
        else if (kind.equals("trends")) trends.put(o.getInt("id"), o);
        else comments.add(o);
        return o;
    }

    @Override
    public void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath(), type = "application/json; charset=utf-8";
        byte[] out;
        int status = 200;
        try {
            if (path.startsWith("/files/")) {
                synchronized (this) {
                    out = files.get(path.substring(7));
                }
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            } else if (path.startsWith("/api/v1/")) {
                String ep = path.substring(8);
                Map<String, byte[]> uploads = new LinkedHashMap<>();
                Map<String, String> p = params(x, uploads);
                requests.add(ep + " " + new TreeMap<>(p));
                JSONObject r;
                try {
                    r = api(ep, p, uploads);
                } catch (IllegalArgumentException e) {
                    JSONObject err = new JSONObject().put(ep.equals("shareGroupItem") ? "ret" : "code", -1).put("msg", e.getMessage());
                    r = ep.equals("shareGroupItem") ? new JSONObject().put("data", err) : err;
                }
                out = r == null ? null : r.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                out = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        if (out == null) {
            status = 404;
            out = "Not found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    /** Query string and urlencoded or multipart body; multipart files go to uploads (file name to bytes). */
    static Map<String, String> params(HttpExchange x, Map<String, byte[]> uploads) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        form(x.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = x.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        if (!ct.contains("multipart/form-data")) {
            form(body.toString("UTF-8"), p);
            return p;
        }
        String b = body.toString("ISO-8859-1"), d = "--" + ct.substring(ct.indexOf("boundary=") + 9).trim();
        Pattern name = Pattern.compile("(?<!file)name=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\"");
        for (int i = b.indexOf(d), next; i >= 0 && (next = b.indexOf(d, i + d.length())) > 0; i = next) {
            String part = b.substring(i + d.length(), next);
            int h = part.indexOf("\r\n\r\n");
            Matcher n = name.matcher(part), f = file.matcher(part);
            if (h < 0 || !n.find() || n.start() > h) continue;
            String v = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (f.find() && f.start() < h) uploads.put(f.group(1), v.getBytes(StandardCharsets.ISO_8859_1));
            else p.put(n.group(1), new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).replaceAll("[\r\n]+$", ""));
        }
        return p;
    }

    static void form(String s, Map<String, String> p) throws IOException {
        if (s == null) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (!kv.isEmpty()) p.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8"), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
        }
    }

    synchronized JSONObject api(String ep, Map<String, String> p, Map<String, byte[]> uploads) throws Exception {
        switch (ep) {
            case "findCategorys":
                return new JSONObject().put("data", categories);
            case "findGroupItems": {
                String cat = p.get("categoryId"), kw = p.containsKey("keyword") ? p.get("keyword").toLowerCase() : null;
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject g : groups.values())
                    if (g.optInt("status") == APPROVED && (cat == null || g.optInt("categoryId") == num(p, "categoryId"))
                            && (!"true".equals(p.get("isPopular")) || g.optBoolean("popular")) && where(g, p)
                            && (kw == null || (g.optString("groupName") + "\n" + g.optString("groupDiscription")).toLowerCase().contains(kw)))
                        rows.add(g);
                Comparator<JSONObject> order = NEWEST;
                String[] sorts = {"viewsort", "viewTimes", "jionsort", "sharedTimes", "timesort", "createTime"};
                for (int i = 4; i >= 0; i -= 2) if (p.containsKey(sorts[i])) order = by(sorts[i + 1], num(p, sorts[i]) == 0, NEWEST);
                Collections.sort(rows, order);
                return page(rows, p, GROUP_KEYS);
            }
            case "findGroupItemById":
                return new JSONObject().put("data", out(find(groups, num(p, "id"), "Group"), GROUP_KEYS));
            case "findMyGroupItems":
                return page(mine(groups, p), p, GROUP_KEYS);
            case "findMySharedItems": {
                List<JSONObject> rows = new ArrayList<>();
                for (int id : joined(req(p, "contributor"))) if (groups.containsKey(id)) rows.add(groups.get(id));
                return page(rows, p, GROUP_KEYS);
            }
            case "shareGroupItem": {
                String link = req(p, "groupLink").trim(), desc = req(p, "groupDiscription").trim();
                req(p, "contributor");
                if (!link.contains("chat.whatsapp") && !link.contains("t.me")) throw new IllegalArgumentException("Invalid group link");
                for (JSONObject g : groups.values())
                    if (g.optString("groupLink").equals(link)) throw new IllegalArgumentException("This group has already been shared");
                JSONObject c = category(num(p, "groupCategoryId"));
                JSONObject g = fill(new JSONObject(), p).put("groupLink", link).put("groupDiscription", desc)
                        .put("groupName", desc.split("\n")[0].substring(0, Math.min(40, desc.split("\n")[0].length())))
                        .put("groupIcon", c.getString("categoryIcon")).put("categoryId", c.getInt("categoryId"))
                        .put("sharedTimes", 0).put("viewTimes", 0);
                add("groups", g);
                return new JSONObject().put("data", new JSONObject().put("ret", 1).put("msg", "Success"));
            }
            case "del":
                groups.remove(own(find(groups, num(p, "id"), "Group"), p).getInt("id"));
                return ok("Deleted");
            case "joinGroupItem": {
                JSONObject g = find(groups, num(p, "groupId"), "Group");
                List<Integer> mine = joined(req(p, "contributor"));
                if (mine.contains(g.getInt("id"))) return ok(0, "Already joined");
                JSONObject u = users.get(p.get("contributor"));
                if (mine.size() >= joinFree + (u == null ? 0 : u.optInt("shareTimes")))
                    return ok(-2, "Share the app to join more groups");
                mine.add(0, g.getInt("id"));
                g.put("sharedTimes", g.optInt("sharedTimes") + 1);
                return ok("Joined");
            }
            case "report":
            case "trendReport": {
                boolean group = ep.equals("report");
                String key = group ? "groupId" : "trendId";
                find(group ? groups : trends, num(p, key), group ? "Group" : "Post");
                reports.add(new JSONObject().put(key, num(p, key)).put("reason", req(p, "reason")).put("createTime", now()));
                return ok("Reported");
            }
            case "incrShareTimes": {
                JSONObject u = user(req(p, "contributor"));
                u.put("shareTimes", u.optInt("shareTimes") + num(p, "num"));
                return ok("Success");
            }
            case "incrViewTimesbyId":
                return count(find(groups, num(p, "id"), "Group"), "viewTimes");
            case "incrTrendViewTimesbyId":
                return count(find(trends, num(p, "id"), "Post"), "viewTimes");
            case "incrTrendLikeTimesbyId":
                return count(find(trends, num(p, "id"), "Post"), "likesTimes");
            case "incrTrendShareTimesbyId":
                return count(find(trends, num(p, "id"), "Post"), "shareTimes");
            case "findTrend": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject t : trends.values()) if (t.optInt("status") == APPROVED && where(t, p)) rows.add(t);
                Collections.sort(rows, NEWEST);
                return page(rows, p, TREND_KEYS);
            }
            case "findTrendById":
                return new JSONObject().put("data", out(find(trends, num(p, "id"), "Post"), TREND_KEYS));
            case "findMyTrends":
                return page(mine(trends, p), p, TREND_KEYS);
            case "addTrend": {
                req(p, "contributor");
                req(p, "text");
                JSONArray images = new JSONArray();
                for (Map.Entry<String, byte[]> e : uploads.entrySet()) {
                    String name = "upload" + nextId++ + (e.getKey().toLowerCase().endsWith(".png") ? ".png" : ".jpg");
                    files.put(name, e.getValue());
                    images.put(new JSONObject().put("url", base + "/files/" + name).put("type", 1));
                }
                add("trends", fill(new JSONObject(), p).put("trendData", images).put("commentTimes", 0).put("likesTimes", 0)
                        .put("viewTimes", 0).put("shareTimes", 0));
                return ok("Success");
            }
            case "updateMyTrend":
                fill(own(find(trends, num(p, "id"), "Post"), p), p);
                return ok("Updated");
            case "deleteMyTrend":
                trends.remove(own(find(trends, num(p, "id"), "Post"), p).getInt("id"));
                return ok("Deleted");
            case "getCommentsByGroupId":
            case "getCommentsByTrendId": {
                String key = ep.endsWith("GroupId") ? "groupId" : "trendId";
                int id = num(p, key);
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject c : comments) if (c.has(key) && c.getInt(key) == id) rows.add(c);
                Collections.sort(rows, NEWEST);
                return page(rows, p, COMMENT_KEYS);
            }
            case "addComment":
                find(groups, num(p, "groupId"), "Group");
                add("comments", new JSONObject().put("groupId", num(p, "groupId")).put("contributor", p.get("contributor"))
                        .put("userName", req(p, "userName")).put("userIcon", p.getOrDefault("userIcon", ""))
                        .put("comment", req(p, "comment")).put("createTime", now()));
                return ok("Success");
            case "addTrendComment": {
                JSONObject t = find(trends, num(p, "trendId"), "Post");
                add("comments", new JSONObject().put("trendId", num(p, "trendId")).put("contributor", p.get("contributor"))
                        .put("familyName", req(p, "familyName")).put("photoUrl", p.getOrDefault("photoUrl", ""))
                        .put("comment", req(p, "comment")).put("createTime", now()));
                return count(t, "commentTimes");
            }
            case "getShareConfig":
                return new JSONObject().put("data", config);
            case "insertOrUpdateUser": {
                JSONObject u = user(req(p, "contributor"));
                for (Map.Entry<String, String> e : p.entrySet()) u.put(e.getKey(), e.getValue());
                return ok("Success");
            }
            default:
                return null;
        }
    }

    /** Writes the submitted fields of a new or edited group or post; it is approved at once (no moderator). */
    JSONObject fill(JSONObject o, Map<String, String> p) throws Exception {
        for (Map.Entry<String, String> e : p.entrySet()) if (!e.getKey().equals("id")) o.put(e.getKey(), e.getValue());
        if (p.containsKey("refGroupId")) o.put("refGroupId", num(p, "refGroupId"));
        if (!o.has("createTime")) o.put("createTime", now());
        if (p.containsKey("countryIso")) o.put("countryIso", iso(p.get("countryIso")));
        return o.put("status", APPROVED);
    }

    /** City wins over country, as the app sends them; an empty filter matches all. */
    static boolean where(JSONObject o, Map<String, String> p) {
        String city = p.get("city"), country = iso(p.get("country"));
        if (city != null && !city.isEmpty()) return city.equalsIgnoreCase(o.optString("city"));
        return country.isEmpty() || country.equals(o.optString("countryIso"));
    }

    /** ISO code of a country given as a code or as its English name (the app sends both forms). */
    static String iso(String c) {
        if (c == null || c.trim().length() < 3) return c == null ? "" : c.trim().toUpperCase(Locale.ROOT);
        for (String code : Locale.getISOCountries())
            if (new Locale("", code).getDisplayCountry(Locale.ENGLISH).equalsIgnoreCase(c.trim())) return code;
        return c.trim();
    }

    static Comparator<JSONObject> by(String key, boolean desc, Comparator<JSONObject> then) {
        Comparator<JSONObject> c = (a, b) -> key.equals("createTime") ? a.optString(key).compareTo(b.optString(key))
                : Integer.compare(a.optInt(key), b.optInt(key));
        return (desc ? c.reversed() : c).thenComparing(then);
    }

    List<JSONObject> mine(Map<Integer, JSONObject> m, Map<String, String> p) {
        String who = req(p, "contributor");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : m.values()) if (who.equals(o.optString("contributor"))) rows.add(o);
        Collections.sort(rows, NEWEST);
        return rows;
    }

    List<Integer> joined(String contributor) {
        if (!joins.containsKey(contributor)) joins.put(contributor, new ArrayList<Integer>());
        return joins.get(contributor);
    }

    JSONObject user(String contributor) throws Exception {
        if (!users.containsKey(contributor)) users.put(contributor, new JSONObject().put("contributor", contributor).put("shareTimes", 0));
        return users.get(contributor);
    }

    JSONObject category(int id) throws Exception {
        for (int i = 0; i < categories.length(); i++)
            if (categories.getJSONObject(i).getInt("categoryId") == id) return categories.getJSONObject(i);
        throw new IllegalArgumentException("Unknown category");
    }

    static JSONObject page(List<JSONObject> rows, Map<String, String> p, String[] keys) throws Exception {
        int page = p.containsKey("page") ? Math.max(1, num(p, "page")) : 1, size = p.containsKey("pagesize") ? Math.max(1, num(p, "pagesize")) : 10;
        JSONArray a = new JSONArray();
        for (long i = (long) (page - 1) * size; i < Math.min(rows.size(), (long) page * size); i++) a.put(out(rows.get((int) i), keys));
        return new JSONObject().put("data", new JSONObject().put("Total", rows.size()).put("Rows", a));
    }

    static JSONObject out(JSONObject o, String[] keys) throws Exception {
        return new JSONObject(o, keys);
    }

    static JSONObject find(Map<Integer, JSONObject> m, int id, String what) {
        if (!m.containsKey(id)) throw new IllegalArgumentException(what + " not found");
        return m.get(id);
    }

    static JSONObject own(JSONObject o, Map<String, String> p) {
        if (!req(p, "contributor").equals(o.optString("contributor"))) throw new IllegalArgumentException("Not yours");
        return o;
    }

    static JSONObject count(JSONObject o, String key) throws Exception {
        o.put(key, o.optInt(key) + 1);
        return ok("Success");
    }

    static JSONObject ok(String msg) throws Exception {
        return ok(1, msg);
    }

    static JSONObject ok(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    static String req(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw new IllegalArgumentException("Missing " + key);
        return v;
    }

    static int num(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(req(p, key).trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid " + key);
        }
    }

    String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A small solid PNG, its colour taken from the name so images tell apart. */
    static byte[] png(String name) throws IOException {
        BufferedImage im = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 255) / 255f, 0.6f, 0.85f);
        for (int i = 0; i < 256; i++) im.setRGB(i % 16, i / 16, rgb);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(im, "png", o);
        return o.toByteArray();
    }
}
