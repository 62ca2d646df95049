/*
 * Chooses the face tag implementation from a feature flag, so callers can use the interface
 * without checking the flag themselves. When face tagging is on, getDefualt builds FaceTagFeature
 * from the context, photo view and buddy sharing flag. Otherwise it returns a private
 * implementation whose methods do nothing. In that version showSendDialog returns false and
 * getManualFaceTagUri returns null, so callers must cope with a null URI.
 */
package com.sec.samsung.collage.view.detailview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;

import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.android.gallery3d.ui.PhotoView;
import com.sec.android.gallery3d.util.GalleryFeature;

public class FaceTagFeatureFactory {
    /**
     * Builds a new instance on each call; nothing is cached, and the flag is read at call time.
     */
    public static IFaceTagFeature getDefualt(Context context, PhotoView photoView, boolean isBuddyPhotoSharing) {
        if (GalleryFeature.mUseFaceTag) {
            return new FaceTagFeature(context, photoView, isBuddyPhotoSharing);
        } else {
            return new DisabledFaceTagFeature();
        }
    }

    /**
     * Keeps no state, so every call has the same result no matter how often or in what order it is
     * made.
     */
    private static class DisabledFaceTagFeature implements IFaceTagFeature {
        @Override
        public void enableBuddyShare() {
        }

        @Override
        public void disableBuddyShare() {
        }

        @Override
        public boolean showSendDialog() {
            return false;
        }

        @Override
        public void shareBuddyPhotos() {

        }

        @Override
        public void buddyPhotoSharing(MediaSet parentMediaSet) {

        }

        @Override
        public void createFaceTagAlertDialog() {

        }

        @Override
        public void cancelFaceScan() {

        }

        @Override
        public void setAsCallerId(Bitmap bitmap) {

        }

        @Override
        public void cropManualFD(Bitmap photoImage, Rect cr) {

        }

        @Override
        public void setScanPriority(MediaItem item) {

        }

        @Override
        public void setManualFaceTagUri(Uri manualFaceTagUri) {

        }

        /**
         * @return {@link Uri}
         */
        @Override
        public Uri getManualFaceTagUri() {
            return null;
        }

        @Override
        public void assignName(Uri uri, boolean hasFaceFlag) {

        }

        @Override
        public void showAlertDialog(Context context, int FaceTagPopUpStringId, String tagName) {

        }

        @Override
        public void dismissAlertDialog() {

        }

        @Override
        public void dismissfacetagDialog() {

        }
    }
}
