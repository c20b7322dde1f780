/*
 * Wraps an Android MediaPlayer for audio (no SurfaceView) or video (drawn on a SurfaceView) and
 * keeps a seek bar and two time labels in step with it. A Timer ticks every second on a background
 * thread and posts to a Handler, so the widgets are touched on the Handler's thread.
 * mplayingStatus tracks the player's state, while mlastplayingStatus keeps the status chosen
 * through play, pause or stop across surface loss, so onPrepared can restore playing or paused at
 * mlastpos. Callers build it, call play to start async preparation, then play and pause, and call
 * releaseSrc at the end.
 */
package com.obritor.mediaplayerlib;

import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class Player implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {
    /**
     * Current state, one of the PlayingStatus values; creation, preparing, play, pause and the
     * surface callbacks all set it.
     */
    public int mplayingStatus;
    /**
     * Status to restore after a new prepare; surfaceDestroyed copies the current status here
     * before marking Destory.
     */
    public int mlastplayingStatus = PlayingStatus.NotInit;
    /**
     * Ordered int states; play compares with >= Created, so the numeric order of these values
     * matters.
     */
    static class PlayingStatus {
        public static final int NotInit = 0;
        public static final int Created = 1;// SurfaceCreated
        public static final int Preparing = 2;
        public static final int Prepared = 3;
        public static final int Playing = 4;
        public static final int Paused = 5;
        public static final int Destory = 6;
    }

    static final String TAG = "Player";
    public MediaPlayer mediaPlayer; // 播放器
    private SeekBar skbProgress; // 进度条控件
    private TextView totaltime;
    private TextView mtime;
    private SurfaceHolder surfaceHolder;
    SurfaceView msurfaceView;
    MediaPlayer.OnPreparedListener mlis;

    /**
     * Playback position in ms saved when the surface is destroyed and sought to again in
     * onPrepared.
     */
    int mlastpos = -1;
    boolean misPrepared;
    String murl;
    /**
     * Read and written under mlock in both play and surfaceCreated.
     */
    boolean misFirstPrepare = true;
    String mcreateSrcNotify = "";
    private Timer mTimer = new Timer();
    public boolean misGoFullScreen;

    public Player(String url, SurfaceView surfaceView, SeekBar skbProgress, TextView time, TextView total) {
        murl = url;
        mtime = time;
        totaltime = total;
        this.skbProgress = skbProgress;
        // Audio mode creates the player immediately, which sets Created; video mode waits for
        // surfaceCreated to build it with the display attached.
        if (surfaceView == null)// 音乐播放
        { 
            createMediaplayer(false);
        } else {
            surfaceHolder = surfaceView.getHolder();
            msurfaceView = surfaceView;
            surfaceHolder.addCallback(this);// 视频播放
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

      
        // First tick at once, then every 1000 ms, until releaseSrc cancels the timer.
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    TimerTask mTimerTask = new TimerTask() { // 实时更新进度条
        @Override
        public void run() {
            try {
                // Posts only while actually playing and while the user isn't holding the seek bar,
                // so the timer does not overwrite a drag.
                if (mediaPlayer != null && mplayingStatus == PlayingStatus.Playing && mediaPlayer.isPlaying()
                        && !skbProgress.isPressed()) {
                    handleProgress.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                Log.e("catch ecp", "mediaplayer", e);
            }
        }
    };

    /**
     * Formats milliseconds as zero-padded hh:mm:ss: 3723000 gives 1 h, 2 min, 3 s, so "01:02:03".
     * Hours of 100 or more print with all their digits.
     */
    String getTimeStr(int time) {
        int hour = time / (3600 * 1000);
        int min = (time - hour * 3600 * 1000) / (60 * 1000);
        int sec = (time - hour * 3600 * 1000 - min * 60 * 1000) / 1000;
        String strHour = String.valueOf(hour).length() == 1 ? "0" + hour : String.valueOf(hour);
        String strMin = String.valueOf(min).length() == 1 ? "0" + min : String.valueOf(min);
        String strSec = String.valueOf(sec).length() == 1 ? "0" + sec : String.valueOf(sec);
        return strHour + ":" + strMin + ":" + strSec;
    }

    /**
     * Bound to the Looper of the thread that constructs Player; the timer's empty message lands
     * here, so widget updates run on that thread.
     */
    Handler handleProgress = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mediaPlayer != null) {
                int position = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();
                if (duration > 0) {
                    // Scales the position to the bar range: max 100, position 30000, duration
                    // 120000 gives 25. The duration check skips the update while the length is
                    // unknown.
                    long pos = skbProgress.getMax() * position / duration;
                    skbProgress.setProgress((int) pos);
                    mtime.setText(getTimeStr(position));
                    totaltime.setText(getTimeStr(duration));
                }
            }
        }
    };

    /**
     * Prepares synchronously, then restarts from zero; on IOException the status fields stay
     * unchanged.
     */
    public void replay() {
        try {
            mediaPlayer.prepare();
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
            mplayingStatus = PlayingStatus.Playing;
            mlastplayingStatus = mplayingStatus;
        } catch (IOException e) {
        }
    }

    void preparePlaying()// 下达prepare指令
    {
        // Creates a player only if none exists; reset returns an existing one to the idle state
        // that setDataSource requires.
        createMediaplayer(false);
        try {
            Log.d(TAG, "beginplay");

            mediaPlayer.reset();
            mediaPlayer.setDataSource(murl);
            // Returns at once; onPrepared runs later and resumes according to mlastplayingStatus.
            mediaPlayer.prepareAsync();
            mplayingStatus = PlayingStatus.Preparing;

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setPreparedLis(MediaPlayer.OnPreparedListener lis) {
        mlis = lis;
    }

  
    /**
     * The status fields change before the MediaPlayer call, so they read Paused even if that call
     * throws.
     */
    public void pause() {
        mplayingStatus = PlayingStatus.Paused;
        mlastplayingStatus = mplayingStatus;
        mediaPlayer.pause();
    }

    /**
     * The first call starts an async prepare, or leaves it to surfaceCreated when the surface does
     * not exist yet. Later calls resume with start().
     */
    public void play() {
        // Holding mlock keeps the misFirstPrepare check and the choice between preparing and start
        // consistent with surfaceCreated.
        synchronized (mlock) {
            if (misFirstPrepare)
            {
                // 等待surface创建完播放器
                misFirstPrepare = false;
                if (mplayingStatus >= PlayingStatus.Created) {
                    // The audio path sets Created in createMediaplayer, so it prepares here.
                    preparePlaying();
                }
                // Otherwise surfaceCreated prepares once it sees misFirstPrepare is false.
            } else {
                mediaPlayer.start();
            }
        }
        // Set on both branches, so after a first call onPrepared finds Playing in
        // mlastplayingStatus and starts playback itself.
        mplayingStatus = PlayingStatus.Playing;
        mlastplayingStatus = mplayingStatus;
    }

    /**
     * Recorded as Paused because there is no stopped state; the bar returns to zero.
     */
    public void stop() {
        mplayingStatus = PlayingStatus.Paused;
        mlastplayingStatus = mplayingStatus;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            skbProgress.setProgress(0);
        }
    }

    public void releaseSrc() {
        // Cancels the timer first so no later tick reaches a released player; nulling the
        // reference makes the timer and handler checks skip it.
        mTimer.cancel();
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Fills the surface with black; it needs the surface holder, so it applies only in video mode.
     */
    void ClearDraw() {
        Canvas canvas = surfaceHolder.lockCanvas(null);
        canvas.drawColor(Color.BLACK);
        surfaceHolder.unlockCanvasAndPost(canvas);
    }


    private int videoWidth;
    private int videoHeight;
    byte[] mlock = new byte[0];

    /**
     * Without forcecreate it keeps an existing player; with it, the old one is released and
     * replaced. Each new player gets the display (video mode), the music stream and this object as
     * buffering and prepared listener, and the status becomes Created.
     */
    void createMediaplayer(boolean forcecreate) {
        synchronized (mlock) {
            if (mediaPlayer == null || forcecreate) {
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    mediaPlayer = new MediaPlayer();
                    Log.e("mediaPlayer", "new MediaPlayer");
                    if (msurfaceView != null) {
                        mediaPlayer.setDisplay(msurfaceView.getHolder());
                    }
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setOnBufferingUpdateListener(this);
                    mediaPlayer.setOnPreparedListener(this);
                    
                    mplayingStatus = PlayingStatus.Created;
                } catch (Exception e) {
                    Log.e("mediaPlayer", "error", e);
                }
            }
        }
    }
    // -----------------------------------SurfaceHolder.Callback回调的方法集合---------------------------------------------

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e("mediaPlayer", "surface changed");

    }

    /**
     * SurfaceView初始化时创建播放器，若已开始播放则重新准备(因为是异步缓冲所以使用prepareAsync方法)
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("mediaPlayer", "surface created");
        // A new surface needs a new player bound to it, so creation is forced.
        createMediaplayer(true);
        // Wakes any thread waiting on mcreateSrcNotify once the player exists.
        synchronized (mcreateSrcNotify) {
            mplayingStatus = PlayingStatus.Created;
            mcreateSrcNotify.notify();
        }

        synchronized (mlock) {
            // If play was called before the surface existed, preparation starts now.
            if (!misFirstPrepare) {
                Log.e("mediaPlayer", "preparePlaying");
                preparePlaying();
            }
        }
    }

    /**
     * surface被销毁时记录播放状态和位置
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("mediaPlayer", "surface destroyed");
        mlastplayingStatus = mplayingStatus;
        if(mediaPlayer!=null)
        mlastpos = mediaPlayer.getCurrentPosition();
        misPrepared = false;
        mplayingStatus = PlayingStatus.Destory;

    }

    /**
     * 准备完成后按视频比例调整SurfaceView，并恢复之前的播放状态
     */
    @Override
    public void onPrepared(final MediaPlayer mp) {
        misPrepared = true;
        mplayingStatus = PlayingStatus.Prepared;

        videoWidth = mediaPlayer.getVideoWidth();
        videoHeight = mediaPlayer.getVideoHeight();
        if (msurfaceView != null)// 音乐播放不需要这里的处理
        {
            ViewGroup.LayoutParams lp = msurfaceView.getLayoutParams();
            int screenw = msurfaceView.getWidth();
            int screenh = msurfaceView.getHeight();
            // Fits the video in the view and keeps its aspect ratio: a 1920x1080 video (1.78) in a
            // 1080x1920 view (0.56) is the wider one, so it becomes 1080 wide and 607 high.
            float w = (float)videoWidth / (float)videoHeight;
            float sw = (float)screenw / (float)screenh;

            if (w > sw) {
                lp.width = screenw;
                lp.height = (int)((float)screenw / w);
            } else {
                lp.width = (int)((float)screenh * w);
                lp.height = screenh;
            }
            msurfaceView.setLayoutParams(lp);
        }

        // Restores the state saved by play, pause or surfaceDestroyed and seeks back to the saved
        // position.
        if (mlastplayingStatus == PlayingStatus.Playing) {
            mp.start();
            mp.seekTo(mlastpos);
            mplayingStatus = PlayingStatus.Playing;
        } else if (mlastplayingStatus == PlayingStatus.Paused) {
            mp.start();
            mp.seekTo(mlastpos);
            if (msurfaceView != null)
            {
                // In video mode the pause is posted 200 ms later on the view's thread; audio mode
                // pauses at once.
                msurfaceView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mp.pause();
                        mplayingStatus = PlayingStatus.Paused;
                    }
                }, 200);
            } else {
                mp.pause();
                mplayingStatus = PlayingStatus.Paused;
            }
        }

        // The outside listener from setPreparedLis runs after the internal restore.
        if (mlis != null) {
            mlis.onPrepared(mp);
        }
        Log.e("mediaPlayer", "onPrepared");

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
         // The buffered percent goes straight into the secondary progress, so it lines up with the
         // bar only when the bar's max is 100.
         skbProgress.setSecondaryProgress(percent);
         int duration = mediaPlayer.getDuration();
         if (duration > 0) {
             // Computed only for the log line below; the bar itself is updated by the timer's
             // handler.
             int currentProgress = skbProgress.getMax()
             * mediaPlayer.getCurrentPosition()
             / duration;
             Log.e(currentProgress + "% play", percent + "% buffer");
         }
    }
}
