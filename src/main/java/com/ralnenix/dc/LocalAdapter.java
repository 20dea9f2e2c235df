/*
 * List adapter for a file browser, where items holds each row's label and paths the file path at
 * the same index. Marker labels "b1" and "b2" become rows for returning to the root or to the
 * parent directory. Other rows show the file name, with a folder icon for directories and separate
 * icons for files whose path contains "mp3" and for all other files. When built with a tick list
 * and a LocalImportDC, each row's 0/1 tick state is stored in isCheckList and, after each bind or
 * tap, copied together with that row's position into fields of the LocalImportDC. The
 * three-argument constructor leaves both unset, so no ticks are kept.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnenix.player.Application;
import com.ralnenix.player.R;

import java.io.File;
import java.util.List;

public class LocalAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	/**
	 * Parallel to paths: getView reads both lists at the same position.
	 */
	private List<String> items;

	private List<String> paths;

	private Bitmap mIcon1;

	private Bitmap mIcon2;

	private Bitmap mIcon3;

	private Bitmap mIcon4;
	
	private Bitmap mIcon5;
	
	/**
	 * Scratch state shared by binding and tap handling; it holds the tick value most recently read
	 * or toggled.
	 */
	private Integer item;
	
	private LocalImportDC localImportDC;
	
	/**
	 * One value per row, 0 or 1, written back here and shared by reference with LocalImportDC.
	 */
	private List<Integer> isCheckList;

	public LocalAdapter(Context context, List<String> it, List<String> pa,List<Integer> isCheckList,LocalImportDC localImportDC) {

		mInflater = LayoutInflater.from(context);
		items = it;
		paths = pa;
		this.isCheckList = isCheckList;
		this.localImportDC = localImportDC;
		mIcon1 = BitmapFactory.decodeResource(context.getResources(),
				Application.getLayoutId(R.drawable.back01));
		mIcon2 = BitmapFactory.decodeResource(context.getResources(),
				Application.getLayoutId(R.drawable.back02));
		mIcon3 = BitmapFactory.decodeResource(context.getResources(),
				Application.getLayoutId(R.drawable.folder));
		mIcon4 = BitmapFactory.decodeResource(context.getResources(),
				Application.getLayoutId(R.drawable.yesimport1));
		mIcon5 = BitmapFactory.decodeResource(context.getResources(),
				Application.getLayoutId(R.drawable.noimport1));
		
	}
	
	/**
	 * Leaves isCheckList and localImportDC null: the rows then carry no ticks (the recordings'
	 * browser, where a tapped file is added at once).
	 */
	public LocalAdapter(Context context, List<String> it, List<String> pa) {

		mInflater = LayoutInflater.from(context);
		items = it;
		paths = pa;

		mIcon1 = BitmapFactory.decodeResource(context.getResources(),
				Application.getLayoutId(R.drawable.back01));
		mIcon2 = BitmapFactory.decodeResource(context.getResources(),
				Application.getLayoutId(R.drawable.back02));
		mIcon3 = BitmapFactory.decodeResource(context.getResources(),
				Application.getLayoutId(R.drawable.folder));
		mIcon4 = BitmapFactory.decodeResource(context.getResources(),
				Application.getLayoutId(R.drawable.yesimport1));
		mIcon5 = BitmapFactory.decodeResource(context.getResources(),
				Application.getLayoutId(R.drawable.noimport1));
		
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(Application
					.getLayoutId(R.layout.localimportitem), null);

			holder = new ViewHolder();
			
			holder.checkBox = (ImageView) convertView.findViewById(R.id.checkbox);

			holder.text = (TextView) convertView.findViewById(R.id.text);

			holder.icon = (ImageView) convertView.findViewById(R.id.icon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Built for every row, including marker rows, so paths needs an entry at each position.
		File file = new File(paths.get(position).toString());

		if (items.get(position).toString().equals("b1")) {
			holder.checkBox.setVisibility(View.GONE);
			holder.text.setText("返回根目录 /");

			holder.icon.setImageBitmap(mIcon1);

		} else if (items.get(position).toString().equals("b2")) {
			holder.checkBox.setVisibility(View.GONE);
			holder.text.setText("返回上一级目录..");

			holder.icon.setImageBitmap(mIcon2);

		} else {

			holder.text.setText(file.getName());

			if (file.isDirectory()) {
				holder.checkBox.setVisibility(View.GONE);
				holder.icon.setImageBitmap(mIcon3);
            }else{
            	// Matches "mp3" anywhere in the lowercased absolute path. For example,
            	// "/sdcard/MP3s/a.txt" also shows the tick and the first file icon.
            	if (file.getAbsolutePath().toLowerCase().contains("mp3")) {
					holder.checkBox.setVisibility(View.VISIBLE);		
				holder.icon.setImageBitmap(mIcon4);
				}else{
					holder.checkBox.setVisibility(View.GONE);
					holder.icon.setImageBitmap(mIcon5);
				}
            }
			// Without a tick list, the row is returned before any tick state is read, so the null
			// localImportDC is never touched.
			if (isCheckList == null) {
				return convertView;
			}
			// Keeps the tick image from taking focus, so taps on the list row still reach the
			// ListView.
			holder.checkBox.setFocusable(false);
			holder.checkBox.setTag(position);
			// The tick state comes from the stored list, not from the recycled view.
			item = isCheckList.get(position);
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					// toggle the state of this row, not of the last bound one
					item = isCheckList.get(position);
					// Toggles 0 to 1; any other value becomes 0.
					if(item==0){
						item = 1;
					}else{
						item = 0;
					}
					if(item==1){
						holder.checkBox.setBackgroundResource(Application.getLayoutId(R.drawable.d_checkedsel));
					}else{
						holder.checkBox.setBackgroundResource(Application.getLayoutId(R.drawable.d_checked));
					}
					// Publishes the tapped row's new state and position to the import screen.
					localImportDC.item=item;
					localImportDC.postion=position;
					isCheckList.set(position, item);
					localImportDC.isCheckList=isCheckList;
				}
			});
			// Repaints the background from the stored state, because a recycled view still shows
			// the previous row's tick.
			if(item==1){
				holder.checkBox.setBackgroundResource(Application.getLayoutId(R.drawable.d_checkedsel));
			}else{
				holder.checkBox.setBackgroundResource(Application.getLayoutId(R.drawable.d_checked));
			}
			// Every bind also overwrites these fields, so they hold whichever row was bound or
			// tapped most recently.
			localImportDC.item=item;
			localImportDC.postion=position;
			isCheckList.set(position, item);
			localImportDC.isCheckList=isCheckList;
		}

		return convertView;
	}

	private class ViewHolder {

		ImageView checkBox;
		TextView text;
		ImageView icon;
	}
}
