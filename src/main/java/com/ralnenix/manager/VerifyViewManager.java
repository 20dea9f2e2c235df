/*
 * Shows one verification message and lets the logged-in user agree to it or deny it. initDC builds
 * the view, and initData(Information) fills in the sender name and the extra text. The agree and
 * refuse buttons send command 125 with "agree" or "deny" for the message ID. Results come back
 * through handleMessage, where two codes produce alert dialogs. initDC must run before
 * initData(Information), which reads views from mainDC.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ralnenix.common.AdminData;
import com.ralnenix.data.Information;
import com.ralnenix.dc.VerifyViewDC;
import com.ralnenix.engine.Utils;
import com.ralnenix.engine.command.CommandEngine;
import com.ralnenix.engine.command.ParamAgreeDenyVerifyMessage;
import com.ralnenix.player.R;

/**
 * 验证消息查看界面
 * 
 */
public class VerifyViewManager extends CommonManager {
	VerifyViewDC mainDC;
	Information verifyMsg;
	
	/*---验证消息-同意-指令*/
	private CommandEngine agreeHttpCmd;
	
	public VerifyViewManager(Context context) {
		super(context);
	}

	public void handleMessage(Message msg) {		
		// Only the no-network code and 61461 produce alerts; other codes are ignored.
		if(msg.what == CommandEngine.NETWORK_NOT_FOUND){
			showAlertDialog(context.getResources().getString(R.string.networkerror));
		}else if(msg.what == 61461){
			showAlertDialog(context.getResources().getString(R.string.unknowError));
		}
	}

	public void initDC() {
		mainDC = new VerifyViewDC(context, R.layout.verifyview, this);
	}

	public void initData() {

	}
	
	public void initData(Information msg) {
		this.verifyMsg = msg;
		
		//---重置指令对象
		agreeHttpCmd = null;
		
		TextView msgCreatorTv = (TextView)mainDC.findViewById(R.id.msgCreator);
		TextView addtionMsgTv = (TextView)mainDC.findViewById(R.id.verifyAdditionMsg);
		
		msgCreatorTv.setText(verifyMsg.getUserName());
		// The creator ID is stored as the tag so the click handler can open that user's space;
		// when there is no ID, no listener is attached.
		msgCreatorTv.setTag(verifyMsg.getCreatorId());
		if(verifyMsg.getCreatorId() != null){
			msgCreatorTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					intoOtherUserSpace((String)v.getTag());
				}
			});
		}
		// The extra text is the verifyViewAddtionTxt string followed directly by the message
		// content.
		addtionMsgTv.setText(new StringBuilder(context.getString(R.string.verifyViewAddtionTxt)).append(verifyMsg.getContent()).toString());
	}

	public void showDC() {
		enterDC(mainDC);
	}
	
	@Override
	public void onClicked(int viewId) {
		switch (viewId) {
		case R.id.backBtn:
			back();
			break;
		//---同意验证
		case R.id.agreeBtn:
			ParamAgreeDenyVerifyMessage agreeParam = new ParamAgreeDenyVerifyMessage();
			agreeParam.uid = AdminData.loginUserID;
			agreeParam.msgid = verifyMsg.getId();
			agreeParam.ot = "agree";
			// The agree command is created once per loaded message and resent on repeated clicks,
			// so the parameters built in later clicks are not used.
			if(agreeHttpCmd == null)
				agreeHttpCmd = new CommandEngine(125, agreeParam, null, this);			
			agreeHttpCmd.send();
			break;
		//---拒绝验证
		case R.id.refuseBtn:
			ParamAgreeDenyVerifyMessage denyParam = new ParamAgreeDenyVerifyMessage();
			denyParam.uid = AdminData.loginUserID;
			denyParam.msgid = verifyMsg.getId();
			denyParam.ot = "deny";
			// Deny builds a fresh command on every click.
			new CommandEngine(125, denyParam, null, this).send();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 进入其他用户的空间
	 * @param userID
	 */
	private void intoOtherUserSpace(String userID){
		Utils.intoOtherUserSpace(userID, this, context);
	}
}
