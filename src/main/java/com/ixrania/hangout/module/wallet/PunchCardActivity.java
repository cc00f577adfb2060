/*
 * Shows a month calendar of daily punch-ins and lets the user punch in for today or use a makeup
 * card for a missed day. Each month-change callback stores the shown year and month and requests
 * that month's history. An empty first-punch date sends the user to the year-plan web page and
 * closes this screen. Otherwise the reply becomes mCardDetails; getLocalModule turns it into day
 * marks in mMap, and setUi shows the counters. Days marked "SIGN" are intercepted by the calendar
 * and open a confirm dialog that calls sign. Both the sign and today-punch handlers change
 * mCardDetails locally, so they must run only after a history reply.
 */
package com.ixrania.hangout.module.wallet;

import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarUtil;
import com.haibin.calendarview.CalendarView;
import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.api.CardPlanService;
import com.ixrania.hangout.api.HtmlUrl;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.bean.CardDetails;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.image.ImageUtil;
import com.ixrania.hangout.ui.act.WebActivity;
import com.ixrania.hangout.util.DialogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 打卡页面
 * 1.年月信息显示:实时显示
 * 2.日历选中结果：动态显示年月
 * 3.是否展开：用户自己选定
 */

public class PunchCardActivity extends BaseHeadActivity implements CalendarView.OnCalendarSelectListener, CalendarView.OnYearChangeListener {


    /**
     * Set in initData; every request below goes through it, so none can run before initData.
     */
    private CardPlanService mService;
    private TextView mTvYearMonth;//年月显示：本地计算
    private TextView mTvToday;//今日打卡：按钮

    CalendarView mCalendarView;//日历
    CalendarLayout mCalendarLayout;//日历转换View
    /**
     * mYear and mMonth hold the month being shown; getLocalModule compares them with today and the
     * first-punch date to choose which days to mark.
     */
    private int mYear;
    private int mMonth;
    /**
     * Null until the first successful history reply; afterwards the sign and punch handlers change
     * its counters in place instead of reloading.
     */
    private CardDetails mCardDetails;
    /**
     * Both image URLs are loaded in initView, IMG_INFO into iv_info and IMG_DETAILS into the
     * clickable iv_details.
     */
    private final String IMG_INFO = "http://images.social-app.example/system/card/20181204105300.png";
    private final String IMG_DETAILS = "http://images.social-app.example/system/card/20181204105255.png";

    @Override
    protected boolean lightBar() {
        return true;
    }

    @Override
    protected void initTitleView(int bar) {
        super.initTitleView(bar);
        // A top padding of bar pixels pushes the title content down by that amount while the
        // transparent background stays behind it.
        mXTitleView.setPadding(0, bar, 0, 0);
        mTitleBackgroud = R.color.transparent;
        mTitleLeftIcon = R.drawable.icon_back_white;
        mXTitleView.getTvTitle().setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_punch_card;
    }

    @Override
    protected void initView() {
        super.initView();
        mCalendarView = findViewById(R.id.calendarView);
        mCalendarLayout = findViewById(R.id.calendarLayout);
        mCalendarView.setOnYearChangeListener(this);
        mCalendarView.setOnCalendarSelectListener(this);
        mYear = mCalendarView.getCurYear();
        mTvYearMonth = findViewById(R.id.tv_year_month);
        registerOnClickListener(R.id.iv_back);
        registerOnClickListener(R.id.iv_next);
        // The right title button toggles the calendar layout between expanded and shrunk. Its
        // selected state is set to the new expanded state.
        final View rightView = mXTitleView.addRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean expand = mCalendarLayout.isExpand();
                if (expand) {
                    mCalendarLayout.shrink();
                } else {
                    mCalendarLayout.expand();
                }
                v.setSelected(!expand);
            }
        });
        // The button starts selected; after that the view-change listener keeps it equal to
        // isMonthView.
        rightView.setSelected(true);
        mCalendarView.setOnViewChangeListener(new CalendarView.OnViewChangeListener() {
            @Override
            public void onViewChange(boolean isMonthView) {
                rightView.setSelected(isMonthView);
            }
        });
        mTvToday = registerOnClickListener(R.id.tv_punch_today);
        ImageUtil.setCircleAvatarImage(this, UserManager.getInstance().getUser().profile.avatarAddr, (ImageView) findViewById(R.id.iv_avatar));
        ImageView iv= registerOnClickListener(R.id.iv_details);
        ImageUtil.setCommonImage(this,IMG_DETAILS,iv);
        ImageView iv_info= findViewById(R.id.iv_info);
        ImageUtil.setCommonImage(this,IMG_INFO,iv_info);
    }

    @Override
    protected void initData() {
        mService = XService.getInstance().getService(CardPlanService.class);
        mCalendarView.setOnCalendarInterceptListener(new CalendarView.OnCalendarInterceptListener() {
            @Override
            public boolean onCalendarIntercept(Calendar calendar) {
                String scheme = calendar.getScheme();
                return TextUtils.equals("SIGN", scheme);
            }

            @Override
            public void onCalendarInterceptClick(Calendar calendar, boolean isClick) {
                showSignDialog(calendar);
            }
        });

        mCalendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                mTvYearMonth.setText(year + "年" + month + "月");
                mYear = year;
                mMonth = month;
                // The period is sent unpadded as year-dash-month, so month 3 is sent as "-3", not
                // "-03".
                XHttp.getInstance().request(mService.history(year + "-" + month), PunchCardActivity.this, new HttpListener<CardDetails>() {
                    @Override
                    public void onNextSuccess(CardDetails details) {
                        // An empty first-punch date means the user has never punched in, so the
                        // page is replaced by the year-plan web page.
                        if (TextUtils.isEmpty(details.first)) {
                            WebActivity.start(PunchCardActivity.this, HtmlUrl.yearPlan(), true);
                            finish();
                        } else {
                            // The reply must be stored before getLocalModule and setUi run,
                            // because both read mCardDetails.
                            mCardDetails = details;
                            getLocalModule();
                            setUi();
                        }
                    }
                });
            }
        });
    }

    private void showSignDialog(final Calendar calendar) {
        DialogUtil.getTwiceConfirmDialog(PunchCardActivity.this, R.string.confirn_retroactive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The date is built unpadded as year-month-day from the tapped cell.
                String date = calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay();
                XHttp.getInstance().request(mService.sign(date), PunchCardActivity.this, new HttpListener() {
                    @Override
                    public void onNextSuccess(Object data) {
                        // Re-adding the day as "SIGNED" redraws it, and the intercept listener
                        // stops catching it.
                        calendar.setScheme("SIGNED");
                        mCalendarView.addSchemeDate(calendar);//状态刷新
                        // One makeup card is spent: the signed count rises by one and the
                        // remaining cards fall by one. The counts are adjusted locally, not
                        // refetched.
                        mCardDetails.total++;
                        mCardDetails.totalCards--;
                        setUi();
                    }
                });
            }
        }).show();
    }

    /**
     * 根据打卡记录生成当前月份的日历标记
     */
    public void getLocalModule() {
        // When getFirst returns null, no marks are added and mMap is pushed to the calendar as it
        // already stands.
        List<CardDetails.CardCalendar> list = mCardDetails.list;
        CardDetails.CardCalendar cardCalendar = mCardDetails.getFirst();
        if (cardCalendar != null) {
            if (list != null) {
                int curYear = mCalendarView.getCurYear();
                int curMonth = mCalendarView.getCurMonth();
                int curDay = mCalendarView.getCurDay();
                // Upper bound of the days to mark. For the current month it is today's day, so
                // future days stay unmarked. For any other month it is the full length, for
                // example 30 for month 4.
                final int monthDaysCount;
                //本月，到今天
                if (mYear == mCalendarView.getCurYear() && mMonth == mCalendarView.getCurMonth()) {
                    monthDaysCount = mCalendarView.getCurDay();
                } else {
                    //非本月，得到一个月天数是多少
                    monthDaysCount = CalendarUtil.getMonthDaysCount(mYear, mMonth);
                }
                //确定本月开始标记的日期：首次打卡之后、今天之前的月份从1号开始，首次打卡当月从首次打卡日开始
                int firstDay = -1;
                // Marking starts on day 1 for months after the first-punch month that are not in
                // the future. It starts on the first-punch day in that month itself, and it does
                // not happen at all (firstDay stays -1) for earlier months. Example: a first punch
                // on month 11 day 20 gives firstDay 20 for month 11 and 1 for month 12 of that
                // year.
                if (mYear > cardCalendar.year && (mYear < curYear || mYear == curYear && mMonth <= curMonth)) {
                    firstDay = 1;
                } else if (mYear == cardCalendar.year && mMonth > cardCalendar.month && (mYear < curYear || mMonth <= curMonth)) {
                    firstDay = 1;
                } else if (mYear == cardCalendar.year && mMonth == cardCalendar.month) {
                    firstDay = cardCalendar.day;
                }
                //缓存已经打卡的数据
                SparseArray<CardDetails.CardCalendar> cardCalendars = new SparseArray<>();
                for (CardDetails.CardCalendar c : list) {
                    cardCalendars.put(c.day, c);
                }
                if (firstDay > 0) {
                    for (int i = firstDay; i <= monthDaysCount; i++) {
                        Calendar calendar = new Calendar();
                        calendar.setYear(mYear);
                        calendar.setMonth(mMonth);
                        calendar.setDay(i);
                        // True only for today's cell in the current month.
                        boolean isToCalendar = mYear == curYear && mMonth == curMonth && curDay == i;
                        CardDetails.CardCalendar item = cardCalendars.get(i);
                        if (item != null) {
                            calendar.setScheme("SIGNED");
                            // A record already exists for today, so the today button is disabled
                            // and relabelled as punched.
                            if (isToCalendar) {
                                mTvToday.setEnabled(false);
                                mTvToday.setText(R.string.has_punch_card);
                            }
                            // mMap is never cleared here, so marks from months shown earlier stay
                            // in it and are pushed again with this month's.
                            mMap.put(calendar.toString(), calendar);
                        } else {
                            //非今天
                            if (!isToCalendar) {
                                calendar.setScheme("SIGN");
                                mMap.put(calendar.toString(), calendar);
                            }
                        }
                    }
                }
            }
            //设置第一枚打卡标签
            Calendar calendar = getCalendar(cardCalendar.year, cardCalendar.month, cardCalendar.day, "START");
            mMap.put(calendar.toString(), calendar);
        }
        // Hands the whole accumulated map to the calendar as its set of marks.
        mCalendarView.setSchemeDate(mMap);
    }

    private Calendar getCalendar(int year, int month, int day, String scheme) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setScheme(scheme);
        return calendar;
    }

    private void setUi() {
        // Both counters are formatted into HTML string resources. This needs mCardDetails to be
        // non-null.
        setText(R.id.tv_has_punch, Html.fromHtml(getString(R.string.html_has_signed, mCardDetails.total)));
        setText(R.id.tv_retroactive_card, Html.fromHtml(getString(R.string.html_retroactive_card, mCardDetails.totalCards)));
    }

    private Map<String, Calendar> mMap = new HashMap<>();

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {
    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        // Only the year is stored here; mMonth changes only in the month-change callback, which
        // also reloads history.
        mYear = calendar.getYear();
        mTvYearMonth.setText(calendar.getYear() + "年" + calendar.getMonth() + "月");
    }

    @Override
    public void onYearChange(int year) {
        mYear = year;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                // The arrow buttons page the calendar back or forward. Any month change this
                // causes triggers the history request in initData.
                mCalendarView.scrollToPre();
                break;
            case R.id.iv_next:
                mCalendarView.scrollToNext();
                break;
            case R.id.tv_punch_today:
                // Until the month history has arrived the page does not know today's state.
                if (mCardDetails == null) break;
                XHttp.getInstance().request(mService.punchCard(), PunchCardActivity.this, new HttpListener() {
                    @Override
                    public void onNextSuccess(Object data) {
                        if (mCardDetails.first == null) {
                            // Only a first punch sets the first-punch date, written unpadded as
                            // year-month-day, in the same form the sign request uses.
                            mCardDetails.first = mCalendarView.getCurYear() + "-" + mCalendarView.getCurMonth() + "-" + mCalendarView.getCurDay();
                        }
                        // Today's cell is marked "SIGNED" and the signed count rises by one.
                        // totalCards is left alone because a same-day punch uses no makeup card.
                        Calendar calendar = new Calendar();
                        calendar.setYear(mCalendarView.getCurYear());
                        calendar.setMonth(mCalendarView.getCurMonth());
                        calendar.setDay(mCalendarView.getCurDay());
                        calendar.setScheme("SIGNED");
                        mCalendarView.addSchemeDate(calendar);//状态刷新
                        mCardDetails.total++;
                        mTvToday.setEnabled(false);
                        mTvToday.setText(R.string.has_punch_card);
                        setUi();
                    }
                });
                break;
            case R.id.iv_details:
                // Opens the same year-plan web page used when no punch history exists, but without
                // closing this screen.
                WebActivity.start(this, HtmlUrl.yearPlan(), true);
                break;
        }
    }

}
