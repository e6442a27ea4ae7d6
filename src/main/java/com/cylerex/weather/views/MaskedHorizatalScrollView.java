/*
 * A horizontal scroll view that draws edge mask drawables over its children after they are drawn.
 * The left mask appears once the view has scrolled past the start. The right mask shows while
 * there is still content to the right. Each mask is as wide as its drawable's intrinsic width and
 * as tall as the visible area.
 */
package com.cylerex.weather.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.cylerex.weather.R;

public class MaskedHorizatalScrollView extends HorizontalScrollView {
    public static final String TAG = "MaskedHorizatalScrollView";

    private Drawable mLeftMaskDrawable;

    private Drawable mRightMaskDrawable;

    /**
     * These rects are reused on every frame, so draw allocates nothing.
     */
    private Rect mDrawingRect = new Rect();

    private Rect mLeftDrawableBounds = new Rect();

    private Rect mRightDrawableBounds = new Rect();

    public MaskedHorizatalScrollView(Context context) {
        super(context);
        init();
    }

    public MaskedHorizatalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskedHorizatalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Returns how far the content can scroll: the child's width minus the inner width, never below
     * zero. For example, a 900 px child in a 400 px view with 20 px padding on each side gives 900
     * − 360 = 540.
     */
    private int getScrollRange() {
        int scrollRange = 0;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            scrollRange = Math.max(0, child.getWidth() -
                    (getWidth() - getPaddingLeft() - getPaddingRight()));
        }
        return scrollRange;
    }

    private void init() {
        mLeftMaskDrawable = ResourcesCompat.getDrawable(getResources(),R.drawable.ic_card_left_mask, null);
        mRightMaskDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_card_right_mask, null);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The drawing rect is the visible area in scrolled coordinates, offset by scrollX, so the
        // masks stay pinned to the view's edges while the content moves underneath.
        getDrawingRect(mDrawingRect);

            //draw left mask
            if (mLeftMaskDrawable != null && getScrollX() > 0) {

                Gravity.apply(Gravity.LEFT | Gravity.CENTER_VERTICAL, mLeftMaskDrawable.getIntrinsicWidth(),
                        mDrawingRect.bottom - mDrawingRect.top, mDrawingRect, mLeftDrawableBounds);
                mLeftMaskDrawable.setBounds(mLeftDrawableBounds);
                mLeftMaskDrawable.draw(canvas);

            }

            //draw right mask
            if (mRightMaskDrawable != null && getScrollX() < getScrollRange()) {
                Gravity.apply(Gravity.RIGHT | Gravity.CENTER_VERTICAL, mRightMaskDrawable.getIntrinsicWidth(),
                        mDrawingRect.bottom - mDrawingRect.top, mDrawingRect, mRightDrawableBounds);
                mRightMaskDrawable.setBounds(mRightDrawableBounds);
                mRightMaskDrawable.draw(canvas);
            }

    }
}
