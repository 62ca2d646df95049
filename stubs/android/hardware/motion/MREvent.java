/*
 * Stand-in for the vendor framework class android.hardware.motion.MREvent, one motion that
 * MotionRecognitionManager recognised.
 */
package android.hardware.motion;

/** A recognised motion, by its motion code. */
public class MREvent {
    private final int mMotion;

    public MREvent(int motion) {
        mMotion = motion;
    }

    public int getMotion() {
        return mMotion;
    }
}
