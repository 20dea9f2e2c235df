/*
 * Feeds a list view from a List of UserProfileList. Each row shows an avatar, nickname, title,
 * comment count and one summary line. The summary holds the creation date, a view or download
 * count chosen by profile type, an optional source name and a reprint count. deleteAt removes an
 * entry from the caller's list and refreshes the view.
 */
package com.ralnenix.engine;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnenix.data.UserProfileList;
import com.ralnenix.player.R;

import java.util.List;

public class UserProfileAdapter extends BaseAdapter 
{
	private LayoutInflater inflater ;
	private List<UserProfileList> dataList;
	private Context context;
	public UserProfileAdapter(Context context,List<UserProfileList> result)
	{
		inflater = (LayoutInflater) context.getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.dataList = result;
	}
	
	@Override
	public int getCount()
	{
		// A null list shows zero rows.
		return dataList!=null?dataList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int id) 
	{
		// The row id is simply the position.
		return id;
	}
	
	public void deleteAt(int position)
	{
		// Removes from the list passed to the constructor, shifting later items up;
		// notifyDataSetChanged makes the list view redraw.
		dataList.remove(position);
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView,ViewGroup parent) 
	{
		// Each call inflates a fresh row without a parent, so convertView is not reused.
		View view = inflater.inflate(R.layout.common_text_list, null);
		ImageView img = (ImageView)view.findViewById(R.id.header);
		TextView nik = (TextView)view.findViewById(R.id.nickName);
		TextView tit = (TextView)view.findViewById(R.id.title);
		TextView tv = (TextView)view.findViewById(R.id.extraInfo);
		TextView commentCountTextView = (TextView)view.findViewById(R.id.comments);
		StringBuilder count = new StringBuilder();
		UserProfileList list= (UserProfileList)getItem(position);
		UserProfileList.ProfileType type = list.getType();
		String str = list.getHeadURL();
		// A non-empty header URL is loaded through ImageLoader; otherwise the app icon is shown.
		if(str != null && !TextUtils.isEmpty(str))
		{
			ImageLoader loader = new ImageLoader();
			img.setImageBitmap(loader.loadImg(str, img));
		}
		else
		{
			img.setImageResource(R.drawable.icon);
		}
		nik.setText(list.getUserName());
		tit.setText(list.getTitle());
		commentCountTextView.setText( list.getCommentCount());
		count.append(list.getCreateDate());
		count.append(" ");
		// Mood lists show the browse count, every other type the download count, e.g. "<date>
		// browse:12<unit> from:X reprint:3<unit>" with the "from" part only when a source name
		// exists.
		if(type == UserProfileList.ProfileType.MOODLIST)
		{
			count.append(context.getString(R.string.browseTimes));
			count.append(":");
			count.append(list.getViewCount());
		}
		else
		{
			count.append(context.getString(R.string.download));
			count.append(":");
			count.append(list.getDownCount());
		}
		count.append(context.getString(R.string.timesUnit));
		count.append(" ");
		if(!TextUtils.isEmpty(list.getSourceName()))
		{
			count.append(context.getString(R.string.reproduceFrom));
			count.append(":");
			count.append(list.getSourceName());
			count.append(" ");
		}
		count.append(context.getString(R.string.reproduceTimes));
		count.append(":");
		count.append(list.getReprintedCount());
		count.append(context.getString(R.string.timesUnit));
		tv.setText(count.toString());
		return view;
	
	}

}
