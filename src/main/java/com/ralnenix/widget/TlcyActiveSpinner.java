package com.ralnenix.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The payment screens' picker (card amount, card type): a TlcySpinner under its own name. */
public class TlcyActiveSpinner extends TlcySpinner {

	public TlcyActiveSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
