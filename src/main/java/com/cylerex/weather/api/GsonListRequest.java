/*
 * Fetches a URL with Volley and turns a JSON array body into an ArrayList of a given item class
 * using Gson. parseNetworkResponse builds the runtime list type and returns either the parsed list
 * or a ParseError. deliverResponse then hands a successful list to the listener, while failures go
 * to the error listener given to the constructor.
 */
package com.cylerex.weather.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class GsonListRequest<T> extends Request<ArrayList<T>> {

    private final com.google.gson.Gson gson = new com.google.gson.Gson();
    private final Class<T> itemClass;
    private final Response.Listener<ArrayList<T>> listener;
    private final Map<String, String> params;

    public GsonListRequest(String url, Class<T> itemClass, Map<String, String> params,
                           Response.Listener<ArrayList<T>> responseListener, Response.ErrorListener errorListener) {
        // Method 0 is Volley's GET.
        super(0, url, errorListener);
        this.itemClass = itemClass;
        this.params = params;
        this.listener = responseListener;
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The params map is sent as request headers; when it is null, Volley's default headers
        // apply.
        return params != null ? params : super.getHeaders();
    }


    @Override
    protected Response<ArrayList<T>> parseNetworkResponse(NetworkResponse response) {
        Response<ArrayList<T>> result;
        try {
            String json = new String(response.data,
                    com.android.volley.toolbox.HttpHeaderParser.parseCharset(response.headers));
            // T is erased at runtime, so the list type is built from itemClass; for
            // WeatherModel.class this gives ArrayList<WeatherModel>, which lets Gson create the
            // right element objects.
            ParameterizedType listType = com.google.gson.internal.$Gson$Types.newParameterizedTypeWithOwner(null,
                    ArrayList.class, new Type[] { itemClass });
            result = Response.success(this.gson.fromJson(json, listType),
                    com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }


    @Override
    protected void deliverResponse(ArrayList<T> response) {
			listener.onResponse(response);
    }

    @Override
    public void cancel() {
			super.cancel();
    }
}
