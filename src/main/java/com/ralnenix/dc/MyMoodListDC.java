/*
 * Drives the mood list screen. The constructor wires the header buttons, a title that opens a type
 * picker, three type tabs, and a "more" button wrapped in a footer layout. Picking a type, from
 * the dialog or from TypeSelectMood, empties the shown list and passes the choice to the manager,
 * which later hands new data to refreshDC. refreshDC decides whether the footer shows by comparing
 * loaded pages of 20 with the first item's page count. It then either builds a new adapter or
 * notifies the existing one. The adapter reads the shared moodList field, so the count setters
 * change items in place and then notify.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnenix.data.MyBasicInfo;
import com.ralnenix.data.UserProfileList;
import com.ralnenix.engine.ImageLoader;
import com.ralnenix.manager.CommonManager;
import com.ralnenix.manager.MoodViewManager;
import com.ralnenix.manager.MyMoodListManager;
import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;
import com.ralnenix.widget.TlcyDialog;
import com.ralnenix.widget.TlcyTextView;

import java.util.List;

public class MyMoodListDC extends Space_BaseDC {
	private MyMoodListManager manager;
	private ListView moodListView;
	private Button moreButton;
	/**
	 * Stays null until the first refreshDC call, which always leaves it non-null. setComments,
	 * setViewCount, setCopyTimes and notifyDataSetChanged therefore need refreshDC to have run
	 * first.
	 */
	private MoodAdapter moodAdapter;
	public Button back, homebtn;
	private TextView titleView;
	private TlcyDialog selectDialog;
	private MyBasicInfo userInfo;
	private CommonManager parentManager;
	public RelativeLayout headbtnLayout;
	public Button TvAllBtn, TvMusicBtn, TvImageBtn;
	private List<UserProfileList> moodList;// 保存心情数据的数组
	/**
	 * Footer wrapper holding moreButton; refreshDC adds and removes this same instance as the list
	 * footer.
	 */
	private RelativeLayout relativeLayout;

	public MyMoodListDC(Context content, int layout,
			Space_BaseManager manager) {
		super(content, layout, manager);

		this.manager = (MyMoodListManager) manager;

		back = (Button) findViewById(R.id.returnButton);
		back.setTypeface(getTypeFace());
		back.setText(content.getString(R.string.returnButton));
		back.setOnClickListener(this);

		homebtn = (Button) findViewById(R.id.homebtn);
		homebtn.setTypeface(getTypeFace());
		homebtn.setText(content.getString(R.string.firstpageStr));
		homebtn.setOnClickListener(this);

		findViewById(R.id.editButton).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.titleText);
		titleView.setBackgroundResource(R.drawable.btnmenu);
		titleView.setText(content.getString(R.string.moodTypeAll));
		titleView.setOnClickListener(this);

		// Replaces the background set a few lines up: skin 0 gets titlebg, and any other skin gets
		// no background at all.
		if (SpaceActivity.skin == 0) {
			titleView.setBackgroundResource(R.drawable.titlebg);
		} else {
			titleView.setBackgroundResource(0);
		}
		moodListView = (ListView) findViewById(R.id.dataList);

		// Built in code rather than found in the layout; it only appears on screen once refreshDC
		// adds relativeLayout as a list footer.
		moreButton = new Button(content);
		moreButton.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.button_more_style));

		headbtnLayout = (RelativeLayout) findViewById(R.id.headbtnLayout);

		TvAllBtn = (Button) findViewById(R.id.TvAll);
		TvMusicBtn = (Button) findViewById(R.id.TvMusic);
		TvImageBtn = (Button) findViewById(R.id.TvImage);

		TvAllBtn.setOnClickListener(this);
		TvMusicBtn.setOnClickListener(this);
		TvImageBtn.setOnClickListener(this);

		TvAllBtn.setTypeface(getTypeFace());
		TvAllBtn.setText(content.getString(R.string.moodTypeAll));

		TvMusicBtn.setTypeface(getTypeFace());
		TvMusicBtn.setText(content.getString(R.string.moodTypeMusic));

		TvImageBtn.setTypeface(getTypeFace());
		TvImageBtn.setText(content.getString(R.string.moodTypeImage));
		
		relativeLayout = new RelativeLayout(content);
		// Only skin 1 gives the more button a centred white text label; other skins show the
		// drawable with empty text.
		if((SpaceActivity.skin == 1)) {
			moreButton.setText("更多");
			moreButton.setGravity(Gravity.CENTER);
			moreButton.setTextColor(0xffffffff);
		} else {
			moreButton.setText("");
		}

		 
		// Centres the button horizontally in the wrapper with a 3 pixel top margin.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.topMargin = 3;
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				relativeLayout.addView(moreButton, lp);
	}

	/**
	 * 设置心情页面上类型选择框
	 */
	public void showTypeSelectDialog() {
		// The dialog is built once and reused, so later calls only show it again.
		if (selectDialog == null) {
			selectDialog = new TlcyDialog(context);
			selectDialog.setTitleText("");
			selectDialog.setOnlyOkPositiveMethod("1", null);
			String[] choices = new String[] { context.getString(R.string.moodTypeAll),
					context.getString(R.string.moodTypeMusic),
					context.getString(R.string.moodTypeImage) };
			selectDialog.setItems(choices, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					selectDialog.dismiss();
					// 将原数据清空
					if (moodList != null) {
						moodList.clear();
						moreButton.setVisibility(4);
						moodAdapter.notifyDataSetChanged();
					}
					// Positions 0, 1 and 2 follow the order of the choices array, so the title
					// shows the chosen type before the manager reloads.
					if (position == 0) {
						titleView.setText(context.getString(R.string.moodTypeAll));
					} else if (position == 1) {
						titleView.setText(context.getString(R.string.moodTypeMusic));
					} else if (position == 2) {
						titleView.setText(context.getString(R.string.moodTypeImage));
					}
					manager.onMoodTypeSelected(position);
				}
			});
		}
		selectDialog.show();
	}

	/**
	 * Same clearing as the dialog path, but the title is left unchanged and ID goes straight to
	 * onMoodTypeSelected.
	 */
	public void TypeSelectMood(int ID) {
		// 将原数据清空
		if (null != moodList) {
			moodList.clear();
			moreButton.setVisibility(4);
			moodAdapter.notifyDataSetChanged();
		}
		manager.onMoodTypeSelected(ID);
	}

	/**
	 * Makes the tab row visible if it is hidden, then sets a fixed title text with the titleduan
	 * background.
	 */
	public void SpaceTitleChange() {
		if (headbtnLayout.getVisibility() != View.VISIBLE) {
			headbtnLayout.setVisibility(View.VISIBLE);
			headbtnLayout.setSelected(true);
		}
		titleView.setText("分享");
		titleView
				.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.titleduan));
		this.invalidate();
	}

	/**
	 * Only resets the title text; it changes neither the tab row nor the title background.
	 */
	public void SpaceTitleGone() {
		titleView.setText("分享");
		this.invalidate();
	}

	/**
	 * Resets all three tabs to spacebtn, then highlights the one whose view id equals Id; an id
	 * matching none leaves every tab plain.
	 */
	public void updateButtonText(int Id) {
		TvAllBtn.setBackgroundResource(SpaceActivity
				.getLayoutId(R.drawable.spacebtn));
		TvMusicBtn.setBackgroundResource(SpaceActivity
				.getLayoutId(R.drawable.spacebtn));
		TvImageBtn.setBackgroundResource(SpaceActivity
				.getLayoutId(R.drawable.spacebtn));

		if (Id == R.id.TvAll) {
			TvAllBtn.setBackgroundResource(SpaceActivity
					.getLayoutId(R.drawable.spacebtn1));
		}
		if (Id == R.id.TvMusic) {
			TvMusicBtn.setBackgroundResource(SpaceActivity
					.getLayoutId(R.drawable.spacebtn1));
		}
		if (Id == R.id.TvImage) {
			TvImageBtn.setBackgroundResource(SpaceActivity
					.getLayoutId(R.drawable.spacebtn1));
		}
		this.invalidate();
	}

	/**
	 * @param notesList
	 *            新的心情列表
	 */
	public void refreshDC(List<UserProfileList> notesList) {
		SpaceTitleGone();
			// The footer is removed first so the add below can never attach it twice.
			if(moodListView.getFooterViewsCount()>0){
    	moodListView.removeFooterView(relativeLayout);
      }
		int size = notesList.size();
		int currenPages=0;
		if(size>0){
			int totalPages = notesList.get(0).getPageCount();
			int page_num = 20;
			// Rounds the item count up to whole pages of 20. For example, 45 items give (45 + 19)
			// / 20 = 3; if the first item reports 5 pages, 3 < 5, so the footer and more button
			// appear. Only the first element's page count is read.
			currenPages = (size + page_num - 1) / page_num;
			 if(currenPages<totalPages){
				 // The false flag makes the footer row non-selectable, so it is not treated as a
				 // mood row.
				 moodListView.addFooterView(relativeLayout, null, false);
			    moreButton.setVisibility(View.VISIBLE);
			 }
		}else{
			// An empty list drops the adapter so a fresh one is built below.
			moodAdapter=null;
		}	


		moodList = notesList;
		if (moodList.size() <= 0)
			moreButton.setVisibility(4);

		// One loaded page (1 to 20 items) counts as a fresh load, so the adapter and click
		// listener are rebuilt. With 21 or more items, the existing adapter is notified so
		// appended rows show in place.
		if(currenPages == 1 && moodAdapter!=null)moodAdapter = null;
		if (moodAdapter == null) {
			moodAdapter = new MoodAdapter();
			moodListView.setAdapter(moodAdapter);
			moodListView.setScrollingCacheEnabled(false);
			// Scrolls back to the row last opened by a click, then resets the stored position so
			// only the next refresh uses it.
			moodListView.setSelection(manager.position_current_mood);
			manager.position_current_mood = 0;
			moodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						final int position, long id) {
					// Each tap builds a new MoodViewManager and passes it the owner info, the
					// parent manager, this list manager and the tapped item. The position is
					// stored so the next refresh can scroll back to it.
					MoodViewManager mgr = new MoodViewManager(context);
					UserProfileList itemInfo = (UserProfileList) parent.getItemAtPosition(position);
					SpaceTitleGone();
					mgr.setUserInfo(userInfo);
					mgr.setParentManager(parentManager);					
					mgr.initDC();
					mgr.initDataNotNet(manager,itemInfo.getId(), position, itemInfo);
					mgr.showDC();
					manager.position_current_mood = position;
				}
			});
		} else {
			moodListView.setSelection(manager.position_current_mood);			
			manager.position_current_mood = 0;
			moodAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 心情数据配置器
	 */
	class MoodAdapter extends BaseAdapter {
		public MoodAdapter() {
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView can query the adapter before any data
			// arrives.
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

		/**
		 * Removes from the shared moodList itself, so the outer class sees the change too.
		 */
		public void removeItem(int position) {
			moodList.remove(position);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			buttonViewHolder holder;
			View view = convertView;
			UserProfileList mood = moodList.get(position);			
			// Only a newly inflated row looks up its child views; recycled rows reuse the holder
			// stored in the view's tag.
			if (convertView == null) {
				view = MyMoodListDC.inflate(context,
						SpaceActivity.getLayoutId(R.layout.mood_list_item), null);
				holder = new buttonViewHolder();
				holder.head = (ImageView) view.findViewById(R.id.image);
				holder.image = (ImageView) view.findViewById(R.id.accessory);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.time = (TextView) view.findViewById(R.id.time);
				holder.mainText = (TlcyTextView) view.findViewById(R.id.mainText);
				holder.hasImage = (ImageView) view.findViewById(R.id.hasImage);
				holder.hasMusic = (ImageView) view.findViewById(R.id.hasMusic);
				view.setTag(holder);
			} else {
				holder = (buttonViewHolder) view.getTag();
			}
			// A new ImageLoader is made on every bind; its returned bitmap is set at once, and the
			// target view is passed along as well.
			ImageLoader loader = new ImageLoader();
			holder.head.setImageBitmap(loader.loadImg(mood.getHeadURL(),
					holder.head));
			if (mood.hasImage) {
				ImageLoader loaderImg = new ImageLoader();
				holder.image.setImageBitmap(loaderImg.loadImg(mood.imageUrl,
						holder.image, true));
				holder.image.setVisibility(View.VISIBLE);
				holder.hasImage.setVisibility(View.VISIBLE);
			} else {
				holder.image.setVisibility(View.GONE);
				// The hasImage marker uses INVISIBLE and keeps its space, while the image itself
				// uses GONE and collapses.
				holder.hasImage.setVisibility(4);
			}
			if (mood.hasMusic) {
				holder.hasMusic.setVisibility(View.VISIBLE);
			} else {
				holder.hasMusic.setVisibility(View.GONE);
			}
			holder.title.setText(mood.getUserName());
			holder.mainText.setTlcyText(mood.getContent());
			// The row position is kept on the text view, and its clicks go to the outer class's
			// onClick, which can read the tag to find the row.
			holder.mainText.setTag(position);
			holder.mainText.setOnClickListener(MyMoodListDC.this);
			String bottomStr = "";
			bottomStr += mood.getCreateDate() + " ";
			// The repost line is added only when source name and source id are both non-null and
			// non-empty. Otherwise the text is just the create date plus a space.
			if (mood.getSourceName() != null && !"".equals(mood.getSourceName())
					&& mood.getSourceId() != null && !"".equals(mood.getSourceId()))
				bottomStr += "\n" + context.getString(R.string.reproduceFrom)+ ":"
						+ mood.getSourceName() + " ";
			holder.time.setText(bottomStr);

			// These counter views are looked up on every bind instead of being cached in the
			// holder.
			TextView textView = (TextView) view.findViewById(R.id.followTimes);
			textView.setText(mood.getReprintedCount());

			textView = (TextView) view.findViewById(R.id.readTimes);
			textView.setText(mood.getViewCount());

			textView = (TextView) view.findViewById(R.id.downTimes);
			textView.setText(mood.downTime);

			textView = (TextView) view.findViewById(R.id.commentTimes);
			textView.setText(mood.getCommentCount());
			return view;
		}

		private class buttonViewHolder {
			private ImageView head;
			private ImageView image;
			private TextView title;
			private TextView time;
			private TlcyTextView mainText;
			private ImageView hasImage;
			private ImageView hasMusic;
		}
	}

	/**
	 * 设置心情的评论次数
	 * 
	 * @param comments
	 */
	public void setComments(int position, String comments) {
		// position indexes moodList; the item is changed in place and notify re-renders its row.
		UserProfileList item = (UserProfileList) moodAdapter.getItem(position);
		item.setCommentCount(comments);
		moodAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置心情被浏览的次数
	 * 
	 * @param comments
	 */
	public void setViewCount(int position, String comments) {
		UserProfileList item = (UserProfileList) moodAdapter.getItem(position);
		item.setViewCount(comments);
		moodAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置心情被复制的次数
	 * 
	 * @param comments
	 */
	public void setCopyTimes(int position, String comments) {
		UserProfileList item = (UserProfileList) moodAdapter.getItem(position);
		item.setReprintedCount(comments);
		moodAdapter.notifyDataSetChanged();
	}

	/**
	 * 更多按钮的监听器
	 * 
	 * @param onClickListener
	 */
	public void setMoreButtonHandle(View.OnClickListener onClickListener) {
		moreButton.setOnClickListener(onClickListener);
	}

	/**
	 * 设置心情主人的基础信息
	 * 
	 * @param userInfo
	 */
	public void setUserInfo(MyBasicInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * 设置父节点
	 * 
	 */
	public void setParentManager(CommonManager manager) {
		this.parentManager = manager;
	}
	/**
	 * Re-renders the list after outside code changes moodList items; it needs the adapter built by
	 * refreshDC.
	 */
	public void notifyDataSetChanged(){
		moodAdapter.notifyDataSetChanged();
	}
}
