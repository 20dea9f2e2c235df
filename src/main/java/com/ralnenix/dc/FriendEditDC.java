/*
 * Adds nothing to Space_BaseDC; the constructor only forwards the context, layout id and manager
 * to the base class.
 */
package com.ralnenix.dc;

import android.content.Context;

import com.ralnenix.manager.Space_BaseManager;

public class FriendEditDC extends Space_BaseDC{

	public FriendEditDC(Context context, int layoutId, Space_BaseManager manager) {
		super(context, layoutId, manager);
	}

}
