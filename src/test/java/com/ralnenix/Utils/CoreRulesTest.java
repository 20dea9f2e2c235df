/*
 * Checks the helper rules of the Utils package under Robolectric: lenient reading of server JSON,
 * the URL suffix a request becomes, file-type and file-path rules, time formatting and day counts,
 * and the bundled city plist. Each test builds its own input. The request test first sets
 * Configs.typeAndVsersion, a shared static, because the suffix copies it into its header part.
 */
package com.ralnenix.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralnenix.common.PlistParser;
import com.ralnenix.player.Configs;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

	@Test
	public void jsonReadsServerRepliesLeniently() {
		// The reply mixes a number, a string, a nested object and an array so that each getter is
		// exercised; the later asserts show that a missing key gives null or an empty array
		// instead of throwing.
		Json reply = new Json("{\"result\":1,\"text\":\"好\",\"update\":{\"flag\":\"2\"},\"advertise\":[{\"url\":\"u\"}]}");
		assertEquals("1", reply.getString("result"));
		// The flag is the string "2" in the reply, so getInt converts text to a number.
		assertEquals(2, reply.getJson("update").getInt("flag"));
		assertEquals("u", reply.getJsonArray("advertise")[0].getString("url"));
		assertNull(reply.getString("userid"));
		assertNull(reply.getJson("sms"));
		assertEquals(0, reply.getJsonArray("switch").length);
		// Round trip: toNormalString gives plain JSON that parses back with the non-ASCII text
		// unchanged.
		assertEquals("好", new Json(reply.toNormalString()).getString("text"));
		// A null source still gives an object whose lookups return null.
		assertNull(new Json((String) null).getString("result"));
	}

	@Test
	public void requestSuffixCarriesTheJsonAndTheClientHeader() throws Exception {
		Configs.typeAndVsersion = "{\"product\":\"PLAYER\",\"login\":0}";
		Json request = new Json(1);
		request.put("username", "a b&c");
		request.put("simtype", 2);
		// toString yields "?json=" plus the encoded JSON, then "&head=" plus the encoded header;
		// the next asserts show that the space and the & inside the value are escaped.
		String suffix = request.toString();
		assertFalse(suffix.contains(" "));
		assertTrue(suffix.startsWith("?json="));
		// substring(6) drops "?json="; splitting on "&head=" only works because the encoded JSON
		// holds no literal &.
		String[] parts = suffix.substring(6).split("&head=");
		assertEquals(request.toNormalString(), URLDecoder.decode(parts[0], "UTF-8"));
		assertEquals("a b&c", new Json(URLDecoder.decode(parts[0], "UTF-8")).getString("username"));
		assertEquals(Configs.typeAndVsersion, URLDecoder.decode(parts[1], "UTF-8"));
	}

	@Test
	public void fileTypesFollowTheExtension() {
		// The dots in the host and path, the port and the query are all skipped: only the final
		// extension counts, and it comes back in lower case.
		assertEquals("mp3", Utils.buildFileType("http://h.example:1433/a.b/123.MP3?x=1"));
		assertEquals(2, Utils.fileType2Int(Utils.buildFileType("/sdcard/x/song.mp3")));
		// A null path maps to code 4, outside the 0 to 3 range that the loop below round-trips.
		assertEquals(4, Utils.fileType2Int(Utils.buildFileType(null)));
		for (int type = 0; type < 4; type++) {
			assertEquals(type, Utils.fileType2Int(Utils.fileInt2Type(type)));
		}
		assertTrue(Utils.isMAC("http://h.example/1.mac") && Utils.isREC("/a/1.rec") && Utils.is3GP("x.3gp"));
		assertFalse(Utils.isMP3("http://h.example/1.mac"));
		// a server url or a bare type names the downloaded file; a local path stays
		assertEquals(Configs.tlcyMusicPath + "7.mp3", Utils.buildFinalFilePath("7", "http://h.example/s/x.mp3"));
		assertEquals(Configs.tlcyMusicPath + "7.mac", Utils.buildFinalFilePath("7", Utils.fileInt2Type(1)));
		// With a local path the id is not used, and the path comes back unchanged.
		assertEquals("/sd/20240101.rec", Utils.buildFinalFilePath("-2", "/sd/20240101.rec"));
	}

	@Test
	public void timeRules() {
		assertEquals("01:15", Utils.formatSeconds(75));
		assertEquals("01:02:05", Utils.formatSeconds(3725));
		// "01:05.30" gives 65 seconds; the fraction after the dot is dropped.
		assertEquals(65L, Utils.formatSeconds("01:05.30"));
		// From 26 February 12:00 to 4 March 08:00 in 2024 (29 days in February) gives 7, although
		// less than 7 full days pass, so only the dates count. Swapping the two dates gives -7.
		assertEquals(7, Utils.returnCalculateDays("20240226120000", "20240304080000"));
		assertEquals(-7, Utils.returnCalculateDays("20240304", "20240226"));
		// Empty strings give 0 rather than an exception.
		assertEquals(0, Utils.returnCalculateDays("", ""));
		assertEquals("08:05", Utils.timeformat(8, 5));
		assertEquals(0, Utils.returnCalculateDays(Utils.returnNowTime(), Utils.returnNowTime()));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void cityPlistGivesChinasProvincesAndCities() throws Exception {
		// A plain SAX reader drives PlistParser as its content handler; the parsed result is read
		// back only after parse returns.
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		PlistParser parser = new PlistParser();
		reader.setContentHandler(parser);
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open("city.plist");
		reader.parse(new InputSource(in));
		in.close();
		// The top level of the plist is an array whose first entry is the country map, with its
		// provinces under "state" and each province's cities under "city".
		HashMap<String, Object> china = (HashMap<String, Object>) parser.getArrayResult().get(0);
		assertEquals("中国", china.get("name"));
		HashMap<String, Object> beijing = (HashMap<String, Object>) ((List<Object>) china.get("state")).get(0);
		assertEquals("北京", beijing.get("name"));
		assertTrue(((List<String>) beijing.get("city")).contains("海淀"));
	}
}
