/*
 * Shows a list of BulletinModel entries with their titles and shortened post times, plus back,
 * home and category buttons. Every button tap, whether it arrives through onClicked or onClick, is
 * passed to manager.onClicked with the view id, so the manager decides what to do. A tapped row
 * sends message 3 carrying its model. Callers replace the list with setData and then call
 * refreshDC so the adapter redraws; pdialog and showTip report loading and messages.
 */
package com.ralnenix.dc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnenix.manager.BaseManager;
import com.ralnenix.model.BulletinModel;
import com.ralnenix.model.TCLNoticeBoardModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

import java.util.ArrayList;
import java.util.List;

public class BulletinDC extends BaseDC implements AdapterView.OnItemClickListener,
		DialogInterface.OnCancelListener {

	/**
	 * The adapter reads this field on every call, so setData swaps what it shows; it starts empty
	 * so the list can be bound before any data arrives.
	 */
	private List<BulletinModel> datas = new ArrayList<BulletinModel>();
	private MyAdpter myAdpter = new MyAdpter(context);
	public List<TCLNoticeBoardModel> data = new ArrayList<TCLNoticeBoardModel>();
	private ListView listView;
	public ProgressDialog pdialog;
	public TextView bulltin_title;
	public Button back;
	public Button home;
	public Button btn_CompanyNews;
	public Button btn_ProductAlert;
	public Button btn_AboutUs;
	public Button btn_OnlineService;
	public BulletinDC(Context context, int layoutId, BaseManager manager) {
		super(context, layoutId, manager);
		//バックボタンを追加します。
		back = (Button)findViewById(R.id.back);
		back.setTypeface(getTypeFace());
		back.setText("返回");
		back.setOnClickListener(this);
		home = (Button)findViewById(R.id.home);
		home.setTypeface(getTypeFace());
		home.setText("首页");
		home.setOnClickListener(this);
		
		btn_ProductAlert = (Button) findViewById(R.id.bulletProductAlert);
		btn_ProductAlert.setTypeface(getTypeFace());
		btn_ProductAlert.setText("产品速递"); 
		
		btn_AboutUs = (Button) findViewById(R.id.bulletAboutUs);
		btn_AboutUs.setTypeface(getTypeFace());
		btn_AboutUs.setText("关于我们"); 
		
		btn_OnlineService = (Button) findViewById(R.id.bulletOnlineService);
		
		btn_ProductAlert.setOnClickListener(this);
		btn_AboutUs.setOnClickListener(this);
		btn_OnlineService.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		listView.setFocusable(false);
		listView.setAdapter(myAdpter);

		pdialog = new ProgressDialog(context);
		pdialog.setMessage(context.getString(R.string.cgWaiting));
		pdialog.setOnCancelListener(this);
	}

	/**
	 * This constructor only runs the super constructor, leaving the views, listeners and pdialog
	 * null; methods that use them would throw on an instance built this way.
	 */
	public BulletinDC(Context context, BaseManager manager) {
		super(context, manager);
	}

	@Override
	public void onShow() {
		super.onShow();
	}

	@Override
	public void onClicked(View v) {
		manager.onClicked(v.getId());
	}

	public void setData(List<BulletinModel> datas) {
		// This only replaces the reference; the list is not redrawn until refreshDC calls
		// notifyDataSetChanged.
		this.datas = datas;
	}

	public void showTip(String message) {
		// Any open progress dialog is closed before the tip appears.
		if (pdialog.isShowing()) {
			pdialog.dismiss();
		}
		TlcyTipDialog tipDialog = new TlcyTipDialog(BulletinDC.this, context);
		tipDialog.setTitleText(context.getString(R.string.userTip));
		tipDialog.setMessageText(message);
		tipDialog.setOnlyOkPositiveMethod(context
				.getString(R.string.userTipOk));
		tipDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(notAnimition())
		{
			Message msg=new Message();
			msg.what=3;
			// The model comes from the tapped row's ViewHolder, which getView bound to datas at
			// that position.
			msg.obj=((MyAdpter.ViewHolder)view.getTag()).model;
			manager.sendMessage(msg);
		}
	}

	private class MyAdpter extends BaseAdapter {
		private LayoutInflater layoutInflater = null;

		public MyAdpter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; click handling uses the holder's model instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(Application.getLayoutId(R.layout.bulletinitem),
						null);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.blItemText);
				viewHolder.posttime = (TextView) convertView
						.findViewById(R.id.blTimeText);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			BulletinModel bm=datas.get(position);
			
			viewHolder.model=bm;
			
			viewHolder.title.setText(bm.title);
			
			// Longer post times keep only their first 16 characters, so a 19-character value
			// becomes 16. The cut value is written back into the model, so it happens once and
			// persists.
			if(bm.posttime!=null&&bm.posttime.length()>15)
			{
				bm.posttime=bm.posttime.substring(0,16);
			}
			viewHolder.posttime.setText(bm.posttime);
			
			return convertView;
		}

		public final class ViewHolder {
			public TextView title;
			public TextView posttime;
			public BulletinModel model;
		}
	}

	public void refreshDC() {
		myAdpter.notifyDataSetChanged();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the spinner only closes it; no message is sent to the manager.
		if (pdialog.isShowing()) {
			pdialog.dismiss();
		}
	}

	public void showProgressDialog() {
		// Checking isShowing avoids calling show on a dialog that is already visible.
		if (!pdialog.isShowing()) {
			pdialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		manager.onClicked(v.getId());
	}
}
