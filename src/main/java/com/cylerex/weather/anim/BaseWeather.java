/*
 * Base class for weather scene views. Subclasses implement the entrance, pull, transform, page and
 * lifecycle hooks that the container forwards to them. Looping animators go in repeatAnimatorList,
 * which the shared pause, resume and clear helpers walk. getScaleAnimator supplies a shrink-in
 * effect.
 */
package com.cylerex.weather.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseWeather extends FrameLayout {
    protected static final int START_REPEAT_ANIMATION_DELAY = 800;
    /**
     * Subclasses add their looping animators here, so the pause, resume and clear helpers can
     * reach them.
     */
    protected List<Animator> repeatAnimatorList = new ArrayList<>();
    public BaseWeather(Context context) {
        super(context);
    }
    public BaseWeather(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseWeather(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void onEnter();

    public abstract void onPull();

    public abstract void onPull(float factor);

    public abstract void onTransformX(float factor);

    public abstract void onTransformY(float factor);

    /**
     * 可见页面变化时回调
     */
    public abstract void onPageSelected();

    public abstract void onActivityPause();

    public abstract void onActivityResumed();

    public abstract void onExpand();

    public abstract void onCollapse();

    protected AnimatorSet getScaleAnimator(View view) {
        // Shrinks the view from twice its size to normal over 740 ms, slowing down at the end.
        AnimatorSet resultSet = new AnimatorSet();
        ObjectAnimator sxAnimator = ObjectAnimator.ofFloat(view, View.SCALE_X, 2, 1);
        ObjectAnimator syAnimator = ObjectAnimator.ofFloat(view, View.SCALE_Y, 2, 1);
        resultSet.playTogether(sxAnimator,syAnimator);
        resultSet.setInterpolator(new DecelerateInterpolator());
        resultSet.setDuration(740);
        return resultSet;
    }

    protected void onDetachAnimator(View view,Animator animator) {
        // clearAnimation affects only view animations. Removing the animator's listeners stops its
        // callbacks from running after detach.
        view.clearAnimation();
        if (animator != null) {
            animator.removeAllListeners();
        }
    }
    public void clearRepeatAnimators() {
        // Listeners are removed and the list is emptied, but the animators themselves are not
        // cancelled here.
        for (Animator repeatAnimator : repeatAnimatorList) {
            repeatAnimator.removeAllListeners();
        }
        repeatAnimatorList.clear();
    }
    protected void pauseRepeatAnimator() {
        for (Animator repeatAnimator : repeatAnimatorList) {
            // Animator.pause does nothing for an animator that has not been started.
            repeatAnimator.pause();
        }
    }
    protected void resumeRepeatAnimator() {
        for (Animator repeatAnimator : repeatAnimatorList) {
            // Only paused animators are resumed; running ones are left as they are.
            if (repeatAnimator.isPaused()) {
                repeatAnimator.resume();
            }
        }
    }

    /**
     * Starts again the loops that have ended, such as one whose restart was skipped while the
     * activity was paused; paused and running ones are left to resumeRepeatAnimator.
     */
    protected void restartEndedAnimators(List<Animator> loops) {
        for (Animator loop : loops) {
            // Null entries are skipped, and started animators are not restarted.
            if (loop != null && !loop.isStarted()) {
                loop.start();
            }
        }
    }
}
