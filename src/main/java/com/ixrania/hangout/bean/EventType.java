package com.ixrania.hangout.bean;

/**
 * A quick-event type (dict item) with its icons for the selected and unselected state.
 */
public class EventType {
    public int id;
    public String name;
    public String select;
    public String unSelect;

    public String getSelect() {
        return select;
    }

    public String getUnSelect() {
        return unSelect;
    }
}
