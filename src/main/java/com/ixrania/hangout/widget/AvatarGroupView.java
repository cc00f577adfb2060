/*
 * Shows a round avatar and, for role-2 or still-VIP users, draws a coloured circle with a white V
 * at its lower-right corner. Every setUser path ends in bind, which stores the id and role that
 * onClick reads and the badge colour that onDraw reads. setAnonymity zeroes the id and badge
 * instead, so taps open nothing.
 */
package com.ixrania.hangout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrania.hangout.R;
import com.ixrania.hangout.bean.User;
import com.ixrania.hangout.image.ImageUtil;
import com.ixrania.hangout.module.user.BusinessDetailsActivity;
import com.ixrania.hangout.module.user.UserDetailsActivity;
import com.ixrania.hangout.util.DensityUtil;
import com.ixrania.hangout.xlibrary.util.AliOOSImageUtil;

/**
 * Round avatar with a badge (business or VIP). A tap opens the user's profile, or the business
 * page for role 2. Hidden (stealth) users show anonymously and open nothing.
 */
public class AvatarGroupView extends AppCompatImageView implements View.OnClickListener {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long mId;
    private int mRole;
    private int mBadge;

    public AvatarGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * For views made in code: a square of sizeDp density-independent pixels, converted with
     * DensityUtil.
     */
    public AvatarGroupView(Context context, int sizeDp) {
        this(context, (AttributeSet) null);
        int px = DensityUtil.dip2px(context, sizeDp);
        setLayoutParams(new ViewGroup.MarginLayoutParams(px, px));
    }

    public void setUser(long id, int role, String avatarUrl, Long vipLastDate, Long serverTime) {
        bind(id, role, vipLastDate, serverTime);
        ImageUtil.setCircleAvatarImage(getContext(), avatarUrl, this);
    }

    public void setUser(User user, Long serverTime) {
        if (user.hideIdentity()) {
            setAnonymity();
        } else {
            setUser(user.id, user.role, user.avatarAddr, user.vipLastDate, serverTime);
        }
    }

    /**
     * Same as the two-argument form, but loads through Glide with the caller's options and the URL
     * from resizeZoomAvatar, which adds resize parameters only to OSS URLs.
     */
    public void setUser(User user, Long serverTime, RequestOptions options) {
        if (user.hideIdentity()) {
            setAnonymity();
        } else {
            bind(user.id, user.role, user.vipLastDate, serverTime);
            Glide.with(getContext()).load(AliOOSImageUtil.resizeZoomAvatar(user.avatarAddr)).apply(options).into(this);
        }
    }

    private void bind(long id, int role, Long vipLastDate, Long serverTime) {
        mId = id;
        mRole = role;
        // When the server time is given, it decides VIP expiry instead of the device clock.
        long now = serverTime != null ? serverTime : System.currentTimeMillis();
        // Role 2 always gets the business colour. Otherwise a VIP date after now gets the VIP
        // colour, and 0 means no badge; for example, a vipLastDate equal to now gives 0.
        mBadge = role == 2 ? 0xFF5E9FFB : vipLastDate != null && vipLastDate > now ? 0xFFFFB400 : 0;
        setEnabled(true);
        invalidate();
    }

    public void setAnonymity() {
        mId = 0;
        mBadge = 0;
        setEnabled(false);
        // Clearing first cancels any pending Glide load, which could otherwise replace the
        // placeholder when it finishes.
        Glide.with(getContext()).clear(this);
        setImageResource(R.drawable.icon_avatar_hold);
    }

    @Override
    public void onClick(View v) {
        if (mId == 0) {
            return;
        }
        if (mRole == 2) {
            BusinessDetailsActivity.start(getContext(), mId);
        } else {
            UserDetailsActivity.start(getContext(), mId);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBadge != 0) {
            // The badge radius is a sixth of the width, centred one radius in from the
            // bottom-right corner; a 60 px view gives r = 10 at (50, 50) and 14 px text.
            float r = getWidth() / 6f, cx = getWidth() - r, cy = getHeight() - r;
            mPaint.setColor(mBadge);
            canvas.drawCircle(cx, cy, r, mPaint);
            mPaint.setColor(Color.WHITE);
            mPaint.setTextSize(r * 1.4f);
            mPaint.setTextAlign(Paint.Align.CENTER);
            // ascent is negative, so this moves the baseline down by half the glyph height and
            // centres the V vertically on cy.
            canvas.drawText("V", cx, cy - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }
}
