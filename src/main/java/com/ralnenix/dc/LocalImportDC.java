/*
 * Shows a file-picker list for import, with the current directory path above it and buttons for
 * select all, invert, confirm and cancel. setData supplies display names, full paths, the
 * directory text, and a list of 0/1 check flags indexed like the paths; init then builds the
 * adapter from them. Select all and invert change the check flags directly, and only for entries
 * whose path is a regular file, so directories are never marked by them. All other buttons go to
 * the manager by id, and row taps are sent as message code 7 with the row index.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

import java.io.File;
import java.util.List;

public class LocalImportDC extends BaseDC implements AdapterView.OnItemClickListener{

	private LayoutInflater inflater = null;
	private RelativeLayout layout = null;
	private ListView listView = null;
	private LocalAdapter localAdapter = null;
	private List<String> items = null;
	private List<String> paths = null;
	private TextView mPath=null;
	private Button back = null;
	private Button cancel = null;
	private Button home = null;
	private Button confirm = null;
	private Button allsel = null;
	private Button nosel = null;
	private String path = "";
	/**
	 * Runs parallel to paths: index j holds 1 when paths[j] is checked and 0 when it is not. It
	 * must be at least as long as paths, or the set calls below throw.
	 */
	public List<Integer> isCheckList = null;// 用于存放listview条目是否被选中标志
	public int item = 0;
	public int postion = 0;

	public LocalImportDC(Context context, int layoutId, BaseManager manager) {

		super(context, -1, manager);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (RelativeLayout) inflater.inflate(layoutId, null);
		listView = (ListView) layout.findViewById(R.id.list);
		back = (Button) layout.findViewById(R.id.back);
		back.setTypeface(getTypeFace());
		back.setText("返回");
		confirm = (Button)layout.findViewById(R.id.confirm);
		cancel = (Button)layout.findViewById(R.id.cancel);
		home = (Button) layout.findViewById(R.id.home);
		home.setTypeface(getTypeFace());
		home.setText("首页");
		allsel = (Button)layout.findViewById(R.id.localImportAllSel);
		nosel = (Button)layout.findViewById(R.id.localImportNoSel);
		home.setOnClickListener(this);
		confirm.setOnClickListener(this);
		back.setOnClickListener(this);
		cancel.setOnClickListener(this);
		allsel.setOnClickListener(this);
		nosel.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
		mPath=(TextView)layout.findViewById(R.id.mPath);
		allsel.setTypeface(getTypeFace());
		allsel.setText("全选");
		nosel.setTypeface(getTypeFace());
		nosel.setText("反选");
		cancel.setTypeface(getTypeFace());
		cancel.setText("取消");
		confirm.setTypeface(getTypeFace());
		confirm.setText("确定");
		this.addView(layout);
	}

	@Override
	public void onClicked(View v) {
		
		if (v.getId() == R.id.localImportAllSel) {
			for (int j = 0; j < paths.size(); j++) {
				File file = new File(paths.get(j));
				// Only regular files get marked. A directory, or a path that does not exist on
				// disk, keeps its current flag.
				if (file.isFile()) {
					isCheckList.set(j, 1);
				}
			}
			notifyDataSetChanged();
		} else if (v.getId() == R.id.localImportNoSel) {

			for (int j = 0; j < paths.size(); j++) {
				File file = new File(paths.get(j));
				if (file.isFile()) {
					// Any value other than 0 counts as checked and becomes 0. For example, flags
					// [1, 0, 0] over a file, a file and a directory become [0, 1, 0].
					int m = isCheckList.get(j);
					if (m == 0) {
						isCheckList.set(j, 1);
					} else {
						isCheckList.set(j, 0);
					}
				}
			}
			notifyDataSetChanged();
		}
		else {
			// Home, back, confirm and cancel are not handled here; the manager receives their view
			// ids.
			this.manager.onClicked(v.getId());	
		}

	}
	


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Message msg = new Message();
		msg.arg1 = position;
		// The manager gets code 7 with the row index in arg1. arg2 stays 0 because no offset is
		// recorded for this list.
		msg.what = 7;
		manager.sendMessage(msg);
	}

	/**
	 * Stores the references only. The two string lists and the flag list must share indexes, and
	 * init must be called afterwards to display them.
	 */
	public void setData(List<String> e_mapList_key_value,
			List<String> e_mapList_value, String file, List<Integer> checkList) {
		this.items = e_mapList_key_value;
		this.paths = e_mapList_value;
		this.path = file;
		this.isCheckList = checkList;
	}

	
	public void init() {

		localAdapter = new LocalAdapter(context, items, paths, isCheckList, this);
		
		listView.setAdapter(localAdapter);
		
		// Shows the directory text given to setData; before setData it is the empty string.
		mPath.setText(path);
		
	}

	public void notifyDataSetChanged() {
		// Uses the adapter created in init, so init must have run first.
		this.localAdapter.notifyDataSetChanged();
	}

	public void showDialog() {
		TlcyTipDialog dialog = new TlcyTipDialog(this, context);
		dialog.setMessageText("您的sd卡内没有可导入的mp3文件!");
		dialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
		dialog.show();
	}
	
	/**
	 * Same one-button tip dialog as the no-argument version, but with message text supplied by the
	 * caller.
	 */
	public void showDialog(String dialogInfo) {
		TlcyTipDialog dialog = new TlcyTipDialog(this, context);
		dialog.setMessageText(dialogInfo);
		dialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
		dialog.show();
	}
}
