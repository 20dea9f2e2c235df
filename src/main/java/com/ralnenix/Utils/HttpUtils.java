/*
 * Performs blocking HTTP requests for the app: form-encoded POSTs through Apache HttpClient, and
 * text, image and content-length fetches through HttpURLConnection. The text, image and length
 * fetches ask isWifi whether Wi-Fi is connected and, when it is not and the system reports a
 * default proxy host, route through that proxy. Text requests go through weaveUrl and then the
 * three-argument getServerString. The four-argument overload adds retries and a switch between two
 * host forms, remembered in the shared isHostNet flag that getServerStringDonate also reads.
 * Failures are printed or logged rather than thrown.
 */
package com.ralnenix.Utils;

import com.ralnenix.player.Configs;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.ralnenix.player.Application;
import com.ralnenix.player.PlayApplication;
import com.ralnenix.player.SpaceActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	//是否请求net域名
	private static boolean isHostNet = false;
	
	/**
	 * Sends requestString as a form-encoded POST body to the Configs.serverUrl form of requestUrl.
	 * reqTimeOut, in milliseconds, bounds both connecting and each socket read. Any status below
	 * 400, redirects included, counts as success and its body is returned as text.
	 */
	public static String getServerStringPost(String requestUrl,String requestString,int reqTimeOut){
		String requestResult = null;
		try{
			HttpPost request = new HttpPost(Configs.serverUrl(requestUrl));				
			StringEntity se = new StringEntity(requestString.toString());
			se.setContentType("application/x-www-form-urlencoded");
			request.setEntity(se);
			DefaultHttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), reqTimeOut);
			HttpConnectionParams.setSoTimeout(client.getParams(), reqTimeOut);
			HttpResponse httpResponse = client.execute(request);
			if (httpResponse.getStatusLine().getStatusCode() < 400) {
				requestResult = EntityUtils.toString(httpResponse.getEntity());
			}
		}		
		catch(Exception e){
			
		}
		// Returns null if building, sending or reading the request throws, or the server answers
		// with an error status.
		return requestResult;
	}
	public static URL weaveUrl(String aUrl){
		URL requestUrl = null;
		try {
			aUrl = aUrl.replaceAll(" ", "");
			if (aUrl.startsWith("http://")) {
				aUrl = aUrl.substring(7);
			}
			String url="http://".concat(aUrl);
			requestUrl = new URL(Configs.serverUrl(url));
		} catch (Exception e) {
			e.printStackTrace();
			LogInfo.LogOut("weaveUrl-Exception:"+e.toString());
		}
		return requestUrl;
	}
	
	
	
	public static Bitmap getBitmap(String aUrl)
	{

		Bitmap bitmap = null;
		URLConnection conn = null;
		InputStream is = null;

		// Strings shorter than five characters are rejected before any connection is made.
		if (aUrl==null||aUrl.length()<5) {
			return null;
		}

		try
		{
			URL url = new URL(Configs.serverUrl(aUrl));
			url.openConnection();
			if (isWifi()) {
				conn = (HttpURLConnection) url.openConnection();
			}else {
				String defaultHost = Proxy.getDefaultHost();
				if (defaultHost != null) {	
					java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(Proxy.getDefaultHost(),
							Proxy.getDefaultPort())); // 设置代理
					conn = (HttpURLConnection) url.openConnection(proxy);
					
				} else {
					conn = (HttpURLConnection) url.openConnection();
				}
			}
			
			conn.connect(); 
			is = conn.getInputStream();
			
			ByteArrayOutputStream outstream = new ByteArrayOutputStream();
			
			byte[] buff = new byte[512];
			
			int rd = 0;
			
			// Reads the whole body in 512-byte chunks until read returns -1. BitmapFactory returns
			// null if the bytes are not a decodable image.
			while ((rd = is.read(buff, 0, buff.length)) > 0)
			{
				outstream.write(buff, 0, rd);
			}
			
			byte[] data = outstream.toByteArray();
			
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			// conn stays null if opening failed; instanceof is then false and nothing is
			// disconnected.
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).disconnect();
			}
		}
		return bitmap;
	}
	
	
	/**获取jsonString数据，用来捐赠使用，进程会阻塞，直到数据收取完毕，或者抛出异常**/
	public static String getServerStringDonate(String aurl){
		String newAurl;
		// With isHostNet set, the first 'com' in the URL becomes 'net'. The request then runs with
		// a 60-second timeout and saves no file.
		if (isHostNet) {
			newAurl = aurl.replaceFirst("com", "net");
		}else {
			newAurl = aurl;
		}
		String rString = getServerString(newAurl,null,60*1000);
		return rString;
	}
	
	
	/**
	 * Fetches aurl up to twice, pausing 500 ms after each failed try. With isSplit, a reply passes
	 * when splitting it by the regex splitStr gives more than count pieces, so with ',' and count
	 * 2 the reply 'a,b,c' passes. Otherwise a reply passes when it is non-empty and at least count
	 * characters long.
	 */
	public static String getServerString(String aurl,String splitStr,boolean isSplit,int count){
		String rString = "";
		boolean isFail = false;
		for (int i = 0; i < 2; i++) {
			String newAurl;
			if (isHostNet) {
				// While isHostNet is set, both tries use the backup host form.
				newAurl = aurl.replaceFirst("primary.example", "backup.example");
			}else {
				newAurl = aurl;
			}
			rString = getServerString(newAurl);
			
			// When isSplit is false, the reply is '-1' and count is -1, neither test runs. That
			// try is neither accepted nor marked failed, so after two such replies isFail stays
			// false and '-1' is returned.
			if (isSplit) {
				if (rString != null&&!"".equals(rString)&&rString.split(splitStr).length>count) {
					break;
				}
				else {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (i == 1) {
						isFail = true;
					}
				}
				
			}else if (!"-1".equals(rString)||count!=-1) {
				if ((rString != null&&!"".equals(rString))&&rString.length()>=count) {
					break;
				}else {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (i == 1) {
						isFail = true;
					}
				}
			}
		}
		
		String newAurl;
		// After two failed tries, one more request goes to the other host form: the untouched aurl
		// if isHostNet is set, otherwise aurl with its first 'com' turned into 'net'. If that
		// reply passes the same test, here without the empty-string check, isHostNet is flipped so
		// later calls start on the host that answered.
		if (isFail) {
			if (isHostNet) {
				newAurl = aurl;
			}else {
				newAurl = aurl.replaceFirst("com", "net");
			}
			rString = getServerString(newAurl);
			if (isSplit) {
				if (rString != null&&rString.split(splitStr).length>count) {
					isHostNet = !isHostNet;
				}
			}else {
				if ((rString != null)&&rString.length()>=count) {
					isHostNet = !isHostNet;
				}
			}
		}
		

		return rString;
	}
	
	
	/**
	 * 获取非图片的jsonString数据，进程会阻塞，直到数据收取完毕，或者抛出异常
	 * @param aUrl
	 * @param savePath 下载内容保存的文件路径，如无需要直接设置为null
	 * */
	public static String getServerString(String aUrl,String savePath, int timeOut){
		// Returns '' when weaveUrl cannot build a URL and null when the request or read throws;
		// otherwise it returns the body decoded as UTF-8.
		String rsString = "";
		LogInfo.LogOut("request:  "+aUrl.toString());
		URL requestUrl = weaveUrl(aUrl);
		HttpURLConnection request = null;
		DataInputStream dStream = null;
		FileOutputStream fos = null;
		if (requestUrl != null) {
			try {	
				
				String defaultHost = Proxy.getDefaultHost();
				
				if (isWifi()) {
					request = (HttpURLConnection) requestUrl.openConnection();
				}else {
					if (defaultHost != null) {	
						java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(Proxy.getDefaultHost(),
								Proxy.getDefaultPort())); // 设置代理
						request = (HttpURLConnection) requestUrl.openConnection(proxy);
						
						
					} else {
						request = (HttpURLConnection) requestUrl.openConnection();
					}
				
				}
				request.setRequestProperty("Accept", "*/*");
				request.setRequestProperty("Accept-Language", "zh-cn");
				request.setRequestProperty("Accept-Encoding", "");
				
				/**请链接上设置***/
				request.setConnectTimeout(timeOut);	
				request.setAllowUserInteraction(false);
				// Sent as a POST with no body written; timeOut, in milliseconds, bounds both
				// connecting and reading.
				request.setRequestMethod("POST");  
				request.setDoInput(true);  
				request.setDoOutput(true);
				request.setReadTimeout(timeOut);
				request.connect();
				int contentLength = request.getContentLength();
				LogInfo.LogOut("getContentLength()="+contentLength);
				dStream = new DataInputStream(request.getInputStream());
				ByteArrayOutputStream buff = new ByteArrayOutputStream();
				byte[] byteBuff = new byte[512];
				int readCount = 0;
				while ((readCount = dStream.read(byteBuff,0,byteBuff.length))>0) {
					buff.write(byteBuff,0,readCount);
				}
					//End of  while (...
				byteBuff = buff.toByteArray();
				rsString = new String(byteBuff,"utf8");
				// Removes carriage returns, then the two-character text backslash-r, from the
				// decoded string.
				rsString = rsString.replaceAll("\\r", "");
				rsString = rsString.replaceAll("\\\\r", "");
				// The file receives the raw bytes from before the carriage-return removal. It is
				// written only when it does not exist yet, so an existing file is left unchanged.
				if (savePath != null) {
					File  file = new File(savePath);
					if(!file.exists()){
						file.createNewFile();
						fos = new FileOutputStream(file);
						fos.write(byteBuff);
						fos.close();
					}
				}
				dStream.close();
				
			} catch (Exception e) {
				e.printStackTrace();
				rsString = null;
				LogInfo.LogOut("dataException:"+e.getMessage());
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				try {
					if (dStream != null) {
						dStream.close();
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				if (request != null) {
					request.disconnect();
				}
			}
			LogInfo.LogOut("return   "+rsString);
		}
		return rsString;		
		
	}
	
	/**
	 * 
	 * @param aUrl
	 * @param savePath 下载内容保存的文件路径
	 */
	public static String getServerString(String aUrl,String savePath) {
		
		// Same as the three-argument form with a 30-second timeout.
		return getServerString(aUrl,savePath,30*1000);
	}
	public static String getServerString(String aUrl) {
		
		// 30-second timeout and no file saved.
		return getServerString(aUrl,null,30*1000);
	}
	
	
public static boolean isWifi(){
		
		// Uses the first non-null context among the three application holders, in this order.
		Context context = Application.application;
		if (context == null) {
			context = PlayApplication.pApplication;
		}
		if (context == null) {
			context = SpaceActivity.application;
		}
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// wifi
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();

		// Only the Wi-Fi network's state is checked, and it must be exactly CONNECTED.
		if (wifi == NetworkInfo.State.CONNECTED) {
			LogInfo.LogOut("isWifi=true");
			return true;
		} else {
			LogInfo.LogOut("isWifi=false");
			return false;
		}
	
	}
	public static int getFileLength(String urlString){
		String defaultHost = Proxy.getDefaultHost();
		HttpURLConnection cn = null;
		// Stays -1 when every try fails or throws; getContentLength also gives -1 when the server
		// sends no length.
		int filelength = -1;
		try {
			// 最多尝试3次，直到取得有效的文件长度
			for (int i = 0; i < 3; i++) {
				// The previous try's connection is closed before a new one opens.
				if (cn != null) {
					cn.disconnect();
				}
				if (isWifi()) {
					cn = (HttpURLConnection) new URL(Configs.serverUrl(urlString)).openConnection();
				}else {
					if (defaultHost != null) {	
						java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(Proxy.getDefaultHost(),
								Proxy.getDefaultPort())); // 设置代理
						cn = (HttpURLConnection) new URL(Configs.serverUrl(urlString)).openConnection(proxy);
						
					} else {
						cn = (HttpURLConnection) new URL(Configs.serverUrl(urlString)).openConnection();
					}
				}
				// An exception on any try ends all remaining tries.
				cn.connect();
				filelength = cn.getContentLength();
				if (filelength > 0) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				cn.disconnect();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		
		}
		return filelength;
	}

	
}
