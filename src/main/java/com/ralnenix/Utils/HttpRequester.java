/*
 * Builds and sends one multipart/form-data POST by hand and returns the reply text. The url is
 * passed through Configs.serverUrl, then the text fields, each FormFile and the closing boundary
 * are written in that order. The reply is read whole by Utils.getData and decoded as UTF-8. Any
 * exception prints its trace and gives null, and the connection is disconnected in every case.
 */
package com.ralnenix.Utils;

import com.ralnenix.player.Configs;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpRequester {
	private static final String BOUNDARY = "----RalnenixFormBoundary";

	/**
	 * Posts the fields and files as multipart/form-data and returns the reply as UTF-8 text, or
	 * null when the request fails.
	 */
	public static String post(String url, Map<String, String> fields, FormFile[] files) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(Configs.serverUrl(url)).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (fields != null) {
				for (Map.Entry<String, String> field : fields.entrySet()) {
					// Each field part is the boundary line, a Content-Disposition header, a blank
					// line, then the value and CRLF.
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
							+ field.getKey() + "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			if (files != null) {
				for (FormFile file : files) {
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
							+ file.formName + "\"; filename=\"" + file.fileName + "\"\r\nContent-Type: "
							+ file.contentType + "\r\n\r\n").getBytes("UTF-8"));
					// The bytes go out unchanged after the part header; a FormFile with null data
					// throws here, so post returns null.
					out.write(file.data);
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			// The trailing "--" marks the last boundary; without it the body has no end.
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.flush();
			// For a 4xx or 5xx status getInputStream throws, so those replies also end in null.
			InputStream in = conn.getInputStream();
			String reply = new String(Utils.getData(in), "UTF-8");
			in.close();
			return reply;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
