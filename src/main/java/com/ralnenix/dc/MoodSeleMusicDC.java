/*
 * Shows the songs already chosen for a mood, each row with a delete icon. initData adopts the
 * caller's list and redraws; tapping a row's icon removes that song from the same list object, so
 * the caller's list shrinks too. Other clicks go to the base class.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.model.AudioModel;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;

import java.util.ArrayList;

public class MoodSeleMusicDC extends Space_BaseDC {
	Button back=(Button) findViewById(R.id.leftButton);
	Button finished,homebtn;
	public MoodSeleMusicDC(Context context, int layoutId, Space_BaseManager manager) {
		super(context, layoutId, manager);
		back.setTypeface(getTypeFace());
		back.setText("返回");
		back.setOnClickListener(this);
		
		finished=(Button) findViewById(R.id.rightButton);
		finished.setTypeface(getTypeFace());
		finished.setText("完成");
		finished.setOnClickListener(this);
		
		homebtn=(Button) findViewById(R.id.homebtn);
		homebtn.setTypeface(getTypeFace());
		homebtn.setText(context.getString(R.string.firstpageStr));
		homebtn.setOnClickListener(this);
		localBtn = (Button) findViewById(R.id.moodMusicBtnLocal);
		listBtn = (Button) findViewById(R.id.moodMusicBtnList);
		searchBtn = (Button) findViewById(R.id.moodMusicBtnSearch);
		listView = (ListView) findViewById(R.id.mood_music_list);
		localBtn.setOnClickListener(this);
		listBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		// The adapter reads the list field directly, so it shows nothing until initData is called.
		listView.setAdapter(new MusicAdapter());
	}

	ArrayList<AudioModel> list;
	ListView listView ;
	Button localBtn, listBtn,searchBtn;
	
	public void initData(ArrayList<AudioModel> audioList) {
		list = audioList;
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged(){
		((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
	}
	class MusicAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are identified only by the tag set in getView, not by item or id.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			if (convertView == null) {
				// Recycled rows are reused as they are; every field is rebound below, so stale
				// text does not remain.
				v = inflate(context, SpaceActivity.getLayoutId(R.layout.insert_music_item0), null);
			} else {
				v = convertView;
			}
			// Guards a bind for a position past the end, such as just after a removal; the row is
			// returned unchanged.
			if (list == null || list.size() <= position) {
				return v;
			}
			AudioModel m = list.get(position);
			((TextView) v.findViewById(R.id.songname)).setText(m.name);
			((TextView) v.findViewById(R.id.album)).setText(m.album);
			((TextView) v.findViewById(R.id.singername)).setText(m.artist);
			// The tag holds the row position that onClick uses as the index to remove.
			v.findViewById(R.id.checkSelect).setTag(position);
			v.findViewById(R.id.checkSelect).setOnClickListener(MoodSeleMusicDC.this);
			((ImageView) v.findViewById(R.id.checkSelect)).setImageResource(SpaceActivity.getLayoutId(R.drawable.delete));
			return v;
		}
		 
	}

	@Override
	public void onClick(View v) {
		 if(v.getId() == R.id.checkSelect){
			try {
				// parseInt yields an int, so remove(int) removes by index: tapping row 1 of [a, b,
				// c] leaves [a, c], and the redraw retags c as 1. A bad tag is swallowed and the
				// list redrawn.
				list.remove(Integer.parseInt(v.getTag().toString()));
			} catch (Exception e) {
			}
			notifyDataSetChanged();
		}
		 else super.onClick(v);
	}
}
