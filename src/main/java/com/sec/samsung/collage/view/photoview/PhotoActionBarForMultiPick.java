/*
 * Drives the action bar while the user picks several photos. The constructor installs the
 * select-mode view with standard navigation. setTitle records the latest count in mCount,
 * invalidates the menu and refreshes the label, and onPrepareOptionsMenu shows the done item only
 * while something is marked. Choosing done checks mCount against a limit taken from the launching
 * intent, except for photo-pick requests, and then sends MULTIPLE_PICKER_SELECTION_COMPLETED
 * through GalleryFacade.
 */
package com.sec.samsung.collage.view.photoview;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.util.Consts;
import com.sec.samsung.collage.view.AbstractActionBarViewForSelection;
import com.sec.samsung.collage.view.utils.MenuHelper;

/** Implementer for PhotoActionBarView in photo picker mode. */
public class PhotoActionBarForMultiPick extends AbstractActionBarViewForSelection {

    /**
     * Default limit used when the launching intent carries no "pick-max-item" extra.
     */
    private final int SELECT_MAX_ITEM_LIMIT = 100;
    /**
     * The last count given to setTitle, written on the UI thread. The done handler compares it
     * with the pick limit.
     */
    protected int mCount;
    private Menu mMenu;

    protected PhotoActionBarForMultiPick(Context context) {
        super(context);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.action_select_mode, null);
                mMainActionBar.setCustomView(view);
                mMainActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            }
        });

    }

    @Override
    protected void setupButtons() {

        // The initial label is the singular selection string formatted with 0.
        setupPopupMenu(
                String.format(mContext.getResources().getString(R.string.number_of_item_selected), 0));

        if (GalleryFeature.isSCAMEnabled()) {
            showHomeButtonOnTopLeft();
        }
    }

    @Override
    public void setTitle(final int count) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCount = count;
                if (mMenu != null) {
                    // Ensure option menu is updated
                    ((Activity) mContext).invalidateOptionsMenu();
                }

                String numOfItems = null;
                // A negative count leaves numOfItems null when it is passed to
                // setSelectAllButtonTitle.
                if (count >= 0) {
                    numOfItems = String.format(mContext.getResources().getString(R.string.number_of_item_selected),
                            count);
                }

                setSelectAllButtonTitle(count, numOfItems);

                // Show the done button once something is selected
                if (count > 0) {
                    MenuHelper.setMenuItemVisibility(mMenu, R.id.action_done, true);
                }
            }
        });
    }

    @Override
    protected void updateButton(final Consts.ButtonType button, final int count, final boolean toggleImage) {

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (button == Consts.ButtonType.BUTTON_SELECTALL) {
                    updateButton(toggleImage);
                }
            }
        });
    }

    @Override
    protected void onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = ((Activity) mContext).getMenuInflater();
        inflater.inflate(R.menu.top_right_menu_options_for_photo_multipick_view, menu);

        MenuItem doneMenuItem = menu.findItem(R.id.action_done);
        // With SCAM enabled, done is always shown as an action. Otherwise setTextOnlyButton styles
        // it as a text button.
        if (GalleryFeature.isSCAMEnabled()) {
            MenuHelper.setMenuItemShowAsAction(menu, R.id.action_done,
                    MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            setTextOnlyButton(doneMenuItem);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        mMenu = menu;

        menu.setGroupVisible(R.id.photo_view_multipick_menu_group, true);
        // Done visibility is recomputed from the proxy's marked count on each prepare, so it is
        // hidden when nothing is marked.
        MenuHelper.setMenuItemVisibility(menu, R.id.action_done, mSelectionModeProxy.getNumberOfMarkedAsSelected() > 0);

        if (GalleryFeature.isSCAMEnabled()) {
            MenuHelper.setMenuItemVisibility(menu, R.id.action_home, false);
        }
    }

    @Override
    public void onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done:
                boolean needCheck = true;
                Intent intent = ((Activity) mContext).getIntent();
                // No item limit is checked for a photo pick request
                if (intent.getBooleanExtra("photo-pick", false)) {
                    needCheck = false;
                }
                if (needCheck) {
                    // For example, with "pick-max-item" set to 10 and mCount 12, a toast shows the
                    // limit 10 and the method returns without notifying. Without that extra, the
                    // limit is 100.
                    int MaxNum = intent.getIntExtra("pick-max-item", SELECT_MAX_ITEM_LIMIT);
                    if (mCount > MaxNum) {
                        String text = mContext.getResources().getString(R.string.maximum_selection_number, MaxNum);
                        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Only the first slot is filled, with the context. The second slot stays null.
                Object[] params = new Object[2];
                params[0] = mContext;
                GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                        "MULTIPLE_PICKER_SELECTION_COMPLETED", params);
                break;
        }
    }
}
