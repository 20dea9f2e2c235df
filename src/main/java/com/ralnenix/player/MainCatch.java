package com.ralnenix.player;

import android.os.Looper;
import android.widget.Toast;

import com.ralnenix.Utils.LogInfo;

import dalvik.system.VMRuntime;

public class MainCatch extends android.app.Application implements Thread.UncaughtExceptionHandler{

	@Override
	public void uncaughtException(Thread t, Throwable ex) {
		try {
			LogInfo.LogOut("MainCatch="+t.getName()+"  ex="+ex);
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// An OutOfMemoryError off the main thread is logged but the process keeps running; any other error ends it.
		if(!(ex instanceof OutOfMemoryError) || t == Looper.getMainLooper().getThread()){
			Toast.makeText(getApplicationContext(), "程序出现异常，自动退出了-_-!", Toast.LENGTH_SHORT).show();
			System.exit(0);
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		LogInfo.LogOut("MainCatch.onCreate");
		Thread.setDefaultUncaughtExceptionHandler(this);
		// Asks the runtime to keep the heap about 75% full.
		VMRuntime.getRuntime().setTargetHeapUtilization(0.75F);
	}
	
}
