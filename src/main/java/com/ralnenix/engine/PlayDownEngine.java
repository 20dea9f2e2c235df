/*
 * Downloads the current track of the application's model into tmp.dat, split into fixed cells of
 * 8192 bytes when isMAC is set, otherwise 16384. An AsynDown task reads one cell at a time into
 * cellData and writes it at offset cell size × index. It then marks cellStatus and reports the
 * byte position through manager.onDowning. seekTo turns a percentage into a restart at the first
 * missing cell, using an HTTP Range request. Only one task is kept in down, and the old one is
 * stopped before a new one starts.
 */
package com.ralnenix.engine;

import android.net.Proxy;
import android.os.AsyncTask;

import com.ralnenix.Utils.HttpUtils;
import com.ralnenix.Utils.LogInfo;
import com.ralnenix.model.DownModel;
import com.ralnenix.player.Configs;
import com.ralnenix.player.PlayApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

public class PlayDownEngine{
	
	PlayApplication manager;
	String iFileTempPath;
	AsynDown down = null;
	/**
	 * Its length is the cell size used for every offset and count, and it is also the read buffer
	 * shared by each task.
	 */
	public byte[] cellData;//每片的内容
	/**
	 * getFileAndLength creates it, so seekTo relies on a download having first started from cell
	 * 0.
	 */
	public boolean[] cellStatus;
	int cellNumber = 0;//片数
	boolean isError = false;
	
	public PlayDownEngine(PlayApplication pManager) {
		manager = pManager;
	}
	// 开始下载
	public boolean startDown(boolean isMAC) {
		
		if(!com.ralnenix.Utils.Utils.isSDCardFree()){
			manager.handler.sendEmptyMessage(13);
			return false;
		}
		
		if (isMAC)
			cellData = new byte[8192];
		else
			cellData = new byte[16384];// 限制缓存大小
		// The temp file is deleted and recreated empty on every start, before deciding whether to
		// reuse the task.
		iFileTempPath = Configs.tlcyMusicPath+"tmp.dat";
		final File file = new File(iFileTempPath);
		if(file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If the task's id+url string equals the model's, seekTo(0) runs instead of a new task.
		// Otherwise any unfinished task is stopped and a fresh one starts at cell 0.
		if (down != null&&(manager.model.id+manager.model.url).equals(down.getIdAndUrl())){//继续上次停止，不必新建
			seekTo(0);
		} else {
			// 下载前先停掉正在工作的
			if(down != null && !down.isFinished()) {
				down.stop();
				down = null;
			}
			down = new AsynDown();
			down.execute(0);
		}
		try {
			manager.mService.todo(12);
		} catch (Exception e) {
			e.printStackTrace();
		}
		isError = false;
		return true;
	}

	public void seekTo(int per) {
		// Example: with 3 cells, per 50 gives aimCell 1, while per 100 gives 3, which is past the
		// array and returns.
		int aimCell = cellNumber * per / 100;
		if(aimCell >= this.cellStatus.length) return;
		//判断目标缓存是否已下载，否则从此片开始下载
		int firstCellToDown = aimCell;
		// Picks the first unfinished cell at or after aimCell. If all of those are done, it ends
		// on the last cell.
		for(int i = aimCell; i < this.cellStatus.length; i++){
			if(!cellStatus[i])
			{
				firstCellToDown = i;
				break;
			}
			firstCellToDown = cellNumber-1;
		}
		LogInfo.LogOut("firstCellToDown="+firstCellToDown+"   aimCell="+aimCell);
		
		
		//这一段只做记录，从第一个未下载片计算已下载位置
		if(firstCellToDown < cellNumber - 1 || !cellStatus[firstCellToDown]){
			// Reached unless every cell from aimCell on is written. yetDown is the first
			// unfinished cell from the start, and cell size × yetDown is reported as the
			// contiguous amount, with the old task's total length.
			int yetDown = 0;
			for(int i = 0; i < this.cellStatus.length; i++) {
				if(!cellStatus[i])
				{
					yetDown = i;
					break;
				}
				yetDown = cellNumber-1;
			}
			if(!isError){
				DownModel model = new DownModel();
				model.id = manager.model.id;
				model.position = this.cellData.length * yetDown;
				if(down != null) {
					model.duration = down.getLastDuration();
					}
				manager.onDowning(model);
			}
			if(down != null && !down.isFinished()) {
				down.stop();
				down=null;
			}
			down = new AsynDown();
			down.execute(firstCellToDown);
		}
		isError = false;
	}

	public boolean stopDown() {
		if(down != null && !down.isFinished()) {
			down.stop();
			down = null;
			return true;
		}
		return false;
	}

	class AsynDown extends AsyncTask<Integer, String, String> {

		HttpURLConnection conn;
		File iReadFile;
		InputStream inputStream;
		FileInputStream iReadStream;
		RandomAccessFile outputStream;
		boolean isStop = false;
		DownModel model = new DownModel();

		/**
		 * A start of 0 reads the whole file and learns its length. Any other start requests the
		 * rest from that cell's offset.
		 */
		@Override
		protected String doInBackground(Integer... params) {
			try {
				model.id = manager.model.id;
				model.url[0] = manager.model.url;
				isStop = false;
				int currentCell = params[0];
				int retryFlag = 0;
				// Each connection gets three attempts, and the fourth pass posts message 7 and
				// ends. isStop is checked first, so a stopped task exits without posting.
				if(currentCell == 0) {
					for (int i=0; i<4; i++){
						if(isStop)return null;
						if(i==3) {
							LogInfo.LogOut("getFileAndLength error");
							manager.handler.sendMessage(manager.handler.obtainMessage(7, 1, 1));
							return null;
						}
						if(getFileAndLength(model.url[0]))
							break;
					}
				} else {
					for (int i=0; i<4; i++){
						if(isStop)return null;
						if(i==3) {
							LogInfo.LogOut("getFileFromSeek error");
							manager.handler.sendMessage(manager.handler.obtainMessage(7, 1, 1));
							return null;
						}
						if(getFileFromSeek(cellData.length*currentCell,model.url[0]))
							break;
					}
				}
				if(cellNumber > currentCell){
					for(int i=currentCell; i < cellNumber && !isStop; i++) {
						// Example: 40000 bytes in 16384-byte cells gives 3 cells. The last reads
						// 40000 % 16384 = 7232 bytes and reports 32768 + 7232 = 40000.
						if(i == cellNumber-1) {
							// 最后一片：长度为余数，整除时为整片
							int lastLength = model.duration%cellData.length;
							if(lastLength == 0) lastLength = cellData.length;
							if(readDataToCell(inputStream, lastLength))
								{
								saveDataToFile(i, lastLength);
								if(isStop) return null;
								model.position = cellData.length*i + lastLength;
								manager.onDowning(model);
								retryFlag = 0;
								}
							else {
								LogInfo.LogOut("readDataToCell error cellNumber="+i+"  retryFlag="+retryFlag+" cellNumberTotal="+cellNumber);
								i--;
								retryFlag++;
								}
						} else {
							if(readDataToCell(inputStream, cellData.length))
								{
								saveDataToFile(i, cellData.length);
								if(isStop) return null;
								model.position = cellData.length*(i+1);
								manager.onDowning(model);
								retryFlag = 0;
								}
							else {
								LogInfo.LogOut("readDataToCell error cellNumber="+i+"  retryFlag="+retryFlag+" isStop="+isStop+"  down="+down);
								i--;
								retryFlag++;
								}
						}
						// Any failed read sets retryFlag, so the task sets isError, posts 7 and
						// ends at once. A later seekTo can restart from the first missing cell.
						if(retryFlag > 0) {
							LogInfo.LogOut("readDataToCell error cellNumber="+i+"  retryFlag="+retryFlag+" sendMessage");
							isError = true;
							manager.handler.sendMessage(manager.handler.obtainMessage(7, 1, 1));
							return null;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (outputStream != null) outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) conn.disconnect();
			}
			return null;
		}

		public String getIdAndUrl() {
			return model.id + model.url;
		}

		/**
		 * cancel(true) interrupts the worker thread. isStop is also checked between cells and
		 * after each write, so no progress is reported once stopped.
		 */
		public void stop() {
			isStop = true;
			LogInfo.LogOut("stop  isStop="+isStop+"  down="+down);
			cancel(true);
		}

		public int getLastDuration() {
			return model.duration;
		}

		public boolean isFinished() {
			return (getStatus() == Status.FINISHED);
		}

		/**
		 * Closes the previous connection and opens a new one, using the system default HTTP proxy
		 * when not on Wi-Fi and a proxy host is set. The caller's getInputStream makes the actual
		 * connection.
		 */
		public void getConn(URL requestUrl) {
			if (conn != null)
				conn.disconnect();
			conn = null;
			try {
				if (HttpUtils.isWifi())
					conn = (HttpURLConnection) requestUrl.openConnection();
				else {
					// open connection
					String proxyHost = Proxy.getDefaultHost();
					if (proxyHost != null) {
						java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
								new InetSocketAddress(
										Proxy.getDefaultHost(),
										Proxy.getDefaultPort()));
						conn = (HttpURLConnection) requestUrl
								.openConnection(proxy);
					} else {
						conn = (HttpURLConnection) requestUrl.openConnection();
					}
				}
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				conn.setRequestProperty("Accept", "*/*");
				conn.setRequestProperty("Accept-Language", "zh-cn");
				conn.setRequestProperty("Accept-Encoding", "");
				conn.setRequestProperty("User-Agent", "Android; Linux 2.6; Webkit");
				if (inputStream != null)
					inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Content length becomes model.duration, and cellNumber is its ceiling division by the
		 * cell size: 32769 bytes in 16384-byte cells gives 3. Any exception returns false without
		 * logging.
		 */
		public boolean getFileAndLength(String url) {
			try {
				URL requestUrl = new URL(Configs.serverUrl(url));
				getConn(requestUrl);
				inputStream = conn.getInputStream();
				model.duration = conn.getContentLength();
				cellNumber = model.duration / cellData.length;
				cellNumber = model.duration % cellData.length == 0 ? cellNumber:cellNumber+1;
				cellStatus = new boolean[cellNumber];
				LogInfo.LogOut("getFileLengthAndHead.filelength="+model.duration);
				buildEmptyFile();
				LogInfo.LogOut("getFileLengthAndHead.buildEmptyFile.cellnumber="+cellNumber);
				return true;
			} catch (Exception e) {
			}
			return false;
		}

		/**
		 * Content-Length for a range counts only the remaining bytes, so rangeFrom is added back
		 * to get the full length. The file is reopened without rebuilding, keeping earlier cells.
		 */
		public boolean getFileFromSeek(int rangeFrom, String url) {
			try {
				URL requestUrl = new URL(Configs.serverUrl(url));
				getConn(requestUrl);
				conn.setRequestProperty("Range", "bytes="+rangeFrom+"-");
				inputStream = conn.getInputStream();
				outputStream =new RandomAccessFile(new File(iFileTempPath), "rws");
				LogInfo.LogOut("getFileFromSeek.filelength="+conn.getContentLength()+"  rangeFrom="+rangeFrom);
				model.duration = conn.getContentLength() + rangeFrom;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		/**
		 * Fills the file with cellNumber-1 copies of cellData plus the remainder, then reopens it
		 * in rws mode, where every write reaches storage synchronously.
		 */
		public void buildEmptyFile() {
			try {
				FileOutputStream outputStreamFile = new FileOutputStream(new File(iFileTempPath));
				for (int i = 0; i < cellNumber - 1; i++) {
					outputStreamFile.write(cellData);
				}
				outputStreamFile.write(cellData, 0, model.duration%cellData.length);
				outputStreamFile.close();
				if(outputStream != null) {
					outputStream.close();
					outputStream = null;
					LogInfo.LogOut("buildEmptyFile.outputStream=null");
				}
				outputStream = new RandomAccessFile(new File(iFileTempPath), "rws");
				LogInfo.LogOut("buildEmptyFile.outputStream="+outputStream);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Loops because read may return fewer bytes than asked. Returns true only when exactly
		 * dataLength bytes fill cellData from offset 0.
		 */
		public boolean readDataToCell(InputStream inputStream, int dataLength) {
			int readLength = 0, readLengthOnce;
			try {
				while (readLength != dataLength) {
					readLengthOnce = inputStream.read(cellData, readLength, dataLength-readLength);
					if(readLengthOnce == -1)
						break;
					readLength += readLengthOnce;
				}
				if(readLength == dataLength)
					return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		/**
		 * Parameter cellNumber is the cell index and hides the count field. The flag is set only
		 * after seek and write succeed.
		 */
		public void saveDataToFile(int cellNumber, int dataLength) {
			try {
				outputStream.seek(cellData.length * cellNumber);
				outputStream.write(cellData , 0 , dataLength);
				cellStatus[cellNumber] = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
