// Stand-in for the Hangout backend (accounts, profiles, follows, visits, likes, blacklist, nearby, match): in-memory replacement served on loopback.
package hangout.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static hangout.server.StubServer.*;

final class UserApi {
    private final StubServer s;
    private final Db db;
    static final String[] EDIT = {"nickName", "birthday", "personalStatus", "gender", "maritalStatus", "hometown", "career",
            "school", "labels", "skills", "description", "audioAddr", "avatarAddr", "profilePhotos", "interestedGender"};
    static final String[] PROFILE = {"id", "userNo", "mobile", "nickName", "avatarAddr", "profilePhotos", "gender", "birthday",
            "maritalStatus", "personalStatus", "hometown", "career", "school", "labels", "skills", "description", "audioAddr",
            "interestedGender", "vipLastDate", "imAccid", "lastUpdateLocation", "locationUpdateDt", "address", "setting", "profileUpdated"};

    UserApi(StubServer s) {
        this.s = s;
        db = s.db;
        s.open("GET", "user/verifycode", r -> { s.newSms(r.req("mobile"), 0); return null; });
        s.open("GET", "user/sms/code", this::sendSms);
        s.open("POST", "user/sms/code", r -> { s.checkSms(r.req("mobile"), r.intv("type", 0), r.req("code"), false); return null; });
        s.on("PUT", "user/bind", this::bind);
        s.open("POST", "user/login/password", r -> {
            JSONObject u = s.byMobile(r.req("mobile"));
            if (u == null || !sha256(r.req("password")).equals(u.getString("pwHash"))) throw fail("手机号或密码错误");
            return login(u);
        });
        s.open("POST", "user/login/wx", this::loginWx);
        s.open("POST", "user/register", r -> {
            String m = r.req("mobile"), pw = r.req("password");
            s.checkSms(m, 1, r.req("code"), true);
            if (s.byMobile(m) != null) throw fail("该手机号已注册");
            newUser().fluentPut("mobile", m).put("pwHash", sha256(pw));
            return null;
        });
        s.open("PUT", "user/password", r -> {
            String m = r.req("mobile"), pw = r.req("password");
            s.checkSms(m, 2, r.req("code"), true);
            JSONObject u = s.byMobile(m);
            if (u == null) throw fail("该手机号未注册");
            u.put("pwHash", sha256(pw));
            db.tokens.values().removeIf(t -> t.getLongValue("userId") == u.getLongValue("id"));
            return null;
        });
        s.on("GET", "user/profile", r -> r.has("userid") ? details(r.lng("userid"), r.uid) : profile(r.user));
        s.on("POST", "user/profile", this::edit);
        s.on("GET", "user/search/list", r -> {
            String no = r.req("userNo");
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject u : sorted(db.users.values(), u -> u.getLongValue("id"), false))
                if (s.visible(u) && u.getString("userNo").startsWith(no) && !s.blocked(r.uid, u.getLongValue("id"))) l.add(s.brief(u.getLongValue("id")));
            return l;
        });
        s.on("GET", "user/favorites", r -> s.page(r, s.attention(edges(db.follows, r.uid, false)), "pageSize"));
        s.on("POST", "user/favorites", r -> {
            long id = target(r, r.body.getLongValue("id"));
            if (s.blocked(r.uid, id)) throw fail("无法关注该用户");
            db.follows.putIfAbsent(Db.k(r.uid, id), now());
            return s.rel(r.uid, id);
        });
        s.on("DELETE", "user/favorites", r -> {
            long id = r.body.getLongValue("id");
            db.follows.remove(Db.k(r.uid, id));
            return s.rel(r.uid, id);
        });
        s.on("GET", "user/fans", r -> s.page(r, s.attention(edges(db.follows, r.uid, true)), "pageSize"));
        s.on("GET", "user/visit/record/me", r -> {
            r.user.put("unreadVisitCount", 0);
            return s.page(r, s.attention(unblocked(r.uid, edges(db.visits, r.uid, true))), "pageCount");
        });
        s.act("POST", "user/visit/record/{}", r -> {
            long id = r.varLong(0);
            JSONObject t = s.user(id);
            JSONObject set = r.user.getJSONObject("setting");
            boolean stealth = vip(r.user) && set != null && set.getIntValue("vipStealthVisiting") == 1;
            if (id != r.uid && !stealth) {
                db.visits.put(Db.k(r.uid, id), now());
                t.put("unreadVisitCount", t.getIntValue("unreadVisitCount") + 1);
            }
        });
        s.act("POST", "user/ups", r -> db.ups.putIfAbsent(Db.k(r.uid, target(r, r.body.getLongValue("id"))), now()));
        s.on("GET", "user/like/record/me", r -> {
            if (!vip(r.user)) throw new ApiError(VIP_LIMIT, "开通会员后可查看谁喜欢了我");
            Map<String, Long> likes = new HashMap<>(db.ups);
            db.swipes.forEach((k, w) -> { if (w.getIntValue("type") == 1) likes.merge(k, w.getLongValue("time"), Math::max); });
            return s.page(r, s.attention(unblocked(r.uid, edges(likes, r.uid, true))), "pageCount");
        });
        s.act("POST", "user/blacklist/{}", r -> {
            s.block(r.uid, target(r, r.varLong(0)));
        });
        s.on("GET", "user/blacklist", r -> s.page(r, s.attention(edges(db.blocks, r.uid, false)), "pageCount"));
        s.act("PUT", "user/blacklist/{}", r -> db.blocks.remove(Db.k(r.uid, r.varLong(0))));
        s.act("POST", "user/setting/vip", r -> {
            if (!vip(r.user)) throw new ApiError(VIP_LIMIT, "该功能仅限会员使用");
            r.user.put("setting", obj("vipStealthVisiting", r.body.getInteger("vipStealthVisiting")));
        });
        s.act("PUT", "lbs/user/location/update", r -> {
            Double lat = r.dbl("lat"), lnt = r.has("lnt") ? r.dbl("lnt") : r.dbl("lng");
            s.locate(r.user, lat, lnt);
            if (r.str("address") != null) r.user.put("address", r.str("address"));
        });
        s.on("GET", "user/nearby", r -> s.page(r, near(r, false), "pageSize"));
        s.on("GET", "match/users", r -> s.page(r, near(r, true), "pageSize"));
        s.on("POST", "match/{}/1", r -> swipe(r, 1));
        s.on("POST", "match/{}/2", r -> swipe(r, 2));
    }

    private Object sendSms(Req r) {
        String m = r.req("mobile");
        int type = r.intv("type", 0);
        JSONObject u = s.byMobile(m);
        if (type == 1 && u != null) throw fail("该手机号已注册");
        if (type == 2 && u == null) throw fail("该手机号未注册");
        s.newSms(m, type);
        return u != null ? 1 : 2;
    }

    private Object bind(Req r) {
        String m = r.req("mobile"), pw = r.str("password");
        s.checkSms(m, 3, r.req("code"), true);
        JSONObject me = r.user, other = s.byMobile(m);
        if (other == me) return null;
        if (other != null) {
            other.put("wxId", me.getString("wxId"));
            me.remove("wxId");
            if (empty(me.getString("mobile"))) {
                db.users.remove(r.uid);
                db.tokens.values().removeIf(t -> t.getLongValue("userId") == r.uid);
            }
        } else {
            if (empty(pw)) throw fail("请设置密码");
            me.put("mobile", m);
            me.put("pwHash", sha256(pw));
        }
        return null;
    }

    private Object loginWx(Req r) {
        String code = r.req("code");
        JSONObject u = null;
        for (JSONObject x : db.users.values()) if (code.equals(x.getString("wxId"))) u = x;
        if (u == null) {
            u = newUser();
            u.put("wxId", code);
        }
        String loc = r.str("location");
        if (loc != null && loc.contains(",")) {
            u.put("lastUpdateLocation", loc);
            u.put("locationUpdateDt", now());
        }
        return login(u);
    }

    private JSONObject newUser() {
        long id = db.next("user");
        JSONObject u = obj("id", id, "userNo", String.valueOf(100000 + id), "role", 1, "status", 0, "profileUpdated", false, "gender", 0,
                "maritalStatus", 0, "interestedGender", 3, "imAccid", "hangout" + id, "imToken", hex(16), "profilePhotos", new JSONArray(),
                "setting", new JSONObject(), "createDt", now());
        db.users.put(id, u);
        return u;
    }

    private JSONObject login(JSONObject u) {
        String token = hex(20);
        db.tokens.put(token, obj("userId", u.getLongValue("id"), "expireAt", now() + db.tokenTtl));
        return obj("token", token, "imAccid", u.getString("imAccid"), "imToken", u.getString("imToken"),
                "profileUpdated", u.getBooleanValue("profileUpdated"), "profile", profile(u), "setting", u.getJSONObject("setting"));
    }

    /** The caller's own ProfileBean. */
    private JSONObject profile(JSONObject u) {
        long id = u.getLongValue("id");
        JSONObject p = copy(u, s.brief(id), PROFILE);
        p.putAll(obj("fansCount", edges(db.follows, id, true).size(), "favoritesCount", edges(db.follows, id, false).size(), "visitCount", edges(db.visits, id, true).size(),
                "unreadVisitCount", u.getIntValue("unreadVisitCount"),
                "matchCount", db.swipes.entrySet().stream().filter(e -> e.getKey().endsWith(":" + id) && e.getValue().getIntValue("type") == 1).count()));
        counts(p, id);
        return p;
    }

    private void counts(JSONObject p, long id) {
        p.putAll(obj("likeCount", edges(db.ups, id, true).size(), "activityCount", db.events.values().stream().filter(e -> e.getLongValue("createUser") == id).count(),
                "trendsCount", db.dynamics.values().stream().filter(d -> d.getLongValue("publishUser") == id).count()));
    }

    /** UserDetails of id as seen by viewer. */
    private JSONObject details(long id, long viewer) {
        JSONObject u = s.user(id), d = copy(u, s.brief(id), "userNo", "hometown", "school", "description", "skills", "labels", "audioAddr", "locationUpdateDt");
        d.putAll(obj("profilePhotos", photos(u), "relationship", s.rel(viewer, id), "like", db.ups.containsKey(Db.k(viewer, id))));
        counts(d, id);
        return d;
    }

    /** profilePhotos, never empty ([0] = avatar). */
    private JSONArray photos(JSONObject u) {
        JSONArray a = new JSONArray(new ArrayList<>(arr(u.get("profilePhotos"))));
        if (a.isEmpty()) a.add(u.getString("avatarAddr") != null ? u.getString("avatarAddr") : s.defaultAvatar());
        return a;
    }

    private Object edit(Req r) {
        JSONObject u = r.user, b = r.body;
        s.checkWords(b.getString("nickName"), b.getString("personalStatus"), b.getString("description"));
        for (String k : EDIT) {
            if (!b.containsKey(k)) continue;
            if (k.equals("gender") && u.getIntValue("gender") != 0) continue;
            u.put(k, b.get(k));
        }
        u.put("profileUpdated", !empty(u.getString("nickName")) && u.getIntValue("gender") > 0
                && !empty(u.getString("avatarAddr")) && !empty(u.getString("birthday")));
        return null;
    }

    private long target(Req r, long id) {
        s.user(id);
        if (id == r.uid) throw fail("不能对自己操作");
        return id;
    }

    private List<long[]> unblocked(long me, List<long[]> l) {
        l.removeIf(p -> s.blocked(me, p[0]));
        return l;
    }

    /** Users near (lat, lnt), nearest first; match = swipe candidates (not swiped yet, role 1, wanted gender). */
    private List<JSONObject> near(Req r, boolean match) {
        Double lat = r.dbl("lat"), lnt = r.dbl("lnt");
        s.locate(r.user, lat, lnt);
        long me = r.uid;
        JSONObject self = r.user;
        double[] at = lat != null && lnt != null ? new double[]{lat, lnt} : loc(self);
        int want = self.getIntValue("interestedGender");
        List<Object[]> l = new ArrayList<>();
        for (JSONObject u : db.users.values()) {
            long id = u.getLongValue("id");
            if (id == me || !s.visible(u) || s.blocked(me, id)) continue;
            if (!match && r.has("type") && u.getIntValue("gender") != r.intv("type", 0)) continue;
            if (match && (s.role(id) == 2 || db.swipes.containsKey(Db.k(me, id))
                    || (want == 1 || want == 2) && u.getIntValue("gender") != want)) continue;
            double[] p = loc(u);
            double dd = p == null || at == null ? Double.MAX_VALUE : dist(at[0], at[1], p[0], p[1]);
            JSONObject b = s.brief(id);
            if (match) b.put("images", photos(u));
            l.add(new Object[]{dd, b});
        }
        l.sort((x, y) -> Double.compare((double) x[0], (double) y[0]));
        List<JSONObject> out = new ArrayList<>();
        for (Object[] o : l) out.add((JSONObject) o[1]);
        return out;
    }

    private Object swipe(Req r, int type) {
        long id = target(r, r.varLong(0));
        if (!r.user.getBooleanValue("profileUpdated")) throw new ApiError(INFO_INCOMPLETE, "请先完善个人资料");
        String today = day(now());
        long n = db.swipes.entrySet().stream().filter(e -> e.getKey().startsWith(r.uid + ":") && day(e.getValue().getLongValue("time")).equals(today)).count();
        if (!vip(r.user) && n >= db.swipesPerDay) throw new ApiError(SWIPE_LIMIT, "今日滑动次数已用完，开通会员不限次数");
        db.swipes.put(Db.k(r.uid, id), obj("type", type, "time", now()));
        JSONObject back = db.swipes.get(Db.k(id, r.uid));
        if (type == 1 && back != null && back.getIntValue("type") == 1) return s.brief(id);
        return null;
    }
}
