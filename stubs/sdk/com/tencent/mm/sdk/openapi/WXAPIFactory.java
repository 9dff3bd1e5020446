// Stand-in for the WeChat SDK: there is no WeChat app on this device, so it reports not installed and sends nothing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            public boolean registerApp(String id) { return true; }
            public boolean isWXAppInstalled() { return false; }
            public boolean sendReq(BaseReq req) { return false; }
        };
    }
}
