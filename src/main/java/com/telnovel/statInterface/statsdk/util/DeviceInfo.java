/*
 * requestDeviceId gathers the IMEI (when the phone-state permission is granted), serial, MAC and
 * Android ID, writes them through DeviceInfoDao and publishes the device id in
 * StatConfig.deviceUuid before calling the listener. The id comes from the latest stored row when
 * there is one, so it stays the same after the identifiers change. getMetaData reads the app's
 * manifest meta-data.
 */
package com.telnovel.statInterface.statsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.telnovel.deviceidlib.AppContext;
import com.telnovel.deviceidlib.data.DeviceInfoDao;
import com.telnovel.deviceidlib.data.bean.DeviceSqInfo;
import com.telnovel.deviceidlib.telephony.PermissionUtil;
import com.telnovel.deviceidlib.telephony.TelephonyInfo;
import com.telnovel.statInterface.statsdk.config.StatConfig;
import com.telnovel.statInterface.statsdk.core.StatListener;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The app's device identity: gathers the identifiers through deviceidlib, keeps them in its
 * device.db, and derives the device id from them the first time.
 */
public class DeviceInfo {
    private static DeviceInfo instance;
    private final Context context;

    private DeviceInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    /**
     * Stores the current identifiers (a new row the first time, else the row of the kept device
     * id), sets StatConfig.deviceUuid and calls onComplete.
     */
    public void requestDeviceId(StatListener listener) {
        // Gives deviceidlib the application context before its DAO is used.
        AppContext.init(context);
        DeviceSqInfo info = new DeviceSqInfo();
        // Without the permission the IMEI is not set.
        if (PermissionUtil.hasPhoneStatePermission(context)) {
            info.setImei(TelephonyInfo.getImeiInfo(context).getImeiSim1());
        }
        info.setSn(Build.SERIAL);
        info.setMac(DeviceUtil.getInstance(context).getMacAddress());
        info.setAndroidId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

        DeviceInfoDao dao = new DeviceInfoDao();
        DeviceSqInfo latest = dao.queryLatest();
        if (latest != null) {
            info.setDeviceId(latest.getDeviceId());
            // The current identifiers are written under the kept id.
            dao.update(info);
        } else {
            // The four values are joined with "|", and a null part joins as the text null.
            String ids = info.getImei() + "|" + info.getSn() + "|" + info.getMac() + "|" + info.getAndroidId();
            // nameUUIDFromBytes makes a type 3 UUID from the MD5 of the bytes, so the same four
            // values always give the same id.
            info.setDeviceId(UUID.nameUUIDFromBytes(ids.getBytes(StandardCharsets.UTF_8)).toString());
            dao.insert(info);
        }
        dao.close();
        StatConfig.deviceUuid = info.getDeviceId();
        if (listener != null) {
            // Runs on the calling thread once the id is set, and the listener may be null.
            listener.onComplete();
        }
    }

    /** The application meta-data value under key; null when absent. */
    public String getMetaData(String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle data = ai.metaData;
            Object value = data == null ? null : data.get(key);
            // Returns the value's text, so an integer meta-data value gives its digits.
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
