/*
 * Draws a nine-patch resource at any requested size by keeping one canvas texture per width/height
 * pair. Each texture is rendered by setting the drawable's bounds to that texture's size. draw
 * looks the size up in an access-ordered LinkedHashMap and creates and caches a texture on a miss.
 * Once more than CACHE_SIZE sizes are held, the least recently drawn one is recycled and dropped.
 * recycle releases the base resource texture and every sized one.
 */
package com.sec.android.gallery3d.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A nine-patch resource drawn stretched: drawn at a size, the resource's drawable is painted at that
 * size (its patches stretch, its corners keep their size) into a texture kept for the next frames.
 * The few most recent sizes are kept.
 */
public class NinePatchTexture extends ResourceTexture {
    /**
     * Up to 8 sizes are kept; a ninth distinct size evicts the size drawn least recently.
     */
    private static final int CACHE_SIZE = 8;

    /**
     * accessOrder true makes get() move an entry to the end, so the eldest entry is the least
     * recently drawn, not the first inserted.
     */
    private final LinkedHashMap<Long, SizedTexture> mSized =
            new LinkedHashMap<Long, SizedTexture>(CACHE_SIZE, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<Long, SizedTexture> eldest) {
                    // Called after each put, this evicts only when the map holds 9 entries. It
                    // recycles the texture first so the texture is released as well as removed
                    // from the map.
                    if (size() <= CACHE_SIZE) return false;
                    eldest.getValue().recycle();
                    return true;
                }
            };

    public NinePatchTexture(Context context, int resId) {
        super(context, resId);
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) return;
        // Packs the width into the high 32 bits and the height into the low 32. h is positive
        // here, so widening it adds no sign bits. Example: w=3, h=5 gives 0x0000000300000005.
        Long key = ((long) w << 32) | h;
        SizedTexture texture = mSized.get(key);
        if (texture == null) {
            texture = new SizedTexture(w, h);
            mSized.put(key, texture);
        }
        // The cached texture is already w by h, so it is drawn at its own size.
        texture.draw(canvas, x, y, w, h);
    }

    @Override
    public void recycle() {
        super.recycle();
        // Each cached texture is recycled by hand because clear() does not go through
        // removeEldestEntry.
        for (SizedTexture t : mSized.values()) t.recycle();
        mSized.clear();
    }

    private class SizedTexture extends CanvasTexture {
        SizedTexture(int width, int height) {
            super(width, height);
        }

        @Override
        protected void onDraw(Canvas canvas, Bitmap backing) {
            // The drawable is fetched each time this texture renders. Its bounds match the backing
            // bitmap, so the nine-patch stretches to fill it exactly.
            Drawable drawable = mContext.getResources().getDrawable(mResId, null);
            drawable.setBounds(0, 0, backing.getWidth(), backing.getHeight());
            drawable.draw(canvas);
        }
    }
}
