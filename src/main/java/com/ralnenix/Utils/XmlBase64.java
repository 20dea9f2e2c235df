package com.ralnenix.Utils;

import android.util.Base64;

public class XmlBase64 {
	/** Standard Base64 without line breaks. */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
