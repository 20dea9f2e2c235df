/*
 * Drives a login screen with username and password fields, remember-password and auto-login check
 * boxes, and buttons that navigate through the manager. The constructor restores the saved
 * username, and, when the stored flags read "true", the saved password and the check-box states.
 * These come from two SharedPreferences files, "username" and "rempassword". The check-box
 * listener keeps the two flags consistent with each other. A login press validates the input,
 * writes the flags, password and username back to preferences, then sends message code 1 with the
 * credentials in the message's data bundle.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

public class LoginDC extends BaseDC implements DialogInterface.OnKeyListener {

	private LayoutInflater inflater = null;
	private RelativeLayout layout = null;

	private Button loginButton = null;
	private Button home = null;
	private Button registerButton = null;
	private Button updateButton = null;
	private Button forgetPasswordButton = null;

	private EditText userNameText = null;
	private EditText passwordText = null;

	private CheckBox checkBox = null;
	/**
	 * Both flags are static, so they are shared by every LoginDC instance. The constructor resets
	 * them to false, and they are then set again by the listener as the saved check-box states are
	 * restored.
	 */
	private static boolean isSave = false;
	private static boolean isAutoLogin = false;

	private Button back = null;
	public CompoundButton.OnCheckedChangeListener listener=new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (buttonView.getId() == R.id.lgCheckPassword) {
					if (isChecked) {
						isSave = true;
					} else {
						isSave = false;
					}
					// Unchecking auto-login here fires this listener again for the auto-login box,
					// which sets isAutoLogin false in its own branch as well.
					if(!checkBox.isChecked() && autoLoginCb.isChecked()){//取消保存密码时同时取消自动登录
						autoLoginCb.setChecked(false);
						isAutoLogin = false;
					}
			} else if  (buttonView.getId() == R.id.lgCheckAutoLogin) {
				if (isChecked) {
						isAutoLogin = true;
					} else {
						isAutoLogin = false;
				}
				if(isAutoLogin && !checkBox.isChecked()){//选中自动登录时同时保存密码
					// Checking the password box re-enters the listener with isChecked true. That
					// branch only touches auto-login when the password box is unchecked, so the
					// calls do not loop.
					checkBox.setChecked(true);
					isSave = true;
				}
			}
		}
	};
	/**
	 * Each branch of saveUserName sets this to true, so after the first call it stays true.
	 */
	private boolean isSaveUerName = false;

	public LoginDC(Context context, int layoutId, BaseManager manager) {

		super(context, -1, manager);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (RelativeLayout) inflater.inflate(layoutId, null);
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideInput();
			}
		});
		back = (Button) layout.findViewById(R.id.back);
		back.setTypeface(getTypeFace());
		back.setText("返回");
		home = (Button) layout.findViewById(R.id.home);
		home.setTypeface(getTypeFace());
		home.setText("首页");
		loginButton = (Button) layout.findViewById(R.id.lgLogin);
		registerButton = (Button) layout.findViewById(R.id.lgRegister);
		updateButton = (Button) layout.findViewById(R.id.lgUpdPassword);
		forgetPasswordButton = (Button) layout.findViewById(R.id.lgForgetpassword);
		userNameText = (EditText) layout.findViewById(R.id.lgUsername);
		passwordText = (EditText) layout.findViewById(R.id.lgPassword);	
		// Caps both fields at 50 characters of input.
		userNameText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(50)});
		passwordText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(50)});
		checkBox = (CheckBox) layout.findViewById(R.id.lgCheckPassword);
		autoLoginCb = (CheckBox) layout.findViewById(R.id.lgCheckAutoLogin);
		isSave = false;
		isAutoLogin = false;
		
		// The listener is attached before the saved states are restored below, so those setChecked
		// calls also set isSave and isAutoLogin.
		checkBox.setOnCheckedChangeListener(listener);
		home.setOnClickListener(this);
		autoLoginCb.setOnCheckedChangeListener(listener);
		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		updateButton.setOnClickListener(this);
		forgetPasswordButton.setOnClickListener(this);	
		SharedPreferences sharedPreferences=Application.application.getSharedPreferences("rempassword", Context.MODE_PRIVATE);
		
		// Flags are stored as the strings "true" and "false", not as booleans. A missing key reads
		// as "false".
		if(sharedPreferences.getString("storepassword", "false").equals("true")){		
			// If the password key is missing, the field is filled with the default "1".
			passwordText.setText(sharedPreferences.getString("password", "1"));
			checkBox.setChecked(true);
		}
		String username = Application.application
				.getSharedPreferences("username", Context.MODE_PRIVATE)
				.getString("username", "");

		userNameText.setText(username);
		if (Application.application.getSharedPreferences("rempassword",
				Context.MODE_PRIVATE).getString("isAutoLogin", "false")
				.equals("true")) {
			// Checking auto-login fires the listener, which also checks remember-password if it is
			// not already checked.
			autoLoginCb.setChecked(true);
		}
		back.setOnClickListener(this);
		this.addView(layout);

	}

	/**
	 * Assigned in the constructor before either listener is attached, so the shared listener can
	 * always dereference it.
	 */
	private CheckBox autoLoginCb;

	/**
	 * The parameter shadows the static flag. Both branches store the current password text; only
	 * the storepassword flag differs, and the constructor restores the password only when that
	 * flag is "true".
	 */
	private void savePasswordAndUserName(boolean isSave){
		SharedPreferences sharedPreferences=Application.application.getSharedPreferences("rempassword", Context.MODE_PRIVATE);
		
		if (isSave) {
			SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
			editor.putString("storepassword", "true");
			editor.putString("password", passwordText.getText().toString());
			editor.commit();
		} else {
			SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
			editor.putString("storepassword", "false");
			editor.putString("password", passwordText.getText().toString());
			editor.commit();
		}
	}
	/**
	 * Writes the auto-login state under "isAutoLogin" as the string "true" or "false", which the
	 * constructor reads back.
	 */
	private void saveIsLogin(boolean isLogin){
		SharedPreferences sharedPreferences=Application.application.getSharedPreferences("rempassword", Context.MODE_PRIVATE);
		if (isLogin) {
			SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
			editor.putString("isAutoLogin", "true");
			editor.commit();
		} else {
			SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
			editor.putString("isAutoLogin", "false");
			editor.commit();
		}
	}
	@Override
	public void onClicked(View v) {

		Message msg = new Message();
		// Back, home, register, change-password and forgot-password send empty messages 0, 29, 2,
		// 5 and 3. Any other id is ignored.
		switch (v.getId()) {
		case R.id.back:
			this.manager.sendEmptyMessage(0);
			break;
		case R.id.home:
			this.manager.sendEmptyMessage(29);
			break;
		case R.id.lgLogin:
			login(msg);
			break;

		case R.id.lgRegister:
			this.manager.sendEmptyMessage(2);
			break;
		case R.id.lgUpdPassword:
			this.manager.sendEmptyMessage(5);
			break;
		case R.id.lgForgetpassword:
			this.manager.sendEmptyMessage(3);
			break;
		}

	}
	
	public void login(Message msg) {
		String username = userNameText.getText().toString();
		String password = passwordText.getText().toString();
		
		// Only the first failing check is reported: an empty username, then a password shorter
		// than 6 characters. A 5-character password shows the length error.
		if (username.length() <= 0) {
			TlcyTipDialog dialog = new TlcyTipDialog(this, context);
			dialog.setTitleText(context.getString(R.string.userTip));
			dialog.setMessageText(context.getString(R.string.errorUserName));
			dialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
			dialog.show();
		}else if(password.length() < 6){
			TlcyTipDialog dialog = new TlcyTipDialog(this, context);
			dialog.setTitleText(context.getString(R.string.userTip));
			dialog.setMessageText(context.getString(R.string.passwordlengtherror));
			dialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
			dialog.show();
		}else {	
			//保存密码和用户名
			savePasswordAndUserName(isSave);
			
			//自动登录
			saveIsLogin(isAutoLogin);
			// getData creates the bundle on first use, so both credentials go into the same Bundle
			// on the message.
			msg.getData().putCharSequence("username", username);
			msg.getData().putCharSequence("password", password);
			// saveUserName returns true in every branch, so the login message is sent whenever
			// validation passes.
			if(saveUserName(username,password)){				
				msg.what = 1;
				this.manager.sendMessage(msg);
			}
		}

	}
	/**
	 * Writes the username only when none is stored or the stored one differs, which avoids a
	 * commit when it is unchanged.
	 */
	private boolean saveUserName(String username,String password) {
		SharedPreferences sharedPreferences=Application.application.getSharedPreferences("username", Context.MODE_PRIVATE);
		String uname=sharedPreferences.getString("username", "");//存在用户名
		if(uname.equals("")){
			SharedPreferences.Editor editor=sharedPreferences.edit();//获取编辑器
			editor.putString("username", username);
			editor.commit();
			
			isSaveUerName = true;

		}else if(!uname.equals(username)){			
			SharedPreferences.Editor editor=sharedPreferences.edit();//获取编辑器
			editor.putString("username", username);
			editor.commit();
			
			isSaveUerName = true;
		}else{
			
			isSaveUerName = true;
		}
		return isSaveUerName;
	}
	/**
	 * Replaces the username field with the given name and empties the password field. The check
	 * boxes and stored preferences are left as they are.
	 */
	public void onReg(String userName) {
		this.userNameText.getText().clear();
		this.userNameText.getText().append(userName);
		this.passwordText.getText().clear();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// The back key and key code 73 send empty message 6. The method returns true for every
		// key, so the dialog consumes all key events.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == 73) {

			this.manager.sendEmptyMessage(6);
		}
		return true;

	}

}
