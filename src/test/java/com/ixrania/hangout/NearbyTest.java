package com.ixrania.hangout;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixrania.hangout.bean.LoginUser;
import com.ixrania.hangout.module.user.UserDetailsActivity;
import com.ixrania.hangout.ui.MainActivity;
import com.ixrania.hangout.ui.act.SearchActivity;
import com.ixrania.hangout.ui.act.SearchResultActivity;
import com.ixrania.hangout.ui.frag.BusinessClassifyFragment;
import com.ixrania.hangout.ui.frag.NearbyListFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Nearby and business jobs through the app's screens against the stand-in backend.
 */
public class NearbyTest extends HangoutTest {
    private static final double LAT = 28.17, LNG = 112.98;

    @Before
    public void device() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Job 1: with a fix, the people tab lists others nearest first; the filter narrows it; a row opens that user. */
    @Test
    public void peopleNearby() {
        login(user("我", 1, LAT, LNG));
        fix(LAT, LNG);
        long near = user("近的她", 2, LAT + 0.0027, LNG), far = user("远的他", 1, LAT + 0.0225, LNG);
        MainActivity main = start(MainActivity.class);
        NearbyListFragment list = fragment(main, NearbyListFragment.class);
        RecyclerView rv = list.getView().findViewById(R.id.rv);
        waitFor("people", () -> column(rv, R.id.tv_name).size() == 2);
        assertEquals("[近的她, 远的他] [300m, 2.50km]", column(rv, R.id.tv_name) + " " + column(rv, R.id.tv_state));
        main.findViewById(R.id.iv_filter).performClick();
        click(dialog("只看男生"), "只看男生");
        waitFor("men", () -> column(rv, R.id.tv_name).toString().equals("[远的他]"));
        rv.getChildAt(0).performClick();
        assertEquals(far, next(main, UserDetailsActivity.class).getIntent().getLongExtra("data", 0));
    }

    /** Job 3: category tiles from the server; a tile lists its businesses, narrowed by sort, filter and sub-category; a keyword search. */
    @Test
    public void businessCategoriesAndSearch() {
        login(user("我", 1, LAT, LNG));
        fix(LAT, LNG);
        seller("老火锅", 1, 11, "41,43", LAT + 0.0045, LNG);
        long steak = seller("牛排馆", 1, 12, "42", LAT + 0.0108, LNG);
        seller("KTV一号", 2, 21, "43", LAT, LNG + 0.001);
        evaluation(steak, user("食客", 2, LAT, LNG), 5, 200);
        MainActivity main = start(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.x_tabview)).getChildAt(0).performClick();
        BusinessClassifyFragment tiles = fragment(main, BusinessClassifyFragment.class);
        ViewGroup flb = tiles.getView().findViewById(R.id.flb_category);
        waitFor("tiles", () -> flb.getChildCount() == 3);
        assertEquals("[美食, 娱乐, 运动]", texts(flb).toString());
        click(flb, "美食");
        SearchResultActivity result = next(main, SearchResultActivity.class);
        RecyclerView rv = result.findViewById(R.id.rv);
        waitFor("category", () -> column(rv, R.id.tv_name).toString().equals("[老火锅, 牛排馆]"));
        assertEquals("[500m, 1.20km]", column(rv, R.id.tv_distance).toString());
        result.findViewById(R.id.container_sort).performClick();
        click(dialog("好评优先"), "好评优先");
        waitFor("sorted", () -> column(rv, R.id.tv_name).toString().equals("[牛排馆, 老火锅]"));
        result.findViewById(R.id.container_filter).performClick();
        View filter = dialog("包房");
        click(filter, "包房");
        click(filter, "确定");
        waitFor("filtered", () -> column(rv, R.id.tv_name).toString().equals("[老火锅]"));
        result.findViewById(R.id.container_category).performClick();
        click(dialog("西餐"), "西餐");
        waitFor("sub-category", () -> column(rv, R.id.tv_name).isEmpty() && texts(rv).contains("暂无商家"));
        tiles.getView().findViewById(R.id.container_search).performClick();
        SearchActivity search = next(main, SearchActivity.class);
        ((EditText) search.findViewById(R.id.edt_input)).setText("牛排");
        search.findViewById(R.id.tv_confirm).performClick();
        SearchResultActivity found = next(search, SearchResultActivity.class);
        RecyclerView rv2 = found.findViewById(R.id.rv);
        waitFor("keyword", () -> column(rv2, R.id.tv_name).toString().equals("[牛排馆]"));
    }

    // ---- data

    private static long user(String name, int gender, double lat, double lng) {
        long id = server.db.next("user");
        JSONObject u = new JSONObject();
        u.fluentPut("id", id).fluentPut("userNo", String.valueOf(100000 + id)).fluentPut("role", 1).fluentPut("profileUpdated", true)
                .fluentPut("nickName", name).fluentPut("gender", gender).fluentPut("birthday", "1995-05-05")
                .fluentPut("imAccid", "im" + id).fluentPut("profilePhotos", new JSONArray())
                .fluentPut("lastUpdateLocation", lng + "," + lat).fluentPut("createDt", System.currentTimeMillis());
        server.db.users.put(id, u);
        return id;
    }

    /** An approved business of a new user; returns that user's id. */
    private static long seller(String name, int category, int sub, String provide, double lat, double lng) {
        long uid = user(name + "老板", 1, lat, lng), id = server.db.next("seller");
        JSONObject b = new JSONObject();
        b.fluentPut("id", id).fluentPut("userId", uid).fluentPut("nickname", name).fluentPut("license", "L" + id)
                .fluentPut("category", category).fluentPut("subCategory", sub).fluentPut("provide", provide).fluentPut("mobile", "13800000000")
                .fluentPut("location", name + "店").fluentPut("lat", lat).fluentPut("lnt", lng).fluentPut("describe", name + "的介绍")
                .fluentPut("images", new JSONArray()).fluentPut("businessDt", "10:00").fluentPut("businessEndDt", "22:00").fluentPut("examineStatus", 2);
        server.db.sellers.put(id, b);
        return uid;
    }

    private static void evaluation(long sellerUser, long by, float star, double price) {
        long id = server.db.next("eval");
        server.db.evaluations.put(id, new JSONObject().fluentPut("evalId", id).fluentPut("sellerId", seller(sellerUser).getLongValue("id"))
                .fluentPut("userId", by).fluentPut("star", star).fluentPut("avgPrice", price).fluentPut("comment", "好吃")
                .fluentPut("imageList", new JSONArray()).fluentPut("createDt", System.currentTimeMillis()));
    }

    private static JSONObject seller(long userId) {
        for (JSONObject b : server.db.sellers.values()) if (b.getLongValue("userId") == userId) return b;
        throw new AssertionError("no seller of " + userId);
    }

    private static void login(long id) {
        server.db.tokens.put("token" + id, new JSONObject().fluentPut("userId", id).fluentPut("expireAt", System.currentTimeMillis() + 86400000L));
        JSONObject u = server.db.users.get(id);
        LoginUser l = new LoginUser();
        l.token = "token" + id;
        l.imAccid = u.getString("imAccid");
        l.profileUpdated = true;
        l.profile = new LoginUser.ProfileBean();
        l.profile.id = id;
        l.profile.nickName = u.getString("nickName");
        l.profile.role = 1;
        UserManager.getInstance().updateInfo(l);
    }

    /** The device's location fix, as Robolectric's LocationManager gives it. */
    private static void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    // ---- screens

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> c) {
        List<Fragment> all = new ArrayList<>(a.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            Fragment f = all.get(i);
            if (c.isInstance(f) && f.getView() != null) return (T) f;
            all.addAll(f.getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no " + c.getSimpleName());
    }

    /** The text of one view in each row of a list that has it. */
    private static List<String> column(RecyclerView rv, int id) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(id);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    private static View dialog(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) return d.getWindow().getDecorView();
        }
        throw new AssertionError("no dialog with " + text);
    }

    private static void click(View root, String text) {
        View v = find(root, text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        if (v.getParent() == null) throw new AssertionError("no " + text + " in " + texts(v));
        return null;
    }
}
