/*
 * Robolectric tests of the KaoshiLianxiJilu activity, started with a page URL and a type extra.
 * open builds the activity and unwraps the Tencent X5 WebView to the platform WebView, so
 * Robolectric's shadow can reach its WebViewClient, WebChromeClient and last loaded URL. link
 * hands a URL to that client as if the page had navigated there. The tests then read the
 * activity's result code and whether it is finishing. Together they cover refusing back for type
 * "0", the links that close the page with 3001 or 3002, the page height above the keyboard, and
 * the page's confirm dialogs.
 */
package com.valnevan.mac.sjhtbook.Pages.courseware;

import static com.valnevan.mac.sjhtbook.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;

import com.valnevan.mac.sjhtbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class KaoshiLianxiJiluTest {
    /**
     * Passed in as urlStr; the first test expects this exact string as the last loaded URL, so the
     * activity loads it unchanged.
     */
    private static final String PAGE = "http://127.0.0.1:8931/swebmb/mytestinfo.aspx?id=1";
    /**
     * Replaced by every call to open, as is web.
     */
    private KaoshiLianxiJilu exam;
    private android.webkit.WebView web;

    private void open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KaoshiLianxiJilu.class)
                .putExtra("urlStr", PAGE).putExtra("type", type);
        // not made visible: its layout listener sets the page's height on every layout, which asks
        // for another layout, and Robolectric's looper would run those without end
        exam = Robolectric.buildActivity(KaoshiLianxiJilu.class, intent).create().start().resume().get();
        // The cast holds only because getView() hands back a platform WebView here; the shadow
        // calls below need that type.
        web = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) exam.findViewById(R.id.web)).getView();
    }

    private boolean link(String url) {
        // True means the client took the navigation over; false leaves the WebView to load it
        // itself.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void loadsThePageFullScreenAndRefusesBackDuringAnExam() {
        open("0");
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertTrue((exam.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // onKeyDown returns true, so the key is consumed and the activity keeps running.
        assertTrue(exam.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("考试过程中不可返回", ShadowToast.getTextOfLatestToast());
        assertFalse(exam.isFinishing());

        // Once the myJudge link has been seen and left to load, back is no longer refused: the
        // next back finishes the page with 3002.
        assertFalse(link("http://127.0.0.1:8931/swebmb/myJudge.aspx?id=1"));
        exam.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(exam.isFinishing());
        assertEquals(3002, shadowOf(exam).getResultCode());
    }

    @Test
    public void homeLinkReturns3001AndHistoryReturns3002() {
        open("1");
        // The stumain link is taken over and closes the page with 3001, while the testhistory link
        // below is left to load (false) but still closes the page, with 3002.
        assertTrue(link("http://127.0.0.1:8931/swebmb/stumain.aspx?stu_no=9"));
        assertEquals(3001, shadowOf(exam).getResultCode());
        assertTrue(exam.isFinishing());

        // A fresh activity is needed because the first one is already finishing.
        open("1");
        assertFalse(link("http://127.0.0.1:8931/swebmb/testhistory.aspx"));
        assertEquals(3002, shadowOf(exam).getResultCode());
        assertTrue(exam.isFinishing());
    }

    @Test
    public void pageFitsAboveTheKeyboard() {
        open("1");
        View root = exam.getWindow().getDecorView();
        // Fires the layout listener once by hand, since the activity is never laid out on screen.
        exam.findViewById(R.id.activity_kaoshi_lianxi_jilu).getViewTreeObserver().dispatchOnGlobalLayout();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int screenHeight = exam.getResources().getDisplayMetrics().heightPixels;
        // The expected height is the screen height less the part of the root below the visible
        // frame: for example, a screen of 800, a root of 800 and a visible bottom of 500 give 800
        // - 300 = 500.
        assertEquals(screenHeight - (root.getRootView().getHeight() - visible.bottom), exam.findViewById(R.id.web).getLayoutParams().height);
    }

    @Test
    public void pageDialogsAnswerThePage() {
        open("1");
        boolean[] answer = {false};
        // The receiver records whether the page's confirm was answered with yes.
        JsResult result = new JsResult(r -> answer[0] = r.getResult());
        // onJsConfirm returns true, so the client handles the dialog itself instead of leaving it
        // to the WebView.
        assertTrue(shadowOf(web).getWebChromeClient().onJsConfirm(web, PAGE, "交卷吗？", result));
        // Gives the main looper half a second, so that whatever the chrome client queues to show
        // its dialog has run before the buttons are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        click("确定");
        assertTrue(answer[0]);

        JsResult cancelled = new JsResult(r -> { });
        shadowOf(web).getWebChromeClient().onJsConfirm(web, PAGE, "交卷吗？", cancelled);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        click("取消");
        // Only the shadow's record of the cancel is checked, which is why the receiver above does
        // nothing.
        assertTrue(shadowOf(cancelled).wasCancelled());
    }
}
