/*
 * Shows a read-only list of the songs in one ListModel. initData loads them with
 * FakeDB.getListAudios, and initDC builds the screen and attaches an adapter that reads musicList
 * directly. showDC enters that screen, and the back button is the only click handled here.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnenix.dc.InsertMusicListModelDetailDC;
import com.ralnenix.fake.FakeDB;
import com.ralnenix.model.AudioModel;
import com.ralnenix.model.ListModel;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;

import java.util.ArrayList;

public class InsertMusicListModelDetailManager extends Space_BaseManager {
	InsertMusicListModelDetailDC mainDC;
	ListView mainListView;
	/**
	 * Filled by initData. The adapter reads this field on every call, so it reports zero rows
	 * while the field is still null.
	 */
	private ArrayList<AudioModel> musicList;
	private ListModel model;

	public InsertMusicListModelDetailManager(Context context, ListModel model) {
		super(context);

		this.model = model;
	}

	@Override
	public void handleMessage(Message msg) {

	}

	@Override
	public void initDC() {

		mainDC = new InsertMusicListModelDetailDC(context, SpaceActivity.getLayoutId(R.layout.insert_music), this);
		mainListView = (ListView) mainDC.findViewById(R.id.insertMusicListComment);
		mainListView.setAdapter(new InsertMusicDetailAdapter(mainDC.context));
		mainListView.setScrollingCacheEnabled(false);
	}

	@Override
	public void initData() {
		// Replaces the list reference with the songs of the ListModel given to the constructor;
		// nothing here tells the adapter to refresh.
		musicList = FakeDB.getListAudios(model);
	}

	@Override
	public void showDC() {
		enterDC(mainDC);
	}

	@Override
	public void onClicked(int buttonId) {

		super.onClicked(buttonId);

		// Only the left button is handled, by going back; other ids get only the base class
		// handling above.
		switch (buttonId) {
		case R.id.leftButton:
			back();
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
	private class InsertMusicDetailAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private buttonViewHolder holder;

		@Override
		public int getCount() {
			return musicList != null ? musicList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Expects a position below getCount, which is 0 while musicList is null, so the list
			// view asks for no items then.
			return musicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A row is inflated only when none is offered for reuse. The holder is kept as the
			// view's tag, so reused rows skip the findViewById lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(SpaceActivity.getLayoutId(R.layout.insert_music_item_listmodel_detail),
						null);
				holder = new buttonViewHolder();
				holder.singername = (TextView) convertView.findViewById(R.id.singername);
				holder.songname = (TextView) convertView.findViewById(R.id.songname);
				convertView.setTag(holder);
			} else {
				holder = (buttonViewHolder) convertView.getTag();
			}
			// recycled rows must show the current position's data
			holder.singername.setText(musicList.get(position).artist);
			holder.songname.setText(musicList.get(position).name);
			return convertView;
		}

		public InsertMusicDetailAdapter(Context c) {
			mContext = c;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		private class buttonViewHolder {
			private TextView singername;
			private TextView songname;

		}
	}
}
