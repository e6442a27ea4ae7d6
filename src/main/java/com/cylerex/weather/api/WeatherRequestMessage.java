package com.cylerex.weather.api;

import com.android.volley.VolleyError;

/**
 * The error a WeatherCallback receives: one of the codes S001..S007 set by WeatherCallbackAdapter
 * and its message.
 */
public class WeatherRequestMessage extends VolleyError {

    private final String code;

    public WeatherRequestMessage(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
