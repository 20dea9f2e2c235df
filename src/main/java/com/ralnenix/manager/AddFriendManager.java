/*
 * Hosts the add-friend screen and swaps one of four search panels into its container, each panel
 * run by a child manager whose view replaces whatever the container held. initDC builds the screen
 * and opens the recommendation panel first; onClicked switches to the other panels and records the
 * choice in the static AddFriendSearchType. initData stores the type and room id that panel setup
 * later passes on, and starts the service handshake in handleMessage, which fills friendService
 * once the data service is up. friendCheck and roomUserCheck then ask that service whether a user
 * name is already a friend or already in the current room.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;
import android.view.View;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.common.AdminData;
import com.ralnenix.data.Friend;
import com.ralnenix.data.RoomUser;
import com.ralnenix.dc.AddFriendDC;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;
import com.ralnenix.service.IFriendService;

import java.util.List;

public class AddFriendManager extends CommonManager {
	/**
	 * 根据名称精确查找
	 */
	public FindByPrecisionManager findByPrecisionMgr; 
	/**
	 * 根据条件查找
	 */
	public FindByConditionManager findByConditionMgr; 
	/**
	 * 根据爱好查找
	 */
	public FindByInterestManager findByInterestMgr; 
	/**
	 * 根据天籁数据查找人
	 */
	public static RecommendByTianlaiManager recommendByTianlaiMgr; 
	//查找人的方式
	public enum SEARCH_VIEW_TYPE{
		exactSearch,//精确搜索
		conditionSearch,//条件搜索
		interestSearch,//兴趣搜索
		tianlaiRecommend//来自天籁推荐
	};
	/** 当前查找人的方式*/
	public static SEARCH_VIEW_TYPE AddFriendSearchType = SEARCH_VIEW_TYPE.tianlaiRecommend;
	/**
	 * Screen view holder whose container shows the active panel; each panel switch empties it with
	 * removeAllViews before adding the new panel's view.
	 */
	AddFriendDC mainDC;
	/**
	 * Type value and room id from initData, handed unchanged to every child manager's initData.
	 */
	int curType;
	String roomId;
	
	/**
     * 好友数据管理对象
     */
    private IFriendService friendService;

	public AddFriendManager(Context _context) {
		super(_context);
	}

	@Override
	public void handleMessage(Message msg) {
		// 61471 and 61470 form a handshake: 61471 re-posts itself to this handler until
		// AdminData.hadService is true, then posts 61470, which fetches the friend service that
		// the check methods use.
		switch(msg.what){
		case 61470://数据服务就绪 
			friendService = this.getFriendService();
			break;
		case 61471://尝试连接数据服务 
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
		mainDC = new AddFriendDC(context,SpaceActivity.getLayoutId(R.layout.addfriend), this);
		// The recommendation panel is the default view, matching the initial value of
		// AddFriendSearchType.
		gotoTianlaiRecommendView();
	}

	@Override
	public void initData() {
	}

	public void initData(int type, String roomId) {
		curType = type;
		this.roomId = roomId;
		//如果数据服务没有启动，则启动
        if (!AdminData.hadService) {// 如果系统works提供的服务没有启动，则等待数据服务被启动
            // Same handshake branch as in handleMessage, so friendService stays unset until 61470
            // has been handled.
            sendEmptyMessage(61471);
        } else {// 数据服务发起连接请求
            sendEmptyMessage(61470);
        }		
	}

	@Override
	public void showDC() {
		enterDC(mainDC);
	}

	@Override
	public void onClicked(int id) {
		switch (id) {
		case R.id.backBtn:
			LogInfo.LogOut("------------------------------case backBtn:");
			back();
			break;
		case R.id.exactSearchBtn:
			mainDC.resetBtn(mainDC.exactSearchBtn);
			mainDC.container.removeAllViews();
			// Each search panel manager is created and given data only on its first click; later
			// clicks reuse it and only rebuild its view through initDC, so it keeps the type and
			// room id it had the first time.
			if(findByPrecisionMgr==null){
				findByPrecisionMgr = new FindByPrecisionManager(context);
				findByPrecisionMgr.setParentManager(this);
				findByPrecisionMgr.setUserInfo(this.getUserInfo());
				findByPrecisionMgr.initData(curType, roomId);
			}
			findByPrecisionMgr.initDC();
			// The add button on the surrounding space screen is shown for the three search panels
			// and hidden for the recommendation panel.
			SpaceActivity.application.mySapce.mainDC.addBtn.setVisibility(View.VISIBLE);
			AddFriendSearchType = SEARCH_VIEW_TYPE.exactSearch;
			mainDC.container.addView(findByPrecisionMgr.mainDC);
			break;
		case R.id.conditionSearchBtn:
			mainDC.resetBtn(mainDC.conditionSearchBtn);
			mainDC.container.removeAllViews();
			if(findByConditionMgr==null){
				findByConditionMgr = new FindByConditionManager(context);
				findByConditionMgr.setParentManager(this);
				findByConditionMgr.setUserInfo(this.getUserInfo());
				findByConditionMgr.initData(curType, roomId);
			}
			findByConditionMgr.initDC();
			SpaceActivity.application.mySapce.mainDC.addBtn.setVisibility(View.VISIBLE);
			AddFriendSearchType = SEARCH_VIEW_TYPE.conditionSearch;
			mainDC.container.addView(findByConditionMgr.mainDC);			
			break;
		case R.id.interestSearchBtn:
			mainDC.resetBtn(mainDC.interestSearchBtn);
			mainDC.container.removeAllViews();
			if(findByInterestMgr==null){
				findByInterestMgr = new FindByInterestManager(context);
				findByInterestMgr.setParentManager(this);
				findByInterestMgr.setUserInfo(this.getUserInfo());
				findByInterestMgr.initData(curType, roomId);
			}
			findByInterestMgr.initDC();
			SpaceActivity.application.mySapce.mainDC.addBtn.setVisibility(View.VISIBLE);
			AddFriendSearchType = SEARCH_VIEW_TYPE.interestSearch;
			mainDC.container.addView(findByInterestMgr.mainDC);
			break;
		case R.id.tianlaiRecommendBtn:
			SpaceActivity.application.mySapce.mainDC.addBtn.setVisibility(View.INVISIBLE);
			AddFriendSearchType = SEARCH_VIEW_TYPE.tianlaiRecommend;
			gotoTianlaiRecommendView();
			break;
		case R.id.addBtn:
			LogInfo.LogOut("-------------------------------case R.id.addBtn:");
			break;
		}
	}

	private void gotoTianlaiRecommendView() {
		mainDC.resetBtn(mainDC.tianlaiRecommendBtn);
		SpaceActivity.application.mySapce.mainDC.addBtn.setVisibility(View.INVISIBLE);
		mainDC.container.removeAllViews();
		// Unlike the search panels, a new recommendation manager is built on every visit, so its
		// data is reloaded with the current type and room id each time and the static field is
		// overwritten.
		recommendByTianlaiMgr = new RecommendByTianlaiManager(context);
		recommendByTianlaiMgr.setParentManager(this);
		recommendByTianlaiMgr.setUserInfo(this.getUserInfo());
		LogInfo.LogOut("recommendByTianlaiMgr-->roomId"+roomId+" curType:"+curType);
		recommendByTianlaiMgr.initData(curType, roomId);
		recommendByTianlaiMgr.initDC();
		mainDC.container.addView(recommendByTianlaiMgr.mainDC);
	}
    /**
     * Returns true only when the service reports a connection and some friend entry's user name
     * equals uname exactly; no connection, a null list or any exception gives false.
     */
    public boolean friendCheck(String uname){
        List<Friend> listAll;
        boolean ret=false;
        try {
            if (friendService.getServerConnectioned()){
            	listAll = this.getFriendService().getAllEntries();
                if(listAll==null){
                    return ret;
                }
                for(int i=0;i<listAll.size();i++){
                	if(listAll.get(i).getUserName().equals(uname)){
                		return true;
                	}
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    public boolean roomUserCheck(String uname){
    	List<RoomUser> roomUserList;
        boolean ret=false;
        try {
            if (friendService.getServerConnectioned()){
            	// Fetches the users of this.roomId as seen by the logged-in user.
            	roomUserList = friendService.getRoomUserList(AdminData.loginUserName, this.roomId);
                if(roomUserList==null){
                    return ret;
                }
                for(int i=0;i<roomUserList.size();i++){
                	if( roomUserList.get(i).getUserName().replace("@127.0.0.1", "").equals(uname)){
                		return true;
                	}
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    	
    }

}
