/*
 * Result of TelephonyInfo.getImeiInfo: the IMEI and SIM-ready flag for up to two SIM slots. It
 * also holds the checked exception TelephonyInfo throws when a reflective per-slot lookup fails.
 * Only imeiSim1 has a getter; the other fields show only through toString.
 */
package com.telnovel.deviceidlib.data.bean;

public class TelephoneImeiInfo {
    /**
     * The message is the name of the method that failed, e.g. getDeviceIdGemini.
     */
    public static class GeminiMethodNotFoundException extends Exception {
        public GeminiMethodNotFoundException(String methodName) {
            super(methodName);
        }
    }

    private String imeiSim1;
    private String imeiSim2;
    private boolean sim1Ready;
    private boolean sim2Ready;

    public String getImeiSim1() {
        return imeiSim1;
    }

    public void setImeiSim1(String imeiSim1) {
        this.imeiSim1 = imeiSim1;
    }

    public void setSim1Ready(boolean sim1Ready) {
        this.sim1Ready = sim1Ready;
    }

    public void setImeiSim2(String imeiSim2) {
        this.imeiSim2 = imeiSim2;
    }

    public void setSim2Ready(boolean sim2Ready) {
        this.sim2Ready = sim2Ready;
    }

    @Override
    public String toString() {
        return "TelephoneImeiInfo [imeiSIM1=" + imeiSim1 + ", imeiSIM2=" + imeiSim2 + ", isSIM1Ready="
                + sim1Ready + ", isSIM2Ready=" + sim2Ready + "]";
    }

}
