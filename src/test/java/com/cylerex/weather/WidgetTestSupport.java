package com.cylerex.weather;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.cylerex.weather.model.CityModel;

import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** Saved first city and waiting on the main looper, for the widget, AIDL and alert tests. */
final class WidgetTestSupport {

    /**
     * Saves one city as the first saved city. Storage is made to suffice and AsyncTasks run at once,
     * so this and the app's later saves are on file when they return.
     */
    static void saveCity(String key, String name, boolean isLocationCity) {
        CityModel city = new CityModel();
        city.setKey(key);
        city.setLocalizedName(name);
        city.isLocationCity = isLocationCity;
        ArrayList<CityModel> cities = new ArrayList<>();
        cities.add(city);
        saveCities(cities);
    }

    /** Saves the city list, as saveCity does. */
    static void saveCities(ArrayList<CityModel> cities) {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        WeatherAppState.getInstance().saveObjectAsync(cities, "city", false, null);
    }

    /** Idles the main looper, where Volley delivers, until the condition holds or the time is up. */
    static void idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            LockSupport.parkNanos(20_000_000);
        } while (System.currentTimeMillis() < end);
    }
}
