/*
 * Action bar for selection mode in the detail view. It shows a selection count title and checkbox,
 * plus a menu of share, delete, hide, slideshow settings, last-share, download and rotate. Each
 * choice goes to EditModeHelper, DetailViewScreenOrientation or an observer event. The checkbox is
 * kept in step with the DataHolderSelect singleton, which the constructor reads and updateButton
 * writes; share choices also set DataHolderSelectShare. onPrepareOptionsMenu caches the first
 * selected MediaItem, and onOptionsItemSelected acts only when that cache is non-null. View
 * changes run through runOnUiThread.
 */
package com.sec.samsung.collage.view.detailview;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.core.Event;
import com.sec.samsung.collage.util.Consts;
import com.sec.samsung.collage.view.AbstractActionBarViewForSelection;
import com.sec.samsung.collage.view.DataHolderSelect;
import com.sec.samsung.collage.view.DataHolderSelectShare;
import com.sec.samsung.collage.view.utils.EditModeHelper;
import com.sec.samsung.collage.view.utils.MenuHelper;

public class DetailActionBarForSelection extends AbstractActionBarViewForSelection {

    protected static final String TAG = DetailActionBarForSelection.class.getSimpleName();

    private DetailViewScreenOrientation mScreenOrientation;
    private EditModeHelper mEditModeHelper;
    private MediaItem mCurrentPhoto = null;

    public DetailActionBarForSelection(final Context context) {
        super(context);

        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Without selection on the action bar, tabs are cleared and standard navigation is
                // set before the inflated select-mode layout becomes the custom view.
                if (!GalleryFeature.mUseSelectionOnActionBar) {
                    View selectBarView = ((Activity) context).getLayoutInflater().inflate(
                            R.layout.action_select_mode, null);
                    mMainActionBar.removeAllTabs();
                    mMainActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                    mMainActionBar.setCustomView(selectBarView);
                }

                if (GalleryFeature.mUseWhiteTheme) {
                    ColorDrawable colorDrawable = new ColorDrawable();
                    colorDrawable
                            .setColor(mContext.getResources().getColor(
                                    R.color.detailview_actionbar_bg_color));
                    mMainActionBar.setBackgroundDrawable(colorDrawable);
                }
            }
        });

        mScreenOrientation = new DetailViewScreenOrientation(context, this);
        mEditModeHelper = new EditModeHelper(context);

        // Restores the checkbox from the shared DataHolderSelect flag, so a new instance shows the
        // last stored state.
        if (DataHolderSelect.getInstance().getData())
            setCheckboxState(true);
        else
            setCheckboxState(false);

    }

    @Override
    protected void onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        ((Activity) mContext).getMenuInflater().inflate(
                R.menu.top_right_menu_options_for_detail_view_preview, menu);

        // Outside SCAM, share, delete and download are forced into the bar; unlike the preview
        // bar, delete gets no text flag here.
        if (!GalleryFeature.isSCAMEnabled()) {
            MenuHelper.setMenuItemShowAsAction(menu, R.id.action_share,
                    MenuItem.SHOW_AS_ACTION_ALWAYS);
            MenuHelper.setMenuItemShowAsAction(menu, R.id.action_delete,
                    MenuItem.SHOW_AS_ACTION_ALWAYS);
            MenuHelper.setMenuItemShowAsAction(menu, R.id.action_download_via_download_manager,
                    MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        if (GalleryFeature.mAddAutoRotationIcon) {
            mScreenOrientation.setRotationMenuItem(menu.findItem(R.id.action_rotate));
        } else {
            menu.removeItem(R.id.action_rotate);
        }
    }

    @Override
    protected void onPrepareOptionsMenu(Menu menu) {

        // Same order as the preview bar: mask from the selected item, the last-share check,
        // applying the mask, then caching the current photo before the base prepare.
        long supportedOperations = mEditModeHelper.getSupportedOperationForSelectedItem();

        supportedOperations = MenuHelper
                .checkLastShareAppSupport(mContext, menu, supportedOperations);

        MenuHelper.updateMenuOperation(menu, supportedOperations);
        mCurrentPhoto = getCurrentPhoto();
        super.onPrepareOptionsMenu(menu);
        // share support flag
        if ((supportedOperations & 4L) != 0) {
            updateLastShareAppVisibility(menu);
        }

    }

    @Override
    public void onOptionsItemSelected(MenuItem item) {
        // Nothing happens until a prepare pass has cached a MediaItem.
        if (mCurrentPhoto == null) {
            return;
        }

        notifyObservers(Event.Builder.Create().setType(Event.EVENT_DELAY_HIDE_BARS));

        try {

            switch (item.getItemId()) {
            case R.id.action_rotate:
                if (GalleryFeature.mAddAutoRotationIcon) {
                    mScreenOrientation.handleScreenRotation();
                }
                break;
            case R.id.action_share:
                mEditModeHelper.showShareDialog(true);
                // After the share dialog opens, the share flag is set and the selection flag
                // cleared, so the next constructor starts with the checkbox unchecked.
                DataHolderSelectShare.getInstance().setData(true);
                DataHolderSelect.getInstance().setData(false);
                break;
            case R.id.action_delete:
                showDeleteDialog();
                break;
            case R.id.action_slideshow_setting:
                notifyObservers(Event.Builder.Create()
                        .setType(Event.EVENT_SHOW_SLIDESHOW_SETTING));
                break;
            case R.id.action_hide:
                mEditModeHelper.hideAlbums(true, false, false);
                break;
            case R.id.action_last_share:
                notifyObservers(Event.Builder.Create().setType(Event.EVENT_LAST_SHARE_APP));
                // Last share sets the share flag but, unlike action_share, leaves DataHolderSelect
                // as it was.
                DataHolderSelectShare.getInstance().setData(true);

                break;
            case R.id.action_download_via_download_manager:
                mEditModeHelper.download();
                break;
            default:
                break;

            }
        } catch (Exception e) {
            // Exceptions from any handler are printed and not rethrown.
            e.printStackTrace();
        }
    }

    @Override
    protected void setupButtons() {
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // The popup menu is set up with a null argument on the UI thread.
                setupPopupMenu(null);
            }
        });
    }

    @Override
    protected void setTitle(final int no_of_selected_items) {

        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The title is updated unless the Activity is finishing.
                if (mContext == null || !((Activity) mContext).isFinishing()) {

                    Resources resmgr = mContext.getResources();
                    String title;
                    // The singular string is used only for exactly one item; 0 or any larger count
                    // uses the plural, e.g. 3 fills number_of_items_selected with 3.
                    if (no_of_selected_items == 1) {
                        title = String.format(
                                resmgr.getString(R.string.number_of_item_selected),
                                no_of_selected_items);
                    } else {
                        title = String.format(
                                resmgr.getString(R.string.number_of_items_selected),
                                no_of_selected_items);
                    }
                    setSelectAllButtonTitle(no_of_selected_items, title);

                }
            }
        });
    }

    @Override
    protected void updateButton(final Consts.ButtonType button, final int item, final boolean toggleImage) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // In action-bar selection mode, item 0 first enables selection on the bar. The
                // checkbox and DataHolderSelect then both take toggleImage, so they stay equal.
                // Otherwise the base updateButton(boolean) handles it.
                if (GalleryFeature.mUseSelectionOnActionBar) {
                    if (item == 0) {
                        setEnableSelectionOnActionBar(true);
                    }
                    Log.e(TAG, "Sam Check 1");
                    setCheckboxState(toggleImage);
                    DataHolderSelect.getInstance().setData(toggleImage);

                } else {
                    updateButton(toggleImage);
                }
            }
        });
    }

    @Override
    public void onPause() {
        // Orientation handling pauses and resumes only under the auto-rotation flag, matching when
        // it is wired to the rotate item.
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
        // Only the first marked object is used; nothing marked or a non-MediaItem yields null.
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
     * Public, and marks a reload as required on resume, when a status proxy exists, before the
     * delete dialog opens.
     */
    public void showDeleteDialog() {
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
