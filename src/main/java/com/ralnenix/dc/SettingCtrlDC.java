/*
 * Settings menu screen that sends every click to the manager as the clicked view's id. The manager
 * decides what the ids of back, home and the seven menu entries do.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.R;

public class SettingCtrlDC extends BaseDC implements View.OnClickListener{
	
	/**
	 * back is found in its initializer, which runs after the super constructor has set up the
	 * layout; home is found in the constructor body.
	 */
	public Button
		back = (Button) findViewById(R.id.back)
		,home
		;
	public SettingCtrlDC(Context context, int resource, BaseManager manager) {
		super(context, resource, manager);
		back.setTypeface(getTypeFace());
		back.setText("返回");
		back.setOnClickListener(this);
		
		home = (Button) findViewById(R.id.home);
		home.setTypeface(getTypeFace());
		home.setText("首页");
		home.setOnClickListener(this);
		
		// These entries keep no field, since only their ids matter once onClicked forwards them.
		findViewById(R.id.prepaidActivation).setOnClickListener(this);
		findViewById(R.id.userManagement).setOnClickListener(this);
		findViewById(R.id.functionSetting).setOnClickListener(this);
		
		findViewById(R.id.aboutHelp).setOnClickListener(this);
		findViewById(R.id.accountSync).setOnClickListener(this);
		findViewById(R.id.skinSetting).setOnClickListener(this);
		
		findViewById(R.id.UserGuiderInfo).setOnClickListener(this);
		
	}

	@Override
	public void onClicked(View v) {
		// 以被点击控件的id作为消息发送给manager
		manager.sendEmptyMessage(v.getId());
	}
}
