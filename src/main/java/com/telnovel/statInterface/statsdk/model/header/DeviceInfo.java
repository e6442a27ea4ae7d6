/*
 * Holds device identity and display values for a request header: several identifiers, MAC, model,
 * OS name and version, screen size and density, locale and IMSI. Every field but osName starts
 * null. Setters assign whatever they receive, so null or empty values overwrite earlier ones,
 * unlike CommonData, whose setters ignore them. HeaderSet carries one instance next to AppInfo and
 * NetworkInfos.
 */
package com.telnovel.statInterface.statsdk.model.header;

public class DeviceInfo {
    private String deviceUuid;
    private String imei;
    private String mac;
    //手机型号
    private String phoneModel;
    //手机系统名称
    private String osName="Android";
    //手机系统版本
    private String osVersion;
    //屏幕密度
    private String screenDensity;
    //手机系统语言
    private String locale;
    //设备唯一标识
    private String uniqueId;
    //设备ANDROID ID
    private String androidId;
    /**
     * screenSize and screenDensity are both free-form strings; no format or unit is enforced here.
     */
    private String screenSize;
    private String imsi;

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }
    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public String getImei() {
        return imei;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
    public String getMac() {
        return mac;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getLocale() {
        return locale;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getOsName() {
        return osName;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getScreenSize() {
        return screenSize;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getScreenDensity() {
        return screenDensity;
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setScreenDensity(String screenDensity) {
        this.screenDensity = screenDensity;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }


}
