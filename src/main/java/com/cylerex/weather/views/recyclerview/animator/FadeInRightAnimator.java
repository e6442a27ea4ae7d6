/*
 * Adds and removes start at once on the view's own property animator instead of waiting for
 * runPendingAnimations, and each running slide is kept in mRunning. When a slide ends, through its
 * listener or through endAnimation, finish restores the view and dispatches the matching add or
 * remove finish. Once nothing is left running here or in DefaultItemAnimator, finish also sends
 * the all-finished callback.
 */
package com.cylerex.weather.views.recyclerview.animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Added rows fade in from the right, removed rows fade out to the right, on the given
 * interpolator. Moves and changes animate as in DefaultItemAnimator.
 */
public class FadeInRightAnimator extends DefaultItemAnimator {
    private final Interpolator mInterpolator;
    /** Rows sliding now, each with true when it is coming in. */
    private final Map<RecyclerView.ViewHolder, Boolean> mRunning = new HashMap<>();

    public FadeInRightAnimator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // A slide still running for this holder is finished before the new one is recorded.
        endAnimation(holder);
        holder.itemView.setAlpha(0);
        // Starts a quarter of the root view's width to the right, so a 1080-pixel-wide root gives
        // 270 pixels.
        holder.itemView.setTranslationX(holder.itemView.getRootView().getWidth() * .25f);
        slide(holder, true);
        // False tells RecyclerView there is nothing left for runPendingAnimations, since the slide
        // is already running.
        return false;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        slide(holder, false);
        return false;
    }

    private void slide(final RecyclerView.ViewHolder holder, boolean add) {
        View view = holder.itemView;
        mRunning.put(holder, add);
        view.animate().alpha(add ? 1 : 0).translationX(add ? 0 : view.getRootView().getWidth() * .25f)
                .setInterpolator(mInterpolator).setDuration(add ? getAddDuration() : getRemoveDuration())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        finish(holder);
                    }
                }).start();
    }

    private void finish(RecyclerView.ViewHolder holder) {
        Boolean add = mRunning.remove(holder);
        // A finished holder is no longer in mRunning, so a second call for it, such as a listener
        // that fires after endAnimation, does nothing.
        if (add == null) {
            return;
        }
        View view = holder.itemView;
        // Clearing the listener keeps it from reaching a later animation on the same view, and
        // alpha and translation are reset so a recycled view shows normally.
        view.animate().setListener(null);
        view.setAlpha(1);
        view.setTranslationX(0);
        if (add) {
            dispatchAddFinished(holder);
        } else {
            dispatchRemoveFinished(holder);
        }
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        if (mRunning.containsKey(item)) {
            // A slide not started yet ends without calling its listener.
            item.itemView.animate().cancel();
            finish(item);
        }
        super.endAnimation(item);
    }

    @Override
    public void endAnimations() {
        // Walks a copy because endAnimation removes each holder from mRunning.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mRunning.keySet())) {
            endAnimation(holder);
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        return !mRunning.isEmpty() || super.isRunning();
    }
}
