package com.telnovel.statInterface.statsdk.model.header;

/**
 * App-side header values. Strings are null and networkType 0 until set.
 */
public  class AppInfo {
    private String appVersion;
    private String packageName;
    private String channel;
    private String sdkVersion;
    private int networkType;
    private String sessionId;
    /**
     * Takes a plain int with no range check, unlike the NET_TYPE enum held by NetworkInfos.
     */
    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public int getNetworkType() {
        return networkType;
    }
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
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

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }



}
