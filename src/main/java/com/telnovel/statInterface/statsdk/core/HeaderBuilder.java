/*
 * Assembles the statistics request header from app, device and network details, keeping each part
 * in static fields so the app and device parts are built once per process. init stores appKey,
 * channel and openId and builds the cached HeaderSet. getHeader returns that cache, or before init
 * builds a fresh HeaderSet on each call. Because buildAppInfo caches its first result, init has to
 * run before any getHeader call, or the app part keeps the values read while appKey and channel
 * were still null.
 */
package com.telnovel.statInterface.statsdk.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.telnovel.statInterface.statsdk.config.StatConfig;
import com.telnovel.statInterface.statsdk.model.StringPair;
import com.telnovel.statInterface.statsdk.model.header.AppInfo;
import com.telnovel.statInterface.statsdk.model.header.DeviceInfo;
import com.telnovel.statInterface.statsdk.model.header.HeaderSet;
import com.telnovel.statInterface.statsdk.model.header.NetworkInfos;
import com.telnovel.statInterface.statsdk.storage2.PrefsStore;
import com.telnovel.statInterface.statsdk.util.DeviceUtil;
import com.telnovel.statInterface.statsdk.util.NetworkUtil;

import java.util.Locale;

public class HeaderBuilder {
    private static HeaderSet headerCache;
    private static AppInfo appInfo;
    private static DeviceInfo deviceInfo;
    private static NetworkInfos networkInfo;
    private static boolean initialized;
    private static String channel;
    private static String appKey;
    private static String openId;
    
    
    /**
     * Once the cache exists it is returned as is, so network type and location are not read again;
     * before init, each call refreshes them through getNetworkInfos.
     */
    public static HeaderSet getHeader(Context context) {
        if (headerCache == null) {
            return new HeaderSet(buildAppInfo(context),
                    buildDeviceInfo(context),getNetworkInfos(context));
        }
        return headerCache;
    }
    
    public static boolean isInitialized() {
        return initialized;
    }
    
    /**
     * Runs its body only on the first call; later calls with other keys change nothing and return
     * true.
     */
    protected static boolean init(Context context,String appKey,String channel ,String openId) {
        if (headerCache == null) {
            HeaderBuilder.appKey = appKey;
            HeaderBuilder.channel = channel;
            HeaderBuilder.openId = openId;
            
            networkInfo = new NetworkInfos();
            headerCache = new HeaderSet(buildAppInfo(context),
                    buildDeviceInfo(context),getNetworkInfos(context));
            initialized = true;
        }
        return initialized;
    }
    
    /**
     * Updates one shared NetworkInfos object in place with the current network type and a location
     * string of the form latitude,longitude, e.g. 31.2,121.5.
     */
    protected static NetworkInfos getNetworkInfos(Context context){
    	if(networkInfo == null){
    		networkInfo = new NetworkInfos();
    	}
    	networkInfo.setNetType(NetworkUtil.getNetType(context.getApplicationContext()));
    	networkInfo.setLatlng(DeviceUtil.getInstance(context).getLatitude()+","+DeviceUtil.getInstance(context).getLongitude());
    	return networkInfo;
    }
    
    private static AppInfo buildAppInfo(Context context) {
        if (appInfo != null) {
            return appInfo;
        } 
	        	// Stored before the try, so if the package lookup fails this call returns null but
	        	// later calls return this partly filled object.
	        	appInfo = new AppInfo();
	        	PackageManager pManager = context.getApplicationContext().getPackageManager();
	        	try {
					PackageInfo pInfo = pManager.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
					// String.valueOf turns a null appKey into the text null.
					appInfo.setAppKey(String.valueOf(appKey));
					if(pInfo != null){
						appInfo.setAppVersion(pInfo.versionName); 
		            	appInfo.setVersionCode(pInfo.versionCode);
					}
	            	appInfo.setChannel(channel);
	            	appInfo.setSdkVersion(DeviceUtil.getInstance(context).getSdkVersion()+"");
	            	// An empty openId falls back to the value saved under tudc_openid, which
	            	// TcStatInterface.setTudcOpenId writes, and the static field then keeps that
	            	// value.
	            	if(TextUtils.isEmpty(openId)){
	            		openId = PrefsStore.getInstance(context).getString("tudc_openid");
	            	}
	            	appInfo.setOpenId(openId);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					return null;
				}
	           
	            return appInfo;
    }
    
    
    private static DeviceInfo buildDeviceInfo(Context context) {
        if (deviceInfo != null) {
            return deviceInfo;
        } 
	           deviceInfo = new DeviceInfo();
	           // A failure reading ANDROID_ID is ignored and leaves the field unset, which lets
	           // the unique-id fallback move on to the MAC address.
	           try{
		          String androidId = Settings.Secure.getString(context.getContentResolver(),  
		                    Settings.Secure.ANDROID_ID); 
		          deviceInfo.setAndroidId(androidId);
	           }catch(Exception e){
	        	   
	           }
	           StringPair stringPair = DeviceUtil.getInstance(context).getPhoneInfo();
	            if(!TextUtils.isEmpty(StatConfig.deviceUuid)){
	            	deviceInfo.setDeviceUuid(StatConfig.deviceUuid);
	            }else{
	            	deviceInfo.setDeviceUuid("");
	            }
	            deviceInfo.setImei(stringPair.getFirst());
	            deviceInfo.setImsi(stringPair.getSecond());
	            deviceInfo.setMac(DeviceUtil.getInstance(context).getMacAddress());
	            deviceInfo.setPhoneModel(android.os.Build.MODEL);
	            deviceInfo.setOsName("Android");
	            deviceInfo.setOsVersion(android.os.Build.VERSION.RELEASE);
	            // 为空时依次回退到其他标识
	            String uniqueId = deviceInfo.getDeviceUuid();
		    	   // Fallback order is deviceUuid, then the ANDROID_ID value, then the MAC address;
		    	   // whitespace-only counts as empty, which matters because deviceUuid is set to
		    	   // "" above.
		    	   if(uniqueId == null || uniqueId.trim().length() == 0){
	        	   uniqueId = deviceInfo.getAndroidId();
	           }
		    	   if(uniqueId == null || uniqueId.trim().length() == 0){
		        	   uniqueId = deviceInfo.getMac();
		           }
	            deviceInfo.setUniqueId(uniqueId);
	            // Width and height joined by an asterisk, e.g. 1080*1920.
	            deviceInfo.setScreenSize(DeviceUtil.getInstance(context).getScreenWidth()+"*"+ DeviceUtil.getInstance(context).getScreenHeight()+"");
	            deviceInfo.setScreenDensity(String.valueOf(DeviceUtil.getInstance(context).getScreenDensity()));
	            // Only the language code of the default locale, e.g. en, without the country.
	            deviceInfo.setLocale(Locale.getDefault().getLanguage());
	          
	            return deviceInfo;
    }
}
