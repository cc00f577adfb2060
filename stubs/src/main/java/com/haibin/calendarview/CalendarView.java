// Stand-in for CalendarView 3.4 CalendarView: a drawn month grid (or the selected week) with scheme marks, selection and month switching.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * The library pages through months with swipe gestures and leaves cell drawing to month and week
 * view classes named in attributes. This stub draws one month grid itself, with looks fixed by the
 * scheme strings, and changes month only through scrollToPre and scrollToNext, at once and with no
 * paging animation.
 */
public class CalendarView extends FrameLayout {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private final int curYear, curMonth, curDay;
    private int year, month;
    private Calendar selected;
    private boolean monthView = true;
    private final Map<String, Calendar> schemes = new HashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private OnYearChangeListener yearListener;
    private OnCalendarSelectListener selectListener;
    private OnViewChangeListener viewListener;
    private OnCalendarInterceptListener interceptListener;
    private OnMonthChangeListener monthListener;

    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarSelectListener {
        /**
         * The stub never calls this, as it has no minimum or maximum date, while the library
         * reports selections outside its range here.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnViewChangeListener {
        void onViewChange(boolean isMonthView);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
        java.util.Calendar now = java.util.Calendar.getInstance();
        curYear = year = now.get(java.util.Calendar.YEAR);
        curMonth = month = now.get(java.util.Calendar.MONTH) + 1;
        curDay = now.get(java.util.Calendar.DAY_OF_MONTH);
        selected = day(curYear, curMonth, curDay);
    }

    public int getCurYear() {
        return curYear;
    }

    public int getCurMonth() {
        return curMonth;
    }

    public int getCurDay() {
        return curDay;
    }

    private Calendar day(int y, int m, int d) {
        Calendar c = new Calendar();
        c.setYear(y);
        c.setMonth(m);
        c.setDay(d);
        Calendar mark = schemes.get(c.toString());
        if (mark != null) c.setScheme(mark.getScheme());
        return c;
    }

    public void setSchemeDate(Map<String, Calendar> map) {
        schemes.clear();
        if (map != null) for (Calendar c : map.values()) schemes.put(c.toString(), c);
        invalidate();
    }

    public void addSchemeDate(Calendar calendar) {
        schemes.put(calendar.toString(), calendar);
        invalidate();
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
        if (listener != null) {
            final Calendar c = selected;
            post(new Runnable() {
                @Override
                public void run() {
                    if (selectListener != null) selectListener.onCalendarSelect(c, false);
                }
            });
        }
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        viewListener = listener;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        interceptListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthListener = listener;
        if (listener != null) {
            final int y = year, m = month;
            post(new Runnable() {
                @Override
                public void run() {
                    if (monthListener != null) monthListener.onMonthChange(y, m);
                }
            });
        }
    }

    public void scrollToPre() {
        showMonth(month == 1 ? year - 1 : year, month == 1 ? 12 : month - 1);
    }

    public void scrollToNext() {
        showMonth(month == 12 ? year + 1 : year, month == 12 ? 1 : month + 1);
    }

    /** Shows another month, selecting today in the current month and the 1st elsewhere. */
    private void showMonth(int y, int m) {
        boolean yearChanged = y != year;
        year = y;
        month = m;
        selected = day(y, m, y == curYear && m == curMonth ? curDay : 1);
        requestLayout();
        invalidate();
        if (yearChanged && yearListener != null) yearListener.onYearChange(y);
        if (monthListener != null) monthListener.onMonthChange(y, m);
        if (selectListener != null) selectListener.onCalendarSelect(selected, false);
    }

    void setMonthView(boolean isMonthView) {
        monthView = isMonthView;
        requestLayout();
        invalidate();
        if (viewListener != null) viewListener.onViewChange(isMonthView);
    }

    private int rows() {
        return (CalendarUtil.getMonthStartDiff(year, month) + CalendarUtil.getMonthDaysCount(year, month) + 6) / 7;
    }

    /** First grid row drawn: all rows in month view, the selected day's row in week view. */
    private int firstRow() {
        if (monthView) return 0;
        return (CalendarUtil.getMonthStartDiff(year, month) + selected.getDay() - 1) / 7;
    }

    private float headerHeight() {
        return 32 * density;
    }

    private float cellHeight() {
        return 52 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (headerHeight() + cellHeight() * (monthView ? rows() : 1));
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() / 7f, ch = cellHeight(), top = headerHeight();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(13 * density);
        paint.setColor(0xFF999999);
        for (int i = 0; i < 7; i++) canvas.drawText(WEEK[i], cw * i + cw / 2, top * 0.65f, paint);
        int diff = CalendarUtil.getMonthStartDiff(year, month), days = CalendarUtil.getMonthDaysCount(year, month);
        int first = firstRow(), last = monthView ? rows() - 1 : first;
        float r = Math.min(cw, ch) * 0.38f;
        for (int d = 1; d <= days; d++) {
            int cell = diff + d - 1, row = cell / 7;
            if (row < first || row > last) continue;
            float cx = cw * (cell % 7) + cw / 2, cy = top + ch * (row - first) + ch / 2;
            Calendar mark = schemes.get(day(year, month, d).toString());
            String scheme = mark == null ? null : mark.getScheme();
            boolean isSelected = selected.getDay() == d;
            int text = 0xFF333333;
            if ("SIGNED".equals(scheme) || "START".equals(scheme)) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor("START".equals(scheme) ? 0xFF4CAF50 : 0xFFFF8A00);
                canvas.drawCircle(cx, cy, r, paint);
                text = 0xFFFFFFFF;
            } else if ("SIGN".equals(scheme)) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(density);
                paint.setColor(0xFFBBBBBB);
                canvas.drawCircle(cx, cy, r, paint);
                text = 0xFF999999;
            }
            if (isSelected) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2 * density);
                paint.setColor(0xFFFF8A00);
                canvas.drawCircle(cx, cy, r + 2 * density, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(year == curYear && month == curMonth && d == curDay && text != 0xFFFFFFFF ? 0xFFFF8A00 : text);
            paint.setTextSize(15 * density);
            canvas.drawText(String.valueOf(d), cx, cy + 5 * density, paint);
            String label = "START".equals(scheme) ? "首签" : "SIGN".equals(scheme) ? "补签" : null;
            if (label != null) {
                paint.setTextSize(9 * density);
                canvas.drawText(label, cx, cy + r + 9 * density, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() != MotionEvent.ACTION_UP) return true;
        if (e.getY() < headerHeight()) return true;
        int col = (int) (e.getX() / (getWidth() / 7f));
        int row = firstRow() + (int) ((e.getY() - headerHeight()) / cellHeight());
        int d = row * 7 + col - CalendarUtil.getMonthStartDiff(year, month) + 1;
        if (col < 0 || col > 6 || d < 1 || d > CalendarUtil.getMonthDaysCount(year, month)) return true;
        Calendar c = day(year, month, d);
        if (interceptListener != null && interceptListener.onCalendarIntercept(c)) {
            interceptListener.onCalendarInterceptClick(c, true);
            return true;
        }
        selected = c;
        invalidate();
        if (selectListener != null) selectListener.onCalendarSelect(c, true);
        return true;
    }
}
