/*
 * Holds the gallery's current multi-selection as a PureMVC proxy. It keeps an ordered list of
 * selected media objects, which may be single items or whole albums, plus a parallel list of
 * ShareProperty records that summarise each selection's content and share flags. It also tracks
 * several mode flags and a per-bucket map of selected counts. toggle updates both lists together,
 * while the bulk list add/remove methods touch only the selection list, so callers pair them with
 * the matching addShareProperty/removeShareProperty overloads. exitSelectionMode resets the mode
 * flags and empties both lists but leaves the count map, which only clearSelectedCount empties.
 */
package com.sec.samsung.collage.model;

import android.util.Log;

import com.sec.android.gallery3d.data.ClusterAlbum;
import com.sec.android.gallery3d.data.LocalImage;
import com.sec.android.gallery3d.data.LocalMediaItem;
import com.sec.android.gallery3d.data.LocalMergeAlbum;
import com.sec.android.gallery3d.data.LocalVideo;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.android.gallery3d.data.Path;
import com.sec.android.gallery3d.nearby.NearbyDevice;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.puremvc.java.patterns.proxy.Proxy;

public class SelectionModeProxy extends Proxy {
    /**
     * Selected objects in selection order. add(MediaObject) rejects duplicates by equals, but
     * addUnchek does not, so the same object can appear twice.
     */
    private final LinkedList<MediaObject> mediaList;
    private boolean mIsSelectionMode = false;
    private boolean mIsHideItemInSelectionMode = false;
    private boolean mIsEnterEventSelectionMode = false;
    private boolean mIsCreateCollageMode = false;
    private int mCurrentIndex = 0;
    /**
     * One ShareProperty per selected object, matched by equals on its media field; the
     * contains/is...Present queries and isSupportShare scan this list.
     */
    public ArrayList<ShareProperty> mShare;
    private static final String TAG = "SelectionModeProxy";
    /**
     * Last value computed by getSelectedCount, overwritten on every call, including the calls made
     * inside addSelectedCount and removeSelectedCount.
     */
    private int mCurrentMediaSetSelectedCount;
	/**
     * Count of selected items per album.
     * HashMap<Key, Value> : HashMap<(Album bucket ID), (Count of Items selected)>
     */
    public HashMap<Integer, Integer> mSelectedCountMap;

    public SelectionModeProxy(String proxyName) {
        super(proxyName);
        this.mediaList = new LinkedList<MediaObject>();
        this.mShare = new ArrayList<ShareProperty>();
        this.mSelectedCountMap = new HashMap<Integer, Integer>();
    }

    /**
     * Entering selection mode here means the first toggle needs no separate setup call. Both lists
     * change in the same step so they stay matched: toggling item A twice adds it to mediaList and
     * mShare, then removes it from both.
     */
    public void toggle(final MediaObject mediaObject) {
        if (!mIsSelectionMode) {
            enterSelectionMode();
        }
        if (isSelected(mediaObject)) {
            remove(mediaObject);
            removeShareProperty(mediaObject);
        } else {
            add(mediaObject);
            addShareProperty(mediaObject);
        }
    }

    /**
     * Returns how many objects were newly added; a null list gives 0. With A already selected,
     * passing [A, B] adds only B and returns 1. mShare is not updated here.
     */
    public int add(final List<? extends MediaObject> mediaObjectList) {
        int items = 0;

        if (mediaObjectList != null) {
            for (MediaObject mediaObject : mediaObjectList) {
                if (!this.mediaList.contains(mediaObject)) {
                	add(mediaObject);
                    items++;
                }
            }
        }

        return items;
    }

    /**
     * Locks the caller's list while iterating it; duplicates are dropped inside
     * addShareProperty(MediaObject).
     */
    public void addShareProperty(final List<? extends MediaObject> mediaObjectList) {
        if (mediaObjectList != null) {
	        synchronized (mediaObjectList) {
	            for (MediaObject mediaObject : mediaObjectList) {
	                addShareProperty(mediaObject);
	            }
	        }
        }
    }

    /**
     * When an object isn't found by equals, it falls back to matching by Path, so a different
     * instance with the same path is still removed. Only mediaList changes.
     */
    public void remove(final List<? extends MediaObject> mediaObjectList) {
        if (mediaObjectList != null) {
            for (MediaObject mediaObject : mediaObjectList) {
                if (this.mediaList.contains(mediaObject)) {
                    remove(mediaObject);
                } else {
                    Path path = mediaObject.getPath();
                    findAgainByPathAndRemove(path);
                }
            }
        }
    }
    
    public void remove(final MediaSet mediaSet) {
        if (mediaSet != null) {
        	// Merge albums are not expanded: selected LocalMediaItems are removed when their
        	// bucket id equals the album's, and items whose bucket id is -1 are skipped. The loop
        	// runs over a copy because remove(mediaObject) changes mediaList during the loop.
        	if (mediaSet instanceof LocalMergeAlbum) {
	            // Remove items from mediaList based on bucket id match for items matching to MediaSet
        		ArrayList<MediaObject> linkedListCopy = new ArrayList<MediaObject>(mediaList);
	        	for (MediaObject mediaObject : linkedListCopy ) {
	        		if (mediaObject == null) {
	        			continue;
	        		}
	        		if (mediaObject instanceof LocalMediaItem) {
				         int bucketId = ((LocalMediaItem) mediaObject).getBucketId();
				         if (bucketId == -1) continue;
				         if (bucketId == mediaSet.getBucketId()) {
				             remove(mediaObject);
				         }
	        		}
	        	}
        	} else {
        		// Other sets are expanded into all their items, and each item is removed by equals
        		// or, failing that, by path.
        		ArrayList<MediaItem> mediaObjectList = mediaSet.getMediaItem(0, mediaSet.getMediaItemCount());
	            for (MediaObject mediaObject : mediaObjectList) {
	                if (this.mediaList.contains(mediaObject)) {
	                    remove(mediaObject);
	                } else {
	                    Path path = mediaObject.getPath();
	                    findAgainByPathAndRemove(path);
	                }
	            }
        	}
        }
    }
    
    /**
     * Removes only the first entry whose path matches. Returning at once also keeps the cached
     * count from running past the list after the removal shifts it.
     */
    private void remove(final Path path) {
        if(path != null) {
            int count = mediaList.size();
            for(int i = 0; i < count; i++) {
                MediaObject mediaobject = mediaList.get(i);
                if((mediaobject != null) && path.equals(mediaobject.getPath())) {
                	mediaList.remove(mediaobject);
                    return;
                }
            }
        }
    }

    private void findAgainByPathAndRemove(final Path path) {
        remove(path);
    }

    /**
     * Each list is cleared under its own lock; mSelectedCountMap is left as it is.
     */
    public void removeAll() {
        synchronized (this.mediaList) {
            this.mediaList.clear();
        }
        synchronized(this.mShare) {
            this.mShare.clear();
        }
    }

    public void enterSelectionMode() {
        this.mIsSelectionMode = true;
    }

    /**
     * Also clears the collage, event and hide-item flags, then empties both selection lists.
     */
    public void exitSelectionMode() {
        this.mIsSelectionMode = false;
        mIsCreateCollageMode = false;
        exitEventFromSelectionMode();
        removeAll();
    }
    
    public boolean isSelectionMode() {
        return mIsSelectionMode;
    }

    public void enterHideItemInSelectionMode() {
    	this.mIsHideItemInSelectionMode = true;
    }

    public void enterEventSelectionMode() {
        this.mIsEnterEventSelectionMode = true;
    }

    /**
     * Clears the hide-item flag as well, so enterHideItemInSelectionMode lasts only until the
     * event flag is reset.
     */
    public void exitEventFromSelectionMode() {
        this.mIsEnterEventSelectionMode = false;
        this.mIsHideItemInSelectionMode = false;
    }

    public boolean isEnterEventSelectionMode() {
        return this.mIsEnterEventSelectionMode;
    }
    
    public void setCreateCollageSelectionMode(boolean isCreateCollage) {
        this.mIsCreateCollageMode = isCreateCollage;
    }

    public boolean isCreateCollageSelectionMode() {
        return this.mIsCreateCollageMode;
    }

    public boolean isHideItemInSelectionMode() {
        return this.mIsHideItemInSelectionMode;
    }

    /**
     * Counts media items, not entries: a selected MediaSet adds its item count and anything else
     * adds 1. An album of 12 items plus 3 single items gives 15. It iterates a clone so later
     * changes to mediaList don't affect the loop.
     */
    public int getTotalSelectedItems() {
        int count = 0;
        LinkedList<MediaObject> list = getCloneMediaList();
        for(MediaObject object : list) {
            if (object instanceof MediaSet) {
                count += ((MediaSet) object).getMediaItemCount();
            } else {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts raw entries, so an album counts as 1; for the example above this gives 4.
     */
    public int getNumberOfMarkedAsSelected() {
        return this.mediaList.size();
    }

    /**
     * Sums only the item counts of selected MediaSets; single items add nothing, so the example
     * above gives 12. On ConcurrentModificationException it prints the trace and returns the
     * partial sum.
     */
    public int getNumberItemOfMarkedAsSelected() {
        int count = 0;
        try {
            synchronized (this.mediaList) {
    	        for (MediaObject object : this.mediaList) {
    			    if (object instanceof MediaSet) {
                        count += ((MediaSet) object).getMediaItemCount();
    		        } else {
    		            continue;
    		        }
        	    }
            }
        } catch(ConcurrentModificationException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * The duplicate check runs before the lock is taken.
     */
    public void add(final MediaObject mediaObject) {
        if (!this.mediaList.contains(mediaObject)) {
	        synchronized (this.mediaList) {
	            this.mediaList.add(mediaObject);
	        }
        }
    }
	
	/**
	 * No duplicate check; a later remove(MediaObject) drops only the first occurrence.
	 */
	public void addUnchek(final MediaObject mediaObject) {
        synchronized (this.mediaList) {
            this.mediaList.add(mediaObject);
        }
    }
    
    public void remove(final MediaObject mediaObject) {
        synchronized (this.mediaList) {
            this.mediaList.remove(mediaObject);
        }
    }

    /**
     * LinkedList lookup by index, linear in position; out-of-range positions throw
     * IndexOutOfBoundsException.
     */
    public MediaObject get(int position) {
        return this.mediaList.get(position);
    }

    public boolean isSelected(MediaObject mediaObject) {
        return this.mediaList.contains(mediaObject);
    }
    
    /**
     * Returns the live list itself. The lock covers only the return, so it does not cover any
     * iteration the caller does afterwards.
     */
    public LinkedList<MediaObject> getMediaList() {
        synchronized (this.mediaList) {
            return this.mediaList;
        }
    }

    @SuppressWarnings("unchecked")
    public LinkedList<MediaObject> getCloneMediaList() {
        synchronized (this.mediaList) {
            return (LinkedList<MediaObject>) this.mediaList.clone();
        }
    }
    
    /**
     * Flattens the selection: items are kept as they are, sets are expanded into all their items,
     * and other kinds are dropped. An item selected on its own and also inside a selected album
     * appears twice.
     */
    public LinkedList<MediaObject> getTotalItemList() {
        LinkedList<MediaObject> ret = new LinkedList<MediaObject>();
        synchronized(mediaList) {
            for (int i = 0; i < mediaList.size(); i++) {
                if (mediaList.get(i) instanceof MediaItem) {
                    ret.add(mediaList.get(i));
                } else if (mediaList.get(i) instanceof MediaSet) {
                    ret.addAll(((MediaSet) mediaList.get(i)).getMediaItem(0, ((MediaSet) mediaList.get(i)).getMediaItemCount()));
                }
            }
        }
        return ret;
    }
    
    /**
     * The record is built before the duplicate scan, but it is added only when no existing entry's
     * media equals mediaObject, so each object has at most one record.
     */
    public void addShareProperty(final MediaObject mediaObject) {
        ShareProperty p = new ShareProperty();
        p.media = mediaObject;
        	synchronized(this.mShare) {
	        for (int i = 0; i < this.mShare.size(); i++) {
	            try {
	                ShareProperty property = this.mShare.get(i);
	                if (property != null && property.media != null) {
	                    if (!property.media.equals((Object) mediaObject)) {
	                        continue;
	                    }
	                    return;
	                }
	            } catch (ArrayIndexOutOfBoundsException aie) {
                    aie.printStackTrace();
                }
	        }
        }
        // For merge and cluster albums the flags are aggregated over every item: one video, image,
        // sound-scene or golf item is enough to set the album's flag.
        if (mediaObject instanceof LocalMergeAlbum) {	        	
            int count = ((LocalMergeAlbum) (mediaObject)).getMediaItemCount();
            ArrayList<MediaItem> list1 = ((LocalMergeAlbum) (mediaObject)).getMediaItem(0, count);
            for(MediaItem mediaItem : list1) {
                if(mediaItem instanceof LocalVideo) {
                    p.mIsContainsVideo = true;
                } else if (mediaItem instanceof LocalImage) {
                    p.mIsContainsImage = true;
                }
                if(mediaItem instanceof LocalImage && ((LocalImage) mediaItem).hasAttribute(MediaItem.ATTR_SOUND_SCENE)) {
                   p.mIsContainsSoundShotImage = true;
                }
                if(mediaItem instanceof MediaItem && mediaItem.isGolf()) {
                   p.mIsContainsGolfShotImage = true;
                 }
                // mNoForward is true when bit 4 is set in the item's supported-operations mask.
                // Share support is cleared when that bit is absent, or when the item is broken and
                // is not DRM with the bit set. A broken non-DRM item with the bit clears it; a
                // broken DRM item with the bit leaves it true.
                long SUPPORT_SHARE = mediaItem.getSupportedOperations() & 4L;
	              boolean mNoForward = SUPPORT_SHARE > 0 ? true : false;
	              boolean isDrmForDRM = false;
	              if(mediaItem.isDrm()) {
	                  if(mNoForward)
	                      isDrmForDRM = true;
	              }
	              if((mediaItem.isBroken() && !isDrmForDRM ) || !mNoForward)
                     p.mIsSupportShare = false;
      	    }
        } else if (mediaObject instanceof ClusterAlbum) {
        	// Same aggregation as the merge-album branch, but exceptions are caught; flags set
        	// before the failure are kept and the record is still added below.
        	try {
        		int count = ((ClusterAlbum) (mediaObject)).getMediaItemCount();
	            ArrayList<MediaItem> list1 = ((ClusterAlbum) (mediaObject)).getMediaItem(0, count);
	            for(MediaItem mediaItem : list1) {
	                if(mediaItem instanceof LocalVideo) {
	                    p.mIsContainsVideo = true;
	                } else if (mediaItem instanceof LocalImage) {
	                    p.mIsContainsImage = true;
	                }
	                if(mediaItem instanceof LocalImage && ((LocalImage) mediaItem).hasAttribute(MediaItem.ATTR_SOUND_SCENE)) {
	                   p.mIsContainsSoundShotImage = true;
	                }
	                if(mediaItem instanceof MediaItem && mediaItem.isGolf()) {
	                   p.mIsContainsGolfShotImage = true;
	                 }
	                long SUPPORT_SHARE = mediaItem.getSupportedOperations() & 4L;
		              boolean mNoForward = SUPPORT_SHARE > 0 ? true : false;
		              boolean isDrmForDRM = false;
		              if(mediaItem.isDrm()) {
		                  if(mNoForward)
		                      isDrmForDRM = true;
		              }
		              if((mediaItem.isBroken() && !isDrmForDRM ) || !mNoForward)
	                     p.mIsSupportShare = false;
	      	    }
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
        } else {
        	// Single objects get type flags only; their share support is not checked here and
        	// stays true unless the NearbyDevice check below clears it.
        	if (mediaObject instanceof LocalVideo) {
                p.mIsContainsVideo = true;
            } else if (mediaObject instanceof LocalImage) {
                p.mIsContainsImage = true;
            }
            if (mediaObject instanceof LocalImage && ((LocalImage) mediaObject).hasAttribute(MediaItem.ATTR_SOUND_SCENE)) {
                p.mIsContainsSoundShotImage = true;
            }	          
            if (mediaObject instanceof MediaItem && ((MediaItem)mediaObject).isGolf()) {
                p.mIsContainsGolfShotImage = true;
            }	          
        }
		// Applies after every branch, so a NearbyDevice always gets a record with share support
		// false.
		if(mediaObject instanceof NearbyDevice) {
            p.mIsSupportShare = false;
        }
        synchronized(this.mShare) {
	        this.mShare.add(p);
        }
	}
    
    /**
     * Scans a clone so it can search without holding the lock, then removes the first matching
     * record under the lock. Entries with null media are skipped.
     */
    public void removeShareProperty(final MediaObject mediaObject) {
    	try {
            @SuppressWarnings("unchecked")
            ArrayList<ShareProperty> list = (ArrayList<ShareProperty>) (this.mShare)
                    .clone();
    	        for (ShareProperty s : list) {
    	            if (s.media == null || !s.media.equals((Object) mediaObject)) {
    	                continue;
    	            }
             synchronized(this.mShare) {
                this.mShare.remove(s);
             }
             return;
    	        }
    	} catch(ArrayIndexOutOfBoundsException e) {
    	    Log.e(TAG, "ArrayIndexOutOfBoundsException at removeShareProperty");
    	}
    }
    
    /**
     * Locks the caller's list while removing each object's record.
     */
    public void removeShareProperty(final List<? extends MediaObject> mediaObjectList) {
        if (mediaObjectList != null) {
            synchronized(mediaObjectList) {
                for (MediaObject mediaObject : mediaObjectList) {
	                removeShareProperty(mediaObject);
	            }
            }
            return;
        }
    }
    
    /**
     * Any-match scan under the mShare lock; the flag queries below use the same pattern for their
     * own flags.
     */
    public boolean isVideoPresentInSelectedItems() {
        synchronized(this.mShare) {
            for (int i =0; i < this.mShare.size(); i++) {
                ShareProperty s = this.mShare.get(i);
                if (s != null && s.mIsContainsVideo) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean containsPicasa() {
        synchronized(this.mShare) {
            for (int i =0; i < this.mShare.size(); i++) {
                ShareProperty s = this.mShare.get(i);
                if (s != null && s.mIsContainsPicasa) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean containsDropboxItems() {
        synchronized(this.mShare) {
            for (int i =0; i < this.mShare.size(); i++) {
                ShareProperty s = this.mShare.get(i);
                if (s != null && s.mIsContainsDropbaxItems) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public boolean containsSNS() {
        synchronized(this.mShare) {
            for (int i =0; i < this.mShare.size(); i++) {
                ShareProperty s = this.mShare.get(i);
                if (s != null && s.mIsContainsSNS) {
                    return true;
                }
            }
        }
        return false;
    }
    public boolean containsDropboxVideos() {
        synchronized(this.mShare) {
            for (int i =0; i < this.mShare.size(); i++) {
                ShareProperty s = this.mShare.get(i);
                if (s != null && s.mIsContainsDropboxVideo) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isImagePresentInSelectedItems() {
        synchronized(this.mShare) {
            for (int i =0; i < this.mShare.size(); i++) {
                ShareProperty s = this.mShare.get(i);
                if (s != null && s.mIsContainsImage) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isSoundShotImagePresentInSelectedItems() {
	    synchronized(this.mShare) {
	         for (int i =0; i < this.mShare.size(); i++) {
	             ShareProperty s = this.mShare.get(i);
	             if (s != null && s.mIsContainsSoundShotImage) {
	                 return true;
	             }
	         }
	     }
     return false;
   }
    
    public boolean isGolfShotImagePresentInSelectedItems() {
	    synchronized(this.mShare) {
	         for (int i =0; i < this.mShare.size(); i++) {
	             ShareProperty s = this.mShare.get(i);
	             if (s != null && s.mIsContainsGolfShotImage) {
	                 return true;
	             }
	         }
	     }
     return false;
   }
    
    public boolean containsLocal() {
        synchronized(this.mShare) {
            for (int i =0; i < this.mShare.size(); i++) {
                ShareProperty s = this.mShare.get(i);
                if (s != null && s.mIsContainsLocal) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every entry is cast to MediaItem, so a selected MediaSet would throw ClassCastException. An
     * empty selection gives false; otherwise it is true only if each MIME type contains "jpeg".
     */
    public boolean isOnlyJpegSelected() {
        if(!this.mediaList.isEmpty()){
            for (MediaObject object : this.mediaList) {
                if(!((MediaItem) object).getMimeType().contains("jpeg")) {
                    return false;
                }
            }
            return true;
        }else{
            return false;
        }
    }

    /**
     * Same MediaItem cast as above; an empty selection gives false.
     */
    public boolean isAnyBrokenImageSelected() {
        if(!this.mediaList.isEmpty()){
            for (MediaObject object : this.mediaList) {
                if(((MediaItem) object).isBroken())  {
                    return true;
                }
            }
            return false;
        }else{
            return false;
        }
    }
    
    /**
     * True when mShare is empty; a single record with share support cleared makes the whole
     * selection false.
     */
    public boolean isSupportShare() {
	    synchronized(this.mShare) {
	        for (int i =0; i < this.mShare.size(); i++) {
	            ShareProperty s = this.mShare.get(i);
	            if (s != null && s.mIsSupportShare == false) {
	                return false;
	            }
	        }
	    }
        return true;
    }
    
    public void setCurrentIndex(int index) {
        this.mCurrentIndex = index;
    }

    public int getCurrentIndex() {
        return this.mCurrentIndex;
    }
    
    /**
     * Per-selection summary built by addShareProperty. mIsSupportShare starts true and can only be
     * cleared; the other flags start false.
     */
    static class ShareProperty {
        MediaObject media;
        boolean mIsContainsVideo;
        boolean mIsContainsImage;
        boolean mIsContainsSoundShotImage;
        boolean mIsContainsGolfShotImage;
        boolean mIsContainsLocal;
        boolean mIsContainsPicasa;
        boolean mIsContainsSNS;
        boolean mIsContainsDropbaxItems;
        boolean mIsSupportShare = true;
        boolean mIsContainsDropboxVideo;
    }  
    
    /**
     * Looks up the count by bucket id; a null set or a missing entry gives 0. Either way the
     * result is also stored as the current media-set count.
     */
    public int getSelectedCount(final MediaSet mediaSet) {
        /*  mSelectedCounter keeps track of count of media items selected. */
        int mSelectedCounter = 0;
        if (mediaSet != null) {
            Integer mMapCount = mSelectedCountMap.get(mediaSet.getBucketId());
            if(mMapCount != null) {
                mSelectedCounter = mMapCount;
            } else {
                mSelectedCounter = 0;
            }
        }
        setCurrentMediaSetSelectedCount(mSelectedCounter);
        return mSelectedCounter;
    }

    /**
     * Adds to the stored count, starting from 0 when the bucket has no entry: a stored 3 plus 2
     * becomes 5.
     */
    public void addSelectedCount(final MediaSet mediaSet, final int count) {
        /*
         * Add to selected count-map based on BucketId of the MediaSet.
         */
        if (mediaSet != null) {
            int itemsCnt = getSelectedCount(mediaSet);
            mSelectedCountMap.put(mediaSet.getBucketId(),
                    itemsCnt + count);
        }
    }
    
    /**
     * Clamps at zero: a stored 3 minus 5 is stored as 0.
     */
    public void removeSelectedCount(final MediaSet mediaSet, final int count) {
        if (mediaSet != null) {
        	int itemsCnt = getSelectedCount(mediaSet);
            int remainCnt = itemsCnt - count;
            mSelectedCountMap.put(mediaSet.getBucketId(), (remainCnt > 0 ? remainCnt : 0));
        }
    }
    
    /* Set Selected Count */
    public void setSelectedCount(final MediaSet mediaSet, final int selectedCount) {
        /*
         * Set selected count-map entry based on BucketId of the MediaSet.
         */
        if (mediaSet != null) {
            // Overwrites the entry without clamping or reading the old value.
            mSelectedCountMap.put(mediaSet.getBucketId(), selectedCount);
        }
    }
    
    /* Clears the hashmap. */
    public void clearSelectedCount() {
        mSelectedCountMap.clear();
    }
    
    public HashMap<Integer, Integer> getSelectedCountMap() {
        return mSelectedCountMap;
    }
    
    /**
     * Adds to the existing value or to 0. A negative selectedCount is not clamped here, unlike
     * removeSelectedCount, and the current media-set count is not updated.
     */
    public void updateSelectedCountEntry(final int bucketId, final int selectedCount) {
        int alreadyExistingValue = 0;
        if(mSelectedCountMap.containsKey(bucketId)){
            alreadyExistingValue =  mSelectedCountMap.get(bucketId);
        }
        mSelectedCountMap.put(bucketId, (alreadyExistingValue+selectedCount));
    }
    
    /**
     * Merges by summing per bucket: {7:2} merged with {7:3, 9:1} becomes {7:5, 9:1}.
     */
    public void updateSelectedCountMapFromAnotherMap(final HashMap<Integer, Integer> anotherMap) {
        for (Map.Entry<Integer, Integer> entry : anotherMap.entrySet()){
            final int bucketId = entry.getKey();
            final int selectedValue = entry.getValue();
            updateSelectedCountEntry(bucketId, selectedValue);
        }
    }
    
    public void setCurrentMediaSetSelectedCount(final int currentCount) {
        mCurrentMediaSetSelectedCount = currentCount;
    }
    
    /**
     * Returns the value last set directly or by getSelectedCount.
     */
    public int getCurrentMediaSetSelectedCount() {
        return mCurrentMediaSetSelectedCount;
    }
 }
