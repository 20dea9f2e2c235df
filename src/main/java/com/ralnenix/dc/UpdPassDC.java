/*
 * Shows a form for changing an account's password. The constructor inflates its own layout, sends
 * clicks from the back, home and confirm buttons to this class, and caps the three text fields.
 * onClicked checks the fields in order, stores the trimmed values in the public string fields, and
 * only then posts message 22 to the manager, so those fields hold the last accepted input. showTip
 * and showRegResult show a one-button tip dialog. showReging and disReging show and hide a single
 * reused spinner whose keys this class handles.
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
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

/**
 * 用户名密码修改
 * 
 * 
 */
public class UpdPassDC extends BaseDC implements DialogInterface.OnKeyListener{

	private LayoutInflater inflater;
	private RelativeLayout layout;
	public Button updConfim;
	public Button updback;
	public Button back, home;
	public EditText username, password, newPass;
	public String usernameString = "", passwordString = "", newPassString = "";

	ProgressDialog reging;

	public UpdPassDC(Context context, int resID, BaseManager manager) {
		// -1 is passed instead of resID because this constructor inflates resID itself and adds
		// the result with addView below.
		super(context, -1, manager);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (RelativeLayout) inflater.inflate(resID, null);

		updConfim = (Button) layout.findViewById(R.id.lgUpdConfirm);
		back = (Button) layout.findViewById(R.id.back);
		back.setTypeface(getTypeFace());
		back.setText("返回");
		back.setOnClickListener(this);
		home = (Button) layout.findViewById(R.id.home);
		home.setTypeface(getTypeFace());
		home.setText("首页");
		home.setOnClickListener(this);

		username = (EditText) layout.findViewById(R.id.lgUpdUsernameET);
		password = (EditText) layout.findViewById(R.id.lgUpdOldPassET);
		newPass = (EditText) layout.findViewById(R.id.lgUpdnewPassET);

		// Each field accepts at most 50 characters, and the filter cuts off longer typed or pasted
		// text.
		username.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
		password.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
		newPass.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
		updConfim.setOnClickListener(this);
		addView(layout);
	}

	@Override
	public void onShow() {
		super.onShow();
		username.requestFocus();
	}

	@Override
	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.back:
			manager.sendEmptyMessage(21);
			break;
		case R.id.home:
			manager.sendEmptyMessage(29);
			break;
		case R.id.lgUpdConfirm:
			// The checks run username, then old password, then new password, and stop at the first
			// failure, so only one tip is shown per click and later fields are not read.
			if (username.getText() == null || username.getText().toString().length() <= 0) {
				showUserTip();
				break;
			}
			usernameString = username.getText().toString().trim();

			// The old password is measured before trimming, but the new password below is measured
			// after trimming. For example, "   abc" counts as 6 characters here but as 3 there,
			// which shows the new-password tip.
			if (password.getText() == null || password.getText().toString().length() < 6) {
				showPinTip();
				break;
			}
			passwordString = password.getText().toString().trim();

			if (newPass.getText() == null || newPass.getText().toString().trim().length() < 6) {
				showNewPinTip();
				break;
			}
			newPassString = newPass.getText().toString().trim();

			// This is reached only when all three checks pass, and all three string fields are
			// already set by this point.
			manager.sendEmptyMessage(22);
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

	void showNewPinTip() {
		showTip(R.string.errNewPin);
	}

	void showRePinTip() {
		showTip(R.string.errRePin);
	}

	/**
	 * Empties all three fields but leaves the stored strings unchanged.
	 */
	public void cleanInput() {
		username.getText().clear();
		password.getText().clear();
		newPass.getText().clear();

	}

	public void showTip(int tipID) {
		TlcyTipDialog dialog = new TlcyTipDialog(this, context);
		dialog.setTitleText(context.getString(R.string.userTip));
		dialog.setMessageText(context.getString(tipID));
		dialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
		dialog.show();
	}
	/**
	 * 显示注册结果
	 * 
	 * @param result
	 */
	public void showRegResult(String result) {
		TlcyTipDialog dialog = new TlcyTipDialog(this, context);
		dialog.setTitleText(context.getString(R.string.userTip));
		dialog.setMessageText(result);
		dialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
		dialog.show();
	}

	public void showReging() {
		// The spinner is created once and reused. Touch cannot cancel it, and its key events go to
		// onKey below.
		if (reging == null) {
			reging = new ProgressDialog(context);
			reging.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			reging.setCancelable(false);
			reging.setOnKeyListener(this);
			reging.setMessage(context.getString(R.string.registering));
		}
		reging.show();
	}
	/**
	 * Does nothing when no spinner has been created or when it is already hidden.
	 */
	public void disReging(){
		if (reging != null && reging.isShowing()) {
			reging.dismiss();
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// These keys close the dialog and send message 25
		// only while it is showing.
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == 73) && (reging != null && reging.isShowing())) {
			reging.dismiss();
			manager.sendEmptyMessage(25);
		}
		// Returning true consumes every key event while the spinner is up, including keys that do
		// not close it.
		return true;
	}
}
