/*
 * Animates a two-view bird, a body and a separate wing, so the wing stays over the body. The bird
 * enters along a curved path into its layout position while flapping, then keeps flapping in pairs
 * after random pauses. Pull and vertical-scroll offsets from the caller pause or resume that loop,
 * and the vertical offset also fades the bird out. A leave animation flies the bird off, fades it
 * and hides both views. Both flight paths read and write the views' translations, so each flight
 * starts wherever the last one left the bird.
 */
package com.cylerex.weather.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.cylerex.weather.R;
import com.cylerex.weather.util.RandomUtils;

public class BirdAnimationHelper {

	/**
	 * In seconds. They become the start delay, in milliseconds, of the repeating flap loop.
	 */
	public final static float MIN_INTERVAL = 3f;
	public final static float MAX_INTERVAL = 5f;

	private View iv_bird;
	private View iv_bird_wing;
	private RandomUtils random = new RandomUtils();
	private float birdTranslationY = 0;
	private float birdTranslationX = 0;
	private boolean hasAppBarExpanded = true;
	/**
	 * Holds the idle flap loop. It stays null until the entry flaps finish, so pause, resume and
	 * cancel all check it first.
	 */
	private AnimatorSet repeatAnimator;
	/**
	 * Counts restarts of the flap set. The entry and the leave share it, and each resets it before
	 * it starts.
	 */
	private int animCount = 0;
	/**
	 * Pixel distance over which a vertical offset fades the bird from fully opaque to transparent.
	 */
	private float birdTransitionDistance;

	public BirdAnimationHelper(View iv_bird, View iv_bird_wing) {
		this.iv_bird = iv_bird;
		this.iv_bird_wing = iv_bird_wing;
		birdTransitionDistance = iv_bird.getResources().getDimension(R.dimen.overcast_bird_transition_distance);
		// Places the bird at its starting offset so that startBirdAnimation can read that offset
		// as the start of its flight.
		setBirdLocation();
	}

	/**
	 * One flap lasts 140+200+180 = 520 ms. Each animator has only a target value, so it animates
	 * from the wing's current rotation.
	 */
	private AnimatorSet getBirdWingAnimator() {
		AnimatorSet flapSet = new AnimatorSet();
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(iv_bird_wing,
				View.ROTATION, -24);
		objectAnimator.setDuration(140);
		ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(iv_bird_wing,
				View.ROTATION, 30);
		objectAnimator1.setDuration(200);
		ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(iv_bird_wing,
				View.ROTATION, 0);
		objectAnimator2.setDuration(180);
		flapSet.playSequentially(objectAnimator, objectAnimator1,
				objectAnimator2);
		return flapSet;
	}

	/**
	 * Two flaps play back to back, about 1040 ms. The first run has no delay. Each restart first
	 * sets a random start delay, and that delay then applies before every later pair.
	 */
	private void repeatBirdWingAnimation() {
		repeatAnimator = new AnimatorSet();
		AnimatorSet animator = getBirdWingAnimator();
		AnimatorSet animator1 = getBirdWingAnimator();
		repeatAnimator.playSequentially(animator, animator1);
		repeatAnimator.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Restart the flapping after a random pause between MIN_INTERVAL and MAX_INTERVAL seconds
				iv_bird_wing.postDelayed(new Runnable() {
					@Override
					public void run() {
						// randomFloatRange's seconds are scaled here to milliseconds.
						repeatAnimator.setStartDelay((long) (1000 * random
								.randomFloatRange(MIN_INTERVAL, MAX_INTERVAL)));
						repeatAnimator.start();
					}
				}, 50);
			}
		});
		repeatAnimator.start();
	}

	private void setBirdLocation() {
		int[] location = new int[2];
		iv_bird.getLocationInWindow(location);
		float startX = iv_bird.getResources().getDimensionPixelSize(
				R.dimen.overcast_bird_margin_left);
		float startY = iv_bird.getResources().getDimensionPixelSize(
				R.dimen.overcast_bird_margin_top);
		// Translation is the margin minus the view's current window position. For example, margin
		// 40 px and window x 300 give a translationX of -260.
		float birdX = startX - location[0];
		float birdY = startY - location[1];
		iv_bird.setTranslationX(birdX);
		iv_bird.setTranslationY(birdY);
		iv_bird_wing.setTranslationX(birdX);
		iv_bird_wing.setTranslationY(birdY);
	}

	/**
	 * Any nonzero pull pauses the loop. A pull back to zero resumes it, but only if the app bar is
	 * also expanded.
	 */
	public void onPull(float distance) {
		if (distance == 0) {
			resumeAnimation();
		} else {
			pauseAnimation();
		}
	}

	public void onTransformX(float offset) {
		iv_bird_wing.setTranslationX(birdTranslationX + offset);
		iv_bird.setTranslationX(birdTranslationX + offset);
	}

	public void onTransformY(float offset) {
		// Alpha falls linearly with distance. With a distance of 100 px, an offset of -40 gives 1
		// - 40/100 = 0.6. Any offset beyond 100 gives 0.
		if (Math.abs(offset) <= birdTransitionDistance) {
			float alphaValue = 1 - Math.abs(offset) / birdTransitionDistance;
			iv_bird.setAlpha(alphaValue);
			iv_bird_wing.setAlpha(alphaValue);
		} else {
			iv_bird.setAlpha(0);
			iv_bird_wing.setAlpha(0);
		}

		if (offset == 0) {
			// The flag must be set before the resume call, because resumeAnimation checks it.
			hasAppBarExpanded = true;
			resumeAnimation();
		} else {
			pauseAnimation();
			hasAppBarExpanded = false;
		}
	}

	public void pauseAnimation() {
		// isStarted is also true during the loop's start delay, so a pull during the random pause
		// still pauses it.
		if (repeatAnimator != null && repeatAnimator.isStarted()) {
			repeatAnimator.pause();
		}
	}

	public void resumeAnimation() {
		// A loop paused by a pull stays paused while the bar is collapsed, and resumes only once
		// both offsets are back at zero.
		if (hasAppBarExpanded && repeatAnimator != null
				&& repeatAnimator.isPaused()) {
			repeatAnimator.resume();
		}
	}

	public void startBirdAnimation() {
		iv_bird.setVisibility(View.VISIBLE);
		iv_bird_wing.setVisibility(View.VISIBLE);
		// A finished leave faded both views out; an expanded bar shows the bird in full again.
		if (hasAppBarExpanded) {
			iv_bird.setAlpha(1);
			iv_bird_wing.setAlpha(1);
		}
		AnimatorSet animatorSet = new AnimatorSet();
		// After a leave, this is the leave's end point, so a re-entry flies in from there.
		int startX = (int) iv_bird.getTranslationX();
		int startY = (int) iv_bird.getTranslationY();
		Point startPoint = new Point(startX, startY);
		Point endPoint = new Point(0, 0);
		// Bends the path: the midpoint is shifted 100 px right and 80 px up. From (-260, -120),
		// integer division gives the control point (-130+100, -60-80) = (-30, -140).
		Point controlPoint = new Point((startPoint.x + endPoint.x) / 2 + 100,
				(startPoint.y + endPoint.y) / 2 - 80);
		ValueAnimator flyAnimator = ValueAnimator.ofObject(new BezierEvaluator(
				controlPoint), startPoint, endPoint);
		flyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Point point = (Point) animation.getAnimatedValue();
				iv_bird.setTranslationX(point.x);
				iv_bird.setTranslationY(point.y);
				iv_bird_wing.setTranslationX(point.x);
				iv_bird_wing.setTranslationY(point.y);
			}
		});
		flyAnimator.setInterpolator(new DecelerateInterpolator());
		flyAnimator.setDuration(1600);

		animCount = 0;
		// The bird is tilted at once, so it already shows the tilt during the 900 ms set delay.
		iv_bird.setRotation(-15);
		final ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(iv_bird,
				View.ROTATION, -15, 0);
		rotateAnimator.setDuration(480);
		rotateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		// 1120 + 480 = 1600 ms, so the bird levels out exactly as the 1600 ms flight ends.
		rotateAnimator.setStartDelay(1120);

		final AnimatorSet birdWingAnimatorSet = getBirdWingAnimator();
		birdWingAnimatorSet.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The set plays once and then restarts while animCount is 0, 1 and 2, so there are
				// four flaps before the idle loop takes over.
				if (animCount > 2) {
					repeatBirdWingAnimation();
				} else {
					birdWingAnimatorSet.start();
					animCount++;
				}
			}
		});

		animatorSet.playTogether(flyAnimator, rotateAnimator,
				birdWingAnimatorSet);
		animatorSet.setStartDelay(900);

		animatorSet.start();
	}

	public void startBirdLeaveAnimation() {
		// Cancelled before the visibility check so the idle flapping stops even when the leave is
		// skipped. The restart listener goes first, since a cancel also delivers onAnimationEnd.
		if (repeatAnimator != null) {
			repeatAnimator.removeAllListeners();
			repeatAnimator.cancel();
		}
		if (iv_bird.getVisibility() != View.VISIBLE
				|| iv_bird_wing.getVisibility() != View.VISIBLE) {
			return;
		}
		// The dimensions are negated, so the bird flies against their sign from its rest position
		// at (0,0).
		int endX = -(int) iv_bird.getResources().getDimension(R.dimen.bird_refresh_translate_x);
		int endY = -(int) iv_bird.getResources().getDimension(R.dimen.bird_refresh_translate_y);
		Point startPoint = new Point(0, 0);
		Point endPoint = new Point(endX, endY);
		Point controlPoint = new Point(endPoint.x / 2 + 50, endPoint.y / 2 - 20);
		ValueAnimator flyAnimator = ValueAnimator.ofObject(new BezierEvaluator(
				controlPoint), startPoint, endPoint);
		flyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Point point = (Point) animation.getAnimatedValue();
				iv_bird.setTranslationX(point.x);
				iv_bird.setTranslationY(point.y);
				iv_bird_wing.setTranslationX(point.x);
				iv_bird_wing.setTranslationY(point.y);
			}
		});
		flyAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		flyAnimator.setDuration(1680);

		ObjectAnimator dissAlphaAnimator = ObjectAnimator.ofFloat(iv_bird,
				View.ALPHA, 1, 0);
		dissAlphaAnimator.setDuration(380);
		// The fade ends at 1220 + 380 = 1600 ms, 80 ms before the 1680 ms flight ends.
		dissAlphaAnimator.setStartDelay(1220);

		ObjectAnimator wingDissAlphaAnimator = ObjectAnimator.ofFloat(
				iv_bird_wing, View.ALPHA, 1, 0);
		wingDissAlphaAnimator.setDuration(380);
		wingDissAlphaAnimator.setStartDelay(1220);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Hiding both views makes any further leave call return early at the visibility
				// check until startBirdAnimation shows them again.
				iv_bird.setVisibility(View.INVISIBLE);
				iv_bird_wing.setVisibility(View.INVISIBLE);
			}
		});

		animCount = 0;
		final ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(iv_bird,
				View.ROTATION, 0, -15);
		rotateAnimator.setDuration(480);
		rotateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

		final AnimatorSet birdWingAnimatorSet = getBirdWingAnimator();
		birdWingAnimatorSet.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// As in the entry, the set plays four flaps, but here nothing follows them.
				if (animCount > 2) {
					return;
				}
				birdWingAnimatorSet.start();
				animCount++;
			}
		});
		animatorSet.playTogether(flyAnimator, birdWingAnimatorSet,
				rotateAnimator, dissAlphaAnimator, wingDissAlphaAnimator);
		animatorSet.start();
	}
}
