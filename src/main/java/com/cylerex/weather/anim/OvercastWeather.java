/*
 * Draws an animated overcast scene: a deer whose head and tail swing on their own, two acorns that
 * drop in and hop, a fading shadow, and a cloud that drifts across the screen. Views are bound
 * after inflation, and init turns the screen width and dimension resources into cloud durations.
 * onEnter plays the one-off entrance animations, and the deer and cloud loops are added to the
 * inherited repeatAnimatorList so the pull and swipe callbacks can pause or resume them. The
 * shared isStart flag decides whether an ended loop posts its own restart, and
 * onDetachedFromWindow clears it before tearing the loops down.
 */
package com.cylerex.weather.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cylerex.weather.R;
import com.cylerex.weather.util.RandomUtils;

import java.util.Arrays;

/**
 * 阴:多云
 */

public class OvercastWeather extends BaseWeather {


    /**
     * 鹿相邻两次摆动的间隔（最小，秒）
     */
    public static final float MIN_DEER_INTERVAL = 3.0f;
    /**
     * 鹿相邻两次摆动的间隔(最大，秒)
     */
    public static final float MAX_DEER_INTERVAL = 6.0f;
    /**
     * 日志标记
     */
    public static final String TAG = "OvercastWeather";

    //动画容器
    private AnimatorSet deerHeadAnimator;
    /**
     * Hold the current head and tail loop sets so the posted restart Runnables, onActivityResumed
     * and onDetachedFromWindow reach the same object; each repeat call replaces them with a new
     * set.
     */
    private AnimatorSet deerTailAnimator;
    //鹿-身体
    private ImageView iv_deer;
    //鹿-尾巴与头部
    private ImageView iv_deer_tail;
    private ImageView iv_deer_head;
    //大橡果
    private ImageView iv_acorn_big;
    //小橡果
    private ImageView iv_acorn_small;
    //橡果阴影
    private ImageView iv_acorn_shadow;
    //移动的云朵
    private ImageView iv_cloud1;
    //主视图
    private ImageView iv_content;
    //放着鹿的容器
    private FrameLayout deer_layout;
    private float birdTranslationY = 0;
    /**
     * Screen width in pixels, read once in init; the cloud loop starts this far right of its
     * layout position and its travel distance includes it.
     */
    private int screenWidth = 0;
    /**
     * Intrinsic pixel widths of the cloud drawables, used as distances in the duration sums and as
     * the cloud's exit offset.
     */
    private int cloud1ImageWidth = 0;
    private int cloud2ImageWidth = 0;
    private float cloud2MarginLeft = 0;
    /**
     * Durations in milliseconds, each a whole number of seconds because init truncates before
     * multiplying by 1000.
     */
    private int cloudEnterDuration = 0;
    private int cloud1Duration = 0;
    private int cloud2Duration = 0;
    private ObjectAnimator translate2;
    /**
     * The cloud loop animator, kept as a field because its end callback restarts it and resume and
     * detach pass it on.
     */
    private ObjectAnimator translate;
    /**
     * Kept so the layout listener can put the deer container's scale pivot this many pixels above
     * its top.
     */
    private float deerMarginTop = 0;
    /**
     * Head and tail rotation pivots in pixels, read in init and applied on every layout pass.
     */
    private float deer_head_pivot_x;
    private float deer_head_pivot_y;
    private float deer_tail_pivot_x;
    private float deer_tail_pivot_y;
    private RandomUtils random;
    /**
     * 当前页面是否可见，供于跳出动画Runnable中使用的标记
     */
    private boolean isStart = true;
    /**
     * Pivots need measured widths, which exist only after layout, so they are set on every global
     * layout pass. The listener is added in bindViews and removed on detach.
     */
    private ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            //主视图缩放中心点设为顶部中心
            iv_content.setPivotX(iv_content.getMeasuredWidth() / 2);
            iv_content.setPivotY(0);
            //鹿容器缩放中心点设为顶部上方的中心
            deer_layout.setPivotX(deer_layout.getMeasuredWidth() / 2);
            // A negative pivot Y puts the scale centre above the container, so the deer shrinks
            // toward a point deerMarginTop pixels over its top edge.
            deer_layout.setPivotY(-deerMarginTop);
            //鹿头、鹿尾旋转中心点取自尺寸资源
            iv_deer_head.setPivotX(deer_head_pivot_x);
            iv_deer_head.setPivotY(deer_head_pivot_y);
            iv_deer_tail.setPivotX(deer_tail_pivot_x);
            iv_deer_tail.setPivotY(deer_tail_pivot_y);

        }
    };

    /**
     * Every constructor calls init after super, because init reads resources and the window
     * manager through the constructed view.
     */
    public OvercastWeather(Context context) {
        super(context);
        init(context);
    }

    public OvercastWeather(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OvercastWeather(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Called from onFinishInflate, the first point where the child views can be found by id.
     */
    private void bindViews() {
        iv_content = findViewById(R.id.iv_content);
        deer_layout = findViewById(R.id.deer_layout);
        iv_deer = findViewById(R.id.iv_deer);
        iv_deer_head = findViewById(R.id.iv_deer_head);
        iv_deer_tail = findViewById(R.id.iv_deer_tail);
        iv_acorn_big = findViewById(R.id.iv_acorn_big);
        iv_acorn_small = findViewById(R.id.iv_acorn_small);
        iv_acorn_shadow = findViewById(R.id.iv_acorn_shadow);
        iv_cloud1 = findViewById(R.id.iv_cloud1);
        getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    /**
     * 创建鹿头摆动动画
     */
    private AnimatorSet getDeerHeadAnimation() {
        // Single-value animators start from the head's current rotation: 16° in 300 ms, a 340 ms
        // pause, -7° in 340 ms, then 0° in 200 ms. One run takes 300+340+340+200 = 1180 ms, and
        // the set's interpolator is applied to each step.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(iv_deer_head, View.ROTATION, 16.0f).setDuration(300);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(iv_deer_head, View.ROTATION, -7.0f).setDuration(340);
        animator2.setStartDelay(340);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(iv_deer_head, View.ROTATION, 0.0f).setDuration(200);
        animatorSet.playSequentially(animator1, animator2, animator3);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        return animatorSet;
    }

    /**
     * 创建摇尾巴动画
     */
    private AnimatorSet getDeerTailAnimation() {
        // Two wags to 23° and back, each leg 160 ms, so one run takes 4 × 160 = 640 ms and leaves
        // the tail at rotation 0.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(iv_deer_tail, View.ROTATION, 23.0f).setDuration(160);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(iv_deer_tail, View.ROTATION, 0.0f).setDuration(160);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(iv_deer_tail, View.ROTATION, 23.0f).setDuration(160);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(iv_deer_tail, View.ROTATION, 0.0f).setDuration(160);
        animatorSet.playSequentially(animator1, animator2, animator3, animator4);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        return animatorSet;
    }

    /**
     * Runs from every constructor before inflation, so it may only read resources and display
     * metrics, not child views.
     */
    private void init(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        cloud1ImageWidth = ResourcesCompat.getDrawable(getResources(), R.drawable.a_overcast_cloud1, null).getIntrinsicWidth();
        cloud2ImageWidth = ResourcesCompat.getDrawable(getResources(), R.drawable.a_overcast_cloud2, null).getIntrinsicWidth();
        cloud2MarginLeft = getResources().getDimension(R.dimen.overcast_cloud_margin_left);
        float enter_cloud_speed = getResources().getDimension(R.dimen.overcast_enter_cloud_speed);
        float cloud1Speed = getResources().getDimension(R.dimen.overcast_cloud1_speed);
        float cloud2Speed = getResources().getDimension(R.dimen.overcast_cloud2_speed);
        // Distance divided by speed gives seconds, and the int cast truncates before scaling. A
        // 400 px cloud at 150 px/s gives 2.66, then 2, then 2000 ms; any result under 1 s becomes
        // 0 ms.
        cloudEnterDuration = ((int) ((cloud1ImageWidth) / enter_cloud_speed)) * 1000;
        // The loop travels from one screen width right of its layout position to one cloud width
        // left of it. With 1080 + 400 = 1480 px at 100 px/s that is 14.8, so 14000 ms.
        cloud1Duration = ((int) ((screenWidth + cloud1ImageWidth) / cloud1Speed)) * 1000;
        cloud2Duration = ((int) ((cloud2MarginLeft + cloud2ImageWidth) / cloud2Speed)) * 1000;
        random = new RandomUtils();
        deerMarginTop = getResources().getDimension(R.dimen.overcast_deer_margin_top);
        deer_head_pivot_x = getResources().getDimension(R.dimen.deer_head_pivot_x);
        deer_head_pivot_y = getResources().getDimension(R.dimen.deer_head_pivot_y);
        deer_tail_pivot_x = getResources().getDimension(R.dimen.deer_tail_pivot_x);
        deer_tail_pivot_y = getResources().getDimension(R.dimen.deer_tail_pivot_y);
    }

    /**
     * 循环播放鹿头摆动
     */
    private void repeatDeerHeadAnimation() {
        // Builds a new set on each call and adds it to repeatAnimatorList. The first swing starts
        // 1000 ms after this call, and each end schedules the next.
        deerHeadAnimator = getDeerHeadAnimation();
        deerHeadAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The restart is posted 50 ms later on the head view's queue instead of running
                // inside the end callback, and it checks isStart at that time, not at the end.
                iv_deer_head.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isStart) {
                            return;
                        }
                        // The random pick is in seconds and the factor 1000 makes it milliseconds;
                        // a pick of 4.5 delays the next swing by 4500 ms. The same set is reused,
                        // so its delay is replaced before each start.
                        deerHeadAnimator.setStartDelay((long) (1000 * random.randomFloatRange(MIN_DEER_INTERVAL, MAX_DEER_INTERVAL)));
                        deerHeadAnimator.start();
                    }
                }, 50);
            }
        });
        repeatAnimatorList.add(deerHeadAnimator);
        deerHeadAnimator.setStartDelay(1000);
        deerHeadAnimator.start();
    }


    /**
     * 循环播放摇鹿尾巴
     */
    private void repeatDeerTailAnimation() {
        // Same loop pattern as the head. The tail draws its own random delay, so the two loops
        // drift out of step after the shared 1000 ms first delay.
        deerTailAnimator = getDeerTailAnimation();
        deerTailAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                iv_deer_tail.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isStart) {
                            return;
                        }
                        deerTailAnimator.setStartDelay((long) (1000 * random.randomFloatRange(MIN_DEER_INTERVAL, MAX_DEER_INTERVAL)));
                        deerTailAnimator.start();
                    }
                }, 50);
            }
        });
        repeatAnimatorList.add(deerTailAnimator);
        deerTailAnimator.setStartDelay(1000);
        deerTailAnimator.start();
    }

    /**
     * 大橡果进入动画
     */
    private void startAcorn1Animation() {
        // The fade-in takes 200 ms while the big acorn falls from 410 px above its place with
        // accelerating speed for 580 ms. It then rises 4 px in 140 ms and settles in 180 ms, 900
        // ms in total.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(iv_acorn_big, View.ALPHA, 0f, 1f).setDuration(200);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(iv_acorn_big, ImageView.TRANSLATION_Y, -410f, 0f).setDuration(580);
        animator1.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(iv_acorn_big, ImageView.TRANSLATION_Y, -4f).setDuration(140);
        animator2.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(iv_acorn_big, ImageView.TRANSLATION_Y, 0f).setDuration(180);
        animator3.setInterpolator(new DecelerateInterpolator());
        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.playSequentially(animator1, animator2, animator3);
        animator1 = ObjectAnimator.ofFloat(iv_acorn_big, ImageView.ROTATION, 390).setDuration(580);
        animator1.setInterpolator(new AccelerateDecelerateInterpolator());
        animator2 = ObjectAnimator.ofFloat(iv_acorn_big, ImageView.ROTATION, 360).setDuration(200);
        animator2.setInterpolator(new AccelerateDecelerateInterpolator());
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet1.playSequentially(animator1, animator2);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alpha, animatorSet1, animatorSet2);
        // 860 ms is later than the 740 ms entrance zoom started by onEnter at the same moment, so
        // the acorn falls onto an already settled scene.
        animatorSet.setStartDelay(860);
        animatorSet.start();
    }

    /**
     * 大橡果刷新动画
     */
    private void startAcorn1RefreshAnimation() {
        // Single-value steps start from the current translation, so a hop begun while
        // onPull(offset) holds an offset starts from there. The steps rise 60 px in 200 ms, fall
        // in 200 ms, make a 10 px rebound in 100 ms and settle in 80 ms: 580 ms after a 180 ms
        // delay.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(iv_acorn_big, ImageView.TRANSLATION_Y, -60f).setDuration(200);
        animator1.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(iv_acorn_big, ImageView.TRANSLATION_Y, 0f).setDuration(200);
        animator2.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(iv_acorn_big, ImageView.TRANSLATION_Y, -10f).setDuration(100);
        animator3.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(iv_acorn_big, ImageView.TRANSLATION_Y, 0f).setDuration(80);
        animator4.setInterpolator(new DecelerateInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animator1, animator2, animator3, animator4);
        animatorSet.setStartDelay(180);
        animatorSet.start();
    }

    /**
     * 小橡果进入动画
     */
    private void startAcorn2Animation() {
        //小橡果alpha从0-1变化
        ObjectAnimator alpha = ObjectAnimator.ofFloat(iv_acorn_small, View.ALPHA, 0f, 1f).setDuration(200);
        //小橡果移动
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(iv_acorn_small, ImageView.TRANSLATION_Y, -472f, 0f).setDuration(580);
        // The small acorn falls from 472 px, higher than the big one's 410 px, and its set starts
        // 160 ms later, so it lands after the big acorn.
        animator1.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(iv_acorn_small, ImageView.TRANSLATION_Y, -4f).setDuration(140);
        animator2.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(iv_acorn_small, ImageView.TRANSLATION_Y, 0f).setDuration(180);
        animator3.setInterpolator(new DecelerateInterpolator());
        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.playSequentially(animator1, animator2, animator3);
        //小橡果旋转
        animator1 = ObjectAnimator.ofFloat(iv_acorn_small, ImageView.ROTATION, 390).setDuration(580);
        animator1.setInterpolator(new AccelerateDecelerateInterpolator());
        animator2 = ObjectAnimator.ofFloat(iv_acorn_small, ImageView.ROTATION, 360).setDuration(200);
        animator2.setInterpolator(new AccelerateDecelerateInterpolator());
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet1.playSequentially(animator1, animator2);
        //融合动画，小橡果透明度，移动，旋转
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alpha, animatorSet1, animatorSet2);
        //延迟1020ms播放
        animatorSet.setStartDelay(1020);
        animatorSet.start();
    }

    /**
     * 小橡果刷新动画
     */
    private void startAcorn2RefreshAnimation() {
        // A taller and slower hop than the big acorn's: 90 px instead of 60, with 240+240+140+140
        // = 760 ms of steps against 580 ms, so the two acorns in onPull end out of step.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(iv_acorn_small, ImageView.TRANSLATION_Y, -90f).setDuration(240);
        animator1.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(iv_acorn_small, ImageView.TRANSLATION_Y, 0f).setDuration(240);
        animator2.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(iv_acorn_small, ImageView.TRANSLATION_Y, -10f).setDuration(140);
        animator3.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(iv_acorn_small, ImageView.TRANSLATION_Y, 0f).setDuration(140);
        animator4.setInterpolator(new DecelerateInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animator1, animator2, animator3, animator4);
        animatorSet.setStartDelay(180);
        animatorSet.start();
    }

    /**
     * 两个橡果的刷新动画
     */
    private void startAcornRefreshAnimation() {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(iv_acorn_big, ImageView.TRANSLATION_Y, -60f).setDuration(500);
        animator1.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(iv_acorn_big, ImageView.TRANSLATION_Y, 0f).setDuration(380);
        animator2.setInterpolator(new BounceInterpolator());
        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.playSequentially(animator1, animator2);
        animator1 = ObjectAnimator.ofFloat(iv_acorn_small, ImageView.TRANSLATION_Y, -90f).setDuration(520);
        animator1.setInterpolator(new DecelerateInterpolator());
        animator2 = ObjectAnimator.ofFloat(iv_acorn_small, ImageView.TRANSLATION_Y, 0f).setDuration(540);
        animator2.setInterpolator(new BounceInterpolator());
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet1.playSequentially(animator1, animator2);
        animatorSet1.start();
        animatorSet2.start();
    }

    /**
     * 橡果阴影入场
     */
    private void startAcornShadow() {
        // The fade runs from 990 ms to 1430 ms after the call. The big acorn's fall, 860 + 580,
        // ends at 1440 ms, so the shadow is fully shown just as the acorn lands.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(iv_acorn_shadow, View.ALPHA, 0f, 1f).setDuration(440);
        alpha.setStartDelay(990);
        alpha.start();
    }

    /**
     * 云朵1循环
     */
    private void startCloud1Animation() {
        // Each call moves the cloud one screen width right of its layout position and creates a
        // new animator to one cloud width left of it. No interpolator is set, so the ValueAnimator
        // default eases it in and out, unlike the linear entrance.
        iv_cloud1.setTranslationX(screenWidth);
        iv_cloud1.setVisibility(VISIBLE);
        translate = ObjectAnimator.ofFloat(iv_cloud1, View.TRANSLATION_X, -cloud1ImageWidth).setDuration(cloud1Duration);
        translate.addListener(new SimpleAnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // The restart is posted 50 ms after the end and happens only if isStart is still
                // true then; otherwise the cloud waits for onActivityResumed.
                iv_cloud1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isStart) {
                            translate.start();
                        }
                    }
                }, 50);
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        // Registering the animator lets the inherited pause and resume helpers, called from the
        // pull and swipe callbacks, reach the cloud loop.
        repeatAnimatorList.add(translate);
        translate.start();
    }

    /**
     * 云朵入场
     */
    private void startEnterCloudAnimation() {
        // The entrance moves the cloud linearly from its current offset to one cloud width left,
        // over cloudEnterDuration, while it fades in over 500 ms. Both start 480 ms after the
        // call.
        iv_cloud1.setVisibility(VISIBLE);
        ObjectAnimator translate = ObjectAnimator.ofFloat(iv_cloud1, View.TRANSLATION_X, -cloud1ImageWidth).setDuration(cloudEnterDuration);
        translate.setInterpolator(new LinearInterpolator());
        ObjectAnimator alpha = ObjectAnimator.ofFloat(iv_cloud1, View.ALPHA, 0.0f, 1.0f);
        alpha.setDuration(500);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(alpha, translate);
        // When the entrance ends, the cloud is handed to the loop, which jumps it to the right
        // edge first, so the loop never starts from mid-screen.
        set.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startCloud1Animation();
            }
        });
        set.setStartDelay(480);
        if (!repeatAnimatorList.contains(set)) {
            repeatAnimatorList.add(set);
        }
        set.start();
    }

    /**
     * 组合缩放，透明转换，入场效果
     *
     * @param v 执行视图
     */
    private void startEnterScaleAnimation(View v) {
        // Scales the view from twice its size to normal over 740 ms while it fades in over 460 ms.
        // The pivots set by the layout listener make it shrink toward the top centre.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, View.SCALE_X, 2f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, View.SCALE_Y, 2f, 1.0f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(v, View.ALPHA, 0.0f, 1.0f);
        scaleX.setDuration(740);
        scaleY.setDuration(740);
        alpha.setDuration(460);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.playTogether(scaleX, scaleY, alpha);
        // The deer head and tail loops begin only once the enter zoom has finished. onEnter zooms
        // the content and the deer together, so only the deer's zoom starts them, once.
        animatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (v == deer_layout) {
                    repeatDeerHeadAnimation();
                    repeatDeerTailAnimation();
                }
            }
        });
        animatorSet.start();
    }

    /**
     * 用户离开视图，停止内部动画的循环播放
     */
    @Override
    public void onActivityPause() {
        // This only stops the loops from rescheduling. Running animators continue, and a loop that
        // ends while this is false is started again by onActivityResumed.
        isStart=false;
    }

    /**
     * 用户重新回到视图，允许内部动画继续循环
     */
    @Override
    public void onActivityResumed() {
        // The flag is set before restarting, so the end callbacks of the restarted loops post
        // their next runs.
        isStart=true;
        restartEndedAnimators(Arrays.asList(deerHeadAnimator, deerTailAnimator, translate));
    }

    @Override
    public void onCollapse() {

    }

    @Override
    protected void onDetachedFromWindow() {
        // isStart is cleared first so any restart Runnable already posted returns without
        // starting. The list is cleared after the inherited pause so that pause still reaches the
        // loops.
        super.onDetachedFromWindow();
        isStart = false;
        pauseRepeatAnimator();
        getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        repeatAnimatorList.clear();
        onDetachAnimator(iv_deer_tail, deerTailAnimator);
        onDetachAnimator(iv_deer_head, deerHeadAnimator);
        onDetachAnimator(iv_cloud1, translate);
    }

    @Override
    public void onEnter() {
        // Both zooms start on the same call and run together. The acorns, shadow and cloud wait on
        // their own start delays measured from here.
        startEnterScaleAnimation(iv_content);
        startEnterScaleAnimation(deer_layout);
        startAcorn1Animation();
        startAcorn2Animation();
        startAcornShadow();
        startEnterCloudAnimation();
    }

    @Override
    public void onExpand() {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    @Override
    public void onPageSelected() {
        // Sets alpha to 1 directly instead of playing the entrance. After
        // START_REPEAT_ANIMATION_DELAY it starts fresh deer loops and a new cloud entrance, each
        // added to repeatAnimatorList again.
        deer_layout.setAlpha(1.0f);
        iv_content.setAlpha(1.0f);
        iv_acorn_shadow.setAlpha(1.0f);
        iv_acorn_big.setAlpha(1.0f);
        iv_acorn_small.setAlpha(1.0f);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                repeatDeerTailAnimation();
                repeatDeerHeadAnimation();
                startEnterCloudAnimation();
            }
        }, START_REPEAT_ANIMATION_DELAY);
    }

    @Override
    public void onPull() {
        // Both acorns hop together: the big one for 580 ms and the small one for 760 ms, each
        // after a 180 ms delay.
        startAcorn1RefreshAnimation();
        startAcorn2RefreshAnimation();
    }

    @Override
    public void onPull(float offset) {
        Log.e("onPull","onPull:"+offset);
        // Only a non-negative offset moves the scene. An offset of 120 shifts the content, deer,
        // both acorns and the shadow 120 px down; a negative offset leaves their last translation,
        // and the cloud is never moved here.
        if (offset >= 0) {
            iv_content.setTranslationY(offset);
            deer_layout.setTranslationY(offset);
            iv_acorn_small.setTranslationY(offset);
            iv_acorn_big.setTranslationY(offset);
            iv_acorn_shadow.setTranslationY(offset);
        }
        // Loops pause for any positive offset and resume at 0 or below, so returning to 0 restarts
        // the deer and cloud motion.
        if(offset>0){
            pauseRepeatAnimator();
        }else {
            resumeRepeatAnimator();
        }

    }

    @Override
    public void onTransformX(float ratio) {
        // Loops resume at exactly 0 or 1 and pause for any ratio below 1, negatives included: 0.5
        // pauses them, and ratios above 1 change nothing.
        if (ratio == 0 || ratio == 1) {
            resumeRepeatAnimator();
        } else if (ratio < 1) {
            pauseRepeatAnimator();
        }
    }

    @Override
    public void onTransformY(float ratio) {
        // Any vertical ratio other than exactly 0 pauses the loops; they resume only when it
        // returns to 0.
        if (ratio == 0) {
            resumeRepeatAnimator();
        } else {
            pauseRepeatAnimator();
        }
    }
}
