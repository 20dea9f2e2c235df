/*
 * Binds grouped song entries to rows, one per group, showing the group name, how many songs it
 * holds and a check image. Each row takes its grouping from the first of artist, album, style and
 * year that is non-null and non-empty, queries LocalEngine for the matching songs on every bind,
 * and passes that list to Application.localManager.saveAudio before showing its size. Check image
 * taps go to LocalId3DC with the row position in the tag.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.engine.LocalEngine;
import com.ralnenix.model.LocalModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;

import java.util.ArrayList;
import java.util.List;

public class LocalId3Adapter extends BaseAdapter {
	public Context context;
	private LayoutInflater layoutInflater = null;
	private List<LocalModel> data = null;
	/**
	 * Reassigned on each bind; if a model has none of the four fields set, the previous bind's
	 * list, or the initial empty one, is reused for the count.
	 */
	private ArrayList<LocalModel> correspondingData = null;
	private LocalId3DC localId3DC = null;
	private static ViewHolder viewHolder = null;

	public LocalId3Adapter(Context context, List<LocalModel> data, LocalId3DC localId3DC) {

		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.data = data;
		this.localId3DC = localId3DC;
		correspondingData = new ArrayList<LocalModel>();

	}

	@Override
	public int getCount() {

		// Requires a non-null list.
		return data.size();

	}

	@Override
	public Object getItem(int position) {

		return data.get(position);

	}

	@Override
	public long getItemId(int position) {

		return 0;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = null;

		if (convertView == null) {

			viewHolder = new ViewHolder();
			rowView = layoutInflater.inflate(Application.getLayoutId(R.layout.localid3item),null);
			viewHolder.title = (TextView) rowView.findViewById(R.id.title);
			viewHolder.count = (TextView) rowView.findViewById(R.id.count);
			viewHolder.checkBox = (ImageView) rowView.findViewById(R.id.checkbox);
			rowView.setTag(viewHolder);

		} else {

			rowView = convertView;
			viewHolder = (ViewHolder) rowView.getTag();

		}
		//按照歌手，专辑，风格，年代分类
		String singer = data.get(position).artist;//歌手
		String album = data.get(position).album;//专辑 
		String style = data.get(position).style;//风格
		String addtime = data.get(position).year;//年代
		LogInfo.LogOut("xxxx-----" + " album = " + album + "----singer = "+ singer);
		// Example: an artist of null with an album of "X" skips to the album branch, queries by
		// "X" and shows "X"; an album of "-1" is still queried but shows the unknown text.
		if ( (!"".equals(singer) && singer != null )) {
			correspondingData = LocalEngine.querylistBySinger(singer);
			if(singer.equals("-1")){
				viewHolder.title.setText(context.getString(R.string.unkown));
			}else{
				viewHolder.title.setText(data.get(position).artist);
			}
		}else if((!"".equals(album) && album!=null )){
			correspondingData = LocalEngine.querylistByAlbum(album);
			if(album.equals("-1")){
				viewHolder.title.setText(context.getString(R.string.unkown));
			}else{
				viewHolder.title.setText(data.get(position).album);
			}
		}else if((!"".equals(style) && style!=null )){
			correspondingData = LocalEngine.querylistByAlStyle(style);
			if(style.equals("-1")){
				viewHolder.title.setText(context.getString(R.string.unkown));
			}else{
				viewHolder.title.setText(data.get(position).style);
			}
		}else if((!"".equals(addtime) && addtime!=null )){
			correspondingData = LocalEngine.querylistByDate(addtime);
			if(addtime.equals("-1")){
				viewHolder.title.setText(context.getString(R.string.unkown));
			}else{
				viewHolder.title.setText(data.get(position).year);
			}
		}
		// Runs on every getView call, so each rebind while scrolling repeats both the query and
		// the save.
		Application.localManager.saveAudio(correspondingData);//保存相应分组的歌曲
		viewHolder.count.setText("(" + correspondingData.size() + ")");
		// Kept unfocusable so the row itself still receives list item clicks.
		viewHolder.checkBox.setFocusable(false);
		viewHolder.checkBox.setTag(position);
		viewHolder.checkBox.setOnClickListener(localId3DC);
		if (data.get(position).checked) {

			viewHolder.checkBox.setBackgroundResource(Application.getLayoutId(R.drawable.d_checkedsel));

		} else {

			viewHolder.checkBox.setBackgroundResource(Application.getLayoutId(R.drawable.d_checked));

		}
		return rowView;

	}

	public final class ViewHolder {

		public TextView title;
		public TextView count;
		public ImageView checkBox;

	}

}
