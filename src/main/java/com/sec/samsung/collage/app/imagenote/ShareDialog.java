package com.sec.samsung.collage.app.imagenote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.core.Event;
import com.sec.samsung.collage.view.common.AppChoiceDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ShareDialog implements Observer {
    Context mContext;
    AppChoiceDialog mAppChoiceDialog;
    Uri mUri;
    /**
     * Shared by every instance and rebuilt on each createAppList call; holds the activity class
     * names to leave out of the list.
     */
    private static final ArrayList<String> SHARE_FILTER_LIST = new ArrayList<String>();

    public ShareDialog(Context context, Uri uri) {
        mContext = context;
        mUri = uri;
    }

    /**
     * The filter list is rebuilt before filtering because getFilteredShareList reads the static
     * list as it stands at that moment.
     */
    private List<ResolveInfo> createAppList() {
        Intent filteredIntent = createIntentForShare();

        // build the list of activities to filter out
        createFilterList();
        final PackageManager packageManager = mContext.getPackageManager();
        List<ResolveInfo> shareAppList = packageManager.queryIntentActivities(filteredIntent, 0);
        Collections.sort(shareAppList, new ResolveInfo.DisplayNameComparator(packageManager));
        return getFilteredShareList(shareAppList);
    }

    private void showAppChoiceDialog(List<ResolveInfo> shareAppList) {
        // Each item the dialog reports carries this event type, which update checks before
        // launching anything.
        Event event = Event.Builder.Create().setType(Event.EVENT_START_SELECTED_APP);
        mAppChoiceDialog = new AppChoiceDialog(mContext, shareAppList, event, true);

        mAppChoiceDialog.setTitle(R.string.share);
        mAppChoiceDialog.addObserver(this);
        mAppChoiceDialog.setOnDialogOrientationListener(new AppChoiceDialog.OnOrientationChangedListener() {

            @Override
            public void onOrientationChanged(int orientation) {
                /*
                 * Share options should be processed with sorting again on the latest orientation.
                 */
                if (mAppChoiceDialog != null) {
                    List<ResolveInfo> shareAppList = createAppList();
                    mAppChoiceDialog.setAppList(shareAppList);
                }
            }
        });

        mAppChoiceDialog.setOnDialogDismissListener(new AppChoiceDialog.OnDialogDismissListener() {
            @Override
            public void onDialogDismiss() {
                mAppChoiceDialog = null;
            }
        });

        mAppChoiceDialog.setOnResumeListener(new AppChoiceDialog.OnResumeListener() {
            @Override
            public void onResumeCallback() {
                if (mAppChoiceDialog != null) {
                    List<ResolveInfo> shareAppLst = createAppList();
                    mAppChoiceDialog.setAppList(shareAppLst);

                    mAppChoiceDialog.notifyDataSetChanged();
                }
            }
        });

        // With exactly one candidate no dialog is shown. That app is started at once, and the
        // reference is dropped so hide has nothing to dismiss.
        if (shareAppList != null && shareAppList.size() == 1) {
            mAppChoiceDialog.startSingleShareApp();
            mAppChoiceDialog = null;
        } else {
            mAppChoiceDialog.showDialog();
        }
    }

    private Intent createIntentForShare() {
        Intent intent = new Intent();
        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read mUri. The new-task and
        // clear-task flags are added only on the chooser path.
        intent.putExtra(Intent.EXTRA_STREAM, mUri);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra("exit_on_sent", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (GalleryFeature.mUseChooserActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    private void createFilterList() {
        // Cleared first so that repeated calls do not pile up duplicate entries.
        SHARE_FILTER_LIST.clear();

        if (GalleryFeature.mDisableMenuShareViaMsg) {
            // discard the mail composers from the Share list.
            SHARE_FILTER_LIST.add("com.android.email.activity.MessageCompose");
            SHARE_FILTER_LIST.add("com.google.android.gm.ComposeActivityGmail");
            SHARE_FILTER_LIST.add("com.android.mail.compose.ComposeActivityGmail");
        }

        try {
            // getPaperArtistClassName can return null, which is then added as an entry. A
            // NameNotFoundException, when that package is absent, is only logged.
            SHARE_FILTER_LIST.add(getPaperArtistClassName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private List<ResolveInfo> getFilteredShareList(List<ResolveInfo> shareAppList) {
        final int numList = shareAppList.size();
        // Walks from the end so that removing an entry does not shift the indexes still to be
        // visited.
        for (int i = numList - 1; i >= 0; i--) {
            ResolveInfo info = shareAppList.get(i);
            if (info.activityInfo.name != null) {
                if (SHARE_FILTER_LIST.contains(info.activityInfo.name)) {
                    shareAppList.remove(info);
                }
            }
        }
        return shareAppList;
    }

    private void startShareApp(ResolveInfo info) {
        Intent intent = createIntentForShare();
        final ActivityInfo activityInfo = info.activityInfo;

        // Setting the package and class explicitly sends the intent straight to the chosen
        // activity, with no further choice.
        intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));

        mContext.startActivity(intent);
    }

    public void show() {
        // A null Uri, including one cleared by hide, only shows a toast.
        if (mUri == null) {
            Utils.showToast(mContext, R.string.no_selection_items, Toast.LENGTH_LONG);
        } else {
            Intent intent = createIntentForShare();
            if (GalleryFeature.mUseChooserActivity) {
                mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.share)));
            } else {
                List<ResolveInfo> shareAppList = createAppList();
                showAppChoiceDialog(shareAppList);
            }
        }
    }

    public void hide() {
        if (mAppChoiceDialog != null) {
            mAppChoiceDialog.dismissDialog();
        }
        // mUri is set only in the constructor, so after this a later show on the same instance
        // gives the toast.
        mUri = null;
    }

    @Override
    public void update(Observable observable, Object data) {
        // The cast expects every notification to carry an Event. Only EVENT_START_SELECTED_APP is
        // acted on, and its data is the chosen ResolveInfo.
        Event event = (Event) data;
        int eventType = event.getType();
        if (eventType == Event.EVENT_START_SELECTED_APP) {
            ResolveInfo info = (ResolveInfo) event.getData();
            startShareApp(info);
        }
    }

    /**
     * Returns the class of that package's launch activity, or null when it has no launch intent.
     * Throws NameNotFoundException when the package is not installed.
     */
    private String getPaperArtistClassName() throws PackageManager.NameNotFoundException {
        PackageInfo pkginfo = mContext.getPackageManager().getPackageInfo("com.dama.paperartist", 0);
        String className = null;
        if (pkginfo != null) {
            Intent invokeIntent = mContext.getPackageManager().getLaunchIntentForPackage("com.dama.paperartist");
            if (invokeIntent != null) {
                ComponentName cn = invokeIntent.getComponent();
                className = cn.getClassName();

            }
        }
        return className;
    }
}
