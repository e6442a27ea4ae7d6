/*
 * Renders one day cell of the forecast row, switching between a placeholder layout and a content
 * layout. The content layout shows the weekday, a weather icon and rounded high and low
 * temperatures. Child views are looked up once after XML inflation, so the show methods can only
 * be called after that. Tapping the content opens the day's mobile link, if one was bound, and
 * records a stat event.
 */
package com.cylerex.weather.forcast;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.statInterface.statsdk.core.TcStatInterface;
import com.cylerex.weather.R;
import com.cylerex.weather.Weather;
import com.cylerex.weather.util.WeatherUtils;
import com.cylerex.weather.model.LocalSourceModel;
import com.cylerex.weather.model.WeatherDailyForecastsModel;

public class ForecastItemLayout extends FrameLayout {
    private ImageView weather_daily_iv;
    private TextView weather_daily_max_temp_tv, weather_daily_min_temp_tv, weather_daily_tv;
    private ImageView weather_daily_current_day;
    private Context mContext;
    private LinearLayout content_layout;
    private LinearLayout default_layout;
    private ImageView iv_today_indicator_default;

    /**
     * Set by bindModel and null until content is first shown; taps do nothing while it is null or
     * empty.
     */
    private String mobileLink = null;

    public ForecastItemLayout(@NonNull Context context) {
        super(context);
    }

    public ForecastItemLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ForecastItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void bindModel(WeatherDailyForecastsModel.DailyForecastsBean item) {
        WeatherDailyForecastsModel.DailyForecastsBean.TemperatureBean temperatureBean = item.getTemperature();
        LocalSourceModel localSource = item.getDay().getLocalSource();

        // When an entry has a local source, its code picks the weather through the China-city
        // mapping; otherwise the day's icon value is used.
        Weather weather = (localSource == null) ? Weather.getWeather(item.getDay().getIcon(), true) :
                Weather.getChinaCityWeather(localSource.getWeatherCode(), true);
        weather_daily_iv.setImageDrawable(WeatherUtils.getWeatherIcon(mContext, weather));

        // Only the part before the first "T" goes to the weekday lookup, keeping the date portion
        // of a date-time string.
        String[] arr = item.getDate().split("T");
        weather_daily_tv.setText(WeatherUtils.getWeekdayName(arr[0]));

        // Values are rounded to the nearest whole degree, so 21.5 shows as 22° and 21.4 as 21°.
        weather_daily_max_temp_tv.setText(Math.round(Float.valueOf(temperatureBean.getMaximum().getValue())) + "\u00B0");
        weather_daily_min_temp_tv.setText(Math.round(Float.valueOf(temperatureBean.getMinimum().getValue())) + "\u00B0");
        mobileLink = item.getMobileLink();
    }

    private void bindViews() {
        // Both fonts are loaded from assets each time the views are bound, and only the weekday
        // and the maximum temperature use them.
        Typeface typefaceMedium = Typeface.createFromAsset(this.getContext().getAssets(), "Roboto-Medium.ttf");
        Typeface typefaceRegular = Typeface.createFromAsset(this.getContext().getAssets(), "Roboto-Regular.ttf");
        content_layout = findViewById(R.id.content_layout);
        weather_daily_current_day = findViewById(R.id.weather_daily_current_day);
        weather_daily_tv = findViewById(R.id.weather_daily_tv);
        weather_daily_iv = findViewById(R.id.weather_daily_iv);
        weather_daily_max_temp_tv = findViewById(R.id.weather_daily_max_temp_tv);
        weather_daily_min_temp_tv = findViewById(R.id.weather_daily_min_temp_tv);
        default_layout = findViewById(R.id.default_layout);
        iv_today_indicator_default = findViewById(R.id.iv_today_indicator_default);

        weather_daily_tv.setTypeface(typefaceMedium);
        weather_daily_max_temp_tv.setTypeface(typefaceRegular);

        // The listener reads mobileLink at tap time, so it uses the entry that was bound most
        // recently.
        content_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(mobileLink)) {
                    WeatherUtils.openPartnerUrl(mContext, mobileLink);
                    TcStatInterface.onEvent("WT_008", "", "");
                }
            }
        });
        // A clickable placeholder consumes taps, so they are not passed to the parent while no
        // data is shown.
        default_layout.setClickable(true);

        mContext = getContext();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    public void showContentLayout(WeatherDailyForecastsModel.DailyForecastsBean item, int pos) {
        default_layout.setVisibility(GONE);
        content_layout.setVisibility(VISIBLE);
        // Only the first cell, the current day, shows its marker; INVISIBLE rather than GONE keeps
        // the marker's space so the cells line up.
        if (pos == 0) {
            weather_daily_current_day.setVisibility(VISIBLE);
        } else {
            weather_daily_current_day.setVisibility(INVISIBLE);
        }
        bindModel(item);
    }

    /**
     * Leaves mobileLink unchanged, but the hidden content layout can no longer be tapped.
     */
    public void showDefaultLayout(int pos) {
        default_layout.setVisibility(VISIBLE);
        content_layout.setVisibility(GONE);
        if (pos == 0) {
            iv_today_indicator_default.setVisibility(VISIBLE);
        }else{
            iv_today_indicator_default.setVisibility(INVISIBLE);
        }
    }
}
