/*
 * Action bar for the buddy photo sharing detail screen. It sets a title text once in the
 * constructor and inflates a menu. Its send item is turned into an EVENT_SEND_PHOTO notification
 * to the base class's observers. Menu preparation changes nothing.
 */
package com.sec.samsung.collage.view.detailview;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.core.Event;

class DetailActionBarForBuddyPhotoShare extends DetailActionBarSkeleton {
    protected DetailActionBarForBuddyPhotoShare(Context context) {
        super(context);

        // Requires mContext to be the Activity whose layout holds the number_of_selected_items
        // view.
        setTitle();
    }

    @Override
    protected void onCreateOptionsMenu(Menu menu) {
        ((Activity) mContext).getMenuInflater().inflate(R.menu.buddy_photo_sharing, menu);
    }

    @Override
    protected void onPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected void onOptionsItemSelected(MenuItem item) {
        // Only the send item is handled; any other id falls through with no effect.
        switch (item.getItemId()) {
            case R.id.action_send_photo:
                notifyObservers(Event.Builder.Create().setType(Event.EVENT_SEND_PHOTO));
                break;
        }
    }

    private void setTitle() {
        TextView tvTitle = null;
        // With SCAM enabled the view is not looked up, so tvTitle stays null and the title is left
        // as it was.
        if (!GalleryFeature.isSCAMEnabled()) {
            tvTitle = (TextView) ((Activity) mContext).findViewById(R.id.number_of_selected_items);
        }
        if (tvTitle != null) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(mContext.getResources().getString(
                    R.string.buddy_photo_share));
        }
    }
}
