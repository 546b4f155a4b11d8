/*
 * Handles the broadcast from a tapped download notification. It first clears all of this app's
 * notifications. For the "notification_clicked" action with a non-empty "download" extra, it opens
 * that string in PDF_view if it contains "PDF", and in OfficeRead otherwise. It passes
 * R.string.Url as "urlStr" and the download string as "url".
 */
package com.valnevan.mac.sjhtbook.Pages.Others;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valnevan.mac.sjhtbook.Pages.courseware.OfficeRead;
import com.valnevan.mac.sjhtbook.Pages.courseware.PDF_view;
import com.valnevan.mac.sjhtbook.R;

/**
 * 描述：点击通知交互事件
 */

public class DownLoadCompleteClickReceiver extends BroadcastReceiver {

    /**
     * Used only as the log tag.
     */
    private String eventLabel = "点击事件";

    public DownLoadCompleteClickReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notifications are cleared before the action is checked, so even a broadcast with
        // another action clears them.
        nm.cancelAll();

        String action = intent.getAction();
        Log.d(eventLabel, "onReceive: >>>>>>intent.getStringExtra(\"download\")>>>>>>"+intent.getStringExtra("download"));

        if (action.equals("notification_clicked")){
            if (intent.getStringExtra("download") != null && !intent.getStringExtra("download").equals("")){
                String dowUrl = intent.getStringExtra("download");

                Intent intentOpen = new Intent();
                // The contains test is case-sensitive, so a URL with only lowercase "pdf" opens in
                // OfficeRead.
                if (dowUrl.contains("PDF")){
                    intentOpen.setClass(context,PDF_view.class);
                }else {
                    intentOpen.setClass(context,OfficeRead.class);
                }
                intentOpen.putExtra("urlStr",context.getString(R.string.Url));
                intentOpen.putExtra("url",dowUrl);
                //从广播中启动页面需要新的任务栈
                intentOpen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intentOpen);
            }
        }
    }
}
