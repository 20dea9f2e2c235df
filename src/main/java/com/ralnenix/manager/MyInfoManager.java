/*
 * Builds the profile screen for one user, either the logged-in user or someone else, and fills it
 * with basic details and activity counts. initDC picks the layout and shows zero counts at once.
 * initData sends command 102, and the reply comes back through handleMessage, which reads the
 * shared httpCmd field and redraws the counts. Button clicks open child managers that share this
 * manager's parent, or toggle following through commands 107 and 108. Their results return as
 * message 61460, told apart by arg1.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnenix.common.AdminData;
import com.ralnenix.common.Constants;
import com.ralnenix.data.MyBasicInfo;
import com.ralnenix.data.UserExtraCount;
import com.ralnenix.dc.MyInfoDC;
import com.ralnenix.engine.ImageLoader;
import com.ralnenix.engine.command.CommandEngine;
import com.ralnenix.engine.command.ParamAddAttention;
import com.ralnenix.engine.command.ParamCancelAttention;
import com.ralnenix.engine.command.ParamObtainExtendInfos;
import com.ralnenix.engine.command.ParamUserBaseInfo;
import com.ralnenix.engine.parser.UserBasicInfoParser;
import com.ralnenix.engine.parser.UserExtraInfoParser;
import com.ralnenix.player.MyAlbumActivity;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;
import com.ralnenix.widget.TlcyDialog;

public class MyInfoManager extends CommonManager
{
	/**
	 * Viewed profile; initControls writes the latest counts back into it, so child screens opened
	 * later receive the updated object.
	 */
	public MyBasicInfo userInfo;
	private MyInfoDC myInfoDC;
	/**
	 * Holds the most recent extended-info command; the generic branch of message 61460 and
	 * updateUserInfo read their result from here.
	 */
	private CommandEngine httpCmd;
	public MyInfoManager(Context context)
	{
		super(context);
	}

	@Override
	public void initDC()
	{
		userInfo = getUserInfo();
		// Someone else's profile gets the fans layout with a follow button, and its label starts
		// from the cached isAttention flag, where "1" means already followed. The user's own
		// profile gets the plain layout.
		if(!AdminData.loginUserID.equals(userInfo.getId()))
		{
			myInfoDC = new MyInfoDC(context, SpaceActivity.getLayoutId(R.layout.myfansinfo),this);
			if("1".equals(userInfo.getIsAttention()))
			{
				myInfoDC.addConcernBtn.setText(context.getString(R.string.cancelConcernBtnText));
			}
			else
			{
				myInfoDC.addConcernBtn.setText(context.getString(R.string.addConcernBtnText));
			}
		}
		else
		{
			myInfoDC = new MyInfoDC(context, SpaceActivity.getLayoutId(R.layout.myinfo),this);
		}
		// Passing null fills every count with "0" until the reply to the request from initData
		// replaces them.
		initControls(null);
	}

	@Override
	public void initData()
	{
		sendHttpCmd();
	}

	@Override
	public void showDC()
	{
		enterDC(myInfoDC);
	}

	@Override
	public void onClicked(int id)
	{
		// The field can still be null if a click arrives before initDC has run, so it is reloaded
		// from the base manager first.
		if (userInfo == null)
		{
			userInfo = getUserInfo();
		}
		switch (id)
		{
		case R.id.concernButton:
			// Each child screen follows the same sequence: user and parent first, then initData,
			// initDC and showDC, so its request is already under way when its view is built.
			MyConcernListManager myConcernListManager = new MyConcernListManager(context);
			myConcernListManager.setUserInfo(userInfo);
			myConcernListManager.setParentManager(getParentManager());
			myConcernListManager.initData();
			myConcernListManager.initDC();
			myConcernListManager.showDC();
			break;
		case R.id.detailButton:
			MyInfoDetailManager myInfoDetailManager = new MyInfoDetailManager(context);
			myInfoDetailManager.setUserInfo(userInfo);
			myInfoDetailManager.setParentManager(getParentManager());
			myInfoDetailManager.initData();
			myInfoDetailManager.initDC();
			myInfoDetailManager.showDC();
			break;
		case R.id.addConcernBtn:
			addConcerBtn();
			break;
		case R.id.trackButton:
			MyFootPrintListManager myFootPrintListManager = new MyFootPrintListManager(context);
			myFootPrintListManager.setUserInfo(getUserInfo());
			myFootPrintListManager.setParentManager(getParentManager());
			myFootPrintListManager.initData();
			myFootPrintListManager.initDC();
			myFootPrintListManager.showDC();
			break;
		case R.id.fansButton:
			MyFansListManager myFansListManager = new MyFansListManager(context);
			// The static index is reset so the fans list opens at its first position.
			MyFansListManager.index = 0;
			myFansListManager.setUserInfo(userInfo);
			myFansListManager.setParentManager(getParentManager());
			myFansListManager.initData();
			myFansListManager.initDC();
			myFansListManager.showDC();
			break;
		case R.id.badgeButton:
			Toast.makeText(context, "暂时还没有获得徽章", Toast.LENGTH_SHORT).show();
			break;
		case R.id.moodButton:
			MyMoodListManager myMoodListManager = new MyMoodListManager(context);
			myMoodListManager.setUserInfo(userInfo);
			myMoodListManager.setUserAuthInfo(getUserAuthInfo());
			myMoodListManager.setParentManager(getParentManager());
			myMoodListManager.initData();
			myMoodListManager.initDC();
			myMoodListManager.showDC();
			break;
		case R.id.messageButton:
			MyNoteManager myNoteViewManger = new MyNoteManager(context);
			myNoteViewManger.setUserInfo(getUserInfo());
			myNoteViewManger.setParentManager(getParentManager());
			myNoteViewManger.initData();
			myNoteViewManger.initDC();
			myNoteViewManger.showDC();
			break;
		case R.id.albumButton:
			Intent intent = new Intent(context,MyAlbumActivity.class);
			intent.putExtra("userInfo", userInfo);
			// The skin value is turned into a string by concatenation before it is put into the
			// intent.
			intent.putExtra("skin", SpaceActivity.getSkin()+"");
			intent.putExtra("loginid", AdminData.loginUserID);
			context.startActivity(intent);
			break;
		case R.id.musicListButton:
			// Only http or https addresses, in any letter case, are opened in a viewer; a null or
			// other address shows a toast with the user's nickname instead.
			if(userInfo.shopUrl!=null&&(userInfo.shopUrl.toLowerCase().startsWith("http://")||userInfo.shopUrl.toLowerCase().startsWith("https://"))){
				try
				{
					Uri uri = Uri.parse(userInfo.shopUrl);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
			        SpaceActivity.application.startActivity(it);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}else{
			Toast.makeText(context, (getUserInfo() == null ? "" : getUserInfo().getNickName())+"没有开通店铺", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.creationButton:
			Toast.makeText(context, "您的设备暂不支持原创", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 添加关注逻辑
	 */
	private void addConcerBtn()
	{
		String uid = userInfo.getId();
		if(uid != null && !uid.equals(AdminData.loginUserID))
		{
			if ("1".equals(userInfo.getIsAttention()))
			{
				ParamCancelAttention param = new ParamCancelAttention();
				param.setUid(AdminData.loginUserID);
				param.setCancelid(uid);
				// Command 108 carries the cancel parameters, with the logged-in user as uid and
				// the viewed user as cancelid.
				CommandEngine httpCmd = new CommandEngine(108, param,null,this);
				httpCmd.send();
			}
			else
			{
				ParamAddAttention param = new ParamAddAttention();
				param.setUid(AdminData.loginUserID);
				param.setTargetid(uid);
				// Command 107 carries the add parameters, with the logged-in user as uid and the
				// viewed user as targetid.
				CommandEngine httpCmd = new CommandEngine(107, param,null,this);
				httpCmd.send();
			}
		}
		else
		{
			TlcyDialog dialog = new TlcyDialog(context);
			dialog.setMessageText("您不需要关注自己");
			dialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
			dialog.show();
		}
	}

	/**
	 * 更新个人信息中上半部分
	 */
	private void initBasicInfo()
	{
		// ImageLoader returns a bitmap that is set at once; the view is passed along with the URL.
		ImageView header = (ImageView) myInfoDC.findViewById(R.id.headimg);
		ImageLoader loader = new ImageLoader();
		header.setImageBitmap(loader.loadImg(userInfo.getImageURL(), header));
		((TextView) myInfoDC.findViewById(R.id.atname)).setText(userInfo.getName());
		((TextView) myInfoDC.findViewById(R.id.name)).setText(userInfo.getNickName());
		((TextView) myInfoDC.findViewById(R.id.gender)).setText(userInfo.getGender());
		// An age of "0" is shown as an empty field instead of a zero.
		if("0".equals(userInfo.getAge())){
			((TextView) myInfoDC.findViewById(R.id.age)).setText("");
		}else{
		((TextView) myInfoDC.findViewById(R.id.age)).setText(userInfo.getAge());
		}
		((TextView) myInfoDC.findViewById(R.id.maritalstatus)).setText(userInfo.getMaritalStatus());
		((TextView) myInfoDC.findViewById(R.id.location)).setText(userInfo.getLocation());
	}
	/**
	 * 初始化个人界面的数字
	 */
	private void initControls(UserExtraCount extra)
	{
		// Basic info is redrawn on every count refresh, so a changed head image or name also shows
		// up after a reply.
		initBasicInfo();
		String badgeNum = "0";
		String attentionNum = "0";
		String fansNum = "0";
		String moodNum = "0";
		String originalNum = "0";
		String musicListNum = "0";
		String messagesNum = "0";
		String footprintNum = "0";
		String commentsNum="0";
		String userAlbumPicNum="0";
		// badgeNum and footprintNum are never taken from the reply and always stay "0". With extra
		// null, every counted button reads "0" on its first line.
		if(extra!=null){
			 attentionNum = extra.getAttentionNum();
			 fansNum = extra.getFansNum();
			 moodNum = extra.getMoodNum();
			 originalNum = extra.getOriginalNum();
			 musicListNum = extra.getMusicListNum();
			 messagesNum = extra.getMessagesNum();
			 commentsNum = extra.getCommentsNum();
			 userAlbumPicNum=extra.getAlbumPicNum();
		}
		
		((Button) myInfoDC.findViewById(R.id.badgeButton)).setText(badgeNum + "\n"
				+ context.getString(R.string.badgeBtnText));
		((Button) myInfoDC.findViewById(R.id.concernButton)).setText(attentionNum + "\n"
				+ context.getString(R.string.concernBtnText));
		((Button) myInfoDC.findViewById(R.id.fansButton)).setText(fansNum + "\n"
				+ context.getString(R.string.fansBtnText));
		((Button) myInfoDC.findViewById(R.id.moodButton)).setText(moodNum + "\n"
				+ context.getString(R.string.defineShare));
		((Button) myInfoDC.findViewById(R.id.creationButton)).setText(originalNum + "\n"
				+ context.getString(R.string.myCreationBtnText));
		// On another user's profile, the music and track buttons show labels only and the album
		// shows its picture count. On the user's own profile, the music button shows its count and
		// the track button shows "我的".
		if(!AdminData.loginUserID.equals(userInfo.getId())){
			((Button) myInfoDC.findViewById(R.id.musicListButton)).setText(context.getString(R.string.tabBtnTaobao));
			((Button) myInfoDC.findViewById(R.id.trackButton)).setText(context.getString(R.string.footPrintBtnText));
			((Button) myInfoDC.findViewById(R.id.albumButton)).setText(userAlbumPicNum+"\n"+context.getString(R.string.albumBtnText));
		}else{
		((Button) myInfoDC.findViewById(R.id.musicListButton)).setText(musicListNum + "\n"
				+ context.getString(R.string.myMusicBtnText));
		((Button) myInfoDC.findViewById(R.id.trackButton)).setText("我的" + "\n"
				+ context.getString(R.string.footPrintBtnText));
		}
		((Button) myInfoDC.findViewById(R.id.messageButton)).setText(messagesNum + "\n"
				+ context.getString(R.string.myMessageBtnText));
		// The album picture count is not copied back; the other nine values are.
		userInfo.setBadgeNum(badgeNum);
		userInfo.setAttentionNum(attentionNum);
		userInfo.setFansNum(fansNum);
		userInfo.setMoodCount(moodNum);
		userInfo.setOriginalCount(originalNum);
		userInfo.setMusiclistNum(musicListNum);
		userInfo.setMsgNum(messagesNum);
		userInfo.setTrackNum(footprintNum);
		userInfo.setcommentsNum(commentsNum);
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 61466:
			// Type 1 is merged into the parent's pending update type and then cleared, and a full
			// refresh follows. Because it is now 0, the next check is skipped, so that check
			// handles only other nonzero types by reloading basic info and counts.
			if (getUpdateType() == 1)
			{
				int updateType = getParentManager().getUpdateType();
				updateType = Constants.addUpdateType(updateType, getUpdateType());
				getParentManager().setUpdateType(updateType);
				setUpdateType(0);
				updateUserInfo();
			}
			if (getUpdateType() != 0)
			{
				setUpdateType(0);
				initBasicInfo();
				sendHttpCmd();
			}
			break;
		case CommandEngine.NETWORK_NOT_FOUND:
			showAlertDialog(context.getResources().getString(R.string.networkerror));
			break;
		case 61460:
			if (msg.arg1 == 107)
			{
				userInfo.setIsAttention("1");
				// The old flag is saved and its bitwise complement is stored, so each successful
				// follow or unfollow flips every bit. For example, 0 becomes -1.
				MySpaceManager.ConcernStatesFlagCopy = MySpaceManager.ConcernStatesFlag;
				MySpaceManager.ConcernStatesFlag = ~MySpaceManager.ConcernStatesFlagCopy;
				TlcyDialog dialog = new TlcyDialog(context);
				dialog.setTitleText(context.getString(R.string.hint));
				dialog.setMessageText(context.getString(R.string.addAttentionSucc));
				dialog.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt), new TlcyDialog.TlcyDialogListener()
				{
					
					@Override
					public void onClick()
					{
						// The button label and the global attention-update flag change only when
						// the user confirms the dialog.
						myInfoDC.addConcernBtn
						.setText(context.getString(R.string.cancelConcernBtnText));
						AdminData.ATTENTION_UPDATE=true;
					}
				});
				dialog.show();
			}
			else if (msg.arg1 == 108)
			{
				userInfo.setIsAttention("0");
				MySpaceManager.ConcernStatesFlagCopy = MySpaceManager.ConcernStatesFlag;
				MySpaceManager.ConcernStatesFlag = ~MySpaceManager.ConcernStatesFlagCopy;
				TlcyDialog dialog = new TlcyDialog(context);
				dialog.setTitleText(context.getString(R.string.hint));
				dialog.setMessageText(context.getString(R.string.cancelAttentionSucc));
				dialog.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt), new TlcyDialog.TlcyDialogListener()
				{
					
					@Override
					public void onClick()
					{
						myInfoDC.addConcernBtn.setText(context.getString(R.string.addConcernBtnText));
						AdminData.ATTENTION_UPDATE=true;
					}
				});
				dialog.show();
			}
			else
			{
				// Any other successful reply is taken to be the extended-info command held in
				// httpCmd.
				UserExtraCount extraCount=(UserExtraCount)httpCmd.getResult();
				initControls(extraCount);
			}
			break;
		case 61469:
			TlcyDialog dialog = new TlcyDialog(context);
			dialog.setTitleText(context.getString(R.string.hint));
			dialog.setMessageText(context.getString(R.string.userHasBeenConcerned));
			dialog.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt), new TlcyDialog.TlcyDialogListener()
			{
				
				@Override
				public void onClick()
				{
				}
			});
			dialog.show();
			break;
		case 61461:
			showAlertDialog(context.getResources().getString(R.string.unknowError));
			break;
		case 61462:
			sendHttpCmd();
			break;
		default:
			break;
		}
	}

	/**
	 * Refreshes counts and the logged-in user's head image together. Both commands are built
	 * first, run one after the other on the background thread, and then applied on the UI thread.
	 * The result checked is the status of the basic-info command only.
	 */
	private void updateUserInfo(){
		ParamObtainExtendInfos extraParams = new ParamObtainExtendInfos();
		extraParams.setUid(getUserInfo().getId());
		extraParams.setTid(AdminData.loginUserID);
		// This replaces the shared field, so a later generic 61460 message reads this command's
		// result.
		httpCmd = new CommandEngine(102, extraParams, new UserExtraInfoParser(), this);
		new AsyncTask<Void,Void,Integer>(){
			CommandEngine updateCmd;
			@Override
			protected void onPreExecute()
			{
				showLoading();
				ParamUserBaseInfo paramUser = new ParamUserBaseInfo();
				paramUser.uid = AdminData.loginUserID;
				paramUser.uname = AdminData.loginUserName;
				// Created in onPreExecute on the UI thread, so it already exists when
				// doInBackground runs.
				updateCmd = new CommandEngine(101, paramUser, new UserBasicInfoParser(), MyInfoManager.this);
			}
			@Override
			protected Integer doInBackground(Void... params)
			{
				httpCmd.sendSync();
				return updateCmd.sendSync();
			}
			@Override
			protected void onPostExecute(Integer result)
			{
				hideLoading();
				UserExtraCount extraCount=(UserExtraCount) httpCmd.getResult();
				// Counts are updated whenever parsing produced a result, even if the basic-info
				// call then fails.
				if(extraCount != null)
				{
					initControls(extraCount);
				}
				MyBasicInfo newInfo = (MyBasicInfo) updateCmd.getResult();
				// A 200 status with a parsed result updates the stored and global head image. Any
				// other outcome shows the network error.
				if(result == 200 && newInfo != null)
				{
					MyBasicInfo userInfo = getUserInfo();
					userInfo.setImageURL(newInfo.getImageURL());
					AdminData.loginUserHeadImg = userInfo.getImageURL(); 
					initBasicInfo();
				}
				else
				{
					showAlertDialog(context.getString(R.string.networkerror));
				}
			}
		}.execute();
	}
	
	private void sendHttpCmd()
	{
		ParamObtainExtendInfos params = new ParamObtainExtendInfos();
		// uid is the profile being viewed and tid is the logged-in user.
		params.setUid(getUserInfo().getId());
		params.setTid(AdminData.loginUserID);
		httpCmd = new CommandEngine(102, params, new UserExtraInfoParser(), this);
		httpCmd.send();
	}

	public MyInfoDC getMyInfoDC()
	{
		return myInfoDC;
	}

	public void setMyInfoDC(MyInfoDC myInfoDC)
	{
		this.myInfoDC = myInfoDC;
	}
}
