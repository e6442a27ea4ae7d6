/*
 * A weather view with no animation: each callback it overrides has an empty body, and
 * onFinishInflate only calls the superclass, so no children are looked up.
 */
package com.cylerex.weather.anim;

import android.content.Context;
import android.util.AttributeSet;

public class IceWeather extends BaseWeather {
    public IceWeather(Context context) {
        super(context);
    }

    public IceWeather(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IceWeather(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onCollapse() {
    }

    @Override
    public void onExpand() {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onPageSelected() {

    }

    /**
     * Empty, so a pull gives no feedback, unlike other scenes that move views here.
     */
    @Override
    public void onPull() {

    }

    @Override
    public void onPull(float y) {

    }

    @Override
    public void onTransformX(float progress) {

    }

    @Override
    public void onTransformY(float progress) {

    }

    /**
     * Empty, since there is no repeating animator to restart after the activity resumes.
     */
    @Override
    public void onActivityResumed() {

    }

    @Override
    public void onActivityPause() {

    }


}
