/*
 * Lazily created singleton that forwards any HangEvent to the default EventBus, which delivers it
 * to the subscribers registered for that event type.
 */
package com.ixrania.hangout.eventbus;

import com.ixrania.hangout.UserManager;

import org.greenrobot.eventbus.EventBus;

public class EventUtil {
    private static EventUtil instance;

    public static EventUtil getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new EventUtil();
                }
            }
        }
        return instance;
    }

    public void sendEvent(HangEvent event){
        EventBus.getDefault().post(event);
    }
}
