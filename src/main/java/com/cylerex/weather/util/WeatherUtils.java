package com.cylerex.weather.util;

public class WeatherUtils {

    // data layer


    // display


    // notifications and widget


}
