package com.ralnenix.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Flips container about its vertical axis: at 90 degrees, half way, from is hidden and to is
 * shown, then the container turns back to face the user.
 */
public class Rotate3dTransition extends AnimatorListenerAdapter {

	private static final long HALF_TIME = 250;
	private final ViewGroup container;
	private final View from, to;
	/** The half of the flip that runs (1 or 2), 0 when none does. */
	private int half;

	public Rotate3dTransition(ViewGroup container, View from, View to) {
		this.container = container;
		this.from = from;
		this.to = to;
	}

	public void start() {
		half = 1;
		rotate(0, 90);
	}

	public boolean isAnimationEnd() {
		return half == 0;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if (half == 1) {
			half = 2;
			from.setVisibility(View.GONE);
			to.setVisibility(View.VISIBLE);
			rotate(-90, 0);
		} else {
			half = 0;
		}
	}

	private void rotate(float fromDegrees, float toDegrees) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(container, View.ROTATION_Y, fromDegrees, toDegrees);
		animator.setDuration(HALF_TIME);
		animator.addListener(this);
		animator.start();
	}
}
