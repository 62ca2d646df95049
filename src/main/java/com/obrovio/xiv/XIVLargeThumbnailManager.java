/*
 * Keeps tiled, downsampled decodes of the photo on screen and its two neighbours in three slots
 * (previous, center, next), built for and drawn on a GL canvas. Each slot object first reads the
 * file header to pick a power-of-two sample size. A thread-pool job then decodes the file strip by
 * strip into reusable texture buffers and hands a region decoder to the photo data adapter for the
 * full image. The render thread uploads decoded tiles in decode order under per-frame time
 * budgets, center first, and draws uploaded tiles over a fallback texture, optionally fading in
 * and clipping to the view. moveTo shifts objects between slots when the current index changes by
 * one or two and rebuilds all three otherwise; the decode job and the render thread share each
 * object's tile list and counters.
 */
package com.obrovio.xiv;

import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.SystemClock;

import com.obrovio.qrb.QuramBitmapFactory;
import com.sec.android.gallery3d.app.PhotoDataAdapter;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.ui.BasicTexture;
import com.sec.android.gallery3d.ui.GLCanvas;
import com.sec.android.gallery3d.util.Future;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.android.gallery3d.util.ThreadPool;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class XIVLargeThumbnailManager {

	private static final boolean DEBUG = false;
	private static final String TAG = "XIVLargeThumbnailManager";

	/**
	 * Slot indices into mLargeThumbnail; every slot accessor checks this range, so a pos outside
	 * 0..2 is ignored.
	 */
	public static final int LARGETHUMBNAIL_PREV = 0;
	public static final int LARGETHUMBNAIL_CENTER = 1;
	public static final int LARGETHUMBNAIL_NEXT = 2;

	/**
	 * Strip height in sampled pixels for each decode pass; each strip buffer holds DECODE_STEP + 2
	 * rows. A sampled height of 1020 gives (1019 / 510) + 1 = 2 rows of tiles, and 1021 gives 3.
	 */
	private static final int DECODE_STEP = 510;

	static long mTouchStart = 0L;

	private XIV mXiv = null;

	private int mViewWidth = 0;
	private int mViewHeight = 0;

	/**
	 * Slots indexed by LARGETHUMBNAIL_PREV, _CENTER and _NEXT; a null slot means no item there or
	 * nothing built yet. Objects move between slots in moveTo, so an object is recycled only when
	 * it leaves the last slot holding it.
	 */
	private XIVLargeThumbnail[] mLargeThumbnail = new XIVLargeThumbnail[3];

	// for Single Photo
	XIVLargeThumbnail mFastLargeThumbnail = null;
	// for Current change
	int mCurrentIndex = -1;
	/**
	 * Direction of the last move; drawOnCenter uploads or decodes the side in this direction
	 * before the other one, and a jump of more than two photos counts as forward.
	 */
	boolean mToNext = true;

	/**
	 * Instances come only from create, and all three slots start empty.
	 */
	private XIVLargeThumbnailManager() {
		mLargeThumbnail[LARGETHUMBNAIL_PREV] = null;
		mLargeThumbnail[LARGETHUMBNAIL_CENTER] = null;
		mLargeThumbnail[LARGETHUMBNAIL_NEXT] = null;
	}

	static final XIVLargeThumbnailManager create(XIV xiv) {
		XIVLargeThumbnailManager xivLargeThumbnailManager = new XIVLargeThumbnailManager();
		xivLargeThumbnailManager.mXiv = xiv;
		return xivLargeThumbnailManager;
	}

	/**
	 * Builds an unparsed slot object for item at index, or returns null when xiv, its gallery app
	 * or item is null or index is negative. mFullImageCompelted starts true so
	 * refreshLargeThumbnail does not request the full image before the decode job has set it, and
	 * mLevel of -1 makes isMinLevel skip this object until parsing sets a level.
	 */
	XIVLargeThumbnail createLargeThumbnail(XIV xiv, MediaItem item, int index) {
		XIVLargeThumbnail xivLargeThumbnail = null;

		if (xiv != null && xiv.getGalleryApp() != null && item != null
				&& index >= 0) {

			xivLargeThumbnail = new XIVLargeThumbnail();
			xivLargeThumbnail.mXiv = xiv;
			xivLargeThumbnail.mManager = this;

			xivLargeThumbnail.mItem = item;
			xivLargeThumbnail.mFilePath = item.getFilePath();
			xivLargeThumbnail.mUseLargeThumbnail = false;
			xivLargeThumbnail.mUsePNGLargeThumbnail = false;
			xivLargeThumbnail.mUseFastLargeThumbnail = false;

			xivLargeThumbnail.mImageWidth = 0;
			xivLargeThumbnail.mImageHeight = 0;
			xivLargeThumbnail.mMaxRow = 0;
			xivLargeThumbnail.mMaxColumn = 0;
			xivLargeThumbnail.mLevel = -1;
			xivLargeThumbnail.mSampleSize = 1;

			xivLargeThumbnail.mUnsampledWStep = 0;
			xivLargeThumbnail.mUnsampledHStep = 0;
			xivLargeThumbnail.mUnsampledWidth = 0;
			xivLargeThumbnail.mUnsampledHeight = 0;

			xivLargeThumbnail.mDrawWidth = 0;
			xivLargeThumbnail.mDrawHeight = 0;
			xivLargeThumbnail.mDrawTileWidth = 0;
			xivLargeThumbnail.mDrawTileHeight = 0;
			xivLargeThumbnail.mDrawTileWStep = 0;
			xivLargeThumbnail.mDrawTileHStep = 0;

			xivLargeThumbnail.mActiveStartColumn = 0;
			xivLargeThumbnail.mActiveEndColumn = 0;
			xivLargeThumbnail.mActiveStartRow = 0;
			xivLargeThumbnail.mActiveEndRow = 0;

			xivLargeThumbnail.mParsingCompleted = false;
			xivLargeThumbnail.mDecodingCompleted = false;
			xivLargeThumbnail.mFullImageCompelted = true;
			xivLargeThumbnail.mUploadingCompelted = false;

			xivLargeThumbnail.mIsRecycled = false;

			xivLargeThumbnail.mDecodedTileCount = 0;
			xivLargeThumbnail.mNextUploadingTileCount = 0;
			xivLargeThumbnail.mIndex = index;

			xivLargeThumbnail.mAlphablendingAnimation = null;

			xivLargeThumbnail.mRegionDecoder = null;
		}

		return xivLargeThumbnail;
	}

	public void setViewSize(int width, int height) {
		mViewWidth = width;
		mViewHeight = height;
	}

	/**
	 * Returns the slot object, or null when the feature is disabled, pos is out of range or the
	 * slot is empty.
	 */
	XIVLargeThumbnail getLargeThumbnail(int pos) {
		if (XIVConfig.XIV_USE_LARGETHUMBNAIL) {
			if (pos >= LARGETHUMBNAIL_PREV && pos <= LARGETHUMBNAIL_NEXT) {
				return mLargeThumbnail[pos];
			}
		}
		return null;
	}

	// Interface
	public boolean readyToDraw(int pos) {
		if (XIVConfig.XIV_USE_LARGETHUMBNAIL) {
			if (pos >= LARGETHUMBNAIL_PREV && pos <= LARGETHUMBNAIL_NEXT) {
				if (mLargeThumbnail[pos] != null) {
					return mLargeThumbnail[pos].readyToDraw();
				}
			}
		}
		return false;
	}

	/**
	 * Builds the center slot and parses its header synchronously on the caller's thread, so the
	 * decode job later skips prepareToDecode. Only a file chosen for tiling gets a decode job and
	 * becomes mFastLargeThumbnail; the fast flag makes that job use the boolean form of
	 * requestFullImage.
	 */
	public void createCenterLargeThumbnail(XIV xiv, MediaItem item, int index) {
		mLargeThumbnail[LARGETHUMBNAIL_CENTER] = createLargeThumbnail(xiv,
				item, index);
		if (mLargeThumbnail[LARGETHUMBNAIL_CENTER] != null) {
			mLargeThumbnail[LARGETHUMBNAIL_CENTER].mUseFastLargeThumbnail = true;
			mLargeThumbnail[LARGETHUMBNAIL_CENTER].prepareToDecode();
			if (mLargeThumbnail[LARGETHUMBNAIL_CENTER].mUseLargeThumbnail) {
				mLargeThumbnail[LARGETHUMBNAIL_CENTER]
						.decodeOnThreadIfNeeded();
				mFastLargeThumbnail = mLargeThumbnail[LARGETHUMBNAIL_CENTER];
			}
		}
	}

	/**
	 * Uploads tiles of the fast center object within the center time limit; the return value says
	 * only whether such an object exists, not whether uploading finished.
	 */
	public boolean uploadCenterLargeThumbnail(GLCanvas canvas) {
		if (mFastLargeThumbnail != null) {
			mFastLargeThumbnail.uploadToCanvas(canvas,
					XIVDefinedValues.getCenterLTNTimeLimit(),
					XIVDefinedValues.getCenterLTNTimeDelay());
			return true;
		}
		return false;
	}

	/**
	 * Blocks the caller until the fast center object's decode job ends, including its full image
	 * request.
	 */
	public void waitCenterLargeThumbnailDone() {
		if (mFastLargeThumbnail != null) {
			mFastLargeThumbnail.mDecodeTask.waitDone();
		}
	}

	/**
	 * Moves largethumbnail into slot pos. needToRecycle must be false when the current occupant
	 * has already been moved to another slot, or that slot would end up holding a recycled object.
	 */
	private void replaceLargeThumbnail(XIV xiv, int pos,
			XIVLargeThumbnail largethumbnail, boolean needToRecycle) {
		if (XIVConfig.XIV_USE_LARGETHUMBNAIL) {
			if (pos >= LARGETHUMBNAIL_PREV && pos <= LARGETHUMBNAIL_NEXT) {
				if (needToRecycle && mLargeThumbnail[pos] != null) {
					mLargeThumbnail[pos].recycle();
				}
				mLargeThumbnail[pos] = largethumbnail;
			}
		}
	}

	/**
	 * Aligns slot pos with the item at index. A different item replaces the occupant with a fresh
	 * unparsed object; the same item is kept and only retries the full image request if the
	 * earlier one did not complete; a missing item empties a side slot but leaves the center in
	 * place. No decode starts here: callers start the center decode, and side decodes start from
	 * drawOnCenter.
	 */
	private void refreshLargeThumbnail(XIV xiv, int pos, int index, boolean needToRecycle) {

		if (XIVConfig.XIV_USE_LARGETHUMBNAIL) {
			if (pos >= LARGETHUMBNAIL_PREV && pos <= LARGETHUMBNAIL_NEXT) {
				MediaItem item = xiv.getItemFromIndex(index);

				if (mLargeThumbnail[pos] != null) {
					if (item != null) {
						if (mLargeThumbnail[pos].mItem != item) {
							if (needToRecycle) {
								mLargeThumbnail[pos].recycle();
							}
							mLargeThumbnail[pos] = createLargeThumbnail(xiv, item, index);
						} else {
							if (!mLargeThumbnail[pos].mFullImageCompelted) {
								PhotoDataAdapter pda = xiv.getPhotoDataAdapter();
								if (pda != null) {
									mLargeThumbnail[pos].mFullImageCompelted = pda
											.requestFullImage(mLargeThumbnail[pos].mIndex,
													mLargeThumbnail[pos].mRegionDecoder);
								}
							}
						}
					} else {
						if (pos != LARGETHUMBNAIL_CENTER) {
							if (needToRecycle) {
								mLargeThumbnail[pos].recycle();
							}
							mLargeThumbnail[pos] = null;
						}
					}
				} else {
					if (item != null) {
						mLargeThumbnail[pos] = createLargeThumbnail(xiv, item, index);
					}
				}
			}
		}
	}

	/**
	 * Rebuilds all three slots around the XIV's current index, recycling replaced objects, and
	 * starts only the center decode. mFastLargeThumbnail is cleared first so
	 * uploadCenterLargeThumbnail cannot reach a center object that this rebuild recycles.
	 */
	private void refreshAll(XIV xiv) {
		if (XIVConfig.XIV_USE_LARGETHUMBNAIL) {
			mFastLargeThumbnail = null;
			mCurrentIndex = xiv.getCurrentPhotoIndex();
			refreshLargeThumbnail(xiv, LARGETHUMBNAIL_PREV, mCurrentIndex - 1,
					true);
			refreshLargeThumbnail(xiv, LARGETHUMBNAIL_CENTER, mCurrentIndex,
					true);
			refreshLargeThumbnail(xiv, LARGETHUMBNAIL_NEXT, mCurrentIndex + 1,
					true);

			if (mLargeThumbnail[LARGETHUMBNAIL_CENTER] != null) {
				mLargeThumbnail[LARGETHUMBNAIL_CENTER]
						.decodeOnThreadIfNeeded();
			}
		}
	}

	public void createAllOnCurrent(XIV xiv) {
		refreshAll(xiv);
	}

	/**
	 * Rebuilds only the slots whose sample level no longer matches the current view size, for
	 * example after setViewSize. Each such object is recycled and nulled first, so
	 * refreshLargeThumbnail takes its empty-slot path and creates a new one. The center is handled
	 * last and is the only slot whose decode restarts here.
	 */
	public void refreshAllOnCurrent(XIV xiv) {

		if (XIVConfig.XIV_USE_LARGETHUMBNAIL) {
			mCurrentIndex = xiv.getCurrentPhotoIndex();

			if (mLargeThumbnail[LARGETHUMBNAIL_PREV] != null
					&& mLargeThumbnail[LARGETHUMBNAIL_PREV]
							.isReCreateLargeThumbnail()) {
				mLargeThumbnail[LARGETHUMBNAIL_PREV].recycle();
				mLargeThumbnail[LARGETHUMBNAIL_PREV] = null;
				refreshLargeThumbnail(xiv, LARGETHUMBNAIL_PREV,
						mCurrentIndex - 1, true);
			}
			if (mLargeThumbnail[LARGETHUMBNAIL_NEXT] != null
					&& mLargeThumbnail[LARGETHUMBNAIL_NEXT]
							.isReCreateLargeThumbnail()) {
				mLargeThumbnail[LARGETHUMBNAIL_NEXT].recycle();
				mLargeThumbnail[LARGETHUMBNAIL_NEXT] = null;
				refreshLargeThumbnail(xiv, LARGETHUMBNAIL_NEXT,
						mCurrentIndex + 1, true);
			}

			if (mLargeThumbnail[LARGETHUMBNAIL_CENTER] != null
					&& mLargeThumbnail[LARGETHUMBNAIL_CENTER]
							.isReCreateLargeThumbnail()) {
				mLargeThumbnail[LARGETHUMBNAIL_CENTER].recycle();
				mLargeThumbnail[LARGETHUMBNAIL_CENTER] = null;
				refreshLargeThumbnail(xiv, LARGETHUMBNAIL_CENTER,
						mCurrentIndex, true);
				if (mLargeThumbnail[LARGETHUMBNAIL_CENTER] != null) {
					mLargeThumbnail[LARGETHUMBNAIL_CENTER]
							.decodeOnThreadIfNeeded();
				}
			}
		}
	}

	/**
	 * Shifts slots when the current photo changes, keyed on the index difference. For +1 the old
	 * prev is recycled, center moves to prev and next moves to center, then a new next is built
	 * without recycling because the old next object now lives in center; -1 mirrors this. For ±2
	 * the far neighbour becomes the new near side and center is rebuilt. Any other difference
	 * rebuilds everything. Afterwards mCurrentIndex is set to targetIndex, overriding the value
	 * refreshAll reads from the XIV.
	 */
	void moveTo(XIV xiv, int targetIndex) {

		if (XIVConfig.XIV_USE_LARGETHUMBNAIL) {
			switch (targetIndex - mCurrentIndex) {
			case 0:
				break;
			case 1:
				mToNext = true;
				replaceLargeThumbnail(xiv, LARGETHUMBNAIL_PREV,
						mLargeThumbnail[LARGETHUMBNAIL_CENTER], true);
				replaceLargeThumbnail(xiv, LARGETHUMBNAIL_CENTER,
						mLargeThumbnail[LARGETHUMBNAIL_NEXT], false);
				refreshLargeThumbnail(xiv, LARGETHUMBNAIL_NEXT,
						targetIndex + 1, false);
				break;
			case 2:
				mToNext = true;
				replaceLargeThumbnail(xiv, LARGETHUMBNAIL_PREV,
						mLargeThumbnail[LARGETHUMBNAIL_NEXT], true);
				refreshLargeThumbnail(xiv, LARGETHUMBNAIL_CENTER,
						targetIndex, true);
				refreshLargeThumbnail(xiv, LARGETHUMBNAIL_NEXT, targetIndex  + 1, false);
				break;
			case -1:
				mToNext = false;
				replaceLargeThumbnail(xiv, LARGETHUMBNAIL_NEXT,
						mLargeThumbnail[LARGETHUMBNAIL_CENTER], true);
				replaceLargeThumbnail(xiv, LARGETHUMBNAIL_CENTER,
						mLargeThumbnail[LARGETHUMBNAIL_PREV], false);
				refreshLargeThumbnail(xiv, LARGETHUMBNAIL_PREV, targetIndex - 1, false);
				break;
			case -2:
				mToNext = false;
				replaceLargeThumbnail(xiv, LARGETHUMBNAIL_NEXT,
						mLargeThumbnail[LARGETHUMBNAIL_PREV], true);
				refreshLargeThumbnail(xiv, LARGETHUMBNAIL_CENTER,
						targetIndex, true);
				refreshLargeThumbnail(xiv, LARGETHUMBNAIL_PREV, targetIndex - 1, false);
				break;
			default:
				mToNext = true;
				refreshAll(xiv);
				break;
			}

			// Skipped while sliding; drawOnCenter starts the decode of an unparsed center on a
			// later frame.
			if (!xiv.isBeingSliding()) {
				if (mLargeThumbnail[LARGETHUMBNAIL_CENTER] != null) {
					mLargeThumbnail[LARGETHUMBNAIL_CENTER]
							.decodeOnThreadIfNeeded();
				}
			}
			mCurrentIndex = targetIndex;
		}
	}

	/**
	 * Recycles and clears every slot; recycle ignores a second call, so an object held in two
	 * slots would not be freed twice.
	 */
	public void releaseAll() {
		if (XIVConfig.XIV_USE_LARGETHUMBNAIL) {
			if (mLargeThumbnail[LARGETHUMBNAIL_PREV] != null) {
				mLargeThumbnail[LARGETHUMBNAIL_PREV].recycle();
				mLargeThumbnail[LARGETHUMBNAIL_PREV] = null;
			}

			if (mLargeThumbnail[LARGETHUMBNAIL_CENTER] != null) {
				mLargeThumbnail[LARGETHUMBNAIL_CENTER].recycle();
				mLargeThumbnail[LARGETHUMBNAIL_CENTER] = null;
			}

			if (mLargeThumbnail[LARGETHUMBNAIL_NEXT] != null) {
				mLargeThumbnail[LARGETHUMBNAIL_NEXT].recycle();
				mLargeThumbnail[LARGETHUMBNAIL_NEXT] = null;
			}
		}
	}

	// Interface
	boolean isUpdateCompeltedAll() {

		// True only when all three slots have finished. An empty side slot counts as done, but an
		// empty center counts as not done, so the result is false whenever there is no center
		// object.
		boolean result = true;

		XIVLargeThumbnail prevLTN = mLargeThumbnail[LARGETHUMBNAIL_PREV];
		XIVLargeThumbnail centerLTN = mLargeThumbnail[LARGETHUMBNAIL_CENTER];
		XIVLargeThumbnail nextLTN = mLargeThumbnail[LARGETHUMBNAIL_NEXT];

		boolean result1 = (prevLTN == null) ? true : prevLTN
				.isUpdateCompelted();
		boolean result2 = (centerLTN == null) ? false : centerLTN
				.isUpdateCompelted();
		boolean result3 = (nextLTN == null) ? true : nextLTN
				.isUpdateCompelted();

		if (!result1) {
			result = false;
		} else if(!result2) {
			result = false;
		} else if(!result3) {
			result = false;
		}

		return result;
	}

	// Interface
	public void drawOnScreenNail(XIV xiv, GLCanvas canvas, boolean next,
			int centerX, int centerY, int rotation, BasicTexture backUp, float drawWidth,
			float drawHeight, boolean constrained) {

		// Draws a side photo (next when next is true, otherwise previous), rotated about (centerX,
		// centerY / 2). Nothing is drawn unless constrained is true, even when the sliding check
		// passes. The side's tiles are drawn once readyToDraw holds, with backUp beneath them
		// until uploading completes or while the fade runs; otherwise backUp alone is drawn.
		if (XIVConfig.XIV_USE_LARGETHUMBNAIL) {
			if (xiv != null && canvas != null && backUp != null
					&& (constrained || !xiv.mSlidingSpeedManager
							.isDurationUnderLimit(XIVDefinedValues
									.getSlidingDurationLimit()))) {
				XIVLargeThumbnailManager manager = xiv
						.getLargeThumbnailManager();

				if (manager != null) {

					// The vertical origin is centerY halved, and the rectangle is centered on it:
					// for centerX 540, centerY 1920 and a 1000 by 600 draw size, gx = 540 - 500 =
					// 40 and gy = 960 - 300 = 660.
					int ox = centerX;
					int oy = Math.round((float) centerY / 2);
					int gx = Math.round(centerX - drawWidth / 2);
					int gy = Math.round((float) centerY / 2 - drawHeight / 2);

					if (backUp != null) {

						XIVLargeThumbnail largeThumbnail = next ? manager
								.getLargeThumbnail(LARGETHUMBNAIL_NEXT)
								: manager
										.getLargeThumbnail(LARGETHUMBNAIL_PREV);

						if (constrained) {

							if (rotation != 0) {
								// Rotation is applied about (ox, oy) by translating there,
								// rotating and translating back; the restore at the end undoes it
								// and must stay paired with this save.
								canvas.save(GLCanvas.SAVE_FLAG_MATRIX);
								canvas.translate(ox, oy, 0);
								canvas.rotate(rotation, 0, 0, 1);
								canvas.translate(-ox, -oy, 0);
							}

							if (XIVConfig.XIV_USE_SIDE_LARGETHUMBNAIL
									&& largeThumbnail != null
									&& largeThumbnail.readyToDraw()) {

								if (largeThumbnail.mAlphablendingAnimation != null
										&& largeThumbnail.mAlphablendingAnimation
												.needToAnimate()) {
									float alpha = largeThumbnail.mAlphablendingAnimation
											.getProgress();

									drawBlended(canvas, gx, gy, drawWidth,
											drawHeight, largeThumbnail,
											backUp, alpha, rotation);
								} else {

									// backUp stays visible under the tiles until every tile is
									// uploaded, because draw stops at the first tile that is not
									// uploaded yet.
									if (!largeThumbnail.mUploadingCompelted) {
										backUp.draw(canvas, gx, gy,
												Math.round(drawWidth),
												Math.round(drawHeight));
									}
									largeThumbnail.draw(canvas, gx, gy,
											drawWidth, drawHeight, rotation);
								}
							} else {
								if (constrained) {
									backUp.draw(canvas, gx, gy,
											Math.round(drawWidth),
											Math.round(drawHeight));
								}
							}

							if (rotation != 0) {
								canvas.restore();
							}
						}
					}
				}
			}
		}
	}

	// Interface
	public boolean drawOnCenter(XIV xiv, GLCanvas canvas, int gx, int gy,
			int drawWidth, int drawHeight, int rotation, float scale,
			BasicTexture backUp) {
		// Draws the center photo scaled by scale and drives uploading for all three slots. It
		// returns false while work remains: fast sliding, parsing or decoding not done, center
		// tiles still uploading, a fade running, or side slots not yet updated. It returns true
		// when there is nothing tiled to wait for, such as no center object or a file not chosen
		// for tiling.
		if (XIVConfig.XIV_USE_LARGETHUMBNAIL) {
			if (xiv != null && canvas != null && backUp != null) {
				// Sizes are scaled once here; for drawWidth 1000 and scale 1.5, both the tiles and
				// backUp are drawn 1500 wide.
				int width = Math.round(drawWidth * scale);
				int height = Math.round(drawHeight * scale);

				if (!xiv.mSlidingSpeedManager.isDurationUnderLimit(XIVDefinedValues
								.getSlidingDurationLimit())) {
					XIVLargeThumbnailManager manager = xiv
							.getLargeThumbnailManager();
					if (manager != null) {

						XIVLargeThumbnail largeThumbnail = manager
								.getLargeThumbnail(LARGETHUMBNAIL_CENTER);

						if (largeThumbnail != null) {
							if (largeThumbnail.mParsingCompleted) {
								if (!largeThumbnail.mUploadingCompelted) {
									// Until the center is fully uploaded only backUp is drawn, and
									// each frame spends at most the center time limit uploading.
									if (largeThumbnail.mUseLargeThumbnail) {

										largeThumbnail
												.uploadToCanvas(
														canvas,
														XIVDefinedValues.getCenterLTNTimeLimit(),
														XIVDefinedValues.getCenterLTNTimeDelay());

										if (backUp != null) {
											backUp.draw(canvas, gx, gy, width,
													height);
										}
										return false;
									} else {

										if (backUp != null) {
											backUp.draw(canvas, gx, gy, width,
													height);
										}
										return true;
									}
								} else {

									// With the center uploaded, side slots get their turn: first
									// the side in the direction of the last move (next when
									// mToNext), then the other. A side that is still unparsed has
									// its decode job started instead of being uploaded.
									if (XIVConfig.XIV_USE_SIDE_LARGETHUMBNAIL) {
										XIVLargeThumbnail secondLTN = manager.mToNext ? manager
												.getLargeThumbnail(LARGETHUMBNAIL_NEXT)
												: manager.getLargeThumbnail(LARGETHUMBNAIL_PREV);

										if (secondLTN != null) {
											if (secondLTN.mParsingCompleted) {
												if (secondLTN.mUseLargeThumbnail) {
													if (!secondLTN.mUploadingCompelted) {
														secondLTN
																.uploadToCanvas(
																		canvas,
																		XIVDefinedValues.getSideLTNTimeLimit(),
																		XIVDefinedValues.getSideLTNTimeDelay());
													}
												}
											} else {
												secondLTN
														.decodeOnThreadIfNeeded();
											}

										}

										// With a single thread, the other side waits until this one is uploaded.
										if (!XIVConfig.XIV_USE_JUST_ONE_THREAD
												|| !(secondLTN != null && !secondLTN.mUploadingCompelted)) {

											XIVLargeThumbnail thirdLTN = manager.mToNext ? manager
													.getLargeThumbnail(LARGETHUMBNAIL_PREV)
													: manager.getLargeThumbnail(LARGETHUMBNAIL_NEXT);

											if (thirdLTN != null) {

												if (thirdLTN.mParsingCompleted) {
													if (thirdLTN.mUseLargeThumbnail) {
														if (!thirdLTN.mUploadingCompelted) {
															thirdLTN.uploadToCanvas(
																	canvas,
																	XIVDefinedValues.getSideLTNTimeLimit(),
																	XIVDefinedValues.getSideLTNTimeDelay());
														}
													}
												} else {
													thirdLTN.decodeOnThreadIfNeeded();
												}
											}
										}

									}

									// The center is drawn with its own tiles. A running fade
									// blends them over backUp and keeps returning false, so
									// further frames are drawn until the fade ends.
									if (largeThumbnail.readyToDraw()) {

										if (largeThumbnail.mAlphablendingAnimation != null
												&& largeThumbnail.mAlphablendingAnimation
														.needToAnimate()) {
											float alpha = largeThumbnail.mAlphablendingAnimation
													.getProgress();

											drawBlended(canvas, gx, gy, width,
													height, largeThumbnail,
													backUp, alpha, rotation);

											return false;
										} else {

											if (!largeThumbnail.mUploadingCompelted) {
												if (backUp != null) {
													backUp.draw(canvas, gx, gy,
															width, height);
												}
											}
											largeThumbnail.draw(canvas, gx, gy,
													width, height, rotation);
										}
									} else {
										if (backUp != null) {
											backUp.draw(canvas, gx, gy, width,
													height);
										}
									}
									// Even after the center is shown, the result stays false until
									// both sides have parsed and, if tiled, finished uploading.
									return manager.isUpdateCompeltedAll();

								}
							} else {
								if (backUp != null) {
									backUp.draw(canvas, gx, gy, width, height);
								}
								// The first frame after a slot becomes center starts its decode
								// job here if none was started before; decodeOnThreadIfNeeded
								// submits at most once per object.
								largeThumbnail.decodeOnThreadIfNeeded();
								return false;
							}
						} else {
							if (backUp != null) {
								backUp.draw(canvas, gx, gy, width, height);
							}
							return true;
						}
					} else {
						return true;
					}

				} else {
					// During fast sliding only backUp is drawn and nothing is uploaded.
					if (backUp != null) {
						backUp.draw(canvas, gx, gy, width, height);
					}
				}

				return false;
			}
		}
		return true;

	}

	/**
	 * Draws backUp at the current canvas alpha, then the tiles at that alpha multiplied by the
	 * fade progress, and restores the alpha. With canvas alpha 1.0 and progress 0.25 the tiles are
	 * drawn at 0.25.
	 */
	private void drawBlended(GLCanvas canvas, int gx, int gy, float drawWidth,
			float drawHeight, XIVLargeThumbnail largeThumbnail,
			BasicTexture backUp, float alpha, int rotation) {

		if (backUp != null) {
			backUp.draw(canvas, gx, gy, Math.round(drawWidth),
					Math.round(drawHeight));
		}

		float prevAlpha = canvas.getAlpha();
		float currAlpha = prevAlpha * alpha;

		canvas.setAlpha(currAlpha);

		largeThumbnail.draw(canvas, gx, gy, drawWidth, drawHeight, rotation);

		canvas.setAlpha(prevAlpha);

	}

	// Interface
	public boolean useCenterLargeThumbnail() {
		// True when the center exists, is not recycled, and either has not been parsed yet or was
		// parsed as tiled; an unparsed center counts as usable because parsing may still choose
		// tiles.
		return (mLargeThumbnail[LARGETHUMBNAIL_CENTER] != null && !mLargeThumbnail[LARGETHUMBNAIL_CENTER].mIsRecycled)
				&& (!mLargeThumbnail[LARGETHUMBNAIL_CENTER].mParsingCompleted || mLargeThumbnail[LARGETHUMBNAIL_CENTER].mUseLargeThumbnail);
	}

	/**
	 * Checks whether the center's tiles are detailed enough for scale. A level maps to a sample
	 * size of 1 << level, so a smaller level is finer; a parsed center whose mLevel is at or below
	 * the level for scale gives true. Otherwise the result is true only when scale falls on the
	 * same level as the XIV's minimum scale.
	 */
	public boolean isMinLevel(XIV xiv, float scale, int width, int backUpWidth) {

		boolean result = true;
		int levelCount = XIVUtils.getLevelCount(width, backUpWidth);
		int level = XIVUtils.getLevel(scale, levelCount);

		if (mLargeThumbnail[LARGETHUMBNAIL_CENTER] != null) {
			if (mLargeThumbnail[LARGETHUMBNAIL_CENTER].mLevel >= 0
					&& mLargeThumbnail[LARGETHUMBNAIL_CENTER].mLevel <= level) {
				return result;
			}
		}

		float minScale = xiv.getMinScale();
		int minLevel = XIVUtils.getLevel(minScale, levelCount);

		if (minLevel != level) {
			result = false;
		}

		return result;
	}

	// Large Tile Structures.

	private static class XIVLargeThumbnail {

		private XIVLargeThumbnailManager mManager;
		private XIV mXiv = null;

		/**
		 * Parse verdict that the file is tiled; the decode job clears it again when decoding
		 * fails, which also turns readyToDraw false.
		 */
		private boolean mUseLargeThumbnail;
		private boolean mUsePNGLargeThumbnail;
		private boolean mUseFastLargeThumbnail;

		private String mFilePath;
		MediaItem mItem;
		private int mIndex;

		/**
		 * Set once by decodeOnThreadIfNeeded; a non-null value is what prevents a second submit.
		 */
		private Future<XIVBitmapRegionDecoder> mDecodeTask = null;
		private QuramBitmapFactory.Options mDecodeOptions;
		private XIVBitmapRegionDecoder mRegionDecoder;
		/**
		 * Header size in full-resolution pixels, filled by prepareToDecode.
		 */
		private int mImageWidth;
		private int mImageHeight;
		/**
		 * Tile grid size: rows of DECODE_STEP and columns of LTN_W_STEP sampled pixels, set by the
		 * decode job before the first tile is added.
		 */
		private int mMaxRow;
		private int mMaxColumn;
		/**
		 * Power-of-two exponent of the sample size; -1 until parsed.
		 */
		private int mLevel;
		private int mSampleSize;

		/**
		 * Tile step and tile span in full-resolution pixels, that is, sampled sizes shifted left
		 * by mLevel; draw multiplies them by mDrawScale to get screen sizes.
		 */
		private int mUnsampledWStep;
		private int mUnsampledHStep;
		private int mUnsampledWidth;
		private int mUnsampledHeight;
		/**
		 * Last draw size, kept so tile metrics are not recomputed while it stays the same.
		 */
		private float mDrawWidth;
		private float mDrawHeight;
		private float mDrawScale;
		private float mDrawTileWidth;
		private float mDrawTileHeight;
		private float mDrawTileWStep;
		private float mDrawTileHStep;

		/**
		 * Scale from image to the possibly capped view size chosen at parse time; it selects
		 * mLevel.
		 */
		private float mDecodeScale;

		/**
		 * Tiles in row-major decode order, appended by the decode job and read by the render
		 * thread; adding, clearing and freeing lock on the list itself.
		 */
		private ArrayList<LargeThumbnailTile> mLargeThumbnailTileList = new ArrayList<LargeThumbnailTile>();
		/**
		 * Tiles added so far and the index of the next tile to upload; their difference is the
		 * backlog that delay limits for side slots.
		 */
		private int mDecodedTileCount;
		private int mNextUploadingTileCount;
		private boolean mParsingCompleted;
		private boolean mDecodingCompleted;
		private boolean mFullImageCompelted;
		private boolean mUploadingCompelted;
		private boolean mIsRecycled;

		/**
		 * Half-open ranges of tile rows and columns that draw visits, narrowed by
		 * calculateClipPositionLTN when clipping is enabled.
		 */
		private int mActiveStartColumn;
		private int mActiveEndColumn;
		private int mActiveStartRow;
		private int mActiveEndRow;

		/**
		 * True when clipping runs along columns (rotation 0 or 180), false when it runs along
		 * rows.
		 */
		private boolean mIsClippingColumn;

		/**
		 * Screen-space origin of the clipped axis and clip bounds for the first and last visible
		 * block.
		 */
		private float mTargetOffset;
		private float mTargetFirstClipStart;
		private float mTargetFirstClipEnd;
		private float mTargetLastClipStart;
		private float mTargetLastClipEnd;

		/**
		 * Sampled source pixels per drawn screen pixel along the width.
		 */
		private float mPreviewimageToSampleimageScale;

		/**
		 * Source-pixel clip bounds inside the first and last visible tile.
		 */
		private int mSourceFirstClipStart;
		private int mSourceFirstClipEnd;
		private int mSourceLastClipStart;
		private int mSourceLastClipEnd;

		private float mTargetClipSize;

		/**
		 * Reused rectangles, so drawing a tile allocates nothing.
		 */
		private final RectF mSourceRect = new RectF();
		private final RectF mTargetRect = new RectF();

		/**
		 * Fade from the backUp texture to the tiles, created when decoding finishes; null means
		 * tiles are drawn without fading.
		 */
		XIVAlphablendingAnimation mAlphablendingAnimation;

		/**
		 * Runs recycle if the object is collected without one; an already recycled object is
		 * skipped.
		 */
		@Override
		protected void finalize() {
			recycle();
		}

		/**
		 * Recycles each tile texture whose buffer is not already free, under the same lock the
		 * decode job uses to add tiles. The list keeps its entries, so counts and indices stay
		 * unchanged.
		 */
		private void freeTiles() {
			synchronized (mLargeThumbnailTileList) {

				ArrayList<LargeThumbnailTile> tiles = mLargeThumbnailTileList;
				int size = tiles.size();
				for (int i = 0; i < size; i++) {
					LargeThumbnailTile tile = mLargeThumbnailTileList.get(i);
					if (tile != null && tile.texture != null) {
						if (!tile.texture.isBufferFree()) {
							tile.texture.recycle();
						}
					}
				}
			}
		}

		/**
		 * Marks the object recycled before cancelling the job, so the job's own checks see it and
		 * stop. Tiles are freed here only after decoding completed; a job stopped mid-decode frees
		 * its own tiles on its cancel path.
		 */
		public void recycle() {
			if (!mIsRecycled) {
				mIsRecycled = true;

				if (mDecodeTask != null) {
					mDecodeTask.cancel();
				}

				if (mDecodingCompleted) {
					freeTiles();
				}

				mDecodedTileCount = 0;
				mNextUploadingTileCount = 0;

				if (mRegionDecoder != null) {
					mRegionDecoder.recycle();
				}
			}
		}

		/**
		 * One piece of a decoded strip with its texture. State goes from NOT_DECODED at creation
		 * to DECODED when the job adds it, then to UPDATED after upload, and only UPDATED tiles
		 * are drawn.
		 */
		private static class LargeThumbnailTile {
			XIVBufferReusableTexture texture;
			int state;

			static final int TILE_STATE_NOT_DECODED = 0;
			static final int TILE_STATE_DECODED = 1;
			static final int TILE_STATE_UPDATED = 2;
			static final int TILE_STATE_FAILED = 3;

			static LargeThumbnailTile createLargeThumbnail(
					XIVBufferReusableTexture texture) {
				LargeThumbnailTile tile = new LargeThumbnailTile();
				tile.state = LargeThumbnailTile.TILE_STATE_NOT_DECODED;
				tile.texture = texture;
				return tile;
			}

		}

		/**
		 * Thread-pool job that decodes one object's tiles, then builds a region decoder and passes
		 * it to the photo data adapter; it returns that decoder, or null on cancel or failure.
		 */
		private static class LargeThumbnailDecodeThread
				implements ThreadPool.Job<XIVBitmapRegionDecoder> {

			XIVLargeThumbnail mLargeThumbnail = null;

			LargeThumbnailDecodeThread(XIVLargeThumbnail largeThumbnail) {
				mLargeThumbnail = largeThumbnail;
			}

			/**
			 * Sleeps in 5 ms steps while the sliding speed manager reports the duration under the
			 * sliding limit, and returns false as soon as it does not. It returns true, meaning
			 * abort, only when the job is cancelled or the object recycled while waiting.
			 */
			private boolean suspend(ThreadPool.JobContext jc) {
				XIV xiv = mLargeThumbnail.mXiv;
				while (!jc.isCancelled() && !mLargeThumbnail.mIsRecycled) {
					// check if we can work
					if (xiv.mSlidingSpeedManager.isDurationUnderLimit(
							XIVDefinedValues.getSlidingDurationLimit())) {
						try {
							Thread.sleep(5);
						} catch (InterruptedException ex) {
						}
					} else {
						return false;
					}
				}
				return true;
			}

			/**
			 * Returns true to abort when cancelled or recycled. An object that is not in the
			 * center slot also sleeps while more than 10 decoded tiles await upload: with 15
			 * decoded and 4 uploaded the backlog is 11, so it waits. The center never waits here,
			 * so it can decode ahead of its uploads.
			 */
			private boolean delay(ThreadPool.JobContext jc) {

				XIVLargeThumbnail largeThumbnail = mLargeThumbnail;
				if (jc.isCancelled() || largeThumbnail == null
						|| largeThumbnail.mIsRecycled) {
					return true;
				} else {
					if (largeThumbnail != largeThumbnail.mXiv
							.getLargeThumbnailManager().mLargeThumbnail[LARGETHUMBNAIL_CENTER]) {

						// Side thumbnails wait while too many decoded tiles are not uploaded yet.
						while (largeThumbnail.mDecodedTileCount
								- largeThumbnail.mNextUploadingTileCount > 10) {

							if (jc.isCancelled() || mLargeThumbnail.mIsRecycled) {
								return true;
							}

							try {
								Thread.sleep(5);
							} catch (InterruptedException ex) {
							}
						}
					}
				}
				return false;
			}

			@Override
			public XIVBitmapRegionDecoder run(ThreadPool.JobContext jc) {
				jc.setMode(ThreadPool.MODE_NONE);

				if (jc.isCancelled()) {
					return null;
				}

				if (mLargeThumbnail == null || mLargeThumbnail.mXiv == null) {
					return null;
				}

				XIVBufferReuseManager manager = mLargeThumbnail.mXiv.mBufferReuseManager;
				if (manager == null) {
					return null;
				}

				// Waits for sliding to slow before parsing the header and again before decoding; a
				// true result means the object was recycled or the job cancelled.
				if (suspend(jc)) {
					return null;
				}

				// Objects built by createCenterLargeThumbnail are already parsed; all others parse
				// here, on the worker thread.
				if (!mLargeThumbnail.mParsingCompleted) {
					mLargeThumbnail.prepareToDecode();
				}

				if (suspend(jc)) {
					return null;
				}

				if (mLargeThumbnail.mUseLargeThumbnail) {
					// options starts at 1 and gains 2 once the JPEG iterator is prepared, so a
					// value of 3 later marks that the prepared decode state can seed the region
					// decoder.
					int options = 1;
					int sampleSize = mLargeThumbnail.mSampleSize;
					// Sampled size in pixels; a 4000 by 3000 image with sample size 4 gives 1000
					// by 750.
					int screenWidth = mLargeThumbnail.mImageWidth / sampleSize;
					int screenHeight = mLargeThumbnail.mImageHeight / sampleSize;

					if (screenWidth == 0 || screenHeight == 0) {
						return null;
					}

					int result = 0;
					mLargeThumbnail.mDecodeOptions = new QuramBitmapFactory.Options();
					mLargeThumbnail.mDecodeOptions.inSampleSize = sampleSize;
					mLargeThumbnail.mDecodeOptions.inPreferredConfig = QuramBitmapFactory.QURAM_ARGB8888;

					if (!mLargeThumbnail.mUsePNGLargeThumbnail) {
						// jpeg
						result = QuramBitmapFactory.createDecInfo(
								mLargeThumbnail.mFilePath,
								mLargeThumbnail.mDecodeOptions);
						// prepareDecodeFileIter is called again while it returns CONTINUE, pausing
						// during fast sliding; an iterator left unfinished is aborted before
						// returning null.
						if (result != QuramBitmapFactory.QURAM_FAIL) {

							options |= 2;
							while (!jc.isCancelled() && !suspend(jc)) {
								result = QuramBitmapFactory
										.prepareDecodeFileIter(
												mLargeThumbnail.mFilePath,
												mLargeThumbnail.mDecodeOptions,
												screenWidth, screenHeight,
												false);
								if (result != QuramBitmapFactory.QURAM_CONTINUE) {
									break;
								}
							}

							if (result != QuramBitmapFactory.QURAM_SUCCESS) {
								if (result == QuramBitmapFactory.QURAM_CONTINUE) {
									QuramBitmapFactory
											.abortFileIter(mLargeThumbnail.mDecodeOptions);
								}
								mLargeThumbnail.mDecodeOptions = null;
								return null;
							}

						} else {
							return null;
						}
					} else {
						// PNG
						result = QuramBitmapFactory
								.decodePNGIterInit(mLargeThumbnail.mDecodeOptions,
										mLargeThumbnail.mFilePath);

						if (result != QuramBitmapFactory.QURAM_SUCCESS) {
							return null;
						}
					}
					int tileStep = XIVDefinedValues.LTN_W_STEP;
					int result2 = QuramBitmapFactory.QURAM_CONTINUE;
					ByteBuffer loopRowBuffer = null;

					// The grid is fixed before decoding: 750 sampled rows give (749 / 510) + 1 = 2
					// rows. The active end values default to the full grid, so draw covers every
					// tile when clipping is off.
					mLargeThumbnail.mActiveEndRow = mLargeThumbnail.mMaxRow = (screenHeight - 1) / DECODE_STEP + 1;
					mLargeThumbnail.mActiveEndColumn = mLargeThumbnail.mMaxColumn = (screenWidth - 1) / XIVDefinedValues.LTN_W_STEP + 1;
					
					// With several columns, one row buffer is reused for every strip and each tile
					// is copied out of it. With one column, each strip buffer becomes the tile
					// itself, so a new buffer is taken for every strip.
					if (mLargeThumbnail.mMaxColumn > 1) {
						loopRowBuffer = manager.getBuffer(XIVBufferReuseManager.BUFFER_TYPE_LTN_ROW);
					}
					
					for (int sy = 0; sy < screenHeight; sy += DECODE_STEP) {

						// For JPEG a strip is decoded only while the previous call returned
						// CONTINUE, so the loop ends after the call that returns SUCCESS even if
						// sy has not reached screenHeight.
						if (!mLargeThumbnail.mUsePNGLargeThumbnail && result2 != QuramBitmapFactory.QURAM_CONTINUE) {
							break;
						}

						if (mLargeThumbnail.mMaxColumn == 1) {
							loopRowBuffer = manager.getBuffer(XIVBufferReuseManager.BUFFER_TYPE_LTN);
						}

						if (mLargeThumbnail.mUsePNGLargeThumbnail) {
							result2 = QuramBitmapFactory.decodePNGIterToBuffer(
									mLargeThumbnail.mDecodeOptions, sampleSize,
									loopRowBuffer, screenWidth, screenHeight,
									DECODE_STEP);
						} else {
							result2 = QuramBitmapFactory.decodeFileIter(
									mLargeThumbnail.mFilePath,
									mLargeThumbnail.mDecodeOptions,
									loopRowBuffer, DECODE_STEP + 2, screenWidth,
									screenHeight, options, DECODE_STEP);
						}

						if (result2 == QuramBitmapFactory.QURAM_FAIL) {
							break;
						}

						int height;
						// Each strip carries 2 rows beyond DECODE_STEP, and the last strip is
						// shorter. For screenHeight 750 the strip at sy 0 is 512 rows and the one
						// at sy 510 is 750 - 510 + 2 = 242 rows.
						if (sy + DECODE_STEP >= screenHeight) {
							height = screenHeight - sy + 2;
						} else {
							height = DECODE_STEP + 2;
						}

						for (int sx = 0; sx < screenWidth; sx += tileStep) {

							// A true result from delay ends only this strip's columns; the outer
							// loop still goes on to the next strip.
							if (delay(jc)) {
								break;
							}

							int width;

							ByteBuffer buffer0;
							int subx = sx;
							// Columns overlap their neighbours by one pixel. The first column
							// starts at 0 and is tileStep + 1 wide, middle columns start one pixel
							// early and are tileStep + 2 wide, and the last one spans from sx - 1
							// to the right edge; draw trims these extra pixels off again.
							if (sx == 0) {
								if (mLargeThumbnail.mMaxColumn == 1) {
									width = screenWidth;
								} else {
									width = tileStep + 1;
								}
								subx = 0;
							} else {
								subx = sx - 1;
								if (sx + tileStep >= screenWidth) {
									width = screenWidth - sx + 1;
								} else {
									width = tileStep + 2;
								}
							}

							if (mLargeThumbnail.mMaxColumn > 1) {
								buffer0 = manager.getBuffer(XIVBufferReuseManager.BUFFER_TYPE_LTN);
								// Copies the width by height region at subx out of the row buffer,
								// 4 bytes per pixel, into a fresh tile buffer; a failed copy sets
								// the result to FAIL and ends this strip.
								int copyResult = XIVCoder.getSubImageBuffer(loopRowBuffer, screenWidth,
										DECODE_STEP + 2, 4, buffer0, subx, subx + width, 0, height);
								if (copyResult == XIVCoder.QURAM_WINK_FAIL) {
									result2 = QuramBitmapFactory.QURAM_FAIL;
									break;
								}
							} else {
								buffer0 = loopRowBuffer;
							}

							XIVBufferReusableTexture texture0 = new XIVBufferReusableTexture(manager,
									buffer0, width, height,
									XIVBufferReuseManager.BUFFER_TYPE_LTN, true);
							LargeThumbnailTile LTN0 = LargeThumbnailTile
									.createLargeThumbnail(texture0);
							// Tiles enter the list already DECODED, so the upload side can take
							// any tile it can see.
							LTN0.state = LargeThumbnailTile.TILE_STATE_DECODED;

							synchronized (mLargeThumbnail.mLargeThumbnailTileList) {
								mLargeThumbnail.mLargeThumbnailTileList.add(LTN0);
							}

							// Raises the backlog that delay measures against
							// mNextUploadingTileCount.
							++mLargeThumbnail.mDecodedTileCount;
						}
					}

					if (mLargeThumbnail.mMaxColumn > 1) {
						manager.freeBuffer(XIVBufferReuseManager.BUFFER_TYPE_LTN_ROW, loopRowBuffer);
					}

					// Any result other than SUCCESS after the loop discards the work: the open
					// iterator is aborted, the object is switched off tiling so readyToDraw turns
					// false, and the tiles are freed. This job then returns without requesting the
					// full image.
					if (result2 != QuramBitmapFactory.QURAM_SUCCESS) {
						if (!mLargeThumbnail.mUsePNGLargeThumbnail
								&& result2 == QuramBitmapFactory.QURAM_CONTINUE) {
							QuramBitmapFactory
									.abortFileIter(mLargeThumbnail.mDecodeOptions);
						}
						if (mLargeThumbnail.mUsePNGLargeThumbnail)
							QuramBitmapFactory
									.abortPNGIter(mLargeThumbnail.mDecodeOptions);
						mLargeThumbnail.mDecodeOptions = null;

						mLargeThumbnail.mUseLargeThumbnail = false;
						mLargeThumbnail.freeTiles();
						return null;
					} else {
						// Set only after the last tile is added, which lets uploadToCanvas treat
						// the tile count as final once it sees the flag.
						mLargeThumbnail.mDecodingCompleted = true;

						if (XIVConfig.XIV_MTN_TO_LTN_ALPHA_ANIM) {
							mLargeThumbnail.mAlphablendingAnimation = XIVAlphablendingAnimation
									.create(0, 1, 200);
						}

						// For JPEG the iterator state in mDecodeOptions is handed to the region
						// decoder, and the iterator is aborted if that fails. PNG iterators are
						// aborted and the options dropped.
						if (!mLargeThumbnail.mUsePNGLargeThumbnail
								&& options == 3) {

							mLargeThumbnail.mRegionDecoder = XIVBitmapRegionDecoder
									.newInstance(mLargeThumbnail.mFilePath,
											false,
											mLargeThumbnail.mDecodeOptions);
							if (mLargeThumbnail.mRegionDecoder == null) {
								QuramBitmapFactory
										.abortFileIter(mLargeThumbnail.mDecodeOptions);
							}
						} else {
							// If
							// PNG
							if (mLargeThumbnail.mUsePNGLargeThumbnail)
								QuramBitmapFactory
										.abortPNGIter(mLargeThumbnail.mDecodeOptions);

							mLargeThumbnail.mDecodeOptions = null;
						}
					}
				}

				// A JPEG that has no region decoder yet, for example because the iterator hand-off
				// failed, gets one opened from the file path.
				if (!mLargeThumbnail.mIsRecycled) {
					if (mLargeThumbnail.mRegionDecoder == null) {
						if (mLargeThumbnail.mFilePath != null && mLargeThumbnail.mUseLargeThumbnail && !mLargeThumbnail.mUsePNGLargeThumbnail) {
							// jpeg
							mLargeThumbnail.mRegionDecoder = XIVBitmapRegionDecoder
									.newInstance(mLargeThumbnail.mFilePath,
											false, true);
						}
					}
				}

				// If recycle ran during the job, the job frees its own decoder and tiles, which
				// covers tiles that recycle skipped because decoding had not completed.
				if (jc.isCancelled() || mLargeThumbnail.mIsRecycled) {
					if (mLargeThumbnail.mRegionDecoder != null) {
						mLargeThumbnail.mRegionDecoder.recycle();
					}
					mLargeThumbnail.freeTiles();
					return null;
				} else {
					PhotoDataAdapter pda = mLargeThumbnail.mXiv
							.getPhotoDataAdapter();
					if (pda != null) {
						// The fast center path uses the boolean form of requestFullImage. Other
						// objects pass the job context and keep the decoder it returns, and
						// mFullImageCompelted records whether one came back; refreshLargeThumbnail
						// retries while that flag is false.
						if (mLargeThumbnail.mUseFastLargeThumbnail) {
							mLargeThumbnail.mFullImageCompelted = pda
									.requestFullImage(mLargeThumbnail.mIndex, mLargeThumbnail.mRegionDecoder);
						} else {
							mLargeThumbnail.mRegionDecoder = pda.requestFullImage(jc,
									mLargeThumbnail.mIndex, mLargeThumbnail.mRegionDecoder);
							mLargeThumbnail.mFullImageCompelted = mLargeThumbnail.mRegionDecoder != null;
						}
					}
					return mLargeThumbnail.mRegionDecoder;
				}
			}

		}

		private boolean isCenterPhoto() {
			return mIndex == mXiv.getCurrentPhotoIndex();
		}

		/**
		 * Submits the decode job at most once per object, attaching the photo data adapter's full
		 * image listener for this item and index when an adapter exists. Nothing is submitted when
		 * there is no thread pool.
		 */
		private void decodeOnThreadIfNeeded() {
			if (mDecodeTask == null) {
				PhotoDataAdapter pda = mXiv.getPhotoDataAdapter();
				ThreadPool thdPool = mXiv.getGalleryApp().getThreadPool();
				if (thdPool != null) {
					if (pda != null) {
						mDecodeTask = thdPool
								.submit(new LargeThumbnailDecodeThread(this),
										pda.getFullImageListenerForXIV(mItem,
												mIndex));
					} else {
						mDecodeTask = thdPool
								.submit(new LargeThumbnailDecodeThread(this));

					}
				}
			}
		}

		/**
		 * Recomputes the level for the current view size, using the fit scale and a level count
		 * from the image width, and reports whether it differs from the level chosen at parse
		 * time.
		 */
		private boolean isReCreateLargeThumbnail() {

			float scale0 = Math.min((float) mManager.mViewWidth / (float) mImageWidth,
					(float) mManager.mViewHeight / (float) mImageHeight);
			int Level0 = XIVUtils.getLevel(scale0, XIVUtils.getLevelCount(mImageWidth,
							640));

			return Level0 == mLevel ? false : true;
		}

		/**
		 * Reads only the image header and picks the tiling mode and the sample level. The tile
		 * list and counters are reset first, so parsing always starts from an empty list. DRM
		 * items, signature files and items without a path are never tiled, and mParsingCompleted
		 * is set at the end on every path, tiled or not.
		 */
		private void prepareToDecode() {

			synchronized (mLargeThumbnailTileList) {
				mLargeThumbnailTileList.clear();
			}

			mDecodedTileCount = 0;
			mNextUploadingTileCount = 0;

			mDecodingCompleted = false;
			mUploadingCompelted = false;

			if (mItem.isDrm() || GalleryUtils.isSignatureFile(mItem) || mFilePath == null) {
				mUseLargeThumbnail = false;
			} else {
				BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
				decodeOptions.inJustDecodeBounds = true;

				decodeOptions.inPreferQualityOverSpeed = false;
				BitmapFactory.decodeFile(mFilePath, decodeOptions);

				mImageWidth = decodeOptions.outWidth;
				mImageHeight = decodeOptions.outHeight;

				if (decodeOptions.outMimeType == null || mImageWidth <= 0 || mImageHeight <= 0) {
					mUseLargeThumbnail = false;
				} else {
					// Only JPEG is tiled, plus PNG when enabled; the level is still computed for
					// other types.
					if (decodeOptions.outMimeType.equals("image/jpeg")) {
						mUseLargeThumbnail = true;
						mUsePNGLargeThumbnail = false;
					} else if (XIVConfig.XIV_USE_PNG_LARGETHUMBNAIL
							&& decodeOptions.outMimeType.equals("image/png")) {
						mUseLargeThumbnail = true;
						mUsePNGLargeThumbnail = true;
					} else {
						mUseLargeThumbnail = false;
					}

					float viewWidth;
					float viewHeight;

					// The view size can be capped at half of LIMIT_OF_LTN_SIZE on each side, which
					// lowers the decode scale and so can raise the level.
					if (XIVConfig.XIV_USE_LIMIT_WIDTH_OF_LTN) {
						viewWidth = Math.min(mManager.mViewWidth,
								XIVDefinedValues.LIMIT_OF_LTN_SIZE / 2.0f);
						viewHeight = Math.min(mManager.mViewHeight,
								XIVDefinedValues.LIMIT_OF_LTN_SIZE / 2.0f);
					} else {
						viewWidth = mManager.mViewWidth;
						viewHeight = mManager.mViewHeight;
					}

					int levelCount;
					// One mode fits the image to the view as it stands and counts levels from the
					// width. The other takes the larger of the upright and quarter-turned fits and
					// counts levels from the longer side.
					if (XIVConfig.XIV_USE_REMAKE_LTN) {

						mDecodeScale = Math.min(viewWidth
								/ (float) mImageWidth, viewHeight
								/ (float) mImageHeight);

						levelCount = XIVUtils.getLevelCount(mImageWidth,
								640);
						mLevel = XIVUtils.getLevel(mDecodeScale, levelCount);

					} else {
						float scale0 = Math.min(viewWidth / mImageWidth,
								viewHeight / mImageHeight);
						float scale1 = Math.min(viewHeight / mImageWidth,
								viewWidth / mImageHeight);

						mDecodeScale = Math.max(scale0, scale1);

						levelCount = XIVUtils.getLevelCount(
								Math.max(mImageWidth, mImageHeight),
								640);
						mLevel = XIVUtils.getLevel(mDecodeScale, levelCount);

					}

					if (XIVConfig.XIV_USE_LTN_FIXED_SAMPLESIZE) {
						mLevel = XIVDefinedValues.FIXED_SAMPLE_LEVEL_FOR_LTN;
					}

					// Sizes follow from the level: level 2 gives sample size 4, a strip step of
					// 510 << 2 = 2040 source rows and a strip span of 511 << 2 = 2044 rows, one
					// row more than the step.
					mSampleSize = 1 << mLevel;
					mUnsampledWStep = XIVDefinedValues.LTN_W_STEP << mLevel;
					mUnsampledHStep = DECODE_STEP << mLevel;

					mUnsampledWidth = (XIVDefinedValues.LTN_W_STEP + 1) << mLevel;
					mUnsampledHeight = (DECODE_STEP + 1 ) << mLevel;

				}
			}

			mParsingCompleted = true;
		}

		// Interface
		private boolean isUpdateCompelted() {
			// Done means parsed and, for a tiled file, fully uploaded; a file that is not tiled is
			// done as soon as it is parsed.
			if (!mParsingCompleted) {
				return false;
			} else if (!mUploadingCompelted && mUseLargeThumbnail) {
				return false;
			}

			return true;
		}

		// Interface
		private boolean readyToDraw() {
			// True as soon as parsing chose tiling, before any tile is uploaded; draw itself stops
			// at the first tile that is not uploaded yet.
			if (!mIsRecycled) {
				if (mUseLargeThumbnail) {
					return true;
				}

			}
			return false;
		}

		/**
		 * Uploads tiles under a frame budget. While the XIV is animating (checked with delay) only
		 * one tile goes up per call; otherwise tiles go up until none is waiting, an animation
		 * starts, or timeLimit milliseconds of uptime have passed. For timeLimit 8 the loop ends
		 * once 8 ms have passed since it began.
		 */
		private void uploadToCanvas(GLCanvas canvas, int timeLimit, int delay) {

			if (canvas != null && !mIsRecycled && !mUploadingCompelted
					&& mUseLargeThumbnail) {

				boolean isAnimating = mXiv.isAnimating(delay);

				if (isAnimating) {
					uploadToCanvas(canvas);
				} else {

					long start = SystemClock.uptimeMillis();
					do {
						if (!uploadToCanvas(canvas)) {
							break;
						}
						if (mXiv.isAnimating(1)) {
							break;
						}
						long end = SystemClock.uptimeMillis();
						if (end - start >= timeLimit) {
							break;
						}
					} while (true);
				}
			}
		}

		/**
		 * Uploads the next tile in list order and returns true if a tile existed at that index.
		 * The decoding flag is read before the list size, so when the flag is true the size
		 * already includes every tile. Upload completes when decoding is done and the index
		 * reaches the tile count, either on the tile just uploaded or on a later call that finds
		 * nothing left.
		 */
		private boolean uploadToCanvas(GLCanvas canvas) {
			boolean result = false;

			if (canvas != null && !mIsRecycled && !mUploadingCompelted
					&& mUseLargeThumbnail) {

				boolean decodeCompleted = mDecodingCompleted;
				ArrayList<LargeThumbnailTile> tiles = mLargeThumbnailTileList;
				int tileCount = tiles.size();
				if (mNextUploadingTileCount < tileCount) {
					LargeThumbnailTile LTN;
					try {
						LTN = tiles.get(mNextUploadingTileCount);
					} catch (IndexOutOfBoundsException ex) {
						// The list can be cleared by prepareToDecode while this runs; an index
						// that has vanished uploads nothing this call.
						return result;
					}

					result = true;
					if (LTN != null
							&& LTN.state == LargeThumbnailTile.TILE_STATE_DECODED) {

						XIVBufferReusableTexture texture = LTN.texture;

						if (texture != null) {
							texture.updateContent(canvas);
							LTN.state = LargeThumbnailTile.TILE_STATE_UPDATED;
						}

						++mNextUploadingTileCount;
						if (decodeCompleted && !mUploadingCompelted
								&& mNextUploadingTileCount == tileCount) {
							mUploadingCompelted = true;
						}
					}
				} else if (decodeCompleted && mNextUploadingTileCount == tileCount) {
					mUploadingCompelted = true;
				}
			}
			return result;
		}

		/**
		 * Limits drawing to the blocks that fall inside the view width. For rotation 0 or 180 it
		 * clips columns from centerX; for 90 or 270 it clips rows from centerY, shifted by half
		 * the difference of view width and height. The first visible block gets a source offset
		 * into its tile, the last a shortened target span, and blocks fully outside drop out of
		 * the active range.
		 */
		public void calculateClipPositionLTN(int centerX, int centerY,
				float drawWidth, float drawHeight, int rotation) {

			int startActive = 0;
			int startActive2 = 0;
			mActiveStartRow = startActive;
			mActiveStartColumn = startActive2;
			int endActive = mMaxRow;
			int endActive2 = mMaxColumn;
			mActiveEndRow = endActive;
			mActiveEndColumn = endActive2;

			int ActiveStartBlock;
			int ActiveEndBlock;
			int ActiveMaxBlock;
			int ActiveBlockStep;
			float ActiveBlockDrawStep;
			if ((rotation / 90 & 1) == 0) {
				mIsClippingColumn = true;
				ActiveEndBlock = mMaxColumn;
				mActiveEndColumn = ActiveEndBlock;
				ActiveStartBlock = startActive2;
				ActiveMaxBlock = ActiveEndBlock;
				ActiveBlockStep = XIVDefinedValues.LTN_W_STEP;
				ActiveBlockDrawStep = mDrawTileWStep;
				mTargetClipSize = drawWidth;
				mTargetFirstClipStart = centerX;
				mTargetOffset = mTargetFirstClipStart;
				mTargetFirstClipEnd = mTargetFirstClipStart + mDrawTileWStep;
				mTargetLastClipStart = mTargetFirstClipStart + ((mMaxColumn - 1) * mDrawTileWStep);
				mTargetLastClipEnd = mTargetFirstClipStart + (mMaxColumn * mDrawTileWStep);
				mSourceFirstClipStart = 0;
				mSourceLastClipStart = 0;
				mSourceLastClipEnd = mUnsampledWStep;
				mSourceFirstClipEnd = mUnsampledWStep;
			} else {
				mIsClippingColumn = false;
				ActiveEndBlock = mMaxRow;
				mActiveEndRow = ActiveEndBlock;
				ActiveStartBlock = startActive;
				ActiveMaxBlock = ActiveEndBlock;
				ActiveBlockStep = DECODE_STEP;
				ActiveBlockDrawStep = mDrawTileHStep;
				mTargetClipSize = drawHeight;
				mTargetFirstClipStart = centerY;
				mTargetOffset = ((mManager.mViewWidth - mManager.mViewHeight) / 2)
						+ mTargetFirstClipStart;
				mTargetFirstClipEnd = mTargetFirstClipStart + mDrawTileHStep;
				mTargetLastClipStart = mTargetFirstClipStart + ((mMaxRow - 1) * mDrawTileHStep);
				mTargetLastClipEnd = mTargetFirstClipStart + (mMaxRow * mDrawTileHStep);
				mSourceFirstClipStart = 0;
				mSourceLastClipStart = 0;
				mSourceLastClipEnd = mUnsampledHStep;
				mSourceFirstClipEnd = mUnsampledHStep;
			}
			// Example for the row case: with mTargetOffset -300 and 2 source pixels per screen
			// pixel, the clip starts 600 source pixels in, which is block 600 / 510 = 1, and the
			// offset inside that block is 600 - 510 = 90.
			if (mTargetOffset < 0.0f) {
				if (mTargetOffset + mTargetClipSize > mManager.mViewWidth) {
					mTargetLastClipEnd = mManager.mViewWidth - mTargetOffset;
					mSourceLastClipStart = 0;
					mSourceLastClipEnd = Math.round(mTargetLastClipEnd * mPreviewimageToSampleimageScale);
					ActiveEndBlock = (mSourceLastClipEnd / ActiveBlockStep) + 1;
					if (ActiveEndBlock > ActiveMaxBlock) {
						ActiveEndBlock = ActiveMaxBlock;
					}
					mTargetLastClipStart = (ActiveEndBlock - 1)	* ActiveBlockDrawStep;
					mSourceLastClipEnd = Math.round(mTargetLastClipEnd * mPreviewimageToSampleimageScale);
				}

				mSourceFirstClipStart = Math.round(-mTargetOffset * mPreviewimageToSampleimageScale);
				ActiveStartBlock = mSourceFirstClipStart / ActiveBlockStep;
				mTargetFirstClipStart = 0.0f;
				mTargetFirstClipEnd = (ActiveStartBlock + 1) * ActiveBlockDrawStep;
				mSourceFirstClipEnd = Math.round(mTargetFirstClipEnd * mPreviewimageToSampleimageScale);

				if (ActiveStartBlock > 0) {
					mSourceFirstClipStart -= ActiveStartBlock * ActiveBlockStep;
					mSourceFirstClipEnd -= ActiveStartBlock * ActiveBlockStep;
				}

			} else if (mTargetOffset + mTargetClipSize > mManager.mViewWidth
					&& mTargetFirstClipStart <= mManager.mViewWidth) {
				// Only the far edge overflows: the last active block is the one holding the view's
				// right edge, capped at the block count.
				mTargetLastClipEnd = mManager.mViewWidth - mTargetOffset;
				mSourceLastClipStart = 0;
				mSourceLastClipEnd = Math.round(mTargetLastClipEnd * mPreviewimageToSampleimageScale);
				ActiveEndBlock = (mSourceLastClipEnd / ActiveBlockStep) + 1;
				if (ActiveEndBlock > ActiveMaxBlock) {
					ActiveEndBlock = ActiveMaxBlock;
				}
				mTargetLastClipStart = (ActiveEndBlock - 1) * ActiveBlockDrawStep;
				mSourceLastClipEnd = Math.round(mTargetLastClipEnd * mPreviewimageToSampleimageScale);
			}
			if ((rotation / 90 & 1) == 0) {
				mActiveStartColumn = ActiveStartBlock;
				mActiveEndColumn = ActiveEndBlock;
			} else {
				mActiveStartRow = ActiveStartBlock;
				mActiveEndRow = ActiveEndBlock;
			}
		}

		/**
		 * Draws uploaded tiles in row-major order, treating centerX and centerY as the top-left
		 * corner and stepping by mDrawTileWStep and mDrawTileHStep. It returns at the first tile
		 * that is missing or not yet UPDATED, so with uploads in list order a partly uploaded
		 * image shows only its leading tiles.
		 */
		private void draw(GLCanvas canvas, int centerX, int centerY, float drawWidth,
				float drawHeight, int rotation) {

			if (canvas != null && !mIsRecycled) {

				// Tile metrics depend only on the draw size, so they are recomputed only when it
				// changes. For an image 4000 wide, sample size 4 and draw width 500,
				// mPreviewimageToSampleimageScale is 1000 / 500 = 2.
				if (drawWidth != mDrawWidth || drawHeight != mDrawHeight) {
					mDrawWidth = drawWidth;
					mDrawHeight = drawHeight;
					float scale = XIVUtils.getScale(mDrawWidth, mDrawHeight,
							mImageWidth, mImageHeight);
					if (mDrawScale != scale) {
						mDrawScale = scale;

						mDrawTileWidth = mUnsampledWidth * mDrawScale;
						mDrawTileHeight = mUnsampledHeight * mDrawScale;
						mDrawTileWStep = mUnsampledWStep * mDrawScale;
						mDrawTileHStep = mUnsampledHStep * mDrawScale;

						if (XIVConfig.XIV_USE_CLIPPING_LARGETHUMBNAIL) {
							mPreviewimageToSampleimageScale = ((float) (mImageWidth
									/ mSampleSize) / drawWidth);
						}
					}
				}

				if (XIVConfig.XIV_USE_CLIPPING_LARGETHUMBNAIL) {
					calculateClipPositionLTN(centerX, centerY, drawWidth,
							drawHeight, rotation);
				}

				ArrayList<LargeThumbnailTile> tiles = mLargeThumbnailTileList;

				for (int row = mActiveStartRow; row < mActiveEndRow; ++row) {

					float dy = centerY + mDrawTileHStep * row;
					int column;

					for (column = mActiveStartColumn; column < mActiveEndColumn; ++column) {
						float dx = centerX + mDrawTileWStep * column;
						// Tiles were added row by row, so the tile at row r and column c sits at r
						// * mMaxColumn + c.
						int imageIdx = row * mMaxColumn + column;
						LargeThumbnailTile LTN;
						try {
							LTN = tiles.get(imageIdx);
						} catch (IndexOutOfBoundsException ex) {
							return;
						}
						if (LTN == null) {
							return;
						}
						XIVBufferReusableTexture texture = LTN.texture;

						if (texture == null
								|| LTN.state != LargeThumbnailTile.TILE_STATE_UPDATED) {
							return;
						} else {
							int sWidth = texture.getWidth();
							int sHeight = texture.getHeight();
							float tileWidth;
							// The source starts at row 1, skipping the overlap row on top; columns
							// after the first also skip the overlap pixel on the left.
							int sx = 0;
							int sy = 1;

							// Major Clipping Start
							if (XIVConfig.XIV_USE_CLIPPING_LARGETHUMBNAIL
									&& mIsClippingColumn
									&& column == mActiveStartColumn
									&& centerX < 0) {
								// Clipped first column: the part left of the screen is cut off,
								// the target starts at x 0, and the source width covers only the
								// visible span.
								tileWidth = mTargetFirstClipEnd
										- mTargetFirstClipStart;
								sWidth = (int) (mPreviewimageToSampleimageScale * tileWidth);
								dx = 0.0f;
								if (column > 0) {
									--sWidth;
								}

							} else {
								// Columns before the last are drawn mDrawTileWidth wide with one
								// overlap pixel trimmed; the last column stretches to the right
								// edge of the drawn image.
								if (column < mMaxColumn - 1) {
									tileWidth = mDrawTileWidth;
									if (column > 0) {
										--sWidth;
									}
								} else {
									tileWidth = centerX + drawWidth - dx;
									--sWidth;
								}

								if (XIVConfig.XIV_USE_CLIPPING_LARGETHUMBNAIL
										&& mIsClippingColumn
										&& column == mActiveEndColumn - 1
										&& centerX + drawWidth > mManager.mViewWidth) {
									tileWidth = mTargetLastClipEnd
											- mTargetLastClipStart;
									sWidth = (int) (mPreviewimageToSampleimageScale * tileWidth);
								}
							}
							float tileHeight;
							// Rows before the last trim one overlap row and the last row trims
							// two; the last row stretches to the bottom of the drawn image.
							if (row < mMaxRow - 1) {
								tileHeight = mDrawTileHeight;
								sHeight = sHeight - 1;
							} else {
								tileHeight = centerY + drawHeight - dy;
								sHeight -= 2;
							}

							RectF source = mSourceRect;
							RectF target = mTargetRect;
							source.set(0, 0, sWidth, sHeight);

							if (column > 0) {
								sx = sx + 1;
							}
							source.offset(sx, sy);

							// The first clipped column also shifts its source right by the offset
							// computed in calculateClipPositionLTN.
							if (XIVConfig.XIV_USE_CLIPPING_LARGETHUMBNAIL
									&& mIsClippingColumn
									&& column == mActiveStartColumn) {
								source.offset(mSourceFirstClipStart, 0);
							}
							target.set(dx, dy, dx + tileWidth, dy + tileHeight);

							canvas.drawTexture(texture, source, target);

						}
					}
				}

			}
		}
	}
}
