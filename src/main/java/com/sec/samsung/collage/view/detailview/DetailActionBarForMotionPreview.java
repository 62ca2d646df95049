/*
 * Action bar for the motion sensitivity preview screen. The constructor styles the bar and creates
 * a DetailViewScreenOrientation. The rotate item, onPause and onResume drive that object only when
 * the auto-rotation flag is on. The OK item opens the motion tutorial dialog through
 * GalleryActivity, so mContext must be a GalleryActivity. The title text and the optional
 * transparent background are applied through a Runnable on the UI thread.
 */
package com.sec.samsung.collage.view.detailview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.ResourceManager;

class DetailActionBarForMotionPreview extends DetailActionBarSkeleton {
    private DetailViewScreenOrientation mScreenOrientation;

    DetailActionBarForMotionPreview(Context context) {
        super(context);

        if (GalleryFeature.mUseWhiteTheme) {
            ColorDrawable colorDrawable = new ColorDrawable();
            colorDrawable.setColor(mContext.getResources()
                    .getColor(R.color.actionbar_bg_color));
            mMainActionBar.setBackgroundDrawable(colorDrawable);
        }

        mMainActionBar.setDisplayShowTitleEnabled(true);
        mMainActionBar.setDisplayHomeAsUpEnabled(true);
        mMainActionBar.setDisplayShowHomeEnabled(true);
        // The launcher icon is shown only on non-tablet devices without the white theme; otherwise
        // a transparent drawable fills the icon slot.
        if (!GalleryFeature.isTablet() && !GalleryFeature.mUseWhiteTheme) {
            mMainActionBar.setIcon(R.mipmap.ic_launcher_settings);
        } else {
            mMainActionBar.setIcon(android.R.color.transparent);
        }
        mScreenOrientation = new DetailViewScreenOrientation(context, this);
        setTitle();
    }

    @Override
    protected void onCreateOptionsMenu(Menu menu) {
        ((Activity) mContext).getMenuInflater().inflate(R.menu.motion_preview, menu);

        // When the flag is off the rotate item is removed from the menu, so it cannot be chosen at
        // all.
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

    }

    @Override
    protected void setupButtons() {
        // The home button goes top left only with SCAM enabled; otherwise no buttons are set up
        // here.
        if (GalleryFeature.isSCAMEnabled()) {
            showHomeButtonOnTopLeft();
        }
    }

    @Override
    protected void onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

        case R.id.action_rotate:
            if (GalleryFeature.mAddAutoRotationIcon) {
                mScreenOrientation.handleScreenRotation();
            }
            break;

        case R.id.action_ok:
            ((GalleryActivity) mContext).getGalleryMotion().showMotionTutorialInfoDialog();
            break;
        }
    }

    @Override
    public void onPause() {
        // Orientation handling follows the host's pause and resume only under the same flag that
        // wired it to the rotate item.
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

    private void setTitle() {
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                TextView tvTitle = (TextView) ((Activity) mContext)
                        .findViewById(R.id.number_of_selected_items);
                if (tvTitle != null) {
                    tvTitle.setText(mContext.getResources().getString(
                            R.string.sensitivity_test));
                    // Size is in dip, so 19 scales with screen density but not with the user's
                    // font size setting.
                    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
                }
                // With SCAM enabled this replaces any white-theme background set in the
                // constructor with the transparent dark drawable.
                if (GalleryFeature.isSCAMEnabled()) {
                    mMainActionBar.setBackgroundDrawable(ResourceManager.getInstance()
                            .getDrawable(mContext.getResources(),
                                    R.drawable.tw_ab_transparent_dark_holo));
                }
            }
        });
    }
}
