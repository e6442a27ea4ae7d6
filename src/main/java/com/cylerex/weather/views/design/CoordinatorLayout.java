/*
 * Adds nothing to the design library's CoordinatorLayout: each of the three constructors passes
 * its arguments straight to the matching superclass constructor.
 */
package com.cylerex.weather.views.design;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The design library's CoordinatorLayout under the name the weather page uses.
 */
public class CoordinatorLayout extends android.support.design.widget.CoordinatorLayout {

    public CoordinatorLayout(Context context) {
        super(context);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
