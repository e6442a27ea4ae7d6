/*
 * Both touch entry points return false without consulting ViewPager while pagingEnabled is off.
 * Drags are then neither taken from children nor able to move pages, while setCurrentItem is
 * unaffected.
 */
package com.cylerex.weather.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swipes can be switched off; programmatic page changes still work.
 */
public class WidgetsViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public WidgetsViewPager(Context context) {
        super(context);
    }

    public WidgetsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so ViewPager never sees the event and keeps no drag state while
        // paging is disabled.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }

    public boolean isPagingEnabled() {
        return pagingEnabled;
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }
}
