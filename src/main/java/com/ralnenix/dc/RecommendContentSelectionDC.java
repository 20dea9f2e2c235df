/*
 * Builds the base view from the given layout and manager, adding no behaviour of its own.
 */
package com.ralnenix.dc;

import android.content.Context;

import com.ralnenix.manager.Space_BaseManager;

public class RecommendContentSelectionDC extends Space_BaseDC{
	
	public RecommendContentSelectionDC( Context context, int rootLayoutId, Space_BaseManager manager ) {
		super( context, rootLayoutId, manager );
	}

}
