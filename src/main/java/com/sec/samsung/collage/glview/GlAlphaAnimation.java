/*
 * Fades alpha linearly from a start value to an end value as the animation ratio advances, applied
 * either to one object or to the first mCount objects of an array.
 */
package com.sec.samsung.collage.glview;

public class GlAlphaAnimation extends GlAnimationBase
{
    private GlObject mObject;
    private GlObject[] mObjectSet;
    private int mCount;
    private float mFromA;
    private float mToA;
    private float mCurrentA;
    
    public GlAlphaAnimation()
    {
        mObject = null;
        mFromA = 0;
        mToA = 0;
        mCount = 0;
    }
    
    public GlAlphaAnimation(GlObject object, float fromA, float toA)
    {
        mObject = object;
        mFromA = fromA;
        mToA = toA;
        mCount = 0;
    }
    
    public void setParam(float fromA, float toA)
    {
        mFromA = fromA;
        mToA = toA;
        mCount = 0;
    }
    
    public void setParam(GlObject[] objectSet, int count, float fromA, float toA)
    {
        mObjectSet = objectSet;
        mFromA = fromA;
        mToA = toA;
        mCount = count;
    }
    
    @Override
    protected void applyTransform(float valueRatio)
    {
        // For example fading from 1 to 0 at ratio 0.5 gives 0.5.
        mCurrentA = mFromA + (mToA - mFromA) * valueRatio;
        
        // A single object takes precedence; setParam with an array does not clear mObject, so the
        // array is used only when no single object was given.
        if(mObject != null)
        {
            mObject.setAlpha(mCurrentA);
        }
        else if(mObjectSet != null)
        {
            // mCount bounds the loop, so a count of 0 changes nothing.
            for(int i = 0; i < mCount; ++i)
            {
                mObjectSet[i].setAlpha(mCurrentA);
            }
        }
    }
}
