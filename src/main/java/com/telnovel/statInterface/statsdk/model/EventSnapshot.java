/*
 * Captures a crash description with the device model, brand and SDK version at a given time; only
 * the crash text and timestamp can be read back.
 */
package com.telnovel.statInterface.statsdk.model;

public class EventSnapshot {
    private String crashInfo;
    private String deviceModel;
    private String deviceBrand;
    private String sdkVersion;
    private long timestamp;
    /**
     * timestamp arrives as a boxed Long and is unboxed into a long field, so passing null throws a
     * NullPointerException.
     */
    public EventSnapshot (String deviceModel,String deviceBrand,String sdkVersion,String crashInfo,Long timestamp){
        this.deviceModel=deviceModel;
        this.deviceBrand=deviceBrand;
        this.sdkVersion=sdkVersion;
        this.crashInfo=crashInfo;
        this.timestamp=timestamp;
    }
    public EventSnapshot(){}

    public String getCrashInfo() {
        return crashInfo;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
