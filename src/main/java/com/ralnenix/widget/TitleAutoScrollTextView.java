package com.ralnenix.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/** A one-line title that scrolls sideways when it is too long to fit. */
public class TitleAutoScrollTextView extends TextView {

	public TitleAutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	public void startScroll() {
		setSelected(true);
	}
}
