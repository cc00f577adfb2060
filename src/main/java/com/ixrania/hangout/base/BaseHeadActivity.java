/*
 * Base activity for screens with a title bar. When the layout holds the title view, initView makes
 * the status bar transparent with content laid out beneath it, grows the title view by the bar
 * height, and styles the title from the protected fields. The left button calls back(), which
 * finishes by default. beforeSetContentView sets the decor view's semi-transparent status bar
 * color to transparent through reflection on API 24 and above.
 */
package com.ixrania.hangout.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ixrania.hangout.R;
import com.ixrania.hangout.widget.XTitleView;

import java.lang.reflect.Field;

public abstract class BaseHeadActivity extends BaseActivity {

    protected XTitleView mXTitleView;
    protected boolean initLeftText = true;
    protected int mTitleBackgroud = R.color.white;
    protected int mTitleLeftIcon = R.drawable.icon_back_black;
    protected int mMode;
    protected int currentPage;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mXTitleView = (XTitleView) findViewById(R.id.x_titleview);
        // Without a title view, every status bar change below is skipped.
        if (mXTitleView == null) return;
        // API 21 and above get a fully transparent bar drawn over content laid out fullscreen; API
        // 19 and 20 can only use the translucent flag.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            int statusBarHeight = this.getResources().getDimensionPixelSize(resourceId);
            initTitleView(statusBarHeight);
        }
        setLightStatusBar(lightBar());
        setTitleView();
    }

    protected boolean lightBar() {
        return false;
    }

    /**
     * Expects an exact height in the layout params; for example, 168 px with a 72 px bar becomes
     * 240 px, and fitsSystemWindows pads the content down past the bar.
     */
    protected void initTitleView(int statusBarHeight) {
        mXTitleView.setFitsSystemWindows(true);
        mXTitleView.setClipToPadding(true);
        ViewGroup.LayoutParams layoutParams = mXTitleView.getLayoutParams();
        layoutParams.height += statusBarHeight;
        mXTitleView.setLayoutParams(layoutParams);
    }

    protected void initMode(int defultMode) {
        mMode = getIntent().getIntExtra("mode", defultMode);
    }

    /**
     * Reads mTitleBackgroud, mTitleLeftIcon and initLeftText, so subclasses must change them
     * before initView runs; the empty left text is set only when none exists yet.
     */
    protected void setTitleView() {
        mXTitleView.setBackgroundResource(mTitleBackgroud);
        mXTitleView.setHeadLeftImg(mTitleLeftIcon);
        if (initLeftText && mXTitleView.getLeftTxt() == null) {
            mXTitleView.setHeadLeftTxt("");
        }
        mXTitleView.addLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    protected void back() {
        finish();
    }

    @Override
    protected void beforeSetContentView() {
        super.beforeSetContentView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Class<?> decorViewClazz = null;
            // Any failure, such as the class or field not existing, is swallowed and leaves the
            // default tint in place.
            try {
                decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
                Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
                field.setAccessible(true);
                field.setInt(getWindow().getDecorView(), Color.TRANSPARENT);  //改为透明
            } catch (Exception e) {
            }
        }
    }

    public void requestData() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
