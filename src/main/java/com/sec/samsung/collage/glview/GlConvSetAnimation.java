/*
 * Drives a transition between two layouts by taking snapshots. setSrc records where each source
 * item sits, and setDst snapshots every destination object's final state and picks its start.
 * applyTransform then interpolates all of them for a ratio t. The calls must run in the order
 * setSrc, setDst, start, because setDst reads the snapshots and estimator that setSrc left.
 * Snapshots are copies taken at set time, so moving the source objects afterwards changes nothing.
 * Stop and cancel both snap every object to its end state and unregister from the root, but only
 * stop tells the listener.
 */
package com.sec.samsung.collage.glview;

import android.content.Context;
import android.util.SparseArray;

import com.sec.android.app.collage.R;

/**
 * Converts one set of objects into another: each destination object moves from where the source
 * set showed the same item index (a source object of that index, else the source estimator's
 * object for it) to where it is now, with its alpha, scale and rotation, over the configured
 * convert-set time. An item the source did not show keeps its place. The done listener is told at
 * the end (or on stop).
 */
public class GlConvSetAnimation extends GlAnimationBase {
    public interface OnAnimationDoneListener {
        void onAnimationDone();
    }

    /**
     * Supplies, for an item index the source set had no object for, an object standing where that
     * item would be. Null means none, and the item then starts where it ends.
     */
    public interface OnObjectEstimaiton {
        GlObject onGetObject(int index);

        void saveState();
    }

    /** Where an object was: position, alpha, scale and rotation. */
    private static class State {
        float x, y, z, alpha, scaleX, scaleY, yaw, pitch, roll;

        State(GlObject obj) {
            x = obj.getX();
            y = obj.getY();
            z = obj.getZ();
            alpha = obj.getAlpha();
            scaleX = obj.getScaleX();
            scaleY = obj.getScaleY();
            yaw = obj.getYaw();
            pitch = obj.getPitch();
            roll = obj.getRoll();
        }
    }

    /**
     * Source snapshots keyed by item index. A repeated index keeps the last object's state,
     * because put replaces the earlier entry.
     */
    private final SparseArray<State> mSrcStates = new SparseArray<State>();
    private OnObjectEstimaiton mSrcEstimator;
    /**
     * Parallel arrays sized to the destination count. Only the first mDstCount entries are filled,
     * since null destinations are skipped and the rest are packed forward.
     */
    private GlObject[] mDst = new GlObject[0];
    private State[] mFrom = new State[0];
    private State[] mTo = new State[0];
    private int mDstCount;
    private boolean mShortestRotation = false;
    private OnAnimationDoneListener mDoneListener;

    public GlConvSetAnimation(Context context) {
        setDuration(context.getResources().getInteger(R.integer.glanimation_convset_time));
    }

    /** Notes where the source objects (count of them, with their item indexes) are now. */
    public void setSrc(GlObject[] objects, int[] indexes, OnObjectEstimaiton estimator, int count) {
        // Clearing first drops snapshots from an earlier conversion, so their indexes cannot serve
        // as starts.
        mSrcStates.clear();
        mSrcEstimator = estimator;
        for (int i = 0; i < count; i++) {
            // objects and indexes must hold at least count entries. Null objects are left out, so
            // their indexes fall back to the estimator.
            if (objects[i] != null) mSrcStates.put(indexes[i], new State(objects[i]));
        }
    }

    /** The destination objects, in their final places, and where each starts from. */
    public void setDst(GlObject[] objects, int[] indexes, OnObjectEstimaiton estimator, int count) {
        mDst = new GlObject[count];
        mFrom = new State[count];
        mTo = new State[count];
        mDstCount = 0;
        for (int i = 0; i < count; i++) {
            GlObject obj = objects[i];
            if (obj == null) continue;
            // The start is chosen in this order: the source snapshot of the same index, else a
            // snapshot of the estimator object that setSrc stored, else the end state itself.
            State from = mSrcStates.get(indexes[i]);
            if (from == null && mSrcEstimator != null) {
                GlObject estimated = mSrcEstimator.onGetObject(indexes[i]);
                if (estimated != null) from = new State(estimated);
            }
            State to = new State(obj);
            mDst[mDstCount] = obj;
            // Example: index 7 shown at x 100 in the source and now at x 300 moves from 100 to
            // 300. Index 9, absent from the source and not estimated, gets from equal to to and
            // holds x 300 throughout.
            mFrom[mDstCount] = from != null ? from : to;
            mTo[mDstCount] = to;
            mDstCount++;
        }
    }

    public void setAnimationDoneListener(OnAnimationDoneListener listener) {
        mDoneListener = listener;
    }

    /** Turns each rotation the short way round (at most 180 degrees). */
    public void findShortestRotationPath() {
        mShortestRotation = true;
    }

    /** Places the objects at their start and runs on the root of the first of them. */
    @Override
    public void start() {
        for (int i = 0; i < mDstCount; i++) {
            if (mRootView == null && mDst[i].mGlRoot != null) {
                mDst[i].mGlRoot.setAnimation(this);
            }
        }
        // Placing the objects at t = 0 before the base start makes the first drawn frame show the
        // start states, not the final layout the objects were already given.
        applyTransform(0.0f);
        super.start();
    }

    /**
     * Java's % keeps the sign of delta, so the two checks fold any result into -180..180. Example:
     * from 350 to 10 gives delta -340, folded to 20. At t = 0.5 the angle is 360 and at t = 1 it
     * is 370, which points the same way as 10. Without the flag the object sweeps back through
     * -340.
     */
    private float angle(float from, float to, float t) {
        float delta = to - from;
        if (mShortestRotation) {
            delta = delta % 360.0f;
            if (delta > 180.0f) delta -= 360.0f;
            if (delta < -180.0f) delta += 360.0f;
        }
        return from + delta * t;
    }

    /**
     * t = 0 gives from and t = 1 gives to; values outside 0..1 extrapolate.
     */
    private static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }

    @Override
    protected void applyTransform(float t) {
        // Every property is set on each frame, including ones whose from and to match, so the
        // objects follow the snapshots rather than any change made to them after setDst.
        for (int i = 0; i < mDstCount; i++) {
            GlObject obj = mDst[i];
            State from = mFrom[i];
            State to = mTo[i];
            obj.setPos(lerp(from.x, to.x, t), lerp(from.y, to.y, t), lerp(from.z, to.z, t));
            obj.setAlpha(lerp(from.alpha, to.alpha, t));
            obj.setScale(lerp(from.scaleX, to.scaleX, t), lerp(from.scaleY, to.scaleY, t));
            obj.setYaw(angle(from.yaw, to.yaw, t));
            obj.setPitch(angle(from.pitch, to.pitch, t));
            obj.setRoll(angle(from.roll, to.roll, t));
        }
    }

    @Override
    protected void onStop() {
        // Whatever the ratio reached, the objects end in their places.
        applyTransform(1.0f);
        if (mRootView != null) mRootView.removeAnimation(this);
        if (mDoneListener != null) mDoneListener.onAnimationDone();
    }

    @Override
    protected void onCancel() {
        // Same end placement and unregistering as onStop, but the done listener is not told.
        applyTransform(1.0f);
        if (mRootView != null) mRootView.removeAnimation(this);
    }
}
