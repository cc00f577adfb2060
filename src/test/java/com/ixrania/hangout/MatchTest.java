/*
 * Drives the match deck, the "me" tab, user cards, the match preference and the profile editor
 * through real activities under Robolectric. Users and swipes are written straight into server.db
 * by person and swipe, and outcomes are read back from the same maps. main logs in as one of those
 * users through UserManager and opens MainActivity on a tab. deck, drag, run and await then step
 * the UI and the main looper's clock until the expected state appears. The static lat is shared by
 * person and main, so every user of one test sits just north of that test's device location.
 */
package com.ixrania.hangout;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixrania.hangout.adapter.recycleview.RecommendCardAdapter;
import com.ixrania.hangout.bean.LoginUser;
import com.ixrania.hangout.bean.RecommendUser;
import com.ixrania.hangout.bean.User;
import com.ixrania.hangout.bean_local.LocationInfo;
import com.ixrania.hangout.dialog.PerfectInfoDialog;
import com.ixrania.hangout.dialog.SlidersOverDialog;
import com.ixrania.hangout.module.main.LikeMatchActivity;
import com.ixrania.hangout.module.main.MeFragment;
import com.ixrania.hangout.module.main.RecommendFragment;
import com.ixrania.hangout.module.setting.SetActivity;
import com.ixrania.hangout.module.user.EditInfoActivity;
import com.ixrania.hangout.module.user.UserCardActivity;
import com.ixrania.hangout.ui.MainActivity;
import com.ixrania.hangout.ui.act.EditTextActivity;
import com.luck.picture.lib.PictureSelectorActivity;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.yuyakaido.android.cardstackview.CardStackView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Match and "me" jobs through the app's screens against the stand-in backend.
 */
public class MatchTest extends HangoutTest {
    /**
     * Longitude shared by every user and by the device location, so only latitude sets distances.
     */
    private static final double LNG = 112.98;
    /**
     * Never reset between tests; main sends it as the device latitude and person adds its dLat to
     * it.
     */
    private static double lat = 30;

    /** Each test's people stand 2° (some 220 km) north of the last test's, so they lead its deck. */
    @Before
    public void elsewhere() {
        lat += 2;
    }

    /** A left swipe skips, the like button likes; an earlier like back gives the match screen and its chat. */
    @Test
    public void swipeAndMatch() {
        // Latitude offsets set distance: 0.001° is about 111 m, so "near" (0.002) is about 111 m
        // from me and "far" (0.02) about 2.1 km.
        JSONObject me = person("阿强", 1, 2, 0.001);
        JSONObject near = person("小红", 2, 3, 0.002), far = person("小美", 2, 3, 0.02);
        // A man, closer than "near", interested in everyone; he is never the top card here, so the
        // deck's order checks that a user interested only in women doesn't get him.
        person("阿伟", 1, 3, 0.0015);
        // "far" has already liked me (type 1), so my later like of her is mutual and must open the
        // match screen.
        swipe(far, me, 1);
        MainActivity main = main(me, 2);
        // Waits for two cards, nearest first.
        CardStackView deck = deck(main, 2);
        assertTrue(texts(top(deck)).contains("小红，" + age(near)));

        // Half the deck's width to the left counts as a skip, stored as swipe type 2.
        drag(deck, -0.5f);
        // await rather than waitFor, because the card's fly-out needs the looper clock to advance.
        await("skip", () -> swipeType(me, near) == 2);
        assertTrue(texts(top(deck)).contains("小美，" + age(far)));
        top(deck).findViewById(R.id.iv_like).performClick();
        // The match screen is started only after the like's answer comes back, so this polls the
        // next started activity without consuming it.
        await("match", () -> shadowOf(main).peekNextStartedActivity() != null);
        LikeMatchActivity match = next(main, LikeMatchActivity.class);
        // Type 1 is a like, as seeded by swipe above.
        assertEquals(1, swipeType(me, far));
        assertEquals("你和小美互相喜欢了对方", text(match, R.id.tv_who));
        match.findViewById(R.id.tv_chat).performClick();
        P2PMessageActivity chat = next(match, P2PMessageActivity.class);
        // The chat button opens a P2P session with the matched user's IM account.
        assertEquals(far.getString("imAccid"), chat.getIntent().getStringExtra(P2PMessageActivity.EXTRA_ACCOUNT));
    }

    /** The daily limit (94351) and an incomplete profile (94352) rewind the card and show their dialogs. */
    @Test
    public void swipeRefusals() {
        JSONObject me = person("阿强", 1, 2, 0.001);
        person("小红", 2, 3, 0.002);
        person("小美", 2, 3, 0.02);
        // The server reads this flag, so liking is refused as an incomplete profile, even though
        // main always marks the login itself as updated.
        me.put("profileUpdated", false);
        CardStackView deck = deck(main(me, 2), 2);
        top(deck).findViewById(R.id.iv_like).performClick();
        await("incomplete", () -> ShadowDialog.getLatestDialog() instanceof PerfectInfoDialog);
        // Dismissed so the next getLatestDialog check can only see a new dialog.
        ShadowDialog.getLatestDialog().dismiss();

        me.put("profileUpdated", true);
        // With zero swipes a day, the very next swipe hits the limit.
        server.db.swipesPerDay = 0;
        try {
            drag(deck, -0.5f);
            await("limit", () -> ShadowDialog.getLatestDialog() instanceof SlidersOverDialog);
        } finally {
            // server.db is shared by every test, so the normal limit must be restored even if the
            // wait above fails.
            server.db.swipesPerDay = 50;
        }
        // Both refusals rewind the card, so the top is still the nearest woman, found as my id
        // plus one: the next id person took.
        assertTrue(texts(top(deck)).contains("小红，" + age(server.db.users.get(me.getLongValue("id") + 1))));
        // Swipe keys are "from:to", so no key starting with my id means neither the refused like
        // nor the refused skip was stored.
        assertTrue(server.db.swipes.keySet().stream().noneMatch(k -> k.startsWith(me.getLongValue("id") + ":")));
    }

    /** The "me" tab shows name, signature and who liked me; the avatar opens my own card, which opens my editor. */
    @Test
    public void meTab() {
        JSONObject me = person("阿强", 1, 2, 0);
        me.put("personalStatus", "周末爱爬山");
        // Two users who liked me make the "2人喜欢了我" count.
        swipe(person("小红", 2, 3, 0.002), me, 1);
        swipe(person("小美", 2, 3, 0.003), me, 1);
        // Tab 5 is the "me" tab; tab matches it against the tags of the tab bar's children.
        MainActivity main = main(me, 5);
        View page = fragment(main, MeFragment.class).getView();
        // waitFor, not await: only network answers are awaited here, and the clock isn't run.
        waitFor("me", () -> texts(page).containsAll(Arrays.asList("阿强", "周末爱爬山", "2人喜欢了我")));

        page.findViewById(R.id.iv_avatar).performClick();
        UserCardActivity card = next(main, UserCardActivity.class);
        waitFor("card", () -> "编辑个人资料".equals(text(card, R.id.tv_bottom)));
        assertEquals("阿强，" + age(me), text(card, R.id.tv_name));
        // The report button is hidden on my own card.
        assertEquals(View.INVISIBLE, card.findViewById(R.id.tv_report).getVisibility());
        assertEquals("我的其他照片", text(card, R.id.tv_avatar_hint));
        card.findViewById(R.id.tv_bottom).performClick();
        assertEquals("阿强", text(next(card, EditInfoActivity.class), R.id.tv_name));
        // Opening the editor from the card finishes the card.
        assertTrue(card.isFinishing());
    }

    /** The match preference set in SetActivity is saved, and the deck reloads by it. */
    @Test
    public void matchPreference() {
        // Interested only in women (2), so at first the deck holds only the woman below.
        JSONObject me = person("阿强", 1, 2, 0);
        person("小红", 2, 3, 0.002);
        person("阿伟", 1, 3, 0.003);
        MainActivity main = main(me, 2);
        // One card is enough: the man must not be there yet.
        CardStackView deck = deck(main, 1);
        assertTrue(texts(top(deck)).toString().contains("小红"));

        tab(main, 5);
        fragment(main, MeFragment.class).getView().findViewById(R.id.container_setting).performClick();
        SetActivity set = next(main, SetActivity.class);
        // The screen opens with the current preference, women, selected.
        assertTrue(set.findViewById(R.id.container_woman).isSelected());
        set.findViewById(R.id.container_man).performClick();
        // The choices are exclusive: picking men clears women.
        assertFalse(set.findViewById(R.id.container_woman).isSelected());
        set.findViewById(R.id.tv_finish).performClick();
        waitFor("saved", set::isFinishing);
        // The save reached the server's copy of me, now 1 for men.
        assertEquals(1, me.getIntValue("interestedGender"));

        // Robolectric doesn't return results on its own, so SetActivity's result is handed back to
        // MainActivity, which reloads the deck on RESULT_OK.
        shadowOf(main).receiveResult(set.getIntent(), Activity.RESULT_OK, null);
        // Back to the Recommend tab (2), where the new deck is shown.
        tab(main, 2);
        await("reloaded", () -> texts(top(deck)).toString().contains("阿伟"));
        // Every card of the reloaded deck must be a man, not just the top one.
        for (RecommendUser u : ((RecommendCardAdapter) deck.getAdapter()).getData()) assertEquals(1, u.gender);
    }

    /** Another user's card shows photos, age, distance, signature and address; report and pass from it. */
    @Test
    public void userCardAndReport() {
        JSONObject me = person("阿强", 1, 2, 0);
        JSONObject other = person("小红", 2, 3, 0.002);
        other.put("personalStatus", "喜欢看电影");
        other.put("address", "湖南省长沙市岳麓区");
        // Three photos, used below to count the card's photo strip.
        other.put("profilePhotos", photos(3));
        person("小美", 2, 3, 0.02);
        MainActivity main = main(me, 2);
        CardStackView deck = deck(main, 2);
        View card = top(deck);
        assertEquals("小红，" + age(other), text(card, R.id.tv_name));
        assertEquals("喜欢看电影", text(card, R.id.tv_signature));
        assertEquals("湖南省长沙市岳麓区", text(card, R.id.tv_address));
        // reused for 小美 (her address is looked up) and back before the answer: the answer is not shown
        deck.getAdapter().bindViewHolder(deck.getChildViewHolder(card), 1);
        deck.getAdapter().bindViewHolder(deck.getChildViewHolder(card), 0);
        // run(0) delivers the address answer that was started for the other user while the holder
        // was bound to her; the check that follows shows it did not overwrite this card.
        run(0);
        assertEquals("湖南省长沙市岳麓区", text(card, R.id.tv_address));
        assertFalse(text(card, R.id.tv_distance).isEmpty());
        // Three photos give two views in the strip.
        assertEquals(2, ((ViewGroup) card.findViewById(R.id.flb_avatars)).getChildCount());
        // Rebinding the same item must not append to the strip, so the count stays 2.
        deck.getAdapter().notifyItemChanged(0);
        run(0);
        assertEquals(2, ((ViewGroup) top(deck).findViewById(R.id.flb_avatars)).getChildCount());

        // Report opens a bottom sheet whose entries are found by their text.
        card.findViewById(R.id.tv_report).performClick();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(sheet, "举报该用户");
        // getNextStartedActivity consumes the intent, so the later report check starts clean.
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals("com.ixrania.hangout.module.report.ReportTypeActivity", report.getComponent().getClassName());
        // The reported user's id travels as a String extra.
        assertEquals(other.getLongValue("id"), Long.parseLong(report.getStringExtra("id")));

        card.findViewById(R.id.tv_report).performClick();
        // "Not interested" from the same sheet counts as a skip (type 2).
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "不感兴趣");
        await("passed", () -> swipeType(me, other) == 2);
    }

    /** Edit photos, nickname, birthday and signature from the "me" tab; they show again after a reload. */
    @Test
    public void editProfile() throws Exception {
        JSONObject me = person("阿强", 1, 2, 0);
        me.put("personalStatus", "旧签名");
        me.put("profilePhotos", photos(2));
        // A real 40×40 PNG in the public pictures folder gives the picker one device picture to
        // list.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "me.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity main = main(me, 5);
        fragment(main, MeFragment.class).getView().findViewById(R.id.container_edit).performClick();
        EditInfoActivity edit = next(main, EditInfoActivity.class);
        assertEquals("阿强", text(edit, R.id.tv_name));
        RecyclerView grid = edit.findViewById(R.id.rv);
        // Two photos plus one add slot make three items.
        assertEquals(3, grid.getAdapter().getItemCount());

        // Position 2, right after the two photos, is the add slot, which opens the picker.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        PictureSelectorActivity picker = next(edit, PictureSelectorActivity.class);
        layout(picker);
        // after the two photos already picked: the device's picture
        RecyclerView pictures = find(picker.getWindow().getDecorView(), RecyclerView.class);
        pictures.getChildAt(2).performClick();
        click(picker.getWindow().getDecorView(), "完成");
        // The picker's result is handed back by hand; the grid grows to three photos plus the add
        // slot.
        shadowOf(edit).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(4, grid.getAdapter().getItemCount());

        edit.findViewById(R.id.container_name).performClick();
        EditTextActivity name = next(edit, EditTextActivity.class);
        ((EditText) name.findViewById(R.id.edt)).setText("阿强哥");
        name.findViewById(R.id.iv_confirm).performClick();
        shadowOf(edit).receiveResult(name.getIntent(), shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        edit.findViewById(R.id.container_age).performClick();
        View dates = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((DatePicker) find(dates, DatePicker.class)).updateDate(1996, 2, 8);
        dates.findViewById(R.id.tv_confirm).performClick();
        ((EditText) edit.findViewById(R.id.edt_signature)).setText("新签名");
        edit.findViewById(R.id.tv_finish).performClick();
        waitFor("saved", edit::isFinishing);
        assertEquals(Arrays.asList("阿强哥", "1996-03-08", "新签名"),
                Arrays.asList(me.getString("nickName"), me.getString("birthday"), me.getString("personalStatus")));
        JSONArray saved = me.getJSONArray("profilePhotos");
        assertEquals(3, saved.size());
        // The device picture was uploaded, so its saved address is on the server.
        assertTrue(saved.getString(2).startsWith(server.baseUrl()));
        // The first photo becomes the avatar.
        assertEquals(saved.getString(0), me.getString("avatarAddr"));

        // A fresh login from the same object, which now holds the saved values, checks that they
        // load again.
        MainActivity again = main(me, 5);
        View page = fragment(again, MeFragment.class).getView();
        waitFor("reloaded", () -> texts(page).containsAll(Arrays.asList("阿强哥", "新签名")));
        page.findViewById(R.id.container_edit).performClick();
        EditInfoActivity reopened = next(again, EditInfoActivity.class);
        assertEquals(Arrays.asList("阿强哥", "1996-03-08", "新签名"),
                Arrays.asList(text(reopened, R.id.tv_name), text(reopened, R.id.tv_age), text(reopened, R.id.edt_signature)));
        // Three saved photos plus the add slot.
        assertEquals(4, ((RecyclerView) reopened.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    // ---- the server's users

    /** A user with a filled-in profile, dLat north of the test point; interested: 1 men, 2 women, 3 all. */
    private static JSONObject person(String name, int gender, int interested, double dLat) {
        // Ids come from the server's "user" sequence, so users of all tests share one id space.
        long id = server.db.next("user");
        JSONObject u = new JSONObject();
        // userNo is 100000 + id, e.g. id 7 gives "100007"; the location is stored as
        // "longitude,latitude".
        u.fluentPut("id", id).fluentPut("userNo", String.valueOf(100000 + id)).fluentPut("role", 1).fluentPut("status", 0)
                .fluentPut("profileUpdated", true).fluentPut("nickName", name).fluentPut("gender", gender)
                .fluentPut("birthday", "1995-05-05").fluentPut("interestedGender", interested).fluentPut("imAccid", "hangout" + id)
                .fluentPut("imToken", "t" + id).fluentPut("profilePhotos", photos(1)).fluentPut("setting", new JSONObject())
                .fluentPut("lastUpdateLocation", LNG + "," + (lat + dLat)).fluentPut("createDt", System.currentTimeMillis());
        // The avatar is always the first profile photo.
        u.put("avatarAddr", u.getJSONArray("profilePhotos").getString(0));
        // The same object goes into the map and back to the caller, so the test's puts change what
        // the server holds.
        server.db.users.put(id, u);
        // The token string matches the one main logs in with and stays valid for 86400000 ms, one
        // day.
        server.db.tokens.put("token" + id, new JSONObject().fluentPut("userId", id).fluentPut("expireAt", System.currentTimeMillis() + 86400000L));
        return u;
    }

    /**
     * Photo addresses point at one file and differ only in the query, so each is a distinct
     * string.
     */
    private static JSONArray photos(int n) {
        JSONArray a = new JSONArray();
        for (int i = 0; i < n; i++) a.add(server.baseUrl() + "files/dict/avatar.png?n=" + i);
        return a;
    }

    private static void swipe(JSONObject from, JSONObject to, int type) {
        // A later swipe for the same pair replaces the earlier one.
        server.db.swipes.put(from.getLongValue("id") + ":" + to.getLongValue("id"), new JSONObject().fluentPut("type", type).fluentPut("time", System.currentTimeMillis()));
    }

    private static int swipeType(JSONObject from, JSONObject to) {
        JSONObject s = server.db.swipes.get(from.getLongValue("id") + ":" + to.getLongValue("id"));
        // 0 means no swipe stored.
        return s == null ? 0 : s.getIntValue("type");
    }

    private static int age(JSONObject u) {
        // Age comes from the app's own User bean, reading the same birthday, so it matches what
        // the screens print.
        return JSON.parseObject(u.toJSONString(), User.class).getAge();
    }

    // ---- the app

    /** Logged in as u at the test point, the main screen on the given tab. */
    private static MainActivity main(JSONObject u, int tab) {
        LoginUser login = new LoginUser();
        login.token = "token" + u.getLongValue("id");
        login.imAccid = u.getString("imAccid");
        login.imToken = u.getString("imToken");
        login.profileUpdated = true;
        // The profile is parsed from the server's JSON, so the app starts with exactly the
        // server's fields.
        login.profile = JSON.parseObject(u.toJSONString(), LoginUser.ProfileBean.class);
        UserManager.getInstance().updateInfo(login);
        // The device stands at lat, LNG, the point every person's dLat is measured from.
        UserManager.getInstance().updateLocationInfo(new LocationInfo(lat, LNG, System.currentTimeMillis()));
        MainActivity main = start(MainActivity.class);
        tab(main, tab);
        return main;
    }

    private static void tab(MainActivity main, int index) {
        ViewGroup bar = main.findViewById(R.id.ll_tabs);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Tabs are found by an Integer tag; if no child has the tag, nothing is clicked.
            if (Integer.valueOf(index).equals(bar.getChildAt(i).getTag())) bar.getChildAt(i).performClick();
        }
        // Lets the tab switch and any fragment work posted by it run.
        run(0);
    }

    /** The deck of the Recommend tab once it holds n cards. */
    private static CardStackView deck(MainActivity main, int n) {
        CardStackView deck = fragment(main, RecommendFragment.class).getView().findViewById(R.id.card_stack_view);
        // Both checks are needed: the adapter can hold items before the top card is laid out.
        waitFor(n + " cards", () -> deck.getAdapter().getItemCount() >= n && top(deck) != null);
        return deck;
    }

    private static View top(CardStackView deck) {
        // The deck lays its top card out last.
        return deck.getChildAt(deck.getChildCount() - 1);
    }

    /** Drags the top card sideways by the given share of the deck's width and lets go. */
    private static void drag(CardStackView deck, float share) {
        // One synthetic gesture: down at the center, five moves 10 ms apart, each a fifth further,
        // then up at 60 ms. With width 1000 and share -0.5 the finger ends at x 0.
        long t = SystemClock.uptimeMillis();
        float x = deck.getWidth() / 2f, y = deck.getHeight() / 2f;
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            deck.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + share * deck.getWidth() * i / 5, y, 0));
        }
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + share * deck.getWidth(), y, 0));
        // 500 ms of clock lets the swipe or rewind animation finish.
        run(500);
    }

    /** Lets the main looper run for ms of clock time (animations, delayed posts). */
    private static void run(long ms) {
        // idleFor advances the clock and runs what falls due; idle then runs anything posted while
        // doing so.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Like waitFor, letting the clock run too (animations, delayed posts). */
    private static void await(String what, BooleanSupplier condition) {
        // Each poll advances the clock by 50 ms before checking.
        waitFor(what, () -> {
            run(50);
            return condition.getAsBoolean();
        });
    }

    private static String text(Activity a, int id) {
        // The view must be a TextView, or the cast fails.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

}
