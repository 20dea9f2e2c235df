/*
 * Shows a single message screen. initDC builds the view, initData(String) puts the text into its
 * msgcntnt TextView, and showDC enters it, so initDC must run before the other two. Messages 301
 * and 61461 raise network or unknown error alerts, and the back button returns.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;
import android.widget.TextView;

import com.ralnenix.dc.BroadCastViewDC;
import com.ralnenix.player.R;

public class BroadCastViewManager extends CommonManager
{
	BroadCastViewDC mainDC;
	public BroadCastViewManager(Context context)
	{
		super(context);
	}

	@Override
	public void handleMessage(Message msg)
	{
		if(msg.what==301)
		{
			showAlertDialog(context.getResources().getString(R.string.networkerror));
		}
		else if(msg.what==61461)
		{
			showAlertDialog(context.getResources().getString(R.string.unknowError));
		}
	}

	@Override
	public void initDC()
	{
		mainDC = new BroadCastViewDC(context, R.layout.broadcastview,this);		
	}
	
	@Override
	public void initData()
	{
	}
	
	public void initData(String msg)
	{
		// mainDC is null until initDC runs.
		TextView tv = (TextView) mainDC.findViewById(R.id.msgcntnt);
		tv.setText(msg);
	}
	
	@Override
	public void showDC()
	{
		enterDC(mainDC);
	}

	@Override
	public void onClicked(int id)
	{
		switch (id)
		{
			case R.id.backBtn:
				back();
				break;

			default:
				break;
		}
	}



}
