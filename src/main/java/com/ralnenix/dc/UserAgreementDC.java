/*
 * Shows agreement text with a read checkbox and an OK button, both hidden until update supplies
 * non-blank text. OK posts message 3 only when the checkbox is checked; otherwise an alert asks
 * the user to agree. Back and home go through the shared Application.activeManager rather than the
 * manager passed in.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

public class UserAgreementDC extends BaseDC {

	private Button backButton = null;
	public TextView textView;
	Button okButton;
	RelativeLayout layout1, layout2;
	RelativeLayout layout;

	TlcyTipDialog dialog;
	/**
	 * This initializer runs after the superclass constructor returns, so the lookup sees the views
	 * built from resID.
	 */
	Button homeButton = (Button) findViewById(R.id.home);

	CheckBox readCheckBox;
	ScrollView scrollView;
	TextView serviceTip;

	public UserAgreementDC(Context context, int resID, BaseManager manager) {
		super(context, resID, manager);
		homeButton.setTypeface(getTypeFace());
		homeButton.setText("首页");
		layout1 = (RelativeLayout) findViewById(R.id.argeementTop);

		backButton = (Button) findViewById(R.id.back);
		backButton.setTypeface(getTypeFace());
		backButton.setText("返回");
		readCheckBox = (CheckBox) findViewById(R.id.agreementReadCheckBox);
		scrollView = (ScrollView) findViewById(R.id.agreementScrool);
		textView = (TextView) findViewById(R.id.agreementText);
		okButton = (Button) findViewById(R.id.agreementOK);
		okButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);

		// 协议内容加载前隐藏
		readCheckBox.setVisibility(View.INVISIBLE);
		okButton.setVisibility(View.INVISIBLE);

	}

	public void update(String content) {
		// Null or blank content is ignored, which leaves the previous text and the current
		// visibility of the checkbox and OK button unchanged.
		if (content == null || content.trim().equals(""))
			return;
		textView.setText(content);
		readCheckBox.setVisibility(View.VISIBLE);
		okButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.back:
			Application.activeManager.back();
			break;
		case R.id.home:
			// mainDC is cleared before quitToMainDC is called on the same manager.
			Application.activeManager.mainDC = null;
			Application.activeManager.quitToMainDC();
			break;

		case R.id.agreementOK:
			// An unchecked box shows the alert and posts nothing.
			if (!readCheckBox.isChecked()){
				showAlert();
				break;
			}
			manager.sendEmptyMessage(3);

			break;
		default:
			break;
		}
	}

	public void showAlert() {
		TlcyTipDialog dialog = new TlcyTipDialog(this, context);
		dialog.setTitleText(context.getString(R.string.userTip));
		dialog.setMessageText(context.getString(R.string.plsAgreement));
		dialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
		dialog.show();
	}

	public void setServiceTip(String tip) {
	}

}
