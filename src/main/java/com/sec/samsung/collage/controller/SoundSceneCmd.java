/*
 * Plays the audio embedded in a still image and offers static checks for such files. execute takes
 * a context and a SoundSceneCmdType; a start request toggles, stopping a running player or else
 * building a new MediaPlayer over the embedded audio bytes and starting it. Audio focus is
 * requested on start and given up on stop, completion or error. The static isPlayingState and
 * mEndTime expose playback state and the expected finish time to other code.
 */
package com.sec.samsung.collage.controller;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.data.LocalImage;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.secvision.sef.SEF;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.SelectionModeProxy;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.net.FileNameMap;
import java.net.URLConnection;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class SoundSceneCmd extends SimpleCommand{
    private static final String TAG = SoundSceneCmd.class.getSimpleName();

    public static enum SoundSceneCmdType{
        START_PLAY_SOUND,
        STOP_PLAY_SOUND,
    }
    private MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;
    private long mDuration = 0;
    private long mStartTime = 0;
    /**
     * Wall-clock time in milliseconds at which the current playback is expected to end, set in
     * startPlaying.
     */
    public static long mEndTime = 0;
    /**
     * Caller-supplied listener taken from the start request, run after focus is released when
     * playback completes.
     */
    private MediaPlayer.OnCompletionListener mAdditionalCompleteListener;
    public static boolean isPlayingState = false;

    private MediaPlayer.OnCompletionListener mOnCompleteListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            avandonAudioFocus();
            if (mAdditionalCompleteListener != null) {
                mAdditionalCompleteListener.onCompletion(mp);
            }
        }
    };
    private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            avandonAudioFocus();
            // Returning false leaves the error unhandled, so the platform then calls the
            // completion listener, which also forwards to the caller's listener.
            return false;
        }
    };

    @Override
    public void execute(INotification notification) {
        // With the feature off every request is ignored, stop requests included.
        if (!GalleryFeature.mUseSoundScene) {
            return;
        }

        // Body layout: context, command type, then for a start request the file path and an
        // optional completion listener.
        Object[] params = (Object[]) notification.getBody();
        Context context = (Context) params[0];
        SoundSceneCmdType cmdType = (SoundSceneCmdType) params[1];
        Log.d(TAG, "cmdType : " + cmdType);
        // Created once from the application context; requestAudioFocus and avandonAudioFocus rely
        // on it being set here before any playback.
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }

        if (cmdType == SoundSceneCmdType.START_PLAY_SOUND) {
            // A start request while audio is playing acts as a stop, so pressing play twice stops
            // the sound.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                stopPlaying();
            } else {
                String filePath = (String) params[2];
                mAdditionalCompleteListener = (MediaPlayer.OnCompletionListener) params[3];
                checkQdioAndPrepare(filePath);
                startPlaying();
            }
        } else if (cmdType == SoundSceneCmdType.STOP_PLAY_SOUND) {
            stopPlaying();
        }
    }

    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "onAudioFocusChanged : " + focusChange);
        }
    };

    /**
     * Returns true when SEF finds audio in the file; a thrown exception is printed and counts as
     * no audio.
     */
    public static boolean isSoundScene(String filePath) {
        if (!GalleryFeature.mUseSoundScene || filePath == null) {
            return false;
        }

        SEF.QdioJPEGData qdioData = null;
        try {
            qdioData = SEF.checkAudioInJPEG(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (qdioData == null) {
            return false;
        }
        return true;
    }

    /**
     * Decides from the file name alone through the JDK file name map: a path that maps to
     * image/gif returns true, and no file is opened.
     */
    public static boolean isCinePic(String filePath) {
        if (filePath != null) {
            FileNameMap filenameMap = URLConnection.getFileNameMap();
            String contentType = filenameMap.getContentTypeFor(filePath);
            if ("image/gif".equals(contentType))
                return true;
            else
                return false;
        } else {
            return false;
        }
    }

    /**
     * Opens the file to obtain a descriptor, then asks SEF for the offset and length of the first
     * embedded audio segment (index 0).
     */
    private void checkQdioAndPrepare(String filePath) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            FileDescriptor fd = fis.getFD();

            /* check SoundScene's start offset and length */
            SEF.QdioJPEGData qdioData = SEF.checkAudioInJPEG(filePath);
            if (qdioData == null) {
                // With no embedded audio, any existing player is released and no new one is made,
                // so startPlaying then does nothing.
                this.stopPlaying();
                return;
            }
            int start_offset = qdioData.getStartOffset(0);
            int length = qdioData.getLength(0);

            /* preparing for playing */
            if (mMediaPlayer != null)
                this.stopPlaying();
            Log.d(TAG, "make mp");
            mMediaPlayer = new MediaPlayer();
            // A data source is set only for a nonzero offset and length, reading length bytes
            // starting at start_offset within the file.
            if (mMediaPlayer != null && start_offset != 0 && length != 0) {
                Log.d("QURAM", "prepare mp");
                mMediaPlayer.setDataSource(fd, start_offset, length);
                mMediaPlayer.setVolume(1.0f, 1.0f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The platform lets the caller close the descriptor once setDataSource returns, so
            // closing the stream here leaves the player's source in place.
            Utils.closeSilently(fis);
        }
    }

    private void startPlaying() {

        try {
            if (mMediaPlayer != null) {
                Log.d(TAG, "start playing");
                // Focus is taken as a transient gain on the music stream before prepare and start.
                this.requestAudioFocus();
                mMediaPlayer.setOnCompletionListener(mOnCompleteListener);
                mMediaPlayer.setOnErrorListener(mOnErrorListener);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
                isPlayingState = true;

                // Example: a 3000 ms clip started at wall time 10000 gives mEndTime 13000.
                mDuration = mMediaPlayer.getDuration();
                mStartTime = System.currentTimeMillis();
                mEndTime = mDuration + mStartTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Releases focus, stops and releases the player, then clears it and isPlayingState; with no
     * player nothing happens.
     */
    private void stopPlaying() {
        if (mMediaPlayer != null) {
            Log.d(TAG, "stop playing");
            avandonAudioFocus();

            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;

            isPlayingState = false;
        }
    }

    private void requestAudioFocus() {
        mAudioManager.requestAudioFocus(mAudioFocusListener,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    private void avandonAudioFocus() {
        mAudioManager.abandonAudioFocus(mAudioFocusListener);
    }

    /**
     * Copies embedded audio from path_in into path_out through SEF; both files must already exist
     * and path_in must carry audio, otherwise it returns without change.
     */
    public static void copySoundDataToFile(String path_in, String path_out){
        if (!GalleryFeature.mUseSoundScene || path_in == null || path_out == null) {
            return;
        }

        if (!isSoundScene(path_in)) {
            return;
        }

        File file_in = new File(path_in);
        File file_out = new File(path_out);

        if (!file_in.exists() || !file_out.exists()) {
            return;
        }

        SEF.QdioJPEGData qdioData = null;

        try {
            qdioData = SEF.checkAudioInJPEG(path_in);
            if (qdioData != null){
                SEF.copyAdioInJPEGtoPNG(path_in, path_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when exactly one item is selected and it is a LocalImage with the sound-scene
     * attribute; context must be a GalleryActivity because of the cast.
     */
    public static boolean isASoundSceneFileSelected(Context context){
        SelectionModeProxy modeProxy = (SelectionModeProxy) GalleryFacade
                .getInstance((GalleryActivity) context)
                .retrieveProxy("SELECTION_MODE_PROXY");

        if (modeProxy.getNumberOfMarkedAsSelected() == 1) {
            MediaObject mediaObj = modeProxy.get(0);
            if ((mediaObj instanceof LocalImage)
                    && ((LocalImage) mediaObj).hasAttribute(MediaItem.ATTR_SOUND_SCENE)) {
                return true;
            }
        }
        return false;
    }

}
