/*
 * Details-page event whose code is always EVENT (0); it carries an Integer payload and an update
 * value chosen by the caller.
 */
package com.ixrania.hangout.eventbus;

public class DetailsEvent extends HangEvent<Integer> {
    public static final int EVENT = 0;
    public static final int DYNAMIC = 1;
    public static final int EVALUATION = 2;

    public int update;

    public DetailsEvent(Integer data, int update) {
        super(EVENT, data);
        this.update = update;
    }
}
