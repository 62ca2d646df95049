/*
 * Runs hide, unhide or delete on the media marked in selection mode. It is driven by a
 * notification whose body is an Object array holding a context and three flags. Hide and unhide
 * start a HiddenOperations task at once. Delete first shows a ConfirmationDialog and starts the
 * task only when that dialog sends EVENT_DELETE_MEDIA back through update. The task calls an
 * OnHiddenListener that performs the per-object action; when the task completes, the listener
 * closes the progress dialog, posts an exit-selection-mode message to a main-looper Handler and
 * shows a result toast. The running task and the dialogs are kept in fields so a later call can
 * cancel or dismiss them.
 */
package com.sec.samsung.collage.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.samsung.collage.core.Event;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.SelectionModeProxy;
import com.sec.samsung.collage.model.StatusProxy;
import com.sec.samsung.collage.util.HiddenOperations;
import com.sec.samsung.collage.view.common.ConfirmationDialog;
import com.sec.samsung.collage.view.utils.MenuHelper;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.puremvc.java.interfaces.ICommand;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

/**
 * Observes the delete confirmation dialog for its event and reacts to dialog cancellation. Every
 * context it receives is cast to GalleryActivity, so callers must pass one.
 */
public class HideAlbumsCmd extends SimpleCommand implements ICommand, Observer,
        DialogInterface.OnCancelListener {

    private Context mContext;
    private StatusProxy mStatusProxy;
    private SelectionModeProxy mSelectionModeProxy;
    private final static int MSG_EXIT_SELECTION_MODE = 0;
    /**
     * Task of the latest operation; handleOperation cancels the previous one before replacing it.
     */
    private HiddenOperations mOperateHideAsyncTask;
    private HiddenOperations.OnHiddenListener mOnHiddenListener;

    /**
     * Shared progress dialog. It is created only when null, so back-to-back operations reuse one
     * dialog, and dismissDialog resets it to null.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Kept so that a new delete request can first dismiss a confirmation left open by an earlier
     * one.
     */
    private ConfirmationDialog mDeleteDialog;

    /**
     * Bound to the main looper so the exit-selection notification is sent on the main thread,
     * whatever thread posts the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_EXIT_SELECTION_MODE:
                    GalleryFacade.getInstance((GalleryActivity) mContext)
                            .sendNotification("EXIT_SELECTION_MODE", 0);
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    public void execute(INotification notification) {
        // Body layout: [0] context, [1] hide, [2] show, [3] delete. The flags are tested in that
        // order and only the first true one acts; for example, hide=true with delete=true runs
        // only the hide.
        Object params[] = (Object[]) notification.getBody();
        mContext = (Context) params[0];
        boolean hide = (Boolean) params[1];
        boolean show = (Boolean) params[2];
        boolean delete = (Boolean) params[3];
        mStatusProxy = (StatusProxy) GalleryFacade.getInstance((GalleryActivity) mContext)
                .retrieveProxy("STATUS_PROXY");
        mSelectionModeProxy = (SelectionModeProxy) GalleryFacade.getInstance((GalleryActivity) mContext)
                .retrieveProxy("SELECTION_MODE_PROXY");

        // operation ids: 0 = hide, 1 = unhide, 2 = delete
        if (hide) {
            handleOperation(0);
        } else if (show) {
            handleOperation(1);
        } else if (delete) {
            dismissDeleteDialog();
            // With nothing marked, selection mode is left and a toast explains why, instead of
            // showing a confirmation for zero items.
            if (getNumberOfItemsToDelete() == 0) {                
                mHandler.sendEmptyMessageAtTime(MSG_EXIT_SELECTION_MODE, 100);
                Toast.makeText(
                        mContext, 
                        mContext.getResources().getString(R.string.no_selection_items),
                        Toast.LENGTH_SHORT).show();
               
            } else {
                String popupText = getPopupText(mContext);
                showDeleteDialog(mContext, popupText);
            }
        }
    }

    /**
     * Starts the task for operationId (0 hide, 1 unhide, 2 delete). The listener captures
     * operationId, so the per-object action and the final toast always follow the same id.
     */
    private void handleOperation(final int operationId) {
        if (mProgressDialog == null) {
            mProgressDialog = showProgressDialog();
        } 
        mOnHiddenListener = new HiddenOperations.OnHiddenListener() {
            @Override
            public void onCompleted(int failedTimes) {
                dismissDialog();
                mHandler.sendEmptyMessageAtTime(MSG_EXIT_SELECTION_MODE, 100);
                showToast(operationId, failedTimes);
            }

            @Override
            public boolean handleOperation(MediaObject mediaObject) {
                boolean success = false;
                if (operationId == 0) {
                    success = mediaObject.hide(null);
                } else if (operationId == 1) {
                    success = mediaObject.show();
                } else if (operationId == 2) {
                    // delete() gives no result here, so every delete is reported to the task as a
                    // success.
                    mediaObject.delete();
                    success = true;
                }
                return success;
            }
        };
        
        // Cancels a task left from an earlier call so two tasks from this command do not run side
        // by side.
        if (mOperateHideAsyncTask != null) {
            mOperateHideAsyncTask.cancel(true);
        }

        // Set before the task starts so the next resume reloads the changed data.
        mStatusProxy.setReloadRequiredOnResume(true);
        mOperateHideAsyncTask = new HiddenOperations(operationId, mOnHiddenListener, mContext);
        mOperateHideAsyncTask.execute();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Called by the observed confirmation dialog; only EVENT_DELETE_MEDIA starts the delete.
        Event ev = (Event) data;
        if (ev.getType() == Event.EVENT_DELETE_MEDIA) {
            handleOperation(2);
        }
    }

    /**
     * Chooses the confirmation text from the marked count and the kinds of objects in the list.
     * One marked object uses the album or item wording, based on the first list entry. Several use
     * the album wording only when no entry is a MediaItem. For example, 3 albums give
     * multiple_albums_will_be_deleted with 3, while 2 albums and 1 item give
     * n_items_will_be_deleted with 3.
     */
    private String getPopupText(Context context) {
        List<MediaObject> list = mSelectionModeProxy.getMediaList();

        if (getNumberOfItemsToDelete() == 1) {
            /* the checked file is only one */
            if (list.get(0) instanceof MediaSet) {
                return context.getString(R.string.one_album_will_be_deleted);
            } else {
                return context.getString(R.string.one_item_will_be_deleted);
            }
        } else {

            boolean albumOnly = true;
            for (MediaObject mediaObject : list) {
                if (mediaObject instanceof MediaItem) {
                    albumOnly = false;
                    break;
                }
            }

            if (albumOnly) {
                return String.format(
                        context.getString(R.string.multiple_albums_will_be_deleted),
                        getNumberOfItemsToDelete());
            } else {
                return String.format(
                        context.getString(R.string.n_items_will_be_deleted),
                        getNumberOfItemsToDelete());
            }

        }
    }

    /**
     * The count is the proxy's marked-selection count, not the size of its media list.
     */
    private int getNumberOfItemsToDelete() {
        return mSelectionModeProxy.getNumberOfMarkedAsSelected();
    }

    /**
     * Not cancelable, so the user cannot close it with back while the task is running.
     */
    private ProgressDialog showProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(mContext.getString(R.string.processing));
        MenuHelper.hideStatusIcon(progressDialog);
        progressDialog.show();
        return progressDialog;
    }
    
    /**
     * Nulling the field makes the next handleOperation build a fresh dialog.
     */
    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    /**
     * The dialog is built with an EVENT_DELETE_MEDIA event and this command as its observer, so
     * update receives that event from it.
     */
    private void showDeleteDialog(Context context, String popupText) {
        Event event = Event.Builder
                .Create().setType(Event.EVENT_DELETE_MEDIA);
        mDeleteDialog = new ConfirmationDialog(context,
                R.string.delete, popupText, event);
        mDeleteDialog.addObserver(this);
        mDeleteDialog.showDialog();

    }
    
    private void dismissDeleteDialog() {
        if (mDeleteDialog != null) {
            mDeleteDialog.dismissDialog();
        }
    }

    /**
     * Chooses the toast from the operation and the failure count. For hide and unhide, 0 failures
     * give the success text, 1 gives the single-item failure text, and more give a text formatted
     * with the count; for example, 4 failed hides give hide_items_failed with 4. Delete shows one
     * failure text for any count above 0.
     */
    private void showToast(int operationId, int failedTimes) {
        String msg;
        if (operationId == 0) {
            if (failedTimes == 1) {
                msg = mContext.getResources().getString(
                        R.string.hide_item_failed);
                Toast.makeText(
                        mContext, 
                        msg,
                        Toast.LENGTH_SHORT).show();
            } else if (failedTimes > 1) {
                msg = String.format(
                        mContext.getResources().getString(
                                R.string.hide_items_failed),
                        failedTimes);
                Toast.makeText(
                        mContext, 
                        msg,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(
                        mContext, 
                        mContext.getResources().getString(R.string.hide_item_success),
                        Toast.LENGTH_SHORT).show();
            }

        } else if (operationId == 1) {
            if (failedTimes == 1) {
                msg = mContext.getResources().getString(
                        R.string.unhide_item_failed);
                Toast.makeText(
                        mContext, 
                        msg,
                        Toast.LENGTH_SHORT).show();
            } else if (failedTimes > 1) {
                msg = String.format(
                        mContext.getResources().getString(
                                R.string.unhide_items_failed),
                        failedTimes);
                Toast.makeText(
                        mContext,
                        msg,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(
                        mContext, 
                        mContext.getResources().getString(R.string.unhide_item_success),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (operationId == 2) {
            if (failedTimes > 0) {
                msg = mContext.getResources().getString(R.string.delete_item_failed);
                Toast.makeText(
                        mContext, 
                        msg,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(
                        mContext, 
                        mContext.getString(R.string.deleted),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Cancels the running task, if there is one, and leaves selection mode.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (mOperateHideAsyncTask != null) {
            mOperateHideAsyncTask.cancel(true);
        }
        mHandler.sendEmptyMessageAtTime(MSG_EXIT_SELECTION_MODE, 100);
    }
}
