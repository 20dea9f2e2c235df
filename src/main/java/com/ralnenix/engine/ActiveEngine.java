/*
 * Sends recharge requests and text messages on behalf of ActiveManager. szfBuy, yeeBuy and
 * activeBuy encode their parameters with Json into the shared urlString and start a thread on this
 * Runnable. run checks sign-in, calls the server, and reports through manager.onBuyResult,
 * updating Configs.coin on success. Both sendSMS methods send text messages and follow progress
 * through broadcast receivers. getZFSMmsg fetches payment options on its own thread into static
 * lists in ActiveManager and into Configs.SMS.
 */
package com.ralnenix.engine;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.Log;

import com.ralnenix.Utils.CDMAUtils;
import com.ralnenix.Utils.HttpUtils;
import com.ralnenix.Utils.Json;
import com.ralnenix.Utils.LogInfo;
import com.ralnenix.Utils.Utils;
import com.ralnenix.manager.ActiveManager;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActiveEngine implements Runnable {
ActiveManager manager;
/**
 * Request path and query for the next run. Each buy method writes it just before starting a thread
 * that reads it.
 */
String urlString = null;
/**
 * rs and finish carry the outcome of a send, and finish becomes true once the result is known.
 */
public boolean rs = false;
public boolean finish = false;
public List<String[]> provinces = new ArrayList<String[]>();
	public ActiveEngine(ActiveManager userManager) {
		this.manager = userManager;
	}

	/**
	 * 充值卡购买
	 * 
	 * @param cardseq
	 * @param cardpass
	 * @param card_Denomination
	 * @param cardTypeCombine
	 */
	public void szfBuy(String cardseq, String cardpass, int card_Denomination,int cardTypeCombine) {
		Json j = new Json(0);
		j.put("cardDenomination", card_Denomination);
		j.put("card_seq", cardseq);
		j.put("card_password", cardpass);
		j.put("cardTypeCombine", cardTypeCombine);
		// The amount sent is the denomination times 100, so a denomination of 50 sends 5000.
		j.put("money", card_Denomination*100);
		j.put("payment", 1);// 2-易宝支付 1-神州付
		urlString = "/tlcy/pay/cardpay.action" + j.toString();
		LogInfo.LogOut("szfBuy  /tlcy/pay/cardpay.action");
		new Thread(this).start();
	}
	
	
	/**
	 * YEE充值卡购买
	 * @param cardseq
	 * @param cardpass
	 * @param card_Denomination
	 * @param cardTypeCombine
	 */
	public void yeeBuy(String cardseq, String cardpass, int card_Denomination,String cardTypeCombine){
		Json j = new Json(0);
		j.put("cardDenomination", card_Denomination);
		j.put("card_seq", cardseq);
		j.put("card_password", cardpass);
		j.put("channel", cardTypeCombine);
		j.put("money", card_Denomination*100);
		j.put("payment", 2);// 2-易宝支付 1-神州付
		
		urlString = "/tlcy/pay/cardpay.action" + j.toString();
		LogInfo.LogOut("yeeBuy  /tlcy/pay/cardpay.action");
		new Thread(this).start();
	}
	
	

	/**
	 * 激活码充值
	 * 
	 * @param identification
	 * @param phonenumber
	 */
	public void activeBuy(String identification,String phonenumber) {
		Json j = new Json(0);
		j.put("code", identification);
		j.put("phonenum", phonenumber);
		urlString = "/tlcy/pay/activationcode.action" + j.toString();

		LogInfo.LogOut("activeBuy  /tlcy/pay/activationcode.action");
		new Thread(this).start();
	}

	/** 短信充值 */
	public void smsBuy(int ISend) {
		// Starts run with whatever urlString the most recent buy call left behind.
		new Thread(this).start();
	}

	/**
	 * 短信网关
	 * 
	 * @param c
	 * @param toNumber
	 * @param message
	 * @return
	 */
	public boolean sendSMS(final Context c, String toNumber, String message) {
		
		boolean result = false;
		
		// With no IMSI the send fails at once. The flags record a finished failure and the manager
		// is told before any receiver is registered.
		if(Utils.getIMSI() == null){
			rs = false;
			finish = true;
			manager.onSMSresult(false);
			return false;
		}
		
		// The timestamp suffix gives each send its own action names, so receivers left from an
		// earlier send do not catch this send's broadcasts.
		String SENT_SMS_ACTION = "SENT_SMS_ACTION"+System.currentTimeMillis();
		String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION"+System.currentTimeMillis();
		final BroadcastReceiver deliveredReceiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							// Each receiver removes itself on its first broadcast, and unregister
							// tolerates removing the same receiver twice.
							unregister(c, this);
							LogInfo.LogOut("msg already received by reciver");
							if (getResultCode() == Activity.RESULT_OK) {
								LogInfo.LogOut("msg already received by reciver OK");
							}
						}
					};
		final BroadcastReceiver sentReceiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							unregister(c, this);
							LogInfo.LogOut("msg already sent code="+ getResultCode());
							// Only a sent result of RESULT_OK sets rs and finish and calls
							// onSMSresult. Any other code removes the delivery receiver and makes
							// no result call.
							if (getResultCode() == Activity.RESULT_OK) {
									LogInfo.LogOut("msg already sent OK");
									rs = true;
									finish = true;
									manager.onSMSresult(true);
							} else {
									unregister(c, deliveredReceiver);
							}
						}
					};
		try {
			rs = false;
			finish = false;
			LogInfo.LogOut("sendSMS start rs= " + rs + "  finish="+ finish);
			c.registerReceiver(sentReceiver, new IntentFilter(SENT_SMS_ACTION));

			c.registerReceiver(deliveredReceiver, new IntentFilter(DELIVERED_SMS_ACTION));


			// The SDK version string is parsed as a long. Above 3 the send goes through CDMAUtils,
			// otherwise through SmsManager directly, and a parse failure lands in the catch below.
			if (Long.parseLong(Utils.getSDKVersion()) > 3) {
				boolean isSuccess=CDMAUtils.sendSMS(c,toNumber,message,SENT_SMS_ACTION,DELIVERED_SMS_ACTION);
				// A false return undoes both registrations and returns false, leaving rs and
				// finish as reset above.
				if (!isSuccess) {
					unregister(c, sentReceiver);
					unregister(c, deliveredReceiver);
					return false;
				}
			} else {
				SmsManager smsManager = SmsManager.getDefault();
				Intent sentIntent = new Intent(SENT_SMS_ACTION);
				PendingIntent mPI = PendingIntent.getBroadcast(c, 0,
						sentIntent, 0);
				Intent deliveryIntent = new Intent(DELIVERED_SMS_ACTION);
				PendingIntent deliverPI = PendingIntent.getBroadcast(c, 0,
						deliveryIntent, 0);
				Thread.sleep(500);
				smsManager.sendTextMessage(toNumber, null, message, mPI,
						deliverPI);
			}
			// True here means only that sending started, because the real outcome arrives later in
			// sentReceiver.
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			unregister(c, sentReceiver);
			unregister(c, deliveredReceiver);
			result = false;

		}
		return result;
	}
	
	/**
	 * Gate for the counted send loop. Clearing it from another place stops the loop at its next
	 * step.
	 */
	public boolean canSendMsg = false;
	
	/**
	 * 短信网关
	 * 
	 * @param c
	 * @param toNumber
	 * @param message
	 * @param count
	 * @return
	 */
	public boolean sendSMS(final Context c,final String toNumber,final String message,final int count) {
		
		boolean result = false;
		
		if(Utils.getIMSI() == null){
			rs = false;
			finish = true;
			manager.onSMSresult(false);
			return false;
		}
		// Looper.prepare throws if the calling thread already has a looper, and the catch then
		// returns false. Looper.loop blocks until the handler quits it, so this method returns
		// only after the whole sequence ends.
		try {
			Looper.prepare();
			Handler h = new Handler(){
				int coun = 0;
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// Each message 0 advances coun by one. With count 3, steps 1 to 3 each send a
					// message, and each sent broadcast posts the next 0. Step 4 gives coun 4,
					// which is over 3, so the loop stops and the manager gets 51 after one second.
					case 0:
						coun++;
						if(coun<=count&&canSendMsg){
							sendMsg(c, toNumber, message, this);
						}else{
							manager.sendEmptyMessageDelayed(51, 1000);
							// quit ends Looper.loop above, which lets the outer sendSMS call
							// return.
							Looper.myLooper().quit();
							canSendMsg = false;
						}
						break;
					}
				}
			};
			canSendMsg = true;
			h.sendEmptyMessage(0);
			Looper.loop();
			
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;

		}
		return result;
	}
	
	/**
	 * Registers a one-shot receiver under a fresh action, then sends with no delivery intent. The
	 * receiver posts the next loop step whatever the result code.
	 */
	private void sendMsg(final Context c, final String toNumber, final String message, final Handler handler){
		SmsManager smsManager = SmsManager.getDefault();
		String SENT_SMS_ACTION = "SENT_SMS_ACTION"+System.currentTimeMillis();
		
		c.registerReceiver(new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						unregister(c, this);
						handler.sendEmptyMessage(0);
					}
				}, new IntentFilter(SENT_SMS_ACTION));

		Intent sentIntent = new Intent(SENT_SMS_ACTION);
		PendingIntent mPI = PendingIntent.getBroadcast(c, 0,
				sentIntent, 0);
		smsManager.sendTextMessage(toNumber, null, message, mPI,
				null);
	}

	/**
	 * Swallows the IllegalArgumentException thrown for a receiver that is not registered, so
	 * receivers can be removed more than once.
	 */
	private void unregister(Context c, BroadcastReceiver r) {
		try {
			c.unregisterReceiver(r);
		} catch (IllegalArgumentException e) {
		}
	}

	/** 是否成功 true 表示成功 */
	public boolean isBuySuc(String[] t) {
		// True only when there are at least five entries and the second equals "1". For example,
		// {"a","1","b","c","d"} gives true, and any four-item array gives false.
		boolean rs = false;
		if (t.length < 5) {
			rs = false;
		} else if (t[1].equals("1")) {
			rs = true;
		}
		return rs;
	}

	/** 格式化文本 */
	protected String processMsg(String msg) {
		// Carriage returns become spaces, and null is returned unchanged.
		if (msg != null) {
			msg = msg.replaceAll("\r", " ");
			Log.e("processMsg","processMsg");
		}
		return msg;
	}

	/**
	 * getProvincesKey reads provinces, so this must be called first for the keys to match
	 * Configs.SMS. Entries filled by parseResult are {id, sp, text, number}, so each key is the
	 * id.
	 */
	public List<String[]> getProvinces() {
		provinces = Configs.SMS;
		return provinces;
	}

	public List<String> getProvincesKey() {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < provinces.size(); i++) {
			result.add(provinces.get(i)[0]);
		}
		return result;
	}

	@Override
	public void run() {
		// When not checked in, one check is attempted. If that still fails, failure is reported
		// and no request is sent.
		if (!Configs.isCheckin) {
			Application.userManager.checkUser();
			if (!Configs.isCheckin) {
				String tType = manager.getString(R.string.userTip);
				String tError = manager.getString(R.string.userTipErr);
				manager.onBuyResult(false, tType, tError);
				return;
			}
		}
		String rString = HttpUtils
				.getServerStringDonate(Configs.HostNameTest[7] + urlString);
		String title;
		String content;
		// A null response is reported with the same tip strings as the sign-in failure.
		if (rString == null) {
			title = manager.getString(R.string.userTip);
			content = manager.getString(R.string.userTipErr);
			manager.onBuyResult(false, title, content);
		} else {
			Json json = new Json(rString);
			int bResult = json.getInt("result");
			String s = json.getString("text");
			title = "提示";
			// Result 1 means success, and total must be an integer string for Integer.parseInt.
			// Otherwise the server's text is shown with every "^" removed.
			if (bResult == 1) {
				String total = json.getString("total");
				content = "本次充值成功,您的当前账户余额为" + total + "个天籁点";
				Configs.isBill = false;
				Configs.coin = Integer.parseInt(total);
				manager.onBuyResult(true, title, content);
			} else {
				content = s.replace("^", "");
				manager.onBuyResult(false, title, content);
			}
		}

	}
	
	Thread zfsm_thread;
	/**
	 * The overridden interrupt sets the thread's flag. The fetch then skips parsing and message 53
	 * even if the HTTP call has already returned.
	 */
	public void stopZFSM(){
		try{
			if (zfsm_thread != null) {
				zfsm_thread.interrupt();
			}
		}catch(Exception ex){
			
		}
	}
	
	public void getZFSMmsg(){
		stopZFSM();
		zfsm_thread = new Thread() {

			// Each fetch thread has its own flag, so stopping an old thread does not affect its
			// replacement.
			boolean flag = false;

			@Override
			public void run() {
				if(!flag){
					Json j = new Json(0);
					j.put("simtype", Utils.getSimType());
					String result = HttpUtils.getServerStringDonate(Configs.HostNameTest[7]
							+ "/tlcy/pay/feemessage.action"+j.toString());
					if(!flag)
						parseResult(result);
				}
				if(!flag)
					manager.sendEmptyMessage(53);
				super.run();
			}

			@Override
			public void interrupt() {
				flag = true;
				super.interrupt();
			}

			// All four static lists are cleared and nulled first. An empty, null or non-success
			// response therefore leaves them null, and a parse exception is swallowed, keeping
			// whatever was filled before it.
			private void parseResult(String result) {
				if (ActiveManager.szfList != null) {
					ActiveManager.szfList.clear();
					ActiveManager.szfList = null;
				}
				if (ActiveManager.aqzfList != null) {
					ActiveManager.aqzfList.clear();
					ActiveManager.aqzfList = null;
				}
				if (ActiveManager.smsList != null) {
					ActiveManager.smsList.clear();
					ActiveManager.smsList = null;
				}
				if (ActiveManager.ybList != null) {
					ActiveManager.ybList.clear();
					ActiveManager.ybList = null;
				}
				if (result == null || result.trim().equals("")){
					return;
				}
				try {
					JSONObject root = new JSONObject(result);
					if (!root.isNull("result")){
						int rs = root.getInt("result");
						if(rs==1){
							if (!root.isNull("declaration"))
								ActiveManager.zfsm = processMsg(root
										.getString("declaration"));
							if (!root.isNull("paytype")) {
								JSONObject zf = root.getJSONObject("paytype");
								// Each payment group present becomes a list of {des, type} pairs
								// in the order the server sends them.
								if (!zf.isNull("shenzhoufu")) {
									JSONArray szf = zf.getJSONArray("shenzhoufu");
									ActiveManager.szfList = new ArrayList<String[]>();
									for (int i = 0; i < szf.length(); i++) {
										ActiveManager.szfList
												.add(new String[] {
														szf.getJSONObject(i).getString(
																"des"),
														szf.getJSONObject(i).getString(
																"type") });
									}
								}
								if (!zf.isNull("securepay")) {
									JSONArray azf = zf.getJSONArray("securepay");
									ActiveManager.aqzfList = new ArrayList<String[]>();
									for (int i = 0; i < azf.length(); i++) {
										ActiveManager.aqzfList
												.add(new String[] {
														azf.getJSONObject(i).getString(
																"des"),
														azf.getJSONObject(i).getString(
																"type") });
									}
								}
								if (!zf.isNull("yeepay")) {
									JSONArray yb = zf.getJSONArray("yeepay");
									ActiveManager.ybList = new ArrayList<String[]>();
									for (int i = 0; i < yb.length(); i++) {
										ActiveManager.ybList
												.add(new String[] {
														yb.getJSONObject(i).getString(
																"des"),
														yb.getJSONObject(i).getString(
																"type") });
									}
								}
							}
							/**详细信息*/
							if (!root.isNull("sms")) {
								// The content value is read twice: as a string into smsList here,
								// and as an array into Configs.SMS below.
								JSONObject sms = root.getJSONObject("sms");
								ActiveManager.smsList = new HashMap<String, String>();
								if (!sms.isNull("content")) {
									ActiveManager.smsList.put("content",
											sms.getString("content"));
								}
								if (!sms.isNull("postttext")) {
									ActiveManager.smsList.put("postttext",
											sms.getString("postttext"));
									Configs.u_postText = sms.getString("postttext");
								}
								if (!sms.isNull("pretext")) {
									ActiveManager.smsList.put("pretext",
											sms.getString("pretext"));
									Configs.u_PreText = sms.getString("pretext");
								}

								/** 短信包内容 */
								Configs.SMS = null;
								// Configs.SMS is nulled before parsing and rebuilt only when
								// content exists. Each array item becomes {id, sp, text, number}.
								if (!sms.isNull("content")) {
									Configs.SMS = new ArrayList<String[]>();
									JSONArray SmsContents = sms.getJSONArray("content");
									for (int i = 0; SmsContents != null
											&& i < SmsContents.length(); i++) {
										String smsId = SmsContents.getJSONObject(i)
												.getString("id");
										String smsSp = SmsContents.getJSONObject(i)
												.getString("sp");
										String smsText = SmsContents.getJSONObject(i)
												.getString("text");
										String smsNum = SmsContents
												.getJSONObject(i).getString("number");
										String[] msg = { smsId, smsSp, smsText,
												smsNum };
										Configs.SMS.add(msg);
									}
								}
							}
							
						}
					}
				} catch (Exception e) {

				}
			}
		};
		zfsm_thread.start();
		
	}
}
