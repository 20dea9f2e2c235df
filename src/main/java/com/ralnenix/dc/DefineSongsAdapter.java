/*
 * Builds each row of a song list from the shared List<Model>, casting items to ProgramModel to
 * show name, artist, album and a type label. Row views are recycled through a ViewHolder kept as
 * the view's tag. Each row's checkbox image gets its position as tag and the owning DefineSongsDC
 * as click listener, so a tap toggles that item's checked flag there. The image then reflects the
 * flag on the next redraw.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnenix.model.Model;
import com.ralnenix.model.ProgramModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;

import java.util.List;

public class DefineSongsAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater = null;
	/**
	 * The same list object DefineSongsDC passes in, so flag changes made there show up here on
	 * notifyDataSetChanged.
	 */
	private List<Model> data = null;

	private Context context;
	private DefineSongsDC defineSongsDC = null;
	private ViewHolder viewHolder = null;

	public DefineSongsAdapter(Context context, List<Model> data,
			DefineSongsDC defineSongsDC) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.data = data;
		this.defineSongsDC = defineSongsDC;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh holder is made on each call, but for a recycled view it is replaced by the one
		// stored in the tag.
		viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					Application.getLayoutId(R.layout.definesongsitem), null);
			
			viewHolder.listName = (TextView) convertView
					.findViewById(R.id.defineSongslistName);
			viewHolder.album = (TextView) convertView
					.findViewById(R.id.defineSongsAlbumName);
			viewHolder.singer = (TextView) convertView
					.findViewById(R.id.defineSongsSingerName);

			viewHolder.typeModal = (TextView) convertView
					.findViewById(R.id.defineSongsTypeModal);
			viewHolder.checkBox = (ImageView) convertView
					.findViewById(R.id.defineSongsCheckbox);

			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();

		}
		// Every item must be a ProgramModel; any other Model subtype throws ClassCastException
		// here.
		ProgramModel m = (ProgramModel) data.get(position);

		if (m.name == null) {
			viewHolder.listName.setText(context.getString(R.string.unkown));
		} else {
			viewHolder.listName.setText(m.name);
		}

		// "-1" marks an unknown artist or album
		if (m.artist == null) {
			viewHolder.singer.setText("歌手："
					+ context.getString(R.string.unkown));
		} else if (m.artist.equals("-1")) {
			viewHolder.singer.setText("歌手："
					+ context.getString(R.string.unkown));
		} else {
			viewHolder.singer.setText("歌手：" + m.artist);

		}

		if (m.album == null) {
			viewHolder.album.setText("专辑："
					+ context.getString(R.string.unkown));
		} else if (m.album.equals("-1")) {
			viewHolder.album.setText("专辑："
					+ context.getString(R.string.unkown));
		} else {
			viewHolder.album.setText("专辑：" + m.album);

		}
		// Types 2 and 1 pick the two labels. Any other value leaves the text the view already
		// shows, which may come from a recycled row.
		if (m.type == 2) {
			viewHolder.typeModal.setText(R.string.typeMp3);
		} else if (m.type == 1) {
			viewHolder.typeModal.setText(R.string.typeMac);
		}
		viewHolder.checkBox.setFocusable(false);
		// This position tag is what DefineSongsDC reads back to know which item to toggle.
		viewHolder.checkBox.setTag(position);
		viewHolder.checkBox.setOnClickListener(defineSongsDC);

		if (data.get(position).checked) {
			viewHolder.checkBox.setBackgroundResource(Application.getLayoutId(R.drawable.d_checkedsel));
		} else {
			viewHolder.checkBox.setBackgroundResource(Application.getLayoutId(R.drawable.d_checked));

		}

		return convertView;

	}

	/**
	 * Caches the five views of a row so findViewById runs only when a row is first inflated.
	 */
	public final class ViewHolder {
		public TextView listName;
		public ImageView checkBox;
		public TextView typeModal;

		public TextView album;

		public TextView singer;

	}

}
