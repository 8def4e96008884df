/*
 * Sets up process-wide state when the application starts. It fixes the shared wallpaper cache
 * directory under the app's cache dir. It also creates an IWXAPI instance, registers it with the
 * app id, and registers it again each time the SDK's refresh broadcast arrives.
 */
package com.tallalia.dtzm;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tallalia.dtzm.utils.FileUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MyApplication extends Application {
    private IWXAPI api;

    @Override
    public void onCreate() {
        super.onCreate();
        // 壁纸缓存目录，各页面和两个壁纸服务共用，由服务启动进程时也一样。
        FileUtil.cachePath = getCacheDir().getAbsolutePath() + "/wallpaper/";
        regToWx();
    }

    /**
     * The receiver is registered on the application context and is never unregistered, so
     * re-registration stays active for the life of the process.
     */
    private void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // 将该app注册到微信
        api.registerApp("YOUR_WX_APP_ID");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                api.registerApp("YOUR_WX_APP_ID");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }
}
