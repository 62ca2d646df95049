/*
 * Stand-in for the vendor voice-command engine com.sec.android.app.IWSpeechRecognizer (the
 * always-listening "barge-in" keyword spotter of the firmware). No such engine exists off the
 * device, so no phrase is ever heard: the recognizer keeps its listener and its last result.
 */
package com.sec.android.app;

/** Outer type of the engine; only its nested types are used. */
public class IWSpeechRecognizer {

    /** Receives the phrases the engine heard. */
    public interface IWSpeechRecognizerListener {
        void onResults(String[] results);
    }

    /** Spots command phrases and tells its listener; the command id of the last one is kept. */
    public static class BargeInRecognizer {
        /** Command id of the last phrase heard; -1 while none was heard. */
        private int mLastCommand = -1;
        private IWSpeechRecognizerListener mListener;

        public void InitBargeInRecognizer(IWSpeechRecognizerListener listener) {
            mListener = listener;
            mLastCommand = -1;
        }

        public int getIntBargeInResult() {
            return mLastCommand;
        }
    }
}
