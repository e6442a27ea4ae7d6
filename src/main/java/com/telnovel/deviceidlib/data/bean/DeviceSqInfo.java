package com.telnovel.deviceidlib.data.bean;

/**
 * Adds the row _id and the deviceid column to DeviceInfo, so one object maps to a full deviceinfo
 * row for DeviceInfoDao.
 */
public class DeviceSqInfo extends DeviceInfo {
    private String id;
    private String deviceId;

    public DeviceSqInfo() {

    }

    /**
     * Copies only the five inherited identifiers; id and deviceId stay null until they are set.
     */
    public DeviceSqInfo(DeviceInfo info){
        setImei(info.getImei());
        setSn(info.getSn());
        setMac(info.getMac());
        setAndroidId(info.getAndroidId());
        setGaid(info.getGaid());
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        // Prints only id and deviceId, not the inherited identifiers.
        return "DeviceSqInfo{" +
                "id='" + id + '\'' +
                ", deviceid='" + deviceId + '\'' +
                '}';
    }
}
