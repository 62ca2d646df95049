/*
 * Turns per-view layout tables from DimensionConfig into sizes for a GL scene, giving most spacing
 * and size values both in window pixels and in world units. A host gets the shared instance with
 * getInstance, then calls setDimensionUtil with the world and window sizes. That call reads the
 * current orientation and fixes the two conversion ratios that every world-unit getter multiplies
 * by. Mode-based getters clamp the mode and pick the portrait or landscape row of a spec array, so
 * one table serves both orientations. Item-count methods combine several getters to work out how
 * many thumbnails fit across or down the window or a split-album panel.
 */
package com.sec.samsung.collage.util;

import android.content.Context;
import android.content.res.Configuration;

import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.samsung.collage.view.DimensionConfig;

/**
 * One object holds all state. Every getter reads fields set by the constructor or by the last
 * setDimensionUtil call, so results change only when setDimensionUtil runs again.
 */
public class DimensionUtil {
    
    /**
     * Kept for calcParameters, which reads the orientation from its resources on each
     * setDimensionUtil call.
     */
    private Context mContext = null;  
    /**
     * These tables are fetched once in the constructor and never replaced, so every later getter
     * reads these same objects.
     */
    private DimensionConfig.ScreenDimension mScreenDimension = null;
    private DimensionConfig.AlbumViewDimension mAlbumViewDimension = null;
    private DimensionConfig.ThumbnailViewDimension mThumbnailViewDimension = null;
    private DimensionConfig.DetailViewDimension mDetailViewDimension = null;
    /**
     * Hold the end-affordance row degree tables read by the two row-degree getters near the end of
     * the class.
     */
    private DimensionConfig.AlbumViewVI mAlbumViewVI = null;
    private DimensionConfig.ThumbnailViewVI mThumbnailViewVI = null;
    private DimensionConfig.Hovering mHovering = null;
    
    /**
     * True when the configuration reported landscape at the last setDimensionUtil, and false until
     * then. Every mode index and the action bar height choose their value by it.
     */
    protected boolean mbLandscape = false;
    
    /**
     * Window size in pixels as passed to setDimensionUtil, zero until that call. The item-count
     * methods divide what is left of these after padding.
     */
    private int mWinWidth;
    private int mWinHeight;
    /**
     * World size, which setDimensionUtil requires to be non-zero in both axes.
     */
    private float mGlWidth;
    private float mGlHeight;
    
    /**
     * World units per window pixel and its inverse, both derived from widths only. Heights play no
     * part, so the same factor also scales vertical values. Both stay zero until setDimensionUtil
     * runs, so every float getter returns zero before then.
     */
    private float mWin2GlRatio;
    private float mGl2WinRatio;
    
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built object to other
     * threads.
     */
    private static volatile DimensionUtil mInstance = null;

	
	/**
	 * Public, so callers can also build separate instances that share no state with getInstance.
	 * Such an instance also needs setDimensionUtil before its world-unit getters give non-zero
	 * values.
	 */
	public DimensionUtil(Context ctx) {
		mContext = ctx;		
		
		// Each table is fetched from the context once and kept for the life of this instance. Only
		// mbLandscape and the sizes change later.
		mScreenDimension = DimensionConfig.ScreenDimension.get(ctx);
		mAlbumViewDimension = DimensionConfig.AlbumViewDimension.get(ctx);
		mThumbnailViewDimension = DimensionConfig.ThumbnailViewDimension.get(ctx);
		mDetailViewDimension = DimensionConfig.DetailViewDimension.get(ctx);
		mAlbumViewVI = DimensionConfig.AlbumViewVI.get(ctx);
		mThumbnailViewVI = DimensionConfig.ThumbnailViewVI.get(ctx);
		mHovering = DimensionConfig.Hovering.get(ctx);
	}

    /**
     * Builds the shared instance from ctx on the first call only. Later calls ignore ctx and
     * return the same object, with whatever sizes the last setDimensionUtil gave it.
     */
    public static DimensionUtil getInstance(Context ctx) {
    	// The unlocked check skips the lock once the instance exists. The second check inside the
    	// lock stops two threads that both saw null from each building an instance.
    	if(mInstance == null)	        
	        synchronized(DimensionUtil.class) {
		        if (mInstance == null) {
		        	mInstance = new DimensionUtil(ctx);		       
		        }
	        }
    	return mInstance;
    }
 
    /**
     * Recomputes the orientation and ratios from the fields stored just before. It must run after
     * the sizes are stored, which is why setDimensionUtil calls it last.
     */
    private void calcParameters() {
    	
    	Configuration config = mContext.getResources().getConfiguration();
    	// Any orientation other than landscape, including undefined, counts as portrait.
    	if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		mbLandscape = true;
    	} else {
    		mbLandscape = false;
    	}
    	// Example: glWidth 2.0 and winWidth 720 give 2.0/720 ≈ 0.002778 world units per pixel and
    	// 720/2.0 = 360 pixels per world unit. mGlWidth is a float, so both divisions run in float
    	// rather than integer arithmetic.
    	this.mWin2GlRatio = this.mGlWidth / this.mWinWidth;
    	this.mGl2WinRatio = this.mWinWidth / this.mGlWidth;
    }

    /**
     * Must be called before any world-unit getter, and again whenever the surface size or
     * orientation changes, since orientation is read only here through calcParameters.
     */
    public void setDimensionUtil(float glWidth, float glHeight, int winWidth, int winHeight) {
    	// Only the world sizes are checked; window sizes are stored as given.
    	if((glWidth == 0) || (glHeight == 0)) {
    		// The exception carries no message. The stored fields keep their previous values
    		// because the check comes before any assignment.
    		throw new IllegalArgumentException();
    	}
    	
    	this.mGlWidth = glWidth;
    	this.mGlHeight = glHeight;
    	this.mWinWidth = winWidth;
    	this.mWinHeight = winHeight;
    	// Called last so the ratios use the new sizes; calling it earlier would leave ratios from
    	// the previous sizes.
    	this.calcParameters();
    }
    
    /**
     * Maps a mode to a row of mAlbumViewSpec. The mode is clamped to 0..album_view_mode_count-1,
     * then portrait uses the even index 2*mode and landscape the odd index after it. Example: mode
     * 5 with a count of 3 clamps to 2, giving index 4 in portrait and 5 in landscape; mode -1
     * gives 0 or 1. The spec array must therefore hold two entries per mode.
     */
    private int getAlbumViewDimensionIndex(int mode) {
		if (mode <= 0) {
			mode = 0;
		} else if (mode > mAlbumViewDimension.album_view_mode_count - 1) {
			mode = mAlbumViewDimension.album_view_mode_count - 1;
		}
		
		return (mbLandscape) ? (mode * 2 + 1) : (mode * 2);
	}
    
    /**
     * Same clamping and even/odd layout as the album index, bounded by thumbnail_view_mode_count.
     */
    private int getThumbnailViewDimensionIndex(int mode) {
		if (mode <= 0) {
			mode = 0;
		} else if (mode > mThumbnailViewDimension.thumbnail_view_mode_count - 1) {
			mode = mThumbnailViewDimension.thumbnail_view_mode_count - 1;
		}
		
		return (mbLandscape) ? (mode * 2 + 1) : (mode * 2);
	}
    
    /**
     * Bounded by the split-album mode count instead, but it indexes the same mThumbnailViewSpec
     * array as the plain thumbnail index.
     */
    private int getThumbnailViewSplitAlbumDimensionIndex(int mode) {
    	if (mode <= 0) {
			mode = 0;
		} else if (mode > mThumbnailViewDimension.thumbnail_view_split_album_mode_count - 1) {
			mode = mThumbnailViewDimension.thumbnail_view_split_album_mode_count - 1;
		}
		
		return (mbLandscape) ? (mode * 2 + 1) : (mode * 2);
    }
    
    /**
     * Bounded by the new-album mode count; it also indexes mThumbnailViewSpec.
     */
    private int getThumbnailViewNewAlbumDimensionIndex(int mode) {
    	if (mode <= 0) {
			mode = 0;
		} else if (mode > mThumbnailViewDimension.thumbnail_view_new_album_mode_count - 1) {
			mode = mThumbnailViewDimension.thumbnail_view_new_album_mode_count - 1;
		}
		
		return (mbLandscape) ? (mode * 2 + 1) : (mode * 2);
    }
    
    /**
     * Same scheme for mDetailViewSpec, bounded by detail_view_mode_count.
     */
    private int getDetailViewDimensionIndex(int mode) {
    	if (mode <= 0) {
			mode = 0;
		} else if (mode > mDetailViewDimension.detail_view_mode_count - 1) {
			mode = mDetailViewDimension.detail_view_mode_count - 1;
		}
		
		return (mbLandscape) ? (mode * 2 + 1) : (mode * 2);
    }

	/**
	 * Returns the ratio last set by setDimensionUtil, or zero before that call.
	 */
	public float getWin2WorldRatio() {
		return mWin2GlRatio;
	}

	public float getWorld2WinRatio() {
		return mGl2WinRatio;
	}

	/**
	 * The Pixel getters return the stored window size; the unsuffixed ones return the world size.
	 */
	public int getScreenWidthPixel() {
		
		return this.mWinWidth;
	}
	
	/**
	 * World-unit width as given to setDimensionUtil; it is the numerator of mWin2GlRatio.
	 */
	public float getScreenWidth() {		
		return this.mGlWidth;
	}
	
	public int getScreenHeightPixel() {
		return this.mWinHeight;
	}
	
	public float getScreenHeight() {
		return this.mGlHeight;
	}
	
	/**
	 * Picks the landscape or portrait value by the orientation read at the last setDimensionUtil.
	 */
	public int getActionBarHeightPixel() {
	
		return this.mbLandscape
			? this.mScreenDimension.actionbar_height_l
			: this.mScreenDimension.actionbar_height_p;
	}
	
	/**
	 * Example: a 96-pixel action bar with a ratio of 0.002778 gives about 0.267 world units.
	 */
	public float getActionBarHeight() {
		return this.getActionBarHeightPixel() * this.mWin2GlRatio;
	}
	
	/**
	 * Density values come straight from the screen table and do not depend on setDimensionUtil.
	 */
	public float getScreenDensity() {
		return this.mScreenDimension.density;
	}
	
	public int getScreenDensityDpi() {
		return this.mScreenDimension.densityDpi;
	}
	
	public int getAlbumViewAlbumFontColor() {
		
		return this.mAlbumViewDimension.album_view_album_font_color;
	}
	
	public int getAlbumViewAlbumFontSize() {
		
		return this.mAlbumViewDimension.album_view_album_font_size;
	}
	
	/**
	 * Default mode and mode count are returned as stored. The count also bounds
	 * getAlbumViewDimensionIndex.
	 */
	public int getAlbumViewDefaultMode() {
		
		return this.mAlbumViewDimension.album_view_default_mode;
	}
	
	public int getAlbumViewModeCount() {
		
		return this.mAlbumViewDimension.album_view_mode_count;
	}
	
	/**
	 * Counts whole thumbnails across the window. One trailing gap is added back because n items
	 * need only n-1 gaps between them. Example: width 720, paddings 10 and 10, gap 8 and thumbnail
	 * 170 give (720-20+8)/(170+8) = 708/178 = 3.
	 */
	public int getAlbumViewColumnItemCount(int mode) {
		
		int nCount = (this.mWinWidth) - (this.getAlbumViewLeftPaddingPixel(mode) + this.getAlbumViewRightPaddingPixel(mode))
				+ this.getAlbumViewHorizontalGapPixel(mode);
		nCount /= this.getAlbumViewThumbnailWidthPixel(mode) + this.getAlbumViewHorizontalGapPixel(mode);
		// Never reports zero columns, even when the thumbnail is wider than the space left.
		if( nCount == 0)
			nCount = 1;
		return nCount;
	}
	
	/**
	 * Works like the column count but adds one more row after the integer division, so a row only
	 * partly in view is counted. Example: height 1000, paddings 50 and 50, gap 10 and thumbnail
	 * 200 give (1000-100+10)/210 = 4, plus one = 5.
	 */
	public int getAlbumViewRowItemCount(int mode) {
		
		int nCount = (this.mWinHeight) - (this.getAlbumViewTopPaddingPixel(mode) + this.getAlbumViewBottomPaddingPixel(mode))
				+ this.getAlbumViewVerticalGapPixel(mode);
		return nCount / (this.getAlbumViewThumbnailHeightPixel(mode) + this.getAlbumViewVerticalGapPixel(mode))
				+ 1;
	}
	
	/**
	 * Each album spec getter reads one field of the row chosen by getAlbumViewDimensionIndex, so
	 * mode clamping and orientation apply the same way to all of them.
	 */
	public int getAlbumViewLeftPaddingPixel(int mode) {
		
		return this.mAlbumViewDimension.mAlbumViewSpec[this.getAlbumViewDimensionIndex(mode)].hpadding_left;
	}
	
	public int getAlbumViewRightPaddingPixel(int mode) {
		
		return this.mAlbumViewDimension.mAlbumViewSpec[this.getAlbumViewDimensionIndex(mode)].hpadding_right;
	}
	
	/**
	 * Each world-unit getter multiplies its pixel getter by mWin2GlRatio. It therefore returns
	 * zero before setDimensionUtil, and it follows the width ratio even for vertical values.
	 */
	public float getAlbumViewLeftPadding(int mode) {
		
		return this.getAlbumViewLeftPaddingPixel(mode) * this.mWin2GlRatio;
	}

	public int getAlbumViewTopPaddingPixel(int mode) {
		
		return this.mAlbumViewDimension.mAlbumViewSpec[this.getAlbumViewDimensionIndex(mode)].vpadding_top;
	}
	
	public float getAlbumViewTopPadding(int mode) {
		
		return this.getAlbumViewTopPaddingPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getAlbumViewBottomPaddingPixel(int mode) {
		
		return this.mAlbumViewDimension.mAlbumViewSpec[this.getAlbumViewDimensionIndex(mode)].vpadding_bottom;
	}
	
	public float getAlbumViewBottomPadding(int mode) {
		
		return this.getAlbumViewBottomPaddingPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getAlbumViewHorizontalGapPixel(int mode) {
		
		return this.mAlbumViewDimension.mAlbumViewSpec[this.getAlbumViewDimensionIndex(mode)].hgap;
	}
	
	public float getAlbumViewHorizontalGap(int mode) {
		
		return this.getAlbumViewHorizontalGapPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getAlbumViewVerticalGapPixel(int mode) {
		
		return this.mAlbumViewDimension.mAlbumViewSpec[this.getAlbumViewDimensionIndex(mode)].vgap;
	}
	
	public float getAlbumViewVerticalGap(int mode) {
		
		return this.getAlbumViewVerticalGapPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getAlbumViewThumbnailWidthPixel(int mode) {
		
		return this.mAlbumViewDimension.mAlbumViewSpec[this.getAlbumViewDimensionIndex(mode)].thumbnail_width;
	}
	
	public float getAlbumViewThumbnailWidth(int mode) {
		
		return this.getAlbumViewThumbnailWidthPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getAlbumViewThumbnailHeightPixel(int mode) {
		
		return this.mAlbumViewDimension.mAlbumViewSpec[this.getAlbumViewDimensionIndex(mode)].thumbnail_height;
	}
	
	public float getAlbumViewThumbnailHeight(int mode) {

		return this.getAlbumViewThumbnailHeightPixel(mode) * this.mWin2GlRatio;
	}
	
	/**
	 * Offsets and size of the name text box come from the same album spec row as the thumbnail
	 * sizes.
	 */
	public int getAlbumViewNameTextboxXOffsetPixel(int mode) {
		
		return this.mAlbumViewDimension.mAlbumViewSpec[this.getAlbumViewDimensionIndex(mode)].name_textbox_hoffset;
	}
	
	public float getAlbumViewNameTextboxXOffset(int mode) {
		
		return this.getAlbumViewNameTextboxXOffsetPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getAlbumViewNameTextboxYOffsetPixel(int mode) {
		
		return this.mAlbumViewDimension.mAlbumViewSpec[this.getAlbumViewDimensionIndex(mode)].name_textbox_voffset;
	}
	
	public float getAlbumViewNameTextboxYOffset(int mode) {
		
		return this.getAlbumViewNameTextboxYOffsetPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getAlbumViewNameTextboxWidthPixel(int mode) {
		
		return this.mAlbumViewDimension.mAlbumViewSpec[this.getAlbumViewDimensionIndex(mode)].name_textbox_width;
	}
	
	public float getAlbumViewNameTextboxWidth(int mode) {
		
		return this.getAlbumViewNameTextboxWidthPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getAlbumViewNameTextboxHeightPixel(int mode) {
		
		return this.mAlbumViewDimension.mAlbumViewSpec[this.getAlbumViewDimensionIndex(mode)].name_textbox_height;
	}
	
	public float getAlbumViewNameTextboxHeight(int mode) {
		
		return this.getAlbumViewNameTextboxHeightPixel(mode) * this.mWin2GlRatio;
	}
	
	/**
	 * Plain reads of thumbnail view settings that take no mode.
	 */
	public int getThumbnailViewDefaultMode() {
		return this.mThumbnailViewDimension.thumbnail_view_default_mode;
	}
	
	/**
	 * The split show and hide counts are stored values; no index calculation in this class uses
	 * them.
	 */
	public int getThumbnailViewShowSplitModeCount(){
		return this.mThumbnailViewDimension.thumbnail_view_show_split_mode_count;
	}
	
	public int getThumbnailViewHideSplitModeCount(){
		return this.mThumbnailViewDimension.thumbnail_view_hide_split_mode_count;
	}
	
	public int getThumbnailViewModeCount() {
		return this.mThumbnailViewDimension.thumbnail_view_mode_count;
	}
	
	
	/**
	 * Counts thumbnail columns the same way as the album view, using the thumbnail spec row for
	 * mode. In multi-window, as reported by GalleryUtils.isMultiWindow, the result is adjusted
	 * twice: one column is dropped when enableStrip is false, and then the leftover width can add
	 * one back.
	 */
	public int getThumbnailViewColumnItemCount(int mode, boolean enableStrip) {
		
		int nCount = this.mWinWidth + (this.getThumbnailViewHorizontalGapPixel(mode)) - (this.getThumbnailViewLeftPaddingPixel(mode) + this.getThumbnailViewRightPaddingPixel(mode));
				
		int count = nCount / (this.getThumbnailViewThumbnailWidthPixel(mode) + this.getThumbnailViewHorizontalGapPixel(mode));
		if( GalleryUtils.isMultiWindow()) {
			// Outside multi-window, enableStrip has no effect.
			if(enableStrip == false){
				count = count - 1;
			}

			// a leftover of at least a third of a thumbnail still counts as a column
			int value = nCount % (this.getThumbnailViewThumbnailWidthPixel(mode) + this.getThumbnailViewHorizontalGapPixel(mode));
			if((value) >=( this.getThumbnailViewThumbnailWidthPixel(mode)/3)){
				count = count + 1;
			}
		}
		// Guards against zero columns, including when the multi-window drop takes a single column
		// to zero and the leftover test does not add it back.
		if(count == 0)
			count = 1;
		return count;
	}
	
	/**
	 * Same formula as the album row count, with the extra partial row, using the thumbnail spec
	 * row for mode.
	 */
	public int getThumbnailViewRowItemCount(int mode) {
		
		int nCount = (this.mWinHeight) - (this.getThumbnailViewTopPaddingPixel(mode) + this.getThumbnailViewBottomPaddingPixel(mode))
				+ this.getThumbnailViewVerticalGapPixel(mode);
		return nCount / (this.getThumbnailViewThumbnailHeightPixel(mode) + this.getThumbnailViewVerticalGapPixel(mode))
				+ 1;
	}
	
	/**
	 * Thumbnail spec getters use getThumbnailViewDimensionIndex, so the mode is bounded by
	 * thumbnail_view_mode_count.
	 */
	public int getThumbnailViewLeftPaddingPixel(int mode) {
		
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewDimensionIndex(mode)].thumbnail_view_hpadding_left;
	}
	public int getThumbnailViewRightPaddingPixel(int mode) {
		
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewDimensionIndex(mode)].thumbnail_view_hpadding_right;
	}
	
	public float getThumbnailViewLeftPadding(int mode) {
		
		return this.getThumbnailViewLeftPaddingPixel(mode) * this.mWin2GlRatio;
	}
	
	public float getThumbnailViewRightPadding(int mode) {
		
		return this.getThumbnailViewRightPaddingPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getThumbnailViewHorizontalGapPixel(int mode) {
		
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewDimensionIndex(mode)].thumbnail_view_hgap;
	}
	
	public float getThumbnailViewHorizontalGap(int mode) {
		
		return this.getThumbnailViewHorizontalGapPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getThumbnailViewTopPaddingPixel(int mode) {
		
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewDimensionIndex(mode)].thumbnail_view_vpadding_top;
	}
	
	public float getThumbnailViewTopPadding(int mode) {
		
		return this.getThumbnailViewTopPaddingPixel(mode) * this.mWin2GlRatio;
	}

	public int getThumbnailViewBottomPaddingPixel(int mode) {
		
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewDimensionIndex(mode)].thumbnail_view_vpadding_bottom;
	}

	public float getThumbnailViewBottomPadding(int mode) {
		
		return this.getThumbnailViewBottomPaddingPixel(mode) * this.mWin2GlRatio;
	}
	

	public int getThumbnailViewVerticalGapPixel(int mode) {
		
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewDimensionIndex(mode)].thumbnail_view_vgap;
	}
	
	public float getThumbnailViewVerticalGap(int mode) {
		
		return this.getThumbnailViewVerticalGapPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getThumbnailViewThumbnailWidthPixel(int mode) {
		
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewDimensionIndex(mode)].thumbnail_view_thumbnail_width;
	}
	
	public float getThumbnailViewThumbnailWidth(int mode) {
		
		return this.getThumbnailViewThumbnailWidthPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getThumbnailViewThumbnailHeightPixel(int mode) {
		
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewDimensionIndex(mode)].thumbnail_view_thumbnail_height;
	}
	
	public float getThumbnailViewThumbnailHeight(int mode) {
		
		return this.getThumbnailViewThumbnailHeightPixel(mode) * this.mWin2GlRatio;
	}
	
	/**
	 * These album fields come from the row picked by the plain thumbnail index, not by the
	 * split-album index used by the SplitAlbum getters below. The two can therefore read different
	 * rows for the same mode.
	 */
	public int getThumbnailViewAlbumLeftPaddingPixel(int mode){
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewDimensionIndex(mode)].thumbnail_view_split_album_hpadding_left;
	}
	
	public float getThumbnailViewAlbumLeftPadding(int mode){
		return this.getThumbnailViewAlbumLeftPaddingPixel(mode) * this.mWin2GlRatio;
	}

	public int getThumbnailViewAlbumTopPaddingPixel(int mode){
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewDimensionIndex(mode)].thumbnail_view_split_album_vpadding_top;
	}
	
	public float getThumbnailViewAlbumTopPadding(int mode){
		return this.getThumbnailViewAlbumTopPaddingPixel(mode) * this.mWin2GlRatio;
	}
	public int getThumbnailViewAlbumVerticalGapPixel(int mode) {
		
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewDimensionIndex(mode)].thumbnail_view_split_album_vgap;
	}
	
	public float getThumbnailViewAlbumVerticalGap(int mode) {
		
		return this.getThumbnailViewAlbumVerticalGapPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getThumbnailViewAlbumThumbnailWidthPixel(int mode) {
		
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewDimensionIndex(mode)].thumbnail_view_split_album_thumbnail_width;
	}
	
	public float getThumbnailViewAlbumThumbnailWidth(int mode) {
		
		return this.getThumbnailViewAlbumThumbnailWidthPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getThumbnailViewAlbumThumbnailHeightPixel(int mode) {
		
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewDimensionIndex(mode)].thumbnail_view_split_album_thumbnail_height;
	}
	
	public float getThumbnailViewAlbumThumbnailHeight(int mode) {
		
		return this.getThumbnailViewAlbumThumbnailHeightPixel(mode) * this.mWin2GlRatio;
	}
	
    public int getThumbnailViewAlbumBackgroundWidthPixel(int mode) {
		
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewDimensionIndex(mode)].thumbnail_view_split_album_background_width;
	}
	
	public float getThumbnailViewAlbumBackgroundWidth(int mode) {
		
		return this.getThumbnailViewAlbumBackgroundWidthPixel(mode) * this.mWin2GlRatio;
	}
	
	/**
	 * mode is not used; the height is one value for every mode and orientation.
	 */
	public int getThumbnailViewHorizontalScrollHeightPixel(int mode) {
		
		return this.mThumbnailViewDimension.thumbnail_view_hscroll_height;
	}
	
	public float getThumbnailViewHorizontalScrollHeight(int mode) {
		
		return this.getThumbnailViewHorizontalScrollHeightPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getThumbnailViewSplitAlbumFontColor() {
		
		return this.mThumbnailViewDimension.thumbnail_view_split_album_font_color;
	}
	
	public int getThumbnailViewSplitAlbumSelectedFontColor() {
		
		return this.mThumbnailViewDimension.thumbnail_view_split_album_selected_font_color;
	}
	
	public int getThumbnailViewSplitAlbumFontSize() {
		
		return this.mThumbnailViewDimension.thumbnail_view_split_album_font_size;
	}
	
	/**
	 * Counts split-album thumbnails across the panel background rather than the window, using the
	 * same add-back-one-gap formula as the other column counts. Example: background 300, paddings
	 * 10 and 10, gap 10 and thumbnail 80 give (300-20+10)/90 = 3.
	 */
	public int getThumbnailViewSplitAlbumColumnItemCount(int mode) {
		int nCount = getThumbnailViewSplitAlbumBackgroundWidthPixel(mode) - (getThumbnailViewSplitAlbumLeftPaddingPixel(mode) + getThumbnailViewSplitAlbumRightPaddingPixel(mode))
				+ getThumbnailViewSplitAlbumHorizontalGapPixel(mode);
		
		nCount /= getThumbnailViewSplitAlbumThumbnailWidthPixel(mode) + getThumbnailViewSplitAlbumHorizontalGapPixel(mode);
		// At least one column is always reported.
		if(nCount == 0) {
			nCount = 1;
		}
		return nCount;
	}
	
	/**
	 * Rows inside the split-album background, with one extra row for the part left over. Example:
	 * background height 500, paddings 20 and 20, gap 10 and thumbnail 80 give (500-40+10)/90 = 5,
	 * plus one = 6.
	 */
	public int getThumbnailViewSplitAlbumRowItemCount(int mode) {
		
		int nCount = getThumbnailViewSplitAlbumBackgroundHeightPixel(mode) - (getThumbnailViewSplitAlbumTopPaddingPixel(mode) + getThumbnailViewSplitAlbumBottomPaddingPixel(mode))
				+ getThumbnailViewSplitAlbumVerticalGapPixel(mode);
		
		return  nCount / (getThumbnailViewSplitAlbumThumbnailHeightPixel(mode) + getThumbnailViewSplitAlbumVerticalGapPixel(mode)) + 1;
	}
	
	/**
	 * Split-album getters go through getThumbnailViewSplitAlbumDimensionIndex, bounded by the
	 * split-album mode count, though the array they read is mThumbnailViewSpec.
	 */
	public int getThumbnailViewSplitAlbumLeftPaddingPixel(int mode) {
		
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewSplitAlbumDimensionIndex(mode)].thumbnail_view_split_album_hpadding_left;
	}
	
	public float getThumbnailViewSplitAlbumLeftPadding(int mode) {
		
		return this.getThumbnailViewSplitAlbumLeftPaddingPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getThumbnailViewSplitAlbumRightPaddingPixel(int mode) {
		
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewSplitAlbumDimensionIndex(mode)].thumbnail_view_split_album_hpadding_right;
	}
	
	public float getThumbnailViewSplitAlbumRightPadding(int mode) {
		
		return this.getThumbnailViewSplitAlbumRightPaddingPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getThumbnailViewSplitAlbumHorizontalGapPixel(int mode) {
		
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewSplitAlbumDimensionIndex(mode)].thumbnail_view_split_album_hgap;
	}
	
	public float getThumbnailViewSplitAlbumHorizontalGap(int mode) {
		
		return this.getThumbnailViewSplitAlbumHorizontalGapPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getThumbnailViewSplitAlbumTopPaddingPixel(int mode) {
		
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewSplitAlbumDimensionIndex(mode)].thumbnail_view_split_album_vpadding_top;
	}
	
	public float getThumbnailViewSplitAlbumTopPadding(int mode) {
		
		return this.getThumbnailViewSplitAlbumTopPaddingPixel(mode) * this.mWin2GlRatio;
	}

	public int getThumbnailViewSplitAlbumBottomPaddingPixel(int mode) {
		
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewSplitAlbumDimensionIndex(mode)].thumbnail_view_split_album_vpadding_bottom;
	}

	public float getThumbnailViewSplitAlbumBottomPadding(int mode) {
		
		return this.getThumbnailViewSplitAlbumBottomPaddingPixel(mode) * this.mWin2GlRatio;
	}
	

	public int getThumbnailViewSplitAlbumVerticalGapPixel(int mode) {
		
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewSplitAlbumDimensionIndex(mode)].thumbnail_view_split_album_vgap;
	}
	
	public float getThumbnailViewSplitAlbumVerticalGap(int mode) {
		
		return this.getThumbnailViewSplitAlbumVerticalGapPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getThumbnailViewSplitAlbumThumbnailWidthPixel(int mode) {
		
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewSplitAlbumDimensionIndex(mode)].thumbnail_view_split_album_thumbnail_width;
	}
	
	public float getThumbnailViewSplitAlbumThumbnailWidth(int mode) {
		
		return this.getThumbnailViewSplitAlbumThumbnailWidthPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getThumbnailViewSplitAlbumThumbnailHeightPixel(int mode) {
		
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewSplitAlbumDimensionIndex(mode)].thumbnail_view_split_album_thumbnail_height;
	}
	
	public float getThumbnailViewSplitAlbumThumbnailHeight(int mode) {
		
		return this.getThumbnailViewSplitAlbumThumbnailHeightPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getThumbnailViewSplitAlbumNameTextboxXOffsetPixel(int mode) {
		
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewSplitAlbumDimensionIndex(mode)].thumbnail_view_split_album_name_textbox_hoffset;
	}
	
	public float getThumbnailViewSplitAlbumNameTextboxXOffset(int mode) {
		
		return this.getThumbnailViewSplitAlbumNameTextboxXOffsetPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getThumbnailViewSplitAlbumNameTextboxYOffsetPixel(int mode) {
		
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewSplitAlbumDimensionIndex(mode)].thumbnail_view_split_album_name_textbox_voffset;
	}
	
	public float getThumbnailViewSplitAlbumNameTextboxYOffset(int mode) {
		
		return this.getThumbnailViewSplitAlbumNameTextboxYOffsetPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getThumbnailViewSplitAlbumNameTextboxWidthPixel(int mode) {
		
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewSplitAlbumDimensionIndex(mode)].thumbnail_view_split_album_name_textbox_width;
	}
	
	public float getThumbnailViewSplitAlbumNameTextboxWidth(int mode) {
		
		return this.getThumbnailViewSplitAlbumNameTextboxWidthPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getThumbnailViewSplitAlbumNameTextboxHeightPixel(int mode) {
		
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewSplitAlbumDimensionIndex(mode)].thumbnail_view_split_album_name_textbox_height;
	}
	
	public float getThumbnailViewSplitAlbumNameTextboxHeight(int mode) {
		
		return this.getThumbnailViewSplitAlbumNameTextboxHeightPixel(mode) * this.mWin2GlRatio;
	}
	
	/**
	 * The background size bounds the split-album item counts above.
	 */
	public int getThumbnailViewSplitAlbumBackgroundWidthPixel(int mode) {
		
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewSplitAlbumDimensionIndex(mode)].thumbnail_view_split_album_background_width;
	}
	
	public float getThumbnailViewSplitAlbumBackgroundWidth(int mode) {
		
		return this.getThumbnailViewSplitAlbumBackgroundWidthPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getThumbnailViewSplitAlbumBackgroundHeightPixel(int mode) {
		
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewSplitAlbumDimensionIndex(mode)].thumbnail_view_split_album_background_height;
	}
	
	public float getThumbnailViewSplitAlbumBackgroundHeight(int mode) {
		
		return this.getThumbnailViewSplitAlbumBackgroundHeightPixel(mode) * this.mWin2GlRatio;
	}

	/**
	 * Colours and font sizes are returned as stored and are not scaled by the ratio.
	 */
	public int getThumbnailViewNewAlbumFontColor() {
		
		return this.mThumbnailViewDimension.thumbnail_view_new_album_font_color;
	}
	
	public int getThumbnailViewNewAlbumFontSize() {
		
		return this.mThumbnailViewDimension.thumbnail_view_new_album_font_size;
	}
	
	public int getThumbnailViewNewAlbumSelectCountFontColor() {
		
		return this.mThumbnailViewDimension.thumbnail_view_new_album_select_count_font_color;
	}
	
	public int getThumbnailViewNewAlbumSelectCountFontSize() {
		
		return this.mThumbnailViewDimension.thumbnail_view_new_album_select_count_font_size;
	}
	
	/**
	 * Select-count paddings take no mode; one value serves all modes and orientations.
	 */
	public int getThumbnailViewNewAlbumSelectCountTopPaddingPixel() {
		
		return this.mThumbnailViewDimension.thumbnail_view_new_album_select_count_vpadding_top;
	}
	
	public float getThumbnailViewNewAlbumSelectCountTopPadding() {
		
		return this.getThumbnailViewNewAlbumSelectCountTopPaddingPixel() * this.mWin2GlRatio;
	}
	
	public int getThumbnailViewNewAlbumSelectCountRightPaddingPixel() {
		
		return this.mThumbnailViewDimension.thumbnail_view_new_album_select_count_hpadding_right;
	}
	
	public float getThumbnailViewNewAlbumSelectCountRightPadding() {
		
		return this.getThumbnailViewNewAlbumSelectCountRightPaddingPixel() * this.mWin2GlRatio;
	}
	
	/**
	 * New-album getters use getThumbnailViewNewAlbumDimensionIndex, bounded by the new-album mode
	 * count.
	 */
	public int getThumbnailViewNewAlbumLeftPaddingPixel(int mode) {
		
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewNewAlbumDimensionIndex(mode)].thumbnail_view_new_album_hpadding_left;
	}
	
	public float getThumbnailViewNewAlbumLeftPadding(int mode) {
		
		return this.getThumbnailViewNewAlbumLeftPaddingPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getThumbnailViewNewAlbumTopPaddingPixel(int mode) {
		
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewNewAlbumDimensionIndex(mode)].thumbnail_view_new_album_vpadding_top;
	}
	
	public float getThumbnailViewNewAlbumTopPadding(int mode) {
		
		return this.getThumbnailViewNewAlbumTopPaddingPixel(mode) * this.mWin2GlRatio;
	}

	public int getThumbnailViewNewAlbumBottomPaddingPixel(int mode) {
		
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewNewAlbumDimensionIndex(mode)].thumbnail_view_new_album_vpadding_bottom;
	}

	public float getThumbnailViewNewAlbumBottomPadding(int mode) {
		
		return this.getThumbnailViewNewAlbumBottomPaddingPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getThumbnailViewNewAlbumThumbnailWidthPixel(int mode) {
		
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewNewAlbumDimensionIndex(mode)].thumbnail_view_new_album_thumbnail_width;
	}
	
	public float getThumbnailViewNewAlbumThumbnailWidth(int mode) {
		
		return this.getThumbnailViewNewAlbumThumbnailWidthPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getThumbnailViewNewAlbumThumbnailHeightPixel(int mode) {
		
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewNewAlbumDimensionIndex(mode)].thumbnail_view_new_album_thumbnail_height;
	}
	
	public float getThumbnailViewNewAlbumThumbnailHeight(int mode) {
		
		return this.getThumbnailViewNewAlbumThumbnailHeightPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getThumbnailViewNewAlbumDividerHeightPixel(int mode) {
		
		return this.mThumbnailViewDimension.mThumbnailViewSpec[this.getThumbnailViewNewAlbumDimensionIndex(mode)].thumbnail_view_new_album_divider_height;
	}
	
	public float getThumbnailViewNewAlbumDividerHeight(int mode) {
		
		return this.getThumbnailViewNewAlbumDividerHeightPixel(mode) * this.mWin2GlRatio;
	}
	/**
	 * Takes no mode; its world value still uses the width ratio.
	 */
	public int getThumbnailViewDateviewLeftPaddingPixel(){
		return this.mThumbnailViewDimension.thumbnail_view_dateview_padding_left;
	}
	public float getThumbnailViewDateviewLeftPadding(){
		return this.getThumbnailViewDateviewLeftPaddingPixel() * this.mWin2GlRatio;
	}

	public int getDetailViewDefaultMode() {
		
		return this.mDetailViewDimension.detail_view_default_mode;
	}
	
	/**
	 * Also the bound used by getDetailViewDimensionIndex.
	 */
	public int getDetailViewModeCount() {
		
		return this.mDetailViewDimension.detail_view_mode_count;
	}
	
	/**
	 * Detail spec getters read the row chosen by getDetailViewDimensionIndex.
	 */
	public int getDetailViewLeftPaddingPixel(int mode) {
		
		return this.mDetailViewDimension.mDetailViewSpec[this.getDetailViewDimensionIndex(mode)].detail_view_hpadding_left;
	}
	
	public float getDetailViewLeftPadding(int mode) {
		
		return this.getDetailViewLeftPaddingPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getDetailViewRightPaddingPixel(int mode) {
		
		return this.mDetailViewDimension.mDetailViewSpec[this.getDetailViewDimensionIndex(mode)].detail_view_hpadding_right;
	}
	
	public float getDetailViewRightPadding(int mode) {
		
		return this.getDetailViewRightPaddingPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getDetailViewHorizontalGapPixel(int mode) {
		
		return this.mDetailViewDimension.mDetailViewSpec[this.getDetailViewDimensionIndex(mode)].detail_view_hgap;
	}
	
	public float getDetailViewHorizontalGap(int mode) {
		
		return this.getDetailViewHorizontalGapPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getDetailViewThumbnailWidthPixel(int mode) {
		
		return this.mDetailViewDimension.mDetailViewSpec[this.getDetailViewDimensionIndex(mode)].detail_view_thumbnail_width;
	}
	
	public float getDetailViewThumbnailWidth(int mode) {
		
		return this.getDetailViewThumbnailWidthPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getDetailViewThumbnailHeightPixel(int mode) {
		
		return this.mDetailViewDimension.mDetailViewSpec[this.getDetailViewDimensionIndex(mode)].detail_view_thumbnail_height;
	}
	
	public float getDetailViewThumbnailHeight(int mode) {
		
		return this.getDetailViewThumbnailHeightPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getDetailViewIconLeftPaddingPixel(int mode) {
		
		return this.mDetailViewDimension.mDetailViewSpec[this.getDetailViewDimensionIndex(mode)].detail_view_icon_hpadding_left;
	}
	
	public float getDetailViewIconLeftPadding(int mode) {
		
		return this.getDetailViewIconLeftPaddingPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getDetailViewIconTopPaddingPixel(int mode) {
		
		return this.mDetailViewDimension.mDetailViewSpec[this.getDetailViewDimensionIndex(mode)].detail_view_icon_vpadding_top;
	}
	
	public float getDetailViewIconTopPadding(int mode) {
		
		return this.getDetailViewIconTopPaddingPixel(mode) * this.mWin2GlRatio;
	}
	
	/**
	 * Strip values share the detail spec row with the main detail thumbnail, so changing the mode
	 * moves both together.
	 */
	public int getDetailViewStripLeftPaddingPixel(int mode) {
		
		return this.mDetailViewDimension.mDetailViewSpec[this.getDetailViewDimensionIndex(mode)].detail_view_strip_hpadding_left;
	}
	
	public float getDetailViewStripLeftPadding(int mode) {
		
		return this.getDetailViewStripLeftPaddingPixel(mode) * this.mWin2GlRatio;
	}

	public int getDetailViewStripRightPaddingPixel(int mode) {
		
		return this.mDetailViewDimension.mDetailViewSpec[this.getDetailViewDimensionIndex(mode)].detail_view_strip_hpadding_right;
	}
	
	public float getDetailViewStripRightPadding(int mode) {
		
		return this.getDetailViewStripRightPaddingPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getDetailViewStripVerticalTopPixel(int mode) {
		
		return this.mDetailViewDimension.mDetailViewSpec[this.getDetailViewDimensionIndex(mode)].detail_view_strip_vpadding_top;
	}
	
	public float getDetailViewStripVerticalTop(int mode) {
		
		return this.getDetailViewStripVerticalTopPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getDetailViewStripThumbnailWidthPixel(int mode) {
		
		return this.mDetailViewDimension.mDetailViewSpec[this.getDetailViewDimensionIndex(mode)].detail_view_strip_thumbnail_width;
	}
	
	public float getDetailViewStripThumbnailWidth(int mode) {
		
		return this.getDetailViewStripThumbnailWidthPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getDetailViewStripThumbnailHeightPixel(int mode) {
		
		return this.mDetailViewDimension.mDetailViewSpec[this.getDetailViewDimensionIndex(mode)].detail_view_strip_thumbnail_height;
	}
	
	public float getDetailViewStripThumbnailHeight(int mode) {
		
		return this.getDetailViewStripThumbnailHeightPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getDetailViewStripIconLeftPaddingPixel(int mode) {
		
		return this.mDetailViewDimension.mDetailViewSpec[this.getDetailViewDimensionIndex(mode)].detail_view_strip_icon_hpadding_left;
	}
	
	public float getDetailViewStripIconLeftPadding(int mode) {
		
		return this.getDetailViewStripIconLeftPaddingPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getDetailViewStripIconBottomPaddingPixel(int mode) {
		
		return this.mDetailViewDimension.mDetailViewSpec[this.getDetailViewDimensionIndex(mode)].detail_view_strip_icon_vpadding_bottom;
	}
	
	public float getDetailViewStripIconBottomPadding(int mode) {
		
		return this.getDetailViewStripIconBottomPaddingPixel(mode) * this.mWin2GlRatio;
	}
	
	public int getAlbumViewEndAffordanceRowDegreeCount() {
		return this.mAlbumViewVI.mAlbumViewVISpec.album_view_end_affordance_row_degree_count;
	}
	
	/**
	 * Clamps the row into the table: negative rows read entry 0, and rows at or past the count
	 * read the last entry. Example: with a count of 4, row -2 reads entry 0, row 2 reads entry 2
	 * and row 9 reads entry 3. A count of at least one is assumed, since the last branch reads
	 * index count-1.
	 */
	public int getAlbumViewEndAffordanceRowDegree(int row) {
		int count = this.getAlbumViewEndAffordanceRowDegreeCount();
		
		if(row < 0) {
			return this.mAlbumViewVI.mAlbumViewVISpec.album_view_end_affordance_row_degree[0];
		} else if(row < count) {
			return this.mAlbumViewVI.mAlbumViewVISpec.album_view_end_affordance_row_degree[row];
		} else {
			return this.mAlbumViewVI.mAlbumViewVISpec.album_view_end_affordance_row_degree[count - 1];
		}
	}
	
	public int getThumbnailViewEndAffordanceRowDegreeCount() {
		return this.mThumbnailViewVI.mThumbnailViewVISpec.thumbnail_view_end_affordance_row_degree_count;
	}
	
	/**
	 * Same clamping as the album view, applied to the thumbnail view degree table.
	 */
	public int getThumbnailViewEndAffordanceRowDegree(int row) {
		int count = this.getThumbnailViewEndAffordanceRowDegreeCount();
		
		if(row < 0) {
			return this.mThumbnailViewVI.mThumbnailViewVISpec.thumbnail_view_end_affordance_row_degree[0];
		} else if(row < count) {
			return this.mThumbnailViewVI.mThumbnailViewVISpec.thumbnail_view_end_affordance_row_degree[row];
		} else {
			return this.mThumbnailViewVI.mThumbnailViewVISpec.thumbnail_view_end_affordance_row_degree[count - 1];
		}
	}
	
	/**
	 * Hover sizes are converted from pixels to world units on each call, using the current ratio.
	 */
	public float getHoveringImageWidth() {
		
		return this.mHovering.mHoveringVISpec.hovering_image_width * this.mWin2GlRatio;
	}
	
	public float getHoveringImageHeight() {
		
		return this.mHovering.mHoveringVISpec.hovering_image_height * this.mWin2GlRatio;
	}
	
	public float getHoveringAlbumImagePadding() {
		
		return this.mHovering.mHoveringVISpec.hovering_album_image_padding * this.mWin2GlRatio;
	}

    /**
     * Pixel to world: multiplies by mWin2GlRatio, as every world-unit getter does. For example,
     * 360 pixels with a ratio of 0.002778 give about 1.0.
     */
    public float getWorldCoordinateValue(float winVal) { 

        return winVal * this.mWin2GlRatio; 

    } 

    /**
     * World to pixel: multiplies by mGl2WinRatio and casts to int, which truncates toward zero. At
     * 360 pixels per unit, 0.7 world units give 252, 1.003 gives 361 rather than 361.08, and -0.01
     * gives -3.
     */
    public int getWindowCoordinateValue(float worldVal) { 

        return (int)(worldVal * this.getWorld2WinRatio()); 

    } 
    /**
     * Always returns zero, whatever the mode or orientation.
     */
    public int getSelectionModeLayoutHeight(){
   	 return 0;
   }
    

    
}
