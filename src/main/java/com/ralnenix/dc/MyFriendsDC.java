/*
 * Space screen for friends that only inflates its layout through the base constructor and adds no
 * views or behavior of its own.
 */
package com.ralnenix.dc;

import android.content.Context;

import com.ralnenix.manager.Space_BaseManager;

public class MyFriendsDC extends Space_BaseDC {
	

	public MyFriendsDC(Context context, int layoutid, Space_BaseManager manager) {
		super(context, layoutid, manager);
	}
	
}
