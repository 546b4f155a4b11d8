/*
 * Base activity that gives pages a timed progress HUD and a callback-style storage permission
 * request. requestStoragePermission either answers the listener at once or parks it in
 * permissionListener. It stays there until onRequestPermissionsResult delivers the user's choice
 * and clears it. Only one request can wait at a time: a second one before the answer replaces the
 * first listener, which is then never called.
 */
package com.valnevan.mac.sjhtbook.widget;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.kaopiz.kprogresshud.KProgressHUD;

/**
 * 页面基类：提示框与存储权限申请
 */
public class BaseActivity extends AppCompatActivity {
    public static final int typeError = 1;
    /**
     * Matched in onRequestPermissionsResult, so results for other request codes leave the pending
     * listener alone.
     */
    private static final int storageRequestCode = 1;

    /**
     * Set while a download runs, so that further taps start none.
     */
    public boolean loading = false;
    private PermissionResultListener permissionListener;

    public void showHud(int type, String msg) {
        // Shows the message for two seconds, using showProgressMessage.
        showProgressMessage(type, msg, 2);
    }

    /**
     * Shows msg in a progress HUD that goes away after the given seconds.
     */
    public void showProgressMessage(int type, String msg, int seconds) {
        final KProgressHUD hud = new KProgressHUD(this, msg);
        hud.show();
        // The Handler binds to the calling thread's looper, so this must be called on a thread
        // that has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hud.dismiss();
            }
        }, seconds * 1000);
    }

    /**
     * Answers at once when the storage permission is held, else after the user's choice.
     */
    public void requestStoragePermission(PermissionResultListener listener) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            listener.onResult(true);
        } else {
            permissionListener = listener;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == storageRequestCode && permissionListener != null) {
            // An empty result array counts as denied, as does any first result other than granted.
            permissionListener.onResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            // Cleared so that a later result with the same code cannot call the old listener a
            // second time.
            permissionListener = null;
        }
    }

    public interface PermissionResultListener {
        void onResult(boolean granted);
    }
}
