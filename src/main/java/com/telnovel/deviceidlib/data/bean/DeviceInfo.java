/*
 * Plain holder for the identifiers of one device: IMEI, serial number, MAC address, Android ID and
 * GAID. Each is an unchecked string that may be null. The fields are protected so that
 * DeviceSqInfo can extend the class, and toString prints all five.
 */
package com.telnovel.deviceidlib.data.bean;

public class DeviceInfo {
    /**
     * 手机IMEI
     */
    protected String imei;
    /**
     * 设备SN
     */
    protected String sn;
    /**
     * 设备Mac
     */
    protected String mac;
    /**
     * 设备ANDROID ID
     */
    protected String androidId;
    /**
     * 设备GID
     */
    protected String gaid;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getGaid() {
        return gaid;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    @Override
    public String toString() {
        // Null fields print as the word null inside the quotes, for example imei='null'.
        return "DeviceInfo{" +
                "imei='" + imei + '\'' +
                ", sn='" + sn + '\'' +
                ", mac='" + mac + '\'' +
                ", android_id='" + androidId + '\'' +
                ", gaid='" + gaid + '\'' +
                '}';
    }
}
