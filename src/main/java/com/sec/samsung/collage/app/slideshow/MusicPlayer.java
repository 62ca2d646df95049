/*
 * Plays one slideshow soundtrack through a single MediaPlayer while cooperating with audio focus
 * and phone calls. The constructor sets up looping playback on the music stream and registers a
 * call-state listener. preparePlayWithUri loads a source before playMusic starts it. Shared flags
 * coordinate the listeners: a ringing or off-hook call pauses playback, a playMusic call during
 * that period only records a deferred start, and the return to idle performs it. An error releases
 * the player and nulls the field, after which the play, pause, stop and prepare methods skip it.
 */
package com.sec.samsung.collage.app.slideshow;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class MusicPlayer {

    private static final String TAG = "MusicPlayer";

    TelephonyManager mTelephonyManager;
    MediaPlayer mMediaPlayer;
    AudioManager mAudioManager;

    /**
     * Last call state seen; playMusic and the phone listener both refresh it.
     */
    private int mCallState = 0;
    /**
     * Set when a call rings or goes off-hook, cleared on return to idle; while set, playMusic
     * defers starting.
     */
    private boolean mIsOffHookOccured = false;
    /**
     * Marks a start deferred by playMusic during a call; the idle callback acts on it.
     */
    private boolean mIsMusicForcePaused = false;
    /**
     * True after a permanent focus loss; pauseMusic then keeps its focus request, and playMusic
     * starts at once even during a call.
     */
    private boolean mIsMusicAFCLoss = false;
    private boolean mIsMusicLoop = true;

    public MusicPlayer(Context context) {
	mMediaPlayer = new MediaPlayer();
	mAudioManager = (AudioManager) context
		.getSystemService(Context.AUDIO_SERVICE);
	mTelephonyManager = (TelephonyManager) context
		.getSystemService(Context.TELEPHONY_SERVICE);
	mTelephonyManager.listen(mPhoneStateListener,
		PhoneStateListener.LISTEN_CALL_STATE);
	try {
	    mMediaPlayer
		    .setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what,
				int extra) {
			    Log.e(TAG, "Error occurred while playing audio.");
			    // Nulling the field makes the other methods skip the released player; returning
			    // true marks the error handled, so no completion callback follows.
			    mp.stop();
			    mp.release();
			    mMediaPlayer = null;
			    return true;
			}
		    });
	    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	    mMediaPlayer.setLooping(mIsMusicLoop);
	} catch (Exception e) {
	    Log.e(TAG, "Unable to play track " + e);
	    mMediaPlayer.release();
	    mMediaPlayer = null;
	}
    }

    public void playMusic() {

	if (mTelephonyManager != null) {
	    mCallState = mTelephonyManager.getCallState();

	    if (mMediaPlayer != null) {
		// Starts only when not already playing and no call is active; transient focus is requested
		// on each such attempt.
		if (mMediaPlayer.isPlaying() != true
			&& mCallState == TelephonyManager.CALL_STATE_IDLE) {
		    mAudioManager.requestAudioFocus(mAFChangeListener,
			    AudioManager.STREAM_MUSIC,
			    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

		    // after a call, playback is deferred until the call state returns to idle
		    if (mIsOffHookOccured == true && mIsMusicAFCLoss == false) {
			mIsMusicForcePaused = true;
		    } else {
			mMediaPlayer.start();
		    }
		}
	    }
	}
    }

    public void pauseMusic() {
	if (mMediaPlayer != null) {
	    if (mMediaPlayer.isPlaying()) {
		if (mIsMusicAFCLoss == false) {
		    mAudioManager.abandonAudioFocus(mAFChangeListener);
		}
		mMediaPlayer.pause();
	    }
	}
    }

    public void stopMusic() {
	if (mMediaPlayer != null) {
	    if (mMediaPlayer.isPlaying()) {
		mAudioManager.abandonAudioFocus(mAFChangeListener);
		mMediaPlayer.stop();

	    }
	}
    }

    /**
     * Returns false only when no player exists, telling callers that no music is loaded.
     */
    public boolean togglePlay() {
	boolean hasMusicEntry = false;
	if (mMediaPlayer != null) {
	    if (mMediaPlayer.isPlaying()) {
		pauseMusic();
	    } else {
		playMusic();
	    }
	    hasMusicEntry = true;
	}
	return hasMusicEntry;
    }

    /**
     * After this, playMusic returns early because the telephony manager is null.
     */
    public void destroy() {

	if (mMediaPlayer != null) {
	    mAudioManager.abandonAudioFocus(mAFChangeListener);
	    mMediaPlayer.stop();
	    mMediaPlayer.release();
	    mMediaPlayer = null;
	}
	if (mAFChangeListener != null) {
	    mAFChangeListener = null;
	}

	if (mTelephonyManager != null) {
	    mTelephonyManager.listen(mPhoneStateListener,
		    PhoneStateListener.LISTEN_NONE);
	    mTelephonyManager = null;
	}

	if (mPhoneStateListener != null) {
	    mPhoneStateListener = null;
	}
    }

    AudioManager.OnAudioFocusChangeListener mAFChangeListener = new AudioManager.OnAudioFocusChangeListener() {
	@Override
	public void onAudioFocusChange(int focusChange) {
	    switch (focusChange) {
		case AudioManager.AUDIOFOCUS_LOSS:
		    mIsMusicAFCLoss = true;
		    // The flag is set before pausing, so pauseMusic keeps the focus request and a later
		    // AUDIOFOCUS_GAIN can resume play.
		    pauseMusic();
		    break;
	        case AudioManager.AUDIOFOCUS_GAIN:
		    // Plays before clearing the flag, so playMusic still sees the loss flag and starts at
		    // once even if a call set the off-hook flag.
		    playMusic();
		    mIsMusicAFCLoss = false;
		    break;
	    }

	}
    };

    PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
	    switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
		    Log.d(TAG, "play music at call end");
		    // Performs the start that playMusic deferred during the call.
		    if (mIsMusicForcePaused == true) {
			mMediaPlayer.start();
			mIsMusicForcePaused = false;
		    }
		    mIsOffHookOccured = false;
		    break;
		case TelephonyManager.CALL_STATE_RINGING:
		    Log.d(TAG, "stop music at ringing");
		    pauseMusic();
		    mIsOffHookOccured = true;
		    break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
		    Log.d(TAG, "music don't start during call");
		    pauseMusic();
		    mIsOffHookOccured = true;
		    break;
		default:
		    break;
	    }
	    mCallState = state;
	}
    };

    /**
     * Scans every audio row in order and returns column 0 of the first row whose title equals
     * plname; returns -1 when none matches or plname is null.
     */
    public long getPlidwithPlname(Context context, String plname) {
	long thisId = -1;

	ContentResolver resolver = context.getContentResolver();

	Cursor cursor = resolver.query(
		MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
		null, null);
	if (cursor != null && cursor.moveToFirst()) {
	    int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
	    do {
		String thisTitle = cursor.getString(idColumn);
		if (plname != null && plname.equals(thisTitle)) {
		    thisId = cursor.getLong(0);
		    break;
		}

	    } while (cursor.moveToNext());
	}
	if (cursor != null) {
	    cursor.close();
	}
	return thisId;
    }

    /**
     * The id is appended unchanged, including -1 from a failed title lookup.
     */
    public Uri getPlaylistUris(long l) {
	return ContentUris.withAppendedId(
		MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, l);
    }

    public void setMusicLooping(boolean loop) {
	if (mMediaPlayer != null)
	    mMediaPlayer.setLooping(loop);
    }

    public void preparePlayWithUri(final Context context,
	    final String musicSet) {
	if (mMediaPlayer != null) {

	    if (mMediaPlayer.isPlaying()) {
		mMediaPlayer.stop();
	    }

	    // reset returns the player to its idle state so setDataSource can be called again.
	    mMediaPlayer.reset();

	}
	Log.d(TAG, "music source string : ");
	Uri musicUri = null;
	// Strings containing a content or resource scheme are parsed directly, as bundled track URIs
	// are; any other string, including "none", goes through the title lookup.
	if ((musicSet.contains("content://") || musicSet
		.contains("android.resource://"))
		&& !(musicSet.equals("none") || musicSet.equals(""))) {
	    musicUri = Uri.parse(musicSet);
	} else {
	    // otherwise the string is treated as a track title in the media store
	    long sourcePlid = getPlidwithPlname(context, musicSet);
	    musicUri = getPlaylistUris(sourcePlid);
	}

	try {
	    if (mMediaPlayer != null) {
		mMediaPlayer.setDataSource(context, musicUri);
		mMediaPlayer.prepare();
	    }

	} catch (Exception e) {
	    // Any failure to load releases and drops the player; no later call creates a new one.
	    Log.e(TAG, "preparePlayWithUri: Unable to play track " + e);
	    if (mMediaPlayer != null) {
		mMediaPlayer.release();
	    }
	    mMediaPlayer = null;
	}
    }

    /**
     * Returns true only when the parameter reported by the audio manager equals the fixed string
     * compared here.
     */
    public boolean isAudioPathEarjack() {
	String mSoundOutPath = mAudioManager.getParameters("audioParam;curDevice");
	return ("HPH".equals(mSoundOutPath));
    }
}
