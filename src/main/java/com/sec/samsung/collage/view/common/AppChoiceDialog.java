/*
 * Shows a dialog that lists apps, or other items, as a list or a grid and reports the picked one
 * through the observer mechanism. By default the items are ResolveInfo entries from mAppList. An
 * optional ItemInfoAdapter then supplies count, icon, name, package and the reported object
 * instead. Choosing an item puts it in the shared Event, notifies observers and dismisses. In grid
 * mode a long press opens the system app-details settings for the item's package. Callers can also
 * register listeners for orientation changes, dismissal and fragment resume, and the dialog height
 * is adjusted on show or rotation.
 */
package com.sec.samsung.collage.view.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.samsung.collage.core.Event;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.view.ViewObservable;
import com.sec.samsung.collage.view.utils.MenuHelper;

import java.util.List;

public class AppChoiceDialog extends ViewObservable {

    /**
     * When supplied, this adapter replaces mAppList for item count, labels, icons, package names
     * and the object put into the Event; index i refers to the same item in every method.
     */
    public interface ItemInfoAdapter {

        public int getItemCount();

        public Drawable getItemIcon(int itemIndex);

        public String getItemName(int itemIndex);

        public String getItemPackageName(int itemIndex);

        public Object getItemObject(int itemIndex);
    }

    private final Context mCtx;
    private List<ResolveInfo> mAppList;
    private final AppChoiceDialogFragment mDialogFragment;
    private final Event mEvent;

    private boolean mDisplayAsGridView = false;
    private ItemInfoAdapter mItemInfoHandler = null;
    private Dialog mChoiceDialog;
    private GridView mGridView;

    /**
     * On tablets a resized icon is tried first; if that is null, or on other devices, the icon
     * comes from PackageManager. A null resolveInfo yields null.
     */
    public static Drawable getAppIcon(Context context, ResolveInfo resolveInfo) {
        Drawable icon = null;
        if (resolveInfo != null && GalleryFeature.isTablet()) {
            Drawable newIcon = GalleryUtils.getResizedIcon(context, resolveInfo);
            if (newIcon != null) {
                icon = newIcon;
            }
        }

        if (icon == null && resolveInfo != null) {
            icon = resolveInfo.loadIcon(context.getPackageManager());
        }
        return icon;
    }

    public AppChoiceDialog(Context ctx, List<ResolveInfo> appList, Event event,
            boolean showAsGrid) {
        this(ctx, appList, event, showAsGrid, null);
    }

    public AppChoiceDialog(Context ctx, final List<ResolveInfo> appList, final Event event,
            boolean showAsGrid, ItemInfoAdapter itemHander) {
        mCtx = ctx;
        mAppList = appList;
        mEvent = event;
        mDialogFragment = new AppChoiceDialogFragment(mCtx);
        mDisplayAsGridView = showAsGrid;
        // itemHander may be null, in which case every item lookup falls back to appList.
        mItemInfoHandler = itemHander;
    }

    public void showDialog() {
        try {
            // An IllegalStateException from show(), such as one after the activity saved its
            // state, is printed and the dialog is not shown.
            mDialogFragment.show(((Activity) mCtx).getFragmentManager(), "dialog");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void dismissDialog() {
        mDialogFragment.dismiss();
        // The orientation listener is cleared so later configuration changes of this fragment no
        // longer reach the caller.
        mOnOrientationChangedListener = null;
    }

    public void setTitle(int titleId) {
        mDialogFragment.setTitle(titleId);
    }

    public boolean isShowing() {
        Dialog dialog = mDialogFragment.getDialog();
        return dialog != null && dialog.isShowing();
    }

    /**
     * The adapters read mAppList on each call, so a new list takes effect the next time they query
     * it; a grid that is already shown needs notifyDataSetChanged to redraw.
     */
    public void setAppList(List<ResolveInfo> appList) {
        mAppList = appList;
    }

    class AppChoiceDialogFragment extends DialogFragment {

        private ListClickListener mListClickListener = new ListClickListener();
        private final Context mCtx;

        public AppChoiceDialogFragment(Context ctx) {
            mCtx = ctx;
            setArguments(new Bundle());
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);

            // The caller's listener is informed before any resize, with the new orientation
            // constant from the configuration.
            if (mOnOrientationChangedListener != null) {
                mOnOrientationChangedListener.onOrientationChanged(newConfig.orientation);
            }
            if (GalleryFeature.isSCAMEnabled()) {
                resizeDialog(newConfig.orientation);
            }
        }

        private int mTitleId;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            BaseAdapter detailsListAdapter = new AppListAdapter();

            AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);

            // Grid mode uses a custom view with its own click and long-click listeners, and the
            // only assignment of mGridView is here. List mode uses the builder's adapter, which
            // has no long-press handling.
            if (mDisplayAsGridView) {
                View view = LayoutInflater.from(mCtx).inflate(R.layout.alert_dialog_gridlist, null);
                mGridView = (GridView) view.findViewById(R.id.gridlist_in_dialog);
                mGridView.setEmptyView(view.findViewById(android.R.id.empty));
                mGridView.setAdapter(detailsListAdapter);
                mGridView.setOnItemClickListener(mGridItemClickListener);
                mGridView.setOnItemLongClickListener(mGridItemLongClickListener);
                builder.setView(view);

            } else {
                builder.setAdapter(detailsListAdapter, mListClickListener);
            }

            builder.setTitle(mTitleId);

            // These column rules only look at mAppList, even when an ItemInfoAdapter supplies the
            // items. For example, with the SPC flag and 3 apps the grid gets 3 columns.
            if (mGridView != null && GalleryFeature.mIsSPCEnabled && mAppList != null
                    && mAppList.size() < 4) {
                mGridView.setNumColumns(mAppList.size());
            }

            // This runs after the SPC rule and overrides it. A tablet with 3 apps ends with 4
            // columns even if the line above set 3.
            if (GalleryFeature.isTablet()) {
                if (mGridView != null && mAppList != null && mAppList.size() > 2) {
                    mGridView.setNumColumns(4); // Shows 4 items per row
                }
            }

            mChoiceDialog = builder.create();
            mChoiceDialog.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
            if (GalleryUtils.isFullScreen(mChoiceDialog.getContext())) {
                mChoiceDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            // The window can only be resized once it exists, so the first resize waits for onShow
            // and uses the current orientation.
            if (GalleryFeature.isSCAMEnabled() || GalleryFeature.isTablet()) {
                mChoiceDialog.setOnShowListener(new OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        resizeDialog(mCtx.getResources().getConfiguration().orientation);
                    }
                });
            }

            mChoiceDialog.setCanceledOnTouchOutside(true);

            MenuHelper.hideStatusIcon(mChoiceDialog);
            return mChoiceDialog;
        }

        /**
         * In portrait the height is capped only when the list is long. On a phone with 8 apps
         * (more than 6) the height becomes dialog_height_portrait; with 5 apps it wraps its
         * content. Tablets use a threshold of 12. Landscape always wraps. Both calls run only when
         * the dialog and its window exist.
         */
        private void resizeDialog(int orientation) {
            if (mChoiceDialog != null && mChoiceDialog.getWindow() != null) {
                Window window = mChoiceDialog.getWindow();
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    int minItemCount = GalleryFeature.isTablet() ? 12 : 6;
                    int height = (mAppList != null && mAppList.size() > minItemCount)
                            ? mCtx.getResources().getDimensionPixelSize(
                                    R.dimen.dialog_height_portrait)
                            : LayoutParams.WRAP_CONTENT;
                    window.setLayout(LayoutParams.WRAP_CONTENT, height);
                } else {
                    window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                }
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // The hidden notification is sent only with the popup-menu-dialog flag on and a
            // GalleryActivity context, since the facade lookup needs that activity.
            if (GalleryFeature.mUsePopupMenuDialog && mCtx instanceof GalleryActivity) {
                GalleryFacade.getInstance((GalleryActivity) mCtx).sendNotification(
                        "SHARE_DIALOG_HIDDEN");
            }

            if (mOnDialogDismissListener != null) {
                mOnDialogDismissListener.onDialogDismiss();
            }
        }

        public void setTitle(int titleId) {
            mTitleId = titleId;
        }

        @Override
        public void onResume() {
            // The caller's callback runs before the fragment's own onResume.
            if (mOnResumeListener != null) {
                mOnResumeListener.onResumeCallback();
            }
            super.onResume();
        }

        private AdapterView.OnItemLongClickListener mGridItemLongClickListener = new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view,
                    int position, long id) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri;
                // Builds a URI such as package:<packageName> for the settings screen, taking the
                // package name from the ItemInfoAdapter when present.
                uri = Uri.fromParts(SCHEME, mItemInfoHandler != null ? mItemInfoHandler
                        .getItemPackageName(position) : mAppList.get(position).activityInfo.packageName, null);
                intent.setData(uri);
                mCtx.startActivity(intent);
                return true;
            }
        };

        private AdapterView.OnItemClickListener mGridItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onChoiceItemClick(position);
            }
        };

        /**
         * Both the grid and the list click paths end here, so either layout reports the same
         * object: the adapter's object or the ResolveInfo at that position.
         */
        private void onChoiceItemClick(int position) {
            mEvent.setData(mItemInfoHandler != null ? mItemInfoHandler.getItemObject(position) : mAppList
                    .get(position));
            notifyObservers(mEvent);
            try {
                // Dismissal can throw IllegalStateException after state is saved; observers have
                // already been notified at that point.
                mDialogFragment.dismiss();
            } catch (IllegalStateException e) {
            	e.printStackTrace();
            }
        }

        private class ListClickListener implements OnClickListener {

            @Override
            public void onClick(DialogInterface dialog, int position) {
                onChoiceItemClick(position);
            }
        }

        private class AppListAdapter extends BaseAdapter {

            public long getItemId(int position) {
                return position;
            }

            public String getItem(int position) {
                String itemName = null;
                if (mItemInfoHandler != null) {
                    itemName = mItemInfoHandler.getItemName(position);
                } else {
                    PackageManager pm = mCtx.getPackageManager();
                    // Without an ItemInfoAdapter the label is loaded from PackageManager for each
                    // call, so getView pays this cost for every row.
                    itemName = mAppList.get(position).loadLabel(pm).toString();
                }
                return itemName;
            }

            @Override
            public int getCount() {
                // The count comes from the ItemInfoAdapter when one is set; otherwise mAppList
                // must be non-null here.
                return (mItemInfoHandler != null) ? mItemInfoHandler.getItemCount() : mAppList
                        .size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) mCtx
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                ColorStateList textColor;
                // getResources() here is the fragment's, which needs the fragment to be attached
                // when rows are built.
                if (GalleryFeature.mUseWhiteTheme) {
                    textColor = getResources().getColorStateList(
                            R.color.tab_list_item_text_color_white);
                } else {
                    textColor = getResources().getColorStateList(
                            R.color.tab_list_item_text_color_dark);
                }
                // convertView is ignored; each position inflates a new grid or list item layout.
                View view = inflater.inflate(mDisplayAsGridView ? R.layout.alert_dialog_gridlist_item : R.layout.alert_dialog_applist_item, parent, false);
                ImageView image = (ImageView) view.findViewById(R.id.applist_image);
                image.setImageDrawable(mItemInfoHandler != null ? mItemInfoHandler
                        .getItemIcon(position) : getAppIcon(mCtx, mAppList.get(position)));
                TextView text = (TextView) view.findViewById(R.id.applist_text);
                String item = getItem(position);
                text.setText(item.toString());
                // The themed colour is skipped only when the popup-menu-dialog flag and the white
                // theme are both on; then the layout's own colour stays.
                if (!GalleryFeature.mUsePopupMenuDialog || !GalleryFeature.mUseWhiteTheme) {
                    text.setTextColor(textColor);
                }
                text.setEllipsize(TextUtils.TruncateAt.END);
                // Every label takes exactly two lines and is cut with an ellipsis at the end, so
                // rows keep one height whatever the label length.
                text.setLines(2);
                return view;
            }
        }
    }

    /**
     * Set through setOnDialogOrientationListener and cleared by dismissDialog; the fragment reads
     * it in onConfigurationChanged.
     */
    private OnOrientationChangedListener mOnOrientationChangedListener;

    public void setOnDialogOrientationListener(OnOrientationChangedListener listener) {
        mOnOrientationChangedListener = listener;
    }

    public interface OnOrientationChangedListener {
        void onOrientationChanged(int orientation);
    }

    /**
     * URI scheme used to point the app-details settings screen at one package.
     */
    private static final String SCHEME = "package";

    private OnDialogDismissListener mOnDialogDismissListener;

    public interface OnDialogDismissListener {
        public void onDialogDismiss();
    }

    private OnResumeListener mOnResumeListener;

    public interface OnResumeListener {
        public void onResumeCallback();
    }

    public void setOnDialogDismissListener(OnDialogDismissListener dialogDismiss) {
        mOnDialogDismissListener = dialogDismiss;
    }

    public void setOnResumeListener(OnResumeListener resumeListener) {
        mOnResumeListener = resumeListener;
    }

    public void notifyDataSetChanged() {
        // Only grid mode keeps a reference to its view, so in list mode this does nothing.
        if (mGridView != null) {
            BaseAdapter adapter = (BaseAdapter) mGridView.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reports the first item without showing the dialog or waiting for a tap. At least one item
     * must exist, in the ItemInfoAdapter or in mAppList.
     */
    public void startSingleShareApp() {
        mEvent.setData(mItemInfoHandler != null ? mItemInfoHandler.getItemObject(0) : mAppList
                .get(0));
        notifyObservers(mEvent);
    }
}
