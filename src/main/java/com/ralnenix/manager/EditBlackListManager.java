/*
 * Shows EditBlackListDC, which is created when the manager is built, from showDC; the other
 * overrides are empty.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;

import com.ralnenix.dc.EditBlackListDC;
import com.ralnenix.player.R;

public class EditBlackListManager extends CommonManager{
	EditBlackListDC mainDC=new EditBlackListDC(context, R.layout.editblacklist, this);

	public EditBlackListManager(Context context) {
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
