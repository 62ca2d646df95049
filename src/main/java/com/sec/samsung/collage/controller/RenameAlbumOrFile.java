/*
 * Renames the first selected gallery object to a name carried in the notification body, an
 * Object[] of Context and String. An album is renamed by moving its folder on disk; a single file
 * keeps its extension. MediaStore rows are then rewritten so stored paths match the new names. On
 * success the command sends EXIT_SELECTION_MODE. An existing destination, a failed rename or a
 * missing extension shows a toast instead and leaves selection mode on.
 */
package com.sec.samsung.collage.controller;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.IDataProxy;
import com.sec.samsung.collage.model.SelectionModeProxy;
import com.sec.samsung.collage.util.DestAlreadyExistException;
import com.sec.samsung.collage.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.puremvc.java.interfaces.ICommand;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class RenameAlbumOrFile extends SimpleCommand implements ICommand {

    /**
     * The external storage root is read once, when the class loads, and is the target of the
     * media-scan broadcasts below.
     */
    private static final String EXTERNAL_SD_DIRECTORY = Environment.getExternalStorageDirectory().toString();
    private Context mContext;

    @Override
    public void execute(INotification notification) {
        Object[] objects = (Object[]) notification.getBody();
        // The context must be a GalleryActivity, because every facade lookup casts it to one.
        mContext = (Context) objects[0];
        String newName = (String) objects[1];

        try {
            MediaObject media = getCurrentSelectedItem();
            // Any selected object that is not a MediaSet is treated as a MediaItem.
            if (media instanceof MediaSet) {
                renameAlbum((MediaSet) media, newName);
            } else {
                renameFile((MediaItem) media, newName);
            }

            GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                    "EXIT_SELECTION_MODE", 0);
        } catch (DestAlreadyExistException e) {
            handleException(e, R.string.already_exists);
        } catch (IOException e) {// rename fail
            handleException(e, R.string.unable_to_rename);
        } catch (StringIndexOutOfBoundsException e) { // file does not have extension
            handleException(e, R.string.unable_to_rename);
        }
    }

    private MediaObject getCurrentSelectedItem() {
        SelectionModeProxy selectionModeProxy = (SelectionModeProxy) GalleryFacade
                .getInstance((GalleryActivity) mContext).retrieveProxy(
                        "SELECTION_MODE_PROXY");

        // Only the first selected object is used. An empty selection throws
        // IndexOutOfBoundsException, which execute does not catch.
        return selectionModeProxy.getMediaList().get(0);
    }

    private List<MediaItem> getSubItemList(MediaSet mediaSet) {
        String setPath = mediaSet.getPath().toString();
        IDataProxy dataProxy = (IDataProxy) GalleryFacade.getInstance(
                (GalleryActivity) mContext).retrieveProxy("DATA_PROXY");

        return dataProxy.getMediaItemList(setPath);
    }

    private void renameAlbum(MediaSet media, String newAlbumName) throws IOException {
        // A null album or name, or an album with no items, renames nothing, yet execute still
        // sends EXIT_SELECTION_MODE.
        if (media != null && newAlbumName != null) {
            List<MediaItem> itemList = getSubItemList(media);
            if (!itemList.isEmpty()) {
                // The folder comes from the first item's path, for example
                // "/sdcard/DCIM/Trip/a.jpg" gives "/sdcard/DCIM/Trip", and the destination becomes
                // "/sdcard/DCIM/" plus the new name.
                String srcFilePath = itemList.get(0).getFilePath();
                File srcAlbum = null;
                // get src album
                int pos = srcFilePath.lastIndexOf('/');
                if ( pos >= 0) {
                    String srcAlbumPath = srcFilePath.substring(0, pos);
                    srcAlbum = new File(srcAlbumPath);
                }

                if (srcAlbum != null) {
                    String dstAlbumPath = srcAlbum.getParent() + "/" + newAlbumName;
                    File dstAlbum = new File(dstAlbumPath);
                    // An existing destination is refused before any move, and execute shows the
                    // already_exists message.
                    if (dstAlbum.exists()) {
                        throw new DestAlreadyExistException("dst album already exists : " + dstAlbumPath);
                    }

                    // File.renameTo signals failure by returning false rather than throwing, so
                    // the result is turned into an IOException here.
                    boolean isSuccess = srcAlbum.renameTo(dstAlbum);
                    if (!isSuccess) {
                        throw new IOException("renameAlbum() failed");
                    }

                    // The database is updated only after the folder move has succeeded on disk.
                    updateAlbumDB(dstAlbumPath, newAlbumName, media, itemList);
                }
            }
        }
    }

    private void renameFile(MediaItem media, String newFileName) throws IOException {
        String srcFilePath = media.getFilePath();
        // The extension includes its dot, so "/sdcard/DCIM/a.jpg" renamed to "b" becomes
        // "/sdcard/DCIM/b.jpg".
        String dstFilePath = new File(srcFilePath).getParent() + "/" + newFileName + getExtension(srcFilePath);

        // The file is renamed on disk before the database update. An exception thrown here
        // propagates to execute's handlers and skips updateItemDB.
        new FileUtil(mContext).rename(srcFilePath, dstFilePath);
        updateItemDB(dstFilePath, newFileName + getExtension(srcFilePath), media);
    }

    private String getExtension(String srcFilePath) {
        return srcFilePath.substring(srcFilePath.lastIndexOf('.'));
    }

    private void updateAlbumDB(String newFileFullPath, String newFileName,
            MediaSet mediaSet, List<MediaItem> itemList) {

        // One batch against the external Files table first rewrites the folder's own row, then
        // adds one update per item.
        Uri baseUri = MediaStore.Files.getContentUri("external");
        ContentResolver cr = mContext.getContentResolver();

        ContentValues args = new ContentValues();
        args.put(MediaStore.Images.Media.DATA, newFileFullPath);
        args.put(MediaStore.Images.Media.DISPLAY_NAME, newFileName);

        String oldItemPath = itemList.get(0).getFilePath();
        // The old folder path, for example "/sdcard/DCIM/Trip", selects the folder's row by its
        // _data column.
        String parentPath =  oldItemPath.substring(0, oldItemPath.lastIndexOf("/"));
        String[] mSelectionArgs = {parentPath};

        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation operation = ContentProviderOperation.newUpdate(baseUri)
        .withValues(args)
        .withSelection(MediaStore.Files.FileColumns.DATA + " = ?", mSelectionArgs)
        .build();

        operationList.add(operation);

        for (MediaItem item : itemList) {
            String fileOldPath =  item.getFilePath();
            String fileOldName = fileOldPath.substring(fileOldPath.lastIndexOf("/") + 1, fileOldPath.length());
            // Each item keeps its file name under the new folder, for example
            // "/sdcard/DCIM/Trip2/a.jpg".
            String newFilePath = newFileFullPath + "/" + fileOldName;
            operationList.add(getMediaItemProviderOperation(newFilePath, fileOldName, item));
        }

        try {
            // A batch failure is only printed. The scan broadcast below is sent either way.
            cr.applyBatch(baseUri.getAuthority(), operationList);
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        mContext.sendBroadcast( new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + EXTERNAL_SD_DIRECTORY)));
    }

    private ContentProviderOperation getMediaItemProviderOperation(String newFileFullPath, String newFileName, MediaItem mediaItem) {
        ContentValues args = new ContentValues();
        // The title is the name without its extension. A name with no dot makes substring throw
        // StringIndexOutOfBoundsException.
        String fileNameWithNoExtenison = newFileName.substring(0, newFileName.lastIndexOf("."));
        // Both branches put the same three columns, because Video.Media.DATA and MediaColumns.DATA
        // name the same _data column.
        if (mediaItem.getMediaType() == MediaObject.MEDIA_TYPE_IMAGE) {
            args.put(MediaStore.Video.Media.DATA, newFileFullPath);
            args.put(MediaStore.MediaColumns.DISPLAY_NAME, newFileName);
            args.put(MediaStore.MediaColumns.TITLE, fileNameWithNoExtenison);
        } else {
            args.put(MediaStore.MediaColumns.DATA, newFileFullPath);
            args.put(MediaStore.MediaColumns.DISPLAY_NAME, newFileName);
            args.put(MediaStore.MediaColumns.TITLE, fileNameWithNoExtenison);
        }
        // The update targets the item's own content URI with no selection, so it touches only that
        // row.
        return ContentProviderOperation.newUpdate(mediaItem.getContentUri())
                .withValues(args).build();
    }

    private void updateItemDB(String newFileFullPath, String newFileName, MediaItem mediaItem) {
        ContentResolver cr = mContext.getContentResolver();

        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation operation = getMediaItemProviderOperation(newFileFullPath, newFileName, mediaItem);
        operationList.add(operation);

        try {
            // This single-operation batch uses the authority of the item's URI. Only when it fails
            // is a scan of external storage broadcast.
            cr.applyBatch(mediaItem.getContentUri().getAuthority(), operationList);
        } catch (Exception e2) {
            e2.printStackTrace();
            mContext.sendBroadcast( new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + EXTERNAL_SD_DIRECTORY)));
        }
    }

    private void handleException(Exception e, int resId) {
        e.printStackTrace();
        Toast.makeText(mContext, resId, 1000).show();
    }
}
