/*
 * Tests of helpers in the download package (AppUtils, FileUtils, DateUtils and ApiClient) and of
 * AndroidMediaController. Each test calls the code directly with Robolectric's application
 * context. The screen tests compare the default qualifiers with an xhdpi screen of 1280×800 dp.
 * The request test uses a local socket that accepts connections but never answers, so the cancel
 * is the only way the request can end.
 */
package com.valnevan.mac.sjhtbook.download;

import static com.valnevan.mac.sjhtbook.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.VideoView;

import com.valnevan.mac.sjhtbook.Pages.Login.LoginActivity;
import com.valnevan.mac.sjhtbook.download.util.DateUtils;
import com.valnevan.mac.sjhtbook.download.util.FileUtils;
import com.valnevan.mac.sjhtbook.widget.media.AndroidMediaController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void phoneIsBelowSixInchesAndDownloadDirIsMade() {
        // isTablet gives true on the default screen and false on the large screen below, so true
        // marks the smaller screen.
        assertTrue(AppUtils.isTablet(context));
        // A fixed 20 dp: density 1 by default gives 20, and xhdpi (density 2) gives 40 below.
        assertEquals(20, AppUtils.dpToPx(context));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(FileUtils.isSdcardMounted());
        String dir = AppUtils.getDownloadDir(context);
        // The path ends with a slash and is created by the call itself.
        assertEquals(Environment.getExternalStorageDirectory() + "/sjhtbook/download/", dir);
        assertTrue(new File(dir).isDirectory());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With storage unmounted, the call still gives a directory that exists; only that is
        // checked.
        assertTrue(new File(AppUtils.getDownloadDir(context)).isDirectory());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xhdpi")
    public void largeScreenIsNoPhoneAndDpScales() {
        assertFalse(AppUtils.isTablet(context));
        assertEquals(40, AppUtils.dpToPx(context));
    }

    @Test
    public void fileNamesAndDeletion() throws Exception {
        // Only the last extension of the file name is removed: dots in folder names are ignored,
        // and a name without a dot is returned whole.
        assertEquals("report", FileUtils.getFileNameWithoutExtension("/sdcard/a/report.pdf"));
        assertEquals("a.tar", FileUtils.getFileNameWithoutExtension("a.tar.gz"));
        assertEquals("readme", FileUtils.getFileNameWithoutExtension("/sdcard/v1.2/readme"));

        File dir = new File(context.getCacheDir(), "files");
        new File(dir, "sub").mkdirs();
        File pdf = new File(dir, "a.pdf");
        File doc = new File(dir, "b.doc");
        File inner = new File(dir, "sub/c.pdf");
        for (File f : new File[]{pdf, doc, inner}) {
            f.createNewFile();
        }
        // The filter is applied only to the folder's own files, so sub/c.pdf survives. Given a
        // plain file and a null filter, the call below deletes that file.
        FileUtils.deleteFiles(dir.getPath(), (d, name) -> name.endsWith(".pdf"));
        assertFalse(pdf.exists());
        assertTrue(doc.exists());
        assertTrue(inner.exists());
        FileUtils.deleteFiles(doc.getPath(), null);
        assertFalse(doc.exists());
    }

    @Test
    public void dateAfterDays() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // The date is formatted as yyyy-MM-dd in the default time zone, one calendar day ahead.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()), DateUtils.getDateAfterDays(1));
    }

    @Test
    public void cancelEndsTheRequestInFailure() throws Exception {
        // Port 0 lets the system pick a free port, and the backlog is 1. Nothing reads from the
        // socket, so the request stays pending.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AtomicBoolean failed = new AtomicBoolean();
            ApiClient.getInstance().get("http://127.0.0.1:" + silent.getLocalPort() + "/", ApiClient.MODE_ZERO, new ApiClient.ResponseCallback() {
                @Override
                public void onSuccess(String responseStr) {
                }

                @Override
                public void onFailure() {
                    failed.set(true);
                }
            });
            // The cancel is static, so it ends the request in flight, and the request then reports
            // onFailure.
            ApiClient.cancel();
            // The failure may come on another thread, hence the polling wait.
            await("the failure", failed::get);
        }
    }

    @Test
    public void mediaControllerKeepsTheActionBarInStep() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // The Toolbar gives the activity a support ActionBar to hand to the controller.
        activity.setSupportActionBar(new Toolbar(activity));
        ActionBar bar = activity.getSupportActionBar();
        AndroidMediaController controller = new AndroidMediaController(activity);
        controller.setSupportActionBar(bar);
        // Handing over the bar hides it at once; after that, show and hide keep the bar in step
        // with the controller.
        assertFalse(bar.isShowing());
        controller.setMediaPlayer(new VideoView(activity));
        // The anchor must be set before show, which places the controller against it.
        controller.setAnchorView(activity.findViewById(android.R.id.content));
        controller.show();
        assertTrue(bar.isShowing());
        controller.hide();
        assertFalse(bar.isShowing());
    }
}
