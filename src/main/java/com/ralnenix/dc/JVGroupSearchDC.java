/*
 * Shows a search-results list of items, each row with a title, an underlined price and a
 * thumbnail, and passes button taps, row taps and search keywords to the manager as messages. When
 * a scroll reaches the last row, it posts a delayed page-load message carrying the next page
 * number. When scrolling settles, it starts one background thread for each visible row that has no
 * bitmap yet. Each thread downloads a 100x100 thumbnail into the cache directory, records its path
 * in JVGroupManager.imgs and sends the decoded bitmap to the manager. All such threads are kept in
 * the synchronized threads list and cancelled through stopThread on every scroll-state change.
 */
package com.ralnenix.dc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.Html;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnenix.Utils.Utils;
import com.ralnenix.manager.BaoBeiManager;
import com.ralnenix.manager.BaseManager;
import com.ralnenix.manager.JVGroupManager;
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
import java.util.Collections;
import java.util.List;

public class JVGroupSearchDC extends BaseDC implements
		android.widget.AdapterView.OnItemClickListener {

	public Button home, back, search,type;
	public EditText search_keyword;
	private TlcyTipDialog alert;
	public ProgressDialog progress;
	/**
	 * Placeholder shown by the adapter for any row whose model has no bitmap yet.
	 */
	public Bitmap bmp;

	public JVGroupSearchDC(Context context, int layoutId,
			final BaseManager manager) {
		super(context, layoutId, manager);
		// Starts with an empty list so getCount works before setData supplies real results.
		data = new ArrayList<BaoBeiDescModel>();
		// Synchronized because download threads remove themselves from this list off the UI thread
		// while stopThread walks it on the UI thread.
		threads = Collections.synchronizedList(new ArrayList<Thread>());
		back = (Button) this.findViewById(R.id.jgsl_back);
		home = (Button) this.findViewById(R.id.jgsl_home);
		search = (Button) this.findViewById(R.id.jgsl_search_button);
		search_keyword = (EditText) this
				.findViewById(R.id.jgsl_search_keyword);
		// Caps the typed keyword at 16 characters.
		search_keyword.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		type = (Button) this
				.findViewById(R.id.jgsl_type);
		// Must run after type is assigned, because setTypeText writes its label.
		setTypeText();
		back.setOnClickListener(this);
		home.setOnClickListener(this);
		search.setOnClickListener(this);
		type.setOnClickListener(this);
		myList = (ListView) this.findViewById(R.id.jgsl_listview);
		myAdapter = new MyAdapter(context);
		myList.setAdapter(myAdapter);
		myList.setOnItemClickListener(this);
		progress = new ProgressDialog(context);
		bmp = BitmapFactory.decodeResource(context.getResources(),
				Application.getLayoutId(R.drawable.small_formal));
		progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back, or key code 73, on key-down sends STOP_ALL. Returning false still lets the
				// dialog handle the key itself.
				if (((keyCode == KeyEvent.KEYCODE_BACK)
						|| (keyCode == 73))
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					manager.sendEmptyMessage(JVGroupManager.STOP_ALL);
				}
				return false;
			}
		});
		myList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// True only when the last visible row is the list's last row. The >= 0 check
				// excludes an empty list, where both sides would be -1.
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& view.getLastVisiblePosition() >= 0) {
					// Debounces the page load: a pending message 11 is replaced and reposted with
					// the same page, so a burst of events within 500 ms advances page only once.
					// For example, from page 1 the first event posts 2, and a second event finds
					// it pending and reposts 2.
					boolean pending = manager.hasMessages(11);
					manager.removeMessages(11);
					manager.sendMessageDelayed(manager.obtainMessage(11,
							pending ? page : ++page, 0), 500);
				}
				// Cancels every running download, including those for rows that may have scrolled
				// out of view.
				stopThread();
				// Once scrolling stops, load the missing thumbnails of the visible rows in background threads
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() >= 0) {
					// firItem and visCont come from onScroll. The loop stops early as soon as the
					// network check fails.
					for (int i = 0; i < visCont && Utils.isNetworkValidate(); i++) {
						final int pos = i;
						// The row index is fixed here, since firItem keeps changing while the
						// thread runs.
						final int row = firItem + pos;

						// Guards against a window wider than the data and skips rows that already
						// have a bitmap.
						if (data != null && data.size() > firItem + pos
								&& data.get(firItem + pos).getPic_bitmap() == null) {
							Thread t = new Thread() {
								// set when the download is cancelled
								boolean flag = false;
								HttpURLConnection conn = null;

								@Override
								public void run() {
									android.os.Process
											.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
									String fileUrl = null;
									String path = null;
									InputStream inputStream = null;
									FileOutputStream outputStream = null;
									File file = null;
									byte[] b;
									File dir = new File(Configs.tlcyCachePath);
									if (!dir.exists()) {
										dir.mkdir();
									}
									try {
										fileUrl = data.get(row)
												.getPic_url();
										// A URL already present in imgs is not downloaded again;
										// its cached file is still decoded and sent below.
										if (JVGroupManager.imgs.get(fileUrl) == null
												&& !flag) {
											URL imageUrl = new URL(Configs.serverUrl(fileUrl
													+ "_100x100.jpg"));
											conn = (HttpURLConnection) imageUrl
													.openConnection();
											conn.setConnectTimeout(5000);
											conn.connect();
											inputStream = conn.getInputStream();
											// Time plus thread id keeps file names apart when
											// several threads write at once.
											file = new File(dir, System
													.currentTimeMillis()
													+ "_" + getId() + ".jpg");
											if (file.exists()) {
												file.delete();
											}
											path = file.getAbsolutePath();
											outputStream = new FileOutputStream(
													file);
											b = getData(inputStream);
											outputStream.write(b, 0, b.length);
											outputStream.flush();
											// A download cancelled midway is not recorded, so a
											// later scroll will fetch it again.
											if (!flag) {
												JVGroupManager.imgs.put(fileUrl,
														path);
											}
										}
										// Message 9 carries the row as arg1 and the decoded bitmap
										// as obj.
										if (!flag) {
											manager
													.sendMessage(manager
															.obtainMessage(
																	9,
																	row,
																	0,
																	BitmapFactory
																			.decodeFile(JVGroupManager.imgs
																					.get(fileUrl))));
										}
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										try {
											if (inputStream != null) {
												inputStream.close();
											}
											if (outputStream != null) {
												outputStream.close();
											}
											conn = null;
											// Runs on success and on failure, so a finished thread
											// always leaves the list.
											threads.remove(this);

										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}

								@Override
								public void interrupt() {
									try {
										flag = true;
										conn.disconnect();
									} catch (Exception e) {
									}
									super.interrupt();
								}
							};
							threads.add(t);
							t.start();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firItem = firstVisibleItem;
				visCont = visibleItemCount;
				// At the top of the list, idle handling runs directly, so the first screen of rows
				// gets thumbnails without waiting for a scroll to stop.
				if (firItem == 0) {
					this.onScrollStateChanged(view,
							AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
				}
			}
		});

	}

	boolean isMore = true;
	/**
	 * Page number sent with message 11; it starts at 1 and is raised only by the scroll listener.
	 */
	int page = 1;

	int firItem = 0;
	int visCont = 0;
	public ListView myList;
	private MyAdapter myAdapter;
	List<BaoBeiDescModel> data = null;
	List<Thread> threads = null;

	/**
	 * Interrupts each live download thread and then empties the list. It iterates a copy because
	 * threads remove themselves from the list concurrently. Any exception is swallowed.
	 */
	public void stopThread() {
		try {
			if (threads != null) {
				for (Thread t : new ArrayList<Thread>(threads)) {
					if (threads != null && t != null && t.isAlive()) {
						t.interrupt();
					}
				}
				if (threads != null) {
					threads.clear();
				}
			}
		} catch (final Exception e) {
		}
	}

	/**
	 * Reads the stream in 1024-byte chunks until read returns -1 and returns all the bytes;
	 * returns null on IOException.
	 */
	public byte[] getData(final InputStream inputStream) {
		final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		final byte[] buffer = new byte[1024];
		int len = 0;
		try {
			while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
				outStream.write(buffer, 0, len);
			}
			return outStream.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads the outer data field on every call, so contents change after setData followed by
	 * notifyDataChange.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;

		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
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
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = inflater.inflate(Application
						.getLayoutId(R.layout.jv_group_search_list_item), null);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.jgsli_title);
				viewHolder.price = (TextView) convertView
						.findViewById(R.id.jgsli_price);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.jgsli_pic);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			try {

				// Ignores positions beyond the current list size.
				if (position < data.size()) {
					if (data.get(position).getPic_bitmap() == null) {
						viewHolder.image.setImageBitmap(bmp);
					} else if (data.get(position).getPic_bitmap() != null) {
						viewHolder.image.setImageBitmap(data.get(position)
								.getPic_bitmap());
					}
					viewHolder.title.setText(Html.fromHtml(data.get(position)
							.getTitle()));
					viewHolder.price.setText(data.get(position).getPrice());
					// Underlines the price text on every bind, including recycled views.
					viewHolder.price.getPaint().setFlags(
							Paint.UNDERLINE_TEXT_FLAG);
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
				System.gc();
			}
			return convertView;
		}
	}

	public final static class ViewHolder {
		public TextView title;
		public TextView price;
		public ImageView image;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row taps go to the manager as message 8 with the position as arg1, but only while no
		// screen animation is running.
		if (Application.dcEngine.notAnimition()) {
			manager.sendMessage(manager.obtainMessage(8, position, 0));
		}
	}

	@Override
	public void onClicked(View v) {
		// The same animation check also gates super.onClick, so a tap during an animation does
		// nothing at all.
		if (Application.dcEngine.notAnimition()) {
			switch (v.getId()) {
			case R.id.jgsl_search_button:
				searchTheKeyWord();
				break;
			case R.id.jgsl_back:
				// Back sends message 110 with arg1 set to 1; home sends 120 and the type button
				// sends 7.
				manager.sendMessage(manager.obtainMessage(
						110, 1, 0));
				break;
			case R.id.jgsl_home:
				manager.sendEmptyMessage(120);
				break;
			case R.id.jgsl_type:
				manager.sendEmptyMessage(7);
				break;
			}
			super.onClick(v);
		}
	}

	private void searchTheKeyWord() {
		String keyword = search_keyword.getText().toString();
		// A blank or whitespace-only keyword shows a toast instead of sending message 6.
		if (keyword != null && keyword.trim().length() > 0) {
			manager.sendMessage(manager.obtainMessage(
					6, keyword));
		} else {
			Toast.makeText(context, "请输入关键字", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Dialog-based search: a non-blank keyword goes out as message 5, unlike the inline search's
	 * message 6, and the dialog is closed in either case.
	 */
	public void showWriteDialog() {
		TlcyTipDialog dialog = new TlcyTipDialog(this, context);
		dialog.setTitleText("搜索");
		dialog.setEditMessage();
		dialog.setEditHintMessage("搜搜宝贝吧~..~");
		dialog.setPositiveMethod(context.getString(R.string.userOK), context
				.getString(R.string.userCancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = dialog.editMessage.getText().toString();
				if (keyword == null || keyword.trim().equals("")) {
					Toast.makeText(context, "请输入关键字..", Toast.LENGTH_SHORT).show();
				} else {
					manager.sendMessage(manager.obtainMessage(
							5, keyword));
				}
				Log.e("showWriteDialog", "showWriteDialog(" + keyword + ")");
				dialog.cancleDialog();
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
		// Dismisses only when the dialog is showing, so calling this twice is harmless.
		if (progress.isShowing()) {
			progress.dismiss();
		}
	}

	public void showTipDialog(String msg) {
		// Each call builds a new dialog and replaces the alert field.
		alert = new TlcyTipDialog(this, context);
		alert.setTitleText("提示");
		alert.setMessageText(msg);
		alert.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
		alert.show();
	}

	public void notifyDataChange() {
		myAdapter.notifyDataSetChanged();
	}

	public List<BaoBeiDescModel> getData() {
		return data;
	}

	public void setData(List<BaoBeiDescModel> data) {
		this.data = data;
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

	/**
	 * Reads "name" from the channel preferences, defaulting to "全部", and trims it. Labels longer
	 * than two characters are cut to their first two plus "..". For example, a four-character name
	 * shows as two characters and "..".
	 */
	public void setTypeText() {
		String key=context.getSharedPreferences(BaoBeiManager.USER_BAOBEI_CHANEL,
				Context.MODE_APPEND).getString("name", "全部").trim();
		if(key!=null&&key.length()>2){
		key=key.substring(0,2);
		type.setText(key+"..");
		}else{
			type.setText(key);  
		}
	}

	/**
	 * Does the same as notifyDataChange.
	 */
	public void showTheLastData() {
		myAdapter.notifyDataSetChanged();
	}


}
