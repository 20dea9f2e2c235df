/*
 * Shows one comment's text above a list of its replies, with a box for writing a new reply. A
 * manager passes the comment to onReplysRecived, which sizes replyModels from the reply count and
 * attaches a new CommentReplyAdapter. The adapter reads replyModels directly, so a row whose slot
 * is still null shows a waiting text until an entry is stored there and refreshComment redraws the
 * list. Every click reaches onClicked: the submit button is checked for length before its id goes
 * to the manager, a reply's user name opens that user's space, and any other id goes straight to
 * the manager. Cancelling the progress dialog calls the manager's onCancel, which assumes the
 * manager is a CategoryDetailManager.
 */
package com.ralnenix.dc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnenix.manager.BaseManager;
import com.ralnenix.manager.CategoryDetailManager;
import com.ralnenix.model.CommentModel;
import com.ralnenix.model.ReplyModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

public class CategoryCommendReplyDC extends BaseDC implements DialogInterface.OnCancelListener,AdapterView.OnItemClickListener{

	/**
	 * Replaced on each onReplysRecived call; refreshComment does nothing while it is still null.
	 */
	CommentReplyAdapter adapter;
	/**
	 * One slot per reply, indexed by list position; null slots render as waiting rows.
	 */
	public ReplyModel[] replyModels;
	Button back;
	Button home;
	TextView title;
	ListView listView;
	TextView textView;
	TextView total;
	public EditText editText;
	/**
	 * Holds the reply text saved just before the submit id is passed to the manager; it stays
	 * empty until the first submit that passes the length checks.
	 */
	public String replyContent = "";
	TlcyTipDialog alert;
	Button button;
	ProgressDialog dialog;
	/**
	 * The comment most recently passed to onReplysRecived.
	 */
	public CommentModel model;
	private TlcyTipDialog loginAlert;
	
	/**
	 * Wires the header buttons, the reply list, the edit box and the submit button to this
	 * object's click handling, and shows tit as the page title.
	 */
	public CategoryCommendReplyDC(Context context,int layoutID ,BaseManager m,String tit) {
		super(context, layoutID, m);
		 back = (Button)findViewById(R.id.back);
	 	 back.setTypeface(getTypeFace());
	 	 back.setText("返回");
	 	 back.setOnClickListener(this);
	 	
	 	 home = (Button)findViewById(R.id.home);
	 	 home.setTypeface(getTypeFace());
	 	 home.setText("首页");
	 	 home.setOnClickListener(this);
	 
	 	 title = (TextView)findViewById(R.id.title);
	 	 title.setText(tit);

    	 textView = (TextView)findViewById(R.id.cgdCommentText);
    	 total = (TextView)findViewById(R.id.cgdTotalText);
     	 listView = (ListView)findViewById(R.id.cgdCommentReplyList);
     	 listView.setOnItemClickListener(this);
     	 editText = (EditText)findViewById(R.id.cgdCommentReplyEdit);
     	 // Typed input stops at 200 characters.
     	 editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
     	 button = (Button)findViewById(R.id.cgdSumitReplyButton);
     	 button.setOnClickListener(this);
     	 
     	 // Created once and reused for every wait; cancelling it reaches onCancel below.
     	 dialog = new ProgressDialog(context);
     	 dialog.setMessage(context.getString(R.string.cgWaiting));
     	 dialog.setOnCancelListener(this);
	}
	
	/**
	 * For totalNum 3 the label shows its fixed prefix followed by 3.
	 */
	public void setTotal(int totalNum){
		total.setText("该留言回复条数："+totalNum);
	}
	
	/**
	 * The text is applied only when imageCode is non-null, so a null imageCode leaves the view
	 * unchanged; once set, tapping the text goes through onClicked to the manager.
	 */
	public void onCommentRecived(String text, String imageCode) {
		if(imageCode != null) {
    		textView.setText(text);
    	    textView.setOnClickListener(this);
		}
	}
	
	/**
	 * Builds a fresh one-button tip dialog on every call and shows msg in it.
	 */
	public void showAlert(String msg) {
		alert = new TlcyTipDialog(this,context);
		alert.setTitleText(context.getString(R.string.userTip));
		alert.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
		if(!alert.isShowing()) {
			alert.setMessageText(msg);
			alert.show();
		}
	}
	
	/**
	 * OK switches to the login manager and closes the dialog; no listener is given for the cancel
	 * button.
	 */
	public void showLogin() {
		loginAlert = new TlcyTipDialog(this,context);
		loginAlert.setTitleText(context.getString(R.string.userTip));
		loginAlert.setMessageText("请登录后再发表回复");
		loginAlert.setPositiveMethod(context.getString(R.string.userOK), context.getString(R.string.userCancel), new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Application.toManager(Application.TO_LOGIN);
				loginAlert.cancleDialog();
			}
		}, null);
		if(!loginAlert.isShowing())
			loginAlert.show();
	}
	
	/**
	 * Row count follows replyModels.length, and both the item and its id are just the position.
	 */
	public class CommentReplyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return replyModels == null? 0:replyModels.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates and caches the three text views only for a new row; recycled rows reuse the
			// holder stored in their tag.
			ViewHolder viewHolder;
			if(convertView == null) {
				convertView = inflate(context, Application.getLayoutId(R.layout.commentreplyitem), null);
				viewHolder = new ViewHolder();
				
				viewHolder.title = (TextView)convertView.findViewById(R.id.ctrItemText);
				viewHolder.username = (TextView)convertView.findViewById(R.id.ctrItemName);
				viewHolder.content = (TextView)convertView.findViewById(R.id.ctrItemTextDetial);
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			//加入用户点击进入个人空间
			viewHolder.username.setOnClickListener(CategoryCommendReplyDC.this);
			// Guards an empty or short array and a slot not yet filled.
			if(replyModels == null || replyModels.length <= position || replyModels[position] == null) {
				viewHolder.title.setText("");
				viewHolder.content.setText(R.string.cgdCommentWaiting);
				return convertView;
			}
			if(replyModels[position].image == null){
				if(replyModels[position].imageUrl != null)
					replyModels[position].imageUrl.length();
			}
			viewHolder.username.setText(replyModels[position].username);
			// The position is stored as the tag so onClicked can parse it back into an index into
			// replyModels.
			viewHolder.username.setTag(position);
			// The time sits between the two fixed phrases of the title line.
			viewHolder.title.setText(" 于 "+replyModels[position].time+" 回复 ");
			viewHolder.content.setText(replyModels[position].text);
			return convertView;
		}
		
		class ViewHolder {
			
			TextView title;
			TextView username;
			TextView content;
		}
		
	}

	/**
	 * A replyCount of 0 or less gives an empty array; a count of 4 gives four null slots, each
	 * shown as a waiting row. A new adapter is attached on each call, and a null text clears the
	 * comment view.
	 */
	public void onReplysRecived(CommentModel model) {
		this.model = model;
		if(model.replyCount > 0){
			replyModels = new ReplyModel[model.replyCount];
		}else{
			replyModels = new ReplyModel[0];
		}
    	 adapter = new CommentReplyAdapter();
    	 listView.setAdapter(adapter);
    	 
    	 if(model.authorPhotoUrl != null)
    		 model.authorPhotoUrl.length();
    	 if(model.text != null)
    		 textView.setText(model.text);
    	 else
    		 textView.setText("");
	}
      
	
	/**
	 * The isShowing check stops a second show while the dialog is already up.
	 */
	public void showProgressDialog() {
    	if(!dialog.isShowing()) {
    		dialog.show();
    	}
    }
    
    public void disProgressDialog() {
    	dialog.dismiss();
    }

	/**
	 * The cast fails unless the manager passed to the constructor is a CategoryDetailManager.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		((CategoryDetailManager)manager).onCancel();
	}

	/**
	 * For submit, the trimmed length must be at least 5, so "  abcd " trims to 4 and raises the
	 * alert. The upper check uses the untrimmed length, and replyContent keeps the untrimmed text.
	 */
	@Override
	public void onClicked(View v) {
		if(v.getId() == R.id.cgdSumitReplyButton) {
			if(editText.getText().toString().trim().length()<5) {
				showAlert("回复文字至少5个字");
				return;
			}else if(editText.getText().toString().length()>500){
				showAlert("回复文字必须在500字以内");
				return;
			}
		    replyContent = editText.getText().toString();
		    manager.onClicked(v.getId());
		}else if(v.getId() == R.id.ctrItemName){
			if(!Configs.isLogin){
				Application.toManager(Application.TO_LOGIN);
				Toast.makeText(context, "请先登录...", Toast.LENGTH_LONG).show();
			}else{
				try{
					int pos = Integer.parseInt(v.getTag().toString());
					if(null == replyModels || replyModels.length <= pos){
						return;
					}
					Application.intoOtherSpac(replyModels[pos].userid, replyModels[pos].username);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}else{
			manager.onClicked(v.getId());
		}
	}

	/**
	 * A row tap only calls notAnimition and ignores its result.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		notAnimition();
	}

	/**
	 * Redraws rows from the current replyModels contents without replacing the array.
	 */
	public void refreshComment() {
		if(adapter!=null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Moves focus to the reply box after the base class's show handling.
	 */
	@Override
	public void onShow() {
		super.onShow();
		editText.requestFocus();
	}
	
	
}
