package com.ralnenix.dc;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ralnenix.manager.SettingSynManager;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

/**
 * Shop account binding: shows the login page whose URL the manager hands to loadURL. The user
 * signs in on that page, then presses bangding; back, home and bangding go to the manager's
 * onClicked.
 */
public class SettingSynTaoBDC extends BaseDC {

	WebView web;
	ProgressDialog progress;

	public SettingSynTaoBDC(Context context, int layoutId, SettingSynManager manager) {
		super(context, layoutId, manager);
		for (int id : new int[] { R.id.back, R.id.home, R.id.bangding }) {
			Button b = (Button) findViewById(id);
			b.setTypeface(getTypeFace());
			b.setOnClickListener(this);
		}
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
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				dismissDialog();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				dismissDialog();
			}
		});
		progress = new ProgressDialog(context);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	public void loadURL(String url) {
		if (web != null)
			web.loadUrl(Configs.serverUrl(url));
	}

	public void showDialog(String msg) {
		progress.setMessage(msg);
		progress.show();
	}

	public void dismissDialog() {
		if (progress.isShowing())
			progress.dismiss();
	}

	public void showTipDialog(String msg) {
		TlcyTipDialog tip = new TlcyTipDialog(this, context);
		tip.setTitleText(context.getString(R.string.userTip));
		tip.setMessageText(msg);
		tip.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
		tip.show();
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
