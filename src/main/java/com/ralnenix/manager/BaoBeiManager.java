/*
 * Drives a product list screen and its sub screens: item description, a web-based buy page and a
 * category picker. The Handler's handleMessage dispatches on msg.what: some codes carry fetched
 * data (list pages, thumbnails, pictures, a login URL) into the views, and others switch screens
 * or start new queries. The fields floor and flag are shared state. floor records which screen is
 * showing and flag records how the buy flow or category choice was entered. The enter and back
 * callbacks read these fields to decide what to load or free, so floor must be set before
 * enterSubDC or backSubDC is called. The query is built from key, keys and cid. The free* methods
 * release views, bitmaps and web data.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.ralnenix.Utils.Utils;
import com.ralnenix.dc.BaoBeiBuyDC;
import com.ralnenix.dc.BaoBeiDC;
import com.ralnenix.dc.BaoBeiDescDC;
import com.ralnenix.dc.BaoBeiSearchTypeDC;
import com.ralnenix.dc.BaseDC;
import com.ralnenix.engine.BaoBeiEngine;
import com.ralnenix.model.BaoBeiDescModel;
import com.ralnenix.model.BaoBeiSearchTypeModel;
import com.ralnenix.model.JiePangLocationModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaoBeiManager extends BaseManager
{
	/**
	 * The list screen. The free methods set it to null, which is why most branches check it before
	 * use.
	 */
	BaoBeiDC dc = null;
	BaoBeiEngine bbengine = null;
	BaoBeiDescDC descDC = null;
	BaoBeiBuyDC buyDC = null;
	BaoBeiSearchTypeDC typeDC = null;
	public static String appKey = "YOUR_APP_KEY";
	public static String appSecret = "YOUR_APP_SECRET";
	public static String ttid = "YOUR_TTID";
	public static String pid = "YOUR_PID";
	public List<BaoBeiSearchTypeModel> data = null;
	String key = null;
	String name;
	String[] keys = null;
	public boolean isMore = true;
	/**
	 * Besides the listed values, setSearchJiePangModel sets 100, which makes onEnterEnd fetch a
	 * key from a location instead of a list page.
	 */
	int floor = 1;// 0：退出 1：列表 2：宝贝描述 3:立即购买 4：类别参数设置
	int position = 0;
	int type = 0;// 0：分类浏览（免费分类参数列表） 1：竞拍（参数Model） 2：搜索界面（输入参数）
	public Map<String, String> imgs = null;
	JiePangLocationModel mode = null;
	private int flag = 1;// 1 默认列表状态 ,2 广告点击购买状态 ,3 [点击购买后的列表条目]查看底部分类 状态
	private BaoBeiDescModel bbdm=null;
	/**
	 * Category id for list queries. "0" means all categories and is saved to preferences together
	 * with the name "全部".
	 */
	private String cid="0";
	public final static int STOP_ALL = -1001;
	public static String USER_BAOBEI_CHANEL = "user_baobei_chanel";
	public BaoBeiManager(Context context)
	{
		super(context);
		bbengine = new BaoBeiEngine(this, context);
		imgs = new HashMap<String, String>();
		data = new ArrayList<BaoBeiSearchTypeModel>();
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what) {
		case 8:// type
			if (typeDC != null) 
			{
				typeDC.dismissDialog();
				if (typeDC.data != null && typeDC.data.size() > 0) 
				{
					// Counts entries whose title is null, blank or the text "null", and stops
					// early once the count passes 5 or half the list. For example, with 8 entries
					// and 5 blank titles, 5 > 8/2 = 4, so the result is treated as a network
					// failure and the list is cleared.
					int p = 0;
					for (int i = 0; i < typeDC.data.size(); i++) 
					{
						if (typeDC.data.get(i).getTitle() == null
								|| typeDC.data.get(i).getTitle().trim().equals("")||typeDC.data.get(i).getTitle().trim().equals("null")) 
						{
							p++;
						}
						if (p > 5||p>typeDC.data.size()/2) 
						{
							break;
						}
					}
					if (p > 5||p>typeDC.data.size()/2) 
					{
						Toast.makeText(context, "连接网络失败,请稍后再试..", Toast.LENGTH_LONG).show();
						typeDC.data.clear();

					}
					typeDC.mAdapter.notifyDataSetChanged();
				} else 
				{
					Toast.makeText(context, "无类别信息..", Toast.LENGTH_LONG).show();
				}

			}

			break;
		// msg.obj is the description picture. It is shown only if the network is up and the list
		// still exists.
		case 2:// desc
			if (descDC != null) 
			{
				descDC.dismissDialog();
				if (dc != null && dc.getBaobeis() != null)
				{
					if (msg.obj != null) 
					{
						if (!Utils.isNetworkValidate()) 
						{
							Toast.makeText(context, "检测不到可用的网络\n无法获取图片..", Toast.LENGTH_SHORT)
									.show();
							break;
						}
						descDC.init((Bitmap) msg.obj);
					} else {
						Toast.makeText(context, "暂无图片", Toast.LENGTH_SHORT).show();
					}
				}

			}
			break;
		// Per-row thumbnail, where arg1 is the row index. The bounds check drops thumbnails that
		// arrive after the list was cleared or shortened.
		case 0:
			if (dc != null) if (msg.obj != null) {
				if (msg.arg1 < dc.getBaobeis().size())
					dc.getBaobeis().get(msg.arg1).setPic_bitmap((Bitmap) msg.obj);
				dc.notifyDataChange();
			}
			break;
		case 3:// list
			if (dc != null) {
				dc.dismissDialog();
				// Appends a page of results. An empty page shows the "no items" tip only when the
				// list is also empty, so an empty later page simply ends paging.
				if (dc.getBaobeis() != null && msg.obj != null
						&& ((List<BaoBeiDescModel>) msg.obj).size() > 0)
				{
					dc.getBaobeis().addAll(((List<BaoBeiDescModel>) msg.obj));
					dc.notifyDataChange();
					dc.myList.setVisibility(View.VISIBLE);
					Application.settingManager.isOnlyLocation();

				} else {
					if (dc.getBaobeis() == null || dc.getBaobeis().size() <= 0) {
						dc.showTipDialog("无相关宝贝");
					}
				}
			}
			break;
		// msg.obj is the login URL, which is loaded into the buy screen's web view.
		case 4:// 获取登录界面
			if (!Utils.isNetworkValidate()) {
				showNetworkError(buyDC);
				if (buyDC != null) 
					buyDC.dismissDialog();
				return;
			}
			if (!Application.settingManager.isOnlyLocation()) 
			{
				if (buyDC != null) 
				{
					if (msg.obj != null && !((String) msg.obj).trim().equals("")) 
					{
						buyDC.loadURL((String) msg.obj);
					} else 
					{
						buyDC.showTipDialog("获取登录地址失败");
					}

				}
			}
			break;
		// msg.obj is a keyword array. key is cleared so that onEnterEnd and onBackSelfEnd query by
		// keys instead.
		case 6:// 根据类别搜索后初始化列表回调
			if (!Utils.isNetworkValidate()) {
				showNetworkError(dc);
				return;
			}
			keys = (String[]) msg.obj;
			key = null;
			data.clear();
			initData(keys, true,"0");
			break;
		// A text search resets the category to all, both in cid and in the saved preferences,
		// empties the list, then fetches page 1 for the new key.
		case 5:// 搜索后初始化列表回调
			if (!Utils.isNetworkValidate()) {
				showNetworkError(dc);
				return;
			}
			if (dc != null) 
			{
				dc.showDialog();
				dc.getBaobeis().clear();
				dc.getAdapter().notifyDataSetChanged();
				context.getSharedPreferences(USER_BAOBEI_CHANEL, Context.MODE_APPEND).edit().putString("cid", "0").putString("name", "全部").commit();
				key = (String) msg.obj;
				data.clear();
				dc.setTypeText();
				cid="0";
				bbengine.getList((String) msg.obj, 1, true,"0");
			}
			break;
		// A category was chosen. flag 3 and the new cid make onBackSelfEnd reload the list with
		// that category after this back() leaves the picker.
		case 9:// 点击底部分类事件
			if (typeDC != null && dc != null) {
				typeDC.mAdapter.notifyDataSetChanged();
				flag = 3;
				cid = (String) msg.obj;
				dc.getBaobeis().clear();
				dc.getAdapter().notifyDataSetChanged();
				dc.setTypeText();
				back();
			}
			break;
		case 7:// type请求底部的接口回调
			if (!Utils.isNetworkValidate()) 
			{
				showNetworkError(dc);
				return;
			}

			// The picker opens only when the list has items. On entry, onEnterSelfEnd seeds it
			// from data.
			if (dc.getBaobeis() != null && dc.getBaobeis().size() > 0)
			{
				floor = 4;
				typeDC = new BaoBeiSearchTypeDC(context,
						Application.getLayoutId(R.layout.baobei_search_type), this);
				enterSubDC(typeDC);
			} else
			{
				Toast.makeText(context, "无宝贝类别,请先搜索您关注的宝贝..", Toast.LENGTH_SHORT).show();
			}
			break;
		// Opens the buy screen only when a store account is synchronized. Otherwise it sends the
		// user to the sync settings.
		case R.id.bb_buy://从广告过来的宝贝购买
			if (!Utils.isNetworkValidate()) {
				showNetworkError(descDC);
				return;
			}
			if (!Application.settingManager.isOnlyLocation()) {
				if (BaoBeiEngine.isSynchronizeTaoBao(context)) {
					floor = 3;
					buyDC = new BaoBeiBuyDC(context, Application.getLayoutId(R.layout.baobei_buy), this);
					enterSubDC(buyDC);
				} else {
					Toast.makeText(context, "尚未同步淘宝帐号,\n请同步淘宝帐号", Toast.LENGTH_SHORT).show();
					Application.settingSynManager.toTaoBaoSys(1);
					Application.toManager(Application.TO_SETTING_SYN_FROMBAOBEI);
				}
			}
			break;
		case 1:// 同步淘宝的宝贝点击购买
			if (!Utils.isNetworkValidate()) {
				showNetworkError(dc);
				return;
			}
			if (!Application.settingManager.isOnlyLocation()) {
				// The row index saved here is the item that onEnterSelfEnd logs in with when floor
				// is 3.
				position = msg.arg1;
				sendEmptyMessage(R.id.bb_buy);
			}
			break;
		// Load-more request, where arg1 is the next page number. It is ignored once isMore is
		// false.
		case 10:/*上提事件向下一个DC进入前的新线程回调*/
			if(isMore){
				floor = 1;
				onEnterEnd(msg.arg1, true,cid);
			}
			
			break;
		case MSG_ENTER_IN_END:/*首次列表进入时向当前的DC进入前的新线程回调*/
			this.data.clear();
			onEnterEnd(1, true,"0");
			break;
		case MSG_BACK_IN_END:/*当前DC离开前的新线程回调*/

			break;
		case MSG_ENTER_OUT_END:/*向下一个DC进入后的新线程回调*/

			break;
		case MSG_BACK_OUT_END:/*当前DC返回前的新线程回调*/
			onBackEnd();
			break;
		// Sets floor from arg1 before back(), so back() decides based on that screen.
		case 110:/*底层数据显示回调*/
			floor = msg.arg1;
			back();
			break;
		case 120:// 返回至悬浮窗返回
			floor = 0;
			quitToMainDC();
			break;
		case MSG_ENTER_SELF_END:/*进入后的线程回调*/
			onEnterSelfEnd();
			break;
		case MSG_BACK_SELF_END:/*返回后的线程回调*/
			onBackSelfEnd();
			break;
		case STOP_ALL:
			onBackDismissProgressDialogToStopAll();
			break;
		}
	}
	private void onBackDismissProgressDialogToStopAll(){
		bbengine.stopThread(0);
	}
	public void toNext() {
		sendEmptyMessage(R.id.bb_buy);//发出进行购买的消息，进行登录
	}

	/**
	 * Query precedence is: the search key, then the keyword array, then the playing track's
	 * artist, then "音乐". With flag 2, the screen instead logs in with the item given to
	 * goToBuyFromPoster.
	 */
	private void onEnterEnd(int nextPageNumber, boolean isFill,String cid) {
		if (!Utils.isNetworkValidate()) {
			showNetworkError(dc);
			return;
		}
		if (flag == 2) {
			buyDC.showDialog();
			bbengine.login(bbdm);
		} else {
			if (flag == 1 && dc != null) {
				if (floor == 1) {
					dc.showDialog();
					if (key != null) {
						bbengine.getList(key, nextPageNumber, isFill,cid);
					} else if (keys != null && keys.length > 0) {
						bbengine.getList(keys, nextPageNumber, isFill,cid);
					} else if (Application.playManager.isPlaying() != null) {
						bbengine.getList(Application.playManager.isPlaying().artist,
								nextPageNumber, isFill,cid);
					} else {
						bbengine.getList("音乐", nextPageNumber, isFill,cid);
					}
				} else if (floor == 100) {
					dc.showDialog();
					bbengine.getKey(mode);
				}

			}
		}

	}

	/**
	 * Fetches page 1 of key into a local list, which is cleared once getList returns.
	 */
	public void toConnTest() {
		List<BaoBeiDescModel> lst = new ArrayList<BaoBeiDescModel>();
		bbengine.getList(key, 1, lst, false,"0");
		lst.clear();
	}

	/**
	 * Runs after a sub screen is entered. floor 2 fetches the pictures for the selected position,
	 * floor 3 logs in with the selected row, and floor 4 fills the picker from data and requests
	 * categories.
	 */
	private void onEnterSelfEnd() {
		if (!Utils.isNetworkValidate()) {
			Toast.makeText(context, "检测不到可用的网络\n请检查网络连接后重试..", Toast.LENGTH_SHORT).show();
			return;
		}
		if (floor == 2) {
			bbengine.getDescPic(position + "", imgs);
		} else if (floor == 3) {
			buyDC.showDialog();
			// Guards against a list that was freed or shrank after the row was tapped.
			if (dc != null && dc.getBaobeis() != null && dc.getBaobeis().size() > position) {
				bbengine.login(dc.getBaobeis().get(position));
			} else {
				Toast.makeText(context, "获取数据失败..", Toast.LENGTH_SHORT).show();
				buyDC.dismissDialog();

			}
		} else if (floor == 4) {
			typeDC.showDialog();
			typeDC.data.clear();
			typeDC.data.addAll(data);
			bbengine.getCategoryType(typeDC.data);
		}
	}

	/**
	 * Leaving the manager frees all four screens and resets the query and saved category. The next
	 * entry therefore starts from the default query with all categories.
	 */
	private void onBackEnd() {
		freeBBBuy();
		freeBBDesc(2);
		freeBBList(1);
		freeBBType();
		context.getSharedPreferences(USER_BAOBEI_CHANEL, Context.MODE_APPEND).edit().putString("cid", "0").putString("name", "全部").commit();
		floor = 1;
		cid = "0";
		key = null;
		keys = null;
		System.gc();
		System.gc();
		System.gc();
	}

	/**
	 * Frees only the screen being left, chosen by floor, and returns to floor 1. The exception is
	 * floor 0, which frees everything. With flag 3, the list is reloaded from page 1 under the
	 * chosen cid, and flag goes back to 1.
	 */
	private void onBackSelfEnd() {
		if (floor == 2) {
			freeBBDesc(2);
			floor = 1;
		} else if (floor == 3) {
			freeBBBuy();
			floor = 1;
		} else if (floor == 0) {
			freeBBBuy();
			freeBBDesc(2);
			freeBBList(1);
		} else if (floor == 4) {
			if (typeDC != null)
				typeDC.freeSelf();
			typeDC = null;
			floor = 1;
		}
		if (flag == 3) {
			dc.showDialog();
			if (key != null) {
				bbengine.getList(key, 1, false,cid);
			} else if (keys != null) {
				initData(keys, false,cid);
			} else {
				initData();
			}
			flag = 1;
		}
		System.gc();
		System.gc();
		System.gc();
	}
@Override
public void initDC() {
	dc = new BaoBeiDC(context, Application.getLayoutId(R.layout.baobei_list),this);
}
/**
 * Default query: the artist of the playing track if any, otherwise "音乐", always page 1 with the
 * current cid.
 */
@Override
public void initData() {
	// 搜索音乐
	if (!Utils.isNetworkValidate()) {
		Toast.makeText(context, "检测不到可用的网络\n请检查网络连接后重试..", Toast.LENGTH_SHORT).show();
		return;
	}
	if (Application.playManager.isPlaying() != null) {
		bbengine.getList(Application.playManager.isPlaying().artist, 1, false,cid);

	} else {
		bbengine.getList("音乐", 1, false,cid);
	}
	
}
public void initData(String[] key,boolean isFirst,String cid) {
	bbengine.getList(key, 1, isFirst,cid);
}
	public void setDCData(List<BaoBeiDescModel> baobeis){
		if(dc!=null){
			dc.setBaobeis(baobeis);
		}
	}
	//前进返回使用在宝贝描述时更新服务端写的数据
	public void setDCDatas(List<BaoBeiDescModel> baobeis){
		if(dc!=null){
			dc.setBaobeis(baobeis);
		}
	}
	public void setNoMore(){
	}
	public List<BaoBeiDescModel> getDCData(){
		return dc != null ? dc.getBaobeis():null;
	}
	public BaseAdapter getDcAdapter(){
		return dc != null ? dc.getAdapter():null;
	}
	
	/**
	 * Frees the category picker and drops the reference.
	 */
	void freeBBType() {
		if (typeDC != null) {
			typeDC.freeSelf();
			typeDC.dismissDialog();
		}
		typeDC = null;

	
	}

	/**
	 * The parameter only goes to stopThread. The field floor is untouched. Listeners and the
	 * adapter are detached and each row bitmap is recycled before the list is cleared, then dc is
	 * nulled so later messages skip the list branches.
	 */
	void freeBBList(int floor) {
		if (mode != null)
			mode = null;
		bbengine.stopThread(floor);// 线程停止
		if (dc != null && dc.getBaobeis() != null) 
		{

			dc.dismissDialog();
			dc.getMyList().setAdapter(null);
			dc.getMyList().setOnItemClickListener(null);
			dc.back.setOnClickListener(null);
			dc.home.setOnClickListener(null);
			dc.type.setOnClickListener(null);
			dc.search.setOnClickListener(null);
			dc.getMyList().removeAllViewsInLayout();
			for (int i = 0; i < dc.getBaobeis().size(); i++) 
			{
				if (dc.getBaobeis().get(i).getPic_bitmap() != null) 
				{
					dc.getBaobeis().get(i).getPic_bitmap().recycle();
				}
			}
			dc.removeAllViewsInLayout();
			dc.getBaobeis().clear();
		}
		dc = null;
	}

	/**
	 * Stops the engine thread, recycles the description bitmap and clears the image before
	 * dropping the screen.
	 */
	void freeBBDesc(int floor) {
		bbengine.stopThread(floor);
		if (descDC != null) {
			descDC.c = null;
			if (descDC.bitmap != null) {
				descDC.bitmap.recycle();
			}
			descDC.img.setImageBitmap(null);
			descDC.removeAllViewsInLayout();
		}
		descDC = null;
	}

	/**
	 * Destroys the web view, then removes all cookies and web storage through the shared
	 * CookieManager and WebStorage instances. The next buy screen therefore starts without the
	 * previous login session.
	 */
	void freeBBBuy() {
		if (buyDC != null) {
			if (buyDC.web != null) {
				buyDC.dismissDialog();
				buyDC.web.stopLoading();
				buyDC.web.clearCache(true);
				buyDC.web.clearHistory();
				buyDC.web.clearMatches();
				buyDC.web.clearFormData();
				buyDC.web.destroyDrawingCache();
				buyDC.web.destroy();
				CookieManager cm = CookieManager.getInstance();
				cm.removeAllCookie();
				WebStorage ws = WebStorage.getInstance();
				ws.deleteAllData();
				buyDC.web = null;
				buyDC.removeAllViewsInLayout();

			}
		}
		buyDC = null;
	}


	public void showNetworkError(BaseDC dc) {
		TlcyTipDialog dialog = new TlcyTipDialog(dc, context);
		dialog.setTitleText(context.getString(R.string.userTip));
		dialog.setMessageText(context.getString(R.string.loginerror));
		dialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
		dialog.show();
	}

	/**
	 * Acts only while clicks are enabled and always returns true. flag 2 leaves the manager. flag
	 * 1 leaves the manager from the list (floor 1 or 100) and otherwise returns to the list. flag
	 * 3 only handles leaving the picker.
	 */
	public boolean back() 
	{
		if (Application.dcEngine.isClickEnabled) 
		{
			if (flag == 2) 
			{
				Application.leaveManager();
				floor = 1;
				flag=1;
			} else if (flag == 1)
			{
				if (floor != 1 && floor != 100) 
				{
					if (floor == 2) 
					{
						backSubDC(dc);
					} else if (floor == 3) 
					{
						backSubDC(dc);
					} else if (floor == 4) 
					{
						backSubDC(dc);
					}

				} else 
				{
					Application.leaveManager();
					floor = 1;
				}
			} else if (flag == 3) 
			{
				// 点击分类的状态
				if (floor == 4) {
					backSubDC(dc);
				}

			}
		}
		return true;
	}

	/**
	 * Marks a location search. floor 100 makes onEnterEnd call getKey with this model.
	 */
	public void setSearchJiePangModel(JiePangLocationModel data) {
		type = 1;
		floor = 100;
	                 
		mode = data;
	}

	public void setSearchMusicMode(String name) {
		type = 2;
		// type 2 marks a music search, and key makes onEnterEnd and onBackSelfEnd query this name
		// first.
		this.name = name;
		// Only an empty name falls back to "音乐". A null name is kept, and the list then
		// queries as it would without this mode.
		if ("".equals(this.name)) {
			this.name = "音乐";
		}
		key = this.name;
	}

	/**
	 * With flag 2 the buy screen is the main screen, created on demand. Otherwise it is the list
	 * screen.
	 */
	@Override
	public BaseDC getMainDC() {
		BaseDC dc2=null;
		if(flag==2){
			if(buyDC==null){
				buyDC = new BaoBeiBuyDC(context,
						Application.getLayoutId(R.layout.baobei_buy), this);
			}
			dc2=buyDC;
		}else{
			if (dc == null) 
				dc = new BaoBeiDC(context, Application.getLayoutId(R.layout.baobei_list),
						this);
			dc2=dc;
		}
		
		return dc2;
	}
	/**
	 * Picks the screen by floor: 2 is the description, 3 is the buy screen, and anything else is
	 * the main screen.
	 */
	@Override
	public BaseDC getLastDC() {
		if(floor==2){
			if(descDC==null)
				descDC = new BaoBeiDescDC(context, Application.getLayoutId(R.layout.baobei_desc),this);
			return descDC;
		}else if(floor==3){
			if(buyDC==null)
				buyDC = new BaoBeiBuyDC(context, Application.getLayoutId(R.layout.baobei_buy),this);
			return buyDC;
		}else
			return getMainDC();
	}
	//从广告购买
	public void goToBuyFromPoster(BaoBeiDescModel bbdm){
		// flag 2 makes getMainDC return the buy screen and onEnterEnd log in with this item.
		this.bbdm = bbdm;
		this.flag=2;
		
	}
	public void setBBDescData(BaoBeiDescModel desc) {
		if(data!=null){
			if(descDC!=null)
				descDC.setBaobei(desc);
		}
	}
}
