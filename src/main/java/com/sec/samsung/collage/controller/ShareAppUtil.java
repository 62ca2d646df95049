/*
 * Builds share data for the current gallery selection. It reads the selected media objects from
 * the selection proxy and turns them into content URIs, folding their media types into one mime
 * type, then packs the URIs into a send intent. It also builds a list of activity class names to
 * drop from a resolved share list, using the top view state, a feature flag, a package lookup and
 * per-selection flags. The mime type is state shared between calls: getUriList sets it, and
 * createIntentForShare and getMimeType read it, so getUriList has to run first or the intent falls
 * back to the generic default type. The three proxies are fetched once from the facade in the
 * constructor.
 */
package com.sec.samsung.collage.controller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.DataProxy;
import com.sec.samsung.collage.model.SelectionModeProxy;
import com.sec.samsung.collage.model.ViewStateProxy;
import com.sec.samsung.collage.view.ViewState;
import com.sec.samsung.collage.view.detailview.DetailViewState;

import java.util.ArrayList;
import java.util.List;

public class ShareAppUtil {
    /**
     * Mime type derived by the last completed getUriListFromMedias call; null until then, and
     * replaced by the default type when an intent is built first.
     */
    private String mMimeType = null;
    private Context mContext = null;

    /**
     * Type mask used by getUriListFromHiddenMedias. Unlike the local mask in getUriListFromMedias,
     * it lives on the instance, so bits from earlier calls stay in it, and no method in this class
     * clears it.
     */
    private int mTypeBits;

    /**
     * These flags are reset to false by checkSNSImage_PicasaImage at the start of each filter
     * build, and addShareFilter picks its block of activity names from them.
     */
    private boolean mSelectedItemSNSImage = false;
    private boolean mSelectedItemPicasaImage = false;
    private boolean mSelectedItemCloudImage = false;
    private boolean mItemHiddenImage = false;

    boolean mDisplaySamsungShare = false;

    /**
     * Starts false and is exposed through existImageNotCached.
     */
    boolean isImageNotCached = false;

    private DataProxy mDataProxy;
    private SelectionModeProxy mSelectionModeProxy;
    private ViewStateProxy mViewStateProxy;

    /**
     * Generic type written into mMimeType by createIntentForShare when no type has been derived
     * yet.
     */
    final static String APP_DEFALUT_MIME_TYPE = "application/octet-stream";
    public final static String ACTIVITYINFO_NAME_MEMO = "com.samsung.android.app.memo.Main";
    final static String ACTIVITYINFO_NAME_YOUTUBE = "com.google.android.youtube.UploadIntentHandlingActivity";
    final static String ACTIVITIINFO_NAME_FACEBOOK = "com.facebook.katana.activity.composer.ImplicitShareIntentHandler";

    /**
     * The context is cast to GalleryActivity to reach the facade, so any other Context type throws
     * ClassCastException here; each proxy is looked up by its string key.
     */
    ShareAppUtil(Context context) {
        mContext = context;
        mDataProxy = (DataProxy) GalleryFacade.getInstance((GalleryActivity) mContext).retrieveProxy("DATA_PROXY");
        mSelectionModeProxy = (SelectionModeProxy) (GalleryFacade.getInstance((GalleryActivity) mContext)
                .retrieveProxy("SELECTION_MODE_PROXY"));
        mViewStateProxy = (ViewStateProxy) GalleryFacade.getInstance((GalleryActivity) mContext).retrieveProxy(
                "VIEW_STATE_PROXY");
    }

    /**
     * Exactly one URI gives ACTION_SEND with that single URI as EXTRA_STREAM; any other count,
     * including zero, gives ACTION_SEND_MULTIPLE with the whole list. For example, 3 URIs go out
     * as one parcelable list.
     */
    Intent createIntentForShare(ArrayList<Uri> uriList) {
        Intent intent = new Intent();

        if (uriList.size() != 1) {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
            intent.setAction(Intent.ACTION_SEND);
        }

        // The default is stored back into the field, so a later getMimeType returns it as well.
        if (mMimeType == null) {
            mMimeType = APP_DEFALUT_MIME_TYPE;
        }

        intent.setType(mMimeType);
        intent.putExtra("exit_on_sent", true);
        // Lets the receiving app open the content URIs it is handed.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
    
    /**
     * Converts the live selection each time it is called, and as a side effect updates mMimeType
     * for getMimeType and createIntentForShare.
     */
    ArrayList<Uri> getUriList() {
        List<MediaObject> selectedItemList = mSelectionModeProxy.getMediaList();
        return getUriList(selectedItemList);
    }

    String getMimeType() {
        return mMimeType;
    }

    private ArrayList<Uri> getUriList(List<MediaObject> selectedItemList) {
        mViewStateProxy.getTopState();
        return getUriListFromMedias(selectedItemList);
    }

    /**
     * Adds each item's URI, then ORs its media type bits into one mask, so a mixed selection
     * yields the mime type for the combined mask. Elements that are not MediaItem are skipped and
     * contribute neither a URI nor type bits. A null list throws inside the try, and an empty list
     * is returned.
     */
    private ArrayList<Uri> getUriListFromMedias(List<MediaObject> mediaItemList) {
        Uri uri;
        ArrayList<Uri> uriList = new ArrayList<Uri>();
        int type = 0;
        try {
            for (MediaObject mediaItem : mediaItemList) {
                if (!(mediaItem instanceof MediaItem)) {
                    continue;
                }
                uri = mediaItem.getContentUri();
                uriList.add(uri);
                type |= ((MediaItem) mediaItem).getMediaType();
            }
            // Runs even for an empty list, so the type then comes from a mask of 0. When an
            // exception aborts the loop, this line is skipped, the previous mime type stays, and
            // the URIs gathered so far are returned.
            mMimeType = Utils.getMimeType(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uriList;
    }

    /**
     * Expands album selections into item URIs, guarded by a size limit and synchronized on the
     * input list for both passes.
     */
    private ArrayList<Uri> getUriListFromAlbums(List<MediaObject> mediaSetList) {
        int count = 0;

        ArrayList<Uri> uriList = new ArrayList<Uri>();
        if (mediaSetList != null && !mediaSetList.isEmpty()) {
            synchronized (mediaSetList) {
                for (MediaObject mediaSet : mediaSetList) {
                    if (mediaSet instanceof MediaSet) {
                        count += ((MediaSet) mediaSet).getMediaItemCount();
                        // The running total is checked after each set. For example, albums of 300
                        // and 250 items reach 550 on the second set, and the empty list is
                        // returned before any URI is added.
                        if (count > 500) {
                            return uriList;
                        }
                    }
                }

                for (MediaObject mediaSet : mediaSetList) {

                    if (mediaSet != null && mediaSet.getPath() != null) {
                        if (mediaSet instanceof MediaSet) {
                            // Each set's items are loaded through the data proxy by path string;
                            // every conversion overwrites mMimeType, so the stored type reflects
                            // the last list converted.
                            List<MediaObject> mediaItemList = mDataProxy.getMediaItemList(mediaSet.getPath().toString());
                            uriList.addAll(getUriListFromMedias(mediaItemList));
                        } else {
                            // A non-set element causes the whole input list to be converted, and
                            // in that conversion only MediaItem elements yield URIs.
                            uriList.addAll(getUriListFromMedias(mediaSetList));
                        }

                    }
                }
            }
        }
        return uriList;
    }

    @SuppressWarnings("unused")
    private ArrayList<Uri> getUriListFromHiddenMedias(List<MediaObject> mediaSetList) {
        ArrayList<Uri> uriList = new ArrayList<Uri>();
        if (mediaSetList != null && !mediaSetList.isEmpty()) {
            for (int i = 0; i < mediaSetList.size(); i++) {
                MediaObject mediaSet = mediaSetList.get(i);

                if (mediaSet != null) {
                    if (mediaSet instanceof MediaSet) {
                        if (mediaSet.getPath() != null) {
                            List<MediaObject> mediaItemList = mDataProxy.getMediaItemList(mediaSet.getPath().toString());
                            uriList.addAll(getUriListFromMedias(mediaItemList));
                        }
                    } else if (mediaSet instanceof MediaItem) {
                        uriList.add(mediaSet.getContentUri());
                        mTypeBits |= ((MediaItem) mediaSet).getMediaType();
                        mMimeType = Utils.getMimeType(mTypeBits);
                    }
                }
            }
        }
        return uriList;
    }

    /**
     * @return list of filtered activities displayed for share_via()
     */
    private ArrayList<String> createFilterList() {
        ArrayList<String> shareFilterList = new ArrayList<String>();
        ViewState currentState = mViewStateProxy.getTopState();

        // The email and Gmail compose activities are filtered only when the feature flag is set
        // and the top view state is the detail view.
        if (GalleryFeature.mDisableMenuShareViaMsg && currentState instanceof DetailViewState) {
            shareFilterList.add("com.android.email.activity.MessageCompose");
            shareFilterList.add("com.google.android.gm.ComposeActivityGmail");
            shareFilterList.add("com.android.mail.compose.ComposeActivityGmail");
        }

        try {

            // When the package lookup throws, nothing is added. Any other failure inside it, such
            // as a missing launch intent, is caught by the general handler below.
            shareFilterList.add(getPaperArtistClassName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        addShareFilter(shareFilterList);
        return shareFilterList;
    }

    /**
     * The flags are tested in priority order, so only one block is added. SNS takes precedence,
     * and the combined SNS and Picasa case adds the same names as SNS alone. The Picasa block
     * drops Bluetooth and photo retouching but adds YouTube. With no flag set, nothing is added.
     */
    private void addShareFilter(ArrayList<String> shareFilterList) {
        checkSNSImage_PicasaImage();

        if (mSelectedItemSNSImage && mSelectedItemPicasaImage) {
            shareFilterList.add("com.dropbox.android.activity.DropboxSendTo");
            shareFilterList.add("com.android.bluetooth.opp.BluetoothOppLauncherActivity");
            shareFilterList.add("com.samsung.groupcast.sessioncreator.SessionCreatorActivity");
            shareFilterList.add("com.samsung.groupcast.start.StartActivityForExternalApp");
            shareFilterList.add("flipboard.activities.ComposeActivity");
            shareFilterList.add("com.sec.android.app.FileShareClient.DeviceSelectActivity");
            shareFilterList.add(ACTIVITIINFO_NAME_FACEBOOK);
            shareFilterList.add("com.sec.android.mimage.photoretouching.PhotoRetouching");
            shareFilterList.add("com.samsung.android.sconnect.central.ui.SconnectDisplay");
        } else if (mSelectedItemSNSImage) {
            shareFilterList.add("com.dropbox.android.activity.DropboxSendTo");
            shareFilterList.add("com.android.bluetooth.opp.BluetoothOppLauncherActivity");
            shareFilterList.add("com.samsung.groupcast.sessioncreator.SessionCreatorActivity");
            shareFilterList.add("com.samsung.groupcast.start.StartActivityForExternalApp");
            shareFilterList.add("flipboard.activities.ComposeActivity");
            shareFilterList.add("com.sec.android.app.FileShareClient.DeviceSelectActivity");
            shareFilterList.add(ACTIVITIINFO_NAME_FACEBOOK);
            shareFilterList.add("com.sec.android.mimage.photoretouching.PhotoRetouching");
            shareFilterList.add("com.samsung.android.sconnect.central.ui.SconnectDisplay");
        } else if (mSelectedItemPicasaImage) {
            shareFilterList.add("com.dropbox.android.activity.DropboxSendTo");
            shareFilterList.add("com.samsung.groupcast.sessioncreator.SessionCreatorActivity");
            shareFilterList.add("com.samsung.groupcast.start.StartActivityForExternalApp");
            shareFilterList.add("flipboard.activities.ComposeActivity");
            shareFilterList.add("com.sec.android.app.FileShareClient.DeviceSelectActivity");
            shareFilterList.add(ACTIVITIINFO_NAME_FACEBOOK);
            shareFilterList.add(ACTIVITYINFO_NAME_YOUTUBE);
            shareFilterList.add("com.samsung.android.sconnect.central.ui.SconnectDisplay");
        } else if (mSelectedItemCloudImage) {
            shareFilterList.add("com.android.bluetooth.opp.BluetoothOppLauncherActivity");
            shareFilterList.add("com.samsung.groupcast.sessioncreator.SessionCreatorActivity");
            shareFilterList.add("com.samsung.groupcast.start.StartActivityForExternalApp");
            shareFilterList.add("flipboard.activities.ComposeActivity");
            shareFilterList.add("com.sec.android.app.FileShareClient.DeviceSelectActivity");
            shareFilterList.add(ACTIVITIINFO_NAME_FACEBOOK);
        }
    }

    /**
     * Removes every entry whose activity class name is in the filter list and returns the same
     * list object it was given. Entries whose name is null are kept.
     */
    public List<ResolveInfo> getFilteredShareList(List<ResolveInfo> shareAppList) {
        ArrayList<String> shareFilterList = createFilterList();
        int numList = shareAppList.size();

        // Iterating from the end means a removal only shifts indices that have already been
        // visited.
        for (int i = numList - 1; i >= 0; i--) {
            ResolveInfo info = shareAppList.get(i);
            if (info.activityInfo.name != null && shareFilterList.contains(info.activityInfo.name)) {
                shareAppList.remove(info);
            }
        }

        return shareAppList;
    }	

    /**
     * Clears the three flags, then walks the selection. For each MediaSet it loads all its items
     * from index 0 through its item count, returning early once both the SNS and Picasa flags are
     * set.
     */
    private void checkSNSImage_PicasaImage() {
        mSelectedItemSNSImage = false;
        mSelectedItemPicasaImage = false;
        mSelectedItemCloudImage = false;

        List<MediaObject> selectedItemList = mSelectionModeProxy.getMediaList();
        for (int i = 0; i < selectedItemList.size(); i++) {
            MediaObject selectedItem = selectedItemList.get(i);

            if (selectedItem != null) {
                if (selectedItem instanceof MediaSet) {
                    MediaSet selectedSet = (MediaSet) selectedItem;
                    int count = selectedSet.getMediaItemCount();
                    ArrayList<MediaItem> itemList = selectedSet.getMediaItem(0, count);

                    for (int j = 0; j < itemList.size(); j++) {
                        MediaItem item = itemList.get(j);
                        if (item != null) {
                            if (mSelectedItemSNSImage && mSelectedItemPicasaImage) {
                                return;
                            }
                        }
                    }
                } else {
                    // Elements that are not MediaSet must be MediaItem; any other MediaObject
                    // subtype throws ClassCastException here.
                    MediaItem item = (MediaItem) selectedItem;
                }
            }
        }
    }

    /**
     * Throws NameNotFoundException when the package is not installed, which createFilterList
     * catches. Otherwise it returns the class name of the package's launch activity.
     */
    private String getPaperArtistClassName() throws PackageManager.NameNotFoundException {
        @SuppressWarnings("deprecation") PackageInfo info = mContext.getPackageManager()
                .getPackageInfo("com.dama.paperartist", 0);
        String paperArtistClsName = null;
        if (info != null) {
            paperArtistClsName = mContext.getPackageManager()
                    .getLaunchIntentForPackage("com.dama.paperartist").getComponent().getClassName();
        }

        return paperArtistClsName;
    }

    public boolean existImageNotCached() {
        return isImageNotCached;
    }
}
