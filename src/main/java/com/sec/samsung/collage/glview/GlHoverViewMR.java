/*
 * Shows a group of enlarged thumbnail previews over a hovered GL object, each framed by a
 * stretched nine-patch background. showHoverImages first clears whatever the previous call left on
 * the layer. It then lays images out in a grid for GlGridView layers, or stacks them at one spot
 * for other layers. Image views come from the OnGetViewListener, and positions are kept inside the
 * layer's bounds. mStartAni decides whether new objects are created and scaled in by a 400 ms
 * animation, or whether the thumbnails from an earlier grid show are reused in place. mThumbSet,
 * mAnim and the background objects are shared by the build and removal paths.
 */
package com.sec.samsung.collage.glview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.util.ResourceManager;
import com.sec.samsung.collage.util.DimensionUtil;

public class GlHoverViewMR {
    /**
     * Returned by getOrientation. Only the single-image path uses them, to pick its thresholds and
     * paddings.
     */
    final int SCREEN_HORIZONTAL = 0;
    final int SCREEN_VERTICAL = 1;
    /**
     * Thumbnails currently on the layer. A fresh array replaces it on each animated show, and the
     * grid path reuses it when mStartAni is false.
     */
    private GlThumbObject[] mThumbSet;
    private GlLayer mLayer = null;
    /**
     * Parallel to mThumbSet. Entry i animates thumbnail i. Set to null once the animations are
     * stopped in removeRectangles.
     */
    private GlTransAnimation mAnim[] = null;
    private final Context mContext;
    private DimensionUtil mDimensionUtil;
    private float mFullImageWidth = 0;
    private float mFullImageHeight = 0;
    /**
     * True (the default) creates new thumbnails and animates them in. False makes the grid path
     * reuse mThumbSet in a fixed 3x3 layout with no thumbnail animation, and places the background
     * directly.
     */
    private boolean mStartAni = true;
    private OnGetViewListener mOnGetViewListener;
    private boolean mIsVideo = false;
    float mScaledZ = 0;
    private GlObject.GlClickListener mOnClickListener = null;
    private GlObject.GlMoveListener mOnMoveListener = null;
    /**
     * Attached to every thumbnail only when the last thumbnail's animation ends, and only if the
     * layer is a GlGridView at that moment.
     */
    GlObject.GlHoverListener mListenerHover = null;    
    private GlThumbObject mAlbumHoveringBackground = null;
    /**
     * Inner frame size, meaning the image area without the border, from the most recent build.
     * Read back through the getters.
     */
    float mHoverWidth, mHoverHeight;
    private GlTransAnimation mBackgroundAnim = null;  

    /**
     * DimensionUtil supplies every size and padding the builders use. The layer is stored first
     * through setLayer.
     */
    public GlHoverViewMR(Context context, GlLayer parent, GlObject.GlHoverListener hoverListener) {
        setLayer(parent);
        mListenerHover = hoverListener;
        mContext = context;
        mDimensionUtil = DimensionUtil.getInstance(mContext);
    }

    public void setLayer(GlLayer layer) {
        setHoverPosition(layer);
    }

    /**
    * set GlClickListener to this Rectangle
    * @param listener
    */
    public void setOnClickListener(final GlObject.GlClickListener listener) {
        mOnClickListener = listener;
    }

    public void setOnMoveListener(final GlObject.GlMoveListener listener) {
        mOnMoveListener = listener;
    }

   /**
    * Show hover images on the object 
    * @param view object
    * @return true if it succeeded.
    */
   public boolean showHoverImages(GlObject view, int total, int hoverCount) {
        // Clearing first keeps the previous hover's background and animations from staying on the
        // layer under the new one.
        removeRectangles();

        // total and hoverCount are passed on unchanged. The grid path treats total as the number
        // of images to show.
        if(mLayer instanceof GlGridView)
            return createMultipleImageRectangles(view, total, hoverCount);
        else
            return createSingleImageRectangle(view, total, hoverCount);
    }
   
   public void deleteHoverImages() {
       removeRectangles();
   }

    /**
     * Remove Rectangle on the GlView
     */
    private synchronized void removeRectangles() {
       // With mStartAni false the thumbnails stay attached, because the grid path hides and
       // re-shows them instead of rebuilding them. The background is handled below and is always
       // removed, since each build creates a new one.
       if(mStartAni) {
           if(mThumbSet != null) {
               for(int i = 0; i < mThumbSet.length; ++i)
               {
                   if(mThumbSet[i] != null) {
                       mThumbSet[i].remove();
                   }
               }
           }

           if(mAnim != null) {
               for(int i = 0; i < mAnim.length; ++i)
               {
                   if(mAnim[i] != null) {
                       mAnim[i].stop();
                   }
               }
               mAnim = null;
           }
       }

       if(mAlbumHoveringBackground != null) {
           mAlbumHoveringBackground.remove();
       }
       if(mBackgroundAnim != null) {
           mBackgroundAnim.stop();
           mBackgroundAnim = null;
       }               
    }         
        
    /**
     * Builds up to a 3x3 grid of thumbnails inside one frame centred above the hovered view, then
     * adds the background frame behind them.
     */
    private boolean createMultipleImageRectangles(GlObject view, int count, int hoverIndex) {
        int row = 0;
        int column = 0;
        float frameRectWidth, frameRectHeight;

        float space_W = mDimensionUtil.getHoveringImageWidth();
        float space_H = mDimensionUtil.getHoveringImageHeight();

        // The border thickness is 5.5% of the hover height and is taken off both dimensions. The
        // 1% value later lowers the background. Example: space_H = 200 gives an 11-unit border, so
        // the frame is (space_W - 11) x 189.
        float tempFrameRectWidth = space_H * 0.055f;
        float tempFrameRectHeight = space_H * 0.01f;
        frameRectWidth = space_W - tempFrameRectWidth;
        frameRectHeight = space_H - tempFrameRectWidth;           

        // These are set before the null checks, so the getters report the new size even when this
        // method returns false.
        mHoverWidth = frameRectWidth;
        mHoverHeight = frameRectHeight;

        if(view == null || mLayer == null || mLayer.getGlRoot() == null)
        {
            return false;
        }

        float positionX = view.getX();
        float positionY = view.getY();
        float positionZ = view.getZ();        

        float width = 0.0f;
        float height = 0.0f;

        // Reuse mode always uses 3x3 cells. Otherwise the grid grows with the count, for example
        // count 5 gives 2 rows by 3 columns. A count of 0 falls to the default, but the loop below
        // then creates nothing.
        if(!mStartAni)    {
            row = 3;
            column = 3;
        } else {
            switch(count) {
                case 1:
                    row = 1;
                    column = 1;
                    break;
                case 2:
                    row = 1;
                    column = 2;
                    break;
                case 3:
                case 4:
                    row = 2;
                    column = 2;
                    break;
                case 5:
                case 6:
                    row = 2;
                    column = 3;
                    break;
                case 7:
                case 8:
                case 9:
                default:
                    row = 3;
                    column = 3;
                    break;
            }          
        }

        // Each cell gets an equal share of the frame. Example: a 300x200 frame with 2 rows and 3
        // columns gives 100x100 cells.
        width = (frameRectWidth/column);
        height = (frameRectHeight/row);

        float frameStartX = positionX;
        // The frame is centred horizontally on the view and vertically on the view's top edge. Y
        // grows upward here, as the top and bottom values below show. The thumbnails sit one unit
        // in front of the view.
        float frameStartY = positionY+(view.getHeight(false)/2);
        float frameStartZ = positionZ+1.0f;

        // The layer's coordinates are centred on 0. These are its half-extents minus the hover
        // padding, and the top bound also excludes the action bar.
        float fWidthSpace = mLayer.mWidthSpace/2 - mDimensionUtil.getHoveringAlbumImagePadding();
        float fLeftSpace = (-mLayer.mWidthSpace/2) + mDimensionUtil.getHoveringAlbumImagePadding();
        float fHeightSpace = mLayer.mHeightSpace/2 - mDimensionUtil.getHoveringAlbumImagePadding() - mDimensionUtil.getActionBarHeight();
        float fBottomSpace = (-mLayer.mHeightSpace/2) + mDimensionUtil.getHoveringAlbumImagePadding();

        float right = frameStartX + frameRectWidth/2;    //right
        float left = frameStartX - frameRectWidth/2;    //left
        float top = frameStartY + frameRectHeight/2;        //top
        float bottom = frameStartY - frameRectHeight/2;    //bottom

        // If the frame overflows both sides it is centred at 0. Otherwise it is shifted inward by
        // the overflow. Example: fWidthSpace 500 and right 540 moves the frame 40 units left.
        if(right > fWidthSpace && left < fLeftSpace) {
            frameStartX = 0;
        } else if(right > fWidthSpace) {
            frameStartX = frameStartX - (right - fWidthSpace);
        } else if(left < fLeftSpace) {
            frameStartX = frameStartX + (fLeftSpace - left);
        }

        if(top > fHeightSpace && bottom < fBottomSpace) {
            frameStartY = 0;
        } else if(top > fHeightSpace) {
            frameStartY = frameStartY - (top - fHeightSpace);
        } else if(bottom < fBottomSpace) {
            frameStartY = frameStartY + (fBottomSpace - bottom);
        }

        // Reuse mode hides every existing thumbnail and re-shows only the first count. It needs an
        // earlier animated show to have filled mThumbSet with at least count entries.
        if(mStartAni)    {
            mThumbSet = new GlThumbObject[count];
            mAnim = new GlTransAnimation[count];
        }
        else    {
            for(int k = 0; k < mThumbSet.length; k++)  {
                mThumbSet[k].setVisibility(false);
            }
        }

        for(int i = 0; i < count; i++) {

            GlThumbObject callDlg;
            if(mStartAni) {
                // Created at 1x1 and resized to the cell below.
                callDlg = new GlThumbObject(mLayer, 1, 1, GlBaseObject.GL_CANVAS_MIDDLE);
            } else {
                callDlg = mThumbSet[i];
                mThumbSet[i].setVisibility(true);
            }

            // The listener must be set before showing. Its second argument is always null here.
            callDlg.setView(mOnGetViewListener.onGetView(i, null));
            

            if(mStartAni) {
                // Starts invisible at scale 0 so the animation can grow it to full size.
                callDlg.setScale(0, 0);
            }
            callDlg.setClickListener(mOnClickListener);
            callDlg.setMoveListener(mOnMoveListener);
            // The index identifies which image a click or move refers to.
            callDlg.mIndex = i;
            callDlg.setZOrder(1);

            try {
                if(mStartAni) {
                if(mAnim == null)
                    return false;

                // Place thumbnails on a grid inside the hover frame
                float startX = frameStartX - frameRectWidth/2 + width/2 + (i%column)*width;
                // Column is i % column and row is i / column, counted downward from the frame's
                // top. Example: i = 4 with 3 columns lands in column 1 of row 1.
                float startY = frameStartY + frameRectHeight/2 - height/2 - (i/column)*height;
                float startZ = frameStartZ;
                // Start and end positions are equal, so the object stays in place and only the
                // scale set below changes.
                mAnim[i] = new GlTransAnimation(callDlg, startX, startX, startY, startY,
                        startZ, startZ, false);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            
            callDlg.setSize(width, height);
            callDlg.setTouchAnimEnable(true);

            if(mStartAni) {
                mAnim[i].setInterpolator(new GlInterpolatorSqr2());
                mAnim[i].setDuration(400);
                mAnim[i].setScale(1.0f, 1.0f);
                mAnim[i].setStartRatio(0.0f, true);

                callDlg.setAnimation(mAnim[i]);

                // Animation listeners
                if(i == count - 1) {
                    // Only the last thumbnail gets a listener, so hover listeners are attached
                    // once, when the final animation ends.
                    mAnim[i].setAnimationListener(new GlAnimationBase.GlAnimationListener() {
                        @Override
                        public void onAnimationStart(GlAnimationBase animation) {}
                        @Override
                        public void onAnimationRepeat(GlAnimationBase animation) {
                        }
                        @Override
                        public void onAnimationEnd(GlAnimationBase animation) {
                            if(mLayer == null || !(mLayer instanceof GlGridView))
                                return;
                            for(int j=0; j<mThumbSet.length; j++) {
                                mThumbSet[j].setHoverListener(mListenerHover);
                            }
                        }
                    });
                }

                if(mThumbSet != null)
                    mThumbSet[i] = callDlg;
            }
        }

        // Started only after every animation is configured, so the thumbnails grow together.
        if(mStartAni) {
            for(int i = 0; i < count; ++i) {
                if(mAnim[i] != null) {
                    mAnim[i].start();
                }
            }
        }

        // Adding the border back makes the background exactly space_W x space_H, which frames the
        // thumbnails.
        float backgroundWidth = frameRectWidth + tempFrameRectWidth;
        float backgroundHeight = frameRectHeight + tempFrameRectWidth;
        float backgroundStartX = positionX;
        float backgroundStartY = positionY;
        float backgroundStartZ = positionZ;

        float backgroundEndX = frameStartX;
        // The background sits 1% of the height lower and 0.1 behind the thumbnails so it stays
        // underneath them.
        float backgroundEndY = frameStartY - tempFrameRectHeight;
        float backgroundEndZ = frameStartZ - 0.1f;

        backgroundFrame(backgroundWidth, backgroundHeight, backgroundStartX, backgroundStartY, backgroundStartZ,
                backgroundEndX, backgroundEndY, backgroundEndZ);
        return true;
    }

/**
 * Creates a new background object each call, drawn from the hover_frame nine-patch at the frame's
 * size in window pixels. The start coordinates are not read here. The object animates or is placed
 * only at the end position.
 */
private void backgroundFrame(float width, float height,
        float startX, float startY, float startZ,
        float endX, float endY, float endZ) {
    mAlbumHoveringBackground  = new GlThumbObject(mLayer, 1, 1, GlBaseObject.GL_CANVAS_MIDDLE);
    float cur_width = mDimensionUtil.getWindowCoordinateValue(width);
    float cur_height = mDimensionUtil.getWindowCoordinateValue(height);
    
    // Sizes below one pixel round up to 1, while larger ones are truncated. For example 0.4
    // becomes 1 and 10.7 becomes 10.
    Bitmap img = getNinePatch(R.drawable.hover_frame, (int)(cur_width < 1f ? Math.ceil(cur_width) : cur_width), 
            (int)(cur_height < 1f ? Math.ceil(cur_height) : cur_height));
    GlImageView grLayer = new GlImageView(mContext); 
    grLayer.setImageBitmap(img);

    mAlbumHoveringBackground.setView(grLayer);
    
    if(mStartAni) {
        mAlbumHoveringBackground.setScale(0, 0);
    }
    
    mAlbumHoveringBackground.setSize(width, height);
    mAlbumHoveringBackground.setTouchAnimEnable(false);
    mAlbumHoveringBackground.mIndex = -1;
    mAlbumHoveringBackground.setZOrder(1);
    
    if(mStartAni) {
        // Moves forward one unit in Z to endZ while fading from transparent to opaque and growing
        // to full scale.
        mBackgroundAnim = new GlTransAnimation(mAlbumHoveringBackground, endX, endX, endY, endY,
                endZ-1, endZ, false);
        mBackgroundAnim.setScale(1.0f, 1.0f);
        mBackgroundAnim.setAlpha(0.0f,1.0f);
        mBackgroundAnim.setInterpolator(new GlInterpolatorSqr2());
        mBackgroundAnim.setStartRatio(0.0f, true);
        mBackgroundAnim.setDuration(400);
        mAlbumHoveringBackground.setAnimation(mBackgroundAnim);
        mBackgroundAnim.start();
    } else {
        mAlbumHoveringBackground.setPos(endX, endY, endZ);
    }    
}

    /**
     * Stretches the nine-patch resource to the requested size by drawing it onto a new ARGB_8888
     * bitmap.
     */
    private Bitmap getNinePatch(int resource, int width, int height){
        Resources resMgr = mContext.getResources();
        Bitmap bitmap = ResourceManager.getInstance().decodeResource(resMgr, resource);
        byte[] NinePatchChunk = bitmap.getNinePatchChunk();
        NinePatchDrawable dr = new NinePatchDrawable(bitmap , NinePatchChunk, new Rect(), null);

        // Bitmap.createBitmap rejects zero or negative sizes, so both dimensions are raised to at
        // least 1.
        width = Math.max(width, 1);
        height = Math.max(height, 1);
        dr.setBounds(0, 0, width, height);
        Bitmap output = Bitmap.createBitmap( width, height,
            Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        dr.draw(canvas);
        return output;
    }
   
    /**
     * Builds the hover for Parallel, Spiral and Photo layers. Every thumbnail gets the same
     * enlarged frame at the same position, and the background uses the values from the last
     * iteration.
     */
    private boolean createSingleImageRectangle(GlObject view, int total, int hoverIndex)     {
        if(view == null || mLayer == null || mLayer.getGlRoot() == null)
        {
            return false;
        }

        // On parallel layers a view whose getDim value is under 0.1 (vertical) or 0.6 (horizontal)
        // gets no hover.
        if(mLayer instanceof GlParallelView) {
            if(getOrientation() == SCREEN_VERTICAL) {
                if(view.getDim() < 0.1) {
                    return false;
                }
            } else {
                if(view.getDim() < 0.6) {
                    return false;
                }
            }
        } else if(mLayer instanceof GlPhotoView) {
            // On photo layers a thumbnail already at least twice the 3-column thumbnail width is
            // not enlarged further.
            if(view.getWidth(false) >= mDimensionUtil.getThumbnailViewThumbnailWidth(3) * 2) {
                return false;
            }
        }

        float width = 0.0f;
        float height = 0.0f;
        float frameRectWidth = 0;
        float frameRectHeight = 0;
        float positionX = view.getX();
        float positionY = view.getY();
        float positionZ = view.getZ();

        // Unlike the grid path, new objects and animations are created here whatever mStartAni is.
        mThumbSet = new GlThumbObject[total];
        mAnim = new GlTransAnimation[total];

        float frameLeft = 0; 
        float frameTop = 0;
        float frameStartZ = 0;

        float tempFrameRectWidth = 0;
        float tempFrameRectHeight = 0;
        
        for(int i = 0; i < total; i++) {
            GlThumbObject callDlg = new GlThumbObject(mLayer, 1, 1, GlBaseObject.GL_CANVAS_LARGE);
            callDlg.setView(mOnGetViewListener.onGetView(i, null));
            callDlg.setScale(0, 0);
            callDlg.setZOrder(1);

            // Photo mode uses the fixed hover size. Width and height are swapped when setImageRect
            // reported an image taller than it is wide.
            if(mLayer instanceof GlPhotoView) {
                //Set imageDlg size for Photo mode
                if(mFullImageWidth >= mFullImageHeight) {
                    width = mDimensionUtil.getHoveringImageWidth();
                    height = mDimensionUtil.getHoveringImageHeight();
                } else {
                    width = mDimensionUtil.getHoveringImageHeight();
                    height = mDimensionUtil.getHoveringImageWidth();
                }
            } else {
                // Other layers scale the view's own size, 1.8x for parallel and 2x for spiral. Any
                // other layer type keeps ratio 0 and gets a zero size.
                float ratio = 0.0f;

                //for Spiral, Parallel
                if(mLayer instanceof GlParallelView ) {
                    ratio = 1.8f;
                } else if(mLayer instanceof GlSpiralView ) {
                    ratio = 2.0f;
                }
                if(mFullImageWidth >= mFullImageHeight) {
                    width = view.getWidth(false) * ratio;
                    height = view.getHeight(false) * ratio;
                } else {
                    width = view.getHeight(false) * ratio;
                    height = view.getWidth(false) * ratio;
                }
            }

            // The border is thinner for portrait frames. Example: a portrait height of 400 gives a
            // 15.2 border and a 1.2 background offset, while a landscape height of 400 gives 22
            // and 4.
            if(width > height) {
                //Landscape image
                tempFrameRectWidth = height * 0.055f;
                tempFrameRectHeight = height * 0.01f;
            } else {
                //Portrait image
                tempFrameRectWidth = height * 0.038f;
                tempFrameRectHeight = height * 0.003f;
            }
            frameRectWidth = width - tempFrameRectWidth;
            frameRectHeight = height - tempFrameRectWidth;

            mHoverWidth = frameRectWidth;
            mHoverHeight = frameRectHeight;
            callDlg.setSize(frameRectWidth, frameRectHeight);
            callDlg.setTouchAnimEnable(true);

            frameLeft = positionX;
            frameTop = positionY;
            frameStartZ = positionZ+2.0f;

            // Moving the centre up by half the size difference aligns the frame's bottom edge with
            // the view's bottom edge, so the frame grows upward from the view.
            frameTop = frameTop + (frameRectHeight - view.getHeight(false))/2;

            float fWidthSpace = mLayer.mWidthSpace/2;
            float fLeftSpace = -mLayer.mWidthSpace/2;
            // The top bound leaves out the action bar and the thumbnail top padding for the
            // current orientation.
            float fHeightSpace = mLayer.mHeightSpace/2 - mDimensionUtil.getActionBarHeight() - mDimensionUtil.getThumbnailViewTopPadding(getOrientation());
            float fBottomSpace = -mLayer.mHeightSpace/2;

            float right = frameLeft + frameRectWidth/2;        // right
            float left = frameLeft - frameRectWidth/2;            // left
            float top = frameTop + frameRectHeight/2;        // top
            float bottom = frameTop - frameRectHeight/2;    // bottom

            // Handle hovering depth and bounds for SpiralView
            if(mLayer instanceof GlSpiralView) {
                // Spiral layers put the hover at a depth taken from the layer's distance, and add
                // the top padding back to the top bound.
                float distance = ((GlSpiralView) mLayer).getDistance();
                frameStartZ = 1.0f - distance;

                fHeightSpace += mDimensionUtil.getThumbnailViewTopPadding(getOrientation());
            } else if(mLayer instanceof GlPhotoView) {
                // Adjust paddings
                fWidthSpace -= mDimensionUtil.getThumbnailViewRightPadding(((GlPhotoView) mLayer).getThumbnailViewMode());
                fLeftSpace += mDimensionUtil.getThumbnailViewLeftPadding(((GlPhotoView) mLayer).getThumbnailViewMode());               
            }

            // Handle hovering position
            if(right > fWidthSpace) {
                frameLeft = frameLeft - (right - fWidthSpace);
            } else if(left < fLeftSpace) {
                frameLeft = frameLeft + (fLeftSpace - left);
            }

            if(top > fHeightSpace) {
                frameTop = frameTop - (top - fHeightSpace);
            } else if(bottom < fBottomSpace) {
                frameTop = frameTop + (fBottomSpace - bottom);
            }

            try {
                if(mAnim == null) return false;
                // The position stays fixed, so only the scale animates, from 0 up to 1.
                mAnim[i] = new GlTransAnimation(callDlg, frameLeft, frameLeft, frameTop, frameTop,
                        frameStartZ, frameStartZ, false);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            mAnim[i].setInterpolator(new GlInterpolatorSqr2());
            mAnim[i].setDuration(400);
            mAnim[i].setScale(1.0f, 1.0f);

            callDlg.setAnimation(mAnim[i]);

            // Animation listeners
            if(i == total - 1) {
                mAnim[i].setAnimationListener(new GlAnimationBase.GlAnimationListener() {
                    @Override
                    public void onAnimationStart(GlAnimationBase animation) {}
                    @Override
                    public void onAnimationRepeat(GlAnimationBase animation) {
                    }
                    @Override
                    public void onAnimationEnd(GlAnimationBase animation) {
                        if(mLayer == null || !(mLayer instanceof GlGridView))
                            return;
                        for(int j=0; j<mThumbSet.length; j++) {
                            mThumbSet[j].setHoverListener(mListenerHover);
                        }
                    }
                });
            }

            if(mThumbSet != null)
                mThumbSet[i] = callDlg;
        }

        // Started after the loop so every thumbnail scales in together.
        for(int i = 0; i < total; ++i) {
            if(mAnim[i] != null) {
                mAnim[i].start();
            }
        }

        float backgroundWidth = frameRectWidth + tempFrameRectWidth;
        float backgroundHeight = frameRectHeight + tempFrameRectWidth;
        float backgroundStartX = positionX;
        float backgroundStartY = positionY;
        float backgroundStartZ = positionZ;

        float backgroundEndX = frameLeft;
        float backgroundEndY = frameTop - tempFrameRectHeight;
        float backgroundEndZ = frameStartZ - 0.1f;

        backgroundFrame(backgroundWidth, backgroundHeight, backgroundStartX, backgroundStartY, backgroundStartZ,
                backgroundEndX, backgroundEndY, backgroundEndZ);
        return true;
    }

    /**
    * Set OnGetViewListener to this GlHoverView
    * @param l
    */
    public void setOnGetViewListener(OnGetViewListener l) {
        mOnGetViewListener = l;
    }

    public interface OnGetViewListener {
        /**
         * Returns the view to show for the given hover image index.
         * @param index
         */
        GlView onGetView(int index, final GlView _view);
    }

    private int getOrientation() {
        // Equal width and height count as vertical.
        return (mLayer.getWidth() > mLayer.getHeight())?
                SCREEN_HORIZONTAL : SCREEN_VERTICAL;
    }

    private void setHoverPosition(GlLayer layer) {
        mLayer = layer;
    }

    /**
     * Stores the full image size that the single-image path uses to orient its frame. Returns true
     * when the image is not wider than tall, so a square image also returns true.
     */
    public boolean setImageRect(float width, float height) {
        mFullImageWidth = width;
        mFullImageHeight = height;

        return !(mFullImageWidth > mFullImageHeight);
    }

    /**
     * Set it to false only after an animated grid show, because reuse mode expects mThumbSet to be
     * filled already.
     */
    public void setStartAni(boolean ani) {
        mStartAni = ani;
    }

    public void setIsVideo(boolean video) {
        mIsVideo = video;
    }    
    
    /**
     * Inner frame width from the last build, set even when the grid path returned false.
     */
    public float getHoverWidth() {
        return   mHoverWidth;
    }
    
    public float getHoverHeight() {
        return   mHoverHeight;
    }
}
