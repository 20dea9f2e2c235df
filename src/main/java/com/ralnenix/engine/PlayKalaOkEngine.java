/*
 * Plays a karaoke song as up to three synchronized MediaPlayers inside a bound Service: two audio
 * tracks from model.path1 and model.path2, plus an optional video from model.url drawn on the
 * application's surface. start() releases any earlier players, builds new ones and prepares them
 * asynchronously, counting them in preparedFlag. onPrepared counts back down and starts all of
 * them at once, muting one audio track depending on manager.isKalaOK. Status reaches the
 * KalaApplication as empty handler messages, so setManager must be called before start(). startRec
 * and run write raw microphone PCM to a .rec file on a separate thread.
 */
package com.ralnenix.engine;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.IBinder;
import android.view.SurfaceHolder;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.Utils.Utils;
import com.ralnenix.player.Configs;
import com.ralnenix.player.KalaApplication;

import java.io.File;
import java.io.FileOutputStream;

public class PlayKalaOkEngine extends Service implements OnCompletionListener,OnPreparedListener,OnBufferingUpdateListener,OnInfoListener,OnErrorListener,Runnable,OnVideoSizeChangedListener  {

    /**
     * Players for the two audio tracks; one plays at full volume and the other is muted, so
     * switching modes only swaps their volumes.
     */
    MediaPlayer mediaPlayerAudio1;
    MediaPlayer mediaPlayerAudio2;
    /**
     * Video player; it gets a data source only when model.url names an existing file, and it
     * always plays muted.
     */
    MediaPlayer mediaPlayerVedio;
    /**
     * Set once every player has started in onPrepared, and cleared by start(), stop() and
     * onCompletion; seeking needs it, and onError reports failures only while it is false.
     */
    boolean isPrepared=false;
    /**
     * Count of players whose prepareAsync has been issued but whose onPrepared has not arrived;
     * with a video file start() raises it to 3 and onPrepared brings it back to 0.
     */
    int preparedFlag=0;
    KalaApplication manager;
    /**
     * Sample rate in Hz and channel value used both for the minimum buffer size and for creating
     * the AudioRecord in startRec().
     */
    public static int smpRate=44100;
    public static int channel=2;
    AudioRecord audioRecord;
    /**
     * Byte size of the AudioRecord buffer, and also of each chunk that run() reads.
     */
    int bufferSizeInBytes;
    public String fileName="";
    public String filePath="";


    public void start()
    {
        LogInfo.LogOut("PlayKalaokEngine.start1");
        isPrepared=false;
        preparedFlag=0;
        try
        {
            // stop() releases all three players and sets them to null, so the branches below
            // create fresh MediaPlayer instances; a released player cannot be reused.
            stop();

            if(mediaPlayerAudio1!=null)
            {
                mediaPlayerAudio1.reset();

            }
            else
            {

                mediaPlayerAudio1=new MediaPlayer();
            }

            if(mediaPlayerAudio2!=null)
            {
                mediaPlayerAudio2.reset();

            }
            else
            {

                mediaPlayerAudio2=new MediaPlayer();
            }

            if(mediaPlayerVedio!=null)
            {
                mediaPlayerVedio.reset();

            }
            else
            {

                mediaPlayerVedio=new MediaPlayer();
            }

        }
        catch(Exception err)
        {
            err.printStackTrace();
        }


        try
        {

            // Both audio files must exist before anything is prepared; otherwise message 6 is sent
            // and no player gets a source.
            if(!Utils.isFileExist(manager.model.path1)||!Utils.isFileExist(manager.model.path2))
            {
                manager.handler.sendEmptyMessage(6);
                return;
            }
            // Incrementing before prepareAsync means the count already includes this player when
            // its onPrepared arrives.
            preparedFlag++;
            mediaPlayerAudio1.setDataSource(Configs.serverUrl(manager.model.path1));
            mediaPlayerAudio1.setOnPreparedListener(this);
            // Only the first audio player reports completion, so the end of path1 ends the song.
            mediaPlayerAudio1.setOnCompletionListener(this);
            mediaPlayerAudio1.setOnBufferingUpdateListener(this);
            mediaPlayerAudio1.setOnInfoListener(this);
            mediaPlayerAudio1.setOnErrorListener(this);
            mediaPlayerAudio1.prepareAsync();

            if(!Utils.isFileExist(manager.model.path2))
            {
                manager.handler.sendEmptyMessage(6);
                return;
            }
            preparedFlag++;
            mediaPlayerAudio2.setDataSource(Configs.serverUrl(manager.model.path2));
            mediaPlayerAudio2.setOnPreparedListener(this);
            mediaPlayerAudio2.setOnInfoListener(this);
            mediaPlayerAudio2.setOnErrorListener(this);
            mediaPlayerAudio2.prepareAsync();

            // A missing video file is not an error: preparedFlag stays at 2, and onPrepared then
            // starts without waiting for the surface.
            if(Utils.isFileExist(manager.model.url))
            {
                preparedFlag++;
                mediaPlayerVedio.setDataSource(Configs.serverUrl(manager.model.url));
                mediaPlayerVedio.setDisplay(manager.getSurface());
                mediaPlayerVedio.setAudioStreamType(AudioManager.STREAM_MUSIC);
                manager.getSurface().addCallback( manager);
                manager.getSurface().setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS );
                mediaPlayerVedio.setOnPreparedListener(this);
                mediaPlayerVedio.setOnInfoListener(this);
                mediaPlayerVedio.setOnErrorListener(this);
                mediaPlayerVedio.setOnVideoSizeChangedListener(this);
                mediaPlayerVedio.prepareAsync();
            }

        }
        catch(Exception err)
        {
            err.printStackTrace();
            // Any exception while setting a data source or starting preparation reports message 12
            // to the application.
            manager.handler.sendEmptyMessage(12);
        }


        LogInfo.LogOut("PlayKalaokEngine.start2");

    }

    /**
     * The finally makes release run even when stop() throws, and each player has its own try, so a
     * failure on one still releases the others. All three fields end up null.
     */
    public void stop()
    {

        try
        {
            if (mediaPlayerAudio1!=null)
            {
                isPrepared=false;
                try
                {
                    mediaPlayerAudio1.stop();
                }
                finally
                {
                    mediaPlayerAudio1.release();
                }
            }
        }
        catch(Exception err)
        {
            err.printStackTrace();
        }

        try
        {
            if (mediaPlayerAudio2!=null)
            {
                try
                {
                    mediaPlayerAudio2.stop();
                }
                finally
                {
                    mediaPlayerAudio2.release();
                }

            }
        }
        catch(Exception err)
        {
            err.printStackTrace();
        }
        try
        {
            if (mediaPlayerVedio!=null)
            {


                try
                {
                    mediaPlayerVedio.stop();
                }
                finally
                {
                    mediaPlayerVedio.release();
                }
            }
        }
        catch(Exception err)
        {
            err.printStackTrace();
        }

        mediaPlayerAudio1=null;
        mediaPlayerAudio2=null;
        mediaPlayerVedio=null;

    }

    /**
     * Pauses each existing player separately; a failure on one is printed and the rest are still
     * paused.
     */
    public void pause()
    {

        try
        {
            if (mediaPlayerAudio1!=null)
            {
                mediaPlayerAudio1.pause();
            }
        }
        catch(Exception err)
        {
            err.printStackTrace();
        }

        try
        {
            if (mediaPlayerAudio2!=null)
            {
                mediaPlayerAudio2.pause();

            }
        }
        catch(Exception err)
        {
            err.printStackTrace();
        }
        try
        {
            if (mediaPlayerVedio!=null)
            {


                mediaPlayerVedio.pause();

            }
        }
        catch(Exception err)
        {
            err.printStackTrace();
        }
    }

    /**
     * Resumes each existing player with start() and returns true even if a start call failed.
     */
    public boolean goon()
    {

        try
        {
            if (mediaPlayerAudio1!=null)
            {
                mediaPlayerAudio1.start();
            }
        }
        catch(Exception err)
        {
            err.printStackTrace();
        }

        try
        {
            if (mediaPlayerAudio2!=null)
            {
                mediaPlayerAudio2.start();

            }
        }
        catch(Exception err)
        {
            err.printStackTrace();
        }
        try
        {
            if (mediaPlayerVedio!=null)
            {


                mediaPlayerVedio.start();

            }
        }
        catch(Exception err)
        {
            err.printStackTrace();
        }

        return true;
    }

    public void setVolume(float v)
    {
    }

    /**
     * Reached when the first audio player finishes; clearing isPrepared makes later seeks do
     * nothing, and message 10 reports the end.
     */
    public void onCompletion(MediaPlayer mp)
    {
        isPrepared=false;
        manager.handler.sendEmptyMessage(10);
    }

    /**
     * Called once per player. When the last player reports, all start together, once the video's
     * surface is ready (at once when there is no video file).
     */
    public void onPrepared(MediaPlayer mp)
    {
        LogInfo.LogOut("PlayKalaokEngine.prepared");
        // start all players together once every one of them has been prepared
        preparedFlag--;
        // Example with a video file: start() leaves preparedFlag at 3, so the first two callbacks
        // bring it to 2 and 1, and only the third reaches 0. If the surface is not ready at that
        // moment, nothing starts here.
        if(preparedFlag==0&&(manager.isSurface||!Utils.isFileExist(manager.model.url)))
        {
            try
            {
                if (mediaPlayerAudio1!=null)
                {
                    // In karaoke mode the first track is muted and the second plays at full
                    // volume, otherwise the reverse; this matches openKalaOK and closeKalaOK.
                    if(manager.isKalaOK)
                    {
                        mediaPlayerAudio1.setVolume(0.0f,0.0f);
                    }
                    else
                    {
                        mediaPlayerAudio1.setVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
                    }
                    mediaPlayerAudio1.start();
                }
            }
            catch(Exception err)
            {
                err.printStackTrace();
            }



            try
            {
                if (mediaPlayerAudio2!=null)
                {
                    if(manager.isKalaOK)
                    {
                        mediaPlayerAudio2.setVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
                    }
                    else
                    {
                        mediaPlayerAudio2.setVolume(0.0f,0.0f);
                    }
                    mediaPlayerAudio2.start();
                }
            }
            catch(Exception err)
            {
                err.printStackTrace();
            }


            try
            {
                if (mediaPlayerVedio!=null)
                {
                    // The video is muted so that only the selected audio track is heard.
                    mediaPlayerVedio.setVolume(0.0f,0.0f);
                    mediaPlayerVedio.start();
                }
            }
            catch(Exception err)
            {
                err.printStackTrace();
            }
            isPrepared=true;
            manager.handler.sendEmptyMessage(9);
        }

    }

    public void onBufferingUpdate(MediaPlayer mp, int percent)
    {
    }

    /**
     * Errors are reported as message 12 only before playback starts; returning true marks the
     * error as handled, so MediaPlayer does not also call onCompletion.
     */
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        LogInfo.LogOut("onError   what="+what+"  extra="+extra);
        if(!isPrepared)
        {
            manager.handler.sendEmptyMessage(12);
        }
        return true;
    }

    public boolean onInfo(MediaPlayer mp, int what, int extra)
    {
        LogInfo.LogOut("onInfo   what="+what+"  extra="+extra);
        return true;
    }

    public void onCreate()
    {

        LogInfo.LogOut("onCreate"+this.getClass().getName());
    }

    /**
     * Each bind returns a new ListenBinder, whose getService hands back this same service instance
     * for direct calls.
     */
    public IBinder onBind(Intent i)
    {

        return new ListenBinder();
    }

    public class ListenBinder extends Binder
    {
        public PlayKalaOkEngine getService()
        {
            return PlayKalaOkEngine.this;
        }
    }

    /**
     * Unbinding releases every player; returning false means onRebind is not requested for a later
     * bind.
     */
    public boolean onUnbind(Intent arg0)
    {
        this.stop();
        return false;
    }

    public void onDestroy()
    {
        this.stop();
        super.onDestroy();
    }


    /**
     * s is in seconds and becomes milliseconds, so 90 seeks to 90000. Nothing happens until
     * onPrepared has set isPrepared, and each player seeks separately.
     */
    public void seekByUser(int s)
    {
        if(isPrepared)
        {
            try
            {
                if (mediaPlayerAudio1!=null)
                {
                    mediaPlayerAudio1.seekTo(s*1000);
                }
            }
            catch(Exception err)
            {
                err.printStackTrace();
            }
            try
            {
                if (mediaPlayerAudio2!=null)
                {
                    mediaPlayerAudio2.seekTo(s*1000);
                }
            }
            catch(Exception err)
            {
                err.printStackTrace();
            }
            try
            {
                if (mediaPlayerVedio!=null)
                {
                    mediaPlayerVedio.seekTo(s*1000);
                }
            }
            catch(Exception err)
            {
                err.printStackTrace();
            }
        }

    }

    /**
     * Duration of the first audio track in whole seconds, truncated, so 215999 ms gives 215.
     * Returns 0 while that player is not playing, which includes when it is paused.
     */
    public int getDuration()
    {
        int result=0;
        if(mediaPlayerAudio1!=null&&mediaPlayerAudio1.isPlaying())
        {
            try
            {

                result=mediaPlayerAudio1.getDuration();
                result=result/1000;
            }
            catch(Exception err)
            {
                err.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Works like getDuration: milliseconds divided by 1000, or 0 unless the first audio player is
     * playing.
     */
    public int getPosition()
    {
        int result=0;
        if(mediaPlayerAudio1!=null&&mediaPlayerAudio1.isPlaying())
        {
            try
            {

                result=mediaPlayerAudio1.getCurrentPosition();
                result=result/1000;
            }
            catch(Exception err)
            {
                err.printStackTrace();
            }

        }
        return result;
    }

    public void setManager(KalaApplication m)
    {
        this.manager=m;
    }


    /**
     * Plays the first track at full volume and mutes the second; does nothing unless both audio
     * players exist.
     */
    public void closeKalaOK()
    {
        try
        {
            if(mediaPlayerAudio1!=null&&mediaPlayerAudio2!=null)
            {
                mediaPlayerAudio1.setVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
                mediaPlayerAudio2.setVolume(0.0f,0.0f);
            }
        }
        catch(Exception err)
        {
            err.printStackTrace();
        }
    }

    /**
     * Reverse of closeKalaOK: mutes the first track and plays the second at full volume.
     */
    public void openKalaOK()
    {
        try
        {
            if(mediaPlayerAudio1!=null&&mediaPlayerAudio2!=null)
            {
                mediaPlayerAudio1.setVolume(0.0f,0.0f);
                mediaPlayerAudio2.setVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
            }
        }
        catch(Exception err)
        {
            err.printStackTrace();
        }
    }


    public void startRec()
    {
        try
        {
            // The minimum is raised to at least 4096 bytes and then doubled: 3000 gives 8192 and
            // 6000 gives 12000. A negative error code from getMinBufferSize also ends at 8192.
            bufferSizeInBytes=AudioRecord.getMinBufferSize(smpRate,channel,AudioFormat.ENCODING_PCM_16BIT);
            bufferSizeInBytes=bufferSizeInBytes>=4096?bufferSizeInBytes:4096;
            bufferSizeInBytes=bufferSizeInBytes*2;
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,smpRate,channel,AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes );
            fileName=Utils.returnNowTime();
            filePath=Configs.tlcyMusicPath+this.fileName+".rec";
            // The new thread runs run(), which reads audioRecord, bufferSizeInBytes and filePath,
            // so all three are set first. It records only while manager.isRec is true.
            new Thread(this).start();
        }
        catch(Exception err)
        {
            err.printStackTrace();
        }
    }

    /**
     * The loop in run() ends only when manager.isRec turns false, and this method does not change
     * that flag. A second call meets a null recorder, and the exception is printed.
     */
    public void stopRec()
    {
        try
        {

            audioRecord.stop();
            audioRecord.release();
            audioRecord=null;
        }
        catch(Exception err)
        {
            err.printStackTrace();
        }

    }

    public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
    {
        // Takes the size from the player rather than from the arguments, and applies it only when
        // both are non-zero, since zero means the size is not yet known.
        int mVideoWidth = mp.getVideoWidth();
        int mVideoHeight = mp.getVideoHeight();
        LogInfo.LogOut("onVideoSizeChanged  w="+width+"  h="+height+"  mW="+mVideoWidth+"  mH="+mVideoHeight);
        if (mVideoWidth != 0 && mVideoHeight != 0)
        {
            manager.getSurface().setFixedSize(mVideoWidth, mVideoHeight);
        }
    }

    /**
     * Writes each chunk as raw 16-bit PCM with no header; FileOutputStream overwrites any existing
     * file from its start.
     */
    public void run()
    {
        if(manager.isRec)
        {
            byte[] byte_sound = new byte[bufferSizeInBytes];
            try
            {
                audioRecord.startRecording();
                File f=new File(filePath);
                if(!f.exists())
                {
                    f.createNewFile();
                }
                FileOutputStream outputStream = new FileOutputStream(f);
                while(manager.isRec)
                {
                    // read returns a byte count or a negative error code; a negative count makes
                    // write throw, and that exception is printed while the loop goes on.
                    int readsize=audioRecord.read( byte_sound, 0, byte_sound.length );
                    try
                    {
                        outputStream.write(byte_sound, 0, readsize);
                    }
                    catch(Exception err)
                    {
                        err.printStackTrace();
                    }
                }
                outputStream.close();
            }
            catch(Exception err)
            {
                err.printStackTrace();
            }
        }

    }



}
