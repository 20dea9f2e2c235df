/*
 * Builds the personal-space screen on top of Space_BaseDC. The constructor looks up the center
 * container, the bottom tab buttons, three content-filter buttons (all, music, image), the guide
 * images and the top bar buttons, gives the buttons the shared typeface and their labels, and
 * registers this object as their click listener. The static TitleViewId holds the filter button
 * chosen last, and updateButtonText sets it and highlights that button. setDisplay calls resetBtn,
 * which restores the tab backgrounds and enables the friend, chat and more tabs only when the
 * shown user is the logged-in user, then marks the movement tab as showing.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.common.AdminData;
import com.ralnenix.manager.MySpaceManager;
import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;

public class MySpaceDC extends Space_BaseDC {

	public  LinearLayout     container;
	/**
	 * The same object as the base manager, cast once so resetBtn can ask it for the shown user's
	 * info.
	 */
	private	MySpaceManager           myManager;
	public  LinearLayout footLayout;
	public LayoutInflater mInflater;
	
	public  Button  movementBtn,dataBtn,friendBtn,chatBtn,moreBtn,taobaoBtn;
	
	public  RelativeLayout headbtnLayout;   // + 后边的框
	public  TextView  titleView;            // 标题 

	public  Button  TvAllBtn,TvMusicBtn,TvImageBtn;
	
	public  ImageView    guide_button ,guide_button1 ,guide_button2 ,guide_button3,guide_button4;
	public  ImageView    guide_buttonInfo,guide_buttonAddFriend,guide_buttonShop;
	
	public  TextView titleViewMusic,titleViewImage;
	/**
	 * Static, so all instances share it; it holds a view id such as R.id.TvAll rather than an
	 * index, and it is 0 until a constructor or updateButtonText sets it.
	 */
	private static int TitleViewId = 0;
	
	public Button homebtn, addBtn, backBtn ,myspaceBtn ;
	
	public MySpaceDC(Context context,int layoutId,Space_BaseManager manager) {
		super(context,layoutId,manager);
		// Throws ClassCastException unless the manager passed in is a MySpaceManager.
		myManager = (MySpaceManager) manager;
		container = (LinearLayout)findViewById(R.id.CenterLayout);
		footLayout = (LinearLayout)findViewById(R.id.footLayout);
		
		mInflater = LayoutInflater.from(context);

		movementBtn = (Button)findViewById(R.id.movementBtn);  
		dataBtn 	= (Button)findViewById(R.id.dataBtn);     
		friendBtn 	= (Button)findViewById(R.id.friendBtn);  
		chatBtn 	= (Button)findViewById(R.id.chatBtn);  
		moreBtn 	= (Button)findViewById(R.id.moreBtn);   
		taobaoBtn 	= (Button)findViewById(R.id.taobaoBtn);   
		
		
		headbtnLayout 	= (RelativeLayout)findViewById(R.id.headbtnLayout);   
		titleView 		= (TextView)findViewById(R.id.titleTv); 

		TvAllBtn 		= (Button)findViewById(R.id.TvAll);  
		TvMusicBtn 		= (Button)findViewById(R.id.TvMusic);  
		TvImageBtn 		= (Button)findViewById(R.id.TvImage);  
		
		
		guide_button     = (ImageView)findViewById(R.id.guide_button);   
		guide_button1     = (ImageView)findViewById(R.id.guide_button1);   
		guide_button2     = (ImageView)findViewById(R.id.guide_button2);   
		guide_button3     = (ImageView)findViewById(R.id.guide_button3);   
		guide_button4     = (ImageView)findViewById(R.id.guide_button4);   
		guide_buttonInfo     = (ImageView)findViewById(R.id.guide_buttonInfo);   
		guide_buttonAddFriend     = (ImageView)findViewById(R.id.guide_buttonAddFriend);   
		guide_buttonShop     = (ImageView)findViewById(R.id.guide_buttonShop);   
		

		
		// setOnClickListener(this) compiles only because the base class is a View.OnClickListener,
		// so these images report their clicks through the inherited click handling.
		guide_button.setOnClickListener(this);
		guide_button1.setOnClickListener(this);
		guide_button2.setOnClickListener(this);
		guide_button3.setOnClickListener(this);
		guide_button4.setOnClickListener(this);
		guide_buttonInfo.setOnClickListener(this);
		guide_buttonAddFriend.setOnClickListener(this);
		guide_buttonShop.setOnClickListener(this);
		
		
		TvAllBtn.setOnClickListener(this);
		TvMusicBtn.setOnClickListener(this);
		TvImageBtn.setOnClickListener(this);
		
		TvAllBtn.setTypeface(getTypeFace());
		TvAllBtn.setText(context.getString(R.string.moodTypeAll));
		TvMusicBtn.setTypeface(getTypeFace());
		TvMusicBtn.setText(context.getString(R.string.moodTypeMusic));
		TvImageBtn.setTypeface(getTypeFace());
		TvImageBtn.setText(context.getString(R.string.moodTypeImage));
		
		titleView.setOnClickListener(this);
		
		movementBtn.setOnClickListener(this);
		dataBtn.setOnClickListener(this);
		friendBtn.setOnClickListener(this);
		chatBtn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);
		taobaoBtn.setOnClickListener(this);
		// Each new screen resets the shared filter to All, whatever an earlier instance had
		// chosen.
		TitleViewId =R.id.TvAll;
		
		//顶部btn
		homebtn = (Button)findViewById(R.id.homebtn);
		homebtn.setTypeface(getTypeFace());
		homebtn.setText(context.getString(R.string.firstpageStr));
		homebtn.setOnClickListener(this);
		
		
		addBtn = (Button) findViewById(R.id.addBtn);
		addBtn.setTypeface(getTypeFace());
		addBtn.setText(context.getString(R.string.defineShare));
		addBtn.setOnClickListener(this);
		
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setTypeface(getTypeFace());
		backBtn.setText(context.getString(R.string.returnButton));
		backBtn.setOnClickListener(this);
		
		myspaceBtn = (Button) findViewById(R.id.myspaceBtn);
		myspaceBtn.setTypeface(getTypeFace());
		
		// This label is a literal with padding spaces, not a string resource, so it does not
		// follow the resource language.
		myspaceBtn.setText("  我的空间 ");
		myspaceBtn.setOnClickListener(this);
		
		
		
		movementBtn.setTypeface(getTypeFace());
		movementBtn.setText(context.getString(R.string.tabBtnRecent));
		dataBtn.setTypeface(getTypeFace());
		dataBtn.setText(context.getString(R.string.tabBtnInfo));
		friendBtn.setTypeface(getTypeFace());
		friendBtn.setText(context.getString(R.string.tabBtnTuijian));
		chatBtn.setTypeface(getTypeFace());
		chatBtn.setText(context.getString(R.string.tabBtnChat));
		moreBtn.setTypeface(getTypeFace());
		moreBtn.setText(context.getString(R.string.tabBtnMore));
		taobaoBtn.setTypeface(getTypeFace());
		taobaoBtn.setText(context.getString(R.string.tabBtnTaobao));
	}
	
	/**
	 * Sets the back button to the padded space caption, which isMyspaceText then compares against
	 * a string resource.
	 */
	public  void buildOtherBack(){
		
		backBtn.setTypeface(getTypeFace());
			backBtn.setText(" 我的空间    ");
	}
	
	/**
	 * Sets the back button to the back string resource, replacing the space caption set by
	 * buildOtherBack.
	 */
	public void buildMySpaceButton(){
		backBtn.setTypeface(getTypeFace());
		backBtn.setText(context.getString(R.string.back));


	}
	
	
	/**
	 * The comparison is exact, spaces included, so it is true only when the back label equals the
	 * mainIconSpace resource text character for character.
	 */
	public boolean isMyspaceText(){
		return backBtn.getText().toString().equals(
				context.getString(R.string.mainIconSpace));
	}
	
	/**
	 * The header layout is shown and marked selected only when it is not already visible, so
	 * repeated calls leave its state unchanged; invalidate asks for a redraw.
	 */
	public  void SpaceTitleChange(){		
		if(headbtnLayout.getVisibility()!= View.VISIBLE ){
			headbtnLayout.setVisibility(View.VISIBLE);
			headbtnLayout.setSelected(true);
		}
		this.invalidate();
		
	}
	
	
	public  void  SpaceTitleGone(){
		
		// Logs the shared filter id before the label is chosen.
		LogInfo.LogOut("TitleViewId = " + TitleViewId);
		String titileText;
		// Music and image ids get their own labels; any other id, including the initial 0 or
		// R.id.TvAll, falls through to the All label.
		if(TitleViewId == R.id.TvMusic)
			titileText = context.getString(R.string.moodTypeMusic);
		else if(TitleViewId == R.id.TvImage){
			titileText = context.getString(R.string.moodTypeImage);
		}else
			titileText = context.getString(R.string.moodTypeAll);
		// The title always gets the fixed space caption, whichever filter is selected.
		titleView.setText("我的空间");
		this.invalidate();
	}
	
	
	/**
	 * Every filter button is first reset to spacebtn, then only the one matching id gets
	 * spacebtn1. For example, id R.id.TvMusic leaves All and Image on spacebtn and Music on
	 * spacebtn1. An id that matches none is still stored and leaves all three plain.
	 */
	public void  updateButtonText(int id){
		
		TvAllBtn.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.spacebtn));
		TvMusicBtn.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.spacebtn));
		TvImageBtn.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.spacebtn));
		TitleViewId =id;
		LogInfo.LogOut("---------------------------TitleViewId = " +TitleViewId);
		if(id == R.id.TvAll)
			TvAllBtn.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.spacebtn1));
		if(id == R.id.TvMusic)
			TvMusicBtn.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.spacebtn1));
		if(id == R.id.TvImage)
			TvImageBtn.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.spacebtn1));
		this.invalidate();
		
	}

	/**
	 * Returns the tabs to their default look before setDisplay highlights one.
	 */
	public  void resetBtn(){
		movementBtn.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.bottom_button_style));
		dataBtn.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.bottom_button_style));
		taobaoBtn.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.bottom_button_style));
		
		SpaceTitleGone();
		
		// Calls getId() on the shown user, so a null id throws here. When a guest views another
		// user's space, the three personal tabs are disabled and their backgrounds are left as
		// they were.
		if(myManager.getUserInfo().getId().equals(AdminData.loginUserID)){
			friendBtn.setEnabled(true);
			chatBtn.setEnabled(true);
			moreBtn.setEnabled(true);
			
			friendBtn.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.bottom_button_style));
			chatBtn.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.bottom_button_style));
			moreBtn.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.bottom_button_style));
			
		}else{
			friendBtn.setEnabled(false);
			chatBtn.setEnabled(false);
			moreBtn.setEnabled(false);
		}
	}
	

	
	/**
	 * Runs resetBtn and then highlights the movement tab with isshowing. Any exception, such as a
	 * null user id, is caught and printed, so the screen may be left only partly updated.
	 */
	public  void  setDisplay(String titleTxt, String uid){
		try {
			resetBtn();
			movementBtn.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.isshowing));
			
			if(AdminData.loginUserID.equals(uid))
				;
			// The title is made visible whoever the uid belongs to.
			titleView.setVisibility(View.VISIBLE);
		
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
