/*
 * Hosts a pen-drawing editor over one image, identified by the launching intent's data URI, and
 * lets the user save, share, export, print or delete the result. onCreate resolves the URI to a
 * file path, picks the note type and output folder in initData, then builds either a
 * PhotoFrameView or a PhotoNoteView, which reports back through mViewActionListener. Image notes
 * are written back into the source file by photoFileSave, which then refreshes its stored size.
 * Frames and the share, export and print actions instead capture the canvas to a new PNG in
 * ImageProcessingTask and then act on it. The mImageChanged flag, set by the view, decides whether
 * leaving shows the save prompt and whether the done item is enabled.
 */
package com.sec.samsung.collage.app.imagenote.photonote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.samsung.android.privatemode.PrivateModeManager;
import com.samsung.android.sdk.multiwindow.SMultiWindowActivity;
import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.android.gallery3d.util.MediaSetUtils;
import com.sec.samsung.collage.app.imagenote.PrintImageForPhotoNote;
import com.sec.samsung.collage.app.imagenote.SPenSDKUtils;
import com.sec.samsung.collage.app.imagenote.ShareDialog;
import com.sec.samsung.collage.util.LocalDatabaseManager;
import com.sec.samsung.collage.view.common.ProgressDialogHelper;
import com.sec.samsung.collage.view.utils.MenuHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

public class PhotoNote extends Activity implements View.OnLayoutChangeListener {

    public static final String TAG = "PhotoNote";
    /**
     * Default path for Pen files in SD Card.
     */
    public static final String PHOTO_NOTE_FOLDER = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
            + "/" + PhotoNote.DEFAULT_NOTE_IMAGEDATA_DIRECTORY;
    /**
     * Frames are saved here rather than beside the source image; initFolder and onSave pick
     * between this folder, PHOTO_NOTE_FOLDER and the secret-box directory.
     */
    public static final String PHOTO_FRAME_FOLDER = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
            + "/" + PhotoNote.DEFAULT_FRAME_IMAGEDATA_DIRECTORY;
    /**
     * Shared by the static createBGimage and deleteBGimage, so every instance uses the same
     * temporary file; onDestroy removes it.
     */
    public static final String BGIMAGE_PATH = PHOTO_NOTE_FOLDER + "/bgimage.jpg";
    public static final String DEFAULT_SECRETBOX_DIRECTORY = GalleryUtils.SECRETBOX_PATH;

    public static final String EXTRA_IMAGE_NAME = "filename";
    public static final String EXTRA_IMAGE_PATH = "path";
    /**
     * Intent extra carrying TYPE_IMAGE_NOTE or TYPE_POLAROID_FRAME; initData falls back to
     * TYPE_POLAROID_FRAME when it is absent or not positive.
     */
    public static final String EXTRA_NOTE_TYPE = "type";

    private NoteSpenSurfaceView mNoteSurfaceView;

    public static final int IMAGE_NOTE_REQUEST = 1280;
    public static final String DEFAULT_NOTE_IMAGEDATA_DIRECTORY = "Photo note";
    public static final String DEFAULT_FRAME_IMAGEDATA_DIRECTORY = "Photo frame";

    public static final int TYPE_IMAGE_NOTE = 1;
    public static final int TYPE_POLAROID_FRAME = 2;

    /**
     * Ids passed to showDialog and resolved in onCreateDialog.
     */
    private static final int DIALOG_DELETE_CONFIRM = 0;
    private static final int DIALOG_SAVE_CONFIRM = 1;
    public static final String SAVED_FILE_EXTENSION = "png";
    /**
     * Result codes of photoFileSave; saveCanvasImage shows a toast only for the normal and
     * new-file codes.
     */
    private int TYPE_SAVE_ERROR = -1;
    private int TYPE_SAVE_NORMAL = 0;
    private int TYPE_SAVE_NEWFILE = 1;

    private Context mContext = null;
    private String mFilePath = null;
    private File mFolder = null;
    private boolean mIsSecretboxItem = false;

    private Uri mUri = null;

    /**
     * Chooses the view class in initScanvasView, which menu items are hidden, the dialog texts and
     * the save path in onSave.
     */
    private int mNoteMode = TYPE_POLAROID_FRAME;

    private PhotoNoteActionBar mActionBar;

    /**
     * Set through mViewActionListener.setDataChanged and cleared after a successful save; read by
     * the back key, the home item and onPrepareOptionsMenu.
     */
    private boolean mImageChanged;

    private SMultiWindowActivity mMultiWindowActivity = null;

    /**
     * Closes the editor without a data change when removable storage is ejected, but only if the
     * edited file lives on that card; other files stay open.
     */
    private BroadcastReceiver mMediaEjectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {
                if (MediaSetUtils.isSDCardPath(mFilePath)) {
                    finish_note(false);
                }
            }
        }
    };

    /**
     * The "file" data scheme is required because media eject broadcasts carry a file URI; a filter
     * without a scheme would not match them.
     */
    private void registerMediaEjectReceiver() {
        IntentFilter intentMediaScannerFilter;
        intentMediaScannerFilter = new IntentFilter();
        intentMediaScannerFilter.addDataScheme("file");
        intentMediaScannerFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        mContext.registerReceiver(mMediaEjectReceiver, intentMediaScannerFilter);
    }

    /**
     * Unregistering twice or before registration throws IllegalArgumentException, which is logged
     * and ignored, so onDestroy can call this even when onCreate returned early.
     */
    private void unregisteMediaEjectReceiver() {
        if (mMediaEjectReceiver != null) {
            try {
                mContext.unregisterReceiver(mMediaEjectReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Nulling the field makes any later call skip the unregister entirely.
            mMediaEjectReceiver = null;
        }

    }

    /**
     * Delegates to the view class; if the pen library classes cannot be loaded the
     * NoClassDefFoundError is caught and 0 is returned, which matches neither note type constant.
     */
    public static int getImageNoteType(Context context, String filePath) {
        int type;
        try {
            type = NoteSpenSurfaceView.getImageNoteType(context, filePath);
        } catch (NoClassDefFoundError e) {
            Log.w("PhotoNote", "no class def found");
            type = 0;
        }

        return type;
    }

    /**
     * The order matters: the pen SDK is initialized first, initData must succeed before any
     * receiver or layout exists, and the content view must be set before the toolbar container and
     * canvas view are looked up.
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        overridePendingTransition(0, 0);

        mContext = this;

        Log.i("","Devin photonote");

        if (GalleryFeature.mUseBlackActionBar && GalleryFeature.mUsePhotoNoteActionBar) {
            super.setTheme(R.style.Theme_Tablet_ImageNote);
        }

        /* SPen SDK Initialzie */
        NoteSpenSurfaceView.initializeSPenSDK(mContext);

        // When the URI has no file path or the folder cannot be created, the method returns here
        // without registering the receiver or creating the canvas, so later callbacks must
        // tolerate a null mNoteSurfaceView.
        if (initData(getIntent()) == false) {
            return;
        }

        registerMediaEjectReceiver();

        setWindow();
        setContentView(getMainLayoutId());

        // With the action bar feature the menu comes from PhotoNoteActionBar; otherwise a toolbar
        // layout is inflated into the container and made visible.
        if (GalleryFeature.mUsePhotoNoteActionBar) {
            mActionBar = new PhotoNoteActionBar(mContext);
        } else {
            RelativeLayout con = (RelativeLayout) findViewById(R.id.toolbar_container);
            getLayoutInflater().inflate(R.layout.imagenote_toolbar, con, true);
            con.setVisibility(View.VISIBLE);
        }

        initScanvasView();

        // Registered so onLayoutChange can relayout the canvas when the view's height changes.
        mNoteSurfaceView.addOnLayoutChangeListener(this);
        // The same SMultiWindowActivity instance is shared with getMultiWindowActivity, which
        // creates it lazily if this branch did not.
        if (GalleryFeature.mUseMultiWindow) {
            if (mMultiWindowActivity == null) {
                mMultiWindowActivity = new SMultiWindowActivity(this);
            }
            mNoteSurfaceView.setMultiWindow(mMultiWindowActivity);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Drop saved fragment state so fragments are not restored on recreation.
        super.onSaveInstanceState(outState);
        outState.remove("android:fragments");
    }

    /**
     * Releases the receiver, the canvas view and the temporary background image; each step copes
     * with a partly completed onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisteMediaEjectReceiver();

        if (mNoteSurfaceView != null) {
            mNoteSurfaceView.destroy();
        }

        deleteBGimage();
    }

    /**
     * If the edited file was deleted or moved while the activity was in the background, the editor
     * closes with RESULT_CANCELED instead of working on a missing file.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mFilePath != null) {
            File file = new File(mFilePath);
            if (!file.exists()) {
                finish_note(false);
            }
        }
    }

    /**
     * The canvas and color picker offset are recalculated before the base class handles the new
     * configuration, because the activity handles the change itself rather than being recreated.
     */
    public void onConfigurationChanged(Configuration newConfig) {

        if (mNoteSurfaceView != null) {
            mNoteSurfaceView.updateSCanvasViewLayout();
            mNoteSurfaceView.updateColorPickerOffset();
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Single exit point: true reports RESULT_OK to the caller, false RESULT_CANCELED.
     */
    private void finish_note(boolean isDataChanged) {

        if (isDataChanged) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }

        finish();
    }

    /**
     * Bridge from the canvas view back to the activity; setDataChanged also invalidates the
     * options menu so onPrepareOptionsMenu re-evaluates the done item.
     */
    private NoteSpenSurfaceView.ViewActionListener mViewActionListener = new NoteSpenSurfaceView.ViewActionListener() {

        @Override
        public void finishNote(boolean result) {
            finish_note(result);
        }

        @Override
        public void onSave() {
            PhotoNote.this.onSave();
        }

        @Override
        public void setDataChanged(boolean change) {
            PhotoNote.this.setImageChanged(change);
            invalidateOptionsMenu();
        }

    };

    /**
     * Returns the File for BGIMAGE_PATH without creating the file itself; returns null only when
     * the note folder is missing and mkdirs fails.
     */
    public static File createBGimage() {

        File folder = new File(PHOTO_NOTE_FOLDER);
        File file;

        boolean success = true;
        if (!folder.exists()) {
            success = folder.mkdirs();
        }

        if (!success) {
            Log.e(TAG, "Default Save Path Creation Error");
            file = null;
        } else {
            file = new File(BGIMAGE_PATH);
        }

        return file;
    }

    /**
     * Static so callers outside the activity can remove the shared temporary image; a missing file
     * is a no-op.
     */
    public static void deleteBGimage() {

        File tempFile = new File(BGIMAGE_PATH);
        if (tempFile.exists()) {
            tempFile.delete();
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                               int oldTop, int oldRight, int oldBottom) {

        // Only a height change triggers relayout; for example an on-screen keyboard shrinking the
        // view from 1200 to 700 pixels does, while a width-only change does not.
        if (oldBottom - oldTop != bottom - top) {
            mNoteSurfaceView.updateSCanvasViewLayout();
            mNoteSurfaceView.updateColorPickerOffset();
        }

    }

    /**
     * The action bar menu, when used, is added before the shared note menu so both sets of items
     * appear.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // ACTION BAR
        if (GalleryFeature.mUsePhotoNoteActionBar) {
            if (mActionBar != null) {
                mActionBar.onCreateOptionsMenu(menu);
            }
        }

        getMenuInflater().inflate(R.menu.imagenote_menu, menu);

        // Frames have no source file to delete or export, so those items are hidden.
        if (mNoteMode == TYPE_POLAROID_FRAME) {
            menu.findItem(R.id.delete).setVisible(false);
            menu.findItem(R.id.export).setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs again after each invalidateOptionsMenu, so the done item follows mImageChanged.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (GalleryFeature.mUsePhotoNoteActionBar) {
            MenuHelper.setMenuItemEnable(menu, R.id.open_done_btn, getImageChanged());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    protected int getMainLayoutId() {
        return R.layout.photonote_view;
    }

    /**
     * Fullscreen is applied only when the gallery is in fullscreen mode, keeping the editor
     * consistent with where it was launched from.
     */
    private void setWindow() {

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        if (GalleryUtils.isFullScreen(this)) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Returns false, aborting onCreate, when the URI cannot be mapped to a file path or the output
     * folder cannot be created.
     */
    private boolean initData(Intent data) {

        mUri = data.getData();

        // Example: a missing extra gives TYPE_POLAROID_FRAME (2), an extra of 0 is corrected to 2
        // below, and 1 keeps the image-note mode.
        mNoteMode = data.getIntExtra(EXTRA_NOTE_TYPE, TYPE_POLAROID_FRAME);

        if (mNoteMode <= 0) {
            mNoteMode = TYPE_POLAROID_FRAME;
        }

        // Resolved with the application context; a null result, such as for a URI without a
        // backing file, ends initialization.
        mFilePath = GalleryUtils.getFilePathFrom(getApplicationContext(), mUri);
        if (mFilePath == null) {
            return false;
        }

        // Computed once here; onOptionsItemSelected re-checks secret mode later because it can be
        // switched off while editing.
        mIsSecretboxItem = isSecretboxItem(mFilePath);
        if (!initFolder()) {
            return false;
        }

        setImageChanged(false);

        return true;
    }

    /**
     * Both view classes receive the original intent and the listener, so they read the same extras
     * the activity does.
     */
    private void initScanvasView() {

        if (mNoteMode == TYPE_POLAROID_FRAME) {
            mNoteSurfaceView = new PhotoFrameView(mContext, getIntent(), mViewActionListener);
            mNoteSurfaceView.updateAnimation();
        } else {
            mNoteSurfaceView = new PhotoNoteView(mContext, getIntent(), mViewActionListener);
            mNoteSurfaceView.updateAnimation();
        }
    }

    /**
     * Secret-box items save into the private directory only while secret mode is on and private
     * storage is mounted; otherwise the public frame or note folder is used by mode.
     */
    private boolean initFolder() {

        if (mIsSecretboxItem && GalleryUtils.isSecretModeOn() &&
                PrivateModeManager.isPrivateStorageMounted(mContext)) {
            mFolder = new File(DEFAULT_SECRETBOX_DIRECTORY);
        } else {
            mFolder = new File(mNoteMode == TYPE_POLAROID_FRAME ? PHOTO_FRAME_FOLDER
                    : PHOTO_NOTE_FOLDER);
        }

        boolean success = true;

        if (!mFolder.exists()) {
            success = mFolder.mkdirs();
        }

        if (!success) {
            Log.e(TAG, "Default Save Path Creation Error");
            return false;
        }

        return true;
    }

    /**
     * Dialogs are created once by id through the legacy showDialog mechanism and then reused.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {

        switch (id) {

        case DIALOG_DELETE_CONFIRM:
            AlertDialog.Builder deleteDlg = new AlertDialog.Builder(this);
            String deleteImageNoteMsg = getResources().getString(R.string.delete_imagenote_msg)
                    + " "
                    + getResources().getString(R.string.delete_imagenote_continue);
            deleteDlg.setTitle(getString(R.string.delete_imagenote_title))
                    .setMessage(deleteImageNoteMsg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The note data is cleared first, then the editor closes with
                            // RESULT_OK so the caller reloads the image.
                            actionDelete();
                            finish_note(true);
                        }
                    }).setNegativeButton(R.string.cancel, null);

            return deleteDlg.create();

        case DIALOG_SAVE_CONFIRM:
            AlertDialog.Builder saveDlg = new AlertDialog.Builder(this);

            String saveImageNoteMsg;
            if (GalleryFeature.mIsChn) {
                saveImageNoteMsg = getResources().getString(R.string.save_imagenote_msg);
            } else {
                String save_msg = getResources()
                        .getString(mNoteMode == TYPE_IMAGE_NOTE ? R.string.save_imagenote_current_msg
                                : R.string.save_photoframe_current_msg);

                // A period is appended only when the message ends with neither "." nor the danda,
                // and the language is not Japanese or Chinese; for example an English message
                // "Save changes" becomes "Save changes." before the continue text is added.
                if (!(save_msg.endsWith(".") || save_msg.endsWith("।"))) {
                    String lang = Locale.getDefault().getLanguage();

                    if (!(lang.equals(Locale.JAPAN.getLanguage()) || lang
                            .equals(Locale.CHINESE.getLanguage()))) {
                        save_msg = save_msg + '.';
                    }
                }

                saveImageNoteMsg = save_msg + " "
                        + getResources().getString(R.string.delete_imagenote_continue);
            }

            String saveTitle = mNoteMode == TYPE_IMAGE_NOTE ? getString(R.string.imagenote)
                    : getString(R.string.polaroidframe);

            saveDlg.setTitle(saveTitle).setMessage(saveImageNoteMsg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            onSave();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish_note(true);
                        }
                    });

            return saveDlg.create();

        default:
            return super.onCreateDialog(id);
        }
    }

    /**
     * The base handler runs first, but its return value is ignored and the switch alone decides
     * whether the item was consumed.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        super.onOptionsItemSelected(item);

        // When the item is a secret-box file but secret mode is now off while private storage is
        // mounted, initFolder is rerun and, with secret mode off, selects the public folder, so
        // share, export and print no longer target the private directory.
        if (mIsSecretboxItem && !GalleryUtils.isSecretModeOn()
                && PrivateModeManager.isPrivateStorageMounted(mContext)) {
            initFolder();
        }

        switch (id) {
        case android.R.id.home:
            // Leaving through home with pending edits asks first; without edits it closes at once
            // with RESULT_OK.
            if (getImageChanged()) {
                showDialog(DIALOG_SAVE_CONFIRM);
            } else {
                finish_note(true);
            }
            return true;
        case R.id.cancel:
        case R.id.open_cancel_btn:
            finish_note(false);
            return true;
        case R.id.open_done_btn:
        case R.id.save:
            onSave();
            return true;
        case R.id.share:
            // The menu title is reused as the progress dialog title.
            processImage(mFolder, R.id.share, (String) item.getTitle());
            return true;
        case R.id.export:
            processImage(mFolder, R.id.export, (String) item.getTitle());
            return true;
        case R.id.delete:
            showDialog(DIALOG_DELETE_CONFIRM);
            return true;
        case R.id.print:
            processImage(mFolder, R.id.print, (String) item.getTitle());
            return true;
        }
        return false;
    }

    /**
     * Image notes overwrite the source file synchronously and close even if the save fails; frames
     * are captured to a new PNG in the background and closed from onPostExecute.
     */
    private void onSave() {
        if (mNoteMode == TYPE_IMAGE_NOTE) {
            if (!saveCanvasImage()) {
                Log.d(TAG, "SAVE failed");
            }
            finish_note(true);

        } else if (mNoteMode == TYPE_POLAROID_FRAME) {

            // Re-evaluated from the path here rather than using mFolder, so the current secret
            // mode decides the destination.
            File folder = new File(isSecretboxItem(mFilePath) ?
                    DEFAULT_SECRETBOX_DIRECTORY : PHOTO_FRAME_FOLDER);
            processImage(folder, R.id.save, getString(R.string.save));
        }
    }

    /**
     * Returns false only for a missing path; any other outcome, including a failed write, returns
     * true after the optional stroke indexing task is started.
     */
    public boolean saveCanvasImage() {

        if (mFilePath == null) {
            return false;
        }

        int ret = photoFileSave(mFilePath);
        if (ret == TYPE_SAVE_NORMAL) {
            if (getImageChanged()) {
                Utils.showToast(mContext, R.string.saved);
                setImageChanged(false);
            }
        } else if (ret == TYPE_SAVE_NEWFILE) {
            if (getImageChanged()) {
                Utils.showToast(mContext, getString(R.string.saved_in, getString(
                        R.string.imagenote)));
                setImageChanged(false);
            }
        }

        // The stroke manager task is started only when both feature flags are on; an
        // IllegalStateException from creating or starting it is logged and the save still counts
        // as done.
        if (GalleryFeature.mUseFindoSearch && GalleryFeature.mUseSPenSDK30) {
            try {
                StrokeMgrAsyncTask StrokeMgr = new StrokeMgrAsyncTask(getApplicationContext(),
                                                                      null, mFilePath, null,
                                                                      mNoteSurfaceView.getSpenPageDoc());
                StrokeMgr.execute();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Writes the new file length into the media record so size-based listings stay correct after
     * the file was rewritten.
     */
    private void updateImageInfo() {

        File temp = new File(mFilePath);
        long size = temp.length();
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.ImageColumns.SIZE, Long.valueOf(size));

        // Hidden images are kept in the local database table instead of the media provider and are
        // matched by their DATA path; others are updated through the original content URI.
        if (isHiddenImage(mFilePath)) {
            LocalDatabaseManager dbManager =
                    LocalDatabaseManager.getInstance((GalleryApp) mContext.getApplicationContext());
            dbManager.update("images_hidden_album",
                             values,
                             MediaStore.Images.ImageColumns.DATA + " = ?",
                             new String[] {
                                 String.valueOf(mFilePath)
                             });
        } else {
            getContentResolver().update(mUri, values, null, null);
        }
    }

    /**
     * When the page holds no data, the stored note data is cleared and the media size updated, and
     * TYPE_SAVE_ERROR is returned; otherwise the page is written into the file, and the size
     * update must also succeed for TYPE_SAVE_NORMAL.
     */
    protected int photoFileSave(String strFileName) {

        if (mNoteSurfaceView.hasDataInSpenPageDoc() == false) {
            clearNoteDocData(strFileName);
            try {
                updateImageInfo();
            } catch (Exception e) {
                e.printStackTrace();
                return TYPE_SAVE_ERROR;
            }
            return TYPE_SAVE_ERROR;
        } else {
            boolean res = mNoteSurfaceView.writeData(strFileName, false);
            if (res == true) {
                try {
                    updateImageInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                    return TYPE_SAVE_ERROR;
                }
                return TYPE_SAVE_NORMAL;
            } else {
                return TYPE_SAVE_ERROR;
            }
        }
    }

    public void setImageChanged(boolean ischanged) {
        mImageChanged = ischanged;
    }

    public boolean getImageChanged() {
        return mImageChanged;
    }

    /* ui */
    ShareDialog mShareDialog;

    /**
     * A media scan of external storage is requested before the share dialog opens; the dialog
     * instance is kept in mShareDialog.
     */
    private void actionShare(Uri targetUri) {

        mContext.sendBroadcast(new Intent("android.intent.action.MEDIA_SCAN",
                                          Uri.parse("file://" + Environment
                                                  .getExternalStorageDirectory())));
        mShareDialog = new ShareDialog(mContext, targetUri);
        mShareDialog.show();
    }

    /**
     * Scans the note folder and shows a toast only; the PNG itself was already written by
     * ImageProcessingTask.
     */
    private void actionExport() {

        mContext.sendBroadcast(new Intent("android.intent.action.MEDIA_SCAN",
                                          Uri.parse("file://" + PHOTO_NOTE_FOLDER)));
        Utils.showToast(mContext, getString(R.string.saved_in, getString(R.string.imagenote)));
    }

    /**
     * Static state shared by every instance and by any class that calls these accessors.
     */
    public static void setRect(RectF rect) {
        mRect = rect;
    }

    public static RectF getRect() {
        return mRect;
    }

    private static RectF mRect = null;

    /**
     * Only image notes have note data stored in the source file to clear; the in-memory page is
     * cleared for both modes.
     */
    private void actionDelete() {

        if (mNoteMode == TYPE_IMAGE_NOTE) {
            clearNoteDocData(mFilePath);
        }

        if (mNoteSurfaceView != null) {
            mNoteSurfaceView.clearDataInSpenPageDoc(true);
        }
    }

    /**
     * Any exception from creating or running the print job is logged and swallowed, leaving the
     * editor open.
     */
    private void actionPrint(Uri targetUri) {
        mContext.sendBroadcast(new Intent("android.intent.action.MEDIA_SCAN",
                                          Uri.parse("file://" + Environment
                                                  .getExternalStorageDirectory())));
        try {
            PrintImageForPhotoNote print = new PrintImageForPhotoNote(mContext, targetUri);
            print.excute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing folder is created first; if mkdirs fails the task is never started. A null
     * directory skips this check and the task then returns without writing anything.
     */
    private void processImage(final File directory, final int itemId, final String title) {
        if (directory != null && !directory.exists() && !directory.mkdirs()) {
            Log.w(TAG, "error mkdir!");
            return;
        }

        new ImageProcessingTask(directory, itemId, title).execute();
    }

    /**
     * All four conditions must hold; with the secret-box feature or secret mode off, no path
     * counts as a secret-box item.
     */
    private boolean isSecretboxItem(final String path) {
        return GalleryFeature.mUseSecretBox && GalleryUtils.isSecretModeOn() &&
               (path != null) && MediaSetUtils.isSecretBoxPath(path);
    }

    /**
     * Captures the canvas to a uniquely named PNG off the UI thread while a spinner dialog is
     * shown, then runs the action for mItemId on the UI thread.
     */
    private class ImageProcessingTask extends
            AsyncTask<Void, Integer, String> {
        /**
         * Delay passed to closeProgressDialog in onPostExecute.
         */
        private static final int CloseDelayedTime = 10;

        private final ProgressDialogHelper mProgressDialogHelper =
                new ProgressDialogHelper(ProgressDialog.STYLE_SPINNER, 1);

        private File mSaveFolder;
        private int mItemId;
        private String mTitle;

        public ImageProcessingTask(final File file, final int itemId, final String title) {
            mItemId = itemId;
            mTitle = title;
            mSaveFolder = file;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialogHelper.showProgressDialog(mContext,
                                                     mTitle,
                                                     mContext.getString(R.string.saving_image),
                                                     false, null);
        }

        @Override
        protected String doInBackground(Void... params) {
            String savedFilePath = null;
            String filePath;

            if (mSaveFolder == null) {
                return null;
            } else {
                // The unique file name is chosen inside the target folder with the "image" prefix
                // and SAVED_FILE_EXTENSION.
                filePath = savedFilePath = mSaveFolder.getPath() + '/'
                                         + SPenSDKUtils.getUniqueFilename(mSaveFolder, "image", SAVED_FILE_EXTENSION);
            }

            // A null result means no file; the bitmap is recycled only after a successful write.
            Bitmap bitmap = mNoteSurfaceView.getCapturePageBitmp();
            if (bitmap == null || !saveBitmapPNG(filePath, bitmap)) {
                savedFilePath = null;
            } else {
                bitmap.recycle();
            }

            return savedFilePath;
        }

        /**
         * A null result closes the dialog and does nothing else, so failed captures give the user
         * no message.
         */
        @Override
        protected void onPostExecute(String result) {
            mProgressDialogHelper.closeProgressDialog(CloseDelayedTime);

            if (result == null) {
                return;
            }

            File saveFile = new File(result);

            Uri targetUri = Uri.fromFile(saveFile);
            // The stroke indexing task is given both the source path and the new PNG URI so the
            // two can be linked.
            if (GalleryFeature.mUseFindoSearch && GalleryFeature.mUseSPenSDK30) {
                try {
                    StrokeMgrAsyncTask StrokeMgr = new StrokeMgrAsyncTask(getApplicationContext(), null, mFilePath, targetUri, mNoteSurfaceView.getSpenPageDoc());
                    StrokeMgr.execute();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }

            // Saving a frame announces the folder, requests a scan and closes with
            // RESULT_CANCELED; share, export and print keep the editor open.
            switch (mItemId) {
            case R.id.save:
                Utils.showToast(mContext, getString(R.string.saved_in, getString(
                        R.string.polaroidframe)));
                mContext.sendBroadcast(new Intent(
                                               "android.intent.action.MEDIA_SCAN",
                                               Uri.parse("file://" + Environment
                                                       .getExternalStorageDirectory())));
                finish_note(false);
                break;
            case R.id.share:
                actionShare(targetUri);
                break;
            case R.id.export:
                actionExport();
                break;
            case R.id.print:
                actionPrint(targetUri);
                break;
            }
        }
    }

    /**
     * Any existing file at the path is deleted first; if that deletion fails nothing is written
     * and false is returned.
     */
    boolean saveBitmapPNG(final String filePath, final Bitmap bitmap) {
        boolean result = false;

        if (filePath == null || bitmap == null) {
            return result;
        }

        File saveFile = new File(filePath);
        if (saveFile.exists()) {
            if (!saveFile.delete()) {
                return result;
            }
        }

        OutputStream out = null;

        try {
            saveFile.createNewFile();
            out = new FileOutputStream(saveFile);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            // The stream is flushed and closed even after a failed compress; errors while closing
            // are logged but do not change the result.
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Passing true to writeData writes the cleared state into the file instead of the current
     * page; with no view this does nothing.
     */
    private void clearNoteDocData(String filePath) {

        if (mNoteSurfaceView != null) {
            mNoteSurfaceView.writeData(filePath, true);
        }

    }

    /**
     * Plain substring test: any path containing a "/.hide/" segment counts as hidden.
     */
    private boolean isHiddenImage(String path) {
        if (path.contains("/.hide/")) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * True when either the done button in the open toolbar or the one in the closed toolbar is
     * enabled.
     */
    private boolean isDoneEnabled() {
        Button btn_opdone = (Button) findViewById(R.id.open_done_btn);
        ImageButton btn_cldone = (ImageButton) findViewById(R.id.close_done_btn);

        return (btn_opdone.isEnabled() || btn_cldone.isEnabled());
    }

    /**
     * Shortcuts are handled only with the PC feature flag; otherwise everything goes to the base
     * class.
     */
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {

        if (!GalleryFeature.mUsePC) {
            return super.onKeyShortcut(keyCode, event);
        }

        // Ignore the Ctrl modifiers so Ctrl+key shortcuts are matched
        final int modifiers = event.getMetaState() & ~KeyEvent.META_CTRL_MASK;
        // Example: Ctrl+Z leaves no other modifier and undoes, while Ctrl+Shift+Z keeps Shift and
        // falls through to the base class.
        if (KeyEvent.metaStateHasNoModifiers(modifiers)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_Z:
                    if (mNoteSurfaceView.isUndoable()) {
                        mNoteSurfaceView.updateUndo();
                    }
                    return true;
                case KeyEvent.KEYCODE_Y:
                    if (mNoteSurfaceView.isRedoable()) {
                        mNoteSurfaceView.updateRedo();
                    }
                    return true;
                case KeyEvent.KEYCODE_S:
                    // Ctrl+S saves only when a done button is enabled, matching what a click would
                    // allow.
                    if (isDoneEnabled()) {
                        onSave();
                    }
                    return true;
            }
        }

        return super.onKeyShortcut(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Handled on key up and ignored if the press was canceled, so an interrupted back press
        // does not leave; the logic mirrors the home item.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && !event.isCanceled()) {

            if (getImageChanged()) {
                showDialog(DIALOG_SAVE_CONFIRM);
            } else {
                finish_note(true);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the same lazily created instance that onCreate passes to the canvas, or null when
     * multi-window support is off.
     */
    public SMultiWindowActivity getMultiWindowActivity() {
        if (GalleryFeature.mUseMultiWindow) {
            if (mMultiWindowActivity == null) {
                mMultiWindowActivity = new SMultiWindowActivity(this);
            }
            return mMultiWindowActivity;
        } else {
            return null;
        }
    }

}
