/*
 * Robolectric tests of the shop, poster, group-buy and account-binding screens. The tests reach
 * these screens from the main menu or through the player's hand-off, PlayerCallMain's ITaskBinder.
 * Each test starts with nobody logged in, launches the main activity and waits on
 * Application.dcEngine for each expected screen, clicking as a user would once a transition ends.
 * Gateway requests are read back from the stub server by method name. ShopServer is told who is
 * signed in and records the bindings it receives. login, openAccountSync, bindShop and
 * signedInShop build up a logged-in user with a bound shop session, which the item-page, group-buy
 * and poster tests need first.
 */
package com.ralnenix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnenix.dc.BaoBeiBuyDC;
import com.ralnenix.dc.BaoBeiDC;
import com.ralnenix.dc.BaoBeiSearchTypeDC;
import com.ralnenix.dc.JVGroupDC;
import com.ralnenix.dc.JVGroupSearchDC;
import com.ralnenix.dc.JvGroupBuyDC;
import com.ralnenix.dc.LoginDC;
import com.ralnenix.dc.MainDC;
import com.ralnenix.dc.PosterDC;
import com.ralnenix.dc.PostersChanelsListDC;
import com.ralnenix.dc.PostersDC;
import com.ralnenix.dc.SettingCtrlDC;
import com.ralnenix.dc.SettingSynJiePangDC;
import com.ralnenix.dc.SettingSynMainDC;
import com.ralnenix.dc.SettingSynTaoBDC;
import com.ralnenix.manager.BaoBeiManager;
import com.ralnenix.manager.JVGroupManager;
import com.ralnenix.manager.PostersManager;
import com.ralnenix.p2m.ITaskBinder;
import com.ralnenix.p2m.PlayerCallMain;
import com.ralnenix.stubs.ReplacementServer;
import com.ralnenix.stubs.ShopServer;
import com.ralnenix.stubs.Stubs;
import com.ralnenix.widget.TlcyTipDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The shop screens: item search and buy page, posters, group-buy, account binding, the daily ping. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	static {
		// Runs once at class load so the stub servers exist before the first launch; request
		// counts read later come from this same server.
		Stubs.server();
	}

	/**
	 * The host whose /router/rest requests calls() filters by method.
	 */
	static final String GW = "gw.api.taobao.com";

	/**
	 * The main activity of the latest launch; the daily-ping test relaunches and replaces it.
	 */
	Application activity;

	@Before
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A fresh start: nobody is logged in (the sandbox keeps statics between tests).
		Configs.isLogin = false;
		activity = StartTest.launch();
		assertNotNull(StartTest.waitForMainMenu(activity));
	}

	/** Runs the main looper until the condition holds, at most 20 s. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		StartTest.until(20, condition);
	}

	/** The player's hand-off: the todo it sends to the main activity through ITaskBinder. */
	static void playerTodo(int todo) throws Exception {
		ITaskBinder.Stub.asInterface(Robolectric.setupService(PlayerCallMain.class).onBind(new Intent())).todo(todo);
	}

	/** The gateway calls of one method. */
	static List<ReplacementServer.Request> calls(String method) {
		List<ReplacementServer.Request> all = Stubs.server().requests(GW, "/router/rest");
		// The trailing & keeps a method name from matching a longer one that begins with it.
		all.removeIf(r -> !new String(r.body).contains("method=" + method + "&"));
		return all;
	}

	/** Clicks a view of the screen as a user does: after the screen's transition and its 500 ms click guard. */
	static void click(View screen, int id) throws InterruptedException {
		waitFor(() -> Application.dcEngine.notAnimition());
		// The sleep is wall time only and the looper does not run during it, so the click's
		// effects show up in the next waitFor.
		Thread.sleep(510);
		screen.findViewById(id).performClick();
	}

	static void click(int id) throws InterruptedException {
		// Clicks on whichever screen the engine shows at that moment.
		click(Application.dcEngine.getNowDC(), id);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void itemSearchFromThePlayerListsPagesSearchesAndFiltersByCategory() throws Exception {
		// The index of this test's first search, since the log already holds requests from earlier
		// tests.
		int before = calls("taobao.items.search").size();
		playerTodo(7);
		waitFor(() -> Application.dcEngine.getNowDC() instanceof BaoBeiDC
				&& ((ListView) Application.dcEngine.getNowDC().findViewById(R.id.bb_listview)).getCount() == 20);
		BaoBeiDC dc = (BaoBeiDC) Application.dcEngine.getNowDC();
		ListView list = (ListView) dc.findViewById(R.id.bb_listview);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("入耳式音乐耳机 1号", text(row, R.id.bb_title));
		assertTrue(text(row, R.id.bb_price).contains("29.00"));
		assertTrue(new String(calls("taobao.items.search").get(before).body).contains("q=%E9%9F%B3%E4%B9%90"));
		// The thumbnail comes from the CDN.
		waitFor(() -> dc.getBaobeis().get(0).getPic_bitmap() != null);
		assertTrue(Stubs.server().requests("img01.taobaocdn.com", "/bao/item.png_100x100.jpg").size() > 0);

		// A flick to the end (touch, fling, idle) loads page 2.
		list.setSelection(19);
		shadowOf(Looper.getMainLooper()).idle();
		// The list's scroll listener is a private field of AbsListView, so it is read by
		// reflection and given touch, fling and idle in turn, as a flick would.
		AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) field(AbsListView.class, list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Page 2 adds 4 rows to the first 20.
		waitFor(() -> list.getCount() == 24);
		assertTrue(new String(calls("taobao.items.search").get(calls("taobao.items.search").size() - 1).body).contains("page_no=2"));

		// Categories with counts; a chosen one filters the list.
		click(dc, R.id.bb_type);
		waitFor(() -> Application.dcEngine.getNowDC() instanceof BaoBeiSearchTypeDC
				&& ((ListView) Application.dcEngine.getNowDC().findViewById(R.id.bbst_list)).getCount() == 4);
		ListView types = (ListView) Application.dcEngine.getNowDC().findViewById(R.id.bbst_list);
		View cat = types.getAdapter().getView(1, null, types);
		assertEquals("耳机", text(cat, R.id.bbsti_desc));
		assertEquals("宝贝数量:8", text(cat, R.id.bbsti_count));
		// Row 1 is the category with 8 items, and the list reloads to exactly those 8.
		shadowOf(types).performItemClick(1);
		waitFor(() -> Application.dcEngine.getNowDC() == dc && list.getCount() == 8
				&& text(list.getAdapter().getView(7, null, list), R.id.bb_title).contains("耳机"));
		assertTrue(new String(calls("taobao.items.search").get(calls("taobao.items.search").size() - 1).body).contains("cid=50011"));

		// A typed word searches again.
		click(dc, R.id.bb_search);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.editMessage)).setText("唱片");
		dialog.findViewById(R.id.BtnOK).performClick();
		waitFor(() -> list.getCount() == 8 && text(list.getAdapter().getView(0, null, list), R.id.bb_title).contains("唱片"));
		for (int i = 0; i < 8; i++) {
			assertTrue(text(list.getAdapter().getView(i, null, list), R.id.bb_title).contains("唱片"));
		}

		// The typed search drops the category filter, so its request has no cid.
		assertTrue(!new String(calls("taobao.items.search").get(calls("taobao.items.search").size() - 1).body).contains("cid="));
	}

	/** Logs in as alice through the main menu's login screen. */
	static void login() throws Exception {
		click(R.id.mainIconLogin);
		waitFor(() -> Application.dcEngine.getNowDC() instanceof LoginDC);
		View login = Application.dcEngine.getNowDC();
		((TextView) login.findViewById(R.id.lgUsername)).setText("alice");
		((TextView) login.findViewById(R.id.lgPassword)).setText("secret1");
		click(login, R.id.lgLogin);
		// Done when the login flag is set and the main menu is back in front.
		waitFor(() -> Configs.isLogin && Application.dcEngine.getNowDC() instanceof MainDC);
	}

	/** From the main menu: settings, then the account sync screen. */
	static SettingSynMainDC openAccountSync() throws Exception {
		click(R.id.mainIconSetting);
		waitFor(() -> Application.dcEngine.getNowDC() instanceof SettingCtrlDC);
		click(R.id.accountSync);
		waitFor(() -> Application.dcEngine.getNowDC() instanceof SettingSynMainDC);
		return (SettingSynMainDC) Application.dcEngine.getNowDC();
	}

	/** Clicks a dialog's OK button. */
	static void ok() {
		ShadowDialog.getLatestDialog().findViewById(R.id.BtnOK).performClick();
	}

	/** Binds the shop account on the sync screen, signed in on the stand-in as the given nick. */
	static void bindShop(SettingSynMainDC sync, String nick) throws Exception {
		// An account left bound from before is unbound first, so the click below starts a new
		// binding.
		if (((TextView) sync.findViewById(R.id.taobaoSynBtn2)).getText().toString().equals("解除绑定")) {
			click(sync, R.id.taobaoSynBtn2);
			ok();
		}
		click(sync, R.id.taobaoSynBtn2);
		waitFor(() -> Application.dcEngine.getNowDC() instanceof SettingSynTaoBDC
				&& shadowOf((WebView) Application.dcEngine.getNowDC().findViewById(R.id.taowebView)).getLastLoadedUrl() != null);
		// A null nick skips signing in on ShopServer.
		if (nick != null) {
			ShopServer.signIn(nick);
		}
		click(R.id.bangding);
	}

	static String pref(String file, String key) {
		// A missing key reads as the empty string.
		return RuntimeEnvironment.getApplication().getSharedPreferences(file, 0).getString(key, "");
	}

	@Test
	public void shopAccountBindsOnlyWhenSignedInAndUnbinds() throws Exception {
		login();
		SettingSynMainDC sync = openAccountSync();
		// bound may already hold records from earlier tests, so growth is measured from here.
		int synced = ShopServer.bound.size();
		bindShop(sync, null);
		String page = shadowOf((WebView) Application.dcEngine.getNowDC().findViewById(R.id.taowebView)).getLastLoadedUrl();
		// The login page carries the stored session token as its key.
		assertTrue(page, page.contains("/api.m.taobao.com/login.htm?key=" + pref("UserSession", "token")));
		waitFor(() -> "账号绑定失败,请登录后重新绑定".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertTrue(Application.dcEngine.getNowDC() instanceof SettingSynTaoBDC);

		ShopServer.signIn("乐品小店");
		click(R.id.bangding);
		waitFor(() -> "账号绑定成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// A successful binding posts two records: the account first, then the shop.
		waitFor(() -> Application.dcEngine.getNowDC() == sync && ShopServer.bound.size() >= synced + 2);
		assertEquals("乐品小店", ((TextView) sync.findViewById(R.id.taobaouser)).getText().toString());
		assertEquals("解除绑定", ((TextView) sync.findViewById(R.id.taobaoSynBtn2)).getText().toString());
		assertTrue(pref("UserSession", "sid").length() > 0);
		JSONObject shop = ShopServer.bound.get(ShopServer.bound.size() - 1), account = ShopServer.bound.get(ShopServer.bound.size() - 2);
		assertEquals("2", account.getString("appid"));
		assertEquals("乐品小店", account.getString("username"));
		assertEquals("3", shop.getString("appid"));
		assertEquals("10001", shop.getString("userid"));
		assertEquals("http://a.m.taobao.com/shop7001.htm", shop.getString("username"));

		// Unbinding clears the account and its session.
		click(sync, R.id.taobaoSynBtn2);
		// ok confirms the unbind dialog; the button text, sid and taoBaoUser flag reset at once.
		ok();
		assertEquals("绑定账号", ((TextView) sync.findViewById(R.id.taobaoSynBtn2)).getText().toString());
		assertEquals("", pref("UserSession", "sid"));
		assertEquals("false", pref("tongbuUsers", "taoBaoUser"));
	}

	/** Logs in and binds the shop account signed in as 乐品小店, so the app holds a shop session. */
	static void signedInShop() throws Exception {
		login();
		SettingSynMainDC sync = openAccountSync();
		bindShop(sync, "乐品小店");
		// The binding is done once a session id is stored and the sync screen is back.
		waitFor(() -> Application.dcEngine.getNowDC() == sync && pref("UserSession", "sid").length() > 0);
		click(sync, R.id.home);
		waitFor(() -> Application.dcEngine.getNowDC() instanceof MainDC);
	}

	static String fetch(String url) throws Exception {
		// Fetches the page over plain HTTP, outside the WebView, to read what the server returns
		// for that URL.
		return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	static String lastUrl(int webViewId) {
		// The last URL loaded by a WebView on the current screen; null before any load.
		return shadowOf((WebView) Application.dcEngine.getNowDC().findViewById(webViewId)).getLastLoadedUrl();
	}

	/** The item search list, handed over by the player. */
	static ListView itemList() throws Exception {
		playerTodo(7);
		// Waits for the first page of 20 rows and the end of the transition, so a row click that
		// follows is not lost.
		waitFor(() -> Application.dcEngine.getNowDC() instanceof BaoBeiDC
				&& ((ListView) Application.dcEngine.getNowDC().findViewById(R.id.bb_listview)).getCount() == 20
				&& Application.dcEngine.notAnimition());
		return (ListView) Application.dcEngine.getNowDC().findViewById(R.id.bb_listview);
	}

	@Test
	public void anItemRowOpensItsUnpaidPageInThePageViewWithBackAndHome() throws Exception {
		signedInShop();
		ListView list = itemList();
		BaoBeiDC dc = (BaoBeiDC) Application.dcEngine.getNowDC();
		// Row 2 opens item 1003, and its URL carries the stored sid.
		shadowOf(list).performItemClick(2);
		waitFor(() -> Application.dcEngine.getNowDC() instanceof BaoBeiBuyDC && lastUrl(R.id.buy_webView) != null);
		String url = lastUrl(R.id.buy_webView);
		assertTrue(url, url.contains("/a.m.taobao.com/i1003.htm?pid=YOUR_PID&sid=" + pref("UserSession", "sid") + "&imsi="));
		String page = fetch(url);
		assertTrue(page, page.contains("流行音乐唱片 3号") && page.contains("未付款"));
		click(R.id.buy_back);
		waitFor(() -> Application.dcEngine.getNowDC() == dc);
		shadowOf(list).performItemClick(0);
		waitFor(() -> Application.dcEngine.getNowDC() instanceof BaoBeiBuyDC && lastUrl(R.id.buy_webView) != null);
		// Row 0 opens item 1001.
		assertTrue(lastUrl(R.id.buy_webView).contains("/i1001.htm"));
		click(R.id.buy_home);
		waitFor(() -> Application.dcEngine.getNowDC() instanceof MainDC);
	}

	/** The group-buy list from the main menu. */
	static ListView groupList() throws Exception {
		click(R.id.mainIconTop);
		// Waits for three group items and the end of the transition.
		waitFor(() -> Application.dcEngine.getNowDC() instanceof JVGroupDC
				&& ((ListView) Application.dcEngine.getNowDC().findViewById(R.id.jgl_listview)).getCount() == 3
				&& Application.dcEngine.notAnimition());
		return (ListView) Application.dcEngine.getNowDC().findViewById(R.id.jgl_listview);
	}

	@Test
	public void groupBuyListsItemsSearchesAndAJoinWithoutAShopSessionAsksForTheBinding() throws Exception {
		login();
		ListView list = groupList();
		JVGroupDC dc = (JVGroupDC) Application.dcEngine.getNowDC();
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("限量版音乐耳机团购", text(row, R.id.jgli_title));
		assertEquals("99.00", text(row, R.id.jgli_price));
		assertEquals("199.00", text(row, R.id.jgli_o_price));
		waitFor(() -> Stubs.server().requests("img01.taobaocdn.com", "/tps/i1/group.png_100x100.jpg").size() > 0);

		// Items by a typed word.
		click(R.id.jgl_search);
		waitFor(() -> Application.dcEngine.getNowDC() instanceof JVGroupSearchDC && Application.dcEngine.notAnimition());
		JVGroupSearchDC search = (JVGroupSearchDC) Application.dcEngine.getNowDC();
		search.search_keyword.setText("吉他");
		click(R.id.jgsl_search_button);
		ListView found = (ListView) search.findViewById(R.id.jgsl_listview);
		waitFor(() -> found.getCount() == 4);
		assertEquals("民谣吉他音乐入门 5号", text(found.getAdapter().getView(0, null, found), R.id.jgsli_title));
		click(R.id.jgsl_back);
		waitFor(() -> Application.dcEngine.getNowDC() == dc && Application.dcEngine.notAnimition());

		// Joining needs the shop session: the stand-in refuses, and the app sends the user to the binding.
		JVGroupManager.isFirst = true;
		int joins = calls("taobao.ju.group.join").size();
		// With a login but no shop session, the join for item 5001 is still sent; after it is
		// refused, the user lands on the binding screen.
		shadowOf(list).performItemClick(0);
		waitFor(() -> Application.dcEngine.getNowDC() instanceof SettingSynTaoBDC);
		assertEquals("尚未同步淘宝帐号,\n请同步淘宝帐号", ShadowToast.getTextOfLatestToast());
		assertTrue(new String(calls("taobao.ju.group.join").get(joins).body).contains("item_id=5001"));
	}

	@Test
	public void groupBuyJoinWithAShopSessionShowsTheUnpaidPage() throws Exception {
		signedInShop();
		ListView list = groupList();
		// Row 1 opens the page of item 5002 with the session's sid.
		shadowOf(list).performItemClick(1);
		waitFor(() -> Application.dcEngine.getNowDC() instanceof JvGroupBuyDC && lastUrl(R.id.jgb_webView) != null);
		String url = lastUrl(R.id.jgb_webView);
		assertTrue(url, url.contains("/a.m.taobao.com/i5002.htm?sid="));
		assertTrue(fetch(url).contains("未参团，未付款"));
	}

	/** A tap on a view at (x, y). */
	static void tap(View v, float x, float y) {
		// A down and an up 10 ms apart at the same point make a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void postersFromThePlayerShowFourToAPageOpenPicturesAndGoodsSaveAPictureAndSwitchChannels() throws Exception {
		signedInShop();
		playerTodo(8);
		waitFor(() -> Application.dcEngine.getNowDC() instanceof PostersDC
				&& ((Gallery) Application.dcEngine.getNowDC().findViewById(R.id.p_gallery)).getCount() == 2
				&& Application.dcEngine.notAnimition());
		PostersDC dc = (PostersDC) Application.dcEngine.getNowDC();
		Gallery gallery = (Gallery) dc.findViewById(R.id.p_gallery);
		assertEquals(4, dc.getPosters().get(0).size());
		assertEquals(301, dc.getPosters().get(0).get(0).getId());
		waitFor(() -> Stubs.server().requests("img01.taobaocdn.com", "/hb/poster.png").size() > 0);
		gallery.setSelection(1);
		// Selecting page 2 fetches its pictures; back on page 1, the test waits for dc.sign to be
		// 0 again.
		waitFor(() -> Stubs.server().requests("img01.taobaocdn.com", "/hb/305/poster.png").size() > 0);
		gallery.setSelection(0);
		waitFor(() -> dc.sign == 0);

		// The top-left poster opens with its pictures and goods.
		tap(gallery, gallery.getWidth() / 4, gallery.getHeight() / 4);
		waitFor(() -> Application.dcEngine.getNowDC() instanceof PosterDC && ((PosterDC) Application.dcEngine.getNowDC()).getData().size() == 2
				&& Application.dcEngine.notAnimition());
		PosterDC poster = (PosterDC) Application.dcEngine.getNowDC();
		assertTrue(new String(calls("taobao.huabao.poster.get").get(calls("taobao.huabao.poster.get").size() - 1).body).contains("poster_id=301"));
		// The first picture has two goods, and the first of them has its click URL loaded.
		waitFor(() -> poster.getData().get(0).getBbs().size() == 2 && poster.getData().get(0).getBbs().get(0).getClick_url() != null);
		ListView goods = (ListView) poster.findViewById(R.id.poster_list);
		click(poster, R.id.poster_open);
		waitFor(() -> goods.getCount() == 2);
		assertEquals("入耳式音乐耳机 1号", text(goods.getAdapter().getView(0, null, goods), R.id.pbb_title));

		// Its picture goes to the gallery.
		waitFor(() -> PostersManager.imgs.get(poster.getData().get(0).getImgUrl()) != null);
		click(poster, R.id.poster_savePic);
		assertEquals("已成功保存到图库..", ShadowToast.getTextOfLatestToast());

		// A goods row opens the item page; back returns to the poster.
		shadowOf(goods).performItemClick(0);
		waitFor(() -> Application.dcEngine.getNowDC() instanceof BaoBeiBuyDC && lastUrl(R.id.buy_webView) != null);
		assertTrue(lastUrl(R.id.buy_webView).contains("/a.m.taobao.com/i1001.htm?pid=YOUR_PID"));
		click(R.id.buy_back);
		waitFor(() -> Application.dcEngine.getNowDC() == poster);
		click(R.id.poster_back);
		waitFor(() -> Application.dcEngine.getNowDC() == dc);

		// Another channel reloads the posters, and its second page fetches its pictures.
		click(dc, R.id.pChanel);
		waitFor(() -> Application.dcEngine.getNowDC() instanceof PostersChanelsListDC
				&& ((PostersChanelsListDC) Application.dcEngine.getNowDC()).listView.getCount() == 2);
		ListView channels = ((PostersChanelsListDC) Application.dcEngine.getNowDC()).listView;
		assertEquals("数码", text(channels.getAdapter().getView(1, null, channels), R.id.pcli_title));
		shadowOf(channels).performItemClick(1);
		// Its fifth poster makes a last, partial page, which shows.
		waitFor(() -> Application.dcEngine.getNowDC() == dc && gallery.getCount() == 2);
		assertEquals(401, dc.getPosters().get(0).get(0).getId());
		assertEquals(405, dc.getPosters().get(1).get(0).getId());
		gallery.setSelection(1);
		waitFor(() -> Stubs.server().requests("img01.taobaocdn.com", "/hb/405/poster.png").size() > 0);
	}

	@Test
	public void jiePangBindsThroughTheAuthorisationRedirectOnlyWhenSignedInAndUnbinds() throws Exception {
		login();
		SettingSynMainDC sync = openAccountSync();
		assertEquals("绑定账号", ((TextView) sync.findViewById(R.id.jpSynBtn2)).getText().toString());
		click(sync, R.id.jpSynBtn2);
		waitFor(() -> Application.dcEngine.getNowDC() instanceof SettingSynJiePangDC && lastUrl(R.id.ssjp_webView) != null
				&& Application.dcEngine.notAnimition());
		WebView web = (WebView) Application.dcEngine.getNowDC().findViewById(R.id.ssjp_webView);
		String page = lastUrl(R.id.ssjp_webView);
		// The binding page loads the service's authorisation address.
		assertTrue(page, page.contains("/api.jiepang.com/oauth/authorize?"));

		// Not signed in, the service shows its login page and nothing is bound.
		ShopServer.signInJiePang(null);
		assertTrue(fetch(page).contains("请登录后授权"));

		// Signed in, it redirects with a token, which the page view takes.
		ShopServer.signInJiePang("alice");
		HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
		// Redirects are not followed, so the 302 and its Location header can be read.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		String redirect = c.getHeaderField("Location");
		// The redirect goes to the WebViewClient as the page would send it; true means the app
		// took the URL over.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
		waitFor(() -> Application.dcEngine.getNowDC() == sync);
		assertEquals("帐号绑定成功..", ShadowToast.getTextOfLatestToast());
		assertEquals("true", pref("tongbuUsers", "jpUser"));
		// The stored token is the access_token value: the text after access_token= up to the next
		// &.
		assertEquals(redirect.replaceFirst(".*access_token=", "").replaceFirst("&.*", ""), pref("tongbuUsers", "access_token"));
		assertEquals("解除绑定", ((TextView) sync.findViewById(R.id.jpSynBtn2)).getText().toString());

		click(sync, R.id.jpSynBtn2);
		ok();
		assertEquals("false", pref("tongbuUsers", "jpUser"));
		assertEquals("绑定账号", ((TextView) sync.findViewById(R.id.jpSynBtn2)).getText().toString());
	}

	@Test
	public void theFirstStartOfADayPingsTheShopAndWithAStoredTokenAsksForAutoLogin() throws Exception {
		// Today's date in yyyy-MM-dd, the form request_time is compared in.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		waitFor(() -> today.equals(pref("UserSession", "request_time")));
		int pings = Stubs.server().requests("m.taobao.com", "/syscheck.htm").size();
		// The latest ping carries the startup action and the ttid.
		ReplacementServer.Request ping = Stubs.server().requests("m.taobao.com", "/syscheck.htm").get(pings - 1);
		assertEquals("startup", ping.param("clt_act"));
		assertEquals("YOUR_TTID", ping.param("ttid"));

		// The next day, with a token stored that the shop no longer signs in: it is asked, refuses, and the binding is dropped.
		RuntimeEnvironment.getApplication().getSharedPreferences("UserSession", 0).edit()
				.putString("request_time", "2000-01-01").putString("token", "tk-stale").commit();
		int autoLogins = Stubs.server().requests("api.m.taobao.com", "/rest/api2.do").size();
		activity = StartTest.launch();
		// Done when today is stored and the token has been cleared.
		waitFor(() -> today.equals(pref("UserSession", "request_time")) && pref("UserSession", "token").isEmpty());
		assertTrue(Stubs.server().requests("m.taobao.com", "/syscheck.htm").size() > pings);
		List<ReplacementServer.Request> api = Stubs.server().requests("api.m.taobao.com", "/rest/api2.do");
		// One of the requests since the relaunch is the auto-login call carrying the stored token.
		assertTrue(api.subList(autoLogins, api.size()).stream().map(r -> new String(r.body))
				.anyMatch(asked -> asked.contains("api=com.taobao.client.sys.autologin") && asked.contains("tk-stale")));
		assertEquals("false", pref("tongbuUsers", "taoBaoUser"));
	}

	@Test
	public void aCallSignedWithAnotherSecretIsRefusedAndTheListSaysSo() throws Exception {
		String secret = BaoBeiManager.appSecret;
		// The gateway calls are signed with appSecret, so a different secret gets them refused.
		BaoBeiManager.appSecret = "ANOTHER_SECRET";
		try {
			playerTodo(7);
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof TlcyTipDialog && ShadowDialog.getLatestDialog().isShowing()
					&& "无相关宝贝".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString()));
		} finally {
			// The secret is static and later tests sign with it, so finally restores it even when
			// the wait fails.
			BaoBeiManager.appSecret = secret;
		}
		assertEquals(0, ((ListView) Application.dcEngine.getNowDC().findViewById(R.id.bb_listview)).getCount());
	}

	static Object field(Class<?> c, Object o, String name) throws Exception {
		// Reads a declared field, private ones included, by reflection; c must be the class that
		// declares it.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
