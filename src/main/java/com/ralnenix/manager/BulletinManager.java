/*
 * Drives a bulletin list screen and its detail screen. getMainDC builds the engine and screens,
 * and the enter-end message has the engine fill the shared datas list for the list screen.
 * Clicking an item (message 3) builds a detail screen, which is either entered at once or first
 * handed to the engine for its images. floor records which screen is on top, so back() either
 * returns to the list or leaves the manager.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;

import com.ralnenix.dc.BaseDC;
import com.ralnenix.dc.BulletinDC;
import com.ralnenix.dc.BulletinDetailDC;
import com.ralnenix.engine.BulletinEngin;
import com.ralnenix.model.BulletinModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;

import java.util.ArrayList;
import java.util.List;

public class BulletinManager extends BaseManager {

	private BulletinEngin bulletinEngin;
	private BulletinDC bulletinDC;
	private BulletinDetailDC detailDC;
	private List<BulletinModel> datas = new ArrayList<BulletinModel>();
	/**
	 * 0 while the list is shown and 1 once a detail screen has been entered; back() uses it to
	 * choose between returning to the list and leaving.
	 */
	int floor = 0;

	public BulletinManager(Context context) {
		super(context);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (bulletinDC != null){
				bulletinDC.showTip((String) msg.obj);
			}
			break;
		case 2:
			if (bulletinDC != null) {
				if (bulletinDC.pdialog.isShowing()) {
					bulletinDC.pdialog.dismiss();
				}
				bulletinDC.refreshDC();
			}
			break;
		case 3:// 点击列表中某一条会得到消息推送
			showBulletinDetailDC(msg);
			break;
		case 4:
			enterSubDC((BulletinDetailDC)msg.obj);
			break;
		case MSG_ENTER_IN_END:
			bulletinDC.showProgressDialog();
			// The same list instance is cleared before the engine refills it, so entries from an
			// earlier load do not remain.
			datas.clear();
			bulletinEngin.getBulletinList(datas);
			bulletinDC.setData(datas);
			break;
		case MSG_BACK_OUT_END:
			bulletinDC = null;
			detailDC = null;
			break;
		}
	}

	public void showBulletinDetailDC(Message msg) {
		floor = 1;
		BulletinModel m = (BulletinModel) msg.obj;
		detailDC = new BulletinDetailDC(context, Application.getLayoutId(R.layout.bulletin_detail),
				this);
		detailDC.setData(m);
		if (m.image != null){
			// With an image the screen is passed to the engine instead of being entered here; case
			// 4 of handleMessage enters a detail screen delivered in a message.
			bulletinEngin.getBitMapsForDC(detailDC);
		}else {
			enterSubDC(detailDC);
		}

	}

	public BaseDC getMainDC() {
		if (bulletinEngin == null) {
			bulletinEngin = new BulletinEngin(this, context);
		}
		floor = 0;
		if (detailDC == null){
			detailDC = new BulletinDetailDC(context, Application.getLayoutId(R.layout.bulletin_detail),
					this);
		}
		// A new list screen is built on every call, while an existing detail screen is reused
		// until MSG_BACK_OUT_END clears it.
		bulletinDC = new BulletinDC(context, Application.getLayoutId(R.layout.bulletin), this);
		return bulletinDC;
	}

	@Override
	public BaseDC getLastDC() {
		return getMainDC();
	}

	public boolean back() {
		if (floor == 1) {
			backSubDC(bulletinDC);
			floor = 0;
		} else {
			bulletinDC = null;
			Application.leaveManager();
		}
		return super.back();
	}

	public void onClicked(int id) {
		switch (id) {
		case R.id.back:
			back();
			break;
		case R.id.home:
			quitToMainDC();
			break;
		case R.id.bulletReviewimages:// 查看/关闭公告图片
			if (detailDC.animation_flag) {
				detailDC.openWithAnimation();
			} else {
				detailDC.closeWithAnimation();
			}
			break;
		}
	}

}
