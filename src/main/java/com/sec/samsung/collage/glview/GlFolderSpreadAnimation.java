/*
 * Spreads the visible thumbnails out of a folder object. Each thumbnail in the scroller's visible
 * range starts at the folder's position, at half its size and with a random tilt, and its default
 * transform animation carries it to its own position over 400 ms. startAnimation then registers
 * this animation with the root view and starts it. When it stops or is cancelled, onStop stops
 * every thumbnail's transform animation and unregisters it, so startAnimation must run first to
 * set mRoot and mThumbSet.
 */
package com.sec.samsung.collage.glview;

import java.util.Random;

public class GlFolderSpreadAnimation extends GlAnimationBase
{
    private static final int DURATION = 400;
    private GlRootView mRoot;
    private GlThumbObject[] mThumbSet;
    private GlBaseObject mFolderObj;
    private Random mRan = new Random(); 

    public void startAnimation( GlRootView root, GlThumbObject[] thumbSet, GlScroller scroller, GlBaseObject folderObj)
    {
        mRoot = root;
        mThumbSet = thumbSet;
        mFolderObj = folderObj;
        
        try {
            float sx = mFolderObj.getX();
            float sy = mFolderObj.getY();
            float sz = mFolderObj.getZ();
            int roll;
            
            for (int i = 0; i < scroller.mItemVisibleCnt; i++) {
                // The scroller may report more visible items than the array holds, so the loop
                // stops at the array's end.
                if (mThumbSet.length <= i) break;
                GlThumbObject thumbObj = mThumbSet[i];
                // Thumbnails whose index is past the item count or outside the visible range keep
                // their state and are not animated.
                if (thumbObj.mIndex >= scroller.mItemCount
                    || thumbObj.mIndex < scroller.mVisibleFirst
                    || thumbObj.mIndex > scroller.mVisibleLast) continue;
                thumbObj.setSourcePos( sx, sy, sz );
                // This must run before setPos replaces the current position with the folder's.
                thumbObj.setPosAsTarget();
                thumbObj.setPos( sx, sy, sz );

                float dstW = thumbObj.getWidth(true);
                float dstH = thumbObj.getHeight(true);
                // The start size is half the current size, so a 200 x 100 thumbnail grows from 100
                // x 50.
                thumbObj.setSourceSize(dstW / 2, dstH / 2);
                thumbObj.setTargetSize(dstW, dstH);
                thumbObj.setDimEx(0.1f);
                thumbObj.setDimDuration(DURATION);
                thumbObj.undim();

                // nextInt() % 30 lies in -29..29. The next line pushes it 15 away from zero,
                // giving -44..-15 or 15..44, and zero maps to 15. For example, -7 becomes -22 and
                // 10 becomes 25.
                roll = mRan.nextInt() % 30;
                roll = ( ( roll < 0 ) ? ( roll - 15 ) : ( roll + 15 ) ) ;
                thumbObj.setSourceRoll(roll);
                thumbObj.setVisibility( true );

                thumbObj.startDefTransAnim( null, DURATION);
            }
            
            mRoot.setAnimation(this);
            setDuration(DURATION);
            start();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop()
    {
        // Every slot is stopped, not just the animated ones, and null entries are skipped.
        for (int i = 0; i < mThumbSet.length; i++) {
            if (mThumbSet[i] != null) {
                mThumbSet[i].getDefTransAnim().stop();
            }
        }
        mRoot.removeAnimation(this);
    }

    @Override
    protected void onCancel()
    {
        onStop();
    }

}
