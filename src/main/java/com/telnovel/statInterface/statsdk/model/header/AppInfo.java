/*
 * Holds the app-side values of a request header: version name and code, app key, channel, SDK
 * version and an open id. HeaderSet bundles it with DeviceInfo and NetworkInfos. Setters store
 * values as given with no null or empty check, unlike CommonData's setters.
 */
package com.telnovel.statInterface.statsdk.model.header;

/**
 * App-side header values. Strings are null and versionCode 0 until set.
 */
public  class AppInfo {
    private String appVersion;
    private String appKey;
    private String channel;
    private String sdkVersion;
    /**
     * Numeric version, kept apart from the appVersion string; nothing here keeps the two
     * consistent.
     */
    private int versionCode;
    private String openId;
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getVersionCode() {
        return versionCode;
    }
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }



}
