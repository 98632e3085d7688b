/*
 * Measures and empties the app's internal and external cache folders. getTotalCacheSize adds the
 * recursive sizes of both and formats the sum with getFormatSize. clearAllCache empties both but
 * leaves the folders themselves.
 */
package com.jalnetix.alalamp.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 应用缓存大小的计算与清理(内部缓存目录和外部缓存目录)
 */
public class CacheUtil {

    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        // getExternalCacheDir can return null when external storage is unavailable; getFolderSize
        // counts null as 0.
        size += getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        deleteDir(context.getExternalCacheDir());
    }

    /**
     * Empties a folder but keeps the folder itself.
     */
    private static void deleteDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are emptied first because File.delete fails on a folder that still has
            // entries.
            if (child.isDirectory()) {
                deleteDir(child);
            }
            child.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        // A file adds its length, a folder adds its children's sizes, and a folder that cannot be
        // listed counts as 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Examples: 0 -> "0.0B", 12595 -> "12.3KB", 1258291 -> "1.2M", 1288490189 -> "1.2G".
     */
    public static String getFormatSize(double size) {
        double kb = size / 1024;
        if (kb < 1) {
            // Below 1024 the raw double is printed, e.g. 512 gives "512.0B".
            return size + "B";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return String.format(Locale.US, "%.1fKB", kb);
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return String.format(Locale.US, "%.1fM", mb);
        }
        return String.format(Locale.US, "%.1fG", gb);
    }
}
