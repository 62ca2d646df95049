/*
 * Supplies the collage timeline grid with media item views and, for ATTR_DRAW_TAG requests, with
 * tag views that label where a new album or month begins. getViewExt sends tag requests to
 * getTagView, which reuses or builds a background image view and passes it to drawTag. drawTag
 * reads mDisplayTagType and mDisplayTagColumn, so both setters should run before tag views are
 * requested.
 */
package com.sec.samsung.collage.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.data.LocalImage;
import com.sec.android.gallery3d.data.LocalVideo;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.samsung.collage.core.TabTagType;
import com.sec.samsung.collage.glview.GlImageView;
import com.sec.samsung.collage.glview.GlLayer;
import com.sec.samsung.collage.glview.GlTextView;
import com.sec.samsung.collage.glview.GlView;

import java.util.Calendar;

public class TimelineMediaItemAdapter extends EditMediaItemAdapter {
	/**
	 * Written only when a previous item exists, so at position 0 it keeps whatever the last call
	 * left.
	 */
	private String previousAlbum;
	/**
	 * Reused across calls so that item timestamps are turned into year and month without
	 * allocating each time.
	 */
	private final Calendar mPrevCalendar = Calendar.getInstance();
	private final Calendar mCurCalendar = Calendar.getInstance();
	
	public static final int ATTR_DRAW_TAG = 0x00000010;
	private TabTagType mDisplayTagType;
	/**
	 * Items per row; with the default 0 the checked item is position - 1.
	 */
	private int mDisplayTagColumn = 0;
	public TimelineMediaItemAdapter(Context context, String string, int itemSize, long attrFlag) {
		super(context, string, itemSize, attrFlag);
		setNewAlbumMode(false);
	}

	@Override
	public GlView getView(int position, GlView convertView, GlLayer glLayer) {
		return (GlImageView) super.getView(position, convertView, glLayer);
	}
	@Override
	public GlView getViewExt(int position, GlView convertView, GlLayer glLayer, int attrFlag, Object pParam) {
	    // Only an exact match selects a tag view; a flag that combines this bit with others falls
	    // through to the plain item view.
	    if (attrFlag == ATTR_DRAW_TAG) {
	        return getTagView(position, convertView, glLayer);
	    }
		return getView(position, convertView, glLayer);
	}
	public void setDisplayTagType(TabTagType type) {
	    mDisplayTagType = type;
	}
	
	public void setColumnCount(int column) {
	    mDisplayTagColumn = column;
	}
	
	private GlView getTagView(int position, GlView convertView, GlLayer glLayer) {
        // Stays 1 for out-of-range positions and for rows that start no new album or month; only a
        // drawn label resets it to 0.
        mViewResult = 1;
        // Without a media list, the inherited mSize bounds the positions.
        final int limitCount = mMediaItemList != null ? mMediaItemList.size() : mSize;
        if (position >= limitCount) {
            return null;
        }
        GlImageView glView;
        if (convertView == null) {
            glView = new GlImageView(mContext);
            glView.setImageResource(R.drawable.timeline_view_popup_tag_bg);
            glView.setVisibility(GlView.VISIBLE);
        } else {
            glView = (GlImageView) convertView;
        }
        if (drawTag(glView, position)) {
            mViewResult = 0;
        }
        return (GlView) glView;
    }
	// Shows an album or month label when the row starts a new album / month compared to the previous item.
	private boolean drawTag(GlImageView glView, int position) {
	    // Takes the last item of the row that starts at position, clamped to the final item; with
	    // 4 columns, position 8 checks item 11 against item 7.
	    int pos = Math.min(getCount() - 1, position + mDisplayTagColumn - 1);
	    MediaItem item = getItem(pos);
	    if (item == null) {
	        return false;
	    }
	    boolean bNeedDisplay = false;
	    int preMonth = 0, preYear = 0;
	    String tagString = " ";
	    MediaItem preItem = null;
	    if (position > 0) {
	        preItem = getItem(position - 1);
	        if (preItem == null) {
	            return false;
	        }
	    } else {
	        bNeedDisplay = true;
	    }
	    if (mDisplayTagType == TabTagType.TAB_TAG_ALBUM && ((item instanceof LocalImage) || (item instanceof LocalVideo))) {
	        if (preItem != null) {
	            previousAlbum = GalleryUtils.getAlbumPathFromMediaItemPath(preItem);
            }
	        String curAlbum = GalleryUtils.getAlbumPathFromMediaItemPath(item);
	        // At position 0 bNeedDisplay is already true, so previousAlbum is not read and the
	        // label is shown.
	        if (!bNeedDisplay && previousAlbum.equals(curAlbum)) {
	            bNeedDisplay = false;
	        } else {
	            bNeedDisplay = true;
	            tagString = curAlbum;
	        }
        }  else if (mDisplayTagType == TabTagType.TAB_TAG_TIMELINE) {
            if (preItem != null) {
                mPrevCalendar.setTimeInMillis(preItem.getDateInMs());
                preYear = mPrevCalendar.get(Calendar.YEAR);
                preMonth = mPrevCalendar.get(Calendar.MONTH);
            }
            long time = item.getDateInMs();
            mCurCalendar.setTimeInMillis(time);
            int curMonth = mCurCalendar.get(Calendar.MONTH);
            int curYear = mCurCalendar.get(Calendar.YEAR);
            // With no previous item, preMonth and preYear stay 0 and bNeedDisplay forces the
            // label; the year check also separates the same month in different years.
            if ((bNeedDisplay || preMonth != curMonth || preYear != curYear)) {
                bNeedDisplay = true;
                tagString = DateUtils.formatDateTime(mContext, time, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY);
            }
        } else {
            // Other tag types, and album mode on items that are not local images or videos, leave
            // the label hidden.
            bNeedDisplay = false;
        }
	    // The label is child 100, so a recycled tag view keeps its text view and only the text is
	    // replaced, ellipsized against the same 200 limit used at creation.
	    GlTextView textView = (GlTextView) glView.findViewByID(100);
	    if (bNeedDisplay) {
            if (textView == null) {
                textView = GlTextView.newInstance(tagString, null, 30, Color.BLACK, 200, false);
                textView.setAlign(2, 2);
                textView.setMargine(0, 14, 0, 0);
                glView.addChild(textView, 100);
            } else {
                textView.setText(GlTextView.ellipsizeString(tagString, "", 200, textView.getTextPaint()));
            }
	    }
	    return bNeedDisplay;
	}
}
