/*
 * Tests for Video_view and for the home page's video links, run against SchoolServer. SchoolServer
 * answers at the app's Url string and keeps, for each student and courseware, the opens, the last
 * position and the minutes reported. setUp registers a two-minute media file with
 * ShadowMediaPlayer so that the player can prepare it. link builds the play.aspx URL, play starts
 * Video_view on that URL with an optional JSON question list, and idle moves the main looper's
 * clock so that playback, timers and dialogs advance. The dialog helpers from TestSupport then
 * answer prompts by their button text.
 */
package com.valnevan.mac.sjhtbook.Pages.courseware;

import static com.valnevan.mac.sjhtbook.TestSupport.await;
import static com.valnevan.mac.sjhtbook.TestSupport.click;
import static com.valnevan.mac.sjhtbook.TestSupport.dialog;
import static com.valnevan.mac.sjhtbook.TestSupport.home;
import static com.valnevan.mac.sjhtbook.TestSupport.tap;
import static com.valnevan.mac.sjhtbook.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.valnevan.mac.sjhtbook.Pages.Main.MainActivity;
import com.valnevan.mac.sjhtbook.R;
import com.valnevan.mac.sjhtbook.TestSupport;
import com.valnevan.mac.sjhtbook.widget.media.IjkVideoView;
import com.valnevan.mac.sjhtbook.widget.quiz.QuizDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class Video_viewTest {
    private SchoolServer server;
    private String base;
    private ShadowMediaPlayer.MediaInfo media;
    private ActivityController<Video_view> controller;
    private Video_view video;
    /**
     * The file name used in the link's path. The player asks for base + "upload/" + this name, so
     * a test that changes it must register media under that path first.
     */
    private String lesson = "lesson.mp4";

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        base = RuntimeEnvironment.getApplication().getString(R.string.Url);
        // Duration 120,000 ms with no preparation delay, so the video is ready as soon as it is
        // opened.
        media = new ShadowMediaPlayer.MediaInfo(120000, 0);
        // The link's path ~/upload/lesson.mp4 becomes this data source: base followed by
        // upload/lesson.mp4.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "upload/lesson.mp4"), media);
    }

    private String link(int caiNo, int lastSeconds) {
        // last is the resume point in seconds; 0 gives no prompt, and 90 brings up the
        // continue-or-restart prompt in the test below.
        return base + "swebmb/play.aspx?cai_no=" + caiNo + "&cls_no=8&stu_no=9&path=~/upload/" + lesson
                + "&kind=%E8%A7%86%E9%A2%91%E6%96%87%E4%BB%B6&lesson=1&cur_id=3&x=0&last=" + lastSeconds + "&page=1";
    }

    private void play(int lastSeconds, String questions) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Video_view.class)
                .putExtra("urlStr", base).putExtra("url", link(5, lastSeconds))
                .putExtra("hastest", questions == null ? "NO" : "YES").putExtra("dataarr", questions);
        controller = Robolectric.buildActivity(Video_view.class, intent).setup();
        video = controller.get();
        // Runs what is already due without moving the clock, so playback has started by the time
        // play returns.
        idle(0);
    }

    private IjkVideoView player() {
        return (IjkVideoView) video.findViewById(R.id.video_view);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String question(int time, int type, int options, String answer) {
        // Builds one question: qst_time is the second at which it appears, qst_selectnum is how
        // many lettered options it shows, and qst_answ holds the answer letters. Type 3 is the
        // multiple-choice case used below.
        return "{\"cai_no\":\"5\",\"qst_time\":\"" + time + "\",\"qst_type\":\"" + type + "\",\"qst_cont\":\"问题\","
                + "\"qst_selectnum\":\"" + options + "\",\"qst_answ\":\"" + answer + "\"}";
    }

    @Test
    public void videoLinkReportsTheViewAndOpensThePlayerWithItsQuestions() throws Exception {
        // Wifi is set so that no data-use warning comes up. The next test leaves the network as it
        // is and gets the warning.
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        MainActivity main = home();
        assertTrue(tap(main, link(5, 0)));
        // The link leads to the start request only after other work has run, so the test polls
        // instead of checking at once.
        await("the player", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Video_view.class.getName(), intent.getComponent().getClassName());
        assertEquals("YES", intent.getStringExtra("hastest"));
        // For cai_no 5 the server gives three questions, which arrive as a JSON array; cai_no 6
        // has none and gets "NO" below.
        assertEquals(3, new org.json.JSONArray(intent.getStringExtra("dataarr")).length());
        // opens counts the view reports for student 9 and courseware 5, which the cleared server
        // starts at 0.
        await("the view report", () -> server.record("9", "5").opens == 1);

        assertTrue(tap(main, link(6, 0)));
        await("the player", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        assertEquals("NO", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("hastest"));
    }

    @Test
    public void offWifiTheVideoWaitsForTheDialog() throws Exception {
        MainActivity main = home();
        assertTrue(tap(main, link(5, 0)));
        text("请注意当前为非WIFI环境，浏览视频将消耗大量流量");
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        click("继续观看");
        await("the player", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        await("the view report", () -> server.record("9", "5").opens == 1);
    }

    @Test
    public void playbackReportsPositionAndMinutesUntilPaused() throws Exception {
        play(0, null);
        assertTrue(player().isPlaying());
        idle(10000);
        // the position in whole seconds, as the player had it when the ten seconds were up
        await("the position report", () -> server.record("9", "5").location >= 9);
        assertTrue(server.record("9", "5").location <= 10);
        // Sixty seconds of playback in all, which is when a one-minute report is due.
        idle(50000);
        await("the minute report", () -> server.record("9", "5").minutes == 1);

        controller.pause();
        assertFalse(player().isPlaying());
        // Two paused minutes on the looper clock, plus a real 300 ms for any report sent from
        // another thread, still leave minutes at 1, so minutes are not counted while paused.
        idle(120000);
        Thread.sleep(300);
        assertEquals(1, server.record("9", "5").minutes);
        controller.resume();
        assertTrue(player().isPlaying());
    }

    @Test
    public void resumePromptContinuesFromTheLastPositionOrPlaysOn() throws Exception {
        play(90, null);
        assertFalse(player().isPlaying());
        click("继续学习");
        assertTrue(player().isPlaying());
        // The player seeks to 90 s: its position lies from 90,000 ms up to, but not including,
        // 91,000 ms.
        assertTrue(player().getCurrentPosition() >= 90000 && player().getCurrentPosition() < 91000);

        play(90, null);
        click("重新学习");
        assertTrue(player().isPlaying());
        assertTrue(player().getCurrentPosition() < 1000);
    }

    @Test
    public void endOffersReplayAndAnErrorClosesThePage() throws Exception {
        // Replaces the two-minute media with a 3-second one; it stays in use for this test until
        // it is registered again below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "upload/lesson.mp4"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        play(0, null);
        // Reaching the 3-second end brings up the replay prompt.
        idle(3000);
        text("课件播放完毕，是否重新播放？");
        click("确定");
        assertTrue(player().isPlaying());
        idle(3000);
        // The second end offers 返回 as well, and choosing it closes the page.
        click("返回");
        assertTrue(video.isFinishing());

        // Schedules an error with what 1 and extra 0 at 1,000 ms on the two-minute media. It is
        // registered again because the 3-second media replaced it.
        media.scheduleErrorAtOffset(1000, 1, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "upload/lesson.mp4"), media);
        play(0, null);
        idle(1000);
        assertEquals("当前无法播放，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(video.isFinishing());

        // a path with Chinese plays with that part encoded; a missing file ends in the toast
        lesson = "课.mp4";
        // Data sources match by their exact string, so the media must be registered under the
        // encoded name that the player asks for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "upload/%E8%AF%BE.mp4"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        play(0, null);
        assertTrue(player().isPlaying());
        // Clears the earlier error's toast, so the toast read below can only come from the missing
        // file.
        ShadowToast.reset();
        lesson = "gone.mp4";
        // Opening this path throws FileNotFoundException when the player sets it as its source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(base + "upload/gone.mp4"), new java.io.FileNotFoundException());
        play(0, null);
        assertEquals("当前无法播放，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(video.isFinishing());
    }

    @Test
    public void quizPausesAtItsTimeAndARightAnswerResumes() throws Exception {
        play(0, "[" + question(2, 1, 3, "B") + "]");
        // The question is set at 2 s, so 3 s of playback passes it and pauses the video.
        idle(3000);
        assertFalse(player().isPlaying());
        assertTrue(dialog() instanceof QuizDialog);
        text("B").performClick();
        click("提交");
        assertFalse(dialog().isShowing());
        assertTrue(player().isPlaying());
    }

    @Test
    public void wrongAnswerKeepsThePauseAndMultipleChoiceComparesSortedLetters() throws Exception {
        // The stored answer is "ca", out of order; picking A and C is accepted below, so the
        // letters are compared after sorting.
        play(0, "[" + question(1, 3, 4, "ca") + "]");
        idle(3000);
        QuizDialog quiz = (QuizDialog) dialog();
        // A alone is wrong, so the quiz stays open, shows the error text and keeps the video
        // paused.
        text("A").performClick();
        click("提交");
        assertTrue(quiz.isShowing());
        text("回答错误");
        assertFalse(player().isPlaying());

        // Searches the quiz itself, not the latest dialog, so the taps reach its options even if
        // another dialog has been shown since.
        text(quiz, "A").performClick();
        text(quiz, "C").performClick();
        text(quiz, "提交").performClick();
        assertFalse(quiz.isShowing());
        assertTrue(player().isPlaying());
    }

    @Test
    public void controlsPauseAndPlayLockAndHideThemselves() throws Exception {
        play(0, null);
        View playButton = video.findViewById(R.id.play);
        // The same button pauses and then resumes playback.
        playButton.performClick();
        assertFalse(player().isPlaying());
        playButton.performClick();
        assertTrue(player().isPlaying());

        // Locking hides the top bar at once but leaves the lock button visible; after 5 s without
        // input, the lock and the bottom bar hide too.
        video.findViewById(R.id.lock).performClick();
        assertEquals(View.INVISIBLE, video.findViewById(R.id.topBox).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.lock).getVisibility());
        idle(5000);
        assertEquals(View.INVISIBLE, video.findViewById(R.id.lock).getVisibility());
        assertEquals(View.INVISIBLE, video.findViewById(R.id.bottomBox).getVisibility());
    }

    @Test
    public void headsetPlugSetsTheVolumeToThreeTenths() throws Exception {
        play(0, null);
        AudioManager audio = (AudioManager) video.getSystemService(Context.AUDIO_SERVICE);
        // The volume starts at 0 so that the change made by the broadcast can be seen.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        video.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 1));
        idle(0);
        // The expected value is the maximum times 0.3, truncated: a maximum of 15 gives 4.5, which
        // becomes 4.
        assertEquals((int) (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.3), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void backKeyLeavesFullscreenFirst() throws Exception {
        play(0, null);
        // The qualifiers make resources landscape, while onConfigurationChanged is called by hand
        // because the activity is not recreated.
        RuntimeEnvironment.setQualifiers("+land");
        Configuration landscape = new Configuration(video.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        video.onConfigurationChanged(landscape);
        // Back in landscape only asks for portrait and leaves the activity open.
        video.onBackPressed();
        assertFalse(video.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());

        RuntimeEnvironment.setQualifiers("+port");
        Configuration portrait = new Configuration(landscape);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        video.onConfigurationChanged(portrait);
        video.onBackPressed();
        assertTrue(video.isFinishing());
        // Back in portrait closes the page with result code 1001.
        assertEquals(1001, shadowOf(video).getResultCode());
    }
}
