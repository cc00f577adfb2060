/*
 * Drives the app's nearby, dynamics, business, evaluation and place-picking screens end to end.
 * Each test seeds the shared `server.db` maps through the static data helpers, logs in by writing
 * a token and a `LoginUser`, and optionally sets a device location fix. It then starts activities,
 * clicks views and waits for lists or texts to reach an expected state. The `synchronized
 * (server.db)` blocks hold the database monitor so the server cannot answer, which lets a test tap
 * controls before a response arrives. The screen helpers near the end read row texts, find shown
 * dialogs and walk the image picker.
 */
package com.ixrania.hangout;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.alibaba.fastjson.JSONObject;
import com.ixrania.hangout.adapter.holder.EvaluationHolder;
import com.ixrania.hangout.adapter.recycleview.EvaluationAdapter;
import com.ixrania.hangout.bean.LoginUser;
import com.ixrania.hangout.bean_local.LocationInfo;
import com.ixrania.hangout.bean_local.RouteTarget;
import com.ixrania.hangout.image.GlidePartRoundTransform;
import com.ixrania.hangout.module.user.UserDetailsActivity;
import com.amap.api.services.core.PoiItem;
import com.ixrania.hangout.module.dynamic.DynamicFragment;
import com.ixrania.hangout.module.user.ApplyBusinessActivity;
import com.ixrania.hangout.module.user.BusinessDetailsActivity;
import com.ixrania.hangout.module.user.EvaluateActivity;
import com.ixrania.hangout.module.user.EvaluationDetailsActivity;
import com.ixrania.hangout.module.user.EvaluationFragment;
import com.luck.picture.lib.PictureSelectorActivity;
import com.ixrania.hangout.ui.MainActivity;
import com.ixrania.hangout.ui.act.LocationSearchActivity;
import com.ixrania.hangout.ui.act.TargetLocationMapActivity;
import com.ixrania.hangout.ui.act.SearchActivity;
import com.ixrania.hangout.ui.act.SearchResultActivity;
import com.ixrania.hangout.ui.frag.BusinessClassifyFragment;
import com.ixrania.hangout.ui.frag.NearbyListFragment;

import hangout.server.Db;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Nearby and business jobs through the app's screens against the stand-in backend.
 */
public class NearbyTest extends HangoutTest {
    /**
     * Base coordinates for "me" and the origin of every offset below; one degree of latitude is
     * about 111 km, so +0.0027 is about 300 m and +0.0225 about 2.50 km.
     */
    private static final double LAT = 28.17, LNG = 112.98;

    /**
     * Runs before every test, so each one starts from empty tables and with location permission
     * already granted.
     */
    @Before
    public void device() {
        // others' records (of earlier tests in this JVM) would show in the nearby lists
        Db db = server.db;
        // Clears only the listed maps; id sequences from `db.next` are not reset, so ids keep
        // growing across tests and no test may assume fixed ids.
        for (java.util.Map<?, ?> m : Arrays.asList(db.users, db.tokens, db.sellers, db.evaluations, db.dynamics, db.events, db.follows, db.comments, db.likes)) m.clear();
        // Without this grant the app's location requests would be refused and no fix would reach
        // the nearby lists.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** With a fix, the people tab lists others nearest first; the filter narrows it; a row opens that user. */
    @Test
    public void peopleNearby() {
        // Logging in requires the user record to exist first, because `login` reads the nickname
        // and IM account from it.
        login(user("我", 1, LAT, LNG));
        fix(LAT, LNG);
        // The nearer user (gender 2) is 0.0027° north, shown as 300m; the farther one (gender 1)
        // is 0.0225° north, shown as 2.50km.
        long near = user("近的她", 2, LAT + 0.0027, LNG), far = user("远的他", 1, LAT + 0.0225, LNG);
        MainActivity main = start(MainActivity.class);
        NearbyListFragment list = fragment(main, NearbyListFragment.class);
        RecyclerView rv = list.getView().findViewById(R.id.rv);
        // Waits for exactly two rows, since "me" is excluded from the list and the two others are
        // the only users.
        waitFor("people", () -> column(rv, R.id.tv_name).size() == 2);
        // The names are in nearest-first order, paired with the state column that carries the
        // distance.
        assertEquals("[近的她, 远的他] [300m, 2.50km]", column(rv, R.id.tv_name) + " " + column(rv, R.id.tv_state));
        main.findViewById(R.id.iv_filter).performClick();
        click(dialog("只看男生"), "只看男生");
        // Of the two, only the farther user has gender 1, so the filter leaves just that row.
        waitFor("men", () -> column(rv, R.id.tv_name).toString().equals("[远的他]"));
        rv.getChildAt(0).performClick();
        // Row 0 after filtering is the farther user, whose id must arrive as the long extra
        // "data".
        assertEquals(far, next(main, UserDetailsActivity.class).getIntent().getLongExtra("data", 0));
    }

    /** The dynamics tab lists posts nearest first; the filter narrows it; tapping 附近 again reloads it. */
    @Test
    public void dynamicsNearby() {
        login(user("我", 1, LAT, LNG));
        fix(LAT, LNG);
        // The post at 300m is two hours old and the one at 2.50km one hour old, so nearest-first
        // order differs from newest-first order.
        dynamic(user("她", 2, LAT, LNG), "楼下新开了咖啡店", LAT + 0.0027, LNG, 2);
        dynamic(user("他", 1, LAT, LNG), "江边散步", LAT + 0.0225, LNG, 1);
        MainActivity main = start(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.x_tabview)).getChildAt(2).performClick();
        RecyclerView rv = fragment(main, DynamicFragment.class).getView().findViewById(R.id.rv);
        // The nearer post is expected first even though it is older, which checks ordering by
        // distance rather than by time.
        waitFor("posts", () -> column(rv, R.id.tv_content).toString().equals("[楼下新开了咖啡店, 江边散步]"));
        main.findViewById(R.id.iv_filter).performClick();
        click(dialog("只看男生"), "只看男生");
        // Only the post by the gender-1 user remains under the filter.
        waitFor("men", () -> column(rv, R.id.tv_content).toString().equals("[江边散步]"));
        // tapping 附近 again reloads the shown tab, keeping its filter
        dynamic(user("他", 1, LAT, LNG), "夜跑", LAT + 0.0045, LNG, 1);
        // Clicks the view inside `ll_tabs` whose text is 附近, which is the tab already shown.
        click(main.findViewById(R.id.ll_tabs), "附近");
        // The reloaded list keeps the filter and places the 500m post before the 2.50km one.
        waitFor("reloaded", () -> column(rv, R.id.tv_content).toString().equals("[夜跑, 江边散步]"));
    }

    /** Category tiles from the server; a tile lists its businesses, narrowed by sort, filter and sub-category; a keyword search. */
    @Test
    public void businessCategoriesAndSearch() {
        login(user("我", 1, LAT, LNG));
        fix(LAT, LNG);
        // The two food sellers (category 1) are at 0.0045° and 0.0108°, shown as 500m and 1.20km;
        // the provide lists "41,43" and "42" decide which one the facility filter keeps.
        seller("老火锅", 1, 11, "41,43", LAT + 0.0045, LNG);
        long steak = seller("牛排馆", 1, 12, "42", LAT + 0.0108, LNG);
        // This seller is in category 2, so it must not appear under the category-1 tile.
        seller("KTV一号", 2, 21, "43", LAT, LNG + 0.001);
        // Only the steak house has an evaluation (5 stars), which is what lets the rating sort
        // move it ahead.
        evaluation(steak, user("食客", 2, LAT, LNG), 5, 200);
        MainActivity main = start(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.x_tabview)).getChildAt(0).performClick();
        BusinessClassifyFragment tiles = fragment(main, BusinessClassifyFragment.class);
        ViewGroup flb = tiles.getView().findViewById(R.id.flb_category);
        // The three tiles come from the server, so the test waits for their count before reading
        // their labels.
        waitFor("tiles", () -> flb.getChildCount() == 3);
        assertEquals("[美食, 娱乐, 运动]", texts(flb).toString());
        click(flb, "美食");
        SearchResultActivity result = next(main, SearchResultActivity.class);
        RecyclerView rv = result.findViewById(R.id.rv);
        // The category list starts nearest first, so the 500m seller is listed before the 1.20km
        // one.
        waitFor("category", () -> column(rv, R.id.tv_name).toString().equals("[老火锅, 牛排馆]"));
        assertEquals("[500m, 1.20km]", column(rv, R.id.tv_distance).toString());
        result.findViewById(R.id.container_sort).performClick();
        click(dialog("好评优先"), "好评优先");
        // Sorting by rating puts the only evaluated seller first, reversing the distance order.
        waitFor("sorted", () -> column(rv, R.id.tv_name).toString().equals("[牛排馆, 老火锅]"));
        result.findViewById(R.id.container_filter).performClick();
        View filter = dialog("包房");
        click(filter, "包房");
        click(filter, "确定");
        // With 包房 chosen only the seller whose provide list includes 43 remains, so 包房 matches 43.
        waitFor("filtered", () -> column(rv, R.id.tv_name).toString().equals("[老火锅]"));
        result.findViewById(R.id.container_category).performClick();
        click(dialog("西餐"), "西餐");
        // With the filter still applied, the 西餐 sub-category leaves no seller rows; `column` skips
        // the empty-state row because it lacks `tv_name`, so the test checks its text separately.
        waitFor("sub-category", () -> column(rv, R.id.tv_name).isEmpty() && texts(rv).contains("暂无商家"));
        tiles.getView().findViewById(R.id.container_search).performClick();
        SearchActivity search = next(main, SearchActivity.class);
        ((EditText) search.findViewById(R.id.edt_input)).setText("牛排");
        search.findViewById(R.id.tv_confirm).performClick();
        // Confirming the search opens a second result screen, started from the search screen, not
        // from the main one.
        SearchResultActivity found = next(search, SearchResultActivity.class);
        RecyclerView rv2 = found.findViewById(R.id.rv);
        // The keyword matches only one seller's name.
        waitFor("keyword", () -> column(rv2, R.id.tv_name).toString().equals("[牛排馆]"));
    }

    /** Sub-category and filter tapped before the server's conditions arrive: nothing opens, and later they open. */
    @Test
    public void businessConditionsTappedBeforeTheyArrive() {
        login(user("我", 1, LAT, LNG));
        fix(LAT, LNG);
        SearchResultActivity result;
        // While the monitor is held, no response can arrive, so both taps inside happen before the
        // sub-categories and filter conditions are loaded.
        synchronized (server.db) { // the server answers nothing meanwhile
            result = start(SearchResultActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                    .putExtra("id", 1).putExtra("mode", SearchResultActivity.MODE_CATEGORY));
            result.findViewById(R.id.container_category).performClick();
            result.findViewById(R.id.container_filter).performClick();
            // The filter control must not turn selected when it has nothing to show.
            assertFalse(result.findViewById(R.id.container_filter).isSelected());
        }
        // Clicks the sub-category control again on every poll until a showing dialog offers 西餐,
        // proving the control works once the data has come.
        waitFor("sub-categories", () -> {
            result.findViewById(R.id.container_category).performClick();
            return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && texts(d.getWindow().getDecorView()).contains("西餐"));
        });
    }

    /** Category tile pictures: a tall one for a square tile is cut to a centred square; a second one gets the same corners. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tilePictureCorners() {
        Context c = RuntimeEnvironment.getApplication();
        // The booleans choose which corners are rounded and the last argument is the radius at the
        // requested size; the flags are used here only as given.
        GlidePartRoundTransform round = new GlidePartRoundTransform(c, false, false, true, true, 10);
        Bitmap tall = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        tall.eraseColor(Color.RED);
        // A 100x200 source requested at 50x50 is cut to a centred square whose side is the shorter
        // edge, 100, so the output is 100x100, not 50x50.
        Bitmap first = round.transform(c, BitmapResource.obtain(tall, Glide.get(c).getBitmapPool()), 50, 50).get();
        assertEquals("100x100", first.getWidth() + "x" + first.getHeight());
        // A second transform of the same source is compared pixel for pixel with the first at the
        // same corner point, so both calls must treat that corner the same way.
        Bitmap second = round.transform(c, BitmapResource.obtain(tall, Glide.get(c).getBitmapPool()), 50, 50).get();
        // 8,8 lies inside a top-left corner of radius 20 (10 at 50 px scaled to 100 px)
        assertEquals(Arrays.asList(255, 255), Arrays.asList(Color.alpha(first.getPixel(8, 8)), Color.alpha(second.getPixel(8, 8))));
    }

    /** A business page with its four tabs; follow and unfollow; call; the route by car, bus and on foot. */
    @Test
    public void businessPage() {
        long me = user("我", 1, LAT, LNG);
        login(me);
        fix(LAT, LNG);
        // Stores a saved location as well as the device fix; the route screen can use either one,
        // and `noRouteWithoutAnyLocation` covers the case where both are absent.
        UserManager.getInstance().updateLocationInfo(new LocationInfo(LAT, LNG, System.currentTimeMillis()));
        long owner = seller("老火锅", 1, 11, "41", LAT + 0.0045, LNG);
        // This key makes the owner follow "me"; the page still shows 关注 because the follow state
        // it reads is the opposite key, `me:owner`, checked after the tap.
        server.db.follows.put(owner + ":" + me, System.currentTimeMillis());
        // One evaluation, one dynamic and one event are seeded, which gives each count of 1 in the
        // tab labels.
        evaluation(owner, user("食客", 2, LAT, LNG), 4, 80);
        dynamic(owner, "今日特价", LAT, LNG, 0);
        // The event starts one day from now (86,400,000 ms) and ends one hour after that
        // (3,600,000 ms); `actDt` carries the same instant as a formatted string.
        long at = System.currentTimeMillis() + 86400000L;
        server.db.events.put("a1", new JSONObject().fluentPut("actId", "a1").fluentPut("actType", 1).fluentPut("publishType", 2).fluentPut("createUser", owner)
                .fluentPut("actTopic", "火锅节").fluentPut("actAddress", "老火锅店").fluentPut("actDt", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(at))
                .fluentPut("actDate", at).fluentPut("actEndDt", at + 3600000L).fluentPut("payType", 1).fluentPut("actNumberofparters", 10).fluentPut("actStatus", 1)
                .fluentPut("tags", new JSONArray()).fluentPut("pics", new JSONArray()).fluentPut("parters", new JSONArray()).fluentPut("acceptors", new JSONArray())
                .fluentPut("createDt", System.currentTimeMillis()));
        BusinessDetailsActivity page = start(BusinessDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), BusinessDetailsActivity.class).putExtra("id", owner));
        waitFor("page", () -> texts(page.findViewById(R.id.container_head)).contains("老火锅"));
        assertEquals("[资料, 活动 1, 动态 1, 评价 1]", texts(page.findViewById(R.id.x_tabview)).toString());
        // The distance is 500m because the seller is 0.0045° north of the saved location; the
        // hours come from the seeded 10:00 and 22:00.
        assertEquals("[老火锅店, 500m, 10:00-22:00, 关注]", Arrays.asList(text(page, R.id.tv_location), text(page, R.id.tv_distance),
                text(page, R.id.tv_business_time), text(page, R.id.tv_attention)).toString());
        ViewGroup tabs = page.findViewById(R.id.x_tabview);
        String[] shows = {"老火锅的介绍", "火锅节", "今日特价", "好吃"};
        // Each tab is clicked in order, and the test waits for the text that only that tab's page
        // shows, from the description to the seeded evaluation comment.
        for (int i = 0; i < 4; i++) {
            tabs.getChildAt(i).performClick();
            // Copied into a local so the lambda captures a value that does not change.
            String want = shows[i];
            waitFor("tab " + i, () -> texts(page.findViewById(R.id.vp)).contains(want));
        }
        page.findViewById(R.id.container_attention).performClick();
        waitFor("followed", () -> text(page, R.id.tv_attention).equals("已关注"));
        // Following writes the `me:owner` key on the server, separate from the seeded `owner:me`
        // key.
        assertTrue(server.db.follows.containsKey(me + ":" + owner));
        page.findViewById(R.id.container_attention).performClick();
        waitFor("unfollowed", () -> text(page, R.id.tv_attention).equals("关注"));
        page.findViewById(R.id.container_phone).performClick();
        // The dialog text includes the seller's mobile number, and confirming it must start a dial
        // intent with a `tel:` URI.
        click(dialog("拨打商家电话 13800000000 ?"), "确定");
        assertEquals("tel:13800000000", shadowOf(page).getNextStartedActivity().getData().toString());
        page.findViewById(R.id.container_navigation).performClick();
        TargetLocationMapActivity map = next(page, TargetLocationMapActivity.class);
        // Waits for the walking time because the three route texts are filled once the searches
        // answer.
        waitFor("routes", () -> text(map, R.id.tv_walk).length() > 0);
        assertEquals("[45秒, 1分钟, 6分钟]", Arrays.asList(text(map, R.id.tv_driving), text(map, R.id.tv_bus), text(map, R.id.tv_walk)).toString());
        map.findViewById(R.id.container_walk).performClick();
        // Choosing walking must select that mode and deselect driving.
        assertEquals(true, map.findViewById(R.id.container_walk).isSelected() && !map.findViewById(R.id.container_driving).isSelected());
    }

    /** Navigation and phone tapped before the page has come back open nothing; once shown, a pixel of scroll leaves the title bar clear. */
    @Test
    public void businessPageTappedBeforeItLoads() {
        // No device fix is set in this test, so the page loads without a location.
        long owner = seller("老火锅", 1, 11, "41", LAT, LNG);
        login(user("我", 1, LAT, LNG));
        BusinessDetailsActivity early;
        synchronized (server.db) { // the server has not answered yet
            // Both taps land before the page data arrives, when there is no phone number or
            // coordinates to act on.
            early = start(BusinessDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), BusinessDetailsActivity.class).putExtra("id", owner));
            early.findViewById(R.id.container_navigation).performClick();
            early.findViewById(R.id.container_phone).performClick();
        }
        BusinessDetailsActivity page = early;
        waitFor("page", () -> texts(page.findViewById(R.id.container_head)).contains("老火锅"));
        // After the page has loaded, the early taps must have left no dialog showing and no
        // activity started.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing) && shadowOf(page).getNextStartedActivity() == null);
        // The layout is needed so that the app bar and its behaviour have real sizes before the
        // scroll.
        layout(page);
        AppBarLayout bar = page.findViewById(R.id.app_bar);
        ((AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) bar.getLayoutParams()).getBehavior())
                .onNestedPreScroll((CoordinatorLayout) bar.getParent(), bar, page.findViewById(R.id.vp), 0, 1, new int[2], ViewCompat.TYPE_TOUCH);
        // After only one pixel of scroll, the title bar background must still have alpha 0.
        assertEquals(0, Color.alpha(((ColorDrawable) page.findViewById(R.id.x_titleview).getBackground()).getColor()));
    }

    /** Without a device fix or a saved location no route is searched (not one from 0,0). */
    @Test
    public void noRouteWithoutAnyLocation() {
        login(user("我", 1, LAT, LNG));
        TargetLocationMapActivity map = start(TargetLocationMapActivity.class, new Intent(RuntimeEnvironment.getApplication(), TargetLocationMapActivity.class)
                .putExtra("data", new RouteTarget(LAT, LNG, "老火锅", "老火锅店")));
        // Runs all pending main-thread work, so any route search that would be started has had its
        // chance before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        // All three route texts must be empty, so concatenating them must give an empty string.
        assertEquals("", text(map, R.id.tv_driving) + text(map, R.id.tv_bus) + text(map, R.id.tv_walk));
    }

    /** Evaluate a business (stars, price, text, a photo); it shows in its list; like and comment in its details. */
    @Test
    public void evaluateBusiness() throws Exception {
        long me = user("我", 1, LAT, LNG);
        login(me);
        long owner = seller("老火锅", 1, 11, "41", LAT + 0.0045, LNG);
        // `page` waits until the seller's name shows, so the evaluate button acts on loaded data.
        BusinessDetailsActivity page = page(owner);
        page.findViewById(R.id.container_evaluate).performClick();
        EvaluateActivity form = next(page, EvaluateActivity.class);
        layout(form);
        View stars = form.findViewById(R.id.starBar);
        // A single ACTION_DOWN at 70% of the star bar's width is expected to set the score to 4.0;
        // this needs the layout above, or the width would be 0.
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, stars.getWidth() * 0.7f, 1, 0));
        assertEquals("4.0", text(form, R.id.tv_score));
        ((EditText) form.findViewById(R.id.edt_price)).setText("88");
        ((EditText) form.findViewById(R.id.edt_input)).setText("锅底很香");
        pickPhoto(form);
        form.findViewById(R.id.tv_confirm).performClick();
        waitFor("evaluated", form::isFinishing);
        // `device()` emptied the evaluations, so the only stored one is the one just submitted.
        JSONObject e = server.db.evaluations.values().iterator().next();
        // The uploaded photo must be stored as an http URL, not as the local file path.
        assertEquals("4.0 88.0 锅底很香 true", e.getFloat("star") + " " + e.getDouble("avgPrice") + " " + e.getString("comment") + " "
                + e.getJSONArray("imageList").getString(0).startsWith("http"));
        // Hands RESULT_OK back to the page as if the form had returned, which is what makes the
        // page reload its evaluation list and tab count.
        shadowOf(page).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
        RecyclerView list = fragment(page, EvaluationFragment.class).getView().findViewById(R.id.rv);
        waitFor("listed", () -> column(list, R.id.tv_content).toString().equals("[锅底很香]"));
        // Child 3 of the tab bar is the evaluation tab; its label text lives in `tv_text`.
        assertEquals("评价 1", ((TextView) ((ViewGroup) page.findViewById(R.id.x_tabview)).getChildAt(3).findViewById(R.id.tv_text)).getText().toString());
        list.getChildAt(0).performClick();
        EvaluationDetailsActivity details = next(page, EvaluationDetailsActivity.class);
        RecyclerView rv = details.findViewById(R.id.rv);
        waitFor("details", () -> column(rv, R.id.tv_content).contains("锅底很香"));
        rv.getChildAt(0).findViewById(R.id.container_like).performClick();
        // The like count in the first row, the evaluation itself, goes from empty or 0 to 1.
        waitFor("liked", () -> column(rv, R.id.tv_like).get(0).equals("1"));
        details.findViewById(R.id.container_comment).performClick();
        // The comment input is found as the shown dialog whose content includes the send button
        // text.
        View input = dialog("发送");
        ((EditText) input.findViewById(R.id.edt)).setText("谢谢光临");
        click(input, "发送");
        // The new comment appears as another row in the details list, next to the evaluation text.
        waitFor("commented", () -> column(rv, R.id.tv_content).contains("谢谢光临"));
    }

    /** Deleting my evaluation from its menu removes my row, even when the row was reused meanwhile. */
    @Test
    public void deleteEvaluation() {
        long me = user("我", 1, LAT, LNG);
        login(me);
        long owner = seller("老火锅", 1, 11, "41", LAT + 0.0045, LNG);
        // The other user's evaluation and mine are both seeded, so the list has two rows in server
        // order.
        evaluation(owner, user("食客", 2, LAT, LNG), 4, 80);
        evaluation(owner, me, 3, 50);
        BusinessDetailsActivity page = page(owner);
        ((ViewGroup) page.findViewById(R.id.x_tabview)).getChildAt(3).performClick();
        waitFor("tab", () -> texts(page.findViewById(R.id.vp)).contains("好吃"));
        RecyclerView list = fragment(page, EvaluationFragment.class).getView().findViewById(R.id.rv);
        waitFor("listed", () -> column(list, R.id.tv_content).size() == 2);
        EvaluationAdapter adapter = (EvaluationAdapter) list.getAdapter();
        // Works out which on-screen row is mine from the adapter data, because the order is not
        // fixed by the test.
        int mine = adapter.getData().get(0).userId == me ? 0 : 1;
        list.getChildAt(mine).findViewById(R.id.iv_more).performClick();
        click(dialog("删除评价"), "删除评价");
        // Between opening the menu and confirming, my row's holder is rebound to the other
        // position, as happens when a row is reused; the assertions then require that the deleted
        // evaluation is still mine.
        adapter.bindViewHolder((EvaluationHolder) list.getChildViewHolder(list.getChildAt(mine)), 1 - mine);
        click(dialog("确定删除这条评价吗？"), "确定");
        waitFor("deleted", () -> adapter.getData().size() == 1);
        // The one row left must belong to the other user.
        assertTrue(adapter.getData().get(0).userId != me);
    }

    /** The owner edits the business info (name and licence fixed) and sees it on the page. */
    @Test
    public void ownerEditsBusiness() throws Exception {
        long owner = seller("老火锅", 1, 11, "41", LAT, LNG);
        login(owner);
        BusinessDetailsActivity page = page(owner);
        ApplyBusinessActivity form = editForm(page);
        // The licence is "L" plus the seller record's id, not the owner's user id, so it is looked
        // up through `seller(owner)`.
        assertEquals("[老火锅, false, L" + seller(owner).getLong("id") + ", false]", Arrays.asList(text(form, R.id.edt_name), form.findViewById(R.id.edt_name).isEnabled(),
                text(form, R.id.edt_license), form.findViewById(R.id.edt_license).isEnabled()).toString());
        form.findViewById(R.id.ll_category_f).performClick();
        click(dialog("娱乐"), "娱乐");
        // Picking the 娱乐 category fills the second level with KTV; these are stored as 2 and 21 in
        // the assertion below.
        assertEquals("娱乐 KTV", text(form, R.id.tv_category_f) + " " + text(form, R.id.tv_category_s));
        form.findViewById(R.id.container_time).performClick();
        View hours = dialog("确定");
        ((TimePicker) hours.findViewById(R.id.tp)).setHour(9);
        ((TimePicker) hours.findViewById(R.id.tp)).setMinute(0);
        ((TimePicker) hours.findViewById(R.id.tp_end)).setHour(23);
        ((TimePicker) hours.findViewById(R.id.tp_end)).setMinute(30);
        click(hours, "确定");
        // Tapping 包房 adds 43 to the seller's existing "41", giving the "41,43" checked below.
        click(form.findViewById(R.id.flb), "包房");
        ((EditText) form.findViewById(R.id.edt_description)).setText("新装修");
        ((CheckBox) form.findViewById(R.id.cb_read)).setChecked(true);
        // Writes an 8x8 PNG into public Pictures so the picker has an image to list.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "logo.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        form.findViewById(R.id.iv_logo).performClick();
        Intent toPicker = shadowOf(form).getNextStartedActivityForResult().intent;
        Activity picker = start(PictureSelectorActivity.class, toPicker);
        layout(picker);
        // Picks the first image in the picker's grid.
        findList(picker.getWindow().getDecorView()).getChildAt(0).performClick();
        // Holding the monitor while the picked logo comes back and the form is confirmed makes the
        // save start while the logo upload cannot finish.
        synchronized (server.db) { // confirmed while the new logo is still uploading
            shadowOf(form).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
            form.findViewById(R.id.tv_confirm).performClick();
        }
        waitFor("saved", form::isFinishing);
        JSONObject b = seller(owner);
        // The logo is either not set or an uploaded http URL, never the local file path.
        assertTrue(b.getString("logo") == null || b.getString("logo").startsWith("http"));
        // Name and description come from the form; category, sub-category and facilities reflect
        // the choices made above.
        assertEquals("老火锅 2 21 41,43 新装修", b.getString("nickname") + " " + b.get("category") + " " + b.get("subCategory") + " " + b.get("provide") + " " + b.get("describe"));
        shadowOf(page).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
        // The page must show the new hours set in the pickers (09:00 and 23:30) and the new
        // description in its info tab.
        waitFor("page", () -> text(page, R.id.tv_business_time).equals("09:00-23:30") && texts(page.findViewById(R.id.vp)).contains("新装修"));
    }

    /** Pick a place: typing shows a suggestion, a search lists places, the chosen one returns to the form. */
    @Test
    public void pickPlace() {
        long owner = seller("老火锅", 1, 11, "41", LAT, LNG);
        login(owner);
        fix(LAT, LNG);
        // `editForm` waits until the form is filled from the server, so opening the place picker
        // acts on loaded values.
        ApplyBusinessActivity form = editForm(page(owner));
        form.findViewById(R.id.container_location).performClick();
        LocationSearchActivity place = next(form, LocationSearchActivity.class);
        AutoCompleteTextView input = place.findViewById(R.id.edt_input);
        // With the device fix set, the picker first lists a single entry for the current place.
        waitFor("located", () -> ((ListView) place.findViewById(R.id.lv)).getCount() == 1);
        input.setText("万达广场");
        // The suggestion adapter is replaced as the user types, so the test polls until its first
        // item equals the typed text.
        waitFor("suggestion", () -> input.getAdapter() != null && "万达广场".equals(input.getAdapter().getItem(0)));
        place.findViewById(R.id.iv_search).performClick();
        ListView lv = place.findViewById(R.id.lv);
        waitFor("places", () -> lv.getCount() == 1 && ((PoiItem) lv.getItemAtPosition(0)).getTitle().equals("万达广场"));
        // Lays out the screen so the list has child views to click.
        layout(place);
        lv.getChildAt(0).performClick();
        // Choosing a place must finish the picker at once.
        assertTrue(place.isFinishing());
        // Delivers the picker's result to the form, which must then show the chosen place's title.
        shadowOf(form).receiveResult(new Intent(form, LocationSearchActivity.class), Activity.RESULT_OK, shadowOf(place).getResultIntent());
        assertEquals("万达广场", text(form, R.id.tv_location));
    }

    // ---- data

    private static long user(String name, int gender, double lat, double lng) {
        // Ids come from the database's "user" sequence; `userNo` is that id plus 100000, as a
        // string.
        long id = server.db.next("user");
        JSONObject u = new JSONObject();
        // `lastUpdateLocation` is stored as "lng,lat", longitude first, which differs from the
        // order of this method's parameters.
        u.fluentPut("id", id).fluentPut("userNo", String.valueOf(100000 + id)).fluentPut("role", 1).fluentPut("profileUpdated", true)
                .fluentPut("nickName", name).fluentPut("gender", gender).fluentPut("birthday", "1995-05-05")
                .fluentPut("imAccid", "im" + id).fluentPut("profilePhotos", new JSONArray())
                .fluentPut("lastUpdateLocation", lng + "," + lat).fluentPut("createDt", System.currentTimeMillis());
        server.db.users.put(id, u);
        return id;
    }

    /** An approved business of a new user; returns that user's id. */
    private static long seller(String name, int category, int sub, String provide, double lat, double lng) {
        // Each business gets its own owner, named after the business plus 老板, who is placed at the
        // business's coordinates.
        long uid = user(name + "老板", 1, lat, lng), id = server.db.next("seller");
        JSONObject b = new JSONObject();
        // The licence is derived from the seller id, which `ownerEditsBusiness` relies on;
        // longitude is stored under the key "lnt".
        b.fluentPut("id", id).fluentPut("userId", uid).fluentPut("nickname", name).fluentPut("license", "L" + id)
                .fluentPut("category", category).fluentPut("subCategory", sub).fluentPut("provide", provide).fluentPut("mobile", "13800000000")
                .fluentPut("location", name + "店").fluentPut("lat", lat).fluentPut("lnt", lng).fluentPut("describe", name + "的介绍")
                .fluentPut("images", new JSONArray().fluentAdd(server.baseUrl() + "files/dict/cover0.png")).fluentPut("businessDt", "10:00").fluentPut("businessEndDt", "22:00").fluentPut("examineStatus", 2);
        server.db.sellers.put(id, b);
        // Returns the owner's user id rather than the seller id; callers that need the seller
        // record look it up with `seller(long)`.
        return uid;
    }

    private static void dynamic(long by, String text, double lat, double lng, int hoursAgo) {
        long id = server.db.next("dynamic");
        // `publishDt` is now minus hoursAgo × 3,600,000 ms, for example 2 hours gives 7,200,000 ms
        // ago.
        server.db.dynamics.put(id, new JSONObject().fluentPut("id", id).fluentPut("publishUser", by).fluentPut("content", text).fluentPut("images", new JSONArray())
                .fluentPut("lat", lat).fluentPut("lnt", lng).fluentPut("publishDt", System.currentTimeMillis() - hoursAgo * 3600000L));
    }

    private static void evaluation(long sellerUser, long by, float star, double price) {
        long id = server.db.next("eval");
        // The evaluation points to the seller record's id, found from the owner's user id; every
        // seeded comment is 好吃, which the tab checks search for.
        server.db.evaluations.put(id, new JSONObject().fluentPut("evalId", id).fluentPut("sellerId", seller(sellerUser).getLongValue("id"))
                .fluentPut("userId", by).fluentPut("star", star).fluentPut("avgPrice", price).fluentPut("comment", "好吃")
                .fluentPut("imageList", new JSONArray()).fluentPut("createDt", System.currentTimeMillis()));
    }

    private static JSONObject seller(long userId) {
        // Linear scan over all sellers, returning the first whose owner matches; with no match it
        // fails the test with an AssertionError.
        for (JSONObject b : server.db.sellers.values()) if (b.getLongValue("userId") == userId) return b;
        throw new AssertionError("no seller of " + userId);
    }

    private static void login(long id) {
        // The token is named after the user and expires one day later, so the server accepts it
        // for the whole test.
        server.db.tokens.put("token" + id, new JSONObject().fluentPut("userId", id).fluentPut("expireAt", System.currentTimeMillis() + 86400000L));
        // Throws a NullPointerException if the user was never created with `user(...)`.
        JSONObject u = server.db.users.get(id);
        LoginUser l = new LoginUser();
        l.token = "token" + id;
        l.imAccid = u.getString("imAccid");
        l.profileUpdated = true;
        l.profile = new LoginUser.ProfileBean();
        l.profile.id = id;
        l.profile.nickName = u.getString("nickName");
        l.profile.role = 1;
        // Sets the app's current user, whose token requests then carry.
        UserManager.getInstance().updateInfo(l);
    }

    /** The device's location fix, as Robolectric's LocationManager gives it. */
    private static void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider gets a last known location; other providers are left empty.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    // ---- screens

    /** The text of one view in each row of a list that has it. */
    private static List<String> column(RecyclerView rv, int id) {
        // Measures and lays out at 1080x1920 so that rows are bound; only rows that fit on that
        // screen are read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(id);
            // Rows without this view, such as an empty-state row, are skipped rather than counted.
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /** The owner's edit form, from the page's title button, filled from the server. */
    private static ApplyBusinessActivity editForm(BusinessDetailsActivity page) {
        page.findViewById(R.id.container_right).performClick();
        ApplyBusinessActivity form = next(page, ApplyBusinessActivity.class);
        // A non-empty opening-hours text is taken as the sign that the form has been filled from
        // the server.
        waitFor("form", () -> text(form, R.id.tv_time).length() > 0);
        return form;
    }

    private static BusinessDetailsActivity page(long owner) {
        BusinessDetailsActivity page = start(BusinessDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), BusinessDetailsActivity.class).putExtra("id", owner));
        // Waits for the seller's current nickname in the header, read from the database, so the
        // check still works after the name changes.
        waitFor("page", () -> texts(page.findViewById(R.id.container_head)).contains(seller(owner).getString("nickname")));
        return page;
    }

    /** A picture on the device, chosen through the image grid of the form's picker. */
    private static void pickPhoto(Activity form) throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // The picture must exist on disk before the picker opens, or the grid would be empty.
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "photo.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The form's photo grid lives inside its embedded fragment; child 0 is the add button that
        // starts the picker.
        RecyclerView grid = form.findViewById(R.id.container_fragment).findViewById(R.id.rv);
        grid.getChildAt(0).performClick();
        Intent toPicker = shadowOf(form).getNextStartedActivityForResult().intent;
        Activity picker = start(PictureSelectorActivity.class, toPicker);
        layout(picker);
        RecyclerView all = findList(picker.getWindow().getDecorView());
        // Clicks the last child of the picker's list, then confirms with 完成, and hands the
        // picker's result back to the form as RESULT_OK.
        all.getChildAt(all.getChildCount() - 1).performClick();
        click(picker.getWindow().getDecorView(), "完成");
        shadowOf(form).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /**
     * Depth-first search that returns the first RecyclerView in the tree, or null if there is
     * none.
     */
    private static RecyclerView findList(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = findList(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        // Throws a ClassCastException if the view is not a TextView and a NullPointerException if
        // the id is not in the activity.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View dialog(String text) {
        // Runs pending main-thread work first so that a dialog requested by the last click is
        // actually shown.
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches the newest dialogs first, so a stale dialog with the same text does not win
        // while it is still showing.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            // Returns the dialog's decor view so that `click` can find its buttons by text.
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) return d.getWindow().getDecorView();
        }
        throw new AssertionError("no dialog with " + text);
    }

}
