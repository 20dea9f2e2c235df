/*
 * Adapts a list of LocalModel entries to rows that show a title, a type label, the singer, the
 * album, and a radio image for the entry's checked flag. Rows are recycled: a new row is inflated
 * only when no convertView is given, and its child views are cached in a ViewHolder stored as the
 * row's tag. Each radio image is tagged with its row index, and its clicks go to the LocalAudioDC
 * passed to the constructor, which reads that tag to find the row. getCount treats a null list as
 * empty, but getItem and getView index into the list directly.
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

public class LocalJiepangAudioAdapter extends BaseAdapter{
	private LayoutInflater layoutInflater = null;
	private List<LocalModel> data = null;
	private static ViewHolder viewHolder = null;
	private LocalAudioDC localAudioDC = null;
	private Context context;
	
	public LocalJiepangAudioAdapter(Context context,List<LocalModel> data, LocalAudioDC localAudioDC){
		this.context=context;
		this.layoutInflater = LayoutInflater.from(context);
		this.data = data;
		this.localAudioDC = localAudioDC;
	}
	
	@Override
	public int getCount() {
		return data == null ? 0 : data.size(); 
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the id a ListView passes to item-click listeners cannot tell
		// rows apart.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A fresh holder is created on each call. When a row is reused, it is replaced by the
		// holder cached in that row's tag.
		viewHolder = new ViewHolder();
		
		if (convertView == null) {
			
			convertView = layoutInflater.inflate(Application.getLayoutId(R.layout.localjiepangaudioitem), null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.typeModal = (TextView) convertView.findViewById(R.id.typeModal);
			viewHolder.singer = (TextView) convertView.findViewById(R.id.singer);
			viewHolder.album = (TextView) convertView.findViewById(R.id.album);
			
			viewHolder.radio = (ImageView) convertView.findViewById(R.id.radioButton);
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null name shows the shared unknown string in place of a title.
		if(data.get(position).name == null){
			viewHolder.title.setText(context.getString(R.string.unkown));
		}else{
			viewHolder.title.setText(data.get(position).name);
		}
		// Type 2 gets the MP3 label and type 1 gets the other label. Any other value leaves the
		// label's existing text as it is.
		if(data.get(position).type == 2){
			viewHolder.typeModal.setText(R.string.typeMp3);
		}else if(data.get(position).type == 1){
			viewHolder.typeModal.setText(R.string.typeMac);
		}
		// Both null and the string "-1" count as a missing artist and show as unknown after the
		// singer prefix; the album field below follows the same rule.
		if(data.get(position).artist == null){
			viewHolder.singer.setText("歌手："+context.getString(R.string.unkown));
		}else if(data.get(position).artist.equals("-1")){
			viewHolder.singer.setText("歌手："+context.getString(R.string.unkown));
		}else{
			viewHolder.singer.setText("歌手："+data.get(position).artist);
		}
		if(data.get(position).album == null){
			viewHolder.album.setText("专辑："+context.getString(R.string.unkown));
		}else if(data.get(position).album.equals("-1")){
			viewHolder.album.setText("专辑："+context.getString(R.string.unkown));
		}else{
			viewHolder.album.setText("专辑："+data.get(position).album);
		}
		
		// The tag is how the click listener learns which row's radio was pressed. It is reset on
		// each bind because recycled rows change position.
		viewHolder.radio.setTag(position);
		viewHolder.radio.setOnClickListener(localAudioDC);
		// A checked entry shows d_radio and an unchecked one shows d_radiosel.
		if(((LocalModel) data.get(position)).checked){
			viewHolder.radio.setImageResource(Application.getLayoutId(R.drawable.d_radio));
		}else{
			viewHolder.radio.setImageResource(Application.getLayoutId(R.drawable.d_radiosel));
		}
		return convertView;
	}
	public void showRadio(){
		
	}
	public void showCheck(){
		
	}

	public final class ViewHolder {
		public TextView title; 
		public TextView typeModal;	
		public TextView singer;
		public TextView album;
		public ImageView radio;
	}
}
