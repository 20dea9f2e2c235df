/*
 * Shows the group-edit screen. initData builds the GroupEditDC, so it must run before showDC. The
 * back button leaves, the OK button opens GroupDetailsManager, and the invite button opens
 * GroupInviteManager, each started with initData and then showDC.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;

import com.ralnenix.dc.GroupEditDC;
import com.ralnenix.player.R;

public class GroupEditManager  extends CommonManager{

	private GroupEditDC mainDC;
	private Context context;
	public GroupEditManager(Context context) {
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
		mainDC = new GroupEditDC(context,R.layout.groupedit,this);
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
			GroupDetailsManager groupDetailsManager = new GroupDetailsManager(context);
			groupDetailsManager.initData();
			groupDetailsManager.showDC();
			break;
		case R.id.inviteMemberBtn:
			GroupInviteManager inviteMethodManager = new GroupInviteManager(context);
			inviteMethodManager.initData();
			inviteMethodManager.showDC();
			break;
		}
	}
}
