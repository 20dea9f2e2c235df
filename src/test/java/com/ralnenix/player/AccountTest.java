package com.ralnenix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnenix.dc.BaseDC;
import com.ralnenix.dc.LoginDC;
import com.ralnenix.dc.MainDC;
import com.ralnenix.stubs.ReplacementServer;
import com.ralnenix.stubs.Stubs;
import com.ralnenix.stubs.UserActions;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Account and settings jobs from the main menu: check-in, login, logout, register, passwords, settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	static {
		Stubs.server();
	}

	static final String APP = "server1.testhost.example";

	/** A fresh start: nobody logged in, nothing saved, the server's check-in plain. */
	@Before
	public void freshStart() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (String prefs : new String[] { "rempassword", "username", "settingTime" }) {
			RuntimeEnvironment.getApplication().getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().clear().commit();
		}
		UserActions.update(0, "", "");
		Configs.FLAG = 0;
		Configs.isCheckin = false;
		Configs.isLogin = false;
		ShadowDialog.reset();
		ShadowToast.reset();
	}

	/** Runs the main looper and background work for about the given time. */
	static void settle(int ms) throws InterruptedException {
		for (int i = 0; i < ms / 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/** Clicks a view the way a user does: after the last transition, then lets the app answer. */
	static void click(View v) throws InterruptedException {
		settle(700);
		assertTrue("clicked", v.performClick());
		settle(1500);
	}

	static void click(int id) throws InterruptedException {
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
		return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.message)).getText().toString();
	}

	/** Clicks the latest dialog's OK (which == R.id.BtnOK) or Cancel button. */
	static void answer(int which) throws InterruptedException {
		ShadowDialog.getLatestDialog().findViewById(which).performClick();
		settle(1500);
	}

	static MainDC start() throws Exception {
		MainDC main = StartTest.waitForMainMenu(StartTest.launch());
		settle(1000);
		return main;
	}

	static String loginLabel() {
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

	@Test
	public void loginWithNameAndPasswordShowsLogout() throws Exception {
		start();
		login("alice", "secret1");
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(Configs.isLogin);
		assertTrue(now() instanceof MainDC);
		assertEquals("注  销", loginLabel());
		assertEquals(100, Configs.coin);
		assertEquals("10001", new JSONObject(Configs.typeAndVsersion).getString("userid"));
		List<ReplacementServer.Request> r = Stubs.server().requests(APP, "/tlcy/user/login.action");
		assertEquals("secret1", new JSONObject(r.get(r.size() - 1).param("json")).getString("password"));
	}
}
