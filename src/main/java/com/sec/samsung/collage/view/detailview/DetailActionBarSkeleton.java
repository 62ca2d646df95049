/*
 * Builds the action bar for the detail view's view mode. The constructor posts work to the UI
 * thread that clears tabs, sets standard navigation, attaches an inflated custom layout and, under
 * the white theme, paints a solid background color. setTitle writes the item name into a text view
 * looked up by id, also on the UI thread. setupButtons and setCameraButtonVisibility branch on the
 * same feature check in opposite ways: buttons go top left when it is on, and the camera menu item
 * is touched only when it is off.
 */
package com.sec.samsung.collage.view.detailview;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.view.AbstractActionBarView;

public class DetailActionBarSkeleton extends AbstractActionBarView {
    /**
     * The context must be an Activity, since it is cast for runOnUiThread and the layout inflater;
     * the action bar setup is posted, so it may run after the constructor returns.
     */
    protected DetailActionBarSkeleton(final Context context) {
        super(context);

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View edittingActionBar = ((Activity) context).getLayoutInflater().inflate(R.layout.action_bar_button_layout_for_detail_view_view_mode, null);
                mMainActionBar.removeAllTabs();
                mMainActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                mMainActionBar.setCustomView(edittingActionBar);

                if (GalleryFeature.mUseWhiteTheme) {
                    ColorDrawable colorDrawable = new ColorDrawable();
                    colorDrawable.setColor(mContext.getResources().getColor(R.color.detailview_actionbar_bg_color));
                    mMainActionBar.setBackgroundDrawable(colorDrawable);
                }
            }
        });
    }

    @Override
    protected void setupButtons() {
        if (GalleryFeature.isSCAMEnabled()) {
            showAllButtonsOnTopLeft();
        }
    }

    @Override
    public void setTitle(final String itemName) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView t = (TextView) ((Activity) mContext).findViewById(R.id.number_of_selected_items);
                // If the view is not found, the title is skipped without error.
                if (t != null) {
                    t.setText(itemName);
                    t.setSelected(true); // to activate marquee text effect
                }
            }
        });
    }

    protected final void setCameraButtonVisibility(Menu menu, boolean visibile) {
        // With the feature on, or with a null menu, the camera item is left as it is.
        if (GalleryFeature.isSCAMEnabled() == false && menu != null) {
            MenuItem item = menu.findItem(R.id.action_camera);
            if (item != null) {
                item.setVisible(visibile);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
    }
}
