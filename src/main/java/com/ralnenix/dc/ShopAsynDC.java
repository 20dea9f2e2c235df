package com.ralnenix.dc;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ralnenix.manager.ShopAsynManager;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

/**
 * Shop binding from my space: shows the login page whose URL the manager loads, then the user
 * presses bangding. back and bangding go to the manager's onClicked; the manager has no home, so
 * the home button is hidden.
 */
public class ShopAsynDC extends Space_BaseDC {

	WebView web;
	ProgressDialog progress;

	public ShopAsynDC(Context context, int layoutId, ShopAsynManager manager) {
		super(context, layoutId, manager);
		for (int id : new int[] { R.id.back, R.id.bangding }) {
			Button b = (Button) findViewById(id);
			b.setTypeface(getTypeFace());
			b.setOnClickListener(this);
		}
		findViewById(R.id.home).setVisibility(View.GONE);
		web = (WebView) findViewById(R.id.taowebView);
		web.getSettings().setJavaScriptEnabled(true);
		// A tap gives the page focus, so its input boxes can take the keyboard.
		web.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.requestFocus();
				return false;
			}
		});
		web.setWebViewClient(new WebViewClient());
		progress = new ProgressDialog(context);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	/**
	 * The manager calls this from a background task, so the page is loaded on the UI thread
	 * (the manager's Handler). A null URL (the login address could not be had) shows a tip.
	 */
	public void loadURL(final String url) {
		manager.post(new Runnable() {
			@Override
			public void run() {
				if (url == null)
					showTipDialog("获取登录地址失败");
				else if (web != null)
					web.loadUrl(Configs.serverUrl(url));
			}
		});
	}

	/**
	 * Progress spinner with this message.
	 */
	public void showDialog(String msg) {
		progress.setMessage(msg);
		progress.show();
	}

	public void dismissDialog() {
		if (progress.isShowing())
			progress.dismiss();
	}

	/**
	 * Tip with a title and an OK button.
	 */
	public void showDialog(String title, String msg) {
		TlcyTipDialog tip = new TlcyTipDialog(this, context);
		tip.setTitleText(title);
		tip.setMessageText(msg);
		tip.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
		tip.show();
	}

	public void showTipDialog(String msg) {
		showDialog(context.getString(R.string.userTip), msg);
	}

	/**
	 * Frees the WebView and clears cookies and web storage. Later calls do nothing.
	 */
	public void clearSelf() {
		dismissDialog();
		if (web != null) {
			BaoBeiBuyDC.destroyWeb(web);
			web = null;
		}
	}
}
