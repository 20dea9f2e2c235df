/*
 * Sets up the friends screen and binds to XMPPService. The constructor calls initService to build
 * the intent and connection, then binds with them. initDC builds the MyFriendsDC view and fills
 * its ExpandableListView with friend groups from a SmackFactoryImpl, but only when that factory
 * reports an authenticated session.
 */
package com.ralnenix.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.ralnenix.data.FriendGroups;
import com.ralnenix.dc.MyFriendsDC;
import com.ralnenix.engine.FriendsExpandableAdpter;
import com.ralnenix.player.R;
import com.ralnenix.service.ISmackFactory;
import com.ralnenix.service.SmackFactoryImpl;
import com.ralnenix.service.XMPPService;

import java.util.ArrayList;
import java.util.List;

public class MyFriendsManager extends CommonManager {
	private MyFriendsDC myFriendsDC;
	
	 private Intent xmppServiceIntent;// 用来开启服务的Intent.
	 private ServiceConnection serviceConnection;// 服务连接.
	 

	
	public MyFriendsManager(Context c) {
		super(c);
		// This must run before bindService, because it creates both fields passed there; reversed,
		// both would still be null.
		initService();
		// BIND_AUTO_CREATE has the system create XMPPService if needed and keep it alive while
		// this binding lasts.
		c.bindService(xmppServiceIntent, serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	public void handleMessage(Message msg) {

	}
	@Override
	public void initDC() {
		myFriendsDC = new MyFriendsDC(context, R.layout.myfriends,this);
		// The list view is looked up inside the DC just built, so it only exists after the
		// MyFriendsDC constructor has inflated the myfriends layout.
		ExpandableListView listview = (ExpandableListView)myFriendsDC.findViewById(R.id.friend_list);
		ISmackFactory smackFactory = new SmackFactoryImpl(context);
		List<FriendGroups> dataList;
		// When not authenticated, an empty list is used instead, so the adapter always gets a
		// non-null list and shows no groups.
		if (smackFactory.isAuthenticated())
			dataList = smackFactory.getFriendGroups();
		else
			dataList = new ArrayList<FriendGroups>();
		FriendsExpandableAdpter adpter = new FriendsExpandableAdpter(context,dataList);
		listview.setAdapter(adpter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				System.out.println(arg2);
				
			}
		});
	}
	@Override
	public void initData() {
		Parcel.obtain();
		
	}
	@Override
	public void showDC() {

	}
	  private void initService() {
          // The explicit intent targets XMPPService directly by class.
          xmppServiceIntent = new Intent(context, XMPPService.class);
          serviceConnection = new ServiceConnection() {

              @Override
              public void onServiceDisconnected(ComponentName name) {
              }

              @Override
              public void onServiceConnected(ComponentName name, IBinder service) {
              }
          };

      }
	public MyFriendsDC getMyFriendsDC() {
		return myFriendsDC;
	}
	public void setMyFriendsDC(MyFriendsDC myFriendsDC) {
		this.myFriendsDC = myFriendsDC;
	}

}
