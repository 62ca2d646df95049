/*
 * Stand-in for the SVI engine's animation group (the engine is a native OpenGL ES slide renderer
 * that can't be had): key-frame animations played together on one slide, within the set's own
 * timing (SAAnimation); a set with no duration of its own lasts as long as its longest member.
 */
package com.sec.android.sviengine.animation;

import java.util.ArrayList;
import java.util.List;

public class SAAnimationSet extends SAAnimation {
    private final List<SAKeyFrameAnimation> mAnimations = new ArrayList<SAKeyFrameAnimation>();
    private int mSetInterpolator;

    public SAAnimationSet() {
    }

    public SAAnimationSet(int duration, int repeatCount, boolean autoReverse, int offset) {
        super(duration, repeatCount, autoReverse, offset);
    }

    public void addAnimation(SAKeyFrameAnimation animation) {
        mAnimations.add(animation);
    }

    /** The interpolator the set applies over its members' own. */
    public void setAnimationSetInterpolator(int interpolator) {
        mSetInterpolator = interpolator;
    }

    @Override
    protected int getDuration() {
        int duration = super.getDuration();
        if (duration > 0) {
            return duration;
        }
        for (SAKeyFrameAnimation animation : mAnimations) {
            duration = Math.max(duration,
                    animation.getOffset() + animation.getCycleTime() * animation.getCycleCount());
        }
        return duration;
    }

    @Override
    public String getName() {
        return "animationSet";
    }
}
