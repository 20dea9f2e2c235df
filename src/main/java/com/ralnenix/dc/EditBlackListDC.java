/*
 * Registers this screen as the click listener of the addfriend2blacklist and recoveryasfriend
 * views, so their clicks reach the handling inherited from Space_BaseDC.
 */
package com.ralnenix.dc;

import android.content.Context;

import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;

public class EditBlackListDC extends Space_BaseDC {
	public EditBlackListDC(Context context, int id, Space_BaseManager _manager) {
		super(context, id, _manager);
		findViewById(R.id.addfriend2blacklist).setOnClickListener(this);
		findViewById(R.id.recoveryasfriend).setOnClickListener(this);
	}
}
