/*
 * Shows the current service validity text, copied from Application.activeManager.serviceTip on
 * every show. Back is handled by Application.userMManager.back() and home by
 * manager.quitToMainDC().
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;

/**
 * 服务有效期信息界面
 * 此界面实现返回和首页按钮功能，而且显示服务信息
 * 
 */
public class ServiceEffectiveDateDC extends BaseDC {

	/**返回按钮*/
	public Button back;
	/**首页按钮*/
	public Button home;
	/**服务信息标题显示*/
	private TextView serviceEffectiveTime;
	
	/**
	 * Looks up no views and sets no listeners; only the resource constructor wires the buttons and
	 * the text view.
	 */
	public ServiceEffectiveDateDC(Context context, BaseManager manager) {
		super(context, manager);
	}
	
	public ServiceEffectiveDateDC(Context context, int resource,BaseManager manager) {
		super(context, resource,manager);
		serviceEffectiveTime = (TextView)findViewById(R.id.serviceEffectiveDate);
		back = (Button)findViewById(R.id.back);
		back.setTypeface(getTypeFace());
		back.setText("返回");
		back.setOnClickListener(this);
		home = (Button) findViewById(R.id.home);
		home.setTypeface(getTypeFace());
		home.setText("首页");
		home.setOnClickListener(this);
	}

	public void setServiceTip(){
		serviceEffectiveTime.setText(Application.activeManager.serviceTip);
	}
	
	@Override
	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.back:
			Application.userMManager.back();
			break;
		case R.id.home:
			manager.quitToMainDC();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onShow() {
		super.onShow();
		// Refreshed on each show, after super.onShow, so the text follows later changes to
		// serviceTip.
		setServiceTip();
	}
}
