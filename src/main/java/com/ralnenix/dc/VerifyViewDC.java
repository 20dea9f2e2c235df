/*
 * After the base constructor has run, finds the back, agree and refuse buttons and registers this
 * screen as the click listener of each.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.widget.Button;

import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;

/**
 * Back, agree and refuse go to the manager.
 */
public class VerifyViewDC extends Space_BaseDC{
	
    private Button back;
	
	public VerifyViewDC(Context context, int layoutId,Space_BaseManager manager){
		super(context, layoutId, manager);
		
		this.back=(Button)findViewById(R.id.backBtn);
	
		back.setOnClickListener(this);
		// Agree and refuse are registered without being stored in fields.
		findViewById(R.id.agreeBtn).setOnClickListener(this);
		findViewById(R.id.refuseBtn).setOnClickListener(this);
	}
}
