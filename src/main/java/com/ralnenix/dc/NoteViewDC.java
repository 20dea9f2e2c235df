/*
 * Screen for viewing a note. It labels the back and home buttons with the shared typeface and
 * registers this object as click listener for them and for the reply button. It keeps no other
 * state.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.widget.Button;

import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;

public class NoteViewDC extends Space_BaseDC{

	private Button back;
	private Button homebtn;
	
	public NoteViewDC(Context context, int layoutId, Space_BaseManager manager) {
		super(context, layoutId, manager);
		
		back = (Button) findViewById(R.id.backBtn);
		back.setTypeface(getTypeFace());
		back.setText("返回");
		back.setOnClickListener(this);
		
		homebtn = (Button) findViewById(R.id.homebtn);
		homebtn.setTypeface(getTypeFace());
		homebtn.setText(context.getString(R.string.firstpageStr));
		homebtn.setOnClickListener(this);
		
		findViewById(R.id.replyBtn).setOnClickListener(this);
	}

}
