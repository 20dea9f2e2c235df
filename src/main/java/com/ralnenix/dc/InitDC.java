/*
 * Shows a single full-size image as a start-up view.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnenix.player.Application;
import com.ralnenix.player.R;

public class InitDC extends LinearLayout {

	public InitDC(Context context) {
		super(context);
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The drawable id goes through Application.getLayoutId before it is set. CENTER_CROP fills
		// the view and crops any overflow while keeping proportions.
		imageView.setImageResource(Application.getLayoutId(R.drawable.init));
		// -1 for width and height is MATCH_PARENT, so the image covers the whole layout.
		addView(imageView, new LayoutParams(-1, -1));
	}

}
