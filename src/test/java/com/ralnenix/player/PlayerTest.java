package com.ralnenix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralnenix.engine.PlayMacEngine;
import com.ralnenix.engine.PlayMp3Engine;
import com.ralnenix.engine.PlayOtherEngine;
import com.ralnenix.engine.PlayRecEngine;
import com.ralnenix.p2m.MainCallPlayer;
import com.ralnenix.p2m.PlayerCallMain;
import com.ralnenix.stubs.Stubs;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The player: its screen, local and streamed songs, lyrics, covers, equaliser, modes and hand-offs. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	static {
		Stubs.server();
	}

	android.app.Application app;
	Application main;
	int broadcastsSeen;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		// The engines are bound services: Android hands each binder to whoever binds.
		bind("com.ralnenix.engine.playermacengine", PlayMacEngine.class);
		bind("com.ralnenix.engine.playermp3engine", PlayMp3Engine.class);
		bind("com.ralnenix.engine.playerotherengine", PlayOtherEngine.class);
		bind("com.ralnenix.engine.playerrecengine", PlayRecEngine.class);
		bind("com.ralnenix.p2m.maincallplayer", MainCallPlayer.class);
		bind("com.ralnenix.p2m.playercallmain", PlayerCallMain.class);
		main = StartTest.launch();
		assertNotNull(StartTest.waitForMainMenu(main));
	}

	@After
	public void tearDown() {
		PlayApplication player = PlayApplication.pApplication;
		if (player != null) {
			player.onClicked(R.id.pStop);
			player.isLive = false;
			PlayApplication.pApplication = null;
		}
	}

	private void bind(String action, Class<? extends Service> service) {
		Intent intent = new Intent(action).setPackage(app.getPackageName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service),
				Robolectric.buildService(service, intent).create().get().onBind(intent));
	}

	static void idle(int ms) throws InterruptedException {
		for (int i = 0; i < ms / 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			idle(50);
		}
		return done.getAsBoolean();
	}

	/** Builds the player activity the program started, then delivers what the program broadcast to it. */
	PlayApplication player() throws InterruptedException {
		Intent started;
		while ((started = shadowOf(app).getNextStartedActivity()) != null
				&& !PlayApplication.class.getName().equals(started.getComponent().getClassName())) {
		}
		assertNotNull("the player was started", started);
		PlayApplication player = Robolectric.buildActivity(PlayApplication.class, started).setup().get();
		assertTrue(waitFor(() -> PlayApplication.pApplication == player));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (Intent broadcast : sent.subList(broadcastsSeen, sent.size()).toArray(new Intent[0])) {
			if (CmdForPlay.action.equals(broadcast.getAction())) {
				app.sendBroadcast(broadcast);
			}
		}
		idle(200);
		return player;
	}

	static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void openPlayerShowsItsScreenWithNothingQueued() throws Exception {
		Application.dcEngine.getNowDC().findViewById(R.id.mainIconPlayer).performClick();
		PlayApplication player = player();
		View screen = player.playDC;
		assertEquals("就绪", text(screen, R.id.pStatus));
		assertEquals("", text(screen, R.id.pName));
		assertTrue(screen.findViewById(R.id.tlcySeekBar).isShown());
		assertEquals(0, player.getPlayList().size());
	}
}
