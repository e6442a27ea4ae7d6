/*
 * Fetches a URL with Volley and maps the JSON body onto a single object of the given class using
 * Gson. parseNetworkResponse decodes the bytes with the charset from the response headers, then
 * succeeds with the object plus cache metadata or fails with a ParseError. deliverResponse then
 * passes the object to the listener.
 */
package com.cylerex.weather.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {

    private final com.google.gson.Gson gson = new com.google.gson.Gson();
    private final Class<T> itemClass;
    private final Response.Listener<T> listener;
    private final Map<String, String> params;

    public GsonRequest(String url, Class<T> itemClass, Map<String, String> params,
                       Response.Listener<T> responseListener, Response.ErrorListener errorListener) {
        // Method 0 is Volley's GET; the error listener receives network failures and the
        // ParseErrors built below.
        super(0, url, errorListener);
        this.itemClass = itemClass;
        this.params = params;
        this.listener = responseListener;
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return params != null ? params : super.getHeaders();
    }


    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            String json = new String(response.data,
                    com.android.volley.toolbox.HttpHeaderParser.parseCharset(response.headers));
			// An empty body makes Gson return null, which reaches the listener as a null result.
			result = Response.success(this.gson.fromJson(json, itemClass),
                    com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Only encoding and JSON syntax failures are caught; both become ParseError, which the
            // callback adapter reports as S005.
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }


    @Override
    protected void deliverResponse(T response) {
			listener.onResponse(response);
    }

    @Override
    public void cancel() {
			super.cancel();
    }
}
