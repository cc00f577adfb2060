/*
 * Shorthand for a BaseData whose payload is a BasePage of T.
 */
package com.ixrania.hangout.http.datamodule;

public class BasePageData<T> extends BaseData<BasePage<T>> {

}
