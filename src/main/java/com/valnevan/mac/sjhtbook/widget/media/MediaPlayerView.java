/*
 * Wraps an IjkVideoView and the player's control views in one controller. It binds the controls,
 * turns player info codes into play states and lets setPlayState show or hide the loading view and
 * the play button and start or stop the progress loop. Touches on the video box go through a
 * GestureDetector. A tap toggles the controls and a double tap flips orientation. A horizontal
 * drag previews a seek that is applied on finger-up, and a vertical drag sets music volume on the
 * right half and window brightness on the left. Two main-looper tasks share the view state: a
 * self-reposting 1-second progress tick and a 5-second auto-hide, and the host must forward its
 * pause, resume, destroy, configuration and back events.
 */
package com.valnevan.mac.sjhtbook.widget.media;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnevan.mac.sjhtbook.R;
import com.valnevan.mac.sjhtbook.download.AppUtils;
import com.valnevan.mac.sjhtbook.widget.media.listener.BackListener;
import com.valnevan.mac.sjhtbook.widget.media.listener.PlayStateListener;
import com.valnevan.mac.sjhtbook.widget.media.listener.ProgressListener;
import com.valnevan.mac.sjhtbook.widget.media.View.ENDownloadView;
import com.valnevan.mac.sjhtbook.widget.media.View.ENPlayView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Not a View itself: it holds references to views found in the host's layout and drives them, so
 * the layout must contain every id looked up in the constructor.
 */
public final class MediaPlayerView {
    //视图
    private ImageView backButton;
    private TextView titleView;
    RelativeLayout topBox;
    ImageView lockButton;
    private RelativeLayout bottomBox;
    private ImageView fullscreenButton;
    ProgressBar fullProgressBar;
    private ENPlayView playButton;
    private ENDownloadView loadingView;
    RelativeLayout volumeBox;
    ProgressBar volumeProgress;
    ImageView volumeIcon;
    RelativeLayout dragProgressBox;
    ImageView dragDirectionIcon;
    TextView fastForwardTarget;
    TextView fastForwardAll;
    ProgressBar dragProgress;
    SeekBar seekBar;
    TextView currentTimeView;
    TextView totalTimeView;
    RelativeLayout brightnessBox;
    ProgressBar brightnessProgress;
    //播放进度和时长
    private long duration;
    /**
     * Cached by getCurrentPosition() and set to 0 when playback completes; the next progress tick
     * overwrites it with the live position.
     */
    private int currentPosition;
    private String outputTag = "播放器输出";
    private int sourceType = 0;
    //其他
    boolean controlsVisible = true;
    /**
     * Set from the moment the seek-bar thumb is touched until it is released, so the progress tick
     * does not move the thumb or the current-time label under the finger.
     */
    boolean seeking;
    Context context;
    public Activity activity;
    public BackListener backListener;
    public PlayStateListener playStateListener;
    public ProgressListener progressListener;
    public IjkVideoView videoView;
    public String videoUrl;
    /**
     * Width in pixels used to split the screen into left (brightness) and right (volume) halves
     * for vertical drags.
     */
    int screenWidth;
    final AudioManager audioManager;
    /**
     * Upper bound of the music stream, used both to clamp dragged volume and to turn a level into
     * a 0 to 100 percentage.
     */
    final int maxVolume;
    /**
     * Baseline volume for vertical drags; -1 means not read yet. Every finger-up re-reads it, so
     * each new drag starts from the level the previous one left.
     */
    int savedVolume = -1;
    /**
     * Baseline window brightness in the 0.01 to 1 range for left-side drags; -1 means not read
     * yet, and every finger-up refreshes it like savedVolume.
     */
    float savedBrightness = -1;
    /**
     * Seek destination in milliseconds worked out during a horizontal drag, clamped to 0 through
     * the duration.
     */
    long seekTarget = -1;
    /**
     * Stays -1 until a horizontal drag has moved at least one whole second; finger-up then seeks
     * to seekTarget once and resets this to -1.
     */
    long pendingSeek = -1;
    public int index;
    public int mode = 0;
    /**
     * While set, taps show only the lock button, drags and double taps are ignored and state
     * changes do not reveal the play button.
     */
    boolean locked = false;
    /**
     * Starts at 330, which setPlayState handles through its default branch by showing the loading
     * view; the info listener and setPlayState callers keep it in step.
     */
    public int playState = 330;
    /**
     * Set only by onConfigurationChanged; it picks what back does and which device angles let the
     * orientation listener hand control back to the sensor.
     */
    public boolean portrait = true;
    //更新
    Handler uiHandler = new Handler();
    /**
     * Non-null exactly while a progress loop is scheduled; startProgressUpdate uses that to avoid
     * starting a second loop.
     */
    public Runnable progressRunnable;
    private Handler hideHandler = new Handler();
    private Runnable hideRunnable;

    //-------------------生命周期--------------------
    public MediaPlayerView(Activity activity,View view) {
        this.activity = activity;
        this.context = activity;
        try {
            // Any Throwable from loading the native library is swallowed, so construction goes on
            // even if this step fails.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        } catch (Throwable e) {
        }
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        try {
            // The system setting is on a 0 to 255 scale while the window wants 0 to 1; for example
            // 128 becomes about 0.502. If the setting is missing the window keeps its own
            // brightness.
            int systemBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            float mBrightness = systemBrightness * 1.0F / 255.0F;
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            attributes.screenBrightness = mBrightness;
            activity.getWindow().setAttributes(attributes);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Both branches bind the same ids and install the same listeners, differing only in where
        // findViewById searches; a change to one branch has to be made in the other.
        if(view == null){
            //顶部栏
            topBox = (RelativeLayout)activity.findViewById(R.id.topBox);
            backButton = (ImageView) activity.findViewById(R.id.back);
            backButton.setOnClickListener(clickListener);
            titleView = (TextView) activity.findViewById(R.id.title);
            //中部
            loadingView = (ENDownloadView) activity.findViewById(R.id.loading);
            loadingView.setVisibility(View.VISIBLE);
            playButton = (ENPlayView) activity.findViewById(R.id.play);
            playButton.setDuration(300);
            playButton.setOnClickListener(clickListener);
            lockButton = (ImageView) activity.findViewById(R.id.lock);
            lockButton.setOnClickListener(clickListener);
            //底部栏
            bottomBox = (RelativeLayout)activity.findViewById(R.id.bottomBox);
            seekBar = (SeekBar) activity.findViewById(R.id.seekBar);
            // A 0 to 1000 range gives each step a thousandth of the duration; the progress tick
            // and the seek bar listener both convert with this same factor of 1000.
            seekBar.setMax(1000);
            seekBar.setOnSeekBarChangeListener(seekBarListener);
            currentTimeView = (TextView) activity.findViewById(R.id.currentTime);
            totalTimeView = (TextView) activity.findViewById(R.id.totalTime);
            fullscreenButton = (ImageView) activity.findViewById(R.id.fullscreen);
            fullscreenButton.setOnClickListener(clickListener);
            //底部栏隐藏时显示的细线进度条
            fullProgressBar = (ProgressBar)activity.findViewById(R.id.fullprogressBar);
            //音量
            volumeBox = (RelativeLayout)activity.findViewById(R.id.volumeBox);
            volumeProgress = (ProgressBar)activity.findViewById(R.id.volumeprogress);
            volumeIcon = (ImageView) activity.findViewById(R.id.volumeicon);
            //滑动
            dragProgressBox = (RelativeLayout)activity.findViewById(R.id.dragvideoprogressbox);
            dragDirectionIcon = (ImageView)activity.findViewById(R.id.dragdirectionicon);
            fastForwardTarget = (TextView)activity.findViewById(R.id.fastForward_target);
            fastForwardAll = (TextView)activity.findViewById(R.id.fastForward_all);
            dragProgress = (ProgressBar)activity.findViewById(R.id.dragvideoprogress);
            //亮度
            brightnessBox = (RelativeLayout)activity.findViewById(R.id.brightnessBox);
            brightnessProgress = (ProgressBar)activity.findViewById(R.id.brightnessprogress);
            //视频
            videoView = (IjkVideoView) activity.findViewById(R.id.video_view);
            RelativeLayout box = (RelativeLayout)activity.findViewById(R.id.videoBox);
            box.setOnClickListener(clickListener);
            // The detector gets every touch first; only events it does not report as handled reach
            // the finger-up handling below.
            final GestureDetector gestureDetector = new GestureDetector(context, new GestureListener());
            box.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    motionEvent.getAction();
                    // An up that ends a single tap is reported handled because onSingleTapUp
                    // returns true, so taps skip the overlay reset; scroll moves are not handled
                    // and fall through.
                    if (gestureDetector.onTouchEvent(motionEvent)) {
                        return true;
                    }
                    switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                        // Finger-up ends a drag: the three overlays are hidden, the current
                        // brightness and volume become the next drag's baselines, and a pending
                        // seek is applied once.
                        case MotionEvent.ACTION_UP:
                            volumeBox.setVisibility(View.INVISIBLE);
                            dragProgressBox.setVisibility(View.INVISIBLE);
                            brightnessBox.setVisibility(View.INVISIBLE);
                            savedBrightness = activity.getWindow().getAttributes().screenBrightness;
                            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            if (pendingSeek >= 0) {
                                // seekTarget is a long cast to int here, so the seek is made in
                                // int milliseconds.
                                seekTo((int)seekTarget);
                                pendingSeek = -1;
                            }
                            break;
                    }
                    return false;
                }
            });
        }else{
            //顶部栏
            topBox = (RelativeLayout)view.findViewById(R.id.topBox);
            backButton = (ImageView) view.findViewById(R.id.back);
            backButton.setOnClickListener(clickListener);
            titleView = (TextView) view.findViewById(R.id.title);
            //中部
            loadingView = (ENDownloadView) view.findViewById(R.id.loading);
            loadingView.setVisibility(View.VISIBLE);
            playButton = (ENPlayView) view.findViewById(R.id.play);
            playButton.setDuration(300);
            playButton.setOnClickListener(clickListener);
            lockButton = (ImageView) view.findViewById(R.id.lock);
            lockButton.setOnClickListener(clickListener);
            //底部栏
            bottomBox = (RelativeLayout)view.findViewById(R.id.bottomBox);
            seekBar = (SeekBar) view.findViewById(R.id.seekBar);
            seekBar.setMax(1000);
            seekBar.setOnSeekBarChangeListener(seekBarListener);
            currentTimeView = (TextView) view.findViewById(R.id.currentTime);
            totalTimeView = (TextView) view.findViewById(R.id.totalTime);
            fullscreenButton = (ImageView) view.findViewById(R.id.fullscreen);
            fullscreenButton.setOnClickListener(clickListener);
            //底部栏隐藏时显示的细线进度条
            fullProgressBar = (ProgressBar)view.findViewById(R.id.fullprogressBar);
            //音量
            volumeBox = (RelativeLayout)view.findViewById(R.id.volumeBox);
            volumeProgress = (ProgressBar)view.findViewById(R.id.volumeprogress);
            volumeIcon = (ImageView) view.findViewById(R.id.volumeicon);
            //滑动
            dragProgressBox = (RelativeLayout)view.findViewById(R.id.dragvideoprogressbox);
            dragDirectionIcon = (ImageView)view.findViewById(R.id.dragdirectionicon);
            fastForwardTarget = (TextView)view.findViewById(R.id.fastForward_target);
            fastForwardAll = (TextView)view.findViewById(R.id.fastForward_all);
            dragProgress = (ProgressBar)view.findViewById(R.id.dragvideoprogress);
            //亮度
            brightnessBox = (RelativeLayout)view.findViewById(R.id.brightnessBox);
            brightnessProgress = (ProgressBar)view.findViewById(R.id.brightnessprogress);
            //视频
            videoView = (IjkVideoView) view.findViewById(R.id.video_view);
            RelativeLayout box = (RelativeLayout)view.findViewById(R.id.videoBox);
            box.setOnClickListener(clickListener);
            final GestureDetector gestureDetector = new GestureDetector(context, new GestureListener());
            // Same touch handling as the activity branch, with the detector first and the
            // finger-up reset after it.
            box.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    motionEvent.getAction();
                    if (gestureDetector.onTouchEvent(motionEvent)) {
                        return true;
                    }
                    switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            volumeBox.setVisibility(View.INVISIBLE);
                            dragProgressBox.setVisibility(View.INVISIBLE);
                            brightnessBox.setVisibility(View.INVISIBLE);
                            savedBrightness = activity.getWindow().getAttributes().screenBrightness;
                            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            if (pendingSeek >= 0) {
                                seekTo((int)seekTarget);
                                pendingSeek = -1;
                            }
                            break;
                    }
                    return false;
                }
            });
        }
        // savedBrightness is still -1 here, so this block runs on every construction and sets the
        // starting brightness and its overlay value.
        if (savedBrightness < 0) {
            savedBrightness = ScreenUtils.getScreenBrightness(activity) / 255;//当前屏幕亮度的百分比（0~1）
            // A reading of zero or less falls back to half brightness, and a tiny positive one is
            // raised to 0.01, the same floor the brightness drag uses.
            if (savedBrightness <= 0) {
                savedBrightness = 0.5F;
            } else if (savedBrightness < 0.01F) {
                savedBrightness = 0.01F;
            }
            // The overlay works in percent; for example 0.5 shows as 50.
            brightnessProgress.setProgress((int) (savedBrightness * 100));
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            attributes.screenBrightness = savedBrightness;
            activity.getWindow().setAttributes(attributes);
            new StringBuilder().append("PlayerView: >>>>>>当前屏幕亮度>>>").append(savedBrightness);
        }

        // Also always taken during construction, since savedVolume only changes on a later
        // finger-up.
        if (savedVolume == -1) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (savedVolume < 0) {
                savedVolume = 0;
            }
            // Level as a percentage of the stream maximum; for example 7 of 15 gives 46 after
            // truncation.
            volumeProgress.setProgress((int) (savedVolume * 1.0 / maxVolume * 100.0));
        }
        // Each listed info code is folded into one of six play states and then applied. A code
        // outside every group leaves playState unchanged, so setPlayState simply re-applies the
        // current state.
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                //将播放器的信息和错误码映射为播放状态
                if(what == 336){
                    playState = 336;
                }else if(what == 332 || what == 701 || what == 10001){
                    playState = 332;
                }else if(what == 333){
                    playState = 333;
                }else if(what == 702 || what == 3 || what == 334){
                    playState = 334;
                }else if(what == 335){
                    playState = 335;
                }else if(what == -10000 || what == 1 || what == 901 || what == 902 || what == 1 || what == 100 || what == 200
                        || what == -1004 || what == -1007 || what == -1010 || what == -110){
                    playState = 331;
                }
                setPlayState(playState);
                return true;
            }
        });
        // The top bar gets a top margin from AppUtils.dpToPx in portrait and none in landscape;
        // toggleFullscreen and the orientation listener apply the same rule.
        if (Build.VERSION.SDK_INT >= 19) {
            RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) topBox.getLayoutParams();
            params.setMargins(0, AppUtils.dpToPx(context), 0, 0);
            topBox.setLayoutParams(params);
        }
        // Enabled only by toggleFullscreen. Once the physical angle agrees with the current layout
        // (near 0 or 180 degrees while portrait, near 90 or 270 while landscape), the forced
        // orientation is handed back to the sensor and the listener turns itself off. Angles in
        // the gaps between those ranges, and -1 for a flat device, change nothing.
        orientationListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int orientation) {
                if ((orientation >= 0 && orientation <= 30) || orientation >= 330 || (orientation >= 150 && orientation <= 210)) {
                    //竖屏
                    if (MediaPlayerView.this.portrait) {
                        MediaPlayerView.this.activity.setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        orientationListener.disable();
                        if (Build.VERSION.SDK_INT >= 19) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topBox.getLayoutParams();
                            params.setMargins(0, AppUtils.dpToPx(context), 0, 0);
                            topBox.setLayoutParams(params);
                        }
                    }
                } else if ((orientation >= 90 && orientation <= 120) || (orientation >= 240 && orientation <= 300)) {
                    if (!MediaPlayerView.this.portrait) {
                        MediaPlayerView.this.activity.setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        orientationListener.disable();
                        if (Build.VERSION.SDK_INT >= 19) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topBox.getLayoutParams();
                            params.setMargins(0, 0, 0, 0);
                            topBox.setLayoutParams(params);
                        }
                    }
                }
            }
        };
    }

    /**
     * Paired with hideLoading; setPlayState is the only caller of either.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.start();
    }

    private void hideLoading() {
        loadingView.setVisibility(View.INVISIBLE);
        loadingView.reset();
    }

    //-------------------通用方法--------------------
    static String formatTime(long durationMs) {
        int totalSeconds = (int)(durationMs / 1000L);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * getScreenOrientation returns an ActivityInfo orientation constant, and
     * SCREEN_ORIENTATION_LANDSCAPE is 0, so a landscape screen is sent back to portrait and
     * anything else is forced to landscape.
     */
    public final MediaPlayerView toggleFullscreen() {
        if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (Build.VERSION.SDK_INT >= 19) {
                RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) topBox.getLayoutParams();
                params.setMargins(0, AppUtils.dpToPx(context), 0, 0);
                topBox.setLayoutParams(params);
            }
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (Build.VERSION.SDK_INT >= 19) {
                RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) topBox.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                topBox.setLayoutParams(params);
            }
        }
        // Lets the sensor take over again once the device is physically turned to match the
        // orientation forced above.
        orientationListener.enable();
        // Reads the orientation at once, before the requested change may have applied;
        // onConfigurationChanged refreshes the icon again after the rotation.
        updateFullscreenIcon();
        return this;
    }

    /**
     * Cancelling the auto-hide keeps the controls on screen for as long as playback stays paused.
     */
    public final MediaPlayerView pause() {
        videoView.pause();
        cancelHideControls();
        setPlayState(335);
        if(playStateListener!=null){
            playStateListener.onPlayStateChanged(335);
        }
        return this;
    }

    /**
     * Playing starts the 5-second countdown that hides the controls; if one is already pending it
     * is not restarted.
     */
    public final MediaPlayerView start() {
        videoView.start();
        scheduleHideControls();
        setPlayState(334);
        if(playStateListener!=null){
            playStateListener.onPlayStateChanged(334);
        }
        return this;
    }

    /**
     * Position is in milliseconds and passed straight to the video view; the drag finger-up and
     * the seek-bar release both go through here.
     */
    public final MediaPlayerView seekTo(int p) {
        videoView.seekTo(p);
        return this;
    }

    /**
     * Single place that maps a state to the loading view, the play button and the progress loop,
     * and then notifies playStateListener. The playing state starts the progress loop, while
     * error, paused and any unlisted state stop it, and buffering, 333 and completion leave it as
     * it is.
     */
    public final void setPlayState(int state){
        switch (state) {
            default:
                //初始及其他状态：显示加载
                showLoading();
                playButton.setVisibility(View.INVISIBLE);
                playButton.play();
                stopProgressUpdate();
                break;
            case 331:
                //出错
                showLoading();
                playButton.setVisibility(View.INVISIBLE);
                playButton.play();
                stopProgressUpdate();
                break;
            case 332:
                //开始缓冲
                showLoading();
                playButton.pause();
                playButton.setVisibility(View.INVISIBLE);
                break;
            case 333:
                hideLoading();
                playButton.pause();
                playButton.setVisibility(View.INVISIBLE);
                break;
            case 334:
                //播放中
                if (controlsVisible && !locked){
                    playButton.setVisibility(View.VISIBLE);
                }
                hideLoading();
                startProgressUpdate();
                playButton.play();
                break;
            case 335:
                //暂停
                if (!locked){
                    playButton.setVisibility(View.VISIBLE);
                }
                playButton.pause();
                stopProgressUpdate();
                break;
            case 336:
                //播放完成
                hideLoading();
                // Completion clears the cached position; the live position is read again by the
                // next getCurrentPosition call.
                currentPosition = 0;
                playButton.setVisibility(View.VISIBLE);
                playButton.pause();
                break;
        }
        if(playStateListener!=null){
            playStateListener.onPlayStateChanged(state);
        }
    }

    /**
     * Reads the live position and caches it in currentPosition as a side effect.
     */
    public final int getCurrentPosition(){
        currentPosition = videoView.getCurrentPosition();
        return currentPosition;
    }

    public final long getDuration(){
        duration = videoView.getDuration();
        return duration;
    }

    /**
     * The shrink icon shows only for plain landscape; reverse landscape and both portraits get the
     * enlarge icon.
     */
    public final void updateFullscreenIcon() {
        if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            fullscreenButton.setImageResource(R.drawable.video_shrink);
        } else {
            fullscreenButton.setImageResource(R.drawable.video_enlarge);
        }
    }

    /**
     * Combines the display rotation with whether width or height is larger, so it also works on
     * devices whose natural orientation is landscape. A phone held upright reports ROTATION_0 with
     * height greater than width and gets PORTRAIT. A device that is wider than tall at ROTATION_0
     * fails the first test and gets LANDSCAPE.
     */
    public final int getScreenOrientation() {
        int ori;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
                && height > width || (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
                && width > height)) {
            switch(rotation) {
                case Surface.ROTATION_0:
                    ori = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    ori = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    ori = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    ori = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    ori = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        } else {
            switch(rotation) {
                case Surface.ROTATION_0:
                    ori = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    ori = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    ori = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    ori = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    ori = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }
        return ori;
    }

    public final void startProgressUpdate() {
        // Does nothing while a loop is already scheduled; the first tick comes one second after
        // the call.
        if (progressRunnable == null) {
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    // Reposting first keeps the 1-second cadence going whatever the rest of the
                    // tick does.
                    uiHandler.postDelayed(progressRunnable, 1000);
                    currentTimeView.setText(formatTime(getCurrentPosition()));
                    totalTimeView.setText(formatTime(videoView.getDuration()));
                    // While the thumb is held, the bar and the current-time label are left to the
                    // seek bar listener.
                    if (!seeking) {
                        long position = videoView.getCurrentPosition();
                        long duration = videoView.getDuration();
                        if (seekBar != null) {
                            // Guards the long division; for example 30,000 ms of 120,000 ms gives
                            // 250 of 1000.
                            if (duration > 0) {
                                seekBar.setProgress((int) (1000L * position / duration));
                            }
                            int percent = videoView.getBufferPercentage();
                            // Buffer percentage is 0 to 100, so multiplying by 10 maps it onto the
                            // seek bar's 0 to 1000 secondary range.
                            seekBar.setSecondaryProgress(percent * 10);
                        }
                        currentTimeView.setText(formatTime(position));
                    }
                    // progressListener gets whole seconds, so 61,900 ms reports 61.
                    int seconds = getCurrentPosition() / 1000;
                    videoView.getDuration();
                    if (progressListener != null) {
                        progressListener.onProgress(seconds);
                    }
                    float percent = (float) videoView.getCurrentPosition() / (float) videoView.getDuration();
                    // The thin bar shown while the controls are hidden uses a 0 to 100 scale,
                    // unlike the seek bar.
                    fullProgressBar.setProgress((int) (percent * 100));
                }
            };
            uiHandler.postDelayed(progressRunnable, 1000);
        }
    }

    /**
     * Clearing the field is what allows the next startProgressUpdate to create and schedule a new
     * loop.
     */
    public final void stopProgressUpdate() {
        uiHandler.removeCallbacks(progressRunnable);
        progressRunnable = null;
    }

    /**
     * Schedules only when no hide is pending, so repeated calls do not push back a countdown that
     * is already running.
     */
    public final void scheduleHideControls() {
        if (hideRunnable == null) {
            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    topBox.setVisibility(View.INVISIBLE);
                    // A paused or completed player keeps its play button visible so playback can
                    // be restarted without bringing the bars back.
                    if(playState != 336 && playState != 335){
                        playButton.setVisibility(View.INVISIBLE);
                    }
                    bottomBox.setVisibility(View.INVISIBLE);
                    controlsVisible = false;
                    lockButton.setVisibility(View.INVISIBLE);
                    fullProgressBar.setVisibility(View.VISIBLE);
                    // Clears hideRunnable after it has run, so a later scheduleHideControls can
                    // post a fresh one.
                    cancelHideControls();
                }
            };
            hideHandler.postDelayed(hideRunnable, 5000);
        }
    }

    /**
     * Removes any pending hide and clears the field, so the next scheduleHideControls always
     * starts a full 5 seconds.
     */
    final void cancelHideControls() {
        hideHandler.removeCallbacks(hideRunnable);
        hideRunnable = null;
    }
    //-------------------事件监听--------------------
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.fullscreen) {
                toggleFullscreen();
            } else if (v.getId() == R.id.play) {
                if (videoView.isPlaying()) {
                    pause();
                } else {
                    start();
                }
            } else if (v.getId() == R.id.back) {
                // In landscape, back first returns to portrait instead of leaving the page, the
                // same rule handleBackPress follows.
                if(portrait){
                    if(backListener!=null){
                        backListener.onBack();
                    }else{
                        activity.finish();
                    }
                }else{
                    toggleFullscreen();
                }
            } else if (v.getId() == R.id.lock) {
                // Unlocking restores the bars and thin-line state as a tap would and restarts the
                // auto-hide. Locking hides everything but the lock button, which the newly
                // scheduled hide also removes after 5 seconds.
                if (locked) {
                    lockButton.setImageResource(R.drawable.video_unlock);
                    locked = false;
                    if (!locked) {
                        topBox.setVisibility(View.VISIBLE);
                        // The play button stays hidden in buffering and in the initial state,
                        // where the loading view sits in its place.
                        if(playState != 332 && playState != 330){
                            playButton.setVisibility(View.VISIBLE);
                        }
                        bottomBox.setVisibility(View.VISIBLE);
                    }
                    controlsVisible = true;
                    lockButton.setVisibility(View.VISIBLE);
                    if (!locked) {
                        fullProgressBar.setVisibility(View.INVISIBLE);
                    }
                    scheduleHideControls();
                } else {
                    lockButton.setImageResource(R.drawable.video_lock);
                    locked = true;
                    topBox.setVisibility(View.INVISIBLE);
                    if(playState != 336 && playState != 335){
                        playButton.setVisibility(View.INVISIBLE);
                    }
                    bottomBox.setVisibility(View.INVISIBLE);
                    controlsVisible = false;
                    lockButton.setVisibility(View.INVISIBLE);
                    fullProgressBar.setVisibility(View.VISIBLE);
                    cancelHideControls();
                    lockButton.setVisibility(View.VISIBLE);
                    scheduleHideControls();
                }
            }
        }
    };

    /**
     * The three flags latch the drag axis and the screen half on the first scroll of each touch,
     * so a drag cannot switch from seek to volume halfway through.
     */
    public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private boolean firstScroll;
        private boolean rightSide;
        private boolean horizontalScroll;

        public GestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            this.firstScroll = true;
            return super.onDown(motionEvent);
        }

        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            if (!locked) {
                toggleFullscreen();
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            if (controlsVisible) {
                topBox.setVisibility(View.INVISIBLE);
                if(playState != 336 && playState != 335){
                    playButton.setVisibility(View.INVISIBLE);
                }
                bottomBox.setVisibility(View.INVISIBLE);
                controlsVisible = false;
                lockButton.setVisibility(View.INVISIBLE);
                fullProgressBar.setVisibility(View.VISIBLE);
                cancelHideControls();
            } else {
                if (!locked) {
                    topBox.setVisibility(View.VISIBLE);
                    if(playState != 332 && playState != 330){
                        playButton.setVisibility(View.VISIBLE);
                    }
                    bottomBox.setVisibility(View.VISIBLE);
                }
                controlsVisible = true;
                lockButton.setVisibility(View.VISIBLE);
                if (!locked) {
                    fullProgressBar.setVisibility(View.INVISIBLE);
                }
                scheduleHideControls();
            }


            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!locked) {
                topBox.setVisibility(View.INVISIBLE);
                if(playState != 336 && playState != 335){
                    playButton.setVisibility(View.INVISIBLE);
                }
                bottomBox.setVisibility(View.INVISIBLE);
                controlsVisible = false;
                lockButton.setVisibility(View.INVISIBLE);
                fullProgressBar.setVisibility(View.VISIBLE);
                cancelHideControls();
                cancelHideControls();
                float mOldX = e1.getX(); //当手势放下时的位置
                float mOldY = e1.getY();
                float deltaY = mOldY - e2.getY(); //当前手势位置与手势放下时的距离
                float deltaX = mOldX - e2.getX();
                if (this.firstScroll) {
                    this.horizontalScroll = Math.abs(distanceX) >= Math.abs(distanceY);//是否为水平滑动
                    // The side is judged against screenWidth, read at construction and again on
                    // each configuration change, not against the current view width.
                    this.rightSide = mOldX > (float)screenWidth * 0.5f;//右半边
                    this.firstScroll = false;
                }
                if (this.horizontalScroll) {
                    // Dragging right gives a positive fraction of the view width, scaled by the
                    // smaller of 100 s and the time remaining. For example a 540 px drag on a 1080
                    // px view at 60 s of 600 s gives 0.5 times 100,000, so the target is 110 s.
                    float percent = -deltaX / (float)videoView.getWidth();
                    int position = videoView.getCurrentPosition();
                    long duration = videoView.getDuration();
                    long delta = (long)(percent * (float)Math.min(100000, (duration - position)));
                    seekTarget = position + delta;
                    if(seekTarget > duration) {
                        seekTarget = duration;
                    } else if(seekTarget <= 0) {
                        seekTarget = 0;
                        delta = -position;
                    }
                    // The cast comes before the division, so moves under one second give 0 and
                    // leave the overlay hidden and pendingSeek untouched.
                    int showDelta = (int)delta / 1000;
                    if (showDelta != 0) {
                        if(seekTarget >= position) {
                            dragDirectionIcon.setImageResource(R.drawable.video_forward_icon);
                        } else {
                            dragDirectionIcon.setImageResource(R.drawable.video_backward_icon);
                        }
                        dragProgressBox.setVisibility(View.VISIBLE);
                        fastForwardTarget.setText(formatTime(seekTarget));
                        fastForwardAll.setText(formatTime(duration));
                        // Target as a 0 to 100 share of the duration for the drag overlay; for
                        // example 110 s of 600 s shows 18.
                        float prog = (float)seekTarget / (float) duration;
                        dragProgress.setProgress((int) (prog * 100));
                        pendingSeek = seekTarget;
                    }
                } else {
                    // An upward drag gives a positive fraction of the view height, so swiping up
                    // raises the level.
                    float percent = deltaY / (float)videoView.getHeight();
                    if (rightSide) {
                        // Scaled by the stream maximum and added to the baseline; for example with
                        // a maximum of 15, a baseline of 5 and half the height dragged up, 7 is
                        // added for a level of 12.
                        int volume = (int)((float) maxVolume * percent) + savedVolume;
                        if (volume > maxVolume) {
                            volume = maxVolume;
                        } else if (volume < 0) {
                            volume = 0;
                        }
                        // STREAM_MUSIC is the same stream that maxVolume
                        // was read from. Flags 0 means no system volume panel is shown.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                        int volumePercent = (int) (volume * 1.0 / maxVolume * 100.0);
                        // A level of zero switches the overlay to the muted icon.
                        if(volumePercent == 0) {
                            volumeIcon.setImageResource(R.drawable.video_volume_off);
                        } else {
                            volumeIcon.setImageResource(R.drawable.video_volume_icon);
                        }
                        volumeBox.setVisibility(View.VISIBLE);
                        volumeProgress.setProgress(volumePercent);
                    } else {
                        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                        // Added straight to the 0 to 1 baseline; for example 0.4 plus a 0.3 upward
                        // drag gives 0.7, clamped to 0.01 through 1.
                        attributes.screenBrightness = percent + savedBrightness;
                        if (attributes.screenBrightness > 1.0F) {
                            attributes.screenBrightness = 1.0F;
                        } else if (attributes.screenBrightness < 0.01F) {
                            attributes.screenBrightness = 0.01F;
                        }
                        brightnessBox.setVisibility(View.VISIBLE);
                        brightnessProgress.setProgress((int) (attributes.screenBrightness * 100));
                        activity.getWindow().setAttributes(attributes);
                    }
                }
            }

            // SimpleOnGestureListener's onScroll returns false, so moves are never reported
            // handled and the finger-up reset still runs after a drag.
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }


    /**
     * Moving the thumb only updates the time label; the seek happens once the thumb is released.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Preview position for the label; for example progress 250 of a 600,000 ms video
                // gives 150,000 ms, shown as 02:30.
                long newPosition = (long) (int) (getDuration() * progress * 1.0 / 1000);
                String time = formatTime(newPosition);
                currentTimeView.setText(time);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stopping the loop as well as setting the flag keeps the ticks from moving the thumb
            // while it is held.
            seeking = true;
            stopProgressUpdate();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            long duration = getDuration();
            // Same thousandths conversion as the preview, done with the duration read at release;
            // the loop restarts only after the seek has been issued.
            int newPosition = (int) (duration * seekBar.getProgress() * 1.0 / 1000);
            seekTo(newPosition);
            seeking = false;
            startProgressUpdate();
        }
    };

    /**
     * Built in the constructor and enabled by toggleFullscreen; it disables itself once the device
     * matches, and onDestroy disables it too.
     */
    public OrientationEventListener orientationListener;

    //-------------------页面生命周期--------------------
    /**
     * In fullscreen the back key leaves fullscreen and is used up; in portrait it is left to the
     * activity.
     */
    public final boolean handleBackPress() {
        if (portrait) {
            return false;
        }
        toggleFullscreen();
        return true;
    }

    public final void onConfigurationChanged(Configuration newConfig) {
        // Any orientation other than landscape counts as portrait, and the width is re-read so the
        // left and right drag halves follow the new layout.
        portrait = newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        updateFullscreenIcon();
    }

    /**
     * Playback that the page's pause stopped starts again when the page comes back.
     */
    private boolean resumeOnReturn;

    /**
     * Remembers whether the video was playing, so onResume restarts only playback that this pause
     * stopped.
     */
    public final void onPause() {
        resumeOnReturn = videoView.isPlaying();
        if (resumeOnReturn) {
            pause();
        }
    }

    public final void onResume() {
        if (resumeOnReturn) {
            // The flag is cleared before starting, so a second onResume without a pause in between
            // does nothing.
            resumeOnReturn = false;
            start();
        }
    }

    public final void onDestroy() {
        // Pending progress and hide tasks are removed before the player is released so neither
        // runs against released state; the orientation listener is turned off as well.
        stopProgressUpdate();
        cancelHideControls();
        orientationListener.disable();
        videoView.release();
    }
}
