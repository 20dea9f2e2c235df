/*
 * Holds one gain in value and draws it as a thumb on a vertical track. The drawables come from the
 * layout's TlcySlider attributes or, later, from init. A touch turns the finger's y into a gain
 * through setSeekValue, which clamps it. onDraw turns the gain back into the thumb's top edge over
 * the same travel, so a touch and the drawing agree on where each gain sits.
 */
package com.ralnenix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralnenix.player.R;

/**
 * An equalizer band slider: a vertical seekbg panel, a sliderbg column filled up to the
 * sliderfing thumb. The top means a gain of +20, the bottom -20; a touch that changes the gain
 * reports it to the listener.
 */
public class TlcySlider extends View {

	public interface OnTlcySliderListener {
		void onSeek(int value, TlcySlider slider);
	}

	/**
	 * Bounds the gain both ways, so the full range is 2 * MAX = 40 steps spread over the thumb's
	 * travel.
	 */
	private static final int MAX = 20;
	private Drawable seekbg, sliderbg, sliderfing;
	/**
	 * Only setSeekValue writes this, so it always stays within -MAX..MAX.
	 */
	private int value;
	private OnTlcySliderListener listener;

	public TlcySlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TlcySlider);
		seekbg = a.getDrawable(R.styleable.TlcySlider_seekbg);
		sliderbg = a.getDrawable(R.styleable.TlcySlider_sliderbg);
		sliderfing = a.getDrawable(R.styleable.TlcySlider_sliderfing);
		a.recycle();
	}

	public void init(int seekbgRes, int sliderbgRes, int sliderfingRes) {
		seekbg = getResources().getDrawable(seekbgRes);
		sliderbg = getResources().getDrawable(sliderbgRes);
		sliderfing = getResources().getDrawable(sliderfingRes);
		invalidate();
	}

	/**
	 * The seekbg drawable's own size, not the view's measured size.
	 */
	public int getSeekWidth() {
		return seekbg.getIntrinsicWidth();
	}

	public int getSeekHeight() {
		return seekbg.getIntrinsicHeight();
	}

	public void setOnSeekListener(OnTlcySliderListener listener) {
		this.listener = listener;
	}

	/** Moves the thumb to gain (-20..20). */
	public void setSeekValue(int gain) {
		value = Math.max(-MAX, Math.min(MAX, gain));
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The thumb's centre can move from thumbHeight / 2 down to getHeight() - thumbHeight() /
		// 2, so this is the distance it can travel; a view no taller than the thumb takes no
		// touches.
		int travel = getHeight() - thumbHeight();
		if (travel <= 0)
			return false;
		int old = value;
		// With height 240 and a 40-pixel thumb, travel is 200: y = 20 gives 20 - 0 = 20, y = 120
		// gives 20 - 20 = 0, y = 220 gives 20 - 40 = -20, and a y past either end is clamped to
		// ±20.
		setSeekValue(MAX - Math.round(2f * MAX * (event.getY() - thumbHeight() / 2f) / travel));
		// Only a change of gain is reported, so a drag that stays on one step stays silent.
		if (value != old && listener != null)
			listener.onSeek(value, this);
		return true;
	}

	private int thumbHeight() {
		return sliderfing == null ? 0 : sliderfing.getIntrinsicHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		// Mirrors the touch mapping: with the same 240 and 40, gain 20 puts the top at 0, gain 0
		// at 100 and gain -20 at 200, where the thumb meets the bottom.
		int top = (MAX - value) * (h - thumbHeight()) / (2 * MAX);
		if (seekbg != null) {
			seekbg.setBounds(0, 0, w, h);
			seekbg.draw(canvas);
		}
		if (sliderbg != null) {
			int half = Math.min(w, sliderbg.getIntrinsicWidth()) / 2;
			// The column runs from the thumb's centre to the bottom, so it grows taller as the
			// gain rises.
			sliderbg.setBounds(w / 2 - half, top + thumbHeight() / 2, w / 2 + half, h);
			sliderbg.draw(canvas);
		}
		if (sliderfing != null) {
			int half = Math.min(w, sliderfing.getIntrinsicWidth()) / 2;
			sliderfing.setBounds(w / 2 - half, top, w / 2 + half, top + thumbHeight());
			sliderfing.draw(canvas);
		}
	}
}
