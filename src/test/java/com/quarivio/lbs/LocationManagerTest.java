/*
 * Runs the location library's public calls against a device faked with Robolectric shadows of
 * Wi-Fi, telephony and the system location service. A stub server, shared by every test, answers
 * the locate requests and records them, so the tests can count the requests and decode what the
 * library sent. Each test builds its own scans and cell, then checks either the Location that
 * comes back or the decoded packet. device() resets the phone and the recorded requests before a
 * test, and release() clears the library's static state after it.
 */
package com.quarivio.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.quarivio.lbs.example.LocateExample;
import com.ralnenix.stubs.LbsServer;
import com.ralnenix.stubs.ReplacementServer;
import com.ralnenix.stubs.Stubs;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** The location library's public calls, with Robolectric's Wi-Fi and telephony as the device. */
@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {

	/** In stubs/data/lbs.json. */
	private static final String KNOWN_AP = "00:1a:2b:3c:4d:5e";
	/**
	 * The cell set beside KNOWN_AP in the tests that expect a fix.
	 */
	private static final int KNOWN_LAC = 4388, KNOWN_CID = 26021;
	/**
	 * Static, so its recorded requests would pile up across tests if device() did not clear them
	 * first.
	 */
	private static final ReplacementServer server = Stubs.server();
	private Application app;

	@Before
	public void device() {
		app = RuntimeEnvironment.getApplication();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The operator string splits into country code 460 and network code 00, which come back as
		// 460 and 0 in the packet's cell entry.
		shadowOf(phone).setNetworkOperator("46000");
		// Read back from the packet as deviceId.
		shadowOf(phone).setDeviceId("860000000000001");
		server.requests.clear();
	}

	/** The library keeps one static instance; each test starts from none. */
	@After
	public void release() throws Exception {
		// Without these resets the next test would reuse a locator that still carries this test's
		// key, listener and running work.
		LbsLocator.listener = null;
		LbsLocator.config = null;
		LocationDelegate.shutdown();
		// The instance field is private, so reflection is the only way to clear it.
		Field instance = LocationDelegate.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * SSID takes the BSSID from index 15 on, so "00:1a:2b:3c:4d:5e" gives "net-5e"; bssid must be
	 * at least 15 characters long.
	 */
	private static ScanResult ap(String bssid, int level) {
		ScanResult ap = new ScanResult();
		ap.BSSID = bssid;
		ap.SSID = "net-" + bssid.substring(15);
		ap.level = level;
		return ap;
	}

	/**
	 * Replaces both the scan list and the connection info; connected may be null for no connected
	 * access point, and the fixed MAC becomes the packet's ownMac.
	 */
	private void wifi(String connected, ScanResult... aps) {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Arrays.asList(aps));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID(connected);
		shadowOf(info).setMacAddress("02:11:22:33:44:55");
		shadowOf(wifi).setConnectionInfo(info);
	}

	private void cell(int lac, int cid) {
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(lac, cid);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
	}

	/**
	 * Only requests to this host and path are counted.
	 */
	private static List<ReplacementServer.Request> locates() {
		return server.requests("lbs.example", "/location_thirdparty_service.php");
	}

	@Test
	public void lastKnownLocationIsTheServersPositionOfTheScannedAccessPoint() {
		// The second access point is one the server does not know, so the fix comes from KNOWN_AP
		// alone.
		wifi(null, ap(KNOWN_AP, -60), ap("0a:0b:0c:0d:0e:0f", -80));
		cell(KNOWN_LAC, KNOWN_CID);

		Location at = LocateExample.locate(app);

		assertEquals("lbs_provider", at.getProvider());
		assertEquals(39.915119, at.getLatitude(), 1e-9);
		assertEquals(116.403963, at.getLongitude(), 1e-9);
		assertEquals(60f, at.getAccuracy(), 0f);
		assertEquals(1, locates().size());
		// The body is an XML envelope whose hex attribute holds the encoded packet.
		assertTrue(new String(locates().get(0).body, StandardCharsets.UTF_8).startsWith("<starter ver='2.0' key='YOUR_APP_KEY' ><locate hex='"));
	}

	@Test
	public void packetCarriesCellsWifiScansGpsFixAndDevice() throws Exception {
		LocationManager manager = new LocationManager(app, "key");
		cell(300, 1000);
		String a = "00:00:00:00:00:0a", b = "00:00:00:00:00:0b", c = "00:00:00:00:00:0c", d = "00:00:00:00:00:0d";
		// Three scans share a, the connected access point, and each adds one other: b, then c,
		// then d.
		wifi(a, ap(a, -50), ap(b, -70));
		LbsLocator.wifiScanner.scan();
		wifi(a, ap(a, -55), ap(c, -90));
		LbsLocator.wifiScanner.scan();
		wifi(a, ap(a, -58), ap(d, -40));
		LbsLocator.wifiScanner.scan();
		Location gps = new Location("gps");
		gps.setLatitude(31.230416);
		gps.setLongitude(121.473701);
		gps.setTime(System.currentTimeMillis());
		shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(gps);
		// Runs the main looper's queued work so the simulated GPS fix is delivered before the
		// query.
		shadowOf(Looper.getMainLooper()).idle();

		Location at = manager.getLastKnownLocation("lbs_provider");

		assertEquals(31.230416, at.getLatitude(), 1e-6);
		assertEquals(121.473701, at.getLongitude(), 1e-6);
		String body = new String(locates().get(0).body, StandardCharsets.UTF_8);
		// Pulls the hex attribute's value out of the body and decodes it.
		LbsServer.Packet p = LbsServer.decode(body.replaceAll(".*hex='([0-9a-f]+)'.*", "$1"));
		assertEquals(1, p.version);
		assertEquals(7, p.clientType);
		assertEquals(1, p.cells.size());
		assertEquals(Arrays.asList(1000, 300, 460, 0), Arrays.asList(p.cells.get(0)[0], p.cells.get(0)[1], p.cells.get(0)[2], p.cells.get(0)[3]));
		assertEquals(Arrays.asList(0), p.cellTimeline);
		// Each access point appears once, in the order the scans first saw it.
		assertEquals(Arrays.asList(a, b, c, d), p.accessPoints);
		// newest scan first; a step back carries only the access points that differ, with their levels
		assertEquals(Arrays.asList(Map.of(a, 58, d, 40), Map.of(a, 58, c, 90), Map.of(a, 58, b, 70)), p.scans);
		assertEquals(a, p.connected);
		assertEquals(31.230416, p.latitude, 1e-6);
		assertEquals("02:11:22:33:44:55", p.ownMac);
		assertEquals("860000000000001", p.deviceId);
		assertEquals("ver:2.1.0build:20110504", p.clientVersion);
		assertTrue(p.model.endsWith(":model:" + Build.MODEL));
		assertEquals("LBS32", p.library);
	}

	@Test
	public void unknownCellsAndAccessPointsGiveNoLocation() {
		wifi(null, ap("0a:0b:0c:0d:0e:0f", -80));
		cell(1, 2);

		// No fix comes back, yet the request below shows the server was still asked.
		assertNull(new LocationManager(app, "key").getLastKnownLocation("lbs_provider"));
		assertEquals(1, locates().size());
	}

	@Test
	public void otherProvidersPassThroughAndCoarseCriteriaChooseLbs() {
		LocationManager manager = new LocationManager(app, "key");
		android.location.LocationManager system = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location gps = new Location("gps");
		gps.setLatitude(22.5);
		shadowOf(system).setLastKnownLocation("gps", gps);

		// A provider other than lbs_provider is answered by the system service.
		assertEquals(22.5, manager.getLastKnownLocation("gps").getLatitude(), 0);
		assertEquals(Criteria.ACCURACY_COARSE, manager.getProvider("lbs_provider").getAccuracy());
		assertEquals(system.getProvider("gps").getAccuracy(), manager.getProvider("gps").getAccuracy());
		assertNull(manager.getProvider("nowhere"));
		Criteria coarse = new Criteria();
		coarse.setAccuracy(Criteria.ACCURACY_COARSE);
		coarse.setPowerRequirement(Criteria.POWER_MEDIUM);
		assertEquals("lbs_provider", manager.getBestProvider(coarse, true));
		assertTrue(manager.getProviders(coarse, true).contains("lbs_provider"));
		Criteria fine = new Criteria();
		fine.setAccuracy(Criteria.ACCURACY_FINE);
		assertEquals(system.getBestProvider(fine, true), manager.getBestProvider(fine, true));
		assertFalse(manager.getProviders(fine, true).contains("lbs_provider"));
		// None of these provider queries sends a request.
		assertTrue(locates().isEmpty());
	}

	@Test
	public void requestLocationUpdatesReportsFixesUntilRemoved() throws Exception {
		wifi(null, ap(KNOWN_AP, -60));
		cell(KNOWN_LAC, KNOWN_CID);
		LocationManager manager = new LocationManager(app, "key");
		LinkedBlockingQueue<Object> heard = new LinkedBlockingQueue<Object>();
		manager.requestLocationUpdates("lbs_provider", 0, 0, new LocationListener() {
			public void onLocationChanged(Location location) {
				heard.add(location);
			}

			public void onProviderDisabled(String provider) {
				heard.add("disabled " + provider);
			}

			public void onProviderEnabled(String provider) {
			}
		});
		// Drives the locator by hand, in addition to the timer's own run.
		PollTask tick = new PollTask(LbsLocator.getInstance(app, "key"));

		Location first = (Location) heard.poll(10, TimeUnit.SECONDS); // the timer's first run
		tick.run();
		Location second = (Location) heard.poll(10, TimeUnit.SECONDS);
		manager.removePepUpdates();
		// Removing updates reports the provider as disabled to the listener.
		Object disabled = heard.poll(10, TimeUnit.SECONDS);
		tick.run();

		assertEquals(39.915119, first.getLatitude(), 1e-9);
		assertEquals(39.915119, second.getLatitude(), 1e-9);
		assertEquals("disabled lbs_provider", disabled);
		// The tick after removal reaches no listener, and only the two runs before it sent
		// requests.
		assertNull(heard.poll(1, TimeUnit.SECONDS));
		assertEquals(2, locates().size());
	}
}
