/*
 * Karaoke playback screen that wires up the play, record, vocal-mode, stop, upload and back
 * controls, a video SurfaceView and a seek bar. Each click passes the base class's 500 ms filter
 * and is forwarded by id to KalaApplication.onClicked. Seeks and dialog answers are sent as
 * messages on context.handler. The application updates the display through onPlaying,
 * setPlayStatus and the on* state methods, which swap button images and labels. The controls hide
 * three seconds after construction, and reSizeSurface toggles them.
 */
package com.ralnenix.dc;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.Utils.Utils;
import com.ralnenix.player.KalaApplication;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyDialog;
import com.ralnenix.widget.TlcySeekBar;

public class PlayKalaokDC extends PlayKalaBaseDC implements View.OnTouchListener,
		TlcySeekBar.OnSeekListener ,DialogInterface.OnClickListener{

	TlcyDialog alert;
	/** 录歌ALERT **/
	TlcyDialog recDialog;

	/** 播发button */

	Button startOrStop;
	Button playOrPause;
	Button recOrStop;
	Button ycOrbc;
	Button yuanchang;
	Button kalaStop;
	Button upload;
	TextView timeText;
	TextView statusText;

	/** 遥控大布局了 */
	RelativeLayout mainLayoutShow;
	FrameLayout mainVedioView;
	public SurfaceView mainSurfaceView;
	TlcySeekBar tlcySeekBar;
	Animation function;
	Animation disappeared;
	
	View controlLayout;
	View LayoutShow;
	Button back;
	public PlayKalaokDC(KalaApplication context, int resource) {
		super(context, resource);

		findViewById(R.id.kalaUpload).setOnClickListener(this);
		back=(Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		startOrStop = (Button) findViewById(R.id.kalaClsOpn);
		startOrStop.setOnClickListener(this);

		playOrPause = (Button) findViewById(R.id.kalaPlyPsu);
		playOrPause.setOnClickListener(this);

		recOrStop = (Button) findViewById(R.id.kalaRecCls);
		recOrStop.setOnClickListener(this);

		ycOrbc = (Button) findViewById(R.id.kalaYcBc);
		ycOrbc.setOnClickListener(this);

		yuanchang = (Button) findViewById(R.id.yuanchang);
		yuanchang.setOnClickListener(this);

		kalaStop = (Button) findViewById(R.id.kalaStop);
		kalaStop.setOnClickListener(this);

		upload = (Button) findViewById(R.id.uploadVedio);
		upload.setOnClickListener(this);

		timeText = (TextView) findViewById(R.id.pTime);
		statusText = (TextView) findViewById(R.id.pStatus);

		mainLayoutShow = (RelativeLayout) findViewById(R.id.pLayoutShow);
		mainVedioView = (FrameLayout) findViewById(R.id.pVedioView);
		// The screen is kept on both by the video frame and by the window flag.
		mainVedioView.setKeepScreenOn(true);
		mainSurfaceView = (SurfaceView) findViewById(R.id.pSurfaceView);
		context.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mainSurfaceView.setZOrderOnTop(false);
		mainSurfaceView.setOnClickListener(this);

		// Touches anywhere on the time strip are forwarded to the seek bar, so the whole strip
		// acts as its touch area.
		findViewById(R.id.pLayoutTime).setOnTouchListener(this);

		tlcySeekBar = (TlcySeekBar) findViewById(R.id.tlcySeekBar);
		tlcySeekBar.setOnSeekListener(this);
		tlcySeekBar.init(R.drawable.vedioseek, R.drawable.vedioseek1,
				R.drawable.playerprocessdownload);
		// Starts with entry 0 of the playStatus array.
		statusText.setText(context.getResources().getStringArray(
				R.array.playStatus)[0]);

		function = AnimationUtils.loadAnimation(context,
				R.anim.vedio_animation);
		disappeared = AnimationUtils.loadAnimation(context,
				R.anim.vedio2_animation);
		controlLayout = findViewById(R.id.pLayoutCtrl);
		LayoutShow = findViewById(R.id.pLayoutShow);
		LayoutShow.setOnClickListener(this);
		// Hides the control panel three seconds after the screen is built.
		context.handler.postDelayed(new Runnable() {
			public void run() {
				disp();
			}
		}, 3000);
	}


	RadioGroup txtRadioGroup;
	TlcyDialog txtDialog;
	SeekBar txtSeekBar;

	public void initSeekBar() {
	}

	@Override
	public void onClicked(View v) {
		context.onClicked(v.getId());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.pLayoutTime) {
			tlcySeekBar.onTouchEvent(event);
			return true;
		}
		return false;
	}

	public void show() {
		controlLayout.setVisibility(View.VISIBLE);
		controlLayout.startAnimation(function);
		timeText.setVisibility(View.VISIBLE);
		tlcySeekBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Starts the hide animation, then hides the controls, the time text and the seek bar.
	 */
	public void disp() {
			controlLayout.startAnimation(disappeared);
			controlLayout.setVisibility(View.GONE);
			timeText.setVisibility(View.GONE);
			tlcySeekBar.setVisibility(View.GONE);
	}

	/**
	 * Toggles the control panel: it hides the panel when it is visible and otherwise shows it with
	 * the show animation.
	 */
	public void reSizeSurface() {
		System.gc();
		if (controlLayout.getVisibility() == View.VISIBLE){
			disp();
		}
		else
			show();
	}

	public void buildMainView() {
	}

	@Override
	public void onShow() {
	}

	public void onPause() {
		startOrStop.setBackgroundResource(R.drawable.playvedio_button);
	}

	public void onPauseSkin() {
	}

	public void onGoon() {
		startOrStop.setBackgroundResource(R.drawable.pausevedio_button);
	}

	public void onGoonSkin() {
	}

	public void onStart() {
	}

	public void onStop() {
		startOrStop.setBackgroundResource(R.drawable.playvedio_button);
	}

	public void onStopSkin() {
	}

	/**
	 * Original-vocal mode: shows the 原 唱 button in rgb(153,102,0) and turns 伴 唱 black; onBanChang
	 * does the reverse.
	 */
	public void onYuanChang() {
		yuanchang.setText("原 唱");
		yuanchang.setTextColor(Color.rgb(153, 102, 0));
		ycOrbc.setText("伴 唱");
		ycOrbc.setTextColor(Color.BLACK);
	}

	public void onBanChang() {
		ycOrbc.setText("伴 唱");
		yuanchang.setText("原 唱");
		yuanchang.setTextColor(Color.BLACK);
		ycOrbc.setTextColor(Color.rgb(153, 102, 0));
	}

	public void onRecStart() {
		recOrStop.setBackgroundResource(R.drawable.recording_button);
	}
	
	public void onRecStartSkin() {
	}

	public void onRecStop() {
		recOrStop.setBackgroundResource(R.drawable.record_button);
	}

	public void onRecStopSkin() {
	}

	public void showAlert(String info) {
		// Builds a new dialog on each call with a single OK button, using the application's
		// current skin.
		alert = new TlcyDialog(context, KalaApplication.skin);
		if (!alert.isShowing()) {
			alert.setMessageText(info);
			alert.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
			alert.show();
		}
	}
	
	/**
	 * In this dialog, OK sends message 1 and cancel sends message 2 to the application's handler.
	 */
	public void showRecAlert(String info,int skinId) {
		recDialog = new TlcyDialog(context, skinId);
		if (!recDialog.isShowing()) {
			recDialog.setMessageText(info);
			recDialog.setPositiveMethod(context.getString(R.string.userOK),
					context.getString(R.string.userCancel),
					new TlcyDialog.TlcyDialogListener() {
						@Override
						public void onClick() {
							context.handler.sendEmptyMessage(1);
						}
					}, new TlcyDialog.TlcyDialogListener() {
						@Override
						public void onClick() {
							context.handler.sendEmptyMessage(2);
						}
					});
			recDialog.show();
		}
	}

	/**
	 * status indexes the playStatus string array, so it must be within that array's length.
	 */
	public void setPlayStatus(int status) {
		statusText.setText(context.getResources()
				.getStringArray(R.array.playStatus)[status]);
	}

	 public void setSeekable(boolean isSeek){
		 tlcySeekBar.setIsCanSeek(isSeek) ;
	 }

	/**
	 * Limits the elapsed time to the total, shows both as formatted times and moves the seek bar
	 * by percent. For example, 90 of 180 gives 50, and 200 of 180 is cut to 180 and gives 100.
	 * With a total below 1, the raw elapsed value goes to the seek bar instead.
	 */
	public void onPlaying(final int length, final int total) {
		int _len = length > total ? total : length;
		timeText.setText(Utils.formatSeconds(_len) + "/"
				+ Utils.formatSeconds(total));

		if (total < 1) {
			tlcySeekBar.onPlaying(_len);
		} else {
			tlcySeekBar.onPlaying((_len * 100) / total);
		}
	}

	@Override
	public void onSeek(int per) {
		LogInfo.LogOut("per=" + per);
		context.handler.sendMessage(context.handler.obtainMessage(11, per, 0));
	}

	public SurfaceView getSurfaceView() {
		return mainSurfaceView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		context.handler.sendEmptyMessage(1);
	}

	/**
	 * Sends message 2, the same as the record dialog's cancel.
	 */
	DialogInterface.OnClickListener delListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			context.handler.sendEmptyMessage(2);
		}
	};
	public boolean isEnd = true;
}
