/*
 * Confirms and then deletes the current selection. execute with show=true looks up the proxies,
 * toasts when nothing is selected, and otherwise shows a ConfirmationDialog whose text depends on
 * the count and current view. The dialog's event comes back through update, which creates a
 * FileUtil and runs handleDeleteMedias; that shows progress when allowed and drives
 * FileUtil.operateMedias with a listener that calls DataProxy.deleteItem per item. mFileUtils is
 * shared with onCancel, which cancels the run through it.
 */
package com.sec.samsung.collage.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.GateConfig;
import android.util.Log;
import android.widget.Toast;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.android.gallery3d.data.OnProgressListener;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.core.Event;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.DataProxy;
import com.sec.samsung.collage.model.SelectionModeProxy;
import com.sec.samsung.collage.model.StatusProxy;
import com.sec.samsung.collage.model.ViewStateProxy;
import com.sec.samsung.collage.util.FileUtil;
import com.sec.samsung.collage.view.ViewState;
import com.sec.samsung.collage.view.common.ConfirmationDialog;
import com.sec.samsung.collage.view.common.ProgressDialogHelper;
import com.sec.samsung.collage.view.detailview.DetailViewState;

import java.util.Observable;
import java.util.Observer;

import org.puremvc.java.interfaces.ICommand;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class ShowDeleteDialogCmd extends SimpleCommand implements ICommand, Observer, DialogInterface.OnCancelListener {

    private static final String TAG = ShowDeleteDialogCmd.class.getSimpleName();

    Context mContext;

    DataProxy mDataProxy;

    ViewStateProxy mViewStateProxy;

    SelectionModeProxy mSelectionModeProxy;

    StatusProxy mStatusProxy;

    /**
     * Last confirmation dialog shown; each show dismisses the previous one before replacing it.
     */
    ConfirmationDialog mDeleteDialog;

    /**
     * Created in update for each confirmed delete and cleared on completion or cancel.
     */
    private FileUtil mFileUtils;

    /**
     * Created only when a progress dialog is shown, which is why the listener checks it for null.
     */
    private ProgressDialogHelper mProgressDialogHelper;

    /**
     * Controller to show or dismiss the delete confirmation dialog
     */
    @Override
    public void execute(INotification arg0) {
        // Body layout is [Context, Boolean whole albums selected, Boolean show].
        Object[] params = (Object[]) arg0.getBody();
        mContext = (Context) params[0];
        boolean isEntireAlbumsSelected = (Boolean) params[1];
        boolean show = (Boolean) params[2];

        if (!show) {
            dismissdialog();
        } else {
            // The proxies must be looked up before the count and popup text, which read the
            // selection and view-state proxies.
            mSelectionModeProxy = (SelectionModeProxy) GalleryFacade.getInstance(
                    (GalleryActivity) mContext).retrieveProxy("SELECTION_MODE_PROXY");
            mViewStateProxy = (ViewStateProxy) GalleryFacade.getInstance((GalleryActivity) mContext)
                    .retrieveProxy("VIEW_STATE_PROXY");
            mDataProxy = (DataProxy) GalleryFacade.getInstance((GalleryActivity) mContext)
                    .retrieveProxy("DATA_PROXY");
            mStatusProxy = (StatusProxy) GalleryFacade.getInstance((GalleryActivity) mContext)
                    .retrieveProxy("STATUS_PROXY");

            if (getNumberOfItemsToDelete() == 0) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.no_selection_items), Toast.LENGTH_SHORT)
                        .show();
            } else {
                String popupText = getPopupText(mContext, isEntireAlbumsSelected);
                showDialog(mContext, popupText);
            }
        }
    }

    /*
     * EVENT_DELETE_MEDIA: sent by the delete confirmation dialog
     * EVENT_DELETE_CLOUD_MEDIA: sent by the cloud delete confirmation dialog
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    @Override
    public void update(Observable observable, Object data) {
        Event ev = (Event) data;

        // Created before either branch so handleDeleteMedias can call operateMedias on it.
        mFileUtils = new FileUtil(mContext);

        // The cloud confirmation goes straight to deletion; a plain confirmation may first pass
        // through the cloud warning.
        if (ev.getType() == Event.EVENT_DELETE_CLOUD_MEDIA) {
            handleDeleteMedias((MediaSet) ev.getData());
        } else if (ev.getType() == Event.EVENT_DELETE_MEDIA) {
            if (checkMetaItemExist()) {
                String popupText = mContext.getString(R.string.cloud_album_will_be_deleted);
                showCloudDialog(mContext, popupText);                
            } else {
                handleDeleteMedias((MediaSet) ev.getData());
            }
        }
    }

    /**
     * Returns false in every case; with the cloud feature on it only fetches the selection list.
     */
    private boolean checkMetaItemExist() {

        if (GalleryFeature.mUseCloud) {
            SelectionModeProxy selectionModeProxy = (SelectionModeProxy) GalleryFacade.getInstance((GalleryActivity) mContext)
                    .retrieveProxy("SELECTION_MODE_PROXY");

            selectionModeProxy.getMediaList();
        }

        return false;
    }

    private void showCloudDialog(Context context, String popupText) {
        dismissdialog();
        Event event = Event.Builder.Create().setType(Event.EVENT_DELETE_CLOUD_MEDIA);

        mDeleteDialog = new ConfirmationDialog(context, R.string.cloud_delete, popupText, event);
        mDeleteDialog.addObserver(this);
        mDeleteDialog.showDialog();
    }

    private void showDialog(Context context, String popupText) {
        dismissdialog();
        Event event = Event.Builder.Create().setType(Event.EVENT_DELETE_MEDIA);

        mDeleteDialog = new ConfirmationDialog(context, R.string.delete, popupText, event);
        mDeleteDialog.addObserver(this);
        mDeleteDialog.showDialog();
    }

    private void dismissdialog() {
        if (mDeleteDialog != null) {
            mDeleteDialog.dismissDialog();
        }
    }

    private String getPopupText(Context context, boolean isEntireAlbumsSelected) {

        ViewState currentState = mViewStateProxy.getTopState();

        // Whole-album selection takes precedence; otherwise one item gives "this file" in the
        // detail view and "one item" elsewhere, and e.g. 3 items formats the plural string with 3.
        if (isEntireAlbumsSelected) {
            return context.getString(R.string.all_items_will_be_deleted);
        } else {
            if (getNumberOfItemsToDelete() == 1) {
                if (currentState instanceof DetailViewState) {
                    return context.getString(R.string.this_file_will_be_deleted);
                } else {
                    return context.getString(R.string.one_item_will_be_deleted);
                }
            } else {
                return String.format(context.getString(R.string.n_items_will_be_deleted),
                        getNumberOfItemsToDelete());
            }
        }
    }

    private int getNumberOfItemsToDelete() {
        return mSelectionModeProxy.getNumberOfMarkedAsSelected();
    }

    private void handleDeleteMedias(MediaSet parentMediaSet) {
        final String title = mContext.getString(R.string.delete);
        final DataProxy dataProxy = (DataProxy) GalleryFacade.getInstance((GalleryActivity) mContext)
                .retrieveProxy("DATA_PROXY");

        ViewState viewState = mViewStateProxy.getTopState();
        
        // Progress is skipped only when the SCAM feature is on and the top state is the detail
        // view.
        if (! GalleryFeature.isSCAMEnabled() || !(viewState instanceof DetailViewState)) {
            mProgressDialogHelper = new ProgressDialogHelper(ProgressDialog.STYLE_HORIZONTAL,
                    mSelectionModeProxy.getNumberOfMarkedAsSelected());
            // Passing this as the cancel listener routes cancellation to onCancel.
            mProgressDialogHelper.showProgressDialog(mContext, title, null, true, this);
        }

        OnProgressListener onProgressListener = new OnProgressListener() {

            @Override
            public void onCompleted(boolean success) {
                
                if ( mProgressDialogHelper != null )
                    mProgressDialogHelper.closeProgressDialog();

                // A failure is only logged; the FileUtil is still released and selection mode
                // exited.
                if (!success) {
                    Log.w(TAG, "Delete Albums failed!");
                }
                
                mFileUtils = null;
                
                GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification("EXIT_SELECTION_MODE", 0);
            }

            @Override
            public void onProgress(int result, int size) {
                
            	if ( mProgressDialogHelper != null )
            		mProgressDialogHelper.updateProgress(result, size);
            }

            @Override
            public boolean handleOperation(MediaObject srcMediaObject) {
                // Every item is reported as handled without reading a result from deleteItem.
                dataProxy.deleteItem(srcMediaObject);
            	if(GateConfig.isGateEnabled()) {
            	    Log.i("GATE", "<GATE-M>PICTURE_DELETED: filePath is removed due to security </GATE-M>");
            	}
                return true;
            }
        };

        // The parent set is the one carried in the confirmation event's data.
        mFileUtils.operateMedias(parentMediaSet, onProgressListener);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // An operation in progress is cancelled through FileUtil, and selection mode is exited
        // either way.
        if (mFileUtils != null) {
            mFileUtils.cancelOperation();
        }        
        mFileUtils = null;        
        GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification("EXIT_SELECTION_MODE", 0);
    }
}
