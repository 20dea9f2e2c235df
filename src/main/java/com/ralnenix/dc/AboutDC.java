/*
 * Builds the about screen: it labels the back and home buttons, loads a text asset chosen by the
 * device language into a scrolling text view, and forwards every button click to the manager as a
 * message whose code is the clicked view's id.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralnenix.Utils.Utils;
import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AboutDC extends BaseDC {

	/**
	 * Field initializers run just after the super constructor returns, so these lookups depend on
	 * the layout already being set up by then.
	 */
	TextView textView = (TextView) findViewById(R.id.title);
	Button backButton = (Button) findViewById(R.id.back);
	Button homeButton;

	ScrollView scrollView;
	TextView mainTextView;

	public AboutDC(Context context, int layoutId, BaseManager manager) {
		super(context, layoutId, manager);
		backButton.setTypeface(getTypeFace());
		backButton.setText("返回");
		homeButton = (Button) findViewById(R.id.home);
		homeButton.setTypeface(getTypeFace());
		homeButton.setText("首页");

		backButton.setOnClickListener(this);
		backButton.setFocusable(false);

		homeButton.setOnClickListener(this);
		homeButton.setFocusable(false);

		scrollView = (ScrollView) findViewById(R.id.aboutScroll);
		mainTextView = (TextView) findViewById(R.id.aboutText);
		StringBuffer sBuffer = new StringBuffer();
		try {
			BufferedReader bReader;
			// 2 = English
			if (Utils.getLocalLanguage() == 2) {
				bReader = new BufferedReader(
						new InputStreamReader(
								context.getAssets().open(
										"Tlplayerabout_en.txt"), "UTF8"));
			} else {
				// This asset is decoded with the platform default charset, while the English one
				// is read explicitly as UTF-8.
				bReader = new BufferedReader(new InputStreamReader(context
						.getAssets().open("Tlplayerabout.txt")));
			}
			String tline;
			// Each line gets back the newline that readLine strips; if opening or reading fails,
			// whatever was read so far is still shown.
			while ((tline = bReader.readLine()) != null) {
				sBuffer.append(tline + "\n");
			}
			bReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mainTextView.setAutoLinkMask(Linkify.WEB_URLS);
		mainTextView.setText(sBuffer.toString());

	}

	@Override
	public void onClicked(View v) {
		manager.sendEmptyMessage(v.getId());
	}
}
