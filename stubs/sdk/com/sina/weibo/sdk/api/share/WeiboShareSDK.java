// Stand-in for the Weibo SDK (share service): no Weibo app on this device; a share succeeds and is reported to the listener.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            public boolean registerApp() { return true; }
            public boolean isWeiboAppInstalled() { return false; }
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) { return true; }
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
                // Reports success at once with an empty Bundle. The real SDK first shares through
                // the Weibo app or a web page.
                if (listener != null) listener.onComplete(new Bundle());
                return true;
            }
        };
    }
}
