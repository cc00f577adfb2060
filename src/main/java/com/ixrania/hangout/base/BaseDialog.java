/*
 * Base for dialogs whose layout and width are fixed while the object is built. The constructors
 * pick a theme, then init inflates the subclass layout and sizes the window from the subclass
 * hooks. Callers then open it normally, below an anchor view with show(View), or to the anchor's
 * left with showLeftAs. Both anchored calls reuse one location buffer and the stored layout
 * params, and clicks on registered views arrive at onClick.
 */
package com.ixrania.hangout.base;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixrania.hangout.R;
import com.ixrania.hangout.util.DensityUtil;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    /**
     * Reused buffer that getLocationInWindow fills with the anchor's x and y in window pixels.
     */
    private final int[] mLocation = new int[2];
    protected Context mContext;
    protected WindowManager.LayoutParams mLayoutParams;
    protected OnConfirmClickListener mOnConfirmClickListener;

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        init();
    }

    public BaseDialog(@NonNull Context context, boolean outTouch) {
        // true selects DialogStyleLight and false selects DialogStyle; the one-argument
        // constructor passes false.
        super(context, outTouch ? R.style.DialogStyleLight : R.style.DialogStyle);
        mContext = context;
        init();
    }

    public BaseDialog(@NonNull Context context) {
        this(context, false);
    }

    /**
     * Runs inside the constructors, before any subclass constructor body, so the overridden hooks
     * must not rely on subclass fields. Width example: a 1080 px screen with ratio 0.8 gives 864
     * px, truncated by the int cast.
     */
    private void init() {
        setContentView(getContentViewId());
        mLayoutParams = getWindow().getAttributes();
        if (isWrapContent()) {
            mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            mLayoutParams.width = (int) (DensityUtil.getScreenWidth(getContext()) * getWidthRatio());
        }
        if (isBottom()) {
            mLayoutParams.gravity = Gravity.BOTTOM;
        }
    }

    protected boolean isWrapContent() {
        return false;
    }

    protected boolean isBottom() {
        return false;
    }

    protected float getWidthRatio() {
        return 1.0f;
    }


    protected abstract int getContentViewId();


    protected <T extends View> T registerOnClickListener(int id) {
        T view = (T) findViewById(id);
        if (view != null) {
            view.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {

    }

    public OnConfirmClickListener getOnConfirmClickListener() {
        return mOnConfirmClickListener;
    }

    public void setOnConfirmClickListener(OnConfirmClickListener dialogClickListener) {
        this.mOnConfirmClickListener = dialogClickListener;
    }

    /**
     * y is the anchor's top in window pixels, less the status bar height, plus the anchor's
     * height, so the dialog sits just below the anchor. Example: top 300, bar 72 and height 120
     * give y 348. The bar height stays 0 if the system dimen is not found.
     */
    public void show(View view) {
        int statusBarHeight = 0;
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            statusBarHeight = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        view.getLocationInWindow(mLocation);
        Window window = getWindow();
        mLayoutParams.y = mLocation[1] - statusBarHeight + view.getHeight();
        if (window != null) {
            window.setGravity(Gravity.TOP);
            window.setAttributes(mLayoutParams);
        }
        show();
    }

    public void showLeftAs(View view) {
        int statusBarHeight = 0;
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            statusBarHeight = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        view.getLocationInWindow(mLocation);
        mLayoutParams.y = mLocation[1] - statusBarHeight;
        // With END gravity, x counts from the right edge, so the dialog's right edge meets the
        // anchor's left edge. For example, screen 1080 and anchor left 800 give x 280.
        mLayoutParams.x = DensityUtil.getScreenWidth(mContext) - mLocation[0];
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP | Gravity.END);
            window.setAttributes(mLayoutParams);
        }
        show();
    }

    public interface OnConfirmClickListener<T> {
        void OnConfirmClick(T t);
    }

}
