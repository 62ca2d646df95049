/*
 * Shows an alert about geo tags and, when the user presses OK, passes the Event given at
 * construction on to this object's observers. A check box in the dialog writes its state to the
 * ShareActionCheckDialogOff preference each time it changes. OK writes true again if the box is
 * still checked. Cancel only closes the dialog and notifies no one.
 */
package com.sec.samsung.collage.view.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.core.Event;
import com.sec.samsung.collage.util.SharedPreferenceManager;
import com.sec.samsung.collage.view.ViewObservable;

public class ShareLocationConfirmDialog extends ViewObservable {
  private Dialog mShareActionCheckDialog = null;
  private Context mContext = null;
  private Event mEvent = null;

  public ShareLocationConfirmDialog( Context context, Event event ) {
    super();
    mContext = context;
    mEvent = event;
  }

  public void showDialog() {
    createAndShowDialog();
  }

  private void createAndShowDialog() {
    // Builds a new dialog only when none exists or the last one is no longer showing, so repeated
    // calls do not stack dialogs on screen.
    if( mShareActionCheckDialog == null || !mShareActionCheckDialog.isShowing() ) {

      final android.app.AlertDialog.Builder builder = new AlertDialog.Builder( mContext );
      final LayoutInflater inflater = (LayoutInflater) mContext
          .getSystemService( Context.LAYOUT_INFLATER_SERVICE );
      final View getLinkDialogView = inflater.inflate( R.layout.share_action_check_dialog, null );
      TextView text = (TextView) getLinkDialogView.findViewById( R.id.message_1 );
      final CheckBox checkBox = (CheckBox) getLinkDialogView.findViewById( R.id.checkbox );
      // In white theme, the message and check box text are forced to black.
      if(GalleryFeature.mUseWhiteTheme){
        text.setTextColor(Color.BLACK);
        checkBox.setTextColor(Color.BLACK);
      }
      text.setText( R.string.geo_tag_alert_message );

      builder.setIcon( android.R.drawable.ic_dialog_alert );
      builder.setView( getLinkDialogView );
      builder.setTitle( R.string.attention );

      // The box is checked before its listener is attached, so this initial state does not touch
      // the preference; only later toggles and OK write it.
      checkBox.setChecked( true );
      checkBox.setSoundEffectsEnabled( true );
      checkBox.setClickable( true );
      checkBox.setOnClickListener( new View.OnClickListener() {

        @Override
        public void onClick( View v ) {
        }
      } );
      checkBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
          setShareActionDialogOff( isChecked );
        }
      } );

      // OK saves true only if the box is still checked, then sends the stored event to observers.
      builder.setPositiveButton( R.string.ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick( DialogInterface dialog, int whichButton ) {
          if( checkBox.isChecked() ) {
            setShareActionDialogOff( true );
          }
          notifyObservers( mEvent );
        }
      } );
      builder.setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick( DialogInterface dialog, int which ) {
          // Do nothing
        }
      } );
      ( (Activity) mContext ).runOnUiThread( new Runnable() {
        // mContext must be an Activity. The show call is posted to the UI thread, and the returned
        // dialog is kept for the isShowing guard above.
        public void run() {
          mShareActionCheckDialog = builder.show();
        }
      } );
    }
  }

  /**
   * Writes under a fixed key. The value follows the check box, so unticking the box and then
   * pressing Cancel still stores false.
   */
  private void setShareActionDialogOff( boolean checked ) {
    SharedPreferenceManager.saveBooleanKey( mContext,
        "ShareActionCheckDialogOff", checked );
  }
}
