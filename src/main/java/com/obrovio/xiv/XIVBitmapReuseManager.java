/*
 * Pools square ARGB_8888 bitmaps for tile decoding so they can be reused instead of allocated each
 * time. initBitmapContainer must run before use. Until then, and after freeBitmapContainer,
 * getContainer returns null, so getBitmap returns null and freeBitmap and resetContainer do
 * nothing. Only CONTAINER_TYPE_RD maps to a container.
 */
package com.obrovio.xiv;

import android.graphics.Bitmap;

import java.util.LinkedList;

public class XIVBitmapReuseManager {

	private static final String TAG = "XIVBitmapReuseManager";
	private static final boolean DEBUG = false;

	public static final int CONTAINER_TYPE_RD = 3;

	private BitmapContainer sRDContainer;

	private XIVBitmapReuseManager() {

	}

	static final XIVBitmapReuseManager create() {
		return new XIVBitmapReuseManager();
	}
	
	BitmapContainer createBitmapContainer(final int bitmapWidth, final int bitmapHeight, final int limit) {
		BitmapContainer container = new BitmapContainer();
		container.mIsRecycled = false;
		container.mBitmapWidth = bitmapWidth;
		container.mBitmapHeight = bitmapHeight;
		container.mLimit = limit;
		return container;
	}

	void initBitmapContainer() {
		sRDContainer = createBitmapContainer(XIVDefinedValues.XIV_TILE_DEC_SIZE,
				XIVDefinedValues.XIV_TILE_DEC_SIZE, XIVDefinedValues.LIMIT_OF_RD_CONTAINER);
	}

	void freeBitmapContainer() {
		if (sRDContainer != null) {
			synchronized (sRDContainer) {
				sRDContainer = null;
			}
		}
	}

	public BitmapContainer getContainer(final int type) {
		BitmapContainer container = null;
		switch (type) {
		case CONTAINER_TYPE_RD:
			container = sRDContainer;
			break;
		default:
			container = null;
			break;
		}
		return container;
	}
	
	public Bitmap getBitmap(final int type) {
		Bitmap buffer = null;
		BitmapContainer container = getContainer(type);
		if (container != null) {
			buffer = container.getBitmap();
		}
		return buffer;
	}

	public void freeBitmap(final int type, final Bitmap bitmap) {
		BitmapContainer container = getContainer(type);
		if (container != null) {
			container.freeBuffer(bitmap);
		}
	}

	public void resetContainer(final int type) {
		BitmapContainer container = getContainer(type);
		if (container != null) {
			container.reset();
		}
	}

	public class BitmapContainer {
		private LinkedList<Bitmap> mFreeBitmapList = new LinkedList<Bitmap>();
		private int mBitmapWidth;
		private int mBitmapHeight;
		private int mLimit;
		private boolean mIsRecycled;

		/**
		 * Empties the pool without recycling the bitmaps it held.
		 */
		void reset() {
			synchronized (mFreeBitmapList) {
				mFreeBitmapList.clear();
			}
		}

		void recycle() {
			mIsRecycled = true;
			reset();
		}

		/**
		 * Hands out a pooled bitmap if there is one, otherwise allocates a new one at the
		 * container's size. After recycle it returns null.
		 */
		Bitmap getBitmap() {
			Bitmap map = null;
			if (mIsRecycled) {
				map = null;
			} else if (mFreeBitmapList.isEmpty()) {
				map = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
			} else {
				synchronized (this) {
					map = mFreeBitmapList.pollFirst();
				}
			}
			return map;
		}

		/**
		 * Returns a bitmap to the pool only if it matches the container size, is not recycled and
		 * the pool holds fewer than mLimit. Any other bitmap is dropped, not recycled.
		 */
		void freeBuffer(final Bitmap bitmap) {
			if (mIsRecycled) {
				return;
			}
			if (bitmap == null) {
				return;
			}
			if (bitmap.getWidth() != mBitmapWidth || bitmap.getHeight() != mBitmapHeight) {
				return;
			}
			if (bitmap.isRecycled()) {
				return;
			}
			if (mFreeBitmapList.size() < mLimit) {
				synchronized (this) {
					mFreeBitmapList.addLast(bitmap);
				}
			}
		}
	}	

}
