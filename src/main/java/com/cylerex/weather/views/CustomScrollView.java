package com.cylerex.weather.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that stops intercepting touches once scrolled to the bottom, so an inner scrollable
 * child receives the moves.
 */
public class CustomScrollView extends ScrollView {

    private int startY;
    private boolean intercept = true;

    public CustomScrollView(Context context) {
        super(context, null);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Stop intercepting once scrolled to the bottom of the content
                if (getChildAt( 0 ).getMeasuredHeight() <= getScrollY() + getHeight()){
                    intercept = false;
                } else{
                    intercept = true;
                }
                break;
        }
        // The flag is updated before dispatch so onInterceptTouchEvent sees it for this same
        // event.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.i("janedoe", "onInterceptTouchEvent:" + intercept);
        // ScrollView decides as usual (a tap goes to the child, a drag scrolls) until the content
        // is scrolled to the bottom; from there it never intercepts.
        return  intercept && super.onInterceptTouchEvent(ev);
    }


    public boolean isIntercept() {
        return intercept;
    }

    public void setIntercept(boolean intercept) {
        // The next ACTION_MOVE recomputes the flag and overwrites this value.
        this.intercept = intercept;
    }

}
