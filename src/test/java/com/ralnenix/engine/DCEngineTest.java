/*
 * Drives DCEngine, which swaps screen views (DCs) inside a content view and tells their managers
 * about each swap with message codes. A fresh engine is made before each test and stored in
 * Application.dcEngine, so that app code reaches the same one. Transitions run on Robolectric's
 * paused main looper, so idle() advances past them before results are read. While a transition
 * runs, notAnimition is false and clicks are dropped.
 */
package com.ralnenix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ralnenix.dc.AboutDC;
import com.ralnenix.dc.BaseDC;
import com.ralnenix.dc.MainDC;
import com.ralnenix.manager.AboutManager;
import com.ralnenix.manager.BaseManager;
import com.ralnenix.manager.MainManger;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DCEngineTest {

	static {
		// The stub server is started in a static block, so it is running before any test of this
		// class.
		com.ralnenix.stubs.Stubs.server();
	}

	Context context = RuntimeEnvironment.getApplication();
	DCEngine engine;

	@Before
	public void setUp() {
		// Application.dcEngine is static, so the engine is replaced before every test, and no
		// screen stack carries over from the previous test.
		engine = Application.dcEngine = new DCEngine(context);
	}

	/** Past every transition (500 ms). */
	static void idle() {
		// Advancing the paused looper by one second runs every queued and delayed task, enough to
		// finish a 500 ms transition.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void aboutSlidesInAndBackReturnsOneScreen() {
		Application.mainManger = new MainManger(context);
		Application.aboutManager = new AboutManager(context);
		MainDC main = (MainDC) Application.mainManger.getMainDC();
		engine.showDC(main, 0, Application.mainManger, Application.mainManger);
		Application.currentManager = Application.mainManger;
		idle();

		// main to main, as another process asks: same view, shown again
		Configs.isLogin = true;
		// Showing the DC that is already current adds no second child; the login button's text is
		// read again from Configs.isLogin, which is why the flag is set just before.
		engine.showDC(main, 0, Application.mainManger, Application.mainManger);
		assertEquals(1, ((ViewGroup) engine.getContentView()).getChildCount());
		assertEquals("注  销", ((Button) main.findViewById(R.id.mainIconLogin)).getText().toString());
		Configs.isLogin = false;
		idle();

		Application.toManager(Application.TO_ABOUT);
		AboutDC about = Application.aboutManager.aboutDC;
		// toManager makes the new DC current at once, before its slide-in ends.
		assertSame(about, engine.getNowDC());
		assertFalse(engine.notAnimition());
		idle();
		assertTrue(engine.notAnimition());
		assertNull(Application.mainManger.mainDC); // 1001: main dropped its view

		about.findViewById(R.id.back).performClick();
		idle();
		assertTrue(engine.getNowDC() instanceof MainDC); // back moved one screen, not two
		assertNull(Application.aboutManager.aboutDC); // 1003: about released its view

		// a click while the screen slides in is dropped
		Application.toManager(Application.TO_ABOUT);
		about = Application.aboutManager.aboutDC;
		about.findViewById(R.id.back).performClick();
		idle();
		assertSame(about, engine.getNowDC());
		assertNotNull(Application.aboutManager.aboutDC);
	}

	/**
	 * Records each message code its manager receives, in order, to check which codes the engine
	 * sends to which manager.
	 */
	static class Recorder extends BaseManager {
		List<Integer> got = new ArrayList<Integer>();

		Recorder(Context context) {
			super(context);
		}

		@Override
		public void handleMessage(Message msg) {
			got.add(msg.what);
		}
	}

	/**
	 * Counts onShow calls, to check how often each DC is shown.
	 */
	static class CountingDC extends BaseDC {
		int shows;

		CountingDC(Context context, BaseManager manager) {
			super(context, manager);
		}

		@Override
		public void onShow() {
			shows++;
		}
	}

	@Test
	public void messagesForEachModeAndDirection() {
		Recorder a = new Recorder(context), b = new Recorder(context);
		CountingDC dcA = new CountingDC(context, a), subA = new CountingDC(context, a);
		CountingDC dcB = new CountingDC(context, b);
		// The first view is a plain View and no DC, so nothing is current yet.
		engine.setInitDC(new View(context));
		assertNull(engine.getNowDC());

		// Trace of the calls below: show (mode 0) sends 1000 to a; a to b in mode 1 sends 1001 to
		// a and 1000 to b; b back to a in mode 2 sends 1003 to b and 1002 to a; a to its own subA
		// in mode 1 sends 1005; mode 2 within a sends 1004; mode 0 within a sends 1000 again.
		engine.showDC(dcA, 0, null, a);
		idle();
		engine.showDC(dcB, 1, a, b);
		idle();
		engine.showDC(dcA, 2, b, a);
		idle();
		engine.showDC(subA, 1, a, a);
		idle();
		engine.showDC(dcA, 2, a, a);
		idle();
		engine.showDC(dcA, 0, a, a);
		assertFalse(engine.notAnimition()); // no animation, still released after
		idle();
		assertTrue(engine.notAnimition());
		// The null DC and a.back() add no message and leave dcA current, as the asserts below
		// show.
		engine.showDC(null, 1, a, b);
		a.back();
		idle();

		assertEquals("[1000, 1001, 1002, 1005, 1004, 1000]", a.got.toString());
		assertEquals("[1000, 1003]", b.got.toString());
		// dcA was shown four times: at each of the three modes it was the target of, and once more
		// at the mode 0 call.
		assertEquals(4, dcA.shows);
		assertSame(dcA, engine.getNowDC());

		// a view still held by another parent is taken over
		new FrameLayout(context).addView(dcB);
		engine.showDC(dcB, 1, a, b);
		assertSame(dcB, engine.getNowDC());
		assertEquals(1, ((ViewGroup) engine.getContentView()).getChildCount());
	}
}
