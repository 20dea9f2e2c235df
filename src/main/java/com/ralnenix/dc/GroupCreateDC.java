/*
 * Binds the create-group form. Its buttons, three text fields, title and image are looked up in
 * field initializers, and only the OK and back buttons get this object as click listener.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;

//创建群界面
public class GroupCreateDC extends Space_BaseDC{
	/**
	 * These lookups run after the base constructor and before the constructor body, so the base
	 * class must have set up the layout by then.
	 */
	private Button okBtn = (Button)findViewById(R.id.okBtn);
	private Button backBtn = (Button)findViewById(R.id.backBtn);
	private EditText groupNameEdit = (EditText)findViewById(R.id.groupNameEdit);
	private EditText groupThemeEdit = (EditText)findViewById(R.id.groupThemeEdit);
	private EditText groupStateEdit = (EditText)findViewById(R.id.groupStateEdit);
	private TextView titleTxt = (TextView)findViewById(R.id.titleTv);
	
	private ImageView groupImg = (ImageView)findViewById(R.id.groupImg);
	public GroupCreateDC(Context context, int layoutId, Space_BaseManager manager) {
		super(context, layoutId, manager);
		okBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		
	}

}
