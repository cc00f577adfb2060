// Stand-in for the Hangout backend (events, enrolments, acceptors, orders, v2 quick events) and its LAN pay server (H5 orders' Alipay and WeChat pay orders): in-memory replacement served on loopback.
package hangout.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import static hangout.server.StubServer.*;

final class EventApi {
    private final StubServer s;
    private final Db db;
    static final String[] KEYS = {"actId", "actType", "publishType", "createUser", "actTopic", "actDesc", "actObjtype", "actLat",
            "actLng", "actAddress", "actDt", "actDate", "actEndDt", "actPaytype", "payType", "actUnitprice", "actNumberofparters",
            "actStatus", "actCancelreason"};
    static final String[] T_TEXT = {"", "报名中", "进行中", "已结束", "已取消"}, P_TEXT = {"", "待开始", "进行中", "待确认完成", "已完成", "已取消"};

    EventApi(StubServer s) {
        this.s = s;
        db = s.db;
        s.on("POST", "activity/tongxing/publish", r -> publish(r, 2));
        s.on("POST", "activity/yiqi/publish", r -> publish(r, 1));
        s.on("GET", "activity/tongxing/nearby", r -> nearby(r, 2));
        s.on("GET", "activity/yiqi/nearby", r -> nearby(r, 1));
        s.on("GET", "activity/{}", r -> s.all(List.of(view(ev(r.var(0)), r.uid, true))));
        s.act("DELETE", "activity/{}", r -> {
            if (own(r, r.var(0)).getIntValue("actStatus") < 3) throw fail("活动未结束，不能删除");
            db.events.remove(r.var(0));
        });
        s.on("GET", "activity/{}/list", r -> {
            long uid = r.varLong(0);
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject e : newest()) if (e.getLongValue("createUser") == uid && !s.blocked(r.uid, uid)) l.add(view(e, r.uid, false));
            return s.page(r, l, "pageSize");
        });
        s.on("GET", "activityparter/{}/list", r -> {
            long uid = r.varLong(0);
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject e : newest()) {
                JSONObject p = find(e, "parters", "parterId", uid);
                if (p != null && p.getIntValue("parterStatus") != 3 || find(e, "acceptors", "acceptorId", uid) != null) l.add(view(e, r.uid, false));
            }
            return s.page(r, l, "pageSize");
        });
        // together (actType 1)
        s.on("POST", "activityparter/apply", this::apply);
        s.act("PUT", "activityparter/confirm", r -> {
            JSONObject e = own(r, r.req("actId")), p = parter(e, r.lng("parterId"));
            if (e.getIntValue("actStatus") > 2) throw fail("活动已结束");
            int max = e.getIntValue("actNumberofparters");
            long n = e.getJSONArray("parters").stream().filter(x -> ((JSONObject) x).getIntValue("parterStatus") == 2).count();
            if (p.getIntValue("parterStatus") != 2 && max != 99999 && n >= max) throw fail("报名人数已满");
            p.put("parterStatus", 2);
        });
        s.act("PUT", "activityparter/cancel", r -> {
            JSONObject e = ev(r.req("actId"));
            long pid = r.lng("parterId");
            JSONObject p = parter(e, pid);
            if (pid == r.uid) p.put("parterStatus", 3);
            else if (e.getLongValue("createUser") == r.uid) p.put("parterStatus", p.getIntValue("parterStatus") == 2 ? 1 : 3);
            else throw fail("无权操作");
            p.put("reason", r.str("parterCancelreason"));
        });
        s.act("PUT", "activity/yiqi/creator/cancel", r -> step(r, 1, 0, 4).put("actCancelreason", r.str("actCancelreason")));
        s.act("PUT", "activity/yiqi/creator/begin", r -> step(r, 1, 1, 2));
        s.act("PUT", "activity/yiqi/creator/finish", r -> step(r, 1, 2, 3));
        // peer (actType 2)
        s.act("POST", "activityacceptor/accept", r -> {
            JSONObject e = ev(r.req("actId"));
            if (e.getIntValue("actType") != 2 || e.getIntValue("actPaytype") == 1) throw fail("该活动不能接单");
            if (e.getLongValue("createUser") == r.uid || s.blocked(r.uid, e.getLongValue("createUser"))) throw fail("不能接该活动");
            if (e.getIntValue("actStatus") != 1) throw fail("活动已无法接单");
            if (find(e, "acceptors", "acceptorId", r.uid) != null) throw fail("已申请接单");
            e.getJSONArray("acceptors").add(obj("acceptorId", r.uid, "acceptorStatus", 1, "time", now()));
        });
        s.act("PUT", "activityacceptor/confirm", r -> {
            JSONObject e = own(r, r.req("actId")), a = find(e, "acceptors", "acceptorId", r.lng("acceptorId"));
            if (a == null) throw fail("接单人不存在");
            if (e.getIntValue("actStatus") != 1 || paid(e) != null) throw fail("活动已开始，不能更换接单人");
            for (Object o : e.getJSONArray("acceptors")) ((JSONObject) o).put("acceptorStatus", o == a ? 2 : 1);
        });
        s.act("PUT", "activity/tongxing/cancel", r -> {
            JSONObject e = own(r, r.req("actId"));
            if (e.getIntValue("actType") != 2 || e.getIntValue("actStatus") != 1) throw fail("活动当前状态不能取消");
            if (paid(e) != null) throw fail("已有付款订单，不能取消");
            e.put("actStatus", 5);
            e.put("actCancelreason", r.str("actCancelreason"));
            for (JSONObject o : db.orders.values()) if (e.getString("actId").equals(o.getString("activityId"))) o.put("status", 3);
        });
        s.act("PUT", "activity/tongxing/begin", r -> {
            JSONObject e = provided(r, 1);
            if (paid(e) == null) throw fail("订单尚未支付");
            e.put("actStatus", 2);
        });
        s.act("PUT", "activity/tongxing/finish", r -> provided(r, 2).put("actStatus", 3));
        s.act("PUT", "orders/finish", r -> {
            JSONObject o = order(r, true), e = ev(o.getString("activityId"));
            if (e.getIntValue("actStatus") != 2 && e.getIntValue("actStatus") != 3) throw fail("活动当前状态不能确认完成");
            e.put("actStatus", 4);
            o.put("status", 2);
        });
        s.on("POST", "orders", this::newOrder);
        s.on("GET", "orders", r -> {
            JSONObject o = order(r, false), e = db.events.get(o.getString("activityId"));
            return obj("order", new JSONObject(o), "activity", e == null ? null : view(e, r.uid, true));
        });
        s.on("GET", "pay/payinfo", r -> {
            JSONObject o = order(r, true);
            if (o.getIntValue("status") != 1 || o.getIntValue("payStatus") != 1) throw fail("订单无需支付");
            return payInfo(o);
        });
        // An H5 order {payNo, price (yuan)}: the Alipay order string or WeChat's pay parameters made for it; it stays unpaid.
        s.on("POST", "pay/order/alipay", r -> "method=alipay.trade.app.pay&charset=utf-8&biz_content=" + URLEncoder.encode(
                obj("out_trade_no", r.req("payNo"), "total_amount", r.req("price")).toJSONString(), StandardCharsets.UTF_8) + "&sign=" + hex(16));
        s.on("POST", "pay/order/wxpay", r -> payInfo(obj("orderCode", r.req("payNo"))));
        s.on("GET", "user/orders", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject o : sorted(db.orders.values(), o -> o.getLongValue("createDt"), true)) {
                JSONObject e = db.events.get(o.getString("activityId"));
                if (e == null || o.getLongValue("buyer") != r.uid && o.getLongValue("provider") != r.uid) continue;
                JSONObject v = view(e, r.uid, false);
                l.add(obj("id", "", "orderCode", o.getString("orderCode"), "image", v.getJSONArray("activityPics").getJSONObject(0).getString("picUrl"),
                        "eventType", 2, "theme", e.getString("actTopic"), "address", e.getString("actAddress"), "time", e.getLongValue("actDate"),
                        "price", e.getLongValue("actUnitprice"), "peerType", e.getIntValue("actPaytype"), "publishType", e.getIntValue("publishType"),
                        "state", e.getIntValue("actStatus"), "actStatusText", v.getString("actStatusText")));
            }
            return s.page(r, l, "pageSize");
        });
        // v2 quick events
        s.on("GET", "activity/v2", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject e : sorted(db.eventsV2.values(), e -> e.getLongValue("createDt"), true))
                if (e.getLongValue("userId") != r.uid && e.getLongValue("actDate") > now() && !s.blocked(r.uid, e.getLongValue("userId")))
                    l.add(viewX(e, r.uid));
            return s.page(r, l, "pageSize");
        });
        s.on("POST", "activity/v2", r -> {
            JSONObject type = PublicApi.eventType(r.intv("dictId", 0));
            if (type == null) throw fail("请选择活动类型");
            long id = db.next("eventV2");
            db.eventsV2.put(id, obj("actId", id, "userId", r.uid, "dictId", type.getIntValue("id"), "actLat", r.body.getDoubleValue("actLat"),
                    "actLng", r.body.getDoubleValue("actLng"), "actAddress", r.str("actAddress"), "createDt", now(),
                    "actDate", now() + db.eventV2Ttl, "members", new JSONArray()));
            return obj("actId", id);
        });
        s.on("GET", "activity/v2/{}", r -> viewX(evX(r), r.uid));
        s.act("POST", "activity/v2/join/{}", r -> {
            JSONObject e = evX(r);
            if (e.getLongValue("userId") == r.uid || s.blocked(r.uid, e.getLongValue("userId"))) throw fail("不能报名该活动");
            if (e.getLongValue("actDate") <= now()) throw fail("活动已结束");
            if (member(e, r.uid) != null) throw fail("已报名");
            e.getJSONArray("members").add(obj("userId", r.uid, "status", 1, "time", now()));
        });
        s.act("DELETE", "activity/v2/member/cancel/{}", r -> {
            JSONObject e = evX(r), m = member(e, r.uid);
            if (m == null) throw fail("未报名");
            e.getJSONArray("members").remove(m);
        });
    }

    private Object publish(Req r, int actType) {
        JSONObject b = r.body;
        if (empty(b.getString("actTopic"))) throw fail("请填写活动主题");
        s.checkWords(b.getString("actTopic"), b.getString("actDesc"), b.getString("actAddress"));
        int publishType = b.getIntValue("publishType") == 2 ? 2 : 1, n = b.getIntValue("actNumberofparters"), payType = b.getIntValue("actPaytype");
        if (publishType == 2 && (actType != 1 || s.role(r.uid) != 2)) throw fail("仅认证商家可发布商家活动");
        long date = parseDt(b.get("actDt")), price = Math.round(b.getDoubleValue("actUnitprice"));
        if (date <= 0) throw fail("请设置活动时间");
        if (actType == 2 && (price <= 0 || payType != 1 && payType != 2)) throw fail("请设置价格");
        if (actType == 1 && (n < 1 || publishType == 1 && n > 200)) throw fail("请设置活动人数");
        String id = String.valueOf(db.next("event"));
        JSONObject e = copy(b, new JSONObject(), "actTopic", "actDesc", "actAddress");
        e.putAll(obj("actId", id, "actType", actType, "publishType", publishType, "createUser", r.uid, "actObjtype", b.getIntValue("actObjtype"),
                "actLat", b.getDoubleValue("actLat"), "actLng", b.getDoubleValue("actLng"), "actDt", fmt(date), "actDate", date,
                "actEndDt", parseDt(b.get("actEndDt")), "actPaytype", payType, "payType", b.getIntValue("payType"),
                "actUnitprice", actType == 2 ? price : 0, "actNumberofparters", actType == 1 ? n : 1, "tags", arr(b.get("actTagTexts")),
                "pics", arr(b.get("actPics")), "actStatus", 1, "createDt", now(), "parters", new JSONArray(), "acceptors", new JSONArray()));
        db.events.put(id, e);
        return obj("actId", id);
    }

    private Object nearby(Req r, int actType) {
        Double lat = r.dbl("actLat"), lng = r.dbl("actLng");
        double radius = r.dbl("radius") == null ? 50000 : r.dbl("radius");
        int publishType = r.intv("publishType", 1);
        s.locate(r.user, lat, lng);
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject e : newest()) {
            int st = e.getIntValue("actStatus");
            if (e.getIntValue("actType") != actType || s.blocked(r.uid, e.getLongValue("createUser"))) continue;
            if (actType == 1 ? e.getIntValue("publishType") != publishType || st > 2 : st != 1) continue;
            if (lat != null && lng != null && dist(lat, lng, e.getDoubleValue("actLat"), e.getDoubleValue("actLng")) > radius) continue;
            // the list filters: each key given must match
            if (List.of("actObjtype", "actPaytype", "payType", "actStatus").stream().anyMatch(k -> r.has(k) && r.intv(k, 0) != e.getIntValue(k))) continue;
            l.add(view(e, r.uid, false));
        }
        return s.page(r, l, "pageSize");
    }

    private Object apply(Req r) {
        JSONObject e = ev(r.req("actId"));
        long creator = e.getLongValue("createUser");
        int st = e.getIntValue("actStatus"), obj = e.getIntValue("actObjtype"), g = r.user.getIntValue("gender");
        if (e.getIntValue("actType") != 1) throw fail("该活动不能报名");
        if (creator == r.uid || s.blocked(r.uid, creator)) throw fail("不能报名该活动");
        if (!(st == 1 || st == 2 && e.getIntValue("publishType") == 2)) throw fail("活动已无法报名");
        if (obj == 1 && g != 1 || obj == 2 && g != 2) throw fail("不符合活动的性别要求");
        if (r.body.getIntValue("stealth") == 1 && !vip(r.user)) throw new ApiError(VIP_LIMIT, "开通会员才能隐身报名");
        JSONObject p = find(e, "parters", "parterId", r.uid);
        if (p != null && p.getIntValue("parterStatus") != 3) throw fail("已报名");
        if (p == null) e.getJSONArray("parters").add(p = obj("parterId", r.uid));
        p.putAll(obj("parterStatus", 1, "stealth", r.body.getIntValue("stealth") == 1 ? 1 : 0, "time", now()));
        p.remove("reason");
        return null;
    }

    private Object newOrder(Req r) {
        JSONObject b = r.body, e = ev(b.getString("activityId"));
        if (e.getIntValue("actType") != 2 || e.getIntValue("actStatus") != 1) throw fail("活动当前状态不能下单");
        long creator = e.getLongValue("createUser"), provider = provider(e);
        if (e.getIntValue("actPaytype") == 1 ? creator == r.uid : creator != r.uid) throw fail("不能对该活动下单");
        if (provider < 0) throw fail("请先选择接单人");
        if (s.blocked(r.uid, provider)) throw fail("无法下单");
        if (paid(e) != null) throw fail("该活动已被预订");
        JSONObject o = null;
        for (JSONObject x : db.orders.values())
            if (e.getString("actId").equals(x.getString("activityId")) && x.getLongValue("buyer") == r.uid && x.getIntValue("status") == 1) o = x;
        if (o == null) {
            String code = "HO" + new SimpleDateFormat("yyyyMMddHHmmss").format(now()) + db.next("order");
            db.orders.put(code, o = obj("orderCode", code, "createDt", now()));
        }
        int num = Math.max(1, b.getIntValue("num"));
        long price = b.containsKey("price") ? b.getLongValue("price") : e.getLongValue("actUnitprice") * 100;
        copy(b, o, "remarks", "address", "latitude", "longitude", "activityAt", "payment");
        o.putAll(obj("activityId", e.getString("actId"), "buyer", r.uid, "provider", provider, "price", price, "num", num,
                "amount", price * num, "status", 1, "payStatus", 1));
        return obj("orderCode", o.getString("orderCode"), "payInfo", payInfo(o));
    }

    /** WeChat pay parameters; paying can't happen here, so the order stays unpaid. */
    private static JSONObject payInfo(JSONObject o) {
        // WeChat's app payment needs a prepayid issued by WeChat's own order service and a
        // partnerid from the merchant account. Here the prepayid is built locally from the order
        // code and partnerid is left empty, so the WeChat SDK cannot complete a payment with these
        // parameters.
        return obj("partnerid", "", "prepayid", "wx" + o.getString("orderCode"), "package", "Sign=WXPay", "noncestr", hex(16),
                "timestamp", String.valueOf(now() / 1000), "sign", hex(16).toUpperCase());
    }

    private List<JSONObject> newest() { return sorted(db.events.values(), e -> e.getLongValue("createDt"), true); }

    private JSONObject ev(String id) {
        JSONObject e = id == null ? null : db.events.get(id);
        if (e == null) throw fail("活动不存在");
        return e;
    }

    private JSONObject own(Req r, String id) {
        JSONObject e = ev(id);
        if (e.getLongValue("createUser") != r.uid) throw fail("只有发布者可以操作");
        return e;
    }

    /** Creator moves an event of actType from status 'from' to 'to' (cancel, to 4: from 1 or 2). */
    private JSONObject step(Req r, int actType, int from, int to) {
        JSONObject e = own(r, r.req("actId"));
        int st = e.getIntValue("actStatus");
        if (e.getIntValue("actType") != actType || (to == 4 ? st > 2 : st != from)) throw fail("活动当前状态不能进行该操作");
        e.put("actStatus", to);
        return e;
    }

    /** A peer event whose provider is the caller, in status st. */
    private JSONObject provided(Req r, int st) {
        JSONObject e = ev(r.req("actId"));
        if (e.getIntValue("actType") != 2 || provider(e) != r.uid) throw fail("无权操作");
        if (e.getIntValue("actStatus") != st) throw fail("活动当前状态不能进行该操作");
        return e;
    }

    /** The creator when actPaytype 1, else the confirmed acceptor (-1: none yet). */
    private long provider(JSONObject e) {
        if (e.getIntValue("actPaytype") == 1) return e.getLongValue("createUser");
        for (Object o : e.getJSONArray("acceptors")) if (((JSONObject) o).getIntValue("acceptorStatus") == 2) return ((JSONObject) o).getLongValue("acceptorId");
        return -1;
    }

    private JSONObject paid(JSONObject e) {
        for (JSONObject o : db.orders.values())
            if (e.getString("actId").equals(o.getString("activityId")) && o.getIntValue("status") != 3 && o.getIntValue("payStatus") == 2) return o;
        return null;
    }

    private JSONObject order(Req r, boolean buyerOnly) {
        JSONObject o = db.orders.get(r.req("orderCode"));
        if (o == null || o.getLongValue("buyer") != r.uid && (buyerOnly || o.getLongValue("provider") != r.uid)) throw fail("订单不存在");
        return o;
    }

    private static JSONObject find(JSONObject e, String list, String key, long id) {
        for (Object o : e.getJSONArray(list)) if (((JSONObject) o).getLongValue(key) == id) return (JSONObject) o;
        return null;
    }

    private JSONObject parter(JSONObject e, long id) {
        JSONObject p = find(e, "parters", "parterId", id);
        if (p == null) throw fail("报名记录不存在");
        return p;
    }

    /** Event / EventDetails as seen by viewer (stealth enrolments are anonymous to all but the creator and themselves). */
    private JSONObject view(JSONObject e, long viewer, boolean details) {
        long creator = e.getLongValue("createUser");
        String actId = e.getString("actId");
        JSONObject v = s.brief(creator), u = db.users.get(creator);
        v.remove("id");
        if (u != null) copy(u, v, "hometown", "school", "skills", "labels");
        copy(e, v, KEYS);
        int st = e.getIntValue("actStatus");
        String[] text = e.getIntValue("actType") == 1 ? T_TEXT : P_TEXT;
        v.put("actStatusText", st > 0 && st < text.length ? text[st] : "");
        v.put("createDt", fmt(e.getLongValue("createDt")));
        JSONArray tags = new JSONArray(), pics = new JSONArray(), parters = new JSONArray(), acceptors = new JSONArray();
        JSONArray t = e.getJSONArray("tags"), p = e.getJSONArray("pics");
        for (int i = 0; i < t.size(); i++) tags.add(obj("tagIdx", String.valueOf(i), "tagText", t.getString(i), "actId", actId));
        if (p.isEmpty()) p = new JSONArray(List.of(PublicApi.cover(s, 0)));
        for (int i = 0; i < p.size(); i++) pics.add(obj("picIdx", i, "picUrl", p.getString(i), "actId", actId));
        boolean insider = viewer == creator;
        for (Object o : e.getJSONArray("parters")) {
            JSONObject q = (JSONObject) o, x = s.brief(q.getLongValue("parterId"));
            boolean self = q.getLongValue("parterId") == viewer;
            insider |= self && q.getIntValue("parterStatus") == 2;
            if (q.getIntValue("stealth") == 1 && viewer != creator && !self) for (String k : new String[]{"nickName", "avatarAddr", "imAccid"}) x.remove(k);
            x.putAll(q);
            x.put("actId", actId);
            parters.add(x);
        }
        for (Object o : e.getJSONArray("acceptors")) {
            JSONObject q = (JSONObject) o, x = s.brief(q.getLongValue("acceptorId"));
            insider |= q.getLongValue("acceptorId") == viewer && q.getIntValue("acceptorStatus") == 2;
            x.putAll(q);
            acceptors.add(x);
        }
        v.putAll(obj("activityTags", tags, "activityPics", pics, "activityParters", parters, "activityAcceptors", acceptors));
        if (details) {
            v.putAll(obj("commentCount", 0, "favoritesCount", edges(db.follows, creator, true).size(),
                    "activityCount", db.events.values().stream().filter(x -> x.getLongValue("createUser") == creator).count(),
                    "trendsCount", db.dynamics.values().stream().filter(x -> x.getLongValue("publishUser") == creator).count()));
            if (insider && u != null) v.put("mobile", u.getString("mobile"));
        }
        return v;
    }

    private JSONObject evX(Req r) {
        JSONObject e = db.eventsV2.get(r.varLong(0));
        if (e == null) throw fail("活动不存在");
        return e;
    }

    private static JSONObject member(JSONObject e, long uid) {
        for (Object o : e.getJSONArray("members")) if (((JSONObject) o).getLongValue("userId") == uid) return (JSONObject) o;
        return null;
    }

    /** EventX as seen by viewer: status 1 = viewer has applied, 0 = not; name/image = the event type's. */
    private JSONObject viewX(JSONObject e, long viewer) {
        JSONObject c = s.brief(e.getLongValue("userId")), type = PublicApi.eventType(e.getIntValue("dictId"));
        JSONObject v = copy(e, new JSONObject(), "actId", "userId", "dictId", "actLat", "actLng", "actAddress", "createDt", "actDate");
        return copy(c, v, "nickName", "avatarAddr").fluentPutAll(obj("name", type == null ? null : type.getString("name"),
                "image", type == null ? null : PublicApi.url(s, type.getString("icon")), "status", member(e, viewer) != null ? 1 : 0,
                "memberCount", e.getJSONArray("members").size()));
    }
}
