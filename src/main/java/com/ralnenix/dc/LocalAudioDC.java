/*
 * Builds the local song screen: it inflates its own layout, wires every button and the list to
 * itself, and turns clicks either into edits of the song list or into messages for the manager.
 * The list given to setData is shared by reference with whichever adapter init or initJiePang
 * creates, so check flags changed here are what the rows draw after a notify call. Callers set the
 * mode flags and data first, then call init for multi-select or initJiePang for single-select, and
 * showLocal or showJiepang to match the buttons.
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
import com.ralnenix.widget.TitleAutoScrollTextView;
import com.ralnenix.widget.TlcyTipDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 本地音乐
 * 
 */
public class LocalAudioDC extends BaseDC implements AdapterView.OnItemClickListener {
	private LayoutInflater inflater = null;
	private RelativeLayout layout = null;
	private ListView listView = null;
	private Button back = null;
	private Button home = null;
	private Button allSelButton = null;
	private Button noSelButton = null;
	private Button delButton = null;
	private Button addButton = null;
	private Button confirm = null; // 选歌按钮
	private TextView title = null;
	private List<LocalModel> data = new ArrayList<LocalModel>();
	private LocalAudioAdapter localAudioAdapter = null;
	private LocalJiepangAudioAdapter localJiepangAudioAdapter = null;
	/**
	 * Set through isLocalSongs; copied into the adapter by init and read on each item click to
	 * choose between messaging the manager and toggling selection.
	 */
	private boolean isLocalSong = true;
	/**
	 * Only consulted when isLocalSong is false; true makes item clicks single-choice instead of
	 * multi-choice.
	 */
	private boolean isJiepang = false;

	public TitleAutoScrollTextView titleAutoScrollTextView;

	public LocalAudioDC(Context context, int layoutId, BaseManager manager) {
		// The layout id is not passed to the base class; this constructor inflates it itself and
		// adds the result as a child.
		super(context, -1, manager);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (RelativeLayout) inflater.inflate(layoutId, null);

		listView = (ListView) layout.findViewById(R.id.listview);
		title = (TextView) layout.findViewById(R.id.localAudiotitle);
		titleAutoScrollTextView = (TitleAutoScrollTextView) layout
				.findViewById(R.id.localId3TitleTCLScroll);
		back = (Button) layout.findViewById(R.id.back);
		home = (Button) layout.findViewById(R.id.home);
		allSelButton = (Button) layout.findViewById(R.id.localAudioallSel);
		noSelButton = (Button) layout.findViewById(R.id.localAudionoSel);
		delButton = (Button) layout.findViewById(R.id.localAudiodel);
		addButton = (Button) layout.findViewById(R.id.localAudioadd);
		confirm = (Button) layout.findViewById(R.id.localJiepang);

		back.setOnClickListener(this);
		home.setOnClickListener(this);
		addButton.setOnClickListener(this);
		delButton.setOnClickListener(this);
		allSelButton.setOnClickListener(this);
		noSelButton.setOnClickListener(this);
		confirm.setOnClickListener(this);

		listView.setOnItemClickListener(this);// 设置listview的点击事件
		this.addView(layout);

		back.setTypeface(getTypeFace());
		back.setText("返回");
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
		confirm.setTypeface(getTypeFace());
		confirm.setText("确认");

	}

	@Override
	public void onClicked(View v) {

		Message msg = new Message();

		switch (v.getId()) {

			case R.id.localAudiodel:
	
				// Delete, add and confirm each hand the whole list to the manager under their own
				// message code, with every item's checked flag as currently set on screen.
				msg.obj = data;
				msg.what = 22;
				manager.sendMessage(msg);
				break;
			case R.id.localAudioadd:
				msg.what = 24;
				msg.obj = data;
				manager.sendMessage(msg);
				break;
			case R.id.localJiepang:
				msg.what = 28;
				msg.obj = data;
				manager.sendMessage(msg);
				break;
			case R.id.localAudioallSel:
				for (int i = 0; i < data.size(); i++) {

					data.get(i).checked = true;

				}
				localAudioAdapter.notifyDataSetChanged();
				break;
			// Inverts every item: checked ones become unchecked and the rest become checked.
			case R.id.localAudionoSel:
				for (int i = 0; i < data.size(); i++) {

					if (data.get(i).checked) {

						data.get(i).checked = false;

					} else {

						data.get(i).checked = true;
					}

				}
				localAudioAdapter.notifyDataSetChanged();
				break;
			case R.id.checkbox:

				// The row adapter stores the row position in the check image's tag, and it is read
				// back here.
				int position = (Integer) v.getTag();
				if (data.get(position).checked == true ) {
					data.get(position).checked = false;
				} else {
					data.get(position).checked = true;
				}
				localAudioAdapter.notifyDataSetChanged();
				
				break;
			// Single-choice toggle: flip the tapped item, then clear every other one, so at most
			// one stays checked. Example: with item 1 checked, tapping item 3 checks 3 and clears
			// 1; tapping 3 again leaves none checked.
			case R.id.radioButton:
				
				int positon = (Integer) v.getTag();
				
				if (data.get(positon).checked == false) {
					data.get(positon).checked = true;
				} else {
					data.get(positon).checked = false;
				}
				for (int i = 0; i < data.size(); i++) {

					if (i != positon) {

						data.get(i).checked = false;

					}

				}
				localJiepangAudioAdapter.notifyDataSetChanged();
				break;

			default:
				manager.onClicked(v.getId());
				break;

		}

	}

	public void showId3Name(String name) {

		// Null or empty names fall back to a fixed default title.
		if (name == null || name.equals("")) {

			name = "全部歌曲";

		}
		title.setText(name);
		titleAutoScrollTextView.setText(name);
		titleAutoScrollTextView.init();
		titleAutoScrollTextView.startScroll();
	}

	public void setButtonBackGround(String name) {

		addButton.setText(name);

	}

	public void isLocalSongs(boolean name) {

		this.isLocalSong = name;

	}

	public void isLJiepangSongs(boolean name) {

		this.isJiepang = name;

	}

	public void showJiepang() {

		allSelButton.setVisibility(View.GONE);// 全选
		noSelButton.setVisibility(View.GONE);// 反选
		addButton.setVisibility(View.GONE);// 加入列表
		delButton.setVisibility(View.GONE);// 删除
		confirm.setVisibility(View.VISIBLE);// 选歌

	}

	public void showLocal() {

		allSelButton.setVisibility(View.VISIBLE);// 全选
		noSelButton.setVisibility(View.VISIBLE);// 反选
		addButton.setVisibility(View.VISIBLE);// 加入列表
		delButton.setVisibility(View.VISIBLE);// 删除
		confirm.setVisibility(View.GONE);// 选歌

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// In local mode a row tap sends the position in arg1, the row's top offset in arg2 and the
		// list in obj; setPositon takes the same pair.
		if (isLocalSong) {

			Message msg = new Message();
			msg.arg1 = position;
			msg.arg2 = view.getTop();
			msg.obj = data;
			msg.what = 27;
			manager.sendMessage(msg);

		} else {
			// Same single-choice rule as the radio button case, redrawn through the single-select
			// adapter.
			if (isJiepang) {

				if (data.get(position).checked == false) {

					data.get(position).checked = true;

				} else {

					data.get(position).checked = false;
				}

				for (int i = 0; i < data.size(); i++) {

					if (i != position) {

						data.get(i).checked = false;

					}

				}
				notifyJiepangDataSetChanged();
				return;
			}
			if (data.get(position).checked == false) {

				data.get(position).checked = true;

			} else {

				data.get(position).checked = false;
			}
			notifyDataSetChanged();
		}

	}

	/**
	 * Replaces the list reference; call before init or initJiePang, because each adapter keeps the
	 * list it was built with and a later replacement would not reach it.
	 */
	public void setData(List<LocalModel> list) {

		this.data = list;

	}

	/**
	 * Copies isLocalSong into the new adapter, so isLocalSongs must be called first for the row
	 * background to match.
	 */
	public void init() {

		localAudioAdapter = new LocalAudioAdapter(context, data, this);
		localAudioAdapter.setIsLocalSong(isLocalSong);
		listView.setAdapter(localAudioAdapter);

	}

	public void setPositon(int position, int top) {

		if (listView != null) {

			// setSelectionFromTop places that row at that pixel offset from the list's top.
			listView.setSelectionFromTop(position, top);

		}
	}

	public void initJiePang() {
		localJiepangAudioAdapter = new LocalJiepangAudioAdapter(context, data,
				this);
		listView.setAdapter(localJiepangAudioAdapter);
	}

	public void notifyJiepangDataSetChanged() {

		// Does nothing until initJiePang has created the adapter; the plain notify below likewise
		// waits for init.
		if (localJiepangAudioAdapter != null) {
			localJiepangAudioAdapter.notifyDataSetChanged();
		}

	}

	public void notifyDataSetChanged() {

		if (localAudioAdapter != null) {
			localAudioAdapter.notifyDataSetChanged();
		}

	}

	public void showDialog() {
		TlcyTipDialog tlcyTipDialog=new TlcyTipDialog(this, context);
		tlcyTipDialog.setMessageText("暂无歌曲，您需从首页\"音乐\"下载或本地导入歌曲");
		tlcyTipDialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
		tlcyTipDialog.show();
	}

	@Override
	public void onShow() {
		super.onShow();
	}

	public void setClickable(View v) {

		// A null or empty list makes the given view unclickable; a non-empty one re-enables it.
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
		setClickable(addButton);
	}

}
