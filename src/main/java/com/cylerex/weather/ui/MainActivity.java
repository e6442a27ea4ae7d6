/*
 * Shows the weather for a list of cities as pages of a ViewPager, drawn over one shared
 * WeatherContainer background that follows the selected page, pulls and scrolls. onCreate must run
 * bindViews, then setupPager, then loadCities: the last needs the adapter, which shares the
 * `cities` list instance, so every change to that list is followed by notifyDataSetChanged and
 * usually updateCityName and updateCityIndicator. Location fixes come in through three listeners
 * and all reach requestWeatherForLocation, which turns a fix into a CityModel, puts it at the
 * front of the list, saves it under "city" and broadcasts a widget update. Delayed work such as
 * time-outs, the rating prompt and paging re-enable is posted on one handler, which showNoNetwork
 * and onDestroy clear as a whole. currentPage picks which city's name, location icon and weather
 * the header and background show.
 */
package com.cylerex.weather.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Icon;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovel.statInterface.statsdk.core.TcStatInterface;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.cylerex.weather.R;
import com.cylerex.weather.Weather;
import com.cylerex.weather.WeatherAppState;
import com.cylerex.weather.WeatherConfig;
import com.cylerex.weather.adapter.BaseFragmentStateAdapter;
import com.cylerex.weather.anim.OvercastWeather;
import com.cylerex.weather.anim.SimpleAnimatorListener;
import com.cylerex.weather.anim.WeatherContainer;
import com.cylerex.weather.api.WeatherCallback;
import com.cylerex.weather.api.WeatherRequestMessage;
import com.cylerex.weather.model.CityModel;
import com.cylerex.weather.model.LocalSourceModel;
import com.cylerex.weather.model.WeatherModel;
import com.cylerex.weather.rating.RatingPrompt;
import com.cylerex.weather.util.WeatherHelper;
import com.cylerex.weather.util.WeatherUtils;
import com.cylerex.weather.views.CustomProgressDialog;
import com.cylerex.weather.views.SuperSwipeRefreshLayout;
import com.cylerex.weather.views.WidgetsViewPager;
import com.cylerex.weather.views.Xcircleindicator;
import com.cylerex.weather.views.overscroll.IOverScrollDecor;
import com.cylerex.weather.views.overscroll.IOverScrollUpdateListener;
import com.cylerex.weather.views.overscroll.OverScrollDecoratorHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends BaseActivity {
    /**
     * Set by the first back press and cleared by handler message 0 three seconds later; a second
     * press while it is true finishes the activity.
     */
    private boolean backPressedOnce = false;
    /**
     * Chooses what failButton does: true makes it retry locating (reusing lastLocation if known),
     * false makes it open the city picker. showNoNetwork sets it, and the no-location paths clear
     * it.
     */
    private boolean noNetwork = false;
    private FrameLayout rootLayout;
    private Xcircleindicator pageIndicator;
    private WidgetsViewPager weatherPager;
    private ImageView moreImage, dotImage;
    private ImageView locationImage;
    private TextView cityText;
    private RelativeLayout cityLayout;
    private RelativeLayout failLayout;
    private Button failButton;
    private ImageView failImage;
    private TextView failText;
    private MyFragmentAdapter pagerAdapter;
    private SharedPreferences preferences;
    /**
     * The same instance is handed to MyFragmentAdapter, so the adapter reads every change
     * directly; the code only clears and refills it, never reassigns it, which keeps that link
     * intact.
     */
    private ArrayList<CityModel> cities = new ArrayList<>();
    /**
     * Index into cities for the page shown; set only in onPageSelected, and it must stay below
     * cities.size() for updateCityName and applyCityWeatherToPage to work.
     */
    private int currentPage = 0;
    /**
     * Last scroll direction reported by the current fragment. It decides whether swipe-to-refresh
     * comes back once paging goes idle and whether the container resumes in onResume.
     */
    private boolean scrollingUp = true;
    /**
     * Latest pull distance from the current fragment; applied as the background base view's
     * vertical offset whenever the weather is switched, so a new background starts where the old
     * one was dragged to.
     */
    private int pullDistance = 0;
    private boolean pageSelected = false;
    /**
     * Last ViewPager scroll state; -1 until the pager first reports a change, so it matches no
     * SCROLL_STATE constant before then.
     */
    private int scrollState = -1;

    private LocationManager locationManager;
    /**
     * The one in-flight weather-by-location request; any new request cancels it first, the
     * time-out tasks cancel it, and onFinish clears it.
     */
    private Request weatherRequest = null;

    private WeatherContainer weatherContainer;
    private View maskView;
    private SuperSwipeRefreshLayout swipeLayout;

    /**
     * Set to true by parseCityIntent whenever the intent carries a non-empty "city" extra and the
     * adapter exists; nothing in this class resets it.
     */
    public boolean hasCityExtra = false;
    /**
     * True only when the activity started from a saved city list without a "city" extra;
     * onFragmentReady then plays the enter animation instead of showing the header at once.
     */
    private boolean hasCachedCities = false;
    private boolean fragmentReady = false;
    private LayoutInflater inflater;
    /**
     * Holds the activity weakly, so messages and runnables still queued after the activity is gone
     * do not keep it alive. The activity's delayed work goes through it, but for the dialog closes
     * posted on locationImage. Message 0 ends the back-press exit window.
     */
    private static class ExitHintHandler extends Handler {
        WeakReference<MainActivity> activityRef;

        public ExitHintHandler(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity mainActivity = activityRef.get();
            if (mainActivity == null) {
                return;
            }

            switch (msg.what) {
                case 0: {
                    mainActivity.backPressedOnce = false;
                }
                default:
                    break;
            }
        }
    }
    /**
     * Created in onCreate before anything posts to it; showNoNetwork and onDestroy remove
     * everything queued on it at once.
     */
    private ExitHintHandler handler;

    /**
     * At most one menu popup is kept; showMenu dismisses the previous one before building a new
     * one.
     */
    private PopupWindow menuPopup;
    /**
     * Latches when a pull reaches 20 px, so the fragment's drag lock is set once per crossing and
     * released once per drop below it.
     */
    private boolean pullReachedThreshold = false;

    /**
     * Non-null only while the locate-button progress dialog is alive; while it is non-null a
     * second tap requests fixes but opens no new dialog and posts no new time-out.
     */
    private CustomProgressDialog progressDialog;
    /**
     * Receives the periodic location updates; holding the activity weakly keeps the
     * LocationManager registration from keeping the activity alive.
     */
    private WeakLocationListener weakLocationListener;
    /**
     * Only requestLocationUpdates sets it, and it stays true afterwards.
     */
    private boolean gpsRequested = false;
    /**
     * onWeatherOverride skips a weather equal to this value.
     */
    private Weather currentWeather = Weather.DEFAULT;

    /**
     * Kept so a new fade can cancel and end the running one before it starts from the current
     * alpha.
     */
    private ObjectAnimator alphaAnimator;
    private boolean locationPending = false;

    /**
     * The fix behind the last city result. Listeners skip a fix with exactly the same latitude and
     * longitude, and failButton reuses it for a retry.
     */
    private Location lastLocation = null;
    /**
     * Extra wait in ms before paging is re-enabled after the enter animation, used only when the
     * background base view is an OvercastWeather.
     */
    private static int defaultDelay = 1000;
    /**
     * The inflated activity layout, kept as the view whose window the menu popup is shown in.
     */
    private View anchorView;
    /**
     * Fires on the main thread when the allowed location providers change; it is registered only
     * between onStart and onStop. It asks each enabled provider for one fix and sets the header
     * icon to the error image when none is enabled.
     */
    private final ContentObserver locationSettingObserver = new ContentObserver(new Handler()) {
        @SuppressLint("MissingPermission")
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            boolean locationOk = false;
            if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Both providers feed gpsListener, which removes itself after the first non-null
                // fix, so the provider that answers first cancels the other's pending single
                // update.
                locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, gpsListener, getMainLooper());
                locationOk = true;
            }
            if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, gpsListener, getMainLooper());
                locationOk = true;
            }
            if(locationOk) {
                locationImage.setImageResource(R.drawable.weather_city_location);
            } else {
                locationImage.setImageResource(R.drawable.weather_city_location_error);
            }
        }
    };


    /**
     * Page the pager jumps to after the intent's city is merged into the list, in loadCities and
     * onNewIntent.
     */
    private int currentCityIndex;

    @SuppressLint("MissingPermission")
    private void loadCurrentCity() {
        // The city passed in the intent wins over locating. A malformed "city" extra or any other
        // failure here, such as a missing provider, is logged and shows the no-location page.
        try {
            CityModel city = parseCityIntent(getIntent());
            if(city != null) {
                cities.add(city);
                pagerAdapter.notifyDataSetChanged();
                updateCityName();
                // The list is saved only when storage allows; the city is shown either way.
                if(WeatherAppState.getInstance().hasEnoughStorage()) {
                    WeatherAppState.getInstance().saveObjectAsync(cities, "city", false, null);
                }
            } else {
                // With a network, the fail page shows a "locating" state with the button hidden
                // while a fix is awaited.
                if(WeatherAppState.getInstance().isNetworkAvailable()) {
                    noNetwork = false;
                    failLayout.setVisibility(View.VISIBLE);
                    swipeLayout.setEnabled(false);
                    failImage.setImageResource(R.drawable.icon_locationing);
                    failText.setText(R.string.weather_locationing);
                    failButton.setVisibility(View.INVISIBLE);
                    // The network provider is asked whenever either provider is on, and GPS is
                    // added only if it is on. Both answers go to networkListener, which removes
                    // itself on the first non-null fix, so only one fix is acted on.
                    if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, networkListener, getMainLooper());
                        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, networkListener, getMainLooper());
                        }
                        // After 5 s locationTimeoutTask stops listening, cancels the request and
                        // shows the no-location page, unless a successful result removes it first.
                        handler.postDelayed(locationTimeoutTask, 5000);
                    } else {
                        showNoLocation();
                    }
                } else {
                    showNoNetwork();
                }
            }
        } catch(Exception e) {
            Log.e("MainActivity", "getIntent error!");
            showNoLocation();
        }
    }

    /**
     * Switches the fail page to its "no location" state with an add-city button; with noNetwork
     * false that button opens SelectCityActivity.
     */
    private void showNoLocation() {
        failImage.setImageResource(R.drawable.icon_no_location);
        failText.setText(R.string.weather_no_location);
        failButton.setVisibility(View.VISIBLE);
        failButton.setText(R.string.add_city_button);
        // The hint to turn on location modes is shown only when a location permission is granted
        // and at least one of GPS or network is off; without permission no toast appears.
        if(ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                WeatherUtils.showToast(getApplicationContext(), R.string.location_model_open);
            }
        }
    }

    /**
     * Page dots appear only with two or more cities. The location icon appears only when entry 0
     * is a location city and page 0 is shown; e.g. [location city, A] on page 0 shows both, on
     * page 1 shows only the dots. The icon turns to its error image when GPS and network are both
     * off.
     */
    private void updateCityIndicator() {
        if(cities.size() > 1) {
            pageIndicator.setVisibility(View.VISIBLE);
        } else {
            pageIndicator.setVisibility(View.INVISIBLE);
        }
        if(cities.size() > 0 && cities.get(0).isLocationCity && currentPage == 0) {
            locationImage.setVisibility(View.VISIBLE);
            boolean locationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            locationEnabled = locationEnabled || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if(locationEnabled) {
                locationImage.setImageResource(R.drawable.weather_city_location);
            } else {
                locationImage.setImageResource(R.drawable.weather_city_location_error);
            }
        } else {
            locationImage.setVisibility(View.INVISIBLE);
        }

        pageIndicator.setLocation(isFirstCityLocation());
        pageIndicator.setPageTotalCount(cities.size());
    }

    /**
     * After the list is reordered, each live WeatherFragment is given the index where its city now
     * sits, matched with equals; a fragment whose city is no longer listed keeps its old index.
     */
    private void refreshWeatherFragments() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if(fragmentList != null) {
            for(Fragment fragment: fragmentList) {
                if(fragment instanceof WeatherFragment) {
                    WeatherFragment weatherFragment = (WeatherFragment) fragment;
                    CityModel city = weatherFragment.getCity();
                    for(int i = 0; i < cities.size(); i++) {
                        if(cities.get(i) != null && cities.get(i).equals(city)) {
                            weatherFragment.setPageIndex(i);
                        }
                    }
                }
            }
        }
    }
    /**
     * Handles the first locate when no city is known. A null fix matters only while the list is
     * empty, where it shows the no-location page and a toast.
     */
    LocationListener networkListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location == null) {
                if (!hasCities()) {
                    noNetwork = false;
                    failLayout.setVisibility(View.VISIBLE);
                    weatherPager.setVisibility(View.GONE);
                    swipeLayout.setEnabled(false);
                    showNoLocation();
                    Toast.makeText(getApplicationContext(), R.string.get_location_error, Toast.LENGTH_SHORT).show();
                }
            } else {
                Log.i("jdoe","onLocationChanged:" + location.toString());
                if (WeatherAppState.getInstance().isNetworkAvailable()) {
                    // Stops this one-off listener and moves on to periodic updates through
                    // weakLocationListener.
                    locationManager.removeUpdates(networkListener);
                    requestLocationUpdates();
                    if (WeatherAppState.getInstance().hasEnoughStorage()) {
                        // A fix with the same coordinates as the last successful one sends no new
                        // request.
                        if (lastLocation == null || (lastLocation.getLatitude() != location.getLatitude()
                                || lastLocation.getLongitude() != location.getLongitude())) {
                            requestWeatherForLocation(location);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.no_storage_size, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showNoNetwork();
                }
            }

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };

    /**
     * Single-fix listener for the locate button, pull-to-refresh and the location-settings
     * observer. A fix is turned into a weather request only with network and enough storage.
     */
    LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                if (WeatherAppState.getInstance().isNetworkAvailable()) {
                    if (WeatherAppState.getInstance().hasEnoughStorage()) {
                        requestWeatherForLocation(location);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.no_storage_size, Toast.LENGTH_SHORT).show();
                    }
                }
                // Removed after any non-null fix, even when no request was sent, which also drops
                // a still pending single update from the other provider.
                locationManager.removeUpdates(gpsListener);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };

    /**
     * Fades the background base view from its current alpha to 1 over 500 ms; the old animator is
     * cancelled and ended first so two fades never run on the same view.
     */
    private void animateContainerAlpha() {
        float currentAlpha = weatherContainer.getBaseView().getAlpha();
        if(alphaAnimator != null) {
            alphaAnimator.cancel();
            alphaAnimator.end();
        }
        alphaAnimator = ObjectAnimator.ofFloat(weatherContainer.getBaseView(), View.ALPHA, currentAlpha, 1f);
        alphaAnimator.setDuration(500);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated alpha is copied onto a background drawable as 0 to 255, e.g. 0.5
                // gives 127. STEADY style sets the container's own background; other styles set
                // the base view's background, though both branches run only when the container has
                // a background.
                float alphaValue = (Float) animation.getAnimatedValue();
                if(weatherContainer.getBackground() != null) {
                    if(WeatherConfig.weatherStyle == WeatherConfig.WeatherStyle.STEADY) {
                        if(weatherContainer.getBackground() != null) {
                            weatherContainer.getBackground().setAlpha((int) (alphaValue * 255));
                        }
                    } else {
                        if(weatherContainer.getBaseView().getBackground() != null) {
                            weatherContainer.getBaseView().getBackground().setAlpha((int) (alphaValue * 255));
                        }
                    }
                }
            }
        });
        alphaAnimator.start();
    }

    /**
     * Shows the name of cities[currentPage] and passes its key to the refresh layout. An empty
     * list leaves the header unchanged.
     */
    private void updateCityName() {
        if(cities == null || cities.size() < 1) {
            return;
        }
        CityModel city = cities.get(currentPage);
        if(city != null) {
            if(city.isLocationCity) {
                cityText.setText(city.getLocalizedName());
            } else {
                cityText.setText(city.getLocalizedName());
            }
            swipeLayout.setCityKey(city.getKey());
        }
    }

    /**
     * Only scroll events from the pager's current page are acted on; the other live
     * WeatherFragments are put into the same expanded state so they match when paged to.
     */
    public void onFragmentScroll(Fragment fragment, boolean scrollUp, int scrollY, int distance, int speed) {
        if(fragment != pagerAdapter.getCurrentPrimaryItem()){
            return;
        }

        pullDistance = distance;
        setSwipeEnabled(scrollUp);
        for(Fragment fm: getSupportFragmentManager().getFragments()){
            if(fm instanceof WeatherFragment && fragment != fm){
                ((WeatherFragment) fm).setExpandedState(scrollUp,scrollY);
            }
        }

        // A slow change of scroll direction (speed under 300, non-zero distance) triggers the
        // bounce in animateBottomMargin.
        if(scrollingUp != scrollUp && speed < 300 && distance != 0) {
            animateBottomMargin(speed);
        }
        scrollingUp = scrollUp;
    }

    /**
     * Only when no city is known is the fail page switched to "no network" with a retry button. It
     * removes every callback and message on the handler, including pending location time-outs, a
     * scheduled rating prompt and the back-press reset.
     */
    private void showNoNetwork() {
        if(!hasCities()) {
            noNetwork = true;
            failLayout.setVisibility(View.VISIBLE);
            swipeLayout.setEnabled(false);
            failImage.setImageResource(R.drawable.icon_no_network);
            failText.setText(R.string.weather_no_network);
            failButton.setVisibility(View.VISIBLE);
            failButton.setText(R.string.retry_button);
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Returns the first fragment the FragmentManager lists, cast to WeatherFragment, or null when
     * there is none.
     */
    private WeatherFragment findFirstFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if(fragments == null || fragments.size() == 0) {
            return null;
        } else {
            return ((WeatherFragment) fragments.get(0));
        }
    }

    private void createShortcut(){
        // Runs only when the intent has a non-empty "from" extra and the "isCreate" preference is
        // still true.
        String flag = getIntent().getStringExtra("from");
        boolean isNeedCreate = preferences.getBoolean("isCreate",true);
        if(!TextUtils.isEmpty(flag) && isNeedCreate){
            // Below Android O a launcher shortcut is requested by broadcast with duplicate set
            // false; from O on, ShortcutManager is used, and pinning is asked for only if the
            // launcher supports it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Intent installShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,getString(R.string.app_name));
                installShortcutIntent.putExtra("duplicate",false);
                Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                launchIntent.setClass(this,MainActivity.class);
                installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,launchIntent);
                installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this,R.drawable.ic_launcher));
                sendBroadcast(installShortcutIntent);
            }else {
                ShortcutManager shortcutManager = (ShortcutManager)getApplicationContext().getSystemService(Context.SHORTCUT_SERVICE);
                List<ShortcutInfo> pinnedShortcuts = shortcutManager.getPinnedShortcuts();
                if (pinnedShortcuts != null) {
                    Iterator<ShortcutInfo> iterator = pinnedShortcuts.iterator();
                    while (iterator.hasNext()) {
                        ShortcutInfo shortcut = iterator.next();
                        // shortcut already pinned: leave the flag untouched
                        if(shortcut.getPackage().equals(getPackageName())){
                            return;
                        }
                    }
                }

                if(shortcutManager.isRequestPinShortcutSupported()){
                    Intent shortcutInfoIntent = new Intent(Intent.ACTION_MAIN);
                    shortcutInfoIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    shortcutInfoIntent.setComponent(new ComponentName(getPackageName(), "com.cylerex.weather.ui.MainActivity"));
                    shortcutInfoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    ShortcutInfo info = new ShortcutInfo.Builder(this, "Weather")
                            .setIcon(Icon.createWithResource(this, R.drawable.ic_launcher))
                            .setShortLabel(getString(R.string.app_name))
                            .setIntent(shortcutInfoIntent)
                            .build();

                    // The PendingIntent wraps the result intent ShortcutManager builds for this
                    // shortcut, so the launcher can report back through a broadcast.
                    PendingIntent shortcutCallbackIntent = PendingIntent.getBroadcast(this, 0,
                            shortcutManager.createShortcutResultIntent( info ), 0);
                    shortcutManager.requestPinShortcut( info, shortcutCallbackIntent.getIntentSender() );
                }
            }
            // Clearing the flag stops further attempts, whether or not the launcher accepted the
            // shortcut; the early return above leaves it set.
            preferences.edit().putBoolean("isCreate",false).commit();
        }
    }

    /**
     * Reads the "city" extra as "key;name" or "key;name;isLocation", e.g. "k1;Name;true" gives key
     * k1, name Name and a location city. With two parts isLocationCity keeps CityModel's default.
     * Returns null when the extra is empty or when the adapter does not exist yet, so it only
     * yields a city after setupPager.
     */
    private CityModel parseCityIntent(Intent intent) {
        CityModel city = null;
        String key = intent.getStringExtra("city");
        if(!TextUtils.isEmpty(key) && pagerAdapter != null) {
            city = new CityModel();
            String[] keys = key.split(";");
            city.setKey(keys[0]);
            city.setLocalizedName(keys[1]);
            if(keys.length > 2) {
                city.isLocationCity = Boolean.parseBoolean(keys[2]);
            }
            hasCityExtra = true;
        }
        return city;
    }

    /**
     * Bounces the refresh layout up and back over 300 ms. The start offset is the dimension times
     * 300 / speed in integer division: speed 100 gives three times the dimension, speed 200 gives
     * one time, speed 300 or more gives 0. Speed 0 returns early, which avoids dividing by zero.
     */
    private void animateBottomMargin(int speed) {
        if(speed == 0) {
            return;
        }
        final int margin = getResources().getDimensionPixelOffset(R.dimen.weather_offset_animator) * (300 / speed);
        ObjectAnimator animator = ObjectAnimator.ofFloat(swipeLayout, View.TRANSLATION_Y, margin, 0);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The bottom margin is raised to the same offset while the bounce runs and set
                // back to 0 when it ends.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) swipeLayout.getLayoutParams();
                lp.bottomMargin = margin;
                swipeLayout.setLayoutParams(lp);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) swipeLayout.getLayoutParams();
                lp.bottomMargin = 0;
                swipeLayout.setLayoutParams(lp);
            }
        });
        animator.start();
    }

    /**
     * Posts the rating prompt through the handler, so showNoNetwork or onDestroy drops it. Network
     * is checked when it fires, not when it is scheduled.
     */
    private void scheduleRatingPrompt(long delay) {
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                if (WeatherAppState.getInstance().isNetworkAvailable()) {
                    RatingPrompt.showRatingDialog(MainActivity.this);
                }
            }
        }, delay);
    }


    /**
     * Posted 5 s after the first locate starts; onResult removes it when a city arrives in time.
     */
    Runnable locationTimeoutTask = new Runnable() {
        @Override
        public void run() {
            locationManager.removeUpdates(networkListener);
            if(weatherRequest != null) {
                weatherRequest.cancel();
            }
            showNoLocation();
        }
    };
    /**
     * Any earlier request is cancelled so results from an older fix cannot arrive after a newer
     * one.
     */
    private void requestWeatherForLocation(final Location location) {
        if(weatherRequest != null) {
            weatherRequest.cancel();
        }
        weatherRequest = WeatherAppState.getInstance().getApi().requestWeatherByLocation(MainActivity.this,
                location, new WeatherCallback() {

                    @Override
                    public void onFinish() {
                        weatherRequest = null;
                    }

                    public void onResult(String result) {
                        // A null result changes nothing; any other result is parsed as JSON into a
                        // CityModel with Gson and marked as the location city.
                        if (result != null) {
                            lastLocation = location;
                            // Clears the pending location time-outs only; a scheduled rating
                            // prompt, the paging re-enable and the back-press reset still run.
                            handler.removeCallbacks(locationTimeoutTask);
                            handler.removeCallbacks(gpsTimeoutTask);
                            showLocationSuccess();
                            CityModel city = new Gson().fromJson(result, CityModel.class);
                            city.isLocationCity = true;
                            int existingIndex = -1;
                            // Finds the located city in the list by equals; existingIndex stays -1
                            // when it is absent.
                            if(cities != null && cities.size() > 0) {
                                for(int i = 0; i < cities.size(); i++) {
                                    if(cities.get(i).equals(city)) {
                                        existingIndex = i;
                                        break;
                                    }
                                }
                            }
                            // Three outcomes for a located city. If it already equals entry 0,
                            // that entry is replaced in place with no page change. If entry 0 is a
                            // location city but a different one, and the city is not saved yet,
                            // replaceFirstCity swaps it out. Otherwise the city is moved or
                            // inserted to the front and the pager jumps to page 0.
                            if(existingIndex == 0) {
                                cities.set(0, city);
                                updateCityIndicator();

                                WeatherAppState.getInstance().saveObjectAsync(cities, "city", false, null);
                                sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
                            } else if(existingIndex < 0 && isFirstCityLocation()) {
                                replaceFirstCity(city);
                                sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
                            } else {
                                // A saved match is marked as the location city and swapped with
                                // entry 0, so the old first city takes its place.
                                if(existingIndex > 0) {
                                    cities.get(existingIndex).isLocationCity = true;
                                    Collections.swap(cities, 0, existingIndex);
                                    pagerAdapter.notifyDataSetChanged();
                                } else {
                                    // A new city is appended and then moved to the front, e.g. [A,
                                    // B] plus C gives [A, B, C] and then [C, A, B].
                                    cities.add(city);
                                    pagerAdapter.notifyDataSetChanged();
                                    if(cities.size() > 1) {
                                        cities.remove(city);
                                        cities.add(0, city);
                                        pagerAdapter.notifyDataSetChanged();
                                    }
                                }
                                // The fail page is hidden and refresh enabled, since this path may
                                // end the no-city state.
                                failLayout.setVisibility(View.GONE);
                                swipeLayout.setEnabled(true);
                                updateCityIndicator();
                                refreshWeatherFragments();
                                weatherPager.setCurrentItem(0);
                                updateCityName();
                                // This path saves with true and the application context, while the
                                // in-place updates above pass false and null.
                                WeatherAppState.getInstance().saveObjectAsync(cities, "city", true, getApplicationContext());
                                sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
                                TcStatInterface.onEvent("WT_001", "weather_locate", "0");
                            }
                        }
                    }

                    @Override
                    public void onError(WeatherRequestMessage error) {
                        // The fail page is set to no-location only while the more button is not
                        // both visible and fully opaque; once the header has faded in, only the
                        // progress dialog reports the failure.
                        if(!(moreImage.getVisibility() == View.VISIBLE && moreImage.getAlpha() == 1)){
                            noNetwork = false;
                            showNoLocation();
                        }
                        showLocationFailed();
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        // A success delivers the response as a String and is handled exactly like
                        // onResult.
                        onResult((String) obj);
                    }
        });
    }

    /**
     * False for an empty list; otherwise the flag of entry 0 only.
     */
    public boolean isFirstCityLocation() {
        if(cities == null || cities.size() == 0) {
            return false;
        } else {
            return cities.get(0).isLocationCity;
        }
    }

    /**
     * Swaps entry 0 for a newly located city without rebuilding the pager: the first listed
     * fragment takes the new city and reloads. It does nothing when no fragment exists or that
     * fragment already shows an equal city.
     */
    private void replaceFirstCity(CityModel city) {
        WeatherFragment fragment = findFirstFragment();
        if(fragment != null && !fragment.getCity().equals(city)) {
            cities.set(0, city);
            fragment.setCity(city);
            fragment.reload();
            if(currentPage == 0) {
                updateCityName();
            }
            WeatherAppState.getInstance().saveObjectAsync(cities, "city", false, null);
        }
    }

    /**
     * Runs together: the mask fades out over 600 ms, the header items wait 780 ms and then fade in
     * over 200 ms, and the fragment's own enter animator plays. Paging and refresh are off from
     * start to end so the user cannot page or pull mid-animation.
     */
    private void playEnterAnimation(WeatherFragment fragment) {
        maskView.setVisibility(View.VISIBLE);
        ObjectAnimator maskAnimator = ObjectAnimator.ofFloat(maskView, View.ALPHA, 0f);
        maskAnimator.setDuration(600);

        ObjectAnimator indicatorAnimator = ObjectAnimator.ofFloat(pageIndicator, View.ALPHA, 1f);
        indicatorAnimator.setDuration(200);
        indicatorAnimator.setStartDelay(780);

        ObjectAnimator cityAnimator = ObjectAnimator.ofFloat(cityLayout, View.ALPHA, 1f);
        cityAnimator.setDuration(200);
        cityAnimator.setStartDelay(780);
        ObjectAnimator moreAnimator = ObjectAnimator.ofFloat(moreImage, View.ALPHA, 1f);
        moreAnimator.setDuration(200);
        moreAnimator.setStartDelay(780);

        ObjectAnimator dotAnimator = ObjectAnimator.ofFloat(dotImage, View.ALPHA, 1f);
        dotAnimator.setDuration(200);
        dotAnimator.setStartDelay(780);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(maskAnimator, indicatorAnimator, cityAnimator, moreAnimator, dotAnimator, fragment.createEnterAnimator());

        animatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                disablePaging();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                maskView.setVisibility(View.GONE);
                // After the set ends, paging is re-enabled and all pages reloaded, at once or
                // after defaultDelay (1000 ms) when the background is an OvercastWeather.
                int pendingDelay = 0;
                View view = weatherContainer.getBaseView();
                if(view != null && view instanceof OvercastWeather) {
                    pendingDelay = defaultDelay;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enablePaging();
                        refreshFragments();
                    }
                }, pendingDelay);
            }
        });
        animatorSet.start();
        weatherContainer.onEnter();
    }

    /**
     * Chooses the background layout by WeatherConfig style and adds it at index 0 of rootLayout so
     * it sits below every other child. It must run before anything uses weatherContainer, which is
     * why bindViews calls it right after the inflater is set.
     */
    private void createWeatherContainer() {
        if(WeatherConfig.weatherStyle == WeatherConfig.WeatherStyle.STEADY) {
            weatherContainer = (WeatherContainer) inflater.inflate(R.layout.weather_container_steady, null);
        } else {
            weatherContainer = (WeatherContainer) inflater.inflate(R.layout.weather_container_animated, null);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.topMargin = 0;
        rootLayout.addView(weatherContainer, 0, lp);
    }

    private void loadCities() {

        // Three starting cases: no "city" extra and no saved list starts locating; no extra with a
        // saved list shows that list; an extra is merged into the saved list, or locating starts
        // when there is no saved list.
        ArrayList<CityModel> savedCities = (ArrayList<CityModel>) WeatherAppState.getInstance().loadObject("city");
        CityModel currentCity = parseCityIntent(getIntent());

        if(currentCity == null) {
            if (savedCities == null || savedCities.size() == 0) {
                hasCachedCities = false;
                failLayout.setVisibility(View.VISIBLE);
                swipeLayout.setEnabled(false);
                // The window background is made transparent while the no-city state is shown.
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                startLocating();
            } else {
                hasCachedCities = true;
                cities.clear();
                //add saved cities
                cities.addAll(savedCities);
                pagerAdapter.notifyDataSetChanged();
                updateCityName();
                updateCityIndicator();
                // Periodic location updates start 1 s after the saved list is shown, through the
                // handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestLocationUpdates();
                    }
                },1000);
                TcStatInterface.onEvent("WT_002", "weather_city", "" + savedCities.size());
            }
        } else {
            hasCachedCities = false;
            if(savedCities != null) {
                cities.clear();
                cities.addAll(savedCities);
                // equals decides membership; the last matching entry becomes the page to show.
                if(cities.contains(currentCity)) {
                    currentCityIndex = cities.lastIndexOf(currentCity);
                    if(currentCity.isLocationCity && currentCityIndex == 0) {
                        cities.get(currentCityIndex).isLocationCity = true;
                    }
                } else{
                    // Either branch removes only the last entry, so a list of nine or more cities
                    // loses its last one before the new city goes in, e.g. 9 entries become 8 and
                    // then 9.
                    int citySize = cities.size();
                    if(citySize > 0) {
                        //need remove last city
                        if(cities.get(0).isLocationCity && citySize >= 10) {
                            cities.remove(citySize - 1);
                        } else if(citySize >= 9) {
                            cities.remove(citySize - 1);
                        }
                    }
                    //add new city
                    if(currentCity.isLocationCity) {
                        cities.add(0, currentCity);
                        currentCityIndex = 0;
                    } else {
                        cities.add(currentCity);
                        currentCityIndex = cities.size() - 1;
                    }
                }
                pagerAdapter.notifyDataSetChanged();
                updateCityName();
                updateCityIndicator();
                if(WeatherAppState.getInstance().hasEnoughStorage()) {
                    WeatherAppState.getInstance().saveObjectAsync(cities, "city", false, null);
                }
                weatherPager.setCurrentItem(currentCityIndex);
                requestLocationUpdates();
            } else {
                // With a "city" extra but no saved list, locating starts and loadCurrentCity then
                // takes the same extra through parseCityIntent and shows it.
                startLocating();
            }
        }

        // Outside ROM builds the dot on the more button shows until the menu is first opened,
        // which clears "isFirst". Its alpha is set to 1 directly only with no saved list or in
        // STEADY style; otherwise playEnterAnimation fades it in.
        if(!WeatherAppState.getInstance().isRomVersion()){
            if(!preferences.getBoolean("isFirst",true)){
                dotImage.setVisibility(View.GONE);
            }else{
                dotImage.setVisibility(View.VISIBLE);
                if(savedCities == null || WeatherConfig.weatherStyle == WeatherConfig.WeatherStyle.STEADY){
                    dotImage.setAlpha(1f);
                }
            }

        }
    }

    /**
     * Needs fine or coarse location permission, and does nothing without either. Network updates
     * are asked for only if that provider is on; GPS updates are asked for regardless. Both use a
     * 60000 ms interval and 100 m minimum distance and go to weakLocationListener.
     */
    private void requestLocationUpdates() {
        if(ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000L, 100.0F, weakLocationListener);
            }
            // gpsRequested records that GPS (and network) updates were requested here. onStop
            // removes weakLocationListener and onResume registers it again only when it is set.
            gpsRequested = true;
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000L, 100.0F, weakLocationListener);
        }
    }

    /**
     * Only fine location decides whether to ask; if it is granted, locating starts at once.
     * Request code 1503 is matched in onRequestPermissionsResult. Non-ROM builds also ask for
     * GET_ACCOUNTS.
     */
    private void requestLocationPermissions() {
        int hasLocationPermission = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        String[] permissions;

        if(WeatherAppState.getInstance().isRomVersion()) {
            permissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        } else {
            permissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, 1503);
        } else {
            loadCurrentCity();
        }
    }

    /**
     * Views are looked up here in one pass. failImage and failText are found after the failButton
     * listener is set, which works because the listener only reads them when clicked.
     */
    private void bindViews() {
        inflater = LayoutInflater.from(this);
        rootLayout = findViewById(R.id.root_layout);
        createWeatherContainer();
        maskView = findViewById(R.id.mask_view);
        pageIndicator = findViewById(R.id.pager_indicator);
        cityLayout = findViewById(R.id.city_layout);
        failLayout = findViewById(R.id.fail_layout);
        failButton = findViewById(R.id.fail_button);
        cityText = findViewById(R.id.weather_city_text);
        locationImage = findViewById(R.id.city_location_image);
        // With a location permission, the locate icon asks each enabled provider for one fix into
        // gpsListener. If a fix was asked for and no dialog is open, a progress dialog appears and
        // cancelLocationTask is posted for 60 s; with no provider on, the settings dialog is shown
        // instead.
        locationImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    boolean fixRequested = false;
                    if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, gpsListener, getMainLooper());
                        fixRequested = true;
                    }
                    if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, gpsListener, getMainLooper());
                        fixRequested = true;
                    }
                    if(fixRequested) {
                        if(progressDialog == null) {
                            progressDialog = new CustomProgressDialog(MainActivity.this, R.style.dialog_bottom_full);
                            progressDialog.setCancelable(true);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.setMessage(R.string.dialog_location_progressing);
                            // Cancelling the dialog, by back, by onStop or by the success and
                            // failure helpers, removes the time-out, stops gpsListener and drops
                            // the reference so the next tap can open a new one.
                            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    handler.removeCallbacks(cancelLocationTask);
                                    locationManager.removeUpdates(gpsListener);
                                    progressDialog = null;
                                }
                            });
                            progressDialog.show();
                            handler.postDelayed(cancelLocationTask, 60000);
                        }
                    } else {
                        showLocationSettingsDialog();
                    }
                }
            }
        });
        moreImage = findViewById(R.id.weather_more_image);
        moreImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps count only once the button is visible and fully opaque, so they are ignored
                // while the header is still fading in.
                if(moreImage.getVisibility() == View.VISIBLE && moreImage.getAlpha() == 1){
                    // ROM builds open city management directly with request code 200; others show
                    // the popup menu, which leads there too.
                    if(WeatherAppState.getInstance().isRomVersion()){
                        Intent intent = new Intent(MainActivity.this, ManageCityActivity.class);
                        intent.putExtra("data", cities);
                        startActivityForResult(intent, 200);
                    }else{
                        showMenu();
                    }
                }
            }
        });

        failButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With network, noNetwork picks the action: false opens the city picker (request
                // 100), true retries using lastLocation when known and otherwise starts locating
                // again. Without network the no-network page is shown.
                if(WeatherAppState.getInstance().isNetworkAvailable()) {
                    if (!noNetwork) {
                        Intent intent = new Intent(MainActivity.this, SelectCityActivity.class);
                        startActivityForResult(intent, 100);
                    } else {
                        failImage.setImageResource(R.drawable.icon_locationing);
                        failText.setText(R.string.weather_locationing);
                        failButton.setVisibility(View.INVISIBLE);
                        if(lastLocation != null) {
                            if(WeatherAppState.getInstance().hasEnoughStorage()) {
                                requestWeatherForLocation(lastLocation);
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.no_storage_size, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            startLocating();
                        }

                    }
                } else {
                    showNoNetwork();
                }
            }
        });
        // set font type.
        failButton.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf"));

        failImage = findViewById(R.id.fail_image);
        failText = findViewById(R.id.fail_text);
        weatherPager = findViewById(R.id.weather_pager);
        dotImage = findViewById(R.id.weather_dot);
        // Taken from the application context; the code below relies on it being set before any
        // listener or observer fires.
        locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        swipeLayout = findViewById(R.id.swipe_layout);
        // Refresh stays off until setupPager or a found city turns it on.
        swipeLayout.setEnabled(false);
        swipeLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onPullEnable(boolean enable) {

            }

            @Override
            public void onPullDistance(int distance) {
                // The background follows the pull only while refresh is enabled; the fragment is
                // skipped while a refresh is already running.
                if(swipeLayout.isEnabled()) {
                    weatherContainer.onPull(distance);
                }
                if(pagerAdapter != null) {
                    final WeatherFragment fragment = (WeatherFragment) pagerAdapter.getCurrentPrimaryItem();
                    if (fragment == null || swipeLayout.getRefreshing()) {
                        return;
                    }

                    fragment.onPull(distance);
                    // Crossing 20 px locks dragging in the fragment once. Dropping back below
                    // unlocks it 1600 ms later, unless the pull has crossed 20 px again in the
                    // meantime.
                    if(distance >= 20) {
                        if(!pullReachedThreshold) {
                            fragment.setDragLocked(true);
                            pullReachedThreshold = true;
                        }
                    } else {
                        if(pullReachedThreshold) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(!pullReachedThreshold) {
                                        fragment.setDragLocked(false);
                                    }
                                }
                            }, 1600L);
                            pullReachedThreshold = false;
                        }
                    }
                }
            }

            @Override
            public void onPullFinish() {
                weatherContainer.onPull();
                if(pagerAdapter != null) {
                    WeatherFragment fragment = (WeatherFragment) pagerAdapter.getCurrentPrimaryItem();
                    if (fragment != null) {
                        fragment.startBirdLeaveAnimation();
                    }
                }
                // A rating prompt may be scheduled 5 s after a pull ends, when there is network
                // and RatingPrompt allows it.
                if (WeatherAppState.getInstance().isNetworkAvailable() && RatingPrompt.shouldPromptOnRefresh()) {
                    scheduleRatingPrompt(5000);
                }
            }

            @Override
            public void onRefresh() {
                // Refreshing reloads the current page's data and, with a location permission, also
                // asks each enabled provider for one fix into gpsListener; gpsTimeoutTask gives up
                // after 5 s unless a result removes it first.
                Fragment fragment = pagerAdapter.getCurrentPrimaryItem();
                if(fragment != null && fragment instanceof WeatherFragment) {
                    ((WeatherFragment) fragment).refreshData();
                    if(ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        boolean fixRequested = false;
                        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, gpsListener, getMainLooper());
                            fixRequested = true;
                        }
                        if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, gpsListener, getMainLooper());
                            fixRequested = true;
                        }
                        if(fixRequested) {
                            handler.postDelayed(gpsTimeoutTask, 5000);
                        }
                        TcStatInterface.onEvent("WT_003", "", "");
                    }
                }
            }
        });
    }

    /**
     * A bottom dialog offers the system location settings. Enabling a provider there then reaches
     * locationSettingObserver while the activity is started.
     */
    private void showLocationSettingsDialog() {
        final Dialog dialog = new Dialog(MainActivity.this, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_location, null);
        view.setFitsSystemWindows(true);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        Button cancelButton = view.findViewById(R.id.btn_cansle);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button okButton = view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(android.R.style.Animation_Dialog);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * The menu is built anew on each call. The rating item shows only when the Play Store package
     * is installed.
     */
    private void showMenu(){
        View menuLayout;

        if(menuPopup != null) {
            menuPopup.dismiss();
            menuPopup = null;
        }
        menuPopup = new PopupWindow();
        menuLayout = LayoutInflater.from(this).inflate(R.layout.menu_weather, null);
        TextView cityMenu = menuLayout.findViewById(R.id.menu_city);
        cityMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopup.dismiss();
                Intent intent = new Intent(MainActivity.this, ManageCityActivity.class);
                intent.putExtra("data", cities);
                startActivityForResult(intent, 200);

            }
        });

        TextView ratingMenu = menuLayout.findViewById(R.id.menu_rating);
        if(RatingPrompt.isPackageInstalled(getApplicationContext(), "com.android.vending")) {
            ratingMenu.setVisibility(View.VISIBLE);
            ratingMenu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuPopup.dismiss();
                    RatingPrompt.openMarketPage(MainActivity.this);
                }
            });
        } else {
            ratingMenu.setVisibility(View.GONE);
        }

        TextView feedbackMenu = menuLayout.findViewById(R.id.menu_feedback);
        feedbackMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopup.dismiss();
                Intent intent = new Intent(MainActivity.this, FeedbackActivity.class);
                startActivity(intent);
            }
        });

        menuPopup.setContentView(menuLayout);
        menuPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setAnimationStyle(android.R.style.Animation_Dialog);
        // The popup is placed at the top right, offset by the two dimensions, in the window that
        // holds anchorView.
        int top = getResources().getDimensionPixelOffset(R.dimen.weather_menu_top);
        int right = getResources().getDimensionPixelOffset(R.dimen.weather_menu_right);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setTouchable(true);
        menuPopup.setFocusable(true);
        menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menuPopup.showAtLocation(anchorView, Gravity.RIGHT | Gravity.TOP, right, top);
        // Opening the menu once hides the dot and clears "isFirst" for good on non-ROM builds.
        if(!WeatherAppState.getInstance().isRomVersion()){
            dotImage.setVisibility(View.GONE);
            preferences.edit().putBoolean("isFirst",false).commit();
        }
    }

    /**
     * From Android M on, runtime permission is checked first; older versions go straight to
     * loadCurrentCity.
     */
    private void startLocating() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestLocationPermissions();
        } else {
            loadCurrentCity();
        }
    }

    /**
     * Handles the periodic updates from requestLocationUpdates. A fix with unchanged coordinates,
     * no network, or an activity that is already gone sends nothing; too little storage only shows
     * a toast.
     */
    static class WeakLocationListener implements LocationListener {
        WeakReference<MainActivity> activityRef;

        public WeakLocationListener(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void onLocationChanged(Location location) {
            MainActivity activity = activityRef.get();
            if (location != null && activity != null) {
                if(activity.lastLocation == null || (activity.lastLocation.getLatitude() != location.getLatitude()
                        || activity.lastLocation.getLongitude() != location.getLongitude())) {
                    if(WeatherAppState.getInstance().isNetworkAvailable()) {
                        if(WeatherAppState.getInstance().hasEnoughStorage()) {
                            activity.requestWeatherForLocation(location);
                        } else {
                            Toast.makeText(activity, R.string.no_storage_size, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

    /**
     * Posted 60 s after the locate dialog opens; reports failure in the dialog and stops
     * gpsListener.
     */
    Runnable cancelLocationTask = new Runnable() {
        @Override
        public void run() {
            showLocationFailed();
            locationManager.removeUpdates(gpsListener);
        }
    };
    /**
     * Posted 5 s after a refresh asks for a fix; stops gpsListener and cancels the pending weather
     * request. A result removes it first.
     */
    Runnable gpsTimeoutTask = new Runnable() {
        @Override
        public void run() {
            locationManager.removeUpdates(gpsListener);
            if(weatherRequest != null) {
                weatherRequest.cancel();
            }
        }
    };
    /**
     * Acts only while the progress dialog is showing: the failure message and image replace the
     * progress, the 60 s time-out is removed and the dialog closes after 1 s.
     */
    private void showLocationFailed() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(R.string.dialog_location_failtrue);
            progressDialog.setProgressImage(R.drawable.location_failtrue);
            handler.removeCallbacks(cancelLocationTask);
            // The close is posted on locationImage, not the handler, so clearing the handler does
            // not drop it.
            locationImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(progressDialog != null) {
                        progressDialog.cancel();
                        progressDialog = null;
                    }
                }
            }, 1000);
        }
    }

    /**
     * Mirrors showLocationFailed with the success message and image, closing the dialog after 1 s.
     */
    private void showLocationSuccess() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(R.string.dialog_location_success);
            progressDialog.setProgressImage(R.drawable.location_success);
            handler.removeCallbacks(cancelLocationTask);
            locationImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                        progressDialog = null;
                    }
                }
            }, 1000);
        }
    }

    /**
     * When true, the weather shown is picked by page index instead of from data: pages 0 to 7 get
     * fixed day weathers, and later pages keep their own.
     */
    private boolean useDayIcons = false;
    /**
     * Must run before loadCities: it creates the adapter that parseCityIntent and the list updates
     * need.
     */
    private void setupPager() {
        failLayout.setVisibility(View.GONE);
        swipeLayout.setEnabled(true);
        OverScrollDecoratorHelper.setUpOverScroll(weatherPager).setOverScrollUpdateListener(new IOverScrollUpdateListener() {
            @Override
            public void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset) {
                // Overscroll at either end of the pager moves the header items sideways by the
                // same offset.
                cityLayout.setTranslationX(offset);
                pageIndicator.setTranslationX(offset);
                moreImage.setTranslationX(offset);
                dotImage.setTranslationX(offset);
            }
        });
        weatherPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                if(weatherPager.isPagingEnabled()) {
                    // The factor is |(|position| - 1)|: a centred page gives 1, half off-screen
                    // 0.5, fully off-screen 0; it is passed to the background only while paging is
                    // enabled.
                    float translationFactor = Math.abs(Math.abs(position) - 1);
                    weatherContainer.onTransformX(translationFactor, scrollingUp, 1);
                }
            }
        });

        swipeLayout.setEnabled(true);
        // setup pager and indicator.
        pagerAdapter = new MyFragmentAdapter(getSupportFragmentManager(),cities);
        // The adapter gets the cities instance itself, so later list edits need only
        // notifyDataSetChanged.
        weatherPager.setAdapter (pagerAdapter);
        // Up to nine pages on each side stay alive, so getFragments holds every page of a list up
        // to ten long.
        weatherPager.setOffscreenPageLimit(9);

        if(cities.size() > 1) {
            pageIndicator.setVisibility(View.VISIBLE);
            pageIndicator.initData(cities.size(), 0);
            pageIndicator.setLocation(isFirstCityLocation());
        } else {
            pageIndicator.setVisibility(View.INVISIBLE);
        }

        weatherPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int pendingPosition = -1;
            int pendingOffset = -1;
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // While the user drags, refresh is disabled; any non-zero offset pauses the
                // current page's bird animation.
                if(weatherPager.isPagingEnabled()) {
                    if(scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                        setSwipeEnabled(false);
                    }

                    if(positionOffsetPixels != 0) {
                        pauseCurrentFragment();
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Selection events are ignored while paging is disabled, e.g. during the enter
                // animation.
                if(weatherPager.isPagingEnabled()) {
                    pageSelected = true;
                    pageIndicator.setCurrentPage(position);
                    currentPage = position;
                    applyCityWeatherToPage();
                    updateCityName();
                    if(cities.get(0).isLocationCity && currentPage == 0) {
                        locationImage.setVisibility(View.VISIBLE);
                        boolean locationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        locationEnabled = locationEnabled || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        if(locationEnabled) {
                            locationImage.setImageResource(R.drawable.weather_city_location);
                        } else {
                            locationImage.setImageResource(R.drawable.weather_city_location_error);
                        }
                    } else {
                        locationImage.setVisibility(View.INVISIBLE);
                    }
                    // A refresh indicator left running is stopped, then only the newly selected
                    // page's birds resume.
                    setRefreshing(false);
                    pendingPosition = -1;
                    updateFragmentVisibility();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if(weatherPager.isPagingEnabled()) {
                    scrollState = state;
                    // On idle, refresh comes back after 200 ms only if the content was last
                    // scrolled up and the pager is still idle; otherwise it stays off.
                    if(scrollState == ViewPager.SCROLL_STATE_IDLE) {
                        pendingPosition = -1;
                        pendingOffset = -1;
                        if(scrollingUp) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                                        setSwipeEnabled(true);
                                    }
                                }
                            }, 200);
                        } else {
                            setSwipeEnabled(false);
                        }
                        pageSelected = false;
                    }
                }
            }
        });
    }

    /**
     * Resumes the bird animation on the fragment whose page index equals currentPage and pauses it
     * on every other live WeatherFragment.
     */
    private void updateFragmentVisibility() {
        List<Fragment> list = getSupportFragmentManager().getFragments();
        if(list != null) {
            for(Fragment fm: list) {
                if(fm instanceof WeatherFragment) {
                    WeatherFragment fragment = (WeatherFragment) fm;
                    if(fragment.getPageIndex() == currentPage) {
                        fragment.resumeBirdAnimation();
                    } else {
                        fragment.pauseBirdAnimation();
                    }
                }
            }
        }
    }

    /**
     * Looks up the current page through the adapter; does nothing when that page has no fragment
     * yet.
     */
    private void pauseCurrentFragment() {
        WeatherFragment fragment = getPageFragment();
        if(fragment != null) {
            fragment.pauseBirdAnimation();
        }
    }

    private void resumeCurrentFragment() {
        WeatherFragment fragment = getPageFragment();
        if(fragment != null) {
            fragment.resumeBirdAnimation();
        }
    }

    /**
     * Turns off paging and refresh together; enablePaging turns both back on.
     */
    private void disablePaging() {
        weatherPager.setPagingEnabled(false);
        swipeLayout.setEnabled(false);
    }

    private void enablePaging() {
        weatherPager.setPagingEnabled(true);
        swipeLayout.setEnabled(true);
    }

    /**
     * Shows the header at once when no enter animation is played.
     */
    private void resetViewAlpha() {
        cityLayout.setAlpha(1f);
        pageIndicator.setAlpha(1f);
        moreImage.setAlpha(1f);
    }

    /**
     * Calls for a page other than currentPage are ignored. The default background keeps the
     * current pull offset and fades its base view back to full alpha.
     */
    public void applyWeatherForPage(final int page, float percent, boolean animate) {
        if(currentPage == page) {
            weatherContainer.switchWeather(Weather.DEFAULT, percent, animate);
            if(weatherContainer.getBaseView() != null) {
                weatherContainer.getBaseView().setTranslationY(pullDistance);
                animateContainerAlpha();
            }
        }
    }

    /**
     * Applied only for the current page and only when the weather differs from currentWeather.
     */
    public void onWeatherOverride(Weather weather, int page) {
        if(page == currentPage && weather != currentWeather) {
            if(useDayIcons){
                if(page == 0){
                    weather = Weather.OVERCAST_DAY;
                }else if(page == 1){
                    weather = Weather.SUNNY_DAY;
                }else if(page == 2){
                    weather = Weather.CLOUDY_DAY;
                }else if(page == 3){
                    weather = Weather.RAIN_DAY;
                }else if(page == 4){
                    weather = Weather.FOG_DAY;
                }else if(page == 5){
                    weather =  Weather.ICE_DAY;
                }else if(page == 6){
                    weather = Weather.SNOW_DAY;
                }else if(page == 7){
                    weather = Weather.TSTORMS_DAY;
                }
            }
            weatherContainer.switchWeather(weather, 0, true);
        }
    }

    /**
     * A model with a local source is mapped from its weather code with getChinaCityWeather;
     * otherwise its weather icon is used. Calls for other pages or with no model are ignored.
     */
    public void applyWeatherModel(WeatherModel model, final int page, float percent, boolean animate) {
        if (currentPage == page && model != null) {
            Weather weather = Weather.DEFAULT;
            LocalSourceModel localSource = model.getLocalSource();
            if (localSource == null) {
                weather = Weather.getWeather(model.getWeatherIcon(), true);
            } else {
                weather = Weather.getChinaCityWeather(localSource.getWeatherCode(), true);
            }
            if(useDayIcons){
                if(page == 0){
                    weather = Weather.OVERCAST_DAY;
                }else if(page == 1){
                    weather = Weather.SUNNY_DAY;
                }else if(page == 2){
                    weather = Weather.CLOUDY_DAY;
                }else if(page == 3){
                    weather = Weather.RAIN_DAY;
                }else if(page == 4){
                    weather = Weather.FOG_DAY;
                }else if(page == 5){
                    weather =  Weather.ICE_DAY;
                }else if(page == 6){
                    weather = Weather.SNOW_DAY;
                }else if(page == 7){
                    weather = Weather.TSTORMS_DAY;
                }
            }
            weatherContainer.switchWeather(weather, percent, animate);
            if (weatherContainer.getBaseView() != null) {
                weatherContainer.getBaseView().setTranslationY(pullDistance);
            }
        }
    }

    /**
     * Switches the background whatever the current page is, using WeatherHelper's mapping, or
     * OVERCAST_DAY when useDayIcons is set.
     */
    public void applyWeatherModelForced(WeatherModel model, boolean animate) {
        Weather weather = WeatherHelper.getWeatherType(model);
        if(useDayIcons){
            weather = Weather.OVERCAST_DAY;
        }
        weatherContainer.switchWeather(weather, 0f, animate);
    }

    /**
     * Called by a fragment when its content is ready. Started from a saved list, it plays the
     * enter animation; otherwise it shows the header at once and reloads every page.
     */
    public void onFragmentReady(WeatherFragment fragment) {
        fragmentReady = true;
        if(hasCachedCities) {
            playEnterAnimation(fragment);
        } else {
            resetViewAlpha();
            refreshFragments();
        }
    }

    public void setRefreshText(String text, boolean isLoad) {
        swipeLayout.setRefreshText(text, isLoad);
    }

    public void resetWeather(boolean animate) {
        weatherContainer.switchWeather(Weather.DEFAULT, 0, animate);
    }

    public boolean isWeatherShown() {
        return fragmentReady;
    }

    public boolean hasCities() {
        return cities != null && cities.size() != 0;
    }

    public boolean isCachedCityList() {
        return hasCachedCities;
    }

    /**
     * Reloads every live WeatherFragment the FragmentManager lists.
     */
    public void refreshFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for(Fragment fm: fragments) {
            if(fm instanceof WeatherFragment) {
                ((WeatherFragment) fm).reload();
            }
        }
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeLayout.setEnabled(enabled);
    }

    public void setRefreshing(boolean refreshing) {
        swipeLayout.setRefreshing(refreshing);
    }

    /**
     * Unlike disablePaging and enablePaging, also sets the pager's enabled state and leaves
     * refresh untouched.
     */
    public void setPagingEnabled(boolean enabled) {
        weatherPager.setPagingEnabled(enabled);
        weatherPager.setEnabled(enabled);
    }

    public WeatherFragment getPageFragment() {
        return (WeatherFragment) pagerAdapter.getFragmentAt(currentPage);
    }

    /**
     * Finds the live fragment whose city equals cities[currentPage] and applies its weather with a
     * blend of 0.3 in STEADY style or 0 in ANIMATED style; a fragment with no model yet gets the
     * default weather.
     */
    public void applyCityWeatherToPage() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if(fragments != null) {
            for(Fragment fragment: fragments) {
                if(fragment instanceof WeatherFragment) {
                    CityModel city = ((WeatherFragment) fragment).getCity();
                    if(city != null && city.equals(cities.get(currentPage))) {
                        WeatherModel model = ((WeatherFragment) fragment).getWeatherModel();
                        float percent = 0.3F;
                        if(WeatherConfig.weatherStyle == WeatherConfig.WeatherStyle.ANIMATED) {
                            percent = 0;
                        }
                        if(model == null) {
                            applyWeatherForPage(currentPage, percent, true);
                        } else {
                            applyWeatherModel(model, currentPage, percent, true);
                        }
                    }
                }
            }
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public WeatherContainer getWeatherContainer() {
        return weatherContainer;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the city picker: the chosen city replaces the whole list and the fail
        // page is hidden.
        if(requestCode == 100) {
            if(resultCode == RESULT_OK) {
                CityModel city = (CityModel) data.getSerializableExtra("city");
                if(city != null) {
                    cities.clear();
                    cities.add(city);
                    failLayout.setVisibility(View.GONE);
                    weatherPager.setVisibility(View.VISIBLE);
                    swipeLayout.setEnabled(true);
                    pagerAdapter.notifyDataSetChanged();
                    updateCityName();
                    requestLocationUpdates();
                    updateCityIndicator();
                    WeatherAppState.getInstance().saveObjectAsync(cities, "city", true, getApplicationContext());
                    sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
                    TcStatInterface.onEvent("WT_001", "weather_locate", "1");
                }
            }
        } else if(resultCode == 200) {
            ArrayList<CityModel> newCities = (ArrayList<CityModel>) data.getSerializableExtra("citys");
            if(newCities != null) {
                // Going from one city to two schedules a rating prompt after 5 s.
                if(cities.size() == 1 && newCities.size() == 2) {
                    scheduleRatingPrompt(5000);
                }
                cities.clear();
                cities.addAll(newCities);
                pagerAdapter.notifyDataSetChanged();
                updateCityIndicator();
                refreshWeatherFragments();
                if(cities.size() > 1) {
                    pageIndicator.setVisibility(View.VISIBLE);
                } else {
                    pageIndicator.setVisibility(View.INVISIBLE);
                }

                int newPosition = data.getIntExtra("position", -1);
                // Without a valid position the pager stays put, so the background is reapplied for
                // currentPage directly.
                if(newPosition >= 0) {
                    weatherPager.setCurrentItem(newPosition);
                } else {
                    applyCityWeatherToPage();
                }
                updateCityName();
                WeatherAppState.getInstance().saveObjectAsync(newCities, "city", true, getApplicationContext());
                sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
            }
        }
    }

    /**
     * The first press shows a hint and sends message 0 after 3 s, which clears backPressedOnce; a
     * second press before then finishes.
     */
    @Override
    public void onBackPressed() {
        if(!backPressedOnce) {
            backPressedOnce = true;
            WeatherUtils.showToast(getApplicationContext(), R.string.exit_app);
            handler.sendEmptyMessageDelayed(0, 3000);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // handler and weakLocationListener are made before bindViews because later steps post to
        // the handler and request location updates.
        super.onCreate(savedInstanceState);
        anchorView = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
        setContentView(anchorView);
        handler = new ExitHintHandler(this);
        weakLocationListener = new WeakLocationListener(this);
        preferences = WeatherAppState.getInstance().getPreferences();

        bindViews();
        setupPager();
        loadCities();

        RatingPrompt.init();
        // The start-up rating prompt is scheduled after 10 s only with network, at least one city
        // and RatingPrompt's approval.
        if (WeatherAppState.getInstance().isNetworkAvailable() && hasCities() && RatingPrompt.shouldPromptOnStart()) {
            scheduleRatingPrompt(10000);
        }
        if(WeatherAppState.getInstance().isRomVersion()){
            createShortcut();
        }

    }

    @Override
    protected void onDestroy() {
        // Cancels the pending request, drops all queued handler work and unregisters all three
        // listeners; afterwards the listener fields and locationManager are null.
        super.onDestroy();

        if(weatherRequest != null) {
            weatherRequest.cancel();
            weatherRequest = null;
        }
        if(locationTimeoutTask != null) {
            locationTimeoutTask = null;
        }
        handler.removeCallbacksAndMessages(null);
        if(locationManager != null) {
            locationManager.removeUpdates(networkListener);
            locationManager.removeUpdates(weakLocationListener);
            locationManager.removeUpdates(gpsListener);
            networkListener = null;
            weakLocationListener = null;
            gpsListener = null;
            locationManager = null;
        }
    }

    /**
     * Reloads the saved list, then merges the new intent's city with the same rules as loadCities,
     * including dropping the last entry from lists of nine or more.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ArrayList<CityModel> newCities = (ArrayList<CityModel>) WeatherAppState.getInstance().loadObject("city");
        if(newCities != null) {
            // This compares references, not contents; when it passes, the field's instance is kept
            // and only its contents replaced so the adapter's shared reference stays valid.
            if(cities != newCities) {
                cities.clear();
                cities.addAll(newCities);
                pagerAdapter.notifyDataSetChanged();
                updateCityIndicator();
                refreshWeatherFragments();
                if(cities.size() > 1) {
                    pageIndicator.setVisibility(View.VISIBLE);
                } else {
                    pageIndicator.setVisibility(View.INVISIBLE);
                }
                applyCityWeatherToPage();
                updateCityName();
            }
        }

        CityModel currentCity = parseCityIntent(intent);
        if(currentCity != null) {
            if(cities.contains(currentCity)) {
                currentCityIndex = cities.lastIndexOf(currentCity);
                if(currentCity.isLocationCity && currentCityIndex == 0) {
                    cities.get(currentCityIndex).isLocationCity = true;
                }
            } else{
                int citySize = cities.size();
                if(citySize > 0) {
                    //need remove last city
                    if(cities.get(0).isLocationCity && citySize >= 10) {
                        cities.remove(citySize - 1);
                    } else if(citySize >= 9) {
                        cities.remove(citySize - 1);
                    }
                }
                //add new city
                if(currentCity.isLocationCity) {
                    cities.add(0, currentCity);
                    currentCityIndex = 0;
                } else {
                    cities.add(currentCity);
                    currentCityIndex = cities.size() - 1;
                }
            }
            pagerAdapter.notifyDataSetChanged();
            updateCityName();
            updateCityIndicator();
            if(WeatherAppState.getInstance().hasEnoughStorage()) {
                WeatherAppState.getInstance().saveObjectAsync(cities, "city", false, null);
            }
            // After the second notify, the live fragments get their new indexes before the pager
            // jumps to the merged city.
            pagerAdapter.notifyDataSetChanged();
            refreshWeatherFragments();
            weatherPager.setCurrentItem(currentCityIndex);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the background and the current page's birds while the activity is not in front.
        if(weatherContainer != null) {
            weatherContainer.onActivityPaused();
        }
        pauseCurrentFragment();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1503:
                // Only the first grant result is read, which is fine location, the first
                // permission asked for. A denial shows the no-location page and a toast only while
                // no city is known; without network it shows the no-network page.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadCurrentCity();
                } else {
                    if(WeatherAppState.getInstance().isNetworkAvailable()) {
                        if (cities == null || cities.size() == 0) {
                            noNetwork = false;
                            Toast.makeText(getApplicationContext(), R.string.no_location_permission, Toast.LENGTH_SHORT).show();
                            showNoLocation();
                        }
                    } else {
                        showNoNetwork();
                    }
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isFirstCityLocation()) {
            // WarnService is started on each resume while the first city is a location city.
            startService(new Intent(this, WarnService.class));
        }
        // The background resumes only if the content was last scrolled up.
        if(weatherContainer != null && scrollingUp) {
            weatherContainer.onActivityResumed();
        }
        resumeCurrentFragment();

        // Updates the location icon for provider changes made while the activity was in the
        // background.
        if(locationImage.getVisibility() == View.VISIBLE) {
            boolean locationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            locationEnabled = locationEnabled || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if(locationEnabled) {
                locationImage.setImageResource(R.drawable.weather_city_location);
            } else {
                locationImage.setImageResource(R.drawable.weather_city_location_error);
            }
        }
        // Updates removed in onStop are registered again here, as requestLocationUpdates first
        // made them.
        if(gpsRequested) {
            requestLocationUpdates();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Watches the allowed location providers setting while started; onStop unregisters it.
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, locationSettingObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(locationSettingObserver);
        // Stops the first-locate listener and, if they were started, the periodic updates that
        // onResume brings back.
        locationManager.removeUpdates(networkListener);
        if(gpsRequested) {
            locationManager.removeUpdates(weakLocationListener);
        }
        // Cancelling the dialog fires its cancel listener, which also stops gpsListener and
        // removes the 60 s time-out.
        if(progressDialog != null) {
            progressDialog.cancel();
        }
    }

    /**
     * Pager adapter over the activity's own cities list. Each page is a WeatherFragment made from
     * the city and its index.
     */
    public static class MyFragmentAdapter extends BaseFragmentStateAdapter {
        private ArrayList<CityModel> cities;

        public MyFragmentAdapter(FragmentManager fm, ArrayList<CityModel> cities) {
            super(fm);
            this.cities = cities;
        }
        @Override
        public Fragment getItem(int position) {
            return WeatherFragment.newInstance(cities.get(position), position);
        }

        @Override
        public int getCount() {
            return (cities == null) ? 0 : cities.size();
        }

        /**
         * A fragment whose city is still listed, matched by equals, reports its new index and is
         * kept; otherwise POSITION_NONE tells the ViewPager the page is gone.
         */
        @Override
        public int getItemPosition(Object object){
            CityModel city = ((WeatherFragment) object).getCity();
            if(cities != null && cities.size() > 0) {
                if(city != null) {
                    for(int i = 0; i < cities.size(); i++) {
                        if(cities.get(i) != null && cities.get(i).equals(city)) {
                            return i;
                        }
                    }
                }
            }
            return POSITION_NONE;
        }
    }
}
