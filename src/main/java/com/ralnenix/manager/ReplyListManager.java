/*
 * Shows one comment, taken from the CommentsManager's list at the given position, together with
 * its replies, and lets the user page through the replies, post a reply, or delete the comment.
 * Each network request is a CommandEngine created with a numeric id (127 for the reply list, 156
 * for adding, 157 for deleting); results come back to handleMessage as what 61460 with that id in
 * arg1, and successes are passed on to the CommentsManager with the position in arg2. initDC
 * creates the list, footer and adapter that showDC, getListContent and handleMessage then use, so
 * it has to run before them. Posting runs on a background task that sends the reply and then
 * reloads the reply list.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ralnenix.data.ReplyItem;
import com.ralnenix.dc.ReplyListDC;
import com.ralnenix.engine.ImageLoader;
import com.ralnenix.engine.command.CommandEngine;
import com.ralnenix.engine.command.ParamAddReply;
import com.ralnenix.engine.command.ParamDeleteCommentsReply;
import com.ralnenix.engine.command.ParamReplyList;
import com.ralnenix.engine.parser.ParseAddReply;
import com.ralnenix.engine.parser.ParseDeleteCommentsReply;
import com.ralnenix.engine.parser.ParseReplyList;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;
import com.ralnenix.widget.TlcyDialog;

import java.util.ArrayList;

public class ReplyListManager extends CommonManager {
	private CommandEngine httpCmd_CMD_ADD_REPLY;
	private CommandEngine httpCmd_CMD_GET_REPLY_LIST;
	private CommandEngine httpCmd_CMD_DELETE_COMMENTS_REPLY;
	private RelativeLayout listViewFoot;
	ReplyListDC mainDC;
	ListView mainListView;
	EditText textInput;
	Button replyButton;
	TextView singerName;
	TextView singerContent;
	TextView singerDate;
	ImageView singerImage;
	/**
	 * Last parsed reply-list page; null until the first page arrives, and it decides the next page
	 * number and whether the more button loads anything.
	 */
	private ParseReplyList result;
	private CommentsManager commentsManager;
	/**
	 * Index into the CommentsManager's list adapter; the comment id is read again from that
	 * adapter each time a request needs it.
	 */
	private int position;
	private ReplyAdapter replyAdapter;
	private AddReply addReply;
	/**
	 * Backing list shared by the adapter and the duplicate check in replyListContants.
	 */
	private ArrayList<ReplyItem> replyList = new ArrayList<ReplyItem>();
	
	@Override
	public void onLoadingCancel() {
		// addReply stays null until the first reply is submitted.
		if (addReply != null) {
			addReply.stop();
		}
	}
	
	public ReplyListManager(Context c,CommentsManager commentsManager,int position) {
		super(c);
		mainDC = new ReplyListDC(context,SpaceActivity.getLayoutId(R.layout.replylist), this);
		singerImage = (ImageView)mainDC.findViewById(R.id.singerImage);
		ImageLoader image = new ImageLoader();
		// The header is filled from the constructor argument commentsManager, because the field is
		// only assigned further down.
		singerImage.setImageBitmap(image.loadImg(((CommentsItem) commentsManager.mainListView.getAdapter().getItem(position)).getUheadimg(),singerImage));
		singerName = (TextView)mainDC.findViewById(R.id.singerName);
		singerName.setText(((CommentsItem) commentsManager.mainListView.getAdapter().getItem(position)).getUname());
		singerContent = (TextView)mainDC.findViewById(R.id.widget38);
		singerContent.setText(((CommentsItem) commentsManager.mainListView.getAdapter().getItem(position)).getContent());
		singerDate = (TextView)mainDC.findViewById(R.id.widget39);
		singerDate.setText(((CommentsItem) commentsManager.mainListView.getAdapter().getItem(position)).getCreatedate());
		this.commentsManager = commentsManager;
		this.position = position;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if(msg.what == 61460){
			switch(msg.arg1){
			case 127:
				result = (ParseReplyList) httpCmd_CMD_GET_REPLY_LIST.getResult();
				ArrayList<ReplyItem> list = result.getReplylist();
				for(int i = 0;i<list.size();i++){
					// Replies whose id is already listed are skipped, so reloading a page after a
					// post only appends new rows; e.g. with 25 shown, a reload of page 2 returning
					// items 21 to 26 appends just the 26th.
					if(!replyListContants(list.get(i))){
						replyAdapter.addItem(list.get(i));
					}
				}
				// The more footer is dropped on the last page or when there are no pages; e.g.
				// page 3 of 3 removes it.
				if(result.getPage() == result.getPagecount() || result.getPagecount() == 0){
					mainListView.removeFooterView(listViewFoot);
				}
				break;
			case 156:
				Toast.makeText(context, "回复成功", Toast.LENGTH_SHORT).show();
				// The new reply was already appended by the 127 message that AddReply sends just
				// before this one.
				replyAdapter.notifyDataSetChanged();
				textInput.setText("");
				Message message = new Message();
				message.what = 61460;
				message.arg1 = 156;
				// arg2 tells the CommentsManager which comment in its list gained a reply.
				message.arg2 = position;
				commentsManager.sendMessage(message);
				break;
			case 157:
				// After a successful delete this screen closes first, then the CommentsManager is
				// told which position was deleted.
				back();
			    Message m = new Message();
			    m.what = 61460;
			    m.arg1 = 157;
			    m.arg2 = position;
			    commentsManager.sendMessage(m);
				LogInfo.LogOut("1111-----------------CMD_DELETE_COMMENTS_REPLY----------------");
				break;
			default:
				break;
			}
		} else if (msg.what == CommandEngine.NETWORK_NOT_FOUND) {
			showAlertDialog(context.getResources().getString(R.string.networkerror));
		} else if (msg.what == 61461) {
			showAlertDialog(context.getResources().getString(R.string.unknowError));
		}
	}

	@Override
	public void onClicked(int id) {
		switch(id){
		case R.id.leftButton:
			back();
			break;
		case R.id.homebtn:
			SpaceActivity.application.quit();
			break;
		case R.id.rightButton:
			TlcyDialog tlcydialog = new TlcyDialog(context);
			tlcydialog.setMessageText("是否删除此评论及该评论回复?");
			tlcydialog.setPositiveMethod(context.getString(R.string.OK_Txt),context.getString(R.string.CANCEL_Txt),
					new TlcyDialog.TlcyDialogListener() {
				@Override
				public void onClick() {
					ParamDeleteCommentsReply param = new ParamDeleteCommentsReply();
					param.commentid = String.valueOf(((CommentsItem) commentsManager.mainListView.getAdapter().getItem(position)).getId());
					// Id 157 makes the delete result arrive in handleMessage with arg1 157.
					httpCmd_CMD_DELETE_COMMENTS_REPLY = new CommandEngine(157,param,
							new ParseDeleteCommentsReply(), ReplyListManager.this);
					httpCmd_CMD_DELETE_COMMENTS_REPLY.send();
				}
			}, null);
			tlcydialog.show();
			break;
		case R.id.replyButton:
			// Length is taken after trimming, so input made only of spaces counts as empty.
			int replyLength = textInput.getText().toString().trim().length();
			if(replyLength > 140){
				Toast.makeText(context, context.getString(R.string.ReplyLengthAlert), Toast.LENGTH_SHORT).show();
			}else if(replyLength <= 0){
				Toast.makeText(context, context.getString(R.string.NoReplyAlert), Toast.LENGTH_SHORT).show();
			}else{
				addReply = new AddReply();
				addReply.execute();
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void initData() {
		
	}
	@Override
	public void initDC() {
		textInput = (EditText) mainDC.findViewById(R.id.textInput);
		textInput.setHint("写下您的回复吧！(不超过140字符)");
		// Caps typed text at 140 characters, the same limit the hint and the click check use.
		textInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140) });
		mainListView = (ListView)mainDC.findViewById(R.id.replyListComment);
		Button moreButton = new Button(context);
		moreButton.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.button_more_style));
		if(SpaceActivity.skin == 1){
			moreButton.setText("更多");
			moreButton.setGravity(Gravity.CENTER);
			moreButton.setTextColor(Color.WHITE);
		}
		listViewFoot = new RelativeLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = 3;
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		listViewFoot.addView(moreButton,layoutParams);
		moreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Before the first page arrives result is null and the click does nothing;
				// afterwards it loads only while pages remain.
				if(result != null){
					if(result.getPage() < result.getPagecount()){
						getListContent();
					}
				}
				
			}
		});
		mainListView.addFooterView(listViewFoot);
		// The footer starts hidden; ReplyAdapter.getView shows it again once a row is drawn.
		listViewFoot.setVisibility(View.GONE);
		mainListView.setAdapter(replyAdapter = new ReplyAdapter(mainDC.context));
		mainListView.setScrollingCacheEnabled(false);
	}
	private void getListContent(){
		ParamReplyList param = new ParamReplyList();
		param.commentid = String.valueOf(((CommentsItem) commentsManager.mainListView.getAdapter().getItem(position)).getId());
		// The next page follows the last one loaded; e.g. after page 2 this asks for page 3.
		if(result == null){
			param.page = 1;
		}else{
			param.page = result.getPage()+1;
		}
		// Hidden during the request so more cannot be pressed again until rows are redrawn.
		listViewFoot.setVisibility(View.GONE);
		param.pagecount = 20;
		httpCmd_CMD_GET_REPLY_LIST = new CommandEngine(127,param,
				new ParseReplyList(), this);
		httpCmd_CMD_GET_REPLY_LIST.send();
	}
	@Override
	public void showDC() {
		enterDC(mainDC);
		getListContent();
	}
	/**
	 * Builds both commands in onPreExecute on the UI thread, since they read the input box and
	 * adapter, then sends them one after the other in doInBackground.
	 */
	private class AddReply extends AsyncTask<Void, Void, Integer> {
		
		private boolean isStop;
		private CommandEngine listCmd;

		@Override
		protected void onPreExecute() {
			ParamAddReply paramr = new ParamAddReply();
			
			paramr.commentid = String.valueOf(((CommentsItem) commentsManager.mainListView.getAdapter().getItem(position)).getId());
			paramr.content = textInput.getText().toString().trim();
			paramr.uid = AdminData.loginUserID;
			httpCmd_CMD_ADD_REPLY = new CommandEngine(156,paramr,
					new ParseAddReply(),ReplyListManager.this);
			

			ParamReplyList param = new ParamReplyList();
			param.commentid = String.valueOf(((CommentsItem) commentsManager.mainListView.getAdapter().getItem(position)).getId());
			if(result == null || result.getReplylist() == null){
				param.page = 1;
			}else{
				// page that will hold the newly added reply
				param.page = (replyList.size()/20)+1;
				param.pagecount = 20;
			}
			listViewFoot.setVisibility(View.GONE);
			param.pagecount = 20;
			listCmd = new CommandEngine(127,param,
					new ParseReplyList(), ReplyListManager.this);
			// The loading indicator's cancel reaches onLoadingCancel, which calls stop on this
			// task.
			showLoading();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int rs;
			rs = httpCmd_CMD_ADD_REPLY.sendSync();
			// -1 marks a stopped task; otherwise the list is only fetched when the add returned
			// 200, and any other add status is passed through.
			return isStop ? (-1) : ((rs == 200)?(listCmd.sendSync()):rs);
		}

		@Override
		protected void onPostExecute(Integer rs) {
			hideLoading();
			// A stopped task shows nothing, not even the error toast.
			if (rs != -1) {
				if (rs == 200) {
					// Installed as the current list command so the 127 case in handleMessage reads
					// this result; 127 is sent before 156 so the rows exist before the success
					// handling.
					httpCmd_CMD_GET_REPLY_LIST = listCmd;
					sendMessage(obtainMessage(61460,
							127, 0));
					sendMessage(obtainMessage(61460,
							156, 0));
				}else {
					Toast.makeText(context, context.getText(R.string.networkerror), Toast.LENGTH_SHORT).show();
				}
			}
		}

		public void stop() {
			isStop = true;
			super.cancel(true);
		}
	}
	/**
	 * Linear scan comparing ids; true if any listed reply has the same id.
	 */
	private boolean replyListContants(ReplyItem item){
		for(int i = 0;i < replyList.size();i++){
			if(item.getId() == replyList.get(i).getId()){
				return true;
			}
		}
		return false;
	}
	private class buttonViewHolder {
		private ImageView image;
		private TextView createUserName;
		private TextView replyContent;
		private TextView createDateTime;
	}
	/**
	 * Reads replyList directly, so every change must go through addItem or be followed by
	 * notifyDataSetChanged.
	 */
	private class ReplyAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater;
		private Context mContext;
		private ArrayList<View> cellList;

		public ReplyAdapter(Context c) {
			mContext = c;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			cellList = new ArrayList<View>();
		}

		@Override
		public int getCount() {
			return replyList != null ? replyList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return replyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}
		public void addItem(ReplyItem item){
			replyList.add(item);
			notifyDataSetChanged();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ReplyItem replyInfo = replyList.get(position);
			// A new row is inflated only when no recycled view is given; the holder in its tag
			// then spares later findViewById calls.
			if (convertView == null) {
				convertView = mInflater.inflate(SpaceActivity.getLayoutId(R.layout.replyitem), null);
				buttonViewHolder holder = new buttonViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.createUserName = (TextView) convertView.findViewById(R.id.createUserName);
				holder.replyContent = (TextView) convertView.findViewById(R.id.replyContent);
				holder.createDateTime = (TextView) convertView.findViewById(R.id.createDateTime);
				convertView.setTag(holder);
			}
			buttonViewHolder holder = (buttonViewHolder) convertView.getTag();
			ImageLoader imageLoader = new ImageLoader();
			holder.image.setImageBitmap(imageLoader.loadImg(replyInfo.getUheadimg(),holder.image));
			holder.createUserName.setText(replyInfo.getUname());
			holder.replyContent.setText(replyInfo.getContent());
			holder.createDateTime.setText(replyInfo.getCreatedate());
			cellList.add(convertView);
			// Drawing any row makes the more footer visible again.
			listViewFoot.setVisibility(View.VISIBLE);
			return convertView;
		}
		
	}
}
