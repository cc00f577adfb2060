// Stand-in for CalendarView 3.4 CalendarUtil (days in a month, month 1-based).
package com.haibin.calendarview;

public final class CalendarUtil {
    private CalendarUtil() {
    }

    public static int getMonthDaysCount(int year, int month) {
        if (month == 2) return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0 ? 29 : 28;
        return month == 4 || month == 6 || month == 9 || month == 11 ? 30 : 31;
    }

    /** Weekday column (0 = Sunday) of the first day of the month. */
    static int getMonthStartDiff(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }
}
