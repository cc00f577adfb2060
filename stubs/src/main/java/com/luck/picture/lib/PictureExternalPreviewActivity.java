// Stand-in for PictureSelector 2.x: the full-screen preview pager (files or URLs).
package com.luck.picture.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the intent's media list in a ViewPager, with one Glide-loaded image per page, starting at
 * the given position clamped into range. A "page/total" label sits on top, and tapping a page
 * closes the screen. Unlike PictureSelector's preview, there is no title bar, and images can be
 * neither zoomed nor saved.
 */
public class PictureExternalPreviewActivity extends Activity {
    private List<LocalMedia> medias;
    private TextView index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(PictureConfig.EXTRA_THEME, 0);
        if (theme != 0) setTheme(theme);
        super.onCreate(savedInstanceState);
        medias = getIntent().getParcelableArrayListExtra(PictureConfig.EXTRA_PREVIEW_LIST);
        if (medias == null) medias = new ArrayList<>();
        int position = getIntent().getIntExtra(PictureConfig.EXTRA_PREVIEW_POSITION, 0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return medias.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int pos) {
                ImageView iv = new ImageView(container.getContext());
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setOnClickListener(v -> finish());
                Glide.with(PictureExternalPreviewActivity.this).load(medias.get(pos).getPath()).into(iv);
                container.addView(iv, new ViewGroup.LayoutParams(-1, -1));
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int pos, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                showIndex(pos);
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(-1, -1));
        index = new TextView(this);
        index.setTextColor(Color.WHITE);
        index.setTextSize(16);
        int pad = ScreenUtils.dip2px(this, 12);
        index.setPadding(pad, pad, pad, pad);
        root.addView(index, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
        position = Math.max(0, Math.min(position, medias.size() - 1));
        pager.setCurrentItem(position, false);
        showIndex(position);
    }

    private void showIndex(int pos) {
        index.setText((pos + 1) + "/" + medias.size());
    }
}
