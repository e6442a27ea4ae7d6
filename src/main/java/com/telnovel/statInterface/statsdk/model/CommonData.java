/*
 * Collects the device, app, location and page values that accompany a tracking record and renders
 * them as one flat JSON object. Callers fill it through the setters, then read it back through
 * toJson or toString; UpdateData carries one instance as its common part. Every string field
 * starts as the empty string and each string setter ignores null or empty input, so once a value
 * is set it can only be replaced by another non-empty value, never cleared. The network type is a
 * plain int with no such filtering.
 */
package com.telnovel.statInterface.statsdk.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonData {

    /** 设备ID */
    private String deviceId = "";

    /** 自定义设备ID */
    private String tudcId = "";

    /** 产品ID */
    private String appId = "";

    /** 版本号 */
    private String appVersion = "";

    /** 推广渠道ID */
    private String channel = "";

    /** 用户所在地区的经纬度 */
    private String latlng = "";

    /** MAC地址 */
    private String mac = "";

    /** 系统平台 */
    private String os = "";

    /** 系统版本号 */
    private String osVersion = "";

    /** 设备的系统语言 */
    private String locale = "";

    /** 设备型号 */
    private String phoneModel = "";

    /** 屏幕尺寸 */
    private String screenSize = "";

    /** SDK版本号 */
    private String sdkVersion = "";

    /** 当前页面名称 **/
    private String page = "";

    /** 上一个页面名称 **/
    private String referPage = "";

    /** 用户共性唯一标识 **/
    private String imsi = "";

    /** 联网类型 0:无网络连接，1:Wi-Fi，2:2G网络，3:3G网络，4:4G网络，5:5G网络 */
    private int netType;

    public String getImsi() {
        return imsi;
    }

    public void setNetType(int netType){
        this.netType = netType;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either input leaves the old value in
     * place: setImsi("abc") then setImsi("") keeps "abc". The other string setters follow the same
     * rule.
     */
    public void setImsi(String imsi) {
        if(!TextUtils.isEmpty(imsi)){
            this.imsi = imsi;
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        if(!TextUtils.isEmpty(deviceId)){
            this.deviceId = deviceId;
        }
    }

    /** 自定义设备ID */
    public String getTudcId() {
        return tudcId;
    }

    public void setTudcId(String tudcId) {
        if(!TextUtils.isEmpty(tudcId)){
            this.tudcId = tudcId;
        }
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        if(!TextUtils.isEmpty(appId)){
            this.appId = appId;
        }
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        if(!TextUtils.isEmpty(appVersion)){
            this.appVersion = appVersion;
        }
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        if(!TextUtils.isEmpty(channel)){
            this.channel = channel;
        }
    }

    public String getLatlng() {
        return latlng;
    }

    public void setLatlng(String latlng) {
        if(!TextUtils.isEmpty(latlng)){
            this.latlng = latlng;
        }
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        if(!TextUtils.isEmpty(mac)){
            this.mac = mac;
        }
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        if(!TextUtils.isEmpty(os)){
            this.os = os;
        }
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        if(!TextUtils.isEmpty(osVersion)){
            this.osVersion = osVersion;
        }
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        if(!TextUtils.isEmpty(locale)){
            this.locale = locale;
        }
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        if(!TextUtils.isEmpty(phoneModel)){
            this.phoneModel = phoneModel;
        }
    }

    public String getScreenSize() {
        return screenSize;
    }

    public void setScreenSize(String screenSize) {
        if(!TextUtils.isEmpty(screenSize)){
            this.screenSize = screenSize;
        }
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        if(!TextUtils.isEmpty(sdkVersion)){
            this.sdkVersion = sdkVersion;
        }
    }

    public int getNetType() {
        return netType;
    }

    public void setPage(String page) {
        if(!TextUtils.isEmpty(page)){
            this.page = page;
        }
    }

    public String getPage() {
        return page;
    }

    public void setReferPage(String referPage) {
        if(!TextUtils.isEmpty(referPage)){
            this.referPage = referPage;
        }
    }

    public String getReferPage() {
        return referPage;
    }


    /**
     * Builds a new JSONObject on each call from the current getter values, under snake_case keys
     * such as device_id and refer_page. No string field can become null, so all seventeen keys are
     * always written, with "" for values never set. net_type is written as a number.
     */
    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("device_id", getDeviceId());
            json.put("tudc_id", getTudcId());
            json.put("app_id", getAppId());
            json.put("app_version", getAppVersion());
            json.put("channel", getChannel());
            json.put("latlng", getLatlng());
            json.put("mac", getMac());
            json.put("os", getOs());
            json.put("os_version", getOsVersion());
            json.put("locale", getLocale());
            json.put("phone_model", getPhoneModel());
            json.put("screen_size", getScreenSize());
            json.put("sdk_version", getSdkVersion());
            json.put("net_type", getNetType());
            json.put("page", getPage());
            json.put("refer_page", getReferPage());
            json.put("imsi", getImsi());

        } catch (JSONException e) {

        }
        // A JSONException is caught and dropped, so on failure the caller still gets an object
        // holding every key put before the failing one, rather than an exception.
        return json;
    }
    
    @Override
    public String toString() {
        // Re-serializes through toJson on each call, so the text always reflects the values at
        // that moment.
        return toJson().toString();
    }
}
