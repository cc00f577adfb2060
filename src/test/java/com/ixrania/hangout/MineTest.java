/*
 * Exercises the "mine" tab and the screens around it: people lists, profiles, user settings,
 * visitors, blacklist, search, settings and pay, wallet and punch card, and the full profile
 * editor. Most users are made through the server's HTTP API, registering with an SMS code, logging
 * in and posting a profile, by newUser with call and raw. login then gives UserManager a copy
 * before a screen is started. Some state, such as VIP dates and punch-card history, is written
 * straight into server.db. Results of child screens are handed back with back, and clicks go
 * through helpers that idle the main looper afterwards.
 */
package com.ixrania.hangout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixrania.hangout.bean.LoginUser;
import com.ixrania.hangout.hinterface.AndroidInterfaceForJs;
import com.ixrania.hangout.module.event.EventActivity;
import com.ixrania.hangout.module.setting.AccountSafeActivity;
import com.ixrania.hangout.module.setting.BlacklistActivity;
import com.ixrania.hangout.module.user.LikeMeActivity;
import com.ixrania.hangout.module.user.UserFragment;
import com.ixrania.hangout.module.user.UserDetailsActivity;
import com.ixrania.hangout.module.user.VisitorActivity;
import com.ixrania.hangout.module.wallet.PunchCardActivity;
import com.ixrania.hangout.module.wallet.WalletActivity;
import com.ixrania.hangout.ui.MainActivity;
import com.ixrania.hangout.ui.act.AttentionActivity;
import com.ixrania.hangout.ui.act.EditInfoActivity;
import com.ixrania.hangout.ui.act.EditTextActivity;
import com.ixrania.hangout.ui.act.EvokePayActivity;
import com.ixrania.hangout.ui.act.FansActivity;
import com.ixrania.hangout.ui.act.LabelSelectActivity;
import com.ixrania.hangout.ui.act.LoginChooseActivity;
import com.ixrania.hangout.ui.act.PayActivity;
import com.ixrania.hangout.ui.act.ProfessionSelectActivity;
import com.ixrania.hangout.ui.act.RecordingActivity;
import com.ixrania.hangout.ui.act.SearchActivity;
import com.ixrania.hangout.ui.act.SettingActivity;
import com.ixrania.hangout.ui.act.UserSettingActivity;
import com.ixrania.hangout.ui.act.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "mine" tab, the people lists, profiles, settings, wallet and punch card. */
public class MineTest extends HangoutTest {
    /**
     * Starting from the clock keeps phone numbers, and so accounts, apart between runs; newUser
     * increments it.
     */
    private static long seq = System.nanoTime() % 100000000L;

    // ---- the user journeys ----

    @Test
    public void mineTabShowsCountsAndOpensItsLists() throws Exception {
        LoginUser me = newUser("小美"), fan = newUser("阿强");
        // The second user follows the first; the JSON body sends the followed id.
        api(fan, "POST", "user/favorites", "{\"id\":" + me.profile.id + "}");
        // A visit record, counted as one unread visitor.
        api(fan, "POST", "user/visit/record/" + me.profile.id, null);
        login(me);
        // "module" 4 opens MainActivity on the mine tab.
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("module", 4));
        // Counts are read as the text of their views.
        waitFor("counts", () -> text(main, R.id.tv_fans).equals("1") && text(main, R.id.tv_visitor_unread).equals("1"));
        assertEquals("0", text(main, R.id.tv_attention));
        click(main, R.id.container_fans);
        FansActivity fans = next(main, FansActivity.class);
        waitFor("the fan listed", () -> shows(fans, "阿强"));
        // entries and screens are parallel arrays: entry i must open screens[i].
        int[] entries = {R.id.container_attention, R.id.container_visitor, R.id.tv_setting, R.id.iv_bunch_card, R.id.container_wallet,
                R.id.container_my_publish, R.id.container_my_enroll, R.id.container_my_order};
        Class<?>[] screens = {AttentionActivity.class, VisitorActivity.class, SettingActivity.class, PunchCardActivity.class, WalletActivity.class,
                EventActivity.class, EventActivity.class, EventActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(main, entries[i]);
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // The last three entries (i 5, 6, 7) open the same activity with module 0, 1 and 2.
            if (i > 4) assertEquals(i - 5, opened.getIntExtra("module", -1));
        }
    }

    /** Leaving the app while the mine tab's profile is on its way: the answer is kept, and no error shows. */
    @Test
    public void leavingWhileMineLoadsKeepsTheProfile() throws Exception {
        LoginUser me = newUser("小美"), fan = newUser("阿强");
        api(fan, "POST", "user/favorites", "{\"id\":" + me.profile.id + "}");
        login(me);
        synchronized (server.db) { // the server answers only once the screen is gone
            // Runs the whole lifecycle, from setup to destroy, before the profile request is
            // answered.
            org.robolectric.Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                    .putExtra("module", 4)).setup().pause().stop().destroy();
        }
        // The answer that arrives after the screen is gone still updates UserManager, with the one
        // follower posted above.
        waitFor("profile stored", () -> UserManager.getInstance().getUser().profile.fansCount == 1);
        // No toast, so no error was reported for the gone screen.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followFromAProfileThenUnfollowFromItsSettings() throws Exception {
        LoginUser me = newUser("关注者"), other = newUser("被关注");
        // They follow me first, so my follow below makes it mutual.
        api(other, "POST", "user/favorites", "{\"id\":" + me.profile.id + "}");
        login(me);
        UserDetailsActivity page = profile(other.profile.id);
        // code 4 (they follow me, I don't follow them) still offers to follow
        assertTrue(page.findViewById(R.id.container_attention).isEnabled());
        click(page, R.id.container_attention);
        // The follow button turns disabled once the follow is mutual.
        waitFor("followed (code 5, mutual)", () -> !page.findViewById(R.id.container_attention).isEnabled());
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        AttentionActivity follows = start(AttentionActivity.class);
        waitFor("listed under my follows", () -> shows(follows, "被关注"));
        // Switching the logged-in user shows the same follow from the other side.
        login(other);
        FansActivity fans = start(FansActivity.class);
        waitFor("me under their fans", () -> shows(fans, "关注者"));

        login(me);
        UserDetailsActivity again = profile(other.profile.id);
        // The top-right button opens the settings for this user.
        again.findViewById(R.id.container_right).performClick();
        UserSettingActivity settings = next(again, UserSettingActivity.class);
        click(settings, R.id.tv_cancel_attention);
        waitFor("unfollowed", settings::isFinishing);
        // The result code tells the profile that the follow was cancelled.
        assertEquals(UserSettingActivity.RESULT_CANCEL_ATTENTION, shadowOf(settings).getResultCode());
        AttentionActivity none = start(AttentionActivity.class);
        // The empty-state text proves the list is empty, not just still loading.
        waitFor("no follows left", () -> shows(none, "你还没有关注任何人"));
    }

    @Test
    public void visitsAreRecordedAndStealthIsForVipOnly() throws Exception {
        LoginUser me = newUser("访问者"), host = newUser("主人");
        login(me);
        // Opening a profile records a visit for its owner.
        profile(host.profile.id);
        login(host);
        VisitorActivity visitors = start(VisitorActivity.class);
        waitFor("the visit listed", () -> shows(visitors, "访问者"));
        // not VIP: ticking stealth visiting shows the VIP hint and leaves the box unticked
        visitors.findViewById(R.id.container_right).performClick();
        Dialog stealth = ShadowDialog.getLatestDialog();
        CheckBox box = stealth.findViewById(R.id.cb);
        // Not VIP, so the box is unticked again right away.
        box.setChecked(true);
        assertFalse(box.isChecked());
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "开通会员后才能隐身访问"));

        // a VIP turns it on: later visits leave no trace
        server.db.users.get(host.profile.id).put("vipLastDate", System.currentTimeMillis() + 86400000L);
        // login is given a fresh login, because the copy in UserManager still holds the old
        // profile.
        login(fresh(host));
        VisitorActivity vip = start(VisitorActivity.class);
        vip.findViewById(R.id.container_right).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((CheckBox) d.findViewById(R.id.cb)).setChecked(true);
        // Confirms the dialog, sending the stealth setting.
        d.findViewById(R.id.tv_right).performClick();
        waitFor("stealth on", () -> "已开启隐身访问".equals(ShadowToast.getTextOfLatestToast()));
        LoginUser third = newUser("第三人");
        login(fresh(host));
        // The host, now stealthy, visits the third user.
        profile(third.profile.id);
        login(third);
        VisitorActivity nobody = start(VisitorActivity.class);
        // The third user sees the empty text, so the visit left no record.
        waitFor("no trace", () -> shows(nobody, "还没有人访问过你"));
    }

    @Test
    public void likeMeIsForVipBlacklistAndSearchByNumber() throws Exception {
        LoginUser me = newUser("被喜欢"), fan = newUser("喜欢者"), bad = newUser("坏人");
        login(fan);
        UserDetailsActivity page = profile(me.profile.id);
        // The like button turns disabled once the like is stored.
        click(page, R.id.iv_like);
        waitFor("liked", () -> !page.findViewById(R.id.iv_like).isEnabled());

        login(me);
        UserDetailsActivity mine = profile(me.profile.id);
        click(mine, R.id.container_like_count);
        // Without VIP, the like count opens a hint dialog, not the list.
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "开通会员后才能查看喜欢我的人"));
        server.db.users.get(me.profile.id).put("vipLastDate", System.currentTimeMillis() + 86400000L);
        // Reopening the profile fetches the new VIP state from the server.
        UserDetailsActivity vip = profile(me.profile.id);
        click(vip, R.id.container_like_count);
        LikeMeActivity likes = next(vip, LikeMeActivity.class);
        waitFor("who liked me", () -> shows(likes, "喜欢者"));

        UserDetailsActivity other = profile(bad.profile.id);
        other.findViewById(R.id.container_right).performClick();
        UserSettingActivity settings = next(other, UserSettingActivity.class);
        click(settings, R.id.xinfo_blacklist);
        // Confirms the blacklist dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        waitFor("blocked", settings::isFinishing);
        BlacklistActivity black = start(BlacklistActivity.class);
        waitFor("in the blacklist", () -> shows(black, "坏人"));
        RecyclerView rv = black.findViewById(R.id.rv);
        // Tapping the first row offers to remove it.
        rv.getChildAt(0).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "移出黑名单");
        waitFor("unblocked", () -> !shows(black, "坏人"));

        // "mode" 2 searches by account number.
        SearchActivity search = start(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("mode", 2));
        ((TextView) search.findViewById(R.id.edt_input)).setText(server.db.users.get(bad.profile.id).getString("userNo"));
        click(search, R.id.tv_confirm);
        waitFor("found by number", () -> shows(search, "坏人"));

    }

    @Test
    public void profilePageFromTheListsAndMineFromMyAvatar() throws Exception {
        LoginUser me = newUser("我自己"), other = newUser("资料主");
        api(me, "POST", "user/favorites", "{\"id\":" + other.profile.id + "}");
        login(me);
        AttentionActivity follows = start(AttentionActivity.class);
        waitFor("listed", () -> shows(follows, "资料主"));
        ((RecyclerView) follows.findViewById(R.id.rv)).getChildAt(0).performClick();
        UserDetailsActivity page = next(follows, UserDetailsActivity.class);
        // The data tab shows the account number.
        waitFor("data tab", () -> shows(page, "账号：" + server.db.users.get(other.profile.id).getString("userNo")));
        assertTrue(shows(page, "资料") && shows(page, "动态"));

        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("module", 4));
        waitFor("my name", () -> shows(main, "我自己"));
        // My avatar on the mine tab opens my own profile, which shows my like count.
        click(main, R.id.iv_avatar);
        UserDetailsActivity own = next(main, UserDetailsActivity.class);
        waitFor("my page", () -> shows(own, "我自己") && own.findViewById(R.id.container_like_count).getVisibility() == View.VISIBLE);
    }

    /** The profile's header collapsed before the profile has come back; then scrolled by a pixel, the title bar stays clear. */
    @Test
    public void profileHeaderScrolledBeforeAndAfterItLoads() throws Exception {
        LoginUser me = newUser("看客"), other = newUser("主页");
        login(me);
        UserDetailsActivity early;
        synchronized (server.db) { // the server has not answered yet
            early = start(UserDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserDetailsActivity.class).putExtra("data", other.profile.id));
            ((AppBarLayout) early.findViewById(R.id.app_bar)).setExpanded(false, false);
            layout(early);
        }
        UserDetailsActivity page = early;
        waitFor("profile", () -> ((TextView) page.findViewById(R.id.tv_name)).length() > 0);
        AppBarLayout bar = page.findViewById(R.id.app_bar);
        // Expanded again without animation, then dragged up by one pixel below.
        bar.setExpanded(true, false);
        layout(page);
        ((AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) bar.getLayoutParams()).getBehavior())
                .onNestedPreScroll((CoordinatorLayout) bar.getParent(), bar, page.findViewById(R.id.vp), 0, 1, new int[2], ViewCompat.TYPE_TOUCH);
        // The title bar's background stays fully transparent (alpha 0).
        assertEquals(0, Color.alpha(((ColorDrawable) page.findViewById(R.id.x_titleview).getBackground()).getColor()));
    }

    @Test
    public void settingsOpenWebPagesPayAnswersUnpaidAndExitLogsOut() throws Exception {
        login(newUser("设置者"));
        SettingActivity settings = start(SettingActivity.class);
        // items and pages are parallel arrays: each item opens WebActivity with that page named in
        // its extras.
        int[] items = {R.id.xinfo_user_agreement, R.id.xinfo_behavior, R.id.xinfo_aboutus, R.id.tv_business_apply};
        String[] pages = {"agreement.html", "userConduct.html", "aboutUs.html", "merchant.html"};
        for (int i = 0; i < items.length; i++) {
            click(settings, items[i]);
            Intent web = shadowOf(settings).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertTrue(String.valueOf(web.getExtras()).contains(pages[i]));
        }
        click(settings, R.id.xinfo_account_safe);
        assertEquals(AccountSafeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        new AndroidInterfaceForJs(null, settings).startPayActivity("VIP20240101", "30"); // the H5 page's pay bridge
        PayActivity pay = next(settings, PayActivity.class);
        // The price passed in is shown on the pay page.
        assertTrue(shows(pay, "支付金额：¥30"));
        click(pay, R.id.tv_ali_pay);
        waitFor("the server's Alipay order", () -> shadowOf(pay).peekNextStartedActivity() != null);
        EvokePayActivity ali = next(pay, EvokePayActivity.class);
        String order = ali.getIntent().getStringExtra("data");
        // The order the server returns contains the order number but is not just it.
        assertTrue(order, order.contains("VIP20240101") && !order.equals("VIP20240101"));
        waitFor("unpaid", ali::isFinishing);
        // Closing without paying leaves the failure toast with an empty reason.
        assertEquals("支付失败: ", ShadowToast.getTextOfLatestToast());
        // Cleared so the toast count below sees only toasts that come later.
        ShadowToast.reset();
        click(pay, R.id.tv_wx_pay);
        waitFor("the server's WeChat pay parameters", () -> shadowOf(pay).peekNextStartedActivity() != null);
        EvokePayActivity wx = next(pay, EvokePayActivity.class);
        // The WeChat parameters carry the order number in prepayid.
        assertTrue(JSON.parseObject(wx.getIntent().getStringExtra("data")).getString("prepayid").contains("VIP20240101"));
        // no WeChat: the SDK refuses without a word, nothing is paid and the pay page stays
        assertTrue(wx.isFinishing() && ShadowToast.shownToastCount() == 0 && !pay.isFinishing() && shows(pay, "支付金额：¥30"));

        // Exit logs out and starts LoginChooseActivity from the application.
        click(settings, R.id.tv_exit);
        assertFalse(UserManager.getInstance().hasLogin());
        assertEquals(LoginChooseActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void walletAndPunchCardPunchTodayAndMakeUpAMissedDay() throws Exception {
        LoginUser me = newUser("打卡人");
        // History: the first punch three days ago, a missed day two days ago, and yesterday.
        LocalDate today = LocalDate.now(), first = today.minusDays(3), missed = today.minusDays(2), last = today.minusDays(1);
        // One punched day and one make-up card.
        server.db.cards.put(me.profile.id, JSON.parseObject("{\"first\":\"" + first + "\",\"totalCards\":1,\"days\":[\"" + first + "\"]}"));
        login(me);
        WalletActivity wallet = start(WalletActivity.class);
        click(wallet, R.id.iv_one);
        assertTrue(shadowOf(wallet).getNextStartedActivity().getExtras().toString().contains("walletYearPlan.html"));
        click(wallet, R.id.tv_details);
        // Fund details has no data and answers with a toast.
        assertEquals("暂无资金明细", ShadowToast.getTextOfLatestToast());

        PunchCardActivity card = start(PunchCardActivity.class);
        waitFor("history", () -> shows(card, "已打卡 1 天") && shows(card, "补卡卡片 1 张"));
        click(card, R.id.tv_punch_today);
        // Punching today adds a day: 2.
        waitFor("punched today", () -> shows(card, "今日已打卡") && shows(card, "已打卡 2 天"));
        // If the missed day falls in the month before, the calendar goes back one month, e.g. when
        // today is the 2nd.
        if (missed.getMonthValue() != today.getMonthValue()) click(card, R.id.iv_back);
        tapDay(card, missed);
        // Confirms the make-up, which spends the only card.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        waitFor("made up", () -> shows(card, "已打卡 3 天") && shows(card, "补卡卡片 0 张"));
        // no make-up card left: refused, nothing changes
        if (last.getMonthValue() != missed.getMonthValue()) click(card, R.id.iv_next);
        tapDay(card, last);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        waitFor("refused", () -> "补卡卡片不足".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shows(card, "已打卡 3 天"));
        // The server still holds three days, so the refused make-up stored nothing.
        assertEquals(3, server.db.cards.get(me.profile.id).getJSONArray("days").size());
    }

    @Test
    public void fullEditorSavesEveryFieldAndTheVoiceIntro() throws Exception {
        LoginUser me = newUser("旧名字");
        login(me);
        UserDetailsActivity own = profile(me.profile.id);
        own.findViewById(R.id.container_right).performClick();
        EditInfoActivity edit = next(own, EditInfoActivity.class);
        type(edit, R.id.xinfo_nickname, "新名字");
        type(edit, R.id.xinfo_signature, "今天也要开心");
        type(edit, R.id.xinfo_introduction, "喜欢爬山");
        click(edit, R.id.xinfo_birthday);
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.dp)).updateDate(1990, 0, 2);
        date.findViewById(R.id.tv_confirm).performClick();
        click(edit, R.id.xinfo_affective);
        // This choice is stored as maritalStatus 2.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "恋爱中");
        click(edit, R.id.xinfo_hometown);
        // Hometown is picked in two steps: province, then district.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "北京市");
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "东城区");
        click(edit, R.id.xinfo_professional);
        ProfessionSelectActivity job = next(edit, ProfessionSelectActivity.class);
        waitFor("professions", () -> shows(job, "IT互联网"));
        // Two lists: a field, then a job within it.
        clickText(job.findViewById(R.id.rv_first), "IT互联网");
        clickText(job.findViewById(R.id.rv_second), "程序员");
        back(edit, job);
        pick(edit, R.id.xinfo_label, "幽默");
        pick(edit, R.id.xinfo_skill, "摄影");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device has its storage
        edit.findViewById(R.id.tv_upload).performClick();
        RecordingActivity rec = next(edit, RecordingActivity.class);
        View hold = rec.findViewById(R.id.iv_recording);
        // Pressing starts recording into the file named below.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Files.write(Paths.get(rec.getVoiceFilePath()), "#!AMR\n voice".getBytes()); // what the microphone records
        // Real time, not looper time: the press lasts over 1100 ms.
        Thread.sleep(1100);
        // Releasing ends the recording.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        back(edit, rec);
        click(edit, R.id.tv_save);
        waitFor("saved", edit::isFinishing);

        UserDetailsActivity page = profile(me.profile.id);
        waitFor("saved values", () -> shows(page, "新名字") && shows(page, "今天也要开心") && shows(page, "家乡：北京市东城区")
                && shows(page, "职业：程序员") && shows(page, "喜欢爬山") && shows(page, "幽默") && shows(page, "摄影"));
        JSONObject saved = server.db.users.get(me.profile.id);
        assertEquals("1990-01-02", saved.getString("birthday"));
        assertEquals(2, saved.getIntValue("maritalStatus"));
        // Gives ShadowMediaPlayer a 2000 ms clip for the uploaded audio address, so it can play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getString("audioAddr")), new ShadowMediaPlayer.MediaInfo(2000, 0));
        clickText(page.findViewById(R.id.x_audio_view), "播放语音");
        // The button text turns to "stop" while playing.
        waitFor("played back", () -> shows(page, "停止播放"));
    }

    @Test
    public void aRecordingWithNothingRecordedAsksForTheMicrophone() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RecordingActivity rec = start(RecordingActivity.class);
        View hold = rec.findViewById(R.id.iv_recording);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Press and release with nothing written to the file.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0)); // no permission: no sound written
        assertEquals(rec.getString(R.string.Recording_without_permission), ShadowToast.getTextOfLatestToast());
        // The screen stays open after the refusal.
        assertFalse(rec.isFinishing());
    }

    @Test
    public void fullEditorWithoutPhotosAsksForOne() throws Exception {
        LoginUser me = newUser("无照片");
        login(me);
        UserDetailsActivity own = profile(me.profile.id);
        own.findViewById(R.id.container_right).performClick();
        EditInfoActivity edit = next(own, EditInfoActivity.class);
        layout(edit);
        // Removes the only photo.
        click(edit, R.id.iv_delete); // the only photo removed
        click(edit, R.id.tv_save);
        // Saving with no photo is refused with a toast, and the editor stays.
        assertEquals("请设置头像", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void followsAndFansShowOneListAfterRotation() throws Exception {
        login(newUser("转屏者"));
        for (Class<? extends FragmentActivity> c : Arrays.asList(AttentionActivity.class, FansActivity.class)) {
            // recreate rebuilds the activity as a rotation does.
            ActivityController<? extends FragmentActivity> screen = Robolectric.buildActivity(c).setup().recreate();
            idle();
            // Exactly one UserFragment after the rebuild.
            assertEquals(1, screen.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof UserFragment).count());
        }
    }

    // ---- helpers ----

    private static UserDetailsActivity profile(long id) {
        // The profile id goes as a long "data" extra.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UserDetailsActivity.class).putExtra("data", id);
        UserDetailsActivity page = start(UserDetailsActivity.class, i);
        // Done once the name has loaded.
        waitFor("profile " + id, () -> ((TextView) page.findViewById(R.id.tv_name)).length() > 0);
        return page;
    }

    /** Taps a day of the month shown, where the calendar draws it (Sunday first, 32dp header, 52dp rows). */
    private static void tapDay(PunchCardActivity card, LocalDate day) {
        View cv = card.findViewById(R.id.calendarView);
        float dp = cv.getResources().getDisplayMetrics().density;
        // Cell index: the 1st's weekday (Monday 1 … Sunday 7) % 7 gives Sunday 0, plus the day
        // minus 1. A month starting on Wednesday gives day 10 cell 3+9=12: column 5, row 1.
        int cell = day.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1;
        // A single ACTION_UP at the cell's center: x is width/7×5.5 and y is dp×(32+52×1.5) = 110
        // dp for the example.
        cv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cv.getWidth() / 7f * (cell % 7 + .5f), dp * (32 + 52 * (cell / 7 + .5f)), 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void type(Activity edit, int item, String text) {
        click(edit, item);
        EditTextActivity e = next(edit, EditTextActivity.class);
        ((TextView) e.findViewById(R.id.edt)).setText(text);
        // Confirm sets the text editor's result, which back then delivers.
        click(e, R.id.iv_confirm);
        back(edit, e);
    }

    private static void pick(Activity edit, int item, String label) {
        click(edit, item);
        LabelSelectActivity l = next(edit, LabelSelectActivity.class);
        waitFor("labels", () -> shows(l, label));
        // Labels are matched by their text inside the label layout.
        clickText(l.findViewById(R.id.flb_labels), label);
        click(l, R.id.iv_confirm);
        back(edit, l);
    }

    /** Hands a finished screen's result to the screen that started it. */
    private static void back(Activity parent, Activity child) {
        // The child's own intent stands for the request; the result code and data come from the
        // child.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Registers, fills in and logs in a user through the server's API, as the app does. */
    private static LoginUser newUser(String name) throws Exception {
        // 11-digit number: 13000000000 + seq % 999999999, e.g. seq 42 gives 13000000042.
        String m = String.valueOf(13000000000L + (++seq % 999999999L));
        // Requests a type-1 code, then reads it back from the server to register.
        call(null, "GET", "user/sms/code?mobile=" + m + "&type=1", null);
        call(null, "POST", "user/register", "mobile=" + m + "&password=pw&code=" + server.smsCode(m, 1));
        // Login's data object parses into LoginUser.
        LoginUser u = JSON.parseObject(String.valueOf(call(null, "POST", "user/login/password", "mobile=" + m + "&password=pw")), LoginUser.class);
        String photo = server.baseUrl() + "files/dict/avatar.png";
        api(u, "POST", "user/profile", "{\"nickName\":\"" + name + "\",\"gender\":1,\"birthday\":\"1995-05-05\",\"avatarAddr\":\""
                + photo + "\",\"profilePhotos\":[\"" + photo + "\"]}");
        // The mobile is kept on the profile because fresh logs in with it.
        u.profile.mobile = m;
        // Logged in again so the profile holds what was just posted.
        return fresh(u);
    }

    /** The user as a new login returns it (profile and setting as the server has them now). */
    private static LoginUser fresh(LoginUser u) throws Exception {
        LoginUser f = JSON.parseObject(String.valueOf(call(null, "POST", "user/login/password", "mobile=" + u.profile.mobile + "&password=pw")), LoginUser.class);
        // The mobile is carried over so the result can be refreshed again.
        f.profile.mobile = u.profile.mobile;
        return f;
    }

    private static void login(LoginUser u) {
        // The JSON round trip gives UserManager its own copy, so later changes to u don't reach
        // it.
        UserManager.getInstance().updateInfo(JSON.parseObject(JSON.toJSONString(u), LoginUser.class));
    }

    private static Object api(LoginUser u, String method, String path, String json) throws Exception {
        return call(u.token, method, path, json);
    }

    private static Object call(String token, String method, String path, String body) throws Exception {
        JSONObject env = JSON.parseObject(raw(token, method, path, body));
        // Code 200000 is success; otherwise the server's error text is the failure message.
        assertEquals(env.getString("error"), 200000, env.getIntValue("code"));
        // Only the data field is returned, whatever its JSON type.
        return env.get("data");
    }

    private static String raw(String token, String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        // The token travels in a TOKEN header.
        if (token != null) c.setRequestProperty("TOKEN", token);
        if (body != null) {
            c.setDoOutput(true);
            // A body that starts with "{" is sent as JSON, any other as a form.
            c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // An error status makes HttpURLConnection throw here instead of returning a body.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs whatever the click posted before returning.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static boolean shows(Activity a, String text) {
        return shows(a.getWindow().getDecorView(), text);
    }

    private static boolean shows(View v, String text) {
        // Matches any part of any text in the tree.
        for (String t : texts(v)) if (t.contains(text)) return true;
        return false;
    }

    /** Clicks what a user taps to choose the text: its nearest clickable view. */
    private static void clickText(View v, String text) {
        // Exact text only; then the nearest ancestor with a click listener is clicked, or the
        // topmost view if none has one.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            View c = v;
            while (!c.hasOnClickListeners() && c.getParent() instanceof View) c = (View) c.getParent();
            c.performClick();
        } else if (v instanceof android.view.ViewGroup) {
            // Recursion doesn't stop at the first match, so every match is clicked.
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) clickText(((android.view.ViewGroup) v).getChildAt(i), text);
        }
        // Idles after every call, recursive ones included.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
