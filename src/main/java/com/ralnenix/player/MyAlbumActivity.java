/*
 * Shows one user's album as a photo grid, fetched from a server by a background task, and sends
 * the user on to the photo detail or upload screens. onCreate either starts getPhotoList or, if
 * FLAG_isUpdateAlbume was cleared before the screen was left, reuses the list parked in
 * Configs.data and sets the flag back. The task sends the ParamMyAlbum JSON as a URL parameter,
 * stores quota figures in static fields and posts the parsed photos to the handler with what 2.
 * receivePhotosData then reverses and shows them, or shows an empty-album dialog. Most exit paths
 * point AdminData.context back at SpaceActivity.application.
 */
package com.ralnenix.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralnenix.Utils.Json;
import com.ralnenix.Utils.LogInfo;
import com.ralnenix.Utils.Utils;
import com.ralnenix.common.AdminData;
import com.ralnenix.common.NetConnection;
import com.ralnenix.data.MyBasicInfo;
import com.ralnenix.data.Photo;
import com.ralnenix.engine.ImageLoader;
import com.ralnenix.engine.command.ParamMyAlbum;
import com.ralnenix.engine.parser.MyPhotosParser;
import com.ralnenix.model.feeListModel;
import com.ralnenix.widget.TlcyDialog;
import com.ralnenix.widget.TlcyDialog.TlcyDialogListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class MyAlbumActivity extends Activity implements OnClickListener,OnItemClickListener{
	
	/**
	 * When false, the next onCreate skips the network fetch and uses Configs.data instead.
	 * onItemClick clears it before opening the detail screen.
	 */
	public static boolean FLAG_isUpdateAlbume = true;
	/**
	 * Album quota, parsed from the first fee-list entry on each successful fetch. Handler case 1
	 * increases it.
	 */
	public static long albumsize;
	public static long usedsize;
	/**
	 * Replaced on each successful fetch. Index 0 supplies the quotas, and handler case 1 indexes
	 * it by msg.arg2.
	 */
	public static ArrayList<feeListModel> feeListArray= new ArrayList<feeListModel>();
	/**
	 * Page size for the request. Only page 1 is ever asked for.
	 */
	private static final int ALBUM_LIST_ITEM = 500;
	private Button back;
	private Button uploadPhoneBtn;
	private GridView phonesList;
	private AlbumAdapter albumAdapter;
	/**
	 * AlbumAdapter reads this field directly, so assigning a new list and calling refreshMyAlbumDC
	 * updates the grid. onDestroy sets it to null, which getCount treats as empty.
	 */
	private ArrayList<Photo> data = new ArrayList<Photo>();
	private MyBasicInfo userInfo;
	
	TlcyDialog selectDialog;
	private ProgressDialog progress;
	public static MyAlbumActivity application;
	/**
	 * Static, so the font loaded by getTypeFace is shared by all instances.
	 */
	static Typeface typeface = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
		setContentView(SpaceActivity.getLayoutId(R.layout.myalbum));
		back = (Button)this.findViewById(R.id.returnButton);
		back.setTypeface(getTypeFace());
		back.setText("返回");
		back.setOnClickListener(this);
		uploadPhoneBtn = (Button) this.findViewById(R.id.uploadPhoneBtn);
		uploadPhoneBtn.setOnClickListener(this);
		phonesList = (GridView)this.findViewById(R.id.phonesList);
		phonesList.setOnItemClickListener(this);
		albumAdapter = new AlbumAdapter(this);
		phonesList.setAdapter(albumAdapter);
		
		Intent intent = getIntent();
		userInfo = (MyBasicInfo) intent.getSerializableExtra("userInfo");
		// The login id is taken from the intent only when none is set yet.
		if(AdminData.loginUserID==null){
			AdminData.loginUserID = intent.getStringExtra("loginid");
		}
		// This screen becomes the shared context until an exit path restores
		// SpaceActivity.application.
		AdminData.context = this;
		application = this;
		if (FLAG_isUpdateAlbume)
		{
			getPhotoList();
		}
		else
		{
			FLAG_isUpdateAlbume = true;
			// Shares the list stored by onItemClick or enterUploadPhotoDC, so the grid refills
			// with no server call.
			data = Configs.data;
			refreshMyAlbumDC();
		}
	}
	
	
	/**
	 *获取照片列表
	 */
	public void getPhotoList(){
		// Returns the response's "res" code. It is 0 when the network check fails, the response is
		// null or an exception is thrown. Photos reach the handler only when the code is 200.
		AsyncTask<String,String,Integer> GetPhotoList = new AsyncTask<String,String,Integer>(){
			@Override
			protected void onPreExecute() {
				showProgressDialog();
				
			}
			@Override
			protected Integer doInBackground(String... params) {
				int ret=0;
				ParamMyAlbum param = new ParamMyAlbum();
				param.setUid(MyAlbumActivity.this.userInfo.getId());
				param.setPagecount(ALBUM_LIST_ITEM);
				param.setPage(1);
				MyPhotosParser parser = new MyPhotosParser();
				Message resutlMsg =  new Message();
				try {
					String paramStr = "http://server6.service.example/teana/common?cmd="+String.valueOf(1510);
					JSONObject json = param.toJson(); 
					paramStr += "&rd="+URLEncoder.encode(json.toString());
					LogInfo.LogOut("request send-->json:"+json);
					LogInfo.LogOut("request send:"+paramStr);				
					if(NetConnection.netCheck()){
						JSONObject resp = NetConnection.getJSON(paramStr);
						LogInfo.LogOut("response send:"+resp);
						if(resp!=null){
							ret = resp.getInt("res");
							if(ret==200 && parser!=null){
								ArrayList<Photo> result = parser.parse(resp);
								MyAlbumActivity.feeListArray = parser.parsefeeList(resp);
								// If the fee list is empty or a size is not numeric, this throws.
								// The catch then sets ret to 0, no message is sent, and
								// onPostExecute shows the network toast and closes the screen.
								MyAlbumActivity.albumsize = Integer.parseInt(feeListArray.get(0).getalbumsize());
								MyAlbumActivity.usedsize = Integer.parseInt(feeListArray.get(0).getusedsize());
								
								resutlMsg.what = 2;
								resutlMsg.obj = result;
								handler.sendMessage(resutlMsg);
							}
						}						
					}					
				} catch (Exception e) {
					e.printStackTrace();
					ret = 0;
				}								
				return ret;
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				if(progress!=null && progress.isShowing()){
					progress.dismiss();
				}
				// Any code other than 200, including the 0 set on failure, closes the screen after
				// the toast.
				if(result!=200){
					Toast.makeText(MyAlbumActivity.this, "网络异常，请检查您的手机网络是否正常或者稍后重试！",
							Toast.LENGTH_LONG).show();
					back();
				}					
			}
			
		};
		GetPhotoList.execute();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();			
		Utils.updateNotify(this,MyAlbumActivity.class);
		Log.e("MyAlbumActivity", "AdminData.loginUserID:" + AdminData.loginUserID);
		// When the album is not the logged-in user's, the upload button is hidden and the grid's
		// height becomes WRAP_CONTENT.
		if (!userInfo.getId().equals(AdminData.loginUserID)) {
			uploadPhoneBtn.setVisibility(View.GONE);
			RelativeLayout.LayoutParams listviewparams =  (RelativeLayout.LayoutParams) phonesList.getLayoutParams(); 
			listviewparams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			phonesList.setLayoutParams(listviewparams);
		}
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		data = null;
	}



	/**
	 * Closes with a slide-out animation and restores the shared context. If SPACE_UPDATE_FLAG was
	 * set, it is cleared first, so SpaceActivity.photoChanged runs once per change.
	 */
	public void back(){
		this.finish();
		overridePendingTransition(R.anim.slideinleft, R.anim.slideoutright);
		AdminData.context = SpaceActivity.application;
		if (AdminData.SPACE_UPDATE_FLAG) {
			AdminData.SPACE_UPDATE_FLAG = false;
			SpaceActivity.photoChanged();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			back();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.returnButton:
				back();
				break;
			case R.id.uploadPhoneBtn:	
				LogInfo.LogOut("albumsize ="+albumsize+"-----------usedsize = "+usedsize);
				showImageSelectedDiaolog();
				break;
			default:
				break;
		}		
	}

	@Override
	public void onItemClick(AdapterView<?> adpter, View v, int positon, long id) {
		Intent intent = new Intent(MyAlbumActivity.this,
				MyPhotoctivity.class);
		// The Photo comes from the keyed tag that getView stores on each cell. The position and
		// list size go along for the detail screen.
		intent.putExtra("photo", (Photo) v.getTag(R.id.itemImage));
		intent.putExtra("position", positon);
		intent.putExtra("size", data.size());
		intent.putExtra("userInfo", userInfo);
		startActivity(intent);
		
		// Parks the list and clears the flag, so coming back to this activity skips the refetch.
		// This path does not reset AdminData.context.
		Configs.data = this.data;
		FLAG_isUpdateAlbume = false;
		MyAlbumActivity.this.finish();
	}
	
	
	/** 设置“上传相片”按钮可见性
	 * @param visibility View.GONE, View.INVISIBLE, or View.VISIBLE
	 */
	public void setUploadPhoneBtnVisible(int visibility) {
		uploadPhoneBtn.setVisibility(visibility);
	}
	
	/**
	 * 刷新相册列表
	 */
	public void refreshMyAlbumDC(){
		if(albumAdapter!=null){
			albumAdapter.notifyDataSetChanged();
		}
	}
	
	public ArrayList<Photo> getData(){
		return data;
	}

	public void setData(ArrayList<Photo> data){
		this.phonesList.setAdapter(albumAdapter);
	}
	

	/**  
	 * 相册列表适配器
	 */
	private class AlbumAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater = null;

		public AlbumAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The null check covers data after onDestroy.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * The cell's plain tag holds its ImageView for reuse, and the R.id.itemImage tag holds the
		 * Photo that onItemClick reads.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			ImageView imageView = null;
			
			if (convertView == null) {
				v = layoutInflater.inflate(SpaceActivity.getLayoutId(R.layout.myalbumitem), null);
				imageView = (ImageView) v.findViewById(R.id.itemImage);
				v.setTag(imageView);
			} else {
				v = convertView;
				imageView = (ImageView) v.getTag();
			}
			v.setTag(R.id.itemImage, data.get(position));
			// The placeholder is set before loading so a recycled cell does not keep showing the
			// previous photo. A null result from loadImg leaves the placeholder here.
			imageView.setImageResource(R.drawable.album_load);
			
			ImageLoader imageLoader = new ImageLoader();
			String url = data.get(position).getImageUrl();
			
			Bitmap b = imageLoader.loadImg(url,imageView,false);
			if(b!=null)
				imageView.setImageBitmap(b);
			
			return v;
		}
	}

	/** 图片“选择”对话框
	 */
	public void showImageSelectedDiaolog() {
		// Built once and reused. Item positions 0 (take photo), 1 (album) and 2 (cancel) are
		// passed straight to getImage as the type.
		if (selectDialog == null) {
			selectDialog = new TlcyDialog(MyAlbumActivity.this);
			selectDialog.setTitleText("");
			selectDialog.setNoButton();
			if (SpaceActivity.skin == 1) {
				selectDialog.setListHeight();
			}
			String[] items = new String[] { getString(R.string.takePhotos),
					getString(R.string.albumBtnText),
					getString(R.string.CANCEL_Txt) };
			
			selectDialog.setItems(items, new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					selectDialog.dismiss();
					getImage(position);
				}
			});
		}
		selectDialog.show();

	}
	/**
	 * 得到图片
	 * @param type
	 */
	public void getImage(int type) {
		String state = Environment.getExternalStorageState();
		// Both picture sources need mounted external storage. Without it, an alert is shown and
		// nothing else happens.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			new AlertDialog.Builder(MyAlbumActivity.this)
					.setTitle(getString(R.string.hint))
					.setMessage(getString(R.string.unableToGetResource))
					.setNegativeButton(getString(R.string.OK_Txt),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			return;
		}
		// 第三项为“取消”
		if (type != 2)
		{
			// Types 0 and 1 close this screen and pass the type on as "phototype".
			// enterUploadPhotoDC repeats the finish and the context reset.
			MyAlbumActivity.this.finish();
			AdminData.context = SpaceActivity.application;
		enterUploadPhotoDC(type);
		}
	}
	
	/**
	 * what 2 carries the fetched photo list, and 3 shows the network toast and closes. For 0 and
	 * 1, msg.obj is a JSON string: 0 toasts its "text", and 1 toasts its "total" and grows the
	 * quota. In this file only getPhotoList sends messages, always with what 2.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				receivePhotosData(msg);
				break;
			case 3:
				Toast.makeText(MyAlbumActivity.this, "网络异常，请检查您的手机网络是否正常或者稍后重试！",
						Toast.LENGTH_LONG).show();
				back();
				break;
				
			case 0 :
				String res = (String)msg.obj;
				Json jn= new Json(res);							
				String j_text = jn.getString("text");
	
				Toast.makeText(MyAlbumActivity.this, j_text, Toast.LENGTH_LONG).show();
				break;
				
			case 1 :
				String res1 = (String)msg.obj;
				Json jn1= new Json(res1);							
				String j_total = jn1.getString("total");
				
				Toast.makeText(MyAlbumActivity.this, "您的本次升级成功，当前账户余额为"+j_total+"天籁点.", Toast.LENGTH_LONG).show();
				// Adds the size of the chosen fee entry, for example albumsize 100 plus size "50"
				// gives 150.
				albumsize = albumsize+Integer.parseInt(feeListArray.get(msg.arg2).getsize());
				break;
			default: break;
			}
		}
	};
	
	/**
	 * An empty list gets a dialog: the owner is invited to upload, and others see a tip that
	 * closes the screen. Otherwise the list is reversed in place, [a,b,c] becoming [c,b,a], before
	 * the grid refreshes.
	 */
	public void receivePhotosData(Message msg) {
		ArrayList<Photo> photoList = (ArrayList<Photo>) msg.obj;
		data = photoList;
		if(data.size()==0){
			if(AdminData.loginUserID.equals(userInfo.getId())){
				showMessageDialog("您还没有任何相片哦，赶快上传些吧？", true);
			}else{
				showAlbumTipDialog("该用户还没有上传照片！");
			}
		}else{
			Collections.reverse(data);
			refreshMyAlbumDC();
		}		
	}
	
	/** 照片详情提示弹出窗口
	 * @param message 消息内容
	 */
	public void showMessageDialog(String message, boolean isLoginUser) {
		TlcyDialog dialog = new TlcyDialog(this);
		dialog.setTitleText(getString(R.string.hint));
		dialog.setMessageText(message);
		if(isLoginUser){
			// OK reopens the picture-source dialog. Cancel has no listener.
			dialog.setPositiveMethod(getString(R.string.OK_Txt), "取消", new TlcyDialogListener() {
				public void onClick() {
					showImageSelectedDiaolog();
				}
			}, null);
		}else{
			dialog.setDePositiveMethod("取消", null);
		}
		dialog.show();
	}
	
	/** 相册提示弹出窗口
	 * @param message 消息内容
	 */
	public void showAlbumTipDialog(String message) {
		TlcyDialog dialog = new TlcyDialog(this);
		dialog.setTitle(R.string.hint);
		dialog.setMessageText(message);
		// OK closes the screen and restores the context, without the back animation or the
		// photoChanged check.
		dialog.setOnlyOkPositiveMethod(getString(R.string.OK_Txt), new TlcyDialogListener() {
			public void onClick() {
				MyAlbumActivity.this.finish();
				AdminData.context = SpaceActivity.application;
			}
		});
		dialog.show();
	}
	
	/**
	 * 上传相片
	 * @param type
	 */
	public void enterUploadPhotoDC(int type) {
		// The upload screen gets the user and the picture source. The current list is parked in
		// Configs.data so this screen can be rebuilt from it.
		Intent intent = new Intent(this,MyPhotoUploadActivity.class);		
		intent.putExtra("userInfo", userInfo);
		intent.putExtra("phototype", type);
		startActivity(intent);		
		Configs.data = this.data;
		finish();
		AdminData.context = SpaceActivity.application;
	}

	public void showProgressDialog(){
		// Created once and cancelable. onPostExecute dismisses it only if it is still showing.
		if(progress==null){
			progress = new ProgressDialog(this);				
			progress.setMessage(getResources().getString(R.string.serverLoading));
			progress.setIndeterminate(true);
			progress.setCancelable(true);
		}		
		progress.show();
	}
	
	/*
	 * 获取自定义字体样式
	 */
	
	public Typeface getTypeFace() {
		// Loaded from assets only on first use. Later calls return the same static instance.
		if (typeface == null) {
			typeface = Typeface.createFromAsset(getAssets(),
					"fonts/Ralnenix.ttf");
		}
		LogInfo.LogOut("typeface:"+typeface+"\t"+typeface.isBold()+"\t"+typeface.isItalic());
		return typeface;
	}
	
}
