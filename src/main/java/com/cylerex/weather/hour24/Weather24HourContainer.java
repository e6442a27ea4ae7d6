/*
 * Shows a horizontally paged strip of hourly forecasts: a row of forecast cells, a row of time
 * labels, and a temperature curve drawn across them. setModel stores the hourly list and
 * restructureData rewrites it in place, putting the current observation first and marking or
 * inserting sunrise and sunset entries. refreshViews then resizes both rows to the list, fills
 * them, and computes curve points aligned to the cells. Cell width is the screen width split five
 * ways per page, and it must be known before any cell is created. With lazy loading only the first
 * page is filled until loadLeftItems is called, and setSun can redo the sun pass when sun data
 * arrives after the list.
 */
package com.cylerex.weather.hour24;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.statInterface.statsdk.core.TcStatInterface;
import com.cylerex.weather.R;
import com.cylerex.weather.util.WeatherUtils;
import com.cylerex.weather.model.Weather24HourModel;
import com.cylerex.weather.model.WeatherDailyForecastsModel;
import com.cylerex.weather.model.WeatherModel;

import java.util.ArrayList;
import java.util.List;

public class Weather24HourContainer extends LinearLayout {

    public final static String TAG = "Weather24HourContainer";

    public final static int SECONDS_PER_HOUR = 3600;

    /**
     * Number of cells and time labels created up front, before any data arrives; the rows are
     * later grown or shrunk to match the list size.
     */
    public final static int DEFAULT_COUNTS = 25;


    /**
     * Cells visible per page; it divides the usable width in calculateItemWidth and bounds the
     * first fill when lazy loading.
     */
    public final static int NUM_PER_PAGE = 5;

    private TemperatureCurve tempLine;

    private LinearLayout ll_weather;

    private LinearLayout ll_time;

    private List<Weather24HourModel> models = new ArrayList<>();

    private WeatherDailyForecastsModel.DailyForecastsBean.SunBean curSunBean;

    private WeatherDailyForecastsModel.DailyForecastsBean.SunBean nextSunBean;

    private LayoutInflater mInflater;

    /**
     * Width in pixels of each cell and time label, set once in onFinishInflate and also used for
     * the curve's x positions.
     */
    private int itemWidth;

    private Typeface roboto_medium;

    private WeatherModel mCurrentWeatherBean;

    /**
     * When true, setModel fills only the first NUM_PER_PAGE cells and labels, and loadLeftItems
     * fills the rest and clears it; it must be set before setModel to have any effect.
     */
    private boolean lazyLoad = false;

    /**
     * Set true by restructureData when it returns without sun data and false once sun data was
     * applied; setSun reruns the sun pass only while it is true.
     */
    private boolean isLoaded = false;

    /**
     * Opens the link of the second list entry; lists with fewer than two entries or an empty link
     * do nothing, and the event is logged only when a link is opened.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (models != null && models.size() > 1) {
                String mobileLink = models.get(1).getMobileLink();
                if (!TextUtils.isEmpty(mobileLink)) {
                    WeatherUtils.openPartnerUrl(getContext(), mobileLink);
                    TcStatInterface.onEvent("WT_007", "", "");
                }
            }
        }
    };

    public Weather24HourContainer(Context context) {
        super(context);
        init();
    }

    public Weather24HourContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Weather24HourContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    private void init() {
        mInflater = LayoutInflater.from(getContext());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Width must be computed first, because initViews creates the cells with it.
        calculateItemWidth();
        initViews();
    }

    private void calculateItemWidth() {
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        int weatherPadding = getResources().getDimensionPixelSize(R.dimen.weather_padding);
        int scrollPadding = getResources().getDimensionPixelSize(R.dimen.weather_24hour_srcoll_padding);
        // E.g. a 1080 px screen, weather padding 16, scroll padding 20 and start padding 10 give
        // (1080 - 32 - 40 - 20) / 5 = 197 px, with the remainder dropped by integer division.
        itemWidth = (width - weatherPadding * 2 - scrollPadding * 2 - getPaddingStart() * 2) / NUM_PER_PAGE;
    }

    private void initViews() {
        // Clicks are not delivered while disabled; setModel enables the view once data has been
        // shown.
        setEnabled(false);
        setOnClickListener(onClickListener);
        tempLine = findViewById(R.id.weather_line);
        ll_weather = findViewById(R.id.ll_weather);
        ll_time = findViewById(R.id.ll_time);
        for (int i = 0; i < DEFAULT_COUNTS; i++) {
            addWeatherItem();
            addTimeItem();
        }
    }

    private void addWeatherItem() {
        Weather24HourItem weather24HourItem = (Weather24HourItem) mInflater.inflate(R.layout.item_24hour_forcast, this, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        weather24HourItem.setLayoutParams(layoutParams);
        ll_weather.addView(weather24HourItem);
    }

    private void addTimeItem() {
        // The typeface is loaded from assets on first use and shared by every later label.
        if (roboto_medium == null) {
            roboto_medium = Typeface.createFromAsset(getContext().getAssets(),
                    "Roboto-Medium.ttf");
        }
        TextView textView = (TextView) mInflater.inflate(R.layout.item_24hour_time, this, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setTypeface(roboto_medium);
        textView.setLayoutParams(layoutParams);
        ll_time.addView(textView);
    }


    public void loadLeftItems() {
        if (lazyLoad) {
            lazyLoad = false;
            // Fills cells and labels from index NUM_PER_PAGE on; the flag is cleared first, so
            // this runs at most once per lazy setModel.
            setLeftWeatherList();
            setLeftTimerList();
        }
    }

    public void setModel(List<Weather24HourModel> models, WeatherModel currentWeatherBean, WeatherDailyForecastsModel.DailyForecastsBean.SunBean curSunBean, WeatherDailyForecastsModel.DailyForecastsBean.SunBean nextSunBean) {
        // The caller's list itself is kept and is changed in place by restructureData. A null or
        // empty list is stored but leaves the rows, the curve and the enabled state as they were.
        this.models = models;
        this.mCurrentWeatherBean = currentWeatherBean;
        this.curSunBean = curSunBean;
        this.nextSunBean = nextSunBean;
        if (this.models == null || this.models.isEmpty()) {
            Log.i(TAG, "models is null or empty");
            return;
        }
        // Order matters: the rows and curve are built from the list only after restructureData has
        // added its entries.
        restructureData();
        refreshViews();
        setEnabled(true);
    }

    /**
     * Runs restructureData on the list held, if it has data and no sun entries yet (isLoaded).
     * Otherwise the beans are only stored for the next setModel.
     */
    public void setSun(WeatherDailyForecastsModel.DailyForecastsBean.SunBean curSunBean, WeatherDailyForecastsModel.DailyForecastsBean.SunBean nextSunBean) {
        this.curSunBean = curSunBean;
        this.nextSunBean = nextSunBean;
        if (models == null || models.isEmpty() || !isLoaded) {
            return;
        }
        restructureData();
        refreshViews();
    }

    private void refreshViews() {
        setWeatherList();
        setTimeList();
        Index index = new Index();
        // Index carries the position of the highest temperature back alongside the points.
        List<PointF> pointFs = generateCurvePoints(index);
        tempLine.setPoints(pointFs, index.value);
    }

    private void setWeatherList() {
        int modelCount = models.size();
        int count = ll_weather.getChildCount();
        // Rows are made to match the list length exactly: extra children are removed from the
        // front, and missing ones are appended. E.g. 25 children and 27 entries add 2; 25 children
        // and 22 entries remove the first 3.
        int num = Math.abs(modelCount - count);
        if (count > modelCount) {
            ll_weather.removeViews(0, num);
        } else {
            for (int j = 0; j < num; j++) {
                addWeatherItem();
            }
        }

        // with lazy loading only the first page is filled now
        if (lazyLoad) {
            modelCount = NUM_PER_PAGE;
        }
        for (int i = 0; i < modelCount; i++) {
            Weather24HourModel model = models.get(i);
            Weather24HourItem item = (Weather24HourItem) ll_weather.getChildAt(i);
            item.fillData(model);
        }
    }

    private void setLeftWeatherList() {
        Weather24HourItem item;
        Weather24HourModel model;
        int count = ll_weather.getChildCount();
        // Starts at NUM_PER_PAGE, the first index a lazy setWeatherList left unfilled, and runs to
        // the child count, which setWeatherList made equal to the list size.
        for (int i = NUM_PER_PAGE; i < count; i++) {
            model = models.get(i);
            item = (Weather24HourItem) ll_weather.getChildAt(i);
            item.fillData(model);
        }
    }

    private void setLeftTimerList() {
        Weather24HourModel model;
        TextView timeView;
        int count = ll_time.getChildCount();
        for (int i = NUM_PER_PAGE; i < count; i++) {
            model = models.get(i);
            timeView = (TextView) ll_time.getChildAt(i);
            if (i == 0) {
                timeView.setText(R.string.hour_now);
            } else {
                timeView.setText(WeatherUtils.extractTime(model.getDateTime()));
            }
        }
    }

    private void setTimeList() {
        TextView timeView;
        Weather24HourModel model;
        int modelCount = models.size();
        int count = ll_time.getChildCount();
        int num = Math.abs(modelCount - count);
        if (count > modelCount) {
            ll_time.removeViews(0, num);
        } else {
            for (int j = 0; j < num; j++) {
                addTimeItem();
            }
        }

        if (lazyLoad) {
            modelCount = NUM_PER_PAGE;
        }
        for (int i = 0; i < modelCount; i++) {
            model = models.get(i);
            timeView = (TextView) ll_time.getChildAt(i);
            // The first label always reads the "now" string rather than a clock time.
            if (i == 0) {
                timeView.setText(R.string.hour_now);
            } else {
                timeView.setText(WeatherUtils.extractTime(model.getDateTime()));
            }
        }
    }

    private List<PointF> generateCurvePoints(Index index) {
        List<PointF> result = new ArrayList<>();
        int maxIndex = 0;
        try {
            // Temperatures are parsed from strings. A value that doesn't parse ends the method
            // with the points built so far, which is none if it fails in this first pass. maxIndex
            // keeps the first occurrence of the highest value, because only a strictly greater one
            // replaces it.
            float max = Float.valueOf(models.get(0).getTemperature().getValue());
            float min = max;
            for (int i = 1, length = models.size(); i < length; i++) {
                float temperature = Float.valueOf(models.get(i).getTemperature().getValue());
                if (temperature > max) {
                    max = temperature;
                    maxIndex = i;
                }
                if (temperature < min) {
                    min = temperature;
                }
            }
            int padding = getResources().getDimensionPixelSize(R.dimen.weather_24hour_curve_padding);
            float curveHeight = getResources().getDimensionPixelSize(R.dimen.weather_24hour_curve_height) - padding * 2;
            for (int i = 0, length = models.size(); i < length; i++) {
                PointF pointF = new PointF();
                // E.g. height 200 and padding 10 give curveHeight 180. With max 80, min 60 and temp
                // 70: y = 10 + 180*10/20 = 100.
                // Equal temperatures all sit at the top, as the highest.
                float y = padding + (max == min ? 0 : curveHeight * (max - Float.valueOf(models.get(i).getTemperature().getValue())) / (max - min));
                float x;
                // The first point sits where the first label's text begins, the last where the
                // last label's text ends, and the rest at cell centres. E.g. itemWidth 100 and a
                // 40 px label give x = 30 for the first point, 350 for a middle point at i = 3,
                // and 50 + 2400 + 20 = 2470 for a last point at i = 24.
                if (i == 0) {
                    TextView textView = (TextView) ll_time.getChildAt(i);
                    String str = textView.getText().toString();
                    float len = textView.getPaint().measureText(str);
                    x = (itemWidth - len) / 2;
                } else if (i == models.size() - 1) {
                    TextView textView = (TextView) ll_time.getChildAt(i);
                    String str = textView.getText().toString();
                    float len = textView.getPaint().measureText(str) / 2;
                    x = itemWidth / 2 + itemWidth * i + len;
                } else {
                    x = itemWidth / 2 + itemWidth * i;
                }
                pointF.set(x, y);
                result.add(pointF);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Log.e(TAG, "" + e.getMessage());
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "" + e.getMessage());
        }
        // Set even after a parse failure, holding the highest index found up to that point.
        index.value = maxIndex;
        return result;
    }


    /**
     * Turns the current observation into an hourly entry, taking its imperial temperature so it
     * matches the Fahrenheit values the cells convert.
     */
    private Weather24HourModel weatherModelTo24HourModel(WeatherModel model) {
        Weather24HourModel result = new Weather24HourModel();
        result.setLocalSource(model.getLocalSource());
        result.setDateTime(model.getLocalObservationDateTime());
        result.setEpochDateTime(model.getEpochTime());
        result.setWeatherIcon(model.getWeatherIcon());
        result.setTemperature(model.getTemperature().getImperial());
        result.setMobileLink(model.getMobileLink());
        result.setLink(model.getLink());
        result.setIsDaylight(model.getIsDayTime());
        result.setIconPhrase(model.getWeatherText());
        return result;
    }

    /**
     * Copies the hour it follows through clone, then marks the copy as a sunrise or sunset, zeroes
     * its rain probability so no percentage is shown, and gives it the sun event's time. Returns
     * null when cloning fails, and callers then insert nothing.
     */
    private Weather24HourModel sunBeanTo24HourModel(Weather24HourModel model, WeatherDailyForecastsModel.DailyForecastsBean.SunBean sunBean, SunType sunType) {
        Weather24HourModel clone = null;
        try {
            clone = (Weather24HourModel) model.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            Log.e(TAG, "" + e.getMessage());
        }
        if (clone != null) {
            clone.setSunType(sunType);
            clone.setRainProbability(0);
            if (sunType == SunType.SUNRISE) {
                clone.setDateTime(sunBean.getRise());
                clone.setEpochDateTime(sunBean.getEpochRise());
            } else {
                clone.setDateTime(sunBean.getSet());
                clone.setEpochDateTime(sunBean.getEpochSet());
            }
        }
        return clone;
    }


    /**
     * A current observation replaces the first hour when that hour is not later than the
     * observation, and is otherwise put in front. Either way, index moves past it so the sun pass
     * skips it. E.g. a first hour at 7200 with an observation at 7500 is replaced; with an
     * observation at 6900 one is prepended.
     */
    private void restructureData() {
        int index = 0;
        Weather24HourModel model;
        if (mCurrentWeatherBean != null) {
            long epochTimeFound = models.get(0).getEpochDateTime();
            long epochTimeCurrent = mCurrentWeatherBean.getEpochTime();
            model = weatherModelTo24HourModel(mCurrentWeatherBean);
            if (epochTimeFound <= epochTimeCurrent) {
                models.set(0, model);
            } else {
                models.add(0, model);
            }
            index++;
        }

        // Without both sun beans the list keeps only the current-observation change, and isLoaded
        // lets setSun finish the job later.
        if (curSunBean == null || nextSunBean == null) {
            isLoaded = true;
            Log.i(TAG, "curSunBean or nextSunBean is null");
            return;
        } else {
            isLoaded = false;
        }

        long epochSunRise1 = curSunBean.getEpochRise();
        long epochSunSet1 = curSunBean.getEpochSet();
        long epochSunRise2 = nextSunBean.getEpochRise();
        long epochSunSet2 = nextSunBean.getEpochSet();

        // mark hours that match sunrise/sunset, or insert a sunrise/sunset entry within the following hour
        for (int j = index; j < models.size(); j++) {
            model = models.get(j);
            long epochTemp = model.getEpochDateTime();
            if (epochTemp == epochSunRise1 || epochTemp == epochSunRise2) {
                model.setSunType(SunType.SUNRISE);
            } else if (epochTemp == epochSunSet1 || epochTemp == epochSunSet2) {
                model.setSunType(SunType.SUNSET);
            } else {
                if (epochSunSet1 > epochTemp && epochSunSet1 - epochTemp < SECONDS_PER_HOUR) {
                    model = sunBeanTo24HourModel(model, curSunBean, SunType.SUNSET);
                    if (model != null) {
                        models.add(j + 1, model);
                        j++;
                    }
                } else if (epochSunSet2 > epochTemp && epochSunSet2 - epochTemp < SECONDS_PER_HOUR) {
                    model = sunBeanTo24HourModel(model, nextSunBean, SunType.SUNSET);
                    if (model != null) {
                        models.add(j + 1, model);
                        j++;
                    }
                } else if (epochSunRise1 > epochTemp && epochSunRise1 - epochTemp < SECONDS_PER_HOUR) {
                    model = sunBeanTo24HourModel(model, curSunBean, SunType.SUNRISE);
                    if (model != null) {
                        models.add(j + 1, model);
                        j++;
                    }
                } else if (epochSunRise2 > epochTemp && epochSunRise2 - epochTemp < SECONDS_PER_HOUR) {
                    model = sunBeanTo24HourModel(model, nextSunBean, SunType.SUNRISE);
                    if (model != null) {
                        models.add(j + 1, model);
                        j++;
                    }
                }
            }
        }
    }

    /**
     * True unless a lazy fill is still pending.
     */
    public boolean hasItemsLoadCompleted() {
        return !lazyLoad;
    }

    public void setLazyLoad(boolean lazyLoad) {
        this.lazyLoad = lazyLoad;
    }

    /**
     * Mutable holder that lets generateCurvePoints hand back the max-temperature index along with
     * its list.
     */
    private class Index {
        int value;
    }

}
