package com.ralnenix.Utils;

import android.util.Log;

import com.ralnenix.player.Configs;

public class LogInfo {
	private static final String TAG = "Ralnenix";

	/** Writes to the Android log while Configs.isDebug is on. */
	public static void LogOut(String msg) {
		if (Configs.isDebug) {
			Log.d(TAG, String.valueOf(msg));
		}
	}
}
