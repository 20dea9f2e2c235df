/*
 * Media host of the replacement server (stand-in, stubs/): serves the files of data/media/ (songs,
 * lyrics, covers) at http://media.example/<file>, honouring "Range: bytes=from-" with 206 and
 * Content-Range, as the app's download and streaming engines resume. A test's own switch cuts the
 * network: a body longer than the bytes given stops there, and breaks off when the switch goes off.
 */
package com.ralnenix.stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

public class MediaServer implements ReplacementServer.Handler {

	public static final String HOST = "media.example";

	/** The URL the app is given for a file of data/media/. */
	public static String url(String file) {
		return "http://" + HOST + "/" + file;
	}

	/** Bytes a body sends while the network is cut; -1: not cut. */
	private static int cut = -1;

	public static synchronized void cut(int bytes) {
		cut = bytes;
		MediaServer.class.notifyAll();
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
			return reply(200, file, all);
		}
		int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
		if (from >= all.length) {
			ReplacementServer.Reply refused = new ReplacementServer.Reply(416, "text/plain", new byte[0]);
			refused.headers.put("Content-Range", "bytes */" + all.length);
			return refused;
		}
		ReplacementServer.Reply part = reply(206, file, Arrays.copyOfRange(all, from, all.length));
		part.headers.put("Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + all.length);
		return part;
	}

	private static synchronized ReplacementServer.Reply reply(int status, File file, byte[] body) {
		final int at = cut;
		if (at < 0 || body.length <= at) {
			return new ReplacementServer.Reply(status, type(file), body);
		}
		return new ReplacementServer.Reply(status, type(file), body) {
			@Override
			void write(OutputStream out) throws IOException {
				out.write(body, 0, at);
				out.flush();
				synchronized (MediaServer.class) {
					while (cut >= 0) {
						try {
							MediaServer.class.wait();
						} catch (InterruptedException e) {
							break;
						}
					}
				}
			}
		};
	}

	private static String type(File file) {
		String name = file.getName();
		return name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".png") ? "image/png"
				: name.endsWith(".lrc") ? "text/plain; charset=utf-8" : "application/octet-stream";
	}
}
