package com.ralnenix.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * The main screen's ad ticker. Each ad is {text, url, image}; the texts scroll one after the
 * other, and a click opens the shown ad's url.
 */
public class AutoScrollTextView extends TitleAutoScrollTextView implements View.OnClickListener {

	private static final long SHOW_TIME = 8000;
	private ArrayList<String[]> ads;
	private int current;
	private final Runnable next = new Runnable() {
		public void run() {
			current = (current + 1) % ads.size();
			setText(ads.get(current)[0]);
			postDelayed(this, SHOW_TIME);
		}
	};

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void init(ArrayList<String[]> ads) {
		this.ads = ads;
		removeCallbacks(next);
		setText("");
		init();
		startScroll();
		if (ads.size() > 0) {
			current = -1;
			next.run();
		}
	}

	public void onClick(View v) {
		if (ads == null || ads.isEmpty())
			return;
		String url = ads.get(current)[1];
		if (url != null && url.length() > 0)
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
