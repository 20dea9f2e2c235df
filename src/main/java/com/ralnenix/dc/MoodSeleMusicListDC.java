/*
 * Lets the user pick whole music lists: each row shows a list name with a checkbox bound to that
 * ListModel's checked flag. On finish, each checked list is expanded into its songs through
 * FakeDB, the songs are marked checked and passed to the MoodMusicManager one list at a time, and
 * then the screen goes back.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnenix.fake.FakeDB;
import com.ralnenix.manager.MoodMusicManager;
import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.model.AudioModel;
import com.ralnenix.model.ListModel;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;

import java.util.ArrayList;

public class MoodSeleMusicListDC extends Space_BaseDC {
	private Button back = (Button) findViewById(R.id.leftButton);
	private Button finished, home;
	ListView listView;
	ArrayList<ListModel> musicList;

	public MoodSeleMusicListDC(Context context, int layoutId,
			Space_BaseManager manager) {
		super(context, layoutId, manager);
		back.setTypeface(getTypeFace());
		back.setText("返回");
		back.setOnClickListener(this);

		finished = (Button) findViewById(R.id.rightButton);
		finished.setTypeface(getTypeFace());
		finished.setText("完成");
		finished.setOnClickListener(this);

		home = (Button) findViewById(R.id.homebtn);
		home.setTypeface(getTypeFace());
		home.setText("首页");
		home.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.mood_list_music_list);
		listView.setAdapter(new MusicAdapter());
	}

	public void notifyDataSetChanged() {
		((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	public void initData(ArrayList<ListModel> audioList) {
		musicList = audioList;
		notifyDataSetChanged();
		// initData needs a non-null list; an empty one shows a long toast.
		if (musicList.size() == 0) {
			Toast.makeText(context, "本地暂无音乐列表", 1).show();
		}
	}

	class MusicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			buttonViewHolder holder;
			if (convertView == null) {
				convertView = inflate(
						context,
						SpaceActivity
								.getLayoutId(R.layout.insert_music_item1), null);
				holder = new buttonViewHolder();
				holder.listname = (TextView) convertView
						.findViewById(R.id.listname);
				holder.radio = (CheckBox) convertView
						.findViewById(R.id.checkSelect);
				convertView.setTag(holder);
			} else {
				holder = (buttonViewHolder) convertView.getTag();
			}
			// The listener is replaced before setChecked below; in the other order a recycled
			// row's old listener would fire for its previous position and change that row's flag.
			// In this order setChecked only writes the same value back to the current row.
			holder.radio
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// position is the final parameter captured by this listener, so each
							// bind writes to its own row.
							if (isChecked) {
								((ListModel) getItem(position)).checked = true;
							} else {
								((ListModel) getItem(position)).checked = false;
							}
						}
					});
			holder.listname.setText(musicList.get(position).name);
			holder.radio.setChecked(musicList.get(position).checked);
			return convertView;
		}

		private class buttonViewHolder {
			private TextView listname;
			private CheckBox radio;
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.checkSelect) {
			try {
				int pos = Integer.parseInt(v.getTag().toString());
				musicList.get(pos).checked = !musicList.get(pos).checked;
			} catch (Exception e) {
			}
			((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
		} else if (v.getId() == R.id.leftButton) {
			manager.back();
		} else if (v.getId() == R.id.rightButton) {
			// Each checked list makes its own onMusicAdded call: with two checked lists the
			// manager is called twice, each time with that list's songs; unchecked lists are
			// skipped.
			for (ListModel m : musicList) {
				if (m.checked) {
					ArrayList<AudioModel> ls = FakeDB.getListAudios(m);
					for (AudioModel a : ls) {
						// Songs are marked checked before the handoff, the same flag the
						// single-song picker sets on chosen rows.
						a.checked = true;
					}
					((MoodMusicManager) manager).onMusicAdded(ls);
				}
			}
			manager.back();
		} else {
			// Other ids, such as the home button, go to the base class's onClicked.
			super.onClicked(v);
		}
	}
}
