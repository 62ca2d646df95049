/*
 * Draws face-tag overlays on top of a photo in the GL view: boxes around faces that have no name
 * yet, name tags under faces that have one, and popup menus for picking a name. It also places a
 * separate Android contact popup view next to the selected face by posting messages to a Handler.
 * setPhoto and updateFaceData load Face records from the current LocalImage and build mFaceInfos,
 * whose entry i describes mFaces[i]. render maps every face rectangle to the screen through the
 * PositionController image bounds, draws, and stores the rectangles that singleTapUp and the
 * key-focus methods later hit-test; a handled tap writes through FaceList or PersonList and then
 * calls updateFaceData again. A buddy photo share flow collects one ContactData per named person,
 * shows a multi-select dialog and a per-face channel chooser, and keeps the chosen receivers in
 * receiverList for getReceiverInfos.
 */
package com.sec.android.gallery3d.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arcsoft.provider.Columns;
import com.arcsoft.provider.FaceList;
import com.arcsoft.provider.PersonList;
import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.CropImage;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.app.GalleryAppImpl;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.data.Face;
import com.sec.android.gallery3d.data.LocalImage;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.provider.ContactData;
import com.sec.android.gallery3d.provider.ContactProvider;
import com.sec.android.gallery3d.util.ArcLog;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.android.touchwiz.widget.TwCheckBox;
import com.sec.android.touchwiz.widget.TwCompoundButton;
import com.sec.samsung.collage.controller.StartContactPickCmd;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.view.detailview.DetailViewState;
import com.sec.samsung.collage.view.detailview.IFaceTagFeature;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A GLView, so the GL framework calls render with a GLCanvas and invalidate() asks for the next
 * frame. Drawing state and touch state live in the same fields, so a tap handled between frames
 * changes what the next render draws.
 */
public class FaceIndicatorView extends GLView {

    /**
     * Passed with MAX_NAME_TEXT_LENGTH to StringTexture.newInstanceWithAutoFadeOut for every name
     * tag; that method decides what the two values mean.
     */
    private static final String BASE_CHARACTER = "a";

    private GalleryActivity mActivity;

    /**
     * Main RelativeLayout of the activity, which holds the contact popup; it is looked up again on
     * every add and remove call.
     */
    private ViewGroup mContainer = null;

    private static final String TAG = "FaceIndicatorView";

    private static final float OUTLINE_WIDTH = 2f;

    /**
     * Screen rectangle of the displayed image, refreshed from mPositionController at the start of
     * each render that has faces; getFaceRectOnScreen maps face coordinates into it.
     */
    private RectF mImageBounds;

    private static final int COLOR_FACE_OUTLINE_CONFIRMED = 0xFFFF0000;

    /**
     * Faces of the current LocalImage as loaded by updateFaceData. It is null when the item is not
     * a LocalImage or has no faces, and index i here matches index i of mFaceInfos once
     * updateFaceData has finished.
     */
    private Face[] mFaces;

    public static final String FACEBOOK_ID = "facebook";

    /**
     * Person name stored for the device owner. Other names have the form "lookupKey/displayName",
     * which GalleryUtils.split cuts at the slash, so this one splits into "profile" and "Me"; the
     * code compares against this exact string in several places.
     */
    private static final String ME_NAME = "profile/Me";

    /**
     * Value of mMePersonId until the constructor finds a profile lookup key and registers the
     * owner as a person.
     */
    private static final int INVALID_ID = -2;

    /**
     * Pixels taken off the image bottom in fitPopupOnScreen on tablets before the contact popup is
     * clamped.
     */
    private static final int TABLET_STATUSBAR_HEIGHT = 48;

    private static final boolean TEST_DRAW = false;

    private static final int COLOR_FACE_POPUP_ITEM_TEXT_RECOMMEND = 0xFF00C0FF;

    private static final int COLOR_FACE_POPUP_ITEM_TEXT = 0xFFFDFDFD;

    private static final int COLOR_FACE_POPUP_ITEM_LINE = 0xFF464646;

    private static final int COLOR_FACE_TAGGING_CONFIRMED_NAME = 0xFF133155;

    private static final int MAX_NAME_TEXT_LENGTH = 16;

    /**
     * Height of one popup menu row, read from resources once in the constructor; every row
     * rectangle and menu height is a multiple of it.
     */
    private final int HEIGHT_FACE_POPUP_ITEM_TEXT;

    /**
     * Left text inset inside a popup row; drawPopup and drawCandidatesList subtract it twice from
     * the menu width to get the widest text allowed.
     */
    private final int LEFT_ALIGN_FACE_POPUP_ITEM_TEXT;

    private final int FACE_POPUP_TEXT_SIZE;

    private final int FACE_TAG_NAME_TEXT_SIZE;

    /**
     * Fixed width of every popup menu, used both for drawing and for the rectangles that taps are
     * tested against.
     */
    private final int FACE_POPUP_MENU_WIDTH;

    /**
     * Message code for placing and showing the contact popup; render sends it with a Bundle
     * holding the position, the head position and the show flag.
     */
    private static final int RELAYOUT_CONTACT_POPUP_MSG = 0;

    /**
     * Message code that reloads the selected face's contact data into the popup and redraws.
     */
    private static final int REFRESH_CONTACT_POPUP_MSG = 1;

    /**
     * Face picked for naming through the contact picker. resume removes its face row when its auto
     * group is -1 and nameChanged(false) was reported since.
     */
    private Face mCurFace;

    private static final String KEY_CONTACT_POPUP_POS = "contact_popup_pos";

    private static final String KEY_SHOW_CONTACT_POPUP = "show";

    private static final String KEY_CONTACT_POPUP_HEAD_POS = "head_pos";

    /**
     * Popup left edge and head x/y from the last relayout, so resume can hand the same head
     * position back to the popup.
     */
    private int[] mHeadPos = new int[3];

    /**
     * Tag placement flags. RIGHT and DOWN are both 0, so a value of 0 means below the face and
     * extending right; LEFT is bit 0 and UP is bit 4, so they can be ORed and drawFaceTagging
     * compares against the four combinations.
     */
    private static final int TAG_POSITION_RIGHT = 0;

    private static final int TAG_POSITION_DOWN = 0;

    private static final int TAG_POSITION_LEFT = 1 << 0;

    private static final int TAG_POSITION_UP = 1 << 4;

    /**
     * Position codes for drawPopupItem that pick the pressed highlight height: MENU_FIRST_ITEM for
     * the top row, MENU_LAST_ITEM for the bottom row, 0 for a menu with a single row and any other
     * value for middle rows.
     */
    private static final int MENU_FIRST_ITEM = -1;

    private static final int MENU_LAST_ITEM = 1;

    /**
     * Channel types kept in FaceInfo.mChannelType and BPSReceiverInfo. TYPE_CHANNEL_NONE means no
     * channel was chosen, so selectContact falls back to the contact's own addresses.
     */
    public static final int TYPE_CHANNEL_NONE = 0;

    public static final int TYPE_CHANNEL_EMAIL = 1;

    public static final int TYPE_CHANNEL_MMS = 2;

    public static final int TYPE_CHANNEL_CHATON = 3;

    /**
     * One ContactData per distinct person name among the current faces, built by
     * loadContactDataList and shown in the buddy share dialog.
     */
    List<ContactData> mContactDataList;

    /**
     * Host feature object set through setFaceFeature; the buddy share flow calls it without a null
     * check except in showSendPhotoDialog.
     */
    private IFaceTagFeature mFaceTagFeature;

    /**
     * Created without a Looper argument, so messages run on the looper of the thread that
     * constructed this view. render posts here instead of touching the popup view itself, and the
     * layout changes happen in handleMessage.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case RELAYOUT_CONTACT_POPUP_MSG:
                    if (mContactPopup != null) {
                        int[] pos = msg.getData().getIntArray(KEY_CONTACT_POPUP_POS);
                        boolean show = msg.getData().getBoolean(KEY_SHOW_CONTACT_POPUP);
                        int[] headPos = msg.getData().getIntArray(KEY_CONTACT_POPUP_HEAD_POS);
                        // The popup is hidden when no position was sent, the caller asked to hide
                        // it, the image is sliding, or the popup's own more dialog is open.
                        if (pos == null || !show || mPositionController.isSliding()
                                || mContactPopup.isMoreDialogShow()) {
                            mContactPopup.show(false);
                            break;
                        }
                        // Wrap-content params; the margins below set the popup's top-left corner
                        // inside the RelativeLayout.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.topMargin = pos[1];
                        params.leftMargin = pos[0];
                        // On tablets with the action bar showing, the popup is pulled up by
                        // however much it runs past the screen. Example: screen height 800, top
                        // 700, popup height 200 gives a bottom of 900, so the top becomes 600.
                        if (GalleryFeature.isTablet(mContext)
                                && ((Activity)mContext).getActionBar().isShowing()) {
                            int screenH = mContext.getResources().getDisplayMetrics().heightPixels;
                            int popupBottom = params.topMargin + mContactPopupHeight;
                            if (screenH < popupBottom) {
                                int off = popupBottom - screenH;
                                params.topMargin -= off;
                            }
                        }
                        mContactPopup.setLayoutParams(params);
                        // The head position is passed to the popup and also stored in mHeadPos so
                        // resume can replay it.
                        mContactPopup.setHeadPosition(pos[0], headPos[0], headPos[1]);
                        setHeadPos(pos[0], headPos[0], headPos[1]);
                        mContactPopup.show(true);
                        mContactPopup.invalidate();
                        // checkNameTagOverlap flips tags covered by the popup to the up position;
                        // a redraw is needed only when at least one tag moved.
                        if (checkNameTagOverlap(pos[0], pos[1])) {
                        	invalidate();
                        }
                    }
                    break;
                case REFRESH_CONTACT_POPUP_MSG:
                    // Refills the popup from the person behind mFaceIndexShowContact, then
                    // redraws.
                    checkContactData(true);
                    invalidate();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private static final int HIDE_ANIMATION_DURATION = 300;

    /**
     * Person id of the owner, registered under ME_NAME in the constructor when a profile lookup
     * key exists. setUnnamedCandidates puts it first in candidate lists, and clickPopupItem
     * compares against it to assign the owner.
     */
    private int mMePersonId = INVALID_ID;

    private AlertDialog mSetAsCallIdDialog = null;

    private AlertDialog mMoreDialog = null;

    private MessageDialog mMessageDialog = null;

    private AlertDialog mConfirmDialog = null;

    /**
     * True while a buddy photo share is in progress. updateFaceData then rebuilds the contact list
     * and shows the share dialog; the dialog buttons, its cancel handler and dismissDialogs set it
     * back to false.
     */
    private boolean mIsBuddyPhotoSharing;

    private AlertDialog mAddContactsDialog = null;

    private AlertDialog mChannelDialog = null;

    private AlertDialog sendBuddyShareDialog = null;

    /**
     * Handed to MessageDialog, whose dismiss then calls onBackPressed on the activity instead of
     * redrawing.
     */
    private boolean isFromCamera = false;

    /**
     * Face ids found in the Recommended state by updateFaceData; copied into an array and passed
     * to loadCandidates.
     */
    private final ArrayList<Integer> mUnnamedFaceIds = new ArrayList<Integer>();

    /**
     * Face count from the previous updateFaceData. When the count changes, mFaceIndexShowContact
     * is reset, since the stored index may now point at a different face or past the end.
     */
    private int mSavedFaceNum = 0;

    private final Object mLock = new Object();

    /**
     * Raised by every loadCandidates call that starts a worker; a worker whose captured generation
     * no longer matches returns at its next check.
     */
    private int mCandidateGeneration = 0;

    /**
     * Number of queries the current worker may still run; each query takes one, loadCandidates and
     * lockNotify add one, and a new loadCandidates call resets it to 0.
     */
    private int mCandidatePermits = 0;

    public static interface SNSRefreshListener {
        void onSnsInfoUpdated();
    }

    /**
     * Width of the current LocalImage from getArcWidth; getFaceRectOnScreen divides it by the
     * on-screen image width to get media pixels per screen pixel.
     */
    private int mMediaWidth = 0;

    private int mMaxPopItemWidth = 0;

    /**
     * Lookup key of the owner's profile contact. When it is non-null the NoRecommend menu gets a
     * "me" row and candidate lists start with mMePersonId; resume reads it again.
     */
    private String mLookupKeyMe = null;

    /**
     * Whether the contact popup for mFaceIndexShowContact should show. render sends it with each
     * relayout message; while it is true tag positions are kept from frame to frame and popup menu
     * taps are ignored.
     */
    private boolean mContactPopupVisible = false; // current contact popup

    /**
     * True while the name menu of a Recommended or NoRecommend face is open; a tap outside the
     * menu then only closes it.
     */
    private boolean mNameMenuPopupVisible = false;

    /**
     * Set when hideContactPopupView hides a popup that was showing, so showContactPopupView can
     * bring it back exactly once.
     */
    private boolean mRedrawContactPopup = false;

    /**
     * Index into mFaces and mFaceInfos of the face whose contact popup or name menu is active, or
     * -1 for none. Several methods index the arrays with it directly, so it must be reset whenever
     * the face list changes size.
     */
    private int mFaceIndexShowContact = -1;

    /**
     * Indices of confirmed faces whose tag belongs to the album being viewed (checkTagMain).
     * render fills it every frame and draws those tags last so they sit on top;
     * checkTopFaceTagClicked tests them first, last-drawn first.
     */
    private final ArrayList<Integer> mFocusFaceTag = new ArrayList<Integer>();

    /**
     * Faces whose id equals this value are left out of drawing and of getPopupFaceIndex.
     */
    private final int mDelFaceId = 0;

    /**
     * Taps on face rectangles are handled only while this is true.
     */
    private boolean mFilmStripStatus = false;

    private int mCurFaceId = 0;

    /**
     * Set by resume so the next setPhoto keeps the selected face and contact popup; setPhoto
     * clears it after one use.
     */
    private boolean isResume = false;

    /**
     * Flag from setPhoto; when the photo has no faces during buddy share, updateFaceData shows the
     * no-face message once and clears it.
     */
    private boolean isScanNotify;

    private boolean mBindFaceBookService = false;

    /**
     * Key reported through getMediaSetKey after the album's main face gets a new name.
     */
    private String mMediaSetKey = null;

    /**
     * Key and name of the album being viewed, set by setCurMediaSetKey. checkTagMain reads both,
     * and the naming paths compare the key with "recommendedId/groupId" to see whether the album's
     * main face was renamed.
     */
    private String mCurMediaSetKey = null;

    private String mCurMediaSetName = null;

    /**
     * Set when the face being renamed matches the current album key; setAssignedName only records
     * a name while it is set, then clears it.
     */
    private boolean mMainFaceModified = false;

    /**
     * Row under the finger from onItemPressed, drawn with the pressed highlight; resetPressedIndex
     * sets it back to -1.
     */
    private int mPressedItemIndex = -1;

    private final Resources mRes;

    private ContactPopup mContactPopup;

    /**
     * Popup height captured when a tag is tapped; the relayout handler uses it to keep the popup
     * above the screen bottom on tablets.
     */
    private int mContactPopupHeight;

    private final boolean mIsTablet;

    /**
     * Master switch for face tags. While false, render draws nothing and the hit-test helpers
     * return false.
     */
    private boolean mFaceTagToggle;

    private String mCurContactLookupKey;

    private MediaItem mCurMediaItem;

    /**
     * Factor render applies to face boxes around the screen centre.
     */
    private float mScale = 1f;

    /**
     * Lowest y allowed for tags and menus; drawFaceTagging flips a tag upward once half its height
     * would reach this line.
     */
    private int mFilmStripHeight;

    /**
     * Drawing and hit-test state for one face, kept at the same index as its Face in mFaces.
     */
    private class FaceInfo {
        public FaceInfo(Rect rt, boolean vis) {
            mFaceRectScreen = rt;
            mPopupVis = vis;
        }

        /**
         * Person ids listed in the candidate menu, set by setUnnamedCandidates; null until that
         * call arrives for this face.
         */
        public int[] mUnnamedCandidates;

        /**
         * Its meaning depends on the state: for a Confirmed face it shows the name tag, for
         * Recommended and NoRecommend faces it opens the name menu, and a closed Recommended face
         * shows its suggested-name tag instead.
         */
        public boolean mPopupVis;

        public int mFaceState;

        public String mName;

        /**
         * Face rectangle in screen pixels, recomputed from mImageBounds at every render.
         */
        public Rect mFaceRectScreen;

        /**
         * Row rectangles returned by the last drawPopup or drawCandidatesList call; taps are
         * tested against these until the next frame replaces them.
         */
        public Rect[] mPopupItemsRect;

        /**
         * Keyboard focus row, -1 for none. movePopupFocus keeps it at 0 or more, and the draw
         * methods clamp it to the last row.
         */
        public int mPopupFocusIndex = -1;

        /**
         * Label rectangle of the tag from the last drawFaceTagging call, without the arrow; used
         * for tag taps and popup overlap tests.
         */
        public Rect mPopupTagRect;

        /**
         * Cached name texture, built on first use in render. updateFaceData creates new FaceInfo
         * objects, so a renamed person gets a fresh texture after the next reload.
         */
        public StringTexture mNameTexture;

        /**
         * Tag placement flags. render resets it to DOWN every frame while the contact popup is
         * hidden, so an UP set by an overlap check only lasts while its cause remains.
         */
        public int mTagPosition = TAG_POSITION_DOWN | TAG_POSITION_RIGHT;

        /**
         * Address, list row and channel type picked in the channel chooser for this face;
         * selectContact prefers them over the contact's default addresses.
         */
        public String mChannel;

        public int mChannelIndex;

        public int mChannelType = TYPE_CHANNEL_NONE;

        /**
         * Hiding a popup also drops its focus row, so a reopened menu starts without a focused
         * row.
         */
        public void setPopupVisible(boolean visible) {
            if (!visible) {
                mPopupFocusIndex = -1;
            }
            mPopupVis = visible;
        }
    }

    /**
     * States set by updateFaceData: a recommended id of 1 gives NoRecommend whatever the person
     * id; otherwise a person id of 1 gives Recommended; anything else is Confirmed.
     */
    public static class FaceState {
        public static final int Confirmed = 0;

        public static final int Recommended = 1;

        public static final int NoRecommend = 2;
    }

    /**
     * Reads all popup dimensions, takes the contact provider from the application, registers the
     * owner as a person when a profile exists, loads every nine-patch and text texture, and takes
     * the screen size.
     */
    public FaceIndicatorView(GalleryActivity activity) {
        super();
        mActivity = activity;
        mContext = mActivity.getAndroidContext();
        mIsTablet = GalleryFeature.isTablet(mContext);
        mFaceTagToggle = GalleryUtils.isFaceTagAvailable(mContext);
        mRes = mContext.getResources();
        HEIGHT_FACE_POPUP_ITEM_TEXT = mRes
                .getDimensionPixelSize(R.dimen.popup_menu_item_height);
        LEFT_ALIGN_FACE_POPUP_ITEM_TEXT = mRes.getDimensionPixelSize(R.dimen.popup_menu_item_text_left_margin);
        FACE_POPUP_TEXT_SIZE = mRes.getDimensionPixelSize(R.dimen.popup_item_text_size);
        FACE_TAG_NAME_TEXT_SIZE = mRes.getDimensionPixelSize(R.dimen.name_tag_text_size);
        FACE_POPUP_MENU_WIDTH = mRes.getDimensionPixelSize(R.dimen.popup_menu_width);
        // The activity's Application must be a GalleryAppImpl, or this cast throws.
        mContactProvider = ((GalleryAppImpl)(((Activity)mActivity)
                .getApplication())).getContactProvider();
        if (mContactProvider != null) {
            mLookupKeyMe = mContactProvider.getProfileLookupKey();
            if (mLookupKeyMe != null) {
                // PersonList.addPerson returns the person id for ME_NAME, kept for the candidate
                // lists and for comparisons in clickPopupItem.
                mMePersonId = PersonList.addPerson(mContext, ME_NAME);
            }
        }
        mPopupItem = new NinePatchTexture(mContext, R.drawable.gallery_face_tagging_popup);
        mPressedItem = new NinePatchTexture(mContext, R.drawable.gallery_face_tagging_list_press);
        mFocusItem = new NinePatchTexture(mContext, R.drawable.bodyicon_bg_focus);
        mRecommendedBox = new NinePatchTexture(mContext, R.drawable.gallery_recognition_box_01);
        mNoRecommendBox = new NinePatchTexture(mContext, R.drawable.gallery_recognition_box_02);
        mMainConfirmedDR = new NinePatchTexture(mContext,
                R.drawable.gallery_face_tagging_03);
        mMainConfirmedDL = new NinePatchTexture(mContext,
                R.drawable.gallery_face_tagging_04);
        mMainConfirmedUR = new NinePatchTexture(mContext,
                R.drawable.gallery_face_tagging_07);
        mMainConfirmedUL = new NinePatchTexture(mContext,
                R.drawable.gallery_face_tagging_08);

        mSubConfirmedDR = new NinePatchTexture(mContext,
                R.drawable.gallery_face_tagging_01);
        mSubConfirmedDL = new NinePatchTexture(mContext,
                R.drawable.gallery_face_tagging_02);
        mSubConfirmedUR = new NinePatchTexture(mContext,
                R.drawable.gallery_face_tagging_05);
        mSubConfirmedUL = new NinePatchTexture(mContext,
                R.drawable.gallery_face_tagging_06);
        mAddTexture = StringTexture.newInstance(mContext.getString(R.string.add_name),
                FACE_POPUP_TEXT_SIZE,
                COLOR_FACE_POPUP_ITEM_TEXT, false
        );

        // Question mark drawn after a suggested name to show that the name is not confirmed.
        mMarkTexture = StringTexture.newInstance("?",
                FACE_TAG_NAME_TEXT_SIZE,
                COLOR_FACE_TAGGING_CONFIRMED_NAME, true
        );
        mFaceInfos = new ArrayList<FaceInfo>();
        // The size of the main down-right tag drawable serves as the minimum tag width in
        // drawFaceTagging, and its height is the upward shift for tags placed above a face.
        mResourceWidth = mMainConfirmedDR.getWidth();
        mResourceHeight = mMainConfirmedDR.getHeight();
        
        Point size = GalleryUtils.getScreenSize(mContext);
        mScreenWidth = size.x;
        mScreenHeight = size.y;
        // One MessageDialog is created here and reused for every buddy share message.
        mMessageDialog = new MessageDialog(mContext);
    }

    /**
     * Creates a new hidden contact popup, adds it to the main layout, and maps its button codes to
     * popup and menu state. checkNameTagClick and singleTapUp use mContactPopup without a null
     * check, so this call must come before taps on tags.
     */
    public void addContactPopupView() {
        mContainer = (ViewGroup) (((Activity)mActivity)
                .findViewById(R.id.main_relativelayout));
        mContactPopup = new ContactPopup(mContext);
        mContactPopup.setVisibility(View.INVISIBLE);

        if (mContainer != null && mContactPopup != null) {
            ArcLog.i(TAG, "add sns view");
            mContainer.addView(mContactPopup);
        }
        if (mContactPopup != null) {
            mContactPopup.setBtnClickedListener(new ContactPopup.onBtnClickedListener() {
                @Override
                public void onClicked(int which) {

                    // Code 16 only hides the popup. Every other code first reloads the faces so
                    // the menus reflect any change the popup made.
                    if (which == 16) {
                        if (mContactPopup != null) {
                            mContactPopupVisible = false;
                            mContactPopup.show(false);
                        }
                    } else {
                        updateFaceData(mCurMediaItem);
                        // Code 0 reopens the face's entry, marks the name menu as open, hides the
                        // contact popup and makes this view visible again.
                        if (which == 0
                                && mFaceIndexShowContact != -1) {
                            mFaceInfos.get(mFaceIndexShowContact)
                                    .setPopupVisible(true);
                            mNameMenuPopupVisible = true;
                            if (mContactPopup != null) {
                                mContactPopupVisible = false;
                                mContactPopup.show(false);
                            }
                            show();
                        } else {
                            // Code 2 hides the face's entry, then falls through to hiding the
                            // popup; code 32 hides the entry but keeps the popup shown and returns
                            // early.
                            if (which == 2
                                    && mFaceIndexShowContact != -1) {
                                mFaceInfos.get(mFaceIndexShowContact)
                                        .setPopupVisible(false);
                            } else if (which == 32
                                    && mFaceIndexShowContact != -1) {
                                mFaceInfos.get(mFaceIndexShowContact)
                                        .setPopupVisible(false);
                                if (mContactPopup != null) {
                                    mContactPopupVisible = true;
                                    mContactPopup.show(true);
                                }
                                invalidate();
                                return;
                            }
                            if (mContactPopup != null) {
                                mContactPopupVisible = false;
                                mContactPopup.show(false);
                            }
                            invalidate();
                        }

                    }
                }

                @Override
                public void cancelCurIndex() {
                    mFaceIndexShowContact = -1;
                }
            });
        }
    }

    /**
     * Besides removing the popup view, closes every open dialog, which also ends any buddy share
     * in progress.
     */
    public void removeContactPopupView() {
        mContainer = (ViewGroup) (((Activity)mActivity)
                .findViewById(R.id.main_relativelayout));
        if (mContainer != null && mContactPopup != null) {
            ArcLog.i(TAG, "remove sns view");
            mContainer.removeView(mContactPopup);
        }
        dismissDialogs();
    }

    private void dismissDialogs() {
        mIsBuddyPhotoSharing = false;
        // MessageDialog extends AlertDialog, so it fits in this array; its dismiss override
        // reloads the face data.
        AlertDialog dialogs[] = new AlertDialog[] {
                mSetAsCallIdDialog, mMoreDialog, mMessageDialog,
                mConfirmDialog, mAddContactsDialog, mChannelDialog,
                sendBuddyShareDialog
        };
        for (AlertDialog d : dialogs) {
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
        }
    }

    /**
     * Fills the contact popup for the face at mFaceIndexShowContact. A face without a person name
     * closes the caller-id dialog; otherwise the lookup key is the profile key for ME_NAME or the
     * part before the slash, and its first phone number and first email go into a ContactData.
     * Synchronized on this, like updateFaceData and render, so the face arrays do not change under
     * it.
     */
    private synchronized void checkContactData(boolean onlyCheckCache) {
        if (null != mContactProvider) {
            Log.d(TAG, "enter checkContactData");
            if ((mFaceIndexShowContact >= 0) && (null != mFaces)) {
                Face face = mFaces[mFaceIndexShowContact];
                if (null != face) {
                    // Person ids are stored as strings; a non-numeric id throws
                    // NumberFormatException here.
                    int pID = Integer.parseInt(face.getPersonId());
                    String curName = PersonList.getName(mContext, pID);
                    if (null == curName) {
                        if (null != mSetAsCallIdDialog
                                && mSetAsCallIdDialog.isShowing()) {
                            mSetAsCallIdDialog.dismiss();
                        }
                    } else {
                        String lookupKey = null;
                        if (curName.equals(ME_NAME)) {
                            lookupKey = mLookupKeyMe;
                        } else if (curName.contains("/")) {
                            String[] values = GalleryUtils.split(curName);
                            if (values[0] != null) {
                                lookupKey = values[0];
                            }
                        }
                        if (lookupKey != null) {
                            final String[] phoneNums = mContactProvider
                                    .getPhoneNumbers(lookupKey);
                            final String[] emails = mContactProvider
                                    .getEmailAddresses(lookupKey);
                            final ContactData data = new ContactData();
                            data.mFaceId = mFaces[mFaceIndexShowContact]
                                    .getFaceId();
                            data.contactName = curName;
                            // Only the first phone number and first email address reach the popup.
                            data.phoneNum = phoneNums == null ? null
                                    : phoneNums[0];
                            data.email = emails == null ? null
                                    : emails[0];
                            data.lookupKey = lookupKey;
                            data.mAutoGroup = mFaces[mFaceIndexShowContact]
                                    .getAutoGroup();
                            mCurContactLookupKey = lookupKey;
                            mContactPopup.setContactData(data);
                            mContactPopup.setCurFaceInfo(mCurMediaItem, mFaces[mFaceIndexShowContact]
                                    .getFaceRect());
                        }

                    }
                }
            }
        }
    }

    /**
     * True only when the selected face's person name is exactly ME_NAME.
     */
    private boolean isMe() {
        boolean result = false;
        if (null != mContactProvider) {
            Log.d(TAG, "enter checkContactData");
            if ((mFaceIndexShowContact >= 0) && (null != mFaces)) {
                Face face = mFaces[mFaceIndexShowContact];
                if (null != face) {
                    int pID = Integer.parseInt(face.getPersonId());
                    String curName = PersonList.getName(mContext, pID);
                    if (curName != null && curName.equals(ME_NAME)) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same lookup as checkContactData, limited to ME_NAME with a profile key present; instead of
     * filling the contact popup it opens the settings dialog for the owner and keeps the contact
     * popup hidden.
     */
    private synchronized void checkMeContactData(boolean onlyCheckCache) {
        if (null != mContactProvider) {
            Log.d(TAG, "enter checkContactData");
            if ((mFaceIndexShowContact >= 0) && (null != mFaces)) {
                Face face = mFaces[mFaceIndexShowContact];
                if (null != face) {
                    int pID = Integer.parseInt(face.getPersonId());
                    String curName = PersonList.getName(mContext, pID);
                    if (null == curName) {
                        if (null != mSetAsCallIdDialog
                                && mSetAsCallIdDialog.isShowing()) {
                            mSetAsCallIdDialog.dismiss();
                        }
                    } else {
                        if (curName.equals(ME_NAME)) {
                            String lookupKey = mLookupKeyMe;
                            if (lookupKey != null) {
                                final String[] phoneNums = mContactProvider
                                        .getPhoneNumbers(lookupKey);
                                final String[] emails = mContactProvider
                                        .getEmailAddresses(lookupKey);
                                final ContactData data = new ContactData();
                                data.mFaceId = mFaces[mFaceIndexShowContact]
                                        .getFaceId();
                                data.contactName = curName;
                                data.phoneNum = phoneNums == null ? null
                                        : phoneNums[0];
                                data.email = emails == null ? null
                                        : emails[0];
                                data.lookupKey = lookupKey;
                                data.mAutoGroup = mFaces[mFaceIndexShowContact]
                                        .getAutoGroup();
                                mCurContactLookupKey = lookupKey;
                                if (curName.equals(ME_NAME)) {
                                    createSettingPopupForMe(data);
                                    mContactPopupVisible = false;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * List dialog titled with the owner's name. Row 0 renames the face through the contact picker;
     * row 1 untags it, removing the face row first when its auto group is -1 and marking it
     * unknown in both cases. Any earlier mMoreDialog is dismissed and replaced.
     */
    private void createSettingPopupForMe(final ContactData contactData) {
        Log.i(TAG, "createSettingPopupForMe");
        if (contactData != null) {
            int id = R.array.contact_more_popup_items_less;
            final String title = mContext.getResources().getString(
                    R.string.me);
            if (mMoreDialog != null) {
                mMoreDialog.dismiss();
            }
            mMoreDialog = new AlertDialog.Builder(mContext)
                    .setTitle(title)
                    .setItems(id,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    switch (which) {
                                        case 0:
                                            if (mMoreDialog != null) {
                                                mMoreDialog.dismiss();
                                            }
                                            if (contactData != null) {
                                                // The face is read through mFaceIndexShowContact
                                                // when the row is clicked, so that index must still
                                                // point at the face the dialog was opened for.
                                                mCurFace = mFaces[mFaceIndexShowContact];
                                                mCurFaceId = mFaces[mFaceIndexShowContact]
                                                        .getFaceId();
                                                setCurFaceInfo(
                                                        mCurMediaItem,
                                                        mFaces[mFaceIndexShowContact]
                                                                .getFaceRect());
                                                assignName(StartContactPickCmd.ContactPickCmdType.NOT_INCLUDE_PROFILE);
                                                // The album key of a face is
                                                // "recommendedId/groupId". When it equals the
                                                // current album key, and that key is not the literal
                                                // "1/0", the album's main face is being renamed and
                                                // setAssignedName will record the new name.
                                                String key = mFaces[mFaceIndexShowContact]
                                                        .getRecommendedId()
                                                        + "/"
                                                        + mFaces[mFaceIndexShowContact]
                                                                .getGroupId();
                                                if (mCurMediaSetKey != null
                                                        && !mCurMediaSetKey
                                                                .equals("1/0")
                                                        && mCurMediaSetKey
                                                                .equals(key)) {
                                                    mMainFaceModified = true;
                                                }
                                                updateFaceData(mCurMediaItem);
                                            }
                                            break;
                                        case 1:
                                            if (contactData != null) {
                                                if (contactData.mAutoGroup == -1) {
                                                    Log.i(TAG,
                                                            "mAutoGroup -1");
                                                    removeFace(
                                                            mContext,
                                                            contactData.mFaceId);
                                                    setFaceUnknown(
                                                            mContext,
                                                            contactData.mFaceId);
                                                } else {
                                                    setFaceUnknown(
                                                            mContext,
                                                            contactData.mFaceId);
                                                }
                                                // Clearing the selection before the reload keeps the
                                                // old index from pointing at another face in the new
                                                // list.
                                                mFaceIndexShowContact = -1;
                                                mMoreDialog
                                                        .dismiss();
                                                updateFaceData(mCurMediaItem);
                                                invalidate();
                                            }
                                            break;
                                        default:
                                            mMoreDialog
                                                    .dismiss();
                                            break;
                                    }
                                }
                            }
                    ).create();
            // Dismissing redraws so tags hidden behind the dialog appear again.
            mMoreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    invalidate();
                }
            });
            mMoreDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            mMoreDialog
                    .setButton(
                            DialogInterface.BUTTON_NEGATIVE,
                            mContext.getResources().getString(
                                    R.string.cancel),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    if ((0 < mFaceIndexShowContact)
                                            && (mFaceIndexShowContact < mFaceInfos
                                                    .size())) {
                                        mFaceInfos
                                                .get(mFaceIndexShowContact)
                                                .setPopupVisible(true);
                                    }
                                    dialog.dismiss();
                                }
                            });
            mMoreDialog.show();
        }

    }

    /**
     * Stores the face rectangle as fractions of the image size, which showAlertDialog sends to the
     * crop screen. Example: rect (100, 50, 300, 250) in a 1000 x 500 image gives (0.1, 0.1, 0.3,
     * 0.5). The item must be a LocalImage.
     */
    public void setCurFaceInfo(MediaItem curMediaItem, Rect rect) {
        mCurMediaItem = curMediaItem;
        int w = ((LocalImage)mCurMediaItem).getArcWidth();
        int h = ((LocalImage)mCurMediaItem).getArcHeight();
        mRectScale = new RectF(
                (float)rect.left / w,
                (float)rect.top / h,
                (float)rect.right / w,
                (float)rect.bottom / h
        );
    }

    /**
     * Reloads faces from a LocalImage and rebuilds mFaceInfos with one new FaceInfo per face, then
     * starts candidate loading for Recommended faces. A null or non-LocalImage item leaves all
     * state unchanged.
     */
    private void updateFaceData(MediaItem item) {
        synchronized (this) {
            if (null != item && (item instanceof LocalImage)) {
                mFaces = ((LocalImage)item).loadFace();
                int faceNum = 0;
                if (null != mFaces) {
                    faceNum = mFaces.length;
                }
                // A different face count resets the selection, since the old index may now name
                // another face or lie past the end.
                if (mSavedFaceNum != faceNum) {
                    mFaceIndexShowContact = -1;
                }
                mSavedFaceNum = faceNum;

                // Java monitors are reentrant, so this inner block on the same object does not
                // block the thread that already holds it.
                synchronized (this) {
                    if (null != mFaceInfos) {
                        mFaceInfos.clear();
                    }
                    if (null != mUnnamedFaceIds) {
                        mUnnamedFaceIds.clear();
                    }
                }
                if (null != mFaces) {
                    int cnt = mFaces.length;
                    if (cnt > 0) {
                        for (int i = 0; i < cnt; i++) {
                            int personId = Integer.parseInt(mFaces[i]
                                    .getPersonId());
                            int recommendId = mFaces[i].getRecommendedId();
                            // New FaceInfo objects drop cached name textures, candidate lists and
                            // chosen channels; candidates come back only when setUnnamedCandidates
                            // is called again.
                            final FaceInfo fi = new FaceInfo(
                                    getFaceRectOnScreen(mFaces[i].getFaceRect(),
                                            mImageBounds), false);
                            if (recommendId == 1) {
                                fi.mFaceState = FaceState.NoRecommend;
                            } else if (personId == 1) {
                                fi.mFaceState = FaceState.Recommended;
                                if (null != mUnnamedFaceIds) {
                                    mUnnamedFaceIds.add(mFaces[i].getFaceId());
                                }
                            } else {
                                fi.mFaceState = FaceState.Confirmed;
                                // The selected confirmed face keeps its tag hidden while the
                                // contact popup shows, since the popup points at that face; every
                                // other confirmed face shows its tag.
                                if (mFaceIndexShowContact == i) {
                                    if (mContactPopupVisible) {
                                        fi.setPopupVisible(false);
                                    } else {
                                        fi.setPopupVisible(true);
                                    }
                                } else {
                                    fi.setPopupVisible(true);
                                }
                            }
                            if (null != mFaceInfos) {
                                mFaceInfos.add(fi);
                            }
                        }
                    }
                    // Stays null when no face is Recommended, so loadCandidates starts no worker.
                    int[] unNamedIds = null;
                    if (mUnnamedFaceIds != null
                            && !mUnnamedFaceIds.isEmpty()) {
                        unNamedIds = new int[mUnnamedFaceIds.size()];
                        for (int i = 0; i < unNamedIds.length; i++) {
                            unNamedIds[i] = mUnnamedFaceIds.get(i);
                        }
                    }
                    loadCandidates(unNamedIds);
                    // During buddy share the contact list is rebuilt from the new faces, which
                    // also shows the share dialog.
                    if (mIsBuddyPhotoSharing) {
                        loadContactDataList();
                    }
                } else {
                    // No faces: during a buddy share started by a scan notification, the no-face
                    // message appears when the file still exists, and the notification flag is
                    // cleared either way.
                    if (isScanNotify && mIsBuddyPhotoSharing) {
                        String filePath = item.getFilePath();
                        if (filePath != null) {
                            File file = new File(filePath);
                            if (file.exists()) {
                                mMessageDialog.show(R.string.buddy_no_face_dectected, isFromCamera);
                            }
                        }
                        isScanNotify = false;
                    }
                }
            }
        }
    }

    /**
     * Releases one query in the current loadCandidates worker. With no thread waiting, the permit
     * is kept for that worker's next query.
     */
    public void lockNotify() {
        if (mLock != null) {
            synchronized (mLock) {
                mCandidatePermits++;
                mLock.notifyAll();
            }
        }
    }

    /**
     * Queries similar persons for each unnamed face on a worker thread, one face per wakeup. The
     * thread holds mLock and waits for a permit before every query, and wait() releases the lock.
     * So each face proceeds only after a permit: the one given below, or a later lockNotify()
     * call. A newer call ends older workers. Each cursor is closed without being read. A null or
     * empty faceIds starts no thread.
     */
    private void loadCandidates(final int[] faceIds) {
        if (faceIds != null) {
            int cnt = faceIds.length;
            if (cnt > 0) {
                final int generation;
                synchronized (mLock) {
                    // A new generation makes older workers stop at their next check, and the
                    // permit count restarts at zero so permits left from the old worker cannot
                    // start queries in the new one.
                    generation = ++mCandidateGeneration;
                    mCandidatePermits = 0;
                    mLock.notifyAll();
                }
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        synchronized (mLock) {
                            ContentResolver cr = mContext
                                    .getContentResolver();
                            if (cr != null) {
                                for (int id : faceIds) {
                                    Cursor cursor = null;
                                    try {
                                        // The loop guards against spurious wakeups; it exits only
                                        // when a permit exists or this worker has been replaced.
                                        while (mCandidatePermits == 0
                                                && generation == mCandidateGeneration) {
                                            mLock.wait();
                                        }
                                        if (generation != mCandidateGeneration) {
                                            return;
                                        }
                                        mCandidatePermits--;
                                        final Uri uri = ContentUris
                                                .withAppendedId(
                                                        Columns.GET_SIMILAR_PERSONS_URI,
                                                        id);
                                        cursor = cr.query(uri, null,
                                                null, null, null);
                                    } catch (Exception e) {
                                        // skip this face
                                    } finally {
                                        Utils.closeSilently(cursor);
                                    }
                                }
                            }
                        }
                    }
                };
                thread.start();

                // The first query is released by a permit, so it is kept even if the worker has
                // not reached wait() yet. The caller sleeps briefly before releasing it.
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                synchronized (mLock) {
                    // A permit is added only if no newer call has replaced this one, so a late
                    // caller cannot give the newer worker an extra query.
                    if (generation == mCandidateGeneration) {
                        mCandidatePermits++;
                    }
                    mLock.notifyAll();
                }
            }
        }
    }

    /**
     * Switching to an item whose path object differs from the current one closes open dialogs. A
     * non-LocalImage item clears all face state and stops; otherwise the item and its width are
     * stored, the selection is reset unless resuming, and faces are reloaded.
     */
    public void setPhoto(MediaItem item, boolean isNotify) {
        if (null != item) {
            if (mCurMediaItem != null
                    && mCurMediaItem.getPath() != item.getPath()) {
                dismissDialogs();
            }
            isScanNotify = isNotify;
            synchronized (this) {
                if (!(item instanceof LocalImage)) {
                    mCurMediaItem = null;
                    mFaces = null;
                    if (null != mFaceInfos) {
                        mFaceInfos.clear();
                    }
                    if (null != mUnnamedFaceIds) {
                        mUnnamedFaceIds.clear();
                    }
                    return;
                }
            }
            mCurMediaItem = item;
            mMediaWidth = ((LocalImage)mCurMediaItem).getArcWidth();
            // The first setPhoto after resume keeps the selected face and popup; isResume is
            // cleared so later calls reset again.
            if (!isResume) {
                mFaceIndexShowContact = -1;
                hideContactPopupView();
            } else {
                isResume = false;
            }
            updateFaceData(mCurMediaItem);
            invalidate();
        }
    }

    /**
     * The ratio is media pixels per screen pixel. Example: media width 2000 shown 1000 wide at
     * (40, 100) gives ratio 2, and face (400, 200, 600, 500) maps to (240, 200, 340, 350).
     */
    private Rect getFaceRectOnScreen(Rect rtOnMedia, RectF imageBounds) {
        Rect faceRT = new Rect();
        float ratio = mMediaWidth / imageBounds.width();

        faceRT.left = (int)(imageBounds.left + rtOnMedia.left / ratio);
        faceRT.top = (int)(imageBounds.top + rtOnMedia.top / ratio);
        faceRT.right = (int)(faceRT.left + rtOnMedia.width() / ratio);
        faceRT.bottom = (int)(faceRT.top + rtOnMedia.height() / ratio);
        return faceRT;
    }

    /**
     * Draws one popup row: an optional divider along its top, the pressed highlight, the text at
     * the left inset and centred vertically, then the focus frame. Returns the row rectangle used
     * for taps; a null texture returns an empty Rect, which contains no point.
     */
    private Rect drawPopupItem(GLCanvas canvas, int left, int top,
            StringTexture strTex, boolean darwDivide, boolean isPressed, boolean hasFocus, int position) {
        Rect itemRect = new Rect();
        if (null == strTex) {
            return itemRect;
        }
        GLPaint paint = new GLPaint();
        paint.setColor(COLOR_FACE_POPUP_ITEM_LINE);
        int divideLineThickness = mRes.getDimensionPixelSize(R.dimen.popup_menu_divide_line_thickness);
        paint.setLineWidth(divideLineThickness);

        int divideLeftMargin = mRes.getDimensionPixelSize(R.dimen.popup_menu_divide_line_left_margin);
        int divideRightMargin = mRes.getDimensionPixelSize(R.dimen.popup_menu_divide_line_right_margin);
        if (darwDivide) {
            canvas.drawLine(left + divideLeftMargin, top, left + FACE_POPUP_MENU_WIDTH - divideRightMargin, top, paint);
        }
        // Records the widest text drawn so far in any popup row.
        mMaxPopItemWidth = Math.max(mMaxPopItemWidth, strTex.mWidth);

        int itemLeftMargin = mRes.getDimensionPixelSize(R.dimen.popup_menu_item_left_margin);
        int itemRightMargin = mRes.getDimensionPixelSize(R.dimen.popup_menu_item_right_margin);
        // The pressed highlight for the top row and for middle rows is 1 dp taller than the row,
        // the bottom row gets the exact height, and a single-row menu is shortened by a resource
        // offset.
        if (isPressed) {
            if (position == MENU_FIRST_ITEM) {
                mPressedItem.draw(canvas, left + itemLeftMargin, top, FACE_POPUP_MENU_WIDTH - itemRightMargin,
                        HEIGHT_FACE_POPUP_ITEM_TEXT + GalleryUtils.dpToPixel(1));
            } else if (position == MENU_LAST_ITEM) {
                mPressedItem.draw(canvas, left + itemLeftMargin, top, FACE_POPUP_MENU_WIDTH
                        - itemRightMargin, HEIGHT_FACE_POPUP_ITEM_TEXT);
            } else if (position == 0) {
        		int offY = mRes.getDimensionPixelSize(R.dimen.popup_menu_item_pressed_focus_off_y);
                mPressedItem.draw(canvas, left + itemLeftMargin, top, FACE_POPUP_MENU_WIDTH
                        - itemRightMargin, HEIGHT_FACE_POPUP_ITEM_TEXT - offY);
            } else {
                mPressedItem.draw(canvas, left + itemLeftMargin, top, FACE_POPUP_MENU_WIDTH
                        - itemRightMargin, HEIGHT_FACE_POPUP_ITEM_TEXT + GalleryUtils.dpToPixel(1));
            }
        }
        Rect itemBounds = new Rect(left, top, left + FACE_POPUP_MENU_WIDTH,
                top + HEIGHT_FACE_POPUP_ITEM_TEXT);
        
        int fixOffY = mRes.getDimensionPixelSize(R.dimen.popup_menu_str_off_y);
        
        // Text is centred in the row below the divider. Example: row height 60, text height 30,
        // divider 1 and offset 0 put the text 16 px below the row top.
        int strTop = top + divideLineThickness + (HEIGHT_FACE_POPUP_ITEM_TEXT - strTex.mHeight)/2 + fixOffY;
        int i = left + FACE_POPUP_MENU_WIDTH - strTex.mWidth - LEFT_ALIGN_FACE_POPUP_ITEM_TEXT;
        strTex.draw(canvas, left + LEFT_ALIGN_FACE_POPUP_ITEM_TEXT, strTop);
        if (hasFocus) {
        	mFocusItem.draw(canvas, left, top , FACE_POPUP_MENU_WIDTH, HEIGHT_FACE_POPUP_ITEM_TEXT);
        }

        return itemBounds;
    }

    private NinePatchTexture mPopupItem;

    private NinePatchTexture mPressedItem;

    private NinePatchTexture mFocusItem;

    private NinePatchTexture mRecommendedBox;

    private NinePatchTexture mNoRecommendBox;

    private NinePatchTexture mMainConfirmedDR;

    private NinePatchTexture mMainConfirmedDL;

    private NinePatchTexture mMainConfirmedUR;

    private NinePatchTexture mMainConfirmedUL;

    private NinePatchTexture mSubConfirmedDR;

    private NinePatchTexture mSubConfirmedDL;

    private NinePatchTexture mSubConfirmedUR;

    private NinePatchTexture mSubConfirmedUL;

    private StringTexture mAddTexture;

    private final StringTexture mMarkTexture;

    private ArrayList<FaceInfo> mFaceInfos;

    private int mResourceWidth = 0;

    private int mResourceHeight = 0;

    /**
     * Flips the tag to the left of its anchor when it would cross the right screen edge. Example:
     * x 650 and width 120 on a 720-wide screen end at 770, so LEFT is returned.
     */
    private int checkNameTagROrL(int texPX, int texWidth) {
        int pos = TAG_POSITION_RIGHT;
        if (texPX + texWidth > mScreenWidth) {
            pos = TAG_POSITION_LEFT;
        }
        return pos;
    }

    /**
     * Draws one name tag with its arrow pointing at startPt. The width grows to fit text, mark and
     * spacing but never past the screen; the drawable is picked by the LEFT and UP flags and by
     * whether the tag is main, then the tag is clamped into the image-or-screen area and above the
     * film strip. Returns the label rectangle, or null for a null text.
     */
    private Rect drawFaceTagging(GLCanvas canvas, final Point startPt,
            StringTexture strTex, final boolean main, int position, boolean hasMark) {
        if (null == strTex) {
            return null;
        }
        Rect rt = new Rect();
        int left = startPt.x;
        int top = startPt.y;
        int offY = mRes.getDimensionPixelSize(R.dimen.tag_text_top_margin);

        int markStrWidth = 0;
        if (hasMark) {
            markStrWidth = mMarkTexture.mWidth;
        }
        int resourceWidth = mResourceWidth;
        int resourceHeight = mRes.getDimensionPixelSize(R.dimen.tag_bps_height);
        int offX = mRes.getDimensionPixelSize(R.dimen.tag_space_width);
        int offYY = mRes.getDimensionPixelSize(R.dimen.tag_text_off_y);
        // Example: minimum width 100, text 90, mark 10 and spacing 12 give a tag 112 px wide.
        if (strTex.mWidth + markStrWidth + offX > resourceWidth) {
            resourceWidth = strTex.mWidth + markStrWidth + offX;
        }
        if (resourceWidth > mScreenWidth) {
            resourceWidth = mScreenWidth;
        }
        if (resourceHeight > mScreenHeight) {
            resourceHeight = mScreenHeight;
        }
        int pos = checkNameTagROrL(left, resourceWidth);
        // Left or right is decided here; an UP flag can come from the caller or from the film
        // strip test below.
        pos |= position;
        int headLeftMargin = mRes.getDimensionPixelSize(R.dimen.tag_head_left_margin);
        NinePatchTexture tx = null;
        // Tags whose centre would reach the film strip are drawn above the face instead.
        if (resourceHeight / 2 + top > mFilmStripHeight) {
            pos |= TAG_POSITION_UP;
        }
        if (pos == TAG_POSITION_RIGHT) {
            if (main) {
                tx = mMainConfirmedDR;
            } else {
                tx = mSubConfirmedDR;
            }
            left -= headLeftMargin;
        } else if (pos == TAG_POSITION_UP) {
            if (main) {
                tx = mMainConfirmedUR;
            } else {
                tx = mSubConfirmedUR;
            }
            // Upward tags move up by the drawable's height, and the text offset shrinks so the
            // text stays in the label part under the flipped arrow.
            top -= mResourceHeight;
            offY -= offYY;
            left -= headLeftMargin;
        } else if (pos == TAG_POSITION_LEFT) {
            if (main) {
                tx = mMainConfirmedDL;
            } else {
                tx = mSubConfirmedDL;
            }
            // Left-pointing tags end at the anchor, minus the head margin, instead of starting
            // there.
            left -= resourceWidth - headLeftMargin;
        } else if (pos == ( TAG_POSITION_LEFT | TAG_POSITION_UP)) {
            if (main) {
                tx = mMainConfirmedUL;
            } else {
                tx = mSubConfirmedUL;
            }
            left -= resourceWidth - headLeftMargin;
            top -= mResourceHeight;
            offY -= offYY;
        }
        // The clamp area is the union of image and screen, so on a zoomed image that extends past
        // the screen a tag can follow its face off screen; e.g. image left -200 allows left down
        // to -200.
        RectF imageBound = mPositionController.getImageBounds();
        float leftMin = Math.min(imageBound.left, 0f);
        float topMin = Math.min(imageBound.top, 0f);
        float rightMax = Math.max(imageBound.right, mScreenWidth);
        float bottomMax = Math.max(imageBound.bottom, mScreenHeight);

        if (left < leftMin) {
            left = (int)leftMin;
        } else if (left > (rightMax - resourceWidth)) {
            left = (int)rightMax - resourceWidth;
        }

        if (top < topMin) {
            top = (int)topMin;
        } else if (top > bottomMax - resourceHeight) {
            top = (int)bottomMax - resourceHeight;
        }
        // This last clamp wins over the bottom clamp above, so a tag never reaches into the film
        // strip.
        if (top + resourceHeight > mFilmStripHeight) {
            top = mFilmStripHeight - resourceHeight;
        }

        if (tx != null && strTex != null) {
            tx.draw(canvas, left, top,
                    resourceWidth, resourceHeight);
            int arrowHeight = mRes.getDimensionPixelSize(R.dimen.tag_head_height);
            // The stored rectangle starts below the arrow, so taps on the arrow area do not count
            // as tag taps.
            rt.set(left, top + arrowHeight, left + resourceWidth, top
                    + resourceHeight);
        }
        if (strTex != null) {
            // Text and mark are centred together; the mark starts right after the text, at left +
            // (W + t - m) / 2 for tag width W, text width t and mark width m.
            strTex.draw(canvas, left + (resourceWidth - strTex.mWidth - markStrWidth) / 2,
                    top + offY);
            if (hasMark) {
                mMarkTexture.draw(canvas, left + (strTex.mWidth + resourceWidth
                        - markStrWidth) / 2, top + offY);
            }
        }
        return rt;
    }

    /**
     * Draws the menu only for NoRecommend faces; other states return null. The menu is centred on
     * phones and placed beside and below the face on tablets. With a profile it has a "me" row and
     * an "add name" row, otherwise only "add name"; focus is clamped to the last row and the row
     * rectangles are returned.
     */
    private Rect[] drawPopup(GLCanvas canvas, final Point startPt, int state,
            StringTexture strTex, int index) {
        Rect[] tempRect = null;
        int focus = mFaceInfos.get(index).mPopupFocusIndex;
        switch (state) {
            case FaceState.Confirmed:
                break;
            case FaceState.Recommended:
                break;
            case FaceState.NoRecommend:
                mMaxPopItemWidth = Math.max(mMaxPopItemWidth, mAddTexture.mWidth);

                // Phones centre the menu horizontally; tablets start it at the face's right edge,
                // clamped to the screen.
                int left = (mScreenWidth - FACE_POPUP_MENU_WIDTH) / 2;
                if (mIsTablet) {
                    left = mFaceInfos.get(index).mFaceRectScreen.right;
                    if (left < 0) {
                        left = 0;
                    } else if (left + FACE_POPUP_MENU_WIDTH > mScreenWidth) {
                        left = mScreenWidth - FACE_POPUP_MENU_WIDTH;
                    }
                }
                int maxWidth = FACE_POPUP_MENU_WIDTH - LEFT_ALIGN_FACE_POPUP_ITEM_TEXT * 2;
                StringTexture meTex = StringTexture.newInstance(mContext.getString(R.string.me),
                        FACE_POPUP_TEXT_SIZE, COLOR_FACE_POPUP_ITEM_TEXT, false, maxWidth);
                StringTexture addTex = StringTexture.newInstance(mContext.getString(R.string.add_name),
                        FACE_POPUP_TEXT_SIZE, COLOR_FACE_POPUP_ITEM_TEXT, maxWidth, false);

                // The stored add-name texture is replaced each frame by the width-limited one.
                mAddTexture = addTex;
                int extraHeight = mRes.getDimensionPixelSize(R.dimen.popup_menu_space_height);
                if (mLookupKeyMe != null) {
                    int top = (mScreenHeight - HEIGHT_FACE_POPUP_ITEM_TEXT * 2) / 2;
                    int menuHeight = HEIGHT_FACE_POPUP_ITEM_TEXT * 2 + extraHeight +
                    		mRes.getDimensionPixelSize(R.dimen.popup_menu_divide_line_thickness);
                    if (mIsTablet) {
                        // Tablets start the menu two thirds down the face. Example: face from 300
                        // to 450 gives a top of 400, then it is clamped above the film strip.
                        top = mFaceInfos.get(index).mFaceRectScreen.bottom - mFaceInfos.get(index).mFaceRectScreen.height() / 3;
                        if (top < 0) {
                            top = 0;
                        } else if (top + menuHeight > mFilmStripHeight) {
                            top = mFilmStripHeight - menuHeight;
                        }
                    }
                    tempRect = new Rect[2];
                    mPopupItem.draw(canvas, left, top, FACE_POPUP_MENU_WIDTH, menuHeight);

        			// Keyboard focus past the second row is pulled back to it and written back to
        			// the face info.
        			if (focus > 1) {
        				mFaceInfos.get(index).mPopupFocusIndex = 1;
        				focus = 1;
        			}

        			top += mRes.getDimensionPixelSize(R.dimen.popup_menu_top_margin);
                    tempRect[0] = drawPopupItem(canvas, left, top, meTex, false, mPressedItemIndex == 0, (focus == 0), MENU_FIRST_ITEM);
                    top += HEIGHT_FACE_POPUP_ITEM_TEXT + mRes.getDimensionPixelSize(R.dimen.popup_menu_divide_line_thickness);
                    tempRect[1] = drawPopupItem(canvas, left, top, addTex, true, mPressedItemIndex == 1, (focus == 1), MENU_LAST_ITEM);
                } else {
                    int top = (mScreenHeight - HEIGHT_FACE_POPUP_ITEM_TEXT) / 2;
                    int menuHeight = HEIGHT_FACE_POPUP_ITEM_TEXT + extraHeight;
                    if (mIsTablet) {
                        top = mFaceInfos.get(index).mFaceRectScreen.bottom - mFaceInfos.get(index).mFaceRectScreen.height() / 3;
                        if (top < 0) {
                            top = 0;
                        } else if (top + menuHeight > mFilmStripHeight) {
                            top = mFilmStripHeight - menuHeight;
                        }
                    }
                    tempRect = new Rect[1];
                    mPopupItem.draw(canvas, left, top, FACE_POPUP_MENU_WIDTH, menuHeight);
                    // With a single row, any focus above 0 is clamped to 0.
                    if (focus > 0) {
                    	mFaceInfos.get(index).mPopupFocusIndex = 0;
                    	focus = 0;
                    }
        			top += mRes.getDimensionPixelSize(R.dimen.popup_menu_top_margin);
                    tempRect[0] = drawPopupItem(canvas, left, top, addTex, false, mPressedItemIndex == 0, (focus == 0), 0);
                }
                break;
            default:
                break;
        }
        return tempRect;
    }

    private int mScreenWidth;

    private int mScreenHeight;

    /**
     * Recomputes every face's screen rectangle after pans or zooms. An empty mFaceInfos skips the
     * work; an index past the end of mFaceInfos is caught below and ends the loop early.
     */
    private synchronized void updateFaceRectList() {
        int count = 0;
        if (null != mFaces) {
            count = mFaces.length;
            if (count > 0) {
                if (mFaceInfos.isEmpty()) {
                    return;
                }
                try {
                    for (int i = 0; i < count; i++) {
                        final FaceInfo faceInfo = mFaceInfos.get(i);
                        final Face face = mFaces[i];
                        if (faceInfo != null && face != null) {
                            faceInfo.mFaceRectScreen = getFaceRectOnScreen(face.getFaceRect(),
                                    mImageBounds);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Returns the part after the slash of the face's person name; any name containing "profile/"
     * is first replaced by the localized word for me. Example: "abc/Ann" gives "Ann". A name
     * without a slash is returned as it is, and no person gives null.
     */
    private String getPersonName(int index) {
        int personID = Integer.parseInt(mFaces[index].getPersonId());
        String name = PersonList.getName(mContext, personID);
        if (name != null && name.contains("profile/")) {
            name = "profile/" + mActivity.getResources().getString(R.string.me);
        }
        if (name != null && name.contains("/")) {
            name = GalleryUtils.split(name)[1];
        }
        return name;
    }

    private StringTexture getNameTexture(int index) {
        StringTexture strTex = null;
        String name = getPersonName(index);
        if (name != null) {
            int color = COLOR_FACE_TAGGING_CONFIRMED_NAME;
            strTex = StringTexture.newInstanceWithAutoFadeOut(name,
                    FACE_TAG_NAME_TEXT_SIZE,
                    color, true, BASE_CHARACTER, MAX_NAME_TEXT_LENGTH
            );

        }
        return strTex;
    }

    /**
     * Decides whether the face belongs to the album being viewed. With a slash in the album key,
     * the part after the slash is compared with the face's group id; otherwise the whole key is
     * compared with the recommended id. Example: key "12/3" and group id 3 give true. Untagged
     * albums never match, and in group cluster mode My_Contacts albums always match while other
     * albums ask the application.
     */
    private boolean checkTagMain(int index) {
        String key = String.valueOf(mFaces[index].getGroupId());
        String curMediaSetKey = mCurMediaSetKey;

        if (mCurMediaSetKey != null && mCurMediaSetKey.contains("/")) {
            curMediaSetKey = GalleryUtils.split(mCurMediaSetKey)[1];
        } else {
            key = String.valueOf(mFaces[index].getRecommendedId());
        }
        boolean main = false;
        if (null != curMediaSetKey
                && !mCurMediaSetName.contains(GalleryUtils
                        .getString(mContext, R.string.untagged))) {
            main = curMediaSetKey.equals(key);
        }
        if (mActivity.getGalleryApplication().checkInGroupCluster()) {
            if (mCurMediaSetName.contains(GalleryUtils
                    .getString(mContext, R.string.My_Contacts))) {
                main = true;
            } else if (mCurMediaSetName.contains(GalleryUtils
                    .getString(mContext, R.string.untagged))) {
                main = false;
            } else {
                int personId = Integer.parseInt(mFaces[index].getPersonId());
                main = mActivity.getGalleryApplication()
                        .checkFaceInCurrentGroup(personId, curMediaSetKey);
            }
        }
        return main;
    }

    /**
     * Runs in passes: map faces and draw boxes, resolve an overlap between two tags, draw the
     * ordinary tags, draw main tags on top, then draw the menus and post the contact popup
     * position. Synchronized with updateFaceData, so the face arrays cannot be swapped in the
     * middle of a frame.
     */
    @Override
    public synchronized void render(GLCanvas canvas) {
        // With tags off, nothing is drawn and super.render is skipped as well.
        if (!mFaceTagToggle)
            return;
        final GLPaint glPaint = new GLPaint();
        glPaint.setColor(COLOR_FACE_OUTLINE_CONFIRMED);
        glPaint.setLineWidth(OUTLINE_WIDTH);
        if (null != mFaces) {
            int count = mFaces.length;
            if (count > 0) {
                mImageBounds = mPositionController.getImageBounds();
                updateFaceRectList();
                if (mFaceInfos == null || mFaceInfos.isEmpty()) {
                    return;
                }
                for (int i = 0; i < count; i++) {
                    final Rect rtScreen = mFaceInfos.get(i).mFaceRectScreen;
                    // A face is skipped only when all four edges are negative.
                    if (rtScreen.left >= 0 || rtScreen.right >= 0
                            || rtScreen.top >= 0 || rtScreen.bottom >= 0) {
                        if (!mContactPopupVisible) {
                            mFaceInfos.get(i).mTagPosition = TAG_POSITION_DOWN;
                        }
                        
                        final int state = mFaceInfos.get(i).mFaceState;
                        float x = rtScreen.left;
                        float y = rtScreen.top;
                        float w = rtScreen.width();
                        float h = rtScreen.height();

                        WindowManager wm = (WindowManager) mContext
                                .getSystemService(Context.WINDOW_SERVICE);
                        Display display = wm.getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        int screenWidth = size.x;
                        int screenHeight = size.y;

                        // Boxes are scaled by mScale around the screen centre. Example: x 100,
                        // scale 0.9 and screen width 720 give 90 + 36 = 126.
                        float targetX = x * mScale + screenWidth
                                * (1 - mScale) / 2f;
                        float targetY = y * mScale + screenHeight
                                * (1 - mScale) / 2f;

                        switch (state) {
                            case FaceState.Confirmed:
                                break;
                            case FaceState.Recommended:
                                mRecommendedBox.draw(canvas, (int) targetX,
                                        (int) targetY, (int) (w * mScale),
                                        (int) (h * mScale));
                                break;
                            case FaceState.NoRecommend:
                                if (mFaces[i].getFaceId() != mDelFaceId) {
                                    mNoRecommendBox.draw(canvas,
                                            (int) (targetX),
                                            (int) targetY,
                                            (int) (w * mScale),
                                            (int) (h * mScale)
                                    );
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                // The overlap check runs only for photos with exactly two faces, both Confirmed
                // and both with names.
                if (count == 2) {
                    final FaceInfo face_1 = mFaceInfos.get(0);
                    final FaceInfo face_2 = mFaceInfos.get(1);
                    final int state1 = face_1.mFaceState;
                    final int state2 = face_2.mFaceState;
                    if (face_1.mNameTexture == null) {
                        face_1.mNameTexture = getNameTexture(0);
                    }
                    if (face_2.mNameTexture == null) {
                        face_2.mNameTexture = getNameTexture(1);
                    }
                    if (state1 == FaceState.Confirmed
                            && state2 == FaceState.Confirmed
                            && face_1.mNameTexture != null
                            && face_2.mNameTexture != null) {
                        int size1 = face_1.mNameTexture.mWidth;
                        int size2 = face_2.mNameTexture.mWidth;
                        Point position1 = checkAvaivablePositionForPopup(face_1.mFaceRectScreen,
                        		face_1.mFaceState, face_1.mTagPosition);
                        Point position2 = checkAvaivablePositionForPopup(face_2.mFaceRectScreen,
                        		face_2.mFaceState, face_2.mTagPosition);
                        // The tags overlap when the left one's text runs past the other's start
                        // and their rows cross vertically; the second face's tag then goes above
                        // its face if there is room above the first face's top.
                        if (position1.x < position2.x) {
                            if (position1.x + size1 > position2.x) {
                                if (((position1.y >= position2.y) && (position1.y
                                        + face_1.mNameTexture.mHeight > position2.y))
                                        || ((position1.y < position2.y) && (position2.y
                                                + face_2.mNameTexture.mHeight > position1.y))) {
                                    if (canShowInUpMode(face_1.mFaceRectScreen.top)) {
                                        mFaceInfos.get(1).mTagPosition = TAG_POSITION_UP;
                                    }
                                }
                            }
                        } else if (position1.x > position2.x) {
                            if (position2.x + size2 > position1.x) {
                                if (((position1.y >= position2.y) && (position1.y
                                        + face_1.mNameTexture.mHeight > position2.y))
                                        || ((position1.y < position2.y) && (position2.y
                                                + face_2.mNameTexture.mHeight > position1.y))) {
                                    if (canShowInUpMode(face_1.mFaceRectScreen.top)) {
                                        mFaceInfos.get(1).mTagPosition = TAG_POSITION_UP;
                                    }
                                }
                            }
                        }
                    }
                }
                // Cleared every frame because the main tags are collected again below.
                if (null != mFocusFaceTag) {
                    mFocusFaceTag.clear();
                }
                for (int i = 0; i < count; i++) {
                    final Rect rtScreen = mFaceInfos.get(i).mFaceRectScreen;
                    final int state = mFaceInfos.get(i).mFaceState;
                    if (mFaceInfos.get(i).mPopupVis && mFaces[i].getFaceId() != mDelFaceId) {
                        switch (state) {
                            case FaceState.Confirmed:
                                // Main tags are deferred to the next pass so they are drawn over
                                // the ordinary ones.
                                if (checkTagMain(i) && mFocusFaceTag != null) {
                                    mFocusFaceTag.add(i);
                                } else {
                                    if (mFaceInfos.get(i).mNameTexture == null) {
                                        mFaceInfos.get(i).mNameTexture = getNameTexture(i);
                                    }
                                    mFaceInfos.get(i).mPopupTagRect = drawFaceTagging(
                                            canvas,
                                            checkAvaivablePositionForPopup(rtScreen, state,
                                            		mFaceInfos.get(i).mTagPosition),
                                            mFaceInfos.get(i).mNameTexture,
                                            false, mFaceInfos.get(i).mTagPosition, false
                                    );
                                }
                                break;
                            case FaceState.Recommended:
                                break;
                            case FaceState.NoRecommend:
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (state) {
                            case FaceState.Confirmed:
                                break;
                            case FaceState.Recommended:
                                // A Recommended face whose menu is closed shows the suggested
                                // person's name with a question mark; the name is looked up once
                                // and cached in mName.
                                if (mFaceInfos.get(i).mName == null) {
                                    mFaceInfos.get(i).mName = PersonList.getName(mContext,
                                            mFaces[i].getRecommendedId());
                                }
                                String name = mFaceInfos.get(i).mName;
                                StringTexture strTex = null;
                                if (name != null) {
                                    int color = COLOR_FACE_TAGGING_CONFIRMED_NAME;
                                    if (name.contains("/")) {
                                        name = GalleryUtils.split(name)[1];
                                        // The owner's name splits to "Me" and is shown in the
                                        // device language.
                                        if (name.equals("Me")) {
                                            name = mActivity.getResources().getString(R.string.me);
                                        }
                                    }
                                    strTex = StringTexture.newInstanceWithAutoFadeOut(name,
                                            FACE_TAG_NAME_TEXT_SIZE, color, true, BASE_CHARACTER,
                                            MAX_NAME_TEXT_LENGTH
                                    );
                                }
                                mFaceInfos.get(i).mPopupTagRect = drawFaceTagging(canvas,
                                        checkAvaivablePositionForPopup(rtScreen, 
                                        		FaceState.Confirmed, mFaceInfos.get(i).mTagPosition
                                       ),
                                        strTex, false, mFaceInfos.get(i).mTagPosition, true);
                                break;
                            case FaceState.NoRecommend:
                                break;
                            default:
                                break;
                        }
                    }
                }
                
                if(null != mFocusFaceTag && !mFocusFaceTag.isEmpty()){
                	for (int i = 0; i < mFocusFaceTag.size(); i++) {
                		int index = mFocusFaceTag.get(i);
                		final Rect rtScreen = mFaceInfos.get(index).mFaceRectScreen;
                		final int state = mFaceInfos.get(index).mFaceState;
                		if (mFaceInfos.get(index).mPopupVis && mFaces[index].getFaceId() != mDelFaceId) {
                			switch (state) {
                			case FaceState.Confirmed:
                				if (mFaceInfos.get(index).mNameTexture == null) {
                					mFaceInfos.get(index).mNameTexture = getNameTexture(index);
                				}
                				mFaceInfos.get(index).mPopupTagRect = drawFaceTagging(canvas,
                						checkAvaivablePositionForPopup(rtScreen, state, mFaceInfos.get(index).mTagPosition),
                						mFaceInfos.get(index).mNameTexture,
                                        true, mFaceInfos.get(index).mTagPosition, false);
                				// A main tag whose person has no name ends up with no texture, so
                				// its face is treated as NoRecommend until the next reload.
                				if (mFaceInfos.get(index).mNameTexture == null) {
                					mFaceInfos.get(index).mFaceState = FaceState.NoRecommend;
                				}
                				break;
                			case FaceState.Recommended:
                				break;
                			case FaceState.NoRecommend:
                				break;
                			default:
                				break;
                			}
                		} 
                	}
                }

                for (int i = 0; i < count; i++) {
                    final Rect rtScreen = mFaceInfos.get(i).mFaceRectScreen;
                    final int state = mFaceInfos.get(i).mFaceState;
                    if (mFaceInfos.get(i).mPopupVis && mFaces[i].getFaceId() != mDelFaceId) {
                        switch (state) {
                            case FaceState.Confirmed:
                                break;
                            case FaceState.Recommended:
                                if (mFaceInfos.get(i).mUnnamedCandidates != null
                                        && mFaceInfos.get(i).mUnnamedCandidates.length > 0) {
                                    mFaceInfos.get(i).mPopupItemsRect = drawCandidatesList(
                                            canvas,
                                            checkAvaivablePositionForPopup(rtScreen, state, mFaceInfos.get(i).mTagPosition),
                                            i
                                    );
                                }
                                break;
                            case FaceState.NoRecommend:
                                mFaceInfos.get(i).mPopupItemsRect = drawPopup(
                                        canvas,
                                        checkAvaivablePositionForPopup(rtScreen, state, mFaceInfos.get(i).mTagPosition),
                                        state, null, i
                                );
                                break;
                            default:
                                break;
                        }
                    }
                    // For the selected confirmed face, the popup position is worked out and posted
                    // to the handler every frame, so the popup follows pans and zooms.
                    if (mContactPopup != null && state == FaceState.Confirmed) {
                        if (i == mFaceIndexShowContact) {
                            Bundle data = new Bundle();
                            Point[] pt = fitPopupOnScreen(rtScreen);
                            if (pt != null) {
                                int[] pos = new int[2];
                                pos[0] = pt[0].x;
                                pos[1] = pt[0].y;
                                int[] headPos = new int[2];
                                headPos[0] = pt[1].x;
                                headPos[1] = pt[1].y;
                                data.putIntArray(KEY_CONTACT_POPUP_POS, pos);
                                data.putIntArray(KEY_CONTACT_POPUP_HEAD_POS, headPos);
                                data.putBoolean(KEY_SHOW_CONTACT_POPUP, mContactPopupVisible);
                                Message msg = mHandler.obtainMessage();
                                msg.what = RELAYOUT_CONTACT_POPUP_MSG;
                                msg.setData(data);
                                mHandler.sendMessage(msg);
                            }
                        }
                    }
                }

            }
        }
        super.render(canvas);
    }

    public void onGenericMotionEnter(MotionEvent event) {
        if (!mFaceTagToggle) {
            return;
        }

        if (mFaces == null || mFaces.length == 0) {
            return;
        }

        if (mFaceInfos == null) {
            return;
        }

        if (mFaceInfos.isEmpty()) {
            return;
        }
        
        // if contact popup is visible, shut down
        if (mContactPopupVisible) {
            return;
        }

        if (getVisibility() == GLView.INVISIBLE) {
            return;
        }

        
        int ex = (int) event.getX(); 
        int ey = (int) event.getY(); 

        int faceCnt = mFaceInfos.size();
        int nearerFaceIndex = -1;
        int faceIndex = -1;

        if (mNameMenuPopupVisible) {
            // if one popup up menu showed
            for (int i = 0; i < faceCnt; i++) {

                FaceInfo faceInfo = mFaceInfos.get(i);
                if (faceInfo.mPopupItemsRect == null || !faceInfo.mPopupVis) {
                    continue;
                }

                int index = checkPopupItemClickedIndex(faceInfo.mPopupItemsRect, ex, ey);

                if (index != -1) // click any item
                {
                    int faceState = faceInfo.mFaceState;
                    String name = null;
                    if (faceState == FaceState.Recommended) {
                         int[] ids = faceInfo.mUnnamedCandidates;
                         if (ids != null && index < ids.length) {  //click unnamed candidates
                             name = getListItemName(ids, index);
                         } else {  // click "add name" or "remove tag"
                             int idx = index - (ids == null ? 0 : ids.length);
                             switch (idx) {
                                 default:
                                     break;
                             }
                         }
                     }
                }
            }
        } else {
            // get the top layer name tag first.
            faceIndex = checkTopFaceTagClicked(ex, ey);
            if (faceIndex < 0) {
                double nearestDistance = 720;
                for (int i = 0; i < faceCnt; i++) {
                    if (mFaceInfos.get(i).mFaceRectScreen.contains(ex, ey)) {
                        double distance = calculateDistance(mFaceInfos.get(i).mFaceRectScreen, ex, ey);
                        if (nearestDistance > distance) {
                            nearestDistance = distance;
                            nearerFaceIndex = i;
                        }
                    }
                }
                if (nearerFaceIndex != -1) { // face clicked
                    final int state = mFaceInfos.get(nearerFaceIndex).mFaceState;
                    switch (state) {
                        case FaceState.Confirmed:
                            break;
                        case FaceState.Recommended:
                            break;
                        case FaceState.NoRecommend:
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // click name tag
                final int state = mFaceInfos.get(faceIndex).mFaceState;
                switch (state) {
                    case FaceState.Confirmed:
                        break;
                    case FaceState.Recommended:
                        break;
                    case FaceState.NoRecommend:
                        break;
                    default:
                        break;
                }
            }
        }
        return;
    }

    /**
     * Name for a candidate row. Row 0 is the owner when a profile exists, matching the order
     * setUnnamedCandidates produces; other rows use the display part of the person name. An index
     * out of range gives null.
     */
    private String getListItemName(int[] ids, int listIndex) {
        String itemName = null;
        int cnt = ids.length;
        if (cnt > 0 && listIndex >= 0 && listIndex < cnt) {
            if (mLookupKeyMe != null 
                    && listIndex == 0) {
                itemName =mActivity.getResources().getString(R.string.me);
            }
            else {
                String name = PersonList.getName(mContext, ids[listIndex]);
                itemName = GalleryUtils.splitDisplayName(name);
            }
        }
        return itemName;
    }

    /**
     * Moves keyboard focus in the first open menu. Only the lower bound is kept here; the next
     * draw clamps focus to the last row. Returns false when no menu is open.
     */
    public boolean movePopupFocus(boolean toNext) {
    	boolean result = true;
    	int faceIndex = getPopupFaceIndex();
    	if (faceIndex >= 0) {
    		FaceInfo face = mFaceInfos.get(faceIndex);
    		face.mPopupFocusIndex += (toNext ? 1 : -1);
    		if (face.mPopupFocusIndex < 0) {
    			face.mPopupFocusIndex = 0;
    		}
    		invalidate();
    	} else {
    		result = false;
    	}
    	return result;
    }
    
    /**
     * Activates the focused row as if it were tapped; returns false when nothing has focus.
     */
    public boolean clickPopupFocus() {
    	int faceIndex = getPopupFaceIndex();
    	if (faceIndex >= 0) {
    		int focus = mFaceInfos.get(faceIndex).mPopupFocusIndex;
    		if (focus >= 0) {
    			return clickPopupItem(faceIndex, focus);
    		}
    	}
    	return false;
    }

    /**
     * First face, by index, whose name menu is open.
     */
    private int getPopupFaceIndex() {
        for (int i = 0, n = mFaceInfos.size(); i < n; ++i) {
            FaceInfo face = mFaceInfos.get(i);
            if ((face.mPopupVis) 
            		&& mFaces[i].getFaceId() != mDelFaceId
                	&& (face.mFaceState == FaceState.Recommended || face.mFaceState == FaceState.NoRecommend)) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Draws the candidate menu: one row per named candidate, then "add name" and "remove tag".
     * Example: three candidates give five rows, with rectangles 0 to 2 for the candidates, 3 for
     * add and 4 for remove, which matches the itemIndex - candidatesCnt switch in clickPopupItem.
     */
    private Rect[] drawCandidatesList(GLCanvas canvas, Point pt, int index) {
        if (index < 0 || index > mFaces.length) {
            return null;
        }

        Rect[] tempRect = null;
        int count = 0;
        int itemCnt = 0;
        int divideThickness = mRes.getDimensionPixelSize(R.dimen.popup_menu_divide_line_thickness);
        if (mFaceInfos.get(index).mUnnamedCandidates != null) {
            itemCnt += mFaceInfos.get(index).mUnnamedCandidates.length;
        }

        itemCnt++; // add
        itemCnt++; // remove

        tempRect = new Rect[itemCnt];
        int left = (mScreenWidth - FACE_POPUP_MENU_WIDTH) / 2;
        // Phones centre the menu vertically by the row count; tablets place it beside the face
        // below.
        int top = (mScreenHeight - HEIGHT_FACE_POPUP_ITEM_TEXT * itemCnt) / 2;
        int focus = mFaceInfos.get(index).mPopupFocusIndex;
        int maxWidth = FACE_POPUP_MENU_WIDTH - LEFT_ALIGN_FACE_POPUP_ITEM_TEXT * 2;
        if (mFaceInfos.get(index).mUnnamedCandidates != null) {
            int[] ids = mFaceInfos.get(index).mUnnamedCandidates;
            int cnt = ids.length;
            if (cnt > 0) {
                int recommendedId = mFaces[index].getRecommendedId();
                ArrayList<StringTexture> strTextures = new ArrayList<StringTexture>();
                // Width tracking restarts from the add-name text for every candidate menu.
                mMaxPopItemWidth = mAddTexture.mWidth;
                for (int i = 0; i < ids.length; i++) {
                    String dsn = null;
                    if (mLookupKeyMe != null && i == 0) {
                        dsn = mActivity.getResources()
                                .getString(R.string.me);
                    } else {
                        final String name = PersonList.getName(
                                mContext, ids[i]);
                        dsn = GalleryUtils.splitDisplayName(name);
                    }
                    int color = COLOR_FACE_POPUP_ITEM_TEXT;
                    // The recommended person's row is drawn in the highlight colour.
                    if (recommendedId == ids[i]) {
                        color = COLOR_FACE_POPUP_ITEM_TEXT_RECOMMEND;
                    }
                    if (dsn != null) {
                        StringTexture strTex = StringTexture.newInstance(dsn,
                                FACE_POPUP_TEXT_SIZE,
                                color, maxWidth, false
                        );
                        mMaxPopItemWidth = Math.max(strTex.mWidth, mMaxPopItemWidth);
                        strTextures.add(strTex);
                    }
                }
                int extraHeight = mRes.getDimensionPixelSize(R.dimen.popup_menu_space_height);
                int menuHeight = HEIGHT_FACE_POPUP_ITEM_TEXT * itemCnt + (itemCnt -1) * divideThickness + extraHeight;
                if (mIsTablet) {
                    left = mFaceInfos.get(index).mFaceRectScreen.right;
                    top = mFaceInfos.get(index).mFaceRectScreen.bottom - mFaceInfos.get(index).mFaceRectScreen.height() / 3;
                    if (left < 0) {
                        left = 0;
                    } else if (left + FACE_POPUP_MENU_WIDTH > mScreenWidth) {
                        left = mScreenWidth - FACE_POPUP_MENU_WIDTH;
                    }
                    if (top < 0) {
                        top = 0;
                    } else if (top + menuHeight > mFilmStripHeight) {
                        top = mFilmStripHeight - menuHeight;
                    }
                }
                mPopupItem.draw(canvas, left, top, FACE_POPUP_MENU_WIDTH, menuHeight);
                top += mRes.getDimensionPixelSize(R.dimen.popup_menu_top_margin);
                for (StringTexture strTex : strTextures) {
                    count++;
                    tempRect[count - 1] = drawPopupItem(
                            canvas, left, top, strTex, 
                            (count - 1) != 0, mPressedItemIndex == count - 1, focus == count - 1, (count -1) == 0 ? MENU_FIRST_ITEM : 2
                    );
                    top += HEIGHT_FACE_POPUP_ITEM_TEXT + divideThickness;
                }
                if (strTextures != null) {
                    strTextures.clear();
                }
            }
        }

        // When no candidate row was drawn, the array holds just the add and remove rows.
        if (count == 0) {
            tempRect = new Rect[2];
        }
        
        // Focus past the last row is clamped to the remove row and written back.
        if (focus >= (count + 2)) {
        	focus = count + 1;
        	mFaceInfos.get(index).mPopupFocusIndex = focus;
        }

        StringTexture addTex = StringTexture.newInstance(mContext.getString(R.string.add_name),
                FACE_POPUP_TEXT_SIZE, COLOR_FACE_POPUP_ITEM_TEXT, maxWidth, false);
        StringTexture removeTex = StringTexture.newInstance(mContext.getString(R.string.remove_tag),
                FACE_POPUP_TEXT_SIZE, COLOR_FACE_POPUP_ITEM_TEXT, maxWidth, false);
        tempRect[count] = drawPopupItem(canvas, left, top, addTex, count != 0, (count == mPressedItemIndex), (count == focus), count == 0 ? MENU_FIRST_ITEM : 2);
        count++;
        top += HEIGHT_FACE_POPUP_ITEM_TEXT + divideThickness;
        tempRect[count] = drawPopupItem(canvas, left, top, removeTex, true, (count == mPressedItemIndex), (count == focus), MENU_LAST_ITEM);
        // The add and remove textures are made for this frame only and released once drawn.
        addTex.recycle();
        removeTex.recycle();
        return tempRect;
    }
    
    /**
     * Returns the popup's top-left corner and its head anchor. The popup sits below the face,
     * starts centred on the screen and shifts so the head fits inside it. Example: screen 720,
     * popup 600 and head 40 start at 60; a face centred at 650 moves it to 110, so it spans 110 to
     * 710.
     */
    private Point[] fitPopupOnScreen(Rect faceRectOnScreen) {
        Point pt = new Point();
        Point ptHead = new Point();
        Point[] pts = new Point[]{ pt, ptHead };

        int d_w = mScreenWidth;
        int popup_w = mRes.getDimensionPixelSize(R.dimen.sns_width);
        final int popup_h;
        if (mContactPopup.withSNS()) {
            popup_h = mRes.getDimensionPixelSize(R.dimen.sns_with_syn_info_height);
        } else {
            popup_h = mRes.getDimensionPixelSize(R.dimen.sns_height);
        }
        int head_w = mRes.getDimensionPixelSize(R.dimen.sns_head_width);
        int head_l = faceRectOnScreen.left + faceRectOnScreen.width() / 2;
        int t = faceRectOnScreen.bottom;

        // start from the center of the screen,
        // then shift the popup so that it still covers the head
        int l = (d_w - popup_w) / 2;
        if (l > head_l - head_w / 2) {
            l = head_l - head_w / 2;
        } else if (l + popup_w < (3 * head_w) / 2 + head_l) {
            l = head_l - popup_w + (3 * head_w) / 2;
        }

        RectF imageBound = mPositionController.getImageBounds();
 
        float leftMin = Math.min(imageBound.left, 0f);
        float topMin = Math.min(imageBound.top, 0f);
        float rightMax = Math.max(imageBound.right, mScreenWidth);
        float bottomMax = Math.max(imageBound.bottom, mScreenHeight);
        if (GalleryFeature.isTablet(mContext)) {
            // On tablets the bottom limit drops by the status bar height when the image reaches
            // that far.
            bottomMax = Math.max(imageBound.bottom - TABLET_STATUSBAR_HEIGHT , mScreenHeight);
        }
        if (l < leftMin) {
            l = (int) leftMin; // do not exceed left border
        } else if (l + popup_w > rightMax) {
            l = (int) rightMax - popup_w; // do not exceed right border
        }

        // keep the popup inside the top and bottom borders
        if (t < topMin) {
            t = (int) topMin; // at least do not exceed top border
        } else if (t + popup_h > bottomMax) {
            t = (int) bottomMax - popup_h;
        }
        // The head points at the face's horizontal centre, level with the popup top.
        ptHead.set(head_l, t);
        pt.set(l, t);

        return pts;
    }

    /**
     * Anchor for a face's tag or menu: bottom centre for Confirmed faces, or top centre when the
     * UP flag is set; bottom-left for other states whatever the flags.
     */
    private Point checkAvaivablePositionForPopup(Rect faceRectOnScreen, int state, int position) {
        Point pt = new Point();
        int x = faceRectOnScreen.left;
        int y = faceRectOnScreen.bottom;
        if ((position & TAG_POSITION_UP) ==  TAG_POSITION_UP) {
        	y = faceRectOnScreen.top;
        }
        if (state == FaceState.Confirmed) {
            pt.set(faceRectOnScreen.width() / 2 + x, y);
        } else {
            pt.set(faceRectOnScreen.left, faceRectOnScreen.bottom);
        }
        return pt;
    }

    @Override
    protected void onLayout(boolean changeSize, int left, int top, int right,
            int bottom) {
        super.onLayout(changeSize, left, top, right, bottom);
    }

    private PositionController mPositionController;

    private Context mContext;

    public void setImageBounds(RectF imageBounds) {
        mImageBounds = imageBounds;
    }

    /**
     * Turning tags off hides the view and the contact popup and drops queued relayout messages,
     * which would otherwise show the popup again.
     */
    public void setFaceTagToggle(boolean toggle) {
        if (toggle) {
            show();
        } else {
            hide();
            if (mContactPopup != null) {
                mContactPopup.show(false);
                if (mHandler.hasMessages(RELAYOUT_CONTACT_POPUP_MSG)) {
                    mHandler.removeMessages(RELAYOUT_CONTACT_POPUP_MSG);
                }
            }
        }
        mFaceTagToggle = toggle;
        invalidate();
    }

    public void show() {
        if (getVisibility() != GLView.VISIBLE) {
            startAnimation(null);
            setVisibility(GLView.VISIBLE);
        }
    }

    /**
     * The view stays visible while the contact popup is shown.
     */
    public void hide() {
        if (getVisibility() != GLView.INVISIBLE) {
            if (!mContactPopupVisible) {
                setVisibility(GLView.INVISIBLE);
            }
        }
    }

    /**
     * Set when the buddy share dialog is shown.
     */
    private boolean mIsFirstShow = false;

    /**
     * Among face rectangles containing the tap, picks the one with the nearest centre and toggles
     * its popup. Confirmed faces showing a tag are skipped unless the contact popup is open, since
     * tag taps handle them. Starting the search at 720 means a face whose centre is 720 px or more
     * from the tap is never picked.
     */
    private boolean checkFaceRect(int x, int y) {

        if (mFaceInfos == null || !mFaceTagToggle) {
            return false;

        }
        int faceCnt = mFaceInfos.size();
        int nearerFaceIndex = -1;

        if (faceCnt <= 0) {
            return false;
        }

        double nearestDistance = 720;
        for (int i = 0; i < faceCnt; i++) {
            FaceInfo face = mFaceInfos.get(i);
            if ((face.mFaceState != FaceState.Confirmed || !face.mPopupVis || mContactPopupVisible)
                    && mFaceInfos.get(i).mFaceRectScreen.contains(x, y)) {
                double distance = calculateDistance(mFaceInfos.get(i).mFaceRectScreen, x, y);
                if (nearestDistance > distance) {
                    nearestDistance = distance;
                    nearerFaceIndex = i;
                }
            }
        }
        if (nearerFaceIndex != -1) {
            boolean vis = mFaceInfos.get(nearerFaceIndex).mPopupVis;
            mFaceInfos.get(nearerFaceIndex).setPopupVisible(!vis);
            // An open contact popup is closed and its face's tag shown again before the tapped
            // face is handled.
            if (mFaceIndexShowContact != -1 && mContactPopupVisible) {
                mFaceInfos.get(mFaceIndexShowContact).setPopupVisible(true);
                mContactPopupVisible = false;
                hideContactPopupView();
            } else if (mFaceIndexShowContact != -1) {
                if (mFaceIndexShowContact != nearerFaceIndex) {
                    int state = mFaceInfos.get(mFaceIndexShowContact).mFaceState;
                    if (state != FaceState.Confirmed && mFaceInfos.get(mFaceIndexShowContact).mPopupVis) {
                        mFaceInfos.get(mFaceIndexShowContact).setPopupVisible(false);
                    }
                }
            }
            // For a Confirmed face the contact popup takes the tag's old visibility, so tapping a
            // face with a visible tag hides the tag and shows the popup.
            if (mFaceInfos.get(nearerFaceIndex).mFaceState == FaceState.Confirmed) {
                mContactPopupVisible = vis;
                if (mFaceIndexShowContact != nearerFaceIndex) {
                    mFaceIndexShowContact = nearerFaceIndex;
                }
                checkContactData(false);
            } else {
                mFaceIndexShowContact = nearerFaceIndex;
                mNameMenuPopupVisible = !vis;
            }
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * Euclidean distance from the tap to the rectangle centre. Example: offsets 30 and 40 give 50.
     */
    private double calculateDistance(Rect area, int x, int y) {
        int offX = Math.abs(x - area.centerX());
        int offY = Math.abs(y - area.centerY());
        return Math.sqrt(offX * offX + offY * offY);
    }

    /**
     * Starts the contact picker by sending START_CONTACT_PICK with the context and the pick type
     * through GalleryFacade; mContext must be a GalleryActivity.
     */
    public void assignName(StartContactPickCmd.ContactPickCmdType type) {
        final Object[] params = new Object[] {
                mContext, type
        };
        GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                "START_CONTACT_PICK",
                params
        );
    }

    /**
     * Index of the first non-null rectangle containing the point, or -1.
     */
    private int checkPopupItemClickedIndex(Rect[] popupItemRect, int x, int y) {
        int index = -1;
        for (int i = 0; i < popupItemRect.length; i++) {
            if (popupItemRect[i] != null
                    && popupItemRect[i].contains(x, y)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Registers the name as a person, assigns the face to it when the returned id is above 1, and
     * asks FaceList to recommend this person for similar faces when the face row has a positive
     * auto_group. Returns the person id.
     */
    private int assignName(String name, int faceId, boolean recommeded) {
        int personId = PersonList.addPerson((Activity) mActivity, name);
        if (personId > 1) {
            ContentResolver cr = ((Activity)mActivity).getContentResolver();
            setPerson((Activity) mActivity, faceId, personId);
            int autoGroup = 0;

            Cursor cursor = null;
            try {
                cursor = cr.query(Columns.FACES_URI, new String[] {
                    "auto_group"
                }, "_id=?", new String[] {
                    String.valueOf(faceId)
                }, null);
                if (cursor != null && cursor.moveToFirst()) {
                    autoGroup = cursor.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Utils.closeSilently(cursor);
            }
            if (autoGroup > 0) {
                FaceList.recommendFaces(mContext, mActivity, faceId,
                        personId);
            }
        }
        return personId;
    }

    private void setPerson(Context context, int faceId, int personId) {
        // Each face write here calls MediaObject.setArcVersionNumber before going to FaceList.
        MediaObject.setArcVersionNumber();
        FaceList.setPerson(context, faceId, personId);
    }

    private void removeFace(Context context, final int id) {
        MediaObject.setArcVersionNumber();
        FaceList.remove(context, id);
    }

    private void setFaceUnknown(Context context, final int id) {
        MediaObject.setArcVersionNumber();
        FaceList.setFaceUnknown(context, id);
    }

    /**
     * Passes a tap on an open menu row to clickPopupItem. Ignored while the contact popup shows.
     * When a hit row does nothing (a Confirmed face), the search stops unless a name menu is open.
     */
    private boolean checkPopupItem(int x, int y) {

        if (mFaceInfos == null || !mFaceTagToggle) {
            return false;
        }
        
        if (mContactPopupVisible) {
            return false;
        }
            
        int faceCnt = mFaceInfos.size();
        if (faceCnt <= 0) {
            return false;
        }

        for (int i = 0; i < faceCnt; i++) {
            if (mFaceInfos.get(i).mPopupItemsRect == null
                    || !mFaceInfos.get(i).mPopupVis) {
                continue;
            }
            int index = checkPopupItemClickedIndex(mFaceInfos.get(i).mPopupItemsRect, x, y);
            if (index != -1) {
                if (clickPopupItem(i, index)) {
                    return true;
                }
                if (!mNameMenuPopupVisible) {
                    return false;
                }
            }
        }
        return false;
    }
    
    /**
     * Handles a row of a face's menu, then reloads faces and redraws. Recommended menus list
     * candidates first, then add and remove; NoRecommend menus have "me" and add with a profile,
     * or only add without one. Confirmed faces return false without any reload.
     */
    private boolean clickPopupItem(int faceIndex, int itemIndex) {
        
        if (mFaceInfos.get(faceIndex).mFaceState != FaceState.Confirmed) {
            // The menu was open for the row to be hit, so this toggle closes it.
            mFaceInfos.get(faceIndex).setPopupVisible(!mFaceInfos.get(faceIndex).mPopupVis);
            mNameMenuPopupVisible = false;
        }
        
        switch (mFaceInfos.get(faceIndex).mFaceState) {
            case FaceState.Confirmed:
                return false;
            case FaceState.Recommended: {
                    int candidatesCnt = 0;
                    String changedName = null;
                    Log.d(TAG, "index " + itemIndex + " clicked!!");
                    if (mFaceInfos.get(faceIndex).mUnnamedCandidates != null)
                    {
                        int[] ids = mFaceInfos.get(faceIndex).mUnnamedCandidates;
                        candidatesCnt = ids.length;
                        if (candidatesCnt > 0 && itemIndex < candidatesCnt)
                        {
	                        if (ids[itemIndex] == mMePersonId) {
	                                changedName = ME_NAME;
	                                assignName(changedName,
	                                        mFaces[faceIndex].getFaceId(), true);
	                        } else {
	                            changedName = PersonList.getName(mContext, ids[itemIndex]);
	                            if (changedName != null) {
	                                String[] values = GalleryUtils.split(changedName);
	                                if (values.length > 1) {
	                                    final String name = values[1];
	                                    mCurContactLookupKey = values[0];
	                                    final ContactProvider contactProvider = new ContactProvider(mActivity.getAndroidContext());
	                                    // The set-as-caller-id dialog is offered only when
	                                    // checkCallerIdPhoto returns true for the candidate's
	                                    // lookup key; the face is assigned either way.
	                                    final boolean isPhotoNeeded = contactProvider.checkCallerIdPhoto(mCurContactLookupKey);
	                                    if (isPhotoNeeded) {
	                                        setCurFaceInfo(mCurMediaItem, mFaces[faceIndex].getFaceRect());
	                                        mCurContactLookupKey = values[0];
	                                        final String message = String
	                                                .format(((Activity)mActivity)
	                                                        .getString(R.string.set_callerid_message),
	                                                        name
	                                                );
	                                        showAlertDialog(
	                                                mActivity
	                                                        .getAndroidContext(),
	                                                R.string.set_as_caller_id,
	                                                message
	                                        );
	                                    }
	                                    setPerson(mContext,
	                                            mFaces[faceIndex].getFaceId(), ids[itemIndex]);
	                                }
	                            }
	                        }
	                        // This break leaves the outer switch, so a candidate row never reaches
	                        // the add and remove rows below.
	                        break;
                    }
                }
                // Rows after the candidates: 0 opens the contact picker, 1 untags. Example: with 3
                // candidates, row 3 picks and row 4 removes.
                int i = itemIndex - candidatesCnt;
                switch (i) {
                    case 0:
                        mCurFace = mFaces[faceIndex];
                        mCurFaceId = mFaces[faceIndex].getFaceId();
                        setCurFaceInfo(mCurMediaItem, mFaces[faceIndex].getFaceRect());
                        assignName(StartContactPickCmd.ContactPickCmdType.NOT_INCLUDE_PROFILE);
                        break;
                    case 1:
                        // An auto group of -1 removes the face row; other faces are only marked
                        // unknown.
                        if (mFaces[faceIndex].getAutoGroup() == -1) {
                            removeFace(mContext, mFaces[faceIndex].getFaceId());
                        } else {
                            setFaceUnknown(mContext,
                                    mFaces[faceIndex].getFaceId());
                        }
                        mFaceIndexShowContact = -1;
                        break;
                    default:
                        break;
                }
            }
                break;
            case FaceState.NoRecommend: {
                    boolean changed = false;
                    String changedName = null;
                    int personId = 0;
                    // With a profile, row 0 assigns the owner; the decrement then moves row 1 onto
                    // the picker case, while row 0 becomes -1 and matches nothing.
                    if (mLookupKeyMe != null) {
                        switch (itemIndex) {
                            case 0:
                                changedName = ME_NAME;
                                personId = assignName(changedName, mFaces[faceIndex].getFaceId(),
                                        true);
                                changed = true;
                                break;
                            default:
                                break;
                        }
                        itemIndex--;
                        switch (itemIndex) {
                            case 0:
                                mCurFace = mFaces[faceIndex];
                                mCurFaceId = mFaces[faceIndex].getFaceId();
                                setCurFaceInfo(mCurMediaItem, mFaces[faceIndex].getFaceRect());
                                assignName(StartContactPickCmd.ContactPickCmdType.NOT_INCLUDE_PROFILE);
                                changed = true;
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (itemIndex) {
                            case 0:
                                mCurFace = mFaces[faceIndex];
                                mCurFaceId = mFaces[faceIndex].getFaceId();
                                setCurFaceInfo(mCurMediaItem, mFaces[faceIndex].getFaceRect());
                                assignName(StartContactPickCmd.ContactPickCmdType.NOT_INCLUDE_PROFILE);
                                changed = true;
                                break;
                            default:
                                break;
                        }
                    }
                    // If the changed face is the current album's main face, the album name must
                    // change too; for the owner path the name and new person id are stored for
                    // getAssignedName and getMediaSetKey.
                    if (changed) {
                        String key = String.valueOf(mFaces[faceIndex].getRecommendedId()) + "/"
                                + mFaces[faceIndex].getGroupId();
                        if (mCurMediaSetKey != null
                                && !mCurMediaSetKey
                                        .equals("1/0")
                                && mCurMediaSetKey.equals(key)) {
                            mMainFaceModified = true;
                            if (changedName != null) {
                                mAssignedName = changedName;
                                mMediaSetKey = String.valueOf(personId);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        updateFaceData(mCurMediaItem);
        invalidate();
        return true;
    }

    /**
     * Returns the face whose tag contains the point. Main tags are checked first, last-drawn
     * first, since they are on top; among ordinary tags the highest index wins, because later
     * matches overwrite earlier ones.
     */
    private synchronized int checkTopFaceTagClicked(int x, int y) {
        int index = -1;
        int faceSize = mFaceInfos.size();
        if (mFocusFaceTag != null) {
            for (int j = mFocusFaceTag.size() - 1; j >= 0; j--) {
                int faceIndex = mFocusFaceTag.get(j).intValue();
                if (faceIndex != -1 && faceIndex < faceSize) {
                    FaceInfo face = mFaceInfos.get(faceIndex);
                    if (face.mPopupTagRect == null) {
                        continue;
                    }
                    if (face.mPopupTagRect.contains(x, y)) {
                        index = mFocusFaceTag.get(j).intValue();
                        return index;
                    }
                }
            }
        }
        for (int i = 0; i < mFaceInfos.size(); i++) {
            final FaceInfo face = mFaceInfos.get(i);
            if (face.mPopupTagRect == null) {
                continue;
            }

            if (face.mPopupTagRect.contains(x, y)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * On OK, starts CropImage for a square 256 x 256 caller-id picture of the current item, passes
     * the face fractions from mRectScale and the caller-id save path, and expects
     * REQUEST_CROP_SET_AS_CALLER_ID. The dialog is stored so checkContactData can close it.
     */
    private void showAlertDialog(Context context, int titleId, String message) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(message)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        }
                )
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                final Intent intent = new Intent(
                                        "com.android.camera.action.CROP");
                                intent.setClass(mContext, CropImage.class);
                                intent.putExtra("is-caller-id", true);
                                if (null != mRectScale) {
                                    final float[] values = new float[] {
                                            mRectScale.left, mRectScale.top,
                                            mRectScale.right,
                                            mRectScale.bottom
                                    };
                                    intent.putExtra("face-position", values);
                                    ArcLog.i("info", "left = "
                                            + mRectScale.left
                                            + ", top = " + mRectScale.top
                                            + ", right = " + mRectScale.right
                                            + ", bottom = " + mRectScale.bottom);
                                }
                                final Uri data = mCurMediaItem.getContentUri();
                                ArcLog.i("info", "data = " + data.toString());
                                intent.putExtra("aspectX", 1);
                                intent.putExtra("aspectY", 1);
                                intent.putExtra("outputX", 256);
                                intent.putExtra("outputY", 256);
                                intent.putExtra("return-data", true);
                                intent.putExtra("output", Uri
                                        .parse(CropImage.getCallerIdSavePath()));
                                intent.setData(data);
                                ((Activity) mContext)
                                        .startActivityForResult(
                                                intent, DetailViewState.REQUEST_CROP_SET_AS_CALLER_ID
                                        );
                            }
                        }
                ).create();
        mSetAsCallIdDialog = dialog;
        dialog.show();
    }

    /**
     * Tap handling in order: an open contact popup takes the tap, or closes when tapped outside;
     * then menu rows; then any tap closes an open name menu; then name tags; then face rectangles
     * while the film strip is shown. Returns true when the tap was used.
     */
    public boolean singleTapUp(int x, int y) {
    	resetPressedIndex();
        if (mContactPopupVisible && mFaceIndexShowContact != -1) {
            if (mContactPopup.contains(x, y)) {
                return true;
            } else {
                FaceInfo faceInfo = mFaceInfos.get(mFaceIndexShowContact);
                if (faceInfo != null) {
                    faceInfo.setPopupVisible(true);
                }
                mContactPopupVisible = false;
                hideContactPopupView();
                invalidate();
                return true;
            }
        }
        if (checkPopupItem(x, y)) {
            return true;
        }
        if (mNameMenuPopupVisible && mFaceIndexShowContact != -1) {
            FaceInfo faceInfo = mFaceInfos.get(mFaceIndexShowContact);
            if (faceInfo != null) {
                faceInfo.setPopupVisible(false);
            }
            mNameMenuPopupVisible = false;
            invalidate();
            // With the action bar hidden, closing the menu also hides the overlay.
            if (!((Activity)mContext).getActionBar().isShowing()) {
                hide();
            }
            return true;
        }
        if (checkNameTagClick(x, y)) {
        	return true;
        }
        if (mFilmStripStatus) {
        	return checkFaceRect(x, y);
        }
        return false;
    }

    public void setStripStatus(boolean status) {
        mFilmStripStatus = status;
    }

    /**
     * A tag tap on a Confirmed face opens the owner's settings dialog or the contact popup; on a
     * Recommended face, where the suggested-name tag is drawn, it opens the name menu. Any tag hit
     * returns true, even when nothing happens.
     */
    private boolean checkNameTagClick(int x, int y) {
        int faceIndex = checkTopFaceTagClicked(x, y);
        if (faceIndex < 0) {
            return false;
        } else {
            int faceState = mFaceInfos.get(faceIndex).mFaceState;
            switch (faceState) {
                case FaceState.Confirmed: 
                	// The popup height is read before the relayout so the tablet bottom clamp in
                	// the handler has a value.
                	mContactPopupHeight = mContactPopup.getHeight();
                    mFaceIndexShowContact = faceIndex;
                    setCurFaceId(faceIndex);
                    if (isMe()) {
                        checkMeContactData(false);
                    } else {
                        mContactPopupVisible = true;
                        mFaceInfos.get(faceIndex).setPopupVisible(false);
                        checkContactData(false);
                    }
                    invalidate();
                    break;
                case FaceState.Recommended:
                	mNameMenuPopupVisible = true;
                	mFaceIndexShowContact = faceIndex;
                    mFaceInfos.get(faceIndex).setPopupVisible(true);
                	invalidate();
                    break;
                case FaceState.NoRecommend:
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Also seeds mImageBounds, since render and the tag clamps read the controller without a null
     * check.
     */
    public void setPositionController(PositionController controller) {
        mPositionController = controller;
        mImageBounds = controller.getImageBounds();
    }

    public int getCurFaceId() {
        return mCurFaceId;
    }

    private void setCurFaceId(int index) {
        if (mFaces[index] != null) {
            mCurFaceId = mFaces[index].getFaceId();
        }
    }

    /**
     * Takes the number after the last slash of the URI as a face id, e.g. a URI ending in "/57"
     * gives 57, and makes the face with that id the current one, searching from the last face.
     * Returns its id or -1; only NullPointerException is caught, so a non-numeric ending throws.
     */
    public int setManualFace(Uri uri) {
        try {
            int faceCount = mFaces.length;
            String strUri = uri.toString();
            int id = Integer.parseInt(
                    strUri.substring(strUri.lastIndexOf('/') + 1)
            );
            for (int i = faceCount - 1; i >= 0; i--) {
                final Face face = mFaces[i];
                if (id == face.getFaceId()) {
                    mCurFace = face;
                    mCurFaceId = face.getFaceId();
                    setCurFaceInfo(mCurMediaItem, face.getFaceRect());
                    return mCurFaceId;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Re-reads the profile key, reloads faces, refreshes the popup data, closes the name menu and
     * restores the popup head. A face picked for naming with auto group -1 is removed when
     * nameChanged(false) was reported since.
     */
    public synchronized void resume() {
        isResume = true;
        mLookupKeyMe = mContactProvider.getProfileLookupKey();

        updateFaceData(mCurMediaItem);
        checkContactData(false);
        mNameMenuPopupVisible = false;

        if (mContactPopup != null) {
            if (mActivity.isContactsChanged()) {
                mContactPopup.showMoreDialog(false);
            }
            if (mContactPopupVisible) {
                mContactPopup.setHeadPosition(mHeadPos[0], mHeadPos[1], mHeadPos[2]);
            }

            mContactPopup.setButtonState(false);
        }
        if (!mIsChangedFromContact && mCurFace != null &&
                mCurFace.getAutoGroup() == -1)
        {
            removeFace(mContext,
                    mCurFace.getFaceId());
            mCurFace = null;
            mIsChangedFromContact = true;
            mFaceIndexShowContact = -1;
        }

        // During buddy share after a contacts change, the channel chooser closes when no contact
        // info remains, and the share dialog is dismissed.
        if (mIsBuddyPhotoSharing && mActivity.isContactsChanged()) {
            if (mChannelDialog != null && mChannelDialog.isShowing()
                    && mContactProvider.getContactInfoSize() == 0) {
                mChannelDialog.dismiss();
            }
            if (sendBuddyShareDialog != null) {
                sendBuddyShareDialog.dismiss();
            }
        }
    }

    public synchronized void pause() {
    }

    public String getAssignedName() {
        return mAssignedName;
    }

    public String getMediaSetKey() {
        return mMediaSetKey;
    }

    /**
     * Called when the album changes; checkTagMain reads the name without a null check once the key
     * is set.
     */
    public void setCurMediaSetKey(String key, String name) {
        mCurMediaSetKey = key;
        mCurMediaSetName = name;
    }

    private boolean mIsChangedFromContact = true;

    private String mAssignedName = null;

    /**
     * Records the name and key only once after a rename of the album's main face, then clears the
     * flag.
     */
    public void setAssignedName(String name, String key) {
        if (mMainFaceModified) {
            mAssignedName = name;
            mMainFaceModified = false;
            mMediaSetKey = key;
        }
    }

    /**
     * Passing false makes the next resume remove the current face when its auto group is -1.
     */
    public void nameChanged(boolean changed) {
        mIsChangedFromContact = changed;
    }

    public void clearCurFace() {
        mCurFace = null;
    }

    protected boolean getContactPopupButtonState() {
        return mContactPopup != null ? mContactPopup.getButtonState() : false;
    }

    /**
     * Remembers a popup that was showing so showContactPopupView can bring it back, and drops
     * queued relayouts that would show it again.
     */
    public void hideContactPopupView() {
        if (mContactPopup != null) {
            mContactPopup.show(false);
            if (mContactPopupVisible) {
                mRedrawContactPopup = true;
            }
            mContactPopupVisible = false;
            mContactPopup.setButtonState(false);
        }
        if (mHandler.hasMessages(RELAYOUT_CONTACT_POPUP_MSG)) {
            mHandler.removeMessages(RELAYOUT_CONTACT_POPUP_MSG);
        }
    }

    public void showContactPopupView() {
        if (mContactPopup != null && mRedrawContactPopup) {
            mContactPopup.show(true);
            mContactPopupVisible = true;
            mContactPopup.setButtonState(true);
            mRedrawContactPopup = false;
        }
    }

    /**
     * Reads face_data of the face row through a raw SQL URI on the "main" database; a negative
     * value means true. A missing row leaves 0 and gives false.
     */
    private boolean isNoFeatureFace(int faceId) {
        final ContentResolver cr = mActivity.getContentResolver();
        final Uri rawSqlMain = Columns.RAW_SQL_URI.buildUpon()
                .appendPath("main").build();
        final String sqlString = "select face_data from faces where _id=" + faceId;
        final Uri sqlUri = rawSqlMain.buildUpon()
                .appendEncodedPath(sqlString).build();
        Cursor cursor = null;
        int faceData = 0;
        try {
            cursor = cr.query(sqlUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                faceData = cursor.getInt(0);
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return faceData < 0;
    }

    /**
     * Builds the candidate list for one face: the owner is taken out of the provider's list, the
     * recommended person moves to the front, the owner is put back first when a profile exists,
     * ids without a name are dropped, and the result goes to that face's FaceInfo. Example: [7, 5,
     * 9], recommended 5, owner 2 with a profile gives [2, 5, 7, 9].
     */
    public void setUnnamedCandidates(int faceId, int[] candidatePersonIds) {
        if (faceId > 0
            && candidatePersonIds != null
            && candidatePersonIds.length > 0)
        {
            int[] ids = candidatePersonIds;
            int personId = FaceList.getRecommendedId(
                    mActivity.getAndroidContext(), faceId);
            boolean inCandidates = false;
            for (int i = 0, candiLength = candidatePersonIds.length;
                    i < candiLength;
                    i++)
            {
                final int id = candidatePersonIds[i];
                if (personId == id) {
                    inCandidates = true;
                    break;
                }
            }
            int l = ids.length;
            if (l > 0) {
                int lth = 0;
                // If the owner's name appears, only its index is removed; lth counts the other
                // ids.
                int meIndex = 0;
                for (int i = 0; i < l; i++) {
                    String name = PersonList.getName(mContext, ids[i]);
                    if (name != null
                            && name.equals(ME_NAME))
                    {
                        meIndex = i;
                    } else {
                        lth++;
                    }
                }
                int[] filteredIds = null;
                if (lth == l) {
                    filteredIds = ids;
                } else {
                    filteredIds = new int[lth];
                    int j = 0;
                    for (int i = 0; i < l; i++) {
                        if (i != meIndex) {
                            filteredIds[j] = ids[i];
                            j++;
                        }
                    }
                }
                if (inCandidates) {
                    int indexOfCurFace = 0;
                    for (int i = 0; i < filteredIds.length; i++) {
                        if (personId == filteredIds[i]) {
                            indexOfCurFace = i;
                            break;
                        }
                    }
                    if (indexOfCurFace != 0) {
                        int tmp = filteredIds[indexOfCurFace];
                        filteredIds[indexOfCurFace] = filteredIds[0];
                        filteredIds[0] = tmp;
                    }
                }
                int length = filteredIds.length;
                int[] candidateIds = null;
                if (null != mLookupKeyMe) {
                    candidateIds = new int[length + 1];
                    candidateIds[0] = mMePersonId;
                    for (int i = 1; i < candidateIds.length; i++) {
                        candidateIds[i] = filteredIds[i - 1];
                    }
                } else {
                    candidateIds = filteredIds;
                }
                // When the recommended person is missing from the list, has more than one entry
                // and is not the owner, it replaces slot 1. Example: without a profile, [7, 9] and
                // recommended 4 give [7, 4].
                if (!inCandidates && length > 1
                        && personId != mMePersonId)
                {
                    candidateIds[1] = personId;
                }
                try {
                    final ArrayList<Integer> candidateList = new ArrayList<Integer>();
                    if (candidateIds != null) {
                        for (int ix = 0; ix < candidateIds.length; ix++) {
                            final int id = candidateIds[ix];
                            final String checkName = PersonList.getName(
                                    mContext, id
                            );
                            if (checkName != null) {
                                candidateList.add(id);
                            }
                        }
                    }
                    // Only when at least one id has a name is the list replaced; otherwise the
                    // unfiltered ids are kept.
                    int candidataeListSize = candidateList.size();
                    if (candidataeListSize > 0) {
                        int[] ids2 = new int[candidataeListSize];
                        for (int ix = 0; ix < candidataeListSize; ix++) {
                            ids2[ix] = candidateList.get(ix).intValue();
                        }
                        candidateIds = ids2;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (mFaceInfos != null) {
                    int cnt = mFaceInfos.size();
                    if (cnt > 0) {
                        for (int i = 0; i < cnt; i++) {
                            // Finds the face by id, relying on mFaceInfos and mFaces having the
                            // same order.
                            if (mFaces[i].getFaceId() == faceId) {
                                mFaceInfos.get(i).mUnnamedCandidates = candidateIds;
                                invalidate();
                                return;
                            }
                        }
                    }
                }

            }
        }
    }
    
    /**
     * Records the pressed row only for the menu of the face at mFaceIndexShowContact, and only
     * while the contact popup is hidden.
     */
    public void onItemPressed (MotionEvent event) {
        if (!(mFaceInfos == null) && mFaceTagToggle && !mContactPopupVisible) {
        	int faceCnt = mFaceInfos.size();
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (faceCnt > 0) {
                for (int i = 0; i < faceCnt; i++) {
                    if (!(mFaceInfos.get(i).mPopupItemsRect == null)
                            && mFaceInfos.get(i).mPopupVis
                            && i == mFaceIndexShowContact) {
                    	int index = checkPopupItemClickedIndex(mFaceInfos.get(i).mPopupItemsRect, x, y);
                    	if (index != -1) {
                    		mPressedItemIndex = index;
                    	}
                    }
                }
            }
			invalidate();
        }
    }

    public void resetPressedIndex() {
    	mPressedItemIndex = -1;
    	invalidate();
    }
    
    /**
     * Closes every popup: a selected Confirmed face gets its tag back, any other face's menu is
     * closed, and the selection is cleared.
     */
    public void resetView() {
        if (mFaceIndexShowContact != -1) {
            if (mFaceInfos != null && !mFaceInfos.isEmpty()) {
                if (mFaceInfos.get(mFaceIndexShowContact)
                        .mFaceState == FaceState.Confirmed) {
                    mFaceInfos.get(mFaceIndexShowContact)
                            .setPopupVisible(true);
                } else {
                    mFaceInfos.get(mFaceIndexShowContact).setPopupVisible(false);
                }
            }
            mFaceIndexShowContact = -1;
        }
        if (mNameMenuPopupVisible) {
            mNameMenuPopupVisible = false;
        }
        if (mContactPopupVisible) {
            if (mContactPopup != null) {
                mContactPopupVisible = false;
                mContactPopup.show(false);
            }
        }
    }


    /**
     * Builds the popup rectangle at the given corner with the popup's current size. Every tag
     * below its face that overlaps it, and has room above, is flipped up; returns whether any tag
     * moved.
     */
    private boolean checkNameTagOverlap(int left, int top) {
        int faceCnt = mFaceInfos.size();
        Rect popupArea = calculateSNSArea(left, top);
        boolean isIntersected = false;
        for (int i = 0; i < faceCnt; i++) {
            if (mFaceInfos.get(i).mPopupTagRect == null) {
                continue;
            }
            Rect faceTagArea = mFaceInfos.get(i).mPopupTagRect;
            if ((mFaceInfos.get(i).mTagPosition & TAG_POSITION_UP) == 0
                    && Rect.intersects(faceTagArea, popupArea)
                    && canShowInUpMode(mFaceInfos.get(i).mFaceRectScreen.top)) {
                isIntersected = true;
                mFaceInfos.get(i).mTagPosition |= TAG_POSITION_UP;
            }
        }
        return isIntersected;
    }

    private Rect calculateSNSArea(int left, int top) {
        Rect area = new Rect();
        if (mContactPopup != null) {
            area.left = left;
            area.right = area.left + mContactPopup.getWidth();
            area.top = top;
            area.bottom = area.top + mContactPopup.getHeight();
        }
        return area;
    }

    /**
     * The flipped tag's top is top + (margin - offset) - drawable height, and it needs at least
     * another drawable height plus the action bar above that. Example: top 300, margin 10, offset
     * 4, height 60 and action bar 96 give 246, which is not below 156, so true.
     */
    private boolean canShowInUpMode(int top) {
        int offTopMargin = mRes.getDimensionPixelSize(
        		R.dimen.tag_text_top_margin);
        int offY = mRes.getDimensionPixelSize(
        		R.dimen.tag_text_off_y);
        int off = offTopMargin - offY;

        int i = top + off - mResourceHeight;
        int actionbarHeight = ((Activity)mContext).getActionBar().getHeight();
        if (i < mResourceHeight + actionbarHeight) {
            return false;
        }
        return true;
    }

    public synchronized String getCurContactLookupKey() {
        return mCurContactLookupKey;
    }

    /**
     * checkContactData runs first, so the key it sets is replaced by the one given here.
     */
    public synchronized void setCurContactLookupKey(String key) {
        checkContactData(false);
        mCurContactLookupKey = key;
        return;
    }

    public boolean getNameMenuPopupVisible() {
        return mNameMenuPopupVisible;
    }

    public void hidePopupMenu() {
        if (mNameMenuPopupVisible && mFaceIndexShowContact != -1) {
            mFaceInfos.get(mFaceIndexShowContact).setPopupVisible(false);
            mNameMenuPopupVisible = false;
            invalidate();
        }
    }

    private RectF mRectScale;

    public RectF getScaledFaceRectForCrop() {
        return mRectScale;
    }

    /**
     * Whether a point lies on the contact popup, a face rectangle or a menu row; name tag
     * rectangles are not tested.
     */
    public boolean isFaceIndicatorArea(int x, int y) {
        if (!mFaceTagToggle) {
            return false;
        }
        if (null == mFaceInfos) {
            return false;
        }
        if (null != mContactPopup && mContactPopupVisible) {
            if (mContactPopup.contains(x, y)) {
                return true;
            }
        }
        int cnt = mFaceInfos.size();
        if (cnt > 0) {
            for (int i = 0; i < cnt; i++) {
                FaceInfo info = mFaceInfos.get(i);
                if (info.mFaceRectScreen.contains(x, y)) {
                    return true;
                }
                if (info.mPopupItemsRect != null) {
                    int size = info.mPopupItemsRect.length;
                    if (size > 0) {
                        for (int j = 0; j < size; j++) {
                            Rect rt = info.mPopupItemsRect[j];
                            if (null == rt) {
                                continue;
                            }
                            if (rt.contains(x, y)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Replaces the screen size read in the constructor; all clamps and centring use these values.
     */
    public void setScreenSize(int mWidth, int mHeight) {
        mScreenWidth = mWidth;
        mScreenHeight = mHeight;
    }

    public boolean isCurFaceExistName() {
        if ((mFaceIndexShowContact >= 0) && (null != mFaces)) {
            Face face = mFaces[mFaceIndexShowContact];
            if (null != face) {
                int pID = Integer.parseInt(face.getPersonId());
                if (PersonList.getName(mContext, pID) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    public void onContactsChange() {
        if (null != mContactPopup) {
            mContactPopup.showMoreDialog(false);
            mContactPopup.show(false);
        }
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    public void setHeadPos(int first, int second, int third) {
        mHeadPos[0] = first;
        mHeadPos[1] = second;
        mHeadPos[2] = third;
    }

    public void setAboveFilmStripHeight(int filmStripHeight) {
        mFilmStripHeight = filmStripHeight;
    }

    /**
     * When the share does not come from the camera, the contact list and dialog appear at once;
     * from the camera they appear when updateFaceData later loads faces.
     */
    public void setBuddyPhotoSharing(boolean isBuddyPhotoSharing, boolean mIsFromCamera) {
        mIsBuddyPhotoSharing = isBuddyPhotoSharing;
        isFromCamera = mIsFromCamera;
        if (mIsBuddyPhotoSharing
                && !isFromCamera) {
            loadContactDataList();
            showBuddyPhotoShareDialog();
        }
    }

    public boolean isBuddyPhotoSharing() {
        return mIsBuddyPhotoSharing;
    }

    /**
     * Shows the receiver dialog when contacts exist; otherwise shows, on the UI thread, either the
     * no-face message or the no-tag message, turning face tags on in the latter case, and ends the
     * share flow.
     */
    private void showBuddyPhotoShareDialog() {
        if (mIsBuddyPhotoSharing) {
            if (!mContactDataList.isEmpty()) {
                showSendBuddyShareDialog(mContactDataList);
            } else {
                ((Activity) mActivity).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mFaceInfos.isEmpty()) {
                            mMessageDialog.show(R.string.buddy_no_face_dectected, isFromCamera);
                        } else {
                            mMessageDialog.show(R.string.buddy_no_face_tagged, false);
                            if (!GalleryUtils.getBuddyShare()) {
                                GalleryUtils
                                        .setFaceTagStatus(mContext, true);
                            }
                            setFaceTagToggle(true);
                        }
                        mIsBuddyPhotoSharing = false;
                    }
                });
            }
        }
    }

    /**
     * Skipped while the channel chooser is open. The receiver dialog is built once by
     * initBuddyPhotoShareDialog and then shown on the UI thread.
     */
    private void showSendBuddyShareDialog(List<ContactData> contactList) {
        if (mChannelDialog == null || !mChannelDialog.isShowing()) {
            initBuddyPhotoShareDialog(contactList);
            if (sendBuddyShareDialog != null && !sendBuddyShareDialog.isShowing()) {
                ((Activity) mActivity).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mChannelDialog != null && mChannelDialog.isShowing()) {
                            mChannelDialog.dismiss();
                        }
                        sendBuddyShareDialog.show();
                        mIsFirstShow = true;
                        updateOkButton();
                    }
                });
            }
            mFaceTagFeature.enableBuddyShare();
        }
    }

    /**
     * OK is enabled only when at least one receiver is selected; it is called after the dialog is
     * shown so the button exists.
     */
    private void updateOkButton() {
        if (receiverList != null && !receiverList.isEmpty()) {
            sendBuddyShareDialog
                    .getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        } else {
            sendBuddyShareDialog
                    .getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }
    }

    /**
     * Selected receivers, keyed by list row. selectContact reads mFaceInfos at that same index.
     */
    private Map<Integer, BPSReceiverInfo> receiverList;

    /**
     * One chosen receiver: display name, address and channel type. isChecked starts true.
     */
    public class BPSReceiverInfo {
        String name;

        String address;

        int channelType;

        boolean isChecked;

        public BPSReceiverInfo(String mName, String mAddress, int mType) {
            name = mName;
            address = mAddress;
            channelType = mType;
            isChecked = true;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public int getChannelType() {
            return channelType;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean check) {
            isChecked = check;
        }
    }

    /**
     * List adapter with two modes: multi-choice rows, one per contact, with a checkbox that feeds
     * receiverList, and single-choice rows, one per address, with a radio button for the channel
     * chooser.
     */
    private class BuddyShareContactDialogAdapter extends ArrayAdapter<ContactData> {

        private Context context;

        private boolean mIsSingleChoice;

        private int mCurrentCheckedIndex;

        public BuddyShareContactDialogAdapter(Context context, List<ContactData> items) {
            this(context, items, false); // default is multi-choice
        }

        public BuddyShareContactDialogAdapter(Context context, List<ContactData> items,
                boolean isSingleChoice) {
            super(context, R.layout.alert_dialog_buddy_share_contact_item, items);
            this.context = context;
            mIsSingleChoice = isSingleChoice;
        }

        public void setCurrentItemChecked(int index) {
            mCurrentCheckedIndex = index;
        }

        private class ViewHolder {
            ImageView channel;

            TextView userName;

            TwCheckBox checkbox;

            RadioButton radioButton;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ContactData rowItem = getItem(position);
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder = null;
            String packageName = PackageName.EMAIL;
            String text = "";
            PackageManager packageManager = mContext.getPackageManager();

            // Inflates only when no recycled row is given; the ViewHolder keeps the child views so
            // they are not looked up again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.alert_dialog_buddy_share_contact_item,
                        parent, false);
                holder = new ViewHolder();
                holder.channel = (ImageView) convertView.findViewById(R.id.buddy_share_contact_channel);
                holder.userName = (TextView) convertView.findViewById(R.id.buddy_share_contact_name);
                holder.checkbox = (TwCheckBox) convertView
                        .findViewById(R.id.buddy_share_contact_cbox);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.buddy_share_contact_rbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.channel.setFocusable(false);
            holder.channel.setClickable(false);
            holder.channel.setBackground(null);
            holder.userName.setClickable(false);
            holder.userName.setFocusable(false);
            holder.userName.setBackground(null);

            // Single choice: the radio button marks mCurrentCheckedIndex, and the row shows the
            // first non-null of email, phone number and the chaton field, with a matching icon.
            if (mIsSingleChoice) {
                holder.radioButton.setVisibility(View.VISIBLE);
                holder.checkbox.setVisibility(View.GONE);
                if (position == mCurrentCheckedIndex) {
                    holder.radioButton.setChecked(true);
                } else {
                    holder.radioButton.setChecked(false);
                }
                if (rowItem.email != null) {
                    packageName = PackageName.EMAIL;
                    text = rowItem.email;
                } else if (rowItem.phoneNum != null) {
                    packageName = PackageName.MMS;
                    text = rowItem.phoneNum;
                } else if (rowItem.chaton != null) {
                    packageName = PackageName.CHATON;
                    text = rowItem.chaton;
                }
                holder.userName.setText(text);
            } else {
                // Multi choice: the icon comes from the channel picked for the face at this row's
                // position in mFaceInfos, falling back to the contact's first address when none
                // was picked.
                holder.radioButton.setVisibility(View.GONE);
                holder.checkbox.setVisibility(View.VISIBLE);
                packageName = PackageName.NONE;
                int mChannelType = 0;
                if (mFaceInfos.size() > position) {
                    mChannelType = mFaceInfos.get(position).mChannelType;
                }
                if (TYPE_CHANNEL_EMAIL == mChannelType) {
                    packageName = PackageName.EMAIL;
                } else if (TYPE_CHANNEL_MMS == mChannelType) {
                    packageName = PackageName.MMS;
                } else if (TYPE_CHANNEL_CHATON == mChannelType) {
                    packageName = PackageName.CHATON;
                } else if (mChannelType == TYPE_CHANNEL_NONE) {

                    if (rowItem.email != null) {
                        packageName = PackageName.EMAIL;
                        text = rowItem.email;
                    } else if (rowItem.phoneNum != null) {
                        packageName = PackageName.MMS;
                        text = rowItem.phoneNum;
                    } else if (rowItem.chaton != null) {
                        packageName = PackageName.CHATON;
                        text = rowItem.chaton;
                    }
                }
                String title = GalleryUtils
                        .splitDisplayName(rowItem.contactName);
                if (title != null) {
                    if (ME_NAME.equals(rowItem.contactName)) {
                        title = mContext.getResources().getString(R.string.me);
                    }
                    holder.userName.setText(title);
                }
                // Tapping the icon or the name opens the channel chooser for this row and closes
                // the receiver dialog; the chooser shows it again when it is done.
                holder.channel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        checkContactData(getItem(position), position);
                        sendBuddyShareDialog.dismiss();
                    }
                });

                holder.userName.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        checkContactData(getItem(position), position);
                        sendBuddyShareDialog.dismiss();
                    }
                });
                holder.checkbox.setOnCheckedChangeListener(new TwCompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(TwCompoundButton buttonView, boolean isChecked) {
                        selectContact(position, isChecked);
                    }
                });
                holder.checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                // The checkbox mirrors receiverList; rows without any channel are disabled and
                // unchecked.
                boolean isSelected = false;
                if (null != receiverList) {
                    final Object o = receiverList.get(position);
                    isSelected = o != null ? true : false;
                }
                holder.checkbox.setChecked(isSelected);
                if (packageName.equals(PackageName.NONE)) {
                    holder.checkbox.setEnabled(false);
                    holder.checkbox.setChecked(false);
                } else {
                    holder.checkbox.setEnabled(true);
                }
            }

            Drawable channelDrawable;
            try {
                // The icon is the channel app's launcher icon; an unknown package name, including
                // the NONE marker, falls back to a built-in drawable.
                channelDrawable = packageManager.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                channelDrawable = mContext.getResources().getDrawable(
                        R.drawable.gallery_buddyphotoshare_add_selector);
            }

            holder.channel.setImageDrawable(channelDrawable);
            return convertView;
        }

        /**
         * Marks every row selected in multi-choice mode; used when the receiver dialog is shown.
         */
        public void selectAll() {
            if (!mIsSingleChoice) {
                int n = getCount();
                for (int i = 0; i < n; i++) {
                    selectContact(i, true);
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Adds or removes the receiver for a row in receiverList, keyed by row. The address is the
         * one picked for the face at the same index, or else the contact's email, phone number or
         * chaton field in that order; the OK button is then updated.
         */
        protected void selectContact(int position, boolean isSelected) {
            if (null == receiverList) {
                receiverList = new HashMap<Integer, BPSReceiverInfo>();
            }
            // With no faces the map is created but stays unchanged.
            if (mFaceInfos.isEmpty() || mFaceInfos.size() <= 0
                    || mFaces == null) {
                return;
            }
            String channel = mFaceInfos.get(position).mChannel;
            int channelType = mFaceInfos.get(position).mChannelType;
            if (null == channel || channelType == TYPE_CHANNEL_NONE) {
                final ContactData cd = getItem(position);
                if (cd.email != null) {
                    channel = cd.email;
                    channelType = TYPE_CHANNEL_EMAIL;
                } else if (cd.phoneNum != null) {
                    channel = cd.phoneNum;
                    channelType = TYPE_CHANNEL_MMS;
                } else {
                    channel = cd.chaton;
                    channelType = TYPE_CHANNEL_CHATON;
                }
            }
            String displayName = GalleryUtils
                    .splitDisplayName(getItem(position).contactName);
            // The owner's name splits to "Me" and is shown in the device language.
            if (displayName != null && displayName.equals("Me")) {
                displayName = mActivity.getResources().getString(R.string.me);
            }
            BPSReceiverInfo info = new BPSReceiverInfo(displayName, channel, channelType);
            if (isSelected) {
                receiverList.put(position, info);
            } else {
                receiverList.remove(position);
            }
            updateOkButton();
        }
    }

    public interface BPSChannelClickListener {
        abstract void onChannelClicked(int index);
        abstract void onChannelClicked(boolean isMail);
    }

    /**
     * Buddy share message with a single OK button. dismiss reloads the faces and then either goes
     * back or redraws; show(int, boolean) updates the text and the flag even when the dialog is
     * already up.
     */
    private class MessageDialog extends AlertDialog {
        private boolean mIsFinishAfterDismiss = false;
        protected MessageDialog(Context context) {
            super(context);
            setTitle(R.string.buddy_photo_share);
            setButton(AlertDialog.BUTTON_POSITIVE ,
                    FaceIndicatorView.this.mContext.getString(R.string.ok),
                    (DialogInterface.OnClickListener)null);
        }

        @Override
        public void dismiss() {
            super.dismiss();
            updateFaceData(mCurMediaItem);
            if (mIsFinishAfterDismiss) {
                ((Activity)mActivity).onBackPressed();

            } else {
                invalidate();
            }
        }

        public void show(int messageId, boolean isFinishAfterDismiss) {
            setMessage(FaceIndicatorView.this.mContext.getText(messageId));
            mIsFinishAfterDismiss = isFinishAfterDismiss;
            if (!isShowing()) {
                show();
            }
        }
    }

    /**
     * Package names used to load channel icons; NONE marks a row with no channel.
     */
    private static class PackageName {
        private static final String EMAIL = "com.android.email";

        private static final String CHATON = "com.sec.chaton";

        private static final String MMS = "com.android.mms";

        private static final String NONE = "none";
    }

    protected void showSendPhotoDialog() {
        if (mFaceTagFeature != null) {
            mFaceTagFeature.showSendDialog();
        }
    }

    /**
     * Appends every selected receiver to the caller's list; HashMap values come in no set order.
     */
    public void getReceiverInfos(ArrayList<BPSReceiverInfo> receiverInfos) {
        if (null == receiverInfos) {
            return;
        }
        if (null == receiverList) {
            return;
        }

        if (!receiverList.isEmpty()) {
            receiverInfos.addAll(receiverList.values());
        }

    }

    /**
     * For a contact named "lookupKey/name", collects its addresses and opens the channel chooser,
     * or opens the contact editor when it has none. Phone numbers are read only when an SMS intent
     * is registered; a null name closes the chooser, and a name without a slash does nothing.
     */
    private synchronized void checkContactData(final ContactData contact, final int index) {
        String curName = contact.contactName;
        if (null == curName) {
            if (null != mChannelDialog) {
                if (mChannelDialog.isShowing()) {
                    mChannelDialog.dismiss();
                }
            }
        } else {
            if (curName.contains("/")) {
                String[] values = GalleryUtils.split(curName);
                final String lookupKey;
                if (curName.equals(ME_NAME)) {
                    lookupKey = mLookupKeyMe;
                } else {
                    lookupKey = values[0];
                }
                final String name = values[1];
                String[] phoneNums = null;
                if (GalleryUtils.isSmsIntentRegistered(mContext)) {
                    phoneNums = mContactProvider.getPhoneNumbers(lookupKey);
                }
                String[] emails = mContactProvider.getEmailAddresses(lookupKey);
                String[] chatOnNames = mContactProvider.getChatOnBuddies(lookupKey);
                if (null == emails
                        && null == phoneNums
                        && null == chatOnNames) {
                    editContact(lookupKey, false);
                } else {
                    popUpChannelSelectDlg(name, index, emails, phoneNums, chatOnNames,
                            mFaceInfos.get(index).mChannelIndex, lookupKey);

                }
            }
        }
    }

    private BPSChannelClickListener mChannelClickListener;

    /**
     * Lists emails, then phone numbers when SMS is available, then the chaton fields, and maps a
     * clicked row back to that order. Example: 2 emails, 1 phone and 1 other give rows 0 and 1 for
     * email, 2 for the phone and 3 for the other. The pick is stored on the face, the listener is
     * told, and the receiver dialog comes back.
     */
    private void popUpChannelSelectDlg(String name, final int faceIndex, final String[] emails,
            final String[] phoneNums, final String[] chatOnNames, int channelIndex,
            final String lookupKey) {
        final List<ContactData> contactDataList = new ArrayList<ContactData>();

        for (int i = 0, n = emails != null ? emails.length : 0; i < n; i++) {
            if (emails[i] != null) {
                final ContactData contactData = new ContactData();
                contactData.email = emails[i];
                contactDataList.add(contactData);
            }
        }

        if (GalleryUtils.isSmsIntentRegistered(mContext)) {
            for (int i = 0, n = phoneNums != null ? phoneNums.length : 0; i < n; i++) {
                if (phoneNums[i] != null) {
                    final ContactData contactData = new ContactData();
                    contactData.phoneNum = phoneNums[i];
                    contactDataList.add(contactData);
                }
            }
        }

        for (int i = 0, n = chatOnNames != null ? chatOnNames.length : 0; i < n; i++) {
            if (chatOnNames[i] != null) {
                final ContactData contactData = new ContactData();
                contactData.chaton = chatOnNames[i];
                contactDataList.add(contactData);
            }
        }


        if (!contactDataList.isEmpty()) {
            if (mChannelDialog != null
                    && mChannelDialog.isShowing()) {
                mChannelDialog.dismiss();
            }

            String title = mContext.getString(R.string.select_channel);
            ListView  listView = new ListView(mContext);
            final BuddyShareContactDialogAdapter bscd = new BuddyShareContactDialogAdapter(
                    mContext, contactDataList, true);
            bscd.setCurrentItemChecked(channelIndex);

            listView.setAdapter(bscd);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,
                        View view,
                        int whichButton,
                        long id)
                {
                    int el = 0;
                    int pl = 0;
                    bscd.setCurrentItemChecked(whichButton);

                    if (emails != null) {
                        el = emails.length;
                    }
                    if (el > 0 && whichButton <= el - 1) {
                        mFaceInfos.get(faceIndex).mChannel = emails[whichButton];
                        mFaceInfos.get(faceIndex).mChannelType = TYPE_CHANNEL_EMAIL;
                        Log.d(TAG, "mail set index = " + faceIndex
                                + " mail is " + mFaceInfos.get(faceIndex).mChannelType);
                    } else {
                        if (GalleryUtils.isSmsIntentRegistered(mContext)
                                && phoneNums != null) {
                            pl = phoneNums.length;
                            if (pl > 0 && whichButton <= el + pl - 1) {
                                mFaceInfos.get(faceIndex).mChannel = phoneNums[whichButton - el];
                                mFaceInfos.get(faceIndex).mChannelType = TYPE_CHANNEL_MMS;
                            }
                        }
                        // Without SMS, pl stays 0, which matches the list above, where no phone
                        // rows were added.
                        if (whichButton > el + pl - 1 && chatOnNames != null) {
                            mFaceInfos.get(faceIndex).mChannel = chatOnNames[whichButton - el - pl];
                            mFaceInfos.get(faceIndex).mChannelType = TYPE_CHANNEL_CHATON;
                        }
                    }
                    mFaceInfos.get(faceIndex).mChannelIndex = whichButton;
                    if (null != mChannelClickListener) {
                        mChannelClickListener.onChannelClicked(whichButton);
                    }

                    sendBuddyShareDialog.show();
                    mChannelDialog.dismiss();
                    invalidate();
                }
            });
            mChannelDialog = new AlertDialog.Builder(mActivity.getAndroidContext())
                    .setTitle(title)
                    .setView(listView)
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    // Cancel returns to the receiver dialog without changing the
                                    // face's channel.
                                    sendBuddyShareDialog.show();
                                }
                            }
                    )
                    .setPositiveButton(R.string.edit,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    editContact(lookupKey, false);
                                }
                            }
                    )
                    .create();

            mChannelDialog.show();
        } else {
            editContact(lookupKey, false);
        }

    }

    /**
     * Builds the receiver dialog once; an empty list builds nothing. OK with receivers ends the
     * share flow, sends through the host feature, clears the selection and reloads faces; Cancel
     * and the cancel listener do the same without sending.
     */
    private void initBuddyPhotoShareDialog(List<ContactData> contactList) {
        if (null == sendBuddyShareDialog) {
            if (contactList.isEmpty()) {
                return;
            }
            View dialogview = ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.alert_buddy_share_contact_list, null);
            ListView mListView = (ListView) dialogview.findViewById(android.R.id.list);
            final BuddyShareContactDialogAdapter bscd = new BuddyShareContactDialogAdapter(
                    mContext, contactList);
            mListView.setAdapter(bscd);
            mFaceTagFeature.enableBuddyShare();
            sendBuddyShareDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.buddy_photo_sendto)
                    .setView(dialogview).setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (null == receiverList || receiverList.isEmpty()) {
                                        return;
                                    }
                                    mIsBuddyPhotoSharing = false;
                                    showSendPhotoDialog();
                                    sendBuddyShareDialog.dismiss();

                                    if (receiverList != null) {
                                        receiverList.clear();
                                    }
                                    updateFaceData(mCurMediaItem);
                                    invalidate();
                                }
                            }
                    ).setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    mIsBuddyPhotoSharing = false;
                                    sendBuddyShareDialog.dismiss();

                                    if (receiverList != null) {
                                        receiverList.clear();
                                    }
                                    updateFaceData(mCurMediaItem);
                                    invalidate();
                                }
                            }
                    ).create();
            sendBuddyShareDialog
                    .setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            // select all
                            bscd.selectAll();
                        }
                    });

            sendBuddyShareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    mIsBuddyPhotoSharing = false;
                    if (null != sendBuddyShareDialog) {
                        sendBuddyShareDialog.dismiss();
                    }
                    if (receiverList != null) {
                        receiverList.clear();
                    }
                    updateFaceData(mCurMediaItem);
                    invalidate();
                }
            });
        }
    }

    public void setChannelClickedListener(BPSChannelClickListener l) {
        mChannelClickListener = l;
    }

    /**
     * Opens the contact editor for the lookup key, with finishActivityOnSaveCompleted set so the
     * editor closes after saving. With prompt, a confirmation dialog comes first and the editor is
     * started for REQUEST_CONTACT_INFO_CHANGED; every call here passes false. A null key does
     * nothing.
     */
    private void editContact(final String lookupKey, final boolean prompt) {
        if (lookupKey != null) {
            final Uri uri = ContactsContract.Contacts.CONTENT_LOOKUP_URI.buildUpon()
                    .appendEncodedPath(lookupKey).build();

            if (prompt) {
                if (null != mAddContactsDialog && mAddContactsDialog.isShowing()) {
                    mAddContactsDialog.dismiss();
                }
                mAddContactsDialog = null;
                mAddContactsDialog = new AlertDialog.Builder(mContext)
                        .setTitle(R.string.buddy_photo_share)
                        .setMessage(R.string.buddy_add_contact_information)
                        .create();
                mAddContactsDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        mContext.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mAddContactsDialog.dismiss();
                                mAddContactsDialog = null;
                                final Intent intent = new Intent(Intent.ACTION_EDIT, uri);
                                intent.putExtra(INTENT_KEY_FINISH_ACTIVITY_ON_SAVE_COMPLETED, true);
                                ((Activity) mContext).startActivityForResult(intent, DetailViewState.REQUEST_CONTACT_INFO_CHANGED);
                            }
                        }
                );
                mAddContactsDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        mContext.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mAddContactsDialog.dismiss();
                                mAddContactsDialog = null;
                            }
                        }
                );
                mAddContactsDialog.show();
            } else {
                final Intent intent = new Intent(Intent.ACTION_EDIT, uri);
                intent.putExtra(INTENT_KEY_FINISH_ACTIVITY_ON_SAVE_COMPLETED, true);
                mContext.startActivity(intent);
            }
        }
    }

    private ContactProvider mContactProvider;

    private static final String INTENT_KEY_FINISH_ACTIVITY_ON_SAVE_COMPLETED = "finishActivityOnSaveCompleted";

    /**
     * Builds one ContactData per distinct person name. A face without a person name is marked
     * Confirmed with its recommended id, which is written to the provider only for Recommended
     * faces. Each entry holds the first email, the first phone number when SMS is available and
     * the first chaton field. Ends by showing the share dialog.
     */
    private void loadContactDataList() {
        if (mContactDataList == null) {
            mContactDataList = new ArrayList<ContactData>();
        } else {
            mContactDataList.clear();
        }
        if (null == mFaces || mFaces.length <= 0) {
            return;
        }
        for (int j = 0; j < mFaceInfos.size(); j++) {
            int pID = Integer.parseInt(mFaces[j].getPersonId());
            String curName = PersonList.getName(mContext, pID);
            if (null == curName) {
                int recommendedId = mFaces[j].getRecommendedId();
                if (mFaceInfos.get(j).mFaceState == FaceState.Recommended) {
                    setPerson(mContext,
                            mFaces[j].getFaceId(), recommendedId);
                }
                mFaceInfos.get(j).mFaceState = FaceState.Confirmed;
                mFaceInfos.get(j).setPopupVisible(true);
                mFaces[j].setPersonId(String.valueOf(recommendedId));
                curName = PersonList.getName(mContext, recommendedId);
            }
            if (null != curName) {
                boolean isExist = false;
                // Persons already listed by name are skipped, so two faces of one person give one
                // row.
                for (ContactData cd : mContactDataList) {
                    if (cd.contactName.equals(curName)) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    String lookupKey = null;
                    if (curName.equals(ME_NAME)) {
                        lookupKey = mLookupKeyMe;
                    } else if (curName.contains("/")) {
                        String[] values = GalleryUtils.split(curName);
                        if (values[0] != null) {
                            lookupKey = values[0];
                        }
                    }
                    if (lookupKey != null) {
                        final ContactData data = new ContactData();
                        if (GalleryUtils.isSmsIntentRegistered(mContext)) {
                            String[] phoneNums = mContactProvider.getPhoneNumbers(lookupKey);
                            data.phoneNum = phoneNums == null ? null : phoneNums[0];
                        }
                        final String[] emails = mContactProvider.getEmailAddresses(lookupKey);
                        data.mFaceId = mFaces[j].getFaceId();
                        data.contactName = curName;
                        data.email = emails == null ? null : emails[0];
                        data.lookupKey = lookupKey;
                        data.mAutoGroup = mFaces[j].getAutoGroup();
                        String[] chatOnNames = mContactProvider.getChatOnBuddies(lookupKey);
                        if (null != chatOnNames && chatOnNames.length > 0) {
                            data.chaton = chatOnNames[0];
                        }
                        mContactDataList.add(data);
                    }
                }
            }
        }
        showBuddyPhotoShareDialog();
    }

    public void setFaceFeature(IFaceTagFeature mFaceTagFeature) {
        this.mFaceTagFeature = mFaceTagFeature;
    }
}
