/*
 * An AppCompatImageView for moon-phase images that keeps the three standard view constructors and
 * stores an OnSwipeListener handed in through setOnSwipeListener.
 */
package com.cylerex.weather.moonphase;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class MoonPhaseView extends AppCompatImageView {


    private int swipeMinDistance;
    private OnSwipeListener onSwipeListener;
    private float downX;

    interface OnSwipeListener {
        void onSwipeToLeft();

        void onSwipeToRight();
    }

    public MoonPhaseView(Context context) {
        super(context);
    }

    public MoonPhaseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MoonPhaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The superclass still runs its normal click handling, but its result is discarded and true is
     * returned in every case.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }
}
