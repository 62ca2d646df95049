/*
 * Stand-in for the SVI engine's whole-slide transition effects (the engine is a native OpenGL ES
 * slide renderer that can't be had): createAnimation(type) picks an effect of the engine's table
 * by number, setDirectionType the side it moves from. Started on a slide, it plays from what the
 * slide showed to its new content for its timing (SAAnimation); nothing is drawn here.
 */
package com.sec.android.sviengine.animation;

public class SATransitionAnimation extends SAAnimation {
    private final int mEffectType;
    private int mDirectionType;

    private SATransitionAnimation(int effectType) {
        mEffectType = effectType;
    }

    /** Null for a number that names no effect. */
    public static SATransitionAnimation createAnimation(int effectType) {
        if (effectType < 0) {
            return null;
        }
        return new SATransitionAnimation(effectType);
    }

    public void setDirectionType(int directionType) {
        mDirectionType = directionType;
    }

    @Override
    public String getName() {
        return "transition" + mEffectType;
    }
}
