/*
 * Shows one city's weather page inside MainActivity's pager. It reads the city and page index from
 * its arguments and builds the views. On first show it either loads cached data on a background
 * thread or starts network requests for current weather, daily forecast, warnings and 24-hour
 * forecast. Results are written into the views, saved with WeatherAppState under "weather_" and
 * "weather_daily_" plus the city key, and reported back to MainActivity. App bar offset changes
 * drive the temperature scaling, the EXPANDED/COLLAPSED/IDLE state and the paging and swipe
 * switches. The dragLocked flag, set during refreshes and the enter animation, blocks touch
 * scrolling and app bar dragging, and onDestroy cancels requests and nulls resources so that late
 * callbacks return early.
 */
package com.cylerex.weather.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovel.statInterface.statsdk.core.TcStatInterface;
import com.android.volley.Request;
import com.cylerex.weather.R;
import com.cylerex.weather.Weather;
import com.cylerex.weather.WeatherConfig;
import com.cylerex.weather.WeatherAppState;
import com.cylerex.weather.aidl.WeatherAidlService;
import com.cylerex.weather.anim.BirdAnimationHelper;
import com.cylerex.weather.anim.SimpleAnimatorListener;
import com.cylerex.weather.api.WeatherRequestMessage;
import com.cylerex.weather.api.EmptyWeatherCallback;
import com.cylerex.weather.api.WeatherApi;
import com.cylerex.weather.api.WeatherCallback;
import com.cylerex.weather.util.WeatherUtils;
import com.cylerex.weather.forcast.ForecastContainerLayout;
import com.cylerex.weather.hour24.Weather24HourContainer;
import com.cylerex.weather.model.CityModel;
import com.cylerex.weather.model.LocalSourceModel;
import com.cylerex.weather.model.TemperatureModel;
import com.cylerex.weather.model.WarnModel;
import com.cylerex.weather.model.Weather24HourModel;
import com.cylerex.weather.model.WeatherDailyForecastsModel;
import com.cylerex.weather.model.WeatherModel;
import com.cylerex.weather.moonphase.MoonPhaseDetailActivity;
import com.cylerex.weather.moonphase.MoonPhaseLayout;
import com.cylerex.weather.views.MarqueeTextView;
import com.cylerex.weather.views.NestedScrollView;
import com.cylerex.weather.views.design.CoordinatorLayout;
import com.cylerex.weather.views.design.MyAppBarLayout;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Registered as its own app bar offset listener at the end of initViews, so onOffsetChanged only
 * runs once the views exist.
 */
public class WeatherFragment extends LazyFragment implements MyAppBarLayout.OnOffsetChangedListener {
    /**
     * Hidden by hideBirdsForBadWeather and driven by birdAnimationHelper, which wraps both images.
     */
    private ImageView birdImage, birdWingImage;
    /**
     * Assigned in initViews and set to null in onDestroy; the callbacks that check it treat null
     * as a sign that the page has been torn down.
     */
    private Resources resources;

    /**
     * EXPANDED is a vertical offset of 0, COLLAPSED is an offset whose magnitude reaches the total
     * scroll range, and IDLE is anything in between.
     */
    public enum State {
        EXPANDED, COLLAPSED, IDLE
    }

    private RelativeLayout temperatureLayout;
    private ImageView temperatureImage;
    private TextView temperatureText;
    private TextView weatherDetailText;
    private MoonPhaseLayout moonPhaseLayout;
    private WeatherApi weatherApi;
    private NestedScrollView scrollView;
    /**
     * Each of these four holds the most recent request of its kind so that onDestroy can cancel
     * it; each new load overwrites the field.
     */
    private Request weatherRequest;
    private Request dailyForecastRequest;
    private Request warnRequest;
    private Request hourlyRequest;
    private Weather24HourContainer hourlyContainer;
    private MyAppBarLayout appBarLayout;
    private CityModel city;
    private MainActivity mainActivity;
    private ForecastContainerLayout dailyForecastLayout;
    private TextView realFeelText, realFeelUnitText;
    private TextView windText, windUnitText;
    private TextView humidityText, humidityUnitText;
    private TextView uvText, uvUnitText;
    private RelativeLayout weatherPointLayout;
    private BirdAnimationHelper birdAnimationHelper;
    /**
     * Compared against mainActivity.getCurrentPage() to tell whether this page is on screen; page
     * 0 also gets the cached start-up load and the widget broadcast.
     */
    private int pageIndex = 0;

    private WeatherModel weatherModel = null;
    private WarnModel warnModel = null;

    /**
     * Taken from the first and second daily forecast entries and handed to the hourly container
     * together with the current model.
     */
    private WeatherDailyForecastsModel.DailyForecastsBean.SunBean todaySun = null;
    private WeatherDailyForecastsModel.DailyForecastsBean.SunBean tomorrowSun = null;

    private MarqueeTextView warnText;
    /**
     * Stays empty until a weather model arrives; both click handlers ignore taps while it is
     * empty.
     */
    private String mobileLink = "";
    private boolean isLocationCity = false;
    /**
     * True while a refresh or the enter animation runs; the scroll view's touch listener returns
     * it to consume touches, and dispatchAppBarState sends nothing while it is set.
     */
    private boolean dragLocked = false;
    private boolean isVisibleToUser = false;
    /**
     * Set by updateWeatherUi; read by canShowBirdAnimation and passed to MainActivity by
     * notifyMainActivityWeather.
     */
    private Weather currentWeather = null;
    /**
     * Pixel limit, read from dimens, past which the detail text stops moving up during collapse.
     */
    private float translateOffset = 0;
    /**
     * Runs the delayed hourly, daily and unlock tasks; onDestroy removes every pending one.
     */
    private Handler handler = new Handler();

    /**
     * Starts as IDLE so that the first offset of 0 counts as a change and dispatches EXPANDED.
     */
    private State scrollState = State.IDLE;

    /**
     * While true, onOffsetChanged does not forward the offset to the weather container.
     */
    private boolean isRefreshing = false;

    /**
     * Same ten conditions as canShowBirdAnimation; this method only hides the birds and never
     * makes them visible again.
     */
    private void hideBirdsForBadWeather(Weather weather) {
        if (weather == Weather.RAIN_DAY || weather == Weather.RAIN_NIGHT || weather == Weather.TSTORMS_DAY || weather == Weather.TSTORMS_NIGHT
                || weather == Weather.ICE_DAY || weather == Weather.ICE_NIGHT || weather == Weather.SNOW_DAY || weather == Weather.SNOW_NIGHT
                || weather == Weather.FOG_DAY || weather == Weather.FOG_NIGHT) {
            birdImage.setVisibility(View.INVISIBLE);
            birdWingImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Applies the model only when its stamped locale equals the current device language and the
     * view is still alive. Example: a cached model stamped "en" is skipped after the device
     * switches to "de", so the old values stay on screen.
     */
    private void updateWeatherUi(WeatherModel model) {
        if (Locale.getDefault().getLanguage().equals(model.getLocale())) {
            if (resources != null) {
                moonPhaseLayout.updateMoonPhase(model.getLocalObservationDateTime(), model.getEpochTime());

                // Kept for the moon phase click, the hourly container and getWeatherModel.
                weatherModel = model;
                mobileLink = model.getMobileLink();
                LocalSourceModel sourceModel = model.getLocalSource();
                Weather weather;
                // A local source, when present, picks the weather by its weather code through
                // getChinaCityWeather; otherwise the icon number is used.
                if (sourceModel == null) {
                    weather = Weather.getWeather(model.getWeatherIcon(), true);
                } else {
                    weather = Weather.getChinaCityWeather(sourceModel.getWeatherCode(), true);
                }

                hideBirdsForBadWeather(weather);

                currentWeather = weather;
                // The metric value is parsed as a float and rounded, so "23.6" shows as 24 and
                // "-0.4" as 0; a non-numeric string makes parseFloat throw.
                temperatureText.setText(Math.round(Float.parseFloat(model.getTemperature().getMetric().getValue())) + "");

                // The shadow radius is capped at 25 px, and the colour comes from the weather so
                // that it replaces the default set in initViews.
                temperatureText.setShadowLayer(Math.min(resources.getDimensionPixelSize(R.dimen.tempratrue_text_shadow_radius), 25),
                        0, resources.getDimensionPixelSize(R.dimen.tempratrue_text_shadow_y),
                        ResourcesCompat.getColor(resources, weather.getShadowColor(), null));

                temperatureImage.setVisibility(View.VISIBLE);
                weatherDetailText.setText(model.getWeatherText());
                realFeelText.setText(Math.round(Float.parseFloat(model.getRealFeelTemperature().getMetric().getValue())) + "");
                realFeelUnitText.setText("\u00b0");
                TemperatureModel windSpeed = model.getWind().getSpeed();
                // The wind value is shown as the raw string, and the unit gets a leading space so
                // that it sits apart from the number.
                windText.setText(windSpeed.getMetric().getValue());
                windUnitText.setText(" " + windSpeed.getMetric().getUnit());
                humidityText.setText(model.getRelativeHumidity() + "");
                humidityUnitText.setText("%");
                uvText.setText(" " + model.getUVIndex());
                uvUnitText.setText(model.getUVIndexText());
                // Enabling this turns on the click that opens mobileLink; initViews leaves it
                // disabled until the first model arrives.
                weatherPointLayout.setEnabled(true);
            }
        }
    }

    /**
     * onCreate reads the arguments back under the same two keys, so the keys must stay in step;
     * the city travels as a Serializable.
     */
    public static WeatherFragment newInstance(CityModel model, int pageIndex) {
        Bundle args = new Bundle();
        args.putSerializable("cityModel", model);
        args.putInt("pageIndex", pageIndex);
        WeatherFragment fragment = new WeatherFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passes the scroll view's current Y with the offset and duration; nothing is sent while the
     * drag lock is on.
     */
    private void dispatchAppBarState(State state, int verticalOffset, int duration) {
        if (!dragLocked) {
            mainActivity.onFragmentScroll(this, state == State.EXPANDED, scrollView.getScrollY(), verticalOffset, duration);
        }
    }

    /**
     * Finds the Behavior through the app bar's CoordinatorLayout params; a null callback returns
     * dragging to the Behavior's default, and a missing Behavior makes this a no-op.
     */
    private void setDragCallback(MyAppBarLayout.Behavior.DragCallback callback) {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        MyAppBarLayout.Behavior behavior = (MyAppBarLayout.Behavior) layoutParams.getBehavior();
        if (behavior != null) {
            behavior.setDragCallback(callback);
        }
    }

    /**
     * When this page is not current, the container is marked lazy before the model is set;
     * onLazyLoad later finishes it with loadLeftItems.
     */
    private void loadHourlyForecast(String key) {
        hourlyRequest = weatherApi.request24HourForecasts(mainActivity, key, new EmptyWeatherCallback<ArrayList<Weather24HourModel>>() {
            @Override
            public void onSuccess(ArrayList data) {
                // A null or empty result is ignored, so the previous hourly data stays.
                if (data != null && data.size() > 0) {
                    if (pageIndex == mainActivity.getCurrentPage()) {
                        hourlyContainer.setModel(data, weatherModel, todaySun, tomorrowSun);
                    } else {
                        hourlyContainer.setLazyLoad(true);
                        hourlyContainer.setModel(data, weatherModel, todaySun, tomorrowSun);
                    }
                }
            }
        });
    }

    /**
     * Network load of current weather; delayTime only delays the hourly request that follows a
     * success.
     */
    private void loadWeather(final String key, final int delayTime) {
        weatherRequest = weatherApi.requestCurrentWeather(mainActivity, key, new WeatherCallback<ArrayList<WeatherModel>>() {
            @Override
            public void onError(WeatherRequestMessage errorMessage) {
                // Falls back to the cached model or to placeholders through onWeatherLoadError.
                onWeatherLoadError();
            }

            @Override
            public void onFinish() {
                // Ends the refresh: the indicator stops at once and the drag unlock follows 1200
                // ms later through onRefreshFinished(false).
                onRefreshFinished(false);
            }

            @Override
            public void onSuccess(final ArrayList<WeatherModel> weatherModels) {

                // Both are unusable after onDestroy or before onCreate, so a late success is
                // dropped.
                if (resources == null || mainActivity == null) {
                    return;
                }
                // With too little storage the fresh data is neither shown nor saved, and the page
                // reports a failed refresh.
                if (!WeatherAppState.getInstance().hasEnoughStorage()) {
                    Toast.makeText(mainActivity.getApplicationContext(), R.string.no_storage_size, Toast.LENGTH_SHORT).show();
                    showRefreshMessage(resources.getString(R.string.refresh_failtrue));
                } else {
                    showRefreshMessage(resources.getString(R.string.refresh_success));
                    // Only the first model is used; stamping the device language makes
                    // updateWeatherUi accept it, and the cached copy then carries that language.
                    if (weatherModels != null && weatherModels.size() > 0) {
                        final WeatherModel model = weatherModels.get(0);
                        model.setLocale(Locale.getDefault().getLanguage());
                        updateWeatherUi(model);
                        notifyMainActivityWeather();
                        // Delays the hourly request by delayTime; refreshData passes 1200 ms.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadHourlyForecast(city.getKey());
                            }
                        }, delayTime);
                        // Saved under the same "weather_" key that loadCachedWeather,
                        // onWeatherLoadError and the cache task read.
                        WeatherAppState.getInstance().saveObjectAsync(weatherModels.get(0), "weather_" + key, false, null);
                        // Only the first page asks app widgets to update and, when isRomVersion()
                        // is true, starts WeatherAidlService with the "aidl" extra set to
                        // "weather".
                        if (pageIndex == 0) {
                            mainActivity.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
                            if (WeatherAppState.getInstance().isRomVersion()) {
                                Intent intent = new Intent(mainActivity, WeatherAidlService.class);
                                intent.putExtra("aidl", "weather");
                                mainActivity.startService(intent);
                            }

                        }
                    }
                }
            }
        });
    }

    /**
     * Every view field is assigned here; if getResources() returns null, they all stay null and
     * nothing is wired.
     */
    @SuppressLint({"NewApi", "ClickableViewAccessibility"})
    private void initViews(View view) {
        resources = mainActivity.getResources();
        if (resources != null) {
            translateOffset = resources.getDimensionPixelOffset(R.dimen.weather_offset_translate);
            View rootView = view.findViewById(R.id.root_layout);
            rootView.setEnabled(false);
            birdImage = view.findViewById(R.id.iv_bird);
            birdWingImage = view.findViewById(R.id.iv_bird_wing);
            birdAnimationHelper = new BirdAnimationHelper(birdImage, birdWingImage);
            hourlyContainer = view.findViewById(R.id.forcast_24_hour_container);
            appBarLayout = view.findViewById(R.id.appbar_layout);
            temperatureLayout = view.findViewById(R.id.weather_temprature_layout);
            // The listener fires after the next layout, sets the wing's pivot once and then
            // removes itself; the SDK check picks the method name that each API level provides.
            ViewTreeObserver vto = temperatureLayout.getViewTreeObserver();

            final float wingPivot = resources.getDimension(R.dimen.bird_wing_pivot);
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    birdWingImage.setPivotX(wingPivot);
                    birdWingImage.setPivotY(wingPivot);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        temperatureLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        //noinspection deprecation
                        temperatureLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                }
            });

            if (city != null) {

            }
            temperatureText = view.findViewById(R.id.weather_temprature_text);
            // The default shadow colour stays until updateWeatherUi applies the weather's own
            // colour.
            temperatureText.setShadowLayer(Math.min(resources.getDimensionPixelSize(R.dimen.tempratrue_text_shadow_radius), 25),
                    0, resources.getDimensionPixelSize(R.dimen.tempratrue_text_shadow_y),
                    ResourcesCompat.getColor(resources, R.color.tempratrue_default_text_shadow_color, null));


            weatherPointLayout = view.findViewById(R.id.weather_point_layout);
            // Disabled until updateWeatherUi enables it, so it cannot be tapped before a link
            // exists.
            weatherPointLayout.setEnabled(false);
            weatherPointLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(mobileLink)) {
                        WeatherUtils.openPartnerUrl(mainActivity, mobileLink);
                        // Only this click logs the "WT_009" event; the provider label opens the
                        // same link without logging.
                        TcStatInterface.onEvent("WT_009", "", "");
                    }
                }
            });

            view.findViewById(R.id.tv_provider).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(mobileLink)) {
                        WeatherUtils.openPartnerUrl(mainActivity, mobileLink);
                    }
                }
            });

            weatherDetailText = view.findViewById(R.id.weather_detail_text);
            temperatureText.setTypeface(Typeface.createFromAsset(mainActivity.getAssets(), "Akrobat-Regular.otf"));

            temperatureImage = view.findViewById(R.id.weather_temprature_image);
            moonPhaseLayout = view.findViewById(R.id.moon_phase_layout);
            // Opens the detail screen with the observation time and epoch time of the last applied
            // model; it does nothing before a model exists.
            moonPhaseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (weatherModel != null) {
                        Intent intent = new Intent(mainActivity, MoonPhaseDetailActivity.class);
                        intent.putExtra("localObservationDateTime", weatherModel.getLocalObservationDateTime());
                        intent.putExtra("EPOCH_TIME", weatherModel.getEpochTime());
                        startActivity(intent);
                    }
                }
            });

            dailyForecastLayout = view.findViewById(R.id.weather_daily_forecast_layout);
            warnText = view.findViewById(R.id.weather_warn_text);
            // Passes the first warning to WarnActivity; taps before any warning loads are ignored.
            warnText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (warnModel != null) {
                        Intent intent = new Intent(mainActivity, WarnActivity.class);
                        intent.putExtra("warnModel", warnModel);
                        mainActivity.startActivity(intent);
                    }
                }
            });

            // Each typeface is created once here and shared by the value and unit labels.
            Typeface mediumTypeface = Typeface.createFromAsset(mainActivity.getAssets(), "Roboto-Medium.ttf");
            Typeface boldTypeface = Typeface.createFromAsset(mainActivity.getAssets(), "Roboto-Bold.ttf");
            realFeelText = view.findViewById(R.id.weather_realfeel_text);
            realFeelUnitText = view.findViewById(R.id.weather_realfeel_unit);
            realFeelText.setTypeface(mediumTypeface);
            realFeelUnitText.setTypeface(boldTypeface);
            windText = view.findViewById(R.id.weather_wind_text);
            windUnitText = view.findViewById(R.id.weather_wind_unit);
            windText.setTypeface(mediumTypeface);
            windUnitText.setTypeface(mediumTypeface);

            humidityText = view.findViewById(R.id.weather_humidity_text);
            humidityUnitText = view.findViewById(R.id.weather_humidity_unit);
            humidityText.setTypeface(mediumTypeface);
            humidityUnitText.setTypeface(boldTypeface);

            uvText = view.findViewById(R.id.weather_uv_text);
            uvUnitText = view.findViewById(R.id.weather_uv_unit);
            uvText.setTypeface(mediumTypeface);
            uvUnitText.setTypeface(mediumTypeface);
            scrollView = view.findViewById(R.id.weather_scrollview);
            // Scroll changes reach MainActivity only in EXPANDED or COLLAPSED; while IDLE nothing
            // is sent. When collapsed, the offset passed is minus the full scroll range, for
            // example -200 for a 200 px range.
            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (scrollState == State.EXPANDED) {
                        mainActivity.onFragmentScroll(WeatherFragment.this, true, scrollY, 0, 300);
                    } else if (scrollState == State.COLLAPSED) {
                        mainActivity.onFragmentScroll(WeatherFragment.this, false, scrollY, -appBarLayout.getTotalScrollRange(), 300);
                    }
                }
            });
            // Returning true consumes the event, so the list cannot be scrolled while the drag
            // lock is on.
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return dragLocked;
                }
            });

            if (appBarLayout != null) {
                appBarLayout.addOnOffsetChangedListener(this);
            }
        }
    }

    /**
     * Shows the first warning's localized description and falls back to the English one. If both
     * are empty, or no warning comes back, the banner is hidden. Example: localized "" and English
     * "Heat" shows "Heat".
     */
    private void loadWarn(String key) {
        warnRequest = weatherApi.requestWarnings(mainActivity, key, new EmptyWeatherCallback<ArrayList<WarnModel>>() {
            @Override
            public void onSuccess(ArrayList data) {
                if (data != null && data.size() > 0) {
                    warnModel = (WarnModel) data.get(0);
                    String warnString = warnModel.getDescription().getLocalized();
                    if (TextUtils.isEmpty(warnString)) {
                        warnString = warnModel.getDescription().getEnglish();

                        if (!TextUtils.isEmpty(warnString)) {
                            warnText.setText(warnString);
                            warnText.setVisibility(View.VISIBLE);
                        } else {
                            warnText.setVisibility(View.GONE);
                        }

                    } else {
                        warnText.setText(warnString);
                        warnText.setVisibility(View.VISIBLE);
                    }
                } else {
                    warnText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reads entries 0 and 1 of the daily list, so the response needs at least two days. Showing
     * the list and updating the sun times waits dailyLoadDelayTime ms, while saving happens at
     * once.
     */
    private void loadDailyForecast(final String key, final int dailyLoadDelayTime) {
        dailyForecastRequest = weatherApi.requestDailyForecasts(mainActivity, key, new EmptyWeatherCallback<WeatherDailyForecastsModel>() {
            @Override
            public void onSuccess(final WeatherDailyForecastsModel data) {
                if (data != null) {
                    todaySun = data.getDailyForecasts().get(0).getSun();
                    tomorrowSun = data.getDailyForecasts().get(1).getSun();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dailyForecastLayout.showContentLayout(data.getDailyForecasts());

                            // If the hourly data has not arrived yet, the sun times reach it later
                            // through setModel in loadHourlyForecast.
                            if (hourlyContainer.isLoaded()) {
                                hourlyContainer.setSun(todaySun, tomorrowSun);
                            }
                        }
                    }, dailyLoadDelayTime);
                    WeatherAppState.getInstance().saveObjectAsync(data, "weather_daily_" + key, false, null);
                }
            }

            // On failure the cached daily forecast is shown if there is one; otherwise the default
            // layout is shown.
            @Override
            public void onError(WeatherRequestMessage requestMessage) {
                WeatherDailyForecastsModel model = (WeatherDailyForecastsModel) WeatherAppState.getInstance().loadObject("weather_daily_" + city.getKey());
                if (model != null) {
                    dailyForecastLayout.showContentLayout(model.getDailyForecasts());
                } else {
                    dailyForecastLayout.showDefaultLayout();
                }
            }
        });
    }

    private void setSwipeEnabled(boolean enabled) {
        mainActivity.setSwipeEnabled(enabled);
    }

    private void showRefreshMessage(String msg) {
        mainActivity.setRefreshText(msg, true);
    }

    /**
     * Only the current page drives the activity's refresh indicator. Locking takes effect at once,
     * while unlocking waits 1200 ms. isRefreshing changes immediately, so offset forwarding
     * resumes before dragging is allowed again.
     */
    private void onRefreshFinished(final boolean refreshing) {
        if (pageIndex == mainActivity.getCurrentPage()) {
            mainActivity.setRefreshing(refreshing);
        }
        if (!refreshing) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setDragLocked(refreshing);
                }
            }, 1200);
        } else {
            setDragLocked(refreshing);
        }
        isRefreshing = refreshing;
    }

    /**
     * Lets the worker check its own interrupt flag after the disk reads.
     */
    Thread loadThread;

    /**
     * Reads both cached models off the main thread, then applies them and signals readiness on the
     * UI thread.
     */
    private void loadCachedWeather() {
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final WeatherModel model = (WeatherModel) WeatherAppState.getInstance().loadObject("weather_" + city.getKey());
                final WeatherDailyForecastsModel dailyForecastsModel = (WeatherDailyForecastsModel) WeatherAppState.getInstance().loadObject("weather_daily_" + city.getKey());

                // The flag is checked once, after both reads; an interrupt that comes later does
                // not stop the UI update.
                if (loadThread.isInterrupted()) {
                    return;
                }
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The cached current weather is applied only when a network is available;
                        // otherwise MainActivity resets its weather.
                        if (model != null && WeatherAppState.getInstance().isNetworkAvailable()) {

                            updateWeatherUi(model);
                            mainActivity.applyWeatherModelForced(model, !mainActivity.isCachedCityList());
                        } else {
                            mainActivity.resetWeather(!mainActivity.isCachedCityList());
                        }
                        if (dailyForecastsModel != null) {
                            dailyForecastLayout.showContentLayout(dailyForecastsModel.getDailyForecasts());
                        }
                        // With a cached city list the page is moved to the start offsets that the
                        // enter animator later brings back to 0; otherwise it is shown in place.
                        if (mainActivity.isCachedCityList()) {
                            applyExpandedTranslation();
                        } else {
                            showContent();
                        }
                        // Called on every path, after the content has been placed or shown.
                        mainActivity.onFragmentReady(WeatherFragment.this);
                    }
                });
            }
        });
        loadThread.start();
    }

    /**
     * Puts the list and app bar at their dimen offsets; createEnterAnimator and
     * createFadeInAnimator animate both back to 0.
     */
    private void applyExpandedTranslation() {
        if (resources != null) {
            scrollView.setTranslationY(resources.getDimensionPixelOffset(R.dimen.weather_scroll_translate_y));
            appBarLayout.setTranslationY(resources.getDimensionPixelOffset(R.dimen.weather_temptrue_translate_y));
        }
    }

    /**
     * Shows the content at once, without the enter animation.
     */
    private void showContent() {
        appBarLayout.setAlpha(1);
        scrollView.setVisibility(View.VISIBLE);
    }

    private void notifyMainActivityWeather() {
        mainActivity.onWeatherOverride(currentWeather, pageIndex);
    }

    /**
     * Reports the failure, then tries the cached model. With no cache, the page shows
     * placeholders, and only if no model was ever applied does MainActivity get a full-strength
     * weather for this page. A cached model whose locale no longer matches is passed to
     * updateWeatherUi but changes nothing there.
     */
    private void onWeatherLoadError() {
        if (resources != null) {
            showRefreshMessage(resources.getString(R.string.refresh_failtrue));
            WeatherModel model = (WeatherModel) WeatherAppState.getInstance().loadObject("weather_" + city.getKey());
            if (model != null) {

                updateWeatherUi(model);

                notifyMainActivityWeather();
            } else {
                weatherDetailText.setText(R.string.weather_time_out);
                temperatureText.setText("--");
                if (weatherModel == null) {
                    mainActivity.applyWeatherForPage(pageIndex, 1.0f, true);
                }
            }
        }
    }

    /**
     * Decelerates the view to translation 0 and alpha 1 over 320 ms after a 480 ms delay, so it
     * ends at 800 ms, the same moment as the list's 400 ms delay plus 400 ms in
     * createEnterAnimator.
     */
    public AnimatorSet createFadeInAnimator(View view) {
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new DecelerateInterpolator());
        set.playTogether(
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0),
                ObjectAnimator.ofFloat(view, View.ALPHA, 1)
        );
        set.setDuration(320);
        set.setStartDelay(480);
        return set;
    }

    /**
     * Loads the remaining hourly items once the page becomes visible, if setLazyLoad left some
     * unloaded.
     */
    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        if (hourlyContainer != null) {
            if (!hourlyContainer.hasItemsLoadCompleted()) {
                hourlyContainer.loadLeftItems();
            }
        }
    }

    /**
     * Cache first: if WeatherCacheLoadTask finds a model, it is shown and only the hourly forecast
     * is fetched, with no delay. Otherwise the full network load runs with delayTime for the
     * hourly step.
     */
    public void refreshWeather(final int delayTime) {
        WeatherCacheLoadTask task = new WeatherCacheLoadTask();
        task.setListener(new WeatherCacheLoadTask.ModelLoadListener() {
            @Override
            public void onModelLoaded(WeatherModel model) {
                if (model != null) {
                    updateWeatherUi(model);
                    notifyMainActivityWeather();
                    loadHourlyForecast(city.getKey());
                } else {
                    loadWeather(city.getKey(), delayTime);
                }
            }
        });
        task.execute(city.getKey());
    }

    public void setCity(CityModel city) {
        this.city = city;
    }

    /**
     * Acts only when the value changes. Locking installs a callback that refuses every drag, and
     * unlocking clears it. Before the app bar has been laid out, the change waits for the next
     * layout pass, and that listener removes itself.
     */
    public void setDragLocked(boolean locked) {
        if (locked != dragLocked) {
            dragLocked = locked;
            if (locked) {
                if (ViewCompat.isLaidOut(appBarLayout)) {
                    setDragCallback(new MyAppBarLayout.Behavior.DragCallback() {
                        @Override
                        public boolean canDrag(@NonNull MyAppBarLayout appBarLayout) {
                            return false;
                        }
                    });
                } else {
                    appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                //noinspection deprecation
                                appBarLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                            setDragCallback(new MyAppBarLayout.Behavior.DragCallback() {
                                @Override
                                public boolean canDrag(@NonNull MyAppBarLayout appBarLayout) {
                                    return false;
                                }
                            });
                        }
                    });
                }
            } else {
                if (ViewCompat.isLaidOut(appBarLayout)) {
                    setDragCallback(null);
                } else {
                    appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                //noinspection deprecation
                                appBarLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                            setDragCallback(null);
                        }
                    });
                }
            }
        }
    }

    /**
     * The expand or collapse is animated, then the list jumps to scrollY without animation.
     */
    public void setExpandedState(final boolean expanded, final int scrollY) {
        if (appBarLayout != null) {
            if (expanded) {
                appBarLayout.setExpanded(true, true);
            } else {
                appBarLayout.setExpanded(false, true);
            }
        }

        if (scrollView != null) {
            scrollView.scrollTo(0, scrollY);
        }
    }

    /**
     * Passes the pull distance to the bird helper.
     */
    public void onPull(int distance) {
        birdAnimationHelper.onPull(distance);
    }

    /**
     * Cache-first refresh with no delays, plus the daily forecast and warnings from the network.
     */
    public void reload() {
        if (city != null) {
            refreshWeather(0);
            loadDailyForecast(city.getKey(), 0);
            loadWarn(city.getKey());
        }
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Makes the list visible at once, then slides it to translation 0 while the app bar fades in.
     * Dragging is locked for the whole animation, and the birds start at the end only if
     * canShowBirdAnimation allows.
     */
    public AnimatorSet createEnterAnimator() {
        scrollView.setVisibility(View.VISIBLE);
        AnimatorSet enterAnimatorSet = new AnimatorSet();
        ObjectAnimator listTranslateAnimator = ObjectAnimator.ofFloat(scrollView, View.TRANSLATION_Y, 0);
        listTranslateAnimator.setDuration(400);
        listTranslateAnimator.setInterpolator(new DecelerateInterpolator());
        listTranslateAnimator.setStartDelay(400);

        enterAnimatorSet.playTogether(
                listTranslateAnimator,
                createFadeInAnimator(appBarLayout)
        );

        enterAnimatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setDragLocked(false);
                if (canShowBirdAnimation()) {
                    birdAnimationHelper.startBirdAnimation();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                setDragLocked(true);
            }
        });
        return enterAnimatorSet;
    }

    // Birds are not shown in the steady style or in rain, storm, ice, snow or fog.
    public boolean canShowBirdAnimation() {
        // currentWeather is null until the first updateWeatherUi, and null also gives false.
        return !(WeatherConfig.weatherStyle == WeatherConfig.WeatherStyle.STEADY) &&
                (currentWeather != null &&
                        !(currentWeather == Weather.RAIN_DAY) &&
                        !(currentWeather == Weather.RAIN_NIGHT) &&
                        !(currentWeather == Weather.TSTORMS_DAY) &&
                        !(currentWeather == Weather.TSTORMS_NIGHT) &&
                        !(currentWeather == Weather.ICE_DAY) &&
                        !(currentWeather == Weather.ICE_NIGHT) &&
                        !(currentWeather == Weather.SNOW_DAY) &&
                        !(currentWeather == Weather.SNOW_NIGHT) &&
                        !(currentWeather == Weather.FOG_DAY) &&
                        !(currentWeather == Weather.FOG_NIGHT));
    }


    /**
     * Null-guarded because the helper only exists after initViews.
     */
    public void pauseBirdAnimation() {
        if (birdAnimationHelper != null) birdAnimationHelper.pauseAnimation();
    }

    public void resumeBirdAnimation() {
        if (birdAnimationHelper != null) birdAnimationHelper.resumeAnimation();
    }

    public CityModel getCity() {
        return city;
    }

    public void startBirdLeaveAnimation() {
        birdAnimationHelper.startBirdLeaveAnimation();
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public WeatherModel getWeatherModel() {
        return weatherModel;
    }

    /**
     * Always hits the network: hourly follows the current weather after 1200 ms, and the daily
     * list appears 500 ms after its response.
     */
    public void refreshData() {
        if (city != null) {
            loadWeather(city.getKey(), 1200);
            loadDailyForecast(city.getKey(), 500);
            loadWarn(city.getKey());
        }
    }

    /**
     * The host activity is cast to MainActivity, so this fragment can only be hosted by it; the
     * city and page index come from the newInstance arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weatherApi = WeatherAppState.getInstance().getApi();
        mainActivity = (MainActivity) getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            city = (CityModel) bundle.getSerializable("cityModel");
            pageIndex = bundle.getInt("pageIndex");
            if (city.isLocationCity) {
                isLocationCity = true;
            }
        }

    }

    /**
     * If the activity already shows weather, the page appears and reloads at once. Otherwise page
     * 0 waits for its cached load, and other pages simply appear.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weather, container, false);
        initViews(view);
        if (mainActivity.isWeatherShown()) {
            showContent();
            reload();
        } else {
            if (pageIndex == 0) {
                loadCachedWeather();
            } else {
                showContent();
            }
        }
        return view;
    }

    /**
     * Cancels all outstanding requests, nulls resources so that late callbacks return early, and
     * drops every pending delayed task.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (weatherRequest != null) {
            weatherRequest.cancel();
            weatherRequest = null;
        }

        if (warnRequest != null) {
            warnRequest.cancel();
            warnRequest = null;
        }
        if (dailyForecastRequest != null) {
            dailyForecastRequest.cancel();
            dailyForecastRequest = null;
        }

        if (hourlyRequest != null) {
            hourlyRequest.cancel();
            hourlyRequest = null;
        }
        resources = null;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Time of the first offset event of a movement; it is reset when the bar settles expanded or
     * collapsed and is used to time the collapse.
     */
    long expandStartTime;
    long collapseTime = 0;
    /**
     * Limits the "WT_004" event to at most one per 1000 ms.
     */
    long lastCollapseEventTime = 0;

    /**
     * Scales the temperature block by the share of the scroll range covered, never below 0.45.
     * Example: a range of 200 and offset -50 give scale 0.25 and size 0.75; offset -110 gives
     * 0.55, which hits the 0.45 floor.
     */
    @Override
    public void onOffsetChanged(MyAppBarLayout appBarLayout, int verticalOffset) {
        if (expandStartTime == 0) {
            expandStartTime = System.currentTimeMillis();
        }

        if (mainActivity.getCurrentPage() == pageIndex && !isRefreshing) {
            mainActivity.getWeatherContainer().onTransformY(verticalOffset);
        }
        birdAnimationHelper.onTransformY(verticalOffset);
        int absOffset = Math.abs(verticalOffset);

        float scale = absOffset * 1.0f / appBarLayout.getTotalScrollRange();
        if (scale < 0.55f) {
            temperatureLayout.setScaleX(1 - scale);
            temperatureLayout.setScaleY(1 - scale);
        } else {
            temperatureLayout.setScaleX(0.45f);
            temperatureLayout.setScaleY(0.45f);
        }

        // -absOffset / 3 is integer division before the float conversion: absOffset = 10 gives
        // -3. Past translateOffset the lift stays fixed at translateOffset / 3, so the detail text
        // moves a third as fast as the bar and then stops.
        if (absOffset < translateOffset) {
            weatherDetailText.setTranslationY(-absOffset / 3);
        } else {
            weatherDetailText.setTranslationY(-translateOffset / 3);
        }
        // The change handling runs only on entering a state; the state, swipe and warning updates
        // below it run on every event.
        if (verticalOffset == 0) {
            if (scrollState != State.EXPANDED) {
                mainActivity.setPagingEnabled(true);
                expandStartTime = 0;
                dispatchAppBarState(State.EXPANDED, verticalOffset, 300);
            }
            scrollState = State.EXPANDED;
            setSwipeEnabled(true);
            if (warnModel != null) {
                warnText.setVisibility(View.VISIBLE);
            }
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (scrollState != State.COLLAPSED) {
                mainActivity.setPagingEnabled(true);
                int duration = 300;
                // expandStartTime was set at the top of this call if it was zero, so the duration
                // is the time since the movement's first event. Example: started at t and
                // collapsed at t+250 gives 250 ms.
                if (expandStartTime != 0) {
                    collapseTime = System.currentTimeMillis();
                    duration = (int) (collapseTime - expandStartTime);
                    expandStartTime = 0;
                }
                dispatchAppBarState(State.COLLAPSED, verticalOffset, duration);
                // Only the page on screen logs the collapse, and only if at least 1000 ms have
                // passed since the last one.
                if (pageIndex == mainActivity.getCurrentPage()) {
                    long now = System.currentTimeMillis();
                    if (lastCollapseEventTime == 0 || (now - lastCollapseEventTime >= 1000)) {
                        TcStatInterface.onEvent("WT_004", "", "");
                        lastCollapseEventTime = now;
                    }
                }

            }
            scrollState = State.COLLAPSED;
            setSwipeEnabled(false);
            warnText.setVisibility(View.GONE);
        } else {
            // Mid-movement: paging and swipe are off, the warning is hidden and nothing is
            // dispatched.
            mainActivity.setPagingEnabled(false);
            scrollState = State.IDLE;
            setSwipeEnabled(false);
            warnText.setVisibility(View.GONE);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        TcStatInterface.recordPageEnd();
    }

    /**
     * Page timing for the stat interface starts on resume and ends on pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        TcStatInterface.recordPageStart(this);
    }

}
