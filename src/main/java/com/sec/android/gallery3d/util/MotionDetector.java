/*
 * Wraps the platform motion recognition service and registers one caller-supplied listener at a
 * time. It also keeps public fields for a base focus point, motion degrees, a call count, a
 * zoom-out start time and a state. Callers set the base point through
 * setDefaultMotionCenterPosition or updateFocusPoint, and unregisterMotionListener detaches the
 * stored listener.
 */
package com.sec.android.gallery3d.util;

import android.content.Context;
import android.hardware.motion.MREvent;
import android.hardware.motion.MRListener;
import android.hardware.motion.MotionRecognitionManager;
import android.util.Log;

public class MotionDetector {
    public static final int MOTION_MOVE_DEFAULT = 3;
    public final int MOTION_MOVE_MAX, MOTION_MOVE_MIN;
    public static interface MotionListener extends MRListener {
        public void onMotionListener(MREvent event);
    }
    private static final String TAG = "MotionDetector";
    private final MotionRecognitionManager mMotionSensorManager;
    private MRListener mListener;
    private Context mContext;
    public int mMotionDegreeX, mMotionDegreeY;
    public float mBaseX, mBaseY;
    public int mBaseTilt;

    public long mMotionCallCount;
    public static int STATE_NONE = 0;
    public static int STATE_MOVE = 1;
    public static int STATE_TILT = 2;
    public int mState = STATE_NONE;

    public long mZoomoutStart = 0;

    public MotionDetector(Context context) {
        MOTION_MOVE_MAX = 10;
        MOTION_MOVE_MIN = 1;
        mState = STATE_NONE;
        mZoomoutStart =0;
        mMotionCallCount = 0;
        mContext = context;
        mState = 0;
        // The manager comes from the system service named motion_recognition and is kept for the
        // object's lifetime; registering and unregistering both go through it.
        mMotionSensorManager = (MotionRecognitionManager)mContext.getSystemService("motion_recognition");
        mZoomoutStart = 0;
    }

    /**
     * Unlike updateFocusPoint, this also resets both degrees, the zoom-out start and the call
     * count to zero.
     */
    public void setDefaultMotionCenterPosition(float x, float y) {
        mBaseX = x;
        mBaseY = y;
        mMotionDegreeX = 0;
        mMotionDegreeY = 0;
        mZoomoutStart = 0;
        mMotionCallCount = 0;
    }

    public void registerMotionListener(MRListener listener) {
        if(null != listener) {
            Log.d(TAG, "registerMotionListener");
            // The listener is stored so that unregisterMotionListener can later pass the same
            // object to the manager; a null listener is ignored.
            mListener = listener;
            mMotionSensorManager.registerListenerEvent(mListener, 2);
        }
    }
    public void updateFocusPoint(float x, float y) {

        mBaseX = x;
        mBaseY = y;
    }
    public void unregisterMotionListener() {
        Log.d(TAG, "unregisterMotionListener");
        if(null != mListener) {
            mMotionSensorManager.unregisterListener(mListener);
            // Clearing the field makes a second call do nothing beyond logging.
            mListener = null;
        }
    }
}
