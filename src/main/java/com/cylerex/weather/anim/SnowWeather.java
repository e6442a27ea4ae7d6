/*
 * Layered snow scene made of content, mountain and train images over a SnowView. On entry the two
 * images fade in and scale. When that set ends, or after a delay once the page is selected, a
 * repeating phase begins: the train slides across the screen again and again, and the snow layer
 * fades in and starts falling. Pull and page-transform callbacks pause this phase and stop the
 * snow during a drag, and restart them when the gesture settles.
 */
package com.cylerex.weather.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cylerex.weather.R;
import com.cylerex.weather.util.RandomUtils;

public class SnowWeather extends BaseWeather {

    private ImageView mContentIV;
    private ImageView mMountainIV;
    private ImageView mTrainIV;
    private SnowView mSnowView;

    private ObjectAnimator animator;

    private boolean isPullAnimator = false;

    private RandomUtils random;

    public SnowWeather(Context context) {
        super(context);
        init(context);
    }

    public SnowWeather(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SnowWeather(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private int wm_width = 0;
    private void init(Context context){
        // The screen width is read once here and used as the far end of the train's path.
        wm_width = ((WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        random = new RandomUtils();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContentIV = findViewById(R.id.a_snow_content);
        mMountainIV = findViewById(R.id.a_snow_mountain);
        mTrainIV = findViewById(R.id.a_snow_train);
        mSnowView = findViewById(R.id.snow_view);
        getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    private ViewTreeObserver.OnGlobalLayoutListener listener= new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Pivots at top centre anchor any scaling of these images to their top edge. They are
            // reapplied after every layout so they follow the measured width.
            mContentIV.setPivotX(mContentIV.getMeasuredWidth()/2);
            mContentIV.setPivotY(0);

            mMountainIV.setPivotX(mMountainIV.getMeasuredWidth()/2);
            mMountainIV.setPivotY(0);

        }
    };

    @Override
    public void onPull() {

    }

    @Override
    public void onPull(float percent) {
        // Values of zero or more shift all four layers down by that amount; negative values leave
        // them in place.
        if(percent>=0){
            mContentIV.setTranslationY(percent);
            mMountainIV.setTranslationY(percent);
            mTrainIV.setTranslationY(percent);
            mSnowView.setTranslationY(percent);
        }
        // A positive pull pauses everything and sets the flag; zero or less is treated as a
        // release.
        if(percent > 0){
            pauseRepeatAnimator();
            mSnowView.stopAnim();
            isPullAnimator = true;
        }else{
            // Resumes 1.5 s after a release, only if a pull had paused things. The flag is cleared
            // so that several releases restart only once.
            mContentIV.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isPullAnimator){
                        resumeRepeatAnimator();
                        mSnowView.startAnim();
                        isPullAnimator = false;
                    }
                }
            }, 1500);
        }
    }

    @Override
    public void onTransformX(float percent) {
        // Resting exactly at either page edge (0 or 1) resumes. Any other value below 1, negatives
        // included, pauses. Values above 1 change nothing.
        if(percent == 0 || percent == 1){
            resumeRepeatAnimator();
            mSnowView.startAnim();
        }else if(percent < 1){
            pauseRepeatAnimator();
            mSnowView.stopAnim();
        }
    }

    @Override
    public void onTransformY(float percent) {
        if(percent == 0){
            resumeRepeatAnimator();
            mSnowView.startAnim();
        }else{
            pauseRepeatAnimator();
            mSnowView.stopAnim();
        }
    }

    @Override
    public void onExpand() {

    }

    @Override
    public void onCollapse() {

    }

    @Override
    public void onEnter() {
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator contentAlpha = ObjectAnimator.ofFloat(mContentIV, View.ALPHA, 1f);
        contentAlpha.setDuration(460);
        
        AnimatorSet scaleContent = getScaleAnimator(mContentIV);

        ObjectAnimator mountainAlpha = ObjectAnimator.ofFloat(mMountainIV, View.ALPHA, 1f);
        mountainAlpha.setDuration(460);

        AnimatorSet scaleMountainSet = getScaleAnimator(mMountainIV);

        // The 460 ms fades and both scale sets run as one set, and the end of that set starts the
        // repeating phase.
        set.playTogether(contentAlpha, scaleContent, mountainAlpha, scaleMountainSet);
        set.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                startRepeatAnimator();
            }
        });
        set.start();
    }

    @Override
    public void onPageSelected() {
        mContentIV.setAlpha(1);
        mMountainIV.setAlpha(1);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startRepeatAnimator();
            }
        }, START_REPEAT_ANIMATION_DELAY);

    }

    private void startRepeatAnimator(){
        startTrainAnimator(0);
        // This local variable hides the train field. The snow fades from 0 to 1 over 300 ms, and
        // its fall begins when the fade starts.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mSnowView, View.ALPHA, 0f, 1f)
                        .setDuration(300);
        animator.addListener(new SimpleAnimatorListener(){
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mSnowView.startAnim();
            }
        });
        animator.start();
    }

    private void startTrainAnimator(int startDelay){
        // The path runs from fully off the left edge to fully past the right. Example: a 200 px
        // train on a 1080 px screen goes from −200 to 1280 over 6 s.
        final int start = - mTrainIV.getMeasuredWidth();
        final int end = wm_width +  mTrainIV.getMeasuredWidth();
        animator = ObjectAnimator.ofFloat(mTrainIV, View.TRANSLATION_X, start, end);
        animator.setDuration(6000);
        animator.addListener(new SimpleAnimatorListener(){
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mTrainIV.setAlpha(1f);
                mTrainIV.setTranslationX(start);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
               // Restarts after randomIntRange(3, 6) seconds. The field is read here, so this
               // restarts whichever animator startTrainAnimator created last.
               int delay = random.randomIntRange(3,6);
                animator.setStartDelay(delay * 1000);
                animator.start();
            }
        });
        animator.setStartDelay(startDelay);
        animator.start();
        // Added to repeatAnimatorList, which onDetachedFromWindow clears.
        repeatAnimatorList.add(animator);
    }


    @Override
    public void onActivityResumed() {

    }

    @Override
    public void onActivityPause() {

    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the repeating phase, drops its tracked animators, stops the snow loop and removes
        // the layout listener that onFinishInflate added.
        pauseRepeatAnimator();
        repeatAnimatorList.clear();
        mSnowView.stopAnim();
        getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        onDetachAnimator(mTrainIV, animator);
    }

    public void startSnowAnimator(){
        // mSnowView is set only in onFinishInflate, so a call made before inflation does nothing.
        if(mSnowView != null){
            mSnowView.startAnim();
        }
    }

    public void stopSnowAnimator(){
        if(mSnowView != null){
            mSnowView.stopAnim();
        }
    }
}
