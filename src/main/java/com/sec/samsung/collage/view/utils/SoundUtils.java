/*
 * Plays short interface sound effects through one SoundPool held by a process-wide instance.
 * soundSet loads every clip and stores each pool id at the clip's index, and playSoundResource
 * plays by PLAY_ index, loading the set on first use.
 */
package com.sec.samsung.collage.view.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.provider.Settings;

import com.sec.android.app.collage.R;

public class SoundUtils {
	public static final int PLAY_CHOICE = 0;
	public static final int PLAY_SPREAD = 1;
	public static final int PLAY_TOGETHER = 2;
	public static final int PLAY_UP = 3;
	public static final int PLAY_SIP = 4;
	public static final int PLAY_TAP = 5;
	
	private Context mContext;
	
	private static SoundUtils mSoundUtils = null;
	private SoundPool mSoundPool = null;
	private int[] mSoundPoolId;
	private float mStreamVolume;
	private static final int MAX_SOUND_POOL = 10;
	private static final int MAX_VOLUME = 1;
	
	private int[] mCurSoundRes = null;
	/**
	 * Position i is played for PLAY_ constant i, so PLAY_SPREAD, PLAY_TOGETHER and PLAY_UP all
	 * play the same clip.
	 */
	private int[] mSoundResId = {
		R.raw.gallerychoice,
		R.raw.imagespread,
		R.raw.imagespread,
		R.raw.imagespread,
		R.raw.sip,
		R.raw.tap
	};
	
	private SoundUtils(Context context) {
		mSoundPoolId = new int[MAX_SOUND_POOL];
		mStreamVolume = MAX_VOLUME;
		mContext = context;
	}
	
	public static SoundUtils getInstance(Context context) {
		if (mSoundUtils == null) {
			mSoundUtils = new SoundUtils(context);
		}
		return mSoundUtils;
	}
	
	public static void releaseInstance() {
		mSoundUtils = null;
	}
	
	/**
	 * The argument is not read; any previous pool is released and the whole table is loaded.
	 */
	public void soundSet(int eSoundSet) {
		releaseSoundSet();

		mCurSoundRes = mSoundResId;
		
		mSoundPool = new SoundPool(mCurSoundRes.length, AudioManager.STREAM_SYSTEM, 0);
		
		for (int index=0; index < mCurSoundRes.length; index++) {
			mSoundPoolId[index] = mSoundPool.load(mContext, mCurSoundRes[index], 0);
		}
	}
	
	/**
	 * resId is a PLAY_ index into mSoundPoolId, not a raw resource id. Nothing plays while the
	 * system sound-effects setting is 0, and a failed setting lookup is only logged.
	 */
	public void playSoundResource(int resId) {
		try {
			if (Settings.System.getInt(mContext.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED) != 0) {
				if (mSoundPool == null)
					soundSet(0);
				mSoundPool.play(mSoundPoolId[resId], mStreamVolume, mStreamVolume, 0, 0, 1.0F);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void releaseSoundSet() {
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
	}
}
