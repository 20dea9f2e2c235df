/*
 * Builds the product-alert screen. The three-argument constructor sends clicks on the back, home,
 * company-news, about-us and online-service buttons to onClicked, which passes the view id to the
 * BulletinManager. It also labels four buttons and attaches tclAdapter to a gallery. Callers swap
 * two public lists through the getter and setter pairs, and show or hide one progress dialog with
 * startshowWaitDialog and dismissWaitDialog. The two-argument constructor only calls super, so
 * context and manager stay null on that path.
 */
package com.ralnenix.dc;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralnenix.manager.BaseManager;
import com.ralnenix.manager.BulletinManager;
import com.ralnenix.model.BulletinModel;
import com.ralnenix.model.TCLNoticeBoardModel;
import com.ralnenix.player.R;

import java.util.ArrayList;
import java.util.List;

public class tclnbProductAlertDC extends BaseDC  {
	Context context = null;

	View layout = null;
	public Button home;
	public Button back;
	public Button btn_ProductAlert;
	public Button btn_CompanyNews;
	public Button btn_OnlineService;
	private BulletinManager manager;
	public ProgressDialog pd;
	public Button btn_AboutUs;

	private List<BulletinModel> datas = new ArrayList<BulletinModel>();
	public List<TCLNoticeBoardModel> data = null;
	public static boolean isNotify = true;

	public static boolean isFirst = false;
	public int position;

	public BaseAdapter mAdapter;
	public ListView mList;
	public BaseAdapter tclAdapter;
	public Gallery mGallery;



	public List<TCLNoticeBoardModel> getData() {
		return data;
	}
	public void setData(List<TCLNoticeBoardModel> data) {
		this.data = data;
	}
	public List<BulletinModel> getDatab() {
		return datas;
	}
	public void setDatab(List<BulletinModel> data) {
		this.datas = data;
	}

	public void startshowWaitDialog(){
		showWaitDialog();
	}

	/**
	 * Creates one dialog lazily from context and reuses it afterwards, so context must already
	 * have been set by the three-argument constructor. The isShowing check keeps repeated calls
	 * from configuring and showing it again.
	 */
	private void showWaitDialog() {
		if (pd == null) {
			pd = new ProgressDialog(context);
		}

		if (!pd.isShowing()) {
			pd.setMessage(context.getString(R.string.picdataloading));
			pd.setCancelable(true);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();
		}
	}

	/**
	 * Does nothing when no dialog was ever created or when it is already hidden.
	 */
	public void dismissWaitDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	public int sign = 0;

	public tclnbProductAlertDC(Context context, BaseManager manager) {
		super(context, manager);
	}

	public tclnbProductAlertDC(Context _context, int layoutId ,BulletinManager manager) {
		super(_context, layoutId, manager);
		this.manager = manager;
		this.context = _context;

		// Replaces the lists created by the field initializers with fresh empty ones for this
		// instance.
		data = new ArrayList<TCLNoticeBoardModel>();
		datas = new ArrayList<BulletinModel>();

		back = (Button) findViewById(R.id.back);
		back.setTypeface(this.getTypeFace());
		back.setText("返回");
		back.setOnClickListener(this);
		
 
		home = (Button) findViewById(R.id.home);
		home.setTypeface(this.getTypeFace());
		home.setText("首页");
		home.setOnClickListener(this);

		btn_ProductAlert = (Button) findViewById(R.id.bulletProductAlert);
		btn_CompanyNews = (Button) findViewById(R.id.bulletCompanyNews);

		btn_AboutUs = (Button) findViewById(R.id.bulletAboutUs);
		btn_OnlineService = (Button) findViewById(R.id.bulletOnlineService);
		
		btn_ProductAlert.setTypeface(this.getTypeFace());
		btn_ProductAlert.setText("产品速递");

		btn_AboutUs.setTypeface(this.getTypeFace());
		btn_AboutUs.setText("关于我们");
		
		// setOnClickListener replaces any earlier listener, so setting back and home again leaves
		// a single listener on each.
		back.setOnClickListener(this);
		home.setOnClickListener(this);
		btn_CompanyNews.setOnClickListener(this);

		btn_AboutUs.setOnClickListener(this);
		btn_OnlineService.setOnClickListener(this);

		mGallery = (Gallery) findViewById(R.id.tclnoticeboard_gallery);
		// The gallery receives tclAdapter as it is at this moment, so a later assignment to the
		// field reaches the gallery only if setAdapter is called again.
		mGallery.setAdapter(tclAdapter);
	}

	@Override
	public void onClicked(View v) {
		manager.onClicked(v.getId());
	}

	private static final class ViewHolder {
		ImageView img;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Both branches leave rs false, so the touch is never consumed and normal click handling still
	 * runs.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		boolean rs = false;
		switch (v.getId()) {
		case R.id.back:
			break;
		default:
			break;
		}
		return rs;
	}

	
}
