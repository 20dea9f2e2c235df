package com.ralnenix.dc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.ralnenix.model.PlayModel;

import java.util.Map;

/**
 * The lyric panel of the player (pTextView in player.xml): the lines that PlayAdapterText reads
 * from a lyric file, with the line of the playing time marked and kept in the middle.
 */
public class PlayLrcView extends ListView {
	PlayAdapterText adapter;
	String lrcPath;
	int focus = -1;

	public PlayLrcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDivider(null);
		setCacheColorHint(0);
	}

	/**
	 * Loads the lyric at lrcPath ("" clears it). PlayAdapterText reads lyrics from
	 * Configs.tlcyLrcPath under the song's id; the file name less its extension is that id.
	 */
	public void setLrcInfo(int duration, String lrcPath, String songName) {
		this.lrcPath = lrcPath;
		PlayModel model = new PlayModel();
		model.lrcUrl = lrcPath;
		if (lrcPath != null) {
			int name = lrcPath.lastIndexOf('/') + 1;
			model.id = lrcPath.substring(name, Math.max(name, lrcPath.lastIndexOf('.')));
		}
		adapter = new PlayAdapterText(getContext(), model);
		focus = -1;
		setAdapter(adapter);
	}

	public String getLrcPath() {
		return lrcPath;
	}

	/** Marks the row whose time is the latest not after position (ms); plain text stays as it is. */
	public void onPlaying(int position) {
		if (adapter == null || adapter.getTxt() != null) {
			return;
		}
		long best = Long.MIN_VALUE;
		int line = -1;
		for (Map.Entry<String, String> e : adapter.getTimePostion().entrySet()) {
			long time = Long.parseLong(e.getKey());
			if (time <= position / 1000 && time > best) {
				best = time;
				line = Integer.parseInt(e.getValue());
			}
		}
		if (line >= 0 && line != focus) {
			focus = line;
			adapter.setFocus(line);
			setSelectionFromTop(line, getHeight() / 2);
		}
	}
}
