/*
 * Menu handling for choosing photos to put into a collage, built on the multi-pick action bar.
 * onPrepareOptionsMenu keeps the parent's menu, then hides the done action when any selected entry
 * is null or fails the edit helper's collage check. When done is pressed, the selection count from
 * the parent must lie between the two limits inclusive, or a toast shows the broken limit.
 * Otherwise the helper starts the collage maker.
 */
package com.sec.samsung.collage.view.photoview;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.samsung.collage.view.utils.EditModeHelper;
import com.sec.samsung.collage.view.utils.MenuHelper;

import java.util.List;

/**
 * ActionBar class for Photo, in multi select mode Menu
 */
class PhotoActionBarForCollage extends PhotoActionBarForMultiPick {

    /**
     * With the minimum below, a collage accepts from 2 to 6 selected items, both ends included.
     */
    private static final int MAX_MAKE_COLLAGE_SELECTION_NUMBER = 6;
    private static final int MIN_MAKE_COLLAGE_SELECTION_NUMBER = 2;

    private EditModeHelper mEditModeHelper;

    protected PhotoActionBarForCollage(Context context) {
        super(context);
        mEditModeHelper = new EditModeHelper(context);
        
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The parent prepares the menu first, so this method can only hide the done action, never
        // show it again.
        super.onPrepareOptionsMenu(menu);

        // Each entry is cast to MediaItem, so a selected object of another MediaObject type would
        // throw ClassCastException here.
        List<MediaObject> selectedItems = mSelectionModeProxy.getMediaList();
        for(int i=0;i<selectedItems.size();i++){
            MediaItem mediaItem = (MediaItem) selectedItems.get(i);   
            if (mediaItem == null) {
                MenuHelper.setMenuItemVisibility(menu, R.id.action_done, false);
                break;
            }
            // The loop stops at the first item that fails, since one failure is enough to hide
            // done.
            if(!mEditModeHelper.isAvalableProceedEditAndCollage(mediaItem)){
                MenuHelper.setMenuItemVisibility(menu, R.id.action_done, false);
                break;
            }
        }
    }
    
    @Override
    public void onOptionsItemSelected(MenuItem item) {

        // Only the done action is handled here; other item ids fall through and do nothing.
        switch (item.getItemId()) {
        case R.id.action_done:
            // mCount comes from the parent. For example, 7 selected shows the maximum toast, 1
            // shows the minimum toast, and 2 through 6 go on to the collage maker.
            if (mCount > MAX_MAKE_COLLAGE_SELECTION_NUMBER) {
                String string = mContext.getResources().getString(
                        R.string.maximum_selection_number,
                        MAX_MAKE_COLLAGE_SELECTION_NUMBER);
                Toast.makeText(mContext, string, Toast.LENGTH_SHORT).show();
                return;
            }  
            if (mCount < MIN_MAKE_COLLAGE_SELECTION_NUMBER) {
                String string = mContext.getResources().getString(
                        R.string.minimum_selection_number,
                        MIN_MAKE_COLLAGE_SELECTION_NUMBER);
                Toast.makeText(mContext, string, Toast.LENGTH_SHORT).show();
                return;
            }               
            // The collage maker starts only once both count checks have passed.
            mEditModeHelper.startCollageMaker();
            return;
        }
    }
}
