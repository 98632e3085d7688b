/*
 * Static helpers that read identity values from the given Context: the app's package name, its
 * version code from the package manager, and the device's Android ID from secure settings.
 */
package com.jalnetix.alalamp.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * 应用包信息
 */
public class PackageInfoUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Returns 0 when the package info cannot be read.
     */
    public static int getPackageVersionCode(Context context) {
        try {
            // Looks up this app's own package with no extra flags and reads its integer
            // versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
