/*
 * An abstract PureMVC command template that shows or dismisses an app-choice dialog for the
 * current selection. execute with show false posts a cancel message. With show true it builds a
 * ShareAppUtil, reads the URIs and mime type, shows a toast and stops when nothing is selected,
 * and otherwise posts a show message. Both messages are handled on the main looper, where the
 * dialog is created, shown and dismissed. Subclasses must set mTitleOfDialog to a non-zero
 * resource ID and supply createAppList, and update receives the dialog's observer notifications.
 */
package com.sec.samsung.collage.controller;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.sec.android.app.collage.R;
import com.sec.samsung.collage.core.Event;
import com.sec.samsung.collage.view.common.AppChoiceDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.puremvc.java.interfaces.ICommand;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

abstract class ShowAppChoiceDialogCmdTemplate extends SimpleCommand implements ICommand, Observer {

    protected String mMimeType;
    protected Context mContext;
    protected ArrayList<Uri> mUriList;
    protected ShareAppUtil mShareAppUtil;
    /**
     * Must be set to a non-zero string resource by the subclass before the show message is
     * handled; a value of 0 makes showAppChoiceDialog throw IllegalArgumentException.
     */
    protected int mTitleOfDialog = 0;

    private static final int MSG_DIALOG_SHOW_SELECTED = 0;
    private static final int MSG_DIALOG_CANCEL_SELECTED = 1;

    private AppChoiceDialog mAppChoiceDialog = null;

    /**
     * Bound to the main looper, so the dialog work runs on the UI thread whichever thread execute
     * was called on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_DIALOG_SHOW_SELECTED:
                // A show request that arrives while a dialog is already showing is ignored, so
                // there is at most one visible dialog.
                if (mAppChoiceDialog == null || !mAppChoiceDialog.isShowing()) {
                    List<ResolveInfo> shareAppList = createAppList();
                    showAppChoiceDialog(shareAppList);
                }
                break;
            case MSG_DIALOG_CANCEL_SELECTED:
                if (mAppChoiceDialog != null) {
                    mAppChoiceDialog.dismissDialog();
                }
                break;
            }
        }
    };

    @Override
    public void execute(INotification noti) {
        Object[] params = (Object[]) noti.getBody();
        mContext = (Context) params[0];

        boolean show = (Boolean) params[1];

        if (show == false) {
            mHandler.sendEmptyMessage(MSG_DIALOG_CANCEL_SELECTED);
        } else {
            mShareAppUtil = new ShareAppUtil(mContext);
            // getUriList must run before getMimeType, because it is the call that sets the mime
            // type.
            mUriList = mShareAppUtil.getUriList();

            mMimeType = mShareAppUtil.getMimeType();

            if (mUriList == null || mUriList.isEmpty()) {
                Toast.makeText(mContext, R.string.no_selection_items, Toast.LENGTH_LONG).show();
                return;
            }

            mHandler.sendEmptyMessage(MSG_DIALOG_SHOW_SELECTED);
        }
    }

    private void showAppChoiceDialog(List<ResolveInfo> shareAppList) {
        if (mTitleOfDialog == 0) {
            throw new IllegalArgumentException();
        }

        Event event = Event.Builder.Create().setType(Event.EVENT_START_SELECTED_APP);
        // The event carries the start-selected-app type to the dialog, and this command registers
        // as its observer, so the subclass's update receives the dialog's notifications.
        mAppChoiceDialog = new AppChoiceDialog(mContext, shareAppList, event, true);
        mAppChoiceDialog.setTitle(mTitleOfDialog);
        mAppChoiceDialog.addObserver(this);
        mAppChoiceDialog.setOnDialogOrientationListener(new AppChoiceDialog.OnOrientationChangedListener() {
            @Override
            public void onOrientationChanged(int orientation) {
                // After an orientation change the app list is rebuilt through the subclass's
                // createAppList rather than reusing the earlier list.
                mAppChoiceDialog.setAppList(createAppList());
            }
        });
        mAppChoiceDialog.setOnDialogDismissListener(new AppChoiceDialog.OnDialogDismissListener() {

            @Override
            public void onDialogDismiss() {
                // Clearing the reference on dismiss lets the next show message build a new dialog
                // and makes a later cancel message a no-op.
                mAppChoiceDialog = null;
            }

        });
        mAppChoiceDialog.showDialog();
    }

    @Override
    abstract public void update(Observable observable, Object data);

    abstract protected List<ResolveInfo> createAppList();

}
