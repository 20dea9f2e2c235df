package com.ralnenix.dc;

import android.content.Context;
import android.widget.Button;

import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;

/**
 * Its back button is the only view wired up.
 */
public class VerifyViewDC extends Space_BaseDC{
	
    private Button back;
	
	public VerifyViewDC(Context context, int layoutId,Space_BaseManager manager){
		super(context, layoutId, manager);
		
		this.back=(Button)findViewById(R.id.backBtn);
	
		back.setOnClickListener(this);
	}
}
