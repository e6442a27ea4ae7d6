/*
 * Keeps the home-screen weather widget up to date from a foreground service. Each start command
 * rebuilds one RemoteViews. A tap on the weather image opens the launcher activity, and a tap on
 * the clock opens the device clock app. The views are then filled from the first saved city. If
 * that city's cached weather is still fresh, it is bound at once. If there is no cache or it has
 * expired, a current-weather request runs instead; its callback binds the first result, saves it
 * under the same cache key and pushes the views. The pending request sits in a static field so
 * onDestroy can cancel it.
 */
package com.cylerex.weather.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.android.volley.Request;
import com.cylerex.weather.R;
import com.cylerex.weather.WeatherAppState;
import com.cylerex.weather.WeatherAppWidget;
import com.cylerex.weather.api.WeatherCallback;
import com.cylerex.weather.api.WeatherRequestMessage;
import com.cylerex.weather.model.CityModel;
import com.cylerex.weather.model.WeatherModel;

import java.util.ArrayList;
import java.util.List;

public class WidgetService extends Service {

    /**
     * This is the request in flight, if any. It is static, so every instance of the service shares
     * it, and each refresh that goes to the network replaces it.
     */
    private static Request weatherRequest;

    /**
     * The same id is used to create the channel on Android 8 and later and to build the foreground
     * notification, so the two must match.
     */
    private static final String WIDGET_CHANNEL_ID = "weather_widget";

    /**
     * The service is only started, never bound, so bind requests get null.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs as a foreground service with notification id 1 for as long as it lives. From
        // Android 8 that notification needs a channel, and always a small icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                    WIDGET_CHANNEL_ID, getString(R.string.widget_channel_name), NotificationManager.IMPORTANCE_MIN));
        }
        startForeground(1, new NotificationCompat.Builder(this, WIDGET_CHANNEL_ID).setSmallIcon(R.drawable.ic_launcher).build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The notification is removed first. Then any pending request is cancelled and the field
        // is cleared, so a later onCreate starts with no request held.
        stopForeground(true);
        if (weatherRequest != null) {
            weatherRequest.cancel();
            weatherRequest = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        refreshWidget();
        // Every start command refreshes once. START_STICKY asks the system to recreate the service
        // after it is killed; the intent may then be null, which does no harm because
        // refreshWidget never reads it.
        return  START_STICKY;
    }

    /**
     * Every branch fills the same views object and hands it to AppWidgetManager. In the network
     * branches that hand-off happens later, from the callback's onFinish, so the views and the
     * manager are captured as finals by the anonymous callbacks.
     */
    private void refreshWidget() {
        final RemoteViews view = new RemoteViews(getApplicationContext().getPackageName(), R.layout.weather_app_widget);

        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The activity is named by a string, so renaming that class breaks the tap without any
        // compile error.
        ComponentName cn = new ComponentName(getApplicationContext().getPackageName(), "com.cylerex.weather.ui.MainActivity");
        mainIntent.setComponent(cn);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Both PendingIntents here use request code 0, but their intents name different
        // components, so the system keeps them apart.
        PendingIntent pendingIntentMain = PendingIntent.getActivity(getApplicationContext(), 0, mainIntent, 0);
        view.setOnClickPendingIntent(R.id.iv_steady, pendingIntentMain);
        Intent clockIntent = new Intent();
        // The clock app is targeted by a fixed package and class name.
        clockIntent.setComponent(new ComponentName("com.android.deskclock",
                "com.android.deskclock.DeskClock"));
        PendingIntent pendingIntentClock = PendingIntent.getActivity(getApplicationContext(), 0, clockIntent, 0);
        view.setOnClickPendingIntent(R.id.time_clock, pendingIntentClock);
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        // Only the first city in the saved list drives the widget; an empty list shows the
        // default views.
        List<CityModel> list = (ArrayList<CityModel>) WeatherAppState.getInstance().loadObject("city");
        // A null result from loadObject falls through to the default views further down.
        if (null != list) {
            final CityModel city = list.isEmpty() ? null : list.get(0);
            if (null != city) {
                view.setTextViewText(R.id.city_text, city.getLocalizedName());
                // The cache key is "weather_" plus the city key. The callbacks save to the same
                // key, and WeatherCacheLoadTask reads from it.
                WeatherModel weatherModel = (WeatherModel) WeatherAppState.getInstance().loadObject("weather_" + city.getKey());
                // With no cached model, the widget keeps what it showed before until the response
                // arrives. Until then, the city name is set only on the local views.
                if (null == weatherModel){
                    weatherRequest = WeatherAppState.getInstance().getApi().requestCurrentWeather(getApplicationContext(), city.getKey(), new WeatherCallback() {

                        @Override
                        public void onSuccess(Object result) {
                            handleWeatherList((ArrayList<WeatherModel>) result);
                        }

                        public void handleWeatherList(ArrayList<WeatherModel> weatherModels) {
                            Log.i("janedoe", "request success");
                            // Only the first model of the response is bound. An empty or null list
                            // leaves the weather views unbound, so the pushed views carry only the
                            // city name.
                            if (null != weatherModels && weatherModels.size() > 0) {
                                WeatherModel weatherModel = weatherModels.get(0);
                                WeatherAppWidget.bindWeather(weatherModel, view, getApplicationContext());
                                // Caching the model lets the next refresh skip the network while
                                // the entry is still fresh.
                                WeatherAppState.getInstance().saveObjectAsync(weatherModel, "weather_" + city.getKey(), false ,null);
                            }

                        }

                        @Override
                        public void onError(WeatherRequestMessage weatherRequestMessage) {
                            WeatherAppWidget.showDefaultViews(view);
                        }

                        @Override
                        public void onFinish() {
                            // Pushes the views that onSuccess or onError filled to all widget
                            // instances of this provider.
                            appWidgetManager.updateAppWidget(new ComponentName(WidgetService.this.getApplicationContext(), WeatherAppWidget.class), view);
                        }
                    });
                }else{
                    // Refresh the cached weather once it is older than 20 minutes
                    if (WeatherAppState.getInstance().isFileExpired("weather_" + city.getKey(), 1000*60*20)){
                        weatherRequest = WeatherAppState.getInstance().getApi().requestCurrentWeather(getApplicationContext(), city.getKey(), new WeatherCallback() {

                            @Override
                            public void onSuccess(Object result) {
                                handleWeatherList((ArrayList<WeatherModel>) result);
                            }

                            public void handleWeatherList(ArrayList<WeatherModel> weatherModels) {
                                Log.i("janedoe", "request success");
                                if (null != weatherModels && weatherModels.size() > 0) {
                                    WeatherModel weatherModel = weatherModels.get(0);
                                    WeatherAppWidget.bindWeather(weatherModel, view, getApplicationContext());
                                    WeatherAppState.getInstance().saveObjectAsync(weatherModel, "weather_" + city.getKey(), false ,null);
                                }

                            }

                            @Override
                            public void onError(WeatherRequestMessage weatherRequestMessage) {
                                WeatherAppWidget.showDefaultViews(view);
                            }

                            @Override
                            public void onFinish() {
                                appWidgetManager.updateAppWidget(new ComponentName(WidgetService.this.getApplicationContext(), WeatherAppWidget.class), view);
                            }
                        });
                    }
                    else{
                        // The cache is fresh, so the model is bound and pushed at once, with no
                        // request.
                        WeatherAppWidget.bindWeather(weatherModel ,view, getApplicationContext());
                        appWidgetManager.updateAppWidget(new ComponentName(getApplicationContext(), WeatherAppWidget.class), view);
                    }
                }

            } else {
                // An empty saved list also ends up here, since city is then null.
                WeatherAppWidget.showDefaultViews(view);
                appWidgetManager.updateAppWidget(new ComponentName(getApplicationContext(), WeatherAppWidget.class), view);
            }

        } else {
            WeatherAppWidget.showDefaultViews(view);
            appWidgetManager.updateAppWidget(new ComponentName(getApplicationContext(), WeatherAppWidget.class), view);
        }
    }
}
