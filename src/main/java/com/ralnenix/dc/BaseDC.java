package com.ralnenix.dc;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.Application;

/**
 * A screen of Application: shown by DCEngine, its clicks go to its manager.
 */
public class BaseDC extends FrameLayout implements View.OnClickListener {

	public Context context;
	public BaseManager manager;
	public int ScreenHeight;
	public int ScreenWidth;
	InputMethodManager inputMethodManager;
	private long lastClickTime = 0;
	public static Typeface typeface = null;

	/**
	 * The layout is inflated into this view before the subclass's fields are set, so they can
	 * look up its views. -1 inflates nothing; the subclass then adds its own views.
	 */
	public BaseDC(Context context, int layoutID, BaseManager manager) {
		super(context);
		this.context = context;
		this.manager = manager;
		if (layoutID != -1)
			inflate(context, layoutID, this);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		ScreenHeight = wm.getDefaultDisplay().getHeight();
		ScreenWidth = wm.getDefaultDisplay().getWidth();
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public BaseDC(Context context, BaseManager manager) {
		this(context, -1, manager);
	}

	/**
	 * False within 500 ms of the last accepted call and while DCEngine runs a transition.
	 */
	public boolean notAnimition() {
		hideInput();
		boolean ret = false;
		if (Math.abs(System.currentTimeMillis() - lastClickTime) > 500) {
			lastClickTime = System.currentTimeMillis();
			ret = Application.dcEngine.notAnimition();
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		if (notAnimition())
			onClicked(v);
	}

	public void onClicked(View v) {
		manager.onClicked(v.getId());
	}

	/**
	 * DCEngine calls this every time the screen is shown.
	 */
	public void onShow() {
		requestFocus();
	}

	public void hideInput() {
		inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	/**
	 * Loaded once and kept in a static field, so all screens share one Typeface.
	 */
	public Typeface getTypeFace() {
		if (typeface == null)
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Ralnenix.ttf");
		return typeface;
	}
}
