/*
 * Builds the user's space home screen: a grid of buttons for details, badges, concerns, fans,
 * mood, creations, music lists, messages, tracks and albums, plus an add-concern button. All of
 * them report clicks to this view's own listener. After wiring them, the constructor resizes the
 * four button rows for two fixed screen sizes.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;

public class MyInfoDC extends Space_BaseDC {
	private LinearLayout buttonlistlayout = null;
	private LinearLayout buttonlistlayout1 = null;
	private LinearLayout buttonlistlayout2 = null;
	private LinearLayout buttonlistlayout3 = null;
	/**
	 * Kept as a public field, unlike the other buttons, so it stays reachable after construction.
	 */
	public Button addConcernBtn;

	public MyInfoDC(Context context, int layoutid, Space_BaseManager manager) {
		super(context, layoutid, manager);
		View detailButton = findViewById(R.id.detailButton);
		detailButton.setOnClickListener(this);
		View badgeButton = findViewById(R.id.badgeButton);
		badgeButton.setOnClickListener(this);
		View concernButton = findViewById(R.id.concernButton);
		concernButton.setOnClickListener(this);
		View fansButton = findViewById(R.id.fansButton);
		fansButton.setOnClickListener(this);
		View moodButton = findViewById(R.id.moodButton);
		moodButton.setOnClickListener(this);
		View creationButton = findViewById(R.id.creationButton);
		creationButton.setOnClickListener(this);
		View musicListButton = findViewById(R.id.musicListButton);
		musicListButton.setOnClickListener(this);
		View messageButton = findViewById(R.id.messageButton);
		messageButton.setOnClickListener(this);
		View trackButton = findViewById(R.id.trackButton);
		trackButton.setOnClickListener(this);
		messageButton = findViewById(R.id.messageButton);
		messageButton.setOnClickListener(this);
		View albumButton = findViewById(R.id.albumButton);
		albumButton.setOnClickListener(this);
		addConcernBtn = (Button) findViewById(R.id.addConcernBtn);
		addConcernBtn.setOnClickListener(this);
		buttonlistlayout = (LinearLayout) findViewById(R.id.buttonlist);
		buttonlistlayout1 = (LinearLayout) findViewById(R.id.buttonlist1);
		buttonlistlayout2 = (LinearLayout) findViewById(R.id.buttonlist2);
		buttonlistlayout3 = (LinearLayout) findViewById(R.id.buttonlist3);
		// Runs last because it dereferences the four layouts found just above.
		setLayoutHeight();
	}

	public void setLayoutHeight() {
		// Only exact 240x320 and 320x480 screens are adjusted; any other size keeps the heights
		// from the layout file.
		if (ScreenWidth == 240 && ScreenHeight == 320) {
			// Example: 320 * 4 / 30 = 1280 / 30, truncated to 42 per row; the top row is left
			// unchanged on this screen.
			buttonlistlayout1.getLayoutParams().height = ScreenHeight * 4 / 30;
			buttonlistlayout2.getLayoutParams().height = ScreenHeight * 4 / 30;
			buttonlistlayout3.getLayoutParams().height = ScreenHeight * 4 / 30;
		} else if (ScreenWidth == 320 && ScreenHeight == 480) {
			// Example: 480 * 15 / 30 = 240 for the top row and 480 * 5 / 30 = 80 for each of the
			// other three, so the top row gets half the screen.
			buttonlistlayout.getLayoutParams().height = ScreenHeight * 15 / 30;
			buttonlistlayout1.getLayoutParams().height = ScreenHeight * 5 / 30;
			buttonlistlayout2.getLayoutParams().height = ScreenHeight * 5 / 30;
			buttonlistlayout3.getLayoutParams().height = ScreenHeight * 5 / 30;
		}
	}

}
