/*
 * Lets the user pick a payment amount and start an Alipay purchase. The constructor replaces the
 * radio group's children with one button per entry of ActiveManager.aqzfList, using the amount as
 * the button id, so the checked id is itself the amount. A buy click checks the selection and the
 * network, then a confirmation dialog posts message 44 with the amount as arg1. A reused progress
 * dialog and a reused not-installed dialog report back through messages 50 and 41.
 */
package com.ralnenix.dc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralnenix.engine.Utils;
import com.ralnenix.manager.ActiveManager;
import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

/**
 * 支付宝界面
 * 
 * 
 */
public class UserAlipayDC extends BaseDC implements DialogInterface.OnClickListener,DialogInterface.OnKeyListener {
	
	Button home, backButton, buyButton;
	RadioGroup radioGroup;
	TlcyTipDialog dialog;
	ProgressDialog mProgress = null; 
	private TlcyTipDialog alipayNotExist;
	
	private int money=0;

	public UserAlipayDC(Context context, int resID, BaseManager manager) {
		super(context, resID, manager);

		findViewById(R.id.home).setOnClickListener(this);

		backButton = (Button) findViewById(R.id.back);
		backButton.setTypeface(getTypeFace());
		backButton.setText("返回");
		backButton.setOnClickListener(this);

		buyButton = (Button) findViewById(R.id.alipayBuy);
		buyButton.setTypeface(getTypeFace());
		buyButton.setText("购买");
		buyButton.setOnClickListener(this);
		
		radioGroup = (RadioGroup) findViewById(R.id.alipaySele);
		// Any buttons defined in the layout are removed, so the group holds only the generated
		// ones.
		radioGroup.removeAllViews();
		addRadioButton();

		home = (Button) findViewById(R.id.home);
		home.setTypeface(getTypeFace());
		home.setText("首页");
		home.setOnClickListener(this);
	}

	// 每个金额一个单选按钮，按钮id即金额
	private void addRadioButton() { 
		for (int i=0;i<ActiveManager.aqzfList.size();i++) {
			RadioButton rButton = new RadioButton(context);
			rButton.setButtonDrawable(R.drawable.radios_button);
			// Index 1 of each entry is the amount and must parse as an int, or the constructor
			// throws NumberFormatException. For example, the entry {"X", "30"} gives id 30 and the
			// text "30元(X)".
			rButton.setId(Integer.parseInt(ActiveManager.aqzfList.get(i)[1]));
			rButton.setTextColor(Color.rgb(57, 40, 2));
			rButton.setText(ActiveManager.aqzfList.get(i)[1]+"元("+ActiveManager.aqzfList.get(i)[0]+")");
			radioGroup.addView(rButton);
		}
	}

	
	
	
	
	/**
	 * 显示未安装支付宝
	 */
	public void showAlipayNotExit() {
		// The dialog is built once and shown again on later calls; its OK button posts message 41
		// and closes it.
		if(alipayNotExist==null){
			alipayNotExist = new TlcyTipDialog(this, context);
			alipayNotExist.setTitleText(context.getString(R.string.userTip));
			alipayNotExist.setMessageText(context.getString(R.string.alipayInstallTip));
			alipayNotExist.setPositiveMethod(context.getString(R.string.userTipOk), context.getString(R.string.userTipCancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					manager.sendEmptyMessage(41);
					alipayNotExist.cancleDialog();
				}
			}, null);
		}
		alipayNotExist.show();
	}


	public void showTip(String msg) {
		TlcyTipDialog dialog = new TlcyTipDialog(this, context);
		dialog.setTitleText(context.getString(R.string.userTip));
		dialog.setMessageText(msg);
		dialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
		dialog.show();
	}
	
	public void showOnBuying() {
		// The dialog is created on first use and cannot be cancelled, and its keys go to onKey.
		if (mProgress == null) {
			mProgress = new ProgressDialog(context);
			mProgress.setTitle(R.string.userTip);
			mProgress.setMessage(context.getString(R.string.requestBill));
			mProgress.setIndeterminate(false);
			mProgress.setCancelable(false);
			mProgress.setOnKeyListener(this);
		}
			mProgress.show();
		
	}

	public void disBuying() {
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}

	@Override
	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.back:
			manager.sendEmptyMessage(43);
			break;
		case R.id.home:
			manager.quitToMainDC();
			break;
		case R.id.alipayBuy:
			money = 0;
			// getCheckedRadioButtonId returns -1 when nothing is checked, so the check below
			// catches both an empty selection and a non-positive amount.
			money = radioGroup.getCheckedRadioButtonId();
			if (money <= 0) {
				showTip(context.getString(R.string.userTip3));
			} else {
				// With no network, the tip is shown and no confirmation dialog opens.
				if(!Utils.isNetworkValidate()){
					showTip("网络不可用，请检查您的网络设置！");
					break;
				}
				dialog = new TlcyTipDialog(this, context);
				dialog.setTitleText(context.getString(R.string.userTip));
				dialog.setMessageText(context.getString(R.string.surebuy));
				dialog.setPositiveMethod(context.getString(R.string.userTipOk), context.getString(R.string.userTipCancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// money is read from the field when OK is pressed, so it carries the
						// amount chosen at the most recent buy click.
						manager.sendMessage(manager.obtainMessage(44, money, 0));
						dialog.cancleDialog();
					}
				}, null);
				dialog.show();
			}
			break;
		default:
			break;
		}
	}

	public void cleanInput() {
		radioGroup.clearCheck();
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Posts the same message 41 that the not-installed dialog's OK button posts, whichever
		// button was pressed.
		manager.sendEmptyMessage(41); //无支付宝
	}
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// 4 is KeyEvent.KEYCODE_BACK. On these keys, message 50 is posted before the progress
		// dialog is dismissed, and returning true consumes every key.
		if ((keyCode == 4||keyCode == 73)) {
			manager.sendEmptyMessage(50);
			disBuying();
		}
		return true;
	}
}
