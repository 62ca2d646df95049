/*
 * Copies or moves the current selection into an album the user picks, or for a drag-move straight
 * into a given path. The show path of execute creates the FileUtil and either opens an
 * AlbumChoiceDialog, observed by this command, or starts the move at once. update turns the chosen
 * album into handleFilesOperation, which checks the selection's flags and, for a single file,
 * offers rename or overwrite on a name clash. handleMultipleFileOperation then shows progress and
 * runs FileUtil.operateMedias with a listener that checks free space and calls DataProxy copy or
 * move per item. mFileUtils, mProgressDialog and mOperationTask are shared across these callbacks,
 * so execute must run with show=true before update.
 */
package com.sec.samsung.collage.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.StatFs;
import android.widget.Toast;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.android.gallery3d.data.OnProgressListener;
import com.sec.samsung.collage.core.Event;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.DataProxy;
import com.sec.samsung.collage.model.SelectionModeProxy;
import com.sec.samsung.collage.util.FileUtil;
import com.sec.samsung.collage.util.MediaOperations;
import com.sec.samsung.collage.view.common.AlbumChoiceDialog;
import com.sec.samsung.collage.view.common.CustomProgressDialog;
import com.sec.samsung.collage.view.common.RenameDialog;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.puremvc.java.interfaces.ICommand;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

/**
 * Observer receives the album dialog's events, and OnCancelListener lets cancelling the progress
 * dialog stop the running file operation.
 */
public class ShowCopyMoveDialogCmd extends SimpleCommand implements ICommand, Observer, DialogInterface.OnCancelListener{

    /**
     * Operation codes arrive in params[3] of the notification body; OP_DRAG_MOVE skips the album
     * chooser and is carried out as OP_MOVE.
     */
    public static final int OP_COPY = 0;
    public static final int OP_MOVE = 1;
    public static final int OP_DRAG_MOVE = 2;
    
    /**
     * Listener given to FileUtil for the current operation; onCompleted clears it.
     */
    OnProgressListener mOnProgressListener;
    
    /**
     * Task returned by operateMedias; onCompleted checks whether it was cancelled to decide
     * whether to show a result toast.
     */
    private MediaOperations mOperationTask = null;
    
    /**
     * Set only on the show path of execute; cleared by onCompleted, onCancel and the new-album
     * event. The listener's handleOperation and the operateMedias call dereference it.
     */
    private FileUtil mFileUtils;
    
    private AlbumChoiceDialog mAlbumListDialog;

    private Context mContext;
    
    private CustomProgressDialog mProgressDialog;
    /**
     * Controller to control the copy/move process to a selected album
     */
    @Override
    public void execute(INotification arg0) {
        // Body layout is [Context, MediaSet[], Boolean show, Integer operation id]; a wrong type
        // or missing element throws here.
        Object[] params = (Object[]) arg0.getBody();
        mContext = (Context) params[0];
        MediaSet[] mediaSetArray = (MediaSet[]) params[1];
        boolean show = (Boolean) params[2];
        int operationId = (Integer) params[3]; 
        
        if (!show) {
            dismissAlbumListDialog();
        } else {
            mFileUtils = new FileUtil(mContext);
            if (operationId == OP_DRAG_MOVE)
            {
                MediaSet srcMediaSet = mediaSetArray[0];
                // For a drag-move the first set's own file system path is the destination, so the
                // array must hold at least one set.
                handleFilesOperation(srcMediaSet.getPathOnFileSystem(), OP_MOVE);
            }
            else
            {
                showAlbumListDialog(mContext, mediaSetArray, operationId);
            }         
        }
    }

    /**
     * Notifier function called by the AlbumChoiceDialog
     */
    @Override
    public void update(Observable observable, Object data) {
        // The event type was fixed in showAlbumListDialog, and its data is the destination
        // MediaSet.
        Event ev = (Event) data;

        if (ev.getType() == Event.EVENT_MOVE_FILES) {
            MediaSet destMediaSet = (MediaSet) ev.getData();
            String dstAlbumPath = destMediaSet.getPathOnFileSystem();

            handleFilesOperation(dstAlbumPath, OP_MOVE);
            
        } else if (ev.getType() == Event.EVENT_COPY_FILES) {
            MediaSet destMediaSet = (MediaSet) ev.getData();
            String dstAlbumPath = destMediaSet.getPathOnFileSystem();

            handleFilesOperation(dstAlbumPath, OP_COPY);
        } else if (ev.getType() == Event.EVENT_SHOW_NEW_ALBUM_NAME_EDIT_DIALOG) {
            // Hands off to the new-album dialog with body [context, true, the event's int data].
            mFileUtils =null;
            Object[] params = { mContext, true, ev.getIntData()};
            GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification("SHOW_NEW_ALBUM_DIALOG", params);
        }
    }

    private void handleFilesOperation(String dstAlbumPath, int operationId) {
        SelectionModeProxy selectionModeProxy = (SelectionModeProxy) GalleryFacade.getInstance((GalleryActivity) mContext)
                .retrieveProxy("SELECTION_MODE_PROXY");       

        // Rejected when any selected item lacks copy or move support, or the destination path is
        // empty; only a toast is shown and nothing runs.
        if (!isInCopyOrMove(selectionModeProxy) || dstAlbumPath.length() == 0) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.unsupported_file), Toast.LENGTH_SHORT).show();
            return;
        }

        // Only a single marked item gets the name-clash check; a larger count goes straight to the
        // bulk operation with no new file name.
        final int count = selectionModeProxy.getNumberOfMarkedAsSelected();
        if (count == 1) {
            handleSingleFileOperation(selectionModeProxy, dstAlbumPath, operationId);
        } else {
            handleMultipleFileOperation(dstAlbumPath, operationId, count, null);
        }
    }

    /**
     * A file name without a '.' is offered whole, and nothing is appended to the chosen name. For
     * example, "IMG_1.jpg" is offered as "IMG_1", and ".jpg" is appended back to whatever name is
     * chosen.
     */
    private void showRenameDialog(final File dstFile, final int operationId) {
        String name = dstFile.getName();
        final int dot = name.lastIndexOf('.');
        final String extention = dot < 0 ? "" : name.substring(dot);
        name = dot < 0 ? name : name.substring(0, dot);

        RenameDialog renameDialog = new RenameDialog(mContext);
        renameDialog.setCurrentName(name);
        renameDialog.setCurrentFilePath(dstFile.getAbsolutePath());
        renameDialog.showMediaRenameDialog();
        // The dialog's event data is taken as the new base name, to which the saved extension is
        // appended.
        renameDialog.addObserver(new Observer() {

            @Override
            public void update(Observable observable, Object data) {
                Event event = (Event) data;
                String newName = (String) event.getData();
                newName += extention;
                // Reruns as a one-item operation into the destination folder, so the renamed file
                // name is applied.
                handleMultipleFileOperation(dstFile.getParent(), operationId, 1, newName);
            }
        });
    }

    private void handleSingleFileOperation(SelectionModeProxy selectionModeProxy,
            final String dstAlbumPath, final int operationId) {
        boolean showConfirmDialog = false;
        
        // Only the first selected object is examined; a null or non-MediaItem object falls through
        // to the plain operation below.
        MediaObject media = selectionModeProxy.get(0);
        if (media != null && media instanceof MediaItem)
        {
            final MediaItem item = (MediaItem) media;
            final File dstFolder = new File(dstAlbumPath);
            final File srcFile = new File(item.getFilePath());
            final File dstFile = new File(dstFolder, srcFile.getName());
            // A clash is raised only when the destination folder differs from the source's parent;
            // e.g. copying /a/IMG_1.jpg to /b while /b/IMG_1.jpg exists shows the dialog, while
            // copying into /a does not.
            if (!dstFolder.equals(srcFile.getParentFile()) && dstFile.exists())
            {
                showConfirmDialog = true;               
                String title = mContext.getString(
                        operationId == OP_MOVE ? R.string.move_exist : R.string.copy_exist, dstFile.getName());
                // Rename opens the rename dialog, Overwrite runs with the clashing name, and
                // Cancel has no listener, so nothing runs.
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setTitle(operationId == OP_MOVE ? R.string.move : R.string.copy)
                        .setMessage(title)
                        .setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {   
                            	showRenameDialog(dstFile, operationId);
                            }
                        })
                        .setNeutralButton(R.string.overwrite, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            	handleMultipleFileOperation(dstAlbumPath, operationId, 1, dstFile.getName());
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
                dialog.show();
            }
        }        
        // When the clash dialog was shown, the operation waits for its buttons instead of starting
        // here.
        if (!showConfirmDialog) {
            handleMultipleFileOperation(dstAlbumPath, operationId, 1, null);
        }
    }

    private void handleMultipleFileOperation(final String dstAlbumPath, final int operationId,
            final int count, final String newFileName) {
        // A fresh progress dialog each run, sized by count; passing this as the cancel listener
        // routes cancellation to onCancel.
        mProgressDialog = new CustomProgressDialog(mContext);
        mProgressDialog.setTotalCount(count);
        final DataProxy dataProxy = (DataProxy) GalleryFacade.getInstance((GalleryActivity) mContext)
                .retrieveProxy("DATA_PROXY");
     
        if (operationId == OP_MOVE)
        {
            mProgressDialog.showProgressDialog(mContext.getString(R.string.moving), null, true, this);
        }
        else
        {
            mProgressDialog.showProgressDialog(mContext.getString(R.string.copy), null, true, this);
        }

        // The callbacks read the command's fields when they are called, so they see the FileUtil
        // and dialog current at that time.
        mOnProgressListener = new OnProgressListener() {
            private String mErrorReason = null;
            private HashMap<Integer, Long> mMediaSize = null;
            
            @Override
            public void onCompleted(boolean success) {
                
                // Closing the dialog, releasing shared state and leaving selection mode happen
                // before the toast decision, whatever the outcome.
                mProgressDialog.closeCustomProgressDialog();                
                mMediaSize = null;
                mFileUtils = null;
                mOnProgressListener = null;
                GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification("EXIT_SELECTION_MODE", 0);
                // A cancelled task ends with no toast.
                if (mOperationTask != null && mOperationTask.isCancelled())
                {
                    mOperationTask = null;                 
                }
                else
                {
                    mOperationTask = null;  
                    
                    /* DEFAULT : completed string.     { string = <copy_completed>, <move_completed> }
                     *
                     *           If an error occurred, the string is replaced by an error string.
                     *
                     *           3 kinds of error string; the first two are joined by ". " (except for Japanese)
                     *             1. unable_to_move & error_file_already_exists     { string = <unable_to_move>. <error_file_already_exists> } 
                     *             2. unable_to_copy & error_file_already_exists     { string = <unable_to_copy>. <error_file_already_exists> } 
                     *             3. mErrorReason                                         { string = <mErrorReason> }
                     */
                    
                    if (!success) {
                        String errorString = "";
                        if (operationId == OP_MOVE) {                        
                            errorString = mContext.getResources().getString(R.string.unable_to_move);    
                        } else if (operationId == OP_COPY) {                      
                            errorString = mContext.getResources().getString(R.string.unable_to_copy);
                        }                        
                             
                        // The ". " separator is dropped only when the default language is
                        // Japanese; e.g. in English the toast reads "<unable_to_move>.
                        // <error_file_already_exists>".
                        String locale = java.util.Locale.getDefault().getLanguage();
                        if (!locale.equals(java.util.Locale.JAPAN.getLanguage())) {
                            errorString += ". ";                        
                        }
                        
                        errorString += mContext.getResources().getString(R.string.error_file_already_exists);                                       
                        Toast.makeText(mContext, errorString, Toast.LENGTH_SHORT).show();
                    } else {
                        String string;
                        // A low-storage reason recorded by handleOperation overrides the
                        // completion text, because skipped items still report success.
                        if (mErrorReason != null) {
                            string = mErrorReason;
                        } else if (operationId == OP_MOVE) {
                            string = mContext.getString(R.string.move_completed);
                        } else {
                            string = mContext.getString(R.string.copy_completed);
                        }
                        Toast.makeText(mContext, string, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgress(int result, int size) {
                // A size of -1 asks the dialog to update its total along with the progress.
                boolean updateTotal = size == -1;

                mProgressDialog.increaseProgress(result, updateTotal);
            }

            @Override
            public boolean handleOperation(MediaObject srcMediaObject) {
                // The size map is fetched on the first item only and also supplies the total size
                // for the dialog.
                if (mMediaSize == null) {
                    mMediaSize = mFileUtils.getSelectedMediaSize();
                    mProgressDialog.setTotalSize(mMediaSize.get(FileUtil.TOTAL_FILE_SIZE_KEY));
                }
                
                try {
                    // Sizes are keyed by the hash code of the item's content URI; a missing key
                    // unboxes null and lands in the catch below, which returns false.
                    long fileSize = mMediaSize.get(srcMediaObject.getContentUri().hashCode());
                    StatFs stat = new StatFs(dstAlbumPath);
                    // The cast to long before multiplying keeps large volumes from overflowing
                    // int; e.g. 1,000,000 free blocks of 4096 bytes is 4,096,000,000, past the int
                    // range.
                    long availableSpace = (long) stat.getFreeBlocks() * stat.getBlockSize();                    
                    // An item larger than the free space is skipped but reported as handled, and
                    // the recorded reason becomes the final toast.
                    if (fileSize > availableSpace) {
                        mErrorReason = mContext.getString(R.string.notice_low_storage);
                        return true;
                    } else if (operationId == OP_COPY) {
                        // The new name applies only to a one-item run; bulk runs keep the source
                        // names.
                        return dataProxy.copyItem(srcMediaObject, dstAlbumPath, (count == 1 ? newFileName : null));
                    } else {
                        return dataProxy.moveItem(srcMediaObject, dstAlbumPath, (count == 1 ? newFileName : null));
                    }
                }catch (NullPointerException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        };

        // The task is kept so onCompleted can tell a cancelled run from a finished one.
        mOperationTask = mFileUtils.operateMedias(null, mOnProgressListener);
    }

    private void showAlbumListDialog(Context context, MediaSet[] mediaSetArray, int operationId) {
        Event event;
        int title;
        // Any operation id other than OP_MOVE gets the copy event and title, so update receives
        // only move or copy events from this dialog.
        if (operationId == OP_MOVE)
        {
            event = Event.Builder.Create().setType(Event.EVENT_MOVE_FILES);
            title = R.string.move_to;
        }
        else
        {
            event = Event.Builder.Create().setType(Event.EVENT_COPY_FILES);
            title = R.string.copy_to;
        }
        mAlbumListDialog = new AlbumChoiceDialog(context, mediaSetArray, event);
        mAlbumListDialog.setTitle(title);
        // Registering this command is what routes the album choice into update.
        mAlbumListDialog.addObserver(this);
        mAlbumListDialog.showDialog();
    }

    private void dismissAlbumListDialog() {
        if (mAlbumListDialog != null) {
            mAlbumListDialog.dismissDialog();
        }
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

    private boolean isInCopyOrMove(SelectionModeProxy selectionModeProxy) {
        boolean isSupported = true;

        LinkedList<MediaObject> mediaList = selectionModeProxy.getMediaList();
        // every selected item must support both of these operation flags
        for (MediaObject media : mediaList) {
            // Null entries are skipped, and an empty selection counts as supported.
            if (media != null
                    && ((media.getSupportedOperations() & MediaObject.SUPPORT_COPY) == 0L || (media
                            .getSupportedOperations() & MediaObject.SUPPORT_MOVE) == 0L)) {
                isSupported = false;
                break;
            }
        }

        return isSupported;
    }
}
