/*
 * Shows a paged list of comments on a mood, lets the user post a new comment, and opens a reply
 * screen when a comment row is tapped. Pages are fetched with command 126 and appended to
 * commentsList, which the inner adapter renders, and replies come back through handleMessage. The
 * last parsed page, kept in result, decides which page is requested next, so setting it to null
 * restarts from page 1. initData(Handler, Mood, String) must run before a comment is posted or a
 * 155 reply is forwarded, because both read caller, moodData and currentMoodId, and initDC must
 * run before showDC.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.common.AdminData;
import com.ralnenix.data.CommentsItem;
import com.ralnenix.data.Mood;
import com.ralnenix.dc.CommentsListDC;
import com.ralnenix.engine.ImageLoader;
import com.ralnenix.engine.command.CommandEngine;
import com.ralnenix.engine.command.ParamAddComment;
import com.ralnenix.engine.command.ParamCommentsList;
import com.ralnenix.engine.parser.ParseCommentsList;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;

import java.util.ArrayList;

public class CommentsManager extends CommonManager {
	CommentsListDC mainDC;
	ListView mainListView;
	EditText textInput;
	CommentsAdapter commentsAdapter;
	RelativeLayout listViewFoot;
	/**
	 * Static handle to the most recently constructed instance, set in the constructor.
	 */
	public static CommentsManager Me;
	/**
	 * Screen that opened this one; it gets a 157 message after a deletion, and when it is a
	 * MoodViewManager its mood supplies the event id for list requests.
	 */
	private CommonManager lastPageManager;
	private Handler caller;
	private Mood moodData = null;
	private String currentMoodId;
	private CommandEngine httpCmd;
	/**
	 * Last parsed page reply; null makes the next getListContent call ask for page 1.
	 */
	private ParseCommentsList result;
	/**
	 * Set after posting so the list scrolls back to the top once the reloaded first page arrives.
	 */
	private boolean comment_item_refsh = false; // 刷新评论列表标志

	/**
	 * Backing list for the adapter; pages are appended in arrival order and the list is cleared
	 * when a new comment is posted.
	 */
	private ArrayList<CommentsItem> commentsList = new ArrayList<CommentsItem>();

	public CommentsManager(Context c, CommonManager manager) {
		super(c);
		lastPageManager = manager;
		Me = this;
	}

	@Override
	public void handleMessage(Message msg) {
		// 61460: 刷新界面消息, arg1 为命令号
		if (msg.what == 61460) {
			switch (msg.arg1) {

			case 126: // 获取评论列表
				// Rows are appended rather than replaced, so earlier pages stay, and result is
				// kept so the next request can ask for its page plus one.
				result = (ParseCommentsList) httpCmd.getResult();
				ArrayList<CommentsItem> list = result.getCommentList();
				if (list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						commentsList.add(list.get(i));
					}
					commentsAdapter.notifyDataSetChanged();

					// Example: page 2 of pagecount 3 keeps or re-adds the footer, while page 3 of
					// 3, or a pagecount of 0, removes it.
					if (result.getPage() == result.getPagecount() || result.getPagecount() == 0) {
						//不可以翻页的界面，移除翻页按钮。当获取的Page记录和总Page相等时，也移除按钮
						mainListView.removeFooterView(listViewFoot);
					} else if (mainListView.getFooterViewsCount() == 0) {
						mainListView.addFooterView(listViewFoot);
					}
					// The footer was hidden when the request went out and is shown again now that
					// the page has arrived.
					listViewFoot.setVisibility(View.VISIBLE);

					// Only the reload after posting jumps to the top; ordinary "more" loads keep
					// the scroll position.
					if (comment_item_refsh) {
						comment_item_refsh = false;
						mainListView.setSelection(0);
					}
				} else {
					// 没有评论
					mainDC.findViewById(R.id.noComments).setVisibility(View.VISIBLE);
					mainListView.removeFooterView(listViewFoot);

				}
				break;

			case 155: // 添加评论
				mainDC.editMessage.setText("");
				mainDC.findViewById(R.id.noComments).setVisibility(View.GONE);
				comment_item_refsh = true;
				// Posting succeeded: with result null and every loaded row dropped, getListContent
				// reloads from page 1, so the new comment appears in a fresh first page.
				result = null;
				commentsList.clear();
				commentsAdapter.notifyDataSetChanged();
				getListContent();
				// Passes the 155 outcome on to the handler given in initData.
				caller.sendMessage(caller.obtainMessage(61460, 155, 0));

				break;
			case 156: // 添加回复
				// arg2 carries the list position of the comment that got a reply; only its local
				// count is raised, nothing is reloaded.
				CommentsItem item = (CommentsItem) commentsAdapter.getItem(msg.arg2);

				item.setReplyCount(item.getReplyCount() + 1);
				commentsAdapter.notifyDataSetChanged();
				break;

			case 157: // 删除评论
				// arg2 is the position of the deleted comment; the opening screen is also told
				// with a bare 157 message.
				commentsAdapter.removeItem(msg.arg2);
				Message message = new Message();
				message.what = 157;
				lastPageManager.sendMessage(message);
				LogInfo.LogOut("2222----------------CMD_DELETE_COMMENTS_REPLY-------------------------");
				if (commentsList.size() <= 0) {
					mainDC.findViewById(R.id.noComments).setVisibility(View.VISIBLE);
					mainListView.removeFooterView(listViewFoot);
				}
				break;
			case CommandEngine.CMD_CANCEL:
				// After a cancelled request the footer is shown again so the user can try "more"
				// again.
				listViewFoot.setVisibility(View.VISIBLE);
				break;
			}
		} else if (msg.what == CommandEngine.NETWORK_NOT_FOUND) { // 网络错误
			// Error replies also restore the footer, since it was hidden while the request ran.
			listViewFoot.setVisibility(View.VISIBLE);
			showAlertDialog(context.getResources().getString(R.string.networkerror));
		} else if (msg.what == 61461) { // 未知错误
			listViewFoot.setVisibility(View.VISIBLE);
			showAlertDialog(context.getResources().getString(R.string.unknowError));
		}
	}

	@Override
	public void initDC() {
		mainDC = new CommentsListDC(context, SpaceActivity.getLayoutId(R.layout.commentslist), this);
		textInput = (EditText) mainDC.findViewById(R.id.commentWordsEdit);// 评论列表添加评论控件
		textInput.setHint("写下您的评论吧！(不超过140字符)");
		// Enforces the 140-character limit stated in the hint.
		textInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140) });
		mainListView = (ListView) mainDC.findViewById(R.id.commentsListComment);

		// 查看更多
		Button moreButton = new Button(context);
		moreButton.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.button_more_style));
		// Text, centring and colour are set only for skin 1; other skins show only the background
		// drawable.
		if (SpaceActivity.skin == 1) {
			moreButton.setText("更多");
			moreButton.setGravity(Gravity.CENTER_HORIZONTAL);
			moreButton.setTextColor(Color.WHITE);
		}
		listViewFoot = new RelativeLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = 3;
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		listViewFoot.addView(moreButton, layoutParams);
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No page has been loaded yet, so there is no page to continue from.
				if (result == null) {
					return;
				} else if (result.getPage() < result.getPagecount()) {
					// Hidden until the requested page arrives, so it cannot be tapped again meanwhile.
					listViewFoot.setVisibility(View.INVISIBLE);
					getListContent();
				}

			}
		});

		commentsAdapter = new CommentsAdapter(mainDC.context);
		// The footer is added before setAdapter, which older ListView versions require.
		mainListView.addFooterView(listViewFoot);
		// Stays hidden until a page arrives and case 126 shows it, or a request fails.
		listViewFoot.setVisibility(View.INVISIBLE);
		mainListView.setFooterDividersEnabled(false);
		mainListView.setAdapter(commentsAdapter);
		mainListView.setScrollingCacheEnabled(false);
		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A new reply screen is built on each tap; its right button is hidden when the
				// viewed mood belongs to someone other than the logged-in user, and it is then set
				// up in the order initData, initDC, showDC.
				ReplyListManager replyListManager = new ReplyListManager(context, CommentsManager.this, position);
				if (lastPageManager instanceof MoodViewManager) {
					if (!((MoodViewManager) lastPageManager).moodData.userID.equals(AdminData.loginUserID)) {
						replyListManager.mainDC.findViewById(R.id.rightButton).setVisibility(View.INVISIBLE);
					}
				}
				replyListManager.initData();
				replyListManager.initDC();
				replyListManager.showDC();

			}
		});

	}

	/**
	 * Sends a command to the handler given in initData, with the view id in arg1.
	 */
	public void sendCustomCmd(int cmd, int viewId) {
		Message msg = new Message();
		msg.what = cmd;
		msg.arg1 = viewId;
		caller.sendMessage(msg);
	}

	/**
	 * Left empty; the three-argument overload supplies this screen's data.
	 */
	@Override
	public void initData() {
	}

	public void initData(Handler c, Mood aMood, String aMoodID) {
		caller = c;
		moodData = aMood;
		currentMoodId = aMoodID;

	}

	@Override
	public void showDC() {
		enterDC(mainDC);
		// Each showing hides the footer and asks for the next page: page 1 the first time, or
		// result's page plus one if a page is already loaded.
		listViewFoot.setVisibility(View.INVISIBLE);
		getListContent();

	}

	@Override
	public void onClicked(int id) {
		super.onClicked(id);
		switch (id) {
		case R.id.homebtn:
			SpaceActivity.application.quit();
			break;
		case R.id.leftButton:
			back();
			break;
		case R.id.commentWordsReplyBtn:

			// The trimmed text is written back so surrounding spaces disappear from the box too;
			// an entry of only spaces counts as empty.
			String content = mainDC.editMessage.getText().toString().trim();
			mainDC.editMessage.setText(content);
			int contentlength = content.length();
			if (contentlength > 0) {
				ParamAddComment param = new ParamAddComment();
				param.uid = AdminData.loginUserID;
				// Same type value that getListContent sends as typeid.
				param.typeId = "2";
				// The event id comes from the Mood passed to initData, or from the id string when
				// no Mood was given.
				if (moodData == null) {
					param.eventId = currentMoodId;
				} else {
					param.eventId = moodData.moodID;
				}
				param.content = content;
				// The reply comes back to handleMessage as case 155, which reloads the list.
				new CommandEngine(155, param, null, this).send();
				// The footer stays hidden until the reload triggered by reply 155, or an error, shows it again.
				if (listViewFoot.getVisibility() == View.VISIBLE) {
					listViewFoot.setVisibility(View.INVISIBLE);
				}
			} else {
				Toast.makeText(context, "评论不能为空！", Toast.LENGTH_SHORT).show();
			}
			// 写完关闭输入法
			InputMethodManager  imm = (InputMethodManager)SpaceActivity.application.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mainDC.editMessage.getWindowToken(), 0);
			break;
		}
	}

	private void getListContent() {
		ParamCommentsList param = new ParamCommentsList();
		// Type and event id are set only when opened from a MoodViewManager; its moodID must parse
		// as an int, or parseInt throws NumberFormatException.
		if (lastPageManager instanceof MoodViewManager) {
			param.typeid = 2;
			param.eventid = Integer.parseInt(((MoodViewManager) lastPageManager).moodData.moodID);

		}

		// Example: after page 2 has loaded, the request asks for page 3.
		if (result == null) {
			param.page = 1;
		} else {
			param.page = result.getPage() + 1;
		}

		param.pagecount = 20;
		// httpCmd is kept so case 126 can read the parsed reply from it.
		httpCmd = new CommandEngine(126, param, new ParseCommentsList(), this);
		httpCmd.send();
	}

	/**
	 * Adapter over the outer commentsList; item ids are simply row positions.
	 */
	private class CommentsAdapter extends BaseAdapter {

		private buttonViewHolder holder;
		private Context mContext;
		private LayoutInflater mInflater;

		public CommentsAdapter(Context c) {
			mContext = c;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return commentsList != null ? commentsList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return commentsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Removes by position and refreshes the list at once; an index outside the list throws.
		 */
		public void removeItem(int index) {
			commentsList.remove(index);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CommentsItem commentInfo = commentsList.get(position);
			// Recycled rows reuse the views found once and stored in the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(SpaceActivity.getLayoutId(R.layout.commentsitem), null);
				holder = new buttonViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.createUserName = (TextView) convertView.findViewById(R.id.createUserName);
				holder.replyContent = (TextView) convertView.findViewById(R.id.replyContent);
				holder.createDateTime = (TextView) convertView.findViewById(R.id.createDateTime);
				holder.replyNum = (TextView) convertView.findViewById(R.id.replyNum);
				convertView.setTag(holder);
			} else {
				holder = (buttonViewHolder) convertView.getTag();
			}
			// A new ImageLoader is made per row, and whatever loadImg returns is set as the avatar
			// bitmap.
			ImageLoader imageLoader = new ImageLoader();
			holder.image.setImageBitmap((imageLoader.loadImg(commentInfo.getUheadimg(), holder.image)));
			holder.createUserName.setText(commentInfo.getUname());
			holder.replyContent.setText(commentInfo.getContent());
			holder.createDateTime.setText(commentInfo.getCreatedate());
			holder.replyNum.setText(String.valueOf(commentInfo.getReplyCount()));
			return convertView;

		}

		private class buttonViewHolder {
			private ImageView image;
			private TextView createUserName;
			private TextView replyContent;
			private TextView createDateTime;
			private TextView replyNum;
		}

	}

}
