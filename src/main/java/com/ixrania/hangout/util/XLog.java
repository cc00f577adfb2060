/*
 * Writes debug and error lines under one fixed tag, or info lines under a tag the caller gives,
 * and writes them only while the public, mutable DEBUG flag is true.
 */
package com.ixrania.hangout.util;

import android.util.Log;

/**
 * Debug log; off when DEBUG is false.
 */
public class XLog {
    public static boolean DEBUG = true;
    private static final String TAG = "Hangout";

    public static void showLog(String msg) {
        // String.valueOf turns a null message into the text null.
        if (DEBUG) Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        if (DEBUG) Log.e(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (DEBUG) Log.i(tag, String.valueOf(msg));
    }
}
