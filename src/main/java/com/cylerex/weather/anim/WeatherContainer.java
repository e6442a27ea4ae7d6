/*
 * Abstract FrameLayout base for weather containers. Every constructor calls init, which stores a
 * LayoutInflater for the given context. Subclasses supply the base view and respond to entry,
 * pulls, weather switches with a swipe percentage and page side, horizontal and vertical
 * transforms, and activity resume and pause.
 */
package com.cylerex.weather.anim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cylerex.weather.Weather;

/**
 * 天气容器的基类
 */
public abstract class WeatherContainer extends FrameLayout{
    /**
     * Built once in init, so subclasses can inflate layouts without fetching an inflater again.
     */
    protected LayoutInflater mInflater;
    protected Weather mCurrentType;

    public WeatherContainer(Context context) {
        super(context);
        init(context);
    }

    public WeatherContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WeatherContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        mInflater = LayoutInflater.from(context);
    }

    public abstract View getBaseView();

    public abstract void onEnter();

    public abstract void onPull(int rawHeight);

    public abstract void onPull();

    public abstract void switchWeather(Weather type, float percentage, boolean isRightPage);

    public abstract void onTransformX(float percentage, boolean isRightPage, int state);

    public abstract void onTransformY(float percentage);

    public abstract void onActivityResumed();
    public abstract void onActivityPaused();
}
