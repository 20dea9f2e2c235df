/*
 * Builds a screen that lists LocalModel entries, each with a check mark, plus buttons to select
 * all, invert the selection, delete, or add to a list. The constructor inflates the given layout
 * and sends every button click and every row tap back to this object. Callers pass the entries
 * with setData and then call init, which builds the adapter. onClicked and notifyDataSetChanged
 * use that adapter, so they depend on init having run. Delete, add and row taps are not handled
 * here; they go to the manager as messages carrying either the shared list or the row position.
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
import com.ralnenix.model.LocalModel;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

import java.util.ArrayList;
import java.util.List;

public class LocalId3DC extends BaseDC implements AdapterView.OnItemClickListener {

	private LayoutInflater inflater = null;
	private RelativeLayout layout = null;
	/**
	 * Starts as an empty list so size checks work before setData is called. setData swaps in the
	 * caller's list by reference, so checked flags changed here are visible to the caller and to
	 * the manager.
	 */
	private List<LocalModel> data = new ArrayList<LocalModel>();
	private LocalId3Adapter localId3Adapter = null;

	private Button addButton = null;
	private Button allSelButton = null;
	private Button noSelButton = null;
	private Button delButton = null; 
	private Button home = null; 
	public TextView idsName = null;
	private ListView listView = null;
	private Button back = null;

	public LocalId3DC(Context context, int layoutId, BaseManager manager) {

		// The layout id is not passed to the base class; this constructor inflates the layout
		// itself just below.
		super(context, -1, manager);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (RelativeLayout) inflater.inflate(layoutId, null);
		idsName = (TextView) layout.findViewById(R.id.localId3title);
		listView = (ListView) layout.findViewById(R.id.listview);
		back = (Button) layout.findViewById(R.id.back);
		back.setTypeface(getTypeFace());
		back.setText("返回");
		home = (Button) layout.findViewById(R.id.home);
		addButton = (Button) layout.findViewById(R.id.localId3add);
		allSelButton = (Button) layout.findViewById(R.id.localId3allSel);
		noSelButton = (Button) layout.findViewById(R.id.localId3noSel);
		delButton = (Button) layout.findViewById(R.id.localId3del);
		home.setTypeface(getTypeFace());
		home.setText("首页");
		allSelButton.setTypeface(getTypeFace());
		allSelButton.setText("全选");
		noSelButton.setTypeface(getTypeFace());
		noSelButton.setText("反选");
		delButton.setTypeface(getTypeFace());
		delButton.setText("删除");
		addButton.setTypeface(getTypeFace());
		addButton.setText("加入列表");
		home.setOnClickListener(this);
		addButton.setOnClickListener(this);
		delButton.setOnClickListener(this);
		allSelButton.setOnClickListener(this);
		noSelButton.setOnClickListener(this);
		back.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		// Attaches the inflated tree as this view's child; the views found above are not shown
		// until this call.
		this.addView(layout);
	}

	@Override
	public void onClicked(View v) {

		Message msg = new Message();
		switch (v.getId()) {
		case R.id.checkbox:
			// The clicked checkbox view must carry its row index as an Integer tag. Unboxing a
			// missing tag would throw here.
			int position = (Integer) v.getTag();
			if (data.get(position).checked) {
				data.get(position).checked = false;
			} else {
				data.get(position).checked = true;
			}
			localId3Adapter.notifyDataSetChanged();
			break;
		case R.id.localId3del:
			// Deleting is left to the manager, which receives the whole list with its current
			// checked flags as obj under code 23.
			msg.obj = data;
			msg.what = 23;
			manager.sendMessage(msg);
			break;
		case R.id.localId3add:
			// Adding works the same way: the whole list and its flags go to the manager, this time
			// under code 25.
			msg.obj = data;
			msg.what = 25;
			manager.sendMessage(msg);
			break;
		case R.id.localId3allSel:
			for (int i = 0; i < data.size(); i++) {
				data.get(i).checked = true;
			}
			localId3Adapter.notifyDataSetChanged();
			break;
		case R.id.localId3noSel:
			// Flips every entry's flag instead of clearing them. With four entries where 0 and 2
			// are checked, 1 and 3 end up checked.
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).checked) {
					data.get(i).checked = false;
				} else {
					data.get(i).checked = true;
				}
			}
			localId3Adapter.notifyDataSetChanged();
			break;
		default:
			// Home, back and any other id not matched above are handed to the manager by view id.
			this.manager.onClicked(v.getId());
			break;
		}

	}

	public void setName(String name) {
		idsName.setText(name);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Message msg = new Message();
		msg.arg1 = position;
		// arg2 is the tapped row's top offset in pixels. This is the same form that setPositon
		// passes to setSelectionFromTop.
		msg.arg2 = view.getTop();
		msg.what = 21;
		manager.sendMessage(msg);
	}

	public void setData(List<LocalModel> list) {
		this.data = list;

	}

	/**
	 * Builds a new adapter over whatever list data holds at this moment, so it must run after
	 * setData to show a new list.
	 */
	public void init() {// 重新加载listView。
		localId3Adapter = new LocalId3Adapter(context, data, this);
		listView.setAdapter(localId3Adapter);
	}

	public void setPositon(int position, int top) {
		if (this.listView != null) {
			this.listView.setSelectionFromTop(position, top);
		}
	}

	/**
	 * Uses the adapter that init creates, so init must have been called first.
	 */
	public void notifyDataSetChanged() {
		this.localId3Adapter.notifyDataSetChanged();
	}

	public void showDialog() {
		TlcyTipDialog dialog = new TlcyTipDialog(this, context);
		dialog.setMessageText("暂无相关信息，您可以进入首页“音乐”下载歌曲或本地导入歌曲");
		dialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
		dialog.show();
	}
	/**
	 * Enables the view only when data is non-null and has at least one entry. A null or empty list
	 * disables it.
	 */
	public void setClickable(View v){
		if(this.data!=null && this.data.size()!=0){
			v.setClickable(true);
		}else{
			v.setClickable(false);
		}
	}
	/**
	 * Reads the current data, so call this after setData for the buttons to match the new list.
	 */
	public void setALLButton(){//当所有id3列表为空的时候，禁用 全选、反选、删除、加入列表按钮
		setClickable(allSelButton);
		setClickable(noSelButton);
		setClickable(delButton);
		setClickable(addButton);
	}
}
