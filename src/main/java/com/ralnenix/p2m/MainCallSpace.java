package com.ralnenix.p2m;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.ralnenix.Utils.Json;
import com.ralnenix.player.PlayApplication;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;

/**
 * The space process's service (action com.ralnenix.p2m.maincallspace): the main and player
 * processes send it JSON actions ("todo") for the live SpaceActivity.
 */
public class MainCallSpace extends Service {

	/**
	 * Built with no Looper, the Handler uses the looper of the thread that creates the service, so
	 * the activity calls below run there and not on the binder thread that called doAction.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			SpaceActivity space = SpaceActivity.application;
			// The activity can be gone by the time a posted message runs, so a null activity drops
			// the message.
			if (space == null) {
				return;
			}
			// The Json object that doAction parsed travels in msg.obj, so cases 1, 2 and 4 read
			// their fields from the caller's original command.
			Json j = (Json) msg.obj;
			switch (msg.what) {
			case 1:// 进入空间
				space.intoSpace(j.getBoolean("other"), j.getString("userid"), j.getString("username"));
				break;
			case 2:// 从播放器分享
				space.mySapce.showShareDc(j.getString("musicInfo"));
				break;
			case 3:// 主程序退出
				space.freeAll();
				break;
			case 4:// 由空间打开播放界面
				Intent i = new Intent(space, PlayApplication.class);
				i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				i.putExtra("typeAndVsersion", j.getString("typeAndVsersion"));
				space.startActivity(i);
				break;
			case 5:
				space.overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
				break;
			default:
				break;
			}
		}

	};

	private final ISpaceBinder.Stub mBinder = new ISpaceBinder.Stub() {

		@Override
		public String doAction(String action) throws RemoteException {
			Json resultJson = new Json();
			try {
				Json j = new Json(action);
				String todo = j.getString("todo");
				if (todo != null) {
					if (todo.equals("queryExist")) {
						resultJson.put("result", SpaceActivity.application != null);
					} else if (todo.equals("intoSpace")) {
						handler.sendMessage(handler.obtainMessage(1, j));
					} else if (todo.equals("spacShareDc")) {
						handler.sendMessage(handler.obtainMessage(2, j));
					} else if (todo.equals("exit")) {
						handler.sendMessage(handler.obtainMessage(3, j));
					} else if (todo.equals("starplay1")) {
						handler.sendMessage(handler.obtainMessage(4, j));
					} else if (todo.equals("starplay2")) {
						handler.sendMessage(handler.obtainMessage(5, j));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultJson.toNormalString();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

}
