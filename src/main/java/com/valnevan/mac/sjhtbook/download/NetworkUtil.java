/*
 * Answers three connectivity questions: whether any network is connected, whether that network is
 * Wi-Fi, and whether the server at R.string.Url returns HTTP 200. The first two read the active
 * network from ConnectivityManager; the third makes a real request.
 */
package com.valnevan.mac.sjhtbook.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valnevan.mac.sjhtbook.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络状态
 */
public final class NetworkUtil {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which both checks below treat as not connected.
        return manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Whether the school's server answers within 5 s. Blocks, so it runs off the main thread.
     */
    public static boolean isNetworkReachable(Context context) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.Url)).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int code = connection.getResponseCode();
            connection.disconnect();
            // Only 200 counts; a redirect or an error status gives false, as does any I/O failure
            // or timeout caught below.
            return code == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            return false;
        }
    }
}
