/*
 * Sends HTTP requests to paths resolved through Configs.serverUrl and turns the replies into byte
 * arrays or JSON objects. POST and GET requests go through PostGetDataBuffer and getDataBuffer,
 * and the JSON wrappers decode those bytes as UTF-8 before parsing. Three upload methods write a
 * single-part multipart body from a byte array, a file or a stream. Every response body is drained
 * by readStream, which also closes the stream it reads. Apart from readStream, which throws,
 * failures are logged and come back as null (or false from netCheck), so callers must check for
 * null.
 */
package com.ralnenix.common;

import com.ralnenix.player.Configs;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class NetConnection {
	private static String TAG = "NetConnection";
	/**
	 * Milliseconds: 30000 means 30 seconds to establish a connection, shared by netCheck,
	 * getDataBuffer and all three upload methods.
	 */
	private static int timeoutConnection = 30000;
	/**
	 * Read timeout of 50000 ms, applied only by netCheck through
	 * HttpConnectionParams.setSoTimeout.
	 */
	private static int timeoutSocket = 50000;

	private static String UTF_8 = "utf-8";
	private static String GET = "GET";
	private static String POST = "POST";
	/**
	 * Used both in the Content-Type header and in the part delimiters; the uploaded bytes must not
	 * contain it, or the server would end the part early.
	 */
	private static String BOUNDARY = "---------------------------7d71b526e00e4";
	private static String MULTIPART_FORM_DATA = "multipart/form-data";
	/**
	 * The two CRLFs end the part headers, so the bytes written next become the part body.
	 */
	private static String fileContentType = "Content-Type: application/octet-stream\r\n\r\n";
	/**
	 * Each delimiter line is prefix followed by BOUNDARY, and the closing one gets a second prefix
	 * after it; multipart requires CRLF line endings.
	 */
	private static String prefix = "--", newLine = "\r\n";

	/**
	 * Keeps no state: the URL argument is ignored, and every method is static.
	 */
	public NetConnection(URL url) {
	}

	/**
	 * Reports whether a POST to the common endpoint completed at the HTTP level. Any status code,
	 * even 404 or 500, counts as reachable; only a protocol or I/O failure, including a timeout,
	 * gives false.
	 */
	public static boolean netCheck() {
		boolean isNetWork = false;

		try {

			HttpPost httpost = new HttpPost(Configs.serverUrl("http://server.example/teana/common"));
			HttpParams httpParameters = new BasicHttpParams();
			// 设置连接超时时间
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// 设置接收数据的超时时间
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpclient.execute(httpost);
			Log.v(TAG, response.getStatusLine().getStatusCode() + "");
			httpclient.getConnectionManager().shutdown();
			isNetWork = true;
		} catch (ClientProtocolException e) {
			Log.d(TAG, "netCheck >> ClientProtocolException = " + e.getMessage());
		} catch (IOException e) {
			Log.d(TAG, "netCheck >> IOException = " + e.getMessage());
		}
		return isNetWork;
	}

	/**
	 * Configures a connection with input, output and no caching, but does not connect; the caller
	 * writes and reads. Any exception, such as a malformed URL, yields null.
	 */
	public static HttpURLConnection httpUrlConnection(String pathUrl,
			String requestMethod) {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(Configs.serverUrl(pathUrl));
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true); // 使用 URL 连接进行输出
			connection.setDoInput(true); // 使用 URL 连接进行输入
			connection.setUseCaches(false); // 忽略缓存
			connection.setRequestMethod(requestMethod);
			connection.setRequestProperty("Connection", "Keep-Alive");// 设置为长连接
			connection.setRequestProperty("Charset", UTF_8);
		} catch (Exception ex) {
			ex.printStackTrace();
			connection = null;
		}
		return connection;
	}

	/**
	 * POSTs ParamPost as the raw body and returns the response body only for a 200 reply; any
	 * other status or an I/O error returns null.
	 */
	public static byte[] PostGetDataBuffer(String pathUrl, String ParamPost) {
		byte[] dataBuffer = null;
		HttpURLConnection httpConn = null;
		InputStream inStream = null;

		try {

			URL url = new URL(Configs.serverUrl(pathUrl));
			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setUseCaches(false); // 不用缓存
			httpConn.setDoOutput(true);
			httpConn.setRequestMethod(POST);
			// getBytes() encodes with the platform default charset. dataBuffer first holds the
			// request bytes and is reused for the reply, which is why the non-200 and IOException
			// branches reset it to null; otherwise the request bytes would be returned as if they
			// were the response.
			dataBuffer = ParamPost.getBytes();
			httpConn.getOutputStream().write(dataBuffer, 0, dataBuffer.length);
			httpConn.getOutputStream().flush();
			httpConn.getOutputStream().close();

			// Asking for the response code sends the written body and waits for the reply.
			if (httpConn.getResponseCode() == HttpStatus.SC_OK) {
				inStream = httpConn.getInputStream();
				dataBuffer = readStream(inStream);
			} else {
				dataBuffer = null;
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			dataBuffer = null;
		} finally {
			if (httpConn != null) {

				httpConn.disconnect();
			}
			if (inStream != null) {
				try {
					// On success readStream has already closed inStream, and closing a closed
					// stream has no effect.
					inStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		return dataBuffer;
	}

	/**
	 * Counterpart for GET: no body is written, only the connect timeout is set, and the result is
	 * null unless the status is 200.
	 */
	public static byte[] getDataBuffer(String pathUrl) {
		byte[] dataBuffer = null;
		HttpURLConnection httpConn = null;
		InputStream inStream = null;
		try {

			URL url = new URL(Configs.serverUrl(pathUrl));
			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setConnectTimeout(timeoutConnection);
			httpConn.setRequestMethod(GET);
			if (httpConn.getResponseCode() == HttpStatus.SC_OK) {

				inStream = httpConn.getInputStream();
				dataBuffer = readStream(inStream);
			}

		} catch (MalformedURLException e) {
			Log.d(TAG, "getJOSN >> MalformedURLException = " + e.getMessage());
		} catch (IOException e) {
			Log.d(TAG, "getJOSN >> IOException = " + e.getMessage());
		} finally {
			if (httpConn != null) {

				httpConn.disconnect();
			}
			if (inStream != null) {
				try {
					inStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		return dataBuffer;
	}

	/**
	 * Parses the POST reply as a JSON object. Returns null when the request failed, the status was
	 * not 200, or the body is not a JSON object.
	 */
	public static JSONObject getJSONResult(String pathUrl, String ParamPost) {
		JSONObject resObject = null;
		try {

			byte[] data = PostGetDataBuffer(pathUrl, ParamPost);
			if (data == null) {
				return resObject;
			}
			// This overload, which takes a charset name, declares UnsupportedEncodingException, a
			// subclass of IOException; that is why the IOException branch exists.
			String jsonStr = new String(data, "utf-8");
			Log.i(TAG + "json", jsonStr);

			resObject = new JSONObject(jsonStr);
		} catch (IOException e) {
			Log.d(TAG, "getJOSN >> IOException = " + e.getMessage());
		} catch (JSONException e) {
			Log.d(TAG, "getJOSN >> JSONException = " + e.getMessage());
		}
		return resObject;
	}

	/**
	 * Same as getJSONResult but over GET. An empty 200 body gives a JSONException, so the result
	 * is null.
	 */
	public static JSONObject getJSON(String pathUrl) {
		JSONObject resObject = null;
		try {

			byte[] data = getDataBuffer(pathUrl);
			if (data == null) {
				return resObject;
			}
			String jsonStr = new String(data, "utf-8");
			Log.i(TAG + "json", jsonStr);
			resObject = new JSONObject(jsonStr);
		} catch (IOException e) {
			Log.d(TAG, "getJOSN >> IOException = " + e.getMessage());
		} catch (JSONException e) {
			Log.d(TAG, "getJOSN >> JSONException = " + e.getMessage());
		}
		return resObject;
	}

	/**
	 * Copies ins in 1024-byte chunks until read returns -1; for example, a 2500-byte body might
	 * arrive as 1024, 1024 and 452 bytes. Closes ins before returning, so callers cannot read it
	 * again. An empty stream gives a zero-length array, and an IOException propagates.
	 */
	public static byte[] readStream(InputStream ins) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = ins.read(buffer)) != -1) {
			bout.write(buffer, 0, len);
		}
		bout.close();
		ins.close();
		return bout.toByteArray();
	}

	/**
	 * Uploads dataBuffer as one multipart part named uFile, with the fixed file name tmp.txt. A
	 * 200 reply is parsed as JSON; any exception or other status returns null.
	 */
	public static JSONObject uploadFile(String pathUrl, byte[] dataBuffer,
			String type) {
		JSONObject resObject = null;
		HttpURLConnection httpConn = null;
		OutputStream outStream = null;
		InputStream inStream = null;

		try {

			URL url = new URL(Configs.serverUrl(pathUrl));

			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setConnectTimeout(timeoutConnection);
			httpConn.setRequestMethod(POST);
			httpConn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA
					+ "; boundary=" + BOUNDARY);
			httpConn.setDoInput(true);
			httpConn.setDoOutput(true);

			// 数据
			String fileName = "tmp.txt";
			outStream = httpConn.getOutputStream();
			// The body is "--" plus BOUNDARY plus CRLF, the Content-Disposition line, the
			// octet-stream header and blank line, the data, a CRLF, and finally "--" plus BOUNDARY
			// plus "--" plus CRLF to close it.
			outStream.write((prefix + BOUNDARY + newLine).getBytes());
			outStream
					.write("Content-Disposition: form-data; name=\"uFile\""
							.getBytes());
			outStream.write(("; filename=\"" + fileName + "\"").getBytes());
			outStream.write(newLine.getBytes());
			outStream.write(fileContentType.getBytes());
			// 写入数据
			outStream.write(dataBuffer);
			// 写入boundary
			outStream.write(newLine.getBytes());
			outStream.write(new StringBuilder().append(prefix).append(BOUNDARY)
					.append(prefix).append(newLine).toString().getBytes());
			outStream.flush();
			if (httpConn.getResponseCode() == HttpStatus.SC_OK) {
				inStream = httpConn.getInputStream();
				// dataBuffer now holds the reply instead of the caller's data; the caller's array
				// itself is not changed.
				dataBuffer = readStream(inStream);
				String jsonStr = new String(dataBuffer, UTF_8);
				Log.i(TAG + "json", jsonStr);
				resObject = new JSONObject(jsonStr);
			}

		} catch (Exception e) {
			Log.d(TAG, "getJOSN >> JSONException = " + e.getMessage());
		} finally {
			if (httpConn != null) {

				httpConn.disconnect();
			}
			try {
				if (outStream != null) {
					outStream.close();
				}
				if (inStream != null) {
					inStream.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return resObject;

	}

	/**
	 * Same multipart upload as the byte-array version, but it streams the file at filePath in
	 * 1024-byte chunks and sends the file's own name. A missing file throws FileNotFoundException
	 * before any body is written, and null is returned.
	 */
	public static JSONObject uploadFile(String pathUrl, String filePath,
			String type) {
		JSONObject resObject = null;
		HttpURLConnection httpConn = null;
		FileInputStream fileInput = null;
		OutputStream outStream = null;
		InputStream inStream = null;
		try {

			httpConn = (HttpURLConnection) new URL(Configs.serverUrl(pathUrl)).openConnection();
			httpConn.setConnectTimeout(timeoutConnection);
			httpConn.setRequestMethod(POST);
			httpConn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA
					+ "; boundary=" + BOUNDARY);
			httpConn.setDoInput(true);
			httpConn.setDoOutput(true);

			// 数据
			File file = new File(filePath);
			fileInput = new FileInputStream(file);
			// getName drops the directory part; for example, "/sdcard/a/b.log" gives "b.log".
			String fileName = file.getName();

			outStream = httpConn.getOutputStream();
			outStream.write((prefix + BOUNDARY + newLine).getBytes());
			outStream
					.write("Content-Disposition: form-data; name=\"uFile\""
							.getBytes());
			outStream.write(("; filename=\"" + fileName + "\"").getBytes());
			outStream.write(newLine.getBytes());
			outStream.write(fileContentType.getBytes());
			// 写入数据
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = fileInput.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			// 写入boundary
			outStream.write(newLine.getBytes());
			outStream.write(new StringBuilder().append(prefix).append(BOUNDARY)
					.append(prefix).append(newLine).toString().getBytes());
			outStream.flush();

			// A non-200 code leaves resObject null, and the error body is not read.
			int retCode = httpConn.getResponseCode();
			if (retCode == HttpStatus.SC_OK) {
				inStream = httpConn.getInputStream();
				byte[] data = readStream(inStream);
				String jsonStr = new String(data, "utf-8");
				Log.i(TAG + "json", jsonStr);

				resObject = new JSONObject(jsonStr);

			}

		} catch (Exception e) {
			Log.d(TAG, "getJOSN >> JSONException = " + e.getMessage());
		} finally {
			if (httpConn != null) {
				httpConn.disconnect();
			}
			try {
				if (outStream != null) {
					outStream.close();
				}
				if (inStream != null) {
					inStream.close();
				}
				if (fileInput != null) {
					fileInput.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return resObject;

	}

	/**
	 * Streams inputStream as the uFile part named temp.jpg. The method takes ownership of
	 * inputStream: the finally block closes it whether or not the upload succeeds.
	 */
	public static JSONObject uploadImageFile(String uploadPath,
			InputStream inputStream) {
		HttpURLConnection httpConn = null;
		OutputStream outStream = null;
		JSONObject result = null;
		try {

			URL url = new URL(Configs.serverUrl(uploadPath));
			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setConnectTimeout(timeoutConnection);
			httpConn.setRequestMethod(POST);
			httpConn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA
					+ "; boundary=" + BOUNDARY);
			httpConn.setDoInput(true);
			httpConn.setDoOutput(true);

			outStream = httpConn.getOutputStream();
			outStream.write((prefix + BOUNDARY + newLine).getBytes());
			outStream
					.write("Content-Disposition: form-data; name=\"uFile\""
							.getBytes());
			outStream.write(("; filename=\"" + "temp.jpg" + "\"").getBytes());
			outStream.write(newLine.getBytes());
			outStream.write(fileContentType.getBytes());

			byte[] write = new byte[1024];
			int len = 0;
			while ((len = inputStream.read(write)) != -1) {
				// 写入数据
				outStream.write(write, 0, len);

			}
			outStream.write(newLine.getBytes());
			outStream.write(new StringBuilder().append(prefix).append(BOUNDARY)
					.append(prefix).append(newLine).toString().getBytes());
			
			outStream.flush();
			if (httpConn.getResponseCode() == HttpStatus.SC_OK) {
				InputStream inStream = httpConn.getInputStream();
				byte[] data = readStream(inStream);
				String jsonStr = new String(data, "utf-8");
				result = new JSONObject(jsonStr);
				inStream.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (httpConn != null) {
				httpConn.disconnect();
			}
			try {
				if (outStream != null) {
					outStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
	
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		
		return result;
	}
}
