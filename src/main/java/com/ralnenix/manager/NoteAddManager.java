/*
 * Shows a form for writing a note to the user returned by getUserInfo, checks the note's length
 * and sends it as command 118. The reply comes back to handleMessage as message 61460, which opens
 * a dialog whose OK button sets the parent's update type and goes back. Message 61463 shows
 * messageString in a dialog, and the error messages release httpCmd.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;
import android.view.View;

import com.ralnenix.common.AdminData;
import com.ralnenix.dc.NoteAddDC;
import com.ralnenix.engine.command.CommandEngine;
import com.ralnenix.engine.command.ParamAddMessage;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;
import com.ralnenix.widget.TlcyTipDialog;

public class NoteAddManager extends CommonManager{

	/**
	 * Held from a submit until a reply or an error releases it; while it is held, a new submit
	 * sends the same command again.
	 */
	private CommandEngine httpCmd;
    private String messageString = "";//提示信息
    private NoteAddDC noteAddDC;


	/**  构造器 */
  	public NoteAddManager(Context c) {
  		super(c);
  	}
    	
    /*
     * 接收消息
     */
  	@Override
  	public void handleMessage(Message msg) {
  		if (61460 == msg.what){
  			// Releasing the command lets a later submit build a new one with fresh content.
  			httpCmd = null;
            TlcyTipDialog builder = new TlcyTipDialog(noteAddDC,context);
    		builder.setTitleText(context.getString(R.string.userTip));
    		builder.setMessageText(context.getString(R.string.editSuccessMsg));
    		builder.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt),new View.OnClickListener() {
                @Override               
    			public void onClick(View v) {
    				getParentManager().setUpdateType(32);
    				builder.cancleDialog();
    				back();
    			}
                              
            });
            if (!builder.isShowing()){
            	builder.show();
            }
  		}else if (msg.what == 61463){
  			TlcyTipDialog builder = new TlcyTipDialog(noteAddDC,context);
  			builder.setTitleText(context.getString(R.string.userTip));
  			builder.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt));
  			builder.setMessageText(messageString);
			if (!builder.isShowing()){
			    builder.show();
			}
  		} else if (msg.what == CommandEngine.NETWORK_NOT_FOUND) {
  			httpCmd = null;
			showAlertDialog(context.getResources().getString(R.string.networkerror));
		} else if (msg.what == 61461) {
			httpCmd = null;
			showAlertDialog(context.getResources().getString(R.string.unknowError));
		}
  	}
    		 
	/**  初始化UI */
  	@Override
  	public void initDC() {
  		noteAddDC = new NoteAddDC(context,SpaceActivity.getLayoutId(R.layout.noteadd),this);
  	}
  	
  	/** 初始化资源 */
  	@Override
  	public void initData() {
  		
  	}
  	
  	/** 显示UI */
  	@Override
  	public void showDC() {
  		enterDC(noteAddDC);	
  	}
  	
  	/**
	 * 点击事件
	 * @param id 控件ID
	 */
    @Override
	public void onClicked(int id){
    	switch(id){
            case R.id.leftButton:{
    	    	back();
    	    	break;
            }
            case R.id.rightButton:{
            	// Length is measured after trimming. More than 140 characters, or nothing but
            	// spaces, puts the matching text in messageString and shows it through message
            	// 61463.
            	int titleLen = noteAddDC.getNote().trim().length();
            	//判断留言长度
        		if (titleLen > 140){
        			messageString = context.getResources().getString(R.string.NoteLengthAlert);	
        			this.sendEmptyMessage(61463);
        		}else if (titleLen <=0 ){
        			messageString = context.getResources().getString(R.string.NoNoteAlert);	
        			this.sendEmptyMessage(61463);
        		} else{
    				ParamAddMessage param = new ParamAddMessage();
                    param.uid = AdminData.loginUserID;
                    param.rid = getUserInfo().getId();
        		    param.content = noteAddDC.getNote().trim();
        		    boolean isChecked = noteAddDC.isSecurChecked();
            	    // Privacy is set to 1 only when checked; otherwise it keeps whatever value
            	    // ParamAddMessage starts with.
            	    if (isChecked == true){
            		    param.privacy =1; //私密
            	    }
            		// A command is built only when none is held. It is released in the 61460,
            		// 301 and 61461 handlers.
            		if (httpCmd == null) {
            			// If a command is still held, this param is not used, and the held command
            			// is sent again with the content it was built with.
            			httpCmd = new CommandEngine(118, param, null,this);		
            		}
            		httpCmd.send();
          		
        		}
                break;
            }
            default:
                break;
        } 
    }

    
}
