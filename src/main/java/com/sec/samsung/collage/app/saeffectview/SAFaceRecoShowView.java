/*
 * Plays a slideshow that pans and zooms each image toward the face positions reported by the image
 * source, then cross-fades to the next image. Two face slides sit on a black background slide, and
 * the parity of mSwapCount decides which one is in front. The first relayOut loads the first
 * bitmap, which posts MSG_LAYOUT; layout posts a delayed MSG_START_SHOW; recoFaceShow starts the
 * pan/zoom set, whose start listener loads the next bitmap into the other slide and whose end
 * listener fades to it. When the fade ends, prepareStartShow posts the next MSG_START_SHOW.
 * setImageSource must come before createView.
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
import com.sec.android.sviengine.slide.SASlide;
import com.sec.android.sviengine.slide.SASlideManager;
import com.sec.samsung.collage.app.slideshow.SAView;

public class SAFaceRecoShowView extends SAView {
    private final static String TAG = "SADropShowView";

    private static final int MSG_START_SHOW = 1;
    private static final int MSG_LAYOUT = 3;

    /**
     * The two slides alternate roles: index mSwapCount % 2 is in front, and the other holds the
     * next image.
     */
    private static final int FACE_SLIDE_COUNT = 2;

    private float[] mDefaultColor = {0.0f, 0.0f, 0.0f, 1.0f};

    private SAFaceInfo[] mFaceInfo;
    private SASlide mBgSlide = null;
    private SASlide[] mFaceSlide = null;
    private SASize mSize = null;
    /**
     * Stays zero until the first loadBitmap, so getLastIndex returns 0 until then.
     */
    private int mTotalCount = 0;
    private int mEffectDuration = 2000;
    private int mWaitDuration = 1000;

    private Bitmap mPendingBitmap = null;
    private SAImageSource mImageSource = null;
    private int mCurrentIndex = 0;
    /**
     * Incremented at the start of each pan/zoom animation; only its parity is used.
     */
    private int mSwapCount = 0;
    private int mTotalFace = 0;
    private int mImageIndex = 0;
    /**
     * True until the first layout; afterwards setBitmapToSlide calls prepareEndShow instead of
     * posting MSG_LAYOUT.
     */
    private boolean mIsFirst = true;
    /**
     * While set, animation-end callbacks do nothing and relayOut re-lays out the slides. It is
     * cleared when the next pan/zoom animation starts.
     */
    private boolean mIsConfigChanged = false;
    private boolean mIsFirstLoadStart = true;
    private boolean mIsFirstLoadEnd = false;

    private PowerManager.WakeLock mWakeLock;
    private Handler mHandler;

    public SAFaceRecoShowView(Context ctx) {
        super(ctx);
    }

    @Override
    public void setSlideShow(int speed, int transitime, int period) {
        // speed becomes the pause between effects, and transitime the per-face effect time; period
        // is not used.
        mWaitDuration = speed;
        mEffectDuration = transitime;
    }

    @Override
    public int getLastIndex() {
        if (mTotalCount != 0) {
            return mImageIndex;
        } else {
            return 0;
        }
    }

    @Override
    public void createView(SASlide baseSlide, int width, int height) {
        super.createView(baseSlide, width, height);

        // Fails with a null source if setImageSource was not called first.
        mCurrentIndex = mImageSource.getStartIndex();

        buildSlideShowScreen();

        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            // Acquired in resume and released in pause, keeping the screen bright while the show
            // runs.
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
        } else {
            Log.e(TAG, "The POWER_SERVICE does not exist.");
        }

        // Created without a Looper, so it binds to the calling thread's looper, and all layout and
        // show steps run on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_START_SHOW:
                    selectFaceRecoShow();
                    break;
                case MSG_LAYOUT:
                    layoutFaceRecoShowScreen();
                    break;
                default :
                    // Only the two message types above are ever posted, so any other value is a
                    // programming error.
                    throw new AssertionError();
                }
            }
        };
    }

    @Override
    public void destroyView() {
        for (int i = 0; i < mFaceSlide.length; i++) {
            mFaceSlide[i].stopAnimation();
        }

        mHandler.removeMessages(MSG_START_SHOW);

        // Listeners still running after this check mHandler for null and return early.
        mHandler = null;

        removeSlideShowScreen();

        super.destroyView();
    }

    @Override
    public void setImageSource(SAImageSource source) {
        mImageSource = source;
    }

    private void buildSlideShowScreen() {
        if (mBgSlide == null) {
            // Background fills the whole view with mDefaultColor, opaque black in RGBA.
            mBgSlide = new SASlide(0, 0, 0.0f, 0.0f, mWidth, mHeight, mDefaultColor);
            mBaseSlide.addSlide(mBgSlide);

            mBaseSlide.setOrthogonal(false);
        }

        if (mFaceSlide == null) {
            mFaceSlide = new SASlide[FACE_SLIDE_COUNT];
            for (int i = 0; i < FACE_SLIDE_COUNT; i++) {
                mFaceSlide[i] = new SASlide();
                // Face slides are children of the background, so relayout and removal go through
                // it.
                mBgSlide.addSlide(mFaceSlide[i]);
            }
        }
    }

    private void removeSlideShowScreen() {
        // remove children
        if (mFaceSlide != null) {
            for (int i = 0; i < mFaceSlide.length; i++) {
                SASlide tempSlide = mFaceSlide[i];
                // Each image is detached from its slide before its bitmap is recycled.
                if (tempSlide.getImage() != null) {
                    SAImage tempImage = tempSlide.getImage();
                    tempSlide.setImage(null);
                    if (tempImage.mBitmap != null) {
                        tempImage.mBitmap.recycle();
                        tempImage.mBitmap = null;
                    }
                }

                if (mBgSlide != null) {
                    mBgSlide.removeSlide(tempSlide);
                }
            }
            mFaceSlide = null;
        }

        // remove from parent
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
    }

    @Override
    public void onConfigurationChanged(int degree, int newWidth, int newHeight) {
        super.onConfigurationChanged(degree, newWidth, newHeight);
        // Before the first bitmap has loaded, there is no animation to stop or relay.
        if (mIsFirstLoadStart || !mIsFirstLoadEnd) {
            return;
        }

        if (mKeepCurrentAnim) {
            return;
        }

        mHandler.removeMessages(MSG_START_SHOW);
        // Marks the interruption so that callbacks from the stopped animations do not fade or
        // reschedule, and so that relayOut posts MSG_LAYOUT.
        mIsConfigChanged = true;
        if (mFaceSlide != null) {
            for (int i = 0; i < mFaceSlide.length; i++) {
                if (mFaceSlide[i] != null) {
                    mFaceSlide[i].stopAnimation();
                }
            }
        }
    }

    @Override
    public boolean relayOut(int newWidth, int newHeight) {
        boolean isLayoutRequired = super.relayOut(newWidth, newHeight);
        if (isLayoutRequired) {
            mBaseSlide.setRegion(0, 0, mWidth, mHeight);
            mBgSlide.setRegion(0, 0, mWidth, mHeight);

            // Cached view size, used by every later layout, resize and position step.
            mSize = mBgSlide.getRegion().mSize;
            if (!mIsConfigChanged) {
                if (mIsFirstLoadStart && !mIsFirstLoadEnd) {
                    // The first relayOut with a size starts the first load.
                    loadBitmap();
                }
            } else {
                if (mIsFirstLoadEnd) {
                    // After a configuration change, re-lay the current slides; layout then
                    // restarts the show after mWaitDuration.
                    mHandler.sendEmptyMessage(MSG_LAYOUT);
                }
            }
        }
        // Returns true even when the superclass reported that no layout was needed.
        return true;
    }

    public void layoutFaceRecoShowScreen() {
        if (mFaceSlide != null) {
            // The front slide holds the image loaded most recently; the back slide is hidden with
            // zero opacity.
            SASlide frontSlide = mFaceSlide[mSwapCount % 2];
            SASlide backSlide = mFaceSlide[(mSwapCount + 1) % 2];

            if (frontSlide != null && backSlide != null) {
                reSizeSlide(frontSlide);

                frontSlide.setScale(1.0f, 1.0f, 1.0f);
                backSlide.setScale(1.0f, 1.0f, 1.0f);

                frontSlide.setPosition(mSize.mWidth / 2.0f, mSize.mHeight / 2.0f);
                backSlide.setPosition(mSize.mWidth / 2.0f, mSize.mHeight / 2.0f);

                frontSlide.setPivotPoint(0.5f, 0.5f);
                backSlide.setPivotPoint(0.5f, 0.5f);

                frontSlide.setZPosition(0.0f);
                backSlide.setZPosition(0.01f);

                frontSlide.setOpacity(1.0f);
                backSlide.setOpacity(0.0f);
            }
        }
        // From now on, new bitmaps go through prepareEndShow.
        mIsFirst = false;
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(MSG_START_SHOW, mWaitDuration);
        }
    }

    private void reSizeSlide(SASlide faceSlide) {
        if (faceSlide != null && faceSlide.getImage() != null && faceSlide.getImage().mBitmap != null) {
            int w = faceSlide.getImage().mBitmap.getWidth();
            int h = faceSlide.getImage().mBitmap.getHeight();

            // Fit ratio is the smaller of the width and height ratios, so the whole image fits.
            // Example: view 1080x1920 and bitmap 2000x1500 give 0.54 against 1.28, so 0.54, which
            // yields 1080x810.
            float fitRatio = mSize.mWidth / (float) w;
            if (fitRatio > (mSize.mHeight / (float) h)) {
                fitRatio = mSize.mHeight / (float) h;
            }

            int reSizeWidth = (int) (w * fitRatio);
            int reSizeHeight = (int) (h * fitRatio);

            // Odd sizes drop by one, and then by two more if the result is not a multiple of 4:
            // 811 becomes 810 and then 808, while 813 becomes 812. Even sizes are kept, so 810
            // stays 810.
            if(reSizeWidth % 2 != 0) {
                reSizeWidth = reSizeWidth - 1;
                if(reSizeWidth % 4 != 0) {
                    reSizeWidth = reSizeWidth - 2;
                }
            }

            if(reSizeHeight % 2 != 0) {
                reSizeHeight = reSizeHeight - 1;
                if(reSizeHeight % 4 != 0) {
                    reSizeHeight = reSizeHeight - 2;
                }
            }

            faceSlide.setRegion(0, 0, reSizeWidth, reSizeHeight);
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (mWakeLock.isHeld())
            mWakeLock.release();

        for (int i = 0; i < mFaceSlide.length; i++) {
            // Releases each slide's bitmap and stops its animation. Removing MSG_START_SHOW keeps
            // the show from restarting while paused.
            freeBitmaps(mFaceSlide[i]);
            mFaceSlide[i].stopAnimation();
        }

        mHandler.removeMessages(MSG_START_SHOW);
    }

    @Override
    public void resume() {
        super.resume();
        mWakeLock.acquire();
    }

    public void setImageIndex(int index) {
    }

    private void selectFaceRecoShow() {
        recoFaceShow(mTotalFace);
    }

    private void recoFaceShow(int totalFace) {
        // prepare animation.
        SASlide faceSlide = mFaceSlide[mSwapCount % 2];
        SAPoint originPoint = faceSlide.getPivotPoint();
        // Each face gets an equal share of the normalized key time, for example 1/3 with three
        // faces. It is only used in the per-face branch, where totalFace is positive.
        float aniTime = 1.0f / (float) totalFace;

        SAAnimationSet faceAniSet = new SAAnimationSet();
        faceAniSet.setRepeatCount(0);
        faceAniSet.setOffset(0);
        faceAniSet.setInterpolator(37);

        if (mTotalFace > 0) {
            // Two effect durations per face, for example 2000 ms × 3 faces × 2 = 12000 ms.
            faceAniSet.setDuration(mEffectDuration * totalFace * 2);
        } else {
            faceAniSet.setDuration(mEffectDuration);
        }

        faceAniSet.setListener(new SAAnimation.SAAnimationListener() {
            public void onAnimationStart(String type) {
                mSwapCount++;
                mIsConfigChanged = false;
                // Loads the next image while this animation runs; with mIsFirst false, it is sized
                // and centred by prepareEndShow.
                loadBitmap();
            }

            public void onAnimationEnd(String type) {
                // Animations stopped by a configuration change end here without fading.
                if (!mIsConfigChanged) {
                    if (mBgSlide == null || mHandler == null)  {
                        return;
                    }
                    endFaceShow();
                }
            }

            public void onAnimationRepeat(String type) {
            }
        });

        SAKeyFrameAnimation posAni = new SAKeyFrameAnimation(4);
        posAni.setInterpolator(37);
        SAKeyFrameAnimation scaleAni = new SAKeyFrameAnimation(7);
        scaleAni.setInterpolator(37);

        // Per-face tour, used when faces exist and the first face's scale is not 1.
        if (mTotalFace > 0 && mFaceInfo[0].scaleValue != 1.0f) {
            // set ani time
            posAni.setDuration(mEffectDuration * totalFace * 2);
            posAni.setRepeatCount(0);
            posAni.setOffset(0);

            scaleAni.setDuration(mEffectDuration * totalFace * 2);
            scaleAni.setRepeatCount(0);
            scaleAni.setOffset(0);

            posAni.addKeyProperty(0.0f, originPoint);
            scaleAni.addKeyProperty(0.0f, new SAPoint(1.0f, 1.0f));

            // add position key & scale key
            for (int i = 0; i < totalFace; i++) {
                // For face i, keys fall at (i + 2/3)·aniTime and (i + 1)·aniTime. The slide moves
                // to the face and zooms to 95% of its scale, then holds position while finishing
                // the zoom. Example: 2 faces give keys at 0.333, 0.5, 0.833 and 1.0.
                posAni.addKeyProperty(aniTime / 3.0f * 2.0f + i * aniTime,
                        new SAPoint(mFaceInfo[i].ratioX, mFaceInfo[i].ratioY));
                posAni.addKeyProperty(i * aniTime + aniTime,
                        new SAPoint(mFaceInfo[i].ratioX, mFaceInfo[i].ratioY));
                scaleAni.addKeyProperty(aniTime / 3.0f * 2.0f + i * aniTime,
                        new SAPoint(mFaceInfo[i].scaleValue * 0.95f, mFaceInfo[i].scaleValue * 0.95f));
                scaleAni.addKeyProperty(i * aniTime + aniTime,
                        new SAPoint(mFaceInfo[i].scaleValue, mFaceInfo[i].scaleValue));
            }
        } else if (mTotalFace == 1 && mFaceInfo[0].scaleValue == 1.0f) {
            // can't decide which way to move.
            posAni.setDuration(mEffectDuration);
            posAni.setRepeatCount(0);
            posAni.setOffset(0);

            scaleAni.setDuration(mEffectDuration);
            scaleAni.setRepeatCount(0);
            scaleAni.setOffset(0);

            posAni.addKeyProperty(0.0f, originPoint);
            // Drifts the key point to 1.1 times its x, for example from 0.5 to 0.55, while zooming
            // to 1.1.
            posAni.addKeyProperty(1.0f, new SAPoint(originPoint.mX * 1.1f, originPoint.mY));
            scaleAni.addKeyProperty(0.0f, new SAPoint(1.0f, 1.0f));
            scaleAni.addKeyProperty(1.0f, new SAPoint(1.1f, 1.1f));
        } else {
            // can't decide which way to move.
            posAni.setDuration(mEffectDuration);
            posAni.setRepeatCount(0);
            posAni.setOffset(0);

            scaleAni.setDuration(mEffectDuration);
            scaleAni.setRepeatCount(0);
            scaleAni.setOffset(0);

            // Covers no faces, or several faces whose first scale is 1: the same drift with a
            // stronger 1.2 zoom.
            posAni.addKeyProperty(0.0f, originPoint);
            posAni.addKeyProperty(1.0f, new SAPoint(originPoint.mX * 1.1f, originPoint.mY));
            scaleAni.addKeyProperty(0.0f, new SAPoint(1.0f, 1.0f));
            scaleAni.addKeyProperty(1.0f, new SAPoint(1.2f, 1.2f));
        }

        faceAniSet.addAnimation(posAni);
        faceAniSet.addAnimation(scaleAni);

        faceSlide.startAnimation(faceAniSet);
    }

    private void prepareEndShow() {
        // After the increment, this is the slide that just received the new bitmap.
        SASlide nextSlide = mFaceSlide[mSwapCount % 2];
        reSizeSlide(nextSlide);

        nextSlide.setPosition(mSize.mWidth / 2.0f, mSize.mHeight / 2.0f);
    }

    private void endFaceShow() {
        // The increment has already happened, so faceSlide is the slide that was animating and
        // backSlide holds the new image.
        SASlide faceSlide = mFaceSlide[(mSwapCount + 1) % 2];
        SASlide backSlide = mFaceSlide[mSwapCount % 2];

        // Opacity changes made between checkout and checkin run as one 1000 ms implicit animation,
        // and its end is reported through the listener on the fading slide.
        SASlideManager.getInstance().checkoutAnimation();
        SASlideManager.getInstance().setDuration(1000);
        SASlideManager.getInstance().setInterpolatorType(0);
        SASlideManager.getInstance().setImplicitListener(faceSlide, new SASlideManager.SASlideImplicitAnimationListener() {
            public void onImplicitAnimationStart(String key) {
            }

            public void onImplicitAnimationEnd(String key) {
                if (mIsConfigChanged) {
                    return;
                }

                if (mBgSlide == null || mHandler == null)  {
                    return;
                }
                prepareStartShow();
            }

            public void onImplicitAnimationRepeat(String key) {
            }
        });
        faceSlide.setOpacity(0.0f);
        backSlide.setOpacity(1.0f);

        SASlideManager.getInstance().checkinAnimation();
    }

    private void prepareStartShow() {
        SASlide endSlide = mFaceSlide[(mSwapCount + 1) % 2];
        SASlide startSlide = mFaceSlide[mSwapCount % 2];

        // Puts both slides back at the centre with unit scale, ready for the next effect after
        // mWaitDuration.
        endSlide.setZPosition(0.01f);
        startSlide.setZPosition(0.0f);
        startSlide.setPivotPoint(0.5f, 0.5f);
        endSlide.setPivotPoint(0.5f, 0.5f);
        startSlide.setPosition(mSize.mWidth / 2.0f, mSize.mHeight / 2.0f);
        startSlide.setScale(1.0f, 1.0f, 1.0f);
        endSlide.setScale(1.0f, 1.0f, 1.0f);
        endSlide.setPosition(mSize.mWidth / 2.0f, mSize.mHeight / 2.0f);

        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(MSG_START_SHOW, mWaitDuration);
        }
    }

    private void setBitmapToSlide() {
        if (mFaceSlide != null) {
            SAImage pendingImage = new SAImage();
            pendingImage.setBitmap(mPendingBitmap);

            // Stores the new bitmap in the slide picked by the current parity.
            if ((mSwapCount % 2 < mFaceSlide.length) && mFaceSlide[mSwapCount % 2] != null) {
                mFaceSlide[mSwapCount % 2].setImage(pendingImage);
                if (mIsFirst) {
                    mHandler.sendEmptyMessage(MSG_LAYOUT);
                } else {
                    prepareEndShow();
                }
            }
        }
    }

    private void loadBitmap() {
        mIsFirstLoadStart = false;
        if (mImageSource != null) {
            // Takes the bitmap at the current index, then advances the index and wraps it to 0
            // after the last image.
            mPendingBitmap = mImageSource.getBitmap(mCurrentIndex);
            mTotalCount = mImageSource.getImageCount();
            if (mPendingBitmap != null) {
                // Updated only when a bitmap was returned, so getLastIndex reports the last image
                // actually obtained.
                mImageIndex = mCurrentIndex;
            }
            mCurrentIndex++;
            if (mCurrentIndex > (mImageSource.getImageCount() - 1)) {
                mCurrentIndex = 0;
            }

            if (mPendingBitmap != null) {
                // Face data is read right after getBitmap and drives that image's animation; null
                // counts as zero faces.
                mFaceInfo = mImageSource.getFacesInfo();
                if (mFaceInfo == null) {
                    mTotalFace = 0;
                } else {
                    mTotalFace = mFaceInfo.length;
                }
                setBitmapToSlide();
                // Set only once a bitmap has been obtained; until then, configuration changes are
                // ignored.
                mIsFirstLoadEnd = true;
            }
        }
    }
}
