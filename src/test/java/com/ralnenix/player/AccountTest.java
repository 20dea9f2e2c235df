/*
 * Runs the whole app under Robolectric against a stub server and works through the account and
 * settings screens as a user would: clicks, typed text, answered dialogs. Each test then checks
 * dialogs, toasts, Configs statics, saved preferences and the requests the server received.
 * Helpers share state through Application.dcEngine (the current screen), ShadowDialog and
 * ShadowToast. reset() clears saved preferences, the server's update answer and the Configs flags
 * before and after each test. Every click waits past transitions and then for any wait dialog to
 * close, because server calls run in the background. Paths that end the process are expected to
 * throw SecurityException, which the tests catch.
 */
package com.ralnenix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnenix.dc.AboutDC;
import com.ralnenix.dc.BaseDC;
import com.ralnenix.dc.LoginDC;
import com.ralnenix.dc.MainDC;
import com.ralnenix.dc.ServiceEffectiveDateDC;
import com.ralnenix.dc.SettingCtrlDC;
import com.ralnenix.dc.SettingSynMainDC;
import com.ralnenix.dc.SettingsDC;
import com.ralnenix.dc.UserAgreementDC;
import com.ralnenix.dc.UserGuiderInfoDC;
import com.ralnenix.dc.UserManagementDC;
import com.ralnenix.stubs.ReplacementServer;
import com.ralnenix.stubs.Stubs;
import com.ralnenix.stubs.UserActions;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Account and settings jobs from the main menu: check-in, login, logout, register, passwords, settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	static {
		// Starts the stub server in a static block, so it is running before any test of this class
		// starts the app.
		Stubs.server();
	}

	/**
	 * The stub server files the app's requests under this host name, and the tests filter requests
	 * by it.
	 */
	static final String APP = "server1.testhost.example";

	/**
	 * A fresh start: nobody logged in, nothing saved, the server's check-in plain. Also after each test, so
	 * that no later test starts logged in or with a forced update.
	 */
	@Before
	@After
	public void freshStart() throws Exception {
		reset();
	}

	static void reset() throws Exception {
		// The storage is marked as mounted so that paths on external storage can be used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// These three preference files hold the saved password, name and timer; commit writes them
		// at once, so the next start sees them empty.
		for (String prefs : new String[] { "rempassword", "username", "settingTime" }) {
			RuntimeEnvironment.getApplication().getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().clear().commit();
		}
		// Sets the server's check-in answer to flag 0 with no text or link; the tests use 1 for an
		// optional update and 2 for a forced one.
		UserActions.update(0, "", "");
		// The Configs fields are statics that outlive a test, so they are set back by hand.
		Configs.FLAG = 0;
		Configs.isCheckin = false;
		Configs.isLogin = false;
		// Clears the recorded dialogs and toasts, so the latest ones seen come from this test.
		ShadowDialog.reset();
		ShadowToast.reset();
	}

	/** Runs the main looper and background work for about the given time. */
	static void settle(int ms) throws InterruptedException {
		// ms / 50 steps: each advances the looper clock by 50 ms and sleeps 20 ms of real time so
		// background threads can progress; settle(700) takes 14 steps.
		for (int i = 0; i < ms / 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/** Clicks a view the way a user does: after the last transition, then lets the app answer. */
	static void click(View v) throws InterruptedException {
		// 700 ms is past the 500 ms transition, so the view is on screen and clicks are no longer
		// dropped.
		settle(700);
		assertEquals("a user sees what they click", View.VISIBLE, v.getVisibility());
		// performClick returns true only when the view has a click listener.
		assertTrue("clicked", v.performClick());
		answered();
	}

	/** Lets the app answer: at least 1.5 s, and while it shows a wait dialog (a server call runs), up to 10 s more. */
	static void answered() throws InterruptedException {
		settle(1500);
		// Up to 100 further rounds of 100 ms, ending as soon as no wait dialog is showing.
		for (int i = 0; i < 100 && ShadowDialog.getShownDialogs().stream()
				.anyMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()); i++) {
			settle(100);
		}
	}

	static void click(int id) throws InterruptedException {
		// The id is looked up in the current screen only; a view missing from it gives null and
		// fails the visibility check inside click.
		click(Application.dcEngine.getNowDC().findViewById(id));
	}

	static void type(int id, String text) {
		((EditText) Application.dcEngine.getNowDC().findViewById(id)).setText(text);
	}

	static BaseDC now() {
		return Application.dcEngine.getNowDC();
	}

	/** The latest dialog's message (TlcyTipDialog or TlcyDialog) while it shows, else null. */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// null when there is no dialog, when it is hidden, or when it has no R.id.message view.
		TextView message = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.message);
		return message == null ? null : message.getText().toString();
	}

	/** Clicks the latest dialog's OK (which == R.id.BtnOK) or Cancel button. */
	static void answer(int which) throws InterruptedException {
		// which is a view id inside the dialog, R.id.BtnOK or R.id.BtnCancel.
		ShadowDialog.getLatestDialog().findViewById(which).performClick();
		answered();
	}

	/** The main activity's exit tells the player (CmdForPlay todo 0): it finishes and ends its process too. */
	static void playerEnds() {
		try {
			// Running the queued main-looper work makes the player exit, which surfaces as a
			// SecurityException; reaching fail means it did not exit.
			shadowOf(Looper.getMainLooper()).idle();
			fail("the player goes on");
		} catch (SecurityException exit) {
		}
		// A null pApplication shows that the player application has been torn down.
		assertNull(PlayApplication.pApplication);
	}

	static MainDC start() throws Exception {
		MainDC main = StartTest.waitForMainMenu(StartTest.launch());
		// One more second of settling, so that start-up work ends before the first click.
		settle(1000);
		return main;
	}

	static String loginLabel() {
		// Reads the button from the main screen through its manager rather than from the current
		// screen; it shows "注  销" while logged in and "登  录" otherwise.
		return ((Button) Application.mainManger.getMainDC().findViewById(R.id.mainIconLogin)).getText().toString();
	}

	/** From the main menu: the login screen, a name and password, the login button. */
	static void login(String name, String password) throws Exception {
		click(R.id.mainIconLogin);
		assertTrue(now() instanceof LoginDC);
		type(R.id.lgUsername, name);
		type(R.id.lgPassword, password);
		click(R.id.lgLogin);
	}

	/** An action of the app's own server called directly, as a test's own call: its reply. */
	static JSONObject serverCall(String path, JSONObject json) throws Exception {
		// The URL is the stub base, then APP, then the action path, with the JSON URL-encoded in a
		// json query parameter, as the app sends it.
		try (java.io.InputStream in = new java.net.URL(Stubs.server().base() + "/" + APP + path + "?json="
				+ java.net.URLEncoder.encode(json.toString(), "UTF-8")).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	@Test
	public void loginWithNameAndPasswordShowsLogout() throws Exception {
		// Other tests top up and spend: the server's balance now.
		int coins = serverCall("/tlcy/user/login.action", new JSONObject().put("username", "alice").put("password", "secret1"))
				.getInt("coin");
		// -1 cannot be a balance, so the check below proves that the login set it.
		Configs.coin = -1;
		start();
		login("alice", "secret1");
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(Configs.isLogin);
		assertTrue(now() instanceof MainDC);
		assertEquals("注  销", loginLabel());
		assertEquals(coins, Configs.coin);
		// After login the client header stored in typeAndVsersion carries the user id.
		assertEquals("10001", new JSONObject(Configs.typeAndVsersion).getString("userid"));
		List<ReplacementServer.Request> r = Stubs.server().requests(APP, "/tlcy/user/login.action");
		// The last login request carries the password inside the json form field; a null query
		// string shows that the request had no query part at all.
		assertEquals("secret1", new JSONObject(r.get(r.size() - 1).param("json")).getString("password"));
		assertNull("the password travels in the form body", r.get(r.size() - 1).query);
	}

	@Test
	public void loginRefusesAnEmptyNameAShortPasswordAndAWrongPassword() throws Exception {
		start();
		// Counts login requests before the local checks, to prove below that those checks send
		// nothing.
		int before = Stubs.server().requests(APP, "/tlcy/user/login.action").size();
		login("", "secret1");
		assertEquals("用户名不能为空", dialogText());
		answer(R.id.BtnOK);
		type(R.id.lgUsername, "alice");
		type(R.id.lgPassword, "12345");
		click(R.id.lgLogin);
		assertEquals("密码不能少于6位", dialogText());
		answer(R.id.BtnOK);
		// Neither the empty name nor the five-character password reached the server.
		assertEquals(before, Stubs.server().requests(APP, "/tlcy/user/login.action").size());
		type(R.id.lgPassword, "secret9");
		click(R.id.lgLogin);
		assertEquals("用户名或密码错误", dialogText());
		assertFalse(Configs.isLogin);
		assertTrue(now() instanceof LoginDC);
	}

	@Test
	public void logoutAfterConfirmShowsLoginAgain() throws Exception {
		start();
		login("bob", "secret2");
		assertTrue(Configs.isLogin);
		click(R.id.mainIconLogin);
		assertEquals("您确定要注销吗？", dialogText());
		answer(R.id.BtnOK);
		assertEquals("注销成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(Configs.isLogin);
		assertEquals("登  录", loginLabel());
		List<ReplacementServer.Request> r = Stubs.server().requests(APP, "/tlcy/user/login.action");
		JSONObject sent = new JSONObject(r.get(r.size() - 1).param("json"));
		assertEquals("bob", sent.getString("username"));
		assertEquals(1, sent.getInt("logout"));
	}

	/** The register screen from login, filled in. */
	static void fillRegister(String name, String password, String confirm, String email, boolean agree) {
		// Fills the four fields and sets the agreement box directly, without a click.
		type(R.id.lgRegUserName, name);
		type(R.id.lgRegPassword, password);
		type(R.id.lgRegConfirmPW, confirm);
		type(R.id.lgRegEmail, email);
		((CheckBox) now().findViewById(R.id.lgRegAgree)).setChecked(agree);
	}

	@Test
	public void registerReadsTheAgreementCreatesTheAccountAndReturnsToLoginWithTheName() throws Exception {
		start();
		click(R.id.mainIconLogin);
		click(R.id.lgRegister);
		click(R.id.lgRegRead);
		String agreement = ((TextView) now().findViewById(R.id.resAgreementText)).getText().toString();
		// The device's language is English here, so the English agreement shows.
		assertEquals(ReplacementServer.data("../../src/main/assets/Agreement_en.txt").trim(), agreement.trim());
		click(R.id.back);
		// nanoTime % 100000 gives a number from 0 to 99999, so repeated runs against the same
		// server are unlikely to reuse a name that is already taken.
		String name = "dave" + System.nanoTime() % 100000;
		fillRegister(name, "secret4", "secret4", "dave@mail.example", true);
		click(R.id.lgRegConfirmButton);
		assertTrue(now() instanceof LoginDC);
		// No register request carries the password in its query string; String.valueOf turns a
		// missing query into "null", so the check never throws.
		assertTrue(Stubs.server().requests(APP, "/tlcy/user/register.action").stream()
				.noneMatch(q -> String.valueOf(q.query).contains("secret4")));
		// After registering, the login screen comes back with the new name already typed in.
		assertEquals(name, ((EditText) now().findViewById(R.id.lgUsername)).getText().toString());
		type(R.id.lgPassword, "secret4");
		click(R.id.lgLogin);
		assertTrue(Configs.isLogin);
	}

	@Test
	public void registerRefusesATakenNameABadEmailMismatchedPasswordsAndNoAgreement() throws Exception {
		start();
		click(R.id.mainIconLogin);
		click(R.id.lgRegister);
		// The wrong inputs are tried one at a time (mismatched passwords, bad email, no agreement,
		// taken name), each with everything else valid, so each message has one cause.
		fillRegister("carl", "secret5", "secret6", "carl@mail.example", true);
		click(R.id.lgRegConfirmButton);
		assertEquals("两次输入的密码不一致", dialogText());
		answer(R.id.BtnOK);
		fillRegister("carl", "secret5", "secret5", "carl@mail", true);
		click(R.id.lgRegConfirmButton);
		assertEquals("请输入正确的电子邮箱", dialogText());
		answer(R.id.BtnOK);
		fillRegister("carl", "secret5", "secret5", "carl@mail.example", false);
		click(R.id.lgRegConfirmButton);
		assertEquals("请先阅读并同意用户使用协议", dialogText());
		answer(R.id.BtnOK);
		fillRegister("alice", "secret5", "secret5", "carl@mail.example", true);
		click(R.id.lgRegConfirmButton);
		// The taken name is refused by the server, not by a local check, and the reply names the
		// user.
		assertEquals("用户名alice已被注册", dialogText());
	}

	@Test
	public void forgottenPasswordIsAnsweredFromTheAccount() throws Exception {
		start();
		click(R.id.mainIconLogin);
		click(R.id.lgForgetpassword);
		click(R.id.lgFindConfirm);
		assertEquals("请输入登录天籁传音的用户名或邮箱", dialogText());
		answer(R.id.BtnOK);
		type(R.id.lgFindPWName, "bob");
		click(R.id.lgFindConfirm);
		assertEquals("密码已发送到您的邮箱bob@mail.example", dialogText());
		answer(R.id.BtnOK);
		type(R.id.lgFindPWName, "");
		type(R.id.lgFindEmail, "nobody@mail.example");
		click(R.id.lgFindConfirm);
		assertEquals("用户名或邮箱不存在", dialogText());
	}

	@Test
	public void changedPasswordLogsInAndTheOldOneNoLonger() throws Exception {
		start();
		String name = "erin" + System.nanoTime() % 100000;
		// The account is made directly on the server, so this test does not depend on the register
		// screen; "1" is the success result.
		assertEquals("1", serverCall("/tlcy/user/register.action", new JSONObject().put("username", name)
				.put("password", "oldpass1").put("email", "e@mail.example")).getString("result"));
		click(R.id.mainIconLogin);
		click(R.id.lgUpdPassword);
		type(R.id.lgUpdUsernameET, name);
		type(R.id.lgUpdOldPassET, "wrongpw");
		type(R.id.lgUpdnewPassET, "newpass1");
		click(R.id.lgUpdConfirm);
		assertEquals("用户名或原密码错误", dialogText());
		answer(R.id.BtnOK);
		type(R.id.lgUpdOldPassET, "oldpass1");
		click(R.id.lgUpdConfirm);
		assertEquals("密码修改成功", dialogText());
		answer(R.id.BtnOK);
		assertTrue(Stubs.server().requests(APP, "/tlcy/user/changepwd.action").stream()
				.noneMatch(q -> String.valueOf(q.query).contains("newpass1")));
		assertTrue(now() instanceof LoginDC);
		type(R.id.lgUsername, name);
		type(R.id.lgPassword, "oldpass1");
		click(R.id.lgLogin);
		assertEquals("用户名或密码错误", dialogText());
		answer(R.id.BtnOK);
		type(R.id.lgPassword, "newpass1");
		click(R.id.lgLogin);
		assertTrue(Configs.isLogin);
	}

	@Test
	public void anOptionalUpdateShowsItsPromptAndTheAppGoesOn() throws Exception {
		// Flag 1: an optional update with its prompt and download link.
		UserActions.update(1, "发现新版本，是否更新？", "http://update.example/player.apk");
		MainDC main = start();
		assertEquals("发现新版本，是否更新？", dialogText());
		answer(R.id.BtnOK);
		// OK opens the link through an ACTION_VIEW intent.
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://update.example/player.apk", browser.getDataString());
		assertTrue(Configs.isCheckin);
		// The main menu is the same object as before, so the prompt did not replace the screen,
		// and the check-in counts as done.
		assertTrue(now() == main);
		login("alice", "secret1");
		assertTrue(Configs.isLogin);
	}

	@Test
	public void aForcedUpdateLeavesTheAppByEitherButtonAndNoServerCallPassesTheCheckIn() throws Exception {
		// Flag 2: a forced update; the check-in stays undone.
		UserActions.update(2, "必须更新到新版本", "http://update.example/player.apk");
		start();
		assertEquals("必须更新到新版本", dialogText());
		assertFalse(Configs.isCheckin);
		Dialog forced = ShadowDialog.getLatestDialog();
		try {
			// Cancel ends the app, which surfaces as a SecurityException.
			forced.findViewById(R.id.BtnCancel).performClick();
			fail("the app goes on");
		} catch (SecurityException exit) {
		}
		playerEnds();
		// The dialog is shown again so that its other button can be clicked too.
		forced.show();
		try {
			// OK also ends the app, after opening the download link checked below.
			forced.findViewById(R.id.BtnOK).performClick();
			fail("the app goes on");
		} catch (SecurityException exit) {
		}
		assertEquals("http://update.example/player.apk",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

		// Until the check-in succeeds, the server calls are refused with the app's own message.
		int logins = Stubs.server().requests(APP, "/tlcy/user/login.action").size();
		login("alice", "secret1");
		// The login and register screens refuse with different messages while the check-in has not
		// succeeded.
		assertEquals("连接服务器失败，请检查网络后重试", dialogText());
		answer(R.id.BtnOK);
		click(R.id.lgRegister);
		fillRegister("frank", "secret7", "secret7", "frank@mail.example", true);
		click(R.id.lgRegConfirmButton);
		assertEquals("网络连接失败，请稍后再试", dialogText());
		assertFalse(Configs.isLogin);
		assertEquals(logins, Stubs.server().requests(APP, "/tlcy/user/login.action").size());
		// No register request for "frank" reached the server.
		assertEquals(0, Stubs.server().requests(APP, "/tlcy/user/register.action").stream()
				.filter(r -> r.param("json").contains("frank")).count());
	}

	@Test
	public void savedPasswordFillsTheLoginAndAutoLoginLogsInAtTheNextStart() throws Exception {
		start();
		click(R.id.mainIconLogin);
		type(R.id.lgUsername, "alice");
		type(R.id.lgPassword, "secret1");
		((CheckBox) now().findViewById(R.id.lgCheckPassword)).setChecked(true);
		click(R.id.lgLogin);
		assertTrue(Configs.isLogin);
		// The flag is a static that outlives the restart, so it is cleared to match a freshly
		// started process.
		Configs.isLogin = false;
		start();
		click(R.id.mainIconLogin);
		assertEquals("alice", ((EditText) now().findViewById(R.id.lgUsername)).getText().toString());
		assertEquals("secret1", ((EditText) now().findViewById(R.id.lgPassword)).getText().toString());
		// Auto-login ticks the saved password too.
		((CheckBox) now().findViewById(R.id.lgCheckPassword)).setChecked(false);
		((CheckBox) now().findViewById(R.id.lgCheckAutoLogin)).setChecked(true);
		assertTrue(((CheckBox) now().findViewById(R.id.lgCheckPassword)).isChecked());
		click(R.id.lgLogin);
		assertTrue(Configs.isLogin);

		Configs.isLogin = false;
		int logins = Stubs.server().requests(APP, "/tlcy/user/login.action").size();
		start();
		// start() alone logs in, with no click.
		assertTrue(Configs.isLogin);
		assertEquals("注  销", loginLabel());
		assertTrue(now() instanceof MainDC);
		// Exactly one more login request: the automatic login made during start.
		assertEquals(logins + 1, Stubs.server().requests(APP, "/tlcy/user/login.action").size());
	}

	@Test
	public void withoutSavingThePasswordTheNextLoginScreenHasNone() throws Exception {
		start();
		login("bob", "secret2");
		Configs.isLogin = false;
		start();
		click(R.id.mainIconLogin);
		assertEquals("bob", ((EditText) now().findViewById(R.id.lgUsername)).getText().toString());
		// The name is remembered after any login, the password only when it was saved.
		assertEquals("", ((EditText) now().findViewById(R.id.lgPassword)).getText().toString());
		// Auto-login stays off when it was not ticked.
		assertFalse(((CheckBox) now().findViewById(R.id.lgCheckAutoLogin)).isChecked());
	}

	/** Each button of the settings menu opens its screen; back returns to the menu. */
	static void opens(int button, Class<?> screen) throws Exception {
		// Each call starts and must end on the settings menu, so the calls can be chained.
		click(button);
		assertEquals(screen, now().getClass());
		click(R.id.back);
		assertEquals(SettingCtrlDC.class, now().getClass());
	}

	@Test
	public void settingsMenuOpensEachScreenAndAsksForLoginFirstForTopUpAndSync() throws Exception {
		start();
		click(R.id.mainIconSetting);
		assertEquals(SettingCtrlDC.class, now().getClass());
		opens(R.id.userManagement, UserManagementDC.class);
		opens(R.id.functionSetting, SettingsDC.class);
		opens(R.id.aboutHelp, AboutDC.class);
		opens(R.id.UserGuiderInfo, UserGuiderInfoDC.class);
		click(R.id.accountSync);
		// Sync asks through a dialog whose OK opens the login screen; top-up below uses a toast
		// and goes to login directly.
		assertEquals("您还没登陆，请先登录！", dialogText());
		answer(R.id.BtnOK);
		assertTrue(now() instanceof LoginDC);
		click(R.id.back);
		click(R.id.prepaidActivation);
		assertEquals("请先登录..", ShadowToast.getTextOfLatestToast());
		assertTrue(now() instanceof LoginDC);
		type(R.id.lgUsername, "alice");
		type(R.id.lgPassword, "secret1");
		click(R.id.lgLogin);
		// After logging in from there, the app returns to the settings menu instead of the main
		// menu.
		assertEquals(SettingCtrlDC.class, now().getClass());
		opens(R.id.prepaidActivation, UserAgreementDC.class);
		click(R.id.accountSync);
		assertEquals(SettingSynMainDC.class, now().getClass());
	}

	@Test
	public void sleepTimerShowsTheTimeCancelClearsItAndTheAlarmEndsTheApp() throws Exception {
		start();
		click(R.id.mainIconSetting);
		click(R.id.functionSetting);
		// "00:00" is the text shown while no timer is set.
		assertEquals("00:00", ((TextView) now().findViewById(R.id.timeEdit)).getText().toString());
		click(R.id.settingBtn);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Sets the time and presses OK the way the dialog's own button would.
		picker.updateTime(23, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Gives the OK listener time to set the text, the toast and the alarm.
		settle(500);
		assertEquals("23:05", ((TextView) now().findViewById(R.id.timeEdit)).getText().toString());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("距离停止时间"));
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		// Compares minutes since midnight, 23 * 60 + 5 = 1385, so the date of the alarm does not
		// matter.
		assertEquals(23 * 60 + 5, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));

		click(R.id.cancelBtn);
		assertEquals("您确定取消定时功能吗？", dialogText());
		answer(R.id.BtnOK);
		assertEquals("00:00", ((TextView) now().findViewById(R.id.timeEdit)).getText().toString());
		// Confirming the cancel removes the scheduled alarm as well.
		assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());

		click(R.id.settingBtn);
		picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(7, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(500);
		try {
			// Sending the alarm's PendingIntent stands for the alarm going off.
			shadowOf(alarms).getNextScheduledAlarm().operation.send();
			settle(500);
			assertEquals("定时时间到，程序正在退出...", ((TextView) ShadowDialog.getLatestDialog()
					.findViewById(android.R.id.message)).getText().toString());
			// The app is given 12 s to exit; reaching fail means it did not.
			settle(12000);
			fail("the app goes on");
		} catch (SecurityException exit) {
		}
		// The saved time was reset to "00:00" before the exit.
		assertEquals("00:00", RuntimeEnvironment.getApplication().getSharedPreferences("settingTime", Context.MODE_PRIVATE)
				.getString("settingTime", ""));
	}

	@Test
	public void aboutShowsItsAssetText() throws Exception {
		start();
		click(R.id.mainIconSetting);
		click(R.id.aboutHelp);
		String about = ((TextView) now().findViewById(R.id.aboutText)).getText().toString();
		// The device's language is English here.
		assertEquals(ReplacementServer.data("../../src/main/assets/Tlplayerabout_en.txt").trim(), about.trim());
	}

	@Test
	public void userGuideStepsThroughItsPicturesAfterConfirming() throws Exception {
		start();
		click(R.id.mainIconSetting);
		click(R.id.UserGuiderInfo);
		click(R.id.userguiderreset);
		// The confirm text comes from a string resource, so the test follows changes to it.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Newguidelines), dialogText());
		answer(R.id.BtnOK);
		int[] pictures = { R.id.guide_button0, R.id.guide_button1, R.id.guide_button2, R.id.guide_button3 };
		for (int i = 0; i < pictures.length; i++) {
			ImageView picture = (ImageView) now().findViewById(pictures[i]);
			assertEquals(View.VISIBLE, picture.getVisibility());
			assertTrue(picture.getDrawable() != null);
			click(picture); // the first tap closes the hint
			// The second tap hides the picture and moves on to the next one.
			click(picture);
			assertEquals(View.GONE, picture.getVisibility());
		}
		// After the last picture, a toast starting with the end-of-guide text shows.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(RuntimeEnvironment.getApplication().getString(R.string.Newguidelinesend)));
	}

	@Test
	public void userManagementShowsTheServicePeriodAndTheHistoryFromTheServer() throws Exception {
		start();
		login("alice", "secret1");
		click(R.id.mainIconSetting);
		click(R.id.userManagement);
		click(R.id.servicetime);
		assertEquals(ServiceEffectiveDateDC.class, now().getClass());
		String period = ((TextView) now().findViewById(R.id.serviceEffectiveDate)).getText().toString();
		// The stub server's service period for this account runs between these two dates.
		assertTrue(period, period.contains("2026-01-01") && period.contains("2027-01-01"));
		click(R.id.back);
		click(R.id.um_story);
		String history = ((TextView) now().findViewById(R.id.ums_msg)).getText().toString();
		// The history lists top-ups and purchases as they came from the server.
		assertTrue(history, history.contains("充值记录") && history.contains("2026-03-02 10:15 充值:30元"));
		assertTrue(history, history.contains("2个天籁币购买") && history.contains("月光"));
		click(R.id.ums_back);
		// Logging out from user management asks for confirmation like the main menu button.
		click(R.id.loginout);
		answer(R.id.BtnOK);
		assertEquals("注销成功！", ShadowToast.getTextOfLatestToast());
		// Two steps back lead from user management through the settings menu to the main menu.
		click(R.id.back);
		click(R.id.back);
		// This account has no history on the stub server, so the empty-history text shows.
		login("carol", "secret3");
		click(R.id.mainIconSetting);
		click(R.id.userManagement);
		click(R.id.um_story);
		assertEquals("暂无消费记录", ((TextView) now().findViewById(R.id.ums_msg)).getText().toString());
	}

	@Test
	public void exitAfterConfirmStartsTheCacheCleanUpAndEnds() throws Exception {
		// Launched directly instead of through start(), because the test needs the activity to
		// send it a key event.
		Application activity = StartTest.launch();
		StartTest.waitForMainMenu(activity);
		settle(1000);
		// The back key on the main menu asks whether to exit.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.exitTip), dialogText());
		try {
			answer(R.id.BtnOK);
			fail("the app goes on");
		} catch (SecurityException exit) {
		}
		playerEnds();
		Intent clean;
		// Other services may start first, so started services are read until the cache clean-up
		// service appears.
		do {
			clean = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (clean.getComponent() == null || !clean.getComponent().getClassName().equals(TLCYClearService.class.getName()));

		java.io.File cache = new java.io.File(Configs.tlcyCachePath), old = new java.io.File(cache, "old.tmp"),
				fresh = new java.io.File(cache, "fresh.tmp");
		// Both cache folders are created before the service runs.
		new java.io.File(Configs.tlcyTeanCachePath).mkdirs();
		cache.mkdirs();
		old.createNewFile();
		fresh.createNewFile();
		// The old file is dated eight days back; the fresh one keeps the current time.
		old.setLastModified(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
		// The service is built from the intent the app started it with; create starts its clean-up
		// thread.
		Robolectric.buildService(TLCYClearService.class, clean).create();
		// Waits at most 5 s for the clean-up thread to finish.
		TLCYClearService.thread.join(5000);
		// The old file is deleted and the fresh one kept, so the age limit lies between zero and
		// eight days.
		assertFalse(old.exists());
		assertTrue(fresh.exists());
	}
}
