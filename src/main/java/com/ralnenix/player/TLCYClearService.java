/*
 * Runs a worker thread at service creation that deletes files older than a week from two cache
 * directories and then tears the service down. The thread first looks for a running PlayMp3Engine
 * service; if it finds one, it skips cleanup, clears isGoOn and destroys the service. The static
 * thread, isGoOn and tlcycs connect the worker, the handler and onDestroy. onDestroy interrupts
 * the worker, stops the service and, while isGoOn is still true, ends the process.
 */
package com.ralnenix.player;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ralnenix.Utils.LogInfo;

import java.io.File;
import java.util.List;

public class TLCYClearService extends Service{

	public static Thread thread;
	public static boolean isGoOn = true;
	static TLCYClearService tlcycs = null;

	/**
	 * Any message sent to this handler destroys the service and then stops the worker thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			TLCYClearService.this.onDestroy();
			thread.stop();
			super.handleMessage(msg);
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Reset on each creation, so a run that finishes cleanup ends with onDestroy exiting the
		// process.
		isGoOn = true;
		tlcycs = this;
		LogInfo.LogOut("TLCYClearService has created!");
		
		thread = new Thread(){
			boolean flag = false;
			public void run() {
				if(!isServiceRun(TLCYClearService.this))
				{
					
					LogInfo.LogOut("TLCYClearService start clear!");
					// 7 × 24 × 3600 × 1000 ms. For example, a file modified 8 days ago is
					// 691,200,000 ms old, which exceeds 604,800,000, so it is deleted.
					final long week = 604800000;
					try {
						File file1 = new File(Configs.tlcyCachePath);
						// The worker stops at once only when neither directory exists; a missing
						// first directory lists as null and is skipped.
						if(!file1.exists() && !new File(Configs.tlcyTeanCachePath).exists())
						{
							if(tlcycs != null)
								tlcycs.onDestroy();
							return;
						}
						
						File[] fils = file1.listFiles();
						if(fils != null)
						{
							for(int i=0;i<fils.length;i++)
							{
								// There is a 10 ms pause per file. An interrupt during the sleep
								// throws into the outer catch, which ends the cleanup. The flag
								// and isGoOn checks stop the loop before the next file.
								Thread.sleep(10);
								if(flag || !isGoOn)
									break;
								if((System.currentTimeMillis() - fils[i].lastModified() > week))
								{
									LogInfo.LogOut("clearFile:" + fils[i].getName());
									fils[i].delete();
								}
							}
						}
						
						
						File file = new File(Configs.tlcyTeanCachePath);
						if(!file.exists())
						{
							if(tlcycs != null)
								tlcycs.onDestroy();
							return;
						}
						fils = file.listFiles();
						if(fils != null)
						{
							for(int i=0;i<fils.length;i++)
							{
								
								Thread.sleep(10);
								if(flag || !isGoOn)
									break;
								if((System.currentTimeMillis() - fils[i].lastModified() > week))
								{
									LogInfo.LogOut("clearFile:" + fils[i].getName());
									fils[i].delete();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					LogInfo.LogOut("TLCYClearService clearOpera has complete!");
					// The worker calls onDestroy directly on the instance once cleanup ends or
					// fails.
					if(tlcycs != null)
						tlcycs.onDestroy();
				}else{
					if(tlcycs != null){
						// isGoOn is cleared before onDestroy so that the process is not exited
						// while the player service runs.
						isGoOn = false;
						tlcycs.onDestroy();
					}
				}
			};
			public void interrupt() {
				// Setting flag lets the loops stop at the next file even when the interrupt does
				// not land during a sleep.
				flag = true;
				super.interrupt();
			};
		};
		thread.start();
	}
	
	public static TLCYClearService getTLCYClearService(){
		return tlcycs;
	}
	
	/**
	 * Scans at most 30 running services and matches only the class name
	 * com.ralnenix.engine.PlayMp3Engine.
	 */
	public boolean isServiceRun(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(30);
		for (ActivityManager.RunningServiceInfo info : serviceList) {

			if (info.service.getClassName().equals(
					"com.ralnenix.engine.PlayMp3Engine")) {

				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onDestroy() {
		// Clearing tlcycs first makes getTLCYClearService return null and stops the worker from
		// calling onDestroy again.
		tlcycs = null;
		if(thread != null && thread.isAlive())
			thread.interrupt();
		LogInfo.LogOut("TLCYClearService has canceled..01");
		stopSelf();
		LogInfo.LogOut("TLCYClearService has canceled..02");
		// Exits only on the cleanup and handler paths; the path that found the player running has
		// already cleared isGoOn.
		if(isGoOn){
			System.exit(0);
		}
		LogInfo.LogOut("TLCYClearService has canceled..03");
		super.onDestroy();
		LogInfo.LogOut("TLCYClearService has canceled..04");
	}
}
