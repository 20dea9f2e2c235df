package com.ralnenix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnenix.data.Mood;
import com.ralnenix.dc.LoginDC;
import com.ralnenix.dc.MySpaceDC;
import com.ralnenix.dc.RecentContentDC;
import com.ralnenix.manager.MySpaceManager;
import com.ralnenix.p2m.MainCallSpace;
import com.ralnenix.p2m.PlayerCallMain;
import com.ralnenix.stubs.ReplacementServer;
import com.ralnenix.stubs.Stubs;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The space: opening one's own and others' spaces, moods, comments, sharing a song, leaving. */
@RunWith(RobolectricTestRunner.class)
public class SpaceTest {

	static {
		Stubs.server();
	}

	/** Runs the main looper until the condition holds, at most 10 s. */
	static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** A tap as the user makes it: the space's screens take no two clicks within 500 ms (real time). */
	static void tap(View v) throws InterruptedException {
		Thread.sleep(520);
		assertTrue(v.performClick());
		idle();
	}

	static void idle() throws InterruptedException {
		for (int i = 0; i < 6; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/** Starts the program and logs in through the main menu's login screen. */
	static Application login(String name, String password) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Configs.isLogin = false;
		Application main = StartTest.launch();
		StartTest.waitForMainMenu(main);
		Application.dcEngine.getNowDC().findViewById(R.id.mainIconLogin).performClick();
		idle();
		View login = Application.dcEngine.getNowDC();
		((EditText) login.findViewById(R.id.lgUsername)).setText(name);
		((EditText) login.findViewById(R.id.lgPassword)).setText(password);
		login.findViewById(R.id.lgLogin).performClick();
		until(() -> Configs.isLogin);
		return main;
	}

	/** Hands Robolectric the binders the app binds, as Android would. */
	static void bindersServed() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		String pkg = app.getPackageName();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.ralnenix.p2m.maincallspace").setPackage(pkg),
				new ComponentName(pkg, MainCallSpace.class.getName()),
				Robolectric.setupService(MainCallSpace.class).onBind(null));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.ralnenix.p2m.playercallmain").setPackage(pkg),
				new ComponentName(pkg, PlayerCallMain.class.getName()),
				Robolectric.setupService(PlayerCallMain.class).onBind(null));
	}

	/** The space activity the main activity started, built from the intent Robolectric recorded. */
	static SpaceActivity started(Application main) {
		Intent intent;
		do {
			intent = shadowOf(main).getNextStartedActivity();
			assertNotNull("SpaceActivity started", intent);
		} while (!SpaceActivity.class.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(SpaceActivity.class, intent).setup().get();
	}

	/** Opens the own space from the main menu ("mainIconMySpace") and waits for its moods. */
	static SpaceActivity openSpace(Application main) throws Exception {
		bindersServed();
		// The space runs in its own process, which starts with fresh statics.
		MySpaceManager.guide_flag_cancelOrnot = false;
		Application.dcEngine.getNowDC().findViewById(R.id.mainIconMySpace).performClick();
		SpaceActivity space = started(main);
		until(() -> space.mySapce.getUserInfo() != null && recent(space) != null
				&& recent(space).mainListView.getAdapter() != null);
		idle();
		return space;
	}

	/** Logs in, opens the own space and declines the guide. */
	static SpaceActivity openMySpace(String name, String password) throws Exception {
		SpaceActivity space = openSpace(login(name, password));
		dialogSaying(R.string.Newguidelines).findViewById(R.id.BtnCancel).performClick();
		return space;
	}

	static RecentContentDC recent(SpaceActivity space) {
		View v = space.mySapce.getMainDC().container.getChildAt(0);
		return v instanceof RecentContentDC ? (RecentContentDC) v : null;
	}

	/** The request JSON ("rd", of the query or the POST form) of each cmd the app sent, in order. */
	static List<JSONObject> cmds(int cmd) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (ReplacementServer.Request r : Stubs.server().requests("api.example", "/teana/common")) {
			String rd = r.param("rd") != null ? r.param("rd")
					: URLDecoder.decode(new String(r.body, StandardCharsets.UTF_8).substring(3), StandardCharsets.UTF_8);
			if (String.valueOf(cmd).equals(r.param("cmd"))) {
				found.add(new JSONObject(rd));
			}
		}
		return found;
	}

	static JSONObject last(int cmd) throws Exception {
		List<JSONObject> all = cmds(cmd);
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	/** The texts of the moods the list shows, in order. */
	static List<String> shown(SpaceActivity space) {
		List<String> texts = new ArrayList<String>();
		ListView list = recent(space).mainListView;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Mood) {
				texts.add(((Mood) item).description);
			}
		}
		return texts;
	}

	/** The showing dialog (TlcyDialog or TlcyTipDialog) that says the text. */
	static Dialog dialogSaying(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			View message = d.findViewById(R.id.message);
			if (d.isShowing() && message instanceof TextView && ((TextView) message).getText().toString().equals(text)) {
				return d;
			}
		}
		throw new AssertionError("no dialog says " + text);
	}

	static Dialog dialogSaying(int text) {
		return dialogSaying(RuntimeEnvironment.getApplication().getString(text));
	}

	@Test
	public void openMySpaceAfterLoginShowsTheMoodsAndFiltersThem() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Configs.isLogin = false;
		Application main = StartTest.launch();
		StartTest.waitForMainMenu(main);
		Application.dcEngine.getNowDC().findViewById(R.id.mainIconMySpace).performClick();
		idle();
		assertEquals("请先登录...", ShadowToast.getTextOfLatestToast());
		assertTrue(Application.dcEngine.getNowDC() instanceof LoginDC);

		SpaceActivity space = openMySpace("alice", "secret1");
		assertEquals("10001", last(101).getString("uid"));
		assertEquals("all", last(104).getString("scope"));
		// Her own moods and those of whom she follows, newest first.
		assertEquals(Arrays.asList("新拍的照片", "今天听的歌 <a href=\"101\">晴天小调</a>"), shown(space));

		tap(space.findViewById(R.id.TvMusic));
		until(() -> shown(space).size() == 1);
		assertEquals("music", last(104).getString("scope"));
		assertTrue(shown(space).get(0).startsWith("今天听的歌"));
		tap(space.findViewById(R.id.TvImage));
		until(() -> shown(space).size() == 1 && shown(space).get(0).equals("新拍的照片"));
		assertEquals("image", last(104).getString("scope"));
		tap(space.findViewById(R.id.TvAll));
		until(() -> shown(space).size() == 2);
	}

	@Test
	public void theFirstVisitShowsTheGuideWhichGoesAwayOnTapsAndStaysAway() throws Exception {
		SpaceActivity space = openSpace(login("bob", "secret2"));
		Dialog guide = dialogSaying(R.string.Newguidelines);
		tap(guide.findViewById(R.id.BtnOK));
		MySpaceDC dc = space.mySapce.getMainDC();
		assertEquals(View.VISIBLE, dc.guide_button.getVisibility());
		assertEquals(space.getString(R.string.Newguideallinstr), ShadowToast.getTextOfLatestToast());
		tap(dc.guide_button);
		tap(dc.guide_button);
		assertEquals(View.GONE, dc.guide_button.getVisibility());
		assertEquals(View.VISIBLE, dc.guide_button1.getVisibility());
		assertEquals(space.getString(R.string.Newguidefirstpage), ShadowToast.getTextOfLatestToast());
		assertEquals("true", space.getSharedPreferences("guide_01", 0).getString("guide_01", null));
	}

	@Test
	public void declinedGuidesStayAway() throws Exception {
		SpaceActivity space = openSpace(login("bob", "secret2"));
		dialogSaying(R.string.Newguidelines).findViewById(R.id.BtnCancel).performClick();
		assertEquals(space.getString(R.string.NewguiderCanceltag), ShadowToast.getTextOfLatestToast());
		for (String guide : new String[] { "guide_01", "guide_05" }) {
			assertEquals("true", space.getSharedPreferences(guide, 0).getString(guide, null));
		}
	}
}
