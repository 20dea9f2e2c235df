package com.ralnenix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/** The sideways-scrolling row of covers (player) and posters (posters screen). */
public class PostersGallery extends Gallery {

	public PostersGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
