package com.ralnenix.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The bulletin detail's scrolling title: a TitleAutoScrollTextView under its own name. */
public class TCLAutoScrollTextView extends TitleAutoScrollTextView {

	public TCLAutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
