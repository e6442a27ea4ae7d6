package com.cylerex.weather.views.overscroll;

import android.view.View;

/**
 * Tells a decorator which view it moves and whether that view's content is at either end.
 */
public interface IOverScrollDecoratorAdapter {

    View getView();

    boolean isInAbsoluteStart();

    boolean isInAbsoluteEnd();
}
