/*
 * Gives callers one shared face tracking front end that delegates to a pluggable engine. The
 * single instance is built eagerly when the class loads, and its constructor may load an engine
 * implementation by class name through reflection. init, release and process each forward to that
 * engine, and when none was created they log an error and return -1 instead.
 */
package com.sec.android.secvision.face;

import android.util.Log;

/**
 * <p>
 * Provide for face view interface on each view or module.<br />
 * FaceTracker is a singleton holding a single engine instance.
 * </p>
 * 
 */

public class FaceTracker {
    private static final String TAG = "FaceTracker";
    private static final boolean DEBUG = true;
    /**
     * Created during class initialisation, so getInstance never returns null and needs no locking.
     */
    private static FaceTracker mTrackerInstance = new FaceTracker();
    private FaceTrackerEngine mEngine;    
    private static final String FACE_TRACKER_ENGINE_DMC_HEADPOSE = "com.sec.android.secvision.face.HeadPoseEngine";

    /**
     * <p>
     * FaceTrackerEngine Interface<br />
     * implemented by each face tracker engine.
     * </p>
     */
    interface FaceTrackerEngine {
        /**
         * Engines implement this contract; the tracker passes every argument through unchanged and
         * returns the engine's result as is.
         */
        public int init(int maxface);
        public int release();               
        public int process(byte[] image, int width, int height, int format, int type, Face[] outface);
    };      

    private FaceTracker() {
        // The head pose engine is only loaded for the DMC_HS module; the module name here is empty.
        if("DMC_HS".equals("")) {
            try {
                // Loading by name means the engine class need not be present at build time; each
                // of the three caught failures is logged and leaves mEngine null.
                Class<?> EngineClass = Class.forName(FACE_TRACKER_ENGINE_DMC_HEADPOSE);
                mEngine = (FaceTrackerEngine)EngineClass.newInstance();
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "Class <" + FACE_TRACKER_ENGINE_DMC_HEADPOSE + "> cannot find");
                e.printStackTrace();
            } catch (InstantiationException e) {
            	Log.e(TAG, "Class <" + FACE_TRACKER_ENGINE_DMC_HEADPOSE + "> made fail instance");
                e.printStackTrace();
            } catch (IllegalAccessException e) {
            	Log.e(TAG, "Class <" + FACE_TRACKER_ENGINE_DMC_HEADPOSE + "> wrong access");
                e.printStackTrace();
            }
        } else {
            mEngine = null;  
        }
    }

    public static FaceTracker getInstance() {
        return mTrackerInstance;
    }

    public int init(int maxface) {
        int res;
        // -1 is the result reported to callers when no engine exists; release and process below
        // use the same value.
        if (mEngine == null) {
            Log.e(TAG, "Engine is null");
            res = -1;
        } else {
            res = mEngine.init(maxface);
        }
        return res;
    }

    public int release() {
        int res;
        if (mEngine == null) {
            Log.e(TAG, "Engine is null");
            res = -1;
        } else {
            res = mEngine.release();
        }
        return res;
    }

    public int process(byte[] image, int width, int height, int format, int type, Face[] outface) {
        int res;
        if (mEngine == null) {
            Log.e(TAG, "Engine is null");
            res = -1;
        } else {
            res = mEngine.process(image,width,height,format,type,outface);
        }
        return res;
    }
}
