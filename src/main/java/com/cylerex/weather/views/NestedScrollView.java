/*
 * Wraps the support library's scroll listener so callers get this subclass rather than the support
 * type in the callback. Scrolling itself is unchanged, and the three constructors only forward to
 * the superclass.
 */
package com.cylerex.weather.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support NestedScrollView with a scroll listener typed on this class.
 */
public class NestedScrollView extends android.support.v4.widget.NestedScrollView {

    public interface OnScrollChangeListener {
        void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    public NestedScrollView(Context context) {
        super(context);
    }

    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangeListener(final OnScrollChangeListener listener) {
        // The listener must not be null, because the wrapper calls it on every scroll without a
        // check.
        super.setOnScrollChangeListener(new android.support.v4.widget.NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(android.support.v4.widget.NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Passes NestedScrollView.this instead of v; both are the same view, but this one
                // has the subclass type.
                listener.onScrollChange(NestedScrollView.this, scrollX, scrollY, oldScrollX, oldScrollY);
            }
        });
    }
}
