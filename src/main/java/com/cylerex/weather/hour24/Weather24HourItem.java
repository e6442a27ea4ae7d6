/*
 * Shows one hour of the forecast strip: an optional rain percentage, an icon, and either a
 * temperature, a sunrise or sunset label, or an error text. The container inflates each cell and
 * calls fillData for it. The child views are looked up once after inflation, so fillData relies on
 * onFinishInflate having run. Entries marked as sunrise or sunset get a fixed label and icon.
 * Other entries get an icon chosen from their weather data and a temperature converted for
 * display.
 */
package com.cylerex.weather.hour24;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylerex.weather.R;
import com.cylerex.weather.Weather;
import com.cylerex.weather.util.WeatherUtils;
import com.cylerex.weather.model.LocalSourceModel;
import com.cylerex.weather.model.Weather24HourModel;

public class Weather24HourItem extends LinearLayout {

    public static final String TAG = "Weather24HourItem";

    public static final int HourCounts = 24;

    private TextView hour_rain_probability;

    private TextView hour_temprature_text;

    private ImageView hour_weather_icon;

    private TextView error_text;

    /**
     * Rain chances below this percent are hidden: 29 leaves the label invisible, while 30 shows
     * "30%".
     */
    private final static  int MIN_PERCENT = 30;

    public Weather24HourItem(Context context) {
        super(context);
    }

    public Weather24HourItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Weather24HourItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        hour_rain_probability = findViewById(R.id.hour_rain_probability);
        hour_temprature_text = findViewById(R.id.hour_temprature_text);
        hour_weather_icon = findViewById(R.id.hour_weather_icon);
        error_text = findViewById(R.id.error_text);
        // Each cell loads both typefaces from assets on its own when it is inflated.
        Typeface mediumTypeface = Typeface.createFromAsset(getContext().getAssets(),
                "Roboto-Medium.ttf");
        Typeface regularTypeface = Typeface.createFromAsset(getContext().getAssets(),
                "Roboto-Regular.ttf");
        hour_rain_probability.setTypeface(mediumTypeface);
        hour_temprature_text.setTypeface(mediumTypeface);
        error_text.setTypeface(regularTypeface);
    }

    public void fillData(Weather24HourModel model) {
        // A null model leaves the cell showing whatever it last displayed.
        if (model != null) {
            SunType sunType = model.getSunType();
            int probability = model.getRainProbability();
            if (probability >= MIN_PERCENT) {
                hour_rain_probability.setText(probability + "%");
                hour_rain_probability.setVisibility(VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the label's space in the layout.
                hour_rain_probability.setVisibility(INVISIBLE);
            }

            // Sunrise and sunset entries show a label and a fixed icon in place of the temperature
            // and error text.
            if (sunType == SunType.SUNRISE) {
                error_text.setVisibility(GONE);
                hour_temprature_text.setVisibility(VISIBLE);
                hour_temprature_text.setText(getResources().getString(R.string.weather_hour_sunrise));
                hour_weather_icon.setImageResource(R.drawable.sunrise);
            } else if (sunType == SunType.SUNSET) {
                error_text.setVisibility(GONE);
                hour_temprature_text.setVisibility(VISIBLE);
                hour_temprature_text.setText(getResources().getString(R.string.weather_hour_sunset));
                hour_weather_icon.setImageResource(R.drawable.sunset);
            } else {
                Weather currentWeather = Weather.DEFAULT;
                LocalSourceModel localSource = model.getLocalSource();
                // Entries with a local source pick their weather by its weather code; others pick
                // it by their icon number.
                if (localSource == null) {
                    currentWeather = Weather.getWeather(model.getWeatherIcon(), true);
                } else {
                    currentWeather = Weather.getChinaCityWeather(localSource.getWeatherCode(), true);
                }
                hour_weather_icon.setImageDrawable(WeatherUtils.getWeatherIcon(getContext(), currentWeather));

                String degree = "";
                try {
                    String temperature = model.getTemperature().getValue();
                    // Values are stored in Fahrenheit and shown in Celsius with a degree sign. Any
                    // failure leaves degree empty, and the error text is then shown instead.
                    degree = WeatherUtils.fahrenheitToCelsius(temperature) + "\u00B0";
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "" + e.getMessage());
                }
                if (!TextUtils.isEmpty(degree)) {
                    error_text.setVisibility(GONE);
                    hour_temprature_text.setVisibility(VISIBLE);
                    hour_temprature_text.setText(degree);
                } else {
                    error_text.setVisibility(VISIBLE);
                    hour_temprature_text.setVisibility(GONE);
                }
            }
        }
    }
}
