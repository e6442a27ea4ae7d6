/*
 * Robolectric tests that start WarnService against StubServer with a single saved city and check
 * the notifications it posts. City 1001 gets one alert whose content intent opens WarnActivity
 * with the alert's title and text, and city 1003 gets none. Each test assigns the service field so
 * that tearDown can destroy it.
 */
package com.cylerex.weather;

import static com.cylerex.weather.WidgetTestSupport.idleUntil;
import static com.cylerex.weather.WidgetTestSupport.saveCity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.cylerex.weather.ui.WarnActivity;
import com.cylerex.weather.ui.WarnService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import stubserver.StubServer;

/** J10: WarnService checks the location city's alerts and posts a notification that opens WarnActivity. */
@RunWith(RobolectricTestRunner.class)
public class WarnServiceTest {

    private ServiceController<WarnService> service;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        StubServer.start();
        notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void alertOfLocationCityIsNotifiedAndOpensWarnActivity() {
        saveCity("1001", "Beijing", true);
        // The city must be on file before the service starts, and saveCity writes it synchronously
        // because AsyncTasks run inline.
        service = Robolectric.buildService(WarnService.class).create().startCommand(0, 1);
        // Polls the main looper for up to 15 seconds and returns as soon as any notification
        // appears, so the arrival of the network answer sets the timing.
        idleUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), 15000);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());

        // The notification's PendingIntent keeps the Intent it wraps, and launching WarnActivity
        // with it shows that the alert data travels in that intent.
        Intent intent = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        WarnActivity activity = Robolectric.buildActivity(WarnActivity.class, intent).setup().get();
        assertEquals("Strong Wind Blue Warning", ((TextView) activity.findViewById(R.id.weather_warn_title)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.weather_warn_text)).getText().toString().startsWith("Northerly winds"));
    }

    @Test
    public void cityWithoutAlertGetsNoNotification() {
        saveCity("1003", "Guangzhou", true);
        service = Robolectric.buildService(WarnService.class).create().startCommand(0, 1);
        // The stand-in answers in milliseconds; give the answer time to arrive.
        idleUntil(() -> false, 2000);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
