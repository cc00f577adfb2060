/*
 * Generic event with an int code and a typed payload, posted through EventUtil.
 */
package com.ixrania.hangout.eventbus;

public class HangEvent<T> {
   public int code;
   public T data;

    public HangEvent(int code, T data) {
        this.code = code;
        this.data = data;
    }
}
