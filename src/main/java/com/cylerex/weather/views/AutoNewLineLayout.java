package com.cylerex.weather.views;

import android.content.Context;
import android.support.design.internal.FlowLayout;
import android.util.AttributeSet;

/**
 * Lays the feedback tag buttons out in rows, starting a new row when the next one does not fit.
 */
public class AutoNewLineLayout extends FlowLayout {
    public AutoNewLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
