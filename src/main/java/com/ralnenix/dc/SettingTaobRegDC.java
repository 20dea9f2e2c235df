/*
 * Collects registration input and checks the username, password, confirmation and email in that
 * order, showing a tip dialog for the first field that fails. When every check passes, the trimmed
 * values and the chosen city go into public fields, and the manager gets the view id as an empty
 * message. Other clicks, such as back, go straight to the manager. showRegistering shows a
 * non-cancelable spinner that only this class's key listener dismisses.
 */
package com.ralnenix.dc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcySpinner;

/**
 * 淘宝商城注册
 */
public class SettingTaobRegDC extends BaseDC implements DialogInterface.OnKeyListener,View.OnClickListener
{
	private EditText jpUsername ;
	private EditText jpassword;
	private EditText qrejpassword;
	private EditText jpemail;
	private Button jpRegist;
	private Button backButton;  //后退btn
	

	/** 账号填写格式错误提示 */
	void showNameTip(){
		showTip(R.string.jpuserTip1);
	}

	/** 密码填写格式错误提示 */
	void showPasswordTip(){
		showTip(R.string.jpuserTip2);
	}

	/** 确认密码填写格式错误提示 */
	void showQurPasswordTip(){
		showTip(R.string.jpuserTip3);
	}

	/** 邮箱填写格式错误提示 */
	void showEmailTip(){
		showTip(R.string.jpuserTip4);
	}

	void showTip(int id){
		new AlertDialog.Builder(context)
		.setTitle(context.getString(R.string.userTip))
		.setMessage(context.getString(id))
		.setNegativeButton(context.getString(R.string.userTipOk), null)
		.create()
		.show();
	}	
	
	/**
	 * onClicked fills these as each check passes, so a failure later in the chain leaves the
	 * earlier fields set from that attempt.
	 */
	public String jpUserNames = null;
	public String jpPasswords = null;
	public String emails = null;
	public String citys =null;

	private TlcySpinner citySpinner;
	
	public SettingTaobRegDC(Context context, int viewId, BaseManager manager2)
	{
		super(context, viewId, manager2);
		jpUsername = (EditText) this.findViewById(R.id.jpUsername);
		jpassword = (EditText) this.findViewById(R.id.jpassword);
		qrejpassword = (EditText)this.findViewById(R.id.qrejpassword);
		jpemail = (EditText) this.findViewById(R.id.jpemail);
		jpRegist = (Button)this.findViewById(R.id.jpRegist);
		backButton =(Button) this.findViewById(R.id.back);
		backButton.setOnClickListener(this);
		jpRegist.setOnClickListener(this);
		jpassword.setFocusable(true);//编辑状态

		citySpinner = (TlcySpinner) findViewById(R.id.jpcurrentCitySpinner);
		citySpinner.init(
				context.getResources().getStringArray(R.array.provicevalue),
				context.getResources().getStringArray(R.array.provicevalue), 0);
		citySpinner.setButton(context.getString(R.string.userBack));

	}
	
	@Override
	public void onClicked(View v)
	{
		if (v.getId() == R.id.jpRegist)
		{
				// Every length check uses the trimmed text and needs at least 4 characters, so "
				// ab  " fails as 2 characters.
				if (jpUsername.getText() == null || jpUsername.getText().toString().trim().length() < 4)
				{
					showNameTip();
					return;
				}
				jpUserNames = jpUsername.getText().toString().trim();
			if (jpassword.getText() == null || jpassword.getText().toString().trim().length() < 4)
			{
				showPasswordTip();
				return;
			}
				jpPasswords = jpassword.getText().toString().trim();
			// The confirmation is compared with the already-trimmed password, so entries that
			// differ only in surrounding spaces still match.
			if (qrejpassword.getText() == null || qrejpassword.getText().toString().trim().length() < 4
					|| !qrejpassword.getText().toString().trim().equals(jpPasswords))
			{
				showQurPasswordTip();
				return;
			}

			// Only 4 or more characters and an "@" are required, so "a@bc" passes.
			if (jpemail.getText() == null || jpemail.getText().toString().trim().length() < 4
					|| !jpemail.getText().toString().trim().contains("@"))
			{
				showEmailTip();
				return;
			}
				emails = jpemail.getText().toString().trim();			
				citys = citySpinner.getSelectedValue();
		}
		// Reached after a valid registration and for any other clicked view; every failed check
		// returns before this line.
		manager.sendEmptyMessage(v.getId());
	}
	

	public ProgressDialog rigistering;
	public void showRegistering()
	{
		// The dialog is built once and reused on later calls.
		if (rigistering == null)
		{
			rigistering = new ProgressDialog(context);
			rigistering.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			rigistering.setCancelable(false);
			rigistering.setOnKeyListener(this);
			rigistering.setMessage(context
					.getString(R.string.jpuserRegisterTip));
		}
		rigistering.show();
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		
		// Dismisses on the back key or key code 73. Returning true consumes every key, so other
		// keys do nothing while the dialog is open.
		if (keyCode == KeyEvent.KEYCODE_BACK||keyCode ==73 )
		{
			rigistering.dismiss();
		}
		return true;
	}
}
