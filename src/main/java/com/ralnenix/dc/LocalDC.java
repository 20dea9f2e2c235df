/*
 * Shows the local music menu and forwards each button click to the manager by view id. The title
 * also hides a debug switch: long presses and taps on it share the isDebug counter, and a set
 * sequence of them flips Configs.isDebug.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ralnenix.manager.BaseManager;
import com.ralnenix.model.LocalModel;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;

import java.util.ArrayList;

/**
 * 
 * 本地音乐
 * 
 */
public class LocalDC extends BaseDC implements View.OnLongClickListener {
	private LayoutInflater inflater = null;
	private RelativeLayout layout = null;

	private Button back = null;
	private Button home = null;
	private Button importNative = null;
	private Button allSongs = null;
	private Button orderBySinger = null;
	private Button orderByAlbum = null;
	private Button orderByCustom = null;
	private Button orderByDate = null;

	// 标题长按、点击计数，用于切换调试模式
	int isDebug = 0;
	
	public LocalDC(Context context, int layoutId, BaseManager manager) {
		super(context, -1, manager);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (RelativeLayout) inflater.inflate(layoutId, null);
		
		// The title gets both a tap and a long-press listener so the two handlers can drive the
		// same counter.
		layout.findViewById(R.id.title).setOnClickListener(this);
		layout.findViewById(R.id.title).setOnLongClickListener(this);
		
		back = (Button) layout.findViewById(R.id.back);
		home = (Button) layout.findViewById(R.id.home);
		back.setTypeface(getTypeFace());
		back.setText("返回");
		home.setTypeface(getTypeFace());
		home.setText("首页");
		importNative = (Button) layout.findViewById(R.id.importNative);
		importNative.setTypeface(getTypeFace());
		importNative.setText("导入");
		allSongs = (Button) layout.findViewById(R.id.all);
		orderBySinger = (Button) layout.findViewById(R.id.orderBySinger);
		orderByAlbum = (Button) layout.findViewById(R.id.orderByAlbum);
		orderByCustom = (Button) layout.findViewById(R.id.orderByCustom);
		orderByDate = (Button) layout.findViewById(R.id.orderByDate);

		back.setOnClickListener(this);
		home.setOnClickListener(this);
		importNative.setOnClickListener(this);
		allSongs.setOnClickListener(this);
		orderBySinger.setOnClickListener(this);
		orderByAlbum.setOnClickListener(this);
		orderByCustom.setOnClickListener(this);
		orderByDate.setOnClickListener(this);

		this.addView(layout);
	}

	@Override
	public void onClicked(View v) {

		if(v.getId()==R.id.title){
			// Taps count only after three long presses have raised the counter to 3; two more taps
			// raise it to 4 and then 5, which flips Configs.isDebug and restarts the count at 0.
			if(isDebug>2){
				isDebug++;
				if(isDebug==5){
					Configs.isDebug=!Configs.isDebug;
					isDebug=0;
				}
			}
		}else{
			manager.onClicked(v.getId());
	}}

	/**
	 * Both setData and init are empty, so this menu keeps no song data of its own.
	 */
	public void setData(ArrayList<LocalModel> data) {

	}

	public void init() {

	}

	@Override
	public boolean onLongClick(View v) {
			// Long presses stop counting at 3, the threshold the title tap handler waits for.
			if(isDebug<3){
				isDebug++;
			}
		return false;
	}
}
