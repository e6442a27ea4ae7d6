/*
 * Holds one mutable static upload URL string that any code may reassign.
 */
package com.telnovel.statInterface.statsdk.config;

public class UploadConfig {
	
	public static String UPLOAD_URL = "https://s3-eu-west-1.amazonaws.com/uploads.example/client_upload";
}
