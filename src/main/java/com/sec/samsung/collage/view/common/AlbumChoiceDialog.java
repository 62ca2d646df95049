/*
 * Shows a dialog that lists albums by name and reports the user's choice through the observer
 * mechanism. The wrapper holds the album array, the Event and a DialogFragment; the fragment
 * builds an AlertDialog when it is shown. Tapping an album stores that MediaSet in the Event,
 * notifies observers and dismisses. The new-album button instead rewrites the Event type to ask
 * for the new-album name dialog. With a null or empty album array, a fixed message replaces the
 * list.
 */
package com.sec.samsung.collage.view.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.samsung.collage.core.Event;
import com.sec.samsung.collage.view.ViewObservable;
import com.sec.samsung.collage.view.utils.MenuHelper;

public class AlbumChoiceDialog extends ViewObservable {

    private final MediaSet[] mAlbumList;
    private final AlbumChoiceDialogFragment mDialogFragment;
    private final Context mCtx;

    /**
     * A single Event instance is reused and changed in place by both click paths, so observers
     * receive this same object each time.
     */
    private final Event mEvent;

    public AlbumChoiceDialog(Context ctx, final MediaSet[] mediaSetArray,
            final Event event) {
        mCtx = ctx;
        mAlbumList = mediaSetArray;
        mEvent = event;
        // One fragment per wrapper; its title must be set through setTitle before showDialog,
        // because the title is only read when the dialog is built.
        mDialogFragment = new AlbumChoiceDialogFragment(mCtx);
    }

    public void showDialog() {
        // show() throws IllegalStateException when the fragment cannot be committed, for example
        // after the activity has saved its state; the exception is printed and the dialog is
        // simply not shown.
        try {
            mDialogFragment.show(((Activity) mCtx).getFragmentManager(), "dialog");
        } catch (IllegalStateException e) {
        	e.printStackTrace();
        }
    }

    public void dismissDialog() {
        // getDialog() is null before the fragment has built its dialog, hence the null check
        // before dismissing.
        Dialog dialog = mDialogFragment.getDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setTitle(int titleId) {
        mDialogFragment.setTitle(titleId);
    }

    class AlbumChoiceDialogFragment extends DialogFragment {

        private ListClickListener mListClickListener = new ListClickListener();
        private final Context mCtx;

        public AlbumChoiceDialogFragment(Context ctx) {
            mCtx = ctx;
            setArguments(new Bundle());
        }

        private int mTitleId;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            BaseAdapter detailsListAdapter = new AppListAdapter();

            AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
            // The list adapter is created on every call but only attached when there is at least
            // one album; otherwise the message branch is used and clicks cannot reach
            // ListClickListener.
            if (mAlbumList != null && mAlbumList.length > 0) {
                builder.setAdapter(detailsListAdapter, mListClickListener).setTitle(mTitleId);
            } else {
                builder.setMessage(R.string.there_is_only_one_album).setTitle(mTitleId);
            }
            // The positive button is labelled cancel and has no listener, so it only closes the
            // dialog.
            builder.setPositiveButton(R.string.cancel, null);
            builder.setNegativeButton(R.string.new_album, new OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    // The original event type is kept in the int data before the type is
                    // overwritten, so an observer of the new-album event can tell which request it
                    // came from.
                    mEvent.setIntData(mEvent.getType());
                    mEvent.setType(Event.EVENT_SHOW_NEW_ALBUM_NAME_EDIT_DIALOG);
                    notifyObservers(mEvent);
                }
            });
            final Dialog detailDialog = builder.create();
            detailDialog.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
            if (GalleryUtils.isFullScreen(detailDialog.getContext())) {
                detailDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            detailDialog.setCanceledOnTouchOutside(true);

            MenuHelper.hideStatusIcon(detailDialog);

            return detailDialog;
        }

        public void setTitle(int titleId) {
            mTitleId = titleId;
        }

        private class ListClickListener implements OnClickListener {

            public void onClick(DialogInterface dialog, int position) {
                // The click position indexes mAlbumList directly; the adapter shows the albums in
                // array order.
                mEvent.setData(mAlbumList[position]);
                notifyObservers(mEvent);
                mDialogFragment.dismiss();
            }
        }

        private class AppListAdapter extends BaseAdapter {

            public long getItemId(int position) {
                return position;
            }

            public String getItem(int position) {
                return mAlbumList[position].getName();
            }

            public int getCount() {
                return mAlbumList.length;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) mCtx
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // convertView is ignored, so a fresh simple_list_item_1 row is inflated for every
                // position.
                View view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                TextView text = (TextView) view.findViewById(android.R.id.text1);

                // On tablets the text gets equal left and right padding taken from the
                // dialog_text_left_margin integer resource.
                if (GalleryFeature.isTablet(mCtx)) {
                    int DIALOG_LEFT_MARGIN = mCtx.getResources().getInteger(
                            R.integer.dialog_text_left_margin);
                    text.setPadding(DIALOG_LEFT_MARGIN, 0, DIALOG_LEFT_MARGIN, 0);
                }

                String item = getItem(position);
                text.setText(item.toString());

                return view;
            }

        }

    }
}
