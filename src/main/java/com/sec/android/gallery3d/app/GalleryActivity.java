/*
 * Adds to GalleryContext what a gallery activity supplies: its GLRoot and GlRootView, a
 * DimensionUtil, the GalleryApp, motion and multi-window helpers, an id, the QuramAGIF and XIV
 * objects, and face recommendation state, meaning the contacts-changed flag, observer registration
 * and the waiting status.
 */
package com.sec.android.gallery3d.app;

import android.net.Uri;

import com.obrovio.agif.QuramAGIF;
import com.obrovio.xiv.XIV;
import com.sec.android.gallery3d.ui.GLRoot;
import com.sec.samsung.collage.glview.GlRootView;
import com.sec.samsung.collage.util.DimensionUtil;

public interface GalleryActivity extends GalleryContext {

	public GLRoot getGLRoot();

    public DimensionUtil getDimensionUtil();

    public GalleryApp getGalleryApplication();

    public GalleryMotion getGalleryMotion();

	public GalleryMultiWindow getMultiWindow();

	public GlRootView getGlRootView();

    public int getGalleryId();

    public QuramAGIF getQuramAGIF();
    public XIV getXIV();

    public boolean isContactsChanged();
    public int getMinVisibleItemCount();
    public void registerFaceRecommendationObserver(Uri uri, boolean forAllUsers);
    public boolean isWaitingForRecommendation();
    public void setWaitingStatus(boolean waiting);
    public void onDirty();

}
