/*
 * Controls the action bar for the normal photo view. The constructor either installs a custom
 * camera layout or restores the standard title bar, depending on the SCAM feature flag.
 * setupButtons then wires the camera button found in that layout. The options menu is inflated,
 * filtered by the current tab and view-by filter, and dispatched. Each selection becomes an
 * observer event, a GalleryFacade notification or a direct action, and unknown items go to the
 * activity's multi-window helper. View work is posted with runOnUiThread, and mContext is cast to
 * Activity, and to GalleryActivity for the facade and multi-window calls.
 */
package com.sec.samsung.collage.view.photoview;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.core.Event;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.core.TabTagType;
import com.sec.samsung.collage.core.ViewByFilterType;
import com.sec.samsung.collage.util.SettingsUtil;
import com.sec.samsung.collage.view.AbstractActionBarView;
import com.sec.samsung.collage.view.utils.EditModeHelper;
import com.sec.samsung.collage.view.utils.MenuHelper;
import com.sec.samsung.collage.view.utils.ShowHintPopup;

public class PhotoActionBarForNormal extends AbstractActionBarView {
    private EditModeHelper mEditModeHelper;
    private ImageButton mCameraButton = null;
    private View mCameraDivider = null;

    protected PhotoActionBarForNormal(Context context) {
        super(context);
        mEditModeHelper = new EditModeHelper(context);
        ((Activity)mContext).runOnUiThread(new Runnable() {
            public void run() {
                // With SCAM enabled, the inflated photo-view button layout becomes the custom
                // view. Otherwise the title is shown and the custom view is switched off, so the
                // bar falls back to plain text.
                if (GalleryFeature.isSCAMEnabled()) {
                    View view = ((Activity)mContext).getLayoutInflater().inflate(R.layout.action_bar_button_layout_for_photo_view_mode, null);
                    mMainActionBar.setCustomView(view);
                } else {
                    mMainActionBar.setDisplayShowTitleEnabled(true);
                    resetCustumView();
                }
                // Standard navigation with every tab removed leaves the bar with no tab strip.
                mMainActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                mMainActionBar.removeAllTabs();
            }

            private void resetCustumView() {
                int mask = ActionBar.DISPLAY_SHOW_CUSTOM;
                int options = mMainActionBar.getDisplayOptions();
                // Only the DISPLAY_SHOW_CUSTOM bit is cleared. setDisplayOptions(options, mask)
                // changes only the bits in mask, so a bar showing SHOW_CUSTOM and SHOW_TITLE keeps
                // SHOW_TITLE.
                options = options & (~mask);
                mMainActionBar.setDisplayOptions(options, mask);
            }
        });
    }

    @Override
    protected void setupButtons() {
        // Only the SCAM layout carries the camera button, so on other configurations nothing is
        // wired here.
        if (GalleryFeature.isSCAMEnabled()) {
            showAllButtonsOnTopLeft();
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The lookup depends on the custom layout set by the constructor's runnable.
                    // If the button is not in the window, mCameraButton stays null and
                    // showCameraButton only touches non-null views.
                    mCameraButton = (ImageButton) ((Activity)mContext).findViewById(R.id.camera_button);
                    if (mCameraButton != null) {
                        mCameraButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap sends START_CAMERA with the context as its argument, the
                                // same notification the action_camera menu item sends.
                                GalleryFacade.getInstance((GalleryActivity) PhotoActionBarForNormal.this.mContext).sendNotification("START_CAMERA",
                                        PhotoActionBarForNormal.this.mContext);
                            }
                        });
                        mCameraButton.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // The return value tells Android whether the long click was
                                // consumed.
                                return ShowHintPopup.onButtonLongClick(v, PhotoActionBarForNormal.this.mContext);
                            }
                        });
                    }
                    // At setup the camera button is shown only in landscape; in portrait it
                    // becomes GONE.
                    showCameraButton(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
                }
            });
        }
    }

    @Override
    protected void onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = ((Activity)mContext).getMenuInflater();
        // The resource comes from getOptionMenuId, and afterwards the multi-window helper gets the
        // same menu to adjust.
        inflater.inflate(getOptionMenuId(), menu);
        ((GalleryActivity) mContext).getMultiWindow().onCreateOptionsMenu(menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The view group is first made visible as a whole, then the check below may hide its items
        // again.
        menu.setGroupVisible(R.id.photo_view_view_menu_group, true);
        // The group and the new-album item are hidden unless the album tab is current and the
        // view-by filter selects LOCAL or ALL. For example, the album tab with LOCAL selected
        // keeps both visible, while any other tab hides them.
        if (mStatusProxy.getCurrentTabTagType() != TabTagType.TAB_TAG_ALBUM
                || (!ViewByFilterType.LOCAL.isOptionSelected(mStatusProxy.getCurrentViewByType())
                && !ViewByFilterType.ALL.isOptionSelected(mStatusProxy.getCurrentViewByType()))) {
            MenuHelper.setMenuItemVisibility(menu, R.id.photo_view_view_menu_group, false);
            MenuHelper.setMenuItemVisibility(menu, R.id.photo_view_new_album, false);
        } 

        if(GalleryFeature.mIsSPCEnabled){
            MenuHelper.setMenuItemVisibility(menu, R.id.action_camera, false);
        }
        
        if (GalleryFeature.mUseSettings) {
            MenuHelper.setMenuItemVisibility(menu, R.id.action_settings, true);
        }

        if (GalleryFeature.mUseSettings) {
            MenuHelper.setMenuItemVisibility(menu, R.id.action_settings, true);
        }
        // Easy mode runs last, so it hides the settings item even when the feature flag above made
        // it visible.
        if (SettingsUtil.getEasyMode(mContext)) {
            MenuHelper.setMenuItemVisibility(menu, R.id.photo_view_hidden_album, false);
            MenuHelper.setMenuItemVisibility(menu, R.id.action_settings, false);
        }
    }

    @Override
    public void onOptionsItemSelected(MenuItem item) {
        // Known ids become observer events, facade notifications or direct actions. Any other id
        // is forwarded to the multi-window helper.
        switch (item.getItemId()) {
            case R.id.action_slideshow_setting: {
                notifyObservers(Event.Builder.Create().setType(Event.EVENT_SHOW_SLIDESHOW_SETTING));
                break;
            }
            case R.id.action_select: {
                notifyObservers(Event.Builder.Create().setType(Event.EVENT_ENTER_SELECTION_MODE));
                break;
            }
            case R.id.action_search: {
                // The status proxy is flagged to expand the menu before the facade is asked to
                // start a state with an empty argument array.
                mStatusProxy.setNeedMenuExpand(true);
                GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification("START_STATE", new Object[0]);
                break;
            }
            // Settings is consumed here with no action, so it never reaches the multi-window
            // default.
            case R.id.action_settings: {
                break;
            }
            case R.id.action_camera: {
                GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification("START_CAMERA",
                        mContext);
                break;
            }
            case R.id.photo_view_new_album: {
                mEditModeHelper.showNewAlbumDialog(true);
                break;
            }
            case R.id.action_search_text: {
                // As with action_search, the menu-expand flag is set before search mode is entered
                // through the observers.
                mStatusProxy.setNeedMenuExpand(true);
                notifyObservers(Event.Builder.Create().setType(Event.EVENT_ENTER_SEARCH_MODE));
                break;
            }
            case R.id.photo_view_hidden_album: {
                notifyObservers(Event.Builder.Create().setType(Event.EVENT_SHOW_HIDDEN_ALBUMS));
                break;
            }
            default: {
                ((GalleryActivity) mContext).getMultiWindow().onOptionsItemSelected(item);
                break;
            }
        }
    }

    @Override
    protected void setTitle(final String albumName) {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            public void run() {
                TextView textView = (TextView) ((Activity)mContext).findViewById(R.id.action_bar_album_name_count);
                if (textView != null) {
                    textView.setText(albumName);
                }
            }
        });
    }

    @Override
    public void setTitle(final String albumName, final int numberOfItemsInAlbum) {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // The label resource is formatted with the name first and the count second.
                    // Any exception, such as a format mismatch, is caught and printed so the
                    // UI-thread runnable does not crash.
                    String albumLabelCountText = String.format(mContext.getResources().getString(R.string.action_bar_text_label),
                            albumName, numberOfItemsInAlbum);
                    TextView textView = (TextView) ((Activity)mContext).findViewById(R.id.action_bar_album_name_count);
                    if (textView != null) {

                        textView.setText(albumLabelCountText);
                        // Selecting the TextView lets a marquee-ellipsized label scroll a long
                        // title.
                        textView.setSelected(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private int getOptionMenuId() {
        // With SCAM enabled the photo_view menu is used; otherwise tablets get the tablet variant
        // and other devices get the t0 variant.
        return GalleryFeature.isSCAMEnabled() ? R.menu.top_right_menu_options_for_photo_view
                : GalleryFeature.isTablet(mContext) ? R.menu.top_right_menu_options_for_photo_view_tablet :R.menu.top_right_menu_options_for_photo_view_t0;
    }

    @Override
    public void showCameraButton(boolean visibility) {
        // Hiding uses GONE rather than INVISIBLE, so the button and divider stop taking space in
        // the bar.
        int visibleOption = visibility ? View.VISIBLE : View.GONE;
        if (mCameraButton != null) {
            mCameraButton.setVisibility(visibleOption);
        }
        if (mCameraDivider != null) {
            mCameraDivider.setVisibility(visibleOption);
        }
    }

}
