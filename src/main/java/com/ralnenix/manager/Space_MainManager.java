/*
 * Drives an entry screen where a user ID is typed in. initDC builds the view and pre-fills the ID
 * field from a stored Json entry, and showDC pushes that view. The login click checks the network,
 * then hands the typed ID to a new MySpaceManager. That manager is set up in a fixed order:
 * setters, then initData, then initDC, then showDC, because showDC displays the view that initDC
 * creates.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;
import android.widget.EditText;

import com.ralnenix.Utils.Json;
import com.ralnenix.Utils.Utils;
import com.ralnenix.common.AdminData;
import com.ralnenix.dc.Space_MainDC;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyDialog;

public class Space_MainManager extends CommonManager{
    
	Space_MainDC mainDC;
	public Space_MainManager(Context context) {
		super(context);
	}

	

	@Override
	public void handleMessage(Message msg) {
		
	}



	@Override
	public void initDC() {
		// mainDC must be built here before showDC or onClicked run, since both use it without a
		// null check.
		mainDC = new Space_MainDC(context, R.layout.space_main, this);
		EditText inputUserID = (EditText)mainDC.findViewById(R.id.userID);
		// The field starts with the value stored under the "userid" key of the Json store named by
		// Configs.typeAndVsersion.
		Json login_json = new Json(Configs.typeAndVsersion);
		inputUserID.setText(login_json.getString("userid"));
	}

	@Override
	public void initData() {
		
	}

	
	@Override
	public void showDC() {
		enterDC(mainDC);
	}
	
	/*获取DC*/
	public Space_MainDC getMainDC(){
		return mainDC;
	}
	
	
	
	@Override
	public void onClicked(int viewId) {
		
		switch (viewId) {
			//返回
			case R.id.backBtn:
				back();
				break;
				
			//进入
			case R.id.login:
				System.gc();
				// With no usable network, a one-button dialog whose listener does nothing is shown
				// and the method returns, so no space manager is created.
				if(!Utils.isNetworkValidate()){
		    		TlcyDialog dialog = new TlcyDialog(this.context);
		    		dialog.setMessageText("检测不到可用的网络\n请检查网络连接后重试..");
		    		dialog.setOnlyOkPositiveMethod(this.context.getString(R.string.OK_Txt), new TlcyDialog.TlcyDialogListener() {
		    			
		    			@Override
		    			public void onClick() {
		    				
		    			}
		    		});
		    		dialog.show();
		    		return;
		    	}
				//获取当前输入的UserID
				EditText inputUserID = (EditText)mainDC.findViewById(R.id.userID);
				String userID = inputUserID.getText().toString();			
				
				//实例化管理器
				MySpaceManager mySapce = new MySpaceManager(this.context);
				
				//放入我的空间管理器数据
				AdminData.loginUserID = null; //--将登陆者ID设置成空,用于区分操作人群
				mySapce.setLoginUserID(userID); //--设置登陆人ID
				mySapce.setLoginUserNickName(Configs.userName); //--设置登陆人昵称
				// The typed ID is passed both as the login user and as the target user, so both
				// hold the same value.
				mySapce.setUserID(userID);
								
				//执行初始化
				mySapce.initData();
				
				//创建DC
				mySapce.initDC();
				
				//显示DC
				mySapce.showDC();
				
				break;
			default:
				break;
		}
		
	}
}
