package com.ralnenix.Utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

public class CDMAUtils {
	/**
	 * Sends the text and broadcasts sentAction and deliveredAction as the radio reports them.
	 * Returns false when the send cannot be started.
	 */
	public static boolean sendSMS(Context c, String to, String text, String sentAction, String deliveredAction) {
		try {
			PendingIntent sentPI = PendingIntent.getBroadcast(c, 0, new Intent(sentAction), 0);
			PendingIntent deliverPI = PendingIntent.getBroadcast(c, 0, new Intent(deliveredAction), 0);
			SmsManager.getDefault().sendTextMessage(to, null, text, sentPI, deliverPI);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
