/*
 * Builds the base view from the given layout and manager and adds no behaviour of its own.
 */
package com.ralnenix.dc;

import android.content.Context;

import com.ralnenix.manager.Space_BaseManager;

public class RecommendContentDC extends Space_BaseDC{

	public RecommendContentDC( Context context, int rootLayoutId, Space_BaseManager manager ) {
		super( context, rootLayoutId, manager );
	}

}
