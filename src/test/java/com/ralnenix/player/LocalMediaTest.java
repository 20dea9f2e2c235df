/*
 * Drives the app's media menu end to end under Robolectric. Each test launches the app to its main
 * menu, opens a row of the media menu (downloads, local library or custom lists) and acts through
 * clicks on views and dialog buttons. It then checks screen text, toasts, files on the emulated
 * card, the local and list databases, and the requests the stub server logged. The static helpers
 * share the app's global state through Application, which holds the current screen and the
 * download manager. Helpers that tap sleep first, because the screens drop taps that come too
 * close together, and idle runs the main looper so posted work lands before the asserts.
 */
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
import com.ralnenix.fake.FakeMethod;
import com.ralnenix.model.AudioModel;
import com.ralnenix.model.DefineModel;
import com.ralnenix.model.LocalModel;
import com.ralnenix.model.Model;
import com.ralnenix.model.ProgramModel;
import com.ralnenix.p2m.ITaskBinder;
import com.ralnenix.p2m.PlayerCallMain;
import com.ralnenix.stubs.ReplacementServer;
import com.ralnenix.stubs.Stubs;

import java.io.File;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Local music, import, custom lists and the download manager, from the media menu. */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest {

	static {
		// Getting the stub server when the class loads makes it ready before start launches the
		// app for the first test.
		Stubs.server();
	}

	/**
	 * Host name under which the stub server logs media file fetches; requests(MEDIA, path) lists
	 * the fetches of one file.
	 */
	static final String MEDIA = "media.example";

	@Before
	public void start() throws Exception {
		// Every test begins with a mounted card; the no-card test switches it to removed and back
		// again.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Clears the app's folder tree so no partial or finished file from an earlier test can
		// make a download resume or be skipped.
		deleteAll(new File(Configs.tlcyPath));
		// the device's decoders: every file plays 10 s, ready at once
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		// The test fails here unless the launched app reaches its main menu.
		assertNotNull(StartTest.waitForMainMenu(StartTest.launch()));
	}

	static void deleteAll(File f) {
		// Depth first: children go before their folder, because File.delete leaves a non-empty
		// folder in place. listFiles returns null for a plain file or a missing path, which ends
		// the recursion.
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteAll(children[i]);
		}
		// A failed delete is ignored.
		f.delete();
	}

	static void idle() {
		// Runs the tasks queued on the main looper, such as handler posts from download threads,
		// so screens and toasts show their results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// For work done on background threads, where running the looper once may come too early;
		// the condition and 10 go to StartTest.until.
		StartTest.until(10, done);
	}

	static void waitForToast(String part) throws InterruptedException {
		// String.valueOf turns a missing toast into "null", so the check stays false instead of
		// throwing before the first toast appears.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(part));
	}

	static View now() {
		// Tests cast the result to the screen class they expect, so a wrong screen fails with a
		// ClassCastException.
		return Application.dcEngine.getNowDC();
	}

	static void click(View parent, int id) {
		// An id missing from the parent yields null, and press then fails on it.
		press(parent.findViewById(id));
	}

	/** A user's tap: the screens ignore taps less than half a second apart. */
	static void press(View v) {
		tap(v);
		// Lets the click's posted reactions run before the caller asserts.
		idle();
	}

	/** A tap without running the main looper (what the background tasks posted waits). */
	static void tap(View v) {
		try {
			// 510 ms is just over the half second, so two taps made back to back both count.
			Thread.sleep(510);
		} catch (InterruptedException e) {
			// Rethrown unchecked so that callers need not declare it.
			throw new IllegalStateException(e);
		}
		v.performClick();
	}

	/** Main mainIconLocal, then the media menu's row (1 downloads .. 5 recordings). */
	static View mediaRow(int row) throws InterruptedException {
		// The main menu icon is clicked without the pause, and the media screen is awaited because
		// it may not show at once.
		now().findViewById(R.id.mainIconLocal).performClick();
		waitFor(() -> now() instanceof MediaDC);
		ListView list = (ListView) now().findViewById(R.id.medialist);
		// Rows are numbered from 1 here but from 0 in the adapter; row 2, for example, clicks
		// position 1 with id 2.
		list.performItemClick(null, row - 1, row);
		idle();
		return now();
	}

	/** Row i of a list as the list draws it. */
	static View row(View screen, int listId, int i) {
		ListView list = (ListView) screen.findViewById(listId);
		// A null convertView makes the adapter build a fresh view, which reflects the list only at
		// this moment; after a change the tests fetch the row again.
		return list.getAdapter().getView(i, null, list);
	}

	static String text(View v, int id) {
		// Works on any view tree, dialog decor views included.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void tapRow(View screen, int listId, int i) {
		ListView list = (ListView) screen.findViewById(listId);
		// The freshly built row view goes in as the clicked view, with i as both position and id.
		list.performItemClick(row(screen, listId, i), i, i);
		idle();
	}

	/** The latest dialog's message; its OK button is pressed when ok is true. */
	static String dialog(boolean ok) {
		// The message is read before the button is clicked, while the dialog still shows; with no
		// dialog at all this line fails.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		String message = text(d.getWindow().getDecorView(), R.id.message);
		d.findViewById(ok ? R.id.BtnOK : R.id.BtnCancel).performClick();
		// Runs what the button posted, such as a screen refresh or the next dialog.
		idle();
		return message;
	}

	static ProgramModel song(String id, String name, int type) {
		// Type 2 ends as an MP3 song and type 3 as an MV, as the completion toasts in the download
		// tests show.
		ProgramModel p = new ProgramModel();
		p.id = id;
		p.name = name;
		p.type = type;
		p.artist = "林小雨";
		p.largesize = 100;
		p.mvsize = 3;
		// Every song goes out marked checked, like the ticked songs that handOver mimics.
		p.checked = true;
		return p;
	}

	/** What the catalogue does with ticked songs: hands them to the download manager. */
	static boolean handOver(ProgramModel... songs) {
		// The songs are copied into an ArrayList of Model because addDownload takes that list
		// type; its boolean result is what the tests assert true.
		ArrayList<Model> list = new ArrayList<Model>();
		for (ProgramModel p : songs) {
			list.add(p);
		}
		return Application.downloadManager.addDownload(list);
	}

	static byte[] media(String file) throws Exception {
		// The bytes the stub server sends for a media file, so downloaded and imported files can
		// be compared byte for byte.
		return Files.readAllBytes(new File(ReplacementServer.DATA, "media/" + file).toPath());
	}

	static LocalModel local(String path) {
		// Linear search by exact path; null means no library entry, which some tests assert.
		for (LocalModel m : LocalEngine.querylist()) {
			if (m.path.equals(path)) {
				return m;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- download manager

	@Test
	public void aSongHandedOverDownloadsWithItsLyricYearAndGenreIntoTheLocalLibrary() throws Exception {
		// Opening the download page with an empty queue shows a dialog, which must be dismissed
		// before the queue is used.
		DownloadDC dc = (DownloadDC) mediaRow(1);
		assertTrue(dialog(true).contains("暂无下载文件"));
		// Counting the fetches before the handover lets the test require exactly one more,
		// whatever earlier tests fetched.
		int before = Stubs.server().requests(MEDIA, "/tagged.mp3").size();

		assertTrue(handOver(song("301", "旧时光", 2)));
		// Read before the looper runs, so the row still shows the connecting state with its
		// progress bar visible.
		View first = row(dc, R.id.dwListview, 0);
		assertEquals("旧时光", text(first, R.id.dwiTitle));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dwStateConneting), text(first, R.id.dwiStateText));
		assertEquals(View.VISIBLE, first.findViewById(R.id.dwiBar).getVisibility());

		waitForToast("下载完成");
		assertEquals("旧时光 MP3歌曲 下载完成,已添加到本地管理列表", ShadowToast.getTextOfLatestToast());
		// A finished download leaves the queue list.
		assertEquals(0, count(dc, R.id.dwListview));
		assertArrayEquals(media("tagged.mp3"), Files.readAllBytes(new File(Configs.tlcyMusicPath + "301.mp3").toPath()));
		List<ReplacementServer.Request> got = Stubs.server().requests(MEDIA, "/tagged.mp3");
		assertEquals(before + 1, got.size());
		// A download with no partial file asks for the whole file, starting at byte 0.
		assertEquals("bytes=0-", got.get(got.size() - 1).range);

		LocalModel m = local(Configs.tlcyMusicPath + "301.mp3");
		assertEquals("301", m.id);
		// Year and style come from the download and are stored on the library entry; the lyric
		// file is stored next to it and must equal the served one.
		assertEquals("2008", m.year);
		assertEquals("13", m.style);
		assertArrayEquals(media("tone.lrc"), Files.readAllBytes(new File(m.lrcPath).toPath()));
	}

	@Test
	public void anMvDownloadsInItsThreeParts() throws Exception {
		// Type 3 marks an MV here; its file is stored under the id with a _0 suffix and the 3gp
		// extension.
		mediaRow(1);
		assertTrue(handOver(song("302", "晴天对唱", 3)));
		waitForToast("下载完成");
		assertEquals("晴天对唱 MV 下载完成,已添加到MV管理列表", ShadowToast.getTextOfLatestToast());
		LocalModel m = local(Configs.tlcyMusicPath + "302_0.3gp");
		assertEquals(3, m.type);
		assertArrayEquals(media("mv.3gp"), Files.readAllBytes(new File(m.path).toPath()));
		// Every program request that mentions this id must send type 3 in its json parameter.
		for (ReplacementServer.Request r : Stubs.server().requests("server8.testhost.example", "/tlcy/content/program.action")) {
			if (r.param("json").contains("302")) {
				assertTrue(r.param("json").contains("\"type\":3"));
			}
		}
	}

	@Test
	public void theSpaceHandsSongsOverThroughTheMainProcesssService() throws Exception {
		// The download page's empty-queue dialog is dismissed first.
		mediaRow(1);
		dialog(true);
		// The player process reaches the main process through this binder: the service is built by
		// Robolectric, its binder is wrapped as an ITaskBinder, and it is stored where FakeMethod
		// looks for it.
		Intent bind = new Intent("com.ralnenix.p2m.playercallmain").setPackage(RuntimeEnvironment.getApplication().getPackageName());
		SpaceActivity.MAIN_SERVICE = ITaskBinder.Stub.asInterface(
				Robolectric.buildService(PlayerCallMain.class, bind).create().get().onBind(bind));
		try {
			AudioModel a = new AudioModel();
			a.id = "301";
			a.name = "旧时光";
			a.artist = "林小雨";
			a.type = 2;
			a.checked = true;
			ArrayList<AudioModel> list = new ArrayList<AudioModel>();
			list.add(a);
			assertTrue(FakeMethod.addDownloads(list));
			waitForToast("旧时光 MP3歌曲 下载完成");
			assertNotNull(local(Configs.tlcyMusicPath + "301.mp3"));
		} finally {
			// The static field is reset so that later tests do not go through this binder.
			SpaceActivity.MAIN_SERVICE = null;
		}
	}

	@Test
	public void rowsPauseStartAndDeleteOneAtATime() throws Exception {
		// Three songs are queued; taps below skip the looper, so the first song stays the one
		// downloading while the others change state.
		DownloadDC dc = (DownloadDC) mediaRow(1);
		dialog(true);
		assertTrue(handOver(song("101", "晴天小调", 2), song("301", "旧时光", 2), song("302", "晴天对唱", 3)));
		String waiting = RuntimeEnvironment.getApplication().getString(R.string.dwStateWaiting);
		String stopped = RuntimeEnvironment.getApplication().getString(R.string.dwStateStoped);
		// The second row is waiting behind the first.
		assertEquals(waiting, text(row(dc, R.id.dwListview, 1), R.id.dwiStateText));

		// (the main looper is not run here: the first song stays the one downloading)
		// the row's own button pauses the waiting song; ticked and paused, the MV stops too
		tap(row(dc, R.id.dwListview, 1).findViewById(R.id.dwiStateImage));
		// The row was fetched again after the tap, because row views are built fresh.
		assertEquals(stopped, text(row(dc, R.id.dwListview, 1), R.id.dwiStateText));
		tap(row(dc, R.id.dwListview, 2).findViewById(R.id.dwiCheckbox));
		tap(dc.findViewById(R.id.dwPause));
		assertEquals(stopped, text(row(dc, R.id.dwListview, 2), R.id.dwiStateText));

		// ticked and deleted after the confirmation
		tap(row(dc, R.id.dwListview, 2).findViewById(R.id.dwiCheckbox));
		tap(dc.findViewById(R.id.dwDelSel));
		// The delete asks for confirmation, and the dialog's message must be the confirm string.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dwConfirm), dialog(true));
		waitForToast("晴天小调 MP3歌曲 下载完成");
		ListView list = (ListView) dc.findViewById(R.id.dwListview);
		// After the first song finishes and the MV is deleted, only the paused song remains, still
		// stopped.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(stopped, text(row(dc, R.id.dwListview, 0), R.id.dwiStateText));
		// isDowning answers -1 for a song the queue no longer holds.
		assertEquals(-1, Application.downloadManager.isDowning("302", 3));

		// press, not tap, so the tick's posted work runs before the restart.
		press(row(dc, R.id.dwListview, 0).findViewById(R.id.dwiCheckbox));
		click(dc, R.id.dwRestart);
		waitForToast("旧时光 MP3歌曲 下载完成");
		assertEquals(0, list.getAdapter().getCount());
		assertNotNull(local(Configs.tlcyMusicPath + "301.mp3"));
		// The deleted MV never reached the library.
		assertEquals(null, local(Configs.tlcyMusicPath + "302_0.3gp"));
	}

	@Test
	public void aPartialFileResumesFromItsLengthAndAnOversizedOneRestartsAfter416() throws Exception {
		// The empty-queue dialog is dismissed first.
		mediaRow(1);
		dialog(true);
		byte[] all = media("tagged.mp3");
		new File(Configs.tlcyMusicPath).mkdirs();
		// A partial file named by id and type: the first 1000 bytes of the real song.
		Files.write(new File(Configs.tlcyMusicPath + "301_2.tmp").toPath(), java.util.Arrays.copyOf(all, 1000));
		assertTrue(handOver(song("301", "旧时光", 2)));
		waitForToast("旧时光 MP3歌曲 下载完成");
		List<ReplacementServer.Request> got = Stubs.server().requests(MEDIA, "/tagged.mp3");
		// Traced: the partial file is 1000 bytes, so the request asks for bytes=1000- and the rest
		// is appended to make the whole file.
		assertEquals("bytes=1000-", got.get(got.size() - 1).range);
		assertArrayEquals(all, Files.readAllBytes(new File(Configs.tlcyMusicPath + "301.mp3").toPath()));

		// 5000 zero bytes, more than the served file holds, so resuming cannot work.
		Files.write(new File(Configs.tlcyMusicPath + "101_2.tmp").toPath(), new byte[5000]);
		// Clears the earlier toast so the wait below matches only the second song.
		ShadowToast.reset();
		assertTrue(handOver(song("101", "晴天小调", 2)));
		waitForToast("晴天小调 MP3歌曲 下载完成");
		got = Stubs.server().requests(MEDIA, "/tone.mp3");
		// The last two fetches: first a resume at bytes=5000-, which is refused, then a restart
		// from byte 0 that gives the correct file.
		assertEquals("bytes=5000-", got.get(got.size() - 2).range);
		assertEquals("bytes=0-", got.get(got.size() - 1).range);
		assertArrayEquals(media("tone.mp3"), Files.readAllBytes(new File(Configs.tlcyMusicPath + "101.mp3").toPath()));
	}

	@Test
	public void anUnknownSongFailsNoCardStopsTheQueueAndAPricedOneAsksToBuy() throws Exception {
		// The empty-queue dialog is dismissed first.
		DownloadDC dc = (DownloadDC) mediaRow(1);
		dialog(true);
		assertTrue(handOver(song("999", "无此歌", 2)));
		// Polls until the newest dialog shows the server's not-found message for id 999; after it
		// is dismissed the row shows the error state.
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message).equals("节目不存在"));
		dialog(true);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dwStateError), text(row(dc, R.id.dwListview, 0), R.id.dwiStateText));

		// With no card the handover is still accepted, but a no-card dialog shows and isDowning()
		// reports -1, nothing downloading.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertTrue(handOver(song("101", "晴天小调", 2)));
		idle();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.noSDCARD), dialog(true));
		assertEquals(-1, Application.downloadManager.isDowning());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// the probation page opens and asks the server for its tariff
		int tariffs = Stubs.server().requests("server7.testhost.example", "/tlcy/pay/feemessage.action").size();
		// A priced song opens the probation page, which asks the server for its tariff; the test
		// waits for one more tariff request than the count taken before, and the song then sits at
		// 0 in the queue instead of -1.
		assertTrue(handOver(song("102", "夜空", 2)));
		waitFor(() -> Stubs.server().requests("server7.testhost.example", "/tlcy/pay/feemessage.action").size() > tariffs);
		assertEquals(0, Application.downloadManager.isDowning("102", 2));
	}

	// ---------------------------------------------------------------- local library

	/** Downloads the songs through the download manager (as the catalogue hands them over). */
	static void downloaded(ProgramModel... songs) throws Exception {
		// Waits for the library to grow by exactly the number of songs, since downloads finish on
		// background threads.
		int before = LocalEngine.querylist().size();
		assertTrue(handOver(songs));
		waitFor(() -> LocalEngine.querylist().size() == before + songs.length);
	}

	static File onCard(String path, String mediaFile) throws Exception {
		// Paths are relative to the emulated external storage; missing parent folders are made
		// first.
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), media(mediaFile));
		return f;
	}

	/** The row of a list whose view shows the text in the view id. */
	static int rowWith(View screen, int listId, int textId, String text) {
		ListView list = (ListView) screen.findViewById(listId);
		// Returns the first matching row; rows are built fresh for each check.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text(row(screen, listId, i), textId).equals(text)) {
				return i;
			}
		}
		// No row with the text fails the test.
		throw new AssertionError("no row " + text);
	}

	/** The groups a LocalDC button lists, title to count, then back. */
	static String groups(View localDC, int button) {
		click(localDC, button);
		// A TreeMap sorts by title, so the string does not depend on list order; for example
		// "{2008=(1), 2010=(1), unknown=(1)}".
		java.util.TreeMap<String, String> groups = new java.util.TreeMap<String, String>();
		for (int i = 0; i < count(now(), R.id.listview); i++) {
			groups.put(text(row(now(), R.id.listview, i), R.id.title), text(row(now(), R.id.listview, i), R.id.count));
		}
		// Goes back and requires the library screen again, so the next groups call starts from the
		// same place.
		click(now(), R.id.back);
		assertTrue(now() instanceof LocalDC);
		return groups.toString();
	}

	@Test
	public void theLibraryListsGroupsPlaysAndDeletesButNotThePlayingSong() throws Exception {
		// The second song gets another artist so that the singer groups split two and one.
		ProgramModel other = song("301", "旧时光", 2);
		other.artist = "周一";
		mediaRow(1);
		dialog(true);
		downloaded(song("101", "晴天小调", 2), other);
		LocalModel sea = imported("海风", "sea.mp3");
		DefineModel list = new DefineModel();
		list.name = "收藏";
		// The list is read back by name to get its stored form before entries are added; it holds
		// song 101, so deleting 101 must empty it.
		DefineEngine.insert(list);
		list = DefineEngine.quaryDefineModelByName("收藏");
		ArrayList<Model> entries = new ArrayList<Model>();
		entries.add(song("101", "晴天小调", 2));
		DefineEngine.insertContent(list, entries);

		// Back to the main menu, then the media menu's second row (position 1, id 2) opens the
		// library.
		Application.toManager(Application.TO_MAIN);
		press(now().findViewById(R.id.back));
		waitFor(() -> now() instanceof MediaDC);
		ListView media = (ListView) now().findViewById(R.id.medialist);
		media.performItemClick(null, 1, 2);
		idle();
		LocalDC localDC = (LocalDC) now();

		// all songs, newest first; a tap hands the list and the index to the player
		click(localDC, R.id.all);
		LocalAudioDC songs = (LocalAudioDC) now();
		// Three entries, newest first, so the imported song tops the list.
		assertEquals(3, ((ListView) songs.findViewById(R.id.listview)).getAdapter().getCount());
		assertEquals("海风", text(row(songs, R.id.listview, 0), R.id.title));
		tapRow(songs, R.id.listview, 0);
		PlayApplication player = StartTest.front();
		// The tap hands the player all three entries and plays the tapped one, the imported file.
		waitFor(() -> player.isPlaying() != null && sea.path.equals(player.isPlaying().url));
		assertEquals(3, player.getPlayList().size());

		// grouped by album, style and date with their counts
		click(songs, R.id.back);
		String unknown = RuntimeEnvironment.getApplication().getString(R.string.unkown);
		// Only the imported song has an album; the downloads have none, shown as unknown. Style:
		// song 301 brings 13, while the others have none or "-1". Dates: 2008 from 301, 2010 from
		// the imported song, none for 101.
		assertEquals("{晴天=(1), " + unknown + "=(2)}", groups(localDC, R.id.orderByAlbum));
		assertEquals("{13=(1), " + unknown + "=(2)}", groups(localDC, R.id.orderByCustom));
		assertEquals("{2008=(1), 2010=(1), " + unknown + "=(1)}", groups(localDC, R.id.orderByDate));

		// grouped by singer with counts; a group lists its songs
		click(localDC, R.id.orderBySinger);
		LocalId3DC singers = (LocalId3DC) now();
		assertEquals(2, ((ListView) singers.findViewById(R.id.listview)).getAdapter().getCount());
		// Group order is not asserted, so the row is found by its title and the other group is 1 -
		// lin.
		int lin = rowWith(singers, R.id.listview, R.id.title, "林小雨");
		assertEquals("(2)", text(row(singers, R.id.listview, lin), R.id.count));
		assertEquals("(1)", text(row(singers, R.id.listview, 1 - lin), R.id.count));
		tapRow(singers, R.id.listview, lin);
		// The group's songs load into the same LocalAudioDC screen, so songs now lists two
		// entries.
		assertEquals(2, ((ListView) songs.findViewById(R.id.listview)).getAdapter().getCount());

		// the playing song is refused; the others go with their files and list entries
		press(songs.findViewById(R.id.localAudioallSel));
		click(songs, R.id.localAudiodel);
		// The selection holds the playing song, so the whole delete is refused until the player
		// stops.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.isHavePlay), dialog(true));
		player.onClicked(R.id.pStop);
		click(songs, R.id.localAudiodel);
		dialog(true);
		assertEquals(0, ((ListView) songs.findViewById(R.id.listview)).getAdapter().getCount());
		assertFalse(new File(Configs.tlcyMusicPath + "101.mp3").exists());
		// The downloaded file is deleted; the imported file stays on the card and only leaves the
		// library. The list's entry for 101 goes too.
		assertTrue(new File(sea.path).exists());
		assertEquals(0, DefineEngine.querylistContent(list).size());

		// a whole group goes, files and all
		click(songs, R.id.back);
		assertTrue(now() instanceof LocalId3DC);
		assertEquals(1, ((ListView) singers.findViewById(R.id.listview)).getAdapter().getCount());
		press(row(singers, R.id.listview, 0).findViewById(R.id.checkbox));
		click(singers, R.id.localId3del);
		dialog(true);
		// Deleting the last singer group empties the library and deletes the remaining downloaded
		// file.
		assertEquals(0, LocalEngine.querylist().size());
		assertFalse(new File(Configs.tlcyMusicPath + "301.mp3").exists());
	}

	// ---------------------------------------------------------------- import

	/** The device's media store (the host's part): rows of the audio files on the card. */
	public static class MediaStoreRows extends ContentProvider {
		/**
		 * Row fields by index: 0 id, 1 artist, 2 title, 3 file path, 4 album, 5 year, 6 genre. The
		 * list is static and shared, so each test clears and fills it before registering the
		 * provider.
		 */
		static final List<String[]> rows = new ArrayList<String[]>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Genre lookups come by audio id: for media/external/audio/media/7/genres the segments
			// are external, audio, media, 7, genres, so segment 3 is "7" and the genre of row 7 is
			// returned.
			if (uri.getPath().endsWith("/genres")) {
				MatrixCursor genres = new MatrixCursor(new String[] { MediaStore.Audio.Genres.NAME });
				String id = uri.getPathSegments().get(3);
				for (String[] r : rows) {
					if (r[0].equals(id)) {
						genres.addRow(new Object[] { r[6] });
					}
				}
				return genres;
			}
			// Field order of a row, matching its indexes; each requested projection column is
			// mapped to a field through this list.
			List<String> columns = java.util.Arrays.asList(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM,
					MediaStore.Audio.Media.YEAR);
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] r : rows) {
				// Only a selection of the form DATA='path', with any quote in the path doubled as
				// SQL escapes it, matches a row; any other selection gets an empty cursor.
				if (selection.equals(MediaStore.Audio.Media.DATA + "='" + r[3].replace("'", "''") + "'")) {
					Object[] values = new Object[projection.length];
					for (int i = 0; i < projection.length; i++) {
						values[i] = r[columns.indexOf(projection[i])];
					}
					c.addRow(values);
				}
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void ticksImportTheMediaStoresTagsWithTheLyricBesideAndSkipWhatIsThere() throws Exception {
		// Two songs, a lyric named like the first one, and a text file in a second folder.
		File a = onCard("songs/rain.mp3", "tone.mp3");
		File lrc = onCard("songs/rain.lrc", "tone.lrc");
		File b = onCard("songs/wind.mp3", "tagged.mp3");
		onCard("notes/readme.txt", "tone.lrc");
		MediaStoreRows.rows.clear();
		MediaStoreRows.rows.add(new String[] { "7", "林小雨", "听雨", a.getPath(), "雨季", "2009", "pop" });
		MediaStoreRows.rows.add(new String[] { "8", "<unknown>", "听风", b.getPath(), "风季", null, "other" });
		// Registers the fake store under the media authority, which the import reads.
		Robolectric.setupContentProvider(MediaStoreRows.class, "media");

		LocalDC localDC = (LocalDC) mediaRow(2);
		click(localDC, R.id.importNative);
		LocalImportDC browser = (LocalImportDC) now();
		// The browser's root lists one entry, the songs folder.
		assertEquals(1, ((ListView) browser.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals("songs", text(row(browser, R.id.list, 0), R.id.text));
		tapRow(browser, R.id.list, 0);
		ListView files = (ListView) browser.findViewById(R.id.list);
		// Four rows: the return-to-root row and the three files in songs.
		assertEquals(4, files.getAdapter().getCount());
		assertEquals("返回根目录 /", text(row(browser, R.id.list, 0), R.id.text));
		int rain = rowWith(browser, R.id.list, R.id.text, "rain.mp3");
		int wind = rowWith(browser, R.id.list, R.id.text, "wind.mp3");
		press(row(browser, R.id.list, rain).findViewById(R.id.checkbox));
		press(row(browser, R.id.list, wind).findViewById(R.id.checkbox));
		click(browser, R.id.confirm);
		waitForToast("导入");
		// Neither file was in the library, so none repeat and both are imported; the library
		// screen then lists both.
		assertEquals("重复0条数据,已成功导入2条数据", ShadowToast.getTextOfLatestToast());
		waitFor(() -> now() instanceof LocalAudioDC);
		assertEquals(2, ((ListView) now().findViewById(R.id.listview)).getAdapter().getCount());

		LocalModel m = local(a.getPath());
		assertEquals("听雨", m.name);
		assertEquals("林小雨", m.artist);
		assertEquals("雨季", m.album);
		assertEquals("2009", m.year);
		assertEquals("pop", m.style);
		// Title, artist, album, year and genre come from the store's row; the lyric is the .lrc
		// with the same base name beside the song.
		assertEquals(lrc.getPath(), m.lrcPath);
		m = local(b.getPath());
		// The "<unknown>" artist, missing year and "other" genre are all stored as "-1".
		assertEquals("-1", m.artist);
		assertEquals("-1", m.year);
		assertEquals("-1", m.style);

		// the same files again: both already there
		click(now(), R.id.back);
		// Importing the same two files again counts both as repeats and adds nothing.
		click(localDC, R.id.importNative);
		tapRow(browser, R.id.list, 0);
		press(browser.findViewById(R.id.localImportAllSel));
		click(browser, R.id.confirm);
		waitForToast("重复2条数据,已成功导入0条数据");
		assertEquals(2, LocalEngine.querylist().size());
	}

	// ---------------------------------------------------------------- custom lists

	static LocalModel imported(String name, String file) throws Exception {
		// Puts a library entry straight into LocalEngine, skipping the browser, with "-1" for id
		// and style, the value import stores when there is none; every such file holds the same
		// tone.
		LocalModel m = new LocalModel();
		m.id = "-1";
		m.name = name;
		m.path = onCard("songs/" + file, "tone.mp3").getPath();
		m.artist = "林小雨";
		m.album = "晴天";
		m.year = "2010";
		m.style = "-1";
		ArrayList<LocalModel> list = new ArrayList<LocalModel>();
		list.add(m);
		LocalEngine.insert(list);
		return m;
	}

	/** Types a name into the latest dialog's edit field and presses OK. */
	static void typeName(String name) {
		// OK is clicked without the half-second pause, then the looper runs.
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.editMessage)).setText(name);
		d.findViewById(R.id.BtnOK).performClick();
		idle();
	}

	static int count(View screen, int listId) {
		// Count of the rows the list's adapter holds right now.
		return ((ListView) screen.findViewById(listId)).getAdapter().getCount();
	}

	@Test
	public void listsAreMadeUniqueFilledPlayedRenamedEmptiedAndDeleted() throws Exception {
		imported("海风", "sea.mp3");
		imported("山歌", "hill.mp3");
		DefineDC lists = (DefineDC) mediaRow(3);
		// The empty lists page first shows a dialog, which is dismissed.
		dialog(true);

		click(lists, R.id.defineCreate);
		typeName("我的最爱");
		waitFor(() -> count(lists, R.id.defineListview) == 1);
		assertEquals("我的最爱", text(row(lists, R.id.defineListview, 0), R.id.listName));
		// a name already there, then an empty one, are refused
		click(lists, R.id.defineCreate);
		Dialog create = ShadowDialog.getLatestDialog();
		typeName("我的最爱");
		// A repeated name gives an error dialog while the create dialog stays open for a new try.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.defineRepeatError), dialog(true));
		assertTrue(create.isShowing());
		((TextView) create.findViewById(R.id.editMessage)).setText("  ");
		create.findViewById(R.id.BtnOK).performClick();
		// A name of spaces only is refused with a toast.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.definelistnameError), ShadowToast.getTextOfLatestToast());
		// a name is at most 16 characters
		((TextView) create.findViewById(R.id.editMessage)).setText("一二三四五六七八九十一二三四五六七八九十");
		// 20 characters typed, 16 kept: the list is found by the first sixteen.
		create.findViewById(R.id.BtnOK).performClick();
		idle();
		waitFor(() -> DefineEngine.querylist().size() == 2);
		assertEquals(1, DefineEngine.quaryByName("一二三四五六七八九十一二三四五六"));

		// open it and add both songs from the library
		waitFor(() -> count(lists, R.id.defineListview) == 2);
		tapRow(lists, R.id.defineListview, rowWith(lists, R.id.defineListview, R.id.listName, "我的最爱"));
		DefineSongsDC songs = (DefineSongsDC) now();
		// Opening the new, empty list shows a dialog first, which is dismissed.
		dialog(true);
		click(songs, R.id.defineSongsAdd);
		LocalAudioDC library = (LocalAudioDC) now();
		tapRow(library, R.id.listview, 0);
		tapRow(library, R.id.listview, 1);
		click(library, R.id.localAudioadd);
		// Taps on both rows tick them, and adding returns to the list's song screen with both
		// songs.
		waitForToast("已成功导入2条数据");
		assertTrue(now() instanceof DefineSongsDC);
		assertEquals(2, count(songs, R.id.defineSongsListview));

		// rename
		click(songs, R.id.defineRename);
		typeName("夜听");
		assertEquals(1, DefineEngine.quaryByName("夜听"));

		// a tap plays the list from that song
		tapRow(songs, R.id.defineSongsListview, 1);
		PlayApplication player = StartTest.front();
		waitFor(() -> player.isPlaying() != null && player.getPlayListIndex() == 1);
		assertEquals(2, player.getPlayList().size());

		// ticked songs leave the list
		press(row(songs, R.id.defineSongsListview, 0).findViewById(R.id.defineSongsCheckbox));
		click(songs, R.id.defineSongsDel);
		dialog(true);
		assertEquals(1, count(songs, R.id.defineSongsListview));
		// The tick removes the song from the stored list under its new name too.
		assertEquals(1, DefineEngine.querylistContent(DefineEngine.quaryDefineModelByName("夜听")).size());

		// and back in; the list goes when ticked and deleted
		click(songs, R.id.back);
		assertTrue(now() instanceof DefineDC);
		press(row(lists, R.id.defineListview, rowWith(lists, R.id.defineListview, R.id.listName, "夜听")).findViewById(R.id.defineCheckbox));
		click(lists, R.id.defineDel);
		dialog(true);
		// Only the 16-character list remains.
		assertEquals(1, count(lists, R.id.defineListview));
		assertEquals(0, DefineEngine.quaryByName("夜听"));
	}

	@Test
	public void librarySongsJoinAChosenListOrANewOne() throws Exception {
		imported("海风", "sea.mp3");
		imported("山歌", "hill.mp3");
		DefineModel list = new DefineModel();
		list.name = "收藏";
		// One list exists up front, so the chooser shows it at row 0.
		DefineEngine.insert(list);
		LocalDC localDC = (LocalDC) mediaRow(2);
		click(localDC, R.id.all);
		LocalAudioDC library = (LocalAudioDC) now();

		// nothing chosen: the app asks for a list
		press(row(library, R.id.listview, 0).findViewById(R.id.checkbox));
		click(library, R.id.localAudioadd);
		DefineAddSongsDC choose = (DefineAddSongsDC) now();
		press(row(choose, R.id.defineAddSongsListview, 0).findViewById(R.id.defineAddSongsRadioButton));
		click(choose, R.id.defineAddSongsConfirm);
		waitForToast("已成功导入1条数据");
		assertTrue(now() instanceof DefineSongsDC);
		list = DefineEngine.quaryDefineModelByName("收藏");
		assertEquals("山歌", DefineEngine.querylistContent(list).get(0).name);

		// a new list made on the spot
		click(now(), R.id.back);
		assertTrue(now() instanceof LocalAudioDC);
		press(row(library, R.id.listview, 1).findViewById(R.id.checkbox));
		click(library, R.id.localAudioadd);
		choose = (DefineAddSongsDC) now();
		((TextView) choose.findViewById(R.id.defineAddSongsEditName)).setText("新歌单");
		click(choose, R.id.defineAddSongsCreate);
		// A name typed in the chooser creates a list on the spot, giving two rows.
		assertEquals(2, count(choose, R.id.defineAddSongsListview));
		// With no list picked, confirming shows the no-list error dialog.
		click(choose, R.id.defineAddSongsConfirm);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.defineNoListError), dialog(true));
	}
}
