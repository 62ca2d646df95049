/*
 * Runs a slideshow that stacks six image slides along a receding 3D path. Each cycle it flies the
 * front slide out, moves the others one slot forward and reuses the departed slide at the back
 * with the next image. createView builds the slide tree and a handler. The first relayOut loads
 * six bitmaps, setImageToSlide posts a layout message, and layoutPerspectiveShowScreen places each
 * slide by its slot and posts the first move after the wait duration. Each move
 * (startImageSetShow) fetches the next bitmap when its animation starts and chains into a hold
 * (stayPerspectiveShow), whose end resets the departed slide and posts the next move; a
 * configuration change stops this chain and the next relayOut re-lays the stack from the saved
 * slot order.
 */
package com.sec.samsung.collage.app.saeffectview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.sec.android.sviengine.basetype.SAColor;
import com.sec.android.sviengine.basetype.SAImage;
import com.sec.android.sviengine.basetype.SAPoint;
import com.sec.android.sviengine.basetype.SASize;
import com.sec.android.sviengine.slide.SASlide;
import com.sec.android.sviengine.slide.SASlideManager;
import com.sec.samsung.collage.app.slideshow.SAView;

import java.io.IOException;

public class SAPerspectiveShowView extends SAView {
    private static final String TAG = "SAUpPerspectiveShow";
    private static final int IMAGE_SET_COUNT = 6;
    private static final int MSG_LOAD_NEXT_BITMAP = 1;
    private static final int MSG_SHOW_NEXT_IMAGE = 2;
    private static final int MSG_LAYOUT = 3;
    /**
     * Z distance between neighbouring slots: a slide in slot n sits at n * 250 + 50, so slot 0 is
     * at 50 and slot 5 at 1300.
     */
    private static final int IMAGE_DEPTH = 250;
    private float[] mDefaultColor = {0.f, 0.f, 0.f, 1.f};
    private static final float BORDER_WIDTH = 20.f;
    /**
     * Z rotation added per slot, also reused as a depth offset during a move so that the move and
     * the following hold together cover exactly one IMAGE_DEPTH step.
     */
    private static final float ROTATION_VALUE = 40f;

    private PowerManager.WakeLock mWakeLock;

    private SASlide mBgSlide = null;
    private SASlide[] mPerspectiveImageSlide = null;
    /**
     * Maps each slide index to its current slot on the path; it starts as the identity and is
     * rotated by one position each move.
     */
    private int[] mPerspectiveOrder = null;
    private SAImage[] mPerspectiveImageSet = null;
    private SAColor[] mColorArray = null;
    private SAPoint[] mImagePosArray;
    /**
     * Index of the slide that left slot 0 in the current move; resetPerspectiveSlide sends that
     * slide to the back slot.
     */
    private int mResetIndex = 0;
    /**
     * Next entry of mPerspectiveImageSet that loadImageSet fills during the initial load.
     */
    private int mSetImageCount = 0;
    private int mEffectDuration = 2000;
    private int mWaitDuration = 1000;
    private Handler mHandler;
    /**
     * Bitmap fetched for the slide that will re-enter at the back; loaded when a move starts and
     * consumed by resetPerspectiveSlide.
     */
    private Bitmap mPendingBitmap = null;

    /**
     * Region size of the background slide, taken in relayOut; layout and resizing read it, so they
     * must not run before the first relayOut.
     */
    SASize mSize = null;

    private SAImageSource mImageSource = null;
    /**
     * Source index of the next bitmap to fetch; wraps to 0 after the last image.
     */
    private int mCurrentIndex = 0;
    /**
     * Set by a handled configuration change so the animation-end callbacks stop the cycle; cleared
     * when the next move animation starts.
     */
    private boolean mIsConfigChanged = false;
    private boolean mIsVertical = false;
    private int mTotalCount = 0;
    /**
     * Source index of the most recently fetched bitmap.
     */
    private int mImageIndex = 0;

    /**
     * True until the initial six-image load begins, while mIsFirstLoadEnd turns true once all six
     * are on slides; together they make relayOut start the load once and make earlier
     * configuration changes ignored.
     */
    private boolean mIsFirstLoadStart = true;
    private boolean mIsFirstLoadEnd = false;

    public SAPerspectiveShowView(Context context) {
        super(context);
    }

    /**
     * Only the two durations are kept; the effect number is not used by this view.
     */
    @Override
    public void setSlideShow(int waitDuration, int effectDuration, int effectNumber) {
        mWaitDuration = waitDuration;
        mEffectDuration = effectDuration;
    }

    /**
     * Returns the source index five loads before the latest one, which is the image on or entering
     * the front slot, kept in 0..total-1 by adding mTotalCount after the remainder. Example with
     * 10 images and mImageIndex 2: (2 - 5) % 10 is -3, plus 10 is 7, so 7 is returned.
     */
    @Override
    public int getLastIndex() {
        // Without a loaded count the remainder below would be taken by zero and throw.
        if (mTotalCount == 0) {
            return 0;
        }
        return ((mImageIndex - (IMAGE_SET_COUNT - 1)) % mTotalCount + mTotalCount) % mTotalCount;
    }

    @Override
    public void createView(SASlide windowSlide, int width, int height) {
        super.createView(windowSlide, width, height);
        buildSlideShowScreen();
        // setImageSource must have been called before createView, since the start index is read
        // from it here.
        mCurrentIndex = mImageSource.getStartIndex();

        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            mWakeLock = pm
                    .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
        } else {
            Log.e(TAG, "The POWER_SERVICE does not exist.");
        }
        // All load, show and layout steps run through this handler, so they execute one at a time
        // on the thread that created the view.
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
                    case MSG_LAYOUT:
                        layoutPerspectiveShowScreen();
                        break;
                    default:
                        throw new AssertionError();
                }
            }
        };
    }

    @Override
    public void destroyView() {
        // Animations are stopped and queued steps dropped before the handler is cleared; the
        // listener callbacks check mHandler for null, so clearing it also ends any callback chain
        // still in flight.
        for (int i = 0; i < mPerspectiveImageSlide.length; i++) {
            mPerspectiveImageSlide[i].stopAnimation();
        }
        mHandler.removeMessages(MSG_LOAD_NEXT_BITMAP);
        mHandler.removeMessages(MSG_SHOW_NEXT_IMAGE);
        mHandler = null;
        removePerspectiveShowResource();
        super.destroyView();
    }

    @Override
    public void setImageSource(SAImageSource imageSource) {
        mImageSource = imageSource;
    }

    /**
     * Each part is created only when it is null, so only missing parts are rebuilt; the position
     * points stay empty until layoutPerspectiveShowScreen fills them.
     */
    private void buildSlideShowScreen() {
        mImagePosArray = new SAPoint[IMAGE_SET_COUNT];

        if (mColorArray == null) {
            mColorArray = new SAColor[IMAGE_SET_COUNT];
            for (int i = 0; i < mColorArray.length; i++) {
                // Slot shades step down by 0.2 from white: slot 0 gets 1.0, slot 1 gets 0.8, down
                // to about 0.0 at slot 5.
                float clValue = 1.0f - i * 0.2f;
                mColorArray[i] =
                        new SAColor(clValue, clValue, clValue, 1.0f);
            }
        }

        if (mBgSlide == null) {
            mBgSlide =
                    new SASlide(0, 0, 0, 0, mWidth, mHeight, mDefaultColor);
            mBgSlide.setOrthogonal(false);
            mBaseSlide.addSlide(mBgSlide);
            mBaseSlide.setOrthogonal(false);
        }
        if (mPerspectiveImageSlide == null) {
            mPerspectiveImageSlide = new SASlide[IMAGE_SET_COUNT];
            mPerspectiveOrder = new int[IMAGE_SET_COUNT];
            // Slides are created from the last index down, and each starts in the slot equal to
            // its index.
            for (int index = mPerspectiveImageSlide.length - 1; index >= 0; index--) {
                mPerspectiveOrder[index] = index;
                mPerspectiveImageSlide[index] = new SASlide();
                SASlide perspectiveSlide = mPerspectiveImageSlide[index];
                perspectiveSlide.setOrthogonal(false);
                mBgSlide.addSlide(perspectiveSlide);
            }
        }
        
        if(mPerspectiveImageSet == null) {
            mPerspectiveImageSet = new SAImage[IMAGE_SET_COUNT];
            for(int index = 0 ; index < mPerspectiveImageSet.length ; index++) {
                mPerspectiveImageSet[index] = new SAImage();
            }
        }
        

    }

    /**
     * Slot 0 is the centre of the area; the other five points are multiples of the width and
     * height, several lying outside 0..w and 0..h. Example with 1920 by 1080: slot 0 at (960,
     * 540), slot 1 at (1920, 0), slot 5 at (-2304, -1080).
     */
    private void makeImagePosArray(float w, float h, SAPoint[] array) {
        array[0] = new SAPoint(w / 2.f, h / 2.f);
        array[1] = new SAPoint(w, 0.f);
        array[2] = new SAPoint(w * 1.5f, h);
        array[3] = new SAPoint((w / 3.f) * 2.0f, h * 2.f);
        array[4] = new SAPoint(-(w / 3.f) * 2.0f, (h / 2.f) * 3.0f);
        array[5] = new SAPoint(-w * 1.2f, -h);
    }

    /**
     * Tears down in order: slides are detached from the background, the background from the base,
     * the base from the window, then the image-set bitmaps and the pending bitmap are recycled;
     * most steps check for null first.
     */
    private void removePerspectiveShowResource() {
        mPerspectiveOrder = null;

        if (mColorArray != null) {
            mColorArray = null;
        }

        if (mPerspectiveImageSlide != null) {
            for (int i = 0; i < mPerspectiveImageSlide.length; i++) {
                SASlide perspectiveSlide = mPerspectiveImageSlide[i];
                perspectiveSlide.setImage(null);
                if (mBgSlide != null) {
                    mBgSlide.removeSlide(perspectiveSlide);
                }
            }
            mPerspectiveImageSlide = null;
        }

        if (mBgSlide != null) {
            mBgSlide.setImage(null);
            mBaseSlide.removeSlide(mBgSlide);
            mBgSlide = null;
        }

        if (mBaseSlide != null) {
            mBaseSlide.setImage(null);
            mWindowSlide.removeSlide(mBaseSlide);
            mBaseSlide = null;
        }
        
        if(mPerspectiveImageSet != null) {
            for(int index = 0 ; index < mPerspectiveImageSet.length ; index++) {
                SAImage tempImage = mPerspectiveImageSet[index];
                if(tempImage.mBitmap != null) {
                    tempImage.mBitmap.recycle();
                    tempImage.mBitmap = null;
                }
            }
            mPerspectiveImageSet = null;
        }
        
        if(mPendingBitmap != null) {
            mPendingBitmap.recycle();
            mPendingBitmap = null;
        }

    }

    /**
     * Ignored before the first six images are on slides or while the base class keeps the current
     * animation. Otherwise it marks the change, stops every slide's animation and drops pending
     * load and show messages, so relayOut can post a fresh layout.
     */
    @Override
    public void onConfigurationChanged(int orientation, int width, int height) {
        super.onConfigurationChanged(orientation, width, height);
        if(mIsFirstLoadStart || mIsFirstLoadEnd == false || mKeepCurrentAnim) {
            return;
        }
        
        mIsConfigChanged = true;
        if (mPerspectiveImageSlide != null) {
            for (int i = 0; i < mPerspectiveImageSlide.length; i++) {
                if (mPerspectiveImageSlide[i] != null)
                    mPerspectiveImageSlide[i].stopAnimation();
            }
        }
        mHandler.removeMessages(MSG_LOAD_NEXT_BITMAP);
        mHandler.removeMessages(MSG_SHOW_NEXT_IMAGE);
    }

    /**
     * Always reports true. When the base class accepts the size, the base and background slides
     * are resized and mSize refreshed; then either the initial load starts (first call only) or,
     * after a handled configuration change, a layout message re-places the slides.
     */
    @Override
    public boolean relayOut(int width, int height) {
        if (super.relayOut(width, height)) {
            mBaseSlide.setRegion(0, 0, mWidth, mHeight);
            mBgSlide.setRegion(0, 0, mWidth, mHeight);
            mSize = mBgSlide.getRegion().mSize;
            if (mIsConfigChanged == false) {
                if(mIsFirstLoadStart && mIsFirstLoadEnd == false) {
                    loadImageSet();
                }
            } else {
                if(mIsFirstLoadEnd) {
                    mHandler.sendEmptyMessage(MSG_LAYOUT);
                }
            }
        }
        return true;
    }

    /**
     * Places every slide that has an image at the point, rotation, depth and shade of its current
     * slot, so it serves both the first layout and re-layout after a size change; it then
     * schedules the next move after mWaitDuration.
     */
    public void layoutPerspectiveShowScreen() {
        makeImagePosArray(mSize.mWidth, mSize.mHeight, mImagePosArray);
        // A square area counts as vertical.
        if(mSize.mWidth > mSize.mHeight) {
            mIsVertical = false;
        } else {
            mIsVertical = true;
        }
        if (mPerspectiveImageSlide != null) {
            for (int i = 0; i < mPerspectiveImageSlide.length; i++) {
                SASlide perspectiveSlide = mPerspectiveImageSlide[i];

                if (perspectiveSlide.getImage() != null) {

                    reSizeSlide(perspectiveSlide);

                    if (mImagePosArray.length > mPerspectiveOrder[i]) {
                        perspectiveSlide.setPosition(mImagePosArray[mPerspectiveOrder[i]].mX,
                                mImagePosArray[mPerspectiveOrder[i]].mY);
                    }
                    perspectiveSlide.setRotation(0, 0, ROTATION_VALUE * mPerspectiveOrder[i],
                            0);
                    // Depth for slot n is n * 250 + 50; startImageSetShow recognises the front
                    // slide by a depth of exactly 50.
                    perspectiveSlide.setZPosition(mPerspectiveOrder[i] * IMAGE_DEPTH + 50);
                    perspectiveSlide.setScale(1, 1, 0);
                    if (mColorArray.length > mPerspectiveOrder[i]) {
                        perspectiveSlide
                                .setBorderColor(mColorArray[mPerspectiveOrder[i]]);
                        perspectiveSlide
                                .setBackgroundColor(mColorArray[mPerspectiveOrder[i]]);
                    }
                    perspectiveSlide.setBorderWidth(BORDER_WIDTH);
                    perspectiveSlide.setAntiAliasing(true);
                }
            }
        }

        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(MSG_SHOW_NEXT_IMAGE, mWaitDuration);
        }
    }

    /**
     * Scales the image to fill the height in landscape or the width otherwise, keeping its aspect
     * ratio. Example: a 1920 by 1080 area and a 3840 by 2160 image give scale 0.5 and a 1920 by
     * 1080 region.
     */
    private void reSizeSlide(SASlide perspectiveSlide) {
        int reSizeWidth;
        int reSizeHeight;
        float scaleValue;
        // A slide whose bitmap is missing gets the error bitmap so its size can still be read
        // below.
        if (perspectiveSlide.getImage().mBitmap == null) {
            Log.e(TAG, "perspective Image NULL");
            SAImage errorImage = new SAImage();
            try {
                errorImage.setBitmap(errorBitmap());
            } catch (IOException e) {
                e.printStackTrace();
            }
            perspectiveSlide.setImage(errorImage);
        }
        int imageWidth =
                perspectiveSlide.getImage().mBitmap.getWidth();
        int imageHeight =
                perspectiveSlide.getImage().mBitmap.getHeight();

        if(mSize.mWidth > mSize.mHeight){
            scaleValue = (float) mSize.mHeight / imageHeight;
        } else {
            scaleValue = (float) mSize.mWidth / imageWidth;
        }

        reSizeWidth = (int) (imageWidth * scaleValue);
        reSizeHeight = (int) (imageHeight * scaleValue);

        // odd sizes are rounded down to a multiple of four
        if (reSizeWidth % 2 != 0) {
            // Example: 1079 drops to 1078, which is 2 over a multiple of four, so it ends at 1076;
            // 1081 drops to 1080 and stays. Even sizes are left unchanged.
            reSizeWidth--;
            if (reSizeWidth % 4 != 0) {
                reSizeWidth -= 2;
            }
        }

        if (reSizeHeight % 2 != 0) {
            reSizeHeight--;
            if (reSizeHeight % 4 != 0) {
                reSizeHeight -= 2;
            }
        }

        perspectiveSlide.setRegion(0, 0, reSizeWidth, reSizeHeight);
        perspectiveSlide.setAntiAliasing(true);

    }

    /**
     * Releases the wake lock, frees each slide's bitmaps, stops animations and removes all three
     * message kinds, then recycles the image-set bitmaps while holding the array's lock; resume
     * only reacquires the wake lock.
     */
    @Override
    public void pause() {
        super.pause();
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }

        for (int i = 0; i < mPerspectiveImageSlide.length; i++) {
            freeBitmaps(mPerspectiveImageSlide[i]);
            mPerspectiveImageSlide[i].stopAnimation();
        }

        mHandler.removeMessages(MSG_LOAD_NEXT_BITMAP);
        mHandler.removeMessages(MSG_SHOW_NEXT_IMAGE);
        mHandler.removeMessages(MSG_LAYOUT);
        
        if(mPerspectiveImageSet!=null) {
            synchronized (mPerspectiveImageSet) {
                for(int index = 0 ; index < mPerspectiveImageSet.length ; index++) {
                    SAImage tempImage = mPerspectiveImageSet[index];
                    if(tempImage != null && tempImage.mBitmap != null) {
                        Bitmap tempBitmap = tempImage.mBitmap;
                        tempBitmap.recycle();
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

    public void setImageIndex(int index) {
    }

    /**
     * Runs one move as implicit animations: property changes made between checkoutAnimation and
     * checkinAnimation animate over the given duration. The slot array is rotated right by one, so
     * the start order 0..5 becomes 5,0,1,2,3,4: every slide advances one slot and the slide
     * leaving slot 0 is assigned slot 5.
     */
    private void startImageSetShow(int duration) {
        SASlideManager.getInstance().checkoutAnimation();
        SASlideManager.getInstance().setDuration(duration);
        SASlideManager.getInstance().setInterpolatorType(37);

        // shift every slide one step along the perspective path
        int orderTemp = mPerspectiveOrder[IMAGE_SET_COUNT - 1];
        for (int index = mPerspectiveOrder.length - 1; index > 0; index--) {
            mPerspectiveOrder[index] = mPerspectiveOrder[index - 1];
        }
        mPerspectiveOrder[0] = orderTemp;
        for (int index = 0; index < IMAGE_SET_COUNT; index++) {
            SASlide perspectiveSlide = mPerspectiveImageSlide[index];
            float originRot = perspectiveSlide.getRotation().mZ;
            float originZ = perspectiveSlide.getZPosition();
            // Non-front slides lose 40 of rotation and come 250 - 40 closer in depth; the hold
            // takes the last 40, so a slide at 300 goes to 90 and then 50, the exact front depth
            // tested here next move.
            if (originZ != 50) {
                perspectiveSlide.setRotation(0, 0, originRot - ROTATION_VALUE, 0);
                perspectiveSlide.setZPosition(originZ - IMAGE_DEPTH + ROTATION_VALUE);
                perspectiveSlide.setPosition(mImagePosArray[mPerspectiveOrder[index]].mX,
                        mImagePosArray[mPerspectiveOrder[index]].mY);
                perspectiveSlide.setBorderColor(mColorArray[mPerspectiveOrder[index]]);
                perspectiveSlide.setBackgroundColor(mColorArray[mPerspectiveOrder[index]]);
            } else {
                // the front slide flies out and is reset afterwards
                perspectiveSlide.setScale(1, 1, 0);
                perspectiveSlide.setRotation(0, 0, originRot - ROTATION_VALUE, 0);
                perspectiveSlide.setPosition(mSize.mWidth * 1.2f, mSize.mHeight * 3.3f);
                mResetIndex = index;
            }
            perspectiveSlide.setAntiAliasing(true);
        }

        // Callbacks are attached to slide 0; every slide's rotation changes in each move, so slide
        // 0 always animates. The start fetches the next pending bitmap and clears the
        // configuration flag; the end starts the hold unless a configuration change or teardown
        // has happened.
        SASlideManager.
                getInstance().setImplicitListener(mPerspectiveImageSlide[0],
                        new SASlideManager.SASlideImplicitAnimationListener() {
                            @Override
                            public void onImplicitAnimationStart(
                                    String propertyName) {
                                if (mHandler != null) {
                                    mHandler.sendEmptyMessage(MSG_LOAD_NEXT_BITMAP);
                                    mIsConfigChanged = false;
                                }
                            }

                            @Override
                            public void onImplicitAnimationRepeat(
                                    String propertyName) {
                            }

                            @Override
                            public void onImplicitAnimationEnd(
                                    String propertyName) {
                                if (mIsConfigChanged == false && mBgSlide != null
                                        && mHandler != null) {
                                    stayPerspectiveShow();
                                }
                            }

                        }
                );

        SASlideManager.getInstance().checkinAnimation();
    }

    /**
     * Holds the stack for mWaitDuration while easing each slide's depth back by 40, completing its
     * one-slot step; the departed slide goes from 50 to 10 before it is reset. When the hold ends,
     * the next move is posted at once, since the wait has already passed.
     */
    private void stayPerspectiveShow() {
        SASlideManager.getInstance().checkoutAnimation();
        SASlideManager.getInstance().setDuration(mWaitDuration);
        SASlideManager.getInstance().setInterpolatorType(37);
        for (int index = 0; index < IMAGE_SET_COUNT; index++) {
            SASlide perspectiveSlide = mPerspectiveImageSlide[index];
            perspectiveSlide.setZPosition(perspectiveSlide.getZPosition() - ROTATION_VALUE);
        }

        SASlideManager.getInstance()
                .setImplicitListener(mPerspectiveImageSlide[0],
                        new SASlideManager.SASlideImplicitAnimationListener() {
                            @Override
                            public void onImplicitAnimationStart(
                                    String propertyName) {
                            }

                            @Override
                            public void onImplicitAnimationRepeat(
                                    String propertyName) {
                            }

                            @Override
                            public void onImplicitAnimationEnd(
                                    String propertyName) {
                                if (mIsConfigChanged == false && mBgSlide != null
                                        && mHandler != null) {
                                    resetPerspectiveSlide();
                                    mHandler.sendEmptyMessage(MSG_SHOW_NEXT_IMAGE);
                                }

                            }

                        }
                );

        SASlideManager.getInstance().checkinAnimation();

    }

    /**
     * Reuses the departed slide's SAImage: its old bitmap is recycled, the pending bitmap set into
     * it, and the slide resized and given slot 5's rotation, depth (5 * 250 + 50 = 1300), position
     * and shade.
     */
    private void resetPerspectiveSlide() {
        SASlide resetSlide = mPerspectiveImageSlide[mResetIndex];
        if (resetSlide != null) {
            SAImage pendingImage = resetSlide.getImage();
            if(pendingImage != null) {
                if(pendingImage.mBitmap != null) {
                    pendingImage.mBitmap.recycle();
                    pendingImage.mBitmap = null;
                }
                pendingImage.setBitmap(mPendingBitmap);
            }
            resetSlide.setImage(pendingImage);
            setImageAntiAliasing(resetSlide);
            reSizeSlide(resetSlide);
            resetSlide.setRotation(0, 0, ROTATION_VALUE * (IMAGE_SET_COUNT - 1), 0);
            resetSlide.setZPosition((IMAGE_SET_COUNT - 1) * IMAGE_DEPTH + 50);
            resetSlide.setScale(1, 1, 0);
            resetSlide.setPosition(mImagePosArray[IMAGE_SET_COUNT - 1].mX,
                    mImagePosArray[IMAGE_SET_COUNT - 1].mY);
            resetSlide.setBorderColor(mColorArray[IMAGE_SET_COUNT - 1]);
            resetSlide.setBackgroundColor(mColorArray[IMAGE_SET_COUNT - 1]);
            resetSlide.setAntiAliasing(true);
        }
    }

    /**
     * Gives slide n the nth loaded image, so the initial slots follow load order, then posts the
     * first layout.
     */
    private void setImageToSlide() {
        if(mPerspectiveImageSlide != null) {
            for(int index = 0 ; index < IMAGE_SET_COUNT ; index++) {
                if(mPerspectiveImageSlide[index] != null) {                    
                    mPerspectiveImageSlide[index].setImage(mPerspectiveImageSet[index]);
                    setImageAntiAliasing(mPerspectiveImageSlide[index]);
                }
            }
            mHandler.sendEmptyMessage(MSG_LAYOUT);
        }       
    }
    
    /**
     * Fetches only the bitmap for the next back slide, which receives it later in
     * resetPerspectiveSlide. Example with 4 images: after index 3 the next index exceeds 3 and
     * wraps to 0.
     */
    private void loadOneImage() {
        if (mImageSource != null) {
            mPendingBitmap = mImageSource.getBitmap(mCurrentIndex);
            mTotalCount = mImageSource.getImageCount();
            mImageIndex = mCurrentIndex;
            mCurrentIndex++;
            if (mCurrentIndex > mImageSource.getImageCount() - 1) {
                mCurrentIndex = 0;
            }
        }

    }

    /**
     * Loads six bitmaps by calling itself once per image, reusing each SAImage after recycling any
     * live bitmap it held; on the sixth it resets the counter, gives the images to the slides and
     * marks the first load finished. With no image source it stops at once and mIsFirstLoadEnd
     * stays false, so configuration changes keep being ignored.
     */
    private void loadImageSet() {
        // Cleared first so later relayOut calls do not start a second load.
        mIsFirstLoadStart = false;
        if (mImageSource != null) {
            mPendingBitmap = mImageSource.getBitmap(mCurrentIndex);
            mTotalCount = mImageSource.getImageCount();
            mImageIndex = mCurrentIndex;
    		
            mCurrentIndex++;
            if (mCurrentIndex > mImageSource.getImageCount() - 1) {
                mCurrentIndex = 0;
            }

            if(mPerspectiveImageSet[mSetImageCount].mBitmap != null 
                    && mPerspectiveImageSet[mSetImageCount].mBitmap.isRecycled() == false) {
                mPerspectiveImageSet[mSetImageCount].mBitmap.recycle();
            }
            mPerspectiveImageSet[mSetImageCount].setBitmap(mPendingBitmap);
            mSetImageCount++;
            if(mSetImageCount == IMAGE_SET_COUNT) {
                mSetImageCount = 0;
                setImageToSlide();
                mIsFirstLoadEnd = true;
            } else {
                loadImageSet();
            }
        }
    }

}
