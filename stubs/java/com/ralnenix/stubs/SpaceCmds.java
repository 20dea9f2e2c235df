/*
 * The space's cmds on the command server (stand-in, stubs/): profiles (101), moods (104 trends, 111 a
 * user's, 115 post or edit, 119 one, 161 delete, 164 reprint, 1001 visit), comments and replies
 * (126, 127, 155, 156, 157), and the upload server (multipart "uFile"; the files are served back
 * under http://api.example/upload/) and the song search host. State is kept in memory, seeded from
 * data/space.json; songs are searched in data/catalog.json.
 */
package com.ralnenix.stubs;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpaceCmds {

	/** The profile keys cmd 101 must hold (strings, "" when unset). */
	static final String[] PROFILE = { "name", "nickname", "gender", "age", "maritalStatus", "location",
			"somatotype", "degree", "occupation", "salary", "bloodtype", "horoscope", "qq", "phonenumber", "msn",
			"email", "headimg", "character", "idol", "finefood", "sexualpreference", "trouble", "song", "pet",
			"traveldist", "annoyingperson", "annoyingplace", "wantToMake", "favoriteBooks", "favoriteMovie",
			"favoriteTV", "motto", "lastWish", "living", "birthdayTwo", "shortIntroduction" };
	static final String UPLOADS = "http://api.example/upload/";

	final CommandServer server;
	final List<JSONObject> moods = new ArrayList<JSONObject>(), comments = new ArrayList<JSONObject>(),
			notes = new ArrayList<JSONObject>(), photos = new ArrayList<JSONObject>();
	final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	final JSONArray songs;
	final AtomicInteger nextId = new AtomicInteger(5000);

	public SpaceCmds(CommandServer server, AppServer app, ReplacementServer host) throws Exception {
		this.server = server;
		JSONObject seed = new JSONObject(ReplacementServer.data("space.json"));
		add(moods, seed.getJSONArray("moods"));
		add(comments, seed.getJSONArray("comments"));
		songs = new JSONObject(ReplacementServer.data("catalog.json")).getJSONArray("programs");
		server.cmds.put(101, this::profile);
		server.cmds.put(102, this::counts);
		server.cmds.put(104, rd -> moodPage(rd, "mgrouplist", true));
		server.cmds.put(111, rd -> moodPage(rd, "moodlist", false));
		server.cmds.put(115, this::postMood);
		server.cmds.put(119, rd -> new JSONObject().put("mood", view(mood(rd.optString("moodid")), true)));
		server.cmds.put(161, rd -> res(remove(moods, "id", rd.optString("id"))));
		server.cmds.put(164, this::reprint);
		server.cmds.put(1001, rd -> res(count(mood(rd.optString("moodid")), "musicDownloads")));
		server.cmds.put(126, rd -> commentPage(rd, "commentlist", rd.optString("eventid")));
		server.cmds.put(127, rd -> commentPage(rd, "replytlist", rd.optString("commentid")));
		server.cmds.put(155, this::comment);
		server.cmds.put(156, this::reply);
		server.cmds.put(157, rd -> res(removeComment(rd.optString("commentid"))));
		server.paths.put("/TeanaFileServer/upload!uploadFile", this::upload);
		server.paths.put("/upload/", r -> files.containsKey(r.path.substring(8))
				? new ReplacementServer.Reply(200, "image/jpeg", files.get(r.path.substring(8))) : null);
		host.route(server, "server6.mood-space.example");
		host.route(this::search, "search.example");
	}

	static void add(List<JSONObject> to, JSONArray from) throws Exception {
		for (int i = 0; i < from.length(); i++) {
			to.add(from.getJSONObject(i));
		}
	}

	static JSONObject res(boolean ok) throws Exception {
		return new JSONObject().put("res", ok ? 200 : 500);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static String name(JSONObject user) {
		return user == null ? "" : user.optString("nickname", user.optString("name"));
	}

	/** One page of a list: "page" counts from 1, "pagecount" is the page size; the reply's is the number of pages. */
	static JSONObject page(List<JSONObject> all, JSONObject rd, String key) throws Exception {
		int size = Math.max(1, rd.optInt("pagecount", 20)), page = Math.max(1, rd.optInt("page", 1));
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
			list.put(all.get(i));
		}
		return new JSONObject().put(key, list).put("page", String.valueOf(page))
				.put("pagecount", (all.size() + size - 1) / size);
	}

	synchronized JSONObject mood(String id) {
		for (JSONObject m : moods) {
			if (m.optString("id").equals(id)) {
				return m;
			}
		}
		return null;
	}

	static boolean count(JSONObject o, String key) throws Exception {
		if (o != null) {
			o.put(key, String.valueOf(o.optInt(key) + 1));
		}
		return o != null;
	}

	static synchronized boolean remove(List<JSONObject> list, String key, String value) {
		return list.removeIf(o -> o.optString(key).equals(value));
	}

	/** A user's profile as cmd 101 gives it: every key, counts from the follows and the moods. */
	JSONObject uinfo(String uid, String viewer) throws Exception {
		JSONObject stored = server.users.get(uid);
		if (stored == null) {
			return null;
		}
		JSONObject u = new JSONObject(stored.toString());
		for (String k : PROFILE) {
			u.put(k, u.optString(k));
		}
		for (String k : new String[] { "education", "jobs" }) {
			u.put(k, u.has(k) ? u.get(k) : new JSONArray());
		}
		int fans = 0;
		for (String f : server.follows.keySet()) {
			fans += server.following(f).contains(uid) ? 1 : 0;
		}
		u.put("fansno", String.valueOf(fans)).put("attentionno", String.valueOf(server.following(uid).size()));
		u.put("moodCount", String.valueOf(moodsOf(uid, false, "all").size()));
		u.put("isatt", server.following(viewer).contains(uid) ? "1" : "0");
		return u;
	}

	JSONObject profile(JSONObject rd) throws Exception {
		String viewer = rd.optString("uid"), uid = rd.optString("tid", viewer);
		JSONObject u = uinfo(uid.length() > 0 ? uid : viewer, viewer);
		if (u == null) {
			return res(false);
		}
		JSONObject reply = new JSONObject().put("uinfo", u);
		if (u.optString("shop").length() > 0) {
			reply.put("shopinfo", new JSONObject().put("userlist",
					new JSONArray().put(new JSONObject().put("username", u.getString("shop")))));
		}
		return reply;
	}

	/** Cmd 102: the counts on a user's info tab. */
	synchronized JSONObject counts(JSONObject rd) throws Exception {
		String uid = rd.optString("uid");
		JSONObject u = uinfo(uid, rd.optString("tid"));
		if (u == null) {
			return res(false);
		}
		int notesOf = 0, photosOf = 0;
		for (JSONObject n : notes) {
			notesOf += n.optString("rid").equals(uid) && n.optString("parent", "").isEmpty() ? 1 : 0;
		}
		for (JSONObject p : photos) {
			photosOf += p.optString("userId").equals(uid) ? 1 : 0;
		}
		return new JSONObject().put("uinfoex", new JSONObject().put("attentionnum", u.get("attentionno"))
				.put("fansnum", u.get("fansno")).put("moodnum", u.get("moodCount")).put("originalnum", "0")
				.put("musiclistnum", "0").put("msgnum", String.valueOf(notesOf)).put("commentsnum", "0")
				.put("userAlbumPicNum", photosOf));
	}

	/** A mood as the client reads it: names, head image, absolute image URL. */
	JSONObject view(JSONObject m, boolean visit) throws Exception {
		if (m == null) {
			return null;
		}
		if (visit) {
			count(m, "viewcount");
		}
		JSONObject v = new JSONObject(m.toString());
		JSONObject user = server.users.get(m.optString("uid"));
		v.put("uname", name(user)).put("uheadimg", user == null ? "" : user.optString("headimg"));
		String img = m.optString("imgurl");
		v.put("imgurl", img.length() == 0 || img.startsWith("http") ? img : UPLOADS + img);
		int n = 0;
		for (JSONObject c : comments) {
			n += c.optString("eventid").equals(m.optString("id")) ? 1 : 0;
		}
		return v.put("commentcount", String.valueOf(n));
	}

	/** Newest first: the user's moods, with those of whom the user follows when trends. */
	synchronized List<JSONObject> moodsOf(String uid, boolean trends, String scope) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = moods.size() - 1; i >= 0; i--) {
			JSONObject m = moods.get(i);
			String by = m.optString("uid");
			if ((by.equals(uid) || trends && server.following(uid).contains(by))
					&& (!scope.equals("music") || m.optBoolean("hasMusic"))
					&& (!scope.equals("image") || m.optBoolean("hasImage"))) {
				found.add(view(m, false));
			}
		}
		return found;
	}

	JSONObject moodPage(JSONObject rd, String key, boolean trends) throws Exception {
		if (!server.users.containsKey(rd.optString("uid"))) {
			return res(false);
		}
		return page(moodsOf(rd.optString("uid"), trends, rd.optString("scope", "all")), rd, key);
	}

	/** Cmd 115: a new mood, or with "moodid" the author's edit of one. */
	JSONObject postMood(JSONObject rd) throws Exception {
		String uid = rd.optString("uid");
		if (!server.users.containsKey(uid) || rd.optString("content").length() > 140 * 8) {
			return res(false);
		}
		JSONObject m = rd.has("moodid") ? mood(rd.getString("moodid")) : null;
		if (rd.has("moodid") && (m == null || !m.optString("uid").equals(uid))) {
			return res(false);
		}
		if (m == null) {
			m = new JSONObject().put("id", String.valueOf(nextId.incrementAndGet())).put("uid", uid)
					.put("createdate", now()).put("viewcount", "0").put("reprintedcount", "0")
					.put("sourceid", "").put("sourcename", "").put("musicDownloads", "0");
			synchronized (this) {
				moods.add(m);
			}
		}
		for (String k : new String[] { "title", "content", "imgurl", "musicInfo" }) {
			m.put(k, rd.optString(k));
		}
		m.put("hasImage", "1".equals(rd.optString("hasImage"))).put("hasMusic", "1".equals(rd.optString("hasMusic")));
		return res(true);
	}

	/** Cmd 164: a copy in the reprinting user's moods that names the original and its author. */
	JSONObject reprint(JSONObject rd) throws Exception {
		JSONObject m = mood(rd.optString("id"));
		String uid = rd.optString("uid");
		if (m == null || !server.users.containsKey(uid) || m.optString("uid").equals(uid)) {
			return res(false);
		}
		count(m, "reprintedcount");
		JSONObject copy = new JSONObject(m.toString()).put("id", String.valueOf(nextId.incrementAndGet()))
				.put("uid", uid).put("createdate", now()).put("viewcount", "0").put("reprintedcount", "0")
				.put("sourceid", m.optString("uid")).put("sourcename", name(server.users.get(m.optString("uid"))))
				.put("originalId", m.optString("originalId", m.getString("id")))
				.put("originalName", m.optString("originalName", name(server.users.get(m.optString("uid")))));
		synchronized (this) {
			moods.add(copy);
		}
		return res(true);
	}

	/** Comments on a mood (parent "0"), or the replies to a comment, oldest first. */
	synchronized JSONObject commentPage(JSONObject rd, String key, String parent) throws Exception {
		boolean replies = key.equals("replytlist");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject c : comments) {
			if (replies ? c.optString("parentId").equals(parent)
					: c.optString("eventid").equals(parent) && c.optString("parentId").equals("0")) {
				JSONObject user = server.users.get(c.optString("uid"));
				JSONObject v = new JSONObject(c.toString()).put("uname", name(user))
						.put("uheadimg", user == null ? "" : user.optString("headimg"));
				int n = 0;
				for (JSONObject r : comments) {
					n += r.optString("parentId").equals(c.optString("id")) ? 1 : 0;
				}
				found.add(replies ? v : v.put("replycount", n));
			}
		}
		return page(found, rd, key);
	}

	JSONObject comment(JSONObject rd) throws Exception {
		JSONObject m = mood(rd.optString("eventid"));
		String content = rd.optString("content");
		if (m == null || !server.users.containsKey(rd.optString("uid")) || content.isEmpty() || content.length() > 140) {
			return res(false);
		}
		return addComment(rd.optString("uid"), m.getString("id"), "0", content);
	}

	JSONObject reply(JSONObject rd) throws Exception {
		JSONObject c = null;
		synchronized (this) {
			for (JSONObject o : comments) {
				c = o.optString("id").equals(rd.optString("commentid")) ? o : c;
			}
		}
		String content = rd.optString("content");
		if (c == null || !server.users.containsKey(rd.optString("uid")) || content.isEmpty() || content.length() > 140) {
			return res(false);
		}
		return addComment(rd.optString("uid"), c.getString("eventid"), c.getString("id"), content);
	}

	synchronized JSONObject addComment(String uid, String moodId, String parent, String content) throws Exception {
		int id = nextId.incrementAndGet();
		comments.add(new JSONObject().put("id", id).put("uid", uid).put("typeid", "2").put("eventid", moodId)
				.put("parentId", parent).put("content", content).put("createdate", now()).put("sequencenumber", "0"));
		return res(true);
	}

	synchronized boolean removeComment(String id) {
		boolean found = remove(comments, "id", id);
		remove(comments, "parentId", id);
		return found;
	}

	/** The upload server: stores the one multipart part's bytes and answers its URL and length. */
	ReplacementServer.Reply upload(ReplacementServer.Request request) throws Exception {
		byte[] body = request.body;
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int start = text.indexOf("\r\n\r\n") + 4, end = text.lastIndexOf("\r\n--");
		if (!text.contains("name=\"uFile\"") || start < 4 || end < start) {
			return ReplacementServer.Reply.json(new JSONObject().put("filename", ""));
		}
		String name = request.param("uType") + "/" + nextId.incrementAndGet() + ".jpg";
		files.put(name, Arrays.copyOfRange(body, start, end));
		return ReplacementServer.Reply.json(new JSONObject().put("filename", UPLOADS + name)
				.put("filelen", String.valueOf(end - start)));
	}

	/** The song search: keyword (Base64 of UTF-8) in a song's name or singer. */
	ReplacementServer.Reply search(ReplacementServer.Request request) throws Exception {
		String key = new String(Base64.getDecoder().decode(request.param("keyword")), StandardCharsets.UTF_8);
		JSONArray found = new JSONArray();
		for (int i = 0; i < songs.length(); i++) {
			JSONObject s = songs.getJSONObject(i);
			if (s.optString("name").contains(key) || s.optString("singer").contains(key)) {
				found.put(new JSONObject().put("id", s.getString("id")).put("name", s.getString("name"))
						.put("artist", s.optString("singer")).put("album", s.optString("album")));
			}
		}
		return ReplacementServer.Reply.json(new JSONObject().put("musiclist", found));
	}
}
