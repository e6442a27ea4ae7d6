/*
 * Static helpers that null-check an argument and test whether the app holds READ_PHONE_STATE, the
 * permission the TelephonyManager identifier calls in TelephonyInfo need.
 */
package com.telnovel.deviceidlib.telephony;

import android.Manifest;
import android.content.Context;
import android.support.v4.content.PermissionChecker;

public final class PermissionUtil {
    private static final String TAG = PermissionUtil.class.getName();

    private static long lastTime = 0;



    /**
     * Check that the given object reference is not {@code null}.
     */
    public static void requireNonNull(Object reference, String name) {
        if (reference == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }

    public static boolean hasPhoneStatePermission(Context context) {
        requireNonNull(context, "context");
        // A null context fails fast with a named NullPointerException before any permission check
        // runs.
        return PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PermissionChecker.PERMISSION_GRANTED;
    }


}
