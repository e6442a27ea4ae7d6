package com.telnovel.statInterface.statsdk.config;

/**
 * Process-wide settings held in mutable static fields. appKey starts null, while s3KeyUrl,
 * policyUrl and deviceUuid start empty.
 */
public class StatConfig {
	
	/**
	 * 当前输出模式
	 */
	public static boolean debugMode = false;
	/**
	 * 是否开启统计组件开关
	 */
	public static boolean enabled = false;
	
	//******************上传策略类型存储键值*****************
		/**
		 * 非法策略类型
		 */
		public static int STRATEGY_NONE=-1;
	
		/**
		 * Strategy type values. STRATEGY_NONE (-1) marks an invalid type.
		 */
		public static int STRATEGY_TYPE_1=1;
		
		public static int STRATEGY_TYPE_2=2;
		
		public static int STRATEGY_TYPE_3=3;
		
		public static int STRATEGY_TYPE_4=4;
		
		/**
		 * Session 保存时间key
		 */
		public static String SESSION_SAVE_TIME_KEY="session_save_time";
		
		/**
		 *  上传策略类型存储key
		 */
		public static String UPDATE_STRATEGY_TYPE_KEY="update_data_strategy_TYPE";
		
		/**
		 * 上传间隔时间存储key
		 */
		public static String UPDATE_INTERVAL_TIME_KEY="update_data_interval_time";
		
		/**
		 * appKey
		 */
		public static String appKey;
		
		/**
		 * the s3key endpoint
		 */
		public static String s3KeyUrl="";
		
		/**
		 * the report policy endpoint
		 */
		public static String policyUrl="";
		
		/**
		 * The stats server (report policy): the system property "weather.server", the one
		 * server setting of the app.
		 */
		public static final String SERVER = System.getProperty("weather.server", "http://localhost:8765");

		/**
		 * 设备UUID
		 */
		public static String deviceUuid = "";
}
