/*
 * Supplies media items from a media set, chosen by a path, to a GL grid, and builds one
 * GlImageView per position with a thumbnail and a row of badge overlays. Loading starts in
 * onLoadData, which reloads the set under DataManager.LOCK and then takes one of two routes. The
 * camera-folder route loads every item at once and, when the multishot attribute is set, collapses
 * items sharing a group id into one entry per group. The windowed route uses GetUpdateInfo to find
 * the first stale slot and UpdateContent to write up to 64 items into the ring arrays indexed
 * modulo 1000. While mNewAlbumHeader is set, the count and items come from the selection proxy
 * instead of the set.
 */
package com.sec.samsung.collage.view.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.data.DataManager;
import com.sec.android.gallery3d.data.FilterSet;
import com.sec.android.gallery3d.data.LocalImage;
import com.sec.android.gallery3d.data.LocalMediaItem;
import com.sec.android.gallery3d.data.LocalMergeAlbum;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.android.gallery3d.util.MediaSetUtils;
import com.sec.samsung.collage.controller.SoundSceneCmd;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.glview.GlImageView;
import com.sec.samsung.collage.glview.GlLayer;
import com.sec.samsung.collage.glview.GlTextObject;
import com.sec.samsung.collage.glview.GlView;
import com.sec.samsung.collage.model.IDataProxy;
import com.sec.samsung.collage.model.SelectionModeProxy;
import com.sec.samsung.collage.util.Panorama3DUtil;
import com.sec.samsung.collage.view.photoview.ConfigPhoto;
import com.sec.samsung.collage.view.utils.DataPath;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MediaItemAdapter extends AbstractGlBaseAdapter {

	private static final String TAG = "MediaItemAdapter";
	private IDataProxy mDataProxy = null;
	private MediaSet mMediaSet = null;
	/**
	 * Solid color drawable shown in a cell while its item is null or its thumbnail bitmap is not
	 * yet available.
	 */
	protected Drawable readyDrawable = new ColorDrawable(0xffb4b4b4);
	
	private String   mSetPath = null;
	
	protected final Context mContext;
	private boolean    mForceDisplaySourceIcon = false;
	/**
	 * Bit in mAttr that enables collapsing items with the same group id into one entry; with the
	 * bit clear, procGrouping leaves the loaded list untouched.
	 */
	public static final long ATTR_MULTISHOT_GROUP = 0x1;
	private long mAttr = 0;
	
	/**
	 * Entries actually shown; this is the same object as mMediaItemListSrc unless procGrouping
	 * replaced it with a grouped list.
	 */
	protected List<MediaItem> mMediaItemList = null;
	/**
	 * Every item loaded from the camera set in source order, including group members hidden from
	 * mMediaItemList.
	 */
	private List<MediaItem> mMediaItemListSrc = null;
	protected boolean mNewAlbumHeader = false;
	private SelectionModeProxy mSelectionModeProxy;
    
	/**
	 * Running left offset for badge icons within one cell; getView resets it, and each visible
	 * badge uses it as its left margin and then advances it.
	 */
	private int mIconLeft = 0;
	/**
	 * While true, getCount reports 0; the next load that reports a size (UpdateContent or
	 * onLoadCameraFolderData) clears it.
	 */
	private boolean mIsChangedSource = false;
    /**
     * Set by onLoadData; when true, getItem and getView read mMediaItemList instead of the mData
     * ring.
     */
    private boolean mIsCameraSet;
	private boolean mIsPhotoFrameSet;
	
	private boolean mDisplayBrandicon = true;
	private boolean mDisplayMediaIcon = false;
	private ConfigPhoto.PhotoView mConfig = null;
	private String mFilterMimeType = null;
	
	/**
	 * Only raises the flag so the grid shows nothing until the next load completes; it does not
	 * reload by itself.
	 */
	public void changeSource() {
		mIsChangedSource = true;
	}

	public MediaItemAdapter(Context context, String setPath, int limitSize, long attr) {
		super(context);
		
		
		mSetPath = setPath;
		mContext = context;
		mAttr = attr;
		
		mDataProxy = (IDataProxy) GalleryFacade.getInstance((GalleryActivity)mContext).retrieveProxy("DATA_PROXY");
		mSelectionModeProxy = (SelectionModeProxy) GalleryFacade.getInstance((GalleryActivity)mContext).retrieveProxy("SELECTION_MODE_PROXY");
		mConfig = ConfigPhoto.PhotoView.get(mContext);
	}
	
	public boolean isNewAlbumHeader() {
		return mNewAlbumHeader;
	}
	
	public void changeToNewAlbumHeader(boolean bNewAlbumHeader) {
		mNewAlbumHeader = bNewAlbumHeader;
	}
	
	/**
	 * Stores the new path without resetting or reloading, so the change takes effect only on the
	 * next onLoadData.
	 */
	public void updatePath (String sPath) {
		if (mSetPath == null || !mSetPath.equals(sPath)) {
			mSetPath = sPath;
		}
	}	
	
	/**
	 * Returns true and discards all loaded state before reloading when the path differs from the
	 * current one, including when the current path is null; returns false and does nothing when it
	 * is equal.
	 */
	public boolean changePath (String sPath) {
		boolean ret = true;
		if (mSetPath == null|| !mSetPath.equals(sPath)) {
			mIsChangedSource = true;
			mSetPath = sPath;
			resetAdapter();
			reloadData();			
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}	
	
	/**
	 * Number of items in the camera set before grouping; stays 0 on the windowed route.
	 */
	private int mCountSrc;
	
	/**
	 * Collapses items sharing a positive group id into their first occurrence, storing the group
	 * size on that first item. Example: source A(5), B(5), C(0), D(5) gives B count 1 and D count
	 * 2, then A count 3; C stays 0, and the result is [A, C].
	 */
	private void procGrouping()
	{
		int i, j;

		// The counts must be cleared first, because the pass below treats a nonzero count as an
		// item already absorbed into an earlier group; on entry mMediaItemList is the source list,
		// so every loaded item is cleared.
		for(i = 0; i < mMediaItemList.size(); i++) 
		{
			MediaItem media = mMediaItemList.get(i);
			if (media != null && media instanceof LocalMediaItem) {
				((LocalMediaItem)media).mGroupItemsCnt = 0;
			}
		}
		
		// With grouping off or fewer than two items, the displayed list stays the source list and
		// every count stays 0.
		if( (mAttr & ATTR_MULTISHOT_GROUP) == 0 || mCountSrc < 2 )
		{
			return;
		}
		
		mMediaItemList = new ArrayList<MediaItem>();
		
		int itemsCnt = mMediaItemListSrc.size();

		
		// Stops before the last item because that item has no later item to compare with; it is
		// handled after the loop.
		for(i = 0; i < itemsCnt - 1; i++)
		{
			LocalMediaItem mediaItem = (LocalMediaItem) mMediaItemListSrc.get(i);
			if (mediaItem.mGroupItemsCnt == 0) {
				int grpItemsCnt = 0;
				long mediaItemGrpId = mediaItem.getGroupId();
				for(j = i + 1; j < itemsCnt; j++)
				{
					LocalMediaItem mediaItemCmp = (LocalMediaItem) mMediaItemListSrc.get(j);
					long mediaItemCmpGrpId = mediaItemCmp.getGroupId();
					
					// Later members get running counts 1, 2 and so on. These nonzero values make
					// the outer loop skip them as leaders, and group id 0 never matches.
					if(mediaItemCmp.mGroupItemsCnt == 0 && mediaItemGrpId == mediaItemCmpGrpId && mediaItemCmpGrpId > 0)
					{
						grpItemsCnt++;
						mediaItemCmp.mGroupItemsCnt = grpItemsCnt;
					}
				}
				
				// A leader's count is the full group size, so it is at least 2; an item that found
				// no partner keeps 0.
				if(grpItemsCnt > 0)
					mediaItem.mGroupItemsCnt = grpItemsCnt + 1;
				
				mMediaItemList.add(mediaItem);
			}
		}
		
		// The last item is added only if no earlier item already claimed it as a member.
		LocalMediaItem mediaItem = (LocalMediaItem) mMediaItemListSrc.get(itemsCnt-1);
		if (mediaItem.mGroupItemsCnt == 0) {		
			mMediaItemList.add(mediaItem);
		}
		// mSize now counts grouped entries, not source items.
		mSize = mMediaItemList.size();
		
		Log.i(TAG, "mMediaItemList.size() " + mSize);
	}
	/**
	 * Falls back to a single-album path when none is set, and registers the content listener on
	 * every call; onLoadData calls this first on each load.
	 */
	public MediaSet getMediaSet () {

		if ( mSetPath == null) {
			mSetPath = DataPath.getOneAlbumPath((GalleryActivity)mContext);
		}
		
		mMediaSet = mDataProxy.getMediaSet (mSetPath);
		
		addContentListener();
		
		return mMediaSet;
	}
	
	@Override
	public int getCount() {
		if(mIsChangedSource )
		{
			return 0;
		}
		int count = 0;
		if ( mNewAlbumHeader)
			count = mSelectionModeProxy.getNumberOfMarkedAsSelected();
		else
			count = mSize;
		
		if (count < 0)
			count = 0;
		
		return count;
	}
	
	@Override
	public MediaItem getItem(int pos) {
		if( mIsCameraSet && mMediaItemList == null )
			return null;
		
		MediaItem item = null;
		
		if ( pos < (mNewAlbumHeader ? mSelectionModeProxy.getNumberOfMarkedAsSelected() : (mIsCameraSet ? mMediaItemList.size() : mSize))) {
			try {
				item = mNewAlbumHeader ? (MediaItem) mSelectionModeProxy.get(pos)
										: ( (mIsCameraSet) ? (mMediaItemList != null ? mMediaItemList.get(pos) : null) :  (mData != null ? (MediaItem)mData[pos % mData.length] : null) ) ;
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return item;
	}
	
	public List<MediaItem> getItemsList()
	{
		return mMediaItemList;
	}
	
	public int getIntrinsicCount()
	{
		return mCountSrc;
	}
	
	/**
	 * Maps a displayed index to the position of that entry in the full source list; for [A, C]
	 * built from A, B, C, D, index 1 gives 2. It returns -1 when either list is null or the index
	 * is out of range.
	 */
	public int getIntrinsicIndex(int nFixedIdx)
	{
		if(mMediaItemList == null || mMediaItemListSrc == null || nFixedIdx >= mMediaItemList.size())
			return -1;
		
		return mMediaItemListSrc.indexOf(mMediaItemList.get(nFixedIdx));
	}
	
	/**
	 * Expands a displayed entry into every source item with the same group id; for [A, C] above,
	 * index 0 yields A, B, D.
	 */
	public List<MediaItem> getIntrItems(int nFixedIdx)
	{
		List<MediaItem> retList = null;
		
		if( mIsCameraSet && mMediaItemList != null && mMediaItemListSrc != null )
		{
			boolean bOnlyOne = false;
			long groupId = 0;
			
			if (nFixedIdx >= mMediaItemList.size()) {
				retList = null;
			} else {	
				try {
					MediaItem mediaItem = mMediaItemList.get(nFixedIdx);
				
					if (mediaItem == null) {
						retList = null;
					} else {	
			
						// When the lists are the same object no grouping happened, so the entry
						// stands alone; group id 0 also means a single item.
						if( mMediaItemList == mMediaItemListSrc )
							bOnlyOne = true;
						else
						{
							groupId = ((LocalMediaItem)mediaItem).getGroupId();
							if( groupId == 0 )
								bOnlyOne = true;
						}
						
						if( bOnlyOne )
						{
							retList = new ArrayList<MediaItem>();
							retList.add(mediaItem);
						}
						else
						{
							retList = new ArrayList<MediaItem>();
							for(MediaObject m : mMediaItemListSrc)
							{
								LocalMediaItem mi = (LocalMediaItem) m;
								if( mi.getGroupId() == groupId)
									retList.add(mi);
							}
						}
					}
				} catch (IndexOutOfBoundsException ex) {
					ex.printStackTrace();
					retList = null;
				}
			}
		}
		else
		{
			// Outside a camera set the result always has one element, which can be null when
			// getItem finds nothing.
			List<MediaItem> retList1 = new ArrayList<MediaItem>();
			retList1.add(getItem(nFixedIdx));
			retList = retList1;
		}
		
		return retList;
	}
	public List<MediaItem> getIntrItemsList()
	{
		return mMediaItemListSrc;
	}
	
	/**
	 * Returns the item's index in the displayed list, or -1 when absent.
	 */
	public int isExist(MediaItem item) {
		return mMediaItemList.indexOf(item);
	}

	public boolean isCameraSet() {
		return mIsCameraSet;
	}
	
	/**
	 * Requires the multishot bit, a merged camera album that has burst-shot images, and header
	 * mode off; it reads the set fetched by the latest getMediaSet.
	 */
	public boolean isRealCameraSet() {
		return (((mAttr & ATTR_MULTISHOT_GROUP) != 0) && 
				(mMediaSet instanceof LocalMergeAlbum && 
						((LocalMergeAlbum)mMediaSet).isCameraAlbum() &&
						((LocalMergeAlbum)mMediaSet).haveBurstShotImages() &&
						!isNewAlbumHeader()
						) );
	}
	
	private boolean isPhotoFrameSet() {
		return (mMediaSet instanceof LocalMergeAlbum && ((LocalMergeAlbum)mMediaSet).isPhotoFrameAlbum());
	}

	@Override
	public Bitmap getItemImage(int position, int type) {
		
		if (position >= 0 && position < mSize && mModelListener != null
				&& type == 2 && mModelListener != null) {
				return mModelListener.getBitmap(position);
		}

		return null;
	}

	@Override
	public GlView getView(int position, GlView viewNew, GlLayer parent) {
		GlImageView glImageView = null;
		// Uses the same three-way count rule as getItem, so positions past the current source
		// return no view.
		int cnt = mNewAlbumHeader ? mSelectionModeProxy.getNumberOfMarkedAsSelected() : ((mIsCameraSet && mMediaItemList != null) ? mMediaItemList.size() : mSize);
		
		if (position >= cnt ) {
			return null;
		}
		mViewResult = 0;
		MediaItem mediaItem = getItem(position);
		if( viewNew == null ) {
			glImageView = new GlImageView(mContext);
		}
		else {
			glImageView = (GlImageView)viewNew;
		}
		
		// Reset per cell so its badges start at the left edge; the unconfirmed badge adds its
		// width first, and each later visible badge is placed after it in call order.
		mIconLeft = 0;

		drawVideoPlayIcon(glImageView, mediaItem);
		drawFocusBox(glImageView, position);
		drawThumbnailImage(glImageView, position, mediaItem);
        if (mDisplayBrandicon) {
        	drawUnconfirmIcon(glImageView, mediaItem);
    		drawBestShotIcon(glImageView, mediaItem);
    		drawCinePicIcon(glImageView, mediaItem);
    		drawPanoramaIcon(glImageView, mediaItem);
    		drawSoundSceneIcon(glImageView, mediaItem);
    		draw3DPanoramaIcon(glImageView, mediaItem);
    		drawBurstShotIcon(glImageView, mediaItem);
         	if (mDisplayMediaIcon)
         		drawMediaTypeIcon(glImageView, mediaItem);
         	if(GalleryFeature.mUseImageNote) {
         		drawImageNoteIcon(glImageView, mediaItem, position);
         	}
         }
		return glImageView;
	}
	
	@Override
	public GlView getViewExt(int position, GlView view, GlLayer parent, int viewWidth, Object objParam)
	{
		// Text objects get no view from this adapter.
		if(objParam != null && objParam instanceof GlTextObject)
			return null;
		
		return getView(position, view, parent);
	}

	private void drawVideoPlayIcon(GlImageView glImageView, MediaItem mediaItem) {

		boolean visibility = false;

		// media type 4 is video
		if (mediaItem != null && mediaItem.getMediaType() == MediaObject.MEDIA_TYPE_VIDEO) {
			visibility = true;
		}
		
		// Each overlay uses its own child id so a reused cell finds its existing child and only
		// toggles visibility instead of adding a duplicate.
		GlImageView glChildView = (GlImageView)glImageView.findViewByID(3);
		
		if (visibility) { 
			if (glChildView == null) {
				Drawable d = mContext.getResources().getDrawable(R.drawable.ic_gallery_thumb_play);
				glChildView = new GlImageView(mContext);
				glChildView.setDrawable(d);
				glChildView.setAlign(2, 2);
				glChildView.setSize(d.getIntrinsicWidth(), d.getIntrinsicHeight());
				glChildView.setFitMode(0);
				glImageView.addChild(glChildView, 3);
			}
			glChildView.setVisibility(GlView.VISIBLE);
			
		} else {
			if (glChildView != null)
				glChildView.setVisibility(GlView.INVISIBLE);
		}			
	}
	
	private void drawUnconfirmIcon(GlImageView glImageView, MediaItem mediaItem) {
		boolean visibility = false;
		
		
		if (mediaItem != null && mediaItem.getItemType() == MediaItem.ITEM_TYPE_UNCONFIRMED) {
			visibility = true;
		}
		
		GlImageView glChildView = (GlImageView)glImageView.findViewByID(7);
		
		if (visibility) { 
			if (glChildView == null) {
				Drawable d = mContext.getResources().getDrawable(R.drawable.frame_overlay_gallery_unknow);
				glChildView = new GlImageView(mContext);
				glChildView.setDrawable(d);
				glChildView.setAlign(1, 3);
				glChildView.setSize(d.getIntrinsicWidth(), d.getIntrinsicHeight());
				glChildView.setFitMode(0);
				glImageView.addChild(glChildView, 7);
			}
			LocalMediaItem li = (LocalMediaItem) mediaItem;
			// Grouped entries, whether leader or member with a nonzero count, use the multishot
			// margins; ungrouped items use the normal photo view margins.
			if(li.mGroupItemsCnt == 0) {			
				 int left_margine = mConfig.photoview_left_margin + mConfig.photoview_icon_left_margin;
				 glChildView.setMargine(left_margine, 0, 0, mConfig.photoview_bottom_margin + mConfig.photoview_icon_bottom_margin);
			} else {
				int left_margine = mConfig.photoview_multishot_left_margin + mConfig.photoview_icon_left_margin;
				glChildView.setMargine(left_margine, 0, 0, mConfig.photoview_multishot_bottom_margin + mConfig.photoview_icon_bottom_margin);
			}	
			mIconLeft += glChildView.getWidth();
			glChildView.setVisibility(GlView.VISIBLE);
			
		} else {
			if (glChildView != null)
				glChildView.setVisibility(GlView.INVISIBLE);
		}
	}

	private void drawBestShotIcon(GlImageView glImageView, MediaItem mediaItem) {
		
		boolean visibility = false;	

		if (mediaItem != null && mediaItem instanceof LocalImage) {
			visibility = ((LocalImage) mediaItem).getBestShotTag();
		}
		
		GlImageView glChildView = (GlImageView)glImageView.findViewByID(8);
		
		if (visibility) { 
			if (glChildView == null) {
				Resources res = mContext.getResources();
				Drawable d = res.getDrawable(R.drawable.gallery_album_thumbnail_ic_best_pic);
				glChildView = new GlImageView(mContext);
				glChildView.setDrawable(d);
				glChildView.setSize(d.getIntrinsicWidth(), d.getIntrinsicHeight());
				glChildView.setAlign(1, 3);
				glImageView.addChild(glChildView, 8);
			}
			// The left margin is the running offset, so this badge sits right after any badge
			// already drawn in this cell.
			glChildView.setMargine(mIconLeft, 0, 0, 0);	
			mIconLeft += glChildView.getWidth();
			glChildView.setVisibility(GlView.VISIBLE);
			
		} else {
			if (glChildView != null)
				glChildView.setVisibility(GlView.INVISIBLE);
		}

	}

	private void drawCinePicIcon(GlImageView glImageView, MediaItem mediaItem) {
		boolean visibility = false;
		
		
		if (mediaItem != null && mediaItem instanceof LocalImage) {
			visibility = SoundSceneCmd.isCinePic(mediaItem.getFilePath());
		}
		
		GlImageView glChildView = (GlImageView)glImageView.findViewByID(41);
		
		if (visibility) { 
			if (glChildView == null) {
				Resources res = mContext.getResources();
				Drawable d = res.getDrawable(R.drawable.gallery_album_thumbnail_ic_cinepic);
				glChildView = new GlImageView(mContext);
				glChildView.setDrawable(d);
				glChildView.setSize(d.getIntrinsicWidth(), d.getIntrinsicHeight());
				glChildView.setAlign(1, 3);
				glImageView.addChild(glChildView, 41);
			}
			glChildView.setMargine(mIconLeft, 0, 0, 0);
			mIconLeft += glChildView.getWidth();
			glChildView.setVisibility(GlView.VISIBLE);
			
		} else {
			if (glChildView != null)
				glChildView.setVisibility(GlView.INVISIBLE);
		}

	}

	private void drawPanoramaIcon(GlImageView glImageView, MediaItem mediaItem) {

		boolean visibility = false;

		if (mediaItem != null && !mIsPhotoFrameSet && GalleryUtils.isPanorama(mediaItem)) {
			visibility = true;
		}
		
		GlImageView glChildView = (GlImageView)glImageView.findViewByID(20);
		
		if (visibility) { 
			if (glChildView == null) {
				Drawable d = mContext.getResources().getDrawable(R.drawable.gallery_icon_panorama);
				glChildView = new GlImageView(mContext);
				glChildView.setDrawable(d);
				glChildView.setSize(d.getIntrinsicWidth(), d.getIntrinsicHeight());
				glChildView.setAlign(1, 3);
				glImageView.addChild(glChildView, 20);
			}
			glChildView.setMargine(mIconLeft, 0, 0, 0);
			mIconLeft += glChildView.getWidth();
			glChildView.setVisibility(GlView.VISIBLE);
			
		} else {
			if (glChildView != null)
				glChildView.setVisibility(GlView.INVISIBLE);
		}
			
}
	
	
	private void drawImageNoteIcon(GlImageView glImageView, MediaItem mediaItem, int position) {

		boolean isMemo = false;

		if (mediaItem != null && mediaItem instanceof LocalImage) {
			// Any positive image-note type shows the drawing badge.
			isMemo = ((LocalImage) mediaItem).getImageNoteType() > 0;
		}
		
		GlImageView glChildView = (GlImageView)glImageView.findViewByID(15);
		
		if (isMemo) { 
			if (glChildView == null) {
				Resources res = mContext.getResources();
				Drawable d = res.getDrawable(R.drawable.gallery_album_thumbnail_ic_drawing);
				glChildView = new GlImageView(mContext);
				glChildView.setDrawable(d);
				glChildView.setSize(d.getIntrinsicWidth(), d.getIntrinsicHeight());
				glChildView.setAlign(1, 3);
				glChildView.setFitMode(0);
				glImageView.addChild(glChildView, 15);
			}
			glChildView.setMargine(mIconLeft, 0, 0, 0);
			mIconLeft += glChildView.getWidth();
			glChildView.setVisibility(GlView.VISIBLE);
			
		} else {
			if (glChildView != null)
				glChildView.setVisibility(GlView.INVISIBLE);
		}
			
	}

	private void drawMediaTypeIcon(GlImageView glImageView, MediaItem mediaItem) {
		
		// Returns -1 unless source icons are forced and the item is local, so this badge normally
		// stays hidden.
		int resource = getImageResourceId(mediaItem, mForceDisplaySourceIcon);

		GlImageView glChildView = (GlImageView)glImageView.findViewByID(14);
				
		if (resource != -1) { 
			// The drawable is loaded on every call because the chosen resource can differ between
			// items shown in a reused cell.
			Drawable d = mContext.getResources().getDrawable(resource);
			if (glChildView == null) {
				glChildView = new GlImageView(mContext);
				glChildView.setAlign(1, 3);
				glImageView.addChild(glChildView, 14);
			}
			glChildView.setSize(d.getIntrinsicWidth(), d.getIntrinsicHeight());
			glChildView.setMargine(mIconLeft + mConfig.photoview_left_margin + mConfig.photoview_icon_left_margin, 0, 0, mConfig.photoview_bottom_margin + mConfig.photoview_icon_bottom_margin);
			// Advances by the configured icon width plus gap rather than by the view width, unlike
			// the other badges.
			mIconLeft += mConfig.photoview_icon_width + mConfig.photoview_icon_gap;
			glChildView.setDrawable(d);
			glChildView.setVisibility(GlView.VISIBLE);
			
		} else {
			if (glChildView != null)
				glChildView.setVisibility(GlView.INVISIBLE);
		}
		
	}
	
	
	private void drawSoundSceneIcon(GlImageView glImageView, MediaItem mediaItem) {	

		boolean visibility = false;

		// attribute 1 marks a sound & scene item
		if (mediaItem != null && mediaItem.hasAttribute(1L)) {
			visibility = true;
		}
		
		GlImageView glChildView = (GlImageView)glImageView.findViewByID(22);
		
		if (visibility) { 
			if (glChildView == null) {
				Drawable d = mContext.getResources().getDrawable(R.drawable.gallery_album_thumbnail_ic_sound_scene);
				glChildView = new GlImageView(mContext);
				glChildView.setDrawable(d);
				glChildView.setSize(d.getIntrinsicWidth(), d.getIntrinsicHeight());
				glChildView.setAlign(1, 3);
				glImageView.addChild(glChildView, 22);
			}
			glChildView.setMargine(mIconLeft, 0, 0, 0);
			mIconLeft += glChildView.getWidth();	
			glChildView.setVisibility(GlView.VISIBLE);
		} else {
			if (glChildView != null)
				glChildView.setVisibility(GlView.INVISIBLE);
		}
		
	}
	

	private void draw3DPanoramaIcon(GlImageView glImageView, MediaItem mediaItem) {

		boolean visibility = false;

		if (Panorama3DUtil.is3DPanorama(mediaItem)) {
			visibility = true;
		}
		
		GlImageView glChildView = (GlImageView)glImageView.findViewByID(23);
		
		if (visibility) { 
			if (glChildView == null) {
				Drawable d = mContext.getResources().getDrawable(R.drawable.gallery_album_thumbnail_ic_3d_panorama);
				glChildView = new GlImageView(mContext);
				glChildView.setDrawable(d);
				glChildView.setSize(d.getIntrinsicWidth(), d.getIntrinsicHeight());
				glChildView.setAlign(1, 3);
				glImageView.addChild(glChildView, 23);
			}
			glChildView.setMargine(mIconLeft, 0, 0, 0);
			mIconLeft += glChildView.getWidth();
			glChildView.setVisibility(GlView.VISIBLE);
			
		} else {
			if (glChildView != null)
				glChildView.setVisibility(GlView.INVISIBLE);
		}
		
	}

	
	private void drawBurstShotIcon(GlImageView glImageView, MediaItem mediaItem) {
		boolean visibility = false;

		// Visible only for grouped leaders, as decided by isBurstShot.
		if (mediaItem != null && isBurstShot(mediaItem)) {
			visibility = true;
		}
		
		GlImageView glChildView = (GlImageView)glImageView.findViewByID(24);
		
		if (visibility) { 
			if (glChildView == null) {
				Drawable d = mContext.getResources().getDrawable(R.drawable.gallery_album_thumbnail_ic_burst_shot);
				glChildView = new GlImageView(mContext);
				glChildView.setDrawable(d);
				glChildView.setSize(d.getIntrinsicWidth(), d.getIntrinsicHeight());
				glChildView.setAlign(1, 3);
				glImageView.addChild(glChildView, 24);
			}
			glChildView.setMargine(mIconLeft, 0, 0, 0);
			mIconLeft += glChildView.getWidth();
			glChildView.setVisibility(GlView.VISIBLE);
			
		} else {
			if (glChildView != null)
				glChildView.setVisibility(GlView.INVISIBLE);
		}

	}

	public boolean isBurstShot(MediaItem mediaItem) {
		// Grouped counts apply only to a camera set with the multishot bit, outside header mode; a
		// count of 2 or more marks a leader of a group.
		if( !mNewAlbumHeader && mIsCameraSet && (mAttr & ATTR_MULTISHOT_GROUP) != 0 && mediaItem != null && mediaItem instanceof LocalMediaItem) 
		{
			LocalMediaItem localMediaItem = (LocalMediaItem) mediaItem;
			if (localMediaItem.mGroupItemsCnt >= 2) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Chooses among camera, memory-card and folder icons only when forceDisplay is set and the
	 * item is local; every other case returns -1.
	 */
	private int getImageResourceId(MediaItem media, boolean forceDisplay) {

		if (media == null) {
			return -1;
		}
		
		if ( forceDisplay && media instanceof LocalMediaItem) {
			LocalMediaItem li = (LocalMediaItem)media;
			if (li.isCameraItem()) {
				return R.drawable.gallery_album_thumbnail_ic_camera;
			} else if (MediaSetUtils.isSDCardPath(media.getFilePath())) {
				return R.drawable.gallery_album_thumbnail_ic_folder_memory;
			} else {
				return R.drawable.gallery_album_thumbnail_ic_folder;
			}
		} else {
			return -1;
		}
	}
	
	private void drawFocusBox(GlImageView glImageView, int position) {
		
		GlImageView glChildView = (GlImageView)glImageView.findViewByID(5);
		
		// The focus overlay appears only on the cell whose position equals the generic-motion
		// focus index.
		if (mGenericMotionFocus == position) {
			if (glChildView == null) {
				glChildView = new GlImageView(mContext);
				glChildView.setImageResource(R.drawable.gallery_detail_view_thumbnail_focus);
				glImageView.addChild(glChildView, 5);
			}
			glChildView.setPaddings(0, 0, 0, 0);
			glChildView.setVisibility(GlView.VISIBLE);
		} else {
			if (glChildView != null)
				glChildView.setVisibility(GlView.INVISIBLE);
		}
	}

	public Bitmap getThumbnailBitmap(int position) {
		// Negative positions and a missing model listener both yield null.
		if (mModelListener != null && position >= 0) {
			return mModelListener.getBitmap(position);
		}
		return null;						
	}
	
	private void drawThumbnailImage(GlImageView glImageView, int position, MediaItem mediaItem) {
		
		if ( glImageView == null ) {
			return;
		}
		
		
		// A null item gets the placeholder and skips the bitmap lookup.
		if (mediaItem == null) {

			glImageView.setDrawable(readyDrawable);
				
			return;
		} else {

			try {
				if ((GlImageView)glImageView.findViewByID(10) != null) {
					// When the view already has child 10, its image is inset by 6 on each side.
					glImageView.setPaddings(6, 6, 6, 6);
				}
				Bitmap bitmap = getThumbnailBitmap(position);
				if (bitmap != null) {
					// The bitmap is cropped to 320 by 240 with the item's rotation. When face
					// thumbnails are on, the crop also uses the rectangle of all faces, except for
					// panoramas.
					int rotate = mediaItem.getRotation();
	            	if (GalleryFeature.mUseFaceThumbnail && mediaItem instanceof LocalImage && !GalleryUtils.isPanorama(mediaItem)) {
						RectF faceRect = ((LocalImage) mediaItem).getRectOfAllFaces();
						glImageView.setCroppedBitmap(bitmap, 320, 240, rotate, faceRect);
					} else {
						glImageView.setCroppedBitmap(bitmap, 320, 240, rotate, null);
					}
				} else {
					glImageView.setDrawable(readyDrawable);
				}				
			} catch (Exception ex) {
				ex.printStackTrace();
			} 
		}
	}
	
	@Override
	public synchronized void onResume() {
		super.onResume();
	}
	
	@Override
	public synchronized void onPause() {
		 
		// The listener is not re-added in onResume; the next getMediaSet call during a load
		// registers it again.
		removeContentListener();
		
		super.onPause();
	}
	
	@Override
	public void onStop() {
	}
	
	/**
	 * Clears the windows, the ring slots and every version marker so that the next GetUpdateInfo
	 * sees each slot as stale. The camera-route state is also dropped, so the next camera load
	 * rebuilds its lists and version arrays.
	 */
	public void resetAdapter () {
		mSize = 0;
        mContentStart = 0;
        mContentEnd = 0;

        mActiveStart = 0;
        mActiveEnd = 0;

        mSourceVersion = MediaObject.INVALID_DATA_VERSION;
        for (int i = 0; i < mItemVersion.length; i++) {
            mData[i] = null;
            mItemVersion[i] = MediaObject.INVALID_DATA_VERSION;
            mSetVersion[i] = MediaObject.INVALID_DATA_VERSION;
        }
        if (mModelListener != null)
        	mModelListener.resetContentWindow();
        mCameraBurstShotSourceVersion = MediaObject.INVALID_DATA_VERSION;
        mGroupItemVersion = null;
        mGroupSetVersion = null;
        mMediaItemList = null;
        mMediaItemListSrc = null;
        mCountSrc = 0;
		
	}
	

    @Override
    protected boolean onLoadData() {

		
    	boolean result = true;
    	
    		getMediaSet();
    	if (mMediaSet != null) {
    	        long n;

    	        synchronized (DataManager.LOCK) {
        			// The MIME filter is set before reload so that the reload already honors it.
        			if ((mMediaSet instanceof FilterSet) && (mFilterMimeType != null)) {
        				((FilterSet)mMediaSet).setFilterMimeType(mFilterMimeType);
        			}
    	            n = mMediaSet.reload();
    	        }
		// Selection mode turns the camera route off even for a real camera album.
		mIsCameraSet = isRealCameraSet() && !mSelectionModeProxy.isSelectionMode();
		mIsPhotoFrameSet = isPhotoFrameSet();
		if(mIsCameraSet)
		{
			onLoadCameraFolderData();
		} else {
	            // The stale scan runs through executeAndWait, which waits for its result before
	            // continuing.
	            UpdateInfo info = executeAndWait(new GetUpdateInfo(n));
	            if (info == null) {
	            	// With nothing stale and an empty set, the size is still reported so the grid
	            	// can clear.
	            	if (mModelListener != null && mMediaSet.getMediaItemCount() == 0) {
	            		mModelListener.onSizeChanged(mSize);
	            	}
	            } else {
	                synchronized (DataManager.LOCK) {
	                    // If the reloaded version differs from the version the scan saw, the size
	                    // is read again under the lock and stamped with the new version.
	                    if (info.version != n) {
	                        info.size = mMediaSet.getMediaItemCount();
	                        info.version = n;
	                    }
	                    if (info.reloadCount > 0) {
	                        // Fetches only the stale slice found by the scan, at most 64 items.
	                        info.items = mMediaSet.getMediaItem(info.reloadStart, info.reloadCount);
	                    }
	                }
	                executeAndWait(new UpdateContent(info));
	                result = false;
	            }
			}
		}
		return result;
	}		
	
	private long mCameraBurstShotSourceVersion = MediaObject.INVALID_DATA_VERSION;
	private long[] mGroupItemVersion;
	private long[] mGroupSetVersion;
	private void onLoadCameraFolderData()
	{
		Log.d(TAG, "onLoadData" + this);
		long newSourceVersion;
		int prevSize;
		int i;
		
		// The size before this load decides below whether version arrays can be reused.
		prevSize = mSize; // For Init, this won't be changed
		newSourceVersion = mCameraBurstShotSourceVersion;

		synchronized (DataManager.LOCK) {
			mCameraBurstShotSourceVersion = mMediaSet.reload();
			
			// An unchanged set version means nothing to do, so the lists and counts are left as
			// they are.
			if(newSourceVersion != mCameraBurstShotSourceVersion )
			{
				int itemsCnt = mMediaSet.getMediaItemCount();
				
				mCountSrc = itemsCnt;
				
				// An empty set clears everything and reports size 0 without allocating version
				// arrays.
				if (mCountSrc == 0) {
					resetAdapter();
					if (mModelListener != null) {
						mModelListener.onSizeChanged(0);
					}
					return;
				} else {
					mSize = itemsCnt;
					
					mMediaItemListSrc = mMediaSet.getMediaItem(0, itemsCnt);
					mMediaItemList = mMediaItemListSrc;
				}
			}
			else
				return;
		} // synchronized(DataManager.LOCK)
		
		// Grouping runs outside the lock, on the list just fetched.
		procGrouping();
		
		// When the size is unchanged and the arrays exist, each entry's data version is compared
		// and only changed entries are reported; otherwise the arrays are rebuilt and the whole
		// window is reset.
		if (prevSize == mSize && mGroupItemVersion != null && mGroupSetVersion != null)
		{
			// A pending source change still needs one size report, even though the size matched.
			if (mIsChangedSource) {
				mIsChangedSource = false;
				if (mModelListener != null) {
					mModelListener.onSizeChanged(mSize);
				}
			}
			try
			{
				for(i=0; i< mSize; i++)
				{
	            	mGroupSetVersion[i] = mCameraBurstShotSourceVersion;
	            	
	            	MediaItem mediaItem = mMediaItemList.get(i);

					newSourceVersion = mediaItem.getDataVersion();
					
	            	if(mGroupItemVersion[i] != newSourceVersion)
	            	{
	            		mGroupItemVersion[i] = newSourceVersion;
	            		
	            		if (mModelListener != null) {
	            			mModelListener.onWindowContentChanged(i);
	            		}
	            	}
	            }
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		else
		{
			mGroupItemVersion = new long[mSize];
			mGroupSetVersion = new long[mSize];
			
			for(i=0; i< mSize; i++)
            {
            	mGroupSetVersion[i] = mCameraBurstShotSourceVersion;
            	
            	MediaItem mediaItem = mMediaItemList.get(i);

				newSourceVersion = mediaItem.getDataVersion();
				
               	mGroupItemVersion[i] = newSourceVersion;
            }
			
			mIsChangedSource = false;
			if (mModelListener != null) {
				mModelListener.resetContentWindow();
            	mModelListener.onSizeChanged(mSize);
			}
		}
	}
	
    /**
     * Scans the active window first, then the content before it, then the content after it. The
     * first slot whose set version differs starts a chunk of at most 64 that ends within that
     * range; for example, an active window of 100 to 150 with slot 120 stale gives start 120 and
     * count 30.
     */
    private class GetUpdateInfo implements Callable<UpdateInfo> {
        private final long mVersion;

        public GetUpdateInfo(long version) {
            mVersion = version;
        }

        @Override
        public UpdateInfo call() throws Exception {
            UpdateInfo info = new UpdateInfo();
            long version = mVersion;
            info.version = mSourceVersion;
            info.size = mSize;

            long setVersion[] = mSetVersion;
            int pos = -1;

            for (int i = mActiveStart, n = mActiveEnd; i < n; ++i) {
            	pos = i % 1000;
                if (setVersion[pos] != version) {
                    info.reloadStart = i;
                    info.reloadCount = Math.min(64, n - i);
                    return info;
                }
            }

            for (int i = mContentStart, n = mActiveStart; i < n; ++i) {
            	pos = i % 1000;
                if (setVersion[pos] != version) {
                    info.reloadStart = i;
                    info.reloadCount = Math.min(64, n - i);
                    return info;
                }
            }

            for (int i = mActiveEnd, n = mContentEnd; i < n; ++i) {
            	pos = i % 1000;
                if (setVersion[pos] != version) {
                    info.reloadStart = i;
                    info.reloadCount = Math.min(64, n - i);
                    return info;
                }
            }

            // Returns null when no slot is stale and the version is unchanged; returns info with a
            // zero count when only the version changed, so the size is still refreshed.
            return mSourceVersion == mVersion ? null : info;
        }
    }

    /**
     * Carries one load step from the scan to the apply step: the target version, the total size,
     * and the stale range with its fetched items.
     */
    private static class UpdateInfo {
        public long version;
        public int size;
        public int reloadStart;
        public int reloadCount;
        public ArrayList<MediaItem> items;
    }
    
    
    private class UpdateContent implements Callable<Void> {
        private UpdateInfo mUpdateInfo;
        public UpdateContent(UpdateInfo info) {
            mUpdateInfo = info;
        }

        @Override
        public Void call() throws Exception {
            UpdateInfo info = mUpdateInfo;
            mSourceVersion = info.version;
            
            // A size change, an empty result or a pending source change triggers a size report,
            // and both window ends are clamped to the new size.
            if (mIsChangedSource || mSize != info.size || info.size == 0) {
            	mIsChangedSource = false;
                mSize = info.size;
                if (mModelListener != null)
                	mModelListener.onSizeChanged(mSize);
                if (mContentEnd > mSize) mContentEnd = mSize;
                if (mActiveEnd > mSize) mActiveEnd = mSize;
            }
            
            ArrayList<MediaItem> items = info.items;

            if (items != null) {
            	// Only indices inside both the fetched range and the content window are written;
            	// for example, items for 120 to 149 with content 80 to 200 write exactly 120 to
            	// 149.
            	int start = Math.max(info.reloadStart, mContentStart);
                int end = Math.min(info.reloadStart + items.size(), mContentEnd);
                for (int i = start; i < end; ++i) {
                	int idx = i % 1000;
                    mSetVersion[idx] = info.version;
                    MediaItem updateItem = items.get(i - info.reloadStart);

                    // A null item is recorded with version -1, so a later real item at that slot
                    // always counts as changed.
                    long itemVersion = updateItem == null
                            ? -1L
                            : updateItem.getDataVersion();
                    if (mItemVersion[idx] != itemVersion) {
                        mItemVersion[idx] = itemVersion;
                        mData[idx] = updateItem;
                        // Slots outside the active window are stored silently; only active ones
                        // notify the listener.
                        if (i >= mActiveStart && i < mActiveEnd) {
                            if (mModelListener != null)
                            	mModelListener.onWindowContentChanged(i);
                        }
                    }
                }
            }
            return null;
        }
    }
    
	@Override
	protected void addContentListener() {
		if (mMediaSet != null) {
		    mMediaSet.addContentListener(mSourceListener);
		}
	}

	@Override
	protected void removeContentListener() {
		if (mMediaSet != null) {
		    mMediaSet.removeContentListener(mSourceListener);
		}
	}
	
	/**
	 * Takes effect on the next getView; when false, no badges other than the play icon and the
	 * focus box are updated.
	 */
	public void setDisplayBrandIcon(boolean display) {
		mDisplayBrandicon = display;
	}
    
	public void setDisplayMediaIcon(boolean display) {
		mDisplayMediaIcon = display;
	}
	
	/**
	 * Applied on the next onLoadData, and only when the media set is a FilterSet.
	 */
	public void setFilterMimeType(String mime) {
		mFilterMimeType = mime;
	}
}
