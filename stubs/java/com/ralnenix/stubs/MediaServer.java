/*
 * Media host of the replacement server (stand-in, stubs/): serves the files of data/media/ (songs,
 * lyrics, covers) at http://media.example/<file>, honouring "Range: bytes=from-" with 206 and
 * Content-Range, as the app's download and streaming engines resume.
 */
package com.ralnenix.stubs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class MediaServer implements ReplacementServer.Handler {

	public static final String HOST = "media.example";

	/** The URL the app is given for a file of data/media/. */
	public static String url(String file) {
		return "http://" + HOST + "/" + file;
	}

	public MediaServer serve(ReplacementServer server) {
		server.route(this, HOST);
		return this;
	}

	@Override
	public ReplacementServer.Reply handle(ReplacementServer.Request request) throws Exception {
		File file = new File(ReplacementServer.DATA, "media" + request.path);
		if (!file.isFile() || request.path.contains("..")) {
			return null;
		}
		byte[] all = Files.readAllBytes(file.toPath());
		String range = request.range;
		if (range == null || !range.startsWith("bytes=")) {
			return new ReplacementServer.Reply(200, type(file), all);
		}
		int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
		if (from >= all.length) {
			ReplacementServer.Reply refused = new ReplacementServer.Reply(416, "text/plain", new byte[0]);
			refused.headers.put("Content-Range", "bytes */" + all.length);
			return refused;
		}
		ReplacementServer.Reply part = new ReplacementServer.Reply(206, type(file),
				Arrays.copyOfRange(all, from, all.length));
		part.headers.put("Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + all.length);
		return part;
	}

	private static String type(File file) {
		String name = file.getName();
		return name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".png") ? "image/png"
				: name.endsWith(".lrc") ? "text/plain; charset=utf-8" : "application/octet-stream";
	}
}
