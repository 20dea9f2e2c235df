/*
 * Base for full-screen FrameLayout screens. It can inflate a layout, records the screen size,
 * hides the soft keyboard on touches and clicks, and filters out rapid repeat clicks before
 * passing them to the subclass's onClicked.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.ralnenix.player.KalaApplication;

public abstract class PlayKalaBaseDC extends FrameLayout implements
		View.OnClickListener {


	public int ScreenWidth;
	public int ScreenHeight;
	InputMethodManager inputMethodManager;
	public PlayKalaBaseDC(KalaApplication context, int resource) {
		super(context);	
		this.context = context;
		// A resource of -1 builds an empty container for the subclass to fill.
		if(resource != -1)
			inflate(context, resource, this);
		WindowManager wm1 = (WindowManager) context.getSystemService("window");
		ScreenHeight = wm1.getDefaultDisplay().getHeight();
		ScreenWidth = wm1.getDefaultDisplay().getWidth();
		inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	long lastClickTime = 0;
	
	/**
	 * Returns true, and restarts the 500 ms window, only if more than 500 ms have passed since the
	 * last accepted click. For example, after a click accepted at 1000, a click at 1300 is dropped
	 * and one at 1600 passes, because dropped clicks do not move lastClickTime.
	 */
	public boolean notAnimition(){	
		hideInput();
		if(Math.abs(System.currentTimeMillis() - lastClickTime) > 500){
			lastClickTime = System.currentTimeMillis();
			return true;
		}
		return false;		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.gc();
		hideInput();
		return super.onTouchEvent(event);
	}
	
	public KalaApplication context;
	public abstract void onClicked(View v) ;
	@Override
	public void onClick(View v) {
		if(notAnimition())
			onClicked(v);
	}

	public void onShow() {
		requestFocus();
		setEnabled(true);
		setClickable(true);
	}
	
	boolean mIsShown = false;

	public void setShown(boolean b) {
		mIsShown = b;
	}
	
	@Override
	public boolean isShown() {
		return  mIsShown;
	}
	
	public void hideInput(){
		inputMethodManager.hideSoftInputFromWindow(getWindowToken(),0);
	}
}
