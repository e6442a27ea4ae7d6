/*
 * A NestedScrollView that draws a full-width mask drawable along the top of its visible area,
 * after its content. It also filters flings with positive velocity. Such a fling goes through if
 * the parent isn't a CoordinatorLayout, or if the parent's first child isn't a MyAppBarLayout.
 * Otherwise, it goes through only once that app bar's offset has reached its whole scroll range.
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
import android.view.ViewParent;

import com.cylerex.weather.R;
import com.cylerex.weather.views.design.CoordinatorLayout;
import com.cylerex.weather.views.design.MyAppBarLayout;

public class MaskedNestedScrollView extends NestedScrollView {

    public static final String TAG = "MaskedNestedScrollView";

    private Drawable mForegroundDrawable;

    /**
     * These rects are reused on every frame, so draw allocates nothing.
     */
    private Rect mDrawingRect = new Rect();

    private Rect mForegroundDrawableBounds = new Rect();

    public MaskedNestedScrollView(Context context) {
        super(context);
        init();
    }

    public MaskedNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskedNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mForegroundDrawable = ResourcesCompat.getDrawable(getResources(),R.drawable.ic_card_mask, null);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        getDrawingRect(mDrawingRect);
            //draw top mask
            if (mForegroundDrawable != null) {
                // The mask takes the drawing rect's width and the drawable's intrinsic height,
                // placed at the top. The rect includes scrollY, so the mask stays at the visible
                // top while the content scrolls.
                Gravity.apply(Gravity.TOP | Gravity.CENTER_HORIZONTAL, mDrawingRect.right - mDrawingRect.left,
                        mForegroundDrawable.getIntrinsicHeight(), mDrawingRect, mForegroundDrawableBounds);
                mForegroundDrawable.setBounds(mForegroundDrawableBounds);
                mForegroundDrawable.draw(canvas);
            }

    }

    // Downward flings only pass once the app bar is fully collapsed
    @Override
    public void fling(int velocityY) {
        // Flings with zero or negative velocity pass through unchanged.
        if (velocityY <= 0) {
            super.fling(velocityY);
        } else {
            ViewParent parent = getParent();
            if (parent instanceof CoordinatorLayout) {
                View view = ((CoordinatorLayout) parent).getChildAt(0);
                if (view instanceof MyAppBarLayout) {
                    MyAppBarLayout appBarLayout = (MyAppBarLayout) view;
                    // Relies on the app bar's layout params being CoordinatorLayout params whose
                    // behaviour is a MyAppBarLayout.Behavior.
                    CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
                    MyAppBarLayout.Behavior barLayoutBehavior = (MyAppBarLayout.Behavior) layoutParams.getBehavior();
                    int topAndBottomOffset = barLayoutBehavior.getTopAndBottomOffset();
                    // Compares the size of the offset with the total scroll range. With a range of
                    // 300, an offset of −300 lets the fling through, while −120 drops it, and then
                    // no fling happens at all.
                    if (Math.abs(topAndBottomOffset) >= appBarLayout.getTotalScrollRange()) {
                        super.fling(velocityY);
                    }
                } else {
                    super.fling(velocityY);
                }
            } else {
                super.fling(velocityY);
            }

        }
    }

}
