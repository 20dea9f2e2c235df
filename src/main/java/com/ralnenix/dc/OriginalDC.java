/*
 * Screen listing the user's own recordings, with select-all, invert, delete and add controls. The
 * data list is shared by reference with OriginalAdapter, so checked flags changed here by a toggle
 * or by a selection button appear once notifyDataSetChanged runs. Callers set the list with
 * setData and then call init. setALLButton makes the selection and delete buttons unclickable
 * while the list is null or empty. Actions become manager messages: back sends 0, home 29, delete
 * 1 with the whole list as obj, add 3, and a row click 25 with the position in arg1.
 */
package com.ralnenix.dc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralnenix.manager.BaseManager;
import com.ralnenix.model.LocalModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

import java.util.ArrayList;
import java.util.List;

public class OriginalDC extends BaseDC implements OnItemClickListener {

	private OriginalAdapter originalAdapter;
	private LayoutInflater inflater = null;
	private RelativeLayout layout = null;
	private ListView listView = null;
	private Button back = null;
	private Button allSelButton = null;
	private Button noSelButton = null;
	private Button delButton = null;
	private Button addButton = null;
	private AlertDialog.Builder builder = null;
	/**
	 * Starts as an empty list so that setClickable, called before setData, sees size 0.
	 */
	private List<LocalModel> data = new ArrayList<LocalModel>();
	
	private Button home = null;
	
	public OriginalDC(Context context, int layoutId, BaseManager manager) {
		super(context, -1, manager);
		// Building this screen locks the app to portrait orientation.
		Application.application.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (RelativeLayout) inflater.inflate(layoutId, null);
		listView = (ListView) layout.findViewById(R.id.oriListview);
		
		back = (Button) layout.findViewById(R.id.back);
		back.setTypeface(getTypeFace());
		back.setText("返回");
		allSelButton = (Button) layout.findViewById(R.id.oriAllSel);
		noSelButton = (Button) layout.findViewById(R.id.oriNoSel);
		delButton = (Button) layout.findViewById(R.id.oriDel);
		addButton = (Button) layout.findViewById(R.id.oriAdd);
		
		home = (Button) layout.findViewById(R.id.home);
		home.setTypeface(getTypeFace());
		home.setText("首页");
		home.setOnClickListener(this);
		
		allSelButton.setTypeface(getTypeFace());
		allSelButton.setText("全选");
		noSelButton.setTypeface(getTypeFace());
		noSelButton.setText("反选");
		delButton.setTypeface(getTypeFace());
		delButton.setText("删除");
		
		back.setOnClickListener(this);
		delButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		allSelButton.setOnClickListener(this);
		noSelButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
		addView(layout);
	}

	public void onClicked(View v) {
		Message msg = new Message();
		switch (v.getId()) {
		case R.id.back:
			manager.sendEmptyMessage(0);
			break;
		case R.id.home:
			manager.sendEmptyMessage(29);
			break;
		case R.id.oriCheckbox:
			// The tag holds the row position that OriginalAdapter.getView stored; the cast unboxes
			// it to an int.
			int position = (Integer)v.getTag();
			
			// Flips this entry's flag only; the adapter redraw that follows shows the new state.
			if (data.get(position).checked) {
				data.get(position).checked = false;
			} else {
				data.get(position).checked = true;
			}
			originalAdapter.notifyDataSetChanged();
			break;
		case R.id.oriDel:
			msg.what = 1;
			// The whole list is sent, unchecked entries included, so the receiver has to read each
			// entry's checked flag.
			msg.obj = data;
			manager.sendMessage(msg);
			break;
		case R.id.oriAdd:
			manager.sendEmptyMessage(3);
			break;
		case R.id.oriAllSel:
	
			// Sets every flag to true, including flags that were already set.
			for (int j = 0; j < data.size(); j++) {
				data.get(j).checked = true;
			}
			originalAdapter.notifyDataSetChanged();
			break;
		// Inverts every flag rather than clearing them. For example, flags [true, false, false]
		// become [false, true, true].
		case R.id.oriNoSel:
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).checked) {
					data.get(i).checked = false;
				} else {
					data.get(i).checked = true;
				}
			}
			originalAdapter.notifyDataSetChanged();
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Message msg = new Message();
		msg.arg1 = position;
		// Message 25 carries the tapped position in arg1.
		msg.what = 25;
		manager.sendMessage(msg);
	}
	
	public void setData(List<LocalModel> data) {
		this.data = data;
	}

	public void init() {
		originalAdapter = new OriginalAdapter(context, data, this);
		listView.setAdapter(originalAdapter);
	}
	
	public void notifyDataSetChanged() {
		originalAdapter.notifyDataSetChanged();
	}
	
	public void showDialog() {
		final TlcyTipDialog dialog = new TlcyTipDialog(OriginalDC.this, context);
		dialog.setMessageText("暂无原创，您可以进入" + context.getString(R.string.typeMV) + "界面录制歌曲");
		dialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
		dialog.show();
	}
	
	/**
	 * A null list and an empty list both make the view unclickable; any entry makes it clickable
	 * again.
	 */
	public void setClickable(View v) {
		if (data == null || data.size() == 0) {
			v.setClickable(false);
		} else {
			v.setClickable(true);
		}
	}
	
	public void setALLButton() {
		setClickable(allSelButton);
		setClickable(noSelButton);
		setClickable(delButton);
	}
}
