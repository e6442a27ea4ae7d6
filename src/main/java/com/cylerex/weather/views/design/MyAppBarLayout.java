package com.cylerex.weather.views.design;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;

/**
 * The design library's AppBarLayout with listener, behavior and drag callback typed on this class;
 * its own Behavior is attached to it in a CoordinatorLayout.
 */
public class MyAppBarLayout extends AppBarLayout
        implements android.support.design.widget.CoordinatorLayout.AttachedBehavior {

    public interface OnOffsetChangedListener extends BaseOnOffsetChangedListener<MyAppBarLayout> {
    }

    public static class Behavior extends BaseBehavior<MyAppBarLayout> {

        public abstract static class DragCallback extends BaseDragCallback<MyAppBarLayout> {
        }

        public Behavior() {
        }

        public Behavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    public MyAppBarLayout(Context context) {
        super(context);
    }

    public MyAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @NonNull
    @Override
    public android.support.design.widget.CoordinatorLayout.Behavior getBehavior() {
        return new Behavior();
    }
}
