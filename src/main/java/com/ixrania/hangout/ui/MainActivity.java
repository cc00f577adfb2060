/*
 * Main screen. Without a login it opens the login choice page and finishes; otherwise it builds
 * the fragments from createModule, adds a tab for each non-null one, and switches modules by
 * hiding the current fragment and showing or adding the chosen one. Static helpers let other
 * screens log out, switch module or publish; those that start this activity use CLEAR_TOP and
 * SINGLE_TOP, so the running instance receives the intent in onNewIntent. On start it also asks
 * the server for the newest app version.
 */
package com.ixrania.hangout.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrania.hangout.App;
import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.api.PublicService;
import com.ixrania.hangout.base.BaseActivity;
import com.ixrania.hangout.base.BaseDialog;
import com.ixrania.hangout.bean.AppVersion;
import com.ixrania.hangout.dialog.MenuDialog;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.module.event.PublishActivity;
import com.ixrania.hangout.module.event.PublishEventActivity;
import com.ixrania.hangout.module.main.MeFragment;
import com.ixrania.hangout.module.main.RecommendFragment;
import com.ixrania.hangout.module.main.MessageDynamicFragment;
import com.ixrania.hangout.ui.act.AppVersionActivity;
import com.ixrania.hangout.ui.act.LoginChooseActivity;
import com.ixrania.hangout.ui.frag.MineFragment;
import com.ixrania.hangout.ui.frag.NearByFragment;
import com.ixrania.hangout.ui.frag.TogetherFragment;
import com.netease.nim.demo.config.preference.Preferences;

/**
 * 主界面: 未登录时去登录选择页; 登录后显示各模块 (show/hide 切换)
 */
public class MainActivity extends BaseActivity {
    private static final String EXTRA_MODULE = "module";
    private static final String EXTRA_QUIT = "APP_QUIT";
    private static final int REQUEST_CODE_PUBLISH = 30;

    /**
     * Indexed by module; a null slot gets no tab and is skipped when choosing what to show. Tab
     * titles are read from main_tabs by the same index.
     */
    private final Fragment[] mFragments = new Fragment[6];
    private final TextView[] mTabs = new TextView[6];
    /**
     * Stays -1 until the first module is shown, then holds the index of the visible fragment and
     * selected tab.
     */
    private int mCurrent = -1;

    /**
     * Clears the stored login and the Preferences account and token first. With quit, it brings
     * this activity to the top with the quit extra, which onParseIntent answers by finishing;
     * otherwise it starts the login choice page in a fresh task, clearing the old one.
     */
    public static void logout(Context context, boolean quit) {
        UserManager.getInstance().clearLogin();
        Preferences.saveUserAccount("");
        Preferences.saveUserToken("");
        if (quit) {
            context.startActivity(new Intent(context, MainActivity.class).putExtra(EXTRA_QUIT, true)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        } else {
            context.startActivity(new Intent(context, LoginChooseActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }

    /**
     * 登录已失效: 只在仍有登录时退出一次
     */
    public static void relogin() {
        // The check lets repeated calls, e.g. from several failing requests, log out only once.
        if (UserManager.getInstance().hasLogin()) {
            logout(App.getInstance(), false);
        }
    }

    public static void changeModule(Context context, int index) {
        context.startActivity(new Intent(context, MainActivity.class).putExtra(EXTRA_MODULE, index)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /**
     * 商家直接发布活动; 用户先选发布活动 (mode 0) 或发布一人行 (mode 1)
     */
    public static void publish(final Context context) {
        if (UserManager.getInstance().isBusiness()) {
            // The context must be an Activity, since it is cast to one to start for a result.
            PublishActivity.start((Activity) context, 0, REQUEST_CODE_PUBLISH);
            return;
        }
        MenuDialog menu = new MenuDialog(context);
        menu.appendItem(new MenuDialog.MenuItem(R.string.publish_event, R.string.publish_event, 0));
        menu.appendItem(new MenuDialog.MenuItem(R.string.publish_peer, R.string.publish_peer, 0));
        menu.setOnConfirmClickListener(new BaseDialog.OnConfirmClickListener<Integer>() {
            @Override
            public void OnConfirmClick(Integer data) {
                // The confirmed value is compared with the peer item's string id: a match gives
                // mode 1, anything else mode 0.
                PublishActivity.start((Activity) context, data == R.string.publish_peer ? 1 : 0, REQUEST_CODE_PUBLISH);
            }
        });
        menu.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_main;
    }

    @Override
    protected void initView() {
        // Finishing here makes initData skip its work, since it checks isFinishing.
        if (!UserManager.getInstance().hasLogin()) {
            LoginChooseActivity.start(this);
            finish();
            return;
        }
        LinearLayout bar = findViewById(R.id.ll_tabs);
        String[] titles = getResources().getStringArray(R.array.main_tabs);
        for (int i = 0; i < mFragments.length; i++) {
            mFragments[i] = createModule(i);
            if (mFragments[i] == null) continue;
            TextView tab = new TextView(this);
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTag(i);
            tab.setOnClickListener(this);
            // Tabs 0 and 1 are inserted before the bar's last existing child and later tabs are
            // appended after it, so that child sits between tab 1 and tab 2, all with equal
            // weights.
            bar.addView(tab, bar.getChildCount() - (i < 2 ? 1 : 0), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            mTabs[i] = tab;
        }
        registerOnClickListener(R.id.tv_publish);
    }

    private Fragment createModule(int index) {
        switch (index) {
            case 0: return new NearByFragment();
            case 1: return new TogetherFragment();
            case 2: return new RecommendFragment();
            case 3: return new MessageDynamicFragment();
            case 4: return new MineFragment();
            case 5: return new MeFragment();
            default:
                return null;
        }
    }

    @Override
    protected void initData() {
        if (!isFinishing()) {
            onParseIntent(getIntent());
            checkVersion();
        }
    }

    /**
     * 服务器的版本比本应用新时打开更新页
     */
    private void checkVersion() {
        XHttp.getInstance().request(XService.getInstance().getService(PublicService.class).appVersion(), new HttpListener<AppVersion>() {
            @Override
            public void onNextSuccess(AppVersion version) {
                try {
                    // The installed versionCode is compared with the server's version; a null
                    // reply or a failed lookup changes nothing.
                    if (version != null && version.version > getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
                        AppVersionActivity.start(MainActivity.this, version);
                    }
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onParseIntent(intent);
    }

    private void onParseIntent(Intent intent) {
        if (intent.getBooleanExtra(EXTRA_QUIT, false)) {
            finish();
            return;
        }
        // An explicit module extra wins; otherwise the current module, or 0 on first start.
        int index = intent.getIntExtra(EXTRA_MODULE, mCurrent < 0 ? 0 : mCurrent);
        // Walks forward with wrap-around to the first non-null module; e.g. index 5 with slot 5
        // null would then try 0, 1 and so on.
        for (int i = index; i < mFragments.length + index; i++) {
            if (mFragments[i % mFragments.length] != null) {
                showModule(i % mFragments.length);
                return;
            }
        }
    }

    private void showModule(int index) {
        // Showing the current module again does nothing, so a transaction never hides and shows
        // the same fragment.
        if (index == mCurrent) return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mCurrent >= 0) {
            ft.hide(mFragments[mCurrent]);
            mTabs[mCurrent].setSelected(false);
        }
        Fragment fragment = mFragments[index];
        // Fragments are added once and then only hidden or shown, so each keeps its state across
        // switches.
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(R.id.fl_content, fragment);
        }
        // Commits synchronously, so isAdded reflects the add at the next switch, and does not
        // throw if the activity state is already saved.
        ft.commitNowAllowingStateLoss();
        mTabs[index].setSelected(true);
        mCurrent = index;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_publish) {
            // The publish button opens PublishEventActivity directly, not the publish helper
            // above.
            startActivity(new Intent(this, PublishEventActivity.class));
        } else if (v.getTag() instanceof Integer && (Integer) v.getTag() == mCurrent) {
            // 再点当前的附近/同去: 回到顶部, 刷新显示的列表
            Fragment f = mFragments[mCurrent];
            // Each refresh is skipped while that list is already refreshing.
            if (f instanceof NearByFragment && !((NearByFragment) f).isRefreshing()) ((NearByFragment) f).homeRefresh();
            if (f instanceof TogetherFragment && !((TogetherFragment) f).isRefreshing()) ((TogetherFragment) f).homeRefresh();
        } else if (v.getTag() instanceof Integer) {
            showModule((Integer) v.getTag());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful publish, it shows the together module and reloads its list of the
        // business or user kind, chosen by the current account.
        if (requestCode == REQUEST_CODE_PUBLISH && resultCode == RESULT_OK && mFragments[1] != null) {
            showModule(1);
            ((TogetherFragment) mFragments[1]).mainRefresh(UserManager.getInstance().isBusiness() ? TogetherFragment.EVENT_B : TogetherFragment.TOGETHER);
        }
        // 匹配偏好改了: 推荐页已打开过时重新加载 (没打开过的, 打开时自会按新偏好加载)
        if (requestCode == MeFragment.REQUEST_CODE_SET && resultCode == RESULT_OK && mFragments[2] != null && mFragments[2].isAdded()) {
            ((RecommendFragment) mFragments[2]).refresh();
        }
    }
}
