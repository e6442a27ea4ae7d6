package com.cylerex.weather.views.overscroll;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the bounce over-scroll on a list or a pager.
 */
public class OverScrollDecoratorHelper {

    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;

    public static IOverScrollDecor setUpOverScroll(RecyclerView recyclerView, int orientation) {
        if (orientation == ORIENTATION_HORIZONTAL) {
            return new HorizontalOverScrollBounceEffectDecorator(new ScrollingViewAdapter(recyclerView, true));
        }
        return new VerticalOverScrollBounceEffectDecorator(new ScrollingViewAdapter(recyclerView, false));
    }

    public static IOverScrollDecor setUpOverScroll(ViewPager viewPager) {
        return new HorizontalOverScrollBounceEffectDecorator(new ScrollingViewAdapter(viewPager, true));
    }

    /**
     * A view is at an end when it can scroll no further that way (a ViewPager: on its first or
     * last page, with no page offset).
     */
    private static class ScrollingViewAdapter implements IOverScrollDecoratorAdapter {
        private final View mView;
        private final boolean mHorizontal;

        ScrollingViewAdapter(View view, boolean horizontal) {
            mView = view;
            mHorizontal = horizontal;
        }

        @Override
        public View getView() {
            return mView;
        }

        @Override
        public boolean isInAbsoluteStart() {
            return mHorizontal ? !mView.canScrollHorizontally(-1) : !mView.canScrollVertically(-1);
        }

        @Override
        public boolean isInAbsoluteEnd() {
            return mHorizontal ? !mView.canScrollHorizontally(1) : !mView.canScrollVertically(1);
        }
    }
}
