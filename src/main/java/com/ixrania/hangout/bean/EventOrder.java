package com.ixrania.hangout.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A row of my events or orders. Orders carry no id and open by orderCode.
 */
public class EventOrder {

    /**
     * actId; empty for an order.
     */
    public String id;
    public String orderCode;
    public String image;
    public String theme;
    public String address;
    /**
     * 1 together (no price), 2 peer (with price).
     */
    public int eventType;
    /**
     * Event time, ms.
     */
    public long time;
    public int peerType;
    public long price;
    public List<String> avatars;
    public int state;
    public String actStatusText;
    public int publishType;

    @JSONField(serialize = false)
    public long getRealTime() {
        return time;
    }

    public boolean unStart() {
        return time > System.currentTimeMillis();
    }

    public boolean isBusinessEvent() {
        return Event.TYPE_PEER == publishType;
    }
}
