/*
 * Labels a point as sunset, sunrise, or an ordinary hour.
 */
package com.cylerex.weather.hour24;

public enum  SunType {
    SUNSET,
    SUNRISE,
    NORMAL,
}
