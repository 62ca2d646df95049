/*
 * Loads grid layout numbers from the app's resources once and keeps them in a process-wide
 * singleton. Paddings and size or gap ratios are stored as string resources and parsed to float.
 * The spread animation time comes from an integer resource. get() builds the instance on the first
 * call and returns that same object afterwards, so values are not reloaded when a later Context
 * differs. The constructor is public, so calling it directly skips the cache.
 */
package com.sec.samsung.collage.glview;

import android.content.Context;
import android.content.res.Resources;

import com.sec.android.app.collage.R;

public final class GlGridConfig
{
    public static class GlGridview
    {
        public final float padding_top_h;
        public final float padding_top_v;
        public final float padding_left_v;
        public final float padding_left_h;
        public final float padding_right;
        public final float padding_bottom;

        public final float item_vgap_ratio_2;
        public final float item_vgap_ratio_3;
        public final float item_vgap_ratio_4;
        public final float item_vgap_ratio_5;
        public final float item_hsize_ratio_wide;
        public final float item_hsize_ratio_port;
        public final float item_vsize_ratio_port;
        public final float item_vsize_ratio_wide;

        public final int glspread_anim_time;

        /**
         * This holds the first instance built through get(), for the life of the process.
         */
        private static GlGridview sInstance;

        /**
         * Synchronizing on the class means concurrent first calls create only one instance. ctx is
         * read only on that first call.
         */
        public static synchronized GlGridview get(Context ctx) {
            if (sInstance == null) {
                sInstance = new GlGridview(ctx);
            }
            return sInstance;
        }

        public GlGridview(Context ctx) {
            final Resources res = ctx.getResources();

            // Each value is parsed from text, for example "12.5" becomes 12.5f. A string that is
            // not a decimal number makes the constructor throw NumberFormatException, and then
            // nothing is cached.
            padding_top_h             = Float.parseFloat(res.getString(R.string.glgrid_glscroller_padding_top_h));
            padding_top_v             = Float.parseFloat(res.getString(R.string.glgrid_glscroller_padding_top_v));
            padding_left_v            = Float.parseFloat(res.getString(R.string.glgrid_glscroller_padding_left_v));
            padding_left_h            = Float.parseFloat(res.getString(R.string.glgrid_glscroller_padding_left_h));
            padding_right             = Float.parseFloat(res.getString(R.string.glgrid_glscroller_padding_right));
            padding_bottom            = Float.parseFloat(res.getString(R.string.glgrid_glscroller_padding_bottom));

            item_vgap_ratio_2         = Float.parseFloat(res.getString(R.string.glgrid_glscroller_vgap_2));
            item_vgap_ratio_3         = Float.parseFloat(res.getString(R.string.glgrid_glscroller_vgap_3));
            item_vgap_ratio_4         = Float.parseFloat(res.getString(R.string.glgrid_glscroller_vgap_4));
            item_vgap_ratio_5         = Float.parseFloat(res.getString(R.string.glgrid_glscroller_vgap_5));
            item_hsize_ratio_wide     = Float.parseFloat(res.getString(R.string.glgrid_glscroller_hsize_r_w));
            item_hsize_ratio_port     = Float.parseFloat(res.getString(R.string.glgrid_glscroller_hsize_r_p));
            item_vsize_ratio_port     = Float.parseFloat(res.getString(R.string.glgrid_glscroller_vsize_r_v));
            item_vsize_ratio_wide     = Float.parseFloat(res.getString(R.string.glgrid_glscroller_vsize_r_h));

            // Unlike the fields above, this value is read directly as an integer resource.
            glspread_anim_time        = res.getInteger(R.integer.glgrid_glspread_anim_time);
        }
    }
}
