/*
 * Builds the selection-mode action bar in one of two forms, chosen by
 * GalleryFeature.mUseSelectionOnActionBar: a check box with a text label inflated as the action
 * bar's custom view, or a select_all_menu button that opens a ListPopupWindow with Select All and
 * Deselect All entries. Both forms end in notifyObservers with EVENT_SELECT_ALL or
 * EVENT_UNSELECT_ALL, and the check-box form also records the choice in DataHolderSelect.
 * Construction runs setSelectionModeBar and then setActionBarView on the UI thread, because the
 * second installs the view the first inflates. mNumberOfItemsSelected and mIsSelectAll are shared
 * state that decides which popup entries are enabled, and multi-pick limits come from the
 * activity's intent extras.
 */
package com.sec.samsung.collage.view;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.secutil.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.core.Event;
import com.sec.samsung.collage.util.Consts;
import com.sec.samsung.collage.view.common.SelectionModeBar;

public abstract class AbstractActionBarViewForSelection extends AbstractActionBarView {
    private static final String TAG = AbstractActionBarViewForSelection.class.getSimpleName();
    private ListPopupWindow mPopupMenu;
    /**
     * Set by showPopupMenu and read by isPopupMenuVisible; while it is true, showPopupMenu skips
     * showing and only checks the max-count toast.
     */
    private boolean mIsPopupShow;
    /**
     * When true, updatePopupMenuItemsVisibility disables the Select All entry; it is set by a
     * Select All pick, by reaching the intent's max count, or by updateButton.
     */
    private boolean mIsSelectAll;
    private SelectAllMenuAdapter mSelectAllMenuAdapter;

    private LinearLayout mSelectionModeOnActionBarLayout;

    protected View mSelectionActionBarView;
    protected Button mSelectButton;
    private TextView mSelectionButton;
    protected CheckBox mCheckBox;
    /**
     * Count used to decide whether Deselect All is enabled; written by setSelectAllButtonTitle and
     * setSelectedItemCount and read when a popup entry is clicked.
     */
    protected int mNumberOfItemsSelected;

    protected SelectionModeBar mSelectionModeBar;

    public AbstractActionBarViewForSelection(Context context) {
        super(context);
        mIsPopupShow = false;
        mIsSelectAll = false;
        initialize();
    }

    public AbstractActionBarViewForSelection(Context context, int actionBarFlags) {
        super(context, actionBarFlags);
        mIsPopupShow = false;
        mIsSelectAll = false;
        initialize();
    }

    /**
     * runOnUiThread runs the task at once when called on the UI thread and posts it otherwise, so
     * the views may not exist yet when a constructor called from another thread returns.
     */
    private void initialize() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setSelectionModeBar();
                setActionBarView();
            }
        });
    }

    /**
     * Only the check-box form inflates anything here; with the flag off, mCheckBox,
     * mSelectionButton and the layout stay null, so setEnableSelectionOnActionBar and
     * setCheckboxState are only usable in the check-box form.
     */
    protected void setSelectionModeBar() {
        if(GalleryFeature.mUseSelectionOnActionBar) {
            mSelectionActionBarView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.action_select_on_action_bar_mode, null);

            mSelectionModeOnActionBarLayout = (LinearLayout) mSelectionActionBarView.findViewById(R.id.selection_on_action_bar_layout);

            mCheckBox = (CheckBox) mSelectionActionBarView.findViewById(R.id.select_all_check_box);

            mSelectionButton = (TextView) mSelectionActionBarView.findViewById(R.id.select_all_text_view);

            mSelectionButton.setPadding(0, 0, 0, 0);

            // A tap on the row does not toggle the box by itself, so the listener flips it by
            // hand: a checked box becomes unchecked, DataHolderSelect is set false and
            // EVENT_UNSELECT_ALL is sent.
            mSelectionModeOnActionBarLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (mCheckBox.isEnabled()) {
                        if (mCheckBox.isChecked()) {
                            mCheckBox.setChecked(false);
                            DataHolderSelect.getInstance().setData(false);
                            notifyObservers(Event.Builder.Create().setType(Event.EVENT_UNSELECT_ALL));
                        }
                        else {
                            mCheckBox.setChecked(true);
                            DataHolderSelect.getInstance().setData(true);
                            notifyObservers(Event.Builder.Create().setType(Event.EVENT_SELECT_ALL));
                        }
                    }
                }

            });

            // The CheckBox has already toggled its own state before onClick runs, so the new state
            // is read as it is rather than flipped, the opposite of the row listener above.
            mCheckBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (mCheckBox.isEnabled()) {
                        if (!mCheckBox.isChecked()) {
                            DataHolderSelect.getInstance().setData(false);
                            notifyObservers(Event.Builder.Create().setType(Event.EVENT_UNSELECT_ALL));
                        }
                        else {
                            DataHolderSelect.getInstance().setData(true);
                            notifyObservers(Event.Builder.Create().setType(Event.EVENT_SELECT_ALL));
                        }
                    }
                }
            });
        }
    }


    private void setActionBarView() {
        // With the flag off, mSelectionActionBarView is still null here unless a subclass assigned
        // it, so the custom view is set to null.
        mMainActionBar.setCustomView(mSelectionActionBarView);
        mMainActionBar.setDisplayShowTitleEnabled(false);

        if (GalleryFeature.mUseSelectionOnActionBar) {
            mMainActionBar.setDisplayHomeAsUpEnabled(false);
            mMainActionBar.setHomeButtonEnabled(false);
        } else {
            mMainActionBar.setDisplayHomeAsUpEnabled(true);
            mMainActionBar.setHomeButtonEnabled(true);
        }
        // Clears any tabs and list navigation on the action bar so that only the custom view is
        // shown.
        mMainActionBar.removeAllTabs();
        mMainActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        mMainActionBar.setIcon(null);
        mMainActionBar.setDisplayHomeAsUpEnabled(false);
        mMainActionBar.setHomeButtonEnabled(false);
        mMainActionBar.setDisplayShowHomeEnabled(false);
    }

    /**
     * Does nothing when the activity has no select_all_menu button. An existing popup is reused;
     * onPause, disablePopupMenu and dismissPopupMenu null it, so a later call builds a new one.
     */
    protected void setupPopupMenu(String menuTitle) {
        Button btn = (Button) ((Activity) mContext).findViewById(R.id.select_all_menu);
        if (btn == null) {
            return;
        }

        btn.setSystemUiVisibility(GalleryFeature.mSystemUiVisibility);

        if (mPopupMenu == null) {
            // The device-default theme wrapper gives the popup the theme that goes with the black
            // action bar instead of the activity's own theme.
            if (GalleryFeature.mUseBlackActionBar) {
                Context wrapper = new ContextThemeWrapper(mContext,
                        android.R.style.Theme_DeviceDefault);
                mPopupMenu = new ListPopupWindow(wrapper);
            } else {
                mPopupMenu = new ListPopupWindow(mContext);
            }
        }

        final String[] menus;
        menus = mContext.getResources().getStringArray(R.array.selectMenu);

        // Width example: if the widest label measures 120 px and "aa" 16 px, maxTextWidth is 136;
        // with a 160 px minimum dimension the popup gets 160, and with a 100 px minimum it gets
        // 136.
        if (menus.length > 0) {
            final int minPopupMenuWidth = (int) mContext.getResources().getDimension(R.dimen.action_bar_selected_spinner_width);

            mContext.getResources().getDimensionPixelSize(
                    R.dimen.action_bar_selected_spinner_popup_menu_item_padding);

            TextPaint tp = btn.getPaint();
            float maxTextLen = 0;
            for (String menu: menus) {
                float textLen = tp.measureText(menu);
                maxTextLen = Math.max(maxTextLen, textLen);
            }
            // Add room for two extra characters after the longest item
            int maxTextWidth = (int) (maxTextLen + tp.measureText("aa"));
            int popupMenuWidth = maxTextWidth < minPopupMenuWidth ? minPopupMenuWidth : maxTextWidth;

            mPopupMenu.setWidth(popupMenuWidth); // needs to be large enough to prevent the text from being truncated
        }

        if (null != menuTitle)
            btn.setText(menuTitle);
        // Any exception from dismiss or show is printed and the tap is otherwise ignored.
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (mPopupMenu != null) {
                        mPopupMenu.dismiss();
                        mPopupMenu.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if (GalleryFeature.isTablet()) {
            btn.setTypeface(Typeface.create("sec-roboto-light", Typeface.NORMAL));
        }

        // The popup is positioned against the button, moved by the vertical offset dimension.
        mPopupMenu.setAnchorView(btn);
        mPopupMenu.setVerticalOffset((int) mContext.getResources().getDimension(
                R.dimen.action_bar_selectall_spinner_horizontal_offset));

        // The order of R.array.selectMenu must match processSelectAllMenuItemClick, where position
        // 0 is Select All and position 1 is Deselect All.
        if (GalleryFeature.isTablet() || GalleryFeature.mUseWhiteTheme) {
            mSelectAllMenuAdapter = new SelectAllMenuAdapter(mContext, R.layout.simple_list_item_1, menus);
        } else {
            mSelectAllMenuAdapter = new SelectAllMenuAdapter(mContext, android.R.layout.simple_list_item_1,
                menus);
        }
        mPopupMenu.setAdapter(mSelectAllMenuAdapter);

        mPopupMenu.setModal(true);
        mPopupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The count is read when the entry is clicked, not when the listener is set up, so
                // it reflects the latest setSelectedItemCount or setSelectAllButtonTitle.
                processSelectAllMenuItemClick(position, mNumberOfItemsSelected);
                mPopupMenu.dismiss();
            }
        });
    }

    @Override
    public void onConfigChanged(Configuration config) {
        if (mPopupMenu != null) {
            // Dismissing and then calling postShow lays the open popup out again for the new
            // configuration while keeping it on screen.
            if (mPopupMenu.isShowing()) {
                mPopupMenu.dismiss();
                mPopupMenu.postShow();
            }
        }
    }

    /**
     * True only in multi-pick mode when the marked count equals the intent's maximum, for example
     * 5 marked with pick-max-item 5; callers then show the limit toast instead of selecting all.
     */
    private boolean updatePopupMenuButtonState() {
        int countOfSelectedItems = mSelectionModeProxy.getNumberOfMarkedAsSelected();
        boolean isMultiPickMode = isMultiPickMode();
        int maxCount = getMaxCount();

        return isMultiPickMode && countOfSelectedItems == maxCount;
    }

    private boolean isMultiPickMode() {
        Intent intent = ((Activity)mContext).getIntent();
        // Multi-pick is recognised either by the boolean extra or by the MULTIPLE_PICK action
        // string.
        return intent.getBooleanExtra("multi-pick", false)
                || "android.intent.action.MULTIPLE_PICK".equals(intent.getAction());
    }

    private int getMaxCount() {
        Intent intent = ((Activity)mContext).getIntent();
        // Returns -1 when the intent carries no pick-max-item extra, which the callers treat as
        // having no limit.
        return intent.getIntExtra("pick-max-item", -1);
    }

    @Override
    public ListPopupWindow getPopUpMenu() {
        return mPopupMenu;
    }

    protected void setSelectAllButtonTitle(int quantitySelectedAlbum, String title) {
        setSelectAllButtonTitle(quantitySelectedAlbum, title, true);
    }

    protected void setSelectAllButtonTitle(int quantitySelectedAlbum, String title, boolean checkButtonState) {
        // When the custom view was never inflated, nothing changes here, not even the stored
        // count.
        if(mSelectionActionBarView == null){
            Log.w(TAG, "setSelectAllButtonTitle() mSelectionActionBarView is null.");
            return;
        }

        mNumberOfItemsSelected = quantitySelectedAlbum;
        if (GalleryFeature.mUseSelectionOnActionBar) {
            // The text view is looked up again in the activity rather than taken from the inflated
            // view, so the title is only set once that view is attached to the activity.
            mSelectionButton = (TextView) ((Activity) mContext)
                    .findViewById(R.id.select_all_text_view);
            if (mSelectionButton != null)
                mSelectionButton.setText(title);
        } else {

            if (checkButtonState)
                mNumberOfItemsSelected = quantitySelectedAlbum;

            mSelectButton = (Button) ((Activity) mContext).findViewById(R.id.select_all_menu);
            if (mSelectButton != null) {
                mSelectButton.setText(title);
                mSelectButton.setContentDescription(title);
            }
            // Example: with pick-max-item 10, selecting 10 or more sets mIsSelectAll; with no
            // extra (-1) it is left alone. This method never clears the flag; Deselect All and
            // updateButton do that.
            if (quantitySelectedAlbum >= getMaxCount() && getMaxCount() != -1) {
                mIsSelectAll = true;
            }
            // Passing checkButtonState false updates the text and count but leaves the popup
            // entries as they were.
            if (checkButtonState)
                updatePopupMenuItemsVisibility(mIsSelectAll, quantitySelectedAlbum);
        }
    }

    protected void processSelectAllMenuItemClick(int position, int quantitySelectedAlbum) {
        switch (position) {
            case 0: // Select All
                // At the multi-pick maximum, the limit toast is shown and no event is sent;
                // positions other than 0 and 1 are ignored.
                boolean disableSelectAllItem = updatePopupMenuButtonState();
                if (disableSelectAllItem) {
                    int maxCount = getMaxCount();
                    if (maxCount != -1) {
                        String toastString = mContext.getResources().getString(
                                R.string.maximum_selection_number_exceeded,
                                maxCount);
                        Utils.showToast(mContext, toastString.toString());
                        return;
                    }
                }

                mIsSelectAll = true;
                updatePopupMenuItemsVisibility(mIsSelectAll, quantitySelectedAlbum);
                notifyObservers(Event.Builder.Create().setType(Event.EVENT_SELECT_ALL));
                break; // select all
            case 1: // Deselect All
                mIsSelectAll = false;
                updatePopupMenuItemsVisibility(mIsSelectAll, quantitySelectedAlbum);
                notifyObservers(Event.Builder.Create().setType(Event.EVENT_UNSELECT_ALL));
                break; // deselect all
            default:
        }
    }

    protected void updatePopupMenuItemsVisibility(boolean isSelectAll, int quantitySelectedAlbum) {
        if (mSelectAllMenuAdapter != null) {

            // Example: 3 selected enables Deselect All and 0 disables it; in multi-pick mode it is
            // also disabled when the current media set has nothing selected. Select All is enabled
            // exactly when isSelectAll is false.
            boolean unselectAllEnable = quantitySelectedAlbum > 0 ? true : false;

            if (isMultiPickMode() && mSelectionModeProxy.getCurrentMediaSetSelectedCount() == 0) {
                unselectAllEnable = false;
            }

            mSelectAllMenuAdapter.setMenuEnable(!isSelectAll, unselectAllEnable);
        }
    }

    protected void notifyDataSetChanged() {
        if (mSelectAllMenuAdapter != null)
            mSelectAllMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Uses the stored count, unlike the overload below, which takes the count of selected camera
     * items from the caller.
     */
    protected void updateButton(boolean toggleImage) {
        mIsSelectAll = toggleImage;
        updatePopupMenuItemsVisibility(mIsSelectAll, mNumberOfItemsSelected);
        notifyDataSetChanged();
    }

    @Override
    protected void updateButton(boolean toggleImage, int countOfSelectedCameraItems) {
        mIsSelectAll = toggleImage;
        updatePopupMenuItemsVisibility(mIsSelectAll, countOfSelectedCameraItems);
        notifyDataSetChanged();
    }

    @Override
    protected void updateButton(final Consts.ButtonType button, final int visible, final boolean toggleImage) {
        super.updateButton(button, visible, toggleImage);

        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if(GalleryFeature.mUseSelectionOnActionBar) {
                    if (mSelectionModeOnActionBarLayout != null) {

                        if(visible == View.GONE) {
                            setCheckboxState(false);
                            setEnableSelectionOnActionBar(false);
                            Log.e(TAG, "Ron Check 2");
                        } else {
                            setEnableSelectionOnActionBar(true);
                            Log.e(TAG, "Ron Check 3");
                            if (button == Consts.ButtonType.BUTTON_SELECTALL) {
                                setCheckboxState(toggleImage);

                            }
                        }
                    } else {
                        Log.d(TAG, "mSelectionModeOnActionBarLayout is null");
                    }
                } else {
                    updatePopupMenuItemsVisibility(toggleImage, mNumberOfItemsSelected);
                    mSelectionButton = (Button)((Activity) mContext).findViewById(R.id.select_all_menu);
                    if (mSelectionButton != null) {
                        if (visible == View.GONE) {
                            mSelectionButton.setEnabled(false);
                        } else {
                            mSelectionButton.setEnabled(true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Needs the check box, label and layout from setSelectionModeBar to be set. The check box is
     * shown at 0.8 alpha when enabled and at 0.4 when disabled.
     */
    public void setEnableSelectionOnActionBar(boolean enabled) {
        mCheckBox.setEnabled(enabled);
        mSelectionButton.setEnabled(enabled);
        mSelectionModeOnActionBarLayout.setClickable(enabled);
        mSelectionModeOnActionBarLayout.setFocusable(enabled);

        if(enabled) {
            mCheckBox.setAlpha(0.8f);
        } else {
            mCheckBox.setAlpha(0.4f);
        }
    }

    public void setCheckboxState(boolean state) {
        mCheckBox.setChecked(state);
    }

    public int getSelectedItemsCount() {
        return mNumberOfItemsSelected;
    }

    @Override
    protected void setSelectedItemCount(int selectItemCount) {
        mNumberOfItemsSelected = selectItemCount;
    }

    /**
     * Dropping the popup means the next setupPopupMenu call builds a new one.
     */
    @Override
    public void onPause() {
        if (mPopupMenu != null) mPopupMenu.dismiss();
        mPopupMenu = null;
    }

    /**
     * Subclasses can return false to stop showPopupMenu from opening the popup.
     */
    protected boolean checkPopupMenuItemVisibility() {
        return true;
    }

    @Override
    public void disablePopupMenu() {
        // mSelectButton is assigned in the popup branch of setSelectAllButtonTitle, so until that
        // has run and found the button, this does nothing.
        if (mSelectButton != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mSelectButton.setEnabled(false);
                    if (mPopupMenu != null)
                        mPopupMenu.dismiss();
                    mPopupMenu = null;
                }
            });
        }
    }

    protected boolean isPopupMenuVisible() {
        return mIsPopupShow;
    }

    protected void dismissPopupMenu() {
        if (mPopupMenu != null) {
            mPopupMenu.dismiss();
        }
        mPopupMenu = null;
    }

    /**
     * Opens the popup only if it exists, has not been shown by this method before and the
     * visibility hook allows it. Otherwise, at the multi-pick maximum it shows the limit toast,
     * and in any other case it does nothing.
     */
    protected void showPopupMenu() {
        if (mPopupMenu != null && mIsPopupShow == false && checkPopupMenuItemVisibility()) {
            mIsPopupShow = true;
            mPopupMenu.show();
        } else {
            boolean disableSelectAllItem = updatePopupMenuButtonState();
            if (disableSelectAllItem) {
                int maxCount = getMaxCount();
                if (maxCount != -1) {
                    String toastString = mContext.getResources().getString(
                            R.string.maximum_selection_number_exceeded,
                            maxCount);
                    Utils.showToast(mContext, toastString.toString());
                    return;
                }
            }
        }
    }
}
