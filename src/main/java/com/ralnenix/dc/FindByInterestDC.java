/*
 * Binds the interest-search screen. The constructor looks up the result list, three text fields
 * for favourite song, singer and food, the search button and the line label, and exposes them as
 * public fields for other code to read.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;

public class FindByInterestDC extends Space_BaseDC
{
	public ListView resultListView = null;
	public EditText favoriteSongEt = null;
	public EditText favoriteSingerEt = null;
	public EditText favoriteFoodEt = null;
	public Button searchBtn = null;
	public TextView lineTv = null;

	public FindByInterestDC(Context context, int layoutResID, Space_BaseManager manager)
	{
		super(context, layoutResID, manager);
		
		resultListView = (ListView)findViewById(R.id.resultList);
		
		favoriteSongEt = (EditText)findViewById(R.id.favoriteSongEdit);
		favoriteSingerEt = (EditText)findViewById(R.id.favoriteSingerEdit);
		favoriteFoodEt = (EditText)findViewById(R.id.favoriteFoodEdit);
		
		searchBtn = (Button)findViewById(R.id.searchBtn);
		lineTv = (TextView) findViewById(R.id.listline);
		// Registers this object as the search button's click listener, so clicks go to the
		// listener methods it inherits.
		searchBtn.setOnClickListener(this);
	}
}
