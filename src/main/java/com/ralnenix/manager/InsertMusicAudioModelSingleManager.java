/*
 * Runs a keyword music search for a picker screen and hands the results to a MoodMusicManager. A
 * search-button click checks the trimmed text in the textInput field, then sends it with a search
 * type through a CommandEngine built with ParseSearchMusic. The reply arrives in handleMessage,
 * which copies the parsed list into musicList and refreshes mainDC, or shows a hint dialog. The OK
 * button leaves the screen and passes musicList to baseManager.onMusicAdded. initDC must run
 * first, because the click and reply paths use mainDC without a null check.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;
import android.widget.EditText;

import com.ralnenix.dc.InsertMusicAudioModelDC;
import com.ralnenix.engine.command.CommandEngine;
import com.ralnenix.engine.parser.ParseSearchMusic;
import com.ralnenix.model.AudioModel;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;
import com.ralnenix.widget.TlcyDialog;

import java.util.ArrayList;

public class InsertMusicAudioModelSingleManager extends Space_BaseManager {
	InsertMusicAudioModelDC mainDC;
	CommandEngine httpCmd_CMD_SEARCH_MUSIC;

	public ArrayList<AudioModel> musicList = new ArrayList<AudioModel>();

	/**
	 * Search type codes; the chosen one is turned into a string and sent as the second argument of
	 * the search command.
	 */
	private final int SONG_NAME = 1;
	private final int SINGER = 3;
	private final int ALBUM = 2;
	private final int ALL = 4;

	private MoodMusicManager baseManager;

	public InsertMusicAudioModelSingleManager(Context context, MoodMusicManager baseManager) {
		super(context);
		this.baseManager = baseManager;
	}

	@Override
	public void handleMessage(Message msg) {

		// Code 61460 with arg1 2000 matches the 2000 given to the CommandEngine in onClicked. The
		// result is read from the engine now held in httpCmd_CMD_SEARCH_MUSIC, so only the latest
		// search is used.
		if (msg.what == 61460) {
			switch (msg.arg1) {
			case 2000: {
				ArrayList<AudioModel> list = (ArrayList<AudioModel>) httpCmd_CMD_SEARCH_MUSIC.getResult();
				// Clearing first makes a new search replace earlier results rather than add to
				// them, so a null or empty result leaves musicList empty and shows the no-data
				// dialog.
				musicList.clear();
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						musicList.add(list.get(i));
					}
				} else {
					TlcyDialog dialog = new TlcyDialog(context);
					dialog.setTitleText(context.getString(R.string.hint));
					dialog.setMessageText(context.getString(R.string.noDataFound));
					dialog.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt), null);
					dialog.show();
				}
				// Runs on both branches, so the view also redraws after the list was emptied.
				mainDC.notifyDataSetChanged();
			}
				break;
			default:
				break;
			}
		} else if (msg.what == 61461) {
			TlcyDialog dialog = new TlcyDialog(context);
			dialog.setTitleText(context.getString(R.string.hint));
			dialog.setMessageText(context.getString(R.string.unknowError));
			dialog.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt), null);
			dialog.show();
		} else if (msg.what == CommandEngine.NETWORK_NOT_FOUND) {
			TlcyDialog dialog = new TlcyDialog(context);
			dialog.setTitleText(context.getString(R.string.hint));
			dialog.setMessageText(context.getString(R.string.networkerror));
			dialog.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt), null);
			dialog.show();
		}
	}

	@Override
	public void initDC() {
		mainDC = new InsertMusicAudioModelDC(context, SpaceActivity.getLayoutId(R.layout.insert_music), this);
	}

	@Override
	public void initData() {
		// Empties the results and the search box so a reused screen starts blank; the text field
		// step is skipped while mainDC is still null.
		if (musicList != null) {
			musicList.clear();
		}
		if (mainDC != null) {
			((EditText) (mainDC.findViewById(R.id.textInput))).setText("");
			mainDC.notifyDataSetChanged();
		}
	}

	@Override
	public void showDC() {
		enterDC(mainDC);
	}

	@Override
	public void onClicked(int buttonId) {

		super.onClicked(buttonId);

		switch (buttonId) {
		case R.id.leftButton:
			back();
			break;
		case R.id.homebtn:
			SpaceActivity.application.quit();
			break;
		case R.id.searchButton:
			// The trimmed key is written back to the field, so "  rain  " shows as "rain" and is
			// measured as 4 characters.
			String searchKey = ((EditText) mainDC.findViewById(R.id.textInput)).getText().toString().trim();

			((EditText) mainDC.findViewById(R.id.textInput)).setText(searchKey);
			String searchType = String.valueOf(SONG_NAME);
			// itemSprinner is fixed at 3, so the switch always takes case 3 and searchType ends as
			// "4" (ALL).
			int itemSprinner = 3;
			switch (itemSprinner) {
			case 0:
				searchType = String.valueOf(SONG_NAME);
				break;
			case 1:
				searchType = String.valueOf(SINGER);
				break;
			case 2:
				searchType = String.valueOf(ALBUM);
				break;
			case 3:
				searchType = String.valueOf(ALL);
			default:
				break;
			}
			int searchLength = searchKey.length();
			// A key over 20 characters, or one that is empty after trimming, shows an alert and
			// returns without sending anything.
			if (searchLength > 20) {
				TlcyDialog dialog = new TlcyDialog(context);
				dialog.setMessageText(context.getResources().getString(R.string.SearchLengthAlert));
				dialog.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt), null);
				dialog.show();
				return;
			} else if (searchLength <= 0) {
				TlcyDialog dialog = new TlcyDialog(context);
				dialog.setMessageText(context.getResources().getString(R.string.NoSearchAlert));
				dialog.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt), null);
				dialog.show();
				return;
			} else {
				mainDC.resetList();
				httpCmd_CMD_SEARCH_MUSIC = new CommandEngine(2000, null,
						new ParseSearchMusic(), this);
				httpCmd_CMD_SEARCH_MUSIC.send(searchKey, searchType);
			}
			break;
		case R.id.OkButton:
			// back() runs before the callback, and the list is passed even when it is empty.
			back();
			baseManager.onMusicAdded(musicList);
			break;
		default:
			break;
		}
	}
}
