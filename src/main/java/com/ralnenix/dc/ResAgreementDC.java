/*
 * Shows the user agreement, read line by line from a bundled asset. When Utils.getLocalLanguage()
 * returns 2 it reads the English file, decoded as UTF-8; otherwise it reads the default file in
 * the platform charset. The back button posts message 21 and the home button message 29 to the
 * manager.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralnenix.Utils.Utils;
import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 用户使用协议阅读界面
 * 
 * 
 */
public class ResAgreementDC extends BaseDC {

	RelativeLayout layout;
	/**
	 * 用户使用协议内容
	 */
	TextView textView, serviceTip;
	/**
	 * 首页按钮
	 */
	Button homeButton = (Button) findViewById(R.id.resHome);
	/**
	 * 返回按钮
	 */
	private Button backButton = null;
	/**
	 * 用户使用协议文本滚动条
	 */
	ScrollView scrollView;

	public ResAgreementDC(Context context, int resource, BaseManager manager) {
		super(context, resource, manager);
		homeButton.setTypeface(getTypeFace());
		homeButton.setText("首页");
		backButton = (Button) findViewById(R.id.back);
		backButton.setTypeface(getTypeFace());
		backButton.setText("返回");
		scrollView = (ScrollView) findViewById(R.id.resAgreementScrool);
		textView = (TextView) findViewById(R.id.resAgreementText);

		backButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);

		StringBuffer sBuffer = new StringBuffer();
		try {
			BufferedReader bReader = null;
			if(Utils.getLocalLanguage()==2)
				bReader = new BufferedReader(new InputStreamReader(context.getAssets().open("Agreement_en.txt"), "UTF8"));
			else
				bReader = new BufferedReader(new InputStreamReader(context.getAssets().open("Agreement.txt")));
			while (true) {
				String tline = bReader.readLine();
				if (tline == null)
					break;
				// readLine strips line endings, so each one is re-added and the text ends with a
				// newline.
				sBuffer.append(tline + "\n");
			}
			bReader.close();
		} catch (IOException e) {
			// If opening or reading fails, the view shows whatever was read before the failure,
			// possibly nothing.
			e.printStackTrace();
		}
		textView.setText(sBuffer.toString());
	}

	@Override
	public void onClicked(View v) {
		if (v.getId() == R.id.back) {
			manager.sendEmptyMessage(21);
		} else if (v.getId() == R.id.resHome) {
			manager.sendEmptyMessage(29);
		}
	}
}
