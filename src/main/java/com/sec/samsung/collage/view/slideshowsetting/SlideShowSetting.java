/*
 * Holds the slideshow preferences in a TreeMap keyed by the INDEX_* constants: effect, speed,
 * music URI, sort order, the set of added music and the selected tab. They are persisted in the
 * private SharedPreferences file SLIDE_SHOW_PREFS. load reads every key, with defaults, into a new
 * instance, and save writes all six back in one commit, so an instance must carry every index
 * before it is saved. Static helpers read or reset the music URI straight from preferences, and
 * addMusic turns the music picker's activity result into a new current and added URI.
 */
package com.sec.samsung.collage.view.slideshowsetting;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.sec.android.gallery3d.common.Utils;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

public class SlideShowSetting {
    private static final String TAG = SlideShowSetting.class.getSimpleName();

    /******************************************
     * setting index *
     ******************************************/
    private static final int INDEX_EFFECT = 1;
    public static final int INDEX_SPEED = 2;
    public static final int INDEX_MUSIC = 3;
    public static final int INDEX_SORT = 4;
    public static final int INDEX_MUSICS_ADDED = 5;
    public static final int INDEX_CURRENT_TAB = 6;
      
    /******************************************
     * sort mode *
     ******************************************/
    public static final int SORT_BY_OLDEST = 0;
    public static final int SORT_BY_NEWEST = 1;
    /******************************************
     * default values *
     ******************************************/
    public static final int DEFAULT_EFFECT = 1;
    public static final int DEFAULT_SPEED = 1;
    public static final int DEFAULT_SORT = SORT_BY_NEWEST;
    public static final int DEFAULT_TAB = 0;

    /******************************************
     * keys *
     ******************************************/
    private static final String KEY_EFFECT = "effect-mode";
    private static final String KEY_SPEED = "slideshow-speed";
    private static final String KEY_MUSIC = "music-uri";
    private static final String KEY_SORT = "sort";
    private static final String KEY_MUSICS_ADDED = "musics-added";
    private static final String KEY_CUURENT_TAB = "curr_tab";

    /******************************************
     * value for blank music option *
     ******************************************/
    public static final String MUSIC_NONE = "";
    
    /******************************************
     * File Name to store settings *
     ******************************************/
    public static final String SLIDE_SHOW_PREFS = "slideShowPrerences";

    /**
     * Values are Integer, String or Set<String> depending on the index. The typed getters cast and
     * unbox, so a missing index throws NullPointerException and a wrong type throws
     * ClassCastException.
     */
    private TreeMap<Integer, Object> mSetting = new TreeMap<Integer, Object>();

    public void addSetting(int index, Object object) {
        mSetting.put(Integer.valueOf(index), object);
    }

    public Object getSetting(int index) {
        // Returns null for an index that was never added.
        return mSetting.get(Integer.valueOf(index));
    }

    public int getEffect() {
        return ((Integer) mSetting.get(Integer.valueOf(INDEX_EFFECT))).intValue();
    }
 
    public int getSeletedTab() {
        return ((Integer) mSetting.get(Integer.valueOf(INDEX_CURRENT_TAB))).intValue();
    }

    public void setEffect(int index) {
        mSetting.put(Integer.valueOf(INDEX_EFFECT), Integer.valueOf(index));
    }

    public int getSpeed() {
        return ((Integer) mSetting.get(Integer.valueOf(INDEX_SPEED))).intValue();
    }
    
    public void setCuurentTab(int index) {
        mSetting.put(Integer.valueOf(INDEX_CURRENT_TAB), Integer.valueOf(index));
    }


    public String getMusicUri() {
        // A value equal to MUSIC_NONE means no music is selected.
        return ((String) mSetting.get(Integer.valueOf(INDEX_MUSIC)));
    }

    public void setMusicUri(String uri) {
        mSetting.put(Integer.valueOf(INDEX_MUSIC), uri);
    }

    @SuppressWarnings("unchecked")
    public Set<String> getMusicsAdded() {
        return (Set<String>) mSetting.get(Integer.valueOf(INDEX_MUSICS_ADDED));
    }

    public static SlideShowSetting load(Context context) {
        SlideShowSetting slideShowSetting = new SlideShowSetting();

        SharedPreferences sharedPrefs = context.getSharedPreferences(SLIDE_SHOW_PREFS, Context.MODE_PRIVATE);

        int effectIndex = sharedPrefs.getInt(KEY_EFFECT, DEFAULT_EFFECT);
        int speedIndex = sharedPrefs.getInt(KEY_SPEED, DEFAULT_SPEED);

        String musicUri = sharedPrefs.getString(KEY_MUSIC, MUSIC_NONE);
        // copy, the set returned by the preferences must not be modified
        Set<String> musicsAdded = new HashSet<String>(sharedPrefs.getStringSet(KEY_MUSICS_ADDED, new HashSet<String>()));

        int sortType = sharedPrefs.getInt(KEY_SORT, DEFAULT_SORT);
        int currentTab = sharedPrefs.getInt(KEY_CUURENT_TAB, DEFAULT_TAB);

        // The ints are autoboxed to Integer, matching the casts in the getters and in save.
        slideShowSetting.addSetting(INDEX_EFFECT, effectIndex);
        slideShowSetting.addSetting(INDEX_SPEED, speedIndex);
        slideShowSetting.addSetting(INDEX_MUSIC, musicUri);

        slideShowSetting.addSetting(INDEX_SORT, sortType);
        slideShowSetting.addSetting(INDEX_MUSICS_ADDED, musicsAdded);
        slideShowSetting.addSetting(INDEX_CURRENT_TAB, currentTab);

        return slideShowSetting;
    }

    public static void resetMusicIfNeeded(Context context) {
        String musicUri = SlideShowSetting.getMusicSelected(context);

        // Only URIs under the external MediaStore audio content are checked; any other stored
        // value is left as it is.
        if (musicUri != null && musicUri.startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString())) {
            String[] cols = new String[] { MediaStore.Audio.Media.DATA };
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(Uri.parse(musicUri), cols, null, null, null);

            // A null cursor or an empty result means the track no longer resolves, so the stored
            // music is cleared.
            if (cursor == null || !cursor.moveToFirst()) {
                resetMusic(context);
            }

            Utils.closeSilently(cursor);
        }
    }

    private static void resetMusic(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SlideShowSetting.SLIDE_SHOW_PREFS, Context.MODE_PRIVATE);
        // commit writes synchronously; its boolean result is ignored.
        pref.edit().putString(KEY_MUSIC, MUSIC_NONE).commit();
    }

    public static String getMusicSelected(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SlideShowSetting.SLIDE_SHOW_PREFS, Context.MODE_PRIVATE);
        return pref.getString(KEY_MUSIC, MUSIC_NONE);
    }

    public static boolean isMusicNone(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SlideShowSetting.SLIDE_SHOW_PREFS, Context.MODE_PRIVATE);
        // Returns true both when MUSIC_NONE is stored and when the key is absent, because the
        // default is MUSIC_NONE.
        return pref.getString(KEY_MUSIC, MUSIC_NONE).equals(MUSIC_NONE);
    }

    public static int getEffectSelected(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SlideShowSetting.SLIDE_SHOW_PREFS, Context.MODE_PRIVATE);
        return pref.getInt(KEY_EFFECT, DEFAULT_EFFECT);
    }

    public static void save(Context context, SlideShowSetting slideShowSetting) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(SLIDE_SHOW_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPrefs.edit();

        // Every index read here must already be present with the expected type, or the cast or
        // unboxing throws before anything is written.
        int effectIndex = ((Integer) slideShowSetting.getSetting(INDEX_EFFECT)).intValue();
        int speedIndex = ((Integer) slideShowSetting.getSetting(INDEX_SPEED)).intValue();
        String musicUri = ((String) slideShowSetting.getSetting(INDEX_MUSIC));

        int sort = ((Integer) slideShowSetting.getSetting(INDEX_SORT)).intValue();
        int currentTab = ((Integer) slideShowSetting.getSetting(INDEX_CURRENT_TAB)).intValue();

        @SuppressWarnings("unchecked")
        Set<String> musicsAdded = (Set<String>) slideShowSetting.getSetting(INDEX_MUSICS_ADDED);

        // All six keys go into one editor, so the single commit below writes them together.
        ed.putInt(KEY_EFFECT, effectIndex).putInt(KEY_SPEED, speedIndex).
        putString(KEY_MUSIC, musicUri).putInt(KEY_SORT, sort)
                .putStringSet(KEY_MUSICS_ADDED, musicsAdded).putInt(KEY_CUURENT_TAB, currentTab);

        ed.commit();
    }

    public static int getEffectTimeMsec(int index) {
        // Index 0 maps to 1000 ms and 2 to 5000 ms. Any other index, including the default of 1,
        // maps to 3000 ms.
        switch (index) {
            case 0:
                return 1000;
            case 2:
                return 5000;
        }
        return 3000;
    }

    public static void addMusic(Context context, int requestCode, int resultCode, Intent data) {
        // choose music
        if (requestCode == 9) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = data.getData();
                String sUri = uri.toString();

                // The chosen URI becomes the current music. It is also added to the added set,
                // which load returns as a mutable copy, and save commits both.
                SlideShowSetting settings = SlideShowSetting.load(context);
                settings.addSetting(INDEX_MUSIC, sUri);

                Set<String> musicsAdded = settings.getMusicsAdded();
                musicsAdded.add(sUri);
                SlideShowSetting.save(context, settings);
                return;
            }
        }
    }
}
