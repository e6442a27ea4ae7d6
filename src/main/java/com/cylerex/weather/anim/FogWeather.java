/*
 * Animates a fog scene in a fixed chain of steps. First the content zooms down from double size
 * and fades in. Then the fog grows in, and then the car and its shadow slide in while a puff of
 * smoke appears. When the smoke finishes, a fog pulse starts that restarts itself on each end for
 * as long as isStart is true. The pulse is added to repeatAnimatorList, and the pull, swipe and
 * activity callbacks pause or resume it through the base class helpers. A global layout listener
 * sets scale pivots from the measured view sizes.
 */
package com.cylerex.weather.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cylerex.weather.R;
import com.cylerex.weather.util.RandomUtils;

import java.util.Arrays;

public class FogWeather extends BaseWeather {

    /**
     * Bounds, in seconds, of the random wait before each fog pulse restarts; it is multiplied by
     * 1000 to give milliseconds.
     */
    public static final float MIN_FOG_INTERVAL = 0.5f;
    public static final float MAX_FOG_INTERVAL = 2.0f;
    private FrameLayout fog_layout;
    private ImageView iv_content;
    private ImageView iv_fog;
    private ImageView iv_car;
    private ImageView iv_car_shadow;
    private ImageView iv_smoke;
    private RandomUtils random;
    private int carWidth;
    /**
     * Set when a positive pull pauses the loop, so that the delayed resume in onPull(float) acts
     * once and then clears it.
     */
    private boolean isPullAnimator = false;
    /**
     * Read by the pulse restart runnable; onActivityPause and onDetachedFromWindow clear it, and
     * onActivityResumed sets it again.
     */
    private boolean isStart = true;
    private AnimatorSet fogRepeatAnimator;
    /**
     * Runs on every layout pass, so the pivots follow any change in size. Content scales from its
     * top centre, fog from its bottom centre, smoke from its bottom left corner, and the car and
     * shadow around their centres. For example, a 400x200 fog view gets the pivot (200, 200).
     */
    private ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            iv_content.setPivotX(iv_content.getMeasuredWidth() / 2);
            iv_content.setPivotY(0);

            iv_fog.setPivotX(iv_fog.getMeasuredWidth() / 2);
            iv_fog.setPivotY(iv_fog.getMeasuredHeight());
            iv_car.setPivotX(iv_car.getMeasuredWidth() / 2);
            iv_car.setPivotY(iv_car.getMeasuredHeight() / 2);
            iv_car_shadow.setPivotX(iv_car_shadow.getMeasuredWidth() / 2);
            iv_car_shadow.setPivotY(iv_car_shadow.getMeasuredHeight() / 2);
            iv_smoke.setPivotX(0);
            iv_smoke.setPivotY(iv_smoke.getMeasuredHeight());

        }
    };

    public FogWeather(Context context) {
        super(context);
        init();
    }

    public FogWeather(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FogWeather(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Needs the inflated children, which is why it is called from onFinishInflate; the fields stay
     * null until then.
     */
    private void bindViews() {
        fog_layout = findViewById(R.id.fog_layout);
        iv_content = findViewById(R.id.iv_content);
        iv_fog = findViewById(R.id.iv_fog);
        iv_car = findViewById(R.id.iv_car);
        iv_car_shadow = findViewById(R.id.iv_car_shadow);
        iv_smoke = findViewById(R.id.iv_smoke);
        getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    private void init() {
        random = new RandomUtils();
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.a_fog_car, null);
        // Uses only resources, because it runs in the constructor before the children exist; the
        // width becomes the car's starting offset.
        carWidth = drawable.getIntrinsicWidth();
    }

    /**
     * Each call builds a new set in which the fog scales 1 to 1.2 to 1 on both axes over 2800 ms.
     * After it ends, a 50 ms post checks isStart before the set is restarted.
     */
    private void repeatFogAnimation() {
        ObjectAnimator fogScaleXAnimator = ObjectAnimator.ofFloat(iv_fog, View.SCALE_X, 1, 1.2F, 1);
        ObjectAnimator fogScaleYAnimator = ObjectAnimator.ofFloat(iv_fog, View.SCALE_Y, 1, 1.2F, 1);
        fogRepeatAnimator = new AnimatorSet();
        fogRepeatAnimator.playTogether(fogScaleXAnimator, fogScaleYAnimator);
        fogRepeatAnimator.setDuration(2800);
        fogRepeatAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                iv_fog.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isStart) {
                            // A random value of 1.3, for example, gives a 1300 ms start delay
                            // before the next pulse.
                            fogRepeatAnimator.setStartDelay((long) (random.randomFloatRange(MIN_FOG_INTERVAL, MAX_FOG_INTERVAL) * 1000));
                            fogRepeatAnimator.start();
                        }
                    }
                }, 50);
            }
        });
        repeatAnimatorList.add(fogRepeatAnimator);
        fogRepeatAnimator.start();
    }

    /**
     * Shared by the car and its shadow. The view jumps right by carWidth and then slides left with
     * deceleration over 1400 ms; for example, with carWidth 300 and fog_car_translate 120 it ends
     * at 180. Over the first 800 ms its height wobbles. This set is not added to
     * repeatAnimatorList.
     */
    private void startCarAnimation(View view) {
        view.setVisibility(VISIBLE);
        view.setTranslationX(carWidth);
        ObjectAnimator carTranslationXAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, carWidth - getResources().getDimensionPixelOffset(R.dimen.fog_car_translate));
        carTranslationXAnimator.setDuration(1400);
        carTranslationXAnimator.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator carShadowScaleYAnimator = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1, 1.05F, 0.98F, 1.05F, 1F);
        carShadowScaleYAnimator.setDuration(800);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(carShadowScaleYAnimator, carTranslationXAnimator);
        animatorSet.start();
    }

    /**
     * The view scales from 2 to 1 over 740 ms and fades in over the first 460 ms, and its end
     * starts the fog step.
     */
    private void startEnterScaleAnimation(View view) {
        AnimatorSet enterAnimatorSet = new AnimatorSet();
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, View.SCALE_X, 2f, 1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, View.SCALE_Y, 2f, 1f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1);
        scaleXAnimator.setDuration(740);
        scaleYAnimator.setDuration(740);
        alphaAnimator.setDuration(460);
        enterAnimatorSet.setInterpolator(new DecelerateInterpolator());
        enterAnimatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        enterAnimatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startFogAnimation();
            }
        });
        enterAnimatorSet.start();
    }

    /**
     * The fog shrinks from 1.2 wide and 1.3 tall to normal size and fades in within 200 ms. Its
     * end starts the car, the shadow and the smoke together.
     */
    private void startFogAnimation() {
        AnimatorSet fogAnimatorSet = new AnimatorSet();
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(iv_fog, View.SCALE_X, 1.2F, 1);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(iv_fog, View.SCALE_Y, 1.3F, 1);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(iv_fog, View.ALPHA, 0, 1);
        scaleXAnimator.setDuration(1000);
        scaleYAnimator.setDuration(1000);
        alphaAnimator.setDuration(200);
        fogAnimatorSet.setInterpolator(new DecelerateInterpolator());
        fogAnimatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        fogAnimatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startCarAnimation(iv_car);
                startCarAnimation(iv_car_shadow);
                startSmokeAnimation();
            }
        });
        fogAnimatorSet.start();
    }

    private void startSmokeAnimation() {
        // Resets the smoke so that repeated runs begin invisible in size but fully opaque.
        iv_smoke.setAlpha(1);
        iv_smoke.setScaleX(0F);
        iv_smoke.setScaleY(0F);

        ObjectAnimator smokeScaleXAnimator = ObjectAnimator.ofFloat(iv_smoke, View.SCALE_X, 0, 1.06F);
        ObjectAnimator smokeScaleYAnimator = ObjectAnimator.ofFloat(iv_smoke, View.SCALE_Y, 0, 1.06F);
        AnimatorSet smokeFadeInAnimatorSet = new AnimatorSet();
        smokeFadeInAnimatorSet.playTogether(smokeScaleXAnimator, smokeScaleYAnimator);
        smokeFadeInAnimatorSet.setDuration(400);
        // The smoke grows from 920 to 1320 ms and fades from 1120 to 1520 ms, so for 200 ms it
        // grows while fading. The outer set ends at 1520 ms.
        smokeFadeInAnimatorSet.setStartDelay(920);
        ObjectAnimator smokeFadeOutAnimator = ObjectAnimator.ofFloat(iv_smoke, View.ALPHA, 1, 0);
        smokeFadeOutAnimator.setDuration(400);
        smokeFadeOutAnimator.setStartDelay(1120);
        AnimatorSet smokeAnimatorSet = new AnimatorSet();
        smokeAnimatorSet.playTogether(smokeFadeInAnimatorSet, smokeFadeOutAnimator);
        smokeAnimatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The smoke ending is the only place in this class where the pulse loop starts.
                repeatFogAnimation();
            }
        });
        smokeAnimatorSet.start();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    @Override
    public void onCollapse() {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the flag first means a restart runnable that is already posted sees false and
        // does not start the pulse again.
        isStart = false;
        pauseRepeatAnimator();
        getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        repeatAnimatorList.clear();
    }

    @Override
    public void onEnter() {
        // Runs the full chain, starting with the entry zoom.
        startEnterScaleAnimation(iv_content);
    }

    @Override
    public void onExpand() {

    }

    /**
     * Skips the entry and fog steps: it makes the content and fog opaque at once, then after the
     * base delay starts the car, shadow and smoke, which lead into the pulse.
     */
    @Override
    public void onPageSelected() {
        iv_content.setAlpha(1);
        iv_fog.setAlpha(1);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startCarAnimation(iv_car);
                startCarAnimation(iv_car_shadow);
                startSmokeAnimation();
            }
        }, START_REPEAT_ANIMATION_DELAY);
    }

    @Override
    public void onPull() {
        // Lifts the car to -30 px in 200 ms, then drops it back with a bounce over 580 ms, 780 ms
        // in all.
        AnimatorSet carPullAnimatorSet = new AnimatorSet();
        ObjectAnimator carUpTranslationYAnimator = ObjectAnimator.ofFloat(iv_car, View.TRANSLATION_Y, -30, 0);
        carUpTranslationYAnimator.setInterpolator(new BounceInterpolator());
        carUpTranslationYAnimator.setDuration(580);
        ObjectAnimator carDownTranslationYAnimator = ObjectAnimator.ofFloat(iv_car, View.TRANSLATION_Y, 0, -30);
        carDownTranslationYAnimator.setInterpolator(new DecelerateInterpolator());
        carDownTranslationYAnimator.setDuration(200);
        carPullAnimatorSet.playSequentially(carDownTranslationYAnimator, carUpTranslationYAnimator);
        carPullAnimatorSet.start();
    }

    @Override
    public void onPull(float y) {
        // Only non-negative offsets move the views; a negative y leaves the last translation in
        // place.
        if (y >= 0) {
            iv_content.setTranslationY(y);
            fog_layout.setTranslationY(y);
            iv_smoke.setTranslationY(y);
        }
        // A positive y pauses the loop. Zero or a negative y schedules a resume after 2000 ms,
        // which runs only if the flag is still set when the runnable fires, so several releases
        // within the delay resume only once.
        if (y > 0) {
            pauseRepeatAnimator();
            isPullAnimator = true;
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isPullAnimator) {
                        resumeRepeatAnimator();
                        isPullAnimator = false;
                    }
                }
            }, 2000);
        }
    }

    @Override
    public void onTransformX(float progress) {
        // 0 or 1 resumes, values between them pause, for example 0.4, and values above 1 do
        // nothing.
        if (progress == 0 || progress == 1) {
            resumeRepeatAnimator();
        } else if (progress < 1) {
            pauseRepeatAnimator();
        }
    }

    @Override
    public void onTransformY(float progress) {
        // Any non-zero progress pauses the loop.
        if (progress == 0) {
            resumeRepeatAnimator();
        } else {
            pauseRepeatAnimator();
        }
    }

    @Override
    public void onActivityResumed() {
        // Sets the flag that lets the pulse loop restart, and starts again a pulse whose restart
        // was skipped while paused; a paused pulse is resumed by the container.
        isStart = true;
        restartEndedAnimators(Arrays.asList(fogRepeatAnimator));
    }

    @Override
    public void onActivityPause() {
        // Only clears the flag: a running pulse keeps playing, but its next restart is skipped.
        isStart = false;
    }
}
