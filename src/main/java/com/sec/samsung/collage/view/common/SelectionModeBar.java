/*
 * Places a select-all header bar below the action bar inside the activity's main relative layout,
 * and turns clicks and key presses on it into selection events. The constructor reuses a header
 * view the activity already has, or inflates one and adds it, then sizes it from the screen
 * rectangle. A click anywhere on the bar flips the check box and sends a select-all or
 * unselect-all event through the shared ViewObservable. A D-pad down press hands focus to the GL
 * root view. The other methods let the owner change the bar's look, visibility, check state and
 * enabled state.
 */
package com.sec.samsung.collage.view.common;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.AbstractGalleryActivity;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.samsung.collage.core.Event;
import com.sec.samsung.collage.glview.GlRootView;
import com.sec.samsung.collage.util.DimensionUtil;
import com.sec.samsung.collage.view.ViewObservable;

public class SelectionModeBar {
  @SuppressWarnings("unused")
  private static final String TAG = SelectionModeBar.class.getSimpleName();

  private AbstractGalleryActivity mActivity;
  private RelativeLayout mSelectionModeLayout;
  private LayoutInflater mInflater;
  private CheckBox mTwCheckBox;
  private TextView mSelectAllText;
  private ViewObservable mViewObservable;
  private ViewGroup mMainViewGroup;
  private DimensionUtil mDimenUtil;
  private boolean mTransParentBackground;

  public SelectionModeBar( AbstractGalleryActivity ac, ViewObservable ob ) {
    mActivity = ac;
    mDimenUtil = new DimensionUtil(mActivity);
    mViewObservable = ob;
    // Must resolve to a view group, because the header is added to it and its size is read again
    // in onConfigChanged.
    mMainViewGroup = (ViewGroup) mActivity.findViewById( R.id.main_relativelayout );

    // Set dimension
    Rect displayRect = GalleryUtils.getLcdRect(mActivity);
    // The display width and height are passed twice, filling both pairs DimensionUtil takes. The
    // header height and action-bar offset used below are derived from them.
    mDimenUtil.setDimensionUtil(displayRect.width(), displayRect.height(), displayRect.width(), displayRect.height());

    mInflater = (LayoutInflater) mActivity
        .getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    mSelectionModeLayout = (RelativeLayout) mActivity.findViewById(
        R.id.selection_mode_relative_layout );

    // Reusing the header already in the activity avoids adding a second copy. bringToFront keeps
    // the reused one drawn above its siblings in the main layout.
    if( mSelectionModeLayout == null ) {
      mSelectionModeLayout = (RelativeLayout) mInflater.inflate(
          R.layout.selection_mode_header, null );
      mMainViewGroup.addView(mSelectionModeLayout);
    } else {
      mSelectionModeLayout.bringToFront();
    }
    // Full width, a fixed height from DimensionUtil, and a top margin equal to the action-bar
    // height, so the bar sits directly under the action bar.
    RelativeLayout.LayoutParams lp  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mDimenUtil.getSelectionModeLayoutHeight());
    lp.setMargins(0, mDimenUtil.getActionBarHeightPixel(), 0, 0);
    mSelectionModeLayout.setLayoutParams(lp);
    mTwCheckBox = (CheckBox) mSelectionModeLayout.findViewById( R.id.select_all_checkbox );
    mSelectAllText = (TextView) mSelectionModeLayout.findViewById( R.id.select_all_text );
    // Starts unchecked, so the first click on the bar sends a select-all event.
    mTwCheckBox.setChecked( false );

    mSelectionModeLayout.setOnClickListener( new View.OnClickListener() {

      @Override
      public void onClick( View v ) {

        // v is the header layout itself, so this finds the same check box as mTwCheckBox. While
        // the box is disabled the click does nothing.
        CheckBox twCheckBox = (CheckBox) v.findViewById( R.id.select_all_checkbox );
        if( twCheckBox.isEnabled() ) {
          // The box is flipped before observers are notified, so it already shows the new state
          // when they run.
          if( twCheckBox.isChecked() ) {
            twCheckBox.setChecked( false );
            mViewObservable.notifyObservers(
                Event.Builder.Create()
                .setType( Event.EVENT_UNSELECT_ALL ) );
          } else {
            twCheckBox.setChecked( true );
            mViewObservable.notifyObservers(
                Event.Builder.Create()
                .setType( Event.EVENT_SELECT_ALL ) );
          }
        }
      }
    } );

    mSelectionModeLayout.setOnKeyListener( new View.OnKeyListener() {
      @Override
      public boolean onKey( View v, int keyCode, KeyEvent event ) {
        // Only a D-pad down key-down is consumed; every other key, and the matching key-up, falls
        // through to default handling.
        boolean consumed = false;
        if( ( event.getAction() == KeyEvent.ACTION_DOWN )
            && keyCode == KeyEvent.KEYCODE_DPAD_DOWN ) {
          GlRootView root = ( (GlRootView)mActivity.getGLRoot() );
          if( root != null ) {
            // Sets mDragDownFromSelectAll on the root, then makes the root focusable, focuses it
            // and replays this key to it, so navigation continues inside the GL view.
            root.mDragDownFromSelectAll = true;
            root.setFocusable(true);
            root.setFocusableInTouchMode(true);
            root.requestFocus();
            root.onKeyDown( keyCode, event );
          }
          // Consumed even when there is no GL root, so the key never moves focus elsewhere in the
          // view hierarchy.
          consumed = true;
        }
        return consumed;
      }
    } );
  }

  /**
   * Does nothing when there is no header. Transparent mode uses the shadow background and shows
   * the separator. Opaque mode uses the plain select-all background and hides the separator with
   * GONE, so it takes no space.
   */
  public void setTransparentBackground( boolean isTransParent ) {
    if( mSelectionModeLayout != null ) {
      mTransParentBackground = isTransParent;
      if( isTransParent ) {
        mSelectionModeLayout.setBackgroundResource( R.drawable.gallery_selectall_actionbar_shadow_bg_selector );
      } else {
        mSelectionModeLayout.setBackgroundResource( R.drawable.action_bar_select_all_bg_selector );
      }
      View separator = mSelectionModeLayout.findViewById( R.id.select_all_sperator );
      separator.setVisibility( isTransParent? View.VISIBLE : View.GONE );
    }
  }

  public void setVisibility( int visibility ) {
    setVisibility(visibility, false);
  }

  /**
   * With animation on, the down animation plays when showing and the up animation otherwise; it
   * starts before the visibility changes. The check box always gets the same visibility as the
   * bar.
   */
  public void setVisibility( int visibility, boolean animation ) {
    if( animation ) {
      int res = visibility == View.VISIBLE ? R.anim.selection_bar_down : R.anim.selection_bar_up;
      mSelectionModeLayout.startAnimation(AnimationUtils.loadAnimation(mActivity, res));
    }
    mTwCheckBox.setVisibility( visibility );
    mSelectionModeLayout.setVisibility( visibility );
  }

  public void setChecked( boolean checked ) {
    mTwCheckBox.setChecked( checked );
  }

  /**
   * Disabling also makes the bar unclickable and unfocusable, so neither the click toggle nor the
   * D-pad handler can run while it is disabled.
   */
  public void setEnabled( boolean enabled ) {
    mTwCheckBox.setEnabled( enabled );
    mSelectAllText.setEnabled( enabled );

    mSelectionModeLayout.setClickable( enabled );
    mSelectionModeLayout.setFocusable( enabled );
  }

  /**
   * Resizes from the main layout's current size rather than from the screen rectangle. If the
   * layout has not been measured yet (width or height 0), the old dimensions and parameters are
   * kept.
   */
  public void onConfigChanged(Configuration newConfig) {
    final int mainWidth = mMainViewGroup.getWidth();
    final int mainHeight = mMainViewGroup.getHeight();
    if( mainWidth != 0 && mainHeight != 0 ) {
      mDimenUtil.setDimensionUtil(mainWidth, mainHeight, mainWidth, mainHeight);
      RelativeLayout.LayoutParams lp  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mDimenUtil.getSelectionModeLayoutHeight());
      lp.setMargins(0, mDimenUtil.getActionBarHeightPixel(), 0, 0);
      mSelectionModeLayout.setLayoutParams(lp);
      // requestLayout makes the new parameters take effect on the next layout pass.
      mSelectionModeLayout.requestLayout();
    }
  }

  public void removeView(){
    if(mMainViewGroup != null){
      // removeViewInLayout detaches the bar without asking the parent for a new layout.
      mMainViewGroup.removeViewInLayout( mSelectionModeLayout );
    }
  }

  /**
   * Returns the laid-out height, so it is 0 before the first layout pass.
   */
  public int getSelectionModeBarHeight(){
    return mSelectionModeLayout.getHeight();
  }

  public void setFocused(boolean focusable){
    if(mSelectionModeLayout != null){
      mSelectionModeLayout.setFocusable(focusable);
    }
  }

  public void setTextColor(int color) {
    mSelectAllText.setTextColor(color);
  }
}
