/*
 * Plays a slideshow on a GL surface. The Intent constructor collects media items, either from a
 * selection proxy (optionally sorted by date and reversed for burst play) or from DataManager by
 * path. createWindow then builds the slide tree, picks an effect view from the effect number and
 * registers this object as that view's image source. The view pulls bitmaps through getBitmap,
 * which keeps a small window of SlideImageItems decoding around the requested index and waits for
 * one to be ready. It also substitutes placeholders for failed decodes, rotates, and stamps a play
 * icon on videos. Surface resizes are posted to a handler, and the resume flag blocks
 * configuration changes until the first resize message is handled.
 */
package com.sec.samsung.collage.app.slideshow;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.common.BitmapUtils;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.data.DataManager;
import com.sec.android.gallery3d.data.Face;
import com.sec.android.gallery3d.data.LocalImage;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.android.gallery3d.util.MediaSetUtils;
import com.sec.android.gallery3d.util.ResourceManager;
import com.sec.android.sviengine.glsurface.SAGLSurface;
import com.sec.android.sviengine.slide.SASlide;
import com.sec.android.sviengine.slide.SASlideManager;
import com.sec.samsung.collage.app.saeffectview.SACollageShowView;
import com.sec.samsung.collage.app.saeffectview.SADropShowView;
import com.sec.samsung.collage.app.saeffectview.SAFaceInfo;
import com.sec.samsung.collage.app.saeffectview.SAFaceRecoShowView;
import com.sec.samsung.collage.app.saeffectview.SAImageSource;
import com.sec.samsung.collage.app.saeffectview.SAMultiCubeShowView;
import com.sec.samsung.collage.app.saeffectview.SAPerspectiveShowView;
import com.sec.samsung.collage.app.saeffectview.SATransitionShowView;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.SelectionModeProxy;
import com.sec.samsung.collage.view.image_manager.SlideImageItem;
import com.sec.samsung.collage.view.slideshowsetting.SlideShowSetting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts both as the render-request callback for SASlideManager and as the SAImageSource the effect
 * view reads images, counts and face data from.
 */
public class SASlideShowWindow extends SAGLSurface implements SASlideManager.SASlideRequestRender, SAImageSource {
    protected int mRotation = 0;
    protected int mPrevRotation = 0;
    protected int mWidth = 0;
    protected int mHeight = 0;
    protected int mPrevWidth = 0;
    protected int mPrevHeight = 0;
    protected static final int ROTATION_0 = 0;
    protected static final int ROTATION_90 = 1;
    protected static final int ROTATION_180 = 2;
    protected static final int ROTATION_270 = 3;
    /**
     * Effect number forced in burst play. No view-choice case matches it, so a transition view is
     * built, but the setSlideShow switch has its own case for it.
     */
    private static final int BURST_PLAY_EFFECT_NUMBER = 1000;
    /**
     * The budget is measured from the first getBitmap call and shared by every skip-to-next
     * recursion that follows it.
     */
    protected static final int GETBITMAP_TIME_LIMIT_MS = 3000; // timeout
    private Context mContext;
    private int mWaitDuration = 0;
    /**
     * The default 99 falls to the default branch of every effect switch in createView unless
     * setSlideShowInfo replaces it first.
     */
    private int mEffectNumber = 99;
    /**
     * Rebuilt for each bitmap handed out by getBitmap, and null when the current item has no faces
     * or is not a LocalImage.
     */
    private SAFaceInfo mFacesInfo[] = null;
    // for debug
    private static String TAG = SASlideShowWindow.class.getSimpleName();

    /**
     * The root slide is registered natively as the scene root, and the main slide is its child
     * that the effect view is built on; destroy detaches the child before dropping both.
     */
    private SASlide mRootSlide = null;
    private SASlide mMainSlide = null;

    SAView mSlideShowView = null;
    SATransitionShowView mTransitionShowView = null;
    SAFaceRecoShowView mFaceRecoShowView = null;
    SADropShowView mDropShowView = null;
    SAPerspectiveShowView mPerspectiveShowView = null;
    SAMultiCubeShowView mMultiCubeShowView = null;
    SACollageShowView mCollageShowView = null;

    /**
     * Set by onResume and cleared only when a MSG_RESIZE message is handled; while it is true,
     * both onConfigurationChanged variants do nothing.
     */
    boolean mNeedResizeOnResume = false;
    boolean mUseDataManager = false;
    boolean mIsResourceExist = false;
    boolean mIsGallerySplitWindow = false;

    private SelectionModeProxy mSlideShowProxy;

    /**
     * After initialize(Intent), the list is set when a slideshow proxy exists and the array is set
     * otherwise, so the lookups below test the list first and fall back to the array.
     */
    private List<MediaObject> mMediaItemList = null;
    private ArrayList<MediaItem> mMediaItemArray = null;

    private int mMediaItemCount = 0;
    private int mMediaItemStart = 0;

    private Handler mMsgHandler;
    private static final int MSG_RESIZE = 1;
    /**
     * Cache of SlideImageItems keyed by slide index, holding pending or decoded bitmaps;
     * loadBitmapResource keeps it near the current index and destroyResources empties it.
     */
    private LinkedList<SlideImageItem> mDisplayItems;
    private boolean mBurstPlay;

    public SASlideShowWindow(Context context) {
        super(context);
        mContext = context;
        initHandler();
    }

    public SASlideShowWindow(Context context, AttributeSet attr) {
        super(context, attr);
        initHandler();
    }

    private void initHandler() {
        // A Handler built with no Looper binds to the constructing thread's Looper, so relayout
        // runs on that thread rather than on the thread that called onResize.
        mMsgHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_RESIZE:
                        // Clearing the flag here is what lets later configuration changes through.
                        mNeedResizeOnResume = false;
                        mWidth = msg.arg1;
                        mHeight = msg.arg2;
                        relayOut();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public SASlideShowWindow(Context context, Intent intent) {
        this(context);
        initialize(intent);
    }

    /**
     * Must follow the Intent constructor, because createView reads the burst flag and media list
     * set in initialize(Intent) and the effect number from setSlideShowInfo.
     */
    public void createWindow(Context context) throws IOException {
        initialize(context);
        createView(context);
    }

    /**
     * Only the wait duration and the effect number are kept; call this before createWindow for the
     * values to affect which view is built.
     */
    public void setSlideShowInfo(int waitDuration, int effectDuration,
            int effectNumber) {
        mWaitDuration = waitDuration;
        mEffectNumber = effectNumber;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch unconsumed, so this surface never handles gestures
        // itself.
        return false;
    }

    private void initialize(Context context) {
        SASlideManager.getInstance().setSASlideRequestRender(this);
    }

    public void destroy() {
        // Pending resizes are dropped before the handler is nulled; relayOut and
        // onConfigurationChanged test the handler for null and skip their work once it is gone.
        mMsgHandler.removeMessages(MSG_RESIZE);
        mMsgHandler = null;

        destroyResources();

        if (mSlideShowProxy != null) {
            mSlideShowProxy.removeAll();
            mSlideShowProxy = null;
        }

        if (mSlideShowView != null) {
            mSlideShowView.destroyView();
            mSlideShowView = null;
        }

        if (mMainSlide != null) {
            mRootSlide.removeSlide(mMainSlide);
            mMainSlide = null;
        }
        mRootSlide = null;
    }

    private void createView(Context context) {

        // Burst play overrides any earlier settings with a zero wait and the burst effect number
        // before the slides and the view are built.
        if (mBurstPlay) {
            setSlideShowInfo(0, 1, BURST_PLAY_EFFECT_NUMBER);
        }

        buildBaseSlide();

        // Two tables apply, depending on the feature flag. With it on, 3 is drop, 4 is face
        // recognition, 5 is multi-cube and 6 is perspective. With it off, 3 is face recognition
        // and 4 is perspective. Every other number gets a transition view.
        if (GalleryFeature.mUseCubeDropEffect == true) {
            switch (mEffectNumber) {
                case 0:
                    mTransitionShowView = new SATransitionShowView(context);
                    mSlideShowView = mTransitionShowView;
                    break;
                case 1:
                    mTransitionShowView = new SATransitionShowView(context);
                    mSlideShowView = mTransitionShowView;
                    break;
                case 2:
                    mTransitionShowView = new SATransitionShowView(context);
                    mSlideShowView = mTransitionShowView;
                    break;
                case 3:
                    mDropShowView = new SADropShowView(context);
                    mSlideShowView = mDropShowView;
                    break;
                case 4:
                    mFaceRecoShowView = new SAFaceRecoShowView(context);
                    mSlideShowView = mFaceRecoShowView;
                    // Face recognition also asks the gallery to scan faces in the playing list,
                    // which makeFacesInfo later reads through LocalImage.loadFace.
                    GalleryUtils
                            .requestFaceScan(mContext, mMediaItemList, true);
                    break;
                case 5:
                    mMultiCubeShowView = new SAMultiCubeShowView(context);
                    mSlideShowView = mMultiCubeShowView;
                    break;
                case 6:
                    mPerspectiveShowView = new SAPerspectiveShowView(context);
                    mSlideShowView = mPerspectiveShowView;
                    break;
                case 7:
                    mTransitionShowView = new SATransitionShowView(context);
                    mSlideShowView = mTransitionShowView;
                    break;
                default:
                    mTransitionShowView = new SATransitionShowView(context);
                    mSlideShowView = mTransitionShowView;
                    break;
            }
        } else {
            switch (mEffectNumber) {
                case 0:
                    mTransitionShowView = new SATransitionShowView(context);
                    mSlideShowView = mTransitionShowView;
                    break;
                case 1:
                    mTransitionShowView = new SATransitionShowView(context);
                    mSlideShowView = mTransitionShowView;
                    break;
                case 2:
                    mTransitionShowView = new SATransitionShowView(context);
                    mSlideShowView = mTransitionShowView;
                    break;
                case 3:
                    mFaceRecoShowView = new SAFaceRecoShowView(context);
                    mSlideShowView = mFaceRecoShowView;
                    break;
                case 4:
                    mPerspectiveShowView = new SAPerspectiveShowView(context);
                    mSlideShowView = mPerspectiveShowView;
                    break;
                case 5:
                    mTransitionShowView = new SATransitionShowView(context);
                    mSlideShowView = mTransitionShowView;
                    break;
                default:
                    mTransitionShowView = new SATransitionShowView(context);
                    mSlideShowView = mTransitionShowView;
                    break;
            }
        }

        // The image source is set before createView so the view can query getImageCount,
        // getStartIndex and getBitmap during setup.
        mSlideShowView.setImageSource(this);
        mSlideShowView.createView(mMainSlide, 0, 0);

        // Effects 0 to 2 pass fixed third values (14, 20, 16). 3 to 6 pass the effect number
        // itself, and other numbers pass 99. Burst play uses 1 as the second argument.
        if (GalleryFeature.mUseCubeDropEffect == true) {
            switch (mEffectNumber) {
                case 0:
                    mSlideShowView
                            .setSlideShow(mWaitDuration, 1500, 14);
                    break;
                case 1:
                    mSlideShowView
                            .setSlideShow(mWaitDuration, 1500, 20);
                    break;
                case 2:
                    mSlideShowView
                            .setSlideShow(mWaitDuration, 2000,
                                    16);
                    break;
                case 3:
                    mSlideShowView.setSlideShow(mWaitDuration, 1000,
                            mEffectNumber);
                    break;
                case 4:
                    mSlideShowView.setSlideShow(mWaitDuration, 1000,
                            mEffectNumber);
                    break;
                case 5:
                    mSlideShowView.setSlideShow(mWaitDuration, 1000,
                            mEffectNumber);
                    break;
                case 6:
                    mSlideShowView.setSlideShow(mWaitDuration, 1000,
                            mEffectNumber);
                    break;
                case 7:
                    mSlideShowView.setSlideShow(mWaitDuration, 1500,
                            99);
                    break;
                case BURST_PLAY_EFFECT_NUMBER:
                    mSlideShowView.setSlideShow(mWaitDuration, 1, 20);
                    break;
                default:
                    mSlideShowView
                            .setSlideShow(mWaitDuration, 1500, 99);
                    break;
            }
        } else {
            switch (mEffectNumber) {
                case 0:
                    mSlideShowView
                            .setSlideShow(mWaitDuration, 1500, 14);
                    break;
                case 1:
                    mSlideShowView
                            .setSlideShow(mWaitDuration, 1500, 20);
                    break;
                case 2:
                    mSlideShowView
                            .setSlideShow(mWaitDuration, 2000,
                                    16);
                    break;
                case 3:
                    mSlideShowView.setSlideShow(mWaitDuration, 1000,
                            mEffectNumber);
                    break;
                case 4:
                    mSlideShowView.setSlideShow(mWaitDuration, 1000,
                            mEffectNumber);
                    break;
                case 5:
                    mSlideShowView
                            .setSlideShow(mWaitDuration, 1500, 99);
                    break;
                case BURST_PLAY_EFFECT_NUMBER:
                    mSlideShowView.setSlideShow(mWaitDuration, 1, 20);
                    break;
                default:
                    mSlideShowView
                            .setSlideShow(mWaitDuration, 1500, 99);
                    break;
            }
        }
    }

    /**
     * Runs once, since later calls see a root slide already present. Slide sizes come from mWidth
     * and mHeight, which stay 0 until a MSG_RESIZE has been handled.
     */
    protected void buildBaseSlide() {
        if (mRootSlide == null) {
            float matrix[] = {
                    0.0f, 0.0f, 0.0f, 1.0f
            };

            mRootSlide = new SASlide(0, 0, 0.0f, 0.0f, mWidth, mHeight, matrix);
            // The root is registered natively before the main slide is created with the root's
            // native handle as its parent.
            SASlide.nativeSetRootSlideSASlide(mRootSlide.getNativeSlideHandle());
            mMainSlide = new SASlide(
                    0, mRootSlide.getNativeSlideHandle(), 0.0f, 0.0f, mWidth,
                    mHeight, matrix);
        }
    }

    @Override
    public void onPause() {
        // Pausing releases every cached bitmap and cancels any queued resize. onResume then sets
        // the resize flag and reloads the window at index 0.
        destroyResources();

        if (mSlideShowView != null) {
            if (mMsgHandler != null) {
                mMsgHandler.removeMessages(MSG_RESIZE);
            }
            mSlideShowView.pause();
        }

        if (mSlideShowProxy != null) {
            mSlideShowProxy.setCurrentIndex(0);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // Configuration changes are ignored from here until the next resize message arrives, so
        // the view is only reconfigured once the surface has reported its size.
        mNeedResizeOnResume = true;

        if (mSlideShowView != null) {
            mSlideShowView.resume();
        }
        // Refills the bitmap cache that onPause emptied, starting from slide 0.
        loadBitmapResource(0);
        super.onResume();
    }

    /**
     * Acts only when a view exists, a resize has landed and rotation or size differs from the
     * view's. It also drops any queued resize so an older size cannot relay the view out over the
     * new configuration.
     */
    public void onConfigurationChanged(int rotation, int width, int height) {
        if ((mSlideShowView != null) && (mNeedResizeOnResume == false)) {
            if (rotation != mSlideShowView.mRotation
                    || width != mSlideShowView.mWidth
                    || height != mSlideShowView.mHeight) {
                mSlideShowView.onConfigurationChanged(rotation, width, height);
                if (mMsgHandler != null) {
                    mMsgHandler.removeMessages(MSG_RESIZE);
                } else
                    Log.d(TAG, "MagHandle is null");

            }
        }
    }

    /**
     * Like onConfigurationChanged, but it re-posts the last size seen by onResize instead of
     * dropping it. For example, after onResize(1080, 1920), a rotation change queues a new
     * MSG_RESIZE carrying 1080 x 1920.
     */
    public void onConfigurationChangedCallOnResize(int rotation, int width, int height) {
        if ((mSlideShowView != null) && (mNeedResizeOnResume == false)) {
            if (rotation != mSlideShowView.mRotation
                    || width != mSlideShowView.mWidth
                    || height != mSlideShowView.mHeight) {
                mSlideShowView.onConfigurationChanged(rotation, width, height);
                if (mMsgHandler != null) {
                    onResize(mPreviousWidth, mPreviousHeight);
                } else
                    Log.d(TAG, "MagHandle is null");

            }
        }
    }

    /**
     * Skipped after destroy, because the handler is then null.
     */
    protected void relayOut() {
        if (mMsgHandler != null) {
            if (mSlideShowView != null) {
                mSlideShowView.relayOut(mWidth, mHeight);
            }
        }
    }

    protected void setGalleryMultiWindowMode(boolean isSplitWindow) {
        mIsGallerySplitWindow = isSplitWindow;
    }

    private int mPreviousWidth;
    private int mPreviousHeight;

    /**
     * The size is stored for onConfigurationChangedCallOnResize and passed in the message, so
     * mWidth and mHeight change only when the handler runs.
     */
    @Override
    public void onResize(int width, int height) {
        super.onResize(width, height);
        Log.d(TAG, "Call onResize");

        Message msg = mMsgHandler.obtainMessage();
        if (msg != null) {
            msg.what = MSG_RESIZE;

            mPreviousWidth = width;
            mPreviousHeight = height;

            msg.arg1 = width;
            msg.arg2 = height;

            mMsgHandler.sendMessage(msg);
        }
    }

    public void animationSlideNotify() {
    }

    /**
     * Called by the slide manager when slides animate: it swaps the animation surface, asks GL for
     * a new frame and always returns true.
     */
    public boolean requestSlideRender() {
        swapAnimationSAGLSurface();
        requestRender();
        return true;
    }

    public int getLastIndex() {
        // Needs createWindow to have built the view, since the view is dereferenced directly.
        return mSlideShowView.getLastIndex();
    }

    /**
     * Scans every running service for one whose class name matches a fixed string.
     */
    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.sec.android.saslideshow.SASlideShowService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A missing GALLERY_ACTIVITY_ID extra gives -1, which is still passed to GalleryFacade to look
     * up the proxy.
     */
    private void initialize(Intent intent) {
        Bundle extra = intent.getExtras();

        SASlideManager.getInstance().setSASlideRequestRender(this);
        int galleryId = -1;
        if (extra != null) {
            galleryId = extra.getInt("GALLERY_ACTIVITY_ID", -1);
        }

        mSlideShowProxy = (SelectionModeProxy) GalleryFacade.getInstance(
                galleryId).retrieveProxy(
                "SLIDE_SHOW_PROXY");
        GalleryApp application = (GalleryApp) mContext.getApplicationContext();
        DataManager dataManager = application.getDataManager();
        mBurstPlay = false;
        mMediaItemList = null;
        mMediaItemArray = null;
        if (mSlideShowProxy != null) {
            mBurstPlay = intent.getBooleanExtra("burstplay", false);
            LinkedList<MediaObject> listTemp = mSlideShowProxy.getMediaList();
            mMediaItemList = new LinkedList<MediaObject>(listTemp);
            // Taken from the proxy's own list before the copy is sorted, so its position can be
            // looked up again afterwards.
            MediaObject viewed = listTemp.get(mSlideShowProxy.getCurrentIndex()); // found again after the sort
            SlideShowSetting settings = SlideShowSetting.load(mContext);
            // setting 4 holds the play order; 0 sorts by date taken
            int order = (Integer)settings.getSetting(4);
            if (order == 0) {
                // Items are ordered by getDateInMs; Collections.sort is stable, so pairs the
                // comparator calls equal keep their proxy order.
                Collections.sort(mMediaItemList, new ReverseDateTakenComparator());
            }
            // The proxy is emptied once its items are copied, so later reads go only to
            // mMediaItemList.
            mSlideShowProxy.removeAll();

            if (mBurstPlay) {
                // Reversal runs after any date sort, so burst play plays the sorted order
                // backwards.
                Collections.reverse(mMediaItemList);
            }

            mMediaItemCount = mMediaItemList.size();
            // indexOf finds the first equal item. For example, with proxy list [A, B, C] and
            // current index 2, the viewed item is C; if the date sort gives [C, A, B], playback
            // starts at 0.
            mMediaItemStart = mMediaItemList.indexOf(viewed);
        } else {
            String path = null;
            Integer index = null;
            if (extra != null) {
                path = extra.getString("path");
                index = extra.getInt("index");
            }

            // Without a proxy, the items come from DataManager at the given path, "/mnt/" by
            // default, and playback always starts at 0.
            if (path == null) {
                path = "/mnt/";
            }

            if (index == null) {
                index = 0;
            }

            mMediaItemArray = dataManager.getMediaItem(path);
            mMediaItemCount = mMediaItemArray.size();
            mMediaItemStart = 0;
        }
        mDisplayItems = new LinkedList<SlideImageItem>();
    }

    /**
     * Linear search by slide index; returns null while no item for that index is cached.
     */
    private SlideImageItem getSlideItem(int index) {
        for (SlideImageItem displayItem : mDisplayItems) {
            if (displayItem.getIndex() == index) {
                return displayItem;
            }
        }
        return null;
    }

    /**
     * Resolves the item for the index. If an item for that same MediaItem object is already
     * cached, it returns without adding a second one. Otherwise a new SlideImageItem starts an
     * image request and is appended to the cache. Exceptions such as an out-of-range index are
     * printed and swallowed.
     */
    private void requestBitmapResource(int slideIndex) {
        MediaItem item;

        try {
            if (mMediaItemList != null) {
                item = (MediaItem) mMediaItemList.get(slideIndex);
            } else if (mMediaItemArray != null) {
                item = mMediaItemArray.get(slideIndex);
            } else {
                Log.e(TAG, "requestBitmapResource: mMediaItemList is null");
                return;
            }

            for (SlideImageItem displayItem : mDisplayItems) {
                if (displayItem.getItem() == item) {
                    Bitmap bitmap = displayItem.getBitmap();
                    Log.d(TAG, "requestBitmapResource Detected = " + slideIndex + ", bitmap = " + bitmap);
                    return;
                }
            }

            SlideImageItem slideItem = new SlideImageItem(mContext, item, slideIndex);
            slideItem.requestImage();
            mDisplayItems.add(slideItem);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cancels and recycles the first item with that index. The break is needed because removing
     * from a LinkedList inside its for-each loop would throw ConcurrentModificationException on
     * the next step.
     */
    private void removeBitmapResource(int index) {
        for (SlideImageItem displayItem : mDisplayItems) {
            if (displayItem.getIndex() == index) {
                displayItem.cancelImageRequest();
                displayItem.recycle();
                mDisplayItems.remove(displayItem);
                break;
            }
        }
    }

    /**
     * Evicts the slide before curIndex and requests curIndex and the next two, wrapping modulo the
     * count. With 5 items and curIndex 0, it evicts 4 and requests 0, 1 and 2. A count of 0 does
     * nothing.
     */
    private void loadBitmapResource(int curIndex) {
        if (mMediaItemCount > 0) {
            removeBitmapResource((curIndex + mMediaItemCount - 1) % mMediaItemCount);
            for (int index = 0; index < 3; index++) {
                requestBitmapResource((curIndex + index) % mMediaItemCount);
            }
        }
    }

    /**
     * Shared by onPause and destroy. mDisplayItems is created in initialize(Intent), so that
     * constructor must have run.
     */
    private void destroyResources() {
        for (SlideImageItem displayItem : mDisplayItems) {
            displayItem.cancelImageRequest();
            displayItem.recycle();
        }
        mDisplayItems.clear();
    }

    @Override
    public Bitmap getBitmap(int index) {
        long startTime = SystemClock.uptimeMillis();
        return getBitmap(index, startTime);
    }

    /**
     * An out-of-range index returns null. Otherwise the method waits for the cached bitmap and
     * falls back to a placeholder when decoding failed. It skips to the next index when the bitmap
     * was recycled, then rotates and, for videos, scales and marks the bitmap. On timeout it shows
     * a toast, finishes the hosting Activity and returns null, so mContext must be an Activity.
     */
    private Bitmap getBitmap(int index, long startTime) {
        Bitmap bitmap = null;
        int repCnt = 0;

        if (SystemClock.uptimeMillis() - startTime > GETBITMAP_TIME_LIMIT_MS) { // time limit exceeded
            Log.e(TAG, "time limit exceeded! finish!");
            Toast.makeText(mContext, R.string.ocr_image_is_too_large,Toast.LENGTH_LONG).show();
            ((Activity) mContext).finish(); // error.
        } else if (index < 0 || index > mMediaItemCount - 1) {
            Log.e(TAG, "wrong index! " + index);
            bitmap = null;
        } else {
            // Makes sure the item for this index is requested and the window around it is
            // refreshed before polling.
            loadBitmapResource(index);

            try {
                SlideImageItem displayItme = getSlideItem(index);
                if (displayItme != null) {
                    bitmap = displayItme.getBitmap();
                }
                // Polls every 10 ms up to 500 times, about 5 seconds per index. The 3000 ms budget
                // is checked only on entry to each call, so it limits the chain of skipped indices
                // rather than this loop.
                while (bitmap == null && repCnt < 500) {
                    Thread.sleep(10);
                    displayItme = getSlideItem(index);
                    if (displayItme != null) {
                        bitmap = displayItme.getBitmap();
                    }
                    repCnt++;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            Log.i(TAG, "getBitmap index = " + index + ", bitmap = " + bitmap + ", wait = " + repCnt);

            MediaItem item = null;
            // The index is already in range here, so index % count equals index.
            if (mMediaItemList != null
                    && (index % mMediaItemCount) < mMediaItemList.size()) {
                item = (MediaItem) mMediaItemList.get(index % mMediaItemCount);
            } else if (mMediaItemArray != null) {
                item = mMediaItemArray.get(index);
            }

            boolean broken = false;
            boolean isVideo = false;
            // A missing bitmap for a known item becomes a placeholder chosen by media type and is
            // marked broken.
            if (item != null && bitmap == null) {
                broken = true; // broken images are not rotated below
                isVideo = isVideo(item);
                if (isVideo) {
                    bitmap = ResourceManager.getInstance().decodeResource(getResources(),
                            R.drawable.movie_broken);
                } else {
                    bitmap = ResourceManager.getInstance().decodeResource(getResources(),
                            R.drawable.pic_broken);
                }
            } else if (item == null || bitmap.isRecycled()) {
                Log.w(TAG, "bitmap or item is null. isRecycled is true.");
                // The retry keeps the original start time. At the last index, for example index 2
                // of 3, the call for index 3 fails the range check and returns null.
                return getBitmap(index + 1, startTime); // show next
            }

            // Cleared on every pass so getFacesInfo never returns faces from a previous image.
            mFacesInfo = null;

            if (item instanceof LocalImage && item != null) {
                makeFacesInfo(item);
            }

            // rotate it...
            if (!broken) {
                bitmap = BitmapUtils.rotateBitmap(bitmap,
                        item.getRotation(), true);
            }

            isVideo = isVideo(item);

            // Videos are scaled to fit the surface and then given a centred play icon.
            if (isVideo) {
                int bitmap_width = bitmap.getWidth();
                int bitmap_height = bitmap.getHeight();
                float scaleValue = getScaleValue(bitmap_width, bitmap_height);
                int reSizeWidth = getResizedWidth(bitmap_width, scaleValue);
                int reSizeHeight = getResizedHeight(bitmap_height, scaleValue);

                // Rescaling happens only when both dimensions change; a match in either one leaves
                // the bitmap as it is.
                if (!(reSizeWidth == bitmap_width || reSizeHeight == bitmap_height)) {
                    bitmap = getScaledBitmap(bitmap, reSizeWidth, reSizeHeight);
                }

                bitmap = drawVideoPlayIcon(bitmap);
            }

        }
        return bitmap;
    }

    /**
     * For each face, ratioX is the centre x over item width and ratioY is the top over item
     * height. The scale is min(w / 2fw, h / 2fh), floored at 1.2. For a 4000 x 3000 item with a
     * 1000 x 500 face centred at x 2000 with top 600, this gives 0.5, 0.2 and min(2, 3) = 2.
     */
    private void makeFacesInfo(MediaItem item) {
        Face[] faces = ((LocalImage) item).loadFace();
        if ((faces != null) && (faces.length > 0)) {
            mFacesInfo = new SAFaceInfo[faces.length];
            if (faces != null) {
                for (int ind = 0; ind < faces.length; ind++) {
                    Rect faceBound = faces[ind].getFaceRect();

                    mFacesInfo[ind] = new SAFaceInfo();

                    mFacesInfo[ind].ratioX = (float) faceBound.centerX()
                            / item.getWidth();
                    mFacesInfo[ind].ratioY = (float) faceBound.top
                            / item.getHeight();

                    // calculate faceScale
                    float scaleX = (float) item.getWidth()
                            / (2.0f * faceBound.width());
                    float scaleY = (float) item.getHeight()
                            / (2.0f * faceBound.height());

                    mFacesInfo[ind].scaleValue = (scaleX < scaleY) ? scaleX
                            : scaleY;
                    if (mFacesInfo[ind].scaleValue < 1.2f) {
                        mFacesInfo[ind].scaleValue = 1.2f;
                    }

                }
            }
        }

    }

    @Override
    public SAFaceInfo[] getFacesInfo() {
        return mFacesInfo;
    }

    @Override
    public int getImageCount() {
        return mMediaItemCount;
    }

    @Override
    public int getStartIndex() {
        return mMediaItemStart;
    }

    /**
     * Reads the proxy list, or the DataManager array when there is no proxy; indices at or past
     * its size give null.
     */
    @Override
    public MediaObject getMediaObject(int index) {
        List<? extends MediaObject> list = (mMediaItemList != null) ? mMediaItemList
                : mMediaItemArray;
        return (index < list.size()) ? list.get(index)
                : null;
    }

    private boolean isVideo(MediaItem item) {
        // media type 4 is video
        return (item.getMediaType() == MediaObject.MEDIA_TYPE_VIDEO) ? true
                : false;
    }

    /**
     * The icon is centred on the bitmap. An immutable bitmap is first copied as mutable ARGB_8888,
     * because Canvas can only draw into a mutable bitmap. A null input is returned unchanged.
     */
    private Bitmap drawVideoPlayIcon(Bitmap bitmap) {
        Bitmap videoPlayBitmap = ResourceManager.getInstance().decodeResource(
                mContext.getResources(), R.drawable.gallery_thumb_play);

        if (bitmap == null) {
        } else if (videoPlayBitmap != null) {
            int left = (bitmap.getWidth() - videoPlayBitmap.getWidth()) / 2;
            int top = (bitmap.getHeight() - videoPlayBitmap.getHeight()) / 2;

            if (!bitmap.isMutable()) {
                bitmap = bitmap.copy(android.graphics.Bitmap.Config.ARGB_8888,
                        true);
            }
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(videoPlayBitmap, left, top, new Paint());
        }

        return bitmap;
    }

    /**
     * Takes the smaller of the width and height ratios so the bitmap fits inside the surface. For
     * a 1080 x 1920 surface and a 640 x 480 bitmap, that is 1.6875 rather than 4. A zero surface
     * size gives 0.
     */
    private float getScaleValue(int bitmap_width, int bitmap_height) {
        float scaleValue = 1f;
        if (((float) mWidth / bitmap_width) < ((float) mHeight / bitmap_height)) {
            scaleValue = (float) mWidth / bitmap_width;
        } else {
            scaleValue = (float) mHeight / bitmap_height;
        }
        return scaleValue;
    }

    /**
     * The product is truncated. Even results are kept; odd results drop to the multiple of 4 below
     * them. For example, 1081 becomes 1080 and 1083 becomes 1080 via 1082.
     */
    private int getResizedWidth(int bitmap_width, float scaleValue) {
        int reSizeWidth = (int) (bitmap_width * scaleValue);

        if (reSizeWidth % 2 != 0) {
            reSizeWidth -= 1;
            if (reSizeWidth % 4 != 0) {
                reSizeWidth -= 2;
            }
        }
        return reSizeWidth;
    }

    /**
     * Same rounding as the width: an odd 811 becomes 808, while an even 810 stays.
     */
    private int getResizedHeight(int bitmap_height, float scaleValue) {
        int reSizeHeight = (int) (bitmap_height * scaleValue);

        if (reSizeHeight % 2 != 0) {
            reSizeHeight -= 1;
            if (reSizeHeight % 4 != 0) {
                reSizeHeight -= 2;
            }
        }
        return reSizeHeight;
    }

    /**
     * On success the source bitmap is recycled and replaced. Non-positive sizes, as produced by a
     * zero surface size, are logged and the original is returned.
     */
    private Bitmap getScaledBitmap(Bitmap bitmap, int reSizeWidth,
            int reSizeHeight) {
        if (reSizeWidth > 0 && reSizeHeight > 0) {
            Bitmap bitmapResult = Bitmap.createScaledBitmap(bitmap,
                    reSizeWidth, reSizeHeight, true);
            if (bitmapResult != null) {
                bitmap.recycle();
                bitmap = bitmapResult;
            }
        } else {
            Log.w(TAG, "size value to resize are wrong! " + reSizeWidth + " x "
                    + reSizeHeight);
        }
        return bitmap;
    }

    /**
     * Checks the DataManager array first, then the proxy list. It returns true at the first item
     * whose file path is on the SD card, skips null entries, and returns false when there is no
     * data.
     */
    public boolean isDataContainsSDcardPath() {
        boolean result = false;

        List<? extends MediaObject> listItem = (mMediaItemArray != null) ? mMediaItemArray
                : mMediaItemList;

        if (listItem == null) {
            return result;
        }

        for (MediaObject object : listItem) {
            if (object == null) {
                continue;
            }
            String mediaFilePath = ((MediaItem) object).getFilePath();
            if (MediaSetUtils.isSDCardPath(mediaFilePath)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Compares getDateInMs through Utils.compare when both objects are MediaItems; any other pair
     * compares as equal.
     */
    private static class ReverseDateTakenComparator
            implements Comparator<MediaObject> {
        @Override
        public int compare(MediaObject o1, MediaObject o2) {
            int result = 0;

            if ((o1 instanceof MediaItem) && (o2 instanceof MediaItem)) {
                MediaItem item1 = (MediaItem) o1;
                MediaItem item2 = (MediaItem) o2;
                result = Utils.compare(item1.getDateInMs(), item2.getDateInMs());
            }

            return result;
        }
    }
}
