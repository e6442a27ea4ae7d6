/*
 * Static state filled by init and setEnabled and read from anywhere later; getContext is null
 * until init runs.
 */
package com.telnovel.deviceidlib;

import android.content.Context;

/**
 * The library's process context and its log switch.
 */
public class AppContext {
    private static Context context;
    private static boolean enabled;

    public static void init(Context context) {
        // Storing the application context rather than the one passed keeps the static field from
        // holding an Activity alive.
        AppContext.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void setEnabled(boolean enabled) {
        AppContext.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
