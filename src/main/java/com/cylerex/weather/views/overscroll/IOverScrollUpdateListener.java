package com.cylerex.weather.views.overscroll;

/**
 * Told of each new over-scroll offset, in the decor's state at that moment.
 */
public interface IOverScrollUpdateListener {
    void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset);
}
