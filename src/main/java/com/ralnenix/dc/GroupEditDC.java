/*
 * Binds the manage-group screen. It has the same form views as group creation plus six member and
 * group action buttons, all found in field initializers after the base constructor has run. Only
 * the buttons get click handling, and the constructor registers this object on all eight of them.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;

//管理群界面
public class GroupEditDC extends Space_BaseDC{
	private Button okBtn = (Button)findViewById(R.id.okBtn);
	private Button backBtn = (Button)findViewById(R.id.backBtn);
	private EditText groupNameEdit = (EditText)findViewById(R.id.groupNameEdit);
	private EditText groupThemeEdit = (EditText)findViewById(R.id.groupThemeEdit);
	private EditText groupStateEdit = (EditText)findViewById(R.id.groupStateEdit);
	private TextView titleTxt = (TextView)findViewById(R.id.titleTv);
	
	private ImageView groupImg = (ImageView)findViewById(R.id.groupImg);
	private Button setAdminBtn = (Button)findViewById(R.id.setAdminBtn);
	private Button viewMemberBtn = (Button)findViewById(R.id.viewMemberBtn);
	private Button deleteMemberBtn = (Button)findViewById(R.id.deleteMemberBtn);
	private Button inviteMemberBtn = (Button)findViewById(R.id.inviteMemberBtn);
	private Button breakGroupBtn = (Button)findViewById(R.id.breakGroupBtn);
	private Button exitGroupBtn = (Button)findViewById(R.id.exitGroupBtn);
	
	public GroupEditDC(Context context, int layoutId, Space_BaseManager manager) {
		super(context, layoutId, manager);
		// This class defines no click handler, so clicks go to the listener methods this object
		// inherits.
		okBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		setAdminBtn.setOnClickListener(this);
		viewMemberBtn.setOnClickListener(this);
		deleteMemberBtn.setOnClickListener(this);
		inviteMemberBtn.setOnClickListener(this);
		breakGroupBtn.setOnClickListener(this);
		exitGroupBtn.setOnClickListener(this);
	}

}
