/*
 * A PureMVC command that opens the system share chooser for the current selection. execute reads a
 * context, a show flag and an optional refresh flag from the notification body. Only a show
 * request without refresh builds a fresh ShareAppUtil and handler and goes on. openShareVia
 * collects the URIs and exits selection mode when there are none; otherwise it posts a delayed
 * message. The handler callback then builds the share intent and starts the chooser, provided the
 * enterprise restriction policy allows share lists. The URI list is kept in a field between the
 * post and the delayed callback.
 */
package com.sec.samsung.collage.controller;

import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.samsung.collage.core.GalleryFacade;

import java.util.ArrayList;
import java.util.List;

import org.puremvc.java.interfaces.ICommand;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class ShareViaCmd extends SimpleCommand implements ICommand {
    private static final String TAG = ShareViaCmd.class.getSimpleName();
    private Context mContext;
    private ShareAppUtil mShareAppUtil;
    private Handler mHandler;
    protected int mCount;
    protected ArrayList<Uri> mSelectedItemList;
    private static final int OPEN_SHARE_VIA = 0;
    private static final int DELAY_TIME_TO_START = 100;

    @Override
    public void execute(INotification noti) {
        // The body is expected to be an Object array: a Context, a Boolean show flag, then an
        // optional Boolean refresh flag. A null Boolean throws on unboxing.
        Object[] params = (Object[]) noti.getBody();
        mContext = (Context) params[0];
        boolean show = (Boolean) params[1];
        boolean refresh = false;
        if (params.length > 2) {
            refresh = (Boolean) params[2];
        }
        if (show && !refresh) {
            mShareAppUtil = new ShareAppUtil(mContext);
            mHandler = new Handler(new ShareHandlerCallback());
            openShareVia(mContext);
        }
    }

    private void openShareVia(Context context) {
        if (context == null) {
            Log.e(TAG, "onOptionsItemSelected() - uri is null.");
            return;
        }
        // This also sets the mime type inside mShareAppUtil, which createIntentForShare reads
        // later, so it has to run before the delayed message is handled.
        mSelectedItemList = mShareAppUtil.getUriList();
        if (mSelectedItemList == null || mSelectedItemList.isEmpty()) {
            exitSelectionMode();
            return;
        }

        // The message is handled 100 ms later by ShareHandlerCallback on the looper of the thread
        // that created mHandler in execute.
        mHandler.sendEmptyMessageDelayed(OPEN_SHARE_VIA, DELAY_TIME_TO_START);
    }

    private void startShareViatActivity() {
        EnterpriseDeviceManager edm = EnterpriseDeviceManager
                .getInstance(mContext);
        // When the enterprise policy disallows share lists, the method returns without opening
        // anything or exiting selection mode.
        if (!edm.getRestrictionPolicy().isShareListAllowed()) {
            return ;
        }

            Intent shareIntent = mShareAppUtil.createIntentForShare(mSelectedItemList);
            // The task flags go on the inner send intent; the chooser is titled with the share
            // string resource.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            mContext.startActivity(Intent.createChooser(shareIntent, mContext.getString(R.string.share)));
    }

    private void exitSelectionMode() {
        // The context must be a GalleryActivity so the facade can be reached.
        GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification("EXIT_SELECTION_MODE");

    }

    /**
     * Checks the first package name, then the second only if the first was not found. It returns
     * true when either is installed, and each lookup failure is caught and printed.
     */
    public static boolean isOrangeCloudExist(Context context) {
        boolean result = false;
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo("com.orange.fr.cloudorange", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pi == null) {
            try {
                pi = context.getPackageManager().getPackageInfo("com.orange.cloud.android", 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (pi != null)
            result = true;
        return result;
    }

    private void moveOrangeCloudToTop(List<LabeledIntent> intentList) {
        int size = intentList.size();
        for (int i = 0; i < size; i++) {
            if (intentList.get(i).getComponent().getClassName()
                    .contains("com.orange.fr.cloudorange.common.activities.SendToMyCoActivity")
                    || intentList.get(i).getComponent().getClassName()
                            .contains("com.funambol.android.activities.AndroidReceiveShare")) {
                // Inserting at index 0 shifts the match to i + 1, and that position is then
                // removed. For example, a match at index 3 moves to index 0, and the entries that
                // were at 0 to 2 move to 1 to 3.
                intentList.add(0, intentList.get(i));
                intentList.remove(i + 1);
            }
        }
    }

    class ShareHandlerCallback implements Handler.Callback {
        /**
         * Every message is reported as handled by returning true, but only OPEN_SHARE_VIA triggers
         * any work.
         */
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case OPEN_SHARE_VIA:
                    startShareViatActivity();
                    break;
            }
            return true;
        }
    }
}
