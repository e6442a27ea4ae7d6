/*
 * Collects per-slot IMEI strings and SIM-ready flags from TelephonyManager into a
 * TelephoneImeiInfo. getImeiInfo first fills slot 1 from the plain single-SIM calls. It then
 * overwrites both slots through reflection, trying the Gemini-named methods first and, if they
 * fail, the int-parameter getDeviceId and getSimState. getImeiBySlot and isSimReady turn any
 * reflection failure into GeminiMethodNotFoundException, which is caught and printed, so a result
 * is still returned with fields keeping their earlier values.
 */
package com.telnovel.deviceidlib.telephony;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.telnovel.deviceidlib.data.bean.TelephoneImeiInfo;

import java.lang.reflect.Method;

public class TelephonyInfo {
    private static final String TAG = TelephonyInfo.class.getSimpleName();

    public static TelephoneImeiInfo getImeiInfo(Context context) {
        TelephoneImeiInfo telephoneImeiInfo = new TelephoneImeiInfo();
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // This single-SIM value survives only if no reflective call for slot 1 succeeds. It needs
        // READ_PHONE_STATE, and without that permission the call throws SecurityException.
        String imeiSIM1 = tm.getDeviceId();
        telephoneImeiInfo.setImeiSim1(imeiSIM1);
        // Dual-SIM: try the "Gemini" methods first, then the slot-indexed ones
        try {
            imeiSIM1 = getImeiBySlot(context, "getDeviceIdGemini", 0);
            telephoneImeiInfo.setImeiSim1(imeiSIM1);

            // A failure here, even after slot 1 succeeded, still sends control to the fallback,
            // which reads both slots again.
            String imeiSIM2 = getImeiBySlot(context, "getDeviceIdGemini", 1);
            telephoneImeiInfo.setImeiSim2(imeiSIM2);
        } catch (TelephoneImeiInfo.GeminiMethodNotFoundException e) {
            e.printStackTrace();

            try {
                // In the fallback, a failing call leaves its slot with whatever value it already
                // had, and imeiSim2 stays null if no slot-2 call ever succeeded.
                imeiSIM1 = getImeiBySlot(context, "getDeviceId", 0);
                telephoneImeiInfo.setImeiSim1(imeiSIM1);

                String imeiSIM2 = getImeiBySlot(context, "getDeviceId", 1);
                telephoneImeiInfo.setImeiSim2(imeiSIM2);

            } catch (TelephoneImeiInfo.GeminiMethodNotFoundException ex) {
                ex.printStackTrace();
            }
        }

        // The same two-stage lookup follows for SIM state; sim2Ready stays false unless a
        // reflective call for slot 2 returns the ready state.
        boolean isSIM1Ready = tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        telephoneImeiInfo.setSim1Ready(isSIM1Ready);
        try {
            isSIM1Ready = isSimReady(context, "getSimStateGemini", 0);
            telephoneImeiInfo.setSim1Ready(isSIM1Ready);

            boolean isSIM2Ready = isSimReady(context, "getSimStateGemini", 1);
            telephoneImeiInfo.setSim2Ready(isSIM2Ready);
        } catch (TelephoneImeiInfo.GeminiMethodNotFoundException e) {
            e.printStackTrace();

            try {
                isSIM1Ready = isSimReady(context, "getSimState", 0);
                telephoneImeiInfo.setSim1Ready(isSIM1Ready);

                boolean isSIM2Ready = isSimReady(context, "getSimState", 1);
                telephoneImeiInfo.setSim2Ready(isSIM2Ready);
            } catch (TelephoneImeiInfo.GeminiMethodNotFoundException ex) {
                ex.printStackTrace();
            }
        }

        return telephoneImeiInfo;
    }

    /**
     * Looks up the public methodName(int) on the runtime class of the TelephonyManager instance,
     * so vendor methods on a subclass are found as well. A null result gives a null IMEI. Any
     * exception, whether the method is missing, access is refused or the invoked method throws,
     * becomes GeminiMethodNotFoundException.
     */
    private static String getImeiBySlot(Context context, String methodName, int slotID) throws TelephoneImeiInfo.GeminiMethodNotFoundException {
        String imei = null;
        final TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            Class<?> telephonyClass = Class.forName(telephony.getClass().getName());
            Method getDeviceId = telephonyClass.getMethod(methodName, int.class);
            Object result = getDeviceId.invoke(telephony, slotID);

            if (result != null) {
                imei = result.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new TelephoneImeiInfo.GeminiMethodNotFoundException(methodName);
        }
        return imei;
    }

    private static boolean isSimReady(Context context, String methodName, int slotID) throws TelephoneImeiInfo.GeminiMethodNotFoundException {
        boolean isReady = false;
        final TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class<?> telephonyClass = Class.forName(telephony.getClass().getName());
            Method getSimState = telephonyClass.getMethod(methodName, int.class);
            Object result = getSimState.invoke(telephony, slotID);

            if (result != null) {
                // The result is parsed from its string form, so an Integer equal to
                // SIM_STATE_READY gives true and any other state gives false. A non-numeric result
                // throws NumberFormatException, which the catch turns into
                // GeminiMethodNotFoundException.
                int simState = Integer.parseInt(result.toString());
                if (simState == TelephonyManager.SIM_STATE_READY) {
                    isReady = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new TelephoneImeiInfo.GeminiMethodNotFoundException(methodName);
        }

        return isReady;
    }

    public static String getDeviceModel() {
        // Reads the device model from Build and needs no permission.
        return Build.MODEL;
    }
}
