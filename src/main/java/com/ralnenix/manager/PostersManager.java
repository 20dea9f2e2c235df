/*
 * Drives the poster screens through messages: handleMessage switches on msg.what to build, refresh
 * or leave one of three display containers, while floor records which one is on top (1 the poster
 * list in postersDC, 2 the personal page in posterDC, 3 the channel list in pclDC). PostersEngine
 * fills the containers' lists and reports back with further messages. Screen-transition end
 * messages then start the next load or free images. freePoster and freePosters stop the matching
 * engine thread, recycle bitmaps and null the container, so getMainDC or getLastDC must rebuild it
 * before it is used again.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.ralnenix.Utils.Utils;
import com.ralnenix.dc.BaseDC;
import com.ralnenix.dc.PosterDC;
import com.ralnenix.dc.PostersChanelsListDC;
import com.ralnenix.dc.PostersDC;
import com.ralnenix.engine.PostersEngine;
import com.ralnenix.model.BaoBeiDescModel;
import com.ralnenix.model.PosterModel;
import com.ralnenix.model.PostersModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostersManager extends BaseManager {

	/**
	 * Message code, not a floor value; handled by stopping engine thread 0.
	 */
	public static final int STOP_ALL = -1001;
	/**
	 * Static, so each new manager replaces these maps for every user of the class.
	 */
	public static Map<String, String> imgs = null;
	public static Map<String, String> imgs_posters = null;
	public static String USER_POSTERS_CHANEL = "user_posters_chanel";
	public static int POSITION = 0;

	PostersEngine engine = null;
	PosterDC posterDC = null; //明星的个人信息
	PostersDC postersDC = null;
	PostersChanelsListDC pclDC = null;//频道

	/**
	 * Screen on top: 1 list, 2 personal page, 3 channel list, 0 after case 120 or 130 leaves;
	 * back() and the transition-end handlers branch on it.
	 */
	int floor = 1;

	/**
	 * Taken from msg.arg1 in case 5 and passed, as a string, to getPosterList for the personal
	 * page.
	 */
	int position = 0;

	/**
	 * 2 means the channel really changed, so onBackSelfEnd reloads the list from page 1; 1 means a
	 * plain return.
	 */
	int flag = 1;

	/**
	 * Last list page requested; onEnterEnd pre-increments it, so after a reset to 0 the next
	 * request is page 1.
	 */
	private int page = 0;

	BaoBeiDescModel model = null;

	public PostersManager(Context context) {
		super(context);
		engine = new PostersEngine(this, context);
		imgs = new HashMap<String, String>();
		imgs_posters = new HashMap<String, String>();
	}

	@Override
	public void initDC() {

	}

	@Override
	public void initData() {

	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0://刷新画报列表
			if(null!=postersDC)
			{
				postersDC.isNotify=true;
				postersDC.isFirst=false;
				postersDC.getAdapter().notifyDataSetChanged();
				postersDC.dismissGettingImage();
				if(msg.arg1==2&&msg.arg2==3)
				{
					postersDC.isNotify=false;
					postersDC.isFirst=true;
				}
			}
			break;
		case 2://显示明星个人信息
			if(null!=posterDC){
				posterDC.dismissDialog();
				// A null or empty result shows a toast and calls back(), which at floor 2 returns
				// to the poster list.
				if(null!=msg.obj&&((List<PosterModel>)msg.obj).size()!=0)
				{
					posterDC.setData((List<PosterModel>)msg.obj);
					posterDC.getPosterAdapter().notifyDataSetChanged();
				}else
				{	
					Toast.makeText(context, "获取画报列表失败", Toast.LENGTH_SHORT).show();	
					back();
				}
			}
			break;
		case 3://刷新明星个人页
			if(null!=posterDC)
			{
				posterDC.isNotify=true;
				posterDC.isFirst=false;
				posterDC.getPosterAdapter().notifyDataSetChanged();
				posterDC.dismissGettingImage();
				if(msg.arg1==2)
				{
					posterDC.isNotify=false;
					posterDC.isFirst=true;
				}
			}
			break;
		case 4://显示画报大图列表
			if(null!=postersDC){
				postersDC.dismissDialog();	
				if(null!=postersDC.getPosters()&&postersDC.getPosters().size()!=0)
				{
					// Only a page that brought posters is shown: redrawing the last page of an
					// unchanged list would ask for the next page again, endlessly.
					if(postersDC.getPosters().size()!=postersDC.pGallery.getCount())
						postersDC.getAdapter().notifyDataSetChanged();
				}
				else
					postersDC.showTipDialog("获取画报列表失败");
			}
			break;
		case 5://进入明星个人页
			// Offline with a list container present shows the error and stops; if postersDC is
			// null the code falls through and still enters.
			if(!Utils.isNetworkValidate())
			{
				if(null!=postersDC)
				{
					showNetworkError(postersDC);
					break;
				}
			}
			// When isOnlyLocation is true, nothing is opened and floor stays unchanged.
			if(!Application.settingManager.isOnlyLocation())
			{
				floor = 2;
				posterDC = new PosterDC(context, Application.getLayoutId(R.layout.poster_list), this);
				enterSubDC(posterDC);
				position = msg.arg1;
			}
			break;
		case 6://画报个人页局部刷新
			if(null!=posterDC){
				posterDC.mGalleryAdapter.notifyDataSetChanged();
				posterDC.invalidataSome();
			}
			break;
		case 7://画册个人页局部刷新
			if(null!=posterDC){
				posterDC.mAdapter.notifyDataSetChanged();
				posterDC.lv.invalidate();
			}
			break;
		case 8://商品连接跳转
			if(!Utils.isNetworkValidate())
			{
				if(null!=posterDC)
				{
					showNetworkError(posterDC);
					break;
				}
			}
			if(null!=msg.obj)
			{
				// Kept so toNext can resend the same item as message 8 later.
				this.model = (BaoBeiDescModel)msg.obj;
				// Both branches set floor to 2; only the account-sync check decides between the
				// purchase screen and the sync settings.
				if(engine.isSynchronizeTaoBao())
				{
					floor = 2;
					Application.baoBeiManager.goToBuyFromPoster(model);
					Application.toManager(Application.TO_BAOBEI);
				}else
				{
					floor = 2;
					Toast.makeText(context, "尚未同步淘宝帐号,\n请同步淘宝帐号", Toast.LENGTH_SHORT).show();
					Application.settingSynManager.toTaoBaoSys(2);
					Application.toManager(Application.TO_SETTING_SYN_FROMBAOBEI);
				}
			}
			break;
		case 9://显示频道列表
			if(!Utils.isNetworkValidate())
			{
				if(null!=postersDC)
				{
					showNetworkError(postersDC);
					break;
				}
			}
			floor = 3;
			pclDC = new PostersChanelsListDC(context, Application.getLayoutId(R.layout.posters_chanels), this);
			enterSubDC(pclDC);
			break;
		case 10:
			if(null!=pclDC){
				pclDC.listView.setVisibility(View.VISIBLE);
				pclDC.adapter.notifyDataSetChanged();
				pclDC.dismissDialog();
			}
			break;
		case 11://改变频道
			if(null!=postersDC)
			{
				// Example: label and stored channel name are both the same text, so flag returns
				// to 1 and the list is kept; otherwise the list is cleared and flag 2 makes
				// onBackSelfEnd fetch page 1 of the new channel.
				flag = 2;
				floor = 3;
				page = 0;
				if(null!=postersDC.chanel.getText().toString()&&postersDC.chanel.getText().toString().trim().equals(context.getSharedPreferences(USER_POSTERS_CHANEL,Context.MODE_APPEND).getString("chanel_name", "明星")))
				{
					flag = 1;
				}else
				{
					postersDC.getData().clear();
					postersDC.getAdapter().notifyDataSetChanged();
					postersDC.dismissGettingImage();
				}
				postersDC.chanel.setText(context.getSharedPreferences(USER_POSTERS_CHANEL,Context.MODE_APPEND).getString("chanel_name", "明星"));
				postersDC.setTypeText();
				back();
			}
			break;
		case 12://画册列表大图
			if(Utils.isNetworkValidate())
			{
				// Requests whose arg1 differs from the container's sign are ignored.
				if(null!=postersDC&&msg.arg1==postersDC.sign)
				engine.getThePositionPosters(msg.arg1,postersDC.getPosters());
			}
			break;
		case 13://画册个人页
			if(Utils.isNetworkValidate())
			{
				if(null!=posterDC&&msg.arg1==posterDC.sign)
				engine.getThePositionPoster(msg.arg1,posterDC.getData());
			}
			break;
		case 14:
			onEnterEnd();
			break;
		case 110:
			this.floor = msg.arg1;
			back();
			break;
		case 120:
			this.floor = 0;
			quitToMainDC();
			break;
		case 130:
			// Frees one level per message: floor 1 frees the list and goes to 0, floor 2 frees the
			// personal page and goes to 1, floor 0 stops thread 0 and frees both.
			if(this.floor == 1)
			{
				freePosters();
				this.floor = 0;
			}else if(this.floor == 2)
			{
				freePoster();
				this.floor = 1;
			}else if(this.floor == 0)
			{
				engine.stopThread(0);
				freePoster();
				freePosters();
			}
			System.gc();System.gc();System.gc();
			break;
		case 131:
			if(this.floor == 1)
			{
			}else if(this.floor == 2)
			{
				//返回读取重新开始读取
				engine.getPosterList(String.valueOf(position), posterDC.getData());
			}
			break;
		case MSG_ENTER_IN_END:
			onEnterEnd();
			break;
		case MSG_BACK_SELF_END:
			onBackSelfEnd();
			break;
		case MSG_ENTER_SELF_END:
			onEnterSelfEnd();
			break;
		case MSG_BACK_OUT_END:
			onBackEnd();
			onEnterSelfEnd();
			break;
		case MSG_ENTER_OUT_END:
			// Set to 2 whatever the previous floor was.
			this.floor = 2;
			break;
		case STOP_ALL:
			onBackDismissProgressDialogToStopAll();
			break;
		}	
	}
	
	/**
	 * 同步返回上一页停止画报请求线程<br>
	 */
	private void onBackDismissProgressDialogToStopAll() {
		engine.stopThread(0);
	}
	public void toNext()
	{
		// With model null, message 8 does nothing past its network check.
		sendMessage(obtainMessage(8,model));
	}
	/**
	 * Flag 1 only steps floor back to 1, freeing the personal page when leaving floor 2; flag 2
	 * drops the channel list, resets page and loads page 1, then clears flag.
	 */
	private void onBackSelfEnd() {
		engine.stopThread(0);
		if(flag==1){
			if(floor == 2)
			{
				freePoster();
				floor = 1;
			}else if(floor == 3){
				floor = 1;
			}
		}else if(flag==2){
			if(floor == 3)
			{
				pclDC = null;
				floor=1;
			}
			page=0;
			onEnterEnd();
			flag=1;
		}
		System.gc();System.gc();System.gc();
	}
	/**
	 * Starts the load for the sub screen just shown; floor 2 and 3 assume posterDC or pclDC was
	 * built by case 5 or 9.
	 */
	private void onEnterSelfEnd() {
		if(!Utils.isNetworkValidate()) {
			Toast.makeText(context, "检测不到可用的网络\n请检查网络连接后重试..", Toast.LENGTH_SHORT).show();
		}else
		if(floor == 2)
		{
			engine.getPosterList(String.valueOf(position), posterDC.getData());
			posterDC.showDialog();
		}
		else if(floor == 3){
			engine.getPosterChanels(pclDC.data);
			pclDC.showDialog();
		}
	}
	/**
	 * Full teardown on leaving: stops thread 0, frees both containers and forgets the channel list
	 * and chosen item.
	 */
	private void onBackEnd() {
		engine.stopThread(0);
		freePoster();
		freePosters();
		pclDC = null;
		floor = 1;
		model = null;
		System.gc();System.gc();System.gc();
	}

	private void onEnterEnd() {
		if(!Utils.isNetworkValidate()) {
			showNetworkError(postersDC);
		}else
		if(floor == 1)
		{
			// Example: page 0 becomes 1 and page 1 is requested; each later call appends the next
			// page to the same list.
			engine.getPostersList(postersDC.getPosters(),++page);
			postersDC.showDialog();
		}
	}
	/**
	 * Requests page 1 into a fresh local list, which is cleared as soon as the call returns.
	 */
	public void toConnTest(){
		List<List<PostersModel>> lst = new ArrayList<List<PostersModel>>();
		engine.getPostersList(lst, 1);
		lst.clear();
	}


	/**
	 * The dialog is created against the given container, which callers pass as the screen
	 * currently shown.
	 */
	public void showNetworkError(BaseDC baseDC){
		TlcyTipDialog loginErrorDialog = new TlcyTipDialog(baseDC,context);
		loginErrorDialog.setTitleText(context.getString(R.string.userTip));
		loginErrorDialog.setMessageText(context.getString(R.string.loginerror));
		loginErrorDialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
		loginErrorDialog.show();
	}



	public PostersDC getPostersDC()
	{
		return postersDC;
	}

	public PosterDC getPosterDC()
	{
		return posterDC;
	}

	/**
	 * Valid only while posterDC exists; freePoster sets it to null.
	 */
	public List<PosterModel> getPosterDCData()
	{
		return posterDC.getData();
	}

	public List<List<PostersModel>> getPostersDCData()
	{
		return postersDC.getData();
	}

	public BaseAdapter getPosterAdapter()
	{
		return posterDC.getPosterAdapter();
	}

	public BaseAdapter getPostersAdapter()
	{
		return postersDC.getAdapter();
	}

	/**
	 * Stops engine thread 2 before recycling, then recycles each item's bitmap and clears the
	 * list; posterDC becomes null even when it had no data.
	 */
	void freePoster()
	{
		engine.stopThread(2);
		if(posterDC != null && posterDC.getData() != null)
		{
			posterDC.dismissDialog();
			posterDC.mGallery.setDrawingCacheEnabled(false);
			posterDC.mGallery.removeAllViewsInLayout();
			for (int i = 0; i < posterDC.getData().size(); i++) {
				if(posterDC.getData().get(i).getImg() != null)
					posterDC.getData().get(i).getImg().recycle();
			}
			posterDC.getData().clear();
		}
		posterDC = null;
	}

	/**
	 * Same as freePoster for the list, but stops thread 1 and walks the nested rows, recycling
	 * every item image plus the separate bmp.
	 */
	void freePosters()
	{
		engine.stopThread(1);
		if(postersDC != null && postersDC.getData() != null)
		{
			postersDC.dismissDialog();
			if(postersDC.bmp!=null)
			{
				postersDC.bmp.recycle();
				postersDC.bmp=null;
			}
			postersDC.pGallery.removeAllViewsInLayout();
			for (int i = 0; i < postersDC.getData().size(); i++) {
				for (int j = 0; j < postersDC.getData().get(i).size(); j++) {
					if(postersDC.getData().get(i).get(j).getItemImage() != null)
						postersDC.getData().get(i).get(j).getItemImage().recycle();
				}
			}
			postersDC.getData().clear();
		}
		postersDC = null;
	}
	/*===========返回上一个Activity=========*/
	@Override
	public boolean back() {

		// Floor 1 leaves the manager and resets page so the next visit starts at page 1; floors 2
		// and 3 both return to the poster list.
		if(this.floor == 1)
		{
			Application.leaveManager();
			page=0;
		}
		else if(this.floor == 2)
			backSubDC(postersDC);
		else if(this.floor == 3)
			backSubDC(postersDC);
		return true;
	}

	public void backToPosters()
	{
		Application.dcEngine.showDC(postersDC, 2, this,this);
	}

	/*===========绘图pipe进入点==========*/

	@Override
	public BaseDC getMainDC() {
		// Built once and reused until freePosters nulls it.
		if(postersDC == null)
			postersDC = new PostersDC(context, Application.getLayoutId(R.layout.posters_list), this);
		return postersDC;
	}

	@Override
	public BaseDC getLastDC() 
	{
		// At floor 2 the personal page is rebuilt if it was freed; every other floor yields the
		// poster list.
		if(this.floor == 2)
		{
			if(this.posterDC == null)
				this.posterDC = new PosterDC(context, Application.getLayoutId(R.layout.poster_list), this);
			return (BaseDC)this.posterDC;
		}
		else
			return (BaseDC)this.getMainDC();
	}

	@Override
	public void quitToMainDC() {			
		super.quitToMainDC();
		

	}

}
