/*
 * Queries ConnectivityManager's active network to report whether any network is usable, and to
 * classify it as none, Wi-Fi or a mobile generation.
 */
package com.telnovel.statInterface.statsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.telnovel.statInterface.statsdk.model.header.NetworkInfos;

public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and the null check
        // turns that into false.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isAvailable());
    }

    /** The kind of the active network: Wi-Fi, or the generation of the mobile one. */
    public static NetworkInfos.NET_TYPE getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is present but not connected counts as no network here, unlike
        // isNetworkAvailable, which checks isAvailable instead.
        if (info == null || !info.isConnected()) {
            return NetworkInfos.NET_TYPE.NO_NETWORK;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkInfos.NET_TYPE.WIFI_NET;
        }
        // Any subtype not listed, including NETWORK_TYPE_UNKNOWN and the 3G families such as UMTS
        // or HSPA, falls to the default and reports G3_NET.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkInfos.NET_TYPE.G2_NET;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkInfos.NET_TYPE.G4_NET;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkInfos.NET_TYPE.G5_NET;
            default:
                return NetworkInfos.NET_TYPE.G3_NET;
        }
    }
}
