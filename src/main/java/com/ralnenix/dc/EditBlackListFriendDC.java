/*
 * Adds nothing to Space_BaseDC; its constructor only passes the context, id and manager up.
 */
package com.ralnenix.dc;

import android.content.Context;

import com.ralnenix.manager.Space_BaseManager;

public class EditBlackListFriendDC extends Space_BaseDC {
	public EditBlackListFriendDC(Context context, int id, Space_BaseManager _manager) {
		super(context, id, _manager);
	}
}
