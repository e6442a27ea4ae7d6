package com.cylerex.weather.views.overscroll;

/**
 * An over-scroll effect attached to a view.
 */
public interface IOverScrollDecor {

    void setOverScrollUpdateListener(IOverScrollUpdateListener listener);

    /**
     * Takes the effect off the view and gives the view back its own over-scroll.
     */
    void detach();
}
