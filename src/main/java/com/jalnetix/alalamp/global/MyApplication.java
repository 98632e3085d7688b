/*
 * Sets up process-wide state when the app starts: it stores the application context in a static
 * field for getContext, initializes Constants and the OkGo HTTP client, then registers the app
 * with WeChat and registers it again whenever WeChat sends its refresh broadcast.
 */
package com.jalnetix.alalamp.global;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 功能描述：项目的Application,初始化OkGo并注册微信
 */
public class MyApplication extends Application {

    /**
     * Assigned in onCreate, so getContext returns null if called before the application is
     * created.
     */
    private static Context mContext;

    private IWXAPI api;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        Log.e("thread", "  线程值  " + Thread.currentThread());
        Constants.init(this);
        /*OkGo框架网络请求初始化*/
        OkGo.getInstance().init(this);

        /*超时配置，此 builder 未应用到 OkGo*/
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 120000 ms is two minutes for each of the read, write and connect timeouts.
        builder.readTimeout(120000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(120000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(120000, TimeUnit.MILLISECONDS);

        regToWx();
    }

    private void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);

        // 将应用的appId注册到微信
        api.registerApp("YOUR_WX_APP_ID");

        // 动态监听微信启动广播进行注册到微信
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                api.registerApp("YOUR_WX_APP_ID");
            }
        };
        // No reference to the receiver is kept outside this method, so it stays registered for as
        // long as the application runs.
        registerReceiver(broadcastReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public static Context getContext() {
        return mContext;
    }
}
