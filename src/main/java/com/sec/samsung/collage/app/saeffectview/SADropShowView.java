/*
 * Runs a full-screen slideshow in which photos fall from above the screen in sets of five, laid
 * out for portrait or landscape. A Handler drives it: a resize loads five bitmaps into one of two
 * image sets, the first three are put on slides 0-2, and the screen is laid out. Slides 0-2 then
 * drop in, slides 3 and 4 get the last two images and drop in while 0-2 fall out, and the next set
 * is loaded. The end listener of the last animation in each phase schedules the next step, and
 * mIsConfigChanged stops that chain after a pause or configuration change. The wake lock is held
 * between resume and pause.
 */
package com.sec.samsung.collage.app.saeffectview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;

import com.sec.android.sviengine.animation.SAAnimation;
import com.sec.android.sviengine.animation.SAKeyFrameAnimation;
import com.sec.android.sviengine.basetype.SAImage;
import com.sec.android.sviengine.basetype.SAPoint;
import com.sec.android.sviengine.basetype.SASize;
import com.sec.android.sviengine.slide.SASlide;
import com.sec.samsung.collage.app.slideshow.SAView;

import java.io.IOException;

public class SADropShowView extends SAView {

    private static final String TAG = "SADropShowView";

    private Handler         mHandler;
    private PowerManager.WakeLock mWakeLock;

    /**
     * Colour passed to the background slide.
     */
    private float[] mDefaultColor = { 0.0f, 0.0f, 0.0f, 1.0f };
    private SASlide mBgSlide = null;
    /**
     * Five slides built once in buildSlideShowScreen: slides 0-2 show the first three images of a
     * set and slides 3 and 4 the last two.
     */
    private SASlide mDropSceneSlide[] = null;

    /**
     * Two image sets used in turns: the parity of mSwapCount picks the set being filled and shown,
     * while the other keeps the bitmaps still on slides 3 and 4 as the next set loads.
     */
    private SAImage mFirstDropImageSet[] = null;
    private SAImage mSecondDropImageSet[] = null;

    /**
     * Counts completed five-image cycles; only its parity is read.
     */
    private int mSwapCount = 0;
    /**
     * Slot (0-4) in the current set that loadImageSet fills next.
     */
    private int mSetImageCount = 0;

    /**
     * True until the first drop-in after a layout, so that drop-in uses the short offsets and
     * skips the exit animation of slides 3 and 4.
     */
    private boolean mIsFirst = true;

    private int  mEffectDuration = 2000;
    private int  mWaitDuration = 3000;
    private SASize mSize = null;

    /**
     * Image count read in createView; getLastIndex uses it as the modulus.
     */
    private int mTotalCount = 0;

    private Bitmap mPendingBitmap = null;

    private static final int MSG_LOAD_NEXT_SET = 1;
    private static final int MSG_PRE_DROP_SHOW = 2;
    private static final int MSG_NEXT_DROP_SHOW = 3;
    private static final int MSG_LAYOUT = 4;

    private static final int DROP_SLIDE_COUNT = 5;

    private boolean mIsVertical = true;
    /**
     * While true, animation end listeners do not schedule the next step; pause and
     * onConfigurationChanged set it, and the start of the slide 2 drop-in clears it.
     */
    private boolean mIsConfigChanged = false;

    private SAImageSource mImageSource = null;

    /**
     * Next index to ask the image source for; wraps to 0 after the last image.
     */
    private int mCurrentIndex = 0;
    /**
     * Raw, unwrapped index reported through getLastIndex.
     */
    private int mImageIndex = 0;
    private int mStartIndex = 0;

    /**
     * Cleared on the first loadImageSet call, so relayOut starts loading only once;
     * mIsFirstLoadEnd becomes true when the first full set has been handed to the slides.
     */
    private boolean mIsFirstLoadStart = true;
    private boolean mIsFirstLoadEnd = false;

    public SADropShowView(Context context) {
        super(context);
    }

    public void setSlideShow(int waitDuration, int effectDuration, int effectNumber) {
        mEffectDuration = effectDuration;
        mWaitDuration = waitDuration;
    }

    /**
     * Wraps mImageIndex into the image range, e.g. start index 2, count 4, after one full cycle
     * mImageIndex is 7 and this returns 3; with no images it returns 0 instead of dividing by
     * zero.
     */
    public int getLastIndex() {
        if (mTotalCount != 0) {
        	return mImageIndex % mTotalCount;
        } else {
        	return 0;
        }
    }

    public void setImageIndex(int index) {
    }

    /**
     * setImageSource must be called first, since the source is read here without a null check.
     */
    public void createView(SASlide slideRoot, int width, int height) {

        super.createView(slideRoot, width, height);
        // Builds the slides before any handler message can touch them.
        buildSlideShowScreen();

        mCurrentIndex = mImageSource.getStartIndex();
        mTotalCount = mImageSource.getImageCount();
        mStartIndex = mCurrentIndex;
        mImageIndex = mCurrentIndex;

        // The wake lock stays null if the power service is missing, yet pause and resume use it
        // directly.
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
        } else {
            Log.e(TAG, "The POWER_SERVICE does not exist.");
        }

        // Created without a Looper argument, so the handler is bound to the Looper of the thread
        // calling createView, and every load, layout and animation step runs there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_LOAD_NEXT_SET:
                        loadImageSet();
                        break;
                    case MSG_NEXT_DROP_SHOW:
                        startNextDropShow(mEffectDuration);
                        break;
                    case MSG_PRE_DROP_SHOW:
                        startPreDropShow(mEffectDuration);
                        break;
                    case MSG_LAYOUT: {
                        try {
                            layoutDropShowScreen();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    default:
                        // Any message code other than the four above is rejected.
                        throw new AssertionError();
                }
            }
        };
    }

    /**
     * mDropSceneSlide must be non-null here, so this is only valid after createView.
     */
    public void destroyView() {
        for (int i = 0; i < mDropSceneSlide.length; i++) {
            if (mDropSceneSlide[i] != null) {
                mDropSceneSlide[i].stopAnimation();
            }
        }

        // Removing queued messages and nulling the handler keeps delayed steps and listener
        // callbacks, which check mHandler, from touching slides released below.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_LOAD_NEXT_SET);
            mHandler.removeMessages(MSG_NEXT_DROP_SHOW);
            mHandler.removeMessages(MSG_PRE_DROP_SHOW);
            mHandler.removeMessages(MSG_LAYOUT);
            mHandler = null;
        }

        removeDropShowResource();

        super.destroyView();
    }

    public void setImageSource(SAImageSource imageSrc) {
        mImageSource = imageSrc;
    }

    /**
     * Each part is built only while still null, so a repeat call leaves existing slides and image
     * sets as they are.
     */
    private void buildSlideShowScreen() {

        if (mBgSlide == null) {
            mSize = mBaseSlide.getRegion().mSize;
            mBgSlide = new SASlide(0, 0, 0, 0, mWidth, mHeight, mDefaultColor);
            mBaseSlide.addSlide(mBgSlide);
            // The base slide is switched to non-orthogonal projection.
            mBaseSlide.setOrthogonal(false);
        }

        if(mDropSceneSlide == null) {
            mDropSceneSlide = new SASlide[DROP_SLIDE_COUNT];
            for (int i = 0; i < mDropSceneSlide.length; i++) {
                mDropSceneSlide[i] =  new SASlide();
                mBgSlide.addSlide(mDropSceneSlide[i]);
            }
        }

        if (mFirstDropImageSet == null) {
            mFirstDropImageSet = new SAImage[DROP_SLIDE_COUNT];
            for (int i = 0; i < mFirstDropImageSet.length; i++) {
                mFirstDropImageSet[i] = new SAImage();
            }

            mSecondDropImageSet = new SAImage[DROP_SLIDE_COUNT];
            for (int i = 0; i < mSecondDropImageSet.length; i++) {
                mSecondDropImageSet[i] = new SAImage();
            }

        }
    }

    /**
     * Detaches images before removing slides from their parents, releases the base slide from the
     * window slide, and only then recycles bitmaps so no slide still points at them.
     */
    private void removeDropShowResource() {

        if (mDropSceneSlide != null) {
            for (int i = 0; i < mDropSceneSlide.length; i++) {
                SASlide tempSlide = mDropSceneSlide[i];
                tempSlide.setImage(null);

                if(mBgSlide != null) mBgSlide.removeSlide(tempSlide);
            }

            mDropSceneSlide = null;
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

        if (mPendingBitmap != null) {
            mPendingBitmap.recycle();
            mPendingBitmap = null;
        }

        if (mFirstDropImageSet != null) {
            for (int i = 0; i < mFirstDropImageSet.length; i++) {
                SAImage tempImage = mFirstDropImageSet[i];
                if (tempImage.mBitmap != null) {
                    tempImage.mBitmap.recycle();
                    tempImage.mBitmap = null;
                }
            }

            mFirstDropImageSet = null;
        }

        if (mSecondDropImageSet != null) {
            for (int i = 0; i < mSecondDropImageSet.length; i++) {
                SAImage tempImage = mSecondDropImageSet[i];
                if (tempImage.mBitmap != null) {
                    tempImage.mBitmap.recycle();
                    tempImage.mBitmap = null;
                }
            }

            mSecondDropImageSet = null;
        }
    }

    /**
     * Acts only after the first set has loaded and when the base view is not keeping the current
     * animation.
     */
    public void onConfigurationChanged(int viewID, int widthPixels, int heightPixels) {
        super.onConfigurationChanged(viewID, widthPixels, heightPixels);
        if (mIsFirstLoadStart == false && mIsFirstLoadEnd == true && !mKeepCurrentAnim) {
            // Stops the listener chain and makes the next drop-in run as the first one again;
            // MSG_LAYOUT stays queued, since relayOut posts it afterwards.
            mIsConfigChanged = true;
            mIsFirst = true;

            // Restarts the reported index at the start index.
            mImageIndex = mStartIndex;

            for (int i = 0; i < mDropSceneSlide.length; i++) {
                if (mDropSceneSlide[i] != null) {
                    mDropSceneSlide[i].stopAnimation();
                }
            }
            if(mHandler != null) {
                mHandler.removeMessages(MSG_LOAD_NEXT_SET);
                mHandler.removeMessages(MSG_NEXT_DROP_SHOW);
                mHandler.removeMessages(MSG_PRE_DROP_SHOW);
            }
        }

    }

    /**
     * Always returns true. The first accepted resize starts image loading. After a configuration
     * change it only lays out again; after a pause, which recycled the bitmaps, it loads a set
     * first. Both happen only once a set has loaded.
     */
    public boolean relayOut(int widthPixels, int heightPixels) {

        if (super.relayOut(widthPixels, heightPixels)) {
            // Both slides are resized to the new view size before anything is laid out.
            mBaseSlide.setRegion(0, 0, mWidth, mHeight);
            mBgSlide.setRegion(0, 0, mWidth, mHeight);
            mSize = mBaseSlide.getRegion().mSize;

            if (!mIsConfigChanged) {
                if (mHandler != null && mIsFirstLoadStart == true && mIsFirstLoadEnd == false) {
                    mHandler.sendEmptyMessage(MSG_LOAD_NEXT_SET);
                }
            } else {
                if(mIsFirstLoadEnd) {
                    // The first image of the current set tells whether pause recycled the bitmaps:
                    // a recycled or missing one forces a reload of the whole set, otherwise the
                    // existing images are laid out again.
                    SAImage image = (mSwapCount % 2 == 0) ? mFirstDropImageSet[0] : mSecondDropImageSet[0];
                    if (image.mBitmap == null || image.mBitmap.isRecycled()) {
                        mHandler.sendEmptyMessage(MSG_LOAD_NEXT_SET);
                    } else {
                        mHandler.sendEmptyMessage(MSG_LAYOUT);
                    }
                }
            }
        }

        return true;

    }

    /**
     * Picks portrait when width is not larger than height, so a square view counts as portrait.
     */
    public void layoutDropShowScreen() throws IOException {

        mBaseSlide.setRegion(0, 0, mWidth, mHeight);

        mBgSlide.setRegion(0, 0, mWidth, mHeight);
        mSize = mBgSlide.getRegion().mSize;

        if (mWidth > mHeight) {
            mIsVertical = false;
        } else {
            mIsVertical = true;
        }

        if (mDropSceneSlide != null) {
            // Portrait: slide 0 and slides 3 and 4 are full width and half height, slides 1 and 2
            // are quarter size. All positions are above the screen, and a drop of one height
            // brings them in; e.g. for height 1600 slide 0 starts at y = -400 and ends at 1200,
            // slides 1 and 2 start at -1200 and end at 400.
            if (mIsVertical) {
                mDropSceneSlide[0].setRegion(0, 0, mSize.mWidth, mSize.mHeight / 2);
                mDropSceneSlide[1]
                        .setRegion(0, 0, mSize.mWidth / 2, mSize.mHeight / 2);
                mDropSceneSlide[2]
                        .setRegion(0, 0, mSize.mWidth / 2, mSize.mHeight / 2);
                mDropSceneSlide[3].setRegion(0, 0, mSize.mWidth, mSize.mHeight / 2);
                mDropSceneSlide[4].setRegion(0, 0, mSize.mWidth, mSize.mHeight / 2);

                mDropSceneSlide[0].setPosition(mSize.mWidth / 2, -mSize.mHeight / 4);
                mDropSceneSlide[1].setPosition(mSize.mWidth / 4, -mSize.mHeight / 4 * 3);
                mDropSceneSlide[2]
                        .setPosition(mSize.mWidth / 4 * 3, -mSize.mHeight / 4 * 3);
                mDropSceneSlide[3].setPosition(mSize.mWidth / 2, -mSize.mHeight / 4);
                mDropSceneSlide[4].setPosition(mSize.mWidth / 2, -mSize.mHeight / 4 * 3);

            } else {
                // Landscape: slide 0 and slides 3 and 4 are half width and full height, slides 1
                // and 2 are quarter size; e.g. for width 2000 slide 0 sits at x = 1500 and slides
                // 1 and 2 at x = 500.
                mDropSceneSlide[0]
                        .setRegion(0, 0, mSize.mWidth / 2, mSize.mHeight);
                mDropSceneSlide[1]
                        .setRegion(0, 0, mSize.mWidth / 2, mSize.mHeight / 2);
                mDropSceneSlide[2]
                        .setRegion(0, 0, mSize.mWidth / 2, mSize.mHeight / 2);

                mDropSceneSlide[3].setRegion(0, 0, mSize.mWidth / 2, mSize.mHeight);
                mDropSceneSlide[4].setRegion(0, 0, mSize.mWidth / 2, mSize.mHeight);

                mDropSceneSlide[0]
                        .setPosition(mSize.mWidth / 4 * 3, -mSize.mHeight / 2);
                mDropSceneSlide[1].setPosition(mSize.mWidth / 4, -mSize.mHeight / 4);
                mDropSceneSlide[2]
                        .setPosition(mSize.mWidth / 4, -mSize.mHeight / 4 * 3);

                mDropSceneSlide[3]
                        .setPosition(mSize.mWidth / 4 * 3, -mSize.mHeight / 2);
                mDropSceneSlide[4].setPosition(mSize.mWidth / 4, -mSize.mHeight / 2);
            }

            for (int i = 0; i < mDropSceneSlide.length; i++) {
                setImageCrop(mDropSceneSlide[i]);
                setImageAntiAliasing(mDropSceneSlide[i]);
            }
        }

        if (mHandler != null) {
            // Removing any queued drop-in first keeps a repeated layout from starting it twice;
            // the first drop-in follows 500 ms after layout.
            mHandler.removeMessages(MSG_PRE_DROP_SHOW);
            mHandler.sendEmptyMessageDelayed(MSG_PRE_DROP_SHOW, 500);
        }
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        return true;
    }

    public void pause() {
        super.pause();

        // Assumes the wake lock was created in createView.
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }

        // Marks the show as interrupted so the next relayOut reloads or re-lays out, and the next
        // drop-in starts as the first one.
        mIsConfigChanged = true;
        mIsFirst = true;

        for (int i = 0; i < mDropSceneSlide.length; i++) {
            if (mDropSceneSlide[i] != null) {
                freeBitmaps(mDropSceneSlide[i]);
                mDropSceneSlide[i].stopAnimation();
            }
        }

        if (mHandler != null) {
            mHandler.removeMessages(MSG_LOAD_NEXT_SET);
            mHandler.removeMessages(MSG_NEXT_DROP_SHOW);
            mHandler.removeMessages(MSG_PRE_DROP_SHOW);
            mHandler.removeMessages(MSG_LAYOUT);
        }

        // Bitmaps are recycled but their references are kept, so relayOut can detect recycled
        // images and load the set again.
        if (mFirstDropImageSet != null) {
            synchronized (mFirstDropImageSet) {
                for (int i = 0; i < mFirstDropImageSet.length; i++) {
                    SAImage tempImage = mFirstDropImageSet[i];
                    if (tempImage != null) {
                        if (tempImage.mBitmap != null) {
                            Bitmap tempBitmap = (Bitmap) tempImage.mBitmap;
                            tempBitmap.recycle();
                        }
                    }
                }
            }
        }

        if (mSecondDropImageSet != null) {
            synchronized (mSecondDropImageSet) {
                for (int i = 0; i < mSecondDropImageSet.length; i++) {
                    SAImage tempImage = mSecondDropImageSet[i];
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

    public void resume() {
        super.resume();

        // Holds the screen bright until pause releases the lock.
        mWakeLock.acquire();
    }

    /**
     * Drops slides 0-2 in; after the first run it also drops slides 3 and 4 of the previous set
     * out of the screen.
     */
    private void startPreDropShow(int effectDuration) {
        int startPos = 3;

        if (!mIsFirst) {
            // drop the two slides of the previous set out of the screen
            for (int i = startPos; i < 5; i++) {
                if (mDropSceneSlide[i] != null) {
                    SAKeyFrameAnimation ani = new SAKeyFrameAnimation(3);
                    ani.setInterpolator(37);
                    ani.setRepeatCount(0);
                    ani.setAutoReverse(false);
                    SAPoint originPoint = mDropSceneSlide[i].getPosition();
                    // Each later slide runs 10% of effectDuration longer and starts 10% later;
                    // with 2000 ms, slide 3 runs 2200 ms from offset 200 and slide 4 runs 2400 ms
                    // from offset 400.
                    ani.setDuration((int) (effectDuration * ((i - startPos + 1) * 0.1f + 1)));
                    ani.setOffset((int) (effectDuration * 0.1f * (i - startPos + 1)));
                    ani.addKeyProperty(0, originPoint);
                    SAPoint tempPoint = new SAPoint(originPoint.mX,
                            originPoint.mY + mHeight);

                    ani.addKeyProperty(1, tempPoint);

                    mDropSceneSlide[i].startAnimation(ani);
                } else {
                    // A missing slide ends the whole method, so no drop-in starts either.
                    return;
                }
            }
        }

        for (int i = 0; i < 3; i++) {
            SAKeyFrameAnimation ani = new SAKeyFrameAnimation(3);
            ani.setInterpolator(37);
            ani.setRepeatCount(0);
            ani.setAutoReverse(false);
            // Slide 2 ends last (2400 ms plus offset 400 on the first run, 3000 plus 1000 later),
            // so its end listener moves on to the next phase.
            if (i == 2) {
                ani.setListener(new SAAnimation.SAAnimationListener() {
                    public void onAnimationStart(String property) {
                        // A drop-in that actually started re-enables the listener chain after a
                        // pause or configuration change.
                        mIsConfigChanged = false;
                    }

                    public void onAnimationRepeat(String property) {

                    }

                    public void onAnimationEnd(String property) {
                        if (!mIsConfigChanged && mBgSlide != null) {
                            if (mHandler != null) {
                                prepareNextDropShow();
                            }
                        }
                    }
                });
            }
            SAPoint originPoint = mDropSceneSlide[i].getPosition();

            if (mIsFirst) {
                ani.setDuration((int) (effectDuration * ((i) * 0.1f + 1)));
                ani.setOffset((int) (effectDuration * 0.1f * (i)));
            } else {
                // Later runs shift slides 0-2 after the exiting slides 3 and 4; with 2000 ms,
                // slide 0 runs 2600 ms from offset 600.
                ani.setDuration((int) (effectDuration * ((i + startPos) * 0.1f + 1)));
                ani.setOffset((int) (effectDuration * 0.1f * (i + startPos)));
            }

            ani.addKeyProperty(0, originPoint);
            // Each slide moves straight down by the view height.
            SAPoint tempPoint = new SAPoint(originPoint.mX, originPoint.mY
                    + mHeight);

            ani.addKeyProperty(1, tempPoint);

            mDropSceneSlide[i].startAnimation(ani);

        }

        if (mIsFirst) {
            mIsFirst = false;
        }
    }

    /**
     * Drops all five slides by one height at once: slides 0-2 leave the screen while slides 3 and
     * 4 come in.
     */
    private void startNextDropShow(int effectDuration) {
        for (int i = 0; i < 5; i++) {
            if (mDropSceneSlide[i] == null) {
                break;
            }
            SAKeyFrameAnimation animation = new SAKeyFrameAnimation(3);
            animation.setInterpolator(37);
            SAPoint originPoint = mDropSceneSlide[i].getPosition();

            // Slide 4 ends last (2800 ms plus offset 800 with 2000 ms), so its listener starts the
            // next cycle.
            if (i == 4) {
                animation.setListener(new SAAnimation.SAAnimationListener() {
                    public void onAnimationStart(String property) {
                        mImageIndex = mStartIndex + 3;

                    }

                    public void onAnimationRepeat(String property) {

                    }

                    public void onAnimationEnd(String property) {
                        if (!mIsConfigChanged && mBgSlide != null) {
                            if (mHandler != null) {
                                // Positions are reset before the next set is loaded, and
                                // mSwapCount is advanced first so loadImageSet fills the other
                                // set.
                                preparePreShow();
                                mSwapCount++;
                                mHandler.sendEmptyMessage(MSG_LOAD_NEXT_SET);
                                mImageIndex = mStartIndex + DROP_SLIDE_COUNT;
                            }
                        }

                    }
                });
            }
            animation.setRepeatCount(0);
            animation.setAutoReverse(false);
            animation.setDuration((int) (effectDuration * (((i) * 0.1f) + 1)));
            animation.setOffset((int) (effectDuration * 0.1f * (i)));

            animation.addKeyProperty(0, originPoint);
            SAPoint tempPoint = new SAPoint(originPoint.mX, originPoint.mY
                    + mHeight);

            animation.addKeyProperty(1, tempPoint);
            mDropSceneSlide[i].startAnimation(animation);
        }
    }

    /**
     * Stores the landed positions of slides 0-2 (one height below the start) and puts slides 3 and
     * 4 back above the screen at their layout positions, then gives them their images.
     */
    private void prepareNextDropShow() {

        for (int i = 0; i < 3; i++) {
            SAPoint originPoint = mDropSceneSlide[i].getPosition();
            mDropSceneSlide[i]
                    .setPosition(originPoint.mX, originPoint.mY + mHeight);
        }

        if (mIsVertical) {
            mDropSceneSlide[3].setPosition(mSize.mWidth / 2, -mSize.mHeight / 4);
            mDropSceneSlide[4].setPosition(mSize.mWidth / 2, -mSize.mHeight / 4 * 3);
        } else {
            mDropSceneSlide[3]
                    .setPosition(mSize.mWidth / 4 * 3, -mSize.mHeight / 2);
            mDropSceneSlide[4]
                    .setPosition(mSize.mWidth / 4, -mSize.mHeight / 2);
        }

        try {
            setImageToNextSlide();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Puts slides 0-2 back at their starting positions above the screen and moves slides 3 and 4
     * one height down to where their drop ended, so they stay visible until the next exit.
     */
    private void preparePreShow() {

        if (mIsVertical) {
            mDropSceneSlide[0].setPosition(mSize.mWidth / 2, -mSize.mHeight / 4);
            mDropSceneSlide[1].setPosition(mSize.mWidth / 4, -mSize.mHeight / 4 * 3);
            mDropSceneSlide[2]
                    .setPosition(mSize.mWidth / 4 * 3, -mSize.mHeight / 4 * 3);
        } else {
            mDropSceneSlide[0]
                    .setPosition(mSize.mWidth / 4 * 3, -mSize.mHeight / 2);
            mDropSceneSlide[1].setPosition(mSize.mWidth / 4, -mSize.mHeight / 4);
            mDropSceneSlide[2]
                    .setPosition(mSize.mWidth / 4, -mSize.mHeight / 4 * 3);
        }

        for (int i = 3; i < mDropSceneSlide.length; i++) {
            SAPoint originPoint = mDropSceneSlide[i].getPosition();
            mDropSceneSlide[i]
                    .setPosition(originPoint.mX, originPoint.mY + mSize.mHeight);
        }
    }

    private void setImagePreState() throws IOException {

        if (mDropSceneSlide != null) {

            // Only slides 0-2; slides 3 and 4 keep showing the previous set.
            for (int i = 0; i < mDropSceneSlide.length - 2; i++) {

                if (mDropSceneSlide[i] != null) {
                    if (mSwapCount % 2 == 0) {
                        if (mFirstDropImageSet.length > i)
                            mDropSceneSlide[i].setImage(mFirstDropImageSet[i]);
                        setImageCrop(mDropSceneSlide[i]);
                        setImageAntiAliasing(mDropSceneSlide[i]);
                    } else {
                        if (mSecondDropImageSet.length > i)
                            mDropSceneSlide[i].setImage(mSecondDropImageSet[i]);
                        setImageCrop(mDropSceneSlide[i]);
                        setImageAntiAliasing(mDropSceneSlide[i]);
                    }
                }
            }
        }
    }

    private void setImageToPreSlide() {

        if (mDropSceneSlide != null) {

            try {
                setImagePreState();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The first set needs a layout, which schedules the drop-in itself; later sets wait
            // mWaitDuration before dropping in.
            if (mIsFirst) {

                mHandler.sendEmptyMessage(MSG_LAYOUT);

            } else {
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(MSG_PRE_DROP_SHOW,
                            mWaitDuration);
                }
            }

        }

    }

    /**
     * Slides 3 and 4 take images 3 and 4 of the set chosen by the same parity as loadImageSet
     * used.
     */
    private void setImageToNextSlide() throws IOException {
        if (mDropSceneSlide != null) {

            if (mSwapCount % 2 == 0) {
                mDropSceneSlide[3].setImage(mFirstDropImageSet[3]);
                mDropSceneSlide[4].setImage(mFirstDropImageSet[4]);

                setImageCrop(mDropSceneSlide[3]);
                setImageCrop(mDropSceneSlide[4]);
                setImageAntiAliasing(mDropSceneSlide[3]);
                setImageAntiAliasing(mDropSceneSlide[4]);
            } else {
                mDropSceneSlide[3].setImage(mSecondDropImageSet[3]);
                mDropSceneSlide[4].setImage(mSecondDropImageSet[4]);

                setImageCrop(mDropSceneSlide[3]);
                setImageCrop(mDropSceneSlide[4]);

                setImageAntiAliasing(mDropSceneSlide[3]);
                setImageAntiAliasing(mDropSceneSlide[4]);
            }

            // Slides 0-2 stay on screen for mWaitDuration before all five move.
            mHandler.sendEmptyMessageDelayed(MSG_NEXT_DROP_SHOW, mWaitDuration);

        }

    }

    /**
     * Loads the five images of one set by calling itself once per slot, all within one handler
     * message; e.g. with 3 images and start index 1 it loads indices 1, 2, 0, 1, 2. With no image
     * source it does nothing and the slot count stays as it is.
     */
    private void loadImageSet() {
        mIsFirstLoadStart = false;

        if(mImageSource != null) {
            mPendingBitmap = mImageSource.getBitmap(mCurrentIndex);

            mCurrentIndex++;
            if (mCurrentIndex > mImageSource.getImageCount() - 1) {
                mCurrentIndex = 0;
            }

            if (mSwapCount % 2 == 0) {
                // The slot's old bitmap is recycled before being replaced, unless pause already
                // recycled it.
                if (mFirstDropImageSet[mSetImageCount].mBitmap != null && !mFirstDropImageSet[mSetImageCount].mBitmap.isRecycled()) {
                    mFirstDropImageSet[mSetImageCount].mBitmap.recycle();
                }
                mFirstDropImageSet[mSetImageCount].setBitmap(mPendingBitmap);
            } else {
                if (mSecondDropImageSet[mSetImageCount].mBitmap != null && !mSecondDropImageSet[mSetImageCount].mBitmap.isRecycled()) {
                    mSecondDropImageSet[mSetImageCount].mBitmap.recycle();
                }
                mSecondDropImageSet[mSetImageCount].setBitmap(mPendingBitmap);
            }

            // load the whole set of five images before showing it
            mSetImageCount++;
            if (mSetImageCount >= 5) {
                mSetImageCount = 0;
                // The set is handed to slides 0-2 before mIsFirstLoadEnd is set.
                setImageToPreSlide();
                mIsFirstLoadEnd = true;
            } else {
                loadImageSet();
            }
        }
    }
}
