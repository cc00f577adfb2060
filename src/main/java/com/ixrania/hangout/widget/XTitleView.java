/*
 * A title bar that inflates view_titlebar into itself and sets it up from XML attributes: title
 * text, left text, left and right icons, and an optional square size for the right icon. The
 * constructor first reads the attributes into fields, then pushes them into child views found by
 * id. The public setters and listener methods change those children later. The view assigns itself
 * the id R.id.x_titleview, so every instance in one hierarchy carries that same id.
 */
package com.ixrania.hangout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrania.hangout.R;

public class XTitleView extends FrameLayout {

    /**
     * Stays 0 when the size attribute is absent, and only a value above 0 resizes the right icon.
     */
    private int mSizeRightImg;
    private Drawable mDrawableLeft;
    private Drawable mDrawableRight;
    private TextView mTvTitle;
    private TextView mTvHeadLeft;
    /**
     * Set only from the title attribute. setTitle changes the TextView but not this field.
     */
    String mTitle;
    String mTxtLeft;

    public XTitleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setId(R.id.x_titleview);
        // Attaching to root makes the inflated children direct children of this FrameLayout. This
        // must happen before the findViewById calls below, or they would return null.
        LayoutInflater.from(context).inflate(R.layout.view_titlebar, this, true);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.XTitleView);
        int indexCount = array.getIndexCount();
        // getIndexCount covers only attributes actually set in XML, so unset ones leave their
        // fields at null or 0.
        for (int i = 0; i < indexCount; i++) {
            int attr = array.getIndex(i);
            switch (attr) {
                case R.styleable.XTitleView_title_text:
                    mTitle = array.getString(attr);
                    break;
                case R.styleable.XTitleView_title_left_text:
                    mTxtLeft = array.getString(attr);
                    break;
                case R.styleable.XTitleView_title_left_icon:
                    mDrawableLeft = array.getDrawable(attr);
                    break;
                case R.styleable.XTitleView_title_right_icon:
                    mDrawableRight = array.getDrawable(attr);
                    break;
                case R.styleable.XTitleView_title_right_size:
                    mSizeRightImg = array.getDimensionPixelSize(attr, -1);
                    break;

                default:
                    break;
            }
        }
        mTvTitle = findViewById(R.id.tv_title);
        // With no title attribute this passes null, which TextView shows as empty text.
        mTvTitle.setText(mTitle);
        mTvHeadLeft = findViewById(R.id.tv_head_left);
        mTvHeadLeft.setText(mTxtLeft);
        if (mDrawableLeft != null) {
            ImageView ivLeft = findViewById(R.id.iv_head_left);
            ivLeft.setImageDrawable(mDrawableLeft);
        }
        if (mDrawableRight != null) {
            ImageView ivHeadRight = findViewById(R.id.iv_head_right);
            // The existing LayoutParams object is changed in place before the first layout pass,
            // making the icon mSizeRightImg pixels square.
            if (mSizeRightImg > 0) {
                ViewGroup.LayoutParams params = ivHeadRight.getLayoutParams();
                params.height = mSizeRightImg;
                params.width = mSizeRightImg;
            }
            ivHeadRight.setImageDrawable(mDrawableRight);
        }

    }

    /**
     * Unlike the title and left text views, the icons are looked up by id on every call instead of
     * being cached in fields.
     */
    public void setHeadLeftImg(int res) {
        ImageView ivHeadLeft = findViewById(R.id.iv_head_left);
        ivHeadLeft.setImageResource(res);
    }

    public void setHeadRightImg(int res) {
        ImageView ivHeadRight = findViewById(R.id.iv_head_right);
        ivHeadRight.setImageResource(res);
    }

    /**
     * This updates only the view, not mTxtLeft, so getLeftTxt keeps returning the old value.
     * setLeftTxt keeps the field and the view in step.
     */
    public void setHeadLeftTxt(CharSequence txt) {
        TextView tvHeadLeft = findViewById(R.id.tv_head_left);
        tvHeadLeft.setText(txt);
    }

    /**
     * The listener goes on the whole left container, so the left icon and the left text share one
     * tap target.
     */
    public void addLeftClickListener(View.OnClickListener lisenner) {
        findViewById(R.id.container_left).setOnClickListener(lisenner);
    }

    /**
     * The container is returned so callers can adjust it further, for example its visibility.
     */
    public View addRightClickListener(View.OnClickListener lisenner) {
        View view = findViewById(R.id.container_right);
        view.setOnClickListener(lisenner);
        return view;
    }

    public void setTitle(CharSequence title) {
        mTvTitle.setText(title);
    }

    public void setLeftTxt(String txt) {
        mTxtLeft = txt;
        mTvHeadLeft.setText(mTxtLeft);

    }

    public TextView getTvTitle() {
        return mTvTitle;
    }

    public String getLeftTxt(){
        return mTxtLeft;
    }
}
