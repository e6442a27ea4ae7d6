/*
 * Rain weather scene. After inflation it looks up its child views, and onEnter or onPageSelected
 * start the looping animations: two clouds sliding across twice the display width, four ripples
 * that grow and fade after random delays, and the RainView worker. Pull and transform callbacks
 * pause the loops and stop the rain while a gesture is under way, then resume them when it
 * settles. isStart gates every self-restart in the loop listeners, so a paused activity lets loops
 * end, and onActivityResumed restarts the ones that ended from repeatAnimatorList.
 */
package com.cylerex.weather.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cylerex.weather.R;
import com.cylerex.weather.util.RandomUtils;

public class RainWeather extends BaseWeather {

	private ImageView mContentIV;

	private ImageView mRippleIV1;
	private ImageView mRippleIV2;
	private ImageView mRippleIV3;
	private ImageView mRippleIV4;

	private ImageView mCloudIV1;
	private ImageView mCloudIV2;

	private ImageView mShipIV;

	private FrameLayout mRainLayout;
	private RainView mRainView;
	/**
	 * The display width is read once in init; cloud paths and durations derive from it.
	 */
	private int wm_width = 0;
	private RandomUtils random = new RandomUtils();
	/**
	 * This holds only the most recently created ripple set; all four chains overwrite it.
	 */
	private AnimatorSet ripple;
	private ObjectAnimator translate1;
	private ObjectAnimator translate2;
	/**
	 * This holds the last ripple start delay; it is shared by all four chains and overwritten on
	 * each call.
	 */
	private int time = 0;

	private boolean isPullAnimator = false;
	private boolean isStart = true;

	public RainWeather(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public RainWeather(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RainWeather(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wm_width = wm.getDefaultDisplay().getWidth();
	}


	/**********************************************动画start*********************************************/

	private void startCloudRepeatAnimator1(int delay) {

		translate1 = ObjectAnimator.ofFloat(mCloudIV1, TRANSLATION_X, wm_width, -wm_width);
		// The cloud crosses 2 * width px at 30 px/s. The cast truncates before multiplying, so
		// width 1000 gives 66.67 s, then 66, then 66000 ms.
		float duration = wm_width * 2/30f;
		translate1.setDuration((long)duration * 1000);
		translate1.setStartDelay(delay);
		translate1.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {

				// The cloud restarts itself 50 ms after it ends and skips the restart while
				// isStart is false, which leaves it ended for onActivityResumed.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isStart) {
							translate1.start();
						}
					}
				}, 50);

			}

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				mCloudIV1.setAlpha(1f);
			}
		});
		repeatAnimatorList.add(translate1);
		translate1.start();
	}

	private void startCloudRepeatAnimator2(int delay) {

		translate2 = ObjectAnimator.ofFloat(mCloudIV2, TRANSLATION_X, wm_width, -wm_width);
		// At 40 px/s this cloud moves faster; width 1080 gives 54 s.
		float duration = wm_width * 2/40f;
		translate2.setDuration((long)duration * 1000);
		translate2.setStartDelay(delay);
		translate2.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {

				postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isStart) {
							translate2.start();
						}
					}
				}, 50);

			}

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				mCloudIV2.setAlpha(1f);
			}
		});
		repeatAnimatorList.add(translate2);
		translate2.start();
	}

	private void startRainAnimator(int delay){
		mRainView.startAnimator(delay);
	}

	private void startRepeatAnimator(int delay) {

		startRippleRepeatAnimator(mRippleIV1);
		startRippleRepeatAnimator(mRippleIV2);
		startRippleRepeatAnimator(mRippleIV3);
		startRippleRepeatAnimator(mRippleIV4);

		// The first cloud waits 5 s and the second starts at once; only the rain uses the given
		// delay.
		startCloudRepeatAnimator1(5 * 1000);
		startCloudRepeatAnimator2(0);

		startRainAnimator(delay);
	}

	//随机渐隐渐显涟漪
	private void startRippleRepeatAnimator(final View view) {

		//随机数
		int flag = random.randomInt(2);
		float scaleValue = 1f;
		//基数
		time = random.randomIntRange(800,1000);
		// On an even flag the delay is redrawn from randomIntRange(300,1200) and the ripple grows
		// only to 0.6 scale; otherwise it uses the first draw and grows to full scale.
		if (flag % 2 == 0){
			//偶数
			time = random.randomIntRange(300,1200);
			scaleValue = 0.6f;
		}

		//渐显渐隐缩放
		ripple = new AnimatorSet();
		ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
				PropertyValuesHolder.ofFloat(SCALE_X, 0f, scaleValue),
				PropertyValuesHolder.ofFloat(SCALE_Y, 0f, scaleValue));
		scaleAnimator.setDuration(800);
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, ALPHA, 1f,0f);
		// The fade starts at 600 ms and lasts 200 ms, so it ends with the 800 ms scale.
		alphaAnimator.setStartDelay(600);
		alphaAnimator.setDuration(200);
		ripple.playTogether(scaleAnimator,alphaAnimator);
		ripple.setStartDelay(time);
		ripple.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {

				// Each ripple chain goes on only through this listener creating a new set while
				// isStart is true.
				ripple = null;
				if (isStart) {
					// The next set takes this one's place in the list. A set whose chain stopped
					// while paused stays listed, for onActivityResumed to start again.
					repeatAnimatorList.remove(animation);
					startRippleRepeatAnimator(view);
				}


			}

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);

				// These values are reset at start because the previous run left the view at alpha
				// 0.
				view.setAlpha(1f);
				view.setScaleX(0f);
				view.setScaleY(0f);
			}
		});
		ripple.start();
		repeatAnimatorList.add(ripple);
	}

	/**********************************************END_动画*********************************************/

	@Override
	public void onActivityPause() {
		// Running animators are not stopped here; they finish, and their loops do not restart.
		isStart = false;
	}

	@Override
	public void onActivityResumed() {
		isStart = true;
		// Loops whose restart was skipped while paused, clouds and ripple chains, start again.
		restartEndedAnimators(repeatAnimatorList);
	}

	@Override
	public void onCollapse() {

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isStart = false;
		pauseRepeatAnimator();
		// The rain worker is stopped before the animator list is cleared.
		mRainView.stopAnimator();
		mRainView.clearAnimation();
		getViewTreeObserver().removeOnGlobalLayoutListener(listener);

		repeatAnimatorList.clear();
		onDetachAnimator(mCloudIV1,translate1);
		onDetachAnimator(mCloudIV2,translate2);

		mRippleIV1.clearAnimation();
		mRippleIV2.clearAnimation();
		mRippleIV3.clearAnimation();
		mRippleIV4.clearAnimation();
	}

	@Override
	public void onEnter() {
		AnimatorSet enter = new AnimatorSet();
		// Only an end value is given, so the fade starts from the layout's current alpha.
		ObjectAnimator alpha = ObjectAnimator.ofFloat(mRainLayout, ALPHA, 1f);
		alpha.setDuration(460);
		enter.playTogether(alpha,getScaleAnimator(mRainLayout));
		enter.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// The 680 ms delay applies only to the rain; clouds and ripples use their own
				// delays.
				startRepeatAnimator(680);
			}
		});
		enter.start();
	}

	@Override
	public void onExpand() {

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mContentIV = findViewById(R.id.rain_content);

		mRainLayout = findViewById(R.id.rain_layout);
		mShipIV = findViewById(R.id.rain_ship);

		mRippleIV1 = findViewById(R.id.rain_ripple1);
		mRippleIV2 = findViewById(R.id.rain_ripple2);
		mRippleIV3 = findViewById(R.id.rain_ripple3);
		mRippleIV4 = findViewById(R.id.rain_ripple4);

		mCloudIV1 = findViewById(R.id.rain_cloud1);
		mCloudIV2 = findViewById(R.id.rain_cloud2);

		mRainView = findViewById(R.id.rain_view);

		getViewTreeObserver().addOnGlobalLayoutListener(listener);
	}

	private ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {

			// The rain layout scales from the top centre of the content view, and each ripple
			// scales from its own centre.
			mRainLayout.setPivotX(mContentIV.getMeasuredWidth() / 2);
			mRainLayout.setPivotY(0);

			mRippleIV1.setPivotX(mRippleIV1.getMeasuredWidth() / 2);
			mRippleIV1.setPivotY(mRippleIV1.getMeasuredHeight() / 2);

			mRippleIV2.setPivotX(mRippleIV2.getMeasuredWidth() / 2);
			mRippleIV2.setPivotY(mRippleIV2.getMeasuredHeight() / 2);

			mRippleIV3.setPivotX(mRippleIV3.getMeasuredWidth() / 2);
			mRippleIV3.setPivotY(mRippleIV3.getMeasuredHeight() / 2);

			mRippleIV4.setPivotX(mRippleIV4.getMeasuredWidth() / 2);
			mRippleIV4.setPivotY(mRippleIV4.getMeasuredHeight() / 2);


		}
	};

	@Override
	public void onPageSelected() {
		mRainLayout.setAlpha(1f);
		mCloudIV1.setAlpha(1f);
		// The clouds are put back at the right edge before the loops start again.
		mCloudIV1.setTranslationX(wm_width);
		mCloudIV2.setTranslationX(wm_width);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startRepeatAnimator(0);
			}
		},START_REPEAT_ANIMATION_DELAY);
	}

	@Override
	public void onPull() {
		AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator bounce = ObjectAnimator.ofFloat(mShipIV,TRANSLATION_Y,-30,0f);
		bounce.setInterpolator(new BounceInterpolator());
		bounce.setDuration(580);
		ObjectAnimator lift = ObjectAnimator.ofFloat(mShipIV,TRANSLATION_Y,0f,-30);
		lift.setInterpolator(new DecelerateInterpolator());
		lift.setDuration(200);
		// The ship lifts 30 px over 200 ms, then bounces back down over 580 ms.
		animatorSet.playSequentially(lift,bounce);
		animatorSet.start();
	}

	@Override
	public void onPull(float delta) {


		// A negative delta leaves the translations unchanged.
		if(delta >= 0) {
			mRainLayout.setTranslationY(delta);
			mCloudIV1.setTranslationY(delta);
			mCloudIV2.setTranslationY(delta);
			mRainView.setTranslationY(delta);
		}

		//暂停动画
		if (delta > 0) {
			pauseRepeatAnimator();
			mRainView.stopAnimator();
			isPullAnimator = true;
		} else {
			// A resume is scheduled 1500 ms after the pull is released, and it runs only if a
			// positive pull paused the loops.
			mRainLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isPullAnimator) {
						resumeRepeatAnimator();
						mRainView.startAnimator(0);
						isPullAnimator = false;
					}
				}
			},1500);
		}
	}

	@Override
	public void onTransformX(float delta) {
		// A delta of 0 or 1 resumes, one below 1 (including a negative one) pauses, and one above
		// 1 changes nothing.
		if (delta == 0f || delta == 1f) {
			resumeRepeatAnimator();
			mRainView.startAnimator(0);
		} else if (delta < 1f) {
			pauseRepeatAnimator();
			mRainView.stopAnimator();
		}
	}

	@Override
	public void onTransformY(float delta) {
		// Any nonzero vertical offset pauses the loops and stops the rain.
		if (delta == 0f) {
			resumeRepeatAnimator();
			mRainView.startAnimator(0);
		} else {
			pauseRepeatAnimator();
			mRainView.stopAnimator();
		}
	}

	public void startRainAnimator(){
		// mRainView is null until onFinishInflate has run.
		if (mRainView != null) {
			mRainView.startAnimator(0);
		}
	}
	public void stopRainAnimator(){
		if (mRainView != null) {
			mRainView.stopAnimator();
		}
	}
}
