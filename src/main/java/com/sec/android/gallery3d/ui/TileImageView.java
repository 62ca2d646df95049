/*
 * Each frame, drawImage stretches the model's backup bitmap over the bounds, picks a level from
 * the scale, and draws the tiles covering the visible part. drawTile decodes any missing tile from
 * the model and caches it by origin and level. Tiles not drawn in that frame are recycled, so the
 * cache holds only what is on screen. Setting the model or calling freeTextures drops all
 * textures.
 */
package com.sec.android.gallery3d.ui;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.LongSparseArray;

/**
 * Draws a picture that may be far larger than a texture: the backup image of the whole picture,
 * and over it, when zoomed in, square tiles of the full picture decoded at the level that fits the
 * scale.
 */
public class TileImageView extends GLView {
    /**
     * Tile side in sampled pixels; at level n a tile covers TILE_SIZE << n pixels of the full
     * picture.
     */
    public static final int TILE_SIZE = 254;

    public interface Model {
        public int getImageWidth();

        public int getImageHeight();

        public int getLevelCount();

        public Bitmap getBackupImage();

        public Bitmap getTile(int level, int x, int y, int tileSize);
    }

    /**
     * Tile textures cached under makeTileKey of the tile's full-picture origin and level.
     */
    private final LongSparseArray<BitmapTexture> mTiles = new LongSparseArray<BitmapTexture>();
    private Model mModel;
    private BitmapTexture mBackupTexture;
    /**
     * Bitmap the backup texture was made from, compared by identity to see whether the model's
     * backup changed.
     */
    private Bitmap mBackupBitmap;

    public TileImageView() {
    }

    public void setModel(Model model) {
        mModel = model;
        notifyModelInvalidated();
    }

    /**
     * The picture changed: textures are dropped and made again from the model.
     */
    public void notifyModelInvalidated() {
        freeTextures();
        invalidate();
    }

    /**
     * The XIV large thumbnail takes the place of the backup image.
     */
    public void updateBackupBitmapForXIV(Bitmap bitmap) {
        if (bitmap == null || bitmap == mBackupBitmap) return;
        // The old texture is recycled before it is replaced.
        if (mBackupTexture != null) mBackupTexture.recycle();
        mBackupBitmap = bitmap;
        mBackupTexture = new BitmapTexture(bitmap);
        invalidate();
    }

    /**
     * Draws the picture with its full size scaled into bounds (view coordinates).
     */
    public void drawImage(GLCanvas canvas, RectF bounds) {
        if (mModel == null) return;
        Bitmap backup = mModel.getBackupImage();
        if (backup != null && backup != mBackupBitmap) updateBackupBitmapForXIV(backup);
        if (mBackupTexture != null) {
            canvas.drawTexture(mBackupTexture, (int) bounds.left, (int) bounds.top,
                    (int) bounds.width(), (int) bounds.height());
        }
        int imageWidth = mModel.getImageWidth();
        if (imageWidth <= 0 || mModel.getLevelCount() == 0) return;
        // View pixels per full-picture pixel.
        float scale = bounds.width() / imageWidth;
        // The level is floor(log2(1/scale)): at scale 0.3, 1/0.3 = 3.33 gives level 1, so tiles
        // are sampled by 2; at scale 1 or more it is 0.
        int level = Math.max(0, Math.min(mModel.getLevelCount(), floorLog2(1f / scale)));
        // Past the finest level the model has, only the backup image is drawn.
        if (level >= mModel.getLevelCount()) return;
        // At level 1 a tile covers 508 full-picture pixels and is drawn 508 * scale view pixels
        // wide.
        int size = TILE_SIZE << level;
        float length = size * scale;
        // The first visible full-picture coordinate is rounded down to a tile boundary so tiles
        // line up; bounds.left of -1000 at scale 0.5 gives 2000, and with size 508 the loop starts
        // at 1524.
        int startX = (int) Math.max(0, -bounds.left / scale) / size * size;
        int startY = (int) Math.max(0, -bounds.top / scale) / size * size;
        // The loops stop at the view's far edge or the picture's, whichever comes first.
        int endX = (int) Math.min(imageWidth, (getWidth() - bounds.left) / scale);
        int endY = (int) Math.min(mModel.getImageHeight(), (getHeight() - bounds.top) / scale);
        LongSparseArray<Boolean> drawn = new LongSparseArray<Boolean>();
        for (int ty = startY; ty < endY; ty += size) {
            for (int tx = startX; tx < endX; tx += size) {
                drawTile(canvas, tx, ty, level, bounds.left + tx * scale, bounds.top + ty * scale, length);
                drawn.put(makeTileKey(tx, ty, level), Boolean.TRUE);
            }
        }
        // tiles not drawn in this frame are dropped
        for (int i = mTiles.size() - 1; i >= 0; i--) {
            // A cached tile survives only if its key was drawn in this frame.
            if (drawn.indexOfKey(mTiles.keyAt(i)) < 0) {
                mTiles.valueAt(i).recycle();
                mTiles.removeAt(i);
            }
        }
    }

    /**
     * Draws the tile whose top-left is (tx, ty) of the full picture at level, as a square of side
     * length at (x, y); the tile is decoded the first time it is needed.
     */
    public void drawTile(GLCanvas canvas, int tx, int ty, int level, float x, float y, float length) {
        long key = makeTileKey(tx, ty, level);
        BitmapTexture texture = mTiles.get(key);
        // A tile the model returns as null is not cached, so it is asked for again next frame.
        if (texture == null && mModel != null) {
            Bitmap tile = mModel.getTile(level, tx, ty, TILE_SIZE);
            if (tile == null) return;
            texture = new BitmapTexture(tile);
            mTiles.put(key, texture);
        }
        if (texture == null) return;
        // a tile at the picture's edge is narrower than TILE_SIZE
        float w = length * texture.getWidth() / TILE_SIZE;
        float h = length * texture.getHeight() / TILE_SIZE;
        canvas.drawTexture(texture, (int) x, (int) y, Math.round(w), Math.round(h));
    }

    public void freeTextures() {
        for (int i = 0, n = mTiles.size(); i < n; i++) {
            mTiles.valueAt(i).recycle();
        }
        mTiles.clear();
        if (mBackupTexture != null) {
            mBackupTexture.recycle();
            mBackupTexture = null;
        }
        mBackupBitmap = null;
    }

    private static long makeTileKey(int x, int y, int level) {
        // Packs x, y and level into one long used as the key of both mTiles and the drawn set.
        return (((long) x << 16 | y) << 16) | level;
    }

    private static int floorLog2(float value) {
        // Counts doublings; stopping at 30 keeps 1 << (i + 1) within int range.
        int i = 0;
        while (i < 30 && (1 << (i + 1)) <= value) i++;
        return i;
    }
}
