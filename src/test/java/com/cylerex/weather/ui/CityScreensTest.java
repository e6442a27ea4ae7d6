/*
 * Drives SelectCityActivity and ManageCityActivity through Robolectric against the StubServer. The
 * select tests type into the search field, wait for the server's answers with waitFor, and read
 * the result rows, the top-city grid, the error layout and the returned city. The manage tests
 * start the list with a data extra of CityModels built by city and act on rows through
 * RowViewHolder. They then read back the result code, the position extra and the citys list
 * through keys. Cached weather and the saved city list are checked through WeatherAppState's file
 * store.
 */
package com.cylerex.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cylerex.weather.R;
import com.cylerex.weather.WeatherAppState;
import com.cylerex.weather.model.CityModel;
import com.cylerex.weather.model.WeatherModel;
import com.cylerex.weather.views.MyEditText;
import com.cylerex.weather.views.recyclerview.RowViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** J5 (SelectCityActivity) and J6 (ManageCityActivity), started as MainActivity starts them. */
@RunWith(RobolectricTestRunner.class)
public class CityScreensTest {

    private Application app;

    @Before
    public void setUp() {
        StubServer.start();
        // Registers free blocks for the data directory, so a free-space query on it reports room
        // instead of none.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        app = RuntimeEnvironment.getApplication();
    }

    // ---- J5: select a city

    @Test
    public void searchTypedOnTheKeyboardListsMatchesAndPickReturnsTheCity() {
        SelectCityActivity activity = selectCity();
        // the top cities' answer shows the grid over any search results: let it come first
        TableLayout table = activity.findViewById(R.id.top_city_table);
        // Waits until the top table has rows, so that its later arrival cannot hide the search
        // results read below.
        waitFor(() -> table.getChildCount() > 0);
        MyEditText input = activity.findViewById(R.id.city_name);
        LinearLayout results = activity.findViewById(R.id.city_scroll);
        // the keyboard shown at the start stays hidden once the user closes it
        ShadowInputMethodManager keyboard = shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE));
        assertTrue(keyboard.isSoftInputVisible());
        // A search action on the editor closes the keyboard. The check further down shows that
        // typing afterwards does not bring it back.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Chinese input goes by its pinyin: the name holds none of it, so none of it is dark
        input.onCreateInputConnection(new EditorInfo()).commitText("\u5317\u4eac", 1);
        waitFor(() -> results.getChildCount() > 0);
        Spanned beijing = (Spanned) ((TextView) results.getChildAt(0)).getText();
        assertEquals("Beijing,China,Beijing", beijing.toString());
        for (ForegroundColorSpan span : beijing.getSpans(0, beijing.length(), ForegroundColorSpan.class)) {
            // Every foreground span carries the grey value, so no part of the name is highlighted
            // for this input.
            assertEquals(0xFFB2B2B2, span.getForegroundColor());
        }
        assertFalse(keyboard.isSoftInputVisible());
        // The clear control is pressed before the next search is typed.
        activity.findViewById(R.id.select_city_delect).performClick();

        // Text is committed through an input connection, as a keyboard sends it, so the field sees
        // an ordinary edit.
        input.onCreateInputConnection(new EditorInfo()).commitText("par", 1);
        waitFor(() -> results.getChildCount() > 0);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(2, results.getChildCount()); // the one match and its divider
        TextView match = (TextView) results.getChildAt(0);
        assertEquals("Paris,France,Ile-de-France", match.getText().toString());

        match.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The picked city comes back serialized under the city extra, with key 1009 for Paris.
        CityModel picked = (CityModel) shadowOf(activity).getResultIntent().getSerializableExtra("city");
        assertEquals("1009", picked.getKey());
    }

    @Test
    public void topGridShowsEveryCityItGot() {
        SelectCityActivity activity = selectCity();
        TextView title = activity.findViewById(R.id.top_city_title);
        waitFor(() -> title.getVisibility() == View.VISIBLE);

        TableLayout table = activity.findViewById(R.id.top_city_table);
        List<String> names = new ArrayList<>();
        // Reads every cell row by row, so the names are in grid order, left to right and then
        // down.
        for (int r = 0; r < table.getChildCount(); r++) {
            TableRow row = (TableRow) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                names.add(((TextView) row.getChildAt(c)).getText().toString());
            }
        }
        // Ten cities at three to a row need four rows, and the last row holds only Sydney.
        assertEquals(10, names.size()); // the stand-in's ten cities, three to a row
        assertEquals("Beijing", names.get(0));
        assertEquals("Sydney", names.get(9));
    }

    @Test
    public void failedTopCitiesShowNoCityFoundOnlineAndNoNetworkOffline() {
        String key = System.getProperty("weather.apikey");
        // A key the server refuses makes the top-cities request fail. The old property, or its
        // absence, is restored in the finally before any assertion runs.
        System.setProperty("weather.apikey", "not-the-key");
        SelectCityActivity refused;
        try {
            refused = selectCity();
            View error = refused.findViewById(R.id.error_layout);
            // waitFor returns once the error layout is shown, and the assertions below run after
            // the real key is back.
            waitFor(() -> error.getVisibility() == View.VISIBLE);
        } finally {
            if (key == null) {
                System.clearProperty("weather.apikey");
            } else {
                System.setProperty("weather.apikey", key);
            }
        }
        assertEquals(app.getString(R.string.no_city_found), text(refused, R.id.error_text));
        assertEquals(app.getString(R.string.time_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, refused.findViewById(R.id.top_city_title).getVisibility());

        // Offline, a fresh cached list is not shown: the screen says there is no network.
        selectCity();
        // A first, successful opening caches the top list under top_city. Only then is the network
        // removed, so the next screen has a fresh cache but no connection.
        waitFor(() -> WeatherAppState.getInstance().loadObject("top_city") != null);
        // A null active network is how the shadow ConnectivityManager reports being offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SelectCityActivity offline = selectCity();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.error_layout).getVisibility());
        assertEquals(app.getString(R.string.weather_no_network), text(offline, R.id.error_text));
    }

    // ---- J6: manage cities

    @Test
    public void listShowsEachCitysWeatherAndTapReturnsThatCity() {
        // The first city is flagged as the location city, as in the other manage tests.
        ManageCityActivity activity = manageCities(city("1001", "Beijing", true), city("1007", "London", false),
                city("1009", "Paris", false));
        RecyclerView list = activity.findViewById(R.id.city_list);
        for (int i = 0; i < 3; i++) {
            RowViewHolder row = (RowViewHolder) list.findViewHolderForAdapterPosition(i);
            // Each row's weather arrives from the server, so the temperature is awaited before its
            // format is checked: a signed integer followed by a degree sign.
            waitFor(() -> row.mTemperatureText.getText().length() > 0);
            assertTrue(row.mTemperatureText.getText().toString().matches("-?\\d+\u00B0"));
            assertTrue(row.mDetailText.getText().length() > 0);
            assertNotNull(row.mIconImage.getDrawable());
        }
        assertEquals("London", ((RowViewHolder) list.findViewHolderForAdapterPosition(1)).mNameText.getText().toString());

        ((RowViewHolder) list.findViewHolderForAdapterPosition(2)).getContent().performClick();
        // A row tap finishes with result code 200 and the row's adapter position, and the citys
        // list comes back unchanged.
        assertEquals(200, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("position", -1));
        assertEquals(List.of("1001", "1007", "1009"), keys(activity));
    }

    @Test
    public void dragReordersButNeverDisplacesTheLocationCity() {
        ManageCityActivity activity = manageCities(city("1001", "Beijing", true), city("1007", "London", false),
                city("1009", "Paris", false));
        RecyclerView list = activity.findViewById(R.id.city_list);
        RowViewHolder paris = (RowViewHolder) list.findViewHolderForAdapterPosition(2);
        // Rows that are not the location city show a drag handle. The drag starts 5 px inside it.
        assertEquals(View.VISIBLE, paris.mDragImage.getVisibility());

        // Long-press Paris's handle, drag it above London, then on past the top of the list.
        int[] at = new int[2];
        paris.mDragImage.getLocationInWindow(at);
        float x = at[0] + 5, y = at[1] + 5;
        int rowHeight = paris.itemView.getHeight();
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        paris.mDragImage.performLongClick();
        // Moves up in 8 px steps until 16 px past one row height, idling between moves so the drag
        // helper can swap Paris above London on the way.
        for (int dy = 8; dy <= rowHeight + 16; dy += 8) {
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + dy, MotionEvent.ACTION_MOVE, x, y - dy, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Past the top the helper scrolls on every frame until the finger lifts, so lift first.
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_MOVE, x, y - 2 * rowHeight - 16, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 310, MotionEvent.ACTION_UP, x, y - 2 * rowHeight - 16, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // Back returns position -1, meaning no city was picked, together with the new order.
        // Beijing stays first even though Paris was dragged past it.
        activity.onBackPressed();
        assertEquals(-1, shadowOf(activity).getResultIntent().getIntExtra("position", 0));
        assertEquals(List.of("1001", "1009", "1007"), keys(activity));
    }

    @Test
    public void deleteRemovesTheCityAndItsCachedWeatherButNotTheLocationOrLastCity() {
        ManageCityActivity activity = manageCities(city("1001", "Beijing", true), city("1007", "London", false),
                city("1009", "Paris", false));
        WeatherAppState state = WeatherAppState.getInstance();
        // London's weather must be cached first so that its deletion can be checked.
        waitFor(() -> state.loadObject("weather_1007") != null);
        RecyclerView list = activity.findViewById(R.id.city_list);

        ((RowViewHolder) list.findViewHolderForAdapterPosition(0)).getContent().performLongClick();
        // No dialog has been shown yet in this test, so null proves the long-press on the location
        // city did nothing.
        assertNull(ShadowDialog.getLatestDialog()); // the location city is kept

        ((RowViewHolder) list.findViewHolderForAdapterPosition(1)).getContent().performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Delete London from your cities?", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.btn_delete).performClick();
        // Idles 300 ms so the dialog's dismissal and the row removal finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(dialog.isShowing());
        assertEquals(2, list.getAdapter().getItemCount());
        // The deleted city's cached weather file is removed. The saved city list is rewritten in
        // the background, so it is awaited.
        assertFalse(state.fileExists("weather_1007"));
        waitFor(() -> ((List<?>) state.loadObject("city")) != null && ((List<?>) state.loadObject("city")).size() == 2);
        activity.onBackPressed();
        assertEquals(List.of("1001", "1009"), keys(activity));

        ManageCityActivity single = manageCities(city("1009", "Paris", false));
        RecyclerView one = single.findViewById(R.id.city_list);
        ((RowViewHolder) one.findViewHolderForAdapterPosition(0)).getContent().performLongClick();
        // With one city left, a long-press only shows the delete_city_error toast and keeps the
        // row.
        assertEquals(app.getString(R.string.delete_city_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, one.getAdapter().getItemCount());
    }

    @Test
    public void addAppendsThePickedCityAndATenthIsRefused() {
        ManageCityActivity activity = manageCities(city("1001", "Beijing", true), city("1007", "London", false));
        activity.findViewById(R.id.add_button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectCityActivity.class.getName(), started.getComponent().getClassName());
        // receiveResult feeds the picked city back the way SelectCityActivity returns it. The new
        // city lands at the end, at position 2.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("city", city("1009", "Paris", false)));
        assertEquals(200, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("position", -1));
        assertEquals(List.of("1001", "1007", "1009"), keys(activity));

        CityModel[] nine = new CityModel[9];
        for (int i = 0; i < 9; i++) {
            // Nine cities, keys 1001 to 1009, are the limit. The add after them starts nothing and
            // only shows the city_number_max toast.
            nine[i] = city("100" + (i + 1), "City " + i, i == 0);
        }
        ManageCityActivity full = manageCities(nine);
        full.findViewById(R.id.add_button).performClick();
        assertNull(shadowOf(full).getNextStartedActivity());
        assertEquals(app.getString(R.string.city_number_max), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRowReusedForAnotherCityBeforeItsAnswerKeepsThatCitysWeather() throws Exception {
        ManageCityActivity activity = manageCities(city("1007", "London", false), city("1009", "Paris", false));
        WeatherAppState state = WeatherAppState.getInstance();
        waitFor(() -> state.loadObject("weather_1007") != null && state.loadObject("weather_1009") != null);
        WeatherModel paris = (WeatherModel) state.loadObject("weather_1009");
        // Paris's cached temperature is rewritten to -40, so the row's text shows clearly whose
        // weather ended up bound.
        paris.getTemperature().getMetric().setValue("-40");
        try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("weather_1009", Context.MODE_PRIVATE))) {
            out.writeObject(paris);
        }
        // Deleting London's cache forces a fresh request when a row binds to London.
        assertTrue(state.deleteFile("weather_1007"));

        // a row bound to London, whose weather is asked for again, then to Paris, cached
        RecyclerView list = activity.findViewById(R.id.city_list);
        RowViewHolder row = (RowViewHolder) list.getAdapter().createViewHolder(list, 0);
        // The same holder is bound to London and then straight away to Paris. London's answer,
        // arriving later, must not overwrite the Paris temperature.
        list.getAdapter().bindViewHolder(row, 0);
        list.getAdapter().bindViewHolder(row, 1);
        waitFor(() -> state.loadObject("weather_1007") != null);
        assertEquals("-40\u00B0", row.mTemperatureText.getText().toString());
    }

    @Test
    public void aDragBackPastTheListsOverScrollHandsTheListTheFingersPlace() {
        ManageCityActivity activity = manageCities(city("1007", "London", false), city("1009", "Paris", false));
        RecyclerView list = activity.findViewById(R.id.city_list);
        // below the rows: pull down 60 px (the list follows a third), then back up 120 px
        float x = 50, y = list.getHeight() - 100;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        MotionEvent pull = MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0);
        pull.addBatch(t + 20, x, y + 60, 1, 1, 0);
        list.dispatchTouchEvent(pull);
        // Worked case: the batched move goes from y to y + 60, and the list follows a third of
        // that, 20 px.
        assertEquals(20, list.getTranslationY(), 0.01);
        MotionEvent back = MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x, y + 60, 0);
        back.addBatch(t + 40, x, y - 60, 1, 1, 0);
        list.dispatchTouchEvent(back);
        // the list is back at rest and gets the finger where it is over the list there
        assertEquals(0, list.getTranslationY(), 0.01);
        // The event is offset in place. x is unchanged, and y, which ended at y - 60, reads y -
        // 40, shifted by the 20 px the list had moved.
        assertEquals(x, back.getX(), 0.01);
        assertEquals(y - 40, back.getY(), 0.01);
    }

    // ---- helpers

    private SelectCityActivity selectCity() {
        // setup runs create through resume, so the screen's first requests have started by the
        // time this returns.
        return Robolectric.buildActivity(SelectCityActivity.class, new Intent(app, SelectCityActivity.class))
                .setup().get();
    }

    private ManageCityActivity manageCities(CityModel... cities) {
        Intent intent = new Intent(app, ManageCityActivity.class);
        // The cities go in as an ArrayList under the data extra. The activity's result list is
        // read back from citys.
        intent.putExtra("data", new ArrayList<>(List.of(cities)));
        ManageCityActivity activity = Robolectric.buildActivity(ManageCityActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static CityModel city(String key, String name, boolean location) {
        CityModel city = new CityModel();
        city.setKey(key);
        city.setLocalizedName(name);
        // isLocationCity is set on the field directly. In these tests it marks the row that cannot
        // be displaced by a drag or deleted.
        city.isLocationCity = location;
        return city;
    }

    private static List<String> keys(Activity activity) {
        List<String> keys = new ArrayList<>();
        // keys needs a result intent already set, here by a tap, an add or back.
        for (Object city : (List<?>) shadowOf(activity).getResultIntent().getSerializableExtra("citys")) {
            keys.add(((CityModel) city).getKey());
        }
        return keys;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets the main looper run while the stand-in's answers come in. */
    private static void waitFor(BooleanSupplier done) {
        // Runs up to 250 rounds of 20 ms looper time plus a 20 ms real sleep, about five seconds
        // in all, so both posted tasks and network threads get to run. The final assert fails the
        // test on timeout.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
