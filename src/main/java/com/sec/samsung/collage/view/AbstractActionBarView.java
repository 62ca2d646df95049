/*
 * Base for the gallery's action bar controllers. The constructor takes the Activity's ActionBar,
 * looks up the data, view-state, selection-mode and status proxies from GalleryFacade when the
 * context is a GalleryActivity, and schedules layout setup on the UI thread. Subclasses fill in
 * the empty hook methods for buttons, titles, menus and lifecycle. The helpers here show or hide
 * the bar, wire the top-left up and home buttons, and adjust menu items for text-only or icon-only
 * display. UI work goes through runOnUiThread, and up-button clicks reach observers as
 * EVENT_GOTO_UP events.
 */
package com.sec.samsung.collage.view;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListPopupWindow;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.ResourceManager;
import com.sec.samsung.collage.core.Event;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.DataProxy;
import com.sec.samsung.collage.model.SelectionModeProxy;
import com.sec.samsung.collage.model.StatusProxy;
import com.sec.samsung.collage.model.ViewStateProxy;
import com.sec.samsung.collage.util.Consts;
import com.sec.samsung.collage.view.utils.MenuHelper;
import com.sec.samsung.collage.view.utils.ShowHintPopup;

import java.util.ArrayList;

abstract public class AbstractActionBarView extends ViewObservable {
    /**
     * Style values given to the constructor; setActionBarLayout picks the bar background from
     * mStyle together with GalleryFeature flags.
     */
    public static final int STYLE_DEFAULT   = 0;
    public static final int STYLE_BLACK     = 1;
    public static final int STYLE_TRANSPARENT   = 2;
    protected int mStyle = STYLE_DEFAULT;
    
    protected int mAttribute;
    protected ArrayList<Uri> mUriList;
    protected String mMimeType; // MIME type of Uri
    protected static final String APP_DEFALUT_MIME_TYPE = "application/octet-stream";
    protected ImageView mSpinnerView;

    protected final Context mContext;
    /**
     * When true, show() and hide() also toggle the subclass's own bar through showCustomActionBar.
     */
    protected boolean mUseCustomActionBar = false;
    protected final ActionBar mMainActionBar;
    /**
     * These proxies stay null when the context is not a GalleryActivity or the facade has no
     * instance for it, so helpers that read mStatusProxy depend on a gallery context.
     */
    protected DataProxy mDataProxy;
    protected ViewStateProxy mViewStateProxy;
    protected final SelectionModeProxy mSelectionModeProxy;
    protected final StatusProxy mStatusProxy;


    /**********************************************************************************************
     * overridable methods
     *********************************************************************************************/
    protected void setupButtons(){};
    protected void setTitle(int mNumberOfSelectedItems){};
    protected void setSelectedItemCount(int mNumberOfSelectedItems){};
    protected void setTitle(String albumName){};
    protected void setTitle(String albumName, int mNumberOfItemsInAlbum){};
    protected void setTitle(String parentName, int view_index, int mNumberOfItemsInAlbum){};
    protected void setSuggestionAdapter(){};
    protected void updateButton(final Consts.ButtonType buttons, final int count, final boolean isLongPressMode, boolean addMargin){};
    protected void updateButton(final Consts.ButtonType buttons, final int count, final boolean isLongPressMode){};
    protected void updateButton(final boolean isLongPressMode, int mNumberOfSelectedItems){};
    /**
     * Posting to the UI thread lets worker threads call this; it routes to updateButton(boolean,
     * int), which does nothing unless a subclass overrides it.
     */
    protected void updateSelectAllButton(final boolean isLongPressMode, final int mNumberOfSelectedItems) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateButton(isLongPressMode, mNumberOfSelectedItems);
            }
        });
    };
    protected void onCreateOptionsMenu(Menu menu){};
    protected void onPrepareOptionsMenu(Menu menu){};
    protected void onOptionsItemSelected(MenuItem item){};
    protected void showCustomActionBar(boolean isShow) {};
    public void updateConfirm(String oldName, String newName){};
    public void onPause() {};
    public void onResume() {};
    public void showCameraButton(boolean isShow) {};
    public ListPopupWindow getPopUpMenu(){return null;};
    public void disablePopupMenu(){};
    public void enablePopupMenu(){};
    protected void updateDoneButton(boolean ready){};
    public void onConfigChanged(Configuration newConfig){};

    /**********************************************************************************************
     * constructors and private methods
     *********************************************************************************************/
    protected AbstractActionBarView(final Context context) {
        this(context, STYLE_DEFAULT);
    }

    /**
     * The context must be an Activity, because it is cast here to read the ActionBar and later to
     * run UI work; any other Context type throws ClassCastException.
     */
    protected AbstractActionBarView(final Context context, int style) {
        this.mContext = context;
        mStyle = style;
        this.mMainActionBar = ((Activity) context).getActionBar();
        // The proxy names are string keys that must match what the facade registered, and each
        // result is cast straight to its proxy type.
        if ( (this.mContext instanceof GalleryActivity) && GalleryFacade.getInstance((GalleryActivity) mContext) != null ) {
            this.mDataProxy             = (DataProxy)           GalleryFacade.getInstance((GalleryActivity) mContext).retrieveProxy("DATA_PROXY");
            this.mViewStateProxy        = (ViewStateProxy)      GalleryFacade.getInstance((GalleryActivity) mContext).retrieveProxy("VIEW_STATE_PROXY");
            this.mSelectionModeProxy    = (SelectionModeProxy)  GalleryFacade.getInstance((GalleryActivity) mContext).retrieveProxy("SELECTION_MODE_PROXY");
            this.mStatusProxy           = (StatusProxy)         GalleryFacade.getInstance((GalleryActivity) mContext).retrieveProxy("STATUS_PROXY");
        } else {
            this.mDataProxy             = null;
            this.mViewStateProxy        = null;
            this.mSelectionModeProxy    = null;
            this.mStatusProxy           = null;
        }
        // runOnUiThread runs the action at once when already on the UI thread, so
        // setActionBarLayout can run before subclass constructors finish; only mStyle and the
        // fields set above are ready at that point.
        initialize();
    }
    private void initialize() {
    	((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setActionBarLayout();
            }
        });
    }

    /**
     * Each later setBackgroundDrawable replaces the earlier one, so under mUseAlbumTimeSort the
     * style branch overrides the SCAM drawable, and mUseWhiteTheme overrides everything before it.
     */
    private void setActionBarLayout() {
        if (GalleryFeature.isSCAMEnabled()) {
            this.mMainActionBar
                    .setBackgroundDrawable(ResourceManager.getInstance().getDrawable(
                            mContext.getResources(), R.drawable.tw_ab_transparent_dark_holo));
        }
        if(GalleryFeature.mUseAlbumTimeSort) {
            // With album-time sorting every style applies the same album-time theme; only the
            // background differs by style.
            if(mStyle == STYLE_TRANSPARENT) {
                mMainActionBar.getThemedContext().setTheme(R.style.Theme_GalleryAlbumTime);
                mMainActionBar.setBackgroundDrawable(ResourceManager.getInstance().getDrawable(
                        mContext.getResources(), R.drawable.actionbar_transparent_background));
            } else if(mStyle == STYLE_BLACK) {
                mMainActionBar.getThemedContext().setTheme(R.style.Theme_GalleryAlbumTime);
                mMainActionBar.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            } else {
                mMainActionBar.getThemedContext().setTheme(R.style.Theme_GalleryAlbumTime);
                mMainActionBar.setBackgroundDrawable(ResourceManager.getInstance().getDrawable(
                        mContext.getResources(), R.drawable.tw_ab_transparent_dark_holo));
            }
        } else if (GalleryFeature.mUseBlackActionBar) {
            mMainActionBar.getThemedContext().setTheme(R.style.Theme_GalleryBlackStyle);
            mMainActionBar.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        } else {
        	// Without the album-time or black-bar flags, STYLE_DEFAULT leaves the background as
        	// the theme set it.
        	if(mStyle == STYLE_TRANSPARENT) {
        		mMainActionBar.setBackgroundDrawable(ResourceManager.getInstance().getDrawable(
                        mContext.getResources(), R.drawable.actionbar_transparent_background));
        	}else if(mStyle == STYLE_BLACK){
        		mMainActionBar.setBackgroundDrawable(ResourceManager.getInstance().getDrawable(
                        mContext.getResources(), R.drawable.tw_ab_transparent_dark_holo));
        	}
        }
        if (GalleryFeature.mUseWhiteTheme) {
            ColorDrawable cd = new ColorDrawable();
            cd.setColor(mContext.getResources().getColor(R.color.actionbar_bg_color));
            this.mMainActionBar.setBackgroundDrawable(cd);
        }
        this.mMainActionBar.setDisplayShowTitleEnabled(false);
        this.mMainActionBar.setHomeButtonEnabled(true);
        this.mMainActionBar.setDisplayShowHomeEnabled(true);
        // The up arrow next to the home icon is shown only when SCAM is off.
        this.mMainActionBar.setDisplayHomeAsUpEnabled(GalleryFeature.isSCAMEnabled() ? false
                : true);
        
        // change the display option to custom so that we can control the view
        final int mFlags = (ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_USE_LOGO);
        // setDisplayOptions(options, mask) changes only the bits in mask. Example: current options
        // SHOW_HOME|HOME_AS_UP give change = SHOW_HOME|HOME_AS_UP|SHOW_CUSTOM|USE_LOGO; the mask
        // limits the update to SHOW_CUSTOM and USE_LOGO, both end up set, and the home bits stay
        // as they were.
        int change =  mMainActionBar.getDisplayOptions() | mFlags;
        mMainActionBar.setDisplayOptions(change, mFlags);
        
    }

    /**********************************************************************************************
     * Getter & Setter
     *********************************************************************************************/
    public ActionBar getActionBar() {
        return this.mMainActionBar;
    }

    /**********************************************************************************************
     * protected methods
     *********************************************************************************************/
    /**
     * Shows the action bar, and the custom action bar too when it is in use.
     */
    protected final void show() {
        this.mMainActionBar.show();
        if (this.mUseCustomActionBar == true) {
            showCustomActionBar(true);
        }
    }

    /**
     * Mirrors show(): the custom bar is hidden along with the action bar only when
     * mUseCustomActionBar is set.
     */
    protected final void hide() {
        this.mMainActionBar.hide();
        if (this.mUseCustomActionBar == true) {
            showCustomActionBar(false);
        }
    }

    /**
     * Each helper posts its own runnable, so the up button is wired before the home button either
     * way.
     */
    protected void showAllButtonsOnTopLeft() {
        showUpButtonOnTopLeft();
        showHomeButtonOnTopLeft();
    }

    /**
     * home_button is looked up in the Activity's current layout when the runnable runs, so it only
     * takes effect once a layout containing it is in place; if it is absent nothing happens.
     */
    protected void showHomeButtonOnTopLeft() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ImageButton homeAsUpButton = (ImageButton) ((Activity) mContext)
                        .findViewById(R.id.home_button);

                if (homeAsUpButton != null) {
                    homeAsUpButton.setVisibility(View.VISIBLE);
                    homeAsUpButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The destination is decided at click time, not when the listener is
                            // set, so a later change in setup-wizard status is respected.
                            boolean isLaunchFromSetupWizard = mStatusProxy.isLaunchFromSetupWidzard();
                            if (isLaunchFromSetupWizard) {
                                MenuHelper.goToSetupWidzard(mContext);
                            } else {
                                MenuHelper.goToHome(mContext);
                            }
                        }
                    });
                    homeAsUpButton.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Shows a hint popup for the long-pressed button; the returned flag
                            // tells the framework whether the long click was consumed.
                            return ShowHintPopup.onButtonLongClick(v, mContext);
                        }
                    });
                }
            }
        });
    }

    private void showUpButtonOnTopLeft() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The up button is made visible only when the status proxy allows it; otherwise it
                // keeps whatever visibility the layout gave it.
                if ( mStatusProxy.isUpButtonVisible() ){
                    final ImageButton upButton = (ImageButton) ((Activity) mContext).findViewById(R.id.action_up_button);
                    upButton.setVisibility(View.VISIBLE);
                    upButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This class does no navigation itself; observers registered through
                            // ViewObservable receive the event and act on it.
                            notifyObservers(Event.Builder.Create().setType(Event.EVENT_GOTO_UP));
                        }
                    });
                    upButton.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return ShowHintPopup.onButtonLongClick(v, mContext);
                        }
                    });
                }
            }
        });
    }

    protected void setTextOnlyButton(MenuItem item) {
        if ( item != null) {
            // When text-only display is on, setIcon(0) removes the icon so only the title shows;
            // otherwise the item's current icon is set again and stays as it was. A null item is
            // ignored.
            boolean isTextOnly = MenuHelper.isOnlyTextDisplayedOnActionBar(mContext);
            if (isTextOnly) {
                item.setIcon(0);
            } else {
                item.setIcon(item.getIcon());
            }
        }
    }
    
    protected void setIconOnlyButton(MenuItem item) {
        if ( item != null) {
            boolean isTextOnly = MenuHelper.isOnlyIconDisplayedOnActionBar(mContext);
            // When only icons are shown, the title is cleared so no text appears beside the icon;
            // otherwise the item is left unchanged.
            if (isTextOnly) {
                item.setTitle("");
            }
        }
    }
}
