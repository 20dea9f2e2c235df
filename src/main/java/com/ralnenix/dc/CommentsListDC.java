/*
 * Screen controller for a comment list: it wires back, home and reply buttons to this controller's
 * click handling and exposes the message edit box for other code to read.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;

//评论的dc
public class CommentsListDC extends Space_BaseDC {
	/**
	 * Field initializers run right after super(...) returns, so this lookup follows the superclass
	 * constructor and comes before the constructor body below.
	 */
	Button back=(Button)findViewById(R.id.leftButton);
	public Button homebtn;
	public EditText editMessage;
	public Button commentWordsReplyBtn;
		public CommentsListDC(Context c, int layoutId,
				Space_BaseManager spacebaseManager) {
			super(c, layoutId, spacebaseManager);
			back.setTypeface(getTypeFace());
	    	back.setText("返回");
	    	back.setOnClickListener(this);
	    	homebtn = (Button)findViewById(R.id.homebtn);
	    	homebtn.setTypeface(getTypeFace());
	    	homebtn.setText(c.getString(R.string.firstpageStr));
	    	homebtn.setOnClickListener(this);
	    	editMessage = (EditText)findViewById(R.id.commentWordsEdit);
	    	commentWordsReplyBtn = (Button)findViewById(R.id.commentWordsReplyBtn);
	    	commentWordsReplyBtn.setOnClickListener(this);
		   }
	}
