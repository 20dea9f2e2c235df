/*
 * Exercises the app's custom dialogs, spinner, seek bar and slider inside a bare Activity. Each
 * test drives a widget with clicks, item picks or synthetic touch events. Whatever the listeners
 * receive is recorded in calls, whose toString is compared with expected lists such as "[ok]" or
 * "[20, -20, 0]".
 */
package com.ralnenix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnenix.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private Activity activity;
	/**
	 * JUnit makes a fresh instance for each test, so this list starts empty every time.
	 */
	private final List<Object> calls = new ArrayList<Object>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void click(android.app.Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		// Runs posted main-thread work, such as a dismiss, before the test checks isShowing.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pick(ListView list, int position) {
		// Builds a fresh row from the adapter and reports it clicked, with the position also used
		// as its id, which fires the item click listener.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void dialogButtonRunsListenerThenCloses() {
		TlcyDialog dialog = new TlcyDialog(activity);
		dialog.setTitle(R.string.hint);
		dialog.setPositiveMethod("好", null, new TlcyDialog.TlcyDialogListener() {
			public void onClick() {
				calls.add("ok");
			}
		}, null);
		dialog.show();
		// The listener runs first, and then the dialog closes.
		click(dialog, R.id.BtnOK);
		assertEquals("[ok]", calls.toString());
		assertFalse(dialog.isShowing());

		dialog.show();
		click(dialog, R.id.BtnCancel);
		assertFalse("a null listener still closes", dialog.isShowing());

		// With the flag off, a button no longer closes the dialog.
		dialog.setDissmissFlag(false);
		dialog.show();
		click(dialog, R.id.BtnOK);
		assertTrue(dialog.isShowing());
	}

	@Test
	public void dialogItemClickReachesListener() {
		final TlcyDialog dialog = new TlcyDialog(activity);
		dialog.setNoButton();
		dialog.setItems(new String[] { "拍照", "相册" }, new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				calls.add(position);
				dialog.dismiss();
			}
		});
		dialog.show();
		// Picks the second entry; the listener does the dismissing itself.
		pick((ListView) dialog.findViewById(R.id.listView0), 1);
		assertEquals("[1]", calls.toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void tipDialogWorksWithoutParentOnScreen() {
		// A null parent view is allowed, and both message fields exist right after construction.
		final TlcyTipDialog dialog = new TlcyTipDialog(null, activity);
		assertNotNull(dialog.editMessage);
		assertNotNull(dialog.editBigMessage);
		dialog.setPositiveMethod("确定", "取消", new View.OnClickListener() {
			public void onClick(View v) {
				calls.add("ok");
				dialog.cancleDialog();
			}
		}, null);
		dialog.show();
		assertTrue(dialog.isShowing());
		click(dialog, R.id.BtnOK);
		assertEquals("[ok]", calls.toString());
		assertFalse(dialog.isShowing());

		TlcyTipDialog detached = new TlcyTipDialog(new View(activity), activity, 1);
		detached.setOnlyOkPositiveMethod(null);
		detached.show();
		click(detached, R.id.BtnOK);
		assertFalse("a null listener closes it", detached.isShowing());
	}

	@Test
	public void spinnerPicksFromItsList() {
		TlcySpinner spinner = new TlcyActiveSpinner(activity, null);
		assertEquals("-1", spinner.getSelectedValue());
		spinner.init(new String[] { "请选择面额", "50元" }, new String[] { "-1", "50" }, 0);
		spinner.setListener(new TlcySpinner.OnTlcySpinnerSelectedListener() {
			public void onSelected(int pos) {
				calls.add(pos);
			}
		});
		// The click opens a TlcyDialog listing the labels, found as the latest dialog.
		spinner.performClick();
		TlcyDialog list = (TlcyDialog) ShadowDialog.getLatestDialog();
		pick((ListView) list.findViewById(R.id.listView0), 1);
		// Picking item 1 sets both the value "50" and the label "50元", tells the listener and
		// closes the list.
		assertEquals("50", spinner.getSelectedValue());
		assertEquals("50元", spinner.getText().toString());
		assertEquals("[1]", calls.toString());
		assertFalse(list.isShowing());
	}

	private static void touch(View view, int action, float x, float y) {
		// Down and event times are both 0 and no meta state is set; only the action and position
		// matter.
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void seekBarReportsPercentOfTouch() {
		TlcySeekBar bar = new TlcySeekBar(activity, null);
		bar.init(R.drawable.playerprocessdownload, R.drawable.playerprocessdownload, R.drawable.playerprocessfing);
		bar.setOnSeekListener(new TlcySeekBar.OnSeekListener() {
			public void onSeek(int percent) {
				calls.add(percent);
			}
		});
		bar.layout(0, 0, 200, 20);
		touch(bar, MotionEvent.ACTION_DOWN, 10, 10);
		// With the bar 200 px wide, the up at x 50 reports 50 / 200 = 25 percent; the down before
		// it reports nothing.
		touch(bar, MotionEvent.ACTION_UP, 50, 10);
		bar.setIsCanSeek(false);
		// With seeking off, the up at x 150, which would give 75, reports nothing.
		touch(bar, MotionEvent.ACTION_UP, 150, 10);
		assertEquals("[25]", calls.toString());
	}

	@Test
	public void sliderMapsItsHeightToGain() {
		TlcySlider slider = new TlcySlider(activity, null);
		slider.init(R.drawable.bg1, R.drawable.bg2, R.drawable.equafine);
		slider.setOnSeekListener(new TlcySlider.OnTlcySliderListener() {
			public void onSeek(int value, TlcySlider s) {
				calls.add(value);
			}
		});
		// Laid out at its own seek size, so touches can span its full height.
		slider.layout(0, 0, slider.getSeekWidth(), slider.getSeekHeight());
		// The top (y 0) gives 20, the full height gives -20 and half the height gives 0, so gain
		// falls from +20 to -20 going down.
		touch(slider, MotionEvent.ACTION_DOWN, 5, 0);
		touch(slider, MotionEvent.ACTION_MOVE, 5, slider.getSeekHeight());
		touch(slider, MotionEvent.ACTION_UP, 5, slider.getSeekHeight() / 2);
		assertEquals("[20, -20, 0]", calls.toString());
	}
}
