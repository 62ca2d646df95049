/*
 * Feeds the slideshow music chooser. The list always begins with the add-music entry, then the
 * none entry, then the bundled tracks, then the user-added tracks, all built by MusicItemBuilder.
 * getView inflates a plain text row for add-music and a single-choice checked row for everything
 * else. It checks the row whose URI string equals the music selection saved in SlideShowSetting.
 */
package com.sec.samsung.collage.app.slideshow;

import static com.sec.samsung.collage.app.slideshow.MusicItemBuilder.createAddSlideshowMusicItem;
import static com.sec.samsung.collage.app.slideshow.MusicItemBuilder.createAddedMusicItems;
import static com.sec.samsung.collage.app.slideshow.MusicItemBuilder.createDefaultMusicItems;
import static com.sec.samsung.collage.app.slideshow.MusicItemBuilder.createNoneItem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.app.slideshow.MusicItemBuilder.MusicItem;
import com.sec.samsung.collage.view.slideshowsetting.SlideShowSetting;

public class MusicListAdapter extends ArrayAdapter<MusicItem> {

    private LayoutInflater mInflater;

    public MusicListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        mInflater = LayoutInflater.from(context);
        // Called before reloadItems, so any change it makes to the saved settings is in place
        // before items are built and checked.
        SlideShowSetting.resetMusicIfNeeded(getContext());
        reloadItems(context);
    }

    /**
     * Rebuilds from scratch; clearing first keeps repeated calls from duplicating rows, and
     * building the added items may also prune and save the stored added-music set.
     */
    public void reloadItems(Context context) {
        clear();
        add(createAddSlideshowMusicItem(context));
        add(createNoneItem(context));
        addAll(createDefaultMusicItems(context));
        addAll(createAddedMusicItems(context));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call inflates a fresh row from one of two layouts chosen
        // by item type.
        View view;
        MusicItem item = getItem(position);
        final Uri music = item.getUri();
        if (item.isAddMusic()) {
            view = mInflater.inflate(R.layout.simple_list_slideshow_music_item,
                    parent, false);
        } else {
            view = mInflater.inflate(R.layout.simple_list_item_single_choice,
                    parent, false);
        }
        if (item.isAddMusic()) {
            TextView textView = (TextView) view ;
            textView.setText(item.getTitle());

                // Only with this feature flag does the add row show the add-button icon before its
                // text, spaced by the dimension padding.
                if(GalleryFeature.mUseSlideShowMusicAddBtn) {
                    Drawable drawable = getContext().getResources().getDrawable(R.drawable.slideshow_music_add_btn);
                    int padding = getContext().getResources().getDimensionPixelSize(R.dimen.music_add_btn_padding);
                    textView.setCompoundDrawablePadding(padding);
                    textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null,null);
                }
        } else {
            CheckedTextView chktextView = (CheckedTextView) view;
            // With this flag on, titles over 20 characters are cut to their first 20 and given
            // three dots; for example, a 25-character title shows its first 20 characters plus
            // "...".
            if (GalleryFeature.mIsChn && item.getTitle().length() > 20) {
                StringBuilder sb = new StringBuilder(item.getTitle().substring(0, 20));
                String title = sb + "...";
                chktextView.setText((CharSequence) title);
            } else {
                chktextView.setText(item.getTitle());
            }
            // Compares string forms, so a row is checked only when its URI string matches the
            // stored selection exactly.
            chktextView.setChecked(SlideShowSetting.getMusicSelected(getContext()).equals(music.toString()));
        if (GalleryFeature.mUseSlideShowMusicAddBtn) {
                // With the add-button flag on, this row is left without compound drawables.
                chktextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            }
        }
        return view;
    }

    private static final int MAX_NAME_TEXT_LENGTH = 20;

}
