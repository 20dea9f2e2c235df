/*
 * Runs the phone-bill payment screen. The manager fills the province spinner through initSpinner
 * and the status text through setText. The buy button passes through phonePay's checks to a
 * confirmation dialog that posts message 22 with the chosen province value. showBuying and
 * disBuying show and hide one reused progress dialog that swallows keys; back posts empty message
 * 21.
 */
package com.ralnenix.dc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnenix.Utils.Utils;
import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcySpinner;
import com.ralnenix.widget.TlcyTipDialog;

public class UserSMSDC extends BaseDC implements DialogInterface.OnKeyListener {
	TextView textViewTitle ;
	Button backButton = (Button) findViewById(R.id.back);
	Button buyButton;
	private TlcySpinner provinceSpinner;
	TextView phonepayinfoText;
	ProgressDialog buying;
	Button home;
	public String cellNum = null;
	public String activePin = null;

	public UserSMSDC(Context context, int layoutID, BaseManager manager) {
		super(context, layoutID, manager);
		backButton.setTypeface(getTypeFace());
		backButton.setText("返回");
		buyButton = (Button) findViewById(R.id.phonepaybutton);
		buyButton.setTypeface(getTypeFace());
		buyButton.setText("购买");
		provinceSpinner = (TlcySpinner) findViewById(R.id.selprovincespinner);
		phonepayinfoText = (TextView) findViewById(R.id.phonepayinfo);
	
		backButton.setOnClickListener(this);
		buyButton.setOnClickListener(this);
		home=(Button)findViewById(R.id.home);
		home.setTypeface(getTypeFace());
		home.setText("首页");
		home.setOnClickListener(this);
	}

	public void showTip(String title, String msg) {
		final TlcyTipDialog dialog = new TlcyTipDialog(this, context);
		dialog.setTitleText(title);
		dialog.setMessageText(msg);
		dialog.setOnlyOkPositiveMethod(context
				.getString(R.string.userTipOk));
		dialog.show();
	}

	public View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

		}
	};

	public void setText(String text) {
		phonepayinfoText.setText(text);
		phonepayinfoText.invalidate();
	}

	/**
	 * The progress dialog is built on the first call and reused; later calls only swap its message
	 * to the string resource id passed in.
	 */
	public void showBuying(int id) {
		if (buying == null) {
			buying = new ProgressDialog(context);
			buying.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Not cancelable, and with this class as key listener every key is consumed, so only
			// disBuying closes it.
			buying.setCancelable(false);
			buying.setOnKeyListener(this);
		}
		buying.setMessage(context.getString(id));
		buying.show();
	}

	public void disBuying() {
		// Does nothing if the dialog was never created or is already hidden.
		if (buying != null && buying.isShowing()) {
			buying.dismiss();
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning true marks every key event as handled, including back.
		return true;
	}

	@Override
	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.back:
			manager.sendEmptyMessage(21);
			break;
		case R.id.home:
            manager.quitToMainDC();
            break;
		case R.id.phonepaybutton:
			phonePay();
			break;
		}
	}

	private void phonePay() {
		// Captured as final so the confirm listener sends the selection made at click time, even
		// if the spinner changes while the dialog is open.
		final String value = provinceSpinner.getSelectedValue();

		// Checks run in order: a null IMSI shows the simnotexist tip, then a value of "0" shows
		// the selectpayprovince tip. Only past both does the confirmation dialog appear.
		if (Utils.getIMSI() == null) {
			showTip(context.getString(R.string.userTip),
					context.getString(R.string.simnotexist));
			return;
		} else if (value.equals("0")) {
			showTip(context.getString(R.string.userTip),
					context.getString(R.string.selectpayprovince));
			return;
		} else {

			final TlcyTipDialog dialog = new TlcyTipDialog(this, context);
			dialog.setTitleText(context.getString(R.string.userTip));
			dialog.setMessageText(context.getString(R.string.surepay));

			dialog.setPositiveMethod(context
					.getString(R.string.userTipOk), context
					.getString(R.string.userTipCancel),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							manager.sendMessage(manager.obtainMessage(22, value));
							dialog.cancleDialog();
						}
					}, null);
			dialog.show();
		}
	}

	public void initSpinner(String[] names, String[] values) {
		// Index 0 is selected initially, so the first names/values pair is the default; if its
		// value is "0", phonePay treats the province as not yet chosen.
		provinceSpinner.init(names, values, 0);
		provinceSpinner.setButton(context.getString(R.string.userBack));
	}
}
