/*
 * Drives the action bar while photos are selected for editing. The constructor installs the
 * select-mode custom view and clears the tabs, setupButtons wires an optional home button, and the
 * options menu is inflated from a resource chosen by device features. onPrepareOptionsMenu keeps
 * the menu in mMenu, shows the edit group, and hides or repositions items according to the
 * operations the selection supports, the current tab, easy mode, font scale and orientation.
 * setTitle runs as the selection count changes: it invalidates the menu so onPrepareOptionsMenu
 * runs again, and it refreshes the count label. onOptionsItemSelected sends each item either to
 * EditModeHelper or to observers as an Event.
 */
package com.sec.samsung.collage.view.photoview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.controller.StartFaceTagCmd;
import com.sec.samsung.collage.core.Event;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.core.TabTagType;
import com.sec.samsung.collage.util.Consts;
import com.sec.samsung.collage.util.DirectShare;
import com.sec.samsung.collage.util.SettingsUtil;
import com.sec.samsung.collage.view.AbstractActionBarViewForSelection;
import com.sec.samsung.collage.view.utils.EditModeHelper;
import com.sec.samsung.collage.view.utils.MenuHelper;
import com.sec.samsung.collage.view.utils.ShowHintPopup;

public class PhotoActionBarForEdit extends AbstractActionBarViewForSelection {

    /**
     * Upper bound for the collage item: with more than 6 items in the media list, make-collage is
     * hidden.
     */
    private static final int MAX_MAKE_COLLAGE_SELECTION_NUMBER = 6;
    /**
     * Lower bound for the collage item: a single selected item, or none, hides make-collage.
     */
    private static final int MIN_MAKE_COLLAGE_SELECTION_NUMBER = 2;
    private final EditModeHelper mEditModeHelper;
    /**
     * Menu last passed to onPrepareOptionsMenu. It is null until the first prepare, and setTitle
     * and updateConfirm check for that before using it.
     */
    private Menu mMenu;

    public PhotoActionBarForEdit(Context context) {
        super(context);
        mEditModeHelper = new EditModeHelper(context);

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted through runOnUiThread so the custom view is set on the UI thread.
                // Removing all tabs leaves only the select-mode view in the bar.
                View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.action_select_mode, null);
                mMainActionBar.setCustomView(view);
                mMainActionBar.removeAllTabs();
            }
        });
    }

    @Override
    protected void setupButtons() {
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The popup is set up with a null title here. setTitle supplies the count label
                // once a selection count is known.
                setupPopupMenu(null);

                // Only when GalleryFeature.isSCAMEnabled() is the home_button made visible and
                // given click and long-click handlers. Otherwise it keeps whatever state the
                // layout gives it.
                if (GalleryFeature.isSCAMEnabled()) {
                    ImageButton magicHomeBtn = (ImageButton) (((Activity) mContext).findViewById(R.id.home_button));
                    magicHomeBtn.setVisibility(ImageButton.VISIBLE);

                    magicHomeBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MenuHelper.goToHome(mContext);
                        }
                    });

                    magicHomeBtn.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Returns the result of ShowHintPopup.onButtonLongClick, which tells
                            // the framework whether the long press was consumed.
                            return ShowHintPopup.onButtonLongClick(v, mContext);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = ((Activity) mContext).getMenuInflater();
        // getOptionMenuId picks the resource from the SCAM and tablet flags, so the set of
        // inflated items differs by device.
        inflater.inflate(getOptionMenuId(), menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Stored so setTitle, updateConfirm and the show-as-action calls below can reach the same
        // menu later.
        mMenu = menu;

        hideAllMenuItems(menu);
        menu.setGroupVisible(R.id.photo_view_edit_menu_group, true);
        // MOTypes is a bitmask of operations the selection supports. checkLastShareAppSupport may
        // adjust it before updateMenuOperation shows the matching items. The later
        // SUPPORT_LOCAL_ONLY checks read this adjusted mask.
        long MOTypes = mEditModeHelper.getSupportedOperationForSelectedItem();
        MOTypes = MenuHelper.checkLastShareAppSupport(mContext, menu, MOTypes);
        MenuHelper.updateMenuOperation(menu, MOTypes);

        boolean isListEmpty = mSelectionModeProxy.getMediaList().isEmpty();

        // Details is hidden with an empty selection or on the face tab. Easy mode hides it again
        // further down.
        if (isListEmpty || mStatusProxy.getCurrentTabTagType() == TabTagType.TAB_TAG_FACE) {
            MenuHelper.setMenuItemVisibility(menu, R.id.action_details, false);
        }

        if (mStatusProxy.getCurrentTabTagType() == TabTagType.TAB_TAG_FACE) {
            // On the face tab, the UPDATE_CONFIRM_MENU notification is sent through GalleryFacade
            // every time the menu is prepared.
            GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                    "UPDATE_CONFIRM_MENU", 0);
        }

        // With an enlarged font in portrait, keep delete in the overflow menu
        if (mContext.getResources().getConfiguration().fontScale > 1.0f
                && mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // This branch is tested first. For example, fontScale 1.3 in portrait puts delete in
            // the overflow even on a tablet or with SCAM enabled.
            MenuHelper.setMenuItemShowAsAction(mMenu, R.id.action_delete, MenuItem.SHOW_AS_ACTION_NEVER);
        } else if (!GalleryFeature.isTablet(mContext) && !GalleryFeature.isSCAMEnabled()
                && (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            // Phones in landscape always show delete together with its text
            MenuHelper.setMenuItemShowAsAction(mMenu, R.id.action_delete,
                    MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        } else {
            // Otherwise always show the delete button
            MenuHelper.setMenuItemShowAsAction(mMenu, R.id.action_delete, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // With nothing in the media list, collage and story album are hidden, whatever the
        // operation mask says.
        if (isListEmpty) {
            MenuHelper.setMenuItemVisibility(menu, R.id.action_make_collage, false);
            MenuHelper.setMenuItemVisibility(menu, R.id.action_create_story_album, false);
        }

        /* easy mode start */
        if (SettingsUtil.getEasyMode(mContext)) {
            MenuHelper.setMenuItemVisibility(menu, R.id.action_rotate_ccw, false);
            MenuHelper.setMenuItemVisibility(menu, R.id.action_rotate_cw, false);
            MenuHelper.setMenuItemVisibility(menu, R.id.action_details, false);
            MenuHelper.setMenuItemVisibility(menu, R.id.action_hide, false);
        }
        // The story album item needs the SUPPORT_LOCAL_ONLY bit. If that bit is clear in MOTypes,
        // the item is hidden.
        if ((MOTypes & MediaObject.SUPPORT_LOCAL_ONLY) == 0) {
            MenuHelper.setMenuItemVisibility(menu, R.id.action_create_story_album, false);
        }

        // Collage needs a list size within 2 to 6 and the local-only bit. For example, 3 local
        // items keep it visible, while 3 items without the bit, or 8 items, hide it.
        if (mSelectionModeProxy.getMediaList().size() > MAX_MAKE_COLLAGE_SELECTION_NUMBER
                || mSelectionModeProxy.getMediaList().size() < MIN_MAKE_COLLAGE_SELECTION_NUMBER
                || (MOTypes & MediaObject.SUPPORT_LOCAL_ONLY) == 0) {
            MenuHelper.setMenuItemVisibility(menu, R.id.action_make_collage, false);
        }
    }

    @Override
    public void onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                // Share and last share proceed only if isValidSelection passes. Otherwise that
                // method has already shown a toast.
                if (isValidSelection()) {
                    mEditModeHelper.showShareDialog(true);
                }
                break;

            case R.id.action_delete:
                // Delete, slideshow setting, burst shot play, import, copy and move are not
                // handled here. They are passed to observers as Event types.
                notifyObservers(Event.Builder.Create().setType(Event.EVENT_SHOW_DELETE_DIALOG));
                break;

            case R.id.action_slideshow_setting:
                notifyObservers(Event.Builder.Create().setType(Event.EVENT_SHOW_SLIDESHOW_SETTING));
                break;

            case R.id.action_rename:
                mEditModeHelper.showRenameDialog(true);
                break;

            case R.id.action_hide:
                mEditModeHelper.hideAlbums(true, false, false);
                break;

            case R.id.action_confirm:
                // Confirm as
                mEditModeHelper.showRemoveConfirmTagDialog(true, StartFaceTagCmd.FaceTagAction.CONFIRM_TAG);
                break;

            case R.id.action_assign_name:
                // Assign name
                mEditModeHelper.startContactActivity();
                break;

            case R.id.action_remove_tag:
                mEditModeHelper.showRemoveConfirmTagDialog(true, StartFaceTagCmd.FaceTagAction.REMOVE_TAG);
                break;

            case R.id.action_last_share:
                if (isValidSelection()) {
                    notifyObservers(Event.Builder.Create().setType(Event.EVENT_LAST_SHARE_APP));
                }
                break;

            case R.id.action_setas:
                mEditModeHelper.showSetAsDialog(true);
                break;

            case R.id.action_details:
                mEditModeHelper.showDetailsDialog(true);
                break;

            case R.id.action_download_via_download_manager:
                mEditModeHelper.download();
                break;

            case R.id.action_edit:
                mEditModeHelper.imageEdit();
                break;

            case R.id.action_copy_to_clipboard:
                mEditModeHelper.copyToClipboard();
                break;

            case R.id.action_rotate_ccw:
                // The rotation is given in degrees: -90 turns counterclockwise and 90 (below)
                // turns clockwise.
                mEditModeHelper.rotate(-90);
                break;

            case R.id.action_rotate_cw:
                mEditModeHelper.rotate(90);
                break;

            case R.id.action_printer:
                mEditModeHelper.printImage();
                break;

            case R.id.action_burst_shot_play:
                notifyObservers(Event.Builder.Create().setType(Event.EVENT_BURST_SHOT_PLAY));
                break;

            case R.id.action_import:
                notifyObservers(Event.Builder.Create().setType(Event.EVENT_IMPORT));
                break;

            case R.id.action_copy:
                notifyObservers(Event.Builder.Create().setType(Event.EVENT_COPY_FILES));
                break;

            case R.id.action_move:
                notifyObservers(Event.Builder.Create().setType(Event.EVENT_MOVE_FILES));
                break;

            case R.id.action_make_collage:
                mEditModeHelper.startCollageMaker();
                break;
            case R.id.action_create_story_album:
                startStoryAlbumApp();
                break;
        }
    }

    @Override
    public void setTitle(final int numberOfItemsSelected) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is updated while the activity is finishing.
                if (mContext != null && ((Activity) mContext).isFinishing()) {
                    return;
                }

                if (mMenu != null) {
                    // Ensure option menu is updated
                    ((Activity) mContext).invalidateOptionsMenu();
                }

                String numOfItems = null;

                Resources res = mContext.getResources();
                // The singular string is used only for exactly 1. A count of 0, or any count above
                // 1, uses the plural string.
                if (numberOfItemsSelected == 1) {
                    numOfItems = String.format(res.getString(R.string.number_of_item_selected), numberOfItemsSelected);
                } else {
                    numOfItems = String.format(res.getString(R.string.number_of_items_selected), numberOfItemsSelected);
                }

                setSelectAllButtonTitle(numberOfItemsSelected, numOfItems);

                if (mMenu != null) {
                    // The group is enabled only for positive counts. A count of 0 leaves its
                    // enabled state unchanged.
                    if (numberOfItemsSelected > 0) {
                        mMenu.setGroupEnabled(R.id.photo_view_edit_menu_group, true);
                    }
                }
            }
        });
    }

    /**
     * Only the view-mode group is hidden here. Items in other groups keep their visibility until
     * onPrepareOptionsMenu adjusts them.
     */
    private void hideAllMenuItems(Menu menu) {
        // Hide the view-mode menu group; the edit-mode group is shown afterwards
        menu.setGroupVisible(R.id.photo_view_view_menu_group, false);
    }

    @Override
    protected void updateButton(final Consts.ButtonType button, final int count, final boolean toggleImage) {

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only BUTTON_SELECTALL is handled, by passing the toggle state to the inherited
                // single-argument updateButton. The count is not used, and other button types are
                // ignored.
                if (button == Consts.ButtonType.BUTTON_SELECTALL) {
                    updateButton(toggleImage);
                }
            }
        });
    }

    @Override
    public void onPause() {
    }

    @Override
    public void updateConfirm(String name, String resourceStrFmt) {
        // Does nothing before the first menu prepare. resourceStrFmt is a format string whose
        // placeholder is filled with name to retitle the confirm item.
        if (mMenu != null) {
            MenuItem confirmMenuItem = mMenu.findItem(R.id.action_confirm);
            if (confirmMenuItem != null) {
                confirmMenuItem.setTitle(String.format(resourceStrFmt, name));
            }
        }
    }

    private int getOptionMenuId() {
        // SCAM takes precedence over the tablet check. Non-tablet devices without SCAM get the _t0
        // menu.
        return GalleryFeature.isSCAMEnabled() ? R.menu.top_right_menu_options_for_photo_edit_view
                : GalleryFeature.isTablet(mContext) ? R.menu.top_right_menu_options_for_photo_edit_view_tablet
                        : R.menu.top_right_menu_options_for_photo_edit_view_t0;
    }

    private void startStoryAlbumApp() {
        // The context itself is sent as the notification payload.
        GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification("START_STORY_ALBUM_APP",
                mContext);
    }

    /**
     * Checks the marked count from the proxy, not the media list size. It returns false with a
     * toast for 0 items or for more than 500; for example, 501 shows maximum_selection_number
     * formatted with 500.
     */
    private boolean isValidSelection() {
        boolean isValid = true;
        int count = mSelectionModeProxy.getNumberOfMarkedAsSelected();

        if (count == 0) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.no_selection_items), Toast.LENGTH_SHORT)
                    .show();
            isValid = false;
        } else if ((count > 500)) {
            String text = mContext.getResources().getString(R.string.maximum_selection_number,
                    500);
            Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
            isValid = false;
        }
        return isValid;
    }

    @SuppressWarnings("unused")
    private void startDirectShare() {
        DirectShare ds = new DirectShare(mContext);
        if (mSelectionModeProxy != null) {
            ds.startDirectShare(mSelectionModeProxy.getMediaList(), 69888);
        }
    }
}
