/*
 * Receives broadcasts for the play screen and applies each command either to the running
 * PlayApplication instance or to Configs fields. Commands that need the activity are skipped when
 * it does not exist. The exception is a play request, which is retried on a timer until the
 * activity appears.
 */
package com.ralnenix.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.model.PlayModel;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CmdForPlay extends BroadcastReceiver {
	public static String action = "com.ralnenix.player.playactivity_todo";
	/**
	 * Hold the last play request so the timer task can read them when it fires.
	 */
	int playIndex;
	ArrayList<PlayModel> mainList;

	@Override
	public void onReceive(Context context, Intent intent) {
		int todo = intent.getIntExtra("todo", -1);
		LogInfo.LogOut("com.ralnenix.player.playactivity_todo=" + todo);
		switch (todo) {
		case 0:
			if (PlayApplication.pApplication != null) {
				PlayApplication.pApplication.finish();
				PlayApplication.pApplication.onDestroy();
			}
			break;
		case 1:
			if (PlayApplication.pApplication != null) {
				PlayApplication.pApplication.onClicked(intent.getIntExtra("id",
						-1));
			}
			break;
		case 2:
			mainList = (ArrayList<PlayModel>) intent.getSerializableExtra("com.ralnenix.manager.list");
			playIndex = intent.getIntExtra("playIndex", -1);
			// A null list or an index at or past the end drops the request; for example, size 3
			// with index 3. A missing index, -1, passes this test.
			if (mainList == null || mainList.size() <= playIndex) {
				break;
			} else if (PlayApplication.pApplication != null) {
				PlayApplication.pApplication.play(mainList, playIndex);
			} else {
				// retry every second until the play activity exists
				final Timer timer = new Timer();
				// The first attempt comes after one second, then one every second, on the Timer's
				// own thread. The timer is cancelled only once play has been handed over.
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						if (PlayApplication.pApplication != null) {
							PlayApplication.pApplication.play(mainList,
									playIndex);
							timer.cancel();
						}
					}
				}, 1000, 1000);
			}
			break;
		case 3:
			Configs.typeAndVsersion = intent.getStringExtra("typeAndVsersion");
			break;
		case 4:
			Configs.isLocalOnly = intent.getBooleanExtra("isLocalOnly", false);
			break;
		case 5:
			if (PlayApplication.pApplication != null) {
				PlayApplication.pApplication.showThreeButton(intent.getBooleanExtra("isShow", true));
			}
			break;
		case 6:// 加载开关状态
			// A missing extra sets the switch to 0, while Configs starts each at 1.
			Configs.baobei = intent.getIntExtra("isBaoBei", 0);
			Configs.poster = intent.getIntExtra("isGuangGuang", 0);
			Configs.jiepang = intent.getIntExtra("isJiepang", 0);
			break;
		case 7:// 加载wap 网址
			if (PlayApplication.pApplication != null) {
				PlayApplication.pApplication.loadWapUrl();
			}
			break;
		}
	}
}
