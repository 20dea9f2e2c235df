/*
 * Shows one note with its replies beneath it and lets the user reply to it or, on their own page,
 * delete it. initDC must run before initData(Information), which reads views from mainDC, puts the
 * note in a list header, builds the adapter and the more button, and sends the first reply
 * request. Reply lists are always fetched as page 1 with a page size that grows by 10 per request.
 * oldPerPageCount tells the 160 handler whether to append only the rows past the old size or to
 * replace the whole list. httpCmd is held while a list request runs, and sendHttpCmd and the more
 * button send nothing while it is set.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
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

import com.ralnenix.common.AdminData;
import com.ralnenix.data.Information;
import com.ralnenix.data.MyNote;
import com.ralnenix.dc.NoteViewDC;
import com.ralnenix.engine.ImageLoader;
import com.ralnenix.engine.command.CommandEngine;
import com.ralnenix.engine.command.ParamAddMessageReply;
import com.ralnenix.engine.command.ParamDeleteMessageReply;
import com.ralnenix.engine.command.ParamMessageReplyList;
import com.ralnenix.engine.parser.MessageParser;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;
import com.ralnenix.widget.TlcyDialog;

import java.util.ArrayList;

public class NoteViewManager extends CommonManager{
    
	NoteViewDC mainDC; 
    ListView msgListView;
    MsgAdapter msgAdapter;
    EditText et;
    private ArrayList<MyNote> msgList;
    private String   replyText;
    private Information noteMsg;
    private MessageParser msgResult;
    private CommandEngine httpCmd;
    private Button listViewFoot;
    private View headerView;
    private RelativeLayout relativeLayout;
    /**
     * Set when a reply is posted, so the next list reply shows the success toast.
     */
    boolean isPublish = false;
    /**
     * Static, so it outlives this manager. It is set when a reply is posted and used up by the
     * back button, which then sets the parent's update type once.
     */
    private static boolean RefreshChanged =false;  //刷新状态
    /**
     * Page size of the last request sent. It starts at 0 in initData and grows by 10 per request,
     * giving 10, 20, 30 and so on.
     */
    private int perPageCount;
    /**
     * Nonzero only between a more-button click and its list reply. It holds the row count from
     * before the larger request, and the handler resets it to 0.
     */
    int oldPerPageCount;
    
	/**  构造器 */
  	public NoteViewManager (Context c){
  		super(c);
  	}
    	
    /*
     * 接收消息
     */
  	@Override
  	public void handleMessage(Message msg) {
  		if (msg.what == 61460){
  			
  			switch (msg.arg1){
  		    // 编写回复信息
  			case 159: 
  				// The reload that follows runs with oldPerPageCount at 0, so the whole list is
  				// replaced while the page size still grows by 10, for example from 10 to 20.
  				// Nothing is reloaded if a list request is still held.
  				isPublish = true;
  		 		et.setText("");//成功后更新
  				RefreshChanged =true;
  				sendHttpCmd();
  				break;
  			case 158:
  				Toast.makeText(context,context.getString(R.string.DeleteReplyMsgsuccess), Toast.LENGTH_SHORT).show();
  				getParentManager().setUpdateType(32);
  			    back();
  			    break;
  			case 160:
  				// The result is the MessageParser given to command 160, and the command is
  				// released so further loads can be sent.
  				msgResult = (MessageParser)httpCmd.getResult();
  				httpCmd = null;
  		  		// Example: after one more-button click oldPerPageCount is 10 and the request asked
  		  		// for 20 rows, so rows 10 to 19 of the reply are appended and the first 10,
  		  		// already shown, are skipped.
  		  		if (oldPerPageCount != 0){
  		  			for(int i = oldPerPageCount ; i <msgResult.getMsgList().size();i++){
  		    			msgList.add((com.ralnenix.data.MyNote) msgResult.getMsgList().get(i));
  		  			}
  		    	} else {//执行更新
  		    		msgList.clear();             // 清除所有显示数据
  		    		for (com.ralnenix.data.MyNote entry: msgResult.getMsgList()){//将httpClient拿到的数据全部放到msgList中
  		    			msgList.add(entry);
  		    		}
  		    	}
  		    	// The footer is removed before it may be added again, so it appears at most once,
  		    	// and only while the parser's page is below its page count.
  		    	msgListView.removeFooterView(relativeLayout);
  		     	if (msgResult.getPage() < msgResult.getPagecount()){//更多
  		     		msgListView.addFooterView(relativeLayout);
  		     	}
  		    	if (msgList.size() > 0){
  		    		TextView lineTv = (TextView)headerView.findViewById(R.id.listline);
  		    		lineTv.setVisibility(View.VISIBLE);//横线
		     	}
  		    	// setAdapter is called only on a replace load, and initData has already added the
  		    	// header by then.
  		    	if (oldPerPageCount != 0) {//更新
  	  		      	msgAdapter.notifyDataSetChanged();   // 显示用户数据
  	  		      	oldPerPageCount =0; //成功之后将标志位 置为0
  		    	} else {//执行更新操作刚进入界面时
  		    		msgListView.setAdapter(msgAdapter);
  		    	}
  		    	msgListView.setScrollingCacheEnabled(false);
  		    	if (isPublish) {
  		        	isPublish = false;// 临时保留留言后获取列表的状态
  		        	if (msgList.size() > 0){
  		        		TextView lineTv = (TextView)headerView.findViewById(R.id.listline);
  		        		lineTv.setVisibility(View.VISIBLE);//横线
		         	}
  		        	Toast.makeText(context,context.getString(R.string.sendspacemessagesuccess), Toast.LENGTH_SHORT).show();
   		    	}
  		    	break;
  			case CommandEngine.CMD_CANCEL:
  				// A cancelled list request releases httpCmd so loads can be sent again.
  				httpCmd = null;
  				break;
  			default:
  				break;
  			}
    	} else if (msg.what == CommandEngine.NETWORK_NOT_FOUND){
    		// Errors release httpCmd too; otherwise sendHttpCmd and the more button would send
    		// nothing while it stayed set.
    		httpCmd = null;
    		showAlertDialog(context.getResources().getString(R.string.networkerror));
    	} else if (msg.what == 61461) {
  			httpCmd = null;
  			showAlertDialog(context.getResources().getString(R.string.unknowError));
  		}
  	}
  	
  	/*
  	 * 初始化UI
  	 */ 
  	@Override
  	public void initDC(){
  		mainDC = new NoteViewDC(context,SpaceActivity.getLayoutId(R.layout.noteview),this);
  		et =(EditText)mainDC.findViewById(R.id.replyEdit);
  		// The filter caps input at 140 characters while typing, and replyBtn still checks the
  		// trimmed length.
  		et.setHint("添加回复(不超过140个字符)");
  		et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
  	}
  	
  	/**
	 * 初始化数据
	 */
	@Override
    public void initData() { }
	
	
	/**
	 * Needs mainDC from initDC. It resets the page size to 0, so the first request asks for 10
	 * rows, and it adds the note header before any adapter is set, so the header sits above the
	 * replies.
	 */
	public void initData(Information note){
		
		msgListView = (ListView)mainDC.findViewById(R.id.msgList);
        msgList = new ArrayList<MyNote>();
        msgAdapter = new MsgAdapter(mainDC.context);	
        
		replyText = "";
		noteMsg = note;
		perPageCount = 0; 
		initListViewFootButton();//初始化更多按钮
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = inflater.inflate(R.layout.noteview_head,null);
		TextView nickNameTv = (TextView)headerView.findViewById(R.id.nickName);//昵称
		TextView noteContentTv = (TextView)headerView.findViewById(R.id.noteContent); //留言内容
		TextView noteDateTv = (TextView)headerView.findViewById(R.id.noteDate);     //留言时间
		ImageView userIconIv = (ImageView)headerView.findViewById(R.id.userIcon);  //头像
		Button delBtn =(Button) headerView.findViewById(R.id.deleteBtn);
		delBtn.setOnClickListener(mainDC);
		//初始化数据
		nickNameTv.setText(noteMsg.getNickname());
		noteContentTv.setText(noteMsg.getContent());
		noteDateTv.setText(noteMsg.getCreateDate());
		ImageLoader imageLoader =new ImageLoader();
		userIconIv.setImageBitmap(imageLoader.loadImg(noteMsg.getCreatorImg(),userIconIv));
	    msgListView.addHeaderView(headerView);
	    // The delete button shows only when the viewed user is the logged-in user.
	    if (!getUserInfo().getId().equals(AdminData.loginUserID)){//只在自己页面显示删除按钮
	    	delBtn.setVisibility(View.GONE);
		}
		sendHttpCmd(); 
	}
	
	/** 
	 * 显示UI 
	 */
	@Override
    public void showDC() { 
  		enterDC(mainDC);	
  	}
	/**
	 * 点击事件
	 * @param id 控件ID
	 */
    @Override
	public void onClicked(int id){
		switch (id) {
		case R.id.backBtn:
			// The flag is cleared when used, so the parent's update type is set once for any
			// replies posted before going back.
			if (RefreshChanged){
				RefreshChanged =false;
				getParentManager().setUpdateType(32);
			}	
	    	back();   		 	
			break;
		case R.id.homebtn:
			SpaceActivity.application.quit();
			break;
		case R.id.deleteBtn: {  //删除留言
			// Deletion asks for confirmation first. The delete command is not kept in httpCmd, and
			// its 158 reply shows a toast, sets the parent's update type and goes back.
			final TlcyDialog builder = new TlcyDialog(context);
			builder.setMessageText(context.getString(R.string.noteView_del_dialog_Txt));
			builder.setPositiveMethod(context.getString(R.string.OK_Txt),
					context.getString(R.string.CANCEL_Txt),
					new TlcyDialog.TlcyDialogListener(){
						@Override
						public void onClick() {
							ParamDeleteMessageReply param = new ParamDeleteMessageReply();
							param.id = noteMsg.getId();//留言ID
							new CommandEngine(158, param, null, NoteViewManager.this).send();

						}
					}, null);
			if (!builder.isShowing()) {
				builder.show();
			}
			break;
		}
		case R.id.replyBtn: {   //发送回复留言
		    replyText = et.getText().toString();
		    // Only trimmed text of 1 to 140 characters is sent; longer or blank text shows a toast
		    // and sends nothing.
		    int replylength = replyText.trim().length(); //回复内容长度须在1～140之间
		    if (replylength > 140){
		    	Toast.makeText(context, context.getString(R.string.ReplyLengthAlert), Toast.LENGTH_SHORT).show();
		    }else if (replylength <= 0 ){
		    	Toast.makeText(context, context.getString(R.string.NoReplyAlert), Toast.LENGTH_SHORT).show();
		    } else{
			    ParamAddMessageReply param = new ParamAddMessageReply();
				param.replyId = noteMsg.getId();
				param.uid = AdminData.loginUserID;
				param.content = replyText.trim();
				param.privacy = 0;//默认非私密
				// Sent without a parser and not kept in httpCmd; its 159 reply clears the box and
				// reloads the list.
				new CommandEngine(159, param, null, NoteViewManager.this).send();
		    }
		    break;		
	    }
		default:
			break;
		}
    }
	
	//获取留言回复列表
	private void sendHttpCmd() {
		// Only one list request runs at a time, and a call made while one is held returns before
		// the page size grows.
		if (httpCmd != null) {
			return;
		}
		ParamMessageReplyList param = new ParamMessageReplyList();
		Log.i("leavewordid",noteMsg.getId());
		param.leavewordid = noteMsg.getId();//留言ID号
		// Every request asks for page 1 with a larger page size rather than a later page, so the
		// reply holds all rows shown so far plus up to 10 more.
		param.page = 1;
		perPageCount += 10;
		param.pagecount = perPageCount;
		Log.i("page",String.valueOf(param.page));
		Log.i("pagecount",String.valueOf(param.pagecount));
    	if (httpCmd != null){
		   httpCmd = null;
    	} 
	    httpCmd = new CommandEngine(160, param, new MessageParser(),this);
	    httpCmd.send();	
	}
	
	//更多按钮点击设置
	private void initListViewFootButton (){	
		listViewFoot =new Button(context);	
		listViewFoot.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.button_more_style));
		// With skin 1 the button shows text in white, since -1 is the ARGB value of opaque white;
		// other skins show a button with no text.
		if(SpaceActivity.skin==1){
			listViewFoot.setText("更多");
		    listViewFoot.setGravity(android.view.Gravity.CENTER);
			listViewFoot.setTextColor(-1);		    
		}
		else{
			listViewFoot.setText("");
		}
		relativeLayout =new RelativeLayout(context);
		// -2 is WRAP_CONTENT and rule 14 is CENTER_HORIZONTAL, so the button keeps its own size
		// and is centred with a 3-pixel top margin.
		RelativeLayout.LayoutParams layoutParams =new RelativeLayout.LayoutParams(-2,-2);
		layoutParams.topMargin =3;
		layoutParams.addRule(14);
		relativeLayout.addView(listViewFoot,layoutParams);
		listViewFoot.setOnClickListener(new View.OnClickListener() {
                   //  获取更多列表
            @Override
            public void onClick(View v) {
            	// Clicks made while a request runs are ignored. Storing the old page size first
            	// makes the 160 handler append rows instead of replacing the list.
            	if (httpCmd != null) {
            		return;
            	}
            	oldPerPageCount =perPageCount;
            	sendHttpCmd();	//发送msgCommand   
            }      
        });	    
	}
    // Msg Adapter
    private class MsgAdapter extends BaseAdapter {
    	
    	private Context mContext;
    	private LayoutInflater mInflater;
    	
    	
        private class buttonViewHolder {
			private ImageView userIcon;
			private TextView  userText;
			private TextView  msgText;
			private TextView  extext;
		}
        
        public MsgAdapter(Context c) {
        	mContext = c;
        	mInflater = (LayoutInflater)mContext.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        }
        
        @Override
        public int getCount() {
        	// A null list counts as empty; the adapter reads msgList directly, so it shows
        	// whatever the 160 handler put there.
        	return (msgList != null)? msgList.size():0;
        }

        @Override
        public Object getItem(int position) {
            return msgList.get(position);
        }
    
        @Override
        public long getItemId(int position) {
            return position;
        }
       
        public void removeItem(int position){
        	msgList.remove(position);
        	notifyDataSetChanged();
        }
        
        public void addItem(MyNote item){
        	msgList.add(item);
        	notifyDataSetChanged();
        }
       
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

        	  com.ralnenix.manager.NoteViewManager.MsgAdapter.buttonViewHolder holder;
             	        		
        		// Rows are reused: a row is inflated and its views stored in a holder tag only
        		// when no old row is passed in.
        		if (convertView == null){
        			convertView = mInflater.inflate(SpaceActivity.getLayoutId(R.layout.msg_list_item),null);
        			holder = new buttonViewHolder();
            		holder.userIcon = (ImageView)convertView.findViewById(R.id.image);
         		    holder.userText = (TextView)convertView.findViewById(R.id.userName);
               	    holder.msgText = (TextView)convertView.findViewById(R.id.msgContent);
            		holder.extext = (TextView)convertView.findViewById(R.id.leaveWordsExtraText);
            		convertView.setTag(holder);	
        		} else {
        			holder =(buttonViewHolder) convertView.getTag();
        		}
        		
        		// A new ImageLoader is made for each row, and the bitmap it returns for the
        		// creator image is set at once.
        		ImageLoader imageLoader =new ImageLoader();
        		holder.userIcon.setImageBitmap(imageLoader.loadImg(msgList.get(position).getCreatorImg(), holder.userIcon));
        		holder.userText.setText(msgList.get(position).getCreateUserName());
        		holder.msgText.setText(msgList.get(position).getNoteContent());
        		String bottomStr = "";
        		// The last line holds only the creation date followed by a trailing space.
        		bottomStr += msgList.get(position).getCreateDate() + " ";
        		holder.extext.setText(bottomStr);
        		
        		return convertView;
        }
    }
}
