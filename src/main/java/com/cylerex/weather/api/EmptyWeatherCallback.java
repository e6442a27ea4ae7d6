/*
 * A WeatherCallback that does nothing: errors, results and the finish signal are all ignored.
 */
package com.cylerex.weather.api;

public class EmptyWeatherCallback<T> implements WeatherCallback<T> {
    @Override
    public void onError(WeatherRequestMessage message) {

    }

    @Override
    public void onSuccess(T obj) {

    }

    @Override
    public void onFinish() {

    }
}
