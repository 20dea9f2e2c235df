package com.ralnenix.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.ralnenix.dc.BaseDC;
import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.R;

import java.util.Stack;

/**
 * Swaps the screens of Application in one container that holds one view at rest. showDC is the
 * managers' way: mode 0 shows a home screen with a fade, 1 enters (new view from the right), 2
 * goes back (new view from the left). When the transition ends the managers get their lifecycle
 * message (BaseManager.MSG_*) and clicks are enabled again.
 */
public class DCEngine {

	private static final int[] IN = { R.anim.fadein, R.anim.slideinright, R.anim.slideinleft };
	private static final int[] OUT = { 0, R.anim.slideoutleft, R.anim.slideoutright };

	/** DCs entered through enterDC; back() and quit() move only among these. */
	private Stack<BaseDC> stack = new Stack<BaseDC>();
	private FrameLayout container;
	private Handler handler = new Handler(Looper.getMainLooper());
	private int transitions = 0;

	public boolean isClickEnabled = true;
	public Context context;

	public enum AnimationStyle {
		fromBottom,// 由下到上
		fromLeft,
		fromTop,
		fromRight, // 左边框进入
		fromCenter, // 中间出来
		fromAlpha, // 淡淡的出来
		none
	}

	public DCEngine(Context c) {
		context = c;
		container = new FrameLayout(c);
	}

	public View getContentView() {
		return container;
	}

	/**
	 * The splash: the only child, shown with no transition and no message.
	 */
	public void setInitDC(View v) {
		container.removeAllViews();
		container.addView(v);
	}

	/**
	 * from may be null (nothing shown yet). from == to is a move inside one manager: it gets 1005
	 * on enter, 1004 on back, 1000 on a home show.
	 */
	public void showDC(BaseDC dc, int mode, final BaseManager from, final BaseManager to) {
		if (dc == null)
			return;
		stack.clear();
		final int toMsg = from == to ? (mode == 1 ? BaseManager.MSG_ENTER_SELF_END
				: mode == 2 ? BaseManager.MSG_BACK_SELF_END : BaseManager.MSG_ENTER_IN_END)
				: mode == 2 ? BaseManager.MSG_BACK_IN_END : BaseManager.MSG_ENTER_IN_END;
		final int fromMsg = mode == 2 ? BaseManager.MSG_BACK_OUT_END : BaseManager.MSG_ENTER_OUT_END;
		show(dc, mode, new Runnable() {
			public void run() {
				if (from != null && from != to)
					from.sendEmptyMessage(fromMsg);
				if (to != null)
					to.sendEmptyMessage(toMsg);
			}
		});
	}

	/**
	 * Clicks stay blocked until the transition's time has passed, whether or not the animation
	 * is drawn; then the end runs.
	 */
	private void show(BaseDC dc, int mode, final Runnable end) {
		isClickEnabled = false;
		transitions++;
		long time = 0;
		View now = container.getChildAt(0);
		if (now != dc) {
			container.clearDisappearingChildren();
			if (dc.getParent() != null)
				((ViewGroup) dc.getParent()).removeView(dc);
			if (now != null && mode >= 0 && OUT[mode] != 0)
				now.startAnimation(AnimationUtils.loadAnimation(context, OUT[mode]));
			container.removeAllViews();
			container.addView(dc);
			if (mode >= 0) {
				Animation in = AnimationUtils.loadAnimation(context, IN[mode]);
				dc.startAnimation(in);
				time = in.getDuration();
			}
		}
		dc.onShow();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (--transitions == 0)
					isClickEnabled = true;
				if (end != null)
					end.run();
			}
		}, time);
	}

	/** fromLeft enters (from the right, as Space_DCEngine), fromRight goes back, none cuts. */
	private int mode(AnimationStyle aStyle) {
		return aStyle == AnimationStyle.fromLeft ? 1 : aStyle == AnimationStyle.fromRight ? 2
				: aStyle == AnimationStyle.none ? -1 : 0;
	}

	public boolean notAnimition() {
		return isClickEnabled;
	}

	public BaseDC getNowDC() {
		View now = container.getChildAt(0);
		return now instanceof BaseDC ? (BaseDC) now : null;
	}

	public boolean isShowDC(BaseDC dc) {
		return getNowDC() == dc;
	}

	/**
	 * Managers navigate with showDC before they call back(), and showDC clears the stack, so this
	 * moves only from a DC entered by enterDC. It does not move while a transition runs.
	 */
	public boolean back(AnimationStyle aStyle) {
		if (isClickEnabled && stack.size() > 1) {
			stack.pop();
			show(stack.peek(), mode(aStyle), null);
		}
		return true;
	}

	public void quit(AnimationStyle aStyle) {
		if (isClickEnabled && stack.size() > 1) {
			stack.setSize(1);
			show(stack.peek(), mode(aStyle), null);
		}
	}

	public boolean enterDC(BaseDC dc, AnimationStyle aStyle) {
		if (!isClickEnabled || dc == null || getNowDC() == dc)
			return false;
		if (stack.isEmpty() && getNowDC() != null)
			stack.push(getNowDC());
		stack.remove(dc);
		stack.push(dc);
		show(dc, mode(aStyle), null);
		return true;
	}

	public void removeLastDC() {
		if (stack.size() > 1)
			stack.remove(stack.size() - 2);
	}

	public void setMainDC(BaseDC maindc) {
		stack.clear();
		stack.push(maindc);
		show(maindc, 0, null);
	}
}
