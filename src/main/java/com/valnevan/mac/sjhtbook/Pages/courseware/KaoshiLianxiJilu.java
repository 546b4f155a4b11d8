/*
 * Shows an exam or practice-record page in a full-screen, keep-awake WebView loaded from the
 * "urlStr" extra, and closes itself with a result code when the page navigates to certain URLs.
 * examType starts from the "type" extra and is changed by some URL matches. onKeyDown reads
 * examType: while it is "0", Back only shows a toast; otherwise Back closes the page with result
 * 3002. JavaScript alert and confirm calls are answered through AlertView dialogs shown after a
 * 500 ms delay. A layout listener shrinks the WebView by the keyboard height, and every focus
 * change tries to collapse the status-bar panel by reflection.
 */
package com.valnevan.mac.sjhtbook.Pages.courseware;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.valnevan.mac.sjhtbook.R;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.lang.reflect.Method;

/**
 * 描述：考试练习记录
 */

public class KaoshiLianxiJilu extends AppCompatActivity {

    private WebView webView;
    private ProgressBar progressBar;

    private String baseUrl;
    private String examType;

    /**
     * These names are only looked up at run time by onWindowFocusChanged, so a missing service,
     * class or method turns into an exception that is caught there.
     */
    private String statusBarService = "statusbar";
    private String statusBarManagerClass = "android.app.StatusBarManager";
    private String collapsePanelsMethod = "collapsePanels";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen stays on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_kaoshi_lianxi_jilu);

        webView = (WebView) findViewById(R.id.web);
        progressBar = (ProgressBar) findViewById(R.id.jindu);

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        // Read once here and captured as final by the layout listener, which sizes the WebView
        // against this height.
        final int screenWidth = outMetrics.widthPixels;
        final int screenHeight = outMetrics.heightPixels;

        //进行软键盘监听
        RelativeLayout activity = (RelativeLayout) findViewById(R.id.activity_kaoshi_lianxi_jilu);
        ViewTreeObserver vto_registActivity = activity.getViewTreeObserver();
        vto_registActivity.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener(){
                    @Override
                    public void onGlobalLayout() {
                        //判断窗口可见区域大小
                        Rect r = new Rect();
                        //获取当前页面窗口的显示范围
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        int rootHeight = getWindow().getDecorView()
                                .getRootView().getHeight();
                        //此处就是用来获取键盘高度的,在键盘没有弹出的时候此高度为0
                        //键盘弹出的时候此高度为键盘高度
                        int heightDifference = rootHeight - r.bottom;
                        // For example, a root view 1920 px tall with the visible frame ending at
                        // 1200 gives a difference of 720, and the WebView is set to screenHeight
                        // minus 720. With no keyboard, r.bottom equals the root height, so the
                        // WebView gets the full screen height.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                        params.height = screenHeight - heightDifference;
                        webView.setLayoutParams(params);
                    }
                });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String s) {

                // Returning true stops the WebView from loading the URL itself. Only the "stumain"
                // branch returns true; the other branches let the navigation go ahead.
                boolean paging = false;

                // The checks run in order on substrings, so a URL that contains both "stumain" and
                // "myJudge" takes only the first branch.
                if (s.contains("stumain")){
                    examType = "0";

                    Intent intent = new Intent();
                    // Result 3001 marks an exit through a "stumain" URL, apart from 3002, which is
                    // used for "testhistory.aspx" and for Back.
                    setResult(3001,intent);
                    finish();

                    paging = true;

                } else if (s.contains("myJudge")){
                    examType = "1";

                    webView.setPadding(0,0,0,0);

                } else if (s.contains("psaveN")){

                    // The negative bottom padding of 200 px applies only on "psaveN" pages; the
                    // "myJudge" branch sets the padding back to zero.
                    webView.setPadding(0,0,0,-200);

                    Log.d("repaging", ">>>>>>>>>>" + webView.getHeight());

                }else if (s.contains("testhistory.aspx")){
                    examType = "1";

                    // This branch returns false, so the WebView may still start loading the URL
                    // while the activity finishes.
                    Intent intent = new Intent();
                    setResult(3002,intent);
                    finish();

                }
                return paging;
            }
        });

        Intent data = this.getIntent();
        // getExtras() must not be null and "type" must be present, because onKeyDown calls equals
        // on examType.
        baseUrl = data.getExtras().getString("urlStr");
        examType = data.getExtras().getString("type");

        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for page scripts to run; their alert and confirm calls reach the
        // chrome client set below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        // A wide viewport with overview mode fits the page width to the screen, and zoom is turned
        // off entirely.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSaveFormData(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setNeedInitialFocus(true);

        webView.setWebChromeClient(new WebChromeClient() {
            // The dialog shows message with 取消 and a single 确定 item. Position 0 (确定) calls
            // result.confirm(); any other position calls result.cancel().
            @Override
            public boolean onJsConfirm(final WebView webView, String url, final String message, final JsResult result) {

                //延迟500毫秒弹出确认对话框
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AlertView.Builder builder = new AlertView.Builder();
                        builder.context = webView.getContext();

                        AlertView.Builder alertBuilder = builder.setStyle(AlertView.Style.Alert);
                        alertBuilder.title = "温馨提示";
                        alertBuilder.msg = message;
                        alertBuilder.cancel = "取消";
                        alertBuilder.others = new String[]{"确定"};
                        alertBuilder.onItemClickListener = new OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                if (position == 0) {
                                    result.confirm();
                                } else {
                                    result.cancel();
                                }
                            }
                        };
                        alertBuilder.build().show();
                    }
                },500);

                // Returning true tells the WebView that this code handles the dialog, so the page
                // script waits until confirm or cancel is called on the result.
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int i) {

                // At 100 the bar is hidden; any other value shows the bar at that progress, so
                // each new page load makes it appear again.
                if (i == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(i);
                }
            }

            @Override
            public boolean onJsAlert(final WebView webView, String url, final String message, final JsResult result) {

                //延迟500毫秒弹出对话框
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AlertView.Builder builder = new AlertView.Builder();
                        builder.context = webView.getContext();

                        AlertView.Builder alertBuilder = builder.setStyle(AlertView.Style.Alert);
                        alertBuilder.title = "温馨提示";
                        alertBuilder.msg = message;
                        // This dialog has only one button, so any click calls result.confirm().
                        alertBuilder.cancel = "确定";
                        alertBuilder.onItemClickListener = new OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                result.confirm();
                            }
                        };
                        alertBuilder.build().show();
                    }
                },500);

                // As in onJsConfirm, the page script stays blocked until the delayed dialog's
                // button calls confirm.
                return true;
            }
        });
        // The page is loaded only after the client, the settings and the chrome client are in
        // place, so the first page already gets the URL handling and the dialogs.
        webView.loadUrl(baseUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back while examType is "0" only shows a toast and is consumed; otherwise Back closes the
     * page with result 3002. Menu is consumed with the same toast. Home shows the toast and then
     * goes to the default handling, and every other key goes straight to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean a = true;

        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (examType.equals("0")){
                Toast.makeText(getApplicationContext(),"考试过程中不可返回",Toast.LENGTH_SHORT).show();
            }else {
                Intent intent = new Intent();
                setResult(3002,intent);
                finish();
            }
        }else if (keyCode == KeyEvent.KEYCODE_MENU){
            Toast.makeText(getApplicationContext(),"考试过程中不可返回",Toast.LENGTH_SHORT).show();
        }else if (keyCode == KeyEvent.KEYCODE_HOME){
            Toast.makeText(getApplicationContext(),"考试过程中不可返回",Toast.LENGTH_SHORT).show();
            a=super.onKeyDown(keyCode, event);
        }else {
            a = super.onKeyDown(keyCode, event);
        }
        return a;
    }

    /**
     * Runs on every gain or loss of window focus, including when the notification shade is pulled
     * down, and tries to collapse the shade each time.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        try {
            Object statusBarService = this.getSystemService(this.statusBarService);
            Class<?> statusBarClass = Class.forName(this.statusBarManagerClass);
            //收起下拉通知栏
            Method collapse = statusBarClass.getMethod(this.collapsePanelsMethod);
            collapse.invoke(statusBarService);
        } catch (Exception e) {
            e.printStackTrace();
        };
    }
}
