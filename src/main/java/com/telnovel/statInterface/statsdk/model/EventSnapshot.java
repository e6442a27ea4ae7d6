package com.telnovel.statInterface.statsdk.model;

public class EventSnapshot {
    private String eventTag;
    private String appId;
    private String deviceId;
    private String sessionKey;
    private long timestamp;
    /**
     * timestamp is unboxed into a long, so passing null throws NullPointerException.
     */
    public EventSnapshot (String appId,String deviceId,String sessionKey,String eventTag,Long timestamp){
        this.appId=appId;
        this.deviceId=deviceId;
        this.sessionKey=sessionKey;
        this.eventTag=eventTag;
        this.timestamp=timestamp;
    }
    /**
     * Leaves every string null and timestamp 0.
     */
    public EventSnapshot(){}

    public String getEventTag() {
        return eventTag;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
