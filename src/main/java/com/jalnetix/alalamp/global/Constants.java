/*
 * Keeps the application context rather than the caller's, so no Activity is held; sContext is null
 * until init runs.
 */
package com.jalnetix.alalamp.global;

import android.content.Context;

/**
 * 全局常量,持有Application的Context
 */
public class Constants {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
