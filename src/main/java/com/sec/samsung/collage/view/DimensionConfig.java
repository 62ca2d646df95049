/*
 * Loads layout sizes, colors, mode counts and small integer tables from Android resources into
 * lazily built, process-wide singletons, one nested class per screen area or effect. Each nested
 * class has a private constructor that reads all of its values once through Resources, and a
 * synchronized static get that builds the instance on the first call and returns that same object
 * afterwards. The Context passed on later calls is therefore ignored. The album, thumbnail and
 * detail classes store per-index values in Spec arrays of twice their mode count, filled index by
 * index from typed resource arrays. Callers read the public fields directly, and nothing here
 * changes them after construction.
 */
package com.sec.samsung.collage.view;

import android.content.Context;
import android.content.res.Resources;

import com.sec.android.app.collage.R;

/**
 * Only a namespace: it has no state of its own, and every value lives in the static instance of
 * one of its nested classes.
 */
public class DimensionConfig {
    /**
     * Holds the two action bar heights in pixels plus the display density values, all read from
     * the first Context given to get.
     */
    public static class ScreenDimension {
        /**
         * Stays null until the first get call and is only assigned there, so values read from
         * resources at that moment are kept even if the configuration later changes.
         */
        private static ScreenDimension sInstance = null;
        public int actionbar_height_p;
        public int actionbar_height_l;
        public float density;
        public int densityDpi;

        private ScreenDimension(Context context) {
            Resources r = context.getResources();
            // getDimensionPixelSize converts the dimension resource to a whole number of pixels,
            // so these heights are pixel counts already scaled for the screen, not dp.
            this.actionbar_height_p = r.getDimensionPixelSize(R.dimen.actionbar_height_p);
            this.actionbar_height_l = r.getDimensionPixelSize(R.dimen.actionbar_height_l);
            // Both density fields come from the same DisplayMetrics; density is the dp-to-pixel
            // factor, so a density of 2.0 makes a 48 dp dimension come out as 96 px.
            this.density = context.getResources().getDisplayMetrics().density;
            this.densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        }

        /**
         * Synchronizing on the class means two threads calling at once cannot both see null and
         * build two instances; the context is used only when the instance is still null.
         */
        public static synchronized ScreenDimension get(Context context) {
            if (sInstance == null) {
                sInstance = new ScreenDimension(context);
            }
            return sInstance;
        }
    }

    /**
     * Holds album view font settings, the default mode, the mode count and one Spec of pixel
     * offsets per array index.
     */
    public static class AlbumViewDimension {
        private static AlbumViewDimension sInstance = null;
        public int album_view_album_font_color;
        public int album_view_album_font_size;
        public int album_view_default_mode;
        public int album_view_mode_count;
        /**
         * Has album_view_mode_count * 2 entries, where entry i holds element i of every
         * album_view_* typed array; a mode count of 3 gives 6 Specs indexed 0 to 5.
         */
        public Spec[] mAlbumViewSpec;

        private AlbumViewDimension(Context context) {
            Resources r = context.getResources();
            this.album_view_album_font_color = r.getInteger(R.integer.album_view_album_font_color);
            this.album_view_album_font_size = r.getDimensionPixelSize(R.dimen.album_view_album_font_size);
            this.album_view_default_mode = r.getInteger(R.integer.album_view_default_mode);
            this.album_view_mode_count = r.getInteger(R.integer.album_view_mode_count);
            // A mode count of 0 gives an empty array and the loop body never runs, while a
            // negative count makes this allocation throw NegativeArraySizeException.
            this.mAlbumViewSpec = new Spec[this.album_view_mode_count * 2];
            for (int i= 0; i < this.album_view_mode_count * 2; i++) {
                this.mAlbumViewSpec[i] = new Spec();
                // Each field obtains its typed array afresh and reads element i; the 0 passed to
                // getDimensionPixelSize is the fallback when that element holds no value, so a
                // missing entry yields a zero-sized offset instead of an error.
                this.mAlbumViewSpec[i].hpadding_left = r.obtainTypedArray(R.array.album_view_hpadding_left).getDimensionPixelSize(i, 0);
                this.mAlbumViewSpec[i].hpadding_right = r.obtainTypedArray(R.array.album_view_hpadding_right).getDimensionPixelSize(i, 0);
                this.mAlbumViewSpec[i].hgap = r.obtainTypedArray(R.array.album_view_hgap).getDimensionPixelSize(i, 0);
                this.mAlbumViewSpec[i].vpadding_top = r.obtainTypedArray(R.array.album_view_vpadding_top).getDimensionPixelSize(i, 0);
                this.mAlbumViewSpec[i].vpadding_bottom = r.obtainTypedArray(R.array.album_view_vpadding_bottom).getDimensionPixelSize(i, 0);
                this.mAlbumViewSpec[i].vgap = r.obtainTypedArray(R.array.album_view_vgap).getDimensionPixelSize(i, 0);
                this.mAlbumViewSpec[i].thumbnail_width = r.obtainTypedArray(R.array.album_view_thumbnail_width).getDimensionPixelSize(i, 0);
                this.mAlbumViewSpec[i].thumbnail_height = r.obtainTypedArray(R.array.album_view_thumbnail_height).getDimensionPixelSize(i, 0);
                this.mAlbumViewSpec[i].name_textbox_hoffset = r.obtainTypedArray(R.array.album_view_name_textbox_hoffset).getDimensionPixelSize(i, 0);
                this.mAlbumViewSpec[i].name_textbox_voffset = r.obtainTypedArray(R.array.album_view_name_textbox_voffset).getDimensionPixelSize(i, 0);
                this.mAlbumViewSpec[i].name_textbox_width = r.obtainTypedArray(R.array.album_view_name_textbox_width).getDimensionPixelSize(i, 0);
                this.mAlbumViewSpec[i].name_textbox_height = r.obtainTypedArray(R.array.album_view_name_textbox_height).getDimensionPixelSize(i, 0);
            }
        }

        /**
         * Same lazy, synchronized creation as ScreenDimension.get: the first caller's Context
         * decides every value for the life of the process.
         */
        public static synchronized AlbumViewDimension get(Context context) {
            if (sInstance == null) {
                sInstance = new AlbumViewDimension(context);
            }
            return sInstance;
        }

        /**
         * Plain holder for one index; every field is set with getDimensionPixelSize, so all are
         * pixels.
         */
        public static class Spec {
            public int hpadding_left;
            public int hpadding_right;
            public int hgap;
            public int vpadding_top;
            public int vpadding_bottom;
            public int vgap;
            public int thumbnail_width;
            public int thumbnail_height;
            public int name_textbox_hoffset;
            public int name_textbox_voffset;
            public int name_textbox_width;
            public int name_textbox_height;
        }
    }

    /**
     * Holds split-album and new-album font settings, mode counts and one Spec per index, filled by
     * three passes over the same array.
     */
    public static class ThumbnailViewDimension {
        private static ThumbnailViewDimension sInstance = null;
        public int thumbnail_view_split_album_font_color;
        public int thumbnail_view_split_album_selected_font_color;
        public int thumbnail_view_split_album_font_size;
        public int thumbnail_view_default_mode;
        public int thumbnail_view_show_split_mode_count;
        public int thumbnail_view_hide_split_mode_count;
        public int thumbnail_view_mode_count;
        public int thumbnail_view_new_album_font_color;
        public int thumbnail_view_new_album_font_size;
        public int thumbnail_view_new_album_select_count_font_color;
        public int thumbnail_view_new_album_select_count_vpadding_top;
        public int thumbnail_view_new_album_select_count_hpadding_right;
        public int thumbnail_view_new_album_select_count_font_size;
        public int thumbnail_view_dateview_padding_left;
        public int thumbnail_view_split_album_mode_count;
        public int thumbnail_view_new_album_mode_count;        
        public int thumbnail_view_hscroll_height;
        /**
         * Created with thumbnail_view_mode_count * 2 entries, and only the first pass allocates
         * the Spec objects that the later passes write into.
         */
        public Spec[] mThumbnailViewSpec;

        private ThumbnailViewDimension(Context context) {
            Resources r = context.getResources();
            // for split album
            this.thumbnail_view_split_album_font_color = r.getInteger(R.integer.thumbnail_view_split_album_font_color);
            this.thumbnail_view_split_album_selected_font_color = r.getInteger(R.integer.thumbnail_view_split_album_selected_font_color);
            this.thumbnail_view_split_album_font_size = r.getDimensionPixelSize(R.dimen.thumbnail_view_split_album_font_size);
            this.thumbnail_view_default_mode = r.getInteger(R.integer.thumbnail_view_default_mode);
            this.thumbnail_view_show_split_mode_count = r.getInteger(R.integer.thumbnail_view_show_split_mode_count);
            this.thumbnail_view_hide_split_mode_count = r.getInteger(R.integer.thumbnail_view_hide_split_mode_count);
            // The total is the sum of the two counts; for example, 2 show-split modes plus 3
            // hide-split modes give 5 modes and 10 Specs.
            this.thumbnail_view_mode_count = this.thumbnail_view_show_split_mode_count + this.thumbnail_view_hide_split_mode_count;
            this.thumbnail_view_new_album_font_color = r.getInteger(R.integer.thumbnail_view_new_album_font_color);
            this.thumbnail_view_new_album_font_size = r.getDimensionPixelSize(R.dimen.thumbnail_view_new_album_font_size);
            this.thumbnail_view_new_album_select_count_font_color = r.getInteger(R.integer.thumbnail_view_new_album_select_count_font_color);
            this.thumbnail_view_new_album_select_count_font_size = r.getDimensionPixelSize(R.dimen.thumbnail_view_new_album_select_count_font_size);
            this.thumbnail_view_new_album_select_count_vpadding_top = r.getDimensionPixelSize(R.dimen.thumbnail_view_new_album_select_count_vpadding_top);
            this.thumbnail_view_new_album_select_count_hpadding_right = r.getDimensionPixelSize(R.dimen.thumbnail_view_new_album_select_count_hpadding_right);
            this.mThumbnailViewSpec = new Spec[this.thumbnail_view_mode_count * 2];
            // Declared outside the loops because all three passes reuse it, each starting again
            // from 0.
            int i;
            // First pass: allocates every Spec and fills the general thumbnail_view_* fields from
            // element i of each typed array.
            for (i = 0; i < this.thumbnail_view_mode_count * 2; i++) {
                this.mThumbnailViewSpec[i] = new Spec();
                this.mThumbnailViewSpec[i].thumbnail_view_hpadding_left = r.obtainTypedArray(R.array.thumbnail_view_hpadding_left).getDimensionPixelSize(i, 0);
                this.mThumbnailViewSpec[i].thumbnail_view_hpadding_right = r.obtainTypedArray(R.array.thumbnail_view_hpadding_right).getDimensionPixelSize(i, 0);
                this.mThumbnailViewSpec[i].thumbnail_view_hgap = r.obtainTypedArray(R.array.thumbnail_view_hgap).getDimensionPixelSize(i, 0);
                this.mThumbnailViewSpec[i].thumbnail_view_vpadding_top = r.obtainTypedArray(R.array.thumbnail_view_vpadding_top).getDimensionPixelSize(i, 0);
                this.mThumbnailViewSpec[i].thumbnail_view_vpadding_bottom = r.obtainTypedArray(R.array.thumbnail_view_vpadding_bottom).getDimensionPixelSize(i, 0);
                this.mThumbnailViewSpec[i].thumbnail_view_vgap = r.obtainTypedArray(R.array.thumbnail_view_vgap).getDimensionPixelSize(i, 0);
                this.mThumbnailViewSpec[i].thumbnail_view_thumbnail_width = r.obtainTypedArray(R.array.thumbnail_view_thumbnail_width).getDimensionPixelSize(i, 0);
                this.mThumbnailViewSpec[i].thumbnail_view_thumbnail_height = r.obtainTypedArray(R.array.thumbnail_view_thumbnail_height).getDimensionPixelSize(i, 0);
            }
            // Second pass covers indices 0 to split_album_mode_count * 2 - 1 only, and that range
            // must fit inside the array built above; with 10 Specs the split-album mode count can
            // be at most 5, otherwise indexing throws ArrayIndexOutOfBoundsException.
            this.thumbnail_view_split_album_mode_count = r.getInteger(R.integer.thumbnail_view_split_album_mode_count);
            // Specs past this range keep 0 in every split-album field, because Java sets int
            // fields to 0 when the object is created.
            for (i = 0; i < this.thumbnail_view_split_album_mode_count * 2; i++) {
                this.mThumbnailViewSpec[i].thumbnail_view_split_album_hpadding_left = r.obtainTypedArray(R.array.thumbnail_view_split_album_hpadding_left).getDimensionPixelSize(i, 0);
                this.mThumbnailViewSpec[i].thumbnail_view_split_album_hpadding_right = r.obtainTypedArray(R.array.thumbnail_view_split_album_hpadding_right).getDimensionPixelSize(i, 0);
                this.mThumbnailViewSpec[i].thumbnail_view_split_album_hgap = r.obtainTypedArray(R.array.thumbnail_view_split_album_hgap).getDimensionPixelSize(i, 0);
                this.mThumbnailViewSpec[i].thumbnail_view_split_album_vpadding_top = r.obtainTypedArray(R.array.thumbnail_view_split_album_vpadding_top).getDimensionPixelSize(i, 0);
                this.mThumbnailViewSpec[i].thumbnail_view_split_album_vgap = r.obtainTypedArray(R.array.thumbnail_view_split_album_vgap).getDimensionPixelSize(i, 0);
                this.mThumbnailViewSpec[i].thumbnail_view_split_album_thumbnail_width = r.obtainTypedArray(R.array.thumbnail_view_split_album_thumbnail_width).getDimensionPixelSize(i, 0);
                this.mThumbnailViewSpec[i].thumbnail_view_split_album_thumbnail_height = r.obtainTypedArray(R.array.thumbnail_view_split_album_thumbnail_height).getDimensionPixelSize(i, 0);
                this.mThumbnailViewSpec[i].thumbnail_view_split_album_name_textbox_hoffset = r.obtainTypedArray(R.array.thumbnail_view_split_album_name_textbox_hoffset).getDimensionPixelSize(i, 0);
                this.mThumbnailViewSpec[i].thumbnail_view_split_album_name_textbox_voffset = r.obtainTypedArray(R.array.thumbnail_view_split_album_name_textbox_voffset).getDimensionPixelSize(i, 0);
                this.mThumbnailViewSpec[i].thumbnail_view_split_album_name_textbox_width = r.obtainTypedArray(R.array.thumbnail_view_split_album_name_textbox_width).getDimensionPixelSize(i, 0);
                this.mThumbnailViewSpec[i].thumbnail_view_split_album_name_textbox_height = r.obtainTypedArray(R.array.thumbnail_view_split_album_name_textbox_height).getDimensionPixelSize(i, 0);
                this.mThumbnailViewSpec[i].thumbnail_view_split_album_background_width = r.obtainTypedArray(R.array.thumbnail_view_split_album_background_width).getDimensionPixelSize(i, 0);
                this.mThumbnailViewSpec[i].thumbnail_view_split_album_background_height = r.obtainTypedArray(R.array.thumbnail_view_split_album_background_height).getDimensionPixelSize(i, 0);
            } 
            // Third pass, limited the same way by new_album_mode_count * 2, which also must not go
            // beyond the array length.
            this.thumbnail_view_new_album_mode_count = r.getInteger(R.integer.thumbnail_view_new_album_mode_count);
            for (i = 0; i < this.thumbnail_view_new_album_mode_count * 2; i++) {
                // The new-album padding and thumbnail sizes are read from the split-album typed
                // arrays, so at any index they equal the matching split-album values; only the
                // divider height at the end of the loop comes from a new-album array.
                this.mThumbnailViewSpec[i].thumbnail_view_new_album_hpadding_left = r.obtainTypedArray(R.array.thumbnail_view_split_album_hpadding_left).getDimensionPixelSize(i, 0);
                this.mThumbnailViewSpec[i].thumbnail_view_new_album_hpadding_right = r.obtainTypedArray(R.array.thumbnail_view_split_album_hpadding_right).getDimensionPixelSize(i, 0);
                this.mThumbnailViewSpec[i].thumbnail_view_new_album_vpadding_top = r.obtainTypedArray(R.array.thumbnail_view_split_album_vpadding_top).getDimensionPixelSize(i, 0);
                this.mThumbnailViewSpec[i].thumbnail_view_new_album_thumbnail_width = r.obtainTypedArray(R.array.thumbnail_view_split_album_thumbnail_width).getDimensionPixelSize(i, 0);
                this.mThumbnailViewSpec[i].thumbnail_view_new_album_thumbnail_height = r.obtainTypedArray(R.array.thumbnail_view_split_album_thumbnail_height).getDimensionPixelSize(i, 0);
                this.mThumbnailViewSpec[i].thumbnail_view_new_album_divider_height = r.obtainTypedArray(R.array.thumbnail_view_new_album_divider_height).getDimensionPixelSize(i, 0);
            } 
        }

        /**
         * Same lazy, synchronized creation as the other get methods.
         */
        public static synchronized ThumbnailViewDimension get(Context context) {
            if (sInstance == null) {
                sInstance = new ThumbnailViewDimension(context);
            }
            return sInstance;
        }

        /**
         * Fields fall into general, split-album and new-album groups; each group is valid only for
         * the indices its pass covered and reads 0 elsewhere.
         */
        public static class Spec {
            public int thumbnail_view_hpadding_left;
            public int thumbnail_view_hpadding_right;
            public int thumbnail_view_hgap;
            public int thumbnail_view_vpadding_top;
            public int thumbnail_view_vpadding_bottom;
            public int thumbnail_view_vgap;
            public int thumbnail_view_thumbnail_width;
            public int thumbnail_view_thumbnail_height;
            public int thumbnail_view_split_album_hpadding_left;
            public int thumbnail_view_split_album_hpadding_right;
            public int thumbnail_view_split_album_hgap;
            public int thumbnail_view_split_album_vpadding_top;
            public int thumbnail_view_split_album_vpadding_bottom;
            public int thumbnail_view_split_album_vgap;
            public int thumbnail_view_split_album_thumbnail_width;
            public int thumbnail_view_split_album_thumbnail_height;
            public int thumbnail_view_split_album_name_textbox_hoffset;
            public int thumbnail_view_split_album_name_textbox_voffset;
            public int thumbnail_view_split_album_name_textbox_width;
            public int thumbnail_view_split_album_name_textbox_height;
            public int thumbnail_view_split_album_background_width;
            public int thumbnail_view_split_album_background_height;
            public int thumbnail_view_new_album_hpadding_left;
            public int thumbnail_view_new_album_hpadding_right;
            public int thumbnail_view_new_album_vpadding_top;
            public int thumbnail_view_new_album_vpadding_bottom;
            public int thumbnail_view_new_album_thumbnail_width;
            public int thumbnail_view_new_album_thumbnail_height;
            public int thumbnail_view_new_album_divider_height;
        }
    }

    /**
     * Holds the detail view default mode, mode count and one Spec per index, following the same
     * pattern as AlbumViewDimension.
     */
    public static class DetailViewDimension {
        private static DetailViewDimension sInstance = null;
        public int detail_view_default_mode;
        public int detail_view_mode_count;
        public Spec[] mDetailViewSpec;

        private DetailViewDimension(Context context) {
            Resources r = context.getResources();
            this.detail_view_default_mode = r.getInteger(R.integer.detail_view_default_mode);
            this.detail_view_mode_count = r.getInteger(R.integer.detail_view_mode_count);
            // Sized at detail_view_mode_count * 2, with entry i drawn from element i of every
            // detail_view_* typed array; a count of 2 gives 4 Specs.
            this.mDetailViewSpec = new Spec[this.detail_view_mode_count * 2];
            for (int i = 0; i < this.detail_view_mode_count * 2; i++) {
                this.mDetailViewSpec[i] = new Spec();
                // As in the album view, 0 is the value used when element i of an array holds no
                // value.
                this.mDetailViewSpec[i].detail_view_hpadding_left = r.obtainTypedArray(R.array.detail_view_hpadding_left).getDimensionPixelSize(i, 0);
                this.mDetailViewSpec[i].detail_view_hpadding_right = r.obtainTypedArray(R.array.detail_view_hpadding_right).getDimensionPixelSize(i, 0);
                this.mDetailViewSpec[i].detail_view_hgap = r.obtainTypedArray(R.array.detail_view_hgap).getDimensionPixelSize(i, 0);
                this.mDetailViewSpec[i].detail_view_thumbnail_width = r.obtainTypedArray(R.array.detail_view_thumbnail_width).getDimensionPixelSize(i, 0);
                this.mDetailViewSpec[i].detail_view_thumbnail_height = r.obtainTypedArray(R.array.detail_view_thumbnail_height).getDimensionPixelSize(i, 0);
                this.mDetailViewSpec[i].detail_view_icon_hpadding_left = r.obtainTypedArray(R.array.detail_view_icon_hpadding_left).getDimensionPixelSize(i, 0);
                this.mDetailViewSpec[i].detail_view_icon_vpadding_top = r.obtainTypedArray(R.array.detail_view_icon_vpadding_top).getDimensionPixelSize(i, 0);
                this.mDetailViewSpec[i].detail_view_strip_hpadding_left = r.obtainTypedArray(R.array.detail_view_strip_hpadding_left).getDimensionPixelSize(i, 0);
                this.mDetailViewSpec[i].detail_view_strip_hpadding_right = r.obtainTypedArray(R.array.detail_view_strip_hpadding_right).getDimensionPixelSize(i, 0);
                this.mDetailViewSpec[i].detail_view_strip_vpadding_top = r.obtainTypedArray(R.array.detail_view_strip_vpadding_top).getDimensionPixelSize(i, 0);
                this.mDetailViewSpec[i].detail_view_strip_thumbnail_width = r.obtainTypedArray(R.array.detail_view_strip_thumbnail_width).getDimensionPixelSize(i, 0);
                this.mDetailViewSpec[i].detail_view_strip_thumbnail_height = r.obtainTypedArray(R.array.detail_view_strip_thumbnail_height).getDimensionPixelSize(i, 0);
                this.mDetailViewSpec[i].detail_view_strip_icon_hpadding_left = r.obtainTypedArray(R.array.detail_view_strip_icon_hpadding_left).getDimensionPixelSize(i, 0);
                this.mDetailViewSpec[i].detail_view_strip_icon_vpadding_bottom = r.obtainTypedArray(R.array.detail_view_strip_icon_vpadding_bottom).getDimensionPixelSize(i, 0);
            }
        }

        /**
         * Same lazy, synchronized creation as the other get methods.
         */
        public static synchronized DetailViewDimension get(Context context) {
            if (sInstance == null) {
                sInstance = new DetailViewDimension(context);
            }
            return sInstance;
        }

        /**
         * Plain pixel holder for one index, covering the main thumbnails, their icons and the
         * strip entries.
         */
        public static class Spec {
            public int detail_view_hpadding_left;
            public int detail_view_hpadding_right;
            public int detail_view_hgap;
            public int detail_view_thumbnail_width;
            public int detail_view_thumbnail_height;
            public int detail_view_icon_hpadding_left;
            public int detail_view_icon_vpadding_top;
            public int detail_view_strip_hpadding_left;
            public int detail_view_strip_hpadding_right;
            public int detail_view_strip_vpadding_top;
            public int detail_view_strip_thumbnail_width;
            public int detail_view_strip_thumbnail_height;
            public int detail_view_strip_icon_hpadding_left;
            public int detail_view_strip_icon_vpadding_bottom;
        }
    }

    /**
     * Holds one Spec of hovering image size and padding in pixels; unlike the view classes it has
     * no per-mode array.
     */
    public static class Hovering {
        private static Hovering sInstance = null;
        public Spec mHoveringVISpec;

        private Hovering(Context context) {
            Resources r = context.getResources();
            // The Spec is created before its fields are assigned, so a reader never sees a null
            // mHoveringVISpec once get returns.
            this.mHoveringVISpec = new Spec();
            this.mHoveringVISpec.hovering_image_width = r.getDimensionPixelSize(R.dimen.hovering_image_width);
            this.mHoveringVISpec.hovering_image_height = r.getDimensionPixelSize(R.dimen.hovering_image_height);
            this.mHoveringVISpec.hovering_album_image_padding = r.getDimensionPixelSize(R.dimen.hovering_album_image_padding);
        }

        /**
         * Same lazy, synchronized creation as the other get methods.
         */
        public static synchronized Hovering get(Context context) {
            if (sInstance == null) {
                sInstance = new Hovering(context);
            }
            return sInstance;
        }

        public static class Spec {
            public int hovering_image_width;
            public int hovering_image_height;
            public int hovering_album_image_padding;
        }
    }

    /**
     * Holds a count and an int table for the album view, both read from integer resources.
     */
    public static class AlbumViewVI {
        private static AlbumViewVI sInstance = null;
        public Spec mAlbumViewVISpec;

        private AlbumViewVI(Context context) {
            Resources r = context.getResources();
            this.mAlbumViewVISpec = new Spec();
            this.mAlbumViewVISpec.album_view_end_affordance_row_degree_count = r.getInteger(R.integer.album_view_end_affordance_row_degree_count);
            // The table length comes from the separate count resource, not from the resource
            // array, and arraycopy copies exactly that many values; a count of 4 with a 6-element
            // resource array keeps the first four, while a resource array shorter than the count
            // makes arraycopy throw IndexOutOfBoundsException.
            this.mAlbumViewVISpec.album_view_end_affordance_row_degree = new int[this.mAlbumViewVISpec.album_view_end_affordance_row_degree_count];
            System.arraycopy(
                    r.getIntArray(R.array.album_view_end_affordance_row_degree),
                    0,
                    this.mAlbumViewVISpec.album_view_end_affordance_row_degree,
                    0,
                    this.mAlbumViewVISpec.album_view_end_affordance_row_degree_count
            );
        }

        /**
         * Same lazy, synchronized creation as the other get methods.
         */
        public static synchronized AlbumViewVI get(Context context) {
            if (sInstance == null) {
                sInstance = new AlbumViewVI(context);
            }
            return sInstance;
        }
        
        /**
         * The count field always equals the length of the array, since the array is allocated with
         * it.
         */
        public static class Spec {
            public int album_view_end_affordance_row_degree_count;
            public int[] album_view_end_affordance_row_degree;
        }
    }

    /**
     * Same structure as AlbumViewVI, reading the thumbnail_view table and its count instead.
     */
    public static class ThumbnailViewVI {
        private static ThumbnailViewVI sInstance = null;
        public Spec mThumbnailViewVISpec;

        private ThumbnailViewVI(Context context) {
            Resources r = context.getResources();
            this.mThumbnailViewVISpec = new Spec();
            this.mThumbnailViewVISpec.thumbnail_view_end_affordance_row_degree_count = r.getInteger(R.integer.thumbnail_view_end_affordance_row_degree_count);
            // As in AlbumViewVI, the count resource sets the length and must not exceed the
            // resource array's length, or the copy below throws.
            this.mThumbnailViewVISpec.thumbnail_view_end_affordance_row_degree = new int[this.mThumbnailViewVISpec.thumbnail_view_end_affordance_row_degree_count];
            System.arraycopy(
                    r.getIntArray(R.array.thumbnail_view_end_affordance_row_degree),
                    0,
                    this.mThumbnailViewVISpec.thumbnail_view_end_affordance_row_degree,
                    0,
                    this.mThumbnailViewVISpec.thumbnail_view_end_affordance_row_degree_count
            );
        }

        /**
         * Same lazy, synchronized creation as the other get methods.
         */
        public static synchronized ThumbnailViewVI get(Context context) {
            if (sInstance == null) {
                sInstance = new ThumbnailViewVI(context);
            }
            return sInstance;
        }

        public static class Spec {
            public int thumbnail_view_end_affordance_row_degree_count;
            public int[] thumbnail_view_end_affordance_row_degree;
        }
    }
}
