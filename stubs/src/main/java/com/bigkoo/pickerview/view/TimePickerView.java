// Stand-in for Android-PickerView 4.x TimePickerView: NumberPicker wheels for the chosen fields, kept in range, confirmed to the listener.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;
import java.util.Locale;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] UNITS = {"年", "月", "日", "时", "分", "秒"};
    private final OnTimeSelectListener listener;
    private final int[] start, end;
    private final int[] value;
    private final NumberPicker[] pickers = new NumberPicker[6];
    private final FrameLayout root;
    private final LinearLayout container;
    private Dialog dialog;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type,
                          Calendar startDate, Calendar endDate, boolean isDialog, float lineSpacing) {
        this.listener = listener;
        start = startDate == null ? null : parts(startDate);
        end = endDate == null ? null : parts(endDate);
        value = parts(Calendar.getInstance());
        float density = context.getResources().getDisplayMetrics().density;

        // Unlike the library, when shown without a dialog this full-screen root has no dimmed
        // backdrop, and a tap outside the panel does not dismiss it.
        root = new FrameLayout(context);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        root.addView(container, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        LinearLayout bar = new LinearLayout(context);
        int pad = (int) (15 * density);
        TextView cancel = button(context, "取消", pad);
        final TextView confirm = button(context, "确定", pad);
        bar.addView(cancel);
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(confirm);
        container.addView(bar, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        int wheelPad = (int) (8 * density * lineSpacing);
        wheels.setPadding(0, wheelPad, 0, wheelPad);
        for (int i = 0; i < 6; i++) {
            if (type == null || i >= type.length || !type[i]) continue;
            final int field = i;
            NumberPicker p = new NumberPicker(context);
            p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            p.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int v) {
                    return String.format(Locale.US, field == 0 ? "%d%s" : "%02d%s", v, UNITS[field]);
                }
            });
            p.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    value[field] = newVal;
                    refresh();
                }
            });
            pickers[i] = p;
            wheels.addView(p, new LinearLayout.LayoutParams(0, -2, 1));
        }
        container.addView(wheels, new LinearLayout.LayoutParams(-1, -2));
        refresh();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(value[0], value[1] - 1, value[2], value[3], value[4], value[5]);
                if (listener != null) listener.onTimeSelect(c.getTime(), confirm);
                dismiss();
            }
        });
        if (isDialog) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(root);
            Window w = dialog.getWindow();
            if (w != null) {
                w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    private static TextView button(Context context, String text, int pad) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setTextColor(0xFF057DFF);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    private static int[] parts(Calendar c) {
        int[] p = new int[6];
        for (int i = 0; i < 6; i++) p[i] = c.get(FIELDS[i]) + (i == 1 ? 1 : 0);
        return p;
    }

    /** Keeps each field inside its natural bounds and, along a prefix equal to an end of the range, inside the range. */
    private void refresh() {
        boolean atStart = start != null, atEnd = end != null;
        for (int i = 0; i < 6; i++) {
            int lo = i == 0 ? 1900 : i <= 2 ? 1 : 0;
            int hi = i == 0 ? 2100 : i == 1 ? 12 : i == 2 ? daysIn(value[0], value[1]) : i == 3 ? 23 : 59;
            if (atStart) lo = Math.max(lo, start[i]);
            if (atEnd) hi = Math.min(hi, end[i]);
            value[i] = Math.max(lo, Math.min(hi, value[i]));
            if (pickers[i] != null) {
                pickers[i].setMinValue(0);
                pickers[i].setMaxValue(hi);
                pickers[i].setMinValue(lo);
                pickers[i].setValue(value[i]);
            }
            atStart = atStart && value[i] == start[i];
            atEnd = atEnd && value[i] == end[i];
        }
    }

    private static int daysIn(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public Dialog getDialog() {
        return dialog;
    }

    public ViewGroup getDialogContainerLayout() {
        return container;
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        } else if (root.getParent() == null) {
            ((ViewGroup) ((Activity) root.getContext()).findViewById(android.R.id.content)).addView(root);
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        } else if (root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }

    public boolean isShowing() {
        return dialog != null ? dialog.isShowing() : root.getParent() != null;
    }
}
