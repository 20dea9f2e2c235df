/*
 * Runs a full-screen poster browser. A Gallery shows each PosterModel's cached picture, and
 * selecting a poster loads its BaoBeiDescModel list into a slide-in ListView. A background thread
 * downloads that list's thumbnails. Pictures are decoded from local paths in PostersManager.imgs;
 * when a path is missing, the gallery adapter asks the manager to fetch it (message 13) and shows
 * a loading layout. User actions become manager messages (7, 8, 13, 110, 120, STOP_ALL) instead of
 * being handled here. The fields position, data and baobeiDescs link the gallery, the item list,
 * saving and the button visibility rules.
 */
package com.ralnenix.dc;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnenix.Utils.Utils;
import com.ralnenix.manager.BaseManager;
import com.ralnenix.manager.PostersManager;
import com.ralnenix.model.BaoBeiDescModel;
import com.ralnenix.model.PosterModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 滚动图片  单纯作为显示界面不做实际的数据处理
 * 
 */
public class PosterDC extends BaseDC implements View.OnTouchListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener{
	/** 记录位置 */
	public int position ;
	/**
	 * Latest thumbnail-download thread. getPic and the close animation interrupt it before
	 * replacing it or dropping the list it reads.
	 */
	Thread picThread;
	View posterLayout ; 
	Button open ;
	Button close ;
	Button save;
	public ListView lv ;
	public MyAdapter mAdapter ;
	/**
	 * Touch-down coordinates recorded by the gallery's touch listener. An up event within 10
	 * pixels of them on both axes counts as a tap.
	 */
	float x = 0;
	float y = 0;
	//数据
	List<PosterModel> data = null;
	/**
	 * Items of the selected poster, replaced by onItemSelected. MyAdapter reads it and so does the
	 * download thread, so it is never left null.
	 */
	List<BaoBeiDescModel> baobeiDescs = new ArrayList<BaoBeiDescModel>() ;
	/** 图片添加动画 */
	Animation aOpen ;
	Animation aClose_01 ;
	Animation aClose_02 ;
	ProgressDialog progress ; // 请求数据对话框
	AlphaAnimation aGetin ;
	AlphaAnimation aGetout ;
	/**
	 * Static flags read only in PosterAdapter.getView, where the branch they guard has an empty
	 * body.
	 */
	public static boolean isNotify = true;
	public static boolean isFirst = false;
	/**
	 * Last position that PosterAdapter.getView bound with an index inside data.
	 */
	public int sign = -1 ;
	View getImageLayout = null ;
	Button back ;
	Button home ;
	TextView title ;
	public Gallery mGallery;
	public BaseAdapter mGalleryAdapter;
	public PosterDC(Context context, int layoutId, BaseManager manager) {
		super(context, layoutId, manager);
		data = new ArrayList<PosterModel>();
		
		getImageLayout = findViewById(R.id.getImageLayout);
		back = (Button)findViewById(R.id.poster_back);
		back.setTypeface(getTypeFace());
		back.setText("返回");
		
		home = (Button)findViewById(R.id.poster_home);
		home.setTypeface(getTypeFace());
		home.setText("首页");
		
		title = (TextView)findViewById(R.id.pl_title);
		title.setMovementMethod(ScrollingMovementMethod.getInstance());
		back.setOnClickListener(this);
		home.setOnClickListener(this);
		mGallery = (Gallery)findViewById(R.id.poster_gallery);
		mGalleryAdapter = new PosterAdapter(context);
		mGallery.setAdapter(mGalleryAdapter);
		mGallery.setOnItemSelectedListener(this);
		mGallery.setOnItemClickListener(this);
		// Returning false lets the gallery still receive the event for flinging. Only a near-still
		// press toggles the overlay: down at (100,200) and up at (108,195) differ by 8 and 5, both
		// within 10, so it toggles; a 30-pixel swipe does not. The back button's visibility serves
		// as the toggle state.
		mGallery.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						x = event.getX();
						y = event.getY();
						break;
					case MotionEvent.ACTION_UP:
						if (Math.abs(event.getX() - x) <= 10 && Math.abs(event.getY() - y) <= 10) {
							if (back.getVisibility() == View.VISIBLE) {
								invisibliteBtn();
							} else if (back.getVisibility() == View.INVISIBLE) {
								/**显示按钮**/
								visibliteBtn();
							}							
						}
						break;
					default:
						break;
				}
				return false;
			}
		});
		
		// aOpen plays when the item panel opens and aClose_01 when it closes; the listeners are
		// attached in openWithAnimation and closeWithAnimation.
		aOpen =AnimationUtils.loadAnimation(context,R.anim.scale_animation);
		aClose_01 = AnimationUtils.loadAnimation(context, R.anim.scale_animation_03);
		aClose_02 = AnimationUtils.loadAnimation(context, R.anim.scale_animation_02);
		progress = new ProgressDialog(context);
		aGetin = new AlphaAnimation(0f, 1f);
		aGetin.setDuration(700); // 700 ms 显示 
		aGetout = new AlphaAnimation(1f, 0f);
		aGetout.setDuration(700);
		
		posterLayout = findViewById(R.id.poster_layout);
		open = (Button) findViewById(R.id.poster_open);
		open.setTypeface(getTypeFace());
		open.setText("商品");
		
		close = (Button) findViewById(R.id.poster_close);
		close.setTypeface(getTypeFace());
		close.setText("关闭");
		
		save = (Button) findViewById(R.id.poster_savePic);	
		save.setTypeface(getTypeFace());
		save.setText("保存");
		
		close.setVisibility(View.GONE); // 默认close为Gone状态
		
		mAdapter = new MyAdapter(context);
		lv = (ListView) findViewById(R.id.poster_list);
		lv.setAdapter(mAdapter);
		
		
		posterLayout.setOnTouchListener(this);
		lv.setOnItemClickListener(this);
		// Forwards every touch on the item list to the gallery and returns false. A swipe over the
		// list still moves the posters, and list clicks keep working.
		lv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGallery.onTouchEvent(event);
				return false;
			}
		});
		open.setOnClickListener(this);
		close.setOnClickListener(this);
		save.setOnClickListener(this);
		
		// Back or backslash while the request dialog is up cancels it, tells the manager to stop
		// all work and returns to the posters screen. Other keys return false and keep their
		// default handling.
		progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// 反斜杠键以及返回键等同于退出
				if(keyCode==KeyEvent.KEYCODE_BACKSLASH || keyCode==KeyEvent.KEYCODE_BACK){
					dialog.cancel();
					manager.sendEmptyMessage(PostersManager.STOP_ALL);
					((PostersManager)manager).backToPosters(); 
					return true;
				} else {
					return false;
				}
			}
		});
	}

	@Override
	public void onClicked(View v) {
		
		// Back sends message 110 with arg1 set to 2 and home sends 120; the manager's handler
		// decides what those codes do.
		switch(v.getId()) {
			case R.id.poster_open:
				openWithAnimation();
				break;
			case R.id.poster_close:
				closeWithAnimation();
				break;
			case R.id.poster_back:
				manager.sendMessage(manager.obtainMessage(110, 2, 0));
				break;
			case R.id.poster_home:
				manager.sendEmptyMessage(120);
				break;
			case R.id.poster_savePic:
				// This saves the picture at the selected position. The size check covers the
				// case where data is empty before the first load.
				if (data != null && data.size() > position) {
					savePic(data.get(position).getImgUrl(), data.get(position).getShort_title());
				} else {
					Toast.makeText(context, "图片未加载,请加载成功后重试..", Toast.LENGTH_LONG).show();
				}
				break;
		}
		
	}
	
	public List<PosterModel> getData() {
		return data;
	}

	public void setData(List<PosterModel> data) {
		this.data = data;
	}

	/**
	 * Shows a one-button tip dialog with the given text. onItemClick uses it when Configs.baobei
	 * is 0.
	 */
	public void showTipDialog(String msg)
	{
		TlcyTipDialog d = new TlcyTipDialog(this, context);
		d.setTitleText(context.getString(R.string.userTip));
		d.setMessageText(msg);
		d.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
		d.show();
	}
	/**
	 * Reuses the single dialog built in the constructor, so the back-key listener attached there
	 * stays in effect each time it is shown.
	 */
	public void showDialog() // 请求数据提示
	{
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(false);
		progress.setMessage("正在请求数据.....");
		progress.setMax(1000);
		progress.setProgress(1);
		progress.show();
	}
	/**
	 * Dismisses only while showing, so calling it when no request is pending does nothing.
	 */
	public void dismissDialog() {
		if(progress.isShowing()) {
			progress.dismiss();
		}
	}
	public BaseAdapter getPosterAdapter() {
		return mGalleryAdapter;
	}

	public void setPosterAdapter(BaseAdapter posterAdapter) {
		this.mGalleryAdapter = posterAdapter;
	}

	/**
	 * Decodes raw image bytes. Above 300 * 1024 = 307200 bytes it asks the decoder to subsample by
	 * 6, so a 400 KB file is shrunk while a 200 KB file is decoded at full size. An
	 * OutOfMemoryError or any other exception yields null.
	 */
	public static Bitmap fitSizePic(byte[] data) {
		Bitmap resizeBmp = null;
		try {
			// 构造 并载入 图片操作类
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if(data.length > 300 * 1024) {
				opts.inSampleSize = 6;
			}
			resizeBmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			System.gc();
			resizeBmp = null;
		} catch (Exception e) {
		}
		return resizeBmp;
	}
	
	/**
	 * 从缓存路径解码指定位置的图片
	 * 
	 * @param position
	 *        : 图片位置
	 */
	public Bitmap fitSizePic(int position) {
		Bitmap resizeBmp = null;
		try {
			if (position >= data.size()) {
				return null;
			}
			if (PostersManager.imgs.get(data.get(position).getImgUrl()) == null) {
				return null;
			}
			resizeBmp = BitmapFactory.decodeFile(PostersManager.imgs.get(data
					.get(position).getImgUrl()));
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			System.gc();
			resizeBmp = null;
		}
		
		return resizeBmp;
	}
	/**
	 * Swaps the buttons at once, but hides the panel and frees memory only when aClose_01 ends.
	 * Both buttons stay unclickable in between, so a second tap cannot start an overlapping
	 * animation.
	 */
	private void closeWithAnimation() {
		open.setVisibility(View.VISIBLE);
		close.setVisibility(View.GONE);
		
		posterLayout.startAnimation(aClose_01);
		
		close.setClickable(false);
		open.setClickable(false);
		
		aClose_01.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Stops any running download, then clears the list rows and recycles and nulls
				// each thumbnail. MyAdapter.getView then shows the placeholder for those items
				// instead of a recycled bitmap.
				if (picThread != null && picThread.isAlive()) {
					picThread.interrupt();
				}
				posterLayout.setVisibility(View.GONE);
				if (lv != null) {
					lv.removeAllViewsInLayout();
				}
				if (baobeiDescs != null && baobeiDescs.size() > 0) {
					for (int i = 0; i < baobeiDescs.size(); i ++) {
						if (baobeiDescs.get(i).getPic_bitmap() != null) {
							baobeiDescs.get(i).getPic_bitmap().recycle();
							baobeiDescs.get(i).setPic_bitmap(null);
						}
					}
				}
				System.gc(); // 当列表关闭时回收内存
				System.gc();
				System.gc();
				close.setClickable(true);
				open.setClickable(true);
			}
			
		});
	}
	
	/**
	 * Shows the panel with aOpen. The open and close buttons stay unclickable until the animation
	 * ends, matching closeWithAnimation.
	 */
	private void openWithAnimation() {
		close.setClickable(false);
		open.setClickable(false);
		
		open.setVisibility(View.GONE);
		close.setVisibility(View.VISIBLE);
		
		posterLayout.setVisibility(View.VISIBLE);
		posterLayout.startAnimation(aOpen);
		aOpen.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				close.setClickable(true);
				open.setClickable(true);
			}
			
		});
	}
	
	/**
	 * Replaces any running download with a new thread. The new thread waits 700 ms for the panel
	 * animation, then fetches a thumbnail for each item with a non-blank pic_url and posts message
	 * 7 after each one so the list can redraw. A failed fetch is logged and the loop moves to the
	 * next item.
	 */
	public void getPic(){
		if (picThread != null && picThread.isAlive()) {
			picThread.interrupt();
		}
		picThread = new Thread() {
			// Set by the overridden interrupt and checked before each item. An interrupt during
			// the sleep is only logged, but this flag still keeps further downloads from starting.
			boolean flag = false ;
			public void run() {
				try {
					Thread.sleep(700);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				} //等待动画执行完毕 再进行请求数据
				
				for(int i=0;i<baobeiDescs.size();i++) {
					if (!flag) {
						InputStream in = null ;
						try {
							String imgUrlStr = baobeiDescs.get(i).getPic_url() ;
							if (imgUrlStr == null|| imgUrlStr.trim().equals("")) {
								continue ;
							}
							// Pic_url "a/b" is requested as Configs.serverUrl("a/b_100x100.jpg").
							// Only the connect timeout of 5 seconds is set here.
							URL url=new URL(Configs.serverUrl(imgUrlStr+"_100x100.jpg"));
				            URLConnection conn = url.openConnection();
				            conn.setConnectTimeout(5000); //5s 超时
				            conn.connect();
				            in = conn.getInputStream();
				            // Writes into the shared model from this worker thread. If the stream
				            // cannot be decoded, decodeStream gives null and the list keeps its
				            // placeholder.
				            baobeiDescs.get(i).setPic_bitmap(BitmapFactory.decodeStream(in));
				            manager.sendEmptyMessage(7); // 加载图片
						} catch (Exception e) {
							e.printStackTrace();					
						} finally {
							try {
								if(in!=null) {
									in.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				super.run();
			}
			
			public void interrupt() {
				flag = true ;
				super.interrupt();
			}
		};
		picThread.start(); // 开始线程
	}
	/**
	 * Only touches on the item panel are passed to the gallery, and returning false keeps the
	 * panel's own handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		switch(v.getId()) {
			case R.id.poster_layout:
				mGallery.onTouchEvent(event);
				break;
		}
		return false;
	}
	
	/** 保存图片到本地   */
	public void savePic(String imgUrl, String title) {
		
		if (imgUrl == null || imgUrl.trim().equals("")) {
			Toast.makeText(context, "图片尚未加载,请稍后再试..", Toast.LENGTH_LONG).show();
			return ; // 如果图片未设置 则表示未缓存
		}
		if (title == null || title.trim().equals("")) {
			title = System.currentTimeMillis() + "" ;
		}
		String savePath = PostersManager.imgs.get(imgUrl);
		if (savePath == null || savePath.trim().equals("")) {
			Toast.makeText(context, "图片尚未加载,请稍后再试..", Toast.LENGTH_LONG).show();
			return ; // 如果图片未设置 则表示未缓存
		}
		try {
			ContentResolver c = context.getContentResolver();
			Bitmap bitmap = BitmapFactory.decodeFile(savePath);
			if (bitmap != null) {
				MediaStore.Images.Media.insertImage(c, bitmap, title+ "(" + System.currentTimeMillis() + ")" + ".jpg", "示例音乐-美图");
				Toast.makeText(context, "已成功保存到图库..", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * Serves gallery and list clicks alike, so the feature switch and login checks also run for a
	 * gallery click before non-list clicks are ignored. A list click sends message 8 carrying the
	 * clicked item.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		if (Configs.baobei == 0) {
			this.showTipDialog("此功能暂不能使用");
			return ;
		}
		
		if (!Configs.isLogin) {
			Application.toManager(Application.TO_LOGIN);
			Toast.makeText(context, "请先登录...", Toast.LENGTH_LONG).show();
			return; // 跳转到登陆页面
		}
		
		if (parent != lv) {
			return;
		}
		if (baobeiDescs != null && baobeiDescs.get(position) != null) {
			manager.sendMessage(manager.obtainMessage(8, baobeiDescs.get(position)));
		} else {
			Toast.makeText(context, "请求失败,请重试..", Toast.LENGTH_SHORT).show();
		}

	}
	
	
	/**
	 * Caches the image view of one gallery row, so a recycled convertView skips findViewById.
	 */
	public final static class  ViewHolder {
		ImageView img ;
	}
	
	
	/**
	 * Gallery adapter over data. Besides binding a picture, getView drives the title, the open and
	 * close buttons, the item list refresh and which poster bitmaps stay decoded.
	 */
	public class PosterAdapter extends BaseAdapter {

		LayoutInflater inflater = null;
		
		Context context ;
		public PosterAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			this.context = context ;
		}

		@Override
		public int getCount() {
			// Reads the data field at call time, so a list given to setData is what later layouts
			// count.
			return data.size();
		}
		
		@Override
		public Object getItem(int position) {
			return data.get(position) ;
		}

		@Override
		public long getItemId(int position) {			
			return position;
		}

		/**
		 * 受到内存不够的问题 开辟子线程 完成网络IO
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// The gallery calls this for every item it lays out, so this field is only updated
			// for the selected index. Save and showOrHiddenShop read it.
			if (position == mGallery.getSelectedItemPosition()) {
				PosterDC.this.position = position ;
			}
			
			ViewHolder viewHolder = null ;
			
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.poster_list_item, null); //得到自定义View
				viewHolder.img = (ImageView) convertView.findViewById(R.id.pli_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Every gallery row binding resets the item list's adapter, which rebuilds its rows
			// from the current baobeiDescs.
			if (lv != null && mAdapter != null) {
				mAdapter.notifyDataSetChanged();
				lv.setAdapter(mAdapter);
			}
			
			/**数据绑定**/	
			try {
				if (position < data.size()) {
					sign = position ;
					if (position < data.size()) {
						// Decodes this poster from its cache path on every binding, replacing any
						// bitmap the model held.
						data.get(position).setImg(fitSizePic(position));
						title.setText(Html.fromHtml((data.get(position).getDesc()==null)?"":data.get(position).getDesc()));
						System.gc(); // 确保系统回收
						System.gc();
						
					}
					dismissGettingImage(); // 关闭动画
					// No cached picture yet: shows the placeholder and loading layout, and with a
					// network it posts message 13 with the position after 500 ms. For the selected
					// row, pending 13 messages are removed first, so scrolling quickly past
					// several posters leaves only the newest request.
					if (data.get(position).getImg() == null ) {
						showGetingImage() ;
						viewHolder.img.setImageBitmap(BitmapFactory.decodeResource(
								context.getResources(), Application.getLayoutId(R.drawable.big_formal)));
						if (Utils.isNetworkValidate()) { 
							// 等待0.5s 如果切换到下一个图片 则取消加载该图片 
							if (position == mGallery.getSelectedItemPosition()) {
								manager.removeMessages(13);
							}
							manager.sendMessageDelayed(manager.obtainMessage(13, position, 0), 500); 
							// 发送消息 下载图片资源并进行显示
						} else {
							Toast.makeText(context, "检测不到可用网络,请检查网络连接后重试..", Toast.LENGTH_SHORT).show();
						}
					} else {
						viewHolder.img.setImageBitmap(data.get(position).getImg());
					}
					// The open button appears only when the picture is loaded and the first item
					// has a non-blank click_url, and only while the overlay is shown. Otherwise
					// both buttons are hidden and the list rows are cleared.
					if (data.get(position).getImg() != null && data.get(position).getBbs() != null 
							&& data.get(position).getBbs().size() > 0 && 
							((BaoBeiDescModel)data.get(position).getBbs().get(0)).getClick_url() != null 
								&& ! ((BaoBeiDescModel)data.get(position).getBbs().get(0)).getClick_url().trim().equals("")) {
						if (back.getVisibility() == View.VISIBLE) {
							open.setVisibility(View.VISIBLE) ;
							close.setVisibility(View.GONE);
						} else {
							open.setVisibility(View.GONE) ;
							close.setVisibility(View.GONE);
						}
					} else {
						open.setVisibility(View.GONE) ;
						close.setVisibility(View.GONE);
						
						if (lv != null) {
							lv.removeAllViewsInLayout();
						}
					}
					open.invalidate();
					close.invalidate();
					// 回收内存 DC加载时回收
					if (position - 2 >= 0) {
						if (data.get(position - 2).getImg() != null) {
							data.get(position - 2).getImg().recycle();
							data.get(position - 2).setImg(null);
							System.gc();
						}
					}
					if (position + 2 < data.size()) {
						if (data.get(position + 2).getImg() != null) {
							data.get(position + 2).getImg().recycle();
							data.get(position + 2).setImg(null);
							System.gc();
						}
					}
					// 进行预加载
					if (position + 1 < data.size()) {
						if(data.get(position +1).getImg() == null) {
							data.get(position +1).setImg(fitSizePic(position + 1));
						}
					}
					if (position - 1 >= 0 ) {
						if(data.get(position - 1).getImg() == null) {
							data.get(position - 1).setImg(fitSizePic(position - 1));
						}
					}

				} 
				if ( ! isNotify && isFirst){
					if(data.size() >= 0) {
						
					}
				}
					
					
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
				System.gc();
			}
			return convertView ;
		}
		
	}

	public void invalidataSome() {
		
	}
	/**
	 * Item list adapter that reads baobeiDescs at call time. onItemSelected swaps the contents by
	 * reassigning that field and then notifying.
	 */
	public class MyAdapter extends BaseAdapter {

		LayoutInflater inflat ;
		public MyAdapter(Context context) {
			inflat = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return baobeiDescs.size();
		}

		@Override
		public Object getItem(int position) {
			return baobeiDescs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null ;
			if (convertView == null) {
				holder = new Holder() ;
				convertView = inflat.inflate(Application.getLayoutId(R.layout.poster_baobei_item), null);
				holder.img = (ImageView) convertView.findViewById(R.id.pbb_pic);
				holder.title = (TextView) convertView.findViewById(R.id.pbb_title);
				holder.price = (TextView) convertView.findViewById(R.id.pbb_price);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag(); 
			}
			
			if (position < baobeiDescs.size()) {
				
				// The recycled check matters because closeWithAnimation recycles thumbnails. A
				// recycled bitmap is replaced by the small placeholder instead of being drawn.
				if (baobeiDescs.get(position).getPic_bitmap() != null && !baobeiDescs.get(position).getPic_bitmap().isRecycled()) {
					holder.img.setImageBitmap(baobeiDescs.get(position).getPic_bitmap());
				} else {
					holder.img.setImageBitmap(BitmapFactory.decodeResource(
									context.getApplicationContext().getResources(), 
									Application.getLayoutId(R.drawable.small_formal)));
				}
				holder.title.setText(baobeiDescs.get(position).getTitle());
				holder.price.setText(baobeiDescs.get(position).getPrice());
		
			}
			return convertView;
		}
		
	}
	/**
	 * Caches the image, title and price views of one item row for reuse.
	 */
	public final static class Holder {
		TextView price ;
		TextView title;
		ImageView img ;
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Changing posters makes the panel invisible right away, with no animation, before its
		// contents change.
		if (posterLayout.getVisibility() == View.VISIBLE) {
			posterLayout.setVisibility(View.INVISIBLE) ;
		}
		// The item list is swapped on the UI thread and the thumbnails are fetched off it. getPic
		// reads baobeiDescs, so it must start after this assignment.
		PosterDC.this.position = position;
		baobeiDescs = data.get(position).getBbs();
		// Posters without items get an empty list, so MyAdapter and the download thread never see
		// null.
		if (baobeiDescs == null) {
			baobeiDescs = new ArrayList<BaoBeiDescModel>();
		}
		mAdapter.notifyDataSetChanged();
		getPic();
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	/**
	 * Shows the loading layout. PosterAdapter.getView hides it before each binding and shows it
	 * again only while a picture is still missing.
	 */
	public void showGetingImage() {
		getImageLayout.setVisibility(View.VISIBLE);
	}
	public void dismissGettingImage() {
		getImageLayout.setVisibility(View.GONE);
	}
	/**
	 * Hides every overlay control. Back becomes INVISIBLE, not GONE, because the tap toggle and
	 * getView check for those exact states.
	 */
	public void invisibliteBtn() {
		home.setVisibility(View.INVISIBLE);
		open.setVisibility(View.INVISIBLE);
		save.setVisibility(View.INVISIBLE);
		title.setVisibility(View.INVISIBLE);
		back.setVisibility(View.INVISIBLE);
		close.setVisibility(View.INVISIBLE);
	}
	/**
	 * Restores the controls, except that showOrHiddenShop decides between open and close for the
	 * current poster.
	 */
	public void visibliteBtn() {
		home.setVisibility(View.VISIBLE);
		save.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);
		showOrHiddenShop();
	}
	/**
	 * 页面起来显示或者 隐藏商品
	 */
	public void showOrHiddenShop() {
		if (position < data.size()) {
			if (data.get(position).getBbs() != null && data.get(position).getBbs().size() > 0 && 
					((BaoBeiDescModel)data.get(position).getBbs().get(0)).getClick_url() != null && 
					!((BaoBeiDescModel)data.get(position).getBbs().get(0)).getClick_url().trim().equals("")) {
				if (posterLayout.getVisibility() == View.VISIBLE) {
					open.setVisibility(View.GONE) ;
					close.setVisibility(View.VISIBLE);
				} else {
					open.setVisibility(View.VISIBLE) ;
					close.setVisibility(View.GONE);
				}
			} else {
				open.setVisibility(View.GONE) ;
				close.setVisibility(View.GONE);
			}
		}
	}
	
}
