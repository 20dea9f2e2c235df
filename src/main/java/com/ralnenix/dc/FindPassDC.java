/*
 * Builds the forgotten-password form and turns its button clicks into manager messages. It passes
 * -1 to BaseDC as the layout, inflates the real layout itself and adds it as a child. Home sends
 * message 29 and back sends message 0. Confirm copies both fields into public strings and checks
 * them in order; it either shows a tip dialog and stops or sends message 10.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

public class FindPassDC extends BaseDC
{
	private LayoutInflater inflater = null;
	private RelativeLayout layout = null;

	private EditText username = null;
	private EditText email = null;
	private Button back = null;
	private Button confirm = null;
	private Button home=null;
	public String usernameString = "";
	public String emailString = "";

	public FindPassDC(Context context, int layoutId, BaseManager manager)
	{
		// The real layoutId is not handed to the base class; it is inflated below and attached
		// with addView at the end of the constructor.
		super(context, -1, manager);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (RelativeLayout) inflater.inflate(layoutId, null);
		username = (EditText) layout.findViewById(R.id.lgFindPWName);
		email = (EditText) layout.findViewById(R.id.lgFindEmail);
		// Both fields accept at most 50 characters.
		username.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
		email.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
		
		back = (Button) layout.findViewById(R.id.back);
		back.setTypeface(getTypeFace());
		back.setText("返回");
		home=(Button)layout.findViewById(R.id.home);
		home.setTypeface(getTypeFace());
		home.setText("首页");
		home.setOnClickListener(this);
		
		confirm = (Button) layout.findViewById(R.id.lgFindConfirm);
		back.setOnClickListener(this);
		confirm.setOnClickListener(this);
		this.addView(layout);
	}

	public void showTip(int id)
	{
		TlcyTipDialog dialog = new TlcyTipDialog(this, context);
		dialog.setTitleText(context.getString(R.string.userTip));
		dialog.setMessageText(context.getString(id));
		dialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
		dialog.show();
	}

	@Override
	public void onClicked(View v)
	{
		switch (v.getId())
		{
		case R.id.home:
			 manager.sendEmptyMessage(29);
			break;
		case R.id.back:
			manager.sendEmptyMessage(0);
			break;
		case R.id.lgFindConfirm:
			// The inputs are stored before validation, so the public fields hold the latest text
			// even when a tip dialog stops the flow.
			emailString = email.getText().toString();
			usernameString = username.getText().toString();
			// Both fields are empty.
			if (usernameString.length() <= 0 && emailString.length() <= 0)
			{
				TlcyTipDialog dialog = new TlcyTipDialog(this, context);
				dialog.setMessageText("请输入登录天籁传音的用户名或邮箱");
				dialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
				dialog.show();
				return;
			}
			// Only an email is given, and it must contain @. An email of abc fails here.
			if (usernameString.length() <= 0 && !emailString.contains("@"))
			{
				TlcyTipDialog dialog = new TlcyTipDialog(this, context);
				dialog.setMessageText(context.getString(R.string.errEmail));
				dialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
				dialog.show();
				return;
			}
			// Both fields are given, and the email still needs @. For example, bob with x fails
			// and bob with a@b passes. A user name with an empty email passes every check.
			if (usernameString.length() > 0 && emailString.length() > 0)
			{
				if (!emailString.contains("@"))
				{
					TlcyTipDialog dialog = new TlcyTipDialog(this, context);
					dialog.setMessageText(context.getString(R.string.errEmail));
					dialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
					dialog.show();
					return;
				}
			}

			Message msg = new Message();
			msg.what = 10;
			manager.sendMessage(msg);
			break;
		default:
			break;
		}
	}
}
