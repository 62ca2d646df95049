/*
 * Drives the action bar shown while items are selected for editing. The constructor installs a
 * custom selection-mode view, and the options menu is inflated from a fixed resource and then
 * reshaped on each prepare pass from the operations EditModeHelper reports for the current
 * selection, the orientation and feature flags. Button and title updates are posted to the UI
 * thread through the owning Activity, so the context must be an Activity. Share and last-share
 * first pass a selection-count check that rejects empty selections and selections over 500 items,
 * while delete and slideshow settings go straight through.
 */
package com.sec.samsung.collage.view;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.core.Event;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.util.Consts;
import com.sec.samsung.collage.view.utils.EditModeHelper;
import com.sec.samsung.collage.view.utils.MenuHelper;
import com.sec.samsung.collage.view.utils.ShowHintPopup;

public class ItemsActionBarForEdit extends AbstractActionBarViewForSelection {

    private Menu mMenu;
    private EditModeHelper mEditModeHelper;

    /**
     * Inflation and setCustomView are posted with runOnUiThread, so when called off the UI thread
     * the custom view may not be installed yet when the constructor returns.
     */
    public ItemsActionBarForEdit(Context context, EditModeHelper editModeHelper) {
        super(context);
        mEditModeHelper = editModeHelper;

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View customView = ((Activity) mContext).getLayoutInflater().inflate(
                        R.layout.action_select_mode, null);

                mMainActionBar.setCustomView(customView);
                mMainActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            }
        });
    }

    @Override
    protected void setupButtons() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The popup starts with the "items selected" text filled with 0; setTitle later
                // supplies real counts.
                setupPopupMenu(String.format(mContext.getResources().getString(R.string.number_of_item_selected), 0));
                // The home button is only made visible and given listeners when the SCAM flag is
                // on; otherwise its layout state is left untouched.
                if (GalleryFeature.isSCAMEnabled()) {
                    ImageButton homeButton = (ImageButton) ((Activity) mContext).findViewById(R.id.home_button);
                    homeButton.setVisibility(View.VISIBLE);
                    homeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MenuHelper.goToHome(mContext);
                        }
                    });
                    homeButton.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return ShowHintPopup.onButtonLongClick(v, mContext);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void updateButton(final Consts.ButtonType button, int actionResId, final boolean toggleImage) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the select-all button reacts; actionResId is not used and every other
                // button type does nothing.
                if (button == Consts.ButtonType.BUTTON_SELECTALL)
                    updateButton(toggleImage);
            }
        });
    }

    @Override
    protected void onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        ((Activity) mContext).getMenuInflater().inflate(R.menu.top_right_menu_options_for_items_edit_view, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Kept so setTitle can invalidate and adjust the menu later; it stays null until the first
        // prepare pass.
        mMenu = menu;

        menu.setGroupVisible(R.id.album_view_multipick_menu_group, true);
        menu.setGroupEnabled(R.id.album_view_multipick_menu_group, true);

        // The bitmask of operations the selection supports is first adjusted by the last-share
        // check against this menu, then used to update the menu items.
        long supported = mEditModeHelper.getSupportedOperationForSelectedItem();
        supported = MenuHelper.checkLastShareAppSupport(mContext, menu, supported);
        MenuHelper.updateMenuOperation(menu, supported);
        // In landscape without SCAM, camera and delete are forced onto the bar with their text.
        if (!GalleryFeature.isSCAMEnabled() && mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            MenuHelper.setMenuItemShowAsAction(mMenu, R.id.action_camera, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            MenuHelper.setMenuItemShowAsAction(mMenu, R.id.action_delete, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }

        // In portrait with SCAM, last-share is hidden and share moves to the overflow.
        if (GalleryFeature.isSCAMEnabled() && mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            MenuHelper.setMenuItemVisibility(menu, R.id.action_last_share, false);
            MenuHelper.setMenuItemShowAsAction(mMenu, R.id.action_share, MenuItem.SHOW_AS_ACTION_NEVER);
        }

        if (GalleryFeature.mUseSettings) {
            MenuHelper.setMenuItemVisibility(menu, R.id.action_settings, true);
        }
        MenuHelper.setMenuItemVisibility(menu, R.id.action_slideshow_setting, true);

    }

    @Override
    public void onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // A failed selection check only shows a toast; the share dialog opens only for 1 to
            // 500 selected items.
            case R.id.action_share: {
                if (isValidSelection())
                    mEditModeHelper.showShareDialog(true);
            }
                break;
            case R.id.action_delete:
                // Delete has no selection-count check here.
                mEditModeHelper.showDeleteDialog(false, true);
                break;
            case R.id.action_slideshow_setting: {
                notifyObservers(Event.Builder.Create().setType(Event.EVENT_SHOW_SLIDESHOW_SETTING));
            }
                break;
            case R.id.action_last_share: {
                if (isValidSelection()) {
                    // The context is the single parameter of the LAST_SHARE_APP notification; the
                    // cast requires it to be a GalleryActivity.
                    Object[] params = new Object[1];
                    params[0] = mContext;
                    GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification("LAST_SHARE_APP", params);
                }
            }
                break;
        }
    }

    @Override
    protected void setTitle(final int numberOfItemsSelected) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = null;

                // Invalidation is only requested once a menu has been prepared, and it triggers
                // onPrepareOptionsMenu again so the operation bitmask follows the new selection.
                if (mMenu != null) {
                    ((Activity) mContext).invalidateOptionsMenu();
                }

                // A negative count leaves the title null, and null is passed on as is.
                if (numberOfItemsSelected >= 0) {
                    title = String.format(mContext.getResources().getString(R.string.number_of_item_selected), numberOfItemsSelected);
                }

                setSelectAllButtonTitle(numberOfItemsSelected, title);

                // action_show is only made visible here for a positive count; this method never
                // hides it.
                if (numberOfItemsSelected > 0) {
                    MenuHelper.setMenuItemVisibility(mMenu, R.id.action_show, true);
                }
            }
        });
    }

    /**
     * Returns false with a toast for 0 items or more than 500; for example 500 passes while 501
     * shows the maximum-selection message filled with 500.
     */
    private boolean isValidSelection() {
        boolean ret = true;
        final int count = mSelectionModeProxy.getNumberOfMarkedAsSelected();
        if (count == 0) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.no_selection_items), Toast.LENGTH_SHORT).show();
            ret = false;
        } else if (count > 500) {
            CharSequence msg = mContext.getResources().getString(R.string.maximum_selection_number, 500);
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();

            ret = false;
        }
        return ret;
    }

}
