/*
 * Opens a downloaded Office document from the app's download directory and reports study time to
 * the server while it is open. onCreate reads the "url" extra's query parameters by position and
 * builds the local file name from the decoded file URL plus fileSuffix. It then opens the file in
 * readerView and sends one type=2 request. Once the welcome dialog's button is clicked, recordTask
 * sends a type=0 request with datatimes every interval, using one minute when intervalMinutes is
 * 0. If intervalMinutes is non-zero, studyTimeTask also shows a continue prompt at the same
 * interval. onDestroy removes both callbacks.
 */
package com.valnevan.mac.sjhtbook.Pages.courseware;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.valnevan.mac.sjhtbook.download.AppUtils;
import com.valnevan.mac.sjhtbook.widget.Office_view;

import java.io.IOException;
import java.net.URLDecoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 描述：Office阅读页
 */

public class OfficeRead extends Office_view {

    private String openFlag;
    private String sessionTag;
    String curId;
    private String encodedFileUrl;
    private String fileSuffix;
    private String extraKey;
    String stuNo;
    String clsNo;
    String caiNo;
    String serverUrl;
    int intervalMinutes;
    private String localFilePath;

    /**
     * Static, so it is shared by every instance; studyTimeTask reuses this one dialog and checks
     * isShowing so ticks never stack copies.
     */
    static AlertView alertView;

    Runnable studyTimeTask;
    Runnable recordTask;

    /**
     * Both handlers are bound to the looper of the thread that creates the activity, so the tasks
     * run on that thread.
     */
    Handler recordHandler = new Handler();
    Handler taskHandler = new Handler();

    private final String loadFailedCode = "loadfailed";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Set before the page closes, so that the caller gets it.
        setResult(1001);

        Intent toToAndroid = getIntent();
        serverUrl = toToAndroid.getExtras().getString("urlStr");

        String transferUrl = toToAndroid.getExtras().getString("url");

        // The parameters are read by position, not by name: 0 caiNo, 1 clsNo, 2 stuNo, 3
        // encodedFileUrl, 4 extraKey, 5 intervalMinutes, 6 curId, 7 fileSuffix, 8 sessionTag, 9
        // openFlag. Fewer than ten parameters throws an ArrayIndexOutOfBoundsException.
        String[] transArray = transferUrl.split("[?]");
        String[] transParams = transArray[1].split("[&]");

        openFlag = transParams[9].split("[=]")[1];

        if (openFlag.equals("1")){
        }else {
        }

        caiNo = transParams[0].split("[=]")[1];
        clsNo = transParams[1].split("[=]")[1];
        stuNo = transParams[2].split("[=]")[1];
        encodedFileUrl = transParams[3].split("[=]")[1];
        extraKey = transParams[4].split("[=]")[1];
        // parseInt throws on a non-numeric value, so this parameter must be a whole number of
        // minutes.
        intervalMinutes = Integer.parseInt(transParams[5].split("[=]")[1]);
        curId = transParams[6].split("[=]")[1];
        fileSuffix = transParams[7].split("[=]")[1];
        sessionTag = transParams[8].split("[=]")[1];

        // Decoding turns %2F back into '/', which the split below needs: "a%2Fb%2Fnotes.docx"
        // becomes "a/b/notes.docx".
        String decodeFileUrl = URLDecoder.decode(encodedFileUrl);
        String decodeFileUrl1 = URLDecoder.decode(encodedFileUrl);

        String[] arrayType = decodeFileUrl1.split("[/]");
        String[] arrayType1 = decodeFileUrl.split("[/]");
        String[] arrayType2 = arrayType[arrayType1.length - 1].split("[.]");

        // fileSuffix is placed before the extension, so "notes.docx" with "_1" becomes
        // "notes_1.docx". Only the first two dot-separated parts are used, so "my.notes.docx"
        // gives "my_1.notes".
        String chinaName = arrayType2[0] + fileSuffix + "." + arrayType2[1];
        String dir = AppUtils.getDownloadDir(this);
        // The file name is appended straight to the directory string, with no separator added.
        localFilePath = dir + chinaName;

        readerView.openFile(localFilePath);

        String reloadPhpUrl = serverUrl + "SWEBMB/ajax/ChkCaiDataTimes_PG.aspx?stu_no="+ stuNo+"&cls_no="+ clsNo+"&cai_no="+ caiNo+"&type=2&cur_id="+ curId;

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .method("GET", (RequestBody) null)
                .url(reloadPhpUrl)
                .build();

        // The request runs in the background: the body is read and discarded and failures are
        // ignored, so opening the file never waits for it.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.body().string();
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });

        // intervalTime is used only in the welcome text, where 0 minutes shows as 1 to match
        // recordTask's one-minute fallback.
        int intervalTime = 1;

        if (intervalMinutes == 0){
        }else {
            intervalTime = intervalMinutes;
        }

        AlertView.Builder builderStart = new AlertView.Builder();
        builderStart.context = OfficeRead.this;
        AlertView.Builder alertBuilderStart = builderStart.setStyle(AlertView.Style.Alert);
        alertBuilderStart.title = "温馨提示";
        alertBuilderStart.msg = "点击确定继续学习";
        alertBuilderStart.cancel = "确定";
        alertView = alertBuilderStart.build();

        AlertView.Builder builder = new AlertView.Builder();
        builder.context = OfficeRead.this;

        AlertView.Builder alertBuilder = builder.setStyle(AlertView.Style.Alert);
        alertBuilder.title = "温馨提示";
        alertBuilder.msg = "欢迎进入学习课堂,当前课件时间间隔设置为" + intervalMinutes + "，系统将" + intervalTime + "分钟自动记录一次学习时间！";
        alertBuilder.cancel = "确定";
        alertBuilder.onItemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The defaults are 60000 ms and 1. An intervalMinutes of 5 gives 300000 ms and
                // datatimes 5, so datatimes always equals the tick length in minutes.
                int delay = 1 * 60000;
                int datatimes = 1;

                if (intervalMinutes == 0){
                }else {
                    delay = intervalMinutes * 60000;
                    datatimes = intervalMinutes;
                }

                final int finalDelay = delay;
                final int finalDatatimes = datatimes;

                recordTask = new Runnable() {
                    @Override
                    public void run() {
                        // The task posts its next run first, so it repeats every finalDelay ms
                        // until onDestroy removes it, even when a request fails.
                        recordHandler.postDelayed(recordTask, finalDelay);

                        final String postUrl = serverUrl + "SWEBMB/ajax/ChkCaiDataTimes_PG.aspx?stu_no="+ stuNo+"&cls_no="+ clsNo+"&cai_no="+ caiNo+"&datatimes="+ finalDatatimes +"&type=0&cur_id="+ curId;

                        OkHttpClient client = new OkHttpClient();
                        Request quest= new Request.Builder()
                                .method("GET", (RequestBody) null)
                                .url(postUrl)
                                .build();

                        client.newCall(quest).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                response.body().string();
                            }
                        });
                    }
                };
                // The first record is sent one full interval after the click, not at once.
                recordHandler.postDelayed(recordTask, delay);

                // With intervalMinutes at 0, no continue prompt is scheduled, but recording still
                // runs every minute.
                if (intervalMinutes == 0){
                }else {

                    final int finalDelay1 = 60000 * intervalMinutes;

                    studyTimeTask = new Runnable() {
                        @Override
                        public void run() {
                            taskHandler.postDelayed(studyTimeTask, finalDelay1);
                            // On each interval the static alertView is shown unless it is already
                            // showing.
                            if (alertView.isShowing()){
                            }else {
                                alertView.show();
                            }
                        }
                    };

                    taskHandler.postDelayed(studyTimeTask, finalDelay1);
                }
            }
        };

        // recordTask and studyTimeTask stay null until this dialog's button is clicked.
        alertBuilder.build().show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing both callbacks stops the self-posting loops; without this step they would keep
        // sending requests and showing the prompt after the page is gone.
        recordHandler.removeCallbacks(recordTask);
        taskHandler.removeCallbacks(studyTimeTask);

        finish();
    }
}
