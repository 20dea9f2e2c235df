package com.ralnenix.dc;

import android.content.Context;

import com.ralnenix.manager.JVGroupManager;
import com.ralnenix.player.R;

/**
 * Group-buy page: the item page the manager builds from the group item, shown like the buy
 * screen. Back sends 110, home 120.
 */
public class JvGroupBuyDC extends BaoBeiBuyDC {

	public JvGroupBuyDC(Context context, int layoutId, JVGroupManager manager) {
		super(context, layoutId, manager, R.id.jgb_webView, R.id.jgb_back, R.id.jgb_home);
	}
}
