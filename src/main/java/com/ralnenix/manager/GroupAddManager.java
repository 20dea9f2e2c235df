/*
 * Shows the add-group screen and switches which panel is visible. initData, not initDC, builds the
 * GroupAddDC, so initData must run before showDC. The back button leaves the screen. Five
 * search-by buttons each show the container and hide the recommended-group panel, and the
 * recommend button does the reverse. Messages are ignored.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;
import android.view.View;

import com.ralnenix.dc.GroupAddDC;
import com.ralnenix.player.R;

public class GroupAddManager  extends CommonManager{

	private GroupAddDC mainDC;
	/**
	 * Declared again here, so it hides the inherited context field; both are set from the same
	 * constructor argument.
	 */
	private Context context;
	public GroupAddManager(Context context) {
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
		mainDC = new GroupAddDC(context,R.layout.groupadd,this);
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
		case R.id.groupNumBtn:
			mainDC.getContainer().setVisibility(View.VISIBLE);
			mainDC.getselectGroup().setVisibility(View.GONE);
			break;
		case R.id.groupNameBtn:
			mainDC.getContainer().setVisibility(View.VISIBLE);
			mainDC.getselectGroup().setVisibility(View.GONE);
			break;
		case R.id.groupAdminBtn:
			mainDC.getContainer().setVisibility(View.VISIBLE);
			mainDC.getselectGroup().setVisibility(View.GONE);
			break;
		case R.id.groupThemeBtn:
			mainDC.getContainer().setVisibility(View.VISIBLE);
			mainDC.getselectGroup().setVisibility(View.GONE);
			break;
		case R.id.groupStateBtn:
			mainDC.getContainer().setVisibility(View.VISIBLE);
			mainDC.getselectGroup().setVisibility(View.GONE);
			break;
		case R.id.recommendBtn:
			mainDC.getselectGroup().setVisibility(View.VISIBLE);
			mainDC.getContainer().setVisibility(View.GONE);
			break;		
		}
	}
}
