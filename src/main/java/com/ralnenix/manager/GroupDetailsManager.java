/*
 * Shows the group-details screen. initData builds the GroupDetailsDC, so it must run before
 * showDC. Both the back and OK buttons simply leave the screen, and messages are ignored.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;

import com.ralnenix.dc.GroupDetailsDC;
import com.ralnenix.player.R;

public class GroupDetailsManager  extends CommonManager{

	private GroupDetailsDC mainDC;
	private Context context;
	public GroupDetailsManager(Context context) {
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
		mainDC = new GroupDetailsDC(context,R.layout.groupdetails,this);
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
			back();
			break;	
		}
	}
}
