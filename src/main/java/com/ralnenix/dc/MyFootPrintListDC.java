/*
 * Shows the user's footprints in a list, with a spinner that chooses between music and comment
 * footprints and sends its selection events straight to the manager. refreshDC replaces the list
 * and adapter on every call, and a row tap goes to gotoSpace, which branches on the footprint's
 * trail type. Music entries open a download-or-play dialog, type 2 entries open a place page by
 * address id, and every other type opens a category detail page. FootprintAdapter renders each
 * entry from the shared footprintList field.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnenix.data.Footprint;
import com.ralnenix.engine.ImageLoader;
import com.ralnenix.fake.FakeMethod;
import com.ralnenix.manager.MyFootPrintListManager;
import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.model.AudioModel;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;
import com.ralnenix.widget.TlcyDialog;
import com.ralnenix.widget.TlcyTipDialog;

import java.util.ArrayList;

public class MyFootPrintListDC extends Space_BaseDC {
	private Button back, homebtn;
	private Spinner infoSpinner;

	private ListView trackList;
	/**
	 * Data behind the adapter; not null once refreshDC has run.
	 */
	ArrayList<Footprint> footprintList;
	FootprintAdapter adapter;
	MyFootPrintListManager myFootPrintListManager;
	/**
	 * Footprint picked in gotoSpace; the dialog listeners read this field when their items are
	 * tapped.
	 */
	Footprint foot;

	public MyFootPrintListDC(Context context, int layoutid,
			Space_BaseManager manager) {
		super(context, layoutid, manager);
		back = (Button) findViewById(R.id.returnButton);
		back.setTypeface(getTypeFace());
		back.setText("返回");
		back.setOnClickListener(this);
		homebtn = (Button) findViewById(R.id.homebtn);
		homebtn.setTypeface(getTypeFace());
		homebtn.setText(context.getString(R.string.firstpageStr));
		homebtn.setOnClickListener(this);

		trackList = (ListView) findViewById(R.id.dataList);
		infoSpinner = (Spinner) this.findViewById(R.id.selectInfo);
		infoSpinner.setVisibility(View.VISIBLE);
		// Spinner entries in this order; the manager receives the selected position through its
		// listener.
		ArrayList<String> infoTypeList = new ArrayList<String>();
		infoTypeList.add("音乐足迹");
		infoTypeList.add("评论足迹");
		myFootPrintListManager = (MyFootPrintListManager) manager;
		ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(
				context, android.R.layout.simple_spinner_item, infoTypeList);
		spinner_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		infoSpinner.setAdapter(spinner_adapter);
		infoSpinner.setOnItemSelectedListener((MyFootPrintListManager) manager);
	}

	public void refreshDC(ArrayList<Footprint> list) {

		// A null list is shown as empty so the adapter and click handler work on an empty list.
		if (list == null)
			footprintList = new ArrayList<Footprint>();
		else
			footprintList = list;
		// A new adapter is built on every refresh rather than notifying the old one.
		adapter = new FootprintAdapter();
		trackList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		trackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				gotoSpace(pos, footprintList);
			}
		});

	}

	public void gotoSpace(int pos, ArrayList<Footprint> footlist) {
		// Ignores taps past the end of the data.
		if (footlist == null || pos >= footlist.size()) {
			return;
		}
		foot = footlist.get(pos);
		// Trail type 1 offers download or play for the music named by the footprint.
		if (foot.getTrailtype() == 1) {
			final TlcyDialog seleAlert = new TlcyDialog(context);
			seleAlert.setTitleText("请选择");
			seleAlert.setOnlyOkPositiveMethod("1", null);
			String str[] = { "下载<" + foot.getExtraname() + ">",
					"播放<" + foot.getExtraname() + ">" };
			seleAlert.setItems(str, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (position == 0)// download
					{
						final TlcyDialog downAlert = new TlcyDialog(context);
						downAlert.setTitleText("请选择");
						downAlert.setOnlyOkPositiveMethod("1", null);
						// The download dialog lists only versions with a nonzero size: both sizes
						// give two items, small first; one size gives a single item.
						String[] myDownStr = new String[(foot.getSmallsize() != 0 ? 1 : 0) + (foot.getLargesize() != 0 ? 1 : 0)];
						if (foot.getSmallsize() != 0) {
							myDownStr[0] = "畅听版:" + foot.getSmallsize() + "K";
						}
						if (foot.getLargesize() != 0) {
							// Using the last index puts the large version at 1 when both exist and
							// at 0 when it is the only one.
							myDownStr[myDownStr.length - 1] = "清晰版:" + foot.getLargesize() + "K";
						}
						downAlert.setItems(myDownStr, new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										downAlert.dismiss();										
										ArrayList<AudioModel> list = new ArrayList<AudioModel>();

										AudioModel model = new AudioModel();

										model.name = foot.getExtraname();
										model.id = foot.getExtraid();
										model.type = foot.getType();
										model.checked = true;
										// This overrides the type set above: 1 for the small
										// version, 2 for the large. Example: with only a large
										// size, position 0 yields 2 because the small size is 0.
										model.type = (position == 0 && foot.getSmallsize() != 0 ? 1 : 2);

										list.add(model);

										TlcyTipDialog alert = new TlcyTipDialog(
												myFootPrintListManager.myFootPrintListDC,
												context);
										alert.setTitleText(context
												.getString(R.string.userTip));
										alert.setOnlyOkPositiveMethod(context
												.getString(R.string.userOK));
										// The tip reports whether the download list accepted the
										// model.
										if (FakeMethod.addDownloads(list)) {
											alert.setMessageText(context
													.getString(R.string.cgDownAddOk));
										} else {
											alert.setMessageText(context
													.getString(R.string.cgDownAddNo));
										}
										alert.show();
									}
								});
						downAlert.show();
					} else// play
					{
												
						// Play builds one model that also carries album, artist and video size,
						// and starts playback at index 0.
						ArrayList<AudioModel> list = new ArrayList<AudioModel>();
						AudioModel model = new AudioModel();
						model.name = foot.getExtraname();
						model.id = foot.getExtraid();
						model.type = foot.getType();
						model.checked = true;
						model.album = foot.getAlbum();
						model.artist = foot.getArtist();
						model.mvSize = foot.getMvsize();
						list.add(model);
						FakeMethod.playAudio(list, 0);
					}
					// The selection dialog closes after either choice; for download, the size
					// dialog has already been shown.
					seleAlert.dismiss();
				}
			});
			seleAlert.show();

		} else if (foot.getTrailtype() == 2) {

			// Type 2 footprints are places: type 1 opens the place description, any other type the
			// place's music, both by address id.
			if (foot.getType() == 1) {
				FakeMethod.toDidianDescFromSpace(foot.getAddrid());
			} else {
				FakeMethod.toDidianMusicFromSpace(foot.getAddrid());
			}

		} else {
			// Any other trail type opens a category detail page from name, id and type.
			FakeMethod.toCategoryDetail(foot.getExtraname(), foot.getExtraid(),
					foot.getType());
		}

	}

	class FootprintAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero rows when no refresh has happened yet.
			if (footprintList != null)
				return footprintList.size();
			else
				return 0;
		}

		@Override
		public Object getItem(int position) {
			return footprintList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Removes the entry from the shared list itself and redraws the rows.
		 */
		public void removeItem(int position) {
			footprintList.remove(position);
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Footprint m = footprintList.get(position);
			buttonViewHolder holder;
			// Rows are inflated once and then recycled, with the holder stored as the tag so view
			// lookups are skipped on reuse.
			if (convertView == null) {
				convertView = Space_BaseDC.inflate(context, SpaceActivity.getLayoutId(R.layout.common_list_item), null);
				holder = new buttonViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.mainText = (TextView) convertView
						.findViewById(R.id.mainText);
				holder.extraText = (TextView) convertView
						.findViewById(R.id.extraText);
				convertView.setTag(holder);
			} else {
				holder = (buttonViewHolder) convertView.getTag();
			}
			// A new ImageLoader is made per row; the bitmap it returns is set right away, and the
			// view is passed along with the URL.
			ImageLoader imgloader = new ImageLoader();
			holder.image.setImageBitmap(imgloader.loadImg(m.getImageUrl(),
					holder.image));
			// The title shows the user name, the main line the content, and the extra line the
			// creation date.
			holder.title.setText(m.getUserName());
			holder.mainText.setText(m.getContent());
			holder.extraText.setText(m.getCreateDate());
			return convertView;
		}

		private class buttonViewHolder {
			private ImageView image;
			private TextView title;
			private TextView mainText;
			private TextView extraText;
		}

	}

}
