/*
 * A single day cell that shows the day-of-month text and an indicator icon. Under the text it
 * draws a filled circle whose opacity is set through setIconAlpha. The child views are bound in
 * onFinishInflate, so setCalendarAndMoonPhase needs an inflated cell. Opacity changes repaint on
 * the UI thread, or are posted there when called from another thread.
 */
package com.cylerex.weather.moonphase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylerex.weather.R;

public class WeekViewItem extends LinearLayout {
    private TextView tv_day;
    /**
     * Stays -1 until setCalendarAndMoonPhase assigns a phase.
     */
    private int moonPhaseValue = -1;
    private ImageView iv_indicator;
    protected Paint mSelectedCirclePaint;
    private float radius;
    private Rect myViewRect = new Rect();
    /**
     * Upper bound for the circle's paint alpha on the 0 to 255 scale. A full setIconAlpha(1)
     * reaches only this value.
     */
    private int maxAlpha = 0x1A;
    /**
     * Current circle alpha, scaled from setIconAlpha. At 0 the circle is drawn fully transparent.
     */
    private int mAlpha = 0;

    private boolean isTranslation = false;

    public WeekViewItem(Context context) {
        super(context);
        init();
    }

    public WeekViewItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WeekViewItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void bindViews() {
        tv_day = findViewById(R.id.tv_day);
        tv_day.setSelected(true);
        iv_indicator = findViewById(R.id.iv_indicator);
    }

    private void init() {
        // LinearLayout skips onDraw by default. Without this call the highlight circle would never
        // be drawn.
        setWillNotDraw(false);
        // Sets up paints.
        mSelectedCirclePaint = new Paint();
        mSelectedCirclePaint.setFakeBoldText(true);
        mSelectedCirclePaint.setAntiAlias(true);
        mSelectedCirclePaint.setColor(getResources().getColor(R.color.week_item_pressed));
        mSelectedCirclePaint.setTextAlign(Paint.Align.CENTER);
        mSelectedCirclePaint.setStyle(Paint.Style.FILL);
        // Integer division happens before the value becomes a float, so a 41 px size gives a
        // radius of 20.
        radius = getResources().getDimensionPixelSize(R.dimen.week_item_date_background_size) / 2;
    }

    private void invalidateView() {
        // invalidate is only valid on the UI thread. Other threads use postInvalidate, which
        // schedules the repaint there.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    public int getMoonPhaseValue() {
        return moonPhaseValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // tv_day is null until onFinishInflate binds it, so a cell built in code draws no circle.
        if (tv_day != null) {
            mSelectedCirclePaint.setAlpha(mAlpha);
            // The circle is centred on tv_day's bounds, which are in this layout's coordinates, so
            // it sits behind the day text.
            canvas.drawCircle((tv_day.getRight() + tv_day.getLeft()) / 2, (tv_day.getBottom() +
                    tv_day.getTop()) / 2, radius, mSelectedCirclePaint);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    public void setCalendarAndMoonPhase(String day, int moonPhaseValue, boolean isCurrentDay) {
        this.moonPhaseValue = moonPhaseValue;
        tv_day.setText(day);
        // Being today takes priority over full moon, and full moon over new moon. INVISIBLE hides
        // the icon but keeps its space, so the cells stay aligned.
        if (isCurrentDay) {
            iv_indicator.setImageResource(R.drawable.ic_current_day);
            iv_indicator.setVisibility(VISIBLE);
        } else if (MoonPhase.isFullMoon(moonPhaseValue)) {
            iv_indicator.setImageResource(R.drawable.ic_full_moon_indicator);
            iv_indicator.setVisibility(VISIBLE);
        } else if (MoonPhase.isNewMoon(moonPhaseValue)) {
            iv_indicator.setImageResource(R.drawable.ic_new_moon_indicator);
            iv_indicator.setVisibility(VISIBLE);
        } else {
            iv_indicator.setVisibility(INVISIBLE);
        }
    }

    public void setIconAlpha(float alpha) {
        // Scales alpha to 0 to maxAlpha and rounds up. 0.5 gives ceil(13.0) = 13, and 0.03 gives
        // ceil(0.78) = 1, which the next check turns into 0.
        mAlpha = (int) Math.ceil((maxAlpha * alpha));
        if (mAlpha <= 1) {
            mAlpha = 0;
        }
        invalidateView();
    }
}
