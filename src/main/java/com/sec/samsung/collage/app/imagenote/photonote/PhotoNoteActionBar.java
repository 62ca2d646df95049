/*
 * Sets up the action bar for the photo note screen. On the UI thread it swaps in a custom button
 * layout, clears tabs, sets standard navigation and a transparent icon, and uses a transparent
 * background when the SCAM feature is on. The options menu adds photo-note entries after the
 * superclass's items.
 */
package com.sec.samsung.collage.app.imagenote.photonote;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.ResourceManager;
import com.sec.samsung.collage.view.AbstractActionBarView;

public class PhotoNoteActionBar extends AbstractActionBarView {

	protected PhotoNoteActionBar(final Context context) {
		super(context);
		Activity activity = (Activity) context;
		// runOnUiThread runs the block at once on the UI thread and posts it otherwise, so
		// mMainActionBar is only touched there.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				View customV = ((Activity)context).getLayoutInflater().inflate(
						R.layout.action_bar_button_layout_for_photo_note, null);
				mMainActionBar.removeAllTabs();
				mMainActionBar
						.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				mMainActionBar.setCustomView(customV);
				mMainActionBar.setIcon(android.R.color.transparent);
				if (GalleryFeature.isSCAMEnabled()) {
					mMainActionBar.setBackgroundDrawable(ResourceManager
							.getInstance().getDrawable(
									mContext.getResources(),
									R.drawable.actionbar_transparent_background));
				}
			}
		});
	}

	@Override
	protected void onCreateOptionsMenu(Menu menu) {
		// The superclass's items are inflated first, and the photo-note menu entries are added to
		// that same menu.
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = ((Activity) mContext).getMenuInflater();
		inflater.inflate(
				R.menu.top_right_menu_options_for_photo_note_view_tablet, menu);
	}
}
