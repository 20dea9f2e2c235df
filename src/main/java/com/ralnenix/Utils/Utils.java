package com.ralnenix.Utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.ralnenix.common.NetConnection;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Static helpers: device, storage, file-type and time rules. */
public class Utils {
	/** File types by code: 0 rec (own recording), 1 mac, 2 mp3, 3 3gp; other files are 4. */
	private static final String[] FILE_TYPES = { "rec", "mac", "mp3", "3gp" };
	/** Free space below which the SD card counts as full. */
	private static final long SDCARD_MIN_FREE = 10L * 1024 * 1024;
	private static final String TIME_FORMAT = "yyyyMMddHHmmss";
	private static String defaultTaoBaoSid;

	private static Context context() {
		return Application.application;
	}

	public static boolean isNetworkValidate() {
		return com.ralnenix.engine.Utils.isNetworkValidate();
	}

	public static String getSdcardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static boolean isSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSDCardFree() {
		return isSDCard() && Environment.getExternalStorageDirectory().getUsableSpace() >= SDCARD_MIN_FREE;
	}

	/** Shows the no-SD-card hint and returns true when no card is mounted. */
	public static boolean showNoSC(Activity activity) {
		if (isSDCard()) {
			return false;
		}
		Toast.makeText(activity, R.string.noSDCARD, Toast.LENGTH_SHORT).show();
		return true;
	}

	private static TelephonyManager telephony() {
		Context c = context();
		return c == null ? null : (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The device id, or null when it cannot be read. */
	public static String getIMEI() {
		try {
			return telephony().getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	/** The SIM's subscriber id, or null without SIM or permission. */
	public static String getIMSI() {
		try {
			return telephony().getSubscriberId();
		} catch (Exception e) {
			return null;
		}
	}

	/** The SIM's operator as in Configs.tcltype: 0 China Mobile, 1 China Telecom, 2 China Unicom; -1 unknown. */
	public static int getSimType() {
		String operator = null;
		try {
			operator = telephony().getSimOperator();
		} catch (Exception e) {
		}
		if (operator == null) {
			return -1;
		}
		if (operator.matches("4600[0247]")) {
			return 0;
		}
		if (operator.matches("4600[35]|46011")) {
			return 1;
		}
		if (operator.matches("4600[16]")) {
			return 2;
		}
		return -1;
	}

	public static String getMobileModel() {
		return Build.MODEL;
	}

	public static String getSDKVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	private static Resources resources() {
		Context c = context();
		return c == null ? Resources.getSystem() : c.getResources();
	}

	public static int getScreenWidth() {
		return resources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return resources().getDisplayMetrics().heightPixels;
	}

	/** 1 Chinese, 2 English, 0 other. */
	public static int getLocalLanguage() {
		String language = Locale.getDefault().getLanguage();
		if ("zh".equals(language)) {
			return 1;
		}
		return "en".equals(language) ? 2 : 0;
	}

	/** The lower-case extension of a url, path or bare type ("mp3" gives "mp3"); "" for null. */
	public static String buildFileType(String url) {
		if (url == null) {
			return "";
		}
		String name = url.substring(url.lastIndexOf('/') + 1);
		if (name.indexOf('?') >= 0) {
			name = name.substring(0, name.indexOf('?'));
		}
		return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
	}

	public static int fileType2Int(String type) {
		for (int i = 0; i < FILE_TYPES.length; i++) {
			if (FILE_TYPES[i].equalsIgnoreCase(type)) {
				return i;
			}
		}
		return FILE_TYPES.length;
	}

	public static String fileInt2Type(int type) {
		return type >= 0 && type < FILE_TYPES.length ? FILE_TYPES[type] : "";
	}

	public static boolean isREC(String url) {
		return fileType2Int(buildFileType(url)) == 0;
	}

	public static boolean isMAC(String url) {
		return fileType2Int(buildFileType(url)) == 1;
	}

	public static boolean isMP3(String url) {
		return fileType2Int(buildFileType(url)) == 2;
	}

	public static boolean is3GP(String url) {
		return fileType2Int(buildFileType(url)) == 3;
	}

	/**
	 * Where a song lives on the card: a local path stays as it is; a server url or a bare type
	 * gives the downloaded file Configs.tlcyMusicPath + id + "." + type.
	 */
	public static String buildFinalFilePath(String id, String urlOrType) {
		if (urlOrType != null && urlOrType.startsWith("/")) {
			return urlOrType;
		}
		return Configs.tlcyMusicPath + id + "." + buildFileType(urlOrType);
	}

	public static long getTempFileLength(String path) {
		return path == null ? 0 : new File(path).length();
	}

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}

	/** Seconds as "mm:ss", or "hh:mm:ss" from one hour on. */
	public static String formatSeconds(int seconds) {
		String mmss = String.format(Locale.US, "%02d:%02d", seconds / 60 % 60, seconds % 60);
		return seconds < 3600 ? mmss : String.format(Locale.US, "%02d:", seconds / 3600) + mmss;
	}

	/** A lyric time tag "mm:ss.xx" (or "hh:mm:ss") in whole seconds. */
	public static long formatSeconds(String tag) {
		long seconds = 0;
		for (String part : tag.split(":")) {
			seconds = seconds * 60 + (long) Double.parseDouble(part.trim());
		}
		return seconds;
	}

	/** Now as "yyyyMMddHHmmss" (used in file names and sort keys). */
	public static String returnNowTime() {
		return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date());
	}

	/** Whole days from the first returnNowTime() text to the second; 0 when either is not such a time. */
	public static int returnCalculateDays(String from, String to) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
			long millis = format.parse(to.substring(0, 8)).getTime() - format.parse(from.substring(0, 8)).getTime();
			return (int) Math.round(millis / 86400000.0);
		} catch (Exception e) {
			return 0;
		}
	}

	/** "hh:mm", as the switch-off setting stores it. */
	public static String timeformat(int hour, int minute) {
		return String.format(Locale.US, "%02d:%02d", hour, minute);
	}

	/** The 128-byte ID3v1 tag at the end of the file, or null when it has none. */
	private static byte[] id3V1(File file) {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "r");
			byte[] tag = new byte[128];
			raf.seek(raf.length() - 128);
			raf.readFully(tag);
			return tag[0] == 'T' && tag[1] == 'A' && tag[2] == 'G' ? tag : null;
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (raf != null) {
					raf.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/** The ID3v1 year, "-1" when the file has none. */
	public static String getId3V1Year(File file) {
		byte[] tag = id3V1(file);
		String year = tag == null ? "" : new String(tag, 93, 4).trim();
		return year.length() == 0 ? "-1" : year;
	}

	/** The ID3v1 genre number, "-1" when the file has none (255). */
	public static String getId3V1Genre(File file) {
		byte[] tag = id3V1(file);
		int genre = tag == null ? 255 : tag[127] & 0xff;
		return genre == 255 ? "-1" : String.valueOf(genre);
	}

	/** Bytes in megabytes with one decimal, e.g. "5.0". */
	public static String BToM(long bytes) {
		return String.format(Locale.US, "%.1f", bytes / 1048576f);
	}

	/** The stream to its end (then closed), as NetConnection.readStream reads it. */
	public static byte[] getData(InputStream in) throws IOException {
		return NetConnection.readStream(in);
	}

	public static void copyFileToFile(String from, String to) {
		try {
			new File(to).getParentFile().mkdirs();
			FileInputStream in = new FileInputStream(from);
			try {
				FileOutputStream out = new FileOutputStream(to);
				try {
					out.write(getData(in));
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Posts the ongoing notification (id R.layout.main) that brings back the given activity. */
	public static void updateNotify(Context c, Class<?> activity) {
		Intent intent = new Intent(c, activity);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pi = PendingIntent.getActivity(c, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(c).setSmallIcon(R.drawable.icon)
				.setContentTitle(c.getString(R.string.app_name)).setContentIntent(pi).setOngoing(true).build();
		((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).notify(R.layout.main, notification);
	}

	/**
	 * Makes Configs.TAOBAO_SID_DEFAULT, the sid the shop links carry, the signed-in user's sid
	 * ("UserSession" "sid"), or the built-in default when nobody is signed in.
	 */
	public static void doDefaultTaoBaoSid(Context c) {
		if (defaultTaoBaoSid == null) {
			defaultTaoBaoSid = Configs.TAOBAO_SID_DEFAULT;
		}
		SharedPreferences session = c.getSharedPreferences("UserSession", Context.MODE_PRIVATE);
		String sid = session.getString("sid", "");
		Configs.TAOBAO_SID_DEFAULT = strParamValidate(sid) ? sid : defaultTaoBaoSid;
	}

	/** True for text that is neither null nor blank. */
	public static boolean strParamValidate(String s) {
		return s != null && s.trim().length() > 0;
	}
}
