/*
 * Static file helpers: the recursive size of a folder, human-readable byte counts, a name and an
 * extension taken from a path string, and resolving a picked video Uri to a File. The name helpers
 * only split strings and never touch the disk, while getDirSize and getFileSize read the file
 * system.
 */
package com.quararen.yum.laigao.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 目录下所有文件的字节数; dir 为 null 或不存在时为 0
     */
    public static long getDirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        // A plain file ends the recursion, so passing a file returns its own length.
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error, which counts as an empty folder.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }

    public static String formatFileSize(long bytes) {
        // Always two decimals above bytes: for example 1536 bytes gives 1.50KB and 3145728 bytes
        // gives 3.00MB, while values under 1024 stay whole bytes.
        DecimalFormat df = new DecimalFormat("#.00");
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            return df.format(bytes / 1024.0) + "KB";
        } else if (bytes < 1024 * 1024 * 1024) {
            return df.format(bytes / (1024.0 * 1024)) + "MB";
        }
        return df.format(bytes / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * 扩展名, 不带点; 没有时为空串
     */
    public static String getFileFormat(String path) {
        // Only the last path segment is searched, so "a.b/c" gives "" while "x/y.tar.gz" gives
        // "gz".
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        // With no '/' lastIndexOf is -1, so the whole string is the name.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static long getFileSize(String path) {
        // File.length is 0 for a missing file, so a bad path also gives 0.
        return path == null ? 0 : new File(path).length();
    }

    /**
     * 选择视频返回的 Uri 对应的文件: file:// 直接取路径, content:// 查询媒体库的 _data 列
     */
    public static File getVideoFileByUri(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    // An empty result or a null column falls through to the Uri's own path; the
                    // finally closes the cursor on every exit, including the early return.
                    if (cursor.moveToFirst() && cursor.getString(0) != null) {
                        return new File(cursor.getString(0));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return new File(uri.getPath());
    }
}
