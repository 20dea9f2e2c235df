/*
 * List adapter for LocalModel entries in a list it shares by reference with OriginalDC. Each row
 * shows the entry name, a creation-time line built from year, and a toggle that mirrors the
 * entry's checked flag. A toggle click goes to OriginalDC, which reads the row position from the
 * toggle's tag, flips the flag and calls notifyDataSetChanged, so the toggles are redrawn from the
 * flags.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralnenix.model.LocalModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;

import java.util.Calendar;
import java.util.List;

public class OriginalAdapter extends BaseAdapter {
	private Context								context;
	private LayoutInflater						layoutInflater = null;
	private List<LocalModel>					data = null;
	/**
	 * Static, so all adapters share one holder, and every getView call replaces it.
	 */
	private static ViewHolder					viewHolder = null;
	Calendar									cal = Calendar.getInstance();
	private OriginalDC							originalDC = null;

	public OriginalAdapter(Context context, List<LocalModel> data, OriginalDC originalDC) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.data = data;
		this.originalDC = originalDC;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not used, so each call builds its
		// views again.
		viewHolder = new ViewHolder();
		View view = layoutInflater.inflate(Application
				.getLayoutId(R.layout.originalrsongsitem), null);
		viewHolder.title = (TextView) view.findViewById(R.id.orilistName);
		viewHolder.addtime = (TextView) view.findViewById(R.id.oriTime);
		viewHolder.checkBox = (ToggleButton) view.findViewById(R.id.oriCheckbox);
		view.setTag(data.get(position));
		// A null name and the literal text "null" are both shown as the unknown string; the year
		// is handled the same way below.
		if (data.get(position).name != null && !data.get(position).name.equals("null")) {
			viewHolder.title.setText(data.get(position).name);
		} else {
			viewHolder.title.setText(context.getString(R.string.unkown));
		}
		if (data.get(position).year != null && !data.get(position).year.equals("null")) {
			viewHolder.addtime.setText("创建时间：" + data.get(position).year);
		} else {
			viewHolder.addtime.setText("创建时间：" + context.getString(R.string.unkown));
		}
		// Keeping the toggle unfocusable lets a tap on the row itself still reach the list's
		// item-click listener.
		viewHolder.checkBox.setFocusable(false);
		// The row position is stored as an Integer tag, which OriginalDC.onClicked reads back to
		// find the entry.
		viewHolder.checkBox.setTag(position);
		viewHolder.checkBox.setOnClickListener(originalDC);
		if (data.get(position).checked) {
			((ToggleButton) viewHolder.checkBox).setChecked(true);
		} else {
			((ToggleButton) viewHolder.checkBox).setChecked(false);
		}
		return view;
	}

	public final class ViewHolder {
		public TextView addtime;
		public TextView title;
		public ToggleButton checkBox;
	}
}
