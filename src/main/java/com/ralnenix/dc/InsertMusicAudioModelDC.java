/*
 * Shows a selectable list of audio items, with back, done, home and search buttons and a
 * search-type spinner. The list contents are the manager's musicList, copied into this object by
 * notifyDataSetChanged and swapped for an empty list by resetList. Each row's check image sends
 * its click to onClicked. That method flips the item's checked flag, using the row position stored
 * in the image's tag, and redraws the list. Every other click goes to the base class.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnenix.manager.InsertMusicAudioModelSingleManager;
import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.model.AudioModel;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;

import java.util.ArrayList;

public class InsertMusicAudioModelDC extends Space_BaseDC {
    private Button finished;
    private Button home;
    /**
     * Null until notifyDataSetChanged or resetList runs; the adapter reports zero rows in that
     * state.
     */
    ArrayList<AudioModel> musicList;
    ListView mainListView;
    Spinner spinner;
    /**
     * Field initializers run after the superclass constructor returns, so this lookup sees
     * whatever layout the base constructor set up.
     */
    private Button back = (Button) findViewById(R.id.leftButton);

    public InsertMusicAudioModelDC(Context context, int xml, Space_BaseManager manager) {
        super(context, xml, manager);
        back.setTypeface(getTypeFace());
        back.setText("返回");
        back.setOnClickListener(this);

        finished = (Button) findViewById(R.id.OkButton);
        finished.setTypeface(getTypeFace());
        finished.setText("完成");
        finished.setOnClickListener(this);

        home = (Button) findViewById(R.id.homebtn);
        home.setTypeface(getTypeFace());
        home.setText("首页");
        home.setOnClickListener(this);

        findViewById(R.id.searchButton).setOnClickListener(this);
        mainListView = (ListView) findViewById(R.id.insertMusicListComment);
        mainListView.setAdapter(new ModeEditInsertMusicAdapter());
        mainListView.setScrollingCacheEnabled(false);
        spinner = (Spinner) findViewById(R.id.searchtype);
    }

    public void notifyDataSetChanged() {
        // Holds the manager's own list reference, so items the manager later adds or changes show
        // up on the next redraw.
        musicList = ((InsertMusicAudioModelSingleManager) manager).musicList;
        ((BaseAdapter) mainListView.getAdapter()).notifyDataSetChanged();
    }

    public void resetList() {
        musicList = new ArrayList<AudioModel>();
        ((BaseAdapter) mainListView.getAdapter()).notifyDataSetChanged();
    }

    public int getSelectedItemPosition() {
        return spinner.getSelectedItemPosition();
    }

    @Override
    public void onClicked(View v) {
        if (v.getId() == R.id.checkSelect) {

            try {
                // The tag is the row index written by getView. A missing tag, a non-numeric one or
                // an index past the list end throws. The empty catch then leaves every flag
                // unchanged, while the list is still redrawn.
                int position = Integer.parseInt(v.getTag().toString());
                musicList.get(position).checked = !musicList.get(position).checked;
            } catch (Exception e) {
            }
            ((BaseAdapter) mainListView.getAdapter()).notifyDataSetChanged();
        } else
            super.onClicked(v);
    }


    private class ModeEditInsertMusicAdapter extends BaseAdapter {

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
            buttonViewHolder build = null;

            if (convertView == null) {

                convertView = inflate(context, SpaceActivity.getLayoutId(R.layout.music_item), null);
                build = new buttonViewHolder();
                build.singername = (TextView) convertView.findViewById(R.id.singername);
                build.songname = (TextView) convertView.findViewById(R.id.songname);
                build.albumname = (TextView) convertView.findViewById(R.id.album);
                build.check = (ImageView) convertView.findViewById(R.id.checkSelect);
                // Clicks on the check image go to the outer object's onClicked, not to any item
                // listener of the list.
                build.check.setOnClickListener(InsertMusicAudioModelDC.this);

                convertView.setTag(build);
            } else {
                build = (buttonViewHolder) convertView.getTag();
            }

            // Binding is skipped when the position is past the list end, so a reused row keeps its
            // old contents.
            if (musicList.size() > position) {
                AudioModel mm = musicList.get(position);
                build.singername.setText(mm.artist);
                build.songname.setText(mm.name);
                build.albumname.setText(mm.album);
                if (mm.checked) {
                    build.check.setImageResource(SpaceActivity.getLayoutId(R.drawable.d_checkedsel));
                } else {
                    build.check.setImageResource(SpaceActivity.getLayoutId(R.drawable.d_checked));
                }
                // Rewritten on every bind so that a recycled row reports its current position when
                // tapped.
                build.check.setTag(position);
            }
            return convertView;
        }


        private class buttonViewHolder {
            private TextView singername;
            private TextView songname;
            private TextView albumname;
            private ImageView check;

        }
    }
}
