/*
 * Shows a RecommendContentSelectionDC built from the recommendcontentselection layout. The DC is
 * created by a field initializer, which runs after super(context), so initDC, initData and
 * handleMessage do nothing.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;

import com.ralnenix.dc.RecommendContentSelectionDC;
import com.ralnenix.player.R;

public class RecommendContentSelectionManager extends CommonManager {
	RecommendContentSelectionDC mainDC = new RecommendContentSelectionDC(context,R.layout.recommendcontentselection, this);
	public RecommendContentSelectionManager(Context context) {
		super(context);
	}

	@Override
	public void initDC() {

	}

	@Override
	public void initData() {

	}

	@Override
	public void showDC() {
		enterDC(mainDC);

	}

	@Override
	public void handleMessage(Message msg) {

	}
}
