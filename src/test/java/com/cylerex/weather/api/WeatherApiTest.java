/*
 * Exercises WeatherApi, reached through the WeatherAppState singleton, against a StubServer
 * started once for the class. It checks the parsed result of each request and the error codes the
 * callbacks receive. Every request goes through call, which hands a Result callback to the request
 * and pumps the main looper until onFinish marks it done. That pumping is what delivers Volley's
 * responses on the test thread. Each Result ends up holding either a value from onSuccess or a
 * WeatherRequestMessage from onError.
 */
package com.cylerex.weather.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.android.volley.toolbox.Volley;
import com.cylerex.weather.WeatherAppState;
import com.cylerex.weather.WeatherConfig;
import com.cylerex.weather.model.CityModel;
import com.cylerex.weather.model.ReturnModel;
import com.cylerex.weather.model.TagsModel;
import com.cylerex.weather.model.WarnModel;
import com.cylerex.weather.model.Weather24HourModel;
import com.cylerex.weather.model.WeatherDailyForecastsModel;
import com.cylerex.weather.model.WeatherModel;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherApiTest {

    private final Gson gson = new Gson();

    @BeforeClass
    public static void startServer() {
        // The server is started once per class. errorsReachTheCallbackWithTheirCodes stops it and
        // starts it again in a finally, so it is running again when that test ends.
        StubServer.start();
    }

    /** Runs one call and waits, idling the main looper, until its callback finishes. */
    private static <T> Result<T> call(Consumer<WeatherCallback<T>> request) {
        Result<T> result = new Result<>();
        request.accept(result);
        // Gives up after 15 seconds, so the assertion below fails instead of the test hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!result.finished && System.currentTimeMillis() < end) {
            // Idling delivers the callbacks that Volley posts to the main looper. The 5 ms park
            // between passes gives its network threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(5_000_000);
        }
        assertTrue("callback finished", result.finished);
        return result;
    }

    private static WeatherApi api() {
        return WeatherAppState.getInstance().getApi();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void eachCallDeliversItsParsedResult() {
        Location shanghai = new Location("gps");
        shanghai.setLatitude(31.2);
        shanghai.setLongitude(121.5);
        // String results come back unparsed, so the test parses them with Gson itself. The typed
        // requests further down already deliver models.
        Result<String> city = call(cb -> api().requestWeatherByLocation(context(), shanghai, cb));
        assertEquals("1002", gson.fromJson(city.value, CityModel.class).getKey());

        Result<String> top = call(cb -> api().requestLocations(context(), cb));
        assertTrue(gson.fromJson(top.value, CityModel[].class).length >= 5);

        // Chinese input is searched by its pinyin
        Result<String> found = call(cb -> api().requestLocationSearch(context(), "北京", cb));
        CityModel[] cities = gson.fromJson(found.value, CityModel[].class);
        assertEquals("1001", cities[0].getKey());
        assertNotNull(cities[0].getCountry().getLocalizedName());
        // a space goes into the query encoded
        Result<String> spaced = call(cb -> api().requestLocationSearch(context(), "New York", cb));
        assertEquals("1008", gson.fromJson(spaced.value, CityModel[].class)[0].getKey());

        Result<String> conditions = call(cb -> api().requestCurrentConditions(context(), "1001", cb));
        assertEquals(1, gson.fromJson(conditions.value, WeatherModel[].class).length);

        Result<ArrayList<WeatherModel>> current = call(cb -> api().requestCurrentWeather(context(), "1001", cb));
        // The parse only checks that the temperature text is a number; if it is not, it throws and
        // fails the test.
        Float.parseFloat(current.value.get(0).getTemperature().getMetric().getValue());
        assertNotNull(current.value.get(0).getLocalSource().getWeatherCode());

        Result<ArrayList<Weather24HourModel>> hours = call(cb -> api().request24HourForecasts(context(), "1001", cb));
        assertEquals(24, hours.value.size());

        Result<WeatherDailyForecastsModel> daily = call(cb -> api().requestDailyForecasts(context(), "1001", cb));
        assertEquals(5, daily.value.getDailyForecasts().size());
        assertTrue(daily.value.getDailyForecasts().get(1).getSun().getEpochRise() > 0);

        Result<ArrayList<WarnModel>> warnings = call(cb -> api().requestWarnings(context(), "1001", cb));
        assertNotNull(warnings.value.get(0).getDescription().getLocalized());

        Result<String> tags = call(cb -> api().requestWeatherTags(context(), cb));
        assertTrue(gson.fromJson(tags.value, TagsModel.class).getTags().size() > 0);
    }

    @Test
    public void signedFeedbackIsAccepted() {
        Result<String> answer = call(cb -> api().submitFeedback(context(), "Wrong temperature", "13800138000", "Wrong weather,", cb));
        assertEquals(0, gson.fromJson(answer.value, ReturnModel.class).getError());
    }

    @Test
    public void errorsReachTheCallbackWithTheirCodes() {
        // the hourly answer is an array, not the daily object
        String hourlyUrl = String.format(WeatherConfig.HOURLY_FORECASTS_URL, "1001", "en",
                WeatherConfig.getApiKey(), WeatherConfig.getServiceParam("forecasts"));
        // A GsonRequest for the hourly URL, parsed as the daily model, fails while parsing, and
        // the adapter turns that into S005 on the callback. The adapter serves as both the success
        // listener and the error listener.
        Result<WeatherDailyForecastsModel> badJson = call(cb -> {
            WeatherCallbackAdapter<WeatherDailyForecastsModel> adapter = new WeatherCallbackAdapter<>(cb, context());
            Volley.newRequestQueue(context()).add(new GsonRequest<>(hourlyUrl, WeatherDailyForecastsModel.class,
                    null, adapter, adapter));
        });
        assertEquals("S005", badJson.error.getCode());

        String key = WeatherConfig.getApiKey();
        // A key the server refuses must yield S007. The finally puts the original key back so the
        // requests that follow keep working.
        System.setProperty("weather.apikey", "refused-key");
        try {
            assertEquals("S007", WeatherApiTest.<String>call(cb -> api().requestCurrentConditions(context(), "1001", cb)).error.getCode());
        } finally {
            System.setProperty("weather.apikey", key);
        }

        // With the server stopped the request cannot connect, and that reaches the callback as
        // S001. The finally restarts the server.
        StubServer.stop();
        try {
            assertEquals("S001", WeatherApiTest.<String>call(cb -> api().requestCurrentConditions(context(), "1001", cb)).error.getCode());
        } finally {
            StubServer.start();
        }
    }

    /**
     * Records whatever the API reports. finished is volatile because call polls it in a loop, and
     * value and error are read only after finished is seen true.
     */
    private static class Result<T> implements WeatherCallback<T> {
        volatile boolean finished;
        T value;
        WeatherRequestMessage error;

        @Override
        public void onError(WeatherRequestMessage error) {
            this.error = error;
        }

        @Override
        public void onSuccess(T result) {
            value = result;
        }

        @Override
        public void onFinish() {
            finished = true;
        }
    }
}
