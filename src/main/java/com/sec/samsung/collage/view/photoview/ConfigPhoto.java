/*
 * Caches the photo view's layout values read from app resources. PhotoView.get builds a single
 * shared instance on its first call and returns the same object afterwards. The constructor reads
 * every value once and keeps only ints, so the Context is not retained. Because of that, the
 * values reflect the resource configuration of the first call, such as orientation or density, and
 * a later change of configuration does not refresh them. Margins and icon sizes are read as pixel
 * dimensions, while the newalbum, checkbox, offset and focus values are read as plain integers
 * with no density scaling.
 */
package com.sec.samsung.collage.view.photoview;

import android.content.Context;
import android.content.res.Resources;

import com.sec.android.app.collage.R;

public final class ConfigPhoto {

    /**
     * Fields are final and set once in the constructor, so an instance never changes after it is
     * built.
     */
    public static class PhotoView {

        /**
         * The method is synchronized, so two threads calling at once still create only one
         * instance; the context passed on later calls is ignored.
         */
        public static synchronized PhotoView get(Context context){
            if(sInstance==null){
                sInstance = new PhotoView(context);
            }
            return sInstance;
        }

        /**
         * This is set once on first use and never cleared, so every caller shares these values for
         * the life of the process.
         */
        private static PhotoView sInstance;

        /**
         * These are whole pixels converted from dimension resources for the current density.
         */
        public final int photoview_left_margin;
        public final int photoview_top_margin;
        public final int photoview_right_margin;
        public final int photoview_bottom_margin;
        public final int photoview_multishot_left_margin;
        public final int photoview_multishot_top_margin;
        public final int photoview_multishot_right_margin;
        public final int photoview_multishot_bottom_margin;
        public final int photoview_icon_left_margin;
        public final int photoview_icon_bottom_margin;
        public final int photoview_icon_gap;
        public final int photoview_icon_width;
        /**
         * The field keeps the resource's spelling, so a rename must change both the field and its
         * callers.
         */
        public final int photoview_icon_hight;
        
        /**
         * These and all following fields come from integer resources, so the values are used
         * exactly as written in the resource file.
         */
        public final int newalbum_frame_bottom_margin;
        public final int newalbum_bitmap_right_margin;
        public final int newalbum_bitmap_bottom_margin;

        /**
         * Landscape groups carry suffixes 2, 3 and 4 and portrait groups carry 1 and 2, each with
         * a right margin, a top margin and a size.
         */
        public final int photoview_checkbox_land_right_margin_2;
        public final int photoview_checkbox_land_top_margin_2;
        public final int photoview_checkbox_land_size_2;
        public final int photoview_checkbox_land_right_margin_3;
        public final int photoview_checkbox_land_top_margin_3;
        public final int photoview_checkbox_land_size_3;
        public final int photoview_checkbox_land_right_margin_4;
        public final int photoview_checkbox_land_top_margin_4;
        public final int photoview_checkbox_land_size_4;
        public final int photoview_checkbox_port_right_margin_1;
        public final int photoview_checkbox_port_top_margin_1;
        public final int photoview_checkbox_port_size_1;
        public final int photoview_checkbox_port_right_margin_2;
        public final int photoview_checkbox_port_top_margin_2;
        public final int photoview_checkbox_port_size_2;

        /**
         * These suffixes line up with the checkbox groups above: landscape 2 to 4 and portrait 1
         * and 2.
         */
        public final int photoview_checkbox_land_multiframe_offset_right_2;
        public final int photoview_checkbox_land_multiframe_offset_right_3;
        public final int photoview_checkbox_land_multiframe_offset_right_4;
        public final int photoview_checkbox_port_multiframe_offset_right_1;
        public final int photoview_checkbox_port_multiframe_offset_right_2;
        
        public final int photoview_focus_padding_right;
        public final int photoview_focus_padding_bottom;

        /**
         * This constructor is public, so calling it directly builds a separate copy that skips the
         * shared instance in get.
         */
        public PhotoView(Context context) {
            // The resources belong to the context given, so values follow that context's current
            // configuration.
            Resources resource = context.getResources();
            // getDimensionPixelSize rounds to whole pixels and returns at least one pixel for any
            // nonzero dimension.
            photoview_left_margin = resource.getDimensionPixelSize(R.dimen.photo_imageview_left_margin);
            photoview_top_margin = resource.getDimensionPixelSize(R.dimen.photo_imageview_top_margin);
            photoview_right_margin = resource.getDimensionPixelSize(R.dimen.photo_imageview_right_margin);
            photoview_bottom_margin = resource.getDimensionPixelSize(R.dimen.photo_imageview_bottom_margin);
            photoview_multishot_left_margin = resource.getDimensionPixelSize(R.dimen.photo_imageview_multishot_left_margin);
            photoview_multishot_top_margin = resource.getDimensionPixelSize(R.dimen.photo_imageview_multishot_top_margin);
            photoview_multishot_right_margin = resource.getDimensionPixelSize(R.dimen.photo_imageview_multishot_right_margin);
            photoview_multishot_bottom_margin = resource.getDimensionPixelSize(R.dimen.photo_imageview_multishot_bottom_margin);
            photoview_icon_left_margin = resource.getDimensionPixelSize(R.dimen.photo_imageview_icon_left_margin);
            photoview_icon_bottom_margin = resource.getDimensionPixelSize(R.dimen.photo_imageview_icon_bottom_margin);
            photoview_icon_gap = resource.getDimensionPixelSize(R.dimen.photo_imageview_icon_gap);
            photoview_icon_width = resource.getDimensionPixelSize(R.dimen.photo_imageview_icon_width);
            photoview_icon_hight = resource.getDimensionPixelSize(R.dimen.photo_imageview_icon_hight);

            // getInteger throws Resources.NotFoundException if a resource is absent, and that
            // aborts the constructor and the get call that triggered it.
            newalbum_frame_bottom_margin = resource.getInteger(R.integer.newalbum_frame_bottom_margin);
            newalbum_bitmap_right_margin = resource.getInteger(R.integer.newalbum_bitmap_right_margin);
            newalbum_bitmap_bottom_margin = resource.getInteger(R.integer.newalbum_bitmap_bottom_margin);
            
            // Every checkbox variant is read up front, whatever the current orientation.
            photoview_checkbox_land_right_margin_2 = resource.getInteger(R.integer.photoview_checkbox_land_right_margin_2);
            photoview_checkbox_land_top_margin_2 = resource.getInteger(R.integer.photoview_checkbox_land_top_margin_2);
            photoview_checkbox_land_size_2 = resource.getInteger(R.integer.photoview_checkbox_land_size_2);
            photoview_checkbox_land_right_margin_3 = resource.getInteger(R.integer.photoview_checkbox_land_right_margin_3);
            photoview_checkbox_land_top_margin_3 = resource.getInteger(R.integer.photoview_checkbox_land_top_margin_3);
            photoview_checkbox_land_size_3 = resource.getInteger(R.integer.photoview_checkbox_land_size_3);
            photoview_checkbox_land_right_margin_4 = resource.getInteger(R.integer.photoview_checkbox_land_right_margin_4);
            photoview_checkbox_land_top_margin_4 = resource.getInteger(R.integer.photoview_checkbox_land_top_margin_4);
            photoview_checkbox_land_size_4 = resource.getInteger(R.integer.photoview_checkbox_land_size_4);
            photoview_checkbox_port_right_margin_1 = resource.getInteger(R.integer.photoview_checkbox_port_right_margin_1);
            photoview_checkbox_port_top_margin_1 = resource.getInteger(R.integer.photoview_checkbox_port_top_margin_1);
            photoview_checkbox_port_size_1 = resource.getInteger(R.integer.photoview_checkbox_port_size_1);
            photoview_checkbox_port_right_margin_2 = resource.getInteger(R.integer.photoview_checkbox_port_right_margin_2);
            photoview_checkbox_port_top_margin_2 = resource.getInteger(R.integer.photoview_checkbox_port_top_margin_2);
            photoview_checkbox_port_size_2 = resource.getInteger(R.integer.photoview_checkbox_port_size_2);

            photoview_checkbox_land_multiframe_offset_right_2 = resource.getInteger(R.integer.photoview_checkbox_land_multiframe_offset_right_2);
            photoview_checkbox_land_multiframe_offset_right_3 = resource.getInteger(R.integer.photoview_checkbox_land_multiframe_offset_right_3);
            photoview_checkbox_land_multiframe_offset_right_4 = resource.getInteger(R.integer.photoview_checkbox_land_multiframe_offset_right_4);
            photoview_checkbox_port_multiframe_offset_right_1 = resource.getInteger(R.integer.photoview_checkbox_port_multiframe_offset_right_1);
            photoview_checkbox_port_multiframe_offset_right_2 = resource.getInteger(R.integer.photoview_checkbox_port_multiframe_offset_right_2);
            // The focus paddings are read as integers too, so they carry no density scaling.
            photoview_focus_padding_right = resource.getInteger(R.integer.photoview_focus_padding_right);
            photoview_focus_padding_bottom = resource.getInteger(R.integer.photoview_focus_padding_bottom);
        }
    }
}
