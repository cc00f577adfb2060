/*
 * Drives the account screens end to end under Robolectric against the server object from
 * HangoutTest. It covers registration, profile completion, phone and WeChat login, password reset
 * and change, expired-token logout and the frozen-account appeal. The accounts a test starts from
 * are made directly over HTTP through api and account. The screens are then driven with type and
 * click, and awaitNext polls until the network answers and the expected activity intent appears.
 * Phone numbers come from a shared counter so accounts do not collide on the server.
 */
package com.ixrania.hangout;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixrania.hangout.api.HtmlUrl;
import com.ixrania.hangout.api.UserService;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.module.appeal.AppealActivity;
import com.ixrania.hangout.module.appeal.AppealResultActivity;
import com.ixrania.hangout.module.appeal.FreezePageActivity;
import com.ixrania.hangout.module.findpassword.FindPasswordActivity;
import com.ixrania.hangout.module.findpassword.FindPwVerifyCodeActivity;
import com.ixrania.hangout.module.findpassword.ResetPwActivity;
import com.ixrania.hangout.module.register.PerfectInfoActivity;
import com.ixrania.hangout.module.setting.AccountSafeActivity;
import com.ixrania.hangout.ui.MainActivity;
import com.ixrania.hangout.ui.act.LoginActivity;
import com.ixrania.hangout.ui.act.LoginChooseActivity;
import com.ixrania.hangout.ui.act.RegisterActivity;
import com.ixrania.hangout.ui.act.SetPasswordActivity;
import com.ixrania.hangout.ui.act.VerificationActivity;
import com.ixrania.hangout.ui.act.WebActivity;
import com.ixrania.hangout.util.PreferenceUtil;
import com.ixrania.hangout.wxapi.WXEntryActivity;
import com.luck.picture.lib.PictureSelectorActivity;
import com.netease.nim.uikit.common.util.string.MD5;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs, from the app's start, against the stand-in backend.
 */
public class AccountTest extends HangoutTest {
    /**
     * Seeded from the clock modulo 1 000 000 so separate runs start at different numbers;
     * incrementAndGet keeps numbers unique within a run.
     */
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));

    static String newPhone() {
        // 139 followed by the counter padded to eight digits; for example, counter 4217 gives
        // 13900004217, an eleven-digit number.
        return String.format("139%08d", PHONES.incrementAndGet());
    }

    // ---- the stand-in's HTTP API, for accounts that a test starts from ----

    static JSONObject api(String method, String path, String token, RequestBody body) throws IOException {
        // Builds a synchronous OkHttp call to the server's base URL plus path, and sets the TOKEN
        // header only when a token is given.
        Request.Builder b = new Request.Builder().url(server.baseUrl() + path).method(method, body);
        if (token != null) b.header("TOKEN", token);
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            JSONObject env = JSON.parseObject(r.body().string());
            // Any envelope code other than 200000 fails the call with the path and the server's
            // error text.
            if (env.getIntValue("code") != 200000) throw new IOException(path + ": " + env.getString("error"));
            // Endpoints whose data is absent or not an object return an empty JSONObject, so
            // callers never get null.
            return env.get("data") instanceof JSONObject ? env.getJSONObject("data") : new JSONObject();
        }
    }

    /** Registers the phone on the stand-in; with complete, fills in the profile. Returns the login (LoginUser JSON). */
    public static JSONObject account(String phone, String pw, boolean complete) throws IOException {
        // Requests a type-1 SMS code first, so the server holds one that smsCode(phone, 1) can
        // read for registration.
        api("GET", "user/sms/code?type=1&mobile=" + phone, null, null);
        // The password goes over the wire MD5-hashed, the same form used for both register and
        // login.
        String md5 = MD5.getStringMD5(pw);
        api("POST", "user/register", null, new FormBody.Builder().add("mobile", phone).add("password", md5)
                .add("code", server.smsCode(phone, 1)).build());
        RequestBody login = new FormBody.Builder().add("mobile", phone).add("password", md5).build();
        JSONObject user = api("POST", "user/login/password", null, login);
        if (complete) {
            JSONObject p = new JSONObject();
            // The nickname ends with the phone's last four digits; for example, 13900004217 gives
            // Tester4217, which the 我 test checks later.
            p.put("nickName", "Tester" + phone.substring(7));
            p.put("gender", 1);
            p.put("birthday", "1995-05-05");
            p.put("avatarAddr", server.baseUrl() + "files/avatar.png");
            api("POST", "user/profile", user.getString("token"),
                    RequestBody.create(MediaType.parse("application/json"), p.toJSONString()));
            // Logs in again after the profile update so the returned login carries the filled
            // profile.
            user = api("POST", "user/login/password", null, login);
        }
        return user;
    }

    /** Makes the account (profile filled in) and logs in through LoginActivity, as the app does after registering. */
    public static void logIn(String phone, String pw) throws IOException {
        account(phone, pw, true);
        // With phone and password extras, LoginActivity logs in without any taps, which the
        // awaitNext for MainActivity relies on.
        start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("phone", phone).putExtra("password", pw));
        awaitNext(MainActivity.class).finish();
    }

    private static JSONObject loggedIn(String phone, String pw) throws IOException {
        JSONObject user = account(phone, pw, true);
        // Saves the login where the app reads it, so activities start as logged in without passing
        // through the login screens.
        PreferenceUtil.getInstance().saveLoginInfo(user.toJSONString());
        return user;
    }

    // ---- driving the screens ----

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (network answers) until the given activity is started, then creates it. */
    private static <T extends Activity> T awaitNext(Class<T> c) {
        waitFor(c.getSimpleName(), () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return i != null && i.getComponent() != null && c.getName().equals(i.getComponent().getClassName());
        });
        // The peeked intent is still queued, so getNextStartedActivity takes exactly that one and
        // start creates the activity from it.
        return start(c, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void awaitToast(String text) {
        // Polls the latest toast until its text matches; an earlier matching toast does not count
        // once a newer one is shown.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static LoginChooseActivity startLoggedOut() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = start(MainActivity.class);
        // With no saved login, MainActivity finishes at once and starts LoginChooseActivity.
        assertTrue(main.isFinishing());
        return next(main, LoginChooseActivity.class);
    }

    /** Confirms the dialog shown last by tapping its button with the given text. */
    private static void confirmDialog(String button) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View b = find(root, button);
        assertNotNull("button " + button, b);
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search from v for the first TextView whose text equals the string; returns null
     * when none matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    // ---- jobs ----

    @Test
    public void loggedOutStartOffersPhoneLoginRegisterAndWechat() {
        LoginChooseActivity choose = startLoggedOut();
        click(choose, R.id.container_phone_login);
        assertEquals(10, shadowOf(choose).getNextStartedActivityForResult().requestCode);
        next(choose, LoginActivity.class);
        click(choose, R.id.tv_register);
        next(choose, RegisterActivity.class);
        // WeChat refuses without its app: nothing opens, nothing breaks.
        click(choose, R.id.container_wechat);
        assertNull(shadowOf(choose).getNextStartedActivity());
        assertFalse(choose.isFinishing());
    }

    @Test
    public void registerANewPhoneLogsInAndAsksForTheProfile() {
        String phone = newPhone();
        LoginChooseActivity choose = startLoggedOut();
        click(choose, R.id.tv_register);
        RegisterActivity register = next(choose, RegisterActivity.class);
        click(register, R.id.tv_use_agreement);
        assertEquals(HtmlUrl.useAgreement(), next(register, WebActivity.class).getIntent().getStringExtra("data"));
        phoneCodePassword(register, phone, 1);
        assertTrue(UserManager.getInstance().hasLogin());
    }

    /** Phone, the SMS code of the given type, a password: then the app logs in and asks for the profile. */
    private static void phoneCodePassword(RegisterActivity register, String phone, int smsType) {
        type(register, R.id.edt_phone, phone);
        click(register, R.id.tv_next);
        VerificationActivity verify = next(register, VerificationActivity.class);
        // The code exists only after the app's network call returns, so the test polls before
        // typing it.
        waitFor("sms code", () -> server.smsCode(phone, smsType) != null);
        // Typing the full code is enough for VerificationActivity to move on; no button is
        // clicked.
        type(verify, R.id.v_edt_code, server.smsCode(phone, smsType));
        SetPasswordActivity setPw = awaitNext(SetPasswordActivity.class);
        type(setPw, R.id.edt_pw, "secret1");
        click(setPw, R.id.tv_next);
        // After the password is set, the app passes through LoginActivity. Since the account has
        // no profile yet, it then asks for one.
        awaitNext(LoginActivity.class);
        awaitNext(PerfectInfoActivity.class);
    }

    @Test
    public void completeTheProfileThenMain() throws Exception {
        String phone = newPhone();
        // Makes an account with no profile, so logging in lands on PerfectInfoActivity.
        account(phone, "secret1", false);
        // Writes me.png into the public Pictures folder so the picture selector's grid has an item
        // to tap.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "me.png"))) {
            out.write(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0));
        }
        LoginActivity login = start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("phone", phone).putExtra("password", "secret1"));
        PerfectInfoActivity perfect = awaitNext(PerfectInfoActivity.class);
        // Stands for the intent LoginActivity started, so its result can be delivered with
        // receiveResult later.
        Intent toPerfect = new Intent(login, PerfectInfoActivity.class);

        click(perfect, R.id.iv_avatar);
        Intent toPicker = shadowOf(perfect).getNextStartedActivityForResult().intent;
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, toPicker).setup().get();
        // Reaches the selector's image grid by its place in the view tree: the content view, its
        // first child, that child's second child, then its first child.
        RecyclerView grid = (RecyclerView) ((ViewGroup) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(1)).getChildAt(0);
        // Tapping the first grid cell picks an image; the selector's result intent is delivered
        // below.
        grid.getChildAt(0).performClick();
        type(perfect, R.id.edt_name, "Xiaoming");
        ((RadioButton) perfect.findViewById(R.id.rb_man)).setChecked(true);
        click(perfect, R.id.container_birthday);
        // 确定 accepts the dialog's date; the assert below only checks that some date was filled in.
        confirmDialog("确定");
        assertFalse(((TextView) perfect.findViewById(R.id.tv_birthday)).getText().toString().isEmpty());
        synchronized (server.db) { // finish tapped while the avatar is still uploading: no address to send yet
            // Delivering the picker result starts the avatar upload, which then waits on the
            // server lock held here.
            shadowOf(perfect).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
            click(perfect, R.id.tv_finish);
            assertEquals("请设置头像", ShadowToast.getTextOfLatestToast());
        }
        waitFor("avatar upload", () -> {
            // Finish is tapped repeatedly until the upload completes and a confirmation dialog
            // shows instead of the toast.
            perfect.findViewById(R.id.tv_finish).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        confirmDialog("确定");
        waitFor("profile saved", perfect::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(perfect).getResultCode());

        // Hands the OK result back to LoginActivity, which then opens the main screen.
        shadowOf(login).receiveResult(toPerfect, Activity.RESULT_OK, null);
        awaitNext(MainActivity.class);
        // profileUpdated and the nickname show that the saved profile reached the stored login
        // user.
        assertTrue(UserManager.getInstance().getUser().profileUpdated);
        assertEquals("Xiaoming", UserManager.getInstance().getUser().profile.nickName);
    }

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        String incomplete = newPhone(), phone = newPhone();
        account(incomplete, "secret1", false);
        // The incomplete account has no profile. This one is full, and its profile id is kept so
        // it can be favourited later.
        long id = account(phone, "secret1", true).getJSONObject("profile").getLongValue("id");
        LoginChooseActivity choose = startLoggedOut();
        click(choose, R.id.container_phone_login);
        // The chooser started LoginActivity for a result; starting it from that intent lets
        // getResultCode be checked below.
        LoginActivity login = start(LoginActivity.class, shadowOf(choose).getNextStartedActivityForResult().intent);
        // An account without a profile asks for it; back, then another account.
        type(login, R.id.edt_phone, incomplete);
        // On this screen edt_code takes the password.
        type(login, R.id.edt_code, "secret1");
        click(login, R.id.tv_next);
        awaitNext(PerfectInfoActivity.class).onBackPressed();
        type(login, R.id.edt_phone, phone);
        type(login, R.id.edt_code, "wrong-pw");
        click(login, R.id.tv_next);
        // A wrong password keeps the user on LoginActivity with this toast.
        awaitToast("手机号或密码错误");

        type(login, R.id.edt_code, "secret1");
        click(login, R.id.tv_next);
        awaitNext(MainActivity.class);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(phone, UserManager.getInstance().getUser().profile.mobile);
        // 我 asks the server with this account's token: its name, and the fan it got after logging in.
        api("POST", "user/favorites", account(newPhone(), "secret1", true).getString("token"),
                RequestBody.create(MediaType.parse("application/json"), "{\"id\":" + id + "}"));
        // module 4 opens the 我 tab. A newly made third account favourited this user just above, so
        // the fans count should read 1.
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("module", 4));
        waitFor("the second account on 我", () -> "1".equals(((TextView) main.findViewById(R.id.tv_fans)).getText().toString()));
        assertEquals("Tester" + phone.substring(7), ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void wechatLoginWithoutPhoneBindsOne() {
        String phone = newPhone();
        LoginChooseActivity choose = startLoggedOut();
        click(choose, R.id.container_wechat);
        // A denial closes WeChat's entry screen.
        WXEntryActivity denied = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp no = new SendAuth.Resp();
        no.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        denied.onResp(no);
        assertTrue(denied.isFinishing());
        // WeChat answers the auth request through WXEntryActivity.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-" + phone;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());

        // A WeChat login with no bound phone opens RegisterActivity as the bind screen, titled
        // 绑定手机号 and with skip hidden.
        RegisterActivity bind = awaitNext(RegisterActivity.class);
        assertEquals("绑定手机号", ((TextView) bind.findViewById(R.id.tv_type)).getText().toString());
        assertEquals(View.GONE, bind.findViewById(R.id.tv_skip).getVisibility());
        phoneCodePassword(bind, phone, 3);
        assertEquals(phone, UserManager.getInstance().getUser().profile.mobile);
    }

    @Test
    public void resetAForgottenPasswordThenLogIn() throws Exception {
        String phone = newPhone();
        // Makes a complete account, so after the reset the login goes straight to MainActivity.
        account(phone, "secret1", true);
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_forget_pw);
        FindPasswordActivity find = next(login, FindPasswordActivity.class);
        type(find, R.id.edt_phone, phone);
        click(find, R.id.tv_next);
        FindPwVerifyCodeActivity verify = awaitNext(FindPwVerifyCodeActivity.class);
        // Only the last four digits stay visible; for example, 13900004217 shows as *******4217.
        assertEquals("*******" + phone.substring(7), ((TextView) verify.findViewById(R.id.tv_phone)).getText().toString());
        // Type-2 codes serve the password reset; reaching this screen means tapping next already
        // had the code sent.
        type(verify, R.id.edt_code, server.smsCode(phone, 2));
        click(verify, R.id.tv_next);
        ResetPwActivity reset = awaitNext(ResetPwActivity.class);
        type(reset, R.id.edt_pw, "newpass1");
        type(reset, R.id.edt_confirm_pw, "newpass1");
        click(reset, R.id.tv_next);
        // The new password logs in through LoginActivity, which then opens MainActivity.
        awaitNext(LoginActivity.class);
        awaitNext(MainActivity.class);
        assertTrue(UserManager.getInstance().hasLogin());
    }

    @Test
    public void changeThePasswordWhileLoggedInLogsOut() throws Exception {
        String phone = newPhone();
        // Saved as logged in directly, skipping the login screens.
        loggedIn(phone, "secret1");
        AccountSafeActivity safe = start(AccountSafeActivity.class);
        click(safe, R.id.xinfo_modify_pw);
        FindPwVerifyCodeActivity verify = awaitNext(FindPwVerifyCodeActivity.class);
        type(verify, R.id.edt_code, server.smsCode(phone, 2));
        click(verify, R.id.tv_next);
        ResetPwActivity reset = awaitNext(ResetPwActivity.class);
        type(reset, R.id.edt_pw, "newpass1");
        type(reset, R.id.edt_confirm_pw, "other");
        click(reset, R.id.tv_next);
        // A mismatched confirmation is refused on the device at once, with no network answer
        // waited for.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.edt_confirm_pw, "newpass1");
        click(reset, R.id.tv_next);
        // A successful change logs out and returns to LoginChooseActivity rather than staying in
        // settings.
        awaitNext(LoginChooseActivity.class);
        assertEquals("设置成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.getInstance().hasLogin());
    }

    // ---- rules these jobs rest on ----

    private static int answers;

    /**
     * Calls getInfo through XHttp with a listener that counts each error answer in answers. It
     * then passes the answer to the base listener, so the app's shared handling of expired tokens
     * and frozen accounts runs.
     */
    private static void request() {
        XHttp.getInstance().request(XService.getInstance().getService(UserService.class).getInfo(), new HttpListener<Object>() {
            @Override
            public void onNextSuccess(Object o) {
            }

            @Override
            public void onNextError(int state, String data, String info) {
                answers++;
                super.onNextError(state, data, info);
            }
        });
    }

    @Test
    public void anExpiredTokenSendsBackToLoginOnce() throws Exception {
        JSONObject user = loggedIn(newPhone(), "secret1");
        // Dropping the token on the server makes the next request that carries it come back as
        // expired.
        server.db.tokens.remove(user.getString("token"));
        answers = 0;
        request();
        request();
        Thread.sleep(200); // both leave with the expired token before the first answer logs out
        waitFor("both answers", () -> answers == 2);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        int logins = 0;
        // Drains every queued activity start and counts the LoginChooseActivity ones; two expired
        // answers must still open login only once.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (LoginChooseActivity.class.getName().equals(i.getComponent().getClassName())) logins++;
        }
        assertEquals(1, logins);
        assertFalse(UserManager.getInstance().hasLogin());
    }

    @Test
    public void aFrozenAccountAppealsThenIsUnderAppealAndLogsOut() throws Exception {
        JSONObject user = loggedIn(newPhone(), "secret1");
        // Sets status 1 and a reason on the server's copy of the user; the next request then opens
        // FreezePageActivity showing that reason.
        JSONObject stored = server.db.users.get(user.getJSONObject("profile").getLongValue("id"));
        stored.put("status", 1);
        stored.put("statusReason", "多次被举报，账号已冻结");
        request();
        FreezePageActivity freeze = awaitNext(FreezePageActivity.class);
        assertEquals("多次被举报，账号已冻结", ((TextView) freeze.findViewById(R.id.tv_content)).getText().toString());
        click(freeze, R.id.container_appeal);
        AppealActivity appeal = next(freeze, AppealActivity.class);
        type(appeal, R.id.edt_input, "不是我");
        click(appeal, R.id.tv_confirm);
        AppealResultActivity result = awaitNext(AppealResultActivity.class);
        // The last stored appeal carries the typed reason, showing that it reached the server.
        assertEquals("不是我", server.db.appeals.get(server.db.appeals.size() - 1).getString("reason"));
        click(result, R.id.tv_confirm);
        assertTrue(result.isFinishing());

        // Once an appeal exists, the same request opens AppealResultActivity instead of the freeze
        // page, and exiting from there logs out.
        request();
        result = awaitNext(AppealResultActivity.class);
        click(result, R.id.tv_exit);
        next(result, LoginChooseActivity.class);
        assertFalse(UserManager.getInstance().hasLogin());
    }
}
