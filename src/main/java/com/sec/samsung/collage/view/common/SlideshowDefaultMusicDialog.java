/*
 * Lets the user pick slideshow background music from a single-choice list of built-in tracks, plus
 * one extra track when it has a readable title. Each tapped row is previewed with a MusicPlayer.
 * The constructor builds the list and the dialog at once. createRingtoneList fills parallel name
 * and Uri arrays and finds the current track's row, which sets the preselected row and whether OK
 * starts enabled. OK sends SLIDESHOW_SETUP_MUSIC with the chosen Uri through GalleryFacade and Add
 * sends SLIDESHOW_PICK_MUSIC. Cancel or Back send a null Uri, but only when no row was
 * preselected. Every dismissal stops and releases the preview player, and the context must be a
 * GalleryActivity.
 */
package com.sec.samsung.collage.view.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.app.slideshow.MusicPlayer;
import com.sec.samsung.collage.core.GalleryFacade;

public class SlideshowDefaultMusicDialog {
  private static final String TAG = SlideshowDefaultMusicDialog.class.getSimpleName();

  //Default Ringtone List
  private static final Uri[] DEFAULT_RINGTONE_LIST = {
    Uri.parse("android.resource://com.sec.android.app.collage/2131230726"),
    Uri.parse("android.resource://com.sec.android.app.collage/2131230727"),
    Uri.parse("android.resource://com.sec.android.app.collage/2131230728")};

  private static final String PREFIX_RESOURCE_URI = "android.resource://com.sec.android.app.collage/";

  /**
   * Cached display names for the built-in tracks, shared by all instances. Every call in this
   * class asks for a rebuild, and access goes through the synchronized getter.
   */
  private static String[] mRingtoneNames;

  // Core
  private final Context mContext;
  private MusicPlayer mMusicPlayer;

  // Music
  private AlertDialog mMusicListDialog; // Dialog
  /**
   * Position of mRingtoneUri in mRingtoneList, or -1 when the current track is not in the list.
   */
  private int mRingtonIndex;
  private Uri mRingtoneUri; // Current ringtone
  /**
   * Parallel to mRingtoneNameList: row i shows name i and plays Uri i.
   */
  private Uri[] mRingtoneList;
  private String[] mRingtoneNameList;

  private Uri mExtraRingtoneUri; // Extra ringtone

  /**
   * Set by a long press of Back in multi-window, so that the following Back release is not treated
   * as a dismiss.
   */
  private boolean mIsLongPressedBackKey = false;

  private DialogInterface.OnClickListener mOnItemClickListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick( DialogInterface dialog, int which ) {

      // Ignores positions outside the list.
      if( which < 0 || which >= mRingtoneList.length ) {
        return;
      }

      // The player is null after stopMusic has run, for example when the dialog is shown again
      // after being dismissed, so a fresh one is created.
      if( mMusicPlayer == null ) {
        mMusicPlayer = new MusicPlayer( mContext );
      }

      mMusicPlayer.preparePlayWithUri( mContext, mRingtoneList[which].toString() );
      mMusicPlayer.setMusicLooping( false );
      mMusicPlayer.playMusic();
      // Any tap makes a choice, so OK is enabled even if no row was preselected.
      mMusicListDialog.getButton( DialogInterface.BUTTON_POSITIVE ).setEnabled( true );
    }
  };

  private DialogInterface.OnClickListener mOnCancelButtonClickListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick( DialogInterface dialog, int which ) {
      dialog.dismiss();

      // With no preselected track, cancelling reports a null Uri as the music setting.
      if( mRingtonIndex == -1 ) {
        Uri ringtone = null;
        GalleryFacade.getInstance( (GalleryActivity)mContext ).sendNotification( "SLIDESHOW_SETUP_MUSIC", ringtone );
      }
    }
  };

  private DialogInterface.OnClickListener mOnAddButtonClickListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick( DialogInterface dialog, int which ) {
      dialog.dismiss();
      GalleryFacade.getInstance( (GalleryActivity)mContext ).sendNotification( "SLIDESHOW_PICK_MUSIC" );
    }
  };

  private DialogInterface.OnClickListener mOnOkButtonClickListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick( DialogInterface dialog, int which ) {
      dialog.dismiss();

      Uri ringtone = null;
      // Reads the list's checked row; if no row is checked, the Uri stays null.
      int pos = mMusicListDialog.getListView().getCheckedItemPosition();
      if( pos >= 0 && pos < mRingtoneList.length ) {
        ringtone = mRingtoneList[pos];
      }
      GalleryFacade.getInstance( (GalleryActivity)mContext ).sendNotification( "SLIDESHOW_SETUP_MUSIC", ringtone );
    }
  };

  private DialogInterface.OnShowListener mOnShowListener = new DialogInterface.OnShowListener() {
    public void onShow( DialogInterface dialog ) {
      // OK starts disabled when no row was preselected; a row tap enables it later.
      final boolean hasRingtone = mRingtonIndex != -1 ? true : false;
      mMusicListDialog.getButton( DialogInterface.BUTTON_POSITIVE ).setEnabled( hasRingtone );
    }
  };

  private DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {
    @Override
    public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ) {
      boolean backPressedAtMultiWindowOSDisplay = false;
      // A long press of Back in multi-window only sets the flag, and the press is not consumed
      // here.
      if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.isLongPress()
          && GalleryFeature.mUseMultiWindow ) {
        mIsLongPressedBackKey = true;
      }
      if( ( keyCode == KeyEvent.KEYCODE_BACK ) && ( event.getAction() == KeyEvent.ACTION_UP ) ) {
        // The release that ends that long press clears the flag and returns false, leaving the
        // dialog open. A normal Back release dismisses the dialog, reports a null Uri when no row
        // was preselected, and consumes the key.
        if( mIsLongPressedBackKey && GalleryFeature.mUseMultiWindow ) {
          backPressedAtMultiWindowOSDisplay = false;
          mIsLongPressedBackKey = false;
        } else {
          dialog.dismiss();
          if( mRingtonIndex == -1 ) {
            Uri ringtone = null;
            GalleryFacade.getInstance( (GalleryActivity)mContext )
                .sendNotification( "SLIDESHOW_SETUP_MUSIC", ringtone );
          }
          backPressedAtMultiWindowOSDisplay = true;
        }
      }
      return backPressedAtMultiWindowOSDisplay;
    }
  };

  private DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {
    @Override
    public void onDismiss( DialogInterface dialog ) {
      // Runs however the dialog closes (OK, Cancel, Add or Back), so the preview never outlives
      // the dialog.
      stopMusic();
    }
  };

  // Construct
  public SlideshowDefaultMusicDialog( Context context, Uri ringtone, Uri extraRingtone ) {
    mContext = context;

    mRingtoneUri = ringtone;
    mExtraRingtoneUri = extraRingtone;
    // A player is created up front; row taps create a new one if stopMusic has released it.
    mMusicPlayer = new MusicPlayer( mContext );

    createDialog();
  }

  public void showDialog() {
    // Shows the dialog only when it has been built and is not already showing.
    if( mMusicListDialog != null && !mMusicListDialog.isShowing() ) {
      mMusicListDialog.show();
    }
  }

  public void dismissDialog() {
    if( mMusicListDialog != null && mMusicListDialog.isShowing() ) {
      mMusicListDialog.dismiss();
    }
  }

  /**
   * Resource Uris are looked up among the built-in tracks and give null if they are not one of
   * them. Any other Uri is queried through the content resolver for its title column.
   */
  public static String getMediaTitle( Context context, Uri uri ) {
    String title;
    if( "android.resource".equals( uri.getScheme() ) ) {
      title = getDefaultRingtoneTitle( context, uri );
    } else {
      title = getExtraMediaTitle( context, uri );
    }
    return title;
  }

  // ==================== Ringtone

  private synchronized static String[] getDefaultRingtoneNames( Context context, boolean newInstance ) {

    // Rebuilt when asked for or on first use. Each name is the slideshow_music_count format string
    // filled with a 1-based number, so the three tracks get 1, 2 and 3.
    if( newInstance || mRingtoneNames == null ) {
      mRingtoneNames = new String[DEFAULT_RINGTONE_LIST.length];
      int count = DEFAULT_RINGTONE_LIST.length;
      for( int i = 0; i < count; i++ ) {
        mRingtoneNames[i] = String.format( context.getResources().getString(
            R.string.slideshow_music_count ), i + 1 );
      }
    }
    return mRingtoneNames;
  }

  private static String getDefaultRingtoneTitle( Context context, Uri ringtonUri ) {
    String[] names = getDefaultRingtoneNames( context, true );
    int count = DEFAULT_RINGTONE_LIST.length;
    for( int i = 0; i < count; i++ ) {
      // Matches by Uri equality against the built-in list and returns the name at the same index.
      if( ringtonUri.equals( DEFAULT_RINGTONE_LIST[i] ) ) {
        return names[i];
      }
    }
    return null;
  }

  private static String getExtraMediaTitle( Context context, Uri uri ) {

    String title = null;
    Cursor cursor = context.getContentResolver().query( uri, null, null, null, null );
    try {
      // The title is null when the query returns no cursor, no rows or no title column. Only the
      // first row is read, and the cursor is closed on every path.
      if( cursor != null && cursor.moveToFirst() ) {
        int colTitle = cursor.getColumnIndex( "title" ); // MediaColumns.TITLE
        if( colTitle != -1 ) {
          title = cursor.getString( colTitle );
        }
      }
    } finally {
      Utils.closeSilently( cursor );
    }

    return title;
  }

  private int createRingtoneList() {
    int count = DEFAULT_RINGTONE_LIST.length;
    String extraName = null;

    if( mExtraRingtoneUri != null ) {
      extraName = getExtraMediaTitle( mContext, mExtraRingtoneUri );
    }

    // No extra Uri, or an extra Uri without a readable title, gives the built-in list only.
    // Otherwise the extra track is appended, so with three built-ins it becomes row 3, the fourth
    // row.
    if( extraName == null ) {
      mRingtoneNameList = getDefaultRingtoneNames( mContext, true );
      mRingtoneList = new Uri[count];
      System.arraycopy( DEFAULT_RINGTONE_LIST, 0, mRingtoneList, 0, count );
    } else {
      // Extra
      mRingtoneNameList = new String[count + 1];
      System.arraycopy( getDefaultRingtoneNames( mContext, true ), 0, mRingtoneNameList, 0, count );
      mRingtoneNameList[count] = extraName;

      mRingtoneList = new Uri[count + 1];
      System.arraycopy( DEFAULT_RINGTONE_LIST, 0, mRingtoneList, 0, count );
      mRingtoneList[count] = mExtraRingtoneUri;
    }

    // Current Index
    for( int i = 0, lenght = mRingtoneList.length; i < lenght; i++ ) {
      // Returns the first row whose Uri equals the current one. For example, if the current Uri is
      // the extra track this gives 3; if it matches no row the result is -1.
      if( mRingtoneUri.equals( mRingtoneList[i] ) ) {
        return i;
      }
    }
    return -1;
  }

  // =============== Dialog

  public void createDialog() {

    // Must run before the dialog is built, because the arrays and the index feed
    // setSingleChoiceItems. An index of -1 leaves every row unchecked.
    mRingtonIndex = createRingtoneList();

    mMusicListDialog = new AlertDialog.Builder( mContext ).setIcon( null )
        .setTitle( R.string.slideshow_music )
        .setSingleChoiceItems( mRingtoneNameList, mRingtonIndex, mOnItemClickListener )
        .setNegativeButton( R.string.cancel, mOnCancelButtonClickListener )
        .setNeutralButton( R.string.add, mOnAddButtonClickListener )
        .setPositiveButton( R.string.ok, mOnOkButtonClickListener )
        .create();
    // The listeners are attached to the created dialog, so the OK state, Back handling and music
    // cleanup apply each time it is shown.
    mMusicListDialog.setOnShowListener( mOnShowListener );
    mMusicListDialog.setOnKeyListener( mOnKeyListener );
    mMusicListDialog.setOnDismissListener( mOnDismissListener );
  }

  // =====================================

  public void stopMusic() {
    if( mMusicPlayer != null ) {
      // Pauses, then destroys the player and drops the reference, so the next preview creates a
      // new one.
      mMusicPlayer.pauseMusic();
      mMusicPlayer.destroy();
    }
    mMusicPlayer = null;
  }
}
