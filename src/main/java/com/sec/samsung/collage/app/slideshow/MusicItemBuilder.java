/*
 * Builds the entries of the slideshow music picker as MusicItem values tagged none, music or
 * add-music. Bundled tracks come from raw resources addressed by android.resource URIs. User-added
 * tracks come from the URI set stored in SlideShowSetting, and each is queried through the
 * ContentResolver for its title. Added URIs whose query finds no row are removed from that set,
 * and the setting is saved once at the end, so the stored list is pruned each time it is built.
 */
package com.sec.samsung.collage.app.slideshow;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.common.Utils;
import com.sec.samsung.collage.view.slideshowsetting.SlideShowSetting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class MusicItemBuilder {
    /**
     * A raw resource id is appended to this prefix as its decimal number, forming a URI that
     * MediaPlayer can open.
     */
    private static final String PREFIX_RESOURCE_URI = "android.resource://com.sec.android.app.collage/";

    /**
     * Item kinds tested by the MusicItem is* methods; each item carries exactly one.
     */
    private static final int TYPE_NONE = 0;
    private static final int TYPE_MUSIC = 1;
    private static final int TYPE_ADD_MUSIC = 2;

    /**
     * Bundled tracks in display order; the one-based position of each feeds its title.
     */
    private static final int[] DEFAULT_MUSIC_RESOURCE_IDS = {
        R.raw.slideshowmusic1,
        R.raw.slideshowmusic2,
        R.raw.slideshowmusic3,
    };

    /**
     * Pairs a display title with the URI to play; the add-music entry carries a null URI, so
     * callers must check the type before using getUri.
     */
    public static class MusicItem {
        private int mType;
        private String mTitle;
        private Uri mUri;

        private MusicItem(int nType, String path, Uri uri) {
            mType = nType;
            mTitle = path;
            mUri = uri;
        }

        public boolean isNone() {
            return mType == TYPE_NONE;
        }

        public boolean isMusic() {
            return mType == TYPE_MUSIC;
        }

        public boolean isAddMusic() {
            return mType == TYPE_ADD_MUSIC;
        }

        public String getTitle() {
            return mTitle;
        }

        public Uri getUri() {
            return mUri;
        }
    }

    public static MusicItem createNoneItem(Context context) {
        return new MusicItem(TYPE_NONE, context.getString(R.string.none), Uri.parse(""));
    }

    public static Collection<MusicItem> createDefaultMusicItems(Context context) {
        ArrayList<MusicItem> result = new ArrayList<MusicItem>();

        for (int i = 0; i < DEFAULT_MUSIC_RESOURCE_IDS.length; i++) {
            // The count is one-based, so the first resource gets the number 1 in its title.
            String title = context.getString(R.string.slideshow_music_count, i + 1);
            Uri music = Uri.parse(PREFIX_RESOURCE_URI + DEFAULT_MUSIC_RESOURCE_IDS[i]);
            result.add(new MusicItem(TYPE_MUSIC, title, music));
        }

        return result;
    }

    /**
     * Column index of TITLE, read from the first non-empty cursor and then reused for every later
     * query in the process.
     */
    private static int sMusicTitleDbIndex = -1;

    public static Collection<MusicItem> createAddedMusicItems(Context context) {
        final SlideShowSetting setting = SlideShowSetting.load(context);

        Set<String> musicsAdded = setting.getMusicsAdded();

        ArrayList<MusicItem> result = new ArrayList<MusicItem>();
        ContentResolver cr = context.getContentResolver();

        boolean isItemRemoved = false;

        Iterator<String> it = musicsAdded.iterator();

        while (it.hasNext()) {
            String uriString = it.next();

            Uri music = Uri.parse(uriString);
            // Each stored URI is queried on its own; a null cursor or one with no rows means the
            // track can no longer be read.
            Cursor c = cr.query(music, null, null, null, null);
            String title;
            try {
                if (c != null && c.moveToFirst()) {
                    if (sMusicTitleDbIndex == -1) {
                        sMusicTitleDbIndex = c.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
                    }
                    title = c.getString(sMusicTitleDbIndex);
                } else {
                    // the added music no longer exists; drop it from the saved setting
                    isItemRemoved = true;
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // editing the set being walked.
                    it.remove();
                    continue;
                }
            } finally {
                // Runs on the kept path and also after continue, so every cursor is closed.
                Utils.closeSilently(c);
            }
            MusicItem item = new MusicItem(TYPE_MUSIC, title, music);
            result.add(item);
        }

        // Saves only when something was pruned, with one write covering all removals.
        if (isItemRemoved) {
            SlideShowSetting.save(context, setting);
        }

        return result;
    }

    public static MusicItem createAddSlideshowMusicItem(Context context) {
        return new MusicItem(TYPE_ADD_MUSIC, context.getString(R.string.add_slideshow_music), null);
    }
}
