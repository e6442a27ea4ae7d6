/*
 * Checks that SteadyWeatherContainer, inflated from its steady layout, shows the expected
 * background drawable at full alpha and the expected container colour for each listed Weather
 * kind. A table pairs each kind with its drawable and colour resources. The loop switches one
 * container through the kinds in order.
 */
package com.cylerex.weather.anim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.cylerex.weather.R;
import com.cylerex.weather.Weather;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SteadyWeatherContainerTest {

    @Test
    public void switchWeatherShowsEachKindsBackgroundAndColour() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SteadyWeatherContainer container = (SteadyWeatherContainer) LayoutInflater.from(activity)
                .inflate(R.layout.weather_container_steady, null);
        // Each row is {kind, expected drawable resource, expected colour resource}. FOG_NIGHT
        // shares the fog drawable but takes the night colour, and DEFAULT gets the sunny pair.
        Object[][] kinds = {
                {Weather.SUNNY_DAY, R.drawable.weather_background_sunny2, R.color.weather_color_sunny},
                {Weather.CLOUDY_DAY, R.drawable.weather_background_cloudy2, R.color.weather_color_cloudy},
                {Weather.OVERCAST_DAY, R.drawable.weather_background_dreary2, R.color.weather_color_overcast},
                {Weather.RAIN_DAY, R.drawable.weather_background_rain2, R.color.weather_color_rain},
                {Weather.TSTORMS_DAY, R.drawable.weather_background_storms2, R.color.weather_color_storms},
                {Weather.SNOW_DAY, R.drawable.weather_background_snow2, R.color.weather_color_snow},
                {Weather.ICE_DAY, R.drawable.weather_background_ice2, R.color.weather_color_ice},
                {Weather.FOG_DAY, R.drawable.weather_background_fog2, R.color.weather_color_fog},
                {Weather.FOG_NIGHT, R.drawable.weather_background_fog2, R.color.weather_color_night},
                {Weather.DEFAULT, R.drawable.weather_background_sunny2, R.color.weather_color_sunny},
        };
        for (Object[] kind : kinds) {
            // The switches run back to back on one container, so each check also covers leaving
            // the previous kind. The 1000 ms idle lets any posted transition finish before alpha
            // is read.
            container.switchWeather((Weather) kind[0], 0, true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            ImageView shown = (ImageView) container.getBaseView();
            // The kind's name is the assertion message, so a failure names the row that broke.
            assertEquals(kind[0].toString(), 1f, shown.getAlpha(), 0f);
            assertEquals(kind[0].toString(), (int) (Integer) kind[1],
                    shadowOf(shown.getDrawable()).getCreatedFromResId());
            assertEquals(kind[0].toString(), activity.getColor((Integer) kind[2]),
                    ((ColorDrawable) container.getBackground()).getColor());
        }
    }
}
