/*
 * Routes a command notification to one of two actions. One starts an external activity with the
 * content URIs of every item in the current selection. The other opens the detail view state on a
 * single item resolved from a URI. The notification body is an Object array holding a Context,
 * which is cast to GalleryActivity, a CollageCmdType and, for the viewer only, a Uri. Both actions
 * look up proxies from the facade by name and swallow any exception, so a bad cast or a missing
 * proxy does nothing. isCollageAlbumFile is a standalone static check on an item's file path.
 */
package com.sec.samsung.collage.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.data.LocalFaceImage;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.data.Path;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.DataProxy;
import com.sec.samsung.collage.model.SelectionModeProxy;
import com.sec.samsung.collage.view.detailview.DetailViewState;

import java.util.ArrayList;
import java.util.LinkedList;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class StartCollageCmd extends SimpleCommand {
    /**
     * Computed once at class load from the external storage directory; any file path beginning
     * with this text counts as an album file in isCollageAlbumFile.
     */
    public static final String COLLAGE_ALBUM_PATH = Environment.getExternalStorageDirectory().toString() + "/Collage";

    public enum CollageCmdType {
        START_COLLAGE_MAKER, START_COLLAGE_VIEWER;
    }

    @Override
    public void execute(INotification noti) {
        Object[] params = (Object[]) noti.getBody();
        Context context = null;
        CollageCmdType type = null;
        // Index errors and failed casts from here on are caught and end the command silently; a
        // type that matches neither constant does nothing.
        try {
            context = (Context) params[0];
            type = (CollageCmdType) params[1];
            if (type == CollageCmdType.START_COLLAGE_MAKER) {
                startCollageMaker(context);
            } else if (type == CollageCmdType.START_COLLAGE_VIEWER) {
                Uri uri = (Uri) params[2];
                startCollageViewer(context, uri);
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Returns true only for a non-null item whose non-null file path starts with
     * COLLAGE_ALBUM_PATH; a null item or null path gives false.
     */
    public static boolean isCollageAlbumFile(MediaItem item) {

        boolean result = false;

        if (item != null) {
            String path = item.getFilePath();
            if (path != null && path.startsWith(COLLAGE_ALBUM_PATH)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Resolves the URI to an item path through the data proxy and takes that item's default set as
     * the album. It then sends START_STATE with DetailViewState, a bundle and the context, so the
     * detail view opens at position zero with KEY_VIEW_COLLAGE set.
     */
    private void startCollageViewer(Context context, Uri uri) {

        try {
            GalleryActivity activity = (GalleryActivity) context;
            DataProxy dataProxy = (DataProxy) GalleryFacade.getInstance(activity).retrieveProxy(
                    "DATA_PROXY");
            Path itemPath = dataProxy.findPathByUri(uri);
            Path albumPath = dataProxy.getDefaultSetOf(itemPath);
            MediaItem item = (MediaItem) activity.getDataManager().getMediaObject(itemPath);

            if (item != null) {
                Bundle bundle = new Bundle();
                try {
                    if (item instanceof LocalFaceImage) {
                        // For a face image, the bundle carries the path of its underlying local
                        // image rather than the face item's own path.
                        String path = ((LocalFaceImage) item).getLocalImage().getPath().toString();
                        bundle.putString("KEY_MEDIA_ITEM_PATH", path);
                    } else {
                        bundle.putString("KEY_MEDIA_ITEM_PATH", item.getPath().toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null albumPath throws here and ends in the outer catch, so no state is
                // started.
                bundle.putString("KEY_MEDIA_SET_PATH", albumPath.toString());
                bundle.putInt("KEY_MEDIA_SET_POSITION", 0);
                bundle.putInt("KEY_ITEM_POSITION", 0);
                bundle.putLong("KEY_GROUP_INDEX", 0);
                bundle.putBoolean("KEY_VIEW_COLLAGE", true);
                Object[] body = new Object[] {
                        DetailViewState.class, bundle, context
                };
                GalleryFacade.getInstance(activity).sendNotification("START_STATE",
                        body);
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Collects the content URI of each selected object, casting each one to MediaItem, and starts
     * the activity for the intent action. A non-item in the selection, or no activity that handles
     * the action, ends the method through the catch with nothing started.
     */
    private void startCollageMaker(Context context) {
        try {
            GalleryActivity activity = (GalleryActivity) context;
            SelectionModeProxy selectionModeProxy = (SelectionModeProxy) GalleryFacade
                    .getInstance(activity).retrieveProxy("SELECTION_MODE_PROXY");
            LinkedList<MediaObject> mediaList = selectionModeProxy.getMediaList();
            ArrayList<Uri> selectedItemList = new ArrayList<Uri>();
            for (int i = 0; i < mediaList.size(); i++) {
                MediaItem media = (MediaItem) mediaList.get(i);
                selectedItemList.add(media.getContentUri());
            }
            Intent makeCollageIntent = new Intent("com.sec.android.mimage.photoretouching.multigrid");
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("selectedItems", selectedItemList);
            makeCollageIntent.putExtras(bundle);
            // The count is sent beside the list, so three selected items give three URIs under
            // selectedItems and selectedCount 3; an empty selection still starts the activity with
            // 0.
            makeCollageIntent.putExtra("selectedCount", selectedItemList.size());
            context.startActivity(makeCollageIntent);
        } catch (Exception e) {
            return;
        }

    }

}
