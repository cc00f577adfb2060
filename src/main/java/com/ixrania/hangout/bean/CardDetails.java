/*
 * Card calendar summary with counts, a list of calendar entries, and a dash-separated first day
 * parsed on demand.
 */
package com.ixrania.hangout.bean;

import java.util.List;

public class CardDetails {

    /**
     * first : 2018-05-31
     * total : 1 分类总数
     * list ：列表
     */

    public String first;
    public int totalCards;
    public int total;
    public List<CardCalendar> list;

    /**
     * Splits first on '-' and parses the three parts as ints, so "05" becomes 5. A null first
     * gives null, and text without three numeric parts throws.
     */
    public CardCalendar getFirst() {
        CardCalendar cardCalendar = null;
        if (first != null) {
            String[] split = first.split("-");
            cardCalendar = new CardCalendar();
            cardCalendar.year = Integer.parseInt(split[0]);
            cardCalendar.month = Integer.parseInt(split[1]);
            cardCalendar.day = Integer.parseInt(split[2]);
        }
        return cardCalendar;
    }

    public static class CardCalendar {
        public int year, month, day;
    }
}
