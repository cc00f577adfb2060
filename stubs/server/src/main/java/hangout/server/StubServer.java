// Stand-in for the Hangout backend (core: routing, envelope, paging, auth, SMS, files): in-memory replacement served on loopback.
package hangout.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToLongFunction;

/**
 * The stand-in server. Tests use: {@link #start(int)}, {@link #baseUrl()}, {@link #stop()},
 * {@link #smsCode(String, int)}, {@link #setAppVersion(int, String, byte[])} and the public store {@link #db}
 * (see {@link Db} for its layout; only test code may set VIP or paid there).
 */
public class StubServer {
    public static final int OK = 200000, TOKEN_EMPTY = 400000, TOKEN_FAILURE = 400001, FREEZE = 9999, FORBID = 99999,
            IN_APPEAL = 99998, VIP_LIMIT = 40013, DYNAMIC_LIMIT = 43000, VIOLATION = 60001, AUDIT = 60002,
            SWIPE_LIMIT = 94351, INFO_INCOMPLETE = 94352, FAIL = 300000;
    static final int OPEN = 0, AUTH = 1, ANY_STATE = 2;

    /** The in-memory store (public so that test code can read and mutate it). */
    public final Db db = new Db();
    private final HttpServer server;
    private final String base;
    private final List<Route> routes = new ArrayList<>();
    static final SecureRandom RND = new SecureRandom();

    interface Handler { Object handle(Req r) throws Exception; }

    interface Action { void run(Req r) throws Exception; }

    static final class Route { String method; String[] pat; int access; Handler h; }

    static final class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::exchange);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        new UserApi(this);
        new EventApi(this);
        new BusinessApi(this, new DynamicApi(this));
        new PublicApi(this);
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** e.g. "http://127.0.0.1:PORT/"; the app appends relative paths. */
    public String baseUrl() { return base; }

    public void stop() { server.stop(0); }

    /** The last SMS code made for (mobile, type), or null. Types: 1 register, 2 reset password, 3 bind, 0 verifycode. */
    public String smsCode(String mobile, int type) {
        JSONObject c = db.sms.get(mobile + ":" + type);
        return c == null ? null : c.getString("code");
    }

    /** Sets what version/android answers (none by default); the APK bytes are served at the answer's url. */
    public void setAppVersion(int version, String content, byte[] apk) {
        String path = "files/app/hangout-" + version + ".apk";
        db.files.put(path, apk == null ? new byte[0] : apk);
        db.appVersion = obj("version", version, "content", content, "platform", "android", "url", base + path);
    }

    public static void main(String[] a) {
        StubServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
        System.out.println("Hangout stand-in server at " + s.baseUrl());
    }

    // ---- routing ----
    void on(String method, String path, Handler h) { add(method, path, AUTH, h); }
    void open(String method, String path, Handler h) { add(method, path, OPEN, h); }
    /** An authenticated endpoint that answers no data. */
    void act(String method, String path, Action a) { add(method, path, AUTH, r -> { a.run(r); return null; }); }
    void anyState(String method, String path, Handler h) { add(method, path, ANY_STATE, h); }

    private void add(String method, String path, int access, Handler h) {
        Route r = new Route();
        r.method = method; r.pat = path.split("/"); r.access = access; r.h = h;
        routes.add(r);
    }

    private Route find(String method, String[] seg, List<String> vars) {
        Route best = null; int bestLit = -1;
        for (Route r : routes) {
            if (!r.method.equals(method) || r.pat.length != seg.length) continue;
            int lit = 0; boolean ok = true;
            for (int i = 0; i < seg.length && ok; i++) {
                if (r.pat[i].equals("{}")) continue;
                if (r.pat[i].equals(seg[i])) lit++; else ok = false;
            }
            if (ok && lit > bestLit) { best = r; bestLit = lit; }
        }
        if (best != null) for (int i = 0; i < seg.length; i++) if (best.pat[i].equals("{}")) vars.add(seg[i]);
        return best;
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            byte[] raw = ex.getRequestBody().readAllBytes();
            String method = ex.getRequestMethod();
            if ("GET".equals(method) && path.startsWith("files/")) {
                byte[] f = db.files.get(dec(path));
                send(ex, f == null ? 404 : 200, f == null ? new byte[0] : f, type(path));
                return;
            }
            String[] seg = path.split("/");
            for (int i = 0; i < seg.length; i++) seg[i] = dec(seg[i]);
            Req r = new Req(this, ex, raw);
            JSONObject env = new JSONObject();
            int status = 200;
            synchronized (db) {
                Route rt = find(method, seg, r.vars);
                int code = OK; Object data = null; String err = null;
                if (rt == null) { status = 404; code = 404000; err = "no such endpoint: " + method + " " + path; }
                else try {
                    auth(r, rt.access);
                    data = rt.h.handle(r);
                } catch (ApiError e) { code = e.code; err = e.getMessage(); }
                env = obj("code", code, "data", data, "error", err, "serverDate", now());
            }
            send(ex, status, JSON.toJSONString(env, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8),
                    "application/json;charset=UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, obj("code", FAIL, "error", "server error: " + e, "serverDate", now()).toJSONString().getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    private static String type(String p) {
        String ext = p.substring(p.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": case "gif": case "webp": return "image/" + ext;
            case "jpg": case "jpeg": return "image/jpeg";
            case "mp3": case "aac": case "amr": case "m4a": return "audio/" + ext;
            case "apk": return "application/vnd.android.package-archive";
            default: return "application/octet-stream";
        }
    }

    static String dec(String s) { return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8); }

    private void auth(Req r, int access) {
        String tok = r.ex.getRequestHeaders().getFirst("TOKEN");
        JSONObject t = tok == null || tok.isEmpty() ? null : db.tokens.get(tok);
        boolean valid = t != null && t.getLongValue("expireAt") > now() && db.users.containsKey(t.getLongValue("userId"));
        if (valid) { r.uid = t.getLongValue("userId"); r.user = db.users.get(r.uid); }
        if (access == OPEN) return;
        if (tok == null || tok.isEmpty()) throw new ApiError(TOKEN_EMPTY, "请先登录");
        if (!valid) throw new ApiError(TOKEN_FAILURE, "登录已失效，请重新登录");
        if (access == ANY_STATE) return;
        int st = r.user.getIntValue("status");
        String why = r.user.getString("statusReason");
        if (st == 1) throw new ApiError(FREEZE, why == null ? "账号已被冻结" : why);
        if (st == 2) throw new ApiError(FORBID, why == null ? "账号已被封禁" : why);
        if (st == 3) throw new ApiError(IN_APPEAL, "账号申诉处理中");
    }

    static ApiError fail(String msg) { return new ApiError(FAIL, msg); }

    // ---- paging ----
    /** BasePage of the requested 1-based page (echoed even when empty); size from sizeKey, default 20. */
    JSONObject page(Req r, List<?> all, String sizeKey) {
        int page = Math.max(1, r.intv("page", 1));
        int size = r.intv(sizeKey, 20);
        if (size <= 0) size = 20;
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) data.add(all.get(i));
        return obj("currentPageIndex", page, "pageSize", size, "totalCount", all.size(), "totalPage", (all.size() + size - 1) / size, "data", data);
    }

    /** A whole list as page 1. */
    JSONObject all(List<?> items) {
        return obj("currentPageIndex", 1, "pageSize", Math.max(items.size(), 1), "totalCount", items.size(), "totalPage", 1,
                "data", new JSONArray(new ArrayList<>(items)));
    }

    static <T> List<T> sorted(Collection<T> c, ToLongFunction<T> key, boolean desc) {
        List<T> l = new ArrayList<>(c);
        Comparator<T> cmp = Comparator.comparingLong(key);
        l.sort(desc ? cmp.reversed() : cmp);
        return l;
    }

    // ---- users, shared views ----
    JSONObject user(long id) {
        JSONObject u = db.users.get(id);
        if (u == null) throw fail("用户不存在");
        return u;
    }

    JSONObject byMobile(String mobile) {
        if (mobile == null) return null;
        for (JSONObject u : db.users.values()) if (mobile.equals(u.getString("mobile"))) return u;
        return null;
    }

    static boolean vip(JSONObject u) {
        Long v = u.getLong("vipLastDate");
        return v != null && v > now();
    }

    boolean blocked(long a, long b) { return db.blocks.containsKey(Db.k(a, b)) || db.blocks.containsKey(Db.k(b, a)); }

    /** Listed users: profile filled in and not frozen/forbidden. */
    boolean visible(JSONObject u) {
        int st = u.getIntValue("status");
        return u.getBooleanValue("profileUpdated") && st != 1 && st != 2;
    }

    JSONObject seller(long userId) {
        for (JSONObject s : db.sellers.values()) if (s.getLongValue("userId") == userId) return s;
        return null;
    }

    int role(long uid) {
        JSONObject s = seller(uid);
        if (s != null && s.getIntValue("examineStatus") == 2) return 2;
        JSONObject u = db.users.get(uid);
        return u == null || u.getIntValue("role") == 0 ? 1 : u.getIntValue("role");
    }

    static final String[] BRIEF = {"nickName", "avatarAddr", "vipLastDate", "imAccid", "gender", "birthday", "maritalStatus",
            "career", "personalStatus", "lastUpdateLocation", "address"};

    /** The User bean shape. */
    JSONObject brief(long uid) {
        JSONObject u = db.users.get(uid), b = new JSONObject();
        b.put("id", uid);
        if (u == null) return b;
        for (String k : BRIEF) b.put(k, u.get(k));
        b.put("role", role(uid));
        JSONObject s = seller(uid);
        b.put("license", s != null && s.getIntValue("examineStatus") == 2 ? s.getString("license") : u.getString("license"));
        return b;
    }

    /** a blocks b: follows both ways end. */
    void block(long a, long b) {
        db.blocks.put(Db.k(a, b), now());
        db.follows.remove(Db.k(a, b));
        db.follows.remove(Db.k(b, a));
    }

    /** The beans' code list: 1 self, 2 no follow, 3 I follow only, 4 they follow me only, 5 mutual. */
    int rel(long viewer, long target) {
        if (viewer == target) return 1;
        boolean a = db.follows.containsKey(Db.k(viewer, target)), b = db.follows.containsKey(Db.k(target, viewer));
        return a && b ? 5 : a ? 3 : b ? 4 : 2;
    }

    /** (other user, time) of a "from:to" relation map into id (in) or out of id, newest first. */
    static List<long[]> edges(Map<String, Long> m, long id, boolean in) {
        List<long[]> l = new ArrayList<>();
        for (Map.Entry<String, Long> e : m.entrySet()) {
            String[] p = e.getKey().split(":");
            if (Long.parseLong(p[in ? 1 : 0]) == id) l.add(new long[]{Long.parseLong(p[in ? 0 : 1]), e.getValue()});
        }
        l.sort((x, y) -> Long.compare(y[1], x[1]));
        return l;
    }

    /** Attention rows (User + modifyDt) from (userId, time) pairs, skipping missing users. */
    List<JSONObject> attention(List<long[]> pairs) {
        List<JSONObject> l = new ArrayList<>();
        for (long[] p : pairs) {
            if (!db.users.containsKey(p[0])) continue;
            JSONObject b = brief(p[0]);
            b.put("modifyDt", p[1]);
            l.add(b);
        }
        return l;
    }

    /** Caller's location from query lat/lnt (when given). */
    void locate(JSONObject u, Double lat, Double lnt) {
        if (u == null || lat == null || lnt == null) return;
        u.put("lastUpdateLocation", lnt + "," + lat);
        u.put("locationUpdateDt", now());
    }

    /** {lat, lng} from a user's "lng,lat", or null. */
    static double[] loc(JSONObject u) {
        String s = u == null ? null : u.getString("lastUpdateLocation");
        if (s == null || !s.contains(",")) return null;
        try {
            String[] p = s.split(",");
            return new double[]{Double.parseDouble(p[1].trim()), Double.parseDouble(p[0].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Metres between two points. */
    static double dist(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180, dLat = (lat2 - lat1) * r, dLng = (lng2 - lng1) * r;
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Refuses texts with banned (60001) or audited (60002) words. */
    void checkWords(String... texts) {
        for (String t : texts) {
            if (t == null) continue;
            for (String w : db.bannedWords) if (t.contains(w)) throw new ApiError(VIOLATION, "内容含有违规信息");
            for (String w : db.auditWords) if (t.contains(w)) throw new ApiError(AUDIT, "内容需要审核");
        }
    }

    /** Sets or clears a like of 'kind' on target by user (kinds: d dynamic, c comment, e evaluation). */
    void like(String kind, long target, long user, boolean on) {
        String k = kind + ":" + target + ":" + user;
        if (on) db.likes.putIfAbsent(k, now()); else db.likes.remove(k);
    }

    List<Long> likers(String kind, long target) {
        List<Long> l = new ArrayList<>();
        String pre = kind + ":" + target + ":";
        List<Map.Entry<String, Long>> es = new ArrayList<>(db.likes.entrySet());
        es.sort(Map.Entry.comparingByValue());
        for (Map.Entry<String, Long> e : es) if (e.getKey().startsWith(pre)) l.add(Long.parseLong(e.getKey().substring(pre.length())));
        return l;
    }

    void likeInfo(JSONObject v, String kind, long target, long viewer) {
        List<Long> l = likers(kind, target);
        v.put("giveCount", l.size());
        v.put("selfGive", l.contains(viewer));
    }

    /** Default picture (served on loopback) for places where a list must not be empty. */
    String defaultAvatar() { return base + "files/dict/avatar.png"; }

    // ---- SMS ----
    void newSms(String mobile, int type) {
        String code = String.format("%06d", RND.nextInt(1000000));
        db.sms.put(mobile + ":" + type, obj("code", code, "expireAt", now() + db.smsTtl));
        System.out.println("[hangout sms] mobile " + mobile + " type " + type + " code " + code);
    }

    void checkSms(String mobile, int type, String code, boolean consume) {
        JSONObject c = db.sms.get(mobile + ":" + type);
        if (c == null || code == null || !code.equals(c.getString("code")) || c.getLongValue("expireAt") < now())
            throw fail("验证码错误或已过期");
        if (consume) db.sms.remove(mobile + ":" + type);
    }

    // ---- small utils ----
    static long now() { return System.currentTimeMillis(); }

    static String fmt(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ms); }

    static String day(long ms) { return new SimpleDateFormat("yyyy-MM-dd").format(ms); }

    /** ms from "yyyy-MM-dd HH:mm:ss" / "yyyy-MM-dd HH:mm" / a number; 0 when absent or unparsable. */
    static long parseDt(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        if (o == null) return 0;
        String s = o.toString().trim();
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat sf = new SimpleDateFormat(f);
                sf.setLenient(false);
                return sf.parse(s).getTime();
            } catch (Exception ignored) {
            }
        }
        try { return Long.parseLong(s); } catch (NumberFormatException e) { return 0; }
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String sha256(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSONObject from key, value pairs. */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** Copies keys of src into dst; returns dst. */
    static JSONObject copy(JSONObject src, JSONObject dst, String... keys) {
        for (String k : keys) dst.put(k, src.get(k));
        return dst;
    }

    static boolean empty(String s) { return s == null || s.trim().isEmpty(); }

    static JSONArray arr(Object o) {
        if (o instanceof JSONArray) return (JSONArray) o;
        JSONArray a = new JSONArray();
        if (o instanceof Collection) a.addAll((Collection<?>) o);
        else if (o instanceof String && !((String) o).isEmpty()) a.add(o);
        return a;
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            if (!m.containsKey(k)) m.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }
}
