/*
 * Plays a photo slideshow that shows each batch of eleven bitmaps as a 2x2 block of square tiles
 * turning like cube faces: a sideways turn, then a vertical turn, then a mixed turn, then a slide
 * that adds a third row or column. Bitmaps come from an SAImageSource into a reusable buffer and
 * are bound to eighteen tile slides under one background slide. Each stage is started by a Handler
 * message, which the previous stage's animation-end listener posts after a delay. The flags
 * mIsEndAni and mIsConfigChanged are shared by those listeners and the lifecycle methods, so a
 * stage cancelled by a rotation does not post the next one. setImageSource must come before
 * createView, and relayOut must come after it, because relayOut sizes the tiles and starts the
 * first load.
 */
package com.sec.samsung.collage.app.saeffectview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.sec.android.sviengine.animation.SAAnimation;
import com.sec.android.sviengine.animation.SAAnimationSet;
import com.sec.android.sviengine.animation.SAKeyFrameAnimation;
import com.sec.android.sviengine.basetype.SAImage;
import com.sec.android.sviengine.basetype.SAPoint;
import com.sec.android.sviengine.basetype.SASize;
import com.sec.android.sviengine.basetype.SAVector3;
import com.sec.android.sviengine.slide.SASlide;
import com.sec.samsung.collage.app.slideshow.SAView;

import java.io.IOException;

/**
 * Stage methods run on the thread that called createView, because the Handler built there
 * dispatches them. The animation listeners post the next message, and they also call the matching
 * prepare method for the following scene directly.
 */
public class SAMultiCubeShowView extends SAView {
    private static final String TAG = "SAMultiCubeShowView";
    /**
     * A quarter turn in degrees. Every tile face starts or ends its turn at plus or minus this
     * angle about one axis, which puts it edge-on to the viewer, and 0 puts it flat.
     */
    private static final float ROTATION_VALUE = 90.0f;
    private static final int CUBE_NUMBER = 4;
    /**
     * Stage messages. One batch runs SET_IMAGE_TO_SLIDE, LAYOUT_SLIDE, BG_START_SHOW, ONE_SHOW,
     * TWO_SHOW, THREE_SHOW, LAST_SHOW, BG_END_SHOW and SHOW_FINALIZE, and the reload in
     * SHOW_FINALIZE posts SET_IMAGE_TO_SLIDE again. The fourth tile set has no message of its own
     * because startThreeSceneShow animates it together with the third.
     */
    private static final int MSG_SET_IMAGE_TO_SLIDE = 1;

    private static final int MSG_LAYOUT_SLIDE = 2;

    private static final int MSG_ONE_SHOW = 3;
    private static final int MSG_TWO_SHOW = 4;
    private static final int MSG_THREE_SHOW = 5;
    private static final int MSG_LAST_SHOW = 6;

    private static final int MSG_SHOW_FINALIZE = 7;

    private static final int MSG_BG_START_SHOW = 8;
    private static final int MSG_BG_END_SHOW = 9;

    /**
     * Images per batch. There are four for the first block, one split into quadrants for each of
     * the second and third blocks, one split into halves plus two whole images for the fourth, and
     * two for the last row: 4+1+1+3+2 = 11. setImageToSlide reads the slots in exactly this order.
     */
    private static final int NEED_IMAGE_COUNT = 11;

    /**
     * Colour given to the background slide that sits behind every tile.
     */
    private float[] mDefaultColor = {0, 0, 0, 1.0f};
    /**
     * Sine of 0 to 89 whole degrees, filled by setMoveValue. The tile animations use it as an
     * easing curve. Read forward it gives a fast start, and read backward as one minus the value
     * it gives a slow start.
     */
    private float[] mSinMoveValue = null;

    /**
     * Tile slides for each stage. Indices 0 to 3 are the top-left, top-right, bottom-left and
     * bottom-right of the block, matching the texture quadrants set in setImageToSlide.
     * mLastSceneSlide holds the two tiles of the added row or column.
     */
    private SASlide[] mOneSceneSlide;
    private SASlide[] mTwoSceneSlide;
    private SASlide[] mThreeSceneSlide;
    private SASlide[] mFourSceneSlide;
    private SASlide[] mLastSceneSlide;

    /**
     * Side of one tile in pixels. relayOut sets it to half the shorter screen side; the value 200
     * is used only until then.
     */
    private int mCubeSize = 200;

    /**
     * Parent of all eighteen tiles. Fading it fades the whole block in and out, and the listeners
     * test it for null to detect a torn-down view.
     */
    private SASlide mBgSlide = null;

    /**
     * Size of the background region, captured in relayOut. Every tile position is measured from
     * its centre, mWidth/2 and mHeight/2.
     */
    private SASize mSize = null;
    /**
     * Eleven-slot bitmap buffer filled by loadImageSet. It is also the lock held while its bitmaps
     * are recycled in pause and removeSlideShowScreen.
     */
    private SAImage[] mImageSet = null;
    /**
     * Next buffer slot loadImageSet writes. It returns to 0 once all eleven are filled.
     */
    private int mSetImageCount = 0;
    /**
     * Cleared when a stage's animation starts and set by the first end callback that advances the
     * show. Each stage's set is started on several slides, so later end callbacks see true and do
     * nothing.
     */
    private boolean mIsEndAni = true;

    /**
     * The most recently fetched bitmap. It is the same object stored in the buffer slot written
     * next.
     */
    private Bitmap mPendingBitmap = null;

    /**
     * Timing in milliseconds. With the defaults one batch takes about 9500 ms: a 500 ms background
     * fade-in (half of mEffectDuration), a 500 ms pause, four 1000 ms turns each followed by a
     * 1000 ms pause, and a 500 ms fade-out. setSlideShow replaces the first two values;
     * mStartEndDuration stays fixed.
     */
    private int mEffectDuration = 1000;
    private int mWaitDuration = 1000;
    private int mStartEndDuration = 500;
    /**
     * True while the buffer is waiting to be handed to the slides. loadImageSet posts
     * SET_IMAGE_TO_SLIDE only when it is true, then clears it; showFinalize sets it again for the
     * next batch.
     */
    private boolean mNeedImageSet = true;

    /**
     * Supplies bitmaps and the start index and count. It must be set before createView, which
     * reads it without a null check.
     */
    private SAImageSource mImageSource = null;
    /**
     * Source index of the next bitmap to fetch. It wraps to 0 after the last image, so batches
     * cycle through the source.
     */
    private int mCurrentIndex = 0;

    /**
     * Runs every stage. It is set to null in destroyView, and the listeners check for that so a
     * late end callback posts nothing.
     */
    private Handler mHandler;

    /**
     * True when the screen is at least as tall as it is wide. It decides whether the last stage
     * adds a row on top or a column on the right.
     */
    private boolean mIsVertical;
    /**
     * Set by onConfigurationChanged to stop end callbacks of the cancelled stage from advancing.
     * It is cleared when the background fade-in (or the first turn) starts again.
     */
    private boolean mIsConfigChanged = false;
    /**
     * Offset-based index of an image currently shown, as mStartIndex plus its position in the
     * batch. getLastIndex reduces it modulo mTotalCount.
     */
    private int mImageIndex = 0;
    /**
     * Running index of the current batch's first image. It grows by 11 per batch and is never
     * wrapped.
     */
    private int mStartIndex = 0;
    /**
     * Image count read once in createView and used only by getLastIndex.
     */
    private int mTotalCount = 0;

    /**
     * mIsFirstLoadStart lets relayOut start the very first load exactly once. mIsFirstLoadEnd
     * becomes true when a full buffer has been handed over, which permits a relayout after
     * rotation.
     */
    private boolean mIsFirstLoadStart = true;
    private boolean mIsFirstLoadEnd = false;

    /**
     * Acquired in resume and released in pause to keep the screen bright during playback. It stays
     * null if the power service is missing.
     */
    private PowerManager.WakeLock mWakeLock;

    public SAMultiCubeShowView(Context context) {
        super(context);
    }

    @Override
    public void setSlideShow(int showTime, int effectTime, int effectNumber) {
        mWaitDuration = showTime;
        mEffectDuration = effectTime;
    }

    @Override
    public int getLastIndex() {
        return ((mTotalCount != 0) ? (mImageIndex % mTotalCount) : 0);
    }

    @Override
    public void createView(SASlide windowSlide, int width, int height) {
        super.createView(windowSlide, width, height);

        buildSlideShowScreen();
        // The load cursor, the displayed index and the batch start all begin at the source's start
        // index, so the first batch's offsets line up with the bitmaps fetched.
        mImageIndex = mCurrentIndex = mStartIndex = mImageSource.getStartIndex();
        mTotalCount = mImageSource.getImageCount();
        // A missing power service only logs. mWakeLock then stays null, and resume and pause
        // dereference it.
        PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
        } else {
            Log.e(TAG, "The POWER_SERVICE does not exist.");
        }
        // The no-argument Handler binds to the calling thread's Looper, so every stage method
        // below runs on that thread in message order.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_SET_IMAGE_TO_SLIDE:
                    try {
                        setImageToSlide();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_LAYOUT_SLIDE:
                    try {
                        layoutMultiCubeShowScreen();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_BG_START_SHOW:
                    startBgAni();
                    break;
                case MSG_ONE_SHOW:
                    startOneSceneShow(mEffectDuration);
                    break;
                case MSG_TWO_SHOW:
                    startTwoSceneShow(mEffectDuration);
                    break;
                case MSG_THREE_SHOW:
                    startThreeSceneShow(mEffectDuration);
                    break;
                case MSG_LAST_SHOW:
                    startLastSceneShow(mEffectDuration);
                    break;
                case MSG_BG_END_SHOW:
                    EndBgAni();
                    break;
                case MSG_SHOW_FINALIZE:
                    showFinalize();
                    break;
                // Only the message codes above are ever posted; any other code stops with an
                // AssertionError.
                default:
                    throw new AssertionError();
                }
            }
        };
    }

    @Override
    public void destroyView() {
        for (int i = 0; i < mOneSceneSlide.length; i++) {
            if (mOneSceneSlide[i] != null) {
                mOneSceneSlide[i].stopAnimation();
            }
        }
        for (int i = 0; i < mTwoSceneSlide.length; i++) {
            if (mTwoSceneSlide[i] != null) {
                mTwoSceneSlide[i].stopAnimation();
            }
        }
        for (int i = 0; i < mThreeSceneSlide.length; i++) {
            if (mThreeSceneSlide[i] != null) {
                mThreeSceneSlide[i].stopAnimation();
            }
        }
        for (int i = 0; i < mFourSceneSlide.length; i++) {
            if (mFourSceneSlide[i] != null) {
                mFourSceneSlide[i].stopAnimation();
            }
        }
        for (int i = 0; i < mLastSceneSlide.length; i++) {
            if (mLastSceneSlide[i] != null) {
                mLastSceneSlide[i].stopAnimation();
            }
        }

        // Nulling the handler after clearing it makes every listener's mHandler check fail, so
        // late end callbacks do nothing.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_SET_IMAGE_TO_SLIDE);
            mHandler.removeMessages(MSG_ONE_SHOW);
            mHandler.removeMessages(MSG_TWO_SHOW);
            mHandler.removeMessages(MSG_THREE_SHOW);
            mHandler.removeMessages(MSG_LAST_SHOW);
            mHandler.removeMessages(MSG_SHOW_FINALIZE);
            mHandler.removeMessages(MSG_BG_START_SHOW);
            mHandler.removeMessages(MSG_BG_END_SHOW);
            mHandler = null;
        }

        // Slides and bitmaps are released only after animations and messages are stopped;
        // super.destroyView runs last.
        removeSlideShowScreen();
        super.destroyView();
    }

    @Override
    public void setImageSource(SAImageSource imageSource) {
        mImageSource = imageSource;
    }

    /**
     * Builds the slide tree once per view. The sine table and background slide are created only if
     * missing, but the eleven SAImage slots are replaced on every call.
     */
    private void buildSlideShowScreen() {
        // 90 entries, one per whole degree from 0 to 89. setMoveValue fills them after each
        // relayout.
        if (mSinMoveValue == null) {
            mSinMoveValue = new float[90];
        }
        // The background spans the full view and is the only child added to the base slide; every
        // tile hangs below it.
        if (mBgSlide == null) {
            mBgSlide = new SASlide(0, 0, 0, 0,
                    mWidth, mHeight, mDefaultColor);
            mBaseSlide.addSlide(mBgSlide);
            mBaseSlide.setOrthogonal(false);
        }
        // Fresh empty images for the eleven buffer slots. loadImageSet fills them in order, with
        // slot 0 first.
        mImageSet = new SAImage[NEED_IMAGE_COUNT];
        for (int i = 0; i < NEED_IMAGE_COUNT; i++) {
            mImageSet[i] = new SAImage();
        }

        // Tile slides are created only once; on later calls the existing ones and their place
        // under the background are kept.
        if (mOneSceneSlide == null) {
            mOneSceneSlide = new SASlide[4];
            mTwoSceneSlide = new SASlide[4];
            mThreeSceneSlide = new SASlide[4];
            mFourSceneSlide = new SASlide[4];
            mLastSceneSlide = new SASlide[2];

            // Tiles start fully transparent, so nothing shows until layoutMultiCubeShowScreen or a
            // prepare method makes a set opaque.
            for (int i = 0; i < mOneSceneSlide.length; i++) {
                mOneSceneSlide[i] = new SASlide();
                mOneSceneSlide[i].setOpacity(0.0f);
                mOneSceneSlide[i].setZPosition(0.01f);

                mTwoSceneSlide[i] = new SASlide();
                mTwoSceneSlide[i].setOpacity(0.0f);
                mTwoSceneSlide[i].setZPosition(0.01f);

                mThreeSceneSlide[i] = new SASlide();
                mThreeSceneSlide[i].setOpacity(0.0f);
                mThreeSceneSlide[i].setZPosition(0.01f);

                mFourSceneSlide[i] = new SASlide();
                mFourSceneSlide[i].setOpacity(0.0f);
                mFourSceneSlide[i].setZPosition(0.01f);
            }

            // The two last-stage tiles keep their default opacity; prepareLastScene sets it to 1
            // before they are used.
            for (int i = 0; i < mLastSceneSlide.length; i++) {
                mLastSceneSlide[i] = new SASlide();
            }

            // Adds 4 x 4 + 2 = 18 subslides to the background. onConfigurationChanged hides them
            // by walking the background's subslides rather than the arrays.
            for (int i = 0; i < mOneSceneSlide.length; i++) {
                mBgSlide.addSlide(mOneSceneSlide[i]);
                mBgSlide.addSlide(mTwoSceneSlide[i]);
                mBgSlide.addSlide(mThreeSceneSlide[i]);
                mBgSlide.addSlide(mFourSceneSlide[i]);
            }
            for (int i = 0; i < mLastSceneSlide.length; i++) {
                mBgSlide.addSlide(mLastSceneSlide[i]);
            }
        }
    }

    /**
     * Tears down in child-to-parent order: tiles lose their images and references, then the
     * background is detached from the base and the base from the window, and finally the buffered
     * bitmaps are recycled.
     */
    private void removeSlideShowScreen() {
        if (mSinMoveValue != null) {
            mSinMoveValue = null;
        }
        if (mOneSceneSlide != null) {
            for (int i = 0; i < mOneSceneSlide.length; i++) {
                mOneSceneSlide[i].setImage(null);
                mOneSceneSlide[i] = null;
            }
            mOneSceneSlide = null;
        }
        if (mTwoSceneSlide != null) {
            for (int i = 0; i < mTwoSceneSlide.length; i++) {
                mTwoSceneSlide[i].setImage(null);
                mTwoSceneSlide[i] = null;
            }
            mTwoSceneSlide = null;
        }
        if (mThreeSceneSlide != null) {
            for (int i = 0; i < mThreeSceneSlide.length; i++) {
                mThreeSceneSlide[i].setImage(null);
                mThreeSceneSlide[i] = null;
            }
            mThreeSceneSlide = null;
        }
        if (mFourSceneSlide != null) {
            for (int i = 0; i < mFourSceneSlide.length; i++) {
                mFourSceneSlide[i].setImage(null);
                mFourSceneSlide[i] = null;
            }
            mFourSceneSlide = null;
        }
        if (mLastSceneSlide != null) {
            for (int i = 0; i < mLastSceneSlide.length; i++) {
                mLastSceneSlide[i].setImage(null);
                mLastSceneSlide[i] = null;
            }
            mLastSceneSlide = null;
        }
        // The background is removed from the base only while the base still exists; otherwise just
        // the local reference is dropped.
        if (mBgSlide != null) {
            mBgSlide.setImage(null);
            if (mBaseSlide != null) {
                mBaseSlide.removeSlide(mBgSlide);
            }
            mBgSlide = null;
        }
        // The base slide is also detached from the window slide here, so super.destroyView runs
        // with mBaseSlide already null.
        if (mBaseSlide != null) {
            mBaseSlide.setImage(null);
            mWindowSlide.removeSlide(mBaseSlide);
            mBaseSlide = null;
        }
        // Holds the buffer's lock while recycling its bitmaps and clearing every slot, then drops
        // the array.
        if (mImageSet != null) {
            synchronized (mImageSet) {
                for (int i = 0; i < mImageSet.length; i++) {
                    if (mImageSet[i].mBitmap != null) {
                        mImageSet[i].mBitmap.recycle();
                        mImageSet[i].mBitmap = null;
                    }
                    mImageSet[i] = null;
                }
            }
            mImageSet = null;
        }
        // Recycles the last fetched bitmap and clears the reference.
        if (mPendingBitmap != null) {
            mPendingBitmap.recycle();
            mPendingBitmap = null;
        }
    }

    @Override
    public void onConfigurationChanged(int orientation, int width, int height) {
        super.onConfigurationChanged(orientation, width, height);

        // Acts only after the first load has started and a full buffer has been handed to the
        // slides, and only if the base view has not asked to keep the running animation.
        if (!mIsFirstLoadStart && mIsFirstLoadEnd && !mKeepCurrentAnim) {
            mIsConfigChanged = true;
            for (int i = 0; i < mOneSceneSlide.length; i++) {
                mOneSceneSlide[i].stopAnimation();
            }
            for (int i = 0; i < mTwoSceneSlide.length; i++) {
                mTwoSceneSlide[i].stopAnimation();
            }
            for (int i = 0; i < mThreeSceneSlide.length; i++) {
                mThreeSceneSlide[i].stopAnimation();
            }
            for (int i = 0; i < mFourSceneSlide.length; i++) {
                mFourSceneSlide[i].stopAnimation();
            }
            for (int i = 0; i < mLastSceneSlide.length; i++) {
                mLastSceneSlide[i].stopAnimation();
            }

            // Hides all eighteen tiles, so no half-turned face stays visible until the new layout
            // fades the block back in.
            for (int i = 0; i < mBgSlide.getSubSlideCount(); i++) {
                SASlide subSlide = mBgSlide.getSubSlide(i);
                if (subSlide != null) {
                    subSlide.setOpacity(0.0f);
                }
            }
            // Clears every queued stage, so a delayed TWO_SHOW or LAST_SHOW cannot fire into the
            // new layout.
            if (mHandler != null) {
                mHandler.removeMessages(MSG_SET_IMAGE_TO_SLIDE);
                mHandler.removeMessages(MSG_ONE_SHOW);
                mHandler.removeMessages(MSG_TWO_SHOW);
                mHandler.removeMessages(MSG_THREE_SHOW);
                mHandler.removeMessages(MSG_LAST_SHOW);
                mHandler.removeMessages(MSG_SHOW_FINALIZE);
                mHandler.removeMessages(MSG_BG_START_SHOW);
                mHandler.removeMessages(MSG_BG_END_SHOW);
            }
            // The replay restarts the batch, so the shown index goes back to its first image.
            mImageIndex = mStartIndex;
        }
    }

    @Override
    public boolean relayOut(int width, int height) {
        if (super.relayOut(width, height)) {

            mBaseSlide.setRegion(0, 0, mWidth, mHeight);
            mBgSlide.setRegion(0, 0, mWidth, mHeight);

            // Stored for the stage methods, which place tiles relative to half this width and
            // height.
            mSize = mBgSlide.getRegion().mSize;

            // The tile is half the shorter side, so the 2x2 block fills that side. For example,
            // 1280x720 gives 360, a block 720 square, and after the final stage three columns 1080
            // wide.
            if (mWidth > mHeight) {
                mIsVertical = false;
                mCubeSize = mHeight / 2;
            } else {
                mIsVertical = true;
                mCubeSize = mWidth / 2;
            }

            // Refills the sine table after each size change.
            setMoveValue(mCubeSize);
            // Without a rotation, the first relayout starts the initial synchronous load. After a
            // rotation, an already loaded batch is laid out again instead.
            if (!mIsConfigChanged) {
                if (mIsFirstLoadStart && !mIsFirstLoadEnd) {
                    loadImageSet();
                }
            } else {
                // mIsFirstLoadEnd is false only before the first batch has been handed over. In
                // that case nothing is replayed here, and the loading path posts the layout
                // itself.
                if (mIsFirstLoadEnd) {
                    mHandler.sendEmptyMessage(MSG_LAYOUT_SLIDE);
                }
            }
        }
        return true;
    }

    /**
     * Entry i is sin(i degrees), so entry 0 is 0, entry 30 is 0.5 and entry 89 is about 0.9998.
     * The exact 1 is reached only by the extra final key each animation adds at time 1.0.
     */
    private void setMoveValue(int size) {
        for (int i = 0; i < mSinMoveValue.length; i++) {
            mSinMoveValue[i] = (float) Math.sin(Math.toRadians(i));
        }
    }

    /**
     * Places the first block flat and the second block edge-on at the screen centre, behind the
     * first, makes both opaque, and posts the background fade-in. The background is set
     * transparent first, so the block appears only as it fades in.
     */
    public void layoutMultiCubeShowScreen() throws IOException {
        // Starts invisible so startBgAni can fade it from 0 to 1.
        mBgSlide.setOpacity(0.0f);
        // Taking each pivot as the corner placed on the tile's position, as the rt/lb labels
        // indicate, the first block's inner corners meet at the centre and form the 2x2 grid. The
        // second block's pivots are on the opposite side edges, ready to hinge in.
        setInPosition(mOneSceneSlide);
        setOutPosition(mTwoSceneSlide);
        for (int i = 0; i < mOneSceneSlide.length; i++) {
            // Left-column tiles of the incoming block (indices 0 and 2) start at -90 about the
            // second axis and right-column tiles at +90. startOneSceneShow turns both back to 0.
            if (i % 2 == 0) {
                mOneSceneSlide[i].setPosition(mSize.mWidth / 2.0f, mSize.mHeight / 2.0f);
                mTwoSceneSlide[i].setPosition(mSize.mWidth / 2.0f, mSize.mHeight / 2.0f);
                mTwoSceneSlide[i].setRotation(0, -ROTATION_VALUE, 0, 0);
            } else {
                mOneSceneSlide[i].setPosition(mSize.mWidth / 2.0f, mSize.mHeight / 2.0f);
                mTwoSceneSlide[i].setPosition(mSize.mWidth / 2.0f, mSize.mHeight / 2.0f);
                mTwoSceneSlide[i].setRotation(0, ROTATION_VALUE, 0, 0);
            }

            // Only the first block gets setImageCrop here, since its four tiles each hold a whole
            // image. The incoming block uses texture regions already set in setImageToSlide.
            setImageCrop(mOneSceneSlide[i]);
            setImageAntiAliasing(mOneSceneSlide[i]);
            setImageAntiAliasing(mTwoSceneSlide[i]);

            mOneSceneSlide[i].setOrthogonal(false);
            mTwoSceneSlide[i].setOrthogonal(false);

            // The visible block sits at -0.01 and the incoming one at 0.01. Each turn swaps these
            // two depths, so the face that ends flat ends at the depth the old face started at.
            mOneSceneSlide[i].setZPosition(-0.01f);
            mOneSceneSlide[i].setRotation(0, 0, 0, 0);

            mTwoSceneSlide[i].setZPosition(0.01f);

            // Both blocks are opaque, but the incoming one is edge-on and so not yet seen.
            mOneSceneSlide[i].setOpacity(1.0f);
            mTwoSceneSlide[i].setOpacity(1.0f);
        }
        // The handler is null after destroyView, and then no fade-in starts.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_BG_START_SHOW);
        }

    }

    /**
     * Fades the background from 0 to 1 over half the effect duration. When the fade ends, it pins
     * opacity at 1 and posts the first turn after mStartEndDuration.
     */
    private void startBgAni() {
        SAKeyFrameAnimation bgAni = new SAKeyFrameAnimation(9);
        // The start callback also clears mIsConfigChanged, because a relayout after rotation
        // restarts the batch through this fade.
        bgAni.setListener(new SAAnimation.SAAnimationListener() {

            @Override
            public void onAnimationStart(String name) {
                mIsConfigChanged = false;
                mIsEndAni = false;
            }

            @Override
            public void onAnimationRepeat(String name) {
            }

            @Override
            public void onAnimationEnd(String name) {
                // Proceeds only if this fade was not already handled and no rotation cancelled it.
                // The null checks skip a view torn down mid-fade.
                if ((!mIsEndAni) && (!mIsConfigChanged)) {
                    if (mBgSlide != null) {
                        if (mHandler != null) {
                            mBgSlide.setOpacity(1.0f);
                            mIsEndAni = true;
                            // A 500 ms pause lets the full image block show before the first turn.
                            mHandler.sendEmptyMessageDelayed(MSG_ONE_SHOW, mStartEndDuration);
                        }
                    }
                }
            }
        });

        // Duration is mEffectDuration / 2 in integer division, so 1000 gives 500 and 1001 gives
        // 500.
        bgAni.setAnimationProperty(mEffectDuration / 2, 0, false, 0);
        bgAni.setInterpolator(1);

        // Keys run from 0 to 1. EndBgAni uses the reverse, and each end listener pins background
        // opacity to the final key.
        bgAni.addKeyProperty(0.0f, 0);
        bgAni.addKeyProperty(1.0f, 1.0f);

        mBgSlide.startAnimation(bgAni);
    }

    /**
     * Gives a block pivots on its top and bottom edges: tiles 0 and 1 hang from top corners and
     * tiles 2 and 3 from bottom corners, ready for a vertical turn.
     */
    private void setUpPosition(SASlide[] sceneSlide) {
        if (sceneSlide != null) {
            for (int i = 0; i < sceneSlide.length; i++) {
                SASlide cubeSlide = sceneSlide[i];
                // Tiles without an image are skipped and keep their old pivot and region.
                if (cubeSlide.getImage() != null) {
                    if (i == 0) {
                     // rt
                        cubeSlide.setPivotPoint(1.0f, 0.0f);
                    } else if (i == 1) {
                        // lt
                        cubeSlide.setPivotPoint(0.0f, 0.0f);
                    } else if (i == 2) {
                     // rb
                        cubeSlide.setPivotPoint(1.0f, 1.0f);
                    } else if (i == 3) {
                     // lb
                        cubeSlide.setPivotPoint(0.0f, 1.0f);
                    }
                    // Region is reset to one tile size, so a new relayout's mCubeSize takes
                    // effect.
                    cubeSlide.setRegion(0, 0, mCubeSize, mCubeSize);
                }
            }
        }
    }

    /**
     * Pivots on the outer side corners opposite the inner-corner layout: for example tile 0 uses
     * the left-bottom corner where setInPosition uses right-bottom. Sliding the tile one width
     * left then lands it on the same quadrant.
     */
    private void setOutPosition(SASlide[] sceneSlide) {
        if (sceneSlide != null) {
            for (int i = 0; i < sceneSlide.length; i++) {
                SASlide cubeSlide = sceneSlide[i];
                if (cubeSlide.getImage() != null) {
                    if (i == 0) {
                     // lb
                        cubeSlide.setPivotPoint(0.0f, 1.0f);
                    } else if (i == 1) {
                     // rb
                        cubeSlide.setPivotPoint(1.0f, 1.0f);
                    } else if (i == 2) {
                     // lt
                        cubeSlide.setPivotPoint(0.0f, 0.0f);
                    } else if (i == 3) {
                     // rt
                        cubeSlide.setPivotPoint(1.0f, 0.0f);
                    }
                    cubeSlide.setRegion(0, 0, mCubeSize, mCubeSize);
                }
            }
        }
    }

    /**
     * Pivots on the inner corners that face the block centre, so four tiles placed at one point
     * form the 2x2 grid.
     */
    private void setInPosition(SASlide[] sceneSlide) {
        if (sceneSlide != null) {
            for (int i = 0; i < sceneSlide.length; i++) {
                SASlide cubeSlide = sceneSlide[i];
                if (cubeSlide.getImage() != null) {
                    if (i == 0) {
                     // rb
                        cubeSlide.setPivotPoint(1.0f, 1.0f);
                    } else if (i == 1) {
                     // lb
                        cubeSlide.setPivotPoint(0.0f, 1.0f);
                    } else if (i == 2) {
                     // rt
                        cubeSlide.setPivotPoint(1.0f, 0.0f);
                    } else if (i == 3) {
                     // lt
                        cubeSlide.setPivotPoint(0.0f, 0.0f);
                    }
                    cubeSlide.setRegion(0, 0, mCubeSize, mCubeSize);
                }
            }
        }
    }

    /**
     * First turn: every tile of the first block slides one tile width outward along its row while
     * rotating a quarter turn away, and the matching tile of the second block follows from edge-on
     * to flat. Left-column tiles go left and right-column tiles go right, so the block splits down
     * its middle like two cubes rolling apart.
     */
    private void startOneSceneShow(int effectTime) {

        SAAnimationSet preScene = new SAAnimationSet();
        preScene.setAnimationSetInterpolator(1);
        preScene.setDuration(effectTime);
        preScene.setRepeatCount(0);
        preScene.setOffset(0);
        preScene.setAutoReverse(false);
        // Only the outgoing set has a listener; the incoming set finishes at the same time because
        // both share effectTime.
        preScene.setListener(new SAAnimation.SAAnimationListener() {

            @Override
            public void onAnimationStart(String name) {
                mIsEndAni = false;
                mIsConfigChanged = false;
            }

            @Override
            public void onAnimationRepeat(String name) {
            }

            @Override
            public void onAnimationEnd(String name) {
                // The first end callback posts the next turn after mWaitDuration and prepares the
                // second block. It then sets mIsEndAni so further callbacks from the shared set
                // are ignored.
                if ((!mIsEndAni) && (!mIsConfigChanged)) {
                    if (mBgSlide != null) {
                        if (mHandler != null) {
                            // Posted before prepareTwoScene runs, but it fires only after the
                            // delay, so the re-pivoting is done by the time the next turn starts.
                            SAMultiCubeShowView.this.mHandler.sendEmptyMessageDelayed(MSG_TWO_SHOW, mWaitDuration);
                            prepareTwoScene();
                            mIsEndAni = true;
                            // Offset 4 is the single image now showing across the second block.
                            mImageIndex = mStartIndex + 4;
                        }
                    }
                }
            }
        });

        // All four tiles start their animations from their current position set in
        // layoutMultiCubeShowScreen, the screen centre.
        for (int i = 0; i < mOneSceneSlide.length; i++) {
            SAPoint originPoint = mOneSceneSlide[i].getPosition();
            SAKeyFrameAnimation keyBoundAni = new SAKeyFrameAnimation(3);
            SAVector3 originRot = new SAVector3(0, 0, 0);
            SAKeyFrameAnimation keyRotAni = new SAKeyFrameAnimation(6);
            SAKeyFrameAnimation keyZAni = new SAKeyFrameAnimation(5);
            if (i % 2 == 0) {
                keyBoundAni.setDuration(mEffectDuration);
                keyBoundAni.setRepeatCount(0);
                keyBoundAni.setAutoReverse(false);
                keyBoundAni.setOffset(0);
                // Key time j/90 carries an offset of cubeSize*sin(j degrees). With cubeSize 360, j
                // = 30 at time 0.33 is already 180 px, half way, so the movement starts fast and
                // slows. The key at 1.0 lands exactly one tile away.
                for (int j = 0; j < mSinMoveValue.length; j++) {
                    keyBoundAni.addKeyProperty(1 / (float) mSinMoveValue.length * j,
                            new SAPoint(originPoint.mX - mCubeSize * mSinMoveValue[j],
                                    originPoint.mY));
                }
                // Final key at the full width, because the table stops at 89 degrees.
                keyBoundAni.addKeyProperty(1.0f, new SAPoint(originPoint.mX - mCubeSize,
                        originPoint.mY));

                keyRotAni.setDuration(mEffectDuration);
                keyRotAni.setRepeatCount(0);
                keyRotAni.setAutoReverse(false);
                keyRotAni.setOffset(0);

                // The outgoing face turns from flat to +90 here and to -90 in the odd branch, the
                // opposite sign to its incoming partner's start.
                keyRotAni.addKeyProperty(0.0f, originRot);
                keyRotAni.addKeyProperty(1.0f, new SAVector3(0, ROTATION_VALUE, 0));

            } else {
                keyBoundAni.setDuration(mEffectDuration);
                keyBoundAni.setRepeatCount(0);
                keyBoundAni.setAutoReverse(false);
                keyBoundAni.setOffset(0);
                for (int j = 0; j < mSinMoveValue.length; j++) {
                    keyBoundAni.addKeyProperty(1 / (float) mSinMoveValue.length * j,
                            new SAPoint(originPoint.mX + mCubeSize * mSinMoveValue[j],
                                    originPoint.mY));
                }
                keyBoundAni.addKeyProperty(1.0f, new SAPoint(originPoint.mX + mCubeSize,
                        originPoint.mY));

                keyRotAni.setDuration(mEffectDuration);
                keyRotAni.setRepeatCount(0);
                keyRotAni.setAutoReverse(false);
                keyRotAni.setOffset(0);

                keyRotAni.addKeyProperty(0.0f, originRot);
                keyRotAni.addKeyProperty(1.0f, new SAVector3(0, -ROTATION_VALUE, 0));

            }
            keyZAni.setDuration(mEffectDuration);
            keyZAni.setRepeatCount(0);
            keyZAni.setAutoReverse(false);
            keyZAni.setOffset(0);

            // The outgoing face moves from the front depth to the back, swapping draw order with
            // the incoming face over the turn.
            keyZAni.addKeyProperty(0.0f, -0.01f);
            keyZAni.addKeyProperty(1.0f, 0.01f);

            preScene.addAnimation(keyZAni);

            preScene.addAnimation(keyBoundAni);
            preScene.addAnimation(keyRotAni);

            // The same set object is reused for every tile in the loop and started on each.
            mOneSceneSlide[i].startAnimation(preScene);
        }

        // Incoming tiles move the same way and distance as the outgoing ones, so each pair stays
        // hinged on one edge while it turns.
        SAAnimationSet nextScene = new SAAnimationSet();
        nextScene.setAnimationSetInterpolator(1);
        nextScene.setDuration(effectTime);
        nextScene.setRepeatCount(0);
        nextScene.setOffset(0);
        nextScene.setAutoReverse(false);
        for (int i = 0; i < mTwoSceneSlide.length; i++) {
            SAPoint originPoint = mTwoSceneSlide[i].getPosition();
            SAKeyFrameAnimation keyBoundAni = new SAKeyFrameAnimation(3);
            // Starts from the ±90 set in layoutMultiCubeShowScreen and ends flat.
            SAVector3 originRot = mTwoSceneSlide[i].getRotation();
            SAKeyFrameAnimation keyRotAni = new SAKeyFrameAnimation(6);
            SAKeyFrameAnimation keyZAni = new SAKeyFrameAnimation(5);
            if (i % 2 == 0) {
                keyBoundAni.setDuration(mEffectDuration);
                keyBoundAni.setRepeatCount(0);
                keyBoundAni.setAutoReverse(false);
                keyBoundAni.setOffset(0);
                for (int j = 0; j < mSinMoveValue.length; j++) {
                    keyBoundAni.addKeyProperty(1 / (float) mSinMoveValue.length * j,
                            new SAPoint(originPoint.mX - mCubeSize * mSinMoveValue[j],
                                    originPoint.mY));
                }
                keyBoundAni.addKeyProperty(1.0f, new SAPoint(originPoint.mX - mCubeSize,
                        originPoint.mY));

                keyRotAni.setDuration(mEffectDuration);
                keyRotAni.setRepeatCount(0);
                keyRotAni.setAutoReverse(false);
                keyRotAni.setOffset(0);

                keyRotAni.addKeyProperty(0.0f, originRot);
                keyRotAni.addKeyProperty(1.0f, new SAVector3(0, 0, 0));

            } else {
                keyBoundAni.setDuration(mEffectDuration);
                keyBoundAni.setRepeatCount(0);
                keyBoundAni.setAutoReverse(false);
                keyBoundAni.setOffset(0);
                for (int j = 0; j < mSinMoveValue.length; j++) {
                    keyBoundAni.addKeyProperty(1 / (float) mSinMoveValue.length * j,
                            new SAPoint(originPoint.mX + mCubeSize * mSinMoveValue[j],
                                    originPoint.mY));
                }
                keyBoundAni.addKeyProperty(1.0f, new SAPoint(originPoint.mX + mCubeSize,
                        originPoint.mY));

                keyRotAni.setDuration(mEffectDuration);
                keyRotAni.setRepeatCount(0);
                keyRotAni.setAutoReverse(false);
                keyRotAni.setOffset(0);

                keyRotAni.addKeyProperty(0.0f, originRot);
                keyRotAni.addKeyProperty(1.0f, new SAVector3(0, 0, 0));
            }

            keyZAni.setDuration(mEffectDuration);
            keyZAni.setRepeatCount(0);
            keyZAni.setAutoReverse(false);
            keyZAni.setOffset(0);

            // The reverse of the outgoing depth, so the incoming face ends in front.
            keyZAni.addKeyProperty(0.0f, 0.01f);
            keyZAni.addKeyProperty(1.0f, -0.01f);

            nextScene.addAnimation(keyZAni);

            nextScene.addAnimation(keyBoundAni);
            nextScene.addAnimation(keyRotAni);

            mTwoSceneSlide[i].startAnimation(nextScene);
        }
    }

    /**
     * Re-anchors the now visible second block without moving it on screen, and places the third
     * block edge-on above and below it. It runs inside the first turn's end callback, before
     * TWO_SHOW fires.
     */
    private void prepareTwoScene() {
        if (mBgSlide != null) {
            setUpPosition(mTwoSceneSlide);
            setInPosition(mThreeSceneSlide);
            for (int i = 0; i < mTwoSceneSlide.length; i++) {

                // The third block's region is set for all four tiles regardless of image, unlike
                // setInPosition, which skips empty ones.
                mThreeSceneSlide[i].setRegion(0, 0, mCubeSize, mCubeSize);
                // Top tiles (0, 1) now hang from their top corners at one tile above the centre,
                // and bottom tiles from their bottom corners one tile below. Taking the pivot as
                // the corner placed on the position, each covers the same quadrant it reached by
                // sliding outward. The third block's tiles wait there at -90 above and +90 below.
                if (i > 1) {
                    mTwoSceneSlide[i].setPosition(mSize.mWidth / 2.0f, mSize.mHeight / 2.0f
                            + mCubeSize);
                    mThreeSceneSlide[i].setPosition(mSize.mWidth / 2.0f, mSize.mHeight / 2.0f
                            + mCubeSize);
                    mThreeSceneSlide[i].setRotation(ROTATION_VALUE, 0, 0, 0);
                } else {
                    mTwoSceneSlide[i].setPosition(mSize.mWidth / 2.0f, mSize.mHeight / 2.0f
                            - mCubeSize);
                    mThreeSceneSlide[i].setPosition(mSize.mWidth / 2.0f, mSize.mHeight / 2.0f
                            - mCubeSize);
                    mThreeSceneSlide[i].setRotation(-ROTATION_VALUE, 0, 0, 0);
                }

                mThreeSceneSlide[i].setOrthogonal(false);

                // The second block goes in front and the third behind it, mirroring the first
                // turn's starting depths.
                mTwoSceneSlide[i].setZPosition(-0.01f);
                mThreeSceneSlide[i].setZPosition(0.01f);
                mOneSceneSlide[i].setZPosition(0.01f);

                // The first block is hidden, since it is edge-on after its turn anyway.
                mOneSceneSlide[i].setOpacity(0);
                mTwoSceneSlide[i].setOpacity(1.0f);
                mThreeSceneSlide[i].setOpacity(1.0f);

                // Clears the rotation left by the turn's end key, so the new vertical turn starts
                // from flat.
                mTwoSceneSlide[i].setRotation(0, 0, 0, 0);
            }
        }
    }

    /**
     * Second turn, vertical: the second block's top row moves down and the bottom row up by one
     * tile while each turns a quarter about the first axis. The third block follows from edge-on
     * to flat, opening the block along its middle row.
     */
    private void startTwoSceneShow(int effectTime) {
        SAAnimationSet preScene = new SAAnimationSet();
        preScene.setAnimationSetInterpolator(1);
        preScene.setDuration(effectTime);
        preScene.setRepeatCount(0);
        preScene.setOffset(0);
        preScene.setAutoReverse(false);
        preScene.setListener(new SAAnimation.SAAnimationListener() {

            @Override
            public void onAnimationStart(String name) {
                // Unlike the first turn, this start leaves mIsConfigChanged alone; startBgAni
                // clears it whenever a batch restarts after rotation.
                mIsEndAni = false;
            }

            @Override
            public void onAnimationRepeat(String name) {
            }

            @Override
            public void onAnimationEnd(String name) {
                // Same once-only gate as the first turn. Here it prepares the third and fourth
                // blocks while the pause runs.
                if ((!mIsEndAni) && (!mIsConfigChanged)) {
                    if (mBgSlide != null) {
                        if (mHandler != null) {
                            SAMultiCubeShowView.this.mHandler.sendEmptyMessageDelayed(MSG_THREE_SHOW,
                                    mWaitDuration);
                            try {
                                // prepareThreeScene declares IOException, and a failure is printed
                                // and playback carries on.
                                prepareThreeScene();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            mIsEndAni = true;
                            // Offset 5 is the single image split over the third block.
                            mImageIndex = mStartIndex + 5;
                        }
                    }
                }
            }
        });

        // Moves start from positions set in prepareTwoScene, one tile above or below the centre.
        for (int i = 0; i < mTwoSceneSlide.length; i++) {
            SAPoint originPoint = mTwoSceneSlide[i].getPosition();
            SAKeyFrameAnimation keyBoundAni = new SAKeyFrameAnimation(3);
            SAVector3 originRot = new SAVector3(0, 0, 0);
            SAKeyFrameAnimation keyRotAni = new SAKeyFrameAnimation(6);
            SAKeyFrameAnimation keyZAni = new SAKeyFrameAnimation(5);
            // Bottom tiles (2, 3) rise and turn to -90; top tiles descend and turn to +90.
            if (i > 1) {
                keyBoundAni.setDuration(mEffectDuration);
                keyBoundAni.setRepeatCount(0);
                keyBoundAni.setAutoReverse(false);
                keyBoundAni.setOffset(0);
                // The offset is cubeSize*(1 - sin((89-j) degrees)), a slow-start curve. With
                // cubeSize 360, j = 0 gives about 0.05 px, j = 45 about 110 px, and the key at 1.0
                // the full 360.
                for (int j = 0; j < mSinMoveValue.length; j++) {
                    keyBoundAni.addKeyProperty(
                            1 / (float) mSinMoveValue.length * j,
                            new SAPoint(originPoint.mX, originPoint.mY - mCubeSize
                                    * (1 - mSinMoveValue[mSinMoveValue.length - j - 1])));
                }
                keyBoundAni.addKeyProperty(1.0f, new SAPoint(originPoint.mX, originPoint.mY
                        - mCubeSize));

                keyRotAni.setDuration(mEffectDuration);
                keyRotAni.setRepeatCount(0);
                keyRotAni.setAutoReverse(false);
                keyRotAni.setOffset(0);

                // The outgoing face turns from flat, not from its stored rotation, which
                // prepareTwoScene already zeroed.
                keyRotAni.addKeyProperty(0.0f, originRot);
                keyRotAni.addKeyProperty(1.0f, new SAVector3(-ROTATION_VALUE, 0, 0));

            } else {
                keyBoundAni.setDuration(mEffectDuration);
                keyBoundAni.setRepeatCount(0);
                keyBoundAni.setAutoReverse(false);
                keyBoundAni.setOffset(0);
                for (int j = 0; j < mSinMoveValue.length; j++) {
                    keyBoundAni.addKeyProperty(1 / (float) mSinMoveValue.length * j,
                            new SAPoint(originPoint.mX, originPoint.mY + mCubeSize
                                    * (1 - mSinMoveValue[mSinMoveValue.length - j - 1])));
                }
                keyBoundAni.addKeyProperty(1.0f, new SAPoint(originPoint.mX, originPoint.mY
                        + mCubeSize));

                keyRotAni.setDuration(mEffectDuration);
                keyRotAni.setRepeatCount(0);
                keyRotAni.setAutoReverse(false);
                keyRotAni.setOffset(0);

                keyRotAni.addKeyProperty(0.0f, originRot);
                keyRotAni.addKeyProperty(1.0f, new SAVector3(ROTATION_VALUE, 0, 0));

            }
            keyZAni.setDuration(mEffectDuration);
            keyZAni.setRepeatCount(0);
            keyZAni.setAutoReverse(false);
            keyZAni.setOffset(0);

            keyZAni.addKeyProperty(0.0f, -0.01f);
            keyZAni.addKeyProperty(1.0f, 0.01f);

            preScene.addAnimation(keyZAni);

            preScene.addAnimation(keyBoundAni);
            preScene.addAnimation(keyRotAni);

            mTwoSceneSlide[i].startAnimation(preScene);
        }

        SAAnimationSet nextScene = new SAAnimationSet();
        nextScene.setAnimationSetInterpolator(1);
        nextScene.setDuration(effectTime);
        nextScene.setRepeatCount(0);
        nextScene.setOffset(0);
        nextScene.setAutoReverse(false);
        // The incoming third block uses the same slow-start movement and returns from its ±90 to
        // flat.
        for (int i = 0; i < mThreeSceneSlide.length; i++) {
            SAPoint originPoint = mThreeSceneSlide[i].getPosition();
            SAKeyFrameAnimation keyBoundAni = new SAKeyFrameAnimation(3);
            // The ±90 set in prepareTwoScene.
            SAVector3 originRot = mThreeSceneSlide[i].getRotation();
            SAKeyFrameAnimation keyRotAni = new SAKeyFrameAnimation(6);
            SAKeyFrameAnimation keyZAni = new SAKeyFrameAnimation(5);
            if (i > 1) {
                keyBoundAni.setDuration(mEffectDuration);
                keyBoundAni.setRepeatCount(0);
                keyBoundAni.setAutoReverse(false);
                keyBoundAni.setOffset(0);
                for (int j = 0; j < mSinMoveValue.length; j++) {
                    keyBoundAni.addKeyProperty(
                            1 / (float) mSinMoveValue.length * j,
                            new SAPoint(originPoint.mX, originPoint.mY - mCubeSize
                                    * (1 - mSinMoveValue[mSinMoveValue.length - j - 1])));
                }
                keyBoundAni.addKeyProperty(1.0f, new SAPoint(originPoint.mX, originPoint.mY
                        - mCubeSize));

                keyRotAni.setDuration(mEffectDuration);
                keyRotAni.setRepeatCount(0);
                keyRotAni.setAutoReverse(false);
                keyRotAni.setOffset(0);

                keyRotAni.addKeyProperty(0.0f, originRot);
                keyRotAni.addKeyProperty(1.0f, new SAVector3(0, 0, 0));

            } else {
                keyBoundAni.setDuration(mEffectDuration);
                keyBoundAni.setRepeatCount(0);
                keyBoundAni.setAutoReverse(false);
                keyBoundAni.setOffset(0);
                for (int j = 0; j < mSinMoveValue.length; j++) {
                    keyBoundAni.addKeyProperty(1 / (float) mSinMoveValue.length * j,
                            new SAPoint(originPoint.mX, originPoint.mY + mCubeSize
                                    * (1 - mSinMoveValue[mSinMoveValue.length - j - 1])));
                }
                keyBoundAni.addKeyProperty(1.0f, new SAPoint(originPoint.mX, originPoint.mY
                        + mCubeSize));

                keyRotAni.setDuration(mEffectDuration);
                keyRotAni.setRepeatCount(0);
                keyRotAni.setAutoReverse(false);
                keyRotAni.setOffset(0);

                keyRotAni.addKeyProperty(0.0f, originRot);
                keyRotAni.addKeyProperty(1.0f, new SAVector3(0, 0, 0));
            }

            keyZAni.setDuration(mEffectDuration);
            keyZAni.setRepeatCount(0);
            keyZAni.setAutoReverse(false);
            keyZAni.setOffset(0);

            keyZAni.addKeyProperty(0.0f, 0.01f);
            keyZAni.addKeyProperty(1.0f, -0.01f);

            nextScene.addAnimation(keyZAni);

            nextScene.addAnimation(keyBoundAni);
            nextScene.addAnimation(keyRotAni);

            mThreeSceneSlide[i].startAnimation(nextScene);
        }
    }

    /**
     * Re-anchors the third block for a mixed turn and stages the fourth block edge-on against it.
     * The top pair will turn vertically as before, and the bottom pair will turn sideways. It does
     * nothing if the view has been torn down.
     */
    private void prepareThreeScene() throws IOException {
        if ((mBgSlide != null) && (mThreeSceneSlide != null) && (mFourSceneSlide != null)) {
            // Top tiles hang from their top corners and bottom tiles from their top outer corners.
            // This lets the bottom pair hinge on their outer vertical edges.
            mThreeSceneSlide[0].setPivotPoint(1.0f, 0.0f);
            mThreeSceneSlide[1].setPivotPoint(0.0f, 0.0f);
            mThreeSceneSlide[2].setPivotPoint(0.0f, 0.0f);
            mThreeSceneSlide[3].setPivotPoint(1.0f, 0.0f);

            // Positions keep each tile's quadrant. For example, tile 2 with pivot left-top at one
            // tile left of the centre spans from there to the centre horizontally and from the
            // centre down one tile.
            mThreeSceneSlide[0].setPosition(mSize.mWidth / 2.0f, mSize.mHeight / 2.0f - mCubeSize);
            mThreeSceneSlide[1].setPosition(mSize.mWidth / 2.0f, mSize.mHeight / 2.0f - mCubeSize);
            mThreeSceneSlide[2].setPosition(mSize.mWidth / 2.0f - mCubeSize, mSize.mHeight / 2.0f);
            mThreeSceneSlide[3].setPosition(mSize.mWidth / 2.0f + mCubeSize, mSize.mHeight / 2.0f);

            // The fourth block takes inner-corner pivots first; its positions and rotations below
            // then place it edge-on against the third.
            setInPosition(mFourSceneSlide);
            for (int i = 0; i < mThreeSceneSlide.length; i++) {
                mFourSceneSlide[i].setRegion(0, 0, mCubeSize, mCubeSize);

                mThreeSceneSlide[i].setRotation(0, 0, 0, 0);

                mFourSceneSlide[i].setOrthogonal(false);

                mThreeSceneSlide[i].setZPosition(-0.01f);
                mFourSceneSlide[i].setZPosition(0.01f);
                mTwoSceneSlide[i].setZPosition(0.01f);

                mTwoSceneSlide[i].setOpacity(0);
                mThreeSceneSlide[i].setOpacity(1.0f);
                mFourSceneSlide[i].setOpacity(1.0f);

                // Tiles 2 and 3 of the fourth block hold whole images, so they are cropped. Tiles
                // 0 and 1 share one image split into halves.
                if (i > 1) {
                    setImageCrop(mFourSceneSlide[i]);
                }
            }
            // The top pair share the third block's top anchor point. The bottom pair sit one tile
            // left and right of the centre, beside their partners.
            mFourSceneSlide[0].setPosition(mSize.mWidth / 2.0f, mSize.mHeight / 2.0f - mCubeSize);
            mFourSceneSlide[1].setPosition(mSize.mWidth / 2.0f, mSize.mHeight / 2.0f - mCubeSize);

            mFourSceneSlide[2].setPosition(mSize.mWidth / 2.0f - mCubeSize, mSize.mHeight / 2.0f);
            mFourSceneSlide[3].setPosition(mSize.mWidth / 2.0f + mCubeSize, mSize.mHeight / 2.0f);

            // The top pair start at -90 about the first axis for a vertical turn; the bottom pair
            // start at ±90 about the second axis for a sideways turn.
            mFourSceneSlide[0].setRotation(-ROTATION_VALUE, 0, 0, 0);
            mFourSceneSlide[1].setRotation(-ROTATION_VALUE, 0, 0, 0);
            mFourSceneSlide[2].setRotation(0, ROTATION_VALUE, 0, 0);
            mFourSceneSlide[3].setRotation(0, -ROTATION_VALUE, 0, 0);

            for (int i = 0; i < mThreeSceneSlide.length; i++) {
                setImageAntiAliasing(mThreeSceneSlide[i]);
            }

            for (int i = 0; i < mFourSceneSlide.length; i++) {
                setImageAntiAliasing(mFourSceneSlide[i]);
            }
        }
    }

    /**
     * Third turn. The top half of the block turns vertically, the third block's top tiles moving
     * down and away while the fourth block's top half comes in. The bottom half turns sideways,
     * its tiles moving outward. Four sets run together, but only the first carries the listener
     * that advances the show.
     */
    private void startThreeSceneShow(int effectTime) {
        SAAnimationSet preUpScene = new SAAnimationSet();
        preUpScene.setAnimationSetInterpolator(1);
        preUpScene.setDuration(effectTime);
        preUpScene.setRepeatCount(0);
        preUpScene.setOffset(0);
        preUpScene.setAutoReverse(false);
        preUpScene.setListener(new SAAnimation.SAAnimationListener() {

            @Override
            public void onAnimationStart(String name) {
                mIsEndAni = false;
            }

            @Override
            public void onAnimationRepeat(String name) {
            }

            @Override
            public void onAnimationEnd(String name) {
                if ((!mIsEndAni) && (!mIsConfigChanged)) {
                    if (mBgSlide != null) {
                        if (mHandler != null) {
                            SAMultiCubeShowView.this.mHandler.sendEmptyMessageDelayed(MSG_LAST_SHOW,
                                    mWaitDuration);
                            try {
                                prepareLastScene();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            mIsEndAni = true;
                            mImageIndex = mStartIndex + 6;
                        }
                    }
                }
            }
        });

        // Covers indices 0 and 1 only, the top pair.
        for (int i = 0; i < mThreeSceneSlide.length / 2; i++) {
            SAPoint originPoint = mThreeSceneSlide[i].getPosition();
            SAKeyFrameAnimation keyBoundAni = new SAKeyFrameAnimation(3);
            SAVector3 originRot = new SAVector3(0, 0, 0);
            SAKeyFrameAnimation keyRotAni = new SAKeyFrameAnimation(6);
            SAKeyFrameAnimation keyZAni = new SAKeyFrameAnimation(5);
            if (i > 1) {
                keyBoundAni.setDuration(mEffectDuration);
                keyBoundAni.setRepeatCount(0);
                keyBoundAni.setAutoReverse(false);
                keyBoundAni.setOffset(0);
                for (int j = 0; j < mSinMoveValue.length; j++) {
                    keyBoundAni.addKeyProperty(
                            1 / (float) mSinMoveValue.length * j,
                            new SAPoint(originPoint.mX, originPoint.mY - mCubeSize
                                    * (1 - mSinMoveValue[mSinMoveValue.length - j - 1])));
                }
                keyBoundAni.addKeyProperty(1.0f, new SAPoint(originPoint.mX, originPoint.mY
                        - mCubeSize));

                keyRotAni.setDuration(mEffectDuration);
                keyRotAni.setRepeatCount(0);
                keyRotAni.setAutoReverse(false);
                keyRotAni.setOffset(0);

                keyRotAni.addKeyProperty(0.0f, originRot);
                keyRotAni.addKeyProperty(1.0f, new SAVector3(-ROTATION_VALUE, 0, 0));

            } else {
                keyBoundAni.setDuration(mEffectDuration);
                keyBoundAni.setRepeatCount(0);
                keyBoundAni.setAutoReverse(false);
                keyBoundAni.setOffset(0);
                for (int j = 0; j < mSinMoveValue.length; j++) {
                    keyBoundAni.addKeyProperty(1 / (float) mSinMoveValue.length * j,
                            new SAPoint(originPoint.mX, originPoint.mY + mCubeSize
                                    * (1 - mSinMoveValue[mSinMoveValue.length - j - 1])));
                }
                keyBoundAni.addKeyProperty(1.0f, new SAPoint(originPoint.mX, originPoint.mY
                        + mCubeSize));

                keyRotAni.setDuration(mEffectDuration);
                keyRotAni.setRepeatCount(0);
                keyRotAni.setAutoReverse(false);
                keyRotAni.setOffset(0);

                keyRotAni.addKeyProperty(0.0f, originRot);
                keyRotAni.addKeyProperty(1.0f, new SAVector3(ROTATION_VALUE, 0, 0));

            }
            keyZAni.setDuration(mEffectDuration);
            keyZAni.setRepeatCount(0);
            keyZAni.setAutoReverse(false);
            keyZAni.setOffset(0);

            keyZAni.addKeyProperty(0.0f, -0.01f);
            keyZAni.addKeyProperty(1.0f, 0.01f);

            preUpScene.addAnimation(keyZAni);

            preUpScene.addAnimation(keyBoundAni);
            preUpScene.addAnimation(keyRotAni);

            // As in the earlier turns, the same set instance is started on each slide.
            mThreeSceneSlide[i].startAnimation(preUpScene);
        }

        SAAnimationSet nextUpScene = new SAAnimationSet();
        nextUpScene.setAnimationSetInterpolator(1);
        nextUpScene.setDuration(effectTime);
        nextUpScene.setRepeatCount(0);
        nextUpScene.setOffset(0);
        nextUpScene.setAutoReverse(false);
        // The incoming top pair are the two halves of one image. They start at -90 from
        // prepareThreeScene and move down with the outgoing pair.
        for (int i = 0; i < mFourSceneSlide.length / 2; i++) {
            SAPoint originPoint = mFourSceneSlide[i].getPosition();
            SAKeyFrameAnimation keyBoundAni = new SAKeyFrameAnimation(3);
            // The -90 set in prepareThreeScene.
            SAVector3 originRot = mFourSceneSlide[i].getRotation();
            SAKeyFrameAnimation keyRotAni = new SAKeyFrameAnimation(6);
            SAKeyFrameAnimation keyZAni = new SAKeyFrameAnimation(5);

            if (i > 1) {
                keyBoundAni.setDuration(mEffectDuration);
                keyBoundAni.setRepeatCount(0);
                keyBoundAni.setAutoReverse(false);
                keyBoundAni.setOffset(0);
                for (int j = 0; j < mSinMoveValue.length; j++) {
                    keyBoundAni.addKeyProperty(
                            1 / (float) mSinMoveValue.length * j,
                            new SAPoint(originPoint.mX, originPoint.mY - mCubeSize
                                    * (1 - mSinMoveValue[mSinMoveValue.length - j - 1])));
                }
                keyBoundAni.addKeyProperty(1.0f, new SAPoint(originPoint.mX, originPoint.mY
                        - mCubeSize));

                keyRotAni.setDuration(mEffectDuration);
                keyRotAni.setRepeatCount(0);
                keyRotAni.setAutoReverse(false);
                keyRotAni.setOffset(0);

                keyRotAni.addKeyProperty(0.0f, originRot);
                keyRotAni.addKeyProperty(1.0f, new SAVector3(0, 0, 0));

            } else {
                keyBoundAni.setDuration(mEffectDuration);
                keyBoundAni.setRepeatCount(0);
                keyBoundAni.setAutoReverse(false);
                keyBoundAni.setOffset(0);
                for (int j = 0; j < mSinMoveValue.length; j++) {
                    keyBoundAni.addKeyProperty(1 / (float) mSinMoveValue.length * j,
                            new SAPoint(originPoint.mX, originPoint.mY + mCubeSize
                                    * (1 - mSinMoveValue[mSinMoveValue.length - j - 1])));
                }
                keyBoundAni.addKeyProperty(1.0f, new SAPoint(originPoint.mX, originPoint.mY
                        + mCubeSize));

                keyRotAni.setDuration(mEffectDuration);
                keyRotAni.setRepeatCount(0);
                keyRotAni.setAutoReverse(false);
                keyRotAni.setOffset(0);

                keyRotAni.addKeyProperty(0.0f, originRot);
                keyRotAni.addKeyProperty(1.0f, new SAVector3(0, 0, 0));
            }

            keyZAni.setDuration(mEffectDuration);
            keyZAni.setRepeatCount(0);
            keyZAni.setAutoReverse(false);
            keyZAni.setOffset(0);

            keyZAni.addKeyProperty(0.0f, 0.01f);
            keyZAni.addKeyProperty(1.0f, -0.01f);

            nextUpScene.addAnimation(keyZAni);

            nextUpScene.addAnimation(keyBoundAni);
            nextUpScene.addAnimation(keyRotAni);

            mFourSceneSlide[i].startAnimation(nextUpScene);
        }

        // The bottom pair have their own sets, because they turn about the second axis and move
        // horizontally rather than vertically.
        SAAnimationSet preDownScene = new SAAnimationSet();
        preDownScene.setAnimationSetInterpolator(1);
        preDownScene.setDuration(effectTime);
        preDownScene.setRepeatCount(0);
        preDownScene.setOffset(0);
        preDownScene.setAutoReverse(false);
        // Indices 2 and 3, the bottom pair.
        for (int i = 2; i < mThreeSceneSlide.length; i++) {
            SAPoint originPoint = mThreeSceneSlide[i].getPosition();
            SAKeyFrameAnimation keyBoundAni = new SAKeyFrameAnimation(3);
            SAVector3 originRot = new SAVector3(0, 0, 0);
            SAKeyFrameAnimation keyRotAni = new SAKeyFrameAnimation(6);
            SAKeyFrameAnimation keyZAni = new SAKeyFrameAnimation(5);
            // Tile 2 (bottom-left) moves right and turns to -90; tile 3 moves left and turns to
            // +90. The bottom corners thus fold toward the centre.
            if (i % 2 == 0) {
                keyBoundAni.setDuration(mEffectDuration);
                keyBoundAni.setRepeatCount(0);
                keyBoundAni.setAutoReverse(false);
                keyBoundAni.setOffset(0);
                for (int j = 0; j < mSinMoveValue.length; j++) {
                    // Slow-start curve as in the vertical turns, now applied to x.
                    keyBoundAni.addKeyProperty(1 / (float) mSinMoveValue.length * j,
                            new SAPoint(originPoint.mX + mCubeSize
                                    * (1 - mSinMoveValue[mSinMoveValue.length - j - 1]),
                                    originPoint.mY));
                }
                keyBoundAni.addKeyProperty(1.0f, new SAPoint(originPoint.mX + mCubeSize,
                        originPoint.mY));

                keyRotAni.setDuration(mEffectDuration);
                keyRotAni.setRepeatCount(0);
                keyRotAni.setAutoReverse(false);
                keyRotAni.setOffset(0);

                keyRotAni.addKeyProperty(0.0f, originRot);
                keyRotAni.addKeyProperty(1.0f, new SAVector3(0, -ROTATION_VALUE, 0));

            } else {
                keyBoundAni.setDuration(mEffectDuration);
                keyBoundAni.setRepeatCount(0);
                keyBoundAni.setAutoReverse(false);
                keyBoundAni.setOffset(0);
                for (int j = 0; j < mSinMoveValue.length; j++) {
                    keyBoundAni.addKeyProperty(1 / (float) mSinMoveValue.length * j,
                            new SAPoint(originPoint.mX - mCubeSize
                                    * (1 - mSinMoveValue[mSinMoveValue.length - j - 1]),
                                    originPoint.mY));
                }
                keyBoundAni.addKeyProperty(1.0f, new SAPoint(originPoint.mX - mCubeSize,
                        originPoint.mY));

                keyRotAni.setDuration(mEffectDuration);
                keyRotAni.setRepeatCount(0);
                keyRotAni.setAutoReverse(false);
                keyRotAni.setOffset(0);

                keyRotAni.addKeyProperty(0.0f, originRot);
                keyRotAni.addKeyProperty(1.0f, new SAVector3(0, ROTATION_VALUE, 0));

            }

            keyZAni.setDuration(mEffectDuration);
            keyZAni.setRepeatCount(0);
            keyZAni.setAutoReverse(false);
            keyZAni.setOffset(0);

            keyZAni.addKeyProperty(0.0f, -0.01f);
            keyZAni.addKeyProperty(1.0f, 0.01f);

            preDownScene.addAnimation(keyZAni);

            preDownScene.addAnimation(keyBoundAni);
            preDownScene.addAnimation(keyRotAni);

            mThreeSceneSlide[i].startAnimation(preDownScene);
        }

        // Incoming bottom tiles with whole images follow their partners from ±90 to flat.
        SAAnimationSet nextDownScene = new SAAnimationSet();
        nextDownScene.setAnimationSetInterpolator(1);
        nextDownScene.setDuration(effectTime);
        nextDownScene.setRepeatCount(0);
        nextDownScene.setOffset(0);
        nextDownScene.setAutoReverse(false);
        // Indices 2 and 3 again, paired with the outgoing tiles above.
        for (int i = 2; i < mFourSceneSlide.length; i++) {
            SAPoint originPoint = mFourSceneSlide[i].getPosition();
            SAKeyFrameAnimation keyBoundAni = new SAKeyFrameAnimation(3);
            SAVector3 originRot = mFourSceneSlide[i].getRotation();
            SAKeyFrameAnimation keyRotAni = new SAKeyFrameAnimation(6);

            SAKeyFrameAnimation keyZAni = new SAKeyFrameAnimation(5);
            if (i % 2 == 0) {
                keyBoundAni.setDuration(mEffectDuration);
                keyBoundAni.setRepeatCount(0);
                keyBoundAni.setAutoReverse(false);
                keyBoundAni.setOffset(0);
                for (int j = 0; j < mSinMoveValue.length; j++) {
                    keyBoundAni.addKeyProperty(1 / (float) mSinMoveValue.length * j,
                            new SAPoint(originPoint.mX + mCubeSize
                                    * (1 - mSinMoveValue[mSinMoveValue.length - j - 1]),
                                    originPoint.mY));
                }
                keyBoundAni.addKeyProperty(1.0f, new SAPoint(originPoint.mX + mCubeSize,
                        originPoint.mY));

                keyRotAni.setDuration(mEffectDuration);
                keyRotAni.setRepeatCount(0);
                keyRotAni.setAutoReverse(false);
                keyRotAni.setOffset(0);

                keyRotAni.addKeyProperty(0.0f, originRot);
                keyRotAni.addKeyProperty(1.0f, new SAVector3(0, 0, 0));

            } else {
                keyBoundAni.setDuration(mEffectDuration);
                keyBoundAni.setRepeatCount(0);
                keyBoundAni.setAutoReverse(false);
                keyBoundAni.setOffset(0);
                for (int j = 0; j < mSinMoveValue.length; j++) {
                    keyBoundAni.addKeyProperty(1 / (float) mSinMoveValue.length * j,
                            new SAPoint(originPoint.mX - mCubeSize
                                    * (1 - mSinMoveValue[mSinMoveValue.length - j - 1]),
                                    originPoint.mY));
                }
                keyBoundAni.addKeyProperty(1.0f, new SAPoint(originPoint.mX - mCubeSize,
                        originPoint.mY));

                keyRotAni.setDuration(mEffectDuration);
                keyRotAni.setRepeatCount(0);
                keyRotAni.setAutoReverse(false);
                keyRotAni.setOffset(0);

                keyRotAni.addKeyProperty(0.0f, originRot);
                keyRotAni.addKeyProperty(1.0f, new SAVector3(0, 0, 0));
            }

            keyZAni.setDuration(mEffectDuration);
            keyZAni.setRepeatCount(0);
            keyZAni.setAutoReverse(false);
            keyZAni.setOffset(0);

            keyZAni.addKeyProperty(0.0f, 0.01f);
            keyZAni.addKeyProperty(1.0f, -0.01f);

            nextDownScene.addAnimation(keyZAni);

            nextDownScene.addAnimation(keyBoundAni);
            nextDownScene.addAnimation(keyRotAni);

            mFourSceneSlide[i].startAnimation(nextDownScene);
        }
    }

    /**
     * Recentres the finished fourth block as a flat 2x2 grid and stages the two last tiles edge-on
     * beside it. They go above it in portrait and to its right in landscape. It runs inside the
     * third turn's end callback.
     */
    private void prepareLastScene() throws IOException {
        if ((mBgSlide != null) && (mFourSceneSlide != null) && (mLastSceneSlide != null)) {
            // Portrait: the two tiles hang from their bottom corners at one tile above the centre,
            // forming a row above the block. Landscape: they hang from their left corners at one
            // tile right of the centre, forming a column.
            if (mIsVertical) {
                mLastSceneSlide[0].setPivotPoint(1.0f, 1.0f);
                mLastSceneSlide[1].setPivotPoint(0.0f, 1.0f);
            } else {
                mLastSceneSlide[0].setPivotPoint(0.0f, 1.0f);
                mLastSceneSlide[1].setPivotPoint(0.0f, 0.0f);
            }

            // Each last tile holds a whole image, so it is cropped, made opaque and placed in
            // front of the block.
            for (int i = 0; i < mLastSceneSlide.length; i++) {

                mLastSceneSlide[i].setRegion(0, 0, mCubeSize, mCubeSize);
                if (mIsVertical) {
                    mLastSceneSlide[i].setPosition(mSize.mWidth / 2.0f, mSize.mHeight / 2.0f
                            - mCubeSize);
                    mLastSceneSlide[i].setRotation(-ROTATION_VALUE, 0, 0, 0);
                } else {
                    mLastSceneSlide[i].setPosition(mSize.mWidth / 2.0f + mCubeSize,
                            mSize.mHeight / 2.0f);
                    mLastSceneSlide[i].setRotation(0, -ROTATION_VALUE, 0, 0);
                }
                mLastSceneSlide[i].setOpacity(1.0f);
                mLastSceneSlide[i].setZPosition(0.01f);

                mLastSceneSlide[i].setOrthogonal(false);

                setImageCrop(mLastSceneSlide[i]);
                setImageAntiAliasing(mLastSceneSlide[i]);
            }
            // Resetting all four tiles to the centre with their inner-corner pivots rebuilds the
            // same 2x2 grid the turn ended on, now flat and behind the last tiles.
            for (int i = 0; i < mFourSceneSlide.length; i++) {

                mFourSceneSlide[i].setPosition(mSize.mWidth / 2.0f, mSize.mHeight / 2.0f);

                mFourSceneSlide[i].setRotation(0, 0, 0, 0);
                mFourSceneSlide[i].setZPosition(-0.01f);
                mFourSceneSlide[i].setOpacity(1.0f);
                setImageAntiAliasing(mFourSceneSlide[i]);
            }
        }
    }

    /**
     * Final stage. The block shifts by half a tile while the new row or column folds flat beside
     * it, leaving three rows or columns centred on screen. After the pause, the listener posts the
     * background fade-out.
     */
    private void startLastSceneShow(int effectTime) {
        SAAnimationSet preScene = new SAAnimationSet();
        preScene.setAnimationSetInterpolator(1);
        preScene.setDuration(effectTime);
        preScene.setRepeatCount(0);
        preScene.setOffset(0);
        preScene.setAutoReverse(false);
        preScene.setListener(new SAAnimation.SAAnimationListener() {

            @Override
            public void onAnimationStart(String name) {
                mIsEndAni = false;
            }

            @Override
            public void onAnimationRepeat(String name) {
            }

            @Override
            public void onAnimationEnd(String name) {
                if ((!mIsEndAni) && (!mIsConfigChanged)) {
                    if (mBgSlide != null) {
                        if (mHandler != null) {
                            SAMultiCubeShowView.this.mHandler.sendEmptyMessageDelayed(MSG_BG_END_SHOW,
                                    mWaitDuration);
                            mIsEndAni = true;
                            // Offset 9 is the first of the two images in the added row or column.
                            mImageIndex = mStartIndex + 9;
                        }
                    }
                }
            }
        });

        // Each block tile gets just a movement, from its current position by half a tile.
        for (int i = 0; i < mFourSceneSlide.length; i++) {
            SAPoint originPoint = mFourSceneSlide[i].getPosition();
            SAKeyFrameAnimation keyBoundAni = new SAKeyFrameAnimation(3);

            keyBoundAni.setDuration(mEffectDuration);
            keyBoundAni.setRepeatCount(0);
            keyBoundAni.setAutoReverse(false);
            keyBoundAni.setOffset(0);

            keyBoundAni.addKeyProperty(0, originPoint);
            // Portrait 720x1280 with cubeSize 360: the block spans y 280 to 1000 and the new row
            // -80 to 280. Shifting by 360/2 = 180 gives three rows from 100 to 1180, centred on
            // 640. Integer division drops the half pixel when cubeSize is odd.
            if (mIsVertical) {
                keyBoundAni.addKeyProperty(1.0f, new SAPoint(originPoint.mX, originPoint.mY
                        + mCubeSize / 2));
            } else {
                keyBoundAni.addKeyProperty(1.0f, new SAPoint(originPoint.mX - mCubeSize / 2,
                        originPoint.mY));
            }
            preScene.addAnimation(keyBoundAni);

            mFourSceneSlide[i].startAnimation(preScene);
        }

        SAAnimationSet nextScene = new SAAnimationSet();
        nextScene.setAnimationSetInterpolator(1);
        nextScene.setDuration(effectTime);
        nextScene.setRepeatCount(0);
        nextScene.setOffset(0);
        nextScene.setAutoReverse(false);
        // The last tiles make the same half-tile shift as the block while turning flat, so they
        // stay attached to its edge.
        for (int i = 0; i < mLastSceneSlide.length; i++) {
            SAPoint originPoint = mLastSceneSlide[i].getPosition();
            SAKeyFrameAnimation keyBoundAni = new SAKeyFrameAnimation(3);
            // The -90 set in prepareLastScene.
            SAVector3 originRot = mLastSceneSlide[i].getRotation();
            SAKeyFrameAnimation keyRotAni = new SAKeyFrameAnimation(6);

            keyBoundAni.setDuration(mEffectDuration);
            keyBoundAni.setRepeatCount(0);
            keyBoundAni.setAutoReverse(false);
            keyBoundAni.setOffset(0);

            keyBoundAni.addKeyProperty(0, originPoint);
            if (mIsVertical) {
                keyBoundAni.addKeyProperty(1.0f, new SAPoint(originPoint.mX, originPoint.mY
                        + mCubeSize / 2));
            } else {
                keyBoundAni.addKeyProperty(1.0f, new SAPoint(originPoint.mX - mCubeSize / 2,
                        originPoint.mY));
            }
            keyRotAni.setDuration(mEffectDuration);
            keyRotAni.setRepeatCount(0);
            keyRotAni.setAutoReverse(false);
            keyRotAni.setOffset(0);

            keyRotAni.addKeyProperty(0.0f, originRot);
            keyRotAni.addKeyProperty(1.0f, new SAVector3(0, 0, 0));

            nextScene.addAnimation(keyRotAni);
            nextScene.addAnimation(keyBoundAni);

            mLastSceneSlide[i].startAnimation(nextScene);
        }
    }

    /**
     * Fades the background from 1 to 0 over mStartEndDuration. Its end callback hides the block,
     * advances the batch start and posts SHOW_FINALIZE.
     */
    private void EndBgAni() {
        SAKeyFrameAnimation bgAni = new SAKeyFrameAnimation(9);
        bgAni.setListener(new SAAnimation.SAAnimationListener() {

            @Override
            public void onAnimationStart(String name) {
                mIsConfigChanged = false;
            }

            @Override
            public void onAnimationRepeat(String name) {
            }

            @Override
            public void onAnimationEnd(String name) {
                // This listener has no mIsEndAni gate because the set runs on a single slide.
                if (!mIsConfigChanged) {
                    if (mBgSlide != null) {
                        if (mHandler != null) {
                            mBgSlide.setOpacity(0.0f);
                            mHandler.sendEmptyMessage(MSG_SHOW_FINALIZE);
                            // Moves the batch start past all eleven images, so the next batch's
                            // offsets follow the bitmaps loadImageSet fetches next. With 5 images
                            // and start 3, the start becomes 14, which getLastIndex reduces to 4.
                            mImageIndex = mStartIndex + 11;
                            mStartIndex = mImageIndex;
                        }
                    }
                }
            }
        });

        // Fade-out length is fixed at mStartEndDuration, independent of setSlideShow.
        bgAni.setAnimationProperty(mStartEndDuration, 0, false, 0);
        bgAni.setInterpolator(1);

        bgAni.addKeyProperty(0.0f, 1.0f);
        bgAni.addKeyProperty(1.0f, 0);

        mBgSlide.startAnimation(bgAni);
    }

    /**
     * Resets the flags so a full buffer will be handed over again, hides every tile, and loads the
     * next eleven bitmaps synchronously. When the load finishes it posts SET_IMAGE_TO_SLIDE, which
     * restarts the cycle.
     */
    private void showFinalize() {
        mNeedImageSet = true;
        mIsFirstLoadStart = false;
        mIsFirstLoadEnd = false;
        if (mBgSlide != null) {
            for (int i = 0; i < mOneSceneSlide.length; i++) {
                mOneSceneSlide[i].setOpacity(0.0f);
                // Hidden tiles are moved to 0.02, behind both working depths used during the
                // turns.
                mOneSceneSlide[i].setZPosition(0.02f);
            }

            for (int i = 0; i < mTwoSceneSlide.length; i++) {
                mTwoSceneSlide[i].setOpacity(0.0f);
                mTwoSceneSlide[i].setZPosition(0.02f);
            }

            for (int i = 0; i < mThreeSceneSlide.length; i++) {
                mThreeSceneSlide[i].setOpacity(0.0f);
                mThreeSceneSlide[i].setZPosition(0.02f);
            }

            for (int i = 0; i < mFourSceneSlide.length; i++) {
                mFourSceneSlide[i].setOpacity(0.0f);
                mFourSceneSlide[i].setZPosition(0.02f);
            }

            for (int i = 0; i < mLastSceneSlide.length; i++) {
                mLastSceneSlide[i].setOpacity(0.0f);
                mLastSceneSlide[i].setZPosition(0.02f);
            }
        }
        // Because mNeedImageSet was set above, the completed load hands the new buffer to the
        // slides.
        loadImageSet();
    }

    @Override
    public void pause() {
        super.pause();
        // Releases only if held, so a pause without a preceding resume does not release twice.
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        for (int i = 0; i < mOneSceneSlide.length; i++) {
            freeBitmaps(mOneSceneSlide[i]);
            mOneSceneSlide[i].stopAnimation();
        }
        for (int i = 0; i < mTwoSceneSlide.length; i++) {
            freeBitmaps(mTwoSceneSlide[i]);
            mTwoSceneSlide[i].stopAnimation();
        }
        for (int i = 0; i < mThreeSceneSlide.length; i++) {
            freeBitmaps(mThreeSceneSlide[i]);
            mThreeSceneSlide[i].stopAnimation();
        }
        for (int i = 0; i < mFourSceneSlide.length; i++) {
            freeBitmaps(mFourSceneSlide[i]);
            mFourSceneSlide[i].stopAnimation();
        }
        for (int i = 0; i < mLastSceneSlide.length; i++) {
            freeBitmaps(mLastSceneSlide[i]);
            mLastSceneSlide[i].stopAnimation();
        }
        // Clears every queued stage, so the show does not advance while paused.
        mHandler.removeMessages(MSG_SET_IMAGE_TO_SLIDE);
        mHandler.removeMessages(MSG_ONE_SHOW);
        mHandler.removeMessages(MSG_TWO_SHOW);
        mHandler.removeMessages(MSG_THREE_SHOW);
        mHandler.removeMessages(MSG_LAST_SHOW);
        mHandler.removeMessages(MSG_SHOW_FINALIZE);
        mHandler.removeMessages(MSG_BG_START_SHOW);
        mHandler.removeMessages(MSG_BG_END_SHOW);
        // Recycles under the buffer's lock; the slots keep their SAImage objects.
        if (mImageSet != null) {
            synchronized (mImageSet) {
                for (int i = 0; i < mImageSet.length; i++) {
                    SAImage tempImage = mImageSet[i];
                    if (tempImage != null) {
                        if (tempImage.mBitmap != null) {
                            Bitmap tempBitmap = tempImage.mBitmap;
                            tempBitmap.recycle();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void resume() {
        super.resume();
        mWakeLock.acquire();
    }

    /**
     * Binds the eleven buffered images to the tiles in batch order, computes texture regions for
     * the split images, and posts the layout. It returns early, without posting a layout, if the
     * second, third or fourth image's slot or bitmap is missing.
     */
    private void setImageToSlide() throws IOException {
        if (mOneSceneSlide != null) {
            int imageCount = 0;
            // Local alias for the buffer, read slot by slot through imageCount.
            SAImage[] imageSet = mImageSet;
            for (int i = 0; i < mOneSceneSlide.length; i++) {
                mOneSceneSlide[i].setImage(imageSet[imageCount]);
                imageCount++;
            }

            SAImage TwoSceneImage = imageSet[imageCount];
            // An empty second image ends the hand-over here; the first block keeps its images but
            // no layout is posted.
            if (TwoSceneImage == null) {
                return;
            }
            if (TwoSceneImage.mBitmap == null) {
                return;
            }
            imageCount++;

            // Integer halves of the bitmap. The square quadrants are taken around its centre with
            // side min(w/2, h/2). For an 800x600 bitmap: half sizes 400 and 300, side 300, and
            // regions starting at (100,0), (400,0), (100,300) and (400,300), covering the centred
            // 600x600 square.
            float imageWidth = TwoSceneImage.mBitmap.getWidth() / 2;
            float imageHeight = TwoSceneImage.mBitmap.getHeight() / 2;
            float imageSize;

            if (imageWidth < imageHeight) {
                imageSize = imageWidth;
            } else {
                imageSize = imageHeight;
            }
            // All four tiles share one image; each shows only its quadrant through the texture
            // regions below.
            for (int i = 0; i < mTwoSceneSlide.length; i++) {
                mTwoSceneSlide[i].setImage(TwoSceneImage);
            }
            // left-top
            mTwoSceneSlide[0].setTextureRegion(imageWidth - imageSize, imageHeight
                    - imageSize, imageSize, imageSize);
            // right-top
            mTwoSceneSlide[1].setTextureRegion(imageWidth, imageHeight - imageSize,
                    imageSize, imageSize);
            // left-bottom
            mTwoSceneSlide[2].setTextureRegion(imageWidth - imageSize, imageHeight,
                    imageSize, imageSize);
            // right-bottom
            mTwoSceneSlide[3].setTextureRegion(imageWidth, imageHeight, imageSize,
                    imageSize);

            // Same quadrant split for the third block's single image.
            SAImage ThreeSceneImage = imageSet[imageCount];
            if (ThreeSceneImage == null) {
                return;
            }
            if (ThreeSceneImage.mBitmap == null) {
                return;
            }
            imageCount++;

            imageWidth = ThreeSceneImage.mBitmap.getWidth() / 2;
            imageHeight = ThreeSceneImage.mBitmap.getHeight() / 2;

            if (imageWidth < imageHeight) {
                imageSize = imageWidth;
            } else {
                imageSize = imageHeight;
            }
            for (int i = 0; i < mThreeSceneSlide.length; i++) {
                mThreeSceneSlide[i].setImage(ThreeSceneImage);
            }
            // left-top
            mThreeSceneSlide[0].setTextureRegion(imageWidth - imageSize, imageHeight
                    - imageSize, imageSize, imageSize);
            // right-top
            mThreeSceneSlide[1].setTextureRegion(imageWidth, imageHeight - imageSize,
                    imageSize, imageSize);
            // left-bottom
            mThreeSceneSlide[2].setTextureRegion(imageWidth - imageSize, imageHeight,
                    imageSize, imageSize);
            // right-bottom
            mThreeSceneSlide[3].setTextureRegion(imageWidth, imageHeight, imageSize,
                    imageSize);

            // The fourth image is split into left and right halves for the fourth block's top
            // pair.
            SAImage FourSceneImage = imageSet[imageCount];
            if (FourSceneImage == null) {
                return;
            }
            if (FourSceneImage.mBitmap == null) {
                return;
            }
            imageCount++;
            // Full bitmap size this time, since the split is into two halves side by side.
            imageWidth = FourSceneImage.mBitmap.getWidth();
            imageHeight = FourSceneImage.mBitmap.getHeight();

            // Bounded by half the third block's length, so only fourth-block tiles 0 and 1 get
            // this image.
            for (int i = 0; i < mThreeSceneSlide.length / 2; i++) {
                mFourSceneSlide[i].setImage(FourSceneImage);
            }
            // A wide image (half width greater than height) uses squares of the full height,
            // centred horizontally. For example, 1000x400 gives side 400 at x = 100 and 500, with
            // y = 0.
            if ((imageWidth / 2.0f) > imageHeight) {
                imageSize = imageHeight;
                // left
                mFourSceneSlide[0].setTextureRegion((imageWidth / 2.0f) - imageSize,
                        imageHeight - imageSize, imageSize, imageSize);
                mFourSceneSlide[1].setTextureRegion((imageWidth / 2.0f),
                        imageHeight - imageSize, imageSize, imageSize);
            } else {
                // Otherwise the side is half the width, centred vertically. For example, 800x600
                // gives side 400 at x = 0 and 400, with y = (600 - 400) / 2 = 100.
                imageSize = (imageWidth / 2.0f);
                // left
                mFourSceneSlide[0].setTextureRegion((imageWidth / 2.0f) - imageSize,
                        (imageHeight - imageSize) / 2.0f, imageSize, imageSize);
                mFourSceneSlide[1].setTextureRegion((imageWidth / 2.0f),
                        (imageHeight - imageSize) / 2.0f, imageSize, imageSize);
            }

            // Slots 7 and 8 go whole onto the fourth block's bottom tiles, cropped to the square
            // tile.
            for (int i = 2; i < mFourSceneSlide.length; i++) {
                mFourSceneSlide[i].setImage(imageSet[imageCount]);
                setImageCrop(mFourSceneSlide[i]);
                setImageAntiAliasing(mFourSceneSlide[i]);
                imageCount++;
            }

            // Slots 9 and 10 go whole onto the two last-stage tiles.
            for (int i = 0; i < mLastSceneSlide.length; i++) {
                mLastSceneSlide[i].setImage(imageSet[imageCount]);
                setImageCrop(mLastSceneSlide[i]);
                setImageAntiAliasing(mLastSceneSlide[i]);
                imageCount++;
            }
            // Laying out next fades the newly bound batch in.
            mHandler.sendEmptyMessage(MSG_LAYOUT_SLIDE);
        }
    }

    /**
     * Fills all eleven buffer slots in one synchronous call, recursing once per bitmap. When the
     * buffer is full and mNeedImageSet is set, it posts the hand-over and marks the first load
     * done. Without an image source it does nothing.
     */
    private void loadImageSet() {
        mIsFirstLoadStart = false;
        if (mImageSource != null) {
            // Fetches from the cursor, then wraps it. With 5 images and start 3, one batch takes
            // indices 3,4,0,1,2,3,4,0,1,2,3 and leaves the cursor at 4 for the next batch.
            mPendingBitmap = mImageSource.getBitmap(mCurrentIndex++);
            if (mCurrentIndex > (mImageSource.getImageCount() - 1)) {
                mCurrentIndex = 0;
            }
            // Slots are filled in order, so slot k holds the batch's k-th image, matching the
            // order setImageToSlide reads.
            mImageSet[mSetImageCount++].setBitmap(mPendingBitmap);
            // On the eleventh image the slot counter wraps to 0, so the next batch overwrites the
            // buffer from the start.
            if (mSetImageCount == NEED_IMAGE_COUNT) {
                mSetImageCount = 0;
                if (mNeedImageSet) {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_SET_IMAGE_TO_SLIDE);
                    }
                    mIsFirstLoadEnd = true;
                    mNeedImageSet = false;
                }
            } else {
                // Recurses for the next slot. A batch is therefore eleven calls deep, all on the
                // calling thread.
                loadImageSet();
            }
        }
    }
}
