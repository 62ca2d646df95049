/*
 * Caches decoded bitmaps and loaded drawables by resource id in one process-wide instance.
 * getInstance builds that instance lazily; releaseInstance drops it, so the next getInstance
 * starts with empty caches.
 */
package com.sec.android.gallery3d.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.util.WeakHashMap;

public class ResourceManager {
    private static final String TAG = "ResourceManager";
    private static final boolean mUseResouceManager = true;

    /**
     * Volatile so that the double-checked locking in getInstance cannot publish a reference to an
     * instance that is still being built.
     */
    private static volatile ResourceManager mResourceManager = null;

    /**
     * WeakHashMap holds its keys weakly, so an entry lasts only while its boxed Integer key stays
     * reachable; a lost entry just leads to a fresh decode or load.
     */
    private WeakHashMap<Integer, Bitmap> mBitmapHashMap;
    private WeakHashMap<Integer, Drawable> mDrawableHashMap;
    private ResourceManager() {
        mBitmapHashMap = new WeakHashMap<Integer, Bitmap>();
        mDrawableHashMap = new WeakHashMap<Integer, Drawable>();
    }
    public static ResourceManager getInstance() {
        if(mResourceManager == null) {
            synchronized(ResourceManager.class) {
                if(mResourceManager == null) {
                    mResourceManager = new ResourceManager();
                }
            }
        }
        return mResourceManager;
    }
    public static void releaseInstance() {
        if(mResourceManager != null) {
            synchronized(ResourceManager.class) {
                mResourceManager = null;
            }
        }
    }

    public Bitmap decodeResource(Resources res, int resId) {
        Bitmap bmp = mBitmapHashMap.get(resId);
        // A recycled bitmap is treated like a miss, so a bitmap recycled after caching is decoded
        // again rather than returned.
        if(bmp == null || bmp.isRecycled()) {
            bmp = BitmapFactory.decodeResource(res, resId);
            mBitmapHashMap.put(resId, bmp);
        }
        return bmp;
    }
    public Bitmap decodeResource(Resources res, int resId, BitmapFactory.Options opt) {
        Bitmap bmp = mBitmapHashMap.get(resId);
        if(bmp == null || bmp.isRecycled()) {
            bmp = BitmapFactory.decodeResource(res, resId, opt);
            mBitmapHashMap.put(resId, bmp);
        }
        return bmp;
    }
    public Drawable getDrawable(Resources res, int id) {
        Drawable dr = mDrawableHashMap.get(id);
        if(dr == null) {
            // The same cached Drawable object goes to every caller for this id, so state one
            // caller sets on it is seen by the others.
            dr = res.getDrawable(id);
            mDrawableHashMap.put(id, dr);
        }
        return dr;
    }
}
