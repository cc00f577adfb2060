/*
 * A User record with an added modification timestamp in modifyDt.
 */
package com.ixrania.hangout.bean;

public class Attention extends User {

    public long modifyDt;

}
