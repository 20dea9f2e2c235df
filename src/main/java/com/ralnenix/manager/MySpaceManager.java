/*
 * Drives a user's personal space screen, either the logged-in user's or another user's. It builds
 * a MySpaceDC view and loads the user's basic info and mood feed on AsyncTasks. Tab clicks swap
 * child managers (recent content, info, notes, friend search, mood editor) into the view's
 * container. handleMessage relays numeric codes to those children using the inherited updateType
 * as a shared flag: it is set, copied into each child, then reset to 0. setUserID must run before
 * initDC or showDC, because both compare userID with AdminData.loginUserID. A first-run guide is
 * kept in getGuideStatus/savaGuideStatus slots 0 to 7 and stepped through by clicks on overlay
 * image buttons.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.common.AdminData;
import com.ralnenix.common.NetConnection;
import com.ralnenix.data.Mood;
import com.ralnenix.data.MyBasicInfo;
import com.ralnenix.data.UserProfileList;
import com.ralnenix.dc.MySpaceDC;
import com.ralnenix.dc.RecentContentDC;
import com.ralnenix.dc.Space_BaseDC;
import com.ralnenix.engine.ExpressionEngine;
import com.ralnenix.engine.Space_DCEngine;
import com.ralnenix.engine.Utils;
import com.ralnenix.engine.command.CommandEngine;
import com.ralnenix.engine.command.ParamFindByInterest;
import com.ralnenix.engine.command.ParamFindByPrecision;
import com.ralnenix.engine.command.ParamMyTrendsMood;
import com.ralnenix.engine.command.ParamUserBaseInfo;
import com.ralnenix.engine.parser.MoodListParser;
import com.ralnenix.engine.parser.UserBasicInfoParser;
import com.ralnenix.engine.parser.UserProfileListParser;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;
import com.ralnenix.widget.TlcyDialog;
import com.ralnenix.widget.TlcyMyToast;
import com.ralnenix.widget.TlcyTipDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Relies on inherited helpers it does not define here: getUserInfo/setUserInfo,
 * getUpdateType/setUpdateType, showLoading/hideLoading, showAlertDialog, enterDC, the dialog field
 * and the guide-status store.
 */
public class MySpaceManager extends CommonManager {

	MoodEditManager moodEditManager;
	AddFriendManager addFriendManager;
	/**
	 * Search-result screen, created lazily by the addBtn searches and then reused; handleMessage
	 * and back() also send it refresh code 61472 when it exists.
	 */
	FindFriendResultManager myInfoDetailManager;
	/**
	 * Created by initDC or initMySpaceDC; almost every other method dereferences it, so one of
	 * those two must run first.
	 */
	MySpaceDC mainDC;
	/**
	 * Its view is the default container content and its engine holds the mood list that
	 * movementBtn and the type filters read and replace.
	 */
	RecentContentManager recentContentManager;
	/**
	 * Built on the first info fetch and then reused, so later fetches resend the parameters
	 * captured at creation rather than the freshly built ParamUserBaseInfo.
	 */
	private CommandEngine userInfoCmd;
	private String userID;
	MyNoteManager myNoteViewManger;
	MyInfoManager myInfoManager;
	/**
	 * Info screen for the path through getIntoMyInfoView; separate from myInfoManager, which the
	 * dataBtn and guide paths build and rebuild.
	 */
	MyInfoManager OtherInfoManager;
	/**
	 * Status code of the most recent getMoodList request. The background tasks read it right after
	 * an empty or null list to choose their own return code. It is static, so every instance
	 * shares it.
	 */
	private static int result_info = 0;

	/**
	 * Holds only the most recently started task, which onLoadingCancel cancels.
	 */
	private AsyncTask<Boolean, String, Integer> getMood;

	/**
	 * The single scaled guide image; getBitmap recycles the previous one before loading, so only
	 * one exists at a time.
	 */
	Bitmap myBmp = null;

	/**
	 * Built on the first shop click and reused; its listener reads getUserInfo().shopUrl again
	 * when the user confirms.
	 */
	private TlcyDialog shopDialog;

	String all_messageString = null;
	/**
	 * The constructor passes all_messageString to the toast while it is still null; later text
	 * reaches the toast through setText before each show.
	 */
	public TlcyMyToast all_toast = null;

	TlcyDialog selectDialog;
	/**
	 * Decides, for another user's space, whether initDC adds the back button or the my-space
	 * button and whether this view is published as AdminData.otherSpace; the showXxxUserDC methods
	 * also read it for myspaceBtn visibility.
	 */
	private boolean isOtherIntoSpace = false;
	public boolean isOtherIntoSpace() {
		return isOtherIntoSpace;
	}

	public void setOtherIntoSpace(boolean isOtherIntoSpace) {
		this.isOtherIntoSpace = isOtherIntoSpace;
	}

	/**
	 * Static and shared across instances; read by initDC and back(), and cleared by back() when
	 * the navigation engine has nothing left to pop.
	 */
	public static boolean isCategoryIntoSpace = false;

	/**
	 * Names the tab currently shown in the container; the tab handlers compare against the type
	 * field and do nothing when the requested tab is already current.
	 */
	public enum CONTENT_TYPE {
		movement, data, chat, friend, myspace
	}

	/**
	 * The toast keeps a reference to this manager as well as the context.
	 */
	public MySpaceManager(Context c) {
		super(c);
		all_toast = new TlcyMyToast(this, c, all_messageString);
	}

	/**
	 * Routes codes sent to this manager. Most branches forward a fresh Message to a child manager,
	 * and the remaining ones show error or login dialogs.
	 */
	@Override
	public void handleMessage(Message msg) {
		// Only arg1 101 is handled, the same number used as the first argument when userInfoCmd is
		// built; that command must already hold a result, because getResult is cast and used
		// without a null check.
		if (msg.what == 61460) {
			if (msg.arg1 == 101) {
				MyBasicInfo userInfo = (MyBasicInfo) userInfoCmd.getResult();
				userInfo.setId(userID);
				setUserInfo(userInfo);
				recentContentManager.setUserInfo(userInfo);

				// The recent-content manager receives code 61462 before showDC and initData, so
				// its refresh request is queued ahead of the first display.
				Message sendMsg = new Message();
				sendMsg.what = 61462;
				recentContentManager.sendMessage(sendMsg);

				recentContentManager.setParentManager(this);

				recentContentManager.showDC();
				mainDC.setDisplay(userInfo.getNickName(), userInfo.getId());

				// When the space belongs to the logged-in user, the global name, head image and
				// nickname are refreshed from the fetched info.
				if (AdminData.loginUserID.equals(userID)) {
					AdminData.loginUserName = userInfo.getName();
					AdminData.loginUserHeadImg = userInfo.getImageURL();
					AdminData.loginUerNickName = userInfo.getNickName();
				}

				recentContentManager.initData();
			}
		} else if (msg.what == 61462) {
			if (NetConnection.netCheck()) {
				recentContentManager.setUpdateType(getUpdateType());
				recentContentManager.sendEmptyMessage(msg.what);
				setUpdateType(0);
			}
		} else if (msg.what == 61466) {							  //检测myspace有没有更新
			if (AdminData.otherSpace != null) {
				if (userID.equals(AdminData.loginUserID))
					setUpdateType(1);
			}
			if (AdminData.ATTENTION_UPDATE) {
				setUpdateType(1);					//改变列表存在标志位为1
			}
												
			// Nothing is forwarded while updateType is 0. Otherwise every existing child gets the
			// same type and code, and updateType returns to 0 afterwards.
			if (getUpdateType() != 0) {
				if (myNoteViewManger != null) {
					myNoteViewManger.setUpdateType(getUpdateType());
					// Each child gets its own Message, since one Message object cannot be queued
					// on several handlers at once.
					Message newMsg = new Message();
					newMsg.what = msg.what;
					myNoteViewManger.sendMessage(newMsg);
				}

				if (myInfoManager != null) {
					myInfoManager.setUpdateType(getUpdateType());
					Message newMsg = new Message();
					newMsg.what = msg.what;

					myInfoManager.sendMessage(newMsg);
				}
				if(recentContentManager != null){
					recentContentManager.setUpdateType(getUpdateType());
					Message newMsg = new Message();
					newMsg.what = msg.what;

					recentContentManager.sendMessage(newMsg);
				}
				if(OtherInfoManager!=null){
					OtherInfoManager.setUpdateType(getUpdateType());
					Message newMsg = new Message();
					newMsg.what = msg.what;

					OtherInfoManager.sendMessage(newMsg  );
				}
				setUpdateType(0);
			}
		} else if (msg.what == 61472) {		    //检测myspace中列表查询信息有没有修改
																							//列表如果有更新 直接更新 动态消息队列
			if (myInfoDetailManager != null && NetConnection.netCheck()) {
				// Relays 61472 to the search-result manager only when it exists and the network
				// check passes; otherwise the code is dropped.
				Message newMsg = new Message();
				newMsg.what = msg.what;
				myInfoDetailManager.sendMessage(newMsg);
			}
		} else if (msg.what == 61473) {	//检测myspace中的推荐好友有没有修改
																							//列表如果有更新 直接更新 动态消息队列
			if (AddFriendManager.recommendByTianlaiMgr != null
					&& NetConnection.netCheck()) {
				// Uses the static recommendation manager on AddFriendManager, so this works even
				// when this instance's addFriendManager is null.
				Message newMsg = new Message();
				newMsg.what = msg.what;
				AddFriendManager.recommendByTianlaiMgr.sendMessage(newMsg);
			}
		} else if (msg.what == 61461) {
			if (all_toast != null) {
				all_toast.cancel();
			}
			showAlertDialog(context.getResources().getString(R.string.unknowError));
		} else if(msg.what == 11210) { 
			mainDC.SpaceTitleGone();
		} else if(msg.what == 301 ){
			if (all_toast != null) {
				all_toast.cancel();
			}
			showAlertDialog(context.getResources().getString(R.string.networkerror));
		} else {
			TlcyDialog dialog = new TlcyDialog(context);
			dialog.setMessageText("用户登录信息错误");
			dialog.setOnlyOkPositiveMethod(
					context.getString(R.string.OK_Txt),
					new TlcyDialog.TlcyDialogListener() {
						@Override
						public void onClick() {
							try {
								SpaceActivity.application.backAndFinish();
							} catch (Exception e) {

							}
						}
					});
			dialog.show();
		}
	}

	/**
	 * Builds the space view and nests the recent-content view inside it. It then publishes the
	 * view globally so other screens can message this manager.
	 */
	@Override
	public void initDC() {
		mainDC = new MySpaceDC(context, SpaceActivity
				.getLayoutId(R.layout.myspace), this);

		recentContentManager = new RecentContentManager(context);
		recentContentManager.initDC();
		// AdminData.loginUserID must be non-null here, since equals is called on it; the extra
		// button is added only when viewing someone else's space.
		if (!AdminData.loginUserID.equals(userID)) {
			if(!isOtherIntoSpace) {
				mainDC.buildOtherBack();
			}else{
				mainDC.buildMySpaceButton();
			}
		}
		mainDC.container.addView(recentContentManager.mainDC);
		
		// For another user, otherSpace is skipped only when isOtherIntoSpace is false and
		// isCategoryIntoSpace is true. For example, false/false still assigns it through the
		// second test.
		if (AdminData.loginUserID.equals(userID)) {
			AdminData.mySpace = this.mainDC;
		} else {												//是判断点到别人的信息 时  判断 这是在信息中心呢 ，还是在我的界面中，	
													// 如果是在我的界面中，那么可以给OtherSpace中的Mainadc传值
			if(isOtherIntoSpace )
				AdminData.otherSpace = this.mainDC;
			if(!isCategoryIntoSpace)									//从分类中进去时，直接给Otherspace 赋值
				AdminData.otherSpace = this.mainDC;
		
		}
	}

	/**
	 * Like initDC but unconditionally in own-space form: the my-space button is added and the view
	 * is registered as AdminData.mySpace without looking at userID.
	 */
	public void initMySpaceDC() {
		mainDC = new MySpaceDC(context, SpaceActivity
				.getLayoutId(R.layout.myspace), this);
		recentContentManager = new RecentContentManager(context);
		recentContentManager.initDC();
		mainDC.buildMySpaceButton();
		mainDC.container.addView(recentContentManager.mainDC);
		AdminData.mySpace = this.mainDC;

	}

	/**
	 * Loads expressions and stores the context globally for code that reads AdminData.context.
	 */
	@Override
	public void initData() {
		ExpressionEngine.initExpression(context);
		AdminData.context = context;
	}

	/**
	 * Entry for the own-space feed: footer and header buttons are shown, the view is animated in,
	 * and getInitData(true) omits the target id from the info request.
	 */
	@Override
	public void showDC() {
		mainDC.findViewById(R.id.footLayout).setVisibility(View.VISIBLE);			//设置底部button显示
		mainDC.headbtnLayout.setVisibility(View.VISIBLE);							//设置头部按钮显示
		enterDC(mainDC);															//设置这个页面进入的动画
		getInitData(true);
	}

	/**
	 * Same as showDC except the view slides in from the right.
	 */
	public void showBackMySpaceDC() {
		mainDC.findViewById(R.id.footLayout).setVisibility(View.VISIBLE);
		mainDC.headbtnLayout.setVisibility(View.VISIBLE);
		enterDC(mainDC, Space_DCEngine.AnimationStyle.fromRight);
		getInitData(true);
	}

	/**
	 * Shows another user's info layout with no footer. The container is emptied here and refilled
	 * only by getIntoMyInfoView after a successful fetch.
	 */
	public void showOtherUserDC() {
		mainDC.findViewById(R.id.footLayout).setVisibility(View.GONE);
		mainDC.titleView.setBackgroundResource(SpaceActivity
				.getLayoutId(R.drawable.titleduan));
		mainDC.titleView.setText(R.string.tabBtnInfo);
		mainDC.findViewById(R.id.addBtn).setVisibility(View.INVISIBLE);
		if(isOtherIntoSpace) {
			mainDC.findViewById(R.id.myspaceBtn).setVisibility(View.VISIBLE);
		}
		else {
			mainDC.findViewById(R.id.myspaceBtn).setVisibility(View.GONE);
		}
		mainDC.container.removeAllViews();
		enterDC(mainDC);
		getInitOtherUserData(false);
	}
	
	/**
	 * Info layout with the footer kept visible, entered from the right; showMyUserDCFromLeft below
	 * differs only by using the default animation.
	 */
	public void showMyUserDC() {
		mainDC.findViewById(R.id.footLayout).setVisibility(View.VISIBLE);
		mainDC.titleView.setBackgroundResource(SpaceActivity
				.getLayoutId(R.drawable.titleduan));
		mainDC.titleView.setText(R.string.tabBtnInfo);
		mainDC.findViewById(R.id.addBtn).setVisibility(View.INVISIBLE);
		
		if(isOtherIntoSpace) {
			mainDC.findViewById(R.id.myspaceBtn).setVisibility(View.VISIBLE);
		}
		else {
			mainDC.findViewById(R.id.myspaceBtn).setVisibility(View.GONE);
		}
		mainDC.container.removeAllViews();
		enterDC(mainDC, Space_DCEngine.AnimationStyle.fromRight);
		getInitOtherUserData(false);
	}
	
	public void showMyUserDCFromLeft() {
		mainDC.findViewById(R.id.footLayout).setVisibility(View.VISIBLE);
		mainDC.titleView.setBackgroundResource(SpaceActivity
				.getLayoutId(R.drawable.titleduan));
		mainDC.titleView.setText(R.string.tabBtnInfo);
		mainDC.findViewById(R.id.addBtn).setVisibility(View.INVISIBLE);
		
		
		if(isOtherIntoSpace) {
			mainDC.findViewById(R.id.myspaceBtn).setVisibility(View.VISIBLE);
		}
		else {
			mainDC.findViewById(R.id.myspaceBtn).setVisibility(View.GONE);
		}
		mainDC.container.removeAllViews();
		enterDC(mainDC);
		getInitOtherUserData(false);
	}
	
	/**
	 * Fetches basic info for another user and opens the info tab. It runs only when no user info
	 * is cached, so once info is stored later calls do nothing.
	 */
	private void getInitOtherUserData(final boolean myspace) {
		if (getUserInfo() == null ) {

			LogInfo.LogOut("---------getInitOtherUserData getUserInfo() == null--------------");
 			showLoading();
			getMood = new AsyncTask<Boolean, String, Integer>() {
				@Override
				protected Integer doInBackground(Boolean... params) {
					// Shadows the method parameter; the value arrives through execute(myspace).
					Boolean myspace = params[0];
					ParamUserBaseInfo paramUser = new ParamUserBaseInfo();
					paramUser.uid = AdminData.loginUserID;
					paramUser.uname = AdminData.loginUserName;
					// With myspace false the target id tid is set to userID, so the request asks
					// about that user rather than the caller.
					if (!myspace) {
						paramUser.tid = userID;
					}
					if (userInfoCmd == null) {
						userInfoCmd = new CommandEngine(
								101,
								paramUser, new UserBasicInfoParser());
					}
					// Blocking network call, which is why it sits in doInBackground.
					int ret = userInfoCmd.sendSync();
					return ret;
				}

				@Override
				protected void onPostExecute(Integer result) {
					// Loading is hidden first so it is dismissed on both the success and error
					// paths.
					hideLoading();
					String messageString = "";
					// Only 200 counts as success; 404 and 500 get their own messages and any other
					// code falls back to the unknown-error text.
					if (result == 200) {
						MyBasicInfo userInfo = (MyBasicInfo) userInfoCmd.getResult();
						userInfo.setId(userID);
						setUserInfo(userInfo);
						mainDC.setDisplay(userInfo.getNickName(), userInfo.getId());

						if (AdminData.loginUserID.equals(userID)) {
							AdminData.loginUserName = userInfo.getName();
							AdminData.loginUserHeadImg = userInfo.getImageURL();
							AdminData.loginUerNickName = userInfo.getNickName();
						}
						// Switches to the data tab only after the user info is stored, because
						// getIntoMyInfoView hands getUserInfo() to the info manager.
						getIntoMyInfoView();
					} else {
						if (result == 404) {
							messageString = context.getResources().getString(R.string.httpAddressError);
						}
						else if ((result == 500)) {
							messageString = context.getResources().getString(R.string.httpServerError);
						}
						else {
							messageString = context.getResources().getString(R.string.unknowError);
						}
						if (all_toast != null) {
							all_toast.cancel();
						}
						showAlertDialog(messageString);
					}
				}

			};
			getMood.execute(myspace);
		}
	}
	
	/**
	 * Does nothing if the data tab is already current. Otherwise it marks the data button, builds
	 * OtherInfoManager once, and adds its view to the container.
	 */
	public void getIntoMyInfoView() {
		if (type != CONTENT_TYPE.data) {
			type = CONTENT_TYPE.data;
			mainDC.resetBtn();
			mainDC.dataBtn
					.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.isshowing));
			if (OtherInfoManager == null) {
				OtherInfoManager = new MyInfoManager(context);	
				OtherInfoManager.setUserInfo(getUserInfo());
				OtherInfoManager.setParentManager(this);
				OtherInfoManager.initData();
				OtherInfoManager.initDC();
			}
			// SPACE_UPDATE_FLAG triggers one 61462 refresh and is then cleared, so only the first
			// info screen to see it refreshes.
			if (AdminData.SPACE_UPDATE_FLAG) {
				OtherInfoManager.sendEmptyMessage(61462);
				AdminData.SPACE_UPDATE_FLAG = false;
			}
			mainDC.titleView.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.titleduan));
			mainDC.titleView.setText(R.string.tabBtnInfo);
			mainDC.container.addView(OtherInfoManager.getMyInfoDC());
		}
	}
	
	/**
	 * With no cached info, one background task fetches the user info and then the first mood page
	 * (scope 0) before anything is shown. With cached info it only hides the title and shows the
	 * recent-content view again.
	 */
	public void getInitData(final boolean myspace) {
		if (getUserInfo() == null ) {
			LogInfo.LogOut("---------getUserInfo() == null--------------");

			mainDC.SpaceTitleGone();

			recentContentManager.setParentManager(this);

			showLoading();

			getMood = new AsyncTask<Boolean, String, Integer>() {
				@Override
				protected Integer doInBackground(Boolean... params) {
					Boolean myspace = params[0];
					ParamUserBaseInfo paramUser = new ParamUserBaseInfo();
					paramUser.uid = AdminData.loginUserID;
					paramUser.uname = AdminData.loginUserName;
					if (!myspace) {
						paramUser.tid = userID;
					}
					if (userInfoCmd == null) {
						userInfoCmd = new CommandEngine(

								101,
								paramUser, new UserBasicInfoParser());
					}
					int ret = userInfoCmd.sendSync();
                    // The mood list is requested only after the info request succeeds; a failed
                    // info status is returned unchanged.
                    if (ret == CommandEngine.HTTP_OK) {
                        ArrayList<Mood> moodList = getMoodList(0);
                        if (moodList != null && moodList.size()>0) {
	                    recentContentManager.engine.setMoodList(moodList);
                        }
                        else {
                          // An empty or null list is remapped from result_info. For example, info
                          // OK but mood status 500 gives ret 300, which onPostExecute treats as no
                          // data while still showing the user info.
                          if (result_info == 61461)
                        	ret = 61461;
                          else if (result_info == 301)
                        	ret = 301;
                          else
                        	ret = 300; // 数据不存在
                       }
                    }
				    return ret;

				}

				@Override
				protected void onPostExecute(Integer result) {
					String messageString = "";
					// Both 200 and 300 go on to display the user; 300 first raises the no-data
					// dialog.
					if (result == 200 || result == 300) {
						if(result == 300) {
							messageString = context.getResources().getString(R.string.nodataforshare);
							showAlertDialog(messageString);
						}
						// Must follow the successful fetch, since userInfoCmd.getResult() is cast
						// and used without a null check.
						MyBasicInfo userInfo = (MyBasicInfo) userInfoCmd.getResult();
						userInfo.setId(userID);
						setUserInfo(userInfo);
						recentContentManager.setUserInfo(userInfo);

						recentContentManager.showDC();
						mainDC.setDisplay(userInfo.getNickName(), userInfo.getId());

						if (AdminData.loginUserID.equals(userID)) {
							AdminData.loginUserName = userInfo.getName();
							AdminData.loginUserHeadImg = userInfo.getImageURL();
							AdminData.loginUerNickName = userInfo.getNickName();
						}
						// initData runs after showDC, so the recent-content view is already on
						// screen when its data is loaded.
						recentContentManager.initData();
					} else {							
						if (result == 404) {
							messageString = context.getResources().getString(R.string.httpAddressError);
						} else if (result == 500) {
							messageString = context.getResources().getString(R.string.httpServerError);
						} else if (result == 301) {
							messageString = context.getResources().getString(R.string.networkerror);
						}else {
							messageString = context.getResources().getString(R.string.unknowError);
						}
						if (all_toast != null) {
							all_toast.cancel(); 
						}
						showAlertDialog(messageString);
					}

					hideLoading();
					
					// Offers the first-run guide when slot 0 still reads false and the guide was
					// not declined in this process. getGuideStatus must return a non-null string
					// because trim is called on it.
					if ("false".equals(getGuideStatus(0).trim()) && !guide_flag_cancelOrnot) {	//处理引导页
						// Any earlier dialog is dismissed so two guide prompts never stack.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}

						all_messageString = context.getResources().getString(R.string.Newguidelines);

						dialog = new TlcyDialog(context);
						dialog.setTitleText(context.getString(R.string.hint)); // 提示
						dialog.setMessageText(all_messageString);

						dialog.setPositiveMethod(context.getString(R.string.OK_Txt), context.getString(R.string.CANCEL_Txt), 
								new TlcyDialog.TlcyDialogListener() {

							@Override
							public void onClick() {
								// Loads the first overlay image into myBmp, which the next line
								// hands to guide_button.
								getBitmap(SpaceActivity.getLayoutId(SpaceActivity.getLayoutId(R.drawable.space_guide)));
								mainDC.guide_button.setImageBitmap(myBmp);

								mainDC.guide_button.setVisibility(View.VISIBLE);

								guide_flag_cancelOrnot = false;

								all_messageString = context.getResources().getString(R.string.Newguideallinstr);
								all_toast.setText(all_messageString);
								all_toast.show();
							}
						}, new TlcyDialog.TlcyDialogListener() {
							@Override
							public void onClick() {

								all_messageString = context.getResources().getString(R.string.NewguiderCanceltag);

								all_toast.setText(all_messageString);
								all_toast.shownormal();

								mainDC.guide_button.setVisibility(View.GONE);

								// Declining sets the static flag, which suppresses every guide
								// prompt in this process, and stores true in all eight slots (0 to
								// 7) so the guide stays off on later starts as well.
								guide_flag_cancelOrnot = true;

								for(int i=0; i<8; i++) {
									savaGuideStatus("true", i);						//点掉页面则让所有引导不再显示
								}
							}
						});
						dialog.show();
					}
				}
			};
			getMood.execute(myspace);
		}
		else {
			// Cached path: no network request and no guide prompt.
			LogInfo.LogOut("--------------------getOtherInitData");

			mainDC.SpaceTitleGone();

 			recentContentManager.showDC();
		}
	}

	/**
	 * Blocking request for page 1, 20 items, filtered by scope (0 all, 1 music, 2 image, per the
	 * type filters); callers in this class run it from doInBackground. It returns null unless the
	 * status is HTTP_OK, and the status is always recorded in result_info.
	 */
	public ArrayList<Mood> getMoodList(int type) {
		ArrayList<Mood> musicList = null;
		// Records the scope on the recent-content manager before the request, so it is set even
		// when the request fails.
		recentContentManager.currentType = type;

		ParamMyTrendsMood param = new ParamMyTrendsMood();
		param.uid = userID;
		param.page = 1;
		param.pagecount = 20;
		param.scope = type;

		// Own space uses command 104 with MoodListParser. Another user's space uses command 111
		// with a profile parser whose rows are converted into Mood objects.
		if (userID.equals(AdminData.loginUserID)) {
			CommandEngine moodListCmd = new CommandEngine(
					104, param,
					new MoodListParser());
			int ret = moodListCmd.sendSync();
			result_info = ret; 
			if(ret == CommandEngine.HTTP_OK) {		
			    musicList = (ArrayList<Mood>) moodListCmd.getResult();
			}
		} else {
			CommandEngine moodListCmd = new CommandEngine(
					111, param,
					new UserProfileListParser(UserProfileList.ProfileType.MOODLIST));
			int ret = moodListCmd.sendSync();
			result_info = ret;
			if(ret == CommandEngine.HTTP_OK) {
				List<UserProfileList> profileList = (List<UserProfileList>) moodListCmd.getResult();
			    musicList = recentContentManager.transformMoodList(profileList);
			}
		}
		return musicList;
	}

	/**
	 * Set when the user declines the guide and cleared when they accept it; while true, the
	 * friend, data and shop tabs skip their guide steps.
	 */
	public static boolean guide_flag_cancelOrnot = false;
	/**
	 * Each overlay button uses a two-click cycle driven by its own flag: the first click only
	 * cancels the toast and sets the flag, and the second click advances the guide and clears it.
	 */
	private static boolean guide_flag_cancel_0 = false;
	private static boolean guide_flag_cancel_1 = false;
	private static boolean guide_flag_cancel_2 = false;
	private static boolean guide_flag_cancel_3 = false;
	private static boolean guide_flag_cancel_4 = false;
	private static boolean guide_flag_cancel_5 = false;
	private static boolean guide_flag_cancel_6 = false;
	private static boolean guide_flag_cancel_7 = false;

	/**
	 * Starts at movement, so the first movementBtn click does nothing until another tab has been
	 * chosen.
	 */
	CONTENT_TYPE type = CONTENT_TYPE.movement;

	public MySpaceDC getMainDC() {
		return mainDC;
	}

	/**
	 * Set by any click and cleared by back() when leaving the screen; onLoadingCancel discards
	 * cached user info only while it is false.
	 */
	boolean hasClicked = false;

	/**
	 * back() compares this with ConcernStatesFlagCopy; when they differ it copies the value and
	 * asks the search lists to refresh, so each change triggers one refresh.
	 */
	public static int ConcernStatesFlag = 0x000F; // 判断关注状态
	
	/**
	 * back() checks for the value 0xffff; in that case it sends 61473 and resets this field to 15,
	 * which is 0x000F.
	 */
	public static int TIANLAIConcernStatesFlag = 15;
	public static int ConcernStatesFlagCopy = 0; // 判断关注状态

	/**
	 * With no user info loaded, every button except back opens a tip dialog whose OK finishes the
	 * activity; otherwise the id picks a tab, search, guide step or navigation action.
	 */
	@Override
	public void onClicked(int id) {
		hasClicked = true;

		final MyBasicInfo userInfo = getUserInfo();
		if (userInfo == null && id != R.id.backBtn) {
			final TlcyTipDialog builder = new TlcyTipDialog(mainDC, context);
			builder.setTitleText(context.getString(R.string.userTip));
			builder.setMessageText(context.getString(R.string.connerrormessage));
			builder.setOnlyOkPositiveMethod(context
					.getString(R.string.OK_Txt), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						builder.cancleDialog();
						SpaceActivity.application.backAndFinish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			if (!builder.isShowing()) {
				builder.show();
			}
		} else {

			// Beyond this point userInfo is non-null, except for backBtn, which does not use it.
			switch (id) {
			case R.id.backBtn:
				// The guide bitmap is freed before leaving, since nothing else releases it once
				// the screen is gone.
				distoryBitmap();
				back();
				break;
			case R.id.titleTv:
				break;
			case R.id.homebtn:
				distoryBitmap();
				SpaceActivity.application.quit();
				break;
			// Filter buttons reload the feed with scope 0 (all), 1 (music) or 2 (image) through
			// getMoodFromSelect.
			case R.id.TvAll: 
				 TypeSelectMood(0);
				 mainDC.updateButtonText(R.id.TvAll);
				 break;
			case R.id.TvMusic:
				mainDC.updateButtonText(R.id.TvMusic);
				TypeSelectMood(1);
				break;
			case R.id.TvImage:
				mainDC.updateButtonText(R.id.TvImage);
				TypeSelectMood(2);
				break;
			// Opens the friend tab. Own space shows the recommendation title and another user's
			// space hides the title. The add button is hidden while the search type is
			// tianlaiRecommend.
			case R.id.friendBtn:
				if (type != CONTENT_TYPE.friend) {
					type = CONTENT_TYPE.friend;

					mainDC.resetBtn();
					mainDC.friendBtn
							.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.isshowing));
					if (AdminData.loginUserID.equals(userInfo.getId())) {
						mainDC.titleView
								.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.titleduan));
						mainDC.titleView.setText(context.getString(R.string.tabBtnTuijian));
					} else {
						mainDC.titleView.setVisibility(View.GONE);
					}

					mainDC.addBtn.setVisibility(View.VISIBLE);
					if (AddFriendManager.AddFriendSearchType == AddFriendManager.SEARCH_VIEW_TYPE.tianlaiRecommend)
						mainDC.addBtn.setVisibility(View.GONE);
					mainDC.headbtnLayout.setVisibility(View.GONE);

					mainDC.addBtn.setText(context
							.getString(R.string.userSearchTxt));
					mainDC.container.removeAllViews();

					// Until guide slot 6 is dismissed, the tab shows only the guide overlay;
					// guide_buttonAddFriend later adds the friend view itself.
					if ("false".equals(getGuideStatus(6).trim()) && !guide_flag_cancelOrnot) {
						all_messageString = context.getResources().getString(R.string.Newguideaddfriend);

						getBitmap(SpaceActivity.getLayoutId(R.drawable.space_guide2));
						mainDC.guide_buttonAddFriend.setImageBitmap(myBmp);
						mainDC.guide_buttonAddFriend.setVisibility(View.VISIBLE);

						all_toast.setText(all_messageString);
						all_toast.show();
					}else {
						if (addFriendManager == null) {
							addFriendManager = new AddFriendManager(context);
							// The friend manager's parent is this manager's parent rather than
							// this manager, and it is built once and reused.
							addFriendManager.setParentManager(getParentManager());
							addFriendManager.setUserInfo(getUserInfo());
							addFriendManager.initData(1, null);
							addFriendManager.initDC();
						}
						mainDC.container.addView(addFriendManager.mainDC);
						addFriendManager.showDC();
					}

				}
				break;
			// On the friend tab addBtn runs a search of the selected kind; on other tabs except
			// myspace it opens the mood editor.
			case R.id.addBtn:
				if (type == CONTENT_TYPE.friend) {											
					// Condition search runs only when the form passes inputCompleteCheck; result
					// type 1 and the form's own parameters are used.
					if (AddFriendManager.AddFriendSearchType == AddFriendManager.SEARCH_VIEW_TYPE.conditionSearch) {
						if (addFriendManager.findByConditionMgr
								.inputCompleteCheck()) {

							if (myInfoDetailManager == null)
								myInfoDetailManager = new FindFriendResultManager(
										context);

							myInfoDetailManager.setUserInfo(getUserInfo());
							myInfoDetailManager.settypesearch(1);
							myInfoDetailManager
									.setParam(addFriendManager.findByConditionMgr
											.getParam());

							myInfoDetailManager.setParentManager(getParentManager());
							myInfoDetailManager
									.initData(
											addFriendManager.findByConditionMgr.curOperationType,
											addFriendManager.findByConditionMgr.roomId);
							myInfoDetailManager.initDC();
							myInfoDetailManager.showDC();
						} else {
							String messageString = context.getResources().getString(R.string.searchTipTxt);

							Toast.makeText(context, messageString,
									Toast.LENGTH_SHORT).show();
						}
					} else if (AddFriendManager.AddFriendSearchType == AddFriendManager.SEARCH_VIEW_TYPE.exactSearch) {
						// Exact search, result type 0: it needs the form check and at least one
						// non-blank trimmed user name or nickname.
						if (addFriendManager.findByPrecisionMgr
								.inputCompleteCheck()) {

							ParamFindByPrecision param = new ParamFindByPrecision();
							param.userName = addFriendManager.findByPrecisionMgr.mainDC.userNameEt
									.getText().toString().trim();
							param.nickName = addFriendManager.findByPrecisionMgr.mainDC.nickNameEt
									.getText().toString().trim();
							param.userid = userID;

							// break leaves the whole switch, so no search screen is created.
							if (param.userName.length() <= 0
									&& param.nickName.length() <= 0) {
								String messageString = context.getResources().getString(R.string.searchTipNull);

								Toast.makeText(context, messageString,
										Toast.LENGTH_SHORT).show();
								break;
							}
							if (myInfoDetailManager == null)
								myInfoDetailManager = new FindFriendResultManager(
										context);
							
							myInfoDetailManager.setUserInfo(getUserInfo());
							myInfoDetailManager.settypesearch(0);
							myInfoDetailManager.setParam(param);
							myInfoDetailManager.setParentManager(getParentManager());
							myInfoDetailManager
									.initData(
											addFriendManager.findByPrecisionMgr.curOperationType,
											addFriendManager.findByPrecisionMgr.roomId);
							myInfoDetailManager.initDC();
							myInfoDetailManager.showDC();
						} else {
							String messageString = context.getResources().getString(R.string.searchTipNull);
							Toast.makeText(context, messageString,
									Toast.LENGTH_SHORT).show();
						}

					} else if (AddFriendManager.AddFriendSearchType == AddFriendManager.SEARCH_VIEW_TYPE.interestSearch) {
						// Interest search, result type 2. The three fields are sent untrimmed, and
						// trimming is used only to detect blank input.
						ParamFindByInterest param = new ParamFindByInterest();

						
						param.favoriteSong = addFriendManager.findByInterestMgr.mainDC.favoriteSongEt
								.getText().toString();
						param.favoriteSinger = addFriendManager.findByInterestMgr.mainDC.favoriteSingerEt
								.getText().toString();
						param.favoriteFood = addFriendManager.findByInterestMgr.mainDC.favoriteFoodEt
								.getText().toString();
						param.userid = userID;

						// Entered only when all three fields are blank after trimming. Truly empty
						// fields get IntrestsearchTxt; whitespace-only input gets searchTipNull.
						// For example, song "  " with the others empty skips the first test
						// (length 2) and hits the second.
						if (param.favoriteSong.trim().length() <= 0
								&& param.favoriteSinger.trim().length() <= 0
								&& param.favoriteFood.trim().length() <= 0) {

							if (param.favoriteSong.length() <= 0
									&& param.favoriteSinger.length() <= 0
									&& param.favoriteFood.length() <= 0) {

								String messageString = context.getResources().getString(R.string.IntrestsearchTxt);

								Toast.makeText(context, messageString,
										Toast.LENGTH_SHORT).show();
								break;
							}

							if (param.favoriteSong.trim().length() == 0
									&& param.favoriteSinger.trim().length() == 0
									&& param.favoriteFood.trim().length() == 0) {
								String messageString = context.getResources().getString(R.string.searchTipNull);

								Toast.makeText(context, messageString,
										Toast.LENGTH_SHORT).show();
								break;
							}
						}
						if (myInfoDetailManager == null)
							myInfoDetailManager = new FindFriendResultManager(
									context);
						myInfoDetailManager.setUserInfo(getUserInfo());
						myInfoDetailManager.settypesearch(2);
						myInfoDetailManager.setParam(param);
						myInfoDetailManager.setParentManager(getParentManager());
						myInfoDetailManager
								.initData(addFriendManager.findByInterestMgr.curOperationType,
										addFriendManager.findByInterestMgr.roomId);

						myInfoDetailManager.initDC();
						myInfoDetailManager.showDC();

					}
				} else if (type != CONTENT_TYPE.myspace) {
					// The editor is built once but re-initialised with mode 0 and shown on every
					// click.
					if (moodEditManager == null) {
						moodEditManager = new MoodEditManager(context);

					}
					mainDC.SpaceTitleGone();
					moodEditManager.setParentManager(this);
 					moodEditManager.setMode(0, this);
					moodEditManager.initDC();
					moodEditManager.showDC();
				}
				break;
			// Leaves this space for the logged-in user's own space.
			case R.id.myspaceBtn:
				Utils.intoMySpace(context);
				break;
			// Returns to the feed tab. The recent-content view is re-added, and its manager is
			// recreated if it was cleared.
			case R.id.movementBtn:
				if (type != CONTENT_TYPE.movement) {
					type = CONTENT_TYPE.movement;

					mainDC.resetBtn();
					mainDC.movementBtn
							.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.isshowing));

					if (!AdminData.loginUserID.equals(userInfo.getId())) {
						mainDC.titleView.setVisibility(View.GONE);

					}

					mainDC.addBtn.setVisibility(View.VISIBLE);
					mainDC.headbtnLayout.setVisibility(View.VISIBLE);
					mainDC.container.removeAllViews();

					if (recentContentManager == null) {
						recentContentManager = new RecentContentManager(context);
						recentContentManager.initData();
						recentContentManager.initDC();
					}
					mainDC.container.addView(recentContentManager.mainDC);
					mainDC.addBtn.setText("分享");
					// Reads the list already held by the engine rather than fetching, and alerts
					// when it is null or empty.
					ArrayList<Mood> musicList = recentContentManager.engine
							.getMoodList();

					if (musicList == null || musicList.size() <= 0) {
						String messageString = context.getResources().getString(R.string.nodataforshare);

						showAlertDialog(messageString);
					}
				}
				break;
			// Opens the info tab; for another user's space the footer is also hidden.
			case R.id.dataBtn:

				if (type != CONTENT_TYPE.data) {
					type = CONTENT_TYPE.data;

					mainDC.resetBtn();
					mainDC.dataBtn
							.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.isshowing));
					if (AdminData.loginUserID.equals(userInfo.getId())) {
						mainDC.titleView
								.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.titleduan));
						mainDC.titleView.setText(R.string.tabBtnInfo);
					} else {
						mainDC.titleView.setText(R.string.tabBtnInfo);
						mainDC.footLayout.setVisibility(View.GONE);
					}
					mainDC.headbtnLayout.setVisibility(View.GONE);
					mainDC.addBtn.setVisibility(View.GONE);
					mainDC.container.removeAllViews();

					// Guide slot 5 shows an overlay instead of the info view until
					// guide_buttonInfo is clicked through.
					if ("false".equals(getGuideStatus(5).trim()) && !guide_flag_cancelOrnot) {
						all_messageString = context.getResources().getString(R.string.Newguideinfo);

						getBitmap(SpaceActivity.getLayoutId(R.drawable.space_guide3));
						mainDC.guide_buttonInfo.setImageBitmap(myBmp);
						mainDC.guide_buttonInfo.setVisibility(View.VISIBLE);

						all_toast.setText(all_messageString);
						all_toast.show();
					} else {
						// The info manager is rebuilt when missing or when ATTENTION_UPDATE is
						// set, and that global flag is cleared here.
						if (myInfoManager == null || AdminData.ATTENTION_UPDATE) {
							AdminData.ATTENTION_UPDATE = false;
							myInfoManager = new MyInfoManager(context);
							myInfoManager.setUserInfo(userInfo);
							myInfoManager.setParentManager(this);
							myInfoManager.initData();
							myInfoManager.initDC();
						}
						if (AdminData.SPACE_UPDATE_FLAG) {
							myInfoManager
									.sendEmptyMessage(61462);
							AdminData.SPACE_UPDATE_FLAG = false;
						}

						mainDC.container.addView(myInfoManager.getMyInfoDC());

					}
				}
				break;
			// Opens the notes tab; the manager is built once but showDC runs on each switch.
			case R.id.chatBtn:
				if (type != CONTENT_TYPE.chat) {
					type = CONTENT_TYPE.chat;

					mainDC.resetBtn();
					mainDC.chatBtn
							.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.isshowing));
					if (AdminData.loginUserID.equals(userInfo.getId())) {
						mainDC.titleView
								.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.titleduan));
						mainDC.titleView.setText(context.getString(R.string.tabBtnChat));
					} else {
						mainDC.titleView.setVisibility(View.GONE);
					}
					mainDC.addBtn.setVisibility(View.GONE);
					mainDC.headbtnLayout.setVisibility(View.GONE);
					mainDC.container.removeAllViews();

					if (myNoteViewManger == null) {
						myNoteViewManger = new MyNoteManager(context);
						myNoteViewManger.setUserInfo(getUserInfo());
						myNoteViewManger.setParentManager(this);
						myNoteViewManger.initData();
						myNoteViewManger.initDC();
					}
					mainDC.container.addView(myNoteViewManger.mainDC);
					myNoteViewManger.showDC();
				}
				break;
			// Shop button: if guide slot 7 is still pending it only shows a hint toast; otherwise
			// it offers the shop page or the sync flow.
			case R.id.taobaoBtn:

				if ("false".equals(getGuideStatus(7).trim()) && !guide_flag_cancelOrnot) {
					all_messageString = context.getResources().getString(R.string.Newguidebaobei);

					all_toast.setText(all_messageString);
					all_toast.show();
				}
				else {
					if (userInfo.shopUrl != null && (userInfo.shopUrl.toLowerCase().startsWith("http://") || userInfo.shopUrl.toLowerCase().startsWith("https://"))) {
						if (shopDialog == null) {
							shopDialog = new TlcyDialog(context);
							shopDialog.setMessageText("是否打开您的店铺？");
							shopDialog.setPositiveMethod(context.getString(R.string.userTipOk), context.getString(R.string.userTipCancel), new TlcyDialog.TlcyDialogListener() {
								@Override
								public void onClick() {
									try {
										Uri uri = Uri.parse(getUserInfo().shopUrl);
										// The action string is the platform's standard view
										// action, so the system picks an app able to open the
										// link.
										Intent it = new Intent("android.intent.action.VIEW", uri);
										context.startActivity(it);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, null);
						}
						shopDialog.show();
					} else {
						SharedPreferences sp = context.getSharedPreferences("tongbuUsers", 32768);
						// Any stored taoBaoUser value other than false is taken as already synced
						// with no shop. A missing value defaults to false and leads to the sync
						// screen.
						if (!sp.getString("taoBaoUser", "false").equals("false")) {
							// Duration 0 is Toast.LENGTH_SHORT.
							Toast.makeText(context, "您没有开通淘宝店铺", 0).show();
						} else {
							Toast.makeText(context, "尚未同步淘宝店铺,\n请同步淘宝店铺", 0).show();

							ShopAsynManager shopAsynManager = new ShopAsynManager(context);
							shopAsynManager.setUserInfo(userInfo);
							shopAsynManager.initDC();
							shopAsynManager.showDC();
						}
					}
				}
				break;
			// First guide overlay. On its second click slot 0 is saved and guide_button1 is shown
			// if slot 1 is still pending, continuing through steps 2 and 3.
			case R.id.guide_button:

				if (!guide_flag_cancel_0) {
					if (all_toast != null) {
						all_toast.cancel();
					}

					guide_flag_cancel_0 = true;
				} else {
					// The bitmap is freed before the next image loads, because the next overlay
					// reuses myBmp.
					distoryBitmap();
					savaGuideStatus("true", 0);	

					mainDC.guide_button.setVisibility(View.GONE);
					mainDC.guide_button.destroyDrawingCache();				//清空原来图片

					// The next overlay appears only if its own slot is still false, so a guide
					// step already saved as done is skipped.
					if("false".equals(getGuideStatus(1).trim())) {
						getBitmap(SpaceActivity.getLayoutId(R.drawable.space_guide1));
						mainDC.guide_button1.setImageBitmap(myBmp);					
 
						mainDC.guide_button1.setVisibility(View.VISIBLE);
					}
					else {
						mainDC.guide_button1.setVisibility(View.GONE);
						mainDC.guide_button1.destroyDrawingCache();
					}

					all_messageString = context.getString(R.string.Newguidefirstpage);
					all_toast.setText(all_messageString);
					all_toast.show();

					guide_flag_cancel_0 = false;
				}
				break;
			case R.id.guide_button1:

				if (!guide_flag_cancel_1) {
					if (all_toast != null) {
						all_toast.cancel();
					}

					guide_flag_cancel_1 = true;
				} else {
					distoryBitmap();
					savaGuideStatus("true", 1);	

					mainDC.guide_button1.setVisibility(View.GONE);
					mainDC.guide_button1.destroyDrawingCache();				//清空原来图片

					if("false".equals(getGuideStatus(2).trim())) {
						getBitmap(SpaceActivity.getLayoutId(R.drawable.space_guide3));
						mainDC.guide_button2.setImageBitmap(myBmp);			//直接读取  指定引导 图片  
 
						mainDC.guide_button2.setVisibility(View.VISIBLE);
					}
					else {
						mainDC.guide_button2.setVisibility(View.GONE);
						mainDC.guide_button2.destroyDrawingCache();
					}

					all_messageString = context.getString(R.string.Newguideinfo);
					all_toast.setText(all_messageString);
					all_toast.show();

					guide_flag_cancel_1 = false;
				}
				break;
			case R.id.guide_button2:

				if (!guide_flag_cancel_2) {
					if (all_toast != null) {
						all_toast.cancel();
					}

					guide_flag_cancel_2 = true;
				} else {
					distoryBitmap();
					savaGuideStatus("true", 2);	

					mainDC.guide_button2.setVisibility(View.GONE);
					mainDC.guide_button2.destroyDrawingCache();				//清空原来图片

					if("false".equals(getGuideStatus(3).trim())) {
						getBitmap(SpaceActivity.getLayoutId(R.drawable.space_guide2));
						mainDC.guide_button3.setImageBitmap(myBmp);			//直接读取  指定引导 图片  
 
						mainDC.guide_button3.setVisibility(View.VISIBLE);
					}
					else {
						mainDC.guide_button3.setVisibility(View.GONE);
						mainDC.guide_button3.destroyDrawingCache();
					}

					all_messageString = context.getString(R.string.Newguideaddfriend);
					all_toast.setText(all_messageString);
					all_toast.show();

					guide_flag_cancel_2 = false;
				}
				break;
			case R.id.guide_button3:

				if (!guide_flag_cancel_3) {
					if (all_toast != null) {
						all_toast.cancel();
					}

					guide_flag_cancel_3 = true;
				} else {
					distoryBitmap();
					savaGuideStatus("true", 3);	

					mainDC.guide_button3.setVisibility(View.GONE);
					mainDC.guide_button3.destroyDrawingCache();				//清空原来图片

					all_messageString = context.getResources().getString(R.string.Newguidelinesend);

					all_toast.setText(all_messageString);
					all_toast.shownormal();

					guide_flag_cancel_3 = false;
				}
				break;

			// Unlike steps 0 to 3, this step frees the bitmap before checking its flag, so the
			// first click already releases the image.
			case R.id.guide_button4:
				distoryBitmap();

				if (!guide_flag_cancel_4) {
					if (all_toast != null) {
						all_toast.cancel();
					}

					guide_flag_cancel_4 = true;
				} else {
					savaGuideStatus("true", 4);	

					mainDC.guide_button4.setVisibility(View.GONE);
					mainDC.guide_button4.destroyDrawingCache();				//清空原来图片

					all_messageString = context.getResources().getString(R.string.Newguidelinesend);

					all_toast.setText(all_messageString);
					all_toast.shownormal();

					guide_flag_cancel_4 = false;
				}
				break;

			// After dismissal this adds the info view, building the manager if needed; unlike
			// dataBtn it does not check ATTENTION_UPDATE.
			case R.id.guide_buttonInfo:

				if (!guide_flag_cancel_5) {
					if (all_toast != null) {
						all_toast.cancel();
					}

					guide_flag_cancel_5 = true;
				} else {
					distoryBitmap();
					savaGuideStatus("true", 5);	

					mainDC.guide_buttonInfo.setVisibility(View.GONE);
					mainDC.guide_buttonInfo.destroyDrawingCache();				//清空原来图片

					// myInfoManager may still be null here, because the guide overlay replaced
					// dataBtn's normal path.
					if (myInfoManager == null) {
						myInfoManager = new MyInfoManager(context);
						myInfoManager.setUserInfo(userInfo);
						myInfoManager.setParentManager(this);
						myInfoManager.initData();
						myInfoManager.initDC();
					}
					if (AdminData.SPACE_UPDATE_FLAG) {
						myInfoManager
								.sendEmptyMessage(61462);
						AdminData.SPACE_UPDATE_FLAG = false;
					}

					mainDC.container.addView(myInfoManager.getMyInfoDC());

					guide_flag_cancel_5 = false;
				}
				break;
			// After dismissal the friend view is added directly, creating the friend manager with
			// the same setup as friendBtn.
			case R.id.guide_buttonAddFriend:

				if (!guide_flag_cancel_6) {
					if (all_toast != null) {
						all_toast.cancel();
					}

					guide_flag_cancel_6 = true;
				} else {
					distoryBitmap();
					savaGuideStatus("true", 6);

					mainDC.guide_buttonAddFriend.setVisibility(View.GONE);
					mainDC.guide_buttonAddFriend.destroyDrawingCache();

					if (addFriendManager == null) {
						addFriendManager = new AddFriendManager(context);
						addFriendManager.setParentManager(getParentManager());
						addFriendManager.setUserInfo(getUserInfo());
						addFriendManager.initData(1, null);
						addFriendManager.initDC();
					}
					mainDC.container.addView(addFriendManager.mainDC);
					guide_flag_cancel_6 = false;
				}
				break;

			case R.id.guide_buttonShop:
				// Freed before the flag check, as in guide_button4.
				distoryBitmap();

				if (!guide_flag_cancel_7) {
					if (all_toast != null) {
						all_toast.cancel();
					}

					guide_flag_cancel_7 = true;
				} else {
					savaGuideStatus("true", 7);	

					mainDC.guide_buttonShop.setVisibility(View.GONE);
					mainDC.guide_buttonShop.destroyDrawingCache();

					// Same shop decision as taobaoBtn, reached after guide slot 7 is saved as
					// done.
					if (userInfo.shopUrl != null && (userInfo.shopUrl.toLowerCase().startsWith("http://") || userInfo.shopUrl.toLowerCase().startsWith("https://"))) {
						if (shopDialog == null) {
							shopDialog = new TlcyDialog(context);
							shopDialog.setMessageText("是否打开您的店铺？");
							shopDialog.setPositiveMethod(context.getString(R.string.userTipOk), context.getString(R.string.userTipCancel), new TlcyDialog.TlcyDialogListener() {
								@Override
								public void onClick() {
									try {
										Uri uri = Uri.parse(getUserInfo().shopUrl);
										Intent it = new Intent("android.intent.action.VIEW", uri);
										context.startActivity(it);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, null);
						}
						shopDialog.show();
					} else {
						SharedPreferences sp = context.getSharedPreferences("tongbuUsers", 32768);
						if (!sp.getString("taoBaoUser", "false").equals("false")) {
							Toast.makeText(context, "您没有开通淘宝店铺", 0).show();
						} else {
							Toast.makeText(context, "尚未同步淘宝店铺,\n请同步淘宝店铺", 0).show();

							ShopAsynManager shopAsynManager = new ShopAsynManager(context);
							shopAsynManager.setUserInfo(userInfo);
							shopAsynManager.initDC();
							shopAsynManager.showDC();
						}
					}

					guide_flag_cancel_7 = false;
				}
				break;
			}
		}
	}

	/**
	 * Stretches the bitmap to the full screen size, scaling width and height separately so the
	 * aspect ratio can change. For example, 240x400 on a 480x800 screen uses scale 2.0 on both
	 * axes.
	 */
	public void ImageScale(Bitmap bitmap) {
		int src_w = bitmap.getWidth();
		int src_h = bitmap.getHeight();

		float scale_w = (float) mainDC.ScreenWidth / src_w;
		float scale_h = (float) mainDC.ScreenHeight / src_h;

		Matrix matrix = new Matrix();
		matrix.postScale(scale_w, scale_h);
		// createBitmap can return the source bitmap itself when no scaling is needed, which
		// getBitmap checks before recycling.
		myBmp = Bitmap.createBitmap(bitmap, 0, 0, src_w, src_h, matrix, true);
	}

	/**
	 * Result goes into myBmp rather than being returned; callers read myBmp right after the call.
	 */
	public void getBitmap(int id) {
		distoryBitmap();

		Resources res = context.getResources();
		InputStream is = res.openRawResource(id);

		// Decodes the raw resource stream into a bitmap at full size before scaling.
		BitmapDrawable bmpDraw = new BitmapDrawable(is);

		ImageScale(bmpDraw.getBitmap());
		// The unscaled decode is recycled only when it is a separate object, otherwise myBmp
		// itself would be destroyed.
		if (bmpDraw.getBitmap() != myBmp) {
			bmpDraw.getBitmap().recycle();
		}
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * myBmp is nulled after recycling so repeated calls and getBitmap's own call do nothing.
	 */
	public void distoryBitmap() {
		if (myBmp != null && !myBmp.isRecycled()) {
			myBmp.recycle();
			myBmp = null;
		}
	}
	
	public void TypeSelectMood (int position) {
		 getMoodFromSelect(position);
	}
	
  	/**
  	 * Built on first use and reused. Item positions 0, 1 and 2 set the title to all, music or
  	 * image and reload the feed with that scope.
  	 */
  	public void showTypeSelectDialog() {
		if (selectDialog == null) {
			selectDialog = new TlcyDialog(context);
			selectDialog.setTitleText("");
			selectDialog.setOnlyOkPositiveMethod("1", null);
			String items[] = { context.getString(R.string.moodTypeAll),
					context.getString(R.string.moodTypeMusic), context.getString(R.string.moodTypeImage) };
	                 selectDialog.setItems(items, new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					selectDialog.dismiss();
					
			                if (position == 0) 
			                	 mainDC.titleView.setText(context.getString(R.string.moodTypeAll));
			                else if (position == 1)
			                	 mainDC.titleView.setText(context.getString(R.string.moodTypeMusic));
			                else if (position == 2)
			                	 mainDC.titleView.setText(context.getString(R.string.moodTypeImage));
				//	获取新的动态消息队列
				        getMoodFromSelect(position);
				}
			});
		}
		selectDialog.show();
	}

	/**
	 * Reloads the feed for one scope. The old list is cleared on the UI thread, the new page is
	 * fetched in the background, and the result is shown or an error alert appears.
	 */
	public void getMoodFromSelect(final int pos) {
		LogInfo.LogOut("getMoodFromSelect pos="+pos);
		getMood = new AsyncTask<Boolean, String, Integer>() {

			private ArrayList<Mood> moodResult;

			// Runs on the UI thread before the fetch: the list is emptied, focus resets to index
			// 0, and the recent-content view goes back into the container.
			@Override
			protected void onPreExecute() {
				showLoading();
				ArrayList<Mood> list = new ArrayList<Mood>();
	  		        RecentContentDC.FocusIndex = 0;
				recentContentManager.engine.setMoodList(list);
				mainDC.container.removeAllViews();
				mainDC.container.addView(recentContentManager.mainDC);
			}

			@Override
			protected Integer doInBackground(Boolean... params) {
				ArrayList<Mood> musicList = getMoodList(pos);
				int ret ;
				// A non-empty list is success. An empty or null one takes its code from
				// result_info, with 200 becoming 300. For example, result_info 404 leads to the
				// address-error message.
				if (musicList != null && musicList.size()>0) {
		                    moodResult = musicList;
			            ret = 200;
				} 
				else {
				      if (result_info == 61461)
						ret = 61461;
					else if (result_info == 301)
						ret = 301;
					else if (result_info != 200)
						ret = result_info;
					else {			//说明动态队列 是正常的。但是是否是空呢 ，如果是空，认为是无共享，如果不是空，认为是正常的
						// moodResult may be null or empty here; onPostExecute still hands it to
						// the engine for the 300 case.
						moodResult = musicList;
						ret = 300; // 数据不存在
					}
				}
				return ret;
			}

			@Override
			protected void onPostExecute(Integer result) {
				String messageString = "";

				if (result == 200) {
					recentContentManager.engine.setMoodList(moodResult);
					recentContentManager.initData();
					recentContentManager.showDC();
				} else {
					if (result == 404) {
						messageString = context.getResources().getString(R.string.httpAddressError);
					} else if (result == 500) {
						messageString = context.getResources().getString(R.string.httpServerError);
					} else if (result == 301) {
						messageString = context.getResources().getString(R.string.networkerror);
					} else if (result == 300) {
							// For 300 the emptied feed is still displayed and then the no-data
							// alert is raised.
							recentContentManager.engine.setMoodList(moodResult);
							recentContentManager.initData();
							recentContentManager.showDC();
							messageString = context.getResources().getString(R.string.nodataforshare);						
					}
					else {
						messageString = context.getResources().getString(R.string.unknowError);
					}
					showAlertDialog(messageString);
				}
				hideLoading();
			}
		};
		// No parameters are passed; doInBackground ignores them and uses the captured pos.
		getMood.execute();
  	}
	
	/**
	 * Cancelling loading stops the last task. Before any click it also drops the cached user info
	 * so the next show fetches again.
	 */
	@Override
	public void onLoadingCancel() {
		super.onLoadingCancel();
		if (getMood != null) {
			getMood.cancel(true);
			getMood = null;
		}
		if (!hasClicked) {
			setUserInfo(null);
		}
	}

	public void setLoginUserID(String userID) {
		AdminData.loginUserID = userID;
	}

	public void setLoginUserName(String userName) {
		AdminData.loginUserName = userName;
	}

	public void setLoginUserNickName(String userNickName) {
		AdminData.loginUerNickName = userNickName;
	}

	/**
	 * Must be called before initDC and showDC, which compare this id with the logged-in id.
	 */
	public void setUserID(String userID) {
		this.userID = userID;
	}

	/**
	 * Acts only for a top-level manager with no parent that shows the logged-in user. It clears
	 * the global login id and the expression list.
	 */
	public void freeAll() {
		if (getParentManager() == null && getUserInfo() != null
				&& AdminData.loginUserID != null
				&& AdminData.loginUserID.equals(getUserInfo().getId())) {
			AdminData.loginUserID = null;
			if (AdminData.expressionList != null) {
				AdminData.expressionList.clear();
				AdminData.expressionList = null;
			}

		}
	}

	/**
	 * First pushes any changed follow state to the search lists, then navigates. If there is no
	 * registered own space but a result manager exists and the network is up, it returns before
	 * navigating.
	 */
	@Override
	public void back() {

		if (ConcernStatesFlagCopy != ConcernStatesFlag) {
		     // 0xffff is the one value that takes this branch; the flag is reset to 15 and the
		     // registered own space gets 61473.
		     if(TIANLAIConcernStatesFlag==0xffff){
		    	 TIANLAIConcernStatesFlag = 15;//恢复按钮状态
		    	 if (AdminData.mySpace != null)
		    		 ((Space_BaseDC)(AdminData.mySpace)).manager.sendEmptyMessage(61473);
		     }else{
			ConcernStatesFlagCopy = ConcernStatesFlag;
			if (AdminData.mySpace == null) {
				if (myInfoDetailManager != null && NetConnection.netCheck()) {
					Message newMsg = new Message();
					newMsg.what = 61472;
					myInfoDetailManager.sendMessage(newMsg);
					return;
				}
			}else{
			   ((Space_BaseDC)(AdminData.mySpace)).manager.sendEmptyMessage(61472);
			}
		     }
		}
	
		// Entered from a category into a space titled as the user's own, it navigates back to the
		// own space instead of popping the engine.
		if (isCategoryIntoSpace && mainDC.isMyspaceText()) {							//判断要返回的是不是我的界面
			Utils.backMySpace(context);													//在别人的分类信息点到我的界面时，用导航backmyspace
		} else {
			try {
				// A false result means the engine has nothing to pop, so the entry flags are reset
				// and the application itself goes back.
				if (!SpaceActivity.dcEngine.back()) {
					hasClicked = false;
					isCategoryIntoSpace = false;
                                        Utils.isHavebeenIntoMySpace = false;
					SpaceActivity.application.back();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the mood editor with music info from elsewhere. isFromPlayer is set before initDC, and
	 * initMusicInfo runs after initDC and before showDC.
	 */
	public void showShareDc(String musicInfo) {			//从别处分享进入的
		if (moodEditManager == null) {
			moodEditManager = new MoodEditManager(context);
		}
		mainDC.SpaceTitleGone();
		moodEditManager.setParentManager(this);
		moodEditManager.setMode(0, this);
		MoodEditManager.isFromPlayer = true;
		moodEditManager.initDC();

		moodEditManager.initMusicInfo(musicInfo);
		moodEditManager.showDC();
	}
	
	/**
	 * Acts as a click on the editor's left button; moodEditManager must already exist from
	 * showShareDc or addBtn.
	 */
	public void leaveShareDc() {
		moodEditManager.onClicked(R.id.leftButton);
	}

	public MoodEditManager getMoodEditManager() {
		return moodEditManager;
	}
}
