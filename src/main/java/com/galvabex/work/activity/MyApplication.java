/*
 * Process-wide setup: keeps the application context, creates and registers the WXAPI and Weibo
 * share API clients in static fields for other code to fetch, then starts MyService. The static
 * getters return null until onCreate has run.
 */
package com.galvabex.work.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.galvabex.work.service.MyService;

/**
 * Application.
 */
public class MyApplication extends Application {

    private static IWXAPI mApi;

    private static Context mContext;

    private static IWeiboShareAPI mWeiboShareAPI;

    @Override
    public void onCreate() {
        super.onCreate();

        // The application context lives as long as the process, so holding it statically does not
        // keep any activity alive.
        mContext = getApplicationContext();

        mApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
        mApi.registerApp("YOUR_WX_APP_ID");

        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();

        startService(new Intent(this, MyService.class));
    }

    public static Context getContext() {
        return mContext;
    }

    public static IWXAPI getWXApi() {
        return mApi;
    }

    public static IWeiboShareAPI getWeiboShareAPI() {
        return mWeiboShareAPI;
    }
}
