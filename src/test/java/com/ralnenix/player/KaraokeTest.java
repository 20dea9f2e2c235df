/*
 * Tests karaoke, the MV list, downloading an MV from the player, microphone recording and the
 * recordings list, all through Robolectric. Before each test the card is mounted and the app's
 * folder emptied, every media file is made to last 10 s, and both karaoke engines are registered
 * before the app is launched to its main menu. Navigation helpers come from LocalMediaTest.
 * karaoke() builds the karaoke activity the program asked to start, and player(name) reads the
 * engine's private MediaPlayer fields by reflection to check their volume, playing state and data
 * source. Shared static state includes the Configs paths and login flag, Application's play and
 * download managers, and PlayApplication.pApplication, which the @After method clears so one
 * test's player cannot leak into the next.
 */
package com.ralnenix.player;

import static com.ralnenix.player.LocalMediaTest.click;
import static com.ralnenix.player.LocalMediaTest.dialog;
import static com.ralnenix.player.LocalMediaTest.handOver;
import static com.ralnenix.player.LocalMediaTest.idle;
import static com.ralnenix.player.LocalMediaTest.mediaRow;
import static com.ralnenix.player.LocalMediaTest.now;
import static com.ralnenix.player.LocalMediaTest.press;
import static com.ralnenix.player.LocalMediaTest.row;
import static com.ralnenix.player.LocalMediaTest.song;
import static com.ralnenix.player.LocalMediaTest.tapRow;
import static com.ralnenix.player.LocalMediaTest.text;
import static com.ralnenix.player.LocalMediaTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;

import com.ralnenix.dc.LoginDC;
import com.ralnenix.dc.MediaDC;
import com.ralnenix.dc.OriginalDC;
import com.ralnenix.dc.VideoDC;
import com.ralnenix.engine.LocalEngine;
import com.ralnenix.engine.OriginalEngine;
import com.ralnenix.engine.PlayKalaOkEngine;
import com.ralnenix.engine.PlayKalaOkGbEngine;
import com.ralnenix.model.LocalModel;
import com.ralnenix.stubs.Stubs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Karaoke, MV management and recordings, from the media menu and the player. */
@RunWith(RobolectricTestRunner.class)
public class KaraokeTest {

	static {
		// Touches the stub server when the class loads, before the app is launched, so the
		// catalogue and login requests reach it.
		Stubs.server();
	}

	/**
	 * Set in start; used for the shadow that holds started activities and for string resources.
	 */
	android.app.Application app;
	/**
	 * The engine instance registered for karaoke playback, kept so tests can read its players and
	 * the recording's file name and path.
	 */
	PlayKalaOkEngine kalaOk;

	KalaApplication karaoke;

	/**
	 * On a device karaoke and the player run in processes of their own: their endless progress
	 * tasks would hold up the next test's AsyncTasks here.
	 */
	@After
	public void stopKaraoke() {
		// Both null checks matter: tests that never open karaoke leave the field null, and the
		// progress task exists only once karaoke has run.
		if (karaoke != null && karaoke.timePro != null) {
			karaoke.timePro.stop();
		}
		PlayApplication player = PlayApplication.pApplication;
		if (player != null) {
			// Stops playback and clears the static instance, so a later test does not find this
			// test's player through it.
			player.onClicked(R.id.pStop);
			player.isLive = false;
			PlayApplication.pApplication = null;
		}
	}

	@Before
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Emptying the app's folder on the card gives each test an empty library and no leftover
		// MV or recording files.
		LocalMediaTest.deleteAll(new File(Configs.tlcyPath));
		app = RuntimeEnvironment.getApplication();
		// the device's decoders: every file plays 10 s, ready at once
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		kalaOk = (PlayKalaOkEngine) StartTest.serve("com.ralnenix.engine.playerkalaokengine", PlayKalaOkEngine.class);
		StartTest.serve("com.ralnenix.engine.playerkalagbengine", PlayKalaOkGbEngine.class);
		// launch starts the app; the wait for the main menu must succeed before any test
		// navigates.
		assertNotNull(StartTest.waitForMainMenu(StartTest.launch()));
	}

	/** MVs downloaded through the download manager (as the catalogue hands them over); the media menu shows again. */
	static void downloadedMv(String... ids) throws Exception {
		// Opens the first media row and confirms its dialog, then hands each id over as a type-3
		// song named after it.
		mediaRow(1);
		dialog(true);
		for (String id : ids) {
			assertTrue(handOver(song(id, "MV" + id, 3)));
		}
		// Hand-over returns before the library is written, so this waits until as many type-3
		// entries exist as ids were passed.
		waitFor(() -> LocalEngine.querylist().stream().filter(m -> m.type == 3).count() == ids.length);
		press(now().findViewById(R.id.back));
		waitFor(() -> now() instanceof MediaDC);
	}

	static VideoDC mvScreen() {
		ListView media = (ListView) now().findViewById(R.id.medialist);
		// A click with no view at position 3 and id 4 opens the MV screen, which the cast below
		// expects in front.
		media.performItemClick(null, 3, 4);
		idle();
		return (VideoDC) now();
	}

	/** Builds the karaoke activity the program started. */
	KalaApplication karaoke() {
		// Started intents pile up in a queue, so earlier ones for other activities are skipped
		// until the karaoke one is found.
		Intent started = shadowOf(app).getNextStartedActivity();
		while (started != null && !KalaApplication.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull("karaoke started", started);
		// Building with the same intent passes its extras (url, path1, path2) on to the activity.
		karaoke = Robolectric.buildActivity(KalaApplication.class, started).setup().get();
		idle();
		return karaoke;
	}

	/** The message of the dialog showing last. */
	static String shown() {
		// Read through the decor view of the most recent dialog, whether or not it has been
		// dismissed.
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message);
	}

	MediaPlayer player(String name) {
		// The names are those of the engine's fields for the vocal track, the backing track and
		// the video.
		return ReflectionHelpers.getField(kalaOk, name);
	}

	static float volume(MediaPlayer p) {
		// Only the left channel's volume is read; the tests treat it as the track's volume.
		return shadowOf(p).getLeftVolume();
	}

	// ---------------------------------------------------------------- MV management

	@Test
	public void downloadedMvsListTickDeleteOpenKaraokeAndOfferToDropABrokenOne() throws Exception {
		// Downloads two MVs, ticks and deletes one after confirmation, opens karaoke from the
		// other, refuses to delete the MV that is playing, and offers to remove an entry whose
		// part is missing.
		downloadedMv("302", "202");
		VideoDC mvs = mvScreen();
		ListView list = (ListView) mvs.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		// The list's order is not fixed, so the row holding MV302 is located first.
		int ours = text(row(mvs, R.id.listview, 0), R.id.videoName).equals("MV302") ? 0 : 1;

		// all, invert, then the other one ticked and deleted after the confirmation
		press(mvs.findViewById(R.id.videoAllSel));
		// Select-all followed by invert leaves nothing ticked, so only the single tick below takes
		// part in the delete.
		press(mvs.findViewById(R.id.videoNoSel));
		press(row(mvs, R.id.listview, 1 - ours).findViewById(R.id.videoCheckbox));
		click(mvs, R.id.videoDel);
		assertEquals(app.getString(R.string.downloadconfirm), dialog(true));
		assertEquals(1, list.getAdapter().getCount());
		// Deleting the MV also removes its part files from the card.
		assertFalse(new File(Configs.tlcyMusicPath + "202_1.mp3").exists());
		assertEquals("MV302", text(row(mvs, R.id.listview, 0), R.id.videoName));

		// a row with its three parts opens karaoke with them
		tapRow(mvs, R.id.listview, 0);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(KalaApplication.class.getName(), started.getComponent().getClassName());
		// An MV's three parts sit on the card as id_0.3gp (video), id_1.mp3 and id_2.mp3, passed
		// to karaoke as url, path1 and path2.
		assertEquals(Configs.tlcyMusicPath + "302_0.3gp", started.getStringExtra("url"));
		assertEquals(Configs.tlcyMusicPath + "302_1.mp3", started.getStringExtra("path1"));
		assertEquals(Configs.tlcyMusicPath + "302_2.mp3", started.getStringExtra("path2"));

		// the one playing is not deleted
		Application.playManager.playLocal(new java.util.ArrayList<LocalModel>(LocalEngine.querylist()), 0);
		PlayApplication player = StartTest.front();
		waitFor(() -> player.isPlaying() != null);
		press(row(mvs, R.id.listview, 0).findViewById(R.id.videoCheckbox));
		click(mvs, R.id.videoDel);
		assertEquals(app.getString(R.string.isHavePlay), dialog(true));
		player.onClicked(R.id.pStop);

		// a part gone: removal is offered
		new File(Configs.tlcyMusicPath + "302_2.mp3").delete();
		tapRow(mvs, R.id.listview, 0);
		assertTrue(dialog(true).contains("是否从列表中删除该歌曲"));
		dialog(true);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, LocalEngine.querylist().size());
	}

	// ---------------------------------------------------------------- karaoke

	/** The video's surface comes, as the device creates it once the karaoke screen shows. */
	static void surfaceComes(KalaApplication k) {
		// Robolectric never creates surfaces itself, so each registered callback is told by hand;
		// copying the callbacks first keeps the loop valid if one of them adds or removes a
		// callback.
		SurfaceView view = (SurfaceView) k.findViewById(R.id.pSurfaceView);
		for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			c.surfaceCreated(view.getHolder());
		}
		idle();
	}

	@Test
	public void theTwoTracksPlayInStepWithTheMutedVideoAndSwitch() throws Exception {
		downloadedMv("302");
		tapRow(mvScreen(), R.id.listview, 0);
		KalaApplication k = karaoke();
		surfaceComes(k);
		// The players exist only once the surface is there, so the wait checks for the video
		// player before reading it.
		waitFor(() -> k.state == k.statePlay && player("mediaPlayerVedio") != null && player("mediaPlayerVedio").isPlaying());
		MediaPlayer vocal = player("mediaPlayerAudio1"), backing = player("mediaPlayerAudio2"), video = player("mediaPlayerVedio");
		assertTrue(vocal.isPlaying() && backing.isPlaying());
		assertEquals(1f, volume(vocal), 0);
		assertEquals(0f, volume(backing), 0);
		assertEquals(0f, volume(video), 0);
		assertEquals(DataSource.toDataSource(Configs.tlcyMusicPath + "302_1.mp3"), shadowOf(vocal).getDataSource());
		assertEquals(DataSource.toDataSource(Configs.tlcyMusicPath + "302_2.mp3"), shadowOf(backing).getDataSource());

		// accompaniment, then the original again
		press(k.findViewById(R.id.kalaYcBc));
		assertEquals(0f, volume(vocal), 0);
		assertEquals(1f, volume(backing), 0);
		press(k.findViewById(R.id.yuanchang));
		assertEquals(1f, volume(vocal), 0);
		assertEquals(0f, volume(backing), 0);
		// pause and go on keep the tracks together
		press(k.findViewById(R.id.kalaPlyPsu));
		assertFalse(vocal.isPlaying() || backing.isPlaying() || video.isPlaying());
		press(k.findViewById(R.id.kalaPlyPsu));
		assertTrue(vocal.isPlaying() && backing.isPlaying() && video.isPlaying());

		// a call pauses the song and its end resumes it; after the singer's own pause a call leaves it paused
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		// Setting the call state through the shadow informs the app's registered phone-state
		// listeners.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		waitFor(() -> !vocal.isPlaying() && k.state == k.statePause);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		waitFor(() -> vocal.isPlaying() && k.state == k.statePlay);
		press(k.findViewById(R.id.kalaPlyPsu));
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		// Idling first makes sure any resume the end of the call might trigger has run before the
		// check that nothing resumed.
		idle();
		assertFalse(vocal.isPlaying() || backing.isPlaying());
		assertEquals(k.statePause, k.state);
	}

	// ---------------------------------------------------------------- from the player

	@Test
	public void thePlayersKaraokeQueuesTheMvAfterLoginResumesItAndThenSingsEvenWithoutItsVideo() throws Exception {
		// Opening karaoke on a song with an MV first asks to download it and sends the user to log
		// in. Once logged in, the MV is queued, offered for resume and downloaded. Karaoke then
		// opens with the parts and plays both tracks even without the video file.
		Configs.isLogin = false;
		LocalModel song = new LocalModel();
		song.id = "202";
		song.name = "海风";
		song.type = 2;
		song.path = LocalMediaTest.onCard("songs/sea.mp3", "tone.mp3").getPath();
		song.hasMV = true;
		// 3 * 1024 = 3072 bytes, which the first dialog shows as 3K.
		song.mvsize = 3 * 1024;
		ArrayList<LocalModel> list = new ArrayList<LocalModel>();
		list.add(song);
		Application.playManager.playLocal(list, 0);
		PlayApplication player = StartTest.front();
		waitFor(() -> player.isPlaying() != null);

		// not logged in: the size, "download?", then the login screen
		press(player.findViewById(R.id.pKalaok));
		assertEquals("海风\nMV文件 3K\n是否下载?", dialog(true));
		assertEquals("请登录..", ShadowToast.getTextOfLatestToast());
		waitFor(() -> now() instanceof LoginDC);
		AccountTest.type(R.id.lgUsername, "alice");
		AccountTest.type(R.id.lgPassword, "secret1");
		AccountTest.click(R.id.lgLogin);
		assertTrue(Configs.isLogin);

		// logged in, with the card full for now: queued in the download manager, waiting
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		press(player.findViewById(R.id.pKalaok));
		dialog(true);
		assertEquals(app.getString(R.string.cgDownAddMVOk), dialog(true));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// isDowning gives 0 while the MV is waiting in the queue and -1 once it has finished
		// downloading.
		assertEquals(0, Application.downloadManager.isDowning("202", 3));
		// queued: it is offered to resume
		press(player.findViewById(R.id.pKalaok));
		assertEquals("MV已经存在于下载管理队列中,是否恢复下载", shown());
		// The OK is clicked directly instead of through dialog(true), so the message that follows
		// can be read with shown().
		ShadowDialog.getLatestDialog().findViewById(R.id.BtnOK).performClick();
		assertEquals("已恢复下载", shown());
		// (the main looper waits: the MV is the one downloading)
		LocalMediaTest.tap(player.findViewById(R.id.pKalaok));
		assertEquals("正在下载卡拉ok,请下载完毕后再使用本功能", dialog(true));
		LocalMediaTest.waitForToast("下载完成");
		assertEquals(-1, Application.downloadManager.isDowning("202", 3));

		// downloaded: karaoke with its parts; without the video file the two tracks still play
		new File(Configs.tlcyMusicPath + "202_0.3gp").delete();
		press(player.findViewById(R.id.pKalaok));
		KalaApplication k = karaoke();
		assertEquals(Configs.tlcyMusicPath + "202_1.mp3", k.model.path1);
		waitFor(() -> k.state == k.statePlay && player("mediaPlayerAudio1") != null && player("mediaPlayerAudio1").isPlaying());
		assertTrue(player("mediaPlayerAudio2").isPlaying());
		// The video player gets no data source at all when its file is missing.
		assertNull(shadowOf(player("mediaPlayerVedio")).getDataSource());
	}

	// ---------------------------------------------------------------- record

	/** The microphone (the host's part): a steady level, one buffer each 5 ms. */
	static final int[] recordFormat = new int[2];

	/**
	 * Registers the fake microphone source; each AudioRecord built afterwards records its sample
	 * rate and channel count in recordFormat.
	 */
	static void microphone() {
		ShadowAudioRecord.setSourceProvider(record -> {
			recordFormat[0] = record.getSampleRate();
			recordFormat[1] = record.getChannelCount();
			return new ShadowAudioRecord.AudioRecordSource() {
				@Override
				public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						// An interrupted read reports zero bytes, so a recording thread that is
						// being stopped does not wait out its sleep.
						return 0;
					}
					// Every read fills the requested range with the same byte and reports it all
					// as read, so the file's content can be checked byte by byte.
					java.util.Arrays.fill(data, offset, offset + size, (byte) 0x11);
					return size;
				}
			};
		});
	}

	/**
	 * Shared opening for the recording test: one MV downloaded, karaoke opened from it with its
	 * surface, and playback under way.
	 */
	KalaApplication singing() throws Exception {
		downloadedMv("302");
		tapRow(mvScreen(), R.id.listview, 0);
		KalaApplication k = karaoke();
		surfaceComes(k);
		waitFor(() -> k.state == k.statePlay);
		return k;
	}

	/**
	 * The record button starts a take in a .rec file named after the time. A second press stops it
	 * and offers to save it to the recordings. A saved take becomes entry "-2" with the MV's name
	 * and the time as its year; a discarded take loses its file.
	 */
	@Test
	public void theMicrophoneIsRecordedThenSavedToTheRecordingsOrDiscarded() throws Exception {
		microphone();
		KalaApplication k = singing();
		press(k.findViewById(R.id.kalaRecCls));
		File saved = new File(kalaOk.filePath);
		String time = kalaOk.fileName;
		assertEquals(Configs.tlcyMusicPath + time + ".rec", saved.getPath());
		// More than 4096 bytes means the fake microphone has already delivered several buffers.
		waitFor(() -> saved.length() > 4096);
		press(k.findViewById(R.id.kalaRecCls));
		assertEquals("录音完毕,是否保存并添加到<原创音乐管理>?", dialog(true));
		waitFor(() -> OriginalEngine.query().size() == 1);
		LocalModel m = OriginalEngine.query().get(0);
		assertEquals("-2", m.id);
		assertEquals("MV302", m.name);
		assertEquals(saved.getPath(), m.path);
		assertEquals(time, m.year);
		assertEquals(44100, recordFormat[0]);
		assertEquals(1, recordFormat[1]);
		byte[] pcm = Files.readAllBytes(saved.toPath());
		// The file ends with the fake microphone's fill byte, so the samples are written as they
		// are read, with nothing appended after them.
		assertEquals(0x11, pcm[pcm.length - 1]);

		// a second take, discarded
		Thread.sleep(1000);
		press(k.findViewById(R.id.kalaRecCls));
		File discarded = new File(kalaOk.filePath);
		waitFor(() -> discarded.length() > 0);
		press(k.findViewById(R.id.kalaRecCls));
		dialog(false);
		assertFalse(discarded.exists());
		assertTrue(saved.exists());
		assertEquals(1, OriginalEngine.query().size());

		// kalaUpload: the recordings screen with the take and its time
		press(k.findViewById(R.id.kalaUpload));
		waitFor(() -> now() instanceof OriginalDC);
		assertEquals("MV302", text(row(now(), R.id.oriListview, 0), R.id.orilistName));
		assertEquals("创建时间：" + time, text(row(now(), R.id.oriListview, 0), R.id.oriTime));
	}

	// ---------------------------------------------------------------- recordings

	static LocalModel recording(String id, String name, String path, String time) {
		LocalModel m = new LocalModel();
		m.id = id;
		m.name = name;
		m.path = path;
		m.year = time;
		OriginalEngine.insert(m);
		return m;
	}

	@Test
	public void recordingsPlayDeleteWithTheirOwnFilesAndAddAnMp3FromTheCard() throws Exception {
		new File(Configs.tlcyMusicPath).mkdirs();
		File take = new File(Configs.tlcyMusicPath + "20261216120000.rec");
		// 10 × 2 × smpRate bytes is ten seconds of samples at two bytes each.
		Files.write(take.toPath(), new byte[10 * 2 * PlayKalaOkEngine.smpRate]); // 10 s
		recording("-2", "我的歌", take.getPath(), "20261216120000");
		File song = LocalMediaTest.onCard("songs/rain.mp3", "tone.mp3");
		recording("-1", "听雨", song.getPath(), "2009");
		File wind = LocalMediaTest.onCard("songs/wind.mp3", "tagged.mp3");
		// The fake media store is refilled with one row for the card's wind.mp3, carrying the
		// title that the import is expected to use.
		LocalMediaTest.MediaStoreRows.rows.clear();
		LocalMediaTest.MediaStoreRows.rows.add(new String[] { "9", "王一", "听风", wind.getPath(), "风季", "2011", "pop" });
		// Registering the fake provider under the "media" authority makes the app's media store
		// queries read these rows.
		Robolectric.setupContentProvider(LocalMediaTest.MediaStoreRows.class, "media");

		OriginalDC list = (OriginalDC) mediaRow(5);
		assertEquals(2, LocalMediaTest.count(list, R.id.oriListview));
		int mine = text(row(list, R.id.oriListview, 0), R.id.orilistName).equals("我的歌") ? 0 : 1;
		assertEquals("创建时间：20261216120000", text(row(list, R.id.oriListview, mine), R.id.oriTime));

		// a tap plays the list through the player; with that song playing, a confirmed tap plays the take
		tapRow(list, R.id.oriListview, 1 - mine);
		PlayApplication player = StartTest.front();
		waitFor(() -> player.isPlaying() != null && song.getPath().equals(player.isPlaying().url));
		tapRow(list, R.id.oriListview, mine);
		assertEquals(app.getString(R.string.palyerpopinfo), dialog(true));
		StartTest.front();
		waitFor(() -> player.isPlaying() != null && take.getPath().equals(player.isPlaying().url));
		assertEquals(0, player.isPlaying().type);
		player.onClicked(R.id.pStop);

		// the app's own take goes with its file, an added song keeps its file
		press(row(list, R.id.oriListview, mine).findViewById(R.id.oriCheckbox));
		click(list, R.id.oriDel);
		assertEquals(app.getString(R.string.downloadconfirm), dialog(true));
		assertFalse(take.exists());
		press(row(list, R.id.oriListview, 0).findViewById(R.id.oriCheckbox));
		click(list, R.id.oriDel);
		dialog(true);
		assertEquals(0, LocalMediaTest.count(list, R.id.oriListview));
		assertTrue(song.exists());

		// oriAdd: the card's folders with mp3 files; a tapped mp3 is added with the media store's title
		click(list, R.id.oriAdd);
		View browser = now();
		assertEquals("songs", text(row(browser, R.id.oriAddlist, 0), R.id.text));
		tapRow(browser, R.id.oriAddlist, 0);
		tapRow(browser, R.id.oriAddlist, LocalMediaTest.rowWith(browser, R.id.oriAddlist, R.id.text, "wind.mp3"));
		LocalMediaTest.waitForToast("已成功导入");
		waitFor(() -> now() instanceof OriginalDC);
		assertEquals("听风", text(row(now(), R.id.oriListview, 0), R.id.orilistName));
		assertEquals(wind.getPath(), OriginalEngine.query().get(0).path);
	}
}
