/*
 * Writes log text to a file, zips it and uploads it to a URL read from preferences, reporting
 * progress through an UploadCallback. upload passes its first string to uploadFile. uploadFile
 * calls onStart, then onSuccess or onFailure depending on the outcome, and onFinish at the end. On
 * success the time of the upload is saved under last_time_for_update.
 */
package com.telnovel.statInterface.statsdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.telnovel.statInterface.statsdk.config.StatConfig;
import com.telnovel.statInterface.statsdk.config.UploadConfig;
import com.telnovel.statInterface.statsdk.network.NetworkHelper;
import com.telnovel.statInterface.statsdk.network.UploadResult;
import com.telnovel.statInterface.statsdk.storage2.PrefsStore;
import com.telnovel.statInterface.statsdk.util.FileUtil;
import com.telnovel.statInterface.statsdk.util.Logger;
import com.telnovel.statInterface.statsdk.util.ZipUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class LogUploader {
    
    private Context context;
    private UploadCallback listener;
    protected boolean ready;
    protected int retryLimit = 3;
    private String serverUrl = UploadConfig.UPLOAD_URL;
    
    /**
     * listener must be non-null, because onStart and onFinish are called on it without a check.
     */
    public LogUploader(Context context, UploadCallback listener) {
        this.context = context;
        this.ready = true;
        this.listener = listener;
        resolveServerUrl();
    }
    
    /**
     * In debug mode the field points to the test address instead of UploadConfig.UPLOAD_URL.
     */
    private void resolveServerUrl(){
    	 if (StatConfig.debugMode) {
    		 serverUrl = "https://uploads-test.example/logs";
         }
    }
    
    private  void uploadFile(String content,List<Integer> logIds,boolean isTest){
      listener.onStart();
      // Seconds since the epoch; the value names the files, is sent with the upload and is
      // reported to onFailure when an exception is caught.
      Long time = System.currentTimeMillis()/1000;
      try {
			 //创建log文件
			 String logFileSaveName = FileUtil.logPathTemplate.replace("{$target}", String.valueOf(time));
             File file = FileUtil.saveFile(context,content,logFileSaveName);
             // If no file was saved, neither onSuccess nor onFailure is called, only onFinish.
             if(file != null){
			  //压缩文件
			  String zipFileSaveName= FileUtil.zipPathTemplate.replace("{$target}", String.valueOf(time));
			  ZipUtil.zipFile(context,zipFileSaveName,file);
        	  String s3Url = null;
        	  if(isTest){
        		  s3Url = PrefsStore.getInstance(context).getString("s3_online_url_dubug");
        	  }else{
        		  s3Url = PrefsStore.getInstance(context).getString("s3_online_url");
        	  }
        	  // An empty stored URL falls back to the fixed test address or to
        	  // UploadConfig.UPLOAD_URL, which TcStatInterface.setUrl assigns.
        	  if(TextUtils.isEmpty(s3Url)){
        		  if(isTest){
        			  s3Url = "https://uploads-test.example/logs";
        		  }else{
        			  s3Url = UploadConfig.UPLOAD_URL;
        		  }
        		  
        	  }
              //上传前重置uploadCount
        	  NetworkHelper.uploadCount = 0;
              UploadResult result = NetworkHelper.uploadFile(context,s3Url,file,null, time,logIds,isTest);
             
              // A null result also skips both outcome callbacks.
              if(result!=null){
                  
                  if (result.isSuccess()) {
                      if (listener != null) {
                          listener.onSuccess(result.getTimestamp().toString(),
                                  result.getLogIds());
                      }
                      // Stores milliseconds, unlike the seconds timestamp used for the files.
                      PrefsStore.getInstance(context.getApplicationContext()).
						putLong("last_time_for_update", System.currentTimeMillis());
                  } else {
                      if (listener != null) {
                          listener.onFailure(result.getTimestamp().toString());
                      }
                      Logger.debug("TcStaticsAgent", "Update Log Error:"
                              + result.getMessage());
                  }
              }
             
             }
	        }catch (FileNotFoundException e) {
	            if (listener != null) {
	                listener.onFailure(String.valueOf(time));
	            }
	            Logger.debug("TcStaticsAgent", "FileNotFoundException:"
	                    + e.getMessage());
	
	        } catch (Exception e) {
	            if (listener != null) {
	                listener.onFailure(String.valueOf(time));
	            }
	            Logger.debug("TcStaticsAgent", "Exception:"
	                    + e.getMessage());
	
	        } finally {
	            // Also after an exception, which the catch blocks report as onFailure with the
	            // seconds timestamp.
	            listener.onFinish();
	        }
    }
    
    public String upload(List<Integer> logIds,boolean isTest,String... strings) {
            // Only the first vararg is used, as the file content; calling with none throws
            // ArrayIndexOutOfBoundsException. The result is always null.
            uploadFile(strings[0],logIds,isTest);
        return null;
    }
}
