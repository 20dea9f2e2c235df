package com.ralnenix.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnenix.dc.DefineAddSongsDC;
import com.ralnenix.dc.DefineDC;
import com.ralnenix.dc.DefineSongsDC;
import com.ralnenix.dc.DownloadDC;
import com.ralnenix.dc.LocalAudioDC;
import com.ralnenix.dc.LocalDC;
import com.ralnenix.dc.LocalId3DC;
import com.ralnenix.dc.LocalImportDC;
import com.ralnenix.dc.MediaDC;
import com.ralnenix.engine.DefineEngine;
import com.ralnenix.engine.LocalEngine;
import com.ralnenix.model.DefineModel;
import com.ralnenix.model.LocalModel;
import com.ralnenix.model.Model;
import com.ralnenix.model.PlayModel;
import com.ralnenix.model.ProgramModel;
import com.ralnenix.p2m.IPlayBinder;
import com.ralnenix.stubs.ReplacementServer;
import com.ralnenix.stubs.Stubs;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Local music, import, custom lists and the download manager, from the media menu. */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest {

	static {
		Stubs.server();
	}

	static final String MEDIA = "media.example";

	@Before
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		deleteAll(new File(Configs.tlcyPath));
		assertNotNull(StartTest.waitForMainMenu(StartTest.launch()));
	}

	static void deleteAll(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteAll(children[i]);
		}
		f.delete();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	static void waitForToast(String part) throws InterruptedException {
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(part));
	}

	static View now() {
		return Application.dcEngine.getNowDC();
	}

	static void click(View parent, int id) {
		press(parent.findViewById(id));
	}

	/** A user's tap: the screens ignore taps less than half a second apart. */
	static void press(View v) {
		tap(v);
		idle();
	}

	/** A tap without running the main looper (what the background tasks posted waits). */
	static void tap(View v) {
		try {
			Thread.sleep(510);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		v.performClick();
	}

	/** Main mainIconLocal, then the media menu's row (1 downloads .. 5 recordings). */
	static View mediaRow(int row) throws InterruptedException {
		now().findViewById(R.id.mainIconLocal).performClick();
		waitFor(() -> now() instanceof MediaDC);
		ListView list = (ListView) now().findViewById(R.id.medialist);
		list.performItemClick(null, row - 1, row);
		idle();
		return now();
	}

	/** Row i of a list as the list draws it. */
	static View row(View screen, int listId, int i) {
		ListView list = (ListView) screen.findViewById(listId);
		return list.getAdapter().getView(i, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void tapRow(View screen, int listId, int i) {
		ListView list = (ListView) screen.findViewById(listId);
		list.performItemClick(row(screen, listId, i), i, i);
		idle();
	}

	/** The latest dialog's message; its OK button is pressed when ok is true. */
	static String dialog(boolean ok) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		String message = text(d.getWindow().getDecorView(), R.id.message);
		d.findViewById(ok ? R.id.BtnOK : R.id.BtnCancel).performClick();
		idle();
		return message;
	}

	static ProgramModel song(String id, String name, int type) {
		ProgramModel p = new ProgramModel();
		p.id = id;
		p.name = name;
		p.type = type;
		p.artist = "林小雨";
		p.largesize = 100;
		p.mvsize = 3;
		p.checked = true;
		return p;
	}

	/** What the catalogue does with ticked songs: hands them to the download manager. */
	static boolean handOver(ProgramModel... songs) {
		ArrayList<Model> list = new ArrayList<Model>();
		for (ProgramModel p : songs) {
			list.add(p);
		}
		return Application.downloadManager.addDownload(list);
	}

	static byte[] media(String file) throws Exception {
		return Files.readAllBytes(new File(ReplacementServer.DATA, "media/" + file).toPath());
	}

	static LocalModel local(String path) {
		for (LocalModel m : LocalEngine.querylist()) {
			if (m.path.equals(path)) {
				return m;
			}
		}
		return null;
	}

	/** The last list and index handed to the player (CmdForPlay todo 2). */
	@SuppressWarnings("unchecked")
	static Intent playerHandOff() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (CmdForPlay.action.equals(sent.get(i).getAction()) && sent.get(i).getIntExtra("todo", 0) == 2) {
				return sent.get(i);
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static ArrayList<PlayModel> handedList(Intent i) {
		return (ArrayList<PlayModel>) i.getSerializableExtra("com.ralnenix.manager.list");
	}

	// ---------------------------------------------------------------- download manager

	@Test
	public void aSongHandedOverDownloadsWithItsLyricYearAndGenreIntoTheLocalLibrary() throws Exception {
		DownloadDC dc = (DownloadDC) mediaRow(1);
		assertTrue(dialog(true).contains("暂无下载文件"));
		int before = Stubs.server().requests(MEDIA, "/tagged.mp3").size();

		assertTrue(handOver(song("301", "旧时光", 2)));
		View first = row(dc, R.id.dwListview, 0);
		assertEquals("旧时光", text(first, R.id.dwiTitle));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dwStateConneting), text(first, R.id.dwiStateText));

		waitForToast("下载完成");
		assertEquals("旧时光 MP3歌曲 下载完成,已添加到本地管理列表", ShadowToast.getTextOfLatestToast());
		assertEquals(0, dc.findViewById(R.id.dwListview) == null ? -1 : ((ListView) dc.findViewById(R.id.dwListview)).getAdapter().getCount());
		assertArrayEquals(media("tagged.mp3"), Files.readAllBytes(new File(Configs.tlcyMusicPath + "301.mp3").toPath()));
		List<ReplacementServer.Request> got = Stubs.server().requests(MEDIA, "/tagged.mp3");
		assertEquals(before + 1, got.size());
		assertEquals("bytes=0-", got.get(got.size() - 1).range);

		LocalModel m = local(Configs.tlcyMusicPath + "301.mp3");
		assertEquals("301", m.id);
		assertEquals("2008", m.year);
		assertEquals("13", m.style);
		assertArrayEquals(media("tone.lrc"), Files.readAllBytes(new File(m.lrcPath).toPath()));
	}

	@Test
	public void anMvDownloadsInItsThreeParts() throws Exception {
		mediaRow(1);
		assertTrue(handOver(song("302", "晴天对唱", 3)));
		waitForToast("下载完成");
		assertEquals("晴天对唱 MV 下载完成,已添加到MV管理列表", ShadowToast.getTextOfLatestToast());
		LocalModel m = local(Configs.tlcyMusicPath + "302_0.3gp");
		assertEquals(3, m.type);
		assertArrayEquals(media("mv.3gp"), Files.readAllBytes(new File(m.path).toPath()));
		for (ReplacementServer.Request r : Stubs.server().requests("server8.testhost.example", "/tlcy/content/program.action")) {
			if (r.param("json").contains("302")) {
				assertTrue(r.param("json").contains("\"type\":3"));
			}
		}
	}

	@Test
	public void rowsPauseStartAndDeleteOneAtATime() throws Exception {
		DownloadDC dc = (DownloadDC) mediaRow(1);
		dialog(true);
		assertTrue(handOver(song("101", "晴天小调", 2), song("301", "旧时光", 2), song("302", "晴天对唱", 3)));
		String waiting = RuntimeEnvironment.getApplication().getString(R.string.dwStateWaiting);
		String stopped = RuntimeEnvironment.getApplication().getString(R.string.dwStateStoped);
		assertEquals(waiting, text(row(dc, R.id.dwListview, 1), R.id.dwiStateText));

		// (the main looper is not run here: the first song stays the one downloading)
		// the row's own button pauses the waiting song; ticked and paused, the MV stops too
		tap(row(dc, R.id.dwListview, 1).findViewById(R.id.dwiStateImage));
		assertEquals(stopped, text(row(dc, R.id.dwListview, 1), R.id.dwiStateText));
		tap(row(dc, R.id.dwListview, 2).findViewById(R.id.dwiCheckbox));
		tap(dc.findViewById(R.id.dwPause));
		assertEquals(stopped, text(row(dc, R.id.dwListview, 2), R.id.dwiStateText));

		// ticked and deleted after the confirmation
		tap(row(dc, R.id.dwListview, 2).findViewById(R.id.dwiCheckbox));
		tap(dc.findViewById(R.id.dwDelSel));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dwConfirm), dialog(true));
		waitForToast("晴天小调 MP3歌曲 下载完成");
		ListView list = (ListView) dc.findViewById(R.id.dwListview);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(stopped, text(row(dc, R.id.dwListview, 0), R.id.dwiStateText));
		assertEquals(-1, Application.downloadManager.isDowning("302", 3));

		press(row(dc, R.id.dwListview, 0).findViewById(R.id.dwiCheckbox));
		click(dc, R.id.dwRestart);
		waitForToast("旧时光 MP3歌曲 下载完成");
		assertEquals(0, list.getAdapter().getCount());
		assertNotNull(local(Configs.tlcyMusicPath + "301.mp3"));
		assertEquals(null, local(Configs.tlcyMusicPath + "302_0.3gp"));
	}

	@Test
	public void aPartialFileResumesFromItsLengthAndAnOversizedOneRestartsAfter416() throws Exception {
		mediaRow(1);
		dialog(true);
		byte[] all = media("tagged.mp3");
		new File(Configs.tlcyMusicPath).mkdirs();
		Files.write(new File(Configs.tlcyMusicPath + "301_2.tmp").toPath(), java.util.Arrays.copyOf(all, 1000));
		assertTrue(handOver(song("301", "旧时光", 2)));
		waitForToast("旧时光 MP3歌曲 下载完成");
		List<ReplacementServer.Request> got = Stubs.server().requests(MEDIA, "/tagged.mp3");
		assertEquals("bytes=1000-", got.get(got.size() - 1).range);
		assertArrayEquals(all, Files.readAllBytes(new File(Configs.tlcyMusicPath + "301.mp3").toPath()));

		Files.write(new File(Configs.tlcyMusicPath + "101_2.tmp").toPath(), new byte[5000]);
		ShadowToast.reset();
		assertTrue(handOver(song("101", "晴天小调", 2)));
		waitForToast("晴天小调 MP3歌曲 下载完成");
		got = Stubs.server().requests(MEDIA, "/tone.mp3");
		assertEquals("bytes=5000-", got.get(got.size() - 2).range);
		assertEquals("bytes=0-", got.get(got.size() - 1).range);
		assertArrayEquals(media("tone.mp3"), Files.readAllBytes(new File(Configs.tlcyMusicPath + "101.mp3").toPath()));
	}

	@Test
	public void anUnknownSongFailsAPricedOneAsksToBuyAndNoCardStopsTheQueue() throws Exception {
		DownloadDC dc = (DownloadDC) mediaRow(1);
		dialog(true);
		assertTrue(handOver(song("999", "无此歌", 2)));
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message).equals("节目不存在"));
		dialog(true);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dwStateError), text(row(dc, R.id.dwListview, 0), R.id.dwiStateText));

		// the probation page opens and asks the server for its tariff
		int tariffs = Stubs.server().requests("server7.testhost.example", "/tlcy/pay/feemessage.action").size();
		assertTrue(handOver(song("102", "夜空", 2)));
		waitFor(() -> Stubs.server().requests("server7.testhost.example", "/tlcy/pay/feemessage.action").size() > tariffs);
		assertEquals(0, Application.downloadManager.isDowning("102", 2));

		Application.toManager(Application.TO_DOWNLOAD);
		idle();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertTrue(handOver(song("101", "晴天小调", 2)));
		idle();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.noSDCARD), dialog(true));
		assertEquals(-1, Application.downloadManager.isDowning());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}
}
