// Stand-in for the Hangout backend (dictionaries, version, reports, appeals, punch card, uploads): in-memory replacement served on loopback.
package hangout.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static hangout.server.StubServer.*;

final class PublicApi {
    private final StubServer s;
    private final Db db;
    /** Config dictionaries: [id, name, parentId] (parent 0 = root). */
    static final Object[][] BUSINESS = {{1, "美食", 0}, {11, "火锅", 1}, {12, "西餐", 1}, {2, "娱乐", 0}, {21, "KTV", 2}, {22, "酒吧", 2},
            {3, "运动", 0}, {31, "健身", 3}, {32, "球馆", 3}};
    static final Object[][] PROVIDES = {{41, "二人桌"}, {42, "多人桌"}, {43, "包房"}};
    static final Object[][] EVENT_TYPES = {{101, "吃饭", "eat"}, {102, "电影", "movie"}, {103, "运动", "sport"}};
    static final String[] LABELS = {"开朗", "安静", "幽默", "文艺"}, SKILLS = {"摄影", "唱歌", "厨艺"}, REPORTS = {"色情低俗", "骚扰谩骂", "广告欺诈", "其他"};
    static final Object[][] PROFESSIONS = {{"IT互联网", new String[]{"程序员", "产品经理"}}, {"教育", new String[]{"教师"}}, {"其他", new String[]{"自由职业"}}};
    static final int COVERS = 3;

    PublicApi(StubServer s) {
        this.s = s;
        db = s.db;
        png("avatar", 0x9E9E9E);
        for (int i = 0; i < COVERS; i++) png("cover" + i, new int[]{0xF4A259, 0x5B8E7D, 0x8CB8E8}[i]);
        for (Object[] t : EVENT_TYPES) {
            png(t[2] + "_on", 0xFF5E9F);
            png(t[2] + "_off", 0xBDBDBD);
        }
        for (Object[] c : BUSINESS) if ((int) c[2] == 0) png("business" + c[0], 0x404040 * (int) c[0] + 0x3080C0);

        s.open("GET", "dict", r -> {
            List<JSONObject> l = new ArrayList<>();
            if (r.intv("type", 0) == 194) for (Object[] t : EVENT_TYPES) l.add(eventType((int) t[0]));
            for (JSONObject t : l) {
                t.put("select", url(s, t.getString("icon")));
                t.put("unSelect", url(s, t.getString("icon").replace("_on", "_off")));
                t.put("image", t.getString("select"));
                t.remove("icon");
            }
            return s.all(l);
        });
        s.open("GET", "dict/groupby/type", r -> {
            JSONArray l = new JSONArray();
            switch (r.intv("types", 0)) {
                case 5: {
                    JSONObject g = cat(500, "推荐封面", 5);
                    for (int i = 0; i < COVERS; i++) {
                        JSONObject c = cat(501 + i, "封面" + (i + 1), 5);
                        c.put("image", cover(s, i));
                        g.getJSONArray("sub").add(c);
                    }
                    l.add(g);
                    break;
                }
                case 11: l.add(group(1100, "个性标签", 11, LABELS)); break;
                case 12: l.add(group(1200, "技能", 12, SKILLS)); break;
                case 2:
                    for (int i = 0; i < PROFESSIONS.length; i++) l.add(group(200 + i * 10, (String) PROFESSIONS[i][0], 2, (String[]) PROFESSIONS[i][1]));
                    break;
                default:
            }
            return l;
        });
        s.open("GET", "version/android", r -> db.appVersion);
        s.open("GET", "report", r -> List.of(REPORTS));
        s.act("POST", "report", r -> {
            JSONObject b = record(r, db.reports);
            if (empty(b.getString("type"))) throw fail("请选择举报原因");
            long id;
            try { id = Long.parseLong(b.getString("reportedId")); } catch (Exception e) { id = 0; }
            if (b.getIntValue("blacked") == 1 && b.getIntValue("category") == 1 && id != r.uid && db.users.containsKey(id)) s.block(r.uid, id);
            db.reports.add(b);
        });
        s.anyState("POST", "appeal", r -> {
            JSONObject b = record(r, db.appeals);
            if (empty(b.getString("reason"))) throw fail("请填写申诉理由");
            db.appeals.add(b);
            int st = r.user.getIntValue("status");
            if (st == 1 || st == 2) r.user.put("status", 3);
            return null;
        });
        s.on("GET", "signIn", r -> {
            JSONObject c = db.cards.get(r.uid);
            JSONArray list = new JSONArray();
            String[] ym = r.req("date").split("-");
            int y = Integer.parseInt(ym[0].trim()), m = Integer.parseInt(ym[1].trim());
            JSONArray days = c == null ? new JSONArray() : arr(c.get("days"));
            for (Object o : days) {
                LocalDate ld = LocalDate.parse(o.toString());
                if (ld.getYear() == y && ld.getMonthValue() == m) list.add(obj("year", y, "month", m, "day", ld.getDayOfMonth()));
            }
            return obj("first", c == null || empty(c.getString("first")) ? null : c.getString("first"), "total", days.size(),
                    "totalCards", c == null ? 0 : c.getIntValue("totalCards"), "list", list);
        });
        s.act("POST", "signIn", r -> {
            JSONObject c = card(r.uid);
            String today = LocalDate.now().toString();
            if (c.getJSONArray("days").contains(today)) throw fail("今天已经打过卡了");
            if (empty(c.getString("first"))) c.put("first", today);
            c.getJSONArray("days").add(today);
        });
        s.act("POST", "signIn/repair", r -> {
            JSONObject c = card(r.uid);
            String[] p = r.req("date").split("-");
            LocalDate d = LocalDate.of(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()));
            if (empty(c.getString("first")) || d.isBefore(LocalDate.parse(c.getString("first"))) || !d.isBefore(LocalDate.now()))
                throw fail("该日期不能补卡");
            if (c.getJSONArray("days").contains(d.toString())) throw fail("该日期已打卡");
            if (c.getIntValue("totalCards") <= 0) throw fail("补卡卡片不足");
            c.put("totalCards", c.getIntValue("totalCards") - 1);
            c.getJSONArray("days").add(d.toString());
        });
        s.anyState("POST", "files/image/{}", r -> upload(r, "image/" + r.var(0)));
        s.on("POST", "common/images", r -> upload(r, "images/" + (empty(r.str("type")) ? "user" : r.str("type"))));
        s.on("POST", "common/audios", r -> upload(r, "audios"));
    }

    private JSONObject record(Req r, List<JSONObject> list) {
        return new JSONObject(r.body).fluentPutAll(obj("id", list.size() + 1, "userId", r.uid, "createDt", now()));
    }

    private JSONObject card(long uid) {
        JSONObject c = db.cards.computeIfAbsent(uid, k -> new JSONObject());
        c.put("days", arr(c.get("days")));
        return c;
    }

    private Object upload(Req r, String dir) {
        Object[] p = r.part("file");
        if (p == null) throw fail("请选择文件");
        String name = p[1] == null ? "" : (String) p[1];
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 && name.length() - dot <= 6 ? name.substring(dot).toLowerCase().replaceAll("[^.a-z0-9]", "") : dir.equals("audios") ? ".aac" : ".jpg";
        String path = "files/" + dir + "/" + db.next("file") + ext;
        db.files.put(path, (byte[]) p[0]);
        return s.baseUrl() + path;
    }

    /** A 96x96 PNG of one colour, kept under files/dict/. */
    private void png(String name, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < 96; y++) {
                    z.write(0);
                    for (int x = 0; x < 96; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(out, "IHDR", new byte[]{0, 0, 0, 96, 0, 0, 0, 96, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            db.files.put("files/dict/" + name + ".png", out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    static String url(StubServer s, String name) { return s.baseUrl() + "files/dict/" + name + ".png"; }

    static String cover(StubServer s, int i) { return url(s, "cover" + i); }

    /** Event type 194 entry {id, name, icon} or null. */
    static JSONObject eventType(int id) {
        for (Object[] t : EVENT_TYPES)
            if ((int) t[0] == id) {
                return cat(id, (String) t[1], 194).fluentPut("icon", t[2] + "_on");
            }
        return null;
    }

    static JSONObject cat(int id, String name, int type) {
        return obj("id", id, "name", name, "describer", name, "type", type, "sub", new JSONArray(), "order", 0);
    }

    private static JSONObject group(int id, String name, int type, String[] subs) {
        JSONObject g = cat(id, name, type);
        for (int i = 0; i < subs.length; i++) g.getJSONArray("sub").add(cat(id + i + 1, subs[i], type));
        return g;
    }

    /** Business category roots (type 1) with their sub-categories; images and the "1" (match card) code on roots. */
    static List<JSONObject> businessTree(StubServer s) {
        List<JSONObject> roots = new ArrayList<>();
        for (Object[] c : BUSINESS) {
            if ((int) c[2] != 0) continue;
            JSONObject root = cat((int) c[0], (String) c[1], 1);
            root.put("image", url(s, "business" + c[0]));
            if ((int) c[0] == 1) root.put("code", "1");
            for (Object[] sub : BUSINESS) if ((int) sub[2] == (int) c[0]) root.getJSONArray("sub").add(cat((int) sub[0], (String) sub[1], 1));
            roots.add(root);
        }
        return roots;
    }

    static List<JSONObject> provides() {
        List<JSONObject> l = new ArrayList<>();
        for (Object[] p : PROVIDES) l.add(cat((int) p[0], (String) p[1], 2));
        return l;
    }

    static String catName(int id) {
        for (Object[] c : BUSINESS) if ((int) c[0] == id) return (String) c[1];
        for (Object[] c : PROVIDES) if ((int) c[0] == id) return (String) c[1];
        return null;
    }
}
