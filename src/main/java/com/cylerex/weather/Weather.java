package com.cylerex.weather;

/**
 * The weather kinds the app draws: each scene in a day and a night form, and DEFAULT while no
 * weather is known.
 */
public enum Weather {
    DEFAULT(R.color.weather_shadow_sunny),
    SUNNY_DAY(R.color.weather_shadow_sunny),
    SUNNY_NIGHT(R.color.weather_shadow_night),
    ICE_DAY(R.color.weather_shadow_ice),
    ICE_NIGHT(R.color.weather_shadow_night),
    RAIN_DAY(R.color.weather_shadow_rain),
    RAIN_NIGHT(R.color.weather_shadow_night),
    SNOW_DAY(R.color.weather_shadow_snow),
    SNOW_NIGHT(R.color.weather_shadow_night),
    OVERCAST_DAY(R.color.weather_shadow_overcast),
    OVERCAST_NIGHT(R.color.weather_shadow_night),
    CLOUDY_DAY(R.color.weather_shadow_cloudy),
    CLOUDY_NIGHT(R.color.weather_shadow_night),
    TSTORMS_DAY(R.color.weather_shadow_storms),
    TSTORMS_NIGHT(R.color.weather_shadow_night),
    FOG_DAY(R.color.weather_shadow_fog),
    FOG_NIGHT(R.color.weather_shadow_night);

    private final int shadowColor;

    Weather(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    /** The colour resource of the temperature text's shadow over this weather. */
    public int getShadowColor() {
        return shadowColor;
    }

    private static Weather of(Weather day, Weather night, boolean isDay) {
        return isDay ? day : night;
    }

    /**
     * Maps the weather service's icon number (1-32 day, 33-44 night) to a kind. A night icon gives
     * the night kind whatever isDay says.
     */
    public static Weather getWeather(int icon, boolean isDay) {
        isDay = isDay && icon < 33;
        switch (icon) {
            case 1: case 2: case 3: case 5: case 30: case 31: case 32:
            case 33: case 34: case 37:
                return of(SUNNY_DAY, SUNNY_NIGHT, isDay);
            case 4: case 6: case 7:
            case 35: case 36: case 38:
                return of(CLOUDY_DAY, CLOUDY_NIGHT, isDay);
            case 8:
                return of(OVERCAST_DAY, OVERCAST_NIGHT, isDay);
            case 11:
                return of(FOG_DAY, FOG_NIGHT, isDay);
            case 12: case 13: case 14: case 18:
            case 39: case 40:
                return of(RAIN_DAY, RAIN_NIGHT, isDay);
            case 15: case 16: case 17:
            case 41: case 42:
                return of(TSTORMS_DAY, TSTORMS_NIGHT, isDay);
            case 19: case 20: case 21: case 22: case 23:
            case 43: case 44:
                return of(SNOW_DAY, SNOW_NIGHT, isDay);
            case 24: case 25: case 26: case 29:
                return of(ICE_DAY, ICE_NIGHT, isDay);
            default:
                return DEFAULT;
        }
    }

    /**
     * Maps a China weather code ("00" clear .. "58", "301" rain, "302" snow) to a kind. Codes that
     * are not numbers, or not known, give DEFAULT.
     */
    public static Weather getChinaCityWeather(String code, boolean isDay) {
        int value;
        try {
            value = Integer.parseInt(code.trim());
        } catch (Exception e) {
            return DEFAULT;
        }
        switch (value) {
            case 0:
                return of(SUNNY_DAY, SUNNY_NIGHT, isDay);
            case 1:
                return of(CLOUDY_DAY, CLOUDY_NIGHT, isDay);
            case 2:
                return of(OVERCAST_DAY, OVERCAST_NIGHT, isDay);
            case 3: case 7: case 8: case 9: case 10: case 11: case 12:
            case 21: case 22: case 23: case 24: case 25: case 301:
                return of(RAIN_DAY, RAIN_NIGHT, isDay);
            case 4: case 5:
                return of(TSTORMS_DAY, TSTORMS_NIGHT, isDay);
            case 6: case 19:
                return of(ICE_DAY, ICE_NIGHT, isDay);
            case 13: case 14: case 15: case 16: case 17:
            case 26: case 27: case 28: case 302:
                return of(SNOW_DAY, SNOW_NIGHT, isDay);
            case 18: case 20: case 29: case 30: case 31: case 32: case 49:
            case 53: case 54: case 55: case 56: case 57: case 58:
                return of(FOG_DAY, FOG_NIGHT, isDay);
            default:
                return DEFAULT;
        }
    }
}
