/*
 * Signs the user in to an outside check-in service inside a WebView and keeps the returned token.
 * The constructor loads the authorisation URL through Configs.serverUrl. Navigations are watched
 * in both shouldOverrideUrlLoading and onPageStarted, and whichever first sees "access_token=" in
 * a URL stores the token and a "jpUser" flag in the "tongbuUsers" preferences, then posts message
 * 0 to the manager. isOk, set in onPageStarted, lets the next override call pass one load through.
 * clearSelf tears the WebView down and wipes cookies and web storage.
 */
package com.ralnenix.dc;

import com.ralnenix.player.Configs;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ralnenix.manager.SettingSynManager;
import com.ralnenix.player.R;

public class SettingSynJiePangDC extends BaseDC implements View.OnClickListener , DialogInterface.OnKeyListener{

	/** The check-in service's authorisation page; its redirect carries access_token (see shouldOverrideUrlLoading). */
	String url = "http://api.jiepang.com/oauth/authorize?client_id=ralnenix&response_type=token&redirect_uri=http://api.jiepang.com/oauth/success";
	WebView web;
	boolean isOk  = false;
	WebSettings webSet;
	Button  back,home;
	/**
	 * The same manager given to super, kept here with its SettingSynManager type.
	 */
	SettingSynManager manager;
	public SettingSynJiePangDC(Context context, int resource,SettingSynManager manager ){
		super(context, resource,manager);
		this.manager = manager;
		back = (Button)findViewById(R.id.back);
		back.setTypeface(getTypeFace());
		back.setText("返回");
		back.setOnClickListener(this);
		home = (Button) findViewById(R.id.home);
		home.setTypeface(getTypeFace());
		home.setText("首页");
		home.setOnClickListener(this);
		web = (WebView) findViewById(R.id.ssjp_webView);
        webSet = web.getSettings();
		webSet.setSavePassword(false);
		webSet.setAllowFileAccess(true);
        webSet.setJavaScriptEnabled(true);
        webSet.setBuiltInZoomControls(true);
        // A touch requests focus so fields in the page can take keyboard input; returning false
        // lets the WebView still handle the touch itself.
        web.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.requestFocus();
				return false;
			}
		});
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try{
					if (url != null)
						Log.e("shouldOverrideUrlLoading", "not null");
					else
						Log.e("shouldOverrideUrlLoading", "null");
					// URLs containing "redirect_uri=", such as the authorisation page itself, load
					// normally. So does the first navigation after onPageStarted has already
					// captured a token; clearing isOk limits that to one.
					if(url.contains("redirect_uri=")|| isOk){
						isOk = false;
						return false;
					}
					if(url.contains("access_token=")){
						// For "...#access_token=abc&expires_in=3600" this yields "abc"; without
						// "&expires_in=", everything after "access_token=" is kept.
						String token = url.split("access_token=")[1];
						token = token.split("&expires_in=")[0];
						SharedPreferences sp = context.getSharedPreferences("tongbuUsers",Context.MODE_APPEND);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("jpUser", "true");
						editor.putString("access_token", token);
						editor.commit();

						manager.sendEmptyMessage(0);
						// true stops the WebView from loading the redirect page.
						return true;
					}
					return false;
				}catch (Exception e) {
					e.printStackTrace();
				}

				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				Log.e("onReceivedError", failingUrl+"  "+errorCode+"  "+description );

			}

			@Override
			public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
				Log.e("onReceivedSslError", "onReceivedSslError");
				// Any certificate error aborts the load instead of continuing.
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				try{
					if (url != null)
						Log.e("onPageStarted", "not null");
					else
						Log.e("onPageStarted", "null");

					if(url.contains("redirect_uri=")){
						super.onPageStarted(view, url, favicon);
					}else if(url.contains("access_token=")){
						String token = url.split("access_token=")[1];
						token = token.split("&expires_in=")[0];
						SharedPreferences sp = context.getSharedPreferences("tongbuUsers",Context.MODE_APPEND);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("jpUser", "true");
						editor.putString("access_token", token);
						editor.commit();
						// isOk lets the next shouldOverrideUrlLoading call pass through without
						// saving again; stopLoading halts the redirect page.
						isOk = true;
						view.stopLoading();
						manager.sendEmptyMessage(0);
					}else{
						super.onPageStarted(view, url, favicon);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		web.loadUrl(Configs.serverUrl(url));
	}
	/***
	 * 清理webView资源
	 */
	public void clearSelf(){
		// web is set to null at the end, so a second call does nothing and this DC cannot load
		// again. CookieManager and WebStorage are shared across the process, so the cookies and
		// storage of all the app's WebViews are cleared too.
		if (web != null) {
            web.stopLoading();       
            web.clearCache(true);            
            web.clearHistory();
            web.clearMatches();
            web.clearFormData();
            web.destroyDrawingCache();
            web.destroy();
            CookieManager cm = CookieManager.getInstance();
            cm.removeAllCookie();
            WebStorage ws =WebStorage.getInstance();
            ws.deleteAllData();
            isOk = false;
            web = null;
        }
	}
	@Override
	public void onClicked(View v) {
		// Every click, back or home, goes to the manager as the view id.
		manager.onClicked(v.getId());
	}
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}
}
