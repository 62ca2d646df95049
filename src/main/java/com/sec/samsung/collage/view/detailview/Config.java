/*
 * Reads the photo page's filmstrip dimensions from resources once and shares them through a lazily
 * created singleton; the outer class only groups it.
 */
package com.sec.samsung.collage.view.detailview;

import android.content.Context;
import android.content.res.Resources;

import com.sec.android.app.collage.R;

/**
 * Holds layout values of the detail view read once from resources.
 */
public final class Config {

    public static class PhotoPage {
        /**
         * Kept for the life of the process, so the first context's values stay even if later
         * contexts would resolve different dimensions.
         */
        private static PhotoPage sInstance;

        public final int filmstripTopMargin;
        public final int filmstripMidMargin;
        public final int filmstripBottomMargin;
        public final int filmstripThumbSize;
        public final int filmstripContentSize;
        public final int filmstripGripSize;
        public final int filmstripBarSize;
        public final int filmstripGripWidth;

        /**
         * Lazily creates one shared instance from the first caller's resources.
         */
        public static synchronized PhotoPage get(Context context) {
            // synchronized, so concurrent first calls build only one instance.
            if (sInstance == null) {
                sInstance = new PhotoPage(context);
            }
            return sInstance;
        }

        private PhotoPage(Context context) {
            Resources r = context.getResources();
            // getDimensionPixelSize converts each value to whole pixels for the device density, so
            // every field is an int in pixels.
            filmstripTopMargin = r.getDimensionPixelSize(R.dimen.filmstrip_top_margin);
            filmstripMidMargin = r.getDimensionPixelSize(R.dimen.filmstrip_mid_margin);
            filmstripBottomMargin = r.getDimensionPixelSize(R.dimen.filmstrip_bottom_margin);
            filmstripThumbSize = r.getDimensionPixelSize(R.dimen.filmstrip_thumb_size);
            filmstripContentSize = r.getDimensionPixelSize(R.dimen.filmstrip_content_size);
            filmstripGripSize = r.getDimensionPixelSize(R.dimen.filmstrip_grip_size);
            filmstripBarSize = r.getDimensionPixelSize(R.dimen.filmstrip_bar_size);
            filmstripGripWidth = r.getDimensionPixelSize(R.dimen.filmstrip_grip_width);
        }
    }
}
