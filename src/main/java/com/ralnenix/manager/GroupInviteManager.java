/*
 * Shows the group-invite screen. initData builds the GroupInviteDC, so it must run before showDC.
 * The search button opens a new GroupAddManager through initData and then showDC, and the cancel
 * button leaves.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;

import com.ralnenix.dc.GroupInviteDC;
import com.ralnenix.player.R;

public class GroupInviteManager  extends CommonManager{

	private GroupInviteDC mainDC;
	private Context context;
	public GroupInviteManager(Context context) {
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
		mainDC = new GroupInviteDC(context,R.layout.groupinvite,this);
	}

	@Override
	public void showDC() {
		enterDC(mainDC);	
	}

	@Override
	public void onClicked(int arg) {
		
		switch (arg) {
		case R.id.searchBtn:
			GroupAddManager groupAddManager = new GroupAddManager(context);
			groupAddManager.initData();
			groupAddManager.showDC();
			break;
		case R.id.cancelBtn:
			back();
			break;
		}
	}
}
