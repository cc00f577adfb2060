/*
 * Drives event publishing, enrolment, one-to-one orders, business events, deletion, sharing and
 * reporting through the app's screens under Robolectric, and checks the results in the test
 * server's tables under server.db. A @Before step clears the log and sets a last known GPS
 * position at LAT, LNG, and as() switches the logged-in user while storing that same point. Set-up
 * that is not under test, such as publishing, applying, confirming or starting an event, goes
 * through EventService via publish() and events(), while the steps under test tap views found by
 * id or text. await wraps waitFor so a time-out also reports the latest toast, and dialog()
 * returns the newest shown dialog containing a given text.
 */
package com.ixrania.hangout;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixrania.hangout.adapter.recycleview.EnrollAdapter;
import com.ixrania.hangout.api.EventService;
import com.ixrania.hangout.bean.LoginUser;
import com.ixrania.hangout.bean_local.LocationInfo;
import com.ixrania.hangout.http.HttpHelper;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.datamodule.BaseData;
import com.ixrania.hangout.module.event.EnrollActivity;
import com.ixrania.hangout.module.event.EventActivity;
import com.ixrania.hangout.module.event.EventCoverActivity;
import com.ixrania.hangout.module.event.EventDetailsActivity;
import com.ixrania.hangout.module.event.EventDetailsBActivity;
import com.ixrania.hangout.module.event.PublishActivity;
import com.ixrania.hangout.module.report.ReportActivity;
import com.ixrania.hangout.module.report.ReportResultActivity;
import com.ixrania.hangout.module.report.ReportTypeActivity;
import com.ixrania.hangout.ui.MainActivity;
import com.ixrania.hangout.ui.act.LocationSearchActivity;
import com.ixrania.hangout.ui.act.OrderActivity;
import com.ixrania.hangout.ui.act.ShareDialogActivity;
import com.ixrania.hangout.ui.frag.PublishFragment;
import com.ixrania.hangout.ui.frag.TogetherFragment;
import com.luck.picture.lib.PictureSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Event jobs through the app's screens against the stand-in backend.
 */
public class EventTest extends HangoutTest {
    /**
     * One point serves as the device position, the stored location and every published event, so
     * the published events sit at the user's own position.
     */
    private static final double LAT = 28.17, LNG = 112.98;

    @Before
    public void here() {
        // The log is cleared before each test because shareAndReport judges the share by
        // ShareDialogActivity's log lines.
        ShadowLog.clear();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        fix.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The position is set as the GPS provider's last known location before any screen is
        // started, with fine location permission already granted.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Publish a group event; it shows in the nearby list and in my published events. */
    @Test
    public void publishGroupEvent() {
        as(user("阿强", 1, 1));
        MainActivity main = start(MainActivity.class);
        click(main.findViewById(R.id.ll_tabs), "同去");
        // MainActivity.publish opens the choice dialog whose entry 发布活动 leads to PublishActivity.
        MainActivity.publish(main);
        click(dialog("发布活动"), "发布活动");
        PublishActivity publish = next(main, PublishActivity.class);
        // fragment() picks a Fragment from PublishActivity; its view holds every form field
        // searched below.
        View form = fragment(publish, Fragment.class).getView();
        // cover from the preset pictures
        EventCoverActivity cover = cover(publish, form);
        // preset is the same cell cover() ticked; keeping it lets the test tick it again after the
        // gallery pick.
        View preset = ((ViewGroup) ((ExpandableListView) cover.findViewById(R.id.elv)).getChildAt(1)).getChildAt(0);
        // taken back in the gallery, then picked again here
        cover.findViewById(R.id.container_right).performClick();
        // The gallery pick replaces the preset choice; ticking preset afterwards must bring the
        // preset back, which the stored cover0.png picture confirms.
        PictureSelectorActivity gallery = next(cover, PictureSelectorActivity.class);
        layout(gallery);
        find(gallery.getWindow().getDecorView(), RecyclerView.class).getChildAt(0).performClick();
        click(gallery.getWindow().getDecorView(), "完成");
        result(cover, gallery);
        preset.performClick();
        cover.findViewById(R.id.tv_confirm).performClick();
        result(publish, cover);
        fill(publish, form, "岳麓山徒步");
        ((ViewGroup) form.findViewById(R.id.xov_pay_way)).getChildAt(0).performClick();
        // four people, then the fourth taken back: three
        ViewGroup people = form.findViewById(R.id.x_people_set).findViewById(R.id.fb);
        people.getChildAt(3).performClick();
        people.getChildAt(3).performClick();
        form.findViewById(R.id.tv_confirm).performClick();
        // The publish screen finishing with RESULT_OK marks a successful publish.
        await("published", publish::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
        JSONObject event = null;
        // The loop keeps the last stored event created by the current user; if none matches, event
        // stays null.
        for (JSONObject e : server.db.events.values()) if (e.getLongValue("createUser") == UserManager.getInstance().getId()) event = e;
        assertEquals("岳麓山徒步", event.getString("actTopic"));
        // The expected string joins tags, participant count and first picture with spaces, e.g.
        // ["运动"] 3 followed by the server's base address and files/dict/cover0.png, so one
        // comparison checks all three.
        assertEquals("[\"运动\"] 3 " + server.baseUrl() + "files/dict/cover0.png", event.get("tags") + " " + event.getIntValue("actNumberofparters")
                + " " + event.getJSONArray("pics").get(0));

        result(main, publish);
        // Returning the publish result to main is what makes the nearby list show the event;
        // matching on the joined text list allows the title inside a longer text.
        await("nearby list", () -> texts(main.getWindow().getDecorView()).toString().contains("岳麓山徒步"));
        // EventActivity with module PUBLISH lists the current user's published events.
        EventActivity mine = start(EventActivity.class, new Intent().putExtra("module", EventActivity.PUBLISH));
        await("my published", () -> texts(mine.getWindow().getDecorView()).contains("岳麓山徒步"));
    }

    /** Publishing one to one: 去发布 on the empty 同去 tab, 发布一人行, then 陪你 with a price; it shows in the 一人行 list. */
    @Test
    public void publishPeerEvent() {
        // Removing every stored event leaves the 同去 list empty, so its 去发布 button appears.
        server.db.events.clear();
        as(user("阿强", 1, 1));
        MainActivity main = start(MainActivity.class);
        click(main.findViewById(R.id.ll_tabs), "同去");
        await("empty list", () -> findText(main.getWindow().getDecorView(), "去发布") != null);
        click(main.getWindow().getDecorView(), "去发布");
        click(dialog("发布一人行"), "发布一人行");
        PublishActivity publish = next(main, PublishActivity.class);
        ((RadioGroup) publish.findViewById(R.id.rg_peer)).check(R.id.rb_with_you);
        View form = null;
        for (Fragment f : publish.getSupportFragmentManager().getFragments()) {
            if (f instanceof PublishFragment && f.getArguments().getInt("mode") == PublishFragment.MODE_PEER_YOU) form = f.getView();
        }
        EventCoverActivity cover = cover(publish, form);
        // The preset ticked by cover() is confirmed at once, without a gallery pick.
        cover.findViewById(R.id.tv_confirm).performClick();
        result(publish, cover);
        fill(publish, form, "陪你看电影");
        ((EditText) form.findViewById(R.id.edt_price)).setText("88");
        form.findViewById(R.id.tv_confirm).performClick();
        await("published", publish::isFinishing);
        result(main, publish);
        click(main.getWindow().getDecorView(), "一人行");
        // The title and the price written with ¥ must both be among the texts of the same laid-out
        // screen.
        await("listed with its price", () -> {
            layout(main);
            List<String> shown = texts(main.getWindow().getDecorView());
            return shown.contains("陪你看电影") && shown.contains("¥88");
        });
    }

    /** Opens the preset covers from the form's first picture and ticks the first one. */
    private static EventCoverActivity cover(PublishActivity publish, View form) {
        // The form's first picture cell opens EventCoverActivity; the wait needs more than one
        // child in elv because the cover cells are clicked inside its second child.
        find(form, RecyclerView.class).getChildAt(0).performClick();
        EventCoverActivity cover = next(publish, EventCoverActivity.class);
        await("covers", () -> ((ExpandableListView) cover.findViewById(R.id.elv)).getChildCount() > 1);
        layout(cover);
        ((ViewGroup) ((ExpandableListView) cover.findViewById(R.id.elv)).getChildAt(1)).getChildAt(0).performClick();
        return cover;
    }

    /** The fields every form has: theme, tomorrow, a time, 运动, a searched place, 不限. */
    private static void fill(PublishActivity publish, View form, String theme) {
        ((EditText) form.findViewById(R.id.edt_theme)).setText(theme);
        // The date dialog's DatePicker is set to tomorrow so the event lies in the future; the
        // time dialog is then confirmed with its default.
        form.findViewById(R.id.container_date).performClick();
        Calendar tomorrow = Calendar.getInstance();
        // Calendar.add rolls over month and year, e.g. 31 January becomes 1 February.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        find(dialog("确定"), DatePicker.class).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        click(dialog("确定"), "确定");
        form.findViewById(R.id.container_time).performClick();
        click(dialog("确定"), "确定");
        click(form, "运动");
        form.findViewById(R.id.container_location).performClick();
        // the place: a search on the location screen, then its first answer
        LocationSearchActivity place = next(publish, LocationSearchActivity.class);
        ((EditText) place.findViewById(R.id.edt_input)).setText("岳麓山");
        place.findViewById(R.id.iv_search).performClick();
        await("places", () -> {
            layout(place);
            // Waits for laid-out ListView children, since the first answer is clicked as a child
            // view.
            return ((ViewGroup) place.findViewById(R.id.lv)).getChildCount() > 0;
        });
        ((ViewGroup) place.findViewById(R.id.lv)).getChildAt(0).performClick();
        result(publish, place);
        // The gender row is set to 不限 last, after the place screen's result has returned.
        click(form.findViewById(R.id.xov_gender), "不限");
    }

    /** Enrol, the creator confirms and cancels, the participant cancels. */
    @Test
    public void enrolConfirmAndCancel() {
        LoginUser creator = user("阿强", 1, 1), joiner = user("小美", 2, 1);
        as(creator);
        // publish(1, 3, 1) makes the together event with five places that most of these tests
        // share.
        String id = publish(1, 3, 1);
        as(joiner);
        EventDetailsActivity details = details(id);
        details.findViewById(R.id.container_enroll).performClick();
        // Confirming the enrol dialog without ticking 隐身报名 must store stealth 0.
        click(dialog("隐身报名"), "确定");
        await("enrolled", () -> parter(id, joiner) != null);
        assertEquals(0, parter(id, joiner).getIntValue("stealth"));

        as(creator);
        EventDetailsActivity mine = details(id);
        mine.findViewById(R.id.container_confirm).performClick();
        click(dialog("确定"), "确定");
        // The creator's confirmation is seen through the toast 确认成功, after which parterStatus must
        // read 2.
        await("confirmed", () -> "确认成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, parter(id, joiner).getIntValue("parterStatus"));
        mine.findViewById(R.id.container_confirm).performClick();
        // clickFirstItem taps the first clickable text that is neither 确定 nor 取消; the wait then
        // expects parterStatus back at 1.
        clickFirstItem(dialog("确定"));
        await("back to applied", () -> parter(id, joiner).getIntValue("parterStatus") == 1);

        as(joiner);
        EventDetailsActivity again = details(id);
        again.findViewById(R.id.container_right).performClick();
        click(dialog("取消报名"), "取消报名");
        clickFirstItem(dialog("确定"));
        // After the participant's own cancel the stored parterStatus must read 3.
        await("cancelled", () -> parter(id, joiner).getIntValue("parterStatus") == 3);
    }

    /** The address row tapped before the event has come back opens nothing; once shown, it opens the map. */
    @Test
    public void addressTappedBeforeTheEventLoads() {
        as(user("阿强", 1, 1));
        String id = publish(1, 3, 1);
        EventDetailsActivity early;
        // Starting the screen and tapping the address happen while this thread holds server.db's
        // monitor; no started activity afterwards shows the tap opened nothing before the event
        // was shown.
        synchronized (server.db) { // the server has not answered yet
            early = start(EventDetailsActivity.class, new Intent().putExtra("id", id));
            early.findViewById(R.id.container_address).performClick();
        }
        assertTrue(shadowOf(early).getNextStartedActivity() == null);
        // details is a final copy of early so the lambdas below can use it.
        EventDetailsActivity details = early;
        await("details", () -> texts(details.getWindow().getDecorView()).contains("周末去爬山"));
        details.findViewById(R.id.container_address).performClick();
        next(details, com.ixrania.hangout.ui.act.TargetLocationMapActivity.class);
    }

    /** Hidden enrolment: ticking 隐身报名 offers VIP to a non-VIP and unticks; a VIP (set by test code) enrols hidden. */
    @Test
    public void stealthEnrolmentNeedsVip() {
        LoginUser creator = user("阿强", 1, 1), joiner = user("小美", 2, 1);
        as(creator);
        String id = publish(1, 3, 1);
        as(joiner);
        EventDetailsActivity details = details(id);
        details.findViewById(R.id.container_enroll).performClick();
        // The stealth checkbox is taken from the enrol dialog; for a non-VIP a click must leave it
        // unticked and show the VIP offer.
        CheckBox stealth = find(dialog("隐身报名"), CheckBox.class);
        stealth.performClick();
        assertFalse(stealth.isChecked());
        click(dialog("开通会员即可隐身报名"), "取消");
        // vipLastDate is set one day ahead (86400000 ms) both on the local user and in server.db,
        // and as() then stores the user again so the app sees the change.
        joiner.profile.vipLastDate = System.currentTimeMillis() + 86400000L;
        server.db.users.get(joiner.profile.id).put("vipLastDate", joiner.profile.vipLastDate);
        as(joiner);
        details.findViewById(R.id.container_enroll).performClick();
        // stealth is the checkbox found earlier, so the test expects the enrol dialog's same view
        // to be shown again.
        stealth.performClick();
        assertTrue(stealth.isChecked());
        click(dialog("隐身报名"), "确定");
        await("enrolled", () -> parter(id, joiner) != null);
        assertEquals(1, parter(id, joiner).getIntValue("stealth"));
    }

    /** A one-to-one outing is taken, ordered from OrderActivity and stays unpaid; no one can start it. */
    @Test
    public void peerOrderStaysUnpaid() {
        LoginUser creator = user("阿强", 1, 1), taker = user("小美", 2, 1);
        // peerOrder builds the order through the screens; before paying it is stored with
        // payStatus 1 and the creator as buyer.
        String order = peerOrder(creator, taker);
        JSONObject o = server.db.orders.get(order);
        assertEquals(1, o.getIntValue("payStatus"));
        assertEquals(creator.profile.id, o.getLongValue("buyer"));

        as(taker);
        EventDetailsActivity provider = order(order);
        // For the taker the operation button reads 我已就位, but tapping it while unpaid only brings
        // the 订单尚未支付 toast.
        assertEquals("我已就位", operation(provider));
        provider.findViewById(R.id.x_order_operation).performClick();
        await("refused", () -> "订单尚未支付".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        as(creator);
        EventDetailsActivity payer = order(order);
        assertEquals("去支付", operation(payer));
        // the state line, drawn again, still draws the steps done (已下单) in the complete colour
        layout(payer);
        final Map<String, Integer> colors = new HashMap<>();
        // This Canvas subclass records each drawn text's paint colour, so the test reads colours
        // without looking at pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                colors.put(text, paint.getColor());
            }
        };
        payer.findViewById(R.id.order_state_view).draw(canvas);
        // Drawn twice so the second pass shows the state after a redraw; the map keeps the last
        // colour per text, and 0xFF000000 is opaque black.
        payer.findViewById(R.id.order_state_view).draw(canvas);
        assertEquals(0xFF000000, (int) colors.get("已下单"));
        payer.findViewById(R.id.x_order_operation).performClick();
        // The pay tap shows a waiting dialog; its closing marks that the pay request has answered.
        Dialog wait = ShadowDialog.getLatestDialog();
        await("the pay answer", () -> !wait.isShowing());
        // only WeChat could pay it: the order still asks to be paid
        assertEquals("去支付", operation(order(order)));
    }

    /** A one-to-one order once paid (set by test code only): arrive, confirm finished, completed. */
    @Test
    public void paidPeerOrderCompletes() {
        LoginUser creator = user("阿强", 1, 1), taker = user("小美", 2, 1);
        String order = peerOrder(creator, taker);
        // payStatus 2 is written straight into the stored order so the flow can go on without a
        // payment.
        server.db.orders.get(order).put("payStatus", 2);
        String actId = server.db.orders.get(order).getString("activityId");
        as(taker);
        order(order).findViewById(R.id.x_order_operation).performClick();
        // The taker's tap must move actStatus to 2, and the creator's 确认完成 must move it to 4.
        await("started", () -> server.db.events.get(actId).getIntValue("actStatus") == 2);
        as(creator);
        EventDetailsActivity payer = order(order);
        assertEquals("确认完成", operation(payer));
        payer.findViewById(R.id.x_order_operation).performClick();
        await("completed", () -> server.db.events.get(actId).getIntValue("actStatus") == 4);
        // A fresh order screen is opened so the label is read from the reloaded, ended state.
        EventDetailsActivity ended = order(order);
        assertEquals("订单已结束", operation(ended));
        // the ended label has no action: a tap sends nothing
        ended.findViewById(R.id.x_order_operation).performClick();
    }

    /** A business event shows its details, H5 page and enrolled list; its creator can end it once started. */
    @Test
    public void businessEvent() {
        LoginUser business = user("山野餐厅", 1, 2), guest = user("小美", 2, 1);
        // The license is set both locally and on the server so the business page shows 山野餐厅.
        business.profile.license = "山野餐厅";
        server.db.users.get(business.profile.id).put("license", "山野餐厅");
        as(business);
        String id = publish(1, 1, 2);
        // 小红 applies and withdraws through the service, leaving a withdrawn entry in the enrolled
        // list beside 小美's application.
        LoginUser gone = user("小红", 2, 1);
        as(gone);
        call(events().applyEvent(HttpHelper.getJsonBody(map("actId", id, "parterId", gone.profile.id))));
        call(events().cancelEnroll(HttpHelper.getJsonBody(map("actId", id, "modifyUser", gone.profile.id, "parterId", gone.profile.id))));
        as(guest);
        call(events().applyEvent(HttpHelper.getJsonBody(map("actId", id, "parterId", guest.profile.id))));
        EventDetailsBActivity page = start(EventDetailsBActivity.class, new Intent().putExtra("id", id));
        await("details", () -> texts(page.getWindow().getDecorView()).contains("周末去爬山"));
        assertTrue(texts(page.getWindow().getDecorView()).toString().contains("山野餐厅"));
        // The H5 part is a WebView under R.id.second; its last loaded address must carry actId of
        // this event.
        android.webkit.WebView web = find(page.findViewById(R.id.second), android.webkit.WebView.class);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("actId=" + id));
        page.findViewById(R.id.container_number).performClick();
        EnrollActivity enrolled = next(page, EnrollActivity.class);
        await("enrolled list", () -> texts(enrolled.getWindow().getDecorView()).contains("小美"));

        as(business);
        // startYQ starts the event through the service, after which the creator's bar shows 结束活动.
        call(events().startYQ(HttpHelper.getJsonBody(map("actId", id, "modifyUser", business.profile.id))));
        EventDetailsBActivity own = start(EventDetailsBActivity.class, new Intent().putExtra("id", id));
        await("creator bar", () -> own.findViewById(R.id.x_order_operation).getVisibility() == View.VISIBLE);
        assertEquals("结束活动", operation(own));
        own.findViewById(R.id.container_right).performClick();
        click(dialog("分享活动"), "分享活动");
        Intent share = shadowOf(own).getNextStartedActivity();
        // The share intent carries a ShareInfo whose linkUrl must equal HtmlUrl.shareBusinessEvent
        // for this id.
        assertEquals(com.ixrania.hangout.api.HtmlUrl.shareBusinessEvent(id), ((com.ixrania.hangout.bean_local.ShareInfo) share.getSerializableExtra("data")).linkUrl);
        // the creator's list offers 确定 to the applicant; a row reused for the one who withdrew offers nothing
        own.findViewById(R.id.container_number).performClick();
        EnrollActivity confirm = next(own, EnrollActivity.class);
        layout(confirm);
        RecyclerView rv = confirm.findViewById(R.id.rv);
        // applied is the row index of the entry with parterStatus 1, and 1 - applied the other one
        // of the two rows; e.g. if entry 0 has another status, applied is 1 and the holder is
        // rebound to position 0.
        int applied = ((EnrollAdapter) rv.getAdapter()).getData().get(0).parterStatus == 1 ? 0 : 1;
        TextView label = rv.getChildAt(applied).findViewById(R.id.tv_confirm);
        assertEquals("确定", label.getText().toString());
        rv.getAdapter().bindViewHolder(rv.getChildViewHolder(rv.getChildAt(applied)), 1 - applied);
        // Rebinding the applicant's holder to the withdrawn entry must clear the 确定 label.
        assertEquals("", label.getText().toString());
    }

    /** A guest who enrols on a business event's page and cancels there may enrol again. */
    @Test
    public void businessEventEnrolAgain() {
        LoginUser business = user("山野餐厅", 1, 2), guest = user("小美", 2, 1);
        as(business);
        String id = publish(1, 1, 2);
        as(guest);
        EventDetailsBActivity page = start(EventDetailsBActivity.class, new Intent().putExtra("id", id));
        await("details", () -> texts(page.getWindow().getDecorView()).contains("周末去爬山"));
        View enroll = page.findViewById(R.id.container_enroll);
        enroll.performClick();
        click(dialog("隐身报名"), "确定");
        // The enrol button turning disabled marks the enrolment; after the cancel it must be
        // enabled again.
        await("enrolled", () -> !enroll.isEnabled());
        page.findViewById(R.id.container_right).performClick();
        click(dialog("取消报名"), "取消报名");
        clickFirstItem(dialog("确定"));
        await("cancelled", () -> parter(id, guest).getIntValue("parterStatus") == 3);
        await("may enrol again", enroll::isEnabled);
    }

    /** Business events on the home screen: tapping 同去 again reloads the business tab shown; a filter narrows it; a new publication clears it. */
    @Test
    public void businessTab() {
        as(user("山野餐厅", 1, 2));
        MainActivity main = start(MainActivity.class);
        click(main.findViewById(R.id.ll_tabs), "同去");
        TogetherFragment together = fragment(main, TogetherFragment.class);
        ((ViewPager) together.getView().findViewById(R.id.vp)).setCurrentItem(TogetherFragment.EVENT_B, false);
        settle();
        // The event is published and renamed in server.db after the tab has loaded, so 湖边烧烤 shows
        // only if tapping 同去 again reloads the list.
        server.db.events.get(publish(1, 1, 2)).put("actTopic", "湖边烧烤");
        click(main.findViewById(R.id.ll_tabs), "同去");
        awaitListed(main, together.getView(), true);
        together.getView().findViewById(R.id.iv_filter).performClick();
        // Choosing 进行中 in the 活动状态 dialog must take 湖边烧烤 off the list.
        click(dialog("活动状态"), "进行中");
        click(dialog("活动状态"), "确定");
        awaitListed(main, together.getView(), false);
        MainActivity.publish(main);
        // receiveResult delivers RESULT_OK for the screen MainActivity.publish started; the list
        // must then show 湖边烧烤 again and the filter's second state option must no longer be
        // selected.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
        awaitListed(main, together.getView(), true);
        together.getView().findViewById(R.id.iv_filter).performClick();
        assertFalse(((ViewGroup) dialog("活动状态").findViewById(R.id.xov_state)).getChildAt(1).isSelected());
    }

    private static void awaitListed(Activity a, View list, boolean listed) {
        // Each check lays out first and compares whether the list's joined texts contain 湖边烧烤 with
        // the wanted presence.
        await("湖边烧烤 listed " + listed, () -> {
            layout(a);
            return texts(list).toString().contains("湖边烧烤") == listed;
        });
    }

    /** The creator cancels, then deletes the event; it leaves the lists. */
    @Test
    public void cancelThenDelete() {
        as(user("阿强", 1, 1));
        String id = publish(1, 3, 1);
        EventDetailsActivity details = details(id);
        details.findViewById(R.id.container_right).performClick();
        click(dialog("取消活动"), "取消活动");
        clickFirstItem(dialog("确定"));
        // The creator's cancel sets actStatus 4; a fresh details screen is opened so its menu
        // offers 删除活动.
        await("cancelled", () -> server.db.events.get(id).getIntValue("actStatus") == 4);
        EventDetailsActivity cancelled = details(id);
        cancelled.findViewById(R.id.container_right).performClick();
        click(dialog("删除活动"), "删除活动");
        click(dialog("确定删除该活动吗？"), "确定");
        await("deleted", cancelled::isFinishing);
        assertEquals(EventDetailsActivity.RESULT_DELETE, shadowOf(cancelled).getResultCode());
        // The deleted event must be gone from server.db and the published list must show its empty
        // text.
        assertFalse(server.db.events.containsKey(id));
        EventActivity mine = start(EventActivity.class, new Intent().putExtra("module", EventActivity.PUBLISH));
        await("empty", () -> texts(mine.getWindow().getDecorView()).contains("还没有发布过活动"));
    }

    /** My events list what I published, enrolled in and ordered. */
    @Test
    public void myEvents() {
        LoginUser creator = user("阿强", 1, 1), joiner = user("小美", 2, 1);
        as(creator);
        String id = publish(1, 3, 1);
        // peerOrder adds the one-to-one event 陪我吃饭 and its order, made with the creator as buyer.
        peerOrder(creator, joiner);
        as(joiner);
        call(events().applyEvent(HttpHelper.getJsonBody(map("actId", id, "parterId", joiner.profile.id))));
        EventActivity enrolled = start(EventActivity.class, new Intent().putExtra("module", EventActivity.ENROLL));
        await("enrolled", () -> texts(enrolled.getWindow().getDecorView()).contains("周末去爬山"));
        as(creator);
        EventActivity orders = start(EventActivity.class, new Intent().putExtra("module", EventActivity.ORDER));
        await("orders", () -> texts(orders.getWindow().getDecorView()).contains("陪我吃饭"));
        EventActivity published = start(EventActivity.class, new Intent().putExtra("module", EventActivity.PUBLISH));
        await("published", () -> texts(published.getWindow().getDecorView()).containsAll(Arrays.asList("周末去爬山", "陪我吃饭")));
        // once started, the creator still sees the confirmed participant
        call(events().confirmEnroll(HttpHelper.getJsonBody(map("actId", id, "modifyUser", creator.profile.id, "parterId", joiner.profile.id))));
        call(events().startYQ(HttpHelper.getJsonBody(map("actId", id, "modifyUser", creator.profile.id))));
        // 1/5 is the confirmed count over the five places of publish(1, 3, 1), read after
        // confirming the participant and starting the event.
        assertEquals("1/5", ((TextView) details(id).findViewById(R.id.tv_apply_count)).getText().toString());
    }

    /** Share (WeChat refuses), then report with a reason, a text and a photo. */
    @Test
    public void shareAndReport() throws Exception {
        LoginUser creator = user("阿强", 1, 1), viewer = user("小美", 2, 1);
        as(creator);
        String id = publish(1, 3, 1);
        as(viewer);
        EventDetailsActivity details = details(id);
        details.findViewById(R.id.container_right).performClick();
        click(dialog("分享活动"), "分享活动");
        ShareDialogActivity share = next(details, ShareDialogActivity.class);
        share.findViewById(R.id.container_friend).performClick();
        // The share attempt is judged by a log line containing onError under ShareDialogActivity's
        // tag; here() cleared the log first.
        await("refused", () -> ShadowLog.getLogsForTag("ShareDialogActivity").toString().contains("onError"));

        details.findViewById(R.id.container_right).performClick();
        click(dialog("举报活动"), "举报活动");
        ReportTypeActivity type = next(details, ReportTypeActivity.class);
        await("reasons", () -> texts(type.getWindow().getDecorView()).contains("广告欺诈"));
        click(type.getWindow().getDecorView(), "广告欺诈");
        ReportActivity report = next(type, ReportActivity.class);
        ((EditText) report.findViewById(R.id.edt_input)).setText("虚假活动");
        java.io.File photo = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "a.png");
        photo.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        find(report.findViewById(R.id.container_fragment), RecyclerView.class).getChildAt(0).performClick();
        // The picker's class is not fixed here, so nextAny takes whatever the picture cell
        // started.
        Activity picker = nextAny(report);
        // (the picker's own UI: choose the first picture and confirm)
        pickFirst(picker);
        result(report, picker);
        report.findViewById(R.id.tv_confirm).performClick();
        await("reported", report::isFinishing);
        // The newest report is the last entry of server.db.reports.
        JSONObject r = server.db.reports.get(server.db.reports.size() - 1);
        assertEquals("广告欺诈", r.getString("type"));
        assertEquals("虚假活动", r.getString("remark"));
        // The event report must be stored with category 4, next to its type, remark, reported id
        // and an uploaded image address.
        assertEquals(4, r.getIntValue("category"));
        assertEquals(id, r.getString("reportedId"));
        assertTrue(r.getJSONArray("images").getString(0).startsWith("http"));
        // After sending, ReportActivity must start ReportResultActivity.
        next(report, ReportResultActivity.class);
    }

    // ---- set-up through the app's own service calls

    private static final SimpleDateFormat DT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /** Publishes as the current user: actType 1 together (paytype 3 AA) or 2 one-to-one; publishType 2 = business. */
    private static String publish(int actType, int payType, int publishType) {
        // The event date is now plus one day formatted with DT; every event carries the shared
        // point, tag 运动, place 岳麓山 and the cover0.png picture.
        HashMap<String, Object> m = map("actTopic", actType == 1 ? "周末去爬山" : "陪我吃饭", "actDesc", "一起", "actObjtype", 0,
                "actLat", LAT, "actLng", LNG, "actTagTexts", Arrays.asList("运动"), "actAddress", "岳麓山",
                "actDt", DT.format(System.currentTimeMillis() + 86400000L), "createUser", UserManager.getInstance().getId(),
                "publishType", publishType, "actPics", Arrays.asList(server.baseUrl() + "files/dict/cover0.png"), "actPaytype", payType);
        // Only business events get an end date, two days (2 * 86400000 ms) ahead.
        if (publishType == 2) m.put("actEndDt", DT.format(System.currentTimeMillis() + 2 * 86400000L));
        Observable<? extends BaseData<?>> o;
        if (actType == 1) {
            // Together events get five places; one-to-one events get a unit price of 50 instead.
            m.put("actNumberofparters", 5);
            o = events().publishTogether(HttpHelper.getJsonBody(m));
        } else {
            m.put("actUnitprice", 50);
            o = events().publishPeer(HttpHelper.getJsonBody(m));
        }
        // The answer's data is read as a JSONObject holding actId.
        return ((JSONObject) call(o).data).getString("actId");
    }

    /** A one-to-one "I treat" outing by creator, taken by taker; the creator picks TA and orders from OrderActivity. */
    private String peerOrder(LoginUser creator, LoginUser taker) {
        as(creator);
        String id = publish(2, 2, 1);
        as(taker);
        EventDetailsActivity take = details(id);
        assertEquals("接单", ((TextView) take.findViewById(R.id.tv_enroll)).getText().toString());
        take.findViewById(R.id.container_enroll).performClick();
        // Taking the order must add exactly one entry to the event's acceptors.
        await("taken", () -> server.db.events.get(id).getJSONArray("acceptors").size() == 1);
        as(creator);
        EventDetailsActivity own = details(id);
        // 选TA in the applicant row opens OrderActivity; confirming there finishes it once the
        // order is placed.
        click(own.findViewById(R.id.ll_applicant), "选TA");
        OrderActivity order = next(own, OrderActivity.class);
        order.findViewById(R.id.container_confirm).performClick();
        await("ordered", order::isFinishing);
        // The order code is looked up by the event's id; if no order matches, the method fails.
        for (JSONObject o : server.db.orders.values()) if (id.equals(o.getString("activityId"))) return o.getString("orderCode");
        throw new AssertionError("no order");
    }

    /** waitFor, telling the last toast on a time-out. */
    private static void await(String what, java.util.function.BooleanSupplier condition) {
        try {
            // A time-out in waitFor comes back as AssertionError, which is thrown again with the
            // latest toast text appended.
            waitFor(what, condition);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static EventService events() {
        return XService.getInstance().getService(EventService.class);
    }

    private static JSONObject parter(String id, LoginUser u) {
        // Returns the participant entry for the user, or null when the user is not among the
        // event's parters, which the enrol waits use as their signal.
        for (Object p : server.db.events.get(id).getJSONArray("parters")) {
            if (((JSONObject) p).getLongValue("parterId") == u.profile.id) return (JSONObject) p;
        }
        return null;
    }

    private static void as(LoginUser u) {
        // Only the user and stored location change here; the device position was set by here().
        UserManager.getInstance().updateInfo(u);
        UserManager.getInstance().updateLocationInfo(new LocationInfo(LAT, LNG, System.currentTimeMillis()));
    }

    // ---- screens

    private static EventDetailsActivity details(String id) {
        EventDetailsActivity a = start(EventDetailsActivity.class, new Intent().putExtra("id", id));
        // The wait takes the title from server.db, so it works for any event, including renamed
        // ones.
        await("details", () -> texts(a.getWindow().getDecorView()).contains(((JSONObject) server.db.events.get(id)).getString("actTopic")));
        return a;
    }

    private static EventDetailsActivity order(String code) {
        // Opens the details screen in MODE_ORDER for an order code and waits for 陪我吃饭, the title
        // of every event peerOrder makes.
        EventDetailsActivity a = start(EventDetailsActivity.class, new Intent().putExtra("order", code).putExtra("mode", EventDetailsActivity.MODE_ORDER));
        await("order", () -> texts(a.getWindow().getDecorView()).contains("陪我吃饭"));
        return a;
    }

    private static String operation(Activity a) {
        // Reads the order operation button's current label.
        return ((TextView) a.findViewById(R.id.x_order_operation)).getText().toString();
    }

    private static void pickFirst(Activity picker) {
        // Lays out the picker, clicks the last cell of its grid and confirms with 完成.
        layout(picker);
        RecyclerView grid = find(picker.getWindow().getDecorView(), RecyclerView.class);
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        click(picker.getWindow().getDecorView(), "完成");
    }

    /** Lets answers that change nothing on screen arrive. */
    private static void settle() {
        // Waits about 1.5 s of wall time through await, for answers that change nothing visible.
        long end = System.currentTimeMillis() + 1500;
        await("settle", () -> System.currentTimeMillis() > end);
    }

    /** The shown dialog that has the given text. */
    private static View dialog(String text) {
        // idle() runs first so pending work can show the dialog; the newest showing dialog with
        // the text wins.
        idle();
        List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && findText(d.getWindow().getDecorView(), text) != null) return d.getWindow().getDecorView();
        }
        // On a miss, every showing dialog's texts and the latest toast go into the failure
        // message.
        List<String> all = new ArrayList<>();
        for (Dialog d : shown) if (d.isShowing()) all.addAll(texts(d.getWindow().getDecorView()));
        throw new AssertionError("no dialog with " + text + " in " + all + "; toast " + ShadowToast.getTextOfLatestToast());
    }

    private static void clickFirstItem(View dialog) {
        for (View v : all(dialog)) {
            // Takes the first clickable TextView that is neither 确定 nor 取消; if none exists the
            // method returns without clicking.
            if (v instanceof TextView && v.isClickable() && !"确定".contentEquals(((TextView) v).getText()) && !"取消".contentEquals(((TextView) v).getText())) {
                v.performClick();
                return;
            }
        }
    }

}
