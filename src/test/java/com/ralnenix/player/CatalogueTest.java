package com.ralnenix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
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
		Stubs.server();
	}

	static final String H8 = "server8.testhost.example";

	Application activity;

	@Before
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Configs.isLogin = false;
		activity = StartTest.launch();
		assertNotNull(StartTest.waitForMainMenu(activity));
	}

	/** Runs the main looper until the condition holds, at most 10 s. */
	static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			idle(50);
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static BaseDC now() {
		return Application.dcEngine.getNowDC();
	}

	/** Waits for a category screen showing the list with this id. */
	static CategoryDC list(String id) throws InterruptedException {
		until(() -> now() instanceof CategoryDC && ((CategoryDC) now()).model != null
				&& id.equals(((CategoryDC) now()).model.id) && ((CategoryDC) now()).myAdapter != null);
		idle(1000);
		return (CategoryDC) now();
	}

	static ListView shown(CategoryDC dc) {
		ListView search = (ListView) dc.findViewById(R.id.search_result);
		return search.getVisibility() == View.VISIBLE ? search : (ListView) dc.findViewById(R.id.listview);
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString().trim();
	}

	static void tapRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		idle(0);
	}

	static void click(View parent, int id) {
		parent.findViewById(id).performClick();
		idle(0);
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The message of the latest tip dialog. */
	static String tip() {
		return ((TextView) dialog().findViewById(R.id.message)).getText().toString();
	}

	static void ok() {
		click(dialog().getWindow().getDecorView(), R.id.BtnOK);
	}

	static void type(View parent, int id, String text) {
		((EditText) parent.findViewById(id)).setText(text);
	}

	static List<JSONObject> sent(String path) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (ReplacementServer.Request r : Stubs.server().requests(H8, path)) {
			found.add(new JSONObject(r.param("json")));
		}
		return found;
	}

	static int sentFor(String path, String key, String value) throws Exception {
		int n = 0;
		for (JSONObject j : sent(path)) {
			n += value.equals(j.optString(key)) ? 1 : 0;
		}
		return n;
	}

	/** Logs in through the main menu's login screen. */
	void login(String name, String password) throws Exception {
		click(now(), R.id.mainIconLogin);
		until(() -> now() instanceof LoginDC);
		type(now(), R.id.lgUsername, name);
		type(now(), R.id.lgPassword, password);
		click(now(), R.id.lgLogin);
		until(() -> Configs.isLogin && now() instanceof MainDC);
	}

	/** Main menu → online → the default tab → a category of it. */
	CategoryDC open(String tab, int row, String id) throws Exception {
		click(now(), R.id.mainIconOnline);
		tapRow(shown(list(tab)), row);
		return list(id);
	}

	@Test
	public void browseTabsCategoriesSongsIndexAndTheRememberedTab() throws Exception {
		click(now(), R.id.mainIconOnline);
		CategoryDC top = list("4481");
		ListView rows = shown(top);
		assertEquals(2, rows.getAdapter().getCount());
		View first = row(rows, 0);
		assertEquals("新歌榜", text(first, R.id.cg1ItemText));
		assertEquals(View.VISIBLE, first.findViewById(R.id.cg1ItemImg).getVisibility());
		until(() -> ((ImageView) first.findViewById(R.id.cg1ItemImg)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) first.findViewById(R.id.cg1ItemImg)).getDrawable()).getBitmap()
						.getWidth() == 16);

		tapRow(rows, 0);
		ListView songs = shown(list("5001"));
		assertEquals(4, songs.getAdapter().getCount());
		assertEquals("晴天小调", text(row(songs, 0), R.id.cg2ItemText));
		assertEquals("林小雨", text(row(songs, 0), R.id.cg2ItemArtist));
		click(now(), R.id.back);
		assertEquals(2, shown(list("4481")).getAdapter().getCount());

		click(now(), R.id.geshou);
		CategoryDC singers = list("4478");
		ListView index = (ListView) singers.findViewById(R.id.listViewIndex);
		assertEquals(View.VISIBLE, index.getVisibility());
		assertEquals(3, index.getAdapter().getCount());
		assertEquals("W", index.getAdapter().getItem(2));
		ListView names = shown(singers);
		index.performItemClick(row(index, 2), 2, 2);
		idle(100);
		assertEquals(3, names.getSelectedItemPosition() < 0 ? names.getFirstVisiblePosition() : names.getSelectedItemPosition());

		int fetched = sentFor("/tlcy/content/category.action", "id", "4478");
		click(now(), R.id.home);
		until(() -> now() instanceof MainDC);
		click(now(), R.id.mainIconOnline);
		assertEquals(4, shown(list("4478")).getAdapter().getCount());
		assertEquals("the tab's list is cached", fetched, sentFor("/tlcy/content/category.action", "id", "4478"));
	}
}
