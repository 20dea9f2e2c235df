/*
 * Drives the group search screen's row of six search-mode buttons. The constructor registers all
 * buttons, back included, for clicks, highlights the group-number button and hides the group
 * spinner. onClicked moves the green highlight to the clicked mode button, then always passes the
 * click on to the base class. Getters give other code the buttons, the spinner and the search bar
 * container.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;

//群 添加搜索界面
public class GroupAddDC extends Space_BaseDC{
	/**
	 * Field initializers run after the Space_BaseDC constructor returns and before the constructor
	 * body, so these lookups see the layout the base constructor set up.
	 */
	private Button backBtn = (Button)findViewById(R.id.backBtn);
	private Button groupNumBtn = (Button)findViewById(R.id.groupNumBtn);
	private Button groupNameBtn = (Button)findViewById(R.id.groupNameBtn);
	private Button groupAdminBtn = (Button)findViewById(R.id.groupAdminBtn);
	private Button groupThemeBtn = (Button)findViewById(R.id.groupThemeBtn);
	private Button groupStateBtn = (Button)findViewById(R.id.groupStateBtn);
	private Button recommendBtn = (Button)findViewById(R.id.recommendBtn);
	private Spinner selectGroup = (Spinner)findViewById(R.id.selectGroup);
	private LinearLayout container ;
	public GroupAddDC(Context context, int layoutId, Space_BaseManager manager) {
		super(context, layoutId, manager);
		
		backBtn.setOnClickListener(this);
		groupNumBtn.setOnClickListener(this);
		groupNameBtn.setOnClickListener(this);
		groupAdminBtn.setOnClickListener(this);
		groupThemeBtn.setOnClickListener(this);
		groupStateBtn.setOnClickListener(this);
		recommendBtn.setOnClickListener(this);
		groupNumBtn.setBackgroundResource(R.drawable.green_button_pressed);
		selectGroup.setVisibility(View.GONE);
		container = (LinearLayout)findViewById(R.id.searchBar);
	 	
	}
	/**
	 * Colour 0 is fully transparent, so this clears every mode button's background, including one
	 * set from a drawable.
	 */
	public void resetBtn()
	{
		groupNumBtn.setBackgroundColor(0);
		groupNameBtn.setBackgroundColor(0); 
		groupAdminBtn.setBackgroundColor(0); 
		groupThemeBtn.setBackgroundColor(0); 
		groupStateBtn.setBackgroundColor(0); 
		recommendBtn.setBackgroundColor(0); 
	}
	/**
	 * Leaves exactly one mode button highlighted: all are cleared first, then btn gets the pressed
	 * drawable.
	 */
	public void setBtnStatus(Button btn)
	{
		resetBtn();
		btn.setBackgroundResource(R.drawable.green_button_pressed);
	}
	@Override
	public void onClicked(View v){
		switch(v.getId()){
		case R.id.groupNumBtn:
			setBtnStatus((Button)v); 
			break;
		case R.id.groupNameBtn: 
			setBtnStatus((Button)v); 
			break;
		case R.id.groupAdminBtn: 
			setBtnStatus((Button)v); 
			break;
		case R.id.groupThemeBtn: 
			setBtnStatus((Button)v); 
			break;
		case R.id.groupStateBtn: 
			setBtnStatus((Button)v); 
			break;
		case R.id.recommendBtn: 
			setBtnStatus((Button)v); 
			break;
		}
		// Runs for every click, after any highlight change. The back button has no case above and
		// only reaches this call.
		super.onClicked(v);
	}
	
	
	public Button getGroupNumBtn() {
		return groupNumBtn;
	}

	public Button getGroupNameBtn() {
		return groupNameBtn;
	}

	public Button getGroupAdminBtn() {
		return groupAdminBtn;
	}

	public Button getGroupThemeBtn() {
		return groupThemeBtn;
	}

	public Button getGroupStateBtn() {
		return groupStateBtn;
	}

	public Button getRecommendBtn() {
		return recommendBtn;
	}

	public Spinner getselectGroup() {
		return selectGroup;
	}
	public LinearLayout getContainer()
	{
		return container;
	}
}
