/*
 * Shows recommended friends in four tabs (city, share, reprinted, comments). Each tab is a
 * ListView backed by its own list and adapter, and a spinner swaps which ListView sits in one
 * container. showDC enters the screen and fetches the starting tab. getListContent sends one
 * network request per call and records its type in pendingType, and handleMessage appends the
 * parsed reply to the list of the type that was requested. Only one request runs at a time, so a
 * tab chosen while one is pending is fetched once the reply arrives. Tapping a row opens that
 * user's space unless the row is the logged-in user.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnenix.common.AdminData;
import com.ralnenix.data.RecommendFriendItem;
import com.ralnenix.dc.RecommendFriendDC;
import com.ralnenix.engine.ImageLoader;
import com.ralnenix.engine.Utils;
import com.ralnenix.engine.command.CommandEngine;
import com.ralnenix.engine.command.ParamRecommendFriend;
import com.ralnenix.engine.parser.ParseRecommendFriend;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyDialog;

import java.util.ArrayList;

public class RecommendFriendManager extends CommonManager {
	/** 命令引擎:获取推荐好友 */
	private CommandEngine httpCmd_CMD_GET_FRIEND_BY_RECOMMEND;
	/**
	 * Screen inflated from R.layout.recommendfriend in initDC; it holds the spinner and the
	 * container that the lists are swapped into.
	 */
	RecommendFriendDC mainDC;
	/** 各推荐类型对应的ListView */
	private ListView cityListView;
	private ListView shareListView;
	private ListView reprintedListView;
	private ListView commentsListView;
	/**
	 * Type tags sent with each request and kept in currentType and pendingType; those fields only
	 * ever hold these constants or null, and handleMessage compares them by reference.
	 */
	public final String CITY = "city";
	public final String SHARE ="share";
	public final String REPRINTED = "reprinted";
	public final String COMMENTS = "comments";
	/**
	 * Type of the tab on screen; it starts as CITY, so the first fetch in showDC loads the city
	 * list.
	 */
	private String currentType = CITY;
	/** Type of the request in flight, or null when none is pending. */
	private String pendingType;
	/**
	 * Container holding one of the four ListViews at a time; each tab switch empties it before
	 * adding the chosen list.
	 */
	private LinearLayout linearlayout;
	private RecommendAdapter cityAdapter;
	private RecommendAdapter shareAdapter;
	private RecommendAdapter reprintedAdapter;
	private RecommendAdapter commentsAdapter;
	/**
	 * Each list is shared by reference with its adapter, so appending here and then calling
	 * notifyDataSetChanged is what updates the screen; nothing in this class removes items, so the
	 * lists only grow.
	 */
	private ArrayList<RecommendFriendItem> cityList = new ArrayList<RecommendFriendItem>();
	private ArrayList<RecommendFriendItem> shareList = new ArrayList<RecommendFriendItem>();
	private ArrayList<RecommendFriendItem> reprintedList = new ArrayList<RecommendFriendItem>();
	private ArrayList<RecommendFriendItem> commentsList = new ArrayList<RecommendFriendItem>();

	public RecommendFriendManager(Context c) {
		super(c);

	}

	/**
	 * Handles outcomes of the request sent by getListContent. A reply, a cancel, a network error
	 * and the other error case each clear pendingType, so a later getListContent call is not
	 * blocked by a finished request.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 61460:
			switch (msg.arg1) {
			case 129:
				// Only one request is in flight at a time, so this field holds the command that
				// replied.
				ParseRecommendFriend result = (ParseRecommendFriend) httpCmd_CMD_GET_FRIEND_BY_RECOMMEND
						.getResult();
				// Read before clearing, so the reply is filed under the type that was requested
				// even if the user has switched tabs since.
				String replyType = pendingType;
				pendingType = null;
				// 将结果加入当前类型的列表
				ArrayList<RecommendFriendItem> list = result.getRecommendList();
				// Items go to the list of the type that was requested. Each
				// add notifies the adapter, so an empty reply adds and refreshes nothing.
				for (int i = 0; i < list.size(); i++) {
					if(replyType==CITY){
						cityList.add(list.get(i));
						cityAdapter.notifyDataSetChanged();	
					}else if(replyType==SHARE){
						shareList.add(list.get(i));
						shareAdapter.notifyDataSetChanged();	
					}else if(replyType==REPRINTED){
						reprintedList.add(list.get(i));
						reprintedAdapter.notifyDataSetChanged();
					}else if(replyType==COMMENTS){
						commentsList.add(list.get(i));
						commentsAdapter.notifyDataSetChanged();	
					}
				}
				// A tab selected while this request was pending is fetched now.
				ArrayList<RecommendFriendItem> currentList = currentType==CITY ? cityList
						: currentType==SHARE ? shareList
						: currentType==REPRINTED ? reprintedList : commentsList;
				// Example: the city request is pending when the user picks share, so
				// getListContent returned early then; when the city reply arrives, currentType is
				// SHARE and shareList is empty, so the share fetch starts here. An empty reply for
				// the tab on screen does not refetch, because the types match.
				if (currentType != replyType && currentList.size() == 0)
					getListContent();
				break;
			case CommandEngine.CMD_CANCEL:// 取消加载，回复不再到达
				pendingType = null;
				break;
			}
			break;
		// Errors show a dialog only; the lists keep what they already hold.
		case CommandEngine.NETWORK_NOT_FOUND:
			pendingType = null;
			showAlertDialog(context.getResources().getString(R.string.networkerror));
			break;
		case 61461:
			pendingType = null;
			showAlertDialog(context.getResources().getString(R.string.unknowError));
			break;
		}
	}
	@Override
	public void initDC() {
		// Builds four ListViews with identical settings. Only the city list is put in the
		// container here; the other three are attached when the spinner selects them.
		mainDC = new RecommendFriendDC(context, R.layout.recommendfriend, this);
		linearlayout = (LinearLayout) mainDC.findViewById(R.id.listLayout);
		cityListView = new ListView(context);
		cityListView
				.setLayoutParams(new AbsListView.LayoutParams(
						android.view.ViewGroup.LayoutParams.FILL_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		cityListView.setDivider(mainDC.getResources().getDrawable(
				R.drawable.green_line));
		// A cache colour hint of 0 makes the list draw with a transparent background while
		// scrolling.
		cityListView.setCacheColorHint(0);
		cityAdapter = new RecommendAdapter(context, cityList);
		cityListView.setAdapter(cityAdapter);
		cityListView.setScrollingCacheEnabled(false);
		linearlayout.removeAllViews();
		linearlayout.addView(cityListView);
		//以下初始化二到四个列表
		shareListView = new ListView(context);
		shareListView
				.setLayoutParams(new AbsListView.LayoutParams(
						android.view.ViewGroup.LayoutParams.FILL_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		shareListView.setDivider(mainDC.getResources().getDrawable(
				R.drawable.green_line));
		shareListView.setCacheColorHint(0);
		shareAdapter = new RecommendAdapter(context, shareList);
		shareListView.setAdapter(shareAdapter);
		shareListView.setScrollingCacheEnabled(false);
		
		reprintedListView = new ListView(context);
		reprintedListView
				.setLayoutParams(new AbsListView.LayoutParams(
						android.view.ViewGroup.LayoutParams.FILL_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		reprintedListView.setDivider(mainDC.getResources().getDrawable(
				R.drawable.green_line));
		reprintedListView.setCacheColorHint(0);
		reprintedAdapter = new RecommendAdapter(context, reprintedList);
		reprintedListView.setAdapter(reprintedAdapter);
		reprintedListView.setScrollingCacheEnabled(false);
		
		commentsListView = new ListView(context);
		commentsListView
				.setLayoutParams(new AbsListView.LayoutParams(
						android.view.ViewGroup.LayoutParams.FILL_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		commentsListView.setDivider(mainDC.getResources().getDrawable(
				R.drawable.green_line));
		commentsListView.setCacheColorHint(0);
		commentsAdapter = new RecommendAdapter(context, commentsList);
		commentsListView.setAdapter(commentsAdapter);
		commentsListView.setScrollingCacheEnabled(false);
		
		//以上初始化二到四个列表
		
		// 下拉选择推荐类型
		Spinner mySpinner = (Spinner) mainDC.findViewById(R.id.recomendtype);
		// Selecting a tab swaps its ListView into the container and fetches only while that tab's
		// list is empty. A tab whose reply came back empty is therefore asked again on its next
		// selection. Position 0 never fetches, because the city list is loaded by showDC.
		mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				switch (arg2) {
				case 0:
					linearlayout.removeAllViews();
					linearlayout.addView(cityListView);
					currentType=CITY;
					break;
				case 1:
					linearlayout.removeAllViews();
					linearlayout.addView(shareListView);
					currentType=SHARE;
					if(shareList.size()==0)
						getListContent();
					break;
				case 2:
					linearlayout.removeAllViews();
					linearlayout.addView(reprintedListView);
					currentType=REPRINTED;
					if(reprintedList.size()==0)
						getListContent();
					break;
				case 3:
					linearlayout.removeAllViews();
					linearlayout.addView(commentsListView);
					currentType=COMMENTS;
					if(commentsList.size()==0)
						getListContent();
					break;
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				
				
			}
		});
		// arg2 is the row position, used directly as an index into the list bound to this
		// ListView. Tapping yourself shows a dialog whose only OK button does nothing; any other
		// user's space is opened through Utils.
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				String uid = String.valueOf(cityList.get(arg2).getUid());
				if(uid.equals(AdminData.loginUserID)){
					TlcyDialog dialog = new TlcyDialog(context);
					dialog.setMessageText("已是本人空间，无需跳转！");
					dialog.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt), new TlcyDialog.TlcyDialogListener() {
						
						public void onClick() {
							
						}
					});
					dialog.show();
				}else{
					intoOtherUserSpace(uid);
				}	
			}
		});
		
		// Same handling as the city list, indexed into shareList.
		shareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				String uid = String.valueOf(shareList.get(arg2).getUid());
				if(uid.equals(AdminData.loginUserID)){
					TlcyDialog dialog = new TlcyDialog(context);
					dialog.setMessageText("已是本人空间，无需跳转！");
					dialog.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt), new TlcyDialog.TlcyDialogListener() {
						
						public void onClick() {
							
						}
					});
					dialog.show();
				}else{
					intoOtherUserSpace(uid);
				}	
			}
		});
		
		// Same handling, indexed into reprintedList.
		reprintedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				String uid = String.valueOf(reprintedList.get(arg2).getUid());
				if(uid.equals(AdminData.loginUserID)){
					TlcyDialog dialog = new TlcyDialog(context);
					dialog.setMessageText("已是本人空间，无需跳转！");
					dialog.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt), new TlcyDialog.TlcyDialogListener() {
						
						public void onClick() {
							
						}
					});
					dialog.show();
				}else{
					intoOtherUserSpace(uid);
				}	
			}
		});
		
		// Same handling, indexed into commentsList.
		commentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				String uid = String.valueOf(commentsList.get(arg2).getUid());
				if(uid.equals(AdminData.loginUserID)){
					TlcyDialog dialog = new TlcyDialog(context);
					dialog.setMessageText("已是本人空间，无需跳转！");
					dialog.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt), new TlcyDialog.TlcyDialogListener() {
						
						public void onClick() {
							
						}
					});
					dialog.show();
				}else{
					intoOtherUserSpace(uid);
				}	
			}
		});
	}

	@Override
	public void initData() {


	}

	@Override
	public void showDC() {

		// Fetches for currentType after the screen is entered; on the first show that type is
		// CITY.
		enterDC(mainDC);
		getListContent();
	}

	@Override
	public void onClicked(int id) {
		super.onClicked(id);
		switch (id) {
		case R.id.leftButton:
			back();
			break;

		default:
			break;
		}
	}

	/**
	 * Builds a request for currentType carrying the logged-in user name; the reply arrives later
	 * in handleMessage under message 61460 with arg1 129, the same code passed to CommandEngine
	 * here.
	 */
	public void getListContent() { 
		// One request at a time; a tab selected meanwhile is fetched when the pending reply arrives.
		if (pendingType != null)
			return;
		pendingType = currentType;
		ParamRecommendFriend param = new ParamRecommendFriend();
		param.setRecommendtype(currentType);
		param.setUname(AdminData.loginUserName);
		// Each call replaces this field with a new command, and handleMessage reads the parsed
		// result from it.
		httpCmd_CMD_GET_FRIEND_BY_RECOMMEND = new CommandEngine(
				129, param,
				new ParseRecommendFriend(), this);
		httpCmd_CMD_GET_FRIEND_BY_RECOMMEND.send();

	}
	private void intoOtherUserSpace(String userID){
		Utils.intoOtherUserSpace(userID, this, context);
	}
	/**
	 * Row adapter over the list it is given, stored by reference, so items the manager appends
	 * show up after notifyDataSetChanged.
	 */
	private class RecommendAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<RecommendFriendItem> list;
		private buttonViewHolder holder;
		/** Remember our context so we can use it when constructing views. */
		private Context mContext;


		public RecommendAdapter(Context c,
				ArrayList<RecommendFriendItem> list) {
			mContext = c;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				this.list = list;
		}


		public int getCount() {
			// A null list counts as empty.
			return list != null ? list.size() : 0;
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			// The row position also serves as the item id.
			return position;
		}


		public void addItem(RecommendFriendItem item) {
			list.add(item);
			notifyDataSetChanged();
		}


		/**
		 * A row is inflated only when no recycled view is passed in; its child views are cached in
		 * a holder stored as the view's tag. Each call rebinds all six fields from the item at
		 * position, because reused views still show the previous row's data.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.recommendfrienditem,
						null);
				// Creates a ViewHolder and store references to the children
				// views
				// we want to bind data to.
				holder = new buttonViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.reomendimage);
				holder.Name = (TextView) convertView
						.findViewById(R.id.recomendFriendName);
				holder.Gender = (TextView) convertView.findViewById(R.id.gender);
				holder.Age = (TextView) convertView.findViewById(R.id.age);
				holder.Bemerried = (TextView) convertView
						.findViewById(R.id.maritalstatus);
				holder.Location=(TextView) convertView.findViewById(R.id.location);
				
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (buttonViewHolder) convertView.getTag();
			}
			// Bind the data efficiently with the holder.
			ImageLoader imageLoader = new ImageLoader();
			// The loader receives the ImageView as well as the head image value, and whatever it
			// returns is set as the bitmap at once.
			holder.image.setImageBitmap(imageLoader.loadImg(list.get(position)
					.getHeadimg(), holder.image));
			holder.Name.setText(list.get(position).getUname());
			holder.Gender.setText(list.get(position).getSex());
			holder.Age.setText(String.valueOf(list.get(position).getAge()));
			holder.Bemerried.setText(String.valueOf(list.get(position).getMaritalstatus()));
			holder.Location.setText(String.valueOf(list.get(position).getCity()));
			return convertView;
		}


		private class buttonViewHolder {
			private ImageView image;
			private TextView Name;
			private TextView Gender;
			private TextView Age;
			private TextView Bemerried;
			private TextView Location;
		}
	}

}
