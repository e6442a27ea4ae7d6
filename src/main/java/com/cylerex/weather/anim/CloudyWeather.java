/*
 * Runs a cloudy-weather scene: a scale-in of the content image, then two clouds that slide in and
 * keep crossing the screen, plus a dust puff and a bird that repeat after random pauses. onEnter
 * runs the scale-in, whose end starts the four sequences; onPageSelected starts the same four
 * after START_REPEAT_ANIMATION_DELAY without the scale. Each loop restarts itself from its end
 * listener through a 50 ms posted runnable that first checks isStart. onActivityPause and
 * onDetachedFromWindow clear that flag, so loops stop at their next restart. Pull and swipe
 * callbacks call pauseRepeatAnimator or resumeRepeatAnimator.
 */
package com.cylerex.weather.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.cylerex.weather.R;
import com.cylerex.weather.util.RandomUtils;

import java.util.Arrays;

/**
 * 多云天气动画
 */
public class CloudyWeather extends BaseWeather {
    private static final String TAG = "CloudyWeather";
    /**
     * Looked up in bindViews, so they stay null until onFinishInflate has run.
     */
    private ImageView iv_cloud1, iv_cloud2, iv_content, iv_bird, iv_dust;
    private RandomUtils random;
    /**
     * Display width in pixels; the cloud loops start just past this edge.
     */
    private int screenWidth = 0;
    private int cloud1ImageWidth = 0;//云1的宽度
    private int cloud2ImageWidth = 0;//云2的宽度
    private int cloud1EnterDuration = 0;//云1入场动画执行时长
    private int cloud2EnterDuration = 0;//云2入场动画执行时长
    private int cloud1RepeatDuration = 0;//云1重复执行动画时长
    private int cloud2RepeatDuration = 0;//云2重复执行动画时长
    private float cloud1TranslateX = 0f;//云1入场的起始位置
    private float cloud2TranslateX = 0f;//云2入场的起始位置
    /**
     * Kept as fields so the posted restart reuses the same instance and the detach and resume code
     * can reach it.
     */
    private ObjectAnimator translate;
    private ObjectAnimator translate2;
    private AnimatorSet dustAnimatorSet;
    private AnimatorSet birdAnimatorSet;
    public static final float MAX_SUNSHINE_INTERVAL = 6f;
    public static final float MIN_SUNSHINE_INTERVAL = 5f;

    /**
     * Pause between bird runs in seconds; it is multiplied by 1000 when set as a start delay.
     */
    public static final float MAX_BIRD_INTERVAL = 6f;
    public static final float MIN_BIRD_INTERVAL = 5f;

    public static final float MAX_DUST_INTERVAL = 4f;
    public static final float MIN_DUST_INTERVAL = 3f;
    private AnimatorSet light;
    /**
     * Starts true and is read by every posted restart; false means the loop is not started again.
     */
    private boolean isStart = true;

    /**
     * init only reads display metrics and resources; views are bound later, once inflation
     * finishes.
     */
    public CloudyWeather(Context context) {
        super(context);
        init(context);
    }

    public CloudyWeather(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CloudyWeather(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void bindViews() {
        iv_cloud1 = findViewById(R.id.iv_cloud1);
        iv_cloud2 = findViewById(R.id.iv_cloud2);
        iv_content = findViewById(R.id.iv_content);
        iv_bird = findViewById(R.id.iv_bird);//小鸟
        iv_dust = findViewById(R.id.iv_dust);//云圈
        // Removed again in onDetachedFromWindow.
        getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            //更改camera镜头位置
            iv_content.setPivotX(iv_content.getMeasuredWidth() / 2);
            // A pivot y of minus the view's top puts the pivot on the parent's top edge, so the
            // 2x-to-1x scale in startEnterScaleAnimation shrinks toward the top centre.
            iv_content.setPivotY(-iv_content.getTop());
        }
    };

    private void init(Context context) {
        random = new RandomUtils();
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        cloud1ImageWidth = ResourcesCompat.getDrawable(getResources(), R.drawable.a_cloudy_cloud1, null).getIntrinsicWidth();
        cloud2ImageWidth = ResourcesCompat.getDrawable(getResources(), R.drawable.a_cloudy_cloud2, null).getIntrinsicWidth();
        cloud1TranslateX = getResources().getDimension(R.dimen.cloudy_cloud1_translateX);
        cloud2TranslateX = getResources().getDimension(R.dimen.cloudy_cloud2_translateX);
        float cloud1Speed = getResources().getDimension(R.dimen.cloudy_cloud1_speed);//云1速度
        float cloud2Speed = getResources().getDimension(R.dimen.cloudy_cloud2_speed);//云2速度
        // The int cast truncates the quotient before the multiply, so durations are whole seconds:
        // width 300, start 100 and speed 60 give 200/60 = 3.33, then 3, then 3000 ms.
        cloud1EnterDuration = (int) ((cloud1ImageWidth - cloud1TranslateX) / cloud1Speed) * 1000;//云1入场动画执行时长
        cloud2EnterDuration = (int) ((cloud2ImageWidth - cloud2TranslateX) / cloud2Speed) * 1000;//云2入场动画执行时长
        // The loop covers the screen width plus the image width, from fully off the right edge to
        // fully off the left.
        cloud1RepeatDuration = (int) ((screenWidth + cloud1ImageWidth) / cloud1Speed) * 1000;//云1重复执行动画时长
        cloud2RepeatDuration = (int) ((screenWidth + cloud2ImageWidth) / cloud2Speed) * 1000;//云2重复执行动画时长
    }

    /**
     * 小鸟重复执行动画
     */
    private void startBirdRepeatAnimation() {
        iv_bird.setVisibility(VISIBLE);//显示小鸟
        Point startP = new Point(0, 0);//初始位置
        Point endP2 = new Point(132, -8);//第二步的终点
        Point ctrP = new Point(60, 20);//控制点
        // Each animated Point from BezierEvaluator, built with ctrP, is applied as the bird's
        // translation, starting at (0, 0) and ending at (132, -8).
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new BezierEvaluator(ctrP), startP, endP2);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point point = (Point) animation.getAnimatedValue();
                iv_bird.setTranslationX(point.x);
                iv_bird.setTranslationY(point.y);
            }
        });
        valueAnimator.setDuration(2040);//设置自定义路线的时长
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(iv_bird, View.ALPHA, 0f, 1f);
        alpha1.setDuration(340);//闪动时长
        ObjectAnimator alphaHide1 = ObjectAnimator.ofFloat(iv_bird, View.ALPHA, 1f, 0f);
        alphaHide1.setDuration(320);
        // The fade-in takes 340 ms and the fade-out runs from 1380 to 1700 ms, so the bird is
        // already hidden for the last 340 ms of the 2040 ms path.
        alphaHide1.setStartDelay(1380);
        birdAnimatorSet = new AnimatorSet();
        birdAnimatorSet.playTogether(valueAnimator, alpha1, alphaHide1);
        // Only the first run waits 2.5 s; later runs replace this with the random delay set in the
        // restart runnable.
        birdAnimatorSet.setStartDelay(2500);
        birdAnimatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                iv_bird.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the runnable fires, so a pause or detach within the 50 ms
                        // wait still stops the loop.
                        if (!isStart) return;
                        birdAnimatorSet.setStartDelay((long) (1000 * random.randomFloatRange(MIN_BIRD_INTERVAL, MAX_BIRD_INTERVAL)));
                        birdAnimatorSet.start();
                    }
                }, 50);

            }
        });
        repeatAnimatorList.add(birdAnimatorSet);
        birdAnimatorSet.start();
    }

    /**
     * 云1重复执行动画
     */
    private void startCloud1RepeatAnimation() {
        // The animator below is given only an end value, so its start comes from this current
        // translation.
        iv_cloud1.setTranslationX(screenWidth);
        iv_cloud1.setVisibility(VISIBLE);
        iv_cloud1.setAlpha(1.0f);
        // The move runs from screenWidth to minus the image width over cloud1RepeatDuration.
        translate = ObjectAnimator.ofFloat(iv_cloud1, TRANSLATION_X, -cloud1ImageWidth).setDuration(cloud1RepeatDuration);
        translate.setStartDelay(0);
        translate.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                iv_cloud1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isStart) return;
                        // Clears any start delay so each crossing follows the previous one after
                        // only the 50 ms post.
                        translate.setStartDelay(0);
                        translate.start();
                    }
                }, 50);
            }
        });
        repeatAnimatorList.add(translate);
        //添加到重复执行动画列表
        translate.start();
    }

    /**
     * 云2重复执行动画
     */
    private void startCloud2RepeatAnimation() {
        // Same loop as cloud 1, using cloud 2's width and duration.
        iv_cloud2.setTranslationX(screenWidth);
        iv_cloud2.setVisibility(VISIBLE);
        iv_cloud2.setAlpha(1.0f);
        translate2 = ObjectAnimator.ofFloat(iv_cloud2, TRANSLATION_X, -cloud2ImageWidth).setDuration(cloud2RepeatDuration);
        translate2.setStartDelay(0);
        translate2.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                iv_cloud2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isStart) return;
                        translate2.setStartDelay(0);
                        translate2.start();
                    }
                }, 50);
            }
        });
        repeatAnimatorList.add(translate2);
        //添加到重复执行动画列表
        translate2.start();
    }

    /**
     * 尘埃重复执行动画
     */
    private void startDustRepeatAnimation() {
        // The puff drifts 438 px left and decelerates; the fade-out runs from 920 to 1400 ms,
        // ending with the move.
        ObjectAnimator translate = ObjectAnimator.ofFloat(iv_dust, TRANSLATION_X, 0, -438).setDuration(1400);
        translate.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator alpha = ObjectAnimator.ofFloat(iv_dust, "alpha", 0f, 1f).setDuration(460);
        ObjectAnimator alphaHide = ObjectAnimator.ofFloat(iv_dust, "alpha", 1f, 0f).setDuration(480);
        alphaHide.setStartDelay(920);
        dustAnimatorSet = new AnimatorSet();
        dustAnimatorSet.playTogether(translate, alpha, alphaHide);
        // The first run waits 1 s; each later run waits 3 to 4 s, set in the restart runnable.
        dustAnimatorSet.setStartDelay(1000);
        dustAnimatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                iv_dust.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isStart) return;
                        dustAnimatorSet.setStartDelay((long) (1000 * random.randomFloatRange(MIN_DUST_INTERVAL, MAX_DUST_INTERVAL)));
                        dustAnimatorSet.start();
                    }
                }, 50);

            }
        });
        repeatAnimatorList.add(dustAnimatorSet);
        dustAnimatorSet.start();
    }

    /**
     * 云1入场动画
     */
    private void startEnterCloud1Animation() {
        iv_cloud1.setVisibility(VISIBLE);
        // Starts partly on screen at minus the dimen offset and leaves through the left edge, so
        // the enter distance matches the one used for cloud1EnterDuration.
        iv_cloud1.setTranslationX(-cloud1TranslateX);
        ObjectAnimator animator = ObjectAnimator.ofFloat(iv_cloud1, TRANSLATION_X, -cloud1ImageWidth).setDuration(cloud1EnterDuration);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(iv_cloud1, ALPHA, 0f, 1f);
        alpha.setDuration(1500);
        AnimatorSet enterSet = new AnimatorSet();
        enterSet.playTogether(alpha, animator);
        enterSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only after the enter move ends does the endless right-to-left loop begin, from
                // the right edge.
                startCloud1RepeatAnimation();
            }
        });
        // Cloud 1 starts 480 ms after the call and cloud 2 at 1480 ms, so the two enter one second
        // apart.
        enterSet.setStartDelay(480);
        //如果没有添入过重复执行动画列表,就添入
        if (!repeatAnimatorList.contains(enterSet)) {
            repeatAnimatorList.add(enterSet);
        }
        enterSet.start();
    }

    /**
     * 云2入场动画
     */
    private void startEnterCloud2Animation() {
        iv_cloud2.setVisibility(VISIBLE);
        iv_cloud2.setTranslationX(-cloud2TranslateX);
        ObjectAnimator animator = ObjectAnimator.ofFloat(iv_cloud2, TRANSLATION_X, -cloud2ImageWidth).setDuration(cloud2EnterDuration);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(iv_cloud2, ALPHA, 0f, 1f);
        alpha.setDuration(500);
        AnimatorSet enterSet = new AnimatorSet();
        enterSet.playTogether(alpha, animator);
        enterSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startCloud2RepeatAnimation();
            }
        });
        enterSet.setStartDelay(1480);
        if (!repeatAnimatorList.contains(enterSet)) {
            repeatAnimatorList.add(enterSet);
        }
        enterSet.start();
    }

    /**
     * 入场缩放动画
     */
    private void startEnterScaleAnimation(View view) {
        AnimatorSet enterSet = new AnimatorSet();
        // Shrinks the view from double size to normal around the pivot set by the layout listener,
        // while it fades in over the first 460 ms.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, SCALE_X, 2, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, SCALE_Y, 2, 1);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, ALPHA, 0.0f, 1f);
        scaleX.setDuration(740);
        scaleY.setDuration(740);
        alpha.setDuration(460);
        // Set on the AnimatorSet, so it applies to all three child animators.
        enterSet.setInterpolator(new DecelerateInterpolator());
        enterSet.playTogether(scaleX, scaleY, alpha);
        enterSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The clouds, dust and bird begin only once the content has settled at normal
                // size.
                startEnterCloud1Animation();
                startEnterCloud2Animation();
                startDustRepeatAnimation();
                startBirdRepeatAnimation();
            }
        });
        enterSet.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared first so that restart runnables still pending bail out.
        isStart = false;
        pauseRepeatAnimator();
        getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        // The list is emptied before the four looping animators are passed to onDetachAnimator
        // with their views.
        repeatAnimatorList.clear();
        onDetachAnimator(iv_cloud1, translate);
        onDetachAnimator(iv_cloud2, translate2);
        onDetachAnimator(iv_dust, dustAnimatorSet);
        onDetachAnimator(iv_bird, birdAnimatorSet);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    @Override
    public void onPageSelected() {
        // Shows the content at full opacity here, since this path skips the fade-in of the
        // scale-in.
        iv_content.setAlpha(1.0f);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startEnterCloud1Animation();
                startEnterCloud2Animation();
                startDustRepeatAnimation();
                startBirdRepeatAnimation();
            }
        }, START_REPEAT_ANIMATION_DELAY);
    }

    @Override
    public void onEnter() {
        // Its end listener then starts the cloud, dust and bird sequences.
        startEnterScaleAnimation(iv_content);
    }

    @Override
    public void onExpand() {
    }

    @Override
    public void onCollapse() {
    }

    @Override
    public void onPull() {
    }

    @Override
    public void onPull(float fraction) {
        //防止越滑越大
        if (fraction >= 0) {
            // The pull distance is applied directly as a vertical offset.
            iv_bird.setTranslationY(fraction);
            iv_content.setTranslationY(fraction);
            iv_cloud2.setTranslationY(fraction);
            iv_dust.setTranslationY(fraction);
        }

        // Any positive pull pauses the loops; zero or a negative value resumes them.
        if (fraction > 0) {
            pauseRepeatAnimator();
        } else {
            resumeRepeatAnimator();
        }
    }

    @Override
    public void onTransformX(float transformFraction) {
        // Resumes only at the ends, 0 or 1; a value like 0.5 pauses, and a value above 1 changes
        // nothing.
        if (transformFraction == 0 || transformFraction == 1) {
            resumeRepeatAnimator();
        } else if (transformFraction < 1) {
            pauseRepeatAnimator();
        }
    }

    @Override
    public void onTransformY(float transformFraction) {
        // Any non-zero vertical transform pauses the loops.
        if (transformFraction == 0)
            resumeRepeatAnimator();
        else {
            pauseRepeatAnimator();
        }
    }

    @Override
    public void onActivityResumed() {
        // Re-enables the restart checks and starts again the loops whose restart was skipped.
        isStart = true;
        restartEndedAnimators(Arrays.asList(translate, translate2, dustAnimatorSet, birdAnimatorSet));
    }

    @Override
    public void onActivityPause() {
        // Running animators are not stopped here; each loop just isn't restarted when it next
        // ends.
        isStart = false;
    }
}
