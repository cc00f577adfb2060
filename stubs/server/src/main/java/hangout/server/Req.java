// Stand-in for the Hangout backend (one request: query, form, JSON or multipart body, caller): in-memory replacement served on loopback.
package hangout.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Req {
    final HttpExchange ex;
    final byte[] raw;
    final Map<String, String> params;
    final JSONObject body;
    final List<String> vars = new ArrayList<>();
    long uid;
    JSONObject user;

    Req(StubServer s, HttpExchange ex, byte[] raw) {
        this.ex = ex;
        this.raw = raw;
        params = StubServer.form(ex.getRequestURI().getRawQuery());
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        JSONObject b = null;
        if (ct.contains("x-www-form-urlencoded")) {
            for (Map.Entry<String, String> e : StubServer.form(text).entrySet()) params.putIfAbsent(e.getKey(), e.getValue());
        } else if (text.startsWith("{")) {
            try { b = JSON.parseObject(text); } catch (Exception ignored) { }
        }
        body = b == null ? new JSONObject() : b;
    }

    String str(String k) {
        String v = params.get(k);
        return v != null ? v : body.getString(k);
    }

    String req(String k) {
        String v = str(k);
        if (StubServer.empty(v)) throw StubServer.fail("缺少参数 " + k);
        return v.trim();
    }

    int intv(String k, int def) {
        try { String v = str(k); return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v); } catch (NumberFormatException e) { return def; }
    }

    long lng(String k) {
        try { String v = str(k); return v == null || v.isEmpty() ? 0 : (long) Double.parseDouble(v); } catch (NumberFormatException e) { return 0; }
    }

    Double dbl(String k) {
        try { String v = str(k); return v == null || v.isEmpty() ? null : Double.valueOf(v); } catch (NumberFormatException e) { return null; }
    }

    boolean has(String k) { return params.containsKey(k) || body.containsKey(k); }

    String var(int i) { return vars.get(i); }

    long varLong(int i) {
        try { return Long.parseLong(vars.get(i)); } catch (NumberFormatException e) { throw StubServer.fail("参数错误"); }
    }

    /** The bytes and file name of multipart part 'name' (null when absent). */
    Object[] part(String name) {
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        int bi = ct == null ? -1 : ct.indexOf("boundary=");
        if (bi < 0) return null;
        String boundary = "--" + ct.substring(bi + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        int at = all.indexOf(boundary);
        while (at >= 0) {
            int start = at + boundary.length();
            int next = all.indexOf(boundary, start);
            if (next < 0) break;
            String p = all.substring(start, next);
            int he = p.indexOf("\r\n\r\n");
            if (he >= 0) {
                String head = p.substring(0, he);
                String fname = null;
                int fi = head.indexOf("filename=\"");
                if (fi >= 0) fname = new String(head.substring(fi + 10, head.indexOf('"', fi + 10)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                if (head.contains("; name=\"" + name + "\"")) {
                    String data = p.substring(he + 4);
                    if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                    return new Object[]{data.getBytes(StandardCharsets.ISO_8859_1), fname};
                }
            }
            at = next;
        }
        return null;
    }
}
