/*
 * Static helpers that set up an action-bar menu from a bitmask of supported media operations, and
 * switch window and activity state. They toggle item visibility, enabled state, icons and titles.
 * updateMenuOperation decodes the mask and applies per-feature overrides from GalleryFeature. It
 * relies on setMenuItemVisibility ignoring a null menu and absent ids, so one mask can serve menus
 * with different items. checkLastShareAppSupport decides whether the last-share bit stays in the
 * mask; when it stays, the method posts an icon and title update for the last-share item to the UI
 * thread. All callers share two static fields: a cached system UI flag and the most recently
 * resolved share target.
 */
package com.sec.samsung.collage.view.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.secutil.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.samsung.collage.controller.LastShareAppCmd;

import java.lang.reflect.Field;

public class MenuHelper {

    /**
     * Selections larger than this count drop the last-share bit in checkLastShareAppSupport;
     * exactly 500 still passes.
     */
    public static final int SHARE_MAX_ITEM_LIMIT = 500;

    /**
     * Alpha on the 0 to 255 scale given to a disabled item's icon, about 39% opaque.
     */
    public static final int DISABLED_ICON_ALPHA_TRANSPARENCY = 100;

    private static final String TAG = MenuHelper.class.getSimpleName();

    /**
     * Share target most recently resolved by checkLastShareAppSupport, read again there to build a
     * fallback icon; it is shared by every caller of this class.
     */
    private static ResolveInfo mResolveInfo;

    /**
     * Holds -1 until getSystemUiVisibility resolves a flag for the first time.
     */
    private static int mSystemUiVisibility = -1;

    /**
     * Each flag below tests one bit of supportOperation. With a zero mask every item handled here
     * that is present in the menu ends up hidden, though the edit and image-note titles may still
     * change.
     */
    public static void updateMenuOperation(Menu menu, long supportOperation) {
        boolean supportDelete = (supportOperation & MediaObject.SUPPORT_DELETE) != 0;
        boolean supportRotate = (supportOperation & MediaObject.SUPPORT_ROTATE) != 0;
        boolean supportShare = (supportOperation & MediaObject.SUPPORT_SHARE) != 0;
        boolean supportCrop = (supportOperation & MediaObject.SUPPORT_CROP) != 0;
        boolean supportShowOnMap = (supportOperation & MediaObject.SUPPORT_SHOW_ON_MAP) != 0;
        boolean supportSetAs = (supportOperation & MediaObject.SUPPORT_SETAS) != 0;
        boolean supportEdit = (supportOperation & MediaObject.SUPPORT_EDIT) != 0;
        boolean supportImport = (supportOperation & MediaObject.SUPPORT_IMPORT) != 0;
        boolean supportPrint = (supportOperation & MediaObject.SUPPORT_PRINT) != 0;
        boolean supportRename = (supportOperation & MediaObject.SUPPORT_RENAME) != 0;
        boolean supportAvatar = (supportOperation & MediaObject.SUPPORT_AVATAR) != 0;
        boolean supportCopy = (supportOperation & MediaObject.SUPPORT_COPY) != 0;
        boolean supportMove = (supportOperation & MediaObject.SUPPORT_MOVE) != 0;
        boolean supportHideAlbum = (supportOperation & MediaObject.SUPPORT_HIDE_ALBUM) != 0;
        boolean supportSlideShow = (supportOperation & MediaObject.SUPPORT_SLIDESHOW) != 0;
        boolean supportAssignName = (supportOperation & MediaObject.SUPPORT_ASSIGN_NAME) != 0;
        boolean supportConfirm = (supportOperation & MediaObject.SUPPORT_CONFIRM) != 0;
        boolean supportRemove = (supportOperation & MediaObject.SUPPORT_REMOVE_TAG) != 0;
        boolean supportBurstPlay = (supportOperation & MediaObject.SUPPORT_BURST_SHOT_PLAY) != 0;
        boolean supportInfo = (supportOperation & MediaObject.SUPPORT_INFO) != 0;
        boolean supportDownloadViaDownloadManager = (supportOperation & MediaObject.SUPPORT_DOWNLOAD_VIA_DOWNLOAD_MANAGER) != 0;
        boolean supportLastShare = (supportOperation & MediaObject.SUPPORT_LAST_SHARE) != 0;
        boolean supportMmsSave = (supportOperation & MediaObject.SUPPORT_MMS_SAVE) != 0;
        boolean supportVideoTrim = (supportOperation & MediaObject.SUPPORT_VIDEO_TRIM) != 0;

        setMenuItemVisibility(menu, R.id.action_delete, supportDelete);
        // Both rotate directions follow the single rotate bit.
        setMenuItemVisibility(menu, R.id.action_rotate_ccw, supportRotate);
        setMenuItemVisibility(menu, R.id.action_rotate_cw, supportRotate);
        setMenuItemVisibility(menu, R.id.action_crop, supportCrop);
        setMenuItemVisibility(menu, R.id.action_share, supportShare);
        setMenuItemVisibility(menu, R.id.action_last_share, supportLastShare);
        setMenuItemVisibility(menu, R.id.action_setas, supportSetAs);
        // The edit title changes only when the USA flag is set; with only the ATT flag the block
        // runs but leaves the title as it was.
        if (GalleryFeature.mUseImageNote && (GalleryFeature.mUseUSA_PhotoEditTilteName
                || GalleryFeature.mUseATT_PhotoEditTilteName)) {
            MenuItem edit = menu.findItem(R.id.action_edit);
            if (edit != null) {
                if (GalleryFeature.mUseUSA_PhotoEditTilteName) {
                    edit.setTitle(R.string.advanced_edit);
                }
            }
        }
        setMenuItemVisibility(menu, R.id.action_edit, supportEdit);
        setMenuItemVisibility(menu, R.id.action_import, supportImport);
        setMenuItemVisibility(menu, R.id.action_printer, supportPrint);
        setMenuItemVisibility(menu, R.id.action_show_on_map, supportShowOnMap);
        setMenuItemVisibility(menu, R.id.action_rename, supportRename);
        setMenuItemVisibility(menu, R.id.action_avatar, supportAvatar);
        setMenuItemVisibility(menu, R.id.action_copy, supportCopy);
        setMenuItemVisibility(menu, R.id.action_move, supportMove);
        setMenuItemVisibility(menu, R.id.action_hide, supportHideAlbum);
        setMenuItemVisibility(menu, R.id.action_slideshow_setting, supportSlideShow);
        setMenuItemVisibility(menu, R.id.action_burst_shot_play, supportBurstPlay);
        setMenuItemVisibility(menu, R.id.action_details, supportInfo);
        setMenuItemVisibility(menu, R.id.action_download_via_download_manager, supportDownloadViaDownloadManager);

        // Order matters: these overrides run after the show-on-map item was set from its bit. With
        // contextual awareness on, that item is hidden whatever the mask says, and its bit drives
        // the photo-navigation item instead, but only when NLP is on.
        if (GalleryFeature.mUseContextualAwareness) {
            setMenuItemVisibility(menu, R.id.action_show_on_map, false);
            if (GalleryFeature.mUseNLP) {
                setMenuItemVisibility(menu, R.id.action_photo_navigation, supportShowOnMap);
            } else {
                setMenuItemVisibility(menu, R.id.action_photo_navigation, false);
            }
            // The weather-tag item follows the info bit, not a bit of its own.
            setMenuItemVisibility(menu, R.id.action_weather_tag, supportInfo);
        }

        // Checked after the contextual-awareness rules, so it hides the map item even when
        // contextual awareness is off.
        if (GalleryFeature.mDisableShowMap) {
            setMenuItemVisibility(menu, R.id.action_show_on_map, false);
        }

        if (GalleryFeature.mUseImageNote) {
            if (GalleryFeature.mUseUSA_PhotoEditTilteName || GalleryFeature.mUseATT_PhotoEditTilteName) {
                MenuItem imageNote = menu.findItem(R.id.action_imagenote);
                if (imageNote != null) {
                    if (GalleryFeature.mUseUSA_PhotoEditTilteName) {
                        imageNote.setTitle(R.string.draw_on_image);
                    }
                    // Checked after the USA title, so when both flags are set the ATT title is the
                    // one that remains.
                    if (GalleryFeature.mUseATT_PhotoEditTilteName) {
                        imageNote.setTitle(R.string.add_note_on_back_of_image);
                    }
                }
            }
            // Image-note visibility, like the Polaroid frame below, is driven by the rename bit.
            setMenuItemVisibility(menu, R.id.action_imagenote, supportRename);
        }

        if (GalleryFeature.mUsePolaroidFrame) {
            setMenuItemVisibility(menu, R.id.action_polaroidframe, supportRename);
        }

        setMenuItemVisibility(menu, R.id.action_assign_name, supportAssignName);
        setMenuItemVisibility(menu, R.id.action_confirm, supportConfirm);
        setMenuItemVisibility(menu, R.id.action_remove_tag, supportRemove);

        setMenuItemVisibility(menu, R.id.action_mms_save, supportMmsSave);
        setMenuItemVisibility(menu, R.id.action_video_trim, supportVideoTrim);
    }

    /**
     * A null menu or an id missing from the menu is silently ignored.
     */
    public static void setMenuItemVisibility(Menu menu, int id, boolean isVisible) {
        if (menu == null)
            return;
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setVisible(isVisible);
        }
    }

    /**
     * Besides the enabled flag, fades the icon: alpha 255 when enabled, 100 when disabled. Items
     * without an icon only get the enabled flag.
     */
    public static void setMenuItemEnabled(Menu menu, int id, boolean isEnabled) {
        if (menu == null)
            return;
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setEnabled(isEnabled);
            if (item.getIcon() == null)
                return;
            if (isEnabled) {
                item.getIcon().setAlpha(255);
            } else {
                item.getIcon().setAlpha(DISABLED_ICON_ALPHA_TRANSPARENCY);
            }
        }
    }

    /**
     * Nothing changes when the item is missing or drawable is null, so a null icon also keeps the
     * old title; context is not read.
     */
    public static void setMenuItemIconAndTitle(Context context, Menu menu, int id, Drawable drawable,
            String title) {
        if (menu == null)
            return;
        MenuItem item = menu.findItem(id);
        if (item == null || drawable == null)
            return;
        item.setIcon(drawable);
        item.setTitle(title);
    }

    /**
     * Same effect as setMenuItemEnabled, with the alpha choice written as one conditional.
     */
    public static void setMenuItemEnable(Menu menu, int id, boolean isEnabled) {
        if (menu == null)
            return;
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setEnabled(isEnabled);
            if (item.getIcon() != null)
                item.getIcon().setAlpha(isEnabled ? 255 : DISABLED_ICON_ALPHA_TRANSPARENCY);
        }
    }

    public static void setMenuItemIcon(Menu menu, int id, int resId) {
        if (menu == null)
            return;
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setIcon(resId);
        }
    }

    public static void setMenuItemTitle(Menu menu, int id, int resId) {
        if (menu == null)
            return;
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setTitle(resId);
        }
    }

    public static void setMenuItemShowAsAction(Menu menu, int id, int mode) {
        if (menu == null)
            return;
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setShowAsAction(mode);
        }
    }

    /**
     * Acts only when isSCAMEnabled is true and object is an Activity or a Dialog; other types are
     * ignored. The window's whole systemUiVisibility value is replaced, not combined with flags
     * already set.
     */
    public static void hideStatusIcon(Object object) {
        if (object == null || !GalleryFeature.isSCAMEnabled()) {
            return;
        }

        if (object instanceof Activity) {
            Activity activity = (Activity) object;
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            attrs.systemUiVisibility = getSystemUiVisibility();
            activity.getWindow().setAttributes(attrs);
        } else if (object instanceof Dialog) {
            Dialog dialog = (Dialog) object;
            WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
            attrs.systemUiVisibility = getSystemUiVisibility();
            dialog.getWindow().setAttributes(attrs);
        }
    }

    /**
     * Resolves the navigation flag once and caches it in mSystemUiVisibility. The
     * remove-navigation constant is looked up on View by name and may be absent. When the lookup
     * throws, the standard hide-navigation flag is stored instead, so later calls return the
     * cached value without reflection.
     */
    private static int getSystemUiVisibility() {
        if (mSystemUiVisibility != -1) {
            return mSystemUiVisibility;
        }
        try {
            Field f = View.class.getField("SYSTEM_UI_FLAG_REMOVE_NAVIGATION");
            // The field is static, so the object passed to getInt is ignored.
            mSystemUiVisibility = f.getInt(f);
        } catch (Exception e) {
            Log.w(TAG, "can not find FLAG_REMOVE_NAVIGATION, use FLAG_HIDE_NAVIGATION instead");
            mSystemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        return mSystemUiVisibility;
    }

    /**
     * Launches the setup wizard by explicit component with the fromCamera extra set, then always
     * ends the calling activity, so context must be an Activity. A missing wizard only prints a
     * stack trace. The result code is RESULT_CANCELED + 10, which is 10 because RESULT_CANCELED is
     * 0, and the exit animation is suppressed.
     */
    public static void goToSetupWidzard(Context context) {
        Log.i(TAG, "goToSetupWidzard");
        Intent intent = new Intent();
        intent.setClassName("com.sec.android.app.SecSetupWizard", "com.sec.android.app.SecSetupWizard.SecSetupWizardActivity");
        intent.putExtra("fromCamera", true);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

        ((Activity) context).setResult(Activity.RESULT_CANCELED + 10);
        ((Activity) context).finish();
        ((Activity) context).overridePendingTransition(0, 0);
    }

    /**
     * Brings the home screen forward with the MAIN action and HOME category, then closes the
     * camera lens through GalleryUtils.
     */
    public static void goToHome(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);

        // for camera close
        GalleryUtils.closeCameraLens(context);

    }

    /**
     * Tablets and QVGA screens always get true. Otherwise rotations 0 and 180 give true and 90 and
     * 270 give false, and a landscape model inverts the answer: a landscape model at rotation 0
     * returns false. An unexpected rotation value leaves hasText false before that inversion.
     */
    public static boolean isOnlyTextDisplayedOnActionBar(Context context) {
        if (!GalleryFeature.isTablet() && !GalleryUtils.isQvga(context)) {
            // Text only in portrait, inverted on landscape models
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            int rotation = display.getRotation();
            boolean hasText = false;
            switch (rotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                    hasText = true;
                    break;
                case Surface.ROTATION_90:
                case Surface.ROTATION_270:
                    hasText = false;
                    break;
                default:
                    break;
            }
            if (GalleryUtils.isLandScapeModel(context)) {
                return hasText ? false : true;
            }
            return hasText;
        }
        return true;
    }

    /**
     * Gives the same result as {@link #isOnlyTextDisplayedOnActionBar(Context)}.
     */
    public static boolean isOnlyIconDisplayedOnActionBar(Context context) {
        return isOnlyTextDisplayedOnActionBar(context);
    }

    /**
     * A selectedCount of -1 always passes the item-limit check, so only the other conditions
     * decide.
     */
    public static long checkLastShareAppSupport(Context context, Menu menu,
            long supportOperation) {
        return checkLastShareAppSupport(context, menu, supportOperation, -1, true);
    }

    /**
     * Returns supportOperation with bit 0x100000000 (last share) set or cleared. The bit is
     * cleared when SCAM is on outside landscape, when the share bit 0x4 is absent, when more than
     * 500 items are selected, when no last-share app exists or it is unsupported, or when
     * the app resolves no more. context must be an Activity.
     */
    public static long checkLastShareAppSupport(Context context, Menu menu,
            long supportOperation, int selectedCount, boolean needUpdate) {
        boolean bSupport = true;

        // In SCAM mode last share is offered only in landscape. Setting bSupport false sends
        // control to the final else, which clears the bit.
        if (GalleryFeature.isSCAMEnabled()) {
            if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                bSupport = false;
            }
        }
        if (bSupport && (supportOperation & MediaObject.SUPPORT_SHARE) != 0) {
            // The limit is inclusive: 500 selected items keep last share, 501 clear it.
            if (selectedCount <= SHARE_MAX_ITEM_LIMIT) {
                if (!LastShareAppCmd.isLastShareAppExisted(context)) {
                    return supportOperation & ~MediaObject.SUPPORT_LAST_SHARE;
                }
                bSupport = LastShareAppCmd.supportLastShareApp(context);
                if (bSupport) {
                    // The resolved target is stored in the static mResolveInfo, which the fallback
                    // icon code below reads; a null result clears the bit.
                    if ((mResolveInfo = LastShareAppCmd.getResolveInfo(context)) == null) {
                        return supportOperation & ~MediaObject.SUPPORT_LAST_SHARE;
                    }
                    // From here on the bit stays set even if no icon is found. The name is
                    // refreshed first so the posted runnable reads the current one.
                    supportOperation |= MediaObject.SUPPORT_LAST_SHARE;
                    LastShareAppCmd.updateLastShareAppName(context);
                    Drawable drawableIcon = LastShareAppCmd.getLastShareAppIcon(context);
                    // Fallback when no stored icon comes back: a resized icon from mResolveInfo
                    // gets square bounds of 9/10 of the share icon's intrinsic height. For
                    // example, 48 px gives 432 / 10 = 43 px by integer division. If the menu has
                    // no share item, the icon stays null and the last-share item keeps its old
                    // icon and title.
                    if (drawableIcon == null) {
                        MenuItem item = menu.findItem(R.id.action_share);
                        if (item != null) {
                            int iconWidth = item.getIcon().getIntrinsicHeight() * 9 / 10;
                            int iconHeight = item.getIcon().getIntrinsicHeight() * 9 / 10;
                            Bitmap tmpBitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(tmpBitmap);
                            drawableIcon = GalleryUtils.getResizedIcon(context, mResolveInfo);
                            if (drawableIcon != null) {
                                drawableIcon.setBounds(0, 0, iconWidth, iconHeight);
                                drawableIcon.draw(canvas);
                            }
                        }
                    }
                    // Copied into a final local so the anonymous Runnable can capture it.
                    final Drawable drawableIconForThread = drawableIcon;
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Posted with runOnUiThread so the menu item changes on the UI thread
                            // whichever thread called this method.
                            MenuHelper.setMenuItemIconAndTitle(context, menu, R.id.action_last_share,
                                    drawableIconForThread, LastShareAppCmd.getLastShareAppName(context));
                        }
                    });
                } else {
                    return supportOperation & ~MediaObject.SUPPORT_LAST_SHARE;
                }
            } else {
                return supportOperation & ~MediaObject.SUPPORT_LAST_SHARE;
            }
        } else {
            return supportOperation & ~MediaObject.SUPPORT_LAST_SHARE;
        }

        // Reached only on the path that set the last-share bit.
        return supportOperation;
    }

}
