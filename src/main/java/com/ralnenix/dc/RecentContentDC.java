/*
 * Shows a scrolling list of recent mood posts and turns taps on a row, its text or its avatar into
 * navigation through the RecentContentManager. Data arrives via refreshDC or removeListItem, and
 * both go through refreshMood, which decides from the page count whether a "more" footer is
 * attached, lazily creates the adapter and scrolls to FocusIndex. The adapter tags each avatar and
 * text view with its row position so onClicked can find the matching Mood in moodList. FocusIndex
 * is static, so the scroll target is shared by every instance and survives a rebuild of this view.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.common.AdminData;
import com.ralnenix.data.Mood;
import com.ralnenix.engine.ImageLoader;
import com.ralnenix.engine.Utils;
import com.ralnenix.manager.RecentContentManager;
import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;
import com.ralnenix.widget.TlcyTextView;

import java.util.ArrayList;

public class RecentContentDC extends Space_BaseDC implements AdapterView.OnItemClickListener {

	private MoodAdapter moodAdapter;
	public Button listViewFoot;
	RecentContentManager myManager;
	public ArrayList<Mood> moodList;
	public ListView mainListView;
	private RelativeLayout relativeLayout;
	
	/**
	 * Row that refreshMood scrolls to; set by whichever tap last led away from the list.
	 */
	public static int FocusIndex = 0;
	
	public RecentContentDC(Context context, int layoutId, Space_BaseManager manager) {
		super(context, layoutId, manager);
		myManager = (RecentContentManager) manager;
		mainListView = (ListView) findViewById(R.id.list);
		// The footer button is wrapped in relativeLayout, and that wrapper is what gets added to
		// or removed from the list footer; it starts hidden until a row is rendered.
		mainListView.setScrollingCacheEnabled(false);
		
		listViewFoot = new Button(context );
		listViewFoot.setBackgroundResource(SpaceActivity.getLayoutId( R.drawable.button_more_style));
		// Only skin 1 gets a text label, centre gravity and white text; other skins rely on the
		// background drawable alone.
		if(SpaceActivity.skin==1){
			listViewFoot.setText("更多");
			listViewFoot.setGravity(Gravity.CENTER);
			listViewFoot.setTextColor(Color.WHITE);
		}

		
		relativeLayout = new RelativeLayout(context);

		RelativeLayout.LayoutParams relativeLayout_Params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		relativeLayout_Params.topMargin = 3;
		relativeLayout_Params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		relativeLayout.addView(listViewFoot, relativeLayout_Params);
		listViewFoot.setVisibility(View.GONE);
		
		mainListView.setOnItemClickListener(this);
	
		// Returning true from onTouch consumes the event, so list scrolling and clicks are blocked
		// whenever notAnimition() reports true.
		mainListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return notAnimition();
			}
		});
	}
	
	/**
	 * Returns false when there is no active network at all, otherwise whether the active one is
	 * available.
	 */
	public boolean isNetworkValidate() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo() != null) {
			return cm.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}

	@Override
	public void onClicked(View v) {
		
		String moodID;
		Mood ItemMood ;
		LogInfo.LogOut("v.getId()="+v.getId()+"   R.id.image="+R.id.image);
		// The text and avatar views carry their row position as a tag, set in getView, so the tag
		// string is parsed back into an index into moodList.
		if (v.getId() == R.id.mainText) {
			int position = Integer.parseInt(v.getTag().toString())	;
			 ItemMood = new Mood();	
	
			
			try {
				ItemMood = moodList.get(position);
				moodID = moodList.get(position).moodID;
			} catch (Exception e) {
				// If the tagged position cannot be read from moodList, the entry just before it is
				// used instead.
				ItemMood = moodList.get(position - 1);
				moodID = moodList.get(position - 1).moodID;
			}
			listViewFoot.setVisibility(View.GONE);
				FocusIndex=position;
			myManager.gotoMoodNoNet(moodID, position, ItemMood);
		}else	 if (v.getId() == R.id.image )
		{	
			 try {
				
				int position = Integer.parseInt(v.getTag().toString());
				 ItemMood = moodList.get(position);	
				  FocusIndex = position;
				 String userId=moodList.get(position).userID;
				 listViewFoot.setVisibility(View.GONE);
				 // Tapping another user's avatar opens that user's space; tapping your own opens
				 // the mood itself.
				 if (!userId.equals(AdminData.loginUserID)) {
					 Utils.intoOtherUserSpace(userId,myManager,context);
				} else {
					
					moodID = moodList.get(position).moodID;
					myManager.gotoMoodNoNet(moodID, position, ItemMood);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
		{
			// Any other view, such as the more button, sets focus to the last loaded entry so the
			// next refresh scrolls to where the new page begins, then defers to the base class.
			FocusIndex=moodList.size()-1;
			LogInfo.LogOut("FocusIndex = " + FocusIndex+"---------------------------------------------------");
			
			super.onClicked(v);
		}		
	}
	
	  /**
	   * The listener supplied here is also triggered by onItemClick when the footer row is tapped.
	   */
	  public void setMoreButtonListener( View.OnClickListener ls){
	  	listViewFoot.setOnClickListener( ls );
	  }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LogInfo.LogOut("--------------------------------------position="+position);
		// Without a network, only an error dialog is shown and nothing else happens.
		if (!isNetworkValidate()) {
			myManager.showAlertDialog(context.getResources().getString(
					R.string.networkerror));
		} else {
			// The footer is appended after the data rows, so a position equal to moodList.size()
			// is the footer row; it is forwarded as a click on the more button.
			if (position >= moodList.size()) {
				listViewFoot.performClick();
				return;
			}
			String moodID;
			Mood ItemMood = new Mood();					
			try {
				ItemMood = moodList.get(position);
				moodID = moodList.get(position).moodID;
			} catch (Exception e) {
				ItemMood = moodList.get(position - 1);
				moodID = moodList.get(position - 1).moodID;
			}
			listViewFoot.setVisibility(View.GONE);
			
			
			FocusIndex=position;
			myManager.gotoMoodNoNet(moodID, position, ItemMood);
		}
	}
	
	

		/**
		 * Removes the entry from moodList through the adapter, then re-runs refreshMood so the
		 * footer and selection match the shorter list.
		 */
		public void removeListItem( int index ){
			moodAdapter.removeItem( index );
			refreshMood();
		}

		/**
		 * The caller must pass a list of Mood objects; the cast is unchecked, and a null list
		 * becomes empty inside refreshMood.
		 */
		public void refreshDC(ArrayList<?> data) {
			moodList = (ArrayList<Mood>) data;
			refreshMood(  );
		}
		
	/**
	 * Recomputes whether more pages exist and attaches the footer only in that case.
	 */
	private void refreshMood(  ) {
		boolean isNext = false;
		if (moodList == null) {
			moodList = new ArrayList<Mood>();
		}
		if (mainListView.getFooterViewsCount() > 0) {
			try {
				mainListView.removeFooterView( relativeLayout);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (moodList.size() > 0) {
			// The total page count is read from the first entry only. For example, 45 loaded moods
			// give (45+19)/20 = 3 pages; if pageCount is 5, isNext is true and the footer is
			// shown.
			Mood tempMood = (Mood) moodList.get(0);
			int totalPages = tempMood.pageCount;
			int PageSize=20;
			int currenPages = (moodList.size()+PageSize-1)/PageSize;
			if (currenPages < totalPages) {
				isNext = true;
			}
		}
		if (!isNext) {
			try {
				mainListView.removeFooterView(relativeLayout);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// The count check keeps the footer from being added twice on repeated refreshes.
			if (mainListView.getFooterViewsCount() < 1) {
				mainListView.addFooterView(relativeLayout);
			}
		}

		// The adapter is created on the first refresh only; later refreshes just notify it, since
		// it reads moodList directly.
		if (moodAdapter == null) {
			moodAdapter = new MoodAdapter(context);
			mainListView.setAdapter(moodAdapter);
		}
		moodAdapter.notifyDataSetChanged();
		LogInfo.LogOut("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~FocusIndex = "+FocusIndex);
		
		mainListView.setSelection(FocusIndex);
		
	}

	class MoodAdapter extends BaseAdapter {

		public MoodAdapter(Context c) {
		}

		@Override
		public int getCount() {
			return moodList != null ? moodList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return moodList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		
		public void removeItem(int index){
			moodList.remove(index);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			buttonViewHolder listHolder = null;//优化listView
			// Each row is built from moodList at the requested position, so moodList must not
			// change between getCount and getView.
			Mood m = (Mood) moodList.get(position);
			if(convertView!=null){
								listHolder = (buttonViewHolder) convertView.getTag();
								Mood tm = listHolder.mood;
								//判断数据是否更新;
								if(m.moodID.equals(tm.moodID)&&m.createDate.equals(tm.createDate)){
									
								}
							}
			// A new row is inflated only when there is no view to recycle; its views are cached in
			// a buttonViewHolder stored as the row tag.
			if (convertView == null) {

				convertView = inflate(context,SpaceActivity.getLayoutId(R.layout.mood_list_item), null);
				listHolder = new buttonViewHolder();
				listHolder.head = (ImageView) convertView.findViewById(R.id.image);
				listHolder.image = (ImageView) convertView.findViewById(R.id.accessory);
				listHolder.title = (TextView) convertView.findViewById(R.id.title);
				listHolder.time = (TextView) convertView.findViewById(R.id.time);
				listHolder.mainText = (TlcyTextView) convertView.findViewById(R.id.mainText);
				listHolder.hasImage = (ImageView) convertView
						.findViewById(R.id.hasImage);
				listHolder.hasMusic = (ImageView) convertView
						.findViewById(R.id.hasMusic);
				listHolder.replayout = (LinearLayout) convertView.findViewById(R.id.replayout);
				listHolder.reproducefrom = (TextView) convertView.findViewById(R.id.reproducefrom);
				
				listHolder.mood = m;
				convertView.setTag(listHolder);
			}

			ImageLoader imageLoader = new ImageLoader();
			
			// head
	
			
				listHolder.head.setImageBitmap(imageLoader.loadImg(m.headUrl,
						listHolder.head));
				// The avatar gets its position as a tag and this object as its click listener,
				// which is what onClicked relies on.
				listHolder.head.setTag(position);
				listHolder.head.setOnClickListener(RecentContentDC.this);
				
				listHolder.head.requestFocus();
			
		
			// image
			if (m.hasImage) {
				ImageLoader imageLoader1 = new ImageLoader( );	    			    			
				Bitmap b = imageLoader1.loadImg(m.imageUrl,
						listHolder.image, true);
				// When loadImg gives no bitmap, a placeholder drawable is shown instead.
				if (b == null) {
			
					
					listHolder.image.setImageResource(SpaceActivity.getLayoutId(R.drawable.info));
				} else {
					listHolder.image.setImageBitmap(b);
				}
		

				listHolder.image.setVisibility(View.VISIBLE);
				listHolder.hasImage.setVisibility(View.VISIBLE);
			} else {
				listHolder.image.setVisibility(View.GONE);
				// The marker icons use INVISIBLE rather than GONE, so the row layout keeps their
				// space, while the preview image itself collapses.
				listHolder.hasImage.setVisibility(View.INVISIBLE);
			}
			// music
			if (m.hasMusic) {
				listHolder.hasMusic.setVisibility(View.VISIBLE);
				
			} else {
				listHolder.hasMusic.setVisibility(View.INVISIBLE);
		
			}
			
			
			// user name
			listHolder.title.setText(m.userName);
			
			// mainText
			listHolder.mainText.setTlcyText(m.description);
			listHolder.mainText.setTag(position);
			listHolder.mainText.setOnClickListener(RecentContentDC.this);
			// public time
			String timeStr = "";
			
				timeStr = timeStr + m.createDate + " ";
			
			// The source line is shown only when both the source name and its ID are non-null and
			// non-empty.
			if(m.reproduceFrom!=null&& !"".equals(m.reproduceFrom) &&  m.reproduceFromID!=null&&!"" .equals(m.reproduceFromID)){
			    	listHolder.replayout.setVisibility(View.VISIBLE);
				    listHolder.reproducefrom.setText(m.reproduceFrom);	
				}else{
					listHolder.replayout.setVisibility(View.GONE);
				}
			 		
			listHolder.time.setText(timeStr);
			// follow times
			TextView ts = (TextView) convertView.findViewById(R.id.followTimes);
			ts.setText(m.reproduceTimes);
			// read
			ts = (TextView) convertView.findViewById(R.id.readTimes);
			ts.setText(m.browseTimes);
			// down
			ts = (TextView) convertView.findViewById(R.id.downTimes);
			ts.setText(m.downTime);
			// comment
			ts = (TextView) convertView.findViewById(R.id.commentTimes);
			ts.setText(m.commentTimes);

			// The footer button becomes visible as soon as any row is drawn; tap handlers hide it
			// again before navigating.
			listViewFoot.setVisibility(View.VISIBLE);

			return convertView;
		}

		/**
		 * Caches a row's views so that recycled rows skip repeated lookups.
		 */
		private class buttonViewHolder {
			private ImageView head;
			private ImageView image;
			private TextView title;
			private TextView time;
			private TlcyTextView mainText;
			private ImageView hasImage;
			private ImageView hasMusic;
			private Mood mood;
			private LinearLayout replayout;
			private TextView reproducefrom;
		
		}

	}

}
