/*
 * Hosts a pen-drawing surface over a photo. It sizes the canvas container to the screen, opens
 * note data already stored in the photo file or creates a blank note document sized to the image,
 * and paints a mirrored, watermarked copy of the photo as the page background.
 * setSCanvasViewLayout is the only method here that writes imageRect and mImageRect, which
 * initializeSPenModel and the background fallback read. writeData either strips the note from the
 * file or writes EXIF orientation and attaches the note; sound-scene files are first copied into
 * the photo-note folder, and the copy is registered in the media store using metadata of the
 * gallery item resolved from mUri.
 */
package com.sec.samsung.collage.app.imagenote.photonote;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.samsung.android.sdk.pen.document.SpenInvalidPasswordException;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenNoteFile;
import com.samsung.android.sdk.pen.document.SpenUnsupportedTypeException;
import com.samsung.android.sdk.pen.document.SpenUnsupportedVersionException;
import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.data.DataManager;
import com.sec.android.gallery3d.data.LocalImage;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.Path;
import com.sec.android.gallery3d.exif.ExifInterface;
import com.sec.android.gallery3d.exif.ExifTag;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.android.gallery3d.util.ResourceManager;
import com.sec.samsung.collage.app.imagenote.SPenSDKUtils;
import com.sec.samsung.collage.controller.SoundSceneCmd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PhotoNoteView extends NoteSpenSurfaceView {
    public static final String TAG = "PhotoNote";
    /**
     * Image bounds from getMaximumCanvasRect. setBackgroundToNoteDoc uses them when
     * PhotoNote.getRect() gives null, and they stay null until setSCanvasViewLayout runs.
     */
    private Rect imageRect;

    public PhotoNoteView(Context context, Intent intent, ViewActionListener listener) {
        super(context, intent, listener);
    }

    @Override
    public void setSCanvasViewLayout() {
        // mImageRect keeps only the width and height of this rect; bounds (0,120)-(1080,1560) give
        // 1080 by 1440, which initializeSPenModel later uses as the note size.
        imageRect = getMaximumCanvasRect(mSourceRect, 0, 0, 0);
        Rect imageBound = new Rect(imageRect);
        mImageRect.x = imageBound.right - imageBound.left;
        mImageRect.y = imageBound.bottom - imageBound.top;

        mScreenSize = GalleryUtils.getScreenSize(mContext);
        FrameLayout.LayoutParams canvasContainerParams = (FrameLayout.LayoutParams) mCanvasContainer
                .getLayoutParams();
        canvasContainerParams.width = mScreenSize.x;

        // Tablets in multi-window mode give up canvas_height_margin pixels of height, and every
        // other case fills the whole screen height. updateSCanvasViewLayout repeats this rule, so
        // both must change together.
        if (GalleryFeature.isTablet() &&
                GalleryFeature.mUseMultiWindow &&
                GalleryUtils.isMultiWindow()) {
            canvasContainerParams.height = mScreenSize.y - canvas_height_margin;
        } else {
            canvasContainerParams.height = mScreenSize.y;
        }
        canvasContainerParams.gravity = Gravity.CENTER;
        mCanvasContainer.clearAnimation();
        mCanvasContainer.setLayoutParams(canvasContainerParams);
    }

    @Override
    public void updateSCanvasViewLayout() {
        mScreenSize = GalleryUtils.getScreenSize(mContext);
        FrameLayout.LayoutParams canvasContainerParams = (FrameLayout.LayoutParams) mCanvasContainer
        .getLayoutParams();
        canvasContainerParams.width = mScreenSize.x;
        if (GalleryFeature.isTablet() &&
                GalleryFeature.mUseMultiWindow &&
                GalleryUtils.isMultiWindow()) {
            canvasContainerParams.height = mScreenSize.y - canvas_height_margin;
        } else {
            canvasContainerParams.height = mScreenSize.y;
        }
        canvasContainerParams.gravity = Gravity.CENTER;
        mCanvasContainer.clearAnimation();
        // The fit uses the mScreenSize read at the top of this method, so it must follow that
        // getScreenSize call.
        setCanvasZoomToFit();
        mCanvasContainer.setLayoutParams(canvasContainerParams);
    }

    @Override
    protected void initializeSPenModel() {
        try {
            // Opens note data stored in the file at mFilePath, scaled to the image width. Every
            // failure is only printed and leaves mNoteDoc as it was, so a photo without note data
            // falls through to the blank-document branch below.
            mNoteDoc = new SpenNoteDoc(mContext,
                    mFilePath,
                    mImageRect.x,
                    1);
        } catch (SpenInvalidPasswordException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SpenUnsupportedTypeException e) {
            e.printStackTrace();
        } catch (SpenUnsupportedVersionException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mNoteDoc != null) {
            super.initializeSPenModel();
        } else {
            try {
                // The second argument is 0 when the image is at least as tall as it is wide and 1
                // otherwise: 1080 by 1440 gives 0, and 1920 by 1080 gives 1.
                if ( mImageRect.x <= mImageRect.y ){
                    mNoteDoc = new SpenNoteDoc(mContext,
                            0,
                            mImageRect.x,
                            mImageRect.y);
                } else {
                    mNoteDoc = new SpenNoteDoc(mContext,
                            1,
                            mImageRect.x,
                            mImageRect.y);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Runs even when the constructor above failed, in which case mNoteDoc is still null
            // here.
            super.initializeSPenModel();
        }
    }

    @Override
    public void updateAnimation() {
        mCanvasContainer.clearAnimation();
    }

    @Override
    public int getNoteType() {
        return PhotoNote.TYPE_IMAGE_NOTE;
    }

    @Override
    public boolean writeData(String inputFilePath, boolean clear ) {
        String path = inputFilePath;

        // clear removes the note data from the file at path, and the sound-scene copy and EXIF
        // steps are skipped.
        if ( clear ){
            try {
                SpenNoteFile.removeNote(path);
            } catch (IOException e1) {
                e1.printStackTrace();
                return false;
            } catch (SpenUnsupportedTypeException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            // A sound-scene file is not written in place: it is copied under PHOTO_NOTE_FOLDER, a
            // media store row is added for the copy, and the note goes into the copy. If the copy
            // fails, path stays the original and the note is written there.
            boolean soundSceneFile = SoundSceneCmd.isSoundScene(path);
            if (soundSceneFile) {
                String saveFilePath = getSaveFilePath(path);
                if (PhotoNoteUtils.copyFile(path, saveFilePath)) {
                    // The Uri that update returns is not checked, so a failed media store insert
                    // does not stop the save.
                    update(path, saveFilePath, PhotoNote.PHOTO_NOTE_FOLDER);
                    path = saveFilePath;
                }
            }
            try {
                // writeExifInfo handles its own IO failures, so the IOException catch below
                // reports failures of attachToFile.
                writeExifInfo(path);
                mNoteDoc.attachToFile(path);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } catch (RuntimeException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    @Override
    protected void setBackgroundToNoteDoc() {
        try {
            Bitmap canvasBc = BitmapFactory.decodeFile(PhotoNote.BGIMAGE_PATH);
            if( canvasBc == null ) {
                Log.w(TAG,"PhotoNote : photo note bg was not exist, create again");
                // The rect stored by PhotoNote is preferred. imageRect is used only when none is
                // stored.
                RectF preData = PhotoNote.getRect();
                if( preData != null ) {
                    canvasBc = createPhotoNoteBG(mFilePath, null, preData);
                } else {
                    canvasBc = createPhotoNoteBG(mFilePath, null, this.imageRect);
                }
            }
            // canvasBc can be null here when the photo could not be decoded, because
            // createPhotoNoteBG returns null in that case.
            mPageDoc.setVolatileBackgroundImage(canvasBc);
        } catch ( IllegalArgumentException e2 ) {
            Toast.makeText(mContext, R.string.fail_to_load_invaild_file,
                    Toast.LENGTH_SHORT).show();
            e2.printStackTrace();
        }
    }

    /**
     * Fits the whole page inside the screen and makes that fit the smallest allowed zoom.
     */
    private void setCanvasZoomToFit() {
        float ratioX = (float) mScreenSize.x / mNoteDoc.getWidth();
        float ratioY = (float) mScreenSize.y / mNoteDoc.getHeight();
        // The smaller ratio keeps both sides on screen: a 1080 by 1920 screen and a 1440 by 1080
        // page give 0.75 and about 1.78, so 0.75 is chosen.
        float zoomRatio = ratioX < ratioY ? ratioX : ratioY;
        setMinZoomRatio(zoomRatio);
        // Zooms about the page centre, taking the width from mNoteDoc and the height from
        // mPageDoc, then resets the pan so the page starts unshifted.
        setZoom(mNoteDoc.getWidth() / 2f, mPageDoc.getHeight() / 2f, zoomRatio);
        setPan(new PointF(0, 0));
        updateScreenFrameBuffer();
    }

    /**
     * Inserts a new external image row for the file at newFilePath, copying metadata from the
     * gallery item behind mUri. Returns the new Uri, or null when that item cannot be resolved.
     */
    private Uri update(String originalPath,
            String newFilePath, String fileFolderPath) {
        MediaItem image = getMediaItemFromIntentData();
        if (image == null) {
            return null;
        }
        // The cast requires the resolved item to be a LocalImage; any other MediaItem type throws
        // ClassCastException.
        LocalImage localImage = (LocalImage) image;
        // DATE_ADDED and DATE_MODIFIED are in seconds, while DATE_TAKEN is copied in milliseconds
        // from the item.
        long time = System.currentTimeMillis() / 1000;
        long fileSize = new File(newFilePath).length();
        File newFile = new File(fileFolderPath);
        // getName of the folder path gives its last segment, which becomes the bucket display
        // name.
        String newfileName = newFile.getName();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media._ID, localImage.id);
        values.put(MediaStore.Images.Media.TITLE, localImage.caption);
        values.put(MediaStore.Images.Media.MIME_TYPE, localImage.mimeType);
        values.put(MediaStore.Images.ImageColumns.LATITUDE, localImage.latitude);
        values.put(MediaStore.Images.ImageColumns.LONGITUDE, localImage.longitude);
        values.put(MediaStore.Images.Media.DATE_TAKEN, localImage.dateTakenInMs);
        values.put(MediaStore.Images.Media.DATE_ADDED, time);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, time);
        values.put(MediaStore.Images.Media.DATA, newFilePath);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, localImage.rotation);
        values.put(MediaStore.Images.Media.SIZE, fileSize);
        values.put(MediaStore.MediaColumns.WIDTH, localImage.width);
        values.put(MediaStore.MediaColumns.HEIGHT, localImage.height);
        // The copied _ID is dropped again, so the insert gets a new row id instead of reusing the
        // source image's id.
        values.remove(MediaStore.Images.Media._ID);

        values.put(MediaStore.Images.Media.BUCKET_ID,
                GalleryUtils.getBucketId(fileFolderPath));
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, newfileName);

        ContentResolver cr = mContext.getContentResolver();
        return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Resolves mUri through the application's DataManager, which requires the application context
     * to be a GalleryApp. Returns null when mUri is null or maps to no path.
     */
    private MediaItem getMediaItemFromIntentData() {
        GalleryApp app = ((GalleryApp) mContext.getApplicationContext());
        DataManager manager = app.getDataManager();
        Path path = null;
        if (mUri == null) {
            Log.w(TAG, "no data given");
            return null;
        } else {
            path = manager.findPathByUri(mUri);
            if (path == null) {
                Log.w(TAG, "cannot get path for: ");
                return null;
            }
        }
        return (MediaItem) manager.getMediaObject(path, false);
    }

    /**
     * Builds a free name in PHOTO_NOTE_FOLDER with the same base name and extension; IMG_1.jpg
     * passes IMG_1 and jpg to getUniqueFilename. The name must contain a dot, or substring(0, -1)
     * throws.
     */
    private String getSaveFilePath(String currentFilePath) {
        File fileFolder = new File(PhotoNote.PHOTO_NOTE_FOLDER);
        File file = new File(currentFilePath);
        String fileName = file.getName();
        String name = fileName.substring(0, fileName.lastIndexOf("."));
        String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
        String noteFileName = SPenSDKUtils.getUniqueFilename(fileFolder, name, ext);
        return fileFolder.getPath() + '/' + noteFileName;
    }

    private void writeExifInfo(String currentFilePath) {
        MediaItem image = getMediaItemFromIntentData();
        // EXIF is written only for JPEG items. A missing item or any other type returns without
        // touching the file.
        if (image == null || !GalleryUtils.isJpeg(image.getMimeType())) {
            return;
        }

        ExifInterface exif = new ExifInterface();
        // Maps the item's rotation to an EXIF orientation code and rewrites it into the file.
        ExifTag tag = exif.buildTag(
                ExifInterface.TAG_ORIENTATION,
                Short.valueOf(ExifInterface.getOrientationValueForRotation(image.getRotation())));
        try {
            exif.setTag(tag);
            exif.forceRewriteExif(currentFilePath);
        } catch (FileNotFoundException e) {
            Log.w(TAG, "cannot find file to set exif: ");
        } catch (IOException e) {
            // When the rewrite fails for any reason other than a missing file, the platform
            // ExifInterface writes orientation 1, the EXIF normal value, in place of the item's
            // rotation.
            Log.w(TAG, "cannot set exif data - write orientation");
            android.media.ExifInterface exifInterface = null;
            try {
                exifInterface = new android.media.ExifInterface(currentFilePath);
                exifInterface.setAttribute(android.media.ExifInterface.TAG_ORIENTATION,
                        String.valueOf(1));
                exifInterface.saveAttributes();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Builds the page background: the photo scaled to the rect size, mirrored left to right, with
     * a watermark drawn at alpha 200 over its top-left corner. Returns null when the photo cannot
     * be decoded.
     */
    protected Bitmap createPhotoNoteBG(String photoFile, String waterMarkerFile,
            Rect canvasContainerRect) {
        int nCurWidth = canvasContainerRect.right - canvasContainerRect.left;
        int nCurHeight = canvasContainerRect.bottom - canvasContainerRect.top;

        Bitmap bmpPhoto = null;
        Bitmap bmpFixedPhoto = null;

        bmpPhoto = SPenSDKUtils.decodeImageFile(photoFile, true);

        if (bmpPhoto == null) {
            return null;
        } else {
            bmpFixedPhoto = Bitmap.createScaledBitmap(bmpPhoto, nCurWidth, nCurHeight, false);

            // The decoded photo is freed only when scaling produced a new bitmap. Otherwise it is
            // the scaled bitmap itself and must stay alive.
            if (bmpFixedPhoto != null && bmpFixedPhoto != bmpPhoto && !bmpPhoto.isRecycled()) {
                bmpPhoto.recycle();
            }

            // Mirror the photo horizontally
            Matrix matrix = new Matrix();
            matrix.preScale(-1.0F,1.0F);

            // createScaledBitmap can return its source when no scaling is needed. That source is
            // kept in that case, and this returns only if the scaled bitmap is already recycled.
            if(bmpFixedPhoto != null && bmpFixedPhoto.isRecycled()){
                return null;
            }

            Bitmap bmpInversedPhoto = Bitmap.createBitmap(bmpFixedPhoto, 0, 0, bmpFixedPhoto.getWidth(), bmpFixedPhoto.getHeight(), matrix, false);

            // The scaled copy is no longer needed once the mirrored bitmap exists.
            if(bmpInversedPhoto != null && !bmpFixedPhoto.isRecycled()){
                bmpFixedPhoto.recycle();
            }

            Canvas canvas = new Canvas(bmpInversedPhoto);
            Paint textPaint = new Paint();
            textPaint.setAlpha(200);

            Bitmap bmpWaterMarker;

            // Landscape or square targets use photo_bg_l, and portrait targets use photo_bg_v.
            if (nCurWidth >= nCurHeight) {
                bmpWaterMarker =
                        ResourceManager.getInstance().decodeResource(mContext.getResources(),
                                R.drawable.photo_bg_l);
            } else {
                bmpWaterMarker =
                        ResourceManager.getInstance().decodeResource(mContext.getResources(),
                                R.drawable.photo_bg_v);
            }
            // The watermark is cropped from its top-left to the smaller of the target size and the
            // resource size on each side. A 1000 by 800 target and a 1200 by 700 resource give a
            // 1000 by 700 crop.
            if (nCurWidth > bmpWaterMarker.getWidth()) {
                nCurWidth = bmpWaterMarker.getWidth();
            }
            if (nCurHeight > bmpWaterMarker.getHeight()) {
                nCurHeight = bmpWaterMarker.getHeight();
            }

            Bitmap bmpFixedWaterMarker = Bitmap.createBitmap(bmpWaterMarker, 0, 0, nCurWidth, nCurHeight);
            canvas.drawBitmap(bmpFixedWaterMarker, 0, 0, textPaint);
            // Only the decoded resource is recycled. The mirrored photo is returned, and the
            // caller owns it.
            bmpWaterMarker.recycle();

            return bmpInversedPhoto;
        }
    }

    /**
     * Works like the Rect version, but each edge is cast to int before subtracting, so left 0.6
     * and right 100.4 give a width of 100.
     */
    protected Bitmap createPhotoNoteBG(String photoFile, String waterMarkerFile,
            RectF canvasContainerRect) {
        int nCurWidth = (int)canvasContainerRect.right - (int)canvasContainerRect.left;
        int nCurHeight = (int)canvasContainerRect.bottom - (int)canvasContainerRect.top;

        Bitmap bmpPhoto = null;
        Bitmap bmpFixedPhoto = null;

        bmpPhoto = SPenSDKUtils.decodeImageFile(photoFile, true);

        if (bmpPhoto == null) {
            return null;
        } else {
            bmpFixedPhoto = Bitmap.createScaledBitmap(bmpPhoto, nCurWidth, nCurHeight, false);

            if (bmpFixedPhoto != null && bmpFixedPhoto != bmpPhoto && !bmpPhoto.isRecycled()) {
                bmpPhoto.recycle();
            }

            // Mirror the photo horizontally
            Matrix matrix = new Matrix();
            matrix.preScale(-1.0F,1.0F);

            if(bmpFixedPhoto != null && bmpFixedPhoto.isRecycled()){
                return null;
            }

            Bitmap bmpInversedPhoto = Bitmap.createBitmap(bmpFixedPhoto, 0, 0, bmpFixedPhoto.getWidth(), bmpFixedPhoto.getHeight(), matrix, false);

            if(bmpInversedPhoto != null && !bmpFixedPhoto.isRecycled()){
                bmpFixedPhoto.recycle();
            }

            Canvas canvas = new Canvas(bmpInversedPhoto);
            Paint textPaint = new Paint();
            textPaint.setAlpha(200);

            Bitmap bmpWaterMarker;

            if (nCurWidth >= nCurHeight) {
                bmpWaterMarker =
                        ResourceManager.getInstance().decodeResource(mContext.getResources(),
                                R.drawable.photo_bg_l);
            } else {
                bmpWaterMarker =
                        ResourceManager.getInstance().decodeResource(mContext.getResources(),
                                R.drawable.photo_bg_v);
            }
            if (nCurWidth > bmpWaterMarker.getWidth()) {
                nCurWidth = bmpWaterMarker.getWidth();
            }
            if (nCurHeight > bmpWaterMarker.getHeight()) {
                nCurHeight = bmpWaterMarker.getHeight();
            }

            Bitmap bmpFixedWaterMarker = Bitmap.createBitmap(bmpWaterMarker, 0, 0, nCurWidth, nCurHeight);
            canvas.drawBitmap(bmpFixedWaterMarker, 0, 0, textPaint);
            bmpWaterMarker.recycle();

            return bmpInversedPhoto;
        }
    }
}
