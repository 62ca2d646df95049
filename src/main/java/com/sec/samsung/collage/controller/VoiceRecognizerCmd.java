/*
 * Connects a barge-in speech recognizer to viewer observers. The constructor creates the
 * observable wrapper and registers its listener only when the voice feature flag is on. execute
 * acts only if SCAM is enabled and voice control is switched on; it then applies an INIT, ENABLE,
 * DISABLE or DESTROY request, with ENABLE and DISABLE adding or removing the Observer given as the
 * third body element. Recognized command numbers become viewer events sent to every registered
 * observer, or a START_CAMERA notification.
 */
package com.sec.samsung.collage.controller;

import android.app.Activity;
import android.provider.Settings;

import com.sec.android.app.IWSpeechRecognizer.BargeInRecognizer;
import com.sec.android.app.IWSpeechRecognizer.IWSpeechRecognizerListener;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.core.Event;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.view.ViewObservable;

import java.util.Observer;

import org.puremvc.java.interfaces.ICommand;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class VoiceRecognizerCmd extends SimpleCommand implements ICommand {

    /**
     * Created for every instance, but given a listener only when voice commands are enabled.
     */
    private final BargeInRecognizer mBargeInRecognizer = new BargeInRecognizer();

    private static final String KEY_VOICE_INPUT_CONTROL = "voice_input_control";
    private static final String VOICEINPUTCONTROL_GALLERY = "voice_input_control_gallery";

    private static final int BARGEIN_GALLERY_COMMAND_TYPE = 8;
    public static enum VoiceRecognizerCmdType {
        INIT,
        ENABLE,
        DISABLE,
        DESTROY;
    }

    private Activity mActivity;

    public VoiceRecognizerCmd() {
        if (GalleryFeature.mUseVoiceCmd) {
            mVoiceRecognizer = new VoiceRecognizer();
            mBargeInRecognizer.InitBargeInRecognizer(mVoiceRecognizer.mIWSpeechRecognizerListener);
        }
    }

    @Override
    public void execute(INotification noti) {
        Object[] params = (Object[]) noti.getBody();
        VoiceRecognizerCmdType cmdType = (VoiceRecognizerCmdType) params[0];
        // Kept for the listener, which uses the activity from the most recent execute.
        mActivity = (Activity) params[1];
        if (GalleryFeature.isSCAMEnabled()) {
            // isVoiceEnabled also checks mUseVoiceCmd, so mVoiceRecognizer is non-null whenever it
            // is used here.
            if (isVoiceEnabled(mActivity)) {
                if (cmdType == VoiceRecognizerCmdType.INIT) {
                    mVoiceRecognizer.init();
                } else if (cmdType == VoiceRecognizerCmdType.ENABLE) {
                    mVoiceRecognizer.enable((Observer) params[2]);
                } else if (cmdType == VoiceRecognizerCmdType.DISABLE) {
                    mVoiceRecognizer.disable((Observer) params[2]);
                } else if (cmdType == VoiceRecognizerCmdType.DESTROY) {
                    mVoiceRecognizer.destroy();
                }
            }
        }
    }

    /**
     * True only when the feature flag is on and both system settings equal 1. An unset setting
     * reads as 0.
     */
    public static boolean isVoiceEnabled(Activity activity) {
        return (GalleryFeature.mUseVoiceCmd
                && (1 == Settings.System.getInt(activity.getContentResolver(), KEY_VOICE_INPUT_CONTROL, 0)
                        && 1 == Settings.System.getInt(activity.getContentResolver(), VOICEINPUTCONTROL_GALLERY, 0)));
    }

    /**
     * Observable holding the observers that receive voice events. Its listener is a field created
     * along with it, so the listener exists when the constructor hands it to the barge-in
     * recognizer.
     */
    private class VoiceRecognizer extends ViewObservable {
        private VoiceRecognizer() {}

        private void init() {

        }

        private void enable(Observer observer) {
            addObserver(observer);
        }

        private void disable(Observer observer) {
            removeObsever(observer);
        }

        private void destroy() {

        }

        private IWSpeechRecognizerListener mIWSpeechRecognizerListener = new IWSpeechRecognizerListener() {
            @Override
            public void onResults(String[] result) {
                // The text results are ignored. The command number comes from the barge-in
                // recognizer, and -1 means nothing matched.
                int cmdtype = mBargeInRecognizer.getIntBargeInResult();

                if (cmdtype != -1) {
                    // Map barge-in command types to viewer events
                    switch (cmdtype) {
                        case 1:
                            notifyObservers(Event.Builder.Create().setType(Event.EVENT_BUDDY_SHARING));
                            break;

                        case 2:
                            notifyObservers(Event.Builder.Create().setType(Event.EVENT_SHOW_NEXT_IMAGE));
                            break;

                        case 3:
                            notifyObservers(Event.Builder.Create().setType(Event.EVENT_SHOW_PREVIOUS_IMAGE));
                            break;

                        case 4:
                            notifyObservers(Event.Builder.Create().setType(Event.EVENT_PLAY_VIDEO));
                            break;

                        case 5:
                            notifyObservers(Event.Builder.Create().setType(Event.EVENT_START_SLIDESHOW));
                            break;

                        case 6:
                            notifyObservers(Event.Builder.Create().setType(Event.EVENT_STOP_SLIDESHOW));
                            break;

                        case 7:
                            // Starting the camera goes through the facade, which needs a
                            // GalleryActivity, so any other activity makes this a no-op.
                            if (mActivity instanceof GalleryActivity) {
                                GalleryFacade.getInstance((GalleryActivity) mActivity)
                                        .sendNotification("START_CAMERA", mActivity);
                            }
                            break;
                        // Type 8 and any number outside 1 to 8 produce no action.
                        case BARGEIN_GALLERY_COMMAND_TYPE:
                            break;
                    }
                }
            }
        };
    }

    /**
     * Field initializers run before the constructor body, so this null is overwritten when the
     * voice feature is on and otherwise stays null.
     */
    private VoiceRecognizer mVoiceRecognizer = null;
}
