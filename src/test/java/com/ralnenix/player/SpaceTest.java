/*
 * Robolectric tests that drive the space screens end to end against a stub server: they launch the
 * main activity, log in, build the space activity from the intent the main activity recorded, and
 * then tap through moods, comments, the guide and sharing while checking what the screens show and
 * what request JSON reached the stub. The helpers pace every interaction: tap waits out the 500 ms
 * click guard and any screen slide before clicking, settle hands a pending slide end to the
 * engine, and idle lets queued work run. Static fields of SpaceActivity, Application, AdminData
 * and the managers outlive a single test, so login and started reset them before each start.
 * Requests are read back by cmd from the stub's log, and assertions use the latest request of that
 * cmd.
 */
package com.ralnenix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnenix.common.AdminData;
import com.ralnenix.common.ImageUtils;
import com.ralnenix.data.CommentsItem;
import com.ralnenix.data.Mood;
import com.ralnenix.dc.MoodEditDC;
import com.ralnenix.model.AudioModel;
import com.ralnenix.dc.LoginDC;
import com.ralnenix.dc.MainDC;
import com.ralnenix.dc.MoodViewDC;
import com.ralnenix.dc.MyInfoDC;
import com.ralnenix.dc.MySpaceDC;
import com.ralnenix.dc.RecentContentDC;
import com.ralnenix.manager.MoodEditManager;
import com.ralnenix.manager.MySpaceManager;
import com.ralnenix.stubs.ReplacementServer;
import com.ralnenix.stubs.Stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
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
		// Calls the stub server once when the class loads, before any test starts the program; the
		// request helpers later read its log through the same call.
		Stubs.server();
	}

	/** Runs the main looper until the condition holds, at most 10 s. */
	static void until(BooleanSupplier condition) throws InterruptedException {
		StartTest.until(10, condition);
	}

	/** A tap as the user makes it: the space's screens take no two clicks within 500 ms (real time). */
	static void tap(View v) throws InterruptedException {
		// Settling first means no click is sent while a slide is still running, since the screen
		// would ignore it.
		settle();
		// 520 ms is just over the 500 ms window, so this click is never taken as a second click of
		// the previous tap; the sleep uses wall time because the guard counts real time, which
		// moving the looper's clock does not advance.
		Thread.sleep(520);
		// performClick returns false when the view has no click listener, so the assertion catches
		// taps on views that would do nothing.
		assertTrue(v.performClick());
		// Lets the work the click posted run before the caller checks the screen.
		idle();
	}

	/**
	 * Waits for the space's screen change to end (it takes no clicks while it slides). Robolectric
	 * draws no frames, so the slide's end, which the device reports to the engine, is reported here
	 * once its time (500 ms) has passed.
	 */
	static void settle() throws InterruptedException {
		// Six steps of 100 ms move the main looper's clock 600 ms, past the 500 ms slide, running
		// whatever was posted on the way.
		for (int i = 0; i < 6; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// If the engine still reports a running slide, its end is delivered by hand with the
		// content view's in-animation as the argument.
		if (SpaceActivity.dcEngine != null && !SpaceActivity.dcEngine.notAnimition()) {
			SpaceActivity.dcEngine.onAnimationEnd(SpaceActivity.dcEngine.getContentView().getInAnimation());
		}
		// The wait ends at once when no space engine exists, as before the space activity is
		// built.
		until(() -> SpaceActivity.dcEngine == null || SpaceActivity.dcEngine.notAnimition());
	}

	/**
	 * Alternates 50 ms of looper time with 50 ms of real sleep six times, about 300 ms of each, so
	 * both posted UI work and work finishing on other threads get to run.
	 */
	static void idle() throws InterruptedException {
		for (int i = 0; i < 6; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/** Starts the program and logs in through the main menu's login screen. */
	static Application login(String name, String password) throws Exception {
		// Set before the launch so the program finds external storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Clearing the login flag makes the later wait on Configs.isLogin wait for this login, not
		// for a flag left true by an earlier test.
		Configs.isLogin = false;
		// A new start: no space process runs yet.
		SpaceActivity.application = null;
		Application.SPACE_SERVICE = null;
		Application main = StartTest.launch();
		StartTest.waitForMainMenu(main);
		// The login screen is reached through the main menu's icon on the current screen of the
		// main activity's engine.
		Application.dcEngine.getNowDC().findViewById(R.id.mainIconLogin).performClick();
		idle();
		// Read after idling, because the click replaces the engine's current screen with the login
		// screen.
		View login = Application.dcEngine.getNowDC();
		((EditText) login.findViewById(R.id.lgUsername)).setText(name);
		((EditText) login.findViewById(R.id.lgPassword)).setText(password);
		login.findViewById(R.id.lgLogin).performClick();
		// The login finishes after the click returns, so the flag is polled until it turns true.
		until(() -> Configs.isLogin);
		return main;
	}

	/** The space activity the main activity started, built from the intent Robolectric recorded. */
	static SpaceActivity started(Application main) {
		// The space runs in its own process, which a start finds fresh (its onDestroy ends it).
		MySpaceManager.guide_flag_cancelOrnot = false;
		MoodEditManager.isFromPlayer = false;
		com.ralnenix.engine.Utils.isHavebeenIntoMySpace = false;
		// Cleared so the new activity does not start from spaces loaded by an earlier test.
		AdminData.mySpace = null;
		AdminData.otherSpace = null;
		AdminData.SPACE_UPDATE_FLAG = false;
		AdminData.ATTENTION_UPDATE = false;
		Intent intent;
		// The main activity may have started other activities first, so recorded intents are
		// drained until the one for SpaceActivity; running out of intents fails the test.
		do {
			intent = shadowOf(main).getNextStartedActivity();
			assertNotNull("SpaceActivity started", intent);
		} while (!SpaceActivity.class.getName().equals(intent.getComponent().getClassName()));
		// Robolectric only records the start, so the activity is built from the same intent and
		// taken through create, start and resume by setup.
		return Robolectric.buildActivity(SpaceActivity.class, intent).setup().get();
	}

	/** Opens the own space from the main menu ("mainIconMySpace") and waits for its moods. */
	static SpaceActivity openSpace(Application main) throws Exception {
		// The click records a start intent; started then builds the activity from it.
		Application.dcEngine.getNowDC().findViewById(R.id.mainIconMySpace).performClick();
		SpaceActivity space = started(main);
		// Waits until the user info has loaded and the container's first child is a recent-content
		// screen with an adapter, which callers need before reading the mood list.
		until(() -> space.mySapce.getUserInfo() != null && recent(space) != null
				&& recent(space).mainListView.getAdapter() != null);
		// Extra idling lets the list's first rows settle before callers read them.
		idle();
		return space;
	}

	/** Logs in, opens the own space and declines the guide. */
	static SpaceActivity openMySpace(String name, String password) throws Exception {
		SpaceActivity space = openSpace(login(name, password));
		// Robolectric gives each test fresh shared preferences, so the guide dialog is up on every
		// first open; declining it here lets later taps reach the space instead.
		dialogSaying(R.string.Newguidelines).findViewById(R.id.BtnCancel).performClick();
		return space;
	}

	static RecentContentDC recent(SpaceActivity space) {
		return recentOf(space.mySapce.getMainDC());
	}

	static RecentContentDC recentOf(MySpaceDC dc) {
		// Only the container's first child is checked; an empty container gives null from
		// getChildAt, which the instanceof check also turns into a null result.
		View v = dc.container.getChildAt(0);
		return v instanceof RecentContentDC ? (RecentContentDC) v : null;
	}

	/** The request JSON ("rd", of the query or the POST form) of each cmd the app sent, in order. */
	static List<JSONObject> cmds(int cmd) {
		// Collects from the stub's log of requests to the common endpoint, keeping those whose cmd
		// matches and parsing each one's rd JSON.
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (ReplacementServer.Request r : Stubs.server().requests("api.example", "/teana/common")) {
			// A request with rd in its query uses that; otherwise the body is taken as a form, its
			// first three characters (the field name and equals sign) are dropped and the rest is
			// URL-decoded as UTF-8.
			String rd = r.param("rd") != null ? r.param("rd")
					: URLDecoder.decode(new String(r.body, StandardCharsets.UTF_8).substring(3), StandardCharsets.UTF_8);
			// The cmd is compared as text, so cmd 101 matches a parameter of exactly 101 and
			// nothing longer.
			if (String.valueOf(cmd).equals(r.param("cmd"))) {
				try {
					found.add(new JSONObject(rd));
				} catch (JSONException e) {
					// An rd that is not a JSON object fails the test instead of being skipped.
					throw new IllegalStateException(e);
				}
			}
		}
		return found;
	}

	static JSONObject last(int cmd) {
		List<JSONObject> all = cmds(cmd);
		// With no matching request it gives an empty object, on which getString throws and
		// optString gives an empty string; tests use has and optString to poll before the request
		// arrives.
		return all.isEmpty() ? new JSONObject() : all.get(all.size() - 1);
	}

	/** The texts of the moods the list shows, in order. */
	static List<String> shown(SpaceActivity space) {
		List<String> texts = new ArrayList<String>();
		ListView list = recent(space).mainListView;
		// Only Mood items are collected, and their description is the raw text, link markup
		// included, as the expected strings show.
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
		// Searches every dialog Robolectric saw shown and returns the first still showing whose
		// message view holds exactly this text; dialogs without a TextView message are passed
		// over.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			View message = d.findViewById(R.id.message);
			if (d.isShowing() && message instanceof TextView && ((TextView) message).getText().toString().equals(text)) {
				return d;
			}
		}
		throw new AssertionError("no dialog says " + text);
	}

	static Dialog dialogSaying(int text) {
		// Resolves the string resource in the application's context first, so tests can name
		// dialogs by resource id.
		return dialogSaying(RuntimeEnvironment.getApplication().getString(text));
	}

	@Test
	public void openMySpaceAfterLoginShowsTheMoodsAndFiltersThem() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Configs.isLogin = false;
		Application main = StartTest.launch();
		StartTest.waitForMainMenu(main);
		// Without a login the space icon shows a toast and switches to the login screen instead of
		// starting the space.
		Application.dcEngine.getNowDC().findViewById(R.id.mainIconMySpace).performClick();
		idle();
		assertEquals("请先登录...", ShadowToast.getTextOfLatestToast());
		assertTrue(Application.dcEngine.getNowDC() instanceof LoginDC);

		SpaceActivity space = openMySpace("alice", "secret1");
		// The cmd 101 request carries the logged-in uid 10001, and the first mood load is cmd 104
		// with scope all.
		assertEquals("10001", last(101).getString("uid"));
		assertEquals("all", last(104).getString("scope"));
		// Her own moods and those of whom she follows, newest first.
		assertEquals(Arrays.asList("新拍的照片", "今天听的歌 <a href=\"101\">晴天小调</a>"), shown(space));

		// Each filter tab sends cmd 104 again with its own scope; the list is polled because the
		// reload finishes later.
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
		// Accepting the guide shows the first guide button with its instruction toast.
		tap(guide.findViewById(R.id.BtnOK));
		MySpaceDC dc = space.mySapce.getMainDC();
		assertEquals(View.VISIBLE, dc.guide_button.getVisibility());
		assertEquals(space.getString(R.string.Newguideallinstr), ShadowToast.getTextOfLatestToast());
		// Two taps on the first guide button hide it and show guide_button1; the guide_01
		// preference is then stored as the string true.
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
		// Declining writes true into both guide_01 and guide_05, each under a key in a preferences
		// file of the same name.
		dialogSaying(R.string.Newguidelines).findViewById(R.id.BtnCancel).performClick();
		assertEquals(space.getString(R.string.NewguiderCanceltag), ShadowToast.getTextOfLatestToast());
		for (String guide : new String[] { "guide_01", "guide_05" }) {
			assertEquals("true", space.getSharedPreferences(guide, 0).getString(guide, null));
		}
	}
	/** The screen the space shows now. */
	static View now() {
		// The engine's content view shows one screen at a time; getCurrentView is the one on top
		// after the last slide.
		return SpaceActivity.dcEngine.getContentView().getCurrentView();
	}

	/** Taps the row of the mood with this text and returns the mood's screen. */
	static MoodViewDC openMood(SpaceActivity space, String text) throws Exception {
		// The row is the mood's index among the Mood items shown, passed as both position and id
		// to performItemClick.
		int row = shown(space).indexOf(text);
		assertTrue(text, row >= 0);
		ListView list = recent(space).mainListView;
		list.performItemClick(null, row, row);
		// The click starts a slide to the mood's screen; waiting for it and then settling means
		// the returned screen takes taps at once.
		until(() -> now() instanceof MoodViewDC);
		settle();
		return (MoodViewDC) now();
	}

	static String text(View v, int id) {
		// A missing view throws a NullPointerException and a view that is not a TextView a
		// ClassCastException, so a wrong id fails the test.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void visitAnotherUsersSpaceFromANameInAMoodAndGoBack() throws Exception {
		// The stub lists user 10002 among those 10001 follows, so bob's mood shows in alice's
		// list; the finally block clears it for later tests.
		Stubs.command().following("10001").add("10002");
		try {
			SpaceActivity space = openMySpace("alice", "secret1");
			MoodViewDC mood = openMood(space, "周末去爬山 /wx ");
			assertEquals("阿博", text(mood, R.id.shareName));
			tap(mood.findViewById(R.id.shareName));
			// The name tap sends cmd 101 with tid; the wait also needs a MySpaceDC other than
			// alice's own screen on top.
			until(() -> last(101).has("tid") && now() instanceof MySpaceDC && now() != space.mySapce.getMainDC());
			assertEquals("10002", last(101).getString("tid"));
			assertEquals("10001", last(101).getString("uid"));
			MySpaceDC bobs = (MySpaceDC) now();
			until(() -> bobs.container.getChildAt(0) instanceof MyInfoDC);
			assertEquals("阿博", text(bobs, R.id.name));
			assertEquals("上海-上海", text(bobs, R.id.location));
			// On another's space the add button is invisible.
			assertEquals(View.INVISIBLE, bobs.findViewById(R.id.addBtn).getVisibility());

			// Back returns to the very same own-space screen object rather than a new one.
			tap(bobs.findViewById(R.id.backBtn));
			until(() -> now() == space.mySapce.getMainDC());
		} finally {
			Stubs.command().following("10001").clear();
		}
	}

	@Test
	public void aNameElsewhereOpensThatSpaceAndMySpaceReturnsToOnesOwn() throws Exception {
		Application main = login("carol", "secret3");
		// A commenter's name on the catalogue's detail page calls this.
		Application.intoOtherSpac("10002", "bob");
		// The space is built from the intent intoOtherSpac recorded, as in openSpace.
		SpaceActivity space = started(main);
		until(() -> space.mySapce.getUserInfo() != null);
		MySpaceDC bobs = space.mySapce.getMainDC();
		assertEquals("10002", last(101).getString("tid"));
		until(() -> bobs.container.getChildAt(0) instanceof MyInfoDC);
		assertEquals("阿博", text(bobs, R.id.name));
		// myspaceBtn shows on another's space and leads to one's own.
		assertEquals(View.VISIBLE, bobs.findViewById(R.id.myspaceBtn).getVisibility());

		tap(bobs.findViewById(R.id.myspaceBtn));
		// One's own space is recognised by a recent-content first child and by the latest cmd 101
		// having no tid.
		until(() -> now() instanceof MySpaceDC && recentOf((MySpaceDC) now()) != null && !last(101).has("tid"));
		assertEquals("10003", last(101).getString("uid"));
		MySpaceDC own = (MySpaceDC) now();

		// With the space running, another name reuses it through the space's binder.
		assertTrue(Application.hasSpace());
		// Settles first so the running space is not mid-slide when the second call arrives.
		settle();
		Application.intoOtherSpac("10001", "alice");
		// The new screen must differ from both earlier ones, so the running activity pushes a
		// fresh screen for alice.
		until(() -> now() instanceof MySpaceDC && now() != own && now() != bobs);
		MySpaceDC alices = (MySpaceDC) now();
		until(() -> alices.container.getChildAt(0) instanceof MyInfoDC);
		assertEquals("小爱", text(alices, R.id.name));
		assertEquals("10001", last(101).getString("tid"));
	}
	/** A small picture file, as the gallery hands it on. */
	static Uri picture() throws Exception {
		// Writes a 40 by 30 bitmap filled red as PNG to a temp file and returns its file URI.
		File f = File.createTempFile("gallery", ".png");
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG is lossless, so the quality argument of 100 does not change the output.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(f);
	}

	/** The picker the space started, answered with a gallery picture (the gallery is the host's part). */
	static void pickFromGallery(Activity from) throws Exception {
		// The space hands picking to the ImageUtils activity, which is built from its recorded
		// intent.
		Intent pick = shadowOf(from).getNextStartedActivity();
		assertEquals(ImageUtils.class.getName(), pick.getComponent().getClassName());
		ImageUtils picker = Robolectric.buildActivity(ImageUtils.class, pick).setup().get();
		// ImageUtils starts a GET_CONTENT request for a result; answering it with the picture's
		// URI lets the picker finish.
		Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture()));
		assertTrue(picker.isFinishing());
	}

	@Test
	public void postAMoodWithAnEmoticonAPictureAndASearchedSong() throws Exception {
		SpaceActivity space = openMySpace("carol", "secret3");
		// addBtn slides to the mood editor, read from the top of the engine after settling.
		tap(space.findViewById(R.id.addBtn));
		settle();
		MoodEditDC edit = (MoodEditDC) now();
		edit.descriptionEt.requestFocus();
		edit.descriptionEt.setText("新年快乐");
		// The caret sits after the four characters, so the emoticon goes at the end of the text.
		edit.descriptionEt.setSelection(4);
		tap(edit.findViewById(R.id.insertExpression));
		settle();
		((GridView) now().findViewById(R.id.list)).performItemClick(null, 0, 0);
		until(() -> now() == edit);
		idle();
		String code = ((String) AdminData.expressionList.get(0).get("expression_text")).trim();
		assertEquals("新年快乐/" + code, edit.descriptionEt.getExpressionText().trim());

		tap(edit.findViewById(R.id.insertPic));
		// The picture is picked through the space activity's recorded intent; the editor then
		// shows its image view.
		pickFromGallery(space);
		assertEquals(View.VISIBLE, edit.imageUrl.getVisibility());

		settle();
		tap(edit.findViewById(R.id.insertMusic));
		settle();
		View music = now();
		tap(music.findViewById(R.id.moodMusicBtnSearch));
		settle();
		View search = now();
		((EditText) search.findViewById(R.id.textInput)).setText("晴天");
		tap(search.findViewById(R.id.searchButton));
		ListView found = (ListView) search.findViewById(R.id.insertMusicListComment);
		until(() -> found.getAdapter().getCount() > 0);
		int row = 0;
		while (!"晴天小调".equals(((AudioModel) found.getAdapter().getItem(row)).name)) {
			row++;
		}
		// The row's view is built fresh from the adapter, and its checkbox is tapped to select the
		// song before OK.
		tap(found.getAdapter().getView(row, null, found).findViewById(R.id.checkSelect));
		tap(search.findViewById(R.id.OkButton));
		settle();
		// The music screen's right button returns to the editor, which then shows the
		// inserted-music flag.
		tap(music.findViewById(R.id.rightButton));
		settle();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.insertedMusicFlag).getVisibility());

		// Saving sends cmd 115 and slides back to one's own space with a success toast.
		tap(edit.findViewById(R.id.rightButton));
		until(() -> now() == space.mySapce.getMainDC());
		assertEquals(space.getString(R.string.editSuccessMsg), ShadowToast.getTextOfLatestToast());
		JSONObject posted = last(115);
		assertEquals("10003", posted.getString("uid"));
		assertEquals("新年快乐/" + code, posted.getString("content").trim());
		assertEquals("1", posted.getString("hasImage"));
		// The image field holds the uploaded picture's path, image/ with digits and .jpg, and the
		// upload went to the file server with uType image.
		assertTrue(posted.getString("imgurl").matches("image/\\d+\\.jpg"));
		assertEquals("1", posted.getString("hasMusic"));
		assertEquals("101", new JSONArray(posted.getString("musicInfo")).getJSONObject(0).getString("id"));
		assertEquals("image", Stubs.server().requests("api.example", "/TeanaFileServer/upload!uploadFile").get(0).param("uType"));
		// The new mood shows up in the list once the space reloads.
		until(() -> recent(space) != null && shown(space).contains(posted.optString("content")));
	}
	@Test
	public void viewAMoodsPictureFullScreenAndPlayOrDownloadItsSongsThroughTheMainActivity() throws Exception {
		SpaceActivity space = openMySpace("alice", "secret1");
		MoodViewDC mood = openMood(space, "新拍的照片");
		assertEquals("新拍的照片", ((TextView) mood.findViewById(R.id.description)).getText().toString());
		// A mood without music has no download button.
		assertEquals(View.GONE, mood.findViewById(R.id.downloadButton).getVisibility());
		tap(mood.findViewById(R.id.insertedImage));
		settle();
		View full = now();
		assertNotNull(((ImageView) full.findViewById(R.id.mood_view_image)).getDrawable());
		// Saving inserts into MediaStore's external images, which Robolectric's content resolver
		// records.
		tap(full.findViewById(R.id.save));
		assertEquals("已成功保存到图库..", ShadowToast.getTextOfLatestToast());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(space.getContentResolver()).getInsertStatements().get(0).getUri());
		tap(full.findViewById(R.id.backBtn));
		settle();
		tap(mood.findViewById(R.id.backBtn));
		settle();

		mood = openMood(space, "今天听的歌 <a href=\"101\">晴天小调</a>");
		tap(mood.findViewById(R.id.downloadButton));
		Dialog songs = ShadowDialog.getLatestDialog();
		ListView list = (ListView) songs.findViewById(R.id.downloadMusicListView);
		assertEquals("晴天小调", ((AudioModel) list.getAdapter().getItem(0)).name);
		// Play with nothing selected only shows a toast; select-all then play puts song 101 into
		// the main activity's play list.
		tap(songs.findViewById(R.id.BtnPlay));
		assertEquals("您还没有选择歌曲！", ShadowToast.getTextOfLatestToast());
		tap(songs.findViewById(R.id.BtnAllSel));
		tap(songs.findViewById(R.id.BtnPlay));
		until(() -> Application.playManager.mainList.size() == 1);
		assertEquals("101", Application.playManager.mainList.get(0).id);
		// Playing from a mood also sends a request to a second host whose rd carries the mood id
		// 3002.
		until(() -> Stubs.server().requests("server6.mood-space.example", "/teana/common").size() > 0);
		List<ReplacementServer.Request> visits = Stubs.server().requests("server6.mood-space.example", "/teana/common");
		assertEquals("3002", new JSONObject(visits.get(visits.size() - 1).param("rd")).getString("moodid"));

		tap(mood.findViewById(R.id.downloadButton));
		tap(songs.findViewById(R.id.BtnAllSel));
		tap(songs.findViewById(R.id.BtnDown));
		Dialog kind = ShadowDialog.getLatestDialog();
		((ListView) kind.findViewById(R.id.listView0)).performItemClick(null, 0, 0);
		idle();
		assertTrue(ShadowToast.showedToast(space.getString(R.string.cgDownAddOk)));
	}

	@Test
	public void editAndDeleteOwnMoods() throws Exception {
		SpaceActivity space = openMySpace("carol", "secret3");
		MoodViewDC mood = openMood(space, "旧的心情");
		// On one's own mood delete and edit show and reprint is gone.
		assertEquals(View.VISIBLE, mood.findViewById(R.id.deleteBtn).getVisibility());
		assertEquals(View.VISIBLE, mood.findViewById(R.id.editBtn).getVisibility());
		assertEquals(View.GONE, mood.findViewById(R.id.reprintBtn).getVisibility());
		tap(mood.findViewById(R.id.editBtn));
		settle();
		MoodEditDC edit = (MoodEditDC) now();
		assertEquals("旧的心情", edit.descriptionEt.getExpressionText());
		edit.descriptionEt.setText("改过的心情");
		tap(edit.findViewById(R.id.rightButton));
		// Saving an edit sends cmd 115 with moodid 3004 and returns to the same mood screen, which
		// then shows the new text; cmd 119 also carries moodid 3004.
		until(() -> now() == mood && last(115).optString("moodid").equals("3004"));
		assertEquals("改过的心情", last(115).getString("content"));
		until(() -> "改过的心情".equals(((TextView) mood.findViewById(R.id.description)).getText().toString()));
		assertEquals("3004", last(119).getString("moodid"));
		tap(mood.findViewById(R.id.backBtn));
		settle();
		until(() -> shown(space).contains("改过的心情"));

		MoodViewDC other = openMood(space, "要删掉的心情");
		tap(other.findViewById(R.id.deleteBtn));
		// Confirming sends cmd 161 with the mood's id 3005 and returns to the list, which drops
		// that mood but keeps the edited one.
		dialogSaying(R.string.moodView_del_dialog_Txt).findViewById(R.id.BtnOK).performClick();
		until(() -> now() == space.mySapce.getMainDC());
		assertEquals("3005", last(161).getString("id"));
		until(() -> !shown(space).contains("要删掉的心情"));
		assertTrue(shown(space).contains("改过的心情"));
	}

	@Test
	public void leavingTheMoodEditorUnchangedKeepsTheMood() throws Exception {
		SpaceActivity space = openMySpace("alice", "secret1");
		MoodViewDC mood = openMood(space, "新拍的照片");
		tap(mood.findViewById(R.id.editBtn));
		settle();
		// Leaving the editor with the left button and no changes keeps the description, as
		// reopening the editor shows.
		tap(now().findViewById(R.id.leftButton));
		settle();
		tap(mood.findViewById(R.id.editBtn));
		settle();
		assertEquals("新拍的照片", ((MoodEditDC) now()).descriptionEt.getExpressionText());
	}

	@Test
	public void reprintAnothersMood() throws Exception {
		// Makes bob's mood appear in carol's list; cleared in the finally block.
		Stubs.command().following("10003").add("10002");
		try {
			SpaceActivity space = openMySpace("carol", "secret3");
			MoodViewDC mood = openMood(space, "周末去爬山 /wx ");
			// On another's mood delete is gone and edit invisible; a confirmed reprint sends cmd
			// 164 with that mood's id 3001 and the reprinting uid 10003.
			assertEquals(View.GONE, mood.findViewById(R.id.deleteBtn).getVisibility());
			assertEquals(View.INVISIBLE, mood.findViewById(R.id.editBtn).getVisibility());
			tap(mood.findViewById(R.id.reprintBtn));
			dialogSaying(R.string.moodView_reprint_dialog_Txt).findViewById(R.id.BtnOK).performClick();
			until(() -> now() == space.mySapce.getMainDC());
			assertEquals(space.getString(R.string.reprintTips), ShadowToast.getTextOfLatestToast());
			assertEquals("3001", last(164).getString("id"));
			assertEquals("10003", last(164).getString("uid"));
		} finally {
			Stubs.command().following("10003").clear();
		}
	}
	/** The contents of a comment or reply list's rows. */
	static List<String> contents(ListView list) {
		List<String> texts = new ArrayList<String>();
		// Only CommentsItem rows count, so the more row at the end of a page is left out.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof CommentsItem) {
				texts.add(((CommentsItem) item).getContent());
			}
		}
		return texts;
	}

	@Test
	public void commentOnAMoodReplyAndDeleteACommentOnOnesOwnMood() throws Exception {
		SpaceActivity space = openMySpace("alice", "secret1");
		MoodViewDC mood = openMood(space, "今天听的歌 <a href=\"101\">晴天小调</a>");
		// The comment dialog sends cmd 155 with the content and eventid set to the mood's id 3002.
		tap(mood.findViewById(R.id.commentBtn));
		Dialog say = ShadowDialog.getLatestDialog();
		((EditText) say.findViewById(R.id.editMessage)).setText("单曲循环中");
		tap(say.findViewById(R.id.BtnOK));
		until(() -> "单曲循环中".equals(last(155).optString("content")));
		assertEquals("3002", last(155).getString("eventid"));
		until(() -> ShadowToast.showedToast("数据提交成功！"));

		tap(mood.findViewById(R.id.commentTimesBtn));
		settle();
		View comments = now();
		ListView list = (ListView) comments.findViewById(R.id.commentsListComment);
		// The comments screen lists the stub's comment followed by the new one.
		until(() -> contents(list).equals(Arrays.asList("好听！", "单曲循环中")));
		((EditText) comments.findViewById(R.id.commentWordsEdit)).setText("   ");
		tap(comments.findViewById(R.id.commentWordsReplyBtn));
		assertEquals("评论不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) comments.findViewById(R.id.commentWordsEdit)).setText("再听一遍");
		tap(comments.findViewById(R.id.commentWordsReplyBtn));
		until(() -> contents(list).size() == 3);

		// Tapping the first comment opens its replies; on one's own mood the right button shows,
		// for deleting the comment.
		list.performItemClick(null, 0, 0);
		settle();
		View replies = now();
		ListView replyList = (ListView) replies.findViewById(R.id.replyListComment);
		until(() -> contents(replyList).equals(Arrays.asList("谢谢")));
		assertEquals(View.VISIBLE, replies.findViewById(R.id.rightButton).getVisibility());
		((EditText) replies.findViewById(R.id.textInput)).setText("不客气");
		tap(replies.findViewById(R.id.replyButton));
		until(() -> contents(replyList).equals(Arrays.asList("谢谢", "不客气")));
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		// Replies use cmd 156 with commentid 4001.
		assertEquals("4001", last(156).getString("commentid"));

		tap(replies.findViewById(R.id.rightButton));
		// Deleting sends cmd 157 and goes back to the comments screen, which drops the comment.
		dialogSaying("是否删除此评论及该评论回复?").findViewById(R.id.BtnOK).performClick();
		until(() -> now() == comments && !contents(list).contains("好听！"));
		assertEquals("4001", last(157).getString("commentid"));
	}
	@Test
	public void shareThePlayingSongFromThePlayerAndReturnToIt() throws Exception {
		Application main = login("bob", "secret2");
		Application.dcEngine.getNowDC().findViewById(R.id.mainIconPlayer).performClick();
		PlayApplication player = StartTest.front();
		PlayerTest.idle(600); // a tap within 500 ms of the last is dropped

		// The song of one of alice's moods plays.
		Stubs.command().following("10002").add("10001");
		// The space opens while the player activity is in front; that player's model is checked
		// after playing.
		SpaceActivity space = openSpace(main);
		dialogSaying(R.string.Newguidelines).findViewById(R.id.BtnCancel).performClick();
		MoodViewDC mood;
		try {
			tap(space.findViewById(R.id.TvMusic));
			until(() -> shown(space).size() == 1);
			mood = openMood(space, shown(space).get(0));
		} finally {
			// The follow entry is cleared once the mood is open, before the song plays.
			Stubs.command().following("10002").clear();
		}
		tap(mood.findViewById(R.id.downloadButton));
		Dialog songs = ShadowDialog.getLatestDialog();
		tap(songs.findViewById(R.id.BtnAllSel));
		tap(songs.findViewById(R.id.BtnPlay));
		// Playing from the mood reaches the player, whose model becomes song 101.
		until(() -> "101".equals(player.model.id));

		// The player's share button starts SpaceActivity with spacShareMusic true, which opens
		// straight into the editor with the song attached.
		player.findViewById(R.id.pBaoBei).performClick();
		Intent share;
		do {
			share = shadowOf(player).getNextStartedActivity();
		} while (!SpaceActivity.class.getName().equals(share.getComponent().getClassName()));
		assertTrue(share.getBooleanExtra("spacShareMusic", false));
		SpaceActivity sharing = Robolectric.buildActivity(SpaceActivity.class, share).setup().get();
		settle();
		MoodEditDC edit = (MoodEditDC) now();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.insertedMusicFlag).getVisibility());
		edit.descriptionEt.setText("正在听");
		tap(edit.findViewById(R.id.rightButton));
		// Sharing sends cmd 115 with bob's uid 10002 and the song, finishes the sharing activity
		// and starts the player activity again.
		until(() -> sharing.isFinishing());
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("101", new JSONArray(last(115).getString("musicInfo")).getJSONObject(0).getString("id"));
		assertEquals("10002", last(115).getString("uid"));
		assertEquals(PlayApplication.class.getName(), shadowOf(sharing).getNextStartedActivity().getComponent().getClassName());
	}
	@Test
	public void backFromTheFirstScreenOrHomeReturnsToTheMainActivity() throws Exception {
		Application main = login("carol", "secret3");
		SpaceActivity space = openSpace(main);
		dialogSaying(R.string.Newguidelines).findViewById(R.id.BtnCancel).performClick();
		settle();
		// Back on the first screen ends the space activity, clears SpaceActivity.application and
		// starts the main activity, which shows its main menu again.
		assertTrue(space.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(space.isFinishing());
		assertNull(SpaceActivity.application);
		assertEquals(Application.class.getName(), shadowOf(space).getNextStartedActivity().getComponent().getClassName());
		idle();
		assertTrue(Application.dcEngine.getNowDC() instanceof MainDC);

		// A second open works after the first has ended, and the home button ends it the same way
		// back does.
		SpaceActivity again = openSpace(main);
		settle();
		tap(again.findViewById(R.id.homebtn));
		assertTrue(again.isFinishing());
		assertEquals(Application.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		until(() -> Application.dcEngine.getNowDC() instanceof MainDC);
	}
	@Test
	public void commentsComeInPagesOf20WithMoreAndLongTextIsCutTo140() throws Exception {
		Stubs.command().following("10003").add("10002");
		try {
			SpaceActivity space = openMySpace("carol", "secret3");
			MoodViewDC mood = openMood(space, "周末去爬山 /wx ");
			// The comment button shows the total count of 22 before any page loads.
			assertEquals(space.getString(R.string.comment) + "(22)", ((Button) mood.findViewById(R.id.commentTimesBtn)).getText().toString());
			tap(mood.findViewById(R.id.commentTimesBtn));
			settle();
			View comments = now();
			ListView list = (ListView) comments.findViewById(R.id.commentsListComment);
			// The first page holds 20 comments and is fetched with cmd 126 at page 1.
			until(() -> contents(list).size() == 20);
			assertEquals(1, last(126).getInt("page"));
			// The adapter's last row is the more row; its first child takes the click that loads
			// page 2 through cmd 126.
			View more = ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
			more.performClick();
			until(() -> contents(list).size() == 22);
			assertEquals(2, last(126).getInt("page"));
			assertEquals("第22楼", contents(list).get(21));

			StringBuilder text = new StringBuilder();
			// Types 150 digits; the input keeps only 140, and a reply then sends exactly 140
			// characters in cmd 155.
			for (int i = 0; i < 150; i++) {
				text.append(i % 10);
			}
			EditText input = (EditText) comments.findViewById(R.id.commentWordsEdit);
			input.setText(text);
			assertEquals(140, input.getText().length());
			tap(comments.findViewById(R.id.commentWordsReplyBtn));
			until(() -> last(155).optString("content").length() == 140);
		} finally {
			Stubs.command().following("10003").clear();
		}
	}

	@Test
	public void aSpaceTheServerRefusesShowsTheError() throws Exception {
		Application main = login("carol", "secret3");
		// The stub refuses user 99999: the activity still sends cmd 101 with that tid, shows the
		// server-error dialog and keeps no user info.
		Application.intoOtherSpac("99999", "nobody");
		SpaceActivity space = started(main);
		until(() -> "99999".equals(last(101).optString("tid")));
		idle();
		dialogSaying(R.string.httpServerError);
		assertNull(space.mySapce.getUserInfo());
	}
}
