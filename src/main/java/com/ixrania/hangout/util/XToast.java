/*
 * Shows short toasts through the application context, so callers need no activity.
 */
package com.ixrania.hangout.util;

import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixrania.hangout.App;

/**
 * Short toasts on the application context.
 */
public class XToast {

    public static void showShort(CharSequence text) {
        // Null or empty text shows nothing; the resource-id overload has no such check.
        if (TextUtils.isEmpty(text)) return;
        Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(@StringRes int resId) {
        Toast.makeText(App.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }
}
