/*
 * Base activity that makes each subclass window title-less and fullscreen, sets a fixed navigation
 * bar colour, and adds a translucent navigation bar only in the ANIMATED weather style. It also
 * forwards onResume and onPause to the statistics interface, so every subclass screen is counted
 * without extra code.
 */
package com.cylerex.weather.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.telnovel.statInterface.statsdk.core.TcStatInterface;
import com.cylerex.weather.WeatherConfig;

public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set. Subclasses such as
        // FeedbackActivity call super.onCreate before setContentView, which keeps that order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setNavigationBarColor(0xF2171617);
        if (WeatherConfig.weatherStyle == WeatherConfig.WeatherStyle.ANIMATED){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is deliberately not saved.
    }

    @Override
    protected void onPause() {
        super.onPause();
        TcStatInterface.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TcStatInterface.onResume(this);
    }


}
