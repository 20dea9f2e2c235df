/*
 * Plays MAC audio as an Android Service, decoding a file that may still be arriving by download.
 * start, onDowning or isBuffering call DecoderInit, which opens the file, reads its stream info,
 * sizes the frame and PCM buffers and builds an AudioTrack. DecodeAndPlay then reads fixed-size
 * frames, decodes them, optionally equalizes them and writes them to the track. Byte counters
 * shared by every method record how far the file has been read, how much has been received and how
 * long it is; seconds are derived as bytes times 8 divided by the bitrate. A user seek either
 * repositions the stream at once or is stored in seekTo for the next DecodeAndPlay call, and
 * results reach the manager as handler messages.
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
import com.ralnenix.equa.Equalizer;
import com.ralnenix.mac.MacInfo;
import com.ralnenix.mac.Macdecode;
import com.ralnenix.model.DownModel;
import com.ralnenix.player.Configs;
import com.ralnenix.player.PlayApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PlayMacEngine extends Service implements PlayEngine {
	PlayApplication manager;
	AudioTrack iAudioTrack;
	/**
	 * Pending seek target in bytes, applied at the start of the next DecodeAndPlay; 0 means none
	 * is pending.
	 */
	int seekTo = 0;
	float volume = 1.0f;
	int retryFlag = 0;
	Macdecode iMacdecode = new Macdecode();

	File iReadFile;
	FileInputStream iReadStream;
	/**
	 * Bytes of frame data consumed so far, which is the playback position; seeks set it to a
	 * multiple of the frame size.
	 */
	int iFileReaded = 0;
	int iTimelength = 0;
	byte iMacBuf[];
	byte iPcmBuf[];
	byte iEquaBuf[];
	/**
	 * Total file length in bytes, with the byte count received so far below; a finished file sets
	 * both to its size.
	 */
	int iFileLength = 0;
	MacInfo macInfo;
	String iFileTempPath;
	long iFileRecvLength;
	/**
	 * How many frames seekTo may scan forward for one whose first byte has its high bit set; 0
	 * skips the scan.
	 */
	int Ref_frame_interval = 0;
	Equalizer EqualizerSlider = Equalizer.getSingleInstance();
	public byte[] cellData = new byte[8192];
	boolean isOther = false;

	@Override
	public void start() {
		iFileReaded = 0;
		String custom_id =com.ralnenix.Utils.Utils.buildFinalFilePath(manager.model.id, manager.model.url);
		boolean fileExist =com.ralnenix.Utils.Utils. isFileExist(custom_id);
		if(!fileExist)
		{
			// Without the final file, nothing plays yet: onDowning or isBuffering starts the
			// decoder once enough of this temporary file has arrived.
			iFileTempPath = Configs.tlcyMusicPath+"tmp.dat";
		}else
		{
			iFileTempPath = com.ralnenix.Utils.Utils.buildFinalFilePath(manager.model.id, manager.model.url);
			iFileLength = (int) com.ralnenix.Utils.Utils.getTempFileLength(iFileTempPath);
			iFileRecvLength = iFileLength;
			DecoderInit();
			if (!isOther) {
				// Duration in seconds from the bytes after the header, e.g. 4,000,014 bytes with a
				// 14-byte header at 128000 is 4,000,000 * 8 / 128000 = 250.
				iTimelength = (iFileLength - macInfo.getHeadSize()) * 8 / macInfo.getBsRate();
				iAudioTrack.play();
				iAudioTrack.setStereoVolume(volume * AudioTrack.getMaxVolume(), volume * AudioTrack.getMaxVolume());
				manager.handler.sendEmptyMessage(9);
			}
		}
	}

	@Override
	public void stop() {
		iFileReaded = 0;
		iFileRecvLength = 0;
		iFileLength = 0;
		iTimelength = 0;
		seekTo = 0;
		if (iAudioTrack != null) {
			try {
				iAudioTrack.stop();
				iAudioTrack.release();
				iAudioTrack = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		closeReadStream();
	}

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

	@Override
	public boolean goon() {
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

	@Override
	public void setVolume(float volume) {
		this.volume = volume;
		if (iAudioTrack != null) {
			iAudioTrack.setStereoVolume(volume * AudioTrack.getMaxVolume(), volume * AudioTrack.getMaxVolume());
		}
	}

	@Override
	public void onDowning(DownModel dm) {
		// A zero duration leaves the earlier total length in place.
		iFileRecvLength = dm.position;
		if (dm.duration > 0) {
			iFileLength = dm.duration;
		}
		if (manager.state == 2) {
			if (dm.duration != 0) {
				// Logs percent received, e.g. position 50000 of duration 200000 gives 25.
				LogInfo.LogOut("onDowning position=" + dm.position + "   duration=" + dm.duration + "  per="
						+ dm.position * 100 / (dm.duration == 0 ? iFileLength : dm.duration));
			}
			// Starts the decoder only once more than 8192 received bytes lie beyond the read
			// position.
			if (iFileRecvLength - iFileReaded > 8192) {
				DecoderInit();
				if (isOther)
					return;
				manager.handler.sendEmptyMessage(9);
				iTimelength = (iFileLength - 14) * 8 / macInfo.getBsRate();
				iAudioTrack.play();
				iAudioTrack.setStereoVolume(volume * AudioTrack.getMaxVolume(), volume * AudioTrack.getMaxVolume());
			}
		}
	}

	public void seekTo() {
		iReadFile = new File(iFileTempPath);
		try {
			closeReadStream();
			iReadStream = new FileInputStream(iReadFile);
			if (Ref_frame_interval > 0 && iFileReaded > 0) {
				// Positions one frame before the target, e.g. iFileReaded 8192 with 4096-byte
				// frames skips 8192 + 14 - 4096 = 4110 bytes and sets iFileReaded to 4096, so the
				// scan starts with the frame before the target.
				iReadStream.skip(iFileReaded + 14 - iMacBuf.length);
				iFileReaded -= iMacBuf.length;
				int i = 0;
				// look for a frame with the high bit set, at most Ref_frame_interval frames ahead
				while (true) {
					i++;
					iReadStream.read(iMacBuf);
					int val=iMacBuf[0] & 0x80;
					LogInfo.LogOut("Ref_frame_interval=" + Ref_frame_interval + " i=" + i + " iMacBuf[0]="
							+ iMacBuf[0] + " iMacBuf[0]&128=" +val );
					if (i > Ref_frame_interval) {
						break;
					}
					// Reopens and skips back to the start of the matching frame, so DecodeAndPlay
					// reads it next with iFileReaded pointing at it.
					if (val == 128) {
						iReadFile = new File(iFileTempPath);
						closeReadStream();
						iReadStream = new FileInputStream(iReadFile);
						iReadStream.skip(iFileReaded + 14 - iMacBuf.length);
						break;
					}
					// No match, so the position advances past the frame just read.
					iFileReaded += iMacBuf.length;
				}
			} else {
				LogInfo.LogOut("skip iFileReaded=" + iFileReaded);
				// The stream offset is always the frame-data position plus 14.
				iReadStream.skip(iFileReaded + 14);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		seekTo = 0;
	}

	@Override
	public void seekByUser(int second) {
		if (macInfo != null) {
			// Converts seconds to bytes and rounds down to a whole frame, e.g. 10 s at 128000
			// gives 160000 bytes, which 4096-byte frames round to 39 * 4096 = 159744.
			iFileReaded = second * macInfo.getBsRate() / 8 / iMacBuf.length * iMacBuf.length;
			if (iFileLength > 0 && iFileReaded > iFileLength - 5120) {
				// Keeps the target at least 5120 bytes before the end, clamped at 0 for very short
				// files.
				iFileReaded = Math.max(0, (iFileLength - 5120) / iMacBuf.length * iMacBuf.length);
			}
			LogInfo.LogOut("seekByUser iFileReaded=" + iFileReaded);
			String custom_id =com.ralnenix.Utils.Utils.buildFinalFilePath(manager.model.id, manager.model.url);
			boolean fileExist2 =com.ralnenix.Utils.Utils. isFileExist(custom_id);
			if (fileExist2) {
				seekTo();
			} else {
				// A target at least 5120 bytes inside the received data can be read now; otherwise
				// the manager is told to buffer and the target is stored for DecodeAndPlay.
				if (iFileReaded <= iFileRecvLength - 5120) {
					seekTo();
				} else {
					if (manager.lastState != 4) {
						manager.onBuffering();
					}
					setSeekTo(iFileReaded);
				}
			}
			manager.handler.sendMessage(manager.handler.obtainMessage(101, second, iTimelength));
		}
	}

	public void setSeekTo(int seekTo) {
		this.seekTo = seekTo;
	}

	@Override
	public void DecodeAndPlay() {
		// Holding manager.lock excludes any other code that synchronizes on that lock while frames
		// are decoded.
		synchronized (manager.lock) {
			long time = 0;
			boolean isManagerReaded = false;
			LogInfo.LogOut("DecodeAndPlay.1.");
			try {
				if (seekTo > 0) {
					iFileReaded = seekTo;
					LogInfo.LogOut("DecodeAndPlay.2.seekTo." + iFileReaded);
					seekTo();
				}
				// Decodes only when unread data exists and more than 5120 bytes have been received
				// in total.
				if (iFileReaded < iFileRecvLength && iFileRecvLength > 5120) {
					manager.handler.sendEmptyMessage(12);
					int pcmlen = macInfo.getPcmBufSize();
					int toByte, len;
					while (iReadStream != null) {
						try {
							// While the manager state is 4 the loop waits without reading; any
							// state other than 3 ends it.
							if (manager.state == 4) {
								Thread.sleep(200);
								continue;
							}
							if (manager.state != 3 || iAudioTrack == null) {
								LogInfo.LogOut(
										"DecodeAndPlay.2.break.manager.state=" + manager.state + "  iAudioTrack=" + iAudioTrack);
								break;
							}
							toByte = iMacBuf.length;
							len = iReadStream.read(iMacBuf, 0, toByte);
							// A short read means the received data or the file is exhausted, so
							// decoding stops.
							if (len != toByte) {
								LogInfo.LogOut("DecodeAndPlay.3." + "read=" + len + "  iMacBuf.length=" + toByte);
								break;
							}
							iMacdecode.decode(iMacBuf, iPcmBuf);
							// With the equalizer on, it filters the decoded PCM into iEquaBuf, and
							// that buffer is written instead.
							if (manager.isEqua) {
								EqualizerSlider.EquDoSample(iPcmBuf, pcmlen, macInfo.getSmpRate(), macInfo.getNumChannels(), iEquaBuf);
								if (iAudioTrack != null) {
									iAudioTrack.write(iEquaBuf, 0, pcmlen);
								}
							} else {
								if (iAudioTrack != null) {
									iAudioTrack.write(iPcmBuf, 0, pcmlen);
								}
							}

							iFileReaded += iMacBuf.length;
							if (manager.state == 3) {
								// time starts at 0, so the first frame reports progress at once;
								// later reports are at least 400 ms apart, and a queued stale
								// report is removed so only the latest position is pending.
								if (Math.abs(System.currentTimeMillis() - time) > 400) {
									time = System.currentTimeMillis();
									if (manager.handler.hasMessages(101)) {
										manager.handler.removeMessages(101);
									}
									manager.handler.sendMessage(manager.handler.obtainMessage(101, iFileReaded * 8 / macInfo.getBsRate(), 0));
								}
							}
							if (manager.state == 3) {
								// Stops when the read position comes within one frame plus header
								// of the received end but not of the file end. For example, with
								// 4096-byte frames, a 14-byte header, 100000 received and 500000
								// total, this holds for positions above 95890 and below 495890.
								if (iFileReaded > iFileRecvLength - iMacBuf.length - macInfo.getHeadSize()
										&& iFileReaded < iFileLength - iMacBuf.length - macInfo.getHeadSize()) {
									isManagerReaded = true;
									break;
								}
							}
							Thread.sleep(2);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					if (manager.state == 3) {
						if (iFileReaded > iFileRecvLength - iMacBuf.length - macInfo.getHeadSize()
								&& iFileReaded < iFileLength - iMacBuf.length - macInfo.getHeadSize()) {
							isManagerReaded = true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Message 8 means decoding stopped to wait for more data; otherwise message 10 is sent
			// and the stream is closed.
			if (manager.state == 3) {
				if (iAudioTrack != null) {
					if (isManagerReaded) {
						manager.handler.sendEmptyMessage(8);
					} else {
						manager.handler.sendEmptyMessage(10);
						try {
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
	}

	private void DecoderInit() {

		closeReadStream();
		iReadFile = new File(iFileTempPath);

		try {
			iReadStream = new FileInputStream(iReadFile);
			macInfo = iMacdecode.init(iReadStream);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// A bitrate of 0 marks the data as not decodable by this engine: message 99 hands it to the
		// other engine, and nothing here divides by that bitrate.
		isOther = macInfo.getBsRate() == 0;
		if (isOther) {
			manager.handler.sendEmptyMessage(99);
			return;
		}
		// One frame of compressed input is read per decode call.
		iMacBuf = new byte[macInfo.getMacBufSize()];
		if (iAudioTrack != null) {
			iAudioTrack.release();
		}
		int iMinBufSize = AudioTrack.getMinBufferSize(macInfo.getSmpRate(), AudioFormat.CHANNEL_CONFIGURATION_STEREO,
				AudioFormat.ENCODING_PCM_16BIT);
		LogInfo.LogOut("iMinBufSize" + iMinBufSize);
		LogInfo.LogOut("iStInfo.getSmpRate():" + macInfo.getSmpRate() + " iStInfo.getMacBufSize():"
				+ macInfo.getMacBufSize() + "  ");
		if (macInfo.getNumChannels() == 1) {
			iMinBufSize = AudioTrack.getMinBufferSize(macInfo.getSmpRate(), AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			// The track and both PCM buffers use the larger of the platform minimum and the
			// decoder's PCM size, so each write of getPcmBufSize bytes fits.
			if (iMinBufSize < macInfo.getPcmBufSize()) {
				iMinBufSize = macInfo.getPcmBufSize();
			}
			iAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, macInfo.getSmpRate(),
					AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, iMinBufSize, AudioTrack.MODE_STREAM);
			iPcmBuf = new byte[iMinBufSize];
			iEquaBuf = new byte[iMinBufSize];
		} else {
			iMinBufSize = AudioTrack.getMinBufferSize(macInfo.getSmpRate(),
					AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
			if (iMinBufSize < macInfo.getPcmBufSize()) {
				iMinBufSize = macInfo.getPcmBufSize();
			}
			iAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, macInfo.getSmpRate(),
					AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT, iMinBufSize, AudioTrack.MODE_STREAM);
			iPcmBuf = new byte[iMinBufSize];
			iEquaBuf = new byte[iMinBufSize];
		}

		// Resumes from the current position by skipping from wherever init left the stream.
		if (iFileReaded > 0) {
			try {
				iReadStream.skip(iFileReaded);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Whole-file duration, e.g. 4,000,000 bytes at 128000 gives 250 seconds; start and
		// onDowning then replace it with their own figures.
		iTimelength = iFileLength * 8 / macInfo.getBsRate();
	}

	private void closeReadStream() {
		if (iReadStream != null) {
			try {
				iReadStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			iReadStream = null;
		}
	}

	@Override
	public void onCreate() {
		LogInfo.LogOut("onCreate" + this.getClass().getName());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ListenBinder();

	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning false means onRebind is not called on a later bind.
		stop();
		return false;
	}

	@Override
	public void onDestroy() {
		stop();
		super.onDestroy();
	}

	@Override
	public void closeKalaOK() {

	}

	@Override
	public void openKalaOK() {

	}

	@Override
	public int getDuration() {
		return iTimelength;
	}

	@Override
	public int getPosition() {
		// A bitrate below 1 reports 0 rather than dividing; e.g. 159744 bytes at 128000 gives 9
		// seconds.
		if (macInfo != null && macInfo.getBsRate() >= 1) {
			return iFileReaded * 8 / macInfo.getBsRate();
		}
		return 0;
	}

	@Override
	public void setManager(PlayApplication manager) {
		this.manager = manager;
	}

	@Override
	public boolean isBuffering() {
		boolean isManagerReaded = false;
		if (iMacBuf != null && macInfo != null) {
			// Same waiting-for-data test as in DecodeAndPlay.
			if (iFileReaded > iFileRecvLength - iMacBuf.length - macInfo.getHeadSize()
					&& iFileReaded < iFileLength - iMacBuf.length - macInfo.getHeadSize()) {
				isManagerReaded = true;
			} else {
				isManagerReaded = false;
			}
		}
		if (!isManagerReaded) {
			LogInfo.LogOut("isBuffering  iFileRecvLength="+iFileRecvLength+"  iFileReaded="+iFileReaded+"  iAudioTrack="+iAudioTrack);
			if (iAudioTrack == null) {
				// With no track yet and more than 8192 bytes unread, the decoder and track are
				// started here; with less, it reports buffering.
				if (iFileRecvLength - iFileReaded > 8192) {
					DecoderInit();
					if (isOther)
						return false;
					manager.handler.sendEmptyMessage(9);
					iTimelength = (iFileLength - 14) * 8 / macInfo.getBsRate();
					iAudioTrack.play();
					iAudioTrack.setStereoVolume(volume * AudioTrack.getMaxVolume(), volume * AudioTrack.getMaxVolume());
				} else {
					isManagerReaded = true;
				}
			}
		}
		return isManagerReaded;
	}

	public class ListenBinder extends Binder {

		public PlayMacEngine getService() {

			// Hands bound clients this service instance, so they call the engine directly.
			return PlayMacEngine.this;

		}

	}

}
