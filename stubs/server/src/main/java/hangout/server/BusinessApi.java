// Stand-in for the Hangout backend (sellers, categories, evaluations): in-memory replacement served on loopback.
package hangout.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static hangout.server.StubServer.*;

final class BusinessApi {
    private final StubServer s;
    private final Db db;
    private final DynamicApi comments;
    static final String[] INFO = {"nickname", "license", "category", "subCategory", "provide", "mobile", "location", "address", "lat", "lnt",
            "describe", "logo", "doorPhoto", "images", "licensePhoto", "businessLicensePhoto", "serviceLicensePhoto", "businessDt",
            "businessEndDt", "commentActivity"};

    BusinessApi(StubServer s, DynamicApi comments) {
        this.s = s;
        this.comments = comments;
        db = s.db;
        s.open("GET", "dict/root", r -> s.all(PublicApi.businessTree(s)));
        s.open("GET", "dict/seller", r -> obj("types", PublicApi.businessTree(s), "provides", PublicApi.provides()));
        s.open("GET", "dict/seller/category", r -> {
            JSONArray sub = new JSONArray();
            for (JSONObject root : PublicApi.businessTree(s)) if (root.getIntValue("id") == r.intv("parentId", 0)) sub = root.getJSONArray("sub");
            return obj("category", sub, "provides", PublicApi.provides());
        });
        s.act("POST", "seller", r -> {
            JSONObject sl = s.seller(r.uid);
            if (sl == null) {
                long id = db.next("seller");
                db.sellers.put(id, sl = obj("id", id, "userId", r.uid, "createDt", now()));
            }
            merge(sl, r.body);
            for (String k : new String[]{"licensePhoto", "businessLicensePhoto", "serviceLicensePhoto"}) if (r.body.containsKey(k)) sl.put(k, r.body.get(k));
            sl.put("examineStatus", 1);
        });
        s.on("GET", "seller/status", r -> {
            JSONObject sl = s.seller(r.uid);
            int st = sl == null ? 0 : sl.getIntValue("examineStatus");
            return st == 1 ? Integer.valueOf(11) : st == 2 ? Integer.valueOf(12) : null;
        });
        s.on("GET", "seller/detail/user", r -> info(mine(r)));
        s.on("POST", "seller/update", r -> {
            JSONObject sl = mine(r);
            if (r.body.containsKey("id") && r.body.getLongValue("id") != sl.getLongValue("id")) throw fail("无权修改");
            merge(sl, r.body);
            return info(sl);
        });
        s.on("GET", "seller/user/{}", r -> {
            JSONObject sl = s.seller(r.varLong(0));
            if (sl == null || sl.getIntValue("examineStatus") != 2 && sl.getLongValue("userId") != r.uid) throw fail("商家不存在");
            return details(sl, r.uid);
        });
        s.on("GET", "seller/filter", r -> {
            String name = r.str("nickname");
            int cat = r.intv("category", 0), sub = r.intv("subCategory", 0), sort = r.intv("sorted", 0);
            Double lat = r.dbl("lat"), lnt = r.dbl("lnt");
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject sl : db.sellers.values()) {
                if (sl.getIntValue("examineStatus") != 2 || s.blocked(r.uid, sl.getLongValue("userId"))) continue;
                if (!empty(name) && !String.valueOf(sl.getString("nickname")).contains(name.trim())) continue;
                if (cat > 0 && sl.getIntValue("category") != cat || sub > 0 && sl.getIntValue("subCategory") != sub) continue;
                if (!empty(r.str("provide")) && !Arrays.asList(String.valueOf(sl.getString("provide")).split(",")).containsAll(Arrays.asList(r.str("provide").split(",")))) continue;
                JSONObject b = row(sl);
                b.put("distance", lat == null || lnt == null ? Double.MAX_VALUE : dist(lat, lnt, sl.getDoubleValue("lat"), sl.getDoubleValue("lnt")));
                l.add(b);
            }
            Comparator<JSONObject> c = sort == 1 ? Comparator.comparingDouble(b -> -b.getDoubleValue("star"))
                    : sort == 2 ? Comparator.comparingDouble(b -> -b.getDoubleValue("avgPrice"))
                    : sort == 3 ? Comparator.comparingDouble(b -> b.getDoubleValue("avgPrice"))
                    : Comparator.comparingDouble(b -> b.getDoubleValue("distance"));
            l.sort(c);
            for (JSONObject b : l) b.remove("distance");
            return s.page(r, l, "pageCount");
        });
        s.on("GET", "seller/evaluate/{}", r -> {
            long sid = r.varLong(0);
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject e : sorted(db.evaluations.values(), e -> e.getLongValue("createDt"), true))
                if (e.getLongValue("sellerId") == sid && !s.blocked(r.uid, e.getLongValue("userId"))) l.add(eval(e, r.uid));
            return s.page(r, l, "pageCount");
        });
        s.act("POST", "seller/evaluate", r -> {
            JSONObject b = r.body, sl = db.sellers.get(b.getLongValue("sellerId"));
            if (sl == null || sl.getIntValue("examineStatus") != 2) throw fail("商家不存在");
            if (sl.getLongValue("userId") == r.uid) throw fail("不能评价自己的店铺");
            float star = b.getFloatValue("star");
            if (star <= 0 || star > 5) throw fail("请评分");
            if (empty(b.getString("content"))) throw fail("请填写评价内容");
            s.checkWords(b.getString("content"));
            double price;
            try { price = Double.parseDouble(b.getString("avgPrice")); } catch (Exception e) { price = 0; }
            JSONObject e = obj("evalId", db.next("eval"), "sellerId", sl.getLongValue("id"), "userId", r.uid, "star", star, "avgPrice", price,
                    "comment", b.getString("content"), "anonymity", b.getIntValue("anonymity"), "imageList", arr(b.get("images")), "createDt", now());
            db.evaluations.put(e.getLongValue("evalId"), e);
        });
        s.act("POST", "seller/evaluate/comment", r -> {
            JSONObject e = ev(r.body.getLongValue("evalId"));
            String text = r.body.getString("comment");
            if (empty(text)) throw fail("请输入评论内容");
            s.checkWords(text);
            JSONObject c = obj("id", db.next("comment"), "kind", 3, "evalId", e.getLongValue("evalId"), "userId", r.uid, "comment", text, "createDt", now());
            db.comments.put(c.getLongValue("id"), c);
        });
        s.on("GET", "seller/evaluate/{}/detail/{}", r -> {
            JSONObject e = ev(r.varLong(1)), d = eval(e, r.uid);
            JSONArray l = new JSONArray();
            for (JSONObject c : sorted(db.comments.values(), c -> c.getLongValue("createDt"), false))
                if (c.getIntValue("kind") == 3 && c.getLongValue("evalId") == e.getLongValue("evalId") && !s.blocked(r.uid, c.getLongValue("userId")))
                    l.add(comments.view(c, r.uid));
            d.put("comments", l);
            return d;
        });
        s.act("DELETE", "seller/evaluate/{}", r -> {
            JSONObject e = ev(r.varLong(0));
            if (e.getLongValue("userId") != r.uid) throw fail("只能删除自己的评价");
            db.evaluations.remove(e.getLongValue("evalId"));
            db.comments.values().removeIf(c -> c.getIntValue("kind") == 3 && c.getLongValue("evalId") == e.getLongValue("evalId"));
        });
        s.act("POST", "seller/evaluate/likes/{}/{}", r -> {
            s.like("e", ev(r.varLong(0)).getLongValue("evalId"), r.uid, "like".equals(r.var(1)));
        });
        s.act("POST", "seller/evaluate/comment/likes/{}/{}", r -> {
            JSONObject c = db.comments.get(r.varLong(0));
            if (c == null || c.getIntValue("kind") != 3) throw fail("评论不存在或已删除");
            s.like("c", c.getLongValue("id"), r.uid, "like".equals(r.var(1)));
        });
    }

    private JSONObject mine(Req r) {
        JSONObject sl = s.seller(r.uid);
        if (sl == null) throw fail("尚未申请商家");
        return sl;
    }

    private JSONObject ev(long id) {
        JSONObject e = db.evaluations.get(id);
        if (e == null) throw fail("评价不存在或已删除");
        return e;
    }

    private void merge(JSONObject sl, JSONObject b) {
        s.checkWords(b.getString("nickname"), b.getString("describe"));
        for (String k : INFO) if (b.containsKey(k)) sl.put(k, b.get(k));
    }

    /** BusinessInfo (the owner's edit form). */
    private JSONObject info(JSONObject sl) {
        JSONObject i = new JSONObject(sl);
        i.remove("createDt");
        i.putIfAbsent("provide", "");
        i.put("images", arr(sl.get("images")));
        return i;
    }

    /** star, avgPrice, commentCount from the evaluations. */
    private void aggregates(JSONObject v, long sellerId) {
        double stars = 0, prices = 0;
        int n = 0, np = 0;
        for (JSONObject e : db.evaluations.values()) {
            if (e.getLongValue("sellerId") != sellerId) continue;
            n++;
            stars += e.getDoubleValue("star");
            if (e.getDoubleValue("avgPrice") > 0) { np++; prices += e.getDoubleValue("avgPrice"); }
        }
        v.put("star", n == 0 ? 0 : Math.round(stars / n * 10) / 10.0);
        v.put("avgPrice", np == 0 ? 0 : Math.round(prices / np));
        v.put("commentCount", n);
    }

    private JSONArray provideNames(JSONObject sl) {
        JSONArray a = new JSONArray();
        for (String id : String.valueOf(sl.getString("provide")).split(","))
            try { String n = PublicApi.catName(Integer.parseInt(id.trim())); if (n != null) a.add(n); } catch (NumberFormatException ignored) { }
        return a;
    }

    /** Business (list row). */
    private JSONObject row(JSONObject sl) {
        JSONObject b = copy(sl, new JSONObject(), "id", "userId", "nickname", "mobile", "describe", "lat", "lnt", "location", "address", "doorPhoto", "logo", "license");
        b.putAll(obj("image", sl.getString("doorPhoto"), "category", PublicApi.catName(sl.getIntValue("category")), "provide", provideNames(sl)));
        aggregates(b, sl.getLongValue("id"));
        return b;
    }

    private JSONObject details(JSONObject sl, long viewer) {
        long uid = sl.getLongValue("userId");
        JSONObject d = row(sl);
        d.putAll(obj("imageList", arr(sl.get("images")), "start", sl.getString("businessDt"), "end", sl.getString("businessEndDt"),
                "imAccid", s.brief(uid).getString("imAccid"), "relationship", s.rel(viewer, uid),
                "activityCount", db.events.values().stream().filter(e -> e.getLongValue("createUser") == uid).count(),
                "trendsCount", db.dynamics.values().stream().filter(x -> x.getLongValue("publishUser") == uid).count()));
        return d;
    }

    private JSONObject eval(JSONObject e, long viewer) {
        JSONObject u = s.brief(e.getLongValue("userId"));
        JSONObject v = copy(e, new JSONObject(), "evalId", "sellerId", "userId", "star", "avgPrice", "comment", "anonymity", "imageList", "createDt");
        copy(u, v, "role", "avatarAddr", "vipLastDate").put("nickname", u.getString("nickName"));
        s.likeInfo(v, "e", e.getLongValue("evalId"), viewer);
        return v;
    }
}
