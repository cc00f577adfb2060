/*
 * Drives the dynamics and messages-tab screens end to end under Robolectric, and checks each
 * outcome both on screen and in the test server's in-memory tables under server.db. Every test
 * first sets the acting user with as(), which also stores a location and simulates a device
 * position at 28.17, 112.98, so the nearby feed and the place search have a point to start from.
 * Set-up posts go straight through the app's DynamicService via post(), while the steps under test
 * tap views found by id or visible text. Rows are looked up among the shown RecyclerViews and
 * dialogs among Robolectric's shown dialogs, newest first, so a screen must be laid out or waited
 * on before its rows can be found.
 */
package com.ixrania.hangout;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixrania.hangout.adapter.holder.DynamicHolder;
import com.ixrania.hangout.adapter.recycleview.DynamicAdapter;
import com.ixrania.hangout.api.DynamicService;
import com.ixrania.hangout.bean.LoginUser;
import com.ixrania.hangout.bean_local.LocationInfo;
import com.ixrania.hangout.http.HttpHelper;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.module.dynamic.CommentDetailsActivity;
import com.ixrania.hangout.module.dynamic.DynamicDetailsActivity;
import com.ixrania.hangout.module.dynamic.PublishDynamicActivity;
import com.ixrania.hangout.module.event.PublishEventActivity;
import com.ixrania.hangout.module.report.ReportActivity;
import com.ixrania.hangout.module.report.ReportTypeActivity;
import com.ixrania.hangout.module.user.UserDetailsActivity;
import com.ixrania.hangout.ui.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Dynamics and the messages tab through the app's screens against the stand-in backend.
 */
public class DynamicTest extends HangoutTest {

    /** Post with text, a photo and a picked place; it shows in the messages feed and the nearby feed. */
    @Test
    public void postDynamic() throws Exception {
        // as() hands back the user it was given, so the test can later compare this user's profile
        // id against rows in server.db.
        LoginUser me = as(user("阿强", 1, 1));
        // A real 8x8 PNG is written into the public Pictures folder so the image picker has a
        // picture to list; mkdirs creates the folder on fresh emulated storage.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "d.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity main = start(MainActivity.class);
        click(main.getWindow().getDecorView(), "消息");
        main.findViewById(R.id.iv_publish).performClick();
        PublishDynamicActivity publish = next(main, PublishDynamicActivity.class);
        ((EditText) publish.findViewById(R.id.edt_content)).setText("今天天气真好");
        // The first child of the picture grid inside container_fragment opens the picker; its
        // class is not fixed here, so nextAny takes whatever activity was started.
        find(publish.findViewById(R.id.container_fragment), RecyclerView.class).getChildAt(0).performClick();
        Activity picker = nextAny(publish);
        // The picker is laid out first so its grid has child views that getChildAt can return.
        layout(picker);
        RecyclerView grid = find(picker.getWindow().getDecorView(), RecyclerView.class);
        // The grid's last cell is clicked, the same choice pickFirst makes in the event tests.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        click(picker.getWindow().getDecorView(), "完成");
        // Handing the picker's result back to the publish screen is how the chosen picture reaches
        // the form.
        result(publish, picker);
        pickPlace(publish, R.id.container_location);
        assertEquals("岳麓山", ((TextView) publish.findViewById(R.id.tv_location)).getText().toString());
        // Uploaded files are counted before publishing by keys containing /trends/, so the check
        // after publishing can tell how many uploads the taps caused.
        long uploads = server.db.files.keySet().stream().filter(k -> k.contains("/trends/")).count();
        // Both taps run while this thread holds server.db's monitor; the assertion below expects
        // exactly one more /trends/ file, so the second tap must not start a second upload.
        synchronized (server.db) { // tapped again while the photo is still uploading
            publish.findViewById(R.id.tv_publish).performClick();
            publish.findViewById(R.id.tv_publish).performClick();
        }
        // The publish screen finishing is the sign that the publish request has returned.
        waitFor("published", publish::isFinishing);
        assertEquals(uploads + 1, server.db.files.keySet().stream().filter(k -> k.contains("/trends/")).count());
        // mine() scans every stored dynamic for this user's id; get(0) expects the new post to be
        // the first, and here the only, one.
        JSONObject d = mine(me).get(0);
        assertEquals("今天天气真好", d.getString("content"));
        assertEquals("岳麓山", d.getString("locationAddr"));
        // The stored image must be an http address, which shows the local file was uploaded and
        // replaced by its address before the post was sent.
        assertTrue(d.getJSONArray("images").getString(0).startsWith("http"));

        // A second MainActivity is started so both feeds load from the server instead of keeping
        // the first screen's state.
        MainActivity shown = start(MainActivity.class);
        click(shown.getWindow().getDecorView(), "消息");
        waitFor("messages feed", () -> texts(shown.getWindow().getDecorView()).contains("今天天气真好"));
        // nearby() switches to the nearby tab's dynamics page and waits until a row shows the
        // text, so it both checks the post and returns its row.
        nearby(shown, "今天天气真好");
    }

    /** Like, unlike and like again, comment; the nearby feed shows the new counts on coming back. */
    @Test
    public void likeAndComment() {
        // The poster and the liker are different users, so the like and the comment are made on
        // someone else's dynamic.
        as(user("小美", 1, 1));
        long id = post("周末去爬山");
        LoginUser me = as(user("阿强", 1, 1));
        MainActivity main = start(MainActivity.class);
        View row = nearby(main, "周末去爬山");
        click(row, "周末去爬山");
        DynamicDetailsActivity details = next(main, DynamicDetailsActivity.class);
        View head = header(details, "周末去爬山");
        TextView likes = head.findViewById(R.id.tv_like);
        // Three taps toggle like, unlike, like; each loop turn waits for the count to read 1, 0,
        // then 1 before the next tap, so no tap is made while the previous request is unanswered.
        for (String count : new String[]{"1", "0", "1"}) {
            head.findViewById(R.id.container_like).performClick();
            waitFor("like " + count, () -> count.contentEquals(likes.getText()));
        }
        assertTrue(head.findViewById(R.id.container_like).isSelected());
        // Likes are keyed as "d:" + dynamic id + ":" + user id, e.g. d:7:3 for dynamic 7 liked by
        // user 3; the key must still be present after the final like.
        assertTrue(server.db.likes.containsKey("d:" + id + ":" + me.profile.id));
        // container_comment opens the input dialog whose send button send() presses.
        details.findViewById(R.id.container_comment).performClick();
        send("带上我");
        waitFor("comment", () -> texts(details.getWindow().getDecorView()).contains("带上我"));
        // The header's comment count is read as soon as the comment text appears, so the count
        // must be updated together with the list.
        assertEquals("1", ((TextView) head.findViewById(R.id.tv_comment)).getText().toString());
        details.finish();
        // Passing the finished details screen's result back to main is what lets the nearby feed
        // show the new counts without a reload.
        result(main, details);
        layout(main);
        // The row is looked up again after layout because the view found earlier may have been
        // rebound to other data.
        View back = rowOf(main, "周末去爬山");
        assertEquals("1", ((TextView) back.findViewById(R.id.tv_like)).getText().toString());
        assertEquals("1", ((TextView) back.findViewById(R.id.tv_comment)).getText().toString());
    }

    /** Reply to a comment and like the comment. */
    @Test
    public void replyAndLikeComment() {
        as(user("小美", 1, 1));
        long id = post("一起看电影");
        // The first comment is made by the poster through the service, so the viewer's details
        // screen has a comment to open.
        call(service().commentDynamic(id, "几点开始"));
        LoginUser me = as(user("阿强", 1, 1));
        DynamicDetailsActivity details = start(DynamicDetailsActivity.class, new Intent().putExtra("id", id));
        waitFor("comments", () -> texts(details.getWindow().getDecorView()).contains("几点开始"));
        // Tapping the comment's text opens CommentDetailsActivity for that comment.
        click(details.getWindow().getDecorView(), "几点开始");
        CommentDetailsActivity comment = next(details, CommentDetailsActivity.class);
        comment.findViewById(R.id.container_comment).performClick();
        send("晚上八点");
        waitFor("reply", () -> texts(comment.getWindow().getDecorView()).contains("晚上八点"));
        // On the comment screen the header is the first child of its rv list, returned once it
        // shows the comment text.
        View head = header(comment, "几点开始");
        head.findViewById(R.id.container_like).performClick();
        waitFor("comment liked", () -> "1".contentEquals(((TextView) head.findViewById(R.id.tv_like)).getText()));
        // The comment id is taken from server.db by its text since the screen does not show it;
        // comment likes use the prefix "c:" where dynamic likes use "d:".
        long commentId = server.db.comments.values().stream().filter(c -> "几点开始".equals(c.getString("comment"))).findFirst().get().getLongValue("id");
        assertTrue(server.db.likes.containsKey("c:" + commentId + ":" + me.profile.id));
    }

    /** Delete my own dynamic from my profile's timeline (mine only, even without a known location); report someone else's. */
    @Test
    public void deleteMineReportOthers() {
        as(user("小美", 1, 1));
        long other = post("广告广告");
        LoginUser me = as(user("阿强", 1, 1));
        // The four- and five-picture posts reuse one image address from the test server's files so
        // the timeline has rows with picture counts.
        String image = server.baseUrl() + "files/dict/avatar.png";
        post("四张图", image, image, image, image);
        post("五张图", image, image, image, image, image);
        long id = post("发错了");
        // An empty LocationInfo replaces the stored location, so the profile timeline has to load
        // with no known coordinates.
        UserManager.getInstance().updateLocationInfo(new LocationInfo());
        UserDetailsActivity profile = start(UserDetailsActivity.class, new Intent().putExtra("data", me.profile.id));
        // The tab must read "动态 3": this user's three posts count, 小美's post does not.
        waitFor("profile", () -> texts(profile.findViewById(R.id.x_tabview)).contains("动态 3"));
        click(profile.findViewById(R.id.x_tabview), "动态 3");
        waitFor("my timeline", () -> {
            layout(profile);
            return rowOf(profile, "发错了") != null;
        });
        // The other user's post must not appear on my own timeline.
        assertNull(rowOf(profile, "广告广告"));
        // a row that showed "5张图" and is reused for four pictures drops the label
        RecyclerView timeline = (RecyclerView) rowOf(profile, "五张图").getParent();
        // five is the holder currently showing the five-picture row; its count label reads 5张图
        // before it is rebound.
        RecyclerView.ViewHolder five = timeline.getChildViewHolder(rowOf(profile, "五张图"));
        assertEquals("5张图", ((TextView) five.itemView.findViewById(R.id.tv_count)).getText().toString());
        // Rebinding that holder to the four-picture row's adapter position copies what recycling
        // during a scroll would do.
        timeline.getAdapter().bindViewHolder(five, timeline.getChildAdapterPosition(rowOf(profile, "四张图")));
        // For four pictures the label must be empty, so binding has to reset it rather than keep
        // the previous row's text.
        assertEquals("", ((TextView) five.itemView.findViewById(R.id.tv_count)).getText().toString());
        click(rowOf(profile, "发错了"), "发错了");
        DynamicDetailsActivity details = next(profile, DynamicDetailsActivity.class);
        header(details, "发错了");
        // container_right opens the action menu; for my own post it offers 删除动态.
        details.findViewById(R.id.container_right).performClick();
        click(dialog("删除动态"), "删除动态");
        // The delete asks again in a second dialog; dialog() searches the shown dialogs newest
        // first, so it finds the confirmation rather than the menu.
        click(dialog("确定删除这条动态吗？"), "确定");
        waitFor("deleted", details::isFinishing);
        // RESULT_DELETE is the result code the caller receives; result() below delivers it to the
        // profile, which must then drop the row.
        assertEquals(DynamicDetailsActivity.RESULT_DELETE, shadowOf(details).getResultCode());
        assertNull(server.db.dynamics.get(id));
        result(profile, details);
        assertNull(rowOf(profile, "发错了"));

        DynamicDetailsActivity others = start(DynamicDetailsActivity.class, new Intent().putExtra("id", other));
        header(others, "广告广告");
        others.findViewById(R.id.container_right).performClick();
        // For another user's post the same menu offers 举报动态, which leads through
        // ReportTypeActivity to ReportActivity.
        click(dialog("举报动态"), "举报动态");
        ReportTypeActivity type = next(others, ReportTypeActivity.class);
        waitFor("reasons", () -> texts(type.getWindow().getDecorView()).contains("广告欺诈"));
        click(type.getWindow().getDecorView(), "广告欺诈");
        ReportActivity report = next(type, ReportActivity.class);
        report.findViewById(R.id.tv_confirm).performClick();
        // The wait matches the reported id, the reporter's id and category 2 together, so a report
        // on another item or by another user does not satisfy it.
        waitFor("reported", () -> server.db.reports.stream().anyMatch(r -> String.valueOf(other).equals(r.getString("reportedId"))
                && r.getIntValue("category") == 2 && r.getLongValue("userId") == me.profile.id));
    }

    /** Deleting from the nearby feed's menu: the deleted post leaves the list, even when its row was reused meanwhile. */
    @Test
    public void deleteFromNearbyFeed() {
        as(user("阿强", 1, 1));
        // Two posts are made so one can be deleted while the other row's adapter position is
        // known.
        post("留着这条");
        long id = post("删掉这条");
        MainActivity main = start(MainActivity.class);
        View mine = nearby(main, "删掉这条");
        RecyclerView feed = (RecyclerView) mine.getParent();
        DynamicAdapter adapter = (DynamicAdapter) feed.getAdapter();
        // kept is the adapter position of the post that stays and size is the list length before
        // deleting; after the delete the list must be exactly one shorter.
        int kept = feed.getChildAdapterPosition(rowOf(main, "留着这条")), size = adapter.getData().size();
        mine.findViewById(R.id.iv_more).performClick();
        click(dialog("删除动态"), "删除动态");
        // Between the menu and the confirmation the deleted post's holder is rebound to the kept
        // post's position, so the delete must act on the post chosen when the menu opened, not on
        // what the holder shows when 确定 is tapped.
        adapter.bindViewHolder((DynamicHolder) feed.getChildViewHolder(mine), kept);
        click(dialog("确定删除这条动态吗？"), "确定");
        waitFor("deleted", () -> adapter.getData().size() == size - 1);
        // Checking by id and by content proves that the chosen post left the list and the kept
        // post did not.
        assertTrue(adapter.getData().stream().noneMatch(d -> d.id == id));
        assertTrue(adapter.getData().stream().anyMatch(d -> "留着这条".equals(d.content)));
    }

    /** Quick-publish an event from the bar; another user applies in the events strip, cancels, and applies from its details. */
    @Test
    public void quickEvent() {
        as(user("大熊", 1, 1));
        MainActivity main = start(MainActivity.class);
        // tv_publish on the main screen opens the quick event form directly.
        main.findViewById(R.id.tv_publish).performClick();
        PublishEventActivity publish = next(main, PublishEventActivity.class);
        // The form's types container is waited on until it holds three children, so a chip can be
        // clicked by its text.
        waitFor("types", () -> ((ViewGroup) publish.findViewById(R.id.flb_types)).getChildCount() == 3);
        click(publish.findViewById(R.id.flb_types), "电影");
        pickPlace(publish, R.id.tv_address);
        publish.findViewById(R.id.tv_confirm).performClick();
        waitFor("published", publish::isFinishing);
        // The new event is found in eventsV2 by the address pickPlace chose.
        JSONObject event = server.db.eventsV2.values().stream().filter(e -> "岳麓山".equals(e.getString("actAddress"))).findFirst().get();
        // After choosing the 电影 chip the stored dictId must be 102.
        assertEquals(102, event.getIntValue("dictId"));

        LoginUser joiner = as(user("小美", 1, 1));
        MainActivity other = start(MainActivity.class);
        click(other.getWindow().getDecorView(), "消息");
        waitFor("events strip", () -> texts(other.getWindow().getDecorView()).contains("大熊"));
        // ll_events holds one child per event; the loop keeps the child whose texts include the
        // publisher's name, leaving row null if none does.
        ViewGroup strip = other.findViewById(R.id.ll_events);
        View row = null;
        for (int i = 0; i < strip.getChildCount(); i++) if (texts(strip.getChildAt(i)).contains("大熊")) row = strip.getChildAt(i);
        TextView apply = row.findViewById(R.id.tv_apply);
        // members is read once from the server's own event object; the assertions after each tap
        // read this same array, so they expect the server to change it in place.
        JSONArray members = event.getJSONArray("members");
        apply.performClick();
        // The apply label switches between 取消报名 and 报名参加 as the state changes, and the waits watch
        // that label.
        waitFor("applied", () -> "取消报名".contentEquals(apply.getText()));
        assertEquals(joiner.profile.id, members.getJSONObject(0).getLongValue("userId"));
        apply.performClick();
        waitFor("cancelled", () -> "报名参加".contentEquals(apply.getText()));
        assertTrue(members.isEmpty());
        // Tapping the row opens a dialog that offers 报名参加 as well; the last wait checks both the
        // strip's label and that exactly one member is stored.
        row.performClick();
        click(dialog("报名参加"), "报名参加");
        waitFor("applied from details", () -> "取消报名".contentEquals(apply.getText()) && members.size() == 1);
    }

    /** Publish errors: 43000 shows the server's message, 60001 keeps the screen to re-edit, 60002 closes after the notice. */
    @Test
    public void publishRules() {
        LoginUser me = as(user("阿强", 1, 1));
        PublishDynamicActivity publish = start(PublishDynamicActivity.class);
        EditText content = publish.findViewById(R.id.edt_content);
        // A daily limit of 0 makes the first publish hit the limit, and the dialog text carries
        // that 0.
        server.db.dynamicsPerDay = 0;
        // The word lists make later publishes take the banned path and the held-for-review path
        // depending on the content text.
        server.db.bannedWords.add("违禁词");
        server.db.auditWords.add("待审词");
        // The finally block restores the limit and empties both word lists even when a step fails,
        // because server.db is shared with the other tests.
        try {
            content.setText("你好");
            publish.findViewById(R.id.tv_publish).performClick();
            click(awaitDialog("非会员每天最多发布0条动态，开通会员不限次数"), "我知道了");
            server.db.dynamicsPerDay = 5;
            content.setText("这是违禁词");
            publish.findViewById(R.id.tv_publish).performClick();
            click(awaitDialog("活动内容违规，请修改后重新发布"), "重新编辑");
            // Choosing 重新编辑 keeps the screen open, so the next setText replaces the rejected text
            // in the same field.
            assertFalse(publish.isFinishing());
            content.setText("这是待审词");
            publish.findViewById(R.id.tv_publish).performClick();
            click(awaitDialog("动态已提交，审核通过后将会展示"), "我知道了");
            // After 我知道了 on the review notice the screen must close.
            assertTrue(publish.isFinishing());
        } finally {
            server.db.dynamicsPerDay = 5;
            server.db.bannedWords.clear();
            server.db.auditWords.clear();
        }
        // None of the three attempts, including the one held for review, may be among this user's
        // dynamics in server.db.
        assertTrue(mine(me).isEmpty());
    }

    // ---- set-up

    private static LoginUser as(LoginUser u) {
        // Sets the logged-in user and stores a location at the same coordinates as the device
        // position below, so feed queries and place searches start from the same point.
        UserManager.getInstance().updateInfo(u);
        UserManager.getInstance().updateLocationInfo(new LocationInfo(28.17, 112.98, System.currentTimeMillis()));
        // the device's fix, which the place search starts from
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.17);
        fix.setLongitude(112.98);
        fix.setTime(System.currentTimeMillis());
        // Fine location permission is granted before the position is simulated, so the app's
        // location request is allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        return u;
    }

    private static DynamicService service() {
        // Set-up calls go through the app's own DynamicService, so they carry the same logged-in
        // user as the screens.
        return XService.getInstance().getService(DynamicService.class);
    }

    /** Posts a text dynamic as the current user, through the app's own service; returns its id. */
    private static long post(String content, String... images) {
        // Set-up posts use the same coordinates as as(), so they fall inside the nearby feed, and
        // all carry 岳麓山 as their place.
        call(service().publish(HttpHelper.getJsonBody(map("content", content, "image", Arrays.asList(images), "lat", 28.17, "lnt", 112.98, "location", "岳麓山"))));
        // The id is looked up by content text, so each test gives its posts distinct texts; with a
        // repeated text findFirst could return an older post.
        return server.db.dynamics.values().stream().filter(d -> content.equals(d.getString("content"))).findFirst().get().getLongValue("id");
    }

    private static List<JSONObject> mine(LoginUser u) {
        List<JSONObject> l = new ArrayList<>();
        // Collects every stored dynamic whose publishUser equals the user's profile id, in the
        // map's iteration order.
        for (JSONObject d : server.db.dynamics.values()) if (d.getLongValue("publishUser") == u.profile.id) l.add(d);
        return l;
    }

    // ---- screens

    /** The nearby tab's dynamics page; returns the row showing the text. */
    private static View nearby(MainActivity main, String text) {
        // 附近 and then 动态 are tapped by text with a layout between, so the second tab's label
        // exists before it is clicked.
        click(main.getWindow().getDecorView(), "附近");
        layout(main);
        click(main.getWindow().getDecorView(), "动态");
        // Each check lays out again, since feed rows exist as views only after the data has
        // arrived and the list has been laid out.
        waitFor("nearby feed", () -> {
            layout(main);
            return rowOf(main, text) != null;
        });
        return rowOf(main, text);
    }

    private static View rowOf(Activity a, String text) {
        // Only shown RecyclerViews and their direct children are searched, so rows on hidden pages
        // or not yet laid out give null.
        for (View v : all(a.getWindow().getDecorView())) {
            if (v instanceof RecyclerView && v.isShown()) {
                for (int i = 0; i < ((RecyclerView) v).getChildCount(); i++) {
                    View row = ((RecyclerView) v).getChildAt(i);
                    if (texts(row).contains(text)) return row;
                }
            }
        }
        return null;
    }

    /** The details screen's header once it shows the text. */
    private static View header(Activity a, String text) {
        // Waits for any shown list row with the text, then returns the first child of R.id.rv,
        // which the details screens use as their header row.
        waitFor("header", () -> {
            layout(a);
            return rowOf(a, text) != null;
        });
        return ((RecyclerView) a.findViewById(R.id.rv)).getChildAt(0);
    }

    /** The place screen: a search, then its first answer. */
    private static void pickPlace(Activity from, int button) {
        // The place screen is opened from the button given, and nextAny takes it whatever its
        // class.
        from.findViewById(button).performClick();
        Activity place = nextAny(from);
        ((EditText) place.findViewById(R.id.edt_input)).setText("岳麓山");
        place.findViewById(R.id.iv_search).performClick();
        ListView list = place.findViewById(R.id.lv);
        waitFor("places", () -> list.getCount() > 0);
        // The first answer's view is built through the adapter's getView and clicked, which needs
        // no layout of the ListView.
        list.getAdapter().getView(0, null, list).performClick();
        // result() returns the picked place to the form, after which the form shows it in its
        // location field.
        result(from, place);
    }

    private static void send(String text) {
        // The comment input is found by its 发送 button text and waited for, since it may not be
        // showing right after the tap.
        View input = awaitDialog("发送");
        ((EditText) input.findViewById(R.id.edt)).setText(text);
        input.findViewById(R.id.tv_send).performClick();
    }

    private static View awaitDialog(String text) {
        // A one-element array lets the lambda keep the dialog it found, because a lambda cannot
        // assign a local variable.
        View[] found = new View[1];
        waitFor("dialog " + text, () -> (found[0] = dialogOrNull(text)) != null);
        return found[0];
    }

    private static View dialog(String text) {
        // idle() runs first so pending work can show the dialog; unlike awaitDialog this checks
        // once and fails at once.
        idle();
        View d = dialogOrNull(text);
        if (d == null) throw new AssertionError("no dialog with " + text);
        return d;
    }

    private static View dialogOrNull(String text) {
        // The shown list is copied and scanned from its end, so the newest dialog that is still
        // showing and has the text wins over older ones.
        List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && findText(d.getWindow().getDecorView(), text) != null) return d.getWindow().getDecorView();
        }
        return null;
    }

}
