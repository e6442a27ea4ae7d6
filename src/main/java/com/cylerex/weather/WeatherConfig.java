package com.cylerex.weather;

/**
 * The weather service's URL templates and the choice of background style.
 * Every URL starts at {@link #SERVER}, the one setting (system property "weather.server") that
 * points the app's servers at a host; it defaults to this machine's stand-in server.
 */
public class WeatherConfig {

    public enum WeatherStyle {ANIMATED, STEADY}

    /** Set by the Application from the manifest meta-data "weather.style". */
    public static WeatherStyle weatherStyle = WeatherStyle.ANIMATED;

    public static final String SERVER = System.getProperty("weather.server", "http://localhost:8765");

    // Coordinates are %s, so Double.toString writes them the same in every locale.
    public static final String GEOPOSITION_SEARCH_URL = SERVER + "/locations/v1/geoposition?q=%s,%s&apikey=%s&%s";
    public static final String LOCATION_LIST_URL = SERVER + "/locations/v1/topcities?apikey=%s&%s";
    public static final String CURRENT_CONDITIONS_URL = SERVER + "/currentconditions/v1/%s?language=%s&apikey=%s&%s";
    public static final String LOCATION_SEARCH_URL = SERVER + "/locations/v1/search?q=%s&apikey=%s&%s";
    public static final String DAILY_FORECASTS_URL = SERVER + "/forecasts/v1/daily/%s?language=%s&metric=true&apikey=%s&%s";
    public static final String HOURLY_FORECASTS_URL = SERVER + "/forecasts/v1/hourly/%s?language=%s&apikey=%s&%s";
    public static final String ALERTS_URL = SERVER + "/alerts/v1/%s?language=%s&apikey=%s&%s";

    public static String getApiKey() {
        return System.getProperty("weather.apikey", "weather-app-key");
    }

    /** The query part that names the service being asked. */
    public static String getServiceParam(String service) {
        return "service=" + service;
    }
}
