/*
 * Drives the app's online catalogue under Robolectric: each test starts at the main menu, steers
 * by clicking views of the screen the DC engine currently shows, and checks both what the widgets
 * display and the JSON the app sent to the stub server. The shared helpers cover three jobs: until
 * and idle pump the paused main looper, pause spaces clicks in wall-clock time, and sent reads
 * back recorded requests. Tests that count requests take a count before acting and compare against
 * it, because the recorded log may already hold earlier requests. start must run first to launch
 * the app, and stopDownloads ends each test.
 */
package com.ralnenix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnenix.dc.BaseDC;
import com.ralnenix.dc.BulletinDetailDC;
import com.ralnenix.dc.CategoryCommendReplyDC;
import com.ralnenix.dc.CategoryDC;
import com.ralnenix.dc.CategoryDetaiMorelDC;
import com.ralnenix.dc.CategoryDetailDC;
import com.ralnenix.dc.CategoryDetailImagesDC;
import com.ralnenix.dc.LoginDC;
import com.ralnenix.dc.MainDC;
import com.ralnenix.model.PlayModel;
import com.ralnenix.stubs.Accounts;
import com.ralnenix.stubs.ReplacementServer;
import com.ralnenix.stubs.Stubs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The online catalogue: browse, search, favourites, buy and download, details, bulletins, media menu. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

	static {
		// Touches the stub server when the class loads, so it exists before start() launches the
		// app for the first test.
		Stubs.server();
	}

	/**
	 * Host whose recorded catalogue, search, program and comment requests sent() reads; the top-up
	 * tariff requests are checked on another host.
	 */
	static final String H8 = "server8.testhost.example";

	/**
	 * The launched application, used mainly to resolve string resources that tips and toasts are
	 * compared against.
	 */
	Application activity;

	@Before
	public void start() throws Exception {
		// Marks external storage as mounted so code that checks the storage state before saving or
		// downloading finds it available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Login is static state that a login test leaves set, so it is reset before every launch.
		Configs.isLogin = false;
		activity = StartTest.launch();
		assertNotNull(StartTest.waitForMainMenu(activity));
	}

	/** Downloads a test handed on stop with it, so they hold up no later test's background work. */
	@After
	public void stopDownloads() {
		// Downloads live in a static manager that outlives the test instance, so they must be
		// stopped explicitly here.
		Application.downloadManager.stopDown();
	}

	/**
	 * Runs the main looper until the condition holds, at most 30 s: background tasks share one
	 * executor, so a reply may wait behind an earlier screen's request.
	 */
	static void until(BooleanSupplier condition) throws InterruptedException {
		// Each pass advances the looper 50 ms of simulated time and sleeps 50 ms of real time so
		// background threads can deliver; 600 passes give at most 30 s of real sleep.
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			idle(50);
			Thread.sleep(50);
		}
		// On timeout the message names the current DC and its manager, which shows where
		// navigation stalled.
		assertTrue("on " + now() + " of " + (now() == null ? null : now().manager), condition.getAsBoolean());
	}

	static void idle(int ms) {
		// Advances the paused main looper's clock and runs the tasks that fall due; idle(0) runs
		// only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static BaseDC now() {
		return Application.dcEngine.getNowDC();
	}

	/** Waits for a category screen showing the list with this id. */
	static CategoryDC list(String id) throws InterruptedException {
		// All four checks are needed: a CategoryDC may be shown with its model not yet loaded,
		// with a previous list's id, or before its adapter is set.
		until(() -> now() instanceof CategoryDC && ((CategoryDC) now()).model != null
				&& id.equals(((CategoryDC) now()).model.id) && ((CategoryDC) now()).myAdapter != null);
		// One more simulated second lets rows and queued image loads settle before the caller
		// reads the list.
		idle(1000);
		return (CategoryDC) now();
	}

	static ListView shown(CategoryDC dc) {
		ListView search = (ListView) dc.findViewById(R.id.search_result);
		// The search result list wins while visible; otherwise the normal list is returned, which
		// is how the search test tells the two apart.
		return search.getVisibility() == View.VISIBLE ? search : (ListView) dc.findViewById(R.id.listview);
	}

	static View row(ListView list, int position) {
		// Builds a new row from the adapter with no view to reuse, so the test reads and clicks
		// the views the adapter makes for that position rather than a laid-out child.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString().trim();
	}

	static void tapRow(ListView list, int position) throws InterruptedException {
		pause();
		// Passes the adapter's own id for the position, as a real tap on that row would.
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		idle(0);
	}

	/**
	 * Wall-clock milliseconds of the previous click; static, so the spacing also holds between
	 * helpers called one after another.
	 */
	static long lastClick;

	/** Waits out the screens' half-second guard between clicks (wall-clock time), as a user does. */
	static void pause() throws InterruptedException {
		// Simulated time alone does not satisfy the guard, so the real sleep that follows tops up
		// to 520 ms since the last click; e.g. last click at 1000 and now 1200 sleeps 320 ms,
		// while more than 520 ms elapsed sleeps 0.
		idle(600);
		Thread.sleep(Math.max(0, lastClick + 520 - System.currentTimeMillis()));
		lastClick = System.currentTimeMillis();
	}

	static void click(View parent, int id) throws InterruptedException {
		pause();
		// The view must exist on the given parent; a wrong id fails here with a null pointer
		// rather than an assertion.
		parent.findViewById(id).performClick();
		idle(0);
	}

	static Dialog dialog() {
		// Returns the most recently created dialog, which may already be dismissed, so waits that
		// need a live dialog also check isShowing.
		return ShadowDialog.getLatestDialog();
	}

	/** The message of the latest tip dialog. */
	static String tip() {
		// Assumes the latest dialog is a tip dialog with a message view; other dialogs, such as
		// the format list, have no such view.
		return ((TextView) dialog().findViewById(R.id.message)).getText().toString();
	}

	static void ok() throws InterruptedException {
		// Presses the tip dialog's OK button; for confirmation tips this is what lets the app go
		// on to send or download.
		dialog().findViewById(R.id.BtnOK).performClick();
		idle(0);
	}

	/**
	 * Sets the field's text only; nothing is submitted until a button is clicked.
	 */
	static void type(View parent, int id, String text) {
		((EditText) parent.findViewById(id)).setText(text);
	}

	static List<JSONObject> sent(String path) throws Exception {
		// Parses the "json" form parameter of every recorded request to the path on H8, in the
		// order the stub returns them; callers treat the last entry as the newest.
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (ReplacementServer.Request r : Stubs.server().requests(H8, path)) {
			found.add(new JSONObject(r.param("json")));
		}
		return found;
	}

	static int sentFor(String path, String key, String value) throws Exception {
		int n = 0;
		for (JSONObject j : sent(path)) {
			// optString yields an empty string for a missing key, so a request without the key is
			// never counted for a non-empty value.
			n += value.equals(j.optString(key)) ? 1 : 0;
		}
		return n;
	}

	/** Logs in through the main menu's login screen. */
	void login(String name, String password) throws Exception {
		// Login starts from the main menu, so this must be called before navigating elsewhere.
		click(now(), R.id.mainIconLogin);
		until(() -> now() instanceof LoginDC);
		type(now(), R.id.lgUsername, name);
		type(now(), R.id.lgPassword, password);
		click(now(), R.id.lgLogin);
		// Waits for both the login flag and the return to the main menu, so later navigation
		// starts from the menu.
		until(() -> Configs.isLogin && now() instanceof MainDC);
	}

	/** A row of a shown list → its list. */
	static CategoryDC into(CategoryDC from, int row, String id) throws Exception {
		// Taps the row on whichever list is visible, then waits for the target list to be fully
		// shown.
		tapRow(shown(from), row);
		return list(id);
	}

	/** Main menu → online → the default tab → a category of it. */
	CategoryDC open(String tab, int row, String id) throws Exception {
		// The online icon lands on the remembered tab; callers pass the tab id they expect there.
		click(now(), R.id.mainIconOnline);
		return into(list(tab), row, id);
	}

	@Test
	public void browseTabsCategoriesSongsIndexAndTheRememberedTab() throws Exception {
		click(now(), R.id.mainIconOnline);
		// With no tab remembered yet, the online screen opens on list 4481 with two rows.
		CategoryDC top = list("4481");
		ListView rows = shown(top);
		assertEquals(2, rows.getAdapter().getCount());
		View first = row(rows, 0);
		assertEquals("新歌榜", text(first, R.id.cg1ItemText));
		assertEquals(View.VISIBLE, first.findViewById(R.id.cg1ItemImg).getVisibility());
		// The row first shows a placeholder; the wait ends only when the fetched picture, 16
		// pixels wide, has replaced it.
		until(() -> ((ImageView) first.findViewById(R.id.cg1ItemImg)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) first.findViewById(R.id.cg1ItemImg)).getDrawable()).getBitmap()
						.getWidth() == 16);

		tapRow(rows, 0);
		ListView songs = shown(list("5001"));
		assertEquals(4, songs.getAdapter().getCount());
		assertEquals("晴天小调", text(row(songs, 0), R.id.cg2ItemText));
		assertEquals("林小雨", text(row(songs, 0), R.id.cg2ItemArtist));
		// Back returns to the tab list with its rows still present.
		click(now(), R.id.back);
		assertEquals(2, shown(list("4481")).getAdapter().getCount());

		click(now(), R.id.geshou);
		CategoryDC singers = list("4478");
		ListView index = (ListView) singers.findViewById(R.id.listViewIndex);
		assertEquals(View.VISIBLE, index.getVisibility());
		assertEquals(3, index.getAdapter().getCount());
		assertEquals("W", index.getAdapter().getItem(2));
		ListView names = shown(singers);
		// Tapping index letter 2, "W", moves the name list to position 3, the first singer under
		// that letter.
		index.performItemClick(row(index, 2), 2, 2);
		idle(100);
		assertEquals("the list jumps to the first singer under W", 3, names.getSelectedItemPosition());
		// A move event at (1,1) lands on the index's first letter, selecting position 1 in the
		// name list.
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 1, 0));
		idle(100);
		assertEquals("dragging onto the first letter jumps to its first singer", 1, names.getSelectedItemPosition());

		// Counts fetches of list 4478 before leaving so the re-entry below can show none was
		// added.
		int fetched = sentFor("/tlcy/content/category.action", "id", "4478");
		click(now(), R.id.home);
		until(() -> now() instanceof MainDC);
		click(now(), R.id.mainIconOnline);
		// Re-entering online opens the singers tab again, the last one used, rather than the
		// default.
		assertEquals(4, shown(list("4478")).getAdapter().getCount());
		assertEquals("the tab's list is cached", fetched, sentFor("/tlcy/content/category.action", "id", "4478"));
	}

	@Test
	public void searchListsMatchingSongsOrSaysNothingWasFound() throws Exception {
		click(now(), R.id.mainIconOnline);
		CategoryDC root = list("4481");
		type(root, R.id.cgScEdit, "陈北");
		click(root, R.id.cgScButton);
		// Search results appear as a list with the id "forSearch", shown in the search result view
		// rather than the normal list.
		ListView found = shown(list("forSearch"));
		assertEquals(R.id.search_result, found.getId());
		assertEquals(2, found.getAdapter().getCount());
		assertEquals("长夜", text(row(found, 1), R.id.cg2ItemText));
		List<JSONObject> asked = sent("/tlcy/content/searchsong.action");
		assertEquals("陈北", asked.get(asked.size() - 1).getString("keyword"));
		// The newest search request carries the typed keyword and search type 4.
		assertEquals(4, asked.get(asked.size() - 1).getInt("searchtype"));

		click(now(), R.id.back);
		root = list("4481");
		type(root, R.id.cgScEdit, "没有这首歌");
		click(root, R.id.cgScButton);
		// A search with no matches opens a tip instead of a list; the wait checks the dialog is
		// live and carries that message.
		until(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.message) != null
				&& tip().equals("没有找到与您搜索相关的歌曲"));
	}

	@Test
	public void searchRefusesEmptyTextAndHashAndKeepsTwentyCharacters() throws Exception {
		click(now(), R.id.mainIconOnline);
		CategoryDC root = list("4481");
		int searches = sent("/tlcy/content/searchsong.action").size();
		type(root, R.id.cgScEdit, "   ");
		click(root, R.id.cgScButton);
		// Whitespace only is refused with the first tip.
		assertEquals(activity.getString(R.string.cgScTip1), tip());
		ok();
		type(root, R.id.cgScEdit, "晴天#1");
		click(root, R.id.cgScButton);
		// Text containing '#' is refused with the second tip.
		assertEquals(activity.getString(R.string.cgScTip2), tip());
		ok();
		// Neither refusal sent a request.
		assertEquals(searches, sent("/tlcy/content/searchsong.action").size());

		// The typed keyword is 24 characters long; the request made must carry only 20.
		type(root, R.id.cgScEdit, "晴天晴天晴天晴天晴天晴天晴天晴天晴天晴天晴天晴天");
		click(root, R.id.cgScButton);
		// Waits for exactly one new request so the last entry read below is this search.
		until(() -> Stubs.server().requests(H8, "/tlcy/content/searchsong.action").size() == searches + 1);
		List<JSONObject> asked = sent("/tlcy/content/searchsong.action");
		assertEquals(20, asked.get(asked.size() - 1).getString("keyword").length());
	}

	@Test
	public void favouritesAddOnceOpenFromTheRootAndDeleteAfterConfirming() throws Exception {
		CategoryDC chart = open("4481", 0, "5001");
		click(chart, R.id.cgMyFavor);
		// The first add succeeds; the second press on the same list is refused as a duplicate.
		assertEquals(activity.getString(R.string.cgFavorAddOk), tip());
		ok();
		click(chart, R.id.cgMyFavor);
		assertEquals(activity.getString(R.string.cgFavorAddNo), tip());
		ok();

		click(now(), R.id.back);
		// At the root list the same favourites button opens the favourites list instead of adding.
		click(list("4481"), R.id.cgMyFavor);
		ListView favourites = shown(list(Configs.favoritesRootId));
		assertEquals(1, favourites.getAdapter().getCount());
		assertEquals("新歌榜", text(row(favourites, 0), R.id.cg3ItemText));
		tapRow(favourites, 0);
		assertEquals(4, shown(list("5001")).getAdapter().getCount());

		click(now(), R.id.back);
		favourites = shown(list(Configs.favoritesRootId));
		// The row's check box selects it; the same delete-selection button then asks for
		// confirmation before removing.
		click(row(favourites, 0), R.id.cg3ItemCheck);
		click(now(), R.id.cgDelSelButton);
		assertEquals(activity.getString(R.string.downloadconfirm), tip());
		ok();
		idle(100);
		assertEquals(activity.getString(R.string.cgFavorDelOk), tip());
		// Both the shown list and the manager's store end up empty.
		assertEquals(0, favourites.getAdapter().getCount());
		assertEquals(0, Application.favoritesManager.getFavorites().size());
	}

	/** Ticks rows of a song list and presses 下载; returns the format dialog's rows. */
	static ListView download(CategoryDC songs, int... rows) throws Exception {
		for (int r : rows) {
			click(row(shown(songs), r), R.id.cg2ItemCheck);
		}
		click(songs, R.id.cgDelSelButton);
		return (ListView) dialog().findViewById(R.id.listView0);
	}

	@Test
	public void buyingPricedSongsSpendsTheAccountsCoinsThenHandsThemToTheDownloadManager() throws Exception {
		login("alice", "secret1");
		Accounts.Account alice = Stubs.app().accounts.byName("alice");
		int coins = alice.coin;
		// After login the client's coin count matches the server-side account.
		assertEquals(coins, Configs.coin);
		CategoryDC chart = open("4481", 0, "5001");
		ListView formats = download(chart, 1);
		// Each format line reads the type name and a size; the chosen second line is MP3.
		assertEquals(activity.getString(R.string.typeMac) + ":9K", formats.getAdapter().getItem(0));
		assertEquals(activity.getString(R.string.typeMp3) + ":4K", formats.getAdapter().getItem(1));
		formats.performItemClick(row(formats, 1), 1, 1);
		idle(0);
		// A priced song asks for confirmation with its cost of 3 before anything is spent.
		assertTrue(tip().contains("本次下载需3个天籁点"));
		ok();
		// The download manager is queried by song id and a type code; -1 means not queued.
		until(() -> Application.downloadManager.isDowning("102", 2) != -1);
		assertEquals("本次共消费3个天籁币,剩余" + (coins - 3) + "个天籁币", ShadowToast.getTextOfLatestToast());
		assertEquals(coins - 3, alice.coin);
		assertEquals(coins - 3, Configs.coin);
		assertTrue(alice.bought.contains("102"));
		assertEquals("夜空", alice.feelist.get(alice.feelist.size() - 1).getString("songname"));
		// After purchase the list's model marks the song's MP3 as free, so it is not charged
		// again.
		assertTrue(((com.ralnenix.model.ProgramModel) chart.model.child.get(1)).mp3_is_free);
		assertEquals(activity.getString(R.string.cgDownAddOk), tip());
	}

	@Test
	public void anMvListBuysItsPricedMvsThenHandsThemOnAsMvs() throws Exception {
		login("alice", "secret1");
		Accounts.Account alice = Stubs.app().accounts.byName("alice");
		int coins = alice.coin;
		click(now(), R.id.mainIconOnline);
		list("4481");
		click(now(), R.id.mv);
		// The MV tab leads to list 4483, whose first row opens MV list 5201.
		CategoryDC mvs = into(list("4483"), 0, "5201");
		click(row(shown(mvs), 0), R.id.cg2ItemCheck);
		click(row(shown(mvs), 1), R.id.cg2ItemCheck);
		click(mvs, R.id.cgDelSelButton);
		// The tip for two ticked MVs starts with the MV type name and totals their cost as 2.
		assertTrue(tip(), tip().startsWith(activity.getString(R.string.typeMV) + "总 ") && tip().contains("本次下载需2个天籁点"));
		ok();
		// Both bought MVs are queued with the same type code, 3.
		until(() -> Application.downloadManager.isDowning("201", 3) != -1 && Application.downloadManager.isDowning("202", 3) != -1);
		assertEquals(activity.getString(R.string.cgDownAddMVOk), tip());
		assertEquals(coins - 2, alice.coin);
		assertTrue(alice.bought.contains("201"));
	}

	@Test
	public void aPricedSingleMvAsksThenSpendsTheCoinsAndHandsItOn() throws Exception {
		login("alice", "secret1");
		Accounts.Account alice = Stubs.app().accounts.byName("alice");
		int coins = alice.coin;
		CategoryDC chart = open("4481", 0, "5001");
		click(row(shown(chart), 3), R.id.cg2ItemMV);
		// The single-MV tip starts with the song name and gives this programme's cost of 4.
		assertTrue(tip(), tip().startsWith("长夜:") && tip().contains("本节目下载需4个天籁点"));
		ok();
		until(() -> Application.downloadManager.isDowning("104", 3) != -1);
		assertEquals("您的本次支付成功,当前账户余额为" + (coins - 4) + "个天籁币", ShadowToast.getTextOfLatestToast());
		assertEquals(coins - 4, alice.coin);
		assertEquals(activity.getString(R.string.cgDownAddMVOk), tip());
	}

	@Test
	public void moreCoinsThanTheAccountHoldsLeadsToTopUpAndSpendsNothing() throws Exception {
		login("bob", "secret2");
		// Counts paid programme requests and tariff requests before acting so the checks below
		// compare against them.
		int buys = sentFor("/tlcy/content/program.action", "feeflag", "1");
		int tariffs = Stubs.server().requests("server7.testhost.example", "/tlcy/pay/feemessage.action").size();
		// Rows 1 and 3 together need 7 coins, more than this account holds.
		ListView formats = download(open("4481", 0, "5001"), 1, 3);
		formats.performItemClick(row(formats, 0), 0, 0);
		idle(0);
		// Instead of charging, the tip offers an immediate top-up.
		assertTrue(tip(), tip().contains("本次下载需7个天籁点") && tip().contains("是否立即充值"));
		ok();
		// The top-up screens open and ask for their tariffs.
		until(() -> Stubs.server().requests("server7.testhost.example", "/tlcy/pay/feemessage.action").size() > tariffs
				&& !dialog().isShowing());
		// No new paid request was sent and the account still holds 5 coins.
		assertEquals(buys, sentFor("/tlcy/content/program.action", "feeflag", "1"));
		assertEquals(5, Stubs.app().accounts.byName("bob").coin);
	}

	@Test
	public void freeSongsAndASingleMvGoStraightToTheDownloadManagerWithTheirType() throws Exception {
		// List 5002 is reached from the tab's second row; its songs are free, so no price tip
		// appears.
		CategoryDC hot = open("4481", 1, "5002");
		ListView formats = download(hot, 0);
		formats.performItemClick(row(formats, 0), 0, 0);
		idle(0);
		until(() -> Application.downloadManager.isDowning("105", 1) != -1);
		assertEquals(activity.getString(R.string.cgDownAddOk), tip());
		// Matches the quoted id in the request JSON so only a request carrying song 105 as a
		// string value counts.
		until(() -> Stubs.server().requests(H8, "/tlcy/content/program.action").stream()
				.anyMatch(r -> r.param("json").contains("\"105\"")));
		ok();

		View mv = row(shown(hot), 1).findViewById(R.id.cg2ItemMV);
		assertEquals(View.VISIBLE, mv.getVisibility());
		click(row(shown(hot), 1), R.id.cg2ItemMV);
		// The single-MV tip starts with the song name and then the MV type on its own line.
		assertTrue(tip().startsWith("晴天小调\n" + activity.getString(R.string.typeMV)));
		ok();
		until(() -> Application.downloadManager.isDowning("101", 3) != -1);
		assertEquals(activity.getString(R.string.cgDownAddMVOk), tip());
	}

	@Test
	public void aSongWithOnlyAnMp3FileOffersThatFormatAndDownloadsIt() throws Exception {
		click(now(), R.id.mainIconOnline);
		list("4481");
		click(now(), R.id.geshou);
		// Singer list row 2 opens song list 5303; its row 2 has only an MP3 file.
		ListView formats = download(into(list("4478"), 2, "5303"), 2);
		assertEquals(1, formats.getAdapter().getCount());
		assertEquals(activity.getString(R.string.typeMp3) + ":4K", formats.getAdapter().getItem(0));
		formats.performItemClick(row(formats, 0), 0, 0);
		idle(0);
		until(() -> Application.downloadManager.isDowning("301", 2) != -1);
		assertEquals(activity.getString(R.string.cgDownAddOk), tip());
	}

	@Test
	public void tappingASongHandsTheListToThePlayerAfterADownloadChoseAnotherType() throws Exception {
		CategoryDC hot = open("4481", 1, "5002");
		ListView formats = download(hot, 0);
		// Chooses the second format for song 105 before the list is played.
		formats.performItemClick(row(formats, 1), 1, 1);
		idle(0);
		ok();
		tapRow(shown(hot), 1);
		// The player receives the list through its own receiver, so the front screen is polled
		// rather than read at once.
		PlayApplication player = StartTest.front(); // the list reaches it through its own receiver
		until(() -> player.isPlaying() != null && "101".equals(player.isPlaying().id));
		List<PlayModel> songs = player.getPlayList();
		// The whole list is handed over in row order, with the tapped row playing.
		assertEquals("105", songs.get(0).id);
		assertEquals("101", songs.get(1).id);
		for (PlayModel p : songs) {
			// The format chosen for download does not change how rows play.
			assertEquals("every row plays as a song", 1, p.type);
		}
	}

	/** The chart 新歌榜's detail page, opened from its row's picture. */
	CategoryDetailDC detail() throws Exception {
		click(now(), R.id.mainIconOnline);
		ListView rows = shown(list("4481"));
		click(row(rows, 0), R.id.cg1ItemImg);
		// Waits until comments are loaded and the first one is filled, since the array can exist
		// before its entries.
		until(() -> now() instanceof CategoryDetailDC && ((CategoryDetailDC) now()).comments != null
				&& ((CategoryDetailDC) now()).comments.length > 0 && ((CategoryDetailDC) now()).comments[0] != null);
		// Extra simulated time lets the page's pictures and texts settle.
		idle(500);
		return (CategoryDetailDC) now();
	}

	static ListView comments(View dc, int id) {
		return (ListView) dc.findViewById(id);
	}

	@Test
	public void detailPageShowsSummaryPicturesMoreTextAndComments() throws Exception {
		CategoryDetailDC page = detail();
		assertEquals("每周更新的新歌榜单，收录本周最受欢迎的新歌。", text(page, R.id.cgdText));
		ListView list = comments(page, R.id.cgdCommentList);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("bob", text(row(list, 0), R.id.ctItemTitle));
		assertEquals("这一期的新歌都很好听", text(row(list, 0), R.id.ctItemTextDetial));
		// The detail picture is fetched, so the wait lasts until a bitmap replaces the
		// placeholder.
		until(() -> ((ImageView) page.findViewById(R.id.cgdImage)).getDrawable() instanceof BitmapDrawable);

		click(page, R.id.cgdMore);
		until(() -> now() instanceof CategoryDetaiMorelDC);
		assertTrue(text(now(), R.id.cgdDetailsMore).startsWith("新歌榜根据一周内的试听和下载次数排出"));
		click(now(), R.id.back);
		// Back from the more-text page returns to the same detail page instance.
		until(() -> now() == page);

		click(page, R.id.cgdImage);
		until(() -> now() instanceof CategoryDetailImagesDC);
		android.widget.Gallery gallery = (android.widget.Gallery) now().findViewById(R.id.cgdGallery);
		assertEquals(2, gallery.getAdapter().getCount());
		// Gallery children appear only after layout and image fetches; the first must show the
		// 16-pixel-wide picture.
		until(() -> gallery.getChildCount() > 0 && ((ImageView) gallery.getChildAt(0)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) gallery.getChildAt(0)).getDrawable()).getBitmap().getWidth() == 16);
		click(now(), R.id.save);
		assertEquals("已成功保存到图库..", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLoggedInUserPostsACommentAndAReplyAndANameAsksTheSpaceToOpen() throws Exception {
		login("alice", "secret1");
		CategoryDetailDC page = detail();
		type(page, R.id.cgdCommentEdit, "太短了");
		click(page, R.id.cgdSumitButton);
		// A comment under five characters is refused with a tip.
		assertEquals("留言文字至少5个字", tip());
		ok();
		type(page, R.id.cgdCommentEdit, "新歌榜每周都来听一听");
		click(page, R.id.cgdSumitButton);
		ListView list = comments(page, R.id.cgdCommentList);
		// The new comment is inserted at row 0, so the earlier one moves to row 1.
		until(() -> list.getAdapter().getCount() == 2 && page.comments[1] != null);
		assertEquals("alice", text(row(list, 0), R.id.ctItemTitle));
		assertEquals("新歌榜每周都来听一听", text(row(list, 0), R.id.ctItemTextDetial));
		List<JSONObject> posts = sent("/tlcy/content/comment.action");
		// The second-to-last recorded comment request, not the last, carries type 3.
		assertEquals(3, posts.get(posts.size() - 2).getInt("type"));

		// Row index of bob's earlier comment once the new one sits above it.
		int bob = 1;
		tapRow(list, bob);
		until(() -> now() instanceof CategoryCommendReplyDC);
		ListView replies = comments(now(), R.id.cgdCommentReplyList);
		// Replies load after the screen appears; an empty name means the row is not filled yet.
		until(() -> replies.getAdapter().getCount() == 1 && !text(row(replies, 0), R.id.ctrItemName).isEmpty());
		assertEquals("同意，尤其是晴天小调", text(row(replies, 0), R.id.ctrItemTextDetial));
		type(now(), R.id.cgdCommentReplyEdit, "谢谢，我也这么觉得");
		click(now(), R.id.cgdSumitReplyButton);
		until(() -> replies.getAdapter().getCount() == 2 && !text(row(replies, 0), R.id.ctrItemName).isEmpty());
		assertEquals("谢谢，我也这么觉得", text(row(replies, 0), R.id.ctrItemTextDetial));

		// Clears started activities so the next read returns only the one the name click starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		click(row(replies, 1), R.id.ctrItemName);
		Intent space = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SpaceActivity.class.getName(), space.getComponent().getClassName());
		assertEquals("10001", space.getStringExtra("userid"));
		assertEquals("alice", space.getStringExtra("username"));

		click(now(), R.id.back);
		until(() -> now() == page);
		// Clicking a comment's author name on the detail page also starts the space screen, with
		// that author's id.
		click(row(list, bob), R.id.ctItemTitle);
		space = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("10002", space.getStringExtra("userid"));
	}

	@Test
	public void loggedOutPostingAsksToLogInAndSendsNothing() throws Exception {
		CategoryDetailDC page = detail();
		int posts = Stubs.server().requests(H8, "/tlcy/content/comment.action").size();
		type(page, R.id.cgdCommentEdit, "没有登录也想留言");
		click(page, R.id.cgdSumitButton);
		assertEquals("请登录后再发表留言", tip());
		assertEquals(posts, Stubs.server().requests(H8, "/tlcy/content/comment.action").size());
	}

	@Test
	public void bulletinsListWithTimesAndADetailShowsTheFetchedPicture() throws Exception {
		click(now(), R.id.mainIconNotice);
		// The bulletin screen is recognised by its manager, and the wait lasts until both
		// bulletins are listed.
		until(() -> now() != null && now().manager == Application.bulletinManager
				&& ((ListView) now().findViewById(R.id.listview)).getAdapter().getCount() == 2);
		ListView list = (ListView) now().findViewById(R.id.listview);
		assertEquals("新歌榜上线", text(row(list, 0), R.id.blItemText));
		assertEquals("2026-12-10 08:30", text(row(list, 0), R.id.blTimeText));
		assertEquals("2026-12-12 20:00", text(row(list, 1), R.id.blTimeText));

		tapRow(list, 0);
		until(() -> now() instanceof BulletinDetailDC);
		BulletinDetailDC detail = (BulletinDetailDC) now();
		assertEquals("每周更新的新歌榜已经上线，欢迎收听。", text(detail, R.id.summaryText));
		// The detail screen fetches its picture; 16 pixels wide is what the test expects from the
		// served one.
		assertEquals(16, detail.bitmap.getWidth());
		click(detail, R.id.bulletReviewimages);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.picdisp_layout).getVisibility());
		// The review button shows the same bitmap in a full picture layout.
		assertEquals(detail.bitmap, ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.TclPicDisp)).getDrawable()).getBitmap());

		click(detail, R.id.back);
		until(() -> now() != null && now().findViewById(R.id.listview) != null);
		tapRow((ListView) now().findViewById(R.id.listview), 1);
		// Opening the second bulletin yields a new detail screen, not the earlier one reused.
		until(() -> now() instanceof BulletinDetailDC && now() != detail);
		assertEquals("本周日凌晨系统维护两小时。", text(now(), R.id.summaryText));
	}

	@Test
	public void mediaMenuRowsOpenDownloadsLocalMusicListsMvsAndRecordings() throws Exception {
		// Managers expected behind the media menu's five rows, in row order.
		com.ralnenix.manager.BaseManager[] targets = { Application.downloadManager, Application.localManager,
				Application.defineManager, Application.videoManger, Application.originalManger };
		click(now(), R.id.mainIconLocal);
		for (int i = 0; i < targets.length; i++) {
			// Each pass starts back on the media menu, which the previous pass returned to with
			// back.
			until(() -> now() != null && now().manager == Application.mediaManager);
			ListView rows = (ListView) now().findViewById(R.id.medialist);
			assertEquals(5, rows.getAdapter().getCount());
			tapRow(rows, i);
			com.ralnenix.manager.BaseManager target = targets[i];
			until(() -> now() != null && now().manager == target);
			click(now(), R.id.back);
		}
	}
}
