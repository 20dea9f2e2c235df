/*
 * Builds the registration screen by inflating the given layout itself and adding it as a child.
 * Pressing confirm checks the form in order: name, password, matching confirmation, email shape,
 * then the agreement checkbox. The first failed check shows one tip dialog and stops. Only when
 * all pass are the trimmed values left in the public string fields and message 22 posted to the
 * manager. Other buttons post their own fixed message numbers. showReging opens a non-cancellable
 * spinner that disReging closes, or the Back key closes while also posting message 25.
 */
package com.ralnenix.dc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

/**
 * 用户注册
 * 
 */
public class RegisterDC extends BaseDC implements DialogInterface.OnKeyListener {

	private LayoutInflater inflater = null;
	private RelativeLayout layout = null;
	/**
	 * 确定按钮，注册按钮
	 */
	public Button registerConfim = null;
	/**
	 * 返回本窗口顶部返回按钮
	 */
	public Button registerback = null;
	/**
	 * 本窗口底部返回按钮
	 */
	public Button back = null;
	/**
	 * 本窗口底部首页按钮
	 */
	public Button home = null;
	/**
	 * 阅读用户使用协议按钮
	 */
	public Button resgsterRead = null;
	
	private CheckBox check = null;
	/**
	 * 是否同意用户使用协议的标志，点击Register按钮时有判断：必须同意才能注册
	 */
	private boolean isAgree = false;
	/**
	 * 用户姓名、用户密码、用户确认用户密码、用户电子邮箱
	 */
	public EditText username = null, password = null, confirmPassword = null,email = null;
	/**
	 * 用户姓名 、用户密码、用户再次确认密码、用户电子邮箱的字符串形式
	 */
	public String usernameString = "", passwordString = "", confirmString = "",emailString = "";

	/**
	 * Created on the first showReging call and reused after that; until then it is null, which
	 * disReging and onKey both check for.
	 */
	ProgressDialog reging;
	
	/**
	 * 勾选协议复选框时改变是否同意用户使用协议的标志
	 */
	public CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// isAgree changes only through this callback, so it stays false until the box is
			// toggled, whatever the box's initial state in the layout.
			isAgree = isChecked;
		}
	};

	public RegisterDC(Context context, int resource, BaseManager manager) {
		// The resource id is not passed up; super gets -1, and the layout is inflated here and
		// attached by addView at the end of the constructor.
		super(context, -1, manager);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (RelativeLayout) inflater.inflate(resource, null);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInput();
			}
		});
		
		
		resgsterRead = (Button) layout.findViewById(R.id.lgRegRead);
		registerConfim = (Button) layout.findViewById(R.id.lgRegConfirmButton);
		
		back = (Button) layout.findViewById(R.id.back);
		back.setTypeface(getTypeFace());
		back.setText("返回");
		home = (Button) layout.findViewById(R.id.home);
		home.setTypeface(getTypeFace());
		home.setText("首页");
		
		check = (CheckBox)layout.findViewById(R.id.lgRegAgree);
		username = (EditText) layout.findViewById(R.id.lgRegUserName);
		password = (EditText) layout.findViewById(R.id.lgRegPassword);
		confirmPassword = (EditText) layout.findViewById(R.id.lgRegConfirmPW);
		email = (EditText) layout.findViewById(R.id.lgRegEmail);
		
		// Each field is capped at 50 characters while typing; setFilters replaces any filters the
		// layout had set.
		username.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
		password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
		confirmPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
		email.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
		
		check.setOnCheckedChangeListener(listener);
		
		home.setOnClickListener(this);
		resgsterRead.setOnClickListener(this);
		registerConfim.setOnClickListener(this);
		back.setOnClickListener(this);
		addView(layout);
	}	

	@Override
	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.lgRegRead:
			manager.sendEmptyMessage(27);
			break;
		
		/**确定注册*/
		case R.id.lgRegConfirmButton:
			// The length is counted after trimming, so a name of only spaces is rejected.
			if (username.getText() != null
					&& username.getText().toString().trim().length() > 0) {
				usernameString = username.getText().toString().trim();
			} else {
				// break leaves the switch, so the later checks are skipped and nothing is posted;
				// each press shows at most one tip.
				showUserTip();
				break;
			}

			// At least 6 characters, counted after trimming.
			if (password.getText() != null
					&& password.getText().toString().trim().length() >= 6) {
				passwordString = password.getText().toString().trim();
			} else {
				showPinTip();
				break;
			}
			
			// Both sides are trimmed before comparing, so "secret1" and " secret1 " match.
			confirmString = confirmPassword.getText().toString().trim();
			// An empty confirmation box shows jpuserTip6 and keeps the password; any other
			// mismatch clears both boxes. Emptiness is tested on the untrimmed text, so a
			// confirmation of only spaces counts as a mismatch and clears both.
			if (!passwordString.equals(confirmString)) {
				/*密码长度为0时证明没有进行密码输入*/
				if(confirmPassword.getText().toString().length() == 0){
					showTip(R.string.jpuserTip6);
				}else{
					password.getText().clear();
					confirmPassword.getText().clear();
					showRePinTip();
				}
				
				break;
			}
			
			emailString = email.getText().toString();
			if(email.getText()!=null&&emailString.indexOf("@")!=-1&&emailString.split("@").length>=2&&emailString.split("@")[1].split("\\.").length>=2){
				emailString = emailString.trim();
			}else{
				showEmailTip();
				break;
			}
			if(!isAgree){
				showAgreeTip();
				break;
			}
			manager.sendEmptyMessage(22);
			break;
		/**按返回按钮返回上一级窗口*/
		case R.id.back:
			manager.sendEmptyMessage(21);
			break;
		case R.id.home:
			manager.sendEmptyMessage(29);
			 break;
		default:
			break;
		}
	}	

	void showUserTip() {
		showTip(R.string.errorUserName);
	}

	void showPinTip() {
		showTip(R.string.errPin);
	}

	void showRePinTip() {
		showTip(R.string.errRePin);
	}

	void showEmailTip() {
		showTip(R.string.errEmail);
	}
	
	void showAgreeTip() {
		showTip(R.string.errorAgree);
	}
	
	public void cleanInput(){
		
	}

	public void showTip(int tipStrId) {
		TlcyTipDialog dialog = new TlcyTipDialog(this,
				context);
		dialog.setTitleText(context.getString(R.string.userTip));
		dialog.setMessageText(context.getString(tipStrId));
		dialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
		dialog.show();
	}	
	/**
	 * 显示信息对话框
	 * @param message
	 * 消息内容
	 */
	public void showRegResult(String message) {
		TlcyTipDialog dialog = new TlcyTipDialog(this,context);
		dialog.setTitleText(context.getString(R.string.userTip));
		dialog.setMessageText(message);
		dialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
		dialog.show();
	}
	/**
	 * Builds the spinner once and re-shows that same instance; setCancelable(false) keeps Back and
	 * outside taps from closing it by themselves, leaving Back to onKey.
	 */
	public void showReging(){
		if(reging==null){
			reging = new ProgressDialog(context);
			reging.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			reging.setCancelable(false);
			reging.setOnKeyListener(this);
			reging.setMessage(context.getString(R.string.registering));
		}
		reging.show();
	}
	
	public void disReging(){
		if(reging!=null&&reging.isShowing()){
			reging.dismiss();
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		/** 获取back返回键 */
		if (keyCode == KeyEvent.KEYCODE_BACK||keyCode==73) {
			// Dismissing and posting 25 happen only while the spinner is showing; a key's down and
			// up events both arrive here, and the second finds it hidden, so 25 is posted once.
			if (reging != null && reging.isShowing()) {
				reging.dismiss();
				manager.sendEmptyMessage(25);
			}
		}
		// Returning true consumes every key while the spinner is up, so other keys do nothing.
		return true;
	}

}
