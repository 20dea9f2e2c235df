/*
 * Looks up the views of the friend-verification request screen once in the constructor and exposes
 * them as public fields, so its manager can fill in the target user's details and read back the
 * alias, group and verification text; the back and send buttons route their clicks to this class's
 * click handling.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;

public class AuthenticationSendDC extends Space_MainDC{
	public TextView userNameTv;
	public TextView nickNameTv;
	public ImageView userIconIv;
	public Spinner groupSpn;
	public EditText aliasEdit;
	public EditText verifyEdit;
	public TextView remarkNameTv;
	public TextView groupTv;
	public TextView tipTv;

	public AuthenticationSendDC(Context context, int layoutId, Space_BaseManager manager) {
		super(context, layoutId, manager);
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.sendBtn).setOnClickListener(this);
		userNameTv=(TextView)findViewById(R.id.authenUserName);
		nickNameTv=(TextView)findViewById(R.id.authenNickName);
		userIconIv=(ImageView)findViewById(R.id.authenUsrImage);
		groupSpn=(Spinner)findViewById(R.id.groupSpn);
		aliasEdit=(EditText)findViewById(R.id.remarkNameEdit);
		verifyEdit=(EditText)findViewById(R.id.inputVerifyEdit);
		remarkNameTv=(TextView)findViewById(R.id.remarkName);
		groupTv=(TextView)findViewById(R.id.group);
		tipTv=(TextView)findViewById(R.id.tipTxt);		
	}

}
