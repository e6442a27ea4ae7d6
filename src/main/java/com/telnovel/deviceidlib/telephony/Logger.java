package com.telnovel.deviceidlib.telephony;

import android.util.Log;

import com.telnovel.deviceidlib.AppContext;

public class Logger {

    /** Logs only while AppContext is enabled. */
    public static void log(String tag, String msg) {
        if (AppContext.isEnabled()) {
            Log.d(tag, msg);
        }
    }
}
