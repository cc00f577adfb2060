/*
 * Holds a response's code, typed payload, error text and serverDate.
 */
package com.ixrania.hangout.http.datamodule;

public class BaseData<T> {
    public int code;
    public T data;
    public String error;
    public long serverDate;
}
