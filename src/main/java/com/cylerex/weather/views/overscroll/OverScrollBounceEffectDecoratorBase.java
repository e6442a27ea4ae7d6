package com.cylerex.weather.views.overscroll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Bounce over-scroll: a drag past either end of the content moves the whole view, slowed by the
 * drag ratios, and on release the view springs back to where the drag found it. Subclasses say
 * along which axis.
 */
public abstract class OverScrollBounceEffectDecoratorBase implements IOverScrollDecor, View.OnTouchListener {

    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAG_START_SIDE = 1;
    public static final int STATE_DRAG_END_SIDE = 2;
    public static final int STATE_BOUNCE_BACK = 3;

    private static final int MIN_BOUNCE_BACK_DURATION_MS = 200;
    private static final int MAX_BOUNCE_BACK_DURATION_MS = 800;

    /**
     * One move event along the decorator's axis: the view's offset, the finger's delta and its
     * direction (true = away from the start side, the way that over-scrolls the start).
     */
    protected abstract static class MotionAttributes {
        protected float mAbsOffset;
        protected float mDeltaOffset;
        protected boolean mDir;

        protected abstract boolean init(View view, MotionEvent event);
    }

    /**
     * The animated property, the view's offset now and the largest offset it can have.
     */
    protected abstract static class AnimationAttributes {
        protected Property<View, Float> mProperty;
        protected float mAbsOffset;
        protected float mMaxOffset;

        protected abstract void init(View view);
    }

    protected final IOverScrollDecoratorAdapter mViewAdapter;
    protected final MotionAttributes mMotionAttributes;
    protected final AnimationAttributes mAnimationAttributes;
    /** Negative: the spring-back slows down by its size as the view comes to rest. */
    protected final float mDecelerateFactor;
    /** A finger move of this many pixels moves the view one pixel further out. */
    protected final float mTouchDragRatioFwd;
    /** A finger move of this many pixels moves the view one pixel back in. */
    protected final float mTouchDragRatioBck;

    protected IOverScrollUpdateListener mUpdateListener;
    protected int mState = STATE_IDLE;
    private boolean mDragDir;
    private float mStartOffset;
    private int mPointerId;
    private final int mOriginalOverScrollMode;

    public OverScrollBounceEffectDecoratorBase(IOverScrollDecoratorAdapter viewAdapter, float decelerateFactor, float touchDragRatioFwd, float touchDragRatioBck) {
        mViewAdapter = viewAdapter;
        mDecelerateFactor = decelerateFactor;
        mTouchDragRatioFwd = touchDragRatioFwd;
        mTouchDragRatioBck = touchDragRatioBck;
        mMotionAttributes = createMotionAttributes();
        mAnimationAttributes = createAnimationAttributes();

        View view = viewAdapter.getView();
        mOriginalOverScrollMode = view.getOverScrollMode();
        view.setOnTouchListener(this);
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void setOverScrollUpdateListener(IOverScrollUpdateListener listener) {
        mUpdateListener = listener;
    }

    @Override
    public void detach() {
        View view = mViewAdapter.getView();
        view.setOnTouchListener(null);
        view.setOverScrollMode(mOriginalOverScrollMode);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                return onMove(v, event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == STATE_DRAG_START_SIDE || mState == STATE_DRAG_END_SIDE) {
                    bounceBack(v);
                }
                return false;
            default:
                return false;
        }
    }

    private boolean onMove(View view, MotionEvent event) {
        if (mState == STATE_BOUNCE_BACK) {
            return true;
        }
        if (!mMotionAttributes.init(view, event)) {
            return mState != STATE_IDLE;
        }
        if (mState == STATE_IDLE) {
            // Over-scroll starts only when the finger pulls away from an end the content is at.
            boolean atStart = mMotionAttributes.mDir && mViewAdapter.isInAbsoluteStart();
            if (!atStart && !(!mMotionAttributes.mDir && mViewAdapter.isInAbsoluteEnd())) {
                return false;
            }
            mDragDir = mMotionAttributes.mDir;
            mStartOffset = mMotionAttributes.mAbsOffset;
            mPointerId = event.getPointerId(0);
            mState = atStart ? STATE_DRAG_START_SIDE : STATE_DRAG_END_SIDE;
        } else if (mPointerId != event.getPointerId(0)) {
            bounceBack(view);
            return true;
        }

        float ratio = mMotionAttributes.mDir == mDragDir ? mTouchDragRatioFwd : mTouchDragRatioBck;
        float offset = mMotionAttributes.mAbsOffset + mMotionAttributes.mDeltaOffset / ratio;
        if (mDragDir ? offset <= mStartOffset : offset >= mStartOffset) {
            // Back where the drag began: the view takes the event and scrolls its content again.
            translateViewAndEvent(view, mStartOffset, event);
            mState = STATE_IDLE;
            notifyUpdate(mStartOffset);
            return false;
        }
        if (view.getParent() != null) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
        }
        translateView(view, offset);
        notifyUpdate(offset);
        return true;
    }

    private void bounceBack(View view) {
        mState = STATE_BOUNCE_BACK;
        mAnimationAttributes.init(view);
        float distance = Math.abs(mAnimationAttributes.mAbsOffset - mStartOffset);
        float share = mAnimationAttributes.mMaxOffset > 0 ? Math.min(1f, distance / mAnimationAttributes.mMaxOffset) : 0f;

        ObjectAnimator animator = ObjectAnimator.ofFloat(view, mAnimationAttributes.mProperty, mStartOffset);
        animator.setDuration(Math.max(MIN_BOUNCE_BACK_DURATION_MS, (long) (MAX_BOUNCE_BACK_DURATION_MS * share)));
        animator.setInterpolator(new DecelerateInterpolator(-mDecelerateFactor));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                notifyUpdate((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mState = STATE_IDLE;
                notifyUpdate(mStartOffset);
            }
        });
        animator.start();
    }

    private void notifyUpdate(float offset) {
        if (mUpdateListener != null) {
            mUpdateListener.onOverScrollUpdate(this, mState, offset);
        }
    }

    protected abstract MotionAttributes createMotionAttributes();

    protected abstract AnimationAttributes createAnimationAttributes();

    protected abstract void translateView(View view, float offset);

    protected abstract void translateViewAndEvent(View view, float offset, MotionEvent event);
}
