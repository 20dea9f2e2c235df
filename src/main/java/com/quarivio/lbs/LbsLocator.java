/*
 * Gathers cell, wifi and GPS readings from the scanner singletons, packs them into a tagged binary
 * packet, pads and encrypts it with AesEncryptor, and hex-encodes the result. getInstance must run
 * first, because it creates the instance and the scanners that every static method here uses. A
 * java.util.Timer runs PollTask every 30 seconds. handleTick, given a tick count, uses the config
 * mode and the scanner statuses to decide whether to call locateOnce and which report threads to
 * start for the two listeners. locateOnce builds the packet, hands it to LocationDelegate, then
 * clears the scanners and sets their statuses to -1. queryLocation posts a packet inside an XML
 * request, and parseLocation reads latitude, longitude and accuracy from the h1 element of the
 * reply.
 */
package com.quarivio.lbs;

import android.content.Context;
import android.location.Location;
import android.net.Proxy;
import android.os.Build;
import android.telephony.PhoneStateListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import com.ralnenix.player.Configs;

final class LbsLocator {
    /**
     * Both scanners are created once by getInstance and shared by all static helpers, so calling
     * any helper before getInstance finds them null.
     */
    static WifiScanner wifiScanner;
    static CellScanner cellScanner;
    /**
     * Null until getInstance runs and again after shutdown, so the next getInstance rebuilds the
     * scanners as well as the locator.
     */
    private static LbsLocator instance = null;
    /**
     * Wifi snapshot taken in buildPacket. Later wifi blocks refer to an access point by writing
     * its position in this list, not its MAC.
     */
    private ArrayList wifiEntries;
    /**
     * Cell site snapshot from buildPacket. The cell timeline block writes positions into it and is
     * skipped while it is still null.
     */
    private ArrayList cellSites;
    /**
     * Cell record snapshot. The record timeline block matches entries here by type, time offset
     * and lsi, and writes the matching position.
     */
    private ArrayList cellRecords;
    /** 定时器 */
    private static Timer timer;
    /** 定时任务 */
    private static PollTask timerTask;
    /**
     * Set by GpsSource.acquire in getInstance. triggerGpsScan and stopGpsSource do nothing when it
     * is null.
     */
    private static GpsSource gpsProvider;
    /**
     * listener is set by startLocating and cleared by scheduleListenerReset, while wifiListener is
     * set by registerListener. When both are null, handleTick only locates and starts no report
     * thread.
     */
    static ProviderListener wifiListener, listener;
    /**
     * Shared by startLocating and registerListener. registerListener fills it only while it is
     * still null.
     */
    static LocateConfig config;
    /**
     * Set to 1 by locateOnce and resetScanState, and no other value is assigned in this class.
     */
    int state = 0;
    /** true until the first result has been dispatched */
    boolean pending = true;
    /** 开发者Key */
    private static String apiKey;
    /** 协议版本 */
    private static int protocolVersion = 1;
    /** 客户端类型 */
    private static int clientType = 7;
    /** 版本信息 */
    private static String versionInfo = "ver:2.1.0build:20110504";
    /** 客户端设备信息 */
    private static String modelInfo = ":model:" + Build.MODEL;
    public static long lastLocateTime;
    /**
     * Written into each packet as exactly 15 one-byte characters. locateOnce replaces it only when
     * the read id has at least 15 characters, so a shorter id keeps the previous value.
     */
    private String deviceId = "000000000000000";
    /**
     * One cipher instance encrypts every packet. buildPacket always feeds it a buffer whose length
     * is a multiple of 16.
     */
    private AesEncryptor cipher = new AesEncryptor();

    /**
     * 单例模式，获取LbsLocator对象
     */
    protected static LbsLocator getInstance(Context appContext, String key) {
        // Only the first call creates anything. Later calls ignore appContext and key, so apiKey
        // keeps the first key until shutdown clears the instance.
        if (instance == null) {
            instance = new LbsLocator();

            cellScanner = CellScanner.create(appContext, key);
            // The cell scanner listens for cell location changes until shutdown switches it to
            // LISTEN_NONE.
            cellScanner.setMode(PhoneStateListener.LISTEN_CELL_LOCATION);
            wifiScanner = WifiScanner.create(appContext);
            gpsProvider = GpsSource.acquire(appContext);
            apiKey = key;
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to get a locator.
     */
    private LbsLocator() {
        super();
    }

    /** packet sequence number */
    private int sequence = 0;

    /**
     * Gets its arguments from locateOnce: gpsStates holds the cell records, cellDetails the cell
     * sites, and listTuples the wifi ListState entries. The packet starts with six header bytes,
     * followed by blocks that each begin with a tag byte. The cell and wifi lists in the body come
     * from fresh scanner snapshots, while the arguments only decide which blocks appear and feed
     * the timelines. The method is synchronized because the sequence counter and the snapshot
     * fields are shared.
     */
    private synchronized String buildPacket(ArrayList gpsStates, ArrayList cellDetails,
            ArrayList listTuples, LocationFix phoneLocation) {
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so each (byte) cast and 0xFF
        // mask below just chooses which 8 bits of a larger value go out.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // write protocol version
        baos.write(protocolVersion);
        // write packet
        baos.write((byte) sequence);
        // write start specifier
        baos.write(0);
        // write client type
        baos.write(clientType);
        // write language
        baos.write(202);
        // write timezone
        baos.write(0);
        // TLV body
        if (cellDetails.size() > 0) {
            // The count is written as size minus one, so a single site is sent as 0.
            baos.write(1);
            cellSites = cellScanner.getSiteSnapshot();
            baos.write((byte) (cellSites.size() - 1));
            for (int i = 0; i < cellSites.size(); i++) {
                ProviderDetails cellDetail = (ProviderDetails) cellSites.get(i);
                int cellId = Integer.parseInt(cellDetail.getCellId());
                int lac = Integer.parseInt(cellDetail.getLac());

                // Packs cellId and lac into three bytes by shifting and XOR. For example, cellId
                // 0x3FD and lac 0x123 give 0xFF, then 0x40 ^ 0x12 = 0x52, then 0x30.
                baos.write((byte) (cellId >> 2));
                baos.write(((byte) (cellId << 6)) ^ (((byte) (lac >> 4))));
                baos.write(((byte) (lac << 4)));
                int mcc = Integer.parseInt(cellDetail.getMcc());
                // Big-endian four-byte int. For example, mcc 460 (0x1CC) goes out as 00 00 01 CC.
                // The same pattern repeats for every int field below.
                baos.write(0xFF & (mcc >> 24));
                baos.write((byte) (mcc >> 16));
                baos.write((byte) (mcc >> 8));
                baos.write((byte) mcc);
                int mnc = Integer.parseInt(cellDetail.getMnc());
                baos.write(0xFF & (mnc >> 24));
                baos.write((byte) (mnc >> 16));
                baos.write((byte) (mnc >> 8));
                baos.write((byte) mnc);
            }
        }

        // Block 2 lists the cell record snapshot, with four big-endian ints per record: mcc, type,
        // time offset and lsi.
        if (gpsStates.size() > 0) {
            baos.write(2);
            // array size
            cellRecords = cellScanner.getRecordSnapshot();
            baos.write((byte) (cellRecords.size() - 1));
            for (int i = 0; i < cellRecords.size(); i++) {
                GpsState gpsState = (GpsState) cellRecords.get(i);
                int mcc = Integer.parseInt(gpsState.getMcc());
                baos.write(0xFF & (mcc >> 24));
                baos.write((byte) (mcc >> 16));
                baos.write((byte) (mcc >> 8));
                baos.write((byte) mcc);
                int type = gpsState.getType();
                baos.write(0xFF & (type >> 24));
                baos.write((byte) (type >> 16));
                baos.write((byte) (type >> 8));
                baos.write((byte) type);
                int timeOffset = gpsState.getTimeOffset();
                baos.write(0xFF & (timeOffset >> 24));
                baos.write((byte) (timeOffset >> 16));
                baos.write((byte) (timeOffset >> 8));
                baos.write((byte) timeOffset);
                int lsi = gpsState.getLsi();
                baos.write(0xFF & (lsi >> 24));
                baos.write((byte) (lsi >> 16));
                baos.write((byte) (lsi >> 8));
                baos.write((byte) lsi);
            }
        }
        // Block 3 lists each wifi access point as six MAC bytes followed by one checksum byte of
        // its name.
        if (listTuples.size() > 0) {
            baos.write(3);
            // array size
            wifiEntries = wifiScanner.getSnapshot();
            baos.write((byte) (wifiEntries.size() - 1));
            for (int i = 0; i < wifiEntries.size(); i++) {
                ProviderStatus wifi = (ProviderStatus) wifiEntries.get(i);
                String mac = wifi.getMac();
                String lsi = wifi.getSsid();
                // write mac
                String[] macString = mac.split(":");
                for (int k = 0; k < 6 && k < macString.length; k++) {
                    String first = macString[k].substring(0, 1);
                    String last = macString[k].substring(1);
                    int second = Integer.parseInt(first, 16);
                    int third = Integer.parseInt(last, 16);
                    int fourth = second << 4;
                    // The first digit goes into the high nibble. For example, "a3" gives (10 << 4)
                    // ^ 3 = 0xA3.
                    baos.write(fourth ^ third);
                }
                // one-byte checksum of the name
                if (!"".equals(lsi)) {
                    char[] lsStrings = lsi.toCharArray();
                    int sum = 0;
                    // Adds the UTF-16 values of the name. For example, "ab" gives 97 + 98 = 195,
                    // which is written as 0xC3.
                    for (int p = 0; p < lsStrings.length; p++) {
                        sum += lsStrings[p];
                    }
                    baos.write((byte) (sum % 256));
                } else {
                    baos.write((byte) 0x00);
                }
            }
        }

        // Cell timeline, written newest first: entry i reads cellDetails[size - 1 - i]. Each entry
        // holds a time gap, then 0x02 and 0x00, then the position of the first site in cellSites
        // with the same mnc and mcc.
        if (cellDetails.size() > 0 && cellSites != null) {
            baos.write(4);
            // array size
            baos.write((byte) (cellDetails.size() - 1));
            for (int i = 0; i < cellDetails.size(); i++) {
                if (i == 0) {
                    baos.write((byte) 0x00);
                } else {
                    // The gap is the timestamp of the entry written just before minus this one,
                    // which is positive when the list is in ascending time order.
                    long u = ((ProviderDetails) cellDetails.get(cellDetails
                            .size() - i)).getTimestamp()
                            - ((ProviderDetails) cellDetails.get(cellDetails
                                    .size() - i - 1)).getTimestamp();
                    // Milliseconds are truncated to whole seconds.
                    u = u / 1000;
                    // Gaps over 255 seconds are split into FF 00 pairs worth 255 each. For
                    // example, 600 s is written as FF 00 FF 00 5A, because 600 - 510 = 90.
                    while (u > 255) {
                        baos.write((byte) 0xff);
                        baos.write((byte) 0x00);
                        u = u - 255;
                    }
                    // A gap of zero or less is written as 0.
                    if (u > 0) {
                        baos.write((byte) u);
                    } else {
                        baos.write((byte) 0x00);
                    }
                }
                // write Cell Only
                baos.write(0x02);
                // type version
                baos.write(0x00);
                // write index of the matching cell site
                String mnc = ((ProviderDetails) cellDetails.get(cellDetails
                        .size() - i - 1)).getMnc();
                String mcc = ((ProviderDetails) cellDetails.get(cellDetails
                        .size() - i - 1)).getMcc();

                for (int k = 0; k < cellSites.size(); k++) {
                    String mnc_here = ((ProviderDetails) cellSites.get(k)).getMnc();
                    String mcc_here = ((ProviderDetails) cellSites.get(k)).getMcc();
                    if (mnc.equals(mnc_here) && mcc.equals(mcc_here)) {
                        baos.write((byte) k);
                        // break stops at the first matching site, so at most one position byte
                        // follows each entry.
                        break;
                    }
                }
            }
        }

        // write cell record timestamps
        if (gpsStates.size() > 0) {
            // Cell record timeline, using the same newest-first order and gap encoding as the cell
            // block above. After tag 0x06, it writes the matching record's time and duration as
            // ints, a 0 byte, and the record's position in cellRecords.
            baos.write(4);
            // array size
            baos.write((byte) (gpsStates.size() - 1));
            for (int k = 0; k < gpsStates.size(); k++) {
                if (k == 0) {
                    baos.write((byte) 0x00);
                } else {
                    // 时间差
                    long dif = ((GpsState) gpsStates.get(gpsStates.size() - k))
                            .getTimestamp()
                            - ((GpsState) gpsStates.get(gpsStates.size() - k - 1))
                                    .getTimestamp();
                    dif = dif / 1000;
                    while (dif > 255) {
                        baos.write((byte) 0xff);
                        baos.write((byte) 0x00);
                        dif = dif - 255;
                    }
                    if (dif > 0) {
                        baos.write((byte) dif);
                    } else {
                        baos.write((byte) 0x00);
                    }
                }
                baos.write(0x06);
                int type = ((GpsState) gpsStates.get(gpsStates.size() - k - 1))
                        .getType();
                int offset = ((GpsState) gpsStates.get(gpsStates.size() - k - 1))
                        .getTimeOffset();
                int lsi = ((GpsState) gpsStates.get(gpsStates.size() - k - 1))
                        .getLsi();

                // A record matches only when type, time offset and lsi are all equal. When nothing
                // matches, no time, duration or position bytes follow the 0x06.
                for (int l = 0; l < cellRecords.size(); l++) {
                    int type_here = ((GpsState) cellRecords.get(l)).getType();
                    int offset_here = ((GpsState) cellRecords.get(l)).getTimeOffset();
                    int lsi_here = ((GpsState) cellRecords.get(l)).getLsi();

                    if (type_here == type && offset_here == offset
                            && lsi_here == lsi) {
                        int time_here = ((GpsState) cellRecords.get(l)).getTime();
                        baos.write(0xFF & (time_here >> 24));
                        baos.write((byte) (time_here >> 16));
                        baos.write((byte) (time_here >> 8));
                        baos.write((byte) time_here);

                        int duration_here = ((GpsState) cellRecords.get(l))
                                .getDuration();
                        baos.write(0xFF & (duration_here >> 24));
                        baos.write((byte) (duration_here >> 16));
                        baos.write((byte) (duration_here >> 8));
                        baos.write((byte) duration_here);
                        baos.write(0x00);

                        baos.write((byte) l);
                        break;
                    }
                }
            }
        }

        if (listTuples.size() > 0) {
            // write wifi container 4
            // array size
            int MinusSize = 0;
            for (int k = 0; k < listTuples.size(); k++) {
                if (((ListState) listTuples.get(k)).getRemoved().size() > 0) {
                    MinusSize += 1;
                }
                if (((ListState) listTuples.get(k)).getAdded().size() > 0) {
                    MinusSize += 1;
                }

                if (((ListState) listTuples.get(k)).getRemoved().size() == 0
                        && ((ListState) listTuples.get(k)).getAdded().size() == 0) {
                    MinusSize += 1;
                }
            }
            baos.write(4);
            baos.write((byte) (MinusSize - 1));
            // The first state in the loop gets gap 0 and every later one a constant 30.
            for (int k = 0; k < listTuples.size(); k++) {
                // write xuhao (timeDiff)
                if (k == 0) {
                    baos.write((byte) 0x00);
                } else {
                    baos.write((byte) 30);
                }

                // The first pass writes the full entry list of the last ListState: tag 4, the
                // count (not minus one), then for each access point a level byte and its position
                // in wifiEntries.
                if (k == 0) {
                    ArrayList wifiTupleList = ((ListState) listTuples
                            .get(listTuples.size() - 1 - k)).getEntries();
                    // write wifi container 2
                    if (wifiTupleList.size() > 0) {
                        baos.write(4);
                        // array size
                        baos.write(wifiTupleList.size());
                        for (int l = 0; l < wifiTupleList.size(); l++) {
                            ProviderStatus wifiTuple = (ProviderStatus) wifiTupleList
                                    .get(l);
                            int top = wifiTuple.getLevel();
                            int status = wifiTuple.getStatus();
                            String wifiMac = wifiTuple.getMac();
                            // Status 1 sets bit 7 on the level. For example, level 0x35 becomes
                            // 0xB5, and any other status leaves the level as it is.
                            if (status == 1) {
                                baos.write((byte) (top ^ (status << 7)));
                            } else {
                                baos.write((byte) top);
                            }

                            // write object
                            for (int m = 0; m < wifiEntries.size(); m++) {
                                if (wifiMac.equals(((ProviderStatus) wifiEntries
                                        .get(m)).getMac())) {
                                    baos.write((byte) m);
                                }
                            }
                        }
                    }
                }
                else if (k == listTuples.size() - 1) {
                    // Additions
                    // Deletions
                    ArrayList beforilist = ((ListState) listTuples
                            .get(listTuples.size() - 1 - k)).getEntries();
                    ArrayList afterilist = ((ListState) listTuples
                            .get(listTuples.size() - k)).getEntries();
                    ArrayList De_afteri_bl = new ArrayList();
                    ArrayList Add_afteri_bl = new ArrayList();

                    // before - after
                    for (int bl0 = 0; bl0 < beforilist.size(); bl0++) {
                        boolean isHave = false;
                        for (int bl1 = 0; bl1 < afterilist.size(); bl1++) {
                            if (((ProviderStatus) beforilist.get(bl0)).getMac()
                                    .equals(((ProviderStatus) afterilist
                                            .get(bl1)).getMac())) {

                                isHave = true;
                                break;
                            }
                        }
                        if (isHave == false) {
                            De_afteri_bl.add((ProviderStatus) beforilist
                                    .get(bl0));
                        }
                    }

                    // after - before
                    for (int bl2 = 0; bl2 < afterilist.size(); bl2++) {
                        boolean isHave = false;
                        for (int bl3 = 0; bl3 < beforilist.size(); bl3++) {
                            if (((ProviderStatus) afterilist.get(bl2)).getMac()
                                    .equals(((ProviderStatus) beforilist
                                            .get(bl3)).getMac())) {

                                isHave = true;
                                break;
                            }
                        }
                        if (isHave == false) {
                            Add_afteri_bl.add((ProviderStatus) afterilist
                                    .get(bl2));
                        }
                    }
                    boolean Having_Del = false;
                    if (De_afteri_bl.size() > 0) {
                        // write 4
                        Having_Del = true;
                        baos.write(4);
                        // write size
                        baos.write(De_afteri_bl.size());
                        for (int l = 0; l < De_afteri_bl.size(); l++) {
                            ProviderStatus wt = (ProviderStatus) De_afteri_bl
                                    .get(l);
                            int top = wt.getLevel();
                            int status = wt.getStatus();
                            String wifiMac = wt.getMac();
                            if (status == 1) {
                                baos.write((byte) (top ^ (status << 7)));
                            } else {
                                baos.write((byte) top);
                            }

                            // write object
                            for (int m = 0; m < wifiEntries.size(); m++) {
                                if (wifiMac.equals(((ProviderStatus) wifiEntries
                                        .get(m)).getMac())) {
                                    baos.write((byte) m);
                                }
                            }
                        }
                    }
                    if (Add_afteri_bl.size() > 0) {
                        // A 0 byte separates the tag 4 and tag 5 groups only when both are
                        // present.
                        if (Having_Del) {
                            // write 0
                            baos.write(0);
                        }
                        // write 5
                        baos.write(5);
                        // write size
                        baos.write(Add_afteri_bl.size());
                        for (int l = 0; l < Add_afteri_bl.size(); l++) {
                            ProviderStatus wt = (ProviderStatus) Add_afteri_bl
                                    .get(l);
                            // write mac index!
                            String wifiMac = wt.getMac();
                            for (int m = 0; m < wifiEntries.size(); m++) {
                                if (wifiMac.equals(((ProviderStatus) wifiEntries
                                        .get(m)).getMac())) {
                                    baos.write((byte) m);
                                }
                            }
                        }
                    }
                    // With no difference, an empty tag 4 group is written so that every state
                    // still has at least one sub-entry.
                    if (De_afteri_bl.size() == 0 && Add_afteri_bl.size() == 0) {
                        // write 4
                        baos.write(4);
                        // write size
                        baos.write(0);
                    }
                }
                else {
                    // Middle states use the stored diffs of state size - k: the added list goes
                    // under tag 4 with levels, and the removed list under tag 5 with positions.
                    boolean Having_Add = false;
                    ArrayList afterilist = ((ListState) listTuples
                            .get(listTuples.size() - k)).getAdded();
                    if (afterilist.size() > 0) {
                        Having_Add = true;
                        // write 4
                        baos.write(4);
                        // array size
                        baos.write(afterilist.size());
                        for (int l = 0; l < afterilist.size(); l++) {
                            ProviderStatus wifiTuple = (ProviderStatus) afterilist
                                    .get(l);
                            int top = wifiTuple.getLevel();
                            int status = wifiTuple.getStatus();
                            String wifiMac = wifiTuple.getMac();
                            if (status == 1) {
                                baos.write((byte) (top ^ (status << 7)));
                            } else {
                                baos.write((byte) top);
                            }

                            // write object
                            for (int m = 0; m < wifiEntries.size(); m++) {
                                if (wifiMac.equals(((ProviderStatus) wifiEntries
                                        .get(m)).getMac())) {
                                    baos.write((byte) m);
                                }
                            }
                        }
                    }

                    ArrayList removedList = ((ListState) listTuples
                            .get(listTuples.size() - k)).getRemoved();
                    if (removedList.size() > 0) {
                        // write container 5
                        if (Having_Add) {
                            // write 0
                            baos.write(0);
                        }

                        // write 5
                        baos.write(5);
                        // write size
                        baos.write(removedList.size());
                        for (int l = 0; l < removedList.size(); l++) {
                            ProviderStatus wt = (ProviderStatus) removedList
                                    .get(l);
                            // write mac index!
                            String wifiMac = wt.getMac();
                            for (int m = 0; m < wifiEntries.size(); m++) {
                                if (wifiMac.equals(((ProviderStatus) wifiEntries
                                        .get(m)).getMac())) {
                                    baos.write((byte) m);
                                }
                            }
                        }
                    }
                    // Like the last-state branch, a state with no changes still gets an empty tag
                    // 4 group, matching the count made before the loop.
                    if (((ListState) listTuples.get(listTuples.size() - k))
                            .getAdded().size() == 0
                            && ((ListState) listTuples.get(listTuples.size()
                                    - k)).getRemoved().size() == 0) {
                        baos.write(4);
                        baos.write(0);
                    }
                }
            }
        }

        // write phone location
        if (phoneLocation != null) {
            // Phone location block. It writes 4 and 0, then the fix age in seconds using the same
            // FF 00 scheme, then 0x01 and 0x00, then latitude and longitude as ints.
            baos.write(4);
            baos.write(0);
            // write timestamp
            long gpsTime = phoneLocation.getTime();
            long now = System.currentTimeMillis();
            // The age is measured against the device clock, so a fix time in the future gives zero
            // or less and is written as 0.
            long dif = now - gpsTime;
            dif = dif / 1000;
            while (dif > 255) {
                baos.write((byte) 0xff);
                baos.write((byte) 0x00);
                dif = dif - 255;
            }
            if (dif > 0) {
                baos.write((byte) dif);
            } else {
                baos.write((byte) 0x00);
            }

            // write data
            baos.write(0x01);
            // write other
            baos.write(0x00);

            // Degrees are scaled by one million and truncated toward zero. For example, 12.5
            // becomes 12500000, which is 0x00BEBC20. Negative values go out in two's complement.
            Double lat = new Double(phoneLocation.getLatitude() * 1E6);
            Double lon = new Double(phoneLocation.getLongitude() * 1E6);
            int i_lat = lat.intValue();
            int i_lon = lon.intValue();

            baos.write(0xFF & (i_lat >> 24));
            baos.write((byte) (i_lat >> 16));
            baos.write((byte) (i_lat >> 8));
            baos.write((byte) i_lat);

            baos.write(0xFF & (i_lon >> 24));
            baos.write((byte) (i_lon >> 16));
            baos.write((byte) (i_lon >> 8));
            baos.write((byte) i_lon);

        }

        // write selfWifiMac
        baos.write(5);

        // "".equals(null) is false, so a null MAC is still caught by the second test and written
        // as 3.
        if ("".equals(WifiScanner.macAddress) || WifiScanner.macAddress == null) {
            baos.write(3);
        } else {
            String mac = WifiScanner.macAddress.trim();
            // Pattern.matches needs the whole string to match: five pairs of hex digits, each
            // followed by any single character, then a final pair, as in "0a-1b-2c-3d-4e-5f".
            String regEX = "([0-9a-fA-F]{2}.){5}[0-9a-fA-F]{2}";
            boolean flag = Pattern.matches(regEX, mac);
            if (!flag) {
                baos.write(3);
            }
            else {
                // The third character is taken as the separator and escaped so that split treats
                // it literally. A MAC with mixed separators splits into fewer than six parts and
                // is written as 3.
                String symbol = mac.substring(2, 3);
                String[] separator = new String[1];
                separator[0] = "\\" + symbol;
                String[] macString = mac.split(separator[0]);
                if (macString.length != 6) {
                    baos.write(3);
                }
                else {
                    // A valid MAC is written as 4, 1, a length of 6, and then the six bytes packed
                    // like the access point MACs above.
                    baos.write(4);
                    baos.write(1);
                    // pack the MAC address
                    baos.write(6);
                    for (int j = 0; j < macString.length; j++) {
                        String fir = macString[j].substring(0, 1);
                        String las = macString[j].substring(1);
                        int f = Integer.parseInt(fir, 16);
                        int l = Integer.parseInt(las, 16);
                        int n1 = f << 4;
                        int p = n1 ^ l;
                        baos.write(p);
                    }
                }
            }
        }

        // write deviceId
        baos.write(0x02);
        // A length of 15 is written, followed by one byte per character. Each char keeps only its
        // low 8 bits.
        baos.write(15);
        // write deviceId
        baos.write(deviceId.charAt(0));
        baos.write(deviceId.charAt(1));

        baos.write(deviceId.charAt(2));
        baos.write(deviceId.charAt(3));

        baos.write(deviceId.charAt(4));
        baos.write(deviceId.charAt(5));

        baos.write(deviceId.charAt(6));
        baos.write(deviceId.charAt(7));

        baos.write(deviceId.charAt(8));
        baos.write(deviceId.charAt(9));
        baos.write(deviceId.charAt(10));
        baos.write(deviceId.charAt(11));

        baos.write(deviceId.charAt(12));
        baos.write(deviceId.charAt(13));

        baos.write(deviceId.charAt(14));

        // write versionInfo
        baos.write(0x04);
        // getBytes uses the platform default charset, and the length goes out as a single prefix
        // byte.
        byte[] versionInfoByte = versionInfo.getBytes();
        baos.write(versionInfoByte.length);
        baos.write(versionInfoByte, 0, versionInfoByte.length);

        // write clientModel
        baos.write(0x05);
        // Joins the device info kept by CellScanner with the ":model:" suffix built from
        // Build.MODEL.
        String c = String.valueOf(CellScanner.deviceInfo) + modelInfo;
        byte[] clientModelByte = c.getBytes();
        baos.write(clientModelByte.length);
        baos.write(clientModelByte, 0, clientModelByte.length);
        // write package name
        baos.write(0x17);
        // Tag 0x17 carries a fixed label with the same length-prefix layout.
        byte[] packageNameByte = "LBS32".getBytes();
        baos.write(packageNameByte.length);
        baos.write(packageNameByte, 0, packageNameByte.length);

        byte[] lbsString = baos.toByteArray();
        byte[] encodeResult;

        // pad to a multiple of 16 bytes before encrypting
        int dataSize = lbsString.length;
        // Zero bytes are added up to the next multiple of 16. For example, 70 bytes become 70 + 16
        // - 6 = 80, while an exact multiple is encrypted as it is.
        if (dataSize % 16 != 0) {
            byte[] newData = new byte[dataSize + 16 - dataSize % 16];
            System.arraycopy(lbsString, 0, newData, 0, lbsString.length);
            encodeResult = new byte[newData.length];
            cipher.encrypt(newData, encodeResult);
        }
        else {
            encodeResult = new byte[lbsString.length];
            cipher.encrypt(lbsString, encodeResult);
        }

        StringBuffer encodeBuffer = new StringBuffer("");
        String tmp = null;
        // Each encrypted byte becomes two lowercase hex digits, with a leading 0 added below 0x10.
        // So 80 bytes give a 160-character string.
        for (int i = 0; i < encodeResult.length; i++) {
            tmp = Integer.toHexString(encodeResult[i] & 0xFF);
            if (tmp.length() < 2) {
                encodeBuffer.append(0);
            }
            encodeBuffer.append(tmp);
        }
        String ret = encodeBuffer.toString();
        // The counter moves only after a packet has been built, so a packet that throws reuses the
        // same number next time.
        sequence++;
        return ret;
    }

    /**
     * 重置服务监听状态
     */
    protected static void scheduleListenerReset() {
        // Starts ProviderStartThread, then blocks the caller for about two seconds and clears
        // listener whether or not the sleep was interrupted.
        ProviderStartThread startGps = new ProviderStartThread();
        startGps.start();
        try {
            Thread.sleep(2000);
        } catch (InterruptedException exception) {
        }
        listener = null;
    }

    static void clearPending(LbsLocator locator, boolean unused) {
        locator.pending = false;
    }

    /**
     * 启动定位
     */
    protected static void startLocating(LocateConfig _config,
            ProviderListener _listener) {
        // instance must already exist, which means getInstance has been called. The timer starts
        // only when none is running, so repeated calls just swap config and listener.
        config = _config;
        listener = _listener;
        if (timer == null) {
            instance.startTimer();
        }
        if (listener != null) {
            // Provider enabling is started only when a listener is supplied.
            ProviderEnableThread providerEnableThread = new ProviderEnableThread();
            providerEnableThread.start();
        }
    }

    /**
     * Locates and hands the result to the registered listeners when the
     * configured interval and scan status allow it.
     */
    static void handleTick(LbsLocator locator, int tick) {
        // With no listener, it only locates, and the packet reaches LocationDelegate. With a
        // listener but no config, nothing happens.
        if (listener == null && wifiListener == null) {
            locator.locateOnce();
        } else if (config != null) {
            // pending starts true, so the first tick always takes the else branch. Otherwise, a
            // tick within the maximum interval must also reach the minimum interval and pass the
            // mode's status test. For example, with min 10, max 60 and mode 1, tick 20 reports
            // only when a scanner status is 1 or 2, while tick 70 reports regardless of status.
            if (tick <= config.getMaxInterval() && !locator.pending) {
                // Mode 0 accepts any scanner status from 0 to 2, mode 1 accepts 1 or 2, and mode 2
                // accepts only 2. Any other mode produces nothing in this branch.
                if (config.getMode() == 0) {
                    if (tick >= config.getMinInterval()
                            && (cellScanner.getStatus() == 0 || cellScanner.getStatus() == 1
                                    || cellScanner.getStatus() == 2 || wifiScanner.getStatus() == 0
                                    || wifiScanner.getStatus() == 1 || wifiScanner.getStatus() == 2)) {
                        String rawData = locator.locateOnce();
                        if (listener != null) {
                            new DelayedReportThread(locator, rawData).start();
                        }
                        if (wifiListener != null) {
                            new ListenerReportThread(locator, rawData).start();
                        }
                    }
                } else if (config.getMode() == 1) {
                    if (tick >= config.getMinInterval()
                            && (cellScanner.getStatus() == 1 || cellScanner.getStatus() == 2
                                    || wifiScanner.getStatus() == 1 || wifiScanner.getStatus() == 2)) {
                        String rawData = locator.locateOnce();
                        if (listener != null) {
                            new FixReportThread(locator, rawData).start();
                        }
                        if (wifiListener != null) {
                            new LocationNotifyThread(locator, rawData).start();
                        }
                    }
                } else if (config.getMode() == 2 && tick >= config.getMinInterval()
                        && (cellScanner.getStatus() == 2 || wifiScanner.getStatus() == 2)) {
                    String rawData = locator.locateOnce();
                    if (listener != null) {
                        new ManagerReportThread(locator, rawData).start();
                    }
                    if (wifiListener != null) {
                        new LocationReportThread(locator, rawData).start();
                    }
                }
            } else {
                // Clearing pending here sends later ticks within the maximum interval through the
                // mode checks above.
                locator.pending = false;
                String rawData = locator.locateOnce();
                if (listener != null) {
                    new StartupReportThread(locator, rawData).start();
                }
                if (wifiListener != null) {
                    new ProviderReportThread(locator, rawData).start();
                }
            }
        }
    }

    /**
     * Builds and stores a packet at once, bypassing the interval and status checks.
     */
    protected final void refresh() {
        locateOnce();

    }

    /** Whether the wifi change list needs more than 255 entries */
    static boolean hasTooManyWifiChanges(LbsLocator locator) {
        // Mirrors the sub-entry count that buildPacket writes, minus one, into the single-byte
        // header of the wifi timeline.
        ArrayList tuples = wifiScanner.getEntries();
        int count = 0;
        for (int k = 0; k < tuples.size(); k++) {
            if (((ListState) tuples.get(k)).getRemoved().size() > 0) {
                count++;
            }
            if (((ListState) tuples.get(k)).getAdded().size() > 0) {
                count++;
            }
            if (((ListState) tuples.get(k)).getRemoved().size() == 0
                    && ((ListState) tuples.get(k)).getAdded().size() == 0) {
                count++;
            }
        }
        return count > 255;
    }

    static void resetScanState(LbsLocator locator) {
        // Gives the same cleared state as the end of locateOnce, without building a packet.
        locator.state = 1;
        wifiScanner.clear();
        if (cellScanner != null)
            cellScanner.setStatus(-1);
        if (wifiScanner != null)
            wifiScanner.setStatus(-1);
    }

    /**
     * 停止定位并释放资源
     */
    protected static void shutdown() {
        // Stops cell listening first, then cancels the task and timer so that no tick runs on
        // released scanners. config and both listeners are left as they are.
        cellScanner.setMode(PhoneStateListener.LISTEN_NONE);
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = null;
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        // Releases the scanners and the GPS source, and clears instance so that the next
        // getInstance creates everything again.
        CellScanner.release();
        WifiScanner.release();
        GpsSource.release();
        stopGpsSource();
        instance = null;
    }

    static void stopGpsSource() {
        // Stops GPS only when getInstance acquired a GpsSource.
        if (gpsProvider != null) {
            GpsSource.stopAndClear();
        }
    }

    /**
     * Builds the packet from the current scanner data and the last GPS fix, then hands it to
     * LocationDelegate. Setting both statuses to -1 afterwards makes handleTick's status checks
     * fail until the scanners report again.
     */
    final String locateOnce() {
        ArrayList siteList = cellScanner.getCellSites();
        ArrayList recordList = cellScanner.getCellRecords();

        String _deviceId = CellScanner.readDeviceId();

        // Shorter or null ids keep the previous deviceId.
        if (_deviceId != null && _deviceId.length() >= 15) {
            deviceId = _deviceId;
        }

        // build the request packet
        String rawData = buildPacket(recordList, siteList, wifiScanner
                .getEntries(), GpsSource.getLastFix());
        if (rawData != null) {
            LocationDelegate.setCurrentProvider(rawData);
        }

        // set to the locating state
        state = 1;

        // clear scan result
        cellScanner.clearSites();
        cellScanner.clearRecords();
        wifiScanner.clear();

        if (cellScanner != null)
            cellScanner.setStatus(-1);
        if (wifiScanner != null)
            wifiScanner.setStatus(-1);

        return rawData;
    }

    private static Location parseLocation(String responseString) {
        // The reply must contain both <h1> and </h1>. Only the text between their first
        // occurrences is read.
        if (responseString.indexOf("<h1>") == -1 || responseString.indexOf("</h1>") == -1) {
            return null;

        } else {
            String location = responseString.substring(responseString
                    .indexOf("<h1>") + 4, responseString.indexOf("</h1>"));
            // The text must start with a fixed four-character prefix and be longer than that. The
            // prefix and one further character are skipped.
            if (location.length() > 4 && "你的位置".equals(location.substring(0, 4))) {
                location = location.substring(5, location.length());
                String[] locationInfo = location.split(",");
                // Exactly four comma-separated fields are required: field 0 is longitude, field 1
                // latitude, field 2 accuracy, and the fourth is ignored. For example,
                // "116.3,39.9,50,x" gives latitude 39.9 and longitude 116.3.
                if (locationInfo == null || locationInfo.length != 4) {
                    return null;
                } else {
                    Location tempLocation = new Location("lbs_provider");

                    try {
                        tempLocation.setLatitude(Double.valueOf(locationInfo[1]));
                        tempLocation.setLongitude(Double.valueOf(locationInfo[0]));
                        tempLocation.setAccuracy(Float.valueOf(locationInfo[2]));
                    } catch (NumberFormatException exception) {
                        // A non-numeric field makes the whole reply count as no location.
                        return null;
                    }
                    return tempLocation;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * A null packet gives null. Otherwise the hex packet and apiKey are embedded in an XML request
     * body.
     */
    protected final Location queryLocation(String data) {
        if (data != null) {
            // encode
            String content = "<starter ver='2.0' key='" + apiKey
                    + "' ><locate hex='" + data + "'/></starter>";
            // send location request

            String realServer = LBS_SERVICE_ADDRESS;

            // When a system proxy host is set, a fixed alternate address is used and a matching
            // X-Online-Host header is added.
            if (Proxy.getDefaultHost() != null) {
                realServer = "http://10.0.0.172/location_thirdparty_service.php";
            }

            HttpPost httpRequest = new HttpPost(Configs.serverUrl(realServer));
            if (Proxy.getDefaultHost() != null) {
                httpRequest.setHeader("X-Online-Host", "lbs.example:80");
            }

            HttpEntity body = new ByteArrayEntity(content.getBytes());
            httpRequest.setEntity(body);
            InputStream is = null;
            try {
                HttpClient client = new DefaultHttpClient();

                HttpResponse response = client.execute(httpRequest);

                int code = response.getStatusLine().getStatusCode();

                // Any status other than 200 is treated as no location.
                if (code != HttpStatus.SC_OK) {
                    return null;
                }

                HttpEntity entity = response.getEntity();
                String result = null;

                if (response.getEntity() != null) {
                    // The body is read fully into memory, and only then is the declared content
                    // length copied.
                    byte[] bytes = EntityUtils.toByteArray(entity);
                    is = new ByteArrayInputStream(bytes);

                    // When the length is unknown (-1) or 0, result stays null and the method
                    // returns null.
                    if (entity.getContentLength() > 0) {
                        ByteArrayOutputStream baos;
                        baos = new ByteArrayOutputStream();
                        for (int i = 0; i < entity.getContentLength(); i++) {
                            int in = is.read();
                            baos.write(in);
                        }

                        String compressedResp = baos.toString();

                        // The bytes go through the default charset and then back to a String as
                        // UTF-8 before parsing.
                        result = new String(compressedResp.getBytes(), "UTF-8");

                    }

                }

                if (result == null || "".equals(result)) {
                    return null;
                }

                return parseLocation(result);

            } catch (IOException e) {
            }
            finally {
                // An IOException from the request falls through to the final return null, while
                // this block still closes the stream.
                if (is != null) {
                    try {

                        is.close();
                    } catch (IOException exception) {
                    }
                }
            }
        }
        return null;
    }

    /** LBS服务器地址 */
    private static final String LBS_SERVICE_ADDRESS = "http://lbs.example/location_thirdparty_service.php";

    protected static boolean triggerGpsScan() {
        // Returns false when getInstance found no GpsSource. Otherwise it starts GPS and returns
        // true.
        if (gpsProvider == null) return false;

        if (gpsProvider != null) {
            gpsProvider.startGps();
        }
        return true;
    }

    /**
     * 注册监听程序
     */
    protected static void registerListener(LocateConfig _config,
            ProviderListener _listener) {
        // Keeps any config already set by startLocating. wifiListener, by contrast, is replaced on
        // every call.
        if (config == null) {
            config = _config;
        }

        // 设置wifi监听器
        wifiListener = _listener;
    }

    /** 启动定时任务 */
    protected final void startTimer() {
        // The first run happens at once (delay 0) and then every 30,000 ms on the Timer's own
        // thread. shutdown cancels both the task and the timer.
        timerTask = new PollTask(this);
        timer = new Timer();
        timer.schedule(timerTask, 0, 30 * 1000);
    }

}
