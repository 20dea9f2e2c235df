/*
 * Builds the base view from the given layout and makes this object the left button's click
 * listener, so taps on it reach this object's click handling.
 */
package com.ralnenix.dc;

import android.content.Context;

import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;

public class RecommendFriendDC extends Space_BaseDC{
	public RecommendFriendDC( Context context, int rootLayoutId, Space_BaseManager manager ) {
		super( context, rootLayoutId, manager );
		findViewById(R.id.leftButton ).setOnClickListener(this);
	}
}
