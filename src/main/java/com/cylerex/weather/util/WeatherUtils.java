package com.cylerex.weather.util;

public class WeatherUtils {
}
