/*
 * Declares the face tag and buddy photo sharing operations used by the detail view.
 * FaceTagFeatureFactory returns either a working implementation or one whose methods do nothing,
 * so every method here must be safe to call when face tagging is off.
 */
package com.sec.samsung.collage.view.detailview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;

import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaSet;

public interface IFaceTagFeature {
    public void enableBuddyShare();

    public void disableBuddyShare();

    public boolean showSendDialog();

    public void shareBuddyPhotos();

    public void buddyPhotoSharing(MediaSet parentMediaSet);

    public void createFaceTagAlertDialog();

    public void cancelFaceScan();

    public void setAsCallerId(Bitmap bitmap);

    public void cropManualFD(Bitmap photoImage, Rect cr);

    public void setScanPriority(MediaItem priorityItem);

    public void setManualFaceTagUri(Uri finalUri);

    /**
     * May return null; the disabled implementation always does.
     */
    public Uri getManualFaceTagUri();

    public void assignName(Uri uri, boolean isFromSearchResult);

    public void showAlertDialog(Context context, int FaceTagPopUpStringId, String string);

    public void dismissAlertDialog();

    public void dismissfacetagDialog();
}
