/*
 * Shows a scrollable text screen. Its back button returns through the user manager, its home
 * button quits to the main screen, and setMsg fills the text.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;

public class UserManagmentStoryDC extends BaseDC {

	/**
	 * Field initializers run after super(...) returns and before the constructor body, so these
	 * lookups happen after BaseDC's constructor has done its setup.
	 */
	TextView msg = (TextView) findViewById(R.id.ums_msg);
	Button back = (Button) findViewById(R.id.ums_back);
	Button home = (Button) findViewById(R.id.ums_home);

	public UserManagmentStoryDC(Context context, int layoutID,
			BaseManager manager) {
		super(context, layoutID, manager);
		back.setTypeface(getTypeFace());
		back.setText("返回");
		home.setTypeface(getTypeFace());
		home.setText("首页");
		msg.setScrollContainer(true);
		msg.setScrollbarFadingEnabled(true);
		back.setOnClickListener(this);
		home.setOnClickListener(this);

	}

	@Override
	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.ums_back:
			Application.userMManager.back();
			break;
		case R.id.ums_home:
			this.manager.quitToMainDC();
			break;

		}
	}

	public void setMsg(String content) {
		// A null content leaves the previous text in place.
		if (content != null) {
			msg.setText(content);
		}
	}
}
