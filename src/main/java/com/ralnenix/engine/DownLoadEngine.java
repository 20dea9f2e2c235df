/*
 * Runs one HTTP download at a time on an AsyncTask and reports to a DownloadManager through
 * handler messages. start checks storage and launches DownTask. The task resumes from a per-model
 * .tmp file with a Range request and appends fixed-size chunks to it. When the byte count reaches
 * the total from Content-Range, it renames the file to its final name. Type 3 models are fetched
 * as up to three consecutive parts whose sizes build up in basePosition. stop sets a flag the task
 * polls between steps; completion is reported from onPostExecute.
 */
package com.ralnenix.engine;

import android.net.Proxy;
import android.os.AsyncTask;

import com.ralnenix.Utils.HttpUtils;
import com.ralnenix.Utils.Json;
import com.ralnenix.Utils.LogInfo;
import com.ralnenix.Utils.Utils;
import com.ralnenix.manager.DownloadManager;
import com.ralnenix.model.DownModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownLoadEngine {
	/**
	 * Chunk size read from the connection and appended per write, 8192 bytes.
	 */
	private final int MAX_LENGTH = 8 * 1024;
	DownloadManager manager;
	DownModel model;
	public DownTask downTask = null;

	boolean isDowning = false;

	public DownLoadEngine(DownloadManager manager) {
		this.manager = manager;
	}

	public boolean isDowing() {
		return isDowning;
	}

	public DownModel getDowing() {
		return model;
	}

	/**
	 * Compares by reference, so only the object passed to start matches.
	 */
	public boolean isDowing(DownModel model) {
		return model == this.model;
	}

	/**
	 * With no free space the manager is told and nothing starts. A null first URL skips the task
	 * and sends message 0 with the model at once.
	 */
	public void start(DownModel model) {
		if (!Utils.isSDCardFree()) {
			manager.onSdcardFull();
			return;
		}
		isDowning = true;
		this.model = model;
		if (model.url[0] == null) {
			manager.sendMessage(manager.obtainMessage(0, this.model));
		} else {
			downTask = new DownTask();
			downTask.execute();
		}
	}

	/**
	 * Clearing model matters to the task, which reads this outer field; onPostExecute checks it
	 * for null.
	 */
	public void stop() {
		isDowning = false;
		model = null;
		if (null != downTask) {
			downTask.stop();
			downTask = null;
		}
	}

	class DownTask extends AsyncTask<Void, Void, Void> {
		HttpURLConnection conn;
		InputStream inputStream;
		FileOutputStream iWriteStream;
		File tmpFile;
		boolean isStop = false;
		byte data[] = new byte[MAX_LENGTH];
		/**
		 * Bytes held by finished earlier parts of a type 3 download, added to the current part's
		 * count to form model.position.
		 */
		long basePosition = 0;

		@Override
		protected Void doInBackground(Void... params) {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			try {
				int curFlag = 0;
				// Resume point: if part 0's final file exists, work starts at part 1, or at part 2
				// if part 1 also exists, and their lengths seed basePosition.
				if (model.type == 3) {
					File tmpMP3_0File = new File(Configs.tlcyMusicPath + model.id + "_" + 0 + "." + Utils.buildFileType(model.url[0]));
					if (tmpMP3_0File.exists()) {
						curFlag = 1;
						basePosition = tmpMP3_0File.length();
						File tmpMP3_1File = new File(Configs.tlcyMusicPath + model.id + "_" + 1 + "." + Utils.buildFileType(model.url[1]));
						if (tmpMP3_1File.exists()) {
							curFlag = 2;
							basePosition += tmpMP3_1File.length();
						}
					}
					// keep downloading the next part while the previous one completed
					for (int i = curFlag; i < model.url.length && model.url[i] != null && !isStop; i++) {
						if (getFile(i) != -1) {
							break;
						}
					}
				} else {
					getFile(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (iWriteStream != null) {
						iWriteStream.close();
						iWriteStream = null;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * Returns -1 once the part is complete and renamed, -2 on HTTP 403, otherwise the bytes
		 * held so far. Example: a 3000-byte tmp file sends Range bytes=3000-; if Content-Range
		 * gives a total of 5000, chunks are read until curSize reaches 5000.
		 */
		public int getFile(int type) {
			int curSize = 0;
			int allSize = 0;
			try {
				tmpFile = new File(Configs.tlcyMusicPath + model.id + "_" + model.type + ".tmp");
				if (tmpFile.exists()) {
					curSize = (int) tmpFile.length();
				} else {
					curSize = 0;
				}
				// Up to three tries to get a positive total; a 416 reply deletes the tmp file and
				// restarts the count at zero.
				for (int i = 0; i < 3; i++) {
					if (isStop)
						return curSize;
					try {
						URL u = new URL(Configs.serverUrl(model.url[type]));
						getConn(u);
						conn.setRequestProperty("Range", "bytes=" + curSize + "-");
						int code = conn.getResponseCode();
						LogInfo.LogOut("code : " + code);
						if (code == 416) {
							tmpFile.delete();
							curSize = 0;
						}
						if (code == 403) {
							return -2;
						}
						inputStream = conn.getInputStream();
						String strContent_Range = conn.getHeaderField("Content-Range");
						if (isStop)
							return curSize;
						allSize = parseLength(strContent_Range);
						if (allSize > 0)
							break;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (isStop)
					return curSize;
				// No usable total after the tries: message 7 is sent and the partial size
				// returned.
				if (allSize == 0) {
					manager.sendMessage(manager.obtainMessage(7, model));
					return curSize;
				}
				if (isStop)
					return curSize;
				int result = 0;
				if (model.type != 3) {
					model.duration = allSize;
				}
				manager.sendMessage(manager.obtainMessage(5, model));
				// retryTimes counts reads in a row that returned nothing; progress resets it, and
				// the third empty read sends message 7 and ends the loop.
				for (int retryTimes = 0; curSize < allSize;) {
					if (!isStop) {
						result = getData(0, MAX_LENGTH);
						if (result > 0) {
							retryTimes = 0;
							curSize += result;
							if (isStop)
								return curSize;
							// Position spans parts: with part 0's 4000 bytes in basePosition and
							// 1500 read of part 1, it is 5500.
							model.position = (int) (basePosition + curSize);
							boolean useByte = saveToFile(result);
							// Any write failure is treated as a full card.
							if (!useByte) {
								manager.onSdcardFull();
								break;
							}
							if (isStop)
								return curSize;
							manager.sendMessage(manager.obtainMessage(6, model));
							continue;
						} else if (isStop)
							return curSize;
						retryTimes++;
						if (retryTimes > 2) {
							manager.sendMessage(manager.obtainMessage(7, model));
							break;
						}
					} else {
						return curSize;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The append stream is closed before renaming so every byte is in the file. Single
			// files take year and genre from the ID3v1 tag; for type 3 the last part sets duration
			// to the total position.
			if (curSize == allSize) {
				try {
					iWriteStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				iWriteStream = null;
				String t = null;
				if (model.type == 3) {
					basePosition += curSize;
					t = Configs.tlcyMusicPath + model.id + "_" + type + "." + Utils.buildFileType(model.url[type]);
					if (type == model.url.length - 1 || model.url[type + 1] == null) {
						model.duration = model.position;
					}
				} else {
					t = Configs.tlcyMusicPath + model.id + "." + Utils.buildFileType(model.url[type]);
					model.year = Utils.getId3V1Year(tmpFile);
					model.style = Utils.getId3V1Genre(tmpFile);
				}
				tmpFile.renameTo(new File(t));
				curSize = -1;
			}
			return curSize;
		}

		/**
		 * Asks the server for cover URLs, downloads them and records the local paths; if the query
		 * fails, the path list stays empty and nothing is stored.
		 */
		public int getCovers(String id) {
			Application.userManager.checkUser();
			ArrayList<String> covers = new ArrayList<String>();
			Json json = new Json(0);
			json.put("id", id);
			json.put("picture", 1);
			String params = "/tlcy/content/program.action" + json.toString();
			String result = HttpUtils.getServerString(Configs.HostNameTest[8] + params);
			LogInfo.LogOut("getCovers result : " + result);
			ArrayList<String> urls = parsCover(result);
			covers = urls == null ? covers : downCovers(urls);
			manager.DB.onSaveCovers(id, covers);
			return 1;
		}

		private ArrayList<String> downCovers(ArrayList<String> urls) {
			ArrayList<String> covers = new ArrayList<String>();
			// isOnlyLocation is checked before each image, so switching it on skips the rest.
			// Files are saved as id_i.jpg in the cache directory, replacing older ones, and a path
			// is kept only when bytes were read.
			for (int i = 0; i < urls.size() && !Application.settingManager.isOnlyLocation(); i++) {
				String url = urls.get(i);
				InputStream in = null;
				FileOutputStream out = null;
				try {
					LogInfo.LogOut("initPostersImage.url : " + url);
					URL imageUrl = new URL(Configs.serverUrl(url));
					URLConnection conn = imageUrl.openConnection();
					conn.setConnectTimeout(5 * 1000);
					conn.connect();
					in = conn.getInputStream();

					String path = Configs.tlcyCachePath;
					File dir = new File(path);
					if (!dir.exists()) {
						dir.mkdir();
					}
					String name = model.id + "_" + i + ".jpg";
					File file = new File(dir, name);
					if (file.exists()) {
						file.delete();
					}
					file.createNewFile();
					out = new FileOutputStream(file);
					byte[] bytes = getData(in);
					if (bytes != null && bytes.length > 0) {
						out.write(bytes);
						out.flush();
						String cover = path + name;
						covers.add(cover);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (in != null) {
							in.close();
						}
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return covers;
		}

		/**
		 * Reads the whole stream in 1 KB steps; a failed read yields null.
		 */
		public byte[] getData(InputStream inStream) {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			// 创建存放输入流数据的缓冲区
			byte[] buffer = new byte[1024];
			int len = -1;
			try {
				while ((len = inStream.read(buffer, 0, buffer.length)) != -1) {
					// 将buffer中的指定长度数据写入到输出流中 参数1:buffer 从0开始 参数2:len 长度
					outStream.write(buffer, 0, len);
				}
				return outStream.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Null for a null reply, a result of 0 or any parse error; otherwise the url of each image
		 * entry, in order.
		 */
		private ArrayList<String> parsCover(String result) {
			ArrayList<String> urls = null;
			if (result != null) {
				try {
					urls = new ArrayList<String>();
					JSONObject re = new JSONObject(new String(result.getBytes("UTF-8"), "UTF-8"));
					LogInfo.LogOut("parsCover.result : " + result);
					int iResult = re.getInt("result");
					if (iResult == 0)
						return null;
					JSONArray picture = re.getJSONArray("image");
					for (int i = 0; i < picture.length(); i++) {
						JSONObject coverObj = picture.getJSONObject(i);
						String url = coverObj.getString("url");
						urls.add(url);
					}
				} catch (Exception e) {
					e.printStackTrace();
					urls = null;
				}
			}
			return urls;
		}

		/**
		 * Keeps the text after the slash: bytes 1000-4999/5000 gives 5000. A null header or a
		 * total such as * gives 0.
		 */
		private int parseLength(String strContent_Range) {
			int filelength = 0;
			try {
				int i1 = strContent_Range.indexOf(" ");
				strContent_Range = strContent_Range.substring(i1 + 1);
				strContent_Range = strContent_Range.substring(strContent_Range.indexOf("-") + 1);
				strContent_Range = strContent_Range.substring(strContent_Range.indexOf("/") + 1);
				filelength = Integer.parseInt(strContent_Range);
			} catch (Exception e) {
				e.printStackTrace();
				filelength = 0;
			}
			return filelength;
		}

		/**
		 * Opens the tmp file in append mode on first use and reuses that stream, so resumed data
		 * follows the existing bytes.
		 */
		public boolean saveToFile(int dataLength) {
			try {
				if (iWriteStream == null) {
					iWriteStream = new FileOutputStream(tmpFile, true);
				}
				iWriteStream.write(data, 0, dataLength);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		/**
		 * Message 8 goes out only when the task was not stopped and position has reached a nonzero
		 * duration, meaning the single file or last part is done.
		 */
		@Override
		protected void onPostExecute(Void result) {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!isStop && model != null && model.duration != 0 && model.position == model.duration) {
				manager.sendMessage(manager.obtainMessage(8, model));
			}
		}

		@Override
		protected void onCancelled() {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public boolean isFinished() {
			return getStatus() == AsyncTask.Status.FINISHED;
		}

		/**
		 * The flag is what the loops poll; cancel(true) makes AsyncTask call onCancelled instead
		 * of onPostExecute.
		 */
		public void stop() {
			isStop = true;
			super.cancel(true);
		}

		/**
		 * Fills data from offset curSize until sumSize bytes are held or the stream ends or fails,
		 * so the result may be short, and 0 when nothing remained.
		 */
		public int getData(int curSize, int sumSize) {
			int readLength = curSize;
			for (int r = 0; readLength != sumSize;) {
				try {
					r = inputStream.read(data, readLength, sumSize - readLength);
					if (r == -1) {
						break;
					} else {
						readLength += r;
						continue;
					}
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			return readLength;
		}

		/**
		 * Replaces any earlier connection. Off Wi-Fi the system default proxy is used when one is
		 * set, and the previous response stream is closed so only one stays open.
		 */
		public void getConn(URL url) {
			if (this.conn != null) {
				this.conn.disconnect();
			}
			this.conn = null;
			try {
				if (HttpUtils.isWifi()) {
					this.conn = (HttpURLConnection) url.openConnection();
				} else {
					String proxy = Proxy.getDefaultHost();
					if (proxy != null) {
						java.net.Proxy p = new java.net.Proxy(
								java.net.Proxy.Type.HTTP,
								new InetSocketAddress(Proxy.getDefaultHost(),
										Proxy.getDefaultPort()));
						this.conn = (HttpURLConnection) url.openConnection(p);
					} else {
						this.conn = (HttpURLConnection) url.openConnection();
					}
				}
				this.conn.setConnectTimeout(30000);
				this.conn.setReadTimeout(30000);
				this.conn.setRequestProperty("Accept", "*/*");
				this.conn.setRequestProperty("Accept-Language", "zh-cn");
				this.conn.setRequestProperty("Accept-Encoding", "");
				this.conn.setRequestProperty("User-Agent", "Android; Linux 2.6; Webkit");
				if (this.inputStream != null) {
					this.inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
