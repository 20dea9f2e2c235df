package com.ralnenix.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnenix.engine.OriginalEngine;
import com.ralnenix.model.LocalModel;

public class CmdForMain extends BroadcastReceiver {
	public static String action = "com.ralnenix.player.mainactivity_todo";

	@Override
	public void onReceive(Context context, Intent intent) {
		int todo = intent.getIntExtra("todo", -1);
		switch (todo) {
		case 0:
			Application.toManager(Application.TO_ORIGINAL);
			break;
		case 1://到播放界面 
			// Acts only while the play manager is current: it resets the stored activitystack
			// value to 0, then starts PlayApplication excluded from recent apps.
			if (Application.isNowManager(Application.playManager)) {
				Application.application.getSharedPreferences(Configs.PREFS_NAME, 0).edit().putInt("activitystack", 0).commit();
				   Intent i = new Intent(Application.application,PlayApplication.class);
				   i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				   Application.application.startActivity(i);
			}	
			break;
		case 2://有新记录 
			// Any missing extra leaves its field null.
			LocalModel m = new LocalModel();
			m.id = intent.getStringExtra("id");
			m.name = intent.getStringExtra("name");
			m.path = intent.getStringExtra("path");
			m.year = intent.getStringExtra("year");
			OriginalEngine.insert(m);
			break;
		case 3:
			Application.leaveManager();
			break;
		case 4:
			Configs.isLocalOnly = false;
			break;
		case 7:
			Application.toManager(Application.TO_BAOBEI);
			break;
		case 8:
			Application.toManager(Application.TO_GUANGGUANG);
			break;
		case 9:
			Application.toManager(Application.TO_JIEPANG);
			break;
		case 10: // to the Dc
			// Needs Application.dcEngine and mainManger to be set; unlike the binder handler, this
			// case has no login fallback.
			Application.dcEngine.showDC(Application.mainManger.getMainDC(), 0,
					Application.mainManger, Application.mainManger);
			 Application.toMainManager();
		if (SpaceActivity.application != null) {
			SpaceActivity.application.finish();
		}
			break;
		case 11: // to login
			Application.toLoginManager();
			break;
		}
	}
}
