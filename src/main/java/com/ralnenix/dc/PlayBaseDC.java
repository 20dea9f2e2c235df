/*
 * Base for screen panels built on a FrameLayout tied to PlayApplication. It inflates a layout
 * unless the resource is -1, records the screen size, and sends clicks to the subclass's onClicked
 * only after a 500 ms debounce. Touches and clicks also hide the soft keyboard. isShown is
 * overridden to report a flag set by setShown instead of the view's real visibility.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.player.PlayApplication;

public abstract class PlayBaseDC extends FrameLayout implements View.OnClickListener {
    boolean mIsShown = false;

    public PlayApplication context;

    public PlayBaseDC(PlayApplication context, int resource) {
        super(context);

        this.context = context;
        // A resource of -1 means the subclass builds its own content and nothing is inflated.
        if (resource != -1)
            inflate((Context) context, resource, (ViewGroup) this);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        ScreenHeight = wm.getDefaultDisplay().getHeight();
        ScreenWidth = wm.getDefaultDisplay().getWidth();
        // Fetched once here. hideInput depends on it, and that runs on every touch and click.
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public int ScreenHeight, ScreenWidth;

    long lastClickTime = 0;

    InputMethodManager inputMethodManager;

    public boolean notAnimition() {

        hideInput();

        long timeD = System.currentTimeMillis() - lastClickTime;
        boolean ret;
        // Math.abs also rejects a click when the clock has moved backwards by 500 ms or less. A
        // rejected click does not update lastClickTime, so clicks at 1000, 1300 and 1600 ms pass,
        // fail, then pass, because 1600 is 600 ms after 1000.
        if (Math.abs(timeD) > 500) {
            ret = true;
            lastClickTime = System.currentTimeMillis();
        } else {
            ret = false;
        }

        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Requests garbage collection and hides the keyboard on every touch, then keeps the normal
        // touch handling.
        System.gc();
        hideInput();
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        if (notAnimition())
            onClicked(v);
    }

    public abstract void onClicked(View v);

    public void onShow() {
        requestFocus();
        setEnabled(true);
        setClickable(true);
    }

    public void setShown(boolean isShown) {
        mIsShown = isShown;
    }

    @Override
    public boolean isShown() {
        return mIsShown;
    }

    public void hideInput() {
        inputMethodManager.hideSoftInputFromWindow(this.getWindowToken(), 0); // 隐藏键盘
    }

    /**
     * Static, so the font is loaded from assets once and shared by all panels.
     */
    public static Typeface typeface = null;

    public Typeface getTypeFace() {
        if (typeface == null)
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Ralnenix.ttf");

        // Logs the typeface and its bold and italic flags on every call.
        LogInfo.LogOut("typeface:" + typeface + "\t" + typeface.isBold() + "\t" + typeface.isItalic());

        return typeface;
    }

}
