package com.ixrania.hangout.bean;

/**
 * VIP settings; a null value is off.
 */
public class Setting {
    public Integer vipStealthVisiting;

    public boolean vipStealthVisiting() {
        return vipStealthVisiting != null && vipStealthVisiting == 1;
    }
}
