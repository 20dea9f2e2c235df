/*
 * Shows a user's list of left messages, with an input box capped at 140 characters, a reply
 * button, a private option and a "more" footer button. The manager registers itself through
 * setMyNoteManager and reads the input and controls through getters; button clicks go to the base
 * class's onClick. refreshDC takes the new list, decides whether the footer shows from the first
 * item's page count, and either rebuilds the adapter or notifies it. The public isMore flag keeps
 * the existing adapter for one refresh and is then cleared. Row clicks open a NoteViewManager and
 * record the index in the static MyNoteManager.focus_index.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnenix.data.Information;
import com.ralnenix.data.MyBasicInfo;
import com.ralnenix.engine.ImageLoader;
import com.ralnenix.manager.MyNoteManager;
import com.ralnenix.manager.NoteViewManager;
import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;

import java.util.ArrayList;

public class MyNoteDC extends Space_BaseDC {
	private MyNoteManager myNoteManager;
	private ArrayList<Information> msgList;
	private MsgAdapter msgAdapter;
	private Button ReplyBtn;// 留言评论按钮
	private Button PrivateOption;
	private Button BackBtn;
	private Button homebtn;
	private TextView leaveWordsTopTitle;
	private EditText noteEdit;// 留言编辑框
	private TextView promptTx;
	public ListView msgListView;// 留言列表
	public RelativeLayout headview, bottomLayout;
	/**
	 * Starts as an empty MyBasicInfo until setUserInfo replaces it; each row click passes it to
	 * the detail manager.
	 */
	public MyBasicInfo userInfo;//查看的这个笔记的用户信息
	private Button listViewFoot;
	private RelativeLayout relativeLayout;
	/**
	 * When true, the next refreshDC keeps the current adapter instead of rebuilding it, then sets
	 * the flag back to false.
	 */
	public boolean isMore=false; 

	public MyNoteDC(Context content, int layout, Space_BaseManager manager) {
		super(content, layout, manager);
		
		headview = (RelativeLayout) findViewById(R.id.headview);

		BackBtn = (Button) findViewById(R.id.leftButton);
		BackBtn.setTypeface(getTypeFace());
		BackBtn.setText("返回");

		homebtn = (Button) findViewById(R.id.homebtn);
		homebtn.setTypeface(getTypeFace());
		homebtn.setText(content.getString(R.string.firstpageStr));
		homebtn.setOnClickListener(this);

		ReplyBtn = (Button) findViewById(R.id.leaveWordsReplyBtn);

		PrivateOption = (Button) findViewById(R.id.privateOption);

		noteEdit = (EditText) findViewById(R.id.leaveWordsEdit);
		msgListView = (ListView) findViewById(R.id.leaveWordsList);
		promptTx = (TextView) findViewById(R.id.promptTxt);
		bottomLayout = (RelativeLayout) findViewById(R.id.Bottombar);
		userInfo = new MyBasicInfo();

		// Same footer pattern as the mood list. getListViewFoot exposes the button so the manager
		// can attach its click handler.
		listViewFoot = new Button(content);
		listViewFoot.setBackgroundResource(SpaceActivity
				.getLayoutId(R.drawable.button_more_style));
		if ((SpaceActivity.skin == 1)) {
			listViewFoot.setText("更多");
			listViewFoot.setGravity(Gravity.CENTER);
			listViewFoot.setTextColor(0xffffffff);
		} else {
			listViewFoot.setText("");
		}
		 
		relativeLayout = new RelativeLayout(content);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.topMargin = 3;
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				relativeLayout.addView(listViewFoot, lp);

		noteEdit.setHint("快给他(她)留言吧!(不超过140个字符)");
		// The length filter enforces the 140-character cap named in the hint.
		noteEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140) });

		BackBtn.setOnClickListener(this);
		ReplyBtn.setOnClickListener(this);
		PrivateOption.setOnClickListener(this);

	}

	public void setMyNoteManager(MyNoteManager myNoteManager) {
		this.myNoteManager = myNoteManager;
	}

	public TextView getLeaveWordsTopTitle(){
		return leaveWordsTopTitle;
	}
	
	public TextView getPromptTx(){
		return promptTx;
	}
	public String getNoteContent(){
		return noteEdit.getText().toString();
	}
	public void setNoteContent(String notContent){
		noteEdit.setText(notContent);
	}
	public Button getPriBnt(){
		return PrivateOption;
	}
	/**
	 * 设置笔记主人的基础信息
	 * 
	 * @param userInfo
	 */
	public void setUserInfo(MyBasicInfo userInfo) {
		this.userInfo = userInfo;
	}
	public Button getListViewFoot(){
		return listViewFoot;
	}
	// 刷新列表
	public void refreshDC(ArrayList<Information> data) {
		msgList = data;
		if(msgList != null){
			// Outside "more" mode an existing adapter is dropped, so the branch below builds a
			// fresh one. A null list skips all footer and adapter work.
			if(msgAdapter!=null&&isMore==false)msgAdapter = null;
			
		if(msgListView.getFooterViewsCount()>0){
			msgListView.removeFooterView(relativeLayout);
		}
		if(msgList!=null&&msgList.size()>0){
			int totalPages = msgList.get(0).getPageCount();
			// Page estimate compared with the first item's page count: 20 items give (20 + 21) /
			// 22 = 1, 23 give 44 / 22 = 2, and 44 give 65 / 22 = 2. The footer is added while the
			// estimate is below the total.
			int currenPages = (msgList.size() + 20+1) / 22;
			 if(currenPages<totalPages){
				 // Added as a selectable footer, so its row can reach the item click listener; the
				 // size check inside the listener skips it.
				 msgListView.addFooterView(relativeLayout);
			 }
		}
		
		
		if(isMore){
			if (msgAdapter == null) {
				msgAdapter = (new MsgAdapter(context )); 
				msgListView.setAdapter(msgAdapter);
				// A new adapter starts with the stored focus reset to the first row.
				MyNoteManager.focus_index = 0;
				msgListView.setScrollingCacheEnabled(false);
	
				// 设置列表项监听事件，显示留言详细信息
				msgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						NoteViewManager mgr = new NoteViewManager(context);
						mgr.setUserInfo(userInfo);
						mgr.setParentManager(myNoteManager.getParentManager());
						mgr.initDC();
						// The footer row's position equals msgList.size(), so taps on it return
						// here before any detail data is set.
						if (position >= msgList.size()) return;
						MyNoteManager.focus_index = position;
						mgr.initData(msgList.get(position));
						mgr.showDC();
					}
				});
			}
			// In "more" mode the adapter is notified after any rebuild, and the flag is cleared so
			// the next refresh counts as a fresh load.
			msgAdapter.notifyDataSetChanged();
			isMore = false;
		}else{
			if (msgAdapter == null) {
				msgAdapter = new MsgAdapter(context );

				msgListView.setAdapter(msgAdapter);
				MyNoteManager.focus_index = 0;
				msgListView.setScrollingCacheEnabled(false);
	
				// 设置列表项监听事件，显示留言详细信息
				msgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						NoteViewManager mgr = new NoteViewManager(context);
						mgr.setUserInfo(userInfo);
						mgr.setParentManager(myNoteManager.getParentManager());
						mgr.initDC();
						if (position >= msgList.size()) return;
						MyNoteManager.focus_index = position;
						mgr.initData(msgList.get(position));
						mgr.showDC();
					}
				});
			} else {
				if(!(msgListView.getAdapter() instanceof MsgAdapter)){
					msgListView.setAdapter(msgAdapter);
				}
				msgAdapter.notifyDataSetChanged();
				// Scrolls back to the row recorded by the last row click.
				msgListView.setSelection(MyNoteManager.focus_index);
			}
		}
		}
		

	}

	/**
	 * 留言列表配置器
	 */
	private class MsgAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		public MsgAdapter(Context c ) {
			mContext = c;
			
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return (msgList != null ? msgList.size() : 0);
		}

		public Object getItem(int position) {
			return msgList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public void removeItem(int position) {
			msgList.remove(position);
			notifyDataSetChanged();
		}

		public void addItem(Information item) {
			msgList.add(item);
			notifyDataSetChanged();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			buttonViewHolder holder;
			// Returns the given convertView unchanged when the position is past the list or the
			// list is null.
			if (msgList == null || msgList.size() <= position)
				return convertView;

			Information info = msgList.get(position);
			if (convertView == null) {

				convertView = mInflater.inflate(SpaceActivity.getLayoutId(R.layout.mynote_list_item),
						null);
				holder = new buttonViewHolder();
				holder.userIcon = (ImageView) convertView.findViewById(R.id.leaveWordsImage);
				holder.userText = (TextView) convertView.findViewById(R.id.leaveWordsUserName);
				holder.msgText = (TextView) convertView.findViewById(R.id.leaveWordsMainText);
				holder.extext = (TextView) convertView.findViewById(R.id.leaveWordsExtraText);
				holder.replycount = (TextView) convertView.findViewById(R.id.replycount);
				holder.isprivate = (ImageView) convertView.findViewById(R.id.isprivate);
				convertView.setTag(holder);
			} else {
				holder = (buttonViewHolder) convertView.getTag();
			}

			ImageLoader loader = new ImageLoader();
			holder.userIcon.setImageBitmap(loader.loadImg(info.getCreatorImg(),
					holder.userIcon));
			holder.userText.setText(info.getNickname());
			holder.msgText.setText(info.getContent());
			String tmp="";
		
			tmp+=info.getCreateDate() + " ";
			
			holder.extext.setText(tmp);
			
			// An isPrivate value of "0" hides the lock icon; any other value shows the privateimg
			// drawable.
			if(info.getIsPrivate().equals("0"))
			{
			   holder.isprivate.setVisibility(View.GONE);
			}
			else
			{
				holder.isprivate.setVisibility(View.VISIBLE);
				holder.isprivate.setImageResource(
						SpaceActivity.getLayoutId(R.drawable.privateimg));
			}
			
			
				holder.replycount.setText(info.getReplycount());
			return convertView;
		}
		private class buttonViewHolder {
			private ImageView userIcon;
			private TextView userText;
			private TextView msgText;
			private TextView extext;
			private TextView replycount;
			private ImageView isprivate; 
		}
	}
}
