/*
 * Drives a group-buy product screen stack by reacting to Handler messages. The stack has a main
 * list, a search list and a buy page loaded as a web URL, and floor records which one is on top (1
 * main, 2 buy from main, 3 search, 4 buy from search). Numbered messages carry list data, images,
 * search results and item URLs; each one updates the matching screen and refreshes its adapter.
 * Opening a buy page first checks account synchronization. When that is missing, flag and position
 * record the interrupted message so toNext can replay it, and the back handlers lower floor and
 * release the screen being left.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.ralnenix.Utils.Utils;
import com.ralnenix.dc.BaseDC;
import com.ralnenix.dc.JVGroupDC;
import com.ralnenix.dc.JVGroupSearchDC;
import com.ralnenix.dc.JvGroupBuyDC;
import com.ralnenix.engine.JVGroupEngine;
import com.ralnenix.model.BaoBeiDescModel;
import com.ralnenix.model.BaoBeiSearchTypeModel;
import com.ralnenix.model.JVGroupModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JVGroupManager extends BaseManager
{	
	/**
	 * Message code whose only effect is engine.stopThread(0).
	 */
	public static final int STOP_ALL = -1001;

	JVGroupEngine engine =null;
	public static boolean isFirst = true;//判断是否为第一次获取数据
	JVGroupDC jvDC = null;
	JvGroupBuyDC jvBuyDC = null;
	JVGroupSearchDC jvSearchDC = null;
	/**
	 * Static, so each new manager replaces the map seen by every instance.
	 */
	public static Map<String, String> imgs = null;
	public List<BaoBeiSearchTypeModel> data;//标记搜索类型
	/**
	 * Copy of the accumulated search results, refilled on each message 7 and re-added to the
	 * search list when it is entered again at floor 3.
	 */
	List<BaoBeiDescModel> store_data;//用来存储数据
	String []keys =null;
	/**
	 * Gates message 11: while false, no further search pages are requested.
	 */
	public boolean isMore = true;
	/**
	 * back(), getLastDC(), onEnterEnd, onEnterSelfEnd and onBackSelfEnd all branch on this, so
	 * each handler that opens a screen sets it before enterSubDC.
	 */
	int floor = 1;//记录处于第几层界面
	/**
	 * Index of the chosen item, in jvDC at floor 2 and in jvSearchDC at floor 4; message 3 and
	 * onEnterSelfEnd read it back.
	 */
	private int position = 0;
	private String key;
	BaoBeiDescModel model = null;
	/**
	 * -1 when nothing is pending; toNext sends this value as the message code, so it holds 2 or 8
	 * once a purchase has waited for synchronization.
	 */
	private int flag = -1;//记录同步淘宝帐号后需重新发送的消息
	public JVGroupManager(Context context)
	{
		super(context);
		engine = new JVGroupEngine(this, context);
		imgs = new HashMap<String, String>();
		data =new ArrayList<BaoBeiSearchTypeModel>();
		store_data = new ArrayList<BaoBeiDescModel>();
	}
	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case STOP_ALL:
			onBackDismissProgressDialogToStopAll();
			break;
		case MSG_ENTER_IN_END:
			onEnterEnd(1);
			break;
		case MSG_ENTER_SELF_END:
			onEnterSelfEnd();
			break;
		case MSG_BACK_OUT_END:
			onBackEnd();
			break;
		case MSG_BACK_SELF_END:
			onBackSelfEnd();
			break;
		// List load finished: arg1 of 1 shows the filled list, and any other value shows a
		// no-items toast.
		case 0:
			if(jvDC != null){
				jvDC.dismissDialog();
				if(msg.arg1 == 1){
					jvDC.getAdapter().notifyDataSetChanged();
					jvDC.getMyList().setVisibility(View.VISIBLE);
				}else{
					Toast.makeText(context, "暂无聚划算商品,请稍后重试..", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case 1://获取图片
			if(jvDC != null){
				if(msg.obj != null){
					// Skips image results whose index is beyond the current list, for example
					// after the data was cleared, but still refreshes the adapter.
					if(msg.arg1 < jvDC.getData().size()){
						jvDC.getData().get(msg.arg1).setPic_bitmap((Bitmap)msg.obj);
					}
					jvDC.getAdapter().notifyDataSetChanged();
				}
			}
			break;
		case 2://更新该条目并显示Alert执行购买动作
			if(!Utils.isNetworkValidate()){
				showNetworkError(jvDC);
			}else{
				// Kept so the buy page and a later toNext replay refer to the same row.
				position = msg.arg1;
				//判断是否已经同步如果没有做同步
				if(engine.isSynchronizeTaoBao()){
					floor = 2;
					jvBuyDC = new JvGroupBuyDC(context,Application.getLayoutId(R.layout.jv_group_buy),this);
					enterSubDC(jvBuyDC);
				}else{
					Toast.makeText(context, "尚未同步淘宝帐号,\n请同步淘宝帐号", Toast.LENGTH_SHORT).show();
					// Lets toNext resend message 2 with the same position once synchronization
					// completes.
					flag = 2;
					Application.settingSynManager.toTaoBaoSys(3);
					Application.toManager(Application.TO_SETTING_SYN_FROMBAOBEI);
				}
			}
			break;
		case 3://load bought web
			if(!Utils.isNetworkValidate()){
				showNetworkError(jvBuyDC);
			}else{
				if(msg.obj != null){
					String sid = Configs.TAOBAO_SID_DEFAULT;
					// Built from the item id of jvDC row position plus the default sid, ttid and
					// device IMEI/IMSI, so jvDC must still hold that row.
					String url = "http://a.m.taobao.com/i"+jvDC.getData().get(position).getItem_id()
							+".htm" +"?sid="+sid+"&ttid="+BaoBeiManager.ttid+"&imei="+Utils.getIMEI()
							+"&imsi="+Utils.getIMSI()+"&tg_key=small_index_"+jvDC.getData().get(position).getItem_id();
					jvBuyDC.loadURL(url);
				}else{
					jvBuyDC.dismissDialog();
					Toast.makeText(context, "获取失败..", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 4:
			if(jvDC != null){
				// Opens the search screen over the main list; floor 3 makes back() return to jvDC.
				jvSearchDC = new JVGroupSearchDC(context, Application.getLayoutId(R.layout.jv_group_search_list), this);
				floor = 3;
				enterSubDC(jvSearchDC);
			}
			break;
		case 5:
			// The group purchase has ended, but the buy page still loads the item's own click URL
			// when a session sid is stored.
			Toast.makeText(context, "此商品团购已结束,无法参加团购..", Toast.LENGTH_LONG).show();
			if(jvBuyDC != null){
				jvBuyDC.dismissDialog();
			}
				if(jvDC!= null){
					if(jvDC.getData() != null){
						if(jvDC.getData().size() > position){
							if(msg.obj != null){
								BaoBeiDescModel bbmd = (BaoBeiDescModel)msg.obj;
								SharedPreferences sp = context.getSharedPreferences("UserSession", Context.MODE_APPEND);
								String sid = sp.getString("sid", "");
								if(sid != null && !sid.trim().equals("")){//登陆
									String url = bbmd.getClick_url();
									// Query start depends on the link: one ending in .jhtml gets
									// "?sid=…", any other gets "&sid=…".
									if(url.endsWith(".jhtml")){
										url += "?sid="+Configs.TAOBAO_SID_DEFAULT;
									}else{
										url += "&sid="+Configs.TAOBAO_SID_DEFAULT;
									}								
									url +="&imsi="+Utils.getIMSI();
									url +="&imei="+Utils.getIMEI();
									url +="&ttid="+BaoBeiManager.ttid;
									jvBuyDC.loadURL(url);
								}
							}else{
								jvBuyDC.showTipDialog("淘宝暂时无此商品页面信息..");
							}
						}
					}
				}
			break;
		case 6:
			if(!Utils.isNetworkValidate()){
				showNetworkError(jvSearchDC);
			}else{
				if(jvSearchDC != null){
					jvSearchDC.showDialog();
					// Clears old results on screen and in data, then requests page 1 for the new
					// key from msg.obj; message 11 reuses key for later pages.
					jvSearchDC.getData().clear();
					jvSearchDC.getAdapter().notifyDataSetChanged();
					key = (String)msg.obj;
					data.clear();
					engine.getBaoBeiSearchList(key,1, true,"0");
				}
			}
			break;
		case 7:
			if(jvSearchDC != null){
				// Missing or empty results show a no-results tip and leave the list untouched.
				if(jvSearchDC.getData() == null || msg.obj == null || ((List<BaoBeiDescModel>)msg.obj).size() <= 0){
					jvSearchDC.dismissDialog();
					jvSearchDC.showTipDialog("没有相应结果");
				}else{
					jvSearchDC.getData().addAll((List<BaoBeiDescModel>)msg.obj);
					jvSearchDC.dismissDialog();
					jvSearchDC.getAdapter().notifyDataSetChanged();
					// Mirrors the whole accumulated list, not only the page just received.
					store_data.clear();
					store_data.addAll(jvSearchDC.getData());
				}
			}
			break;
		case 8://更新该条目并显示Alert执行购买动作
			if(jvSearchDC != null){
				if(jvSearchDC.getData() != null){
					// Same flow as message 2 but for a search row; model keeps that item so
					// onEnterSelfEnd can convert its URL at floor 4.
					if(jvSearchDC.getData().size() > msg.arg1){
						position = msg.arg1;
						model = jvSearchDC.getData().get(position);//进行同步校验
						//判断是否已经同步如果没有做同步
						if(engine.isSynchronizeTaoBao()){
							floor = 4;
							jvBuyDC = new JvGroupBuyDC(context,Application.getLayoutId(R.layout.jv_group_buy),this);
							enterSubDC(jvBuyDC);
						}else{
							Toast.makeText(context, "尚未同步淘宝帐号,\n请同步淘宝帐号", Toast.LENGTH_SHORT).show();
							// toNext will resend message 8 with the same position.
							flag = 8;
							Application.settingSynManager.toTaoBaoSys(3);
							Application.toManager(Application.TO_SETTING_SYN_FROMBAOBEI);
						}
					}
				}
			}
			break;
		case 9:// 加载图片
			if(jvSearchDC != null){
				if(jvSearchDC.getAdapter() != null){
					if(msg.obj != null){
						if(msg.arg1 < jvSearchDC.getData().size()){
							jvSearchDC.getData().get(msg.arg1).setPic_bitmap((Bitmap) msg.obj);
						}
						jvSearchDC.getAdapter().notifyDataSetChanged();
					}
				}
			}
			break;
		case 11:
			if(jvSearchDC != null){
				if(isMore){
					jvSearchDC.showDialog();
					// arg1 is the page number to fetch for the current key.
					engine.getBaoBeiSearchList(key, msg.arg1,true,"0");
				}
			}
			break;
		// Synchronization was found missing after the buy page opened: the page is cleared and
		// flag 2 is set so toNext replays the main-list purchase.
		case 13:
			if(jvBuyDC != null){
				jvBuyDC.dismissDialog();
				jvBuyDC.clearSelf();
			}
			Toast.makeText(context, "尚未同步淘宝帐号,\n请同步淘宝帐号", Toast.LENGTH_SHORT).show();
			flag = 2;
			Application.settingSynManager.toTaoBaoSys(3);
			Application.toManager(Application.TO_SETTING_SYN_FROMBAOBEI);
			break;
		// Converted URL for a search item. A null click URL shows a retry toast, and otherwise the
		// same ? or & parameter rule as message 5 applies.
		case 10:
				if(jvBuyDC != null){
					jvBuyDC.dismissDialog();
					if(msg.obj == null){
						jvBuyDC.showTipDialog("淘宝暂时无此商品页面信息..");
					}else{
						BaoBeiDescModel bbmd = (BaoBeiDescModel)msg.obj;
						SharedPreferences sp = context.getSharedPreferences("UserSession", Context.MODE_APPEND);
						String sid = sp.getString("sid", "");
						if(sid != null && !sid.trim().equals("")){//登陆
							String url = bbmd.getClick_url();
							if(url == null){
								Toast.makeText(context, "请稍后重试..", Toast.LENGTH_SHORT).show();
							
							}else{
								if(url.endsWith(".jhtml")){
									url += "?sid="+Configs.TAOBAO_SID_DEFAULT;
								}else{
									url += "&sid="+Configs.TAOBAO_SID_DEFAULT;
								}								
								url +="&imsi="+Utils.getIMSI();
								url +="&imei="+Utils.getIMEI();
								url +="&ttid="+BaoBeiManager.ttid;
								jvBuyDC.loadURL(url);
							}
						}
					}
				}
			break;
		case 110:
			back();
			break;
		case 120:
			quitToMainDC();
			break;
		default:
			break;
		}
	}
	/**
	 * 接受取消任务命令
	 */
	private void onBackDismissProgressDialogToStopAll(){
		engine.stopThread(0);
	}
	/**
	 * 退出到主界面时释放资源
	 */
	private void onQuitToMainEnd(){
		// Stops engine work first, then recycles each loaded main-list bitmap to free its memory
		// before the list is dropped; all state returns to floor 1 with nothing pending.
		engine.stopThread(0);
		if(jvDC != null){
			jvDC.dismissDialog();
			if(jvDC.getData() != null){
				for(int i=0;i<jvDC.getData().size();i++){
					if(jvDC.getData().get(i).getPic_bitmap() != null){
						jvDC.getData().get(i).getPic_bitmap().recycle();
						jvDC.getData().get(i).setPic_bitmap(null);
					}						
				}
				jvDC.getData().clear();
				jvDC.setData(null);
			}
			jvDC = null;
		}
		if(jvSearchDC != null){
			jvSearchDC.dismissDialog();
			jvSearchDC.getData().clear();
			jvSearchDC = null;
		}
		if(jvBuyDC != null){
			jvBuyDC.dismissDialog();
			jvBuyDC.clearSelf();
			jvBuyDC = null;
		}
		floor = 1;
		flag = -1;
		position = 0;
	}
	/**
	 * 同步淘宝帐号后继续之前的任务
	 */
	public void toNext(){
		// Replays the saved message code with position as arg1.
		sendMessage(obtainMessage(flag, position, 0));
	}
	@Override
	public void initDC()
	{
		
	}
	@Override
	public void initData()
	{
		
	}
	/**
	 * 进入回应
	 */
	private void onEnterEnd(int page){
		if(!Utils.isNetworkValidate()){
			showNetworkError(jvDC);
		}else{
			// Only the main list loads data here; entering at other floors does nothing.
			if(floor == 1){
				jvDC.showDialog();
				engine.getList(jvDC.getData());
			}
		}
	}
	/**
	 * 测试网络连接
	 */
	public void toConnTest(){
		// Runs a list request into a throwaway list that is cleared as soon as getList returns.
		List<JVGroupModel> data = new ArrayList<JVGroupModel>();
		engine.getList(data);
		data.clear();
	}
	/**
	 * 处理自备数据页面的进入
	 */
	private void onEnterSelfEnd(){
		if(!Utils.isNetworkValidate()){
			Toast.makeText(context, "检测不到可用的网络\n请检查网络连接后重试..", Toast.LENGTH_SHORT).show();
		}else{
			// Runs once a sub-screen has entered: floor 2 loads group data for the row at
			// position, 3 restores stored search results, 4 converts the search item's URL.
			switch (floor) {
			case 2:
				jvBuyDC.showDialog();
				engine.getInGroup(jvDC.getData(),position);
				break;
			case 3://不需要更新数据
				if(store_data != null && store_data.size() > 0){
					jvSearchDC.getData().addAll(store_data);
					jvSearchDC.showTheLastData();
				}
				break;
			case 4://点击从获取数据源后中获取url进行替换(同步成功)
				if(model != null){
					if(jvBuyDC != null){
						jvBuyDC.showDialog();
						engine.convertUrl(model);
					}
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 主界面返回事件
	 */
	@Override
	public boolean back()
	{
		// Floors 2 and 3 sit over the main list and floor 4 over the search list; floor 1 leaves
		// the manager. The result is always true.
		if(floor == 1){
			Application.leaveManager();
		}else if(floor == 2){
			backSubDC(jvDC);
		}else if(floor == 3){
			backSubDC(jvDC);
		}else if(floor == 4){
			backSubDC(jvSearchDC);
		}
		return true;
	}

	@Override
	public BaseDC getMainDC()
	{
		if (jvDC == null)
			jvDC = new JVGroupDC(context, Application.getLayoutId(R.layout.jv_group_list), this);
		return jvDC;
	}

	@Override
	public BaseDC getLastDC()
	{
		// Only floors 1 and 3 have a screen to restore; buy pages at floors 2 and 4 give null.
		return floor == 1 ? getMainDC() : floor == 3 ? jvSearchDC : null;

	}
	
	public void showNetworkError(BaseDC dc){
		// Without a screen to host a dialog, the error falls back to a toast.
		if(dc == null){
			Toast.makeText(context, "当前没有可用网络,请连接网络后重试..", Toast.LENGTH_LONG).show();
		}else{
			TlcyTipDialog dialog = new TlcyTipDialog(dc, context);
			dialog.setTitleText(context.getString(R.string.userTip));
			dialog.setMessageText(context.getString(R.string.loginerror));
			dialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
			dialog.show();
		}
	}	
	/**
	 * 处理自备数据页面的退出
	 */
	private void onBackSelfEnd(){
		// Stops engine work, releases the screen just left and lowers floor: leaving floor 4
		// returns to the search list (3), and leaving 2 or 3 returns to the main list (1).
		engine.stopThread(0);
		if(floor == 2){
			if(jvBuyDC != null){
				jvBuyDC.dismissDialog();
				jvBuyDC.clearSelf();
			}
			jvBuyDC = null;
			floor = 1;
		}else if(floor == 3){
			if(jvSearchDC != null){
				jvSearchDC.getData().clear();
				jvSearchDC.dismissDialog();
			}
			jvSearchDC = null;
			floor = 1;
		}else if(floor == 4){
			if(jvBuyDC != null){
				jvBuyDC.clearSelf();
				jvBuyDC.dismissDialog();
			}
			jvBuyDC = null;
			floor = 3;
		}
	}
	/**
	 * 接受返回处理事件
	 */
	private void onBackEnd(){
		onQuitToMainEnd();
	}
}
