/*
 * Lets the user draw over a photo on an SCanvasView, either as an image note whose SAMM drawing
 * data is written back into the photo file, or as a framed picture that is composited and saved as
 * a new PNG. onCreate reads dimension resources, initData resolves the file path and save folder,
 * and setView builds the toolbars, buttons and canvas; the canvas initialize listener then loads
 * any stored drawing and the background bitmap. Canvas size is recomputed from the source image
 * size and the window size on configuration, layout and multi-window changes, all through
 * getMaximumCanvasRect. Saving goes through onSave: image-note mode calls photoFileSave, while
 * frame mode runs ImageProcessingTask, which writes the canvas bitmap as PNG and then saves,
 * shares, exports or prints it. The window is kept untouchable from setWindow until the SDK
 * reports initialization or a file load completes.
 */
package com.sec.samsung.collage.app.imagenote;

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
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.sec.multiwindow.MultiWindow;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.samm.common.SAMMFileInfo;
import com.samsung.samm.common.SAMMFileInfoFilter;
import com.samsung.samm.common.SOptionSCanvas;
import com.samsung.spen.settings.SettingStrokeInfo;
import com.samsung.spensdk.SCanvasView;
import com.samsung.spensdk.applistener.FileProcessListener;
import com.samsung.spensdk.applistener.HistoryUpdateListener;
import com.samsung.spensdk.applistener.SCanvasInitializeListener;
import com.samsung.spensdk.applistener.SPenHoverListener;
import com.samsung.spensdk.applistener.SPenTouchListener;
import com.samsung.spensdk.applistener.SettingStrokeChangeListener;
import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.data.DataManager;
import com.sec.android.gallery3d.data.LocalImage;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.Path;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.android.gallery3d.util.MediaSetUtils;
import com.sec.android.gallery3d.util.ResourceManager;
import com.sec.samsung.collage.controller.SoundSceneCmd;
import com.sec.samsung.collage.view.common.ProgressDialogHelper;
import com.sec.samsung.collage.view.utils.ShowHintPopup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;

/**
 * mNoteMode selects between the two modes in almost every branch below. The activity registers
 * itself as a layout-change listener on the canvas view in onCreate, so height changes of that
 * view re-run the layout and background code.
 */
public class ImageNote extends Activity implements View.OnLayoutChangeListener {
    public static final int IMAGE_NOTE_REQUEST = 1280;
    public static final String EXTRA_IMAGE_PATH = "path";
    public static final String EXTRA_IMAGE_NAME = "filename";
    /**
     * initData reads this key by its literal value "type"; a missing extra or any value at or
     * below zero falls back to TYPE_POLAROID_FRAME.
     */
    public static final String EXTRA_NOTE_TYPE = "type";
    public static final int TYPE_IMAGE_NOTE = 1;
    public static final int TYPE_POLAROID_FRAME = 2;
    public final static String DEFAULT_NOTE_IMAGEDATA_DIRECTORY = "Photo note";
    public final static String DEFAULT_FRAME_IMAGEDATA_DIRECTORY = "Photo frame";
    public final static String TAG = "ImageNote";
    /**
     * Result codes of photoFileSave: -1 means nothing usable was saved, 0 means the SAMM data was
     * written into the original file, and 1 means it went into a new copy in the note folder.
     */
    private int SAVE_TYPE_ERROR = -1;
    private int SAVE_TYPE_NORMAL = 0;
    private int SAVE_TYPE_NEWFILE = 1;
    public static final String SAVED_FILE_EXTENSION = "png";
    private RelativeLayout mCanvasContainer;
    private Rect mSrcImageRect = null;
    /**
     * Loaded from a dimension resource in onCreate. The width margin stays 0, so
     * getMaximumCanvasRect with a width limit of 0 uses the full display width.
     */
    private int CANVAS_HEIGHT_MARGIN = 0;
    private final int CANVAS_WIDTH_MARGIN = 0;
    /**
     * updateAppId stamps these values into the canvas, and getImageNoteType later treats a file as
     * an image note when the app ID name stored in it contains APPLICATION_ID_NOTE.
     */
    private static String APPLICATION_ID_NOTE = "GalleryMemo";
    private static int APPLICATION_ID_VERSION_MAJOR = 1;
    private static int APPLICATION_ID_VERSION_MINOR = 0;
    private static String APPLICATION_ID_VERSION_PATCHNAME = "Debug";
    private static final int DIALOG_DELETE_CONFIRM = 0;
    private static final int DIALOG_SAVE_CONFIRM = 1;
    /**
     * Bit flags combined in the drawFrame calls. RIGHT pins a piece's right edge to the canvas
     * width and BOTTOM pins its bottom edge to the canvas height; adding LEFT or TOP as well keeps
     * the opposite edge, so the piece stretches across instead of keeping its intrinsic size.
     */
    private static final int ALIGN_LEFT = 1;
    private static final int ALIGN_TOP = 2;
    private static final int ALIGN_RIGTH = 4;
    private static final int ALIGN_BOTTOM = 8;
    /**
     * Static because the static drawFrameCrop reads it; onCreate overwrites it from a dimension
     * resource, so its value is shared by every instance of the activity.
     */
    private static int POLAROID_FRAME_FRAME_CROP_MARGIN = 0;
    public static int name = 0;


    private Bitmap mBmp = null;
    Context mContext = null;
    /**
     * Set only by the SDK initialize callback. It gates updateBackgroundImage and decides whether
     * history changes mark the note as modified.
     */
    private boolean IsFinishInitSCanvas;
    private String mFilePath = null;
    private String mWaterMarkerPath = null;
    private File mFolder = null;
    private Uri mUri = null;
    private MultiWindow mMultiWindow = null;

    /**
     * These sizes are zero until onCreate reads them from resources, so every layout and frame
     * computation depends on running after that point.
     */
    private int POLAROID_WIDTH = 0;
    private int POLAROID_HEIGHT_LANDSCAPE = 0;
    private int POLAROID_HEIGHT_PORTRAIT = 0;
    private int POLAROID_IMAGE_WIDTH = 0;
    private int POLAROID_IMAGE_HEIGHT = 0;
    private int POLAROID_MARGIN_TOP = 0;
    private int POLAROID_MARGIN_BOTTOM = 0;
    private int COLORPICKER_OFFSET_MIN_HEIGHT = 0;
    private int COLORPICKER_OFFSET_MIN_WIDTH = 0;
    /**
     * createPolardoidBackground uses the entries by position: 0 is tiled along the top, 1
     * stretched down the left, 2 stretched down the right, 3 tiled along the bottom, and 4 to 7
     * are drawn last at the top-left, top-right, bottom-left and bottom-right corners. Reordering
     * the array moves pieces on the frame.
     */
    private static final int[] FRAME_FRAGMENTS_POTRAIT = {
            R.drawable.polaroid_frame_top_middle,
            R.drawable.polaroid_frame_leftbar,
            R.drawable.polaroid_frame_rightbar,
            R.drawable.polaroid_frame_bottom_middle,
            R.drawable.polaroid_frame_top_left,
            R.drawable.polaroid_frame_top_right,
            R.drawable.polaroid_frame_bottom_left,
            R.drawable.polaroid_frame_bottom_right,
    };
    private int POLAROID_FRAME_LEFT_MARGIN = 0;
    private int POLAROID_FRAME_RIGHT_MARGIN = 0;
    private int POLAROID_FRAME_TOP_MARGIN = 0;
    private int POLAROID_FRAME_BOTTOM_MARGIN = 0;
    private int POLAROID_HINT_POPUP_MARGIN = 0;

    /**
     * The ordinal is used as the image level of the pen button icon, so reordering the constants
     * changes which icon is shown for a stroke style.
     */
    public enum Brush {
        PEN, BRUSH, CHINESE_BRUSH, PENCIL, MARKER
    }

    /**
     * Computed once when the class loads, from the public Pictures directory of external storage;
     * initFolder and the save paths create the folder if needed.
     */
    final public static String PHOTO_NOTE_FOLDER = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/" + DEFAULT_NOTE_IMAGEDATA_DIRECTORY;
    final public static String PHOTO_FRAME_FOLDER = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/" + DEFAULT_FRAME_IMAGEDATA_DIRECTORY;
    /**
     * Temporary background file inside the note folder; loadImageNotBG reads it and deleteBGimage
     * removes it after use and in onDestroy.
     */
    final public static String BGIMAGE_PATH = PHOTO_NOTE_FOLDER + "/" + "bgimage.jpg";
    /**
     * The int stroke style is narrowed to a byte before lookup, so only its low eight bits select
     * an entry; styles not in the map are logged and leave the icon unchanged.
     */
    private static HashMap<Byte, Brush> ID_BRUSH_MAP = new HashMap<Byte, Brush>();

    // Maps SDK stroke style ids to the brush icon levels
    static {
        ID_BRUSH_MAP.put((byte) 0, Brush.PEN);
        ID_BRUSH_MAP.put((byte) 6, Brush.BRUSH);
        ID_BRUSH_MAP.put((byte) 7, Brush.CHINESE_BRUSH);
        ID_BRUSH_MAP.put((byte) 1, Brush.PENCIL);
        ID_BRUSH_MAP.put((byte) 2, Brush.MARKER);
    }

    /**
     * setCheckedButton treats these as one radio group; every ID here must resolve to a
     * CheckableLayout in the layout or the cast there fails.
     */
    private static final int[] CHECK_BTN_IDS = {
            R.id.pen_btn,
            R.id.eraser_btn,
            R.id.move_btn
    };

    /**
     * Static and shared; each getImageNoteType call replaces it with the info read from the latest
     * file.
     */
    public static SAMMFileInfo mSammInfo = new SAMMFileInfo();
    private int mNoteMode = TYPE_POLAROID_FRAME;
    private Point mScreenSize = new Point();
    private Point mMultiWindowSize;
    private boolean mIsInMultiWindow;
    /**
     * Cleared when the hover button switches the canvas to the eraser. While it is false, colour
     * changes reported in eraser mode leave the pen colour swatch as it was.
     */
    private boolean mPrevStrokeColorChange = true;
    /**
     * Tells loadImageNotBG whether the SDK has already initialized, in which case the new
     * background must be pushed at once instead of in onInitialized.
     */
    private boolean mScanvasInit = false;
    /**
     * Remembers the last tool button tapped so a second tap on the same tool toggles its setting
     * panel instead of only reselecting the tool.
     */
    private int mPrevButtonId = -1;
    /**
     * Cached copy of the last history state, reapplied to the Done buttons when the window enters
     * or leaves multi-window.
     */
    private boolean mIsUndoable = false;

    /**
     * Finishes with RESULT_CANCELED when storage is ejected and the edited file lies on the SD
     * card. It is registered in onCreate only after initData succeeds and nulled after the
     * unregister attempt in onDestroy.
     */
    private BroadcastReceiver mMediaEjectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)
                    && MediaSetUtils.isSDCardPath(mFilePath)) {
                finish_note(false);
            }
        }
    };

    SettingStrokeChangeListener mSettingStrokeChangeListener = new SettingStrokeChangeListener() {
        @Override
        public void onStrokeStyleChanged(int style) {
            // Example: style 7 maps to CHINESE_BRUSH, whose ordinal 2 becomes the pen icon level;
            // style 4 is absent from the map and only logs an error.
            Brush b = ID_BRUSH_MAP.get((byte) style);
            if (b != null) {
                ImageView ivBrush = (ImageView) (((CheckableLayout) findViewById(R.id.pen_btn)).findViewById(R.id.pen_btn_icon));
                ivBrush.setImageLevel(b.ordinal());
            } else {
                Log.e(TAG, "Stroke Style (" + style + ") not supported");
            }
        }

        @Override
        public void onStrokeWidthChanged(int width) {
        }

        @Override
        public void onStrokeColorChanged(int color) {
            // canvas mode 11: eraser
            if (mSCanvas.getCanvasMode() != 11) {
                ImageView ivColor = (ImageView) findViewById(R.id.pen_btn_color);
                if (ivColor != null) {
                    setColor(ivColor, color);
                    mPrevStrokeColorChange = true;
                }
            } else if (mSCanvas.getCanvasMode() == 11) {
                if (mPrevStrokeColorChange) {
                    ImageView ivColor = (ImageView) findViewById(R.id.pen_btn_color);
                    if (ivColor != null) {
                        setColor(ivColor, color);
                    }
                }
            }
        }

        @Override
        public void onStrokeAlphaChanged(int alpha) {
        }

        @Override
        public void onEraserWidthChanged(int width) {
        }

        @Override
        public void onClearAll(boolean isComplete) {
            // After a clear-all the pen button is marked checked and recorded as the last tapped
            // tool, so the next pen tap toggles the pen panel; the canvas mode itself is not
            // changed here.
            mPrevButtonId = R.id.pen_btn;
            setCheckedButton(R.id.pen_btn);
        }

        public void onDeleteAll(boolean isDeleteComplete) {
        }
    };

    private SPenTouchListener mSPenTouchListener = new SPenTouchListener() {
        @Override
        public boolean onTouchPenEraser(View view, MotionEvent event) {
            // The eraser end of the pen closes setting panels 1 to 3 and returns false so the
            // canvas still processes the event.
            mSCanvas.showSettingView(1, false);
            mSCanvas.showSettingView(2, false);
            mSCanvas.showSettingView(3, false);
            return false;
        }

        @Override
        public boolean onTouchFinger(View view, MotionEvent event) {
            // On ACTION_DOWN with any setting panel open, the panels are closed and true consumes
            // the event so the touch does not draw; otherwise drawing is re-enabled and false
            // passes the event on to the canvas.
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                if (isSettingViewVisible()) {
                    mSCanvas.showSettingView(1, false);
                    mSCanvas.showSettingView(2, false);
                    mSCanvas.showSettingView(3, false);
                    return true;
                } else {
                    mSCanvas.setCanvasDrawable(true);
                }
            }
            return false;
        }

        @Override
        public boolean onTouchPen(View view, MotionEvent event) {
            // Same handling as for finger touches: an S Pen down first closes open panels and is
            // consumed, otherwise it re-enables drawing and falls through.
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                if (isSettingViewVisible()) {
                    mSCanvas.showSettingView(1, false);
                    mSCanvas.showSettingView(2, false);
                    mSCanvas.showSettingView(3, false);
                    return true;
                } else {
                    mSCanvas.setCanvasDrawable(true);
                }
            }
            return false;
        }

        @Override
        public void onTouchButtonDown(View view, MotionEvent event) {
        }

        @Override
        public void onTouchButtonUp(View view, MotionEvent event) {
        }
    };

    private HistoryUpdateListener mHistoryUpdateListener = new HistoryUpdateListener() {
        @Override
        public void onHistoryChanged(boolean isUndoable, boolean isRedoable) {
            // History changes reported before setIsFinishInitSCanvas(true) runs do not mark the
            // note as changed; after that, any change makes the back key show the save
            // confirmation.
            if (getIsFinishInitSCanvas()) {
                setImageIsChanged(true);
            }

            ImageButton btnUndo = (ImageButton) findViewById(R.id.undo_btn);
            if (btnUndo != null) {
                btnUndo.setEnabled(isUndoable);
            }
            ImageButton btnRedo = (ImageButton) findViewById(R.id.redo_btn);
            if (btnUndo != null) {
                btnRedo.setEnabled(isRedoable);
            }

            // The Done buttons follow the undo state, so in image-note mode saving is only offered
            // once there is something to undo.
            updateButtonState(isUndoable);
            mIsUndoable = isUndoable;
        }

    };

    // 0: pen button switches pen/eraser, 1: pen button toggles the setting view
    private int mHoverButtonAction = 0;
    /**
     * Attached to the canvas only in onInitialized. isPenButtonDown pairs each button release with
     * an earlier press, so a release without a press is ignored.
     */
    private SPenHoverListener mSPenHoverListener = new SPenHoverListener() {
        boolean isPenButtonDown = false;

        @Override
        public boolean onHover(View view, MotionEvent event) {
            return false;
        }

        @Override
        public void onHoverButtonDown(View view, MotionEvent event) {
            isPenButtonDown = true;
        }

        @Override
        public void onHoverButtonUp(View view, MotionEvent event) {
            if (isPenButtonDown) {
                isPenButtonDown = false;

                if (mHoverButtonAction == 0) {
                    // Mode 0 moves to the next stroke preset. When that preset crosses between pen
                    // and eraser, the canvas mode, the checked button and any open panel are
                    // switched too; for example mode 10 with a next style of 4 gives mode 11, the
                    // eraser button checked and the pen panel replaced by the eraser panel.
                    int nPreviousMode = mSCanvas.getCanvasMode();

                    // The count of presets decides the first argument of
                    // getSettingViewNextStrokeInfo; custom and eraser settings are both included
                    // in the cycle.
                    boolean presetsEmpty = mSCanvas.getSettingViewPresetNum() <= 0;
                    boolean bIncludeCustomSetting = true;
                    boolean bIncludeEraserSetting = true;
                    SettingStrokeInfo settingInfo = mSCanvas.getSettingViewNextStrokeInfo(presetsEmpty,
                            bIncludeCustomSetting, bIncludeEraserSetting);

                    if (null != settingInfo) {
                        // mode 10: pen, 11: eraser; stroke style 4: eraser
                        if ((nPreviousMode == 10)
                                && (settingInfo.getStrokeStyle() == 4)) {
                            mSCanvas.setCanvasMode(11);
                            setCheckedButton(R.id.eraser_btn);
                            mPrevStrokeColorChange = false;

                            if (mSCanvas.isSettingViewVisible(1)) {
                                mSCanvas.showSettingView(1, false);
                                mSCanvas.setSettingViewSizeOption(1, 2);
                                mSCanvas.showSettingView(2, true);
                            }
                        }

                        if ((nPreviousMode == 11)
                                && (settingInfo.getStrokeStyle() != 4)) {
                            mSCanvas.setCanvasMode(10);
                            setCheckedButton(R.id.pen_btn);

                            mPrevStrokeColorChange = true;

                            if (mSCanvas.isSettingViewVisible(2)) {
                                mSCanvas.showSettingView(2, false);
                                mSCanvas.setSettingViewSizeOption(1, 2);
                                mSCanvas.showSettingView(1, true);
                            }
                        }

                        // The stroke info is applied after any mode switch, so it reaches the
                        // panel that matches the new mode.
                        mSCanvas.setSettingViewStrokeInfo(settingInfo);
                    }
                } else if (mHoverButtonAction == 1) {
                    // Mode 1 toggles the setting panel of the current canvas mode: 10 toggles
                    // panel 1 and 11 toggles panel 2, 12 and 14 toggle panels 3 and 4, and any
                    // other mode does nothing.
                    if (mSCanvas.getCanvasMode() == 10) {
                        mSCanvas.toggleShowSettingView(1);
                    } else if (mSCanvas.getCanvasMode() == 11) {
                        mSCanvas.toggleShowSettingView(2);
                    } else if (mSCanvas.getCanvasMode() == 12) {
                        mSCanvas.toggleShowSettingView(3);
                    } else if (mSCanvas.getCanvasMode() == 14) {
                        mSCanvas.toggleShowSettingView(4);
                    }
                }
            }
        }
    };

    private SCanvasInitializeListener mSCanvasInitializeListener = new SCanvasInitializeListener() {
        @Override
        public void onInitialized() {
            Log.d(TAG, "ImageNote : Scanvas initialized ");
            // Touch has been blocked since setWindow; input reaches the canvas only from here on,
            // although photoFileLoad blocks it again while a SAMM file loads.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            // The init flag is still false at this point, so the background push inside
            // loadBackgroundImage is skipped; mBmp is applied later by onLayoutChange,
            // onConfigurationChanged, the multi-window listener or loadImageNotBG.
            loadBackgroundImage();

            mSCanvas.setMultiTouchCancel(false);
            mSCanvas.setSCanvasHoverPointerStyle(3);
            mSCanvas.setSCanvasHoverPointerShowOption(1);

            setIsFinishInitSCanvas(true);
            // Set after the loads above so that loadImageNotBG knows later backgrounds must be
            // pushed immediately.
            mScanvasInit = true;
            updateColorPickerOffset();
            mSCanvas.setSPenHoverListener(mSPenHoverListener);
        }
    };

    protected SCanvasView mSCanvas;

    public ImageNote() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The receiver is dropped first, then the canvas is closed before the background bitmap it
        // was given is recycled, and the temporary background file is removed.
        unregisteMediaEjectReceiver();

        if (mSCanvas != null) {
            mSCanvas.closeSCanvasView();
        }
        deleteBGimage();
        if (mBmp != null) {
            mBmp.recycle();
            mBmp = null;
        }
    }

    /**
     * The "file" data scheme is needed because media eject broadcasts carry a file URI; a filter
     * with only the action would not match them.
     */
    private void registerMediaEjectReceiver() {
        IntentFilter intentMediaScannerFilter = new IntentFilter();
        intentMediaScannerFilter.addDataScheme("file");
        intentMediaScannerFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        mContext.registerReceiver(mMediaEjectReceiver, intentMediaScannerFilter);
    }

    private void unregisteMediaEjectReceiver() {
        if (mMediaEjectReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver was never
                // registered, as happens when initData failed in onCreate; the exception is caught
                // so onDestroy continues.
                mContext.unregisterReceiver(mMediaEjectReceiver);
            } catch (IllegalArgumentException e) {
               e.printStackTrace();
            }
            mMediaEjectReceiver = null;
        }
    }

    /**
     * Makes sure the note folder exists and returns a File for BGIMAGE_PATH without creating the
     * file; returns null when the folder is missing and cannot be created.
     */
    public static File createBGimage() {
        File folder = new File(PHOTO_NOTE_FOLDER);
        File file;
        if (!folder.exists() && !folder.mkdirs()) {
            Log.e(TAG, "Default Save Path Creation Error");
            file = null;
        } else {
            file = new File(BGIMAGE_PATH);
        }
        return file;
    }

    /**
     * Removes the temporary background file if present; a failed delete is ignored.
     */
    public static void deleteBGimage() {
        File fileCacheItem = new File(BGIMAGE_PATH);
        if (fileCacheItem.exists()) {
            fileCacheItem.delete();
        }
    }

    private void setWindow() {
        // The window ignores touches until onInitialized or onLoadComplete clears this flag, so
        // nothing can be drawn before the SDK is ready.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // this should call before setContentView method.
        if (GalleryUtils.isFullScreen(this)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * The open and close buttons swap the two toolbars and move focus to the other button so
     * keyboard focus stays on a visible view. Long clicks show a hint popup placed below the
     * toolbar, and the key listeners return false so keys keep their default handling.
     */
    private void initToolBar() {
        final View openBtn = findViewById(R.id.open_btn);
        final View closeBtn = findViewById(R.id.close_btn);

        if (openBtn != null) {
            openBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openToolBar();
                    closeBtn.requestFocus();
                }
            });
            openBtn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return ShowHintPopup.onButtonLongClick(v, mContext, getToolBarHeight());
                }
            });
            openBtn.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
        }
        if (closeBtn != null) {
            closeBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    closeToolBar();
                    openBtn.requestFocus();
                }
            });
            closeBtn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return ShowHintPopup.onButtonLongClick(v, mContext, getToolBarHeight());
                }
            });
            closeBtn.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
        }
    }

    /**
     * Re-checks the button of the current tool when the toolbar reopens. Moving mode is tested
     * first because the canvas mode can still report 10 or 11 while moving.
     */
    private void openToolBar() {
        View closeToolBar = findViewById(R.id.close_tool_bar);
        View openToolBar = findViewById(R.id.open_tool_bar);
        closeToolBar.setVisibility(View.GONE);
        openToolBar.setVisibility(View.VISIBLE);

        // set focus to current setting's pen button.
        if (mSCanvas.isMovingMode()) {
            setCheckedButton(R.id.move_btn);
            mSCanvas.setMovingMode(true, true);
        } else if (mSCanvas.getCanvasMode() == 11) {
            setCheckedButton(R.id.eraser_btn);
            mSCanvas.setCanvasMode(11);
        } else if (mSCanvas.getCanvasMode() == 10) {
            setCheckedButton(R.id.pen_btn);
            mSCanvas.setCanvasMode(10);
        }
    }

    private void closeToolBar() {
        View closeToolBar = findViewById(R.id.close_tool_bar);
        View openToolBar = findViewById(R.id.open_tool_bar);
        openToolBar.setVisibility(View.GONE);
        closeToolBar.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the height of the visible toolbar, or 0 if neither is visible. In portrait
     * multi-window the window's top offset minus the hint margin is added; for example a window
     * top of 600, a margin of 20 and a toolbar of 80 give 660.
     */
    private int getToolBarHeight() {
        View closeToolBar = findViewById(R.id.close_tool_bar);
        View openToolBar = findViewById(R.id.open_tool_bar);
        int topPostion = 0;

        if (GalleryFeature.mUseMultiWindow && mMultiWindow != null && mMultiWindow.isMultiWindow()) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;
            if (screenWidth < screenHeight) {
                topPostion = mMultiWindow.getRect().top - POLAROID_HINT_POPUP_MARGIN;
            }
        }

        return (closeToolBar.getVisibility() == View.VISIBLE) ? closeToolBar.getHeight() + topPostion
                : (openToolBar.getVisibility() == View.VISIBLE) ? openToolBar.getHeight() + topPostion : 0;
    }

    private void initViews() {
        initToolBar();
        initButtons();
    }

    /**
     * The canvas is added to its container and sized before the setting views are created. The
     * maps pass the app's own layout and string resources to the SDK under the key names it looks
     * up, plus the resource path string "imageNote".
     */
    private void initScanvasView() {
        mCanvasContainer = (RelativeLayout) findViewById(R.id.canvas_container);
        mSCanvas = new SCanvasView(mContext);
        mCanvasContainer.addView(mSCanvas);
        mSCanvas.setImageBufferEncodingOption(false, false);

        if (mFilePath != null) {
            // mSrcImageRect stays null when there is no file path, and later layout updates check
            // it before recomputing.
            mSrcImageRect = getImageSize(mFilePath);
            setSCanvasViewLayout();
        }

        if (mSCanvas != null) {
            HashMap<String, Integer> settingResourceMap = new HashMap<String, Integer>();
            settingResourceMap.put("R.layout.mspinner", R.layout.imagenote_spinner);
            settingResourceMap.put("R.string.pen_settings", R.string.pen_settings);
            settingResourceMap.put("R.string.eraser_settings", R.string.eraser_settings);

            settingResourceMap.put("R.string.clear_all", R.string.clear_all);
            settingResourceMap.put("R.string.pen_settings_preset_empty", R.string.pen_settings_preset_empty);
            settingResourceMap.put("R.string.pen_settings_preset_delete_title", R.string.pen_settings_preset_delete_title);
            settingResourceMap.put("R.string.pen_settings_preset_delete_msg", R.string.pen_settings_preset_delete_msg);
            settingResourceMap.put("R.string.settingview_close_btn_desc", R.string.close);
            settingResourceMap.put("R.string.preset_exists", R.string.pen_settings_already_exists);
            settingResourceMap.put("R.string.preset_maximum_msg", R.string.pen_settings_preset_maximum_msg);
            settingResourceMap.put("R.string.preset_add_desc", R.string.add);
            settingResourceMap.put("R.string.preset_delete_desc", R.string.delete);
            HashMap<String, String> settingResourceMapString = new HashMap<String, String>();
            settingResourceMapString.put("R.string.sdk_resource_path", "imageNote");
            RelativeLayout settingViewContainer = (RelativeLayout) findViewById(R.id.setting_container);
            RelativeLayout colorPickerViewParent = (RelativeLayout) findViewById(R.id.color_picker_container);
            mSCanvas.createSettingView(settingViewContainer, colorPickerViewParent, settingResourceMap,
                    settingResourceMapString);
            mSCanvas.setSPenTouchListener(mSPenTouchListener);
            mSCanvas.setSCanvasInitializeListener(mSCanvasInitializeListener);
            mSCanvas.setHistoryUpdateListener(mHistoryUpdateListener);
            mSCanvas.setSettingStrokeChangeListener(mSettingStrokeChangeListener);
            // The load-complete callback clears the touch block that photoFileLoad sets, whatever
            // the load result.
            mSCanvas.setFileProcessListener(new FileProcessListener() {
                @Override
                public void onLoadComplete(boolean b) {
                    ImageNote.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }

                @Override
                public void onChangeProgress(int i) {
                }
            });
        }

        // The canvas view is switched to a software layer when this feature flag is set.
        if (GalleryFeature.mDisableHwAccelerationforImgaeNote) {
            mSCanvas.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        updateAnimation();
    }

    /**
     * Subclasses can return another layout, which must still contain every view ID looked up in
     * this class.
     */
    protected int getMainLayoutId() {
        return R.layout.imagenote_view;
    }

    /**
     * The content view must be set before initViews and initScanvasView, because both look views
     * up by ID.
     */
    private void setView() {
        setContentView(getMainLayoutId());
        setTitle(null);

        initViews();
        initScanvasView();
    }

    /**
     * Starting state: the full toolbar is shown, moving mode is off, and the canvas is in pen mode
     * with the pen button checked.
     */
    private void activate() {
        LinearLayout openToolBar = (LinearLayout) findViewById(R.id.open_tool_bar);
        View closeToolBar = findViewById(R.id.close_tool_bar);
        openToolBar.setVisibility(View.VISIBLE);
        closeToolBar.setVisibility(View.GONE);

        mSCanvas.setMovingMode(false, true);
        mSCanvas.setCanvasMode(10);
        setCheckedButton(R.id.pen_btn);
    }
    /**
     * Returns false when the intent URI cannot be turned into a file path or the save folder
     * cannot be created; onCreate then skips all setup and leaves an empty activity.
     */
    private boolean initData(Intent intent) {
        boolean result = false;
        mUri = intent.getData();
        mNoteMode = intent.getIntExtra("type", TYPE_POLAROID_FRAME);
        if (mNoteMode <= 0) {
            mNoteMode = TYPE_POLAROID_FRAME;
        }
        mFilePath = GalleryUtils.getFilePathFrom(getApplicationContext(), mUri);
        if (mFilePath != null && initFolder()) {
            // A freshly opened note starts unchanged, so the back key finishes without asking to
            // save until the history listener reports an edit.
            setImageIsChanged(false);
            result = true;
        }
        return result;
    }

    private boolean initFolder() {
        boolean result = true;
        // Frame mode saves into the frame folder; any other mode uses the note folder.
        mFolder = new File(mNoteMode == TYPE_POLAROID_FRAME ? PHOTO_FRAME_FOLDER : PHOTO_NOTE_FOLDER);
        if (!mFolder.exists()) {
            if (!mFolder.mkdirs()) {
                Log.e(TAG, "Default Save Path Creation Error");
                result = false;
            }
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Resources res = getResources();
        POLAROID_WIDTH = res.getDimensionPixelSize(R.dimen.polaroid_width);
        POLAROID_HEIGHT_LANDSCAPE = res.getDimensionPixelSize(R.dimen.polaroid_height_landscape);
        POLAROID_HEIGHT_PORTRAIT = res.getDimensionPixelSize(R.dimen.polaroid_height_portrait);
        POLAROID_IMAGE_WIDTH = res.getDimensionPixelSize(R.dimen.polaroid_image_width);
        POLAROID_IMAGE_HEIGHT = res.getDimensionPixelSize(R.dimen.polaroid_image_height);
        POLAROID_MARGIN_TOP = res.getDimensionPixelSize(R.dimen.polaroid_top_margin);
        POLAROID_MARGIN_BOTTOM = res.getDimensionPixelSize(R.dimen.polaroid_bottom_margin);
        COLORPICKER_OFFSET_MIN_HEIGHT = res.getDimensionPixelSize(R.dimen.colorpicker_offset_min_height);
        COLORPICKER_OFFSET_MIN_WIDTH = res.getDimensionPixelSize(R.dimen.colorpicker_offset_min_width);
        POLAROID_FRAME_LEFT_MARGIN = res.getDimensionPixelSize(R.dimen.polaroid_frame_left_margin);
        POLAROID_FRAME_RIGHT_MARGIN = res.getDimensionPixelSize(R.dimen.polaroid_frame_right_margin);
        POLAROID_FRAME_TOP_MARGIN = res.getDimensionPixelSize(R.dimen.polaroid_frame_top_margin);
        POLAROID_FRAME_BOTTOM_MARGIN = res.getDimensionPixelSize(R.dimen.polaroid_frame_bottom_margin);
        CANVAS_HEIGHT_MARGIN = res.getDimensionPixelSize(R.dimen.photo_note_top_margin);
        POLAROID_HINT_POPUP_MARGIN = res.getDimensionPixelOffset(R.dimen.polaroid_frame_hint_popup_top_margin);
        POLAROID_FRAME_FRAME_CROP_MARGIN = res.getDimensionPixelSize(R.dimen.polaroid_frame_frame_crop_margin);

        if (initData(getIntent())) {
            registerMediaEjectReceiver();
            setWindow();
            setView();

            activate();
            // Canvas size changes reach onLayoutChange, which rebuilds the layout only when the
            // height changes.
            mSCanvas.addOnLayoutChangeListener(this);
            if (GalleryFeature.mUseMultiWindow) {
                mMultiWindow = MultiWindow.createInstance(this);
                registerLayoutListener(this);
                mMultiWindowSize = GalleryUtils.getScreenSize(mContext);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Removing the saved fragment state means no fragments are restored when the activity is
        // recreated.
        outState.remove("android:fragments");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If the file was deleted while the activity was paused, it finishes with RESULT_CANCELED.
        if (mFilePath != null) {
            File f = new File(mFilePath);
            if (!f.exists()) {
                finish_note(false);
            }
        }
    }

    private boolean getIsFinishInitSCanvas() {
        return IsFinishInitSCanvas;
    }

    private void setIsFinishInitSCanvas(boolean isfinish) {
        IsFinishInitSCanvas = isfinish;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The canvas layout is recomputed only when the source image size is known; the background
        // and colour picker are refreshed in any case before the base class handles the change.
        if (mSrcImageRect != null) {
            updateSCanvasViewLayout();
        }
        updateBackgroundImage();
        updateColorPickerOffset();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * RESULT_OK tells the caller the note may have changed, RESULT_CANCELED that it did not.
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
     * Checks the given button and unchecks the other two; an ID not in CHECK_BTN_IDS unchecks all
     * three.
     */
    private void setCheckedButton(int btnId) {
        CheckableLayout btn;

        for (int id : CHECK_BTN_IDS) {
            btn = (CheckableLayout) findViewById(id);
            if (id == btnId) {
                btn.setChecked(true);
            } else {
                btn.setChecked(false);
            }
        }
    }

    /**
     * Reads only the image bounds through SPenSDKUtils with the decoder-limitation flag set and
     * returns them as a rectangle at the origin, or null for a null path.
     */
    private Rect getImageSize(String strImagePath) {
        final boolean bDecoderLimitation = true;
        Rect rect;
        if (strImagePath != null) {
            final BitmapFactory.Options opts = SPenSDKUtils.getBitmapSize(strImagePath, bDecoderLimitation);
            rect = new Rect(0, 0, opts.outWidth, opts.outHeight);
        } else {
            rect = null;
        }
        return rect;
    }

    /**
     * Centre-crops the source to the target aspect ratio and scales it to the target size.
     * Example: source 1000x800 (ratio 0.8) and target 300x400 (ratio 1.333) take the first branch:
     * width 800/1.333 = 600, left 200, crop (200,0,800,800), scale 0.5 both ways, giving 300x400.
     * An empty crop rectangle returns null.
     */
    private Bitmap createCropedImage(Bitmap bmp, Rect outRect) {
        int targetWidth = outRect.width();
        int targetHeight = outRect.height();
        int sourceWidth = bmp.getWidth();
        int sourceHeight = bmp.getHeight();
        float targetRate = (float) targetHeight / targetWidth;
        float sourceRate = (float) sourceHeight / sourceWidth;
        Rect rect;
        if (targetRate > sourceRate) {
            float width = sourceHeight / targetRate;
            float left = (sourceWidth - width) / 2;
            rect = new Rect((int) left, 0, (int) (left + width), sourceHeight);
        } else {
            float height = sourceWidth * targetRate;
            float top = (sourceHeight - height) / 2;
            rect = new Rect(0, (int) top, sourceWidth, (int) (top + height));
        }
        Matrix matrix = new Matrix();
        float rateW = (float) targetWidth / rect.width();
        float rateH = (float) targetHeight / rect.height();
        matrix.preScale(rateW, rateH);
        Bitmap outBmp;
        if (rect.width() > 0 && rect.height() > 0) {
            outBmp = Bitmap.createBitmap(bmp, rect.left, rect.top, rect.width(), rect.height(), matrix, false);
        } else {
            outBmp = null;
        }
        return outBmp;
    }

    /**
     * Places a frame piece at its intrinsic size from the drawable's current bounds, unless flags
     * pin it. Example with canvas width 500 and piece width 20: RIGHT alone gives left 480 to
     * right 500, while TOP|BOTTOM on the left bar stretches it from 0 down to the canvas height.
     */
    private static void drawFrame(Resources res, Canvas canvas, int resId, int align) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        Drawable d = res.getDrawable(resId);
        Rect rc = d.copyBounds();
        int dW = d.getIntrinsicWidth();
        int dH = d.getIntrinsicHeight();
        rc.right = dW;
        rc.bottom = dH;
        if ((align & ALIGN_RIGTH) != 0) {
            rc.right = w;
            if ((align & ALIGN_LEFT) == 0) {
                rc.left = w - dW;
            }
        }
        if ((align & ALIGN_BOTTOM) != 0) {
            rc.bottom = h;
            if ((align & ALIGN_TOP) == 0) {
                rc.top = h - dH;
            }
        }
        if (d instanceof BitmapDrawable) {
            canvas.drawBitmap(((BitmapDrawable) d).getBitmap(), null, rc, new Paint());
        } else {
            d.setBounds(rc);
            d.draw(canvas);
        }
    }

    /**
     * Places corner pieces like drawFrame but trims them so they start no closer than the crop
     * margin to the opposite edge. Example: width 100, piece width 90, margin 20: 110 > 100, so
     * columns 10 to 90 of the bitmap are kept and drawn from x 20 to 100, keeping its 80-pixel
     * width unscaled.
     */
    private static void drawFrameCrop(Resources res, Canvas canvas, int resId, int align) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        Drawable d = res.getDrawable(resId);
        Rect rc = d.copyBounds();
        int dW = d.getIntrinsicWidth();
        int dH = d.getIntrinsicHeight();
        rc.right = dW;
        rc.bottom = dH;
        if ((align & ALIGN_RIGTH) != 0) {
            rc.right = w;
            if ((align & ALIGN_LEFT) == 0) {
                rc.left = w - dW;
            }
        }
        if ((align & ALIGN_BOTTOM) != 0) {
            rc.bottom = h;
            if ((align & ALIGN_TOP) == 0) {
                rc.top = h - dH;
            }
        }
        if (d instanceof BitmapDrawable) {
            Bitmap src = ((BitmapDrawable) d).getBitmap();
            Rect dest = new Rect(0, 0, src.getWidth(), src.getHeight());
            int position = POLAROID_FRAME_FRAME_CROP_MARGIN;
            if ((align & ALIGN_RIGTH) != 0 && dW + position > w) {
                dest.left = dW - w + position;
                src = Bitmap.createBitmap(src, dest.left, dest.top, dest.right - dest.left, dest.bottom - dest.top);
                rc.left = position;
            }
            if ((align & ALIGN_BOTTOM) != 0 && dH + position > h) {
                dest.top = dH - h + position;
                src = Bitmap.createBitmap(src, dest.left, dest.top, dest.right - dest.left, dest.bottom - dest.top);
                rc.top = position;
            }
            canvas.drawBitmap(src, null, rc, new Paint());
        } else {
            d.setBounds(rc);
            d.draw(canvas);
        }
    }

    /**
     * Tiles a piece horizontally from the left corner's width up to the canvas width minus the
     * right corner's width, cropping the last bitmap tile to fit. Example: width 300, corners 30
     * each, tile 100: tiles cover 30-130 and 130-230, then 230-270 using a 40-pixel-wide crop. Of
     * the flags only BOTTOM is examined here.
     */
    private static void drawMiddleFrame(Resources res, Canvas canvas, int resId, int align, int resleft, int resRight) {
        int loop = 0, w = canvas.getWidth(), h = canvas.getHeight();
        Drawable d = res.getDrawable(resId);
        Drawable dLeftFrame = res.getDrawable(resleft);
        Drawable dRightFrame = res.getDrawable(resRight);
        Rect rc = d.copyBounds();
        int dW = d.getIntrinsicWidth();
        int dH = d.getIntrinsicHeight();
        int dLW = dLeftFrame.getIntrinsicWidth();
        int dRW = dRightFrame.getIntrinsicWidth();
        rc.right = dW;
        rc.bottom = dH;
        rc.left = dLW;
        rc.right = dLW + dW;
        while (rc.left < w - dRW) {
            if ((align & ALIGN_BOTTOM) != 0) {
                rc.bottom = h;
                if ((align & ALIGN_TOP) == 0) {
                    rc.top = h - dH;
                }
            }
            if (d instanceof BitmapDrawable) {
                Bitmap src = ((BitmapDrawable) d).getBitmap();
                if (rc.right > w - dRW) {
                    rc.right = w - dRW;
                    src = Bitmap.createBitmap(src, 0, 0, (rc.right - rc.left), (rc.bottom - rc.top));
                }
                canvas.drawBitmap(src, null, rc, new Paint());
            } else {
                d.setBounds(rc);
                d.draw(canvas);
            }
            loop++;
            rc.left = (dW * loop) + dLW;
            rc.right = (dW * (loop + 1)) + dLW;
        }
    }

    /**
     * Builds the framed picture: the canvas is the fitted image size plus the four frame margins,
     * filled black, with the photo centred in the inner area. Example: fitted 400x300 with margins
     * 20, 20, 30 and 80 gives 440x410 and the photo at x 20, y 30+(410-30-80-300)/2 = 30.
     */
    private Bitmap createPolardoidBackground(Context context, Bitmap image) {
        Rect imageRect = getMaximumCanvasRect(mSrcImageRect, CANVAS_WIDTH_MARGIN, CANVAS_HEIGHT_MARGIN, POLAROID_IMAGE_WIDTH, POLAROID_IMAGE_HEIGHT);
        Rect rectCanvas = new Rect(0, 0, imageRect.width() + POLAROID_FRAME_LEFT_MARGIN + POLAROID_FRAME_RIGHT_MARGIN, imageRect.height() + POLAROID_FRAME_TOP_MARGIN + POLAROID_FRAME_BOTTOM_MARGIN);
        Bitmap bmp = Bitmap.createBitmap((rectCanvas.width()), (rectCanvas.height()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawRGB(0, 0, 0);
        int y = POLAROID_FRAME_TOP_MARGIN + ((rectCanvas.height() - POLAROID_FRAME_TOP_MARGIN - POLAROID_FRAME_BOTTOM_MARGIN - image.getHeight()) / 2);
        int x = (rectCanvas.width() - image.getWidth()) / 2;
        if (!image.isRecycled()) {
            canvas.drawBitmap(image, x, y, null);
        } else {
            Log.d(TAG, "try to use recycled bitmap - invalid case.");
        }
        int[] framFragments = FRAME_FRAGMENTS_POTRAIT;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;

        if (displayHeight > displayWidth) {
            framFragments = FRAME_FRAGMENTS_POTRAIT;
        } else {
            framFragments = FRAME_FRAGMENTS_POTRAIT;
        }
        Resources res = context.getResources();

        // Edges are drawn before corners so the corner pieces cover the ends of the tiled and
        // stretched edges.
        drawMiddleFrame(res, canvas, framFragments[0], ALIGN_LEFT | ALIGN_RIGTH, framFragments[4], framFragments[5]);
        drawFrame(res, canvas, framFragments[1], ALIGN_TOP | ALIGN_BOTTOM);
        drawFrame(res, canvas, framFragments[2], ALIGN_TOP | ALIGN_BOTTOM | ALIGN_RIGTH);
        drawMiddleFrame(res, canvas, framFragments[3], ALIGN_LEFT | ALIGN_BOTTOM | ALIGN_RIGTH, framFragments[6], framFragments[7]);

        drawFrame(res, canvas, framFragments[4], 0);
        drawFrameCrop(res, canvas, framFragments[5], ALIGN_RIGTH);
        drawFrameCrop(res, canvas, framFragments[6], ALIGN_BOTTOM);
        drawFrameCrop(res, canvas, framFragments[7], ALIGN_BOTTOM | ALIGN_RIGTH);

        return bmp;
    }

    /**
     * Decodes the photo, crops it to the fitted rectangle and wraps it in the frame. The source is
     * recycled only when cropping produced a different bitmap, and the crop only after compositing
     * returned a result; a failed decode or crop returns null.
     */
    private Bitmap createFrontPhotoNotePhotoBG(Rect outRect) {
        Bitmap bmpResult = null;

        Bitmap bmp = SPenSDKUtils.decodeImageFile(mFilePath, true, 1280);

        if (null != bmp) {
            Bitmap bmpCropedPhoto = createCropedImage(bmp, outRect);

            if ((null != bmpCropedPhoto) && !bmpCropedPhoto.equals(bmp)) {
                bmp.recycle();
            } else if (null == bmpCropedPhoto) {
                return bmpResult;
            }
  
            bmpResult = createPolardoidBackground(this, bmpCropedPhoto);
            if (null != bmpResult) {
                bmpCropedPhoto.recycle();
            }
        }

        return bmpResult;
    }

    /**
     * Builds the image-note background: the photo is scaled to the rectangle, mirrored
     * horizontally by the -1 x scale, and overlaid at alpha 200 with a watermark resource chosen
     * by orientation (landscape when width is at least height). The waterMarkerFile argument is
     * not read.
     */
    protected Bitmap createImageNoteBG(String photoFile,
                                       String waterMarkerFile, Rect rect) {
        int nCurWidth = rect.right - rect.left;
        int nCurHeight = rect.bottom - rect.top;

        Bitmap bmpPhoto = SPenSDKUtils.decodeImageFile(photoFile, true);
        Bitmap bmpScaledPhoto = null;
        Bitmap bmpInversedPhoto = null;
        Bitmap bmpWaterMarker = null;
        Bitmap bmpFixedWaterMarker = null;
        Bitmap bmpResult = null;

        if (bmpPhoto == null) {
            bmpResult = null;
        } else {
            bmpScaledPhoto = Bitmap.createScaledBitmap(bmpPhoto, nCurWidth,
                    nCurHeight, false);

            // The decoded photo is recycled only when scaling produced a new bitmap, so a
            // same-size scale does not free the bitmap still in use.
            if (bmpScaledPhoto != null && bmpScaledPhoto != bmpPhoto && !bmpPhoto.isRecycled()) {
                bmpPhoto.recycle();
            }

            Matrix matrix = new Matrix();
            matrix.preScale(-1, 1);

            // Bitmap.createScaledBitmap can return the source when the size already matches. In
            // that case the source is not recycled above. A recycled scaled bitmap gives a
            // null result here.
            if (bmpScaledPhoto != null && bmpScaledPhoto.isRecycled()) {
                bmpResult = null;
            } else {
                bmpInversedPhoto = Bitmap.createBitmap(bmpScaledPhoto, 0, 0,
                        bmpScaledPhoto.getWidth(), bmpScaledPhoto.getHeight(),
                        matrix, false);

                // The scaled copy is freed once the mirrored bitmap exists; from here the mirrored
                // bitmap is the canvas drawn on and the returned result.
                if ((bmpInversedPhoto != null) && !bmpScaledPhoto.isRecycled()) {
                    bmpScaledPhoto.recycle();
                }

                Canvas canvas = new Canvas(bmpInversedPhoto);
                Paint textPaint = new Paint();
                textPaint.setAlpha(200);

                if (nCurWidth >= nCurHeight) {
                    bmpWaterMarker = ResourceManager.getInstance().decodeResource(
                            mContext.getResources(), R.drawable.photo_bg_l);
                } else {
                    bmpWaterMarker = ResourceManager.getInstance().decodeResource(
                            mContext.getResources(), R.drawable.photo_bg_v);
                }

                // The watermark is cut to the smaller of the note size and the resource size so
                // createBitmap stays inside the resource; for example an 800x600 note over a
                // 720x480 resource uses the whole 720x480.
                if (nCurWidth > bmpWaterMarker.getWidth()) {
                    nCurWidth = bmpWaterMarker.getWidth();
                }

                if (nCurHeight > bmpWaterMarker.getHeight()) {
                    nCurHeight = bmpWaterMarker.getHeight();
                }

                bmpFixedWaterMarker = Bitmap.createBitmap(bmpWaterMarker, 0, 0,
                        nCurWidth, nCurHeight);
                canvas.drawBitmap(bmpFixedWaterMarker, 0, 0, textPaint);
                bmpResult = bmpInversedPhoto;
                bmpWaterMarker.recycle();
            }
        }
        return bmpResult;
    }

    /**
     * Runs on every global layout of the decor view. A size change while in multi-window rebuilds
     * the canvas layout and background; entering or leaving multi-window also refreshes the colour
     * picker, button texts, hint popups and Done state. mScreenSize starts at 0x0, so the first
     * pass inside multi-window counts as a size change.
     */
    private void registerLayoutListener(final Activity activity) {
        View deco = activity.getWindow().getDecorView();
        ViewTreeObserver vto2 = deco.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mMultiWindow != null) {
                    Point multiWindowSize = GalleryUtils.getScreenSize(mContext);
                    if (mMultiWindow.isMultiWindow() && mScreenSize != null
                            && (mScreenSize.x != multiWindowSize.x || mScreenSize.y != multiWindowSize.y)) {
                        updateSCanvasViewLayout();
                        updateBackgroundImage();
                    }
                    if (mMultiWindow.isMultiWindow() != mIsInMultiWindow) {
                        updateSCanvasViewLayout();
                        updateColorPickerOffset();
                        updateButtonsTextVisibiltiy();
                        setButtonHintPopup(R.id.open_cancel_btn);
                        setButtonHintPopup(R.id.open_done_btn);
                        updateButtonState(mIsUndoable);
                    }
                    mScreenSize = multiWindowSize;
                    mIsInMultiWindow = mMultiWindow.isMultiWindow();
                }
            }
        });
    }

    /**
     * Recomputes the container size after start-up. In frame mode the fitted photo plus frame
     * margins is used; in multi-window the height is capped to the window height minus the top
     * margin, and a capped height gives gravity 80 (Gravity.BOTTOM) with the full toolbar height
     * as top margin. Example: window height 900, margin 100, framed height 850: 800 is used.
     */
    private void updateSCanvasViewLayout() {
        // Step1. Check Orientation -> Decide portrait or landscape.
        // Step2. Screen Size -> Decide maximum or free canvas rectangle.
        Rect rectCanvas;
        int gravity = Gravity.CENTER;
        if (mNoteMode == TYPE_POLAROID_FRAME) {
            int screenWidth = 0;
            int screenHeight = 0;

            if (GalleryFeature.mUseMultiWindow && mMultiWindow != null && mMultiWindow.isMultiWindow()) {
                Point multiWindowSize = GalleryUtils.getScreenSize(this);
                screenWidth = multiWindowSize.x;
                screenHeight = multiWindowSize.y;

            } else {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(displayMetrics);
                screenWidth = displayMetrics.widthPixels;
                screenHeight = displayMetrics.heightPixels;
            }

            int imageNoteWidth = 0;
            int imageNoteHeight = 0;

            if (screenWidth < screenHeight) {
                Rect imageRect = getMaximumCanvasRect(mSrcImageRect, CANVAS_WIDTH_MARGIN, CANVAS_HEIGHT_MARGIN, POLAROID_IMAGE_WIDTH,
                        POLAROID_IMAGE_HEIGHT);
                if (GalleryFeature.mUseMultiWindow && mMultiWindow != null && mMultiWindow.isMultiWindow()) {
                    imageNoteWidth = imageRect.width() + POLAROID_FRAME_LEFT_MARGIN; //Set Max height and Z axial align
                    imageNoteWidth += POLAROID_FRAME_RIGHT_MARGIN;
                    imageNoteHeight = screenHeight - CANVAS_HEIGHT_MARGIN > (imageRect.height() + POLAROID_FRAME_TOP_MARGIN + POLAROID_FRAME_BOTTOM_MARGIN)
                            ? (imageRect.height() + POLAROID_FRAME_TOP_MARGIN + POLAROID_FRAME_BOTTOM_MARGIN) : screenHeight - CANVAS_HEIGHT_MARGIN;

                    rectCanvas = new Rect(0, 0, imageNoteWidth, imageNoteHeight);
                    gravity = (screenHeight - CANVAS_HEIGHT_MARGIN < imageRect.height() + POLAROID_FRAME_TOP_MARGIN + POLAROID_FRAME_BOTTOM_MARGIN)
                            ? 80 : gravity;
                } else {
                    imageNoteWidth = imageRect.width() + POLAROID_FRAME_LEFT_MARGIN;
                    imageNoteWidth += POLAROID_FRAME_RIGHT_MARGIN;
                    imageNoteHeight = imageRect.height() + POLAROID_FRAME_TOP_MARGIN + POLAROID_FRAME_BOTTOM_MARGIN;

                    rectCanvas = new Rect(0, 0, imageNoteWidth, imageNoteHeight);
                }
            } else {
                Rect imageRect = getMaximumCanvasRect(mSrcImageRect, CANVAS_WIDTH_MARGIN, CANVAS_HEIGHT_MARGIN, POLAROID_IMAGE_WIDTH,
                        POLAROID_IMAGE_HEIGHT);
                if (GalleryFeature.mUseMultiWindow && mMultiWindow != null && mMultiWindow.isMultiWindow()) {
                    imageNoteWidth = imageRect.width() + POLAROID_FRAME_LEFT_MARGIN;
                    imageNoteWidth += POLAROID_FRAME_RIGHT_MARGIN;
                    // In landscape the framed height is capped by POLAROID_HEIGHT_LANDSCAPE, and
                    // in multi-window also by the window height minus the top margin.
                    imageNoteHeight = screenHeight - CANVAS_HEIGHT_MARGIN > POLAROID_HEIGHT_LANDSCAPE ? POLAROID_HEIGHT_LANDSCAPE
                            : screenHeight - CANVAS_HEIGHT_MARGIN;
                    rectCanvas = new Rect(0, 0, imageNoteWidth, imageNoteHeight);
                    gravity = (screenHeight - CANVAS_HEIGHT_MARGIN < imageRect.height() + POLAROID_FRAME_TOP_MARGIN + POLAROID_FRAME_BOTTOM_MARGIN)
                            ? 80 : gravity;

                } else {
                    imageNoteWidth = imageRect.width() + POLAROID_FRAME_LEFT_MARGIN;
                    imageNoteWidth += POLAROID_FRAME_RIGHT_MARGIN;
                    imageNoteHeight = imageRect.height() + POLAROID_FRAME_TOP_MARGIN + POLAROID_FRAME_BOTTOM_MARGIN > POLAROID_HEIGHT_LANDSCAPE ? POLAROID_HEIGHT_LANDSCAPE
                            : imageRect.height() + POLAROID_FRAME_TOP_MARGIN + POLAROID_FRAME_BOTTOM_MARGIN;
                    rectCanvas = new Rect(0, 0, imageNoteWidth, imageNoteHeight);
                }

                // moveCanvasOutRect // make invisible shadow screen area.
                mSCanvas.panTo(screenHeight, screenWidth);
            }
        } else {
            if (GalleryFeature.mUseMultiWindow && mMultiWindow != null && mMultiWindow.isMultiWindow()) {
                Point multiWindowSize = GalleryUtils.getScreenSize(this);
                int screenWidth = multiWindowSize.x;
                int screenHeight = multiWindowSize.y;
                Rect imageRect = getMaximumCanvasRect(mSrcImageRect, 0, 0, screenWidth, screenHeight);

                int imageViewHeight = imageRect.height();
                rectCanvas = new Rect(0, 0, screenWidth, imageViewHeight);
            } else {
                // The four-argument overload passes a height limit of 0, so the image is fitted to
                // the display width minus the width margin and the full display height.
                rectCanvas = getMaximumCanvasRect(mSrcImageRect, CANVAS_WIDTH_MARGIN, 0, 0);
            }
        }
        int nCurWidth = (rectCanvas.right - rectCanvas.left);
        int nCurHeight = (rectCanvas.bottom - rectCanvas.top);
        FrameLayout.LayoutParams layoutParams
                = (FrameLayout.LayoutParams) mCanvasContainer.getLayoutParams();

        if (mNoteMode == TYPE_POLAROID_FRAME) {
            LinearLayout toolContainer = (LinearLayout) findViewById(R.id.open_tool_bar);
            FrameLayout.LayoutParams toolLayoutParams
                    = (FrameLayout.LayoutParams) toolContainer.getLayoutParams();
            layoutParams.width = (nCurWidth);
            layoutParams.height = (nCurHeight);

            if (GalleryFeature.mUseMultiWindow && mMultiWindow != null && mMultiWindow.isMultiWindow()) {
                if (gravity == 80) {
                    layoutParams.topMargin = (toolLayoutParams.height);
                } else {
                    layoutParams.topMargin = (toolLayoutParams.height / 2);
                }
            } else {
                layoutParams.topMargin = (toolLayoutParams.height / 2);
            }
            layoutParams.gravity = gravity | 1; //Gravity.CENTER_HORIZONTAL

        } else {
            layoutParams.width = (nCurWidth);
            layoutParams.height = (nCurHeight);
            layoutParams.gravity = Gravity.CENTER;
            //not execute animation operation.
            mCanvasContainer.clearAnimation();

        }
        // The container keeps its existing layout params object; only the size, margins and
        // gravity set above are changed before it is re-applied.
        mCanvasContainer.setLayoutParams(layoutParams);
    }


    /**
     * Start-up layout, run from initScanvasView when a file path exists. Unlike
     * updateSCanvasViewLayout it ignores multi-window and landscape caps, and it also creates the
     * background: directly into mBmp in frame mode, through loadImageNotBG otherwise.
     */
    private void setSCanvasViewLayout() {
        Rect imageRect;
        Rect rectCanvas;

        if (mNoteMode == TYPE_POLAROID_FRAME) {
            if (mMultiWindowSize == null) {
                mMultiWindowSize = GalleryUtils.getScreenSize(this);
            }
            imageRect = getMaximumCanvasRect(mSrcImageRect, CANVAS_WIDTH_MARGIN, CANVAS_HEIGHT_MARGIN, POLAROID_IMAGE_WIDTH,
                    POLAROID_IMAGE_HEIGHT);
            rectCanvas = new Rect(0, 0, imageRect.width() + POLAROID_FRAME_LEFT_MARGIN + POLAROID_FRAME_RIGHT_MARGIN, imageRect.height() + POLAROID_FRAME_TOP_MARGIN + POLAROID_FRAME_BOTTOM_MARGIN);
        } else {
            imageRect = getMaximumCanvasRect(mSrcImageRect, CANVAS_WIDTH_MARGIN, 0, 0);
            rectCanvas = new Rect(imageRect);
        }

        int nCurWidth = (rectCanvas.right - rectCanvas.left);
        int nCurHeight = (rectCanvas.bottom - rectCanvas.top);

        FrameLayout.LayoutParams layoutParams
                = (FrameLayout.LayoutParams) mCanvasContainer.getLayoutParams();

        if (mNoteMode == TYPE_POLAROID_FRAME) {
            layoutParams.width = (nCurWidth);
            layoutParams.height = (nCurHeight);

            LinearLayout toolContainer = (LinearLayout) findViewById(R.id.open_tool_bar);
            FrameLayout.LayoutParams toolLayoutParams
                    = (FrameLayout.LayoutParams) toolContainer.getLayoutParams();
            layoutParams.topMargin = (toolLayoutParams.height / 2);
            mBmp = createFrontPhotoNotePhotoBG(imageRect);
            deleteBGimage();
        } else {
            layoutParams.width = (nCurWidth);
            layoutParams.height = (nCurHeight);
            layoutParams.gravity = Gravity.CENTER;

            //not execute animation operation.
            mCanvasContainer.clearAnimation();

            //Create Back ground
            loadImageNotBG(mFilePath, imageRect, nCurWidth, mNoteMode);
        }
        mCanvasContainer.setLayoutParams(layoutParams);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only height changes trigger a rebuild; a change in width alone is ignored.
        if (oldBottom - oldTop != bottom - top) {
            updateSCanvasViewLayout();
            updateBackgroundImage();
            updateColorPickerOffset();
        }
    }


    private void updateAppId() {
        // The app ID written here is what getImageNoteType later checks for; a failed call is only
        // logged.
        if (!mSCanvas.setAppID(APPLICATION_ID_NOTE, APPLICATION_ID_VERSION_MAJOR,
                APPLICATION_ID_VERSION_MINOR, APPLICATION_ID_VERSION_PATCHNAME)) {
            Log.e(TAG, "mSCanvas.setAppID Error");
        }
    }

    private void updateBackgroundImage() {
        // Nothing happens before the SDK has initialized or without a bitmap; an OutOfMemoryError
        // while setting the background is caught and the canvas keeps its previous background.
        if (this.getIsFinishInitSCanvas() && (mBmp != null)) {
            try {
                mSCanvas.setBackgroundImageExpress(mBmp);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }
    private void updateAnimation() {
        if (mNoteMode == TYPE_POLAROID_FRAME) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.polaroid_launch);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The animation is cleared when it ends so later layout param changes on the
                    // container show without the launch animation applied.
                    mCanvasContainer.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            mCanvasContainer.startAnimation(anim);
        } else {
            mCanvasContainer.clearAnimation();
        }
    }


    private Rect getMaximumCanvasRect(Rect rectImage, int nMarginWidth, int nMarginHeight, int maxWidth) {
        return getMaximumCanvasRect(rectImage, nMarginWidth, nMarginHeight, maxWidth, 0);
    }

    /**
     * Fits the image inside a bound while keeping its aspect ratio, scaling up or down. Each bound
     * is the given maximum when positive, otherwise the display size minus the margin. Example:
     * image 4000x3000 within 600x800: ratios 0.15 and 0.267, the smaller 0.15 gives width 600 and
     * height 600*3000/4000+0.5 = 450.5, truncated to 450.
     */
    private Rect getMaximumCanvasRect(Rect rectImage, int nMarginWidth, int nMarginHeight, int maxWidth, int maxHeight) {
        int nScreenWidth;
        int nScreenHeight;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        if (maxWidth > 0) {
            nScreenWidth = maxWidth;
        } else {
            nScreenWidth = displayMetrics.widthPixels - nMarginWidth;
        }

        if (maxHeight > 0 ) {
            nScreenHeight = maxHeight;
        } else {
            nScreenHeight = displayMetrics.heightPixels - nMarginHeight;
        }

        int nImageWidth = rectImage.right - rectImage.left;

        int nImageHeight = rectImage.bottom - rectImage.top;

        float fResizeWidth = (float) nScreenWidth / nImageWidth;
        float fResizeHeight = (float) nScreenHeight / nImageHeight;

        float fResizeRatio = 0;

        if (fResizeWidth > fResizeHeight) {
            fResizeRatio = fResizeHeight;
        } else {
            fResizeRatio = fResizeWidth;
        }

        int nResizeWidth = (int) (fResizeRatio * nImageWidth);
        int nResizeHeight;

        // The height is derived from the already truncated width and rounded, so the result keeps
        // the image's proportions as closely as whole pixels allow.
        nResizeHeight = (int) (((float) (nResizeWidth * nImageHeight) / nImageWidth) + 0.5);
        return new Rect(0, 0, nResizeWidth, nResizeHeight);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.imagenote_menu, menu);
        // Frame mode hides delete and export; print is removed entirely unless the mobile print
        // feature is on.
        if (mNoteMode == TYPE_POLAROID_FRAME) {
            menu.findItem(R.id.delete).setVisible(false);
            menu.findItem(R.id.export).setVisible(false);
        }

        if (!GalleryFeature.mUseMobilePrint) {
            menu.removeItem(R.id.print);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The delete dialog strips the drawing and finishes with RESULT_OK. The save dialog saves on
     * OK and finishes with RESULT_OK without saving on Cancel; its message gets a trailing period
     * unless the text already ends with one or the language is Japanese.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_DELETE_CONFIRM:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String msg = getResources().getString(R.string.delete_imagenote_msg) + " " + getResources().getString(R.string.delete_imagenote_continue);
                builder.setTitle(getString(R.string.delete_imagenote_title))
                        .setMessage(msg)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        actionDelete();
                                        finish_note(true);
                                    }
                                }).setNegativeButton(R.string.cancel, null);
                dialog = builder.create();
                break;
            case DIALOG_SAVE_CONFIRM:
                AlertDialog.Builder builderSave = new AlertDialog.Builder(this);
                String msgSave;
                if (GalleryFeature.mUseAutoNavi) {
                    msgSave = getResources().getString(R.string.save_imagenote_msg);
                } else {
                    String saveCurrentString = null;
                    if(mNoteMode == TYPE_IMAGE_NOTE){
                        saveCurrentString = getResources().getString(R.string.save_imagenote_current_msg);
                    } else{
                        saveCurrentString = getResources().getString(R.string.save_photoframe_current_msg);
                    }
                    if(!(saveCurrentString.endsWith("."))){
                        final Locale locale = Locale.getDefault();
                        final String languageCode = locale.getLanguage();
                        if(!(languageCode.equals(Locale.JAPAN.getLanguage()))){
                            saveCurrentString = saveCurrentString + '.';
                        }
                    }
                    msgSave = saveCurrentString + " " + getResources().getString(R.string.delete_imagenote_continue);
                }
                String title;
                if (mNoteMode == TYPE_IMAGE_NOTE) {
                    title = getString(R.string.imagenote);
                } else {
                    title = getString(R.string.polaroidframe);
                }
                 builderSave.setTitle(title)
                        .setMessage(msgSave)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        onSave();
                                    }
                                }).setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish_note(true);
                                    }
                                });
                dialog = builderSave.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Runs only once the image size is known and the open toolbar exists, and then sets the colour
     * picker offset to 0,0.
     */
    private void updateColorPickerOffset() {
        if (mSrcImageRect != null) {
            View openToolBar = findViewById(R.id.open_tool_bar);

            if (openToolBar != null) {
                mSCanvas.setColorPickerViewOffset(0, 0);
            }
        }
    }

    /**
     * Home and Save both run onSave. Share, export and print render the canvas into mFolder, which
     * is the frame folder in frame mode and the note folder otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        boolean handled = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                onSave();
                handled = true;
                break;
            case R.id.cancel:
                finish_note(false);
                handled = true;
                break;
            case R.id.save:
                onSave();
                handled = true;
                break;
            case R.id.share:
                processImage(mFolder, R.id.share, (String) item.getTitle());
                handled = true;
                break;
            case R.id.export:
                processImage(mFolder, R.id.export, (String) item.getTitle());
                handled = true;
                break;
            case R.id.delete:
                showDialog(DIALOG_DELETE_CONFIRM);
                handled = true;
                break;
            case R.id.print:
                processImage(mFolder, R.id.print, (String) item.getTitle());
                handled = true;
                break;
            default:
                break;
        }

        return handled;

    }

    /**
     * Image-note mode saves into the photo and finishes with RESULT_OK even when saving failed.
     * Frame mode starts the asynchronous PNG save and shows the toast at once, before the task has
     * written anything; the task finishes the activity on success.
     */
    private void onSave() {
        if (mNoteMode == TYPE_IMAGE_NOTE) {
            if (!saveCanvasImage()) {
                Log.d(TAG, "SAVE failed");
            }
            finish_note(true);
        } else {
            processImage(new File(PHOTO_FRAME_FOLDER), R.id.save, getString(R.string.save));
            Utils.showToast(mContext, getString(R.string.saved_in, DEFAULT_FRAME_IMAGEDATA_DIRECTORY));
        }
    }

    /**
     * Returns false when there is no file path or photoFileSave reports an error. The toast
     * appears only when the note was changed, and a success clears the changed flag.
     */
    public boolean saveCanvasImage() {
        boolean success = true;
        if (null != mFilePath) {
            int result = photoFileSave(mFilePath);

            if (result == SAVE_TYPE_NORMAL) {
                if (getImageIsChanged()) {
                    Utils.showToast(mContext, R.string.saved);
                    setImageIsChanged(false);
                }
            } else if (result == SAVE_TYPE_NEWFILE) {
                if (getImageIsChanged()) {
                    Utils.showToast(mContext, getString(R.string.saved_in, DEFAULT_NOTE_IMAGEDATA_DIRECTORY));
                    setImageIsChanged(false);
                }
            } else {
                success = false;
            }
        } else {
            return false;
        }
        return success;
    }

    /**
     * An empty foreground drawing strips existing SAMM data from the file and returns the error
     * code. Otherwise the options keep the file, encode the foreground and thumbnail but not
     * object data; sound-scene files are copied and saved under a new name, other files are saved
     * in place.
     */
    protected int photoFileSave(String strFileName) {
        boolean bOnlyConsiderForeground = true;
        int saveResult;
        if (mSCanvas.isCanvasDrawingEmpty(bOnlyConsiderForeground, false)) {
            clearSAMMData(strFileName);
            saveResult = SAVE_TYPE_ERROR;
        } else {
            SOptionSCanvas canvasOption = new SOptionSCanvas();
            canvasOption.mSAMMOption.setCreateNewImageFile(false);
            canvasOption.mSAMMOption.setEncodeForegroundImage(true);
            canvasOption.mSAMMOption.setEncodeObjectData(false);
            canvasOption.mSAMMOption.setEncodeThumbnailImage(true);

            mSCanvas.setOption(canvasOption);

            boolean isSoundScene = SoundSceneCmd.isSoundScene(strFileName);
            if (isSoundScene) {
                //Cannot overwrite the file which is related to the sound
                //Save to the new file because of media object change
                try {
                    File folder = new File(PHOTO_NOTE_FOLDER);
                    String fileName = new File(strFileName).getName();
                    // The base name stops one character before the last dot: "IMG_01.jpg" gives
                    // "IMG_0" and extension "jpg". A name without a dot makes substring throw,
                    // which the catch below turns into the error code.
                    String newFileName = fileName.substring(0, fileName.lastIndexOf(".") - 1);
                    String ext = fileName.substring(fileName.lastIndexOf(".")+1);
                    String filepath = folder.getPath() + '/'
                    + SPenSDKUtils.getUniqueFilename(folder, newFileName, ext);

                    boolean status = copyFile(mFilePath, filepath); //copy temporary file to this directory
                    if (status) {
                        boolean isFileOverWrite = mSCanvas.encodeSAMMDataInFile(filepath);
                        if (!isFileOverWrite) {
                            Log.e(TAG, "Save File fail : newfile");
                            return SAVE_TYPE_ERROR;
                        } else {
                            // The new file is added to the media store as a copy of the source
                            // entry; a null URI falls through to the error code even though the
                            // file was written.
                            Uri uri = update(strFileName, filepath, folder.getPath());
                            if (uri != null) {
                               return SAVE_TYPE_NEWFILE;
                            }
                        }
                    } else {
                        Log.e(TAG, "file copy fail");
                        return SAVE_TYPE_ERROR;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return SAVE_TYPE_ERROR;
            } else {
                boolean isFileOverWrite = mSCanvas.saveSAMMFile(strFileName);
                if (!isFileOverWrite) {
                    Log.e(TAG, "Save File fail : normal");
                    return SAVE_TYPE_ERROR;
                } else {
                    try {
                        File f = new File(mFilePath);
                        long fileSize = f.length();

                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.ImageColumns.SIZE, fileSize);

                        // After an in-place save, a media-mounted broadcast for the external
                        // storage root asks the media scanner to pick up the changed file.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                                + Environment.getExternalStorageDirectory())));
                        return SAVE_TYPE_NORMAL;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return SAVE_TYPE_ERROR;
            }
        }
        return saveResult;
    }

    /**
     * True when the path contains a "/.hide/" directory segment.
     */
    private boolean isHiddenImage(String path) {
        return (path.contains("/.hide/"));
    }

    /**
     * Copies in 1 KB chunks and overwrites the destination. Returns true only after the whole
     * source was read; on IOException it returns false and a partly written destination may
     * remain. Both streams are closed in finally whatever the outcome.
     */
    public boolean copyFile(String srcFilePath, String destFilePath) {
        File file = new File(srcFilePath);
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            input = new FileInputStream(file);
            output = new FileOutputStream(destFilePath, false);

            int BUFFER_LENGTH = 1024;
            byte[] buffer = new byte[BUFFER_LENGTH];
            int byteReadCount = -1;
            while ((byteReadCount = input.read(buffer, 0, buffer.length)) != -1) {
                output.write(buffer, 0, byteReadCount);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Utils.closeSilently(input);
            Utils.closeSilently(output);
        }
        return false;
    }

    /**
     * Replaces any existing file and writes the bitmap as PNG, where the quality value 100 has no
     * effect. Success needs all three steps; a failed createNewFile still lets the write run but
     * returns false, and a failed stream open leaves bSuccess3 false.
     */
    boolean saveBitmapPNG(String strFileName, Bitmap bitmap) {
        if (null == strFileName || null == bitmap) {
            return false;
        }

        boolean bSuccess1 = false;
        boolean bSuccess2 = false;
        boolean bSuccess3 = false;

        OutputStream out = null;

        File saveFile = new File(strFileName);
        if (saveFile.exists()) {
            bSuccess1 = saveFile.delete();
            if (!bSuccess1) {
                return false;
            }
        }

        try {
            bSuccess1 = saveFile.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try {
            out = new FileOutputStream(saveFile);
            bSuccess2 = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                    bSuccess3 = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    out.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return (bSuccess1 && bSuccess2 && bSuccess3);
    }

  

    /**
     * Returns TYPE_IMAGE_NOTE when the file exists and its SAMM app ID name contains
     * APPLICATION_ID_NOTE, otherwise 0; the info read is also stored in the static mSammInfo.
     */
    public static int getImageNoteType(Context context, String imagePath) {
        int type = 0;
        if (imagePath != null && new File(imagePath).exists()) {
            SAMMFileInfoFilter infoFilter = initSAMMInfoFilter();
			mSammInfo = SCanvasView.loadSAMMFileInfo(context, imagePath,
					infoFilter);

	        if ((mSammInfo.mAppIDName != null)
	                && (mSammInfo.mAppIDName.contains(APPLICATION_ID_NOTE))) {
	            type = TYPE_IMAGE_NOTE;
	        }
		}
        return type;
    }

    public static SAMMFileInfoFilter initSAMMInfoFilter() {
        SAMMFileInfoFilter infoFilter = new SAMMFileInfoFilter();
        // only the app ID is extracted

        infoFilter.mbExtractAppID = true;
        infoFilter.mbExtractAuthorInfo = false;
        infoFilter.mbExtractCreationTime = false;
        infoFilter.mbExtractEncodedCanvasSize = false;

        infoFilter.mbExtractForegroundImage = false;

        infoFilter.mbExtractGeoTag = false;
        infoFilter.mbExtractHypertext = false;
        infoFilter.mbExtractImageFileSize = false;

        infoFilter.mbExtractImageFileThumbnail = false;

        infoFilter.mbExtractSAMMFileVersion = false;
        infoFilter.mbExtractSAMMHeaderInfo = false;
        infoFilter.mbExtractSAMMThumbnail = false;
        infoFilter.mbExtractStringTag = false;
        infoFilter.mbExtractTitle = false;

        return infoFilter;
    }

    /**
     * Sets the listener, enabled state and hint popup when the view exists; the hover popup type
     * is applied even for a missing view, where the reflective call throws and is caught.
     */
    private void setButtonProperty(int resouceID, View.OnClickListener listener, boolean enabled) {
        View btn = findViewById(resouceID);
        if (btn != null) {
            btn.setOnClickListener(listener);
            btn.setEnabled(enabled);

            setButtonHintPopup(resouceID);
        }

        setHoverProperty(btn, 1);
    }

    /**
     * Cancel and Done get a long-click hint only when their text is empty, as in multi-window;
     * every other button gets one whenever it exists.
     */
    private void setButtonHintPopup(int resouceID) {
        View btn = findViewById(resouceID);
        boolean displayHintPopup = true;

        if (btn != null) {
            if ((resouceID == R.id.open_cancel_btn) || (resouceID == R.id.open_done_btn)) {
                if (btn instanceof Button) {
                    Button button = (Button) btn;
                    displayHintPopup = (button.getText().length() == 0);
                }
            }

            if (displayHintPopup) {
                btn.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return ShowHintPopup.onButtonLongClick(v, mContext, getToolBarHeight());
                    }
                });
            } else {
                btn.setOnLongClickListener(null);
            }
        }
    }

    /**
     * Visible text is white with right padding 12; hidden text leaves an empty label with padding
     * from a tablet dimension or 12 on each side. Views that are not Buttons, such as
     * ImageButtons, are left alone.
     */
    private void setButtonText(int resouceID, int textResourceID, boolean visible) {
        View btnView = findViewById(resouceID);
        if (btnView instanceof Button) {
            Button btn = (Button) btnView;

            if (btn != null) {
                if (visible) {
                    btn.setText(textResourceID);
                    btn.setTextColor(Color.WHITE);
                    btn.setPadding(0, 0, 12, 0);
                } else {
                    btn.setText("");
                    if (GalleryFeature.isTablet()) {
                        int padding =getResources().getDimensionPixelSize(R.dimen.photo_note_acton_button_mw_padding);
                        btn.setPadding(padding, 0, 0, 0);
                    } else {
                        btn.setPadding(12, 0, 12, 0);
                    }
                }
            }
        }
    }

    /**
     * Runs only on devices reporting the hovering feature. The method is looked up on
     * CheckableLayout, so invoking it on another view type throws and is caught.
     */
    private void setHoverProperty(View view, int type) {
        if (getPackageManager()
                .hasSystemFeature("com.sec.feature.hovering_ui")) {
            try {
                Method method = CheckableLayout.class.getMethod(
                        "setHoverPopupType", new Class[] { int.class });
                method.invoke(view, new Object[] { type });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pen and eraser taps leave moving mode; a second tap on the tool already active toggles its
     * panel, while a first tap switches the canvas mode and hides the panel. Move hides the active
     * panel and enters moving mode. Undo and redo start disabled until the history listener
     * enables them.
     */
    private void initButtons() {
        View.OnClickListener mBtnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nBtnID = v.getId();

                if (nBtnID == R.id.pen_btn) {
                    setCheckedButton(nBtnID);

                    if (mSCanvas.isMovingMode()) {
                        mSCanvas.setMovingMode(false, true);
                    }

                    if (mPrevButtonId == nBtnID && mSCanvas.getCanvasMode() == 10) {
                        mSCanvas.setSettingViewSizeOption(1, 2);
                        mSCanvas.toggleShowSettingView(1);
                    } else {
                        mSCanvas.setCanvasMode(10);
                        mSCanvas.showSettingView(1, false);
                    }
                    updateColorPickerOffset();
                } else if (nBtnID == R.id.eraser_btn) {
                    setCheckedButton(nBtnID);

                    if (mSCanvas.isMovingMode()) {
                        mSCanvas.setMovingMode(false, true);
                    }

                    if (mPrevButtonId == nBtnID && mSCanvas.getCanvasMode() == 11) {
                        mSCanvas.toggleShowSettingView(2);
                    } else {
                        mSCanvas.setCanvasMode(11);
                        mSCanvas.showSettingView(2, false);
                    }
                } else if (nBtnID == R.id.move_btn) {
                    setCheckedButton(nBtnID);
                    if (mSCanvas.getCanvasMode() == 10) {
                        if (mSCanvas.isSettingViewVisible(1)) {
                            mSCanvas.showSettingView(1, false);
                        }
                    } else if (mSCanvas.getCanvasMode() == 11) {
                        mSCanvas.showSettingView(2, false);
                    }

                    if (!mSCanvas.isMovingMode()) {
                        mSCanvas.setMovingMode(true, true);
                    }
                }
                mPrevButtonId = nBtnID;
            }
        };
        mPrevButtonId = R.id.pen_btn;
        setButtonProperty(R.id.pen_btn, mBtnClickListener, true);
        setButtonProperty(R.id.eraser_btn, mBtnClickListener, true);
        setButtonProperty(R.id.move_btn, mBtnClickListener, true);

        // Initiate undo / redo button
        View.OnClickListener undoNredoBtnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton undoBtn = (ImageButton) findViewById(R.id.undo_btn);
                ImageButton redoBtn = (ImageButton) findViewById(R.id.redo_btn);

                if (v.equals(undoBtn)) {
                    mSCanvas.undo();
                } else if (v.equals(redoBtn)) {
                    mSCanvas.redo();
                }
                undoBtn.setEnabled(mSCanvas.isUndoable());
                redoBtn.setEnabled(mSCanvas.isRedoable());
            }
        };
        setButtonProperty(R.id.undo_btn, undoNredoBtnClickListener, false);
        setButtonProperty(R.id.redo_btn, undoNredoBtnClickListener, false);

        View.OnClickListener mCancelNDoneClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nBtnID = v.getId();

                if (nBtnID == R.id.close_cancel_btn || nBtnID == R.id.open_cancel_btn) {
                    finish_note(false);
                } else if (nBtnID == R.id.close_done_btn || nBtnID == R.id.open_done_btn) {
                    onSave();
                }
            }
        };

        // Button texts are set before setButtonProperty runs, because setButtonHintPopup decides
        // from the current text whether Cancel and Done get hint popups.
        updateButtonsTextVisibiltiy();
        setButtonProperty(R.id.open_cancel_btn, mCancelNDoneClickListener, true);
        setButtonProperty(R.id.open_done_btn, mCancelNDoneClickListener, true);
        setButtonProperty(R.id.close_cancel_btn, mCancelNDoneClickListener, true);
        setButtonProperty(R.id.close_done_btn, mCancelNDoneClickListener, true);

        // Done starts disabled in image-note mode until the history listener reports something
        // undoable.
        updateButtonState(false);
    }

    /**
     * Each Done button may be an ImageButton or a Button depending on the layout; a missing view
     * goes to updateButton, which checks for null.
     */
    private void updateButtonState(boolean enable) {
        View closeBtn = findViewById(R.id.close_done_btn);
        if (closeBtn instanceof ImageButton) {
            updateImageButton((ImageButton)closeBtn, enable);
        } else {
            updateButton((Button)closeBtn, enable);
        }
        View openBtn = findViewById(R.id.open_done_btn);
        if (openBtn instanceof ImageButton) {
            updateImageButton((ImageButton)openBtn, enable);
        } else {
            updateButton((Button)openBtn, enable);
        }
    }

    private void updateImageButton(ImageButton btn, boolean enable) {
        if (mNoteMode == TYPE_IMAGE_NOTE) {
            btn.setEnabled(enable);
        }
    }

    /**
     * Only image-note mode changes these buttons, so frame-mode Done stays enabled; a disabled
     * button also gets the grey text colour.
     */
    private void updateButton(Button btn, boolean enable) {
        if (mNoteMode == TYPE_IMAGE_NOTE) {
            int color = enable
                    ? Color.WHITE : 0xFF8C9FAB;
            if (btn != null) {
                btn.setEnabled(enable);
                btn.setTextColor(color);
            }
        }
    }


    /**
     * In multi-window the open toolbar's Cancel and Done lose their text; the close toolbar's
     * buttons have no text in any mode.
     */
    private void updateButtonsTextVisibiltiy() {
        boolean textVisible = true;

        if (mMultiWindow !=null && mMultiWindow.isMultiWindow()) {
            textVisible = false;
        }

        setButtonText(R.id.open_cancel_btn, R.string.cancel, textVisible);
        setButtonText(R.id.open_done_btn, R.string.save, textVisible);
        setButtonText(R.id.close_cancel_btn, R.string.cancel, false);
        setButtonText(R.id.close_done_btn, R.string.save, false);
    }

    void setColor(ImageView imageView, int color) {
        if (imageView != null) {
            imageView.setImageDrawable(new ColorDrawable(color));
        }
    }

    /**
     * True when any of setting panels 1 to 3 is showing; the touch listeners use it to close
     * panels instead of drawing.
     */
    private boolean isSettingViewVisible() {
        return mSCanvas.isSettingViewVisible(1)
                || mSCanvas.isSettingViewVisible(2)
                || mSCanvas.isSettingViewVisible(3);
    }

    /**
     * A back release that was not cancelled shows the save dialog for a changed note and otherwise
     * finishes with RESULT_OK. Other keys return false without reaching the base class.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!event.isCanceled()) {
                    if (getImageIsChanged()) {
                        showDialog(DIALOG_SAVE_CONFIRM);
                    } else {
                        finish_note(true);
                    }
                    handled = true;
                }
                break;
        }
        return handled;
    }

    public void setImageIsChanged(boolean ischanged) {
        mIsChangedImageNote = ischanged;
    }

    public boolean getImageIsChanged() {
        return mIsChangedImageNote;
    }

    /**
     * Set by the history listener after initialization and cleared by initData and successful
     * saves; read by the back key to decide whether to ask about saving.
     */
    private boolean mIsChangedImageNote;

    /**
     * The app ID is stamped first, existing SAMM drawing data is loaded only in image-note mode
     * and only when the file carries it, and then the background is pushed if the canvas is ready.
     */
    private void loadBackgroundImage() {
        updateAppId();

        if (mNoteMode == TYPE_IMAGE_NOTE) {
            if (mFilePath != null) {
                String sammPath = mFilePath;
                if (SCanvasView.isSAMMFile(sammPath)) {
                    photoFileLoad(sammPath);
                }
            }
        }
        updateBackgroundImage();
    }

    /**
     * The window is blocked from touches while loading; onLoadComplete clears the block, and a
     * load that fails immediately clears it here instead.
     */
    private boolean photoFileLoad(String strFileName) {
        boolean success = true;
        mSCanvas.setProgressDialogSetting(getString(R.string.loading_title), getString(R.string.loading_image), 1, false);

        // change canvas option to load sammfile
        SOptionSCanvas canvasOption = mSCanvas.getOption();
        if (canvasOption != null) {
            canvasOption.mSAMMOption.setConvertCanvasSizeOption(0);
            canvasOption.mSAMMOption.setDecodePriorityFGData(1);
            mSCanvas.setOption(canvasOption);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        if (!mSCanvas.loadSAMMFile(strFileName, true, true, true, true)) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            // sammdata error
            success = false;
        }
        return success;
    }

    /**
     * The media-mounted broadcast runs before sharing so the new file can be indexed; a new
     * ShareDialog is built on each call.
     */
    private void actionShare(Uri fileUri) {
        ShareDialog mShareDialog = null;

        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                + Environment.getExternalStorageDirectory())));

        if (null == mShareDialog) {
            mShareDialog = new ShareDialog(mContext, fileUri);
        }

        mShareDialog.show();
    }

    /**
     * The PNG was already written by ImageProcessingTask, so export only requests a media rescan
     * and names the note folder in a toast, the folder used since export is hidden in frame mode.
     */
    private void actionExport() {
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        Utils.showToast(mContext, getString(R.string.saved_in, DEFAULT_NOTE_IMAGEDATA_DIRECTORY));
    }

    /**
     * Deletes the drawing, not the photo: SAMM data is removed from the file only when it has any,
     * and a media rescan is requested afterwards.
     */
    private void actionDelete() {
        // this should calling before clearSAMMData method
        if (mNoteMode == TYPE_IMAGE_NOTE && mSCanvas != null) {
            mSCanvas.setClearImageBitmap(mBmp);
        }

        clearSAMMData(mFilePath);
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
    }

    protected void clearSAMMData(String filepath) {
        if (SCanvasView.isSAMMFile(filepath)) {
            SCanvasView.removeSAMMDataFromFile(filepath);
        }
    }

    /**
     * Exceptions from creating or running the print job are caught and only logged.
     */
    private void actionPrint(Uri fileUri) {
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                + Environment.getExternalStorageDirectory())));
        try {
            PrintImageForPhotoNote printImage = new PrintImageForPhotoNote(mContext, fileUri);
            printImage.excute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a missing folder first and returns without starting the task, or any message to the
     * user, when that fails; a null folder reaches the task, which then skips writing.
     */
    private void processImage(File folder, int itemId, String title) {
        if (null != folder && !folder.exists()) {
            if (!folder.mkdirs()) {
                Log.w(TAG, "error mkdir!");
                return;
            }
        }
        new ImageProcessingTask(folder, itemId, title).execute();
    }

    /**
     * The only caller passes a non-frame mode, so the bitmap comes from the temporary background
     * file or, when that cannot be decoded, from createImageNoteBG. runOnUiThread runs at once
     * when already on the UI thread. If the SDK is already initialized the background is pushed
     * now, and the temporary file is deleted so it is used once.
     */
    private void loadImageNotBG(final String filePath, final Rect rect, int width, final int type) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                if (type == TYPE_POLAROID_FRAME) {
                    bitmap = createFrontPhotoNotePhotoBG(rect);
                } else {
                    bitmap = SPenSDKUtils.decodeImageFile(BGIMAGE_PATH, true);
                    if (bitmap == null) {
                        Log.w(TAG, "ImageNote : photo note bg was not exist");
                        bitmap = createImageNoteBG(filePath, null, rect);
                    }
                }
                mBmp = bitmap;
                if (mScanvasInit) {
                    Log.w(TAG, "ImageNote : scanvas was already initialized");
                    loadBackgroundImage();
                }
                deleteBGimage();
            }
        });
    }

    /**
     * Shows a spinner, renders the canvas to a uniquely named image PNG in the given folder on a
     * background thread, then closes the spinner and acts on the menu ID. A null path, from a
     * missing folder or failed write, closes the spinner without further action.
     */
    private class ImageProcessingTask extends AsyncTask<Void, Integer, String> {
        private static final int CloseDelayedTime = 10;
        private final ProgressDialogHelper mProgressDialogHelper =
                new ProgressDialogHelper(ProgressDialog.STYLE_SPINNER, 1);

        private int mItemId;
        private String mTitle;
        private File mSaveFolder;

        public ImageProcessingTask(File folder, int itemId, String title) {
            mItemId = itemId;
            mTitle = title;
            mSaveFolder = folder;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialogHelper.showProgressDialog(mContext, mTitle,
                    mContext.getString(R.string.saving_image), false, null);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Get bitmap
            Bitmap bmCanvas = null;
            try {
                bmCanvas = mSCanvas.getCanvasBitmap(false);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

            // Get File Path
            String savePath = null;
            if (null == mSaveFolder) {
                savePath = null;
            } else {
                // Populate file path starting from base path
                savePath = mSaveFolder.getPath() + '/'
                        + SPenSDKUtils.getUniqueFilename(mSaveFolder, "image", SAVED_FILE_EXTENSION);
                // saveBitmapPNG returns false for a null bitmap, so a canvas capture that failed
                // with an exception or OutOfMemoryError yields a null path.
                if (!saveBitmapPNG(savePath, bmCanvas)) {
                    savePath = null;
                }
            }

            return savePath;
        }

        @Override
        protected void onPostExecute(String result) {
            mProgressDialogHelper.closeProgressDialog(CloseDelayedTime);

            if (result != null) {
                File newFile = new File(result);
                Uri fileUri = Uri.fromFile(newFile);

                switch (mItemId) {
                    case R.id.save:
                        // After a frame save the new file is scanned into the media store and the
                        // activity finishes with RESULT_CANCELED.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                        finish_note(false);
                        break;
                    case R.id.share:
                        actionShare(fileUri);
                        break;
                    case R.id.export:
                        actionExport();
                        break;
                    case R.id.print:
                        actionPrint(fileUri);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Inserts a media store row for the copied file, taking title, type, location, date taken,
     * orientation and size fields from the source image. The ID is added and then removed so the
     * insert gets a new one; dates added and modified are now in seconds. Returns null when the
     * source item cannot be resolved.
     */
    private Uri update(String srcPath, String destPath, String folderPath) {
        MediaItem srcItem = getMediaItemFromIntentData();

        if (srcItem == null) {
            return null;
        }

        LocalImage srcImage = (LocalImage) srcItem;

        long now = System.currentTimeMillis() / 1000;

        File f = new File(destPath);
        long fileSize = f.length();
        String bucketName = new File(folderPath).getName();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media._ID, srcImage.id);
        values.put(MediaStore.Images.Media.TITLE, srcImage.caption);
        values.put(MediaStore.Images.Media.MIME_TYPE, srcImage.mimeType);
        values.put(MediaStore.Images.Media.LATITUDE, srcImage.latitude);
        values.put(MediaStore.Images.Media.LONGITUDE, srcImage.longitude);
        values.put(MediaStore.Images.Media.DATE_TAKEN, srcImage.dateTakenInMs);
        values.put(MediaStore.Images.Media.DATE_ADDED, now);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, now);
        values.put(MediaStore.Images.Media.DATA, destPath);
        values.put(MediaStore.Images.Media.ORIENTATION, srcImage.rotation);
        values.put(MediaStore.Images.Media.SIZE, fileSize);
        values.put(MediaStore.Images.Media.WIDTH, srcImage.width);
        values.put(MediaStore.Images.Media.HEIGHT, srcImage.height);
        values.remove(MediaStore.Images.Media._ID);
        values.put(MediaStore.Images.Media.BUCKET_ID, GalleryUtils.getBucketId(folderPath));
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucketName);

        return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Resolves the intent's data URI to a gallery MediaItem through the app's DataManager; returns
     * null when there is no URI or no matching path.
     */
    private MediaItem getMediaItemFromIntentData() {
        MediaItem item = null;

        Uri uri = getIntent().getData();
        GalleryApp galleryApp = ((GalleryApp) mContext.getApplicationContext());
        DataManager dataManager = galleryApp.getDataManager();
        if (uri == null) {
            Log.w(TAG, "no data given");
        } else {
            Path path = dataManager.findPathByUri(uri);
            if (path == null) {
                Log.w(TAG, "cannot get path for: ");
            } else {
                item = (MediaItem) dataManager.getMediaObject(path,
                        false);
            }
        }
        return item;
    }
}
