/*
 * Animates a sunny scene in which a windmill spins, a cloud drifts across the screen, a light halo
 * pulses and a bird flies along a cubic Bézier path. onEnter fades and scales the content in and
 * then starts the looping animators, and onPageSelected resets the views and starts them as well.
 * Each loop starts itself again from its end listener after a 50 ms post; cloud, light and bird do
 * so only while isStart is true, and activity pause, resume and detachment toggle that flag. Pull
 * and transform callbacks pause or resume the loops held in repeatAnimatorList.
 */
package com.cylerex.weather.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cylerex.weather.R;

import java.util.Arrays;

public class SunnyWeather extends BaseWeather {
    private ImageView mSheepIV, mBirdIV, mCloudIV;
    private ImageView mLightIV, mWindIV, mShineIV, mContentIV, mTowerIV;
    private FrameLayout mContentLayout;
    /**
     * Set when a positive pull pauses the loops, so that only a delayed runnable posted after such
     * a pull resumes them.
     */
    private boolean isPullAnimator = false;
    private ObjectAnimator cloud, rotate;
    private AnimatorSet light, bird;
    /**
     * Gate checked before cloud, light and bird start again; the windmill loop does not read it.
     */
    private boolean isStart = true;


    /**
     * Screen width in pixels; it sets the cloud's off-screen start and end positions and, through
     * them, its travel time.
     */
    private int wm_width = 0;

    public SunnyWeather(Context context) {
        super(context);
        init(context);
    }

    public SunnyWeather(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SunnyWeather(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Read once at construction from the default display, so it is the display width rather
        // than this view's width.
        wm_width = wm.getDefaultDisplay().getWidth();
    }

    /**
     * 设置风车反转
     */
    private void startWindRepeatAnimator() {
        // Each call builds a new animator and overwrites the field, and the new animator is also
        // added to repeatAnimatorList.
        rotate = ObjectAnimator.ofFloat(mWindIV, View.ROTATION, 0, -360);
        rotate.setDuration(3500);
        rotate.setInterpolator(new LinearInterpolator());
        // Every end schedules a fresh start 50 ms later, giving a continuous spin with a brief
        // pause between turns.
        rotate.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rotate.start();
                    }
                }, 50);
            }
        });
        repeatAnimatorList.add(rotate);
        rotate.start();
    }

    /**
     * 设置云朵反复循环移动
     */
    private void startCloudRepeatAnimator(int delay) {
        // The cloud travels from +wm_width to -wm_width, which is two screen widths.
        final float distance = (wm_width * 2);
        final float start = wm_width;
        cloud = ObjectAnimator.ofFloat(mCloudIV, View.TRANSLATION_X, start, -wm_width);

        // Moves at 40 px per second; the quotient is cut to whole seconds before the multiply, so
        // a width of 1070 gives 2140 / 40 = 53.5, then 53, then 53000 ms.
        cloud.setDuration((long) (distance / 40f) * 1000);
        cloud.setStartDelay(delay);
        cloud.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isStart) {
                            cloud.start();
                        }
                    }
                }, 50);
            }
        });
        cloud.start();
        repeatAnimatorList.add(cloud);
    }

    /**
     * 设置光晕心跳，旋转，闪烁
     */
    private void startLightRepeatAnimator(int delayTime) {
        // The set ends when its longest child, the 3240 ms rotation, ends.
        light = new AnimatorSet();
        AnimatorSet scale = new AnimatorSet();
        scale.playTogether(ObjectAnimator.ofFloat(mLightIV, View.SCALE_X, 0.7f, 1.0f),
                ObjectAnimator.ofFloat(mLightIV, View.SCALE_Y, 0.7f, 1.0f));
        scale.setDuration(2460);
        ObjectAnimator rotate = ObjectAnimator.ofFloat(mLightIV, View.ROTATION, -20f, 20f);
        rotate.setDuration(3240);

        ObjectAnimator alphaTo = ObjectAnimator.ofFloat(mLightIV, View.ALPHA, 0f, 1f);
        alphaTo.setDuration(900);
        // Starts at 1200 ms, after the 900 ms fade-in has finished, and reaches zero at 2340 ms.
        ObjectAnimator alphaFrom = ObjectAnimator.ofFloat(mLightIV, View.ALPHA, 1f, 0f);
        alphaFrom.setDuration(1140);
        alphaFrom.setStartDelay(1200);

        light.playTogether(scale, rotate, alphaTo, alphaFrom);
        light.setStartDelay(delayTime);
        light.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isStart) {
                            // Only the first cycle uses the caller's delay; every later cycle
                            // waits 5000 ms plus the 50 ms post.
                            light.setStartDelay(5000);
                            light.start();
                        }
                    }
                }, 50);
            }
        });
        repeatAnimatorList.add(light);
        light.start();
    }

    /**
     * 设置小鸟沿贝塞尔曲线飞行并淡入淡出
     */
    private void startBirdRepeatAnimator(int delayTime) {
        bird = new AnimatorSet();
        // The path runs from (0,0) to (132,-8) with control points (60,20) and (132,-8). At
        // fraction 0.5 it gives x = 22.5 + 49.5 + 16.5 = 88.5 and y = 7.5 - 3 - 1 = 3.5, so the
        // bird dips slightly downward before rising.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new CubicBezierEvaluator(
                        new PointF(60, 20)
                        , new PointF(132, -8))
                , new PointF(0, 0)
                , new PointF(132, -8));
        valueAnimator.addUpdateListener(new BezierListener(mBirdIV));
        valueAnimator.setTarget(mBirdIV);
        valueAnimator.setDuration(2040);


        ObjectAnimator in = ObjectAnimator.ofFloat(mBirdIV, View.ALPHA, 0f, 1f);
        in.setDuration(340);


        // Fades out from 1380 ms to 1700 ms, so the bird is invisible for the last 340 ms of the
        // 2040 ms path.
        ObjectAnimator out = ObjectAnimator.ofFloat(mBirdIV, View.ALPHA, 1f, 0f);
        out.setDuration(320);
        out.setStartDelay(1380);


        bird.playTogether(valueAnimator, in, out);
        bird.setStartDelay(delayTime);

        bird.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isStart) {
                            // After the first flight, each repeat waits 6000 ms.
                            bird.setStartDelay(6000);
                            bird.start();
                        }
                    }
                }, 50);
            }
        });
        repeatAnimatorList.add(bird);
        bird.start();
    }

    /**
     * 设置风车反转，云朵反复循环移动，太阳光晕心跳闪烁，小鸟循环飞行
     */
    private void startRepeatAnimator(int delayTime) {
        startWindRepeatAnimator();
        startCloudRepeatAnimator(delayTime);
        // The light and bird delays are fixed values; only the cloud uses the caller's delay.
        startLightRepeatAnimator(1600);
        startBirdRepeatAnimator(2500);
    }


    /**
     * Runs on every layout pass, so the pivots follow any change in measured size. Content and
     * shine scale from the top centre of the content image, the windmill spins about its own
     * centre and the halo turns about its top-left corner.
     */
    private ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            mContentLayout.setPivotX(mContentIV.getMeasuredWidth() / 2);
            mContentLayout.setPivotY(0);
            mShineIV.setPivotX(mContentIV.getMeasuredWidth() / 2);
            mShineIV.setPivotY(0);
            mWindIV.setPivotX(mWindIV.getMeasuredWidth() / 2);
            mWindIV.setPivotY(mWindIV.getMeasuredHeight() / 2);
            mLightIV.setPivotX(0);
            mLightIV.setPivotY(0);
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContentIV = findViewById(R.id.sunny_content);
        mCloudIV = findViewById(R.id.sunny_cloud);
        mBirdIV = findViewById(R.id.sunny_bird);
        mSheepIV = findViewById(R.id.sunny_sheep);
        mLightIV = findViewById(R.id.sunny_light);
        mWindIV = findViewById(R.id.sunny_wind);
        mTowerIV = findViewById(R.id.sunny_tower);
        mContentLayout = findViewById(R.id.sunny_layout);
        mShineIV = findViewById(R.id.sunny_shine);
        // Views are looked up here because the children exist only once inflation has finished.
        getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    @Override
    public void onEnter() {

        AnimatorSet enter = new AnimatorSet();
        // 整体alpha，scale动画
        ObjectAnimator contentAlpha = ObjectAnimator.ofFloat(mContentLayout, View.ALPHA, 1);
        contentAlpha.setDuration(460);
        enter.playTogether(contentAlpha, getScaleAnimator(mContentLayout));
        enter.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The loops start only once the entry animation is over. The 6000 ms cloud delay
                // keeps the looping cloud from starting until the entry cloud below has had time
                // to move.
                startRepeatAnimator(6000);
            }
        });
        enter.start();

        // 云朵动画
        AnimatorSet cloudEnter = new AnimatorSet();
        ObjectAnimator cloudAlpha = ObjectAnimator.ofFloat(mCloudIV, View.ALPHA, 1);
        cloudAlpha.setDuration(500);
        int startX = wm_width;
        int endX = -wm_width;
        // The entry cloud starts at half the width and ends at -wm_width, so it covers 1.5 ×
        // wm_width. With a width of 1080 and a sunny_cloud_speed of 40 px, integer division gives
        // 1620 / 40 = 40 s.
        final int delta = startX + wm_width / 2;
        final int seconds = delta / getResources().getDimensionPixelOffset(R.dimen.sunny_cloud_speed);
        ObjectAnimator cloudMove = ObjectAnimator.ofFloat(mCloudIV, View.TRANSLATION_X, wm_width / 2, endX);
        cloudMove.setDuration(seconds * 1000);
        cloudEnter.playTogether(cloudAlpha, cloudMove);
        cloudEnter.setStartDelay(480);
        cloudEnter.start();

        // 高光动画
        AnimatorSet shineEnter = new AnimatorSet();
        ObjectAnimator shineAlpha = ObjectAnimator.ofFloat(mShineIV, View.ALPHA, 1);
        shineAlpha.setDuration(460);
        shineEnter.playTogether(shineAlpha, getScaleAnimator(mShineIV));
        shineEnter.start();
    }

    @Override
    public void onPull() {
        AnimatorSet dropSet = new AnimatorSet();
        // Together with drop, the sheep rises 30 px in 200 ms while slowing down, then falls back
        // and bounces over 580 ms, for 780 ms in all.
        ObjectAnimator bouncer = ObjectAnimator.ofFloat(mSheepIV, View.TRANSLATION_Y, -30.0f, 0.0f);
        bouncer.setInterpolator(new BounceInterpolator());
        bouncer.setDuration(580);

        ObjectAnimator drop = ObjectAnimator.ofFloat(mSheepIV, View.TRANSLATION_Y, 0.0f, -30.0f);
        drop.setInterpolator(new DecelerateInterpolator());
        drop.setDuration(200);

        dropSet.playSequentially(drop, bouncer);
        dropSet.start();
    }

    @Override
    public void onCollapse() {

    }

    @Override
    public void onPull(float vel) {
        // A value of zero resets the translations, while negative values leave them where they
        // are.
        if (vel >= 0) {
            mContentLayout.setTranslationY(vel);
            mCloudIV.setTranslationY(vel);
            mBirdIV.setTranslationY(vel);
        }

        if (vel > 0) {
            pauseRepeatAnimator();
            isPullAnimator = true;
        } else {
            // Each non-positive call posts its own runnable; the flag lets only the first one that
            // runs after a positive pull resume the loops.
            mContentLayout.postDelayed(new Runnable() {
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
    public void onTransformX(float percentage) {
        // Only 0 and 1 resume. Values between them and negative values pause, and values above 1
        // change nothing.
        if (percentage == 0 || percentage == 1) {
            resumeRepeatAnimator();
        } else if (percentage < 1) {
            pauseRepeatAnimator();
        }
    }

    @Override
    public void onTransformY(float percentage) {
        // Any non-zero vertical offset keeps the loops paused.
        if (percentage == 0) {
            resumeRepeatAnimator();
        } else {
            pauseRepeatAnimator();
        }
    }

    @Override
    public void onExpand() {

    }

    @Override
    public void onPageSelected() {
        mCloudIV.setAlpha(1f);
        // Places the cloud at the right screen edge, where the looping cloud animation begins.
        mCloudIV.setTranslationX(wm_width);
        mShineIV.setAlpha(1f);
        mContentLayout.setAlpha(1f);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Starts a new set of loops, with the cloud delayed by only 100 ms.
                startRepeatAnimator(100);
            }
        }, START_REPEAT_ANIMATION_DELAY);
    }

    private class CubicBezierEvaluator implements TypeEvaluator<PointF> {

        private PointF pointF;
        private PointF point1, point2;

        public CubicBezierEvaluator(PointF point1, PointF point2) {
            this.point1 = point1;
            this.point2 = point2;
        }

        @Override
        public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
            float time = (1 - fraction);
            // A new PointF is allocated for every frame; the field keeps only the latest point.
            pointF = new PointF();
            pointF.x = time * time * time * startValue.x + 3 * time * time * fraction * point1.x + 3 * time * fraction * fraction * point2.x + fraction * fraction * fraction * endValue.x;
            pointF.y = time * time * time * startValue.y + 3 * time * time * fraction * point1.y + 3 * time * fraction * fraction * point2.y + fraction * fraction * fraction * endValue.y;
            return pointF;
        }
    }

    private class BezierListener implements ValueAnimator.AnimatorUpdateListener {

        private View target;

        public BezierListener(View target) {
            this.target = target;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            PointF pointF = (PointF) animation.getAnimatedValue();
            // The evaluated point is applied as translation, so the path is relative to the bird's
            // laid-out position.
            target.setTranslationX(pointF.x);
            target.setTranslationY(pointF.y);
        }
    }

    @Override
    public void onActivityResumed() {
        // Sets the flag and starts again the loops whose restart was skipped while it was false.
        isStart = true;
        restartEndedAnimators(Arrays.asList(cloud, light, bird));
    }

    @Override
    public void onActivityPause() {
        // Running animations continue; clearing the flag only stops cloud, light and bird from
        // restarting at their next end.
        isStart = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The flag is cleared first, so any end callback posted later finds it false and does not
        // restart cloud, light or bird.
        isStart = false;
        pauseRepeatAnimator();
        // Removes the same listener instance added in onFinishInflate.
        getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        repeatAnimatorList.clear();

        onDetachAnimator(mLightIV, light);
        onDetachAnimator(mWindIV, rotate);
        onDetachAnimator(mBirdIV, bird);
        onDetachAnimator(mCloudIV, cloud);
    }
}
