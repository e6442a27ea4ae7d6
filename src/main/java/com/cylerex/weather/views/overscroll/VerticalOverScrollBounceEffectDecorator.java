package com.cylerex.weather.views.overscroll;

import android.view.MotionEvent;
import android.view.View;

/**
 * OverScroll decorator that implements "over-scroll bounce" for vertical scrolling components
 * by translating the wrapped view along the Y axis.
 */
public class VerticalOverScrollBounceEffectDecorator extends OverScrollBounceEffectDecoratorBase {
	/**
	 * Constructs a {@link VerticalOverScrollBounceEffectDecorator} for given over-scrollable view with default parameters.
	 *
	 * @param viewAdapter An adapter that wraps the over-scrollable view.
	 */
	public VerticalOverScrollBounceEffectDecorator(IOverScrollDecoratorAdapter viewAdapter) {
		this(viewAdapter, 3.0f, 1.0f, -2.0f);
	}

	/**
	 * Constructs a {@link VerticalOverScrollBounceEffectDecorator} for given over-scrollable view.
	 *
	 * @param viewAdapter An adapter that wraps the over-scrollable view.
	 */
	public VerticalOverScrollBounceEffectDecorator(IOverScrollDecoratorAdapter viewAdapter, float touchDragRatioFwd, float touchDragRatioBck, float decelerateFactor) {
		// The base constructor takes decelerateFactor first, ahead of the drag ratios.
		super(viewAdapter, decelerateFactor, touchDragRatioFwd, touchDragRatioBck);
	}

	/**
	 * Over-scroll animations for this decorator drive View.TRANSLATION_Y.
	 */
	protected AnimationAttributes createAnimationAttributes() {
		return new AnimationAttributesVertical();
	}

	protected MotionAttributes createMotionAttributes() {
		return new MotionAttributesVertical();
	}

	protected void translateView(View view, float offset) {
		view.setTranslationY(offset);
	}

	protected void translateViewAndEvent(View view, float offset, MotionEvent ev) {
		// The event was placed for the view's old translation: it moves by the view's move back.
		ev.offsetLocation(0, view.getTranslationY() - offset);
		view.setTranslationY(offset);
	}

	protected static class AnimationAttributesVertical extends AnimationAttributes {
		public AnimationAttributesVertical() {
			mProperty = View.TRANSLATION_Y;
		}

		/**
		 * Snapshots the current Y translation and the view height as the largest offset.
		 */
		protected void init(View view) {
			/**
			 *mAbsOffset：距离当前位置
			 *mMaxOffset:最大偏移量
			 */
			mAbsOffset = view.getTranslationY();
			mMaxOffset = view.getHeight();
		}
	}

	protected static class MotionAttributesVertical extends MotionAttributes {
		@Override
		public boolean init(View view, MotionEvent ev) {
			// At least one historical sample is needed to get a delta, so the first event of a
			// move can't start over-scroll.
			if (ev.getHistorySize() == 0)
				return false;

			float xDelta = ev.getX(0) - ev.getHistoricalX(0, 0);
			float yDelta = ev.getY(0) - ev.getHistoricalY(0, 0);
			// Moves that are mostly horizontal, for example dx 12 against dy 5, are not claimed.
			if (Math.abs(xDelta) > Math.abs(yDelta))
				return false;

			mAbsOffset = view.getTranslationY();
			mDeltaOffset = yDelta;
			// A positive delta means the finger moved down the screen, so mDir is true.
			mDir = mDeltaOffset > 0;
			return true;
		}
	}
}
