/*
 * Routes messages to android.util.Log through one static switch that every caller shares; setDebug
 * flips it for the whole process.
 */
package com.telnovel.statInterface.statsdk.util;

import android.util.Log;

/**
 * Log wrapper; debug, info and log lines show only in debug mode, errors always.
 */
public class Logger {
    /**
     * Starts false, so verbose, debug and info output stays off until setDebug(true) is called.
     */
    private static boolean debug = false;

    public static void setDebug(boolean debug) {
        Logger.debug = debug;
    }

    public static void log(String tag, String msg) {
        if (debug) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Passes the exception on so its stack trace is logged with msg, whatever the debug switch
     * says.
     */
    public static void exception(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }
}
