/*
 * Drives the panel that sends one user either a friend request (operation type 1) or an invitation
 * into a chat room (type 2). initData must run before initDC, because initDC reads userInfo for
 * the header and curOperationType to pick the tip text and, for invitations, hide the alias and
 * group fields. initDC also starts the service handshake; when handleMessage gets 61470 it fetches
 * the friend service and fills the group spinner. The send button routes by operation type to
 * addFriendSendMsg or inviteSendMsg, which report results through dialogs and return to the
 * previous screen only after a successful send.
 */
package com.ralnenix.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;

import com.ralnenix.common.AdminData;
import com.ralnenix.data.TianlaiUserInfo;
import com.ralnenix.dc.AuthenticationSendDC;
import com.ralnenix.engine.ImageLoader;
import com.ralnenix.player.R;
import com.ralnenix.service.IFriendService;
import com.ralnenix.widget.TlcyTipDialog;

import java.util.List;
import java.util.Vector;

public class AuthenticationSendManager extends CommonManager {
    AuthenticationSendDC mainDC;
    TianlaiUserInfo userInfo;
    /**
     * 1 means friend request and 2 means room invitation; any other value leaves the panel's
     * fields as laid out and makes the send button do nothing.
     */
    private int curOperationType;
    /**
     * 当前房间用户所在的房间id 
     */
     private String roomId;

	  /**
	    * 好友数据管理对象
	    */
	   private IFriendService friendService;

    public AuthenticationSendManager(Context _context) {
        super(_context);
    }

    @Override
    public void handleMessage(Message msg) {
        // 61471 re-posts itself until AdminData.hadService is true, then posts 61470;
        // friendService, which the send methods use, is set only in the 61470 branch.
        switch (msg.what) {
            case 61470:// 数据服务就绪 
            	friendService = this.getFriendService();
            	initgroupSpn();
                break;
            case 61471:// 尝试连接数据服务
                if (!AdminData.hadService) {// 如果系统works提供的服务没有启动，则等待数据服务被启动
                    sendEmptyMessage(61471);
                } else {// 数据服务发起连接请求
                    sendEmptyMessage(61470);
                }
                break;
        }
    }

    @Override
    public void initDC() {
        mainDC = new AuthenticationSendDC(context,R.layout.authentication_send, this);
        
        ImageLoader   imageLoader=new ImageLoader();
        // The bitmap returned by loadImg is set on the icon view at once, and the same view is
        // passed to the loader.
        mainDC.userIconIv.setImageBitmap( imageLoader.loadImg(userInfo.getHeadimg(),mainDC.userIconIv));
        mainDC.userNameTv.setText(userInfo.getUname());
        mainDC.nickNameTv.setText(userInfo.getNickname());
       
        //加载组下拉列表
     	  if (!AdminData.hadService) {// 如果系统works提供的服务没有启动，则等待数据服务被启动
              sendEmptyMessage(61471);
          } else {// 数据服务发起连接请求
              sendEmptyMessage(61470);
          }
     	  //发送好友、邀请信息面板提示信息
     	  if(curOperationType==1){//发送好友面板信息提示
    		  mainDC.tipTv.setText(context.getString(R.string.addFriendTipTxt));
    	  }else if(curOperationType==2){//发送邀请信息面板提示
    		  // An invitation has no alias or group, so those inputs and their labels are taken
    		  // out of the layout with GONE.
    		  mainDC.groupSpn.setVisibility(View.GONE);
    		  mainDC.aliasEdit.setVisibility(View.GONE);
    		  mainDC.remarkNameTv.setVisibility(View.GONE);
    		  mainDC.groupTv.setVisibility(View.GONE);
    		  mainDC.tipTv.setText(context.getString(R.string.inviteJoinTipTxt));
    	  }
    }

    @Override
    public void initData() {
    }

    public void initData(TianlaiUserInfo info,int operationType,String roomId) {
        this.userInfo=info;
        this.curOperationType = operationType;
        this.roomId = roomId;
    }

    @Override
    public void showDC() {
        enterDC(mainDC);
    }

    @Override
    public void onClicked(int id) {
        switch (id) {
            case R.id.backBtn:
            	back();
                break;
            case R.id.sendBtn://发送
            	if(curOperationType==1){//发送好友消息
            		addFriendSendMsg();
            	}else if(curOperationType==2){//发送邀请加入聊天房间的消息
            		inviteSendMsg();
            	}
                break;   
        }
    }
    /**
     * Tip dialog with a single OK button that only closes the dialog, leaving the panel open so
     * the user can correct input and retry.
     */
    private void showMessageWindow(String tips) {
        final TlcyTipDialog builder = new TlcyTipDialog(mainDC,context);
        builder.setTitleText(context.getString(R.string.userTip));
        builder.setMessageText(tips);
        builder.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt), new android.view.View.OnClickListener(){
            @Override
            public void onClick(View v) {
                builder.cancleDialog();
            }
        });
        if (!builder.isShowing()) {
            builder.show();
        }
    }
    /**
     * Used after a successful send: the OK button calls back() and leaves the panel.
     */
    private void showMessageWindowAndBack(String tips) {
        new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_info)
        .setTitle(tips).setPositiveButton(R.string.OK_Txt,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            	back();
            }
        }).show();
    }
    //初始化组下拉列表
    private void initgroupSpn() {
    	List<String> list;
    	List<String> groupList;
        try {            
            // Without a connection the spinner is left without an adapter and a connection-failure
            // tip is shown instead.
            if (friendService.getServerConnectioned()){
            	list = friendService.getGroups();
            	groupList = new Vector<String>();
    	        ArrayAdapter<String> adapter;
              //去掉黑名单和Friends两个组并放到第一个位置
                if(list!=null){
                    groupList.add(context.getString(R.string.myFriends));
                    for(int i=0;i<list.size();i++){
                        String groupName = list.get(i);
                        // Both the literal names and their localized strings are filtered, so a
                        // server list of Friends, Work and 黑名单 becomes the localized my-friends
                        // label followed by Work; a null list leaves groupList empty and the
                        // spinner is still given an adapter with no items.
                        if(!"Friends".equals(groupName)&&!context.getString(R.string.myFriends).equals(groupName)&&
                        		!"黑名单".equals(groupName)&&!context.getString(R.string.blacklist).equals(groupName))
                            groupList.add(list.get(i));
                    }
                }
    	        adapter = new ArrayAdapter<String>(context,
    	                android.R.layout.simple_spinner_item, groupList);
    	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);    	 
    	        mainDC.groupSpn.setAdapter(adapter);
            }else{
            	showMessageWindow(context.getString(R.string.connectionFailTxt));
            }
        } catch (Exception e) {
            e.printStackTrace();
            showMessageWindow(context.getString(R.string.programExceptionTxt));
        }
    }
    //加好友发送信息
    private void addFriendSendMsg(){
        try {
            if (friendService.getServerConnectioned()){
                String sendTo = userInfo.getUname();
                String alias = mainDC.aliasEdit.getText().toString();
                // An empty alias falls back to the target user's nickname.
                if("".equals(alias)){
                	alias = userInfo.getNickname();
                }
                String verifyMsg = mainDC.verifyEdit.getText().toString();
                String group = mainDC.groupSpn.getSelectedItem().toString();
                // The localized default-group label shown in the spinner is mapped back to the
                // server's "Friends" group, reversing the substitution made in initgroupSpn.
                if(context.getString(R.string.myFriends).equals(group)){
                	group = "Friends";
                }
                // A true result means the request was sent; false shows a failure tip and keeps
                // the panel open, while any exception shows the program-exception tip.
                if(friendService.addFriendSendAuth(sendTo,alias,group,verifyMsg)){

                	showMessageWindowAndBack(context.getString(R.string.sendAuthSuccessTxt));
                }else{
                	showMessageWindow(context.getString(R.string.sendAuthFailTxt));
                }
            }else{
            	showMessageWindow(context.getString(R.string.connectionFailTxt));
            }
        } catch (Exception e) {
            e.printStackTrace();
            showMessageWindow(context.getString(R.string.programExceptionTxt));
        }
    }
    //推荐好友加入聊天房间发送信息
    private void inviteSendMsg(){
        try {
            if (friendService.getServerConnectioned()){
                String sendTo = userInfo.getUname();
                String verifyMsg = mainDC.verifyEdit.getText().toString();
                // The invitation names the logged-in user as sender and this.roomId as the room,
                // and carries the verify text as its message.
                if(friendService.inviteSendAuth(AdminData.loginUserName,sendTo,this.roomId,verifyMsg)){

                	showMessageWindowAndBack(context.getString(R.string.inviteSendAuthSuccessTxt));
                }else{
                	showMessageWindow(context.getString(R.string.inviteSendAuthFailTxt));
                }
            }else{
            	showMessageWindow(context.getString(R.string.connectionFailTxt));
            }
        } catch (Exception e) {
            e.printStackTrace();
            showMessageWindow(context.getString(R.string.programExceptionTxt));
        }
    }
}
