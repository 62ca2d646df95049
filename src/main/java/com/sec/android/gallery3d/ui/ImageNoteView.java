/*
 * Draws a handwriting-memo icon at the top-right corner of the displayed photo. When the icon is
 * tapped, a background task builds a mirrored composite of the photo with an overlay, then
 * installs a 0 to 180 rotation animation on the photo view. The icon is placed from the photo
 * view's position controller, and layout, render and touch all require the photo to be full screen
 * and neither sliding nor scrolling. The icon shows only for a LocalImage whose note type is
 * positive, and while a XIV rotation animation runs, visibility changes are replayed later through
 * a main-looper handler. Note editing is requested through a facade notification.
 */
package com.sec.android.gallery3d.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.obrovio.xiv.XIVImageRotationAnimationManager;
import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.anim.FloatAnimation;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.data.LocalImage;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.android.gallery3d.util.ResourceManager;
import com.sec.samsung.collage.app.imagenote.SPenSDKUtils;
import com.sec.samsung.collage.app.imagenote.photonote.PhotoNote;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.glview.GlRootView;
import com.sec.samsung.collage.model.SelectionModeProxy;
import com.sec.samsung.collage.view.common.ProgressDialogHelper;
import com.sec.samsung.collage.view.detailview.DetailViewState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ImageNoteView extends GLView {
    /**
     * Sentinel passed as MaxRight to getCorrectRightFromPhotoView so that it reuses the last
     * recorded maximum instead of storing a new one.
     */
    private static final int USE_LATEST_RIGHT = -1;
    /**
     * Message codes for imageNotehandler; they only need to differ from one another.
     */
    private static final int MSG_IMAGENOTE_ROTATE_GONE = 8;
    private static final int MSG_IMAGENOTE_ROTATE_VISIBLE = 0;
    private static final int MSG_IMAGENOTE_CREATE_THREAD = 2;
    private static final String TAG = ImageNoteView.class.getSimpleName();
    /**
     * Unmirrored composite built in doInBackground, drawn centered by draw() and released in
     * onPause.
     */
    private BitmapTexture mImageNoteTexture = null;
    /**
     * Natural size of the unpressed icon resource; the pressed icon is drawn at the same size.
     */
    private int ImageNoteIconWidth = 0;
    private int ImageNoteIconHeight = 0;
    /**
     * 4x4 buffer reused by renderRotateAnim for the perspective view-point matrix.
     */
    private final float mMatrix[] = new float[16];
    /**
     * Composite held only during doInBackground; it is recycled once the mirrored copy exists.
     */
    private Bitmap mImageNoteBmp = null;
    private final GalleryActivity mActivity;
    private final PhotoView mPhotoView;
    private final DetailViewState.Model mModel;
    private final GlRootView mGlRootView;
    private Texture mImageNoteIcon;
    private Texture mImageNoteIconPressed;
    private FloatAnimation mRotateAnim;
    private ImageNoteViewListener mImageNoteViewListener;
    /**
     * Set when layout ran while the icon could not be drawn, so the next drawable render re-lays
     * out from the current image bounds instead of drawing.
     */
    private boolean NeedtoUpdateImageNoteIcon;
    /**
     * Pressed state: it picks the pressed texture, and while it is true onTouch swallows further
     * events.
     */
    private boolean isTouched;
    private XIVImageRotationAnimationManager mXIVImageRotationAnimationManager;
    private final SelectionModeProxy mSelectionModeProxy;
    private ProgressDialogHelper mProgressDialog = new ProgressDialogHelper();
    /**
     * Most recently started load; onPostExecute compares against it so a superseded task leaves
     * the current state alone.
     */
    private LoadImageNoteTask mLoadImageNoteTask = null;
    /**
     * Last real MaxRight given to getCorrectRightFromPhotoView; it starts at 0, so a sentinel call
     * before any real value clamps against 0.
     */
    private int LastMaxRight;

    public ImageNoteView(GalleryActivity activity, PhotoView photoView, DetailViewState.Model model) {
        mActivity = activity;
        mPhotoView = photoView;
        mModel = model;
        mGlRootView = activity.getGlRootView();
        mSelectionModeProxy = (SelectionModeProxy) GalleryFacade.getInstance(activity).retrieveProxy(
                "SELECTION_MODE_PROXY");

        mImageNoteIcon = new ResourceTexture(mActivity.getAndroidContext(),
                R.drawable.detail_view_handwriting_memo_icon_n);
        mImageNoteIconPressed = new ResourceTexture(mActivity.getAndroidContext(),
                R.drawable.detail_view_handwriting_memo_icon_p);
        // Size comes from the unpressed texture only.
        ImageNoteIconWidth = mImageNoteIcon.getWidth();
        ImageNoteIconHeight = mImageNoteIcon.getHeight();
        LastMaxRight = 0;
        setNeedtoUpdateImageNoteIcon(false);
        setIsPressed(false);

        // The XIV manager is fetched only under this flag, and setVisibility reads it only under
        // the same flag.
        if (GalleryFeature.mUseXiv) {
            mXIVImageRotationAnimationManager = mActivity.getXIV().getImageRotationAnimationManager();
        }
    }

    /**
     * Only top and right are used. The view ends at right, spans one icon width leftward and one
     * icon height down from top. Example: right 1000, top 50, 64px icon gives bounds 936,50 to
     * 1000,114.
     */
    @Override
    public void layout(int left, int top, int right, int bottom) {
        // A layout done while the icon is hidden may use stale bounds, so the next drawable render
        // recomputes it.
        if (!shouldDrawIcon()) {
            setNeedtoUpdateImageNoteIcon(true);
        }
        int l = right, t = top, r = right, b = bottom;
        int IconWidth = ImageNoteIconWidth;
        int IconHeight = ImageNoteIconHeight;
        // A square size replaces the natural size when the image is smaller than the icon.
        int calIconSize = calImageNoteIconSize();
        if (calIconSize != -1) {
            IconHeight = IconWidth = calIconSize;
        }
        r -= IconWidth;
        b = t + IconHeight;
        super.layout(r, t, l, b);
        setIsPressed(false);
    }

    /**
     * Returns the smaller image side when the displayed image is narrower or shorter than the
     * icon, otherwise -1 to keep the natural size. Example: bounds 40x300 with a 64x64 icon gives
     * 40, and the icon is drawn 40x40.
     */
    private int calImageNoteIconSize() {
        if (mPhotoView != null) {
            PositionController posCtrl = mPhotoView.getPositionController();
            int total_width = (int) posCtrl.getImageBounds().width();
            int total_height = (int) posCtrl.getImageBounds().height();
            if (total_width < ImageNoteIconWidth || total_height < ImageNoteIconHeight) {
                return Math.min(total_width, total_height);
            } else
                return -1;
        } else
            return -1;
    }

    /**
     * Shared gate for layout, render and onTouch: true only in full-screen view with no slide or
     * scroll in progress.
     */
    private boolean shouldDrawIcon() {
        PositionController posCtrl = mPhotoView.getPositionController();

        return posCtrl != null && posCtrl.isFullScreen() && !posCtrl.isSliding() && !posCtrl.isScrolling();

    }

    @Override
    public void render(GLCanvas canvas) {

        if (shouldDrawIcon()) {
            // A pending re-layout takes the whole frame: updateImageNoteIcon repositions and
            // resets visibility, and the icon is drawn from the next frame.
            if (getNeedtoUpdateImageNoteIcon()) {
                updateImageNoteIcon();
            } else {
                int IconWidth = ImageNoteIconWidth;
                int IconHeight = ImageNoteIconHeight;
                int calIconSize = calImageNoteIconSize();
                if (calIconSize != -1) {
                    IconHeight = IconWidth = calIconSize;
                }
                if (isTouched) {
                    // Drawn at x 1, y 0 in the view's own coordinates, at the possibly shrunken
                    // size.
                    mImageNoteIconPressed.draw(canvas, 1, 0, IconWidth, IconHeight);
                } else {
                    mImageNoteIcon.draw(canvas, 1, 0, IconWidth, IconHeight);
                }
            }
        }
    }

    @Override
    protected boolean onTouch(MotionEvent event) {
        // Generic enter events go to the superclass before any other check.
        if (event.getAction() == GlRootView.ACTION_GENERIC_ENTER)
            return super.onTouch(event);

        // Returning false while hidden lets the event reach views beneath.
        if (!shouldDrawIcon())
            return false;
        // Once pressed, all further events are consumed, so one tap cannot start a second load.
        if (isTouched)
            return true;

        MediaItem currentPhoto = getCurrentPhoto();
        // Any event other than generic enter on a LocalImage starts the flip; other items fall
        // through to the superclass.
        if (currentPhoto != null && (currentPhoto instanceof LocalImage)) {
            setIsPressed(true);
            GalleryUtils.playSoundKeyClick(mActivity.getAndroidContext());
            startRotateOutAnim();
            return true;
        }

        return super.onTouch(event);
    }

    @Override
    public void setVisibility(int visibility) {
        boolean isAnimating = false;
        if (GalleryFeature.mUseXiv) {
            isAnimating = mXIVImageRotationAnimationManager.isAnimating();
        }

        // During a XIV animation the request is replayed by the handler, GONE after 100 and
        // VISIBLE after 700; other values are dropped. The replay calls this method again, so it
        // keeps deferring while the animation lasts.
        if (isAnimating) {
            if (visibility == View.GONE) {
                imageNotehandler.sendEmptyMessageDelayed(MSG_IMAGENOTE_ROTATE_GONE, 100);
            } else if (visibility == View.VISIBLE) {
                imageNotehandler.sendEmptyMessageDelayed(MSG_IMAGENOTE_ROTATE_VISIBLE, 700);
            }
        } else {
            MediaItem item = getCurrentPhoto();
            // A null item or a non-local item keeps the requested visibility, and so does a local
            // image that already has a note. A local image with no note is forced to GONE.
            if (item == null || !(item instanceof LocalImage)
                    || ((LocalImage) item).getImageNoteType() > 0) {
                super.setVisibility(visibility);
            } else {
                super.setVisibility(View.GONE);
            }
        }
    }

    public void startImageNote() {
        // Mode 1 with SPenSDK30, else 0; startPolaroidFrame passes 2 instead.
        startEditImageNote(GalleryFeature.mUseSPenSDK30 ? 1 : 0);
    }

    public void startPolaroidFrame() {
        // Shows the loading dialog, then after 200 the handler runs startEditImageNote and closes
        // the dialog.
        createThreadAndDialog();
        imageNotehandler.sendEmptyMessageDelayed(MSG_IMAGENOTE_CREATE_THREAD, 200);
    }

    public void setImageNoteViewListener(ImageNoteViewListener imageNoteViewListener) {
        mImageNoteViewListener = imageNoteViewListener;
    }

    public static interface ImageNoteViewListener {
        public void onStartRotateAnimation();

        public void onStopRotateAnimation();
    }

    /**
     * Takes the file path and returns the mirrored composite, or null on failure or cancellation.
     */
    private class LoadImageNoteTask extends AsyncTask<String, Integer, Bitmap> {

        LoadImageNoteTask() {
        }

        @Override
        protected void onPreExecute() {
            printLog("LoadBackgroundImageTask > onPreExecute", true);
            super.onPreExecute();
            // The dialog is closed in onPostExecute, which cancellation also reaches through
            // onCancelled.
            mProgressDialog.showProgressDialog(
                    (Context) mActivity,
                    null,
                    mActivity.getResources().getString(R.string.loading_image),
                    false, null);
            printLog("LoadBackgroundImageTask > onPreExecute", false);
        }

        @Override
        protected Bitmap doInBackground(String... arg) {
            Bitmap bmReversedImageNoteBmp = null;
            printLog("startRotateOutAnim > startRotateOutAnim ", true);

            // The composite is sized to the image bounds shown at this moment.
            mImageNoteBmp = createImageNoteBG(arg[0], null, mPhotoView.getPositionController().getImageBounds());

            printLog("startRotateOutAnim > createImageNoteBG ", false);
            // Returning null here skips the texture and file cache; onPostExecute then shows the
            // failure toast unless cancelled.
            if (mImageNoteBmp == null || isCancelled())
                return bmReversedImageNoteBmp;

            mImageNoteTexture = new BitmapTexture(Bitmap.createBitmap(mImageNoteBmp));

            printLog("startRotateOutAnim > BitmapTexture ", false);
            printLog("LoadBackgroundImageTask > SaveBitmapToFileCache ", true);

            Matrix sideInversion = new Matrix();
            // Scaling x by -1 makes createBitmap return a left-right mirrored bitmap of the same
            // size.
            sideInversion.preScale(-1, 1);

            if (mImageNoteBmp == null) {
                Log.e(TAG, "doInBackground.. mPhotoView is null");
            } else {
                bmReversedImageNoteBmp = Bitmap.createBitmap(mImageNoteBmp, 0, 0, mImageNoteBmp.getWidth(),
                        mImageNoteBmp.getHeight(), sideInversion, false);

                // recycle mImageNoteBmp
                mImageNoteBmp.recycle();
                mImageNoteBmp = null;
                // saveBitmapToFileCache writes only when SPenSDK30 is enabled, to the file that
                // PhotoNote.createBGimage returns.
                saveBitmapToFileCache(bmReversedImageNoteBmp,
                        GalleryFeature.mUseSPenSDK30 ? PhotoNote.BGIMAGE_PATH : null);
                printLog("LoadBackgroundImageTask > SaveBitmapToFileCache ", false);
            }
            return bmReversedImageNoteBmp;
        }

        @Override
        protected void onCancelled(Bitmap result) {
            // Cancellation reuses onPostExecute with null. isCancelled is true, so there is no
            // toast and no animation, but the dialog closes and the current-task reset below still
            // applies.
            onPostExecute(null);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            printLog("LoadBackgroundImageTask > onPostExecute", true);
            mProgressDialog.closeProgressDialog(0);
            if (!isCancelled()) {
                if (result == null) {
                    Toast.makeText(mActivity.getAndroidContext(), R.string.fail_to_load_invaild_file,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // On success the photo view gets a 0 to 180 rotation over 700, registered with
                    // the root view so it is driven each frame.
                    mRotateAnim = new FloatAnimation(0, 180, 700);
                    mPhotoView.setRotateAnim(mRotateAnim);
                    mActivity.getGlRootView().registerLaunchedAnimation(mRotateAnim);
                }
            }
            // The reset is limited to the current task. A task cancelled because
            // startRotateOutAnim replaced it must not clear the pressed state of the new load.
            if (result == null && mLoadImageNoteTask == this) {
                setIsPressed(false);
                if (mImageNoteViewListener != null) {
                    mImageNoteViewListener.onStopRotateAnimation();
                }
            }
            printLog("LoadBackgroundImageTask > onPostExecute", false);
        }
    }

    /**
     * Empty body, so every printLog call does nothing.
     */
    private void printLog(String position, boolean enter) {
    }

    public void setNeedtoUpdateImageNoteIcon(boolean NeedtoUpdateImageNoteIcon) {
        this.NeedtoUpdateImageNoteIcon = NeedtoUpdateImageNoteIcon;
    }

    /**
     * When left is negative, right minus left is the image width. That width is used if it does
     * not exceed the maximum, otherwise right is kept. Example: right 900, left -100, max 1080
     * gives 1000; left -200 gives 1100, which is over the max, so 900. A non-negative left returns
     * right.
     */
    public int getCorrectRightFromPhotoView(float right, float left, int MaxRight) {
        int temp = 0;
        int ProperRight = 0;
        if (MaxRight == USE_LATEST_RIGHT) {
            temp = LastMaxRight;
        } else {
            LastMaxRight = MaxRight;
            temp = MaxRight;
        }
        if (left < 0) {
            ProperRight = (int) (right - left);
            if (ProperRight > temp) {
                ProperRight = (int) right;
            }
        } else
            ProperRight = (int) right;
        return ProperRight;
    }

    public void updateImageNoteIcon() {
        // Does nothing unless image note or SPenSDK30 is enabled.
        if (GalleryFeature.mUseImageNote || GalleryFeature.mUseSPenSDK30) {
            // cancel press activity
            setIsPressed(false);

            // for resolution changing
            if (getNeedtoUpdateImageNoteIcon()) {
                setNeedtoUpdateImageNoteIcon(false);

                RectF r = mPhotoView.getPositionController().getImageBounds();

                // Left and bottom are passed as 0 because layout ignores them; top comes from the
                // image bounds.
                this.layout(0, (int) r.top, getCorrectRightFromPhotoView(r.right, r.left, USE_LATEST_RIGHT), 0);
            }

            MediaItem currentPhoto = getCurrentPhoto();
            if (currentPhoto != null
                    && (currentPhoto instanceof LocalImage)
                    && ((LocalImage) currentPhoto).getImageNoteType() > 0) {
                // The sound-scene icon is hidden before this icon is shown.
                if (mPhotoView.isShowSoundSceneIcon()) {
                    mPhotoView.showSoundSceneIcon(false);
                }
                // Goes through the overriding setVisibility, so XIV deferral and the note-type
                // check still apply.
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.GONE);
            }
        }
    }

    /**
     * Centers the composite texture in the root view. Example: root 1080x1920 with a 1000x700
     * texture draws at 40,610.
     */
    public void draw(GLCanvas canvas) {
        if (mGlRootView != null && mImageNoteTexture != null) {
            int leftX = (mGlRootView.getWidth() - mImageNoteTexture.getWidth()) / 2;
            int TopY = (mGlRootView.getHeight() - mImageNoteTexture.getHeight()) / 2;
            mImageNoteTexture.draw(canvas, leftX, TopY, mImageNoteTexture.getWidth(), mImageNoteTexture.getHeight());
        }
    }

    public void startRotateOutAnim() {
        if (mPhotoView == null) {
            Log.w(TAG, "mPhotoView is null");
            return;
        }
        PositionController posCtrl = mPhotoView.getPositionController();

        // Already full screen and still needs nothing. A zoomed image snaps to full view without
        // animation, and one already at minimal scale only logs, because it is still scrolling.
        if (posCtrl.isFullScreen() && !posCtrl.isSliding() && !posCtrl.isScrolling()) {
        } else {
            if (!posCtrl.isAtMinimalScale()) {
                posCtrl.resetToFullViewNoAnimation();
            } else {
                Log.d(TAG,
                        "scroll state : " + posCtrl.isScrolling());
            }
        }

        // Skip DRM, broken or missing files
        MediaItem item = mModel.getCurrentMediaItem();
        File file = new File(item.getFilePath());
        // DRM, broken or missing files release the press and stop before the listener is notified.
        if (item.isDrm() || item.isBroken() || !file.exists()) {
            setIsPressed(false);
            return;
        }

        if (mImageNoteViewListener != null) {
            mImageNoteViewListener.onStartRotateAnimation();
        }
        mPhotoView.hideContactPopupView();
        mPhotoView.hideFaceIndicatorView();
        mPhotoView.setShowBarState(true);

        // Cancelling the previous load keeps one composition running. Its callbacks then see it is
        // no longer mLoadImageNoteTask.
        if (mLoadImageNoteTask != null)
            mLoadImageNoteTask.cancel(true);

        mLoadImageNoteTask = new LoadImageNoteTask();
        mLoadImageNoteTask.execute(item.getFilePath());
    }

    /**
     * Returns true only if a rotation animation was installed; cancelling a pending load alone
     * returns false.
     */
    public boolean stopRotateOutAnimation() {
        boolean isInAnimation = false;
        if (mLoadImageNoteTask != null)
            mLoadImageNoteTask.cancel(true);

        if (mRotateAnim != null) {
            // The assignment clears the field and passes null to the photo view in one step.
            mPhotoView.setRotateAnim(mRotateAnim = null);
            mRotateAnim = null;
            setIsPressed(false);
            if (mImageNoteViewListener != null) {
                mImageNoteViewListener.onStopRotateAnimation();
            }
            isInAnimation = true;
        }
        return isInAnimation;
    }

    public FloatAnimation getRotateAnim() {
        return mRotateAnim;
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.closeProgressDialog();
        }
    }

    /**
     * Sets a perspective view point at the screen center with depth -1000. It then rotates about
     * the vertical axis through the horizontal center, by translating to w/2, rotating around Y
     * and translating back. Alpha is forced to opaque.
     */
    public void renderRotateAnim(GLCanvas canvas, float rotateAngle) {
        int w = mGlRootView.getWidth();
        int h = mGlRootView.getHeight();
        GalleryUtils.setViewPointMatrix(mMatrix, w / 2, h / 2, -1000);
        canvas.multiplyMatrix(mMatrix, 0);
        canvas.translate(w / 2, 0, 0);
        canvas.rotate(rotateAngle, 0, 1, 0);
        canvas.setAlpha(1.0f);
        canvas.translate(-w / 2, 0, 0);
    }

    private boolean getNeedtoUpdateImageNoteIcon() {
        return NeedtoUpdateImageNoteIcon;
    }

    private MediaItem getCurrentPhoto() {
        return mModel != null ? mModel.getCurrentMediaItem() : null;
    }

    private void setIsPressed(boolean isTouched) {
        this.isTouched = isTouched;
    }

    public void removeRotationAnimation() {
        if (mRotateAnim != null) {
            mGlRootView.removeAnimation(mRotateAnim);
            mRotateAnim = null;
        }
    }

    /**
     * Scales the decoded photo to exactly the bounds size and draws a mirrored crop of an overlay
     * at the origin. Any Exception gives null.
     */
    private Bitmap createImageNoteBG(String photofie, String waterMarkerFile, RectF rect) {
        Bitmap bmpResult = null;

        int nCurWidth = (int) (rect.right - rect.left);
        int nCurHeight = (int) (rect.bottom - rect.top);

        PhotoNote.setRect(rect);

        try {
            printLog("createImageNoteBG ", true);
            Bitmap bmpPhoto = null;
            try {
                // An OutOfMemoryError here leaves bmpPhoto null, or unscaled if scaling failed. A
                // null then throws at isMutable and ends in the outer catch, returning null.
                bmpPhoto = SPenSDKUtils.decodeImageFile(photofie, true);
                printLog(" decodeImageFile ", false);
                bmpPhoto = Bitmap.createScaledBitmap(bmpPhoto, nCurWidth, nCurHeight, false);
                printLog(" createScaledBitmap ", false);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            printLog(" bmpInversedPhoto ", false);
            Canvas canvas;
            if (bmpPhoto.isMutable()) {
                canvas = new Canvas(bmpPhoto);
                bmpResult = bmpPhoto;
            } else {
                Bitmap mutable_bmpPhoto = null;
                try {
                    mutable_bmpPhoto = bmpPhoto.copy(bmpPhoto.getConfig(), true);
                } catch (OutOfMemoryError e) {
                    System.gc();
                    e.printStackTrace();
                }

                canvas = new Canvas(mutable_bmpPhoto);
                bmpResult = mutable_bmpPhoto;
                bmpPhoto.recycle();
            }

            Paint textPaint = new Paint();
            // Alpha 235 of 255 makes the overlay slightly translucent over the photo.
            textPaint.setAlpha(235);

            Bitmap bmpWaterMarker = null;
            // Width not less than height picks the landscape resource, so a square image counts as
            // landscape.
            if (nCurWidth >= nCurHeight) {
                bmpWaterMarker = ResourceManager.getInstance().decodeResource(mActivity.getResources(),
                        R.drawable.photo_bg_l);
            } else {
                bmpWaterMarker = ResourceManager.getInstance().decodeResource(mActivity.getResources(),
                        R.drawable.photo_bg_v);
            }

            printLog(" bmpWaterMarker ", false);
            // The crop is clamped to the resource size. Example: bounds 1200x800 with a 1000x700
            // resource gives a 1000x700 crop that covers only the top-left of the photo.
            if (nCurWidth > bmpWaterMarker.getWidth()) {
                nCurWidth = bmpWaterMarker.getWidth();
            }
            if (nCurHeight > bmpWaterMarker.getHeight()) {
                nCurHeight = bmpWaterMarker.getHeight();
            }
            Bitmap bmpFixedWaterMarker = null;
            try {
                bmpFixedWaterMarker = Bitmap.createBitmap(bmpWaterMarker, 0, 0, nCurWidth, nCurHeight);
            } catch (OutOfMemoryError ome) {
                System.gc();
                ome.printStackTrace();
            }
            // createBitmap can return the source itself when the crop is the whole bitmap, so the
            // resource is recycled only when a new bitmap was made.
            if (bmpFixedWaterMarker != bmpWaterMarker) {
                bmpWaterMarker.recycle();
            }

            printLog(" bmpFixedWaterMarker ", false);

            Matrix sideInversion = new Matrix();
            sideInversion.preScale(-1, 1);

            Bitmap bmReversedFixedWaterMarker = null;
            try {
                bmReversedFixedWaterMarker = Bitmap.createBitmap(bmpFixedWaterMarker, 0, 0,
                        bmpFixedWaterMarker.getWidth(), bmpFixedWaterMarker.getHeight(), sideInversion, false);
            } catch (OutOfMemoryError e) {
                System.gc();
                e.printStackTrace();
            }
            if (bmReversedFixedWaterMarker != null) {
                bmpFixedWaterMarker.recycle();
            }
            canvas.drawBitmap(bmReversedFixedWaterMarker, 0, 0, textPaint);
            printLog(" canvas.drawBitmap ", false);
            printLog(" make photo and water marker ", false);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bmpResult;
    }

    private void createThreadAndDialog() {
        ((Activity) mActivity).runOnUiThread(new Runnable() {
            public void run() {
                mProgressDialog.showProgressDialog(
                        (Context) mActivity,
                        null,
                        mActivity.getResources().getString(R.string.loading_image),
                        false, null);

            }
        });
    }

    private void startEditImageNote(int UseSPenSDK30) {
        MediaItem item = mModel.getCurrentMediaItem();

        // The notification receives the activity, the current item and the mode: 0, 1, or 2 for
        // the polaroid frame.
        Object[] params = new Object[3];
        params[0] = mActivity;
        params[1] = item;
        params[2] = UseSPenSDK30;
        Log.e("ImageNoteViewer", "Alex ImageNote Edit");
        GalleryFacade.getInstance(mActivity).sendNotification("START_IMAGE_NOTE", params);

        // The rotation animation is removed from the root view and the photo view as editing
        // starts.
        mGlRootView.removeAnimation(mRotateAnim);
        mRotateAnim = null;
        mPhotoView.setRotateAnim(mRotateAnim);

        // After 2300 the handler reapplies VISIBLE through setVisibility and closes any progress
        // dialog.
        imageNotehandler.sendEmptyMessageDelayed(MSG_IMAGENOTE_ROTATE_VISIBLE, 2300);
    }

    private void saveBitmapToFileCache(Bitmap bitmap, String strFilePath) {
        OutputStream out = null;
        File fileCacheItem = null;
        if (GalleryFeature.mUseSPenSDK30) {
            fileCacheItem = PhotoNote.createBGimage();
        }

        if (fileCacheItem == null)
            return;

        // Any earlier background file is replaced rather than appended to.
        if (fileCacheItem.exists()) {
            fileCacheItem.delete();
        }

        try {
            fileCacheItem.createNewFile();
            out = new FileOutputStream(fileCacheItem);
            // JPEG at quality 100. Failures are only printed, and the stream is always closed.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.closeSilently(out);
        }
    }

    /**
     * Bound to the main looper, so visibility and dialog calls run on the UI thread whoever posts.
     */
    private Handler imageNotehandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == MSG_IMAGENOTE_ROTATE_GONE) {
                setVisibility(View.GONE);
            } else if (message.what == MSG_IMAGENOTE_ROTATE_VISIBLE)

            {
                setVisibility(View.VISIBLE);
            } else if (message.what == MSG_IMAGENOTE_CREATE_THREAD)

            {
                startEditImageNote(GalleryFeature.mUseSPenSDK30 ? 2 : 0);
            }

            // Every message, including unrecognised ones, closes the progress dialog after its
            // action.
            if (mProgressDialog != null) {
                mProgressDialog.closeProgressDialog();
            }

        }
    };

    public void onPause() {
        // Both the bitmap and its texture are released, and the texture is cleared so draw() stops
        // drawing it.
        if (mImageNoteTexture != null) {
            if (mImageNoteTexture.getBitmap() != null) {
                mImageNoteTexture.getBitmap().recycle();
            }
            mImageNoteTexture.recycle();
            mImageNoteTexture = null;
        }
        // Also cancels any pending load and clears the rotation animation.
        stopRotateOutAnimation();
    }

    public void runPhotoNoteDialog() {
        AlertDialog.Builder MessageDailog = new AlertDialog.Builder((Activity) mActivity);
        String Dialogtitle = mActivity.getResources().getString(R.string.app_name);
        String DailogMessage = mActivity.getResources().getString(R.string.confirm_cannot_save_with_sound_shot);
        MessageDailog.setTitle(Dialogtitle)
                .setMessage(DailogMessage)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Confirming starts the same flip as tapping the icon; cancelling does
                        // nothing further.
                        startRotateOutAnim();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
        MessageDailog.show();
    }
}
