/*
 * Plain JUnit checks of the weather-kind lookups. Weather.getWeather maps a numeric service icon
 * and a day flag, and Weather.getChinaCityWeather maps a string code and a day flag.
 * WeatherHelper.getWeatherType prefers a model's local source code over its icon. Unknown values,
 * including 0, "99" and null, give DEFAULT.
 */
package com.cylerex.weather;

import static org.junit.Assert.assertEquals;

import com.cylerex.weather.model.LocalSourceModel;
import com.cylerex.weather.model.WeatherModel;
import com.cylerex.weather.util.WeatherHelper;

import org.junit.Test;

public class WeatherKindTest {

    @Test
    public void serviceIconsGiveDayAndNightKinds() {
        assertEquals(Weather.SUNNY_DAY, Weather.getWeather(1, true));
        assertEquals(Weather.OVERCAST_DAY, Weather.getWeather(8, true));
        assertEquals(Weather.TSTORMS_DAY, Weather.getWeather(15, true));
        assertEquals(Weather.ICE_DAY, Weather.getWeather(24, true));
        // Icons 33-44 are night icons even when the caller asks for day.
        assertEquals(Weather.SUNNY_NIGHT, Weather.getWeather(33, true));
        assertEquals(Weather.RAIN_NIGHT, Weather.getWeather(40, true));
        assertEquals(Weather.SNOW_NIGHT, Weather.getWeather(44, true));
        // Icon 7 lies below the night range, so the day flag decides, and false yields the night
        // kind.
        assertEquals(Weather.CLOUDY_NIGHT, Weather.getWeather(7, false));
        assertEquals(Weather.DEFAULT, Weather.getWeather(0, true));
    }

    @Test
    public void chinaCodesGiveKinds() {
        assertEquals(Weather.SUNNY_DAY, Weather.getChinaCityWeather("00", true));
        assertEquals(Weather.RAIN_DAY, Weather.getChinaCityWeather("301", true));
        assertEquals(Weather.SNOW_DAY, Weather.getChinaCityWeather("15", true));
        assertEquals(Weather.FOG_DAY, Weather.getChinaCityWeather("53", true));
        assertEquals(Weather.ICE_NIGHT, Weather.getChinaCityWeather("19", false));
        assertEquals(Weather.DEFAULT, Weather.getChinaCityWeather("99", true));
        assertEquals(Weather.DEFAULT, Weather.getChinaCityWeather(null, true));
    }

    @Test
    public void localSourceWinsOverTheIcon() {
        WeatherModel model = new WeatherModel();
        // With no local source set, the icon alone decides, and icon 1 gives SUNNY_DAY.
        model.setWeatherIcon(1);
        assertEquals(Weather.SUNNY_DAY, WeatherHelper.getWeatherType(model));
        LocalSourceModel localSource = new LocalSourceModel();
        localSource.setWeatherCode("04");
        model.setLocalSource(localSource);
        // Code "04" from the local source overrides icon 1, which stays set on the model.
        assertEquals(Weather.TSTORMS_DAY, WeatherHelper.getWeatherType(model));
    }
}
