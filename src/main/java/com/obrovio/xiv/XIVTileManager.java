/*
 * Paces and draws the tiles of a region-decoded image. It holds the current region decoder, picks
 * a wait time from the image type, and draws the visible tile grid as concentric rings. When
 * XIVConfig.XIV_SHOW_RD_AFTER_COMPLETED is set, drawTiles also records whether a pass completed,
 * and isAllowedUpdateContent then requires that before content may update.
 */
package com.obrovio.xiv;

import android.graphics.Rect;

import com.sec.android.gallery3d.ui.GLCanvas;
import com.sec.android.gallery3d.ui.TileImageView;

public class XIVTileManager {
	private static final String TAG = "XIVTileManager";
	private static final boolean DEBUG = false;

	/**
	 * Wait times passed to needToWaitForAnimation. setDelayTime picks 800 for PNG images and 200
	 * otherwise, and the 800 default applies until it is called.
	 */
	private static final int DELAY_TIME_WHEN_FREE = 200;
	private static final int DELAY_TIME_WHEN_NORMAL = 500;
	private static final int DELAY_TIME_WHEN_BUSY = 800;

	private static final int TILE_QUOTA_WHEN_FREE = 8;
	private static final int TILE_QUOTA_WHEN_LOW = 4;
	private static final int TILE_QUOTA_WHEN_NORMAL = 2;
	private static final int TILE_QUOTA_WHEN_BUSY = 1;

	private static final int TILE_DECODING_STANDARD_TIME_WHEN_LOW = 50;
	private static final int TILE_DECODING_STANDARD_TIME_WHEN_NORMAL = 100;
	private static final int TILE_DECODING_STANDARD_TIME_WHEN_BUSY = 200;

	private int mDelayTime = DELAY_TIME_WHEN_BUSY;
	private int mUploadTileQuota = TILE_QUOTA_WHEN_BUSY;
	private boolean mNeedToReset = false;
	private long mTimeSumOfOnlyDecodingTiles = 0;
	private long mStartTimeOfDecodingTotalTiles = 0;
	private boolean mOnSurfaceChanged = false;
	private boolean mCheckDecodingComplete = false;
	private boolean mAllowedUpdateContent = false;

	/**
	 * Static, so every manager instance shares one decoder.
	 */
	static XIVBitmapRegionDecoder mQrd = null;

	static final XIVTileManager create() {

		return new XIVTileManager();
	}

	private XIVTileManager() {
	} // private XIVTileManager()

	public boolean isNotDecodingAllowed(XIV xiv) {
		return xiv.needToWaitForAnimation(mDelayTime);
	}

	/*
	 * <method name="setQrd">
	 * 
	 * Set XIVBitmapRegionDecoder which is responsible for the ImageBitmap;
	 */
	public void setQrd(XIVBitmapRegionDecoder qrd) {
		// With XIV_USE_LARGETHUMBNAIL set, the old decoder is never dropped here, so passing null
		// keeps it. Otherwise null clears it, and any other decoder replaces it.
		if (qrd != mQrd) {
			if (!XIVConfig.XIV_USE_LARGETHUMBNAIL)
				freeQrd();
			if (qrd != null)
				mQrd = qrd;
		}
	} // public void setQrd(XIVBitmapRegionDecoder qrd)

	/*
	 * <method name="getCurrentRegionDecoder">
	 * 
	 * Get XIVBitmapRegionDecoder which is responsible for the ImageBitmap;
	 */
	public XIVBitmapRegionDecoder getCurrentRegionDecoder() {
		return mQrd;
	}

	/**
	 * <method name="isReadyToDecode">
	 * 
	 * return value : true, if BitmapRegionDecoder has already been created
	 * false, otherwise
	 * 
	 */
	public boolean isReadyToDecode() {
		return (mQrd != null) ? mQrd.isReadyToDecode() : false;
	}

	/*
	 * <method name="freeQrd">
	 * 
	 * Drop the reference to the current XIVBitmapRegionDecoder;
	 */

	void freeQrd() {
		mQrd = null;
	} // void freeQrd()

	public void setDelayTime() {
		if (mQrd != null && mQrd.isPNG())
			mDelayTime = DELAY_TIME_WHEN_BUSY;
		else
			mDelayTime = DELAY_TIME_WHEN_FREE;
	}

	public void checkDecodingTime(XIV xiv, long startTime) {
	}

	public void checkBitmapRegionDecoderStart() {
	}

	public void checkBitmapRegionDecoderEnd() {
	}
	
	public void onSurfaceChanged() {
	}

	public int getUploadTileQuota() {
		return mUploadTileQuota;
	}

	/**
	 * Counts an upload against the quota only when XIV_SHOW_RD_AFTER_COMPLETED is off; when it is
	 * on, the quota passes through unchanged.
	 */
	public int resetUploadTileQuota(int uploadQuota) {
		if (!XIVConfig.XIV_SHOW_RD_AFTER_COMPLETED) {
			return --uploadQuota;
		}
		return uploadQuota;
	}

	/**
	 * Rendering counts as complete only once no upload quota is left; a positive quota forces
	 * false.
	 */
	public boolean setRenderComplete(int uploadQuota,
			boolean renderComplete) {
		if (uploadQuota > 0) {
			return false;
		}
		return renderComplete;
	}

	public void cancelDecoding() {
	}

	public void resetTimeSumOfDecodingTiles() {
	}

	public boolean getFullsizeEnabled() {
		return true;
	}

	public int extendRange(int length) {
		return length;
	}

	public void checkDecodingNoComplete() {
		mCheckDecodingComplete = false;
	}

	/**
	 * With XIV_SHOW_RD_AFTER_COMPLETED set, an update also needs the flag left by the last
	 * drawTiles pass.
	 */
	public boolean isAllowedUpdateContent(XIV xiv) {
		if (XIVConfig.XIV_SHOW_RD_AFTER_COMPLETED) {
			return !isNotDecodingAllowed(xiv) && mAllowedUpdateContent;
		}
		return !isNotDecodingAllowed(xiv);
	}

	public void drawTiles(XIV xiv, TileImageView tiv,
			GLCanvas canvas, Rect r, int mLevel, int mTileSize, float lengthX,
			int firstRetX, int firstRetY) {
		int widthOfImage;
		int heightOfImage;
		int maxNumOfX;
		int maxNumOfY;
		int maxNumOfRect;
		int widthOfStartRect;
		int heightOfStartRect;
		int widthOfRect;
		int heightOfRect;
		int leftOfRect;
		int rightOfRect;
		int topOfRect;
		int bottomOfRect;
		int tx;
		int ty;
		float x;
		float y;
		int iX = 0;
		int iY = 0;
		int type, loop;
		if (XIVConfig.XIV_SHOW_RD_AFTER_COMPLETED) {
			mCheckDecodingComplete = true;
		}
		widthOfImage = r.right - r.left;
		heightOfImage = r.bottom - r.top;
		// Tile counts per axis, rounded up: a width of 1000 with tile size 256 gives 999 / 256 + 1
		// = 4 columns, and a height of 700 gives 3 rows.
		maxNumOfX = ((widthOfImage - 1) / mTileSize) + 1;
		maxNumOfY = ((heightOfImage - 1) / mTileSize) + 1;
		// The number of rings is half the shorter side, rounded up: min(4, 3) gives (3 + 1) / 2 =
		// 2. The innermost ring is what remains after peeling one tile off each side per outer
		// ring, here 2 by 1.
		maxNumOfRect = (Math.min(maxNumOfX, maxNumOfY) + 1) / 2;
		widthOfStartRect = maxNumOfX - (maxNumOfRect - 1) * 2;
		heightOfStartRect = maxNumOfY - (maxNumOfRect - 1) * 2;
		// Walk the border of each ring of tiles clockwise, innermost ring first
		for (loop = 0; loop < maxNumOfRect; loop++) {
			widthOfRect = widthOfStartRect + loop * 2;
			heightOfRect = heightOfStartRect + loop * 2;
			// Each ring lies loop tiles further out. In the 4 by 3 example, loop 0 spans columns 1
			// to 2 on row 1, and loop 1 spans columns 0 to 3 and rows 0 to 2.
			leftOfRect = (maxNumOfRect - 1) - loop;
			topOfRect = (maxNumOfRect - 1) - loop;
			rightOfRect = leftOfRect + widthOfRect - 1;
			bottomOfRect = topOfRect + heightOfRect - 1;
			iX = leftOfRect;
			iY = topOfRect;
			type = 0;
			// Moves right, down, left, then up along the ring. A tile is drawn after every step,
			// including steps that only change direction, so corner tiles are drawn more than
			// once.
			while (type < 4) {
				switch (type) {
				case 0:
					if (iX < rightOfRect) {
						iX++;
					} else {
						type++;
					}
					break;

				case 1:
					if (iY < bottomOfRect) {
						iY++;
					} else {
						type++;
					}
					break;

				case 2:
					if (iX > leftOfRect) {
						iX--;
					} else {
						type++;
					}
					break;

				case 3:
					if (iY > topOfRect) {
						iY--;
					} else {
						type++;
					}
					break;
				}
				// Source position in the image at this level, followed by the screen position. One
				// lengthX serves both screen axes, so tiles are drawn square.
				tx = r.left + mTileSize * iX;
				ty = r.top + mTileSize * iY;
				x = firstRetX + iX * lengthX;
				y = firstRetY + iY * lengthX;

				tiv.drawTile(canvas, tx, ty, mLevel, x, y, lengthX);
			}
		}
		// When zoomed, updating is allowed; otherwise it is allowed only if
		// checkDecodingNoComplete did not clear mCheckDecodingComplete during this pass.
		if (XIVConfig.XIV_SHOW_RD_AFTER_COMPLETED) {
			if (xiv.isZoomState()) {
				mAllowedUpdateContent = true;
			} else {
				mAllowedUpdateContent = mCheckDecodingComplete;
			}
		}
	}

}
