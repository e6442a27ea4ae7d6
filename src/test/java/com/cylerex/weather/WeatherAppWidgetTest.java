package com.cylerex.weather;

import static android.os.Looper.getMainLooper;
import static com.cylerex.weather.WidgetTestSupport.idleUntil;
import static com.cylerex.weather.WidgetTestSupport.saveCities;
import static com.cylerex.weather.WidgetTestSupport.saveCity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.cylerex.weather.model.WeatherModel;
import com.cylerex.weather.ui.MainActivity;
import com.cylerex.weather.ui.WidgetService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;

import stubserver.StubServer;

/** J13: the home-screen widget, refreshed through WeatherAppWidget and WidgetService. */
@RunWith(RobolectricTestRunner.class)
public class WeatherAppWidgetTest {

    /** Robolectric's widget manager hands updates by provider to no one; hand them to its widgets. */
    @Implements(AppWidgetManager.class)
    public static class ShadowProviderUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Before
    public void setUp() {
        StubServer.start();
    }

    @Test
    @Config(shadows = ShadowProviderUpdates.class)
    public void updateBroadcastShowsSavedCityAndWeather() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int first = widgets.createWidget(WeatherAppWidget.class, R.layout.weather_app_widget);
        // No saved city yet: the default views are pushed, so a tap on the icon opens the app.
        WidgetService service = runWidgetService(app);
        widgets.getViewFor(first).findViewById(R.id.iv_steady).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // It runs in the foreground with a notification on a channel of its own.
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(shadowOf(service).getLastForegroundNotification().getChannelId()));
        // A list emptied of its cities gives the default views too.
        saveCities(new ArrayList<>());
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        runWidgetService(app);
        saveCity("1001", "Beijing", true);
        shadowOf(app).clearStartedServices();

        // The app's refresh: APPWIDGET_UPDATE with no widget ids.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        runWidgetService(app);
        idleUntil(() -> !"--".equals(text(widgets, first, R.id.temp_text)), 15000);
        WeatherModel weather = (WeatherModel) WeatherAppState.getInstance().loadObject("weather_1001");
        String temperature = Math.round(Float.parseFloat(weather.getTemperature().getMetric().getValue())) + "\u00B0";
        assertEquals("Beijing", text(widgets, first, R.id.city_text));
        assertEquals(temperature, text(widgets, first, R.id.temp_text));
        assertEquals(weather.getWeatherText(), text(widgets, first, R.id.weather_text));

        // A widget added now is updated from the fresh cache, without a request.
        int second = widgets.createWidget(WeatherAppWidget.class, R.layout.weather_app_widget);
        runWidgetService(app);
        assertEquals(temperature, text(widgets, second, R.id.temp_text));
    }

    private static WidgetService runWidgetService(Application app) {
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(WidgetService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(WidgetService.class, intent).create().startCommand(0, 1).get();
    }

    private static String text(ShadowAppWidgetManager widgets, int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }
}
