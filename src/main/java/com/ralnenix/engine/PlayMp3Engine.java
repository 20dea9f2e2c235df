/*
 * Plays an MP3 file that is either complete or still being written by a download: it decodes the
 * file block by block into PCM and writes that to an AudioTrack. start(), or download progress in
 * onDowning(), prepares the decoder, track and buffers through DecoderInit(). After that,
 * DecodeAndPlay() runs the read-decode-write loop under manager.lock and reports progress,
 * buffering and end of playback as handler messages. With USE_TOW_THREAD set, the decode loop
 * copies PCM into three rotating buffers through initData(), and a separate Play thread writes
 * each full buffer in turn; the two share the io_ flags, fill counts, stat and pc. Seeks are
 * stored as a pending byte offset and applied by the decode loop, which reopens the file and makes
 * the writer drop its buffers; manager must be set before any of this runs.
 */
package com.ralnenix.engine;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Binder;
import android.os.IBinder;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.Utils.Utils;
import com.ralnenix.equa.Equalizer;
import com.ralnenix.model.DownModel;
import com.ralnenix.mp3.MP3;
import com.ralnenix.mp3.Mp3Info;
import com.ralnenix.player.Configs;
import com.ralnenix.player.PlayApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 播放MP3引擎
 */
public class PlayMp3Engine extends Service implements PlayEngine {
	/** 服务播控接口 */
	public class ListenBinder extends Binder {
		public PlayMp3Engine getService() {
			return PlayMp3Engine.this;
		}
	}

	/**
	 * 是否开启双线程读写，true为采用双线程异步写音频流，false不采用双线程异步写音频流
	 */
	public static boolean USE_TOW_THREAD = true;
	/** 异步双线程写音频流缓冲区大小的倍数,默认值为5 */
	public static int param = 5;
	/** 音频输出 */
	AudioTrack iAudioTrack;
	/** 压缩mp3文件 */
	File iReadFile;
	/** 输入流 */
	FileInputStream iReadStream;
	/** 解码输入buf */
	byte[] iMp3Buf;
	/** 解码输出buf */
	byte[] iPcmBuf;
	/** 均衡buf */
	byte[] iEquaBuf;
	/** 管理器引用 */
	PlayApplication manager;
	/** 下载临时文件地址 */
	String iFileTempPath;
	/** mp3文件信息 */
	public Mp3Info mp3Info;
	/** 已接收的文件长度 */
	long iFileRecvLength;
	/** 待跳转的文件位置 */
	int seekTo = 0; // 用于快进快退
	/** 用户拖动后待解码线程执行的跳转 */
	private volatile boolean userSeek = false;
	/**
	 * Scale applied to the track's maximum volume on both channels; start() and onDowning()
	 * reapply it whenever a new track is built.
	 */
	float volume = 1.0f;
	int retryFlag = 0;

	/** 已播放文件长度 */
	int iFileReaded = 0;
	/** 文件的时间长度 */
	int iTimelength = 0;
	/** 文件总长 */
	int iFileLength = 0;
	/** 是否用户拖动 **/
	boolean bySeek = false;// 是否快进，true快进，false继续播放
	/**
	 * Set by DecoderInit() when no usable header is found; start() and onDowning() then do not
	 * start the track.
	 */
	boolean isOther = false;// 非MP3文件变量，用于处理非标准MP3文件，true非法文件，false为合法文件
	/**
	 * Within this class only its length (16 KB) is read, as the least amount of downloaded data
	 * DecodeAndPlay() needs before decoding.
	 */
	public byte[] cellData = new byte[1024 * 16];
	// 解码器
	MP3 iMp3decode = null;
	// 剩余数据
	byte[] ptr = null;
	/** 均衡器 */
	Equalizer EqualizerSlider = Equalizer.getSingleInstance(); // 均衡声音控制器

	/* 分界缓冲区 */
	/* 将缓冲区分成三块，轮流写入AudioTrack */
	int buff_length = Mp3Info.getMinBufSize() * 10;
	/**
	 * DecoderInit() replaces these with arrays of getPcmBufSize() times param bytes, e.g. a PCM
	 * size of 4000 with param 5 gives 20000.
	 */
	byte[] buff_01 = new byte[buff_length];
	byte[] buff_02 = new byte[buff_length];
	byte[] buff_03 = new byte[buff_length];
	byte[] rests = new byte[buff_length];
	int rest_len = 0;
	/**
	 * Current writer thread; a new one is started on each DecodeAndPlay() run and dropped by
	 * stopPlayThread().
	 */
	Play play;
	// 双线程内部才需的变量
	boolean io_01 = false;
	/**
	 * io_01 to io_03 are true while the matching buffer is full and waiting; initData() sets them
	 * and Play clears them after writing.
	 */
	boolean io_02 = false;
	boolean io_03 = false;

	/**
	 * Bytes copied so far into each buffer; a buffer is marked full when its count reaches
	 * buff_length.
	 */
	int count_01 = 0;
	int count_02 = 0;
	int count_03 = 0;
	/**
	 * Running total of bytes handed to the track; seekTo() restarts it at the byte offset times 8
	 * and initAllStat() clears it.
	 */
	long count = 0;

	/**
	 * Cycles 1, 2, 3, so the writer keeps the order in which initData() filled the buffers.
	 */
	int pc = 1;// 下一个要写入AudioTrack的缓冲区
	/**
	 * Position in the current PCM chunk already copied by initData(); nonzero means part of that
	 * chunk still waits for a free buffer.
	 */
	int index = 0;

	/**
	 * Forces at least one pass of the initData() loop; cleared once the last bytes of a chunk are
	 * copied.
	 */
	boolean isCircle = true;

	/**
	 * stat is the buffer initData() is filling; lastStat is the one before it in the 1, 2, 3 cycle
	 * and gates the switch to the next buffer.
	 */
	int lastStat = 3, stat = 0;
	long tt = 0;

	/**
	 * Writer thread for the two-thread mode: it never calls the decoder, only takes full buffers
	 * and writes each whole, buff_length bytes per AudioTrack.write call.
	 */
	private class Play extends Thread {

		/**
		 * Time of the last progress message, keeping them at least 300 ms apart.
		 */
		long timeTemp = 0;
		volatile boolean stopped = false;

		@Override
		public void run() {
			// Gives the writer a higher scheduling priority than a default thread so writes keep
			// pace with the track.
			android.os.Process.setThreadPriority(-8);
			// Runs until interrupt() marks it stopped, flag is set or stop() clears the track.
			while (!stopped && !flag && iAudioTrack != null) {
				try {
					// After a seek the pause lets the decode loop leave initData(); then all
					// buffers are emptied so no audio from before the seek is written.
					if (bySeek) {
						Thread.sleep(200);
						initAllStat();
						bySeek = false;
					}

					if (io_01 || io_02 || io_03) {
						// When manager.state is 4, full buffers stay unwritten and the thread
						// falls through to the sleep.
						if (manager.state != 4) {

							// Only the buffer pc points to is written, and only once full; if it
							// is not ready, this pass writes nothing even when another buffer is
							// full.
							if (io_01 && !flag && (pc == 1) && !bySeek) {
								iAudioTrack.write(buff_01, 0, buff_01.length);

								count += count_01;
								count_01 = 0;
								pc = 2;
								io_01 = false;
							} else if (io_02 && !flag && (pc == 2) && !bySeek) {
								iAudioTrack.write(buff_02, 0, buff_02.length);

								count += count_02;
								count_02 = 0;
								pc = 3;
								io_02 = false;
							} else if (io_03 && !flag && (pc == 3) && !bySeek) {
								iAudioTrack.write(buff_03, 0, buff_03.length);

								count += count_03;
								count_03 = 0;
								pc = 1;
								io_03 = false;
							}

							if (manager.state == 3
									&& Math.abs(System.currentTimeMillis()
											- timeTemp) > 300 && !flag) {
								timeTemp = System.currentTimeMillis();
								if (manager.handler.hasMessages(101)) {
									manager.handler
											.removeMessages(101);
								}
								// Progress in seconds is the byte offset times 8 over getBsRate(),
								// e.g. 1600000 bytes at 128000 gives 100.
								int second = iFileReaded * 8
										/ mp3Info.getBsRate();
								manager.handler.sendMessage(manager.handler.obtainMessage(101, second, 0));
							}

							// Skips the sleep so full buffers are written back to back.
							continue;
						}
					}

					// Nothing writable: waits for initData() to fill a buffer.
					Thread.sleep(50);

				} catch (Exception e1) {
				}
			}
			super.run();
		}

		@Override
		public void interrupt() {
			// stopped and flag are set before the interrupt, so this writer loop sees it and stops
			// writing, even after flag is reset for the next writer.
			stopped = true;
			flag = true;
			super.interrupt();
			initAllStat();
		}
	}

	/**
	 * Returns the handoff state to its start: nothing filled or pending, and filling and writing
	 * both begin at buffer 1.
	 */
	void initAllStat() {
		flag = false;
		io_01 = io_02 = io_03 = false;
		count_01 = count_02 = count_03 = 0;
		count = 0;

		stat = 1;
		lastStat = 3;
		pc = 1;
	}

	/** 播放线程停止标记位 */
	boolean flag = false;

	/**
	 * Copies len bytes of PCM into the rotating buffers, marking each full as it reaches
	 * buff_length and moving to the next. It sleeps 100 ms at a time while all three are full and
	 * returns early once a seek is flagged. Example with buff_length 10000, count_01 at 7000 and a
	 * 4608-byte chunk: 3000 bytes complete buffer 1, which is marked full as stat moves to 2, then
	 * the other 1608 go into buffer 2 and the call returns.
	 */
	private void initData(byte[] pcm, int len) throws InterruptedException {
		isCircle = true;
		while ((index != 0 || isCircle) && !bySeek) {
			if (io_01 && io_02 && io_03) {
				Thread.sleep(100);
				continue;
			}

			// If the buffer at stat is still full, no branch copies and the loop repeats without
			// sleeping until the writer frees it.
			if (!io_01 && stat == 1) {
				// More left than fits: fill the buffer to its end and keep index for the rest;
				// otherwise copy the rest and finish the chunk.
				if ((len - index) > (buff_length - count_01)) {
					System.arraycopy(pcm, index, buff_01, count_01,
							buff_length - count_01);
					index += buff_length - count_01;
					count_01 += buff_length - count_01;
				} else {
					System.arraycopy(pcm, index, buff_01, count_01, len - index);
					count_01 += len - index;
					index = 0;
					isCircle = false;
				}
				lastStat = 3;
			} else if (!io_02 && stat == 2) {
				if ((len - index) > (buff_length - count_02)) {
					System.arraycopy(pcm, index, buff_02, count_02,
							buff_length - count_02);
					index += buff_length - count_02;
					count_02 += buff_length - count_02;
				} else {
					System.arraycopy(pcm, index, buff_02, count_02, len - index);
					count_02 += len - index;
					index = 0;
					isCircle = false;
				}
				lastStat = 1;
			} else if (!io_03 && stat == 3) {
				if ((len - index) > (buff_length - count_03)) {
					System.arraycopy(pcm, index, buff_03, count_03,
							buff_length - count_03);
					index += buff_length - count_03;
					count_03 += buff_length - count_03;
				} else {
					System.arraycopy(pcm, index, buff_03, count_03, len - index);
					count_03 += len - index;
					index = 0;
					isCircle = false;
				}
				lastStat = 2;
			}

			// lastStat was just set to the previous buffer, so these checks pass right after a
			// copy that completed the buffer at stat.
			if (count_01 >= buff_length && stat == 1 && lastStat == 3) {
				io_01 = true;
				stat = 2;
			}
			if (count_02 >= buff_length && stat == 2 && lastStat == 1) {
				io_02 = true;
				stat = 3;
			}
			if (count_03 >= buff_length && stat == 3 && lastStat == 2) {
				io_03 = true;
				stat = 1;
			}
		}
	}

	/** 解码and播放 */
	@Override
	public void DecodeAndPlay() {

		// Two calls of this method never run at once on the same manager.lock, so the stream and
		// decoder have one driver.
		synchronized (manager.lock) {
			// Set when decoding catches up with the download before the file end; chooses between
			// message 8 and the end-of-play path below.
			boolean isBuffing = false;
			long timeTemp = 0;
			LogInfo.LogOut("DecodeAndPlay.1.  iFileReaded=" + iFileReaded
					+ "  iFileRecvLength=" + iFileRecvLength + "  iFileLength="
					+ iFileLength);
			try {
				int[] plen;
				// 跳转到上次播放地开始播放
				if (seekTo > 0 || userSeek) {
					/** 快进到指定时间 */
					iFileReaded = seekTo;
					// userSeek lets a seek to byte 0 be applied, since seekTo alone would read as
					// no pending seek.
					seekTo();
				}
				// 已接收数据足够时开始解码播放
				if (iFileReaded < iFileRecvLength
						&& iFileRecvLength >= cellData.length
						&& iFileReaded < (iFileRecvLength - Mp3Info
								.getMinBufSize())) {
					// 缓冲完成，播放
					manager.handler.sendEmptyMessage(12);
					// Reached with at least 16 KB received and more than getMinBufSize() bytes
					// past the read position, e.g. 200000 received, 150000 read, minimum 20000.
					LogInfo.LogOut("DecodeAndPlay.2.  iFileReaded="
							+ iFileReaded + "  iFileRecvLength="
							+ iFileRecvLength + "  iFileLength="
							+ iFileLength);
					if (iReadStream != null && USE_TOW_THREAD) {
						// 双线程解码
						try {

							// A writer left from an earlier run is stopped and the buffers reset
							// before a new one starts, so one writer drains them.
							stopPlayThread();
							initAllStat();
							play = new Play();
							play.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					while (iReadStream != null) {
						try {
							// State 4 keeps the stream open and idles until the state changes.
							if (manager.state == 4) {
								Thread.sleep(200);
								continue;
							}
							// 如果进行seekTo操作跳转到正确位置
							if (seekTo > 0 || userSeek) {
								iFileReaded = seekTo;
								seekTo();
							}
							if (manager.state != 3
									|| iAudioTrack == null)
								break;
							// 剩余数据不足时从文件补充
							if (ptr.length < Mp3Info.getMinBufSize()) {
								// Moves the undecoded tail to the front of iMp3Buf and tops up the
								// rest from the file, so the decoder sees a full block.
								System.arraycopy(ptr, 0, iMp3Buf, 0,
										ptr.length);
								int bytes_read = iReadStream
										.read(iMp3Buf, ptr.length,
												iMp3Buf.length
														- ptr.length);
								// 文件尾
								if (bytes_read < iMp3Buf.length
										- ptr.length) {
									for (int i = ptr.length
											+ bytes_read; i < iMp3Buf.length; i++) {
										iMp3Buf[i] = 0;
									}
								}

								// ptr now shares iMp3Buf; the next decode step copies the
								// remainder into a new array before a refill reuses iMp3Buf.
								ptr = iMp3Buf;// 缓冲下一块数据
							}

							// plen[0] is the PCM byte count placed in iPcmBuf and plen[1] the
							// input bytes consumed, negative when no frame was decoded.
							plen = iMp3decode.decode(ptr, iPcmBuf);

							if (plen[1] < 0) {// 解码失败
								LogInfo.LogOut("ret = " + plen[1]
										+ " plen=" + plen[0]
										+ "  bytes_left=" + ptr.length);
								// A failure within getMinBufSize() of the file end is taken as the
								// end of the stream.
								if (iFileReaded >= iFileLength
										- Mp3Info.getMinBufSize()) {
									LogInfo.LogOut("file over break");
									break;// 已到文件末尾
								}
								// Drops getFindFramSkipSize() bytes and advances the read position
								// by the same amount, so the next decode starts further on.
								byte[] tmp = ptr;
								// 未找到帧同步头，跳过一段数据继续查找
								ptr = new byte[tmp.length
										- Mp3Info.getFindFramSkipSize()];
								System.arraycopy(
										tmp,
										Mp3Info.getFindFramSkipSize(),
										ptr,
										0,
										tmp.length
												- Mp3Info
														.getFindFramSkipSize());
								iFileReaded += Mp3Info
										.getFindFramSkipSize();
							} else {
								// Keeps only the bytes past the decoded frame; iFileReaded is the
								// input offset used for progress, seeking and the buffering check.
								byte[] tmp = ptr;
								ptr = new byte[tmp.length - plen[1]];// 剩下的长度
								System.arraycopy(tmp, plen[1], ptr, 0,
										tmp.length - plen[1]);
								iFileReaded += plen[1];
								if (manager.isEqua) {
									EqualizerSlider.EquDoSample(
											iPcmBuf, plen[0],
											mp3Info.getSmpRate(),
											mp3Info.getNumChannels(),
											iEquaBuf);
									if (iAudioTrack != null) {
										if (USE_TOW_THREAD) {
											// This can block while all three buffers are full,
											// which paces decoding to playback.
											initData(iEquaBuf,
													plen[0]);
										} else {
											iAudioTrack.write(iEquaBuf,
													0, plen[0]);
										}
									}
								} else {
									if (iAudioTrack != null) {
										if (USE_TOW_THREAD) {
											initData(iPcmBuf, plen[0]);

										} else {
											iAudioTrack.write(iPcmBuf,
													0, plen[0]);
										}
									}
								}
								// Progress is sent here only without a writer thread, at most
								// every 400 ms; otherwise Play sends it.
								if (!USE_TOW_THREAD) {
									if (manager.state == 3
											&& Math.abs(System
													.currentTimeMillis()
													- timeTemp) > 400) {
										timeTemp = System
												.currentTimeMillis();
										if (manager.handler
												.hasMessages(101)) {
											manager.handler
													.removeMessages(101);
										}
										int second = iFileReaded * 8
												/ mp3Info.getBsRate();
										manager.handler.sendMessage(manager.handler.obtainMessage(101, second, 0));
									}
								}
								// Caught up with the download but not near the end of the file:
								// stop and report buffering so more data can arrive.
								if (manager.state == 3
										&& iFileReaded > (iFileRecvLength - Mp3Info
												.getMinBufSize())
										&& iFileReaded < (iFileLength - Mp3Info
												.getMinBufSize())) {
									isBuffing = true;
									break;
								}
								Thread.sleep(2);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					// Not enough data to start: marks buffering unless the read position is within
					// getMinBufSize() of the file end.
					if (manager.state == 3
							&& iFileReaded > (iFileRecvLength - Mp3Info
									.getMinBufSize())
							&& iFileReaded < (iFileLength - Mp3Info
									.getMinBufSize())) {
						isBuffing = true;
					}
				}
			} catch (Exception io) {
				io.printStackTrace();
			}
			// 播放状态下，需要缓冲则进入缓冲，否则结束播放
			if (manager.state == 3
					&& iAudioTrack != null) {
				// Message 8 reports buffering; otherwise playback is over, so the last partial
				// buffer is written before message 10, the writer stopped and the stream closed.
				if (isBuffing) {
					manager.handler
							.sendEmptyMessage(8);
				} else {
					if (USE_TOW_THREAD) {
						drainPlayBuffers();
					}
					manager.handler
							.sendEmptyMessage(10);
					stopPlayThread();
					try {
						/** 关闭文件流 **/
						if (iReadStream != null) {
							iReadStream.close();
							iReadStream = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
	}
	
	
	/**
	 * Interrupts the writer and forgets it without waiting for it to exit; the interrupt also
	 * resets the shared buffer state.
	 */
	public void stopPlayThread(){
		try {
			if (play != null) {
				play.interrupt();
				play = null;
			}
		} catch (Exception e) {
		}
	}

	/** Waits for the writer to write the full buffers, then writes the last partial buffer. */
	private void drainPlayBuffers() {
		try {
			// Full buffers are left to the writer while it is alive and no seek is pending.
			while ((io_01 || io_02 || io_03) && play != null && play.isAlive()
					&& iAudioTrack != null && !bySeek) {
				Thread.sleep(50);
			}
			AudioTrack track = iAudioTrack;
			if (track == null || bySeek) {
				return;
			}
			// Only the buffer being filled can hold a tail shorter than buff_length; it is written
			// here with its own count.
			if (stat == 1 && !io_01 && count_01 > 0) {
				track.write(buff_01, 0, count_01);
			} else if (stat == 2 && !io_02 && count_02 > 0) {
				track.write(buff_02, 0, count_02);
			} else if (stat == 3 && !io_03 && count_03 > 0) {
				track.write(buff_03, 0, count_03);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaves the field holding the closed stream; both callers assign a new one right after.
	 */
	private void closeReadStream() {
		try {
			if (iReadStream != null) {
				iReadStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 初始化一些数据 **/
	private void DecoderInit() {
		/** mp3文件 */
		iReadFile = new File(iFileTempPath);
		/** 压缩buf */
		iMp3Buf = new byte[Mp3Info.getMainBufSize()];
		/** 输入流 */
		try {
			/** 初始化解码器 **/
			if (iMp3decode == null) {
				iMp3decode = new MP3();
				mp3Info = null;
			} else {
				iMp3decode.Destroy();
				iMp3decode = null;
				mp3Info = null;
				System.gc();
				iMp3decode = new MP3();
			}
			closeReadStream();
			iReadStream = new FileInputStream(iReadFile);
			// Reads the first getMainBufSize() bytes for init() to parse the header from.
			iReadStream.read(iMp3Buf);
			mp3Info = iMp3decode.init(iMp3Buf);
			// 部分文件头不规范直接重新跳过文件整数部分
			GetMp3InfoAgain();
		} catch (IOException io) {
			io.printStackTrace();
		}
		/** 采样率或头长异常则视为非法文件 **/
		if (mp3Info == null
				|| mp3Info.getSmpRate() < 4000 || mp3Info.getSmpRate() > 48000
				|| mp3Info.getHeadSize() < 0) {
			// A sample rate outside 4000 to 48000 or a negative header size marks the file invalid
			// with message 99, leaving the track and buffers as they were.
			isOther = true;
			manager.handler.sendEmptyMessage(99);
		} else {
			LogInfo.LogOut("iStInfo.getSmpRate():" + mp3Info.getSmpRate()
					+ " iStInfo.getMacBufSize():" + Mp3Info.getMainBufSize()
					+ "  ");
			if (iAudioTrack != null) {
				// An earlier track is released before one is made for this file's rate and
				// channels.
				iAudioTrack.release();
			}
			/** 创建音频输出 **/
			if (mp3Info.getNumChannels() == 1) {
				int minBuff = AudioTrack.getMinBufferSize(mp3Info.getSmpRate(),
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
				// The track buffer is at least 8192 bytes for mono and 16384 for stereo, even when
				// the platform minimum is smaller.
				if (minBuff < 8192) {
					minBuff = 8192;
				}
				iAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
						mp3Info.getSmpRate(),
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT, minBuff,
						AudioTrack.MODE_STREAM);
			} else {
				int minBuff = AudioTrack.getMinBufferSize(mp3Info.getSmpRate(),
						AudioFormat.CHANNEL_CONFIGURATION_STEREO,
						AudioFormat.ENCODING_PCM_16BIT);
				if (minBuff < 16384) {
					minBuff = 16384;
				}
				iAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
						mp3Info.getSmpRate(),
						AudioFormat.CHANNEL_CONFIGURATION_STEREO,
						AudioFormat.ENCODING_PCM_16BIT, minBuff,
						AudioTrack.MODE_STREAM);
			}
			iPcmBuf = new byte[mp3Info.getPcmBufSize()];
			/** 均衡器的buf **/
			iEquaBuf = new byte[mp3Info.getPcmBufSize()];
			// 总时长
			iTimelength = (int) (iFileLength * 8)
					/ mp3Info.getBsRate();
			/**
			 * 取出解码mp3音频流的首部分
			 */
			ptr = new byte[iMp3Buf.length - mp3Info.getHeadSize()];
			// Decoding begins past getHeadSize() bytes, e.g. a 4096-byte block with a 400-byte
			// header leaves 3696 in ptr.
			System.arraycopy(iMp3Buf, mp3Info.getHeadSize(), ptr, 0,
					iMp3Buf.length - mp3Info.getHeadSize());

			/** 进一步算出缓冲区的长度 **/
			buff_length = mp3Info.getPcmBufSize() * param;

			/** 双线程创建缓冲区 **/
			buff_01 = new byte[buff_length];
			buff_02 = new byte[buff_length];
			buff_03 = new byte[buff_length];
			/** 余数不符合缓冲区大小，用于凑数 */
			rests = new byte[buff_length];
		}
	}

	/**
	 * While the info has no usable sample rate or a non-positive getBsRate(), reads blocks further
	 * into the stream and asks GetInforegain() again. The skip before each read grows by 1024
	 * bytes per pass, starting at 0, on top of the block just read. It stops at end of stream or
	 * after as many passes as the file has bytes.
	 */
	private void GetMp3InfoAgain() {
		long len = 0;
		try {
			/*
			 * 每次多跳过 1024byte 后重新读取，寻找mp3数据帧的同步头
			 */
			while ((mp3Info.getSmpRate() <= 0
					|| mp3Info.getSmpRate() > 48000 || mp3Info.getBsRate() <= 0)
					&& len != iReadFile.length()) {
				iReadStream.skip(1024 * len);
				len++;
				if (iReadStream.read(iMp3Buf) < 0) {
					break;
				}
				mp3Info = iMp3decode.GetInforegain(iMp3Buf);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves input to byte iFileReaded: reopens the file, skips ahead and empties ptr so the next
	 * pass refills from there. bySeek makes the writer drop its buffers and initData() return, and
	 * clearing seekTo and userSeek marks the seek done.
	 */
	public void seekTo() {
		/** 压缩mp3文件 */
		iReadFile = new File(iFileTempPath);
		try {
			closeReadStream();
			iReadStream = new FileInputStream(iReadFile);
			iReadStream.skip(iFileReaded);
			ptr = new byte[0];
			bySeek = true;
			count = iFileReaded * 8;
			seekTo = 0;
			userSeek = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 用户拖动到指定秒数 */
	@Override
	public void seekByUser(int seconds) {
		if (mp3Info != null) {
			// Turns seconds into a byte offset, e.g. 30 at a rate of 128000 gives 480000, then
			// clamps it to one block before the file end.
			iFileReaded = mp3Info.getBsRate() * seconds / 8;
			if (iFileReaded > iFileLength - iMp3Buf.length) {
				iFileReaded = iFileLength - iMp3Buf.length;
			}
			// With the finished file present, or the target already downloaded, the next pass of
			// the decode loop applies the seek.
			if (Utils.isFileExist(Utils.buildFinalFilePath(manager.model.id,
					manager.model.url))) {
				setSeekTo(iFileReaded);
				userSeek = true;
			} else if (iFileReaded <= iFileRecvLength - Mp3Info.getMinBufSize()) {
				setSeekTo(iFileReaded);
				userSeek = true;
			} else {
				// 目标位置尚未下载，先缓冲再跳转
				if (manager.lastState != 4) {
					// Target not downloaded yet: only seekTo is set, so the seek takes effect when
					// DecodeAndPlay() next runs.
					manager.onBuffering();
				}
				setSeekTo(iFileReaded);
			}
			manager.handler.sendMessage(manager.handler.obtainMessage(101,
					seconds, iTimelength));
		}
	}

	public void setSeekTo(int b) {
		seekTo = b;
	}

	/** 初始化播放流 */
	@Override
	public void start() {
		/* 初始化变量 */
		isOther = false;
		iFileReaded = 0;
		// Without the finished file only the temp path is set; onDowning() prepares the decoder
		// once enough data has arrived.
		if (!Utils.isFileExist(Utils.buildFinalFilePath(manager.model.id,
				manager.model.url))) {// 用作缓冲
			iFileTempPath = Configs.tlcyMusicPath + "tmp.dat";
		} else {
			iFileTempPath = Utils.buildFinalFilePath(manager.model.id,
					manager.model.url);
			iFileLength = (int) Utils.getTempFileLength(iFileTempPath);
			iFileRecvLength = iFileLength;
			DecoderInit();
			// Duration here leaves out the header, e.g. (1000000 - 400) * 8 / 128000 gives 62.
			if (!isOther) {// 合法MP3文件
				// 总时长
				iTimelength = (int) ((iFileLength - mp3Info.getHeadSize()) * 8)
						/ mp3Info.getBsRate();
				iAudioTrack.play();
				iAudioTrack.setStereoVolume(AudioTrack.getMaxVolume()
						* volume, AudioTrack.getMaxVolume() * volume);
				manager.handler
						.sendEmptyMessage(9);
			}

		}
	}

	/** 暂停 */
	@Override
	public void pause() {
		if (iAudioTrack != null) {
			try {
				iAudioTrack.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 继续播放 */
	@Override
	public boolean goon() {
		// Returns false when there is no track or play() throws.
		if (iAudioTrack != null) {
			try {
				iAudioTrack.play();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/** 停止 */
	@Override
	public void stop() {
		/* 初始化变量 */
		iFileReaded = 0;
		iFileRecvLength = 0;
		iFileLength = 0;
		iTimelength = 0;
		mp3Info = null;
		seekTo = 0;
		userSeek = false;
		if (iAudioTrack != null) {
			try {
				iAudioTrack.stop();
				AudioTrack track = iAudioTrack;
				// The field is cleared before the writer is stopped, so both the writer and the
				// decode loop see a null track and leave.
				iAudioTrack = null;
				stopPlayThread();
				track.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/** 设置音量 */
	@Override
	public void setVolume(float v) {
		volume = v;
		if (iAudioTrack != null) {
			iAudioTrack.setStereoVolume(AudioTrack.getMaxVolume() * volume,
					AudioTrack.getMaxVolume() * volume);
		}
	}

	/** 下载进度更新状态 **/
	@Override
	public void onDowning(DownModel model) {
		// 记录当前下载量
		iFileRecvLength = model.position;
		// 如果在缓冲状态
		if (manager.state == 2) {
			iFileLength = model.duration;
			// In state 2, once more than getMinBufSize() unread bytes exist, the decoder is
			// rebuilt on the temp file and the track started.
			if (iFileRecvLength - iFileReaded > Mp3Info.getMinBufSize()) {
				// The download writes the temp file, even when its progress comes before start().
				iFileTempPath = Configs.tlcyMusicPath + "tmp.dat";
				DecoderInit();
				if (!isOther) {// 合法MP3文件
					manager.handler
							.sendEmptyMessage(9);
					iTimelength = (int) ((iFileLength * 8)) / mp3Info.getBsRate();
					iAudioTrack.play();
					iAudioTrack.setStereoVolume(AudioTrack.getMaxVolume()
							* volume, AudioTrack.getMaxVolume() * volume);
				}
			}
		}
	}

	@Override
	public void onCreate() {
		LogInfo.LogOut("onCreate" + this.getClass().getName());
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder that returns this same service.
		return new ListenBinder();
	}

	@Override
	public boolean onUnbind(Intent arg0) {
		// 停止服务
		stop();
		// Returning false means onRebind() is not called for later binds.
		return false;
	}

	@Override
	public void onDestroy() {
		// 停止服务
		stop();
		super.onDestroy();
	}

	@Override
	public int getDuration() {
		// 获取mp3编码文件总时长
		return iTimelength;
	}

	@Override
	public int getPosition() {
		// Position is not tracked here; progress goes out through message 101 instead.
		LogInfo.LogOut(this.getClass().getName()
				+ "getPosition error,this methed unusable");
		return 0;
	}

	@Override
	public void setManager(PlayApplication manager) {
		this.manager = manager;
	}

	@Override
	public boolean isBuffering() {
		return false;
	}

	@Override
	public void openKalaOK() {

	}

	@Override
	public void closeKalaOK() {

	}

}
