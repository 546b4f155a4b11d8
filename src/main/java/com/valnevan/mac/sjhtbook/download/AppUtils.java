package com.valnevan.mac.sjhtbook.download;

import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.valnevan.mac.sjhtbook.R;

import java.io.File;

/**
 * 扩展方法
 */

public final class AppUtils {
    // 屏幕对角线小于6英寸时返回true
    public static boolean isTablet(final Context context) {
        final WindowManager wndManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wndManager.getDefaultDisplay();

        final int widthPixels = display.getWidth();
        final int heightPixels = display.getHeight();
        final DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // The diagonal in inches comes from physical dpi. For example, 1080x1920 pixels at 420 dpi
        // gives 2.57 and 4.57 inches, about 5.25 diagonal, so this returns true.
        final double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        final double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        final double screenInches = Math.sqrt(x + y);

        // Exactly 6.0 inches counts as not below six.
        return !(screenInches >= 6.0);
    }

    // 获取下载目录，不存在时创建
    public static String getDownloadDir(final Context context) {
        File file = context.getFilesDir();
        // External storage is used when it is mounted, else the app's own files folder.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            file = Environment.getExternalStorageDirectory();
        final File downloadDownloadDir = new File(file.toString() + context.getString(R.string.downloadPath));

        if (!downloadDownloadDir.exists()) downloadDownloadDir.mkdirs();
        // Root and resource are joined with no separator, so the downloadPath string must supply
        // its own leading one.
        return file.toString() + context.getString(R.string.downloadPath);
    }

    // 将20dp转换为px
    public static int dpToPx(final Context context) {
        // For example, at density 3.0 this gives 60 px.
        int dp = 20;
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
