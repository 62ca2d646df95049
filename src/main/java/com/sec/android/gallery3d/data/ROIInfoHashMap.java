/*
 * Holds per-collage data keyed by the collage's file path: the ROI info of its source images, an
 * optional multi-grid layout and an orientation value. Each of these is set separately after
 * construction.
 */
package com.sec.android.gallery3d.data;

import com.sec.android.collage.MultiGridCollage;

import siso.AutoCollage.ImageROIInfo;

/**
 * What the app knows of one collage file: its path, the regions of its source images (from the
 * collage block, or from a multi-grid layout) and the file's EXIF orientation.
 */
public class ROIInfoHashMap {
    private final String mCollagePath;
    /**
     * Null until setImageROIInfo is called. The collage path is fixed at construction, but every
     * other field can be replaced at any time.
     */
    private ImageROIInfo mImageROIInfo;
    private MultiGridCollage mMultiGridCollage;
    /**
     * Stays 0 until setOrientation is called.
     */
    private int mOrientation;

    public ROIInfoHashMap(String collagePath) {
        mCollagePath = collagePath;
    }

    public String getCollagePath() {
        return mCollagePath;
    }

    public ImageROIInfo getImageROIInfo() {
        return mImageROIInfo;
    }

    public void setImageROIInfo(ImageROIInfo info) {
        mImageROIInfo = info;
    }

    public MultiGridCollage getMultiGridCollage() {
        return mMultiGridCollage;
    }

    public void setMultiGridCollage(MultiGridCollage grid) {
        mMultiGridCollage = grid;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }
}
