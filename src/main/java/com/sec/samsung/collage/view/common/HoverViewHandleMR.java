/*
 * Shows a floating hover preview above a GL list view. The preview is either a paged grid of up to
 * nine thumbnails from a hovered album, or a single hovered item shown as a decoded full bitmap or
 * as a thumbnail. A setPosition overload starts the loads through SingleImageItem or a background
 * decode, and each completion raises mLoadedCount. Once every load is in, requestHoverView posts
 * HOVER_SHOW_EVT to the GL handler, whose procHoverView builds GlHoverViewMR and fills it through
 * the get-view callback. Horizontal drags page through the album via mHandler, using mQuotient,
 * mRemainder and mCurrentIndex as shared paging state. Leaving the preview schedules
 * releasePosition after a delay that re-entry cancels, and a tap routes the item by launch mode.
 */
package com.sec.samsung.collage.view.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.FilterUtils;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.common.BitmapUtils;
import com.sec.android.gallery3d.data.LocalFaceImage;
import com.sec.android.gallery3d.data.LocalImage;
import com.sec.android.gallery3d.data.LocalVideo;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.core.LaunchModeType;
import com.sec.samsung.collage.core.ViewByFilterType;
import com.sec.samsung.collage.glview.GlAbsListView;
import com.sec.samsung.collage.glview.GlBaseObject;
import com.sec.samsung.collage.glview.GlGridView;
import com.sec.samsung.collage.glview.GlHandler;
import com.sec.samsung.collage.glview.GlHoverViewMR;
import com.sec.samsung.collage.glview.GlImageView;
import com.sec.samsung.collage.glview.GlObject;
import com.sec.samsung.collage.glview.GlParallelView;
import com.sec.samsung.collage.glview.GlPhotoView;
import com.sec.samsung.collage.glview.GlSpiralView;
import com.sec.samsung.collage.glview.GlView;
import com.sec.samsung.collage.model.SelectionModeProxy;
import com.sec.samsung.collage.model.StatusProxy;
import com.sec.samsung.collage.view.detailview.DetailViewState;
import com.sec.samsung.collage.view.image_manager.SingleImageItem;
import com.sec.samsung.collage.view.utils.DataPath;

import java.util.ArrayList;
import java.util.Arrays;

public class HoverViewHandleMR {
    private static final String TAG = "HoverViewHandle";
    /**
     * Message codes handled by mHandler: page back, page forward, and the delayed teardown after
     * hover exit.
     */
    private static final int DISAPLY_PREV_FRAME_EVT = 0;
    private static final int DISAPLY_NEXT_FRAME_EVT = 1;
    private static final int HOVER_EXIT_EVT = 2;
    /**
     * Milliseconds between hover exit and teardown, which leaves time for the pen to move onto the
     * preview and cancel the release.
     */
    private static final long HOVER_EXIT_INTERVAL = 650;
    /**
     * Minimum milliseconds from the start of decoding to showing the preview; requestHoverView
     * pads the post delay up to this value.
     */
    private static final long DECODING_DELAY_INTERVAL = 500;
    /**
     * Pixel budget of 1,638,400 handed to computeSampleSize when the single-item full bitmap is
     * decoded.
     */
    private static final int MAX_DISPLAY_PIXEL_COUNT = 1280 * 1280;
    /**
     * Page size of the album preview; mDisplayItemList has exactly this many slots.
     */
    public static final int MAX_SHOW_COUNT = 9;
    /**
     * Values of mStateOfHoverView; procHoverView does nothing while the state is VIEW_END.
     */
    private static final int VIEW_START = 1;
    private static final int VIEW_END = 2;
    /**
     * Placeholder drawn for any position whose bitmap is not ready yet.
     */
    protected Drawable readyDrawable = new ColorDrawable(
            GalleryFeature.mUseWhiteTheme ? 0xffB4B4B4 : 0xff696969);
    protected Context mContext;
    private GlAbsListView mBaseView = null;
    private GlHoverViewMR mHoverView = null;
    private GlObject mPressedObj = null; // pressed object information.
    /**
     * Thumbnail loaders for the current page, indexed by position in the preview.
     */
    private SingleImageItem[] mDisplayItemList = null;
    /**
     * Number of items on the current page (at most MAX_SHOW_COUNT). It is also the bound
     * resetItemList uses when recycling slots, so its value at reset time matters.
     */
    private int mItemCount = 0;
    /**
     * Absolute index in mMediaSet just past the last item loaded; each created slot advances it by
     * one.
     */
    private int mCurrentIndex = 0;
    private int mStateOfHoverView = VIEW_END;
    private Bitmap mFullBitmap = null;
    private Bitmap mBlinkBitmap = null;
    private MediaSet mMediaSet = null;
    private ArrayList<MediaItem> mCurrentItemList;
    private ArrayList<MediaItem> mItemList;
    /**
     * For an album of 20, checkNextImage sets mQuotient to 2 and mRemainder to 2. mQuotient counts
     * the full pages from the current one to the end, and 0 means the partial last page is
     * showing.
     */
    private int mQuotient = 0;
    private int mRemainder = 0;
    private static final int RES_ID_FRAME = 1;
    private static final int RES_ID_PLAY = 2;
    private static final int RES_ID_FRAME_FOR1 = 3;
    /**
     * Passed to the hover view: true on first show, false when paging so the page swap does not
     * replay the opening animation.
     */
    private boolean mStartAni = true;
    /**
     * True when the single-item preview uses a SingleImageItem thumbnail rather than mFullBitmap;
     * getBitmap and the hover view both read it.
     */
    private boolean mIsVideoFile = false;
    /**
     * In ACTION_PICK mode, makes a tap return the whole media set instead of the tapped item.
     */
    private boolean mIsAlbumPickMode = false;

    /**
     * Posts HOVER_SHOW_EVT to the GL root so procHoverView runs there. It stays null when the
     * constructor received no base view.
     */
    private GlHandler mGlHandler = null;
    private static final int HOVER_SHOW_EVT = 3;
    /**
     * Position of the hovered entry in the base view, or -1 after release.
     */
    private int mPosition = -1;
    /**
     * Time in milliseconds when decoding started, 0 when not timed. requestHoverView measures
     * against it.
     */
    private long nStart = 0;
    private long nEnd = 0;

    /**
     * Created without a looper argument, so it runs paging and the delayed exit on the looper of
     * the thread that constructs this object.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISAPLY_PREV_FRAME_EVT:
                    displayPrevMediaSet();
                    break;
                case DISAPLY_NEXT_FRAME_EVT:
                    displayNextMediaSet();
                    break;
                case HOVER_EXIT_EVT:
                    releasePosition();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

    };
    /**
     * Completed loads for the current page; it sets the preview's cell layout through
     * getFrameRatio and showHoverImages.
     */
    private int mLoadedCount;
    /**
     * Item being previewed in single-item mode. The decode thread compares against it to drop
     * stale results.
     */
    private MediaItem mItem;

    /**
     * The synchronized method serializes the increments on this listener. The preview is requested
     * only when the count reaches mItemCount, so one show follows a fully loaded page.
     */
    SingleImageItem.OnBitmapAvailableListener mListenerBitmap = new SingleImageItem.OnBitmapAvailableListener() {

        @Override
        public synchronized void onBitmapAvailable(int index) {
            mLoadedCount++;
            if (mLoadedCount == mItemCount) {
                requestHoverView();
            }
        }

    };

    /**
     * Reuses convertView when the hover view passes one, then sets the play icon and the bitmap
     * for that position.
     */
    GlHoverViewMR.OnGetViewListener mListenerGetView = new GlHoverViewMR.OnGetViewListener() {

        @Override
        public GlView onGetView(int position, GlView convertView) {
            GlImageView imageView = null;

            if (convertView == null) {
                imageView = new GlImageView(mContext);
            } else {
                imageView = (GlImageView) convertView;
            }

            drawVideoPlayIcon(imageView, position);
            drawThumbnailImage(imageView, position);

            return imageView;
        }
    };

    /**
     * Routes a tap on a preview cell to selectItem.
     */
    GlObject.GlClickListener mHoverViewClickListener = new GlObject.GlClickListener() {

        @Override
        public boolean onClick(GlObject object) {
            return selectItem(object);
        }
    };

    /**
     * A release close to the press point selects the item; a horizontal drag
     * pages to the next or previous set of images instead.
     */
    GlObject.GlMoveListener mHoverViewMoveListener = new GlObject.GlMoveListener() {
        // mStartX holds the press x, mEndX the latest horizontal offset from onMove, and mObject
        // the pressed cell.
        int mStartX;
        int mEndX;
        GlObject mObject = null;

        @Override
        public boolean onPress(GlObject object, int x, int y) {
            mStartX = x;
            // Cleared so a press with no move counts as a tap.
            mEndX = 0;
            mObject = object;
            return false;
        }

        @Override
        public boolean onMove(GlObject object, int dx, int dy) {
            mEndX = dx;
            return false;
        }

        @Override
        public boolean onRelease(GlObject object, int dx, int dy, int endX, int endY) {
            boolean result = false;
            // Within 10 pixels of horizontal travel, a release on the same object it pressed is a
            // tap. For example, dx of 5 selects, dx of -40 pages forward, and dx of 40 pages back.
            if (Math.abs(mEndX) < 10 && mObject != null && mObject.equals(object)) {
                result = selectItem(object);
            } else {
                if (mEndX < 0) {
                    // Posted rather than called, so paging runs after the release handling
                    // returns.
                    mHandler.sendEmptyMessageDelayed(DISAPLY_NEXT_FRAME_EVT, 0);
                } else {
                    mHandler.sendEmptyMessageDelayed(DISAPLY_PREV_FRAME_EVT, 0);
                }
            }
            return result;
        }
    };

    /**
     * Enter and move on the preview cancel a pending teardown, and exit schedules one, so moving
     * the pen from the base entry onto the preview keeps it open.
     */
    GlObject.GlHoverListener mListenerHover = new GlObject.GlHoverListener() {

        @Override
        public boolean onHoverEnter(GlObject object, int x, int y) {
            if (mHandler.hasMessages(HOVER_EXIT_EVT)) {
                mHandler.removeMessages(HOVER_EXIT_EVT);
            }

            Log.e("GLObject", "onHoverEnter");
            return true;
        }

        @Override
        public boolean onHoverMove(GlObject object, int dx, int dy) {
            Log.e("GLObject", "onHoverMove");
            if (mHandler.hasMessages(HOVER_EXIT_EVT)) {
                mHandler.removeMessages(HOVER_EXIT_EVT);
            }
            return true;
        }

        @Override
        public boolean onHoverExit(GlObject object) {
            Log.e("GLObject", "onHoverExit");
            mHandler.sendEmptyMessageDelayed(HOVER_EXIT_EVT, HOVER_EXIT_INTERVAL);

            return true;
        }
    };

    /**
     * Decodes the blink bitmap once and reuses it for every position that has not loaded yet.
     */
    public HoverViewHandleMR(Context context, GlAbsListView parentView) {
        mContext = context;
        mBaseView = parentView;
        mDisplayItemList = new SingleImageItem[9];
        Arrays.fill(mDisplayItemList, null);
        mBlinkBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.hover_album_re);
        if (mBaseView != null) {
            // Binds show requests to the base view's GL root, so the hover view is built and
            // filled on that side.
            mGlHandler = new GlHandler(mBaseView.getGlRoot()) {

                @Override
                public void onMessage(int what, Object obj, int param1, int param2, int token) {
                    if (what == HOVER_SHOW_EVT) {
                        procHoverView();
                    }
                }
            };
        }
        mCurrentItemList = new ArrayList<MediaItem>();
    }

    /**
     * Example: if decoding started at 1000 ms and the last load lands at 1200 ms, the show is
     * posted 300 ms later; if it took 700 ms, there is no delay. With nStart at 0 the term is the
     * full clock value, so the delay is 0.
     */
    private void requestHoverView() {
        if (mGlHandler != null) {
            long delay = 0;
            nEnd = System.currentTimeMillis();
            long timeTerm = nEnd - nStart;
            if (timeTerm < DECODING_DELAY_INTERVAL) {
                delay = DECODING_DELAY_INTERVAL - timeTerm;
            }
            mGlHandler.sendMessageDelayed(HOVER_SHOW_EVT, 0, 0, 0, delay);
        }
    }

    /**
     * Same as the two-argument constructor, plus the flag that makes a tap in ACTION_PICK mode
     * return the album.
     */
    public HoverViewHandleMR(Context context, GlAbsListView parentView, boolean isAlbumPickMode) {
        this(context, parentView);
        mIsAlbumPickMode = isAlbumPickMode;
    }

    // Create hover view.
    public void setPosition(GlAbsListView parentView, int position, MediaSet mediaSet) {
        // A preview built on an earlier view moves to the new layer.
        if (mBaseView != parentView) {
            mBaseView = parentView;
            if (mHoverView != null) {
                mHoverView.setLayer(mBaseView);
            }
        }
        if (position < 0 || mediaSet == null) {
            return;
        }
        nStart = 0;
        nEnd = 0;
        mPosition = position;
        mMediaSet = mediaSet;
        // Runs before checkNextImage changes mItemCount, so the previous page's slots are recycled
        // using the previous count.
        resetItemList();
        if (!checkNextImage()) {
            return;
        }
        mPressedObj = ((GlGridView)mBaseView).getObjectIndex(position);
        if (mPressedObj == null) {
            return;
        }
        // Requests only the first page; later pages come from displayNextMediaSet and
        // displayPrevMediaSet.
        mItemList = mMediaSet.getMediaItem(0, mItemCount);
        if (mItemList == null || mItemList.isEmpty()) {
            return;
        }
        mStartAni = true;
        mLoadedCount = 0;
        if (mItemList.get(0) instanceof LocalImage || mItemList.get(0) instanceof LocalVideo || mItemList.get(0) instanceof LocalFaceImage) {
            nStart = System.currentTimeMillis();
            for (int i = 0; i < this.mItemCount; i++) {
                // Skips slots when the set returns fewer items than counted, and mCurrentIndex
                // advances only for created slots.
                if (mItemList.size() > i) {
                    mDisplayItemList[i] = new SingleImageItem(
                            mContext, mItemList.get(i), i, mListenerBitmap);
                    mDisplayItemList[i].requestImage();
                    mCurrentIndex++;
                }
            }
            mStateOfHoverView = VIEW_START;
        }
    }

    /**
     * Computes the first page and the paging counters. With 20 items: mQuotient 2, mRemainder 2,
     * mItemCount 9. With fewer than nine items, mItemCount stays the total and mQuotient and
     * mRemainder keep their current values, which releasePosition resets to 0. Returns false on a
     * null set or an empty one.
     */
    private boolean checkNextImage() {
        if (mMediaSet == null) {
            return false;
        }
        mItemCount = mMediaSet.getMediaItemCount();
        if (mItemCount <= 0) {
            return false;
        }
        int fullPageCount = 0;
        if (mItemCount >= MAX_SHOW_COUNT) {
            fullPageCount = mItemCount / MAX_SHOW_COUNT;
            mQuotient = fullPageCount;
            mRemainder = mItemCount % MAX_SHOW_COUNT;
            mItemCount = MAX_SHOW_COUNT;
        }
        mCurrentIndex = 0;
        return true;
    }

    /**
     * For 20 items starting on page 0..8: mQuotient goes 2 to 1 and loads 9..17, then 1 to 0 and
     * loads the remainder 18..19, then stops at 0. With 18 items, mQuotient 1 and mRemainder 0
     * mark the last full page, so it stops there.
     */
    private void displayNextMediaSet() {
        if (mQuotient <= 0 || (mQuotient == 1 && mRemainder == 0)) {
            return;
        }
        resetItemList();
        mLoadedCount = 0;
        nStart = 0;
        nEnd = 0;
        mQuotient--;
        if (mQuotient > 0) {
            // mCurrentIndex already points just past the shown page, so it is the start of the
            // next one.
            mItemList = mMediaSet.getMediaItem(mCurrentIndex, MAX_SHOW_COUNT);
            mItemCount = MAX_SHOW_COUNT;
        } else {
            mItemList = mMediaSet.getMediaItem(mCurrentIndex, mRemainder);
            mItemCount = mRemainder;
        }
        mStartAni = false;
        nStart = System.currentTimeMillis();
        for (int i = 0; i < this.mItemCount; i++) {
            if (mItemList.size() > i) {
                mDisplayItemList[i] = new SingleImageItem(
                        mContext, mItemList.get(i), i, mListenerBitmap);
                mDisplayItemList[i].requestImage();
                mCurrentIndex++;
            }
        }
        mStateOfHoverView = VIEW_START;
    }

    /**
     * Stops at the first page, where mQuotient equals the total divided by nine. For 20 items on
     * the last page (mCurrentIndex 20, mQuotient 0), it goes back 9+2 to 9 and loads 9..17. From
     * there it goes back 18 to 0 and loads 0..8, so mQuotient rises back to 2.
     */
    private void displayPrevMediaSet() {
        if (mQuotient >= mMediaSet.getMediaItemCount() / MAX_SHOW_COUNT) {
            return;
        }
        resetItemList();
        mLoadedCount = 0;
        nStart = 0;
        nEnd = 0;
        if (mQuotient > 0) {
            // Going back a full page from a full page means rewinding past both the shown page and
            // the one before it.
            mCurrentIndex = mCurrentIndex - (MAX_SHOW_COUNT * 2);
        } else {
            mCurrentIndex = mCurrentIndex - (MAX_SHOW_COUNT + mRemainder);
        }
        mItemList = mMediaSet.getMediaItem(mCurrentIndex, MAX_SHOW_COUNT);
        mItemCount = MAX_SHOW_COUNT;
        mQuotient++;
        mStartAni = false;
        nStart = System.currentTimeMillis();
        for (int i = 0; i < this.mItemCount; i++) {
            if (mItemList.size() > i) {
                mDisplayItemList[i] = new SingleImageItem(
                        mContext, mItemList.get(i), i, mListenerBitmap);
                mDisplayItemList[i].requestImage();
                mCurrentIndex++;
            }
        }
        mStateOfHoverView = VIEW_START;
    }

    /**
     * Single-item preview: picks the pressed object from the concrete view type, and any other
     * type is cast to GlSpiralView. A non-favorite LocalImage is decoded in full on a background
     * thread; a video, favorite or face image uses a thumbnail. Other items start no load.
     */
    public void setPosition(
            GlAbsListView parentView, int position, MediaItem item) {
        if (mBaseView != parentView) {
            mBaseView = parentView;
            if (mHoverView != null) {
                mHoverView.setLayer(mBaseView);
            }
        }
        if (position < 0 || item == null) {
            return;
        }
        mStartAni = true;
        // Set before resetItemList, which limits its recycling to slot 0.
        mItemCount = 1;
        resetItemList();
        if (mBaseView instanceof GlPhotoView) {
            mPressedObj = ((GlPhotoView)mBaseView).getObjectIndex(position);
        } else if (mBaseView instanceof GlParallelView) {
            mPressedObj = ((GlParallelView)mBaseView).getObjectIndex(position);
        } else if (mBaseView instanceof GlGridView) {
            mPressedObj = ((GlGridView)mBaseView).getObjectIndex(position);
        } else {
            mPressedObj = ((GlSpiralView)mBaseView).getObjectIndex(position);
        }
        mLoadedCount = 0;

        // Assigned after resetItemList, which clears mItem.
        mItem = item;
        if (mItem instanceof LocalImage && !mItem.isFavorite()) {
            // Set before decoding: the full-bitmap path shows a single image without going through
            // the load listener.
            mLoadedCount = 1;
            mIsVideoFile = false;
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Captures the current item; mItem may be replaced or cleared while the decode
                    // runs.
                    MediaItem item = mItem;
                    if (item != null) {
                        Bitmap bitmap = loadFullBitmap(item.getFilePath());
                        // The hovered item changed while decoding.
                        if (item != mItem) {
                            return;
                        }
                        mFullBitmap = bitmap;

                        // The full bitmap is shown only outside grid views. In a grid, or when the
                        // decode returned null, it falls back to a thumbnail.
                        if (!(mBaseView instanceof GlGridView) && mFullBitmap != null) {
                            mStateOfHoverView = VIEW_START;
                            requestHoverView();
                        } else {
                            mIsVideoFile = true;
                            // Reset so the listener's single callback reaches mItemCount of 1 and
                            // requests the show.
                            mLoadedCount = 0;
                            mDisplayItemList[0] = new SingleImageItem(
                                    mContext, item, 0, mListenerBitmap);
                            mDisplayItemList[0].requestImage();
                            mStateOfHoverView = VIEW_START;
                        }
                    }
                }
            }, "HoverBitmapLoadingThread");
            thread.start();
        } else if (mItem instanceof LocalVideo || mItem.isFavorite() || mItem instanceof LocalFaceImage) {
            mIsVideoFile = true;
            mDisplayItemList[0] = new SingleImageItem(
                    mContext, item, 0, mListenerBitmap);
            mDisplayItemList[0].requestImage();
            mStateOfHoverView = VIEW_START;
        }
    }

    /**
     * Two-pass decode: the first pass reads only the bounds, which set the sample size that keeps
     * the result within the pixel budget. The second pass decodes the pixels; BitmapFactory
     * returns null for a file it cannot decode.
     */
    private Bitmap loadFullBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = BitmapUtils.computeSampleSize(
                options.outWidth, options.outHeight, -1,
                MAX_DISPLAY_PIXEL_COUNT);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * A different set tears the preview down at once. For the same set, teardown is delayed so a
     * hover on the preview can still cancel it.
     */
    public void releasePosition(MediaSet mediaSet) {
        if (mMediaSet != mediaSet) {
            releasePosition();
        } else {
            mHandler.sendEmptyMessageDelayed(HOVER_EXIT_EVT, HOVER_EXIT_INTERVAL);
        }
    }

    // Remove hover view.
    public void releasePosition() {
        // Set first, so a procHoverView already under way sees VIEW_END at its final check.
        mStateOfHoverView = VIEW_END;
        if (mHandler.hasMessages(DISAPLY_NEXT_FRAME_EVT)) {
            mHandler.removeMessages(DISAPLY_NEXT_FRAME_EVT);
        }
        if (mHandler.hasMessages(DISAPLY_PREV_FRAME_EVT)) {
            mHandler.removeMessages(DISAPLY_PREV_FRAME_EVT);
        }
        if (mHandler.hasMessages(HOVER_EXIT_EVT)) {
            mHandler.removeMessages(HOVER_EXIT_EVT);
        }
        if (mGlHandler != null) {
            mGlHandler.removeMessage(HOVER_SHOW_EVT);
        }
        mStartAni = true;
        if (mHoverView != null) {
            mHoverView.setStartAni(mStartAni);
        }
        mCurrentIndex = 0;
        mQuotient = 0;
        mRemainder = 0;
        mPosition = -1;
        resetItemList();
        if (mHoverView != null) {
            mHoverView.deleteHoverImages();
            mHoverView = null;
        }
        if (mCurrentItemList != null) {
            mCurrentItemList.clear();
        }
    }

    /**
     * Recycles slots 0 through mItemCount-1 and the full bitmap. It also clears mItemList in place
     * and drops mItem.
     */
    private void resetItemList() {
        for (int i = 0; i < mItemCount; i++) {
            if (mDisplayItemList[i] != null) {
                mDisplayItemList[i].recycle();
                mDisplayItemList[i] = null;
            }
        }
        if (mFullBitmap != null) {
            mFullBitmap.recycle();
            mFullBitmap = null;
        }
        if (mItemList != null) {
            // Mutates the list object in place; selectItem reads mCurrentItemList, the copy made
            // in procHoverView.
            mItemList.clear();
        }
        if (mItem != null) {
            mItem = null;
        }
    }

    /**
     * Runs on the GL side via HOVER_SHOW_EVT. It creates the hover view on first use, sizes it
     * from the full bitmap when there is one, and shows mLoadedCount cells. For grid views, it
     * snapshots the shown items for tap handling.
     */
    private void procHoverView() {
        if (mStateOfHoverView != VIEW_END) {
            if (mHoverView == null) {
                mHoverView = new GlHoverViewMR(
                        mContext, mBaseView, mListenerHover);
                mHoverView.setOnGetViewListener(mListenerGetView);
                mHoverView.setOnMoveListener(mHoverViewMoveListener);
            }
            mHoverView.setStartAni(mStartAni);
            mHoverView.setIsVideo(mIsVideoFile);
            if (mFullBitmap != null) {
                // For 90 or 270 rotation, width and height swap so the frame matches the displayed
                // orientation. mFullBitmap is set only in single-item mode, where mItem is the
                // source.
                if (mItem.getRotation() == 90 || mItem.getRotation() == 270) {
                    mPressedObj.mVerticalImg = mHoverView.setImageRect(mFullBitmap.getHeight(), mFullBitmap.getWidth());
                } else {
                    mPressedObj.mVerticalImg = mHoverView.setImageRect(mFullBitmap.getWidth(), mFullBitmap.getHeight());
                }

                // Treat the image as square when its sides differ by less than 15%.
                if (mFullBitmap.getWidth() > mFullBitmap.getHeight()) {
                    // For example, 1000x900 differs by 100, under 150, so it counts as square;
                    // 1000x800 differs by 200 and does not.
                    mPressedObj.mSquareImg = (Math.abs(mFullBitmap.getWidth() - mFullBitmap.getHeight()) < (mFullBitmap.getWidth() * 0.15)) ? true
                            : false;
                } else {
                    mPressedObj.mSquareImg = (Math.abs(mFullBitmap.getWidth() - mFullBitmap.getHeight()) < (mFullBitmap.getHeight() * 0.15)) ? true
                            : false;
                }
            }
            // A false return tears the preview down.
            if (!mHoverView.showHoverImages(mPressedObj, mLoadedCount, mPosition)) {
                releasePosition();
            }

            if (mBaseView instanceof GlGridView && mCurrentItemList != null) {
                mCurrentItemList.clear();
                if (mItemList != null) {
                    for (int i = 0; i < mItemList.size(); i++) {
                        mCurrentItemList.add(i,
                                mItemList.get(i));
                    }
                } else if (mItem != null) {
                    mCurrentItemList.add(mItem);
                }
            }

            // Tears down again if a release set VIEW_END while the show ran.
            if (mStateOfHoverView == VIEW_END) {
                releasePosition();
            }
        }
    }

    /**
     * Grid or thumbnail mode: a position not yet counted as loaded gets the blink bitmap. A loaded
     * one gets its thumbnail cropped to the cell ratio, but only when ready and its index matches;
     * otherwise the result is null and the caller draws the placeholder. In full-bitmap mode,
     * every position gets mFullBitmap.
     */
    private Bitmap getBitmap(int position) {
        Bitmap bitmap = null;
        if (mBaseView instanceof GlGridView || mIsVideoFile) {
            if (position >= mLoadedCount) {
                bitmap = mBlinkBitmap;
            } else {
                SingleImageItem displayMediaItem = mDisplayItemList[position];
                if (displayMediaItem == null) {
                    Log.e(TAG, "displayMediaItem == null");
                    return null;
                }
                if (displayMediaItem.isBitmapReady()
                        && position == displayMediaItem.mIndex) {
                    bitmap = getCropCenterByRatio(displayMediaItem.getBitmap(), displayMediaItem.getRotation());
                }
            }
        } else {
            bitmap = mFullBitmap;
        }
        return bitmap;
    }

    /**
     * Rotation comes from mItemList when non-null, and from mItem only when mItemList is null.
     */
    private void drawThumbnailImage(GlImageView imageView, int position) {
        Bitmap bitmap = getBitmap(position);
        if (bitmap == null) {
            imageView.setDrawable(readyDrawable);
        } else {
            int rotation = 0;
            if (mItemList != null) {
                if (mItemList.size() > position) {
                    rotation = mItemList.get(position).getRotation();
                }
            } else if (mItem != null) {
                rotation = mItem.getRotation();
            }
            if (rotation == 0) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageBitmap(bitmap, rotation);
            }
        }
    }

    /**
     * Cells are reused through convertView, so a cell that held a video must have its play icon
     * hidden when it next shows a still. When mItemList is non-null but has no entry for the
     * position, the icon is left as it is.
     */
    private void drawVideoPlayIcon(GlImageView imageView, int position) {
        boolean isVideed = false;
        if (mItemList != null) {
            if (mItemList.size() > position) {
                isVideed = mItemList.get(position).getMediaType() == MediaObject.MEDIA_TYPE_VIDEO;
            } else {
                return;
            }
        } else if (mItem != null) {
            isVideed = mItem.getMediaType() == MediaObject.MEDIA_TYPE_VIDEO;
        }
        // The icon is a child stored under RES_ID_PLAY; it is added once and then toggled.
        GlImageView videoPlayView = (GlImageView) imageView.findViewByID(RES_ID_PLAY);
        if (isVideed) {
            if (videoPlayView == null) {
                videoPlayView = new GlImageView(mContext);
                videoPlayView.setImageResource(R.drawable.gallery_album_play);
                videoPlayView.setAlign(2, 2);
                if (GalleryFeature.isTablet(mContext)) {
                    videoPlayView.setSize(130, 130);
                } else {
                    videoPlayView.setSize(270, 270);
                }
                videoPlayView.setFitMode(2);
                imageView.addChild(videoPlayView, RES_ID_PLAY);
            }
            videoPlayView.setVisibility(GlView.VISIBLE);
        } else {
            if (videoPlayView != null) {
                videoPlayView.setVisibility(GlView.INVISIBLE);
            }
        }
    }

    /**
     * A frame ratio of 0 means the hover height is still 0, so the bitmap is returned uncropped.
     */
    private Bitmap getCropCenterByRatio(Bitmap bitmap, int rotate) {
        float frameRatio = getFrameRatio();
        if (frameRatio != 0.0f) {
            return BitmapUtils.cropCenterByRatio(
                    bitmap, frameRatio, rotate, true);
        } else
            return bitmap;
    }

    /**
     * Returns a cell's width-to-height ratio: yFrameR divides the width and xFrameR divides the
     * height. For 1, 4 or 9 items the ratio equals the whole view's; 2 items split the width in
     * two. For 5 items on a 600x400 view, the cells are 600/3 by 400/2, which is 1.0.
     */
    private float getFrameRatio() {
        float xFrameR = 1;
        float yFrameR = 1;
        if (mLoadedCount == 4 || mLoadedCount == 9 || mLoadedCount == 1) {
            xFrameR = 1;
            yFrameR = 1;
        } else if (mLoadedCount == 2) {
            xFrameR = 1;
            yFrameR = (int) Math.ceil(mLoadedCount / xFrameR);
        } else {
            xFrameR = 2;
            yFrameR = (int) Math.ceil(mLoadedCount / xFrameR);
        }
        float width = mHoverView.getHoverWidth();
        float height = mHoverView.getHoverHeight();
        if (height != 0) {
            return (width / yFrameR) / (height / xFrameR);
        } else {
            return 0;
        }
    }

    private boolean selectItem(Object object) {
        boolean result = false;
        // mIndex is the cell's position in the preview and indexes mCurrentItemList.
        int index = ((GlBaseObject) object).mIndex;
        if (mCurrentItemList != null && index >= 0) {
            if (mCurrentItemList.size() > index) {
                MediaItem mediaItem = mCurrentItemList.get(index);
                if (mediaItem != null) {
                    StatusProxy mStatus = (StatusProxy) GalleryFacade.getInstance(
                            (GalleryActivity) mContext).retrieveProxy("STATUS_PROXY");
                    // Picking modes report the choice through GalleryFacade notifications instead
                    // of opening anything.
                    if (mStatus.getCurrentLaunchMode() == LaunchModeType.ACTION_PICK) {
                        Object[] params;
                        if (mIsAlbumPickMode) {
                            params = new Object[] {
                                    mContext, mMediaSet };
                        } else {
                            params = new Object[] {
                                    mContext, mediaItem };
                        }
                        GalleryFacade.getInstance((GalleryActivity) mContext)
                                .sendNotification("PICKER_ITEM_SELECTED", params);
                    } else if (mStatus.getCurrentLaunchMode() == LaunchModeType.ACTION_MULTIPLE_PICK) {
                        SelectionModeProxy mSelectionModeProxy = (SelectionModeProxy) GalleryFacade
                                .getInstance((GalleryActivity) mContext)
                                .retrieveProxy(
                                        "SELECTION_MODE_PROXY");
                        mSelectionModeProxy.add(mediaItem);
                        Object[] params = new Object[] {
                                mContext, null
                        };
                        GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                                "MULTIPLE_PICKER_SELECTION_COMPLETED", params);
                    } else if (mStatus.getCurrentLaunchMode() == LaunchModeType.ACTION_PERSON_PICK) {
                        SelectionModeProxy mSelectionModeProxy = (SelectionModeProxy) GalleryFacade
                                .getInstance((GalleryActivity) mContext)
                                .retrieveProxy(
                                        "SELECTION_MODE_PROXY");
                        mSelectionModeProxy.add(mMediaSet);
                        Object[] params = new Object[] {
                                mContext, null
                        };
                        GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                                "MULTIPLE_PICKER_SELECTION_COMPLETED", params);
                    } else {
                        // Playable items open the video player; all others open the detail view at
                        // the tapped index.
                        if ((mediaItem.getSupportedOperations() & MediaObject.SUPPORT_PLAY) != 0) {
                            startVideoPlayer(mediaItem);
                        } else {
                            startDetailView(mediaItem, index);
                        }
                    }
                    result = true;
                }
            } else {
                // Reached when the snapshot has no entry at this index, which happens in
                // single-item mode outside grid views; it opens mItem at index 0 and leaves result
                // false.
                startDetailView(mItem, 0);
            }
        }
        return result;
    }

    private void startVideoPlayer(MediaItem mediaItem) {
        Object[] params = new Object[] {
                mContext, mediaItem
        };
        GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                "VIDEO_PLAY", params);
    }

    /**
     * Opens the detail state for the item. The set path is the favorites cluster for a favorite
     * mItem, and mMediaSet's path when mItem is null. For a non-favorite mItem, no set path is
     * added.
     */
    private void startDetailView(MediaItem mediaItem, int index) {
        Bundle data = new Bundle();
        data.putString("KEY_MEDIA_ITEM_PATH", mediaItem
                .getPath().toString());
        if (mItem != null) {
            if (mItem.isFavorite()) {
                String mTopPath = FilterUtils.newClusterPath(
                        DataPath.getViewByTopSetPath(
                                mContext, ViewByFilterType.LOCAL),
                        8192);
                mTopPath += "/0";
                data.putString("KEY_MEDIA_SET_PATH", mTopPath);
            }
        } else {
            data.putString("KEY_MEDIA_SET_PATH", mMediaSet
                    .getPath().toString());
        }
        // Both position keys get the same index.
        data.putInt("KEY_MEDIA_SET_POSITION", index);
        data.putInt("KEY_ITEM_POSITION", index);

        Object[] params = { DetailViewState.class, data, mContext };
        GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                "START_STATE", params);
    }
}
