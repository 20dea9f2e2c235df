/*
 * Looks up five buttons for attention, fans, friends, search and cancel, and registers this object
 * as the click listener for each one.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.widget.Button;

import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;

public class GroupInviteDC extends Space_BaseDC{
	/**
	 * Found in field initializers, which run after the base constructor has set up the view.
	 */
	private Button attentionBtn = (Button)findViewById(R.id.attentionBtn);
	private Button fansBtnText = (Button)findViewById(R.id.fansBtn);
	private Button friendBtn = (Button)findViewById(R.id.friendBtn);
	private Button searchBtn = (Button)findViewById(R.id.searchBtn);
	private Button cancelBtn = (Button)findViewById(R.id.cancelBtn);
	public GroupInviteDC(Context context, int layoutId, Space_BaseManager manager) {
		super(context, layoutId, manager);
		attentionBtn.setOnClickListener(this);								
		fansBtnText.setOnClickListener(this);
		friendBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

}
