/*
 * Hosts a pen drawing canvas over a single-page note document, wiring the page to an action bar,
 * to floating pen and eraser setting panels, and to an owning screen through ViewActionListener.
 * The three-argument constructor reads the image path from the intent, then builds the view in a
 * fixed order: resources, container, layout, document page, setting panels, listeners. Pen and
 * eraser choices are written to the "SettingInfo" preferences as they change and read back when
 * the panels are set up, so a new session starts with the last pen, colour and size. Tool
 * switching is done by mapping tool types to actions on the canvas, and the is*Mode checks read
 * that mapping back. Undo history commits feed the action bar's undo and redo state and the
 * owner's changed-data flag.
 */
package com.sec.samsung.collage.app.imagenote.photonote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.multiwindow.SMultiWindowActivity;
import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.engine.SpenColorPickerListener;
import com.samsung.android.sdk.pen.engine.SpenContextMenuItemInfo;
import com.samsung.android.sdk.pen.engine.SpenControlListener;
import com.samsung.android.sdk.pen.engine.SpenHoverListener;
import com.samsung.android.sdk.pen.engine.SpenPenChangeListener;
import com.samsung.android.sdk.pen.engine.SpenRemoverChangeListener;
import com.samsung.android.sdk.pen.engine.SpenSurfaceView;
import com.samsung.android.sdk.pen.engine.SpenTouchListener;
import com.samsung.android.sdk.pen.pen.SpenPenInfo;
import com.samsung.android.sdk.pen.pen.SpenPenManager;
import com.samsung.android.sdk.pen.settingui.SpenSettingPenLayout;
import com.samsung.android.sdk.pen.settingui.SpenSettingRemoverLayout;
import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.samsung.collage.app.imagenote.SPenSDKUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoteSpenSurfaceView extends SpenSurfaceView {
    private static final String TAG = "NoteSpenSurfaceView";
    private static final String APPLICATION_ID_NOTE = "GalleryMemo";
    private static final int APPLICATION_ID_VERSION_MAJOR = 1;
    private static final int APPLICATION_ID_VERSION_MINOR = 0;
    private static final String APPLICATION_ID_VERSION_PATCHNAME = "Debug";
    /**
     * Selector values passed to toggleSettingViewVisibility to pick the pen panel or the eraser
     * panel.
     */
    public static int TYPE_SETTING_PEN = 0;
    public static int TYPE_SETTING_REMOVER = 1;
    /**
     * These equal the values of View.VISIBLE (0) and View.GONE (8), so callers can pass them
     * straight to setPenSettingVisibility and setRemoverSettingVisibility.
     */
    public static int SETTING_VISIABLE = 0;
    public static int SETTING_GONE = 8;
    /**
     * Static, so one SDK instance is shared by every view in the process; initializeSPenSDK
     * creates it once and reuses it afterwards.
     */
    private static Spen mSPenSdk;
    /**
     * Maps a prefixed pen class name to the icon enum shown on the action bar; it is filled in
     * initSettingInfo and read whenever the pen changes.
     */
    private HashMap<String, Brush> ID_BRUSH_MAP = new HashMap<>();
    protected final Context mContext;
    protected final ViewActionListener mViewActionListener;
    protected String mFilePath;
    protected SpenNoteDoc mNoteDoc;
    protected SpenPageDoc mPageDoc;
    protected RelativeLayout mCanvasContainer;
    protected Rect mSourceRect;
    protected SpenSettingPenLayout mPenSettingLayout;
    protected SpenSettingRemoverLayout mRemoverSettingLayout;
    protected Point mScreenSize = new Point();
    private final NoteActionBar mActionBar;
    protected Point mImageRect = new Point();
    protected int canvas_height_margin;
    protected int colorpicker_offset_min_width;
    protected int mNoteType;
    protected Rect mCanvasViewSize;
    protected Uri mUri;
    private boolean mIsInMultiWindow;
    private List<SpenPenInfo> mPenInfoList;
    private SMultiWindowActivity mMultiWindow;
    /**
     * Set while the user has dragged a setting panel away from its initial spot; while set, canvas
     * touches do not hide that panel and toggling does not move it back.
     */
    private boolean mPenSettingMoved = false;
    private boolean mRemoverSettingMoved = false;
    private ArrayList<SpenSettingPenInfo> mSpenSettingPenInfoList;
    /**
     * Captured in initSettingView and compared in the onMoved callbacks to tell whether a panel
     * has been dragged back to where it started.
     */
    private PointF mInitPenSettingPosition;
    private PointF mInitRemoverSettingPosition;
    /**
     * Hover button presses toggle a setting panel only when this holds 1.
     */
    private int mHoverButtonAction = 0;
    private SpenPenChangeListener mPenChangeListener = new SpenPenChangeListener() {
        @Override
        public void onChanged(SpenSettingPenInfo penInfo) {
            SharedPreferences pref = mContext.getSharedPreferences("SettingInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            for (int i = 0; i < mPenInfoList.size(); i++) {
                if (mPenInfoList.get(i).className.equals(penInfo.name)) {
                    mSpenSettingPenInfoList.set(i, penInfo);
                    edit.putInt("mLastPenIndex", i);
                    edit.putString("mLastPenName_" + i, penInfo.name);
                    edit.putInt("mLastPenColor_" + i, penInfo.color);
                    edit.putFloat("mLastPenSize_" + i, penInfo.size);
                    edit.commit();
                    break;
                }
            }

            // Brush map keys are the preload package prefix plus the pen's short name, so the icon
            // lookup succeeds only when the setting name has that prefixed form; otherwise only an
            // error is logged.
            Brush brush = ID_BRUSH_MAP.get(penInfo.name);
            if (brush != null) {
                // set pen brush icon on button
                mActionBar.updateBrushIcon(brush);
            } else {
                Log.e(TAG, "Stroke Style (" + penInfo.name + ") not supported");
            }
            // In eraser mode the colour swatch is refreshed only when the action bar reports an
            // earlier stroke colour change; in any other mode it is always refreshed and that flag
            // is set.
            if (!isRemoverMode()) {
                mActionBar.updatePenColorView(penInfo.color);
                mActionBar.setPrevStrokeColorChange(true);
            } else if (mActionBar.getPrevStrokeColoerChange()) {
                mActionBar.updatePenColorView(penInfo.color);
            }
        }
    };

    private SpenTouchListener mCanvasTouchListener = new SpenTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On a finger or pen down, panels the user has not dragged are hidden. In colour
            // picker mode only the eraser panel is hidden, so the pen panel stays open to receive
            // the picked colour.
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                if (!isColorPickerMode()) {
                    if (!mPenSettingMoved) {
                        mPenSettingLayout.setVisibility(View.GONE);
                    }
                    if (!mRemoverSettingMoved) {
                        mRemoverSettingLayout.setVisibility(View.GONE);
                    }
                } else {
                    mRemoverSettingLayout.setVisibility(View.GONE);
                }
            }
            // Returning false leaves the event unconsumed, so the canvas still draws or erases
            // with it.
            return false;
        }
    };

    private SpenHoverListener mCanvasHoverListener = new SpenHoverListener() {
        // Remembers the button state from the previous hover event so that press and release can
        // be detected as transitions rather than as levels.
        private int mPreButtonState = 0;

        @Override
        public boolean onHover(View view, MotionEvent event) {
            int nCurBtnState = event.getButtonState();

            // A change from no buttons to the secondary button is a press, and the reverse is a
            // release; both are only logged. Any other event toggles the panel for the current
            // tool, but only when mHoverButtonAction is 1.
            if (mPreButtonState == 0
                    && nCurBtnState == MotionEvent.BUTTON_SECONDARY) {
                Log.i(TAG, "Button Down");
            } else if (mPreButtonState == MotionEvent.BUTTON_SECONDARY
                    && nCurBtnState == 0) {
                Log.i(TAG, "Button Up");
            } else if (mHoverButtonAction == 1) {
                if (isPenMode()) {
                    toggleVisibility(mPenSettingLayout);
                } else if (isRemoverMode()) {
                    toggleVisibility(mRemoverSettingLayout);
                }
            }

            mPreButtonState = nCurBtnState;
            return false;
        }
    };

    private SpenPageDoc.HistoryListener mHistoryUpdateListener = new SpenPageDoc.HistoryListener() {
        @Override
        public void onCommit(SpenPageDoc page) {
            // Runs after each change to the page history, so the undo and redo buttons and the
            // owner's unsaved flag follow every stroke, undo and redo.
            mActionBar.setUndoable(page.isUndoable());
            mActionBar.setRedoable(page.isRedoable());
            mActionBar.updateButtonState(page.isUndoable());
            if (mViewActionListener != null) {
                mViewActionListener.setDataChanged(page.isChanged());
            }
        }

        @Override
        public void onRedoable(SpenPageDoc page, boolean updateRedoable) {
        }

        @Override
        public void onUndoable(SpenPageDoc page, boolean updateUndoable) {
        }
    };

    private SpenColorPickerListener mColorPickerListener = new SpenColorPickerListener() {
        @Override
        public void onChanged(int color, int posX, int posY) {
            // A picked colour is applied only when the pick point falls inside the page; it is
            // copied into the panel's pen info and then pushed to the canvas, so the panel and the
            // next stroke stay in step.
            if (mPenSettingLayout != null && isTouchInsideSPenImage(posX, posY)) {
                SpenSettingPenInfo penInfo = mPenSettingLayout.getInfo();
                penInfo.color = color;
                mPenSettingLayout.setInfo(penInfo);
                setPenSettingInfo(penInfo);
            }
        }
    };

    private SpenControlListener mControlListener = new SpenControlListener() {
        @Override
        public boolean onCreated(ArrayList<SpenObjectBase> objectList,
                                 ArrayList<Rect> rectList, ArrayList<SpenContextMenuItemInfo> menuList,
                                 ArrayList<Integer> styleList, int pressType, PointF point) {
            // Returning false from these callbacks leaves selection, context menus and menu
            // handling to the canvas's default behaviour.
            return false;
        }

        @Override
        public boolean onClosed(ArrayList<SpenObjectBase> objectList) {
            return false;
        }

        @Override
        public void onRectChanged(RectF rect, SpenObjectBase object) {

        }

        @Override
        public void onObjectChanged(ArrayList<SpenObjectBase> objectList) {

        }

        @Override
        public void onRotationChanged(float angle, SpenObjectBase object) {

        }

        @Override
        public boolean onMenuSelected(ArrayList<SpenObjectBase> objectList, int itemId) {
            return false;
        }
    };

    private SpenSettingRemoverLayout.EventListener mRemoverListener =
            new SpenSettingRemoverLayout.EventListener() {
                @Override
                public void onClearAll() {
                    // Clearing everything also leaves eraser mode: the page is emptied and
                    // redrawn, the eraser panel is hidden, and the pen button and pen mode are
                    // restored together so the action bar matches the canvas.
                    mPageDoc.removeAllObject();
                    update();
                    mRemoverSettingLayout.setVisibility(View.GONE);
                    mActionBar.mPrevButtonId = R.id.pen_btn;
                    mActionBar.setCheckedButton(R.id.pen_btn);
                    setPenMode();
                }
            };
    private SpenRemoverChangeListener mRemoverChangeListener =
            new SpenRemoverChangeListener() {
                @Override
                public void onChanged(SpenSettingRemoverInfo infoRemoverMode) {
                    // Only the eraser size is stored; initSettingInfo reads it back as the default
                    // for the next session.
                    SharedPreferences pref = mContext.getSharedPreferences(
                            "SettingInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putFloat("mLastRemoverSize", infoRemoverMode.size);
                    edit.commit();
                }
            };

    private SpenSettingPenLayout.ActionListener mPenSettingActionListener =
            new SpenSettingPenLayout.ActionListener() {

                @Override
                public void onMoved() {
                    // A drag first marks the panel as moved; if it ends exactly on the recorded
                    // start point, the arrow is realigned to the pen button and the flag is
                    // cleared, so touches and toggles treat the panel as docked again.
                    mPenSettingMoved = true;
                    if ((mPenSettingLayout.getX() == mInitPenSettingPosition.x) &&
                            (mPenSettingLayout.getY() == mInitPenSettingPosition.y)) {
                        mPenSettingLayout.setIndicatorPosition((int) mActionBar.getPenPosition());
                        mPenSettingMoved = false;
                    }
                }

                @Override
                public void onResized() {
                }
            };

    private SpenSettingRemoverLayout.ActionListener mRemoverActionListener =
            new SpenSettingRemoverLayout.ActionListener() {
                @Override
                public void onMoved() {
                    // Same docking rule as the pen panel, compared against the eraser panel's own
                    // recorded start point and aligned to the eraser button.
                    mRemoverSettingMoved = true;
                    if ((mRemoverSettingLayout.getX() == mInitRemoverSettingPosition.x) &&
                            (mRemoverSettingLayout.getY() == mInitRemoverSettingPosition.y)) {
                        mRemoverSettingLayout.setIndicatorPosition((int) mActionBar.getRemoverPosition());
                        mRemoverSettingMoved = false;
                    }
                }
            };

    /**
     * Stores the context and listener and creates the action bar only; the intent-based
     * constructor chains through here and then builds the full view.
     */
    public NoteSpenSurfaceView(Context context, ViewActionListener l) {
        super(context);
        mContext = context;
        mViewActionListener = l;
        mActionBar = new NoteActionBar(context, this);
    }

    /**
     * Synchronized and static so concurrent first calls create one SDK instance. It returns true
     * when the SDK was already present or initialises now. On an unsupported device the instance
     * is reset to null so a later call tries again; on out-of-memory it returns false after asking
     * for garbage collection.
     */
    public static synchronized boolean initializeSPenSDK(Context context) {
        boolean ret = false;

        try {
            if (mSPenSdk == null) {
                mSPenSdk = new Spen();
                mSPenSdk.initialize(context);
            }
            ret = true;
        } catch (SsdkUnsupportedException e) {
            mSPenSdk = null;
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }
        return ret;
    }

    public static String getAppId() {
        return APPLICATION_ID_NOTE;
    }

    /**
     * Returns 1 only for an existing file that SPDChecker accepts; a null path, a missing file or
     * a rejected file all give 0.
     */
    public static int getImageNoteType(Context context, String filePath) {
        int type = 0;
        if (filePath != null && new File(filePath).exists()) {
            if (SPDChecker.isValid(filePath)) {
                type = 1;
            }
        }
        return type;
    }

    /**
     * initData must run before initView, because view setup works from the file path and image
     * size it fills in.
     */
    public NoteSpenSurfaceView(Context context, Intent intent, ViewActionListener l) {
        this(context, l);
        initData(intent);
        initView();
    }

    /**
     * Reads pixel margins from dimension resources; initView calls this first so the layout steps
     * that follow can use them.
     */
    protected void initResource() {
        Resources res = mContext.getResources();
        canvas_height_margin = res.getDimensionPixelSize(R.dimen.photo_note_top_margin);
        colorpicker_offset_min_width = res.getDimensionPixelSize(R.dimen.colorpicker_offset_min_width);
    }

    private void initData(Intent intent) {
        // The intent URI is resolved to a file path and then to the source image size;
        // updateColorPickerOffset returns early while that size is null.
        mUri = intent.getData();
        mFilePath = GalleryUtils.getFilePathFrom(mContext, mUri);
        mSourceRect = SPenSDKUtils.getImageSize(mFilePath);
    }

    private void initView() {
        // Order matters: the container must exist before this view is added, the page must exist
        // before initListener attaches the history listener, and the setting panels must exist
        // before initSettingInfo fills them.
        initResource();
        setContainer();
        setSCanvasViewLayout();
        mCanvasContainer.addView(this);
        initializeSPenModel();
        initSettingView();
        initListener();
    }

    private void setContainer() {
        // The context is cast to Activity, so this view can only be built from an activity whose
        // layout holds canvas_container.
        mCanvasContainer = (RelativeLayout) ((Activity) mContext).findViewById(R.id.canvas_container);
    }

    /**
     * Does nothing here; a subclass can override it to size the canvas before it is added to the
     * container.
     */
    public void setSCanvasViewLayout() {
    }

    /**
     * Does nothing here; it is the relayout point that the multi-window listener calls when the
     * window size or mode changes.
     */
    public void updateSCanvasViewLayout() {
    }

    ;

    /**
     * Always returns false here without writing anything.
     */
    public boolean writeData(String path, boolean yn) {
        return false;
    }

    ;

    protected void initializeSPenModel() {
        // Without a note document, loading is reported as failed through a toast and the owner is
        // asked to finish without saving.
        if (mNoteDoc == null) {
            Log.e(TAG, "mNoteDoc is null. Fail to initialize.");
            Toast.makeText(mContext, R.string.fail_to_load, Toast.LENGTH_SHORT).show();
            finish_note(false);
        } else {
            // Uses the first page, appending one if the document is empty, so later code can
            // assume mPageDoc is set.
            if (mNoteDoc.getPageCount() == 0) {
                mPageDoc = mNoteDoc.appendPage();
            } else {
                mPageDoc = mNoteDoc.getPage(0);
            }
            updateAppId();

            mPageDoc.setBackgroundImageMode(SpenPageDoc.BACKGROUND_IMAGE_MODE_FIT);
            setBackgroundToNoteDoc();
            // History is cleared after the background is set, so that step cannot be undone and
            // the undo button starts disabled.
            mPageDoc.clearHistory();
            setPageDoc(mPageDoc, true);

            setScrollBarEnabled(true);
            PhotoNote.deleteBGimage();
            ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Does nothing here; it runs between setting the background fit mode and clearing history, so
     * a subclass can place the background without leaving an undo step.
     */
    protected void setBackgroundToNoteDoc() {
    }

    ;

    /**
     * Does nothing here; a subclass can override it.
     */
    public void updateAnimation() {
    }

    ;

    private void initSettingView() {
        FrameLayout settingViewParent = (FrameLayout) ((Activity) mContext).findViewById(R.id.setting_layout);

        // With the framework action bar in use, the panels' parent is pushed down by a resource
        // margin so the panels open below that bar.
        if (GalleryFeature.mUsePhotoNoteActionBar) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) settingViewParent.getLayoutParams();
            params.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.setting_view_margin_Top_with_FW_AB);
            settingViewParent.setLayoutParams(params);
        }

        RelativeLayout settingViewContainer = (RelativeLayout) ((Activity) mContext).findViewById(R.id.setting_container);

        // Tablets build the panels with an extra 1.5 scale argument; both forms keep their state
        // in a file under the cache directory.
        if (GalleryFeature.isTablet()) {
            mPenSettingLayout = new SpenSettingPenLayout(mContext,
                    mContext.getCacheDir() + "/PenSetting.dat",
                    settingViewContainer, 1.5f);
        } else {
            mPenSettingLayout = new SpenSettingPenLayout(mContext,
                    mContext.getCacheDir() + "/PenSetting.dat",
                    settingViewContainer);
        }

        int settingLeftPostion = mContext.getResources().getDimensionPixelSize(
                R.dimen.photo_note_setting_left_position);
        // The pen panel's arrow is placed at the pen button's position plus a resource offset, and
        // its start point uses a resource x with the layout's current y; the pen onMoved callback
        // compares against this point.
        mPenSettingLayout.setIndicatorPosition((int) mActionBar.getPenPosition()
                + mContext.getResources().getInteger(R.integer.pen_setting_layput_container_left_offset));
        mInitPenSettingPosition = new PointF(settingLeftPostion, mPenSettingLayout.getY());

        mPenSettingLayout.setCanvasView(this);
        settingViewParent.addView(mPenSettingLayout);

        if (GalleryFeature.isTablet()) {
            mRemoverSettingLayout = new SpenSettingRemoverLayout(mContext,
                    mContext.getCacheDir() + "/RemoverSetting.dat",
                    settingViewContainer, 1.5f);
        } else {
            mRemoverSettingLayout = new SpenSettingRemoverLayout(mContext,
                    mContext.getCacheDir() + "/RemoverSetting.dat",
                    settingViewContainer);
        }

        mRemoverSettingLayout.setIndicatorPosition((int) mActionBar.getRemoverPosition());
        // The eraser panel's start point is its current x and y, and its arrow sits at the eraser
        // button's position with no offset.
        mInitRemoverSettingPosition = new PointF(mRemoverSettingLayout.getX(), mRemoverSettingLayout.getY());

        mRemoverSettingLayout.setCanvasView(this);
        settingViewParent.addView(mRemoverSettingLayout);
        // Runs last because initSettingInfo fills both panels, which must already be built and
        // attached.
        setBlankColor(Color.BLACK);

        setToolTipEnabled(true);

        initSettingInfo();
    }

    private void initListener() {
        setTouchListener(mCanvasTouchListener);
        setHoverListener(mCanvasHoverListener);
        setRemoverChangeListener(mRemoverChangeListener);
        setPenChangeListener(mPenChangeListener);
        setColorPickerListener(mColorPickerListener);
        setControlListener(mControlListener);
        // The history listener is attached only when a page exists; with no page, commits never
        // reach the action bar.
        if (mPageDoc != null) {
            mPageDoc.setHistoryListener(mHistoryUpdateListener);
        }

        mPenSettingLayout.setActionListener(mPenSettingActionListener);

        mRemoverSettingLayout.setRemoverListener(mRemoverListener);
        mRemoverSettingLayout.setActionListener(mRemoverActionListener);
    }

    private void updateAppId() {
        // Stamps the note document with this app's name and version, applied each time the model
        // is initialised.
        mNoteDoc.setAppName(APPLICATION_ID_NOTE);
        mNoteDoc.setAppVersion(APPLICATION_ID_VERSION_MAJOR,
                APPLICATION_ID_VERSION_MINOR, APPLICATION_ID_VERSION_PATCHNAME);
    }

    public void setMultiWindow(SMultiWindowActivity multiWindow) {
        mMultiWindow = multiWindow;
        // Registers the global layout listener at once, so relayout starts only after a
        // multi-window object has been supplied.
        mwLayoutListener((Activity) mContext);
        mActionBar.setMultiWindow(multiWindow);
    }

    public void mwLayoutListener(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        ViewTreeObserver vto2 = decorView.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Runs on every global layout pass of the window. A size change while in
                // multi-window relays the canvas; a switch into or out of multi-window relays it
                // again and refreshes button text and hints. The size and mode are stored last so
                // the next pass compares against this one.
                if (mMultiWindow != null) {
                    Point multiWindowSize = GalleryUtils.getScreenSize(mContext);
                    if (mMultiWindow.isMultiWindow()) {
                        if (mScreenSize != null &&
                                (mScreenSize.x != multiWindowSize.x || mScreenSize.y != multiWindowSize.y)) {
                            updateSCanvasViewLayout();
                        }
                    }
                    // relayout when entering or leaving multi window
                    if (mMultiWindow.isMultiWindow() != mIsInMultiWindow) {
                        updateSCanvasViewLayout();
                        mActionBar.updateButtonsTextVisibiltiy();

                        mActionBar.setButtonHintPopup(R.id.open_cancel_btn);
                        mActionBar.setButtonHintPopup(R.id.open_done_btn);
                    }
                    mScreenSize = multiWindowSize;
                    mIsInMultiWindow = mMultiWindow.isMultiWindow();
                }
            }
        });
    }

    public void destroy() {
        // Setting panels are closed first, then the note document, then this surface. A close that
        // throws IOException or SpenAlreadyClosedException stops the rest of the sequence, and
        // only the stack trace is printed.
        try {
            if (mPenSettingLayout != null) {
                mPenSettingLayout.close();
            }
            if (mRemoverSettingLayout != null) {
                mRemoverSettingLayout.close();
            }
            if (mNoteDoc != null) {
                mNoteDoc.close();
                mNoteDoc = null;
            }
            close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SpenAlreadyClosedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing 0 as the height limit makes the full-size overload use the display height minus the
     * height margin.
     */
    protected Rect getMaximumCanvasRect(Rect rectImage, int nMarginWidth, int nMarginHeight, int maxWidth) {

        return getMaximumCanvasRect(rectImage, nMarginWidth, nMarginHeight, maxWidth, 0);
    }

    protected Rect getMaximumCanvasRect(Rect rectImage, int nMarginWidth, int nMarginHeight, int maxWidth,
                                        int maxHeight) {
        int nScreenWidth;
        int nScreenHeight;
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getMetrics(metrics);
        // A positive limit replaces the display size minus margin on that axis; zero or a negative
        // limit falls back to the display metrics.
        if (maxWidth > 0) {
            nScreenWidth = maxWidth;
        } else {
            nScreenWidth = metrics.widthPixels - nMarginWidth;
        }
        if (maxHeight > 0) {
            nScreenHeight = maxHeight;
        } else {
            nScreenHeight = metrics.heightPixels - nMarginHeight;
        }
        int nImageWidth = rectImage.right - rectImage.left;
        int nImageHeight = rectImage.bottom - rectImage.top;
        // The smaller of the two axis ratios is kept, so the image fits both ways while keeping
        // its aspect. Example: a 1080x1920 display, height margin 200 and a 2000x1000 image give
        // ratios 0.54 and 1.72; 0.54 wins, so the result is 1080x540, with the height rounded by
        // adding 0.5.
        float fResizeRatio = ((float) nScreenWidth) / nImageWidth;
        float fResizeHeight = ((float) nScreenHeight) / nImageHeight;
        if (fResizeRatio > fResizeHeight) {
            fResizeRatio = fResizeHeight;
        }
        int nResizeWidth = (int) (nImageWidth * fResizeRatio);
        int nResizeHeight = (int) (0.5 + (float) (nResizeWidth * nImageHeight) / nImageWidth);
        return new Rect(0, 0, nResizeWidth, nResizeHeight);
    }

    private void initSettingInfo() {
        // Builds the brush map from the installed pens; each key is the preload package prefix
        // plus the pen's short name, and the value comes from getBrush.
        SpenPenManager penManager = new SpenPenManager(mContext);
        mPenInfoList = penManager.getPenInfoList();

        if (mPenInfoList != null) {
            for (SpenPenInfo penInfo : mPenInfoList) {
                ID_BRUSH_MAP.put("com.samsung.android.sdk.pen.pen.preload."
                        + penInfo.name, getBrush(penInfo.name));
            }
        }

        SharedPreferences pref = mContext.getSharedPreferences("SettingInfo", Context.MODE_PRIVATE);

        mSpenSettingPenInfoList = new ArrayList<>();

        SpenSettingRemoverInfo removerInfo = getRemoverSettingInfo();
        if (removerInfo != null) {
            // The default eraser size is 5400 divided by the smaller canvas side, with 1080 used
            // when that side is 0. Example: a 1080-pixel side gives 5.0 and a 2160 side gives 2.5;
            // a saved size always wins over the default.
            int size = Math.min(getCanvasWidth(), getCanvasHeight());
            removerInfo.size = pref.getFloat("mLastRemoverSize", (float) 5400.0 / (size == 0 ? 1080 : size));
            removerInfo.type = 1;
            setRemoverSettingInfo(removerInfo);
            mRemoverSettingLayout.setInfo(removerInfo);
        }

        if (mPenInfoList != null) {
            // This colour has alpha 0x7F and zero red, green and blue; it is the default only for
            // the pen at index 4, while every other index defaults to black.
            int dirty_color = 0x7F << 24;
            for (int i = 0; i < mPenInfoList.size(); i++) {
                SpenSettingPenInfo info = new SpenSettingPenInfo();
                // Builds one saved or default setting per installed pen, in the same index order
                // as mPenInfoList, which is the order the pen change listener uses when saving.
                info.name = pref.getString("mLastPenName_" + i, mPenInfoList.get(i).className);
                info.size = pref.getFloat("mLastPenSize_" + i, 30);
                if (i == 4) {
                    info.color = pref.getInt("mLastPenColor_" + i, dirty_color);
                } else {
                    info.color = pref.getInt("mLastPenColor_" + i, Color.BLACK);
                }
                mSpenSettingPenInfoList.add(info);
            }
        }
        mPenSettingLayout.setPenInfoList(mSpenSettingPenInfoList);

        // Restores the last used pen into the canvas, the panel and the action bar. The default
        // size here is 10, not the 30 used for the panel list. If the saved index is beyond the
        // current pen list, get throws, the catch below swallows it, and the canvas keeps its own
        // pen settings.
        int mLastPenIndex = pref.getInt("mLastPenIndex", 0);
        SpenSettingPenInfo settingSpenPenInfo = getPenSettingInfo();
        SpenPenInfo mLastpenInfo = null;
        try {
            if (settingSpenPenInfo == null) {
                Log.d(TAG, "settingSpenPenInfo is null");
            } else {
                if (mPenInfoList != null) {
                    mLastpenInfo = mPenInfoList.get(mLastPenIndex);
                }
                if (mLastpenInfo != null) {
                    settingSpenPenInfo.name = pref.getString("mLastPenName_"
                            + mLastPenIndex, mLastpenInfo.className);
                } else {
                    settingSpenPenInfo.name = pref.getString("mLastPenName_"
                            + mLastPenIndex, "");
                }
                settingSpenPenInfo.color = pref.getInt("mLastPenColor_"
                        + mLastPenIndex, Color.BLACK);
                settingSpenPenInfo.size = pref.getFloat("mLastPenSize_"
                        + mLastPenIndex, 10);
                setPenSettingInfo(settingSpenPenInfo);
                mPenSettingLayout.setInfo(settingSpenPenInfo);
                mActionBar.updatePenColorView(settingSpenPenInfo.color);

                Brush brush = ID_BRUSH_MAP.get(settingSpenPenInfo.name);
                if (brush != null) {
                    // set pen brush icon on button
                    mActionBar.updateBrushIcon(brush);
                } else {
                    Log.e(TAG, "Stroke Style (" + settingSpenPenInfo.name + ") not supported");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateColorPickerOffset() {
        // Returns early when the image size could not be read or no toolbar view is found under
        // this view.
        if (mSourceRect == null) {
            return;
        }
        View openToolBar = findViewById(R.id.open_tool_bar);
        if (openToolBar == null) {
            return;
        }
        Point toolbarCorrection = new Point(0, 0);
        Point sCanvasOffset = new Point(0, 0);

        // With the toolbar visible, the vertical correction is the toolbar's height; otherwise
        // only the horizontal minimum width from resources is applied.
        if (openToolBar.getVisibility() == View.VISIBLE) {
            toolbarCorrection.y = findViewById(R.id.open_tool_bar).getHeight();
        } else {
            toolbarCorrection.x = colorpicker_offset_min_width;
        }

        int[] location = new int[2];
        getLocationInWindow(location);
        sCanvasOffset.x = location[0];
        sCanvasOffset.y = location[1];

        // The window location read above is replaced by the screen size minus this view's size.
        // Example: a 1080x1920 screen and a 1080x1500 view give an offset of (0, 420).
        Point screenSize = GalleryUtils.getScreenSize(mContext);
        sCanvasOffset.x = screenSize.x - this.getWidth();
        sCanvasOffset.y = screenSize.y - this.getHeight();
    }

    private RectF convertRelative(RectF r) {
        // Maps page coordinates to view coordinates as (value minus pan) times zoom plus frame
        // start. Example: left 0, pan x 100, zoom 2 and frame x 40 give a left edge of -160. If a
        // null pan or frame throws, the copy of the input rectangle is returned unchanged.
        RectF objectRect = new RectF(r);
        PointF pan = getPan();
        PointF startFrame = getFrameStartPosition();
        float ratio = getZoomRatio();

        try {
            objectRect.left = (r.left - pan.x) * ratio + startFrame.x;
            objectRect.right = (r.right - pan.x) * ratio + startFrame.x;
            objectRect.top = (r.top - pan.y) * ratio + startFrame.y;
            objectRect.bottom = (r.bottom - pan.y) * ratio + startFrame.y;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return objectRect;
    }

    private boolean isTouchInsideSPenImage(int posX, int posY) {
        boolean ret = false;
        // The page bounds are turned into view coordinates, and the pick point is offset by their
        // top-left corner, so it is read as relative to the page's on-screen origin. Example: page
        // bounds 100,50 to 900,650 and a pick at 10,20 test 110,70, which is inside; a pick at
        // 850,20 tests 950,70, which is outside.
        RectF sourceRect = new RectF(0, 0, mPageDoc.getWidth(), mPageDoc.getHeight());
        sourceRect = convertRelative(sourceRect);
        float screenX = posX + sourceRect.left;
        float screenY = posY + sourceRect.top;
        if (sourceRect.contains(screenX, screenY)) {
            ret = true;
        }
        return ret;
    }

    /**
     * Maps a pen's short name to its icon enum, e.g. "MagicPen" gives MARKERALPHA and "ObliquePen"
     * gives CALLIGRAPHYPEN. Any name not listed falls back to PEN.
     */
    private Brush getBrush(String penName) {
        return penName.equals("InkPen") ? Brush.PEN : penName.equals("ChineseBrush") ? Brush.CHINESE_BRUSH
                : penName.equals("Brush") ? Brush.BRUSH : penName.equals("Pencil") ? Brush.PENCIL
                : penName.equals("Marker") ? Brush.MARKER : penName.equals("MagicPen") ? Brush.MARKERALPHA
                : penName.equals("FountainPen") ? Brush.FOUNTAINPEN :
                        penName.equals("ObliquePen") ? Brush.CALLIGRAPHYPEN : Brush.PEN;
    }

    private void toggleVisibility(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    public enum Brush {
        FOUNTAINPEN,
        CALLIGRAPHYPEN,
        PEN,
        BRUSH,
        CHINESE_BRUSH,
        PENCIL,
        MARKER,
        MARKERALPHA
    }

    /**
     * A mode counts as active when either tool type 1 or tool type 2 is mapped to its action; the
     * other is* checks follow the same rule with their own action value.
     */
    public boolean isPenMode() {

        return (getToolTypeAction(2) == 2
                || getToolTypeAction(1) == 2);
    }

    public boolean isRemoverMode() {

        return (getToolTypeAction(2) == 4
                || getToolTypeAction(1) == 4);
    }

    public boolean isMovingMode() {
        return (getToolTypeAction(2) == 1
                || getToolTypeAction(1) == 1);
    }

    public boolean isColorPickerMode() {

        return (getToolTypeAction(2) == 5
                || getToolTypeAction(1) == 5);
    }

    /**
     * Each set*Mode call maps several tool types to one action. Pen and eraser mode both map tool
     * type 4 to action 4, and colour picker mode leaves tool type 4 as it was.
     */
    public void setPenMode() {
        setToolTypeAction(2, 2);
        setToolTypeAction(1, 2);
        setToolTypeAction(4, 4);
        setToolTypeAction(3, 2);
    }

    public void setRemoverMode() {
        setToolTypeAction(2, 4);
        setToolTypeAction(1, 4);
        setToolTypeAction(4, 4);
        setToolTypeAction(3, 4);
    }

    public void setMovingMode() {

        setToolTypeAction(2, 1);
        setToolTypeAction(1, 1);
        setToolTypeAction(4, 1);
        setToolTypeAction(3, 1);
    }

    public void setColorPickerMode() {

        setToolTypeAction(2, 5);
        setToolTypeAction(1, 5);
        setToolTypeAction(3, 5);
    }

    public void setPenSettingVisibility(int isVisible) {
        // Null checks let these be called before initSettingView has built the panels.
        if (mPenSettingLayout != null) {
            mPenSettingLayout.setVisibility(isVisible);
        }
    }

    public void setRemoverSettingVisibility(int isVisible) {
        if (mRemoverSettingLayout != null) {
            mRemoverSettingLayout.setVisibility(isVisible);
        }
    }

    public void toggleSettingViewVisibility(int settingViewType) {
        View view = null;
        if (settingViewType == TYPE_SETTING_PEN) {
            view = mPenSettingLayout;
            // A panel that has not been dragged is moved back to the pen panel's recorded x at y 0
            // before it is toggled; a dragged panel keeps its place. Both panels are reset to view
            // mode 0 each time.
            if (!mPenSettingMoved) {
                mPenSettingLayout.setPosition((int) mInitPenSettingPosition.x, 0);
            }
            mPenSettingLayout.setViewMode(0);
        } else if (settingViewType == TYPE_SETTING_REMOVER) {
            view = mRemoverSettingLayout;
            if (!mRemoverSettingMoved) {
                mRemoverSettingLayout.setPosition((int) mInitPenSettingPosition.x, 0);
            }
            mRemoverSettingLayout.setViewMode(0);
        }

        if (view != null) {
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public int getNoteType() {
        return 0;
    }

    public boolean isUndoable() {
        // With no page loaded, undo and redo both report false.
        return mPageDoc != null ? mPageDoc.isUndoable() : false;
    }

    public boolean isRedoable() {
        return mPageDoc != null ? mPageDoc.isRedoable() : false;
    }

    public void updateUndo() {
        if (mPageDoc != null) {
            // The result of the page's undo or redo is passed to the canvas so that it redraws the
            // changed region.
            updateUndo(mPageDoc.undo());
        }
    }

    public void updateRedo() {
        if (mPageDoc != null) {
            updateRedo(mPageDoc.redo());
        }
    }

    public SpenPageDoc getSpenPageDoc() {
        return mPageDoc;
    }

    public boolean hasDataInSpenPageDoc() {
        // Any object on the page counts as data; a null page counts as empty.
        return mPageDoc != null ? mPageDoc.getObjectCount(false) > 0 : false;
    }

    /**
     * The update flag lets a caller clear the page without an immediate redraw, e.g. when several
     * changes are made together.
     */
    public void clearDataInSpenPageDoc(boolean update) {
        if (mPageDoc != null) {
            mPageDoc.removeAllObject();
            if (update) {
                update();
            }
        }
    }

    public SpenNoteDoc getSpenNoteDoc() {
        return mNoteDoc;
    }

    public Bitmap getCapturePageBitmp() {
        Bitmap mCapturePage;
        try {
            // Captures the page at scale 1.0. After an out-of-memory error it asks for garbage
            // collection and tries once more; any other failure, or a second out-of-memory error,
            // returns null.
            mCapturePage = capturePage(1.0f);
            return mCapturePage;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            try {
                mCapturePage = capturePage(1.0f);
                return mCapturePage;
            } catch (OutOfMemoryError e2) {
                e2.printStackTrace();
            }
        }
        return null;
    }

    public void finish_note(boolean save) {
        // Finishing and saving are passed to the owner; with no listener these calls do nothing.
        if (mViewActionListener != null) {
            mViewActionListener.finishNote(save);
        }
    }

    public void onSave() {
        if (mViewActionListener != null) {
            mViewActionListener.onSave();
        }
    }

    public void setDataChanged() {
        if (mViewActionListener != null) {
            // Unlike the history listener, which reports the page's changed flag, this reports
            // whether the page holds any objects.
            mViewActionListener.setDataChanged(hasDataInSpenPageDoc());
        }
    }

    public interface ToolBarActionListener {
        void finishNote(boolean save);

        void onSave();
    }

    /**
     * Combines the toolbar's finish and save callbacks with the changed-data flag.
     */
    public interface ViewActionListener extends ToolBarActionListener {

        void setDataChanged(boolean t);
    }
}
