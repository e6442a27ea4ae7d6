package com.cylerex.weather.views.overscroll;

import android.view.MotionEvent;
import android.view.View;

/**
 * The bounce along the X axis, for horizontally scrolling views such as a ViewPager.
 */
public class HorizontalOverScrollBounceEffectDecorator extends OverScrollBounceEffectDecoratorBase {

    public HorizontalOverScrollBounceEffectDecorator(IOverScrollDecoratorAdapter viewAdapter) {
        super(viewAdapter, -2.0f, 3.0f, 1.0f);
    }

    protected AnimationAttributes createAnimationAttributes() {
        return new AnimationAttributesHorizontal();
    }

    protected MotionAttributes createMotionAttributes() {
        return new MotionAttributesHorizontal();
    }

    protected void translateView(View view, float offset) {
        view.setTranslationX(offset);
    }

    protected void translateViewAndEvent(View view, float offset, MotionEvent ev) {
        // The event was placed for the view's old translation: it moves by the view's move back.
        ev.offsetLocation(view.getTranslationX() - offset, 0);
        view.setTranslationX(offset);
    }

    protected static class AnimationAttributesHorizontal extends AnimationAttributes {
        public AnimationAttributesHorizontal() {
            mProperty = View.TRANSLATION_X;
        }

        protected void init(View view) {
            mAbsOffset = view.getTranslationX();
            mMaxOffset = view.getWidth();
        }
    }

    protected static class MotionAttributesHorizontal extends MotionAttributes {
        @Override
        public boolean init(View view, MotionEvent ev) {
            if (ev.getHistorySize() == 0)
                return false;

            float xDelta = ev.getX(0) - ev.getHistoricalX(0, 0);
            float yDelta = ev.getY(0) - ev.getHistoricalY(0, 0);
            // Moves that are mostly vertical are not claimed.
            if (Math.abs(yDelta) > Math.abs(xDelta))
                return false;

            mAbsOffset = view.getTranslationX();
            mDeltaOffset = xDelta;
            mDir = mDeltaOffset > 0;
            return true;
        }
    }
}
