/*
 * Registration form for an account on an outside check-in service. A press on the register button
 * runs its checks in order: a name of 4 to 12 characters, a password of at least 4, a matching
 * confirmation, an email containing '@', then a province other than the placeholder entry. The
 * first failure shows a tip and returns. Only after all checks pass does the register id reach
 * manager.onClicked, with the trimmed values left in the public fields; other clicks go straight
 * there. Each onShow empties the inputs and resets the spinner.
 */
package com.ralnenix.dc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcySpinner;
import com.ralnenix.widget.TlcyTipDialog;

/**
 *意図：JiePangアカウントを登録
 *
 */

public class SettingJiePRegDC extends BaseDC implements DialogInterface.OnKeyListener,
		android.view.View.OnClickListener {

	private EditText jpUsername, jpassword, qrejpassword, jpemail;
	private Button jpRegist, backButton;
	/**
	 *ログインするユーザー名
	 */
	public String jpUserNames = null,
	/**
	 *ユーザーパスワード
	 */
	jpPasswords = null,
	/**
	 *電子メールアドレス
	 */
	emails = null,
	/**
	 *市
	 */
	citys = null;
	/**
	 * 省の選択
	 */
	private TlcySpinner citySpinner;
	/**
	 * 登録を待つ
	 */
	public ProgressDialog rigistering;

	public SettingJiePRegDC(Context context, int resource, BaseManager manager) {
		super(context, resource, manager);
		findViewById(R.id.home).setOnClickListener(this);
		jpUsername = (EditText) findViewById(R.id.jpUsername);
		jpassword = (EditText) findViewById(R.id.jpassword);
		// Only the password and email boxes get the 50-character cap.
		jpassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
		qrejpassword = (EditText) findViewById(R.id.qrejpassword);
		jpemail = (EditText) findViewById(R.id.jpemail);
		jpemail.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
		jpRegist = (Button) findViewById(R.id.jpRegist);
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		jpRegist.setOnClickListener(this);
		jpassword.setFocusable(true);

		citySpinner = (TlcySpinner) findViewById(R.id.jpcurrentCitySpinner);
		// Both array arguments come from R.array.provicevalue; cleanInput repeats this same call
		// to reset the spinner.
		citySpinner.init(context.getResources().getStringArray(
				R.array.provicevalue), context.getResources().getStringArray(
				R.array.provicevalue), 0);

		citySpinner.setButton(context.getString(R.string.userBack));
	}

	@Override
	public void onClicked(View v) {

		if (v.getId() == R.id.jpRegist) {
			// Length counts after trimming: "  bob  " becomes "bob", length 3, and is rejected,
			// while "alice" passes.
			if (jpUsername.getText() == null
					|| jpUsername.getText().toString().trim().length() < 4
					|| jpUsername.getText().toString().trim().length() > 12) {
				showNameTip();
				return;
			} else {
				jpUserNames = jpUsername.getText().toString().trim();
			}

			// At least 4 characters, counted after trimming; the stored value is trimmed.
			if (jpassword.getText() == null
					|| jpassword.getText().toString().trim().length() < 4) {
				showPasswordTip();
				return;
			} else {
				jpPasswords = jpassword.getText().toString().trim();
			}

			// Fails when the confirmation is shorter than 4 after trimming or differs from the
			// stored, trimmed password; "pass1 " matches "pass1".
			if (qrejpassword.getText() == null
					|| qrejpassword.getText().toString().trim().length() < 4
					|| !qrejpassword.getText().toString().trim()
							.equals(jpPasswords)) {
				// Only a box with no characters at all keeps the password and shows jpuserTip6; a
				// short or mismatched confirmation clears both boxes.
				if(qrejpassword.getText()!=null&&qrejpassword.getText().toString().length() == 0){
					showTip(R.string.jpuserTip6);
				}else{
					jpassword.getText().clear();
					qrejpassword.getText().clear();
					showQurPasswordTip();
				}
				
				return;
			}

			// Needs 4 or more trimmed characters with an '@' anywhere and no dot, so "ab@c" passes
			// while "a@b", at 3 characters, fails.
			if (jpemail.getText() == null
					|| jpemail.getText().toString().trim().length() < 4
					|| !jpemail.getText().toString().trim().contains("@")) {
				showEmailTip();
				return;
			} else {
				emails = jpemail.getText().toString().trim();
			}
			// A null selection skips the placeholder test and is accepted.
			citys = citySpinner.getSelectedValue();
			if (citys != null && citys.equals("选择省份")) {
				showTip(R.string.jpuserTip5);
				return;
			}
		}
		// Each early return above keeps a failing register click from reaching the manager; other
		// buttons reach here without checks.
		manager.onClicked(v.getId());
	}

	void showNameTip() {

		showTip(R.string.jpuserTip1);
	}

	void showPasswordTip() {
		showTip(R.string.jpuserTip2);
	}

	void showQurPasswordTip() {

		showTip(R.string.jpuserTip3);

	}

	void showEmailTip() {
		showTip(R.string.jpuserTip4);
	}

	void showTip(int tipStrId) {
		TlcyTipDialog dialog = new TlcyTipDialog(this, context);
		dialog.setTitleText(context.getString(R.string.userTip));
		dialog.setMessageText(context.getString(tipStrId));
		dialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
		dialog.show();
	}

	/**
	 * Built once and reused; it is not cancellable, so Back is handled by onKey.
	 */
	public void showRegistering() {
		if (rigistering == null) {
			rigistering = new ProgressDialog(context);
			rigistering.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			rigistering.setCancelable(false);
			rigistering.setOnKeyListener(this);
			rigistering.setMessage(context.getString(R.string.jpuserRegisterTip));
		}
		rigistering.show();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		/***
		 * 获取back返回键
		 */
		if (keyCode == KeyEvent.KEYCODE_BACK||keyCode==73) {
			// Dismisses on Back or key 73 without any message to the manager, unlike RegisterDC's
			// spinner.
			rigistering.dismiss();
		}
		// Every key is consumed while the dialog is up.
		return true;
	}

	public void cleanInput() {
		/**清除EditText中原有文本*/
		jpUsername.getText().clear();
		jpassword.getText().clear();
		qrejpassword.getText().clear();
		jpemail.getText().clear();
		/**重置城县Spinner为初始状态*/
		citySpinner.init(context.getResources().getStringArray(R.array.provicevalue), 
				context.getResources().getStringArray(
				R.array.provicevalue), 0);
		citySpinner.setButton(context.getString(R.string.userBack));
	}
	
	@Override
	public void onShow() {
		// Runs on each show, so the form always opens empty with the spinner reset.
		cleanInput();
	}
}
