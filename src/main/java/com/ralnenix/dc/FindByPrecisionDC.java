/*
 * Binds the exact-search screen. The constructor looks up the result list, the user-name and
 * nickname fields, the search button and the line label, exposes them publicly, and registers this
 * object as the search button's click listener.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;

public class FindByPrecisionDC extends Space_BaseDC
{
	public ListView resultListView = null;
	public EditText userNameEt = null;
	public EditText nickNameEt = null;
	public Button searchBtn = null;
	public TextView lineTv = null;
	
	public FindByPrecisionDC(Context context, int layoutResID, Space_BaseManager manager)
	{
		super(context, layoutResID, manager);
		
		resultListView = (ListView)findViewById(R.id.resultList);
		
		userNameEt = (EditText)findViewById(R.id.userNameEdit);
		nickNameEt = (EditText)findViewById(R.id.nickNameEdit);
		searchBtn = (Button)findViewById(R.id.searchBtn);
		lineTv = (TextView) findViewById(R.id.listline);
		searchBtn.setOnClickListener(this);
	}
}
