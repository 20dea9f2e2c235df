/*
 * Provides a base FrameLayout for space screens that inflates an optional layout (-1 means none),
 * records the default display's height and width, and sends clicks to the manager by view id.
 * Touches and clicks pass through one shared 500 ms debounce, which also asks
 * SpaceActivity.dcEngine.notAnimition. Input within 500 ms of the last accepted event, or while
 * that check returns false, is dropped.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.common.Constants;
import com.ralnenix.manager.CommonManager;
import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.SpaceActivity;

/**
 * 空间 对数据的显示 数据结构
 */
public abstract class Space_BaseDC extends FrameLayout implements View.OnClickListener
{

	public Context context;
	public int ScreenHeight;
	public int ScreenWidth;
	public Space_BaseManager manager;
	InputMethodManager inputMethodManager;
	public static Typeface typeface = null;

	public Space_BaseDC(Context context, int layoutID, Space_BaseManager manager2)
	{
		super(context);
		this.context = context;
		this.manager = manager2;
		if (layoutID != -1)
		{
			inflate(context, layoutID, this);
		}
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		ScreenHeight = wm.getDefaultDisplay().getHeight();
		ScreenWidth = wm.getDefaultDisplay().getWidth();
		inputMethodManager = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
	}
	public Space_BaseDC(Context context, Space_BaseManager manager2)
	{
		this(context, -1, manager2);
	}
	private long lastClickTime = 0;
	public  boolean notAnimition() {
		hideInput();
		boolean ret = false;
		// Math.abs makes a clock set backwards count as elapsed time. The timestamp is updated
		// before the engine check, so even a rejected check restarts the 500 ms window.
		if (Math.abs(System.currentTimeMillis() - lastClickTime) > 500) {
			lastClickTime = System.currentTimeMillis();
			
				ret = SpaceActivity.dcEngine.notAnimition();
		}
		return ret;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		hideInput();
		if (notAnimition()) {
			return super.onTouchEvent(event);
		}
		// Returning true consumes the filtered-out touch so it goes no further.
		return true;
	}
	
	@Override
	public void onClick(View v) {
		if (notAnimition()) {
			onClicked(v);
		} 
	}
	
	public void onClicked(View v)
	{
		manager.onClicked(v.getId());
	}

	public void onShow()
	{
		// The update-type merge runs only on repeat shows, because mIsShown becomes true at the
		// end of the first call; it folds this manager's type into the parent's through
		// Constants.addUpdateType.
		if (mIsShown && manager instanceof CommonManager)
		{
			CommonManager pManager = (CommonManager) manager;
			if (pManager.getParentManager() != null)
			{
				int types = pManager.getParentManager().getUpdateType();
				types = Constants.addUpdateType(types,
						pManager.getUpdateType());
				pManager.getParentManager().setUpdateType(types);
			}
		}
		Message message = new Message();
		message.what = 61466;
		manager.sendMessage(message);
		mIsShown = true;
	}

	boolean mIsShown = false;

	public void setShown(boolean shown)
	{
		mIsShown = shown;
	}

	public boolean isShown()
	{
		return mIsShown;
	}

	public void hideInput()
	{
		inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	public boolean onBack()
	{
		return true;
	}

	public Typeface getTypeFace()
	{
		// Loaded once into a static field, so every instance shares one font.
		if (typeface == null)
			typeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/Ralnenix.ttf");
		LogInfo.LogOut("typeface:" + typeface + "\t" + typeface.isBold()
				+ "\t" + typeface.isItalic());
		return typeface;
	}
}
