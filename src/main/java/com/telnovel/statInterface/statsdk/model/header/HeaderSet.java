/*
 * Bundles the app, device and network parts of a request header. There are no setters, so an
 * instance made with the no-arg constructor keeps all three parts null; the other constructor
 * stores the given references.
 */
package com.telnovel.statInterface.statsdk.model.header;

public class HeaderSet {

    private AppInfo appInfo;
    private DeviceInfo deviceInfo;
    private NetworkInfos networkInfo;

    public HeaderSet(){}
    public HeaderSet(AppInfo app,DeviceInfo device, NetworkInfos net){
        appInfo=app;
        deviceInfo=device;
        networkInfo=net;
    }
    public AppInfo getAppInfo(){
        return appInfo;
    }

    public DeviceInfo getDeviceInfo(){
        return deviceInfo;
    }

    public NetworkInfos getNetworkInfo(){
        return networkInfo;
    }

}
