package com.cylerex.weather.util;

import com.cylerex.weather.Weather;
import com.cylerex.weather.model.LocalSourceModel;
import com.cylerex.weather.model.WeatherModel;

public class WeatherHelper {

    /** The kind of a city's weather: its local source's code when it has one, else its icon. */
    public static Weather getWeatherType(WeatherModel model) {
        LocalSourceModel localSource = model.getLocalSource();
        if (localSource == null) {
            return Weather.getWeather(model.getWeatherIcon(), true);
        }
        return Weather.getChinaCityWeather(localSource.getWeatherCode(), true);
    }
}
