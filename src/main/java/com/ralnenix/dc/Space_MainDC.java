/*
 * Space screen whose login view sends its clicks to the manager through the base class's debounce.
 */
package com.ralnenix.dc;

import android.content.Context;

import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;

public class Space_MainDC extends Space_BaseDC
{

	public Space_MainDC(Context context, int layoutID,
			Space_BaseManager manager2)
	{
		super(context, layoutID, manager2);
		findViewById(R.id.login).setOnClickListener(this);
	}
}
