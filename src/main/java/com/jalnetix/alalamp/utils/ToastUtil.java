/*
 * Shows a short toast through the application context; when called off the main thread it posts to
 * a main-looper Handler so the Toast is always created on the main thread.
 */
package com.jalnetix.alalamp.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.jalnetix.alalamp.global.MyApplication;

/**
 * 全局Toast,可在任意线程调用:非主线程时切到主线程显示
 */
public class ToastUtil {

    public static void showToast(final String msg) {
        // Comparing loopers tells whether the caller already runs on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
