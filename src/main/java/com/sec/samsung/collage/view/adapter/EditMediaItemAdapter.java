/*
 * Extends the photo-grid adapter so each thumbnail gets edit-mode decorations: a selection
 * checkbox, an add button in new-album mode, a delete button on the header cell, and, for drag
 * previews, a badge with the number of selected items. setNewAlbumMode picks which
 * SelectionModeProxy backs the adapter, and it must run before isSelected, selectedCount, the drag
 * preview or the checkbox drawing, because they all read mSelectionManager. getView lets the
 * parent build the cell, then chooses one decoration path from the header flag, the selection
 * state and the album mode, and finishes with the delete button for every non-null cell.
 * Decorations are child views found and reused by fixed IDs, so a recycled cell is updated rather
 * than rebuilt.
 */
package com.sec.samsung.collage.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.data.LocalMediaItem;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.ResourceManager;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.glview.GlImageView;
import com.sec.samsung.collage.glview.GlLayer;
import com.sec.samsung.collage.glview.GlTextView;
import com.sec.samsung.collage.glview.GlView;
import com.sec.samsung.collage.model.SelectionModeProxy;
import com.sec.samsung.collage.model.ViewStateProxy;
import com.sec.samsung.collage.view.photoview.ConfigPhoto;

import java.util.List;

public class EditMediaItemAdapter extends MediaItemAdapter {

    private SelectionModeProxy mSelectionManager;
    private boolean mNewAlbumMode;
    /**
     * Per-device photo view dimensions, loaded once in the constructor and read by the checkbox
     * sizing and multishot offset helpers.
     */
    private ConfigPhoto.PhotoView mConfig = null;
    /**
     * Copy of the attribute flags also passed to the parent; bit 0 (mask 1L) is what enables a
     * non-zero offset in getMultishotOffsetRight.
     */
    private long mAttr = 0;
    /**
     * Value of ext that makes getViewExt return the drag preview instead of delegating to the
     * parent.
     */
    public static final int ATTR_DRAW_CNT = 0x100;

    public EditMediaItemAdapter(Context context, String data, int count, long attr) {
        super(context, data, count, attr);
        mConfig = ConfigPhoto.PhotoView.get(mContext);
        mAttr = attr;
    }

    /**
     * The proxy is resolved again on every call, so the field follows the latest mode; until the
     * first call mSelectionManager is null, so the methods that read it need this call first.
     */
    public void setNewAlbumMode(boolean mode) {
        mNewAlbumMode = mode;
        String proxyName = mNewAlbumMode ? "NEWALBUM_SELECTION_MODE_PROXY"
                : "SELECTION_MODE_PROXY";
        mSelectionManager = (SelectionModeProxy) GalleryFacade.getInstance(
                (GalleryActivity) mContext).retrieveProxy(proxyName);
    }

    public boolean isNewAlbumMode() {
        return mNewAlbumMode;
    }

    @Override
    public GlView getView(int position, GlView convertView, GlLayer parent) {
        // The parent builds or recycles the thumbnail cell; a null result skips all decoration and
        // is returned as is.
        GlImageView v = (GlImageView) super.getView(position, convertView, parent);
        GlImageView checkBoxView;
        if (v != null) {
            // Marking is read from the selection proxy that matches the mode setNewAlbumMode
            // picked.
            SelectionModeProxy selectionManager = (SelectionModeProxy) GalleryFacade
                    .getInstance((GalleryActivity) mContext)
                    .retrieveProxy(mNewAlbumMode ? "NEWALBUM_SELECTION_MODE_PROXY"
                            : "SELECTION_MODE_PROXY");
            // Child ID 4 is the checkbox slot that drawCheckboxAndMark creates; it is looked up
            // here so the header and new-album branches can hide it.
            checkBoxView = (GlImageView) v.findViewByID(4);
            boolean marked = false;
            // Header cell: no checkbox and no mark, only the delete button drawn below.
            if (mNewAlbumHeader) {
                if (checkBoxView != null) {
                    checkBoxView.setVisibility(GlView.INVISIBLE);
                }
            } else {
                marked = selectionManager.isSelected(getItem(position));
                if (isCameraSet()) {
                    // A grouped camera item counts as selected if any of its items is.
                    marked = false;
                    List<MediaItem> items = getIntrItems(position);
                    if (items != null) {
                        for (MediaItem mi : items) {
                            if (selectionManager.isSelected(mi)) {
                                marked = true;
                                break;
                            }
                        }
                    }
                }
                // Three outcomes: in new-album mode, a marked item during selection hides its
                // checkbox and sets mViewResult to 1; otherwise, new-album mode without
                // mUseNewAlbumDrop shows the add button; every other case draws the checkbox.
                // Example: mNewAlbumMode true, selection mode on, item unmarked and
                // mUseNewAlbumDrop false gives the add button.
                if (mNewAlbumMode && selectionManager.isSelectionMode() && marked) {
                    if (checkBoxView != null) {
                        checkBoxView.setVisibility(GlView.INVISIBLE);
                    }
                    mViewResult = 1;
                } else if (GalleryFeature.mUseNewAlbumDrop == false && mNewAlbumMode == true) {
                    drawAddButton(v, position, parent);
                } else {
                    drawCheckboxAndMark(v, position, parent);
                }
            }
            // Runs for header and non-header cells alike; drawDeleteButton itself decides
            // visibility from the header flag.
            drawDeleteButton(v, position);
        }
        return v;
    }

    @Override
    public GlView getViewExt(int position, GlView convertView, GlLayer parent, int ext, Object obj) {
        // ATTR_DRAW_CNT skips any extended drawing in the parent and returns the drag preview
        // with the selected-count badge.
        if (ext == ATTR_DRAW_CNT)
            return getDraggingView(position, convertView, parent);
        else
            return super.getViewExt(position, convertView, parent, ext, obj);
    }

    /**
     * Creates the delete icon at child ID 6 on first use, sized to the drawable's intrinsic size,
     * then only toggles visibility, so a recycled cell picks up the current header flag.
     */
    private void drawDeleteButton(GlImageView v, int position) {
        GlImageView checkBoxView = (GlImageView) v.findViewByID(6);
        if (checkBoxView == null) {
            Drawable check = mContext.getResources().getDrawable(R.drawable.sw_btn_thumb_delete);
            checkBoxView = new GlImageView(mContext);
            v.addChild(checkBoxView, 6);
            checkBoxView.setDrawable(check);
            checkBoxView.setSize(check.getIntrinsicWidth(), check.getIntrinsicHeight());
            checkBoxView.setFitMode(0);
            checkBoxView.setAlign(3, 1);
        }
        checkBoxView.setVisibility(mNewAlbumHeader ? GlView.VISIBLE : GlView.INVISIBLE);
    }

    /**
     * False outside selection mode, even for an item the proxy still holds as selected.
     */
    public boolean isSelected(int position) {
        return mSelectionManager.isSelectionMode() && mSelectionManager.isSelected(getItem(position));
    }

    /**
     * Count comes from the proxy chosen for the current mode, so setNewAlbumMode must have run.
     */
    public int selectedCount() {
        return mSelectionManager.getNumberOfMarkedAsSelected();
    }

    /**
     * Builds the cell through the parent, then layers a count badge background at child ID 10 and
     * the count text at ID 9. The badge widens with the digit count while its left margin shrinks.
     * For example, on a phone 150 selected gives a 74x56 badge at margins 124,17,19,0, and 12000
     * gives 82x56 at 116,17,19,0. Tablets use a 46-high badge. A count of 0 falls into the
     * single-digit band.
     */
    private GlView getDraggingView(int position, GlView convertView, GlLayer parent) {
        final int selectedCount = mSelectionManager.getNumberOfMarkedAsSelected();
        GlImageView v = (GlImageView) super.getView(position, convertView, parent);
        GlImageView cntBackground = (GlImageView) v.findViewByID(10);
        if (cntBackground == null) {
            cntBackground = new GlImageView(mContext);
            v.addChild(cntBackground, 10);
        }
        if (GalleryFeature.isTablet(mContext)) {
            if (selectedCount > 9999) {  //9999+
                cntBackground.setSize(72, 46);
                cntBackground.setMargine(106, 27, 19, 0);
            } else if (selectedCount > 99) {  // 100~
                cntBackground.setSize(64, 46);
                cntBackground.setMargine(114, 27, 19, 0);
            } else if (selectedCount > 9) { //10~99
                cntBackground.setSize(58, 46);
                cntBackground.setMargine(122, 27, 19, 0);
            } else { //1~9
                cntBackground.setSize(46, 46);
                cntBackground.setMargine(130, 27, 17, 0);
            }
        } else {
            if (selectedCount > 9999) {  //9999+
                cntBackground.setSize(82, 56);
                cntBackground.setMargine(116, 17, 19, 0);
            } else if (selectedCount > 99) {  // 100~
                cntBackground.setSize(74, 56);
                cntBackground.setMargine(124, 17, 19, 0);
            } else if (selectedCount > 9) { //10~99
                cntBackground.setSize(68, 56);
                cntBackground.setMargine(132, 17, 19, 0);
            } else { //1~9
                cntBackground.setSize(56, 56);
                cntBackground.setMargine(140, 17, 17, 0);
            }
        }
        cntBackground.setFitMode(2);
        cntBackground.setAlign(1, 1);

        cntBackground.setImageResource(R.drawable.gallery_split_drag_bg);
        drawDragCnt(v);

        return v;
    }

    /**
     * Uses the badge's digit bands plus a separate 1000–9999 band, and caps the text at "9999+"
     * above 9999. Example on a tablet: 45 selected gives text "45" at size 25 with margins 107 and
     * 37; 0 falls into the last branch and shows "0".
     */
    private void drawDragCnt(GlImageView v) {
        String nums = null;
        int textSize = 0;
        int leftMargin = 0, rightMargin = 0;
        int selectedCount = mSelectionManager.getNumberOfMarkedAsSelected();
        if (true == GalleryFeature.isTablet(mContext)) {
            if (selectedCount > 9999) {  //9999+
                textSize = 17;
                leftMargin = 96;
                rightMargin = 40;
                nums = "9999+";
            } else if (selectedCount > 999) { //1000~9999
                textSize = 17;
                leftMargin = 94;
                rightMargin = 40;
                nums = selectedCount + "";
            } else if (selectedCount > 99) { //100~999
                textSize = 17;
                leftMargin = 94;
                rightMargin = 42;
                nums = selectedCount + "";
            } else if (selectedCount > 9) { //10~99
                textSize = 25;
                leftMargin = 107;
                rightMargin = 37;
                nums = selectedCount + "";
            } else {
                textSize = 27;
                leftMargin = 111;
                rightMargin = 35;
                nums = selectedCount + "";
            }
        } else {
            if (selectedCount > 9999) {  //9999+
                textSize = 19;
                leftMargin = 122;
                rightMargin = 36;
                nums = "9999+";
            } else if (selectedCount > 999) { //1000~9999
                textSize = 19;
                leftMargin = 124;
                rightMargin = 36;
                nums = selectedCount + "";
            } else if (selectedCount > 99) { //100~999
                textSize = 23;
                leftMargin = 125;
                rightMargin = 32;
                nums = selectedCount + "";
            } else if (selectedCount > 9) { //10~99
                textSize = 32;
                leftMargin = 137;
                rightMargin = 27;
                nums = selectedCount + "";
            } else {
                textSize = 37;
                leftMargin = 141;
                rightMargin = 25;
                nums = selectedCount + "";
            }
        }
        GlTextView mNumberText = (GlTextView) v.findViewByID(9);
        // The text view is built with the band's text size and a fixed color, then aligned and
        // offset by the band's left and right margins.
        GlTextView cntView = GlTextView.newInstance(nums, null, textSize,
                -14723219, 200.0f, true);
        v.addChild(cntView, 9);

        cntView.setAlign(2, 1);
        cntView.setText(nums);
        cntView.setMargine(leftMargin, rightMargin, 0, 0);
        cntView.setVisibility(GlView.VISIBLE);
    }

    /**
     * Adds the add icon at child ID 21 on first use; its 60x60 size, margins, alignment and image
     * are reapplied on every call.
     */
    private void drawAddButton(GlImageView v, int position, GlLayer parent) {
        GlImageView checkBoxView = (GlImageView) v.findViewByID(21);
        if (checkBoxView == null) {
            checkBoxView = new GlImageView(mContext);
            v.addChild(checkBoxView, 21);
        }
        checkBoxView.setSize(60, 60);
        checkBoxView.setMargine(12, 10, 10, 12);
        checkBoxView.setFitMode(1);
        checkBoxView.setAlign(3, 1);
        checkBoxView.setImageResource(R.drawable.sw_btn_add);
        checkBoxView.setVisibility(GlView.VISIBLE);
    }

    /**
     * In selection mode, shows child ID 4 with the on or off check drawable fetched through
     * ResourceManager, sized to that drawable's intrinsic dimensions with zero margins. Outside
     * selection mode, an existing checkbox is hidden and none is created. Both the mode test and
     * the mark come from mSelectionManager, so the proxy chosen by setNewAlbumMode decides them.
     */
    private void drawCheckboxAndMark(GlImageView v, int position,
                                    GlLayer parent) {
        GlImageView checkBoxView = (GlImageView) v.findViewByID(4);
        if (mSelectionManager.isSelectionMode()) {
            int resIdOn = R.drawable.tw_gallery_btn_check_on;
            int resIdOff = R.drawable.tw_gallery_btn_check_off;
            Drawable mark = null;
            if (mSelectionManager.isSelected(getItem(position))) {
                mark = ResourceManager.getInstance().getDrawable(mContext.getResources(), resIdOn);
            } else {
                mark = ResourceManager.getInstance().getDrawable(mContext.getResources(), resIdOff);
            }
            if (checkBoxView == null) {
                checkBoxView = new GlImageView(mContext);
                v.addChild(checkBoxView, 4);
            }
            int fitMode = 0;
            int w = mark.getIntrinsicWidth();
            int h = mark.getIntrinsicHeight();

            ViewStateProxy viewState = (ViewStateProxy) GalleryFacade.getInstance((GalleryActivity) mContext).retrieveProxy("VIEW_STATE_PROXY");
            viewState.getTopState();
            checkBoxView.setSize(w, h);
            checkBoxView.setMargine(0, 0, 0, 0);
            checkBoxView.setDrawable(mark);
            checkBoxView.setFitMode(fitMode);
            checkBoxView.setAlign(3, 1);
            checkBoxView.setVisibility(GlView.VISIBLE);
        } else {
            if (checkBoxView != null)
                checkBoxView.setVisibility(GlView.INVISIBLE);
        }
    }

    /**
     * Picks checkbox size and margins from mConfig by orientation and column count. Wide mode uses
     * the _4 set for 4 or more columns, the _3 set for exactly 3 and the _2 set otherwise;
     * portrait uses the _2 set for 2 or more columns and the _1 set below that. The multishot
     * offset is added to the configured right margin; for example, wide with 5 columns uses
     * land_size_4 and land_right_margin_4 plus the offset.
     */
    private void setSizeAndMargine(GlImageView checkBoxView, boolean isWideMode, int multishotoffset, int colCnt) {
        if (isWideMode) {
            if (colCnt >= 4) {
                checkBoxView.setSize(mConfig.photoview_checkbox_land_size_4, mConfig.photoview_checkbox_land_size_4);
                checkBoxView.setMargine(0, mConfig.photoview_checkbox_land_top_margin_4, mConfig.photoview_checkbox_land_right_margin_4 + multishotoffset, 0);
            } else if (colCnt == 3) {
                checkBoxView.setSize(mConfig.photoview_checkbox_land_size_3, mConfig.photoview_checkbox_land_size_3);
                checkBoxView.setMargine(0, mConfig.photoview_checkbox_land_top_margin_3, mConfig.photoview_checkbox_land_right_margin_3 + multishotoffset, 0);
            } else {
                checkBoxView.setSize(mConfig.photoview_checkbox_land_size_2, mConfig.photoview_checkbox_land_size_2);
                checkBoxView.setMargine(0, mConfig.photoview_checkbox_land_top_margin_2, mConfig.photoview_checkbox_land_right_margin_2 + multishotoffset, 0);
            }
        } else {
            if (colCnt >= 2) {
                checkBoxView.setSize(mConfig.photoview_checkbox_port_size_2, mConfig.photoview_checkbox_port_size_2);
                checkBoxView.setMargine(0, mConfig.photoview_checkbox_port_top_margin_2, mConfig.photoview_checkbox_port_right_margin_2 + multishotoffset, 0);
            } else {
                checkBoxView.setSize(mConfig.photoview_checkbox_port_size_1, mConfig.photoview_checkbox_port_size_1);
                checkBoxView.setMargine(0, mConfig.photoview_checkbox_port_top_margin_1, mConfig.photoview_checkbox_port_right_margin_1 + multishotoffset, 0);
            }
        }
    }

    /**
     * Returns a non-zero offset only for a non-header camera set with attribute bit 0 set, whose
     * item is a LocalMediaItem with mGroupItemsCnt of at least 2. The offset follows the same
     * column bands as setSizeAndMargine. Anything else, including a null item, yields 0.
     */
    private int getMultishotOffsetRight(boolean isWideMode, int position, int colCnt) {
        int multishotoffset = 0;
        MediaItem item = getItem(position);
        if (mNewAlbumHeader == false && isCameraSet() && ((mAttr & 1L) != 0)
                && item != null) {
            if (item instanceof LocalMediaItem) {
                LocalMediaItem mediaItem = (LocalMediaItem) item;
                if (mediaItem.mGroupItemsCnt >= 2) {
                    if (isWideMode) {
                        multishotoffset = (colCnt >= 4) ? mConfig.photoview_checkbox_land_multiframe_offset_right_4
                                : (colCnt == 3) ? mConfig.photoview_checkbox_land_multiframe_offset_right_3
                                        : mConfig.photoview_checkbox_land_multiframe_offset_right_2;
                    } else {
                        multishotoffset = (colCnt >= 2) ? mConfig.photoview_checkbox_port_multiframe_offset_right_2
                                : mConfig.photoview_checkbox_port_multiframe_offset_right_1;
                    }
                }
            }
        }
        return multishotoffset;
    }
}
