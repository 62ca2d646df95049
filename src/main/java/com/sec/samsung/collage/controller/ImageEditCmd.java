/*
 * Offers image editor apps for the selected images and launches the one chosen. It is driven by a
 * notification whose body carries a context, a URI list, a MIME type and a show flag. The work is
 * posted to a main-looper Handler. Showing builds a list of available editors, then opens an
 * AppChoiceDialog when there are several or starts the only one directly; hiding dismisses the
 * dialogs. A choice made in the dialog returns through update as EVENT_START_SELECTED_APP and ends
 * in startShareApp, which builds an ACTION_EDIT intent and then leaves selection mode.
 */
package com.sec.samsung.collage.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.android.gallery3d.util.ImageEditorUtil;
import com.sec.samsung.collage.core.Event;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.view.common.AppChoiceDialog;
import com.sec.samsung.collage.view.common.EditDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.puremvc.java.interfaces.ICommand;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class ImageEditCmd extends SimpleCommand implements ICommand, Observer {
    private static final int MSG_DIALOG_SHOW_SELECTED = 0;
    private static final int MSG_DIALOG_CANCEL_SELECTED = 1;
    public static final String PHOTO_EDITOR_PACKAGE_NAME = "com.sec.android.mimage.photoretouching";
    private static final String PHOTO_EDITOR_CLASS_NAME ="com.sec.android.mimage.photoretouching.PhotoRetouching";
    public static final String PAPER_ARTIST_PACKAGE_NAME = "com.dama.paperartist";
    public static final String PAPER_ARTIST_CLASS_NAME = "com.dama.paperartist.PaperArtistActivity";
    private static final String PS_TOUCH_PACKAGE_NAME = "air.com.adobe.pstouch.oem1";

    /**
     * First selected URI, used for the PS touch lookup and for the PS_TOUCH_PACKAGE_NAME intent
     * data.
     */
    protected Uri mUri;
    protected ArrayList<Uri> mSelectedItemList;
    AppChoiceDialog mEditAppChoiceDialog;
    /**
     * Dialog title resource; showAppChoiceDialog throws when it is 0.
     */
    protected int mTitleOfDialog = R.string.edit;
    protected String mMimeType = null;
    private Context mContext;

    private EditDialog mEditDialog;


    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DIALOG_SHOW_SELECTED:
                    // Skipped while the choice dialog is showing, so a repeated request does not
                    // stack a second one. An empty list does nothing.
                    if ((mEditAppChoiceDialog == null) || (!mEditAppChoiceDialog.isShowing())) {
                        ArrayList<EditPackageInfo> shareAppList = createAppList();
                        if (shareAppList != null) {
                            if (shareAppList.size() > 1) {
                                showAppChoiceDialog(shareAppList);
                            } else if (shareAppList.size() == 1) {
                                startShareApp(shareAppList.get(0));
                            }
                        }
                    }
                    break;
                case MSG_DIALOG_CANCEL_SELECTED:
                    dismissDialog();
                    break;
                default:
                    break;
            }

        }
    };


    @Override
    public void execute(INotification notification) {
        Object params[] = (Object[]) notification.getBody();
        mContext = (Context) params[0];
        mSelectedItemList = (ArrayList<Uri>) params[1];
        mMimeType = (String) params[2];
        // Body layout: [0] context, which must be a GalleryActivity; [1] ArrayList of Uri; [2]
        // MIME type; [3] show flag.
        boolean show = (Boolean) params[3];

        if (!show) {
            mHandler.sendEmptyMessage(MSG_DIALOG_CANCEL_SELECTED);
        } else {
            // A show request needs a non-empty list, because its first entry becomes mUri.
            mUri = mSelectedItemList.get(0);
            mHandler.sendEmptyMessage(MSG_DIALOG_SHOW_SELECTED);
        }
    }

    private void showAppChoiceDialog(final ArrayList<EditPackageInfo> editList) {
        if (mTitleOfDialog == 0) {
            throw new IllegalArgumentException();
        }
        Event event = Event.Builder.Create().setType(Event.EVENT_START_SELECTED_APP);
        // Serves each row straight from editList by position. update expects the event data to be
        // an EditPackageInfo, which is the type getItemObject returns.
        AppChoiceDialog.ItemInfoAdapter itemHander = new AppChoiceDialog.ItemInfoAdapter() {
            @Override
            public String getItemName(int position) {
                return editList.get(position).getAppName();
            }

            @Override
            public String getItemPackageName(int position) {
                return editList.get(position).getPackageName();
            }

            @Override
            public Drawable getItemIcon(int position) {
                return editList.get(position).getIcon();
            }

            @Override
            public Object getItemObject(int position) {
                return editList.get(position);
            }

            @Override
            public int getItemCount() {
                return editList.size();
            }
        };

        // This command observes the dialog so the chosen entry reaches update.
        mEditAppChoiceDialog = new AppChoiceDialog(mContext, null, event, true, itemHander);
        mEditAppChoiceDialog.setTitle(mTitleOfDialog);
        mEditAppChoiceDialog.addObserver(this);
        mEditAppChoiceDialog.showDialog();
    }

    /**
     * Shown only when starting the PHOTO_EDITOR_PACKAGE_NAME activity fails.
     */
    private void showPhotoEditorDownloadDialog() {
        mEditDialog = new EditDialog(mContext, 0, null);
        mEditDialog.showDialog();
    }

    private void dismissDialog() {
        if (mEditAppChoiceDialog != null) {
            mEditAppChoiceDialog.dismissDialog();
        }
        if (mEditDialog != null) {
            mEditDialog.dismissDialog();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        Event ev = (Event) data;
        // Leaves selection mode, launches the app, then calls closeCameraLens. startShareApp sends
        // EXIT_SELECTION_MODE as well, this time with a body of 0.
        if (ev.getType() == Event.EVENT_START_SELECTED_APP) {
            GalleryFacade.getInstance((GalleryActivity) mContext)
                    .sendNotification("EXIT_SELECTION_MODE");
            EditPackageInfo info = (EditPackageInfo) ev.getData();
            startShareApp(info);
            GalleryUtils.closeCameraLens(mContext);
        }
    }

    private void startShareApp(EditPackageInfo info) {
        Intent editviewIntent = new Intent();
        editviewIntent.setComponent(new ComponentName(info.getPackageName(), info.getClassName()));

        if (PS_TOUCH_PACKAGE_NAME.equals(info.getPackageName())) {
            editviewIntent.setDataAndType(mUri, mMimeType);
            editviewIntent.setAction(Intent.ACTION_EDIT);
        } else {
            editviewIntent.setAction(Intent.ACTION_EDIT);
            editviewIntent.setType("image/*");
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("selectedItems", mSelectedItemList);
            editviewIntent.putExtras(bundle);
            editviewIntent.putExtra("selectedCount", mSelectedItemList.size());
        }

        // Grant read uri permission.
        editviewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Together with overridePendingTransition(0, 0), this flag removes the transition into the
        // editor.
        editviewIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        ((Activity) mContext).overridePendingTransition(0, 0);

        // A missing activity is caught; only the PHOTO_EDITOR_PACKAGE_NAME case shows a dialog,
        // and selection mode is left either way.
        try {
            mContext.startActivity(editviewIntent);
        } catch (ActivityNotFoundException e) {
            if (PHOTO_EDITOR_PACKAGE_NAME.equals(info.getPackageName())) {
                showPhotoEditorDownloadDialog();
            }
        }
        GalleryFacade.getInstance((GalleryActivity) mContext)
                .sendNotification("EXIT_SELECTION_MODE", 0);

    }

    /**
     * Builds at most two entries. The first is the PS touch app when GalleryFeature.mUsePSTouch is
     * on and it resolves; otherwise it is the photo editor, when either availability check passes
     * and mUsePhotoEditorAtShareList is on. The second is the PAPER_ARTIST_PACKAGE_NAME app, when
     * it is available and resolves. For example, photo editor plus paper artist gives two entries
     * and the choice dialog, while either one alone is started directly.
     */
    protected ArrayList<EditPackageInfo> createAppList() {

        ArrayList<EditPackageInfo> shareAppList = new ArrayList<EditPackageInfo>();

        if (GalleryFeature.mUsePSTouch) {
            ResolveInfo info = ImageEditorUtil.getPSTouchInfo(mContext, mUri, mMimeType);
            if (info != null) {
                PackageManager packageManager = mContext.getPackageManager();
                EditPackageInfo psTouchInfo = new EditPackageInfo(info.activityInfo.loadLabel(
                        packageManager).toString(), info.activityInfo.packageName,
                        info.activityInfo.name, info);
                shareAppList.add(psTouchInfo);
            }
        } else {
            if ((ImageEditorUtil.isSamsungAppsAvailable(mContext) ||
                    ImageEditorUtil.isPhotoRetouchingAvailable(mContext, mMimeType)) &&
                           GalleryFeature.mUsePhotoEditorAtShareList) {
                // The ResolveInfo here can be null when no ACTION_MAIN activity of that package is
                // found; getIcon covers the missing icon with a bundled drawable.
                EditPackageInfo photoEditorInfo = new EditPackageInfo(
                        mContext.getString(GalleryFeature.isSCAMEnabled() ? R.string.photo_wizard
                                : R.string.photo_editor),
                        PHOTO_EDITOR_PACKAGE_NAME, PHOTO_EDITOR_CLASS_NAME,
                        queryResolveInfo(PHOTO_EDITOR_PACKAGE_NAME));
                shareAppList.add(photoEditorInfo);
            }
        }

        if (ImageEditorUtil.isPaperArtistAvailable(mContext, mMimeType)) {
            ResolveInfo info = queryResolveInfo(PAPER_ARTIST_PACKAGE_NAME);
            if (info != null) {
                EditPackageInfo paperArtistInfo = new EditPackageInfo(
                        mContext.getString(R.string.paper_artist), PAPER_ARTIST_PACKAGE_NAME,
                        PAPER_ARTIST_CLASS_NAME, info);
                shareAppList.add(paperArtistInfo);
            }
        }

        return shareAppList;
    }

    /**
     * Queries every activity matching ACTION_MAIN on each call and returns the first one from
     * packageName, or null when there is none.
     */
    private ResolveInfo queryResolveInfo(String packageName) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        List<ResolveInfo> resolveInfos = mContext.getPackageManager().queryIntentActivities(
                mainIntent, 0);
        ResolveInfo info = null;
        for (int i = 0; i < resolveInfos.size(); i++) {
            ActivityInfo ai = resolveInfos.get(i).activityInfo;
            if (packageName.equals(ai.packageName)) {
                info = resolveInfos.get(i);
                break;
            }
        }
        return info;
    }

    /**
     * An inner class, not a static one, so getIcon can use the command's mContext.
     */
    public class EditPackageInfo {
        private final String mAppName;
        private final String mPackageName;
        private final String mClassName;
        private final ResolveInfo mResolveInfo;

        public EditPackageInfo(String appName, String packageName, String className,
                ResolveInfo resolveInfo) {
            mAppName = appName;
            mPackageName = packageName;
            mClassName = className;
            mResolveInfo = resolveInfo;
        }

        public Drawable getIcon() {
            // Falls back to a bundled drawable only for the PHOTO_EDITOR_PACKAGE_NAME entry; other
            // entries may return null.
            Drawable icon = AppChoiceDialog.getAppIcon(mContext, mResolveInfo);
            if (icon == null && PHOTO_EDITOR_PACKAGE_NAME.equals(mPackageName)) {
                icon = mContext.getResources().getDrawable(R.drawable.gallery_edit_photoeditor);
            }
            return icon;
        }

        public ResolveInfo getResolveInfo() { return mResolveInfo; }
        public String getAppName() { return mAppName; }
        public String getPackageName() { return mPackageName; }
        public String getClassName() { return mClassName; }
    }

}
