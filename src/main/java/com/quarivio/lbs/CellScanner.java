package com.quarivio.lbs;

import android.content.Context;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.util.ArrayList;

/**
 * The cell side of the locate packet, read from TelephonyManager: the serving GSM cell, recorded
 * (as ProviderDetails) each time it changes while setMode listens for cell locations (16), and when
 * a locate finds none recorded since the last. TelephonyManager gives no CDMA records of the kind
 * GpsState holds, so the record lists stay empty.
 */
final class CellScanner
{
	/** The system part of the packet's client model field. */
	static String deviceInfo = "os:android" + Build.VERSION.RELEASE;
	private static TelephonyManager telephony;
	private final ArrayList sites = new ArrayList();
	private final ArrayList records = new ArrayList();
	private String lastCell;
	private int status = -1;
	private final PhoneStateListener cellListener = new PhoneStateListener() {
		@Override
		public void onCellLocationChanged(CellLocation location) {
			record(location);
		}
	};

	static CellScanner create(Context context, String key) {
		telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return new CellScanner();
	}

	static void release() {
		telephony = null;
	}

	/** The IMEI, or null when the device does not tell it. */
	static String readDeviceId() {
		try {
			return telephony == null ? null : telephony.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	/** The PhoneStateListener events to listen for: 16 the cell location, 0 none. */
	final void setMode(int events) {
		telephony.listen(cellListener, events);
	}

	/** Status: 0 the same serving cell as before, 2 a new one. */
	private synchronized void record(CellLocation location) {
		String operator = telephony.getNetworkOperator();
		if (!(location instanceof GsmCellLocation) || ((GsmCellLocation) location).getCid() < 0
				|| operator == null || operator.length() < 5) {
			return;
		}
		GsmCellLocation cell = (GsmCellLocation) location;
		ProviderDetails site = new ProviderDetails(this);
		site.setCellId(String.valueOf(cell.getCid()));
		site.setLac(String.valueOf(cell.getLac()));
		site.setMcc(operator.substring(0, 3));
		site.setMnc(operator.substring(3));
		site.setTimestamp(System.currentTimeMillis());
		sites.add(site);
		String key = operator + "/" + cell.getLac() + "/" + cell.getCid();
		status = Math.max(status, key.equals(lastCell) ? 0 : 2);
		lastCell = key;
	}

	/** The serving cells since the last locate, oldest first; with none yet, the current one. */
	final synchronized ArrayList getCellSites() {
		if (sites.isEmpty()) {
			record(telephony.getCellLocation());
		}
		return new ArrayList(sites);
	}

	/** The distinct cells of getCellSites, the packet's cell table. */
	final synchronized ArrayList getSiteSnapshot() {
		ArrayList distinct = new ArrayList();
		ArrayList keys = new ArrayList();
		for (Object o : sites) {
			ProviderDetails site = (ProviderDetails) o;
			String key = site.getMcc() + "/" + site.getMnc() + "/" + site.getLac() + "/" + site.getCellId();
			if (!keys.contains(key)) {
				keys.add(key);
				distinct.add(site);
			}
		}
		return distinct;
	}

	final ArrayList getCellRecords() {
		return new ArrayList(records);
	}

	final ArrayList getRecordSnapshot() {
		return new ArrayList(records);
	}

	final synchronized void clearSites() {
		sites.clear();
	}

	final void clearRecords() {
		records.clear();
	}

	final int getStatus() {
		return status;
	}

	final void setStatus(int status) {
		this.status = status;
	}
}
