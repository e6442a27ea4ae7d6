/*
 * onInterceptTouchEvent claims a gesture once it turns mostly downward. onTouchEvent then maps
 * finger travel to a content offset and, on release, either refreshes or springs back. moveContent
 * is the one place that shifts content and header together and reports the distance. While
 * refreshing is set, every touch is refused until setRefreshing(false) schedules the delayed
 * retract. The header is added in the constructor, so the content is the child added after it.
 */
package com.cylerex.weather.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Pull-to-refresh around one content view: a downward drag moves the content down and reveals a
 * header line above it. Released past the header's height it refreshes, holding the content there
 * until setRefreshing(false); the header shows the text of setRefreshText.
 */
public class SuperSwipeRefreshLayout extends FrameLayout {

    public interface OnPullRefreshListener {
        void onPullEnable(boolean enable);

        void onPullDistance(int distance);

        void onPullFinish();

        void onRefresh();
    }

    /**
     * Finger travel is halved: a 100-pixel drag moves the content 50 pixels.
     */
    private static final float DRAG_RATE = 0.5f;
    private static final int RESULT_SHOW_TIME = 800;

    private final TextView headerView;
    private final int headerHeight;
    private final int touchSlop;
    private OnPullRefreshListener listener;
    private boolean refreshing = false;
    private boolean beingDragged = false;
    private boolean pullEnable = false;
    private float downX, downY;
    private String cityKey;

    /**
     * Posted by setRefreshing(false) and removed on every state change, so a retract still pending
     * from an earlier refresh cannot pull the content up during a new one.
     */
    private final Runnable retract = new Runnable() {
        @Override
        public void run() {
            moveContent(0, true);
        }
    };

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (64 * getResources().getDisplayMetrics().density);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setTextColor(Color.WHITE);
        headerView.setTranslationY(-headerHeight);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
    }

    private View getContent() {
        // The header is child 0 and the last child is taken as the content, so a single content
        // child is assumed.
        return getChildAt(getChildCount() - 1);
    }

    private void moveContent(int distance, boolean animate) {
        if (animate) {
            // The animation is not awaited: onPullDistance reports the target distance at once.
            getContent().animate().translationY(distance).setDuration(300);
            headerView.animate().translationY(distance - headerHeight).setDuration(300);
        } else {
            getContent().setTranslationY(distance);
            headerView.setTranslationY(distance - headerHeight);
        }
        if (listener != null) {
            listener.onPullDistance(distance);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Claims the gesture only for a downward move that exceeds the touch slop and is
                // larger than the sideways move, which leaves horizontal swipes to the children.
                if (dy > touchSlop && dy > Math.abs(ev.getX() - downX)) {
                    beingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                // Example: with headerHeight 168 px (64dp at density 2.625) and a 400 px drag,
                // distance = min(max(0, 200), 336) = 200. That is at least 168, so a release would
                // refresh; upward drags clamp to 0.
                int distance = (int) Math.min(Math.max(0, (ev.getY() - downY) * DRAG_RATE), headerHeight * 2);
                boolean enable = distance >= headerHeight;
                // onPullEnable fires only when the threshold is crossed, in either direction, not
                // on every move.
                if (enable != pullEnable && listener != null) {
                    listener.onPullEnable(enable);
                }
                pullEnable = enable;
                moveContent(distance, false);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                if (listener != null) {
                    listener.onPullFinish();
                }
                // pullEnable holds the last move's verdict, so a drag that went past the threshold
                // and came back below it does not refresh.
                if (pullEnable) {
                    pullEnable = false;
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    moveContent(0, true);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        this.listener = listener;
    }

    public boolean getRefreshing() {
        return refreshing;
    }

    /**
     * On true the content is held at the header's height; on false it goes back after the
     * header has shown the result for a moment.
     */
    public void setRefreshing(boolean refreshing) {
        // A repeated value is ignored, so a second false does not reschedule the retract.
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        removeCallbacks(retract);
        if (refreshing) {
            // Clears the previous result so the header is blank while loading.
            headerView.setText(null);
            moveContent(headerHeight, true);
        } else {
            // The content stays at headerHeight for 800 ms so the text set through setRefreshText
            // can be read before it retracts.
            postDelayed(retract, RESULT_SHOW_TIME);
        }
    }

    public void setRefreshText(String text, boolean isLoad) {
        headerView.setText(text);
    }

    /**
     * The header text belongs to the city whose page is shown; another city clears it.
     */
    public void setCityKey(String key) {
        // TextUtils.equals treats two nulls as equal, so passing null twice keeps the text.
        if (!TextUtils.equals(cityKey, key)) {
            cityKey = key;
            headerView.setText(null);
        }
    }
}
