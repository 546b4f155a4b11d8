/*
 * Robolectric tests of MainActivity and of the LoginActivity entry. Each test builds the activity
 * through TestSupport and takes the plain WebView inside its wrapper view. It drives the page by
 * calling that view's WebViewClient and WebChromeClient callbacks directly. It then checks loaded
 * URLs, history calls, overlay images, dialogs and started activities. Where the activity posts
 * delayed work, the looper clock is moved forward with idle.
 */
package com.valnevan.mac.sjhtbook.Pages.Main;

import static com.valnevan.mac.sjhtbook.TestSupport.await;
import static com.valnevan.mac.sjhtbook.TestSupport.click;
import static com.valnevan.mac.sjhtbook.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.widget.ImageView;

import com.valnevan.mac.sjhtbook.Pages.Login.LoginActivity;
import com.valnevan.mac.sjhtbook.Pages.courseware.KaoshiLianxiJilu;
import com.valnevan.mac.sjhtbook.R;
import com.valnevan.mac.sjhtbook.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;
    private android.webkit.WebView web;
    private String base;
    /**
     * startHome waits for this URL, so every test that uses it expects the page opened for student
     * number 9.
     */
    private String home;

    @Before
    public void open() throws Exception {
        TestSupport.server();
        base = RuntimeEnvironment.getApplication().getString(R.string.Url);
        home = base + "swebmb/stumain.aspx?stu_no=9";
    }

    private void start() throws Exception {
        main = TestSupport.home();
        web = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) main.findViewById(R.id.webview)).getView();
    }

    private void startHome() throws Exception {
        start();
        // Waits for the home URL, so later checks of loaded URLs start from a known page.
        await("the home page", () -> home.equals(shadowOf(web).getLastLoadedUrl()));
    }

    private boolean link(String url) {
        // Calls the activity's client directly; true means the activity handled the URL itself
        // instead of letting the view load it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private int overlayImage() {
        // Reads the resource id the overlay drawable was made from, which tells the nonet image
        // from the loadfailed one.
        return shadowOf(((ImageView) main.findViewById(R.id.relimg)).getDrawable()).getCreatedFromResId();
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward and runs every task posted for that span, such as
        // delayed dialogs or timeouts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static JsResult jsResult(boolean[] confirmed) {
        // The receiver writes the page's answer into the shared one-slot array, which the test
        // reads after clicking a dialog button.
        return new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
                confirmed[0] = result.getResult();
            }
        });
    }

    @Test
    public void returningStudentGoesStraightInAndAnEmptyNumberIsRefused() {
        // With no number stored, the form shows; clicking login on an empty field must show a
        // toast and must neither finish nor start anything.
        LoginActivity empty = Robolectric.setupActivity(LoginActivity.class);
        empty.findViewById(R.id.login).performClick();
        assertEquals("请输入学号", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());
        assertNull(shadowOf(empty).getNextStartedActivity());

        // commit writes synchronously, so the next onCreate sees the stored number and forwards at
        // once with it as username.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("name", "7").commit();
        LoginActivity returning = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("7", shadowOf(returning).getNextStartedActivity().getStringExtra("username"));
        assertTrue(returning.isFinishing());
    }

    @Test
    public void progressBarAndStatusBarFollowThePage() throws Exception {
        startHome();
        View bar = main.findViewById(R.id.jindu);
        // At 40 percent the bar shows with that progress; at 100 it hides.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, ((android.widget.ProgressBar) bar).getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());

        // A finished CurInfo.aspx page hides the status bar, and the home page brings it back.
        shadowOf(web).getWebViewClient().onPageFinished(web, base + "swebmb/CurInfo.aspx");
        assertEquals(View.GONE, main.findViewById(R.id.statusBar).getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, home);
        assertEquals(View.VISIBLE, main.findViewById(R.id.statusBar).getVisibility());
    }

    @Test
    public void offlineShowsNoNetAndAFailedLoadShowsLoadFailedUntilATapReloads() throws Exception {
        // Set before start, so the activity's first check already sees no connection, as the nonet
        // overlay asserted next shows.
        TestSupport.network(-1);
        start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rel).getVisibility());
        assertEquals(R.drawable.nonet, overlayImage());
        // While offline, the activity does not take a link, and the overlay keeps the nonet image.
        assertFalse(link(base + "swebmb/a.aspx"));
        assertEquals(R.drawable.nonet, overlayImage());

        TestSupport.network(ConnectivityManager.TYPE_MOBILE);
        // Once a network is back, a load error switches the overlay to the loadfailed image.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "failed", base);
        assertEquals(R.drawable.loadfailed, overlayImage());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rel).getVisibility());

        // nothing loaded yet: the tap loads the home page
        long now = SystemClock.uptimeMillis();
        // A tap at 100,200 anywhere on the overlay starts the retry.
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        await("the overlay to go", () -> main.findViewById(R.id.rel).getVisibility() == View.GONE);
        assertEquals(home, shadowOf(web).getLastLoadedUrl());

        // a page loaded: the tap reloads it
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "failed", home);
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        // The counts add up: this tap makes one reload.
        await("the reload", () -> shadowOf(web).getReloadInvocations() == 1);

        // two taps before the server answers leave no timeout behind
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "failed", home);
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        // One earlier reload plus one for each of these two taps gives 3.
        await("the reloads", () -> shadowOf(web).getReloadInvocations() == 3);
        idle(30000);
        // After 30 idle seconds the overlay must still be hidden.
        assertEquals(View.GONE, main.findViewById(R.id.rel).getVisibility());
    }

    @Test
    public void backExitsTheHomePageOnlyOnASecondPressWithinTwoSeconds() throws Exception {
        startHome();
        // The first press only shows the exit hint.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the activity reads the real clock
        // More than two seconds later, this press counts as a first press again and does not
        // finish.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // Coming within two seconds of the previous press, this one finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private void swipe(int fromX, int toX) {
        long now = SystemClock.uptimeMillis();
        // Every event uses y = 200; only x matters for the edge and direction results asserted
        // below.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 200, 0);
        main.dispatchTouchEvent(down);
        // the system WebView inside the X5 view is not laid out here, so it is handed the swipe
        web.dispatchTouchEvent(down);
        web.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void backAndEdgeSwipesMoveThroughOtherPages() throws Exception {
        startHome();
        // The three pushed entries give the view a history to move back and forward through.
        shadowOf(web).pushEntryToHistory(base + "swebmb/course.aspx");
        shadowOf(web).pushEntryToHistory(base + "swebmb/curinfo.aspx");
        shadowOf(web).pushEntryToHistory(base + "swebmb/last.aspx");
        // With history present, back calls goBack once.
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // Marks the current page as the chapter page on which the next swipe is refused.
        shadowOf(web).getWebViewClient().onPageFinished(web, base + "swebmb/curinfo.aspx");

        swipe(310, 20); // no forward swipe from a chapter page
        assertEquals(0, shadowOf(web).getGoForwardInvocations());
        // Swiping from x=10 to 300 starts at the left edge and goes back, making 2 back calls in
        // total.
        swipe(10, 300);
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        // The same right-to-left swipe from 310 to 20 now goes forward once.
        swipe(310, 20);
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        // The back count stays at 2.
        swipe(100, 300); // not from the edge
        assertEquals(2, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void logoutPagesAndTheErrorPage() throws Exception {
        startHome();
        String logout = base + "swebmb/logout.aspx";
        // The logout page is loaded again with the student number and, URL-encoded, the current
        // URL as nowurl.
        assertTrue(link(logout));
        assertEquals(logout + "?stu_no=9&nowurl=" + java.net.URLEncoder.encode(logout), shadowOf(web).getLastLoadedUrl());

        // The error page, even with a query string, is replaced by the home page.
        assertTrue(link(base + "swebmb/GenericErrorPage.htm?x=1"));
        assertEquals(home, shadowOf(web).getLastLoadedUrl());

        Context context = RuntimeEnvironment.getApplication();
        // Stored first, so that clearing it on logout can be checked.
        context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("name", "9").commit();
        // Logout1, here and below in a different letter case, asks for confirmation with a dialog.
        assertTrue(link(base + "swebmb/Logout1.aspx"));
        text("请确认是否退出登陆");
        click("取消");
        assertFalse(main.isFinishing());
        assertTrue(link(base + "swebmb/logout1.aspx"));
        // Confirming finishes the activity, clears the stored number and opens LoginActivity.
        click("确定");
        assertTrue(main.isFinishing());
        assertNull(context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("name", null));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageDialogsAnswerThePage() throws Exception {
        startHome();
        boolean[] answer = {false};
        JsResult alert = jsResult(answer);
        // true means the activity shows its own dialog; idle gives a delayed dialog time to
        // appear.
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, home, "已保存", alert));
        idle(500);
        text("已保存");
        click("确定");
        // OK on an alert confirms the result, which the receiver records as true.
        assertTrue(answer[0]);

        JsResult confirm = jsResult(answer);
        // Reset so that the check below proves this confirm set the value.
        answer[0] = false;
        assertTrue(shadowOf(web).getWebChromeClient().onJsConfirm(web, home, "提交吗？", confirm));
        idle(500);
        click("确定");
        assertTrue(answer[0]);

        JsResult cancelled = jsResult(answer);
        shadowOf(web).getWebChromeClient().onJsConfirm(web, home, "提交吗？", cancelled);
        idle(500);
        click("取消");
        // Cancel cancels the result instead of confirming it.
        assertTrue(shadowOf(cancelled).wasCancelled());
    }

    @Test
    public void recordLinksOpenTheExamPageAndItsResultsSteerTheHomePage() throws Exception {
        startHome();
        String exam = base + "swebmb/mytestinfo.aspx?id=1";
        assertTrue(link(exam));
        // Started for a result, so the activity can react when the exam page returns.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(KaoshiLianxiJilu.class.getName(), intent.getComponent().getClassName());
        assertEquals(exam, intent.getStringExtra("urlStr"));
        // type is 0 for mytestinfo links and 1 for myJudge links.
        assertEquals("0", intent.getStringExtra("type"));

        assertTrue(link(base + "swebmb/myJudge.aspx?id=2"));
        assertEquals("1", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("type"));

        // Loaded directly, so the next checks can tell whether a result changes the page.
        web.loadUrl(base + "swebmb/testhistory.aspx");
        // Result code 3002 leaves the current page alone; 3001 sends the view back to the home
        // page.
        shadowOf(main).receiveResult(intent, 3002, null);
        assertEquals(base + "swebmb/testhistory.aspx", shadowOf(web).getLastLoadedUrl());
        shadowOf(main).receiveResult(intent, 3001, null);
        assertEquals(home, shadowOf(web).getLastLoadedUrl());
    }
}
