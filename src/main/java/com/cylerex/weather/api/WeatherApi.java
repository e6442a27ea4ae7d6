/*
 * Builds and enqueues HTTP requests for weather data, location lookups, alerts and user feedback.
 * Each public method formats a URL from WeatherConfig templates and wraps the caller's
 * WeatherCallback in a WeatherCallbackAdapter that serves as both success and error listener. It
 * then turns off Volley caching, adds the request to the shared queue and returns it so the caller
 * can cancel it. Forecast and condition URLs carry a language from resolveLanguage, limited to the
 * supported list, while feedback and tags send the raw device language. Feedback posts are signed
 * by computeSign.
 */
package com.cylerex.weather.api;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.cylerex.weather.R;
import com.cylerex.weather.WeatherConfig;
import com.cylerex.weather.model.WarnModel;
import com.cylerex.weather.model.Weather24HourModel;
import com.cylerex.weather.model.WeatherDailyForecastsModel;
import com.cylerex.weather.model.WeatherModel;
import com.cylerex.weather.util.WeatherUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherApi {
	private Context context;
	private List<String> supportedLanguages = new ArrayList<>();
	/**
	 * Static, so each new WeatherApi replaces the queue used by every instance.
	 */
	private static RequestQueue requestQueue;
	
	public WeatherApi(RequestQueue requestQueue, Context context) {
		this.requestQueue = requestQueue;
		this.context = context;

        // Supported language codes come from the app's language_array resource and are read once
        // here.
        String[] supportLanguages = context.getResources().getStringArray(R.array.language_array);
        if (supportLanguages != null){
            int count = supportLanguages.length;
            for (int i = 0; i < count; i++){
                this.supportedLanguages.add(supportLanguages[i]);
            }
        }
	}

    /**
     * Chooses the language sent to the weather URLs: the device language when it contains any
     * supported entry as a substring, else "en". For example, with "de" in the array a device set
     * to "de" gets "de", while a device set to "ja" with no matching entry gets "en".
     */
    private String resolveLanguage(){
        boolean isSupported = false;
        final String deviceLanguage = Locale.getDefault().getLanguage();
        // use "en" as default
        if (supportedLanguages != null && supportedLanguages.size() > 0){
            for (String l : supportedLanguages){
                if (deviceLanguage.contains(l)){
                    isSupported = true;
                    break;
                }
            }
        }
        return isSupported ? deviceLanguage : Locale.ENGLISH.getLanguage();
    }

    /**
     * Builds a query-style string from the feedback fields in fixed order, ending with a fixed
     * token, then returns its MD5 as uppercase hex. Null tags, content and device id become empty
     * text, while contact is appended as is, so a null contact appears as "null". Any change to
     * the order, the values or the timestamp changes the signature.
     */
    private String computeSign(String tags, String content, String contact, String timestamp, String androidId){
        StringBuffer sbParams = new StringBuffer();
        sbParams.append("tags=" + (tags == null ? "" : tags))
                .append("&content=" + (content == null ? "" : content))
                .append("&contact=" + contact)
                .append("&imei=" + (androidId == null ? "": androidId))
                .append("&language=" + currentLanguage())
                .append("&timestamp=" + timestamp)
                .append("&token=" + "SIGN_TOKEN_PLACEHOLDER");
        // getBytes uses the platform default charset, so non-ASCII content is hashed in that
        // encoding.
        return WeatherUtils.md5Hex(sbParams.toString().getBytes()).toUpperCase();
    }

    private String currentLanguage(){
        return Locale.getDefault().getLanguage();
    }

    /**
     * Coordinates are formatted into the geoposition URL in the order latitude, longitude, key,
     * service parameter; no language is added.
     */
    public Request requestWeatherByLocation(Context context, Location location, WeatherCallback<String> callback){
        String url = String.format(WeatherConfig.GEOPOSITION_SEARCH_URL,
                location.getLatitude(), location.getLongitude(),
                WeatherConfig.getApiKey(), WeatherConfig.getServiceParam("locations"));

        WeatherCallbackAdapter<String> adapter = new WeatherCallbackAdapter<>(callback, context);
        // The adapter is passed twice because it implements both Volley's success listener and its
        // error listener.
        StringRequest request = new StringRequest(Request.Method.GET, url, adapter, adapter);
        // Disables Volley caching so each call goes to the network.
        request.setShouldCache(false);
        this.requestQueue.add(request);
        return request;
    }

    public Request requestLocations(Context context, WeatherCallback<String> callback){
        String url = String.format(WeatherConfig.LOCATION_LIST_URL, WeatherConfig.getApiKey(),
                WeatherConfig.getServiceParam("locations"));
        WeatherCallbackAdapter<String> adapter = new WeatherCallbackAdapter<>(callback, context);
        StringRequest request = new StringRequest(Request.Method.GET, url, adapter, adapter);
        request.setShouldCache(false);
        this.requestQueue.add(request);
        return request;
    }

    /**
     * Returns the current-conditions body as raw text; requestCurrentWeather hits the same URL but
     * parses it into WeatherModel objects.
     */
    public Request requestCurrentConditions(Context context, String locationKey, WeatherCallback<String> callback){
        String url = String.format(WeatherConfig.CURRENT_CONDITIONS_URL, locationKey, resolveLanguage(),
                WeatherConfig.getApiKey(), WeatherConfig.getServiceParam("currentconditions"));
        WeatherCallbackAdapter<String> adapter = new WeatherCallbackAdapter<>(callback, context);
        StringRequest request = new StringRequest(Request.Method.GET, url, adapter, adapter);
        request.setShouldCache(false);
        this.requestQueue.add(request);
        return request;
    }

    public Request submitFeedback(Context context, final String content, final String contact, final String tags, WeatherCallback<String> callback){
        // The device id comes from the instance's context, not the one passed in, and is read once
        // so getParams and the signature use the same value.
        final String androidId = WeatherUtils.getDeviceId(this.context);
        // Taken once, in milliseconds, so the signed timestamp equals the posted one even if
        // Volley reads the params more than once.
        final String timestamp = System.currentTimeMillis() + "";

        WeatherCallbackAdapter<String> adapter = new WeatherCallbackAdapter<>(callback, context);
        StringRequest request = new StringRequest(Request.Method.POST, WeatherConfig.SERVER + "/weather-feedback", adapter, adapter){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                if(!TextUtils.isEmpty(content))
                    params.put("content", content);
                if(!TextUtils.isEmpty(tags))
                    params.put("tags", tags);
                params.put("contact", contact);
                params.put("language", currentLanguage());
                if(!TextUtils.isEmpty(androidId))
                    params.put("imei", androidId);
                // The signature is computed from the same raw field values and timestamp that are
                // posted here.
                params.put("sign", computeSign(tags, content, contact, timestamp, androidId));
                params.put("timestamp", timestamp);
                return params;
            }

        };

        request.setShouldCache(false);
        this.requestQueue.add(request);
        return request;
    }

    public Request requestWeatherTags(Context context, WeatherCallback<String> callback){
        // The device language goes into the tag query unfiltered, unlike the weather URLs.
        String url = String.format(WeatherConfig.SERVER + "/weather-tag?language=%s", currentLanguage());
        WeatherCallbackAdapter<String> adapter = new WeatherCallbackAdapter<>(callback, context);
        StringRequest request = new StringRequest(Request.Method.GET, url, adapter, adapter);
        request.setShouldCache(false);
        this.requestQueue.add(request);
        return request;
    }

    public Request requestCurrentWeather(Context context, String locationKey, WeatherCallback<ArrayList<WeatherModel>> callback){
        String url = String.format(WeatherConfig.CURRENT_CONDITIONS_URL, locationKey, resolveLanguage(),
                WeatherConfig.getApiKey(), WeatherConfig.getServiceParam("currentconditions"));
        WeatherCallbackAdapter<ArrayList<WeatherModel>> adapter = new WeatherCallbackAdapter<>(callback, context);
        // GsonListRequest parses the JSON array into WeatherModel items; null params keep Volley's
        // default headers.
        GsonListRequest<WeatherModel> req = new GsonListRequest<>(url, WeatherModel.class, null, adapter, adapter);
        req.setShouldCache(false);
        this.requestQueue.add(req);
        return req;
    }

    public Request requestLocationSearch(Context context, String place, WeatherCallback<String> callback){
        String placeStr;
        // Place names containing Chinese characters are converted with WeatherUtils.toPinyin
        // before going into the URL. Either text goes into the query encoded.
        if (WeatherUtils.containsChinese(place)){
            placeStr = WeatherUtils.toPinyin(place);
        } else {
            placeStr = place;
        }

        // Uri.encode percent-encodes the place so spaces or symbols stay within the query value.
        String url = String.format(WeatherConfig.LOCATION_SEARCH_URL, Uri.encode(placeStr), WeatherConfig.getApiKey(),
                WeatherConfig.getServiceParam("locations"));
        WeatherCallbackAdapter<String> adapter = new WeatherCallbackAdapter<>(callback, context);
        StringRequest request = new StringRequest(Request.Method.GET, url, adapter, adapter);
        request.setShouldCache(false);
        this.requestQueue.add(request);
        return request;
    }

    public Request requestDailyForecasts(Context context, String locationKey, WeatherCallback<WeatherDailyForecastsModel> callback){
        String url = String.format(WeatherConfig.DAILY_FORECASTS_URL, locationKey, resolveLanguage(),
                WeatherConfig.getApiKey(), WeatherConfig.getServiceParam("forecasts"));

        WeatherCallbackAdapter<WeatherDailyForecastsModel> adapter = new WeatherCallbackAdapter<>(callback, context);
        // The forecast body is parsed as one JSON object and mapped onto
        // WeatherDailyForecastsModel by GsonRequest.
        GsonRequest<WeatherDailyForecastsModel> req = new GsonRequest<>(url, WeatherDailyForecastsModel.class, null, adapter, adapter);
        req.setShouldCache(false);
        this.requestQueue.add(req);
        return req;
    }

    public Request request24HourForecasts(Context context, String locationKey, WeatherCallback<ArrayList<Weather24HourModel>> callback){
        String url = String.format(WeatherConfig.HOURLY_FORECASTS_URL, locationKey, resolveLanguage(),
                WeatherConfig.getApiKey(), WeatherConfig.getServiceParam("forecasts"));

        Log.v("WeatherRequest", "get24HourWeatherModel url=" + url);

        WeatherCallbackAdapter<ArrayList<Weather24HourModel>> adapter = new WeatherCallbackAdapter<>(callback, context);
        // The hourly body is parsed as a JSON array, one Weather24HourModel per entry.
        GsonListRequest<Weather24HourModel> req = new GsonListRequest<Weather24HourModel>(url, Weather24HourModel.class, null, adapter, adapter);
        req.setShouldCache(false);
        this.requestQueue.add(req);
        return req;
    }

    public Request requestWarnings(Context context, String locationKey, WeatherCallback<ArrayList<WarnModel>> callback){
        String url = String.format(WeatherConfig.ALERTS_URL,
                locationKey, resolveLanguage(),
                WeatherConfig.getApiKey(), WeatherConfig.getServiceParam("alerts"));

        WeatherCallbackAdapter<ArrayList<WarnModel>> adapter = new WeatherCallbackAdapter<>(callback, context);
        // Alerts parse into a list of WarnModel; an empty JSON array gives an empty list.
        GsonListRequest<WarnModel> req = new GsonListRequest<>(url, WarnModel.class, null, adapter, adapter);
        req.setShouldCache(false);
        this.requestQueue.add(req);
        return req;
    }
}
