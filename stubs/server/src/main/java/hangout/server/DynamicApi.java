// Stand-in for the Hangout backend (dynamics/trends, comments, replies, likes): in-memory replacement served on loopback.
package hangout.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static hangout.server.StubServer.*;

final class DynamicApi {
    private final StubServer s;
    private final Db db;

    DynamicApi(StubServer s) {
        this.s = s;
        db = s.db;
        s.on("GET", "trends", r -> {
            Double lat = r.dbl("lat"), lnt = r.dbl("lnt");
            s.locate(r.user, lat, lnt);
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject d : sorted(db.dynamics.values(), d -> d.getLongValue("publishDt"), true))
                if (!s.blocked(r.uid, d.getLongValue("publishUser"))
                        && (!r.has("type") || s.brief(d.getLongValue("publishUser")).getIntValue("gender") == r.intv("type", 0))) l.add(view(d, r.uid, false));
            // nearest first (newest first among equals); posts without a place last
            if (lat != null && lnt != null) l.sort(Comparator.comparingDouble(d -> d.get("lat") != null && d.get("lnt") != null
                    ? dist(lat, lnt, d.getDoubleValue("lat"), d.getDoubleValue("lnt")) : Double.MAX_VALUE));
            return s.page(r, l, "pageCount");
        });
        s.on("GET", "trends/self", r -> {
            long uid = r.lng("userId");
            List<JSONObject> l = new ArrayList<>();
            if (!s.blocked(r.uid, uid))
                for (JSONObject d : sorted(db.dynamics.values(), d -> d.getLongValue("publishDt"), true))
                    if (d.getLongValue("publishUser") == uid) l.add(view(d, r.uid, false));
            l.sort((a, b) -> Long.compare(b.getLong("top") == null ? 0 : b.getLongValue("top"), a.getLong("top") == null ? 0 : a.getLongValue("top")));
            return s.page(r, l, "pageCount");
        });
        s.act("POST", "trends/ios", r -> {
            JSONObject b = r.body;
            String content = b.getString("content");
            JSONArray images = arr(b.get("image"));
            if (empty(content) && images.isEmpty()) throw fail("请输入动态内容");
            s.checkWords(content, b.getString("location"));
            String today = day(now());
            long n = db.dynamics.values().stream().filter(d -> d.getLongValue("publishUser") == r.uid && day(d.getLongValue("publishDt")).equals(today)).count();
            if (!vip(r.user) && n >= db.dynamicsPerDay) throw new ApiError(DYNAMIC_LIMIT, "非会员每天最多发布" + db.dynamicsPerDay + "条动态，开通会员不限次数");
            long id = db.next("dynamic");
            JSONObject d = obj("id", id, "publishUser", r.uid, "content", content == null ? "" : content, "images", images, "lat", b.getDoubleValue("lat"),
                    "lnt", b.getDoubleValue("lnt"), "locationAddr", b.getString("location"), "publishDt", now());
            db.dynamics.put(id, d);
        });
        s.on("GET", "trends/{}", r -> view(dyn(r.varLong(0)), r.uid, true));
        s.act("DELETE", "trends/{}", r -> {
            JSONObject d = mine(r);
            db.dynamics.remove(d.getLongValue("id"));
            for (JSONObject c : new ArrayList<>(db.comments.values()))
                if (c.getIntValue("kind") != 3 && c.getLongValue("dynamicId") == d.getLongValue("id")) db.comments.remove(c.getLongValue("id"));
        });
        s.act("POST", "trends/top/{}", r -> {
            if (!vip(r.user)) throw new ApiError(VIP_LIMIT, "置顶动态仅限会员使用");
            mine(r).put("top", now());
        });
        s.act("DELETE", "trends/top/{}", r -> mine(r).remove("top"));
        s.act("POST", "trends/likes/dynamic", r -> s.like("d", dyn(r.body.getLongValue("tid")).getLongValue("id"), r.uid, r.body.getBooleanValue("action")));
        s.act("POST", "trends/likes/comment", r -> s.like("c", comment(r.body.getLongValue("commentId"), 1).getLongValue("id"), r.uid, r.body.getBooleanValue("action")));
        s.act("POST", "trends/likes/commentSub", r -> s.like("c", comment(r.body.getLongValue("subCommentId"), 2).getLongValue("id"), r.uid, r.body.getBooleanValue("action")));
        s.act("POST", "trends/comment/{}", r -> add(r, 1, dyn(r.varLong(0)).getLongValue("id"), 0, 0));
        s.on("GET", "trends/comment/{}", r -> {
            long did = dyn(r.varLong(0)).getLongValue("id");
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : sorted(db.comments.values(), c -> c.getLongValue("createDt"), true))
                if (c.getIntValue("kind") == 1 && c.getLongValue("dynamicId") == did && !s.blocked(r.uid, c.getLongValue("userId"))) l.add(view(c, r.uid));
            return s.page(r, l, "pageCount");
        });
        s.act("POST", "trends/comment/sub/{}", r -> {
            JSONObject c = comment(r.varLong(0), 1);
            long reply = r.lng("replyUser");
            if (reply > 0) s.user(reply);
            add(r, 2, c.getLongValue("dynamicId"), c.getLongValue("id"), reply);
        });
        s.on("GET", "trends/comment/sub/{}/{}", r -> {
            JSONObject c = comment(r.varLong(1), 1);
            return s.page(r, subs(c.getLongValue("id"), r.uid), "pageCount");
        });
        s.act("DELETE", "trends/comment/{}", r -> delete(r, 1));
        s.act("DELETE", "trends/comment/sub/{}", r -> delete(r, 2));
    }

    private JSONObject dyn(long id) {
        JSONObject d = db.dynamics.get(id);
        if (d == null) throw fail("动态不存在或已删除");
        return d;
    }

    private JSONObject mine(Req r) {
        JSONObject d = dyn(r.varLong(0));
        if (d.getLongValue("publishUser") != r.uid) throw fail("只能操作自己的动态");
        return d;
    }

    private JSONObject comment(long id, int kind) {
        JSONObject c = db.comments.get(id);
        if (c == null || c.getIntValue("kind") != kind) throw fail("评论不存在或已删除");
        return c;
    }

    private void add(Req r, int kind, long dynamicId, long parent, long reply) {
        String text = r.str("comment");
        if (empty(text)) throw fail("请输入评论内容");
        s.checkWords(text);
        long id = db.next("comment");
        JSONObject c = obj("id", id, "kind", kind, "dynamicId", dynamicId, "userId", r.uid, "comment", text, "createDt", now());
        if (parent > 0) c.put("commentId", parent);
        if (reply > 0) c.put("replyUserId", reply);
        db.comments.put(id, c);
    }

    private void delete(Req r, int kind) {
        JSONObject c = comment(r.varLong(0), kind), d = db.dynamics.get(c.getLongValue("dynamicId"));
        if (c.getLongValue("userId") != r.uid && (d == null || d.getLongValue("publishUser") != r.uid)) throw fail("无权删除");
        db.comments.remove(c.getLongValue("id"));
        if (kind == 1) db.comments.values().removeIf(x -> x.getIntValue("kind") == 2 && x.getLongValue("commentId") == c.getLongValue("id"));
    }

    private List<JSONObject> subs(long commentId, long viewer) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : sorted(db.comments.values(), c -> c.getLongValue("createDt"), false))
            if (c.getIntValue("kind") == 2 && c.getLongValue("commentId") == commentId && !s.blocked(viewer, c.getLongValue("userId"))) l.add(view(c, viewer));
        return l;
    }

    /** Comment bean (also used for evaluation comments). */
    JSONObject view(JSONObject c, long viewer) {
        JSONObject x = copy(c, new JSONObject(), "id", "userId", "comment", "createDt");
        copy(s.brief(c.getLongValue("userId")), x, "nickName", "avatarAddr", "role", "vipLastDate");
        s.likeInfo(x, "c", c.getLongValue("id"), viewer);
        if (c.getLong("replyUserId") != null) {
            x.put("replyUserId", c.getLongValue("replyUserId"));
            x.put("replyNickname", s.brief(c.getLongValue("replyUserId")).getString("nickName"));
        }
        if (c.getIntValue("kind") == 1) x.put("subComment", subs(c.getLongValue("id"), viewer));
        return x;
    }

    private JSONObject view(JSONObject d, long viewer, boolean withLikes) {
        long uid = d.getLongValue("publishUser"), id = d.getLongValue("id");
        JSONObject u = s.brief(uid), v = copy(d, new JSONObject(), "id", "publishUser", "content", "images", "lat", "lnt", "locationAddr", "publishDt", "top");
        v.putAll(obj("publishUserNickname", u.getString("nickName"), "publishUserHeader", u.getString("avatarAddr"), "publishUserBirthday",
                u.getString("birthday"), "publishUserSex", u.getIntValue("gender"), "role", u.getIntValue("role"), "vipLastDate", u.get("vipLastDate"), "favorite", false));
        s.likeInfo(v, "d", id, viewer);
        v.put("commentCount", db.comments.values().stream().filter(c -> c.getIntValue("kind") == 1 && c.getLongValue("dynamicId") == id).count());
        if (withLikes) {
            JSONArray likes = new JSONArray();
            for (long l : s.likers("d", id)) if (db.users.containsKey(l)) likes.add(s.brief(l));
            v.put("likes", likes);
        }
        return v;
    }
}
