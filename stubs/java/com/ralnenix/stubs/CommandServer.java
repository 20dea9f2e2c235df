/*
 * The space's command server (stand-in, stubs/): http://api.example/teana/common?cmd=N with the
 * request JSON in "rd" (query of a GET, or the form body of a POST), and the reachability check
 * http://server.example/teana/common. Every answer is a JSON object with "res" (200 ok, 400 already
 * done, others refused). Users' profiles are seeded from data/users.json and keyed by user id (the
 * app's account ids); follows are kept in memory. Each area registers its cmds in "cmds".
 */
package com.ralnenix.stubs;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommandServer implements ReplacementServer.Handler {

	/** Answers one cmd: request JSON -> reply JSON ("res" 200 is added when missing). */
	public interface Cmd {
		JSONObject answer(JSONObject rd) throws Exception;
	}

	public final Map<Integer, Cmd> cmds = new HashMap<Integer, Cmd>();
	/** Profiles by user id, as cmd 101's "uinfo". */
	public final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	/** Other paths on api.example, by the start of the path. */
	public final Map<String, ReplacementServer.Handler> paths = new HashMap<String, ReplacementServer.Handler>();
	/** Who each user follows, by user id. */
	public final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();

	public CommandServer() throws Exception {
		JSONArray seed = new JSONArray(ReplacementServer.data("users.json"));
		for (int i = 0; i < seed.length(); i++) {
			JSONObject u = seed.getJSONObject(i);
			users.put(u.getString("uid"), u);
		}
		cmds.put(107, rd -> new JSONObject().put("res",
				following(rd.optString("uid")).add(rd.optString("targetid")) ? 200 : 400));
		cmds.put(108, rd -> new JSONObject().put("res",
				following(rd.optString("uid")).remove(rd.optString("cancelid")) ? 200 : 400));
	}

	public CommandServer serve(ReplacementServer server) {
		server.route(this, "api.example", "server.example");
		return this;
	}

	public synchronized Set<String> following(String uid) {
		return follows.computeIfAbsent(uid, k -> new LinkedHashSet<String>());
	}

	@Override
	public ReplacementServer.Reply handle(ReplacementServer.Request request) throws Exception {
		if (!request.path.equals("/teana/common")) {
			for (Map.Entry<String, ReplacementServer.Handler> p : paths.entrySet()) {
				if (request.path.startsWith(p.getKey())) {
					return p.getValue().handle(request);
				}
			}
			return null;
		}
		if (request.host.equals("server.example")) {
			return ReplacementServer.Reply.json(new JSONObject().put("res", 200));
		}
		String rd = request.param("rd");
		Cmd cmd = cmds.get(Integer.valueOf(request.param("cmd")));
		if (cmd == null) {
			return null;
		}
		JSONObject reply = cmd.answer(new JSONObject(rd == null ? "{}" : rd));
		if (!reply.has("res")) {
			reply.put("res", 200);
		}
		return ReplacementServer.Reply.json(reply);
	}
}
