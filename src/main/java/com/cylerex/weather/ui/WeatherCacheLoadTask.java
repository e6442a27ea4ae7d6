package com.cylerex.weather.ui;

import android.os.AsyncTask;

import com.cylerex.weather.WeatherAppState;
import com.cylerex.weather.model.WeatherModel;

import java.util.Locale;

/**
 * Loads a city's cached weather on a background thread and hands it to the listener on the main
 * thread. params[0] is the city key.
 */
public class WeatherCacheLoadTask extends AsyncTask<String, Void, WeatherModel> {

    private ModelLoadListener listener;

    public void setListener(ModelLoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected WeatherModel doInBackground(String... params) {
        return loadCachedModel(params);
    }

    @Override
    protected void onPostExecute(WeatherModel weatherModel) {
        deliverResult(weatherModel);
    }

    // Returns the cached weather only if it is fresh and in the current language
    protected WeatherModel loadCachedModel(String... params) {
        String cityKey = params[0];
        // 1000 * 60 * 20 = 1,200,000 ms, the same 20-minute window WidgetService uses.
        if (WeatherAppState.getInstance().isFileExpired("weather_" + cityKey, 1000 * 60 * 20)) {
            return null;
        } else {
            WeatherModel model = (WeatherModel) WeatherAppState.getInstance().loadObject("weather_" + cityKey);
            // A cache that cannot be read, or a model cached in another language, counts as a
            // miss, so the listener receives null.
            if (model == null || !Locale.getDefault().getLanguage().equals(model.getLocale())) {
                return null;
            }
            return model;
        }
    }

    protected void deliverResult(WeatherModel model) {
        // With no listener set, the result is dropped.
        if (listener != null) {
            listener.onModelLoaded(model);
        }
    }

    public interface ModelLoadListener {
        void onModelLoaded(WeatherModel model);
    }
}
