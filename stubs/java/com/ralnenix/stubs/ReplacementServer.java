/*
 * Replacement server (stand-in, stubs/): one small HTTP server on 127.0.0.1 that stands in for every
 * host the app names. With Configs' setting on, the app sends http(s)://host[:port]/path?q to
 * <this server>/host[:port]/path?q, so the first path segment tells the hosts apart. Each host's
 * handler is registered by host name (port left out, case ignored). Every request is recorded.
 */
package com.ralnenix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReplacementServer {

	/** One request as the app sent it. */
	public static class Request {
		public final String method, host, path, query;
		/** The Range header, or null. */
		public String range;
		/** When the server received it. */
		public final Date time = new Date();
		public final byte[] body;
		public final Map<String, String> params = new LinkedHashMap<String, String>();

		Request(String method, String host, String path, String query, byte[] body) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.query = query;
			this.body = body;
			if (query == null) {
				return;
			}
			for (String pair : query.split("&")) {
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i);
				String v = i < 0 ? "" : pair.substring(i + 1);
				params.put(decode(k), decode(v));
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return s;
			}
		}

		public String param(String name) {
			return params.get(name);
		}
	}

	/** The answer to one request. */
	public static class Reply {
		public final int status;
		public final String type;
		public final byte[] body;
		public final Map<String, String> headers = new LinkedHashMap<String, String>();

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		/** Sends the body; MediaServer's cut connection sends only a part. */
		void write(OutputStream out) throws IOException {
			out.write(body);
		}

		public static Reply text(String type, String text) {
			return new Reply(200, type, text.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply json(Object json) {
			return text("application/json; charset=utf-8", String.valueOf(json));
		}
	}

	/** Answers one host's requests; null means 404. */
	public interface Handler {
		Reply handle(Request request) throws Exception;
	}

	/** The data folder the handlers seed their state from. */
	public static final File DATA = new File("stubs/data");

	public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	private final Map<String, Handler> hosts = new ConcurrentHashMap<String, Handler>();
	private HttpServer http;

	public ReplacementServer route(Handler handler, String... hostNames) {
		for (String h : hostNames) {
			hosts.put(h.toLowerCase(), handler);
		}
		return this;
	}

	public ReplacementServer start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::serve);
		http.start();
		return this;
	}

	/** The value for Configs' setting: http://127.0.0.1:port */
	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** The recorded requests to one host and path. */
	public List<Request> requests(String host, String path) {
		List<Request> found = new ArrayList<Request>();
		synchronized (requests) {
			for (Request r : requests) {
				if (r.host.equalsIgnoreCase(host) && r.path.equals(path)) {
					found.add(r);
				}
			}
		}
		return found;
	}

	private void serve(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			String raw = ex.getRequestURI().getRawPath();
			int slash = raw.indexOf('/', 1);
			String hostPort = slash < 0 ? raw.substring(1) : raw.substring(1, slash);
			String host = hostPort.replaceFirst(":\\d+$", "").toLowerCase();
			String path = slash < 0 ? "/" : URLDecoder.decode(raw.substring(slash).replace("+", "%2B"), "UTF-8");
			Request request = new Request(ex.getRequestMethod(), host, path, ex.getRequestURI().getRawQuery(),
					ex.getRequestBody().readAllBytes());
			request.range = ex.getRequestHeaders().getFirst("Range");
			// As a servlet's parameters: a form body's fields join the query's.
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				request.params.putAll(new Request(request.method, host, path, new String(request.body, StandardCharsets.UTF_8),
						request.body).params);
			}
			requests.add(request);
			Handler handler = hosts.get(host);
			reply = handler == null ? null : handler.handle(request);
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		if (reply == null) {
			reply = new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		for (Map.Entry<String, String> h : reply.headers.entrySet()) {
			ex.getResponseHeaders().set(h.getKey(), h.getValue());
		}
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			reply.write(out);
		}
	}

	/** A file of the data folder as text. */
	public static String data(String name) throws IOException {
		return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
	}
}
