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
			notes = new ArrayList<JSONObject>(), photos = new ArrayList<JSONObject>(), trails = new ArrayList<JSONObject>();
	final JSONArray fees;
	final AppServer app;
	final ReplacementServer host;
	final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	final JSONArray songs;
	final AtomicInteger nextId = new AtomicInteger(5000);

	public SpaceCmds(CommandServer server, AppServer app, ReplacementServer host) throws Exception {
		this.server = server;
		this.app = app;
		this.host = host;
		JSONObject seed = new JSONObject(ReplacementServer.data("space.json"));
		add(moods, seed.getJSONArray("moods"));
		add(comments, seed.getJSONArray("comments"));
		add(notes, seed.getJSONArray("notes"));
		add(photos, seed.getJSONArray("photos"));
		add(trails, seed.getJSONArray("trails"));
		fees = seed.getJSONArray("albumfees");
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
		server.cmds.put(106, this::followList);
		server.cmds.put(109, this::fansList);
		server.cmds.put(114, this::noteList);
		server.cmds.put(118, this::note);
		server.cmds.put(158, rd -> res(removeNote(rd.optString("id"))));
		server.cmds.put(159, this::noteReply);
		server.cmds.put(160, this::noteReplies);
		server.cmds.put(167, this::editProfile);
		server.cmds.put(1510, this::album);
		server.cmds.put(1511, this::addPhoto);
		server.cmds.put(1512, rd -> res(removePhoto(rd.optString("uid"), rd.optString("id"))));
		server.cmds.put(1671, rd -> res(setHead(rd.optString("uid"), rd.optString("image"))));
		server.cmds.put(174, this::footprints);
		app.actions.put("/tlcy/pay/purchase.action", this::purchase);
		server.paths.put("/TeanaFileServer/upload!uploadFile", this::upload);
		server.paths.put("/upload/", r -> files.containsKey(r.path.substring(8))
				? new ReplacementServer.Reply(200, "image/jpeg", files.get(r.path.substring(8))) : null);
		host.route(server, "server6.mood-space.example", "server6.service.example", "server6.media.example");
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
		if (!server.users.containsKey(uid)) {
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

	static String absolute(String path) {
		return path.isEmpty() || path.startsWith("http") ? path : UPLOADS + path;
	}

	/** Cmd 106: whom a user follows. */
	JSONObject followList(JSONObject rd) throws Exception {
		String uid = rd.optString("uid");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (String a : server.following(uid)) {
			JSONObject u = server.users.get(a);
			rows.add(new JSONObject().put("auname", name(u)).put("auid", a).put("uid", uid)
					.put("headimgurl", u == null ? "" : u.optString("headimg")));
		}
		return page(rows, rd, "attentionlist");
	}

	/** Cmd 109: who follows a user, and whether the user follows back. */
	JSONObject fansList(JSONObject rd) throws Exception {
		String uid = rd.optString("uid");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (String f : new ArrayList<String>(server.follows.keySet())) {
			if (server.following(f).contains(uid)) {
				JSONObject u = server.users.get(f);
				rows.add(new JSONObject().put("uname", name(u)).put("isatt", server.following(uid).contains(f) ? "1" : "0")
						.put("auid", uid).put("uid", f).put("headimgurl", u == null ? "" : u.optString("headimg")));
			}
		}
		return page(rows, rd, "fanslist");
	}

	/** Cmd 114: the notes left on a user's board, newest first; a private one only for its owner and writer. */
	synchronized JSONObject noteList(JSONObject rd) throws Exception {
		String viewer = rd.optString("uid"), owner = rd.optString("tid", viewer);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = notes.size() - 1; i >= 0; i--) {
			JSONObject n = notes.get(i);
			if (n.optString("rid").equals(owner) && n.optString("parent", "").isEmpty()
					&& (n.optString("private").equals("0") || viewer.equals(owner) || viewer.equals(n.optString("uid")))) {
				JSONObject u = server.users.get(n.optString("uid"));
				int replies = 0;
				for (JSONObject r : notes) {
					replies += r.optString("parent", "").equals(n.optString("id")) ? 1 : 0;
				}
				rows.add(new JSONObject().put("msgid", n.getString("id")).put("msgcontent", n.optString("content"))
						.put("creatorid", n.optString("uid")).put("creatorname", name(u))
						.put("creatorimg", u == null ? "" : u.optString("headimg")).put("createdate", n.optString("createdate"))
						.put("private", n.optString("private")).put("replycount", String.valueOf(replies)));
			}
		}
		return page(rows, rd, "msglist");
	}

	/** Cmd 118: a note on a user's board. */
	synchronized JSONObject note(JSONObject rd) throws Exception {
		String content = rd.optString("content");
		if (!server.users.containsKey(rd.optString("uid")) || !server.users.containsKey(rd.optString("rid"))
				|| content.trim().isEmpty()) {
			return res(false);
		}
		notes.add(new JSONObject().put("id", String.valueOf(nextId.incrementAndGet())).put("uid", rd.optString("uid"))
				.put("rid", rd.optString("rid")).put("content", content).put("private", rd.optString("private", "0"))
				.put("createdate", now()));
		return res(true);
	}

	/** Cmd 159: a reply to a note. */
	synchronized JSONObject noteReply(JSONObject rd) throws Exception {
		JSONObject n = null;
		for (JSONObject o : notes) {
			n = o.optString("id").equals(rd.optString("id")) ? o : n;
		}
		if (n == null || !server.users.containsKey(rd.optString("uid")) || rd.optString("content").trim().isEmpty()) {
			return res(false);
		}
		notes.add(new JSONObject().put("id", String.valueOf(nextId.incrementAndGet())).put("uid", rd.optString("uid"))
				.put("rid", n.optString("rid")).put("parent", n.getString("id")).put("content", rd.optString("content"))
				.put("private", "0").put("createdate", now()));
		return res(true);
	}

	/** Cmd 160: a note's replies, oldest first. */
	synchronized JSONObject noteReplies(JSONObject rd) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject r : notes) {
			if (r.optString("parent", "").equals(rd.optString("leavewordid"))) {
				JSONObject u = server.users.get(r.optString("uid"));
				rows.add(new JSONObject().put("msgcontent", r.optString("content")).put("creatorname", name(u))
						.put("creatorimg", u == null ? "" : u.optString("headimg")).put("createdate", r.optString("createdate")));
			}
		}
		return page(rows, rd, "msglist");
	}

	synchronized boolean removeNote(String id) {
		boolean found = remove(notes, "id", id);
		remove(notes, "parent", id);
		return found;
	}

	/** Cmd 167: the profile as edited; its keys are stored under the names cmd 101 gives. */
	JSONObject editProfile(JSONObject rd) throws Exception {
		JSONObject u = server.users.get(rd.optString("uid"));
		if (u == null) {
			return res(false);
		}
		synchronized (u) {
			for (String k : PROFILE) {
				if (rd.has(k.toLowerCase()) && !k.equals("name")) {
					u.put(k, rd.getString(k.toLowerCase()));
				}
				if (rd.has(k)) {
					u.put(k, rd.getString(k));
				}
			}
			u.put("character", rd.optString("characterinfo", u.optString("character")));
			u.put("birthdayTwo", rd.optString("birthday", u.optString("birthdayTwo")));
			u.put("headimg", absolute(rd.optString("headimg", u.optString("headimg"))));
			JSONArray education = new JSONArray(), jobs = new JSONArray();
			JSONArray sent = rd.optJSONArray("education");
			for (int i = 0; sent != null && i < sent.length(); i++) {
				JSONObject e = sent.getJSONObject(i);
				education.put(new JSONObject().put("schoolName", e.optString("schoolName"))
						.put("schoolYearTwo", e.optString("schoolYear")).put("faculty", e.optString("faculty"))
						.put("userSchoolPK", new JSONObject().put("schoolType", e.optString("schoolType"))));
			}
			sent = rd.optJSONArray("jobs");
			for (int i = 0; sent != null && i < sent.length(); i++) {
				JSONObject j = sent.getJSONObject(i);
				String id = j.optString("id");
				jobs.put(new JSONObject(j.toString()).put("workBeginTwo", j.optString("workBegin"))
						.put("workEndTwo", j.optString("workEnd"))
						.put("id", id.isEmpty() || id.equals("null") ? String.valueOf(nextId.incrementAndGet()) : id));
			}
			u.put("education", education).put("jobs", jobs);
		}
		return res(true);
	}

	/** A user's album: photos, the album's size and what its photos use (bytes). */
	synchronized List<JSONObject> photosOf(String uid) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject p : photos) {
			if (p.optString("userId").equals(uid)) {
				found.add(p);
			}
		}
		return found;
	}

	long used(String uid) {
		long used = 0;
		for (JSONObject p : photosOf(uid)) {
			used += p.optLong("size");
		}
		return used;
	}

	long albumSize(String uid) {
		JSONObject u = server.users.get(uid);
		return u == null ? 0 : u.optLong("albumsize", fees.optJSONObject(0).optLong("base"));
	}

	/** Cmd 1510: the album's photos, its size and use, and the sizes for sale. */
	JSONObject album(JSONObject rd) throws Exception {
		String uid = rd.optString("uid");
		if (!server.users.containsKey(uid)) {
			return res(false);
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject p : photosOf(uid)) {
			JSONObject v = new JSONObject(p.toString()).put("imageUrl", absolute(p.optString("imageUrl")));
			v.remove("size");
			rows.add(v);
		}
		JSONObject reply = page(rows, rd, "userAlbumPicList");
		JSONArray feeList = new JSONArray();
		for (int i = 0; i < fees.length(); i++) {
			JSONObject f = fees.getJSONObject(i);
			feeList.put(new JSONObject().put("type", f.getString("type")).put("hint", f.getString("hint"))
					.put("size", f.getString("size")));
		}
		return reply.put("albumsize", String.valueOf(albumSize(uid))).put("usedsize", String.valueOf(used(uid)))
				.put("feeList", feeList);
	}

	/** Cmd 1511: an uploaded picture into the album, within its size. */
	JSONObject addPhoto(JSONObject rd) throws Exception {
		String uid = rd.optString("uid");
		long size = rd.optLong("filelen");
		if (!server.users.containsKey(uid) || rd.optString("image").isEmpty() || used(uid) + size > albumSize(uid)) {
			return res(false);
		}
		synchronized (this) {
			photos.add(new JSONObject().put("id", nextId.incrementAndGet()).put("userId", uid).put("albumId", 1)
					.put("createTime", now()).put("commentCount", 0).put("vote", 0).put("des", "")
					.put("imageUrl", rd.getString("image")).put("size", size));
		}
		return res(true);
	}

	synchronized boolean removePhoto(String uid, String id) {
		return photos.removeIf(p -> p.optString("id").equals(id) && p.optString("userId").equals(uid));
	}

	boolean setHead(String uid, String image) throws Exception {
		JSONObject u = server.users.get(uid);
		if (u == null || image.isEmpty()) {
			return false;
		}
		u.put("headimg", absolute(image));
		return true;
	}

	/** The album sizes for sale: spends the account's coins and adds the size to its album. */
	JSONObject purchase(JSONObject json, JSONObject head) throws Exception {
		Accounts.Account a = app.accounts.of(head);
		JSONObject fee = null;
		for (int i = 0; i < fees.length(); i++) {
			fee = fees.getJSONObject(i).optString("type").equals(json.optString("type")) ? fees.getJSONObject(i) : fee;
		}
		if (a == null || fee == null || json.optInt("function") != 1) {
			return new JSONObject().put("result", "0").put("text", "购买失败");
		}
		synchronized (a) {
			if (a.coin < fee.getInt("coin")) {
				return new JSONObject().put("result", "0").put("text", "您的天籁点不足");
			}
			a.coin -= fee.getInt("coin");
		}
		long size = albumSize(a.userid) + fee.getLong("size");
		server.users.get(a.userid).put("albumsize", size);
		return new JSONObject().put("result", "1").put("total", String.valueOf(a.coin)).put("albumsize", size)
				.put("text", "");
	}

	/**
	 * Cmd 174: a user's music trails (the songs the account had the catalogue hand out, for plays and
	 * downloads) and comment trails (seeded), newest first.
	 */
	JSONObject footprints(JSONObject rd) throws Exception {
		String uid = rd.optString("uid");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (rd.optInt("trailtype") == 1) {
			List<ReplacementServer.Request> asked = new ArrayList<ReplacementServer.Request>();
			synchronized (host.requests) {
				asked.addAll(host.requests);
			}
			for (int i = asked.size() - 1; i >= 0; i--) {
				ReplacementServer.Request r = asked.get(i);
				JSONObject head = new JSONObject(r.param("head") == null ? "{}" : r.param("head"));
				JSONObject song = r.path.equals("/tlcy/content/program.action") && head.optString("userid").equals(uid)
						? song(new JSONObject(r.param("json")).optString("id")) : null;
				if (song != null) {
					rows.add(new JSONObject().put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(r.time))
							.put("id", song.getString("id")).put("songid", song.getString("id"))
							.put("songname", song.getString("name")).put("artist", song.optString("singer"))
							.put("artistid", song.optInt("artistid")).put("album", song.optString("album"))
							.put("albumid", song.optInt("albumid")).put("smallsize", Catalog.size(song, 1))
							.put("largesize", Catalog.size(song, 2)).put("mvsize", Catalog.size(song, 3)));
				}
			}
		} else {
			synchronized (this) {
				for (JSONObject t : trails) {
					if (t.optString("uid").equals(uid)) {
						rows.add(t);
					}
				}
			}
		}
		return page(rows, rd, "traillist");
	}

	JSONObject song(String id) throws Exception {
		for (int i = 0; i < songs.length(); i++) {
			if (songs.getJSONObject(i).optString("id").equals(id)) {
				return songs.getJSONObject(i);
			}
		}
		return null;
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
