/*
 * Shows the user's profile detail screen and refreshes it from the server. showDC enters mainDC
 * and posts message 61466. If this manager's update type is nonzero, handleMessage merges that
 * type into the parent manager's, clears its own and sends command 101 for the user's id. On
 * message 61460 the parsed MyBasicInfo is copied field by field into the user info object,
 * AdminData's login name, nickname and head image are updated, and the DC is redrawn. Network and
 * unknown errors show alert dialogs. initDC must run before showDC, since both use mainDC.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.common.AdminData;
import com.ralnenix.common.Constants;
import com.ralnenix.data.MyBasicInfo;
import com.ralnenix.data.UserAuthSettingInfo;
import com.ralnenix.dc.MyInfoDetailDC;
import com.ralnenix.engine.command.CommandEngine;
import com.ralnenix.engine.command.ParamUserBaseInfo;
import com.ralnenix.engine.parser.UserBasicInfoParser;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;

public class MyInfoDetailManager extends CommonManager{

	/**
	 * Created in initDC; initControls and showDC both dereference it, so neither works before
	 * initDC.
	 */
	MyInfoDetailDC mainDC;	
	/**
	 * Holds the last command sent by the 61466 branch; the 61460 branch reads its result, so that
	 * branch assumes a command was sent earlier.
	 */
	private CommandEngine httpCmd;

	
	public MyInfoDetailManager(Context c) {
		super(c);
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 61466) {
			// With an update type of 0, no request is sent and the screen keeps what initDC drew
			// from the cached user info.
			if(getUpdateType() != 0) {
				int updateType = getParentManager().getUpdateType();
				// The parent's type becomes Constants.addUpdateType(parentType, ownType). This
				// type is then reset to 0, so a repeated 61466 does nothing until a new type is
				// set.
				updateType = Constants.addUpdateType(updateType, getUpdateType());
				getParentManager().setUpdateType(updateType);
				setUpdateType(0);
				
				 	ParamUserBaseInfo params = new ParamUserBaseInfo();
					params.uid = getUserInfo().getId();
					
					// The request carries only the user id; UserBasicInfoParser turns the reply
					// into the MyBasicInfo read back from httpCmd in the 61460 branch.
					httpCmd = new CommandEngine(101, 
							params, new UserBasicInfoParser(), this );
					httpCmd.send();
			}
			
		} else if (msg.what == 61460) { // 用户基本信息刷新成功
			MyBasicInfo newInfo = (MyBasicInfo) httpCmd.getResult();
			// A null result is only logged; the cached user info and the screen stay unchanged.
			if (newInfo == null){
				LogInfo.LogOut("MyBasicInfo newInfo equal null");
			} else {
				// New values are written into the object returned by getUserInfo rather than
				// replacing it.
				MyBasicInfo userInfo = getUserInfo();
				UserAuthSettingInfo userAuthSettingInfo = getUserAuthInfo();
				
				userInfo.setImageURL(newInfo.getImageURL());
				userInfo.setName(newInfo.getName());
				userInfo.setNickName(newInfo.getNickName());
				userInfo.setGender(newInfo.getGender());
				
				// A reported age of "0" is stored as an empty string; for example "0" becomes ""
				// and "25" stays "25".
				if ("0".equals(newInfo.getAge())){
					userInfo.setAge("");
				} else {
					userInfo.setAge(newInfo.getAge());
				}
				
				userInfo.setMaritalStatus(newInfo.getMaritalStatus());
				userInfo.setLocation(newInfo.getLocation());
				userInfo.setSomatotype(newInfo.getSomatotype());
				userInfo.setDegree(newInfo.getDegree());
				userInfo.setOccupation(newInfo.getOccupation());
				userInfo.setSalary(newInfo.getSalary());
				userInfo.setBloodtype(newInfo.getBloodtype());
				userInfo.setHoroscope(newInfo.getHoroscope());
				userInfo.setQq(newInfo.getQq());
				userInfo.setPhoneNumber(newInfo.getPhoneNumber());
				userInfo.setMsn(newInfo.getMsn());
				userInfo.setCharacter(newInfo.getCharacter());
				userInfo.setSong(newInfo.getSong());
				userInfo.setIdol(newInfo.getIdol());
				userInfo.setPet(newInfo.getPet());
				userInfo.setFineFood(newInfo.getFineFood());
				userInfo.setTravel(newInfo.getTravel());
				userInfo.setSexualpreference(newInfo.getSexualpreference());
				userInfo.setAnnoyingPerson(newInfo.getAnnoyingPerson());
				userInfo.setTrouble(newInfo.getTrouble());
				userInfo.setAnnoyingPlace(newInfo.getAnnoyingPlace());
				userInfo.setwantToMake(newInfo.getwantToMake());
				userInfo.setfavoriteBooks(newInfo.getfavoriteBooks());
				userInfo.setfavoriteMovie(newInfo.getfavoriteMovie());
				userInfo.setfavoriteTV(newInfo.getfavoriteTV());
				userInfo.setmotto(newInfo.getmotto());
				userInfo.setlastWish(newInfo.getlastWish());
				userInfo.setliving(newInfo.getliving());
				userInfo.setbirthday(newInfo.getbirthday());
				userInfo.setshortIntroduction(newInfo.getshortIntroduction());
				// Education entry 0 is always copied, even when educationnum is 0 or 1; entries 1
				// and 2 depend on the count below.
				userInfo.setschoolType(newInfo.getschoolType(0), 0);
				userInfo.setschoolName(newInfo.getschoolName(0), 0);
				userInfo.setschoolYear(newInfo.getschoolYear(0), 0);
				userInfo.setfaculty(newInfo.getfaculty(0), 0);
				userInfo.seteducationnum(newInfo.geteducationnum());
				userInfo.setFansNum(newInfo.getFansNum());
				userInfo.setcommentsNum(newInfo.getcommentsNum());
				userInfo.setMoodCount(newInfo.getMoodCount());
				userInfo.setAttentionNum(newInfo.getAttentionNum());
				
				LogInfo.LogOut("00000000newInfo.geteducationnum() = "+newInfo.geteducationnum());
				// Trace: a count of 2 copies entry 1; a count of 3 or more copies entries 1 and 2;
				// a count of 0 or 1 copies neither. No entry past index 2 is ever copied.
				if (newInfo.geteducationnum() > 1 && newInfo.geteducationnum() < 3){
					LogInfo.LogOut("1111111111newInfo.geteducationnum() = "+newInfo.geteducationnum());
					userInfo.setschoolType(newInfo.getschoolType(1), 1);
					userInfo.setschoolName(newInfo.getschoolName(1), 1);
					userInfo.setschoolYear(newInfo.getschoolYear(1), 1);
					userInfo.setfaculty(newInfo.getfaculty(1), 1);
				} else if (newInfo.geteducationnum() >= 3){
					LogInfo.LogOut("222222222222222newInfo.geteducationnum() = "+newInfo.geteducationnum());
					userInfo.setschoolType(newInfo.getschoolType(1), 1);
					userInfo.setschoolName(newInfo.getschoolName(1), 1);
					userInfo.setschoolYear(newInfo.getschoolYear(1), 1);
					userInfo.setfaculty(newInfo.getfaculty(1), 1);
					userInfo.setschoolType(newInfo.getschoolType(2), 2);
					userInfo.setschoolName(newInfo.getschoolName(2), 2);
					userInfo.setschoolYear(newInfo.getschoolYear(2), 2);
					userInfo.setfaculty(newInfo.getfaculty(2), 2);
				}
				
				// Job entry 0 is always copied, the same way as education entry 0.
				userInfo.setcompanyLocation(newInfo.getcompanyLocation(0), 0);
				userInfo.setcompanyName(newInfo.getcompanyName(0), 0);
				userInfo.setworkBegin(newInfo.getworkBegin(0), 0);
				userInfo.setworkEnd(newInfo.getworkEnd(0), 0);
				userInfo.setdepartment(newInfo.getdepartment(0), 0);
				userInfo.setposition(newInfo.getposition(0), 0);
				userInfo.setjobsnum(newInfo.getjobsnum());
				
				// Same rule as education: jobsnum 2 adds entry 1, jobsnum of 3 or more adds
				// entries 1 and 2, and nothing past index 2 is copied.
				if (newInfo.getjobsnum() > 1 && newInfo.getjobsnum() < 3){
					userInfo.setcompanyLocation(newInfo.getcompanyLocation(1), 1);
					userInfo.setcompanyName(newInfo.getcompanyName(1), 1);
					userInfo.setworkBegin(newInfo.getworkBegin(1), 1);
					userInfo.setworkEnd(newInfo.getworkEnd(1), 1);
					userInfo.setdepartment(newInfo.getdepartment(1), 1);
					userInfo.setposition(newInfo.getposition(1), 1);
				} else if (newInfo.getjobsnum() >= 3){
					userInfo.setcompanyLocation(newInfo.getcompanyLocation(1), 1);
					userInfo.setcompanyName(newInfo.getcompanyName(1), 1);
					userInfo.setworkBegin(newInfo.getworkBegin(1), 1);
					userInfo.setworkEnd(newInfo.getworkEnd(1), 1);
					userInfo.setdepartment(newInfo.getdepartment(1), 1);
					userInfo.setposition(newInfo.getposition(1), 1);
					
					userInfo.setcompanyLocation(newInfo.getcompanyLocation(2), 2);
					userInfo.setcompanyName(newInfo.getcompanyName(2), 2);
					userInfo.setworkBegin(newInfo.getworkBegin(2), 2);
					userInfo.setworkEnd(newInfo.getworkEnd(2), 2);
					userInfo.setdepartment(newInfo.getdepartment(2), 2);
					userInfo.setposition(newInfo.getposition(2), 2);
				}
				
				// The static login fields are taken from the merged userInfo, so they match what
				// the screen shows next.
				AdminData.loginUserName = userInfo.getName();
				AdminData.loginUerNickName = userInfo.getNickName();
				AdminData.loginUserHeadImg = userInfo.getImageURL();
				// The auth settings passed here were read before the copy; the update does not
				// change them.
				initControls(userInfo, userAuthSettingInfo);
			}
		} else if (msg.what == CommandEngine.NETWORK_NOT_FOUND) {
			showAlertDialog(context.getResources().getString(R.string.networkerror));
		} else if (msg.what == 61461) {
			showAlertDialog(context.getResources().getString(R.string.unknowError));
		}
	}

	@Override
	public void initDC() {
		// The layout id goes through SpaceActivity.getLayoutId. The first draw uses the cached
		// user info, before any refresh.
		mainDC = new MyInfoDetailDC(context, SpaceActivity.getLayoutId(R.layout.myinfodetail),this);
		initControls(getUserInfo(), getUserAuthInfo());
	}

	@Override
	public void initData() {
	}

	@Override
	public void showDC() {
		enterDC(mainDC);
		// Posted after entering the DC, so the refresh that 61466 triggers in handleMessage
		// redraws a screen that is already shown.
		sendEmptyMessage(61466);
	}
	
	@Override
	public void onClicked(int btnId) {
		if (btnId == R.id.returnButton) {
			back();
		} else if (btnId == R.id.editButton) {
			// The edit manager shares this user info object and has this manager as parent; it is
			// set up with initData, initDC, then showDC.
			MyInfoEditManager myInfoEdit = new MyInfoEditManager(context);
			myInfoEdit.setUserInfo(getUserInfo());
			myInfoEdit.setParentManager(this);
			myInfoEdit.initData();
			myInfoEdit.initDC();
			myInfoEdit.showDC();
		} else if (btnId == R.id.homebtn) {
			SpaceActivity.application.quit();
		}
	}
	
	private void initControls(MyBasicInfo info, UserAuthSettingInfo userAuth) {
		// Every redraw, first or after a refresh, goes through mainDC.refreshBasicInfo.
		mainDC.refreshBasicInfo(info, userAuth);
	}
}
