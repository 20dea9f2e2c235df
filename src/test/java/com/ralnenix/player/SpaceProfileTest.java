/*
 * Robolectric tests that drive the profile side of the space screens against stub servers. Each
 * test logs in through the shared SpaceTest helpers, taps views, and waits with until, settle and
 * idle for asynchronous answers. It then checks both what the views show and the last request
 * recorded for a command number. State shared across tests lives in the Stubs stores: follow sets,
 * user JSON and account coins. Tests that change that state restore it in finally blocks or the
 * @After hook. Helpers such as infoTab, visit, album and uploadFromGallery hold the order of taps
 * and waits a screen needs before it can be inspected.
 */
package com.ralnenix.player;

import static com.ralnenix.player.SpaceTest.dialogSaying;
import static com.ralnenix.player.SpaceTest.idle;
import static com.ralnenix.player.SpaceTest.last;
import static com.ralnenix.player.SpaceTest.login;
import static com.ralnenix.player.SpaceTest.now;
import static com.ralnenix.player.SpaceTest.openMySpace;
import static com.ralnenix.player.SpaceTest.settle;
import static com.ralnenix.player.SpaceTest.started;
import static com.ralnenix.player.SpaceTest.tap;
import static com.ralnenix.player.SpaceTest.text;
import static com.ralnenix.player.SpaceTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.app.Dialog;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.Spinner;

import com.ralnenix.common.ImageUtils;
import com.ralnenix.common.PercentProcessBar;
import com.ralnenix.data.Footprint;
import com.ralnenix.data.Information;
import com.ralnenix.dc.CategoryDetailDC;
import com.ralnenix.data.Photo;
import com.ralnenix.engine.ImageLoader;
import com.ralnenix.data.MyNote;
import com.ralnenix.data.UserConcernList;
import com.ralnenix.data.UserProfileList;
import com.ralnenix.dc.MoodEditDC;
import com.ralnenix.dc.MoodViewDC;
import com.ralnenix.dc.MyInfoDC;
import com.ralnenix.dc.MySpaceDC;
import com.ralnenix.stubs.ReplacementServer;
import com.ralnenix.stubs.Stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The space's profile side: info tab, profile, follows, mood list, message board, footprints, album, shop. */
@RunWith(RobolectricTestRunner.class)
public class SpaceProfileTest {

	static {
		// Runs Stubs.server() once at class load, so it has run before any test method or helper
		// touches the stubs.
		Stubs.server();
	}

	@After
	public void noFollows() {
		// Follow relations stay in the stub command store between tests. Several tests seed
		// follows before opening a space, so clearing them after each test keeps one test's
		// follows out of another's counts and lists.
		Stubs.command().follows.clear();
	}

	static Set<String> follows(String uid) {
		// Returns the store's own set for uid, so tests can both seed follows by adding to it and
		// check the outcome of a tap by reading it.
		return Stubs.command().following(uid);
	}

	/** The own space's info tab ("dataBtn"). */
	static MyInfoDC infoTab(SpaceActivity space) throws Exception {
		// Switching tabs is asynchronous, so the helper waits until the container's first child is
		// the info view. It then waits until a command 102 request carrying a uid has been
		// recorded, and idles so that answer reaches the counters before callers read them.
		tap(space.findViewById(R.id.dataBtn));
		MySpaceDC dc = space.mySapce.getMainDC();
		until(() -> dc.container.getChildAt(0) instanceof MyInfoDC);
		MyInfoDC info = (MyInfoDC) dc.container.getChildAt(0);
		until(() -> last(102).has("uid"));
		idle();
		return info;
	}

	/** Another user's space as a name elsewhere opens it, on its info tab. */
	static MyInfoDC visit(String name, String password, String uid) throws Exception {
		Application main = login(name, password);
		// Asks Application to open the space of uid while logged in as name, then picks up the
		// SpaceActivity that call started.
		Application.intoOtherSpac(uid, "");
		SpaceActivity space = started(main);
		MySpaceDC dc = space.mySapce.getMainDC();
		// Waits until the info view appears, then idles and settles, so the visited user's data is
		// in place when it is returned.
		until(() -> dc.container.getChildAt(0) instanceof MyInfoDC);
		idle();
		settle();
		return (MyInfoDC) dc.container.getChildAt(0);
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Keeps only the UserConcernList items' nicknames; any other adapter item is skipped, so
		// equality checks compare names alone.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof UserConcernList) {
				names.add(((UserConcernList) item).getNickname());
			}
		}
		return names;
	}

	@Test
	public void theInfoTabCountsFollowsFansMoodsAndNotes() throws Exception {
		// Alice (10001) follows 10002, while 10003 and 10002 follow her. That gives two fans and
		// one follow, which the checks below expect.
		follows("10001").add("10002");
		follows("10003").add("10001");
		follows("10002").add("10001");
		SpaceActivity space = openMySpace("alice", "secret1");
		MyInfoDC info = infoTab(space);
		// Counter buttons read "count\nlabel" and fill in asynchronously, so the test waits on the
		// fans count before reading the others.
		until(() -> text(info, R.id.fansButton).startsWith("2\n"));
		assertEquals("10001", last(102).getString("uid"));
		assertEquals("1\n" + space.getString(R.string.concernBtnText), text(info, R.id.concernButton));
		assertTrue(text(info, R.id.moodButton).startsWith("2\n"));
		// The expected note count comes from the stub's own command 102 answer for the same uid,
		// so the check follows whatever the stub data holds.
		String notes = Stubs.command().cmds.get(102).answer(new JSONObject().put("uid", "10001"))
				.getJSONObject("uinfoex").getString("msgnum");
		assertEquals(notes + "\n" + space.getString(R.string.myMessageBtnText), text(info, R.id.messageButton));
		assertEquals("小爱", text(info, R.id.name));
		tap(info.findViewById(R.id.badgeButton));
		assertEquals("暂时还没有获得徽章", ShadowToast.getTextOfLatestToast());
		tap(info.findViewById(R.id.creationButton));
		assertEquals("您的设备暂不支持原创", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void followAndUnfollowAnotherUser() throws Exception {
		// Carol (10003) visits the space of 10002.
		MyInfoDC bobs = visit("carol", "secret3", "10002");
		assertEquals(bobs.getContext().getString(R.string.addConcernBtnText), text(bobs, R.id.addConcernBtn));
		// The first tap follows. After the confirmation dialog, the store holds 10003→10002 and
		// the button switches to the cancel label.
		tap(bobs.findViewById(R.id.addConcernBtn));
		dialogSaying(R.string.addAttentionSucc).findViewById(R.id.BtnOK).performClick();
		assertTrue(follows("10003").contains("10002"));
		assertEquals(bobs.getContext().getString(R.string.cancelConcernBtnText), text(bobs, R.id.addConcernBtn));

		// A second tap on the same button now unfollows, and the label goes back to the add text.
		tap(bobs.findViewById(R.id.addConcernBtn));
		dialogSaying(R.string.cancelAttentionSucc).findViewById(R.id.BtnOK).performClick();
		assertFalse(follows("10003").contains("10002"));
		assertEquals(bobs.getContext().getString(R.string.addConcernBtnText), text(bobs, R.id.addConcernBtn));

		// Followed elsewhere meanwhile: the server says so (res 400).
		follows("10003").add("10002");
		// The store already has the follow while the button still shows the add label.
		// dialogSaying fails with an AssertionError when no such dialog is shown, so calling it is
		// the check.
		tap(bobs.findViewById(R.id.addConcernBtn));
		dialogSaying(R.string.userHasBeenConcerned);
	}

	@Test
	public void followListUnfollowsAndFansListFollowsBack() throws Exception {
		// Alice follows 10002 and 10003, and only 10002 follows her back.
		follows("10001").add("10002");
		follows("10001").add("10003");
		follows("10002").add("10001");
		SpaceActivity space = openMySpace("alice", "secret1");
		MyInfoDC info = infoTab(space);
		tap(info.findViewById(R.id.concernButton));
		settle();
		View concern = now();
		ListView list = (ListView) concern.findViewById(R.id.dataList);
		// The follow list is expected in this order; the uid sent with command 106 is checked
		// next.
		until(() -> names(list).equals(Arrays.asList("阿博", "卡萝")));
		assertEquals("10001", last(106).getString("uid"));
		// Row 1 is the second followed user. Its button unfollows only after the confirmation
		// dialog, and the store changes before the list drops the row.
		tap(list.getAdapter().getView(1, null, list).findViewById(R.id.concernButton));
		dialogSaying(R.string.cancel_concern_confirm).findViewById(R.id.BtnOK).performClick();
		until(() -> !follows("10001").contains("10003"));
		until(() -> names(list).equals(Arrays.asList("阿博")));
		tap(concern.findViewById(R.id.returnButton));
		settle();

		tap(info.findViewById(R.id.fansButton));
		settle();
		View fans = now();
		ListView fansList = (ListView) fans.findViewById(R.id.dataList);
		// 10003 becomes a fan only after the fans list has already opened. That open list keeps a
		// single entry, and only reopening it at 188 shows both fans.
		follows("10003").add("10001");
		until(() -> names(fansList).size() == 1);
		tap(fans.findViewById(R.id.returnButton));
		settle();
		tap(info.findViewById(R.id.fansButton));
		settle();
		View fans2 = now();
		ListView fansList2 = (ListView) fans2.findViewById(R.id.dataList);
		until(() -> names(fansList2).equals(Arrays.asList("阿博", "卡萝")));
		// Row 1's button follows that fan back directly, with no confirmation dialog in between.
		tap(fansList2.getAdapter().getView(1, null, fansList2).findViewById(R.id.concernButton));
		until(() -> follows("10001").contains("10003"));

		// A row opens that user's space.
		fansList2.performItemClick(null, 0, 0);
		until(() -> "10002".equals(last(101).optString("tid")));
	}
	/** The notes or replies a list shows. */
	static List<String> notes(ListView list) {
		// Handles both Information items (board notes) and MyNote items (replies), so one helper
		// serves both the board list and a note's reply list.
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Information) {
				texts.add(((Information) item).getContent());
			} else if (item instanceof MyNote) {
				texts.add(((MyNote) item).getNoteContent());
			}
		}
		return texts;
	}

	@Test
	public void aVisitorLeavesAPrivateNoteWhichOtherVisitorsDoNotSee() throws Exception {
		// Carol visits Alice's board. Both the private and the public stub notes are visible to
		// her, so the private one is evidently hers.
		MyInfoDC alices = visit("carol", "secret3", "10001");
		tap(alices.findViewById(R.id.messageButton));
		settle();
		View board = now();
		ListView list = (ListView) board.findViewById(R.id.leaveWordsList);
		until(() -> notes(list).containsAll(Arrays.asList("悄悄话", "来踩踩你的空间")));
		// The command 114 request sends tid as a string but uid as a number, and the assertions
		// keep that difference.
		assertEquals("10001", last(114).getString("tid"));
		assertEquals(10003, last(114).getInt("uid"));
		((EditText) board.findViewById(R.id.leaveWordsEdit)).setText("下次一起去");
		// The private option is tapped before sending, so the command 118 request carries private
		// 1 with Alice's id as rid.
		tap(board.findViewById(R.id.privateOption));
		tap(board.findViewById(R.id.leaveWordsReplyBtn));
		until(() -> notes(list).size() > 0 && notes(list).get(0).equals("下次一起去"));
		assertEquals(1, last(118).getInt("private"));
		assertEquals("10001", last(118).getString("rid"));

		// Bob then visits the same board. He sees the public note, but neither Carol's new private
		// note nor the older one.
		MyInfoDC again = visit("bob", "secret2", "10001");
		tap(again.findViewById(R.id.messageButton));
		settle();
		ListView bobSees = (ListView) now().findViewById(R.id.leaveWordsList);
		until(() -> notes(bobSees).contains("来踩踩你的空间"));
		assertFalse(notes(bobSees).contains("下次一起去"));
		assertFalse(notes(bobSees).contains("悄悄话"));
	}

	@Test
	public void theOwnerRepliesToANoteAndDeletesIt() throws Exception {
		SpaceActivity space = openMySpace("alice", "secret1");
		// On the own space, the chat button swaps the container's first child to the board, so it
		// is read from there rather than from now().
		tap(space.findViewById(R.id.chatBtn));
		settle();
		View board = space.mySapce.getMainDC().container.getChildAt(0);
		ListView list = (ListView) board.findViewById(R.id.leaveWordsList);
		until(() -> notes(list).contains("来踩踩你的空间"));
		((EditText) board.findViewById(R.id.leaveWordsEdit)).setText("自己留言");
		// Posting to one's own board sends nothing new to the list; the app only shows the
		// replaymesstagshow toast.
		tap(board.findViewById(R.id.leaveWordsReplyBtn));
		assertEquals(space.getString(R.string.replaymesstagshow), ShadowToast.getTextOfLatestToast());

		int row = notes(list).indexOf("来踩踩你的空间");
		// The click position adds the list's header count, while the id stays the adapter row, so
		// the right note opens even with headers present.
		list.performItemClick(null, row + list.getHeaderViewsCount(), row);
		settle();
		View note = now();
		ListView replies = (ListView) note.findViewById(R.id.msgList);
		until(() -> notes(replies).equals(Arrays.asList("欢迎常来")));
		// Opening that note requests its replies with command 160 under leavewordid 6001.
		assertEquals("6001", last(160).getString("leavewordid"));
		((EditText) note.findViewById(R.id.replyEdit)).setText("再来哦");
		tap(note.findViewById(R.id.replyBtn));
		until(() -> notes(replies).equals(Arrays.asList("欢迎常来", "再来哦")));
		assertEquals(space.getString(R.string.sendspacemessagesuccess), ShadowToast.getTextOfLatestToast());

		// findViewById on the reply list returns the first row holding a delete button, which is
		// the first reply.
		tap(replies.findViewById(R.id.deleteBtn));
		dialogSaying(R.string.noteView_del_dialog_Txt).findViewById(R.id.BtnOK).performClick();
		// After confirming, command 158 is sent with id 6001, and the app then shows the
		// DeleteReplyMsgsuccess toast.
		until(() -> "6001".equals(last(158).optString("id")));
		until(() -> ShadowToast.showedToast(space.getString(R.string.DeleteReplyMsgsuccess)));
	}
	static List<String> moods(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Only UserProfileList items count as moods; other items are skipped.
			if (item instanceof UserProfileList) {
				texts.add(((UserProfileList) item).getContent());
			}
		}
		return texts;
	}

	@Test
	public void theMoodListFiltersAndOpensTheEditor() throws Exception {
		MyInfoDC alices = visit("bob", "secret2", "10001");
		tap(alices.findViewById(R.id.moodButton));
		settle();
		View page = now();
		ListView list = (ListView) page.findViewById(R.id.dataList);
		until(() -> moods(list).size() == 2 && moods(list).contains("新拍的照片"));
		assertEquals("10001", last(111).getString("uid"));
		// The mood list asks for 20 entries per page in command 111.
		assertEquals(20, last(111).getInt("pagecount"));
		// The image filter resends command 111 with scope "image" and narrows the list to the one
		// picture mood; the music filter then narrows it to the song mood.
		tap(page.findViewById(R.id.TvImage));
		until(() -> moods(list).equals(Arrays.asList("新拍的照片")));
		assertEquals("image", last(111).getString("scope"));
		tap(page.findViewById(R.id.TvMusic));
		until(() -> moods(list).size() == 1 && moods(list).get(0).startsWith("今天听的歌"));

		// Row 0 opens a MoodViewDC. Its back button returns to the list page, whose edit button
		// opens a MoodEditDC.
		list.performItemClick(null, 0, 0);
		settle();
		assertTrue(now() instanceof MoodViewDC);
		tap(now().findViewById(R.id.backBtn));
		settle();
		tap(page.findViewById(R.id.editButton));
		settle();
		assertTrue(now() instanceof MoodEditDC);
	}
	@Test
	public void editTheProfileWithADateASchoolAndAHeadImage() throws Exception {
		// The user JSON is copied by round-tripping it through its string form, because saving the
		// profile rewrites this stub record (headimg at 352). The finally block puts the untouched
		// copy back.
		JSONObject before = new JSONObject(Stubs.command().users.get("10003").toString());
		try {
			SpaceActivity space = openMySpace("carol", "secret3");
			MyInfoDC info = infoTab(space);
			tap(info.findViewById(R.id.detailButton));
			settle();
			View detail = now();
			assertEquals("卡萝", text(detail, R.id.name));
			assertEquals("北京-北京", text(detail, R.id.location));
			tap(detail.findViewById(R.id.editButton));
			settle();
			View edit = now();
			PercentProcessBar progress = (PercentProcessBar) edit.findViewById(R.id.progressBar);
			// The completion bar's value before editing; filling the QQ, school and birthday
			// fields must raise it.
			int filled = progress.getProgress();
			((EditText) edit.findViewById(R.id.QQ)).setText("123456");
			((EditText) edit.findViewById(R.id.schoolName1)).setText("实验中学");
			tap(edit.findViewById(R.id.btntimeset));
			DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// DatePicker months count from zero, so 4 is May, and the field shows 2005-05-20.
			date.updateDate(2005, 4, 20);
			date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals("2005-05-20", text(edit, R.id.birthday));
			until(() -> progress.getProgress() > filled);

			// The head image button starts ImageUtils, which the test builds by hand from the
			// started intent. Item 1 of its chooser leads to a pick-for-result, and it is answered
			// with a test picture. The head image then shows the picture scaled to 80 pixels wide.
			tap(edit.findViewById(R.id.headImagButton));
			Intent pick = shadowOf(space).getNextStartedActivity();
			ImageUtils picker = Robolectric.buildActivity(ImageUtils.class, pick).setup().get();
			AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
			shadowOf(choose).clickOnItem(1);
			Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
			shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(SpaceTest.picture()));
			assertEquals(80, ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.headImag)).getDrawable()).getBitmap().getWidth());

			// The edit button now saves after confirmation. The command 167 request carries qq,
			// birthday, a headimg path of the form image/<digits>.jpg, and the school as
			// education[0].schoolName.
			tap(edit.findViewById(R.id.editButton));
			dialogSaying(R.string.SaveDatainfoYesOrNot).findViewById(R.id.BtnOK).performClick();
			until(() -> "123456".equals(last(167).optString("qq")));
			JSONObject sent = last(167);
			assertEquals("2005-05-20", sent.getString("birthday"));
			assertTrue(sent.getString("headimg").matches("image/\\d+\\.jpg"));
			assertEquals("实验中学", sent.getJSONArray("education").getJSONObject(0).getString("schoolName"));
			idle();
			dialogSaying(R.string.dataSaveSuccess).findViewById(R.id.BtnOK).performClick();
			// After the success dialog, the engine returns to the very same detail view, which now
			// shows the saved values.
			until(() -> now() == detail && "2005-05-20".equals(text(detail, R.id.birthday)));
			assertEquals("123456", text(detail, R.id.qq));
			assertEquals("实验中学", text(detail, R.id.schoolName1));
			// The stub stores the head image as an absolute upload location, not the relative path
			// that was sent.
			assertTrue(Stubs.command().users.get("10003").getString("headimg").startsWith("http://api.example/upload/image/"));
		} finally {
			Stubs.command().users.put("10003", before);
		}
	}
	/** The own album, opened from the info tab ("albumButton"), once its list arrived. */
	static MyAlbumActivity album(SpaceActivity space, MyInfoDC info) throws Exception {
		// The album is a separate activity, so the test checks the started intent and builds it
		// itself. It then waits until the static fee list is filled and a request to the common
		// path on that host has been recorded.
		tap(info.findViewById(R.id.albumButton));
		Intent toAlbum = shadowOf(space).getNextStartedActivity();
		assertEquals(MyAlbumActivity.class.getName(), toAlbum.getComponent().getClassName());
		MyAlbumActivity album = Robolectric.buildActivity(MyAlbumActivity.class, toAlbum).setup().get();
		until(() -> !MyAlbumActivity.feeListArray.isEmpty() && last1510() != null);
		idle();
		return album;
	}

	static ReplacementServer.Request last1510() {
		// Returns the latest request to that host and path, or null if there has been none yet.
		List<ReplacementServer.Request> all = Stubs.server().requests("server6.service.example", "/teana/common");
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	/** Upload from the gallery: the album's button, then the picture the gallery (the host's part) hands on. */
	static MyPhotoUploadActivity uploadFromGallery(MyAlbumActivity album) throws Exception {
		// Item 1 of the upload chooser starts MyPhotoUploadActivity with phototype 1.
		album.findViewById(R.id.uploadPhoneBtn).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView0)).performItemClick(null, 1, 1);
		Intent toUpload = shadowOf(album).getNextStartedActivity();
		assertEquals(1, toUpload.getIntExtra("phototype", -1));
		MyPhotoUploadActivity upload = Robolectric.buildActivity(MyPhotoUploadActivity.class, toUpload).setup().get();
		// The upload activity asks for a picture on its own after setup, so the test waits for
		// that GET_CONTENT request before answering it with a test picture.
		until(() -> shadowOf(upload).peekNextStartedActivityForResult() != null);
		Intent gallery = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(SpaceTest.picture()));
		return upload;
	}

	@Test
	public void theAlbumUploadsWithinItsSizeAndBuysMoreWithCoins() throws Exception {
		// The coin balance is saved so the finally block can undo the purchase made below.
		int coins = Stubs.app().accounts.byId("10001").coin;
		try {
			SpaceActivity space = openMySpace("alice", "secret1");
			MyInfoDC info = infoTab(space);
			MyAlbumActivity album = album(space, info);
			int photos = ((GridView) album.findViewById(R.id.phonesList)).getAdapter().getCount();
			// The album size starts at 1048576 (2^20), the same amount the purchase below adds.
			assertEquals(1048576, MyAlbumActivity.albumsize);

			MyPhotoUploadActivity upload = uploadFromGallery(album);
			upload.findViewById(R.id.startuploadBtn).performClick();
			until(() -> ShadowToast.showedToast("图片上传成功，管理员会审核您的图片，若不符合交友规则会直接删除哦!"));
			// The upload goes out as command 1511 for uid 10001, with an image path ending in
			// image/<digits>.jpg, and the upload activity finishes.
			JSONObject added = last(1511);
			assertEquals("10001", added.getString("uid"));
			assertTrue(added.getString("image").matches(".*image/\\d+\\.jpg"));
			assertTrue(upload.isFinishing());

			// Nearly full: the next picture does not fit, and a bigger album is bought for coins.
			album = album(space, info);
			assertEquals(photos + 1, ((GridView) album.findViewById(R.id.phonesList)).getAdapter().getCount());
			// Sets the stub's albumsize to the used size plus 10, then reopens the album so it
			// fetches that limit. The test picture does not fit in the remaining 10, so the upload
			// offers an upgrade instead.
			Stubs.command().users.get("10001").put("albumsize", MyAlbumActivity.usedsize + 10);
			album = album(space, info);
			MyPhotoUploadActivity again = uploadFromGallery(album);
			again.findViewById(R.id.startuploadBtn).performClick();
			Dialog upgrade = ShadowDialog.getLatestDialog();
			assertTrue(((TextView) upgrade.findViewById(R.id.message)).getText().toString().endsWith("剩余空间不足，是否进行升级？"));
			upgrade.findViewById(R.id.BtnOK).performClick();
			Dialog sizes = ShadowDialog.getLatestDialog();
			ListView fees = (ListView) sizes.findViewById(R.id.downloadMusicListView);
			// Two size options are offered. Choosing the first costs 10 coins, and the album grows
			// by 1048576: with used size u, albumsize becomes u + 10 + 1048576.
			assertEquals(2, fees.getAdapter().getCount());
			fees.getAdapter().getView(0, null, fees).findViewById(R.id.checkSelect).performClick();
			sizes.findViewById(R.id.BtnOK).performClick();
			until(() -> Configs.coin == coins - 10);
			assertEquals(coins - 10, Stubs.app().accounts.byId("10001").coin);
			assertEquals(MyAlbumActivity.usedsize + 10 + 1048576, MyAlbumActivity.albumsize);
			// Counts the command 1511 requests before retrying, so the wait below sees exactly one
			// more upload go out.
			int sent = SpaceTest.cmds(1511).size();
			again.findViewById(R.id.startuploadBtn).performClick();
			until(() -> again.isFinishing() && SpaceTest.cmds(1511).size() == sent + 1);
			assertTrue(ShadowToast.showedToast("图片上传成功，管理员会审核您的图片，若不符合交友规则会直接删除哦!"));
		} finally {
			// Restores the coins and drops the albumsize override, so later tests see the stub's
			// defaults.
			Stubs.app().accounts.byId("10001").coin = coins;
			Stubs.command().users.get("10001").remove("albumsize");
		}
	}
	@Test
	public void aPhotoIsSavedSetAsTheHeadImageAndDeleted() throws Exception {
		// The head image is saved, because setting a photo as the head image rewrites it in the
		// stub store.
		String head = Stubs.command().users.get("10001").getString("headimg");
		try {
			SpaceActivity space = openMySpace("alice", "secret1");
			MyAlbumActivity album = album(space, infoTab(space));
			GridView grid = (GridView) album.findViewById(R.id.phonesList);
			// Finds the grid row of photo 7001, keeping the last match. If no photo matches, row
			// stays -1.
			int row = -1;
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				row = ((Photo) grid.getAdapter().getItem(i)).getId() == 7001 ? i : row;
			}
			grid.performItemClick(grid.getAdapter().getView(row, null, grid), row, row);
			Intent toPhoto = shadowOf(album).getNextStartedActivity();
			assertEquals(MyPhotoctivity.class.getName(), toPhoto.getComponent().getClassName());
			MyPhotoctivity photo = Robolectric.buildActivity(MyPhotoctivity.class, toPhoto).setup().get();
			idle();
			// Waits until ImageLoader can load the photo from local storage before the share and
			// head buttons are used.
			until(() -> new ImageLoader().loadLocalImg("http://media.example/photo.png") != null);

			photo.findViewById(R.id.shareBtn).performClick();
			until(() -> ShadowToast.showedToast("已成功保存到图库.."));

			photo.findViewById(R.id.headImage).performClick();
			// The head button asks for a crop with outputX 80. The test returns an 80×80 bitmap in
			// the "data" extra, and the upload then stores a new absolute head image location.
			Intent crop = shadowOf(photo).getNextStartedActivityForResult().intent;
			assertEquals("com.android.camera.action.CROP", crop.getAction());
			assertEquals(80, crop.getIntExtra("outputX", 0));
			Bitmap cropped = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
			shadowOf(photo).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
			until(() -> ShadowToast.showedToast("头像设置成功!"));
			assertTrue(Stubs.command().users.get("10001").getString("headimg").startsWith("http://api.example/upload/image/"));

			photo.findViewById(R.id.delBtn).performClick();
			dialogSaying("您确定要删除照片吗？").findViewById(R.id.BtnOK).performClick();
			// dialogSaying throws an AssertionError while the dialog is not yet shown, so the
			// lambda turns that into false for until.
			until(() -> { try { return dialogSaying("照片删除成功！") != null; } catch (AssertionError e) { return false; } });
			// The delete is checked on the latest common request to that host: cmd 1512, with rd
			// JSON holding id 7001.
			List<ReplacementServer.Request> asked = Stubs.server().requests("api.example", "/teana/common");
			ReplacementServer.Request del = asked.get(asked.size() - 1);
			assertEquals("1512", del.param("cmd"));
			assertEquals(7001, new JSONObject(del.param("rd")).getInt("id"));
		} finally {
			Stubs.command().users.get("10001").put("headimg", head);
		}
	}
	static List<String> trails(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every item is cast to Footprint, so an item of any other type would end the helper
			// with a ClassCastException.
			texts.add(((Footprint) list.getAdapter().getItem(i)).getContent());
		}
		return texts;
	}

	/** Downloads the mood's songs in the first format offered, until the main activity has them, and leaves it. */
	static void downloadAll(MoodViewDC mood, BooleanSupplier handed) throws Exception {
		// Opens the song dialog, selects all songs and starts the download, then picks the first
		// format offered. It waits on handed before going back.
		tap(mood.findViewById(R.id.downloadButton));
		Dialog songs = ShadowDialog.getLatestDialog();
		tap(songs.findViewById(R.id.BtnAllSel));
		tap(songs.findViewById(R.id.BtnDown));
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView0)).performItemClick(null, 0, 0);
		until(handed);
		tap(mood.findViewById(R.id.backBtn));
		settle();
	}

	@Test
	public void footprintsShowTheSongsGotAndTheCommentsWrittenAndLeadToThem() throws Exception {
		SpaceActivity space = openMySpace("alice", "secret1");
		// A song downloaded from a mood leaves a music trail.
		downloadAll(SpaceTest.openMood(space, "今天听的歌 <a href=\"101\">晴天小调</a>"),
				() -> Stubs.server().requests.stream().anyMatch(r -> r.path.equals("/tlcy/content/program.action")));

		MyInfoDC info = infoTab(space);
		tap(info.findViewById(R.id.trackButton));
		settle();
		View page = now();
		ListView list = (ListView) page.findViewById(R.id.dataList);
		until(() -> list.getAdapter() != null && trails(list).contains("收听了<晴天小调>"));
		List<ReplacementServer.Request> asked = Stubs.server().requests("server6.media.example", "/teana/common");
		// The trail list's latest request asks for trailtype 1, the music trails that include the
		// downloaded song.
		assertEquals(1, new JSONObject(asked.get(asked.size() - 1).param("rd")).getInt("trailtype"));

		// Item 1 of the row's chooser plays the song, so the play manager's first entry becomes id
		// 101.
		list.performItemClick(null, 0, 0);
		Dialog choose = ShadowDialog.getLatestDialog();
		((ListView) choose.findViewById(R.id.listView0)).performItemClick(null, 1, 1);
		until(() -> Application.playManager.mainList.size() > 0 && "101".equals(Application.playManager.mainList.get(0).id));
		// Item 0 and then the first format try to download the song again. Because the mood
		// already queued it, the cgDownAddNo dialog appears.
		list.performItemClick(null, 0, 0);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView0)).performItemClick(null, 0, 0);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView0)).performItemClick(null, 0, 0);
		idle();
		// The song is already among the downloads (from the mood), so the main activity refuses it twice.
		dialogSaying(R.string.cgDownAddNo);

		((Spinner) page.findViewById(R.id.selectInfo)).setSelection(1);
		until(() -> trails(list).equals(Arrays.asList("对 晴天小调 发表了评论")));
		list.performItemClick(null, 0, 0);
		until(() -> Application.dcEngine.getNowDC() instanceof CategoryDetailDC);
	}

	@Test
	public void aFootprintOfASongWithOneQualityListsThatQualityAndDownloadsIt() throws Exception {
		follows("10002").add("10004");
		SpaceActivity space = openMySpace("bob", "secret2");
		// Its mac file is missing on the media host: a download as 畅听版 from a mood fails, and its
		// trail offers 清晰版 alone.
		downloadAll(SpaceTest.openMood(space, "老歌 <a href=\"303\">老唱片</a>"),
				() -> Application.downloadManager.isDowning("303", 1) != -1);

		tap(infoTab(space).findViewById(R.id.trackButton));
		settle();
		ListView list = (ListView) now().findViewById(R.id.dataList);
		until(() -> list.getAdapter() != null && trails(list).contains("收听了<老唱片>"));
		int row = trails(list).indexOf("收听了<老唱片>");
		// The trail's date has the form yyyy-MM-dd HH:mm.
		assertTrue(((Footprint) list.getAdapter().getItem(row)).getCreateDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		list.performItemClick(null, row, row);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView0)).performItemClick(null, 0, 0);
		// Only one quality is listed, labelled 清晰版:4K. Picking it registers song 303 at quality 2,
		// and the cgDownAddOk dialog follows.
		ListView qualities = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView0);
		assertEquals(1, qualities.getCount());
		assertEquals("清晰版:4K", ((TextView) qualities.getAdapter().getView(0, null, qualities)).getText().toString());
		qualities.performItemClick(null, 0, 0);
		until(() -> Application.downloadManager.isDowning("303", 2) != -1);
		dialogSaying(R.string.cgDownAddOk);
	}

	@Test
	public void aUsersShopOpensInTheBrowserAndWithoutOneTheAppSaysSo() throws Exception {
		SpaceActivity space = openMySpace("bob", "secret2");
		// On the own space, confirming the shop dialog starts ACTION_VIEW on Bob's shop address.
		tap(space.findViewById(R.id.taobaoBtn));
		dialogSaying("是否打开您的店铺？").findViewById(R.id.BtnOK).performClick();
		Intent browser = shadowOf(space).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://shop.example/bob", browser.getDataString());

		MyInfoDC bobs = visit("carol", "secret3", "10002");
		// A visitor's shop button starts the browser through the application, not through the
		// space activity.
		tap(bobs.findViewById(R.id.musicListButton));
		browser = shadowOf(SpaceActivity.application).getNextStartedActivity();
		assertEquals("http://shop.example/bob", browser.getDataString());

		MyInfoDC alices = visit("carol", "secret3", "10001");
		// Alice has no shop, so her button only shows a toast naming her.
		tap(alices.findViewById(R.id.musicListButton));
		assertEquals("小爱没有开通店铺", ShadowToast.getTextOfLatestToast());
	}
}
