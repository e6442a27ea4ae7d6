package com.telnovel.statInterface.statsdk.model.header;

/**
 * Device-side header values. Only osName has a default, "Android"; the rest stay null until set.
 * Setters store whatever they get, so unlike CommonData an empty or null value replaces an earlier
 * one.
 */
public class DeviceInfo {
    private String deviceBrand;
    private String deviceModel;
    private String deviceId;
    //手机分辨率
    private String screenResolution;
    //手机系统名称
    private String osName="Android";
    //手机系统语言
    private String language;
    //手机所在国家
    private String country;
    //手机系统时区
    private String timezone;
    //手机卡电信运营商
    private String carrier;
    //用户所在地区的网络供应商
    private String networkOperator;
    private String appStore;
    private String sdkVersion;

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
    public String getDeviceBrand() {
        return deviceBrand;
    }

    /**
     * Stores into deviceBrand despite the parameter name.
     */
    public void setDeviceBrand(String deviceFactory) {
        this.deviceBrand = deviceFactory;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getNetworkOperator() {
        return networkOperator;
    }

    /**
     * Stores into deviceModel despite the parameter name.
     */
    public void setDeviceModel(String deviceSystem) {
        this.deviceModel = deviceSystem;
    }
    public String getDeviceId() {
        return deviceId;
    }

    public void setNetworkOperator(String networkOperator) {
        this.networkOperator = networkOperator;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getOsName() {
        return osName;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Overwrites the "Android" default with whatever is passed, null included.
     */
    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getAppStore() {
        return appStore;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCountry() {
        return country;
    }

    public void setAppStore(String appStore) {
        this.appStore = appStore;
    }

    public String getScreenResolution() {
        return screenResolution;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setScreenResolution(String screenResolution) {
        this.screenResolution = screenResolution;
    }


}
