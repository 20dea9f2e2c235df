/*
 * Lets the user pick songs from a list of local AudioModel rows, where each tap toggles a song's
 * checked flag and redraws the list. initData adopts the caller's list and refreshes the adapter,
 * which reads musicList directly; the check icon and a row tap flip the same flag. Finish hands
 * the whole list to the MoodMusicManager and goes back; back only goes back.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnenix.manager.MoodMusicManager;
import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.model.AudioModel;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;

import java.util.ArrayList;

public class MoodSeleMusicAllDC extends Space_BaseDC implements AdapterView.OnItemClickListener {
	private Button back=(Button) findViewById(R.id.leftButton);
	private Button finished,home;
	ListView listView;
	ArrayList<AudioModel> musicList;
	public MoodSeleMusicAllDC(Context context, int layoutId, Space_BaseManager manager) {
		super(context, layoutId, manager);
		back.setTypeface(getTypeFace());
		back.setText("返回");
		back.setOnClickListener(this);
		
		finished=(Button) findViewById(R.id.rightButton);
		finished.setTypeface(getTypeFace());
		finished.setText("完成");
		finished.setOnClickListener(this);
		
		home=(Button) findViewById(R.id.homebtn);
		home.setTypeface(getTypeFace());
		home.setText("首页");
		home.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.mood_local_music_list);
		listView.setAdapter(new MusicAdapter());
		listView.setOnItemClickListener(this);
	}
	public void notifyDataSetChanged(){
		((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
	}
	
	public void initData(ArrayList<AudioModel> audioList) {
		musicList = audioList;
		notifyDataSetChanged();
		// initData needs a non-null list; an empty one shows a toast with duration 1, which is
		// Toast.LENGTH_LONG.
		if (musicList.size() == 0) {
			Toast.makeText(context, "本地暂无音乐", 1).show();
		}
	}
	class MusicAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			// Null until initData runs, so the list has no rows before then.
			return musicList != null ? musicList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return musicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			buttonViewHolder holder;
			if (convertView == null) {
				convertView = inflate(context, SpaceActivity.getLayoutId(R.layout.music_item), null);
				holder = new buttonViewHolder();
				holder.singername = (TextView) convertView.findViewById(R.id.singername);
				holder.songname = (TextView) convertView.findViewById(R.id.songname);
				holder.albumname = (TextView) convertView.findViewById(R.id.album);
				holder.check = (ImageView) convertView.findViewById(R.id.checkSelect);
				// The listener is attached once per new row, but the position tag is rewritten on
				// every bind below, so a recycled icon reports its current row.
				holder.check.setOnClickListener(MoodSeleMusicAllDC.this);
				convertView.setTag(holder);
			} else {
				holder = (buttonViewHolder) convertView.getTag();
			}
			AudioModel m = musicList.get(position);
			holder.singername.setText(m.artist);
			holder.songname.setText(m.name);
			holder.albumname.setText(m.album);
			if (m.checked) {
				holder.check.setImageResource(SpaceActivity.getLayoutId(R.drawable.d_checkedsel));
			}else {
				holder.check.setImageResource(SpaceActivity.getLayoutId(R.drawable.d_checked));
			}
			
			holder.check.setTag(position);
			return convertView;
		}
		
		private class buttonViewHolder {
				private TextView singername;
				private TextView songname;
				private TextView albumname;
				private ImageView check;
			}
		 
	}
	@Override
	public void onClick(View v) {
		 if(v.getId() == R.id.checkSelect){
			try {
				// The tag is the Integer set in getView; a bad tag or stale position is swallowed
				// and the list is simply redrawn.
				int pos = Integer.parseInt(v.getTag().toString());
				musicList.get(pos).checked = !musicList.get(pos).checked;
			} catch (Exception e) {
			}
			((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
		}
		 else if (v.getId() == R.id.leftButton) {
			 manager.back();
		}else if (v.getId() == R.id.rightButton) {
			((MoodMusicManager)manager).onMusicAdded(musicList);
			manager.back();
		}
		 else super.onClicked(v);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		try {
			// Same toggle as the check icon: tapping position 2 flips musicList.get(2).checked and
			// the redraw swaps its icon.
			musicList.get(position).checked = !musicList.get(position).checked;
		} catch (Exception e) {
		}
		((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
	}
}
