/*
 * Action bar for the detail view preview of a selected media item. onPrepareOptionsMenu builds a
 * bit mask of supported operations from EditModeHelper and MenuHelper and applies it to the menu
 * items. It also caches the first selected MediaItem. onOptionsItemSelected acts only while that
 * cache is non-null, so choices are ignored until a prepare pass has found a selected item.
 * Rotation goes to DetailViewScreenOrientation when the auto-rotation flag is on. Share and delete
 * go to EditModeHelper dialogs, and last-share goes to observers as an event.
 */
package com.sec.samsung.collage.view.detailview;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.core.Event;
import com.sec.samsung.collage.view.utils.EditModeHelper;
import com.sec.samsung.collage.view.utils.MenuHelper;

public class DetailActionBarForNormalPreview extends DetailActionBarSkeleton {

    private final DetailViewScreenOrientation mScreenOrientation;
    private MediaItem mCurrentPhoto = null;
    private final EditModeHelper mEditModeHelper;

    public DetailActionBarForNormalPreview(Context context) {
        super(context);
        mScreenOrientation = new DetailViewScreenOrientation(context, this);
        mEditModeHelper = new EditModeHelper(context);
    }

    @Override
    protected void onCreateOptionsMenu(Menu menu) {
        // The base class menu is built first, and this screen's items are inflated into the same
        // Menu after it.
        super.onCreateOptionsMenu(menu);

        ((Activity) mContext).getMenuInflater().inflate(
                R.menu.top_right_menu_options_for_detail_view_preview, menu);

        if (GalleryFeature.mAddAutoRotationIcon) {
            mScreenOrientation.setRotationMenuItem(menu.findItem(R.id.action_rotate));
        } else {
            menu.removeItem(R.id.action_rotate);
        }

    }

    @Override
    protected void onPrepareOptionsMenu(Menu menu) {
        long supportedOperations = mEditModeHelper.getSupportedOperationForSelectedItem();

        // The mask passes through checkLastShareAppSupport before updateMenuOperation applies it,
        // so the menu reflects that check.
        supportedOperations = MenuHelper
                .checkLastShareAppSupport(mContext, menu, supportedOperations);
        MenuHelper.updateMenuOperation(menu, supportedOperations);

        // With SCAM enabled, hide and slideshow settings are hidden. Otherwise share is forced
        // into the bar, and delete is forced in with its text label.
        if (GalleryFeature.isSCAMEnabled()) {
            MenuHelper.setMenuItemVisibility(menu, R.id.action_hide, false);
            MenuHelper.setMenuItemVisibility(menu, R.id.action_slideshow_setting, false);
        } else {
            MenuHelper.setMenuItemShowAsAction(menu, R.id.action_share,
                    MenuItem.SHOW_AS_ACTION_ALWAYS);
            MenuHelper.setMenuItemShowAsAction(menu, R.id.action_delete,
                    MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // Cached before the base prepare call; onOptionsItemSelected reads this field to decide
        // whether to act at all.
        mCurrentPhoto = getCurrentPhoto();
        super.onPrepareOptionsMenu(menu);

        // share support flag
        if ((supportedOperations & 4L) != 0) {
            // Visibility of the last-share item is worked out again only when the share bit is
            // set; otherwise it keeps what updateMenuOperation gave it.
            updateLastShareAppVisibility(menu);
        }
    }

    @Override
    public void onOptionsItemSelected(MenuItem item) {
        // With no MediaItem found at the last prepare pass, every menu choice here is ignored,
        // rotate included.
        if (mCurrentPhoto == null) {
            return;
        }

        // Sent for each choice that gets past the null check, before the item is handled.
        notifyObservers(Event.Builder.Create().setType(Event.EVENT_DELAY_HIDE_BARS));

        // Any exception from the handlers is printed and not rethrown to the menu framework.
        try {
            switch (item.getItemId()) {
            case R.id.action_rotate:
                if (GalleryFeature.mAddAutoRotationIcon) {
                    mScreenOrientation.handleScreenRotation();
                }
                break;
            case R.id.action_share:
                mEditModeHelper.showShareDialog(true);
                break;
            case R.id.action_delete:
                showDeleteDialog();
                break;
            case R.id.action_last_share:
                notifyObservers(Event.Builder.Create().setType(Event.EVENT_LAST_SHARE_APP));
                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setupButtons() {
    }

    @Override
    public void onPause() {
        if (GalleryFeature.mAddAutoRotationIcon) {
            mScreenOrientation.onPause();
        }
    }

    @Override
    public void onResume() {
        if (GalleryFeature.mAddAutoRotationIcon) {
            mScreenOrientation.onResume();
        }
    }

    private MediaItem getCurrentPhoto() {
        // Only the first marked object counts; if nothing is marked or it is not a MediaItem the
        // result is null.
        int count = mSelectionModeProxy.getNumberOfMarkedAsSelected();
        if (count > 0) {
            MediaObject obj = mSelectionModeProxy.get(0);
            if (obj instanceof MediaItem) {
                return (MediaItem) obj;
            }
        }
        return null;
    }

    private void showDeleteDialog() {
        // Marks a reload as required on resume before the dialog opens; this step is skipped when
        // there is no status proxy.
        if (mStatusProxy != null) {
            mStatusProxy.setReloadRequiredOnResume(true);
        }
        mEditModeHelper.showDeleteDialog(false, true);
    }

    private void updateLastShareAppVisibility(Menu menu) {
        // 4L: share support flag, 0x100000000L: last share support flag
        long supportedOperations = MenuHelper.checkLastShareAppSupport(mContext, menu,
                MediaObject.SUPPORT_SHARE);
        MenuHelper.setMenuItemVisibility(menu, R.id.action_last_share,
                (supportedOperations & MediaObject.SUPPORT_LAST_SHARE) != 0);
    }
}
