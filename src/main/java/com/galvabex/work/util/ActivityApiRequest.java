/*
 * Sends the screens' requests through one lazily created Volley queue that every instance shares,
 * while getInstance returns a new wrapper bound to the caller's context. The GET, POST and image
 * paths all end in add. add fills in the credentials for form requests, builds a StringRequest
 * that reads the body as UTF-8, tags it with the context and hands the outcome to the handler.
 * ServiceApiRequest overrides queue to run the same logic on another queue.
 */
package com.galvabex.work.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galvabex.work.activity.MyApplication;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Server calls of the screens, on a Volley queue of their own. Each request carries the stored uid and
 * user_token (query for GET, form fields for POST) and is tagged with the caller's context, which
 * cancelAll() uses. The reply reaches the handler as Message(what, body), or "error" on a failure.
 */
public class ActivityApiRequest {
    /**
     * Created on first use and then kept for the process.
     */
    private static RequestQueue sQueue;
    /**
     * Serves as the request tag; when null, the application context comes from MyApplication
     * instead.
     */
    private Context mContext;

    ActivityApiRequest(Context context) {
        mContext = context;
    }

    public static ActivityApiRequest getInstance(Context context) {
        return new ActivityApiRequest(context);
    }

    /**
     * Package-private so that the subclass can substitute its own queue; every request and
     * cancelAll of this class go through it.
     */
    RequestQueue queue(Context app) {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(app);
        }
        return sQueue;
    }

    public void addGetRequestQueue(String url, int what, Handler handler) {
        // A URL that already holds user_token is sent unchanged.
        if (!url.contains("user_token=")) {
            SharePreferenceUtil user = SharePreferenceUtil.getInstance(app(), "user");
            // Picks the joiner: nothing after a trailing "?", "&" when a query exists, otherwise
            // "?". For example, "list?page=2" becomes "list?page=2&uid=…&user_token=…", with both
            // values URI-encoded.
            url += (url.endsWith("?") ? "" : url.contains("?") ? "&" : "?") + "uid=" + Uri.encode(user.getUid())
                    + "&user_token=" + Uri.encode(user.getUserToken());
        }
        add(Request.Method.GET, url, what, handler, null);
    }

    public void addPostRequestQueue(String url, int what, Handler handler, Map<String, String> params) {
        // Copying the map keeps the credentials that add inserts out of the caller's map.
        add(Request.Method.POST, url, what, handler, new HashMap<>(params));
    }

    /** Form field "img": Base64 of the bitmap as JPEG. */
    public void addImageUploadRequestQueue(String url, int what, Handler handler, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        Map<String, String> params = new HashMap<>();
        params.put("img", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        add(Request.Method.POST, url, what, handler, params);
    }

    public void cancelAll() {
        queue(app()).cancelAll(new RequestQueue.RequestFilter() {
            public boolean apply(Request<?> request) {
                // Compares by identity, so only requests tagged with this exact context object are
                // cancelled.
                return request.getTag() == mContext;
            }
        });
    }

    private Context app() {
        return mContext != null ? mContext.getApplicationContext() : MyApplication.getContext();
    }

    private void add(int method, String url, final int what, final Handler handler, final Map<String, String> params) {
        // GET passes null params, so its credentials travel in the URL; a caller that supplies its
        // own user_token keeps it.
        if (params != null && !params.containsKey("user_token")) {
            SharePreferenceUtil user = SharePreferenceUtil.getInstance(app(), "user");
            params.put("uid", user.getUid());
            params.put("user_token", user.getUserToken());
        }
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            public void onResponse(String body) {
                handler.obtainMessage(what, body).sendToTarget();
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // Every failure, including a timeout or an HTTP error status, arrives as the
                // literal string "error" under the same what code.
                handler.obtainMessage(what, "error").sendToTarget();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Decodes as UTF-8 whatever charset the headers name, instead of StringRequest's
                // header-based decoding.
                return Response.success(new String(response.data, StandardCharsets.UTF_8),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        request.setTag(mContext);
        // With caching off, every call reaches the server.
        request.setShouldCache(false);
        // No retry: a retried POST would be done twice by the server.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1));
        queue(app()).add(request);
    }
}
