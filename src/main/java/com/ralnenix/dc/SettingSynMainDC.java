/*
 * Shows and manages two linked-account bindings, keeping each binding in the "tongbuUsers"
 * preferences, where the string "false" marks an account as unbound. onShow reads those
 * preferences to fill the name labels and to switch each button between bind and unbind text. A
 * click on a bound account's button asks for confirmation, clears the stored binding, shows a
 * success tip and calls onShow again to refresh. Any other click, including a click on an unbound
 * account's button, goes to the manager by view id.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnenix.Utils.Utils;
import com.ralnenix.manager.BaseManager;
import com.ralnenix.manager.SettingSynManager;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

public class SettingSynMainDC extends BaseDC
{
	Button jpSynBtn;
	Button tbSynBtn;
	TextView jpUser;
	TextView tbUser;
	/**
	 * Field initializers run after the super constructor returns and before the constructor body,
	 * so this lookup happens after BaseDC's constructor and before back is styled below.
	 */
	public Button back = (Button) this.findViewById(R.id.back);
	public Button home;
	Button tbXinjian;
	public SettingSynMainDC(Context context, int layoutID, BaseManager manager)
	{
		super(context, layoutID, manager);
		back.setTypeface(this.getTypeFace());
		back.setText("返回");
		back.setOnClickListener(this);
		home = (Button) this.findViewById(R.id.home);
		home.setTypeface(this.getTypeFace());
		home.setText("首页");
		home.setOnClickListener(this);
		jpSynBtn = (Button) this.findViewById(R.id.jpSynBtn2);
		tbSynBtn = (Button) this.findViewById(R.id.taobaoSynBtn2);
		jpUser = (TextView) this.findViewById(R.id.jpuser);
		tbUser = (TextView) this.findViewById(R.id.taobaouser);
		// 添加淘宝商城新建
		tbXinjian = (Button) this.findViewById(R.id.tbXinjian);

		jpSynBtn.setOnClickListener(this);
		tbSynBtn.setOnClickListener(this);
		tbXinjian.setOnClickListener(this);
	}

	@Override
	public void onClicked(View v)
	{
		// The binding is read from preferences at click time, so an unbound account falls through
		// to the manager's handler instead of opening the unbind dialog.
		if (v == jpSynBtn && isJiePangtongbu())
		{
			final TlcyTipDialog d = new TlcyTipDialog(this, context);
			d.setTitleText(context.getString(R.string.userTip));
			d.setMessageText("确认要解除账号绑定吗？");
			d.setPositiveMethod(context.getString(R.string.userOK),
					context.getString(R.string.userCancel),
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Preferences are cleared before onShow runs, so the refresh already
							// sees the account as unbound and relabels the button.
							jiechuJiePangTongbu();
							final TlcyTipDialog dialog = new TlcyTipDialog(
									SettingSynMainDC.this, context);
							dialog.setTitleText(context
									.getString(R.string.userTip));
							dialog.setMessageText("账号解除成功！");
							dialog.setOnlyOkPositiveMethod(context
									.getString(R.string.userTipOk));
							dialog.show();
							// UI更新
							SettingSynMainDC.this.onShow();
							d.cancleDialog();
						}
					}, null);
			d.show();
		} else if (v == tbSynBtn && isTaobaotongbu())
		{
			final TlcyTipDialog d = new TlcyTipDialog(this, context);
			d.setTitleText(context.getString(R.string.userTip));
			d.setMessageText("确认要解除账号绑定吗？");
			d.setPositiveMethod(context.getString(R.string.userOK),
					context.getString(R.string.userCancel),
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							jiechuTaobaoTongBu();
							final TlcyTipDialog dialog = new TlcyTipDialog(
									SettingSynMainDC.this, context);
							dialog.setTitleText(context
									.getString(R.string.userTip));
							dialog.setMessageText("账号解除成功！");
							dialog.setOnlyOkPositiveMethod(context
									.getString(R.string.userTipOk));
							dialog.show();
							SettingSynMainDC.this.onShow();
							d.cancleDialog();
						}
					}, null);

			d.show();

		} else
		{
			manager.onClicked(v.getId());

		}

	}

	@Override
	public void onShow()
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"tongbuUsers", Context.MODE_APPEND);
		// A missing key yields the default "false", so with no saved data both accounts show as
		// unbound.
		String jpUserName = sharedPreferences.getString("jpUser", "false");
		String tbUserName = sharedPreferences.getString("taoBaoUser", "false");
		if (jpUserName.equals("false"))
		{
			jpUser.setText(R.string.acountDefault);
			jpSynBtn.setText("绑定账号");
		} else
		{
			// The name shown comes from a separate key, and "***" appears if the flag is set but
			// no name was stored.
			jpUserName = sharedPreferences.getString("jusername", "***");
			jpUser.setText(jpUserName);
			jpSynBtn.setText("解除绑定");
		}
		if (tbUserName.equals("false"))
		{
			tbUser.setText(R.string.acountDefault);
			tbSynBtn.setText("绑定账号");
		} else
		{
			// jpUserName is reused here to hold the second account's name, and the label reads
			// "false" if that key is absent.
			jpUserName = sharedPreferences.getString("tusername", "false");
			tbUser.setText(jpUserName);
			tbSynBtn.setText("解除绑定");
		}
		invalidate();
	}

	/**
	 * Returns true for any stored value other than the exact string "false", including an empty
	 * string.
	 */
	public boolean isJiePangtongbu()
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"tongbuUsers", Context.MODE_APPEND);
		String jpUserName = sharedPreferences.getString("jpUser", "false");
		if (jpUserName.equals("false"))
			return false;
		else
			return true;
	}

	public boolean isTaobaotongbu()
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"tongbuUsers", Context.MODE_APPEND);
		String tbUserName = sharedPreferences.getString("taoBaoUser", "false");
		if (tbUserName.equals("false"))
			return false;
		else
			return true;
	}
	
	public void jiechuTaobaoTongBu()
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"tongbuUsers", Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Resets the flag to the "false" sentinel that onShow and isTaobaotongbu test for, and
		// blanks the stored name.
		editor.putString("taoBaoUser", "false");
		editor.putString("tusername", "");
		editor.commit();

		// Also blanks every field of the separate "UserSession" preferences, so later reads of
		// that session get empty strings instead of old values.
		SharedPreferences UserSession = context.getSharedPreferences(
				"UserSession", Context.MODE_APPEND);
		SharedPreferences.Editor editor2 = UserSession.edit();
		editor2.putString("token", "");
		editor2.putString("sid", "");
		editor2.putString("ecode", "");
		editor2.putString("nick", "");
		editor2.putString("time", "");
		editor2.putString("topsession", "");
		editor2.commit();
		// 取消淘宝云同步
		((SettingSynManager) manager).settingSynengine.isAuthorization = false;
		Utils.doDefaultTaoBaoSid(context);
	}
	
	public void jiechuJiePangTongbu()
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"tongbuUsers", Context.MODE_APPEND);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		// Only the flag is reset and "jusername" stays stored, which onShow ignores because it
		// checks the flag first.
		edit.putString("jpUser", "false");
		edit.commit();
	}

}
