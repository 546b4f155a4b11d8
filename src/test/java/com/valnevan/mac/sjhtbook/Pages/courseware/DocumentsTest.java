/*
 * Robolectric tests of course documents. Tapping a doc.aspx link on the main page downloads the
 * file from the stub SchoolServer into the app's download directory, posts a notification and
 * opens PDF_view or OfficeRead for a result. The readers report an open and then one study minute
 * per interval to the server, which the tests read back through server.record. Some tests copy the
 * served file into place so no download runs. Time is driven with the main looper's clock.
 */
package com.valnevan.mac.sjhtbook.Pages.courseware;

import static com.valnevan.mac.sjhtbook.TestSupport.await;
import static com.valnevan.mac.sjhtbook.TestSupport.click;
import static com.valnevan.mac.sjhtbook.TestSupport.home;
import static com.valnevan.mac.sjhtbook.TestSupport.tap;
import static com.valnevan.mac.sjhtbook.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.valnevan.mac.sjhtbook.Pages.Main.MainActivity;
import com.valnevan.mac.sjhtbook.R;
import com.valnevan.mac.sjhtbook.TestSupport;
import com.valnevan.mac.sjhtbook.download.AppUtils;
import com.valnevan.mac.sjhtbook.download.DownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SchoolServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // The returned server keeps records keyed by student and courseware; record("9", "7")
        // matches the links' stu_no 9 and cai_no 7.
        server = TestSupport.server();
        base = app.getString(R.string.Url);
        // Mounted storage and a granted write permission make
        // BaseActivity.requestStoragePermission answer at once, so no permission dialog interrupts
        // the flow.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private String link(String kind, String file, String suffix, int interval) {
        // For kind PDF, file guide.pdf, suffix _2 and interval 1 this gives the fixed cai_no 7,
        // cls_no 8 and stu_no 9, then
        // file=~/upload/guide.pdf&kind=PDF&interval=1&cur_id=3&suffix=_2&course=11&state=1.
        return base + "swebmb/doc.aspx?cai_no=7&cls_no=8&stu_no=9&file=~/upload/" + file + "&kind=" + kind
                + "&interval=" + interval + "&cur_id=3&suffix=" + suffix + "&course=11&state=1";
    }

    private File downloaded(String name) {
        // Where the app keeps downloads; the name carries the suffix, as parseFileName builds it.
        return new File(AppUtils.getDownloadDir(app), name);
    }

    private File served(String name) {
        // The stub server's copy of an uploaded file, relative to the working directory; downloads
        // are compared with it byte for byte.
        return new File("stubs/server/files/upload", name);
    }

    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void pdfLinkDownloadsTheFileNotifiesAndOpensTheReader() throws Exception {
        // Wi-Fi avoids the mobile-data warning that the test with the file already present runs
        // into.
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        MainActivity main = home();
        String pdf = link("PDF", "guide.pdf", "_2", 1);
        assertTrue(tap(main, pdf));
        await("the reader", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PDF_view.class.getName(), opened.getComponent().getClassName());
        assertEquals(pdf, opened.getStringExtra("url"));
        // The saved name is guide_2.pdf: the suffix goes before the extension.
        assertArrayEquals(Files.readAllBytes(served("guide.pdf").toPath()), Files.readAllBytes(downloaded("guide_2.pdf").toPath()));
        assertFalse(TestSupport.dialog().isShowing()); // the download's progress HUD

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification belongs to the download; tapping it sends a broadcast, not an
        // activity intent, and the broadcast carries the original link.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("下载完成", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent broadcast = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("notification_clicked", broadcast.getAction());
        assertEquals(pdf, broadcast.getStringExtra("download"));
    }

    @Test
    public void aFailedDownloadSavesNothingAndTheNextLinkStillDownloads() throws Exception {
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        MainActivity main = home();
        assertTrue(tap(main, link("PDF", "lost.pdf", "_2", 1))); // the server answers 404
        // The BaseActivity loading flag turning false marks the end of the failed attempt; only
        // then is the error text checked.
        await("the failed download", () -> !main.loading);
        text("下载失败，请稍后再试");
        // A 404 leaves no file behind, so no partial file can be opened later.
        assertFalse(downloaded("lost_2.pdf").exists());
        assertNull(shadowOf(main).peekNextStartedActivityForResult());

        // A second download still works, so the failed one gave the loading flag back.
        assertTrue(tap(main, link("PDF", "guide.pdf", "_2", 1)));
        await("the reader", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
    }

    @Test
    public void notificationTapOpensTheMatchingReader() {
        String word = link("WORD", "plan.docx", "_2", 1);
        // No activity runs in this test; the broadcast alone must open the reader that matches the
        // kind, and WORD gives OfficeRead.
        app.sendBroadcast(new Intent("notification_clicked").putExtra("download", word));
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(OfficeRead.class.getName(), opened.getComponent().getClassName());
        assertEquals(word, opened.getStringExtra("url"));
        // urlStr carries the base URL from R.string.Url.
        assertEquals(base, opened.getStringExtra("urlStr"));

        app.sendBroadcast(new Intent("notification_clicked").putExtra("download", link("PDF", "guide.pdf", "_2", 1)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PDF_view.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFileAlreadyThereOpensAtOnceAndALinkWithoutSuffixHasNoFile() throws Exception {
        // With the file already present, no download runs.
        Files.copy(served("guide.pdf").toPath(), downloaded("guide_2.pdf").toPath());
        MainActivity main = home();
        assertTrue(tap(main, link("PDF", "guide.pdf", "_2", 1)));
        // No Wi-Fi has been set, so the mobile-data warning still appears although the file
        // exists, and nothing opens until it is accepted.
        text("请注意当前为非WIFI环境，下载文件将消耗大量流量");
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        click("下载文件");
        assertEquals(PDF_view.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // No download ran, so there is no completion notification.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        // An empty suffix gives no file name, as the parseFileName test below asserts, and the
        // page reports the file missing.
        assertTrue(tap(main, link("PDF", "guide.pdf", "", 1)));
        text("文件不存在");
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
    }

    @Test
    public void fileNamesTakeTheSuffixBeforeTheFirstDot() {
        // The suffix is inserted before the first dot.
        assertEquals("guide_2.pdf", DownloadManager.parseFileName(link("PDF", "guide.pdf", "_2", 1)));
        // x.tar.gz with suffix 2 gives x2.tar: the name keeps only the part up to the second dot.
        assertEquals("x2.tar", DownloadManager.parseFileName(link("PDF", "x.tar.gz", "2", 1)));
        // An empty suffix yields the no-file marker instead of a name.
        assertEquals("noFileToDownload", DownloadManager.parseFileName(link("PDF", "guide.pdf", "", 1)));
    }

    private ActivityController<PDF_view> pdf(String file) throws Exception {
        // urlStr is the server base and url the document link; both travel in the intent.
        Intent intent = new Intent(app, PDF_view.class).putExtra("urlStr", base).putExtra("url", link("PDF", file, "_2", 1));
        return Robolectric.buildActivity(PDF_view.class, intent).setup();
    }

    @Test
    public void pdfReaderReportsTheOpenAndStudyTimeEveryInterval() throws Exception {
        Files.copy(served("guide.pdf").toPath(), downloaded("guide_2.pdf").toPath());
        PDF_view reader = pdf("guide.pdf").get();
        // The view's text names the opened file and gives its size in bytes.
        assertEquals("guide_2.pdf (" + served("guide.pdf").length() + " B)", ((TextView) reader.findViewById(R.id.pdfView)).getText());
        await("the open report", () -> server.record("9", "7").opens >= 1);
        text("欢迎进入学习课堂,当前课件时间间隔设置为1，系统将1分钟自动记录一次学习时间！");
        click("确定");
        // At 59 seconds the one-minute interval has not ended yet; the short real sleep gives any
        // early report time to arrive, so the 0 below means none was sent.
        idle(Duration.ofSeconds(59));
        Thread.sleep(300);
        assertEquals(0, server.record("9", "7").minutes);
        // The sixtieth second completes interval 1, so exactly one minute is recorded.
        idle(Duration.ofSeconds(1));
        await("the study time report", () -> server.record("9", "7").minutes == 1);
        // The recorded minute is followed by the reminder to keep studying.
        assertTrue(text("点击确定继续学习") != null);

        reader.onBackPressed();
        // Back sets result code 1001 before finishing.
        assertEquals(1001, shadowOf(reader).getResultCode());
        assertTrue(reader.isFinishing());
    }

    @Test
    public void aFileThatIsNoPdfIsDeletedAndThePageCloses() throws Exception {
        File broken = downloaded("guide_2.pdf");
        // Plain text under the expected name fails to open as a PDF.
        Files.write(broken.toPath(), "not found".getBytes());
        PDF_view reader = pdf("guide.pdf").get();
        // The page finishes during setup, deletes the bad file so a later tap will not open it
        // again, and tells the user to retry.
        assertTrue(reader.isFinishing());
        assertFalse(broken.exists());
        assertEquals("文件打开失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void officeReaderOpensTheFileReportsAndReminds() throws Exception {
        Files.copy(served("plan.docx").toPath(), downloaded("plan_2.docx").toPath());
        Intent intent = new Intent(app, OfficeRead.class).putExtra("urlStr", base).putExtra("url", link("WORD", "plan.docx", "_2", 1));
        ActivityController<OfficeRead> controller = Robolectric.buildActivity(OfficeRead.class, intent).setup();
        // Here the reader id resolves to a TextView whose text names the file and its size.
        TextView view = controller.get().findViewById(R.id.reader);
        assertEquals("plan_2.docx (" + served("plan.docx").length() + " B)", view.getText().toString());
        // Exactly one open report for the Office reader.
        await("the open report", () -> server.record("9", "7").opens == 1);
        click("确定");
        // A full 60 seconds at interval 1 gives one recorded minute.
        idle(Duration.ofSeconds(60));
        await("the study time report", () -> server.record("9", "7").minutes == 1);
        text("点击确定继续学习");

        // Destroying the page, without pressing back, still leaves result code 1001.
        controller.destroy();
        assertEquals(1001, shadowOf(controller.get()).getResultCode());
    }
}
