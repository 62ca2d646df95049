/*
 * Shows a multi-choice dialog for picking which content sources to display, backed by a bitmask of
 * ViewByFilterType indexes. The mask is read from StatusProxy and edited in mCurrentViewType by
 * the adapter's getView and the row touch listener. It is written back and "VIEW_BY_TYPE_UPDATED"
 * is sent only when OK is pressed; Cancel leaves the proxy unchanged. Row 0 acts as the "all"
 * entry that checks or clears the other rows. Any other row toggles its own bit and recomputes the
 * ALL bit.
 */
package com.sec.samsung.collage.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.core.ViewByFilterType;
import com.sec.samsung.collage.model.StatusProxy;

import java.util.ArrayList;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class ShowContentToDisplayDialogCmd extends SimpleCommand {
    private Context mContext;
    private StatusProxy mStatusProxy;

    /* All the flags set false if Facebook, Picasa, DropBox accounts not active.*/
    private boolean mIsDropBoxAccountActive = false;
    /**
     * isViewByOptionEnabled returns these flags for their options, so a false value draws that row
     * disabled and clears its bit from the mask.
     */
    private boolean mIsSNSAccountActive = false;
    private boolean mIsPicasaAccountActive = false;
    private boolean mIsTCloudAccountActive = false;

    private AlertDialog viewTypeDialog;
    /**
     * Working copy of the selection mask; 0 means nothing is selected, which disables OK.
     */
    private int mCurrentViewType = 0;

    @Override
    public void execute(INotification noti) {
        // The notification body must be the GalleryActivity itself, because it is cast to both
        // Context and GalleryActivity.
        mContext = (Context) noti.getBody();

        final GalleryFacade facade = GalleryFacade.getInstance(
                (GalleryActivity) mContext);
        mStatusProxy = (StatusProxy) facade
                .retrieveProxy("STATUS_PROXY");

        showSubOptions();
    }

    /**
     * OK stays enabled only while at least one bit is set; this runs after every toggle.
     */
    private void updateSaveButton() {
        if (viewTypeDialog != null) {
            viewTypeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(mCurrentViewType != 0);
        }
    }

    private void updateActivedViewByTypes() {
    }

    /**
     * The checks run in order and the first match wins. ALL and LOCAL are always enabled, each
     * account-backed type follows its flag, and a type matching none is enabled.
     */
    private boolean isViewByOptionEnabled(int viewType) {
        if (ViewByFilterType.ALL.isOptionSelected(viewType)
                || ViewByFilterType.LOCAL.isOptionSelected(viewType)) {
            return true;
        } else if (ViewByFilterType.CLOUD.isOptionSelected(viewType)) {
            return mIsDropBoxAccountActive;
        } else if (ViewByFilterType.FACEBOOK.isOptionSelected(viewType)) {
            return mIsSNSAccountActive;
        } else if (ViewByFilterType.PICASA.isOptionSelected(viewType)) {
            return mIsPicasaAccountActive;
        } else if (ViewByFilterType.TCLOUD.isOptionSelected(viewType)) {
            return mIsTCloudAccountActive;
        }
        return true;
    }

    protected void showSubOptions() {
        updateActivedViewByTypes();
        // List positions map to this list's order; the filtering below has to happen before the
        // labels are built, so that label i and mValidOptions.get(i) describe the same type.
        final ArrayList<ViewByFilterType> mValidOptions = ViewByFilterType
                .getValidOptions();
		
        if (!GalleryFeature.mUseCloud) {
            mValidOptions.remove(ViewByFilterType.CLOUD);
        }
        
        /* China region hides the SNS and Picasa options */
        if (GalleryFeature.mIsChn && GalleryFeature.mUseSettings) {
            mValidOptions.remove(ViewByFilterType.FACEBOOK);
            mValidOptions.remove(ViewByFilterType.PICASA);
        }

        final String[] options = ViewByFilterType.getViewByDisplayOptions(mContext,
                mValidOptions);

        // Starts from the stored mask. Edits stay local until OK.
        mCurrentViewType = mStatusProxy.getCurrentViewByType();
        viewTypeDialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.content_to_display)
                .setAdapter(
                        new ArrayAdapter<String>(
                                mContext,
                                android.R.layout.select_dialog_multichoice,
                                android.R.id.text1,
                                options) {
                    public View getView(final int position, final View convertView,
                            final ViewGroup parent) {
                        View v = convertView;
                        // A recycled row skips super.getView, but its state, listener and text are
                        // all reset below, so reuse is harmless.
                        if (v == null) {
                            v = super.getView(position, convertView, parent);
                        }
                        final int viewType = mValidOptions.get(position).getIndex();
                        final boolean isEnabled = isViewByOptionEnabled(viewType);
                        final View itemView = v;

                        v.setEnabled(isEnabled);
                        final CheckedTextView ctv = ((CheckedTextView) v);
                        if (isEnabled) {
                            // While ALL is set, drawing each enabled row ORs in its bit; for
                            // example, a mask holding only ALL gains the LOCAL bit when the LOCAL
                            // row is drawn.
                            if (ViewByFilterType.ALL.isOptionSelected(mCurrentViewType)) {
                                mCurrentViewType |= viewType;
                            }
                            ctv.setChecked((mCurrentViewType & viewType) != 0);
                        } else {
                            // Disabled rows lose their bit, so a stored selection of an
                            // unavailable source cannot be saved with OK.
                            mCurrentViewType &= ~viewType;
                        }

                        // The listener returns true for every event, so the row toggles itself on
                        // ACTION_UP instead of through list item clicks. It also swaps in a
                        // pressed background color on ACTION_DOWN.
                        ctv.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent event) {
                                final int action = event.getAction();
                                CheckedTextView ctv = (CheckedTextView) view;
                                if (action == MotionEvent.ACTION_DOWN) {
                                    GalleryUtils.playSoundKeyClick(mContext);
                                    itemView.setBackgroundColor(GalleryFeature.mUseWhiteTheme ? 
                                            GalleryUtils.mWhiteThemeListClickedColor:GalleryUtils.mBlackThemeListClickedColor); 
                                } else if (action == MotionEvent.ACTION_CANCEL) {
                                    itemView.setBackground(null);
                                } else if (action == MotionEvent.ACTION_UP) {
                                    itemView.setBackground(null);                                   
                                    ctv.setChecked(!ctv.isChecked());
                                    ctv.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                                    if (ctv.isChecked()) {
                                        mCurrentViewType |= viewType;
                                    } else {
                                        mCurrentViewType &= ~viewType;
                                    }
                                    
                                    // Position 0 is treated as the ALL entry: when it is checked,
                                    // all enabled rows are set; when it is unchecked, all rows are
                                    // cleared.
                                    if(position==0){
                                    	updateListItem(ViewByFilterType.ALL.isOptionSelected(mCurrentViewType));                                    	
                                    } else {
                                    	// For other rows, ALL is set only when every enabled row
                                    	// is checked; invalidateViews then redraws so row 0 shows
                                    	// that state.
                                    	boolean allItemsChecked = isAllItemsSelected();                                    	
                                    	if (allItemsChecked){                                    		
                                    		mCurrentViewType |= ViewByFilterType.ALL.getIndex();                                    		
                                    	} else {
                                    		mCurrentViewType &= ~ViewByFilterType.ALL.getIndex();                                     		
                                    	}                                   
                                    	viewTypeDialog.getListView().invalidateViews();
                                    }                                      
                                    updateSaveButton();                                   
                                }
                                return true;
                            }

                            // The loop starts at 1 to skip the ALL row. The mask is updated even
                            // when getChildAt returns null for a row that has no view.
                            private void updateListItem(boolean isAllContentSelected) {                                
                                for(int i=1; i<mValidOptions.size(); i++){                                	
                                	CheckedTextView checkbox = (CheckedTextView) viewTypeDialog.getListView().getChildAt(i);
                                	ViewByFilterType vtype  = mValidOptions.get(i);                                	
                                	if(isAllContentSelected && isViewByOptionEnabled(vtype.getIndex())){                                		
	                                    if(checkbox != null) checkbox.setChecked(true);
	                                    mCurrentViewType |= vtype.getIndex();	                                    
                                	} else {
                                		if(checkbox != null) checkbox.setChecked(false);
	                                    mCurrentViewType &= ~vtype.getIndex();
                                	}
                                }
                            }

                            // Disabled rows are ignored, so two checked enabled rows plus one
                            // disabled unchecked row still count as all selected; with no rows
                            // past 0 this returns true.
                            private boolean isAllItemsSelected() {
                            	for(int i=1; i<mValidOptions.size(); i++){
                                	ViewByFilterType vtype  = mValidOptions.get(i);                               	
                                	if(!vtype.isOptionSelected(mCurrentViewType) && isViewByOptionEnabled(vtype.getIndex())){
                                		return false;
                                	}
                            	}

                            	return true;
                            }
                        });

                        TextView tv = (TextView) v.findViewById(android.R.id.text1);
                        if (tv != null) {
                            ViewGroup.LayoutParams lp = tv.getLayoutParams();
                            // Tablets get a fixed 64 row height, side padding from resources and
                            // 22 text; other devices wrap single-line text at 18.
                            if (GalleryFeature.isTablet(mContext)) {
                                if (lp != null) {
                                    lp.height = 64;
                                    tv.setLayoutParams(lp);
                                }
                                int DIALOG_LEFT_MARGIN = mContext.getResources()
                                        .getInteger(R.integer.dialog_text_left_margin);
                                tv.setPadding(DIALOG_LEFT_MARGIN, 0, DIALOG_LEFT_MARGIN, 0);
                                tv.setTextSize(22);
                            } else {
                                if (lp != null) {
                                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    tv.setLayoutParams(lp);
                                    tv.setSingleLine(true);
                                }
                                tv.setTextSize(18);
                            }
                            // The label is set on every call, so recycled views show the text for
                            // their current position.
                            tv.setText(getItem(position).toString());
                        }
                        return v;
                    }

                },
                        null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The mask is stored before the notification is sent, so handlers of
                        // "VIEW_BY_TYPE_UPDATED" read the new value.
                        mStatusProxy.setCurrentViewByType(mCurrentViewType);
                        GalleryFacade.getInstance((GalleryActivity) mContext)
                                .sendNotification("VIEW_BY_TYPE_UPDATED");
                    }

                })
                .setNegativeButton(R.string.cancel, null)
                .create();

        viewTypeDialog.show();
    }

}
