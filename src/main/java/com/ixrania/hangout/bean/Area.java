/*
 * Recursive region node: each Area holds child Areas, and toString yields only the name for
 * display.
 */
package com.ixrania.hangout.bean;

import java.util.List;

public class Area {

    /**
     * adcode : 710000
     * name : 台湾省
     * districts : []
     */

    public String adcode;
    public String name;
    public List<Area> districts;

    @Override
    public String toString() {
        return name;
    }
}
