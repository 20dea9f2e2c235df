/*
 * Shows the friend-edit screen: initDC builds FriendEditDC from the friend_edit layout and showDC
 * enters it, so initDC must run first; messages and initData do nothing.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;

import com.ralnenix.dc.FriendEditDC;
import com.ralnenix.player.R;

public class FriendEditManager extends CommonManager{

	private FriendEditDC friendEditDC;

	public FriendEditManager(Context context) {
		super(context);
	}

	@Override
	public void handleMessage(Message msg) {

	}

	@Override
	public void initDC() {
		friendEditDC = new FriendEditDC(context, R.layout.friend_edit, this);

	}

	@Override
	public void initData() {

	}

	@Override
	public void showDC() {
		enterDC(friendEditDC);

	}

}
