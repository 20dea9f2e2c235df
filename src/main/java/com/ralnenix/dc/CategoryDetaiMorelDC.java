/*
 * Shows a block of longer detail text under back and home buttons. Back sends message 0 to the
 * manager and home sends 29. Clicks on any other view, the detail text included, fall through the
 * switch and do nothing.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.R;

public class CategoryDetaiMorelDC extends BaseDC{

	TextView detailMore;
	/**
	 * Field initializers run after the super constructor returns, so this lookup happens once
	 * BaseDC's constructor has finished and before the body below.
	 */
	private Button back = (Button)findViewById(R.id.back);
	private Button home ;
	
	public CategoryDetaiMorelDC(Context context, int layoutID, BaseManager m) {
		super(context, layoutID, m);

		back.setTypeface(getTypeFace());
    	back.setText("返回");
    	back.setOnClickListener(this);

    	
    	home = (Button)findViewById(R.id.resHome);
    	home.setTypeface(getTypeFace());
    	home.setText("首页");
    	home.setOnClickListener(this);
    	
    	detailMore = (TextView)findViewById(R.id.cgdDetailsMore);
    	detailMore.setOnClickListener(this);
	}
	
	/**
	 * Replaces the whole detail text each call.
	 */
	public void setDetailMore(String detail){
		detailMore.setText(detail);
	}

	@Override
	public void onClicked(View v) {
		switch(v.getId()) {
		case R.id.back:
			manager.sendEmptyMessage(0);
			break;		
		case R.id.resHome:
			manager.sendEmptyMessage(29);
			break;
		}
	}

}
