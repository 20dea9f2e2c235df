/*
 * List adapter that shows one row per LocalModel with name, singer and album text and a check
 * image reflecting the model's checked flag. Each row and its check image carry the LocalModel as
 * their tag, and check-image clicks are sent to the VideoDC passed in. The list is held by
 * reference, so flag changes made through VideoDC show up after notifyDataSetChanged.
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

public class VideoAdapter extends BaseAdapter
{
	private LayoutInflater layoutInflater=null;
	private List<LocalModel> data=null;
	private VideoDC videoDC=null;
	
	/**
	 * Static, so one holder is shared by all adapter instances and replaced on every getView call.
	 */
	private static ViewHolder viewHolder=null;
	
	public VideoAdapter(Context con,List<LocalModel> data,VideoDC videoDC)
	{
		this.layoutInflater=LayoutInflater.from(con);
		this.data=data;
		this.videoDC=videoDC;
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
		// Returns 0 for every position, so item ids carry no meaning.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call; convertView is not reused.
		viewHolder = new ViewHolder();
		View v=layoutInflater.inflate(Application.getLayoutId(R.layout.videolistitem), null);
		
		viewHolder.title=(TextView) v.findViewById(R.id.videoName);
		viewHolder.singer=(TextView) v.findViewById(R.id.videoSinger);
		viewHolder.clip=(TextView) v.findViewById(R.id.videoClip);
		viewHolder.checkBox=(ImageView) v.findViewById(R.id.videoCheckbox);
		
		v.setTag(data.get(position));
		
		viewHolder.title.setText(data.get(position).name);
		viewHolder.singer.setText("歌手："+data.get(position).artist);
		viewHolder.clip.setText("专辑名："+data.get(position).album);
		
		// Kept non-focusable so the ListView row itself can still receive item clicks.
		viewHolder.checkBox.setFocusable(false);
		viewHolder.checkBox.setTag(data.get(position));
		viewHolder.checkBox.setOnClickListener(videoDC);
		if(data.get(position).checked==true)
		{
			viewHolder.checkBox.setBackgroundResource(Application.getLayoutId(R.drawable.d_checkedsel));	
		}
		else
		{
			viewHolder.checkBox.setBackgroundResource(Application.getLayoutId(R.drawable.d_checked));	
		}
		
		return v;
	}
	
	public final class ViewHolder{  
        public TextView title;  
        public TextView singer;
        public TextView clip;
        public ImageView checkBox;
    }
}
