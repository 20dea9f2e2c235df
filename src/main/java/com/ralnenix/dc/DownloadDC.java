/*
 * Drives the download list screen. The constructor labels and wires the back, home, pause,
 * restart, delete, select-all and invert buttons, finds the list view, and builds a tip dialog and
 * a confirm dialog. initData hands the entry list to a new DownLoadAdapter, which calls back into
 * onClicked for row buttons and checkboxes. Selection changes are made on the entries in place and
 * shown with refreshList. Row state clicks go to DownloadManager, and other clicks and
 * confirmations go to the manager as a view id or message 13.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ralnenix.manager.BaseManager;
import com.ralnenix.manager.DownloadManager;
import com.ralnenix.model.DownModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

import java.util.ArrayList;

/***
 * 下载列表
 * 
 */
public class DownloadDC extends BaseDC implements AdapterView.OnItemClickListener,DialogInterface.OnClickListener {
	private ListView listView = null;
	public DownLoadAdapter myAdapter = null;
	private TlcyTipDialog noSeleAlert = null; 
	private ArrayList<DownModel> data = null;
	public Button back, home, pause, restart, del, all, nosel;
	public DownloadDC(Context _context, int _id, BaseManager _manager) {
		super(_context, _id, _manager);
		back = (Button)findViewById(R.id.back);
		back.setTypeface(getTypeFace());
		back.setText("返回");
		back.setOnClickListener(this);
		home = (Button)findViewById(R.id.home);
		home.setTypeface(getTypeFace());
		home.setText("首页");
		home.setOnClickListener(this);
		pause = (Button)findViewById(R.id.dwPause);
		pause.setOnClickListener(this);
		restart = (Button)findViewById(R.id.dwRestart);
		restart.setOnClickListener(this);
		del = (Button)findViewById(R.id.dwDelSel);
		del.setOnClickListener(this);
		all = (Button)findViewById(R.id.dwAllSel);
		all.setOnClickListener(this);
		nosel = (Button)findViewById(R.id.dwNoSel);
		nosel.setOnClickListener(this);
		all.setTypeface(getTypeFace());
		all.setText("全选");
		nosel.setTypeface(getTypeFace());
		nosel.setText("反选");
		del.setTypeface(getTypeFace());
		del.setText("删除");
		restart.setTypeface(getTypeFace());
		restart.setText("开始");
		pause.setTypeface(getTypeFace());
		pause.setText("暂停");
		listView = (ListView)findViewById(R.id.dwListview);
		noSeleAlert = new TlcyTipDialog(this,_context);
		noSeleAlert.setTitleText(_context.getString(R.string.userTip));
		noSeleAlert.setOnlyOkPositiveMethod(_context.getString(R.string.userOK));
		// The OK handler closes the dialog before sending message 13; cancel gets no handler.
		confirmAlert = new TlcyTipDialog(this,_context);
		confirmAlert.setTitleText(_context.getString(R.string.userTip));
		confirmAlert.setMessageText(_context.getString(R.string.dwConfirm));
		View.OnClickListener confirm = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmAlert.cancleDialog();
				DownloadDC.this.seng();
			}
		};
		confirmAlert.setPositiveMethod(_context.getString(R.string.userOK), _context.getString(R.string.userCancel), confirm, null);
	}
	public void seng() {
		manager.sendEmptyMessage(13);
	}
	/**
	 * The adapter keeps this same list, so flag changes made here reach the rows after
	 * refreshList. Each call replaces the adapter.
	 */
	public void initData(ArrayList<DownModel> _data)
	{
		data = _data;
		myAdapter = new DownLoadAdapter(context,data,this);
		listView.setAdapter(myAdapter);
	}
	public void showAlert(String msg) {
		noSeleAlert.setMessageText(msg);
		noSeleAlert.show();
	}
	private TlcyTipDialog confirmAlert;
	public void showConfirmAlert() {
		confirmAlert.show();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	/**
	 * Does nothing until initData has created an adapter.
	 */
	public void refreshList() {
		if(myAdapter != null){
			myAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.dwiStateImage:
			// A state button click is forwarded, with the entry from its tag, only when
			// settingManager.isOnlyLocation() is false.
			if(Application.settingManager.isOnlyLocation()){
			}else{
				((DownloadManager)manager).onItemStateClicked((DownModel)v.getTag());
			}
			break;
		case R.id.dwiCheckbox:
			DownModel model=(DownModel) v.getTag();
			model.checked=!model.checked;
			refreshList();
			break;
		case R.id.dwAllSel:
			for(DownModel mo:data){
				mo.checked=true;
			}
			refreshList();
			break;
		case R.id.dwNoSel:
			// Inverts each flag; for example, checked, unchecked, checked becomes unchecked,
			// checked, unchecked.
			for(DownModel mo:data){
				mo.checked=!mo.checked;
			}
			refreshList();
			break;
		// Back, home, pause, restart and delete are handled by the manager by view id.
		default:
			manager.onClicked(v.getId());
			break;
		}
	}
	@Override
	public void onShow() {
		// Clears every selection each time the screen is shown, then redraws.
		if(data!=null){
			for(DownModel mo:data){
				mo.checked=false;
			}
		}
		refreshList();
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Sends message 13 whichever dialog button was pressed.
		manager.sendEmptyMessage(13);
	}
	public void showDialog() {
		TlcyTipDialog dialog = new TlcyTipDialog(this, context);
		dialog.setMessageText("暂无下载文件，您可以进入首页\"音乐\"下载");
		dialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
		dialog.show();
	}
	public void showDialog(String msg) {
		TlcyTipDialog dialog = new TlcyTipDialog(this, context);
		dialog.setMessageText(msg);
		dialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
		dialog.show();
	}
	public void setClickable(View v) {
		// A null or empty list makes the view unclickable.
		if(data == null||data.size() == 0){
			v.setClickable(false);
		}else{
			v.setClickable(true);
		}
	}
	/**
	 * Applies the same rule to all five bulk-action buttons.
	 */
	public void setALLButton(){
		setClickable(pause);
		setClickable(restart);
		setClickable(del);
		setClickable(all);
		setClickable(nosel);
	}
}
