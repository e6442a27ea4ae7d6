/*
 * Bridges Volley's listeners to a WeatherCallback, mapping each Volley failure to a
 * WeatherRequestMessage with a short code and ending every delivered outcome with onFinish. The
 * context is held weakly; once it has been collected, results and errors are dropped and no
 * callback method runs.
 */
package com.cylerex.weather.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

public class WeatherCallbackAdapter<T>
        implements Response.ErrorListener, Response.Listener<T> {
    private WeatherCallback<T> callback;
    private WeakReference<Context> contextRef;

    public WeatherCallbackAdapter(WeatherCallback<T> callback, Context context) {
        this.callback = callback;
        this.contextRef = new WeakReference<>(context);
    }

    @Override
	public void onErrorResponse(VolleyError error) {
        if (contextRef.get() == null) {
            return;
        }
        // NoConnectionError extends Volley's NetworkError, so it must be tested first to get S001
        // rather than S002.
        if (error instanceof NoConnectionError) {
            error = new WeatherRequestMessage("S001", "Network No Connection");
        } else if (error instanceof com.android.volley.NetworkError) {
            error = new WeatherRequestMessage("S002", "Network Error");
        } else if (error instanceof TimeoutError) {
            error = new WeatherRequestMessage("S004", "Timeout Error");
        } else if (error instanceof ParseError) { //xml parser error
            error = new WeatherRequestMessage("S005", "Xml Parser Error");
        } else if (error instanceof ServerError) {
            error = new WeatherRequestMessage("S003", "Server Responded with an error response");
        } else if (error instanceof WeatherRequestMessage) {
            error = (WeatherRequestMessage) error;
        } else if (error instanceof AuthFailureError) {
            error = new WeatherRequestMessage("S007", "Server AuthFailureError");
        } else {
            error = new WeatherRequestMessage("S006", "Unknown Error");
        }

        // Every branch assigns a WeatherRequestMessage, so this cast cannot fail; onFinish follows
        // onError just as it follows onSuccess.
        callback.onError((WeatherRequestMessage) error);
        callback.onFinish();
    }

    @Override
    public void onResponse(T response) {
        if (contextRef.get() == null) {
            return;
        }
        callback.onSuccess(response);
        callback.onFinish();
    }
}
