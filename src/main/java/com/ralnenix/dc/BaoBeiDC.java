/*
 * Shows a paged list of item descriptions with lazily loaded thumbnails and passes user actions to
 * its manager as numbered messages. The scroll listener asks for the next page when the last row
 * is visible and, once scrolling stops, starts one background thread for each visible row that has
 * no bitmap yet. Each thread fills the cache directory and the manager's imgs lookup, then posts
 * the decoded bitmap back as message 0 with the row index. The threads list is shared by those
 * workers and stopThread, which interrupts them all before each new round.
 */
package com.ralnenix.dc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Process;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnenix.Utils.Utils;
import com.ralnenix.manager.BaoBeiManager;
import com.ralnenix.manager.BaseManager;
import com.ralnenix.model.BaoBeiDescModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BaoBeiDC extends BaseDC implements AdapterView.OnItemClickListener {
	public Button back;
	public Button home;
	public Button type;
	public Button search;
	public ListView myList;
	private MyAdapter myAdapter;
	
	
	boolean isMore=true;
	 /**
	  * Last page number requested; it starts at 1, so the first bottom-of-list request asks for
	  * page 2.
	  */
	 int page=1;
	
	/**
	 * Index of the first visible row and the number of visible rows, written by onScroll and read
	 * when scrolling goes idle to pick which thumbnails to load.
	 */
	int firItem = 0;
	int visCont = 0;
	
	/**
	 * Running thumbnail workers; every access is synchronized on the list itself, because workers
	 * remove themselves from it on their own threads.
	 */
	List<Thread> threads = null;
	public ProgressDialog progress;
	List<BaoBeiDescModel> baobeis = null;
	private TlcyTipDialog alert;

	public BaoBeiDC(Context context, int layoutId,
			BaseManager manager) {
		super(context, layoutId, manager);
		threads = new ArrayList<Thread>();
		baobeis = new ArrayList<BaoBeiDescModel>();
		back=(Button)findViewById(R.id.bb_back);
		back.setTypeface(getTypeFace());
		back.setText("返回");
		home=(Button)findViewById(R.id.bb_home);
		home.setTypeface(getTypeFace());
		home.setText("首页");
		search=(Button)findViewById(R.id.bb_search);
		
		type=(Button)findViewById(R.id.bb_type);
		setTypeText();
		
		back.setOnClickListener(this);
		home.setOnClickListener(this);
		search.setTypeface(getTypeFace());
		search.setText("搜索");
		search.setOnClickListener(this);
		type.setOnClickListener(this);
		
		myList=(ListView)findViewById(R.id.bb_listview);
		myList.setVisibility(View.GONE);
		myAdapter=new MyAdapter(context);
		myList.setAdapter(myAdapter);
		myList.setOnItemClickListener(this);
		
		progress = new ProgressDialog(context);
		progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back or key code 73 while the progress dialog is up asks the manager to stop all
				// requests; returning false still lets the dialog's own key handling run.
				if ((keyCode == KeyEvent.KEYCODE_BACK
						|| keyCode == 73) && event.getAction() == KeyEvent.ACTION_DOWN)
					manager.sendEmptyMessage(BaoBeiManager.STOP_ALL);// 停止请求
				return false;
			}
		});
		myList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Checked on every state change, not only idle; for an empty list both sides are
				// -1, and the inner check keeps that case from requesting a page.
				if(view.getLastVisiblePosition()==view.getCount()-1){
					if(view.getLastVisiblePosition()>=0){
						//下一页
						
						boolean pending = manager.hasMessages(10);
						// Example: with page 1 and nothing pending, the send asks for page 2 and
						// page becomes 2; a second bottom hit within 500 ms finds that message
						// pending and resends page 2 instead of moving on to 3.
						manager.removeMessages(10);
						// Removing the pending message collapses a burst into one request 500 ms
						// later, for the page after the last one asked for.
						manager.sendMessageDelayed(manager.obtainMessage(10, pending ? page : ++page, 0), 500);
					}	
				}
				// Every state change cancels the downloads already running, so only rows visible
				// when scrolling stops get loaded.
				stopThread();
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if(view.getLastVisiblePosition()>=0){
						for (int i = 0; i < visCont; i++) {
							if (!Utils.isNetworkValidate()) {
								break;
							}
						
							final int p = i;
							if (baobeis != null && baobeis.size() > firItem + p&&baobeis.get(firItem + p).getPic_bitmap() == null) {
								final int pos = firItem + p;
								final String picUrl = baobeis.get(pos).getPic_url();
								Thread t = new Thread() {
									HttpURLConnection conn = null;
									boolean flag = false;

									@Override
									public void run() {
										Process
												.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
										InputStream is = null;
										FileOutputStream fos = null;
										File dir = new File(
												Configs.tlcyCachePath);

										if (!dir.exists()) {
											dir.mkdir();
										}
										try {
											String url = picUrl;

											// Downloads only when no cached path is stored for
											// this url; otherwise it goes straight to decoding the
											// cached file.
											if(((BaoBeiManager)manager).imgs.get(url)==null && !flag){
												URL uri = new URL(Configs.serverUrl(url+"_100x100.jpg"));
												conn = (HttpURLConnection) uri.openConnection();
												conn.setConnectTimeout(5000);
												conn.connect();
												is = conn.getInputStream();
												// Cache files are named by the current millisecond and the thread id.
												File img = new File(dir,
														System.currentTimeMillis()
																+ "_" + getId() + ".jpg");
												if (img.exists()) {
													img.delete();
												}
												String iname = img.getAbsolutePath();
												fos = new FileOutputStream(img);
												// getData returns null if a read fails, and writing
												// null then throws, which the catch below logs, so
												// nothing is cached for that url.
												fos.write(getData(is));
												fos.flush();
												if (!flag) {
													((BaoBeiManager) manager).imgs
															.put(url, iname);
												}
											}

											if (!flag) {
												manager
														.sendMessage(manager.obtainMessage(
																0, pos,
																0, BitmapFactory
																		.decodeFile(((BaoBeiManager) manager).imgs
																				.get(url))));

											}
										

										} catch (Exception e) {
											e.printStackTrace();
										} finally {
											try {
												if (is != null) {
													is.close();
												}
												if (fos != null) {
													fos.close();
												}
												conn = null;
												
													synchronized (threads) {
														threads.remove(this);
													}
												
											} catch (IOException e) {
												e.printStackTrace();
											}

										}
									}

									@Override
									public void interrupt() {
										// Disconnecting is what unblocks a worker waiting on the
										// network; the flag then keeps it from caching the path or
										// posting a bitmap.
										flag = true;
										try {
											if (conn != null) {
												conn.disconnect();
											}
										} catch (Exception e) {
										}
										super.interrupt();
									}
								};
								synchronized (threads) {
									threads.add(t);
								}
								t.start();
							}
						}					
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// onScroll fires repeatedly while row 0 is at the top, and each such call reruns
				// the idle handler, which stops and restarts downloads for the visible rows.
				firItem = firstVisibleItem;
				visCont = visibleItemCount;
				if (firItem == 0) {
					onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
				}
				
				
			}
		});
	}
	

	/**
	 * Interrupts every live worker and empties the list under its lock; interrupted workers that
	 * later try to remove themselves find nothing left to remove.
	 */
	public void stopThread() {
		try {
			if (threads != null) {
				synchronized (threads) {
				for (Thread t : threads) {
					if (threads != null && t != null && t.isAlive()) {
						t.interrupt();
					}
				}
				if (threads != null) {
					threads.clear();
				}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Reads the stream to its end in 1 KB chunks and returns all bytes, or null if a read throws;
	 * the stream is not closed here.
	 */
	public  byte[] getData(InputStream input) {
		byte[] ret = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int len = -1;
		try {
			while ((len = input.read(b, 0, b.length)) != -1) {
				bos.write(b, 0, len);
			}
			ret = bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ret;

	}


	@Override
	public void onClicked(View v) {
		// Clicks are ignored while notAnimition() returns false; otherwise back sends 110 with
		// arg1 1, home sends 120, type sends 7, search opens the keyword dialog, and the click
		// then goes on to super.onClick.
		if (Application.dcEngine.notAnimition()) {
			switch (v.getId()) {
			case R.id.bb_back:
				manager.sendMessage(manager.obtainMessage(110, 1, 0));
				break;
			case R.id.bb_home:
				manager.sendEmptyMessage(120);
				break;
			case R.id.bb_search:
				// 搜索
		        showWriteDialog();
				break;
			case R.id.bb_type:
				manager.sendEmptyMessage(7);
				break;
			}
			super.onClick(v);
		}
	
	}


	public void showWriteDialog() {
			 final TlcyTipDialog dialog = new TlcyTipDialog(this,context);
	         dialog.setTitleText("搜索");
	         dialog.setEditMessage();
	         dialog.setEditHintMessage("搜搜宝贝吧~..~");

	         dialog.setPositiveMethod(context.getString(R.string.userOK), context.getString(R.string.userCancel), new View.OnClickListener(){

	                 @Override
	                 public void onClick(View v) {
	                         // A blank or whitespace-only keyword shows a toast and leaves the
	                         // dialog open; otherwise the keyword goes to the manager as message 5
	                         // and the dialog closes.
	                         String content = dialog.editMessage.getText().toString();
	                         if(content==null||content.trim().equals("")){
	                         	Toast.makeText(context, "请输入关键字..", Toast.LENGTH_SHORT).show();
	                         }
	                         else{
	                         	manager.sendMessage(manager.obtainMessage(5,content));
	                         	dialog.cancleDialog();
	                         }
	                 }
	         }, null);
	         dialog.show();

}

	public void showDialog() {
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(false);
		progress.setMessage("正在请求数据.....");
		progress.setMax(1000);
		progress.setProgress(1);

		progress.show();
	}
	public void dismissDialog() {
		if (progress.isShowing()) {
			progress.dismiss();
		}
	}

	public void showTipDialog(String msg) {
		alert = new TlcyTipDialog(this,context);
		alert.setTitleText("提示");
		alert.setMessageText(msg);
		alert.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
		alert.show();
	}

	public void notifyDataChange(){
		myAdapter.notifyDataSetChanged();
	}

	public List<BaoBeiDescModel> getBaobeis() {
		return baobeis;
	}

	/**
	 * Recycles every bitmap of the current list and empties that list in place before storing the
	 * new one, so passing back the list from getBaobeis would empty it too; call notifyDataChange
	 * afterwards so the adapter reads the new list.
	 */
	public void setBaobeis(List<BaoBeiDescModel> baobeis) {
		if(this.baobeis!=null){
			for (int i = 0 ;i<this.baobeis.size();i++){
			
				if(this.baobeis.get(i).getPic_bitmap()!=null){
					this.baobeis.get(i).getPic_bitmap().recycle();
					this.baobeis.get(i).setPic_bitmap(null);
				}
			}
			
			this.baobeis.clear();
			this.baobeis=null;
			
		}
		
		this.baobeis = baobeis;
	}
	

	public BaseAdapter getAdapter() {
		return myAdapter;
	}
	
	public ListView getMyList() {
		return myList;
	}


	public void setMyList(ListView myList) {
		this.myList = myList;
	}
	public void setTypeText(){
		SharedPreferences settings = context.getSharedPreferences(BaoBeiManager.USER_BAOBEI_CHANEL, Context.MODE_APPEND);
		// The saved channel name defaults to 全部; names longer than two characters are cut to their
		// first two plus .., so a four-character name shows as two characters and two dots.
		String name=settings.getString("name", "全部").trim();
		if(name!=null&&name.length()>2){
			name=name.substring(0,2);
			  type.setText(name+"..");
		}
	
		else{
			type.setText(name);
	       }	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (Application.dcEngine.notAnimition()) {
			// A tap shows a tip when Configs.baobei is 0, sends a user who is not logged in to the
			// login screen, and otherwise passes the row position to the manager as message 1.
			if(Configs.baobei == 0){
				showTipDialog("此功能暂不能使用");
			}else if(Configs.isLogin == false){
				Application.toManager(Application.TO_LOGIN);
				Toast.makeText(context, "请先登录...", 1).show();
			}else {
				 manager.sendMessage(manager.obtainMessage(1, position, 0));
			}

		}
	}
	
	/**
	 * Reads the outer baobeis field on every call, so it always shows whatever list setBaobeis
	 * last stored.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;

		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return baobeis.size();
		}

		@Override
		public Object getItem(int postion) {
			return baobeis.get(postion);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						Application.getLayoutId(R.layout.baobei_item), null);
				holder.title = (TextView) convertView
						.findViewById(R.id.bb_title);
				holder.price = (TextView) convertView
						.findViewById(R.id.bb_price);
				holder.image = (ImageView) convertView.findViewById(R.id.bb_pic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				if (position < baobeis.size()) {
					// Rows still waiting for a thumbnail show the small_formal placeholder,
					// decoded again for each such row.
					if (baobeis.get(position).getPic_bitmap() == null) {
						holder.image.setImageBitmap(BitmapFactory
								.decodeResource(context.getResources(),Application.getLayoutId(
										R.drawable.small_formal)));
					} else {
						if (baobeis.get(position).getPic_bitmap() != null) {
							
							holder.image.setImageBitmap(baobeis.get(position).getPic_bitmap());
						}
					}
					holder.title.setText(Html.fromHtml(baobeis.get(position).getTitle()));
					holder.price.setText(baobeis.get(position).getPrice());
					holder.price.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//加下划线
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
				System.gc();
			}

			return convertView;
		}

	}

	public static final class ViewHolder {
		public ImageView image;
		public TextView title;
		public TextView price;
	}

}
