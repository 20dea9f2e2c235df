/*
 * Manages a stack of Space_BaseDC screens, showing one at a time inside a single ViewAnimator
 * returned by getContentView. setMainDC must run first: it resets the stack and the animator to
 * one bottom entry. Each later transition assumes the animator holds one child at index 0, adds
 * the new screen as child 1, displays it, then removes child 0. enterDC pushes, back pops and quit
 * drops to the bottom entry, each calling onShow on the screen left visible. The isClickEnabled
 * flag blocks navigation while an animation runs, and the animation listener callbacks clear and
 * restore it.
 */
package com.ralnenix.engine;

import android.content.Context;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

import com.ralnenix.dc.Space_BaseDC;

import java.util.Stack;

public class Space_DCEngine implements Animation.AnimationListener {

	private Stack<Space_BaseDC> stack = new Stack<Space_BaseDC>();
	private ViewAnimator viewSwiter;

	private TranslateAnimation animSlideInLeft;
	private TranslateAnimation animSlideOutLeft;
	private TranslateAnimation animSlideInRight;
	private TranslateAnimation animSlideOutRight;
	private AlphaAnimation alphaAnimation;
	private ScaleAnimation scaleAnimation;

	/**
	 * False while a transition runs; enterDC, back and quit make no change while it is false.
	 */
	private boolean isClickEnabled = true;
	public Context context;
	int ScreenHeight;
	int ScreenWidth;

	public enum AnimationStyle {
		fromBottom,// 由下到上
		fromLeft,
		fromTop,
		fromRight, // 左边框进入
		fromCenter, // 中间出来
		fromAlpha, // 淡淡的出来
		none
	}

	public Space_DCEngine(Context c) {
		context = c;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		ScreenHeight = windowManager.getDefaultDisplay().getHeight();
		ScreenWidth = windowManager.getDefaultDisplay().getWidth();
		viewSwiter = new ViewAnimator(context);
		viewSwiter.setDrawingCacheEnabled(false);

		// RELATIVE_TO_SELF offsets are fractions of the view's own width, so this starts one full
		// width to the right (1.0) and slides to rest (0.0), while animSlideOutLeft carries the
		// old screen from 0 to -1.0. The Right pair mirrors this.
		animSlideInLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animSlideInLeft.setDuration(500);

		animSlideOutLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);

		animSlideOutLeft.setDuration(500);

		animSlideInRight = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animSlideInRight.setDuration(500);

		animSlideOutRight = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animSlideOutRight.setDuration(500);

		alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(500);


		makeScaleAnimation();
		scaleAnimation.setDuration(1000);
		scaleAnimation.setAnimationListener(this);

		alphaAnimation.setAnimationListener(this);
		animSlideInLeft.setAnimationListener(this);
		animSlideOutLeft.setAnimationListener(this);
		animSlideInRight.setAnimationListener(this);
		animSlideOutRight.setAnimationListener(this);
	}

	/**
	 * fromBottom and fromTop have no case, so they keep whatever animations the previous call
	 * left. fromCenter and fromAlpha set an animation on the animator itself and leave any earlier
	 * in/out pair in place.
	 */
	public void setStyle(AnimationStyle aStyle) {
		// in 最终显示在屏幕上的View out 先前显示在屏幕上的View（过去式的View）
		switch (aStyle) {
			case fromLeft:
				viewSwiter.setInAnimation(animSlideInLeft);
				viewSwiter.setOutAnimation(animSlideOutLeft);
				break;
			case fromRight:
				viewSwiter.setInAnimation(animSlideInRight);
				viewSwiter.setOutAnimation(animSlideOutRight);
				break;
			case fromCenter: //中心出来
				viewSwiter.setAnimation(scaleAnimation);
				break;
			case fromAlpha:
				viewSwiter.setAnimation(alphaAnimation);
				break;
			case none:
				viewSwiter.setInAnimation(null);
				viewSwiter.setOutAnimation(null);
				break;
		}
	}

	public boolean notAnimition() {
		return isClickEnabled;
	}

	public boolean back() {
		return back(AnimationStyle.fromRight);
	}

	/**
	 * Returns true when the press was consumed, either because a transition is running or because
	 * a screen was popped. Returns false when the top screen's onBack refuses or only the main
	 * screen is left.
	 */
	public boolean back(AnimationStyle aStyle) {
		// 返回，当前DC需要做一些事情，执行于上一个DC出栈，我们同样调用它相应的显示函数
		if (!isClickEnabled) {
			return true;
		} else {
			if (stack.size() > 1 && !stack.peek().onBack())
				return false;
		}

		if (stack.size() > 1) {
			setStyle(aStyle);
			stack.pop();
			// Showing child 1 runs the in/out animations, and dropping child 0 afterwards leaves
			// the animator with one child again.
			viewSwiter.addView(stack.peek());
			viewSwiter.setDisplayedChild(1);
			viewSwiter.removeViewAt(0);
			((Space_BaseDC) viewSwiter.getCurrentView()).onShow();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 准备退出程序
	 */
	public void quit(AnimationStyle aStyle) {
		if (!isClickEnabled || stack.size() <= 1) {
			return;
		}
		viewSwiter.addView(stack.firstElement());
		while (stack.size() > 1) {
			stack.pop(); //出栈，移除屏幕
		}
		setStyle(aStyle);
		viewSwiter.setDisplayedChild(1);
		viewSwiter.removeViewAt(0);
		((Space_BaseDC) viewSwiter.getCurrentView()).onShow();
	}

	/**
	 * Returns false without changes while a transition runs, when dc is already displayed, or when
	 * dc belongs to another parent, which addView would reject.
	 */
	public boolean enterDC(Space_BaseDC dc, AnimationStyle aStyle) {
		final Space_BaseDC aDC = dc;
		// 进入下一个DC，当前DC需要做一些事情，执行于下一个DC入栈，我们同样调用它相应的显示函数
		// 但是有一个例外，如果下一个DC和当前一样，就不调用了
		if (!isClickEnabled) {

			return false;
		} else if (viewSwiter.getCurrentView() == aDC) {

			return false;
		} else if (aDC.getParent() != null && aDC.getParent() != viewSwiter) {

			return false;
		} else {

			setClickEnabled(false);// 阻止点击事件

			// Removing before pushing moves an existing entry to the top instead of duplicating
			// it: entering B on [A,B,C] gives [A,C,B].
			stack.remove(aDC);
			stack.push(aDC);


			setStyle(aStyle); //配置一个动画

			aDC.invalidate();

			viewSwiter.addView(stack.peek());//添加进来

			viewSwiter.setDisplayedChild(1);//显示第二子view
			viewSwiter.removeViewAt(0); //删除第一个，也就是上一个背景
			aDC.onShow();
			// Re-enables navigation here only when no animation will run. Otherwise onAnimationEnd
			// re-enables it, and fromCenter and fromAlpha always wait for it.
			if (aStyle != AnimationStyle.fromCenter && aStyle != AnimationStyle.fromAlpha
					&& viewSwiter.getInAnimation() == null && viewSwiter.getOutAnimation() == null) {
				setClickEnabled(true);
			}

			return true;
		}
	}

	public void removeDCfromStack(Space_BaseDC dc) {
		stack.remove(dc);
	}

	/**
	 * Removes the entry just below the top, so back skips it: [A,B,C] becomes [A,C]. With two
	 * entries this removes the main screen.
	 */
	public void removeLastDC() {
		if (stack.size() > 1) {
			stack.remove(stack.size() - 2);
		}
	}

	public void setMainDC(final Space_BaseDC maindc) {
		viewSwiter.removeAllViews();
		// 移除先前DC
		stack.clear();
		stack.push(maindc); //最底部入栈
		viewSwiter.addView(stack.peek()); //添加进来
		viewSwiter.setAnimation(alphaAnimation);
		viewSwiter.setDisplayedChild(0);
		maindc.onShow(); //显示
	}

	public ViewAnimator getContentView() {
		return viewSwiter;
	}


	public boolean isShowDC(Space_BaseDC dc) {//当前是否显示
		return viewSwiter.getCurrentView() == dc;
	}


	/**
	 * Each branch scales from 0.1 to a target about the centre. Three exact sizes end above 1.0
	 * (320x480 ends at 1.2 wide and 1.1 tall), and all other sizes end at 1.0.
	 */
	public void makeScaleAnimation() {
		if (ScreenWidth == 320 && ScreenHeight == 600) {
			scaleAnimation = new ScaleAnimation(0.1f, 1.3f, 0.1f, 1.1f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
		} else if (ScreenWidth == 320 && ScreenHeight == 800) {

			scaleAnimation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);

		} else if (ScreenWidth == 320 && ScreenHeight == 480) {

			scaleAnimation = new ScaleAnimation(0.1f, 1.2f, 0.1f, 1.1f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
		} else if (ScreenWidth == 320 && ScreenHeight == 854) {

			scaleAnimation = new ScaleAnimation(0.1f, 1.2f, 0.1f, 1.1f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
		} else {

			scaleAnimation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
		}


		scaleAnimation.setFillAfter(true);

	}

	/**
	 * Disabling is immediate, but enabling is posted 200 ms later, so a tap arriving as an
	 * animation ends is still ignored.
	 */
	private void setClickEnabled(boolean isCleckEnabled) {
		if (isCleckEnabled) {
			viewSwiter.postDelayed(new Runnable() {
					public void run() {
						isClickEnabled = true;
					}
				}, 200);
		} else {
			isClickEnabled = false;
		}
	}

	public void onAnimationEnd(Animation animation) {
		setClickEnabled(true);
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
		setClickEnabled(false);
	}


	/**
	 * Stack.search counts from the top starting at 1, so index-1 pops leave dc on top: B in
	 * [A,B,C,D] gives 3, then two pops give [A,B]. A missing dc (-1) or the top (1) changes
	 * nothing, and the display is not updated.
	 */
	public void removeUntil(Space_BaseDC dc) {
		int index = stack.search(dc);
		if (index > 1) {
			for (int i = 1; i < index; i++) {
				stack.pop();
			}
		}

	}

	public void removeAll() {
		stack.clear();
	}


}
