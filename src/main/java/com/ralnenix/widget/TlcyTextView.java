package com.ralnenix.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ralnenix.dc.ExpressionTextView;

/** A mood's text in the space lists, with its "/name" emoticons shown as images. */
public class TlcyTextView extends ExpressionTextView {

	public TlcyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTlcyText(String text) {
		setExpressionText(text);
	}
}
