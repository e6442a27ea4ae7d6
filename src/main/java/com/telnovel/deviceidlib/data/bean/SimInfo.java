/*
 * Holds one IMEI string and an integer SIM state. The state can be set here but has no getter.
 */
package com.telnovel.deviceidlib.data.bean;

public class SimInfo {

    private String imei;
    /**
     * sim卡状态
     */
    private int simState;

    public String getImei() {
        return imei;
    }

    public void setSimState(int simState) {
        this.simState = simState;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }



}
