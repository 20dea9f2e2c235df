/*
 * Lets the user pick one original from all entries in FakeDB and sends it back to the manager that
 * opened the screen. initData loads the list. initDC attaches an adapter whose radio buttons
 * record the chosen OriginalModel in currentObj. The OK button leaves the screen and, if something
 * was chosen, sends that choice to baseManager as message 61457.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralnenix.dc.InsertMusicAudioModelDC;
import com.ralnenix.fake.FakeDB;
import com.ralnenix.model.OriginalModel;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;

import java.util.ArrayList;

public class InsertMusicOriginalModelManager extends Space_BaseManager {
	InsertMusicAudioModelDC mainDC;
	ListView mainListView;
	private ArrayList<OriginalModel> musicList;
	private Space_BaseManager baseManager;
	/**
	 * The chosen entry. It stays null until a radio button is checked, and while it is null the OK
	 * button sends nothing.
	 */
	OriginalModel currentObj = null;

	public InsertMusicOriginalModelManager(Context context, Space_BaseManager baseManager) {
		super(context);
		this.baseManager = baseManager;
	}

	@Override
	public void handleMessage(Message msg) {

	}

	@Override
	public void initDC() {

		mainDC = new InsertMusicAudioModelDC(context, SpaceActivity.getLayoutId(R.layout.insert_music), this);
		mainListView = (ListView) mainDC.findViewById(R.id.insertMusicListComment);
		mainListView.setAdapter(new ModeEditInsertMusicAdapter(mainDC.context));
		mainListView.setScrollingCacheEnabled(false);
	}

	@Override
	public void initData() {

		// The checked flags on these entries decide each radio button's state when rows are drawn.
		musicList = FakeDB.getAllOriginals();
	}

	@Override
	public void showDC() {

		enterDC(mainDC);
	}

	@Override
	public void onClicked(int buttonId) {

		super.onClicked(buttonId);

		switch (buttonId) {
		case R.id.leftButton:
			back();
			break;
		case R.id.OkButton:
			// The screen is left whether or not an entry was chosen; only the message depends on
			// currentObj.
			back();
			if (currentObj != null) {
				// hand the selected original back to the calling manager
				Message msg = new Message();
				msg.what = 61457;
				msg.obj = currentObj;
				baseManager.sendMessage(msg);
			}
			break;
		default:
			break;
		}
	}

	/***********************************************************
	 * 列表模式下的列表对象
	 * 
	 * 
	 */
	private class ModeEditInsertMusicAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private buttonViewHolder holder;

		@Override
		public int getCount() {
			return musicList != null ? musicList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return musicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call instead of reusing convertView, and a new
			// listener is attached each time.
			convertView = mInflater.inflate(R.layout.insert_music_item, null);
			holder = new buttonViewHolder();
			holder.singername = (TextView) convertView.findViewById(R.id.singername);
			holder.songname = (TextView) convertView.findViewById(R.id.songname);
			holder.radio = (RadioButton) convertView.findViewById(R.id.radioSelect);

			holder.radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					// Only checks are handled and unchecking is ignored. With rows A and B:
					// tapping A marks it and stores it as currentObj. Tapping B then marks B,
					// clears A's flag, makes B current and refreshes the list, so A's row is
					// redrawn unchecked.
					if (isChecked) {
						((OriginalModel) getItem(position)).checked = true;
						if (currentObj != null) {
							// This identity check stops a loop. Redrawing B calls
							// setChecked(true), which fires this listener again, but B is already
							// current, so nothing changes and no further refresh follows.
							if (currentObj != getItem(position)) {
								currentObj.checked = false;
								currentObj = (OriginalModel) getItem(position);
								ModeEditInsertMusicAdapter.this.notifyDataSetChanged();
							}
						} else {
							currentObj = (OriginalModel) ModeEditInsertMusicAdapter.this.getItem(position);
						}

					}
				}
			});

			holder.singername.setText(musicList.get(position).artist);
			holder.songname.setText(musicList.get(position).name);
			// The listener is attached before this call, so drawing a row whose flag is already
			// set runs the same selection logic as a tap.
			holder.radio.setChecked(musicList.get(position).checked);
			return convertView;
		}

		public ModeEditInsertMusicAdapter(Context c) {
			mContext = c;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		private class buttonViewHolder {
			private TextView singername;
			private TextView songname;
			private RadioButton radio;
		}
	}
}
