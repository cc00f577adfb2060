/*
 * An AppCompatTextView subclass that adds only the two-argument constructor used for inflation,
 * with no behaviour of its own.
 */
package com.ixrania.hangout.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MoneyTextView extends AppCompatTextView {
    public MoneyTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
