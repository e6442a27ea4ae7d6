package com.cylerex.weather.moonphase;

import com.cylerex.weather.R;

import java.util.Calendar;

/**
 * The moon's phase on the day of a Calendar, read again on every getPhaseValue, so a caller may
 * step its Calendar a day at a time and ask again. The value is the moon's age in whole days:
 * 0 only on the day that holds the new moon, 15 only on the day that holds the full moon.
 */
public class MoonPhase {

    private static final double SYNODIC_MONTH = 29.530588853;
    private static final int NEW_MOON = 0;
    private static final int FULL_MOON = 15;

    private static final int[] PHASE_TEXT = {R.string.moon_new, R.string.moon_waxing_crescent,
            R.string.moon_first_quarter, R.string.moon_waxing_gibbous, R.string.moon_full,
            R.string.moon_waning_gibbous, R.string.moon_last_quarter, R.string.moon_waning_crescent};
    private static final int[] PHASE_IMG = {R.drawable.moon_phase_0, R.drawable.moon_phase_1,
            R.drawable.moon_phase_2, R.drawable.moon_phase_3, R.drawable.moon_phase_4,
            R.drawable.moon_phase_5, R.drawable.moon_phase_6, R.drawable.moon_phase_7};
    private static final int[] BIG_PHASE_IMG = {R.drawable.moon_phase_big_0, R.drawable.moon_phase_big_1,
            R.drawable.moon_phase_big_2, R.drawable.moon_phase_big_3, R.drawable.moon_phase_big_4,
            R.drawable.moon_phase_big_5, R.drawable.moon_phase_big_6, R.drawable.moon_phase_big_7};

    private final Calendar calendar;

    public MoonPhase(Calendar calendar) {
        this.calendar = calendar;
    }

    /**
     * Compares the moon's elongation at the start and at the end of the Calendar's day (in its own
     * time zone): a drop through 0° is the new moon, a rise through 180° the full moon.
     */
    public int getPhaseValue() {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        double start = elongation(day.getTimeInMillis());
        day.add(Calendar.DATE, 1);
        double end = elongation(day.getTimeInMillis());
        if (end < start) {
            return NEW_MOON;
        }
        if (start < 180 && end >= 180) {
            return FULL_MOON;
        }
        int age = (int) (end / 360 * SYNODIC_MONTH);
        return end < 180 ? Math.max(1, Math.min(age, FULL_MOON - 1)) : Math.max(FULL_MOON + 1, Math.min(age, 29));
    }

    /**
     * The moon's longitude less the sun's, 0..360 degrees, from the mean elements and the largest
     * periodic terms of the lunar and solar theories.
     */
    private static double elongation(long millis) {
        double t = (millis / 86400000.0 + 2440587.5 - 2451545.0) / 36525;
        double d = Math.toRadians(297.8501921 + 445267.1114034 * t);
        double m = Math.toRadians(357.5291092 + 35999.0502909 * t);
        double mm = Math.toRadians(134.9633964 + 477198.8675055 * t);
        double f = Math.toRadians(93.2720950 + 483202.0175233 * t);
        double moon = 6.288774 * Math.sin(mm) + 1.274027 * Math.sin(2 * d - mm) + 0.658314 * Math.sin(2 * d)
                + 0.213618 * Math.sin(2 * mm) - 0.185116 * Math.sin(m) - 0.114332 * Math.sin(2 * f)
                + 0.058793 * Math.sin(2 * d - 2 * mm) + 0.057066 * Math.sin(2 * d - m - mm)
                + 0.053322 * Math.sin(2 * d + mm) + 0.045758 * Math.sin(2 * d - m)
                - 0.040923 * Math.sin(m - mm) - 0.034720 * Math.sin(d) - 0.030383 * Math.sin(m + mm)
                + 0.015327 * Math.sin(2 * d - 2 * f) - 0.012528 * Math.sin(mm + 2 * f)
                + 0.010980 * Math.sin(mm - 2 * f) + 0.010675 * Math.sin(4 * d - mm)
                + 0.010034 * Math.sin(3 * mm) + 0.008548 * Math.sin(4 * d - 2 * mm);
        double sun = (1.914602 - 0.004817 * t) * Math.sin(m) + 0.019993 * Math.sin(2 * m);
        double e = (Math.toDegrees(d) + moon - sun) % 360;
        return e < 0 ? e + 360 : e;
    }

    public static boolean isFullMoon(int phaseValue) {
        return phaseValue == FULL_MOON;
    }

    public static boolean isNewMoon(int phaseValue) {
        return phaseValue == NEW_MOON;
    }

    /**
     * One of eight phases: new, waxing crescent, first quarter, waxing gibbous, full, waning
     * gibbous, last quarter, waning crescent; the quarters fall on ages 7 and 22.
     */
    private static int phaseIndex(int phaseValue) {
        int half = phaseValue / FULL_MOON * 4;
        int age = phaseValue % FULL_MOON;
        return age == 0 ? half : age == 7 ? half + 2 : age < 7 ? half + 1 : half + 3;
    }

    public static int getPhaseText(int phaseValue) {
        return PHASE_TEXT[phaseIndex(phaseValue)];
    }

    public int getPhaseImg(int phaseValue) {
        return PHASE_IMG[phaseIndex(phaseValue)];
    }

    public static int getBigPhaseImage(int phaseValue) {
        return BIG_PHASE_IMG[phaseIndex(phaseValue)];
    }
}
