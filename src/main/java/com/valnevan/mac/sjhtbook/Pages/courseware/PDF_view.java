/*
 * Opens a courseware PDF full-screen from the app's download directory and reports study time to a
 * server while it is open. Launch settings arrive as a query string whose values are read by
 * position, and they feed the report URLs and the local file name. Two GET requests go out at
 * startup. A welcome alert's confirm action starts two repeating timers: one reports study time
 * and the other re-shows a "continue studying" alert. Both timers live in shared handler and
 * runnable fields, so a back press or a PDF load error cancels them before the page closes.
 */
package com.valnevan.mac.sjhtbook.Pages.courseware;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.source.FileSource;
import com.valnevan.mac.sjhtbook.R;
import com.valnevan.mac.sjhtbook.download.AppUtils;
import com.valnevan.mac.sjhtbook.widget.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Timers exist only after the welcome alert is confirmed. Until then recordTask and alertTask are
 * still unassigned when the exit paths try to cancel them.
 */
public class PDF_view extends BaseActivity {
    private String filePath;
    private String state;
    private String fileName;
    private String fileSuffix;
    private String cacheDir;
    private String downloadUrl;
    private PDFView pdfView;
    String baseUrl;
    String caiNo;
    String clsNo;
    String stuNo;
    private String extra;
    String curId;
    private String courseNo;
    /**
     * Report interval in minutes, read from the sixth query pair. Zero is treated as one minute
     * when reporting.
     */
    int interval;
    Runnable recordTask;
    Runnable alertTask;
    /**
     * Both handlers are built with the activity, so their posted runnables run on the thread that
     * created it.
     */
    Handler refreshHandler = new Handler();
    Handler alertHandler = new Handler();
    int fullscreenFlag = WindowManager.LayoutParams.FLAG_FULLSCREEN;

    /**
     * Static, so one dialog is shared by every instance of this page. Each onCreate replaces it
     * with a fresh one.
     */
    static AlertView alertDialog;

    /**
     * Timers are cancelled before finishing so no report or alert fires after the page closes. The
     * caller receives result code 1001 with an empty intent.
     */
    @Override
    public void onBackPressed() {
        refreshHandler.removeCallbacks(recordTask);
        alertHandler.removeCallbacks(alertTask);
        Intent intent = new Intent();
        setResult(1001, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setFlags(fullscreenFlag, fullscreenFlag);
        setContentView(R.layout.activity_pdf);
        Intent intent = getIntent();
        // Both extras must be present. A missing "url" makes the split below fail.
        baseUrl = intent.getExtras().getString("urlStr");
        String url = intent.getExtras().getString("url");

        // Values are taken by position, not by key, so the sender must keep this order of at least
        // ten key=value pairs. Only the text between the first and second '=' of a pair is kept.
        String[] params = url.split("[?]")[1].split("[&]");
        state = params[9].split("[=]")[1];
        if (state.equals("1")) {
        }
        caiNo = params[0].split("[=]")[1];
        clsNo = params[1].split("[=]")[1];;
        stuNo = params[2].split("[=]")[1];
        filePath = params[3].split("[=]")[1];
        extra = params[4].split("[=]")[1];
        // A non-numeric interval throws NumberFormatException and stops the page.
        interval = Integer.parseInt(params[5].split("[=]")[1]);
        curId = params[6].split("[=]")[1];
        fileSuffix = params[7].split("[=]")[1];
        courseNo = params[8].split("[=]")[1];

        // A type=2 report with no datatimes, sent once on entry. The body is read and discarded,
        // and failures are ignored.
        String dataUrl = baseUrl + "SWEBMB/ajax/ChkCaiDataTimes_PG.aspx?" + "stu_no=" + stuNo + "&cls_no=" + clsNo + "&cai_no=" + caiNo + "&type=" + 2 + "&cur_id=" + curId;
        final OkHttpClient client = new OkHttpClient();
        okhttp3.Request request = new okhttp3.Request.Builder().method("GET", (RequestBody) null).url(dataUrl).build();
        //发起请求
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp background thread. Nothing from the reply is used.
                response.body().string();
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        });


        // Builds the same URL and type=2 request as above and sends it on a separate client.
        String delOnUnLoadUrl = baseUrl + "SWEBMB/ajax/ChkCaiDataTimes_PG.aspx?" + "stu_no=" + stuNo + "&cls_no=" + clsNo + "&cai_no=" + caiNo + "&type=" + 2 + "&cur_id=" + curId;
        final OkHttpClient okHttpClient = new OkHttpClient();
        okhttp3.Request requestUnLoad = new okhttp3.Request.Builder().method("GET", (RequestBody) null).url(delOnUnLoadUrl).build();
        //发起请求
        Call callUnLoad = okHttpClient.newCall(requestUnLoad);
        callUnLoad.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.body().string();
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        });

        // The name is rebuilt from the decoded path. For example, "~/files/lesson.pdf" with suffix
        // "_1" becomes "lesson_1.pdf". Only the first two dot-separated pieces are used, so
        // "a.b.pdf" gives "a_1.b". A name without a dot throws.
        String[] fileNameArry = URLDecoder.decode(filePath).split("[/]");
        String[] fileNameAndSuffix = fileNameArry[fileNameArry.length - 1].split("[.]");
        fileName = fileNameAndSuffix[0] + fileSuffix + "." + fileNameAndSuffix[1];
        cacheDir = AppUtils.getDownloadDir(this);
        // Drops the "~/" prefix. For example, "~/files/lesson.pdf" becomes baseUrl +
        // "files/lesson.pdf".
        downloadUrl = baseUrl + filePath.replace("~/", "");

        AlertView.Builder builderStart = new AlertView.Builder();
        builderStart.context = this;
        AlertView.Builder alertBuilderStart = builderStart.setStyle(AlertView.Style.Alert);
        alertBuilderStart.title = "温馨提示";
        alertBuilderStart.msg = "点击确定继续学习";
        alertBuilderStart.cancel = "确定";
        alertBuilderStart.onItemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        };
        // Built now but shown only by alertTask, which avoids stacking copies while one is already
        // open.
        alertDialog = alertBuilderStart.build();


        pdfView = (PDFView) findViewById(R.id.pdfView);

        // Used only in the welcome text, so an interval of 0 is described as one minute.
        int intervalAu;
        if (interval == 0) {
            intervalAu = 1;
        } else {
            intervalAu = interval;
        }
        //开始加载时展示并动态刷新页面数据
        AlertView.Builder builder = new AlertView.Builder();
        builder.context = this;
        AlertView.Builder alertBuilder = builder.setStyle(AlertView.Style.Alert);
        alertBuilder.title = "温馨提示";
        alertBuilder.msg = "欢迎进入学习课堂,当前课件时间间隔设置为" + interval + "，系统将" + intervalAu + "分钟自动记录一次学习时间！";
        alertBuilder.cancel = "确定";
        alertBuilder.onItemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                /*
                 * 根据间隔时间刷新页面数据，
                 * 并定时弹出框提示
                 */
                if (interval == 0) {
                    // With interval 0, a report goes out every 60000 ms and each one claims
                    // datatimes=1.
                    final int recordDelay = 1 * 60 * 1000;
                    final int datatimes = 1;
                    recordTask = new Runnable() {
                        public void run() {
                            // Re-posting comes first, so the next report is scheduled even if
                            // building or sending this one fails. The runnable reaches itself
                            // through the recordTask field.
                            refreshHandler.postDelayed(recordTask, recordDelay);
                            String url = baseUrl + "SWEBMB/ajax/ChkCaiDataTimes_PG.aspx?stu_no=" + stuNo + "&cls_no=" + clsNo + "&cai_no=" + caiNo + "&datatimes=" + datatimes + "&type=" + 0 + "&cur_id=" + curId;

                            final OkHttpClient client = new OkHttpClient();
                            okhttp3.Request request = new okhttp3.Request.Builder().method("GET", (RequestBody) null).url(url).build();
                            //发起请求
                            Call call = client.newCall(request);
                            call.enqueue(new okhttp3.Callback() {
                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    response.body().string();
                                }

                                @Override
                                public void onFailure(Call call, IOException e) {
                                }
                            });
                        }
                    };
                    // The first report waits one full delay rather than firing immediately.
                    refreshHandler.postDelayed(recordTask, recordDelay);
                } else {
                    // The delay here is interval minutes. For example, an interval of 5 gives 300000
                    // ms, and each report sends datatimes=5.
                    final int recordDelay = interval * 60 * 1000;
                    final int datatimes = interval;
                    recordTask = new Runnable() {
                        public void run() {
                            // Same chain as the zero case, with the configured interval for both
                            // the delay and datatimes.
                            refreshHandler.postDelayed(recordTask, recordDelay);
                            String url = baseUrl + "SWEBMB/ajax/ChkCaiDataTimes_PG.aspx?stu_no=" + stuNo + "&cls_no=" + clsNo + "&cai_no=" + caiNo + "&datatimes=" + datatimes + "&type=" + 0 + "&cur_id=" + curId;

                            final OkHttpClient client = new OkHttpClient();
                            okhttp3.Request request = new okhttp3.Request.Builder().method("GET", (RequestBody) null).url(url).build();
                            //发起请求
                            Call call = client.newCall(request);
                            call.enqueue(new okhttp3.Callback() {
                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    response.body().string();
                                }

                                @Override
                                public void onFailure(Call call, IOException e) {
                                }
                            });
                        }
                    };
                    refreshHandler.postDelayed(recordTask, recordDelay);
                }
                // The reminder runs only for a non-zero interval, and on the same period as the
                // reports.
                if (interval != 0) {
                    final int alertDelay = interval * 60 * 1000;
                    alertTask = new Runnable() {
                        public void run() {
                            alertHandler.postDelayed(alertTask, alertDelay);
                            if (!alertDialog.isShowing()) {
                                alertDialog.show();
                            }
                        }
                    };
                    alertHandler.postDelayed(alertTask, alertDelay);
                }
            }
        };
        // Nothing is recorded until the user taps the button on this alert.
        alertBuilder.build().show();

        // The PDF must already sit in the download directory under the name built above.
        File file = new File(cacheDir + "/" + fileName);
        final File f = file;

        // Settings are written straight onto the configurator's fields. They only take effect
        // because load() is called after all of them are set.
        PDFView.Configurator pdfBuilder = pdfView.new Configurator(new FileSource(file));
        pdfBuilder.defaultPage = 0;
        pdfBuilder.enableSwipe = true;
        pdfBuilder.swipeHorizontal = false;
        pdfBuilder.enableDoubletap = true;
        pdfBuilder.onErrorListener = new OnErrorListener() {
            @Override
            public void onError() {
                // Deleting the local copy on a load error keeps a broken file from being opened
                // again on the next attempt. The timers stop with the page, as on a back press.
                f.delete();
                refreshHandler.removeCallbacks(recordTask);
                alertHandler.removeCallbacks(alertTask);
                finish();
                Toast.makeText(PDF_view.this, "文件打开失败，请重试", Toast.LENGTH_SHORT).show();
            }
        };//加载失败设置
        // Annotations are not rendered, no password is supplied, and no scroll handle is shown.
        pdfBuilder.annotationRendering = false;
        pdfBuilder.password = null;
        pdfBuilder.scrollHandle = null;
        pdfBuilder.load();//生成builder可以显示文件了

    }
}
