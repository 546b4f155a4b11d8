/*
 * Hosts the student portal in a Tencent X5 WebView, starting from a home page built from the
 * configured server root and the username passed in the launch intent. Link clicks pass through
 * shouldOverrideUrlLoading, which handles logout, server error pages, video courseware, office and
 * PDF documents and test records itself, starting other activities with request codes 1000 and
 * 3000 whose results onActivityResult turns into reloads, home loads or back steps. Load failures
 * and lost network are shown on a full-screen overlay, raised by a 30 s Handler timeout at
 * start-up and on retry, by a sleeping watcher thread per page start and by the WebView error and
 * progress callbacks. Tapping the overlay retries. Edge swipes move through WebView history, and
 * on the home page the back key needs a second press to exit.
 */
package com.valnevan.mac.sjhtbook.Pages.Main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.valnevan.mac.sjhtbook.Pages.Login.LoginActivity;
import com.valnevan.mac.sjhtbook.Pages.courseware.KaoshiLianxiJilu;
import com.valnevan.mac.sjhtbook.Pages.courseware.OfficeRead;
import com.valnevan.mac.sjhtbook.Pages.courseware.PDF_view;
import com.valnevan.mac.sjhtbook.Pages.courseware.Video_view;
import com.valnevan.mac.sjhtbook.R;
import com.valnevan.mac.sjhtbook.download.ApiClient;
import com.valnevan.mac.sjhtbook.download.AppUtils;
import com.valnevan.mac.sjhtbook.download.DownloadManager;
import com.valnevan.mac.sjhtbook.download.NetworkUtil;
import com.valnevan.mac.sjhtbook.widget.BaseActivity;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseActivity for the loading flag, showHud with typeError, and
 * requestStoragePermission with PermissionResultListener, all used by the document download
 * branch.
 */
public class MainActivity extends BaseActivity {
    /**
     * Server root read from the Url string resource in onCreate; every page, ajax and viewer URL
     * is built by appending a path that has no leading slash, so the root needs its own trailing
     * one.
     */
    private String baseUrl;

    /**
     * Student number from the launch intent extra "username", used as stu_no in the home URL and
     * in the rewritten logout link.
     */
    private String username;
    /**
     * Loaded at start-up, on the GenericErrorPage redirect, on result 3001 and as the retry target
     * when the WebView has no URL yet.
     */
    private String homeUrl;  //主页地址
    /**
     * Full-screen error overlay showing errorImage; it doubles as the retry button because its
     * touch listener restarts loading.
     */
    private RelativeLayout relativeLayout;
    private ImageView errorImage;
    private ProgressBar progressBar;
    /**
     * Read by each page's watcher thread after its 30 s sleep, where true means the page is
     * treated as stuck. Every onPageFinished sets it false and only an overlay tap sets it back to
     * true, so after the first finished page a later watcher sees false unless the user has
     * retried.
     */
    private boolean loading2 = true;
    /**
     * Created with the activity, so its posts run on the main thread; it holds the timeoutRunnable
     * queued at start-up or by a retry.
     */
    private Handler handler = new Handler();
    /**
     * The pending 30 s timeout; each retry reassigns the field, and removeCallbacks cancels only
     * the instance it refers to at that moment.
     */
    private Runnable timeoutRunnable;
    private WebView webView;
    /**
     * Captured once in onCreate and used for the right-hand 50 px swipe zone, while the half-width
     * swipe threshold is read from the display on each touch.
     */
    private int screenWidth;   //屏幕宽度
    /**
     * Kept from ACTION_DOWN until the matching ACTION_UP, where it decides both the edge zone and
     * the swipe distance.
     */
    private int touchDownX;  //触屏点击时X坐标
    /**
     * Set false in onPageStarted and true in onPageFinished; swipes are ignored while it is false.
     */
    private boolean pageFinished = false;
    /**
     * The "userinfo" preferences; logout removes only the "name" entry through prefsEditor and
     * applies it asynchronously.
     */
    private SharedPreferences userPrefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Time of the last back press that showed the exit toast; zero means none yet.
     */
    private long lastBackPressTime = 0;
    /**
     * Top status-bar image, hidden on chapter, course and lecturer info pages and whenever the
     * error overlay is shown.
     */
    private ImageView statusBar;

    /**
     * Installs fresh touch listeners on the WebView and the overlay on each dispatched event, then
     * passes the event on with super, so the listeners are already set for the very first touch.
     * Neither listener consumes an event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swipe navigation only counts once the current page has finished loading.
                if(pageFinished){
                    //屏幕中心
                    int halfScreenWidth = getWindowManager().getDefaultDisplay().getWidth() / 2;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchDownX = (int) event.getX();
                            break;
                        case MotionEvent.ACTION_UP:
                            //当前浏览页面
                            String currentLink = webView.getUrl();
                            //移动坐标
                            int upX = (int) event.getX();
                            // No swipe navigation on the home page, whose URL contains stumain.
                            if(!currentLink.contains("stumain")){
                                //当点击点，在最左边时，以及最右边时
                                if(touchDownX <= 50 | touchDownX >= screenWidth - 50){
                                    // Rightward swipe: going back needs history and a travel of
                                    // more than half the display width. On a 1080 px display, 20
                                    // to 600 is 580, over 540, and goes back; 20 to 500 is 480 and
                                    // does nothing.
                                    if(upX > touchDownX){
                                        boolean isCanGoBack = webView.canGoBack();
                                        if(isCanGoBack){
                                            //如果移动距离大于屏幕宽度的一半，则返回上页
                                            if((upX - touchDownX) > halfScreenWidth){
                                                //返回上一页
                                                webView.goBack();
                                            }
                                        }
                                    }
                                    // Leftward swipe, mirrored: going forward needs history and
                                    // more than half the width of travel, and is refused on
                                    // chapter or course progress pages.
                                    if(upX < touchDownX){
                                        boolean isCanGoForward = webView.canGoForward();
                                        if(isCanGoForward){
                                            // The eight spellings of classinfo.aspx and
                                            // curinfo.aspx are listed because contains is case
                                            // sensitive; any other casing is not treated as a
                                            // progress page and lets forward navigation through.
                                            if((touchDownX - upX) > halfScreenWidth){
                                                //判断是否为章节进度界面
                                                boolean isChapterPage = webView.getUrl().contains("classinfo.aspx")
                                                |webView.getUrl().contains("curinfo.aspx")
                                                |webView.getUrl().contains("classInfo.aspx")
                                                |webView.getUrl().contains("curInfo.aspx")
                                                |webView.getUrl().contains("Classinfo.aspx")
                                                |webView.getUrl().contains("Curinfo.aspx")
                                                |webView.getUrl().contains("ClassInfo.aspx")
                                                |webView.getUrl().contains("CurInfo.aspx");
                                                //如果是章节进度，就不允许前进了
                                                if(!isChapterPage){
                                                    //执行前进
                                                    webView.goForward();
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                            break;
                    }
                }
                // Returning false lets the WebView still handle the touch, so scrolling and link
                // clicks work alongside the swipe check.
                return false;
            }
        });
        // Runs for each touch event the overlay receives, whether down, move or up, and each one
        // starts a retry.
        relativeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Tapping the overlay is the retry action. It re-arms the 30 s timeout, dropping one
                // an earlier tap left, and starts a fresh reachability check.
                handler.removeCallbacks(timeoutRunnable);
                // Re-arms the watcher flag so the next page start's 30 s check can report a
                // failure again.
                loading2=true;
                progressBar.setVisibility(View.VISIBLE);
                // A small starting value makes the bar visible before the first onProgressChanged
                // arrives.
                progressBar.setProgress(2);
                // Without network the no-network image is shown at once and no timeout is posted.
                if (NetworkUtil.isNetworkAvailable(MainActivity.this)) {
                    //有网络
                    // 初始化 Runnable 对象
                    timeoutRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // 当超过30秒时，显示刷新失败图片
                            errorImage.setImageResource(R.drawable.loadfailed);
                            relativeLayout.setVisibility(View.VISIBLE);
                            // Unlike the start-up timeout, this one loads nothing; it only stops
                            // the current load and leaves the overlay up for another tap.
                            webView.stopLoading();
                            // 清除 Runnable，防止重复执行
                            handler.removeCallbacks(timeoutRunnable);
                        }
                    };
                    handler.postDelayed(timeoutRunnable, 30000); // 30秒 = 30000ms
                    // The reachability probe runs on a worker thread; if it reports unreachable
                    // nothing is posted, and after 30 s the timeout shows the failure image.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (NetworkUtil.isNetworkReachable(MainActivity.this)) {
                                // 网络可达
                                // 在主线程中更新 UI 或执行相关操作
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 执行刷新页面相关操作
                                        handler.removeCallbacks(timeoutRunnable);
                                        relativeLayout.setVisibility(View.GONE);
                                        // Reloads the failed page if the WebView has one,
                                        // otherwise starts from homeUrl, as when the start-up load
                                        // never got going.
                                        if (webView.getUrl() != null) {
                                            webView.reload();
                                        } else {
                                            webView.loadUrl(homeUrl);
                                        }
                                    }
                                });
                            }
                        }
                    }).start();
                } else {
                    //无网络
                    errorImage.setImageResource(R.drawable.nonet);
                    relativeLayout.setVisibility(View.VISIBLE);
                    webView.stopLoading();
                }
                return false;
            }
        });
        // Normal dispatch continues, so the listeners just set also see this same event.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Activity 回调方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1000 comes from the video, PDF and office viewers and reloads only on
        // result 1001. Code 3000 comes from the test record screen and loads homeUrl on 3001,
        // otherwise it requests the current URL again. Any other request code steps the WebView
        // back one page.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:
                if (resultCode == 1001) {
                    webView.reload();
                }
                break;
            case 3000:
                if (resultCode == 3001) {
                    webView.loadUrl(homeUrl);
                } else {
                    webView.loadUrl(webView.getUrl());
                }
                break;
            default:
                webView.goBack();
        }
    }

    @Override
    public void onBackPressed() {
        String url = webView.getUrl();
        // A null URL, before anything has loaded, counts as the home page.
        if (url == null || url.contains("stumain")) {
            // 主页，执行双击退出应用逻辑
            long currentTimeMillis = System.currentTimeMillis();
            // Exit needs two presses within 2000 ms. A first press at t 10000 shows the toast and
            // stores the time; a second at 11500 (gap 1500) finishes; a second at 12500 (gap 2500)
            // shows the toast again and restarts the window.
            if (currentTimeMillis - lastBackPressTime > 2000) { // 双击返回间隔为2000ms
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = currentTimeMillis;
            } else {
                finish();
            }
        } else {
            // Outside the home page the back key only calls goBack and never finishes the
            // activity.
            webView.goBack();
        }
    }

    /**
     * Builds the views, link routing and WebView settings, then starts the first load guarded by a
     * 30 s timeout and a reachability probe.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);
        // 创建 DisplayMetrics 对象
        DisplayMetrics displayMetrics = new DisplayMetrics();
        //获取屏幕宽度
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        //屏幕宽度
        screenWidth = displayMetrics.widthPixels;
        //透明状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            // FLAG_TRANSLUCENT_STATUS exists from API 19, hence the version check.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        relativeLayout = (RelativeLayout) findViewById(R.id.rel);
        errorImage = (ImageView) findViewById(R.id.relimg);
        statusBar = (ImageView) findViewById(R.id.statusBar);
        userPrefs = getSharedPreferences("userinfo", MODE_PRIVATE);
        prefsEditor = userPrefs.edit();
        // Requires the launch intent to carry extras holding a "username" string; getExtras
        // returns null when an intent has none.
        username = this.getIntent().getExtras().getString("username");
        // The home URL is this root plus the stumain page path with the student number as stu_no.
        // For username 2021001 it ends in stumain.aspx?stu_no=2021001, and the stumain text is
        // what the swipe and back-key checks use to recognise the home page.
        baseUrl = getString(R.string.Url);
        //主页地址
        homeUrl = baseUrl + "swebmb/stumain.aspx?stu_no=" + username;
        progressBar = (ProgressBar) findViewById(R.id.jindu);
        webView = (WebView) findViewById(R.id.webview);
        // Each error display here follows one pattern: choose nonet or loadfailed by current
        // connectivity, stop loading, show the overlay, and hide the status and progress bars.
        webView.setWebViewClient(new WebViewClient() {
            // 显示加载失败或无网络提示
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Connectivity is checked when the error arrives, so the image separates no
                // network from a server or page error.
                if (NetworkUtil.isNetworkAvailable(MainActivity.this)) {
                    errorImage.setImageResource(R.drawable.loadfailed);
                } else {
                    errorImage.setImageResource(R.drawable.nonet);
                }
                webView.stopLoading();
                relativeLayout.setVisibility(View.VISIBLE);
                statusBar.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Clearing loading2 here lets the watcher thread from onPageStarted pass silently;
                // nothing sets it true again on the next page start.
                pageFinished = true;
                loading2 = false;
                // Chapter, course and lecturer info pages hide the status bar image. Every other
                // finished page shows it, which also restores it after the overlay hid it.
                if (url.contains("classinfo.aspx")
                        | url.contains("curinfo.aspx")
                        | url.contains("classInfo.aspx")
                        | url.contains("curInfo.aspx")
                        | url.contains("Classinfo.aspx")
                        | url.contains("Curinfo.aspx")
                        | url.contains("ClassInfo.aspx")
                        | url.contains("CurInfo.aspx")
                        | url.contains("LecturerInfo.aspx")) {
                    statusBar.setVisibility(View.GONE);
                } else {
                    statusBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String s, Bitmap bitmap) {
                // Disables swipes until this page finishes.
                pageFinished = false;
                //开启一个线程，30秒后检测页面是否被加载出来
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each page start launches its own thread that sleeps 30 s and then checks
                        // loading2 once. Nothing cancels it, so several can be asleep at once
                        // after quick navigation.
                        try {
                            Thread.sleep(30000);
                        } catch (InterruptedException e) {
                            // An interrupt ends the sleep early and falls through to the check.
                            e.printStackTrace();
                        }
                        // Only the shared flag is checked, not which page this thread was started
                        // for.
                        if (loading2 == true) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (NetworkUtil.isNetworkAvailable(MainActivity.this)) {
                                        errorImage.setImageResource(R.drawable.loadfailed);
                                    } else {
                                        errorImage.setImageResource(R.drawable.nonet);
                                    }
                                    webView.stopLoading();
                                    relativeLayout.setVisibility(View.VISIBLE);
                                    statusBar.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                });
                thread.start();
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url_m) {
                // Holds the return value: true once a branch has handled the link itself.
                boolean jsonerror = false;
                // Matching uses the decoded link so percent-encoded text in the query can be
                // found, while the raw url_m is what gets split, passed on or loaded. The
                // one-argument decode uses the platform default charset.
                String url = URLDecoder.decode(url_m);
                if (NetworkUtil.isNetworkAvailable(MainActivity.this)) {
                    // The logout page is loaded with the student number and the original link,
                    // encoded, as nowurl, so the server receives both alongside the link.
                    if (url.contains("logout.aspx") || url.contains("Logout.aspx")) {
                        url = url_m + "?stu_no=" + username + "&nowurl=" + URLEncoder.encode(url_m);
                        webView.loadUrl(url);
                        jsonerror = true;
                    } else if (url.contains("logout1.aspx") || url.contains("Logout1.aspx")) {
                        // logout1 asks for confirmation. On position 0 it removes the saved "name"
                        // preference, opens LoginActivity and finishes this activity; any other
                        // choice just closes the dialog.
                        AlertView.Builder builder = new AlertView.Builder();
                        builder.context = view.getContext();
                        AlertView.Builder alertBuilder = builder.setStyle(AlertView.Style.Alert);
                        alertBuilder.title = "温馨提示";
                        alertBuilder.msg = "请确认是否退出登陆";
                        alertBuilder.cancel = "取消";
                        alertBuilder.others = new String[]{"确定"};
                        alertBuilder.onItemClickListener = new OnItemClickListener() {
                            @Override
                            public void onItemClick(int i) {
                                if (i == 0) {
                                    prefsEditor.remove("name");
                                    prefsEditor.apply();
                                    Intent intent = new Intent();
                                    intent.setClass(MainActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        };
                        alertBuilder.build().show();
                        jsonerror = true;
                    } else if (url.contains("GenericErrorPage")) {
                        // Server error pages are replaced by the home page instead of being shown.
                        webView.loadUrl(homeUrl);
                        jsonerror = true;
                    } else if (url.contains("视频文件") | url.contains("FLASH动画")) {
                        // Parameters are taken by position from the raw query, not by name: the
                        // first three pairs give cai_no, cls_no and stu_no and the seventh gives
                        // cur_id. For ?a=5&b=7&c=9&d=0&e=0&f=0&g=3 that is cai_no 5, cls_no 7,
                        // stu_no 9 and cur_id 3. The query needs at least seven &-separated parts
                        // and a value after each = that is used, otherwise the indexing throws.
                        String query = url_m.split("[?]")[1];
                        String caiParam = query.split("[&]")[0];
                        String cai_no = caiParam.split("[=]")[1];

                        String clsParam = query.split("[&]")[1];
                        String cls_no = clsParam.split("[=]")[1];

                        String stuParam = query.split("[&]")[2];
                        String stu_no = stuParam.split("[=]")[1];

                        String curParam = query.split("[&]")[6];
                        String cur_id = curParam.split("[=]")[1];
                        //检测视频观看次数的URL
                        String viewData = baseUrl + "SWEBMB/ajax/ChkCaiDataTimes_PG.aspx?stu_no=" + stu_no + "&cls_no=" + cls_no + "&cai_no=" + cai_no + "&type=2&cur_id=" + cur_id;
                        //获取视频有关的测试题
                        String qst = baseUrl + "SWEBMB/Ajax/getCaiqst_PG.aspx?caino=" + cai_no;
                        //如果处于WIFI环境下，默认调用检测次数接口和获取测试题的接口
                        if (NetworkUtil.isWifi(MainActivity.this)) {
                            //执行查看视频次数的url
                            ApiClient.getInstance().get(viewData, ApiClient.MODE_ZERO,
                                    new ApiClient.ResponseCallback() {
                                        // The view count request is sent only for its effect on
                                        // the server; both callbacks ignore the outcome.
                                        @Override
                                        public void onSuccess(String response) {

                                        }

                                        @Override
                                        public void onFailure() {

                                        }
                                    });
                            // The question request decides how the video opens. On Wi-Fi both
                            // requests go out at once with no prompt, and on success Video_view
                            // starts for result 1000, so onActivityResult reloads the page when
                            // the viewer returns 1001.
                            ApiClient.getInstance().get(qst, ApiClient.MODE_ZERO,
                                    new ApiClient.ResponseCallback() {
                                        @Override
                                        public void onSuccess(String response) {

                                            try {
                                                // A response that is not a JSON object throws
                                                // JSONException, which is only printed, so no viewer
                                                // opens.
                                                JSONObject j = new JSONObject(response);
                                                Iterator keys = j.keys();
                                                // Only the first key is inspected. "list" opens
                                                // Video_view with hastest YES and the list array,
                                                // and any other first key, or none, opens it with NO.
                                                // A failed request opens nothing.
                                                String key = keys.hasNext() ? (String) keys.next() : "";
                                                if (key.equals("list")) {
                                                    Intent intent = new Intent();
                                                    intent.setClass(MainActivity.this, Video_view.class);
                                                    intent.putExtra("urlStr", baseUrl);
                                                    intent.putExtra("url", url_m);
                                                    intent.putExtra("hastest", "YES");
                                                    // The list array travels as its JSON text in
                                                    // dataarr; urlStr carries the server root and url
                                                    // the raw courseware link.
                                                    intent.putExtra("dataarr", j.getJSONArray("list").toString());
                                                    startActivityForResult(intent, 1000);
                                                } else {
                                                    Intent intent = new Intent();
                                                    intent.setClass(MainActivity.this, Video_view.class);
                                                    intent.putExtra("urlStr", baseUrl);
                                                    intent.putExtra("url", url_m);
                                                    intent.putExtra("hastest", "NO");
                                                    startActivityForResult(intent, 1000);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailure() {

                                        }
                                    });
                        } else {
                            // Off Wi-Fi a dialog warns about data use, and the two requests run
                            // only when the callback reports position 0; cancelling sends nothing.
                            AlertView.Builder builder = new AlertView.Builder();
                            builder.context = view.getContext();
                            AlertView.Builder alertBuilder = builder.setStyle(AlertView.Style.Alert);
                            alertBuilder.title = "温馨提示";
                            alertBuilder.msg = "请注意当前为非WIFI环境，浏览视频将消耗大量流量";
                            alertBuilder.cancel = "取消";
                            alertBuilder.others = new String[]{"继续观看"};
                            alertBuilder.onItemClickListener = new OnItemClickListener() {
                                @Override
                                public void onItemClick(int i) {
                                    if (i == 0) {
                                        //执行查看视频次数的url
                                        ApiClient.getInstance().get(viewData, ApiClient.MODE_ZERO,
                                                new ApiClient.ResponseCallback() {
                                                    @Override
                                                    public void onSuccess(String response) {

                                                    }

                                                    @Override
                                                    public void onFailure() {

                                                    }
                                                });
                                        // Same handling as the Wi-Fi branch: list as the first key
                                        // gives hastest YES with dataarr, any other key gives NO.
                                        ApiClient.getInstance().get(qst, ApiClient.MODE_ZERO,
                                                new ApiClient.ResponseCallback() {
                                                    @Override
                                                    public void onSuccess(String response) {

                                                        try {
                                                            JSONObject j = new JSONObject(response);
                                                            Iterator keys = j.keys();
                                                            String key = keys.hasNext() ? (String) keys.next() : "";
                                                            if (key.equals("list")) {
                                                                Intent intent = new Intent();
                                                                intent.setClass(MainActivity.this, Video_view.class);
                                                                intent.putExtra("urlStr", baseUrl);
                                                                intent.putExtra("url", url_m);
                                                                intent.putExtra("hastest", "YES");
                                                                intent.putExtra("dataarr", j.getJSONArray("list").toString());
                                                                startActivityForResult(intent, 1000);
                                                            } else {
                                                                Intent intent = new Intent();
                                                                intent.setClass(MainActivity.this, Video_view.class);
                                                                intent.putExtra("urlStr", baseUrl);
                                                                intent.putExtra("url", url_m);
                                                                intent.putExtra("hastest", "NO");
                                                                startActivityForResult(intent, 1000);
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure() {

                                                    }
                                                });
                                    }
                                }
                            };
                            alertBuilder.build().show();
                        }
                        // The link is consumed whether or not a viewer ends up opening.
                        jsonerror = true;
                    } else if (url_m.contains("PPT")
                            | url_m.contains("WORD")
                            | url_m.contains("EXCEL")
                            | url_m.contains("PDF")) {
                        // Documents are matched on the raw link by case-sensitive type words;
                        // startViewer later sends any link containing PDF to PDF_view and the rest
                        // to OfficeRead.
                        if(NetworkUtil.isWifi(MainActivity.this)){
                            // The URL is stored in the shared pendingFileUrl field before the
                            // permission request because the listener and startViewer read it from
                            // there; a second document click before the callback replaces it.
                            pendingFileUrl = url_m;
                            requestStoragePermission(new PermissionResultListener() {
                                @Override
                                public void onResult(boolean granted) {
                                    if (granted) {
                                        // 权限已授予，执行下载逻辑
                                        if(DownloadManager.getInstance().parseFileName(pendingFileUrl).equals("noFileToDownload")){
                                            showHud(typeError,"文件不存在");
                                            return;
                                        }
                                        // The local copy lives at the download directory plus the
                                        // parsed name; if that file exists the viewer opens at
                                        // once and nothing is fetched.
                                        String s = AppUtils.getDownloadDir(MainActivity.this) + DownloadManager.getInstance().parseFileName(pendingFileUrl);
                                        if (new File(s).exists()) {
                                            startViewer();
                                        } else {
                                            // loading is set before the download starts, so taps
                                            // made while a download runs are ignored. It is
                                            // cleared when the download ends, either way.
                                            if (!loading) {
                                                loading = true;
                                                DownloadManager.getInstance().downloadFormServer(MainActivity.this, pendingFileUrl, new DownloadManager.DownloadListener() {
                                                    @Override
                                                    public void onSuccess() {
                                                        loading = false;
                                                        startViewer();
                                                    }

                                                    @Override
                                                    public void onFailure() {
                                                        // The listener runs on a worker thread, so the
                                                        // message is shown on the main thread.
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                loading = false;
                                                                showHud(typeError, "下载失败，请稍后再试");
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        }
                                    } else {
                                        // A refused storage permission ends with an error message
                                        // and no download.
                                        showHud(typeError,"下载失败");
                                    }
                                }
                            });
                        }else {
                            // Off Wi-Fi the same permission, cache check and download steps run
                            // only after the warning dialog reports position 0.
                            AlertView.Builder builder = new AlertView.Builder();
                            builder.context = view.getContext();
                            AlertView.Builder alertBuilder = builder.setStyle(AlertView.Style.Alert);
                            alertBuilder.title = "温馨提示";
                            alertBuilder.msg = "请注意当前为非WIFI环境，下载文件将消耗大量流量";
                            alertBuilder.cancel = "取消";
                            alertBuilder.others = new String[]{"下载文件"};
                            alertBuilder.onItemClickListener = new OnItemClickListener() {
                                @Override
                                public void onItemClick(int i) {
                                    if (i == 0) {
                                        // pendingFileUrl is set only when the user confirms, so
                                        // cancelling leaves whatever was stored before.
                                        pendingFileUrl = url_m;
                                        requestStoragePermission(new PermissionResultListener() {
                                            @Override
                                            public void onResult(boolean granted) {
                                                if (granted) {
                                                    // 权限已授予，执行下载逻辑
                                                    if(DownloadManager.getInstance().parseFileName(pendingFileUrl).equals("noFileToDownload")){
                                                        showHud(typeError,"文件不存在");
                                                        return;
                                                    }
                                                    String s = AppUtils.getDownloadDir(MainActivity.this) + DownloadManager.getInstance().parseFileName(pendingFileUrl);
                                                    if (new File(s).exists()) {
                                                        startViewer();
                                                    } else {
                                                        if (!loading) {
                                                            loading = true;
                                                            DownloadManager.getInstance().downloadFormServer(MainActivity.this, pendingFileUrl, new DownloadManager.DownloadListener() {
                                                                @Override
                                                                public void onSuccess() {
                                                                    loading = false;
                                                                    startViewer();
                                                                }

                                                                @Override
                                                                public void onFailure() {
                                                                    runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            loading = false;
                                                                            showHud(typeError, "下载失败，请稍后再试");
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                        }
                                                    }
                                                } else {
                                                    showHud(typeError,"下载失败");
                                                }
                                            }
                                        });
                                    }
                                }
                            };
                            alertBuilder.build().show();
                        }
                        jsonerror = true;
                    } else if (url_m.contains("mytestinfo")) {
                        // Test records open KaoshiLianxiJilu with type 0 for mytestinfo and type 1
                        // for myJudge, both for result 3000 handled in onActivityResult.
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, KaoshiLianxiJilu.class);
                        intent.putExtra("urlStr", url_m);
                        intent.putExtra("type", "0");
                        startActivityForResult(intent, 3000);
                        jsonerror = true;
                    } else if (url_m.contains("myJudge.aspx")) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, KaoshiLianxiJilu.class);
                        intent.putExtra("urlStr", url_m);
                        intent.putExtra("type", "1");
                        startActivityForResult(intent, 3000);
                        // For myJudge the current page is also reloaded at once, on top of the
                        // later reload or home load from result 3000.
                        webView.reload();
                        jsonerror = true;
                    }
                } else {
                    // Offline, every link shows the no-network overlay and stops loading, and the
                    // method then returns false.
                    errorImage.setImageResource(R.drawable.nonet);
                    webView.stopLoading();
                    relativeLayout.setVisibility(View.VISIBLE);
                    statusBar.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
                // True for the logout, error page, video, document, mytestinfo and myJudge
                // branches, which handle the link with another URL, a dialog or another activity.
                // Every other case returns false, including the offline branch.
                return jsonerror;

            }
        });
        // JavaScript, DOM storage and database storage are enabled for the portal pages; zoom is
        // off, and wide viewport with overview mode fits pages to the screen width.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSaveFormData(true);
        settings.setBlockNetworkImage(false);
        settings.setDisplayZoomControls(false);
        settings.setGeolocationEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setNeedInitialFocus(true);
        /**
         * alert框提示
         */
        webView.setWebChromeClient(new WebChromeClient() {
            // Returning true makes the page's confirm wait until the dialog callback completes
            // result. The dialog appears after 500 ms through a Handler created on the thread
            // running this callback; position 0 confirms and any other position cancels.
            @Override
            public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AlertView.Builder builder = new AlertView.Builder();
                        builder.context = view.getContext();
                        AlertView.Builder alertBuilder = builder.setStyle(AlertView.Style.Alert);
                        alertBuilder.title = "温馨提示";
                        alertBuilder.msg = message;
                        alertBuilder.cancel = "取消";
                        alertBuilder.others = new String[]{"确定"};
                        alertBuilder.onItemClickListener = new OnItemClickListener() {
                            @Override
                            public void onItemClick(int i) {
                                if (i == 0) {
                                    result.confirm();
                                } else {
                                    result.cancel();
                                }
                            }
                        };
                        alertBuilder.build().show();
                    }
                }, 500);
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int i) {
                // Connectivity is checked on every progress step, so losing it mid-load switches
                // to the no-network overlay. At 100 the bar is hidden; at, say, 45 it is shown at
                // 45.
                if (NetworkUtil.isNetworkAvailable(MainActivity.this)) {
                    if (i == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(i);
                    }
                } else {
                    errorImage.setImageResource(R.drawable.nonet);
                    webView.stopLoading();
                    relativeLayout.setVisibility(View.VISIBLE);
                    statusBar.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {

                // Same delayed dialog as above, with a single button whose callback always calls
                // result.confirm.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AlertView.Builder builder = new AlertView.Builder();
                        builder.context = view.getContext();
                        AlertView.Builder alertBuilder = builder.setStyle(AlertView.Style.Alert);
                        alertBuilder.title = "温馨提示";
                        alertBuilder.msg = message;
                        // The single button is set as the cancel entry but labelled with the
                        // confirm text.
                        alertBuilder.cancel = "确定";
                        alertBuilder.onItemClickListener = new OnItemClickListener() {
                            @Override
                            public void onItemClick(int i) {
                                result.confirm();
                            }
                        };
                        alertBuilder.build().show();
                    }
                }, 500);
                return true;
            }
        });
        // Start-up load: the bar shows at 2 before progress arrives, and with network a 30 s
        // timeout and a reachability probe race each other.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(2);
        if (NetworkUtil.isNetworkAvailable(this)) {
            //有网络
            // 初始化 Runnable 对象
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    // 当超过30秒时，显示刷新失败图片
                    errorImage.setImageResource(R.drawable.loadfailed);
                    // Unlike the retry timeout, this one first calls loadUrl with homeUrl and then
                    // stops loading and shows the failure overlay.
                    webView.loadUrl(homeUrl);
                    relativeLayout.setVisibility(View.VISIBLE);
                    webView.stopLoading();
                    // 清除 Runnable，防止重复执行
                    handler.removeCallbacks(timeoutRunnable);
                }
            };

            //设置 Runnable 的执行延迟时间（毫秒）
            handler.postDelayed(timeoutRunnable, 30000); // 30秒 = 30000ms
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // If the host is reachable the home page loads and the timeout is cancelled;
                    // if not, nothing is posted and the timeout takes over after 30 s.
                    if (NetworkUtil.isNetworkReachable(MainActivity.this)) {
                        // 网络可达
                        // 在主线程中更新 UI 或执行相关操作
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 执行刷新页面相关操作
                                webView.loadUrl(homeUrl);
                                // Both this call and the timeout run on the main thread, so the
                                // timeout cannot fire between loadUrl and its cancellation.
                                handler.removeCallbacks(timeoutRunnable);
                            }
                        });
                    }
                }
            }).start();
        } else {
            //无网络
            errorImage.setImageResource(R.drawable.nonet);
            // Without network no timeout is posted; the overlay waits for a tap to retry.
            relativeLayout.setVisibility(View.VISIBLE);
            webView.stopLoading();

        }
    }

    /**
     * Set by both document branches before the permission request and read later by the permission
     * callback and startViewer; null until the first document link.
     */
    private String pendingFileUrl; // 临时存储待下载的文件URL
    // 启动阅读界面
    final void startViewer() {
        Intent intent = new Intent();
        // Needs pendingFileUrl set; it is called after a cached hit or a finished download. Any
        // URL containing upper-case PDF goes to PDF_view, and PPT, WORD and EXCEL links go to
        // OfficeRead. Both get the server root and the raw link and return through request code
        // 1000.
        if (pendingFileUrl.contains("PDF")) {
            intent.setClass(MainActivity.this, PDF_view.class);
        } else {
            intent.setClass(MainActivity.this, OfficeRead.class);
        }
        intent.putExtra("urlStr", baseUrl);
        intent.putExtra("url", pendingFileUrl);
        startActivityForResult(intent, 1000);
    }
}
