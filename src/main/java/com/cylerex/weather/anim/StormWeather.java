/*
 * Drives a layered storm scene: a container that fades and scales in, a ship, four ripple images,
 * a swaying cloud, two lightning images and a rain view. Views are looked up once in
 * onFinishInflate, and a global layout listener sets the pivots that the scale animations rely on.
 * onEnter, when its entrance set ends, or onPageSelected, after a delay, calls
 * startRepeatAnimator, which launches the ripple, rain, cloud and lightning loops. Each loop
 * starts itself again from its end listener only while isStart is true. Pull and scroll callbacks
 * pause the loops and stop the rain, then resume them once the view settles, and detaching tears
 * everything down.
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
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cylerex.weather.R;
import com.cylerex.weather.util.RandomUtils;

/**
 * Each repeating animator it creates is added to the inherited repeatAnimatorList, the same list
 * that is cleared on detach and handed to restartEndedAnimators on resume.
 */
public class StormWeather
        extends BaseWeather {
    private ImageView mContentIV;
    /**
     * Container that onEnter fades in and scales; its pivot is half the content image width at the
     * top edge, so it grows from the top centre.
     */
    private FrameLayout mStormsLayout;         // scale
    private ImageView mShipIV;                 // ship
    private ImageView mRippleIV1;              // ripple1
    private ImageView mRippleIV2;              // ripple2
    private ImageView mRippleIV3;              // ripple3
    private ImageView mRippleIV4;              // ripple4
    private ImageView mCloudIV;                // cloud
    private StormsRainView mStormsView;        // rain
    private ImageView mLightIV1;               // lighting1
    private ImageView mLightIV2;               // lighting2

    /**
     * Built by startCloudAnimator and started again in place by its own end listener, so one
     * instance cycles for as long as the loop runs.
     */
    private AnimatorSet cloudAnimator;
    /**
     * Built by startLightingAnimator; like the cloud set, the same instance is started again after
     * each end.
     */
    private AnimatorSet lightingAnimator;
    /**
     * Holds only the most recent ripple set; with four ripple chains running, each new step
     * overwrites it and any set's end clears it.
     */
    private AnimatorSet ripple;

    private int wm_width = 0;
    private RandomUtils random = new RandomUtils();

    private boolean isPullAnimator = false;    // is have pull animator
    /**
     * Every end listener and posted restart checks this; once false, the current cycle finishes
     * and no new one begins.
     */
    private boolean isStart = true;    // pause will stop repeat animator

    public StormWeather(Context context) {
        super(context);
    }

    public StormWeather(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StormWeather(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * isStart is cleared first, so any end listener or posted restart that runs after this sees
     * false and does not start its loop again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isStart = false;
        pauseRepeatAnimator();
        mStormsView.stopAnimator();
        mStormsView.clearAnimation();
        getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        repeatAnimatorList.clear();

        onDetachAnimator(mCloudIV, cloudAnimator);
        onDetachAnimator(mLightIV1, lightingAnimator);
        mLightIV2.clearAnimation();
        mRippleIV1.clearAnimation();
        mRippleIV2.clearAnimation();
        mRippleIV3.clearAnimation();
        mRippleIV4.clearAnimation();
    }

    /**
     * Starts the four ripple chains at once, each with its own random delay, then the rain after
     * rainDelay ms, the cloud sway and the lightning after 200 ms. onEnter passes 680 and
     * onPageSelected passes 0.
     */
    private void startRepeatAnimator(int rainDelay) {
        startRippleRepeatAnimator(mRippleIV1);
        startRippleRepeatAnimator(mRippleIV2);
        startRippleRepeatAnimator(mRippleIV3);
        startRippleRepeatAnimator(mRippleIV4);

        startRainAnimator(rainDelay);
        startCloudAnimator();
        startLightingAnimator(200);
    }

    /**
     * Fades the rain view to full alpha over 300 ms after delay. The rain thread is started from
     * onAnimationStart, so drops begin moving as the fade begins, not after it ends.
     */
    private void startRainAnimator(int delay) {
        ObjectAnimator rainAnimator = ObjectAnimator.ofFloat(mStormsView, View.ALPHA, 1);
        rainAnimator.setDuration(300);
        rainAnimator.setStartDelay(delay);
        rainAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mStormsView.startAnimator(0);
            }
        });
        rainAnimator.start();
    }

    /**
     * Start delay of the ripple set being built; one field serves all four ripple views and is
     * written just before each setStartDelay.
     */
    private int time = 0;

    /**
     * Builds one ripple cycle for view: it grows from scale 0 over 800 ms while its alpha drops
     * from 1 to 0 in the last 200 ms, after a 600 ms delay. A random flag picks a full-size ripple
     * delayed by randomIntRange(800, 1000), or, when the flag is even, a 0.6-scale ripple delayed
     * by randomIntRange(300, 1200).
     */
    private void startRippleRepeatAnimator(final View view) {
        int flag = this.random.randomInt(2);
        float scaleValue = 1.0f;
        this.time = this.random.randomIntRange(800, 1000);
        if (flag % 2 == 0) {
            scaleValue = 0.6f;
            this.time = this.random.randomIntRange(300, 1200);
        }
        ripple = new AnimatorSet();
        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, scaleValue),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, scaleValue));
        scaleAnimator.setDuration(800);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 1, 0);
        alphaAnimator.setStartDelay(600);
        alphaAnimator.setDuration(200);
        ripple.playTogether(scaleAnimator, alphaAnimator);
        ripple.setStartDelay(time);
        ripple.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Each run builds a new set with a fresh random size and delay, and the finished
                // set leaves the list. The chain stops only when isStart is false at the end of a
                // run; that set stays listed, for onActivityResumed to start again.
                ripple = null;
                if (isStart) {
                    repeatAnimatorList.remove(animation);
                    startRippleRepeatAnimator(view);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Reset at the real start, after the random delay, so a ripple left at alpha 0 by
                // its previous run reappears from zero size instead of flashing at its old scale.
                view.setAlpha(1);
                view.setScaleX(0);
                view.setScaleY(0);
            }
        });
        ripple.start();
        // Added after start, so the list holds the live set that the end listener later removes.
        repeatAnimatorList.add(ripple);
    }

    /**
     * Sways the cloud 20 px left over 1700 ms, then back to 0 over 1600 ms. Its end listener posts
     * a restart of the same set 50 ms later, which is skipped when isStart is false, so the sway
     * loops until paused or detached.
     */
    private void startCloudAnimator() {
        cloudAnimator = new AnimatorSet();
        //0-left
        ObjectAnimator cloudAnimator1 = ObjectAnimator.ofFloat(mCloudIV, View.TRANSLATION_X, -20);
        cloudAnimator1.setInterpolator(new DecelerateInterpolator());
        cloudAnimator1.setDuration(1700);
        ObjectAnimator cloudAnimator2 = ObjectAnimator.ofFloat(mCloudIV, View.TRANSLATION_X, 0);
        cloudAnimator2.setInterpolator(new DecelerateInterpolator());
        cloudAnimator2.setDuration(1600);
        // 2-right
        cloudAnimator.playSequentially(cloudAnimator1, cloudAnimator2);
        // An AnimatorSet interpolator is applied to every child animator in place of its own; here
        // both children already use DecelerateInterpolator.
        cloudAnimator.setInterpolator(new DecelerateInterpolator());
        repeatAnimatorList.add(cloudAnimator);

        cloudAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isStart) {
                            cloudAnimator.start();
                        }
                    }
                }, 50);
            }
        });
        cloudAnimator.start();
    }

    /**
     * Two flicker sequences run together. mLightIV1 flashes twice after startDelay, waits 860 ms,
     * then flashes once more: 200 + 100 + 140 + 140 + 120 + 860 + 100 + 200 = 1860 ms with the 200
     * passed in. mLightIV2 starts 60 ms in, flashes, waits 1000 ms and flashes again, ending at
     * 1740 ms. Each step animates only to a target alpha, so it starts from whatever the previous
     * step left.
     */
    private void startLightingAnimator(int startDelay) {
        lightingAnimator = new AnimatorSet();
        AnimatorSet lightingAnimator1 = new AnimatorSet();
        ObjectAnimator lightingAnimator11 = ObjectAnimator.ofFloat(mLightIV1, View.ALPHA, 1);
        lightingAnimator11.setDuration(100);
        ObjectAnimator lightingAnimator12 = ObjectAnimator.ofFloat(mLightIV1, View.ALPHA, 0);
        lightingAnimator12.setDuration(140);
        ObjectAnimator lightingAnimator13 = ObjectAnimator.ofFloat(mLightIV1, View.ALPHA, 1);
        lightingAnimator13.setDuration(140);
        ObjectAnimator lightingAnimator14 = ObjectAnimator.ofFloat(mLightIV1, View.ALPHA, 0);
        lightingAnimator14.setDuration(120);
        ObjectAnimator lightingAnimator15 = ObjectAnimator.ofFloat(mLightIV1, View.ALPHA, 1);
        lightingAnimator15.setDuration(100);
        lightingAnimator15.setStartDelay(860);
        ObjectAnimator lightingAnimator16 = ObjectAnimator.ofFloat(mLightIV1, View.ALPHA, 0);
        lightingAnimator16.setDuration(200);

        lightingAnimator1.playSequentially(lightingAnimator11, lightingAnimator12, lightingAnimator13, lightingAnimator14, lightingAnimator15, lightingAnimator16);
        lightingAnimator1.setStartDelay(startDelay);

        AnimatorSet lightingAnimator2 = new AnimatorSet();
        ObjectAnimator lightingAnimator21 = ObjectAnimator.ofFloat(mLightIV2, View.ALPHA, 1);
        lightingAnimator21.setDuration(100);
        ObjectAnimator lightingAnimator22 = ObjectAnimator.ofFloat(mLightIV2, View.ALPHA, 0);
        lightingAnimator22.setDuration(100);
        lightingAnimator22.setStartDelay(120);
        ObjectAnimator lightingAnimator23 = ObjectAnimator.ofFloat(mLightIV2, View.ALPHA, 1);
        lightingAnimator23.setDuration(140);
        lightingAnimator23.setStartDelay(1000);
        ObjectAnimator lightingAnimator24 = ObjectAnimator.ofFloat(mLightIV2, View.ALPHA, 0);
        lightingAnimator24.setDuration(100);
        lightingAnimator24.setStartDelay(120);

        lightingAnimator2.playSequentially(lightingAnimator21, lightingAnimator22, lightingAnimator23, lightingAnimator24);
        lightingAnimator2.setStartDelay(60);
        lightingAnimator.playTogether(lightingAnimator1, lightingAnimator2);

        lightingAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // setStartDelay takes milliseconds, so the next cycle follows almost at
                        // once after the 50 ms post. The gap between strikes comes from the step
                        // delays inside the set, which stay in place on each restart.
                        int delay = random.randomIntRange(1, 3);
                        if (isStart) {
                            lightingAnimator.setStartDelay(delay);
                            lightingAnimator.start();
                        }
                    }
                }, 50);
            }
        });
        repeatAnimatorList.add(lightingAnimator);
        lightingAnimator.start();
    }

    /**
     * Fades mStormsLayout in over 460 ms together with the inherited scale animator. The loops
     * start only when that set ends, and the rain waits a further 680 ms.
     */
    @Override
    public void onEnter() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mStormsLayout, View.ALPHA, 1);
        alphaAnimator.setDuration(460);
        animatorSet.playTogether(alphaAnimator, getScaleAnimator(mStormsLayout));
        animatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                startRepeatAnimator(680);
            }
        });
        animatorSet.start();
    }

    /**
     * Shows the container at once, without the entrance animation, and starts the loops after
     * START_REPEAT_ANIMATION_DELAY with no extra rain delay.
     */
    @Override
    public void onPageSelected() {
        mStormsLayout.setAlpha(1.0f);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startRepeatAnimator(0);
            }
        },START_REPEAT_ANIMATION_DELAY);
    }

    @Override
    public void onCollapse() {

    }

    /**
     * The child lookups happen here, after inflation, so every field is set before the layout
     * listener or any start method reads it. The listener is removed again in
     * onDetachedFromWindow.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContentIV = findViewById(R.id.storms_content);
        mStormsLayout = findViewById(R.id.storms_layout);
        mShipIV = findViewById(R.id.storms_ship);
        mRippleIV1 = findViewById(R.id.storms_ripple1);
        mRippleIV2 = findViewById(R.id.storms_ripple2);
        mRippleIV3 = findViewById(R.id.storms_ripple3);
        mRippleIV4 = findViewById(R.id.storms_ripple4);
        mCloudIV = findViewById(R.id.storms_cloud);
        mStormsView = findViewById(R.id.storms_view);
        mLightIV1 = findViewById(R.id.storms_lighting1);
        mLightIV2 = findViewById(R.id.storms_lighting2);

        getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    /**
     * Lifts the ship 30 px over 200 ms, then drops it back to 0 with a bounce over 580 ms;
     * playSequentially keeps the argument order, so the lift runs first.
     */
    @Override
    public void onPull() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator bounce = ObjectAnimator.ofFloat(mShipIV, View.TRANSLATION_Y, -30, 0);
        bounce.setInterpolator(new BounceInterpolator());
        bounce.setDuration(580);

        ObjectAnimator lift = ObjectAnimator.ofFloat(mShipIV, View.TRANSLATION_Y, 0, -30);
        lift.setInterpolator(new DecelerateInterpolator());
        lift.setDuration(200);
        animatorSet.playSequentially(lift, bounce);
        animatorSet.start();
    }

    /**
     * pull y
     */
    @Override
    public void onPull(float y) {
        // A positive y moves the container and rain down with the finger and freezes the loops;
        // isPullAnimator records that a pull froze them. A y of zero or less leaves the
        // translation where it was and schedules a check 1500 ms later. That check resumes the
        // loops and rain and clears the flag only if a pull had frozen them.
        if (y >= 0) {
            mStormsLayout.setTranslationY(y);
            mStormsView.setTranslationY(y);
        }
        if (y > 0) {
            pauseRepeatAnimator();
            mStormsView.stopAnimator();
            isPullAnimator = true;
        } else {
            // if pull up , delay start animator
            mStormsLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isPullAnimator) {
                        resumeRepeatAnimator();
                        mStormsView.startAnimator(0);
                        isPullAnimator = false;
                    }
                }
            }, 1500);
        }
    }

    /**
     * page scroll x
     */
    @Override
    public void onTransformX(float v) {
        // A v of exactly 0 or 1 resumes the loops and rain. Any other v below 1, negatives
        // included, pauses them, and a v above 1 changes nothing.
        if (v == 0 || v == 1) {
            resumeRepeatAnimator();
            mStormsView.startAnimator(0);
        } else if (v < 1) {
            pauseRepeatAnimator();
            mStormsView.stopAnimator();
        }
    }

    /**
     * scroll y
     */
    @Override
    public void onTransformY(float v) {
        // Only an exact 0 resumes; every other value, of either sign, pauses the loops and rain.
        if (v == 0) {
            resumeRepeatAnimator();
            mStormsView.startAnimator(0);
        } else {
            pauseRepeatAnimator();
            mStormsView.stopAnimator();
        }
    }

    @Override
    public void onExpand() {

    }


    @Override
    public void onActivityPause() {
        // Only clears the flag, so running cycles finish and are not restarted. onActivityResumed
        // sets it again and starts again the loops that ended meanwhile.
        isStart = false;
    }

    @Override
    public void onActivityResumed() {
        // Set before the restart, so the end listeners of the restarted loops start them again.
        isStart = true;
        restartEndedAnimators(repeatAnimatorList);
    }

    /**
     * Starts the rain thread with no delay and no fade. The null check allows calls before
     * onFinishInflate has set mStormsView.
     */
    public void startRainAnimator() {
        if (mStormsView != null) {
            mStormsView.startAnimator(0);
        }
    }

    public void stopRainAnimator() {
        if (mStormsView != null) {
            mStormsView.stopAnimator();
        }
    }

    /**
     * Runs on every global layout pass, not once, so the pivots follow the current measured sizes.
     * Ripples scale from their centres, and the container and cloud from their top centre; for
     * example, a ripple 201 px wide gets pivotX 100 by integer division.
     */
    private ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // set scaleAnimator - x , y
            mStormsLayout.setPivotX(mContentIV.getMeasuredWidth() / 2);
            mStormsLayout.setPivotY(0);
            mRippleIV1.setPivotX(mRippleIV1.getMeasuredWidth() / 2);
            mRippleIV1.setPivotY(mRippleIV1.getMeasuredHeight() / 2);
            mRippleIV2.setPivotX(mRippleIV2.getMeasuredWidth() / 2);
            mRippleIV2.setPivotY(mRippleIV2.getMeasuredHeight() / 2);
            mRippleIV3.setPivotX(mRippleIV3.getMeasuredWidth() / 2);
            mRippleIV3.setPivotY(mRippleIV3.getMeasuredHeight() / 2);
            mRippleIV4.setPivotX(mRippleIV4.getMeasuredWidth() / 2);
            mRippleIV4.setPivotY(mRippleIV4.getMeasuredHeight() / 2);

            mCloudIV.setPivotX(mCloudIV.getMeasuredWidth() / 2);
            mCloudIV.setPivotY(0);
        }
    };
}
