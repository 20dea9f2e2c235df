package com.ralnenix.engine;

import android.content.Context;

import com.ralnenix.manager.ActiveManager;

/**
 * Billing stand-in for the Alipay payment app ("mobile_sp"), which cannot be had here: the app is
 * not installed and nothing is paid. Only a test's own call may set {@link #installed} and {@link #paid};
 * pay then hands ActiveManager (message 42) the app's reply, unpaid unless paid is set.
 */
public class UserAlipayEngine {

	/** Whether the payment app is installed: false unless a test sets it. */
	public static boolean installed = false;

	/** Whether the app pays: false unless a test sets it. */
	public static boolean paid = false;

	Context context;

	public UserAlipayEngine(Context context) {
		this.context = context;
	}

	public boolean isMobile_spExist() {
		return installed;
	}

	/**
	 * Returns whether the payment went to the app; its answer arrives as message 42
	 * ("memo={...};result={...}").
	 */
	public boolean pay(ActiveManager manager, int amount) {
		if (!installed)
			return false;
		manager.obtainMessage(42, paid ? "memo={支付成功" + amount + "元};result={9000}"
				: "memo={支付未完成，未扣款};result={6001}").sendToTarget();
		return true;
	}

	/** There is no app to install here. */
	public void installAlipay() {
	}

	/** No payment is ever pending. */
	public void cancle() {
	}
}
