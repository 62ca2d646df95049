/*
 * Sets up the action bar for picking from the photo view. The constructor installs the picker-mode
 * custom layout on the UI thread and resets navigation and tabs. The menu shows hidden-album and
 * cancel entries as text-only buttons. Hidden-album raises an observer event, and cancel ends the
 * activity with RESULT_CANCELED.
 */
package com.sec.samsung.collage.view.photoview;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.core.Event;
import com.sec.samsung.collage.view.AbstractActionBarView;
import com.sec.samsung.collage.view.utils.MenuHelper;

public class PhotoActionBarForPick extends AbstractActionBarView {
    protected PhotoActionBarForPick(Context context) {
        super(context);
        ((Activity)mContext).runOnUiThread(new Runnable() {
            public void run() {
                View view = ((Activity)mContext).getLayoutInflater().inflate(R.layout.action_bar_button_layout_for_picker_mode, null);
                
                // The custom view is replaced only if inflation produced a view.
                if (view != null) {
                    mMainActionBar.setCustomView(view);
                }
                
                mMainActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                mMainActionBar.removeAllTabs();
            }
        });
    }

    @Override
    protected void setupButtons() {
        // The home button is placed top-left only when SCAM is enabled.
        if (GalleryFeature.isSCAMEnabled()) {
            showHomeButtonOnTopLeft();
        }
    }

    @Override
    protected void onCreateOptionsMenu(Menu menu) {
        ((Activity)mContext).getMenuInflater().inflate(R.menu.top_right_menu_options_for_album_pick_view, menu);
        // The text-only style is applied right after inflation, while both items exist in the
        // menu.
        setTextOnlyButton(menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.setGroupVisible(R.id.album_view_get_content_menu_group, true);
        MenuHelper.setMenuItemVisibility(menu, R.id.album_view_hidden_album, false);
        // Cancel is visible only when SCAM is off.
        MenuHelper.setMenuItemVisibility(menu, R.id.cancel_button, !GalleryFeature.isSCAMEnabled());
    }

    @Override
    public void onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.album_view_hidden_album: {
                notifyObservers(Event.Builder.Create().setType(Event.EVENT_SHOW_HIDDEN_ALBUMS));
                break;
            } 
            case R.id.cancel_button: {
                // RESULT_CANCELED tells the caller that nothing was picked, and finish closes the
                // picker.
                Activity activity = (Activity)mContext;
    			activity.setResult(Activity.RESULT_CANCELED);
    			activity.finish();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Each item is passed to the single-item overload inherited from the base class. findItem
     * returns null for an id the menu lacks.
     */
    private void setTextOnlyButton(Menu menu) {
        setTextOnlyButton(menu.findItem(R.id.album_view_hidden_album));
        setTextOnlyButton(menu.findItem(R.id.cancel_button));
    }

}
