/*
 * Builds the date, people, location and weather tag overlay for one media item and draws it on the
 * GL photo view. setContextualTagView resets the tag textures and fills the static tag strings
 * through setDate, setWeather, setFace and setLocation. The last of these resolves the place on a
 * worker thread, and that thread calls onContextualTag to turn every non-null string into a
 * StringTexture under the render-thread lock. render then stacks those textures upward from a
 * bottom margin and records where the weather logo lands, which onItemPressed uses for its hit
 * test. A Handler drives the timed hiding of the overlay, a delayed refresh of people names, and
 * the first-use help dialog; that dialog blocks hide() until its reference is cleared.
 */
package com.sec.android.gallery3d.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Address;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.arcsoft.provider.PersonList;
import com.sec.android.app.collage.R;
import com.sec.android.exifparser.MakerNoteParser;
import com.sec.android.gallery3d.anim.AlphaAnimation;
import com.sec.android.gallery3d.app.ContextualTagSetting;
import com.sec.android.gallery3d.app.ContextualTagWeatherSetting;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.app.GalleryMultiWindow;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.data.Face;
import com.sec.android.gallery3d.data.LocalImage;
import com.sec.android.gallery3d.data.LocalVideo;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryPreferences;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.android.gallery3d.util.ReverseGeocoder;
import com.sec.samsung.collage.view.utils.ContextualTagConts;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * GL view holding the tag overlay. Its visibility is toggled through show() and hide(), and it
 * draws itself only while a media item is set.
 */
public class ContextualTagView extends GLView {
    private static final String TAG = ContextualTagView.class.getSimpleName();
    MediaItem mMediaItem;
    private Context mContext;
    /**
     * Static, so the values are shared by every instance and read through the static getters
     * below. null means "no tag", and onContextualTag then skips building a texture for it.
     */
    static String mDate,mFace,mLocation,mWeather;
    private static final int MAX_BOTTOM_MARGIN = 580;
    private static final int MAX_LEFT_MARGIN = 560 ;
    private static final int MSG_HIDE_CONTEXTUAL_TAG = 1;
    private static final int MSG_BUDDY_SHARE_FACE_UPDATE = 2;
    private static final int MSG_SHOW_CONTEXTUAL_TAG_HELP = 3;
    /**
     * Width limit passed to StringTexture for every tag. It is picked from the display aspect in
     * setContextualTagView and from the orientation in onConfigurationChanged.
     */
    private int mMaxTagArea;
    private static final int ACTION_BAR_HEIGHT = 65;
    Handler mHandler;
    /**
     * Handler created without a Looper, so its messages run on the thread that built this view.
     */
    private final Handler mCAHandler;
    private static final int HIDE_ANIMATION_DURATION = 300;
    private static final int TABLET_DEFAULT_HELP_WIDTH = 700;
    private static final int TABLET_DEFAULT_HELP_HEIGHT = 250;
    StringTexture mContextualTagWeather=null;
    StringTexture mContextualTagDate=null;
    StringTexture mContextualTagFace=null;
    StringTexture mContextualTagLocation=null;
    boolean mActionBarShown=true;
    boolean mIsVertical=true;
    boolean mIsBuddyPhotoSharing=false;
    /**
     * Point sizes for the people and location textures. The constructor sets both to the config's
     * big size, and render uses them to step the next line upward.
     */
    private int mTextFaceSize=0,mTextLocationSize=0;
    /**
     * Top-left corner of the weather logo in screen coordinates. render writes it and
     * onItemPressed tests touches against a 172 by 28 box at this point; it is reset to 0 for each
     * new item.
     */
    private int mAccWeatherPositionX = 0 ;
    private int mAccWeatherPositionY = 0 ;
    /**
     * Weather city id taken from the provider row or the maker note. 0 means unknown, and
     * onItemPressed then opens the generic provider page instead of the city page.
     */
    private long mCityID = 0 ;
    private PositionController mPositionController;
    private ContextualTagConts.ContextualTagView mConfig = null;
    public static final Uri CONTEXTUAL_URI = Uri.parse("content://media/external/contextural_tags");
    public static final String CITY_ID = "city_ID";
    public static final String WEATHER_ID = "weather_ID";
    /**
     * Raw weather value before the user-selected offset is removed. render compares it with that
     * offset to decide whether the provider logo is drawn.
     */
    private int mWeatherTag;
    /**
     * Path of the current item, stored statically by setContextualTagView for each item.
     */
    public static String mFilePath = "" ;
    private GalleryActivity mActivity;
    private Dialog mContextualTagHelpDialog;
    /**
     * When true, render no longer asks for the help dialog. It starts from a feature flag and is
     * set true by buddy sharing, by disableHelpDialog and by the help message handler.
     */
    private boolean mHelpDialogDisabled = GalleryFeature.isSCAMEnabled();
    /**
     * Remembers the "do not show again" checkbox state so a rebuilt dialog starts with the same
     * tick.
     */
    private boolean mIsNotShowChecked = false;
    private ResourceTexture mAccWeatherLogo;
    private int mDisplayWidth;
    private int mDisplayHeight;
    /**
     * Face array the current people string was built from. render compares it against the item's
     * live faces to detect a change.
     */
    Face []mFaces=null;
    private GalleryMultiWindow mMultiWindow;
    /**
     * Last multi-window zone, with full screen counted as 0. onMWLayoutChanged compares the new
     * zone against it.
     */
    private int mCurrentMultiZone = 0;
    private int mFixedBottomMargin = 0;
    /**
     * The context is also cast to GalleryActivity for the render-thread lock and the multi-window
     * state, so it must be that activity.
     */
    public ContextualTagView(Context context, GalleryActivity activity) {
        mContext = context;
        mActivity = activity;

        mConfig = ContextualTagConts.ContextualTagView.get(mContext);
        // People and location start at the big text size; resizeContextualTagString keeps these
        // sizes and only narrows the width.
        mTextFaceSize=mConfig.CA_TEXT_SIZE_BIG;
        mTextLocationSize=mConfig.CA_TEXT_SIZE_BIG;
        // Display size feeds the portrait/landscape choice of the tag area in
        // setContextualTagView.
        initDisplaySize();

        mAccWeatherLogo = getWeatherLogo(context);
        mMultiWindow = ((GalleryActivity) mContext).getMultiWindow();

        if (GalleryFeature.mUseMultiWindow) {
            mCurrentMultiZone = 0;
        }

        // Message dispatch for the overlay: timed hide, delayed people refresh for buddy sharing,
        // and the help dialog. Any other message code raises an AssertionError.
        mCAHandler = new Handler() {
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_HIDE_CONTEXTUAL_TAG:
                        hide(true);
                        break;
                    // Sent 500 ms after an item with no faces is shown while buddy sharing, so
                    // names that arrive later are picked up. The textures are rebuilt, and the
                    // overlay is shown if the action bar is hidden.
                    case MSG_BUDDY_SHARE_FACE_UPDATE:
                        setFace();
                        onContextualTag();
                        if(!mActionBarShown) show();
                        break;
                    case MSG_SHOW_CONTEXTUAL_TAG_HELP:
                        // Set before showing so render stops posting this message; arg1 and arg2
                        // carry the anchor point computed in render.
                        mHelpDialogDisabled = true;
                        if (!isContextualTagHelpOff()) {
                            showContextualTagHelpView(message.arg1, message.arg2);
                        }
                        break;

                    default:
                        throw new AssertionError(message.what);
                }
            }
        };
    }

    /**
     * Refreshed again in onConfigurationChanged because the width and height swap on rotation.
     */
    private void initDisplaySize() {
        mDisplayWidth = GalleryUtils.getDisplayWidth(mContext);
        mDisplayHeight = GalleryUtils.getDisplayHeight(mContext);
    }

    /**
     * Picks the logo drawable from the weather feature flag and wraps it in a texture. render
     * draws it and reads its height.
     */
    private ResourceTexture getWeatherLogo(Context context) {
        int resId = 0;
        // setContextualTagView fetches the logo again on every item.
        if (GalleryFeature.mUseWeatherNews) {
            resId = R.drawable.ic_logo_weathernews;
        } else {
            resId = R.drawable.ic_logo_accuweather;
        }
        return new ResourceTexture(context, resId);
    }

    /**
     * Turns the help off for the rest of this view's life and closes any open help dialog,
     * dropping its reference.
     */
    public void disableHelpDialog() {
        mHelpDialogDisabled = true;
        hideContextualTagHelpView(true);
    }

    /**
     * Entry point for each new item. It first closes the help dialog so hide() is no longer
     * blocked, then either shows empty placeholder tags so the help dialog can be anchored, or
     * computes the real tags and leaves the overlay invisible. In that second path the textures
     * appear only when setLocation's worker thread calls onContextualTag.
     */
    public void setContextualTagView(MediaItem mediaItem, boolean isAcionbarShow, boolean isBuddyPhotoShare) {
        hideContextualTagHelpView(true);
        mActionBarShown = isAcionbarShow;
        mMediaItem = mediaItem;
        mIsBuddyPhotoSharing = isBuddyPhotoShare;
        if(mIsBuddyPhotoSharing) {
            mHelpDialogDisabled = true;
        }
        mFilePath = mMediaItem.getFilePath();
        mAccWeatherPositionX = 0 ;
        mAccWeatherPositionY = 0 ;
        ((GalleryActivity) mContext).getGlRootView().lockRenderThread();
        // Cleared under the render-thread lock so render never draws the previous item's textures
        // during the swap; onContextualTag only replaces textures whose string is non-null.
        mContextualTagWeather=null;
        mContextualTagDate=null;
        mContextualTagFace=null;
        mContextualTagLocation=null;
        ((GalleryActivity) mContext).getGlRootView().unlockRenderThread();
        // Taller than wide counts as vertical. For example, 1080 by 1920 picks the vertical
        // maximum area.
        if (mDisplayHeight > mDisplayWidth) {
            mMaxTagArea = mConfig.CA_TEXT_VERTICAL_MAX_AREA ;
            mIsVertical = true;
        } else {
            mMaxTagArea = mConfig.CA_TEXT_HORIZONTAL_MAX_AREA;
            mIsVertical = false;
        }

        // Help path: taken only while help is enabled here and not switched off in preferences.
        if (!mHelpDialogDisabled && !isContextualTagHelpOff()) {

            mAccWeatherLogo = getWeatherLogo(mContext);
            // empty tags while the help dialog is still to be shown
            mWeather = "";
            // Non-null empty strings make onContextualTag build placeholder textures, so render
            // has a width to anchor the help dialog.
            mDate = "";
            mLocation = "";
            mFace = "";
            onContextualTag();

            // Showing also schedules the 2.5 s auto-hide through show().
            show();
        }
        else {
            // Real-tag path. setLocation must run last because its worker thread builds the
            // textures from all four strings.
            mAccWeatherLogo = getWeatherLogo(mContext);
            setDate();
            setWeather();
            setFace();
            setLocation();
            // Kept hidden here; the location thread shows it later when the action bar is hidden.
            setVisibility(GLView.INVISIBLE);
        }
        // mFaces was just set by setFace, so null means this image had no faces yet.
        if (mFaces == null && mIsBuddyPhotoSharing) {
            if (mCAHandler == null) {
            } else {
                if (mCAHandler.hasMessages(MSG_BUDDY_SHARE_FACE_UPDATE)) {
                    mCAHandler.removeMessages(MSG_BUDDY_SHARE_FACE_UPDATE);
                }
                // Any pending refresh is removed first, so only the latest item gets one 500 ms
                // retry.
                mCAHandler.sendEmptyMessageDelayed(MSG_BUDDY_SHARE_FACE_UPDATE, 500);
            }

        }
    }

    /**
     * Builds the help dialog from a layout with preview labels and a "do not show again" checkbox,
     * then shows it. The position arguments are not read here.
     */
    public void showContextualTagHelpView(int posX, int posY) {


        // A dialog that was dismissed but not cleared is not showing, so a new one is built in its
        // place.
        if (mContextualTagHelpDialog == null || !mContextualTagHelpDialog.isShowing()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.contextual_tag_help, null);
            TextView ContextualTagGuide = (TextView) layout.findViewById(R.id.txt_contextual_tag_info);
            ContextualTagGuide.setTextColor(Color.BLACK);

            // The guide text is a format string that takes the tag feature's own name.
            String tempMsg = String.format(mContext.getResources().getString(R.string.contextual_tag_guide),
                    mContext.getResources().getString(R.string.contextual_tag));
            ContextualTagGuide.setText(tempMsg);


            TextView ContextualTagGuideWeather = (TextView) layout.findViewById(R.id.txt_weather);
            ContextualTagGuideWeather.setTextColor(Color.BLACK);

            TextView ContextualTagGuideLocation = (TextView) layout.findViewById(R.id.txt_location);
            ContextualTagGuideLocation.setTextColor(Color.BLACK);

            TextView ContextualTagGuidePerson = (TextView) layout.findViewById(R.id.txt_person);
           ContextualTagGuidePerson.setTextColor(Color.BLACK);

            // Under this flag an English locale gets the alternate guide text, and the three
            // per-tag guide lines are hidden for every locale.
            if (GalleryFeature.mUseVZW_ContextualTagPopUp) {
                String language = Locale.getDefault().getLanguage();
                if (Locale.ENGLISH.getLanguage().equals(language)) {
                    ContextualTagGuide.setText(R.string.contextual_tag_guide_vzw);
                }
                if(ContextualTagGuideWeather!=null){
                    ContextualTagGuideWeather.setVisibility(View.GONE);
                }
                if(ContextualTagGuideLocation!=null){
                    ContextualTagGuideLocation.setVisibility(View.GONE);
                }
                if(ContextualTagGuidePerson!=null){
                    ContextualTagGuidePerson.setVisibility(View.GONE);
                }
            }

            TextView WeatherTextView = (TextView) layout.findViewById(R.id.preview_weather);
            WeatherTextView.setTextColor(0xf0f0f0f0);
            WeatherTextView.setShadowLayer(2, 0, 0, 0xff000000);

            TextView LocationTextView = (TextView) layout.findViewById(R.id.preview_location);
            LocationTextView.setTextColor(0xf0f0f0f0);
            LocationTextView.setShadowLayer(2, 0, 0, 0xff000000);

            TextView PersonTextView = (TextView) layout.findViewById(R.id.preview_person);
            PersonTextView.setShadowLayer(2, 0, 0, 0xff000000);

            TextView DateTextView = (TextView) layout.findViewById(R.id.preview_date);
            if (GalleryFeature.mUseWhiteTagBuddy) {
                DateTextView.setTextColor(0xfff0f0f0);
            } else {
                DateTextView.setTextColor(0xff4bc5e3);
            }
            DateTextView.setShadowLayer(2, 0, 0, 0xff000000);

            String AtLocation = mContext.getResources().getString(R.string.contextual_location);
            String WithPerson = mContext.getResources().getString(R.string.person);

            LocationTextView.setText(AtLocation);
            PersonTextView.setText(WithPerson);

            builder.setView(layout);
            builder.setTitle(R.string.contextual_tag);
            final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkbox);

            // Restores the earlier checkbox choice; the listener below keeps mIsNotShowChecked in
            // step with later taps.
            if (!mIsNotShowChecked) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }

            checkBox.setSoundEffectsEnabled(true);
            checkBox.setClickable(true);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                }
            });

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                    mIsNotShowChecked = isChecked;
                }
            });

            // The help is switched off in preferences only when the box is ticked at OK time.
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (checkBox.isChecked() == true) {
                        setContextualTagHelpOff(true);
                    }
                    // The dialog reference must be cleared before hide(), because hide() does
                    // nothing while a dialog reference is held.
                    hideContextualTagHelpView(true);
                    ContextualTagView.this.hide(false);

                    // Rebuilds the tags for the same item. mHelpDialogDisabled is already true
                    // from the help message, so this call takes the real-tag path.
                    setContextualTagView(mMediaItem, true, mIsBuddyPhotoSharing);

                }
            });

            ((Activity) mActivity).runOnUiThread(new Runnable() {
                public void run() {

                    // Activity.runOnUiThread runs this at once when already on the UI thread, so
                    // in that case the dialog exists by the time show() is called below.
                    mContextualTagHelpDialog = builder
                            .create();

                    // The Menu key is consumed so it does not reach the activity while the dialog
                    // is open.
                    mContextualTagHelpDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                            if (arg2.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                                return true;
                            }
                            return false;
                        }
                    });
                    mContextualTagHelpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });

                }
            });

            // Not shown when the activity is finishing, which avoids attaching a window to a dying
            // activity.
            if (!((Activity) mContext).isFinishing() && mContextualTagHelpDialog != null) {
                mContextualTagHelpDialog.show();
            }
            if (mContextualTagHelpDialog != null) {
                mContextualTagHelpDialog.setCanceledOnTouchOutside(false);
                // Back or cancel follows the same steps as OK, except that the preference is left
                // unchanged.
                mContextualTagHelpDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dlg) {
                        mContextualTagHelpDialog = null;
                        ContextualTagView.this.hide(false);
                        setContextualTagView(mMediaItem, true, mIsBuddyPhotoSharing);

                    }
                });
            }

        }


    }

    /**
     * Dismisses the dialog. When aResetPointer is false the reference is kept, which keeps hide()
     * blocked and lets updateHelpDialog see that a dialog existed. An IllegalArgumentException
     * from dismiss is only printed.
     */
    public void hideContextualTagHelpView(boolean aResetPointer) {
        try {
            if (mContextualTagHelpDialog != null) {
                mContextualTagHelpDialog.dismiss();
                if (aResetPointer) {
                    mContextualTagHelpDialog = null;
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the persisted "do not show again" flag through GalleryPreferences.
     */
    public boolean isContextualTagHelpOff() {
        GalleryPreferences preference = new GalleryPreferences(mContext);

        return preference.getBoolean("contextualTagHelpOff");
    }

    public void setContextualTagHelpOff(boolean aIsHelpOff) {
        GalleryPreferences preference = new GalleryPreferences(mContext);

        preference.putBoolean("contextualTagHelpOff", aIsHelpOff);
    }

    /**
     * Touch handler for the weather logo. It acts only when a weather texture exists and the touch
     * falls in the 172 by 28 box at the position recorded by render.
     */
    public void onItemPressed(MotionEvent event) {
        if(mContextualTagWeather != null){
            int x = (int) event.getX();
            int y = (int) event.getY();

            Rect weatherLogRect = new Rect(mAccWeatherPositionX, mAccWeatherPositionY,
                    mAccWeatherPositionX + 172, mAccWeatherPositionY + 28);
            if (weatherLogRect.contains(x, y)) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                StringBuilder sbuilder = new StringBuilder();
                // Opens the web page only for the provider selected by this flag pair; under the
                // other flag settings a touch on the logo does nothing.
                if (!GalleryFeature.mUseWeatherNews && GalleryFeature.mUseAccuWeather) {
                    // A known city id selects the city page; 0 falls back to the provider's home
                    // page.
                    if (mCityID != 0) {
                        sbuilder.append("http://www.accuweather.com/get/weather?");
                        sbuilder.append("locationid="); // Location ID
                        sbuilder.append(mCityID);
                        sbuilder.append("&p=samsungmobile");
                    } else {
                        sbuilder.append("http://www.accuweather.com/?p=samand");
                    }
                    Uri accuweatherUri = Uri.parse(sbuilder.toString());
                    i.setData(accuweatherUri);
                    mContext.startActivity(i);
                }
            }
        }
    }

    /**
     * The overlay is shown opposite to the action bar: bar shown means tags hidden, bar hidden
     * means tags shown with auto-hide.
     */
    public void setShowBarState(boolean aShow) {
        mActionBarShown = aShow;
        if (aShow) {
            hide(true);
        } else {
            show();
        }
    }
    /**
     * Fades in over 300 ms and sets visible. Calls made while already visible are ignored and do
     * not restart the hide timer.
     */
    public void show() {

        if (getVisibility() != GLView.VISIBLE) {


            try {
                AlphaAnimation animation = new AlphaAnimation(
                        0, 1);
                animation.setDuration(HIDE_ANIMATION_DURATION);
                startAnimation(animation);
            } catch (IllegalStateException e) {
                Log.d(TAG, "IllegalStateException" + e);
            }
            // The handler is final and assigned in the constructor, so this branch is empty in
            // practice.
            if (mCAHandler == null) {

            } else {
                if (mCAHandler.hasMessages(MSG_HIDE_CONTEXTUAL_TAG)) {
                    mCAHandler.removeMessages(MSG_HIDE_CONTEXTUAL_TAG);
                }
                // Replaces any pending hide, so the overlay fades out 2.5 s after this show.
                mCAHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTEXTUAL_TAG, 2500);
            }
            setVisibility(GLView.VISIBLE);
        }
    }

    /**
     * Does nothing while already invisible or while a help dialog reference is held; callers clear
     * the reference first, as the dialog's OK and cancel handlers do.
     */
    private void hide(boolean aUseAnimation) {
        if (getVisibility() != GLView.INVISIBLE && mContextualTagHelpDialog == null) {
            if (aUseAnimation) {
                try {
                    AlphaAnimation animation = new AlphaAnimation(
                            1, 0);
                    animation.setDuration(HIDE_ANIMATION_DURATION);
                    startAnimation(animation);
                } catch (IllegalStateException e) {
                    Log.d(TAG, "IllegalStateException" + e);
                }
            }
            setVisibility(GLView.INVISIBLE);

        }
    }
    /**
     * @return the mDate
     */
    public static String getDate() {
        return mDate;
    }
    /**
     * @return the mFace
     */
    public static String getFace() {
        return mFace;
    }
    /**
     * @return the mLocation
     */
    public static String getLocation() {
        return mLocation;
    }
    /**
     * @return the mWeather
     */
    public static String getWeather() {
        return mWeather;
    }

    /**
     * Case-insensitive check for the two video types that may carry weather tags. null gives
     * false.
     */
    private boolean isVideoFilter(String mimeType) {
        boolean reval = false;
        if (mimeType != null) {
            final String mt = mimeType.toLowerCase();
            if ((mt.equals("video/mp4")) || (mt.equals("video/3gpp"))) {
                reval = true;
            }
        }
        return reval;
    }

    /**
     * Finds the weather string and city id for the item: first from the provider row for the item
     * id, then, if either value is 0, from the JPEG maker note, which is written back to the
     * provider. Unsupported items and missing files give a null string and city 0.
     */
    private void setWeather() {
        // Row URI is the tag table with the item id appended, for example id 42 gives
        // .../contextural_tags/42.
        Uri ImageURI = ContentUris.withAppendedId(CONTEXTUAL_URI, mMediaItem.getItemId());
        final String[] columns = null;

        int location_tag = 0;
        int stringID = -1;
        // Only local images and videos are looked up; other item types end in the else branch at
        // the bottom.
        if (mMediaItem instanceof LocalImage || mMediaItem instanceof LocalVideo) {
            boolean isExist = false;
            // Only JPEG or the listed video types whose file is present on disk count as existing.
            if (GalleryUtils.isJpeg(mMediaItem.getMimeType()) || isVideoFilter(mMediaItem.getMimeType())) {
                if (mMediaItem.getFilePath() != null) {
                    File temTag = new File(mMediaItem.getFilePath());
                    isExist = temTag.exists();
                }

            }

            if (!isExist) {
                mWeather = null;
                mCityID = 0;
            } else {
                Cursor c = null;
                try {
                    c = mContext.getContentResolver().query(ImageURI, columns, null, null,
                            null);
                    // An empty cursor leaves location_tag at 0, which sends the code to the
                    // maker-note fallback.
                    if ((c != null) && (c.moveToFirst())) {
                        location_tag = c.getInt(c.getColumnIndex(WEATHER_ID));
                        mCityID = c.getInt(c.getColumnIndex(CITY_ID));
                        mWeatherTag = location_tag;
                    }

                    // Either value missing triggers the fallback, even when the other one came
                    // from the provider.
                    if (location_tag == 0 || mCityID == 0) {
                        MakerNoteParser parser = new MakerNoteParser();
                        // Only JPEGs passing the maker filter on their details are parsed; others
                        // keep the provider values.
                        if (GalleryUtils.isJpeg(mMediaItem.getMimeType()) && GalleryUtils.isSamsungMakerFilter(mMediaItem.getDetails())) {
                            if (parser.open(mMediaItem.getFilePath())) {
                                // The raw value goes into mWeatherTag so render can still see
                                // whether it carries the user-selected offset.
                                mWeatherTag = parser.getMakerNote(12);
                                int cityId = parser.getMakerNote(16);
                                // The row is written back only when at least one value is
                                // non-zero, so later calls find it in the provider.
                                if ((mWeatherTag != 0) || (cityId != 0)) {
                                    ContentValues values = new ContentValues();
                                    values.put(WEATHER_ID, mWeatherTag);
                                    values.put(CITY_ID, cityId);
                                    mContext.getContentResolver().update(ImageURI, values, null, null);
                                    mCityID = cityId;
                                    location_tag = mWeatherTag;
                                }
                                parser.close();
                            }
                        }

                    }

                    // User-chosen weather is stored with an added offset; it is removed for the
                    // string lookup only. For example, offset plus 3 becomes 3, rainy, while
                    // mWeatherTag keeps the raw value.
                    if (location_tag > ContextualTagWeatherSetting.USER_SELECTED_WEATHER_OFFSET) {
                        location_tag = location_tag - ContextualTagWeatherSetting.USER_SELECTED_WEATHER_OFFSET;
                    }

                    // Codes 1 to 5 map to strings; 0 maps to "no tags" but is turned into null
                    // below, and unknown codes give -1.
                    switch (location_tag) {
                    case 0:
                        stringID = R.string.no_tags;
                        break;
                    case 1:
                        stringID = R.string.sunny_day;
                        break;
                    case 2:
                        stringID = R.string.cloudy_day;
                        break;
                    case 3:
                        stringID = R.string.rainy_day;
                        break;
                    case 4:
                        stringID = R.string.snowy_day;
                        break;
                    case 5:
                        stringID = R.string.clear_night;
                        break;
                    default:
                        stringID = -1;
                        break;
                    }

                } catch (Exception e) {
                    // ignore
                } finally {
                    Utils.closeSilently(c);
                }

                // A query or parse exception leaves location_tag at 0 or stringID at -1, so a
                // failure ends as no weather tag.
                if (location_tag == 0 || stringID == -1) {
                    mWeather = null;

                } else {
                    mWeather = mContext.getResources().getString(stringID);
                }
            }
        } else {
            // City id is reset too, so onItemPressed falls back to the generic page.
            mWeather = null;
            mCityID = 0;
        }

    }
    /**
     * A date of 0 ms means unknown and gives a null date; any other value is formatted with the
     * user's short date format.
     */
    private void setDate() {

        String strDate = null;
        if (mMediaItem.getDateInMs() != 0 ) {
            final Date date = new Date(mMediaItem.getDateInMs());
            final DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(mContext);
            strDate = dateFormat.format(date);
        }
        mDate = strDate;

    }
    /**
     * Builds the people string from the item's faces. Names are looked up by person id, only the
     * part after the first "/" is used, "Me" is skipped, and the count of kept names picks one of
     * three templates.
     */
    private void setFace() {
        Face []faces = null;
        int nFace = 0;
        String s1 = "";
        String s2 = "";

        mFace = null;
        // Only local images carry faces; any other item leaves both mFace and mFaces null.
        if (mMediaItem instanceof LocalImage) {
            if (mMediaItem != null) {
                faces = ((LocalImage) mMediaItem).getFaces();
            }
        }
        mFaces = faces;
        Resources res = mContext.getResources();
        if (faces != null) { // make a person name string
            for (Face person : faces) {
                // Person ids must be numeric; Integer.parseInt throws NumberFormatException
                // otherwise, and that exception is not caught here.
                int personid = Integer.parseInt(person.getPersonId());
                String name = PersonList.getName(mContext, personid);
                // While looping, mFace holds the first kept name, so a name equal to it is
                // skipped. For example, "Ann", "Bob", "Ann" counts two people.
                if (mFace != null) {
                    if ((name != null) && ((mFace.equals(name.substring(name.indexOf("/") + 1))))) {
                        continue; //if same name is repeated : ex."AB","AB" ==> "AB".
                    }
                }
                // indexOf returns -1 when there is no "/", so substring(0) keeps the whole name.
                if (name != null && !"Me".equals(name.substring(name.indexOf("/") + 1))) {
                    nFace++;
                    // One name keeps it as is; the second builds the two-person text; the third
                    // and later rebuild the "and others" text with nFace - 1. For example, Ann,
                    // Bob, Cid gives Ann plus 2 others.
                    if (nFace == 1) {
                        mFace = name.substring(name.indexOf("/") + 1);
                    } else {
                        if (nFace == 2) {
                            s1 = res.getString(R.string.with_person_and_another, mFace, name.substring(name.indexOf("/") + 1));
                        } else {
                            s2 = res.getString(R.string.with_person_and_others, mFace, nFace - 1);
                        }

                    }
                }

            }

            // No kept names leaves mFace null, so no people texture is built.
            if (nFace == 1) {
                mFace = res.getString(R.string.with_person, mFace);
            } else if (nFace == 2) {
                mFace = s1;
            } else if (nFace > 2) {
                mFace = s2;
            }

        }

    }
    private void setLocation() {

        // Reverse geocoding runs off the calling thread. The result is written to mLocation here,
        // and the textures are rebuilt here when it finishes.
        final MediaItem item = mMediaItem;
        // The item is captured in item so a late result can be told apart from the one now on
        // screen.
        Thread t = new Thread() {
            @Override
            public void run() {
                String location = null;
                ReverseGeocoder geoCoder = new ReverseGeocoder(mContext);
                // A latitude or longitude of exactly 0 is treated as no position, so no lookup is
                // made.
                if (item.getLatitude() != 0 && item.getLongitude() != 0) { // translate lon/lat to address
                    location = generateName(item.getLatitude(), item.getLongitude(), geoCoder);
                    if (location == null) {
                        Log.e(TAG, "Location name(generateName) is null");
                    } else {
                        Log.e(TAG, "Location name(generateName) is not null");
                    }

                }
                ((GalleryActivity) mContext).getGlRootView().lockRenderThread();
                // The stale check and the texture rebuild run under the render lock so render
                // never sees textures half replaced.
                try {
                    // A newer call to setContextualTagView has changed the item, so this result is
                    // dropped; the finally block still unlocks.
                    if (item != mMediaItem) {
                        return;
                    }
                    // The place name is wrapped in the "in ..." template, and onContextualTag then
                    // rebuilds all four textures.
                    if (location == null) {
                        mLocation = null;
                    } else {
                        mLocation = mContext.getResources().getString(R.string.in_contextual_tag, location);
                    }
                    onContextualTag();
                } finally {
                    ((GalleryActivity) mContext).getGlRootView().unlockRenderThread();
                }

                // Shows the overlay once tags are ready, but only when the action bar is hidden
                // and buddy sharing is off.
                if (!mActionBarShown && !mIsBuddyPhotoSharing) {
                    ((GalleryActivity) mContext).getGlRootView().lockRenderThread();
                    try {
                        show();
                    } finally {
                        ((GalleryActivity) mContext).getGlRootView().unlockRenderThread();
                    }
                    // Marked as shown so a later pass through here does not show the overlay
                    // again.
                    mActionBarShown = true;
                }
            }
        };
        t.start();
    }

    /**
     * Fills a lat/long extremes record with the single point, asks computeAddressCA for an
     * address, then names it by street, else city, else country. A null address gives null.
     */
    private String generateName(double lat, double lng, ReverseGeocoder geoCoder) {

        String name = null;
        // The starting extremes come from ReverseGeocoder.SetLatLong; each comparison below
        // replaces one extreme with this point when it lies beyond it.
        ReverseGeocoder.SetLatLong LocationName = new ReverseGeocoder.SetLatLong();

        if (LocationName.mMinLatLatitude > lat) {
            LocationName.mMinLatLatitude = lat;
            LocationName.mMinLatLongitude = lng;
        }

        if (LocationName.mMaxLatLatitude < lat) {
            LocationName.mMaxLatLatitude = lat;
            LocationName.mMaxLatLongitude = lng;
        }

        if (LocationName.mMinLonLongitude > lng) {
            LocationName.mMinLonLatitude = lat;
            LocationName.mMinLonLongitude = lng;
        }

        if (LocationName.mMaxLonLongitude < lng) {
            LocationName.mMaxLonLatitude = lat;
            LocationName.mMaxLonLongitude = lng;
        }

        Address addr = computeAddressCA(LocationName, geoCoder);
        if (addr != null) {
            if (addr.getThoroughfare() != null) {
                name = addr.getThoroughfare();
            } else if (addr.getLocality() != null) {
                name = addr.getLocality();
            } else {
                name = addr.getCountryName();
            }
        }

        return name;
    }

    /**
     * Uses the extremes pair with the wider span, latitude or longitude, looks up both ends, and
     * returns the first end's address unless it is null.
     */
    private Address computeAddressCA(ReverseGeocoder.SetLatLong LocationName, ReverseGeocoder geoCoder) {

        double lat = LocationName.mMinLatLatitude;
        double lng = LocationName.mMinLatLongitude;

        double latMax = LocationName.mMaxLatLatitude;
        double lngMax = LocationName.mMaxLatLongitude;
        // A tie keeps the latitude pair.
        if (Math.abs(LocationName.mMaxLatLatitude - LocationName.mMinLatLatitude)
                < Math.abs(LocationName.mMaxLonLongitude - LocationName.mMinLonLongitude)) {
            lat = LocationName.mMinLonLatitude;
            lng = LocationName.mMinLonLongitude;
            latMax = LocationName.mMaxLonLatitude;
            lngMax = LocationName.mMaxLonLongitude;
        }

        // Both lookups are always made, even when the first returns an address.
        Address addr = geoCoder.lookupAddress(lat, lng, true);
        Address addrMax = geoCoder.lookupAddress(latMax, lngMax, true);
        return (addr == null) ? addrMax : addr;
    }

    public void setPositionController(PositionController controller) {
        mPositionController = controller;
    }

    /**
     * Rotation changes the display size and tag width, so the textures are rebuilt and the help
     * dialog is dismissed to be raised again by render.
     */
    public void onConfigurationChanged(Configuration newconfig) {
        initDisplaySize();
        if (Configuration.ORIENTATION_PORTRAIT == newconfig.orientation) {
            mMaxTagArea = mConfig.CA_TEXT_VERTICAL_MAX_AREA;
        } else {
            mMaxTagArea = mConfig.CA_TEXT_HORIZONTAL_MAX_AREA;
        }

        onContextualTag();
        // Rebuilding the textures first gives render the new widths to anchor the re-raised help
        // dialog.
        updateHelpDialog();
    }

    /**
     * An existing dialog turns help back on so render posts the help message again. The dialog is
     * dismissed but its reference kept, which keeps hide() blocked meanwhile.
     */
    private void updateHelpDialog() {
        if (mContextualTagHelpDialog != null) {
            mHelpDialogDisabled = false;
        }
        hideContextualTagHelpView(false);
    }

    /**
     * On pause the help dialog is closed the same way as on rotation.
     */
    public void pause() {
        updateHelpDialog();
    }

    @Override
    protected void onLayout(
            boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Lays the tags out bottom-up: date at the bottom, then people, location and weather above it.
     * Each line moves the start point up by the next line's height. Nothing is drawn while the
     * image is sliding or scrolling, but super.render still runs.
     */
    @Override
    public void render(GLCanvas canvas) {
        // No item yet means no tags to lay out.
        if (mMediaItem == null) {
            return;
        }
        if (mPositionController == null || mPositionController.isSliding() || mPositionController.isScrolling()) {
        } else {
            // In multi-window this call also saves the canvas matrix and applies a translate and
            // scale that are restored near the end of this method.
            DisplaySize screenSize = new DisplaySize();
            screenSize = getDisplaySize(canvas);

            // Portrait defaults: fixed left margin, baseline a fixed margin above the screen
            // bottom.
            int horizontalStartPoint = mConfig.CA_TEXT_VERTICAL_LEFT_MARGIN;
            int verticalStartPoint = screenSize.h - mConfig.CA_TEXT_VERTICAL_BOTTOM_MARGIN;

            RectF imageRect = mPositionController.getImageBounds();
            int imageLeft = Math.round(imageRect.left);
            int imageRight = Math.round(imageRect.right);
            // In landscape the tags align to the picture's left edge. For example, screen width
            // 1920 with image width 1080 gives (1920 - 1080) / 2 = 420, plus the left margin; a
            // picture wider than the screen gives 0.
            int imageStartPoint  = Math.max(0, (screenSize.w - (imageRight - imageLeft))/ 2);

            if (screenSize.w > screenSize.h) {
                horizontalStartPoint = imageStartPoint + mConfig.CA_TEXT_HORIZONTAL_LEFT_MARGIN;
                verticalStartPoint = screenSize.h - mConfig.CA_TEXT_HORIZONTAL_BOTTOM_MARGIN;

                // Narrows people and location to the space right of the new start point.
                resizeContextualTagString(horizontalStartPoint);
            }

            // In split or windowed mode the left margin returns to the portrait value and the
            // bottom margin comes from multi-window config thresholds on the screen size.
            if (!((GalleryActivity) mContext).getMultiWindow().isFullScreenMode()) {
                horizontalStartPoint = mConfig.CA_TEXT_VERTICAL_LEFT_MARGIN;
                int bottomMargin = verticalStartPoint;
                Configuration s = mContext.getResources().getConfiguration();
                if (s.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (screenSize.w > mConfig.MW_BOTTOM_MARGIN_LANDSCAPE_MAX_NEEDED) {
                        bottomMargin = mConfig.MW_BOTTOM_MARGIN_LANDSCAPE;
                    } else {
                        bottomMargin = mConfig.MW_BOTTOM_MARGIN_LANDSCAPE_MAX;
                    }
                } else {
                    if (screenSize.h > mConfig.MW_BOTTOM_MARGIN_PORTRAIT_MAX_NEEDED) {
                        bottomMargin = mConfig.MW_BOTTOM_MARGIN_PORTRAIT;
                    } else {
                        bottomMargin = mConfig.MW_BOTTOM_MARGIN_PORTRAIT_MAX;
                    }
                }

                verticalStartPoint = screenSize.h - bottomMargin;
            }

            int textWidth=0;

            // With tags disabled in settings, only the date can be drawn, and only under the
            // date-tag feature flag.
            if (ContextualTagSetting.getContextualTagEnable(mContext)) {
                int isSetNewFace = 0;
                Face []faces = null;
                if (mMediaItem instanceof LocalImage) {
                    if (mMediaItem != null) {
                        faces = ((LocalImage) mMediaItem).getFaces();
                    }
                }
                // Compares the item's current faces with the cached ones; a length change or any
                // differing element rebuilds the people string and textures.
                if (faces != null) {
                    if (mFaces != null) {
                        for (Face person : faces) {
                            // isSetNewFace is the index into mFaces that is paired with each
                            // person in turn.
                            if (faces.length != mFaces.length || ((person != null) && !person.equals(mFaces[isSetNewFace]))) {
                                mContextualTagFace=null;
                                setFace();
                                onContextualTag();
                                break;
                            }
                            isSetNewFace++;
                        }
                    }
                } else {
                    // The faces are gone, so the people texture, string and cache are cleared and
                    // no stale names are drawn.
                    if (mFaces != null) {
                        mContextualTagFace=null;
                        mFace=null;
                        mFaces = null;
                    }
                }

                boolean isDraw = true;
                // status bits: 0x10 person, 0x100 location, 0x1000 weather
                int contextualUserData = ContextualTagSetting.getContextualTagStatus(mContext);
                if (GalleryFeature.mUseATT_DateTag) {
                    isDraw = true;
                }
                if ((mContextualTagFace != null && (contextualUserData & 0x10) == 0x10)
                        || (mContextualTagLocation != null && (contextualUserData & 0x100) == 0x100)
                        || (mContextualTagWeather != null && (contextualUserData & 0x1000) == 0x1000)) {
                    isDraw = true;
                }

                // Each tag is drawn only when its texture exists and its bit is set in the user's
                // status bits; the date has no status bit.
                if(mContextualTagDate!=null && isDraw){
                    mContextualTagDate.draw(canvas, horizontalStartPoint, verticalStartPoint);
                    textWidth = mContextualTagDate.getWidth();

                    // The step up matches the next line that will actually be drawn, so skipped
                    // tags leave no gaps.
                    if ((mContextualTagFace != null && (contextualUserData & 0x10) == 0x10)) {
                        verticalStartPoint -= (mTextFaceSize + mConfig.CA_TEXT_BG_VERTICAL_MARGIN);
                    }
                    else if ((mContextualTagLocation != null && (contextualUserData & 0x100) == 0x100)) {
                        verticalStartPoint -= (mTextLocationSize + mConfig.CA_TEXT_BG_VERTICAL_MARGIN);
                    }
                    else if ((mContextualTagWeather != null && (contextualUserData & 0x1000) == 0x1000)) {
                        verticalStartPoint -= (mConfig.CA_TEXT_SIZE_FOR_DATE + mConfig.CA_TEXT_BG_VERTICAL_MARGIN_FOR_DATE);
                    }
                }

                if((mContextualTagFace != null && (contextualUserData & 0x10) == 0x10)){
                    mContextualTagFace.draw(canvas, horizontalStartPoint, verticalStartPoint);
                    textWidth = Math.max(textWidth,mContextualTagFace.getWidth());

                    if ((mContextualTagLocation != null && (contextualUserData & 0x100) == 0x100)) {
                        verticalStartPoint -= (mTextLocationSize + mConfig.CA_TEXT_BG_VERTICAL_MARGIN);
                    }
                    else if ((mContextualTagWeather != null && (contextualUserData & 0x1000) == 0x1000)) {
                        verticalStartPoint -= (mConfig.CA_TEXT_SIZE_FOR_DATE + mConfig.CA_TEXT_BG_VERTICAL_MARGIN_FOR_DATE);
                    }
                }

                // Location is followed only by weather, so it steps up by the date-size line
                // height.
                if(mContextualTagLocation != null && (contextualUserData & 0x100) == 0x100){
                    mContextualTagLocation.draw(canvas, horizontalStartPoint, verticalStartPoint);
                    verticalStartPoint -=(mConfig.CA_TEXT_SIZE_FOR_DATE + mConfig.CA_TEXT_BG_VERTICAL_MARGIN_FOR_DATE);
                    textWidth = Math.max(textWidth,mContextualTagLocation.getWidth());
                }

                // Weather is drawn only when a date texture also exists.
                if((mContextualTagDate!=null && mContextualTagWeather != null) && ((contextualUserData & 0x1000) == 0x1000)){
                    mContextualTagWeather.draw(canvas, horizontalStartPoint, verticalStartPoint);
                    if (GalleryFeature.mUseWeatherNews) {
                        verticalStartPoint -= mAccWeatherLogo.getHeight();
                    }
                    else {
                        verticalStartPoint -= 38;
                    }
                    // The logo sits 4 px left of the text, at the start point after the step
                    // above.
                    mAccWeatherPositionX = horizontalStartPoint - 4;
                    if (!((GalleryActivity) mContext).getMultiWindow().isFullScreenMode()) {
                        // Maps the logo's scaled position back to screen pixels: h(1 - r) + r·v.
                        // For example, h 1000, r 0.5, v 600 gives 400·0.5 + 600 = 800.
                        mAccWeatherPositionY = (int) ((screenSize.h - verticalStartPoint) * (1 - screenSize.screenRatio)) + verticalStartPoint;
                    }
                    else {
                        mAccWeatherPositionY = verticalStartPoint;
                    }

                    textWidth = Math.max(textWidth, mContextualTagWeather.getWidth());

                    // The provider logo is skipped under the China flag and for weather the user
                    // picked, which is stored at or above the offset.
                    if (!GalleryFeature.mIsChn && (GalleryFeature.mUseAccuWeather || GalleryFeature.mUseWeatherNews)) {
                        if (mWeatherTag < ContextualTagWeatherSetting.USER_SELECTED_WEATHER_OFFSET) {
                            mAccWeatherLogo.draw(canvas, horizontalStartPoint - 4, verticalStartPoint);
                        }
                    }
                }
            } else {
                if(GalleryFeature.mUseATT_DateTag && !ContextualTagSetting.getContextualTagEnable(mContext)) {
                    if(mContextualTagDate!=null){
                        mContextualTagDate.draw(canvas, horizontalStartPoint, verticalStartPoint);
                        textWidth = mContextualTagDate.getWidth();
                    }
                }
            }

            // Requests the help dialog only once text has width and help is still enabled. The
            // handler then disables help, so later frames send no more requests.
            if(textWidth > 0 && !mHelpDialogDisabled && (mMediaItem instanceof LocalImage || mMediaItem instanceof LocalVideo)) {
                verticalStartPoint += mContext.getResources().getDimensionPixelSize(R.dimen.contextual_tag_screen_overlay_positon_y);
                // Anchor: 48 px right of the widest tag line, and the last baseline lowered by a
                // dimension resource.
                mCAHandler.sendMessage(mCAHandler.obtainMessage(MSG_SHOW_CONTEXTUAL_TAG_HELP, horizontalStartPoint + textWidth + 48, verticalStartPoint));
            }

            // Pairs with the canvas.save made in getDisplaySize for non-full-screen mode.
            if (!((GalleryActivity) mContext).getMultiWindow().isFullScreenMode()) {
                canvas.restore();
            }
        }

        super.render(canvas);
    }

    /**
     * Screen width and height for layout, and the scale applied to the canvas in multi-window; the
     * scale is 1 in full screen.
     */
    private class DisplaySize {
        int w;
        int h;
        float screenRatio;
    }

    /**
     * Returns the size to lay out against. In multi-window it also saves the canvas matrix and
     * shifts and scales the canvas, so render must restore it afterwards.
     */
    private DisplaySize getDisplaySize(GLCanvas canvas) {
        DisplaySize screenSize = new DisplaySize();
        screenSize.w = GalleryUtils.getDisplayWidth(mContext);
        screenSize.h = GalleryUtils.getDisplayHeight(mContext);
        screenSize.screenRatio = 1.0f;

        if (!((GalleryActivity) mContext).getMultiWindow().isFullScreenMode()) {
            canvas.save(GLCanvas.SAVE_FLAG_MATRIX);
            Point p = GalleryUtils.getScreenSize(mContext);

            // Landscape scales by the screen width over the display width; portrait scales by the
            // screen height over the display height less 130.
            if (screenSize.w > screenSize.h) {
                screenSize.screenRatio  = (float) p.x / (float) screenSize.w;
            }
            else {
                screenSize.screenRatio = (float) p.y / (float) (screenSize.h - 130);
            }

            screenSize.w = p.x;
            screenSize.h = p.y;
            // Moves the origin down by h(1 - ratio) before scaling, so the bottom edge stays put.
            // For example, h 1000 and ratio 0.8 move it down 200.
            canvas.translate(0, screenSize.h * (1 - screenSize.screenRatio), 0);
            canvas.scale(screenSize.screenRatio, screenSize.screenRatio, 1.0f);
        }

        // Tablets lay out against the screen size whether or not multi-window is active.
        if (GalleryFeature.isTablet()) {
            Point p = GalleryUtils.getScreenSize(mContext);
            screenSize.w = p.x;
            screenSize.h = p.y;
        }

        return screenSize;
    }

    public void setFixedBottomMargin (int bottomMargin) {
        mFixedBottomMargin = bottomMargin;
    }

    /**
     * Turns each non-null tag string into a texture under the render-thread lock. A null string
     * leaves the previous texture in place, so callers clear textures first when a tag must
     * vanish.
     */
    public void onContextualTag() {
        ((GalleryActivity) mContext).getGlRootView().lockRenderThread();

        // Light style: every tag in light grey, weather at the small size. Otherwise the date is
        // blue and people are white.
        if (GalleryFeature.mUseWhiteTagBuddy) {
            if(mWeather!=null){
                mContextualTagWeather = StringTexture.newInstance(mWeather, mConfig.CA_TEXT_SIZE_SMALL, Color.rgb(240, 240, 240),mMaxTagArea,false, 0);
            }
            if(mDate!=null){
                mContextualTagDate=StringTexture.newInstance(mDate,mConfig.CA_TEXT_SIZE_FOR_DATE,Color.rgb(240, 240, 240),mMaxTagArea,false, 0);
            }
            if(mFace!=null) {
                mContextualTagFace=StringTexture.newInstance(mFace,mTextFaceSize,Color.rgb(240, 240, 240),mMaxTagArea,false, 0);
            }
            if(mLocation!=null) {
                mContextualTagLocation=StringTexture.newInstance(mLocation,mTextLocationSize,Color.rgb(240, 240, 240),mMaxTagArea,false, 0);
            }

        } else {
            if(mWeather!=null){
                mContextualTagWeather = StringTexture.newInstance(mWeather, mConfig.CA_TEXT_SIZE_FOR_DATE, Color.rgb(240, 240, 240),mMaxTagArea,false);
            }
            if(mDate!=null){
                mContextualTagDate=StringTexture.newInstance(mDate,mConfig.CA_TEXT_SIZE_FOR_DATE,Color.rgb(75, 197, 227),mMaxTagArea,false);
            }

            if(mFace!=null) {
                mContextualTagFace=StringTexture.newInstance(mFace,mTextFaceSize,0xFFFFFFFF,mMaxTagArea,false);
            }
            if(mLocation!=null) {
                mContextualTagLocation=StringTexture.newInstance(mLocation,mTextLocationSize,Color.rgb(240, 240, 240),mMaxTagArea,false);
            }
        }

        ((GalleryActivity) mContext).getGlRootView().unlockRenderThread();

    }

    /**
     * Rebuilds only the people and location textures with the width reduced by the left start. For
     * example, area 1200 and start 460 leave 740 px.
     */
    public void resizeContextualTagString(int horizontalStartPoint) {
        ((GalleryActivity) mContext).getGlRootView().lockRenderThread();
        if (GalleryFeature.mUseWhiteTagBuddy) {
            if(mFace!=null) {
                mContextualTagFace=StringTexture.newInstance(mFace,mTextFaceSize,Color.rgb(240, 240, 240),mMaxTagArea - horizontalStartPoint,false, 0);
            }
            if(mLocation!=null) {
                mContextualTagLocation=StringTexture.newInstance(mLocation,mTextLocationSize,Color.rgb(240, 240, 240), mMaxTagArea - horizontalStartPoint,false, 0);
            }
        } else {
            if(mFace!=null) {
                mContextualTagFace=StringTexture.newInstance(mFace,mTextFaceSize,0xFFFFFFFF,mMaxTagArea - horizontalStartPoint,false);
            }
            if(mLocation!=null) {
                mContextualTagLocation=StringTexture.newInstance(mLocation,mTextLocationSize,Color.rgb(240, 240, 240),mMaxTagArea - horizontalStartPoint,false);
            }
        }

        ((GalleryActivity) mContext).getGlRootView().unlockRenderThread();
    }

    /**
     * Forces a redraw when the multi-window zone differs from the last recorded zone; full screen
     * counts as zone 0.
     */
    public void onMWLayoutChanged() {
        if (GalleryFeature.mUseMultiWindow) {
            int zone = mMultiWindow.isFullScreenMode() ? 0 : mMultiWindow.getZone();

            if (mCurrentMultiZone != zone) {
                invalidate();
            }
        }
    }
}
