/*
 * Shows a detail page with an image, a description and a list of comments, with a box for adding a
 * comment. onDetailsRecived sizes comments from commentNumber, installs a new CommentAdapter,
 * starts the icon load and sets the text. Rows read comments directly and show a waiting text for
 * null slots. Tapping a filled row sends message 10 to the manager carrying the comment, its
 * position and the row's top. changeDetailDCReply later rebinds the list so that the matching row
 * shows updated counts, and setPositon restores the scroll. Clicks route through onClicked, where
 * submit is length-checked, author names open a user space, and other ids go to the manager.
 */
package com.ralnenix.dc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnenix.engine.ImageLoader;
import com.ralnenix.manager.BaseManager;
import com.ralnenix.manager.CategoryDetailManager;
import com.ralnenix.model.CategoryDetailModel;
import com.ralnenix.model.CommentModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;
import com.ralnenix.widget.TitleAutoScrollTextView;
import com.ralnenix.widget.TlcyTipDialog;

public class CategoryDetailDC extends BaseDC implements DialogInterface.OnCancelListener,AdapterView.OnItemClickListener{

	CommentAdapter adapter;
	public CommentModel[] comments;
	/**
	 * The detail last passed to onDetailsRecived.
	 */
	public CategoryDetailModel model;
	Button back;
	Button home;
	TextView title;
	/**
	 * Set to the title and started scrolling in the constructor.
	 */
	public TitleAutoScrollTextView titleAutoTextView;
	public ImageView titleImage;
	ListView listView;
	TextView textView;
	private ImageView imageView;
	public EditText editText;
	public String comContent = "";
	TlcyTipDialog alert;
	Button button;
	ProgressDialog dialog;
	/**
	 * Set by changeDetailDCReply; when set, its reply and read counts override those of the row
	 * with the same id.
	 */
	CommentModel c = null;
	private TlcyTipDialog loginAlert;
	/**
	 * Counts onDetailsRecived calls that lacked a usable icon URL, so the no-image toast appears
	 * only on the first.
	 */
	private int i = 0;
	/**
	 * Also routes the more button, the image and the submit button through onClicked, and shows
	 * tit in both the plain and the scrolling title views.
	 */
	public CategoryDetailDC(Context context,int layoutID ,BaseManager m,String tit) {
		super(context, layoutID, m);
		 back = (Button)findViewById(R.id.back);
	 	 back.setTypeface(getTypeFace());
	 	 back.setText("返回");
	 	 back.setOnClickListener(this);
	 	
	 	 home = (Button)findViewById(R.id.home);
	 	 home.setTypeface(getTypeFace());
	 	 home.setText("首页");
	 	 home.setOnClickListener(this);
	 	 
	 	findViewById(R.id.cgdMore).setOnClickListener(this);
	 
	 	 title = (TextView)findViewById(R.id.title);
	 	 title.setText(tit);
	 	 titleAutoTextView = (TitleAutoScrollTextView) findViewById(R.id.cateDetailTitleTCLScroll);
	 	 titleAutoTextView.setText(tit);
	 	 titleAutoTextView.init();
	 	 titleAutoTextView.startScroll();

    	 textView = (TextView)findViewById(R.id.cgdText);
     	 imageView = (ImageView)findViewById(R.id.cgdImage);
     	 imageView.setOnClickListener(this);
     	 listView = (ListView)findViewById(R.id.cgdCommentList);
     	 listView.setOnItemClickListener(this);
     	 editText = (EditText)findViewById(R.id.cgdCommentEdit);
     	 editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
     	 button = (Button)findViewById(R.id.cgdSumitButton);
     	 button.setOnClickListener(this);
     	 
     	 dialog = new ProgressDialog(context);
     	 dialog.setMessage(context.getString(R.string.cgWaiting));
     	 dialog.setOnCancelListener(this);
	}
	 
	public void setTotal(int totalNum){
	}
	
	
	/**
	 * When file is non-null, every two-character sequence "/r" is removed before display; a null
	 * file leaves the view unchanged.
	 */
	public void onCommentRecived(String text, String file) {
		if(file != null) {
			text = text.replace("/r", "");
    		textView.setText(text);
    	    textView.setOnClickListener(this);
		}
	}
	
	public void showAlert(String msg) {
		alert = new TlcyTipDialog(this,context);
		alert.setTitleText(context.getString(R.string.userTip));
		alert.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
		if(!alert.isShowing()) {
			alert.setMessageText(msg);
			alert.show();
		}
	}
	
	public void showLogin() {
		loginAlert = new TlcyTipDialog(this,context);
		loginAlert.setTitleText(context.getString(R.string.userTip));
		loginAlert.setMessageText("请登录后再发表留言");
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
	 * Works like showLogin() but shows the caller's message.
	 */
	public void showLogin(String msg) {
		loginAlert = new TlcyTipDialog(this,context);
		loginAlert.setTitleText(context.getString(R.string.userTip));
		loginAlert.setMessageText(msg);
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
	
	public class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return comments == null? 0:comments.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row only when there is no view to recycle; otherwise it takes the cached
		 * holder from the tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null) {
				convertView = inflate(context, Application.getLayoutId(R.layout.commentitem), null);
				viewHolder = new ViewHolder();
				
				viewHolder.title = (TextView)convertView.findViewById(R.id.ctItemText);
				viewHolder.name = (TextView)convertView.findViewById(R.id.ctItemTitle);
				viewHolder.content = (TextView)convertView.findViewById(R.id.ctItemTextDetial);
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			if(comments == null || comments.length <= position || comments[position] == null) {
				viewHolder.title.setText("");
				viewHolder.content.setText(R.string.cgdCommentWaiting);
				return convertView;
			}
			if(comments[position].authorPhoto == null){
				if(comments[position].authorPhotoUrl != null)
					comments[position].authorPhotoUrl.length();
			}
			// carry over the counts of the comment whose replies were viewed
			if(c != null && comments[position].id.equals(c.id)){
				comments[position].replyCount = c.replyCount;
				comments[position].readCount = c.readCount;
			}
			viewHolder.name.setText(comments[position].authorName);
			viewHolder.name.setTag(position);
			viewHolder.name.setOnClickListener(CategoryDetailDC.this);
			// With replyCount 2 and readCount 15, the line shows the time followed by 2 replies
			// and 15 views inside the fixed phrases.
			viewHolder.title.setText(" 于 "+comments[position].time+" 留言(回复"+comments[position].replyCount +"条,浏览"+comments[position].readCount+"次)");
			viewHolder.content.setText(comments[position].text);
			return convertView;
		}

		
		class ViewHolder {
			
			TextView title;
			TextView name;
			TextView content;
		}
		
	}

	/**
	 * A commentNumber of 6 gives six null slots shown as waiting rows; a value of 0 or less gives
	 * an empty list. Each call installs a new adapter, and a null detailText shows a failure text.
	 */
	public void onDetailsRecived(CategoryDetailModel m) {
		model = m;
		if(m.commentNumber > 0){
			comments = new CommentModel[m.commentNumber];
		}else{
			comments = new CommentModel[0];
		}
    	 adapter = new CommentAdapter();
    	 listView.setAdapter(adapter);
    	 
    	 // A URL of at least five characters is passed to ImageLoader. A bitmap returned at once
    	 // is set here, and a null result leaves the image view as it is.
    	 if(m.iconUrl != null && m.iconUrl.length() >=5){
    		 ImageLoader loader = new ImageLoader();
    		 Bitmap bm =  loader.loadImg(m.iconUrl, imageView, false);
    		 if(bm != null){
				 imageView.setImageBitmap(bm);
    		 }
    	 }else {
    		  i++;
    		 if(i==1){
    			 Toast.makeText(context,"无详情图片", Toast.LENGTH_SHORT).show();
    		 }
    	 }
    	 if(m.detailText != null)
    		 textView.setText(m.detailText);
    	 else
    		 textView.setText("加载失败");
	}
	
	public void showProgressDialog() {
    	if(!dialog.isShowing()) {
    		dialog.show();
    	}
    }
    
    public void disProgressDialog() {
    	dialog.dismiss();
    }

	@Override
	public void onCancel(DialogInterface dialog) {
		((CategoryDetailManager)manager).onCancel();
	}

	/**
	 * Here both bounds use the trimmed length: a comment must be at least 5 and at most 500
	 * characters after trimming. comContent keeps the untrimmed text.
	 */
	@Override
	public void onClicked(View v) {
		if(v.getId() == R.id.cgdSumitButton) {
			if(editText.getText().toString().trim().length()<5) {
				showAlert("留言文字至少5个字");
				return;
			}else if(editText.getText().toString().trim().length()>500){
				showAlert("留言文字必须在500字以内");
				return;
			}
		    comContent = editText.getText().toString();
		    manager.onClicked(v.getId());
		}else if(v.getId() == R.id.ctItemTitle){
			if(!Configs.isLogin){
				Application.toManager(Application.TO_LOGIN);
				Toast.makeText(context, "请先登录...", Toast.LENGTH_LONG).show();
			}else{
				try{
					int pos = Integer.parseInt(v.getTag().toString());
					if(null == comments || comments.length <= pos){
						return;
					}
					Application.intoOtherSpac(comments[pos].authorId, comments[pos].authorName);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}else{
			manager.onClicked(v.getId());
		}
	}

	/**
	 * Installing a new adapter rebinds every row, so the row whose id matches cc takes cc's counts
	 * in getView.
	 */
	public void changeDetailDCReply(CommentModel cc) {
		c = cc;
    	 adapter = new CommentAdapter();
    	 listView.setAdapter(adapter);
	}

	/**
	 * Its arguments match the position and view top sent with message 10, so a caller can put the
	 * list back where the tap happened.
	 */
	public void setPositon(int position,int top){
		if(listView != null){
			listView.setSelectionFromTop( position,top);
		}
	}
	
	/**
	 * Sends nothing unless notAnimition returns true and the tapped slot is already filled.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(notAnimition()) {
			Message msg = new Message();
			if(comments[position] != null){
				msg.obj = comments[position];
				msg.what = 10;
				msg.arg1 = position;
				msg.arg2 = view.getTop();
				manager.sendMessage(msg);
			}
		}
	}

	/**
	 * Redraws rows from the current comments without replacing the array.
	 */
	public void refreshComment() {
		if(adapter!=null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Moves focus to the comment box after the base class's show handling.
	 */
	@Override
	public void onShow() {
		super.onShow();
		editText.requestFocus();
	}
	
	
}
