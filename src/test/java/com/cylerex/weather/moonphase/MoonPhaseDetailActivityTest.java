/*
 * Opens MoonPhaseDetailActivity either with a date extra or with an observation time. It checks
 * that the month label, the phase text, the moon pager and the week pager all agree on one day.
 * Pages count days from 1967-12-31: the moon pager's item is the day offset and the week pager's
 * item is that offset divided by seven. Other tests move a pager, drag a date picker's year wheel,
 * or detach and reattach the week pager, and check that the two pagers stay in step.
 */
package com.cylerex.weather.moonphase;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylerex.weather.R;
import com.cylerex.weather.views.datepicker.TimePickerDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoonPhaseDetailActivityTest {

    private TimeZone zone;

    @Before
    public void utc() {
        zone = TimeZone.getDefault();
        // Calendar.getInstance and the activity both use the default zone, so this pins every
        // computed date to UTC. restore puts the machine's zone back afterwards.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
    }

    private static Activity open(Intent intent) {
        Activity activity = Robolectric.buildActivity(MoonPhaseDetailActivity.class, intent).setup().get();
        // Idling runs the work the activity posted during setup before anything is asserted.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static Intent openOn(int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        // Only the date fields are set, so the time of day stays that of the current clock. The
        // month is zero-based, like Calendar.JULY.
        date.set(year, month, day);
        return new Intent(RuntimeEnvironment.getApplication(), MoonPhaseDetailActivity.class)
                .putExtra(MoonPhaseDetailActivity.DATE, date);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The moon page of a day: days since 1967-12-31, the first day of both pagers. */
    private static int moonPage(LocalDate day) {
        // Example: 1968-01-07 is 7 days after the first day, which gives moon page 7 and week page
        // 1.
        return (int) (day.toEpochDay() - LocalDate.of(1967, 12, 31).toEpochDay());
    }

    private static void assertShows(Activity activity, LocalDate day, int phase) {
        ViewPager weeks = (ViewPager) activity.findViewById(R.id.view_pager);
        ViewPager moons = (ViewPager) activity.findViewById(R.id.moon_view_pager);
        assertEquals(String.format("%02d.%02d", day.getMonthValue(), day.getDayOfMonth()), text(activity, R.id.tv_month));
        assertEquals(activity.getString(phase), text(activity, R.id.tv_moon_phase));
        assertEquals(moonPage(day), moons.getCurrentItem());
        // Integer division: day offsets 0 to 6 fall on week page 0, and offsets 7 to 13 fall on
        // page 1.
        assertEquals(moonPage(day) / 7, weeks.getCurrentItem());
    }

    /** Waits for the background search of the next full moon. */
    private static String nextFullMoon(Activity activity) throws InterruptedException {
        // Polls up to 300 times with 10 ms sleeps, about three seconds, idling each time so the
        // posted result reaches the label. If the label is still empty after that, the empty text
        // is returned.
        for (int i = 0; i < 300 && text(activity, R.id.tv_next_full_moon_date).isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        return text(activity, R.id.tv_next_full_moon_date);
    }

    @Test
    public void opensOnTheDateWithItsPhaseAndJumpsToTheNextFullMoon() throws InterruptedException {
        // Full moon 2018-07-27 20:20 UTC, the next one 2018-08-26 11:56 UTC.
        Activity activity = open(openOn(2018, Calendar.JULY, 27));
        assertShows(activity, LocalDate.of(2018, 7, 27), R.string.moon_full);
        assertEquals("08.26", nextFullMoon(activity));

        // Tapping the next-full-moon row should move both pagers to that date.
        activity.findViewById(R.id.ll_next_full_moon).performClick();
        shadowOf(getMainLooper()).idle();
        assertShows(activity, LocalDate.of(2018, 8, 26), R.string.moon_full);
    }

    @Test
    public void opensOnTheCitysDateOfTheCardsObservation() {
        // 21:00 on 27 July in UTC (the device) is 06:00 on 28 July in the city.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoonPhaseDetailActivity.class)
                .putExtra("localObservationDateTime", "2018-07-28T06:00:00+09:00")
                .putExtra("EPOCH_TIME", 1532725200L);
        assertShows(open(intent), LocalDate.of(2018, 7, 28), R.string.moon_waning_gibbous);
    }

    @Test
    public void swipingTheMoonPagerMovesTheWeekSelection() {
        // Saturday 28 July 2018: the next day starts the next week.
        Activity activity = open(openOn(2018, Calendar.JULY, 28));
        ViewPager moons = (ViewPager) activity.findViewById(R.id.moon_view_pager);
        // The animated page change passes through the pager's listeners. One second of idling lets
        // the scroll settle before the week pager is checked.
        moons.setCurrentItem(moons.getCurrentItem() + 1, true);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertShows(activity, LocalDate.of(2018, 7, 29), R.string.moon_waning_gibbous);
        // Week pages are found by a tag equal to their week page number, here the moon page of 29
        // July divided by 7.
        WeekView week = (WeekView) activity.findViewById(R.id.view_pager).findViewWithTag(moonPage(LocalDate.of(2018, 7, 29)) / 7);
        assertEquals(29, week.getSelectedCalendar().get(Calendar.DAY_OF_MONTH));
    }

    /** Drags a wheel up by rows of 40 dp (down for rows < 0) and lets it come to rest. */
    private static void drag(View wheel, int rows) {
        // Each row is 40 dp, so at density 1.0 a two-row drag moves the finger 80 px up. Negative
        // rows move it down.
        float dy = rows * 40 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 150, 0));
        // The finger holds still at the same point for half a second and lifts 10 ms later, so the
        // release velocity is near zero and the wheel settles by rows.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, 150 - dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 150 - dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1010, MotionEvent.ACTION_UP, 10, 150 - dy, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A picker on the default date with a start date, confirmed after the given year drag. */
    private static LocalDate pick(Activity activity, LocalDate date, LocalDate start, int yearRows) {
        TimePickerDialog dialog = new TimePickerDialog(activity);
        // Dates become epoch milliseconds at UTC midnight, which matches the default zone set in
        // utc.
        dialog.setDefaultTime(date.toEpochDay() * 86400000L);
        dialog.setStartTime(start.toEpochDay() * 86400000L);
        // A one-element array lets the anonymous listener hand the chosen Calendar back to this
        // method.
        Calendar[] picked = new Calendar[1];
        dialog.setOnTimeSelectedListener(new TimePickerDialog.OnTimeSelectedListener() {
            @Override
            public void onSelected(TimePickerDialog view, Calendar calendar, int extra) {
                picked[0] = calendar;
            }

            @Override
            public void onCancel() { }
        });
        dialog.show();
        shadowOf(getMainLooper()).idle();
        drag(dialog.findViewById(R.id.wheelL), yearRows);
        dialog.findViewById(R.id.btnConfirm).performClick();
        // Calendar months are zero-based, hence the + 1 for LocalDate.
        return LocalDate.of(picked[0].get(Calendar.YEAR), picked[0].get(Calendar.MONTH) + 1, picked[0].get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void theDialogKeepsTheDateAcrossTheStartYearAndOpensOnALaterStart() {
        // In the first pick, dragging one row down moves 2018-03-15 back into 2017. March 15 is
        // still after the start's March 10 limit, so month and day survive the year change.
        Activity activity = open(openOn(2018, Calendar.JULY, 28));
        // the start's year lists months from March and March's days from the 10th
        assertEquals(LocalDate.of(2017, 3, 15), pick(activity, LocalDate.of(2018, 3, 15), LocalDate.of(2017, 3, 10), -1));
        // With no drag, a default date that lies before the start opens on the start itself.
        assertEquals(LocalDate.of(2018, 8, 3), pick(activity, LocalDate.of(2018, 6, 15), LocalDate.of(2018, 8, 3), 0));
    }

    @Test
    public void weekRowsDetachedAndAttachedAgainKeepTheirDays() {
        Activity activity = open(openOn(2018, Calendar.JULY, 27));
        View weeks = activity.findViewById(R.id.view_pager);
        ViewGroup parent = (ViewGroup) weeks.getParent();
        int index = parent.indexOfChild(weeks);
        // Removing and re-adding the week pager detaches and reattaches its rows. Moving the moon
        // pager afterwards must still select the right day in them.
        parent.removeView(weeks);
        parent.addView(weeks, index);
        ViewPager moons = (ViewPager) activity.findViewById(R.id.moon_view_pager);
        moons.setCurrentItem(moons.getCurrentItem() + 1, true);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertShows(activity, LocalDate.of(2018, 7, 28), R.string.moon_waning_gibbous);
    }

    @Test
    public void theDialogsDateMovesBothPagers() {
        Activity activity = open(openOn(2018, Calendar.JULY, 28));
        activity.findViewById(R.id.tv_month).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Drag the year wheel up by two rows and let it come to rest: two years on.
        drag(dialog.findViewById(R.id.wheelL), 2);
        dialog.findViewById(R.id.btnConfirm).performClick();
        shadowOf(getMainLooper()).idle();

        // The expected day comes from the live clock plus two years, since the dialog opens on
        // today rather than on the page's date. The phase is computed with MoonPhase for that same
        // day.
        LocalDate day = LocalDate.now().plusYears(2);
        Calendar calendar = Calendar.getInstance();
        calendar.set(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        assertShows(activity, day, MoonPhase.getPhaseText(new MoonPhase(calendar).getPhaseValue()));
    }
}
