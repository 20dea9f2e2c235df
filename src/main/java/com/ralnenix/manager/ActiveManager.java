/*
 * Runs the purchase and activation screens: it lazily builds the agreement, select-pay and
 * per-method screens (card, SMS, activation code, Alipay, Yee), switches between them with
 * enterSubDC/backSubDC and a floor counter, and hands each buy request to ActiveEngine. Engine
 * results come back as handler messages, for example 13 carrying "title^msg", and handleMessage
 * routes them by buyType to the screen that started the purchase. getMainDC must run before the
 * other entry points because it creates the engine and the main screens. It also starts a
 * background user check and a poller that turns the static activationcode into message 52.
 */
package com.ralnenix.manager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.Utils.Utils;
import com.ralnenix.dc.BaseDC;
import com.ralnenix.dc.UserActiveDC;
import com.ralnenix.dc.UserAgreementDC;
import com.ralnenix.dc.UserAlipayDC;
import com.ralnenix.dc.UserProbationDC;
import com.ralnenix.dc.UserSMSDC;
import com.ralnenix.dc.UserSelectPayDC;
import com.ralnenix.dc.UserSzfDC;
import com.ralnenix.dc.UserYeeDC;
import com.ralnenix.engine.ActiveEngine;
import com.ralnenix.engine.UserAlipayEngine;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActiveManager extends BaseManager implements Runnable {
	/**
	 * Tip dialog from showActivation; its OK listener reads this field to close itself, so a
	 * second call replaces the one being closed.
	 */
	TlcyTipDialog dialog;
	UserSelectPayDC selectPayDC = null;
	UserProbationDC probationDC = null;
	public UserAgreementDC mainDC;
	UserAgreementDC agreementDC = null;
	UserSzfDC szfDC = null;
	public UserActiveDC activeDC = null;
	UserSMSDC smsDC = null;
	UserAlipayDC alipayDC = null;
	UserYeeDC yeeDC = null;
	ActiveEngine engine;
	List<String[]> provices = null;
	int buyType = -1; // 1:szf 2:sms 3:active 4:alipay 5:yee
	/**
	 * Passed to engine.smsBuy and reset to 0 by every managerResult call.
	 */
	int sendNumber = 0;
	/**
	 * SMS wait state shared by sendSMS, onSMSresult and run(): 1 waiting, 3 succeeded, 2 failed, 0
	 * before any send.
	 */
	int smsRS = 0;
	UserAlipayEngine alipayEngine;
	/**
	 * Static and not assigned in this class; the poller started in getMainDC watches it and
	 * showActivation stores it in preferences.
	 */
	public static String activationcode = null;
	/**
	 * Tariff text checked by message 53; null or blank counts as a failed load.
	 */
	public static String zfsm = "";
	private ProgressDialog progressDialog = null;	
	ProgressDialog pDialog;
	/**
	 * Mirrors the checkbox in the new-version dialog; only when true does OK store currentTime.
	 */
	private boolean isCheckedUpdate = false;
	public String serviceTip = "您还没登录，登录后显示服务到期日";
	/**
	 * Never assigned in this class; showNewVersion compares it with the stored "lasttime" and
	 * saveCurrentTime writes it.
	 */
	public String currentTime = "";

	public ActiveManager(Context c) {
		super(c);
	}



	@Override
	public void initData() {
		
	}

	@Override
	public BaseDC getMainDC() {
		if (engine == null) {
			engine = new ActiveEngine(this);
		}
		if (mainDC == null) {
			mainDC = new UserAgreementDC(context, Application.getLayoutId(R.layout.agreement), this);
			mainDC.setServiceTip(serviceTip);
		}

		if (selectPayDC == null) {
			selectPayDC = new UserSelectPayDC(context, Application.getLayoutId(R.layout.selectpay), this);
			selectPayDC.setServiceTip(serviceTip);
		}
		if (activeDC == null) {
			activeDC = new UserActiveDC(context, Application.getLayoutId(R.layout.buyactive), this);
		}
		// Starts at most one user check, and only while Configs.isCheckin is false; the thread
		// clears its own reference so a later call can start another.
		if (!Configs.isCheckin&&checkInThread==null) {
			checkInThread = new Thread() {
				@Override
				public void run() {
					Application.userManager.checkUser();
					checkInThread = null;
				};
			};
			checkInThread.start();
		}

		// polls every 5 seconds until an activation code arrives
		if (thread == null) {
			thread = new Thread(new Runnable() {
				public void run() {
					boolean isRun = true;
					while (isRun) {
						// After posting 52 the loop still sleeps once before exiting, and clearing
						// thread lets the next getMainDC start a fresh poller.
						if (activationcode != null) {
							sendEmptyMessage(52);
							isRun = false;
							thread = null;
						}
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			thread.start();
		}

		return mainDC;
	}

	@Override
	public BaseDC getLastDC() {
		getMainDC();
		return selectPayDC;
	}

	@Override
	public boolean back() {
		mainDC = null;
		if (floor == 1) {
			floor = 0;
			backSubDC(selectPayDC);
		} else {
			Application.leaveManager();
		}

		return super.back();
	}

	/**
	 * Saves the code under "activationcode" before asking; on OK it fills activeDC and enters that
	 * screen only if it is not already displayed.
	 */
	private void showActivation() {
		this.buyType = 3;
		SharedPreferences sharedPreferences = context.getSharedPreferences("activationcode", Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("activationcode", activationcode);
		editor.commit();
		dialog = new TlcyTipDialog(activeDC, context);
		dialog.setTitleText(context.getString(R.string.userTip));
		dialog.setMessageText(context.getString(R.string.activationornot));
		dialog.setPositiveMethod(context.getString(R.string.userTipOk), context.getString(R.string.userTipCancel), new View.OnClickListener() {
			public void onClick(View v) {

				if (!Application.dcEngine.isShowDC(Application.activeManager.activeDC)) {
					showActivationDC(activationcode, false);
				} else {
					showActivationDC(activationcode, true);
				}

				dialog.cancleDialog();
			}
		}, null);
		dialog.show();
	}

	/**
	 * Posts 9 so that showServiceTip pushes the new text into the screens on the handler's thread.
	 */
	public void setServiceTip(String from, String to) {
		serviceTip = context.getString(R.string.servicetime) + from + context.getString(R.string.userTipBuyTo) + to;
		sendEmptyMessage(9);
	}

	public void showServiceTip() {
		Application.userMManager.setServiceTip();
		if (mainDC != null) {
			mainDC.setServiceTip(serviceTip);
		}
		if (selectPayDC != null) {
			selectPayDC.setServiceTip(serviceTip);
		}
	}

	/**
	 * Sets floor 0 so back from this screen leaves the manager.
	 */
	public BaseDC showProbationDC() {
		// Entering this page sends 1000 (tariff request, answered into mainDC), so both must exist.
		getMainDC();
		floor = 0;
		if (probationDC == null) {
			probationDC = new UserProbationDC(context, R.layout.probation, this);
		}

		return probationDC;
	}

	/**
	 * Each payment entry sets buyType for managerResult, creates its screen once, clears old
	 * input, and sets floor 1 so back returns to select-pay.
	 */
	void showYeeDC() {
		buyType = 5;
		if (yeeDC == null) {
			yeeDC = new UserYeeDC(context, Application.getLayoutId(R.layout.buyyeepay), this);
		}
		yeeDC.cleanInput();
		floor = 1;
		enterSubDC(yeeDC);
	}

	void showSzfDC() {
		buyType = 1;
		if (szfDC == null) {
			szfDC = new UserSzfDC(context, Application.getLayoutId(R.layout.buyszf), this);
		}
		szfDC.cleanInput();
		floor = 1;
		enterSubDC(szfDC);
	}

	/**
	 * Without an IMSI the SMS path only shows a tip. The province list is refetched on each entry;
	 * spinner labels come from getProviceValue and keys from the provicekey array, and the screen
	 * opens only when the engine reports at least one province.
	 */
	void showSMSDC() {
		if (Utils.getIMSI() == null) {
			selectPayDC.showCantSMS();
		} else {
			buyType = 2;
			Application.userManager.checkUser();
			if (smsDC == null) {
				smsDC = new UserSMSDC(context, Application.getLayoutId(R.layout.buysms), this);
			}
			provices = engine.getProvinces();
			smsDC.initSpinner(getProviceValue(), context.getResources().getStringArray(R.array.provicekey));
			if (provices.size() > 0) {
				smsDC.setText(Configs.u_PreText);
				floor = 1;
				enterSubDC(smsDC);
			} else {
				selectPayDC.showCantSupportSMS();
			}
		}
	}

	/**
	 * 激活码购买入口
	 */
	void showActiveDC() {
		buyType = 3;
		if (activeDC == null) {
			activeDC = new UserActiveDC(context, Application.getLayoutId(R.layout.buyactive), this);
		}
		activeDC.cleanInput();
		floor = 1;
		enterSubDC(activeDC);
	}

	/**
	 * buyType becomes 4 even when the missing IMSI keeps the Alipay screen closed.
	 */
	void showAlipayDC() {
		buyType = 4;
		if (Utils.getIMSI() != null) {
			if (alipayDC == null) {
				alipayDC = new UserAlipayDC(context, Application.getLayoutId(R.layout.buyalipay), this);
			}
			alipayDC.cleanInput();
			floor = 1;
			enterSubDC(alipayDC);
		} else {
			selectPayDC.showCantAlipay();
		}
	}

	void showSelectPayDC() {
		// -1 means no payment method, so managerResult updates no sub-screen.
		buyType = -1;
		if (selectPayDC == null) {
			selectPayDC = new UserSelectPayDC(context, Application.getLayoutId(R.layout.selectpay), this);
			selectPayDC.setServiceTip(serviceTip);
		}
		floor = 0;
		enterSubDC(selectPayDC);
	}

	void szfBuy() {
		// Card number, password, amount and type are read from the fields of the screen that the
		// user filled.
		szfDC.showBuying();
		engine.szfBuy(szfDC.cardNum, szfDC.password, szfDC.cardMoney, szfDC.cardType);
	}

	void yeeBuy() {
		yeeDC.showBuying();
		engine.yeeBuy(yeeDC.cardNum, yeeDC.password, yeeDC.cardMoney, yeeDC.cardSeleType);
	}

	/**
	 * Packs the result into message 13: arg1 is 0 for success and 1 for failure, obj is title and
	 * msg joined by '^'. For example ("OK","Done") becomes "OK^Done", which the handler splits
	 * back into two parts.
	 */
	public void onBuyResult(boolean isSuc, String title, String msg) {
		sendMessage(obtainMessage(13, isSuc?0:1, 0, title + "^" + msg));
	}

	/**
	 * buyType picks the screen to update; 4 and -1 update none. Success, or any SMS result,
	 * returns to the main screen.
	 */
	void managerResult(boolean isSuc, String title, String msg) {
		sendNumber = 0;
		if (buyType == 1) {
			szfDC.disBuying();
			szfDC.showTip(title, msg);
			if (isSuc) {
				szfDC.cleanInput();
			}

		} else if (buyType == 2) {
			smsDC.disBuying();
			smsDC.showTip(title, msg);
		} else if (buyType == 3) {
			activeDC.disBuying();
			activeDC.showTip(title, msg);
			if (isSuc) {
				activeDC.cleanInput();
			}
		} else if (buyType == 5) {
			yeeDC.disBuying();
			yeeDC.showTip(title, msg);
			LogInfo.LogOut("yee " + title);
			if (isSuc) {
				yeeDC.cleanInput();
			}
		}

		if (isSuc||buyType==2) {
			quitToMainDC();
		}
	}

	public void checkUser() {
		Application.userManager.checkUser();
	}

	public String getString(int id) {
		return context.getString(id);
	}

	public void onNewVersion() {
		sendEmptyMessage(0);

	}

	public void onSMSresult(boolean isSuc) {
		if (isSuc) {
			smsRS = 3;
		} else {
			smsRS = 2;
		}
	}

	void onSMSresultErr() {
		smsDC.disBuying();
		smsDC.setText(context.getString(R.string.userTip7));
	}

	// waits up to 90 seconds for the SMS result
	@Override
	public void run() {
		int i = 0;
		// 900 rounds of 100 ms give the 90 seconds; the loop ends early once onSMSresult moves
		// smsRS away from 1.
		while (i < 900 && smsRS == 1) {
			LogInfo.LogOut("sms waiting.. " + i);
			i++;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (smsRS == 3) {
			sendEmptyMessage(24);
		} else {
			// A timeout still at 1 is turned into failure, so the state no longer reads as
			// waiting; any non-success posts 25, which shows the error text.
			if (smsRS == 1) {
				smsRS = 2;
			}
			sendEmptyMessage(25);
		}
	}

	void sendSMS() {
		// smsRS must be 1 before the waiting thread starts, or its loop would end at once. The
		// last province entry supplies the values sent.
		smsDC.showBuying(R.string.userSMSingTip);
		smsRS = 1;
		new Thread(this).start();
		engine.sendSMS(context, provices.get(provices.size() - 1)[0], provices.get(provices.size() - 1)[0]);
	}

	void smsCancel() {
		back();
	}

	void smsBuy() {
		smsDC.showBuying(R.string.userSMSsynTip);
		engine.smsBuy(sendNumber);
	}

	void activeBuy() {
		activeDC.showBuying();
		// Pin and phone number are trimmed so surrounding spaces do not reach the engine.
		engine.activeBuy(activeDC.activePin.trim(), activeDC.cellNum.trim());
	}

	/**
	 * Creates the Alipay engine and screen on demand, because message 44 can arrive without
	 * showAlipayDC having run.
	 */
	void checkAlipayExist(int money) {
		if (alipayEngine == null) {
			alipayEngine = new UserAlipayEngine(context);
		}

		if (alipayDC == null) {
			alipayDC = new UserAlipayDC(context, Application.getLayoutId(R.layout.buyalipay), this);
		}

		if (!alipayEngine.isMobile_spExist()) {
			alipayDC.showAlipayNotExit();
		} else {
			alipayBuy(money);
		}
	}

	void alipayBuy(int money) {
		// Only a true return from pay switches the screen to its waiting display.
		boolean bRet = alipayEngine.pay(this, money);
		if (bRet) {
			alipayDC.disBuying();
			alipayDC.showOnBuying();
		}
	}

	/**
	 * Takes the text between "memo=" and ";result=", dropping one character at each end:
	 * "memo=[ok];result=1" yields "ok". Without "memo=" the whole string is shown. A null result
	 * only removes the buying indicator.
	 */
	void onAlipayBuyResult(String strRet) {
		alipayDC.disBuying();
		if (strRet != null) {
			String memo = "memo=";
			int imemoStart = strRet.indexOf("memo=");
			if (imemoStart != -1) {
				imemoStart += memo.length();
				int imemoEnd = strRet.indexOf(";result=");
				memo = strRet.substring(imemoStart + 1, imemoEnd - 1);
			} else {
				memo = strRet;
			}

			alipayDC.cleanInput();
			alipayDC.showTip(memo);
			Application.userManager.checkUser();
		}
	}

	void showNewVersion() {

		SharedPreferences time = context.getSharedPreferences("isShowTip", Context.MODE_PRIVATE);
		String lasttime = time.getString("lasttime", "false");
		int day = -100;
		// DAY_OF_WEEK minus 1 gives 0 for Sunday through 6 for Saturday.
		int currentday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;

		if (!lasttime.equals("false")) {
			day = Utils.returnCalculateDays(lasttime, currentTime);
		}

		// Shows the dialog when nothing was saved (-100) or the day count from
		// Utils.returnCalculateDays leaves a window set by the weekday: on Wednesday currentday is
		// 3, so it shows for day > 4 or day < -4.
		if (day > 7 - currentday || day == -100 || day < -(7 - currentday)) {

			View newversion = LayoutInflater.from(context).inflate(R.layout.newversion, null);

			AlertDialog.Builder dialog = new AlertDialog.Builder(context).setTitle(Configs.u_ShowPopStr).setPositiveButton(
					getString(R.string.userTipOk), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							try {
								// The date is stored only when the box is ticked, so an unticked
								// OK prompts again next time.
								if (isCheckedUpdate) {
									saveCurrentTime();
								}

								Uri uri = Uri.parse(Configs.u_Url);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								context.startActivity(intent);

								// With forced update the process exits after the browser is
								// launched, and Cancel exits too.
								if (Configs.isForceUpdate) {
									System.exit(0);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

			dialog.setView(newversion);
			CheckBox checkBox = (CheckBox) newversion.findViewById(R.id.newversionupdate);

			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isCheckedUpdate = isChecked;
				}
			});

			dialog.setNegativeButton(getString(R.string.userTipCancel), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					if (Configs.isForceUpdate) {
						System.exit(0);
					} else {
						isCheckedUpdate = false;
					}
				}
			});

			// Consuming every key blocks the back key; together with setCancelable(false), only
			// the two buttons close the dialog.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return true;
				}
			});

			dialog.setCancelable(false);
			dialog.create();
			dialog.show();
		}
	}

	private void saveCurrentTime() {
		SharedPreferences updateSharedPreferences = context.getSharedPreferences("isShowTip", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = updateSharedPreferences.edit();
		editor.putString("lasttime", currentTime);
		editor.commit();
	}

	
	
	/**
	 * Reference to the activation-code poller; null means none is running.
	 */
	Thread thread = null;
	Thread checkInThread = null;
	/**
	 * 0 at the agreement/select-pay level, 1 inside a payment screen; back() reads it.
	 */
	int floor = 0;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			showNewVersion();
			break;
		case 1:
			if (mainDC == null) {
				getMainDC();
			}
			enterSubDC(mainDC);
			break;
		case 2:
			back();
			break;
		case 3:
			showSelectPayDC();
			break;
		case 4:
			back();
			break;
		case 5:
			showSzfDC();
			break;
		case 6:
			showSMSDC();
			break;
		case 7:
			showActiveDC();
			break;
		case 8:
			showAlipayDC();
			break;
		case 9:
			showServiceTip();
			break;
		case 11: // return
			back();
			break;
		case 12: // szfBuy
			szfBuy();
			break;
		case 13:
			// "OK^Done" splits to ["OK","Done"]; with no '^' the message part is null.
			String[] ss = msg.obj.toString().split("\\^");
			managerResult(msg.arg1 == 0, ss[0], ss.length > 1 ? ss[1] : null);
			break;
		case 21: // smsCancel
			smsCancel();
			break;
		case 22: // sendSMS
			// msg.obj holds the province key whose rows sendMsg sends.
			sendMsg(msg);
			break;
		case 23:
			smsCancel();
			break;
		case 25: // onSMSresultErr
			onSMSresultErr();
			break;
		case 31: // cancel
			back();
			break;
		case 32:
			activeBuy();
			break;
		case 41:
			alipayEngine.installAlipay();
			break;
		case 42:
			onAlipayBuyResult( (String) msg.obj);
			break;
		case 43:
			back();
			break;
		case 44:
			checkAlipayExist(msg.arg1);
			break;
		case 45:
			showYeeDC();
			break;
		case 46: 
			back();
			break;
		case 47: 
			yeeBuy();
			break;
		case 48:
			String[] ss2 = msg.obj.toString().split("\\^");
			managerResult(msg.arg1 == 0, ss2[0], ss2.length > 1 ? ss2[1] : null);
			break;
		case 50:
			if (alipayEngine != null) {
				alipayEngine.cancle();
			}
			break;
		case 51:
			// Closes the progress dialog opened by sendMsg, then shows the follow-up text.
			progressDialog.dismiss();
			showMsgResult();
			break;
		case 52:
			showActivation();
				break;
		case 53:
			dismissWaitDialog();
			// A blank tariff is treated as a failed load and leaves the screen; otherwise the main
			// screen shows it and any card screens already created rebuild their data.
			if (zfsm == null||	zfsm.trim().equals("")) {
				Toast.makeText(context, "获取资费信息失败,请重试..", Toast.LENGTH_SHORT).show();
				back();
			}else{
				mainDC.update(zfsm);
				if (yeeDC!=null) yeeDC.creatData();
				if (szfDC!=null) szfDC.creatData();
			}
			break;
		case 200:
			quitToMainDC();
			break;
		case 1000:
			getZFSMmsg();
			break;
		case 1003:
			// Drops every sub-screen so the next entry recreates it; mainDC and the engine are
			// kept.
			agreementDC = null;
			probationDC = null;
			activeDC = null;
			alipayDC = null;
			smsDC = null;
			szfDC = null;
			yeeDC = null;
			selectPayDC = null;
			break;
		default:
			break;
		}
	}

	/**
	 * Set to 1 when a tariff request starts; the wait dialog's back key stops the request only at
	 * 1.
	 */
	int grade = 0;
	/**
	 * Without a network the wait dialog shown just before is closed and the user is sent back;
	 * otherwise the engine loads the tariff, answered later as message 53.
	 */
	private void getZFSMmsg() {
		grade = 1;
		showWaitDialog();
		if (!Utils.isNetworkValidate()) {
			Toast.makeText(context, "没有可用网络,请检查网络后重试", Toast.LENGTH_SHORT).show();
			dismissWaitDialog();
			back();
		} else
			engine.getZFSMmsg();
	}

	private void showWaitDialog() {
		// One dialog is kept and reused; the back-key listener is attached only when it is first
		// created.
		if (pDialog == null) {
			pDialog = new ProgressDialog(context);
			pDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean bc = false;
					if (grade == 1 && keyCode == KeyEvent.KEYCODE_BACK) {
						engine.stopZFSM();
						dialog.dismiss();
						bc = true;
					}
					return bc;
				}
			});
		}
		// Dismissing first lets the dialog be reconfigured and shown again without stacking.
		pDialog.dismiss();
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setIndeterminate(false);
		pDialog.setMessage("加载中.....");
		pDialog.setMax(1000);
		pDialog.setProgress(1);
		pDialog.show();
	}
	
	private void dismissWaitDialog(){
		if(pDialog!=null&&pDialog.isShowing()){
			pDialog.dismiss();
		}
	}

	private void sendMsg(Message msg) {
		// A background thread sends one request for each province row whose first column equals
		// the key, using column 1 as number, column 2 as text and column 3 parsed as a count.
		final String key = (String) msg.obj;
		final List<String[]> data = engine.getProvinces();
		progressDialog = new ProgressDialog(context);
		if (!progressDialog.isShowing()) {
			progressDialog.setMessage(context.getText(R.string.sendmsg));
			progressDialog.setCancelable(true);
			progressDialog.show();
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// Clearing canSendMsg tells the engine to stop; returning false lets the
						// dialog's own back handling run as well.
						engine.canSendMsg = false;
						dialog.dismiss();
						
					}
					return false;
				}
			});
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < data.size(); i++) {
						String[] str = data.get(i);
						if (str[0].equals(key)) {
							Log.i("ActiveManager", "number: " + str[1] + "  message: " + str[2] + " count: " + Integer.parseInt(str[3]));
							engine.sendSMS(context, str[1], str[2], Integer.parseInt(str[3]));
						}
					}
				}
			}).start();
		}
	}

	private void showMsgResult() {
		TlcyTipDialog dialog = new TlcyTipDialog(smsDC, context);
		dialog.setTitleText(context.getString(R.string.userTip));
		dialog.setMessageText(Configs.u_postText);
		dialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
		dialog.show();
	}

	public void showActivationDC(String activiationcode, boolean isActiveDC) {
		// isActiveDC true means the screen is already displayed, so only the code is filled in.
		activeDC.setActivationCode(activiationcode);
		if (!isActiveDC) {
			floor = 1;
			enterSubDC(activeDC);
		}
	}
	
	/**
	 * add the provice name by default
	 */
	public Map<String, String> getAllProvices() {
		// A new map is built on each call, keyed "1" to "34".
		Map<String, String> data = new HashMap<String, String>();
		data.put("1", "北京");
		data.put("2", "上海");
		data.put("3", "天津");
		data.put("4", "重庆");
		data.put("5", "河北");
		data.put("6", "山西");
		data.put("7", "辽宁");
		data.put("8", "吉林");
		data.put("9", "黑龙江");
		data.put("10", "江苏");
		data.put("11", "浙江");
		data.put("12", "安徽");
		data.put("13", "福建");
		data.put("14", "江西");
		data.put("15", "山东");
		data.put("16", "河南");
		data.put("17", "湖北");
		data.put("18", "湖南");
		data.put("19", "广东");
		data.put("20", "海南");
		data.put("21", "四川");
		data.put("22", "贵州");
		data.put("23", "云南");
		data.put("24", "陕西");
		data.put("25", "甘肃");
		data.put("26", "青海");
		data.put("27", "广西");
		data.put("28", "宁夏");
		data.put("29", "西藏");
		data.put("30", "新疆");
		data.put("31", "内蒙古");
		data.put("32", "台湾");
		data.put("33", "香港");
		data.put("34", "澳门");

		return data;

	}

	/**
	 * Static lists and map shared with other classes; none is read in this class.
	 */
	public static List<String[]> aqzfList;
	public static List<String[]> szfList;
	public static List<String[]> ybList;
	public static Map<String, String> smsList;

	/**
	 * 获得虚拟值[友好显示]
	 */
	public String[] getProviceValue() {
		// The provicevalue and provicekey arrays run in parallel by index. "0" is added to the
		// engine's supported keys, so that key is never marked; every other unsupported entry gets
		// the suffix on its label.
		String[] allvalues = context.getResources().getStringArray(R.array.provicevalue);
		String[] allkey = context.getResources().getStringArray(R.array.provicekey);
		List<String> avaibleKey = engine.getProvincesKey();
		avaibleKey.add("0");
		for (int i = 0; i < allkey.length; i++) {
			if (!avaibleKey.contains(allkey[i])) {
				allvalues[i] = allvalues[i] + "(暂不支持)";
			}
		}
		return allvalues;
	}

	public List<String> getAvaibleKey() {
		// Returns the engine's list directly, so it includes the "0" that getProviceValue adds.
		return engine.getProvincesKey();
	}
}
