/*
 * Drives the space screen through Robolectric. Each test logs in, opens the friend tab with
 * friendTab, and then works its recommendations or one of its searches. It checks the rows that
 * appear and the JSON "rd" body the stub server recorded for the command number involved. The
 * helpers share global state: SpaceActivity.dcEngine decides which screen is in front and whether
 * a slide is running, ShadowDialog's list of shown dialogs is used to find new messages, and the
 * stub server's request log is read newest first. Clicks on the space go through tap, which waits
 * for the engine to settle and leaves the half-second gap between taps. The last test builds the
 * space directly and shows each of several managers' screens in turn.
 */
package com.ralnenix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnenix.dc.AddFriendDC;
import com.ralnenix.dc.MySpaceDC;
import com.ralnenix.dc.Space_BaseDC;
import com.ralnenix.data.Information;
import com.ralnenix.manager.BroadCastViewManager;
import com.ralnenix.manager.CommonManager;
import com.ralnenix.manager.EditBlackListFriendManager;
import com.ralnenix.manager.EditBlackListManager;
import com.ralnenix.manager.EditFriendManager;
import com.ralnenix.manager.FriendEditManager;
import com.ralnenix.manager.GroupAddManager;
import com.ralnenix.manager.GroupCreateManager;
import com.ralnenix.manager.GroupDetailsManager;
import com.ralnenix.manager.GroupEditManager;
import com.ralnenix.manager.GroupInviteManager;
import com.ralnenix.manager.RecommendContentSelectionManager;
import com.ralnenix.manager.RecommendFriendManager;
import com.ralnenix.manager.VerifyViewManager;
import com.ralnenix.stubs.ReplacementServer;
import com.ralnenix.stubs.Stubs;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Finding people in one's own space: the friend tab's recommendations and the three searches. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	static {
		// Touches the stub server when the class loads, so it is in place before any test sends
		// requests; sent later reads the log of this same server.
		Stubs.server();
	}

	/**
	 * The end of the space's screen change: the host shows a ViewAnimator's children without
	 * animating them, so the end of the slide the engine waits for is told here as a device would.
	 */
	static void settle() throws InterruptedException {
		// Only ends a slide that is still running; the wait then covers the case where the engine
		// clears its flag on a later pass rather than inside onAnimationEnd.
		if (!SpaceActivity.dcEngine.notAnimition())
			SpaceActivity.dcEngine.onAnimationEnd(null);
		SpaceTest.until(() -> SpaceActivity.dcEngine.notAnimition());
	}

	/** A tap in the space, which takes one only after its screen change and 0.5 s after the last. */
	static void tap(View v) throws InterruptedException {
		settle();
		// 510 ms is just over the half second the space requires since the last tap; settle comes
		// first because a tap during a screen change would not be taken.
		Thread.sleep(510);
		v.performClick();
		// Idling the main looper runs the work the click posted, such as the screen switch and
		// request callbacks, before the caller inspects any views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Alice opens her space from the main menu and its friend tab. With the guide taken, the
	 * space's four guide pages go by, and the friend tab's own guide takes its two taps on the first
	 * visit; declined, no guide shows.
	 */
	static AddFriendDC friendTab(boolean guide) throws Exception {
		SpaceActivity space = SpaceTest.openSpace(SpaceTest.login("alice", "secret1"));
		MySpaceDC spaceDC = space.mySapce.getMainDC();
		// The guide question appears on opening the space; its OK or Cancel decides whether the
		// guide pages and the tab guide appear at all.
		Dialog question = SpaceTest.dialogSaying(R.string.Newguidelines);
		question.findViewById(guide ? R.id.BtnOK : R.id.BtnCancel).performClick();
		if (guide) {
			// Each of the four pages gets two taps, the same count the friend tab's guide is shown
			// below to need before it hides.
			for (View page : new View[] { spaceDC.guide_button, spaceDC.guide_button1, spaceDC.guide_button2,
					spaceDC.guide_button3 }) {
				tap(page);
				tap(page);
			}
		}
		tap(spaceDC.friendBtn);
		assertEquals(guide ? View.VISIBLE : View.GONE, spaceDC.guide_buttonAddFriend.getVisibility());
		if (guide) {
			tap(spaceDC.guide_buttonAddFriend);
			tap(spaceDC.guide_buttonAddFriend);
			assertEquals(View.GONE, spaceDC.guide_buttonAddFriend.getVisibility());
		}
		// The tab joins the space's container only after the friend button's screen change, so the
		// cast waits until the container's first child really is an AddFriendDC.
		SpaceTest.until(() -> spaceDC.container.getChildCount() > 0 && spaceDC.container.getChildAt(0) instanceof AddFriendDC);
		return (AddFriendDC) spaceDC.container.getChildAt(0);
	}

	/** The screen the space shows now. */
	static View shown() {
		// After a search this is the result screen rather than the tab, which is why result lists
		// are looked up here and not in the tab.
		return SpaceActivity.dcEngine.getContentView().getCurrentView();
	}

	/** Row i of a list, once it is laid out. */
	static View row(ListView list, int i) throws InterruptedException {
		// A ListView creates child views only on layout, so this waits for i + 1 of them;
		// getChildAt counts visible children, which match adapter positions only while the list is
		// at its top.
		SpaceTest.until(() -> list.getChildCount() > i);
		return list.getChildAt(i);
	}

	/**
	 * Reads the row's userName text, which the tests compare with the names the stub server
	 * returns.
	 */
	static String name(View row) {
		return ((TextView) row.findViewById(R.id.userName)).getText().toString();
	}

	/**
	 * Reads the label of the row's follow button, which switches to the followed text once a
	 * follow succeeds.
	 */
	static String button(View row) {
		return ((TextView) row.findViewById(R.id.addBtn)).getText().toString();
	}

	/** How many dialogs were shown so far. */
	static int dialogs() {
		// Taken as a baseline before an action, so that dialogSays(n) ignores every dialog that
		// was already shown before it.
		return ShadowDialog.getShownDialogs().size();
	}

	/** The text of the first dialog shown after the first n that is still up; it then closes with its OK. */
	static String dialogSays(int n) throws InterruptedException {
		// A one-element array lets the lambda hand the found dialog out, since a lambda may only
		// capture effectively final locals.
		Dialog[] found = new Dialog[1];
		SpaceTest.until(() -> {
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			for (int i = n; i < shown.size(); i++) {
				// Requiring isShowing and a message view skips dialogs that were already dismissed
				// and any dialog without that message field.
				if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.message) != null) {
					found[0] = shown.get(i);
					return true;
				}
			}
			return false;
		});
		String text = ((TextView) found[0].findViewById(R.id.message)).getText().toString();
		// The OK is clicked only after any screen change has ended, and the looper is idled
		// afterwards so that whatever the OK posts has run before the caller goes on.
		settle();
		found[0].findViewById(R.id.BtnOK).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return text;
	}

	/** The request of the last command N the server got. */
	static JSONObject sent(int cmd) throws Exception {
		// Every command goes to the same endpoint; requests differ only by their cmd parameter,
		// and their JSON body is carried in rd.
		List<ReplacementServer.Request> all = Stubs.server().requests("api.example", "/teana/common");
		// Walking from the end returns the newest request for the command, so a repeated search or
		// a changed recommendation type is checked by its latest values.
		for (int i = all.size() - 1; i >= 0; i--) {
			if (String.valueOf(cmd).equals(all.get(i).param("cmd"))) {
				return new JSONObject(all.get(i).param("rd"));
			}
		}
		// A missing command fails the test instead of yielding null.
		throw new AssertionError("no cmd " + cmd);
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * With the guide taken, the tab's first list comes from cmd 129 with type "city". Spinner
	 * position 3 asks again with "comments" and yields two rows. Following the first row sends cmd
	 * 107 with the own uid and the row's id. Tapping the second row opens that user's space.
	 */
	@Test
	public void theFriendTabRecommendsUsersOfTheChosenTypeToFollowAndVisit() throws Exception {
		AddFriendDC tab = friendTab(true);
		ListView list = (ListView) tab.findViewById(R.id.resultList);
		assertEquals("卡萝", name(row(list, 0)));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("city", sent(129).getString("recommendtype"));
		assertEquals("alice", sent(129).getString("uname"));

		((Spinner) tab.findViewById(R.id.recommendTypSelectSpn)).setSelection(3);
		// Both conditions are needed because the selection triggers the request asynchronously;
		// checking only the row count could still see the old one-row list.
		SpaceTest.until(() -> "comments".equals(sent129Type()) && list.getAdapter().getCount() == 2);
		assertEquals("黛安", name(row(list, 0)));
		assertEquals("阿博", name(row(list, 1)));

		int n = dialogs();
		row(list, 0).findViewById(R.id.addBtn).performClick();
		assertEquals(text(R.string.addAttentionSucc), dialogSays(n));
		assertEquals("10001", sent(107).getString("uid"));
		assertEquals("10004", sent(107).getString("targetid"));
		SpaceTest.until(() -> button(list.getChildAt(0)).equals(text(R.string.PayCloseAttentionText)));

		// Kept so the wait below can tell the newly opened space from the own one, since both are
		// MySpaceDC.
		View own = shown();
		list.performItemClick(row(list, 1), 1, 1);
		SpaceTest.until(() -> shown() instanceof MySpaceDC && shown() != own
				&& ((CommonManager) ((MySpaceDC) shown()).manager).getUserInfo() != null);
		assertEquals("阿博", ((CommonManager) ((MySpaceDC) shown()).manager).getUserInfo().getNickName());
	}

	/**
	 * Gives the recommendation type of the newest cmd 129 request for polling; a JSON failure
	 * yields null so the wait keeps trying.
	 */
	private static String sent129Type() {
		try {
			return sent(129).getString("recommendtype");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * An exact search by user name sends cmd 130 with that name and a page count of "10";
	 * following the single result targets user 10002.
	 */
	@Test
	public void exactSearchListsTheUserToFollow() throws Exception {
		AddFriendDC tab = friendTab(false);
		tap(tab.findViewById(R.id.exactSearchBtn));
		((EditText) tab.findViewById(R.id.userNameEdit)).setText("bob");
		tap(tab.findViewById(R.id.searchBtn));
		// The results replace the tab as the screen in front, so the list is found there.
		ListView list = (ListView) shown().findViewById(R.id.resultList);
		assertEquals("阿博", name(row(list, 0)));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("bob", sent(130).getString("uname"));
		assertEquals("10", sent(130).getString("pagecount"));

		int n = dialogs();
		row(list, 0).findViewById(R.id.addBtn).performClick();
		assertEquals(text(R.string.addAttentionSucc), dialogSays(n));
		assertEquals("10002", sent(107).getString("targetid"));
		SpaceTest.until(() -> button(list.getChildAt(0)).equals(text(R.string.PayCloseAttentionText)));
	}

	/**
	 * A nickname without a match shows the no-match dialog and leads back to the search form. A
	 * found user, once followed, reads as followed when the same search runs again, and the
	 * request carries the asker's id.
	 */
	@Test
	public void aSearchWithoutMatchSaysSoAndReturnsAndAFollowedUserFoundAgainReadsFollowed() throws Exception {
		AddFriendDC tab = friendTab(false);
		tap(tab.findViewById(R.id.exactSearchBtn));
		View search = shown();
		((EditText) tab.findViewById(R.id.nickNameEdit)).setText("没有这个人");
		int none = dialogs();
		tap(tab.findViewById(R.id.searchBtn));
		assertEquals(text(R.string.findnomatchingresult), dialogSays(none));
		// The return to the search form comes only after the dialog's OK, so the check waits for
		// it.
		SpaceTest.until(() -> shown() == search);

		// The tab's own search tells the server who asks, so carol, once followed, reads 已关注.
		((EditText) tab.findViewById(R.id.nickNameEdit)).setText("卡萝");
		tap(tab.findViewById(R.id.searchBtn));
		ListView list = (ListView) shown().findViewById(R.id.resultList);
		int n = dialogs();
		row(list, 0).findViewById(R.id.addBtn).performClick();
		assertEquals(text(R.string.addAttentionSucc), dialogSays(n));
		// The result screen's left button leads back to the tab, whose field still holds the
		// nickname, so searchBtn below repeats the same search.
		tap(((com.ralnenix.dc.FindFriendResultDC) shown()).findViewById(R.id.leftButton));
		tap(tab.findViewById(R.id.searchBtn));
		ListView again = (ListView) shown().findViewById(R.id.resultList);
		assertEquals(text(R.string.PayCloseAttentionText), button(row(again, 0)));
		assertEquals("10001", sent(130).getString("id"));
	}

	/**
	 * The condition search takes gender and province from spinners and starts from the space's own
	 * add button, which carries the search label in this mode; cmd 131 carries the city as
	 * province and city joined by a hyphen, with unset age and online sent as empty strings.
	 */
	@Test
	public void conditionSearchFromTheSpacesButtonSendsTheChosenFilters() throws Exception {
		AddFriendDC tab = friendTab(false);
		tap(tab.findViewById(R.id.conditionSearchBtn));
		((Spinner) tab.findViewById(R.id.genderSpn)).setSelection(2);
		Spinner province = (Spinner) tab.findViewById(R.id.provinceSpn);
		province.setSelection(1);
		// Idling runs the spinner's selection callbacks before the selected item is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("北京", province.getSelectedItem().toString());
		MySpaceDC space = (MySpaceDC) SpaceActivity.application.mySapce.getMainDC();
		assertEquals(text(R.string.userSearchTxt), space.addBtn.getText().toString());
		tap(space.addBtn);
		ListView list = (ListView) shown().findViewById(R.id.resultList);
		assertEquals("黛安", name(row(list, 0)));
		assertEquals(1, list.getAdapter().getCount());
		JSONObject rd = sent(131);
		assertEquals("女", rd.getString("sex"));
		assertEquals("北京-东城", rd.getString("city"));
		assertEquals("", rd.getString("age"));
		assertEquals("", rd.getString("online"));
		assertEquals("10001", rd.getString("id"));
	}

	/**
	 * With no filter chosen, the search button only shows a toast asking for one.
	 */
	@Test
	public void conditionSearchWithNoFilterAsksForOne() throws Exception {
		AddFriendDC tab = friendTab(false);
		tap(tab.findViewById(R.id.conditionSearchBtn));
		tap(((MySpaceDC) SpaceActivity.application.mySapce.getMainDC()).addBtn);
		assertEquals(text(R.string.searchTipTxt), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * An interest search sends cmd 132 with the food text and an empty singer. The first request
	 * asks for 10 and fills ten rows plus a footer. The footer's button asks again with "20"; the
	 * 11 rows returned then replace the footer.
	 */
	@Test
	public void interestSearchListsTenMatchingUsersAndMoreOnDemand() throws Exception {
		AddFriendDC tab = friendTab(false);
		tap(tab.findViewById(R.id.interestSearchBtn));
		((EditText) tab.findViewById(R.id.favoriteFoodEdit)).setText("烤");
		tap(tab.findViewById(R.id.searchBtn));
		ListView list = (ListView) shown().findViewById(R.id.resultList);
		assertEquals("卡萝", name(row(list, 0)));
		assertEquals("烤", sent(132).getString("likefood"));
		assertEquals("", sent(132).getString("likesinger"));
		assertEquals("10", sent(132).getString("pagecount"));
		assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals(1, list.getFooterViewsCount());

		ListAdapter rows = list.getAdapter();
		// The footer sits at the adapter's last position; getView builds it, and its first child
		// is the button that loads more.
		View more = ((ViewGroup) rows.getView(rows.getCount() - 1, null, list)).getChildAt(0);
		more.performClick();
		SpaceTest.until(() -> list.getFooterViewsCount() == 0 && list.getAdapter().getCount() == 11);
		assertEquals("20", sent(132).getString("pagecount"));
	}

	/**
	 * Builds the space with login extras instead of logging in. Each manager gets initData and
	 * initDC, extra data where it takes some, and then showDC between two settles. The test checks
	 * that the screen in front belongs to that manager.
	 */
	@Test
	public void theScreensNothingOpensShowInTheSpace() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SpaceActivity.class).putExtra("loginid", "10001")
				.putExtra("loginname", "alice");
		SpaceActivity space = Robolectric.buildActivity(SpaceActivity.class, open).setup().get();
		VerifyViewManager verify = new VerifyViewManager(space);
		BroadCastViewManager broadcast = new BroadCastViewManager(space);
		CommonManager[] screens = { new GroupCreateManager(space), new GroupEditManager(space),
				new GroupDetailsManager(space), new GroupInviteManager(space), new GroupAddManager(space),
				new EditBlackListManager(space), new EditBlackListFriendManager(space), new EditFriendManager(space),
				new FriendEditManager(space), new RecommendFriendManager(space), new RecommendContentSelectionManager(space),
				verify, broadcast };
		for (CommonManager screen : screens) {
			screen.initData();
			screen.initDC();
			// The broadcast screen's String overload supplies the text that is checked at the end,
			// and the verify screen's overload takes an Information.
			if (screen == broadcast)
				broadcast.initData("系统广播");
			if (screen == verify) {
				Information message = new Information();
				message.setUserName("bob");
				message.setContent("我是阿博");
				verify.initData(message);
			}
			// Settling before showDC keeps the new screen from arriving during the previous slide,
			// and settling after it lets shown() return the new screen.
			settle();
			screen.showDC();
			settle();
			assertSame(screen, ((Space_BaseDC) shown()).manager);
		}
		// The broadcast screen is the last one in the array, so it is the one still in front.
		assertEquals("系统广播", ((TextView) shown().findViewById(R.id.msgcntnt)).getText().toString());
	}
}
