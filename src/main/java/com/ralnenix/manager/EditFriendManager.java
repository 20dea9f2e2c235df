/*
 * Enters EditFriendDC, which is created with the manager, from showDC; the remaining overrides do
 * nothing.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;

import com.ralnenix.dc.EditFriendDC;
import com.ralnenix.player.R;

public class EditFriendManager extends CommonManager{
	EditFriendDC mainDC=new EditFriendDC(context, R.layout.editfriend, this);

	public EditFriendManager(Context context) {
		super(context);
	}

	@Override
	public void handleMessage(Message msg) {
	}

	@Override
	public void initData() {
	}

	@Override
	public void showDC() {
		enterDC(mainDC);
	}

	@Override
	public void initDC() {
	}
}
