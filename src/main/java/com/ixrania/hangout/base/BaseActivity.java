/*
 * Base activity for the app's screens. onCreate keeps the saved state, makes a SwipeBackLayout,
 * runs beforeSetContentView, inflates getLayoutId(), registers with the default EventBus when
 * registerEventBus() is true, then calls initView before initData, so views exist when data is
 * bound. HangEvents arrive on the main thread and go to dealEvent, and onDestroy unregisters under
 * the same flag. It also provides click and text helpers and status-bar styling.
 */
package com.ixrania.hangout.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixrania.hangout.eventbus.HangEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * Base activity: beforeSetContentView, setContentView(getLayoutId), EventBus registration, then
 * initView and initData.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected Bundle savedInstanceState;
    private SwipeBackLayout mSwipeBackLayout;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        mSwipeBackLayout = new SwipeBackLayout(this);
        // Runs before the layout is set, so window features or flags that must come before
        // setContentView belong here.
        beforeSetContentView();
        setContentView(getLayoutId());
        if (registerEventBus()) {
            EventBus.getDefault().register(this);
        }
        initView();
        initData();
    }

    protected void beforeSetContentView() {
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }

    /**
     * Must return the same value for the activity's whole life, since onDestroy checks it again to
     * unregister.
     */
    protected boolean registerEventBus() {
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HangEvent event) {
        dealEvent(event);
    }

    protected void dealEvent(HangEvent event) {
    }

    @Override
    public void onClick(View v) {
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T registerOnClickListener(int id) {
        // The cast is unchecked, so a wrong T fails with ClassCastException at the caller; a
        // missing id returns null with no listener set.
        T view = (T) findViewById(id);
        if (view != null) {
            view.setOnClickListener(this);
        }
        return view;
    }

    @SuppressWarnings("unchecked")
    protected <T extends TextView> T setText(int id, CharSequence txt) {
        T textView = (T) findViewById(id);
        // Unlike registerOnClickListener there is no null check here; the id must exist in the
        // layout.
        textView.setText(txt);
        return textView;
    }

    protected <T extends TextView> T setText(int id, @StringRes int resId) {
        return setText(id, getString(resId));
    }

    /**
     * 状态栏文字颜色: light 为 true 时深色文字
     */
    public void setLightStatusBar(boolean light) {
        if (Build.VERSION.SDK_INT >= 23) {
            View decorView = getWindow().getDecorView();
            int flags = decorView.getSystemUiVisibility();
            // The light status bar flag needs API 23; other flags already on the decor view are
            // kept.
            flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(flags);
        }
    }

    /**
     * 透明状态栏, 内容延伸到状态栏下
     */
    protected void setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // This replaces all system UI visibility flags, a light status bar flag included, so
            // setLightStatusBar has to come after it.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (registerEventBus()) {
            EventBus.getDefault().unregister(this);
        }
    }
}
