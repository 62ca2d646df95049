/*
 * Builds a GL panel that lists the photos gathered into a new album beside an embedded GlPhotoView
 * that supplies them, and drives the panel's scrolling, adding and removing. initNewAlbum derives
 * the title, area, clip and visible rectangles from the layout space and mWideMode.
 * updateAllLayout then resets the ItemScroller, which shows items through a fixed pool of twenty
 * thumbnail objects, and realigns the background and title. Drags on the background or thumbnails
 * feed either a bounce fling or a boundary fling, chosen by mUseBounce, and both write the scroll
 * through mSx and mDx. A click runs a two-stage delete tracked by mAnimStep, and items are added
 * by calling getNewObject and then addSelecedThumbItem or addNewItem, which share mAddingObj.
 */
package com.sec.samsung.collage.glview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.ScaleGestureDetector;
import android.view.Surface;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.util.GalleryFeature;

public class GlNewAlbumView extends GlAbsNewAlbumView implements GlBoundaryAnim.GlBoundaryAnimListener {
    /**
     * Depth of the title and background planes; thumbnails sit at DISTANCE-2, so at z -793 they
     * are drawn just in front of the background at -795.
     */
    private static final float DISTANCE = 795.0f;

    /**
     * Passed as the last argument of onItemClick in deleteNewAlbumItem to tell the listener the
     * click means removal.
     */
    public static int CLICK_REMOVE_ITEM = 1;
    private GlConverseAnimation mConvAnim = null;

    /**
     * Static switch shared by every instance; onCreate builds only mBounceAnim or only mFlingAnim,
     * so the other stays null and every use branches on this flag. It must not change while a view
     * is alive.
     */
    public static boolean mUseBounce = false;

    /**
     * Set in initNewAlbum as left, top, width, height in layout space with y pointing up, so the
     * lower edge is mTop-mHeight.
     */
    private GlRectF mTitleRect = new GlRectF();

    private GlRectF mAreaRect = new GlRectF();

    private GlTitleObject mTitleObject = null;
    private GlBgObject mBgObject = null;

    private static final int THUMB_ITEM_MAX = 20;
    /**
     * Created in onCreate, registered with mThumbCtrl, and removed and nulled in onDestroy.
     */
    private GlThumbObject[] mThumbSet = null;
    /**
     * Set by getNewObject and consumed by addSelecedThumbItem or addNewItem, so getNewObject must
     * run first.
     */
    private GlBaseObject mAddingObj = null;
    /**
     * Index returned by setPosIndex, held until releasePosIndex once the object is in the
     * scroller.
     */
    private int mAddingObjPIndex;

    private GlBlurObject mBoundaryEffect;
    private GlAbsListView.OnScrollListener mNewAlbumScrollListener;

    private GlPhotoView mGlPhotoView;

    private ItemScroller mThumbCtrl = null;
    
    private GlBoundaryAnim mFlingAnim = null;
    private GlFlingAnim mBounceAnim = null;
    private GlDeleteAnim mDeleteAnim = null;
    private GlRepositionAnim mReposAnim = null;
    
    /**
     * 0 when idle, 1 while the delete animation runs, 2 while the remaining thumbnails reposition;
     * drags and clicks act only at 0.
     */
    private int mAnimStep = 0;
    private GlThumbObject mThumbDeleting = null;

    /**
     * In bounce mode the scroll is mDx+mSx, with mDx the settled drag and mSx the live drag or
     * fling part; in boundary mode mSx holds the absolute scroll.
     */
    private float mSx = 0;
    private float mDx = 0;

    /**
     * Projected screen rectangle of the thumbnail area; the fourth value is the vertical extent
     * clipPos2.mY-clipPos1.mY.
     */
    private Rect mClipRect = new Rect();
    /**
     * Passed to the photo view in postInitGlPhotoView; empty in wide mode.
     */
    private Rect mBaseVisibleRect = new Rect();

    /**
     * Slides the background and title from their source to their target positions after creation
     * and after each relayout.
     */
    private GlFlyAnim mFlyAnim = new GlFlyAnim();

    /**
     * Registered only on mBounceAnim; the fling movement is added on top of mDx, and the end
     * distance becomes the new settled mDx.
     */
    private GlFlingAnim.GlFlingAnimListener mListenerFling = new GlFlingAnim.GlFlingAnimListener() {
        public void onFlingProcess(float movement) {
            mSx = movement;
            mThumbCtrl.setScroll(mDx + mSx);
        }

        public void onFlingEnd(float distance) {
            mDx = distance;
            mSx = 0;
            mThumbCtrl.setScroll(mDx + mSx);
            mThumbCtrl.hideScrollBar();
        }
    };

    private GlObject.GlMoveListener mListenerMove = new GlObject.GlMoveListener() {
        public boolean onPress(GlObject object, int x, int y) {
            // Stops any running fling so the finger takes over the scroll at its current position.
            if (mUseBounce) {
                mBounceAnim.stop();
            } else {
                mFlingAnim.stop();
            }
			
			if(mNewAlbumScrollListener != null){
				mNewAlbumScrollListener.onScrollStateChanged(GlNewAlbumView.this, SCROLL_STATE_TOUCH_SCROLL);
			}

            return true;
        }

        public boolean onMove(GlObject object, int dx, int dy) {
            // Ignored during a delete or reposition, or while a converse animation places a new
            // item.
            if (mAnimStep == 0 && mConvAnim==null) {
                if (mUseBounce) {
                    // Half the drag in the opposite sign, with integer division; dy -41 gives mSx
                    // 20.
                    mSx = -dy/2;
                    mThumbCtrl.setScroll(mDx + mSx);
                } else {
                    // Pixels are scaled to layout units; dy -100 with mHeightSpace 1000 and
                    // mHeight 500 gives a movement of 200.
                    mFlingAnim.setMovement(-dy*mHeightSpace/mHeight);
                }
            }

            return true;
        }

        public boolean onRelease(GlObject object, int dx, int dy, int speedX, int speedY) {
            if (mAnimStep == 0 && mConvAnim==null) {
                if (mUseBounce) {
                    // Folds the last drag into mDx before startThumbnailFling hands mDx to the
                    // fling as its start.
                    mDx += -dy/2;
                    mSx = 0;
                }

                startThumbnailFling(-speedY);
            }

            return true;
        }
    };

    /**
     * Shared by mDeleteAnim and mReposAnim; mAnimStep tells which one ended.
     */
    private GlAnimationBase.GlAnimationListener mlistenerDelete = new GlAnimationBase.GlAnimationListener() {
        @Override
        public void onAnimationStart(GlAnimationBase animation) {
        }

        @Override
        public void onAnimationRepeat(GlAnimationBase animation) {
        }

        @Override
        public void onAnimationEnd(GlAnimationBase animation) {
            if (mAnimStep == 1) {
                // Restores full alpha before the object goes back to the pool, so a reused
                // thumbnail is not drawn faded.
                mThumbDeleting.setAlpha(1.0f);

                mThumbCtrl.remove(mThumbDeleting);

                if (mUseBounce) {
                    mBounceAnim.setRange(0, mThumbCtrl.mScrollRange);
                } else {
                    mFlingAnim.setRange(0, mThumbCtrl.mScrollRange);

                    // When the removal shrinks the range below the current scroll, scroll and the
                    // boundary animation's start are pulled back to the new end so the next drag
                    // starts there.
                    if (mThumbCtrl.mScroll > mThumbCtrl.mScrollRange) {
                        mSx = mThumbCtrl.mScrollRange;
                        mFlingAnim.setInitMovement(mThumbCtrl.mScrollRange);
                        mThumbCtrl.setScroll(mThumbCtrl.mScrollRange);
                    }
                }

                mThumbDeleting = null;
                mAnimStep = 2;
                // Stage 2 starts here and the transform is applied at ratio 0 at once, rather than
                // on the next animation tick.
                mReposAnim.startAnimation(mThumbSet);
                mReposAnim.applyTransform(0);
                mThumbCtrl.hideScrollBarImmediately();
            } else if (mAnimStep == 2) {
                // Back to idle; drags and clicks are accepted again.
                mAnimStep = 0;
            }
        }
    };

    private GlObject.GlClickListener mListenerClick = new GlObject.GlClickListener() {
        @Override
        public boolean onClick(GlObject object) {
            if (mAnimStep == 0 && mConvAnim==null) {
                // The listener is told first; updateItemCountOnTitle reads mAdapter.getCount(), so
                // the title shows the new count only if the listener already removed the item.
                deleteNewAlbumItem(object);

                mThumbDeleting = (GlThumbObject) object;

                mAnimStep = 1;

                mTitleObject.updateItemCountOnTitle();
                mDeleteAnim.startAnimation(mThumbDeleting);
            }

            return true;
        }
    };

    /**
     * displayFirst is the first item index to show; 0 makes addPreSelectedItemsToNewAlbum scroll
     * to the end. The embedded photo view runs in select mode with album drop, expand and drag
     * turned off.
     */
    public GlNewAlbumView(Context context, int cameraNo, int bucketId, int displayFirst) {
        super(context);
        
        mGlPhotoView = new GlPhotoView(mContext, cameraNo, bucketId, 0, 0);
        mGlPhotoView.setAlbumDropEnabled(false);
        mGlPhotoView.mMode = LIST_MODE_SELECT;
        mGlPhotoView.setExpandable(false);
        mGlPhotoView.setDragEnable(false);

        mDisplayFirst = displayFirst;
    }

    public GlAbsListView getSourceView() {
        return mGlPhotoView;
    }

    /**
     * Copies this view's size and wide mode into the photo view.
     */
    protected void initSourceView() {
        mGlPhotoView.mWidth = mWidth;
        mGlPhotoView.mHeight = mHeight;
        mGlPhotoView.mWideMode = mWideMode;
    }
    
    /**
     * Releases the title, background, every animation, the thumbnail pool, any running converse
     * animation, the glow effect and the scroll bar.
     */
    protected void onDestroy() {
        super.onDestroy();

        mBgObject.remove();
        mTitleObject.remove();

        removeAnimation(mBounceAnim);
        removeAnimation(mFlingAnim);
        removeAnimation(mFlyAnim);
        removeAnimation(mDeleteAnim);
        removeAnimation(mReposAnim);

        removeThumbItems();
        
        if(mConvAnim!=null) {
        	mConvAnim.stop();
        	mConvAnim = null;
        }

		if (mBoundaryEffect != null) {
			mBoundaryEffect.destroy();
		}
        
        GlScrollBar sb = getScrollBar(mThumbCtrl);
        
        if (sb != null) {
            sb.remove();
        }
    }

    protected void onCreate() {
        super.onCreate();
        
        // Calls the base layout only; this class's resetLayout would reach objects not yet built.
        super.resetLayout();

        // Background
        mBgObject = new GlBgObject(this);

        // Title
        mTitleObject = new GlTitleObject(this);

        // Bouncing or boundary fling animation
        if (mUseBounce) {
            // The duration and factors are passed as they stand; the range stays 0 to 0 until
            // items load.
            mBounceAnim = new GlFlingAnim();
            mBounceAnim.setDuration(3000);
            mBounceAnim.setFactors(0.96f, 0.8f, 8.0f);
            mBounceAnim.setRange(0, 0);
            mBounceAnim.setFlingAnimationListener(mListenerFling);
            setAnimation(mBounceAnim);
        } else {
            mFlingAnim = new GlBoundaryAnim(mContext);
            mFlingAnim.setDuration(3000);
            mFlingAnim.setRange(0, 0);
            mFlingAnim.setBoundaryAnimationListener(this);
            setAnimation(mFlingAnim);
        }
        
        // Delete and reposition share one listener, which chains them through mAnimStep.
        mDeleteAnim = new GlDeleteAnim();
        mDeleteAnim.setAnimationListener(mlistenerDelete);
        setAnimation(mDeleteAnim);

        mReposAnim = new GlRepositionAnim();
        mReposAnim.setDuration(250);
        mReposAnim.setAnimationListener(mlistenerDelete);
        setAnimation(mReposAnim);

        // Thumbnail Items
        mThumbSet = createThumbItems();

        // Thumbnail Controller
        mThumbCtrl = new ItemScroller();
        // reset configures the scroll bar it gets from getScrollBar, so enableScrollBar comes
        // first.
        enableScrollBar(mThumbCtrl);
        mThumbCtrl.reset();
        mThumbCtrl.register(mThumbSet);
        mThumbCtrl.resetSet(0, 0, true);

        // Must follow creation of the background, title, animations and mThumbCtrl, since
        // updateAllLayout resets the scroller, sets the animation range and realigns those
        // objects.
        initNewAlbum();
        
        // If the photo view is not created yet, onSurfaceChanged applies the same setup later.
        if (mGlPhotoView.isCreated()) {
            postInitGlPhotoView();
        }
        
        addPreSelectedItemsToNewAlbum();

        setAnimation(mFlyAnim);

        mFlyAnim.setDuration(1);
        mFlyAnim.setInterpolator(new GlInterpolatorSqr());
        mFlyAnim.start();
    }

    public void onSurfaceChanged(int width, int height) {
        super.onSurfaceChanged(width, height);

        mGlPhotoView.onSurfaceChanged(width, height);
        
        if (mGlPhotoView.isCreated()) {
            postInitGlPhotoView();
        }
    }

    /**
     * On phones wide mode follows the display rotation, 90 or 270 degrees; tablets keep the
     * current mWideMode.
     */
    public void resetLayout() {
        super.resetLayout();

		if (!GalleryFeature.isTablet(mContext)) {
            int orientation = ((Activity) mContext).getWindowManager().getDefaultDisplay().getRotation();

            mWideMode = (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270);
		}

        if (mThumbCtrl != null) {
            // Keeps the first item of the current scroll row so the same row leads after relayout;
            // step 3 with 4 items per row gives 12.
            mDisplayFirst = mThumbCtrl.mScrollStep*mThumbCtrl.mItemHVisibleCnt;
            mThumbCtrl.hideScrollBarImmediately();
        }

        initNewAlbum();

        // Stops any fling so movement computed for the old layout is not applied to the new one.
        if (mUseBounce) {
            mBounceAnim.stop();
        } else {
            mFlingAnim.stop();
        }

        updateAllLayout();

        mFlyAnim.start();


        if (mAdapter != null) {
            mAdapter.updateVisiableRange(getFirstVisiblePosition(), getLastVisiblePosition());
        }
    }

    /**
     * Layout space is centred on the origin with y up. The area always runs from just below the
     * title down to the bottom edge: for h 1000 in portrait, ty -230 and th 40 give ay -270.5 and
     * ah 229.5, so its lower edge is -500.
     */
    private void initNewAlbum() {
        float tw, th;
        float ax,ay;
        float aw,ah;
        float tx,ty;
        GlPos pos = new GlPos();
        GlPos2D clipPos1 = new GlPos2D();
        GlPos2D clipPos2 = new GlPos2D();

        // Initial Layout
        float w = mWidthSpace;
        float h = mHeightSpace;

        // Wide mode puts a narrow panel on the right, from 0.2w to 0.48w; portrait spans the full
        // width below the middle.
        if (mWideMode){
        	tw=w*0.28f; th=h*0.81f;
        	tx=w*0.19999999f; ty=h*0.38f;
	    	
	    	if(GalleryFeature.isSCAMEnabled()){ // change top bar position
	    		ty=h*0.35f;
	    	}
	    	
	    	// Title height
	    	th = h*0.07f;

	    	ax=tx; ay=ty-th-0.5f;

	    	aw=tw;
	    	ah=h/2.0f+ay;

	    	// Set Title Rect
	    	mTitleRect.Set(tx, ty, tw, th);

	    	// Set Area Rect
	    	mAreaRect.Set(ax, ay, aw, ah);
	    	
		} else {
            tw=w*1.0f; th=h*0.24f;
    		tx=w*-0.5f; ty=h*-0.22999999f;
    		
    		// Title height
    		th = h*0.04f;
    		
    		ax=tx; ay=ty-th-0.5f;
    		aw=tw; ah=h/2.0f+ay;
    		
    		// Set Title Rect
    		mTitleRect.Set(tx, ty, tw, th);

    		// Set Area Rect
			mAreaRect.Set(ax, ay, aw, ah);
		}
        
        // Projects the area's lower-left and upper-right corners at the panel depth into view
        // coordinates to get the clip rectangle.
        GlConfig glConfig = mGlRoot.getGlConfig();
        pos.set(ax, mAreaRect.mTop-mAreaRect.mHeight, -DISTANCE);
        glConfig.getViewPos(clipPos1, pos, GlConfig.CRIT_LEFT_BOTTOM);
        pos.set(ax+aw, mAreaRect.mTop, -DISTANCE);
        glConfig.getViewPos(clipPos2, pos, GlConfig.CRIT_LEFT_BOTTOM);

        mClipRect.set((int) clipPos1.mX, (int) clipPos1.mY,(int) clipPos2.mX, (int) (clipPos2.mY-clipPos1.mY));

        if (mWideMode) {
            mBaseVisibleRect.set(0, 0, 0, 0);

            mGlPhotoView.setWHAvailRatio((float)0.6, (float)1);
        } else {
            // In portrait the photo view's visible rectangle runs from the projected title top
            // down to the screen bottom.
            pos.set(ax, ty, -DISTANCE);
            glConfig.getViewPos(clipPos1, pos, GlConfig.CRIT_LEFT_BOTTOM);

            mBaseVisibleRect.set(0, (int) clipPos1.mY, mWidth, mHeight);

            mGlPhotoView.setWHAvailRatio((float)1, (float)0.74);
        }

        // Rebuilt each time because its padding depends on the rectangles computed above.
        setBoundaryEffect();

        updateAllLayout();
    }

    protected void onCommand(int cmd, Object obj, int parm1, int parm2, int parm3) {
        // CMD_REQ_LOAD rebinds all visible thumbnails and CMD_UPDATE_ITEM only item parm1; every
        // command is also forwarded to the photo view.
        if (cmd == CMD_REQ_LOAD) {
            mThumbCtrl.update();
        } else if (cmd == CMD_UPDATE_ITEM) {
            mThumbCtrl.update(parm1);
        }

        mGlPhotoView.onCommand(cmd, obj, parm1, parm2, parm3);
    }

    /**
     * Does nothing until both the adapter and the scroller exist.
     */
    public void addPreSelectedItemsToNewAlbum() {
        if (mAdapter == null || mThumbCtrl == null) {
            return;
        }

        int itemCount = mAdapter.getCount();
        
    	// With mDisplayFirst 0 the last rows are shown. With 2 per row, fullVisibleCnt 3 and 11
    	// items, lineCount 5 exceeds 3 and remain 1 gives first 11-3=8; with 12 items remain 0
    	// gives first 10.
    	if(mDisplayFirst==0) {
    	    int lineCount = itemCount/mThumbCtrl.mItemHVisibleCnt;
    	    int remain = itemCount%mThumbCtrl.mItemHVisibleCnt;

    	    int first = 0;
    	    
    	    if (lineCount > mThumbCtrl.fullVisibleCnt) {
    	        first = itemCount-(remain==0? mThumbCtrl.mItemHVisibleCnt : (mThumbCtrl.mItemHVisibleCnt+remain));
    	    }

    		mThumbCtrl.resetSet(first, itemCount, true);

    		setBoundaryAnimRange(0, mThumbCtrl.mScrollRange);

    		// Scrolls to the end of the range so the newest items are in view.
    		mSx = mThumbCtrl.mScrollRange;
    	} else {
			mThumbCtrl.resetSet(mDisplayFirst, itemCount, true);
			mSx = mThumbCtrl.mScroll;
		}

        mThumbCtrl.setScroll(mSx);

        if (!mUseBounce) {
            // The boundary animation tracks its own movement, so it is synced to the scroll or the
            // next drag would jump.
            mFlingAnim.setInitMovement(mThumbCtrl.mScroll);
        }
        
        mThumbCtrl.hideScrollBarImmediately();

        if (mAdapter != null) {
            mAdapter.updateVisiableRange(getFirstVisiblePosition(), getLastVisiblePosition());
        }
    }

    public void setNewAlbumScrollListener(GlAbsListView.OnScrollListener onScrollListener) {
        mNewAlbumScrollListener = onScrollListener;
    }

    /**
     * Boundary animation callback. Overrun past one end shows glow 1 with that amount and past the
     * other shows glow 0; with no overrun or no items glow 0 is set to zero.
     */
    public void onFlingProcess(float movement, float overrun) {
        mSx = movement;
        mThumbCtrl.setScroll(mSx+(mUseBounce?mDx:0));

        boolean hasItem = (mAdapter != null && mAdapter.getCount()>0);

        if (overrun > 0 && hasItem) {
            mBoundaryEffect.show(1, overrun);
        } else if (overrun < 0 && hasItem) {
            mBoundaryEffect.show(0, overrun);
        } else {
            mBoundaryEffect.show(0, 0);
        }
    }

    /**
     * Clears both glows, commits the final scroll and posts CMD_SCROLL_DONE.
     */
    public void onFlingEnd(float distance) {
        if (mBoundaryEffect != null) {
            mBoundaryEffect.show(0, 0);
            mBoundaryEffect.show(1, 0);
        }

        mSx = distance;
        mThumbCtrl.setScroll(mSx);

        setCommand(CMD_SCROLL_DONE, 0, 0, 0);

        mThumbCtrl.hideScrollBar();
    }
    
    /**
     * Padding converts area edges from layout units to pixels. Wide, with mHeight 720,
     * mHeightSpace 1000 and area top 309.5, the top padding is 720*(0.5-0.3095), about 137 px; the
     * bottom is 0 because the area reaches the lower edge, and the right is mWidth*0.02.
     */
    private void setBoundaryEffect() {
        int boundThick = 100;
        int boundWidth = mWidth;

        if (mBoundaryEffect != null) {
            mBoundaryEffect.destroy();
        }

        mBoundaryEffect = new GlBlurObject(mContext, this, 2, mUpdateUpperBorder);
        mBoundaryEffect.setResourceImage(R.drawable.overscroll_glow);

        float r, b, t, l;

        float h = getActionBarHeight();
        
        if (mWideMode) {
            boundWidth = (int) (mWidth * (mAreaRect.mWidth/mWidthSpace));
            b = mHeight*(mHeightSpace/2.0f+mAreaRect.mTop-mAreaRect.mHeight)/mHeightSpace;
        } else {
            b = 0;
        }

        t = (float) (mHeight * (0.5-mAreaRect.mTop/mHeightSpace));

        if (mWideMode) {
            r = mWidth*(mWidthSpace/2.0f-mAreaRect.mLeft-mAreaRect.mWidth)/mWidthSpace;
            l=0;
        } else {
            r=0;
            l=0;
        }

        mBoundaryEffect.setPadding(l, r, t, b);
        // The alignment values are passed as they stand; both glows span the panel width and are
        // 100 thick.
        mBoundaryEffect.setAlignAndScale(0, 139, boundWidth, boundThick);
        mBoundaryEffect.setAlignAndScale(1, 27, boundWidth, boundThick);
        mBoundaryEffect.show(1, 0);
    }

    /**
     * Image with a text child showing the album name and item count, e.g. name (5).
     */
    public class GlTitleObject extends GlBaseObject {
		private static final int RES_ID_TITLE = 1;
        private float mCanvasSize = 512.0f;

        private GlImageView mImgView = new GlImageView(mContext);
        private GlTextView mTextView;

        public GlTitleObject(GlLayer owner) {
            super(owner, 1.0f, 1.0f, GlBaseObject.GL_CANVAS_LARGE);

            mImgView.setImageResource(R.drawable.new_album_title);
            setView(mImgView);
            
            mTextView = GlTextView.newInstance(mNewAlbumName, "", (float)20, 0xFFFFFFFF, mCanvasSize, false);
            mTextView.setAlign(GlView.ALIGN_LEFT, GlView.ALIGN_TOP);
            mTextView.setMargine(6, 5, 0, 2);

            mImgView.addChild(mTextView, 1);
            updateItemCountOnTitle();
            
            alignPosition();
        }

        public void alignPosition() {
            float w = mTitleRect.mWidth;
            float h = mTitleRect.mHeight;
            float x = mTitleRect.mLeft+w/2.0f;
            float y = mTitleRect.mTop-h/2.0f;
            // dy is the title's offset from the area centre, so in portrait the source y works out
            // to exactly one area height below the target.
            float ary = mAreaRect.mTop-mAreaRect.mHeight/2.0f;
            float dy = y-ary;

            if (mWideMode) {
                // Wide mode samples half the canvas width, keeping the text scale when the title
                // is narrow.
                setTexCoords(0, 0, mCanvasSize/2, (mCanvasSize/2)*h/w);
            } else {
                setTexCoords(0, 0, mCanvasSize, mCanvasSize*h/w);
            }

            setScale(mTitleRect.mWidth, mTitleRect.mHeight);
            if (mWideMode) {
                // In wide mode the title starts one title width to the right of its target.
                setSourcePos(mTitleRect.mLeft+mTitleRect.mWidth*3.0f/2.0f, y, -DISTANCE);
            } else {
                setSourcePos(x, mAreaRect.mTop-mAreaRect.mHeight*3.0f/2.0f+dy, -DISTANCE);
            }
            // Placed at the source so mFlyAnim can slide it to the target.
            setPos(getSourceX(), getSourceY(), getSourceZ());
            setTargetPos(x, y, -DISTANCE);
        }

		public void updateItemCountOnTitle() {
			mTextView.setText(mNewAlbumName
					+ " (" + ((mAdapter == null) ? 0 : mAdapter.getCount()) + ")", 256);
	   		invalidate();
		}
    }

    /**
     * Also takes the move listener, so a drag on empty panel space scrolls the thumbnails.
     */
    public class GlBgObject extends GlBaseObject {
        private GlImageView mImgView = new GlImageView(mContext);

        public GlBgObject(GlLayer owner) {
            super(owner, 1.0f, 1.0f, GlBaseObject.GL_CANVAS_MIDDLE);

            setView(mImgView);
            setMoveListener(mListenerMove);

            alignPosition();
        }

        public void alignPosition() {
            float x = mAreaRect.mLeft+mAreaRect.mWidth/2.0f;
            float y = mAreaRect.mTop-mAreaRect.mHeight/2.0f;

            setScale(mAreaRect.mWidth, mAreaRect.mHeight);
            if (mWideMode) {
                // Starts one area width to the right in wide mode, or one area height below in
                // portrait.
                setSourcePos(mAreaRect.mLeft+mAreaRect.mWidth*3.0f/2.0f, y, -DISTANCE);
            } else {
                setSourcePos(x, mAreaRect.mTop-mAreaRect.mHeight*3.0f/2.0f, -DISTANCE);
            }
            setPos(getSourceX(), getSourceY(), getSourceZ());
            setTargetPos(x, y, -DISTANCE);
        }
    }

    public class ItemScroller extends GlScroller {
        private static final float ITEM_VGAP_RATIO = 0.80f;
        private static final float ITEM_HSIZE_RATIO = 0.90f;
        
        int fullVisibleCnt;

        /**
         * Example: a portrait area of 500 by 229.5 is wider than tall, so 4 per row; gapW 125,
         * gapH 100, item width 112.5, fullVisibleCnt ceil(2.295)=3, vGap 300 > 229.5, so 4 rows
         * and 16 visible items, within the pool of 20.
         */
        public void reset() {
            float sw = mAreaRect.mWidth;
            float sh = mAreaRect.mHeight;

            if (sw > sh) {
                mItemHVisibleCnt = 4;
            } else {
                mItemHVisibleCnt = 2;
            }

            mScrollVisibleH = mAreaRect.mHeight;

            // Set Item Size based on Layout
            mItemGapW = sw/mItemHVisibleCnt;
            mItemGapH = mItemGapW*ITEM_VGAP_RATIO;
            mItemW = mItemGapW*ITEM_HSIZE_RATIO;
            mItemH = mItemW*SUGGESTED_HW_RATIO;

            // Decide Item Start Position
            mItemStartX = mAreaRect.mLeft+mItemGapW/2.0f;
            mItemStartY = mAreaRect.mTop-mItemGapH/2.0f;
            mItemStartZ = -(DISTANCE-2);

            fullVisibleCnt = (int)Math.ceil(sh/mItemGapH);

            float vGap = mItemGapH * fullVisibleCnt;

            // Because fullVisibleCnt is a ceiling, vGap is at least sh apart from rounding, so the
            // else branch covers an exact fit.
            if( vGap > sh){
            	mItemVVisibleCnt = fullVisibleCnt+1;
            }else{                
            		mItemVVisibleCnt = (isAlmostEquals(vGap, sh))?(fullVisibleCnt+1):(fullVisibleCnt+2);
            }

            mItemVisibleCnt = mItemHVisibleCnt*mItemVVisibleCnt;
            mScrollOffset = 0;
            mInitVisible = true;

            GlScrollBar sb = getScrollBar();
            // Places the scroll bar from the area's top and caps its height at half the area.
            sb.reset(mWidthSpace, mHeightSpace, mHeightSpace/2-mAreaRect.mTop, 0);
            sb.setMaxHeight(sh/2);
            if (mWideMode) {
                sb.setRightPadding((float) 5);
            } else {
                sb.setRightPadding(0);
            }
            sb.setOffset(0, 0, (float)10);
        }

        public void update(GlBaseObject object) {
            // Pool objects outside the item range keep their view and are not bound.
            if (object.mIndex < 0 || object.mIndex >= mItemCount) {
                return;
            }

            // The current view is handed to the adapter for reuse.
            GlView view = mAdapter.getView(object.mIndex, object.getView(), GlNewAlbumView.this);

            object.setView(view);
        }

        /**
         * Records the scroller's amount as the settled offset and clears the live part.
         */
        public void onMove(float amt) {
            mDx =  amt;
            mSx = 0;
            
        }
        
        /**
         * Reports SCROLL_STATE_FLING to the scroll listener whenever the scroll step changes.
         */
        public void setScrollStep(int step) {
			if(mNewAlbumScrollListener != null){
				mNewAlbumScrollListener.onScrollStateChanged(mThis, SCROLL_STATE_FLING);
			}
		}
    }

    private class GlFlyAnim extends GlAnimationBase {
        /**
         * Linear blend from source to target at the given ratio; source y 600, target 100 and
         * ratio 0.5 give 350. z is taken from the target.
         */
        protected void applyTransform(float ratio) {
            float x,y,z;

            x = mBgObject.getSourceX();
            y = mBgObject.getSourceY();
            z = mBgObject.getTargetZ();

            x = ratio*(mBgObject.getTargetX()-x)+x;
            y = ratio*(mBgObject.getTargetY()-y)+y;

            mBgObject.setPos(x, y, z);

            x = mTitleObject.getSourceX();
            y = mTitleObject.getSourceY();
            z = mTitleObject.getTargetZ();

            x = ratio*(mTitleObject.getTargetX()-x)+x;
            y = ratio*(mTitleObject.getTargetY()-y)+y;

            mTitleObject.setPos(x, y, z);
        }
    }

    public void updateThumbs() {
        mThumbCtrl.update();
    }

    public void updateThumb(int parm1) {
        mThumbCtrl.update(parm1);
    }

    private void updateAllLayout() {
    	// The settled bounce offset is dropped because the scroller is rebuilt.
    	mDx = 0;

        mThumbCtrl.reset();
        mThumbCtrl.resetSet(mDisplayFirst, mThumbCtrl.mItemCount, true);
        
        setBoundaryAnimRange(0, mThumbCtrl.mScrollRange);

        // Clipping is reapplied to the whole pool because the objects were created with the clip
        // rectangle as it was before the first layout.
        for(int i = 0; i < THUMB_ITEM_MAX; i++) {
            GlBaseObject obj = mThumbCtrl.glObjSet[i];
            obj.setClipRect(mClipRect.left, mClipRect.top, mClipRect.right, mClipRect.bottom);
            obj.setClippingEnabled(true);
        }

        mBgObject.alignPosition();
        mTitleObject.alignPosition();

        mSx = mThumbCtrl.mScroll;

        if (!mUseBounce) {
            mFlingAnim.setInitMovement(mThumbCtrl.mScroll);
        }
    }

    private GlThumbObject[]  createThumbItems() {
        GlThumbObject[] objSet = new GlThumbObject[THUMB_ITEM_MAX];
        GlThumbObject obj;

        for (int i=0; i<THUMB_ITEM_MAX;i++) {
            obj = new GlThumbObject(this, 1.0f, 1.0f, GlBaseObject.GL_CANVAS_MIDDLE);
            objSet[i] = obj;

            obj.setMoveListener(mListenerMove);
            obj.setClickListener(mListenerClick);
            obj.setClipRect(mClipRect.left, mClipRect.top, mClipRect.right, mClipRect.bottom);
        }

        return objSet;
    }

    private void removeThumbItems() {
        for (int i=0; i<THUMB_ITEM_MAX; i++) {
            mThumbSet[i].remove();
            mThumbSet[i] = null;
        }

        mThumbSet = null;
    }

    public GlBaseObject getNewObject() {
    	
    	// Ends any placement in progress and any fling so the scroll holds still while a slot is
    	// taken.
    	if (mConvAnim != null && mConvAnim.isRunning()) {
    		mConvAnim.stop();
    	}

        if (mUseBounce) {
            mBounceAnim.stop();
        } else {
            mFlingAnim.stop();
        }

        mAddingObj = mThumbCtrl.getObjectForAdd();
        mThumbCtrl.setThumbPosition(mAddingObj);

        return mAddingObj;
    }
    /**
     * Call only after getNewObject. Clipping is off while the object is inserted at index 0, then
     * restored.
     */
    public void addSelecedThumbItem() {
        mAddingObjPIndex = mAddingObj.setPosIndex();
        mAddingObj.setPos(mAddingObjPIndex, 0, 0, 5f);
        mAddingObj.setClippingEnabled(false);

        mThumbCtrl.add(0, mAddingObj);
        mThumbCtrl.update(mAddingObj);

        setBoundaryAnimRange(0, mThumbCtrl.mScrollRange);
        mAddingObj.releasePosIndex(mAddingObjPIndex);
        mAddingObj.setClippingEnabled(true);
        mThumbCtrl.update();
    }

    /**
     * Call only after getNewObject. The first item flies from srcObj to dstObj; the other count-1
     * are added at once when it ends. mConvAnim stays set until then, so drags and clicks are
     * ignored meanwhile.
     */
    public void addNewItem(GlObject srcObj, GlObject dstObj, final int count) {
    	mAddingObjPIndex = mAddingObj.setPosIndex();
        mAddingObj.setPos(mAddingObjPIndex, 0, 0, 5f);
        mAddingObj.setClippingEnabled(false);
        mConvAnim = new GlConverseAnimation(srcObj, dstObj);
        dstObj.setAnimation(mConvAnim);
        mConvAnim.setInterpolator(new GlInterpolatorSqr(-1.2f));
        mConvAnim.setDuration(500);
        mConvAnim.setAnimationListener(new GlAnimationBase.GlAnimationListener() {
			@Override
			public void onAnimationStart(GlAnimationBase animation) {}
			@Override
			public void onAnimationRepeat(GlAnimationBase animation) {}
			@Override
			public void onAnimationEnd(GlAnimationBase animation) {
				// Makes sure the final frame is applied even if the animation stopped early.
				if (animation.getLastRatio() != 1.0f) {
					animation.applyTransform(1.0f);
				}
				mThumbCtrl.add(0, mAddingObj);
		        // Cleared before update rebinds the object from the adapter.
		        mAddingObj.mGlView = null;
		        mThumbCtrl.update(mAddingObj);

		        setBoundaryAnimRange(0, mThumbCtrl.mScrollRange);
		        mAddingObj.releasePosIndex(mAddingObjPIndex);
		        mAddingObj.setClippingEnabled(true);
			    mAddingObj.removeAnimation(animation);
		        mConvAnim = null;
		        
		        // Binds adapter positions 0 to count-2 in order through the same getNewObject and
		        // addSelecedThumbItem path.
		        for(int i=0; i <count-1; i++) {
		        	GlObject globj = getNewObject();
		        	globj.setView(mAdapter.getView(i, globj.getView(), mGlPhotoView));
		        	addSelecedThumbItem();
		        }
		        
		        // Scrolls to the end so the newly added items are in view.
		        mSx = mThumbCtrl.mScrollRange;
		        mThumbCtrl.setScroll(mSx);

		        if (!mUseBounce) {
		            mFlingAnim.setInitMovement(mSx);
		        }
		        
		        mThumbCtrl.hideScrollBarImmediately();

		        // Force Update
		        mAdapter.updateVisiableRange(getFirstVisiblePosition(), getLastVisiblePosition());
			} });

        mTitleObject.updateItemCountOnTitle();
        mThumbCtrl.hideScrollBarImmediately();
        mConvAnim.start();
    }

    private void startThumbnailFling(int speed) {
        // Hands the settled offset to the fling as its start and clears it; in bounce mode the
        // fling then reports absolute movement.
        mSx = mDx;
        mDx = 0;

        if (mUseBounce) {
            mBounceAnim.startFling(mSx, speed);
        } else {
            mFlingAnim.startFling(speed);
        }
    }

    public int getFirstVisiblePosition() {
        return mThumbCtrl.mVisibleFirst;
    }

    public int getLastVisiblePosition() {
        return mThumbCtrl.mVisibleLast;
    }

    public int getAlbumFocus() {
        return mGlPhotoView.mAlbumFocused;
    }

    public void deleteNewAlbumItem(GlObject object) {
        int index = ((GlBaseObject) object).mIndex;

        // mResult, left by the listener, triggers an item update when it is 0 or more.
        if (mOnItemClickListenerEx != null) {
            mOnItemClickListenerEx.onItemClick(mThis, object.getView(), index, CLICK_REMOVE_ITEM);

            if (mResult >= 0) {
                setCommand(CMD_UPDATE_ITEM, mResult, 0, 0);
            }
        }
    }

    private void postInitGlPhotoView() {
        mGlPhotoView.setVisibleRect(mBaseVisibleRect);

        // Padding and the scroll bar cap apply only in portrait, where the photo view sits above
        // the panel.
        if (!mWideMode) {
            setPhotoViewBoundaryPadding();
            mGlPhotoView.setScrollBarMaxHeight(mGlPhotoView.getThumbScroller(), mHeightSpace/2);
        }
    }

    private void setPhotoViewBoundaryPadding() {
        GlPos2D clipPos = new GlPos2D();
        float l,b,r,t;

        mGlConfig.getViewPos(clipPos, new GlPos(0, mHeightSpace/2+mTitleRect.mTop, -getDistance()-1), GlConfig.CRIT_LEFT_TOP);

        // The bottom padding is 27 percent of the view height and the top is the action bar
        // height.
        b=(float)(mHeight*0.27000001072883606);

        t = getActionBarHeight();

        r = 0;
        l = 0;

        mGlPhotoView.mLBoundaryEffect.setPadding(l, r, t, b);
        mGlPhotoView.mRBoundaryEffect.setPadding(l, r, t, b);
    }

    private void setBoundaryAnimRange(float from, float to) {
        if (mUseBounce) {
            mBounceAnim.setRange(from, to);
        } else {
            mFlingAnim.setRange(from, to);
        }

        // Clamps the scroll when the range shrinks; a scroll of 500 with a new end of 300 becomes
        // 300.
        if (mThumbCtrl.mScroll > to) {
            mThumbCtrl.setScroll(to);
        }
    }

    protected float getDistance() {
        return DISTANCE;
    }

    /**
     * Pinch gestures are ignored.
     */
    public void onScale(ScaleGestureDetector detector) {
    }
}
