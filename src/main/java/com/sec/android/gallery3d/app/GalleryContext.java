/*
 * Exposes the core services a gallery screen needs from its host (data manager, thread pool, image
 * cache, content resolver, DRM helper, Android context, resources, sound helper, main looper) and
 * whether the view is in touch mode; GalleryActivity extends it.
 */
package com.sec.android.gallery3d.app;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;

import com.sec.android.gallery3d.data.DataManager;
import com.sec.android.gallery3d.data.ImageCacheService;
import com.sec.android.gallery3d.util.ImageDRMUtil;
import com.sec.android.gallery3d.util.ThreadPool;
import com.sec.samsung.collage.view.utils.SoundUtils;

public interface GalleryContext {
	public DataManager getDataManager();

	public ThreadPool getThreadPool();

	public ImageCacheService getImageCacheService();

	public ContentResolver getContentResolver();

	public ImageDRMUtil getDrmUtil();

	public boolean isInTouchMode();

	public Context getAndroidContext();

	public Resources getResources();

	public SoundUtils getSoundUtils();

	public Looper getMainLooper();

}
