/*
 * Builds the add-friend screen with four search-mode buttons, a back button and a content
 * container, routing all five clicks to this class's click handling; resetBtn marks which search
 * mode is active.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;

public class AddFriendDC extends Space_MainDC{
	/**
	 * Looked up in field initializers, which run right after the super constructor and before the
	 * rest of the constructor body.
	 */
	public Button exactSearchBtn=(Button)findViewById(R.id.exactSearchBtn);
	public Button conditionSearchBtn=(Button)findViewById(R.id.conditionSearchBtn);	
	public Button interestSearchBtn=(Button)findViewById(R.id.interestSearchBtn);
	public Button tianlaiRecommendBtn=(Button)findViewById(R.id.tianlaiRecommendBtn);
	public LinearLayout container;

	public AddFriendDC(Context context, int layoutId, Space_BaseManager manager) {
		super(context, layoutId, manager);
		findViewById(R.id.backBtn).setOnClickListener(this);
		exactSearchBtn.setOnClickListener(this);
		conditionSearchBtn.setOnClickListener(this);
		interestSearchBtn.setOnClickListener(this);
		tianlaiRecommendBtn.setOnClickListener(this);
		container=(LinearLayout)findViewById(R.id.addFriendContentLayout);
	}
	/**
	 * Clears the background of all four buttons and re-enables them, then gives only the passed
	 * button the pressed drawable, so exactly one appears highlighted after each call when
	 * pressedItem is one of the four.
	 */
	public void resetBtn(Button pressedItem){
		exactSearchBtn.setBackgroundColor(Color.TRANSPARENT);
		conditionSearchBtn.setBackgroundColor(Color.TRANSPARENT);
		interestSearchBtn.setBackgroundColor(Color.TRANSPARENT);
		tianlaiRecommendBtn.setBackgroundColor(Color.TRANSPARENT);
		
		exactSearchBtn.setEnabled(true);
		conditionSearchBtn.setEnabled(true);
		interestSearchBtn.setEnabled(true);
		tianlaiRecommendBtn.setEnabled(true);
		
		pressedItem.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.green_button_pressed));		
	}
	
}
