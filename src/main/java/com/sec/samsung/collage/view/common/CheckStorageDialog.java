/*
 * Builds a non-cancelable warning dialog that tells the user how many megabytes are missing
 * between the image cache's maximum size and the free external storage. The constructor first
 * reads the launching intent to set mFromMyFiles and then calls createDialog, which picks one of
 * two button sets: one can launch the activity named by mMyFilesName, and the other has only OK.
 * Every button finishes the host context, which is cast to Activity. The class must therefore be
 * built with an Activity. showDialog and dismissDialog act only on the dialog that createDialog
 * stored.
 */
package com.sec.samsung.collage.view.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.samsung.collage.view.ViewObservable;

/**
 * Check storage dialog
 */
public class CheckStorageDialog extends ViewObservable {
    private final GalleryApp mApp;
    private final Context mCtx;
    /**
     * Component of the external file-manager activity. checkMyfiles looks it up in the package
     * manager, and callMyFiles launches it.
     */
    private final ComponentName mMyFilesName = new ComponentName("com.sec.android.app.myfiles",
            "com.sec.android.app.myfiles.MainActivity");
    private boolean mFromMyFiles = false;    
    private Dialog mDialog;

    public CheckStorageDialog(GalleryApp app, Context c, Intent i) {
        mApp = app;
        mCtx = c;
                
        // Must run before createDialog, because createDialog reads mFromMyFiles to choose which
        // dialog to build.
        checkMyFilesIntent(i);
        createDialog();
    }
    
    private void checkMyFilesIntent(Intent i) {
        mFromMyFiles = false;       
        
        if (i == null) return;
        
        Bundle b = i.getExtras(); 
        
        if (b == null) return;
        
        // Any intent that carries an extras bundle, whatever its keys, counts as coming from the
        // file manager. A null intent, or one without extras, leaves the flag false.
        mFromMyFiles = true;
        
    }    
    
    
    /**
     * show dialog.
     */
    public void showDialog() {        
        // Does nothing if no dialog was built or if it is already on screen, so repeated calls
        // never show it twice.
        if (mDialog == null) return;
        
        if (mDialog.isShowing()) return;
        
        mDialog.show();
    }
    
    /**
     * hide dialog.
     */
    public void dismissDialog() {
        if (mDialog == null) return;
        
        if (!mDialog.isShowing()) return;
        
        mDialog.dismiss();
    }
    
    /**
     * Create dialog.
     */
    public void createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
        
        builder.setTitle(mCtx.getString(R.string.warning));        
        builder.setCancelable(false);
        
        // required space
        long requestStorageSize = (mApp.getImageCacheService().getImageCacheMaxBytes() - GalleryUtils.getExternalStorageFreeSize()
                                                                              ) / 1024L / 1024L ;

        // requestStorageSize is the gap in whole mebibytes, truncated: a 600 MiB cache limit with
        // 200 MiB free gives 400. The file-manager variant is used only when the launch did not
        // come from the file manager and its activity is installed.
        if (mFromMyFiles || !checkMyfiles()) {
            setEmptyDialog(builder, requestStorageSize);
        } else {
            setMyfilesDialog(builder, requestStorageSize);
        }        
                
        // Calling createDialog again replaces mDialog, and the earlier dialog can then no longer
        // be reached through showDialog or dismissDialog.
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false);        
    }    
    
    
    private void setMyfilesDialog(AlertDialog.Builder builder, long requestStorageSize) {
        builder.setMessage(mCtx.getString(R.string.do_not_have_enough_space_1, requestStorageSize));
                
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {                
                    // The file manager is started before the host activity finishes, so the user
                    // ends up there to free space.
                    callMyFiles();
                    dialog.dismiss();
                    ((Activity)mCtx).finish();
                }
            });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {                
                dialog.dismiss();
                ((Activity)mCtx).finish();
            }
        });        
    }
    
    
    private void setEmptyDialog(AlertDialog.Builder builder, long requestStorageSize) {
        builder.setMessage(mCtx.getString(R.string.do_not_have_enough_space_2, requestStorageSize));
                
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {                
                    dialog.dismiss();
                    ((Activity)mCtx).finish();
                }
            });                
    }    
    
    
    private boolean checkMyfiles() {
        ActivityInfo info = null;
        
        boolean enable = false;
        
        try {        
            // getActivityInfo throws when the component is not installed. The catch turns that
            // into false, and the plain OK-only dialog is used.
            info = mCtx.getPackageManager().getActivityInfo(mMyFilesName, PackageManager.GET_ACTIVITIES);
            
            if (info != null) {
                enable = true;
            }      
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return enable;
    }
    
    
    private void callMyFiles() {
        Intent i = new Intent();                                   
        
        i.setComponent(mMyFilesName);
        // NEW_TASK starts the activity in its own task, CLEAR_TOP reuses an existing instance by
        // clearing the activities above it, and FORWARD_RESULT passes this activity's result
        // target on to it.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        
        mCtx.startActivity(i);                                                                
    }   
}
