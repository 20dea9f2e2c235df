/*
 * Looks up the OK and back buttons in field initializers, which run right after the base
 * constructor, and registers this object as their click listener.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.widget.Button;

import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;

//群信息详细界面   
public class GroupDetailsDC extends Space_BaseDC{
	private Button okBtn = (Button)findViewById(R.id.okBtn);
	private Button backBtn = (Button)findViewById(R.id.backBtn);
	
	public GroupDetailsDC(Context context, int layoutId, Space_BaseManager manager) {
		super(context, layoutId, manager);
		okBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		
	}

}
