/*
 * Replacement for the app's own servers (stubs/): the hosts Configs.HostNameTest names. Requests come
 * as "<path>.action?json=<URL-encoded JSON>&head=<URL-encoded client header>" (the format of
 * com.ralnenix.Utils.Json.toString()); answers are JSON with "result" ("1" ok, "0" error) and "text".
 * State is kept in memory, seeded from the data folder.
 */
package com.ralnenix.stubs;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class AppServer implements ReplacementServer.Handler {

	/** Answers one action: (request JSON, client header) -> reply JSON. */
	public interface Action {
		JSONObject answer(JSONObject json, JSONObject head) throws Exception;
	}

	public final Map<String, Action> actions = new HashMap<String, Action>();
	public final Accounts accounts;
	private final AtomicInteger nextUserId = new AtomicInteger(1000);

	public AppServer() throws Exception {
		accounts = new Accounts();
		actions.put("/tlcy/user/commonmessage.action", this::commonMessage);
	}

	/** Routes the app's own hosts (Configs.HostNameTest, test and real names) to this server. */
	public AppServer serve(ReplacementServer server) {
		for (int i = 0; i <= 8; i++) {
			server.route(this, "server" + i + ".testhost.example", "server" + i + ".player.example");
		}
		return this;
	}

	@Override
	public ReplacementServer.Reply handle(ReplacementServer.Request request) throws Exception {
		Action action = actions.get(request.path);
		if (action == null) {
			return null;
		}
		String json = request.param("json"), head = request.param("head");
		return ReplacementServer.Reply.json(action.answer(new JSONObject(json == null ? "{}" : json),
				new JSONObject(head == null ? "{}" : head)));
	}

	/** The start's check-in: update notice, ads, SMS texts, switches and the client's user id. */
	private JSONObject commonMessage(JSONObject json, JSONObject head) throws Exception {
		JSONObject reply = new JSONObject(ReplacementServer.data("commonmessage.json"));
		String userId = head.optString("userid", "");
		reply.put("userid", userId.length() > 0 ? userId : String.valueOf(nextUserId.getAndIncrement()));
		return reply.put("result", "1");
	}
}
