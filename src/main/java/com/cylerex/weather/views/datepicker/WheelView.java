/*
 * offset is the single source of position. Touch moves change it through moveTo, which clamps it
 * and sets selected to the nearest item. A release hands off to settle, which animates offset to a
 * whole item. onDraw places every row relative to offset. selecting fires as the nearest item
 * changes; endSelect fires only when a settle ends uncancelled or refreshData swaps the list.
 */
package com.cylerex.weather.views.datepicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;

/**
 * A vertical wheel of strings: the item in the middle row is the selected one. A drag or fling
 * comes to rest on an item, which is then reported through endSelect.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    public interface OnSelectListener {
        void selecting(WheelView wheelView, int position, String item);

        void endSelect(WheelView wheelView, int position, String item);
    }

    private ArrayList<String> data = new ArrayList<String>();
    private OnSelectListener onSelectListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;
    private final float textSize;
    /** Scroll offset in pixels: the selected item times itemHeight while at rest. */
    private float offset;
    private int selected;
    private float lastY;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;
    private boolean scrolling;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = 40 * density;
        // scaledDensity makes the text follow the user's font size setting, which the row height
        // does not.
        textSize = 18 * getResources().getDisplayMetrics().scaledDensity;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public ArrayList<String> getData() {
        return data;
    }

    public void setData(ArrayList<String> data) {
        // selected and offset are left unchanged, so they can point past the end of a shorter list
        // until setDefault or refreshData runs.
        this.data = data;
        invalidate();
    }

    /** Selects position without telling the listener. */
    public void setDefault(int position) {
        // On an empty list min gives -1 and max lifts it to 0, so selected is 0 even though there
        // is no item.
        selected = Math.max(0, Math.min(position, data.size() - 1));
        offset = selected * itemHeight;
        invalidate();
    }

    public boolean isScrolling() {
        return scrolling;
    }

    /**
     * New data; the selection keeps its item, else the nearest one the new data holds, and is
     * reported. The lists are runs (years, months, days) that may start at another item, so the
     * selection moves by the shift between their first items.
     */
    public void refreshData(ArrayList<String> data) {
        // Example: old data 2019..2025 and new data 2020..2030, with selected 3 (2022).
        // new.indexOf(2019) is -1, lifted to 0, and old.indexOf(2020) is 1, so shift = -1.
        // selected becomes 2, which is 2022 in the new list.
        int shift = data.isEmpty() || this.data.isEmpty() ? 0
                : Math.max(0, data.indexOf(this.data.get(0))) - Math.max(0, this.data.indexOf(data.get(0)));
        this.data = data;
        // setDefault clamps, so a selection past the new list's end lands on its last item, as
        // when day 31 becomes 30.
        setDefault(selected + shift);
        if (onSelectListener != null && !data.isEmpty()) {
            onSelectListener.endSelect(this, selected, data.get(selected));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        // Example: height 200 px, itemHeight 40 and offset 120 give first = floor(20/40) = 0 and
        // last = ceil(220/40) = 6.
        int first = (int) Math.floor((offset - centerY) / itemHeight);
        int last = (int) Math.ceil((offset + centerY) / itemHeight);
        for (int i = Math.max(0, first); i <= last && i < data.size(); i++) {
            // At rest offset = selected * itemHeight, so the selected row's centre is exactly
            // centerY.
            float y = centerY + i * itemHeight - offset;
            // Only the row within half an item of the centre is highlighted, so at rest exactly
            // one row is black.
            boolean middle = Math.abs(y - centerY) < itemHeight / 2;
            paint.setColor(middle ? Color.BLACK : Color.GRAY);
            paint.setTextSize(middle ? textSize : textSize * 0.8f);
            // ascent is negative, so subtracting half of ascent plus descent centres the glyphs
            // vertically on y.
            canvas.drawText(data.get(i), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no data the touch is not consumed, so no settle can index into an empty list.
        if (data.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            if (animator != null) {
                // A touch down stops a running settle, and that settle's cancel flag keeps it from
                // reporting endSelect.
                animator.cancel();
            }
            scrolling = true;
            lastY = event.getY();
            getParent().requestDisallowInterceptTouchEvent(true);
            break;
        case MotionEvent.ACTION_MOVE:
            moveTo(offset + lastY - event.getY());
            lastY = event.getY();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            velocityTracker.computeCurrentVelocity(1000);
            // A fling runs on for a third of a second at its speed before it settles.
            float target = offset - velocityTracker.getYVelocity() / 3;
            velocityTracker.recycle();
            velocityTracker = null;
            // Example: offset 200, itemHeight 40 and an upward fling at -600 px/s give target =
            // 200 + 200 = 400, which rounds to item 10; settle then clamps it to the list.
            settle(Math.round(target / itemHeight));
            break;
        }
        return true;
    }

    private void moveTo(float newOffset) {
        // Clamped to the offsets of the first and last items, so dragging past either end stops
        // there.
        offset = Math.max(0, Math.min(newOffset, (data.size() - 1) * itemHeight));
        int position = Math.round(offset / itemHeight);
        if (position != selected) {
            selected = position;
            if (onSelectListener != null) {
                onSelectListener.selecting(this, selected, data.get(selected));
            }
        }
        invalidate();
    }

    private void settle(int position) {
        position = Math.max(0, Math.min(position, data.size() - 1));
        animator = ValueAnimator.ofFloat(offset, position * itemHeight);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Each animator gets its own flag, because cancel() also triggers onAnimationEnd,
            // which must then not report an end.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    scrolling = false;
                    if (onSelectListener != null) {
                        onSelectListener.endSelect(WheelView.this, selected, data.get(selected));
                    }
                }
            }
        });
        animator.start();
    }
}
