/*
 * Drives the player screen. It wires the transport, view-switch and share buttons, an embedded
 * WebView and a seek bar, then turns playback callbacks into text, icons and progress. The middle
 * area holds one of several views (lyrics, equalizer, cover gallery, play list, video surface).
 * Switching between them runs a Rotate3dTransition and records the shown view in lastShow, and the
 * next switch rotates away from that view. Clicks, seeks, volume changes and list picks are
 * forwarded to the PlayApplication and its handler. Clicks are ignored while a transition is still
 * running.
 */
package com.ralnenix.dc;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.Utils.Utils;
import com.ralnenix.model.PlayModel;
import com.ralnenix.player.Configs;
import com.ralnenix.player.PlayApplication;
import com.ralnenix.player.R;
import com.ralnenix.widget.PostersGallery;
import com.ralnenix.widget.Rotate3dTransition;
import com.ralnenix.widget.TlcySeekBar;
import com.ralnenix.widget.TlcyTipDialog;
import com.ralnenix.widget.TlcyVolumeBar;

import java.util.HashMap;

/**
 * Acts as the single listener for touches, seek and volume bars, list items, dialogs and gestures,
 * so most callbacks check which view fired before acting.
 */
public class PlayDC extends PlayBaseDC implements View.OnTouchListener, TlcySeekBar.OnSeekListener,
		TlcyVolumeBar.OnVolumeListener, AdapterView.OnItemClickListener, DialogInterface.OnClickListener,
		SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener, GestureDetector.OnGestureListener {
	public PlayAdapterList playListAdapter;
	public PlayAdapterCover playCoverAdapter;
	TextView timeText, timeText2, statusText, nameText;
	RelativeLayout mainLayoutShow;
	ListView mainListView;
	FrameLayout mainLrcView;
	PlayLrcView mainTextView;
	public PostersGallery mainGallery;
	FrameLayout mainEqua;
	TlcyTipDialog alert;
	SurfaceView mainSurfaceView;
	TlcySeekBar tlcySeekBar;
	ImageView tStartView;
	ImageView tPlayModeView;
	Button change, jiantou;
	PlayEquaView playEquaView;
	RelativeLayout pLayoutSwitch;
	RadioGroup txtRadioGroup;
	TlcyTipDialog txtDialog, dialog;
	SeekBar txtSeekBar;
	/**
	 * Skin index passed to the equalizer and list adapter. Zero also decides whether the arrow
	 * button appears beside the change button.
	 */
	int skin = 0;
	Rotate3dTransition transition;
	long lastFingTime = 0L;
	long lastPlayerTime = 0L;
	long lastPlayedTime = 0L;
	boolean isFing = false;
	/**
	 * Play-list position remembered by showPlayConfirm before its dialog is shown.
	 */
	int selectPostion = -1;
	HashMap<String, String> timePosition;
	private Button pBaoBei = null;
	private Button pGuangGuang = null;
	private Button pJiePang = null;
	public Button wabBack = null;
	/**
	 * Code of the view in the middle area: 0 lyrics, 1 video surface, 2 equalizer, 3 cover
	 * gallery, 4 play list. getLastView maps it back to a view so the next transition starts from
	 * it.
	 */
	public int lastShow = 0;
	/**
	 * Mirrors the last value given to setSeekable, so callers can read it without querying the
	 * seek bar.
	 */
	public boolean isS = false;
	/**
	 * Resolved during field initialization. Java runs that after the superclass constructor
	 * returns and before this constructor's body, so the lookup depends on the base constructor
	 * having set up the layout.
	 */
	private Button back = (Button) findViewById(R.id.pBack);
	private Button home;
	Button kalaButton;
	Button pCover;

	Button pList;

	Button pLrc;

	Button pEqua;
	public WebView web;
	public TextView tomingTv;
	private WebSettings webSet;

	Button tcp100;

	/**
	 * Each labelled button gets the shared typeface, its caption and this class as click listener.
	 * The web area starts with its back button hidden.
	 */
	public PlayDC(PlayApplication context, int layout) {
		super(context, layout);

		back.setTypeface(getTypeFace());
		back.setText("返回");
		back.setOnClickListener(this);

		pBaoBei = (Button) findViewById(R.id.pBaoBei);
		pBaoBei.setTypeface(getTypeFace());
		pBaoBei.setText("分享");
		pBaoBei.setOnClickListener(this);
		home = (Button) findViewById(R.id.pHome);
		home.setTypeface(getTypeFace());
		home.setText("首页");
		home.setOnClickListener(this);
		pGuangGuang = (Button) findViewById(R.id.pGuangGuang);
		pGuangGuang.setTypeface(getTypeFace());
		pGuangGuang.setText("逛逛");
		pGuangGuang.setOnClickListener(this);

		kalaButton = (Button) findViewById(R.id.pKalaok);
		kalaButton.setTypeface(getTypeFace());
		kalaButton.setText("卡拉OK");
		kalaButton.setOnClickListener(this);

		pJiePang = (Button) findViewById(R.id.pJiePang);
		pJiePang.setTypeface(getTypeFace());
		pJiePang.setText("宝贝");
		pJiePang.setOnClickListener(this);

		pCover = (Button) findViewById(R.id.pCover);
		pCover.setTypeface(getTypeFace());
		pCover.setText("封面");
		pCover.setOnClickListener(this);
		pList = (Button) findViewById(R.id.pList);
		pList.setTypeface(getTypeFace());
		pList.setText("列表");
		pList.setOnClickListener(this);
		pLrc = (Button) findViewById(R.id.pLrc);
		pLrc.setTypeface(getTypeFace());
		pLrc.setText("歌词");
		pLrc.setOnClickListener(this);
		pEqua = (Button) findViewById(R.id.pEqua);
		pEqua.setTypeface(getTypeFace());
		pEqua.setText("均衡器");
		pEqua.setOnClickListener(this);

		wabBack = (Button) findViewById(R.id.back_web);
		wabBack.setVisibility(8);
		wabBack.setOnClickListener(this);
		web = (WebView) findViewById(R.id.po_web);
		tomingTv = (TextView) findViewById(R.id.toming_web);
		webSet = web.getSettings();
		// JavaScript and file access are enabled and caching is off, so each load of the embedded
		// page goes to the network.
		webSet.setSavePassword(false);

		webSet.setAllowFileAccess(true);
		webSet.setJavaScriptEnabled(true);
		webSet.setBuiltInZoomControls(true);
		webSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// The overlay in front of the WebView shows the back button on any touch, then hands the
		// same event to the WebView so pages still scroll and respond.
		tomingTv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v != null)
					v.requestFocus();
				showAndDissWebBack(PlayDC.this.context);
				return web.onTouchEvent(event);
			}
		});
		web.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});
		findViewById(R.id.pModel).setOnClickListener(this);
		findViewById(R.id.pStop).setOnClickListener(this);
		findViewById(R.id.pPrev).setOnClickListener(this);
		findViewById(R.id.pNext).setOnClickListener(this);
		// Touch listeners on the time layout and progress bar; onTouch consumes only the time
		// layout's events.
		findViewById(R.id.pLayoutTime).setOnTouchListener(this);
		findViewById(R.id.progress).setOnTouchListener(this);

		change = (Button) findViewById(R.id.change);
		change.setTypeface(getTypeFace());
		change.setOnClickListener(this);

		jiantou = (Button) findViewById(R.id.jiantou);
		jiantou.setOnClickListener(this);
		tcp100 = (Button) findViewById(R.id.tcp100);
		tcp100.setOnClickListener(this);
		pLayoutSwitch = (RelativeLayout) findViewById(R.id.pLayoutSwitch);
		playEquaView = (PlayEquaView) findViewById(R.id.pEquaDC);
		// skin is still 0 here, so the equalizer starts with the default skin until
		// setEquaListenerSkin changes it.
		playEquaView.setEqualizerListener(context, skin);

		tStartView = (ImageView) findViewById(R.id.pPlyPsu);
		tStartView.setOnClickListener(this);
		tPlayModeView = (ImageView) findViewById(R.id.pModel);
		tPlayModeView.setOnClickListener(this);
		playCoverAdapter = new PlayAdapterCover();
		timeText = (TextView) findViewById(R.id.pTime);
		timeText2 = (TextView) findViewById(R.id.ptotal);
		statusText = (TextView) findViewById(R.id.pStatus);
		nameText = (TextView) findViewById(R.id.pName);
		mainLayoutShow = (RelativeLayout) findViewById(R.id.pLayoutMiddle);
		mainListView = (ListView) findViewById(R.id.pListView);
		mainLrcView = (FrameLayout) findViewById(R.id.pLrcView);
		mainTextView = (PlayLrcView) findViewById(R.id.pTextView);
		mainGallery = (PostersGallery) findViewById(R.id.pGallery);
		mainEqua = (FrameLayout) findViewById(R.id.pEquaView);
		mainSurfaceView = (SurfaceView) findViewById(R.id.pSurfaceView);
		tlcySeekBar = (TlcySeekBar) findViewById(R.id.tlcySeekBar);

		tlcySeekBar.setOnSeekListener(this);
		tlcySeekBar.init(
				R.drawable.playerprocessdownload,
				R.drawable.playerprocessdownload,
				R.drawable.playerprocessfing);

		// Index 0 of the status array is shown until setPlayStatus reports a real state.
		statusText.setText(context.getResources().getStringArray(
				R.array.playStatus)[0]);
		// The play-mode icon starts from the stored configuration, with 0 giving the loop icon and
		// any other value the random icon.
		changePlayMode(Configs.getPlayMode(context));

		timeNoHour = (ImageView)findViewById(R.id.timeNoHour);
		timeHaveHour = (ImageView)findViewById(R.id.timeHaveHour);
	}

	/**
	 * Shows the web back button and hides it again after five seconds.
	 */
	protected void showAndDissWebBack(PlayApplication context) {
		// Returning early while visible avoids posting another hide task for a button already on
		// screen.
		if (wabBack.getVisibility() == View.VISIBLE)
			return;
		wabBack.setVisibility(View.VISIBLE);
		// The hide task runs on the application's handler after 5000 ms, whatever the user has
		// done since.
		context.handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				wabBack.setVisibility(View.GONE);
			}
		}, 5000);
	}

	/**
	 * Applies the same three seek-bar drawables as the constructor, for callers that need to
	 * restore the default look.
	 */
	public void setTlcySeekBar() {
		tlcySeekBar.init(R.drawable.playerprocessdownload,
				R.drawable.playerprocessdownload,
				R.drawable.playerprocessfing);
	}

	public void setTlcySeekBarSkin() {
	}

	private ImageView timeNoHour;
	private ImageView timeHaveHour;
	
	/**
	 * Both arguments are visibility constants, so onPlaying passes 8 (GONE) and 0 (VISIBLE) to
	 * show exactly one of the two time layouts.
	 */
	public void changeTimeLine(int nohour,int havehour){
		timeNoHour.setVisibility(nohour);
		timeHaveHour.setVisibility(havehour);
	}
	
	/**
	 * Used when the equalizer must not stay up: only when it is showing (code 2) does this rotate
	 * back to lyrics and reset lastShow to 0.
	 */
	public void cantEqua() {
		if (lastShow == 2) {
			Rotate3dTransition transition = new Rotate3dTransition(
					mainLayoutShow, getLastView(), mainLrcView);
			transition.start();
			lastShow = 0;
		}
	}

	/**
	 * Any code other than 1 to 4, including 0, maps to the lyrics view.
	 */
	View getLastView() {
		return lastShow == 1 ? mainSurfaceView : lastShow == 2 ? mainEqua
				: lastShow == 3 ? mainGallery : lastShow == 4 ? mainListView
						: mainLrcView;
	}

	/**
	 * Restores the normal layout. It hides the web page, its back button and overlay, shows the
	 * switch bar, then builds the chosen view and collapses the bar through buildInitIcon.
	 */
	public void buildInit(int lastShowTemp) {
		web.setVisibility(View.GONE);
		wabBack.setVisibility(View.GONE);
		tomingTv.setVisibility(8);
		pLayoutSwitch.setVisibility(View.VISIBLE);
		change.setVisibility(8);
		buildMainShow(lastShowTemp);
		buildInitIcon(lastShowTemp);
	}

	/**
	 * Same view switch as buildInit, but it leaves the web views untouched and goes straight to
	 * the collapsed state with only the change button visible.
	 */
	public void buildInitNotShow(int lastShowTemp) {
		pLayoutSwitch.setVisibility(8);
		change.setVisibility(View.VISIBLE);
		if (skin == 0) {
			jiantou.setVisibility(View.VISIBLE);
		} else {
			jiantou.setVisibility(8);
		}
		buildMainShow(lastShowTemp);
		buildInitIconNotShow(lastShowTemp);
	}

	/**
	 * Sets the change button's caption for view codes 0, 2, 3 and 4. Other codes, such as 1 for
	 * the video surface, keep the current caption.
	 */
	public void buildInitIconNotShow(int lastShowTemp) {
		switch (lastShowTemp) {
		case 0:
			change.setTypeface(getTypeFace());
			change.setText("歌词");
			break;
		case 2:
			change.setTypeface(getTypeFace());
			change.setText("均衡器");
			break;
		case 3:
			change.setTypeface(getTypeFace());
			change.setText("封面");
			break;
		case 4:
			change.setTypeface(getTypeFace());
			change.setText("列表");
			break;
		}
	}

	/**
	 * Each listed code just calls change with the same value, so unlisted codes leave the bar as
	 * it is.
	 */
	public void buildInitIcon(int lastShowTemp) {
		switch (lastShowTemp) {
		case 0:
			change(0);
			break;
		case 2:
			change(2);
			break;
		case 3:
			change(3);
			break;
		case 4:
			change(4);
			break;
		}
	}

	/**
	 * Each case builds its content first, then rotates from the current view to the new one and
	 * updates lastShow. Code 1 has no case, so passing it does nothing.
	 */
	public void buildMainShow(int lastShowTemp) {
		switch (lastShowTemp) {
		case 0:
			buildText();
			transition = new Rotate3dTransition(mainLayoutShow, getLastView(),
					mainLrcView);
			transition.start();
			lastShow = 0;
			break;
		case 2:
			// When the playing item's type is 3 or higher, an alert replaces the equalizer, and
			// both the view and lastShow stay as they were.
			if (context.isPlaying() != null && context.isPlaying().type >= 3) {
				showAlert(context.getString(R.string.pEquaTip));
			} else {
				transition = new Rotate3dTransition(mainLayoutShow,
						getLastView(), mainEqua);
				transition.start();
				lastShow = 2;
			}
			break;
		case 3:
			buildCovers();
			transition = new Rotate3dTransition(mainLayoutShow, getLastView(),
					mainGallery);
			transition.start();
			lastShow = 3;
			break;
		case 4:
			buildList(skin);
			transition = new Rotate3dTransition(mainLayoutShow, getLastView(),
					mainListView);
			transition.start();
			lastShow = 4;
			break;
		}
	}

	/**
	 * Toggles between the expanded switch bar and the single change button. Called with the bar
	 * visible, it collapses it and sets the caption for id. Otherwise it expands the bar again and
	 * ignores id.
	 */
	public void change(int id) {
		if (pLayoutSwitch.getVisibility() == View.VISIBLE) {

			pLayoutSwitch.setVisibility(8);
			change.setVisibility(View.VISIBLE);

			if (skin == 0) {
				jiantou.setVisibility(View.VISIBLE);
			} else {
				jiantou.setVisibility(8);
			}
			change.setBackgroundResource(R.drawable.currentpaly);

			switch (id) {
			case 0:
				pBaoBei.setTypeface(getTypeFace());
				change.setText("歌词");
				break;
			case 2:
				pBaoBei.setTypeface(getTypeFace());
				change.setText("均衡器");
				break;
			case 3:
				pBaoBei.setTypeface(getTypeFace());
				change.setText("封面");
				break;
			case 4:
				pBaoBei.setTypeface(getTypeFace());
				change.setText("列表");
				break;
			}
		} else {
			// 0 is View.VISIBLE and 8 is View.GONE, so the bar and the change button are never
			// shown together.
			pLayoutSwitch.setVisibility(0);
			change.setVisibility(8);
		}
	}

	@Override
	public void onClicked(View v) {
		// Clicks arriving while a view transition is still animating are dropped, so a second
		// switch cannot start in the middle of a rotation.
		if (transition == null || transition.isAnimationEnd()) {
			switch (v.getId()) {
			// Goes back in the page history only when a non-empty URL is loaded.
			case R.id.back_web:
				if (web != null && web.getUrl() != null
						&& !"".equals(web.getUrl()))
					web.goBack();
				break;
			// Expands the switch bar locally, then lets the application react to the same id.
			case R.id.change:

				pLayoutSwitch.setVisibility(0);
				change.setVisibility(8);

				context.onClicked(v.getId());

				break;
			// Collapses the switch bar before the application handles the karaoke click.
			case R.id.pKalaok:
				pLayoutSwitch.setVisibility(8);
				change.setVisibility(View.VISIBLE);
				context.onClicked(v.getId());
				break;
			// The four view buttons rebuild the layout for their view code (4 list, 3 covers, 0
			// lyrics, 2 equalizer) and then forward the id.
			case R.id.pList:
				buildInit(4);
				context.onClicked(v.getId());
				break;
			case R.id.pCover:
				buildInit(3);
				context.onClicked(v.getId());
				break;
			case R.id.pLrc:
				buildInit(0);
				context.onClicked(v.getId());
				break;
			case R.id.pEqua:
				buildInit(2);
				context.onClicked(v.getId());
				break;
			// The arrow only expands the switch bar and does not notify the application.
			case R.id.jiantou:
				pLayoutSwitch.setVisibility(0);
				change.setVisibility(8);
				break;
			default:
				context.onClicked(v.getId());
				break;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.pLayoutTime)
			return true;
		return false;
	}

	/**
	 * Hides or shows the three share-area buttons together; the two methods are each other's
	 * inverse.
	 */
	public void hiddenThreeButton() {
		pJiePang.setVisibility(View.GONE);
		pGuangGuang.setVisibility(View.GONE);
		pBaoBei.setVisibility(View.GONE);
	}

	public void showThreeButton() {
		pJiePang.setVisibility(View.VISIBLE);
		pGuangGuang.setVisibility(View.VISIBLE);
		pBaoBei.setVisibility(View.VISIBLE);

	}

	public void buildTextVoid() {
		mainTextView.setLrcInfo(0, "", "");
	}

	/**
	 * Reloads lyrics only when none are set or the path differs from the model's lyric URL.
	 * Duration is multiplied by 1000 because the lyric view works in milliseconds.
	 */
	public void buildText() {
		if (mainTextView.getLrcPath() == null
				|| mainTextView.getLrcPath().equals("")
				|| !mainTextView.getLrcPath().equals(context.model.lrcUrl)) {
			mainTextView.setLrcInfo(context.getDuration() * 1000,
					context.model.lrcUrl, context.model.name);
		}
	}

	/**
	 * The adapter is built once with the current play list, item id and skin. Later calls only
	 * store the skin and move the focus to the current play-list index.
	 */
	public void buildList(int skin) {
		this.skin = skin;
		if (playListAdapter == null) {
			playListAdapter = new PlayAdapterList(context,
					context.getPlayList(), context.model.id, skin);
			mainListView.setAdapter(playListAdapter);
			mainListView.setOnItemClickListener(this);
		}
		playListAdapter.setFocus(context.getPlayListIndex());
	}

	/**
	 * Rebinds the gallery only when the adapter holds covers for a different item than the current
	 * model, so repeated switches to covers reuse the loaded ones.
	 */
	public void buildCovers() {
		if (playCoverAdapter == null
				|| playCoverAdapter.getId() == null
				|| !playCoverAdapter.getId().equals(
						context.model.id)) {
			playCoverAdapter.init(context, context.model.id,
					context.getCovers(context.model.id));
			mainGallery.setAdapter(playCoverAdapter);
		}
	}

	public void setAudioName(String name) {
		nameText.setText(name);
	}

	/**
	 * INVISIBLE rather than GONE keeps the karaoke button's space in the layout when it is hidden.
	 */
	public void setKalaOk(boolean isKala) {
		if (isKala) {
			this.kalaButton.setVisibility(View.VISIBLE);
			LogInfo.LogOut("-------------------setKalaOk true--------------------");
		} else {
			this.kalaButton.setVisibility(View.INVISIBLE);
			LogInfo.LogOut("-------------------setKalaOk false--------------------");
		}
	}

	/**
	 * A new dialog is built on each call using the application-wide skin, with a single OK button.
	 */
	public void showAlert(String info) {

			alert = new TlcyTipDialog(this, context,
					PlayApplication.skin);
		alert.setMessageText(info);
		alert.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
		alert.show();
	}

	/**
	 * Does nothing until buildList has created the adapter.
	 */
	public void setFocus(int playIndex) {
		if (playListAdapter != null)
			playListAdapter.setFocus(playIndex);
	}

	public void changeStartViewCanPause() {
		tStartView.setImageResource(R.drawable.player_pause_button);
	}

	public void changeStartViewCanPauseSkin() {

	}

	public void changeStartViewCanContinue() {
		tStartView.setImageResource(R.drawable.player_start_button);
	}

	public void changeStartViewCanContinueSkin() {
	}

	/**
	 * Only 0 selects the loop icon, and every other mode value shows the random icon.
	 */
	public void changePlayMode(int m) {
		if (m == 0) {
			tPlayModeView.setImageResource(R.drawable.circu_button);
		} else {
			tPlayModeView.setImageResource(R.drawable.suiji_button);
		}
	}

	public void changePlayModeSkin(int m) {
	}

	public void changeButton() {
		change.setBackgroundResource(R.drawable.currentpaly);

	}

	public void changeButtonSkin() {

	}

	public void hidejiantou() {
		jiantou.setVisibility(8);
	}

	/**
	 * state indexes the playStatus string array, so it must lie inside that array. States 1, 2 and
	 * 3 show the pause icon and every other state shows the start icon.
	 */
	public void setPlayStatus(int state) {
		statusText.setText(context.getResources().getStringArray(
				R.array.playStatus)[state]);
		if (state == 1) {
			changeStartViewCanPause();
		} else if (state == 2) {
			changeStartViewCanPause();
		} else if (state == 3) {
			changeStartViewCanPause();
		} else {
			changeStartViewCanContinue();
		}
	}

	/**
	 * Sets the same status text as setPlayStatus, but the icon methods it calls have empty bodies.
	 */
	public void setPlayStatusSkin(int state) {
		statusText.setText(context.getResources().getStringArray(
				R.array.playStatus)[state]);
		if (state == 1) {
			changeStartViewCanPauseSkin();
		} else if (state == 2) {
			changeStartViewCanPauseSkin();
		} else if (state == 3) {
			changeStartViewCanPauseSkin();
		} else {
			changeStartViewCanContinueSkin();
		}
	}

	/**
	 * Also tells the seek bar whether dragging may seek.
	 */
	public void setSeekable(boolean isSeekable) {
		this.isS = isSeekable;
		tlcySeekBar.setIsCanSeek(isSeekable);
	}

	/**
	 * pos and dur are in seconds. For example, pos 90 and dur 360 show the short time layout and
	 * put the seek bar at 90 * 100 / 360 = 25.
	 */
	public void onPlaying(int pos, int dur) {
		// For tracks of an hour or more, the hour layout is shown, and an elapsed time under an
		// hour gets a zero hour prefix so it matches the total.
		if (dur >= 3600) {
			changeTimeLine(8,0);
			if (pos < 3600) {
				timeText.setText("00:" + Utils.formatSeconds(pos));
			} else {
				timeText.setText(Utils.formatSeconds(pos));
			}
			timeText2.setText(Utils.formatSeconds(dur));
		} else {
			changeTimeLine(0,8);
			timeText.setText(Utils.formatSeconds(pos));
			timeText2.setText(Utils.formatSeconds(dur));
		}

		// A duration below 1 would divide by zero, so the raw position is passed to the seek bar
		// instead of a percentage.
		if (dur < 1) {
			tlcySeekBar.onPlaying(pos);
		} else {
			tlcySeekBar.onPlaying(pos * 100 / dur);
		}
		// The lyric view receives the position in milliseconds.
		mainTextView.onPlaying(pos * 1000);

	}

	/**
	 * On OK the application plays the confirmed item and the dialog closes. Cancel passes a null
	 * listener.
	 */
	public void showPlayConfirm(int pos, int skin) {
		selectPostion = pos;
			dialog = new TlcyTipDialog(this, context, skin);
		dialog.setTitleText(context.getString(R.string.userTip));
		dialog.setMessageText(context.getString(R.string.palyerpopinfo));
		dialog.setPositiveMethod(context.getString(R.string.userOK),
				context.getString(R.string.userCancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						context.onItemConfirmClicked();
						dialog.cancleDialog();
					}
				}, null);
		dialog.show();

	}

	/**
	 * Asks whether to resume a download already queued. Confirming closes the dialog before asking
	 * the application to start the download.
	 */
	public void showStartDownConfirm() {
		final TlcyTipDialog dialog = new TlcyTipDialog(this, context,
				PlayApplication.skin);
		dialog.setTitleText(context.getString(R.string.userTip));
		dialog.setMessageText(context.getString(R.string.typeMV)
				+ "已经存在于下载管理队列中,是否恢复下载");
		dialog.setPositiveMethod(context.getString(R.string.userOK),
				context.getString(R.string.userCancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancleDialog();
						context.startDown();
					}
				}, null);
		dialog.show();
	}

	/**
	 * size is shown followed by K in the message. Confirming closes the dialog and adds the
	 * current item to the download queue.
	 */
	public void showAddDownConfirm(String name, int size) {
		final TlcyTipDialog dialog = new TlcyTipDialog(this, context,
				PlayApplication.skin);
		dialog.setTitleText(context.getString(R.string.userTip));
		dialog.setMessageText(name + "\n" + context.getString(R.string.typeMV)
				+ "文件 " + size + "K\n" + "是否下载?");
		dialog.setPositiveMethod(context.getString(R.string.userOK),
				context.getString(R.string.userCancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancleDialog();
						context.addToDown();
					}
				}, null);
		dialog.show();
	}

	@Override
	public void onShow() {
		if (playListAdapter != null)
			playListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSeek(int per) {
		LogInfo.LogOut("per=" + per);
		context.handler.sendMessage(context.handler.obtainMessage(
				11, per, 0));
	}

	@Override
	public void onVolume(float per) {
		context.handler.sendMessage(context.handler.obtainMessage(
				17, String.valueOf(per)));
	}

	@Override
	public void onSaveVolume(float per) {
		context.handler.sendMessage(context.handler.obtainMessage(
				18, String.valueOf(per)));

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		if (PlayApplication.pApplication.isOnlyLocal()
				&& !Utils.isFileExist(Utils.buildFinalFilePath(
						((PlayModel) context.getPlayList().get(position)).id,
						Utils.fileInt2Type(((PlayModel) context.getPlayList().get(
								position)).type)))) {
			dialog = new TlcyTipDialog(this, context);
			dialog.setMessageText(context
					.getString(R.string.onlyUerLocationTip));
			dialog.setPositiveMethod(context.getString(R.string.userOK),
					context.getString(R.string.userCancel),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PlayApplication.pApplication.onlyLocal();
							if (notAnimition())
								context.onItemClicked(position);
							dialog.cancleDialog();

						}
					}, null);

			dialog.show();
		} else if (notAnimition()) {
			context.onItemClicked(position);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (notAnimition())
			context.onItemConfirmClicked();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}

	public SurfaceView getSurfaceView() {
		return mainSurfaceView;
	}

	/**
	 * Empties the gallery only when the adapter holds covers for an item other than the current
	 * model, so the covers of a finished item are not left on screen.
	 */
	public void remoCovers() {
		if (playCoverAdapter != null && playCoverAdapter.getId() != null
				&& context != null && context.model != null
				&& !playCoverAdapter.getId().equals(context.model.id)) {
			if (mainGallery != null && playCoverAdapter != null) {
				playCoverAdapter.remoAll();
				playCoverAdapter.notifyDataSetChanged();
				mainGallery.invalidate();
			}
		}
	}

	/**
	 * Passes the skin to the equalizer. Only skin 0 restyles the reset button and reinitializes
	 * the spinner.
	 */
	public void setEquaListenerSkin(int skin) {
		playEquaView.setEqualizerListener(context, skin);
		if (skin == 0) {
			playEquaView.reset.setBackgroundResource(R.drawable.menu_button);
			playEquaView.initSpinner(skin);
		}
	}

	/**
	 * 显示对话框
	 */
	public void showDialog() {
		// A fresh spinner dialog replaces the field on each call. The max and progress values have
		// no visible effect on an indeterminate-style spinner.
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 圆形进度条
		progressDialog.setIndeterminate(false);
		progressDialog.setMessage("正在请求数据.....");
		progressDialog.setMax(1000);
		progressDialog.setProgress(1);

		progressDialog.show();
	}

	/**
	 * 让对话框消失
	 */
	public void dismissDialog() {
		// showDialog must have run first, because progressDialog is only assigned there.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void loadURL(String wapUrl) {
		LogInfo.LogOut("wapUrl=" + wapUrl);
		// Only network URLs are loaded, and others are just logged. The URL is passed through
		// Configs.serverUrl before loading.
		if (URLUtil.isNetworkUrl(wapUrl)) {
			if (web != null) {
				// Stopping the current load first keeps a slow earlier page from finishing over
				// the new one.
				web.stopLoading();
				web.loadUrl(Configs.serverUrl(wapUrl));
			}
		} else {
			LogInfo.LogOut("网址不合法..URL=" + wapUrl);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		this.showAndDissWebBack(context);
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		this.showAndDissWebBack(context);
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		this.showAndDissWebBack(context);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		this.showAndDissWebBack(context);
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Spinner dialog shared by showDialog and dismissDialog. It is null until showDialog runs.
	 */
	private ProgressDialog progressDialog;
}
