package com.quarivio.lbs;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi side of the locate packet, read from WifiManager. Each scan that sees access points
 * adds one ListState to the timeline (oldest first): its access points (ProviderStatus), and what
 * turns it back into the scan before it, as the packet walks back from the newest scan: getAdded
 * the access points only the scan before saw, getRemoved those only this scan sees. getSnapshot is
 * the timeline's distinct access points, the packet's index table.
 */
final class WifiScanner
{
	/** This device's own Wi-Fi MAC, from the connection info of the last scan. */
	static String macAddress;
	private final WifiManager wifiManager;
	private final ArrayList timeline = new ArrayList();
	private int status = -1;

	private WifiScanner(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	static WifiScanner create(Context context) {
		return new WifiScanner((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
	}

	static void release() {
		macAddress = null;
	}

	/**
	 * Reads the access points of the latest scan and asks for the next one. Status: 0 nothing
	 * changed since the scan before, 1 some access points changed, 2 all did.
	 */
	final synchronized void scan() {
		wifiManager.startScan();
		List<ScanResult> results = wifiManager.getScanResults();
		WifiInfo info = wifiManager.getConnectionInfo();
		macAddress = info == null ? null : info.getMacAddress();
		String connected = info == null ? null : info.getBSSID();
		ArrayList now = new ArrayList();
		for (ScanResult result : results) {
			ProviderStatus ap = new ProviderStatus(this);
			ap.setMac(result.BSSID.toLowerCase());
			ap.setSsid(result.SSID == null ? "" : result.SSID);
			// signal strength as positive dBm below 128: bit 7 of the packet's byte marks the connected one
			ap.setLevel(Math.min(127, Math.abs(result.level)));
			ap.setStatus(result.BSSID.equalsIgnoreCase(connected) ? 1 : 0);
			now.add(ap);
		}
		if (now.isEmpty()) {
			return;
		}
		ArrayList before = timeline.isEmpty() ? new ArrayList()
				: ((ListState) timeline.get(timeline.size() - 1)).getEntries();
		ListState scan = new ListState(this);
		scan.setEntries(now);
		scan.setAdded(minus(before, now));
		scan.getRemoved().addAll(minus(now, before));
		timeline.add(scan);
		int changed = scan.getAdded().size() + scan.getRemoved().size();
		status = Math.max(status, changed == 0 ? 0 : scan.getRemoved().size() == now.size() ? 2 : 1);
	}

	/** The access points of a that b lacks. */
	private static ArrayList minus(ArrayList a, ArrayList b) {
		ArrayList left = new ArrayList();
		for (Object ap : a) {
			boolean found = false;
			for (Object other : b) {
				found |= ((ProviderStatus) ap).getMac().equals(((ProviderStatus) other).getMac());
			}
			if (!found) {
				left.add(ap);
			}
		}
		return left;
	}

	/** The scans since the last locate; with none yet, scans now. */
	final synchronized ArrayList getEntries() {
		if (timeline.isEmpty()) {
			scan();
		}
		return new ArrayList(timeline);
	}

	final synchronized ArrayList getSnapshot() {
		ArrayList all = new ArrayList();
		for (Object scan : timeline) {
			ArrayList aps = ((ListState) scan).getEntries();
			all.addAll(minus(aps, all));
		}
		return all;
	}

	final synchronized void clear() {
		timeline.clear();
	}

	final int getStatus() {
		return status;
	}

	final void setStatus(int status) {
		this.status = status;
	}
}
