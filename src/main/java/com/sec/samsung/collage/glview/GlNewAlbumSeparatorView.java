/*
 * An image view that shows the gallery split divider drawable, set once at construction.
 */
package com.sec.samsung.collage.glview;

import android.content.Context;

import com.sec.android.app.collage.R;

public class GlNewAlbumSeparatorView extends GlImageView {

    public GlNewAlbumSeparatorView(Context context) {
        super(context);
        setImageResource(R.drawable.gallery_split_divider);

    }
}
