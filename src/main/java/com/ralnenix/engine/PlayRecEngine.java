/*
 * Plays a raw 16-bit PCM file from local storage through an AudioTrack, with an optional equalizer
 * pass. start() opens the file, sizes the track and buffers, computes the length in seconds and
 * sends message 9. DecodeAndPlay() must then run, holding manager.lock, to pump whole buffers into
 * the track until the data runs out or the manager's state leaves 3. The sample rate and channel
 * setting come from static fields of PlayKalaOkEngine. bitRate, fixed in the constructor, converts
 * between bytes and seconds for the length, for seeking and for progress, which is reported
 * through message 101.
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
import com.ralnenix.model.DownModel;
import com.ralnenix.player.PlayApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PlayRecEngine extends Service implements PlayEngine{
	// 文件读取
	File iReadFile;
	FileInputStream iReadStream;
	int iFileReaded = 0;
	/**
	 * Bytes available to play; start() sets this to the file length found at that moment.
	 */
	long iFileRecvLength;	
	/**
	 * Length in whole seconds, computed by start().
	 */
	int iTimelength = 0;
	int iFileLength = 0;
	public byte[] cellData;
	AudioTrack iAudioTrack;
	byte[] iPcmBuf;
	byte[] iEquaBuf;
	String iFileTempPath;
	PlayApplication manager  ;
	Equalizer EqualizerSlider ;
	
	float volume = 1.0f ;
	public PlayRecEngine() {
		EqualizerSlider = Equalizer.getSingleInstance() ;
		cellData = new byte[8192];
		initBitRate();
	}
	
	int bitRate;
	/**
	 * Gives bits per second of the PCM data. A channel setting of 2 counts as one channel and any
	 * other value as two, e.g. 44100 Hz with two channels gives 44100*16*2 = 1,411,200.
	 */
	private void initBitRate() {
		int iStInfoChannel = 1;
		if (PlayKalaOkEngine.channel == 2) {
			iStInfoChannel = 1;
		} else {
			iStInfoChannel = 2;
		}
		bitRate = PlayKalaOkEngine.smpRate * 16 * iStInfoChannel;
	}
	

	@Override
	public void start() {
		iFileReaded = 0;
		iFileTempPath = com.ralnenix.Utils.Utils.buildFinalFilePath(manager.model.id, manager.model.url);
		iFileLength = (int) com.ralnenix.Utils.Utils.getTempFileLength(iFileTempPath);
		iFileRecvLength = iFileLength;
		iReadFile = new File(iFileTempPath);
		// Closes a stream left by an earlier start() before opening the new one. If opening fails,
		// iReadStream stays null and DecodeAndPlay writes nothing.
		closeReadStream();
		try {
			iReadStream = new FileInputStream(iReadFile);
		} catch (IOException io) {
			io.printStackTrace();
		}
		int iMinBufSize = 0;
		iMinBufSize = AudioTrack.getMinBufferSize(PlayKalaOkEngine.smpRate,
				PlayKalaOkEngine.channel, AudioFormat.ENCODING_PCM_16BIT);
		LogInfo.LogOut("iStInfo.getSmpRate():"+PlayKalaOkEngine.smpRate);
		// The mono track gets at least 8192 bytes. The stereo track gets at least 16384 and passes
		// AudioTrack twice that size, while the PCM buffers take the floored size in both cases.
		if (PlayKalaOkEngine.channel == 2) {
			if (iMinBufSize < 8192) {
				iMinBufSize = 8192;
			}
			iAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
					PlayKalaOkEngine.smpRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, iMinBufSize,
					AudioTrack.MODE_STREAM);
		} else {
			if (iMinBufSize < 16384) {
				iMinBufSize = 16384;
			}
			iAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
					PlayKalaOkEngine.smpRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
					AudioFormat.ENCODING_PCM_16BIT, iMinBufSize * 2,
					AudioTrack.MODE_STREAM);
		}
		LogInfo.LogOut("iMinBufSize" + iMinBufSize);
		iPcmBuf = new byte[iMinBufSize];
		iEquaBuf = new byte[iMinBufSize] ;
		// For example, 14,112,000 bytes at 1,411,200 bits/s gives 14,112,000*8/1,411,200 = 80 s.
		iTimelength = iFileLength * 8 / bitRate;
		iAudioTrack.play();
		// Volume is a fraction scaled to the track's maximum gain.
		iAudioTrack.setStereoVolume(volume*AudioTrack.getMaxVolume(), volume*AudioTrack.getMaxVolume());
		
		manager.handler.sendEmptyMessage(9);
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
	public void stop() {
		closeReadStream();
		iFileReaded = 0;
		iFileRecvLength = 0;
		iFileLength = 0;
		iTimelength = 0;
		if( iAudioTrack != null ){
			try {
				iAudioTrack.stop() ;
				iAudioTrack.release() ;
				iAudioTrack = null ;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void pause() {
		if( iAudioTrack != null )
		try {
			iAudioTrack.pause() ;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean goon() {
		if( iAudioTrack != null )
		try {
			iAudioTrack.play() ;
			return true ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false ;
	}

	@Override
	public void setVolume(float value) {
		volume = value ;
		if( iAudioTrack != null ){
			iAudioTrack.setStereoVolume(volume*AudioTrack.getMaxVolume(), volume*AudioTrack.getMaxVolume()) ;
		}
	}


	
	@Override
	public void onDowning(DownModel model) {
		
	}
	
	@Override
	public void seekByUser(int position) {
		// Converts seconds to a byte offset rounded down to a whole buffer, so later reads stay
		// aligned to buffers. For example, 10 s at 1,411,200 bits/s is 1,764,000 bytes, which with
		// a 16384-byte buffer becomes 107*16384 = 1,753,088. start() must have run first, because
		// iPcmBuf and bitRate feed this division.
		iFileReaded = position*bitRate/8/iPcmBuf.length*iPcmBuf.length;
		try {
			FileInputStream oldStream = iReadStream;
			// The new stream is opened and skipped to the offset before the old one is closed.
			iReadStream = new FileInputStream(iFileTempPath);
			iReadStream.skip(iFileReaded);
			if (oldStream != null) {
				oldStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reports the target second and the total length together in message 101.
		manager.handler.sendMessage( manager.handler.obtainMessage(101, position, iTimelength));
	}
	
	@Override
	public void DecodeAndPlay(){
		long timeTemp = 0 ;
		// The whole loop runs under manager.lock, so another thread that synchronizes on that lock
		// waits until this playback pass ends.
		synchronized (manager.lock){
			LogInfo.LogOut("DecodeAndPlay.1.") ;
			try {
				// Nothing is written unless more than 5120 bytes are available and some of them
				// are still unread.
				if (iFileReaded < iFileRecvLength && iFileRecvLength > 1024*5) {
				while(iReadStream != null ){
					try {
						// State 4 holds the thread here, polling every 200 ms, so resuming
						// continues from the same read position. Any state other than 3 ends the
						// loop.
						if( manager.state == 4 ){
							Thread.sleep(200) ;
							continue ;
						}
						if( manager.state != 3 || iAudioTrack == null )
							break ;
						int bytesRead = iReadStream.read(iPcmBuf, 0, iPcmBuf.length) ;
						// Only full buffers are written; a short read ends the loop.
						if( bytesRead != iPcmBuf.length ){
							break ;
						}
						if( manager.isEqua ){
							// The equalizer writes its output into iEquaBuf, and that buffer is
							// written in place of the raw samples. Its channel argument is 1 for
							// the setting 2 and 2 otherwise.
							EqualizerSlider.EquDoSample(iPcmBuf, iPcmBuf.length, PlayKalaOkEngine.smpRate, PlayKalaOkEngine.channel == 2 ? 1 : 2, iEquaBuf) ;
							if (iAudioTrack != null) 
								iAudioTrack.write(iEquaBuf, 0, iEquaBuf.length);
						}else{
							if (iAudioTrack != null) 
								iAudioTrack.write(iPcmBuf, 0, iPcmBuf.length);
						}

						iFileReaded += iPcmBuf.length;
						// Progress is sent at most every 400 ms, and a pending 101 is removed
						// first so the queue holds only the newest position in seconds. For
						// example, 3,528,000 bytes read at 1,411,200 bits/s gives 20.
						if( manager.state == 3 && Math.abs(System.currentTimeMillis()-timeTemp) > 400 ){
							timeTemp = System.currentTimeMillis() ;
							if( manager.handler.hasMessages(101)){
								manager.handler.removeMessages(101);
							}
							manager.handler.sendMessage(manager.handler.obtainMessage(101, iFileReaded*8/bitRate, 0));
						}
						// Stops once less than one buffer remains before the received length.
						if( manager.state == 3 && iFileReaded > iFileRecvLength - iPcmBuf.length )
							break ;
						Thread.sleep(2) ;
					} catch (Exception e) {
						// An exception inside one pass is logged and the loop carries on.
						e.printStackTrace();
					}
				}
				}
			} catch (Exception io) {
				io.printStackTrace();
			}
			// Sends message 10 and closes the stream only when the loop ended with the state still
			// at 3, not after a pause-free stop or any other state change.
			if( manager.state == 3 ){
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

	
	public void onCreate() {
        LogInfo.LogOut("onCreate" + getClass().getName());  
    } 
	
	public IBinder onBind(Intent intent) {
		return new ListenBinder();  
	}
	
	public class ListenBinder extends Binder {  
        public PlayRecEngine getService() {  
            return PlayRecEngine.this;  
        }  
  
    }

	/**
	 * Unbinding stops playback and frees the track.
	 */
	public boolean onUnbind(Intent intent) {
		stop() ;
		return false;
	}
	
	public void onDestroy() {
		stop() ;
		super.onDestroy() ;
	}

	@Override
	public int getDuration() {
		return iTimelength  ;
	}

	@Override
	public int getPosition() {
		return 0 ;
	}

	@Override
	public void setManager(PlayApplication manager) {
		this.manager = manager ;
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
