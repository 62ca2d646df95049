/*
 * Drives the action bar of the single-item detail view. It inflates a layout-dependent options
 * menu and, on every prepare, recomputes which items show from the current item's
 * supported-operation bits, its type and the feature flags. Selections become events sent to
 * observers, dialogs run through EditModeHelper, facade notifications, or started activities and
 * services. mCurrentPhoto (the first marked item of the selection proxy) and mMenu are shared by
 * every helper. onCreateOptionsMenu must run before onPrepareOptionsMenu, because
 * updateMenuOperations returns early while mMenu is null.
 */
package com.sec.samsung.collage.view.detailview;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.app.collage.CollageView;
import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.ContextualTagSetting;
import com.sec.android.gallery3d.app.ContextualTagWeatherSetting;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.data.LocalImage;
import com.sec.android.gallery3d.data.LocalMediaItem;
import com.sec.android.gallery3d.data.LocalVideo;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.data.UriImage;
import com.sec.android.gallery3d.data.UriVideo;
import com.sec.android.gallery3d.nearby.NearbyUtils;
import com.sec.android.gallery3d.ui.ContextualTagView;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.samsung.collage.core.Event;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.util.SettingsUtil;
import com.sec.samsung.collage.view.common.ProgressDialogHelper;
import com.sec.samsung.collage.view.utils.EditModeHelper;
import com.sec.samsung.collage.view.utils.MenuHelper;

import java.io.File;

/**
 * Relies on mContext, mStatusProxy and mSelectionModeProxy from the superclass. mContext is cast
 * to Activity and GalleryActivity throughout, so menu creation and most actions need it to be a
 * GalleryActivity.
 */
public class DetailActionBarForNormal extends DetailActionBarSkeleton {
    
    private static final String TAG = DetailActionBarForNormal.class.getSimpleName();
    
    /**
     * Built from the same context; it runs the share, rename, delete, set-as, details, edit,
     * clipboard, print, hide and motion-picture operations this class triggers.
     */
    private final EditModeHelper mEditModeHelper;
    
    /**
     * Only touched when GalleryFeature.mAddAutoRotationIcon is set; its onResume and onPause calls
     * are paired with this class's own.
     */
    private final DetailViewScreenOrientation mScreenOrientation;
    
    /**
     * Created only in onResume and only with the OCR flag, so it is null before the first resume;
     * onPause checks for that.
     */
    private ProgressDialogHelper mOCRDialogHelper;
    
    /**
     * Read once at construction. When true, the top-left area shows only the home button, the
     * operation mask is replaced by a fixed value, and several visibility passes are skipped.
     */
    private final boolean mFromSetupWidzard;
    
    /**
     * Set in onCreateOptionsMenu and read by the visibility helpers instead of their menu
     * argument; null until the menu exists.
     */
    private Menu mMenu = null;
    
    private int mNearbyDeviceCount = 0;
    
    /**
     * Field initializers such as mCurrentPhoto = null run right after super(context), so the
     * assignment at the end of this body is not overwritten. getCurrentPhoto needs
     * mSelectionModeProxy to be usable once super returns.
     */
    public DetailActionBarForNormal(Context context) {
        super(context);
        mEditModeHelper = new EditModeHelper(context);
        mScreenOrientation = new DetailViewScreenOrientation(context, this);
        
        mFromSetupWidzard = mStatusProxy.isLaunchFromSetupWidzard();
        
        mCurrentPhoto = getCurrentPhoto();
    }
    
    @Override
    protected void setupButtons() {
        if (GalleryFeature.isSCAMEnabled()) {
            if (mFromSetupWidzard) {
                showHomeButtonOnTopLeft();
            } else {
                showAllButtonsOnTopLeft();
            }
        }
    }
    
    @Override
    public void onResume() {
        // Lets the orientation helper start tracking rotation while the screen is visible.
        if (GalleryFeature.mAddAutoRotationIcon) {
            mScreenOrientation.onResume();
        }
        
        if (GalleryFeature.mUseOCR) {
            // A fresh helper replaces any earlier one on each resume.
            mOCRDialogHelper = new ProgressDialogHelper();
        }
        
    }
    
    @Override
    public void onPause() {
        if (GalleryFeature.mAddAutoRotationIcon) {
            mScreenOrientation.onPause();
        }
        
        // The null check covers a pause that happens before any resume has created the helper.
        if (GalleryFeature.mUseOCR && mOCRDialogHelper != null) {
            mOCRDialogHelper.closeProgressDialog();
        }
        
    }
    
    @Override
    protected void onCreateOptionsMenu(Menu menu) {
        // Kept so that later prepare passes and helpers such as setFavoriteIconVisibility can
        // reach the same menu.
        mMenu = menu;
        
        super.onCreateOptionsMenu(menu);
        
        MenuInflater inflater = ((Activity) mContext).getMenuInflater();
        // The resource comes from getOptionMenuId, so the set of items present differs by layout.
        inflater.inflate(getOptionMenuId(), menu);
        
        if (GalleryFeature.mAddAutoRotationIcon) {
            // With the flag on, the rotate item is handed to the orientation helper, which keeps
            // its state. Without the flag, the item is removed so it can never be selected.
            mScreenOrientation.setRotationMenuItem(menu.findItem(R.id.action_rotate));
        } else {
            menu.removeItem(R.id.action_rotate);
        }
        
        // Stays false unless the context is a CollageView that reports a camera launch.
        boolean isFromCamera = false;
        if (mContext instanceof CollageView) {
            isFromCamera = ((CollageView) mContext).mIsFromCamera;
        }
        
        // The camera button appears only when the feature is on, the view was not opened from the
        // camera, and SCAM is off. In that case edit moves to the overflow. Otherwise the show
        // item is pinned, and edit becomes IF_ROOM on tablets, or on phones with neither SPC nor
        // SCAM; in any other case edit keeps the placement from the resource.
        if (GalleryFeature.mUseCameraButtonAtDetailView && !isFromCamera
                && !GalleryFeature.isSCAMEnabled()) {
            setCameraButtonVisibility(menu, true);
            setEditShowAsAction(menu, MenuItem.SHOW_AS_ACTION_NEVER);
            setShowItemShowAsAction(menu, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        } else {
            setCameraButtonVisibility(menu, false);
            setShowItemShowAsAction(menu, MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (GalleryFeature.isTablet()) {
                setEditShowAsAction(menu, MenuItem.SHOW_AS_ACTION_IF_ROOM);
            } else {
                if (!GalleryFeature.mIsSPCEnabled && !GalleryFeature.isSCAMEnabled()) {
                    setEditShowAsAction(menu, MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
            }
        }
        
        ((GalleryActivity) mContext).getMultiWindow().onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onPrepareOptionsMenu(Menu menu) {
        // Re-reads the selection before the super call and the update, so visibility always
        // reflects the item shown now rather than the one cached at creation.
        mCurrentPhoto = getCurrentPhoto();
        
        super.onPrepareOptionsMenu(menu);
        updateMenuOperations(menu);
    }
    
    @Override
    public void onOptionsItemSelected(MenuItem menuItem) {
        // Works from the item cached by the last prepare pass; with no item, even the home action
        // is ignored.
        if (mCurrentPhoto == null) {
            return;
        }
        
        // Sent for every handled selection before the dispatch, so the bars stay up while the
        // chosen action starts.
        notifyObservers(Event.Builder.Create().setType(Event.EVENT_DELAY_HIDE_BARS));
        
        // Any exception from a handler, including a failed cast of mContext, is printed and
        // swallowed, so a menu tap never propagates an error to the caller.
        try {
            switch (menuItem.getItemId()) {
                case android.R.id.home:
                    
                    notifyObservers(Event.Builder.Create().setType(Event.EVENT_HOME_ICON));
                    break;
                
                case R.id.action_rotate:

                    // Gated by the same flag that keeps the rotate item in the menu.
                    if (GalleryFeature.mAddAutoRotationIcon) {
                        mScreenOrientation.handleScreenRotation();
                    }
                    break;
                
                case R.id.action_share:

                    // Observers learn that a popup is showing before the share dialog opens.
                    if (GalleryFeature.mUsePopupMenuDialog) {
                        notifyObservers(Event.Builder.Create().setType(
                                Event.EVENT_POPUP_DIALOG_VISIBLE));
                    }
                    mEditModeHelper.showShareDialog(true);
                    break;
                
                case R.id.action_delete:
                    showDeleteDialog();
                    break;
                
                case R.id.action_slideshow_setting:
                    notifyObservers(Event.Builder.Create().setType(Event.EVENT_SHOW_SLIDESHOW_SETTING));
                    break;

                case R.id.action_rename:
                    mEditModeHelper.showRenameDialog(true);
                    break;
                
                case R.id.action_last_share:

                    notifyObservers(Event.Builder.Create().setType(Event.EVENT_LAST_SHARE_APP));
                    break;
                
                case R.id.action_home:

                    MenuHelper.goToHome(mContext);
                    break;
                
                case R.id.action_scan_for_nearby_devices:

                    notifyObservers(Event.Builder.Create().setType(Event.EVENT_SCAN_NEARBY_DEVICES));
                    break;
                
                // These ids are consumed without action, so they never fall through to the
                // multi-window handler in the default branch.
                case R.id.action_settings:
                    break;

                case R.id.action_upload:
                    break;
                
                case R.id.action_download:
                case R.id.action_download_via_download_manager:
                    break;
                case R.id.action_camera:

                    GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                            "START_CAMERA", mContext);
                    break;

                case R.id.action_allshare_change_player:

                    Log.d(TAG, "change player selected");
                    notifyObservers(Event.Builder.Create().setType(Event.EVENT_CHANGE_PLAYER));
                    break;
                
                case R.id.action_setas:
                    mEditModeHelper.showSetAsDialog(true);
                    break;
                case R.id.action_details:
                    mEditModeHelper.showDetailsDialog(true);
                    break;
                
                case R.id.action_memolink:
                    showMemo();
                    break;
                
                case R.id.action_MultipleMemolink:
                    showMultiSelectMemo();
                    break;
                
                case R.id.action_edit:
                    mEditModeHelper.imageEdit();
                    break;
                
                case R.id.action_favorite:

                    notifyObservers(Event.Builder.Create().setType(Event.EVENT_HANDLE_FAVORITE));
                    break;
                
                case R.id.action_polaroidframe:

                    notifyObservers(Event.Builder.Create().setType(Event.EVENT_POLAROID_FRAME));
                    break;
                
                case R.id.action_imagenote:

                    // The action bar is hidden before observers start the image note.
                    if (getActionBar() != null) {
                        getActionBar().hide();
                    }
                    notifyObservers(Event.Builder.Create().setType(Event.EVENT_IMAGE_NOTE));
                    break;
                
                case R.id.action_copy_to_clipboard:
                    mEditModeHelper.copyToClipboard();
                    break;
                
                case R.id.action_rotate_ccw:
                case R.id.action_rotate_cw:
                    // The selected id travels as int data, so one event type serves both
                    // directions and the receiver tells them apart by that id.
                    notifyObservers(Event.Builder.Create().setType(Event.EVENT_ROTATE_MEDIA)
                            .setIntData(menuItem.getItemId()));
                    break;
                
                case R.id.action_crop:

                    notifyObservers(Event.Builder.Create().setType(Event.EVENT_CROP_MEDIA));
                    break;
                
                case R.id.action_buddy_photo_sharing:

                    notifyObservers(Event.Builder.Create().setType(Event.EVENT_BUDDY_SHARING));
                    break;
                
                case R.id.action_printer:
                    mEditModeHelper.printImage();
                    break;
                
                case R.id.action_motion:
                    mContext.startActivity(new Intent("android.settings.MOTION_SETTINGS"));
                    break;
                
                case R.id.action_show_on_map:
                    notifyObservers(Event.Builder.Create().setType(Event.EVENT_SHOW_ON_MAP));
                    break;
                
                case R.id.action_photo_navigation:
                    if (GalleryFeature.mUseContextualAwareness) {
                        notifyObservers(Event.Builder.Create().setType(
                                Event.EVENT_START_NAVIGATION));
                    }
                    break;
                
                case R.id.action_mms_save:
                    // Reads the selection again rather than using mCurrentPhoto; the facade
                    // receives the context and the item's content Uri.
                    Object[] params = {
                            mContext, getCurrentPhoto().getContentUri()
                    };
                    GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                            "START_MMS_SAVE", params);
                    break;
                
                case R.id.action_resize:
                    
                    if (mCurrentPhoto != null) {
                        Toast.makeText(mContext, "Resize! " + mCurrentPhoto.getFilePath(),
                                Toast.LENGTH_SHORT).show();
                    }
                    
                    // The resize handler receives the context and the cached item itself, not its
                    // path.
                    Object[] resizeParams = {
                            mContext, mCurrentPhoto
                    };
                    GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                            "RESIZE_IMAGE", resizeParams);
                    
                    break;
                
                case R.id.action_show:
                    mEditModeHelper.hideAlbums(false, true, false);
                    break;
                
                case R.id.action_burst_shot_play:
                    notifyObservers(Event.Builder.Create().setType(Event.EVENT_BURST_PLAY));
                    break;
                
                case R.id.action_video_trim:
                    startVideoTrim();
                    break;
                
                case R.id.action_motion_picture:
                    mEditModeHelper.makeMotionPicture();
                    break;
                
                case R.id.action_weather_tag:
                case R.id.action_add_weather_tag:
                    // Both weather items lead to the same settings screen, and only while
                    // contextual awareness is on.
                    if (GalleryFeature.mUseContextualAwareness) {
                        startWeatherSettingActivity();
                    }
                    break;
                
                case R.id.action_import:

                    notifyObservers(Event.Builder.Create().setType(Event.EVENT_IMPORT));
                    break;
                case R.id.action_avatar:
                    notifyObservers(Event.Builder.Create().setType(Event.EVENT_AVATAR));
                    break;
                // Ids not handled above go to the activity's multi-window helper, which also added
                // its own items in onCreateOptionsMenu.
                default:
                    ((GalleryActivity) mContext).getMultiWindow().onOptionsItemSelected(menuItem);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Checks in priority order: SCAM, then tablet, then WVGA, then the default phone layout. A
     * SCAM tablet therefore gets the SCAM menu.
     */
    private int getOptionMenuId() {
        
        int menuId;
        
        if (GalleryFeature.isSCAMEnabled()) {
            menuId = R.menu.top_right_menu_options_for_detail_view;
        } else if (GalleryFeature.isTablet(mContext)) {
            menuId = R.menu.top_right_menu_options_for_detail_view_tablet;
        } else if (GalleryUtils.isWvga(mContext)) {
            menuId = R.menu.top_right_menu_options_for_detail_view_wvga;
        } else {
            menuId = R.menu.top_right_menu_options_for_detail_view_t0;
        }
        
        return menuId;
    }
    
    /**
     * True only when exactly one item is marked and that item is a LocalImage carrying attribute
     * bit 1L; zero or several marked items give false.
     */
    private boolean isASoundSceneFileSelected() {
        
        boolean selected = false;
        int selectedCount = mSelectionModeProxy.getNumberOfMarkedAsSelected();
        if (selectedCount == 1) {
            LocalImage img;
            MediaObject item = mSelectionModeProxy.get(0);
            if (item instanceof LocalImage) {
                img = (LocalImage) item;
                selected = img.hasAttribute(1L);
            }
        }
        
        return selected;
    }
    
    /**
     * Builds one operation mask: buddy-share bit, setup-wizard override, last-share check,
     * broken-file clearing. It applies the mask to the whole menu, then runs per-item overrides.
     * Steps that come later win. For a LocalVideo in easy mode, trim is first shown, then hidden.
     */
    private void updateMenuOperations(Menu menu) {
        if (mCurrentPhoto == null || mMenu == null) {
            return;
        }
        
        // The buddy photo share bit is set only for a non-hidden, non-AGIF LocalMediaItem image,
        // and it is cleared for everything else.
        long supportedOperations = mCurrentPhoto.getSupportedOperations();
        
        if (!mCurrentPhoto.isHiddenItem()
                && !mCurrentPhoto.getAgifMode()
                && mCurrentPhoto.getMediaType() == MediaObject.MEDIA_TYPE_IMAGE
                && mCurrentPhoto instanceof LocalMediaItem) {
            supportedOperations |= MediaObject.SUPPORT_BUDDY_PHOTO_SHARE;
        } else {
            supportedOperations &= ~MediaObject.SUPPORT_BUDDY_PHOTO_SHARE;
        }
        
        // Returns the mask unchanged.
        supportedOperations = setImageEditMenuVisibility(supportedOperations);
        
        // The fixed value replaces every bit computed so far, including the buddy-share decision.
        // The last-share check and broken-file mask below still apply to it.
        if (mFromSetupWidzard) {
            supportedOperations = 2147483649L;
        }
        
        // May adjust both the mask and the last-share item, depending on the app last used for
        // sharing.
        supportedOperations = MenuHelper.checkLastShareAppSupport(mContext, menu,
                supportedOperations);
        
        // A broken file cannot be edited, rotated, cropped, shared or printed
        if (mCurrentPhoto.isBroken()) {
            supportedOperations &= ~0x856aL;
        }
        
        // Sets item visibility from the mask; each explicit setMenuItemVisibility call after this
        // overrides the mask for that item.
        MenuHelper.updateMenuOperation(menu, supportedOperations);
        
        if (mCurrentPhoto instanceof LocalMediaItem) {
            LocalMediaItem localMediaItem = (LocalMediaItem) mCurrentPhoto;
            // A group count of 2 or more forces the motion-picture item on. A count of 1 leaves
            // whatever the mask decided.
            if (localMediaItem.mGroupItemsCnt >= 2) {
                MenuHelper.setMenuItemVisibility(mMenu, R.id.action_motion_picture, true);
            }
        }
        
        // Skipped for setup-wizard launches, so those items keep the visibility the fixed mask
        // gave them.
        if (!mFromSetupWidzard) {
            setSlideshowMenuVisibility();
            setNearbyMenuVisibility(supportedOperations);
            setMotionMenuVisibility();
            setImageNoteMenuVisibility();
            setOcrMenuVisibility();
            if (GalleryFeature.mUseContextualAwareness) {
                setContextualWeatherMenuVisibility();
            }
            // Shown only for a positive group id; 0 or a negative id hides it.
            MenuHelper.setMenuItemVisibility(mMenu, R.id.action_burst_shot_play,
                    mCurrentPhoto.getGroupId() > 0);
        }
        
        setFavoriteIconVisibility();
        setSetAsMenuVisibility();
        
        // Runs for setup-wizard launches too, which skip setNearbyMenuVisibility above.
        if (!GalleryFeature.mUseNearby) {
            MenuHelper.setMenuItemVisibility(menu, R.id.action_scan_for_nearby_devices, false);
            MenuHelper.setMenuItemVisibility(menu, R.id.action_show_hide_nearby_devices, false);
        }
        
        if (GalleryFeature.mUseSettings) {
            MenuHelper.setMenuItemVisibility(menu, R.id.action_settings, true);
        } else {
            MenuHelper.setMenuItemVisibility(menu, R.id.action_settings, false);
        }
        
        // Placed after the settings flag check, so Uri-backed items lose settings even when the
        // feature is on.
        if (mCurrentPhoto instanceof UriImage || mCurrentPhoto instanceof UriVideo) {
            MenuHelper.setMenuItemVisibility(menu, R.id.action_settings, false);
            MenuHelper.setMenuItemVisibility(menu, R.id.action_camera, false);
        }
        
        // Trim is forced visible for local videos here, but easy mode below can hide it again.
        if (mCurrentPhoto instanceof LocalVideo) {
            MenuHelper.setMenuItemVisibility(menu, R.id.action_camera, false);
            MenuHelper.setMenuItemVisibility(menu, R.id.action_video_trim, true);
        }
        
        // Placed late so it overrides earlier shows, such as settings from mUseSettings and trim
        // for a LocalVideo.
        if (SettingsUtil.getEasyMode(mContext)) {
            MenuHelper.setMenuItemVisibility(menu, R.id.action_slideshow_setting, false);
            MenuHelper.setMenuItemVisibility(menu, R.id.action_add_weather_tag, false);
            MenuHelper.setMenuItemVisibility(menu, R.id.action_rotate_ccw, false);
            MenuHelper.setMenuItemVisibility(menu, R.id.action_rotate_cw, false);
            MenuHelper.setMenuItemVisibility(menu, R.id.action_crop, false);
            MenuHelper.setMenuItemVisibility(menu, R.id.action_edit, false);
            MenuHelper.setMenuItemVisibility(menu, R.id.action_video_trim, false);
            MenuHelper.setMenuItemVisibility(menu, R.id.action_avatar, false);
            MenuHelper.setMenuItemVisibility(menu, R.id.action_buddy_photo_sharing, false);
            MenuHelper.setMenuItemVisibility(menu, R.id.action_printer, false);
            MenuHelper.setMenuItemVisibility(menu, R.id.action_details, false);
            MenuHelper.setMenuItemVisibility(menu, R.id.action_settings, false);
        }
        
        // Resize follows the test flag regardless of the mask; best-pic-save is forced visible.
        MenuHelper.setMenuItemVisibility(menu, R.id.action_resize, GalleryFeature.mUseTestResize);
        MenuHelper.setMenuItemVisibility(menu, R.id.action_best_pic_save, true);
        
        // The phone layout pins delete and trim in both orientations.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                && !GalleryFeature.isTablet() && !GalleryFeature.isSCAMEnabled()) {
            
            if (!GalleryFeature.mUseCameraButtonAtDetailView) {
                MenuHelper.setMenuItemShowAsAction(menu, R.id.action_edit,
                        MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            MenuHelper.setMenuItemShowAsAction(menu, R.id.action_delete,
                    MenuItem.SHOW_AS_ACTION_ALWAYS);
            MenuHelper.setMenuItemShowAsAction(menu, R.id.action_video_trim,
                    MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && !GalleryFeature.isTablet() && !GalleryFeature.isSCAMEnabled()) {
            
            if (!GalleryFeature.mUseCameraButtonAtDetailView) {
                MenuHelper.setMenuItemShowAsAction(menu, R.id.action_edit,
                        MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            MenuHelper.setMenuItemShowAsAction(menu, R.id.action_delete,
                    MenuItem.SHOW_AS_ACTION_ALWAYS);
            MenuHelper.setMenuItemShowAsAction(menu, R.id.action_video_trim,
                    MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        
        // Runs after the orientation blocks, so on WVGA the delete item's ALWAYS is replaced with
        // ALWAYS plus WITH_TEXT, and last-share is hidden whatever the mask said.
        if (GalleryUtils.isWvga(mContext)) {
            MenuHelper.setMenuItemVisibility(menu, R.id.action_last_share, false);
            MenuHelper.setMenuItemShowAsAction(menu, R.id.action_delete,
                    MenuItem.SHOW_AS_ACTION_ALWAYS
                            | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        
    }
    
    private long setImageEditMenuVisibility(long supportedOperations) {
        
        return supportedOperations;
    }
    
    /**
     * Reads detail key 100 as a String and compares it case-insensitively with a fixed maker name.
     * A null item or null details raises NullPointerException, which is logged and yields false.
     */
    private boolean isMakerFilter() {
        boolean mMakerFilter = false;
        try {
            String makerFilter = (String) mCurrentPhoto.getDetails().getDetail(100);
            if ("SAMSUNG".equalsIgnoreCase(makerFilter)) {
                mMakerFilter = true;
            }
        } catch (NullPointerException e) {
            Log.w(TAG, "isMakerFilter(), item is null");
        }
        
        return mMakerFilter;
    }
    
    private void setSlideshowMenuVisibility() {
        
        boolean isSlideshowVisible = isSlideShowMenuVisible();
        // Visibility follows isSlideShowMenuVisible: hidden for MMS images and every UriVideo.
        MenuHelper.setMenuItemVisibility(mMenu, R.id.action_slideshow_setting, isSlideshowVisible);
    }
    
    /**
     * Column read from the contextual tag row to tell an existing weather tag from none.
     */
    public static final String WEATHER_ID = "weather_ID";
    
    /**
     * Both weather items are hidden first, and at most one is shown again. That happens only for a
     * JPEG LocalImage with contextual tags enabled and a matching maker. NO_WEATHER_EDITABLE
     * leaves both hidden.
     */
    private void setContextualWeatherMenuVisibility() {
        MenuHelper.setMenuItemVisibility(mMenu, R.id.action_weather_tag, false);
        MenuHelper.setMenuItemVisibility(mMenu, R.id.action_add_weather_tag, false);
        if (GalleryUtils.isJpeg(mCurrentPhoto.getMimeType()) && mCurrentPhoto instanceof LocalImage
                && ContextualTagSetting.getContextualTagEnable(mContext) && isMakerFilter()) {
            
            int weatherEditable = getContextualWeatherEditableStatus();
            if (weatherEditable == WEATHER_ADDABLE) {
                MenuHelper.setMenuItemVisibility(mMenu, R.id.action_add_weather_tag, true);
            } else if (weatherEditable == WEATHER_EDITABLE) {
                MenuHelper.setMenuItemVisibility(mMenu, R.id.action_weather_tag, true);
            }
        }
    }
    
    /**
     * Per-item tag rows are addressed by appending the item id to this Uri.
     */
    public static final Uri CONTEXTUAL_URI = Uri.parse("content://media/external/contextural_tags");
    
    public static final int NO_WEATHER_EDITABLE = 0;
    
    public static final int WEATHER_ADDABLE = 1;
    
    public static final int WEATHER_EDITABLE = 2;
    
    /**
     * A null cursor, an empty result or a zero weather id gives WEATHER_ADDABLE. A non-zero id
     * gives WEATHER_EDITABLE. Any exception, including a missing column, falls back to
     * NO_WEATHER_EDITABLE, and the cursor is closed on every path.
     */
    private int getContextualWeatherEditableStatus() {
        int weatherEditable = 0;
        Uri ImageURI = ContentUris.withAppendedId(CONTEXTUAL_URI, mCurrentPhoto.getItemId());
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(ImageURI, null, null, null, null);

            int weatherTag = 0;
            if (cursor != null && cursor.moveToFirst()) {
                weatherTag = cursor.getInt(cursor.getColumnIndex(WEATHER_ID));
            }
            
            if (weatherTag == 0) {
                weatherEditable = WEATHER_ADDABLE;
            } else {
                weatherEditable = WEATHER_EDITABLE;
            }
        } catch (Exception ex) {
            weatherEditable = NO_WEATHER_EDITABLE;
        } finally {
            Utils.closeSilently(cursor);
        }
        return weatherEditable;
    }
    
    /**
     * Passes the tag values held by ContextualTagView, the item id, the file path and a freshly
     * queried add-or-edit status, so the settings screen knows which mode to open in. The provider
     * is queried again here, not taken from the last prepare pass.
     */
    private void startWeatherSettingActivity() {
        Intent intent = new Intent(mContext, ContextualTagWeatherSetting.class);
        intent.setData(mCurrentPhoto.getContentUri());
        intent.putExtra("weather", ContextualTagView.getWeather());
        intent.putExtra("location", ContextualTagView.getLocation());
        intent.putExtra("face", ContextualTagView.getFace());
        intent.putExtra("date", ContextualTagView.getDate());
        intent.putExtra("id", mCurrentPhoto.getItemId());
        intent.putExtra("filepath", mCurrentPhoto.getFilePath());
        intent.putExtra("weathertagstatus", getContextualWeatherEditableStatus());
        mContext.startActivity(intent);
    }
    
    /**
     * The facade receives the context and the file path, not the content Uri.
     */
    private void startVideoTrim() {
        
        Object[] params = {
                mContext, mCurrentPhoto.getFilePath()
        };
        GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification("VIDEO_TRIM", params);
        
    }
    
    private void setOcrMenuVisibility() {
        
    }
    
    /**
     * Acts only when image note or SPen SDK 3.0 support is on. Animated-GIF mode, a broken file or
     * a golf item hides both the image-note and polaroid-frame items. In every other case they
     * keep their mask-driven state.
     */
    private void setImageNoteMenuVisibility() {
        if (mCurrentPhoto == null
                || !(GalleryFeature.mUseImageNote || GalleryFeature.mUseSPenSDK30)) {
            return;
        }
        
        if (mCurrentPhoto.getAgifMode() || mCurrentPhoto.isBroken() || mCurrentPhoto.isGolf()) {
            MenuHelper.setMenuItemVisibility(mMenu, R.id.action_imagenote, false);
        }
        
        if (mCurrentPhoto.getAgifMode() || mCurrentPhoto.isBroken() || mCurrentPhoto.isGolf()) {
            MenuHelper.setMenuItemVisibility(mMenu, R.id.action_polaroidframe, false);
        }
    }
    
    /**
     * Hides the motion-settings item when the feature is off. findItem returns null when the
     * inflated menu lacks the item, hence the check.
     */
    private void setMotionMenuVisibility() {
        if (!GalleryFeature.mUseMotion) {
            MenuItem menuMotion = mMenu.findItem(R.id.action_motion);
            if (menuMotion != null) {
                menuMotion.setVisible(false);
            }
        }
    }
    
    /**
     * With nearby on, the scan item needs a network connection and is hidden for MMS Uri images
     * and for every UriVideo, and the change-player icon is redrawn. With nearby off, the
     * change-player item becomes the allshare entry, shown per isNearbyMenuVisible.
     */
    private void setNearbyMenuVisibility(long supportedOperations) {
        if (GalleryFeature.mUseNearby) {
            MenuItem menuNearby = mMenu.findItem(R.id.action_scan_for_nearby_devices);
            if (menuNearby != null) {
                
                boolean networkConnected = GalleryUtils.isNetworkConnected(mContext);
                menuNearby.setVisible(networkConnected);
                
                boolean isMmsFile = false;
                if (mCurrentPhoto instanceof UriImage) {
                    Uri uri = mCurrentPhoto.getContentUri();
                    if (uri != null) {
                        isMmsFile = GalleryUtils.isMmsUri(uri.toString());
                    }
                } else if (mCurrentPhoto instanceof UriVideo) {
                    isMmsFile = true;
                }
                if (isMmsFile) {
                    menuNearby.setVisible(false);
                }
            }
            
            drawChangePlayerIcon();
            
        } else {
            MenuItem allshareChangePlayerItem = mMenu
                    .findItem(R.id.action_allshare_change_player);
            if (allshareChangePlayerItem != null) {
                boolean isNearbyMenuVisible = isNearbyMenuVisible(supportedOperations);
                allshareChangePlayerItem.setVisible(isNearbyMenuVisible);
                allshareChangePlayerItem.setTitle(R.string.allshare);
            }
        }
    }
    
    /**
     * Visible by default. A UriImage is hidden only when its Uri is an MMS Uri, and a null Uri
     * keeps it visible; a UriVideo is always hidden.
     */
    private boolean isSlideShowMenuVisible() {
        boolean slideshowVisible = true;
        
        if (mCurrentPhoto instanceof UriImage) {
            Uri uri = mCurrentPhoto.getContentUri();
            if (uri != null) {
                slideshowVisible = !GalleryUtils.isMmsUri(uri.toString());
            }
        } else if (mCurrentPhoto instanceof UriVideo) {
            slideshowVisible = false;
        }
        
        return slideshowVisible;
    }
    
    /**
     * If one mask bit is clear, the answer is false without any lookup. Otherwise the item's path
     * is resolved to a media type through the data manager, turned into a MIME type, and checked
     * with GalleryUtils.
     */
    private boolean isNearbyMenuVisible(long supportedOperations) {
        boolean isNearbyMenuVisible;
        if ((supportedOperations & 4L) == 0) {
            isNearbyMenuVisible = false;
        } else {
            int type = ((GalleryActivity) mContext).getDataManager().getMediaType(
                    mCurrentPhoto.getPath());
            String mimeType = Utils.getMimeType(type);
            isNearbyMenuVisible = GalleryUtils.isNearbyAvailable(((Activity) mContext), mimeType);
        }
        
        return isNearbyMenuVisible;
    }
    
    /**
     * Must run after setNearbyMenuVisibility, because it reads the change-player item's
     * visibility. Favorite shows only for non-hidden local items. It is pinned when SCAM is off
     * and change-player is absent or hidden; otherwise it goes to the overflow.
     */
    private void setFavoriteIconVisibility() {
        
        if (mMenu == null || mCurrentPhoto == null) {
            return;
        }
        
        MenuItem allshareChangePlayerItem = mMenu.findItem(R.id.action_allshare_change_player);
        MenuItem favoriteItem = mMenu.findItem(R.id.action_favorite);
        
        if (favoriteItem != null) {
            if (mCurrentPhoto instanceof LocalMediaItem && !mCurrentPhoto.isHiddenItem()) {
                favoriteItem.setVisible(true);
                if (!GalleryFeature.isSCAMEnabled()
                        && (allshareChangePlayerItem == null || 
                                !allshareChangePlayerItem.isVisible())) {
                    if (GalleryFeature.isTablet(mContext)) {
                        favoriteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    } else {
                        favoriteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    }
                } else {
                    favoriteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }
            } else {
                favoriteItem.setVisible(false);
            }
        }
    }
    
    private void setSetAsMenuVisibility() {
        
        if (mMenu == null || mCurrentPhoto == null) {
            return;
        }
        
        MenuItem setAsItem = mMenu.findItem(R.id.action_setas);
        
        // Set-as is hidden on SPC builds; in other cases it keeps its earlier visibility.
        if (setAsItem != null && GalleryFeature.mIsSPCEnabled) {
            setAsItem.setVisible(false);
        }
    }
    
    /**
     * Posts to the UI thread so callers may come from any thread. Position 0 of 12 with an empty
     * name gives "1/12"; with a name, the string resource formats name, position and total. A
     * total of 0 clears the label. itemName must be non-null whenever the total is positive.
     */
    @Override
    public void setTitle(final String itemName, final int currentPosition,
            final int numberOfItemsInAlbum) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String photoLabelText = "";
                TextView numberOfSelected = (TextView) ((Activity) mContext)
                        .findViewById(R.id.number_of_selected_items);
                
                if (numberOfItemsInAlbum > 0) {
                    if (itemName.length() == 0) {
                        photoLabelText = (currentPosition + 1) + "/" + numberOfItemsInAlbum;
                    } else {
                        photoLabelText = String.format(mContext.getResources().getString(
                                R.string.action_bar_text_label_for_detail), itemName,
                                (currentPosition + 1), numberOfItemsInAlbum);
                    }
                }
                if (numberOfSelected != null) {
                    numberOfSelected.setText(photoLabelText);
                }
            }
        });
    }
    
    /**
     * No code in this class assigns it after initialization, so the memo Uri built from it ends in
     * /0.
     */
    private int mMemoId = 0;
    
    /**
     * Starts a memo service through an explicit component name, passing the memo content Uri as
     * the intent data.
     */
    private void showMemo() {
        
        ComponentName componentName = new ComponentName("com.diotek.mini_penmemo",
                "com.diotek.mini_penmemo.Mini_PenMemo_Service");
        Intent intent = new Intent("com.samsung.action.MINI_MODE_SERVICE").setComponent(componentName);
        
        String authority = "com.diotek.penmemo.util.PenMemoProvider";
        Uri contentUri = Uri.parse("content://" + authority + "/PenMemo");
        Uri mMemoUri = ContentUris.withAppendedId(contentUri, mMemoId);
        intent.setData(mMemoUri);
        
        mContext.startService(intent);
        
    }
    
    /**
     * Asks a picker for memo entries, with link type 2 and the current file Uri as metadata;
     * nothing starts when no Uri is available.
     */
    private void showMultiSelectMemo() {
        
        Intent entryIntent = new Intent(Intent.ACTION_PICK);
        entryIntent.setType("vnd.android.cursor.dir/vnd.diotek.pen_memo");
        entryIntent.putExtra("LinkType", 2);
        
        String fileUri = getCurrentfileUri();
        if (fileUri != null) {
            entryIntent.putExtra("metadata", fileUri);
            mContext.startActivity(entryIntent);
        }
        
    }
    
    /**
     * Final and null, so getCurrentfileUri always takes its type-based branch.
     */
    private final String mCurrentfileUri = null;
    
    /**
     * Starts from the item's content Uri string. For a LocalImage or LocalVideo, that is replaced
     * by a file Uri built from filePath, so /sdcard/a.jpg becomes file:/sdcard/a.jpg. Other types
     * keep the content Uri. An exception is printed, and the value reached so far is returned:
     * null if the first step failed.
     */
    public String getCurrentfileUri() {
        String fileUri = null;
        
        try {
            
            Log.i(TAG, "getCurrentfileUri fileUri ");
            fileUri = mCurrentPhoto.getContentUri().toString();
            
            if (mCurrentfileUri != null) {
                Log.i(TAG, "getCurrentfileUri mCurrentfileUri: ");
                fileUri = mCurrentfileUri;
            } else {
                
                if (mCurrentPhoto instanceof LocalImage) {
                    LocalImage item = (LocalImage) mCurrentPhoto;
                    File file = new File(item.filePath);
                    fileUri = file.toURI().toString();
                    
                } else if (mCurrentPhoto instanceof LocalVideo) {
                    LocalVideo item = (LocalVideo) mCurrentPhoto;
                    File videoFile = new File(item.filePath);
                    fileUri = videoFile.toURI().toString();
                } else {
                    Log.i(TAG, "getCurrentfileUri fileUri is null ");
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileUri;
    }
    
    private void drawChangePlayerIcon() {
        MenuItem changePlayerItem = mMenu.findItem(R.id.action_allshare_change_player);
        // NearbyUtils picks the icon for the change-player item from the current item.
        NearbyUtils.drawChangePlayerIcon(changePlayerItem, mCurrentPhoto, mContext);
    }
    
    /**
     * Reload on resume is requested before the dialog opens, so the detail view refreshes its data
     * after a deletion.
     */
    public void showDeleteDialog() {
        if (mStatusProxy != null) {
            mStatusProxy.setReloadRequiredOnResume(true);
        }
        mEditModeHelper.showDeleteDialog(false, true);
    }
    
    /**
     * Cache read by the menu handlers; it is refreshed in the constructor and in each
     * onPrepareOptionsMenu call.
     */
    private MediaItem mCurrentPhoto = null;
    
    /**
     * Returns the first marked object when it is a MediaItem. With several marked, only index 0
     * counts; with none, or a non-MediaItem, it returns null.
     */
    private MediaItem getCurrentPhoto() {
        MediaItem mediaItem = null;
        
        if (mSelectionModeProxy.getNumberOfMarkedAsSelected() > 0) {
            MediaObject item = mSelectionModeProxy.get(0);
            if (item instanceof MediaItem) {
                mediaItem = (MediaItem) item;
            }
        }
        
        return mediaItem;
    }
    
    private void handleGetText() {
        
    }

    /**
     * Ignores menus that lack the edit item.
     */
    private void setEditShowAsAction(Menu menu, int action) {
        MenuItem show = menu.findItem(R.id.action_edit);
        if (show != null) {
            show.setShowAsAction(action);
        }
    }

    /**
     * Ignores menus that lack the show item.
     */
    private void setShowItemShowAsAction(Menu menu, int action) {
        MenuItem show = menu.findItem(R.id.action_show);
        if (show != null) {
            show.setShowAsAction(action);
        }
    }
    
}
