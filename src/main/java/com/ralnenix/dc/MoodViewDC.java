/*
 * Builds a screen whose back, edit, home and several action buttons all route clicks to this
 * object, and offers a dialog for picking songs from a supplied list. showSelectAudio keeps the
 * list in musicList, clears every checked flag and shows the dialog with a MusicAdapter over that
 * same list. onClicked flips flags for a row checkbox, select-all or invert, then refreshes the
 * adapter, so the dialog, the adapter and the click handler all read and write one shared list.
 * Ids this class has no branch for go to the base class.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.LayoutInflater;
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
import com.ralnenix.widget.TlcyDialog;

import java.util.ArrayList;

public class MoodViewDC extends Space_BaseDC {

	private Button back  ;
	private Button edit ;
	private Button homebtn;
	/**
	 * Shared by MusicAdapter and onClicked; set only in showSelectAudio, so it stays null until a
	 * non-empty list has been shown.
	 */
	ArrayList<AudioModel> musicList ;
	private MusicAdapter songListAdapter;
	private TlcyDialog select;
	private TlcyDialog tlcydialog;
	
	public MoodViewDC(Context context, int layoutId, Space_BaseManager manager) {
		super(context, layoutId, manager);
		back  = (Button) findViewById(R.id.backBtn);
		back.setTypeface(getTypeFace());
		back.setText("返回");
		back.setOnClickListener(this);
		
		edit = (Button) findViewById(R.id.editBtn);
		edit.setTypeface(getTypeFace());
		edit.setText("编辑");
		edit.setOnClickListener(this);
		
		homebtn = (Button) findViewById(R.id.homebtn);
		homebtn.setTypeface(getTypeFace());
		homebtn.setText(context.getString(R.string.firstpageStr));
		homebtn.setOnClickListener(this);
		
		// None of these ids has a branch in onClicked, so their clicks reach the base class
		// handler.
		findViewById(R.id.commentTimesBtn).setOnClickListener(this);
		findViewById(R.id.commentBtn).setOnClickListener(this);
		findViewById(R.id.deleteBtn).setOnClickListener(this);
		findViewById(R.id.reprintBtn).setOnClickListener(this);

		findViewById(R.id.downloadButton).setOnClickListener(this);
		findViewById(R.id.insertedImage).setOnClickListener(this);
	}
	
	public void showSelectAudio(ArrayList<AudioModel> audioList) {
		// A null or empty list shows a tip message instead of the dialog.
		if(audioList!=null&&audioList.size() >= 1) {
			musicList = audioList;
			 // Each opening starts with nothing checked; the flags are set on the caller's
			 // AudioModel objects themselves.
			 for(AudioModel item : musicList){       
				       item.checked=false;
			    }

			LayoutInflater downloadBtnFactory = LayoutInflater.from(context); 
			View dowloadEntryView = downloadBtnFactory.inflate(SpaceActivity.getLayoutId(R.layout.download_music_dialog), null);

			ListView songListView = (ListView)dowloadEntryView.findViewById(R.id.downloadMusicListView);
			
			if(songListAdapter!=null)
				songListAdapter = null;
			// A new adapter is made for each opening to bind the new list, while the dialog object
			// is reused once created.
			songListAdapter = new MusicAdapter();
			
			songListView.setAdapter(songListAdapter);
			songListView.setItemsCanFocus(true);
			if(select == null)
				select = new TlcyDialog(context);			
			select.setContentView(dowloadEntryView);
			
			// Listeners are attached after setContentView so the lookups find the buttons in the
			// newly inflated view.
			select.findViewById(R.id.BtnPlay).setOnClickListener(this);
			select.findViewById(R.id.BtnDown).setOnClickListener(this);
			select.findViewById(R.id.BtnCancel).setOnClickListener(this);
			select.findViewById(R.id.BtnAllSel).setOnClickListener(this);
			select.findViewById(R.id.BtnInvertSel).setOnClickListener(this);
			
			select.setContentView(dowloadEntryView);			
			select.show();			
		} else {
			showMessageWindow(context.getString(R.string.songDownloadTips));
		}
	}
	
	public void showMessageWindow(String tips) {
		// A new dialog is made on each call; its OK listener does nothing, so the dialog only
		// informs.
		tlcydialog = new TlcyDialog(context);
		tlcydialog.setMessageText(tips);
		tlcydialog.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt), new TlcyDialog.TlcyDialogListener() {
			
			@Override
			public void onClick() {
				
			}
		});
		tlcydialog.show();
	}
	
	@Override
	public void onClicked(View v) {
		// Listsize stays 0 when no list has been shown, which makes the select-all and invert
		// loops do nothing.
		int Listsize=0;
		if(musicList != null)
			 Listsize=musicList.size();
		if(v.getId() == R.id.checkSelect){
			try {
				// The row index comes from the tag that getView sets on the checkbox, so tag 2
				// toggles musicList.get(2); a null list or a bad tag is swallowed by the catch.
				musicList.get(Integer.parseInt(v.getTag().toString())).checked=!musicList
						  .get(Integer.parseInt(v.getTag().toString())).checked; 
				songListAdapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}else if(v.getId() == R.id.BtnCancel){
			select.dismiss();
		}else if(v.getId() == R.id.BtnAllSel){
			try {
				// Only unchecked rows are changed; rows that are already checked stay checked.
				for (int i = 0; i < Listsize; i++) { 
					if(!musicList.get(i).checked) {
						musicList.get(i).checked=true; 
						songListAdapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
			}
		}else if(v.getId() == R.id.BtnInvertSel){
			// Every row's flag is flipped: rows checked, unchecked, checked become unchecked,
			// checked, unchecked.
			for (int i = 0; i < Listsize; i++) { 
				if(musicList.get(i).checked) {
					musicList.get(i).checked=false;
				} else {
					musicList.get(i).checked=true; 
				}
				songListAdapter.notifyDataSetChanged();
			}
		}else {
			super.onClicked(v);
		}
	}
	/**
	 * Does nothing when the dialog was never created or is already hidden.
	 */
	public void dismissDialog() {
		if(select!=null&&select.isShowing()) {
			select.dismiss();
		}
	}
	
	/**
	 * Reads the enclosing musicList directly, so flags changed by onClicked appear once
	 * notifyDataSetChanged is called.
	 */
	class MusicAdapter extends BaseAdapter {
		public int getCount() {
			// Reports zero rows while no list has been given.
			return musicList != null ? musicList.size() : 0;
		}

		public Object getItem(int position) {
			return musicList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			buttonViewHolder holder = null;
			// A recycled row reuses the holder stored in its tag, so the view lookups and the
			// click listener are set up only once per row view.
			if (convertView == null) {
				convertView = inflate(context, SpaceActivity.getLayoutId(R.layout.insert_music_item0), null);
				holder = new buttonViewHolder();

				holder.singername = (TextView)convertView.findViewById(R.id.singername);
				holder.songname = (TextView)convertView.findViewById(R.id.songname);
				holder.albumname = (TextView)convertView.findViewById(R.id.album);
				holder.check = (ImageView)convertView.findViewById(R.id.checkSelect);
				holder.check.setOnClickListener(MoodViewDC.this);
				
				convertView.setTag(holder);
			} else {
				holder = (buttonViewHolder) convertView.getTag();
			}
			AudioModel m = musicList.get(position);
			holder.singername.setText(m.artist);
			holder.songname.setText(m.name);
			holder.albumname.setText(m.album);
			if(m.checked){
				holder.check.setImageResource(SpaceActivity.getLayoutId(R.drawable.d_checkedsel));
			}else{
				holder.check.setImageResource(SpaceActivity.getLayoutId(R.drawable.d_checked));
			}
			// Set on every bind so a recycled checkbox reports the position it now shows, not the
			// one it was created for.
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
}
