/*
 * Shows a list of detail strings in a dialog hosted by a DialogFragment. The fragment's
 * onCreateDialog creates the adapter over the stored list and calls the overridable
 * onCreateDialog. That method inflates the layout, sets the row layout through initDetailList, and
 * fills a LinearLayout with one view per adapter row instead of using a ListView. A data-set
 * observer rebuilds those rows whenever updateDetailDialogList notifies the adapter. While the
 * dialog is shown, a receiver for SD card removal is registered. It is unregistered on dismissal
 * or when it fires, and isDialog tracks whether the dialog is up.
 */
package com.sec.samsung.collage.view.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.samsung.collage.util.SettingsUtil;
import com.sec.samsung.collage.view.ViewObservable;
import com.sec.samsung.collage.view.utils.MenuHelper;

import java.util.ArrayList;

/**
 * Dialog showing a list of detail lines.
 */
public class DetailsDialog extends ViewObservable {
    private static final String TAG = "DetailsDialog";
    protected final Context mCtx;
    protected DetailsListAdapter mDetailsListAdapter;
    protected int mDetailItemLayout;
    /**
     * Set true when the fragment creates or shows its dialog, and reset to false on dismissal, so
     * callers can ask whether the dialog is up.
     */
    public boolean isDialog = false;
    /**
     * Held by reference: the adapter reads this same list. Callers can change it and call
     * updateDetailDialogList to redraw the rows.
     */
    private ArrayList<String> mContentsList;
    /**
     * Read by the divider rule in getView, and reset to false by dismissDialog.
     */
    private boolean isMultipleImageDialog = false;
    private MediaDetailDialogFragment mDialogFragment;

    private class DetailsListAdapter extends BaseAdapter {
        private ArrayList<String> mItems;

        private DetailsListAdapter(Context ctx, ArrayList<String> contentsList) {
            mItems = contentsList;
        }

        /**
         * No row is selectable or clickable; the rows only display text.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public String getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // listViewHeightSet always passes null here, so a new row is inflated from
            // mDetailItemLayout on every call. initDetailList must have set that layout first.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mCtx
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(mDetailItemLayout, null);
            }
            if (GalleryFeature.mUseWhiteTheme) {

                TextView mlabel = (TextView) convertView.findViewById(R.id.Title1);
                TextView mData = (TextView) convertView.findViewById(R.id.Title2);

                String item = getItem(position);
                int count = item.length();
                String splits[] = new String[Math.max(count, 1)];

                int pos = 0;

                // In the white theme each item is split at its first colon into a label and a
                // value, skipping the colon and the character after it. For "Size: 2 MB" the colon
                // is at 4, which gives "Size" and "2 MB". For "A:", Math.min clamps the start to
                // 2, which gives an empty value. A colon at index 0 is treated like no colon, and
                // the whole item becomes the label.
                for (int index = 0; index < count; index++) {
                    if (item.charAt(index) == ':') {
                        pos = index;
                        break;
                    }
                }

                if (pos != 0) {
                    splits[0] = item.substring(0, pos);
                    splits[1] = item.substring(Math.min(pos + 2, count));
                } else {
                    splits[0] = item;
                }

                mlabel.setText(splits[0]);
                mlabel.setVisibility(View.VISIBLE);

                if (splits.length > 1) {
                    mData.setText(splits[1]);
                    mData.setVisibility(View.VISIBLE);
                } else {
                    mData.setVisibility(View.INVISIBLE);
                }

            } else {
                TextView detailslabel = (TextView) convertView.findViewById(R.id.summary);
                detailslabel.setText(getItem(position));
                detailslabel.setSelected(true);
            }

            // Dividers go under every row except the last, and only on tablets, or in the white
            // theme outside the multiple-image dialog. The dark divider drawable is applied only
            // outside the white theme.
            if ((getCount() - 1) > position) {
                if (GalleryFeature.isTablet()
                        ||
                                (GalleryFeature.mUseWhiteTheme && !isMultipleImageDialog)) {
                    View divider = convertView.findViewById(R.id.divider);
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                        if (!GalleryFeature.mUseWhiteTheme) {
                            divider.setBackgroundResource(R.drawable.gallery_popup_divider_dark);
                        }
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * Non-static, so it can build the adapter from mContentsList, update isDialog and hand dialog
     * creation to the enclosing DetailsDialog.
     */
    class MediaDetailDialogFragment extends DialogFragment {

        public MediaDetailDialogFragment(Context ctx) {
            setArguments(new Bundle());

        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // The outer hook runs first, so the SD card receiver is unregistered before the
            // fragment's own dismissal handling.
            onDialogDismiss();
            isDialog = false;
            super.onDismiss(dialog);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A new adapter is made each time the dialog is created. It has to exist before
            // DetailsDialog.this.onCreateDialog runs, because that method reads
            // mDetailsListAdapter.
            mDetailsListAdapter = new DetailsListAdapter(mCtx, mContentsList);
            isDialog = true;
            Dialog dialog = DetailsDialog.this.onCreateDialog();

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The SD card removal receiver is registered here when the dialog appears. It
                    // is unregistered in onDialogDismiss or by the receiver itself.
                    Log.d(TAG, "dialog showed");
                    isDialog = true;

                    if (dialog instanceof AlertDialog) {
                        AlertDialog ad = (AlertDialog) dialog;
                        Button button = ad.getButton(DialogInterface.BUTTON_POSITIVE);
                        if (button != null) {
                            // Focus goes to the OK button, so key navigation starts there.
                            button.requestFocus();
                        }
                    }
                    // register receiver for SD card removal
                    mCtx.registerReceiver(mSDCardRemovedReceiver,
                            GalleryUtils.getSDCardRemovedIntentFilter());
                }
            });

            if (GalleryFeature.isSCAMEnabled()) {
                dialog.setCanceledOnTouchOutside(true);
            }
            MenuHelper.hideStatusIcon(dialog);

            return dialog;
        }

        @Override
        public void onResume() {
            super.onResume();
            if (mCtx != null) {
                // On resume, easy mode closes the dialog instead of leaving it up.
                if (SettingsUtil.getEasyMode(mCtx)) {
                    dismissDialog();
                }
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Subclasses can override onDialogDestroy to react to the fragment's destruction; the
            // base version does nothing.
            onDialogDestroy();
        }
    }

    public DetailsDialog(Context ctx, ArrayList<String> contents) {
        mCtx = ctx;
        mDialogFragment = new MediaDetailDialogFragment(mCtx);
        setContensList(contents);
    }

    protected void setContensList(ArrayList<String> contents) {
        mContentsList = contents;
    }

    public void updateDetailDialogList() {
        if (mDetailsListAdapter != null) {
            // Fires the observer registered in onCreateDialog, which clears and rebuilds the row
            // views. Before the dialog is first created there is no adapter, and the call does
            // nothing.
            mDetailsListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called when the dialog fragment is destroyed.
     */
    public void onDialogDestroy() {

    }

    protected void onDialogDismiss() {

        unregisterSdCardReceiver();

        Log.d(TAG, "dialog dismissed");
    }

    /**
     * Closes the dialog when the SD card is removed while it is shown, unregistering itself first.
     */
    private BroadcastReceiver mSDCardRemovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "sdcard removed. dismiss dialog");
            unregisterSdCardReceiver();
            dismissDialog();
        }
    };

    private void unregisterSdCardReceiver() {
        // unregister receiver for SD card removal
        if (mCtx != null && mSDCardRemovedReceiver != null) {
            mCtx.unregisterReceiver(mSDCardRemovedReceiver);
            // Clearing the field makes later calls skip unregisterReceiver. When the receiver
            // fires, it unregisters and dismisses; the dismissal then reaches onDialogDismiss,
            // which finds the field null and does not unregister a second time.
            mSDCardRemovedReceiver = null;
        }
    }

    protected Dialog onCreateDialog() {
        LayoutInflater inflater = (LayoutInflater) mCtx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View mView = inflater.inflate(R.layout.details_dialog_list, null);

        final LinearLayout detailsList = (LinearLayout) mView.findViewById(R.id.list_details);
        int paddingTop = ((Activity) mCtx).getResources().getDimensionPixelSize(
                R.dimen.detail_list_padding_top);
        detailsList.setPadding(0, paddingTop, 0, paddingTop);

        // Sets the row layout that getView inflates. It must come before listViewHeightSet below.
        initDetailList(R.layout.details_item_s_new);

        AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
        builder.setView(mView)
                .setTitle(R.string.details)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

        Dialog mDialog = builder.create();

        // FLAG_LAYOUT_IN_SCREEN with FLAG_LAYOUT_INSET_DECOR places the window within the full
        // screen while keeping its content clear of system decorations. Fullscreen is added only
        // when the dialog's context reports fullscreen mode.
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);

        if (GalleryUtils.isFullScreen(mDialog.getContext())) {
            mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        listViewHeightSet(mDetailsListAdapter, detailsList);
        mDetailsListAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Rows are appended rather than replaced, so the old views must be removed first,
                // or each change would duplicate the list.
                detailsList.removeAllViews();
                listViewHeightSet(mDetailsListAdapter, detailsList);
            }
        });
        return mDialog;
    }

    protected void initDetailList(int layoutId) {
        mDetailItemLayout = layoutId;
    }

    public void showDialog() {
        try {
            mDialogFragment.show(((Activity) mCtx).getFragmentManager(), "dialog");
        } catch (Exception e) {
            Log.e(TAG, "Can not display details dialog. " + e);
        }
    }

    public void dismissDialog() {
        // Both flags are reset here as well, since this path may run before onDismiss clears
        // isDialog.
        mDialogFragment.dismiss();
        isDialog = false;
        isMultipleImageDialog = false;
    }

    /**
     * Adds every adapter row to the LinearLayout at once, so the layout's height covers the whole
     * list.
     */
    private void listViewHeightSet(Adapter listAdapter, LinearLayout detailLayout) {
        for (int index = 0; index < listAdapter.getCount(); index++) {
            View listItem = listAdapter.getView(index, null, detailLayout);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (GalleryFeature.isTablet() || index == 0) {
                // no top margin on tablets or for the first item
            } else {
                // The value is in pixels, since LayoutParams margins use pixel units. On phones,
                // every row after the first gets this gap.
                params.topMargin = 8; // margin between items
            }
            detailLayout.addView(listItem, params);
        }
    }

}
