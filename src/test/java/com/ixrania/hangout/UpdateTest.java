/*
 * Tests the in-app update check against the version the test server publishes. The first test
 * publishes version 2 with a 300,000-byte archive, logs a user in and starts MainActivity. It then
 * follows the started intents to AppVersionActivity and, after confirming, to DownloadActivity,
 * whose service is bound by hand. It checks the progress texts, the saved archive's bytes and the
 * install intent started at the end. The second test publishes version 1 and checks that two
 * seconds of main-looper work start no AppVersionActivity. login and awaitStarted are helpers
 * shared by both tests.
 */
package com.ixrania.hangout;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixrania.hangout.bean.LoginUser;
import com.ixrania.hangout.http.download.DService;
import com.ixrania.hangout.http.download.DownloadActivity;
import com.ixrania.hangout.ui.MainActivity;
import com.ixrania.hangout.ui.act.AppVersionActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends HangoutTest {

    @After
    public void noVersion() {
        // Clears the published version so it does not carry over into later tests that share the
        // server.
        server.db.appVersion = null;
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] apk = new byte[300_000];
        // The cast keeps the low eight bits of i, so the pattern repeats every 256 bytes and any
        // misplaced or dropped chunk fails the byte comparison at the end.
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
        server.setAppVersion(2, "修复了一些问题", apk);
        // The archive the download writes carries the app's own signature (the package manager's records for both).
        Signature[] sign = {new Signature("3082a1b2c3d4")};
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = sign;
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = sign;
        // This must be the path the download writes to, since the shadow package manager answers
        // archive queries only for the path registered here.
        File file = new File(Environment.getExternalStorageDirectory(), "HangOut/hangout.apk");
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getAbsolutePath(), archive);

        login();
        start(MainActivity.class);
        // awaitStarted passes over any activities MainActivity started before the update screen
        // and hands the update screen's intent to start().
        AppVersionActivity update = start(AppVersionActivity.class, awaitStarted(AppVersionActivity.class));
        assertTrue(texts(update.getWindow().getDecorView()).contains("修复了一些问题"));
        // Confirming is expected to start DownloadActivity, which is picked up next.
        update.findViewById(R.id.tv_confirm).performClick();

        // Android's part of binding: the service gets the bind intent and hands its binder to the screen.
        Intent download = awaitStarted(DownloadActivity.class);
        // putExtras copies the download intent's extras, so the service is created with the same
        // arguments the screen gets.
        Intent bind = new Intent(app, DService.class).putExtras(download);
        DService service = Robolectric.buildService(DService.class, bind).create().get();
        // From here on, the screen's bindService call for DService is answered with this service's
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DService.class), service.onBind(bind));
        ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class, download).create();
        DownloadActivity screen = controller.get();
        List<String> progress = new ArrayList<>();
        ((TextView) screen.findViewById(R.id.tv_progress)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable s) { progress.add(s.toString()); }
        });
        // Starting and resuming the screen is what sets off binding and the download.
        controller.start().resume().visible();
        Intent[] install = new Intent[1];
        // Polls until an activity start is recorded; the first one after the download screen is
        // taken as the install intent.
        waitFor("install", () -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertTrue(screen.isFinishing());
        assertEquals("100%", progress.get(progress.size() - 1));
        // More than two updates, with a first value other than 100%, shows that progress was
        // reported in steps. The recorded list is the failure message.
        assertTrue(progress.toString(), progress.size() > 2 && !"100%".equals(progress.get(0)));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The archive reaches the installer as a content URI under the app's file provider, not as
        // a file path.
        assertEquals("content://com.ixrania.hangout.fileprovider/apk/hangout.apk", install[0].getData().toString());
    }

    @Test
    public void sameVersionShowsNothing() {
        server.setAppVersion(1, "当前版本", new byte[10]);
        login();
        start(MainActivity.class);
        // Runs the main looper for two seconds of wall time, so a delayed version check has time
        // to post any activity start.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle();
        Intent i;
        // Drains every recorded start. MainActivity may start other screens, but none of them may
        // be the update screen.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertTrue(i.toString(), !AppVersionActivity.class.getName().equals(i.getComponent().getClassName()));
        }
    }

    /** A user on the server, logged in on the device. */
    private static void login() {
        // Creates a server-side user and a token that stays valid for 24 hours (86,400,000 ms). It
        // then stores a matching LoginUser on the device, so the app uses that token.
        long id = server.db.next("user");
        server.db.users.put(id, new JSONObject().fluentPut("id", id).fluentPut("role", 1).fluentPut("status", 0)
                .fluentPut("profileUpdated", true).fluentPut("nickName", "u" + id).fluentPut("gender", 1)
                .fluentPut("birthday", "1995-05-05").fluentPut("imAccid", "hangout" + id).fluentPut("setting", new JSONObject()));
        server.db.tokens.put("token" + id, new JSONObject().fluentPut("userId", id).fluentPut("expireAt", System.currentTimeMillis() + 86400000L));
        LoginUser l = new LoginUser();
        l.token = "token" + id;
        l.imAccid = "hangout" + id;
        l.profileUpdated = true;
        l.profile = new LoginUser.ProfileBean();
        l.profile.id = id;
        UserManager.getInstance().updateInfo(l);
    }

    /** The next started activity of the given class (others started before it are passed over). */
    private static Intent awaitStarted(Class<?> c) {
        // The one-element array lets the lambda keep a match across polls.
        Intent[] found = new Intent[1];
        waitFor(c.getSimpleName(), () -> {
            Intent i;
            // Starts of other classes are taken off the queue and dropped. The loop stops at the
            // first match, so later starts stay queued for the next call.
            while (found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && c.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
