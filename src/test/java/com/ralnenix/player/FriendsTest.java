package com.ralnenix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnenix.dc.AddFriendDC;
import com.ralnenix.dc.MainDC;
import com.ralnenix.dc.MySpaceDC;
import com.ralnenix.stubs.Stubs;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Finding people in one's own space: the friend tab's recommendations and the three searches. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	static {
		Stubs.server();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** A tap in the space, which takes one only after its screen change's animation and 0.5 s after the last. */
	static void tap(View v) throws InterruptedException {
		waitFor(() -> SpaceActivity.dcEngine.notAnimition());
		Thread.sleep(510);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Alice logs in on the main menu, opens her space and its friend tab, past the first visit's guide. */
	static AddFriendDC friendTab() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = StartTest.launch();
		MainDC main = StartTest.waitForMainMenu(app);
		main.findViewById(R.id.mainIconLogin).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View login = Application.dcEngine.getNowDC();
		((EditText) login.findViewById(R.id.lgUsername)).setText("alice");
		((EditText) login.findViewById(R.id.lgPassword)).setText("secret1");
		login.findViewById(R.id.lgLogin).performClick();
		waitFor(() -> Configs.isLogin && Application.dcEngine.getNowDC() instanceof MainDC);
		Application.dcEngine.getNowDC().findViewById(R.id.mainIconMySpace).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(SpaceActivity.class.getName(), open.getComponent().getClassName());
		SpaceActivity space = Robolectric.buildActivity(SpaceActivity.class, open).setup().get();
		MySpaceDC spaceDC = (MySpaceDC) space.mySapce.getMainDC();
		com.ralnenix.data.MyBasicInfo TEMP = new com.ralnenix.data.MyBasicInfo(); TEMP.setId("10001"); space.mySapce.setUserInfo(TEMP); // TEMP until cmd 101
		waitFor(() -> space.mySapce.getUserInfo() != null);
		tap(spaceDC.friendBtn);
		assertEquals(View.VISIBLE, spaceDC.guide_buttonAddFriend.getVisibility());
		tap(spaceDC.guide_buttonAddFriend);
		tap(spaceDC.guide_buttonAddFriend);
		waitFor(() -> spaceDC.container.getChildCount() > 0 && spaceDC.container.getChildAt(0) instanceof AddFriendDC);
		return (AddFriendDC) spaceDC.container.getChildAt(0);
	}

	@Test
	public void theFriendTabRecommendsUsersOfTheChosenType() throws Exception {
		AddFriendDC tab = friendTab();
		ListView list = (ListView) tab.findViewById(R.id.resultList);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("卡萝", ((TextView) row.findViewById(R.id.userName)).getText().toString());
	}
}
