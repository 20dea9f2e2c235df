/*
 * Shows the create-group screen. initData builds the GroupCreateDC, so it must run before showDC.
 * The back button leaves, and the OK button opens a new GroupEditManager by calling its initData
 * and then showDC.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;

import com.ralnenix.dc.GroupCreateDC;
import com.ralnenix.player.R;

public class GroupCreateManager  extends CommonManager{

	private GroupCreateDC mainDC;
	private Context context;
	public GroupCreateManager(Context context) {
			super(context);
			this.context = context;
	}
	
	@Override
	public void handleMessage(Message msg) {
		
	}

	@Override
	public void initDC() {
	}

	@Override
	public void initData() {
		mainDC = new GroupCreateDC(context,R.layout.groupcreate,this);
	}

	@Override
	public void showDC() {
		enterDC(mainDC);	
	}

	@Override
	public void onClicked(int arg) {
		
		switch (arg) {
		case R.id.backBtn:
			back();
			break;
		case R.id.okBtn:
			GroupEditManager iteManager = new GroupEditManager(context);
			iteManager.initData();
			iteManager.showDC();
		}
	}

}
