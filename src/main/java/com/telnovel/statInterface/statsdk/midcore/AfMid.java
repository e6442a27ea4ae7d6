/*
 * Exposes three native functions from the midcore library, which the static block loads when the
 * class is first initialized.
 */
package com.telnovel.statInterface.statsdk.midcore;

public class AfMid {
    public static native String getsign(String type, String appkey, String enckey);
    public static native String getappkey();
    public static native String getenckey();

    static {
        System.loadLibrary("midcore");// 加载 libmidcore.so
    }
}
