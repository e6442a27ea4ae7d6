/*
 * Installs itself as the process-wide default uncaught-exception handler. On a crash it builds a
 * text report of the exception message and stack frames, sends it through EventSender with the
 * device model, brand and SDK level, and then kills the process. init saves the previous default
 * handler before replacing it. setEnabled(false) puts that saved handler back and clears the
 * singleton, so init must have run first for there to be a handler to restore.
 */
package com.telnovel.statInterface.statsdk.core;

import android.content.Context;

import com.telnovel.statInterface.statsdk.data.store.EventSender;
import com.telnovel.statInterface.statsdk.model.EventSnapshot;
import com.telnovel.statInterface.statsdk.util.DeviceUtil;
import com.telnovel.statInterface.statsdk.util.Logger;

/**
	 * 此类是自定义的错误异常上报类
	 * 
	 * 
	 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	// 系统默认的UncaughtException处理类
		private Thread.UncaughtExceptionHandler defaultHandler;
		// CrashHandler实例
	    public static CrashHandler instance;
		// 程序Context对象
		private Context appContext;
		private final String tag = getClass().getSimpleName();

		/** 保证只有一个CrashHandler实例 */
		private CrashHandler() {

		}
		/**
		 * Lazy singleton with no locking; after setEnabled(false) clears it, the next call creates
		 * a fresh instance whose saved default handler is unset until init runs.
		 */
		public static CrashHandler getInstance() {
			if (instance == null)
				instance = new CrashHandler();
			return instance;
		}

		public void init(Context context) {
			this.appContext = context.getApplicationContext();
			// 获取系统默认的UncaughtException处理器
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			// 设置自定义的UncaughtException处理器
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
		
		public void setEnabled(Context context ,boolean enabled){
			if(enabled){
				getInstance().init(context);
			}else{
				Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
				instance = null;
			}
		}

		/**
		 * 当UncaughtException发生时会转入该重写的方法来处理
		 */
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
		    
			if (ex != null) {
			    StackTraceElement[] stackTrace = ex.getStackTrace();
				Logger.error(tag,stackTrace.length+"---");
				StringBuffer buffer = new StringBuffer();
		        buffer.append(ex.getMessage()).append("\n");
		        // Frames are written from last to first, so the outermost caller comes first and
		        // the throwing frame last. Class and method names are joined with no separator,
		        // e.g. Foo.java:com.x.Foobar(12).
		        for(int i = stackTrace.length - 1; i >= 0; i--) {
		            buffer.append(stackTrace[i].getFileName()).append(":")
		                  .append(stackTrace[i].getClassName())
		                  .append(stackTrace[i].getMethodName())
		                  .append("(").append(stackTrace[i].getLineNumber())
		                  .append(")").append("\n");
		        }
		        Logger.error(tag,buffer.toString());
		        EventSender.sendEvent(new EventSnapshot(DeviceUtil.getInstance(appContext).getDeviceModel(), 
		        		DeviceUtil.getInstance(appContext).getDeviceBrand(), String.valueOf(DeviceUtil.getInstance(appContext).getSdkIntVersion()),
		        		buffer.toString(),System.currentTimeMillis()));
			}
			
			// The saved default handler is not called; the process is ended here whether or not ex
			// was null.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
}
