/*
 * Stand-in for the vendor framework interface android.hardware.motion.MRListener, the receiver
 * of MotionRecognitionManager's motion events.
 */
package android.hardware.motion;

/** Receives recognised motions. */
public interface MRListener {
    void onMotionListener(MREvent event);
}
