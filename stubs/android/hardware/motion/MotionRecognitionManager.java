/*
 * Stand-in for the vendor framework service android.hardware.motion.MotionRecognitionManager
 * (system service "motion_recognition", motion gestures from the device's sensors). Android does
 * not serve it, so getSystemService gives null and the callers skip motion; an instance keeps
 * the listeners registered with it and the motion types they asked for.
 */
package android.hardware.motion;

import java.util.LinkedHashMap;
import java.util.Map;

/** Registry of the listeners that want motion events. */
public class MotionRecognitionManager {
    private final Map<MRListener, Integer> mListeners = new LinkedHashMap<MRListener, Integer>();

    /** Registers the listener for the motion types of the given type mask. */
    public synchronized void registerListenerEvent(MRListener listener, int motionTypes) {
        // Only records the listener and its mask; no MREvent ever reaches it here, unlike the
        // device's service.
        mListeners.put(listener, motionTypes);
    }

    public synchronized void unregisterListener(MRListener listener) {
        mListeners.remove(listener);
    }
}
