package com.cylerex.weather;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylerex.weather.aidl.WeatherAidlManager;
import com.cylerex.weather.aidl.WeatherAidlService;
import com.cylerex.weather.aidl.WeatherInfo;
import com.cylerex.weather.ui.MainActivity;
import com.cylerex.weather.ui.WidgetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * README's start (mvn -B test -Dtest=Start): the stand-in server, then the app in its host.
 * Robolectric launches MainActivity as the launcher does (system property style: STEADY or
 * ANIMATED, else the app's own setting), gives it one location fix (system properties lat and lon,
 * Beijing by default), prints the texts the screen shows and writes the
 * window as target/main-screen.png; then it adds the home-screen widget (J13) and prints what it
 * shows, and asks WeatherAidlService for the weather as another app would (J14).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WeatherAppWidgetTest.ShadowProviderUpdates.class)
public class Start {

    @Test
    public void start() throws Exception {
        if (System.getProperty("style") != null) {
            WeatherConfig.weatherStyle = WeatherConfig.WeatherStyle.valueOf(System.getProperty("style"));
        }
        // frames follow the looper clock as on a device, so the animated scenes' loops let it idle
        ShadowChoreographer.setPaused(true);
        StubServer.start();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(Double.parseDouble(System.getProperty("lat", "39.90")));
        fix.setLongitude(Double.parseDouble(System.getProperty("lon", "116.40")));
        shadowOf(locationManager).simulateLocation(fix);
        run(8000);

        View screen = activity.getWindow().getDecorView();
        System.out.println("== MainActivity");
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/main-screen.png");

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        shadowOf(app).clearStartedServices();
        int widget = widgets.createWidget(WeatherAppWidget.class, R.layout.weather_app_widget);
        run(100);
        Robolectric.buildService(WidgetService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        run(3000);
        System.out.println("== widget");
        printTexts(widgets.getViewFor(widget));

        WeatherInfo info = ((WeatherAidlManager) Robolectric.buildService(WeatherAidlService.class).create().get()
                .onBind(new Intent())).getWeather();
        System.out.println("== WeatherAidlService.getWeather");
        System.out.println(info == null ? "null" : info.getWeatherText());
    }

    /** Runs the main looper with its clock while the stand-in's answers come in. */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
