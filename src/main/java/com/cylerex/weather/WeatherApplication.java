/*
 * Runs once when the process starts: it hands this application to WeatherAppState, initializes
 * TcStatInterface, then sets WeatherConfig.weatherStyle, which stays ANIMATED when the meta-data,
 * its key or the package lookup is missing.
 */
package com.cylerex.weather;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.telnovel.statInterface.statsdk.core.TcStatInterface;

public class WeatherApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        WeatherAppState.setApplicationContext(this);
        TcStatInterface.initialize(this);
        // The background style comes from the manifest meta-data "weather.style" (ANIMATED or STEADY).
        try {
            Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            String style = metaData == null ? null : metaData.getString("weather.style");
            // valueOf is case-sensitive and needs an exact constant name, so the meta-data must
            // read ANIMATED or STEADY.
            WeatherConfig.weatherStyle = style == null ? WeatherConfig.WeatherStyle.ANIMATED
                    : WeatherConfig.WeatherStyle.valueOf(style);
        } catch (PackageManager.NameNotFoundException e) {
            WeatherConfig.weatherStyle = WeatherConfig.WeatherStyle.ANIMATED;
        }
    }
}
