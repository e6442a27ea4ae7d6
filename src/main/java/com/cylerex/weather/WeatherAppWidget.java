package com.cylerex.weather;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.RemoteViews;

import com.cylerex.weather.model.LocalSourceModel;
import com.cylerex.weather.model.WeatherModel;
import com.cylerex.weather.ui.WidgetService;
import com.cylerex.weather.util.WeatherUtils;

/**
 * The home-screen widget. WidgetService builds its views and pushes them here; this provider only
 * starts that service.
 */
public class WeatherAppWidget extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // The app asks for a refresh with APPWIDGET_UPDATE and no widget ids, which super does not
        // hand to onUpdate.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())
                && !intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
            startWidgetService(context);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        startWidgetService(context);
    }

    private static void startWidgetService(Context context) {
        // WidgetService calls startForeground in onCreate.
        ContextCompat.startForegroundService(context, new Intent(context, WidgetService.class));
    }

    /**
     * Temperature, weather text and icon, as the city list shows them.
     */
    public static void bindWeather(WeatherModel weatherModel, RemoteViews views, Context context) {
        views.setTextViewText(R.id.temp_text, Math.round(Float.parseFloat(weatherModel.getTemperature().getMetric().getValue())) + "\u00B0");
        views.setTextViewText(R.id.weather_text, weatherModel.getWeatherText());
        LocalSourceModel localSource = weatherModel.getLocalSource();
        Weather weather = localSource == null ? Weather.getWeather(weatherModel.getWeatherIcon(), true)
                : Weather.getChinaCityWeather(localSource.getWeatherCode(), true);
        // RemoteViews takes a bitmap, not a drawable.
        Drawable icon = WeatherUtils.getWeatherIconSmall(context, weather);
        Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        icon.draw(new Canvas(bitmap));
        views.setImageViewBitmap(R.id.iv_steady, bitmap);
    }

    /**
     * Placeholders when there is no city or no weather.
     */
    public static void showDefaultViews(RemoteViews views) {
        views.setTextViewText(R.id.temp_text, "--");
        views.setTextViewText(R.id.weather_text, "--");
        views.setImageViewResource(R.id.iv_steady, R.drawable.weather_icon_default);
    }
}
