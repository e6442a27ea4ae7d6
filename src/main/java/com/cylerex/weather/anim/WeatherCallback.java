/*
 * Declares the entry, pull, collapse, transform and expand callbacks a weather scene implements.
 */
package com.cylerex.weather.anim;

public interface WeatherCallback {

    void onEnter();

    void onPull(int vel);

    void onCollapse();

    void onTransformX(float percentage);

    void onTransformY(float percentage);

    void onExpand();
}
