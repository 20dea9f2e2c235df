package com.ralnenix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.media.AudioTrack;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralnenix.engine.PlayKalaOkEngine;
import com.ralnenix.engine.PlayMacEngine;
import com.ralnenix.engine.PlayMp3Engine;
import com.ralnenix.engine.PlayOtherEngine;
import com.ralnenix.engine.PlayRecEngine;
import com.ralnenix.model.LocalModel;
import com.ralnenix.p2m.MainCallPlayer;
import com.ralnenix.p2m.PlayerCallMain;
import com.ralnenix.stubs.MacFiles;
import com.ralnenix.stubs.ReplacementServer;
import com.ralnenix.stubs.Stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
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
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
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

	/** Plays the list on the player as the local-media screens hand it over. */
	PlayApplication playLocal(LocalModel... songs) throws InterruptedException {
		broadcastsSeen = shadowOf(app).getBroadcastIntents().size();
		Application.playManager.playLocal(new ArrayList<LocalModel>(Arrays.asList(songs)), 0);
		return PlayApplication.pApplication != null ? PlayApplication.pApplication : player();
	}

	static LocalModel local(String id, String name, int type, File file) {
		LocalModel m = new LocalModel();
		m.id = id;
		m.name = name;
		m.type = type;
		m.path = file.getAbsolutePath();
		return m;
	}

	static File copy(String media, File to) throws Exception {
		to.getParentFile().mkdirs();
		Files.copy(ReplacementServer.DATA.toPath().resolve("media").resolve(media), to.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		return to;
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

	@Test
	public void localSongsPlayOneAfterAnotherThroughTheirDecoders() throws Exception {
		app.getSharedPreferences("EquaPrefsFile", 0).edit().putBoolean("isEqua", true).commit();
		File dir = new File(Environment.getExternalStorageDirectory(), "songs");
		dir.mkdirs();
		File mp3 = new File(dir, "tone.mp3"), mac = new File(dir, "tone.mac"), rec = new File(dir, "voice.rec");
		byte[] tone = Files.readAllBytes(ReplacementServer.DATA.toPath().resolve("media/tone.mp3"));
		ByteArrayOutputStream longer = new ByteArrayOutputStream(); // the tone's frames eight times
		longer.write(tone);
		for (int i = 0; i < 7; i++) {
			longer.write(tone, 102, tone.length - 102);
		}
		Files.write(mp3.toPath(), longer.toByteArray());
		Files.write(mac.toPath(), MacFiles.tone(440, 60, 8000, 1)); // the engines write faster than real time
		Files.write(rec.toPath(), new byte[60 * 2 * PlayKalaOkEngine.smpRate]);
		Map<AudioTrack, Integer> written = new ConcurrentHashMap<AudioTrack, Integer>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.merge(track, data.length, Integer::sum));

		PlayApplication player = playLocal(local("-1", "mp3 歌", 2, mp3), local("-1", "mac 歌", 1, mac),
				local("-1", "录音", 0, rec));
		View screen = player.playDC;
		List<String> seen = new ArrayList<String>();
		assertTrue(waitFor(() -> {
			String now = text(screen, R.id.pName) + " " + text(screen, R.id.pStatus) + " " + text(screen, R.id.pTime);
			if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(now)) {
				seen.add(now);
			}
			return now.matches("录音 正在播放 00:[0-5][1-9]");
		}));
		player.onClicked(R.id.pStop);
		String order = String.join(",", seen);
		assertTrue(order, order.matches(".*mp3 歌 正在播放 00:0[1-4],.*mac 歌 正在播放 00:[0-5][1-9],.*录音 正在播放.*"));
		assertTrue(written.values().toString(), written.containsValue((int) mac.length() - 14));
		assertEquals(3, written.size());
	}
}
