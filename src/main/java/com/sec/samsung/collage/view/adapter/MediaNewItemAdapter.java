/*
 * Adapter for the strip of items picked for a new album. Its contents are the items held by the
 * SelectionModeProxy registered as SELECTION_MODE_PROXY, and its thumbnails are loaded through the
 * ThumbnailProxy registered as NEW_ALBUM_THM_PROXY. add and remove change the selection and then
 * push the new count to the thumbnail proxy, so slot indices follow the selection order. getView
 * decorates each cell with a frame, video icon, focus box and delete button, then sets the image
 * from the thumbnail cache or, failing that, from the MediaItemAdapter given through
 * setMediaItemAdapter, which must be set before cells without a cached thumbnail are drawn.
 */
package com.sec.samsung.collage.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.glview.GlImageView;
import com.sec.samsung.collage.glview.GlLayer;
import com.sec.samsung.collage.glview.GlView;
import com.sec.samsung.collage.model.SelectionModeProxy;
import com.sec.samsung.collage.model.ThumbnailProxy;

import java.util.List;

public class MediaNewItemAdapter extends AbstractGlBaseAdapter {
    /**
     * Number of thumbnails the proxy is told to cache.
     */
    private static final int CACHE_SIZE = 64;
    protected final Context mContext;
    private final SelectionModeProxy mSelectionManager;
    private MediaItemAdapter mMediaItemAdapter;
    /**
     * Placeholder shown while no bitmap is available; its color depends on the white theme flag.
     */
    protected Drawable readyDrawable = new ColorDrawable(
            GalleryFeature.mUseWhiteTheme ? 0xffB4B4B4 : 0xFF696969);
    private ThumbnailProxy mThumbnailProxy;
    /**
     * Position that gets the focus box; -1 matches no position.
     */
    private int mFocusedIndex = -1;

    /**
     * Clears the thumbnail proxy's content window, gives it a 64-entry cache and registers this
     * adapter with it, so loading starts from an empty window. mSize is seeded from the current
     * selection count.
     */
    public MediaNewItemAdapter(Context context) {
        super(context);
        mContext = context;

        mSelectionManager = (SelectionModeProxy) GalleryFacade.getInstance(
                (GalleryActivity) mContext).retrieveProxy("SELECTION_MODE_PROXY");
        mSize = getCount();

        mThumbnailProxy = (ThumbnailProxy) GalleryFacade.getInstance((GalleryActivity) mContext)
                .retrieveProxy("NEW_ALBUM_THM_PROXY");
        mThumbnailProxy.resetContentWindow();
        mThumbnailProxy.setCacheSize(CACHE_SIZE);
        mThumbnailProxy.setAdapter(this);
    }

    public void setMediaItemAdapter(MediaItemAdapter mediaItemAdapter) {
        mMediaItemAdapter = mediaItemAdapter;
    }

    public void addList(List<MediaItem> items) {
        if (items != null) {
            for (MediaItem mediaItem : items) {
                add(mediaItem);
            }
        }
    }

    /**
     * Locks the proxy object so the list change cannot interleave with getCount and getItem, which
     * lock the same object; the thumbnail proxy is then resized to the new count.
     */
    public void add(MediaObject mediaObject) {
        synchronized (mSelectionManager) {
            mSelectionManager.add(mediaObject);
        }
        mSize = getCount();
        mThumbnailProxy.setSize(mSize);
    }

    /**
     * Positions at or beyond the count are ignored. The slot's pending load is cancelled and its
     * content freed before the item leaves the selection. The window is then reset because later
     * items shift down: removing position 2 of 5 leaves 4 items, with the former position 3 now at
     * 2.
     */
    public void remove(int position) {
        if (position < getCount()) {
            mThumbnailProxy.cancelSlotImage(position);
            mThumbnailProxy.freeSlotContent(position);

            MediaObject object = getItem(position);
            synchronized (mSelectionManager) {
                mSelectionManager.remove(object);
            }
            mSize = getCount();
            mThumbnailProxy.setSize(mSize);
            mThumbnailProxy.resetContentWindow();
        }
    }

    /**
     * Membership is the item's selection state in the shared proxy.
     */
    public boolean contains(MediaItem mediaItem) {
        return mSelectionManager.isSelected(mediaItem);
    }

    /**
     * Drops cached thumbnails before emptying the selection.
     */
    public void clear() {
        mThumbnailProxy.resetAllThumbnails();
        mSelectionManager.removeAll();
    }

    public int getCount() {
        synchronized (mSelectionManager) {
            return mSelectionManager.getNumberOfMarkedAsSelected();
        }
    }

    /**
     * Returns null for positions past the end of the proxy's media list instead of reading out of
     * range.
     */
    public MediaItem getItem(int position) {
        synchronized (mSelectionManager) {
            return position >= mSelectionManager.getMediaList().size() ? null
                    : (MediaItem) mSelectionManager.get(position);
        }
    }

    public Bitmap getItemImage(int position, int kind) {
        return mThumbnailProxy.getBitmap(position);
    }

    /**
     * A new GlImageView is made only when convertView is null. Each draw step finds or creates its
     * own child by ID (frame 1, video icon 3, focus box 5, delete 6), so recycled cells are
     * updated in place.
     */
    @Override
    public GlView getView(int position, GlView convertView, GlLayer parent) {
        GlImageView v = null;
        if (convertView == null) {
            v = new GlImageView(mContext);
        } else {
            v = (GlImageView) convertView;
        }
        drawFrame(v);
        drawVideoPlayIcon(v, position);
        drawFocusBox(v, position);
        drawDeleteButton(v, position);
        setBitmap(v, position);
        return v;
    }

    private void drawFrame(GlImageView v) {
        GlImageView frame = (GlImageView) v.findViewByID(1);
        if (frame == null) {
            frame = new GlImageView(mContext);
            v.addChild(frame, 1);
        }
        frame.setImageResource(R.drawable.default_frame);
        v.setVisibility(GlView.VISIBLE);
    }

    private void drawFocusBox(GlImageView v, int position) {
        GlImageView focusbox = (GlImageView) v.findViewByID(5);
        if (mFocusedIndex == position) {
            if (focusbox == null) {
                focusbox = new GlImageView(mContext);
                focusbox.setImageResource(R.drawable.gallery_detail_view_thumbnail_focus);
                v.addChild(focusbox, 5);
            }
            focusbox.setVisibility(GlView.VISIBLE);
        } else {
            if (focusbox != null)
                focusbox.setVisibility(GlView.INVISIBLE);
        }
    }

    private void drawVideoPlayIcon(GlImageView v, int position) {
        MediaItem item = getItem(position);
        boolean bVideo = item != null && item.getMediaType() == MediaObject.MEDIA_TYPE_VIDEO;
        GlImageView videoView = (GlImageView) v.findViewByID(3);
        if (bVideo) {
            if (videoView == null) {
                Drawable video = mContext.getResources().getDrawable(R.drawable.ic_gallery_thumb_play);
                videoView = new GlImageView(mContext);
                videoView.setDrawable(video);
                videoView.setAlign(2, 2);
                videoView.setSize(video.getIntrinsicWidth(), video.getIntrinsicHeight());
                videoView.setFitMode(2);
                v.addChild(videoView, 3);
            }
            videoView.setVisibility(GlView.VISIBLE);
        } else {
            if (videoView != null)
                videoView.setVisibility(GlView.INVISIBLE);
        }
    }

    private void drawDeleteButton(GlImageView v, int position) {
        GlImageView checkBoxView = (GlImageView) v.findViewByID(6);
        if (checkBoxView == null) {
            Drawable check = mContext.getResources().getDrawable(R.drawable.sw_btn_thumb_delete);
            checkBoxView = new GlImageView(mContext);
            v.addChild(checkBoxView, 6);
            checkBoxView.setDrawable(check);
            checkBoxView.setSize(check.getIntrinsicWidth(), check.getIntrinsicHeight());
            checkBoxView.setFitMode(0);
            checkBoxView.setAlign(3, 1);
        }
        checkBoxView.setVisibility(GlView.VISIBLE);
    }

    /**
     * A null item leaves the cell's image untouched; a non-zero rotation is passed along with the
     * bitmap.
     */
    private void setBitmap(GlImageView v, int position) {
        MediaItem item = getItem(position);
        if (item != null) {
            Bitmap bmp = null;
            if (position >= 0) {
                bmp = mThumbnailProxy.getBitmap(position);
            }

            // Fall back to the thumbnail already loaded by the photo view adapter.
            if (bmp == null) {
                // An index of -1 is passed on when the item is not found in the photo view
                // adapter.
                int index = getIndexOfItemFromPhotoView(getItem(position));
                bmp = mMediaItemAdapter.getThumbnailBitmap(index);
            }

            if (bmp == null) {
                v.setDrawable(readyDrawable);
            } else {
                int rotation = item.getRotation();
                if (rotation == 0) {
                    v.setImageBitmap(bmp);
                } else {
                    v.setImageBitmap(bmp, rotation);
                }
            }
        }
    }

    /**
     * Linear scan of the photo view adapter. An item with a positive group id matches any item
     * sharing that id, so a grouped item maps to the first member found; other items match only
     * the same instance. Returns -1 for null input or no match.
     */
    public int getIndexOfItemFromPhotoView(MediaItem mediaItem) {
        int index = -1;
        if (mediaItem != null) {
            long groupId = mediaItem.getGroupId();
            int count = mMediaItemAdapter.getCount();
            for (int i = 0; i < count; i++) {
                MediaItem item = mMediaItemAdapter.getItem(i);
                if (groupId > 0) {
                    if (item != null && item.getGroupId() == groupId) {
                        index = i;
                        break;
                    }
                } else {
                    if (item != null && item == mediaItem) {
                        index = i;
                        break;
                    }
                }
            }
        }
        return index;
    }

    @Override
    protected boolean onLoadData() {
        return true;
    }

    @Override
    protected void addContentListener() {

    }

    @Override
    protected void removeContentListener() {

    }

    @Override
    public void onResume() {
        mThumbnailProxy.resume();
    }

    @Override
    public void onPause() {
        // The content window is also reset on pause, as in the constructor and in remove.
        mThumbnailProxy.pause();
        mThumbnailProxy.resetContentWindow();
    }

    @Override
    public void onStop() {

    }
}
