/*
 * Draws a sheet of falling rain: a list of RainItem drops, built once the view has a size, is
 * drawn on each draw pass, while a background thread moves the drops and requests a redraw about
 * every 25 ms. startAnimator and stopAnimator switch that thread on and off through isRunning and
 * mThread, which the loop reads again on every pass, and detaching stops it. The list is a
 * CopyOnWriteArrayList because the worker iterates it in move while the UI thread iterates it in
 * draw and may clear and refill it in init.
 */
package com.cylerex.weather.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.cylerex.weather.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 暴雨动画
 */
public class StormsRainView extends View {
    /**
     * The current worker; a running loop exits once this field no longer points at it.
     */
    private MyThread mThread;
    /**
     * Number of drops init creates. setSize affects only a later init, which runs only while the
     * list is empty.
     */
    private int size = 160;
    private List<RainItem> mRainList = new CopyOnWriteArrayList<>(); // shared with the worker thread
    private boolean isRunning = false; // start
    /**
     * move passes |1 - value| to each drop, so 0 gives a factor of 1 and 1 gives 0.
     */
    private float animatorValue = 0.0f; // animator show
    private int width = 0; // width
    private int height = 0; // height
    /**
     * Given to each RainItem as it is created, so setDay affects only drops built afterward.
     */
    private boolean isDay = false; // time
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener; // kept for removal on detach

    public StormsRainView(Context context) {
        this(context, null);
    }

    public StormsRainView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StormsRainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds size drops from two bitmaps. Indices 0 through size/5 use the second bitmap with opt
     * 8 and the alpha flag off; the rest use the first bitmap with opt 4 and the alpha flag on.
     * With size 160 that gives 33 drops of the second kind (i = 0..32) and 127 of the first.
     */
    private void init() {
        mRainList.clear();
        Bitmap rainBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.weather_rain_item);
        Bitmap rainBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.weather_rain_item2);
        // When layout has not given a width yet, this falls back to the display width and a
        // dimension resource for the height.
        if (width <= 0) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            width = wm.getDefaultDisplay().getWidth();
            height = getResources().getDimensionPixelOffset(R.dimen.weather_rain_height);
        }
        // Height over width of each bitmap; for example, a 4 by 40 px image gives 10.
        float itemRatio = rainBitmap.getHeight() / (float) rainBitmap.getWidth();
        float itemRatio1 = rainBitmap1.getHeight() / (float) rainBitmap1.getWidth();
        for (int i = 0; i < size; i++) {
            RainItem item = null;
            if (i > size / 5) {
                item = new RainItem(width, height, itemRatio, isDay);
                item.setBitmap(rainBitmap);
                item.setOpt(4.0f);
                item.setAlpha(true);
            } else {
                item = new RainItem(width, height, itemRatio1, isDay);
                item.setBitmap(rainBitmap1);
                item.setOpt(8.0f);
                item.setAlpha(false);
            }
            mRainList.add(item);
        }
    }

    public float getAnimatorValue() {
        return animatorValue;
    }

    /**
     * 0 starts the thread after 100 ms, and 1 or more stops it; values in between only change the
     * factor that move passes on.
     */
    public void setAnimatorValue(float fraction) {
        animatorValue = fraction;
        if (fraction == 0.0f) {
            startAnimator(100);
        } else if (fraction >= 1.0f) {
            stopAnimator();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        for (RainItem item : mRainList) {
            item.draw(canvas, getContext());
        }
    }

    private void move() {
        for (RainItem item : mRainList) {
            item.move(Math.abs(1.0f - getAnimatorValue()));
        }
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setDay(boolean isDay) {
        this.isDay = isDay;
    }

    /**
     * The worker thread calls this, so it takes the postInvalidate path; invalidate is used only
     * on the main thread.
     */
    public void invalidateView() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * isRunning is set at once, so a second call during the delay is ignored; the thread itself is
     * created only in the posted runnable.
     */
    public void startAnimator(int delay) {
        if (mThread == null && !isRunning) {
            isRunning = true;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A stop, or another start, may have come during the delay.
                    if (!isRunning || mThread != null) {
                        return;
                    }
                    mThread = new MyThread(StormsRainView.this);
                    mThread.start();
                    setVisibility(View.VISIBLE);
                }
            }, delay);
        }
    }

    public void stopAnimator() {
        // The loop ends when it reads isRunning as false, or mThread as no longer itself. The
        // interrupt only cuts the current 25 ms sleep short.
        isRunning = false;
        if (mThread != null) {
            mThread.interrupt();
        }
        mThread = null;
    }

    /**
     * Holds the view through a weak reference, but run keeps it in a local for the whole loop once
     * the loop starts.
     */
    static class MyThread extends Thread {
        WeakReference<StormsRainView> viewRef;

        public MyThread(StormsRainView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            super.run();
            StormsRainView parentView = viewRef.get();
            if (parentView == null) {
                interrupt();
            } else {
                while (parentView.isRunning && parentView.mThread == this) {
                    parentView.invalidateView();
                    parentView.move();
                    try {
                        Thread.sleep(25);
                    } catch (InterruptedException e) {
                        // The interrupt is swallowed, and the loop keeps going until isRunning is
                        // false or a later start has replaced this thread.
                        Log.e("StromsRainView", "thread interrupted");
                    }
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Width and height follow every layout pass. Drops are created only on a pass where the
        // view is not GONE and the list is empty, so later size changes do not rebuild them.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                width = getWidth();
                height = getHeight();
                if (getVisibility() != GONE) {
                    if (mRainList.isEmpty()) {
                        init();
                    }
                }
            }
        };
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the thread before removing the listener. The drops stay in the list, so the
        // listener added on reattach finds it non-empty and reuses them.
        stopAnimator();
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }
}
