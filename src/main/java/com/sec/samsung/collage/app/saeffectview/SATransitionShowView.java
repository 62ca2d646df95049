/*
 * Runs a photo slideshow inside a slide-based rendering view. One container slide holds a single
 * image sub-slide, and each step fits the next bitmap into that sub-slide and plays a transition
 * animation on the container. Control loops through a Handler. relayOut triggers the first bitmap
 * load, the load posts MSG_LAYOUT, and the layout step fits the image and starts a fade-in the
 * first time or a transition afterwards. Each animation's start loads the following bitmap, and
 * its end either posts MSG_SHOW_NEXT_IMAGE after the wait interval or starts a sound scene whose
 * completion posts it. A rotation sets mIsConfigChanged, which halts the loop until relayout
 * reschedules it.
 */
package com.sec.samsung.collage.app.saeffectview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.sviengine.animation.SAAnimation;
import com.sec.android.sviengine.animation.SAKeyFrameAnimation;
import com.sec.android.sviengine.animation.SATransitionAnimation;
import com.sec.android.sviengine.basetype.SAImage;
import com.sec.android.sviengine.basetype.SAPoint;
import com.sec.android.sviengine.basetype.SASize;
import com.sec.android.sviengine.slide.SASlide;
import com.sec.samsung.collage.app.slideshow.SASlideShowActivity;
import com.sec.samsung.collage.app.slideshow.SAView;
import com.sec.samsung.collage.controller.SoundSceneCmd;
import com.sec.samsung.collage.core.GalleryFacade;

import java.util.LinkedList;
import java.util.Random;

public class SATransitionShowView extends SAView{

	private static final String TAG = "SATransitionShowView";
	public static final String SLIDE_SHOW_PREFS = "slideShowPrerences";
	public static final String KEY_MUSIC_ENABLED = "music-enabled";
	public static final String KEY_MUSIC = "music-uri";
	public static final String KEY_MUSIC_EXTRA_URI = "music-extra";
    public static final String NO_MUSIC = "";

	/**
	 * Handler message codes; any other code reaching the handler throws an AssertionError.
	 */
	private static final int MSG_SHOW_NEXT_IMAGE = 1;
	private static final int MSG_LAYOUT = 3;
	/**
	 * The two image slides are used in turn, chosen by mSlideShowCount modulo this count.
	 */
	private static final int IMAGE_SLIDE_COUNT = 2;

    /**
     * These static fields are read from shared preferences in createView, so every instance sees
     * the latest values.
     */
    public static boolean mIsMusicEnabled;
    public static String sMusic;
    public static String sExtraMusic;
    public MyListener mListener = null;

	private float[] mDefaultColor = {0f,0f,0f,1f};
	private SASlide mNewSlide = null;
	private SASlide[] mImageSlide = null;
	private int mSlideShowCount = 0;
	/**
	 * The value 99 makes each transition pick its type from mRandomEffect and a random direction.
	 */
	private int mEffectType = 99;
	private int mEffectDuration = 2000;
	private int mWaitDuration = 1000;
	// transition effect types picked from when the effect type is random (99)
	private int[] mRandomEffect = {14,20,16};
	public SATransitionAnimation mTransAni = null;
	private SAImage mNextImage = null;
	private SAImage mCurrentImage = null;
	private SASize mSize = null;

	/**
	 * mPendingBitmap is the most recent load result. mPendingList holds the queued indices in load
	 * order, one per load, including loads that returned no bitmap.
	 */
	private Bitmap mPendingBitmap = null;
	private LinkedList<Integer> mPendingList = new LinkedList<Integer>();
	private int mTotalCount = 0;
	private int mImageIndex = 0;
	private SAImageSource mImageSource = null;
	private int mCurrentIndex = 0;
	private PowerManager.WakeLock mWakeLock;
	private Handler mHandler;
	/**
	 * Cleared after the first relayout, so only the first successful load posts MSG_LAYOUT; later
	 * steps are driven by animation ends.
	 */
	private boolean mNeedRelayout = true;
	private boolean mIsConfigChanged = false;
	private boolean mIsFirst = true;
	private boolean mIsAnimating = false;
    public static SharedPreferences mPreferences;

    private boolean mViewDestroyed = false;
    /**
     * Flags for the first load: whether it has not yet begun, and whether a bitmap has been loaded
     * at least once.
     */
    private boolean mIsFirstLoadStart = true;
    private boolean mIsFirstLoadEnd = false;

	public SATransitionShowView(Context context) {
		super(context);
	}

	@Override
    public void setSlideShow(int interval, int duration, int mode){
		mWaitDuration = interval;
		mEffectDuration = duration;
		mEffectType = mode;
	}

	@Override
	public int getLastIndex() {
		if(mTotalCount != 0)
			return mImageIndex;
		else
			return 0;
	}

    @Override
    public void createView(SASlide baseSlide, int width, int height){
    	// The super call must come first, because buildSlideShowScreen uses mWidth, mHeight and
    	// mBaseSlide.
    	super.createView(baseSlide, width, height);

    	buildSlideShowScreen();
    	// setImageSource must already have been called, since the start index is read from the
    	// source here.
    	mCurrentIndex = mImageSource.getStartIndex();

		final PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		mPreferences = mContext.getSharedPreferences(SLIDE_SHOW_PREFS, Context.MODE_PRIVATE);
    	mIsMusicEnabled = mPreferences.getBoolean(KEY_MUSIC_ENABLED, false);
        sMusic = mPreferences.getString(KEY_MUSIC, NO_MUSIC);
        sExtraMusic = mPreferences.getString(KEY_MUSIC_EXTRA_URI, NO_MUSIC);

		if (pm != null)
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
		else
			Log.e(TAG, "The POWER_SERVICE does not exist.");

		// The Handler is bound to the Looper of the thread that calls createView, so its messages
		// run on that thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case MSG_SHOW_NEXT_IMAGE:
					startSlideShow(mEffectDuration);
					break;
				case MSG_LAYOUT:
					relayoutSlideShowScreen();
					break;
				default:
					throw new AssertionError();
				}
			}
		};
    }

    @Override
    public void destroyView(){
    	// The animation and queued steps are stopped before the slides are released.
    	// mViewDestroyed then makes any late animation-end callback return early.
    	mNewSlide.stopAnimation();
    	mHandler.removeMessages(MSG_SHOW_NEXT_IMAGE);
    	removeTransitionShowResource();
		mViewDestroyed = true;
		mHandler = null;
		stopSoundScene();
    	super.destroyView();
    }

    @Override
	public void setImageSource(SAImageSource source){
		mImageSource = source;
	}

    private void buildSlideShowScreen() {
		// The container is created only once and is filled with an opaque black default color.
		if(mNewSlide == null){
			mNewSlide = new SASlide(0, 0, 0f, 0f, mWidth, mHeight, mDefaultColor);
			mBaseSlide.addSlide(mNewSlide);
			mBaseSlide.setOrthogonal(false);
		}
	}

    /**
     * Empties the images of the container and its children and detaches the children. It then
     * recycles the bitmap of the next image and the pending bitmap.
     */
    private void removeTransitionShowResource(){
    	if(mNewSlide != null){
    		clearImage(mNewSlide);
    		for(int i = mNewSlide.getSubSlideCount()-1; i >= 0; i--){
    			SASlide child = mNewSlide.getSubSlide(i);
    			if(child != null){
    				clearImage(child);
	    			mNewSlide.removeSlide(child);
    			}
    		}
    		mNewSlide = null;
    	}

    	if(mNextImage != null && mNextImage.mBitmap != null){
    		mNextImage.mBitmap.recycle();
    		mNextImage.mBitmap = null;
    	}
    	mNextImage = null;
		if(mPendingBitmap != null){
			mPendingBitmap.recycle();
			mPendingBitmap = null;
		}
    }

    @Override
	public void onConfigurationChanged(int rotation, int width, int height){
		super.onConfigurationChanged(rotation, width, height);
		// Acts only after the first bitmap has loaded and while the current animation is not being
		// kept. It halts the loop, and relayOut resumes it once the new size is known.
		if(!mIsFirstLoadStart && mIsFirstLoadEnd && !mKeepCurrentAnim){
			mHandler.removeMessages(MSG_SHOW_NEXT_IMAGE);
			mHandler.removeMessages(MSG_LAYOUT);
			if(mNewSlide != null)
				mNewSlide.stopAnimation();
			mIsConfigChanged = true;
		}
	}

    @Override
	public boolean relayOut(int width, int height){
		// Work is done only when the base view accepts the new size. On a fresh start this loads
		// the first bitmap; after a rotation it reposts the layout step.
		if(super.relayOut(width, height)){
			mBaseSlide.setRegion(0, 0, mWidth, mHeight);
		    mNewSlide.setRegion(0, 0, mWidth, mHeight);

		    mSize = mNewSlide.getRegion().mSize;
		    if(!mIsConfigChanged){
		    	if(mIsFirstLoadStart && !mIsFirstLoadEnd){
		    		loadNextBitmap();
		    	}
		    }else{
		    	if(mIsFirstLoadEnd)
		    		mHandler.sendEmptyMessage(MSG_LAYOUT);
		    }
		}
	    return true;
	}

    protected boolean startSlideShow(int time){
    	boolean ret = false;
		// Guards against starting a second transition while one is still running.
		if(mIsAnimating)
			return ret;
		mListener = new MyListener();
		if (mNextImage != null && mNewSlide != null) {
			SASlide parent = mNewSlide.getParent();
			if (parent != null)
				prepareSlideShow();

			// Effect type 0 is given a fixed direction of 2. In random mode, one of the three
			// listed types is chosen together with a direction from 0 to 3.
			if (mEffectType != 99) {
				mTransAni = SATransitionAnimation.createAnimation(mEffectType);
				if (mEffectType == 0)
					mTransAni.setDirectionType(2);
			} else {
				Random r1 = new Random();
				int randomDirection = r1.nextInt(4); // direction type 0~3
				int randomEffectIndex = r1.nextInt(mRandomEffect.length); // index into mRandomEffect
				mTransAni = SATransitionAnimation.createAnimation(mRandomEffect[randomEffectIndex]);
				mTransAni.setDirectionType(randomDirection);
			}

			if(mTransAni != null){
				mIsAnimating = true;
				// Each transition plays once, with interpolator 0, over the given duration.
				mTransAni.setRepeatCount(0);
				mTransAni.setListener(mListener);
				mTransAni.setDuration(time);
				mTransAni.setInterpolator(0);
				mNewSlide.startAnimation(mTransAni);
				// Clearing the rotation flag lets this animation's end schedule the next step
				// normally.
				mIsConfigChanged = false;
				ret = true;
			}
		}
    	return ret;
    }


	private void prepareSlideShow() {
		if (mNewSlide == null)
			return;

		if(mImageSlide == null){
			mImageSlide = new SASlide[IMAGE_SLIDE_COUNT];
			for(int i=0; i<mImageSlide.length; i++)
				mImageSlide[i] = new SASlide();
		}

		int imgWidth = mNextImage.mBitmap.getWidth();
		int imgHeight = mNextImage.mBitmap.getHeight();

		// Fits the whole image by taking the smaller scale factor. For example, a 1080x1920 region
		// and a 4000x3000 bitmap give 0.27 and 0.64, so 0.27 applies and the size becomes
		// 1080x810.
		float widthScaleFactor = mSize.mWidth / (float) imgWidth;
		float heightScaleFactor = mSize.mHeight / (float) imgHeight;
		if( widthScaleFactor > heightScaleFactor )
			widthScaleFactor = heightScaleFactor;

		int sX = (int) (imgWidth * widthScaleFactor);
		int sY = (int) (imgHeight * widthScaleFactor);
		// An odd size drops by 1, then by 2 more unless the result is a multiple of 4. For
		// example, 1079 becomes 1078 and then 1076, while 1081 becomes 1080. Even sizes are left
		// unchanged.
		if( (sX % 2) != 0 ){
			 sX = sX - 1;
			if( (sX % 4 ) != 0 ){
				sX = sX - 2;
			}
		}
		if( (sY % 2) != 0 ){
			sY = sY - 1;
			if( (sY % 4 ) != 0 ){
				sY = sY - 2;
			}
		}

		SASlide newSlide = mImageSlide[mSlideShowCount%IMAGE_SLIDE_COUNT];
		// Detaches all children so that the container holds only the new image slide.
		for(int i = mNewSlide.getSubSlideCount()-1; i >= 0; i--) {
			SASlide child = mNewSlide.getSubSlide(i);
			if (child != null)
				mNewSlide.removeSlide(child);
		}

        SAPoint pos = mNewSlide.getPosition();
		newSlide.setRegion(0, 0, sX, sY);
		if(pos != null)
			newSlide.setPosition(pos.mX, pos.mY);
		newSlide.setRotation(0f,0f,0f,0f);
		clearImage(newSlide);
		newSlide.setImage(mNextImage);
		mNewSlide.addSlide(newSlide);
		// Kept so that relayoutSlideShowScreen can refit the displayed image after a size change.
		mCurrentImage = mNextImage;

		mSlideShowCount++;
	}

	public void relayoutSlideShowScreen(){
		if(mNewSlide == null)
			return;
		// Refits sub-slide 0 to the displayed image at the current size. It uses the same fit and
		// rounding steps as prepareSlideShow.
		SASlide newSlide = mNewSlide.getSubSlide(0);
		if(newSlide != null){
			int imgWidth = mCurrentImage.mBitmap.getWidth();
			int imgHeight = mCurrentImage.mBitmap.getHeight();

			float widthScaleFactor = mSize.mWidth / (float) imgWidth;
			float heightScaleFactor = mSize.mHeight / (float) imgHeight;
			if( widthScaleFactor > heightScaleFactor)
				widthScaleFactor = heightScaleFactor;

			int sX = (int) (imgWidth * widthScaleFactor);
			int sY = (int) (imgHeight * widthScaleFactor);
			if( (sX % 2) != 0 ){
				 sX = sX - 1;
				if( (sX % 4 ) != 0 ){
					sX = sX - 2;
				}
			}
			if( (sY % 2) != 0 ){
				sY = sY - 1;
				if( (sY % 4 ) != 0 ){
					sY = sY - 2;
				}
			}

			SAPoint pos = mNewSlide.getPosition();

			newSlide.setRegion(0, 0, sX, sY);
			newSlide.setPosition(pos.mX, pos.mY);
			newSlide.setRotation(0f,0f,0f,0f);
		}
		mNeedRelayout = false;

		// The next action depends on state: the first time, a fade-in; after a rotation, the next
		// transition after the wait interval; otherwise, a transition at once.
		if(mIsFirst){
			startFirstShow();
		}else{
			if(mIsConfigChanged){
				if(mHandler != null)
					mHandler.sendEmptyMessageDelayed(MSG_SHOW_NEXT_IMAGE, mWaitDuration);
			}else
				startSlideShow(mEffectDuration);
		}
	}

	private void startFirstShow(){
		if(!mIsAnimating && mNextImage != null && mNewSlide != null){
			SASlide parent = mNewSlide.getParent();
			if (parent != null)
				prepareSlideShow();

			mNewSlide.setOpacity(1f);
			// The keyframes hold opacity at 0 for the first half, then raise it to 1 by the end,
			// over 1000 ms.
			SAKeyFrameAnimation opaAni = new SAKeyFrameAnimation(9);
	        opaAni.setInterpolator(37);
	        opaAni.setAnimationProperty(1000, 0, false, 0);
	        opaAni.addKeyProperty(0f, 0f);
	        opaAni.addKeyProperty(0.5f, 0f);
	        opaAni.addKeyProperty(1f, 1f);
	        opaAni.setListener(new SAAnimation.SAAnimationListener(){
				// Starting the fade-in loads the following bitmap, so it is ready when this
				// animation ends.
				public void onAnimationStart(String name) {
					mIsConfigChanged = false;
					mIsFirst = false;
					loadNextBitmap();
				}
				public void onAnimationEnd(String name) {
					if(mViewDestroyed) {
						return;
					}
					mIsAnimating = false;
					mNewSlide.setOpacity(1f);
					if(!mIsConfigChanged){
						if(mNextImage != null && mHandler != null){

							// The head of the queue is the index of the image that has just been
							// shown, because the next load was queued after it.
							MediaItem item = (MediaItem) mImageSource.getMediaObject(mPendingList.poll());

							// If the shown item's file is a sound scene and the music check does
							// not hold, the sound plays and its completion advances the show;
							// otherwise the next image follows after mWaitDuration.
							if(item != null && item.getFilePath() != null && SoundSceneCmd.isSoundScene(item.getFilePath()) && !(mIsMusicEnabled && ((sMusic.equals(sMusic)) || (sExtraMusic.equals(sMusic))))) {
								startSoundScene(item.getFilePath());
							} else {
								mHandler.sendEmptyMessageDelayed(MSG_SHOW_NEXT_IMAGE, mWaitDuration);
							}
						}
					}
				}
				public void onAnimationRepeat(String name) {}

	        });
	        mNewSlide.startAnimation(opaAni);
		}
    }

    /**
     * Frees the slide bitmaps and stops the animation. It also releases the screen wake lock taken
     * in resume and drops any queued next-image step.
     */
    public void pause(){
    	super.pause();
    	freeBitmaps(mNewSlide);
    	mNewSlide.stopAnimation();
    	if( mWakeLock.isHeld() )
    		mWakeLock.release();
    	mHandler.removeMessages(MSG_SHOW_NEXT_IMAGE);
    	stopSoundScene();
    }

    public void resume(){
    	super.resume();
    	mWakeLock.acquire();
    }

	private void setBitmapToImage(){
		if(mNewSlide != null){
			// Wraps the pending bitmap in a new image. Only the first load posts MSG_LAYOUT; later
			// images are picked up by the next transition.
			mNextImage = new SAImage();
			mNextImage.setBitmap(mPendingBitmap);
			if(mNeedRelayout)
				mHandler.sendEmptyMessage(MSG_LAYOUT);
		}
	}

    /**
     * Loads the bitmap at mCurrentIndex, queues that index, and advances the index with
     * wrap-around. For example, with 5 images, index 4 moves to 0. A null bitmap still queues and
     * advances, but leaves mNextImage at the previous image.
     */
    private void loadNextBitmap() {
    	mIsFirstLoadStart = false;
    	if(mImageSource != null) {
			mPendingBitmap = mImageSource.getBitmap(mCurrentIndex);
			mTotalCount = mImageSource.getImageCount();
			if (mPendingBitmap != null) {
				mImageIndex = mCurrentIndex;
			}
			mPendingList.offer(Integer.valueOf(mCurrentIndex));
			mCurrentIndex = mCurrentIndex + 1;
			if(mCurrentIndex > (mImageSource.getImageCount()-1)) {
				mCurrentIndex = 0;
			}
			if( mPendingBitmap != null) {
				setBitmapToImage();
				mIsFirstLoadEnd = true;
			}
    	}
	}

    /**
     * The sound is started through a facade notification. mContext must be a SASlideShowActivity
     * for the cast to succeed.
     */
    private void startSoundScene(String filepath) {
        MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer media) {
                // When playback completes, the next image is posted at once, with no wait
                // interval.
                mHandler.sendEmptyMessage(MSG_SHOW_NEXT_IMAGE);
            }
        };
        Object args[] = {mContext, SoundSceneCmd.SoundSceneCmdType.START_PLAY_SOUND, filepath, onCompletionListener};
        GalleryFacade.getInstance(((SASlideShowActivity)mContext).getGalleryContext())
                .sendNotification("SOUND_SCENE", args);
    }

    private void stopSoundScene() {
        Object args[] = {mContext, SoundSceneCmd.SoundSceneCmdType.STOP_PLAY_SOUND};
        GalleryFacade.getInstance(((SASlideShowActivity)mContext).getGalleryContext())
                .sendNotification("SOUND_SCENE", args);
    }

    /**
     * Listener for the transition animations. Its end logic matches the fade-in listener in
     * startFirstShow: it returns early after destroy, stays idle after a rotation, and otherwise
     * plays the sound scene or schedules the next image.
     */
    class MyListener implements SAAnimation.SAAnimationListener {
    	public void onAnimationStart(String name) {
    		loadNextBitmap();
    	}
    	public void onAnimationEnd(String name) {
			if(mViewDestroyed) {
				return;
			}
    		mIsAnimating = false;
    		if(!mIsConfigChanged){
				if(mNextImage != null && mHandler != null){
					MediaItem item = (MediaItem) mImageSource.getMediaObject(mPendingList.poll());

					if(item != null && item.getFilePath() != null && SoundSceneCmd.isSoundScene(item.getFilePath()) && !(mIsMusicEnabled && ((sMusic.equals(sMusic)) || (sExtraMusic.equals(sMusic))))) {
						startSoundScene(item.getFilePath());
					} else {
						mHandler.sendEmptyMessageDelayed(MSG_SHOW_NEXT_IMAGE, mWaitDuration);
					}
				}
			}
	    }
        public void onAnimationRepeat(String name) {}
    }
}
