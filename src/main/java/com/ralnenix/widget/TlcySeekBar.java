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
 * The player's progress bar: the downbg track, the bg part played so far and the fing thumb.
 * A touch moves the thumb; lifting the finger reports the percent (0..100) to the listener.
 */
public class TlcySeekBar extends View {

	public interface OnSeekListener {
		void onSeek(int percent);
	}

	private Drawable downbg, bg, fing;
	private int percent;
	private boolean canSeek = true;
	private OnSeekListener listener;

	public TlcySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TlcySeekBar);
		downbg = a.getDrawable(R.styleable.TlcySeekBar_downbg);
		bg = a.getDrawable(R.styleable.TlcySeekBar_bg);
		fing = a.getDrawable(R.styleable.TlcySeekBar_fing);
		a.recycle();
	}

	public void init(int downbgRes, int bgRes, int fingRes) {
		downbg = getResources().getDrawable(downbgRes);
		bg = getResources().getDrawable(bgRes);
		fing = getResources().getDrawable(fingRes);
		requestLayout();
		invalidate();
	}

	public void setOnSeekListener(OnSeekListener listener) {
		this.listener = listener;
	}

	public void setIsCanSeek(boolean canSeek) {
		this.canSeek = canSeek;
	}

	/** Moves the thumb to percent (0..100) of the bar. */
	public void onPlaying(int percent) {
		this.percent = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!canSeek || getWidth() == 0)
			return false;
		onPlaying((int) (event.getX() * 100 / getWidth()));
		if (event.getAction() == MotionEvent.ACTION_UP && listener != null)
			listener.onSeek(percent);
		return true;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int h = fing == null ? 0 : fing.getIntrinsicHeight();
		setMeasuredDimension(getDefaultSize(0, widthSpec), resolveSize(h, heightSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int x = getWidth() * percent / 100;
		drawTrack(canvas, downbg, getWidth());
		drawTrack(canvas, bg, x);
		if (fing != null) {
			int w = fing.getIntrinsicWidth() / 2, h = fing.getIntrinsicHeight() / 2;
			int y = getHeight() / 2;
			fing.setBounds(x - w, y - h, x + w, y + h);
			fing.draw(canvas);
		}
	}

	/** Draws d from the left edge to right, centred, at its own height. */
	private void drawTrack(Canvas canvas, Drawable d, int right) {
		if (d == null)
			return;
		int h = Math.min(getHeight(), d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : getHeight());
		int top = (getHeight() - h) / 2;
		d.setBounds(0, top, right, top + h);
		d.draw(canvas);
	}
}
