/*
 * Binds a list of DefineModel entries to rows showing a name and a checkbox image. Each checkbox
 * carries its row position as a tag and reports clicks to the given DefineDC, which can use that
 * tag to find the entry. The image shown reflects the entry's checked flag.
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

public class DefineAdapter extends BaseAdapter {

	/** 定义变量 */
	private LayoutInflater layoutInflater = null;
	/**
	 * Static, so every instance shares it; getView overwrites it on each call and uses it only
	 * within that call.
	 */
	private static ViewHolder viewHolder = null;
	private List<DefineModel> data = null;
	private DefineDC defineDC = null;

	/** 构造函数对变量初始化 */
	public DefineAdapter(Context context, List<DefineModel> data2, DefineDC definedc) {
		layoutInflater = LayoutInflater.from(context);
		data = data2;
		this.defineDC = definedc;
	}
   
	
	
	
	
	
	@Override
	public int getCount() {
		return  data.size();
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
		// A fresh row is inflated on every call and convertView is not reused. The row's tag holds
		// the DefineModel itself, not a holder.
		viewHolder = new ViewHolder();
		convertView = layoutInflater.inflate(Application.getLayoutId(R.layout.defineitem), null);
		viewHolder.listName= (TextView) convertView.findViewById(R.id.listName);
		viewHolder.checkBox=(ImageView) convertView.findViewById(R.id.defineCheckbox);
		convertView.setTag(data.get(position));
		String name = data.get(position).name;
		viewHolder.listName.setText(name);
		// Kept non-focusable so the image does not take focus from the list row, which would stop
		// row clicks from reaching the list.
		viewHolder.checkBox.setFocusable(false);
		viewHolder.checkBox.setTag(position);
		viewHolder.checkBox.setOnClickListener(defineDC);
		if(data.get(position).checked){
			viewHolder.checkBox.setBackgroundResource(Application.getLayoutId(R.drawable.d_checkedsel));
		}else{
			viewHolder.checkBox.setBackgroundResource(Application.getLayoutId(R.drawable.d_checked));
		}
		return convertView;
	}
	
	public final class ViewHolder {
		public TextView listName;
		public ImageView checkBox;
	}
	

	
}
