/*
 * Shows an activation form with a phone number field and an activation code field. The constructor
 * sends clicks from the back, home and buy buttons to this class and caps both fields. A buy click
 * is checked first, the trimmed values are stored in cellNum and activePin, and then a
 * confirmation dialog is shown whose OK button posts message 32 to the manager. showBuying and
 * disBuying show and hide one reused spinner, and setActivationCode lets other code fill in the
 * code field.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

/**
 * 用户激活
 * 
 * 
 */
public class UserActiveDC extends BaseDC implements DialogInterface.OnKeyListener{
	ProgressDialog buying;
	LinearLayout layout;
	Button home;
	TextView textView;
	Button buyButton; //激活按钮
	/**
	 * Field initializers run after the superclass constructor, so this lookup sees the views set
	 * up by super(context, resID, manager).
	 */
	Button backButton = (Button) findViewById(R.id.back); //返回
	TextView numTextView; //帐号文本框
	TextView pinTextView; //密码文本框
	EditText numEditText; //帐号输入框
	EditText pinEditText; //密码输入框

	public UserActiveDC(Context context, int resID, BaseManager manager) {
		super(context, resID, manager);
		backButton.setTypeface(getTypeFace());
		backButton.setText("返回");

		home = (Button) findViewById(R.id.home);
		home.setTypeface(getTypeFace());
		home.setText("首页");
		home.setOnClickListener(this);

		backButton.setOnClickListener(this);
		
		buyButton = (Button) findViewById(R.id.activeBuy);
		buyButton.setTypeface(getTypeFace());
		buyButton.setText("购买");
		buyButton.setOnClickListener(this);

		numTextView = (TextView) findViewById(R.id.activeNumTextView);
		pinTextView = (TextView) findViewById(R.id.activePinTextView);
		numEditText = (EditText) findViewById(R.id.activeNumEditText);
		pinEditText = (EditText) findViewById(R.id.activePinEditText);

		// The number field holds at most 11 characters and the code field at most 32.
		numEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		pinEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });

	}

	/**
	 * Both stay null until a buy click passes the checks, and they keep their last value after
	 * cleanInput.
	 */
	public String cellNum = null;
	public String activePin = null;

	void showNumTip() {
		showTip(R.string.userTip5);
	}

	void showPinTip() {
		showTip(R.string.userTip6);
	}

	public void cleanInput() {
		numEditText.getText().clear();
		pinEditText.getText().clear();
	}

	void showTip(int tipID) {
		TlcyTipDialog dialog = new TlcyTipDialog(this, context);
		dialog.setTitleText(context.getString(R.string.userTip));
		dialog.setMessageText(context.getString(tipID));
		dialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
		dialog.show();
	}

	
	public void showTip(String title, String msg) {
		TlcyTipDialog dialog = new TlcyTipDialog(this, context);
		dialog.setTitleText(title);
		dialog.setMessageText(msg);
		dialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
		dialog.show();
	}
	public void showBuying() {
		// The spinner is created on first use and then reused. It cannot be cancelled, and onKey
		// consumes its keys, so only disBuying closes it.
		if (buying == null) {
			buying = new ProgressDialog(context);
			buying.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			buying.setCancelable(false);
			buying.setOnKeyListener(this);
			buying.setMessage(context.getString(R.string.userActingTip));
		}
		buying.show();
	}
	public void disBuying(){
		if (buying != null && buying.isShowing()) {
			buying.dismiss();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralnenix.dc.BaseDC#onClicked(android.view.View)
	 */
	@Override
	public void onClicked(View v) {
		// The checks run only for the buy button. Because the field is capped at 11 characters,
		// the number must be exactly 11 characters long; for example, 10 digits shows the number
		// tip and returns before the switch.
		if (v.getId() == R.id.activeBuy) {
			if (numEditText.getText() == null || numEditText.getText().toString().length() < 11) {
				showNumTip();
				return;
			}
			cellNum = numEditText.getText().toString().trim();

			// The code needs at least 2 characters, counted before trimming.
			if (pinEditText.getText() == null || pinEditText.getText().toString().length() < 2) {
				showPinTip();
				return;
			}
			activePin = pinEditText.getText().toString().trim();
		}

		switch (v.getId()) {
		case R.id.back:
			manager.sendEmptyMessage(31);
			break;
		case R.id.home:
			manager.quitToMainDC();
			break;
		case R.id.activeBuy:
			activeBuy();
			break;

		default:
			break;
		}
	}
	private void activeBuy() {
		TlcyTipDialog dialog = new TlcyTipDialog(this, context);
		dialog.setTitleText(context.getString(R.string.userTip));
		dialog.setMessageText(context.getString(R.string.sureactive)); //激活对话框
		// Only the OK button gets a listener here; it posts message 32 and then closes this
		// dialog.
		dialog.setPositiveMethod(context.getString(R.string.userTipOk), context.getString(R.string.userTipCancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				manager.sendEmptyMessage(32);
				dialog.cancleDialog();
			}
		}, null);
		dialog.show();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Consumes every key, so neither back nor any other key closes the spinner.
		return true;
	}

	
	/**
	 * Replaces the text in the code field; the stored activePin changes only on the next buy click
	 * that passes the checks.
	 */
	public void setActivationCode(String activiationcode){
		pinEditText.setText(activiationcode);
		pinEditText.invalidate();
	}
}
