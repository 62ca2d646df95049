/*
 * Action bar for a single detail item view, with rotate, set-as, details and change-player items.
 * Items are enabled according to the supported operation bits of the first selected MediaItem.
 * That item is read fresh on each prepare and is not kept in a field. Menu choices are handled
 * whether or not an item is selected. Rotation goes to DetailViewScreenOrientation only when the
 * auto-rotation flag is on.
 */
package com.sec.samsung.collage.view.detailview;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.core.Event;
import com.sec.samsung.collage.view.utils.EditModeHelper;
import com.sec.samsung.collage.view.utils.MenuHelper;

class DetailActionBarForSingle extends DetailActionBarSkeleton {
    private EditModeHelper mEditModeHelper;
    private static final String TAG = DetailActionBarForSingle.class.getSimpleName();
    private final DetailViewScreenOrientation mScreenOrientation;

    public DetailActionBarForSingle(Context context) {
        super(context);
        // Outside SCAM the home button and up affordance are both turned off.
        if (!GalleryFeature.isSCAMEnabled()) {
            mMainActionBar.setHomeButtonEnabled(false);
            mMainActionBar.setDisplayHomeAsUpEnabled(false);
        }
        mEditModeHelper = new EditModeHelper(context);
        mScreenOrientation = new DetailViewScreenOrientation(context, this);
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

    @Override
    protected void onCreateOptionsMenu(Menu menu) {
        ((Activity) mContext).getMenuInflater().inflate(
                R.menu.top_right_menu_options_for_detail_single_view, menu);
        if (GalleryFeature.mAddAutoRotationIcon) {
            mScreenOrientation.setRotationMenuItem(menu.findItem(R.id.action_rotate));
        } else {
            menu.removeItem(R.id.action_rotate);
        }
        // The camera button stays hidden on this screen.
        setCameraButtonVisibility(menu, false);
    }

    @Override
    protected void onPrepareOptionsMenu(Menu menu) {
        // Stays 0 when no MediaItem is selected, so updateMenuOperation receives an empty mask.
        long supportedOperations = 0;
        MediaItem mCurrentPhoto = getCurrentPhoto();
        if (mCurrentPhoto != null) {
            supportedOperations = mCurrentPhoto.getSupportedOperations();
        }
        MenuHelper.updateMenuOperation(menu, supportedOperations);
        // Runs after the mask is applied, so the SPC rule has the last word on set-as visibility.
        setSetAsMenuVisibility(menu);
    }

    @Override
    protected void onOptionsItemSelected(MenuItem item) {
        // Set-as and details open EditModeHelper dialogs, and change player is sent to observers
        // as an event.
        switch (item.getItemId()) {
        case R.id.action_rotate:
            if (GalleryFeature.mAddAutoRotationIcon) {
                mScreenOrientation.handleScreenRotation();
            }
            break;

        case R.id.action_setas:
            mEditModeHelper.showSetAsDialog(true);
            break;

        case R.id.action_details:
            mEditModeHelper.showDetailsDialog(true);
            break;
        case R.id.action_allshare_change_player:
            Log.d(TAG, "change player selected");
            notifyObservers(Event.Builder.Create().setType(Event.EVENT_CHANGE_PLAYER));
            break;
        default:
            break;
        }
    }

    private MediaItem getCurrentPhoto() {
        // Only the first marked object counts; nothing marked or a non-MediaItem yields null.
        int count = mSelectionModeProxy.getNumberOfMarkedAsSelected();
        if (count > 0) {
            MediaObject mediaObj = mSelectionModeProxy.get(0);
            if (mediaObj instanceof MediaItem) {
                return (MediaItem) mediaObj;
            }
        }
        return null;
    }

    /**
     * Hides the "set as" menu item when SPC is enabled.
     */
    private void setSetAsMenuVisibility(Menu menu) {
        // A null menu or a missing set-as item leaves the menu unchanged; this method only ever
        // hides the item and does not show it again.
        if (menu != null) {
            MenuItem setasItem = menu.findItem(R.id.action_setas);
            if (setasItem != null && GalleryFeature.mIsSPCEnabled) {
                setasItem.setVisible(false);
            }
        }
    }
}
