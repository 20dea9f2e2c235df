/*
 * Hosts the media screen: it builds MediaDC lazily and maps handler codes to navigation. 0 goes
 * back, 29 returns to the main screen, and 1 to 5 open other managers. MSG_BACK_OUT_END drops the
 * view so the next getMainDC rebuilds it.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;

import com.ralnenix.dc.BaseDC;
import com.ralnenix.dc.MediaDC;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;

public class MediaManager extends BaseManager {
	MediaDC	mediaDC;

	public MediaManager(Context context) {
		super(context);
	}

	@Override
	public BaseDC getMainDC() {
		if (mediaDC == null) {
			mediaDC = new MediaDC(
					context,
					Application.getLayoutId(R.layout.media),
					this);
		}
		return mediaDC;
	}

	@Override
	public BaseDC getLastDC() {
		return getMainDC();
	}

	@Override
	public boolean back() {
		// leaveManager runs before the base back handling on every back press.
		Application.leaveManager();
		return super.back();
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 0:// 返回
				back();
				break;
			case 29:// 返回首页
				this.quitToMainDC();
				break;
			case 1:
				Application.toManager(Application.TO_DOWNLOAD);
				break;
			case 2:
				Application.toManager(Application.TO_LOCAL);
				break;
			case 3:
				Application.toManager(Application.TO_DEFINE);
				break;
			case 4:
				Application.toManager(Application.TO_VEDIO);
				break;
			case 5:
				Application.toManager(Application.TO_ORIGINAL);
				break;
			case MSG_BACK_OUT_END:
				mediaDC = null;
				break;
		}
	}
}
