/*
 * Binds the play queue of PlayModel entries to rows that show each song's name and artist, with
 * one row highlighted. The constructor needs an Activity as its context because it reads the
 * display height from the Activity's window manager. setFocus records the highlighted position and
 * asks the list to redraw. getView then picks the highlight background for that row, but only when
 * skin is 0.
 */
package com.ralnenix.dc;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnenix.model.PlayModel;
import com.ralnenix.player.R;

import java.util.ArrayList;

/**
 * 播放队列适配器
 */
public class PlayAdapterList extends BaseAdapter {
    Context context;

    ArrayList<PlayModel> list;

    String id;

    /**
     * -1 matches no position, so no row is highlighted until setFocus is called.
     */
    int focusPos = -1;
    int scale;
    int skin = 0;

    public PlayAdapterList(Context c, ArrayList<PlayModel> l, String Id, int skin) {
        this.context = c;
        this.list = l;
        this.id = Id;
        // 8% of the display height in pixels, using integer division, so a 1280-pixel-high display
        // gives 102. A context that is not an Activity fails this cast with a ClassCastException.
        scale = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight() * 8 / 100;
        this.skin = skin;
    }

    public String getId() {
        return id;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Only a missing row is inflated. The child views are looked up again on every call,
            // because no holder is kept.
            convertView = LayoutInflater.from(context).inflate(R.layout.playerlistitem, null);

        }

        TextView tView = (TextView) convertView.findViewById(R.id.plListText);
        TextView plListSinger = (TextView) convertView.findViewById(R.id.plListSinger);
        RelativeLayout ItemLayout = (RelativeLayout) convertView.findViewById(R.id.ItemLayout);

        tView.setText(list.get(position).name);
        tView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tView.setGravity(android.view.Gravity.CENTER_VERTICAL);

        // An artist of "-1" marks an unknown artist, and the row shows the localized unknown text
        // instead.
        if ("-1".equals(list.get(position).artist)) {
            plListSinger.setText(context.getText(R.string.unkown));
        } else {
            plListSinger.setText(list.get(position).artist);
        }
        plListSinger.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        plListSinger.setGravity(android.view.Gravity.CENTER_VERTICAL);


        // Backgrounds are set only for skin 0. With any other skin, the layout's own background is
        // kept and no highlight is drawn.
        if (skin == 0)
            if (focusPos == position) {
                ItemLayout.setBackgroundResource(R.drawable.selebutton1);
            } else {
                ItemLayout.setBackgroundResource(R.drawable.playerlistitem);
            }

        return convertView;
    }

    /**
     * Redraws the list so the selectedbutton background moves to the new row and the previous one
     * goes back to the normal item background.
     */
    public void setFocus(int postion) {
        focusPos = postion;
        this.notifyDataSetChanged();
    }

}
