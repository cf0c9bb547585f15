/*
 * Lazily builds one RequestQueue, and an ImageLoader on top of it, the first time getInstance is
 * called, then hands that same pair to every later caller whatever Context it passes. The Context
 * is used only to reach its application context for the queue. Bitmaps the loader fetches are kept
 * in an in-memory LRU cache keyed by URL.
 */
package com.dalnorex.sunjincnsfa.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * VolleySingleton.java
 * <p/>
 * 앱 전체에서 하나의 RequestQueue 와 ImageLoader 를 공유한다 (NetworkImageView 용).
 */
public class VolleySingleton {

    /**
     * Number of bitmaps kept in memory.
     */
    private static final int CACHE_SIZE = 20;

    private static VolleySingleton mInstance = null;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private VolleySingleton(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // LruCache's default sizeOf counts each entry as 1, so CACHE_SIZE caps the number of
            // bitmaps, not their bytes: the 21st distinct URL evicts the least recently used one.
            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(CACHE_SIZE);

            @Override
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so that two first callers cannot each build a queue; the Context of every call
     * after the first is ignored.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleySingleton(context);
        }
        return mInstance;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
