/*
 * Shows the user guide screen. Back, home, reset and five guide images all send their clicks to
 * this class, and onChangeSkin sets the screen background and shows the header and main area. The
 * constructor calls onChangeSkin once, and it can be called again after a skin change.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.R;

public class UserGuiderInfoDC extends BaseDC {

	/**
	 * These initializers run after the superclass constructor, so they find views from the layout
	 * built from resID.
	 */
	private RelativeLayout head = (RelativeLayout) findViewById(R.id.head);
	private RelativeLayout userGuiderMain = (RelativeLayout) findViewById(R.id.UserGuiderMain);
	private Button backbtn = (Button) findViewById(R.id.back);
	public ImageView guide_button0, guide_button1, guide_button2, guide_button3, guide_button4;

	private Button userguiderreset, homebtn;
	
	public UserGuiderInfoDC(Context context, int resID, BaseManager manager) {
		super(context, resID, manager);
		backbtn.setTypeface(getTypeFace());
		backbtn.setText("返回");
		backbtn.setOnClickListener(this);

		homebtn = (Button) findViewById(R.id.home);
		homebtn.setTypeface(getTypeFace());
		homebtn.setText("首页");
		homebtn.setOnClickListener(this);
		
		userguiderreset = (Button)findViewById(R.id.userguiderreset);
		userguiderreset.setOnClickListener(this);

		guide_button0 = (ImageView) findViewById(R.id.guide_button0);
		guide_button1 = (ImageView) findViewById(R.id.guide_button1);
		guide_button2 = (ImageView) findViewById(R.id.guide_button2);
		guide_button3 = (ImageView) findViewById(R.id.guide_button3);
		guide_button4 = (ImageView) findViewById(R.id.guide_button4);

		guide_button0.setOnClickListener(this);
		guide_button1.setOnClickListener(this);
		guide_button2.setOnClickListener(this);
		guide_button3.setOnClickListener(this);
		guide_button4.setOnClickListener(this);
		
		
		onChangeSkin();
	}
	// 做换肤后刷新界面
	public void onChangeSkin() {
		// The literal is octal zero, so the colour is set to 0 before the drawable below replaces
		// the background.
		getChildAt(0).setBackgroundColor(0000000000);
		getChildAt(0).setBackgroundResource(R.drawable.tlyybg);
		head.setVisibility(View.VISIBLE);
		userGuiderMain.setVisibility(View.VISIBLE);
		// Requests a redraw so the new background and visibility appear straight away.
		invalidate();
	}
}
