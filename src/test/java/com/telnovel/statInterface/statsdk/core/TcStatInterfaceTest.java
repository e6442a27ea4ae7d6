/*
 * Tests the stats SDK end to end under Robolectric, starting each test from a freshly initialized
 * SDK, driving screens and events, then checking what was stored or sent. drain posts a marker to
 * the stat thread so that every earlier call has been handled, and awaitSendsDone polls until the
 * send pool is idle; tests call them in that order before checking the table. restartProcess
 * clears the SDK's singletons and initializes it again but leaves the database, which the
 * failed-upload test relies on. Records are checked decoded through StatDbManager, raw through
 * rawCells, and on the server through the files it writes.
 */
package com.telnovel.statInterface.statsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cylerex.weather.ui.BaseActivity;
import com.telnovel.deviceidlib.data.DeviceInfoDao;
import com.telnovel.deviceidlib.data.bean.DeviceSqInfo;
import com.telnovel.statInterface.statsdk.SdkProcessReset;
import com.telnovel.statInterface.statsdk.config.StatConfig;
import com.telnovel.statInterface.statsdk.model2.StatRecord;
import com.telnovel.statInterface.statsdk.storage.StatDbHelper;
import com.telnovel.statInterface.statsdk.storage.StatDbManager;
import com.telnovel.statInterface.statsdk.storage2.PrefsStore;
import com.telnovel.statInterface.statsdk.util.DeviceInfo;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StatsService;
import stubserver.StubServer;

/**
 * The SDK as the app drives it: WeatherApplication initializes it (each test a new start, see
 * SdkProcessReset), every screen (BaseActivity) reports resume and pause, the screens send their
 * events.
 */
@RunWith(RobolectricTestRunner.class)
public class TcStatInterfaceTest {

    @BeforeClass
    public static void startServer() {
        // Started once for the class; the upload test stops it and starts it again in a finally
        // block, so later tests find it running.
        StubServer.start();
    }

    /** Waits until the stat thread has handled every call made so far. */
    private static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The stat thread's looper runs posts in order, so this runnable counts down only after
        // every message queued before it has been handled; work handed on to the send pool is not
        // covered, which is what awaitSendsDone is for.
        new Handler(StatSdkThread.getInstance().getLooper()).post(done::countDown);
        // The 10 second bound turns a stuck stat thread into a failed test instead of a hang.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** Waits until the SDK's send threads have nothing running. */
    private static void awaitSendsDone() throws InterruptedException {
        // 600 polls at 50 ms each gives about 30 seconds before the test fails.
        for (int i = 0; i < 600; i++) {
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // A pool thread counts as busy in any state other than WAITING, so RUNNABLE,
                // BLOCKED or TIMED_WAITING threads keep the loop going; with no pool threads at
                // all it returns at once.
                busy |= t.getName().startsWith("paf-stat-thread-pool") && t.getState() != Thread.State.WAITING;
            }
            if (!busy) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("sends still running");
    }

    /** The app's process starts again: the SDK starts anew, initialized as the Application does. */
    private static void restartProcess() throws InterruptedException {
        // Handled first so that no call queued on the old stat thread is lost when reset quits
        // that thread.
        drain();
        SdkProcessReset.reset();
        TcStatInterface.initialize(RuntimeEnvironment.getApplication());
    }

    /** A session on one screen with one event of the app; returns the stored rows since then, by id. */
    private static Map<Integer, JSONObject> session(String eventValue) throws Exception {
        // Rows whose ats is earlier than this time are skipped, which leaves out what earlier
        // tests stored in the same database.
        long start = System.currentTimeMillis();
        // setup drives the screen to resumed and the pause below reports the pause, so the session
        // gives the page and app-end records besides the app's own event.
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).setup();
        TcStatInterface.onEvent("WT_002", "weather_city", eventValue);
        screen.pause().stop().destroy();
        drain();
        // Keyed by record id so the same rows can be matched against the raw table cells.
        Map<Integer, JSONObject> rows = new HashMap<>();
        for (StatRecord r : StatDbManager.getInstance(RuntimeEnvironment.getApplication()).getAllRecords()) {
            JSONObject json = new JSONObject(r.getData1());
            if (json.getLong("ats") >= start) {
                rows.put(r.getId(), json);
            }
        }
        return rows;
    }

    private static Map<Integer, String> rawCells() {
        StatDbHelper helper = StatDbHelper.getInstance(RuntimeEnvironment.getApplication());
        // The same tag is passed to closeDatabase below, and the finally block keeps that pairing
        // even if the query fails.
        SQLiteDatabase db = helper.openDatabase("test");
        Map<Integer, String> cells = new HashMap<>();
        // data1 is read straight from the table without the SDK's decoding, so it shows the stored
        // form and which ids still exist.
        try (Cursor c = db.rawQuery("select _id, data1 from T_Statistics", null)) {
            while (c.moveToNext()) {
                cells.put(c.getInt(0), c.getString(1));
            }
        } finally {
            helper.closeDatabase(db, "test");
        }
        return cells;
    }

    @Test
    public void sessionPageAndEventAreStoredEncrypted() throws Exception {
        Map<Integer, JSONObject> rows = session("3");

        Map<String, JSONObject> byName = new HashMap<>();
        for (JSONObject row : rows.values()) {
            // optString gives an empty string when there is no action_type, so the app event keys
            // as plain WT_002, the page record under its name alone, and a record with action_type
            // 4 under its name followed by 4.
            byName.put(row.getString("event_name") + (row.getJSONObject("event_param").optString("action_type")), row);
        }
        JSONObject event = byName.get("WT_002");
        assertEquals("3", event.getJSONObject("event_param").getString("weather_city"));
        assertEquals("BaseActivity", event.getJSONObject("common").getString("page"));
        assertEquals(StatConfig.deviceUuid, event.getJSONObject("common").getString("device_id"));
        assertEquals("1.0", event.getJSONObject("common").getString("app_version"));
        // app key and channel from the app's manifest meta-data
        assertEquals("com.cylerex.weather", event.getJSONObject("common").getString("app_id"));
        assertEquals("main", event.getJSONObject("common").getString("channel"));
        assertTrue(byName.containsKey("telnovel_page"));
        assertTrue("app end", byName.containsKey("telnovel_action4"));

        Map<Integer, String> raw = rawCells();
        for (Map.Entry<Integer, JSONObject> row : rows.entrySet()) {
            String cell = raw.get(row.getKey());
            // No raw cell may show the field name or the event name in clear text, so data1 is not
            // stored as plain JSON.
            assertFalse(cell, cell.contains("event_name") || cell.contains("WT_002"));
        }
    }

    @Test
    public void startSendUploadsWithThePolicyAndDeletesRowsWhileAFailedUploadKeepsThem() throws Exception {
        PrefsStore prefs = PrefsStore.getInstance(RuntimeEnvironment.getApplication());
        // The upload URL reaches the prefs asynchronously after initialization, so this waits up
        // to 200 times 50 ms, 10 seconds, for it.
        for (int i = 0; i < 200 && prefs.getString("s3_online_url").isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(StatConfig.SERVER + "/v1/upload", prefs.getString("s3_online_url"));
        assertEquals(0, prefs.getInt(StatConfig.UPDATE_STRATEGY_TYPE_KEY, -1));
        // A nanoTime marker makes this session's event unique, so the server's upload files can be
        // searched for exactly this record.
        String marker = "n" + System.nanoTime();
        Map<Integer, JSONObject> rows = session(marker);

        // the next start sends at once (policy 0); with the server down the rows stay
        StubServer.stop();
        try {
            restartProcess();
            // After the restart a screen is opened and both waits run, so the send attempt made on
            // this start has finished before the table is read.
            Robolectric.buildActivity(BaseActivity.class).setup();
            drain();
            awaitSendsDone();
            // With the server stopped the upload fails, and every id of the session must still be
            // in the table.
            assertTrue(rawCells().keySet().containsAll(rows.keySet()));
        } finally {
            // In finally so that a failed assertion does not leave the server down for later
            // tests.
            StubServer.start();
        }

        restartProcess();
        Robolectric.buildActivity(BaseActivity.class).setup();
        drain();
        awaitSendsDone();
        // After a successful upload none of the session's ids remain.
        assertTrue(rawCells().keySet().stream().noneMatch(rows.keySet()::contains));
        boolean held = false;
        for (File log : StatsService.UPLOAD_DIR.listFiles()) {
            // Each upload file is searched for the marker written as the JSON pair
            // "weather_city":"<marker>".
            held |= new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("\"weather_city\":\"" + marker + "\"");
        }
        assertTrue("the server holds the records", held);
    }

    @Test
    public void periodicPolicySendsAgainAfterItsInterval() throws Exception {
        drain();
        SdkProcessReset.reset();
        // Initialized with a separate key whose policy, as asserted below, is strategy type 1 with
        // a 3600 second interval.
        TcStatInterface.initialize(RuntimeEnvironment.getApplication(), "weather-periodic", "");
        PrefsStore prefs = PrefsStore.getInstance(RuntimeEnvironment.getApplication());
        // an earlier start may have left another policy in the prefs: wait for this app's own
        for (int i = 0; i < 200 && prefs.getInt(StatConfig.UPDATE_INTERVAL_TIME_KEY, 0) != 3600; i++) {
            Thread.sleep(50);
        }
        assertEquals(3600, prefs.getInt(StatConfig.UPDATE_INTERVAL_TIME_KEY, 0));
        assertEquals(1, prefs.getInt(StatConfig.UPDATE_STRATEGY_TYPE_KEY, 0));
        // the first start sends at once and starts the timer
        Robolectric.buildActivity(BaseActivity.class).setup();
        drain();
        awaitSendsDone();
        String marker = "p" + System.nanoTime();
        Map<Integer, JSONObject> rows = session(marker);
        awaitSendsDone();
        // Stored after the first send, the session's rows wait for the timer.
        assertTrue(rawCells().keySet().containsAll(rows.keySet()));

        // idleFor moves Robolectric's main-looper clock forward by an hour and runs what falls
        // due, which fires the periodic send without real time passing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3600));
        drain();
        awaitSendsDone();
        assertTrue(rawCells().keySet().stream().noneMatch(rows.keySet()::contains));

        // the sends of further hours run on the same pool: no thread is left behind by each one
        for (int hour = 0; hour < 4; hour++) {
            // Four more simulated hours, each followed by a wait, so every periodic send has
            // finished before the threads are counted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3600));
            awaitSendsDone();
        }
        // At most four pool threads after five hourly sends shows each send reuses the pool
        // instead of leaving a thread behind.
        assertTrue(Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("paf-stat-thread-pool")).count() <= 4);
    }

    @Test
    public void crashLeavesACrashRecord() throws Exception {
        drain();
        long start = System.currentTimeMillis();
        // CrashHandler stores the crash, then its exit is refused (SdkProcessReset): the thread ends
        Thread crashing = new Thread(() -> {
            // The thread has no handler of its own, so the uncaught exception reaches the
            // process-wide default handler.
            throw new IllegalStateException("weather crash");
        });
        crashing.start();
        // join returns once the refused exit has ended the thread, after the crash record has been
        // stored.
        crashing.join();
        boolean recorded = false;
        for (StatRecord r : StatDbManager.getInstance(RuntimeEnvironment.getApplication()).getAllRecords()) {
            JSONObject json = new JSONObject(r.getData1());
            // crash_info must start with the exception's message followed by a newline, so the
            // check matches this crash and not an earlier one.
            recorded |= json.getLong("ats") >= start && json.getString("event_name").equals("telnovel_crash")
                    && json.getJSONObject("event_param").getString("crash_info").startsWith("weather crash\n");
        }
        assertTrue(recorded);
    }

    @Test
    public void deviceIdentityIsStoredInDeviceDbAndKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // Set both without a slot and for slot 0, so either lookup the SDK makes returns this
        // value.
        shadowOf(tm).setDeviceId("860000000000017");
        shadowOf(tm).setDeviceId(0, "860000000000017");

        // The restart makes the SDK collect device information again, now with the permission
        // granted.
        restartProcess();
        drain();
        DeviceInfoDao dao = new DeviceInfoDao();
        DeviceSqInfo row = dao.queryLatest();
        dao.close();
        assertEquals("860000000000017", row.getImei());
        assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), row.getAndroidId());
        assertNotEquals("", StatConfig.deviceUuid);
        assertEquals(StatConfig.deviceUuid, row.getDeviceId());

        String deviceId = StatConfig.deviceUuid;
        CountDownLatch complete = new CountDownLatch(1);
        DeviceInfo.getInstance(app).requestDeviceId(complete::countDown);
        // A zero count right after the call shows the callback ran at once, since the id was
        // already known; the next check shows the id did not change.
        assertEquals(0, complete.getCount());
        assertEquals(deviceId, StatConfig.deviceUuid);
    }
}
