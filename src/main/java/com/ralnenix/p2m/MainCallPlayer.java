package com.ralnenix.p2m;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.ralnenix.player.Configs;
import com.ralnenix.player.PlayApplication;

/**
 * The player process's service (action com.ralnenix.p2m.maincallplayer): the main process asks
 * it which entry of the play list plays, and hands on the settings that CmdForPlay todo 3 and 6
 * carry when this binder is not bound.
 */
public class MainCallPlayer extends Service {

	private final IPlayBinder.Stub mBinder = new IPlayBinder.Stub() {
		/** Index into the play list of the song playing, paused or loading; -1 for none. */
		@Override
		public int isPlaying() throws RemoteException {
			PlayApplication player = PlayApplication.pApplication;
			if (player != null && player.isPlaying() != null) {
				return player.getPlayListIndex();
			}
			return -1;
		}

		@Override
		public boolean isOnline() throws RemoteException {
			PlayApplication player = PlayApplication.pApplication;
			return player != null && player.model.isOnline;
		}

		@Override
		public void setParaSwitch(int isJiepang, int isBaoBei, int isGuangGuang)
				throws RemoteException {
			Configs.baobei = isBaoBei;
			Configs.poster = isGuangGuang;
			Configs.jiepang = isJiepang;
		}

		@Override
		public void setPara(String typeAndVsersion) throws RemoteException {
			Configs.typeAndVsersion = typeAndVsersion;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

}
