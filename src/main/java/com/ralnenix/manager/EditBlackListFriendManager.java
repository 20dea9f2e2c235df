/*
 * Shows EditBlackListFriendDC, which is built with the manager, when showDC is called; message
 * handling, data loading and screen setup do nothing.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;

import com.ralnenix.dc.EditBlackListFriendDC;
import com.ralnenix.player.R;

public class EditBlackListFriendManager extends CommonManager{
	EditBlackListFriendDC mainDC=new EditBlackListFriendDC(context, R.layout.editblacklistfriend, this);

	public EditBlackListFriendManager(Context context) {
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
