/*
 * Builds the about-us screen. The three-argument constructor looks up the title, navigation and
 * section buttons, and sets the typeface and label on four of them. It sends clicks on six of them
 * through onClicked to the BulletinManager. It then fills a scrolling text view from a text asset
 * that it reads line by line. The two-argument constructor only calls super and leaves manager
 * unset.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralnenix.manager.BaseManager;
import com.ralnenix.manager.BulletinManager;
import com.ralnenix.player.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class tclnbAboutusDC extends BaseDC {
	/**
	 * Assigned only by the three-argument constructor, and onClicked passes every click id to it.
	 */
	private BulletinManager manager;
	TextView textView;
	Button homeButton;
	Button backButton;
	Button btn_ProductAlert;
	Button btn_CompanyNews;
	Button btn_OnlineService;
	Button btn_AboutUs;
	Button btn_bulletAfterSaleNetwork;
	
	ScrollView scrollView;
	TextView mainTextView ;
	
	public tclnbAboutusDC(Context context, int layoutId, BulletinManager manager) {
		super(context, layoutId, manager);
		this.manager = manager;
		textView = (TextView) findViewById(R.id.title);

		backButton = (Button) findViewById(R.id.back);
		backButton.setTypeface(this.getTypeFace());
		backButton.setText("返回");

		homeButton = (Button) findViewById(R.id.home);
		homeButton.setTypeface(this.getTypeFace());
		homeButton.setText("首页");
		
		btn_AboutUs = (Button) findViewById(R.id.bulletAboutUs);
		btn_ProductAlert = (Button) findViewById(R.id.bulletProductAlert);
		btn_CompanyNews = (Button) findViewById(R.id.bulletCompanyNews);
		btn_OnlineService = (Button) findViewById(R.id.bulletOnlineService);
		btn_bulletAfterSaleNetwork = (Button)findViewById(R.id.bulletAfterSaleNetwork);//售后网点
		
		((Button)findViewById(R.id.bulletContactUs)).setOnClickListener(this);//联系方式
		
		btn_ProductAlert.setOnClickListener(this);
		btn_CompanyNews.setOnClickListener(this);
		btn_OnlineService.setOnClickListener(this);
		backButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		btn_bulletAfterSaleNetwork.setOnClickListener(this);//售后网点
		
		btn_ProductAlert.setTypeface(this.getTypeFace());
		btn_ProductAlert.setText("产品速递");

		btn_AboutUs.setTypeface(this.getTypeFace());
		btn_AboutUs.setText("关于我们");

		scrollView = (ScrollView)findViewById(R.id.aboutScroll);
		mainTextView = (TextView) findViewById(R.id.aboutText);
		String line;
		StringBuffer sb = new StringBuffer();
		BufferedReader reader;
		try {
			// readLine strips each line terminator, so a newline is appended to keep the file's
			// line breaks. On IOException the trace is printed and whatever was read before the
			// error is still shown.
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open("tclnbaboutus.txt")));
			while ((line = reader.readLine()) != null) {
				sb.append(line+"\n");
			}
			reader.close();
			reader = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The mask is set before setText so that web addresses in the loaded text are linkified
		// when the text is applied.
		mainTextView.setAutoLinkMask(Linkify.WEB_URLS);
		mainTextView.setText(sb.toString());
		
	}

	
	public tclnbAboutusDC(Context context, BaseManager manager) {
		super(context, manager);
	}

	/**
	 * A click is identified only by its view id, and the manager decides what to do with it.
	 */
	@Override
	public void onClicked(View v) {
		manager.onClicked(v.getId());
	}

}
