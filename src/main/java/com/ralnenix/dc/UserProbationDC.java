/*
 * Shows a probation screen where OK posts empty message 1 and back posts empty message 2 to the
 * manager.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.R;

public class UserProbationDC extends BaseDC {

	/**
	 * These initializers run once the super constructor has returned, so findViewById is called
	 * after BaseDC's setup; backButton is instead found in the constructor body.
	 */
	TextView textView = (TextView) findViewById(R.id.probationText);
	Button okButton = (Button) findViewById(R.id.probationOK);
	Button backButton ;

	public UserProbationDC(Context context, int layoutID, BaseManager manager) {
		super(context, layoutID, manager);
		okButton.setOnClickListener(this);
		backButton=(Button)findViewById(R.id.probationBack);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.probationOK:
			manager.sendEmptyMessage(1);
			break;
		case R.id.probationBack:
			manager.sendEmptyMessage(2);
			break;
		default:
			break;
		}
	}

}
