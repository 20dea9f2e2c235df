/*
 * Binds the friend-search result screen. The result list and line label are exposed publicly. The
 * back and home buttons take their typeface from getTypeFace(), get their labels in code, and send
 * their clicks to this object.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;

public class FindFriendResultDC extends Space_BaseDC{
	
	public ListView resultListView = null;
	public TextView lineTv;
	private Button homebtn;
	private Button BackBtn=null;
	public FindFriendResultDC(Context context, int layoutId, Space_BaseManager manager) {
		super(context, layoutId, manager);
		BackBtn = (Button)findViewById(R.id.leftButton);
		BackBtn.setTypeface(getTypeFace());
		BackBtn.setText("返回");
		homebtn = (Button) findViewById(R.id.homebtn);
		homebtn.setTypeface(getTypeFace());
		// The home label comes from a string resource, while the back label is a literal.
		homebtn.setText(context.getString(R.string.firstpageStr));
		homebtn.setOnClickListener(this);
		resultListView = (ListView)findViewById(R.id.resultList);
		lineTv = (TextView) findViewById(R.id.listline);
		BackBtn.setOnClickListener(this);
	}
	

}
