/*
 * Robolectric tests that drive the player screen of the launched app through
 * Application.playManager and its views. They check what the screen shows and what each AudioTrack
 * receives. They also check which sources the shadow MediaPlayer is given and what the stub
 * servers record. setUp launches the main activity with storage mounted and the equaliser switched
 * on. Most tests then hand songs over, take the front PlayApplication and step the main looper
 * with idle and waitFor until the screen reaches an expected state. Audio-data and media-info
 * listeners are set inside the tests that read them.
 */
package com.ralnenix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.graphics.Color;
import android.media.AudioTrack;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnenix.dc.MainDC;
import com.ralnenix.dc.UserProbationDC;
import com.ralnenix.engine.PlayKalaOkEngine;
import com.ralnenix.equa.Equalizer;
import com.ralnenix.widget.TlcySlider;
import com.ralnenix.model.LocalModel;
import com.ralnenix.model.Model;
import com.ralnenix.model.ProgramModel;
import com.ralnenix.stubs.MacFiles;
import com.ralnenix.stubs.MediaServer;
import com.ralnenix.stubs.ReplacementServer;
import com.ralnenix.stubs.Stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The player: its screen, local and streamed songs, lyrics, covers, equaliser, modes and hand-offs. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	static {
		// Runs once at class load, so the stub servers exist before setUp first launches the app;
		// the tests later read request logs from the same Stubs.server().
		Stubs.server();
	}

	/**
	 * The Robolectric application, used for shared preferences, system services and the record of
	 * started activities.
	 */
	android.app.Application app;
	/**
	 * The main activity from StartTest.launch, awaited to its main menu before each test.
	 */
	Application main;

	@Before
	public void setUp() throws Exception {
		// Storage is mounted before launch because the tests write songs and lyrics under
		// getExternalStorageDirectory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		PlayApplication.lastShow = 0; // the lyric panel first, and a check-in: as at a fresh start
		Configs.isCheckin = false;
		app.getSharedPreferences("EquaPrefsFile", 0).edit().putBoolean("isEqua", true).commit(); // left on
		// The launch comes after the statics and preferences above are set, so the app starts from
		// them.
		main = StartTest.launch();
		assertNotNull(StartTest.waitForMainMenu(main));
	}

	@After
	public void tearDown() {
		// cut(-1) ends a network cut, as the stream-cut test does; running it after every test
		// keeps a failed test's cut from reaching the next one.
		MediaServer.cut(-1);
	}

	/**
	 * Advances the paused main looper and the wall clock together in 50 ms steps, so looper tasks
	 * and the player's own threads both progress; ms / 50 rounds down, e.g. idle(600) runs 12
	 * steps and idle(30) none.
	 */
	static void idle(int ms) throws InterruptedException {
		for (int i = 0; i < ms / 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/**
	 * Checks up to 400 times with one 50 ms step between checks, about 20 s, and returns the last
	 * value instead of failing, so callers assert on it.
	 */
	static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			idle(50);
		}
		return done.getAsBoolean();
	}

	/** Plays the list on the player as the local-media screens hand it over. */
	PlayApplication playLocal(LocalModel... songs) throws InterruptedException {
		// The songs go over in a new ArrayList, starting at index 0, and the player activity that
		// comes to the front is returned.
		Application.playManager.playLocal(new ArrayList<LocalModel>(Arrays.asList(songs)), 0);
		return StartTest.front();
	}

	/** Plays the catalogue's songs on the player as the online lists hand them over. */
	PlayApplication playOnline(String... ids) throws InterruptedException {
		return playOnline(2, ids);
	}

	/**
	 * Each id becomes a ProgramModel named 节目 plus the id, which is the name the screen patterns
	 * match; type picks the stream format, 2 unless a caller passes another, and 1 in the cut
	 * test.
	 */
	PlayApplication playOnline(int type, String... ids) throws InterruptedException {
		ArrayList<Model> list = new ArrayList<Model>();
		for (String id : ids) {
			ProgramModel p = new ProgramModel();
			p.id = id;
			p.name = "节目" + id;
			p.type = type;
			list.add(p);
		}
		Application.playManager.playOnline(list, 0);
		return StartTest.front();
	}

	/** An mp3 of the tone's frames n times, n / 2 seconds. */
	static File mp3(File file, int n) throws Exception {
		// The tone is written once whole, then n - 1 more times without its first 102 bytes, so
		// the tag appears only at the start; mp3(f, 8) gives one tag and eight copies of the
		// frames.
		byte[] tone = Files.readAllBytes(ReplacementServer.DATA.toPath().resolve("media/tone.mp3"));
		ByteArrayOutputStream longer = new ByteArrayOutputStream();
		longer.write(tone);
		for (int i = 1; i < n; i++) {
			longer.write(tone, 102, tone.length - 102); // past the ID3 tag
		}
		Files.write(file.toPath(), longer.toByteArray());
		return file;
	}

	/** The bytes of 16-bit PCM an mp3 decodes to. */
	static int pcmBytes(File mp3) throws Exception {
		Bitstream in = new Bitstream(new FileInputStream(mp3));
		Decoder decoder = new Decoder();
		int n = 0;
		// Frames are read until readFrame returns null; each frame's sample count is doubled
		// because every 16-bit sample is two bytes.
		for (Header h; (h = in.readFrame()) != null; in.closeFrame()) {
			n += 2 * ((SampleBuffer) decoder.decodeFrame(h, in)).getBufferLength();
		}
		in.close();
		return n;
	}

	/**
	 * Builds a LocalModel as the local screens would; the tests pair type 0 with the recording, 1
	 * with mac, 2 with mp3 and 4 with ogg files.
	 */
	static LocalModel local(String id, String name, int type, File file) {
		LocalModel m = new LocalModel();
		m.id = id;
		m.name = name;
		m.type = type;
		m.path = file.getAbsolutePath();
		return m;
	}

	/**
	 * Creates the parent folders and overwrites an earlier copy, so a file left by another test
	 * does not make the copy fail.
	 */
	static File copy(String media, File to) throws Exception {
		to.getParentFile().mkdirs();
		Files.copy(ReplacementServer.DATA.toPath().resolve("media").resolve(media), to.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		return to;
	}

	/** Runs the main looper until the screen shows name, status and time matching the pattern. */
	static List<String> waitForScreen(View screen, String pattern) throws InterruptedException {
		List<String> seen = new ArrayList<String>();
		// Only changed states are recorded, so the list is the sequence of distinct screens, used
		// in the failure message and by callers that check order.
		boolean shown = waitFor(() -> {
			String now = text(screen, R.id.pName) + " " + text(screen, R.id.pStatus) + " " + text(screen, R.id.pTime);
			if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(now)) {
				seen.add(now);
			}
			// matches needs the whole joined string to fit, so "甲 正在播放 00:0[1-9]" fails once the
			// time reads 00:10.
			return now.matches(pattern);
		});
		assertTrue(pattern + " in " + seen, shown);
		return seen;
	}

	static List<String> lines(ListView list) {
		List<String> lines = new ArrayList<String>();
		// Rows are taken from the adapter's items in adapter order, as their toString text.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			lines.add(list.getAdapter().getItem(i).toString());
		}
		return lines;
	}

	/** The lyric line shown in red, the one of the playing time. */
	static String redLine(ListView lrc) {
		// Each row is built through getView with no recycled view, and the first one in red is
		// returned; null when no row is red.
		for (int i = 0; i < lrc.getAdapter().getCount(); i++) {
			TextView line = (TextView) lrc.getAdapter().getView(i, null, lrc);
			if (line.getCurrentTextColor() == Color.RED) {
				return line.getText().toString();
			}
		}
		return null;
	}

	/** A user's click: the player drops a click within 500 ms of the last one or during a flip. */
	static void click(View screen, int id) throws InterruptedException {
		// 600 ms of looper and wall time passes first, beyond the 500 ms guard, and performClick
		// must report that a listener ran.
		idle(600);
		assertTrue(screen.findViewById(id).performClick());
	}

	static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void openPlayerShowsItsScreenWithNothingQueued() throws Exception {
		// The check-in stores a non-empty wapUrl in showWap, so the page panel has an address to
		// load once the player opens.
		assertTrue(waitFor(() -> !app.getSharedPreferences("showWap", 0).getString("wapUrl", "").isEmpty())); // the check-in
		Application.dcEngine.getNowDC().findViewById(R.id.mainIconPlayer).performClick();
		PlayApplication player = StartTest.front();
		View screen = player.playDC;
		assertEquals("就绪", text(screen, R.id.pStatus));
		assertEquals("", text(screen, R.id.pName));
		assertTrue(screen.findViewById(R.id.tlcySeekBar).isShown());
		assertEquals(0, player.getPlayList().size());
		assertEquals(Arrays.asList("暂无歌词"), lines((ListView) screen.findViewById(R.id.pTextView)));

		// The page panel loads the check-in's wap address.
		WebView page = screen.findViewById(R.id.po_web);
		assertTrue(waitFor(() -> shadowOf(page).getLastLoadedUrl() != null));
		// The URL must begin with the wap address as passed through Configs.serverUrl.
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(Configs.serverUrl("http://wap.shop.example/index")));
	}

	@Test
	public void localSongsPlayOneAfterAnotherThroughTheirDecoders() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "songs");
		dir.mkdirs();
		File mp3 = new File(dir, "tone.mp3"), mac = new File(dir, "tone.mac"), rec = new File(dir, "voice.rec");
		// Eight copies of the tone give about four seconds, long enough to be seen playing at
		// 00:01 to 00:04 before the next song starts.
		mp3(mp3, 8);
		Files.write(mac.toPath(), MacFiles.tone(440, 60, 8000, 1)); // the engines write faster than real time
		// A recording of 60 × 2 × smpRate zero bytes.
		Files.write(rec.toPath(), new byte[60 * 2 * PlayKalaOkEngine.smpRate]);
		Map<AudioTrack, Integer> written = new ConcurrentHashMap<AudioTrack, Integer>();
		// Bytes written are summed per AudioTrack, so each decoder's total output can be compared
		// with the file it came from.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.merge(track, data.length, Integer::sum));

		LocalModel withLyric = local("-1", "mp3 歌", 2, mp3);
		withLyric.lrcPath = copy("song.lrc", new File(dir, "tone.lrc")).getAbsolutePath(); // found beside it by the import
		PlayApplication player = playLocal(withLyric, local("-1", "mac 歌", 1, mac), local("-1", "录音", 0, rec));
		View screen = player.playDC;
		click(screen, R.id.pLrc);
		ListView lrc = screen.findViewById(R.id.pTextView);
		// One lyric line has two tags, so 第二句 is listed twice.
		assertEquals(Arrays.asList("第一句", "第二句", "第二句", "第三句", "第四句"), lines(lrc));
		// The recording showing a nonzero second is the awaited state, so the mp3 and mac songs
		// must already have played through.
		List<String> seen = waitForScreen(screen, "录音 正在播放 00:[0-5][1-9]");
		player.onClicked(R.id.pStop);
		// Stopping empties the lyric panel back to its single placeholder line.
		assertEquals(Arrays.asList("暂无歌词"), lines(lrc));
		String order = String.join(",", seen);
		// The joined history must show the three songs playing in list order.
		assertTrue(order, order.matches(".*mp3 歌 正在播放 00:0[1-4],.*mac 歌 正在播放 00:[0-5][1-9],.*录音 正在播放.*"));
		// The mac track received the file's length less 14 bytes, so its samples were written
		// through to the end.
		assertTrue(written.values().toString(), written.containsValue((int) mac.length() - 14));
		assertTrue(written.values().toString(), written.containsValue(pcmBytes(mp3))); // to the mp3's last sample
		// Three tracks in all, one for each song.
		assertEquals(3, written.size());
	}

	@Test
	public void aMacFileItsDecoderRefusesPlaysOnTheMediaPlayer() throws Exception {
		List<DataSource> mediaPlayer = new ArrayList<DataSource>();
		// Every source handed to the MediaPlayer is recorded, and each is reported as 60 s long.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			mediaPlayer.add(source);
			return new ShadowMediaPlayer.MediaInfo(60000, 0);
		});
		File dir = new File(Environment.getExternalStorageDirectory(), "songs");
		dir.mkdirs();
		File other = new File(dir, "other.mac"), mac = new File(dir, "tone.mac");
		// 20000 zero bytes, which the mac decoder refuses, so this song has to go to the
		// MediaPlayer.
		Files.write(other.toPath(), new byte[20000]); // no MAC1 header
		Files.write(mac.toPath(), MacFiles.tone(440, 60, 8000, 1));
		PlayApplication player = playLocal(local("-1", "别的", 1, other), local("-1", "mac 歌", 1, mac));
		waitForScreen(player.playDC, "别的 正在播放 00:0[1-9]");
		// The refused file is the only source the MediaPlayer has been given.
		assertEquals(Arrays.asList(DataSource.toDataSource(other.getAbsolutePath())), mediaPlayer);
		click(player.playDC, R.id.pNext); // a good file after it still decodes
		// Moving on while a song plays asks for confirmation, answered here with OK.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.BtnOK);
		waitForScreen(player.playDC, "mac 歌 正在播放 00:[0-5][1-9]");
	}

	@Test
	public void transportButtonsModesAndSeekDriveTheMediaPlayer() throws Exception {
		// Both ogg files are reported as 60 s, so neither ends during the test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		File dir = new File(Environment.getExternalStorageDirectory(), "songs");
		dir.mkdirs();
		File a = new File(dir, "a.ogg"), b = new File(dir, "b.ogg");
		Files.write(a.toPath(), new byte[100]);
		Files.write(b.toPath(), new byte[100]);
		PlayApplication player = playLocal(local("-1", "甲", 4, a), local("-1", "乙", 4, b));
		View screen = player.playDC;
		waitForScreen(screen, "甲 正在播放 00:0[1-9]");
		assertEquals("甲", Application.playManager.isPlaying().name); // the main activity asks IPlayBinder

		click(screen, R.id.pPlyPsu);
		waitForScreen(screen, "甲 已暂停 .*");
		click(screen, R.id.pPlyPsu);
		waitForScreen(screen, "甲 正在播放 .*");

		player.playDC.onSeek(49); // what the seek bar reports for a touch at its middle
		waitForScreen(screen, "甲 正在播放 00:3\\d");

		click(screen, R.id.pNext);
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Next while a song plays opens a confirm dialog, and the song changes only after OK.
		assertEquals("正在播放其他歌曲，是否切换播放？", text(confirm.getWindow().getDecorView(), R.id.message));
		click(confirm.getWindow().getDecorView(), R.id.BtnOK);
		waitForScreen(screen, "乙 正在播放 00:0[1-9]");

		// The first click moves sequential (0) to random (1) and the second moves it back, each
		// shown as a toast and saved through Configs.
		click(screen, R.id.pModel);
		assertEquals("随机播放", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Configs.getPlayMode(app));
		click(screen, R.id.pModel);
		assertEquals("顺序播放", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Configs.getPlayMode(app));

		// A phone call pauses the song, and its end resumes it.
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		// The shadow telephony manager notifies call-state listeners, so the ringing state reaches
		// the player.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		waitForScreen(screen, "乙 已暂停 .*");
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		waitForScreen(screen, "乙 正在播放 .*");

		click(screen, R.id.pStop);
		waitForScreen(screen, "乙 已停止 00:00");
		// Once stopped, isPlaying reports no song.
		assertNull(Application.playManager.isPlaying());

		// The list panel: a row plays its song.
		click(screen, R.id.pList);
		ListView list = screen.findViewById(R.id.pListView);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(text(list.getAdapter().getView(i, null, list), R.id.plListText));
		}
		assertEquals(Arrays.asList("甲", "乙"), rows);
		// The row is clicked directly rather than through click, so the same 600 ms wait is run
		// here first.
		idle(600);
		list.performItemClick(null, 0, 0);
		waitForScreen(screen, "甲 正在播放 .*");

		click(screen, R.id.pCover); // a local song has no covers on the server
		assertTrue(waitFor(() -> "暂无封面..".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void randomModeNeverRepeatsTheSongThatEnded() throws Exception {
		// Random mode is saved before the songs are handed over, so the player picks at random
		// from the first change on.
		Configs.setPlayMode(app, 1);
		List<DataSource> played = new ArrayList<DataSource>(); // each song as the MediaPlayer is given it
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			// Each song is reported as one second long, so songs end quickly and the player keeps
			// choosing a next one.
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
		File dir = new File(Environment.getExternalStorageDirectory(), "songs");
		dir.mkdirs();
		List<LocalModel> songs = new ArrayList<LocalModel>();
		for (String name : new String[] { "甲", "乙", "丙" }) {
			File f = new File(dir, name + ".ogg");
			Files.write(f.toPath(), new byte[100]);
			songs.add(local("-1", name, 4, f));
		}
		playLocal(songs.toArray(new LocalModel[0]));
		// Eight songs give seven changes to check; the mode is set back to sequential before the
		// asserts.
		assertTrue(waitFor(() -> played.size() >= 8));
		Configs.setPlayMode(app, 0);
		// The first song is index 0, where playLocal starts, and each later one must differ from
		// the one just before it.
		assertEquals(DataSource.toDataSource(songs.get(0).path), played.get(0));
		for (int i = 1; i < played.size(); i++) {
			assertTrue(!played.get(i).equals(played.get(i - 1)));
		}
	}

	@Test
	public void equaliserPresetsSlidersAndSwitchAreSavedAndRefusedForOtherFormats() throws Exception {
		// The custom preset is cleared so the slider's saved values are checked from an empty
		// file.
		app.getSharedPreferences("defineequa", 0).edit().clear().commit();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		File ogg = new File(Environment.getExternalStorageDirectory(), "songs/a.ogg");
		ogg.getParentFile().mkdirs();
		Files.write(ogg.toPath(), new byte[100]);
		PlayApplication player = playLocal(local("-1", "甲", 4, ogg));
		View screen = player.playDC;
		waitForScreen(screen, "甲 正在播放 .*");
		click(screen, R.id.pEqua);
		// While a song plays, the equaliser button shows a tip dialog instead of the panel; the
		// panel opens only after stop.
		assertEquals(app.getString(R.string.pEquaTip), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message));
		ShadowDialog.getLatestDialog().dismiss();
		click(screen, R.id.pStop);
		click(screen, R.id.pEqua);
		idle(600);
		View equaliser = screen.findViewById(R.id.pEquaDC);
		assertTrue(equaliser.isShown());

		// A preset: 重低音 sets 1 kHz to -4 dB and 2 kHz to -10 dB: a 1 kHz tone comes out about 6 dB lower.
		click(equaliser, R.id.presets);
		ListView presets = ShadowDialog.getLatestDialog().findViewById(R.id.listView0);
		// Fifteen presets; row 4 is picked and saved as defaultEqua 4.
		assertEquals(15, presets.getCount());
		presets.performItemClick(null, 4, 4);
		assertEquals("重低音", text(equaliser, R.id.presets));
		assertEquals(4, app.getSharedPreferences("EquaPrefsFile", 0).getInt("defaultEqua", -1));
		// An amplitude gain of 0.5 is about -6 dB, since 20·log10(0.5) ≈ -6.0.
		assertEquals(0.5, gainAt1kHz(), 0.05);

		// The sixth slider, 1 kHz, pushed to the top: +20 dB, saved as the custom preset.
		TlcySlider slider = equaliser.findViewById(R.id.touch_silder6);
		// One ACTION_DOWN is enough for the slider to take a value; the sixth slider saves under
		// key "5", counting bands from 0.
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 0, 0));
		assertEquals(20, app.getSharedPreferences("defineequa", 0).getInt("5", 0));
		assertEquals(9, app.getSharedPreferences("defineequa", 0).getInt("0", 0));
		assertEquals("自定义", text(equaliser, R.id.presets));
		// An amplitude gain of 8 is about +18 dB, since 20·log10(8) ≈ 18.1.
		assertEquals(8, gainAt1kHz(), 0.5); // +20 dB, less what 2 kHz takes

		// The switch: on and off, saved.
		assertEquals("关闭", text(equaliser, R.id.onoff));
		// The label reads 关闭 while isEqua is true and 开启 once it is false.
		click(equaliser, R.id.onoff);
		assertEquals("开启", text(equaliser, R.id.onoff));
		assertEquals(false, app.getSharedPreferences("EquaPrefsFile", 0).getBoolean("isEqua", true));
		click(equaliser, R.id.onoff);
		assertEquals("关闭", text(equaliser, R.id.onoff));
		assertTrue(app.getSharedPreferences("EquaPrefsFile", 0).getBoolean("isEqua", false));
	}

	@Test
	public void handOffsToShopPostersHomeBackAndShare() throws Exception {
		Configs.isLogin = false;
		click(Application.dcEngine.getNowDC(), R.id.mainIconPlayer);
		PlayApplication player = StartTest.front();
		View screen = player.playDC;
		click(screen, R.id.pBaoBei);
		assertEquals("您当前没有播放任何音乐", ShadowToast.getTextOfLatestToast());

		click(screen, R.id.pJiePang); // the shop, on the main activity's screens
		assertTrue(waitFor(() -> Application.currentManager == Application.baoBeiManager));
		assertEquals(Application.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		click(screen, R.id.pBack);
		assertTrue(waitFor(() -> Application.currentManager != Application.baoBeiManager));
		click(screen, R.id.pHome);
		assertTrue(waitFor(() -> Application.dcEngine.getNowDC() instanceof MainDC));
		click(screen, R.id.pGuangGuang); // the posters
		assertTrue(waitFor(() -> Application.currentManager == Application.postersManager));
	}

	@Test
	public void equaliserSwitchMovesAPlayingMp3BetweenItsDecoderAndTheMediaPlayer() throws Exception {
		List<DataSource> mediaPlayer = new ArrayList<DataSource>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			mediaPlayer.add(source);
			return new ShadowMediaPlayer.MediaInfo(60000, 0);
		});
		Map<AudioTrack, Integer> written = new ConcurrentHashMap<AudioTrack, Integer>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.merge(track, data.length, Integer::sum));
		// 60 copies of the tone, about 30 s, so the song is still playing through both switches.
		File mp3 = mp3(new File(Environment.getExternalStorageDirectory(), "long.mp3"), 60);
		PlayApplication player = playLocal(local("-1", "长歌", 2, mp3));
		View screen = player.playDC;
		waitForScreen(screen, "长歌 正在播放 00:0[1-9]");
		// With the equaliser on, the mp3 plays through one AudioTrack and the MediaPlayer is not
		// given it.
		assertEquals(1, written.size());
		assertTrue(mediaPlayer.isEmpty());

		click(screen, R.id.pEqua);
		View equaliser = screen.findViewById(R.id.pEquaDC);
		click(equaliser, R.id.onoff); // off: the MediaPlayer plays the file
		waitForScreen(screen, "长歌 正在播放 .*");
		assertEquals(Arrays.asList(DataSource.toDataSource(mp3.getAbsolutePath())), mediaPlayer);
		// Bytes decoded so far; growth after the switch back shows the decoder running again.
		int decoded = written.values().stream().mapToInt(Integer::intValue).sum();

		click(equaliser, R.id.onoff); // on again, after a confirm: back on the decoder and the equaliser
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.EqualizerOnOrOff), text(confirm.getWindow().getDecorView(), R.id.message));
		click(confirm.getWindow().getDecorView(), R.id.BtnOK);
		waitForScreen(screen, "长歌 正在播放 00:0[1-9]");
		assertTrue(waitFor(() -> written.values().stream().mapToInt(Integer::intValue).sum() > decoded));
		// The MediaPlayer was given the file only once, for the switch off.
		assertEquals(1, mediaPlayer.size());
	}

	/** How the equaliser scales a 1 kHz tone. */
	static double gainAt1kHz() {
		// One second of a 1 kHz sine at 44100 samples a second, amplitude 2000, so a gain of 8
		// (about 16000) still fits in a short.
		short[] in = new short[44100], out = new short[in.length];
		for (int i = 0; i < in.length; i++) {
			in[i] = (short) (2000 * Math.sin(2 * Math.PI * 1000 * i / 44100));
		}
		// Samples are packed little-endian, two bytes each, and passed with the same 44100 the
		// tone was built at.
		byte[] pcm = new byte[in.length * 2], eq = new byte[pcm.length];
		ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(in);
		Equalizer.getSingleInstance().EquDoSample(pcm, pcm.length, 44100, 1, eq);
		ByteBuffer.wrap(eq).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(out);
		double a = 0, b = 0;
		// Power is summed over the second half only, leaving out the filter's start; the square
		// root of the power ratio is the amplitude gain.
		for (int i = in.length / 2; i < in.length; i++) {
			a += in[i] * in[i];
			b += out[i] * out[i];
		}
		return Math.sqrt(b / a);
	}

	@Test
	public void onlineSongStreamsThroughTheDownEngineWithItsLyric() throws Exception {
		// The saved lyric is deleted so the player must fetch it again.
		new File(Configs.tlcyLrcPath + "250.lrc").delete();
		// Counts are taken before and after because the stub server keeps requests from earlier
		// tests.
		int asked = Stubs.server().requests("server8.testhost.example", "/tlcy/content/program.action").size();
		PlayApplication player = playOnline("250");
		waitForScreen(player.playDC, "节目250 正在播放 00:0[2-4]");
		assertEquals(asked + 1, Stubs.server().requests("server8.testhost.example", "/tlcy/content/program.action").size());
		assertTrue(Stubs.server().requests(MediaServer.HOST, "/song.mp3").size() >= 1);
		// After the fetch, the model's lrcUrl points at the local lyric file.
		assertEquals(Configs.tlcyLrcPath + "250.lrc", player.model.lrcUrl);

		// Lyrics: [offset:1000] moves every tag a second earlier; a line with two tags shows at both,
		// and the row lit is the one of the latest time: at 00:05 the line after it, not its repeat.
		click(player.playDC, R.id.pLrc);
		ListView lrc = (ListView) player.playDC.findViewById(R.id.pTextView);
		assertEquals(Arrays.asList("第一句", "第二句", "第二句", "第三句", "第四句"), lines(lrc));
		assertTrue(waitFor(() -> "第二句".equals(redLine(lrc))));
		waitForScreen(player.playDC, "节目250 正在播放 00:0[5-7]");
		assertEquals("第三句", redLine(lrc));

		// Covers: the server's list, then each image.
		int covers = Stubs.server().requests(MediaServer.HOST, "/cover-red.png").size();
		click(player.playDC, R.id.pCover);
		// Done when the adapter holds one cover with its content loaded.
		assertTrue(waitFor(() -> player.playDC.playCoverAdapter.getCount() == 1
				&& player.playDC.playCoverAdapter.getItem(0).content != null));
		assertEquals(covers + 1, Stubs.server().requests(MediaServer.HOST, "/cover-red.png").size());

		// Share to the space: first the login, then the space's share screen with the song.
		Configs.isLogin = false;
		click(player.playDC, R.id.pBaoBei);
		assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
		assertTrue(waitFor(() -> Application.currentManager == Application.loginManager));
		Configs.isLogin = true;
		click(player.playDC, R.id.pBaoBei);
		// Started activities are drained until the space activity appears, skipping the others
		// started along the way.
		Intent share;
		while ((share = shadowOf(app).getNextStartedActivity()) != null
				&& !SpaceActivity.class.getName().equals(share.getComponent().getClassName())) {
		}
		assertTrue(share.getBooleanExtra("spacShareMusic", false));
		assertEquals("250", new JSONObject(share.getStringExtra("musicInfo")).getString("id"));
		Configs.isLogin = false;

		// Then a song whose lyric has no offset tag: its tags are its times, at 00:01 the first line.
		File lyric = copy("song.lrc", new File(Environment.getExternalStorageDirectory(), "songs/plain.lrc"));
		String text = new String(Files.readAllBytes(lyric.toPath()), "UTF-8");
		// Removing the offset line leaves each tag at its own time.
		Files.write(lyric.toPath(), text.replace("[offset:1000]\n", "").getBytes("UTF-8"));
		LocalModel plain = local("-1", "无偏移", 2, mp3(new File(lyric.getParentFile(), "plain.mp3"), 8));
		plain.lrcPath = lyric.getAbsolutePath();
		playLocal(plain);
		click(player.playDC, R.id.pLrc);
		waitForScreen(player.playDC, "无偏移 正在播放 00:01");
		assertEquals("第一句", redLine(lrc));
	}

	@Test
	public void aStreamThatCannotBeFetchedShowsTheNetworkError() throws Exception {
		PlayApplication player = playOnline("251"); // its file is missing on the media host
		waitForScreen(player.playDC, "节目251 播放出错 .*");
		assertEquals(" 网络连接错误", ShadowToast.getTextOfLatestToast());
		// The missing file was requested at least three times before the error showed.
		assertTrue(Stubs.server().requests(MediaServer.HOST, "/gone.mp3").size() >= 3);
	}

	@Test
	public void aStreamCutMidSongShowsItsErrorAndResumesFromTheBytesItHas() throws Exception {
		// The device plays what is written in real time, here four times as fast (the song: 8000 bytes a second).
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			// Writes are paced at length / 32 ms: 8192 bytes take 256 ms instead of the 1024 ms
			// they would at 8000 bytes a second.
			try {
				Thread.sleep(data.length / 32);
			} catch (InterruptedException e) {
			}
		});
		int asked = Stubs.server().requests(MediaServer.HOST, "/song.mac").size();
		// 40000 / 8192 ≈ 4.9, so the cut falls in cell 5, bytes 32768 to 40959.
		MediaServer.cut(40000); // the network fails 40000 bytes into the song, within its fifth 8192-byte cell
		PlayApplication player = playOnline(1, "250", "101"); // the catalogue's songs stream in mac
		waitForScreen(player.playDC, "节目250 正在缓冲… 00:0[1-9]"); // what came is played
		MediaServer.cut(-1); // the cut connection breaks off; the network is back
		waitForScreen(player.playDC, "节目250 播放出错 .*");
		assertEquals(" 网络连接错误", ShadowToast.getTextOfLatestToast());

		click(player.playDC, R.id.pPlyPsu);
		List<String> seen = waitForScreen(player.playDC, "节目250 正在播放 00:0[5-9]");
		// The history never shows 00:00, so the song went on from where it had stopped.
		assertTrue(seen.toString(), !seen.contains("节目250 正在播放 00:00")); // on from where it stopped
		List<ReplacementServer.Request> sent = Stubs.server().requests(MediaServer.HOST, "/song.mac");
		// The first request had no Range; the retry asks from 32768 = 4 × 8192, the start of the
		// cell the cut left incomplete.
		assertNull(sent.get(asked).range);
		assertEquals("bytes=32768-", sent.get(asked + 1).range); // from the first cell it lacks
		waitForScreen(player.playDC, "节目101 .*"); // at its end the next song follows
	}

	@Test
	public void pricedSongNotBoughtLeadsToTheProbationPage() throws Exception {
		PlayApplication player = playOnline("102");
		// A priced, unbought song sends the main engine to the probation screen and leaves the
		// player stopped.
		assertTrue(waitFor(() -> Application.dcEngine.getNowDC() instanceof UserProbationDC));
		assertEquals("已停止", text(player.playDC, R.id.pStatus));
	}
}
