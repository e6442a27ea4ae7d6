/*
 * Holds one tracked event together with the app, device, locale and network context it was
 * captured in. Values go in through setters; only the event's id, name, value, parameters and
 * timestamp can be read back here. Setters do no filtering, so strings stay null until set.
 */
package com.telnovel.statInterface.statsdk.model;

import com.telnovel.statInterface.statsdk.model.header.NetworkInfos;

import java.util.List;

public class EventData {
    /**
     * Plain long, unlike the boxed Long in EventBatch and TimeInfo, so it reads 0 rather than null
     * when never set.
     */
    private long timestamp;
    private String appKey;
    private String sdkVersion;
    private String appVersion;
    private String timezone;
    private String country;
    private String language;
    private String resolution;
    private String model;
    private String brand;
    private String deviceName;
    private String osVersion;
    private String osName;
    /**
     * Kept as the NetworkInfos.NET_TYPE enum rather than the 0 to 5 int code that CommonData
     * stores; NetworkInfos.getNetworkGeneration performs that mapping, e.g. WIFI_NET to 1.
     */
    private NetworkInfos.NET_TYPE netType;
    private String carrier;
    private String pageName;
    private String eventName;
    private String eventValue;
    private String eventId;
    private List<Event> eventParams;
    public String getEventId() {
        return eventId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setNetType(NetworkInfos.NET_TYPE net_type) {
        this.netType = net_type;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }


    /**
     * Stores the caller's list reference, so later changes to that list are seen through
     * getEventParams, and changes made through the getter reach the caller's list.
     */
    public void setEventParams(List<Event> eventParams) {
        this.eventParams = eventParams;
    }


    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public long getTimestamp() {
        return timestamp;
    }



    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }


    public String getEventValue() {
        return eventValue;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public List<Event> getEventParams() {
        return eventParams;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

}
