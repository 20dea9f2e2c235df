/*
 * Binds DefineModel entries to rows with a name and a radio image, recycling rows through a
 * ViewHolder kept in each row's tag. The radio image carries its position as a tag and sends
 * clicks to DefineAddSongsDC, whose onClicked reads that tag to toggle the entry so that at most
 * one stays checked.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnenix.model.DefineModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;

import java.util.List;

public class DefineAddSongsAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater = null;
	private List<DefineModel> data = null;
	private DefineAddSongsDC defineAddSongsDC = null;
	
	public DefineAddSongsAdapter(Context context, List<DefineModel> d, DefineAddSongsDC dc){
		layoutInflater =LayoutInflater.from(context);
		data = d;
		defineAddSongsDC = dc;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled row already holds its ViewHolder, so view lookups happen only when a row is
		// first inflated.
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView = layoutInflater.inflate(Application.getLayoutId(R.layout.defineaddsongsitem), null);
			viewHolder.listName= (TextView) convertView.findViewById(R.id.defineAddSongslistName);
			viewHolder.radioButton=(ImageView) convertView.findViewById(R.id.defineAddSongsRadioButton);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// Tag, focus and listener are reset on every bind, because a recycled row may now stand
		// for a different position.
		viewHolder.radioButton.setFocusable(false);
		viewHolder.radioButton.setTag(position);
		viewHolder.radioButton.setOnClickListener(defineAddSongsDC);
		// Checked entries get d_radio and unchecked ones d_radiosel.
		if(data.get(position).checked){
			viewHolder.radioButton.setImageResource(Application.getLayoutId(R.drawable.d_radio));
		}else{
			viewHolder.radioButton.setImageResource(Application.getLayoutId(R.drawable.d_radiosel));
		}
		String name = data.get(position).name;
		viewHolder.listName.setText(name);
		
		return convertView;
	}
	
	public final class ViewHolder {
		public TextView listName;
		public ImageView radioButton;
	}

}
