package com.ralnenix.Utils;

import java.security.MessageDigest;

public class MD5 {
	/** The MD5 of the text's UTF-8 bytes as upper-case hex. */
	public static String md5Upper(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
