/*
 * Controls the user management screen and two sub-screens: the service validity view and the umsDC
 * story view. Numeric message codes switch between screens, open other managers through
 * Application.toManager, or log out. The floor field records which layer is on top (0 main, 1
 * service, 2 story), and back() uses it to choose between returning to the main view and leaving
 * the manager. getMainDC lazily builds the engine and all three views and must run before messages
 * touch them.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;

import com.ralnenix.dc.BaseDC;
import com.ralnenix.dc.ServiceEffectiveDateDC;
import com.ralnenix.dc.UserManagementDC;
import com.ralnenix.dc.UserManagmentStoryDC;
import com.ralnenix.engine.CancellationEngine;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;

public class UserManagementManager extends BaseManager {	
    public UserManagementDC mainDC = null;
    public ServiceEffectiveDateDC serviceDC;//服务有效期
    UserManagmentStoryDC umsDC;//用户消费故事
    CancellationEngine cancellationEngine;
    
    public UserManagementManager(Context context) { 
        super(context);
    }
    
    /**
     * 设置服务群提示.
     */
    public void setServiceTip() {
        // Does nothing when the service view has not been built yet or was cleared on exit.
        if (serviceDC != null) {
            serviceDC.setServiceTip();
        }
    }
    
    public void handleMessage(Message msg){
    	switch(msg.what){
    	case 3:
    		back();//----------------返回到上一级
    		break;
    	case 6:
    		showServieDC();
    		break;
    		
    	case 7:
    		//搜索(看见)
    		if(Application.settingManager.isOnlyLocation()==false){
    			Application.toManager(Application.TO_FINDPASS);
    		}
    		break;
    	case 8:
    		//检索(听)
    		if(Application.settingManager.isOnlyLocation()==false){
    			Application.toManager(Application.TO_REGISTER);
    		}
    		break;
    	case 1:
    		Application.toManager(Application.TO_LOGIN);
    		break;
    	case 4:
    		Application.toManager(Application.TO_UPDPASS);
    		break;
    	case 5:
    		//登出
    		if(Configs.isLogin){
    			Application.loginManager.logout();
    			if(isNetworkAvailable()){
    				mainDC.onChangeState();
    			}
    		}else{
    			Application.toManager(Application.TO_LOGIN);
    		}
    		break;
    	case 9:
    		// floor 2 marks the story view as the top layer, and its text is cleared before
    		// entering.
    		floor = 2;
    		umsDC.setMsg("");
    		enterSubDC(umsDC);
    		break;
    	case 10:
    		cancellationEngine.getUserConsumStory();
    		break;
    	case MSG_ENTER_IN_END:
			if (mainDC != null)mainDC.onShow();
        	break;

    	case MSG_BACK_OUT_END:
    		// umsDC and the engine are not cleared here, so the next getMainDC reuses them and
    		// rebuilds only the two cleared views.
    		mainDC = null;
    		 serviceDC = null;
        	 break;
    	case MSG_ENTER_SELF_END:
    		// If MSG_ENTER_SELF_END arrives while the story view is on top, the story is requested
    		// again.
    		if (floor == 2)cancellationEngine.getUserConsumStory();
    		break;
    	case 11:
    		// Code 11 carries the story text as a String in msg.obj; a null obj leaves the view
    		// unchanged.
    		if (msg.obj != null)umsDC.setMsg((String)msg.obj);
    		break;
    	}
    }
    public BaseDC getMainDC() {
    	if(cancellationEngine==null)
    		cancellationEngine = new CancellationEngine(this,context );
        if (serviceDC == null )
            serviceDC = new ServiceEffectiveDateDC(context, Application.getLayoutId(R.layout.serviceeffectivetime), this);
        if (mainDC == null) 
            mainDC = new UserManagementDC(context, Application.getLayoutId(R.layout.usermanagement), this);
        if (umsDC == null) umsDC = new UserManagmentStoryDC(context, Application.getLayoutId(R.layout.usermanagement_story), this);
        return mainDC;
    }
    
   public  BaseDC getLastDC(){
        return getMainDC();
    }
   
   /**
    * Set to 1 by showServieDC and to 2 by code 9; back resets it to 0.
    */
   int floor = 0;
   
   public boolean back() {
	   // From either sub-screen, floor resets to 0 and the main view is restored; only at floor 0
	   // does the manager leave. super.back runs in every case.
	   if(floor == 2){
		   floor = 0;
		   backSubDC(mainDC);
	   }else if (floor == 1) {
		   floor = 0;
		   backSubDC(mainDC);
	   }else {
           Application.leaveManager();
       }
	return super.back();
   }
    
    public void showServieDC() {
        floor = 1;
        enterSubDC(serviceDC);
    }
    
    /**
     * Returns true as soon as any entry from getAllNetworkInfo is CONNECTED. Returns false if the
     * service or the array is null, or if no entry is connected.
     */
    public boolean isNetworkAvailable() {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // 获取网络连接管理的对象
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    
}
