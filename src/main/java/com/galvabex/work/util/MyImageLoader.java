package com.galvabex.work.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The images' Volley queue (stopped by MyRecyclerView while a list scrolls) and its ImageLoader with a
 * memory cache.
 */
public class MyImageLoader {
    private static MyImageLoader mInstance;
    private RequestQueue mQueue;
    private ImageLoader mImageLoader;

    private MyImageLoader(Context context) {
        // Application context, so this lasting singleton holds no Activity.
        mQueue = Volley.newRequestQueue(context.getApplicationContext());
        // Budget in bytes, 8,388,608; a 1000x750 ARGB_8888 bitmap takes 3,000,000, so about two
        // fit.
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        // The ImageLoader looks in this cache before queueing a network request.
        mImageLoader = new ImageLoader(mQueue, new ImageLoader.ImageCache() {
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so two threads cannot build two queues.
     */
    public static synchronized MyImageLoader getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MyImageLoader(context);
        }
        return mInstance;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public RequestQueue getRuquestQueue() {
        return mQueue;
    }

    /**
     * Leaves the queue alone: NetworkImageView cancels its own load when detached, while a request
     * cancelled in the queue would stay "in flight" in the ImageLoader and block its URL for good.
     */
    public void cancelAll() {
    }
}
