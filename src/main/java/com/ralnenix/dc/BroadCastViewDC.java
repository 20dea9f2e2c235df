/*
 * Screen on Space_BaseDC that inflates the given layout and sends taps on backBtn to this object's
 * click handling.
 */
package com.ralnenix.dc;

import android.content.Context;

import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;

public class BroadCastViewDC extends Space_BaseDC {
	public BroadCastViewDC(Context context, int layoutID, Space_BaseManager manager){
		super(context,layoutID,manager);
		findViewById(R.id.backBtn).setOnClickListener(this);
	}
}
