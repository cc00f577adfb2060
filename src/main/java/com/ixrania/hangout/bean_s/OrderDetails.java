package com.ixrania.hangout.bean_s;

import com.ixrania.hangout.bean.EventDetails;

/**
 * An order with the event it was placed on.
 */
public class OrderDetails {
    public EventDetails activity;
    public Order order;

    public static class Order {
        public String orderCode;
        /**
         * 1 open
         */
        public int status;
        /**
         * 1 unpaid, 2 paid
         */
        public int payStatus;
    }
}
