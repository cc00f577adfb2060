package com.ixrania.hangout.bean;

/**
 * A quick event. status: 1 when the current user has joined, 0 otherwise.
 */
public class EventX {
    public long actId;
    public String nickName;
    public String avatarAddr;
    /**
     * Icon of the event type.
     */
    public String image;
    public int status;
    /**
     * ms
     */
    public long actDate;

    public boolean isApply() {
        return status == 1;
    }

    public void changeStatus() {
        status = isApply() ? 0 : 1;
    }

    public long getActId() {
        return actId;
    }

    public long getActDate() {
        return actDate;
    }
}
