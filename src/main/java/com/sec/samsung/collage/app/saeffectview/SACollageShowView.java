/*
 * Runs a collage slideshow on a slide tree: six image slides are stacked on a background slide and
 * scattered over fixed points with a random tilt. One slide at a time is flown to the centre and
 * off to the left, then refilled with the next bitmap and sent to the back of the stack. The first
 * relayOut loads six bitmaps from the image source and lays them out. After that, a Handler
 * alternates two messages: one starts the fly-out of the slide whose z position is 0, and the
 * other loads the next bitmap into mPendingBitmap while that animation runs. The animation end
 * callback swaps the pending bitmap into the slide that flew out, shifts the other slides' z by
 * one step and queues the next show after the wait time. A configuration change stops the
 * animations and sets a flag so relayOut only repositions the slides, while pause, resume and
 * destroyView stop or restart the cycle and release or acquire a screen wake lock.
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

import java.util.Random;

public class SACollageShowView extends SAView {
    private final static String TAG = "SAUpCollageShow";
    /**
     * Number of slides, bitmaps and position slots; startImageSetShow reads mCollageOrder[5]
     * directly, which assumes this count is 6.
     */
    private final static int IMAGE_SET_COUNT = 6;

    /**
     * Both message codes are handled on the thread that ran createView, where mHandler is created.
     */
    private static final int MSG_LOAD_NEXT_BITMAP = 1;
    private static final int MSG_SHOW_NEXT_IMAGE = 2;
    private float[] mDefaultColor = { 0f, 0f, 0f, 1.0f };
    private PowerManager.WakeLock mWakeLock;
    private Handler mHandler;

    /**
     * Six anchor points, recomputed from mSize by makePosArray on each layout.
     */
    private SAPoint[] mPosPointArray = null;
    private SASlide mBgSlide = null;
    private SASlide[] mCollageImageSlide = null;
    /**
     * mCollageOrder[i] is the rank of slide i, from 0 to 5; slide i sits at z 0.01 * rank and
     * takes that rank's position slot on re-layout.
     */
    private int[] mCollageOrder = null;
    /**
     * Bitmaps for the first screen, one per slide, in slide order.
     */
    private SAImage[] mCollageImageSet = null;

    /**
     * Index of the slide that is flying out or flew out last.
     */
    private int mResetIndex = 0;
    /**
     * Fill counter for loadImageSet, reset to 0 once all six bitmaps are loaded.
     */
    private int mSetImageCount = 0;
    private int mEffectDuration = 2000;
    private int mWaitDuration = 1000;

    /**
     * Next bitmap, loaded while a fly-out runs and swapped into the outgoing slide when it ends.
     */
    private Bitmap mPendingBitmap = null;
    /**
     * Size of the background slide region, read in relayOut; makePosArray, reSizeSlide and the
     * fly-out path all derive from it.
     */
    SASize mSize = null;
    private SAImageSource mImageSource = null;

    private int mCurrentIndex = 0;
    /**
     * Set by onConfigurationChanged so relayOut re-lays out instead of reloading, and so an
     * animation end neither resets nor reschedules; cleared when the next animation starts.
     */
    private boolean mIsConfigChanged = false;

    public SACollageShowView(Context context) {
        super(context);
    }

    @Override
    public void setSlideShow(int waitDurationMS, int effectDurationMS, int effectNum) {
        // effectNum is ignored; the new durations apply to the next scheduled show and the next
        // animation.
        mWaitDuration = waitDurationMS;
        mEffectDuration = effectDurationMS;
    }

    @Override
    public void createView(SASlide windowSlide, int width, int height) {
        super.createView(windowSlide, width, height);
        buildSlideShowScreen();
        // mImageSource is dereferenced here, so setImageSource must be called before createView.
        mCurrentIndex = mImageSource.getStartIndex();

        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
        } else {
            Log.e(TAG, "The POWER_SERVICE does not exist.");
        }

        // The Handler binds to the looper of the calling thread, so image loading and show starts
        // run there one after another.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_LOAD_NEXT_BITMAP:
                    loadOneImage();
                    break;
                case MSG_SHOW_NEXT_IMAGE:
                    startImageSetShow(mEffectDuration);
                    break;
                default:
                    throw new AssertionError();
                }
            }
        };
    }

    @Override
    public void destroyView() {
        for (int i = 0; i < mCollageImageSlide.length; i++) {
            if (mCollageImageSlide[i] != null) {
                mCollageImageSlide[i].stopAnimation();
            }
        }

        // With mHandler null, the animation end callback skips its reset and reschedule.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_LOAD_NEXT_BITMAP);
            mHandler.removeMessages(MSG_SHOW_NEXT_IMAGE);
            mHandler = null;
        }

        removeCollageShowResource();
        super.destroyView();
    }

    @Override
    public void setImageSource(SAImageSource src) {
        if (mImageSource != null) {
            mImageSource = null;
        }
        mImageSource = src;
    }

    private void buildSlideShowScreen() {
        // Each block builds only what is missing, so a second call keeps the existing slides and
        // images.
        if (mPosPointArray == null) {
            mPosPointArray = new SAPoint[IMAGE_SET_COUNT];
            for (int i = 0; i < mPosPointArray.length; i++) {
                mPosPointArray[i] = new SAPoint();
            }
        }

        if (mBgSlide == null) {
            mBgSlide = new SASlide(0, 0, 0f, 0f, mWidth, mHeight, mDefaultColor);
            mBaseSlide.addSlide(mBgSlide);
            mBaseSlide.setOrthogonal(false);
        }

        if (mCollageImageSlide == null) {
            mCollageImageSlide = new SASlide[IMAGE_SET_COUNT];
            mCollageOrder = new int[IMAGE_SET_COUNT];
            // Slide i starts with rank i, so slide 0 begins at z 0 and is the first to fly out.
            for (int i = mCollageImageSlide.length - 1; i >= 0; i--) {
                mCollageOrder[i] = i;

                mCollageImageSlide[i] = new SASlide();
                mBgSlide.addSlide(mCollageImageSlide[i]);
            }
        }

        if (mCollageImageSet == null) {
            mCollageImageSet = new SAImage[IMAGE_SET_COUNT];
            for (int i = 0; i < mCollageImageSet.length; i++) {
                mCollageImageSet[i] = new SAImage();
            }
        }
    }

    /**
     * Slides lose their images and are detached from their parents, from the image slides up to
     * the base slide; then the loaded bitmaps and any pending bitmap are recycled.
     */
    private void removeCollageShowResource() {
        mCollageOrder = null;
        mPosPointArray = null;

        if (mCollageImageSlide != null) {
            for (int i = 0; i < mCollageImageSlide.length; i++) {
                SASlide collageSlide = mCollageImageSlide[i];
                collageSlide.setImage((SAImage) null);
                if (mBgSlide != null) {
                    mBgSlide.removeSlide(collageSlide);
                }
            }
            mCollageImageSlide = null;
        }

        if (mBgSlide != null) {
            mBgSlide.setImage((SAImage) null);
            mBaseSlide.removeSlide(mBgSlide);
            mBgSlide = null;
        }
        if (mBaseSlide != null) {
            mBaseSlide.setImage((SAImage) null);
            mWindowSlide.removeSlide(mBaseSlide);
            mBaseSlide = null;
        }

        if (mCollageImageSet != null) {
            for (int i = 0; i < mCollageImageSet.length; i++) {
                SAImage tempImage = mCollageImageSet[i];
                if (tempImage.mBitmap != null) {
                    tempImage.mBitmap.recycle();
                    tempImage.mBitmap = null;
                }
            }
            mCollageImageSet = null;
        }

        if (mPendingBitmap != null) {
            mPendingBitmap.recycle();
            mPendingBitmap = null;
        }
    }

    @Override
    public void onConfigurationChanged(int rotation, int width, int height) {
        super.onConfigurationChanged(rotation, width, height);
        // When mKeepCurrentAnim is set, the running cycle is left alone.
        if (!mKeepCurrentAnim) {
            mHandler.removeMessages(MSG_LOAD_NEXT_BITMAP);
            mHandler.removeMessages(MSG_SHOW_NEXT_IMAGE);
            // The flag routes the next relayOut to layoutCollageShowScreen and stops a late
            // animation end from resetting a slide.
            mIsConfigChanged = true;
            for (int i = 0; i < mCollageImageSlide.length; i++) {
                if (mCollageImageSlide[i] != null) {
                    mCollageImageSlide[i].stopAnimation();
                }
            }
        }
    }

    @Override
    public boolean relayOut(int width, int height) {
        super.relayOut(width, height);

        mBaseSlide.setRegion(0f, 0f, mWidth, mHeight);
        mBgSlide.setRegion(0f, 0f, mWidth, mHeight);

        // mSize must be read after the region update, because every position and size below
        // derives from it.
        mSize = mBgSlide.getRegion().mSize;

        // The load path ends in setImageToSlide, which calls layoutCollageShowScreen, so both
        // branches finish with a layout and a scheduled show.
        if (!mIsConfigChanged) {
            loadImageSet(); // 1st open
        } else {
            layoutCollageShowScreen();
        }

        return true;
    }

    public void layoutCollageShowScreen() {
        makePosArray();

        if (mCollageImageSlide != null) {
            for (int i = 0; i < mCollageImageSlide.length; i++) {
                SASlide collageSlide = mCollageImageSlide[i];
                // Slides without an image are skipped, so slides are placed only after
                // setImageToSlide has assigned images.
                if (collageSlide != null && (collageSlide.getImage() != null)) {
                    reSizeSlide(collageSlide);
                    setRandomPosition(collageSlide, mCollageOrder[i]);

                    // Rank 0 gives z 0, the slide startImageSetShow picks next; rank 5 gives 0.05.
                    float z_pos = 0.01f * mCollageOrder[i];
                    collageSlide.setZPosition(z_pos);
                    // Resting slides show at a fifth of their region size; the fly-out scales the
                    // chosen slide up to 0.9 and then 1.0.
                    collageSlide.setScale(0.2f, 0.2f, 1.0f);
                }
            }
        }

        if (mHandler != null) {
            // This schedules the first run after one wait period. It is posted on both the first
            // load and every re-layout, and replaces the run that resume may have queued.
            mHandler.removeMessages(MSG_SHOW_NEXT_IMAGE);
            mHandler.sendEmptyMessageDelayed(MSG_SHOW_NEXT_IMAGE, mWaitDuration);
        }
    }

    private void makePosArray() {
        // With a 1200 x 1800 region the slots are (400,600), (800,720), (600,900), (900,1200),
        // (400,1350) and (800,1440).
        mPosPointArray[0].mX = mSize.mWidth / 3;
        mPosPointArray[0].mY = mSize.mHeight / 3;
        
        mPosPointArray[1].mX = (mSize.mWidth / 3) * 2;
        mPosPointArray[1].mY = (mSize.mHeight / 5) * 2;

        mPosPointArray[2].mX = mSize.mWidth / 2;
        mPosPointArray[2].mY = mSize.mHeight / 2;

        mPosPointArray[3].mX = (mSize.mWidth / 4) * 3;
        mPosPointArray[3].mY = (mSize.mHeight / 3) * 2;
        
        mPosPointArray[4].mX = mSize.mWidth / 3;
        mPosPointArray[4].mY = (mSize.mHeight / 4) * 3;
        
        mPosPointArray[5].mX = (mSize.mWidth / 3) * 2;
        mPosPointArray[5].mY = (mSize.mHeight / 5) * 4;
    }

    private void setRandomPosition(SASlide collageSlide, int orderValue) {
        if (collageSlide != null) {
            // Only the tilt is random, from 0 up to 180 degrees about the z axis; the position is
            // the slot for orderValue.
            float widthRandom = mPosPointArray[orderValue].mX;
            float heightRandom = mPosPointArray[orderValue].mY;
            float rotRandom = (new Random().nextFloat()) * 180f;

            collageSlide.setPosition(widthRandom, heightRandom);
            collageSlide.setRotation(0f, 0f, rotRandom, 0f);
        }
    }

    private void reSizeSlide(SASlide collageSlide) {
        if (collageSlide != null) {
            // The slide must already hold an image with a bitmap; the region gets the view height
            // and keeps the image's aspect ratio.
            int imageWidth = collageSlide.getImage().mBitmap.getWidth();
            int imageHeight = collageSlide.getImage().mBitmap.getHeight();
            float widthScale = (float) mSize.mWidth / (float) imageWidth;
            float heightScale = (float) mSize.mHeight / (float) imageHeight;
            float scaleValue = (float) mSize.mHeight / (float) imageHeight;

            int reSizeWidth = (int) (imageWidth * scaleValue);
            int reSizeHeight = (int) (imageHeight * scaleValue);
            
            // An odd size loses 1 and, if the result is not a multiple of 4, 2 more; an even size
            // is kept. For a 1003 x 720 bitmap in a 720-high view the scale is 1, and the width
            // goes 1003 to 1002 to 1000, while 722 would stay 722.
            if (reSizeWidth%2 != 0) {
                reSizeWidth = reSizeWidth - 1 ;
                if (reSizeWidth%4 != 0) {
                    reSizeWidth = reSizeWidth - 2;
                }
            }
           
            if (reSizeHeight%2 != 0) {
                reSizeHeight = reSizeHeight - 1 ;
                if (reSizeHeight%4 != 0) {
                    reSizeHeight = reSizeHeight - 2;
                }
            } 

            collageSlide.setRegion(0f, 0f, reSizeWidth, reSizeHeight);
        }
    }

    @Override
    public void pause() {
        super.pause();
        // Released only if held, because resume acquires it on every call.
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }

        for (int i = 0; i < mCollageImageSlide.length; i++) {
            if (mCollageImageSlide[i] != null) {
                mCollageImageSlide[i].stopAnimation();
            }
        }

        // Cancelling both messages stops the cycle; only resume or a re-layout schedules it again.
        mHandler.removeMessages(MSG_LOAD_NEXT_BITMAP);
        mHandler.removeMessages(MSG_SHOW_NEXT_IMAGE);
    }

    @Override
    public void resume() {
        super.resume();
        mWakeLock.acquire();
        // A show is rescheduled only once slide 0 has an image, that is, after the first set has
        // been assigned.
        if (mHandler != null && mCollageImageSlide != null && mCollageImageSlide[0] != null
                && mCollageImageSlide[0].getImage() != null) {
            mHandler.removeMessages(MSG_SHOW_NEXT_IMAGE);
            mHandler.sendEmptyMessageDelayed(MSG_SHOW_NEXT_IMAGE, mWaitDuration);
        }
    }

    public void setImageIndex(int index) {
    }

    private void startImageSetShow(int duration) {
        if (mBgSlide == null)
            return;

        // Rotating right by one, [0,1,2,3,4,5] becomes [5,0,1,2,3,4]: each slide gets the rank it
        // will hold after resetCollageSlide shifts the z positions at the end of this show.
        int orderTemp = mCollageOrder[5];
        for (int i = mCollageOrder.length - 1; i > 0; i--) {
            mCollageOrder[i] = mCollageOrder[i - 1];
        }
        mCollageOrder[0] = orderTemp;

        // The slide reset at the end of the previous show was left at opacity 0; it fades back in
        // here before the next slide is chosen.
        if (mCollageImageSlide[mResetIndex] != null) {
            mCollageImageSlide[mResetIndex].setOpacity(1.0f, 1000);
        }

        // The new mResetIndex is the last slide whose z is exactly 0; if none matches, the
        // previous index is kept.
        for (int i = 0; i < IMAGE_SET_COUNT; i++) {
            SASlide collageSlide = mCollageImageSlide[i];
            float originZ = 0f;
            if (collageSlide != null) {
                originZ = collageSlide.getZPosition();
            }

            if (originZ == 0f) {
                mResetIndex = i;
            }
        }

        SASlide showSlide = mCollageImageSlide[mResetIndex];
        if (showSlide == null)
            return;

        SAPoint originPos = showSlide.getPosition();
        SAVector3 originRot = showSlide.getRotation();
        SAVector3 originScale = showSlide.getScale();

        SAAnimationSet collageAniSet = new SAAnimationSet(mEffectDuration, 0, false, 0);
        collageAniSet.setInterpolator(3);
        collageAniSet.setListener(new SAAnimation.SAAnimationListener() {
            // Loading starts as soon as the fly-out starts, so the bitmap is in mPendingBitmap
            // when the end callback runs; clearing the flag here ends the configuration-change
            // state.
            public void onAnimationStart(String animTag) {
                mHandler.sendEmptyMessage(MSG_LOAD_NEXT_BITMAP);
                mIsConfigChanged = false;
            }

            public void onAnimationRepeat(String animTag) {
            }

            public void onAnimationEnd(String animTag) {
                // The reset and the next show are skipped after a configuration change, after the
                // background slide is removed, or once the handler is gone.
                if ((!mIsConfigChanged) && (mBgSlide != null) && (mHandler != null)) {
                    resetCollageSlide();
                    mHandler.sendEmptyMessageDelayed(MSG_SHOW_NEXT_IMAGE, mWaitDuration);
                }
            }
        });

        // value types: 3 = point, 6 = rotation vector, 7 = scale vector
        SAKeyFrameAnimation posAni = new SAKeyFrameAnimation(3);
        posAni.setAnimationProperty(mEffectDuration, 0, false, 0);

        SAKeyFrameAnimation rotAni = new SAKeyFrameAnimation(6);
        rotAni.setAnimationProperty(mEffectDuration, 0, false, 0);

        SAKeyFrameAnimation scaleAni = new SAKeyFrameAnimation(7);
        scaleAni.setAnimationProperty(mEffectDuration, 0, false, 0);

        // With a 2000 ms effect, the slide reaches the centre upright at scale 0.9 by 400 ms,
        // drifts 20 to the left until 1400 ms, and by 2000 ms is at x = -2.5 times the width,
        // turned -60 degrees at scale 1.0.
        posAni.addKeyProperty(0f, originPos);
        posAni.addKeyProperty(0.2f, new SAPoint((mSize.mWidth) / 2, (mHeight) / 2));
        posAni.addKeyProperty(0.7f, new SAPoint((mSize.mWidth) / 2 - 20, (mHeight) / 2));
        posAni.addKeyProperty(1.0f, new SAPoint(-(mSize.mWidth) * 2.5f, (mHeight) / 2));
        
        rotAni.addKeyProperty(0f, originRot);
        rotAni.addKeyProperty(0.2f, new SAVector3(0.0f, 0.0f, 0.0f));
        rotAni.addKeyProperty(0.7f, new SAVector3(0.0f, 0.0f, 0.0f));
        rotAni.addKeyProperty(1.0f, new SAVector3(0.0f, 0.0f, -60.0f));

        scaleAni.addKeyProperty(0f, originScale);
        scaleAni.addKeyProperty(0.2f, new SAVector3(0.9f, 0.9f, 0.9f));
        scaleAni.addKeyProperty(0.7f, new SAVector3(0.9f, 0.9f, 0.9f));
        scaleAni.addKeyProperty(1.0f, new SAVector3(1.0f, 1.0f, 1.0f));

        collageAniSet.addAnimation(posAni);
        collageAniSet.addAnimation(rotAni);
        collageAniSet.addAnimation(scaleAni);

        showSlide.startAnimation(collageAniSet);
    }

    private void resetCollageSlide() {
        // Every other slide moves one z step down, so the slide at 0.01 reaches 0 and is picked
        // next; the outgoing slide then takes rank 5, at z 0.05.
        for (int i = 0; i < mCollageImageSlide.length; i++) {
            if (i == mResetIndex || mCollageImageSlide[i] == null)
                continue;

            float originZ = mCollageImageSlide[i].getZPosition();
            mCollageImageSlide[i].setZPosition(originZ - 0.01f);
        }

        int resetValue = IMAGE_SET_COUNT - 1;

        SASlide resetSlide = mCollageImageSlide[mResetIndex];
        SAImage pendingImage = resetSlide.getImage();

        // The slide's existing SAImage is reused; only its bitmap is replaced with the pending
        // one.
        if (pendingImage != null) {
            pendingImage.setBitmap(mPendingBitmap);
            resetSlide.setImage(pendingImage);
        }

        setImageAntiAliasing(resetSlide);

        reSizeSlide(resetSlide);
        resetSlide.setScale(0.2f, 0.2f, 0.0f);
        resetSlide.setZPosition(0.01f * (float) resetValue);
        // The slot here is chosen by slide index, while layoutCollageShowScreen chooses it by
        // rank.
        setRandomPosition(resetSlide, mResetIndex);
        // Opacity 0 keeps the refilled slide hidden until the next startImageSetShow fades it in.
        resetSlide.setOpacity(0.0f);
    }

    private void setImageToSlide() {
        if (mCollageImageSlide == null) {
            return;
        }

        // Image i goes to slide i, and the layout call then schedules the first show.
        for (int i = 0; i < IMAGE_SET_COUNT; i++) {
            if (mCollageImageSlide[i] != null) {
                mCollageImageSlide[i].setImage(mCollageImageSet[i]);
                setImageAntiAliasing(mCollageImageSlide[i]);
            }
        }

        layoutCollageShowScreen();
    }

    private void loadOneImage() {
        if (mImageSource != null) {
            // mCurrentIndex wraps around: with 10 images, index 9 loads and the index resets to 0.
            mPendingBitmap = mImageSource.getBitmap(mCurrentIndex);
            mCurrentIndex++;
            if (mCurrentIndex > mImageSource.getImageCount()-1) {
                mCurrentIndex = 0;
            }
        }
    }

    private void loadImageSet() {
        if (mImageSource != null) {
            // Recursive fill, one bitmap per call: with 4 source images and start index 2, the set
            // gets images 2, 3, 0, 1, 2, 3. mPendingBitmap keeps the sixth bitmap until the first
            // show's load replaces it.
            mPendingBitmap = mImageSource.getBitmap(mCurrentIndex);
            mCurrentIndex++;
            if (mCurrentIndex > mImageSource.getImageCount()-1) {
                mCurrentIndex = 0;
            }
            
            if (mCollageImageSet[mSetImageCount] != null) {
                mCollageImageSet[mSetImageCount].setBitmap(mPendingBitmap);
            }

            mSetImageCount++;
            
            if (mSetImageCount >= IMAGE_SET_COUNT) {
                mSetImageCount = 0;
                setImageToSlide();
            } else {
                loadImageSet();
            }
        }
    }
}
