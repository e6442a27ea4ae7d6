/*
 * While selected, this text view paints a filled, anti-aliased circle in the week_item_pressed
 * colour on top of its drawn content. The circle's diameter is the larger of the view's width and
 * height.
 */
package com.cylerex.weather.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.cylerex.weather.R;

public class CircularTextView extends AppCompatTextView {

    protected Paint mSelectedCirclePaint;

    public CircularTextView(Context context) {
        super(context);
        init();
    }

    public CircularTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mSelectedCirclePaint = new Paint();
        mSelectedCirclePaint.setFakeBoldText(true);
        mSelectedCirclePaint.setAntiAlias(true);
        // Text alignment and fake bold have no effect on drawCircle. Only the colour,
        // anti-aliasing and fill style shape the circle.
        mSelectedCirclePaint.setColor(getResources().getColor(R.color.week_item_pressed));
        mSelectedCirclePaint.setTextAlign(Paint.Align.CENTER);
        mSelectedCirclePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas){
        super.draw(canvas);
        if (isSelected()) {
            // The diameter is the larger side. For example, a 40×30 view gives a diameter of 40
            // and a radius of 20, centred at (20, 20), so on a view that isn't square the circle
            // reaches past the shorter side.
            int circleWidth = getHeight() > getWidth() ? getHeight() : getWidth();
            int circleRadius = circleWidth / 2;
            setHeight(circleWidth);
            setWidth(circleWidth);
            canvas.drawCircle(circleWidth / 2, circleWidth / 2, circleRadius, mSelectedCirclePaint);
        }
    }
}
