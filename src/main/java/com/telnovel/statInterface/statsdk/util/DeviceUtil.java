/*
 * Each getter asks the platform at call time except the location, which getLocation caches in the
 * single instance after its first success. Readings that need a permission return null or zero
 * when it is missing, instead of throwing, by checking PermissionUtil or catching
 * SecurityException.
 */
package com.telnovel.statInterface.statsdk.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.telnovel.deviceidlib.telephony.PermissionUtil;
import com.telnovel.statInterface.statsdk.model.StringPair;

/**
 * Device facts for the event header and the crash record.
 */
public class DeviceUtil {
    private static DeviceUtil instance;
    private final Context context;
    /**
     * Stays null, and is looked up again on the next call, until a provider returns a position.
     */
    private Location location;

    private DeviceUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DeviceUtil getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceUtil(context);
        }
        return instance;
    }

    /** The last known position of the network or GPS provider, when location may be read. */
    private Location getLocation() {
        if (location == null) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            try {
                // The network provider is asked first, and GPS only when the network provider has
                // no last position.
                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location == null) {
                    location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            } catch (SecurityException e) {
                Logger.log("DeviceUtil", "no location permission");
            }
        }
        return location;
    }

    public double getLatitude() {
        // Both latitude and longitude are 0 when no position is known.
        return getLocation() == null ? 0 : getLocation().getLatitude();
    }

    public double getLongitude() {
        return getLocation() == null ? 0 : getLocation().getLongitude();
    }

    public String getSdkVersion() {
        // The SDK level as text, such as "28"; getSdkIntVersion gives the number.
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public int getSdkIntVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** IMEI and IMSI, both null without the phone-state permission. */
    public StringPair getPhoneInfo() {
        StringPair pair = new StringPair();
        // The permission is checked first and the SecurityException is still caught, so a refused
        // read leaves the pair's values unset.
        if (PermissionUtil.hasPhoneStatePermission(context)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                pair.setFirst(tm.getDeviceId());
                pair.setSecond(tm.getSubscriberId());
            } catch (SecurityException e) {
                Logger.log("DeviceUtil", "phone info refused");
            }
        }
        return pair;
    }

    public String getMacAddress() {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Null when the Wi-Fi service or its connection info is missing.
        return wm == null || wm.getConnectionInfo() == null ? null : wm.getConnectionInfo().getMacAddress();
    }

    private DisplayMetrics metrics() {
        // Read fresh from the app's resources on each call.
        return context.getResources().getDisplayMetrics();
    }

    public int getScreenWidth() {
        return metrics().widthPixels;
    }

    public int getScreenHeight() {
        return metrics().heightPixels;
    }

    public float getScreenDensity() {
        return metrics().density;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDeviceBrand() {
        return Build.BRAND;
    }
}
