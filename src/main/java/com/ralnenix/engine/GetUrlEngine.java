package com.ralnenix.engine;

import android.os.Handler;

import com.ralnenix.Utils.HttpUtils;
import com.ralnenix.Utils.Json;
import com.ralnenix.Utils.Utils;
import com.ralnenix.player.Configs;

/**
 * Asks the app's server where a song's files are, for the player (streaming) and the download
 * manager.
 * <p>
 * Request: HostNameTest[8] + "/tlcy/content/program.action" + Json(0){"id": song id, "type": 1 mac
 * | 2 mp3 | 3 MV} (POST, query in the URL, as every program.action call).
 * <p>
 * Reply: {"result": 1, "url": media file, "lrc": lyric file or "", "url1": MV original-vocal
 * track, "url2": MV accompaniment}; {"result": 2, "text"} when the song must be bought or the
 * trial is over; {"result": 0, "text"} for any other refusal. The extension of "url" decides the
 * format (.mac, .mp3, .3gp, .rec).
 * <p>
 * The lyric is fetched at once into Configs.tlcyLrcPath + id + "." + its extension, the name the
 * download manager and the lyric view read it under, and that local path is handed on.
 * <p>
 * Messages to the handler: 1 {url, null, id#type, url1, url2} without lyric, 2 the same with the
 * lyric path, 3 no answer, 4 {text, null, id#type} refused, 100 must buy.
 */
public class GetUrlEngine {
	Handler handler;

	public GetUrlEngine(Handler handler) {
		this.handler = handler;
	}

	public void getUrl(final String id, final int type) {
		new Thread() {
			public void run() {
				String tag = id + "#" + type;
				Json json = new Json(0);
				json.put("id", id);
				json.put("type", type);
				String result = HttpUtils.getServerString(Configs.HostNameTest[8]
						+ "/tlcy/content/program.action" + json.toString());
				if (result == null || result.trim().length() == 0) {
					handler.sendEmptyMessage(3);
					return;
				}
				Json reply = new Json(result);
				int code = reply.getInt("result");
				if (code == 2) {
					handler.sendEmptyMessage(100);
				} else if (code != 1 || reply.getString("url") == null) {
					handler.sendMessage(handler.obtainMessage(4,
							new String[] { reply.getString("text"), null, tag }));
				} else {
					String lrc = reply.getString("lrc");
					String lrcPath = null;
					if (lrc != null && lrc.length() > 0) {
						lrcPath = Configs.tlcyLrcPath + id + "." + Utils.buildFileType(lrc);
						if (HttpUtils.getServerString(lrc, lrcPath) == null) {
							lrcPath = null;
						}
					}
					handler.sendMessage(handler.obtainMessage(lrcPath == null ? 1 : 2,
							new String[] { reply.getString("url"), lrcPath, tag,
									reply.getString("url1"), reply.getString("url2") }));
				}
			}
		}.start();
	}
}
