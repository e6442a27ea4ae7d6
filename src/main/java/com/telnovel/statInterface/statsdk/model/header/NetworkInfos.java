/*
 * Records the current connection type and location, and turns the type into the integer network
 * code.
 */
package com.telnovel.statInterface.statsdk.model.header;

public class NetworkInfos {
    protected final int noNetwork = 0;
    protected final int wifi = 1;
    protected final int net2g = 2;
    protected final int net3g = 3;
    protected final int net4g = 4;
    protected final int net5g = 5;
    private String latlng;
    protected NET_TYPE netType;
    public static enum  NET_TYPE{
        NO_NETWORK,
        WIFI_NET,
        G2_NET,
        G3_NET,
        G4_NET,
        G5_NET,
    };

    public NET_TYPE getNetType(){
        return this.netType;
    }

    public void setNetType(NET_TYPE type){
        netType = type;
    }

    public void setLatlng(String latlng) {
        this.latlng = latlng;
    }

    /**
     * Maps the enum to fixed codes through explicit comparisons: NO_NETWORK 0, WIFI_NET 1, and
     * G2_NET to G5_NET as 2 to 5, e.g. G3_NET gives 3. A null netType matches no branch and also
     * yields 0, so an unset type reads the same as no network. The codes come from the constants,
     * not from ordinal(), so reordering the enum would not change them.
     */
    public int getNetworkGeneration(){
        int networkGeneration  = 0;
        if(netType == NET_TYPE.NO_NETWORK){
            networkGeneration = noNetwork;
        }else if(netType == NET_TYPE.G2_NET){
            networkGeneration = net2g;
        }else if(netType == NET_TYPE.G3_NET){
            networkGeneration = net3g;
        }else if(netType == NET_TYPE.G4_NET){
            networkGeneration = net4g;
        }else if(netType == NET_TYPE.G5_NET){
            networkGeneration = net5g;
        }else if(netType == NET_TYPE.WIFI_NET){
            networkGeneration = wifi;
        }
        return networkGeneration;
    };


    public String getLatlng() {
        return latlng;
    }
}
