package com.ralnenix.dc;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ralnenix.manager.BaoBeiManager;
import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

/**
 * Buy screen: shows the item page whose URL the manager hands to loadURL. Any purchase happens
 * inside that page; this screen only shows it. The spinner stays up from showDialog() until the
 * page has loaded or failed.
 */
public class BaoBeiBuyDC extends BaseDC {

	public WebView web;
	Button back, home;
	ProgressDialog progress;

	public BaoBeiBuyDC(Context context, int layoutId, BaoBeiManager manager) {
		this(context, layoutId, manager, R.id.buy_webView, R.id.buy_back, R.id.buy_home);
	}

	/**
	 * For screens of the same kind with their own layout ids (JvGroupBuyDC).
	 */
	BaoBeiBuyDC(Context context, int layoutId, BaseManager manager, int webId, int backId, int homeId) {
		super(context, layoutId, manager);
		back = (Button) findViewById(backId);
		back.setTypeface(getTypeFace());
		back.setOnClickListener(this);
		home = (Button) findViewById(homeId);
		home.setTypeface(getTypeFace());
		home.setOnClickListener(this);
		web = (WebView) findViewById(webId);
		web.getSettings().setJavaScriptEnabled(true);
		// With a client set, links open inside this WebView and not in the browser.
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
		progress.setMessage("正在请求数据.....");
	}

	/**
	 * Back sends 110 with arg1 3 (the buy floor), home sends 120.
	 */
	@Override
	public void onClicked(View v) {
		if (v == back)
			manager.sendMessage(manager.obtainMessage(110, 3, 0));
		else if (v == home)
			manager.sendEmptyMessage(120);
	}

	public void loadURL(String url) {
		if (web != null)
			web.loadUrl(Configs.serverUrl(url));
	}

	public void showDialog() {
		progress.show();
	}

	public void dismissDialog() {
		if (progress.isShowing())
			progress.dismiss();
	}

	/**
	 * The tip ends the wait, so the spinner is closed first.
	 */
	public void showTipDialog(String msg) {
		dismissDialog();
		TlcyTipDialog tip = new TlcyTipDialog(this, context);
		tip.setTitleText(context.getString(R.string.userTip));
		tip.setMessageText(msg);
		tip.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
		tip.show();
	}

	/**
	 * Frees the WebView and clears cookies and web storage, so no shop session outlives the
	 * screen. Later calls do nothing.
	 */
	public void clearSelf() {
		if (web != null) {
			destroyWeb(web);
			web = null;
		}
	}

	/**
	 * Frees a shop WebView and clears cookies and web storage (the shop screens' clearSelf).
	 */
	static void destroyWeb(WebView web) {
		web.stopLoading();
		web.clearCache(true);
		web.clearHistory();
		web.destroy();
		CookieManager.getInstance().removeAllCookie();
		WebStorage.getInstance().deleteAllData();
	}
}
