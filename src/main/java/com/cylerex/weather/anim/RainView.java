/*
 * Animates a field of rain items on a worker thread. On the first layout where it is not GONE, it
 * builds the items from two drawables. startAnimator launches a worker that requests a redraw and
 * advances every item about every 25 ms, and draw paints them on the UI thread. isRunning and
 * mThread together decide whether a worker may run: stopAnimator clears both, and the worker's
 * loop ends when either changes.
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

public class RainView extends View{

	/**
	 * This is the number of items that init builds; setSize takes effect only at the next init.
	 */
	private int size = 160;
	private List<RainItem> mRainList = new CopyOnWriteArrayList<>(); // shared with the worker thread

	private boolean isRunning = false;
	/**
	 * A value of 0 starts the animation and 1 or more stops it. move passes |1 - value| to the
	 * items, so 0 gives the largest step.
	 */
	private float animatorValue = 0F;

	private int width = 0,height = 0;

	private boolean isDay = false;

	private MyThread mThread;

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	public RainView(Context context) {
		this(context,null);
	}

	public RainView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public RainView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	//初始化
	private void init(){

		mRainList.clear();

		Bitmap rainBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.weather_rain_item);
		Bitmap rainBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.weather_rain_item2);

		// The display width and a dimension height are used only when layout has not yet given a
		// width.
		if(width <= 0) {
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			width = wm.getDefaultDisplay().getWidth();//屏幕宽
			height = this.getResources().getDimensionPixelOffset(R.dimen.weather_rain_height);
		}

		// Each ratio is the bitmap's height over its width, so streaks move along the slope of
		// their bitmap.
		float itemRatio = (float)rainBitmap.getHeight()/(float)rainBitmap.getWidth();
		float itemRatio2 = (float)rainBitmap2.getHeight()/(float)rainBitmap2.getWidth();

		for(int i=0;i<size;i++){

			RainItem item = null;
			// With size 160, indices 0..32 (33 items) use the second bitmap, base step 4 and a
			// fixed alpha, and indices 33..159 use the first bitmap, base step 2 and a random
			// alpha.
			if (i > size / 5) {
				item = new RainItem(width, height, itemRatio, isDay);
				item.setBitmap(rainBitmap);
				item.setOpt(2f);
				item.setAlpha(true);
			} else {
				item = new RainItem(width, height, itemRatio2, isDay);
				item.setBitmap(rainBitmap2);
				item.setOpt(4f);
				item.setAlpha(false);
			}

			mRainList.add(item);
		}

	}

	private void move(){
		for (RainItem item : mRainList) {
			// Every item gets the same speed value on each tick.
			item.move(Math.abs(1 - getAnimatorValue()));
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		for (RainItem item : mRainList) {
			item.draw(canvas, getContext());
		}
	}

	public float getAnimatorValue() {
		return animatorValue;
	}

	/**
	 * invalidate is used on the main thread and postInvalidate from the worker.
	 */
	public void invalidateView(){
		if (Looper.getMainLooper() == Looper.myLooper()){
			invalidate();
		}else{
			postInvalidate();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		//监听view
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				width = getWidth();
				height = getHeight();

				// Items are built only while the list is empty; later layouts update width and
				// height, but existing items keep the bounds they were built with.
				if (getVisibility() != View.GONE) {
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

		stopAnimator();
		getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
	}

	public void setAnimatorValue(float animatorValue) {
		this.animatorValue = animatorValue;

		if (this.animatorValue == 0f) {
			startAnimator(100);
		} else if (this.animatorValue >= 1) {
			stopAnimator();
		}

	}

	public void setDay(boolean isDay) {
		this.isDay = isDay;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void startAnimator(int delay) {

		// isRunning is set at once, so calls made during the delay are ignored; the view becomes
		// visible only when the worker actually starts.
		if (mThread == null && !isRunning) {
			isRunning = true;
			postDelayed(new Runnable() {
				@Override
				public void run() {
					// A stop, or another start, may have come during the delay.
					if (!isRunning || mThread != null) {
						return;
					}
					mThread = new MyThread(RainView.this);
					mThread.start();
					RainView.this.setVisibility(View.VISIBLE);
				}
			}, delay);
		}
	}

	/**
	 * The interrupt wakes the worker from its sleep, and its loop condition then fails because
	 * isRunning is false and mThread no longer points to it.
	 */
	public void stopAnimator() {

		isRunning = false;
		if (mThread != null) {
			mThread.interrupt();
		}
		mThread = null;

	}

	/**
	 * The thread holds the view weakly, so the thread alone does not keep a discarded view
	 * reachable.
	 */
	static class MyThread extends Thread{

		WeakReference<RainView> viewRef;

		public MyThread(RainView view) {
			viewRef = new WeakReference<RainView>(view);
		}

		@Override
		public void run() {
			super.run();

			// The view is read once and held in a local for the whole loop.
			RainView view = viewRef.get();
			if (view == null) {
				this.interrupt();
				return;
			}
			// A stop and a quick restart may leave this thread replaced; then it ends.
			while (view.isRunning && view.mThread == this) {

				//更新子线程中的UI调用invalidateView
				view.invalidateView();

				view.move();

				// An interrupt from stopAnimator lands here; after logging, the loop condition is
				// checked again and ends the thread.
				try {
					Thread.sleep(25);
				} catch (InterruptedException e) {
					Log.e("RainView","thread interrupted");
				}
			}

		}
	}
}
