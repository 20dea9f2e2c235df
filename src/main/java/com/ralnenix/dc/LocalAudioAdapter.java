/*
 * Binds a list of LocalModel songs to rows showing title, type label, singer, album and a check
 * image. LocalAudioDC supplies the list, receives the check image's clicks and flips the models'
 * checked flags, then asks the adapter to redraw.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnenix.model.LocalModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;

import java.util.List;

public class LocalAudioAdapter extends
		BaseAdapter {

	private Context context = null;
	private LayoutInflater layoutInflater = null;
	private List<LocalModel> data = null;
	private LocalAudioDC localAudioDC = null;
	public boolean isLocalSong = true;
	private static ViewHolder viewHolder = null;

	public LocalAudioAdapter(Context context, List<LocalModel> data,
			LocalAudioDC localAudioDC) {

		this.context = context;

		layoutInflater = LayoutInflater.from(context);
		this.data = data;
		this.localAudioDC = localAudioDC;

	}

	public void setIsLocalSong(boolean isLocalSong) {

		this.isLocalSong = isLocalSong;

	}

	@Override
	public int getCount() {

		// A null list yields an empty view instead of failing; getItem and getView still need a
		// non-null list.
		return data == null ? 0 : data.size();

	}

	@Override
	public Object getItem(int position) {

		return data.get(position);

	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					Application.getLayoutId(R.layout.localaudioitem), null);
			// The background is chosen only when a row is first inflated, so isLocalSong must be
			// set before that; a recycled row keeps the background it was given then.
			if (!isLocalSong) {
				convertView
						.setBackgroundResource(R.drawable.playerprocessdownload);
			} else {
				convertView.setBackgroundResource(Application
						.getLayoutId(R.drawable.sele_button));
			}
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.typeModal = (TextView) convertView
					.findViewById(R.id.typeModal);
			viewHolder.singer = (TextView) convertView.findViewById(R.id.singer);
			viewHolder.album = (TextView) convertView.findViewById(R.id.album);
			viewHolder.checkBox = (ImageView) convertView
					.findViewById(R.id.checkbox);
			// Storing the holder in the tag lets later calls with this recycled view skip the
			// findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (data.get(position).name == null) {
			viewHolder.title.setText(context.getString(R.string.unkown));
		} else {
			viewHolder.title.setText(data.get(position).name);
		}
		// Type 2 and type 1 map to the two type strings; any other value leaves the label
		// untouched, so a reused row keeps its previous text.
		if (data.get(position).type == 2) {
			viewHolder.typeModal.setText(R.string.typeMp3);
		} else if (data.get(position).type == 1) {
			viewHolder.typeModal.setText(R.string.typeMac);
		}
		// A null artist and the string "-1" both show the unknown text after the label; the album
		// below follows the same rule.
		if (data.get(position).artist == null) {
			viewHolder.singer.setText("歌手："
					+ context.getString(R.string.unkown));
		} else if(data.get(position).artist.equals("-1")){
			viewHolder.singer.setText("歌手："
					+ context.getString(R.string.unkown));
		}else {
			viewHolder.singer.setText("歌手："
					+ data.get(position).artist);
		}
		if (data.get(position).album == null) {
			viewHolder.album.setText("专辑："
					+ context.getString(R.string.unkown));
		} else if(data.get(position).album.equals("-1")){
			viewHolder.album.setText("专辑："
					+ context.getString(R.string.unkown));
		}else {
			viewHolder.album
					.setText("专辑：" + data.get(position).album);
		}

		// Keeping the image unfocusable lets a tap elsewhere on the row still reach the list's
		// item click handler.
		viewHolder.checkBox.setFocusable(false);
		// The position travels in the tag so LocalAudioDC's click handler can find which model to
		// toggle.
		viewHolder.checkBox.setTag(position);
		viewHolder.checkBox.setOnClickListener(localAudioDC);
		// The drawable mirrors the model's checked flag, so changing the flag and notifying the
		// adapter is what updates the image.
		if (data.get(position).checked) {
			viewHolder.checkBox.setBackgroundResource(Application
					.getLayoutId(R.drawable.d_checkedsel));
		} else {
			viewHolder.checkBox.setBackgroundResource(Application
					.getLayoutId(R.drawable.d_checked));
		}
		return convertView;
	}

	public final class ViewHolder {

		public TextView title;
		public TextView typeModal;
		public TextView singer;
		public TextView album;
		public ImageView checkBox;
	}

}
