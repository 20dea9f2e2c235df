package com.ralnenix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.ralnenix.dc.InitDC;
import com.ralnenix.dc.MainDC;
import com.ralnenix.engine.PlayMacEngine;
import com.ralnenix.engine.PlayMp3Engine;
import com.ralnenix.engine.PlayOtherEngine;
import com.ralnenix.engine.PlayRecEngine;
import com.ralnenix.p2m.MainCallPlayer;
import com.ralnenix.p2m.MainCallSpace;
import com.ralnenix.p2m.PlayerCallMain;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The start: the launcher activity, its splash, then the main menu with the server's ads. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	static {
		Stubs.server();
	}

	/** The launcher activity, the player: launched once per start, then brought forward. */
	static ActivityController<PlayApplication> player;

	/**
	 * Launches the manifest's launcher activity as Android would, and builds the main menu it starts from the
	 * intent Robolectric recorded; the player stays beneath it.
	 */
	static Application launch() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		if (player != null) { // a new start is a new process: the last start's player, its song and loop are gone
			player.get().onClicked(R.id.pStop);
			player.get().isLive = false;
			PlayApplication.pApplication = null;
		}
		bindersServed();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(PlayApplication.class.getName(), launcher.getComponent().getClassName());
		player = Robolectric.buildActivity(PlayApplication.class, launcher).setup();
		Intent menu = shadowOf(app).getNextStartedActivity();
		assertEquals(Application.class.getName(), menu.getComponent().getClassName());
		player.pause().stop();
		return Robolectric.buildActivity(Application.class, menu).setup().get();
	}

	/** The program started the player again: Android brings the launched instance forward. */
	static PlayApplication front() throws InterruptedException {
		Intent started;
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertNotNull("the player was started", started);
		} while (!PlayApplication.class.getName().equals(started.getComponent().getClassName()));
		if (!player.get().isResumed()) {
			player.restart().resume();
		}
		until(5, () -> PlayApplication.pApplication == player.get());
		return player.get();
	}

	/** Hands Robolectric the binders the app binds, as Android would: the manifest's services by their actions. */
	static void bindersServed() {
		Object[][] services = { { "com.ralnenix.p2m.maincallspace", MainCallSpace.class },
				{ "com.ralnenix.p2m.playercallmain", PlayerCallMain.class },
				{ "com.ralnenix.engine.playermacengine", PlayMacEngine.class },
				{ "com.ralnenix.engine.playermp3engine", PlayMp3Engine.class },
				{ "com.ralnenix.engine.playerotherengine", PlayOtherEngine.class },
				{ "com.ralnenix.engine.playerrecengine", PlayRecEngine.class },
				{ "com.ralnenix.p2m.maincallplayer", MainCallPlayer.class } };
		for (Object[] s : services) {
			@SuppressWarnings("unchecked")
			Class<? extends Service> c = (Class<? extends Service>) s[1];
			serve((String) s[0], c);
		}
	}

	/** The service Android creates for a bind to this action, its binder handed to whoever binds. */
	static Service serve(String action, Class<? extends Service> service) {
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(action).setPackage(app.getPackageName());
		Service s = Robolectric.buildService(service, bind).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, service), s.onBind(bind));
		return s;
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
