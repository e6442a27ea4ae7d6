/*
 * Keeps one process-wide instance that owns a Volley request queue, the WeatherApi built on it,
 * and the application context that every other method reads. setApplicationContext must run before
 * the first getInstance call, because the private constructor throws when no context has been
 * stored. Serializable objects are cached as app-private files named by a key: saveObjectAsync
 * writes them on a background task, loadObject reads them back, and the expiry and timestamp
 * checks fully deserialize the file first, so an unreadable file is treated like a missing one.
 * Free-storage checks, network state, shared preferences and a manifest meta-data flag are also
 * exposed here.
 */
package com.cylerex.weather;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cylerex.weather.aidl.WeatherAidlService;
import com.cylerex.weather.api.WeatherApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class WeatherAppState {

    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static WeatherAppState instance;

    private RequestQueue requestQueue;

    private WeatherApi api;

    /**
     * Set only through setApplicationContext, which stores the application context rather than the
     * caller's context.
     */
    private static Context appContext;

    private WeatherAppState() {
        if (appContext == null) {
            throw new IllegalStateException("AppState inited before app context set");
        }
        requestQueue = Volley.newRequestQueue(appContext);
        api = new WeatherApi(requestQueue, appContext);
    }

    /**
     * Precondition: setApplicationContext has already run, otherwise the constructor throws
     * IllegalStateException.
     */
    public static WeatherAppState getInstance() {
        if (instance == null) {
            instance = new WeatherAppState();
        }
        return instance;
    }

    /**
     * A second call only logs a warning and still replaces the stored context.
     */
    public static void setApplicationContext(Context context) {
        if (appContext != null) {
            Log.w("WeatherAppState", "setApplicationContext called twice! old=" + appContext
                    + " new=" + context);
        }
        appContext = context.getApplicationContext();
    }

    /**
     * Counts as cached only if the file deserializes, so a corrupt or class-mismatched file
     * reports false.
     */
    private boolean hasCachedObject(String key) {
        return loadObject(key) != null;
    }

    /**
     * The object goes to an app-private file named by key, and is written only when
     * hasEnoughStorage passes. Every write error is swallowed, so the caller gets no signal of
     * success or failure.
     */
    @SuppressLint("StaticFieldLeak")
    public void saveObjectAsync(final Serializable o, final String key,
                                final boolean restartService, final Context context) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                FileOutputStream fileOutputStream = null;
                ObjectOutputStream objectOutputStream = null;
                try {
                    if (hasEnoughStorage()) {
                        fileOutputStream = appContext.openFileOutput(key, Context.MODE_PRIVATE);
                        objectOutputStream = new ObjectOutputStream(fileOutputStream);
                        objectOutputStream.writeObject(o);
                        objectOutputStream.flush();
                    }
                } catch (Exception ignored) {
                } finally {
                    // Sits in finally, so the service is started whenever the flags allow it, even
                    // if the write was skipped or failed. The explicit context is used only for
                    // this intent.
                    if (restartService && isRomVersion() && context != null) {
                        Intent intent = new Intent(context, WeatherAidlService.class);
                        intent.putExtra("aidl", "weather");
                        context.startService(intent);
                    }
                    try {
                        objectOutputStream.close();
                    }
                    catch (Exception ignored) {
                    }
                    try {
                        fileOutputStream.close();
                    }
                    catch (Exception ignored) {
                    }
                }
                return null;
            }
        }.execute();
    }

    public boolean fileExists(String key) {
        File f = appContext.getFileStreamPath(key);
        return f.exists();
    }

    /**
     * Returns true when nothing readable is cached, when the file is older than expireMills, or
     * when its timestamp lies in the future. For example, with expireMills 3600000 and a file
     * written 7200000 ms ago, 7200000 > 3600000, so it is expired. A negative age, as after a
     * clock change, also counts as expired.
     */
    public boolean isFileExpired(String key, int expireMills) {
        if (hasCachedObject(key)) {
            File f = appContext.getFileStreamPath(key);
            return (f.exists() && System.currentTimeMillis() - f.lastModified() >
                    expireMills ||
                    (f.exists() && System.currentTimeMillis()
                            - f.lastModified() < 0)) || !f.exists();
        }
        return true;
    }

    /**
     * Falls back to the current time when nothing readable is cached, so callers see an age of
     * about zero.
     */
    public long getLastModified(String key) {
        if (!hasCachedObject(key)) {
            return System.currentTimeMillis();
        }
        File f = appContext.getFileStreamPath(key);
        return f.exists() ? f.lastModified() : System.currentTimeMillis();
    }

    public Context getApplicationContext() {
        return appContext;
    }

    /**
     * Returns null when the file is missing or any read error occurs. A class mismatch also
     * deletes the file, so the next save starts fresh.
     */
    public Serializable loadObject(String key) {
        if (fileExists(key)) {
            FileInputStream fileInputStream = null;
            ObjectInputStream objectInputStream = null;
            try {
                fileInputStream = appContext.openFileInput(key);
                objectInputStream = new ObjectInputStream(fileInputStream);
                return (Serializable) objectInputStream.readObject();
            } catch (FileNotFoundException e) {

            } catch (Exception e) {
                if (e instanceof InvalidClassException) {
                    // Stored class no longer matches; delete the file.
                    File f = appContext.getFileStreamPath(key);
                    f.delete();
                }

            } finally {
                try {
                    objectInputStream.close();
                }
                catch (Exception ignored) {
                }
                try {
                    fileInputStream.close();
                }
                catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    /**
     * The cast picks the RequestFilter overload of cancelAll. stop then halts the queue's
     * dispatchers, and this class does not call start again.
     */
    public void cancelRequests() {
        requestQueue.cancelAll((RequestQueue.RequestFilter) null);
        requestQueue.stop();
    }

    public WeatherApi getApi() {
        return api;
    }

    /**
     * Returns true whenever the file existed, whatever the result of delete.
     */
    public boolean deleteFile(String key) {
        if (fileExists(key)) {
            File f = appContext.getFileStreamPath(key);
            f.delete();
            return true;
        }
        return false;
    }

    /**
     * Free space is block size times available blocks, for example 4096 × 1000 = 4096000 bytes.
     */
    public long getAvailableBytes(String path) {
        StatFs stat = new StatFs(path);
        long blocksize = stat.getBlockSizeLong();
        long count = stat.getAvailableBlocksLong();
        return blocksize * count;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network yields null here, which reports false.
        return activeNetwork != null &&
                activeNetwork.isAvailable();
    }

    /**
     * Integer division truncates to whole MiB, so the check needs at least 2 MiB free. 1572864
     * bytes gives 1, which fails, while 2097152 gives 2, which passes.
     */
    public boolean hasEnoughStorage() {
        return getAvailableBytes(Environment.getDataDirectory().getAbsolutePath()) / 1024 / 1024 > 1;
    }

    /**
     * Every caller shares the single private preferences file named "weather".
     */
    public SharedPreferences getPreferences() {
        return appContext.getSharedPreferences("weather", Context.MODE_PRIVATE);
    }

    public boolean isRomVersion() {
        try {
            // Defaults to true when the manifest has no meta-data, the key is absent or the
            // package lookup fails.
            Bundle metaData = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // Otherwise the manifest's boolean value decides.
            return metaData == null || metaData.getBoolean("weather.isrom.version", true);
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
