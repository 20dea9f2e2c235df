package com.ralnenix.player;

import static com.ralnenix.player.AccountTest.answer;
import static com.ralnenix.player.AccountTest.click;
import static com.ralnenix.player.AccountTest.dialogText;
import static com.ralnenix.player.AccountTest.login;
import static com.ralnenix.player.AccountTest.now;
import static com.ralnenix.player.AccountTest.settle;
import static com.ralnenix.player.AccountTest.start;
import static com.ralnenix.player.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralnenix.dc.LoginDC;
import com.ralnenix.dc.MainDC;
import com.ralnenix.dc.UserAgreementDC;
import com.ralnenix.dc.UserProbationDC;
import com.ralnenix.dc.UserSelectPayDC;
import com.ralnenix.engine.UserAlipayEngine;
import com.ralnenix.stubs.Billing;
import com.ralnenix.stubs.ReplacementServer;
import com.ralnenix.stubs.Stubs;
import com.ralnenix.stubs.UserActions;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** Top-up from the settings menu through each payment channel, and the probation page; billing answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class TopUpTest {

	static {
		// Touching the server here starts it before the first test builds any activity, as
		// StartTest also does.
		Stubs.server();
	}

	/**
	 * Host under which the payment actions are recorded; lastSent and the request counts read it.
	 */
	static final String PAY = "server7.testhost.example";

	/** Also after each test, so that no later test starts logged in or with a forced update. */
	@Before
	@After
	public void freshStart() throws Exception {
		AccountTest.reset();
		// These flags are static, so a test that sets them would otherwise carry them into the
		// next test.
		UserAlipayEngine.installed = false;
		UserAlipayEngine.paid = false;
		// With no SIM the SMS and Alipay channels refuse at once, which is the first thing their
		// tests check.
		sim(null);
	}

	/** The device's SIM: its IMSI, or null for none. */
	static void sim(String imsi) {
		// The permission is granted first so that the app can read the subscriber ID without being
		// denied.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// A null subscriber ID is how this helper represents a device with no SIM.
		shadowOf(phone).setSubscriberId(imsi);
	}

	/** The tariff page from the settings menu, logged in as the named account. */
	static UserAgreementDC tariff(String name, String password) throws Exception {
		start();
		login(name, password);
		click(R.id.mainIconSetting);
		click(R.id.prepaidActivation);
		// Gives the tariff page time to come up; the cast below fails with a ClassCastException if
		// another page is current.
		settle(1500);
		return (UserAgreementDC) now();
	}

	/** The payment channels: the tariff agreed to. */
	static void channels(String name, String password) throws Exception {
		tariff(name, password);
		((CheckBox) now().findViewById(R.id.agreementReadCheckBox)).setChecked(true);
		click(R.id.agreementOK);
		assertTrue(now() instanceof UserSelectPayDC);
	}

	/** Picks the item at position in a spinner's list. */
	static void choose(int spinner, int position) throws Exception {
		click(spinner);
		// The spinner opens a dialog whose list has the id listView0; the position counts from 0
		// in that list.
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView0);
		shadowOf(list).performItemClick(position);
		settle(300);
	}

	static JSONObject lastSent(String path) throws Exception {
		List<ReplacementServer.Request> r = Stubs.server().requests(PAY, path);
		// Reads the newest request for the path and parses its json parameter; an empty history
		// throws IndexOutOfBoundsException.
		return new JSONObject(r.get(r.size() - 1).param("json"));
	}

	@Test
	public void tariffShowsTheServersAgreementAndOnlyTickedLeadsToTheChannels() throws Exception {
		tariff("alice", "secret1");
		JSONObject billing = new JSONObject(ReplacementServer.data("billing.json"));
		assertEquals(billing.getString("declaration"), ((TextView) now().findViewById(R.id.agreementText)).getText().toString());
		click(R.id.agreementOK);
		// Unticked, the OK button shows a prompt instead of moving on.
		assertEquals("请先阅读并同意资费说明", dialogText());
		answer(R.id.BtnOK);
		assertTrue(now() instanceof UserAgreementDC);
		((CheckBox) now().findViewById(R.id.agreementReadCheckBox)).setChecked(true);
		click(R.id.agreementOK);
		assertTrue(now() instanceof UserSelectPayDC);
	}

	@Test
	public void cardTopUpIsRefusedUntilTheBillingStandInAcceptsTheCard() throws Exception {
		channels("alice", "secret1");
		int coins = Configs.coin;
		click(R.id.selectPaySZF);
		click(R.id.szfBuy);
		assertEquals("请输入卡号", dialogText());
		answer(R.id.BtnOK);
		type(R.id.szfCardNumEditText, "1234567890123");
		type(R.id.szfCardPinEditText, "9876543210");
		choose(R.id.szfCardMoneySpinner, 2);
		((RadioButton) now().findViewById(R.id.szfChinaUnicom)).setChecked(true);
		click(R.id.szfBuy);
		// BtnOK confirms the dialog that the buy click opens before the result appears.
		answer(R.id.BtnOK);
		assertEquals("充值失败：该卡未能支付", dialogText());
		assertEquals(coins, Configs.coin);
		JSONObject sent = lastSent("/tlcy/pay/cardpay.action");
		assertEquals("1234567890123", sent.getString("card_seq"));
		// Position 2 of the amount spinner sends money 3000; the China Unicom radio button gives
		// cardTypeCombine 1.
		assertEquals(3000, sent.getInt("money"));
		assertEquals(1, sent.getInt("cardTypeCombine"));
		// Card payments via selectPaySZF send payment 1, and the Yeepay ones below send 2.
		assertEquals(1, sent.getInt("payment"));
		answer(R.id.BtnOK);

		Billing.acceptCard("1234567890123", "9876543210");
		click(R.id.szfBuy);
		answer(R.id.BtnOK);
		// The 3000 card credits 300 coins, and the success text quotes the new balance.
		assertEquals(coins + 300, Configs.coin);
		assertEquals("本次充值成功,您的当前账户余额为" + Configs.coin + "个天籁点", dialogText());
		// A successful top-up returns to the main menu.
		assertTrue(now() instanceof MainDC);
	}

	@Test
	public void yeeCardGoesWithItsTypeAndAnAcceptedCardSetsTheBalance() throws Exception {
		channels("bob", "secret2");
		int coins = Configs.coin;
		click(R.id.selectYeepay);
		type(R.id.yeeCardNumEditText, "5555000011112222");
		type(R.id.yeeCardPinEditText, "4444");
		choose(R.id.yeeCardMoneySpinner, 1);
		click(R.id.yeeBuy);
		// Without a card type the buy click stops at this prompt before anything is sent.
		assertEquals("请选择卡类型", dialogText());
		answer(R.id.BtnOK);
		choose(R.id.yeeCardTypeSpinner, 1);
		Billing.acceptCard("5555000011112222", "4444");
		click(R.id.yeeBuy);
		answer(R.id.BtnOK);
		JSONObject sent = lastSent("/tlcy/pay/cardpay.action");
		// Type position 1 goes out as channel SZX; amount position 1 credits 100 coins.
		assertEquals("SZX", sent.getString("channel"));
		assertEquals(2, sent.getInt("payment"));
		assertEquals(coins + 100, Configs.coin);
		assertEquals("本次充值成功,您的当前账户余额为" + Configs.coin + "个天籁点", dialogText());
	}

	@Test
	public void activationCodeChecksItsLengthsAndIsRefusedUnlessTheStandInAcceptsIt() throws Exception {
		channels("alice", "secret1");
		int coins = Configs.coin;
		click(R.id.selectPayActive);
		type(R.id.activeNumEditText, "1380013800");
		type(R.id.activePinEditText, "AB12CD34");
		click(R.id.activeBuy);
		// Ten digits fail the 11-digit check, so nothing is sent.
		assertEquals("请输入11位手机号码", dialogText());
		answer(R.id.BtnOK);
		type(R.id.activeNumEditText, "13800138000");
		type(R.id.activePinEditText, "A");
		click(R.id.activeBuy);
		// One character is below the 2 to 32 range of the code.
		assertEquals("请输入2到32位激活码", dialogText());
		answer(R.id.BtnOK);
		type(R.id.activePinEditText, "AB12CD34");
		click(R.id.activeBuy);
		answer(R.id.BtnOK);
		assertEquals("激活失败：激活码无效", dialogText());
		assertEquals(coins, Configs.coin);
		JSONObject sent = lastSent("/tlcy/pay/activationcode.action");
		assertEquals("13800138000", sent.getString("phonenum"));
		assertEquals("AB12CD34", sent.getString("code"));
		answer(R.id.BtnOK);

		Billing.acceptCode("AB12CD34", 50);
		click(R.id.activeBuy);
		answer(R.id.BtnOK);
		assertEquals(coins + 50, Configs.coin);
	}

	@Test
	public void smsTopUpSendsTheChosenProvincesMessagesAndShowsThePostText() throws Exception {
		channels("alice", "secret1");
		click(R.id.selectPaySMS);
		assertEquals("没有检测到SIM卡", dialogText());
		answer(R.id.BtnOK);
		sim("460001234567890");
		click(R.id.selectPaySMS);
		click(R.id.phonepaybutton);
		assertEquals("请选择您所在的省份", dialogText());
		answer(R.id.BtnOK);
		click(R.id.selprovincespinner);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView0);
		// The province list has its named entries from position 1; position 1 is Beijing, picked
		// below.
		assertEquals("北京", list.getAdapter().getItem(1));
		assertEquals("上海", list.getAdapter().getItem(2));
		assertEquals("天津", list.getAdapter().getItem(3));
		assertEquals("重庆(暂不支持)", list.getAdapter().getItem(4));
		shadowOf(list).performItemClick(1);
		settle(300);
		click(R.id.phonepaybutton);
		ShadowDialog.getLatestDialog().findViewById(R.id.BtnOK).performClick();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Two messages are expected: each wait polls up to 100 times 50 ms, then clears the record
		// and fires the sent intent so the app sends the next one.
		for (int sent = 0; sent < 2; sent++) {
			for (int i = 0; i < 100 && sms.getLastSentTextMessageParams() == null; i++) {
				settle(50);
			}
			ShadowSmsManager.TextSmsParams params = sms.getLastSentTextMessageParams();
			assertEquals("10660001", params.getDestinationAddress());
			assertEquals("TLD10", params.getText());
			sms.clearLastSentTextMessageParams();
			params.getSentIntent().send();
		}
		settle(2500);
		// No third message follows, and the dialog shows the sms postttext from the billing data,
		// keyed as spelled there.
		assertEquals(null, sms.getLastSentTextMessageParams());
		assertEquals(new JSONObject(ReplacementServer.data("billing.json")).getJSONObject("sms").getString("postttext"), dialogText());
	}

	@Test
	public void alipayAsksToInstallTheAppAndPaysNothingUnlessTheStandInSaysSo() throws Exception {
		channels("alice", "secret1");
		click(R.id.selectPayAlipay);
		assertEquals("暂不支持支付宝支付", dialogText());
		answer(R.id.BtnOK);
		sim("460001234567890");
		click(R.id.selectPayAlipay);
		((RadioButton) now().findViewById(30)).setChecked(true);
		click(R.id.alipayBuy);
		answer(R.id.BtnOK);
		assertEquals("您还没有安装支付宝，是否现在安装？", dialogText());
		// Cancelling the install prompt stays on the Alipay page, so the flag can be flipped and
		// the buy retried.
		answer(R.id.BtnCancel);
		UserAlipayEngine.installed = true;
		((RadioButton) now().findViewById(30)).setChecked(true);
		click(R.id.alipayBuy);
		answer(R.id.BtnOK);
		// Installed but not paid, the channel reports that nothing was charged.
		assertEquals("支付未完成，未扣款", dialogText());
		answer(R.id.BtnOK);
		UserAlipayEngine.paid = true;
		((RadioButton) now().findViewById(10)).setChecked(true);
		click(R.id.alipayBuy);
		answer(R.id.BtnOK);
		assertEquals("支付成功10元", dialogText());
	}

	@Test
	public void probationLeadsToTheAgreementAndBackReturns() throws Exception {
		start();
		// Opens the probation page directly rather than through the settings menu, as the
		// assertion below confirms.
		Application.toManager(23);
		settle(1500);
		assertTrue(now() instanceof UserProbationDC);
		assertFalse(((TextView) now().findViewById(R.id.probationText)).getText().toString().isEmpty());
		click(R.id.probationBack);
		assertTrue(now() instanceof MainDC);
		Application.toManager(23);
		settle(1500);
		click(R.id.probationOK);
		assertTrue(now() instanceof UserAgreementDC);
		assertEquals(new JSONObject(ReplacementServer.data("billing.json")).getString("declaration"),
				((TextView) now().findViewById(R.id.agreementText)).getText().toString());
	}

	@Test
	public void channelsAskForLoginWhenLoggedOutAndRefuseWithoutCheckIn() throws Exception {
		start();
		Application.toManager(23);
		settle(1500);
		click(R.id.probationOK);
		((CheckBox) now().findViewById(R.id.agreementReadCheckBox)).setChecked(true);
		click(R.id.agreementOK);
		int[] all = { R.id.selectPaySZF, R.id.selectYeepay, R.id.selectPayActive, R.id.selectPaySMS, R.id.selectPayAlipay };
		for (int channel : all) {
			// Logged out, each of the five channels shows the login tip, and cancelling keeps the
			// channel page.
			click(channel);
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.oriIsLoginTip), dialogText());
			answer(R.id.BtnCancel);
			assertTrue(now() instanceof UserSelectPayDC);
		}
		click(R.id.selectPaySZF);
		// Confirming the tip leads to the login page instead.
		answer(R.id.BtnOK);
		assertTrue(now() instanceof LoginDC);

		// Logged in, but the check-in no longer succeeds: the channel refuses before the server.
		channels("bob", "secret2");
		int coins = Configs.coin, codes = Stubs.server().requests(PAY, "/tlcy/pay/activationcode.action").size();
		// Sets up a forced update; the cleanup after the test removes it again.
		UserActions.update(2, "必须更新到新版本", "http://update.example/player.apk");
		// With the check-in flag cleared, the activation channel refuses even though the code is
		// registered.
		Configs.isCheckin = false;
		click(R.id.selectPayActive);
		type(R.id.activeNumEditText, "13800138000");
		type(R.id.activePinEditText, "GATE0001");
		Billing.acceptCode("GATE0001", 50);
		click(R.id.activeBuy);
		answer(R.id.BtnOK);
		assertEquals("连接服务器失败，请稍后再试", dialogText());
		assertEquals(coins, Configs.coin);
		// The unchanged count proves no activation request reached the server.
		assertEquals(codes, Stubs.server().requests(PAY, "/tlcy/pay/activationcode.action").size());
	}
}
