/*
 * Checks where launching MainActivity leads. With no saved login, MainActivity finishes and
 * LoginChooseActivity follows, showing the expected label. With a login saved through
 * PreferenceUtil, MainActivity stays open and has its tab bar.
 */
package com.ixrania.hangout;

import com.alibaba.fastjson.JSON;
import com.ixrania.hangout.bean.LoginUser;
import com.ixrania.hangout.ui.MainActivity;
import com.ixrania.hangout.ui.act.LoginChooseActivity;
import com.ixrania.hangout.util.PreferenceUtil;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends HangoutTest {

    @Test
    public void loggedOutStartShowsTheLoginChoice() {
        MainActivity main = start(MainActivity.class);
        assertTrue(main.isFinishing());
        LoginChooseActivity choose = next(main, LoginChooseActivity.class);
        assertTrue(texts(choose.getWindow().getDecorView()).contains("手机号登录"));
    }

    @Test
    public void loggedInStartShowsTheMainScreen() {
        LoginUser user = new LoginUser();
        user.token = "token";
        user.profile = new LoginUser.ProfileBean();
        user.profile.id = 1;
        // The login is stored as the JSON form of a LoginUser with a token and profile id. It is
        // saved before start() so it is already in place when MainActivity is created.
        PreferenceUtil.getInstance().saveLoginInfo(JSON.toJSONString(user));
        MainActivity main = start(MainActivity.class);
        assertFalse(main.isFinishing());
        assertNotNull(main.findViewById(R.id.ll_tabs));
    }
}
