/*
 * Sets up the message screen. The back, delete and home buttons get the shared typeface, their
 * labels and this DC as click listener; the reply button gets only the listener. The body text
 * view is made to scroll within itself. No click handling is defined in this class, so those
 * clicks are handled by inherited code.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;

/**
 * 消息
 *
 */
public class ReplyListDC extends Space_BaseDC{
	
	/**
	 * 返回按钮
	 */
	Button back;
	/**
	 * 删除按钮
	 */
	Button delete;
	/**
	 * 首页按钮
	 */
	Button homebtn;
	
	
	public ReplyListDC(Context context, int resource,Space_BaseManager manager) {
		super(context,resource,manager);
		back = (Button)findViewById(R.id.leftButton);
		back.setTypeface(getTypeFace());
		back.setText("返回");
		back.setOnClickListener(this);
		
		
		delete = (Button)findViewById(R.id.rightButton);
		delete.setTypeface(getTypeFace());
		delete.setText("删除");
		delete.setOnClickListener(this);
		
		
		findViewById(R.id.replyButton).setOnClickListener(this);
		
		homebtn = (Button) findViewById(R.id.homebtn);
		homebtn.setTypeface(getTypeFace());
		homebtn.setText(context.getString(R.string.firstpageStr));
		homebtn.setOnClickListener(this);
		
		((TextView)findViewById(R.id.widget38)).setMovementMethod(ScrollingMovementMethod.getInstance());
	}
}
