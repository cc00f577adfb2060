// Stand-in for Banner 1.4 Banner: a looping, autoplaying ViewPager of loader-made pages with a dot indicator.
package com.youth.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private final ViewPager mPager;
    private final LinearLayout mIndicator;
    private final List<Object> mImages = new ArrayList<>();
    private final List<View> mPages = new ArrayList<>();
    private ImageLoaderInterface mLoader;
    private OnBannerListener mListener;
    private int mGravity = BannerConfig.CENTER;
    private boolean mPlaying;

    private final Runnable mAutoPlay = new Runnable() {
        @Override
        public void run() {
            int n = mImages.size();
            if (n < 2) return;
            int cur = mPager.getCurrentItem();
            if (cur >= n + 1) {
                mPager.setCurrentItem(1, false);
                cur = 1;
            }
            mPager.setCurrentItem(cur + 1);
            postDelayed(this, BannerConfig.TIME);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        int pad = dp(10);
        mIndicator.setPadding(pad, pad, pad, pad);
        addView(mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(realIndex(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                int n = mImages.size();
                if (state != ViewPager.SCROLL_STATE_IDLE || n < 2) return;
                int cur = mPager.getCurrentItem();
                if (cur == 0) mPager.setCurrentItem(n, false);
                else if (cur == n + 1) mPager.setCurrentItem(1, false);
            }
        });
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Page position to data index: with several images the pages are [last, 0..n-1, first]. */
    private int realIndex(int position) {
        int n = mImages.size();
        if (n < 2) return position;
        return (position - 1 + n) % n;
    }

    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        mLoader = imageLoader;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    public Banner setIndicatorGravity(int type) {
        mGravity = type;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        mImages.clear();
        if (imageUrls != null) mImages.addAll(imageUrls);
        return this;
    }

    public void update(List<?> imageUrls) {
        setImages(imageUrls);
        start();
    }

    @SuppressWarnings("unchecked")
    public Banner start() {
        stopAutoPlay();
        mPages.clear();
        int n = mImages.size();
        for (int i = 0; i < (n < 2 ? n : n + 2); i++) {
            final int index = n < 2 ? i : (i - 1 + n) % n;
            View page = mLoader.createImageView(getContext());
            mLoader.displayImage(getContext(), mImages.get(index), page);
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) mListener.OnBannerClick(index);
                }
            });
            mPages.add(page);
        }
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = mPages.get(position);
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mPager.setCurrentItem(n < 2 ? 0 : 1, false);
        mIndicator.removeAllViews();
        mIndicator.setGravity(mGravity == BannerConfig.LEFT ? Gravity.LEFT : mGravity == BannerConfig.RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL);
        if (n > 1) {
            for (int i = 0; i < n; i++) {
                View dot = new View(getContext());
                GradientDrawable d = new GradientDrawable();
                d.setShape(GradientDrawable.OVAL);
                dot.setBackground(d);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
                lp.leftMargin = lp.rightMargin = dp(3);
                mIndicator.addView(dot, lp);
            }
            showIndicator(0);
        }
        startAutoPlay();
        return this;
    }

    private void showIndicator(int index) {
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            ((GradientDrawable) mIndicator.getChildAt(i).getBackground()).setColor(i == index ? 0xFFFFFFFF : 0x88FFFFFF);
        }
    }

    private void startAutoPlay() {
        stopAutoPlay();
        if (mImages.size() > 1 && isAttachedToWindow()) {
            mPlaying = true;
            postDelayed(mAutoPlay, BannerConfig.TIME);
        }
    }

    private void stopAutoPlay() {
        mPlaying = false;
        removeCallbacks(mAutoPlay);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) stopAutoPlay();
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) startAutoPlay();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mPlaying) startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoPlay();
        super.onDetachedFromWindow();
    }
}
