/*
 * A SurfaceView that owns one IjkMediaPlayer at a time and turns its callbacks into integer codes
 * for a single info listener. setVideoPath replaces the player and starts preparing it
 * asynchronously. The prepared flag guards every player call, so start, pause, seek and the
 * getters do no harm before then, and a start asked for early runs in onPrepared. The surface
 * callbacks attach and detach the display whether the surface or the player comes first. onMeasure
 * letterboxes the view to the video's shape once the video size is known.
 */
package com.valnevan.mac.sjhtbook.widget.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 视频画面：在 IjkMediaPlayer 上播放，并把状态以信息码报告给监听器：333 准备完成，3 开始播放，
 * 701/702 缓冲开始/结束，336 播放完成，出错时报告播放器的错误码。
 */
public class IjkVideoView extends SurfaceView implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {
    /**
     * Null until the first setVideoPath and again after release; every use outside the null checks
     * is guarded by prepared.
     */
    private IjkMediaPlayer player;
    private IMediaPlayer.OnInfoListener infoListener;
    /**
     * Kept so that a player created after the surface already exists can still be given the
     * display.
     */
    private SurfaceHolder surfaceHolder;
    private boolean prepared;
    /**
     * A start asked for before the player is prepared waits for it; a pause cancels it.
     */
    private boolean startWanted;
    private int bufferPercentage;
    private int aspectRatio;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * 0 fits the whole picture into the view, keeping its shape; any other mode fills the view.
     */
    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        // Example: a 1080 by 1920 view and a 1920 by 1080 video give 1080·1080 = 1,166,400 against
        // 1920·1920 = 3,686,400, so the else branch keeps width 1080 and sets height to
        // 1080·1080/1920 = 607.
        if (aspectRatio == 0 && prepared && player.getVideoWidth() > 0 && player.getVideoHeight() > 0) {
            // Compares the view's aspect ratio with the video's by cross-multiplying, so no
            // fractional division is needed before the choice.
            if (width * player.getVideoHeight() > height * player.getVideoWidth()) {
                width = height * player.getVideoWidth() / player.getVideoHeight();
            } else {
                height = width * player.getVideoHeight() / player.getVideoWidth();
            }
        }
        setMeasuredDimension(width, height);
    }

    public void setVideoPath(String path) {
        // Drops any previous player first and clears prepared, so calls made before the new player
        // is ready are ignored.
        release();
        player = new IjkMediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnBufferingUpdateListener(this);
        if (surfaceHolder != null) {
            player.setDisplay(surfaceHolder);
        }
        try {
            player.setDataSource(path);
            // Preparation finishes later in onPrepared; until then prepared stays false.
            player.prepareAsync();
        } catch (IOException e) {
            // Posted, so that listeners set after this call hear it.
            post(new Runnable() {
                @Override
                public void run() {
                    report(MediaPlayer.MEDIA_ERROR_IO);
                }
            });
        }
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener infoListener) {
        this.infoListener = infoListener;
    }

    private void report(int what) {
        if (infoListener != null) {
            // The extra argument is always 0, so listeners learn only the code.
            infoListener.onInfo(player, what, 0);
        }
    }

    public void start() {
        startWanted = true;
        if (prepared) {
            player.start();
            // Reports rendering start on every start call, including a resume after a pause.
            report(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START);
        }
    }

    public void pause() {
        startWanted = false;
        if (prepared) {
            player.pause();
        }
    }

    public void seekTo(int position) {
        // A seek asked for before preparation is dropped, not queued.
        if (prepared) {
            player.seekTo(position);
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public int getBufferPercentage() {
        return bufferPercentage;
    }

    public void release() {
        // Cleared first, so the getters return 0 and start only records the wish instead of
        // touching a released player.
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // A new layout pass lets onMeasure use the video size, which is now known.
        requestLayout();
        // The listener hears 333 before a waiting start runs, so a pause it makes holds.
        report(333);
        if (startWanted) {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        report(336);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        report(what);
        // Returning true marks the error as handled by this view.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Other info codes are dropped; only buffering start and end reach the listener.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            report(what);
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Only stored here; getBufferPercentage returns it.
        bufferPercentage = percent;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // A player created before the surface existed gets its display here.
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (player != null) {
            // Detaches the display because the surface is gone; the next surfaceCreated attaches
            // the new one.
            player.setDisplay(null);
        }
    }
}
