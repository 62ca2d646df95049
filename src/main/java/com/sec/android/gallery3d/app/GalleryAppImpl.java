/*
 * Application object that builds the gallery's shared services lazily under its own lock and holds
 * app-wide view state such as cluster type, sort type and refresh flags. When face tagging is
 * enabled, onCreate opens and closes a PersonList, then posts a message whose handler starts a
 * background looper, runs a first contact sync there and watches the contacts provider. Each later
 * contact change reruns the sync on a worker thread, sets the changed flags and notifies the
 * single change listener and every registered contact observer. It also installs the lifecycle
 * callback that fills its activity stack.
 */
package com.sec.android.gallery3d.app;

import android.app.Application;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.util.SparseArray;

import com.arcsoft.provider.PersonList;
import com.sec.android.gallery3d.data.DataManager;
import com.sec.android.gallery3d.data.DownloadCache;
import com.sec.android.gallery3d.data.GroupClustering;
import com.sec.android.gallery3d.data.ImageCacheService;
import com.sec.android.gallery3d.nearby.NearbyUtils;
import com.sec.android.gallery3d.provider.ContactProvider;
import com.sec.android.gallery3d.util.ArcLog;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.android.gallery3d.util.ImageDRMUtil;
import com.sec.android.gallery3d.util.ThreadPool;

import java.io.File;
import java.util.Iterator;
import java.util.Stack;
import java.util.WeakHashMap;

public class GalleryAppImpl extends Application implements GalleryApp {

	private static final String DOWNLOAD_FOLDER = "download";

	/**
	 * Computed in int before widening: 512*1024*1024 = 536,870,912 bytes, or 64*1024*1024 =
	 * 67,108,864 when mIsSPCEnabled is false, both within int range.
	 */
	private static final long DOWNLOAD_CAPACITY = GalleryFeature.mIsSPCEnabled ? 512 * 1024 * 1024
			: 64 * 1024 * 1024;

	private ImageCacheService mImageCacheService;
	private DownloadCache mDownloadCache;

	private DataManager mDataManager;
	private ThreadPool mThreadPool;
	private ThreadPool mCompositeThreadPool;
	private ImageDRMUtil mDrmUtil;
	private String[] mVoiceResultStrings;

	private boolean mNeedCleanCache = false;
	private boolean mNeedRefresh = false;
	/**
	 * Volatile so a status written on one thread is seen by readers on others; starts as complete.
	 */
	private volatile boolean isTaskComplete = true;

	private static String KEY_CLUSTER_TYPE = "cluster-type";

	/*person recommendation */
	private int mClusterType = 1;

	/**
	 * Keyed by face tag id; replaced whole by setPersonGroupsToGlobal and read by
	 * checkFaceInCurrentGroup.
	 */
	private SparseArray<GroupClustering.GroupItem[]> mPersonGroups = new SparseArray<GroupClustering.GroupItem[]>();
	private ContactProvider mContactProvider = null;
	private ContentObserver mContactContentObserver = null;
	private boolean mIsContactsChanged = false;
	private int mOperation = 0;

	/**
	 * Weak keys let an observer that is no longer referenced elsewhere drop out without being
	 * unregistered; every access locks the map itself.
	 */
	private WeakHashMap<ContactProvider.ContactObserver, Object> mListeners = new WeakHashMap<ContactProvider.ContactObserver, Object>();
	// filled by GalleryActivityLifecycleCallback as gallery activities are created and destroyed
	Stack<GalleryActivity> mActivityStack = new Stack<GalleryActivity>();
	/**
	 * Set after a change-triggered sync, so registerContactObserver tells new observers at once.
	 */
	private boolean mIsChanged = false;
	/**
	 * Static, so the face tag setup runs once per process even if initializeFaceTag is called
	 * again.
	 */
	private static boolean alreadtInitFaceTag = false;
	private boolean mNeedDocumentUpdate = false;
	private boolean mIsPhotoPage = false;
	private int mSortByFilterType = 0;

	public long mAppCreateTime;
	private static Context context;
	public float mScreenBrightness = -1f;

	private final int INITFACE = 1;
	private IContactsChangeListener mContactsChangeListener = null;
	/**
	 * Passing this keeps the callback's casts to GalleryAppImpl valid.
	 */
	private ActivityLifecycleCallbacks mActivityLifecycleCallback = new GalleryActivityLifecycleCallback(
			this);

	/* Runs initializeFaceTag() when an INITFACE message arrives */
	private final Handler delayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case INITFACE:
					initializeFaceTag();
					break;
				default:
					break;
			}
			// Every message, INITFACE or not, is also handed to the base Handler.
			super.handleMessage(msg);
		}
	};

	/**
	 * Only one listener is kept; a new one replaces the old, and it is called from the sync worker
	 * thread, not the main thread.
	 */
	public void setContactsChangeListener(IContactsChangeListener listener) {
		mContactsChangeListener = listener;
	}

	@Override
	public void onCreate() {

		mAppCreateTime = SystemClock.uptimeMillis();
		context = getApplicationContext();

		super.onCreate();
		GalleryUtils.initialize(this);

		GalleryFeature.init(this);

		if (GalleryFeature.mUseXiv)
			System.loadLibrary("XIVGallery2013");

		/* <!-- person recommendation --> */
		if (GalleryFeature.mUseFaceTag) {
			mContactProvider = new ContactProvider(this);
			PersonList.close(PersonList.open(this, false)); // the sync needs a PersonList made first
			// Sending a message defers initializeFaceTag until the looper reaches it, after
			// onCreate has returned.
			delayHandler.sendEmptyMessage(INITFACE);
		}
		registerActivityLifecycleCallbacks(mActivityLifecycleCallback);
	}

	/**
	 * Needs mContactProvider, which onCreate sets only when mUseFaceTag holds.
	 */
	public void initializeFaceTag() {
		if (alreadtInitFaceTag == false) {
			/* <!-- person recommendation --> */
			alreadtInitFaceTag = true;
			HandlerThread threadSyncContact = new HandlerThread("sync contacts");
			threadSyncContact.start();
			mHandlerSyncContact = new Handler(threadSyncContact.getLooper());
			mHandlerSyncContact.post(new Runnable() {

				public void run() {
					long t = System.currentTimeMillis();
					mContactProvider.syncAllContactInfoList(GalleryAppImpl.this);
					ArcLog.i("syncContacts",
							"sync time = " + ((System.currentTimeMillis() - t)));
				}
			});
			// Change callbacks run on the sync looper thread, so the check-and-set in
			// syncContactsOnThread is done from that one thread.
			mContactContentObserver = new ContentObserver(mHandlerSyncContact) {
				@Override
				public void onChange(boolean selfChange) {
					syncContactsOnThread();
				}
			};

			// Passing true also reports changes to any URI beneath Contacts.CONTENT_URI.
			getContentResolver().registerContentObserver(
					ContactsContract.Contacts.CONTENT_URI, true, mContactContentObserver);
		}
	}

	Handler mHandlerSyncContact;
	/**
	 * bNowSync marks a running worker; bNeedSync asks it for one more pass. Three changes during
	 * one pass all set bNeedSync, giving one extra pass, not three.
	 */
	private boolean bNeedSync = false;
	private boolean bNowSync = false;

	private void syncContactsOnThread() {
		if (!bNowSync) {
			bNowSync = true;
			new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            do {
                                // Cleared before the sync so a change that arrives during this
                                // pass sets it again and forces another loop.
                                bNeedSync = false;
                                mContactProvider.syncAllContactInfoList(GalleryAppImpl.this);
                                mIsContactsChanged = true;
                                if (mContactsChangeListener != null)
                                    mContactsChangeListener.onContactsChange();
                                // Held while iterating so register and unregister cannot change
                                // the map mid-loop; observers are called with the lock held.
                                synchronized (mListeners) {
                                    Iterator<ContactProvider.ContactObserver> it = mListeners.keySet()
                                            .iterator();
                                    while (it.hasNext()) {
                                        ContactProvider.ContactObserver observer = it.next();
                                        observer.onChange(true);
                                    }
                                }
                                mIsChanged = true;
                                ArcLog.i("syncContacts", "onChange");
                            } while (bNeedSync);
                            bNowSync = false;
                        }
                    }, "SyncContactThread").start();
		} else
			bNeedSync = true;
	}
	@Override
	public Context getAndroidContext() {
		return this;
	}

	public static Context getAppContext() {
		return context;
	}

	/**
	 * Re-runs GalleryFeature.init before the first DataManager is built, and fills its source map
	 * before anyone gets it.
	 */
	@Override
	public synchronized DataManager getDataManager() {
		if (mDataManager == null) {
			GalleryFeature.init(this);
			mDataManager = new DataManager(this);
			mDataManager.initializeSourceMap();
		}
		return mDataManager;
	}

	@Override
	public synchronized ImageCacheService getImageCacheService() {
		if (mImageCacheService == null) {
			mImageCacheService = new ImageCacheService(getAndroidContext());
		}
		return mImageCacheService;
	}

	@Override
	public synchronized ThreadPool getThreadPool() {
		if (mThreadPool == null) {
			mThreadPool = new ThreadPool();
		}
		return mThreadPool;
	}

	/**
	 * A pool separate from getThreadPool, created on first request.
	 */
	public synchronized ThreadPool getCompositeThreadPool() {
		if (mCompositeThreadPool == null) {
			mCompositeThreadPool = new ThreadPool();
		}
		return mCompositeThreadPool;
	}

	@Override
	public synchronized DownloadCache getDownloadCache() {
		if (mDownloadCache == null) {
			File cacheDir = new File(GalleryUtils.getExternalCacheDir(getAndroidContext()), DOWNLOAD_FOLDER);

			// The second isDirectory check catches a failed mkdirs; the cache is then never
			// created and the caller gets a RuntimeException.
			if (!cacheDir.isDirectory()) {
				cacheDir.mkdirs();
			}

			if (!cacheDir.isDirectory()) {
				throw new RuntimeException("fail to create: "
						+ cacheDir.getAbsolutePath());
			}

			mDownloadCache = new DownloadCache(this, cacheDir, DOWNLOAD_CAPACITY);
		}

		return mDownloadCache;
	}

    @Override
    public synchronized ImageDRMUtil getDrmUtil() {
        if (mDrmUtil == null) {
            mDrmUtil = new ImageDRMUtil(getAndroidContext());
        }
        return mDrmUtil;
    }

	@Override
	public void setCurrentClusterType(int type) {
		mClusterType = type;
	}

	@Override
	public int getCurrentClusterType() {
		return mClusterType;
	}

	@Override
	public boolean checkInGroupCluster() {

		return (mClusterType == 128);
	}

	@Override
	public boolean checkFaceInCurrentGroup(int faceTagId, String curMediaSetKey) {
		if (mPersonGroups.size() == 0)
			return false;

		// Example: groups for tag 5 with ids 3 and 7 and a key of "7" return true; an unknown tag
		// returns false.
		GroupClustering.GroupItem[] groups = mPersonGroups.get(faceTagId);
		if (groups == null)
			return false;

		for (GroupClustering.GroupItem group : groups) {
			String albumKey = String.valueOf(group.mId);
			if (albumKey.equals(curMediaSetKey))
				return true;
		}
		return false;
	}

	@Override
	public void setPersonGroupsToGlobal(SparseArray<GroupClustering.GroupItem[]> groupsList) {

		mPersonGroups = groupsList;
	}

	@Override
	public File getSharedPrefsFile(String name) {
		return null;
	}

	@Override
	public void setRefreshState(boolean needRefresh) {
		mNeedRefresh = needRefresh;
	}

	@Override
	public boolean getRefreshState() {
		return mNeedRefresh;
	}

	@Override
	public void setCleanCacheStatus(boolean clean) {
		mNeedCleanCache = clean;
	}

	@Override
	public boolean needCleanCache() {
		return mNeedCleanCache;
	}

	public ContactProvider getContactProvider() {
		return mContactProvider;
	}

	public boolean isContactsChanged() {
		return mIsContactsChanged;
	}

	@Override
	protected void finalize() throws Throwable {
		// Unregisters the contacts observer if one was set, then stops the nearby framework
		// through getDataManager, which builds a DataManager if none exists yet.
		if (mContactContentObserver != null) {
			this.getContentResolver().unregisterContentObserver(
					mContactContentObserver);
			mContactContentObserver = null;
		}
		NearbyUtils.stopNearbyFramework(getDataManager());
		super.finalize();
	}

	@Override
	public void setRefreshOperation(int nOperation) {
		mOperation = nOperation;
	}

	@Override
	public int getRefreshOperation() {
		return mOperation;
	}

	private String mSaveAlbumPath = null;

	@Override
	public void setAlbumPath(String path) {
		mSaveAlbumPath = path;
	}

	@Override
	public String getAlbumPath() {
		return mSaveAlbumPath;
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(KEY_CLUSTER_TYPE, mClusterType);
	}

	public void restoreFromState(Bundle inState) {
		// Bundle.getInt gives 0 when the key is absent.
		mClusterType = inState.getInt(KEY_CLUSTER_TYPE);
	}

	@Override
	public void registerContactObserver(ContactProvider.ContactObserver observer) {
		// The notice goes out before registration and outside the lock; an observer already in the
		// map is not added twice.
		if (mIsChanged)
			observer.onChange(true);
		synchronized (mListeners) {
			if (!mListeners.containsKey(observer))
				mListeners.put(observer, null);
		}
	}

	@Override
	public void unregisterContactObserver(ContactProvider.ContactObserver observer) {
		synchronized (mListeners) {
			mListeners.remove(observer);
		}
	}

	public GalleryActivity getTopActivity() {
		// The most recently created gallery activity not yet destroyed, or null when none is
		// alive.
		return mActivityStack.isEmpty() ? null : mActivityStack.peek();
	}

	@Override
	public boolean isArcMode() {
		// True only with face tagging on and the cluster type equal to the face cluster constant,
		// 128, 16384 or 32768.
		return (GalleryFeature.mUseFaceTag && ((FilterUtils.CLUSTER_BY_FACE == mClusterType)
				|| (128 == mClusterType)
				|| (16384 == mClusterType) || (32768 == mClusterType)));
	}

	public interface IContactsChangeListener {
		public void onContactsChange();
	}

	@Override
	public boolean isPhotoPage() {
		// Reports false whenever face tagging is off, whatever was stored by setIsPhotoPage.
		return GalleryFeature.mUseFaceTag == false ? false : mIsPhotoPage;
	}

	@Override
	public void setIsPhotoPage(boolean isPhotoPage) {
		mIsPhotoPage = isPhotoPage;
	}

	@Override
	public boolean isTaskComplete() {
		return isTaskComplete;
	}

	@Override
	public void setTaskStatus(boolean bComplete) {
		isTaskComplete = bComplete;
	}

	@Override
	public boolean isDocMode() {
		// True only when the document classifier feature is on and the cluster type is 1024.
		return (GalleryFeature.mUseDocumentClassifier && (1024 == mClusterType));
	}

	@Override
	public boolean getDocumentUpdateStatus() {
		return mNeedDocumentUpdate;
	}

	@Override
	public void setDocumentUpdateStatus(boolean bNeed) {
		mNeedDocumentUpdate = bNeed;
	}

	@Override
	public void setVoiceResultStrings(String[] resultStrings) {
		mVoiceResultStrings = resultStrings;
	}

	@Override
	public String[] getVoiceResultStrings() {
		return mVoiceResultStrings;
	}

	@Override
	public void setSortByType(final int type) {
		mSortByFilterType = type;
	}

	@Override
	public int getSortByType() {
		return mSortByFilterType;
	}

}
