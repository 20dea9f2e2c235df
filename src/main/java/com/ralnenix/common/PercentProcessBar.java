/*
 * Draws the standard horizontal bar, then writes the whole percentage of progress to max in black,
 * centred over it.
 */
package com.ralnenix.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A horizontal progress bar that shows its progress as "n%" in its middle. */
public class PercentProcessBar extends ProgressBar {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PercentProcessBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(getResources().getDisplayMetrics().density * 12);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer division truncates, so progress 33 of max 200 gives 3300 / 200 = 16; a max of 0
		// shows 0% instead of dividing by zero.
		int percent = getMax() > 0 ? getProgress() * 100 / getMax() : 0;
		// ascent is negative, so this baseline puts the text's vertical middle at half the view's
		// height.
		canvas.drawText(percent + "%", getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
