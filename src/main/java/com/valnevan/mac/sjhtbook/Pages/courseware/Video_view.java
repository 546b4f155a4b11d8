/*
 * Plays a courseware video in an activity and reports study progress to a server while it plays.
 * onCreate builds the stream address from the launching intent's extras, reading its query
 * parameters by position, and in test mode also loads quiz questions. It then wires listeners on a
 * MediaPlayerView: one pauses playback at question times, one offers to resume from the saved
 * second, and one offers a replay when playback ends. Two Handler loops send the reports: one
 * saves the current second every 10 seconds, and one sends a heartbeat every minute.
 * scheduleCheckTasks starts these loops and cancelCheckTasks stops them, and the checkRunning and
 * promptShown flags, shared by the listeners and the lifecycle methods, decide when they restart.
 */
package com.valnevan.mac.sjhtbook.Pages.courseware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.valnevan.mac.sjhtbook.R;
import com.valnevan.mac.sjhtbook.download.ApiClient;
import com.valnevan.mac.sjhtbook.widget.BaseActivity;
import com.valnevan.mac.sjhtbook.widget.quiz.QuizDialog;
import com.valnevan.mac.sjhtbook.widget.quiz.QuizItem;
import com.valnevan.mac.sjhtbook.widget.media.MediaPlayerView;
import com.valnevan.mac.sjhtbook.widget.media.listener.BackListener;
import com.valnevan.mac.sjhtbook.widget.media.listener.PlayStateListener;
import com.valnevan.mac.sjhtbook.widget.media.listener.ProgressListener;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Video_view extends BaseActivity {

    private String titleText = "视屏播放";
    private Context context;
    private View rootView;
    private String pageType;
    private int lessonId;

    /**
     * baseUrl prefixes both report URLs and the video address. The other four values are copied
     * from positional query parameters in onCreate and appended to the report URLs as they are,
     * without encoding.
     */
    String baseUrl, caiNo, clsNo, stuNo, curId;
    Handler saveHandler = new Handler();
    Handler heartbeatHandler = new Handler();
    /**
     * Each task reposts itself, so a non-null field means a loop is queued. cancelCheckTasks nulls
     * both fields so that scheduleCheckTasks can build fresh ones.
     */
    Runnable saveProgressTask;
    Runnable heartbeatTask;
    /**
     * This flag is true between scheduleCheckTasks and cancelCheckTasks, and the dialog handlers
     * test it before starting the loops.
     */
    private boolean checkRunning = false;

    private String videoPath; // 课件地址
    /**
     * Read from the ninth query parameter. Zero skips the resume prompt, and playback completion
     * resets it to zero so that a replay does not ask again.
     */
    private int resumeSeconds; // 上次播放的秒数
    /**
     * Makes the resume decision happen once per play. onResume restarts reporting only after this
     * is true, so reporting does not start before the user has answered the prompt.
     */
    private boolean promptShown = false;

    private boolean isTestMode = false;
    /**
     * questions holds every parsed QuizItem, while questionTimes holds each distinct qst_time
     * string once, for the position check in onProgress.
     */
    private ArrayList<QuizItem> questions = new ArrayList<>();
    private ArrayList<String> questionTimes = new ArrayList<>();
    private String hookUrl = null;

    // 手机耳机音量处理
    private String headsetAction = "android.intent.action.HEADSET_PLUG";
    /**
     * Acts only on broadcasts carrying a "state" extra. State 0 does nothing and state 1 changes
     * the volume; any other value is ignored.
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) { //耳机拔出

                } else if (intent.getIntExtra("state", 0) == 1) { //耳机插入
                    // 插入耳机时把媒体音量设为最大值的十分之三
                    AudioManager audioManager = (AudioManager) context
                            .getSystemService(Context.AUDIO_SERVICE);
                    int streammax = audioManager
                            .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int streamvoic = audioManager
                            .getStreamVolume(AudioManager.STREAM_MUSIC);
                    // Sets the music stream to 30% of its maximum, truncated, whatever the current
                    // level was. For example, a maximum of 15 gives (int) 4.5 = 4. Flags 0 changes
                    // the volume without showing the system volume UI.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            (int) (streammax * 0.3), 0);
                }
            }
        }
    };
    /**
     * Assigned only at the end of onCreate. Every listener that calls it depends on that
     * assignment having happened first.
     */
    MediaPlayerView playerController;

    //启动任务
    private void scheduleCheckTasks() {
        // The null check keeps a second call from queuing a duplicate loop.
        if (saveProgressTask == null) {
            saveProgressTask = new Runnable() {
                @Override
                public void run() {
                    // Reposting first queues the next run 10 seconds later, whatever the request
                    // does. Because the first post is also delayed, nothing is saved during the
                    // first 10 seconds of playback.
                    saveHandler.postDelayed(saveProgressTask, 10 * 1000);

                    // 保存进度
                    String url = baseUrl + "SWEBMB/ajax/ChkCaiDataTimes_PG.aspx?&stu_no=" + stuNo
                            + "&cai_no=" + caiNo + "&cls_no=" + clsNo
                            + "&study_location=" + playerController.getCurrentPosition() / 1000
                            + "&type=1&cur_id=" + curId;

                    new StringBuilder("是").append(playerController.getCurrentPosition() / 1000);
                    // Both outcomes are ignored. A failed save is not retried, and the next tick
                    // simply sends the newer position.
                    ApiClient.getInstance().get(url, ApiClient.MODE_ZERO, new ApiClient.ResponseCallback() {
                        @Override
                        public void onSuccess(String ret) {

                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                }
            };
            saveHandler.postDelayed(saveProgressTask, 10 * 1000);
        }

        if (heartbeatTask == null) {
            heartbeatTask = new Runnable() {
                @Override
                public void run() {
                    // Same endpoint as the save task, but with type=0 and a fixed datatimes=1,
                    // sent once a minute after an initial 60-second wait.
                    heartbeatHandler.postDelayed(heartbeatTask, 60 * 1000);

                    // 每分钟上报一次
                    String url = baseUrl + "SWEBMB/ajax/ChkCaiDataTimes_PG.aspx?stu_no=" + stuNo
                            + "&cls_no=" + clsNo + "&cai_no=" + caiNo + "&datatimes=" + 1
                            + "&type=0&cur_id=" + curId;

                    ApiClient.getInstance().get(url, ApiClient.MODE_ZERO, new ApiClient.ResponseCallback() {
                        @Override
                        public void onSuccess(String ret) {

                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                }
            };
            heartbeatHandler.postDelayed(heartbeatTask, 60 * 1000);
        }

        checkRunning = true;
    }

    //取消任务
    private void cancelCheckTasks() {
        // Nulling each field after removing its callback is what lets a later scheduleCheckTasks
        // post again. Otherwise the null guards would skip posting and reporting would stay
        // stopped.
        saveHandler.removeCallbacks(saveProgressTask);
        saveProgressTask = null;

        heartbeatHandler.removeCallbacks(heartbeatTask);
        heartbeatTask = null;

        checkRunning = false;
    }

    @Override
    public void onBackPressed() {
        // If the player reports that it consumed the back press, the activity stays open;
        // otherwise the default back handling runs.
        if (playerController != null) {
            boolean handled = playerController.handleBackPress();
            if (handled) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (playerController != null) {
            // Passes configuration changes, such as rotation, on to the player view.
            playerController.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Whichever way the page closes, the caller gets 1001.
        setResult(1001);
        LayoutInflater _inflater = getLayoutInflater().from(this);
        rootView = _inflater.inflate(R.layout.videoplayer_view, null);
        // Keeps the screen on for as long as this window is shown.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(rootView);

        // 动态注册耳机插拔广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(headsetAction);
        // This registration is paired with the unregisterReceiver call in onDestroy.
        registerReceiver(headsetReceiver, filter);


        //取值
        baseUrl = getIntent().getExtras().getString("urlStr");
        String url = getIntent().getExtras().getString("url");

        if (getIntent().getExtras().getString("hastest").equals("YES")) {
            isTestMode = true;
            try {
                // Each element is converted to text and parsed again as an object. All six keys
                // are required: a missing key makes getString throw, which is caught below, and
                // any questions added before the failure stay in the list.
                JSONArray jsonArray = new JSONArray(getIntent().getExtras().getString("dataarr"));
                // 每道题的提问时间
                ArrayList<String> mquestion_time = new ArrayList<String>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = new JSONObject(jsonArray.get(i).toString());

                    questions.add(new QuizItem(object.getString("cai_no"),
                            object.getString("qst_time"),
                            object.getString("qst_type"),
                            object.getString("qst_cont"),
                            object.getString("qst_selectnum"),
                            object.getString("qst_answ")));
                    mquestion_time.add(object.getString("qst_time"));
                }

                // 记录要提问的时间点
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (i == 0) {
                        questionTimes.add(mquestion_time.get(i));
                    }
                    if (!questionTimes.contains(mquestion_time.get(i))) {
                        questionTimes.add(mquestion_time.get(i));
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // url must contain '?' followed by at least nine '&'-separated parameters in a fixed
        // order, and only the part after each name's first '=' is kept. A shorter list throws
        // ArrayIndexOutOfBoundsException, and a non-numeric lesson or resume value throws
        // NumberFormatException.
        String[] urlSplit = url.split("[?]");
        String[] args = urlSplit[1].split("[&]");
        pageType = args[args.length - 1].split("[=]")[1];

        pageType.equals("1");
        caiNo = args[0].split("[=]")[1];
        clsNo = args[1].split("[=]")[1];
        stuNo = args[2].split("[=]")[1];
        videoPath = args[3].split("[=]")[1];
        lessonId = Integer.parseInt(args[5].split("[=]")[1]);
        curId = args[6].split("[=]")[1];
        resumeSeconds = Integer.parseInt(args[8].split("[=]")[1]);

        // Every "~/" is removed from the path before it is joined to baseUrl. For example,
        // "~/video/a.mp4" becomes "ijkhttphook:" + baseUrl + "video/a.mp4".
        hookUrl = "ijkhttphook:" + baseUrl + videoPath.replace("~/", "");

        MediaPlayerView player = new MediaPlayerView(this, rootView);
        player.mode = 0;
        player.videoView.setAspectRatio(player.mode);
        String s = hookUrl;
        // 地址含中文时先编码
        if (Pattern.compile("[\u4e00-\u9fa5]").matcher(s).find()) {
            player.videoUrl = Uri.encode(s, ":/");
        } else {
            player.videoUrl = s;
        }

        player.videoView.setVideoPath(player.videoUrl);
        // The player's own back action closes the activity.
        player.backListener = new BackListener() {
            @Override
            public void onBack() {
                finish();
            }
        };
        player.progressListener = new ProgressListener() {
            @Override
            public void onProgress(int position) {

                // A question fires only when the decimal string of position equals a stored time
                // exactly: "90" matches position 90, but "090" never does.
                if (isTestMode) {
                    for (int k = 0; k < questionTimes.size(); k++) {
                        if (questionTimes.get(k).equals(String.valueOf(position))) {
                            playerController.pause();

                            // All questions sharing this time go into one dialog.
                            ArrayList<QuizItem> questionListByTime = new ArrayList<>();
                            for (int i = 0; i < questions.size(); i++) {
                                // parseInt throws if a question's time is not a plain integer.
                                if (position == Integer.parseInt(questions.get(i).time)) {
                                    questionListByTime.add(questions.get(i));
                                }
                            }
                            QuizDialog quizDialog = new QuizDialog(Video_view.this, questionListByTime);
                            quizDialog.show();
                            quizDialog.listener = new QuizDialog.AnswerListener() {
                                @Override
                                public void onResult(boolean isCorrect) {
                                    // A correct answer resumes playback. A wrong answer shows a
                                    // message and leaves the video paused.
                                    if (isCorrect) {
                                        //答对
                                        playerController.start();
                                    } else {
                                        showProgressMessage(typeError, "回答错误", 1);
                                    }
                                }
                            };
                        }
                    }
                }
            }

        };

        player.playStateListener = new PlayStateListener() {
            @Override
            public void onPlayStateChanged(int state) {
                switch (state) {
                    case 333:
                        // 首次播放时询问是否从上次位置继续
                        if (!checkRunning && !promptShown) {
                            // With no saved position, reporting starts at once and no dialog is
                            // shown.
                            if (resumeSeconds == 0) {
                                scheduleCheckTasks();
                                promptShown = true;
                            } else {
                                // Playback is paused while the dialog is open, so no time passes
                                // before the user picks how to continue.
                                playerController.pause();
                                promptShown = true;
                                // 弹框处理
                                AlertView.Builder builder = new AlertView.Builder();
                                builder.context = Video_view.this;
                                AlertView.Builder alertBuilder = builder.setStyle(AlertView.Style.ActionSheet);
                                alertBuilder.title = "温馨提示";
                                alertBuilder.msg = "你要从上次退出的时间继续学习吗？\n" +
                                        "提示：" + "\n" + "点击【继续学习】从上次退出的时间开始学习；\n点击【重新学习】将重新开始播放视频。";
                                alertBuilder.cancel = "返回";
                                alertBuilder.others = new String[]{"继续学习", "重新学习"};
                                alertBuilder.onItemClickListener = new com.bigkoo.alertview.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int which) {
                                        // Index 0 resumes from the saved position, which is given
                                        // in seconds and converted to milliseconds, so 125 seeks
                                        // to 125000. Index 1 plays on without seeking, and any
                                        // other index closes the page.
                                        if (which == 0) {
                                            if (!checkRunning) {
                                                scheduleCheckTasks();
                                            }
                                            playerController.start();
                                            playerController.seekTo(resumeSeconds * 1000);
                                        } else if (which == 1) {
                                            if (!checkRunning) {
                                                scheduleCheckTasks();
                                            }
                                            playerController.start();
                                        } else {
                                            finish();
                                        }
                                    }
                                };
                                alertBuilder.build().show();
                            }
                        }
                        break;
                    // These states need no action here.
                    case 332:
                    case 334:
                    case 335:
                        break;
                    case 336:
                        // 播放完成
                        cancelCheckTasks();
                        resumeSeconds = 0;
                        promptShown = false;
                        // 弹框处理
                        AlertView.Builder builder = new AlertView.Builder();
                        builder.context = Video_view.this;
                        AlertView.Builder alertBuilder = builder.setStyle(AlertView.Style.Alert);
                        alertBuilder.title = "温馨提示";
                        alertBuilder.msg = "课件播放完毕，是否重新播放？";
                        alertBuilder.cancel = "返回";
                        alertBuilder.others = new String[]{"确定"};
                        alertBuilder.onItemClickListener = new com.bigkoo.alertview.OnItemClickListener() {
                            @Override
                            public void onItemClick(int which) {
                                // Replay restarts the report loops if they are stopped. Cancel
                                // closes the page.
                                if (which == 0) {
                                    if (!checkRunning) {
                                        scheduleCheckTasks();
                                    }
                                    playerController.start();
                                } else {
                                    finish();
                                }
                            }
                        };
                        alertBuilder.build().show();
                        break;
                    default:
                        // 播放出错
                        Toast.makeText(Video_view.this, "当前无法播放，请稍后再试", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                }
            }
        };

        // Playback starts directly, then the player is set to state 332 and the listener is
        // notified by hand. Since 332 only breaks, that call does not touch playerController,
        // which is still unassigned at this point.
        player.videoView.start();
        player.scheduleHideControls();
        player.setPlayState(332);
        if (player.playStateListener != null) {
            player.playStateListener.onPlayStateChanged(332);
        }
        playerController = player;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playerController != null) {
            // The player is released first, then the report loops are stopped, then the receiver
            // registered in onCreate is removed.
            playerController.onDestroy();
        }
        cancelCheckTasks();

        // 销毁动态注册
        unregisterReceiver(headsetReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerController != null) {
            // Reporting stops while the page is hidden. Both calls sit inside the null check, so a
            // pause before the player exists does nothing.
            playerController.onPause();
            cancelCheckTasks();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playerController != null) {
            playerController.onResume();
            // Before the first play (state 333) reporting waits for the resume prompt.
            if (promptShown) {
                scheduleCheckTasks();
            }
        }
    }
}
