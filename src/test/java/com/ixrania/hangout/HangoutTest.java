/*
 * Base class for Robolectric tests that run the app against a StubServer. The class initialiser
 * starts the server with port 0 and puts its base URL in the "hangout.api" system property, and a
 * @Before hook clears three singletons and re-initialises PreferenceUtil with the new application.
 * Helpers seed users straight into the server's store, start activities and follow the intents
 * they fire, then search, click and read the view tree. Work posted to the main looper runs only
 * when a helper idles it, so tests must call idle, waitFor or click after actions whose effects
 * arrive later.
 */
package com.ixrania.hangout;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixrania.hangout.bean.LoginUser;
import com.ixrania.hangout.util.MapUtil;
import com.ixrania.hangout.util.PreferenceUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import hangout.server.StubServer;
import rx.Observable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in backend, started once on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HangoutTest {
    /**
     * Static, so one server and its db serve every test of every subclass in the JVM.
     */
    protected static StubServer server;

    static {
        server = StubServer.start(0);
        // The property is set during class initialisation, ahead of any @Before or test method of
        // a subclass.
        System.setProperty("hangout.api", server.baseUrl());
    }

    @Before
    public void resetApp() throws Exception {
        // Each test gets a new Application: drop the singletons that hold the previous one.
        reset(PreferenceUtil.class, "preferenceUtil");
        // A renamed field makes getDeclaredField throw NoSuchFieldException, which fails every
        // test during setup.
        reset(UserManager.class, "instance");
        reset(MapUtil.class, "mapUtil");
        // Must come after the reset, so PreferenceUtil is bound to this test's application rather
        // than a previous one.
        PreferenceUtil.init(RuntimeEnvironment.getApplication());
    }

    private static void reset(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        // The fields are static, so the receiver passed to set is null.
        f.set(null, null);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 10 seconds of wall clock time. Each round idles the looper before
        // testing the condition, so callbacks posted from network threads have run by the time it
        // is checked.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** A user kept in the server's store with a live token; role 2 is a business. */
    protected static LoginUser user(String name, int gender, int role) {
        // The id comes from the store's "user" counter, and userNo is derived from it: id 7 gives
        // "100007".
        long id = server.db.next("user");
        JSONObject u = new JSONObject(map("id", id, "userNo", String.valueOf(100000 + id), "role", role, "status", 0,
                "profileUpdated", true, "nickName", name, "gender", gender, "birthday", "1995-05-05", "maritalStatus", 1,
                "imAccid", "hangout" + id, "imToken", "t" + id, "profilePhotos", new JSONArray(), "setting", new JSONObject(),
                "createDt", System.currentTimeMillis()));
        server.db.users.put(id, u);
        // The token is valid for 86400000 ms, one day from now, and l.token below carries the same
        // string, so requests made with it resolve to this user.
        server.db.tokens.put("token" + id, new JSONObject(map("userId", id, "expireAt", System.currentTimeMillis() + 86400000L)));
        // The returned LoginUser is not stored anywhere; the caller has to hand it to the app.
        LoginUser l = new LoginUser();
        l.token = "token" + id;
        l.imAccid = "hangout" + id;
        l.imToken = "t" + id;
        l.profileUpdated = true;
        l.profile = new LoginUser.ProfileBean();
        l.profile.id = id;
        l.profile.nickName = name;
        l.profile.gender = gender;
        l.profile.role = role;
        return l;
    }

    protected static HashMap<String, Object> map(Object... kv) {
        HashMap<String, Object> m = new HashMap<>();
        // Even indexes are keys and each is paired with the value after it. An odd-length array
        // throws ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException, and a
        // repeated key keeps its last value.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The answer of one of the app's own service calls, waited for. */
    protected static <T> T call(Observable<T> o) {
        // This blocks the calling thread until the first item arrives. An Observable that
        // completes empty throws NoSuchElementException.
        return o.toBlocking().first();
    }

    protected static <T extends Activity> T start(Class<T> c) {
        return start(c, new Intent(RuntimeEnvironment.getApplication(), c));
    }

    protected static <T extends Activity> T start(Class<T> c, Intent intent) {
        // setup() drives the activity through create, start, resume and visible. The idle
        // afterwards runs messages posted during those steps.
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The activity the given one started last, created and shown. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Starts made through the application context are recorded on the application, not on the
        // activity. getNextStartedActivity consumes the intent it returns.
        if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return start(expected, intent);
    }

    /** The texts of the shown TextViews, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree. Texts are collected depth first with
        // the parent before its children, and empty texts are skipped.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View findText(View root, String text) {
        for (View v : all(root)) {
            // isShown checks the view and every ancestor. contentEquals compares characters only,
            // so styled text still matches a plain string.
            if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        }
        return null;
    }

    /** The first view of class c under root. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, Class<T> c) {
        for (View v : all(root)) if (c.isInstance(v)) return (T) v;
        throw new AssertionError("no " + c.getSimpleName());
    }

    /** Clicks the shown text, or the clickable view that holds it. */
    protected static void click(View root, String text) {
        View v = findText(root, text);
        if (v == null) throw new AssertionError("no " + text + " in " + texts(root));
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** Lays the window out on a 1080x1920 screen, so that lists bind their rows. */
    protected static void layout(Activity a) {
        View d = a.getWindow().getDecorView();
        // EXACTLY specs force the decor view to the full size whatever its layout params ask for.
        d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 1080, 1920);
    }

    /** The shown fragment of class c, nested ones included. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T fragment(FragmentActivity a, Class<T> c) {
        List<Fragment> all = new ArrayList<>(a.getSupportFragmentManager().getFragments());
        // The list grows while it is walked, so nested fragments are visited breadth first. An
        // index loop is used because an iterator would throw ConcurrentModificationException.
        // Fragments without a view count as not shown.
        for (int i = 0; i < all.size(); i++) {
            Fragment f = all.get(i);
            if (c.isInstance(f) && f.getView() != null) return (T) f;
            all.addAll(f.getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no " + c.getSimpleName());
    }

    /** Delivers the result the finished activity set to the one that started it. */
    protected static void result(Activity from, Activity finished) {
        // The finished activity's own intent is used to find the request it answers among those
        // the starter made.
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** The activity the given one started last, whatever its class. */
    protected static Activity nextAny(Activity from) {
        // peek leaves the intent in place, so next() can still consume and verify it.
        Intent i = shadowOf(from).peekNextStartedActivity();
        if (i == null) fail("nothing started");
        try {
            // asSubclass throws ClassCastException if the started component is not an Activity.
            return next(from, Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    protected static List<View> all(View v) {
        List<View> out = new ArrayList<>();
        // The root comes first, followed by each child subtree in order.
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
