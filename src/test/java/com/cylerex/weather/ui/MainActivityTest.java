/*
 * Robolectric tests of MainActivity. Each test sets up state the way the app finds it at launch:
 * it serializes a city list or cached weather into private files with save, or grants permissions
 * and feeds location fixes through the shadow LocationManager, then starts the activity from a
 * launcher intent. StubServer, started before every test, answers the weather requests, and
 * currentConditions fetches the same answer directly so the screen can be compared with it. Volley
 * replies arrive on other threads, so waitUntil and waitForPage advance the main looper and its
 * clock in steps until a condition holds. Because setUp pauses the Choreographer,
 * assertBackgroundFollows moves the clock one frame at a time. The fields app and locationManager
 * are set afresh in setUp and shared by the helpers.
 */
package com.cylerex.weather.ui;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylerex.weather.R;
import com.cylerex.weather.WeatherAppState;
import com.cylerex.weather.WeatherConfig;
import com.cylerex.weather.hour24.Weather24HourContainer;
import com.cylerex.weather.model.CityModel;
import com.cylerex.weather.model.Weather24HourModel;
import com.cylerex.weather.model.WeatherDailyForecastsModel;
import com.cylerex.weather.model.WeatherModel;
import com.cylerex.weather.util.WeatherHelper;
import com.cylerex.weather.util.WeatherUtils;
import com.cylerex.weather.views.CustomScrollView;
import com.cylerex.weather.views.WidgetsViewPager;
import com.cylerex.weather.views.Xcircleindicator;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's jobs, each started as the app starts it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private LocationManager locationManager;

    @Before
    public void setUp() {
        StubServer.start();
        // Gives the data directory 1000 blocks, all free and available, for any StatFs query the
        // app makes on it.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        app = RuntimeEnvironment.getApplication();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is switched on here, and the location tests feed their fixes
        // through it.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // This is a static setting, reset here because theBackgroundSwitchesWithTheWeatherKind
        // leaves it at the last style it loops over.
        WeatherConfig.weatherStyle = WeatherConfig.WeatherStyle.ANIMATED;
        // frames follow the looper clock as on a device: by default each frame moves the clock on
        // and runs at once, so the animated scenes' endless loops would keep idle() from returning
        ShadowChoreographer.setPaused(true);
    }

    /** Runs the main looper (and its clock) until the condition holds; Volley answers on other threads. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Runs at most 400 rounds of 50 ms looper time plus 20 ms real sleep before failing: about
        // 20 s on the looper clock and at least 8 s of wall time.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Writes one Java-serialized object into the app's private file named by key; these tests
     * later read the same files back through WeatherAppState.loadObject.
     */
    private void save(String key, Serializable object) throws Exception {
        try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput(key, Context.MODE_PRIVATE))) {
            out.writeObject(object);
        }
    }

    /** The stand-in's answer to the app's current-conditions request. */
    private static InputStreamReader currentConditions(String key) throws Exception {
        // Fills WeatherConfig's own URL template with the city key, language "en", the API key and
        // the service parameter, so the test fetches the same current-conditions answer the page
        // is built from.
        String url = String.format(WeatherConfig.CURRENT_CONDITIONS_URL, key, "en", WeatherConfig.getApiKey(),
                WeatherConfig.getServiceParam("currentconditions"));
        return new InputStreamReader(new URL(url).openStream(), "UTF-8");
    }

    private static CityModel city(String key, String name) {
        CityModel city = new CityModel();
        city.setKey(key);
        city.setLocalizedName(name);
        return city;
    }

    private void saveCities(CityModel... cities) throws Exception {
        ArrayList<CityModel> list = new ArrayList<>();
        for (CityModel city : cities) {
            list.add(city);
        }
        save("city", list);
    }

    private static WeatherFragment page(MainActivity activity, int index) {
        // Returns null while no fragment with that page index exists yet, and waitForPage treats
        // that as not ready.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof WeatherFragment && ((WeatherFragment) f).getPageIndex() == index) {
                return (WeatherFragment) f;
            }
        }
        return null;
    }

    /** Until the page shows its current weather and its five days. */
    private static void waitForPage(final MainActivity activity, final int index) throws Exception {
        waitUntil(() -> {
            WeatherFragment page = page(activity, index);
            // A page counts as shown only once its model is loaded and its content layout is
            // visible.
            return page != null && page.getWeatherModel() != null && page.getView() != null
                    && page.getView().findViewById(R.id.content_layout).getVisibility() == View.VISIBLE;
        });
    }

    private static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** The background shows the kind of the weather on the page. */
    private static void assertBackgroundFollows(MainActivity activity, int index) throws Exception {
        // in frame-sized steps: a paused Choreographer draws one frame per clock move
        for (int i = 0; i < 125; i++) {
            // 125 steps of 16 ms move the clock 2 s, drawing one frame per step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        WeatherModel model = page(activity, index).getWeatherModel();
        // The expected colour is derived from the page's own model, so the check holds whatever
        // weather StubServer returns.
        int expected = WeatherUtils.getWeatherBackgroundColor(activity, WeatherHelper.getWeatherType(model));
        assertEquals(expected, ((android.graphics.drawable.ColorDrawable) activity.getWeatherContainer().getBackground()).getColor());
    }

    private static void swipeLeft(View pager) {
        long t = android.os.SystemClock.uptimeMillis();
        // The finger starts at 90% of the width and moves left 8% of the width per step for ten
        // steps. With a 1000 px wide pager it goes from 900 to 100, and the up event lands at that
        // same point 120 ms after the down.
        float y = pager.getHeight() / 2f, x = pager.getWidth() * 0.9f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * pager.getWidth() * 0.08f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - pager.getWidth() * 0.8f, y, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firstStartAsksPermissionLocatesAndShowsTheCityPage() throws Exception {
        final MainActivity activity = start(launcher());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A launcher start without granted permissions asks for location under request code 1503.
        assertEquals(1503, request.requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The shadow grant makes later permission checks pass, but the result callback is still
        // called by hand with the same code and permissions.
        activity.onRequestPermissionsResult(1503, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Until a fix arrives, the fail text shows the locating message.
        assertEquals(activity.getString(R.string.weather_locationing), text(activity.getWindow().getDecorView(), R.id.fail_text));

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.95);
        fix.setLongitude(116.30);
        // A network fix at 39.95, 116.30; the city name that follows comes from the server's
        // lookup for that point.
        shadowOf(locationManager).simulateLocation(fix);
        waitForPage(activity, 0);

        View root = activity.getWindow().getDecorView();
        assertEquals("Beijing", text(root, R.id.weather_city_text));
        assertEquals(View.GONE, root.findViewById(R.id.fail_layout).getVisibility());
        // Key 1001 is the city the fix resolved to; its answer is an array, and the first element
        // is compared with the page.
        JsonObject current = new Gson().fromJson(currentConditions("1001"), JsonObject[].class)[0];
        View page = page(activity, 0).getView();
        // The page shows the metric value rounded to a whole number, so 21.6 would read "22".
        assertEquals(Math.round(current.getAsJsonObject("Temperature").getAsJsonObject("Metric").get("Value").getAsFloat()) + "",
                text(page, R.id.weather_temprature_text));
        assertEquals(current.get("WeatherText").getAsString(), text(page, R.id.weather_detail_text));
        // the alert banner's whole line fits in the header, with the font's real height
        TextView banner = page.findViewById(R.id.weather_warn_text);
        // Waits for layout to settle: the banner is shown, no layout is pending, and its height
        // covers one line plus its padding.
        waitUntil(() -> banner.isShown() && !banner.isLayoutRequested()
                && banner.getHeight() >= banner.getLineHeight() + banner.getTotalPaddingTop() + banner.getTotalPaddingBottom());
        // The hourly strip fills in later than the page content, so it gets its own wait, and its
        // first column must read as now.
        waitUntil(() -> page.findViewById(R.id.hour_temprature_text).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.hour_now),
                ((TextView) ((ViewGroup) page.findViewById(R.id.ll_time)).getChildAt(0)).getText().toString());
        ViewGroup days = page.findViewById(R.id.weather_daily_forecast_layout);
        // Exactly five day rows, each with a maximum temperature that ends in a degree sign.
        assertEquals(5, days.getChildCount());
        for (int i = 0; i < 5; i++) {
            assertTrue(text(days.getChildAt(i), R.id.weather_daily_max_temp_tv).endsWith("\u00B0"));
        }
    }

    @Test
    public void savedCitiesGiveOnePageEachAndASwipeMovesNameDotsAndBackground() throws Exception {
        // Two saved cities give two pages; only 1001 also gets a cached weather file below.
        saveCities(city("1001", "Beijing"), city("1007", "London"));
        // a page cached under 20 minutes ago shows without a request: -40 is nothing the stand-in says
        WeatherModel cached = new Gson().fromJson(currentConditions("1001"), WeatherModel[].class)[0];
        cached.getTemperature().getMetric().setValue("-40");
        // The locale is set to the same "en" that the request URL carries.
        cached.setLocale("en");
        save("weather_1001", cached);

        MainActivity activity = start(launcher());
        waitForPage(activity, 0);
        waitForPage(activity, 1);
        View root = activity.getWindow().getDecorView();
        assertEquals("Beijing", text(root, R.id.weather_city_text));
        assertEquals("-40", text(page(activity, 0).getView(), R.id.weather_temprature_text));
        // With two cities the page dots are visible.
        assertEquals(View.VISIBLE, root.findViewById(R.id.pager_indicator).getVisibility());
        assertBackgroundFollows(activity, 0);

        swipeLeft(root.findViewById(R.id.weather_pager));
        // The swipe alone does not settle the pager; a second of looper time lets it snap to the
        // next page before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the swipe, the header name and the background both follow the second city.
        assertEquals(1, ((WidgetsViewPager) root.findViewById(R.id.weather_pager)).getCurrentItem());
        assertEquals("London", text(root, R.id.weather_city_text));
        assertBackgroundFollows(activity, 1);
    }

    @Test
    public void theHourlyStripTakesSunTimesOnceAndNotIntoAnEmptyList() throws Exception {
        saveCities(city("1001", "Beijing"));
        MainActivity activity = start(launcher());
        waitForPage(activity, 0);
        // Three more seconds of looper time let the hourly strip finish loading before it is
        // inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Weather24HourContainer strip = page(activity, 0).getView().findViewById(R.id.forcast_24_hour_container);
        ViewGroup columns = strip.findViewById(R.id.ll_weather);
        // The daily forecast the page saved under weather_daily_1001 supplies today's and
        // tomorrow's sun times.
        WeatherDailyForecastsModel daily = (WeatherDailyForecastsModel) WeatherAppState.getInstance().loadObject("weather_daily_1001");
        WeatherDailyForecastsModel.DailyForecastsBean.SunBean today = daily.getDailyForecasts().get(0).getSun();
        WeatherDailyForecastsModel.DailyForecastsBean.SunBean tomorrow = daily.getDailyForecasts().get(1).getSun();

        // the strip already holds its sunrise and sunset: given again, they add no columns
        int count = columns.getChildCount();
        strip.setSun(today, tomorrow);
        assertEquals(count, columns.getChildCount());
        // one hour without sun times, then an empty list: the sun times change nothing
        Weather24HourModel[] hour = new Gson().fromJson("[{\"EpochDateTime\":1,\"Temperature\":{\"Value\":\"50\"}}]", Weather24HourModel[].class);
        strip.setModel(new ArrayList<>(java.util.List.of(hour)), null, null, null);
        // The model is then replaced with an empty list; the sun times given after it must add
        // nothing, and the strip is expected to hold one column afterwards.
        strip.setModel(new ArrayList<>(), null, null, null);
        strip.setSun(today, tomorrow);
        assertEquals(1, columns.getChildCount());
    }

    @Test
    public void dotsDrawAfterAReattachAScrollViewsChildTakesATapAndAPagerDragBackKeepsTheFinger() throws Exception {
        saveCities(city("1001", "Beijing"), city("1007", "London"));
        MainActivity activity = start(launcher());
        waitForPage(activity, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Xcircleindicator dots = activity.findViewById(R.id.pager_indicator);
        ViewGroup bar = (ViewGroup) dots.getParent();
        int at = bar.indexOfChild(dots);
        // Removing and re-adding the indicator at the same index detaches and reattaches it;
        // drawing it afterwards into a 100x20 bitmap must not throw.
        bar.removeView(dots);
        bar.addView(dots, at);
        dots.setLocation(true);
        dots.draw(new Canvas(Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888)));

        CustomScrollView scroll = new CustomScrollView(activity);
        Button button = new Button(activity);
        // An array, so that the click listener lambda can set the flag.
        boolean[] clicked = {false};
        button.setOnClickListener(v -> clicked[0] = true);
        scroll.addView(button);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(scroll, new FrameLayout.LayoutParams(300, 300));
        // Lets the new scroll view be laid out before any touches are sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = android.os.SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // A view delivers a tap's click through a posted task, so the looper must run before the
        // flag is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(clicked[0]);

        // on the first page: a drag right moves the pager a third as far, then back past its rest
        View pager = activity.findViewById(R.id.weather_pager);
        float x = pager.getWidth() / 2f, y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Each move batches two samples, so the finger travels 60 px per event, 120 px right in
        // total.
        MotionEvent pull = MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0);
        pull.addBatch(t + 20, x + 60, y, 1, 1, 0);
        pager.dispatchTouchEvent(pull);
        pull = MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x + 60, y, 0);
        pull.addBatch(t + 40, x + 120, y, 1, 1, 0);
        pager.dispatchTouchEvent(pull);
        float moved = pager.getTranslationX();
        // Dragging right on the first page moves the pager itself instead of turning a page.
        assertTrue(moved > 0);
        MotionEvent back = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 120, y, 0);
        // The finger then goes back to 60 px left of where it started, past the pager's resting
        // place.
        back.addBatch(t + 60, x - 60, y, 1, 1, 0);
        pager.dispatchTouchEvent(back);
        // The translation returns to zero, and the event that came back past the rest point has
        // its x shifted by the earlier translation: with moved at 40, the event reads x - 20
        // instead of x - 60.
        assertEquals(0, pager.getTranslationX(), 0.01);
        assertEquals(x - 60 + moved, back.getX(), 0.01);
        assertEquals(y, back.getY(), 0.01);
    }

    @Test
    public void pullToRefreshAsksAgainAndShowsTheRefreshText() throws Exception {
        saveCities(city("1003", "Guangzhou"));
        final MainActivity activity = start(launcher());
        waitForPage(activity, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // With the cached file deleted, its reappearance can only come from a save made after the
        // pull.
        assertTrue(app.deleteFile("weather_1003"));

        View swipe = activity.findViewById(R.id.swipe_layout);
        long t = android.os.SystemClock.uptimeMillis();
        // A 600 px downward drag from y 100 to 700 in ten steps of 60 px.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 10; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 100 + i * 60, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 700, 0));
        waitUntil(() -> app.getFileStreamPath("weather_1003").exists());
        // The success text is searched for anywhere under the swipe layout.
        assertTrue(shows(swipe, activity.getString(R.string.refresh_success)));
    }

    private static boolean shows(View view, String text) {
        // A depth-first search in which only a shown TextView whose whole text equals the string
        // counts.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theBackgroundSwitchesWithTheWeatherKind() throws Exception {
        saveCities(city("1005", "Harbin"), city("1002", "Shanghai"));
        // Each style gets a fresh activity, which is torn down at the end of the round so the next
        // style starts clean.
        for (WeatherConfig.WeatherStyle style : WeatherConfig.WeatherStyle.values()) {
            WeatherConfig.weatherStyle = style;
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
            MainActivity activity = controller.get();
            waitForPage(activity, 0);
            waitForPage(activity, 1);
            // STEADY picks the steady container, and every other style picks the animated one.
            assertEquals(style == WeatherConfig.WeatherStyle.STEADY ? "SteadyWeatherContainer" : "AnimatedWeatherContainer",
                    activity.getWeatherContainer().getClass().getSimpleName());
            assertBackgroundFollows(activity, 0);
            ((WidgetsViewPager) activity.findViewById(R.id.weather_pager)).setCurrentItem(1);
            // Moving to the second page must switch the background to that page's weather.
            assertBackgroundFollows(activity, 1);
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aFixInASavedCityPutsItFirstOnceAndLocationWorkFollowsTheScreen() throws Exception {
        CityModel beijing = city("1001", "Beijing");
        // Beijing is marked as the location city and saved first in the list.
        beijing.isLocationCity = true;
        saveCities(beijing, city("1002", "Shanghai"), city("1007", "London"));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With GPS off, location comes only from the network provider.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        MainActivity activity = controller.get();
        waitForPage(activity, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // one back press, then a fix in London before its 3 s are up, the clock standing still
        activity.onBackPressed();
        Location london = new Location(LocationManager.NETWORK_PROVIDER);
        london.setLatitude(51.5);
        london.setLongitude(-0.12);
        shadowOf(locationManager).simulateLocation(london);
        // Plain idle() runs due tasks without moving the clock, so the back press's window stays
        // open while the page updates; at most 500 rounds, with 20 ms of sleep in each.
        for (int i = 0; i < 500 && !"London".equals(text(activity.getWindow().getDecorView(), R.id.weather_city_text)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The reordered list reaches storage only after the page changes, so the test waits until
        // London is first in the saved list.
        waitUntil(() -> {
            ArrayList<?> saved = (ArrayList<?>) WeatherAppState.getInstance().loadObject("city");
            return saved != null && "1007".equals(((CityModel) saved.get(0)).getKey());
        });
        ArrayList<String> keys = new ArrayList<>();
        for (Object city : (ArrayList<?>) WeatherAppState.getInstance().loadObject("city")) {
            keys.add(((CityModel) city).getKey());
        }
        // London moves to the front, Shanghai follows it, and Beijing, no longer where the fix is,
        // goes last.
        assertEquals(java.util.List.of("1007", "1002", "1001"), keys);
        // the first press times out: one more is not an exit
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // periodic updates, with GPS off, stop with the screen and start again with it
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        // Pausing and stopping removes every update listener, and restarting through resume
        // registers them again.
        controller.pause().stop();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        controller.restart().start().resume();
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        // the location setting's change, reported on another thread, sets the icon on the main one
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // The change is sent from a worker thread that is joined, so any handling posted to the
        // main looper has not run yet.
        Thread change = new Thread(() -> activity.getContentResolver().notifyChange(
                android.provider.Settings.Secure.getUriFor(android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED), null));
        change.start();
        change.join();
        android.widget.ImageView icon = activity.findViewById(R.id.city_location_image);
        // Right after the join the icon still shows the normal location drawable; only after the
        // main looper runs does it switch to the error one, since network location is now off.
        assertEquals(R.drawable.weather_city_location, shadowOf(icon.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(R.drawable.weather_city_location_error, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void menuOpensManageCitiesAndFeedbackAndBackTwiceExits() throws Exception {
        saveCities(city("1006", "Tokyo"));
        MainActivity activity = start(launcher());
        waitForPage(activity, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        activity.findViewById(R.id.weather_more_image).performClick();
        // The menu is a PopupWindow, reached through the application shadow.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.menu_city).performClick();
        // getNextStartedActivity consumes the intent, so the next call sees only the feedback
        // start.
        Intent manage = shadowOf(activity).getNextStartedActivity();
        assertEquals(ManageCityActivity.class.getName(), manage.getComponent().getClassName());

        activity.findViewById(R.id.weather_more_image).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.menu_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Two presses with no clock movement between them exit, unlike the timed-out press in the
        // location test.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTapOnADayOpensItsLink() throws Exception {
        saveCities(city("1009", "Paris"));
        MainActivity activity = start(launcher());
        waitForPage(activity, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup days = page(activity, 0).getView().findViewById(R.id.weather_daily_forecast_layout);
        // Clicking the third day's content opens a view intent on that day's mobile link from the
        // saved daily forecast.
        days.getChildAt(2).findViewById(R.id.content_layout).performClick();
        // The start is recorded on the application shadow, not on the activity's.
        Intent link = shadowOf(app).getNextStartedActivity();
        WeatherDailyForecastsModel daily = (WeatherDailyForecastsModel) WeatherAppState.getInstance().loadObject("weather_daily_1009");
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(daily.getDailyForecasts().get(2).getMobileLink(), link.getDataString());
    }

    @Test
    public void cityExtraAddsTheCityAndFromMakesTheShortcutOnceOnTheRomBuild() throws Exception {
        saveCities(city("1001", "Beijing"));
        // Sets the manifest metadata flag weather.isrom.version to true for this package before
        // the from=rom start.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("weather.isrom.version", true);
        // The city extra is a key and a name separated by a semicolon; London joins Beijing as the
        // second page and becomes the current one.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                launcher().putExtra("city", "1007;London").putExtra("from", "rom")).setup();
        MainActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        assertEquals("London", text(root, R.id.weather_city_text));
        assertEquals(1, ((WidgetsViewPager) root.findViewById(R.id.weather_pager)).getCurrentItem());

        // A new intent to the live activity adds Paris as a third page and shows it.
        controller.newIntent(new Intent().putExtra("city", "1009;Paris"));
        assertEquals("Paris", text(root, R.id.weather_city_text));
        assertEquals(3, ((WidgetsViewPager) root.findViewById(R.id.weather_pager)).getAdapter().getCount());
        // a location city goes first, and each page shown so far takes its city's new index
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A third field of true marks Sydney as a location city.
        controller.newIntent(new Intent().putExtra("city", "1010;Sydney;true"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Sydney", text(root, R.id.weather_city_text));
        // Pages already created take their city's new index: Beijing moves from 0 to 1, and London
        // from 1 to 2.
        assertEquals("Beijing", page(activity, 1).getCity().getLocalizedName());
        assertEquals("London", page(activity, 2).getCity().getLocalizedName());

        android.content.pm.ShortcutManager shortcuts = app.getSystemService(android.content.pm.ShortcutManager.class);
        // Exactly one shortcut is pinned after the first from=rom start.
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        controller.pause().stop().destroy();
        // A second from=rom start, on a new activity, pins no further shortcut, and the isCreate
        // preference stays false.
        start(launcher().putExtra("from", "rom"));
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        assertFalse(WeatherAppState.getInstance().getPreferences().getBoolean("isCreate", true));
    }
}
