package com.valnevan.mac.sjhtbook.download.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

public final class FileUtils {
    public static final String separator = File.separator;

    /**
     * This is built once, when the class loads.
     */
    public static final String externalStorageRoot = Environment.getExternalStorageDirectory() + File.separator;

    /**
     * Examples: "/sdcard/a/report.pdf" and "report.pdf" both give "report". "a.tar.gz" gives
     * "a.tar". "/sdcard/v1.2/readme" gives "readme", because the dot comes before the last
     * separator. Null or empty input is returned unchanged.
     */
    public static String getFileNameWithoutExtension(String path) {
        if (!TextUtils.isEmpty(path)) {
            final int extensionPos = path.lastIndexOf(".");
            final int filePos = path.lastIndexOf(File.separator);

            if (filePos == -1){
                if (extensionPos != -1){
                    path = path.substring(0, extensionPos);
                }
            } else {
                if (extensionPos == -1){
                    path = path.substring(filePos + 1);
                } else {
                    if (filePos < extensionPos) {
                        path = path.substring(filePos + 1, extensionPos);
                    } else {
                        path = path.substring(filePos + 1);
                    }
                }
            }
        }
        return path;
    }

    // 删除文件；若为目录，则删除其中符合过滤条件的文件
    public static void deleteFiles(String directoryPath, FilenameFilter filter) {
        // An empty or missing path does nothing.
        if (!TextUtils.isEmpty(directoryPath)) {
            File directory = new File(directoryPath);
            if (directory.exists()) {
                if (directory.isFile()) {
                    directory.delete();
                }
                if (directory.isDirectory()) {
                    // Only files directly inside are deleted. Subdirectories and their contents
                    // remain. A null filter lists every entry.
                    File[] files = directory.listFiles(filter);
                    if (files != null) {
                        for (File file : files) {
                            if (file.isFile()) {
                                file.delete();
                            }
                        }
                    }
                }
            }
        }
    }

    // 主要用于判断sdcard是否是挂载状态
    public static boolean isSdcardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
