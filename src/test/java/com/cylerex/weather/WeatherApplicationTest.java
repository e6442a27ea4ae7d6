/*
 * Checks that the Robolectric application is WeatherApplication, and that WeatherAppState's file
 * cache saves and loads objects, judges expiry by the file's modification time and starts
 * WeatherAidlService when a save asks for a restart.
 */
package com.cylerex.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;

import com.cylerex.weather.aidl.WeatherAidlService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WeatherApplicationTest {

    @Test
    public void applicationStartsAppStateWhoseFileCacheKeepsObjects() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof WeatherApplication);
        // Registers stats for the data directory so that storage suffices, and runs AsyncTasks
        // inline so the save is on file when saveObjectAsync returns.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        WeatherAppState state = WeatherAppState.getInstance();

        state.saveObjectAsync(new ArrayList<>(Arrays.asList("1001", "1002")), "city", false, null);
        assertEquals(Arrays.asList("1001", "1002"), state.loadObject("city"));
        assertFalse(state.isFileExpired("city", 20 * 60 * 1000));

        File file = state.getApplicationContext().getFileStreamPath("city");
        // Back-dating the file by two hours makes it older than the one-hour limit below, while
        // the fresh file passed the 20-minute limit above.
        assertTrue(file.setLastModified(System.currentTimeMillis() - 2 * 3600 * 1000));
        assertTrue(state.isFileExpired("city", 3600 * 1000));

        // With no meta-data in the manifest the build counts as the ROM one: a save with restart
        // starts the AIDL service.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        state.saveObjectAsync(new ArrayList<>(Arrays.asList("1001")), "city", true, app);
        // Robolectric records the started service rather than running it, so the test only reads
        // its component name.
        assertEquals(WeatherAidlService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
