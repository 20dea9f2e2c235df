package com.ralnenix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnenix.dc.BaoBeiDC;
import com.ralnenix.dc.BaoBeiSearchTypeDC;
import com.ralnenix.p2m.ITaskBinder;
import com.ralnenix.p2m.PlayerCallMain;
import com.ralnenix.stubs.ReplacementServer;
import com.ralnenix.stubs.Stubs;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The shop screens: item search and buy page, posters, group-buy, account binding, the daily ping. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	static {
		Stubs.server();
	}

	static final String GW = "gw.api.taobao.com";

	Application activity;

	@Before
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = StartTest.launch();
		assertNotNull(StartTest.waitForMainMenu(activity));
	}

	/** Runs the main looper until the condition holds, at most 10 s. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The player's hand-off: the todo it sends to the main activity through ITaskBinder. */
	static void playerTodo(int todo) throws Exception {
		ITaskBinder.Stub.asInterface(Robolectric.setupService(PlayerCallMain.class).onBind(new Intent())).todo(todo);
	}

	/** The gateway calls of one method. */
	static List<ReplacementServer.Request> calls(String method) {
		List<ReplacementServer.Request> all = Stubs.server().requests(GW, "/router/rest");
		all.removeIf(r -> !new String(r.body).contains("method=" + method + "&"));
		return all;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void itemSearchFromThePlayerListsPagesSearchesAndFiltersByCategory() throws Exception {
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

		// Scrolling to the end loads page 2.
		list.setSelection(19);
		shadowOf(Looper.getMainLooper()).idle();
		AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) field(AbsListView.class, list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list.getCount() == 24);
		assertTrue(new String(calls("taobao.items.search").get(calls("taobao.items.search").size() - 1).body).contains("page_no=2"));

		// Categories with counts; a chosen one filters the list.
		dc.findViewById(R.id.bb_type).performClick();
		waitFor(() -> Application.dcEngine.getNowDC() instanceof BaoBeiSearchTypeDC
				&& ((ListView) Application.dcEngine.getNowDC().findViewById(R.id.bbst_list)).getCount() == 4);
		ListView types = (ListView) Application.dcEngine.getNowDC().findViewById(R.id.bbst_list);
		View cat = types.getAdapter().getView(1, null, types);
		assertEquals("耳机", text(cat, R.id.bbsti_desc));
		assertEquals("宝贝数量:8", text(cat, R.id.bbsti_count));
		shadowOf(types).performItemClick(1);
		waitFor(() -> Application.dcEngine.getNowDC() == dc && list.getCount() == 8
				&& text(list.getAdapter().getView(7, null, list), R.id.bb_title).contains("耳机"));
		assertTrue(new String(calls("taobao.items.search").get(calls("taobao.items.search").size() - 1).body).contains("cid=50011"));

		// A typed word searches again.
		dc.findViewById(R.id.bb_search).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.editMessage)).setText("唱片");
		dialog.findViewById(R.id.BtnOK).performClick();
		waitFor(() -> list.getCount() == 8 && text(list.getAdapter().getView(0, null, list), R.id.bb_title).contains("唱片"));
		for (int i = 0; i < 8; i++) {
			assertTrue(text(list.getAdapter().getView(i, null, list), R.id.bb_title).contains("唱片"));
		}

		assertTrue(!new String(calls("taobao.items.search").get(calls("taobao.items.search").size() - 1).body).contains("cid="));
	}

	static Object field(Class<?> c, Object o, String name) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
