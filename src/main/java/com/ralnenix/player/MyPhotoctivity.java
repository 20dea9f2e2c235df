/*
 * Shows a user's album photos full screen in a swipeable Gallery, with buttons to go back, save
 * the selected photo to the system image library, delete it, or make it the logged-in user's
 * avatar. onCreate reads the starting photo, owner and index from the Intent and points the
 * adapter at the shared Configs.data list, and every action works on the Gallery's currently
 * selected item. Delete and share requests go out through CommandEngine and report back to one
 * Handler; a confirmed delete removes the photo from the shared list and leaves the page once the
 * list is empty. Setting an avatar writes the cached bitmap to a temp JPEG, sends it to the system
 * crop activity, and uploads the 80x80 result in an AsyncTask before deleting the temp file. The
 * static isShow flag is set in onResume and cleared by back() and by a successful crop launch.
 */
package com.ralnenix.player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.Utils.Utils;
import com.ralnenix.common.AdminData;
import com.ralnenix.common.ImageUtils;
import com.ralnenix.data.MyBasicInfo;
import com.ralnenix.data.Photo;
import com.ralnenix.engine.ImageLoader;
import com.ralnenix.engine.command.CommandEngine;
import com.ralnenix.engine.command.ParamEditMood;
import com.ralnenix.engine.command.ParamMyHeadImage;
import com.ralnenix.engine.command.ParamMyVote;
import com.ralnenix.widget.TlcyDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Implements the click, item-click and touch listener interfaces itself so onCreate can register
 * this activity directly on the buttons and the Gallery.
 */
public class MyPhotoctivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,View.OnTouchListener{

	private AlbumAdapter mAdapter;
	private Button returnBtn, shareBtn, headImageBtn, delBtn;
	/**
	 * Overwritten from the selected Gallery position by save, delete, share and avatar actions;
	 * showTip's OK handler removes this exact object from the shared list, so it must still hold
	 * the deleted photo when the delete reply arrives.
	 */
	private Photo photo;
	private TextView title;
	private TextView voteText;
	private TextView commentText;
    private Gallery mGallery;
    private CommandEngine httpCmd;
    /**
     * Receives the results of the delete (1512) and share (115) requests built with it.
     */
    private Handler handle;
    private MyBasicInfo userInfo;
    /**
     * Assigned only in onCreate, so the title built in onResume shows the starting index, not the
     * photo currently swiped to.
     */
    private int position;
    private int total = 0;
    /**
     * Public static so other screens can check whether this page is in front.
     */
    public static boolean isShow = false; // 是否在显示页面的标识
    /**
     * Temp file shared by saveMyBitmap (writes it), the crop intent (reads it) and the upload task
     * (deletes it).
     */
    private final String fileName = Configs.tlcyTeanCachePath + "temp.jpeg";
    public ImageView imageView;
    private File out;

    ProgressDialog progress;
    /**
     * Static so the asset font is loaded once per process and reused by every instance and button.
     */
    static Typeface typeface = null;
	/**
	 * Kept in a field so the progress dialog's cancel listener can cancel the running upload.
	 */
	AsyncTask<String, String, Integer> uploadHeadImage;
	/**
	 * Replaced in onCreate by a reference to Configs.data, so removals made through Configs.data
	 * show up here without copying.
	 */
	private ArrayList<Photo> data = new ArrayList<Photo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window flags must be set before setContentView for the full-screen layout to take
		// effect.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(SpaceActivity.getLayoutId(R.layout.myphotodetail));
		
		returnBtn = (Button) findViewById(R.id.returnButton);
		returnBtn.setTypeface(getTypeFace());
		returnBtn.setText("返回");
		returnBtn.setOnClickListener(this);
		shareBtn = (Button) findViewById(R.id.shareBtn);
		shareBtn.setTypeface(getTypeFace());
		shareBtn.setText("保存");
		shareBtn.setOnClickListener(this);
		headImageBtn = (Button)findViewById(R.id.headImage);
		headImageBtn.setTypeface(getTypeFace());
		headImageBtn.setText("设为头像");
		headImageBtn.setOnClickListener(this);
		title = (TextView) findViewById(R.id.titleTv);
		mGallery = (Gallery) findViewById(R.id.pGallery);
		delBtn = (Button)findViewById(R.id.delBtn);
		delBtn.setTypeface(getTypeFace());
		delBtn.setText("删除");
		delBtn.setOnClickListener(this);
		imageView = (ImageView)findViewById(R.id.photodetail);
        Intent intent = getIntent();
        // The "userInfo" extra is a precondition: onResume and onTouch call getId() on it without
        // a null check.
        photo = (Photo) intent.getSerializableExtra("photo");
        userInfo = (MyBasicInfo)intent.getSerializableExtra("userInfo");
        position = intent.getIntExtra("position", 0);
        total = intent.getIntExtra("size", 0);
		mAdapter = new AlbumAdapter(this);
        // Assigned before setAdapter so the Gallery's first layout already sees the shared list.
        data = Configs.data;
		mGallery.setAdapter(mAdapter);
		// "position" defaults to 0 when absent, selecting the first photo.
		mGallery.setSelection(position);
		mGallery.setOnTouchListener(this);
        out = new File(fileName);
		AdminData.context = this;
		// Created on the main thread, so handleMessage runs on the UI thread and may show dialogs
		// and toasts.
		handle = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 61460:
					// 删除照片
					if (msg.arg1 == 1512) {
						showTip("照片删除成功！");
					}
					// arg1 115 is the id used by sharePhoto; the flag is set before the toast.
					if (msg.arg1 == 115) {
						AdminData.SPACE_UPDATE_FLAG = true;
						Toast.makeText(MyPhotoctivity.this, "照片分享成功!", Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.updateNotify(this, MyPhotoctivity.class);
		isShow = true;
		// Delete and avatar are only offered on the logged-in user's own album; onTouch checks the
		// same condition so it never re-shows them for others.
		if(!userInfo.getId().equals(AdminData.loginUserID)){
			delBtn.setVisibility(View.INVISIBLE);
			headImageBtn.setVisibility(View.INVISIBLE);
		}
		// E.g. position 2 and size 10 give "3/10".
		title.setText((position+1) + "/" + total);
		title.invalidate();
		refreshMyAlbumDC();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one startPhotoZoom uses; a cancelled crop uploads nothing.
		if (resultCode == RESULT_CANCELED) {
			return;
		} else if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// 读取数据
				// 此处的用于判断接收的Activity是不是你想要的那个
				Bundle extras = data.getExtras();
				if(extras != null) {
					// The cropped image comes back as a Bitmap extra because startPhotoZoom asked
					// for "return-data"; a missing extra or bitmap skips the upload.
					Bitmap bitmap = (Bitmap) extras.getParcelable("data");
					if(bitmap != null) {
						uploadHeadImage(bitmap);
					}
				}
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnButton:
			back();
			break;
			case R.id.shareBtn:
				// Save uses the photo under the Gallery's current selection, not the one passed in
				// the Intent.
				int pos = mGallery.getSelectedItemPosition();
				photo = (Photo)mAdapter.getItem(pos);
				savePic(photo.getImageUrl());
				break;
			case R.id.delBtn:
				showDelDialog();
				break;
			case R.id.headImage:
				pos = mGallery.getSelectedItemPosition();
				photo = (Photo)mAdapter.getItem(pos);
				ImageLoader imageLoader = new ImageLoader();
				// Only an image already cached locally can be cropped: it is first written to the
				// temp JPEG, whose file Uri is then handed to the crop activity.
				if(imageLoader.loadLocalImg(photo.getImageUrl()) != null){
					Bitmap bmBitmap = imageLoader.loadLocalImg(photo.getImageUrl());
					if(bmBitmap != null){
						saveMyBitmap(bmBitmap);
						// 跳转到裁剪界面
						Uri uri = Uri.fromFile(new File(fileName));
						startPhotoZoom(uri);
					}else{
						Toast.makeText(this, "图片尚未加载成功，请稍后再试!", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(this, "图片尚未加载成功，请稍后再试!", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		// Back is routed through back() and consumed (true), so the default finish does not also
		// run.
		case KeyEvent.KEYCODE_BACK:
			back();
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	/**
	 * Reads the outer data field on every call, so reassigning data followed by
	 * notifyDataSetChanged is enough to update the Gallery.
	 */
	private class AlbumAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater = null;

		public AlbumAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			ImageView imageView;
			// Holder pattern: the item's ImageView is stored as the view's default tag so recycled
			// views skip findViewById.
			if (convertView == null) {
				v = layoutInflater.inflate(SpaceActivity
						.getLayoutId(R.layout.myphotositem), null);
				imageView = (ImageView) v.findViewById(R.id.itemImage);
				v.setTag(imageView);
			} else {
				v = convertView;
				imageView = (ImageView) v.getTag();
			}
			// A keyed tag stores the Photo without disturbing the untagged slot that holds the
			// ImageView.
			v.setTag(R.id.itemImage, data.get(position));
			// The placeholder is set first so a recycled view does not keep showing the previous
			// photo.
			imageView.setImageResource(R.drawable.album_load);
			ImageLoader imageLoader = new ImageLoader();
			String url = data.get(position).getImageUrl();
			Bitmap b = imageLoader.loadImg(url, imageView, false);
			// A null result leaves the placeholder set just above.
			if (b != null) {
				imageView.setImageBitmap(b);
			}
			return v;
		}

	}
	
	// 改变底部text设定
	public void setVoteText(String text) {
		voteText.setText(text);
		voteText.invalidate();
	}
	
	public void setCommentText(String text) {
		commentText.setText(text);
		commentText.invalidate();
	}
	
	// 删除当前选中的照片
	public void delPhoto(){
		// Stores the selected photo in the field so the post-reply removal in showTip targets the
		// same object.
		int pos = mGallery.getSelectedItemPosition();
		photo = (Photo)mAdapter.getItem(pos);
		ParamMyVote param = new ParamMyVote();
		param.setUid(userInfo.getId());
		param.setId(photo.getId());
		httpCmd = new CommandEngine(1512, param, null, handle);
		httpCmd.sendForAlbulm();
	}
	
	// 退出相册
	public void back(){
		// Restarts the album screen explicitly with the owner and login id, then finishes this
		// one, rather than relying on the back stack.
		Intent intent = new Intent(this, MyAlbumActivity.class);
        intent.putExtra("userInfo", userInfo);
        intent.putExtra("loginid", AdminData.loginUserID);
        startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slideinleft, R.anim.slideoutright);
		isShow = false;
	}
	
	public void sharePhoto(String str){
		int pos = mGallery.getSelectedItemPosition();
		photo = (Photo)mAdapter.getItem(pos);
		// Shares the selected photo's URL with the entered text and an empty title; the reply
		// arrives in the handler under arg1 115.
		ParamEditMood paramEditMood = new ParamEditMood(false);
		paramEditMood.uid = AdminData.loginUserID;
		paramEditMood.content = str;
		paramEditMood.title = "";
		paramEditMood.imgUrl = photo.getImageUrl();
		httpCmd = new CommandEngine(115, paramEditMood, null, handle);
		httpCmd.sendForSharePhoto();
	}
	
	public void showTip(String str){
		TlcyDialog dialog = new TlcyDialog(this);
		dialog.setTitle(R.string.hint);
		dialog.setMessageText(str);
		dialog.setOnlyOkPositiveMethod(getString(R.string.OK_Txt), new TlcyDialog.TlcyDialogListener() {
			@Override
			public void onClick() {
				// Removes by object identity from the shared list and re-reads it; e.g. deleting
				// the only photo leaves size 0, so the page returns to the album.
				Configs.data.remove(photo);
				data = Configs.data;
				refreshMyAlbumDC();
				if(data.size() == 0){
					back();
				}
			}
		});
		dialog.show();
	}
	
	// 保存图片到图库
	public void savePic(String picUrl) {
		ImageLoader imageLoader = new ImageLoader();
		// Saving needs the bitmap already cached locally; otherwise a toast asks the user to
		// retry.
		Bitmap bitmap = imageLoader.loadLocalImg(picUrl);
		if (bitmap == null) {
			Toast.makeText(this, "图片尚未加载,请稍后再试..", Toast.LENGTH_LONG).show();
		} else {
			try {
				ContentResolver resolver = MyPhotoctivity.this
						.getContentResolver();
				// Title is the current millisecond timestamp plus ".jpg"; any failure is caught
				// and reported with a "save failed" toast.
				MediaStore.Images.Media.insertImage(resolver, bitmap,
						System.currentTimeMillis() + ".jpg", "云端乐听-美图");
				Toast.makeText(this, "已成功保存到图库..", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	// 分享到发布心情层
	public void showWriteDialog(){
		final TlcyDialog dialog = new TlcyDialog(this);
		dialog.setTitle(R.string.hint);
		dialog.setDissmissFlag(false);
		dialog.setEditBigMessage();
		dialog.setHinkMessage("输入您分享图片的心情吧，限140字！");
		dialog.setPositiveMethod(getString(R.string.OK_Txt), "取消", new TlcyDialog.TlcyDialogListener() {
			@Override
			public void onClick() {
				// A blank or whitespace-only entry shows a toast and leaves the dialog open;
				// otherwise the dialog closes and the trimmed text is shared.
				String content = dialog.editBigMessage.getEditableText().toString().trim();
				if(content.equals("")){
					//校验信息字符是否为空，不为空进行请求
					showToast();
				}else{
					dialog.dismiss();
					// 开始提交发布心情
					sharePhoto(content);
				}
			}
		}, null);
		dialog.show();
	}
	
	public void showToast(){
		Toast.makeText(this, "您还没有输入分享内容", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Reads the file path from the DATA column of the first row returned for a content Uri and
	 * closes the cursor before returning.
	 */
	public static String getRealPathFromURI(Uri contentUri, ContentResolver resolver) {
	    String[] proj = {MediaStore.Images.Media.DATA};
	    Cursor cursor = resolver.query(contentUri, proj, null, null, null);
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    String path = cursor.getString(column_index);
	    cursor.close();
	    return path;
	}
	
    /**
     * Overwrites the temp file with JPEG quality 100; flush and close are wrapped separately so a
     * failed flush still attempts the close.
     */
    public void saveMyBitmap(Bitmap mBitmap) {  
        FileOutputStream fOut;
        try {
        	File f = new File(out.getPath());
        	fOut = new FileOutputStream(f);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			
			try {	
				fOut.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}  
			// close the stream
			try {	
				fOut.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
        } catch (Exception e1) {
    		e1.printStackTrace();
    	}
		
    } 
    
    /**
     * 裁剪图片方法实现
     */
    public void startPhotoZoom(Uri uri) {
        
        // Requests a square (1:1) crop scaled to 80x80, returned inline as a Bitmap through
        // onActivityResult.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪切图片的宽高
        intent.putExtra("outputX", 80);
        intent.putExtra("outputY", 80);
        intent.putExtra("return-data", true);
        // With no crop activity installed the method returns early, so isShow stays true.
        try {
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return;
        }
        isShow = false;
    }
    
    /**
	 * 上传头像
	 */
	public void uploadHeadImage(final Bitmap bitmap){
		// onPreExecute runs on the UI thread, doInBackground does the upload off it, and
		// onPostExecute reports back on the UI thread.
		uploadHeadImage = new AsyncTask<String, String, Integer>() {
			//上传头像接口调用对象
			ParamMyHeadImage parammyphoto = null;
			CommandEngine httpCmd = null;
			
			@Override
			protected void onPreExecute() {
				showProgressDialog();
				parammyphoto = new ParamMyHeadImage();
				parammyphoto.setUid(userInfo.getId());
				try {
					// Built with a null handler: the result comes back as the return value of
					// sendForPhotos rather than as a message.
					httpCmd = new CommandEngine(1671,parammyphoto,null,null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			protected Integer doInBackground(String... params) {
				// Stays -1 when there is no bitmap, which onPostExecute reports as a failure.
				int ret = -1;
				if(bitmap != null){
					// The bitmap is uploaded first and the returned path is set on the parameters
					// before the avatar request is sent.
					String pathString = ImageUtils.uploadImage(bitmap);
					parammyphoto.setImage(pathString);
					ret = httpCmd.sendForPhotos();
					AdminData.SPACE_UPDATE_FLAG = true;
				}
				return ret;
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				if(progress != null){
					if(progress.isShowing()){
						progress.dismiss();
					}
				}
					// 删除裁剪用的临时文件
					File file = new File(out.getPath());
					if(file.exists()){
						file.delete();
					}
					// Only a result of 200 counts as success.
					if(result == 200){
						Toast.makeText(MyPhotoctivity.this, "头像设置成功!", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(MyPhotoctivity.this, "头像设置失败,请新设置！", Toast.LENGTH_SHORT).show();
					}
					return;
			}
		};
		uploadHeadImage.execute();
	}

	/**
	 * 显示加载loading dialog
	 */
	public void showProgressDialog() {
		// The dialog is built once and reused, but the cancel listener is set again on every call.
		if (progress == null) {
			progress = new ProgressDialog(this);
			progress.setMessage(getResources().getString(R.string.serverLoading));
			progress.setIndeterminate(true);
			progress.setCancelable(true);
		}
		progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				try {
					progress.dismiss();
					if(uploadHeadImage!=null){
						// cancel(true) may interrupt the background upload; a cancelled AsyncTask
						// skips onPostExecute, so neither result toast appears.
						uploadHeadImage.cancel(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		progress.show();
	}
	
	// 刷新相册列表数据
	public void refreshMyAlbumDC() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A tap toggles the buttons; the touch listener returns false so the Gallery still
		// receives the events and scrolls.
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x = event.getX();
				y = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				// 仅在点击（非滑动）时切换按钮的显示
				if(Math.abs(event.getX()-x) > 10 || Math.abs(event.getY() - y) > 10)
					break;
				// The save button's visibility decides the current state; delete and avatar follow
				// it only on the owner's album.
				if(shareBtn.getVisibility() == View.VISIBLE) {
					returnBtn.setVisibility(View.INVISIBLE);
					shareBtn.setVisibility(View.INVISIBLE);
					returnBtn.invalidate();
					returnBtn.invalidate();
					if(userInfo.getId().equals(AdminData.loginUserID)){
					    headImageBtn.setVisibility(View.INVISIBLE);
					    delBtn.setVisibility(View.INVISIBLE);
					    delBtn.invalidate();
					    headImageBtn.invalidate();
					}
					break;
				}else if(shareBtn.getVisibility() == View.INVISIBLE) {
					if(userInfo.getId().equals(AdminData.loginUserID)){
						delBtn.setVisibility(View.VISIBLE);
					    headImageBtn.setVisibility(View.VISIBLE);
					    delBtn.invalidate();
					    headImageBtn.invalidate();
					}
					returnBtn.setVisibility(View.VISIBLE);
					shareBtn.setVisibility(View.VISIBLE);
					returnBtn.invalidate();
					returnBtn.invalidate();
					break;
				}
				break;
				default:
					break;
		}
		return false;
	}
	
	/**
	 * Coordinates of the last ACTION_DOWN, compared on ACTION_UP.
	 */
	float x = 0;
	float y = 0;
	
	/**
	 * 返回按钮使用的 typeface
	 */
	public Typeface getTypeFace(){
		// Loaded lazily into the static field, so only the first call reads the asset; every call
		// logs the typeface.
		if(typeface == null){
			//第二个参数是文件的路径，文件是在assets文件夹下。
			typeface = Typeface.createFromAsset(getAssets(),"fonts/Ralnenix.ttf");
		}
		LogInfo.LogOut("typeface:" + typeface + "\t" + typeface.isBold() + "\t" + typeface.isItalic());
		return typeface;
	}
	
	public void showDelDialog(){
		TlcyDialog dialog = new TlcyDialog(this);
		dialog.setTitle(R.string.hint);
		dialog.setMessageText("您确定要删除照片吗？");
		// Only confirming triggers delPhoto; the cancel button has no listener.
		dialog.setPositiveMethod(getString(R.string.OK_Txt), "取消",new TlcyDialog.TlcyDialogListener() {
			@Override
			public void onClick() {
				delPhoto();
			}
		}, null);
		dialog.show();
	}
}
