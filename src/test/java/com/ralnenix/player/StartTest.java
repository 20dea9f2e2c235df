package com.ralnenix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.ralnenix.dc.InitDC;
import com.ralnenix.dc.MainDC;
import com.ralnenix.stubs.ReplacementServer;
import com.ralnenix.stubs.Stubs;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The start: the launcher activity, its splash, then the main menu with the server's ads. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	static {
		Stubs.server();
	}

	/** Launches the manifest's launcher activity as Android would. */
	static Application launch() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Application.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(Application.class, launcher).setup().get();
	}

	/** Runs the main looper until the main menu shows, at most 10 s. */
	static MainDC waitForMainMenu(Application activity) throws InterruptedException {
		for (int i = 0; i < 200 && !(Application.dcEngine.getNowDC() instanceof MainDC); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		return (MainDC) Application.dcEngine.getNowDC();
	}

	/** Runs the main looper until the condition holds, at most the given seconds, and asserts it. */
	static void until(int seconds, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < seconds * 20 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void splashThenMainMenuWithItsButtonsAndTheServersAds() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int before = Stubs.server().requests("server6.testhost.example", "/tlcy/user/commonmessage.action").size();
		Application activity = launch();
		assertTrue(Application.dcEngine.getContentView() instanceof android.view.ViewGroup);

		MainDC main = waitForMainMenu(activity);
		assertNotNull("main menu shown", main);
		int[] ids = { R.id.mainIconOnline, R.id.mainIconTop, R.id.mainIconLocal, R.id.mainIconPlayer,
				R.id.mainIconSetting, R.id.mainIconNotice, R.id.mainIconMySpace, R.id.mainIconLogin };
		for (int id : ids) {
			Button b = (Button) main.findViewById(id);
			assertTrue(b.isShown());
			assertFalse(b.getText().toString().trim().isEmpty());
		}
		assertEquals("登  录", ((Button) main.findViewById(R.id.mainIconLogin)).getText().toString());

		// The check-in's ads reach the ticker.
		TextView ad = (TextView) main.findViewById(R.id.ad);
		for (int i = 0; i < 100 && ad.getText().length() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		JSONObject data = new JSONObject(ReplacementServer.data("commonmessage.json"));
		assertEquals(data.getJSONArray("advertise").getJSONObject(0).getString("text"), ad.getText().toString());

		List<ReplacementServer.Request> checkIns = Stubs.server().requests("server6.testhost.example",
				"/tlcy/user/commonmessage.action");
		assertEquals(before + 1, checkIns.size());
		ReplacementServer.Request checkIn = checkIns.get(checkIns.size() - 1);
		assertTrue(new JSONObject(checkIn.param("json")).has("simtype"));
		assertEquals("PLAYER", new JSONObject(checkIn.param("head")).getString("product"));
	}

	@Test
	public void withoutACardTheNoCardDialogShowsAndNotTheMenu() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Application activity = launch();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(Application.dcEngine.getNowDC() instanceof MainDC);
		assertTrue(((android.view.ViewGroup) Application.dcEngine.getContentView()).getChildAt(0) instanceof InitDC);
	}
}
