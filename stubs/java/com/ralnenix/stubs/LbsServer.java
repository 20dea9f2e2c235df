/*
 * Location server stand-in (stubs/) for the location library com.quarivio.lbs: host lbs.example, and
 * 10.0.0.172, the proxy address the library names. It decrypts the <locate hex='...'/> packet with the
 * AES key the library's AesEncryptor shares, decodes the cells, Wi-Fi access points and GPS fix in it,
 * and answers <h1>你的位置:LON,LAT,ACCURACY,0</h1>: the GPS fix when the packet has one, else the position
 * data/lbs.json gives for an access point of the newest scan or else for a cell of the packet. With
 * none of them known, the page holds no position.
 */
package com.ralnenix.stubs;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class LbsServer implements ReplacementServer.Handler {

	private static final byte[] KEY = "quarivio-lbs-v2.".getBytes(StandardCharsets.US_ASCII);

	/** What one locate packet holds. */
	public static class Packet {
		public int version, sequence, clientType;
		/** The cell table: {cid, lac, mcc, mnc}; the packet keeps 10 bits each of cid and lac. */
		public final List<int[]> cells = new ArrayList<int[]>();
		/** The cell table index of each serving-cell sample, newest first. */
		public final List<Integer> cellTimeline = new ArrayList<Integer>();
		/** The access point table: MACs. */
		public final List<String> accessPoints = new ArrayList<String>();
		/** The Wi-Fi scans, newest first: MAC -> signal level (positive dBm). */
		public final List<Map<String, Integer>> scans = new ArrayList<Map<String, Integer>>();
		/** The access point the device is connected to in the newest scan. */
		public String connected;
		/** The GPS fix, null without one. */
		public Double latitude, longitude;
		public String ownMac, deviceId, clientVersion, model, library;
	}

	private final JSONObject data;

	public LbsServer() throws Exception {
		data = new JSONObject(ReplacementServer.data("lbs.json"));
	}

	public LbsServer serve(ReplacementServer server) {
		server.route(this, "lbs.example", "10.0.0.172");
		return this;
	}

	@Override
	public ReplacementServer.Reply handle(ReplacementServer.Request request) throws Exception {
		Matcher hex = Pattern.compile("hex='([0-9a-f]+)'").matcher(new String(request.body, StandardCharsets.UTF_8));
		if (!request.path.equals("/location_thirdparty_service.php") || !hex.find()) {
			return null;
		}
		Packet packet = decode(hex.group(1));
		double[] at = packet.latitude != null ? new double[] { packet.latitude, packet.longitude, 10 } : known(packet);
		String h1 = at == null ? "未能定位" : "你的位置:" + at[1] + "," + at[0] + "," + at[2] + ",0";
		return ReplacementServer.Reply.text("text/html; charset=utf-8", "<html><body><h1>" + h1 + "</h1></body></html>");
	}

	/** {lat, lon, accuracy} of the first known access point of the newest scan, else of a cell. */
	private double[] known(Packet packet) {
		JSONArray aps = data.optJSONArray("accessPoints"), cells = data.optJSONArray("cells");
		for (String mac : packet.scans.isEmpty() ? new ArrayList<String>() : packet.scans.get(0).keySet()) {
			for (int i = 0; i < aps.length(); i++) {
				if (aps.optJSONObject(i).optString("mac").equalsIgnoreCase(mac)) {
					return position(aps.optJSONObject(i));
				}
			}
		}
		for (int[] cell : packet.cells) {
			for (int i = 0; i < cells.length(); i++) {
				JSONObject c = cells.optJSONObject(i);
				int cid = c.optInt("cid"), lac = c.optInt("lac");
				if (Arrays.equals(cell, cell((cid >> 2) & 0xFF, ((cid << 6) ^ (lac >> 4)) & 0xFF, (lac << 4) & 0xFF,
						c.optInt("mcc"), c.optInt("mnc")))) {
					return position(c);
				}
			}
		}
		return null;
	}

	private static double[] position(JSONObject o) {
		return new double[] { o.optDouble("lat"), o.optDouble("lon"), o.optDouble("accuracy") };
	}

	/** A cell as the packet's three bytes carry cid and lac. */
	private static int[] cell(int b0, int b1, int b2, int mcc, int mnc) {
		return new int[] { (b0 << 2) | (b1 >> 6), ((b1 & 0x3F) << 4) | (b2 >> 4), mcc, mnc };
	}

	/** Decrypts and reads a locate packet, in the order LbsLocator writes it. */
	public static Packet decode(String hex) throws Exception {
		byte[] sealed = new byte[hex.length() / 2];
		for (int i = 0; i < sealed.length; i++) {
			sealed[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		ByteBuffer in = ByteBuffer.wrap(cipher.doFinal(sealed));
		Packet p = new Packet();
		p.version = u(in);
		p.sequence = u(in);
		in.get();
		p.clientType = u(in);
		in.getShort(); // language, timezone
		boolean cells = next(in, 1), records = false, wifi = false;
		for (int n = cells ? u(in) + 1 : 0; n > 0; n--) {
			p.cells.add(cell(u(in), u(in), u(in), in.getInt(), in.getInt()));
		}
		records = next(in, 2);
		if (records) {
			in.position(in.position() + 16 * (u(in) + 1)); // CDMA records: mcc, type, offset, lsi
		}
		wifi = next(in, 3);
		for (int n = wifi ? u(in) + 1 : 0; n > 0; n--) {
			p.accessPoints.add(mac(in));
			in.get(); // SSID checksum
		}
		for (int n = cells && next(in, 4) ? u(in) + 1 : 0; n > 0; n--) {
			delta(in);
			in.getShort(); // 02 00: cell only
			p.cellTimeline.add(u(in));
		}
		for (int n = records && next(in, 4) ? u(in) + 1 : 0; n > 0; n--) {
			delta(in);
			in.position(in.position() + 11); // 06, time, duration, 00, index
		}
		// Wi-Fi timeline: the newest scan whole, then per step back container 04 (access points the
		// scan before adds, with their levels) and/or 05 (those it lacks), 00 between the two
		int containers = wifi && next(in, 4) ? u(in) + 1 : 0;
		Map<String, Integer> scan = new LinkedHashMap<String, Integer>();
		while (containers > 0) {
			delta(in);
			scan = new LinkedHashMap<String, Integer>(scan);
			p.scans.add(scan);
			do {
				int type = u(in), n = u(in);
				containers--;
				for (int i = 0; i < n; i++) {
					int level = type == 4 ? u(in) : 0;
					String mac = p.accessPoints.get(u(in));
					if (type == 5) {
						scan.remove(mac);
					} else {
						scan.put(mac, level & 0x7F);
						p.connected = level >= 0x80 && p.scans.size() == 1 ? mac : p.connected;
					}
				}
			} while (containers > 0 && next(in, 0));
		}
		if (next(in, 4)) {
			in.get(); // 00
			delta(in); // age of the fix in seconds
			in.getShort(); // 01 00
			p.latitude = in.getInt() / 1e6;
			p.longitude = in.getInt() / 1e6;
		}
		in.get(); // 05: own MAC
		if (u(in) == 4) {
			in.getShort(); // 01 06
			p.ownMac = mac(in);
		}
		in.get(); // 02: device id
		p.deviceId = text(in);
		in.get(); // 04
		p.clientVersion = text(in);
		in.get(); // 05
		p.model = text(in);
		in.get(); // 17
		p.library = text(in);
		return p;
	}

	private static int u(ByteBuffer in) {
		return in.get() & 0xFF;
	}

	/** Takes the next byte if it is tag. */
	private static boolean next(ByteBuffer in, int tag) {
		boolean is = in.hasRemaining() && (in.get(in.position()) & 0xFF) == tag;
		if (is) {
			in.get();
		}
		return is;
	}

	/** Seconds, sent as FF 00 per 255 and then the rest. */
	private static int delta(ByteBuffer in) {
		int seconds = 0, d;
		while ((d = u(in)) == 0xFF && next(in, 0)) {
			seconds += 255;
		}
		return seconds + d;
	}

	private static String mac(ByteBuffer in) {
		StringBuilder mac = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			mac.append(i == 0 ? "" : ":").append(String.format("%02x", u(in)));
		}
		return mac.toString();
	}

	private static String text(ByteBuffer in) {
		byte[] bytes = new byte[u(in)];
		in.get(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
