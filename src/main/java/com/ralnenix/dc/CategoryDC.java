/*
 * Drives one Android screen that browses a tree of CategoryModel nodes, whose children are
 * sub-categories, favorites or ProgramModel songs, and turns user actions into numbered Messages
 * for the BaseManager in manager. onDataReceived takes a node, stores it in model and rebuilds the
 * layout and the adapter: category rows, favorites with check boxes, songs, or search results.
 * Click, item-click and long-click handlers read model, tModel and the child rows' checked flags,
 * often through confirmation dialogs that total file sizes and coin costs against Configs.coin
 * before sending. getIndexData fills the letter side index, whose taps and drags scroll whichever
 * list is visible. The static fields firstPosition and isLoginFordownload carry a list position
 * across a trip to the login screen, and onShow consumes them.
 */
package com.ralnenix.dc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.engine.ImageLoader;
import com.ralnenix.manager.BaseManager;
import com.ralnenix.manager.CategoryManager;
import com.ralnenix.model.CategoryModel;
import com.ralnenix.model.Model;
import com.ralnenix.model.ProgramModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;
import com.ralnenix.widget.ScroListView;
import com.ralnenix.widget.TitleAutoScrollTextView;
import com.ralnenix.widget.TlcyDialog;
import com.ralnenix.widget.TlcyTipDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the single listener for the buttons, for the list rows, and for the row images, check
 * boxes and MV buttons that the adapters wire to CategoryDC.this. It also handles the progress
 * dialog's cancel and a dialog button that sends code 2.
 */
public class CategoryDC extends BaseDC implements AdapterView.OnItemClickListener, DialogInterface.OnCancelListener, DialogInterface.OnClickListener, View.OnLongClickListener, ScroListView.OnScroListener {
	
	/**
	 * Replaced on every onDataReceived; refreshList redraws through it, so a new model must come
	 * with a new or notified adapter.
	 */
	public BaseAdapter myAdapter;
	ListView listView = null;
	ListView searchResult= null;
	/**
	 * The node on screen. The inner adapters read this field directly rather than keeping their
	 * own copy, so replacing it changes what every adapter draws.
	 */
	public CategoryModel model;
	/**
	 * Static, so it is shared by every instance. It holds Configs.favoritesRootId while the
	 * favorites list is open and "" after the root or a plain category is shown, and the song
	 * layout hides its collect button while it is set.
	 */
	public static String favorite = "";
	/**
	 * True while listView is being scrolled. The scroll listener clears it when scrolling goes
	 * idle, and onItemClick clears it too.
	 */
	private boolean visible;
	boolean isSearch;
	/**
	 * Parallel to indexList: entry i is the row in the song list where letter indexList[i] first
	 * appears.
	 */
	private List<Integer> positionList=new ArrayList<Integer>();
	private List<String>  indexList = new ArrayList<String>();
	
	/**
	 * Field initializers run after super(...) in the constructor returns, so this lookup sees the
	 * views that BaseDC's constructor set up.
	 */
	public Button back = (Button)findViewById(R.id.back); 
	public Button home;
	
	Button allButton;
	Button fourthButton;
	public Button bangdan;
	public Button zhuangji;
	public Button shipin;
	public Button geshou;
	public Button gequ;
	Button addToListButton;
	Button addSelButton;
	Button myFavorButton;
	/**
	 * Static so that it outlives this instance while the login screen is shown. The download
	 * button sets it, and onShow scrolls searchResult back to it.
	 */
	private  static int firstPosition =0; 	// 首个选中项的位置
	
	TlcyTipDialog alert;
	TlcyDialog downAlert;
	TlcyTipDialog playAlert,mvAlert,loginAlert,favorAlert;
	
	public EditText scEditText;
	Spinner scSpinner;
	
	/**
	 * Set by either showLogin dialog when the user agrees to log in. The search button clears it,
	 * and so does onShow after restoring the position.
	 */
	private static boolean isLoginFordownload=false;
	public RelativeLayout category;
	public RelativeLayout searchLayout;
	ProgressDialog dialog;

	public TitleAutoScrollTextView titleAutoTextView;
	public ImageView titleImage;
	public ProgramModel tModel;
	RelativeLayout menuLayout;
	
	/**
	 * Recomputed only in the non-root, non-song branch of onDataReceived.
	 */
	boolean isFavories = false;
	/**
	 * Set through setTop. While true the favorite button stays invisible, whichever layout
	 * onDataReceived picks.
	 */
	private boolean isTop;
	private	ScroListView index;
	
	/**
	 * Wires every button to onClicked and fixes their labels, builds the search spinner and the
	 * progress dialog, and sets the scrolling title. It also hooks the letter index to the two
	 * lists. The list adapters are created later, in onDataReceived.
	 */
	public CategoryDC(Context context, int viewId, BaseManager manager, String Title) {
		
		super(context, viewId, manager);
		back.setTypeface(getTypeFace());
		back.setText("返回");
		back.setOnClickListener(this);
		
		home = (Button)findViewById(R.id.home); 
		home.setTypeface(getTypeFace());
		home.setText("首页");
		home.setOnClickListener(this);
		//首页，我的收藏，搜索，返回按钮
		
		findViewById(R.id.cgMyFavor).setOnClickListener(this);
		Button Search=	(Button)findViewById(R.id.cgScButton);
		Search.setOnClickListener(this);
//全选反选按钮	
		allButton= (Button)findViewById(R.id.cgAllSelButton);
		allButton.setOnClickListener(this);
		fourthButton = (Button) findViewById(R.id.cgResSelButton);
		fourthButton.setOnClickListener(this);
		
		searchResult = (ListView) findViewById(R.id.search_result);
		searchResult.setOnItemClickListener(this);
		searchResult.setLongClickable(false);
		searchResult.setFocusable(false);
//导航栏		
		headbtnLayout = (RelativeLayout)findViewById(R.id.headbtnLayout);
		bangdan= (Button)findViewById(R.id.bangdan);
		bangdan.setOnClickListener(this);
		
		zhuangji= (Button)findViewById(R.id.zhuanji);
		zhuangji.setOnClickListener(this);
		
		shipin= (Button)findViewById(R.id.mv);
		shipin.setOnClickListener(this);
		
		geshou= (Button)findViewById(R.id.geshou);
		geshou.setOnClickListener(this);
		
		gequ= (Button)findViewById(R.id.gequ);
		gequ.setOnClickListener(this);
		
		addToListButton = (Button)findViewById(R.id.cgAddButton);
		addToListButton.setOnClickListener(this);
		addSelButton = (Button)findViewById(R.id.cgDelSelButton);
		addSelButton.setOnClickListener(this);
		
		myFavorButton = (Button)findViewById(R.id.cgMyFavor);
		myFavorButton.setTypeface(getTypeFace());
		// Only skin 0 swaps in this drawable; other skins keep the background the layout gives the
		// button.
		if(Configs.skin==0){
		myFavorButton.setBackgroundResource(R.drawable.wodeshoucang);
		}
		myFavorButton.setText("我的收藏");
		myFavorButton.setOnClickListener(this);
		
		scEditText=(EditText)findViewById(R.id.cgScEdit);
		// Search text is capped at 20 characters, on top of the blank and '#' checks made when the
		// search button is pressed.
		scEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)}); 
		
		scSpinner=(Spinner)findViewById(R.id.cgScSpinner);
		// Four search-by options from string resources, shown in this fixed order.
		ArrayAdapter<String> scadapter=new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item);
		scadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		scadapter.add(context.getString(R.string.cgScBy1));
		scadapter.add(context.getString(R.string.cgScBy2));
		scadapter.add(context.getString(R.string.cgScBy3));
		scadapter.add(context.getString(R.string.cgScBy4));
		scSpinner.setAdapter(scadapter);
		scSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The selected item view comes from simple_spinner_item, which is a TextView, so
				// the cast holds. It is restyled on each selection because the adapter uses the
				// platform layout unchanged.
				TextView textView=(TextView)view;
				textView.setTextSize(14);
				if(Configs.skin==0){
				textView.setTextColor(Color.rgb(33, 0, 0));
				}
				else{
					textView.setTextColor(Color.WHITE);
				}
				textView.setGravity(Gravity.CENTER);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		category=(RelativeLayout)findViewById(R.id.categroy);
		searchLayout=(RelativeLayout)findViewById(R.id.cgSearchLayout);
		menuLayout=(RelativeLayout)findViewById(R.id.cgBottonLayout);
		
				
		listView=(ListView)findViewById(R.id.listview); 
		listView.setOnItemClickListener(this);
		listView.setLongClickable(false);
		listView.setFocusable(false);
		// Cancelling this dialog calls onCancel below, which tells the CategoryManager.
		dialog=new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.cgWaiting));
		dialog.setOnCancelListener(this);
		
		titleAutoTextView=(TitleAutoScrollTextView)findViewById(R.id.titleTCLScroll);
		titleImage=(ImageView)findViewById(R.id.titleImage);
		titleAutoTextView.setText(Title);
		// init comes before startScroll here and in setTitle; the same pair is repeated whenever
		// the title text changes.
		titleAutoTextView.init();
		titleAutoTextView.startScroll();
		
		allButton.setTypeface(getTypeFace());
		allButton.setText("全选");
		
		fourthButton.setTypeface(getTypeFace());
		fourthButton.setText("反选");
		
		addSelButton.setTypeface(getTypeFace());
		addSelButton.setText("下载");
		
		Search.setTypeface(getTypeFace());
		Search.setText("搜索");
    
		// The letter column. Its rows come from indexList once onDataReceived shows a model with
		// isShowIndex set.
		index=(ScroListView)findViewById(R.id.listViewIndex);
		index.setDividerHeight(0);
		index.setVerticalScrollBarEnabled(false);
		index.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int indexNum, long id) {
				// indexNum is a row in the letter column, and positionList has the same order, so
				// get(indexNum) is the song row that starts that letter.
				System.out.println("indexNum " + indexNum+" :"+positionList.get(indexNum));
					// Jumps whichever list is on screen: searchResult when search results are
					// shown, listView otherwise.
					if(searchResult.getVisibility()!=View.VISIBLE){
						listView.setSelectionFromTop(positionList.get(indexNum), 0);
					}else{
						searchResult.setSelectionFromTop(positionList.get(indexNum), 0);
					}
			}
			
		});
		// Dragging along the index reaches onScro, which runs the same jump through
		// indexChangeList.
		index.setOnScroListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any state other than idle, whether touch-scroll or fling, marks the list as
				// moving.
				visible = true;
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					visible = false;
					}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, final int totalItemCount) {
				if(visible){
					if (indexList != null) {
					if (indexList.size() - 1 - 5 < firstVisibleItem) {
						} else {
						
					 }
				  }
				}
			}
			
		});
	
	}

	/**
	 * Builds a new dialog on each call. On OK it opens the login manager and sets
	 * isLoginFordownload so that onShow can restore the search list position afterwards; the
	 * cancel button gets no listener.
	 */
	public void showLogin(){
		loginAlert=new TlcyTipDialog(this, context);
		loginAlert.setTitleText(context.getString(R.string.userTip));
		loginAlert.setMessageText(context.getString(R.string.cgDwLogin));
		loginAlert.setPositiveMethod(context.getString(R.string.userOK), context.getString(R.string.userCancel), new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				Application.toManager(Application.TO_LOGIN);
				loginAlert.cancleDialog();
				isLoginFordownload=true;
			}
			}, null);
			if(!loginAlert.isShowing()){
				loginAlert.show();
			}
	
	}
	/**
	 * Same flow as showLogin(), but the message includes the coin price passed in, for example 5
	 * when one paid download costs 5.
	 */
	public void showLogin(final int coin){
		
		loginAlert=new TlcyTipDialog(this, context);
		loginAlert.setTitleText(context.getString(R.string.userTip));
		loginAlert.setMessageText("本节目下载需"+coin+"个天籁点，您目前尚未登录，是否现在登录?");
		loginAlert.setPositiveMethod(context.getString(R.string.userOK), context.getString(R.string.userCancel), new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				Application.toManager(Application.TO_LOGIN);
				loginAlert.cancleDialog();
				isLoginFordownload=true;
			}
			}, null);
			if(!loginAlert.isShowing()){
				loginAlert.show();
			}
	
	}
	/**
	 * The OK button sends code 10 with tModel, not m, so callers store the program in tModel
	 * first, as the MV button and onItemClick do before calling this.
	 */
	private void showMv(final ProgramModel m){
		mvAlert=new TlcyTipDialog(this, context);
		mvAlert.setTitleText(context.getString(R.string.userTip));
		mvAlert.setPositiveMethod(context.getString(R.string.userOK), context.getString(R.string.userCancel), new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				manager.sendMessage(manager.obtainMessage(10, tModel));
				mvAlert.cancleDialog();
			}
			}, null);
			
			if(!mvAlert.isShowing()){
				mvAlert.setMessageText(m.name+"\n"+context.getString(R.string.typeMV)+"文件 "+m.mvsize+"K, "+context.getString(R.string.cgDwMVConfirm));
				mvAlert.show();
			}
	}
	@Override
	public void onClicked(final View v) {	
	// Select all and invert only touch the checked flags; the redraw comes from refreshList, even
	// when child is null.
	if(v.getId()==R.id.cgAllSelButton){	
		if (model.child != null) {
			for (int i=0;i<model.child.size();i++) {
				model.child.get(i).checked=true;
				}
			}
			refreshList();
		}
		else if(v.getId()==R.id.cgResSelButton){			
			if (model.child != null) {
				for (int i=0;i<model.child.size();i++) {
					model.child.get(i).checked=!model.child.get(i).checked;
					}
				}
				refreshList();
			}
			else if(v.getId()==R.id.cgMyFavor){			
				// At the top level, meaning the configured root id or any direct child of
				// rootmodel, it sends code 3 with no payload. Anywhere else it sends code 4 with
				// the current node.
				if(Configs.categoryRootId.equals(model.id)||isRootId(model.id)){
				manager.sendEmptyMessage(3);
				}else{
				manager.sendMessage(manager.obtainMessage(4, model));
				}
			}
			else if(v.getId()==R.id.cgDelSelButton){
				//下载或删除操作
				int sele = 0;
				if (model.child != null) {
					for (Model m : model.child) {
						if(m.checked) {
							sele++;
							if(sele==1){
								firstPosition=model.child.indexOf(m);
							}
						}
					}
				}
				// In the favorites list the same button deletes. After a confirmation it sends
				// code 5 with the whole model, and the checked flags mark which entries are meant.
				if(model.id.equals(Configs.favoritesRootId)) {//收藏的删除操作
					if(sele==0) {
						showAlert(context.getString(R.string.cgFavorDelSele));
						return;
					}
					final TlcyTipDialog dialog=new TlcyTipDialog(this, context);
					dialog.setMessageText(context.getString(R.string.downloadconfirm));
					dialog.setPositiveMethod(context.getString(R.string.userOK), context.getString(R.string.userCancel), new View.OnClickListener(){

						@Override
						public void onClick(View view) {
							dialog.cancleDialog();
							manager.sendMessage(manager.obtainMessage(5, model));
						}
						}, null);
						dialog.show();
				}
				else {//下载操作
					if(sele==0) {
						showAlert(context.getString(R.string.cgDownAddSele));
						return;
					}
					// MV-only lists total the MV size of checked rows and the coin price of the
					// checked ones that are not free. Example: checked MVs of 3000K (free) and
					// 2000K (5 coins) give mvSize 5000 and count 5. With Configs.coin 3 the
					// recharge tip shows; with 10 the confirm dialog shows.
					if(model.childOnlyMV) {
						long mvSize=0;
						int count=0;
						for(Model m: model.child){
							ProgramModel pm=(ProgramModel)m;
							if(pm.checked){
								mvSize+=pm.mvsize;
								if(!pm.mv_is_free){
									count+=pm.mv_coin;
								}
							}
						}
						if(count>0){
							if(count>Configs.coin){
								showRemainderCoinLackTip(count);
							}else{
								final TlcyTipDialog d=new TlcyTipDialog(this, context);
								d.setTitleText(context.getString(R.string.userTip));
								String title=context.getString(R.string.typeMV)+"总 "+mvSize+"K\n"+"您的账户当前余额为"+Configs.coin+"个天籁点,\n本次下载需"+count+"个天籁点,是否确认使用?";
								d.setMessageText(title);
								d.setPositiveMethod(context.getString(R.string.userOK), context.getString(R.string.userCancel), new View.OnClickListener(){
									@Override
									public void onClick(View view) {
										d.cancleDialog();
										
										// Sets type 3 on every child, checked or not; the checked
										// flags still tell which rows were chosen.
										for(Model m : model.child) {
											ProgramModel pm=(ProgramModel)m;
											pm.type=3;
										}
										
										// Code 11 carries type 3 in arg1 and the model as payload;
										// the price is only shown in the dialog.
										manager.sendMessage(manager.obtainMessage(11, 3, 0, model));
									}
								}, null);
								d.show();
							}
						}else{
							// When every checked MV is free, showMvSizeDialog asks for size
							// confirmation and then sends code 6.
							showMvSizeDialog(mvSize);
						}
					}
					else {
						// Totals two sizes over the checked rows: smallsize for the first format
						// and largesize for MP3.
						long macSize=0,mp3Size=0;
						for(Model m : model.child) {
							ProgramModel pm=(ProgramModel)m;
							if(pm.checked){
								macSize+=pm.smallsize;
								mp3Size+=pm.largesize;
							}
						}
						
						// A format row is offered only when its total is above zero, so the list
						// can have two, one or no rows.
						String[] items;
						if(macSize>0&&mp3Size>0){
							items=new String[]{context.getString(R.string.typeMac)+":"+macSize+"K",context.getString(R.string.typeMp3)+":"+mp3Size+"K"};
						}else{
							if(macSize>0){
								items=new String[]{context.getString(R.string.typeMac)+":"+macSize+"K"};
							}else if(mp3Size>0){
								items=new String[]{context.getString(R.string.typeMp3)+":"+mp3Size+"K"};
							}else{
								items=new String[]{};
							}
						}
						
						downAlert=new TlcyDialog(context);
						downAlert.setTitleText(context.getString(R.string.cgDwonSelectTip));
						downAlert.setOnlyOkPositiveMethod("1", null);
						// 1 when the first row is the mac row, 0 when there is no mac row and row
						// 0 is MP3.
						final int macRows = macSize > 0 ? 1 : 0;
						downAlert.setItems(items, new AdapterView.OnItemClickListener(){
							@Override
							public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
								int type;
								int count = 0;
								// The mac row, when offered, maps to type 1 and charges mac_coin, the
								// MP3 row to type 2 and charges mp3_coin. Only checked, non-free items
								// add to the count. Any other row gives type 3.
								position += 1 - macRows;
								// Example: macSize 0 and mp3Size 800 give a single MP3 row;
								// tapping it gives position 0, which becomes 0 + 1 - 0 = 1, so
								// type 2 and mp3_coin pricing apply.
								if (position == 0) {
									type=1;
									for(Model m : model.child) {
										ProgramModel pm=(ProgramModel)m;
										pm.type=type;
										if(pm.mac_is_free==false && pm.checked){
											count += pm.mac_coin;
										}
									}
								}
								else if (position == 1) {
									type=2;
									for(Model m : model.child) {
										ProgramModel pm=(ProgramModel)m;
										pm.type=type;
										if(pm.mp3_is_free==false && pm.checked){
											count += pm.mp3_coin;
										}
									}
								}
								else {
									type=3;
									for(Model m : model.child) {
										ProgramModel pm=(ProgramModel)m;
										pm.type=type;
									}
								}
								// Price check after the dialog closes. Example: count 8 with
								// Configs.coin 5 opens the recharge tip, count 3 opens the coin
								// confirmation that sends code 11, and count 0 sends code 6 at
								// once with the type in arg1.
								downAlert.dismiss();
								if(count>Configs.coin){
									showRemainderCoinLackTip(count);
								}else if(count>0){
									showCountCoinTip(11,count,type);
								}else{
									manager.sendMessage(manager.obtainMessage(6, type, count, model));
								}
							}
						});
						downAlert.show();
					}
				}
			}
			else if(v.getId()==R.id.cgScButton) {//搜索按钮
				// A new search drops any login-restore state and the stored first position.
				isLoginFordownload=false;
				firstPosition =0;
				// Rejects a query that is empty after trimming, or one containing '#'. The message
				// below sends the untrimmed text followed by "#3".
				if(scEditText.getEditableText().toString().trim().length()<1) {
					showAlert(context.getString(R.string.cgScTip1));
					return;
				}
				if (scEditText.getEditableText().toString().indexOf("#")!=-1) {
					showAlert(context.getString(R.string.cgScTip2));
					return;
				}
				setTitle(scEditText.getEditableText().toString());
				manager.sendMessage(manager.obtainMessage(7, scEditText.getEditableText().toString()+"#3"));
			}
			else if(v.getId()==R.id.cg1ItemImg || v.getId()==R.id.cg1NUllImageView) {
				// The tag is the row position that CgAdapter set on the image. Code 8 also carries
				// the row's top offset, which is the pair setListViewSelection takes.
				int postion=(Integer)v.getTag();
				manager.sendMessage(manager.obtainMessage(8, postion, ((View)v.getParent()).getTop(), model.child.get(postion)));
			}
			else if (v.getId()==R.id.cg2ItemCheck) {
				//选择下载
				ProgramModel m=(ProgramModel)v.getTag();
				m.checked=!m.checked;
				refreshList();
			}
			else if(v.getId()==R.id.cg2ItemMV) {//播放MV按钮
				// tModel is stored first because showMv and the code 13 confirmation both send
				// tModel. Free MVs go straight to showMv. If the price exceeds the balance, for
				// example mv_coin 6 against Configs.coin 4, a recharge prompt sends code 12. A
				// positive price asks for confirmation and sends code 13 with arg1 3 and the price
				// in arg2.
				ProgramModel m=(ProgramModel)v.getTag();
				tModel = m;
				if(m.mv_is_free){
					showMv(m);
				}else if(m.mv_coin>Configs.coin){
					final TlcyTipDialog d=new TlcyTipDialog(this, context);
					d.setTitleText(context.getString(R.string.userTip));
					d.setMessageText("您的账户当前余额为"+Configs.coin+"个天籁点,\n本节目下载需"+m.mv_coin+"个天籁点,\n账户余额不足,是否立即充值?");
					d.setPositiveMethod(context.getString(R.string.userOK), context.getString(R.string.userCancel), new View.OnClickListener(){
						@Override
						public void onClick(View view) {
							manager.sendEmptyMessage(12);
							d.cancleDialog();
						}
						}, null);
					d.show();
				}else if(m.mv_coin!=0&&m.mv_is_free==false){
						final TlcyTipDialog d=new TlcyTipDialog(this, context);
						d.setTitleText(context.getString(R.string.userTip));
						String msg=m.name+":"+context.getString(R.string.typeMV)+" "+m.mvsize+"K,"+"您的账户当前余额为"+Configs.coin+"个天籁点,本节目下载需"+m.mv_coin+"个天籁点,是否确认使用?";
						d.setMessageText(msg);
						d.setPositiveMethod(context.getString(R.string.userOK), context.getString(R.string.userCancel), new View.OnClickListener(){
							@Override
							public void onClick(View view) {
								manager.sendMessage(manager.obtainMessage(13, 3, m.mv_coin, tModel));
								d.cancleDialog();
							}
							}, null);
						d.show();
				}else{
					showMv(m);
				}
			}
			else if(v.getId()==R.id.cg3ItemCheck) {
				//切换收藏项的选中状态
				CategoryModel m=(CategoryModel)v.getTag();
				m.checked=!m.checked;
				refreshList();
			}
			else if(v.getId()==R.id.cgAddButton) {//添加到列表
				// Needs at least one checked row and stops at the first found; the add itself is
				// left to manager.onClicked.
				int sele = 0;
				for(Model model1:model.child) {
					if(model1.checked) {
						sele++;
						break;
					}
				}
				if(sele==0) {
					showAlert(context.getString(R.string.cgListAddSele));
					return;
				}
				manager.onClicked(v.getId());
			}
			else if(v.getId()==R.id.bangdan){
				// Uses the first child of rootmodel as the target and renames it before sending
				// code 0. This needs rootmodel to be loaded with at least one child, which the
				// guard checks.
				if(rootmodel!=null && rootmodel.child != null && rootmodel.child.size()>=1){
					CategoryModel md = (CategoryModel)rootmodel.child.get(0);
					md.name="音乐";
					manager.sendMessage(manager.obtainMessage(0,md));
					updateButtonText(md.id);
				}
			}
			else if(v.getId()==R.id.zhuanji){
				// Each remaining tab builds a fresh CategoryModel with a fixed id and childType 0,
				// sends it with code 0, and highlights its own tab through updateButtonText.
				CategoryModel md = new CategoryModel();
				md.id = "4479";
				md.name="音乐";
				md.childType = 0;
				manager.sendMessage(manager.obtainMessage(0,md));
				updateButtonText(md.id);
			}
			else if(v.getId()==R.id.mv){
				CategoryModel md = new CategoryModel();
				md.id = "4483";
				md.name="音乐";
				md.childType = 0;
				manager.sendMessage(manager.obtainMessage(0,md));
				updateButtonText(md.id);
			}
			else if(v.getId()==R.id.geshou){
				CategoryModel md = new CategoryModel();
				md.id = "4478";
				md.name="音乐";
				md.childType = 0;
				manager.sendMessage(manager.obtainMessage(0,md));
				updateButtonText(md.id);
			}
			else if(v.getId()==R.id.gequ){
				CategoryModel md = new CategoryModel();
				md.id = "4480";
				md.name="音乐";
				md.childType = 0;
				manager.sendMessage(manager.obtainMessage(0,md));
				updateButtonText(md.id);
			}
			else if(v.getId()==R.id.changetitle){
					int visibility = headbtnLayout.getVisibility();
					invalidate();
		}
			else {
				manager.onClicked(v.getId());
		}
	}
	
	/**
	 * Confirms a download of free MVs only. OK marks every child as type 3 and sends code 6 with
	 * arg1 3 and arg2 0.
	 */
	void showMvSizeDialog(long mvSize){
		mvAlert=new TlcyTipDialog(this, context);
		mvAlert.setTitleText(context.getString(R.string.userTip));
		mvAlert.setPositiveMethod(context.getString(R.string.userOK), context.getString(R.string.userCancel), new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				for (Model m : model.child) {
					ProgramModel pm=(ProgramModel)m;
					pm.type=3;
				}
				manager.sendMessage(manager.obtainMessage(6, 3, 0, model));
				mvAlert.cancleDialog();
			}
			}, null);
			
			if(!mvAlert.isShowing()){
				mvAlert.setMessageText(context.getString(R.string.typeMV)+"文件 "+"合计 "+mvSize+"K\n"+context.getString(R.string.cgDwMVConfirm));
				mvAlert.show();
			}
	}
	
	/**
	 * Shows the balance and the price. OK sends the caller's message code with type in arg1, the
	 * coin count in arg2 and model as payload.
	 */
	void showCountCoinTip(final int what,final int count,final int type){
		final TlcyTipDialog d=new TlcyTipDialog(this, context);
		d.setTitleText(context.getString(R.string.userTip));
		String title="您的账户当前余额为"+Configs.coin+"个天籁点,\n本次下载需"+count+"个天籁点";
		d.setMessageText(title);
		d.setPositiveMethod(context.getString(R.string.userOK), context.getString(R.string.userCancel), new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				manager.sendMessage(manager.obtainMessage(what, type, count, model));
				d.cancleDialog();
			}
			}, null);
		d.show();
	}
	
	/**
	 * Told that the balance is short, the user can accept, which sends code 12 with no payload.
	 */
	void showRemainderCoinLackTip(int count){
		final TlcyTipDialog d=new TlcyTipDialog(this, context);
		d.setTitleText(context.getString(R.string.userTip));
		String title="您的账户当前余额为"+Configs.coin+"个天籁点,\n本次下载需"+count+"个天籁点,\n账户余额不足，是否立即充值?";
		d.setMessageText(title);
		d.setPositiveMethod(context.getString(R.string.userOK), context.getString(R.string.userCancel), new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				manager.sendEmptyMessage(12);
				d.cancleDialog();
			}
			}, null);
		d.show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		visible=false;
		// Clicks are acted on only when BaseDC.notAnimition() returns true.
		if(super.notAnimition()) {
 	 LogInfo.LogOut("onItemClick,position : "+position);
			Message msg=null;
			if(id==0) {
				msg=manager.obtainMessage(0, model.child.get(position));
			}
			else if(id==1){
				// Favorites rows take their target from the row's ViewHolder rather than from
				// model.child.get(position).
				msg=manager.obtainMessage(0, ((FvAdapter.ViewHolder)view.getTag()).model);
			}
			else if(id!=4){
				//音乐播放
				if(model.childOnlyMV){
					tModel=(ProgramModel)model.child.get(position);
					showMv(tModel);
					return;
				}
				tModel=(ProgramModel)((PgAdapter.ViewHolder)view.getTag()).model;
				// The list plays as songs (type 1), whatever format a download dialog set on its rows.
				for(Model m : model.child) ((ProgramModel)m).type=1;
				msg=manager.obtainMessage(1, tModel);
			}
			// Every message carries the tapped position and the row's pixel top, the same pair
			// that setListViewSelection and setSearchSelection take.
			msg.arg1=position;
			msg.arg2=view.getTop();
			manager.sendMessage(msg);
		}
	}
	
	public void setIsSearch(boolean is) {
		isSearch=is;
	}
	
	/**
	 * Only an empty, non-null child list disables the button; a null list leaves it clickable.
	 */
	public void setClickable(View v) {
		if(model.child!=null && model.child.size()==0) {
			v.setClickable(false);
		}
		else {
			v.setClickable(true);
		}
	}
	
	public void setALLButton() {
		//控制 全选 反选 下载 按钮可用与否
		setClickable(allButton);
		setClickable(fourthButton);
		setClickable(addSelButton);
	}
	
	/**
	 * Picks the layout in this order: song lists (childType 1), then the configured root id, then
	 * favorites or any other category. Each branch sets which bars are visible, the list's top
	 * margin and a new adapter.
	 */
	public void onDataReceived(CategoryModel m) {
		model=m;
		Log.i("msg","dc="+(model.child==null?"null":String.valueOf(model.child.size())));
		Log.i("msg","dc="+(model.child==null?"null":String.valueOf(model.child.size())));
		
			 if (model != null && model.child != null) {
				 // The letter column is shown only for models with isShowIndex, and its data is
				 // rebuilt from this model's children each time.
				 if(!model.isShowIndex){
					 index.setVisibility(View.GONE);
				 }else{
					 index.setVisibility(View.VISIBLE);
					 getIndexData(model.child);
					 index.setAdapter(new ArrayAdapter<String>(context, R.layout.my_simple_expandable_list_item, indexList));
				 }
			}
			 RelativeLayout.LayoutParams listviewparams=((RelativeLayout.LayoutParams)listView.getLayoutParams());
		if(m.childType==1){//歌曲ListView样式
			category.setBackgroundResource(R.drawable.bg);
		// The collect button shows only on a normal song list that was not opened from search,
		// from the top mode or from favorites.
		if(!isSearch &&!isTop &&!favorite.equals(Configs.favoritesRootId)){
			
			myFavorButton.setVisibility(View.VISIBLE);
			myFavorButton.setTypeface(getTypeFace());
			if(Configs.skin==0){
				myFavorButton.setBackgroundResource(R.drawable.third);
				}
			myFavorButton.setText("收藏");
		}else{
			myFavorButton.setVisibility(View.INVISIBLE);
		}
			
			// Search results go to searchResult, and listView is hidden. The id "forSearch" marks
			// such a model.
			if (model != null && "forSearch".equals(m.id)) {//歌曲搜索
				headbtnLayout.setVisibility(View.INVISIBLE);
				// Top margin by screen size. Width above 320 gives 130; otherwise a height of 320
				// or 400 gives 80 and any other height 100. Example: a 240x320 screen gets 80.
				if(ScreenWidth>320){
					listviewparams.topMargin =130;
				}else{
				if(ScreenHeight==320){
					listviewparams.topMargin =80;
				}else if(ScreenHeight==400){
					listviewparams.topMargin =80;
				}else{
					listviewparams.topMargin =100;
				}
			}
				listView.setLayoutParams(listviewparams);
				searchLayout.setVisibility(View.INVISIBLE);
				searchResult.setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);
				
				myAdapter = new PgAdapter(context);
				searchResult.setAdapter(myAdapter);
				// The bottom menu appears only when the search returned rows.
				if(model.child != null && model.child.size() != 0)
					menuLayout.setVisibility(View.VISIBLE);//控制按钮可见
				invalidate();
				
			} else {//歌曲正常ListView
				
				myAdapter = new PgAdapter(context);
				if(ScreenWidth>320){
					listviewparams.topMargin =130;
				}else{
				if(ScreenHeight==320){
					listviewparams.topMargin =80;
				}else if(ScreenHeight==400){
					listviewparams.topMargin =80;
				}else{
					listviewparams.topMargin =100;
				}}
				listView.setLayoutParams(listviewparams);
				listView.setAdapter(myAdapter);
				menuLayout.setVisibility(View.VISIBLE);
			}
			invalidate();
		}
		else if(model.id.equals(Configs.categoryRootId)){
			//导航条，搜索框，收藏
			if(Configs.skin==0){
			myFavorButton.setBackgroundResource(R.drawable.wodeshoucang);
			}
			myFavorButton.setText("我的收藏");
			myFavorButton.setVisibility(View.VISIBLE);
			menuLayout.setVisibility(View.GONE);
			
			myAdapter = new CgAdapter(context);
			listView.setAdapter(myAdapter);
			favorite = "";
			searchLayout.setVisibility(View.VISIBLE);
			headbtnLayout.setVisibility(View.VISIBLE);
			if(ScreenWidth>320){
				listviewparams.topMargin =160;
			}else{
			if(ScreenHeight==320){
				listviewparams.topMargin =95;
			}else if(ScreenHeight==400){
				listviewparams.topMargin =80;
			}else{
			listviewparams.topMargin =130;
			}
			}
			listView.setLayoutParams(listviewparams);
		}else{
			category.setBackgroundResource(R.drawable.tlyybg);
			headbtnLayout.setVisibility(View.INVISIBLE);
			if(ScreenWidth>320){
				listviewparams.topMargin =160;
			}else{
			if(ScreenHeight==320){
				listviewparams.topMargin =80;
			}else if(ScreenHeight==400){
				listviewparams.topMargin =70;
			}else{
				listviewparams.topMargin =100;
			}}
			listView.setLayoutParams(listviewparams);
			// Favorites and ordinary sub-categories share this branch, and isFavories picks
			// between them.
			isFavories = model.id.equals(Configs.favoritesRootId);
			
			searchLayout.setVisibility(View.GONE);
			if(isFavories){//收藏列表
				myFavorButton.setVisibility(View.INVISIBLE);
				// Remembered so that a song list opened from here hides its collect button.
				favorite = model.id;
				// Relabels the download button; the cgDelSelButton handler checks for
				// favoritesRootId and deletes instead of downloading.
				addSelButton.setText("删除");
				menuLayout.setVisibility(View.VISIBLE);
				addToListButton.setVisibility(View.GONE);
				titleAutoTextView.setText("我的收藏");
				titleAutoTextView.init();
				titleAutoTextView.startScroll();
				myAdapter=new FvAdapter(context);
				// An empty favorites list shows a tip. In both cases setALLButton then enables or
				// disables select all, invert and delete from the child count.
				if(model.child != null && model.child.size()==0){
					favorAlert=new TlcyTipDialog(this, context,Configs.skin);
					favorAlert.setMessageText("您目前没有收藏！");
					favorAlert.show();
					setALLButton();
				}else{
					setALLButton();
				}
			}
			else {
				if(Configs.skin==0){
				myFavorButton.setBackgroundResource(R.drawable.wodeshoucang);
				}
				myFavorButton.setText("我的收藏");
				myFavorButton.setVisibility(View.VISIBLE);
				myAdapter = new CgAdapter(context);
				menuLayout.setVisibility(View.GONE);
				favorite = "";
			}
			// Top mode wins over the visibility set in either branch above.
			if(isTop){
				myFavorButton.setVisibility(View.INVISIBLE);
			}
			listView.setAdapter(myAdapter);
			
			if(!isFavories) {
				// Direct children of rootmodel keep the search box and tab bar and use larger
				// margins: 190 wide, otherwise 110, 95 or 130 by height. Deeper categories show
				// the collect button instead.
				if(isRootId(model.id)){
					searchLayout.setVisibility(View.VISIBLE);
					headbtnLayout.setVisibility(View.VISIBLE);
					
					if(ScreenWidth>320){
						listviewparams.topMargin =190;
					}else{
					if(ScreenHeight==320){
						listviewparams.topMargin =110;
					}else if(ScreenHeight==400){
						listviewparams.topMargin =95;
					}else{
						listviewparams.topMargin =130;
					}
					}
					listView.setLayoutParams(listviewparams);
				}else{
					myFavorButton.setTypeface(getTypeFace());
					if(Configs.skin==0){
						myFavorButton.setBackgroundResource(R.drawable.third);
						}
					myFavorButton.setText("收藏");
					listviewparams.bottomMargin=0;
					listView.setLayoutParams(listviewparams);
				}
			}
		}
		Log.i("msg","dc="+(model.child==null?"null":String.valueOf(model.child.size())));
		if(model!=null){
			"forSearch".equals(m.id);
		}
	}
	/**
	 * Scrolls so that row count sits top pixels below the list's top edge; a null list is ignored.
	 */
	public void setListViewSelection(int count, int top) {
		if(listView!=null) {
			listView.setSelectionFromTop(count, top);
		}
	}
	public void setSearchSelection(int count, int top) {
		if(searchResult!=null) {
			searchResult.setSelectionFromTop(count, top);
		}
	}
	
	/**
	 * Guarded so that repeated calls do not show the dialog twice.
	 */
	public void showProgressDialog() {
		if(!dialog.isShowing()) {
			dialog.show();;
		}
	}
	
	public void disProgressDialog() {
		dialog.dismiss();
	}
	
	/**
	 * One alert is created lazily and reused. The message is replaced only when it is not already
	 * showing, so a second call made while it is open keeps the first text.
	 */
	public void showAlert(String a) {
		if(alert==null){
			alert=new TlcyTipDialog(this, context);
		}
		alert.setTitleText(context.getString(R.string.userTip));
		alert.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
		if(!alert.isShowing()){
			alert.setMessageText(a);
			alert.show();

		}
	}
	
	/**
	 * OK sends code 2 with the current tModel.
	 */
	public void showPlayAlert(){
		playAlert=new TlcyTipDialog(this, context);
		playAlert.setTitleText(context.getString(R.string.userTip));
		playAlert.setMessageText(context.getString(R.string.palyerpopinfo));
		playAlert.setPositiveMethod(context.getString(R.string.userOK), context.getString(R.string.userTipCancel), new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				manager.sendMessage(manager.obtainMessage(2, tModel));
				playAlert.cancleDialog();
				
			}
			
		}, null);
		if(!playAlert.isShowing()){
			playAlert.show();
		}
		
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		((CategoryManager)manager).onCancel();
	}
	
	@Override
	public void onShow(){
		if(model != null && model.child != null){
			for(Model m:model.child){
				m.checked = false;
			}
		}
		
		refreshList();
		
		
		((CategoryManager)manager).setDC(this);
		if(isLoginFordownload){
			isLoginFordownload=false;
			searchResult.setSelection(firstPosition);
			firstPosition=0;
		}
	}
	/**
	 * Same clearing as onShow, without the redraw.
	 */
	public void removeCheck() {
		if(model != null && model.child != null){
			for(Model m:model.child){
				m.checked = false;
			}
			}
	}
	
	public void refreshList() {
		if(myAdapter!=null) {
			myAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Reports Integer.MAX_VALUE rows and folds each position into the child list, so the rows
	 * repeat around. Example: with 3 children, position 7 maps to 7 % 3 = 1, and position -1 first
	 * becomes 2.
	 */
	public class CggalloryAdapter extends BaseAdapter {
	
	    private CategoryModel model;
	    public CggalloryAdapter(Context c,CategoryModel model) {
	        this.model = model;  
	    }
		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// 4 is the id this adapter reports; onItemClick's branches test 0, 1 and the ids other
			// than 4.
			return 4;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(position<0){
				position+=model.child.size();
			}
			ViewHolder viewHolder;
			View v=null; 
    	    if (convertView == null) {
    	    	viewHolder = new ViewHolder();
    	    }else{
    	    	v=convertView;
    	    	viewHolder=(ViewHolder)convertView.getTag();
    	    }
    	    CategoryModel m = (CategoryModel)model.child.get(position%model.child.size());
    	    if(m.checked){
    	    	viewHolder.title.setTextSize(15);
    	    	viewHolder.title.setTextColor(Color.GRAY);
    	    }
    	    viewHolder.model = m;
			viewHolder.title.setText(m.name);
			return v;
		}
		 public final class ViewHolder {
	        public Model model;
	        public TextView title;
		 }
	}
	
	/**
	 * Category rows. getItemId 0 makes onItemClick open the tapped child with code 0.
	 */
	public class CgAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater = null;

		public CgAdapter(Context context) {
			layoutInflater=LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return (model==null||model.child==null)?0:model.child.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		public final class ViewHolder {
	        public Model model;
	        public TextView title;
	        public ImageView image;
	        public ImageView nullImage;
	    }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			View v=null;
			 
    	    if (convertView == null) {
    	    	viewHolder = new ViewHolder();  
                // Inflates through Application.getLayoutId, which takes an R id and is used the
                // same way for drawables below.
                v = layoutInflater.inflate(Application.getLayoutId(R.layout.category1item), null);  
                
                viewHolder.title = (TextView) v.findViewById(R.id.cg1ItemText);
                viewHolder.image = (ImageView) v.findViewById(R.id.cg1ItemImg);   
                viewHolder.nullImage = (ImageView) v.findViewById(R.id.cg1NUllImageView);   
                v.setTag(viewHolder);
    	    }else{
    	    	v=convertView;
    	    	viewHolder=(ViewHolder)convertView.getTag();
    	    }
			
    	    if(model.child.get(position) instanceof CategoryModel){
    	    	CategoryModel m=(CategoryModel)model.child.get(position);
    	    	viewHolder.model = m;
    	    	// Cover images appear only when the parent has isCover. A URL of 5 characters or
    	    	// fewer, or a failed load, falls back to the info drawable.
    	    	if(model.isCover){
    	    		viewHolder.image.setVisibility(View.VISIBLE);
    	    		if(m.coverUrl != null && m.coverUrl.length()>5){
    	    		ImageLoader imageLoader = new ImageLoader();
    	    		Bitmap img = imageLoader.loadImg(m.coverUrl, viewHolder.image);
    	    		if(img == null) {
    	    			viewHolder.image.setImageResource(Application.getLayoutId(R.drawable.info));
    	    		}
    	    		else {
    	    			viewHolder.image.setImageBitmap(img);
    	    		}}
    	    		else{
    	    			viewHolder.image.setImageResource(Application.getLayoutId(R.drawable.info));
				}
					// The position goes into both image tags for onClicked and onLongClick. Rows
					// without detail clear the listeners so a recycled view does not keep an
					// earlier row's handlers.
					if(m.hasDetail){
						viewHolder.image.setOnClickListener(CategoryDC.this);
						viewHolder.image.setOnLongClickListener(CategoryDC.this);
						viewHolder.image.setTag(position);
						
						viewHolder.nullImage.setOnClickListener(CategoryDC.this);
						viewHolder.nullImage.setOnLongClickListener(CategoryDC.this);
						viewHolder.nullImage.setTag(position);
					}else{
						viewHolder.image.setOnClickListener(null);
						viewHolder.image.setOnLongClickListener(null);
						
						viewHolder.nullImage.setOnClickListener(null);
						viewHolder.nullImage.setOnLongClickListener(null);
					}
					v.setBackgroundResource(Application.getLayoutId(R.drawable.sele_bg)); 
				}else{
					viewHolder.image.setVisibility(View.GONE);
				}
    	    	viewHolder.title.setText("   "+m.name);
    	    	convertView=v;
    	    }
			return convertView;
		}
	}
	
	
	
	/**
	 * Favorites rows. getItemId 1 tells onItemClick to open the holder's model, and the check
	 * image's tag is the CategoryModel that onClicked toggles.
	 */
	public class FvAdapter extends BaseAdapter {	
		private LayoutInflater layoutInflater = null;

		public FvAdapter(Context context) {
			layoutInflater=LayoutInflater.from(context);
		}
		
		public final class ViewHolder {
	        public Model model;
	        public TextView title;
	        public ImageView check;
	    }
		
		@Override
		public int getCount() {
			return (model==null||model.child==null)?0:model.child.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			View v=null; 
    	    if (convertView == null) {
    	    	viewHolder = new ViewHolder();
                v = layoutInflater.inflate(Application.getLayoutId(R.layout.category3item), null);
                viewHolder.title = (TextView) v.findViewById(R.id.cg3ItemText);
                viewHolder.check = (ImageView) v.findViewById(R.id.cg3ItemCheck);
                viewHolder.check.setOnClickListener(CategoryDC.this);
                v.setTag(viewHolder);
    	    }else{
    	    	v=convertView;
    	    	viewHolder=(ViewHolder)convertView.getTag();
    	    }
    	    
    	    CategoryModel m=(CategoryModel)model.child.get(position);
    	    viewHolder.model = m;
			viewHolder.check.setTag(m);
			viewHolder.title.setText("   "+m.name);
			
			// The check image follows m.checked on every bind, so refreshList after a toggle
			// redraws it.
			if(m.checked) {
				viewHolder.check.setImageResource(Application.getLayoutId(R.drawable.d_checkedsel));
			}
			else {
				viewHolder.check.setImageResource(Application.getLayoutId(R.drawable.d_checked));
			}
			return v;
		}
	}
	// 歌曲
	public class PgAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater = null;
		public PgAdapter(Context context) {
			layoutInflater=LayoutInflater.from(context);
		}
		
		public final class ViewHolder {
	        public Model model;
	        public TextView title;
	        public TextView artist;
	        public TextView album;
	        public Button mv;
	        public ImageView image;
	        public ImageView check;
	    }
		
		@Override
		public int getCount() {
			return (model==null||model.child==null)?0:model.child.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			View v=null;
    	    if (convertView == null) {
    	    	viewHolder = new ViewHolder();
    	    	v = layoutInflater.inflate(Application.getLayoutId(R.layout.category2item), null);
               
                viewHolder.title = (TextView) v.findViewById(R.id.cg2ItemText);
              	viewHolder.album = (TextView) v.findViewById(R.id.cg2ItemAlbum);
              	viewHolder.artist = (TextView) v.findViewById(R.id.cg2ItemArtist);
                viewHolder.image = (ImageView) v.findViewById(R.id.cg2ItemImg);
                viewHolder.mv = (Button) v.findViewById(R.id.cg2ItemMV);

                viewHolder.check = (ImageView) v.findViewById(R.id.cg2ItemCheck);
                viewHolder.check.setOnClickListener(CategoryDC.this);
                v.setTag(viewHolder);
    	    }else{
    	    	v=convertView;
    	    	viewHolder=(ViewHolder)v.getTag();
    	    }
    	    // Binds only when position is within range and the child is a ProgramModel; otherwise
    	    // the reason is logged and the view is returned unbound.
    	    if(model.child != null && model.child.size()>position && model.child.get(position) instanceof ProgramModel ){
    	    	ProgramModel m=(ProgramModel)model.child.get(position);
    	    	viewHolder.model = m;
    	      	viewHolder.check.setTag(m);
    	    	// No MV button when the song has no MV size or the whole list is MV-only.
    	    	// Otherwise the title width shrinks by screen width: 240 or less gives 135 (170 is
    	    	// set first and then replaced), 241 to 320 gives 170, and above 320 gives 260.
    	    	if(m.mvsize==0||model.childOnlyMV){
    	    		viewHolder.mv.setVisibility(View.INVISIBLE);
    	    	}else{
    	    		if(ScreenWidth<=320){
    	    			viewHolder.title.setMaxWidth(170);
    	    		}
    	    		if(ScreenWidth<=240){
        	    		viewHolder.title.setMaxWidth(135);
        	    	}else if(ScreenWidth>320){
        	    		viewHolder.title.setMaxWidth(260);
        	    	}
    	    		viewHolder.mv.setVisibility(View.VISIBLE);
    	    		viewHolder.mv.setTag(m);
    	    		viewHolder.mv.setOnClickListener(CategoryDC.this);
    	    	}
    	    	viewHolder.title.setText(m.name);
    	    	viewHolder.artist.setText(m.artist);
    	    	viewHolder.album.setText(m.album);
    	    	if(m.checked) {
    				viewHolder.check.setImageResource(Application.getLayoutId(R.drawable.d_checkedsel));
    			}
    			else {
    				viewHolder.check.setImageResource(Application.getLayoutId(R.drawable.d_checked));
    			}
    	    }
    	    else{
    	    	LogInfo.LogOut("PgAdapter.getView Error!"+
    	    			(model.child==null?"model.child=null":model.child.size()<=position?"model.child.size="+model.child.size()+" position="+position:
    		    			"not ProgramModel, model.child.get("+position+") is "+model.child.get(position))
    	    	);
    	    }
			return v;
		}	
	}
	
	/**
	 * Maps the selected row straight to a type (0 to 1, 1 to 2, anything else to 3) with no
	 * mac-row shift. It stamps the type on every child and sends code 6 with a price of 0.
	 */
	public class downInterface implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			int type = 1;
			if (position == 0) {
				for (Model m : model.child) {
					ProgramModel pm = (ProgramModel) m;
					pm.type = 1;
					type = 1;
				}
			} else if (position == 1) {
				for (Model m : model.child) {
					((ProgramModel) m).type = 2;
					type = 2;
				}
			} else {
				for (Model m : model.child) {
					((ProgramModel) m).type = 3;
					type = 3;
				}
			}
			manager.sendMessage(manager.obtainMessage(6, type, 0, model));
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	/**
	 * Opens the login manager and does not set isLoginFordownload, unlike showLogin.
	 */
	public class onLogin implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Application.toManager(Application.TO_LOGIN);
		}
	}
	
	public class onMV implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Sends code 10 with tModel, the same message as the OK button in showMv.
			manager.sendMessage(manager.obtainMessage(10, tModel));
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Sends code 2 with tModel, the same message as the OK button in showPlayAlert.
		manager.sendMessage(manager.obtainMessage(2, tModel));
	}
	
	public void setTop(boolean isTop){
		this.isTop=isTop;
		// Only hides the button; clearing the flag leaves the visibility for the next
		// onDataReceived to set.
		if(isTop){
			myFavorButton.setVisibility(View.INVISIBLE);
		}
	}
	public boolean isTop(){
		return isTop;
	}
	
	@Override
	public boolean onLongClick(View v) {
		if(v.getId()==R.id.cg1ItemImg || v.getId()==R.id.cg1NUllImageView) {
			int postion=(Integer)v.getTag();
			manager.sendMessage(manager.obtainMessage(8, model.child.get(postion)));
		}
		return true;
	}
	
	public void setTitle(String title){
		titleAutoTextView.setText(title);
		titleAutoTextView.init();
		titleAutoTextView.startScroll();
	}
	
	RelativeLayout headbtnLayout;
	public CategoryModel rootmodel;
	public	CategoryModel getRootmodel() {
		return rootmodel;
	}
	public void setRootmodel(CategoryModel rootmodel) {
		this.rootmodel = rootmodel;
	}
	/**
	 * Linear scan of rootmodel's direct children by id; it returns false when rootmodel or its
	 * child list is null.
	 */
	public boolean isRootId(String id){
		if(rootmodel!=null&&rootmodel.child != null){
			for(Model m:rootmodel.child){
				if(m.id.equals(id)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Resets all five tabs to the normal background, then highlights the tab whose id matches and
	 * saves that id. rootmodel and its first child must exist, because the first check reads child
	 * 0.
	 */
	public void updateButtonText(String id){
			bangdan.setBackgroundResource(Application.getLayoutId(R.drawable.xialabtn11));
			zhuangji.setBackgroundResource(Application.getLayoutId(R.drawable.xialabtn11));
			shipin.setBackgroundResource(Application.getLayoutId(R.drawable.xialabtn11));
			geshou.setBackgroundResource(Application.getLayoutId(R.drawable.xialabtn11));
			gequ.setBackgroundResource(Application.getLayoutId(R.drawable.xialabtn11));
			
			if(id.equals(rootmodel.child.get(0).id)){
			    saveCatigoryRootid(rootmodel.child.get(0).id);
				bangdan.setBackgroundResource(Application.getLayoutId(R.drawable.xialabtn12));
			}
			if(id.equals("4479")){
			    saveCatigoryRootid("4479");
				zhuangji.setBackgroundResource(Application.getLayoutId(R.drawable.xialabtn12));
			}
			if(id.equals("4483")){
			    saveCatigoryRootid("4483");
				shipin.setBackgroundResource(Application.getLayoutId(R.drawable.xialabtn12));
			}
			if(id.equals("4478")){
			    saveCatigoryRootid("4478");
				geshou.setBackgroundResource(Application.getLayoutId(R.drawable.xialabtn12));
			}
			if(id.equals("4480")){
			    saveCatigoryRootid("4480");
				gequ.setBackgroundResource(Application.getLayoutId(R.drawable.xialabtn12));
			}
			invalidate();
	}
	public void saveCatigoryRootid(String id){
		// The private preference file "categoryrootid" keeps one value under "rootid"; each call
		// overwrites it.
		SharedPreferences sharedPreferences = Application.application.getSharedPreferences("categoryrootid", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("rootid", id);
		// commit writes synchronously and returns a result that is not used here.
		editor.commit();
	}
	
	public void initHeadButton(CategoryModel cdmodel){
		// The first tab's label comes from the first child of the given model, which must have
		// one.
		bangdan.setText(cdmodel.child.get(0).name);
	}
	
	// 按首字母建立索引，从第二项开始
	private void getIndexData(
			ArrayList<Model> data) {
		
		// Returns before clearing, so null or empty data leaves the letters from the previous
		// model in place.
		if(data==null||data.size()==0)
			return;
		positionList.clear();
		indexList.clear();
		// Starts at row 1 and records only the first row for each upper-cased initial. Example:
		// initials x, a, A, b, a at rows 0 to 4 give indexList [A, B] and positionList [1, 3].
		for (int i = 1; i < data.size(); i++) {
			if (!(indexList.contains(String
					.valueOf(data
							.get(i).initial).toUpperCase()))) {
				
				positionList.add(i);
				indexList
						.add(String.valueOf(
								data.get(i).initial)
								.toUpperCase());
			}
		}
	}
	public void indexChangeList(int index) {
		// Only indexes from 0 to size-1 are acted on. Any other value leaves the list where it is.
		if(index>=0&&index<positionList.size()) {
		 if(searchResult.getVisibility()!=View.VISIBLE){
		 listView.setSelectionFromTop(positionList.get(index), 0);
		 }else{
		 searchResult.setSelectionFromTop(positionList.get(index), 0);	 
		 }
		}
	}


@Override
public void onScro(int index) {
	indexChangeList(index);
}
}
