/*
 * Contract for the application-wide object, implemented by GalleryAppImpl: shared services (data
 * manager, image and download caches, DRM helper, thread pool) that the implementation builds
 * lazily, plus Android context access and plain state slots shared between screens. Most setters
 * pair with a getter that returns the stored value; the cluster type also drives derived checks
 * such as checkInGroupCluster, isArcMode and isDocMode, and the person groups feed
 * checkFaceInCurrentGroup.
 */
package com.sec.android.gallery3d.app;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.util.SparseArray;

import com.sec.android.gallery3d.data.DataManager;
import com.sec.android.gallery3d.data.DownloadCache;
import com.sec.android.gallery3d.data.GroupClustering;
import com.sec.android.gallery3d.data.ImageCacheService;
import com.sec.android.gallery3d.provider.ContactProvider;
import com.sec.android.gallery3d.util.ImageDRMUtil;
import com.sec.android.gallery3d.util.ThreadPool;

public interface GalleryApp {

	public DataManager getDataManager();

	public ImageCacheService getImageCacheService();

	public DownloadCache getDownloadCache();

	public ImageDRMUtil getDrmUtil();

	public Looper getMainLooper();

	public Context getAndroidContext();

	public ThreadPool getThreadPool();

	public ContentResolver getContentResolver();

	public Resources getResources();

	public void setCurrentClusterType(int type);

	public int getCurrentClusterType();

	public boolean checkInGroupCluster();

	/**
	 * In GalleryAppImpl, true only when the groups stored for faceTagId include one whose numeric
	 * id, as a string, equals curMediaSetKey.
	 */
	public boolean checkFaceInCurrentGroup(int faceTagId, String curMediaSetKey);

	public void setPersonGroupsToGlobal(SparseArray<GroupClustering.GroupItem[]> groupsList);

	public void setRefreshState(boolean needRefresh);

	public boolean getRefreshState();

	public void setCleanCacheStatus(boolean clean);

	public boolean needCleanCache();

	public void setRefreshOperation(int nOperation);

	public int getRefreshOperation();

	public void setAlbumPath(String path);

	public String getAlbumPath();

	/**
	 * GalleryAppImpl holds observers weakly and calls onChange(true) after each contact sync; a
	 * new observer is told at once if a change-triggered sync has already run.
	 */
	public void registerContactObserver(ContactProvider.ContactObserver observer);

	public void unregisterContactObserver(ContactProvider.ContactObserver observer);

	public boolean isArcMode();

	public boolean isPhotoPage();

	public void setIsPhotoPage(boolean isPhotoPage);

	public boolean isTaskComplete();

	public void setTaskStatus(boolean bComplete);

	public boolean isDocMode();

	public boolean getDocumentUpdateStatus();

	public void setDocumentUpdateStatus(boolean bNeed);

	public void setVoiceResultStrings(String[] resultStrings);

	public String[] getVoiceResultStrings();

	/**
	 * Set sorting on daily grouping.
	 *
	 * @param type
	 *            Sort type that is to be saved
	 */
	void setSortByType(final int type);

	/**
	 * Get sorting on daily grouping.
	 *
	 * @return type of sort that is saved
	 */
	int getSortByType();

}
