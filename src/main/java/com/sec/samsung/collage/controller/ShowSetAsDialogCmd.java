/*
 * Supplies the "set as" variant of the app-choice dialog and launches the app the user picks.
 * createAppList lists the activities that handle an attach-data intent for the first URI and MIME
 * type held in inherited fields, and removes some entries by class name. When the dialog reports
 * EVENT_START_SELECTED_APP, update rebuilds the same intent, targets it at the chosen activity and
 * starts it. createIntentForSetAs re-reads the view-state and selection proxies on every call, so
 * the list and the launch both reflect the selection at that moment.
 */
package com.sec.samsung.collage.controller;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.UserHandle;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.core.Event;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.SelectionModeProxy;
import com.sec.samsung.collage.model.ViewStateProxy;
import com.sec.samsung.collage.util.SettingsUtil;
import com.sec.samsung.collage.view.ViewState;
import com.sec.samsung.collage.view.detailview.DetailViewState;

import java.util.List;
import java.util.Observable;

public class ShowSetAsDialogCmd extends ShowAppChoiceDialogCmdTemplate {
    SelectionModeProxy mSelectionModeProxy;
    ViewStateProxy mViewStateProxy;
    private String STAS= "STAS";
    public ShowSetAsDialogCmd(){
        // Sets the inherited title resource that the choice dialog displays.
        mTitleOfDialog = R.string.set_as;
    }
    @Override
    protected List<ResolveInfo> createAppList() {
        Intent intent = createIntentForSetAs();
        // MATCH_DEFAULT_ONLY keeps only activities whose filters include the default category, the
        // ones a plain startActivity could reach.
        List<ResolveInfo> setAsAppList = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        boolean isKnoxPackage = false;
        // The flag is true only when the running package name is exactly this one container
        // package.
        if (mContext.getPackageName().equals("sec_container_1.com.sec.android.gallery3d")) {
            isKnoxPackage = true;
        }

        // The branch is empty on purpose: the owner user outside the container keeps the full
        // list. Filtering runs only inside the container package or for another user.
        if(!isKnoxPackage && UserHandle.myUserId()== UserHandle.USER_OWNER) {
        } else {
            int size = setAsAppList.size();
            for (int i = 0; i < size; i++) {
                ResolveInfo resolveInfo = setAsAppList.get(i);
                ActivityInfo activity = resolveInfo.activityInfo;
                String packageName = activity.packageName;
                String className = activity.name;
                if( className.equals("com.sec.android.gallery3d.app.LockScreen") ||
                        className.equals("com.sec.android.gallery3d.app.BothScreen")) {
                    // After removing, the index and size are both decremented so the element
                    // shifted into slot i is checked next. For example, with [A, LockScreen,
                    // BothScreen, B], removing at index 1 moves BothScreen there, and it is
                    // checked and removed too.
                    setAsAppList.remove(i);
                    i--;
                    size--;

                }
            }
        }
        // In easy mode without the old easy UX, entries for wallpaper-related activities are
        // removed, using the same remove-and-step-back pattern.
        if(SettingsUtil.getEasyMode(mContext) && !GalleryFeature.mUseOldEasyUx){
            int size = setAsAppList.size();
            for (int i = 0; i < size; i++) {
                ResolveInfo resolveInfo = setAsAppList.get(i);
                ActivityInfo activity = resolveInfo.activityInfo;
                String className = activity.name;
                if( className.equals("com.sec.android.gallery3d.app.Wallpaper") ||
                        className.equals("com.sec.android.gallery3d.app.BothScreen")||
                        className.equals("com.google.android.apps.photos.phone.SetWallpaperActivityAlias")) {
                    setAsAppList.remove(i);
                    i--;
                    size--;
                }
            }
        }
        return setAsAppList;
    }

    @Override
    public void update(Observable o, Object arg) {
        Event e = (Event)arg;
        if(e.getType() == Event.EVENT_START_SELECTED_APP){
            ResolveInfo r = (ResolveInfo) e.getData();
            // Events of any other type are ignored.
            startSetAsApp(r);
        }
    }
    private void startSetAsApp(ResolveInfo resolveInfo) {
        // The intent is rebuilt so the launch uses the same action, URI and type that
        // createAppList queried with.
        Intent intent = createIntentForSetAs();
        // The explicit component sends the intent only to the activity the user chose.
        intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName,resolveInfo.activityInfo.name));
        // The read grant lets the target app open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(intent);
    }
    private Intent createIntentForSetAs(){
        mViewStateProxy = (ViewStateProxy) GalleryFacade.getInstance((GalleryActivity)mContext).retrieveProxy("VIEW_STATE_PROXY");
        mSelectionModeProxy = ((SelectionModeProxy)GalleryFacade.getInstance((GalleryActivity)mContext).retrieveProxy("SELECTION_MODE_PROXY"));
        ViewState top = mViewStateProxy.getTopState();
        List<MediaObject> mediaObjectList = mSelectionModeProxy.getMediaList();
        boolean isDrm = false;
        // With this feature flag on, being in the detail view alone selects the limited action,
        // whatever the item is.
        if(GalleryFeature.mDisableMenuSeaAsContact){
            if(top instanceof DetailViewState)
                isDrm = true;
        }
        // Only the first selected object is checked, and it must be a MediaItem for the cast to
        // succeed. With an empty selection only the detail-view rule applies.
        if(mediaObjectList.size()!=0){
            MediaItem item =(MediaItem) mediaObjectList.get(0);
            if(item!=null && item.isDrm()){
                long operation = item.getSupportedOperations();
                // 0x20: set-as operation bit
                if((operation & 0x20L) !=0){
                    isDrm = true;
                }
            }
        }

        Intent intent;
        if(isDrm){
            // The limited action is the standard attach-data action string with "_SEC_LIMIT"
            // appended, so it matches only activities that declare that exact action.
            intent = new Intent(Intent.ACTION_ATTACH_DATA+"_SEC_LIMIT");
        }
        else{
            intent = new Intent(Intent.ACTION_ATTACH_DATA);
        }

        // Only the first URI of the inherited list is used, so the list must not be empty.
        Uri uri = mUriList.get(0);
        intent.setDataAndType(uri,mMimeType);
        // The MIME type is also added as a "mimeType" extra alongside the data type.
        intent.putExtra("mimeType",mMimeType);

        return intent;
    }
}
