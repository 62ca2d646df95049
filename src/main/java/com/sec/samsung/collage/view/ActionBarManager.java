/*
 * Holds the current action bar view and passes the activity's action-bar and options-menu calls on
 * to it; each method that passes a call on does nothing while no view is set. setAction installs a
 * view, registers the ViewState as its observer so that its select events reach the state, sets up
 * its buttons and, unless told not to, rebuilds the options menu and shows the bar on the UI
 * thread. The options-menu methods add rules of their own: the home item and, in easy mode,
 * several settings items are hidden, and the up and home items are handled here rather than by the
 * view.
 */
package com.sec.samsung.collage.view;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListPopupWindow;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.util.Consts;
import com.sec.samsung.collage.util.SettingsUtil;
import com.sec.samsung.collage.view.utils.MenuHelper;

public class ActionBarManager {


    private final Context mContext;
    public AbstractActionBarView mActionBarView;
    private final ViewState mViewState;

    public ActionBarManager(Context context, ViewState state) {
        mContext = context;
        mViewState = state;
    }

    public void show() {
        if (mActionBarView != null) mActionBarView.show();
    }
    public void hide() {
        if (mActionBarView != null) mActionBarView.hide();
    }

    public void setAction(AbstractActionBarView actionBarView) {
        setAction(actionBarView, true);
    }

    public ListPopupWindow getPopUpMenu(){
        return mActionBarView==null?null:mActionBarView.getPopUpMenu();
    }

    /**
     * actionBarView must not be null, since it is used straight away. The options menu is
     * invalidated before show so that onCreateOptionsMenu and onPrepareOptionsMenu run again for
     * the new view.
     */
    public void setAction(AbstractActionBarView actionBarView, boolean showActionBar) {
        mActionBarView = actionBarView;
        mActionBarView.addObserver(mViewState);
        mActionBarView.setupButtons();

        if (showActionBar) {
            ((Activity)mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ((Activity)mContext).invalidateOptionsMenu();
                    show();

                }
            });

        }
    }

    public AbstractActionBarView getAction() {
        return mActionBarView;
    }

    public void onCreateOptionsMenu(Menu menu) {
        if (mActionBarView != null) mActionBarView.onCreateOptionsMenu(menu);
    }

    /**
     * The view prepares the menu first, so the visibility rules below override whatever it set.
     */
    public void onPrepareOptionsMenu(Menu menu) {
        if (mActionBarView != null) {
            mActionBarView.onPrepareOptionsMenu(menu);
            if (!GalleryFeature.isSCAMEnabled()) {
                MenuHelper.setMenuItemVisibility(menu, R.id.action_home, false);
            }
            if(SettingsUtil.getEasyMode(mContext)){
                MenuHelper.setMenuItemVisibility(menu, R.id.album_view_hidden_album, false);
                MenuHelper.setMenuItemVisibility(menu, R.id.album_view_content_to_display, false);
                MenuHelper.setMenuItemVisibility(menu, R.id.action_settings, false);
                MenuHelper.setMenuItemVisibility(menu, R.id.action_hide, false);
            }
        }
    }

    /**
     * The up item sends a BACK_KEY_PRESSED notification, which needs mContext to be a
     * GalleryActivity because of the cast; with no view set, even home and up items are ignored.
     */
    public void onOptionsItemSelected(MenuItem item) {
        if (mActionBarView != null) {
            if (item.getItemId() == android.R.id.home) {
                GalleryFacade.getInstance((GalleryActivity)mContext).sendNotification("BACK_KEY_PRESSED",(GalleryActivity)mContext);
            } else if (item.getItemId() == R.id.action_home) {
                MenuHelper.goToHome(mContext);
            } else {
               mActionBarView.onOptionsItemSelected(item);
            }
        }
    }

    public void setTitle(String title) {
        if (mActionBarView != null) mActionBarView.setTitle(title);
    }

    public void setTitle(int textResourceId) {
        if (mActionBarView != null) mActionBarView.setTitle(textResourceId);
    }

    public void setSelectedItemCount(int selectedItemCount) {
        if (mActionBarView != null) mActionBarView.setSelectedItemCount(selectedItemCount);
    }


    public void setTitle(String title, int layout) {
        if (mActionBarView != null) mActionBarView.setTitle(title, layout);
    }

    public void setTitle(String addressName, int curItemPosition, int totalItem) {
        if (mActionBarView != null) mActionBarView.setTitle(addressName, curItemPosition,totalItem);
    }

    public void setSuggestionAdapter() {
        if (mActionBarView != null) mActionBarView.setSuggestionAdapter();
    }


    public void updateButton(final Consts.ButtonType button, final int visible, final boolean enabled) {
        if (mActionBarView != null) mActionBarView.updateButton(button, visible, enabled);
    }

    public void updateButton(final Consts.ButtonType button, final int index, final boolean enabled, final boolean hideInOptionMenu) {
        if (mActionBarView != null) mActionBarView.updateButton(button, index, enabled, hideInOptionMenu);
    }

    public AbstractActionBarView getActionBarView() {
        return mActionBarView;
    }

    /**
     * Example: a null name becomes "" and is paired with R.string.confirm; a non-null name such as
     * "Trip" keeps its value and is paired with R.string.confirm_as.
     */
    public void updateConfirm(String name) {
        if (mActionBarView != null) {
            String confirm = "";
            if (name == null) {
                name = "";
                confirm = mContext.getResources().getString(R.string.confirm);
            } else {
                confirm = mContext.getResources().getString(R.string.confirm_as);
            }
            mActionBarView.updateConfirm(name, confirm);
        }
    }

    public void onPause() {
        if (mActionBarView != null) mActionBarView.onPause();
    }

    public void onResume() {
        if (mActionBarView != null) mActionBarView.onResume();
    }

    /**
     * Posting to the UI thread lets callers on any thread rebuild the options menu.
     */
    public void invalidateOptionsMenu() {
        ((Activity)mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ((Activity)mContext).invalidateOptionsMenu();
            }
        });
    }
}
