package com.cylerex.weather.api;

/**
 * Through WeatherCallbackAdapter, either onError or onSuccess runs before onFinish. None of them
 * run once the context has been collected.
 */
public interface WeatherCallback<T> {
    /**
     * this method will be called when error occurs
     * @param error the error msg of the request
     */
    void onError(WeatherRequestMessage error);

    /**
     * this method will be called when success occurs
     * @param result the result of the request
     */
    void onSuccess(T result);

    /**
     * this method will be called when the task finished
     */
    void onFinish();
}
