package com.cylerex.weather.moonphase;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

public class MoonPhaseTest {

    /** New and full moons found stepping one Calendar a day over span days from the 1st of month. */
    private static List<String> days(String zone, int year, int month, int span) {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone(zone));
        day.clear();
        day.set(year, month, 1, 12, 0);
        MoonPhase moonPhase = new MoonPhase(day);
        List<String> found = new ArrayList<String>();
        for (int i = 0; i < span; i++) {
            int value = moonPhase.getPhaseValue();
            if (MoonPhase.isNewMoon(value)) {
                found.add("new " + (day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.DAY_OF_MONTH));
            }
            if (MoonPhase.isFullMoon(value)) {
                found.add("full " + (day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.DAY_OF_MONTH));
            }
            day.add(Calendar.DATE, 1);
        }
        return found;
    }

    @Test
    public void newAndFullMoonFallOnTheirDays() {
        // New moon 2000-01-06 18:14 UTC, full moon 2000-01-21 04:40 UTC, next new moon 2000-02-05.
        assertEquals("[new 1/6, full 1/21]", days("UTC", 2000, Calendar.JANUARY, 35).toString());
        // New moon 2018-07-13 02:48 UTC (the evening of the 12th in New York), full moon 2018-07-27 20:20 UTC.
        assertEquals("[new 7/13, full 7/27]", days("UTC", 2018, Calendar.JULY, 35).toString());
        assertEquals("[new 7/12, full 7/27]", days("America/New_York", 2018, Calendar.JULY, 35).toString());
    }
}
